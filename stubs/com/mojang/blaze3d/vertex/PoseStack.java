// Stand-in for blaze3d's PoseStack: nothing is drawn, so it keeps only how deep the poses are pushed
// (popping the first pose is allowed, one more is not).
package com.mojang.blaze3d.vertex;

import java.util.NoSuchElementException;

public class PoseStack {

    private int depth = 1;

    public void pushPose() {
        depth++;
    }

    public void popPose() {
        if (depth == 0) throw new NoSuchElementException();
        depth--;
    }

    public void translate(float x, float y, float z) {
    }

    public void scale(float x, float y, float z) {
    }
}
