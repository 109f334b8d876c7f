/*
 * Checks the pano button, whose long-running job shows the Abort button while it works. Each test
 * clicks, waits for the Abort button to appear and then to disappear, and only then looks at the
 * folder. Panoramas are saved as a number followed by -pano.png.
 */
package com.belteza.screenshot;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.belteza.api.screenshot.ScreenshotSettings;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PanoTest {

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

    private static void clickAndWaitUntilShown() throws Exception {
        Host.click(Host.toolbarButton("pano"));
        // LayoutHelper.setProcessing shows the Abort button only while busy, so its visibility
        // marks that the job has started.
        Host.waitFor("processing shown", () -> Host.abortButton().isVisible());
    }

    private static void waitUntilCleared() throws Exception {
        Host.waitFor("processing cleared", () -> !Host.abortButton().isVisible());
    }

    @Test
    void theButtonSavesAPanoramaOfTheConfiguredWidth() throws Exception {
        clickAndWaitUntilShown();
        waitUntilCleared();

        // Stitcher.createPano builds an image exactly as wide as asked and half as high.
        assertEquals(ScreenshotSettings.getWidth(), Host.readPng(new File(folder, "0-pano.png")).getWidth());
    }

    @Test
    void abortSavesNothing() throws Exception {
        clickAndWaitUntilShown();
        // The Abort button sets the abort flag on every listed process, and afterwards the folder
        // must still be empty.
        Host.click(Host.abortButton());
        waitUntilCleared();

        assertArrayEquals(new String[0], folder.list());
    }

    @Test
    void theNumberMovesOnPastTheNameWritten() throws Exception {
        Files.writeString(new File(folder, "1-pano.png").toPath(), "one");

        clickAndWaitUntilShown();
        waitUntilCleared();

        assertEquals("one", Files.readString(new File(folder, "1-pano.png").toPath()));
        // With 1-pano.png taken, the save is expected to skip to 2-pano.png.
        Host.readPng(new File(folder, "2-pano.png"));
    }
}
