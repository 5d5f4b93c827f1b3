// Stand-in for JClass ServerReport (com.klg.jclass.page), which is not served: only the members this program calls.
package com.klg.jclass.page.awt;

import com.klg.jclass.page.JCDocument;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

/** Paints one page of a document at 1 pixel per point, centred on the background colour. */
public class JCPrintPage extends JComponent
{
    protected JCAWTScreenPrinter printer;
    private JCDocument document;
    private int page;

    public JCPrintPage(JCAWTScreenPrinter printer)
    {
        this.printer = printer;
        setOpaque(true);
        setBackground(Color.white);
    }

    public void setDocument(JCDocument document)
    {
        this.document = document;
        document.getPageCount();
        repaint();
    }

    /** Shows page index (0-based); indexes outside the document show an empty background. */
    public void setPage(int page)
    {
        this.page = page;
        repaint();
    }

    protected void paintComponent(Graphics g)
    {
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
        if( document == null || page < 0 || page >= document.getPageCount() )
        return;
        Rectangle2D size = printer.pageSize(document, page);
        int x = (int) Math.max(0, (getWidth() - size.getWidth()) / 2);
        int y = (int) Math.max(0, (getHeight() - size.getHeight()) / 2);
        Graphics2D g2 = (Graphics2D) g.create();
        try
        {
            g2.translate(x, y);
            g2.setColor(Color.gray);
            g2.drawRect(-1, -1, (int) size.getWidth() + 1, (int) size.getHeight() + 1);
            printer.paintPage(document, page, g2);
        }
        finally
        {
            g2.dispose();
        }
    }
}
