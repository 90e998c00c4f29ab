/*
 * Button with a hand-drawn flat body and outline whose colors fade between base and hovered
 * values, drawn scaled about its own center. update advances the three animated properties each
 * frame and starts a new color fade only when the hover state flips. The renderer reads the
 * current animated colors, and draw applies the current scale. Scale starts at 0, so the button
 * stays invisible until a caller animates it through scale().
 */
package de.belretia.UIHelper;

import io.wispforest.owo.ui.component.ButtonComponent;
import io.wispforest.owo.ui.core.AnimatableProperty;
import io.wispforest.owo.ui.core.Easing;
import io.wispforest.owo.ui.core.OwoUIGraphics;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

public class ScalableButton extends ButtonComponent {

    protected final AnimatableProperty<ScaleValue> scale = AnimatableProperty.of(new ScaleValue(0f));

    protected final AnimatableProperty<ColorValue> fillColor;
    protected final AnimatableProperty<ColorValue> outlineColor;
    /**
     * Target colors for both hover states and the outline thickness in pixels, fixed at
     * construction.
     */
    private final int baseFill, hoveredFill, baseOutline, hoveredOutline, outlineWidth;
    /**
     * Hover state seen on the previous update, used to detect transitions.
     */
    private boolean wasHovered = false;

    public ScalableButton(Component message, Consumer<ButtonComponent> onPress,
                          int baseFill, int hoveredFill, int baseOutline, int hoveredOutline, int outlineWidth) {
        super(message, onPress);
        this.baseFill = baseFill;
        this.hoveredFill = hoveredFill;
        this.baseOutline = baseOutline;
        this.hoveredOutline = hoveredOutline;
        this.outlineWidth = outlineWidth;
        this.fillColor = AnimatableProperty.of(new ColorValue(baseFill));
        this.outlineColor = AnimatableProperty.of(new ColorValue(baseOutline));

        // Fills the whole box, then paints four outlineWidth-thick strips over its edges, so
        // corners are painted twice. With a width of 40 and an outline of 1, the right strip
        // covers x+39 to x+40.
        this.renderer((context, button, delta) -> {
            int x = button.getX(), y = button.getY();
            int w = button.getWidth(), h = button.getHeight();
            int fill = fillColor.get().argb();
            int outline = outlineColor.get().argb();
            context.fill(x, y, x + w, y + h, fill);
            context.fill(x,         y,         x + w,           y + outlineWidth, outline); // top
            context.fill(x,         y + h - outlineWidth, x + w, y + h,           outline); // bottom
            context.fill(x,         y,         x + outlineWidth, y + h,           outline); // left
            context.fill(x + w - outlineWidth, y, x + w, y + h,                   outline); // right
        });
    }

    public AnimatableProperty<ScaleValue> scale() {
        return scale;
    }

    @Override
    public void update(float delta, int mouseX, int mouseY) {
        super.update(delta, mouseX, mouseY);
        this.scale.update(delta);
        this.fillColor.update(delta);
        this.outlineColor.update(delta);
        boolean hovered = this.isHovered();
        // Starting the 150 ms fade only on a transition keeps it from being recreated on every
        // frame while the hover state is unchanged.
        if (hovered != wasHovered) {
            this.fillColor.animate(150, Easing.CUBIC, new ColorValue(hovered ? hoveredFill : baseFill)).forwards();
            this.outlineColor.animate(150, Easing.CUBIC, new ColorValue(hovered ? hoveredOutline : baseOutline)).forwards();
            wasHovered = hovered;
        }
    }

    @Override
    public void draw(OwoUIGraphics graphics, int mouseX, int mouseY, float partialTicks, float delta) {
        // Translating to the center, scaling and translating back makes the scale pivot on the
        // midpoint instead of the top-left corner. Push/pop confines the transform to this button.
        float s = this.scale.get().value();
        float centerX = this.x() + this.width() / 2f;
        float centerY = this.y() + this.height() / 2f;
        graphics.pose().pushMatrix();
        graphics.pose().translate(centerX, centerY);
        graphics.pose().scale(s, s);
        graphics.pose().translate(-centerX, -centerY);
        super.draw(graphics, mouseX, mouseY, partialTicks, delta);
        graphics.pose().popMatrix();
    }
}
