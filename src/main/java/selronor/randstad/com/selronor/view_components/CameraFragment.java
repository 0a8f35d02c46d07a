/*
 * Shows a live camera preview with pinch-to-zoom and tap-to-focus, takes a JPEG photo into the
 * shared image collection, shows it for review, and reports the outcome to the host through
 * CameraListener. onCreateView binds the views, wires close, retake and confirm, starts the camera
 * and enters the live state. startCamera obtains the camera provider asynchronously and calls
 * bindCamera, which builds the preview, analysis and capture use cases and then wires zoom, focus,
 * switch and flash through setupCameraControls. A capture saves on the single background executor,
 * stores the saved Uri in capturedUri, and returns to the UI thread to decode the picture and
 * switch to review. camera and imageCapture are replaced on every rebind, while flashMode and
 * cameraSelector carry over.
 */
package selronor.randstad.com.selronor.view_components;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.MeteringPoint;
import androidx.camera.core.MeteringPointFactory;
import androidx.camera.core.Preview;
import androidx.camera.core.impl.utils.Exif;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Date;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import selronor.randstad.com.selronor.R;
import app.secure.AppUtils;
import app.secure.PortalUtils;

public class CameraFragment extends BaseFragment {

    /**
     * Created in setupCameraControls once a camera is bound; the touch listener checks camera
     * first, which keeps it from using this before it exists.
     */
    ScaleGestureDetector scaleDetector;

    /**
     * Single background thread on which takePicture delivers its saved and error callbacks; it is
     * shut down in onDestroy.
     */
    private Executor executor = Executors.newSingleThreadExecutor();

    PreviewView previewView;
    ImageView previewImage;
    ConstraintLayout controlsLayout;
    ImageButton switchCameraButton;
    ImageButton flashButton;
    ImageButton captureButton;
    ImageButton retakeButton;
    ImageButton confirmButton;

    /**
     * Null until bindCamera runs; toggleFlash and the capture button depend on it.
     */
    ImageCapture imageCapture = null;
    Camera camera = null;
    /**
     * Set from the executor thread when a photo is saved, and cleared each time the live state is
     * entered, so confirm never returns a photo from before a retake.
     */
    Uri capturedUri = null;

    /**
     * Survives rebinds, so switching cameras keeps the chosen flash mode.
     */
    int flashMode = ImageCapture.FLASH_MODE_AUTO;
    /**
     * toggleCameraSelector compares this by reference, so only the two DEFAULT selector constants
     * can be toggled.
     */
    CameraSelector cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;

    /**
     * The host from findHost must implement this, or the casts in the close and confirm handlers
     * throw. Confirm calls onPictureSelected or onCaptureMissing and then finishCapture; close
     * calls only finishCapture.
     */
    public interface CameraListener {
        void finishCapture();
        void onPictureSelected(Uri uri);
        void onCaptureMissing();
    }

    /**
     * Each scale event multiplies the current zoom ratio by the incremental factor, e.g. ratio 2.0
     * and factor 1.1 request 2.2, so zoom compounds smoothly over a pinch.
     */
    private ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            if (camera != null) {
                float currentZoomRatio = camera.getCameraInfo().getZoomState().getValue().getZoomRatio();
                float delta = detector.getScaleFactor();
                camera.getCameraControl().setZoomRatio(currentZoomRatio * delta);
            }

