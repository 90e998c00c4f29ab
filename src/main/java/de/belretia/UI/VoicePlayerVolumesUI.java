/*
 * Shows a modal dialog that lists every player UUID from VoiceChatManager, sorted by display name,
 * each with its own volume slider. When the screen opens, the dialog grows from zero size to
 * 220x260 over 300 ms. Slider values are percentages from 0 to 200 and are written back to the
 * manager as factors from 0.0 to 2.0 on each change. The "<" button returns to the screen given to
 * the constructor. The game keeps running while the dialog is open.
 */
package de.belretia.UI;

import de.belretia.UIHelper.SettingsControls;
import de.belretia.voice.VoiceChatManager;

import io.wispforest.owo.ui.base.BaseOwoScreen;
import io.wispforest.owo.ui.component.UIComponents;
import io.wispforest.owo.ui.container.FlowLayout;
import io.wispforest.owo.ui.container.UIContainers;
import io.wispforest.owo.ui.core.Color;
import io.wispforest.owo.ui.core.Easing;
import io.wispforest.owo.ui.core.HorizontalAlignment;
import io.wispforest.owo.ui.core.Insets;
import io.wispforest.owo.ui.core.OwoUIAdapter;
import io.wispforest.owo.ui.core.Sizing;
import io.wispforest.owo.ui.core.Surface;
import io.wispforest.owo.ui.core.VerticalAlignment;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.function.DoubleConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;

/**
 * Per-player voice volume screen. Lists every player currently known to
 * {@link VoiceChatManager}, each with its own volume slider.
 */
public class VoicePlayerVolumesUI extends BaseOwoScreen<FlowLayout> {

    /**
     * The screen that the back button restores; it is stored as given, with no check.
     */
    private final Screen previousScreen;

    /**
     * Inner widths use DIALOG_WIDTH - 16 (204 px), which takes off the 8 px padding on each side
     * of the dialog.
     */
    private static final int DIALOG_WIDTH = 220;
    private static final int DIALOG_HEIGHT = 260;

    public VoicePlayerVolumesUI(Screen previousScreen) {
        super(Component.literal("Player Volumes"));
        this.previousScreen = previousScreen;
    }

    @Override
    protected void build(FlowLayout rootComponent) {
        rootComponent.gap(0);
        rootComponent.horizontalAlignment(HorizontalAlignment.CENTER).verticalAlignment(VerticalAlignment.CENTER);

        FlowLayout dialogBox = UIContainers.verticalFlow(Sizing.fixed(DIALOG_WIDTH), Sizing.content());
        dialogBox.gap(4);
        dialogBox.padding(Insets.of(8));
        dialogBox.surface(MainUI.PANEL_SURFACE.and(Surface.outline(0x64DE4B)));
        dialogBox.verticalAlignment(VerticalAlignment.TOP);
        dialogBox.horizontalAlignment(HorizontalAlignment.LEFT);
        // Both sizes are set to 0 and then animated to their fixed targets, so the
        // Sizing.content() height passed at creation is replaced and the final height is always
        // DIALOG_HEIGHT.
        dialogBox.horizontalSizing(Sizing.fixed(0));
        dialogBox.verticalSizing(Sizing.fixed(0));
        dialogBox.horizontalSizing().animate(300, Easing.CUBIC, Sizing.fixed(DIALOG_WIDTH)).forwards();
        dialogBox.verticalSizing().animate(300, Easing.CUBIC, Sizing.fixed(DIALOG_HEIGHT)).forwards();

        FlowLayout header = UIContainers.horizontalFlow(Sizing.fixed(DIALOG_WIDTH - 16), Sizing.content());
        header.verticalAlignment(VerticalAlignment.CENTER);
        header.horizontalAlignment(HorizontalAlignment.LEFT);
        header.gap(4);
        header.child(SettingsControls.makeTextButton(MainUI.FLAT, "<",
                () -> Minecraft.getInstance().setScreen(previousScreen)));
        header.child(UIComponents.label(
                Component.literal("Player Volumes").withStyle(s -> s.withFont(new FontDescription.Resource(MainUI.MC_FIVE)))
        ).color(Color.ofRgb(MainUI.bright())));
        dialogBox.child(header);

        VoiceChatManager voice = VoiceChatManager.get();
        FlowLayout content = UIContainers.verticalFlow(Sizing.fixed(DIALOG_WIDTH - 16), Sizing.content());
        content.gap(4);
        content.verticalAlignment(VerticalAlignment.TOP);
        content.horizontalAlignment(HorizontalAlignment.LEFT);

        // Copying into a new ArrayList gives a list that can be sorted without depending on the
        // type of collection the manager returns.
        List<UUID> players = new ArrayList<>(voice.getKnownPlayerUuids());
        if (players.isEmpty()) {
            content.child(UIComponents.label(
                    Component.literal("No players online").withStyle(s -> s.withFont(new FontDescription.Resource(MainUI.MC_FIVE)))
            ).color(Color.ofRgb(MainUI.text())));
        } else {
            // getPlayerName is called for each comparison, so two players with the same name keep
            // their relative order from the copied list.
            players.sort(Comparator.comparing(voice::getPlayerName));
            for (UUID player : players) {
                // The manager stores a factor and the slider shows a percent: a volume of 0.75
                // appears as 75.0, and moving the slider to 150 stores 1.5f. Each lambda captures
                // its own player's UUID from the loop.
                content.child(makePlayerRow(DIALOG_WIDTH, voice.getPlayerName(player),
                        voice.getPlayerVolume(player) * 100.0,
                        newVal -> voice.setPlayerVolume(player, (float) (newVal / 100.0))));
            }
        }
        // The list scrolls inside a fixed height of 210 px; the 50 px taken off leave room for the
        // header, the gap and the padding.
        dialogBox.child(UIContainers.verticalScroll(Sizing.fixed(DIALOG_WIDTH - 16),
                Sizing.fixed(DIALOG_HEIGHT - 50), content));

        rootComponent.child(dialogBox);
    }

    /**
     * contentWidth is passed as DIALOG_WIDTH, so rows come out at 204 px, matching the content
     * column. The slider's readout truncates the value, so 99.9 shows as "99%".
     */
    private static FlowLayout makePlayerRow(int contentWidth, String name, double volumePercent, DoubleConsumer onChange) {
        FlowLayout row = UIContainers.horizontalFlow(Sizing.fixed(contentWidth - 16), Sizing.fixed(16));
        row.verticalAlignment(VerticalAlignment.CENTER);
        row.horizontalAlignment(HorizontalAlignment.LEFT);
        row.gap(4);
        row.child(UIComponents.label(
                Component.literal(name).withStyle(s -> s.withFont(new FontDescription.Resource(MainUI.MC_FIVE)))
        ).color(Color.ofRgb(MainUI.text())));
        row.child(UIComponents.spacer());
        row.child(SettingsControls.makeSlider(MainUI.FLAT, 100, 0.0, 200.0, volumePercent,
                v -> (int) v + "%", onChange));
        return row;
    }

    @Override
    protected OwoUIAdapter<FlowLayout> createAdapter() {
        return OwoUIAdapter.create(this, UIContainers::verticalFlow);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
