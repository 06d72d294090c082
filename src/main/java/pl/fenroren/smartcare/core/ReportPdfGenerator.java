/*
 * Turns the controller's current report into two outputs: a single-page PDF drawn directly on a
 * canvas, and an HTML report built from asset files. generatePdf opens a page and drawPage paints
 * the header, dividers, phone and date, sensor counts and one checkbox row per sensor. The result
 * is written to a fixed file under the app's files directory. exportReportFiles copies style and
 * image assets into the Report folder and writes report.html by filling placeholders in the
 * index.html asset. Both paths read the snapshot through controller.getSnapshot, so each export
 * clears the controller's saved flag and expects a snapshot whose model and date are set.
 */
package pl.fenroren.smartcare.core;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.pdf.PdfDocument;
import android.os.Build;
import android.print.PrintAttributes;
import android.print.pdf.PrintedPdfDocument;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import pl.fenroren.smartcare.ui.report.item.ReportDeviceItem;
import pl.plus.diagnosticapp.R;
import timber.log.Timber;

/**
 * PdfDocument and PrintedPdfDocument exist only from API 19; the annotation silences lint and adds
 * no run-time version check.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class ReportPdfGenerator {

    private Context context;
    /**
     * Report folder under the internal files directory, created in the constructor; it holds the
     * HTML export and its images.
     */
    private File reportDir;
    private ReportController controller;

    public ReportPdfGenerator(ReportController controller, Context context) {
        this.controller = controller;
        this.context = context;

        // mkdir creates only this one level, which is enough because getFilesDir already returns
        // an existing directory.
        reportDir = new File(context.getFilesDir(), "Report");
        if (!reportDir.exists()) {
            reportDir.mkdir();
        }
    }

    /**
     * Copies the asset of the same name into directory in 1 KiB chunks, replacing any existing
     * file, and returns the new file. The loop ends when read returns -1 at the end of the stream.
     */
    private File copyAsset(File directory, String fileName) throws IOException {
        File file = new File(directory, fileName);
        InputStream is = context.getAssets().open(fileName);
        OutputStream os = new FileOutputStream(file);

        byte[] data = new byte[1024];
        int readBytes;

        while ((readBytes = is.read(data)) != -1) {
            os.write(data, 0, readBytes);
        }

        is.close();
        os.flush();
        os.close();

        return file;
    }

    /**
     * Draws one sensor row: the checkbox image with its left edge at x 200, vertically centred on
     * y, then the tag at x 260 with its measured height centred on the same y. For a 20-pixel-high
     * image and y 250, the image spans 240 to 260.
     */
    private void drawCheckboxRow(Canvas canvas,
            String tag, Bitmap image, Paint paint, int y)
    {
        Paint bitmapPaint = new Paint();
        canvas.drawBitmap(image,
                200,
                y - image.getHeight() / 2,
                bitmapPaint);

        Rect textBounds = new Rect();
        paint.getTextBounds(tag, 0, tag.length(), textBounds);

        canvas.drawText(tag,
                260,
                y + textBounds.height() / 2,
                paint);
    }

    /**
     * Renders both checkbox drawables once and reuses them for every row. Rows start at y 250 and
     * step by 60, so eleven sensors end at 850, inside the 900-high page; any further rows would
     * fall past its bottom.
     */
    private void drawSensorRows(Canvas canvas) {
        Bitmap check = drawableToBitmap(R.drawable.checkbox_pos_pdf);
        Bitmap uncheck = drawableToBitmap(R.drawable.checkbox_neg_pdf);

        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(14);

        int position = 250;
        for (ReportDeviceItem item : controller.buildSensorItems(context))
        {
            drawCheckboxRow(canvas, item.getName(),
                    item.isWorking() ? check : uncheck,
                    textPaint, position);
            position += 60;
        }
    }

    /**
     * Returns a fixed path, so each generatePdf call overwrites the previous PDF; mkdirs also
     * creates any missing parent folders.
     */
    private File getCertificateFile() {
        File folder = new File(context.getFilesDir(), "DigitalCare");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return new File(folder, "cert.pdf");
    }

    /**
     * All positions are fixed page coordinates. A 1-unit vertical line at the page centre from 90
     * to 140 splits the phone and date columns, lines at 149 and 219 frame the counts band, and
     * everything below 220 is filled grey. The fill covers the sensor row area, so drawPage must
     * call this before drawSensorRows or the rows would be painted over.
     */
    private void drawDividers(Canvas canvas) {
        int canvasWidth = canvas.getWidth();
        int dividerWidth = canvasWidth / 2;

        Paint sensorDividerPaint = new Paint();
        sensorDividerPaint.setColor(Color.parseColor("#cacaca"));
        canvas.drawRect(dividerWidth - 0.5f, 90,
                dividerWidth + 0.5f, 140, sensorDividerPaint);

        Paint headerDividerPaint = new Paint();
        headerDividerPaint.setColor(Color.parseColor("#cacaca"));
        canvas.drawRect(0, 149,
                canvas.getWidth(), 150, headerDividerPaint);

        Paint footerDividerPaint = new Paint();
        footerDividerPaint.setColor(Color.parseColor("#cacaca"));
        canvas.drawRect(0, 219,
                canvas.getWidth(), 220, footerDividerPaint);

        Paint footerBackgroundPaint = new Paint();
        footerBackgroundPaint.setColor(Color.parseColor("#eaeaea"));
        canvas.drawRect(0, 220,
                canvas.getWidth(), canvas.getHeight(), footerBackgroundPaint);
    }

    /**
     * Makes sure both status images exist next to report.html, copying them from assets only the
     * first time. It then returns one HTML table row per recorded sensor, in ascending id order.
     * Each row's image src is the bare file name, so it resolves relative to the HTML file in the
     * same folder. With no snapshot it returns an empty string, which leaves the list line empty.
     */
    private String buildSensorTableRows() throws IOException {
        File target = new File(context.getFilesDir(), "Report");
        if (!target.exists()) {
            target.mkdirs();
        }
        File works = new File(target, "works.png");
        File notWorks = new File(target, "not_works.png");

        if (!works.exists()) {
            works = copyAsset(target, "works.png");
        }

        if (!notWorks.exists()) {
            notWorks = copyAsset(target, "not_works.png");
        }

        if (controller.getSnapshot() == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();

        for (int i = 0;i < controller.getSnapshot().getSensorStates().size(); i++) {
            int key = controller.getSnapshot().getSensorStates().keyAt(i);
            // The row template is a plain string; {device_name} and {path} are swapped in with
            // String.replace.
            builder.append(("<tr>"
                    + "<td width=\"140pt\"></td>"
                    + "<td width=\"70pt\"><img width=\"21\"height=\"21\"src=\"{path}\"/></td>"
                    + "<td>{device_name}</td>"
                    + "<td></td>"
                    + "</tr>")
                    .replace("{device_name}", ReportSnapshot.getSensorName(context, key))
                    .replace("{path}", controller.getSnapshot().getSensorStates().get(key) ? works.getName() : notWorks.getName()));
        }

        return builder.toString();
    }

    /**
     * Reads the index.html asset line by line and returns the filled page as an in-memory stream.
     * Each line is checked against the placeholders in a fixed order and only the first match is
     * replaced, so a line holding two placeholders keeps the second one unfilled. A {list} line is
     * replaced as a whole by the table rows. Replaced lines are appended without a newline, while
     * untouched lines get one.
     */
    private InputStream openFilledTemplate() throws IOException {
        StringBuilder stringBuilder = new StringBuilder();
        InputStream inputStream = context.getAssets().open("index.html");
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

        String line;
        while ((line = reader.readLine()) != null) {
            String printLine;
            // Logs every template line at debug level.
            Timber.d("ReportFragment:preparePDF: line: " + line);

            if (line.contains("{list}")) {
                printLine = buildSensorTableRows();
            } else if (line.contains("{today_date}")){
                // Joda pattern d-M-Y gives day, month and year-of-era without leading zeros, taken
                // from the current time rather than the report date.
                String date = DateTimeFormat.forPattern("d-M-Y").print(new DateTime());
                printLine = line.replace("{today_date}", date);
            } else if (line.contains("{phone}")) {
                String model = controller.getSnapshot().getModel();
                printLine = line.replace("{phone}", model);
            } else if (line.contains("{report_data}")) {
                String date = controller.getSnapshot().getDate();
                printLine = line.replace("{report_data}",date);
            } else if (line.contains("{sensors}")) {
                // {sensors} becomes working/total for ids 106–109, for example 3/4 when one of
                // four recorded sensors failed.
                int workingSensorsCount = controller.countWorkingSensors();
                int sensorsCount = controller.countSensors();
                String countInfo = String.format("%d/%d",workingSensorsCount,sensorsCount);
                printLine = line.replace("{sensors}", countInfo);
            }else if (line.contains("{device_sensors}")) {
                // Same form for the device list, for example 7/7 when all seven device ids are
                // recorded and working.
                int workingDeviceSensorsCount = controller.countWorkingDeviceSensors();
                int deviceSensorsCount = controller.countDeviceSensors();
                String countInfo = String.format("%d/%d",workingDeviceSensorsCount,deviceSensorsCount);
                printLine = line.replace("{device_sensors}", countInfo);
            }
            else {
                stringBuilder.append(line);
                printLine = "\n";
            }
            stringBuilder.append(printLine);
        }

        inputStream.close();
        reader.close();

        // getBytes encodes with the platform default charset.
        return new ByteArrayInputStream(stringBuilder.toString().getBytes());
    }

    /**
     * Renders a drawable resource into a new ARGB_8888 bitmap at its intrinsic size. Before
     * Lollipop the drawable is wrapped and mutated, so the instance drawn here does not share
     * state with other users of the same resource.
     */
    public Bitmap drawableToBitmap(int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            drawable = (DrawableCompat.wrap(drawable)).mutate();
        }

        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Builds an A4 PrintedPdfDocument but starts its only page with an explicit 700 by 900 page
     * info, so the page size comes from that info. Returns the certificate file, and the document
     * is closed on either path.
     */
    public File generatePdf() {
        PrintAttributes attributes = new PrintAttributes.Builder()
                .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setMinMargins(new PrintAttributes.Margins(30, 30, 30, 30))
                .build();

        PrintedPdfDocument document = new PrintedPdfDocument(context, attributes);

        // Page number 0; every coordinate drawn later assumes this 700-wide, 900-high page.
        PdfDocument.Page page =
                document.startPage(
                        new PdfDocument.PageInfo.Builder(700, 900, 0).create());

        drawPage(page.getCanvas());

        document.finishPage(page);

        File result = getCertificateFile();

        // On a write failure the error is printed and null is returned.
        try {
            OutputStream outputStream = new FileOutputStream(result);

            document.writeTo(outputStream);

            outputStream.flush();
            outputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            result = null;
        } catch (IOException e) {
            e.printStackTrace();
            result = null;
        }
        document.close();

        return result;
    }

    /**
     * Paints the whole page in a fixed order: the title at (50, 50), today's date line at (50,
     * 70), then the dividers, the phone and date columns, the counts and the sensor rows. The
     * dividers must come before the rows because their grey fill covers the row area. The 15-point
     * paint is shared with the phone, date and count texts.
     */
    public void drawPage(Canvas canvas) {
        Paint headerPaint = new Paint();
        headerPaint.setColor(Color.BLACK);
        headerPaint.setTextSize(20);

        Paint reportDatePaint = new Paint();
        reportDatePaint.setColor(Color.BLACK);
        reportDatePaint.setTextSize(15);

        canvas.drawText(
                context.getString(R.string.report_screen_header),
                50,
                50,
                headerPaint);

        // The string resource is a format pattern into which today's date is inserted.
        canvas.drawText(String.format(
                context.getString(R.string.report_screen_header_day),
                DateTimeFormat.forPattern("d-M-Y").print(new DateTime())),
                50,
                70,
                reportDatePaint);

        drawDividers(canvas);
        drawPhoneAndDate(canvas, reportDatePaint);
        drawSensorCounts(canvas, reportDatePaint);
        drawSensorRows(canvas);
    }

    /**
     * Centres four strings in two columns placed at a quarter and three quarters of the canvas
     * width, which is x 175 and 525 on the 700-wide page. Labels sit on baseline 110 and values on
     * 130. Each x is the column centre minus half the measured text width, so a 100-wide label
     * centred on 175 starts at 125. Needs a snapshot with a non-null model and date, since both
     * are measured directly.
     */
    public void drawPhoneAndDate(Canvas canvas, Paint headerPaint) {
        int canvasWidth = canvas.getWidth();
        int canvasWidthHalf = canvasWidth / 2;
        int leftColumnCenter = canvasWidthHalf / 2;
        int rightColumnCenter = leftColumnCenter + canvasWidthHalf;

        String model = controller.getSnapshot().getModel();
        String phoneTag = context.getString(R.string.phone);

        Rect phoneTagSize = new Rect();
        headerPaint.getTextBounds(phoneTag, 0, phoneTag.length(), phoneTagSize);
        int phoneTagPosition = leftColumnCenter - phoneTagSize.width() / 2;

        canvas.drawText(
                phoneTag,
                phoneTagPosition,
                110,
                headerPaint);

        Rect phoneModelSize = new Rect();
        headerPaint.getTextBounds(model, 0, model.length(), phoneModelSize);
        int phoneModelPosition = leftColumnCenter - phoneModelSize.width() / 2;

        canvas.drawText(
                model,
                phoneModelPosition,
                130,
                headerPaint);

        Rect dateTagSize = new Rect();
        String date = context.getString(R.string.report_date);
        headerPaint.getTextBounds(date, 0, date.length(), dateTagSize);
        int dateTagPosition = rightColumnCenter - dateTagSize.width() / 2;

        canvas.drawText(date,
                dateTagPosition,
                110,
                headerPaint);

        Rect dateSize = new Rect();
        String reportDate = controller.getSnapshot().getDate();
        headerPaint.getTextBounds(reportDate, 0, reportDate.length(), dateSize);
        int reportDatePosition = rightColumnCenter - dateSize.width() / 2;
        canvas.drawText(reportDate,
                reportDatePosition,
                130,
                headerPaint);
    }

    /**
     * Uses the same two column centres as drawPhoneAndDate. Sensor counts for 106–109 go on the
     * left and device counts on the right, each written as working/total on baseline 180 with its
     * label on 200, above the grey area that starts at 220.
     */
    public void drawSensorCounts(Canvas canvas, Paint headerPaint) {
        int canvasWidth = canvas.getWidth();
        int canvasWidthHalf = canvasWidth / 2;

        String sensorsCountInfo =
                String.format("%d/%d",controller.countWorkingSensors(),controller.countSensors());

        String equipmentCountInfo =
                String.format("%d/%d",
                        controller.countWorkingDeviceSensors(),
                        controller.countDeviceSensors());

        int leftColumnCenter = canvasWidthHalf / 2;
        int rightColumnCenter = leftColumnCenter + canvasWidthHalf;

        Rect sensorsCountSize = new Rect();
        headerPaint.getTextBounds(sensorsCountInfo, 0, sensorsCountInfo.length(), sensorsCountSize);
        int sensorsCountPosition = leftColumnCenter - sensorsCountSize.width() / 2;

        canvas.drawText(sensorsCountInfo,
                sensorsCountPosition,
                180,
                headerPaint);

        Rect sensorsTagSize = new Rect();
        String sensorsTag = context.getString(R.string.sensors);
        headerPaint.getTextBounds(sensorsTag, 0, sensorsTag.length(), sensorsTagSize);
        int sensorsTagPosition = leftColumnCenter - sensorsTagSize.width() / 2;

        canvas.drawText(sensorsTag,
                sensorsTagPosition,
                200,
                headerPaint);

        Rect equipmentCountSize = new Rect();
        headerPaint.getTextBounds(equipmentCountInfo, 0, equipmentCountInfo.length(), equipmentCountSize);
        int equipmentCountPosition = rightColumnCenter - equipmentCountSize.width() / 2;

        canvas.drawText(equipmentCountInfo,
                equipmentCountPosition,
                180,
                headerPaint);

        Rect equipmentTagSize = new Rect();
        String equipmentTag = context.getString(R.string.equipment);
        headerPaint.getTextBounds(equipmentTag, 0, equipmentTag.length(), equipmentTagSize);
        int equipmentTagPosition = rightColumnCenter - equipmentTagSize.width() / 2;

        canvas.drawText(equipmentTag,
                equipmentTagPosition,
                200, headerPaint);
    }

    /**
     * Writes the HTML export into reportDir and returns four files in a fixed order: the works
     * image, the not-works image, the stylesheet and report.html. The two image paths are only
     * built here; the images themselves are copied by buildSensorTableRows while
     * openFilledTemplate fills a {list} line. style.css and report.html are rewritten on every
     * call.
     */
    public File[] exportReportFiles() throws IOException {
        File[] reportFiles = new File[4];

        reportFiles[0] = new File(reportDir, "works.png");
        reportFiles[1] = new File(reportDir, "not_works.png");
        reportFiles[2] = copyAsset(reportDir, "style.css");

        InputStream is = openFilledTemplate();

        File report = new File(reportDir, "report.html");
        FileOutputStream fos = new FileOutputStream(report);

        byte[] data = new byte[1024];
        int readBytes;

        // Streams the filled template to disk in 1 KiB chunks, as copyAsset does.
        while ((readBytes = is.read(data)) != -1) {
            fos.write(data, 0, readBytes);
        }

        is.close();
        fos.flush();
        fos.close();

        reportFiles[3] = report;

        return reportFiles;
    }
}
