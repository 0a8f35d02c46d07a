/*
 * Launcher step that copies any push typ and data extras onto a MainActivity intent, flags it with
 * SplashScreen=true, starts it and finishes itself so it leaves no screen behind.
 */
package selronor.randstad.com.selronor;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SplashScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent mainIntent = new Intent(this, MainActivity.class);

        if(getIntent().hasExtra("typ"))
            mainIntent.putExtra("typ", getIntent().getStringExtra("typ"));

        if(getIntent().hasExtra("data"))
            mainIntent.putExtra("data", getIntent().getStringExtra("data"));

        mainIntent.putExtra("SplashScreen", true);

        startActivity(mainIntent);
        finish();
    }
}
