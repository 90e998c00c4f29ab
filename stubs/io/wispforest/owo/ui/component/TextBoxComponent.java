// Stand-in for owo-lib's TextBoxComponent: holds its text, colour, hint, filter and border; text that passes
// the filter replaces the value and fires onChanged; a mouse-down focuses it.
package io.wispforest.owo.ui.component;

import io.wispforest.owo.ui.base.BaseUIComponent;
import io.wispforest.owo.ui.core.Sizing;
import io.wispforest.owo.util.EventSource;

import java.util.function.Predicate;

import net.minecraft.network.chat.Component;

public class TextBoxComponent extends BaseUIComponent {

    public interface OnChanged {
        void onChanged(String value);
    }

    private final EventSource<OnChanged> changed = new EventSource<>();
    private String value = "";
    private int textColor;
    private Component hint;
    private Predicate<String> filter = s -> true;
    private boolean bordered = true;
    private boolean focused;

    protected TextBoxComponent(Sizing horizontalSizing) {
        this.horizontalSizing.set(horizontalSizing);
    }

    public void setValue(String text) {
        if (!filter.test(text)) return;
        value = text;
        for (OnChanged subscriber : changed.subscribers()) subscriber.onChanged(text);
    }

    public String getValue() {
        return value;
    }

    /**
     * Typing: the text is inserted at the end if the result passes the filter.
     */
    public void insertText(String text) {
        setValue(value + text);
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setFilter(Predicate<String> filter) {
        this.filter = filter;
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public boolean isFocused() {
        return focused;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public EventSource<OnChanged> onChanged() {
        return changed;
    }

    @Override
    public boolean onMouseDown(Click click, boolean doubled) {
        super.onMouseDown(click, doubled);
        setFocused(true);
        return true;
    }

    @Override
    protected int contentHeight() {
        return bordered ? 20 : LabelComponent.FONT.lineHeight;
    }
}
