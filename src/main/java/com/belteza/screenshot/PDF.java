/*
 * Captures the current 3D view at the configured screenshot size and saves it as a single-page PDF
 * in the screenshot folder, triggered either by a toolbar button or by a global keyboard shortcut.
 * The constructor wires both triggers to pdf(), which does its work on a fresh background thread:
 * it grabs the frame, picks a free numbered file name, scales the image to the page and writes it
 * through PDFJob. The rendering component is returned to its default size with setupFrame(-1, -1)
 * whether or not the capture succeeds. close() undoes the wiring.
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

import gnu.jpdf.PDFJob;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.io.File;
import java.io.FileOutputStream;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JToolBar;

import org.osgi.framework.BundleContext;

public class PDF {
    /**
     * Passed as the ImageObserver when drawing onto the PDF page; this class sets its icon but
     * never shows it.
     */
    private final JFrame frame = new JFrame();
    /**
     * Shared across captures; each capture replaces its paper with one sized to that screenshot
     * before asking for page graphics.
     */
    private final PageFormat pageFormat = new PageFormat();

    /**
     * Static so the key processor reads whatever instance is current; the constructor swaps it for
     * the version returned by the shortcut manager.
     */
    private static Shortcut pdfShortcut = new Shortcut("screen_pdf",
            Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME, "pdf"), new ShortcutKeyCode(KeyEvent.VK_A),
            false, false, true);
    private final JButton scrButton;
    private final KeyEventPostProcessor keyProcessor;

    public PDF(final BundleContext context) throws Exception {
        frame.setIconImage(new ImageIcon(PDF.class.getClassLoader().getResource(
                "icons/pdf.png")).getImage());
        frame.setAlwaysOnTop(true);

        scrButton = new JButton(Api.resizeIcon(new ImageIcon(Activator.class.getClassLoader()
                .getResource("icons/pdf.png"))));
        scrButton.setToolTipText(Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME, "save_pdf"));
        scrButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                pdf();
            }
        });

        // The button goes only onto the first toolbar named as the edit toolbar; if none matches,
        // the shortcut is the only trigger.
        for(JToolBar bar : LayoutHelper.getToolBars()) {
            if(bar.getName().equals(LayoutHelper.TOOLBAR_EDIT)) {
                bar.add(scrButton);
                break;
            }
        }

        KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        // Runs after normal key dispatch; returning true marks the shortcut event as consumed so
        // nothing else acts on it.
        keyProcessor = new KeyEventPostProcessor() {
            public boolean postProcessKeyEvent(KeyEvent e) {
                if(pdfShortcut.isEvent(e)) {
                    pdf();
                    return true;
                }

                return false;
            }
        };
        manager.addKeyEventPostProcessor(keyProcessor);
        // Synced after the processor is registered, which still works because the processor reads
        // the static field on each event.
        pdfShortcut = KeyboardShortcutManager.getInstance().syncShortcut(pdfShortcut);
    }

    private void pdf() {
        // Each trigger starts its own thread, so the Swing event thread is not blocked while the
        // frame is grabbed and the file written.
        new Thread(new Runnable() {
            public void run() {
                try {
                    ((LocalViewer)RenderSettings.getRenderingComponent()).setupFrame(ScreenshotSettings.getWidth(), ScreenshotSettings.getHeight());
                    // The rendering component is first set to the screenshot size so the grab
                    // matches it.
                    BufferedImage tScreenshot = ((LocalViewer)RenderSettings.getRenderingComponent()).grabFrame(true);

                    // If the grab still comes back at another size, it is resized to the
                    // configured width and height.
                    if(tScreenshot.getWidth() != ScreenshotSettings.getWidth() || tScreenshot.getHeight() != ScreenshotSettings.getHeight()) {
                        tScreenshot = ImageUtils.resize(tScreenshot, ScreenshotSettings.getWidth(), ScreenshotSettings.getHeight(), false);
                    }

                    ((LocalViewer)RenderSettings.getRenderingComponent()).setupFrame(-1, -1);

                    File folder = ScreenshotSettings.getScreenshotFolder();

                    // Pick the next file number from the existing PDFs in the folder
                    int count = 0;
                    // With 0.pdf, 1.pdf and 7.pdf present the count starts at 3, and the loop
                    // below checks 3.pdf next.
                    for (File file : folder.listFiles()) {
                        if(file.getAbsolutePath().toLowerCase().endsWith(".pdf"))
                            count++;
                    }

                    // Moves the count on until "<count>.pdf" is free.
                    while(new File(folder, count + ".pdf").exists())
                        count++;

                    File tScreenCaptureImageFile = new File(folder.getAbsolutePath() + "/" + count + ".pdf");
                    // The stream is closed even when writing fails before job.end.
                    try (FileOutputStream out = new FileOutputStream(tScreenCaptureImageFile)) {
                        Graphics pdfGraphics = null;
                        PDFJob job = new PDFJob(out);

                        // Width over height; for example, 1600x1000 gives 1.6.
                        double aspectRatio = (tScreenshot.getWidth() / (double) tScreenshot.getHeight());

                        Paper paper = new Paper();
                        // Paper sizes are in points (1/72 inch), so each image pixel becomes one
                        // point of page size.
                        paper.setSize(tScreenshot.getWidth(), tScreenshot.getHeight());
                        pageFormat.setPaper(paper);

                        // For landscape or square images the width is fixed to the page width and
                        // the height is derived. For portrait images the height is fixed to the
                        // page height and the width is derived.
                        if(aspectRatio >= 1) {
                            pdfGraphics = job.getGraphics(pageFormat);
                            Dimension d = job.getPageDimension();
                            // Landscape example: with ratio 1.6 and a page width of 800, the image
                            // is scaled to 800x500, then drawn into the full page rectangle.
                            pdfGraphics.drawImage(scaleImage(tScreenshot, (int) d.getWidth(), (int) (d.getWidth() / aspectRatio)), 0, 0, (int) d.getWidth(), (int) d.getHeight(), frame);
                        } else {
                            pdfGraphics = job.getGraphics(pageFormat);
                            Dimension d = job.getPageDimension();
                            // Portrait example: 600x900 gives a ratio of about 0.667, so with a
                            // page height of 900 the image is scaled to 600x900.
                            pdfGraphics.drawImage(scaleImage(tScreenshot, (int) (d.getHeight() * aspectRatio), (int) d.getHeight()), 0, 0, (int) d.getWidth(), (int) d.getHeight(), frame);
                        }

                        Api.sleep(100);

                        pdfGraphics.dispose();
                        job.end();
                    } catch (Exception e) {
                        // Failures are only printed; the outer finally still resets the rendering
                        // frame.
                        e.printStackTrace();
                    }
                } finally {
                    ((LocalViewer)RenderSettings.getRenderingComponent()).setupFrame(-1, -1);
                }
            }
        }
        ).start();
    }

    /**
     * Takes the button out of the toolbar and the shortcut out of the focus manager.
     */
    public void close() {
        // Removal is attempted on every toolbar; Container.remove does nothing on a toolbar that
        // does not hold the button.
        for (JToolBar bar : LayoutHelper.getToolBars()) {
            bar.remove(scrButton);
            bar.revalidate();
            bar.repaint();
        }
        // After this, the shortcut no longer triggers captures, even though the static Shortcut
        // remains.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventPostProcessor(keyProcessor);
    }

    /**
     * Redraws the whole source into a new image of the requested size with bilinear interpolation.
     * The copy keeps the source's image type, so a TYPE_CUSTOM source makes the BufferedImage
     * constructor throw.
     */
    private BufferedImage scaleImage(BufferedImage original, int newWidth, int newHeight) {
        BufferedImage resized = new BufferedImage(newWidth, newHeight, original.getType());
        Graphics2D g = resized.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(original, 0, 0, newWidth, newHeight,
                0, 0, original.getWidth(), original.getHeight(), null);
        g.dispose();

        return resized;
    }
}
