/*
 * Lets the user compose a chat message to one or more recipients, optionally with an attached
 * file, and posts it to the portal API. Recipients live in a JSONArray that ContactPickerFragment
 * fills through onContactsSelected. When that array is empty it holds a single typ -2 placeholder,
 * which both send paths refuse. Attachments first require the upload disclaimer
 * (disclaimerAccepted == 1). The source chooser then leads through the document picker, camera or
 * gallery to a FileCaptionFragment, whose onSend reads the bytes and calls sendFileMessage. After
 * a successful send, or on back, the host is told through OnChatChangedListener and the fragment
 * dismisses itself.
 */
package app.chat;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapters.ActionItemAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.ResponseCallback;

import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.classes.CFileUploadInfo;
import selronor.randstad.com.selronor.classes.DefaultResponseObj;
import selronor.randstad.com.selronor.classes.cSendChatRequest;
import selronor.randstad.com.selronor.global.ThisApplication;
import selronor.randstad.com.selronor.view_components.BaseFragment;
import selronor.randstad.com.selronor.view_components.CameraFragment;

import app.secure.AppUtils;
import app.secure.PortalUtils;

/**
 * Acts as target and callback for each dialog it opens: the contact picker, upload disclaimer,
 * camera and caption dialogs report back through the implemented interfaces.
 */
public class ChatComposeFragment extends BaseFragment implements ActionItemAdapter.OnItemClickListener, ContactPickerFragment.SelectionCallback, CameraFragment.CameraListener, UploadDisclaimerFragment.DisclaimerListener, FileCaptionFragment.OnSendListener {

    /**
     * Account to send as, taken from the sSelectedAccount argument and sent as SendAS; when empty,
     * the header shows the session user's full name instead of the passed account name.
     */
    String selectedAccount;
    private EditText messageText;
    private ImageView recipientPicker;
    private ImageButton attachButton;
    private ImageButton sendButton;

    private TextView accountNameView;
    /**
     * Registered as a field initializer because AndroidX only allows registerForActivityResult
     * before the fragment is created. openGalleryPicker uses it on API 29 and up, and it delivers
     * the chosen Uri, or null on cancel, to onPhotoPicked.
     */
    ActivityResultLauncher<PickVisualMediaRequest> pickMediaLauncher = registerForActivityResult(
            new ActivityResultContracts.PickVisualMedia(),
            uri -> onPhotoPicked(uri)
    );
    /**
     * 1 once the upload disclaimer is accepted, 0 otherwise; seeded from the
     * uploadDisclaimerAccepted argument and set to 1 by onDisclaimerResult.
     */
    int disclaimerAccepted = 0;

    /**
     * Current recipients, read for their rcpt and typ keys; setRecipients inserts a typ -2
     * placeholder when it is empty, and the same array backs the list adapter.
     */
    private JSONArray recipients;

    private ListView listView;
    private ActionItemAdapter adapter;
    private ImageButton backButton;

    /**
     * Implemented by the host returned from findHost; notified after a successful send and when
     * the back button is pressed.
     */
    public interface OnChatChangedListener {
        void onChatChanged();
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Photo-picker callback: a null Uri means the picker was closed without a choice, so only a
     * debug log is written.
     */
    private void onPhotoPicked(Uri uri) {
        if (uri != null) {
            showUploadDialogForImage(uri);
        } else {
            Log.d("PhotoPicker", "No media selected");
        }
    }

    /**
     * Used for documents: passes the display name from getFileNameFromUri along with the Uri,
     * while the image and camera paths pass only the Uri.
     */
    private void showUploadDialogWithName(Uri uri) {
        String fileName = getFileNameFromUri(uri);

        FileCaptionFragment dialog = new FileCaptionFragment();

        Bundle args = new Bundle();
        args.putString("fileUri", uri.toString());
        args.putString("fileName", fileName);
        dialog.setArguments(args);

        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Randstad_DialogStyle_fullscreen);
        dialog.setCancelable(false);
        // This fragment implements FileCaptionFragment.OnSendListener, so the dialog can reach
        // onSend through this target.
        dialog.setTargetFragment(this, 0);
        dialog.show(getActivity().getSupportFragmentManager(), "");
    }

