package base;

import android.content.res.Configuration;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

/**
 * Base of every portal activity: switches the app's language.
 */
public abstract class BaseActivity extends AppCompatActivity {

    // Show the screens in the given language (the culture code is stored by the caller).
    public void applyLocale(Locale locale) {
        locale = Locale.forLanguageTag(locale.toString().replace('_', '-')); // callers pass a culture code as new Locale("de-DE")
        Configuration config = new Configuration(getResources().getConfiguration());
        // The recreated activity may apply the same locale again. Returning here keeps recreate()
        // from looping.
        if (locale.equals(config.getLocales().get(0))) return;
        Locale.setDefault(locale);
        config.setLocale(locale);
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        // Rebuilds the screen so its texts are loaded in the new language.
        recreate();
    }
}
