/*
 * Shows a language list in which each SpracheAuswahlItem becomes either a header row or a
 * selectable row. The caller passes the list and an OnLanguageClickListener at construction.
 * getView inflates the matching layout for each item and sends taps back to the listener with the
 * position and item, so any selection change is left to the caller.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.classes.SpracheAuswahlItem;

public class LanguageAdapter extends BaseAdapter {

    Context context;
    ArrayList<SpracheAuswahlItem> items;
    OnLanguageClickListener listener;

//INTERFACE
    public interface OnLanguageClickListener
    {
        /**
         * Receives the position and item of a tapped row; both the mark button and the row itself
         * report here.
         */
        void onItemClick(int position, SpracheAuswahlItem item);
    }

//CONSTRUCTOR
    public LanguageAdapter(Context context, ArrayList<SpracheAuswahlItem> items, OnLanguageClickListener listener)
    {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

//OVERRIDDEN METHODS
    @Override
    public int getCount() {

        // A null list counts as empty.
        if(items!=null)
            return items.size();
        else return 0;
    }
    @Override
    public Object getItem(int position) {
        try {
            // An out-of-range position or a null list ends in the catch, which prints the stack
            // trace and returns null instead of throwing.
            return items.get(position);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id matches its item only while the list order
        // stays the same.
        return position;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater = LayoutInflater.from(context);

        final SpracheAuswahlItem item = items.get(position);

        // A null item skips inflation and returns convertView as passed, which may be null or a
        // recycled row.
        if(item!=null) {

            // type -2 marks a header row
            if (item.getType() == -2) {
                convertView = inflater.inflate(R.layout.language_header_view, null);
                convertView.setBackgroundColor(context.getResources().getColor(R.color.grau1));
            } else {
                convertView = inflater.inflate(R.layout.language_view, null);

                TextView item_text = convertView.findViewById(R.id.textfeld_text);
                item_text.setText(item.getText());
                // Checked items get linkBlue text; other rows keep the layout's default color,
                // because every row is freshly inflated.
                if (item.isChecked()) item_text.setTextColor(context.getColor(R.color.linkBlue));

                ImageView check_button = convertView.findViewById(R.id.button_mark);

                // An icon value of -1 leaves the button's layout background in place.
                if(item.getIcon()!=-1) {
                    check_button.setBackgroundResource(item.getIcon());
                }

                check_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        if(listener!=null)
                            listener.onItemClick(position, item);
                    }
                });

                // The whole row reports the same click as the button, so a tap on either reaches
                // the listener.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        if(listener!=null)
                            listener.onItemClick(position, item);
                    }
                });
            }
        }
        return convertView;
    }

}
