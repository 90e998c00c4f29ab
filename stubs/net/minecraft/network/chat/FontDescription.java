// Stand-in for Minecraft's FontDescription: a font named by a resource; a missing citrus font file
// (assets/<ns>/font/<path>.json) is reported once on standard error.
package net.minecraft.network.chat;

import net.minecraft.resources.Identifier;

import standin.ui.MissingResources;

public interface FontDescription {

    record Resource(Identifier id) implements FontDescription {
        public Resource {
            MissingResources.check(id, "assets/" + id.getNamespace() + "/font/" + id.getPath() + ".json", "font");
        }
    }
}
