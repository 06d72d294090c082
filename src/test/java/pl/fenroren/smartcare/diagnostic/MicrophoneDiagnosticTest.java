/*
 * Runs two MicrophoneDiagnostic instances against Robolectric's fake recorder, giving each
 * AudioRecord its own fixed signal by the order in which the recorders first ask for a source.
 * Each listener writes its final state into its own slot, and a latch waits until both have
 * reported before the pair is compared.
 */
package pl.fenroren.smartcare.diagnostic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MicrophoneDiagnosticTest {

    /**
     * Two recordings at once: the first hears a wave of +21 and -21, the second a level of 20.
     * Only a mean loudness above 20 passes.
     */
    @Test
    public void passesOnlyWhenTheLevelIsAbove20() throws Exception {
        final List<AudioRecord> records = new ArrayList<>();
        // The provider may be called from both diagnostics' threads, so the shared list is locked;
        // the first record seen gets index 0 and the 21 signal.
        ShadowAudioRecord.setSourceProvider(record -> {
            synchronized (records) {
                if (!records.contains(record)) {
                    records.add(record);
                }
                final short level = (short) (records.indexOf(record) == 0 ? 21 : 20);
                return new ShadowAudioRecord.AudioRecordSource() {
                    @Override
                    public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                        for (int i = offset; i < offset + size; i++) {
                            // Even indices get -21 and odd ones +21, so the signed mean is 0 while
                            // each sample's size is 21; the other record reads a flat 20.
                            data[i] = (short) (level == 21 && i % 2 == 0 ? -level : level);
                        }
                        return size;
                    }
                };
            }
        });
        // -1 marks a listener that never fired; the expected {0, 1} means the 21 recording reports
        // 0 and the flat 20 reports 1.
        final int[] results = {-1, -1};
        final CountDownLatch done = new CountDownLatch(2);
        for (int i = 0; i < 2; i++) {
            final int index = i;
            MicrophoneDiagnostic microphone = new MicrophoneDiagnostic();
            microphone.setListener(state -> {
                results[index] = state;
                done.countDown();
            });
            microphone.start();
            // The pause lets the first diagnostic open its recorder before the second starts,
            // which fixes which one gets index 0.
            Thread.sleep(300);
        }
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertArrayEquals(new int[]{0, 1}, results);
    }
}
