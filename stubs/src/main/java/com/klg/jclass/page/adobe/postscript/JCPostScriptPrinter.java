// Stand-in for JClass ServerReport (com.klg.jclass.page), which is not served: only the members this program calls.
package com.klg.jclass.page.adobe.postscript;

import com.klg.jclass.page.JCDocument;
import com.klg.jclass.page.JCPrinter;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.io.IOException;
import java.io.OutputStream;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.SimpleDoc;
import javax.print.StreamPrintService;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.HashPrintRequestAttributeSet;

/** Writes documents as PostScript to a stream, through the JDK's PostScript stream service. */
public class JCPostScriptPrinter extends JCPrinter
{
    private final OutputStream os;
    private Graphics2D measuring;

    public JCPostScriptPrinter(OutputStream os)
    {
        this.os = os;
    }

    public Graphics getGraphics()
    {
        if( measuring == null )
        measuring = createMeasuringGraphics();
        return measuring;
    }

    protected void printDocument(final JCDocument document) throws IOException
    {
        DocFlavor flavor = DocFlavor.SERVICE_FORMATTED.PAGEABLE;
        StreamPrintServiceFactory[] factories = StreamPrintServiceFactory.
            lookupStreamPrintServiceFactories(flavor, "application/postscript");
        if( factories.length == 0 )
        throw new IOException("No PostScript output service available");
        StreamPrintService service = factories[0].getPrintService(os);

        final int count = document.getPageCount();
        Pageable pageable = new Pageable()
        {
            public int getNumberOfPages()
            {
                return count;
            }

            /** Paper as large as the page; a page wider than high is printed landscape. */
            public PageFormat getPageFormat(int index)
            {
                Rectangle2D size = getPageSize(document, index);
                double w = size.getWidth();
                double h = size.getHeight();
                boolean landscape = w > h;
                Paper paper = new Paper();
                paper.setSize(Math.min(w, h), Math.max(w, h));
                paper.setImageableArea(0, 0, Math.min(w, h), Math.max(w, h));
                PageFormat pf = new PageFormat();
                pf.setPaper(paper);
                pf.setOrientation(landscape ? PageFormat.LANDSCAPE : PageFormat.PORTRAIT);
                return pf;
            }

            public Printable getPrintable(int index)
            {
                return new Printable()
                {
                    public int print(Graphics g, PageFormat pf, int pageIndex)
                    {
                        if( pageIndex >= count )
                        return NO_SUCH_PAGE;
                        drawPage(document, pageIndex, (Graphics2D) g);
                        return PAGE_EXISTS;
                    }
                };
            }
        };

        DocPrintJob job = service.createPrintJob();
        try
        {
            job.print(new SimpleDoc(pageable, flavor, null), new HashPrintRequestAttributeSet());
        }
        catch( PrintException e )
        {
            throw new IOException("PostScript output failed: " + e.getMessage(), e);
        }
        finally
        {
            service.dispose();
        }
        os.flush();
    }
}
