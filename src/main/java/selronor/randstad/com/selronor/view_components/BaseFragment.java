/*
 * Base dialog fragment that keeps a context, shows and hides a loading dialog, and finds who
 * should receive its results. findHost tries the target fragment, then the parent fragment, then a
 * host given through setHost, then the context. Subclasses cast that result to their own callback
 * interface. Once the activity exists, the dialog window's callback is wrapped so touches inside
 * the dialog still reach the activity's onUserInteraction, which SessionActivity uses to restart
 * its idle timer. The context is set in onAttach and is refilled from getActivity in
 * onActivityCreated and onResume when it is still null.
 */
package selronor.randstad.com.selronor.view_components;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import androidx.fragment.app.DialogFragment;

import selronor.randstad.com.selronor.R;

public class BaseFragment extends DialogFragment {

    /**
     * Set in onAttach. It is the context for the loading dialog and the last fallback of findHost.
     */
    public Context context;
    /**
     * Result receiver set through setHost. findHost checks it only after the target and parent
     * fragments.
     */
    private Object host;

    /**
     * Stays null until showLoading runs, so calling hideLoading before any showLoading does
     * nothing.
     */
    private ProgressDialogManager loadingOverlay = null;

    @Override
    public void onResume() {
        super.onResume();
        // Fallback for when onAttach did not leave a context.
        if (context == null) context = getActivity();
    }

    /**
     * Dismisses the loading dialog taken by the last showLoading call. If the first dismissal
     * throws IllegalStateException, dismissDialog is called once more, and a second exception goes
     * to the caller.
     */
    public void hideLoading() {
        try {
            if (this.loadingOverlay != null) this.loadingOverlay.dismissDialog();
        } catch (IllegalStateException e) {
            this.loadingOverlay.dismissDialog();
        }
    }

    /**
     * Returns the first non-null value among target fragment, parent fragment, host and context.
     * Exceptions from the fragment lookups are swallowed and count as not found. The result is
     * null only when all four are null, and callers such as DateTimePickerFragment cast it to a
     * listener type.
     */
    public Object findHost() {

        Object foundHost = null;

        try {
            foundHost = getTargetFragment();
        } catch (Exception e) {}
        if (foundHost != null) return foundHost;

        try {
            foundHost = getParentFragment();
        } catch (Exception e) {}
        if (foundHost != null) return foundHost;

        try {
            if (host != null) foundHost = host;
        } catch (Exception e) {}
        if (foundHost != null) return foundHost;

        try {
            foundHost = context;
        } catch (Exception e) {}
        return foundHost;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (context == null) context = getActivity();

        // The dialog's window has its own callback, separate from the activity's, so without this
        // wrapper touches in the dialog would never trigger Activity.onUserInteraction.
        Window window = getDialog().getWindow();
        if (window != null) {
            // The old callback becomes the delegate, so the dialog still handles every event as
            // before.
            window.setCallback(new WindowCallbackWrapper(window.getCallback(), getActivity()));
        }
    }

    public void setHost(Object host) {
        this.host = host;
    }

    /**
     * Takes the instance from ProgressDialogManager.getInstance and shows it on context, which
     * must already be set. An IllegalStateException while showing is swallowed, and then no
     * loading dialog appears.
     */
    public void showLoading() {
        try {
            this.loadingOverlay = ProgressDialogManager.getInstance();
            this.loadingOverlay.show(context, R.style.loading_progress_dialog);
        } catch (IllegalStateException e) {
            return;
        }
    }

    /**
     * Window callback that passes every call unchanged to the wrapped delegate. The one addition
     * is that touch events first tell the given activity about user interaction.
     */
    public class WindowCallbackWrapper implements Window.Callback {

        private final Window.Callback delegate;
        private final Activity activity;

        public WindowCallbackWrapper(Window.Callback delegate, Activity activity) {
            this.delegate = delegate;
            this.activity = activity;
        }

        @Override
        public boolean dispatchGenericMotionEvent(MotionEvent motionEvent) {
            return delegate.dispatchGenericMotionEvent(motionEvent);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent keyEvent) {
            return delegate.dispatchKeyEvent(keyEvent);
        }

        @Override
        public boolean dispatchKeyShortcutEvent(KeyEvent keyEvent) {
            return delegate.dispatchKeyShortcutEvent(keyEvent);
        }

        @Override
        public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
            return delegate.dispatchPopulateAccessibilityEvent(accessibilityEvent);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent motionEvent) {
            // Only press, release and move count as interaction, and cancel and other actions pass
            // straight through. The delegate still gets every event, and returning its result
            // keeps normal dispatch.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN ||
                    motionEvent.getAction() == MotionEvent.ACTION_UP ||
                    motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                // getActivity can return null when the fragment is detached, hence this check.
                if (activity != null) {
                    activity.onUserInteraction();
                }
            }
            return delegate.dispatchTouchEvent(motionEvent);
        }

        @Override
        public boolean dispatchTrackballEvent(MotionEvent motionEvent) {
            return delegate.dispatchTrackballEvent(motionEvent);
        }

        @Override
        public void onActionModeFinished(ActionMode actionMode) {
            delegate.onActionModeFinished(actionMode);
        }

        @Override
        public void onActionModeStarted(ActionMode actionMode) {
            delegate.onActionModeStarted(actionMode);
        }

        @Override
        public void onAttachedToWindow() {
            delegate.onAttachedToWindow();
        }

        @Override
        public void onContentChanged() {
            delegate.onContentChanged();
        }

        @Override
        public boolean onCreatePanelMenu(int featureId, Menu menu) {
            return delegate.onCreatePanelMenu(featureId, menu);
        }

        @Override
        public View onCreatePanelView(int featureId) {
            return delegate.onCreatePanelView(featureId);
        }

        @Override
        public void onDetachedFromWindow() {
            delegate.onDetachedFromWindow();
        }

        @Override
        public boolean onMenuItemSelected(int featureId, MenuItem menuItem) {
            return delegate.onMenuItemSelected(featureId, menuItem);
        }

        @Override
        public boolean onMenuOpened(int featureId, Menu menu) {
            return delegate.onMenuOpened(featureId, menu);
        }

        @Override
        public void onPanelClosed(int featureId, Menu menu) {
            delegate.onPanelClosed(featureId, menu);
        }

        @Override
        public boolean onPreparePanel(int featureId, View view, Menu menu) {
            return delegate.onPreparePanel(featureId, view, menu);
        }

        @Override
        public void onWindowAttributesChanged(WindowManager.LayoutParams layoutParams) {
            delegate.onWindowAttributesChanged(layoutParams);
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            delegate.onWindowFocusChanged(hasFocus);
        }

        @Override
        public boolean onSearchRequested() {
            return delegate.onSearchRequested();
        }

        @Override
        public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
            return delegate.onWindowStartingActionMode(callback);
        }

        @Override
        public boolean onSearchRequested(SearchEvent searchEvent) {
            return delegate.onSearchRequested(searchEvent);
        }

        @Override
        public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
            return delegate.onWindowStartingActionMode(callback, type);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Main source of the context. The other lifecycle methods fill it only while it is still
        // null.
        this.context = context;
    }
}
