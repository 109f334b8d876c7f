/*
 * Checks the save_pdf button on an emptied folder, with the activator started before and stopped
 * after each test. The tests read the written file as text and look for PDF markers: the header, a
 * page count of one, and a media box equal to the screenshot size.
 */
package com.belteza.screenshot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belteza.api.screenshot.ScreenshotSettings;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PDFTest {

    private final Activator activator = new Activator();
    private File folder;

    @BeforeEach
    void start() throws Exception {
        folder = Host.folder();
        activator.start(Host.context());
    }

    @AfterEach
    void stop() throws Exception {
        activator.stop(Host.context());
    }

    private static String readPdf(File file) throws Exception {
        // Waits for the %%EOF trailer, so checks never run on a half-written file.
        Host.waitFor(file.getName() + " written", () -> read(file).endsWith("%%EOF"));
        return read(file);
    }

    private static String read(File file) {
        try {
            // ISO-8859-1 maps every byte to one character, so binary streams decode without error
            // and the text markers stay searchable.
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        } catch (Exception e) {
            // A missing or unreadable file reads as empty, so the wait keeps polling.
            return "";
        }
    }

    @Test
    void theButtonSavesTheViewAsAOnePagePdfOfTheConfiguredSize() throws Exception {
        Host.click(Host.toolbarButton("save_pdf"));

        String pdf = readPdf(new File(folder, "0.pdf"));
        assertTrue(pdf.startsWith("%PDF"));
        assertTrue(pdf.contains("/Count 1"));
        // With the default 1920 by 1080 settings this looks for "/MediaBox [0.0 0.0 1920.0
        // 1080.0]", a page in points as large as the image is in pixels.
        assertTrue(pdf.contains("/MediaBox [0.0 0.0 " + ScreenshotSettings.getWidth() + ".0 "
                + ScreenshotSettings.getHeight() + ".0]"));
    }

    @Test
    void theNumberMovesOnUntilTheNameIsFree() throws Exception {
        // With 2 and 3 taken, 4.pdf is expected, and the existing files must keep their contents.
        Files.writeString(new File(folder, "2.pdf").toPath(), "two");
        Files.writeString(new File(folder, "3.pdf").toPath(), "three");

        Host.click(Host.toolbarButton("save_pdf"));

        readPdf(new File(folder, "4.pdf"));
        assertEquals("two", Files.readString(new File(folder, "2.pdf").toPath()));
        assertEquals("three", Files.readString(new File(folder, "3.pdf").toPath()));
    }
}
