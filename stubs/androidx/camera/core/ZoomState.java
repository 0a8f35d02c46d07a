// Stand-in for CameraX (androidx.camera, not served here): this host has no camera device.
package androidx.camera.core;

public interface ZoomState {
    float getZoomRatio();
}
