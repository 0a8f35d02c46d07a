/*
 * Fetches a chat file by message ID, shows it as an image and lets the user save it. onCreateView
 * reads "sImageName" and "sMsgId", sets the header title and calls requestFile, which posts to
 * GetFileV1 and hands the response to handleFileResponse. That method decodes the base64 "file"
 * field into a cache temp file, keeps it in tempFile and fileName, reveals the save button and
 * image, and shows the bitmap. Saving goes through saveToDownloads: below Android Q it copies
 * tempFile into the public Downloads folder, and from Q on it opens a document picker whose result
 * reaches saveFileToUri through onActivityResult. A successful save and the close button both
 * notify the host's DismissListener.
 */
package app.chat;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONObject;

import app.api.ResponseCallback;
import app.secure.AppUtils;
import app.secure.PortalUtils;
import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.classes.DefaultResponseObj;
import selronor.randstad.com.selronor.classes.StorageHelper;
import selronor.randstad.com.selronor.classes.cGetChatFileRequest;
import selronor.randstad.com.selronor.global.ThisApplication;
import selronor.randstad.com.selronor.view_components.BaseFragment;

public class FileImageFragment extends BaseFragment {


    private ImageButton closeButton;
    private ImageButton saveButton;
    private ImageView imageView;
    /**
     * Set only by handleFileResponse, so saving relies on the file having loaded first; it names
     * the temp file, the picker title and the Downloads path.
     */
    private String fileName;
    private File tempFile;

    public interface DismissListener {
        void onDone();
    }

