/*
 * Shows a chat with one recipient from a portal API in a list, and sends text and file messages,
 * recalls messages and saves attachments. Each server call follows one pattern: show the loading
 * overlay unless a swipe refresh is running, build a request with the session id, post it, then in
 * the callback hide the overlay and pass the response to a handle method that returns early once
 * the fragment is detached. A Handler-based poll reloads the list. The poll is stopped while
 * dialogs, pickers or filter mode are active, and restarted when they report back. Downloads are
 * Base64-decoded into a cache file and then written to Downloads or to a document the user picks.
 */
package app.chat;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.adapters.MessageAdapter;
import app.api.ResponseCallback;
import app.secure.AppUtils;
import app.secure.PortalUtils;
import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.classes.CFileUploadInfo;
import selronor.randstad.com.selronor.classes.DefaultResponseObj;
import selronor.randstad.com.selronor.classes.StorageHelper;
import selronor.randstad.com.selronor.classes.cGetChatFileRequest;
import selronor.randstad.com.selronor.classes.cPortalDeleteMessageV1Request;
import selronor.randstad.com.selronor.classes.cSendChatRequest;
import selronor.randstad.com.selronor.classes.cgetChatListeRequest;
import selronor.randstad.com.selronor.global.ThisApplication;
import selronor.randstad.com.selronor.view_components.BaseFragment;
import selronor.randstad.com.selronor.view_components.CameraFragment;

/**
 * Implements the callback interfaces of the message adapter and of the dialogs it opens. Each of
 * those dialogs is handed this fragment through setTargetFragment.
 */
public class ChatFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, MessageAdapter.MessageActions, CameraFragment.CameraListener, UploadDisclaimerFragment.DisclaimerListener, FileImageFragment.DismissListener, FileCaptionFragment.OnSendListener{
    /**
     * Invoked by the unfiltered back button just before the fragment is dismissed, so the host can
     * refresh its own view.
     */
    public interface ReloadListener {
        void onReload();
    }

    private SwipeRefreshLayout swipeRefresh;
    private ListView listView;
    private MessageAdapter chatAdapter;
    private ImageButton backButton;
    private TextView titleView;
    private ImageView iconView;
    private ImageButton sendButton, attachButton;
    private EditText messageInput;
    /**
     * Cache file holding the last downloaded attachment. handleFileResponse writes it, and
     * saveDownload and copyFileToUri read it, the latter after the create-document result comes
     * back.
     */
    private File tempFile;
    /**
     * Server-supplied name of the last download. It is used as the target name in Downloads and as
     * the title and MIME source for the create-document intent.
     */
    private String fileName;
    /**
     * Last list returned by the server, kept so applyFilter can redraw with or without a filter
     * without fetching again; it is null until the first successful load.
     */
    private JSONArray chatList;
    /**
     * Null means polling is stopped: startPolling creates it, stopPolling clears and nulls it, and
     * onResume restarts polling only when it is null.
     */
    Handler handler;
    /**
     * Read from the "sRcpt" argument and sent as rcpt with every list and text send request.
     */
    String recipient = "";
    /**
     * A value of 1 opens the attach menu; any other value shows the upload disclaimer first. Each
     * successful list response overwrites it, and an accepted disclaimer sets it to 1.
     */
    int disclaimerAccepted = 0;
    /**
     * Read from the "sSelectedAccount" argument; sent as acc when listing and as SendAS when
     * sending.
     */
    String sendAs = "";
    /**
     * Sent as msgcntfiltr "1" or "0". onLoadMoreClick sets it to true, and nothing in this class
     * sets it back.
     */
    boolean unreadOnly = false;
    /**
     * -1 means the next scroll goes to the last item. Any other value is a count of items back
     * from the end, used once by scrollToEnd and then reset.
     */
    int scrollOffset = -1;
    /**
     * Title shown while no filter is active; applyFilter clears the title in filter mode and
     * restores this text afterwards.
     */
    String displayName = "";
    /**
     * May be null when the no-argument constructor was used; the back button then only dismisses.
     */
    ReloadListener listener;

    /**
     * Fragments must keep a public no-argument constructor. With it, listener stays null.
     */
    public ChatFragment() { }

