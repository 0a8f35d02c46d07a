/*
 * Shows a framework progress dialog inside a DialogFragment, with the theme chosen at construction
 * and an optional title and message applied in onCreateDialog.
 */
package selronor.randstad.com.selronor.view_components;

import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class ProgressDialogFragment extends DialogFragment {
    private int theme;
    private String message;
    private String title;

    public ProgressDialogFragment() {
        theme = ProgressDialog.STYLE_SPINNER;
    }


    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
        android.app.ProgressDialog dialog;
        // STYLE_SPINNER doubles as the "no theme" marker set by the no-argument constructor, so
        // that value builds the dialog with the activity's theme and any other value is passed as
        // a theme resource.
        if (theme == ProgressDialog.STYLE_SPINNER)
            dialog = new android.app.ProgressDialog(getActivity());
        else
            dialog = new android.app.ProgressDialog(getActivity(), theme);
        
        dialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        if (title != null)
            dialog.setTitle(title);
        if (message != null)
            dialog.setMessage(message);
        return dialog;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

    }

    public ProgressDialogFragment(int theme) {
        this.theme = theme;
    }

}
