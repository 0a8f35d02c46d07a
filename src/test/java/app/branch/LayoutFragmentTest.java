/*
 * Shows the warning dialog with the dialog_theme style and setCancelable(false), checks that its
 * view is a TextView holding root_warning, renders it, and then checks that a back press leaves it
 * showing.
 */
package app.branch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.login.ScreenTestBase;
import selronor.randstad.com.selronor.R;

/** A4: the root warning is shown and can't be dismissed. */
@RunWith(RobolectricTestRunner.class)
public class LayoutFragmentTest extends ScreenTestBase {

    @Test
    public void rootWarningStaysOnBack() throws Exception {
        LayoutFragment warning = new LayoutFragment();
        warning.setStyle(0, R.style.dialog_theme);
        // setCancelable must be called before show, since it is what makes the back press below
        // have no effect.
        warning.setCancelable(false);
        warning.show(activity.getSupportFragmentManager(), "");
        idle();
        // The fragment's root view is itself the TextView.
        assertEquals(activity.getString(R.string.root_warning), ((TextView) warning.requireView()).getText().toString());
        draw(warning.getDialog().getWindow().getDecorView(), "root_warning");

        warning.getDialog().onBackPressed();
        idle();
        // After the back press and an idle, the dialog is still showing.
        assertTrue(warning.getDialog().isShowing());
    }
}
