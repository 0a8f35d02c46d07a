/*
 * Robolectric tests of BaseFragment check two behaviours: how it finds its host, and the loading
 * overlay it adds and removes through the activity's support fragment manager. Each test shows the
 * fragment and then idles the main looper, so that queued fragment transactions run before
 * anything is asserted. The last test hides the overlay after the activity was paused and stopped,
 * when the manager has already saved its state.
 */
package selronor.randstad.com.selronor.view_components;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest {

    @Test
    public void findHostTakesTheTargetFragmentBeforeTheActivity() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment target = new Fragment();
        // commitNow adds the target synchronously, so it is already attached to fm when the dialog
        // fragments are shown and linked to it.
        fm.beginTransaction().add(target, "target").commitNow();

        BaseFragment withTarget = new BaseFragment();
        withTarget.setTargetFragment(target, 0);
        withTarget.show(fm, "withTarget");
        BaseFragment plain = new BaseFragment();
        plain.show(fm, "plain");
        // show() only queues its transaction; idling the main looper runs it, so both fragments
        // are attached before findHost is called.
        shadowOf(Looper.getMainLooper()).idle();

        // A fragment with a target fragment reports that target, and one without reports the
        // activity.
        assertSame(target, withTarget.findHost());
        assertSame(activity, plain.findHost());
    }

    @Test
    public void loadingOverlayIsShownAndHidden() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        BaseFragment fragment = new BaseFragment();
        fragment.show(activity.getSupportFragmentManager(), "base");
        shadowOf(Looper.getMainLooper()).idle();

        fragment.showLoading();
        shadowOf(Looper.getMainLooper()).idle();
        // The overlay is looked up under the empty tag, so showLoading must register its
        // ProgressDialogFragment under "".
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("") instanceof ProgressDialogFragment);

        fragment.hideLoading();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(""));
    }

    @Test
    public void loadingOverlayHiddenAfterTheScreenStoppedIsGone() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        BaseFragment fragment = new BaseFragment();
        fragment.show(controller.get().getSupportFragmentManager(), "base");
        shadowOf(Looper.getMainLooper()).idle();
        fragment.showLoading();
        shadowOf(Looper.getMainLooper()).idle();

        controller.pause().stop(); // the answer comes after the user left the app: the screen's state is saved
        fragment.hideLoading();
        shadowOf(Looper.getMainLooper()).idle();
        // Once the state is saved, an ordinary commit throws IllegalStateException, so this checks
        // that hideLoading still removes the overlay without an exception.
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag(""));
    }
}
