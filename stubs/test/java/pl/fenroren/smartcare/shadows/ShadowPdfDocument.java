/*
 * Only drawText, drawRect and drawBitmap on a page canvas reach the written PDF; other Canvas
 * drawing calls leave no trace, and translate, scale or clip are not applied to the recorded
 * coordinates, unlike the platform PdfDocument, which renders every call through the canvas state.
 */
package pl.fenroren.smartcare.shadows;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * STAND-IN for tests only, not the platform's PDF writer. Robolectric has no PDF backend (the real
 * PdfDocument throws "document is closed!" in startPage), so this shadow gives each page a Canvas
 * that records the text, rectangles and bitmap frames drawn on it, and writeTo writes them as a
 * real, minimal PDF (uncompressed, Helvetica text, filled rectangles, bitmaps as outlined boxes).
 * Registered for every test run in src/test/resources/robolectric.properties.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {

    @RealObject
    private PdfDocument realDocument;

    private final List<PdfDocument.PageInfo> pageInfos = new ArrayList<>();
    private final List<String> pageContents = new ArrayList<>();
    private PdfDocument.Page currentPage;
    private boolean closed;

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo) {
        throwIfClosed();
        if (currentPage != null) {
            throw new IllegalStateException("Previous page not finished!");
        }
        if (pageInfo == null) {
            throw new IllegalArgumentException("page cannot be null");
        }
        Canvas canvas = new RecordingCanvas(pageInfo.getPageWidth(), pageInfo.getPageHeight());
        currentPage = ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, canvas),
                ClassParameter.from(PdfDocument.PageInfo.class, pageInfo));
        return currentPage;
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        throwIfClosed();
        if (page == null || page != currentPage) {
            throw new IllegalStateException("invalid page");
        }
        pageInfos.add(page.getInfo());
        pageContents.add(((RecordingCanvas) page.getCanvas()).content.toString());
        currentPage = null;
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        throwIfClosed();
        if (currentPage != null) {
            throw new IllegalStateException("Current page not finished!");
        }
        if (out == null) {
            throw new IllegalArgumentException("out cannot be null!");
        }
        int pages = pageInfos.size();
        // Objects: 1 catalog, 2 page tree, 3 font, then a page object and its content per page.
        List<String> objects = new ArrayList<>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages; i++) {
            kids.append(4 + 2 * i).append(" 0 R ");
        }
        objects.add("<< /Type /Pages /Kids [ " + kids + "] /Count " + pages + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
        for (int i = 0; i < pages; i++) {
            PdfDocument.PageInfo info = pageInfos.get(i);
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + info.getPageWidth() + " "
                    + info.getPageHeight() + "] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                    + (5 + 2 * i) + " 0 R >>");
            String content = pageContents.get(i);
            objects.add("<< /Length " + content.getBytes(StandardCharsets.ISO_8859_1).length
                    + " >>\nstream\n" + content + "endstream");
        }

        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        write(pdf, "%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(pdf.size());
            write(pdf, (i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n");
        }
        int xref = pdf.size();
        StringBuilder table = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            table.append(String.format(Locale.US, "%010d 00000 n \n", offset));
        }
        table.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\n")
                .append("startxref\n").append(xref).append("\n%%EOF\n");
        write(pdf, table.toString());
        pdf.writeTo(out);
    }

    @Implementation
    protected List<PdfDocument.PageInfo> getPages() {
        return Collections.unmodifiableList(pageInfos);
    }

    @Implementation
    protected void close() {
        // The real constructor opened its CloseGuard; release it as the real close does.
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(realDocument, "mCloseGuard"), "close");
        closed = true;
        currentPage = null;
    }

    private void throwIfClosed() {
        if (closed) {
            throw new IllegalStateException("document is closed!");
        }
    }

    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.ISO_8859_1));
    }

    /**
     * Turns the drawing calls into PDF content operators. PDF's y axis points up, so y is flipped.
     */
    static class RecordingCanvas extends Canvas {
        final StringBuilder content = new StringBuilder();
        private final int width;
        private final int height;

        RecordingCanvas(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            // Text always comes out in Helvetica at the paint's size, with typeface, alignment and
            // alpha ignored, where a platform Canvas honours them.
            content.append("BT ").append(color(paint.getColor())).append(" rg /F1 ")
                    .append(number(paint.getTextSize())).append(" Tf ")
                    .append(number(x)).append(' ').append(number(height - y)).append(" Td (")
                    .append(escape(text)).append(") Tj ET\n");
        }

        @Override
        public void drawRect(float left, float top, float right, float bottom, Paint paint) {
            // The rectangle is always filled, even for a Paint with STROKE style, which a platform
            // Canvas would draw as an outline only.
            content.append(color(paint.getColor())).append(" rg ")
                    .append(number(left)).append(' ').append(number(height - bottom)).append(' ')
                    .append(number(right - left)).append(' ').append(number(bottom - top))
                    .append(" re f\n");
        }

        @Override
        public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
            // Only a black outline of the bitmap's bounds is drawn and the paint is ignored,
            // whereas a platform Canvas draws the pixels.
            content.append("0 0 0 RG ")
                    .append(number(left)).append(' ')
                    .append(number(height - top - bitmap.getHeight())).append(' ')
                    .append(bitmap.getWidth()).append(' ').append(bitmap.getHeight())
                    .append(" re S\n");
        }

        /**
         * Alpha is dropped, so a half-transparent colour prints fully opaque, unlike on a platform
         * Canvas.
         */
        private static String color(int color) {
            return number(Color.red(color) / 255f) + " " + number(Color.green(color) / 255f) + " "
                    + number(Color.blue(color) / 255f);
        }

        private static String number(float value) {
            return String.format(Locale.US, "%.2f", value);
        }

        private static String escape(String text) {
            StringBuilder escaped = new StringBuilder();
            for (char c : text.toCharArray()) {
                if (c == '\\' || c == '(' || c == ')') {
                    escaped.append('\\').append(c);
                } else if (c < 32 || c > 255) {
                    escaped.append('?');
                } else {
                    escaped.append(c);
                }
            }
            return escaped.toString();
        }
    }
}
