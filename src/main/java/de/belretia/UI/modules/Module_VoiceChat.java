/*
 * Shows the voice chat status as a HUD label, visible only while VoiceChatManager reports voice
 * chat enabled. register() builds the container and label on the first supplier call and returns
 * the same instance afterwards. On each tick, the label and glass surface are attached when voice
 * chat becomes enabled and removed when it is disabled, tracked by the shown flag. While enabled,
 * the text is rebuilt from the status and the names of players who are talking. The position is
 * read from the config once, at creation.
 */
package de.belretia.UI.modules;

import de.belretia.Config;
import de.belretia.voice.VoiceChatManager;

import io.wispforest.owo.ui.component.LabelComponent;
import io.wispforest.owo.ui.component.UIComponents;
import io.wispforest.owo.ui.container.FlowLayout;
import io.wispforest.owo.ui.container.UIContainers;
import io.wispforest.owo.ui.core.HorizontalAlignment;
import io.wispforest.owo.ui.core.Insets;
import io.wispforest.owo.ui.core.Positioning;
import io.wispforest.owo.ui.core.Sizing;
import io.wispforest.owo.ui.core.Surface;
import io.wispforest.owo.ui.core.VerticalAlignment;
import io.wispforest.owo.ui.hud.Hud;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class Module_VoiceChat {
    private static LabelComponent voiceLabel;
    private static FlowLayout container;
    private static final Config CONFIG = Config.get();
    private static boolean shown = false;

    private static final Surface GLASS_PANEL =
            Surface.blur(5, 15).and(Surface.flat(0x40FFFFFF));

    public static void register() {
        Hud.add(Identifier.fromNamespaceAndPath("citrus", "voice_display"), () -> {
            if (container == null) {
                voiceLabel = UIComponents.label(Component.literal(""));
                container = UIContainers.horizontalFlow(Sizing.content(), Sizing.content());
                container.gap(4);
                container.verticalAlignment(VerticalAlignment.CENTER);
                container.horizontalAlignment(HorizontalAlignment.CENTER);
                // Insets.of takes top, bottom, left and right, giving 2 pixels above and below and
                // 4 on each side.
                container.padding(Insets.of(2, 2, 4, 4));
                container.positioning(Positioning.relative(CONFIG.voiceHudX, CONFIG.voiceHudY));
            }
            return container;
        });
    }

    public static void tick() {
        // Until the HUD supplier has run there is nothing to update.
        if (container == null) return;

        VoiceChatManager vc = VoiceChatManager.get();

        // Show/hide container based on whether voice chat is enabled
        if (vc.isEnabled() && !shown) {
            container.surface(GLASS_PANEL);
            container.child(voiceLabel);
            shown = true;
        } else if (!vc.isEnabled() && shown) {
            container.clearChildren();
            container.surface(Surface.flat(0));
            shown = false;
        }

        // While disabled the container is left empty and transparent, so no text is built.
        if (!vc.isEnabled()) return;

        // Update label text with current voice chat status
        StringBuilder sb = new StringBuilder(vc.getStatusText());

        // With talking names "p1" and "p2" the label reads "<status>: p1, p2"; with an empty list
        // it shows the status text alone.
        List<String> talking = vc.getTalkingPlayerNames();
        if (!talking.isEmpty()) {
            sb.append(": ").append(String.join(", ", talking));
        }

        voiceLabel.text(Component.literal(sb.toString()));
    }
}
