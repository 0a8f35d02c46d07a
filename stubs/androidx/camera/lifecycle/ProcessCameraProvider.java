// Stand-in for CameraX (androidx.camera, not served here): this host has no camera device.
// The provider binds a camera that has no sensor: zoom is kept, there is no flash unit.
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.UseCase;
import androidx.camera.core.ZoomState;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public final class ProcessCameraProvider {
    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return new ListenableFuture<ProcessCameraProvider>() {
            public void addListener(Runnable listener, Executor executor) { executor.execute(listener); }
            public boolean cancel(boolean mayInterrupt) { return false; }
            public boolean isCancelled() { return false; }
            public boolean isDone() { return true; }
            public ProcessCameraProvider get() { return INSTANCE; }
            public ProcessCameraProvider get(long timeout, TimeUnit unit) { return INSTANCE; }
        };
    }

    /**
     * Does nothing, unlike CameraX, which unbinds every bound use case.
     */
    public void unbindAll() {
    }

    /**
     * Ignores owner, selector and use cases and returns a new camera each call with zoom at 1;
     * CameraX binds the use cases to the lifecycle.
     */
    public Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        final MutableLiveData<ZoomState> zoom = new MutableLiveData<>();
        zoom.setValue(() -> 1f);
        final CameraInfo info = new CameraInfo() {
            public LiveData<ZoomState> getZoomState() { return zoom; }
            public boolean hasFlashUnit() { return false; }
        };
        final CameraControl control = new CameraControl() {
            public void setZoomRatio(float ratio) { zoom.setValue(() -> ratio); }
            public void startFocusAndMetering(FocusMeteringAction action) { }
        };
        return new Camera() {
            public CameraInfo getCameraInfo() { return info; }
            public CameraControl getCameraControl() { return control; }
        };
    }
}
