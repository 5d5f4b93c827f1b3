// Stand-in for JClass ServerReport (com.klg.jclass.page), which is not served: only the members this program calls.
package com.klg.jclass.page.awt;

import com.klg.jclass.page.JCDocument;
import com.klg.jclass.page.JCPrinter;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

/** Shows documents on the screen, one page at a time, in a JCPrintPage. */
public class JCAWTScreenPrinter extends JCPrinter
{
    /** The JCPrintPage showing the document. */
    protected JComponent component;

    private Graphics2D measuring;

    public JCAWTScreenPrinter()
    {
        component = new JCPrintPage(this);
    }

    public JComponent getComponent()
    {
        return component;
    }

    public Graphics getGraphics()
    {
        if( measuring == null )
        measuring = createMeasuringGraphics();
        return measuring;
    }

    protected void printDocument(JCDocument document)
    {
        if( component instanceof JCPrintPage )
        ((JCPrintPage) component).setDocument(document);
    }

    Rectangle2D pageSize(JCDocument document, int index)
    {
        return getPageSize(document, index);
    }

    void paintPage(JCDocument document, int index, Graphics2D g)
    {
        drawPage(document, index, g);
    }
}
