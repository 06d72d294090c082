/*
 * Guards the diagnostic chain behind a code the user types in. submitCode can log the code through
 * CodeViewModel, checks it with DeviceUtils.isValidCode, records the entry in AppPreferences and
 * shows an info dialog. Confirming the dialog opens the microphone test if RECORD_AUDIO is already
 * held; otherwise it makes an EasyPermissions request with code 200. Granting that request opens
 * the microphone test, and denying it skips to the speaker test. Separately, the view model's
 * CodeState stream is observed: CODE_OK opens MainActivity and the other listed states show a
 * short toast.
 */
package pl.fenroren.smartcare.ui.diagnostic;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;

import java.util.List;

import dev.chrisbanes.insetter.Insetter;
import pl.fenroren.smartcare.diagnostic.DeviceUtils;
import pl.fenroren.smartcare.settings.AppPreferences;
import pl.fenroren.smartcare.settings.FeatureFlags;
import pl.fenroren.smartcare.ui.BaseActivity;
import pl.fenroren.smartcare.ui.MainActivity;
import pl.fenroren.smartcare.ui.code.CodeState;
import pl.fenroren.smartcare.ui.code.CodeViewModel;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;
import pl.plus.diagnosticapp.R;

public class DiagnosticCodeActivity extends BaseActivity {

    protected Toolbar toolbar;

    protected EditText codeEditText;

    protected View phoneBackground;

    /**
     * Created in onCreate and used here only to mark that a valid code was entered.
     */
    AppPreferences preferences;
    /**
     * Obtained in onCreate from CodeViewModel.factory. Its state LiveData drives handleState, and
     * logCode receives the entered text when code logging is enabled.
     */
    CodeViewModel viewModel;

    private void showToast(String text) {
        Toast.makeText(DiagnosticCodeActivity.this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * IDLE, NUMBER_WRONG and LOADING each map to a toast text. CODE_OK leaves the screen instead,
     * and any other state returns without showing anything.
     */
    private void handleState(CodeState state) {
        String s;
        switch (state) {
            case IDLE:
                s = "idle";
                break;
            case CODE_OK:
                // finish() after the start removes this screen, so pressing back from MainActivity
                // does not return to code entry.
                startActivity(new Intent(DiagnosticCodeActivity.this, MainActivity.class));
                finish();
                return;
            case NUMBER_WRONG:
                s = "number wrong ";
                break;
            case LOADING:
                s = "loading";
                break;
            default:
                return;
        }

        showToast(s);
    }

    /**
     * Request code 200 is the same one MicrophoneDiagnosticActivity uses, and the two permission
     * callbacks below route on it.
     */
    private void requestMicrophonePermission() {
        if (EasyPermissions.hasPermissions(DiagnosticCodeActivity.this, MicrophoneDiagnosticActivity.microphonePermissions)) {
            startActivity(new Intent(DiagnosticCodeActivity.this, MicrophoneDiagnosticActivity.class));
            finish();
        } else {
            PermissionRequest.Builder request = new PermissionRequest.Builder(this, 200, MicrophoneDiagnosticActivity.microphonePermissions);
            request.setRationale(R.string.rational_microphone);
            EasyPermissions.requestPermissions(request.build());
        }
    }

    /**
     * A microphone denial skips the microphone test and goes on to the speaker test; other request
     * codes are ignored.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == 200) {
            startActivity(new Intent(DiagnosticCodeActivity.this, SpeakerDiagnosticActivity.class));
            finish();
        }
    }

    public void showInfoDialog() {
        String message = getString(R.string.diagnostic_info_dialog);
        // From API 23 (Marshmallow), where permissions are asked at runtime, a separate message is
        // shown. The dialog's only button leads to the permission check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            message = getString(R.string.diagnostic_info_dialog_marshmallow);
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(DiagnosticCodeActivity.this);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        requestMicrophonePermission();
                    }
                });
        alertDialogBuilder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnostic_code);
        this.toolbar = findViewById(R.id.toolbar);
        codeEditText = findViewById(R.id.diagnostic_code_edit_text);
        phoneBackground = findViewById(R.id.phone_bg);

        // Keeps the content's bottom padding equal to its original padding plus the system window
        // bottom inset. For example, 16 px of layout padding and a 48 px bottom inset give 64 px.
        Insetter.setOnApplyInsetsListener(findViewById(android.R.id.content),
                (v, insets, initialState) -> v.setPadding(0, 0, 0, initialState.getPaddings().getBottom() + insets.getSystemWindowInsetBottom()));

        preferences = new AppPreferences(this);

        viewModel = CodeViewModel.factory.create();
        // The activity is the lifecycle owner, so state updates reach handleState only while the
        // screen is active and stop once it is destroyed.
        viewModel.getState().observe(this, new Observer<CodeState>() {
            @Override
            public void onChanged(CodeState codeState) {
                handleState(codeState);
            }
        });

        // The null check lets the layout omit the toolbar; in that case the title and up button
        // are not set here.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            setTitle(getString(R.string.phone_diagnostis_title));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        if (FeatureFlags.isPhoneBackgroundEnabled()) {
            phoneBackground.setVisibility(View.VISIBLE);
        }

        // The gravity listener is attached only when the feature flags leave the field both
        // editable and visible.
        if (!FeatureFlags.isCodeFieldLocked() && !FeatureFlags.isCodeFieldHidden()) {
            codeEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Typing the first character switches the field to TOP|LEFT, and deleting the
                    // last one switches it back to CENTER.
                    if (s.length() > 0) {
                        codeEditText.setGravity(Gravity.TOP | Gravity.LEFT);
                    } else {
                        codeEditText.setGravity(Gravity.CENTER);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }

        findViewById(R.id.submit_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitCode();
            }
        });
    }

    /**
     * A grant for request 200 opens the microphone test; other request codes are ignored.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == 200) {
            startActivity(new Intent(DiagnosticCodeActivity.this, MicrophoneDiagnosticActivity.class));
            finish();
        }
    }

    protected void submitCode() {
        // Logging comes before validation, so when the flag is on, invalid codes are logged too.
        if (FeatureFlags.isCodeLoggingEnabled()) {
            viewModel.logCode(codeEditText.getText().toString());
        }

        if (DeviceUtils.isValidCode(codeEditText.getText().toString())) {
            // The entry is marked before the dialog appears, so the mark stays even if the user
            // never confirms the dialog.
            preferences.markCodeEntered();
            showInfoDialog();
        } else {
            // For an invalid code, an error dialog is shown whose button has no listener, so the
            // user stays on this screen to try again.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(DiagnosticCodeActivity.this);
            alertDialogBuilder.setTitle(R.string.error);
            alertDialogBuilder.setMessage(R.string.invalid_code);
            alertDialogBuilder.setNegativeButton(getString(R.string.ok), null);
            alertDialogBuilder.show();
        }
    }
}
