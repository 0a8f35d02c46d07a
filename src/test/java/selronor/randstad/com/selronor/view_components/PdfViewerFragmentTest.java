/*
 * Robolectric tests of PdfViewerFragment, which is built by newInstance from an asset path, a
 * title and a flag, and of the two terms screens. The first test checks the header title, then the
 * download button, which starts a create-document request named after the title. It then feeds
 * back the chosen Uri under request code 400 and expects the asset's bytes in that Uri, a
 * confirming toast, and a close button that removes the dialog. The second test checks that the
 * title survives recreation of the activity. The third follows the app terms' first link to the
 * portal terms activity and checks that the page its WebView loads is a bundled asset.
 */
package selronor.randstad.com.selronor.view_components;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.rechtliches.Nutzungsbedingungen_AppActivity;
import selronor.randstad.com.selronor.rechtliches.Nutzungsbedingungen_PortalActivity;

@RunWith(RobolectricTestRunner.class)
public class PdfViewerFragmentTest {

    /**
     * Path inside the app's assets; it is used both to open the viewer and to read the bytes the
     * saved copy must match.
     */
    private static final String ASSET = "texte/dokumentePdf/Impressum20210607.pdf";

    /** The document picker's side: names the document the user created. */
    public static class Documents extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{uri.getLastPathSegment()});
            return cursor;
        }
        /**
         * Every Uri is reported as PDF; the write methods do nothing, because the test only needs
         * names from this provider.
         */
        @Override public String getType(Uri uri) { return "application/pdf"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void showsTheDocumentAndSavesItWhereTheUserChooses() throws Exception {
        // External storage reports as mounted for the whole test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        PdfViewerFragment viewer = PdfViewerFragment.newInstance(ASSET, "Impressum", true);
        viewer.show(activity.getSupportFragmentManager(), "pdf");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Impressum", ((TextView) viewer.getView().findViewById(R.id.headerTitle)).getText().toString());

        viewer.getView().findViewById(R.id.pdfActionDownload).performClick();
        // The download click opens no file itself; it starts the system save dialog, which
        // Robolectric records as the next started activity.
        Intent saveAs = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, saveAs.getAction());
        assertEquals("Impressum.pdf", saveAs.getStringExtra(Intent.EXTRA_TITLE));

        // Registering the provider under the "documents" authority lets name queries on the
        // created Uri reach Documents.
        Robolectric.setupContentProvider(Documents.class, "documents");
        Uri created = Uri.parse("content://documents/Impressum.pdf");
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // Anything the viewer writes to the created Uri ends up in saved.
        shadowOf(activity.getContentResolver()).registerOutputStream(created, saved);
        // Hands the fragment the save dialog's answer directly: request code 400, RESULT_OK and
        // the created Uri as data.
        viewer.onActivityResult(400, Activity.RESULT_OK, new Intent().setData(created));
        try (InputStream in = activity.getAssets().open(ASSET)) {
            // The saved file must equal the asset byte for byte.
            assertArrayEquals(in.readAllBytes(), saved.toByteArray());
        }
        assertEquals("Impressum.pdf wurde gespeichert.", ShadowToast.getTextOfLatestToast());

        viewer.getView().findViewById(R.id.pdfActionClose).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Closing removes the dialog from the fragment manager.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("pdf"));
    }

    @Test
    public void theDocumentAndItsTitleStayWhenTheScreenIsRecreated() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        PdfViewerFragment.newInstance(ASSET, "Impressum", true).show(controller.get().getSupportFragmentManager(), "pdf");
        shadowOf(Looper.getMainLooper()).idle();
        controller.recreate(); // e.g. after a rotation
        shadowOf(Looper.getMainLooper()).idle();
        // After recreation the manager restores the fragment under the same tag, and its rebuilt
        // header must still show the title.
        PdfViewerFragment viewer = (PdfViewerFragment) controller.get().getSupportFragmentManager().findFragmentByTag("pdf");
        assertEquals("Impressum", ((TextView) viewer.getView().findViewById(R.id.headerTitle)).getText().toString());
    }

    @Test
    public void theAppTermsLinkOpensThePortalTerms() throws Exception {
        Nutzungsbedingungen_AppActivity terms = Robolectric.setupActivity(Nutzungsbedingungen_AppActivity.class);
        TextView text = terms.findViewById(R.id.nutzungsbedingungen_app_text);
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
        // Advances the clock by 500 ms so any delayed start of the next activity has run before it
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent portalTerms = shadowOf(terms).getNextStartedActivity();
        assertEquals(Nutzungsbedingungen_PortalActivity.class.getName(), portalTerms.getComponent().getClassName());

        // The portal activity is started with exactly the intent the link produced.
        Nutzungsbedingungen_PortalActivity portal = Robolectric.buildActivity(Nutzungsbedingungen_PortalActivity.class, portalTerms).setup().get();
        String page = shadowOf((WebView) portal.findViewById(R.id.nutzungsbedingungen_portal_box)).getLastLoadedUrl();
        assertEquals("file:///android_asset/texte/rechtliches/allgemeine_nutzungsbedingungen_mein_randstad_portal_2.html", page);
        // Opening the asset named by the loaded URL throws IOException if it is absent, so this
        // fails the test when the page is not bundled.
        portal.getAssets().open(page.substring("file:///android_asset/".length())).close();
    }
}
