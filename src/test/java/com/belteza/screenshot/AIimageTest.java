/*
 * Exercises the AI image tool directly, without Activator, on the framework and main frame that
 * Host shares. Each test gets a new tool made active and finds its showing panel in the main
 * frame, and each test deactivates the tool afterwards. Credits live in the shared
 * XStreamEngineBridge.INSTANCE, so each test sets them before it clicks. The bridge copies the
 * image it receives into its output, so what gets saved is the image the tool sent.
 */
package com.belteza.screenshot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belteza.api.data.ToolInterface;
import com.belteza.api.rendering.RenderSettings;
import com.belteza.api.ui.helpers.LayoutHelper;
import com.belteza.api.xstreamengine.XStreamEngineBridge;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;

/**
 * Begins behind the licence check, which the stand-in always refuses: the tool is made as
 * Activator makes it where the check passes, and the credits are set here.
 */
class AIimageTest {

    private BundleContext context;
    private File folder;
    private AIimage tool;
    private AIPanel panel;

    @BeforeEach
    void activate() throws Exception {
        context = Host.context();
        folder = Host.folder();
        tool = new AIimage(context);
        tool.setActive(true);
        // Waits until the event thread has run everything queued before this, so a panel change
        // posted with invokeLater during setActive is in place before the search below.
        Host.onEdt(() -> { });
        // Only a showing panel counts, so a panel that is built but not yet added is not picked
        // up.
        panel = Host.find(LayoutHelper.getMainFrame(), AIPanel.class, Component::isShowing);
    }

    @AfterEach
    void deactivate() throws Exception {
        tool.setActive(false);
        // Flushes the removal of the panel so the next test's search cannot find this test's
        // panel.
        Host.onEdt(() -> { });
    }

    private JButton processButton() {
        // Picks the first button, depth first, whose parent's parent is the panel, meaning a
        // button nested exactly one container deep.
        return Host.find(panel, JButton.class, b -> b.getParent().getParent() == panel);
    }

    private String creditText() {
        JLabel title = Host.find(panel, JLabel.class, l -> "Credits:".equals(l.getText()));
        // The count is the second child of the container that holds the "Credits:" title.
        return ((JLabel) title.getParent().getComponent(1)).getText();
    }

    private static String answerWarning() throws Exception {
        // A one-element array lets the lambda store what it finds, since captured locals must be
        // effectively final.
        JOptionPane[] pane = new JOptionPane[1];
        Host.waitFor("a warning", () -> (pane[0] = Host.find(JOptionPane.class, Component::isShowing)) != null);
        // Setting the value answers the pane the way its OK button would, which lets the waiting
        // dialog return.
        Host.onEdt(() -> pane[0].setValue(JOptionPane.OK_OPTION));
        return (String) pane[0].getMessage();
    }

    @Test
    void theToolIsAnEditToolbarServiceWhosePanelShowsWhileActive() throws Exception {
        // Builds a filter such as "(toolbar=edit)", which matches the "toolbar" property that
        // Api.addToolbarComponent puts.
        assertTrue(context.getServiceReferences(ToolInterface.class, "(toolbar=" + LayoutHelper.TOOLBAR_EDIT + ")")
                .stream().anyMatch(r -> context.getService(r) == tool));
        assertNotNull(panel);

        tool.setActive(false);
        Host.onEdt(() -> { });
        // The predicate accepts any panel, so this proves the panel is gone from the frame, not
        // just hidden.
        assertNull(Host.find(LayoutHelper.getMainFrame(), AIPanel.class, p -> true));
    }

    @Test
    void aJobSpendsACreditAndSavesTheReturnedImageAsTheChosenNameWithPngAdded() throws Exception {
        // The bridge charges 2 credits for resolution index 2 and 1 otherwise, so expecting 2 of
        // these 3 left means a job at the default settings costs 1.
        XStreamEngineBridge.INSTANCE.setCredits(3);
        // Host.click posts the click without waiting, so the test thread is not held up by the
        // modal save dialog.
        Host.click(processButton());

        JFileChooser[] chooser = new JFileChooser[1];
        Host.waitFor("the save dialog", () -> (chooser[0] = Host.find(JFileChooser.class, Component::isShowing)) != null);
        Host.onEdt(() -> {
            // The name is typed without an extension, and the file is expected as typed.png.
            chooser[0].setSelectedFile(new File(folder, "typed"));
            chooser[0].approveSelection();
        });

        BufferedImage image = Host.readPng(new File(folder, "typed.png"));
        assertEquals(RenderSettings.getRenderingComponent().getWidth(), image.getWidth());
        assertEquals(2, XStreamEngineBridge.INSTANCE.getCredits());
        // Polled because the label is refreshed after the file is written.
        Host.waitFor("the credits left shown", () -> "2".equals(creditText()));
    }

    @Test
    void noCreditsOrAnEmptyManualPromptWarnsAndSpendsNothing() throws Exception {
        // With 0 credits any job costs more than is held, and the test expects a warning instead
        // of the save dialog.
        XStreamEngineBridge.INSTANCE.setCredits(0);
        Host.click(processButton());
        assertEquals("Insufficient Credits.", answerWarning());
        assertNull(Host.find(JFileChooser.class, Component::isShowing));

        XStreamEngineBridge.INSTANCE.setCredits(1);
        // Ticking "Advanced" is expected to enable the prompt area, which is left empty.
        Host.onEdt(Host.find(panel, JCheckBox.class, c -> "Advanced".equals(c.getText()))::doClick);
        assertTrue(Host.find(panel, JTextArea.class, t -> true).isEnabled());
        Host.click(processButton());
        assertEquals("Please enter a prompt!", answerWarning());
        // Neither warning spends a credit.
        assertEquals(1, XStreamEngineBridge.INSTANCE.getCredits());
    }
}
