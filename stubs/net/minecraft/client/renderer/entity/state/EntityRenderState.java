// Stand-in for Minecraft's EntityRenderState: what a renderer took from an entity for one frame,
// plus extra data under Fabric's render-state keys.
package net.minecraft.client.renderer.entity.state;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.RenderStateDataKey;

public class EntityRenderState {

    public float boundingBoxWidth;
    public float boundingBoxHeight;
    public int outlineColor;
    public final List<Object> shadowPieces = new ArrayList<>();
    private final Map<RenderStateDataKey<?>, Object> data = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T getData(RenderStateDataKey<T> key) {
        return (T) data.get(key);
    }

    public <T> void setData(RenderStateDataKey<T> key, T value) {
        data.put(key, value);
    }
}
