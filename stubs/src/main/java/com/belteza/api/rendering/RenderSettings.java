// Stand-in for the host application's render settings, which can't be had here.
package com.belteza.api.rendering;

import com.belteza.api.rendering.local.LocalViewer;

import java.awt.Component;

public class RenderSettings {

    private static final LocalViewer viewer = new LocalViewer();

    /**
     * The host's one viewer.
     */
    public static Component getRenderingComponent() {
        return viewer;
    }
}
