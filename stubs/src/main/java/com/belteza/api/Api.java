// Stand-in for the host application's API, which can't be had here: only what the plug-in calls.
package com.belteza.api;

import java.awt.Image;
import java.util.Dictionary;
import java.util.Hashtable;

import javax.swing.ImageIcon;

public class Api {

    private static final int TOOLBAR_ICON_SIZE = 24;

    /**
     * Scales the icon to toolbar size.
     */
    public static ImageIcon resizeIcon(ImageIcon icon) {
        return new ImageIcon(icon.getImage().getScaledInstance(TOOLBAR_ICON_SIZE, TOOLBAR_ICON_SIZE, Image.SCALE_SMOOTH));
    }

    /**
     * The service properties of a tool shown in the named toolbar.
     */
    public static Dictionary<String, Object> addToolbarComponent(String toolbar, boolean separator) {
        Hashtable<String, Object> properties = new Hashtable<>();
        properties.put("toolbar", toolbar);
        return properties;
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
