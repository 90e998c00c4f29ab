/*
 * Prepends a rank icon to each player's name in the player list by changing the value that
 * getNameForDisplay returns. The icon string comes from RankHelper for the player's profile id,
 * and a blank string leaves the name unchanged.
 */
package de.belretia.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import de.belretia.helper.RankHelper;

import net.minecraft.client.gui.components.PlayerTabOverlay;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(PlayerTabOverlay.class)
public abstract class TablistMixin {

    @ModifyReturnValue(method = "getNameForDisplay", at = @At("RETURN"))
    private Component citrusDev$addRankIcon(Component original, PlayerInfo info) {
        String iconChar = RankHelper.getRankIcon(info.getProfile().id());
        if (!iconChar.trim().isEmpty()) {
            MutableComponent icon = Component.literal(iconChar).setStyle(
                Style.EMPTY.withFont(new FontDescription.Resource(Identifier.fromNamespaceAndPath("citrus", "icon_font")))
            );
            // The name is appended as a child of the icon and would inherit the icon font, so this
            // wrapper sets the default font explicitly.
            MutableComponent nameWithSpace = Component.literal("").append(original).setStyle(
                Style.EMPTY.withFont(new FontDescription.Resource(Identifier.fromNamespaceAndPath("minecraft", "default")))
            );

            return icon.append(nameWithSpace);
        }
        return original;
    }
}
