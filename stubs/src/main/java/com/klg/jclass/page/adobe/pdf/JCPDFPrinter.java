// Stand-in for JClass ServerReport (com.klg.jclass.page), which is not served: only the members this program calls.
package com.klg.jclass.page.adobe.pdf;

import com.klg.jclass.page.FontLibrary;
import com.klg.jclass.page.JCDocument;
import com.klg.jclass.page.JCPrinter;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.FontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.OutputStream;

/** Writes documents as PDF (through OpenPDF) to a stream, which is left open. */
public class JCPDFPrinter extends JCPrinter
{
    private final OutputStream os;
    private Graphics2D measuring;

    public JCPDFPrinter(OutputStream os)
    {
        this.os = os;
    }

    public Graphics getGraphics()
    {
        if( measuring == null )
        measuring = createMeasuringGraphics();
        return measuring;
    }

    protected void printDocument(JCDocument document) throws IOException
    {
        Document pdf = new Document();
        try
        {
            PdfWriter writer = PdfWriter.getInstance(pdf, os);
            writer.setCloseStream(false);
            FontMapper mapper = FontLibrary.getPdfFontMapper();
            for( int i = 0; i < document.getPageCount(); i++ )
            {
                Rectangle2D size = getPageSize(document, i);
                float w = (float) size.getWidth();
                float h = (float) size.getHeight();
                pdf.setPageSize(new Rectangle(w, h));
                if( i == 0 )
                pdf.open();
                else
                pdf.newPage();
                PdfContentByte cb = writer.getDirectContent();
                Graphics2D g = cb.createGraphics(w, h, mapper);
                drawPage(document, i, g);
                g.dispose();
                writer.setPageEmpty(false);
            }
            pdf.close();
            os.flush();
        }
        catch( DocumentException e )
        {
            throw new IOException("PDF output failed: " + e.getMessage(), e);
        }
    }
}
