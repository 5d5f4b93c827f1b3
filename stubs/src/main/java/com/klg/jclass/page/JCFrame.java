// Stand-in for JClass ServerReport (com.klg.jclass.page), which is not served: only the members this program calls.
package com.klg.jclass.page;

import com.klg.jclass.page.html.Graphics2DHTML;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

/**
 * A rectangular area of a page (or a table cell) that content is laid into from the top down.
 * Positions and sizes are in points; the location is relative to the page.
 */
public class JCFrame
{
    final String name;
    double x;
    double y;
    double w;
    double h;
    double bottomMargin;
    /** False for table cells, which grow with their content. */
    final boolean fixedHeight;
    final List blocks = new ArrayList();
    double used;

    final TextComposer composer = new TextComposer()
    {
        double lineWidth()
        {
            return w;
        }

        void place(Block block) throws EndOfFrameException
        {
            JCFrame.this.place(block);
        }
    };

    JCFrame(String name, boolean fixedHeight)
    {
        this.name = name;
        this.fixedHeight = fixedHeight;
    }

    /** A frame with the same name and geometry but no content. */
    JCFrame copyGeometry()
    {
        JCFrame f = new JCFrame(name, fixedHeight);
        f.x = x;
        f.y = y;
        f.w = w;
        f.h = h;
        f.bottomMargin = bottomMargin;
        return f;
    }

    public void setSize(JCUnit.Dimension size)
    {
        w = size.width.points;
        h = size.height.points;
    }

    public void setLocation(JCUnit.Point location)
    {
        x = location.x.points;
        y = location.y.points;
    }

    public JCUnit.Dimension getSize()
    {
        JCUnit.Dimension d = new JCUnit.Dimension();
        d.width = JCUnit.Measure.points(w);
        d.height = JCUnit.Measure.points(h);
        return d;
    }

    public JCUnit.Margins getMargins()
    {
        return new JCUnit.Margins(bottomMargin);
    }

    /** Where the next content goes: the insertion point, relative to the frame's top-left. */
    public static class FlowInfo
    {
        public JCUnit.Point insertion;
    }

    public FlowInfo getFlowInfo()
    {
        FlowInfo info = new FlowInfo();
        info.insertion = new JCUnit.Point(JCUnit.POINTS, 0, used);
        return info;
    }

    public void print(JCTextStyle style, String text) throws EndOfFrameException
    {
        composer.print(style, text);
    }

    public void print(JCTextStyle style, TextMacro macro) throws EndOfFrameException
    {
        composer.print(style, macro);
    }

    public void newLine(JCTextStyle style) throws EndOfFrameException
    {
        composer.newLine(style);
    }

    /** Ends the current line and draws a line of the given width, as high as a line of text. */
    public void hRule(JCTextStyle style, JCDrawStyle drawStyle, JCUnit.Measure width)
        throws EndOfFrameException
    {
        composer.flush();
        place(new Block.Rule(style, drawStyle, width.points));
    }

    boolean isEmpty()
    {
        return blocks.isEmpty();
    }

    boolean fits(double height)
    {
        return used + height <= h - bottomMargin + 0.01;
    }

    /** Places a block below the others; a full fixed frame refuses all but its first block. */
    void place(Block block) throws EndOfFrameException
    {
        if( fixedHeight && !isEmpty() && !fits(block.height) )
        throw new EndOfFrameException("No room left in frame " + name);
        add(block);
    }

    void add(Block block)
    {
        block.y = used;
        used += block.height;
        blocks.add(block);
    }

    /** Height of the content, counting the line still open. */
    double contentHeight()
    {
        double ch = used;
        if( composer.open != null )
        {
            composer.open.measure();
            ch += composer.open.height;
        }
        return ch;
    }

    void draw(Graphics2D g, double fx, double fy, int pageNumber)
    {
        for( int i = 0; i < blocks.size(); i++ )
        ((Block) blocks.get(i)).draw(g, fx, fy, w, pageNumber);
        if( composer.open != null )
        {
            composer.open.measure();
            composer.open.y = used;
            composer.open.draw(g, fx, fy, w, pageNumber);
        }
    }

    void html(Graphics2DHTML out, int pageNumber)
    {
        for( int i = 0; i < blocks.size(); i++ )
        ((Block) blocks.get(i)).html(out, w, pageNumber);
        if( composer.open != null )
        composer.open.html(out, w, pageNumber);
    }
}