    /**
     * Used for camera captures; builds the same dialog as showUploadDialogForImage, with no
     * fileName argument.
     */
    private void showUploadDialogWithoutName(Uri uri) {

        FileCaptionFragment dialog = new FileCaptionFragment();

        Bundle args = new Bundle();
        args.putString("fileUri", uri.toString());
        dialog.setArguments(args);

        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Randstad_DialogStyle_fullscreen);
        dialog.setCancelable(false);
        dialog.setTargetFragment(this, 0);
        dialog.show(getActivity().getSupportFragmentManager(), "");
    }

    /**
     * Used for gallery results from both the system photo picker and the pre-API 29 ACTION_PICK
     * intent.
     */
    private void showUploadDialogForImage(Uri uri) {

        FileCaptionFragment dialog = new FileCaptionFragment();

        Bundle args = new Bundle();
        args.putString("fileUri", uri.toString());
        dialog.setArguments(args);

        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Randstad_DialogStyle_fullscreen);
        dialog.setCancelable(false);
        dialog.setTargetFragment(this, 0);
        dialog.show(getActivity().getSupportFragmentManager(), "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                    Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat2, container, false);
        listView = (ListView) view.findViewById(R.id.listView);
        sendButton = (ImageButton) view.findViewById(R.id.sendButton);
        attachButton = (ImageButton) view.findViewById(R.id.attachButton);
        messageText = (EditText) view.findViewById(R.id.messageText);
        recipientPicker = (ImageView) view.findViewById(R.id.recipientPicker);
        accountNameView = (TextView) view.findViewById(R.id.accountNameView);

        adapter = new ActionItemAdapter(context, this);
        listView.setAdapter(adapter);

        // Starting from an empty array makes setRecipients add the typ -2 placeholder, so the list
        // shows the empty-address row until contacts are picked.
        setRecipients(new JSONArray());

        sendButton.setOnClickListener(sendClickListener);

        String accountName = "";
        selectedAccount = "";
        disclaimerAccepted = 0;

        Bundle args = getArguments();
        // Without arguments the view cannot be created: an IllegalArgumentException is thrown.
        if (args == null) {
            args = getArguments();
            if (args == null) {
                throw new IllegalArgumentException("Bundle args required");
            }
        }
        // Missing keys fall back to the defaults; any exception resets both to an empty account
        // and an unaccepted disclaimer.
        try {
            selectedAccount = args.getString("sSelectedAccount", "");
            disclaimerAccepted = args.getInt("uploadDisclaimerAccepted", 0);
        } catch (Exception ex) {
            selectedAccount = "";
            disclaimerAccepted = 0;
        }
        try {
            accountName = args.getString("sSelectedAccountName", "");
        } catch (Exception ex) {

        }

        // accountName is assigned more than once, so the anonymous listener below cannot capture
        // it; these final copies can be captured.
        final String account = selectedAccount;
        final String selectedAccountName = accountName;

        recipientPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactPickerFragment pickerFragment = new ContactPickerFragment();

                Bundle args = new Bundle();
                // The current list, placeholder included when no contact is set, is handed over as
                // the picker's initial selection; the picked contacts come back through
                // onContactsSelected.
                args.putString("sJsonInitSelectedMiks", recipients.toString());
                args.putString("sSelectedAccount", account);
                args.putString("sSelectedAccountName", selectedAccountName);
                pickerFragment.setArguments(args);

                pickerFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Randstad_DialogStyle_fullscreen);
                pickerFragment.setCancelable(false);
                pickerFragment.setTargetFragment(ChatComposeFragment.this, 0 );
                pickerFragment.show(getParentFragmentManager(), "");
            }
        });

        ThisApplication appState = ((ThisApplication)context.getApplicationContext());
        if (selectedAccount.length() == 0) {
            accountNameView.setText(appState.sessionManager.fullName);
        } else {
            accountNameView.setText(selectedAccountName);
        }

        attachButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAttachmentOptions();
            }
        });

        setupBackButton(view);

        return view;
    }

    /**
     * Without an accepted disclaimer it opens UploadDisclaimerFragment, whose positive result
     * calls this method again. With an accepted disclaimer it refuses when there is no real
     * recipient, then offers files, camera or gallery.
     */
    private void showAttachmentOptions() {
        if (disclaimerAccepted == 1) {
            if (recipients == null) {
                AppUtils.showMessageDialog(context, context.getString(R.string.chat_recipientnotset),context.getString(R.string.app_name), context.getString(R.string.cmd_close), 0, true);
                return;
            }
            // A single entry may be the typ -2 placeholder that setRecipients inserts for an empty
            // list, which counts as no recipient; a JSON error here is only logged and the chooser
            // still opens.
            if (recipients.length() == 1) {
                try {
                    if (recipients.getJSONObject(0).getInt("typ") == -2) {
                        AppUtils.showMessageDialog(context, context.getString(R.string.chat_recipientnotset),context.getString(R.string.app_name), context.getString(R.string.cmd_close), 0, true);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
            builder.setTitle(context.getString(R.string.chat_select_upload_source));
            builder.setItems(new CharSequence[]{
                    context.getString(R.string.chat_source_files),
                    context.getString(R.string.chat_source_camera),
                    context.getString(R.string.chat_source_gallery)
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Indices follow the item array above: 0 files, 1 camera, 2 gallery.
                    switch (which) {
                        case 0:
                            openDocumentPicker();
                            break;
                        case 1:
                            openCameraPicker();
                            break;
                        case 2:
                            openGalleryPicker();
                            break;
                    }
                }
            });
            builder.create().show();

        } else {
            UploadDisclaimerFragment dialog = new UploadDisclaimerFragment();
            dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Randstad_DialogStyle_fullscreen);
            dialog.setCancelable(false);
            dialog.setTargetFragment(this, 0 );
            dialog.show(getParentFragmentManager(), "");
        }
    }

    /**
     * Posts the text to sendChatV2 as the form-encoded fields of cSendChatRequest; rcpt is the
     * comma-joined list built by sendClickListener.
     */
    private void sendMessage(String rcpt) {
        showLoading();
        ThisApplication appState = ((ThisApplication)((Activity) context).getApplication());
        cSendChatRequest req = new cSendChatRequest(context);
        req.SessionID = appState.sessionManager.getSessionId();
        req.rcpt = rcpt;
        req.CText = messageText.getText().toString();
        req.SendAS = this.selectedAccount;
        String postData = PortalUtils.buildEncodedParams(context, req);

        PortalUtils.postForm(context, "/Api/Portal/sendChatV2?", postData, new ResponseCallback() {
            @Override
            public void onResponse(DefaultResponseObj resp) {
                try {
                    // Failures of hideLoading are swallowed so the response is still evaluated.
                    hideLoading();
                }catch (Exception ignored) {

                }
                // Code -1 shows the server text directly; every other code goes to
                // handleSendResponse, which treats only 0 as success.
                if (resp.Code == -1) {
                    AppUtils.showMessageDialog(context, resp.ErrorText,context.getString(R.string.app_name), context.getString(R.string.cmd_close), 0, true);
                } else {
                    handleSendResponse(resp);
                }
            }

        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handle the Intent from OPEN_DOCUMENT
        if (requestCode == 2345) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Uri fileUri = data.getData();
                    // Any exception while opening the caption dialog is ignored, so that pick is
                    // dropped.
                    try {
                        showUploadDialogWithName(fileUri);
                    } catch (Exception ignored) {

                    }
                }
            }
            return;
        }

        // Handle the Intent from ACTION_PICK (image gallery)
        if (requestCode == 2347) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Uri fileUri = data.getData();
                    showUploadDialogForImage(fileUri);
                }
            }
            return;
        }
    }

    /**
     * The request fields are form-encoded and carried as a single PostData part next to the file
     * part; onSend passes the extension with its leading dot, e.g. .pdf.
     */
    private void sendFileMessage(String rcpt, byte[] fileData, String fileName, String fileExt, String fileType, String message) {
        showLoading();
        ThisApplication appState = ((ThisApplication)((Activity) context).getApplication());
        cSendChatRequest req = new cSendChatRequest(context);
        req.SessionID = appState.sessionManager.getSessionId();
        req.rcpt = rcpt;
        req.CText = message;
        req.file_typ = fileType;
        req.SendAS = this.selectedAccount;

        String postData = PortalUtils.buildEncodedParams(context, req);

        Map<String, String> othersData = new HashMap<String, String>();
        othersData.put("PostData", postData);


        CFileUploadInfo fileInfo = new CFileUploadInfo();
        fileInfo.FileName = fileName;
        fileInfo.FileExt = fileExt;
        fileInfo.Data = fileData;

        // A single-entry list holding the file, handed to uploadMultipart as its file list.
        List<CFileUploadInfo> headers = new ArrayList<CFileUploadInfo>();
        headers.add(fileInfo);

        PortalUtils.uploadMultipart(context, "/Api/Portal/sendChatWithFile?", othersData, headers, new ResponseCallback() {
            @Override
            public void onResponse(DefaultResponseObj resp) {
                try {
                    hideLoading();
                }catch (Exception ignored) {

                }

                if (resp.Code == -1) {
                    AppUtils.showMessageDialog(context, resp.ErrorText,context.getString(R.string.app_name), context.getString(R.string.cmd_close), 0, true);
                } else {
                    handleFileSendResponse(resp);
                }
            }

        });
    }

    /**
     * Joins the rcpt values with commas, e.g. rcpt values a and b build a,b, and then a,b after
     * trimming; entries that fail to read are skipped.
     */
    private String buildRecipientList() {
        String result = "";
        for (int i=0; i<recipients.length(); i++) {
            try {
                result += AppUtils.getJsonString(recipients.getJSONObject(i), "rcpt", "") + ",";
            } catch (Exception ignored) {

            }
        }

        // Drops the trailing comma; a result of one character is left as it is.
        if (!result.equals("")) {
            if (result.length()>1) {
                result = result.substring(0, result.length()-1);
            }
        }

        return result;

    }

    /**
     * Sizes the buffer from file.length() cast to int and fills it with one read call; returns
     * null if the file cannot be opened or read.
     */
    private byte[] readFileBytes(File file) {
        byte[] bytes = null;
        int size = (int) file.length();

        // Create the byte array to hold the data
        bytes = new byte[size];

        try {
            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));

            // Read in the bytes
            buf.read(bytes, 0, bytes.length);
            buf.close();
            return bytes;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Checks in order: non-empty text, a recipient array, and not just the placeholder. It then
     * joins the rcpt values the same way buildRecipientList does and sends.
     */
    View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (messageText.getText().toString().equals("")) {
                AppUtils.showMessageDialog(context, context.getString(R.string.chat_type_message_hint),context.getString(R.string.app_name), context.getString(R.string.cmd_close), 0, true);
                return;
            }

            if (recipients == null) {
                AppUtils.showMessageDialog(context, context.getString(R.string.chat_recipientnotset),context.getString(R.string.app_name), context.getString(R.string.cmd_close), 0, true);
                return;
            }
            if (recipients.length() == 1) {
                try {
                    if (recipients.getJSONObject(0).getInt("typ") == -2) {
                        AppUtils.showMessageDialog(context, context.getString(R.string.chat_recipientnotset),context.getString(R.string.app_name), context.getString(R.string.cmd_close), 0, true);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            String result = "";
            for (int i=0; i<recipients.length(); i++) {
                try {
                    result += AppUtils.getJsonString(recipients.getJSONObject(i), "rcpt", "") + ",";
                } catch (Exception ignored) {

                }
            }

            if (!result.equals("")) {
                if (result.length()>1) {
                    result = result.substring(0, result.length()-1);
                }
            }

            sendMessage(result);
        }
    };

    private void handleSendResponse(DefaultResponseObj resp) {
        // isAdded guards against touching views and the host after the fragment was detached while
        // the request ran.
        if (!isAdded()) return;
        // Only Code 0 clears the text, notifies the host and dismisses; any other code keeps the
        // draft so it can be sent again.
        if (resp.Code != 0) {
            AppUtils.showMessageDialog(context, resp.ErrorText,context.getString(R.string.app_name), context.getString(R.string.cmd_close), 0, true);
        } else {
            messageText.setText("");
            OnChatChangedListener parent = (OnChatChangedListener) findHost();
            if (parent != null) {
                parent.onChatChanged();
            }
            dismiss();
        }
    }

    /**
     * Same outcome handling as handleSendResponse, applied to the multipart upload.
     */
    private void handleFileSendResponse(DefaultResponseObj resp) {
        if (!isAdded()) return;
        if (resp.Code != 0) {
            AppUtils.showMessageDialog(context, resp.ErrorText,getString(R.string.app_name), getString(R.string.cmd_close), 0, true);
        } else {
            messageText.setText("");
            OnChatChangedListener parent = (OnChatChangedListener) findHost();
            if (parent != null) {
                parent.onChatChanged();
            }
            dismiss();
        }
    }

    /**
     * Stores the given array itself and, when it is empty, inserts the placeholder into it.
     * Divider height 1 is used for the placeholder row and 0 for real contacts. E.g. removing the
     * last contact in onItemClick leaves length 0, so the placeholder comes back.
     */
    private void setRecipients(JSONArray contacts) {
        recipients = contacts;
        try {
            if (contacts.length() == 0) {
                JSONObject obj = new JSONObject();
                obj.put("typ",-2);
                obj.put("Text1", context.getString(R.string.app_chat_empty_address_error));
                recipients.put(0, obj);
                listView.setDividerHeight(1);
            } else {
                listView.setDividerHeight(0);
            }
        } catch (Exception ignored) {

        }
        adapter.setItems(recipients);
        adapter.notifyDataSetChanged();
    }

    private void setupBackButton(View root) {
        backButton = (ImageButton) root.findViewById(R.id.backButton);
        // Back counts as a change too: the host is notified before dismiss whether or not anything
        // was sent.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnChatChangedListener parent = (OnChatChangedListener) findHost();
                if (parent != null) {
                    parent.onChatChanged();
                }
                dismiss();
            }
        });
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
    public void onDisclaimerResult(boolean result) {
        // Only acceptance is acted on: it records 1 and reopens the chooser at once, while false
        // leaves the state unchanged.
        if (result) {
            disclaimerAccepted = 1;
            showAttachmentOptions();
        }
    }

    @Override
    public void onPictureSelected(Uri uri) {
        // Camera result: the captured Uri goes to the caption dialog without a file name.
        showUploadDialogWithoutName(uri);
    }

    /**
     * Prefers the provider's DISPLAY_NAME for content Uris. Otherwise, or when the query yields no
     * row or name, it uses the text after the last slash of the path, e.g.
     * /storage/emulated/0/docs/report.pdf gives report.pdf.
     */
    public String getFileNameFromUri(Uri uri) {
        String result = null;

        // Case 1: The URI is a content:// URI (from a file manager or gallery)
        if (uri.getScheme().equals("content")) {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        // Fallback: use the last segment of the URI path
        if (result == null) {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

    @Override
    public void onContactsSelected(JSONArray contacts) {
        // this will populate the recipient list
        setRecipients(contacts);
    }

    @Override
    public void onItemClick(int pos) {
        // Tapping a row removes that recipient, and setRecipients refreshes the adapter, restoring
        // the placeholder if the list became empty. Tapping the placeholder itself removes it and
        // adds it straight back. An out-of-range position throws inside the try and is ignored.
        if (recipients != null) {
            try {
                if (recipients.getJSONObject(pos) != null) {
                    recipients.remove(pos);
                    setRecipients(recipients);
                }
            } catch (Exception ignored) { }
        }
    }

    private void openCameraPicker() {
        // Before API 29 the camera and both storage permissions are checked; from API 29 only
        // CAMERA is checked. If any is missing, permissions are requested with code 555 and this
        // call returns without opening the camera.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Below API 29, explicit storage permissions are needed as well.
            if (context.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                    context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {
                requestPermissions(new String[]{Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},555);
                return;
            }
        } else {
            // For Android 10 (API 29) and up, only CAMERA permission is requested.
            if (context.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA},555);
                return;
            }
        }

        // The captured image comes back through onPictureSelected.
        CameraFragment cameraFragment = new CameraFragment();
        cameraFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Randstad_DialogStyle_fullscreen);
        cameraFragment.setCancelable(false);
        cameraFragment.setTargetFragment(this, 0 );
        cameraFragment.show(getActivity().getSupportFragmentManager(), "");
    }

    /**
     * Below API 29 it needs READ_EXTERNAL_STORAGE and uses ACTION_PICK on the external image
     * store, answered in onActivityResult with 2347. From API 29 the image-only system photo
     * picker answers through pickMediaLauncher.
     */
    private void openGalleryPicker() {
        // Permission check for pre-Android 10 (API 29).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},555);
                return;
            }
        }

        // Below API 29: gallery pick intent.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, 2347);
        }
        // API 29 and up: system photo picker.
        else {
            PickVisualMediaRequest request = new PickVisualMediaRequest.Builder()
                    .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                    .build();
            pickMediaLauncher.launch(request);
        }

    }

    /**
     * Pre-API 29 it needs READ_EXTERNAL_STORAGE like the gallery; the result returns to
     * onActivityResult with request code 2345.
     */
    private void openDocumentPicker() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 555);
                return;
            }
        }

        Intent fileIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        fileIntent.setType("*/*");
        String[] mimeTypes = {"application/pdf", "text/*"};
        fileIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        startActivityForResult(fileIntent, 2345);
    }

    /**
     * Left empty: the camera result is handled only through onPictureSelected.
     */
    @Override
    public void finishCapture() {

    }


    @Override
    public void onCaptureMissing() {

    }

    /**
     * Any typ other than "1" is resolved to a file path through PortalUtils.getFilePath, read,
     * passed through AppUtils.downscaleImage and sent under that file's name and extension. An
     * exception on that path stops the send without a message. typ "1" reads the Uri through the
     * content resolver instead.
     */
    @Override
    public void onSend(Uri mediaUri, String message, String typ) {
        String filename = "";
        String ext = "";
        File fileToUpload = null;
        byte[] fileContents = null;

        try {
            if (!typ.equals("1")) {
                Uri filepath = Uri.parse(PortalUtils.getFilePath(context, mediaUri));
                fileToUpload = new File(filepath.toString());
                fileContents = readFileBytes(fileToUpload);
                // getFilePath returns the file path, so name and extension come from the file object
                fileContents = AppUtils.downscaleImage(fileContents);
                // The extension keeps its dot: photo.jpg gives .jpg; a name without a dot makes
                // substring(-1) throw, and the catch then sends nothing.
                sendFileMessage(buildRecipientList(), fileContents, fileToUpload.getName(), fileToUpload.getName().substring(fileToUpload.getName().lastIndexOf(".")), typ, message);
                return;
            }
        } catch (Exception e) {
            return;
        }

        // Content-resolver path: opens the Uri read-only and sizes the buffer from the channel
        // size.
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            parcelFileDescriptor = context.getContentResolver().openFileDescriptor(mediaUri, "r");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (parcelFileDescriptor != null) {
            try {
                FileDescriptor fileDescriptor = null;
                try {
                    fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (fileDescriptor != null) {
                    FileInputStream fis = new FileInputStream(fileDescriptor);
                    fileContents = new byte[(int) fis.getChannel().size()];
                    int readBytes = fis.read(fileContents);
                    // Only a read that returned bytes is sent, so an empty file sends nothing, and
                    // so does any exception in this block.
                    if (readBytes > 0) {
                        filename = getFileNameFromUri(mediaUri);
                        ext = filename.substring(filename.lastIndexOf("."));
                        sendFileMessage(buildRecipientList(), fileContents, filename, ext, typ, message);
                    }
                }
            } catch (Exception ignored) {

            }
        }
    }


}
