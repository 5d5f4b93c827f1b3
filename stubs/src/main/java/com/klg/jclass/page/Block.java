// Stand-in for JClass ServerReport (com.klg.jclass.page), which is not served: only the members this program calls.
package com.klg.jclass.page;

import com.klg.jclass.page.html.Graphics2DHTML;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/**
 * Something laid out in a frame: a line of text, a rule, a slice of a table, an image or a
 * component. The frame sets y (the top, relative to the frame) when it places the block.
 */
abstract class Block
{
    /** All text is measured with this context, whatever the output device. */
    static final FontRenderContext FRC = new FontRenderContext(null, true, true);

    /**
     * Lays out report content as blocks stacked in a frame: each block carries its height, and the
     * frame sets y before the block draws itself onto a Graphics2D at the frame's origin or writes
     * itself as HTML through Graphics2DHTML. All text is measured with one fixed antialiased,
     * fractional-metrics render context, whatever the target. A line appends a plain-string run to
     * the previous run when both use the same style object; macro runs stay separate and are
     * expanded with the page number when drawn. Pictures are centred across the frame, and table
     * slices hand their rows to the table to draw.
     */
    double y;
    double height;

    /** Draws the block with its frame's top-left at (fx, fy); fw is the frame's width. */
    abstract void draw(Graphics2D g, double fx, double fy, double fw, int pageNumber);

    abstract void html(Graphics2DHTML out, double fw, int pageNumber);

    static double width(Font font, String s)
    {
        return font.getStringBounds(s, FRC).getWidth();
    }

    static LineMetrics metrics(Font font)
    {
        return font.getLineMetrics("Xg", FRC);
    }

    /** Horizontal offset of something used wide inside avail for alignment 2, 3 or 4. */
    static double offset(int alignment, double avail, double used)
    {
        if( alignment == JCTextStyle.RIGHT )
        return Math.max(0, avail - used);
        if( alignment == JCTextStyle.CENTER )
        return Math.max(0, (avail - used) / 2);
        return 0;
    }

    static String align(int alignment)
    {
        if( alignment == JCTextStyle.RIGHT )
        return "right";
        if( alignment == JCTextStyle.CENTER )
        return "center";
        return "left";
    }