    /**
     * Lets the host receive onReload when the user leaves the chat through the back button.
     */
    public ChatFragment(ReloadListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.srLayout);
        swipeRefresh.bringToFront();
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary,R.color.sRed,R.color.sDarkBlue);

        listView = (ListView)view.findViewById(R.id.liListView);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        // Passing this fragment as the adapter's MessageActions routes document, image, recall,
        // long-press and load-more taps back to the overrides below.
        chatAdapter = new MessageAdapter(context, this);
        listView.setAdapter(chatAdapter);

        backButton = (ImageButton)view.findViewById(R.id.btBack);
        titleView = (TextView)view.findViewById(R.id.tvName);
        iconView = (ImageView)view.findViewById(R.id.ivIcon);
        iconView.setImageResource(AppUtils.getDrawableId("chat", context));

        sendButton = (ImageButton)view.findViewById(R.id.btSend);
        sendButton.setImageDrawable(AppUtils.getDrawable("play", context));
        attachButton = (ImageButton)view.findViewById(R.id.btAttach);
        attachButton.setImageDrawable(AppUtils.getDrawable("attachment", context));
        messageInput = (EditText) view.findViewById(R.id.etMessage);
        // If arguments are absent but saved state exists, getArguments() returns null, the catch
        // below absorbs the exception and sendAs stays empty. The args check further down then
        // throws anyway.
        sendAs = "";
        if (savedInstanceState == null && getArguments() == null) {
            throw new IllegalArgumentException("Bundle args required");
        }
        try {
            sendAs = getArguments().getString("sSelectedAccount", "");
        }catch (Exception ex) {
            sendAs = "";
        }

        // Stopping and starting the poll around the send restarts the 30-second timer. sendMessage
        // is asynchronous, so the restart happens before its response arrives.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopPolling();
                sendMessage();
                startPolling();
            }
        });
        attachButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAttachMenu();
            }
        });

        // Whenever window insets change, for example when the soft keyboard opens, the list jumps
        // to the end so the newest messages stay visible.
        view.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                scrollToEnd();
                return insets;
            }
        });

        Bundle args = getArguments();
        if (args == null) {
            throw new IllegalArgumentException("Bundle args required");
        }

        try {
            recipient = args.getString("sRcpt", "");
            displayName = args.getString("sName","");
        }catch (Exception ex) {
        }

        // applyFilter("") sets the title and back button and already schedules a poll. The stop
        // that follows removes it, so exactly one poll is pending after startPolling. chatList is
        // still null here, so the adapter is not redrawn.
        applyFilter("");
        stopPolling();
        loadChatList();
        startPolling();
        return view;
    }

    @Override
    public void onResume() {
        // The poll cancels itself when the fragment is hidden or the app is in the background,
        // leaving handler null. This check restarts it on return without posting a second poll
        // when one is already scheduled.
        if(context == null) { context = getActivity(); }
        if(handler == null) { startPolling(); }
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Removes any pending poll so no reload runs against a destroyed fragment.
        stopPolling();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result of the create-document intent launched by saveDownload on Android Q and later.
        // The chosen URI receives the contents of tempFile.
        if (requestCode == 400) {
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = null;
                if (data != null) {
                    uri = data.getData();
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                        copyFileToUri(uri);

                }
            }
        } else if (requestCode == 2345) {
            // Result of the document picker. Polling was stopped when the picker opened and
            // resumes here whether or not a file was chosen; errors while opening the caption
            // dialog are swallowed.
            startPolling();
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = null;
                if (data != null) {
                    uri = data.getData();
                    try {
                        showFileDialog(uri);
                    } catch (Exception e) {
                    }
                }
            }
        } else if (requestCode == 2347) {
            // Result of the pre-Q gallery pick started by pickImage. Polling resumes regardless of
            // the outcome.
            startPolling();
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = null;
                if (data != null) {
                    uri = data.getData();
                    showPhotoDialog(uri);
                }
            }
        }
    }

    /**
     * During a swipe refresh isRefreshing is true, so loadChatList skips the overlay, and its
     * callback ends the refresh animation.
     */
    @Override
    public void onRefresh(){
        loadChatList();
    }

    @Override
    public void onDocumentClick(String fileID){
        downloadFile(fileID);
    }

    @Override
    public void onRecallClick(String msgID){
        deleteMessage(msgID);
    }

    /**
     * Polling was stopped when the disclaimer opened. On acceptance the flag is set locally and
     * the menu reopens at once. The next list response replaces the flag with the server's
     * "ChatUploadDisclaimerAccepted" value, so a server value of 0 brings the disclaimer back.
     */
    @Override
    public void onDisclaimerResult(boolean res){
        startPolling();
        if(res){
            disclaimerAccepted = 1;
            showAttachMenu();
        }
    }

    @Override
    public void onPictureSelected(Uri uri){
        // A captured picture goes to the caption dialog without a file name argument, the same as
        // a gallery image.
        showFileDialogForUri(uri);
    }

    @Override
    public void onImageClick(String msgID, String imageName){
        // Polling stays stopped while the full-screen image is shown; onDone restarts it.
        stopPolling();
        FileImageFragment imageFragment = new FileImageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("sMsgId", msgID);
        bundle.putString("sImageName", imageName);
        imageFragment.setArguments(bundle);
        imageFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_Black_FullScreenDialog);
        imageFragment.setCancelable(false);
        imageFragment.setTargetFragment(ChatFragment.this, 0);
        imageFragment.show(getParentFragmentManager(), "");
    }

    @Override
    public void onMessageLongPress(String filterText){
        // Enters filter mode with the pressed message's text, which also suspends polling.
        applyFilter(filterText);
    }

    @Override
    public void onCaptureMissing(){
    }

    /**
     * Restarts the polling that openCamera stopped.
     */
    @Override
    public void finishCapture(){ startPolling(); }

    /**
     * Any type other than "1" is read from a resolved filesystem path, downscaled and uploaded.
     * Type "1" is read raw through a content-resolver descriptor. The extension passed on keeps
     * its dot, for example "scan.pdf" gives ".pdf". A name without a dot makes substring(-1)
     * throw; the catch absorbs it and nothing is uploaded.
     */
    @Override
    public void onSend(Uri uri, String comment, String type) {
        if (type == null) {
            return;
        }
        if(!type.equals("1")) {//image
            try {
                Uri selectedImageUri =
                        Uri.parse(PortalUtils.getFilePath(context, uri));
                File file = new File(selectedImageUri.toString());
                byte[] bytes = AppUtils.downscaleImage(readFileBytes(file));
                sendFile(recipient, bytes, file.getName(), file.getName().substring(file.getName().lastIndexOf(".")), type, comment);
            }catch (Exception ex){}
        }else{
            FileDescriptor fileDescriptor = null;
            ParcelFileDescriptor parcelFileDescriptor = null;
            try {
                parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
            }catch (Exception ex){ try{ ex.printStackTrace();}catch (Exception ec){} }

            try {
                if(parcelFileDescriptor != null) {
                    try {
                        fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                    if (fileDescriptor != null) {
                        FileInputStream inputStream = new FileInputStream(fileDescriptor);
                        // The buffer is sized from the channel size of the opened descriptor. A
                        // read returning 0 or -1, as for an empty file, means nothing is sent.
                        int size = (int)inputStream.getChannel().size();
                        byte[] bytes = new byte[size];

                        if (inputStream.read(bytes) > 0) {
                            // Uses the provider's display name rather than the URI path, so
                            // content URIs still yield a usable name and extension.
                            String resFileName = resolveFileName(uri);
                            sendFile(recipient, bytes, resFileName, resFileName.substring(resFileName.lastIndexOf(".")), type, comment);
                        }
                    }
                }
            }catch (Exception ex){}
        }
    }

    @Override
    public void onDone() {
        startPolling();
    }

    /**
     * Asks the server for the attachment with the given id. A successful reply carries the Base64
     * content that handleFileResponse decodes and saves.
     */
    private void downloadFile(String fileID){
        if(!swipeRefresh.isRefreshing()) try { showLoading(); } catch (Exception ex) { }
        cGetChatFileRequest req = new cGetChatFileRequest(context);
        req.SessionID = ThisApplication.sessionManager.getSessionId();
        req.FileID = fileID;
        String postData = PortalUtils.buildEncodedParams(context, req);
        PortalUtils.postForm(context, "/Api/Portal/GetFileV1?", postData, new ResponseCallback() {
            @Override
            public void onResponse(DefaultResponseObj resp) {
                try {
                    hideLoading();
                } catch (Exception ex) {
                }
                swipeRefresh.setRefreshing(false);
                // Code -1 is reported straight from the callback. Other codes are judged in
                // handleFileResponse, as in every request method here.
                if (resp.Code == -1) {
                    AppUtils.showMessageDialog(context, resp.ErrorText, context.getString(R.string.error_header), context.getString(R.string.ok_button), 0, true);
                } else {
                    handleFileResponse(resp);
                }
            }
        });
    }

    private void loadChatList(){
        if(!swipeRefresh.isRefreshing()) try { showLoading(); } catch (Exception ex) { }
        cgetChatListeRequest req = new cgetChatListeRequest(context);
        req.SessionID = ThisApplication.sessionManager.getSessionId();
        req.rcpt = recipient;
        // Both hash fields are sent empty, so each reply is treated as a full list that replaces
        // the adapter contents.
        req.hsh_rdcnt = "";
        req.hsh_lsttime = "";
        req.acc = sendAs;
        // "1" asks the server to apply its message-count filter. onLoadMoreClick switches this on.
        req.msgcntfiltr = unreadOnly ? "1" : "0";
        String postData = PortalUtils.buildEncodedParams(context, req);
        PortalUtils.postForm(context, "/Api/Portal/getChatListeV2?", postData, new ResponseCallback() {
            @Override
            public void onResponse(DefaultResponseObj resp) {
                try {
                    hideLoading();
                } catch (Exception ex) {
                }
                swipeRefresh.setRefreshing(false);
                if (resp.Code == -1) {
                    AppUtils.showMessageDialog(context, resp.ErrorText, context.getString(R.string.error_header), context.getString(R.string.ok_button), 0, true);
                } else {
                    handleListResponse(resp);
                }
            }
        });
    }

    private void sendMessage(){
        // Blank or whitespace-only input sends nothing. Otherwise the untrimmed text is sent.
        if (messageInput.getText().toString().trim().length() == 0)
            return;
        if(!swipeRefresh.isRefreshing()) try { showLoading(); } catch (Exception ex) { }
        cSendChatRequest req = new cSendChatRequest(context);
        req.SessionID = ThisApplication.sessionManager.getSessionId();
        req.rcpt = recipient;
        req.SendAS = sendAs;
        req.CText = messageInput.getText().toString();
        String postData = PortalUtils.buildEncodedParams(context, req);
        PortalUtils.postForm(context, "/Api/Portal/sendChatV2?", postData, new ResponseCallback() {
            @Override
            public void onResponse(DefaultResponseObj resp) {
                try {
                    hideLoading();
                } catch (Exception ex) {
                }
                swipeRefresh.setRefreshing(false);
                if (resp.Code == -1) {
                    AppUtils.showMessageDialog(context, resp.ErrorText, context.getString(R.string.error_header), context.getString(R.string.ok_button), 0, true);
                } else {
                    handleSendResultResponse(resp);
                }
            }
        });
    }

    /**
     * The request fields are encoded into a single "PostData" form field next to one multipart
     * file part. On success handleSendResponse clears the text box and reloads the list.
     */
    private void sendFile(String rcpt, byte[] fileContent, String fileName, String fileExt, String fileType, String caption) {
        if (!swipeRefresh.isRefreshing()) try { showLoading(); } catch (Exception ex) { }
        cSendChatRequest req = new cSendChatRequest(context);
        req.SessionID = ThisApplication.sessionManager.getSessionId();
        req.rcpt = rcpt;
        req.CText = caption;
        req.file_typ = fileType;
        req.SendAS = sendAs;
        String postData = PortalUtils.buildEncodedParams(context, req);
        Map<String, String> params = new HashMap<String, String>();
        params.put("PostData", postData);
        CFileUploadInfo fileInfo = new CFileUploadInfo();
        fileInfo.FileName = fileName;
        fileInfo.FileExt = fileExt;
        fileInfo.Data = fileContent;
        ArrayList<CFileUploadInfo> files = new ArrayList<CFileUploadInfo>();
        files.add(fileInfo);

        PortalUtils.uploadMultipart(context, "/Api/Portal/sendChatWithFile?", params, files, new ResponseCallback() {
            @Override
            public void onResponse(DefaultResponseObj resp) {
                try {
                    hideLoading();
                } catch (Exception err) {
                }
                swipeRefresh.setRefreshing(false);
                if (resp.Code == -1) {
                    AppUtils.showMessageDialog(context, resp.ErrorText, context.getString(R.string.error_header), context.getString(R.string.ok_button), 0, true);
                } else {
                    handleSendResponse(resp);
                }
            }
        });
    }

    /**
     * Copies tempFile into the document the user created. The display name for the toast comes
     * from the provider for content URIs and from the last path segment for file URIs; any other
     * scheme leaves it null.
     */
    private void copyFileToUri(Uri uri) {
        try {
            InputStream is = new FileInputStream(tempFile);
            OutputStream os = context.getContentResolver().openOutputStream(uri, "w");

            String path = uri.toString();
            File file = new File(path);

            String name = null;
            if (path.startsWith("content://")) {
                Cursor cursor = null;
                try {
                    cursor = context.getContentResolver().query(uri, null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                    }
                } finally {
                    cursor.close();
                }
            } else if (path.startsWith("file://")) {
                name = file.getName();
            }

            // Write the data to the output stream
            byte[] buffer = new byte[1024];
            int length;
            // Copies in 1 KB chunks until read reports end of stream.
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }

            // Clean up resources
            os.close();
            is.close();
            Toast.makeText(context, name + " " + context.getString(R.string.download_completed), Toast.LENGTH_LONG).show();
        }catch (IOException ex){}
    }

    /**
     * Asks the server to recall one message. On success handleDeleteResponse leaves filter mode
     * and reloads.
     */
    private void deleteMessage(String msgID){
        if(!swipeRefresh.isRefreshing()) try { showLoading(); } catch (Exception ex) { }
        cPortalDeleteMessageV1Request req = new cPortalDeleteMessageV1Request(context);
        req.SessionID = ThisApplication.sessionManager.getSessionId();
        req.MessageId = msgID;
        String postData = PortalUtils.buildEncodedParams(context, req);
        PortalUtils.postForm(context, "/Api/Portal/DeleteMessageV1?", postData, new ResponseCallback() {
            @Override
            public void onResponse(DefaultResponseObj resp) {
                try {
                    hideLoading();
                } catch (Exception ex) {
                }
                swipeRefresh.setRefreshing(false);
                if (resp.Code == -1) {
                    AppUtils.showMessageDialog(context, resp.ErrorText, context.getString(R.string.error_header), context.getString(R.string.ok_button), 0, true);
                } else {
                    handleDeleteResponse(resp);
                }
            }
        });
    }

    private void handleFileResponse(DefaultResponseObj response){
        // Network callbacks can arrive after the fragment is detached, and getString and the views
        // need an attached fragment.
        if (!isAdded())
            return;
        if(response.Code != 0){
            AppUtils.showMessageDialog(context, response.ErrorText, getString(R.string.error_header), getString(R.string.ok_button), 0, true);
        }
        else{
            JSONObject data = response.Obj;
            try{
                // Missing keys default to "". Any failure while decoding or saving is swallowed,
                // so the user sees neither a file nor an error.
                String base64File = AppUtils.getJsonString(data, "file", "");
                fileName = AppUtils.getJsonString(data, "filename", "");
                tempFile = decodeToTempFile(base64File, fileName);
                saveDownload();
            }catch (Exception ex) {}
        }
    }

    private void handleSendResponse(DefaultResponseObj response){
        if (!isAdded())
            return;
        if(response.Code != 0){
            AppUtils.showMessageDialog(context, response.ErrorText, getString(R.string.error_header), getString(R.string.ok_button), 0, true);
        }
        else{
            messageInput.setText("");
            loadChatList();
        }
    }

    /**
     * Code 10 is dropped with neither an update nor a dialog. Code 0 replaces the list, refreshes
     * the disclaimer flag and scrolls. Any other code shows the server's error text.
     */
    private void handleListResponse(DefaultResponseObj response){
        if (!isAdded())
            return;
        switch(response.Code) {
            case 10:
                break;
            case 0:
                JSONObject data = response.Obj;
                try{
                    chatList = data.getJSONArray("List");
                    // Keeps the attach flow in step with the server each time the list loads.
                    disclaimerAccepted = AppUtils.getJsonInt(data,"ChatUploadDisclaimerAccepted", 0);
                    chatAdapter.setItems(chatList);
                    chatAdapter.notifyDataSetInvalidated();
                    scrollToEnd();
                }catch (Exception ex) {}
                break;
            default:
                AppUtils.showMessageDialog(context, response.ErrorText, context.getString(R.string.error_header), context.getString(R.string.ok_button), 0, true);
                break;
        }
    }

    /**
     * Same outcome as handleSendResponse, but for plain text sends: clear the input and reload.
     */
    private void handleSendResultResponse(DefaultResponseObj response){
        if (!isAdded())
            return;
        if(response.Code != 0){
            AppUtils.showMessageDialog(context, response.ErrorText, context.getString(R.string.error_header), context.getString(R.string.ok_button), 0, true);
        }
        else{
            messageInput.setText("");
            loadChatList();
        }
    }

    private void handleDeleteResponse(DefaultResponseObj response){
        if (!isAdded())
            return;
        switch(response.Code) {
            case 10:
                break;
            case 0:
                // Leaving filter mode first restores the title, back button and polling, so the
                // reload shows the full conversation.
                applyFilter("");
                loadChatList();
                break;
            default:
                AppUtils.showMessageDialog(context, response.ErrorText, getString(R.string.error_header), getString(R.string.ok_button), 0, true);
                break;
        }
    }

    /**
     * A non-empty filter redraws the cached list through the adapter and stops polling so reloads
     * cannot replace the filtered view. The back button and any row tap then clear the filter. An
     * empty filter restarts polling, redraws unfiltered and makes the back button stop polling,
     * notify the listener and dismiss.
     */
    private void applyFilter(String filterText){
        if(!filterText.equals("")){
            stopPolling();
            if(chatAdapter != null && chatList != null)
                chatAdapter.updateChat(filterText, chatList);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    applyFilter("");
                }
            });

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parentAdapter, View view, int position, long id) {
                    applyFilter("");
                }
            });
            titleView.setText("");
        }else{
            // Posts a poll without cancelling an existing one. Callers that need a single pending
            // poll, such as onCreateView, stop polling right after calling this.
            startPolling();
            if(chatAdapter != null && chatList != null)
                chatAdapter.updateChat("", chatList);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    stopPolling();
                    if(listener != null) {
                        listener.onReload();
                    }
                    dismiss();
                }
            });

            listView.setOnItemClickListener(null);
            titleView.setText(displayName);
        }
    }

    // Reloads the chat every 30 seconds while the fragment is shown and the app is active
    private void startPolling() {
        if (handler == null) {
            handler = new Handler();
        }
        // The delay is 30000 ms, so the first reload runs 30 seconds after scheduling, not at
        // once.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    PortalUtils.runOnMainThread(context, new Runnable() {
                        public void run() {
                            // A tick reschedules itself only while the fragment is added and
                            // visible and the app is in the foreground. Otherwise it stops
                            // polling, leaving handler null so onResume can start it again.
                            if(isAdded() && isVisible() && ThisApplication.isForeground()){
                                loadChatList();
                                startPolling();
                            }
                            else{
                                stopPolling();
                            }
                        }
                    });
                } catch (Exception ex) {
                }
            }
        }, 30000);
    }

    private void stopPolling() {
        if (handler != null) {
            // Passing null removes every pending runnable and message on this handler, not only
            // the last poll.
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
    }

    private void showAttachMenu() {
        // Item order fixes the mapping: index 0 opens the document picker, 1 opens the camera, 2
        // opens the image picker.
        if(disclaimerAccepted == 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getString(R.string.attach_menu_title));
            builder.setItems(new CharSequence[]{context.getString(R.string.attach_file_title),
                    context.getString(R.string.attach_camera_title),
                    context.getString(R.string.attach_image_title)}, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int index) {
                    switch (index) {
                        case 0:
                            openDocumentPicker();
                            break;
                        case 1:
                            openCamera();
                            break;
                        case 2:
                            pickImage();
                            break;
                    }
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
        else {
            UploadDisclaimerFragment disclaimerFragment = new UploadDisclaimerFragment();
            disclaimerFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_Black_FullScreenDialog);
            disclaimerFragment.setCancelable(false);
            disclaimerFragment.setTargetFragment(ChatFragment.this, 0);
            disclaimerFragment.show(getParentFragmentManager(), "");
            // Polling stays off until onDisclaimerResult restarts it.
            stopPolling();
        }
    }

    private void openDocumentPicker() {
        boolean doAllow = true;
        // Before Android Q, reading shared storage needs READ_EXTERNAL_STORAGE. When it is
        // missing, the permission is requested and the picker does not open on this tap.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (context.checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                doAllow = false;
            }
        }

        if(!doAllow){
            String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
            requestPermissions(permissions, 555);
        }else {
            stopPolling();
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            // A wildcard type combined with EXTRA_MIME_TYPES limits the picker to PDF and text
            // documents.
            intent.setType("*/*");
            String[] mimes = {"application/pdf", "text/*"};
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimes);
            startActivityForResult(intent, 2345);
        }
    }

    private void openCamera(){
        boolean doAllow = true;
        // Before Q the camera flow also needs read and write storage permissions; from Q on only
        // CAMERA is checked and requested.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
            if(context.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                doAllow = false;
            }
            if(context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                doAllow = false;
            }
        }
        else{
            if(context.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                doAllow = false;
            }
        }

        if(!doAllow){
            String[] permissions;
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
                permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};
            }
            else{
                permissions = new String[]{Manifest.permission.CAMERA};
            }
            requestPermissions(permissions, 555);
        }else {
            stopPolling();
            CameraFragment cameraFragment = new CameraFragment();
            cameraFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_Black_FullScreenDialog);
            cameraFragment.setCancelable(false);
            cameraFragment.setTargetFragment(ChatFragment.this, 0);
            // The camera dialog reports back through onPictureSelected and finishCapture, and the
            // latter restarts polling.
            cameraFragment.show(getActivity().getSupportFragmentManager(), "");
        }
    }

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the fragment is created, not inside a click handler.
     */
    ActivityResultLauncher<PickVisualMediaRequest> photoPicker =
            registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), (ActivityResultCallback<Uri>) uri -> onPhotoPicked(uri));

    private void onPhotoPicked(Uri uri) {
        if (uri != null) {
            showPhotoDialog(uri);
        } else {
            // A null URI means the picker closed without a selection, so no caption dialog opens.
            Log.d("PhotoPicker", "No media selected");
        }
    }

    private void pickImage(){
        boolean doAllow = true;
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
            if(context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                doAllow = false;
            }
        }

        if(!doAllow){
            String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
            requestPermissions(permissions, 555);
        }else {
            stopPolling();
            // Before Q the gallery is opened with ACTION_PICK and the result arrives as request
            // 2347 in onActivityResult. From Q on the system photo picker returns through
            // onPhotoPicked. Both paths end in showPhotoDialog.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
                Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(pickPhoto, 2347);
            }
            else {
                PickVisualMediaRequest request = new PickVisualMediaRequest.Builder()
                        .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                        .build();

                photoPicker.launch(request);
            }
        }
    }

    public String resolveFileName(Uri fileUri) {
        String fileName = null;
        // For content URIs the provider's DISPLAY_NAME column is used. Otherwise, or when the
        // provider gives no name, the last path segment is used, for example
        // "/storage/docs/report.pdf" gives "report.pdf".
        if (fileUri.getScheme().equals("content")) {
            Cursor cursor = context.getContentResolver().query(fileUri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    fileName = cursor.getString(columnIndex);
                }
            } finally {
                cursor.close();
            }
        }
        if (fileName == null) {
            fileName = fileUri.getPath();
            int cut = fileName.lastIndexOf('/');
            if (cut != -1) {
                fileName = fileName.substring(cut + 1);
            }
        }
        return fileName;
    }

    /**
     * Unlike the two dialogs below, this one also passes the resolved file name, so the caption
     * screen can show it for documents.
     */
    private void showFileDialog(Uri uri) {
        String fileName = resolveFileName(uri);
        FileCaptionFragment fragment = new FileCaptionFragment();
        Bundle args = new Bundle();
        args.putString("fileUri", uri.toString());
        args.putString("fileName", fileName);
        fragment.setArguments(args);
        fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_Black_FullScreenDialog);
        fragment.setCancelable(false);
        fragment.setTargetFragment(ChatFragment.this, 0);
        fragment.show(getActivity().getSupportFragmentManager(), "");
    }

    private void showFileDialogForUri(Uri uri) {
        FileCaptionFragment fragment = new FileCaptionFragment();
        Bundle args = new Bundle();
        args.putString("fileUri", uri.toString());
        fragment.setArguments(args);
        fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_Black_FullScreenDialog);
        fragment.setCancelable(false);
        fragment.setTargetFragment(ChatFragment.this, 0);
        fragment.show(getActivity().getSupportFragmentManager(), "");
    }

    private void showPhotoDialog(Uri uri) {
        FileCaptionFragment fragment = new FileCaptionFragment();
        Bundle args = new Bundle();
        args.putString("fileUri", uri.toString());
        fragment.setArguments(args);
        fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_Black_FullScreenDialog);
        fragment.setCancelable(false);
        fragment.setTargetFragment(ChatFragment.this, 0);
        fragment.show(getActivity().getSupportFragmentManager(), "");
    }

    private byte[] readFileBytes(File file){
        // The buffer size comes from file.length() cast to int. On any I/O error null is returned,
        // and onSend passes that on inside its try block.
        int size = (int) file.length();
        byte[] bytes = new byte[size];
        try {
            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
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

    public void saveDownload() {
        //check permission and save file to storage
        boolean doAllow = true;
        // Only before Q is WRITE_EXTERNAL_STORAGE needed. When it is missing, permissions are
        // requested and nothing is saved on this call.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                doAllow = false;
            }
        }
        if(!doAllow){
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE}, 555);
        }
        else{

            try {
                if (StorageHelper.isExternalStorageReadableAndWritable()) {
                    File downloadDir = Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOWNLOADS);
                    String extStorageDirectory = downloadDir.toString();
                    File file = new File(extStorageDirectory + File.separator + fileName);

                    if (tempFile != null) {
                        try {
                            InputStream is = new FileInputStream(tempFile);
                            // From Q on the user chooses the destination through a create-document
                            // intent, and the copy happens in copyFileToUri after result 400. The
                            // early return skips the DownloadManager registration below.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                is.close();
                                Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                                intent.addCategory(Intent.CATEGORY_OPENABLE);
                                intent.setType(AppUtils.getMimeType(fileName));
                                intent.putExtra(Intent.EXTRA_TITLE, fileName);
                                startActivityForResult(intent, 400);
                                return;
                            } else {
                                // The server-supplied name must resolve inside the Downloads
                                // folder. A name such as "../a.pdf" resolves outside it, throws
                                // and shows the save error instead of writing.
                                if (!file.getCanonicalPath().startsWith(downloadDir.getCanonicalPath() + File.separator)) {
                                    is.close();
                                    throw new IOException("Invalid file name");
                                }
                                OutputStream os = new FileOutputStream(file);

                                // Write the data to the output stream
                                byte[] buffer = new byte[1024];
                                int length;
                                while ((length = is.read(buffer)) > 0) {
                                    os.write(buffer, 0, length);
                                }

                                // Clean up resources
                                os.close();
                                is.close();
                            }
                        } catch (IOException e) {
                            AppUtils.showMessageDialog(context, context.getString(R.string.file_save_error), getString(R.string.error_header), getString(R.string.ok_button), 0, true);
                            return;
                        }
                    }

                    DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    // Registers the written file with DownloadManager so it appears in the system
                    // downloads list with a notification, using the file's size on disk.
                    downloadManager.addCompletedDownload(fileName, context.getString(R.string.downloaded_file_description),
                            true, AppUtils.getMimeType(fileName), file.getAbsolutePath(), file.length(), true);
                    Toast.makeText(context, fileName + " " + context.getString(R.string.download_completed), Toast.LENGTH_LONG).show();

                } else {
                    AppUtils.showMessageDialog(context, context.getString(R.string.file_persist_error), getString(R.string.error_header), getString(R.string.ok_button), 0, true);
                }
            } catch (Exception ex) {
                AppUtils.showMessageDialog(context, context.getString(R.string.file_save_error), getString(R.string.error_header), getString(R.string.ok_button), 0, true);
            }
        }
    }

    public File decodeToTempFile(String base64String, String fileName) throws IOException {
        // Only the last path component of the server name is used as the temp-file prefix, and the
        // null suffix makes Java append ".tmp". Java rejects prefixes shorter than 3 characters,
        // so a name such as "a" throws here, and handleFileResponse swallows it.
        File tempFile = File.createTempFile(new File(fileName).getName(), null, context.getCacheDir());
        tempFile.deleteOnExit();
        byte[] data = Base64.decode(base64String, Base64.DEFAULT);
        FileOutputStream fos = new FileOutputStream(tempFile);
        fos.write(data);
        fos.flush();
        fos.close();
        return tempFile;
    }

    private void scrollToEnd() {
        // Posting to the list defers the jump until pending layout work is done, so getCount()
        // reflects items that were just set.
        listView.post(new Runnable() {
            @Override
            public void run() {
                if(scrollOffset == -1) {
                    listView.setSelection(chatAdapter.getCount() - 1);
                }else{
                    try {
                        // With 50 items and scrollOffset 10, position 39 is selected, showing the
                        // point the user had reached. The offset is then reset, so later scrolls
                        // go to the end.
                        listView.setSelection(chatAdapter.getCount() - 1 - scrollOffset);
                    }catch (Exception ex1){}
                    scrollOffset = -1;
                }
            }
        });
    }

    @Override
    public void onLoadMoreClick(int msgCount) {
        // Switches the list request to the server's count filter and records how far back to
        // scroll. handleListResponse then calls scrollToEnd, which applies the offset once.
        unreadOnly = true;
        scrollOffset = msgCount;
        loadChatList();
    }
}
