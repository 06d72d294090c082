package pl.fenroren.smartcare;

import android.app.Application;
import android.content.Context;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import pl.fenroren.smartcare.core.ReportController;
import pl.fenroren.smartcare.core.ReportPreferences;

public class DCApplication extends Application {

    /**
     * The app's event bus. DeviceMonitor posts on it from an Rx thread, so any thread may post.
     */
    public static Bus bus = new Bus(ThreadEnforcer.ANY);

    private ReportController diagnostics;

    /**
     * The one ReportController of the app, with its stored report loaded.
     */
    public static ReportController getDiagnostics(Context context) {
        DCApplication application = (DCApplication) context.getApplicationContext();
        if (application.diagnostics == null) {
            application.diagnostics = new ReportController(application, new ReportPreferences(application));
        }
        return application.diagnostics;
    }
}