    static String escape(String s)
    {
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for( int i = 0; i < s.length(); i++ )
        {
            char c = s.charAt(i);
            switch( c )
            {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    static String color(Color c)
    {
        return String.format("#%02x%02x%02x", c.getRed(), c.getGreen(), c.getBlue());
    }

    /** One line of text made of runs in possibly different styles. */
    static class Line extends Block
    {
        final List styles = new ArrayList();
        final List texts = new ArrayList(); // String or TextMacro
        JCTextStyle emptyStyle = JCTextStyle.DEFAULT_TEXT;
        double width;
        double ascent;

        boolean isEmpty()
        {
            return texts.isEmpty();
        }

        void add(JCTextStyle style, Object text, double w)
        {
            int last = texts.size() - 1;
            if( last >= 0 && styles.get(last) == style && text instanceof String &&
                texts.get(last) instanceof String )
            texts.set(last, (String) texts.get(last) + text);
            else
            {
                styles.add(style);
                texts.add(text);
            }
            width += w;
        }

        void measure()
        {
            double descent = 0;
            ascent = 0;
            List all = styles.isEmpty() ? java.util.Collections.singletonList(emptyStyle) : styles;
            for( int i = 0; i < all.size(); i++ )
            {
                LineMetrics lm = metrics(((JCTextStyle) all.get(i)).getFont());
                ascent = Math.max(ascent, lm.getAscent());
                descent = Math.max(descent, lm.getDescent() + lm.getLeading());
            }
            height = ascent + descent;
        }

        int alignment()
        {
            return ((JCTextStyle) (styles.isEmpty() ? emptyStyle : styles.get(0))).getAlignment();
        }

        String text(int i, int pageNumber)
        {
            Object t = texts.get(i);
            return (t instanceof TextMacro) ? ((TextMacro) t).expand(pageNumber) : (String) t;
        }

        void draw(Graphics2D g, double fx, double fy, double fw, int pageNumber)
        {
            double used = 0;
            for( int i = 0; i < texts.size(); i++ )
            used += width(((JCTextStyle) styles.get(i)).getFont(), text(i, pageNumber));
            double x = fx + offset(alignment(), fw, used);
            for( int i = 0; i < texts.size(); i++ )
            {
                JCTextStyle style = (JCTextStyle) styles.get(i);
                String s = text(i, pageNumber);
                g.setFont(style.getFont());
                g.setColor(style.color);
                g.drawString(s, (float) x, (float) (fy + y + ascent));
                x += width(style.getFont(), s);
            }
        }

        void html(Graphics2DHTML out, double fw, int pageNumber)
        {
            StringBuilder sb = new StringBuilder("<p style=\"margin:0; text-align:" +
                align(alignment()) + "\">");
            for( int i = 0; i < texts.size(); i++ )
            {
                JCTextStyle style = (JCTextStyle) styles.get(i);
                Font f = style.getFont();
                sb.append("<span style=\"font-family:'" + style.getFontFamily() + "'; font-size:" +
                    f.getSize2D() + "pt;" + (f.isBold() ? " font-weight:bold;" : "") +
                    (f.isItalic() ? " font-style:italic;" : "") + "\">" +
                    escape(text(i, pageNumber)) + "</span>");
            }
            if( texts.isEmpty() )
            sb.append("&nbsp;");
            out.output(sb.append("</p>").toString());
        }
    }

    /** A horizontal line across the given length, centred in a text line's height. */
    static class Rule extends Block
    {
        final JCDrawStyle drawStyle;
        final double length;

        Rule(JCTextStyle style, JCDrawStyle drawStyle, double length)
        {
            LineMetrics lm = metrics(style.getFont());
            height = lm.getAscent() + lm.getDescent() + lm.getLeading();
            this.drawStyle = drawStyle;
            this.length = length;
        }

        void draw(Graphics2D g, double fx, double fy, double fw, int pageNumber)
        {
            g.setColor(drawStyle.color);
            g.setStroke(drawStyle.stroke());
            double ly = fy + y + height / 2;
            g.draw(new Line2D.Double(fx, ly, fx + Math.min(length, fw), ly));
        }

        void html(Graphics2DHTML out, double fw, int pageNumber)
        {
            out.output("<hr style=\"width:" + Math.round(Math.min(length, fw)) +
                "pt; margin-left:0\">");
        }
    }

    /** Rows from..to-1 of a table, below its header rows. */
    static class TableSlice extends Block
    {
        final JCPageTable table;
        final int from;
        final int to;

        TableSlice(JCPageTable table, int from, int to, double height)
        {
            this.table = table;
            this.from = from;
            this.to = to;
            this.height = height;
        }

        void draw(Graphics2D g, double fx, double fy, double fw, int pageNumber)
        {
            double x = fx + offset(table.alignment, fw, table.tableWidth());
            table.draw(g, x, fy + y, from, to, pageNumber);
        }

        void html(Graphics2DHTML out, double fw, int pageNumber)
        {
            table.html(out, from, to, pageNumber);
        }
    }

    /** An image or a component drawn at a fixed size, centred across the frame. */
    static class Picture extends Block
    {
        final Image image;
        final Component component;
        final double width;

        Picture(Image image, Component component, double width, double height)
        {
            this.image = image;
            this.component = component;
            this.width = width;
            this.height = height;
        }

        void draw(Graphics2D g, double fx, double fy, double fw, int pageNumber)
        {
            double x = fx + offset(JCTextStyle.CENTER, fw, width);
            Graphics2D g2 = (Graphics2D) g.create();
            try
            {
                g2.translate(x, fy + y);
                if( image != null )
                g2.drawImage(image, 0, 0, (int) Math.round(width), (int) Math.round(height), null);
                else
                paint(g2);
            }
            finally
            {
                g2.dispose();
            }
        }

        private void paint(Graphics2D g2)
        {
            g2.clipRect(0, 0, (int) Math.ceil(width), (int) Math.ceil(height));
            component.setBounds(0, 0, (int) Math.round(width), (int) Math.round(height));
            layout(component);
            component.printAll(g2);
        }

        private static void layout(Component c)
        {
            if( c instanceof Container )
            {
                Container ct = (Container) c;
                ct.doLayout();
                for( int i = 0; i < ct.getComponentCount(); i++ )
                layout(ct.getComponent(i));
            }
        }

        void html(Graphics2DHTML out, double fw, int pageNumber)
        {
            Image img = image;
            int w = (int) Math.round(width);
            int h = (int) Math.round(height);
            if( img == null )
            {
                BufferedImage bi = new BufferedImage(Math.max(1, w), Math.max(1, h),
                    BufferedImage.TYPE_INT_RGB);
                Graphics2D g2 = bi.createGraphics();
                g2.setColor(Color.white);
                g2.fillRect(0, 0, w, h);
                paint(g2);
                g2.dispose();
                img = bi;
            }
            out.outputImage(img, w, h, null, null, "center", null);
        }
    }
}
