// Stand-in for JClass Chart (com.klg.jclass.chart), which is not served: only the members this program calls.
package com.klg.jclass.chart;

import com.klg.jclass.util.legend.JCLegend;
import com.klg.jclass.util.legend.JCLegendItem;
import com.klg.jclass.util.legend.JCLegendPopulator;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JToolTip;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;

/**
 * A chart component: header on top, footer at the bottom (both JLabels, hidden until shown), the
 * legend (if one is set) on the right and the chart area, which draws the data views, in the
 * middle. Layout hints fix parts of the chart area's bounds (Integer.MAX_VALUE leaves a part
 * free). A trigger with action 4 makes a press of the first mouse button with the trigger's
 * modifiers (InputEvent SHIFT 1, CTRL 2, META 4, ALT 8) pick the nearest data item or the legend
 * item under the mouse and tell the pick listeners. While the mouse rests on a data item with a
 * dwell label, the label's component is the tooltip.
 */
public class JCChart extends JComponent {

    private final JCChartArea chartArea;
    private JComponent header;
    private JComponent footer;
    private JCLegend legend;
    private final List<ChartDataView> views = new ArrayList<ChartDataView>();
    private final Map<Component, Rectangle> layoutHints = new HashMap<Component, Rectangle>();
    private final Map<Integer, EventTrigger> triggers = new HashMap<Integer, EventTrigger>();
    private final List<JCPickListener> pickListeners = new ArrayList<JCPickListener>();
    private final JCChartLabelManager labelManager;
    private final MouseHandler mouseHandler = new MouseHandler();
    private Graphics graphics;

    public JCChart() {
        setLayout(new ChartLayout());
        setOpaque(true);
        header = newTitleLabel();
        footer = newTitleLabel();
        chartArea = new JCChartArea(this);
        add(header);
        add(footer);
        add(chartArea);
        labelManager = new JCChartLabelManager(this);
        addMouseListener(mouseHandler);
        addMouseMotionListener(mouseHandler);
        ToolTipManager.sharedInstance().registerComponent(this);
    }

    private static JLabel newTitleLabel() {
        JLabel label = new JLabel("", SwingConstants.CENTER);
        label.setVisible(false);
        return label;
    }

    public JCChartArea getChartArea() {
        return chartArea;
    }

    public JComponent getHeader() {
        return header;
    }

    /** Replaces the header; the new one is shown as it is (visible unless hidden). */
    public void setHeader(JComponent c) {
        if (header != null)
            remove(header);
        header = c;
        if (c != null)
            add(c);
        revalidate();
        repaint();
    }

    public JComponent getFooter() {
        return footer;
    }

    public JCLegend getLegend() {
        return legend;
    }

    public void setLegend(JCLegend l) {
        if (legend != null) {
            legend.removeMouseListener(mouseHandler);
            remove(legend);
        }
        legend = l;
        if (l != null) {
            add(l);
            l.addMouseListener(mouseHandler);
        }
        revalidate();
        repaint();
    }

    /** All data views in index order. */
    public List getDataView() {
        return new ArrayList<ChartDataView>(views);
    }

    List<ChartDataView> viewList() {
        return views;
    }

    public ChartDataView getDataView(int index) {
        return (index >= 0 && index < views.size()) ? views.get(index) : null;
    }

    /** Puts a view at an index; an index past the last view adds it at the end. */
    public void setDataView(int index, ChartDataView view) {
        if (index >= 0 && index < views.size()) {
            ChartDataView old = views.set(index, view);
            if (old != null && old != view && !views.contains(old))
                old.chart = null;
        }
        else
            views.add(view);
        view.chart = this;
        viewChanged(ChartDataView.LABELS);
    }

    public int getNumData() {
        return views.size();
    }

    /** Called by the views and series when something about them changed. */
    void viewChanged(int what) {
        if (what >= ChartDataView.LABELS)
            labelManager.dataChanged();
        if (what >= ChartDataView.LEGEND && legend != null) {
            JCLegendPopulator p = legend.getLegendPopulator();
            if (p instanceof JCChartLegendManager)
                ((JCChartLegendManager) p).legendItems = null;
            legend.revalidate();
            legend.repaint();
        }
        revalidate();
        repaint();
    }

    public void setTrigger(int index, EventTrigger trigger) {
        if (trigger == null)
            triggers.remove(Integer.valueOf(index));
        else
            triggers.put(Integer.valueOf(index), trigger);
    }

