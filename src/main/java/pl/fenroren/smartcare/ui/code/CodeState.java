package pl.fenroren.smartcare.ui.code;

/**
 * States of the diagnostic code screen, shown by DiagnosticCodeActivity.handleState.
 */
public enum CodeState {
    IDLE,
    CODE_OK,
    NUMBER_WRONG,
    LOADING
}
