// Stand-in UI driver: lets the stand-in client (and tests) look at and work the owo UI of the open screen or
// the HUD - dump the tree, run frames, click, hover, type, slide and pick by the text the user sees.
package standin.ui;

import io.wispforest.owo.ui.base.BaseOwoScreen;
import io.wispforest.owo.ui.base.BaseParentUIComponent;
import io.wispforest.owo.ui.base.BaseUIComponent;
import io.wispforest.owo.ui.component.ButtonComponent;
import io.wispforest.owo.ui.component.DiscreteSliderComponent;
import io.wispforest.owo.ui.component.LabelComponent;
import io.wispforest.owo.ui.component.SliderComponent;
import io.wispforest.owo.ui.component.TextBoxComponent;
import io.wispforest.owo.ui.component.TextureComponent;
import io.wispforest.owo.ui.core.OwoUIAdapter;
import io.wispforest.owo.ui.core.Positioning;
import io.wispforest.owo.ui.hud.Hud;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

/**
 * Finds components of an owo screen or HUD root by the text they show: label or button text, or a
 * texture's file name, with #N picking the N-th match in tree order. A parentless root is laid out
 * again before each lookup. The driver then acts on the match by firing mouse-down at its centre
 * and passing it up to ancestors, by setting pointer-over flags, by inserting text into a text box
 * or by setting a slider's value. Most actions return a one-line report.
 */
public final class UiDriver {
    private UiDriver() {}

    /**
     * The HUD: the components registered through Hud.add, built by their suppliers.
     */
    public static Object hudRoot() {
        return Hud.root();
    }