    public void addPickListener(JCPickListener l) {
        if (l != null && !pickListeners.contains(l))
            pickListeners.add(l);
    }

    public JCChartLabelManager getChartLabelManager() {
        return labelManager;
    }

    public Rectangle getLayoutHints(Component c) {
        Rectangle r = layoutHints.get(c);
        return (r == null) ? new Rectangle(Integer.MAX_VALUE, Integer.MAX_VALUE,
                                           Integer.MAX_VALUE, Integer.MAX_VALUE) : new Rectangle(r);
    }

    public void setLayoutHints(Component c, Rectangle hints) {
        if (hints == null)
            layoutHints.remove(c);
        else
            layoutHints.put(c, new Rectangle(hints));
        revalidate();
        repaint();
    }

    /** The Graphics to measure with while the chart is not on screen (e.g. when printed). */
    public void setGraphics(Graphics g) {
        graphics = g;
    }

    /** The component's graphics; off screen, the one given to setGraphics or a scratch one. */
    @Override
    public Graphics getGraphics() {
        Graphics g = super.getGraphics();
        if (g == null && graphics != null)
            g = graphics.create();
        if (g == null) {
            g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
            if (getFont() != null)
                g.setFont(getFont());
        }
        return g;
    }

    /** An image of the chart as it is drawn at its current size (its preferred size if it has none). */
    public BufferedImage snapshot() {
        if (getWidth() <= 0 || getHeight() <= 0)
            setSize(getPreferredSize());
        int w = Math.max(1, getWidth());
        int h = Math.max(1, getHeight());
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        try {
            Color bg = getBackground();
            g.setColor(bg != null ? bg : Color.white);
            g.fillRect(0, 0, w, h);
            layoutTree(this);
            printAll(g);
        }
        finally {
            g.dispose();
        }
        return image;
    }

    private static void layoutTree(Container c) {
        c.doLayout();
        for (Component child : c.getComponents())
            if (child instanceof Container)
                layoutTree((Container) child);
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (!isShowing())
            layoutTree(this); // printed or drawn off screen: nothing has laid it out
        if (isOpaque() && getBackground() != null) {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
        }
    }

    @Override
    public JToolTip createToolTip() {
        JComponent comp = labelManager.getCurrentDwellLabelComponent();
        if (comp == null)
            return super.createToolTip();
        JToolTip tip = new DwellTip(comp);
        tip.setComponent(this);
        return tip;
    }

    /** Chooses the dwell label under the mouse; the text only tells the tooltip manager it changed. */
    @Override
    public String getToolTipText(MouseEvent e) {
        JCChartLabel label = null;
        if (e.getComponent() == this && chartArea.getBounds().contains(e.getX(), e.getY())) {
            JCDataIndex di = chartArea.pick(e.getX() - chartArea.getX(), e.getY() - chartArea.getY(), true);
            if (di != null)
                label = labelManager.getLabel(di.getDataView(), di.getSeriesIndex(), di.getPoint());
            if (label != null && label.getComponent() == null)
                label = null;
        }
        labelManager.setCurrentDwellLabel(label);
        return (label == null) ? null : "dwell label " + System.identityHashCode(label);
    }

    /** The pick result for a mouse position on the chart or on its legend. */
    private JCDataIndex pickAt(Component source, int x, int y) {
        if (source == legend && legend != null) {
            JCLegendItem item = legend.getItemAt(x, y);
            if (item != null && item.itemInfo instanceof JCDataIndex &&
                ((JCDataIndex) item.itemInfo).getSeries() != null)
                return (JCDataIndex) item.itemInfo;
            return null;
        }
        if (source == this && chartArea.getBounds().contains(x, y))
            return chartArea.pick(x - chartArea.getX(), y - chartArea.getY(), false);
        return null;
    }

    private static int triggerModifiers(MouseEvent e) {
        int ex = e.getModifiersEx();
        int m = 0;
        if ((ex & InputEvent.SHIFT_DOWN_MASK) != 0)
            m |= 1;
        if ((ex & InputEvent.CTRL_DOWN_MASK) != 0)
            m |= 2;
        if ((ex & InputEvent.META_DOWN_MASK) != 0)
            m |= 4;
        if ((ex & InputEvent.ALT_DOWN_MASK) != 0)
            m |= 8;
        return m;
    }

    private class MouseHandler extends MouseAdapter {

