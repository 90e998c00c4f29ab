// Stand-in for owo-lib's CursorStyle: the cursor a component asks for while hovered.
package io.wispforest.owo.ui.core;

public enum CursorStyle {
    POINTER
}
