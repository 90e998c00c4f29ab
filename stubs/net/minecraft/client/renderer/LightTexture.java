// Stand-in for Minecraft's LightTexture: the lightmap, built each frame with the brightness the gamma
// option gives. Nothing is drawn, and the stand-in client never builds it.
package net.minecraft.client.renderer;

import net.minecraft.client.Minecraft;

public class LightTexture {

    public void updateLightTexture(float partialTick) {
        Minecraft.getInstance().options.gamma().get();
    }
}
