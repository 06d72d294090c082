package pl.fenroren.smartcare.camera;

/**
 * Udostępnia informacje na temat wykorzystania procesora przez system.
 */
public class CpuUsage {
    /**
     * Average percent from CpuSamples.getAverageUsage; fixed after construction.
     */
    private float cpuUsage;

    public CpuUsage(float cpuUsage) {
        this.cpuUsage = cpuUsage;
    }

    public float getCpuUsage() {
        return cpuUsage;
    }
}
