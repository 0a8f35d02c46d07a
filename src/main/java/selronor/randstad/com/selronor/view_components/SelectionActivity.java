package selronor.randstad.com.selronor.view_components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public abstract class SelectionActivity extends AppCompatActivity {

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
