/*
 * Callback through which a diagnostic test hands back an integer result state.
 */
package pl.fenroren.smartcare.diagnostic;

public interface DiagnosticListener {

    void report(int state);
}
