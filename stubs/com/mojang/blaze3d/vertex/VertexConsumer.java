// Stand-in for blaze3d's VertexConsumer: where a shape's vertices go; nothing is drawn.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
}
