/*
 * Keeps one lazily created shared manager that owns at most one progress dialog: show closes the
 * current dialog before opening a new non-cancelable one. The context passed to show must be a
 * FragmentActivity.
 */
package selronor.randstad.com.selronor.view_components;

import android.content.Context;

public class ProgressDialogManager {


    public static ProgressDialogManager instance;
    private ProgressDialogFragment dialog;

    public static ProgressDialogManager getInstance() {
        if(instance == null)
            instance = new ProgressDialogManager();
        return instance;
    }

    public void dismissDialog() {
        if(dialog != null) {
            // Allowing state loss lets the dialog close even after the activity has saved its
            // state.
            dialog.dismissAllowingStateLoss();
            dialog = null;
        }
    }

    public void show(Context ctx, int theme) {
        dismissDialog();
        if(this.dialog == null) {
            dialog = new ProgressDialogFragment(theme);
            dialog.setCancelable(false);
            dialog.show(((androidx.fragment.app.FragmentActivity)ctx).getSupportFragmentManager(), "");
        }
    }


}
