/*
 * Builds a non-pausing settings screen whose dialog grows from zero size to 175 by 225 over 300 ms
 * and holds a back button above a scrollable column of controls. Each control reads its starting
 * value from the VoiceChatManager instance and passes the user's choice straight back through a
 * setter, so the screen's only field is the screen to return to. Device dropdowns show "Default"
 * in place of an empty device name and turn it back into an empty name on selection, while the
 * mode and activation dropdowns map a chosen display name back to its enum constant. Rows come
 * from two static helpers: a label stacked over its control, or a label and control side by side.
 */
package de.belretia.UI;

import de.belretia.UIHelper.SettingsControls;
import de.belretia.voice.VoiceActivation;
import de.belretia.voice.VoiceChatManager;
import de.belretia.voice.VoiceMode;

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
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;

public class VoiceSettingsUI extends BaseOwoScreen<FlowLayout> {

    /**
     * Screen reopened by the header's back button, as passed in by whoever opened this one.
     */
    private final Screen previousScreen;
    /**
     * Final dialog size the opening animation grows to; the scroll area's height is derived from
     * the height.
     */
    private static final int DIALOG_WIDTH  = 175;
    private static final int DIALOG_HEIGHT = 225;

    public VoiceSettingsUI(Screen previousScreen) {
        super(Component.literal("Voice Chat Settings"));
        this.previousScreen = previousScreen;
    }

    @Override
    protected void build(FlowLayout rootComponent) {
        rootComponent.gap(0);
        rootComponent.horizontalAlignment(HorizontalAlignment.CENTER);
        rootComponent.verticalAlignment(VerticalAlignment.CENTER);

        // Created with content height, but both axes are overridden to a fixed 0 a few lines below
        // so the animation starts from nothing.
        FlowLayout dialogBox = UIContainers.verticalFlow(
                Sizing.fixed(DIALOG_WIDTH),
                Sizing.content()
        );
        dialogBox.gap(4);
        dialogBox.padding(Insets.of(8));
        dialogBox.surface(MainUI.PANEL_SURFACE.and(Surface.outline(0x64DE4B)));
        dialogBox.verticalAlignment(VerticalAlignment.TOP);
        dialogBox.horizontalAlignment(HorizontalAlignment.LEFT);
        // Collapsing both axes to zero first is what makes the dialog visibly grow; the animations
        // below start from the sizing set here.
        dialogBox.horizontalSizing(Sizing.fixed(0));
        dialogBox.verticalSizing(Sizing.fixed(0));
        // Each axis animates over 300 ms with cubic easing to its fixed target and plays forward
        // once when the screen is built.
        dialogBox.horizontalSizing().animate(300, Easing.CUBIC, Sizing.fixed(DIALOG_WIDTH)).forwards();
        dialogBox.verticalSizing().animate(300, Easing.CUBIC, Sizing.fixed(DIALOG_HEIGHT)).forwards();

        // The dialog has 8 pixels of padding on every side, so the usable width is 175 - 16 = 159.
        int contentWidth = DIALOG_WIDTH - 16;

        FlowLayout header = UIContainers.horizontalFlow(Sizing.fixed(contentWidth), Sizing.content());
        header.verticalAlignment(VerticalAlignment.CENTER);
        header.horizontalAlignment(HorizontalAlignment.LEFT);
        header.gap(4);
        // The back button reopens previousScreen instead of just closing, returning the user to
        // the screen that opened this one.
        header.child(SettingsControls.makeTextButton(MainUI.FLAT, "<",
                () -> Minecraft.getInstance().setScreen(previousScreen)));
        header.child(UIComponents.label(Component.literal("Voice Chat")
                        .withStyle(s -> s.withFont(new FontDescription.Resource(MainUI.MC_FIVE))))
                .color(Color.ofRgb(MainUI.bright())));
        dialogBox.child(header);

        // Every control below reads from and writes to this one manager; each change is handed to
        // it at once, with no confirm step.
        VoiceChatManager voice = VoiceChatManager.get();

        FlowLayout content = UIContainers.verticalFlow(Sizing.fixed(contentWidth), Sizing.content());
        content.gap(4);
        content.verticalAlignment(VerticalAlignment.TOP);
        content.horizontalAlignment(HorizontalAlignment.LEFT);

        // "Default" is always the first option and stands for an empty stored device name: a
        // stored "" preselects "Default", and picking "Default" calls setMicDevice("").
        List<String> micOptions = new ArrayList<>();
        micOptions.add("Default");
        micOptions.addAll(voice.getMicDeviceNames());
        content.child(makeDeviceRow(DIALOG_WIDTH, "Microphone",
                SettingsControls.makeDropdown(MainUI.FLAT, contentWidth,
                        micOptions, voice.getMicDevice().isEmpty() ? "Default" : voice.getMicDevice(),
                        name -> voice.setMicDevice("Default".equals(name) ? "" : name))));

        // Same Default-to-empty mapping as the microphone, applied to the output device.
        List<String> outputOptions = new ArrayList<>();
        outputOptions.add("Default");
        outputOptions.addAll(voice.getOutputDeviceNames());
        content.child(makeDeviceRow(DIALOG_WIDTH, "Headphones",
                SettingsControls.makeDropdown(MainUI.FLAT, contentWidth,
                        outputOptions, voice.getOutputDevice().isEmpty() ? "Default" : voice.getOutputDevice(),
                        name -> voice.setOutputDevice("Default".equals(name) ? "" : name))));

        // Options follow enum declaration order; the callback takes the first constant whose
        // display name equals the chosen text, and text matching none leaves the mode unchanged.
        List<VoiceMode> modes = java.util.Arrays.asList(VoiceMode.values());
        List<String> modeNames = modes.stream().map(VoiceMode::getDisplayName).toList();
        content.child(makeDeviceRow(DIALOG_WIDTH, "Mode",
                SettingsControls.makeDropdown(MainUI.FLAT, contentWidth,
                        modeNames, voice.getMode().getDisplayName(),
                        selected -> modes.stream()
                                .filter(m -> m.getDisplayName().equals(selected))
                                .findFirst().ifPresent(voice::setMode))));

        // Same name-to-constant lookup as the mode dropdown, for the activation setting.
        List<VoiceActivation> activations = java.util.Arrays.asList(VoiceActivation.values());
        List<String> activationNames = activations.stream().map(VoiceActivation::getDisplayName).toList();
        content.child(makeDeviceRow(DIALOG_WIDTH, "Activation",
                SettingsControls.makeDropdown(MainUI.FLAT, contentWidth,
                        activationNames, voice.getActivation().getDisplayName(),
                        selected -> activations.stream()
                                .filter(a -> a.getDisplayName().equals(selected))
                                .findFirst().ifPresent(voice::setActivation))));

        // The threshold slider runs from -60 to -20 dB; its label truncates toward zero, so -45.7
        // shows as "-45 dB".
        content.child(makeSettingRow(DIALOG_WIDTH, "Mic Threshold",
                SettingsControls.makeSlider(MainUI.FLAT, 100,
                        -60.0, -20.0, voice.getActivationThreshold(),
                        v -> (int) v + " dB",
                        voice::setActivationThreshold)));

        // The slider value is shown as a percentage by multiplying by 100 and truncating, e.g.
        // 0.756 displays "75%"; it is narrowed to float before being stored.
        content.child(makeSettingRow(DIALOG_WIDTH, "Volume",
                SettingsControls.makeContinuousSlider(MainUI.FLAT, 100,
                        voice.getVolume(),
                        v -> (int) (v * 100) + "%",
                        v -> voice.setVolume((float) v))));

        // Opens the per-player volume screen and gives it the screen current at click time,
        // normally this one, as its return target.
        content.child(makeDeviceRow(DIALOG_WIDTH, "Players",
                SettingsControls.makeTextButton(MainUI.FLAT, "Player Volumes...",
                        () -> Minecraft.getInstance().setScreen(
                                new VoicePlayerVolumesUI(Minecraft.getInstance().screen)))));

        // Controls scroll inside a fixed 159 by 175 viewport (225 - 50), leaving the rest of the
        // dialog height for the header, padding and gap.
        dialogBox.child(UIContainers.verticalScroll(
                Sizing.fixed(contentWidth), Sizing.fixed(DIALOG_HEIGHT - 50), content));

        rootComponent.child(dialogBox);
    }

