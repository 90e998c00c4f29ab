/*
 * Flow layout container that eases its drawn scale toward hoveredScale when the mouse enters and
 * back to baseScale when it leaves, scaling itself and all children around its center. Unlike the
 * button and label, it advances its scale inside draw, so the animation moves only while the
 * layout is being drawn.
 */
package de.belretia.UIHelper;

import io.wispforest.owo.ui.container.FlowLayout;
import io.wispforest.owo.ui.core.AnimatableProperty;
import io.wispforest.owo.ui.core.Easing;
import io.wispforest.owo.ui.core.OwoUIGraphics;
import io.wispforest.owo.ui.core.Sizing;

public class ScalableFlowLayout extends FlowLayout {

    protected final AnimatableProperty<ScaleValue> scale;
    private final float baseScale;
    private final float hoveredScale;
    private final int animDuration;

    public ScalableFlowLayout(Sizing horizontalSizing, Sizing verticalSizing,
                               Algorithm algorithm,
                               float baseScale, float hoveredScale, int animDuration) {
        super(horizontalSizing, verticalSizing, algorithm);
        this.baseScale = baseScale;
        this.hoveredScale = hoveredScale;
        this.animDuration = animDuration;
        this.scale = AnimatableProperty.of(new ScaleValue(baseScale));

        this.mouseEnter().subscribe(() ->
                scale.animate(animDuration, Easing.CUBIC, new ScaleValue(hoveredScale)).forwards()
        );
        // The return animation uses animDuration plus 50, so shrinking back takes longer than
        // growing; for example, 100 in and 150 out.
        this.mouseLeave().subscribe(() ->
                scale.animate(animDuration + 50, Easing.CUBIC, new ScaleValue(baseScale)).forwards()
        );
    }

    public AnimatableProperty<ScaleValue> scale() {
        return scale;
    }

    @Override
    public void draw(OwoUIGraphics graphics, int mouseX, int mouseY, float partialTicks, float delta) {
        // Advancing here before reading keeps the drawn scale current for this frame.
        scale.update(delta);
        float s = scale.get().value();
        float centerX = this.x() + this.width() / 2f;
        float centerY = this.y() + this.height() / 2f;
        // Push/pop keeps the center-pivot scale from leaking into whatever draws after this
        // layout.
        graphics.pose().pushMatrix();
        graphics.pose().translate(centerX, centerY);
        graphics.pose().scale(s, s);
        graphics.pose().translate(-centerX, -centerY);
        super.draw(graphics, mouseX, mouseY, partialTicks, delta);
        graphics.pose().popMatrix();
    }

}
