// Stand-in for CameraX (androidx.camera, not served here): this host has no camera device.
package androidx.camera.core;

import androidx.lifecycle.LiveData;

public interface CameraInfo {
    LiveData<ZoomState> getZoomState();

    boolean hasFlashUnit();
}
