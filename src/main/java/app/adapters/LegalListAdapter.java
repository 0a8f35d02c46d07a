/*
 * Lists legal entries by their getsTitel text and opens the matching document when a row is
 * tapped. Each row's getsAbsprung value picks the action: three values open a localized PDF asset
 * in a PdfViewerFragment, "Lizenzen" starts LizenzenActivity, and any other value does nothing.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import app.secure.PortalUtils;
import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.classes.NutzungsbedingungenRow;
import selronor.randstad.com.selronor.rechtliches.LizenzenActivity;
import selronor.randstad.com.selronor.view_components.PdfViewerFragment;

public class LegalListAdapter extends BaseAdapter {

    Context context;
    /**
     * Elements are cast to NutzungsbedingungenRow in getView, and a null list gives a count of 0.
     */
    ArrayList items;

    public LegalListAdapter(Context c, ArrayList items) {
        this.context = c;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // A new row is inflated on every call, ignoring the recycled view.
        view = inflater.inflate(R.layout.legal_list_item, null);

        TextView titleLabel = (TextView) view.findViewById(R.id.legal_list_item_title);
        String title = ((NutzungsbedingungenRow) items.get(i)).getsTitel();
        // Final so the click listener can read it after getView has returned.
        final String target = ((NutzungsbedingungenRow) items.get(i)).getsAbsprung();

        titleLabel.setText(title);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String source = null;
                String sourceTitle = null;

                // Only the three PDF cases reach the viewer below with source and title set,
                // because the other branches return before it.
                switch (target) {
                    case "Datenschutz":
                        // The base path and the "pdf" extension go to
                        // PortalUtils.getLocalizedAssetName, whose result becomes the viewer's
                        // source.
                        source = PortalUtils.getLocalizedAssetName(context, "texte/dokumentePdf/PrivacyPolicy", "pdf");
                        sourceTitle = "Privacy Policy";
                        break;
                    case "Nutzungsbedingungen":
                        source = PortalUtils.getLocalizedAssetName(context, "texte/dokumentePdf/NutzungsbedingungenApp", "pdf");
                        sourceTitle = context.getString(R.string.agbs);
                        break;
                    case "Nutzungsbedingungen2":
                        source = PortalUtils.getLocalizedAssetName(context, "texte/dokumentePdf/allgemeine_nutzungsbedingungen_mein_randstad_portal_2", "pdf");
                        sourceTitle = context.getString(R.string.agbs);
                        break;
                    case "Lizenzen":
                        Intent lizenzenIntent = new Intent(context, LizenzenActivity.class);
                        context.startActivity(lizenzenIntent);
                        return;
                    default:
                        return;
                }


                // Needs the context to be a FragmentActivity, since the dialog is shown through
                // its support fragment manager with an empty tag.
                PdfViewerFragment
                        .newInstance(source, sourceTitle, true)
                        .show(((FragmentActivity) context).getSupportFragmentManager(), "");

            }
        });

        return view;
    }
}
