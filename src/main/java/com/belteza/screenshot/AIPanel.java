/*
 * Lets the user send the current 3D view to an image-generation service through
 * XStreamEngineBridge and save the returned picture as a PNG. The Swing form built in
 * initComponents collects scenery choices, an optional manual prompt, photo realism, ratio and
 * resolution. Pressing the process button runs takeShot, which checks the credit balance and
 * submits a LongRunningProcess unless the previous one is still registered. That background job
 * grabs a frame, encodes it as base64 PNG, builds a text prompt, calls the bridge, and decodes the
 * base64 result the bridge writes into a shared static buffer before asking where to save it. The
 * credit count is a static field, re-read from the bridge at construction, before each request and
 * after a successful one.
 */
package com.belteza.screenshot;

import com.belteza.api.Api;
import com.belteza.api.rendering.RenderSettings;
import com.belteza.api.rendering.local.LocalViewer;
import com.belteza.api.ui.BeltezaFileChooser;
import com.belteza.api.ui.helpers.LayoutHelper;
import com.belteza.api.ui.helpers.LongRunningProcess;
import com.belteza.api.ui.helpers.LongRunningProcesses;
import com.belteza.api.xstreamengine.XStreamEngineBridge;

import java.awt.Cursor;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Base64;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.osgi.framework.BundleContext;

public class AIPanel extends javax.swing.JPanel {

    /**
     * Static, so every panel instance shares the one current job; takeShot refuses a new request
     * while LongRunningProcesses still contains it, and the job removes itself in its finally
     * block.
     */
    private static LongRunningProcess lrp;
    private final BundleContext ctx;
    /**
     * Save dialog for the result; the constructor sets it to single selection, a default file name
     * and a PNG filter.
     */
    private final BeltezaFileChooser vfc = new BeltezaFileChooser(".png", AIimage.class);
    private static final ImageIcon icon = Api.resizeIcon(new ImageIcon(Activator.class.getClassLoader().
            getResource("icons/ai.png")));
    private static final ImageIcon processIcon = Api.resizeIcon(new ImageIcon(Activator.class.getClassLoader().
            getResource("icons/ai.png")));
    /**
     * Cached credit balance shown by refreshCreditUI; it is only as fresh as the last getCredits
     * call.
     */
    private static int credits = 0;
    /**
     * Output buffer passed to ProcessImageDataAI; the bridge reports how many leading bytes it
     * filled, and only that many are read back as base64 text. Being static, it is shared by all
     * instances.
     */
    private static final byte buffer[] = new byte[64641600];

    /**
     * Creates new form AIPanel
     *
     * @param context
     */
    public AIPanel(BundleContext context) {
        // Must run first: it creates processButton and creditLabel, which the lines below use.
        initComponents();
        this.ctx = context;
        vfc.setMultiSelectionEnabled(false);
        vfc.setDialogType(JFileChooser.SAVE_DIALOG);
        vfc.setSelectedFile(new File("ArenaIntelligence.png"));
        vfc.setFileFilter(new FileNameExtensionFilter("PNG Image", "png"));
        processButton.setIcon(processIcon);
        processButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        // Reads the live balance so the label is right before the first request.
        credits = XStreamEngineBridge.INSTANCE.getCredits();
        refreshCreditUI();
    }

    /**
     * Replaces the text after the last dot in the file name, so "shot.jpg" becomes "shot.png". A
     * name without a dot gets the extension added, so "shot" becomes "shot.png".
     */
    private static File changeExtension(File f, String newExtension) {
        // Only the last dot counts, so "a.b.jpg" becomes "a.b.png"; a leading dot gives an empty
        // base, so ".png" stays ".png". A file with no parent passes a null parent, which the File
        // constructor treats as a bare child name.
        int i = f.getName().lastIndexOf('.');
        String name = i < 0 ? f.getName() : f.getName().substring(0, i);
        return new File(f.getParent(), name + newExtension);
    }