    /**
     * Builds a 16 pixel high row with the label on the left and a spacer pushing the control
     * right; the width is the argument minus 16, so passing DIALOG_WIDTH gives 159.
     */
    private static FlowLayout makeSettingRow(int contentWidth, String labelText, FlowLayout control) {
        FlowLayout row = UIContainers.horizontalFlow(Sizing.fixed(contentWidth - 16), Sizing.fixed(16));
        row.verticalAlignment(VerticalAlignment.CENTER);
        row.horizontalAlignment(HorizontalAlignment.LEFT);
        row.gap(4);
        row.child(UIComponents.label(Component.literal(labelText)
                        .withStyle(s -> s.withFont(new FontDescription.Resource(MainUI.MC_FIVE))))
                .color(Color.ofRgb(MainUI.text())));
        row.child(UIComponents.spacer());
        row.child(control);
        return row;
    }

    /**
     * Stacks a label above its control with a 2 pixel gap and content height; the width is the
     * argument minus 16, so DIALOG_WIDTH yields 159.
     */
    private static FlowLayout makeDeviceRow(int contentWidth, String labelText, FlowLayout dropdown) {
        FlowLayout row = UIContainers.verticalFlow(Sizing.fixed(contentWidth - 16), Sizing.content());
        row.verticalAlignment(VerticalAlignment.TOP);
        row.horizontalAlignment(HorizontalAlignment.LEFT);
        row.gap(2);
        row.child(UIComponents.label(Component.literal(labelText)
                        .withStyle(s -> s.withFont(new FontDescription.Resource(MainUI.MC_FIVE))))
                .color(Color.ofRgb(MainUI.text())));
        row.child(dropdown);
        return row;
    }

    @Override
    protected OwoUIAdapter<FlowLayout> createAdapter() {
        // Root is a vertical flow whose single dialog child the build method centres in both
        // directions.
        return OwoUIAdapter.create(this, UIContainers::verticalFlow);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
