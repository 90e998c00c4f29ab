// Stand-in for Minecraft's ServerSelectionList: only its entry for a server of the multiplayer list,
// which draws the server's icon. Nothing is drawn, and the stand-in client has no multiplayer screen.
package net.minecraft.client.gui.screens.multiplayer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

public class ServerSelectionList {

    public static class OnlineServerEntry {

        /** The icon the game draws for a server that sent none; the stand-in pings no server. */
        private static final Identifier UNKNOWN_SERVER = Identifier.fromNamespaceAndPath("minecraft", "textures/misc/unknown_server.png");
        private final ServerData serverData;

        public OnlineServerEntry(ServerData serverData) {
            this.serverData = serverData;
        }

        public void render(GuiGraphicsExtractor graphics, int index, int top, int left, int width, int height,
                           int mouseX, int mouseY, boolean hovering, float partialTick) {
            drawIcon(graphics, left, top, UNKNOWN_SERVER);
        }

        protected void drawIcon(GuiGraphicsExtractor graphics, int x, int y, Identifier icon) {
            graphics.blit(RenderPipelines.GUI_TEXTURED, icon, x, y, 0.0F, 0.0F, 32, 32, 32, 32, 32, 32);
        }
    }
}
