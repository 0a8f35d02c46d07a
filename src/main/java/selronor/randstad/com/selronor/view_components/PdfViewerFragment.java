/*
 * A dialog fragment shows a PDF, either a plain file path or an app asset that is first copied
 * into the cache directory, and lets the user save a copy. Its settings come from the argument
 * bundle on first creation and from the saved instance state afterwards, both under the same keys.
 * loadPdf then renders the file with link handling and page separators. Saving branches on the
 * Android version: before Android 10 it needs the storage permission and writes straight into the
 * public Downloads folder, while from Android 10 on it opens the document picker and copies the
 * file in onActivityResult.
 */
package selronor.randstad.com.selronor.view_components;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.github.barteksc.pdfviewer.link.LinkHandler;
import com.github.barteksc.pdfviewer.listener.OnDrawListener;
import com.github.barteksc.pdfviewer.model.LinkTapEvent;
import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.classes.StorageHelper;
import selronor.randstad.com.selronor.global.ThisApplication;
import app.secure.AppUtils;

public class PdfViewerFragment extends BaseFragment {

    private String filePath = null;
    /**
     * Shown in the file-name label for non-asset files; it is set only from the
     * "file_download_name" key.
     */
    private String downloadFileName = null;
    private PDFView pdfView = null;
    private TextView titleView = null;
    private String pdfTitle = "";
    private boolean enableDownload = true;
    /**
     * Decides how filePath is read everywhere: as a path inside the app's assets, copied to the
     * cache before use, or as a plain file path.
     */
    private boolean fromAssets = false;
    private ImageButton closeButton;
    private ImageButton downloadButton;
    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Toast.makeText(context, "File is Downloaded Successfully", Toast.LENGTH_SHORT).show();
            PdfViewerFragment.this.context.unregisterReceiver(this);
        }
    };

    /**
     * Always marks the path as an asset, so pdfUrl must be a path relative to the assets folder,
     * such as "docs/terms.pdf". The dialog is made non-cancelable, so back presses and outside
     * taps do not close it.
     */
    public static PdfViewerFragment newInstance(final String pdfUrl, final String title, final boolean enableDownload) {
        PdfViewerFragment frag = new PdfViewerFragment();
        final Bundle bun = new Bundle();
        bun.putString("pdf_file_url", pdfUrl);
        bun.putString("pdf_file_title", title);
        bun.putBoolean("enable_download", enableDownload);
        // The key is spelled "from_assests" here and in every read and write, so a rename must
        // change all of them at once.
        bun.putBoolean("from_assests", true);
        frag.setArguments(bun);
        frag.setStyle(DialogFragment.STYLE_NORMAL, R.style.FragmentDialogTheme);
        frag.setCancelable(false);
        return frag;
    }

    /**
     * Called for a document picker result on Android 10 and later; it copies the PDF into the
     * picked URI in 1 KB chunks and names it in a toast. For a content URI the name comes from the
     * DISPLAY_NAME column, for a file URI from the last path segment.
     */
    private void copyToUri(Uri uri) {
        File file = null;
        InputStream in = null;
        OutputStream out = null;

        try {

            if (fromAssets) file = AssetFileHelper.copyAssetToCache(context, filePath);
            else file = new File(filePath);

            in = new FileInputStream(file);
            out = context.getContentResolver().openOutputStream(uri, "w");

            String uriStr = uri.toString();

            File f = new File(uriStr);

            String fileName = null;

            if (uriStr.startsWith("content://")) {
                Cursor cursor = null;
                try {
                    cursor = context.getContentResolver().query(uri, null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        fileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    }
                } finally {
                    cursor.close();
                }
            }
            else if (uriStr.startsWith("file://")) {
                fileName = f.getName();
            }

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }

            out.close();
            out = null;

            in.close();
            in = null;


            Toast.makeText(context, fileName + " " + context.getString(R.string.saved), Toast.LENGTH_LONG).show();

        } catch (IOException exc) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        setCancelable(false);
        View result = inflater.inflate(R.layout.pdf_viewer, container, false);
        pdfView = (PDFView) result.findViewById(R.id.pdfView);
        titleView = (TextView) result.findViewById(R.id.pdfTitle);

        // The first creation reads the factory arguments, and a recreated fragment reads the
        // values onSaveInstanceState wrote under the same keys. Exceptions while reading are
        // ignored, so the views are still set up below.
        if (savedInstanceState == null) {
            final Bundle args = getArguments();
            if (args == null)
                throw new IllegalArgumentException("Bundle args required");
            try {
                this.pdfTitle = args.getString("pdf_file_title", "");
                this.enableDownload = args.getBoolean("enable_download", true);
                this.fromAssets = args.getBoolean("from_assests", false);
                if (args.containsKey("file_download_name"))
                    downloadFileName = args.getString("file_download_name", "");
                if (args.containsKey("pdf_file_url"))
                    loadPdf(this.filePath = args.getString("pdf_file_url", ""));
            } catch (Exception exc) {

            }
        } else {
            try {
                this.pdfTitle = savedInstanceState.getString("pdf_file_title", "");
                this.enableDownload = savedInstanceState.getBoolean("enable_download", true);
                this.fromAssets = savedInstanceState.getBoolean("from_assests", false);
                if (savedInstanceState.containsKey("file_download_name"))
                    downloadFileName = savedInstanceState.getString("file_download_name", "");
                if (savedInstanceState.containsKey("pdf_file_url"))
                    loadPdf(this.filePath = savedInstanceState.getString("pdf_file_url", ""));
            } catch (Exception exc) {

            }
        }


        // Runs after the values are read, so enableDownload and pdfTitle already hold their
        // restored values.
        setupViews(result, pdfTitle);

        return result;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("pdf_file_title", pdfTitle);
        outState.putBoolean("enable_download", enableDownload);
        outState.putBoolean("from_assests", fromAssets);
        if (downloadFileName != null)
            outState.putString("file_download_name", downloadFileName);
        // filePath is saved only when it was set, so a recreated fragment without it skips
        // loadPdf.
        if (filePath != null)
            outState.putString("pdf_file_url", filePath);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // 400 is the request code of the ACTION_CREATE_DOCUMENT intent in downloadPdf; a cancelled
        // picker gives another result code and nothing is written.
        if (requestCode != 400 || resultCode != Activity.RESULT_OK) return;
        Uri uri = null;

        if (resultData != null) {
            uri = resultData.getData();


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                copyToUri(uri);
            }
        }
    }

    private void setupViews(View result, String title) {
        downloadButton = (ImageButton) result.findViewById(R.id.pdfActionDownload);
        downloadButton.setImageResource(AppUtils.getDrawableId("savedata_pt_40", context));
        if (enableDownload) {
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadPdf();
                }
            });
        } else {
            // INVISIBLE rather than GONE keeps the button's space, so the header layout does not
            // shift.
            downloadButton.setVisibility(View.INVISIBLE);
        }

        closeButton = (ImageButton) result.findViewById(R.id.pdfActionClose);

        // This local shadows the titleView field: the header always shows pdfTitle, while the
        // field is the separate file-name label filled in loadPdf.
        TextView titleView = (TextView) result.findViewById(R.id.headerTitle);
        titleView.setText(title);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void onPdfCorrupted() {
        Toast.makeText(context, "Pdf has been corrupted", Toast.LENGTH_SHORT).show();
        dismiss();
    }

    private void downloadPdf() {

        // Before Android 10, writing to the public Downloads folder needs WRITE_EXTERNAL_STORAGE;
        // when it is missing, this call only requests it with code 555 and saves nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && androidx.core.content.ContextCompat.checkSelfPermission(this.context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            androidx.core.app.ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 555);
        }

        else {

            try {

                if (StorageHelper.isExternalStorageReadableAndWritable()) {

                    String fileName = null;

                    // Trimming and removing inner spaces turns " Lohn Abrechnung " into
                    // "LohnAbrechnung.pdf".
                    fileName = pdfTitle.trim().replace(" ", "") + ".pdf";


                    File f = null;
                    // Target in the public Downloads folder, written only on the branch before
                    // Android 10.
                    File downloadfile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + fileName);
                    InputStream in = null;

                    if (fromAssets) f = AssetFileHelper.copyAssetToCache(this.context, filePath);
                    else f = new File(filePath);

                    if (f != null) {
                        try {
                            in = new FileInputStream(f);
                            // from Android 10 on the user picks the target through the document picker
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                                Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                                intent.addCategory(Intent.CATEGORY_OPENABLE);
                                intent.setType(AppUtils.getMimeType(fileName));
                                intent.putExtra(Intent.EXTRA_TITLE, fileName);
                                // The copy happens later in onActivityResult, once the user has
                                // chosen a location.
                                startActivityForResult(intent, 400);

                                return;
                            } else {

                                OutputStream out = new FileOutputStream(downloadfile);

                                byte[] buffer = new byte[1024];
                                int read;
                                while ((read = in.read(buffer)) > 0) {
                                    out.write(buffer, 0, read);
                                }

                                out.close();
                                out = null;

                                in.close();
                                in = null;
                            }
                        } catch (IOException exc) {
                            AppUtils.showMessageDialog(this.context, this.context.getString(R.string.error_saving_file), getString(R.string.ok), getString(R.string.close), 0, true);
                            return;
                        }
                    }

                    // Registers the written file with DownloadManager so it appears in the
                    // system's downloads list; the last argument true also shows a notification.
                    DownloadManager downloadManager = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);

                    downloadManager.addCompletedDownload(fileName, this.context.getString(R.string.pdf_file), true, AppUtils.getMimeType(fileName), downloadfile.getAbsolutePath(), downloadfile.length(), true);

                    Toast.makeText(this.context, fileName + " " + this.context.getString(R.string.saved), Toast.LENGTH_LONG).show();

                } else {
                    AppUtils.showMessageDialog(this.context, this.context.getString(R.string.memory_full), getString(R.string.ok), getString(R.string.close), 0, true);
                    return;
                }
            } catch (Exception ex) {
                AppUtils.showMessageDialog(this.context, this.context.getString(R.string.error_saving_file), getString(R.string.ok), getString(R.string.close), 0, true);
                return;
            }
        }
    }

    /**
     * Any exception while opening or configuring the viewer, including a missing asset, closes the
     * fragment through onPdfCorrupted with a toast.
     */
    private void loadPdf(String filePath) {
        if (TextUtils.isEmpty(filePath)) onPdfCorrupted();

        try {

            File f = null;
            if (fromAssets) f = AssetFileHelper.copyAssetToCache(context, filePath);
            else f = new File(filePath);

            pdfView.fromFile(f)
                    .enableAnnotationRendering(true)
                    .linkHandler(new LinkHandler() {
                        @Override
                        public void handleLinkEvent(LinkTapEvent link) {

                            // Tapped links open through ACTION_VIEW; if no app can handle the URI,
                            // the exception is swallowed and the tap does nothing.
                            final String uri = link.getLink().getUri();

                            try {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                                startActivity(browserIntent);
                            } catch (Exception exc) {

                            }
                        }

                    })
                    .onDrawAll(new OnDrawListener() {
                        @Override
                        public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {
                            // separator line between pages
                            if (pdfView.getPageCount() > 1) {
                                Paint paint = new Paint();
                                paint.setColor(context.getColor(R.color.accent_color));
                                canvas.drawRect(0, pageHeight, pageWidth, pageHeight + AppUtils.dpToPx(3, context), paint);
                            }
                        }
                    })
                    .load();

            // The file-name label appears only when the session flag equals 1. Asset files show
            // the cached file's name, e.g. "terms.pdf" for "docs/terms.pdf", and other files show
            // downloadFileName.
            if (ThisApplication.sessionManager.showFileName == 1) {
                this.titleView.setVisibility(View.VISIBLE);
                if (fromAssets) this.titleView.setText(f.getName());
                else this.titleView.setText(downloadFileName);
            }
        } catch (Exception exc) {
            onPdfCorrupted();
        }

    }

    /**
     * Static helpers that copy an asset out of the APK into a real file, since the viewer and the
     * save paths work on a File.
     */
    private static abstract class AssetFileHelper {

        /**
         * Copies until read returns -1 and closes both streams in nested finally blocks, so the
         * output is closed even if closing the input throws; the caller's stream is consumed and
         * closed here.
         */
        public static void copyStream(InputStream in, File dst) throws IOException {
            OutputStream out = null;
            try {
                out = new FileOutputStream(dst);
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            } finally {
                try {
                    if (in != null) in.close();
                } finally {
                    if (out != null) out.close();
                }
            }
        }

        /**
         * The cache file mirrors the asset's relative path, e.g. "docs/terms.pdf" becomes
         * cacheDir/docs/terms.pdf, and is overwritten on each call, so every load and save makes a
         * fresh copy.
         */
        public static File copyAssetToCache(Context ctx, String file) throws IOException {
            File f = new File(ctx.getCacheDir(), file);
            InputStream in = null;
            //create output directory if it doesn't exist
            if (file.contains("/")) f.getParentFile().mkdirs();

            in = ctx.getAssets().open(file);
            copyStream(in, f);
            return f;
        }

    }
}