    private void setupHeader(View v, String sFileName){
        closeButton = v.findViewById(R.id.fragmentHeader_btnClose);


        TextView title = v.findViewById(R.id.fragmentHeader_lblTitle);
        title.setText(sFileName);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The host is told the viewer is done before the dialog closes, and the dialog
                // closes even when no listener is found.
                DismissListener dismissListener = (DismissListener) findHost();
                if (dismissListener != null) {
                    dismissListener.onDone();
                }
                dismiss();
            }
        });
    }

    /**
     * The message ID is sent as FileID with the current session ID; the loading indicator shown
     * here is hidden when the response arrives.
     */
    private void requestFile(String sMsgId){
        showLoading();

        cGetChatFileRequest request = new cGetChatFileRequest(context);
        request.SessionID = ThisApplication.sessionManager.getSessionId();
        request.FileID =  sMsgId;

        String urlParameters = PortalUtils.buildEncodedParams(context, request);
        PortalUtils.postForm(context, "/Api/WebClient/GetFileV1?", urlParameters, new ResponseCallback(){

            @Override
            public void onResponse(DefaultResponseObj response) {
                try{
                    // Any exception from hiding the indicator is swallowed so the response is
                    // still handled.
                    hideLoading();
                }
                catch(Exception ex){}
                // Code -1 is reported here; other nonzero codes reach handleFileResponse, which
                // reports them the same way, and only code 0 is decoded.
                if(response.Code==-1)
                {
                    AppUtils.showMessageDialog(context,response.ErrorText,context.getString(R.string.app_name),context.getString(R.string.ok), 0,true);
                }
                else {
                    handleFileResponse(response);
                }
            }
        });
    }

    private void handleFileResponse(DefaultResponseObj response) {
        // The response can arrive after the fragment has been removed, and returning here keeps it
        // from touching detached views or calling getString.
        if (!isAdded()) {
            return;
        }

        if (response.Code != 0) {
            AppUtils.showMessageDialog(context, response.ErrorText, getString(R.string.app_name), getString(R.string.ok), 0, true);
        } else {

            JSONObject jObj = response.Obj;
            try {
                String sFileB64 = "";
                sFileB64 = AppUtils.getJsonString(jObj, "file", "");
                // Only the last path segment of the server's filename is kept, so "a/b/photo.jpg"
                // becomes "photo.jpg".
                fileName = new File(AppUtils.getJsonString(jObj, "filename", "")).getName();
                tempFile = decodeToTempFile(sFileB64, fileName);

                // The views become visible before decoding, so if decoding throws, the buttons are
                // visible with no image and the exception is swallowed below.
                saveButton.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.VISIBLE);

                Bitmap bitmap = BitmapFactory.decodeFile(tempFile.getAbsolutePath());

                // Landscape images are turned 90 degrees clockwise to fill the portrait view; for
                // example, 1600x900 becomes 900x1600, and square or portrait images are shown as
                // decoded.
                if(bitmap.getWidth()>bitmap.getHeight()) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(90);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                }
                imageView.setImageBitmap(bitmap);
            }catch (Exception ex){}
        }
    }

    /**
     * Copies the temp file into a URI picked by the user, opened in "w" mode, and then closes the
     * viewer through the host listener.
     */
    private void saveFileToUri(Uri uri) {
        try{
            InputStream in = new FileInputStream(tempFile);
            OutputStream out = context.getContentResolver().openOutputStream(uri, "w");

            String fileName = null;
            String uriString = uri.toString();
            File myFile = new File(uriString);

            if (uriString.startsWith("content://")) {
                Cursor cursor = null;
                try {
                    cursor = context.getContentResolver().query(uri, null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        fileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    }
                } finally {
                    cursor.close();
                }
            } else if (uriString.startsWith("file://")) {
                fileName = myFile.getName();
            }
            byte[] buffer = new byte[1024];
            int bytesRead;
            // The loop copies 1024 bytes at a time until read returns -1 at end of file.
            while ((bytesRead = in.read(buffer)) > 0) {
                out.write(buffer, 0, bytesRead);
            }
            out.close();
            in.close();
            Toast.makeText(context, fileName+" "+context.getString(R.string.saved_to_downloads),Toast.LENGTH_LONG).show();
            //close the fragment
            DismissListener dismissListener = (DismissListener) findHost();
            if (dismissListener != null) {
                dismissListener.onDone();
                dismiss();
            }
        }catch (IOException e){};
    }

    public File decodeToTempFile(String base64EncodedString, String fileName) throws IOException {
        // createTempFile appends random digits and ".tmp" to the name; a name shorter than three
        // characters makes it throw IllegalArgumentException, which handleFileResponse catches.
        File tempFile = File.createTempFile(fileName,null,context.getCacheDir());
        tempFile.deleteOnExit();
        // Base64.DEFAULT accepts line breaks in the input; malformed base64 throws
        // IllegalArgumentException rather than IOException.
        byte[] decodedData = Base64.decode(base64EncodedString, Base64.DEFAULT);
        FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
        fileOutputStream.write(decodedData);

        fileOutputStream.flush();
        fileOutputStream.close();
        return tempFile;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only the close button, a finished save or the host can close this dialog.
        setCancelable(false);
        View v = inflater.inflate(R.layout.cus_file_image_fragment, container, false);

        saveButton = v.findViewById(R.id.fileImage_btnSave);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveToDownloads();
            }
        });
        imageView = v.findViewById(R.id.fileImage_image);

        Bundle fileImageFragmentBundle = getArguments();

        // An absent arguments bundle is rejected, while absent keys fall back to "" and are still
        // passed on to the header and the request.
        if (fileImageFragmentBundle == null) {
            fileImageFragmentBundle = getArguments();
            if (fileImageFragmentBundle == null) {
                throw new IllegalArgumentException("Bundle args required");
            }
        }

        String sImageName = "";
        String sMsgId = "";
        try{
            sImageName = fileImageFragmentBundle.getString("sImageName", "");
            sMsgId = fileImageFragmentBundle.getString("sMsgId", "");
        }catch (Exception ex){
            ;
        }

        setupHeader(v, sImageName);
        requestFile(sMsgId);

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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 401 is the request code used for the picker in saveToDownloads, and the copy happens
        // only on Android Q and later, where that picker is used; cancelling leaves the file
        // unsaved and the dialog open.
        if (requestCode == 401 && resultCode == Activity.RESULT_OK && data != null) {
            Uri uri = data.getData();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                saveFileToUri(uri);
            }
        }
    }

    /**
     * Below Android Q without write permission, a tap only requests the storage permissions with
     * code 555 and saves nothing, so the user must tap again after granting them.
     */
    public void saveToDownloads() {

        int currentapiVersion = Build.VERSION.SDK_INT;
        if (
                (currentapiVersion < Build.VERSION_CODES.Q) &&
                        (ContextCompat.checkSelfPermission(this.context,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {

            ActivityCompat.requestPermissions(
                    getActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE},
                    555);

        }else {

        try{

            if (StorageHelper.isExternalStorageReadableAndWritable()) {
                // This is the target file inside Downloads, named after fileName, and it is used
                // by the pre-Q copy and the DownloadManager entry.
                File downloadsDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + fileName);
                if (tempFile != null) {
                    try {
                        InputStream in = new FileInputStream(tempFile);

                        if (currentapiVersion >= Build.VERSION_CODES.Q) {
                            // let the user pick the destination; the copy happens in onActivityResult
                            in.close();
                            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            intent.setType(AppUtils.getMimeType(fileName));
                            intent.putExtra(Intent.EXTRA_TITLE, fileName);
                            startActivityForResult(intent, 401);
                            return;
                        }else {
                            // FileOutputStream overwrites an existing Downloads file of the same
                            // name.
                            OutputStream out = new FileOutputStream(downloadsDirectory);
                            byte[] buffer = new byte[1024];
                            int bytesRead;
                            while ((bytesRead = in.read(buffer)) > 0) {
                                out.write(buffer, 0, bytesRead);
                            }
                            out.close();
                            in.close();
                        }
                    } catch (IOException e) {
                        AppUtils.showMessageDialog(context, context.getString(R.string.unable_to_save), getString(R.string.app_name), getString(R.string.ok), 0, true);
                        return;
                    }
                }

                DownloadManager downloadManager = (DownloadManager) context.getSystemService(context.DOWNLOAD_SERVICE);
                // The copied file is registered with DownloadManager as media-scannable and with a
                // notification, using its length after the copy.
                downloadManager.addCompletedDownload(fileName, context.getString(R.string.download_complete), true, AppUtils.getMimeType(fileName), downloadsDirectory.getAbsolutePath(), downloadsDirectory.length(), true);

                Toast.makeText(context, fileName + " " + context.getString(R.string.saved_to_downloads), Toast.LENGTH_LONG).show();

                // As in saveFileToUri, the dialog closes only when the host implements
                // DismissListener.
                DismissListener dismissListener = (DismissListener) findHost();
                if (dismissListener != null) {
                    dismissListener.onDone();
                    dismiss();
                }
            } else {
                AppUtils.showMessageDialog(context, context.getString(R.string.no_external_storage), getString(R.string.app_name), getString(R.string.ok), 0, true);
            }
        }catch (Exception e){ AppUtils.showMessageDialog(context, context.getString(R.string.unable_to_save), getString(R.string.app_name), getString(R.string.ok), 0, true);}
    }}
}
