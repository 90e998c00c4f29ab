// Stand-in for Minecraft's CameraRenderState: the camera as one frame sees it; nothing reads it
// since nothing is drawn.
package net.minecraft.client.renderer.state.level;

public class CameraRenderState {
}
