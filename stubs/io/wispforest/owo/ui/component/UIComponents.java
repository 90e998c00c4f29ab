// Stand-in for owo-lib's UIComponents: factories for the components the UI uses.
package io.wispforest.owo.ui.component;

import io.wispforest.owo.ui.core.Sizing;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class UIComponents {
    private UIComponents() {}

    public static LabelComponent label(Component text) {
        return new LabelComponent(text);
    }

    public static TextureComponent texture(Identifier texture, int u, int v, int regionWidth, int regionHeight,
                                           int textureWidth, int textureHeight) {
        return new TextureComponent(texture, u, v, regionWidth, regionHeight, textureWidth, textureHeight);
    }

    public static SpacerComponent spacer() {
        return new SpacerComponent(100);
    }

    public static TextBoxComponent textBox(Sizing horizontalSizing) {
        return new TextBoxComponent(horizontalSizing);
    }

    public static SliderComponent slider(Sizing horizontalSizing) {
        return new SliderComponent(horizontalSizing);
    }

    public static DiscreteSliderComponent discreteSlider(Sizing horizontalSizing, double min, double max) {
        return new DiscreteSliderComponent(horizontalSizing, min, max);
    }
}
