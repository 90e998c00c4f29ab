// Stand-in for blaze3d's RenderPipeline: a named drawing setup; nothing is drawn with it.
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String location) {
}
