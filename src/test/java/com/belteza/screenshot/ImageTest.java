/*
 * Checks the plain image save that Activator installs, through both the save_current_image button
 * and Alt+S. Each test starts the activator on an emptied folder and stops it afterwards, so
 * toolbar buttons do not build up across tests. Files are named by number with .png added.
 */
package com.belteza.screenshot;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.belteza.api.screenshot.ScreenshotSettings;

import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ImageTest {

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

    @Test
    void theButtonSavesTheViewAsTheNextPngOfTheConfiguredSize() throws Exception {
        Host.click(Host.toolbarButton("save_current_image"));

        // With the folder empty, the first shot is expected as 0.png.
        BufferedImage shot = Host.readPng(new File(folder, "0.png"));
        assertEquals(ScreenshotSettings.getWidth(), shot.getWidth());
        assertEquals(ScreenshotSettings.getHeight(), shot.getHeight());
    }

    @Test
    void altSSavesAShotAndOtherKeysDoNot() throws Exception {
        // S without Alt and Alt with D must both be ignored. The sleep gives a wrongly started
        // save time to appear.
        Host.press(KeyEvent.VK_S, 0);
        Host.press(KeyEvent.VK_D, KeyEvent.ALT_DOWN_MASK);
        Thread.sleep(500);
        assertArrayEquals(new String[0], folder.list());

        Host.press(KeyEvent.VK_S, KeyEvent.ALT_DOWN_MASK);
        Host.readPng(new File(folder, "0.png"));
    }

    @Test
    void theNumberMovesOnUntilTheNameIsFree() throws Exception {
        // Only 2 and 3 are taken, yet 4.png is expected, so the chosen number is not just the
        // lowest free one. The existing files must stay untouched.
        Files.writeString(new File(folder, "2.png").toPath(), "two");
        Files.writeString(new File(folder, "3.png").toPath(), "three");

        Host.click(Host.toolbarButton("save_current_image"));

        Host.readPng(new File(folder, "4.png"));
        assertEquals("two", Files.readString(new File(folder, "2.png").toPath()));
        assertEquals("three", Files.readString(new File(folder, "3.png").toPath()));
    }
}
