// Stand-in for Minecraft's FontDescription: a font named by a resource; a missing citrus font file
// (assets/<ns>/font/<path>.json) is reported once on standard error.
package net.minecraft.network.chat;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.resources.Identifier;

public interface FontDescription {

    record Resource(Identifier id) implements FontDescription {
        private static final Set<Identifier> REPORTED = new HashSet<>();

        public Resource {
            String file = "assets/" + id.getNamespace() + "/font/" + id.getPath() + ".json";
            if (id.getNamespace().equals("citrus") && Resource.class.getClassLoader().getResource(file) == null) {
                synchronized (REPORTED) {
                    if (REPORTED.add(id)) System.err.println("[stand-in] missing font " + id + " (" + file + ")");
                }
            }
        }
    }
}
