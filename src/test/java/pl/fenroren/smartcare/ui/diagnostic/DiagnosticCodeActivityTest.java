/*
 * Checks the code screen: a code is typed and submitted, an accepted code shows an info dialog
 * whose OK leads to the microphone permission request, and the answer to that request decides
 * between the microphone test and the speaker test. Rejected codes show an error dialog and go no
 * further. AppPreferences records whether a code was accepted.
 */
package pl.fenroren.smartcare.ui.diagnostic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import pl.fenroren.smartcare.settings.AppPreferences;
import pl.plus.diagnosticapp.R;

@RunWith(RobolectricTestRunner.class)
public class DiagnosticCodeActivityTest {

    private DiagnosticCodeActivity submit(String code) {
        // Each call builds a new activity, so the code is entered on a fresh screen every time.
        DiagnosticCodeActivity activity = Robolectric.buildActivity(DiagnosticCodeActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.diagnostic_code_edit_text)).setText(code);
        activity.findViewById(R.id.submit_code).performClick();
        return activity;
    }

    /**
     * A valid code, OK on the info dialog, then the given answer to the microphone request.
     */
    private String answerMicrophoneRequest(int result) {
        // 20240 is accepted: the info dialog shows and the entered-code flag is stored before OK
        // is pressed.
        DiagnosticCodeActivity activity = submit("20240");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.diagnostic_info_dialog_marshmallow),
                shadowOf(dialog).getMessage().toString());
        assertTrue(new AppPreferences(activity).isCodeEntered());

        // Idling after OK lets the permission request the button triggers run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Manifest.permission.RECORD_AUDIO,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // 200 is the microphone request code; either answer finishes this screen and starts the
        // next one.
        activity.onRequestPermissionsResult(200, MicrophoneDiagnosticActivity.microphonePermissions, new int[]{result});
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void validCodeAndGrantedMicrophoneOpenTheMicrophoneTest() {
        assertEquals(MicrophoneDiagnosticActivity.class.getName(),
                answerMicrophoneRequest(PackageManager.PERMISSION_GRANTED));
    }

    @Test
    public void refusedMicrophoneSkipsToTheSpeakerTest() {
        assertEquals(SpeakerDiagnosticActivity.class.getName(),
                answerMicrophoneRequest(PackageManager.PERMISSION_DENIED));
    }

    @Test
    public void emptyOrWrongCodeShowsTheErrorDialog() {
        // An empty code and one containing a letter both fail.
        for (String code : new String[]{"", "12a4"}) {
            DiagnosticCodeActivity activity = submit(code);
            assertEquals(activity.getString(R.string.invalid_code),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            // Neither rejected code may reach the permission request.
            assertNull(shadowOf(activity).getLastRequestedPermission());
        }
        // After only rejected codes, the entered-code flag stays false.
        assertFalse(new AppPreferences(RuntimeEnvironment.getApplication()).isCodeEntered());
    }
}
