/*
 * Displays the app terms of use as styled text, with one tappable word that opens the portal terms
 * screen and a button that opens the license screen. onCreate locks the screen to portrait, builds
 * the action bar and drops the session timeout when no session id is set. It then marks up the
 * resource text with spans before handing it to the TextView. Both span positions are found by
 * searching the same string resource, so the resource must contain both phrases used here.
 */
package selronor.randstad.com.selronor.rechtliches;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.global.ThisApplication;
import selronor.randstad.com.selronor.view_components.SessionActivity;
import selronor.randstad.com.selronor.view_components.UIRSPTButton;

public class Nutzungsbedingungen_AppActivity extends SessionActivity
{
    /**
     * Custom action bar titled for the app terms; its back arrow finishes the activity.
     */
    private void setupActionBar()
    {
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.PrimaryBlueLight)));
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setCustomView(R.layout.custom_action_bar_dialog);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            View view = actionBar.getCustomView();
            TextView titleView = view.findViewById(R.id.custom_session_title);
            titleView.setText("Nutzungsbedingungen APP");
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

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_nutzungsbedingungen_app);
        setupActionBar();
        if (ThisApplication.sessionManager.getSessionId().equals(""))
        {
            setTimeoutEnabled(false);
        }


        UIRSPTButton nutzungsbedingungen_mein_button = findViewById(R.id.nutzungsbedingungen_mein_button);
        // licenseClickListener is a field initialized when the object is constructed, so it is
        // already set before onCreate uses it here.
        nutzungsbedingungen_mein_button.setOnClickListener(licenseClickListener);

        // The span offsets below are computed on this same resource text, which keeps the indices
        // valid for spannableString.
        SpannableString spannableString = new SpannableString(this.getString(R.string.nutzungsbedingungen_app_text));
        ClickableSpan clickableSpan = new ClickableSpan()
        {
            @Override
            public void onClick(@NonNull View widget)
            {
                // The portal terms screen opens 500 ms after the tap rather than at once. The
                // Handler binds to the looper of the thread that handles the click, which is the
                // main thread.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Intent intent = new Intent(Nutzungsbedingungen_AppActivity.this, Nutzungsbedingungen_PortalActivity.class);
                        // SINGLE_TOP reuses an instance that is already on top instead of stacking
                        // a second one; the start uses request code 1000.
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivityForResult(intent, 1000);
                    }
                }, 500);
            }
        };

        String titleText = "Nutzungsbedingungen für Accounts der Randstad Apps";
        // indexOf returns -1 when the phrase is missing, and setSpan then throws, so the resource
        // text and this literal must match exactly.
        int startIndexOfLink = this.getString(R.string.nutzungsbedingungen_app_text).indexOf("Nutzungsbedingungen für Accounts der Randstad Apps");
        // Enlarges the heading by 20 percent; for a heading found at index 0 the span covers 0 to
        // 50, the length of the literal.
        spannableString.setSpan(new RelativeSizeSpan(1.2f), startIndexOfLink, startIndexOfLink + titleText.length(), 0); // set title size

        String textWithLink = "hier";
        // Only the first occurrence of "hier" becomes the link, even when that occurrence sits
        // inside a longer word earlier in the text.
        startIndexOfLink = this.getString(R.string.nutzungsbedingungen_app_text).indexOf(textWithLink);
        spannableString.setSpan(clickableSpan, startIndexOfLink, startIndexOfLink + textWithLink.length(), 0);

        TextView textView = (TextView) findViewById(R.id.nutzungsbedingungen_app_text);
        textView.setText(spannableString, TextView.BufferType.SPANNABLE);
        // LinkMovementMethod sends taps to the ClickableSpan; without it the link text does not
        // react.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The intent is built with the application context but started through this activity, so the
     * license screen joins the current task.
     */
    View.OnClickListener licenseClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Intent intent = new Intent(Nutzungsbedingungen_AppActivity.this.getApplicationContext(), LizenzenActivity.class);
            startActivity(intent);
        }
    };
}
