package pl.fenroren.smartcare.settings;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {

    private SharedPreferences prefs;

    public AppPreferences(Context context) {
        // File and key names must stay spelled exactly as they are or previously stored values are
        // lost.
        prefs = context.getSharedPreferences("app_prefereneces", Context.MODE_PRIVATE);
    }

    public void saveNoDevice(int noDevice) {
        prefs.edit().putInt("no_device", noDevice).apply();
    }

    public boolean isCodeEntered() {
        // False until markCodeEntered has run.
        return prefs.getBoolean("code_enterred", false);
    }

    public void markCodeEntered() {
        prefs.edit().putBoolean("code_enterred", true).apply();

    }

}
