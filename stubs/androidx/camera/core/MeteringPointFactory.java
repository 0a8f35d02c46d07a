// Stand-in for CameraX (androidx.camera, not served here): this host has no camera device.
package androidx.camera.core;

public class MeteringPointFactory {
    public final MeteringPoint createPoint(float x, float y) {
        return new MeteringPoint(x, y);
    }
}
