// Stand-in for the JClass legend classes (com.klg.jclass.util.legend), which are not served: only the members this program calls.
package com.klg.jclass.util.legend;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;

/**
 * A legend component: takes its items from the populator, lays them out top to bottom (in
 * columns of numRows items when a row count is set) and draws each as symbol and text.
 */
public class JCLegend extends JComponent {

    private static final int PAD = 5;
    private static final int GAP = 5;
    private static final int ROW_GAP = 2;
    private static final int COLUMN_GAP = 12;

    protected JCLegendPopulator populator;
    protected JCLegendRenderer renderer;
    protected int numRows = Integer.MAX_VALUE;
    private List<JCLegendItem> items = Collections.emptyList();

    public JCLegend() {
        setOpaque(false);
    }

    public JCLegendPopulator getLegendPopulator() {
        return populator;
    }

    public void setLegendPopulator(JCLegendPopulator populator) {
        this.populator = populator;
        revalidate();
        repaint();
    }

    public void setLegendRenderer(JCLegendRenderer renderer) {
        this.renderer = renderer;
        repaint();
    }

    /** The component's graphics; off screen, the parent's or a scratch one for measuring. */
    @Override
    public Graphics getGraphics() {
        Graphics g = super.getGraphics();
        Container parent = getParent();
        if (g == null && parent != null)
            g = parent.getGraphics();
        if (g == null) {
            g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
            g.setFont(legendFont());
        }
        return g;
    }

    private Font legendFont() {
        Font f = getFont();
        return (f != null) ? f : new Font("Dialog", Font.PLAIN, 12);
    }

    /** Fetches the items and places them; returns the size they need. */
    private Dimension layoutItems(FontMetrics fm) {
        List<JCLegendItem> list = new ArrayList<JCLegendItem>();
        List sections = (populator == null) ? null : populator.getLegendItems(fm);
        if (sections != null) {
            for (Object section : sections) {
                if (section instanceof List) {
                    for (Object o : (List) section)
                        if (o instanceof JCLegendItem)
                            list.add((JCLegendItem) o);
                }
                else if (section instanceof JCLegendItem)
                    list.add((JCLegendItem) section);
            }
        }
        int x = PAD;
        int y = PAD;
        int columnWidth = 0;
        int bottom = PAD;
        int row = 0;
        int rows = Math.max(1, numRows);
        for (JCLegendItem item : list) {
            if (item.textDim == null) {
                String text = (item.contents == null) ? "" : item.contents.toString();
                item.textDim = new Dimension(fm.stringWidth(text), fm.getHeight());
            }
            if (item.symbolDim == null)
                item.symbolDim = new Dimension(0, 0);
            int w = item.symbolDim.width + (item.symbolDim.width > 0 ? GAP : 0) + item.textDim.width;
            int h = Math.max(item.symbolDim.height, item.textDim.height);
            if (row == rows) {
                x += columnWidth + COLUMN_GAP;
                y = PAD;
                columnWidth = 0;
                row = 0;
            }
            item.pos = new Rectangle(x, y, w, h);
            y += h + ROW_GAP;
            bottom = Math.max(bottom, y - ROW_GAP);
            columnWidth = Math.max(columnWidth, w);
            row++;
        }
        items = list;
        if (list.isEmpty())
            return new Dimension(0, 0);
        return new Dimension(x + columnWidth + PAD, bottom + PAD);
    }

    @Override
    public Dimension getPreferredSize() {
        if (isPreferredSizeSet())
            return super.getPreferredSize();
        return layoutItems(getFontMetrics(legendFont()));
    }

    @Override
    protected void paintComponent(Graphics g) {
        Font font = legendFont();
        layoutItems(g.getFontMetrics(font));
        for (JCLegendItem item : items)
            drawLegendItem(g, font, item);
    }

    /** Draws one item at the place the last layout gave it: its symbol, then its text. */
    public void drawLegendItem(Graphics gc, Font font, JCLegendItem item) {
        Rectangle p = item.pos;
        if (p == null)
            return;
        int tx = p.x;
        Dimension sym = item.symbolDim;
        if (sym != null && sym.width > 0) {
            if (renderer != null)
                renderer.drawLegendItemSymbol(gc, new Rectangle(p.x, p.y + (p.height - sym.height) / 2,
                                                                sym.width, sym.height), item);
            tx += sym.width + GAP;
        }
        String text = (item.contents == null) ? "" : item.contents.toString();
        if (text.length() == 0)
            return;
        gc.setFont(font);
        FontMetrics fm = gc.getFontMetrics(font);
        Color fg = getForeground();
        gc.setColor(fg != null ? fg : Color.black);
        int th = (item.textDim != null) ? item.textDim.height : fm.getHeight();
        gc.drawString(text, tx, p.y + (p.height - th) / 2 + fm.getAscent());
    }

    /** The item drawn at a point of the legend, or null. */
    public JCLegendItem getItemAt(int x, int y) {
        if (items.isEmpty())
            layoutItems(getFontMetrics(legendFont()));
        for (JCLegendItem item : items)
            if (item.pos != null && item.pos.contains(x, y))
                return item;
        return null;
    }
}
