// Stand-in for JClass ServerReport (com.klg.jclass.page), which is not served: only the members this program calls.
package com.klg.jclass.page;

import com.klg.jclass.page.html.Graphics2DHTML;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PrinterException;
import java.io.IOException;

/**
 * An output device for documents. Subclasses render the pages in printDocument with the helpers
 * below; page coordinates are points with the origin at the top-left corner of the page.
 */
public abstract class JCPrinter
{
    /** The graphics this printer draws or measures with; may be null when it has none. */
    public abstract Graphics getGraphics();

    /** Renders all pages of the document. */
    protected abstract void printDocument(JCDocument document) throws IOException, PrinterException;

    /** Graphics for measuring text while the document is built; never starts a print job. */
    protected Graphics getMeasuringGraphics()
    {
        return getGraphics();
    }

    protected static Graphics2D createMeasuringGraphics()
    {
        Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
            RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        return g;
    }

    protected static Rectangle2D getPageSize(JCDocument document, int index)
    {
        return document.page(index).getPageSize();
    }

    /** Draws page index (0-based) of the document; the graphics state is left unchanged. */
    protected static void drawPage(JCDocument document, int index, Graphics2D g)
    {
        Graphics2D g2 = (Graphics2D) g.create();
        try
        {
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
                RenderingHints.VALUE_FRACTIONALMETRICS_ON);
            document.page(index).draw(g2, index + 1);
        }
        finally
        {
            g2.dispose();
        }
    }

    /** Writes page index (0-based) of the document as HTML. */
    protected static void writePage(JCDocument document, int index, Graphics2DHTML out)
    {
        document.page(index).html(out, index + 1);
    }
}
