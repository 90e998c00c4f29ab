// Stand-in for the game's resource loading, as far as the UI stand-ins need it: a citrus texture or
// font that is missing from the class-path resources is reported once on standard error.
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
        synchronized (REPORTED) {
            if (REPORTED.add(file)) System.err.println("[stand-in] missing " + kind + " " + id + " (" + file + ")");
        }
    }
}
