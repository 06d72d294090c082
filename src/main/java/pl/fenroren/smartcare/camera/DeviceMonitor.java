/*
 * Samples CPU core frequencies over about two seconds to estimate CPU usage, and also reports free
 * and total storage. start subscribes to a three-tick timer. On each tick it reads the current,
 * minimum and maximum frequency of every core from sysfs into a shared CpuSamples. When the timer
 * completes, the averaged usage is posted to the application's bus as a CpuUsage event. Usage is
 * estimated from how far each core's current frequency sits above its minimum within its range,
 * not from load counters. stop disposes the running timer.
 */
package pl.fenroren.smartcare.camera;

import android.content.Context;
import android.util.ArrayMap;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;
import pl.fenroren.smartcare.DCApplication;

/**
 * Monitoruje urządzenie
 */
public class DeviceMonitor {
    /**
     * Holds the latest timer subscription so that stop can cancel it before the usage is posted.
     */
    private Disposable subscription;

    private int toSampleIndex(Long tick) {
        // Ticks 0 and 2 map to index 1, and tick 1 maps to index 0. The first end sample is
        // therefore overwritten: start holds the second reading and end holds the third.
        if (tick == 1) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Any failure reading or parsing a core's files is logged, and that core is skipped for this
     * sample, for example an offline core whose files are missing.
     */
    private void sampleCpuFrequencies(CpuSamples samples, int sampleIndex) {
        int coreCount = getCpuCount();
        for (int coreIndex = 0; coreIndex < coreCount; coreIndex++) {
            String minFile = "/sys/devices/system/cpu/cpu" + coreIndex + "/cpufreq/cpuinfo_min_freq";
            String maxFile = "/sys/devices/system/cpu/cpu" + coreIndex + "/cpufreq/cpuinfo_max_freq";
            String curFile = "/sys/devices/system/cpu/cpu" + coreIndex + "/cpufreq/scaling_cur_freq";

            try {
                RandomAccessFile raf = new RandomAccessFile(curFile, "r");
                // The files hold kilohertz, so dividing by 1000 stores megahertz.
                long freq = (Long.parseLong(raf.readLine()) / 1000L);
                raf.close();

                raf = new RandomAccessFile(minFile, "r");
                long minFreq = (Long.parseLong(raf.readLine()) / 1000L);
                raf.close();

                raf = new RandomAccessFile(maxFile, "r");
                long maxFreq = (Long.parseLong(raf.readLine()) / 1000L);
                raf.close();

                samples.putSample(Integer.toString(coreIndex), new CpuFreq(maxFreq, minFreq, freq), sampleIndex); //In MHz
            } catch (FileNotFoundException e) {
                Timber.e(e);
            } catch (Exception e) {
                Timber.e(e);
            }
        }
    }

    private int getCpuCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    public float getFreeStorageGb(Context context) {
        File path = new File(context.getFilesDir().getAbsoluteFile().toString());
        // 1073741824 is 2^30, so bytes become gibibytes. The volume measured is the one holding
        // the app's files directory.
        return path.getFreeSpace() / 1073741824f;
    }

    public void stop() {
        if (subscription != null) {
            subscription.dispose();
        }
    }

    public float getTotalStorageGb(Context context) {
        File path = new File(context.getFilesDir().getAbsoluteFile().toString());
        return path.getTotalSpace() / 1073741824f;
    }

    public void start() {
        // A new samples object is created on each start call and captured by the callbacks, so
        // separate runs never share readings. The interval's first tick fires immediately, so the
        // three ticks span about two seconds.
        final CpuSamples cpuSamples = new CpuSamples();
        // Trzy próbki w odstępach sekundy, zużycie liczone po zakończeniu
        subscription = Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .take(3L)
                .subscribe(tick -> {
                    Timber.d(tick.toString());
                    // The tick callbacks run on RxJava's computation scheduler, which interval
                    // uses by default, not on the caller's thread.
                    sampleCpuFrequencies(cpuSamples, toSampleIndex(tick));
                }, Timber::e, () -> {
                    CpuUsage usage = new CpuUsage(cpuSamples.getAverageUsage());
                    DCApplication.bus.post(usage);
                });
    }

    public static class CpuFreq {
        private long maxFreq;
        private long minFreq;
        private long curFreq;

        public CpuFreq(long maxFreq, long minFreq, long curFreq) {
            this.maxFreq = maxFreq;
            this.minFreq = minFreq;
            this.curFreq = curFreq;
        }
    }

    public static class CpuSamples {
        private Map<String, CpuFreq> startSamples;
        private Map<String, CpuFreq> endSamples;

        public CpuSamples() {
            startSamples = new ArrayMap<>();
            endSamples = new ArrayMap<>();
        }

        /**
         * Averages the two readings' distance above the minimum and divides it by the first
         * reading's range. Example: min 300, max 2000, current 1150 then 1000 gives (850+700)/2 =
         * 775, and 775/1700 is 45.6 percent.
         */
        private double computeUsage(CpuFreq a, CpuFreq b) {
            double usedFreq = ((a.curFreq - a.minFreq) + (b.curFreq - b.minFreq)) / 2.0;
            double freqRange = (a.maxFreq - a.minFreq);
            return (usedFreq / freqRange) * 100.0;
        }

        /**
         * Iterates over the cores present in the start map. A core missing from the end map adds 0
         * but still counts in the divisor. With no start samples, the float division yields NaN.
         */
        public float getAverageUsage() {
            float total = 0f;
            for (String coreId : startSamples.keySet()) {
                CpuFreq startSample = startSamples.get(coreId);
                CpuFreq endSample = endSamples.get(coreId);
                double result = 0.0;
                if (startSample != null && endSample != null) {
                    result = computeUsage(startSample, endSample);
                }
                total += result;
            }
            return total / startSamples.size();
        }

        /**
         * Index 0 writes to the start map and index 1 to the end map, and any other index is
         * ignored. A repeated core id replaces the earlier sample.
         */
        public void putSample(String coreId, CpuFreq cpuFreq, int sampleIndex) {
            Map<String, CpuFreq> samples = null;
            switch (sampleIndex) {
                case 0:
                    samples = startSamples;
                    break;
                case 1:
                    samples = endSamples;
                    break;
                default:
                    return;
            }
            samples.put(coreId, cpuFreq);
        }
    }
}
