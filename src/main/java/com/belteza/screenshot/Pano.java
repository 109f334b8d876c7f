/*
 * Builds a panorama with the shared Stitcher and saves it as a numbered PNG in the screenshot
 * folder, triggered by a toolbar button or a global keyboard shortcut. Both triggers call
 * takeShot(), which submits a LongRunningProcess instead of starting its own thread. That process
 * shows a processing indicator, picks a free file name, asks the Stitcher for the image and writes
 * it when one comes back. Its finally block unregisters the process, resets the rendering frame
 * and clears the indicator. close() removes the button and the key processor.
 */
package com.belteza.screenshot;

import com.belteza.api.Api;
import com.belteza.api.Language;
import com.belteza.api.input.keyboard.KeyboardShortcutManager;
import com.belteza.api.input.keyboard.Shortcut;
import com.belteza.api.input.keyboard.ShortcutKeyCode;
import com.belteza.api.panorama.Stitcher;
import com.belteza.api.rendering.RenderSettings;
import com.belteza.api.rendering.local.LocalViewer;
import com.belteza.api.screenshot.ScreenshotSettings;
import com.belteza.api.ui.helpers.LayoutHelper;
import com.belteza.api.ui.helpers.LogHelper;
import com.belteza.api.ui.helpers.LongRunningProcess;
import com.belteza.api.ui.helpers.LongRunningProcesses;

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

public class Pano {
    /**
     * Static so the key processor reads the current instance; the constructor replaces it with the
     * manager's synced version.
     */
    private static Shortcut panoShortcut = new Shortcut("pano",
            Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME, "pano"), new ShortcutKeyCode(KeyEvent.VK_P),
            false, false, true);
    private final JButton scrButton;
    private final KeyEventPostProcessor keyProcessor;

    public Pano(final BundleContext context) throws Exception {
        scrButton = new JButton(Api.resizeIcon(new ImageIcon(Activator.class
                .getClassLoader().getResource("icons/panoshot.png"))));
        scrButton.setToolTipText(Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME, "pano"));
        scrButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
               takeShot();
            }
        });

        // The button goes only onto the first toolbar named as the edit toolbar.
        for (JToolBar bar : LayoutHelper.getToolBars()) {
            if(bar.getName().equals(LayoutHelper.TOOLBAR_EDIT)) {
                bar.add(scrButton);
                break;
            }
        }

        KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        // Returning true consumes the key event when it matches the panorama shortcut; any other
        // key is left alone.
        keyProcessor = new KeyEventPostProcessor() {
            public boolean postProcessKeyEvent(KeyEvent e) {
                if(panoShortcut.isEvent(e)) {
                    takeShot();
                    return true;
                }

                return false;
            }
        };
        manager.addKeyEventPostProcessor(keyProcessor);
        // Safe to sync after registering the processor, since the processor reads the static field
        // each time a key event arrives.
        panoShortcut = KeyboardShortcutManager.getInstance().syncShortcut(panoShortcut);
    }

    private void takeShot() {
        final LongRunningProcess lrp = new LongRunningProcess() {
            // Besides recording the flag, this tells the Stitcher to stop, so an abort reaches a
            // createPano call that is already running.
            public void setAbort(boolean abort) {
                    this.abort = abort;
                    Stitcher.abort();
            }

            public void run() {
                // The same label is passed when turning the indicator off in the finally block.
                LayoutHelper.setProcessing(true, "Creating Panorama");
                try {
                    File folder = ScreenshotSettings.getScreenshotFolder();

                    // Pick the next file number from the existing PNGs in the folder
                    int count = 0;
                    // Counts every PNG, not only panoramas; with 4 PNGs present the first name
                    // checked is 4-pano.png.
                    for (File file : folder.listFiles()) {
                        if(file.getAbsolutePath().toLowerCase().endsWith(".png"))
                            count++;
                    }

                    // Moves the count on until the name written, "<count>-pano.png", is free.
                    while(new File(folder, count + "-pano.png").exists())
                        count++;

                    // A null result is skipped without a file or log entry.
                    BufferedImage result = Stitcher.createPano(ScreenshotSettings.getWidth());

                    if(result != null) {
                        LogHelper.logMessage("Saving: " + folder.getAbsolutePath() + "/" + count + "-pano.png");
                        File tScreenCaptureImageFile = new File(folder.getAbsolutePath() + "/" + count + "-pano.png");
                        ImageIO.write(result, "png", tScreenCaptureImageFile);
                    }
                } catch(Exception ef) {
                    // Only the stack trace is logged; the finally block still runs.
                    LogHelper.logError(getClass(), ef.getStackTrace());
                } finally {
                    // Runs on success, failure or abort, so the process list, frame size and
                    // indicator are always restored.
                    LongRunningProcesses.removeLongRunningProcess(this);
                    ((LocalViewer) RenderSettings.getRenderingComponent()).setupFrame(-1, -1);
                    LayoutHelper.setProcessing(false, "Creating Panorama");
                }
            }
        };

        // Execution and the abort requests are left to LongRunningProcesses.
        LongRunningProcesses.submitLongRunningProcess(lrp);
    }

    /**
     * Takes the button out of the toolbar and the shortcut out of the focus manager.
     */
    public void close() {
        // Tries every toolbar, since removing a button a toolbar does not hold has no effect.
        for (JToolBar bar : LayoutHelper.getToolBars()) {
            bar.remove(scrButton);
            bar.revalidate();
            bar.repaint();
        }
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventPostProcessor(keyProcessor);
    }
}
