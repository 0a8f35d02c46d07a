/*
 * Shows the license text resource in a scrollable TextView under a custom action bar whose back
 * arrow closes the screen. When no session id is set, the session timeout inherited from
 * SessionActivity is switched off.
 */
package selronor.randstad.com.selronor.rechtliches;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.global.ThisApplication;
import selronor.randstad.com.selronor.view_components.SessionActivity;

public class LizenzenActivity extends SessionActivity
{

    /**
     * Replaces the default title bar with custom_action_bar_dialog. All view lookups run only when
     * an action bar exists, so without one the title and back arrow are missing.
     */
    private void setupActionBar()
    {
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.PrimaryBlueLight)));
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setCustomView(R.layout.custom_action_bar_dialog);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            View view = actionBar.getCustomView();
            TextView titleView = view.findViewById(R.id.custom_session_title);
            titleView.setText("Lizenzen");
            ImageView backImg = view.findViewById(R.id.btn_back);
            backImg.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    finish();
                }
            });
        }
    }


    /**
     * Back finishes this screen, the same as the arrow in the action bar.
     */
    @Override
    public void onBackPressed()
    {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lizenzen);
        setupActionBar();

        // setTimeoutEnabled comes from SessionActivity and is turned off only when no session id
        // is set; otherwise the inherited default applies.
        if (ThisApplication.sessionManager.getSessionId().equals(""))
        {
            setTimeoutEnabled(false);
        }

        TextView txtView = findViewById(R.id.lizenzenTxtbox);
        // ScrollingMovementMethod lets the TextView scroll the long text itself instead of cutting
        // it off.
        txtView.setMovementMethod(new ScrollingMovementMethod());
        txtView.setText(getText(R.string.lizenzentext));
    }
}
