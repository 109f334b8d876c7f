/*
 * Helpers that every test class shares. They provide one Felix framework, started on first use
 * with the main frame shown, and a screenshot folder emptied for each test. They also run work on
 * the Swing event thread, poll for conditions, and search the live component tree. The framework
 * and window are static, so all tests see the same service registry, toolbar and editor area.
 * Searches go depth first and return the first match, and waits poll rather than block.
 */
package com.belteza.screenshot;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belteza.api.Language;
import com.belteza.api.screenshot.ScreenshotSettings;
import com.belteza.api.ui.helpers.LayoutHelper;

import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.apache.felix.framework.Felix;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

/**
 * What the example host does for the tests: a started framework and the shown main window.
 */
final class Host {

    /**
     * Stays null until the first context call and is shared by every later call.
     */
    private static Framework framework;

    static synchronized BundleContext context() throws Exception {
        if (framework == null) {
            // Storage goes in a fresh temporary directory and is cleaned on first init, so no
            // bundle state carries over from an earlier run.
            framework = new Felix(Map.of(
                    Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("felix").toString(),
                    Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT));
            framework.start();
            // Showing the frame makes isShowing true for what is added to it, which the lookups
            // rely on.
            onEdt(() -> LayoutHelper.getMainFrame().setVisible(true));
        }
        return framework.getBundleContext();
    }

    /**
     * The empty screenshot folder.
     */
    static File folder() {
        File folder = ScreenshotSettings.getScreenshotFolder();
        // Deletes the folder's direct entries, so tests that expect 0.png, or an empty folder,
        // start from nothing.
        for (File file : folder.listFiles()) {
            file.delete();
        }
        return folder;
    }

    static void onEdt(Runnable action) throws Exception {
        // Blocks the calling thread until the action has run, and also until everything posted
        // before it has run.
        SwingUtilities.invokeAndWait(action);
    }

    static void waitFor(String what, BooleanSupplier condition) throws Exception {
        // Polls up to 200 times, 50 ms apart, which is about 10 seconds, and stops as soon as the
        // condition holds.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        // Checks once more after the loop, so a condition that became true on the last sleep still
        // passes, and a failure names what was awaited.
        assertTrue(condition.getAsBoolean(), what);
    }

    /**
     * The edit toolbar's button whose tooltip is the language file's text for the key, or null.
     */
    static JButton toolbarButton(String key) {
        for (JToolBar bar : LayoutHelper.getToolBars()) {
            for (Component c : bar.getComponents()) {
                // Matches buttons only in the toolbar named "edit", comparing tooltips with the
                // text from Activator's language file.
                if (bar.getName().equals(LayoutHelper.TOOLBAR_EDIT) && c instanceof JButton
                        && Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME, key).equals(((JButton) c).getToolTipText())) {
                    return (JButton) c;
                }
            }
        }
        return null;
    }

    static void click(AbstractButton button) {
        // Posts the click without waiting, because a click that opens a modal dialog would keep
        // invokeAndWait blocked until the dialog is answered.
        SwingUtilities.invokeLater(button::doClick);
    }

    /**
     * A key-pressed event as the focus manager hands it to its post-processors.
     */
    static void press(int keyCode, int modifiers) throws Exception {
        // Hands the event straight to the focus manager, so no component needs focus. The main
        // frame is given as the source.
        onEdt(() -> KeyboardFocusManager.getCurrentKeyboardFocusManager().dispatchKeyEvent(new KeyEvent(
                LayoutHelper.getMainFrame(), KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers,
                keyCode, KeyEvent.CHAR_UNDEFINED)));
    }

    /**
     * The first component of the type in any window that passes the test, or null.
     */
    static <T extends Component> T find(Class<T> type, Predicate<T> test) {
        // Window.getWindows also lists dialogs, so option panes and file choosers are found.
        for (Window window : Window.getWindows()) {
            T found = find(window, type, test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static <T extends Component> T find(Container container, Class<T> type, Predicate<T> test) {
        for (Component c : container.getComponents()) {
            // A match is returned before its children are searched. A container that does not
            // match is searched in turn.
            if (type.isInstance(c) && test.test(type.cast(c))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static JButton abortButton() {
        // The status bar's Abort button always exists, and LayoutHelper.setProcessing only toggles
        // whether it is visible.
        return find(LayoutHelper.getMainFrame(), JButton.class, b -> "Abort".equals(b.getText()));
    }

    /**
     * The image once it is wholly written.
     */
    static BufferedImage readPng(File file) throws Exception {
        BufferedImage[] image = new BufferedImage[1];
        waitFor(file.getName() + " written", () -> {
            try {
                // A missing file, or a partly written file that fails to decode, gives null, so
                // the wait keeps polling until the image reads completely.
                image[0] = file.exists() ? ImageIO.read(file) : null;
            } catch (IOException e) {
                image[0] = null;
            }
            return image[0] != null;
        });
        return image[0];
    }
}
