// Stand-in for geckolib's GeoRenderState: the render state type a geckolib renderer works on.
package com.geckolib.renderer.base;

public interface GeoRenderState {
}
