/*
 * Builds one labelled spinner for each list in the incoming SelectedItems, showing each element's
 * file name, and reports the choices through shared application state. data.items and data.labels
 * are parallel lists, and the spinners list keeps the same order, so index i means the same list
 * in all three. On select, the chosen elements and the tag go into ThisApplication.sessionManager.
 * The selectionListener stored there is then called once and cleared. A listener must therefore be
 * placed in that state before the user confirms.
 */
package selronor.randstad.com.selronor.view_components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import app.secure.AppState;
import callbacks.SelectionListener;
import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.global.ThisApplication;

/** Lets the user choose one entry of each list of the SelectedItems it is given (e.g. year, month, day). */
public class SelectionActivity extends AppCompatActivity {

    /**
     * Filled in onCreate in the same order as data.items.
     */
    ArrayList<Spinner> spinners = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selection);
        // The data extra must be present. The elements of each inner list must be Attachment
        // instances, because their file names fill the spinners.
        final SelectedItems data = getIntent().getParcelableExtra("data");
        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
        LinearLayout lists = findViewById(R.id.selection_lists);
        // labels needs at least as many entries as items, since both are read with the same i.
        for (int i = 0; i < data.items.size(); i++) {
            TextView label = new TextView(this);
            label.setText((String) data.labels.get(i));
            lists.addView(label);
            ArrayList<String> names = new ArrayList<>();
            for (Object item : (ArrayList) data.items.get(i))
                names.add(((Attachment) item).getFileName());
            Spinner spinner = new Spinner(this);
            spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, names));
            lists.addView(spinner);
            spinners.add(spinner);
        }
        // Each spinner's selected position picks the element at that position in its list;
        // position 2 of the second spinner picks the third element of the second list. Every list
        // must be non-empty: an empty spinner reports position -1, and get then throws.
        findViewById(R.id.select_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Object> chosen = new ArrayList<>();
                for (int i = 0; i < spinners.size(); i++)
                    chosen.add(((ArrayList) data.items.get(i)).get(spinners.get(i).getSelectedItemPosition()));
                // selectionListener must be set before this click. It is cleared afterwards, so it
                // fires at most once per selection.
                AppState state = ThisApplication.sessionManager;
                state.selectionTag = getIntent().getStringExtra("tag");
                state.selectionItems = chosen;
                ((SelectionListener) state.selectionListener).onItemsSelected(state.selectionTag, chosen);
                state.selectionListener = null;
                finish();
            }
        });
        // Closes without touching the session state, so the stored listener is not called and
        // stays set.
        findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * host must be an Activity, since it is cast for startActivityForResult, and request code 9776
     * marks this screen's result. Only the id of v is used, and the new screen fades in.
     */
    public static void launchSelection (Context host, View v, SelectedItems items, String sTitle, String passedTag, Boolean showFilter) {

        Intent i = new Intent(host, SelectionActivity.class);
        i.putExtra("title", sTitle);
        i.putExtra("data", items);
        i.putExtra("viewID", v.getId());
        i.putExtra("tag", passedTag);
        i.putExtra("singleChoice", showFilter);
        ((Activity) host).startActivityForResult(i, 9776);
        ((Activity) host).overridePendingTransition(android.R.anim.fade_in, 0);
    }
}