    /**
     * Encodes the image as PNG into memory and then as base64 text; on an IOException it prints
     * the error and returns the empty string, so callers never see an exception.
     */
    private static String imgToBase64String(BufferedImage img) {

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        String result = "";
        try {
            ImageIO.write(img, "png", os);
            result = Base64.getEncoder().encodeToString(os.toByteArray());
        } catch (IOException ioe) {
            System.out.println(ioe.toString());
        }

        return result;
    }

    /**
     * Runs on the button's event: checks credits and whether a job is pending, and otherwise
     * queues a background job; all feedback goes through dialogs and the credit label.
     */
    private void takeShot() {
        credits = XStreamEngineBridge.INSTANCE.getCredits();
        // Index 2 of resolutionCombo is "4K" and costs 2 credits, while "1K" and "2K" cost 1. With
        // 1 credit left, choosing 4K is refused with the insufficient-credits dialog.
        int requiredCredits = (resolutionCombo.getSelectedIndex() == 2) ? 2 : 1;
        if (credits >= requiredCredits) {
            // Prevents a second submission while the previous job is still registered.
            if (!LongRunningProcesses.contains(lrp)) {
                lrp = new LongRunningProcess() {

                    @Override
                    public void run() {
                        try {

                            // Checked inside the job, so an empty manual prompt in Advanced mode
                            // shows a warning and skips the request, but the finally block still
                            // runs and clears the job.
                            if (advancedCheck.isSelected() && freeText.getText().isEmpty()) {
                                JOptionPane.showMessageDialog(LayoutHelper.getMainFrame(), "Please enter a prompt!", "Arena Intelligence", JOptionPane.WARNING_MESSAGE);
                            } else {
                                LayoutHelper.setProcessing(true, "Generating Image...");

                                // Grabs the current rendered frame; the finally block later calls
                                // setupFrame(-1, -1) on the same viewer.
                                BufferedImage tScreenshot = ((LocalViewer) RenderSettings.getRenderingComponent()).grabFrame(true);
                                // With the default selections this asks for scenery with "Day",
                                // "Summer" and "Sunny".
                                String text = "Place the image item in appropriate scenery where data is missing."
                                        + "Time of day should be " + timeCombo.getSelectedItem() + "."
                                        + "Season should be " + seasonCombo.getSelectedItem() + "."
                                        + "Weather should be " + weatherCombo.getSelectedItem() + ".";

                                // A non-empty manual prompt replaces the generated scenery prompt
                                // completely, but the framing and photo-realism sentences below
                                // are still appended, after a space so they don't join its last
                                // word.
                                if (advancedCheck.isSelected() && !freeText.getText().isEmpty()) {
                                    text = freeText.getText() + " ";
                                }

                                // Always appended, whether the prompt came from the combos or from
                                // the manual text.
                                text += "Do not change the camera angle or framing of the image.";

                                if (photoCheck.isSelected()) {
                                    text += "Enhance image to be photo realistic.";
                                }

                                // If encoding fails this is empty, and the empty bytes are still
                                // sent to the bridge.
                                String base64String = imgToBase64String(tScreenshot);

                                // Combo indices, not labels, go to the bridge, so the item order
                                // in initComponents defines the values: the defaults send ratio 2
                                // ("16:9") and resolution 1 ("2K").
                                int ratio = ratioCombo.getSelectedIndex();
                                int resolution = resolutionCombo.getSelectedIndex();
                                // Returns the number of bytes it wrote into buffer; a value above
                                // zero means the buffer holds the result image as base64 text.
                                int imageSize = XStreamEngineBridge.INSTANCE.
                                        ProcessImageDataAI(base64String.getBytes(),
                                                base64String.getBytes().length,
                                                text.getBytes(),
                                                text.getBytes().length, buffer,
                                                ratio,
                                                resolution);

                                if (imageSize > 0) {
                                    // Re-read after a successful call so the label, refreshed in
                                    // finally, shows the balance after the request.
                                    credits = XStreamEngineBridge.INSTANCE.getCredits();

                                    // Cancelling the dialog discards the result; the buffer
                                    // content is not kept anywhere else.
                                    if (vfc.showSaveDialog(LayoutHelper.getMainFrame()) == JFileChooser.APPROVE_OPTION) {
                                        // Only the first imageSize bytes belong to this result;
                                        // bytes beyond them may hold leftovers from an earlier,
                                        // longer one.
                                        base64String = new String(buffer, 0, imageSize);
                                        byte[] imageBytes = Base64.getDecoder().decode(base64String);

                                        BufferedImage img = ImageIO.read(new ByteArrayInputStream(imageBytes));

                                        // Forces a ".png" extension whatever the user typed,
                                        // matching the format written on the next line.
                                        File selectedFile = changeExtension(vfc.getSelectedFile(), ".png");
                                        ImageIO.write(img, "png", selectedFile);
                                    }

                                } else {
                                    // A zero or negative size from the bridge is treated as a
                                    // failed request.
                                    JOptionPane.showMessageDialog(LayoutHelper.getMainFrame(), "AI Error. Please try again.", "Arena Intelligence", JOptionPane.ERROR_MESSAGE);
                                }
                            }
                        } catch (Exception e) {
                            // Any failure in the job, including decoding the result or writing the
                            // file, ends here with the same generic error dialog.
                            e.printStackTrace();
                            JOptionPane.showMessageDialog(LayoutHelper.getMainFrame(), "AI Error. Please try again.", "Arena Intelligence", JOptionPane.ERROR_MESSAGE);
                        } finally {
                            ((LocalViewer) RenderSettings.getRenderingComponent()).setupFrame(-1, -1);
                            // Without this, contains(lrp) in takeShot would stay true and every
                            // later request would get the wait warning.
                            LongRunningProcesses.removeLongRunningProcess(lrp);
                            LayoutHelper.setProcessing(false, "");
                            // Shows the balance read after the request, or the one read before it
                            // if the call failed.
                            refreshCreditUI();
                        }

                    }
                };

                // Queued, not run here, so takeShot returns at once and the job's own finally
                // block does the cleanup.
                LongRunningProcesses.submitLongRunningProcess(lrp);
            } else {
                JOptionPane.showMessageDialog(LayoutHelper.getMainFrame(), "Please wait for previous job to finish.", "Arena Intelligence", JOptionPane.WARNING_MESSAGE);
            }
        } else {
            JOptionPane.showMessageDialog(LayoutHelper.getMainFrame(), "Insufficient Credits.", "Arena Intelligence", JOptionPane.WARNING_MESSAGE);
        }
        // Runs before the job finishes, so it shows the balance read at the start of takeShot; the
        // job updates the label again when done.
        refreshCreditUI();
    }

