// Stand-in for the host application's main window, which can't be had here: toolbars on top, the
// LocalViewer in the centre, the editor area on the right and the processing state below.
package com.belteza.api.ui.helpers;

import com.belteza.api.data.BasicTool;
import com.belteza.api.rendering.RenderSettings;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class LayoutHelper {

    public static final String TOOLBAR_EDIT = "edit";
    private static final JToolBar editToolBar = new JToolBar(TOOLBAR_EDIT);
    private static final JPanel editorArea = new JPanel(new BorderLayout());
    private static final JLabel processingLabel = new JLabel();
    private static final JButton abortButton = new JButton("Abort");
    private static final JFrame mainFrame = new JFrame("3D Viewer");

    static {
        editToolBar.setName(TOOLBAR_EDIT);
        abortButton.setVisible(false);
        abortButton.addActionListener(e -> LongRunningProcesses.abortAll());
        JPanel statusBar = new JPanel(new BorderLayout());
        statusBar.add(processingLabel, BorderLayout.CENTER);
        statusBar.add(abortButton, BorderLayout.EAST);
        mainFrame.add(editToolBar, BorderLayout.NORTH);
        mainFrame.add(RenderSettings.getRenderingComponent(), BorderLayout.CENTER);
        mainFrame.add(editorArea, BorderLayout.EAST);
        mainFrame.add(statusBar, BorderLayout.SOUTH);
        mainFrame.setSize(1024, 640);
        mainFrame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    }

    public static JFrame getMainFrame() {
        return mainFrame;
    }

    public static List<JToolBar> getToolBars() {
        return List.of(editToolBar);
    }

    /**
     * Puts the tool's panel into the editor area, or takes it out.
     */
    public static void setEditor(boolean show, JPanel panel, BasicTool tool) {
        SwingUtilities.invokeLater(() -> {
            if (show) {
                editorArea.add(panel, BorderLayout.CENTER);
            } else {
                editorArea.remove(panel);
            }
            mainFrame.revalidate();
            mainFrame.repaint();
        });
    }

    /**
     * Shows the message with the Abort button while busy, and clears it after.
     */
    public static void setProcessing(boolean busy, String message) {
        SwingUtilities.invokeLater(() -> {
            processingLabel.setText(busy ? message : "");
            abortButton.setVisible(busy);
        });
    }
}
