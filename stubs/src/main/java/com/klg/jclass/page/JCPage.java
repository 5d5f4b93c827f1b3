// Stand-in for JClass ServerReport (com.klg.jclass.page), which is not served: only the members this program calls.
package com.klg.jclass.page;

import com.klg.jclass.page.html.Graphics2DHTML;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A page template, or a page of a document made from one. A page keeps its own copy of the flow
 * frame; the template's other frames (header, footer) are drawn on every page made from it.
 */
public class JCPage
{
    String name;
    double width;
    double height;
    boolean first;
    final List frames = new ArrayList();
    String flowFrameName;
    String flowPageName;

    /** For a document page: its template and its own flow frame. */
    JCPage template;
    JCFrame flowFrame;

    public void setFirstTemplate(boolean first)
    {
        this.first = first;
    }

    public void setSize(JCUnit.Dimension size)
    {
        width = size.width.points;
        height = size.height.points;
    }

    /** The page's bounds in points. */
    public Rectangle2D getPageSize()
    {
        return new Rectangle2D.Double(0, 0, width, height);
    }

    /** The frame of that name, or null. */
    public JCFrame stringToFrame(String frameName)
    {
        if( flowFrame != null && flowFrame.name.equals(frameName) )
        return flowFrame;
        List all = (template != null) ? template.frames : frames;
        for( int i = 0; i < all.size(); i++ )
        {
            JCFrame f = (JCFrame) all.get(i);
            if( f.name.equals(frameName) )
            return f;
        }
        return null;
    }

    /** A template with the same geometry and names but no content. */
    JCPage copyTemplate()
    {
        JCPage p = new JCPage();
        p.name = name;
        p.width = width;
        p.height = height;
        p.first = first;
        p.flowFrameName = flowFrameName;
        p.flowPageName = flowPageName;
        for( int i = 0; i < frames.size(); i++ )
        p.frames.add(((JCFrame) frames.get(i)).copyGeometry());
        return p;
    }

    /** The template's frame that text flows into: FLOWFRAME, else the first frame. */
    JCFrame templateFlowFrame()
    {
        JCFrame f = (flowFrameName != null) ? stringToFrame(flowFrameName) : null;
        if( f == null && !frames.isEmpty() )
        f = (JCFrame) frames.get(0);
        return f;
    }

    /** A new, empty document page made from this template. */
    JCPage newPage()
    {
        JCPage p = new JCPage();
        p.template = this;
        p.name = name;
        p.width = width;
        p.height = height;
        JCFrame tf = templateFlowFrame();
        p.flowFrame = (tf != null) ? tf.copyGeometry() : new JCFrame("body", true);
        if( tf == null )
        {
            p.flowFrame.x = p.flowFrame.y = 72;
            p.flowFrame.w = width - 144;
            p.flowFrame.h = height - 144;
        }
        return p;
    }

    /** The frames of a document page in drawing order, top to bottom. */
    private List pageFrames()
    {
        List list = new ArrayList();
        JCFrame tf = template.templateFlowFrame();
        for( int i = 0; i < template.frames.size(); i++ )
        {
            JCFrame f = (JCFrame) template.frames.get(i);
            list.add((f == tf) ? flowFrame : f);
        }
        if( tf == null )
        list.add(flowFrame);
        Collections.sort(list, new Comparator()
        {
            public int compare(Object a, Object b)
            {
                return Double.compare(((JCFrame) a).y, ((JCFrame) b).y);
            }
        });
        return list;
    }

    void draw(Graphics2D g, int pageNumber)
    {
        List list = pageFrames();
        for( int i = 0; i < list.size(); i++ )
        {
            JCFrame f = (JCFrame) list.get(i);
            f.draw(g, f.x, f.y, pageNumber);
        }
    }

    void html(Graphics2DHTML out, int pageNumber)
    {
        List list = pageFrames();
        for( int i = 0; i < list.size(); i++ )
        ((JCFrame) list.get(i)).html(out, pageNumber);
    }
}
