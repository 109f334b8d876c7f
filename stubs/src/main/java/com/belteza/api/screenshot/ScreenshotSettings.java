// Stand-in for the host application's screenshot settings, read once from the system properties
// screenshot.width, screenshot.height and screenshot.folder.
package com.belteza.api.screenshot;

import java.io.File;

public class ScreenshotSettings {

    private static final int width = Integer.getInteger("screenshot.width", 1920);
    private static final int height = Integer.getInteger("screenshot.height", 1080);
    private static final File screenshotFolder = new File(System.getProperty("screenshot.folder",
            System.getProperty("user.home") + "/Screenshots"));

    static {
        screenshotFolder.mkdirs();
    }

    public static int getWidth() {
        return width;
    }

    public static int getHeight() {
        return height;
    }

    public static File getScreenshotFolder() {
        return screenshotFolder;
    }
}
