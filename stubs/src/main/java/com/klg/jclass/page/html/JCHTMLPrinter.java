// Stand-in for JClass ServerReport (com.klg.jclass.page), which is not served: only the members this program calls.
package com.klg.jclass.page.html;

import com.klg.jclass.page.JCDocument;
import com.klg.jclass.page.JCPrinter;

import java.awt.Graphics;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes documents as one HTML page to a stream, pages separated by rules; images are written
 * into directoryName by the Graphics2DHTML that getGraphics returns.
 */
public class JCHTMLPrinter extends JCPrinter
{
    protected Graphics graphics;
    protected OutputStream os;
    protected String directoryName;

    public JCHTMLPrinter(OutputStream os, String directoryName)
    {
        this.os = os;
        this.directoryName = directoryName;
    }

    public Graphics getGraphics()
    {
        if( graphics == null )
        graphics = new Graphics2DHTML(os, directoryName);
        return graphics;
    }

    protected void printDocument(JCDocument document) throws IOException
    {
        Graphics2DHTML out = (Graphics2DHTML) getGraphics();
        out.output("<html>");
        out.output("<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">" +
            "</head>");
        out.output("<body>");
        for( int i = 0; i < document.getPageCount(); i++ )
        {
            if( i > 0 )
            out.output("<hr>");
            writePage(document, i, out);
        }
        out.output("</body>");
        out.output("</html>");
        out.finish();
    }
}
