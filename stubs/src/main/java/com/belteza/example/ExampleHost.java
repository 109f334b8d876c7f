// Example host start: does the host application's part and no more. It starts an OSGi framework,
// shows the stand-in main window and starts the plug-in; when the window closes it stops both.
package com.belteza.example;

import com.belteza.api.ui.helpers.LayoutHelper;
import com.belteza.screenshot.Activator;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.util.Map;

import javax.swing.JFrame;

import org.apache.felix.framework.Felix;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

public class ExampleHost {

    public static void main(String[] args) throws Exception {
        Framework framework = new Felix(Map.of(
                Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("felix").toString(),
                Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT));
        framework.start();
        Activator activator = new Activator();
        JFrame frame = LayoutHelper.getMainFrame();
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                try {
                    activator.stop(framework.getBundleContext());
                    framework.stop();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        frame.setVisible(true);
        activator.start(framework.getBundleContext());
    }
}
