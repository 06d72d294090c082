package pl.fenroren.smartcare.diagnostic;

/**
 * One hardware test of the diagnostic chain. It reports its result through the listener: 0
 * passed, 1 failed, 2 the user must answer.
 */
public interface DiagnosticTest {

    void setListener(DiagnosticListener listener);

    void start();

    void stop();

    void pause();

    void resume();

    boolean isRunning();
}
