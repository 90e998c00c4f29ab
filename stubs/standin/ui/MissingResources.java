// Stand-in for the game's resource loading, as far as the stand-ins need it: a citrus texture, font
// or player animation that is missing from the class-path resources is reported once on standard error.
package standin.ui;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.resources.Identifier;

public final class MissingResources {
    private static final Set<String> REPORTED = new HashSet<>();

    private MissingResources() {}

    /** file is the resource's class-path name, kind what it is ("texture", "font"). */
    public static void check(Identifier id, String file, String kind) {
        if (!id.getNamespace().equals("citrus") || MissingResources.class.getClassLoader().getResource(file) != null) return;
        report(id, file, kind);
    }

    /** Reports the resource as missing, once for each id and file. */
    public static void report(Identifier id, String file, String kind) {
        String message = "[stand-in] missing " + kind + " " + id + " (" + file + ")";
        synchronized (REPORTED) {
            if (REPORTED.add(message)) System.err.println(message);
        }
    }
}
