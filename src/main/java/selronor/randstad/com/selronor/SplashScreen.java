package selronor.randstad.com.selronor;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SplashScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent SplashScreenActivity = new Intent(this, MainActivity.class);

        if(getIntent().hasExtra("typ"))
            SplashScreenActivity.putExtra("typ", getIntent().getStringExtra("typ"));

        if(getIntent().hasExtra("data"))
            SplashScreenActivity.putExtra("data", getIntent().getStringExtra("data"));

        SplashScreenActivity.putExtra("SplashScreen", true);

        startActivity(SplashScreenActivity);
        finish();
    }
}
