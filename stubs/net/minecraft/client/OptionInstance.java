// Stand-in for Minecraft's OptionInstance: one option of the game's settings and its current value.
package net.minecraft.client;

public final class OptionInstance<T> {

    private final T value;

    public OptionInstance(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }
}
