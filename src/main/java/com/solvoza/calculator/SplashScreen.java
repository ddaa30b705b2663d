package com.solvoza.calculator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public class SplashScreen extends Activity {
    // Splash screen showing the app logo

    private static int SPLASH_TIME_OUT = 3000;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layoutsplashscreen);
        // After SPLASH_TIME_OUT milliseconds (3000, so three seconds) the menu opens. Finishing
        // here keeps Back from returning to the splash.
        handler.postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                // This method will be executed once the timer is over
                // Start the start screen activity
                Intent i = new Intent(SplashScreen.this, Startscreen.class);
                startActivity(i);

                // close this activity
                finish();
            }
        }, SPLASH_TIME_OUT);
    }

    @Override
    protected void onDestroy()
    {
        // Back during the delay closes the splash; the menu must not open after that.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