    /**
     * One frame: update (animations advance by delta ms, hover follows the mouse), layout, draw.
     */
    public static void frame(Object screenOrRoot, int guiWidth, int guiHeight, int mouseX, int mouseY, float delta) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        if (screenOrRoot instanceof Screen screen) {
            screen.render(graphics, mouseX, mouseY, delta);
        } else if (screenOrRoot instanceof BaseUIComponent root) {
            OwoUIAdapter.frame(root, graphics, guiWidth, guiHeight, mouseX, mouseY, delta);
        }
    }

    public static String dump(Object screenOrComponent) {
        if (screenOrComponent == null) return "no screen";
        StringBuilder sb = new StringBuilder();
        int depth = 0;
        if (screenOrComponent instanceof Screen screen) {
            sb.append(name(screen)).append(" \"").append(screen.getTitle().getString()).append("\" ")
                    .append(screen.width).append('x').append(screen.height).append('\n');
            depth = 1;
        }
        BaseUIComponent root = laidOut(screenOrComponent);
        if (root == null) return sb.append("  (no owo components)").toString();
        dump(root, depth, sb);
        return sb.toString().stripTrailing();
    }

    public static String click(Object root, String text) {
        BaseUIComponent target = find(root, text);
        if (target == null) return "click: nothing shows \"" + text + "\"";
        BaseUIComponent handler = press(target);
        if (handler != null) return "clicked \"" + text + "\": taken by " + brief(handler);
        BaseUIComponent control = controlBeside(target);
        if (control != null && (handler = press(control)) != null) {
            return "clicked \"" + text + "\": the label takes no clicks; the control beside it did: " + brief(handler);
        }
        long matches = all(laidOut(root)).stream().filter(c -> text.equals(textOf(c))).count();
        return "clicked \"" + text + "\": nothing took the click" + (matches > 1 ? " (" + matches + " components show it; "
                + "\"" + text + "#2\" is the second)" : "");
    }

    /**
     * Mouse-down at a GUI point on the topmost component there, bubbling to ancestors (a click where no
     * label or texture shows, e.g. a colour cell).
     */
    public static String clickAt(Object root, int x, int y) {
        BaseUIComponent target = null;
        for (BaseUIComponent c : all(laidOut(root))) {
            if (c.isInBoundingBox(x, y)) target = c;
        }
        if (target == null) return "click at " + x + "," + y + ": nothing there";
        BaseUIComponent handler = press(target);
        return "clicked at " + x + "," + y + " on " + brief(target)
                + (handler == null ? ": nothing took the click" : ": taken by " + brief(handler));
    }

    public static String hover(Object root, String text) {
        BaseUIComponent target = find(root, text);
        if (target == null) return "hover: nothing shows \"" + text + "\"";
        List<BaseUIComponent> path = pathTo(target);
        Set<BaseUIComponent> onPath = new HashSet<>(path);
        for (BaseUIComponent c : all(rootOf(root))) {
            if (!onPath.contains(c)) c.pointerOver(false);
        }
        for (int i = path.size() - 1; i >= 0; i--) path.get(i).pointerOver(true);
        return "hovering \"" + text + "\": " + brief(target);
    }

    public static String unhover(Object root, String text) {
        BaseUIComponent target = find(root, text);
        if (target == null) return "unhover: nothing shows \"" + text + "\"";
        for (BaseUIComponent c : pathTo(target)) c.pointerOver(false);
        return "left \"" + text + "\": " + brief(target);
    }

    /**
     * Types into the focused text box, else the first one, a character at a time (each passing the box's
     * filter fires its onChanged).
     */
    public static String type(Object root, String text) {
        List<TextBoxComponent> boxes = new ArrayList<>();
        for (BaseUIComponent c : all(laidOut(root))) {
            if (c instanceof TextBoxComponent box) boxes.add(box);
        }
        if (boxes.isEmpty()) return "type: no text box";
        TextBoxComponent box = boxes.stream().filter(TextBoxComponent::isFocused).findFirst().orElse(boxes.get(0));
        for (TextBoxComponent other : boxes) other.setFocused(other == box);
        text.codePoints().forEach(cp -> box.insertText(new String(Character.toChars(cp))));
        return "typed \"" + text + "\": " + brief(box);
    }

    /**
     * Sets the slider in LABEL's row: a discrete slider by its value (min..max), a plain slider by its
     * progress 0..1. A changed value fires onChanged.
     */
    public static String slide(Object root, String label, double value) {
        BaseUIComponent target = find(root, label);
        if (target == null) return "slide: nothing shows \"" + label + "\"";
        for (BaseUIComponent row = target; row != null; row = row.parent()) {
            for (BaseUIComponent c : all(row)) {
                if (c instanceof DiscreteSliderComponent slider) {
                    double before = slider.discreteValue();
                    slider.setFromDiscreteValue(value);
                    return "slid \"" + label + "\" from " + before + " to " + slider.discreteValue()
                            + (before == slider.discreteValue() ? " (unchanged)" : "") + ": " + brief(slider);
                } else if (c instanceof SliderComponent slider) {
                    double before = slider.value();
                    slider.value(value);
                    return "slid \"" + label + "\" from " + before + " to " + slider.value()
                            + (before == slider.value() ? " (unchanged)" : "") + ": " + brief(slider);
                }
            }
        }
        return "slide: no slider in the row of \"" + label + "\"";
    }

    /**
     * Opens the dropdown in LABEL's row (the first clickable component there) and clicks OPTION in it.
     */
    public static String pick(Object root, String label, String option) {
        BaseUIComponent target = find(root, label);
        if (target == null) return "pick: nothing shows \"" + label + "\"";
        BaseUIComponent row = null, head = null;
        for (BaseUIComponent a = target.parent(); a != null && head == null; a = a.parent()) {
            row = a;
            for (BaseUIComponent c : all(a)) {
                if (c != a && c != target && !c.mouseDown().subscribers().isEmpty()) {
                    head = c;
                    break;
                }
            }
        }
        if (head == null) return "pick: no dropdown in the row of \"" + label + "\"";
        press(head);
        Set<BaseUIComponent> inHead = new HashSet<>(all(head));
        List<BaseUIComponent> options = new ArrayList<>();
        for (BaseUIComponent c : all(row)) {
            if (!inHead.contains(c) && c != target && c instanceof LabelComponent) options.add(c);
        }
        BaseUIComponent choice = find(options, option);
        if (choice == null) {
            List<String> shown = options.stream().map(UiDriver::textOf).toList();
            press(head);
            return "pick: \"" + label + "\" has no option \"" + option + "\" (shown: " + String.join(", ", shown) + ")";
        }
        BaseUIComponent handler = press(choice);
        String shows = all(head).stream().map(UiDriver::textOf).filter(t -> t != null).findFirst().orElse("");
        return "picked \"" + option + "\" in \"" + label + "\"" + (handler == null ? ": nothing took the click" : "; it shows \"" + shows + "\"");
    }

    // ── helpers ──────────────────────────────────────────────────────────────

    private static BaseUIComponent rootOf(Object o) {
        if (o instanceof BaseOwoScreen<?> screen) return screen.uiAdapter == null ? null : screen.uiAdapter.rootComponent;
        return o instanceof BaseUIComponent c ? c : null;
    }

    /**
     * The root, laid out again (no update, no events) so that changes since the last frame have their
     * sizes and positions.
     */
    private static BaseUIComponent laidOut(Object o) {
        BaseUIComponent root = rootOf(o);
        if (root == null || root.parent() != null) return root;
        if (o instanceof Screen screen) root.inflate(screen.width, screen.height);
        else root.inflate(root.width(), root.height());
        root.mount(0, 0);
        return root;
    }

    private static List<BaseUIComponent> all(BaseUIComponent root) {
        List<BaseUIComponent> out = new ArrayList<>();
        if (root != null) collect(root, out);
        return out;
    }

    private static void collect(BaseUIComponent c, List<BaseUIComponent> out) {
        out.add(c);
        if (c instanceof BaseParentUIComponent parent) {
            for (BaseUIComponent child : parent.children()) collect(child, out);
        }
    }

    private static List<BaseUIComponent> pathTo(BaseUIComponent target) {
        List<BaseUIComponent> path = new ArrayList<>();
        for (BaseUIComponent c = target; c != null; c = c.parent()) path.add(c);
        return path;
    }

    /**
     * A label's or button's text, or a texture's file name without extension.
     */
    private static String textOf(BaseUIComponent c) {
        if (c instanceof LabelComponent label) return label.text().getString();
        if (c instanceof ButtonComponent button) return button.getMessage().getString();
        if (c instanceof TextureComponent texture) {
            String file = texture.texture().getPath();
            file = file.substring(file.lastIndexOf('/') + 1);
            int dot = file.lastIndexOf('.');
            return dot < 0 ? file : file.substring(0, dot);
        }
        return null;
    }

    private static BaseUIComponent find(Object root, String text) {
        return find(all(laidOut(root)), text);
    }

    /**
     * TEXT matches the text of a component; TEXT#N is the N-th match in tree order.
     */
    private static BaseUIComponent find(List<BaseUIComponent> candidates, String text) {
        int n = 1;
        int hash = text.lastIndexOf('#');
        if (hash > 0 && text.substring(hash + 1).matches("\\d+")) {
            n = Integer.parseInt(text.substring(hash + 1));
            text = text.substring(0, hash);
        }
        for (BaseUIComponent c : candidates) {
            if (text.equals(textOf(c)) && --n == 0) return c;
        }
        return null;
    }

    /**
     * Mouse-down on the target, then on its ancestors, until a subscriber takes it; returns who took it.
     */
    private static BaseUIComponent press(BaseUIComponent target) {
        BaseUIComponent.Click click = new BaseUIComponent.Click(target.x() + target.width() / 2.0,
                target.y() + target.height() / 2.0, 0);
        for (BaseUIComponent c = target; c != null; c = c.parent()) {
            if (c.onMouseDown(click, false)) return c;
        }
        return null;
    }

    /**
     * The only clickable component beside a label in its row (a check box or button next to its name).
     */
    private static BaseUIComponent controlBeside(BaseUIComponent label) {
        if (label.parent() == null) return null;
        BaseUIComponent found = null;
        for (BaseUIComponent sibling : label.parent().children()) {
            if (sibling == label) continue;
            for (BaseUIComponent c : all(sibling)) {
                if (!c.mouseDown().subscribers().isEmpty() || c instanceof ButtonComponent) {
                    if (found != null) return null;
                    found = c;
                    break;
                }
            }
        }
        return found;
    }

    private static String name(Object o) {
        Class<?> type = o.getClass();
        while (type.getSimpleName().isEmpty()) type = type.getSuperclass();
        return type.getSimpleName();
    }

    private static String brief(BaseUIComponent c) {
        String text = textOf(c);
        return name(c) + (text == null ? "" : " \"" + text + "\"") + " " + c.width() + "x" + c.height()
                + " @" + c.x() + "," + c.y();
    }

    private static void dump(BaseUIComponent c, int depth, StringBuilder sb) {
        sb.append("  ".repeat(depth)).append(name(c));
        if (c instanceof TextureComponent texture) sb.append(' ').append(texture.texture());
        else if (textOf(c) != null) sb.append(" \"").append(textOf(c)).append('"');
        sb.append(' ').append(c.width()).append('x').append(c.height()).append(" @").append(c.x()).append(',').append(c.y());
        if (c instanceof BaseParentUIComponent parent && parent.surface() != null) sb.append(" surface=").append(parent.surface());
        if (c instanceof LabelComponent label) sb.append(String.format(" color=#%08X", label.color().argb()));
        if (c instanceof TextBoxComponent box) sb.append(" value=\"").append(box.getValue()).append('"').append(box.isFocused() ? " focused" : "");
        if (c instanceof DiscreteSliderComponent slider) sb.append(" value=").append(slider.discreteValue()).append(" (discrete, by value)");
        else if (c instanceof SliderComponent slider) sb.append(" value=").append(slider.value()).append(" (0..1)");
        if (c.positioning().type != Positioning.Type.LAYOUT) sb.append(' ').append(c.positioning());
        if (c.tooltip() != null) sb.append(" tooltip=\"").append(c.tooltip().getString()).append('"');
        if (c.isHovered()) sb.append(" hovered");
        sb.append('\n');
        if (c instanceof BaseParentUIComponent parent) {
            for (BaseUIComponent child : parent.children()) dump(child, depth + 1, sb);
        }
    }
}
