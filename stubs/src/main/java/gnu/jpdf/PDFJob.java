// Replacement for the gnujpdf library, which no registry here serves: the PDF work is handed on
// to JFreePDF.
package gnu.jpdf;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.io.IOException;
import java.io.OutputStream;

import org.jfree.pdf.PDFDocument;
import org.jfree.pdf.Page;

public class PDFJob {

    private final OutputStream out;
    private final PDFDocument document = new PDFDocument();
    private Page page;

    public PDFJob(OutputStream out) {
        this.out = out;
    }

    /**
     * A new page of the format's size; the Graphics draws onto it.
     */
    public Graphics getGraphics(PageFormat format) {
        page = document.createPage(new Rectangle2D.Double(0, 0, format.getWidth(), format.getHeight()));
        return page.getGraphics2D();
    }

    /**
     * The size of the current page.
     */
    public Dimension getPageDimension() {
        Rectangle2D bounds = page.getBounds();
        return new Dimension((int) bounds.getWidth(), (int) bounds.getHeight());
    }

    /**
     * Writes the PDF to the stream and closes it.
     */
    public void end() throws IOException {
        out.write(document.getPDFBytes());
        out.close();
    }
}
