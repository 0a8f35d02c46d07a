package selronor.randstad.com.selronor;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** What a person sees: the texts of the visible views (activity, then its open dialogs), a PNG of it, and waiting for it. */
final class Screen {

    /**
     * Returns the activity's decor view first, then the decor view of each dialog that is still
     * showing and has a window. png relies on this order and takes index 0 as the background.
     */
    static List<View> windows(Activity activity) {
        List<View> windows = new ArrayList<>();
        windows.add(activity.getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null) windows.add(dialog.getWindow().getDecorView());
        }
        return windows;
    }

    static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        for (View window : windows(activity)) collect(window, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown also checks the ancestors, so a hidden container drops its whole subtree from
        // the list.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // An empty TextView adds nothing. An empty EditText adds its hint in brackets, for
            // example "[Benutzername]", so empty fields still show up in the output.
            if (tv.getText().length() > 0) texts.add(tv.getText().toString());
            else if (tv instanceof EditText && tv.getHint() != null) texts.add("[" + tv.getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    /** Draws the activity and, dimmed behind each, its open dialogs centred on it, into a PNG. */
    static void png(Activity activity, File file) throws Exception {
        List<View> windows = windows(activity);
        View root = windows.get(0);
        // The size comes from the laid-out activity window. A root with zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A new ARGB_8888 bitmap is transparent, and PNG keeps alpha, so white is painted first.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        for (View dialog : windows.subList(1, windows.size())) {
            // Black at alpha 0x99 (153/255, about 60 %) dims everything drawn so far. Each later
            // dialog therefore also dims the dialogs before it.
            canvas.drawColor(0x99000000);
            canvas.save();
            // Centres the dialog. For example, a root 1080 wide and a dialog 900 wide gives an
            // offset of (1080 - 900) / 2 = 90.
            canvas.translate((root.getWidth() - dialog.getWidth()) / 2f, (root.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
            // Undoes the translation so the next dialog is centred from the origin again.
            canvas.restore();
        }
        // The path must name a parent directory; missing directories are created.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Runs the main looper (and its delayed messages) until the condition holds; server answers come from other threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 200 rounds: 20 s of looper time and about 4 s of real sleep for the other
        // threads. It does not fail when the condition never holds; the caller's next assertion
        // must catch that.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // Runs whatever became due in the last round, even when the condition already held.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the screen settle: its delayed work and the server's answers (about 3 s of app time). */
    static void settle() throws InterruptedException {
        // Checks no condition: 15 × 200 ms = 3 s of looper time plus 15 × 30 ms of real sleep.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            Thread.sleep(30);
        }
    }

    private Screen() {
    }
}
