// Stand-in for CameraX (androidx.camera, not served here): this host has no camera device.
package androidx.camera.core;

public final class FocusMeteringAction {
    public static final class Builder {
        public Builder(MeteringPoint point) {
        }

        public FocusMeteringAction build() {
            return new FocusMeteringAction();
        }
    }
}