    /**
     * Shows the cached static value only; it does not query the bridge.
     */
    private void refreshCreditUI() {
        creditLabel.setText(credits + "");
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        jLabel5 = new javax.swing.JLabel();
        creditLabel = new javax.swing.JLabel();
        jLabel1 = new javax.swing.JLabel();
        timeCombo = new javax.swing.JComboBox<>();
        jLabel2 = new javax.swing.JLabel();
        seasonCombo = new javax.swing.JComboBox<>();
        jLabel4 = new javax.swing.JLabel();
        weatherCombo = new javax.swing.JComboBox<>();
        jLabel3 = new javax.swing.JLabel();
        advancedCheck = new javax.swing.JCheckBox();
        jScrollPane1 = new javax.swing.JScrollPane();
        freeText = new javax.swing.JTextArea();
        jPanel2 = new javax.swing.JPanel();
        processButton = new javax.swing.JButton();
        jPanel3 = new javax.swing.JPanel();
        jLabel8 = new javax.swing.JLabel();
        photoCheck = new javax.swing.JCheckBox();
        jLabel6 = new javax.swing.JLabel();
        ratioCombo = new javax.swing.JComboBox<>();
        jLabel7 = new javax.swing.JLabel();
        resolutionCombo = new javax.swing.JComboBox<>();

        setLayout(new java.awt.BorderLayout(5, 5));

        // Five rows of label and control pairs; the last row pairs the empty jLabel3 with the
        // Advanced check box.
        jPanel1.setLayout(new java.awt.GridLayout(5, 2, 5, 5));

        jLabel5.setText("Credits:");
        jPanel1.add(jLabel5);

        creditLabel.setText("0");
        jPanel1.add(creditLabel);

        jLabel1.setText("Time:");
        jPanel1.add(jLabel1);

        timeCombo.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Dawn", "Day", "Dusk", "Night" }));
        timeCombo.setSelectedIndex(1);
        jPanel1.add(timeCombo);

        jLabel2.setText("Season:");
        jPanel1.add(jLabel2);

        seasonCombo.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Spring", "Summer", "Autumn", "Winter" }));
        seasonCombo.setSelectedIndex(1);
        jPanel1.add(seasonCombo);

        jLabel4.setText("Weather:");
        jPanel1.add(jLabel4);

        weatherCombo.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Sunny", "Cloudy", "Raining", "Snowing" }));
        jPanel1.add(weatherCombo);

        jPanel1.add(jLabel3);

        advancedCheck.setText("Advanced");
        advancedCheck.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                advancedCheckActionPerformed(evt);
            }
        });
        jPanel1.add(advancedCheck);

        add(jPanel1, java.awt.BorderLayout.NORTH);

        jScrollPane1.setBorder(javax.swing.BorderFactory.createTitledBorder("Manual Prompt"));

        freeText.setColumns(20);
        freeText.setLineWrap(true);
        freeText.setRows(5);
        // Disabled until Advanced is ticked; advancedCheckActionPerformed swaps it with the three
        // scenery combos.
        freeText.setEnabled(false);
        jScrollPane1.setViewportView(freeText);

        add(jScrollPane1, java.awt.BorderLayout.CENTER);

        jPanel2.setLayout(new java.awt.BorderLayout(5, 5));

        processButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                processButtonActionPerformed(evt);
            }
        });
        jPanel2.add(processButton, java.awt.BorderLayout.SOUTH);

        jPanel3.setLayout(new java.awt.GridLayout(3, 2, 5, 5));

        jLabel8.setText("Photo Realism:");
        jPanel3.add(jLabel8);

        // Ticked by default, so the photo-realism sentence is added unless the user clears it.
        photoCheck.setSelected(true);
        photoCheck.setText("Enabled");
        jPanel3.add(photoCheck);

        jLabel6.setText("Ratio:");
        jPanel3.add(jLabel6);

        ratioCombo.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "1:1", "4:3", "16:9", "3:4", "9:16" }));
        ratioCombo.setSelectedIndex(2);
        jPanel3.add(ratioCombo);

        jLabel7.setText("Resolution:");
        jPanel3.add(jLabel7);

        // The order matters: takeShot charges 2 credits for index 2 ("4K"), and the index itself
        // is sent to the bridge, so inserting or reordering items changes both.
        resolutionCombo.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "1K", "2K", "4K" }));
        resolutionCombo.setSelectedIndex(1);
        jPanel3.add(resolutionCombo);

        jPanel2.add(jPanel3, java.awt.BorderLayout.CENTER);

        add(jPanel2, java.awt.BorderLayout.SOUTH);
    }// </editor-fold>//GEN-END:initComponents

    private void processButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_processButtonActionPerformed
        takeShot();
    }//GEN-LAST:event_processButtonActionPerformed

    /**
     * Advanced mode enables the manual prompt and disables the time, season and weather combos,
     * whose values the prompt then ignores.
     */
    private void advancedCheckActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_advancedCheckActionPerformed
        boolean advanced = advancedCheck.isSelected();
        seasonCombo.setEnabled(!advanced);
        weatherCombo.setEnabled(!advanced);
        timeCombo.setEnabled(!advanced);
        freeText.setEnabled(advanced);
    }//GEN-LAST:event_advancedCheckActionPerformed

    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JCheckBox advancedCheck;
    private javax.swing.JLabel creditLabel;
    private javax.swing.JTextArea freeText;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JCheckBox photoCheck;
    private javax.swing.JButton processButton;
    private javax.swing.JComboBox<String> ratioCombo;
    private javax.swing.JComboBox<String> resolutionCombo;
    private javax.swing.JComboBox<String> seasonCombo;
    private javax.swing.JComboBox<String> timeCombo;
    private javax.swing.JComboBox<String> weatherCombo;
    // End of variables declaration//GEN-END:variables
}
