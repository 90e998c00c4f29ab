// Stand-in for Minecraft's LevelRenderState: what a frame of the level is drawn from; here only the
// camera.
package net.minecraft.client.renderer.state.level;

public class LevelRenderState {

    public final CameraRenderState cameraRenderState = new CameraRenderState();
}
