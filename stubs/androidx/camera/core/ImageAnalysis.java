// Stand-in for CameraX (androidx.camera, not served here): this host has no camera device.
package androidx.camera.core;

public final class ImageAnalysis extends UseCase {
    public static final class Builder {
        public ImageAnalysis build() {
            return new ImageAnalysis();
        }
    }
}
