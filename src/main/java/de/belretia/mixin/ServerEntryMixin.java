/*
 * Draws per-server visuals in each online entry of the multiplayer server list: a background
 * behind the entry and an icon in place of the server's own. Both hooks look the entry's address
 * up in the visuals registry, take one URL from the visuals and get the texture from the cache, so
 * when any step yields nothing the game draws the entry as usual.
 */
package de.belretia.mixin;

import de.belretia.servervisuals.ServerVisuals;
import de.belretia.servervisuals.ServerVisualsRegistry;
import de.belretia.servervisuals.ServerVisualsTextureCache;

import java.util.function.Function;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.multiplayer.ServerSelectionList;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerSelectionList.OnlineServerEntry.class)
public abstract class ServerEntryMixin {

    /**
     * The entry's own server; its ip field is the key used to find the visuals.
     */
    @Shadow @Final private ServerData serverData;

    /** Draws the background of the server's visuals, if it has one, behind the whole entry. */
    @Inject(method = "render", at = @At("HEAD"))
    private void citrusDev$drawBackground(GuiGraphicsExtractor graphics, int index, int top, int left, int width, int height,
                                          int mouseX, int mouseY, boolean hovering, float partialTick, CallbackInfo ci) {
        // Runs at the head of render, so everything the game draws for the entry afterwards lies
        // on top of this background.
        ServerVisualsTextureCache.Entry background = citrusDev$texture(ServerVisuals::backgroundUrl);
        if (background != null) {
            // The whole texture (from u, v 0 over its full width and height) is stretched onto the
            // entry's box, so a 512x64 image fills a 305x32 entry.
            graphics.blit(RenderPipelines.GUI_TEXTURED, background.id(), left, top, 0.0F, 0.0F, width, height,
                    background.width(), background.height(), background.width(), background.height());
        }
    }

    /** Draws the icon of the server's visuals, if it has one, in place of the server's own. */
    @ModifyArg(method = "render", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/gui/screens/multiplayer/ServerSelectionList$OnlineServerEntry;drawIcon(Lnet/minecraft/client/gui/GuiGraphicsExtractor;IILnet/minecraft/resources/Identifier;)V"),
            index = 3)
    private Identifier citrusDev$visualsIcon(Identifier icon) {
        ServerVisualsTextureCache.Entry visualsIcon = citrusDev$texture(ServerVisuals::iconUrl);
        // Without a visuals icon the game's own icon passes through unchanged.
        return visualsIcon != null ? visualsIcon.id() : icon;
    }

    /** The texture at the URL the server's visuals give, or null without visuals, URL or loaded texture. */
    private ServerVisualsTextureCache.Entry citrusDev$texture(Function<ServerVisuals, String> url) {
        // The lookup uses the address as saved in the server list, so visuals registered under a
        // different spelling of it are not found.
        ServerVisuals visuals = ServerVisualsRegistry.get(serverData.ip);
        String address = visuals != null ? url.apply(visuals) : null;
        return address != null ? ServerVisualsTextureCache.getOrLoadUrl(address) : null;
    }
}
