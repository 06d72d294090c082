/*
 * Fragment that inflates the touch test layout and passes the listener it was given to the
 * PositionViewGroup inside it. The listener has to be set before onViewCreated runs, because it is
 * copied into the view only at that point.
 */
package pl.fenroren.smartcare.ui.diagnostic.touch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.fenroren.smartcare.ui.BaseFragment;
import pl.plus.diagnosticapp.R;

public class TouchTestFragment extends BaseFragment {

    protected PositionViewGroup positionView;
    /**
     * Held until onViewCreated hands it to the position view; a later change is not passed on.
     */
    TouchTestListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_touch_test, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        positionView = view.findViewById(R.id.touch_test_container);
        positionView.setTouchTestListener(listener);
    }

    public void setTouchTestListener(TouchTestListener listener) {
        this.listener = listener;
    }
}
