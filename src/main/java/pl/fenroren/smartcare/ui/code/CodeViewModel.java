package pl.fenroren.smartcare.ui.code;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import timber.log.Timber;

/**
 * State holder of the diagnostic code screen. The state holds no value until one is set, so the
 * screen shows nothing when it opens.
 */
public class CodeViewModel extends ViewModel {

    public static final Factory factory = new Factory();

    private final MutableLiveData<CodeState> state = new MutableLiveData<>();

    public LiveData<CodeState> getState() {
        return state;
    }

    /**
     * Writes the entered code to the debug log.
     */
    public void logCode(String code) {
        Timber.d("CodeViewModel:logCode: " + code);
    }

    public static class Factory {

        public CodeViewModel create() {
            return new CodeViewModel();
        }
    }
}
