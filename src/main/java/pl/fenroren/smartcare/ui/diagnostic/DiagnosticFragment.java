/*
 * The view is inflated in onCreateView and the button is wired in onViewCreated, once the view
 * exists. It extends plain Fragment, not BaseFragment, so it is never registered on the bus.
 */
package pl.fenroren.smartcare.ui.diagnostic;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import pl.plus.diagnosticapp.R;

/**
 * Diagnostic tab. Its start button opens the diagnostic code screen, where the test chain begins.
 */
public class DiagnosticFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_diagnostic, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.diagnostic_start_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), DiagnosticCodeActivity.class));
            }
        });
    }
}
