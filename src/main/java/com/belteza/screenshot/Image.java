/*
 * Saves the current view as a numbered PNG file in the configured screenshot folder, triggered
 * either by a button on the edit toolbar or by a keyboard shortcut. Both paths call takeShot,
 * which starts a new thread that renders a frame at the configured width and height, resizes it if
 * the renderer returned another size, and writes it out. The constructor registers the button, the
 * key post-processor and the shortcut; close removes the button and the post-processor again.
 */
package com.belteza.screenshot;

import com.belteza.api.Api;
import com.belteza.api.ImageUtils;
import com.belteza.api.Language;
import com.belteza.api.input.keyboard.KeyboardShortcutManager;
import com.belteza.api.input.keyboard.Shortcut;
import com.belteza.api.input.keyboard.ShortcutKeyCode;
import com.belteza.api.rendering.RenderSettings;
import com.belteza.api.rendering.local.LocalViewer;
import com.belteza.api.screenshot.ScreenshotSettings;
import com.belteza.api.ui.helpers.LayoutHelper;
import com.belteza.api.ui.helpers.LogHelper;

import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolBar;

import org.osgi.framework.BundleContext;

public class Image {

    /**
     * Static, and replaced in the constructor by the manager's synced copy; the key processor
     * reads this field on every event, so it uses the synced shortcut.
     */
    private static Shortcut screenShortcut = new Shortcut("screenshot",
            Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME, "screenshot"),
            new ShortcutKeyCode(KeyEvent.VK_S), false, false, true);
    private final JButton scrButton;
    private final KeyEventPostProcessor keyProcessor;

    /**
     * Adds the screenshot button to the edit toolbar and registers the
     * screenshot keyboard shortcut
     *
     * @param context The framework context for the bundle
     */
    public Image(BundleContext context) throws Exception {

        // initialise screenshot button
        scrButton = new JButton(Api.resizeIcon(new ImageIcon(
                Activator.class.getClassLoader().getResource("icons/screenshot.png"))));
        scrButton.setToolTipText(Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME, "save_current_image"));

        scrButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                takeShot();
            }
        });

        // Only the first toolbar with the edit toolbar's name gets the button.
        for (JToolBar bar : LayoutHelper.getToolBars()) {
            if (bar.getName().equals(LayoutHelper.TOOLBAR_EDIT)) {
                bar.add(scrButton);
                break;
            }
        }

        keyProcessor = new KeyEventPostProcessor() {

            @Override
            public boolean postProcessKeyEvent(KeyEvent e) {
                // Returning true marks the event as handled, so later post-processors are not
                // notified.
                if (screenShortcut.isEvent(e)) {
                    takeShot();
                    return true;
                }
                return false;
            }
        };
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventPostProcessor(keyProcessor);

        screenShortcut = KeyboardShortcutManager.getInstance().syncShortcut(screenShortcut);
    }

    private void takeShot() {
        // Each call starts its own thread, so the caller, often the event thread, does not wait
        // for rendering or disk writes.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    ((LocalViewer) RenderSettings.getRenderingComponent()).setupFrame(ScreenshotSettings.getWidth(), ScreenshotSettings.getHeight());
                    BufferedImage tScreenshot = ((LocalViewer) RenderSettings.getRenderingComponent()).grabFrame(true);

                    // The resize is needed only when the renderer did not return the requested
                    // size.
                    if (tScreenshot.getWidth() != ScreenshotSettings.getWidth() || tScreenshot.getHeight() != ScreenshotSettings.getHeight()) {
                        tScreenshot = ImageUtils.resize(tScreenshot, ScreenshotSettings.getWidth(), ScreenshotSettings.getHeight(), true);
                    }
                    ((LocalViewer) RenderSettings.getRenderingComponent()).setupFrame(-1, -1);

                    File folder = ScreenshotSettings.getScreenshotFolder();
                    // Starts the search at the number of PNG files already present: with 0.png,
                    // 1.png and 3.png the count is 3, 3.png exists, so the new file is 4.png.
                    int count = 0;

                    for (File file : folder.listFiles()) {
                        // Compares case-insensitively, so "A.PNG" is counted too.
                        if (file.getAbsolutePath().toLowerCase().endsWith(".png")) {
                            count++;
                        }
                    }

                    // Moves the number on until the name is free. Numbers freed earlier can be
                    // reused.
                    while (new File(folder, count + ".png").exists()) {
                        count++;
                    }

                    try {
                        File tScreenCaptureImageFile = new File(folder.getAbsolutePath() + "/" + count + ".png");
                        ImageIO.write(tScreenshot, "png", tScreenCaptureImageFile);
                    } catch (Exception ef) {
                        // A failed write is only logged; no dialog is shown, and the thread still
                        // resets the frame in finally.
                        LogHelper.logError(this.getClass(), ef.getStackTrace());
                    }
                } finally {
                    ((LocalViewer) RenderSettings.getRenderingComponent()).setupFrame(-1, -1);
                }
            }
        }).start();
    }

    /**
     * Takes the button out of the toolbar and the shortcut out of the focus manager.
     */
    public void close() {
        // Removes the button from every toolbar, not just the edit one, and repaints each so it
        // disappears at once.
        for (JToolBar bar : LayoutHelper.getToolBars()) {
            bar.remove(scrButton);
            bar.revalidate();
            bar.repaint();
        }
        // Stops the shortcut from firing after the tool is closed.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventPostProcessor(keyProcessor);
    }
}
