// Stand-in for JClass ServerReport (com.klg.jclass.page), which is not served: only the members this program calls.
package com.klg.jclass.page;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;

/**
 * Lays content into the flow frame of the current page and starts a new page (from the
 * template's FLOWPAGE) whenever the next line, table row or picture does not fit.
 */
public class JCFlow
{
    final JCDocument document;
    JCPage page;
    JCFrame frame;
    JCTextStyle currentTextStyle = JCTextStyle.DEFAULT_TEXT;

    final TextComposer composer = new TextComposer()
    {
        double lineWidth()
        {
            return getCurrentFrame().w;
        }

        void place(Block block)
        {
            JCFlow.this.place(block);
        }
    };

    public JCFlow(JCDocument document)
    {
        this.document = document;
        document.flow = this;
    }

    public JCFrame getCurrentFrame()
    {
        if( page == null )
        {
            page = document.addPage(document.firstTemplate());
            frame = page.flowFrame;
        }
        return frame;
    }

    public JCPage getCurrentPage()
    {
        getCurrentFrame();
        return page;
    }

    private void nextPage()
    {
        getCurrentFrame();
        page = document.addPage(document.nextTemplate(page.template));
        frame = page.flowFrame;
    }

    /** Places a block, on a new page when it does not fit below what is there already. */
    void place(Block block)
    {
        JCFrame f = getCurrentFrame();
        if( !f.isEmpty() && !f.fits(block.height) )
        {
            nextPage();
            f = frame;
        }
        f.add(block);
    }

    void flush()
    {
        try
        {
            composer.flush();
        }
        catch( EndOfFrameException e )
        {
            throw new IllegalStateException(e.toString());
        }
    }

    public void setCurrentTextStyle(JCTextStyle style)
    {
        currentTextStyle = style;
    }

    public void print(String text)
    {
        try
        {
            composer.print(currentTextStyle, text);
        }
        catch( EndOfFrameException e )
        {
            throw new IllegalStateException(e.toString());
        }
    }

    /**
     * Lays the table out row by row. Each page gets as many rows as fit below the header rows,
     * which are repeated at the top of every page the table reaches.
     */
    public void print(JCPageTable table)
    {
        flush();
        double headerHeight = table.headerHeight();
        int rows = table.getRowCount();
        double[] heights = new double[rows];
        for( int i = 0; i < rows; i++ )
        heights[i] = table.getRow(i).basicHeight().points;

        int from = 0;
        do
        {
            JCFrame f = getCurrentFrame();
            double avail = f.h - f.bottomMargin - f.used - headerHeight;
            int to = from;
            double sum = 0;
            while( to < rows && sum + heights[to] <= avail + 0.01 )
            sum += heights[to++];
            if( to == from && rows > 0 )
            {
                if( !f.isEmpty() )
                {
                    nextPage();
                    continue;
                }
                // a row higher than an empty frame goes on its own page and is cut off
                sum += heights[to++];
            }
            f.add(new Block.TableSlice(table, from, to, headerHeight + sum));
            from = to;
            if( from < rows )
            nextPage();
        }
        while( from < rows );
    }

    public void newParagraph()
    {
        flush();
    }

    public void newPage()
    {
        flush();
        nextPage();
    }

    /** Draws the component, at its current size, at the flow position. */
    public void embedComponent(Component component)
    {
        flush();
        Dimension d = component.getSize();
        if( d.width <= 0 || d.height <= 0 )
        d = component.getPreferredSize();
        place(new Block.Picture(null, component, d.width, d.height));
    }

    public void embedImage(Image image)
    {
        flush();
        place(new Block.Picture(image, null, Math.max(0, image.getWidth(null)),
            Math.max(0, image.getHeight(null))));
    }
}
