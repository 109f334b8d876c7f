// Stand-in for the host application's panorama stitcher, which can't be had here: it joins frames
// grabbed from the LocalViewer side by side.
package com.belteza.api.panorama;

import com.belteza.api.Api;
import com.belteza.api.rendering.RenderSettings;
import com.belteza.api.rendering.local.LocalViewer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class Stitcher {

    private static final int FRAMES = 8;
    /**
     * Time that a real renderer would take for one frame.
     */
    private static final long FRAME_MILLIS = 250;
    private static volatile boolean aborted;

    /**
     * A panorama width wide and half as high, or null when aborted.
     */
    public static BufferedImage createPano(int width) {
        LocalViewer viewer = (LocalViewer) RenderSettings.getRenderingComponent();
        BufferedImage pano = new BufferedImage(width, width / 2, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = pano.createGraphics();
        for (int i = 0; i < FRAMES && !aborted; i++) {
            int left = width * i / FRAMES;
            int right = width * (i + 1) / FRAMES;
            viewer.setupFrame(right - left, pano.getHeight());
            g.drawImage(viewer.grabFrame(true), left, 0, null);
            Api.sleep(FRAME_MILLIS);
        }
        g.dispose();
        if (aborted) {
            aborted = false;
            return null;
        }
        return pano;
    }

    /**
     * Makes a createPano in progress return null.
     */
    public static void abort() {
        aborted = true;
    }
}
