/*
 * Shows a non-cancelable dialog that previews a picked file before it is sent with a caption.
 * onCreateView reads the file URI and name from the arguments and picks a display mode: "1" when a
 * name is present, which shows the name label, or "2" when it is empty, which hides the label,
 * stretches the image over the layout and decodes it from the file path with its EXIF rotation.
 * The send button hands the URI, the typed caption and the mode to the host's OnSendListener and
 * then dismisses, while the close button only dismisses.
 */
package app.chat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.camera.core.impl.utils.Exif;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;

import app.secure.PortalUtils;
import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.view_components.BaseFragment;

public class FileCaptionFragment extends BaseFragment {
    Uri fileUri;
    String fileNameText;
    /**
     * Holds "1" (file name shown) or "2" (image preview); it is passed unchanged to the listener
     * so the host can tell which kind of item is being sent.
     */
    String displayMode;
    private ImageButton closeButton;
    private EditText captionInput;
    private ImageButton sendButton;
    private ImageView imageView;
    private ConstraintLayout rootLayout;
    private TextView fileNameLabel;

    public interface OnSendListener {
        /**
         * Implemented by whatever findHost returns; it receives the mode string computed in
         * onCreateView.
         */
        void onSend(Uri file, String caption,String displayMode);
    }

    private void setupCloseButton(View v) {
        closeButton = v.findViewById(R.id.fragmentHeader_btnClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Back presses and outside touches do not close the dialog, so only the close and send
        // buttons dismiss it.
        setCancelable(false);
        View v = inflater.inflate(R.layout.cus_file_caption_fragment, container, false);

// :: Setup Views
        rootLayout = v.findViewById(R.id.file_image_onsend);
        fileNameLabel = v.findViewById(R.id.fileCaption_text);
        imageView = v.findViewById(R.id.fileImage_image);
        captionInput = v.findViewById(R.id.fileCaption_captionInput);
        sendButton = v.findViewById(R.id.fileCaption_btnSend);


        Bundle fileCaptionFragmentBundle = getArguments();

        // Both branches read the same keys, so a missing "fileUri" gives Uri.parse("") and a
        // missing "fileName" gives "", which selects image mode below.
        if (fileCaptionFragmentBundle == null) {
            fileCaptionFragmentBundle = getArguments();
            if (fileCaptionFragmentBundle == null) {
                throw new IllegalArgumentException("Bundle args required");
            }
            try {
                fileUri = Uri.parse(fileCaptionFragmentBundle.getString("fileUri", ""));
                fileNameText = fileCaptionFragmentBundle.getString("fileName", "");
            } catch (Exception ex) {
            }
        }else {
            try {
                fileUri = Uri.parse(fileCaptionFragmentBundle.getString("fileUri", ""));
                fileNameText = fileCaptionFragmentBundle.getString("fileName", "");
            } catch (Exception ex) {
            }
        }

        // For example, arguments with fileName "" give mode "2", and fileName "report.pdf" gives
        // mode "1".
        if(fileNameText.equals("")){
            displayMode = "2";
        }else{displayMode = "1";}

        if(displayMode.equals("1")){
            fileNameLabel.setText(fileNameText);
        }else{
            fileNameLabel.setVisibility(View.INVISIBLE);

            // stretch the image over the whole layout when there is no file name
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(rootLayout);
            // The old top constraint is cleared before reconnecting, so the image is pinned to the
            // root's top and bottom and fills the space the hidden label leaves.
            constraintSet.clear(R.id.fileImage_image, ConstraintSet.TOP);
            constraintSet.connect(R.id.fileImage_image, ConstraintSet.TOP, R.id.file_image_onsend, ConstraintSet.TOP, 0);
            constraintSet.connect(R.id.fileImage_image, ConstraintSet.BOTTOM, R.id.file_image_onsend, ConstraintSet.BOTTOM, 0);
            constraintSet.applyTo(rootLayout);

            ViewGroup.LayoutParams imageParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(imageParams);
            // -1 stays as the rotation applied below when reading the EXIF data throws an
            // IOException.
            int rotation = -1;
            Uri decodedUri;
            try {
                // The URI is turned into a path string by PortalUtils.getFilePath; on
                // URISyntaxException the original URI string is used as the path instead.
                decodedUri = Uri.parse(PortalUtils.getFilePath(context, fileUri));
            } catch (URISyntaxException e) {
                decodedUri = fileUri;
            }
            File photo = new File(decodedUri.toString());

            try {
                // The EXIF rotation in degrees is applied to the ImageView, not to the bitmap, so
                // the decoded pixels stay as stored and the view is turned; a photo tagged 90 is
                // shown rotated 90 degrees.
                rotation = Exif.createFromFile(photo).getRotation();
            } catch (IOException e) {
            }

            Bitmap bitmap = BitmapFactory.decodeFile(photo.getAbsolutePath());
            imageView.setImageBitmap(bitmap);
            imageView.setRotation(rotation);


        }

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The caption is read at click time; with no listener nothing is sent, but the
                // dialog still closes.
                OnSendListener onSendListener = (OnSendListener) findHost();
                if (onSendListener != null) {
                    onSendListener.onSend(fileUri,captionInput.getText().toString(),displayMode);
                }
                dismiss();
            }
        });

        setupCloseButton(v);

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
