/*
 * Renders an array of MeinRandstadRow entries, choosing for each row either a title-only layout or
 * a layout with title, subtitle and body. Rows with a link open it in a viewer on tap. Rows with a
 * phone number make their subtitle start a call, first asking the hosting Activity for CALL_PHONE
 * when it is not granted. setRows must be called before the list asks for a count, since getCount
 * reads rows.length.
 */
package app.adapters;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.classes.MeinRandstadRow;

public class PortalRowAdapter extends BaseAdapter {

    Context context;
    private MeinRandstadRow[] rows;
    private Intent callIntent;
    /**
     * Request code passed to requestPermissions, so the Activity can recognise the CALL_PHONE
     * result.
     */
    public int callPermissionRequestCode = 120;

    public PortalRowAdapter(Context c){
        this.context = c;
    }

    public void setRows(MeinRandstadRow[] rows) {
        this.rows = rows;
    }

    @Override
    public int getCount() {
        return rows.length;
    }

    @Override
    public Object getItem(int i) {
        return rows[i];
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        MeinRandstadRow row = rows[i];
        String title = row.sTitel;
        String subtitle = row.sSubtitel;
        String body = row.sBody;
        final String linkUrl = row.sLinkURL;
        Boolean hasTel = row.bHasTel;
        final String tel = row.sTel;

        LayoutInflater inflater = LayoutInflater.from(context);

        // The title-only layout is chosen only when both subtitle and body are empty, and these
        // strings must be non-null because equals is called on them.
        if (subtitle.equals("") && body.equals("")) {
            view = inflater.inflate(R.layout.module_table_row_without_subtitle, null);

            TextView titleLabel = (TextView) view.findViewById(R.id.MeinRandstad_title_textview);
            titleLabel.setText(title);
        } else {
            view = inflater.inflate(R.layout.module_table_row_with_subtitle, null);

            TextView titleLabel = (TextView) view.findViewById(R.id.MeinRandstad_title_textview);
            TextView subtitleLabel = (TextView) view.findViewById(R.id.MeinRandstad_subtitle_textview);
            TextView bodyLabel = (TextView) view.findViewById(R.id.MeinRandstad_body_textview);

            titleLabel.setText(title);
            subtitleLabel.setText(subtitle);
            bodyLabel.setText(body);

            // The subtitle is hidden when empty; for example, an empty subtitle with body "x" uses
            // the subtitle layout but shows only title and body.
            subtitleLabel.setVisibility(subtitle.equals("") ? View.GONE : View.VISIBLE);
            //Add click listener to phone number
            if (hasTel) {
                // The phone link is only wired in the subtitle layout, so a title-only row never
                // offers a call even when bHasTel is set.
                subtitleLabel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String callTel = "tel:" + tel;
                        // The intent is kept in callIntent, and without permission only the
                        // request is made here, so the call is not started.
                        callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse(callTel));
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CALL_PHONE}, callPermissionRequestCode);
                        } else {
                            context.startActivity(callIntent);
                        }
                    }
                });
            }
        }
        // Tags the row view with its position, boxed as an Integer.
        view.setTag(Integer.valueOf(i));

        // An empty sLinkURL leaves the row without a click listener; otherwise a tap sends
        // ACTION_VIEW with the parsed URL.
        if (!linkUrl.equals("")) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(linkUrl));
                    context.startActivity(intent);
                }
            });
        }


        return view;
    }
}
