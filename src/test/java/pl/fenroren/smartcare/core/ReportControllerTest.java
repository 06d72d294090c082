/*
 * Checks the report round trip: saveRun records five sensor results through one ReportController
 * and saves them, and later controllers built on fresh ReportPreferences must read the same
 * snapshot back. The first test checks the loaded date, model, items and the two working/tested
 * counts; the second feeds the saved controller to ReportPdfGenerator and inspects the files it
 * writes, above all the filled HTML template.
 */
package pl.fenroren.smartcare.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import pl.plus.diagnosticapp.R;

@RunWith(RobolectricTestRunner.class)
public class ReportControllerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Ids 100 and 102 (passed, failed) land in the sensor group and 107, 109, 110 (passed, failed,
     * passed) in the device group, which is why the tests expect 1 of 2 and 2 of 3.
     */
    private ReportController saveRun() {
        ReportController controller = new ReportController(context, new ReportPreferences(context));
        // States are recorded into the snapshot opened here, so startNewSnapshot must come before
        // setSensorState and saveSnapshot.
        controller.startNewSnapshot();
        controller.setSensorState(100, true);
        controller.setSensorState(102, false);
        controller.setSensorState(107, true);
        controller.setSensorState(109, false);
        controller.setSensorState(110, true);
        controller.saveSnapshot();
        return controller;
    }

    @Test
    public void savedReportIsLoadedByANewController() {
        // Each Robolectric test starts with empty app storage, so a controller built before
        // saveRun finds no snapshot.
        assertFalse(new ReportController(context, new ReportPreferences(context)).hasSnapshot());
        assertTrue(saveRun().isSaved());

        ReportController loaded = new ReportController(context, new ReportPreferences(context));
        assertTrue(loaded.hasSnapshot());
        assertEquals(DateTimeFormat.forPattern("y.M.d").print(new DateTime()), loaded.getSnapshot().getDate());
        assertEquals(Build.MODEL, loaded.getSnapshot().getModel());
        // Untested sensors stay absent instead of reading as failed.
        assertEquals(5, loaded.buildSensorItems(context).size());
        assertEquals(context.getString(R.string.rear_camera), loaded.buildSensorItems(context).get(1).getName());
        assertFalse(loaded.buildSensorItems(context).get(1).isWorking());
        assertEquals(1, loaded.countWorkingSensors());
        assertEquals(2, loaded.countSensors());
        assertEquals(2, loaded.countWorkingDeviceSensors());
        assertEquals(3, loaded.countDeviceSensors());
    }

    @Test
    public void exportReportFilesFillsTheTemplateIntoReportDir() throws Exception {
        ReportController controller = saveRun();
        // The returned array is ordered: index 2 is the copied stylesheet and index 3 the filled
        // report.html, as the checks below rely on.
        File[] files = new ReportPdfGenerator(controller, context).exportReportFiles();

        File dir = new File(context.getFilesDir(), "Report");
        assertEquals(4, files.length);
        for (File file : files) {
            assertEquals(dir, file.getParentFile());
            assertTrue(file.getName(), file.length() > 0);
        }
        try (InputStream css = context.getAssets().open("style.css")) {
            assertArrayEquals(css.readAllBytes(), Files.readAllBytes(files[2].toPath()));
        }
        String html = new String(Files.readAllBytes(files[3].toPath()), "UTF-8");
        assertEquals("report.html", files[3].getName());
        // No template placeholder may survive, so each one must have been replaced by generated
        // content.
        for (String placeholder : new String[]{"{list}", "{today_date}", "{phone}", "{report_data}", "{sensors}", "{device_sensors}"}) {
            assertFalse(placeholder, html.contains(placeholder));
        }
        assertTrue(html.contains(Build.MODEL));
        assertTrue(html.contains(controller.getSnapshot().getDate()));
        assertTrue(html.contains(DateTimeFormat.forPattern("d-M-Y").print(new DateTime())));
        // The tile counts appear as whole cell texts, e.g. >1/2< for one working sensor of two
        // tested.
        assertTrue(html.contains(">1/2<"));
        assertTrue(html.contains(">2/3<"));
        // Each result row puts the status image cell directly before the name cell, with works.png
        // for a pass and not_works.png for a fail.
        assertTrue(html.contains("src=\"works.png\"/></td><td>" + context.getString(R.string.microphone)));
        assertTrue(html.contains("src=\"not_works.png\"/></td><td>" + context.getString(R.string.proximity_sensor)));
    }
}
