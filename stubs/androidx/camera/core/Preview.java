// Stand-in for CameraX (androidx.camera, not served here): this host has no camera device.
package androidx.camera.core;

public final class Preview extends UseCase {
    public interface SurfaceProvider {
    }

    public void setSurfaceProvider(SurfaceProvider provider) {
    }

    public static final class Builder {
        public Preview build() {
            return new Preview();
        }
    }
}
