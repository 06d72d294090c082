package pl.fenroren.smartcare.camera;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceMonitorTest {

    @Test
    public void averageCountsACoreWithoutEndSampleAsIdle() {
        DeviceMonitor.CpuSamples samples = new DeviceMonitor.CpuSamples();
        // Core 0: (1000 + 500) / 2 above the minimum of a 2000 MHz range = 37.5%
        samples.putSample("0", new DeviceMonitor.CpuFreq(2300, 300, 1300), 0);
        samples.putSample("0", new DeviceMonitor.CpuFreq(2300, 300, 800), 1);
        // Core 1 has only a start sample; an index other than 0 or 1 is dropped
        samples.putSample("1", new DeviceMonitor.CpuFreq(2000, 500, 2000), 0);
        samples.putSample("1", new DeviceMonitor.CpuFreq(2000, 500, 2000), 2);

        assertEquals(18.75f, samples.getAverageUsage(), 0.001f);
    }
}
