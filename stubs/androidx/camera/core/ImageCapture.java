// Stand-in for CameraX (androidx.camera, not served here): this host has no camera device.
// takePicture stores a blank JPEG frame where the app asks, so the capture flow runs through.
package androidx.camera.core;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.OutputStream;
import java.util.concurrent.Executor;

public final class ImageCapture extends UseCase {
    public static final int FLASH_MODE_AUTO = 0;
    public static final int FLASH_MODE_ON = 1;
    public static final int FLASH_MODE_OFF = 2;

    private int flashMode;

    /**
     * Only stores the mode; takePicture never reads it, where CameraX uses it to fire the flash.
     */
    public void setFlashMode(int flashMode) {
        this.flashMode = flashMode;
    }

    public void takePicture(OutputFileOptions options, Executor executor, OnImageSavedCallback callback) {
        executor.execute(() -> {
            try {
                Uri uri = options.resolver.insert(options.collection, options.values);
                if (uri == null) throw new IllegalStateException("no media store");
                try (OutputStream out = options.resolver.openOutputStream(uri)) {
                    Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                callback.onImageSaved(new OutputFileResults(uri));
            } catch (Exception e) {
                callback.onError(new ImageCaptureException(1, "capture failed", e));
            }
        });
    }

    public interface OnImageSavedCallback {
        void onImageSaved(OutputFileResults results);

        void onError(ImageCaptureException exception);
    }

    public static final class OutputFileResults {
        private final Uri savedUri;

        OutputFileResults(Uri savedUri) {
            this.savedUri = savedUri;
        }

        public Uri getSavedUri() {
            return savedUri;
        }
    }

    public static final class OutputFileOptions {
        final ContentResolver resolver;
        final Uri collection;
        final ContentValues values;

        OutputFileOptions(ContentResolver resolver, Uri collection, ContentValues values) {
            this.resolver = resolver;
            this.collection = collection;
            this.values = values;
        }

        public static final class Builder {
            private final OutputFileOptions options;

            public Builder(ContentResolver resolver, Uri collection, ContentValues values) {
                options = new OutputFileOptions(resolver, collection, values);
            }

            public OutputFileOptions build() {
                return options;
            }
        }
    }

    public static final class Builder {
        private final ImageCapture capture = new ImageCapture();

        /**
         * Ignores the rotation, unlike CameraX, which uses it to set the captured image's
         * rotation.
         */
        public Builder setTargetRotation(int rotation) {
            return this;
        }

        public Builder setFlashMode(int flashMode) {
            capture.flashMode = flashMode;
            return this;
        }

        /**
         * Returns the same instance on every call, where CameraX builds a new ImageCapture each
         * time.
         */
        public ImageCapture build() {
            return capture;
        }
    }
}
