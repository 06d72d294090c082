package pl.fenroren.smartcare.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import pl.fenroren.smartcare.DCApplication;

/**
 * Receives bus events in its @Subscribe methods while it exists.
 */
public class BaseFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DCApplication.bus.register(this);
    }

    @Override
    public void onDestroy() {
        DCApplication.bus.unregister(this);
        super.onDestroy();
    }
}
