// Stand-in for geckolib's GeoAnimatable: marks an object a geckolib renderer can draw.
package com.geckolib.animatable;

public interface GeoAnimatable {
}
