// Stand-in for geckolib's RenderPassInfo: one render pass of a geckolib renderer.
package com.geckolib.renderer.base;

public class RenderPassInfo<R extends GeoRenderState> {
}