            return true;
        }
    };

    /**
     * Every touch goes to the scale detector, and returning true keeps the whole gesture stream
     * coming to this listener. ACTION_UP fires only when the last finger lifts, so the end of a
     * pinch also starts focusing at that point.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (camera != null) {
                scaleDetector.onTouchEvent(event);

                // tap to focus on the touched point
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    // The preview's factory maps view coordinates to the camera's metering
                    // coordinates, including the preview's scaling and rotation.
                    MeteringPointFactory factory = previewView.getMeteringPointFactory();
                    MeteringPoint point = factory.createPoint(event.getX(), event.getY());
                    FocusMeteringAction action = new FocusMeteringAction.Builder(point).build();
                    camera.getCameraControl().startFocusAndMetering(action);
                }
            }

            return true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera, container, false);

        previewView = (PreviewView)view.findViewById(R.id.preview_view);
        previewImage = (ImageView)view.findViewById(R.id.preview_image);

        controlsLayout = (ConstraintLayout)view.findViewById(R.id.controls_layout);
        switchCameraButton = (ImageButton)view.findViewById(R.id.switch_camera_button);
        flashButton = (ImageButton)view.findViewById(R.id.flash_button);
        captureButton = (ImageButton)view.findViewById(R.id.capture_button);
        retakeButton = (ImageButton)view.findViewById(R.id.retake_button);
        confirmButton = (ImageButton)view.findViewById(R.id.confirm_button);

        retakeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCaptureState(0);
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraListener callback = (CameraListener)findHost();
                if (callback != null) {
                    // With no saved Uri, a generic error dialog is shown and the host is told the
                    // capture is missing.
                    if (capturedUri != null) {
                        callback.onPictureSelected(capturedUri);
                    } else {
                        Context context = CameraFragment.this.context;
                        AppUtils.showMessageDialog(context,
                                context.getString(R.string.general_title_appName),
                                CameraFragment.this.context.getString(R.string.general_body_unknown), CameraFragment.this.context.getString(R.string.general_button_ok), 0, false);
                        callback.onCaptureMissing();
                    }

                    callback.finishCapture();
                }

                // Runs even when no host is found, so the fragment always closes after confirm.
                dismiss();
            }
        });

        setupCloseButton(view);

        // Returns at once; binding happens later on the main thread, so camera is still null when
        // setCaptureState runs next.
        startCamera();

        setCaptureState(0);

        return view;
    }

    // 0 shows the live camera controls, 1 shows the captured picture for review
    private void setCaptureState(int state) {
        switch (state) {
            case 0:
                previewImage.setVisibility(View.GONE);
                retakeButton.setVisibility(View.GONE);
                confirmButton.setVisibility(View.GONE);
                controlsLayout.setVisibility(View.VISIBLE);
                captureButton.setVisibility(View.VISIBLE);

                // The saved image itself is not removed from the media store here; only the
                // reference is dropped.
                capturedUri = null;
                break;
            // Any state other than 0 or 1 leaves visibility unchanged.
            case 1:
                previewImage.setVisibility(View.VISIBLE);
                retakeButton.setVisibility(View.VISIBLE);
                confirmButton.setVisibility(View.VISIBLE);
                controlsLayout.setVisibility(View.GONE);
                captureButton.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Flips between front and back and then rebinds, because the selector is fixed when the use
     * cases are bound.
     */
    private void toggleCameraSelector() {
        if (cameraSelector == CameraSelector.DEFAULT_FRONT_CAMERA) {
            cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;
        } else if (cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) {
            cameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA;
        }

        // Failures while binding happen later inside startCamera's listener, not in this call.
        try {
            startCamera();
        } catch (Exception e) {

        }
    }

    // cycles the flash mode: auto -> on -> off -> auto
    private void toggleFlash() {
        // Leaves flashMode and the icon untouched when no capture use case exists, so the two stay
        // in step.
        if (imageCapture == null) {
            return;
        }

        // Each case updates the use case, the icon and the field together, so after a tap the icon
        // shows the active mode.
        switch (flashMode) {
            case ImageCapture.FLASH_MODE_AUTO:
                imageCapture.setFlashMode(ImageCapture.FLASH_MODE_ON);
                flashButton.setImageDrawable(context.getDrawable(R.drawable.ic_outline_flash_on_24px));
                flashMode = ImageCapture.FLASH_MODE_ON;
                break;
            case ImageCapture.FLASH_MODE_ON:
                imageCapture.setFlashMode(ImageCapture.FLASH_MODE_OFF);
                flashButton.setImageDrawable(context.getDrawable(R.drawable.ic_outline_flash_off_24px));
                flashMode = ImageCapture.FLASH_MODE_OFF;
                break;
            case ImageCapture.FLASH_MODE_OFF:
                imageCapture.setFlashMode(ImageCapture.FLASH_MODE_AUTO);
                flashButton.setImageDrawable(context.getDrawable(R.drawable.ic_outline_flash_auto_24px));
                flashMode = ImageCapture.FLASH_MODE_AUTO;
                break;
        }
    }

    private void setupCloseButton(View view) {
        final ImageButton closeButton = (ImageButton) view.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraListener callback = (CameraListener)findHost();
                if (callback != null) {
                    callback.finishCapture();
                }

                dismiss();
            }
        });
    }

    /**
     * Runs on the main thread after startCamera has unbound everything; the old camera and capture
     * objects are dropped and fresh use cases are built.
     */
    void bindCamera(ProcessCameraProvider cameraProvider) {
        if (camera != null) {
            camera = null;
            imageCapture = null;
        }

        Preview preview = new Preview.Builder().build();
        ImageAnalysis imageAnalysis = new ImageAnalysis.Builder().build();
        // Target rotation is read from the display at bind time, and the context must be a
        // SessionActivity for this cast to succeed; the stored flashMode is applied to the new use
        // case.
        imageCapture = new ImageCapture.Builder().setTargetRotation(((SessionActivity)context).getWindowManager().getDefaultDisplay().getRotation()).setFlashMode(flashMode).build();

        preview.setSurfaceProvider(previewView.getSurfaceProvider());

        // Binding to the fragment's lifecycle lets CameraX open and close the camera with it; if
        // no camera matches the selector this throws IllegalArgumentException, which startCamera
        // catches, leaving camera unset.
        camera = cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageAnalysis, imageCapture);

        setupCameraControls();

        // Set again on every bind; the handler reads the imageCapture field when tapped, so it
        // always uses the latest use case.
        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Time stamp to the second, so two captures within the same second share a display
                // name.
                String name = "camera_"+AppUtils.formatDateDefault(new Date(),"yyyyMMddHHmmss");
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                // RELATIVE_PATH only exists from API 29, which is above P, so older devices save
                // to the collection's default location.
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/Portal App");
                }

                ImageCapture.OutputFileOptions outputFileOptions = new ImageCapture.OutputFileOptions.Builder(
                        context.getContentResolver(),
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        contentValues).build();

                // Callbacks run on the background executor, which is why the UI work below goes
                // through runOnUiThread.
                imageCapture.takePicture(outputFileOptions, executor, new ImageCapture.OnImageSavedCallback() {
                    @Override
                    public void onImageSaved(ImageCapture.OutputFileResults outputFileResults) {
                        Uri savedUri = outputFileResults.getSavedUri();
                        // Stored before any decoding, so confirm can return the Uri even if
                        // showing the preview fails below.
                        capturedUri = savedUri;

                        ((SessionActivity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Uri fileUri;
                                try {
                                    // The content Uri is turned into a file path because Exif and
                                    // BitmapFactory read files; on failure a dialog is shown and
                                    // the fragment stays in the live state.
                                    fileUri = Uri.parse(PortalUtils.getFilePath(CameraFragment.this.context, savedUri));
                                } catch (URISyntaxException e) {
                                    AppUtils.showMessageDialog(CameraFragment.this.context,
                                            CameraFragment.this.context.getString(R.string.general_title_appName),
                                            CameraFragment.this.context.getString(R.string.general_body_unknown), CameraFragment.this.context.getString(R.string.general_button_ok), 0, false);
                                    return;
                                }

                                File pictureFile = new File(fileUri.toString());

                                int orientation;
                                try {
                                    // The EXIF rotation in degrees is applied to the ImageView
                                    // rather than to the bitmap, so the picture appears upright
                                    // without re-encoding it.
                                    orientation = Exif.createFromFile(pictureFile).getRotation();
                                } catch (IOException e) {
                                    AppUtils.showMessageDialog(CameraFragment.this.context,
                                            CameraFragment.this.context.getString(R.string.general_title_appName),
                                            CameraFragment.this.context.getString(R.string.general_body_unknown), CameraFragment.this.context.getString(R.string.general_button_ok), 0, false);
                                    return;
                                }

                                // Decodes the full-size image on the UI thread.
                                Bitmap myBitmap = BitmapFactory.decodeFile(pictureFile.getAbsolutePath());
                                previewImage.setImageBitmap(myBitmap);
                                previewImage.setRotation(orientation);

                                setCaptureState(1);
                            }
                        });
                    }

                    @Override
                    public void onError(ImageCaptureException e) {
                        e.printStackTrace();

                        ((SessionActivity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AppUtils.showMessageDialog(CameraFragment.this.context,
                                        CameraFragment.this.context.getString(R.string.general_title_appName),
                                        CameraFragment.this.context.getString(R.string.general_body_unknown), CameraFragment.this.context.getString(R.string.general_button_ok), 0, false);
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public void onDestroy() {
        // After shutdown the executor accepts no new tasks, so no capture can be started after
        // this point.
        super.onDestroy();
        ((ExecutorService) executor).shutdown();
    }

    /**
     * getInstance completes asynchronously; the listener runs on the main executor because binding
     * and view work must happen there. unbindAll first releases use cases from the previous
     * selector before the new ones are bound.
     */
    private void startCamera() {
        final ListenableFuture<ProcessCameraProvider> future = ProcessCameraProvider.getInstance(context);
        future.addListener(new Runnable() {
            @Override
            public void run() {
                try {
                    ProcessCameraProvider cameraProvider = future.get();
                    cameraProvider.unbindAll();
                    bindCamera(cameraProvider);
                } catch (ExecutionException | InterruptedException | IllegalArgumentException e) {
                    // no camera provider, or no camera for the selector; nothing is bound
                }
            }
        }, ContextCompat.getMainExecutor(context));
    }

    /**
     * Does nothing until a camera is bound; the flash button is shown and wired only when the
     * bound camera reports a flash unit.
     */
    private void setupCameraControls() {
        if (camera != null) {

            CameraInfo cameraInfo = camera.getCameraInfo();

            scaleDetector = new ScaleGestureDetector(context, scaleListener);
            previewView.setOnTouchListener(touchListener);

            switchCameraButton.setOnClickListener(null);
            switchCameraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleCameraSelector();
                }
            });

            if (cameraInfo.hasFlashUnit()) {
                flashButton.setVisibility(View.VISIBLE);
                flashButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleFlash();
                    }
                });
            } else {
                flashButton.setVisibility(View.GONE);
                flashButton.setOnClickListener(null);
            }
        }
    }
}
