/*
 * Shows the welcome layout; its next button opens MainActivity and finishes this screen so back
 * does not return here.
 */
package pl.fenroren.smartcare.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import pl.plus.diagnosticapp.R;

public class WelcomeActivity extends AppCompatActivity {

    static {
        // Runs once at class load, before any layout inflation, so vector drawables can be loaded
        // from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        findViewById(R.id.welcome_next).setOnClickListener(view -> {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        });

    }
}
