/*
 * Checks Activator's start and stop on the shared framework. Start must put three buttons in the
 * edit toolbar but register no new tool service, because BeltezaLicenseChecker.hasLicense returns
 * false. Stop must remove the buttons, and Alt+S must no longer save.
 */
package com.belteza.screenshot;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.belteza.api.data.ToolInterface;

import java.awt.event.KeyEvent;
import java.io.File;

import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;

class ActivatorTest {

    @Test
    void startAddsTheThreeButtonsWithoutTheUnlicensedAiToolAndStopTakesThemOut() throws Exception {
        BundleContext context = Host.context();
        File folder = Host.folder();
        // Counted before start, so the equal count after start shows that no tool service was
        // added.
        int tools = context.getServiceReferences(ToolInterface.class, null).size();
        Activator activator = new Activator();

        activator.start(context);
        assertNotNull(Host.toolbarButton("save_current_image"));
        assertNotNull(Host.toolbarButton("save_pdf"));
        assertNotNull(Host.toolbarButton("pano"));
        assertEquals(tools, context.getServiceReferences(ToolInterface.class, null).size());

        activator.stop(context);
        assertNull(Host.toolbarButton("save_current_image"));
        assertNull(Host.toolbarButton("save_pdf"));
        assertNull(Host.toolbarButton("pano"));
        Host.press(KeyEvent.VK_S, KeyEvent.ALT_DOWN_MASK);
        // Gives an asynchronous save half a second to show up before the folder is checked to be
        // empty.
        Thread.sleep(500);
        assertArrayEquals(new String[0], folder.list());
    }
}
