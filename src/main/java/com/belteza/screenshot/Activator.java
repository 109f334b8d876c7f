package com.belteza.screenshot;

import com.belteza.api.license.BeltezaLicenseChecker;
import com.belteza.api.screenshot.ScreenshotSettings;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * The framework activator class
 */
public class Activator implements BundleActivator {

    public static final String LANGUAGE_FILE_NAME = "Screenshot";
    private AIimage aiimage;
    private Image image;
    private PDF pdf;
    private Pano pano;

    /**
     * Creates the screenshot tools; the AI tool only with a license.
     *
     * @param context The framework context for the bundle
     * @throws Exception If a tool cannot be created
     */
    @Override
    public void start(BundleContext context) throws Exception {
        image = new Image(context);
        pdf = new PDF(context);
        pano = new Pano(context);
        // The AI tool exists only when a license is present, so aiimage may stay null; stop does
        // not touch it.
        if (BeltezaLicenseChecker.hasLicense()) {
            aiimage = new AIimage(context);
        }

        // The return value is ignored; the call only makes ScreenshotSettings initialise during
        // start.
        ScreenshotSettings.getHeight();
    }

    /**
     * Stops the plugin
     *
     * @param context The OSGI framework context for the bundle
     * @throws Exception If the plugin cannot be stopped
     */
    @Override
    public void stop(BundleContext context) throws Exception {
        // image and pano are always created in start, so they are closed without null checks.
        image.close();
        if (pdf != null) {
            pdf.close();
        }
        pano.close();
    }
}
