/*
 * Wires two taps: the link shows the localized terms PDF in a PdfViewerFragment, and accept saves
 * the flag, dismisses and calls the host with true; no path here sends false.
 */
package app.terms;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import app.secure.PortalUtils;
import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.view_components.BaseFragment;
import selronor.randstad.com.selronor.view_components.PdfViewerFragment;

/**
 * Terms of use to accept after the first login: the link opens them, "accept" stores AcceptNUB=1 and
 * lets the host go on (TermsListener).
 */
public class TermsDialog extends BaseFragment {

    public interface TermsListener {
        void onNavigationAvailable(Boolean accepted);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_terms, container, false);

        // context must be a FragmentActivity or the cast throws; getLocalizedAssetName picks the
        // file from the base name and the pdf extension.
        view.findViewById(R.id.termsLink).setOnClickListener(v -> PdfViewerFragment
                .newInstance(PortalUtils.getLocalizedAssetName(context, "texte/dokumentePdf/NutzungsbedingungenApp", "pdf"), context.getString(R.string.terms), true)
                .show(((FragmentActivity) context).getSupportFragmentManager(), ""));

        view.findViewById(R.id.btn_accept).setOnClickListener(v -> {
            // apply() saves asynchronously; the flag is stored as the string "1", not a boolean.
            context.getSharedPreferences("randstad.randstadtportal", Context.MODE_PRIVATE).edit().putString("AcceptNUB", "1").apply();
            // A host without TermsListener makes this cast throw; a null host just skips the call.
            TermsListener listener = (TermsListener) findHost();
            dismiss();
            if (listener != null) {
                listener.onNavigationAvailable(true);
            }
        });
        return view;
    }
}
