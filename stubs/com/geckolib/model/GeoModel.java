// Stand-in for geckolib's GeoModel: names the model, texture and animation resources of an
// animatable.
package com.geckolib.model;

import com.geckolib.animatable.GeoAnimatable;

import net.minecraft.resources.Identifier;

public abstract class GeoModel<T extends GeoAnimatable> {

    public abstract Identifier getModelResource(T animatable);

    public abstract Identifier getTextureResource(T animatable);

    public abstract Identifier getAnimationResource(T animatable);
}