        @Override
        public void mousePressed(MouseEvent e) {
            if (e.getButton() != MouseEvent.BUTTON1 || pickListeners.isEmpty())
                return;
            int mods = triggerModifiers(e);
            boolean pick = false;
            for (EventTrigger t : triggers.values())
                if (t.getAction() == EventTrigger.PICK && t.getModifiers() == mods)
                    pick = true;
            if (!pick)
                return;
            JCPickEvent event = new JCPickEvent(JCChart.this, pickAt(e.getComponent(), e.getX(), e.getY()));
            for (JCPickListener l : new ArrayList<JCPickListener>(pickListeners))
                l.pick(event);
        }

        @Override
        public void mouseExited(MouseEvent e) {
            labelManager.setCurrentDwellLabel(null);
        }
    }

    /** A tooltip that shows a dwell label's component instead of text. */
    private static class DwellTip extends JToolTip {

        private final JComponent comp;

        DwellTip(JComponent comp) {
            this.comp = comp;
            setLayout(null);
            add(comp);
            Dimension d = comp.getPreferredSize();
            comp.setBounds(3, 3, d.width, d.height);
        }

        @Override
        public Dimension getPreferredSize() {
            if (isPreferredSizeSet())
                return super.getPreferredSize();
            Dimension d = comp.getPreferredSize();
            return new Dimension(d.width + 6, d.height + 6);
        }

        @Override
        public void doLayout() {
            comp.setSize(comp.getPreferredSize());
        }

        @Override
        protected void paintComponent(Graphics g) {
            g.setColor(getBackground() != null ? getBackground() : Color.white);
            g.fillRect(0, 0, getWidth(), getHeight());
        }
    }

    /** Header and footer across the top and bottom, legend on the right, chart area in between. */
    private class ChartLayout implements LayoutManager {

        public void addLayoutComponent(String name, Component comp) {
        }

        public void removeLayoutComponent(Component comp) {
        }

        public Dimension preferredLayoutSize(Container parent) {
            Insets in = parent.getInsets();
            int w = 100;
            int h = 100;
            if (header != null && header.isVisible()) {
                Dimension d = header.getPreferredSize();
                w = Math.max(w, d.width);
                h += d.height;
            }
            if (footer != null && footer.isVisible()) {
                Dimension d = footer.getPreferredSize();
                w = Math.max(w, d.width);
                h += d.height;
            }
            if (legend != null && legend.isVisible()) {
                Dimension d = legend.getPreferredSize();
                w += d.width;
                h = Math.max(h, d.height);
            }
            return new Dimension(w + in.left + in.right, h + in.top + in.bottom);
        }

        public Dimension minimumLayoutSize(Container parent) {
            return new Dimension(50, 50);
        }

        public void layoutContainer(Container parent) {
            Insets in = parent.getInsets();
            int x = in.left;
            int top = in.top;
            int w = Math.max(0, parent.getWidth() - in.left - in.right);
            int bottom = Math.max(top, parent.getHeight() - in.bottom);
            if (header != null) {
                if (header.isVisible()) {
                    int ph = Math.min(header.getPreferredSize().height, bottom - top);
                    header.setBounds(x, top, w, ph);
                    top += ph;
                }
                else
                    header.setBounds(x, top, 0, 0);
            }
            if (footer != null) {
                if (footer.isVisible()) {
                    int ph = Math.min(footer.getPreferredSize().height, bottom - top);
                    footer.setBounds(x, bottom - ph, w, ph);
                    bottom -= ph;
                }
                else
                    footer.setBounds(x, bottom, 0, 0);
            }
            int right = x + w;
            if (legend != null) {
                if (legend.isVisible()) {
                    Dimension d = legend.getPreferredSize();
                    int lw = Math.min(d.width, w / 2);
                    int lh = Math.min(d.height, bottom - top);
                    legend.setBounds(right - lw, top + (bottom - top - lh) / 2, lw, lh);
                    right -= lw;
                }
                else
                    legend.setBounds(right, top, 0, 0);
            }
            Rectangle r = new Rectangle(x, top, right - x, bottom - top);
            Rectangle hint = layoutHints.get(chartArea);
            if (hint != null) {
                if (hint.x != Integer.MAX_VALUE)
                    r.x = hint.x;
                if (hint.y != Integer.MAX_VALUE)
                    r.y = hint.y;
                if (hint.width != Integer.MAX_VALUE)
                    r.width = hint.width;
                if (hint.height != Integer.MAX_VALUE)
                    r.height = hint.height;
            }
            chartArea.setBounds(r);
        }
    }
}
