// Stand-in for CameraX (androidx.camera, not served here): this host has no camera device.
// Exif reads the orientation tag of a picture file with the framework's ExifInterface.
package androidx.camera.core.impl.utils;

import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;

public final class Exif {
    private final ExifInterface exif;

    private Exif(ExifInterface exif) {
        this.exif = exif;
    }

    public static Exif createFromFile(File file) throws IOException {
        return new Exif(new ExifInterface(file.getAbsolutePath()));
    }

    public int getRotation() {
        // Mirrored orientations (flip, transpose, transverse) give 0 here. CameraX's Exif turns
        // them into a rotation too.
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90: return 90;
            case ExifInterface.ORIENTATION_ROTATE_180: return 180;
            case ExifInterface.ORIENTATION_ROTATE_270: return 270;
            default: return 0;
        }
    }
}
