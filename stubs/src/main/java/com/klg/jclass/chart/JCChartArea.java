// Stand-in for JClass Chart (com.klg.jclass.chart), which is not served: only the members this program calls.
package com.klg.jclass.chart;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.swing.JComponent;

/**
 * The part of the chart that draws the visible data views with their axes, and finds the data
 * item nearest to a point. A view's X axis runs across and its Y axis up, or the other way round
 * when the view is inverted (the first visible view decides for all). On an axis annotated with
 * point labels (method 3) point i sits at slot i; on the others at its X value.
 */
public class JCChartArea extends JComponent {

    private static final int LEFT = 0;
    private static final int RIGHT = 1;
    private static final int BOTTOM = 2;
    private static final int TOP = 3;
    private static final int TICK = 4;
    private static final int GAP = 3;
    private static final int PAD = 10;
    private static final long SECOND = 1000L;
    private static final long MINUTE = 60 * SECOND;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;
    private static final long[] TIME_STEPS = new long[] {
        SECOND, 5 * SECOND, 15 * SECOND, 30 * SECOND, MINUTE, 5 * MINUTE, 15 * MINUTE,
        30 * MINUTE, HOUR, 2 * HOUR, 3 * HOUR, 6 * HOUR, 12 * HOUR, DAY, 2 * DAY, 7 * DAY,
        14 * DAY, 30 * DAY, 91 * DAY, 365 * DAY};

    private final JCChart chart;
    private final List<JCAxis> xAxes = new ArrayList<JCAxis>();
    private final List<JCAxis> yAxes = new ArrayList<JCAxis>();

    JCChartArea(JCChart chart) {
        this.chart = chart;
        setOpaque(false);
        JCAxis x = new JCAxis();
        x.area = this;
        xAxes.add(x);
        JCAxis y = new JCAxis();
        y.setVertical(true);
        y.area = this;
        yAxes.add(y);
    }

    public JCAxis getXAxis(int index) {
        return (index >= 0 && index < xAxes.size()) ? xAxes.get(index) : null;
    }

    public JCAxis getYAxis(int index) {
        return (index >= 0 && index < yAxes.size()) ? yAxes.get(index) : null;
    }

    /** Puts an axis at an index; an index past the last axis adds it at the end. */
    public void setYAxis(int index, JCAxis axis) {
        axis.area = this;
        if (index >= 0 && index < yAxes.size())
            yAxes.set(index, axis);
        else
            yAxes.add(axis);
        repaint();
    }

    static boolean isPlotType(int type) {
        return type != 9 && type != 10 && type != 11;
    }

    // ------------------------------------------------------------------ geometry

    private static final class Tick {
        final double value;
        final String text;

        Tick(double value, String text) {
            this.value = value;
            this.text = text;
        }
    }

    /** An axis in use: its range, ticks and where it is drawn. */
    private static final class Place {
        JCAxis axis;
        boolean isX;
        boolean horizontal;
        boolean category;
        int side;
        double min;
        double max;
        List<Tick> ticks = new ArrayList<Tick>();
        String[] pointLabels;
        int offset;
        int labelExtent;
        int titleExtent;
        boolean titleAbove;
        Font titleFont;
    }

    /** A drawn data item; all but LINE can be picked. */
    private static final class Mark {
        static final int LINE = 0;
        static final int BAR = 1;
        static final int POINT = 2;
        static final int SEGMENT = 3;
        static final int SLICE = 4;
        int kind;
        ChartDataView view;
        ChartDataViewSeries series;
        int s;
        int p;
        int p2;
        Shape shape;
        double x1;
        double y1;
        double x2;
        double y2;
        float width;
        JCChartStyle style;
    }

    private static final class Frame {
        Rectangle plot;
        boolean inverted;
        boolean pie;
        int topAxes;
        double cx;
        double cy;
        double radius;
        List<Place> places = new ArrayList<Place>();
        List<Mark> marks = new ArrayList<Mark>();
    }

    private Font areaFont() {
        Font f = getFont();
        return (f != null) ? f : new Font("Dialog", Font.PLAIN, 12);
    }

    private List<ChartDataView> shownViews() {
        List<ChartDataView> shown = new ArrayList<ChartDataView>();
        for (ChartDataView v : chart.viewList())
            if (v.isVisible())
                shown.add(v);
        return shown;
    }

    private static boolean drawn(ChartDataViewSeries s) {
        return s.isVisible() && s.isIncluded();
    }

    private Frame build() {
        Font font = areaFont();
        FontMetrics fm = getFontMetrics(font);
        Frame f = new Frame();
        f.plot = new Rectangle(0, 0, getWidth(), getHeight());
        List<ChartDataView> shown = shownViews();
        for (ChartDataView v : shown) {
            if (v.getChartType() == 11) {
                buildPie(f, v);
                return f;
            }
        }
        f.inverted = !shown.isEmpty() && shown.get(0).isInverted();
        Map<JCAxis, Place> byAxis = new LinkedHashMap<JCAxis, Place>();
        for (ChartDataView v : shown) {
            JCAxis xa = v.getXAxis();
            JCAxis ya = v.getYAxis();
            if (xa == null || ya == null)
                continue;
            if (!byAxis.containsKey(xa))
                byAxis.put(xa, newPlace(xa, true, f.inverted));
            if (!byAxis.containsKey(ya))
                byAxis.put(ya, newPlace(ya, false, f.inverted));
        }
        f.places.addAll(byAxis.values());
        for (Place pl : f.places) {
            if (pl.isX)
                rangeX(pl, shown);
            else
                rangeY(pl, shown);
        }
        // first pass: ticks for a rough plot size, to measure the labels
        int w = getWidth();
        int h = getHeight();
        for (Place pl : f.places) {
            makeTicks(pl, Math.max(50, (pl.horizontal ? w : h) - 80), fm);
            measure(pl, fm, font);
        }
        int[] margin = new int[] {PAD, PAD, PAD, PAD};
        int above = 0;
        for (Place pl : f.places) {
            if (!pl.axis.isVisible())
                continue;
            int limit = (pl.horizontal ? h : w) * 2 / 5;
            int thickness = Math.min(limit, TICK + GAP + pl.labelExtent +
                                     (pl.titleExtent > 0 ? GAP + pl.titleExtent : 0));
            pl.offset = margin[pl.side] - PAD;
            margin[pl.side] += thickness + GAP;
            if (pl.titleAbove)
                above = Math.max(above, getFontMetrics(pl.titleFont).getHeight() + GAP);
        }
        f.topAxes = margin[TOP] - PAD;
        margin[TOP] += above;
        f.plot = new Rectangle(margin[LEFT], margin[TOP],
                               Math.max(10, w - margin[LEFT] - margin[RIGHT]),
                               Math.max(10, h - margin[TOP] - margin[BOTTOM]));
        for (Place pl : f.places)
            makeTicks(pl, pl.horizontal ? f.plot.width : f.plot.height, fm);
        for (ChartDataView v : shown) {
            Place xp = byAxis.get(v.getXAxis());
            Place yp = byAxis.get(v.getYAxis());
            if (xp != null && yp != null)
                buildMarks(f, v, xp, yp);
        }
        return f;
    }

    private static Place newPlace(JCAxis axis, boolean isX, boolean inverted) {
        Place pl = new Place();
        pl.axis = axis;
        pl.isX = isX;
        pl.horizontal = (isX != inverted);
        boolean high = axis.getPlacement() == 2;
        pl.side = pl.horizontal ? (high ? TOP : BOTTOM) : (high ? RIGHT : LEFT);
        pl.category = isX && axis.getAnnotationMethod() == 3;
        return pl;
    }

    private static double xOf(Place xp, ChartDataViewSeries s, int i) {
        return xp.category ? i : s.getX(i);
    }

    private void rangeX(Place pl, List<ChartDataView> shown) {
        if (pl.category) {
            int n = 0;
            for (ChartDataView v : shown) {
                if (v.getXAxis() != pl.axis)
                    continue;
                for (ChartDataViewSeries s : v.seriesList())
                    if (s.isIncluded())
                        n = Math.max(n, s.size());
                if (pl.pointLabels == null && v.getPointLabelArray() != null)
                    pl.pointLabels = v.getPointLabelArray();
            }
            pl.min = -0.5;
            pl.max = Math.max(1, n) - 0.5;
            return;
        }
        double lo = Double.POSITIVE_INFINITY;
        double hi = Double.NEGATIVE_INFINITY;
        boolean bars = false;
        for (ChartDataView v : shown) {
            if (v.getXAxis() != pl.axis)
                continue;
            bars |= !isPlotType(v.getChartType());
            if (pl.pointLabels == null && v.getPointLabelArray() != null)
                pl.pointLabels = v.getPointLabelArray();
            for (ChartDataViewSeries s : v.seriesList()) {
                if (!drawn(s))
                    continue;
                for (int i = 0; i < s.size(); i++) {
                    if (v.isHole(s.getY(i)))
                        continue;
                    lo = Math.min(lo, s.getX(i));
                    hi = Math.max(hi, s.getX(i));
                }
            }
        }
        if (bars && lo <= hi) {
            double unit = barUnit(pl, shown);
            lo -= unit / 2;
            hi += unit / 2;
        }
        finishRange(pl, lo, hi, false);
    }

    private void rangeY(Place pl, List<ChartDataView> shown) {
        double lo = Double.POSITIVE_INFINITY;
        double hi = Double.NEGATIVE_INFINITY;
        boolean bars = false;
        for (ChartDataView v : shown) {
            if (v.getYAxis() != pl.axis)
                continue;
            List<ChartDataViewSeries> list = v.seriesList();
            if (v.getChartType() == 10) {
                bars = true;
                int n = 0;
                for (ChartDataViewSeries s : list)
                    n = Math.max(n, s.size());
                for (int i = 0; i < n; i++) {
                    double pos = 0.0;
                    double neg = 0.0;
                    for (ChartDataViewSeries s : list) {
                        if (!drawn(s) || i >= s.size() || v.isHole(s.getY(i)))
                            continue;
                        if (s.getY(i) >= 0)
                            pos += s.getY(i);
                        else
                            neg += s.getY(i);
                    }
                    lo = Math.min(lo, neg);
                    hi = Math.max(hi, pos);
                }
                continue;
            }
            bars |= v.getChartType() == 9;
            for (ChartDataViewSeries s : list) {
                if (!drawn(s))
                    continue;
                for (int i = 0; i < s.size(); i++) {
                    double y = s.getY(i);
                    if (v.isHole(y))
                        continue;
                    lo = Math.min(lo, y);
                    hi = Math.max(hi, y);
                }
            }
        }
        if (!pl.axis.isOriginIsDefault() || (bars && lo <= hi)) {
            double origin = pl.axis.isOriginIsDefault() ? 0.0 : pl.axis.getOrigin();
            lo = Math.min(lo, origin);
            hi = Math.max(hi, origin);
        }
        finishRange(pl, lo, hi, true);
    }

    /** Width of one bar slot in X units: 1 on a point-label axis, else the closest X spacing. */
    private static double barUnit(Place xp, List<ChartDataView> shown) {
        if (xp.category)
            return 1.0;
        List<Double> xs = new ArrayList<Double>();
        for (ChartDataView v : shown) {
            if (v.getXAxis() != xp.axis || isPlotType(v.getChartType()))
                continue;
            for (ChartDataViewSeries s : v.seriesList())
                for (int i = 0; i < s.size(); i++)
                    xs.add(Double.valueOf(s.getX(i)));
        }
        double[] a = new double[xs.size()];
        for (int i = 0; i < a.length; i++)
            a[i] = xs.get(i).doubleValue();
        Arrays.sort(a);
        double unit = Double.POSITIVE_INFINITY;
        for (int i = 1; i < a.length; i++)
            if (a[i] > a[i - 1])
                unit = Math.min(unit, a[i] - a[i - 1]);
        return Double.isInfinite(unit) ? 1.0 : unit;
    }

    private static void finishRange(Place pl, double lo, double hi, boolean isY) {
        int method = pl.axis.getAnnotationMethod();
        if (lo > hi) {
            lo = 0.0;
            hi = 1.0;
        }
        if (method == 2) {
            double span = hi - lo;
            double pad = (span > 0) ? span * 0.02 : 1.0;
            pl.min = lo - pad;
            pl.max = hi + pad;
        }
        else if (method == 1 || method == 3) {
            if (lo == hi) {
                lo -= 0.5;
                hi += 0.5;
            }
            pl.min = lo;
            pl.max = hi;
        }
        else {
            if (lo == hi) {
                double d = (lo == 0.0) ? 1.0 : Math.abs(lo) * 0.1;
                lo -= d;
                hi += d;
            }
            double step = niceStep((hi - lo) / 6.0);
            pl.min = Math.floor(lo / step) * step;
            pl.max = Math.ceil(hi / step) * step;
        }
    }

    private static double niceStep(double raw) {
        if (!(raw > 0) || Double.isInfinite(raw))
            return 1.0;
        double e = Math.pow(10, Math.floor(Math.log10(raw)));
        double f = raw / e;
        double n = (f <= 1) ? 1 : (f <= 2) ? 2 : (f <= 5) ? 5 : 10;
        return n * e;
    }

    private void makeTicks(Place pl, int length, FontMetrics fm) {
        pl.ticks = new ArrayList<Tick>();
        JCAxis a = pl.axis;
        int method = a.getAnnotationMethod();
        if (method == 3) {
            int n = (int) Math.round(pl.max + 0.5);
            int along = 0;
            boolean rotated = (a.getAnnotationRotation() % 2) == 1;
            for (int i = 0; i < n; i++) {
                String text = pointLabel(pl, i);
                along = Math.max(along, (rotated != pl.horizontal) ? fm.stringWidth(text) : fm.getHeight());
            }
            double slot = (double) Math.max(1, length) / Math.max(1, n);
            int every = Math.max(1, (int) Math.ceil((along + 4) / slot));
            for (int i = 0; i < n; i += every)
                pl.ticks.add(new Tick(i, pointLabel(pl, i)));
        }
        else if (method == 1) {
            for (JCValueLabel vl : a.getValueLabels())
                if (vl.getValue() >= pl.min && vl.getValue() <= pl.max)
                    pl.ticks.add(new Tick(vl.getValue(), vl.getText() == null ? "" : vl.getText()));
        }
        else if (method == 2)
            timeTicks(pl, length);
        else {
            int target = Math.max(2, length / (pl.horizontal ? 80 : 40));
            double step = niceStep((pl.max - pl.min) / target);
            NumberFormat nf = NumberFormat.getNumberInstance(a.getLocale());
            int digits = (int) Math.max(0, Math.min(6, -Math.floor(Math.log10(step))));
            nf.setMinimumFractionDigits(digits);
            nf.setMaximumFractionDigits(digits);
            double first = Math.ceil(pl.min / step - 1e-9) * step;
            for (int k = 0; k < 200; k++) {
                double v = first + k * step;
                if (v > pl.max + step * 1e-9)
                    break;
                if (Math.abs(v) < step * 1e-9)
                    v = 0.0;
                pl.ticks.add(new Tick(v, nf.format(v)));
            }
        }
    }

    private static String pointLabel(Place pl, int i) {
        if (pl.pointLabels != null && i < pl.pointLabels.length && pl.pointLabels[i] != null)
            return pl.pointLabels[i];
        return "";
    }

    private void timeTicks(Place pl, int length) {
        JCAxis a = pl.axis;
        long lo = a.valueToMillis(pl.min);
        long hi = a.valueToMillis(pl.max);
        long span = Math.max(1L, hi - lo);
        long raw = span / Math.max(2, length / 110);
        long step = TIME_STEPS[TIME_STEPS.length - 1];
        for (long s : TIME_STEPS) {
            if (s >= raw) {
                step = s;
                break;
            }
        }
        if (step == TIME_STEPS[TIME_STEPS.length - 1] && raw > step)
            step = ((raw + step - 1) / step) * step;
        String pattern;
        if (step < MINUTE)
            pattern = "HH:mm:ss";
        else if (step < DAY)
            pattern = (span > DAY) ? "MMM d HH:mm" : "HH:mm";
        else
            pattern = (span > 300 * DAY) ? "MMM d, yyyy" : "MMM d";
        SimpleDateFormat format = new SimpleDateFormat(pattern, a.getLocale());
        TimeZone tz = TimeZone.getDefault();
        format.setTimeZone(tz);
        long t;
        if (step < DAY) {
            long off = tz.getOffset(lo);
            t = Math.floorDiv(lo + off, step) * step - off;
        }
        else {
            Calendar cal = Calendar.getInstance(tz);
            cal.setTimeInMillis(lo);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            t = cal.getTimeInMillis();
        }
        for (int k = 0; k < 500 && t <= hi; k++) {
            if (t >= lo) {
                double v = (double) (t - (a.getTimeBase() == null ? 0L : a.getTimeBase().getTime())) /
                           (double) a.getTimeUnit();
                pl.ticks.add(new Tick(v, format.format(new Date(t))));
            }
            if (step < DAY)
                t += step;
            else {
                Calendar cal = Calendar.getInstance(tz);
                cal.setTimeInMillis(t);
                cal.add(Calendar.DAY_OF_MONTH, (int) (step / DAY));
                t = cal.getTimeInMillis();
            }
        }
    }

    private void measure(Place pl, FontMetrics fm, Font font) {
        int rotation = pl.isX ? pl.axis.getAnnotationRotation() : 0;
        boolean rotated = (rotation % 2) == 1;
        int extent = 0;
        for (Tick t : pl.ticks) {
            int across = (rotated == pl.horizontal) ? fm.stringWidth(t.text) : fm.getHeight();
            extent = Math.max(extent, across);
        }
        pl.labelExtent = extent;
        JCAxisTitle title = pl.axis.getTitle();
        pl.titleFont = (title != null && title.getFont() != null) ? title.getFont() : font;
        pl.titleExtent = 0;
        pl.titleAbove = false;
        String text = (title == null) ? null : title.getText();
        if (text != null && text.length() > 0) {
            FontMetrics tfm = getFontMetrics(pl.titleFont);
            boolean titleRotated = (title.getRotation() % 2) == 1;
            if (pl.horizontal)
                pl.titleExtent = titleRotated ? tfm.stringWidth(text) : tfm.getHeight();
            else if (titleRotated)
                pl.titleExtent = tfm.getHeight();
            else
                pl.titleAbove = true;
        }
    }

    private static double pix(Place pl, Rectangle plot, double v) {
        double span = pl.max - pl.min;
        double f = (span == 0) ? 0.5 : (v - pl.min) / span;
        if (pl.horizontal)
            return plot.x + f * plot.width;
        return plot.y + plot.height - f * plot.height;
    }

    private static double[] screen(Frame f, Place xp, Place yp, double x, double y) {
        double px = pix(xp, f.plot, x);
        double py = pix(yp, f.plot, y);
        return xp.horizontal ? new double[] {px, py} : new double[] {py, px};
    }

    private static double base(Place yp) {
        JCAxis a = yp.axis;
        double o = a.isOriginIsDefault() ? 0.0 : a.getOrigin();
        return Math.max(yp.min, Math.min(yp.max, o));
    }

    private static Mark mark(int kind, ChartDataView v, ChartDataViewSeries s, int si, int p) {
        Mark m = new Mark();
        m.kind = kind;
        m.view = v;
        m.series = s;
        m.s = si;
        m.p = p;
        m.p2 = p;
        m.style = (s == null) ? null : s.getStyle();
        return m;
    }

    private static Rectangle2D box(double[] a, double[] b) {
        double x = Math.min(a[0], b[0]);
        double y = Math.min(a[1], b[1]);
        return new Rectangle2D.Double(x, y, Math.abs(a[0] - b[0]), Math.abs(a[1] - b[1]));
    }

    private void buildMarks(Frame f, ChartDataView v, Place xp, Place yp) {
        List<ChartDataViewSeries> list = v.seriesList();
        int type = v.getChartType();
        if (type == 9 || type == 10) {
            double unit = barUnit(xp, shownViews());
            double b = base(yp);
            if (type == 9) {
                List<Integer> shown = new ArrayList<Integer>();
                for (int si = 0; si < list.size(); si++)
                    if (list.get(si).isVisible())
                        shown.add(Integer.valueOf(si));
                double group = unit * 0.8;
                double bw = group / Math.max(1, shown.size());
                for (int j = 0; j < shown.size(); j++) {
                    int si = shown.get(j).intValue();
                    ChartDataViewSeries s = list.get(si);
                    for (int i = 0; i < s.size(); i++) {
                        if (v.isHole(s.getY(i)))
                            continue;
                        double x0 = xOf(xp, s, i) - group / 2 + j * bw;
                        Mark m = mark(Mark.BAR, v, s, si, i);
                        m.shape = box(screen(f, xp, yp, x0, b), screen(f, xp, yp, x0 + bw, s.getY(i)));
                        f.marks.add(m);
                    }
                }
            }
            else {
                int n = 0;
                for (ChartDataViewSeries s : list)
                    n = Math.max(n, s.size());
                double bw = unit * 0.6;
                for (int i = 0; i < n; i++) {
                    double pos = b;
                    double neg = b;
                    for (int si = 0; si < list.size(); si++) {
                        ChartDataViewSeries s = list.get(si);
                        if (!s.isVisible() || i >= s.size() || v.isHole(s.getY(i)))
                            continue;
                        double y = s.getY(i);
                        double from = (y >= 0) ? pos : neg;
                        double to = from + y;
                        if (y >= 0)
                            pos = to;
                        else
                            neg = to;
                        double x0 = xOf(xp, s, i) - bw / 2;
                        Mark m = mark(Mark.BAR, v, s, si, i);
                        m.shape = box(screen(f, xp, yp, x0, from), screen(f, xp, yp, x0 + bw, to));
                        f.marks.add(m);
                    }
                }
            }
            return;
        }
        for (int si = 0; si < list.size(); si++) {
            ChartDataViewSeries s = list.get(si);
            if (!s.isVisible())
                continue;
            Path2D.Double path = new Path2D.Double();
            Mark line = mark(Mark.LINE, v, s, si, 0);
            line.shape = path;
            line.width = s.getStyle().getLineWidth();
            f.marks.add(line);
            int prev = -1;
            double[] prevPt = null;
            for (int i = 0; i < s.size(); i++) {
                if (v.isHole(s.getY(i))) {
                    prev = -1;
                    continue;
                }
                double[] pt = screen(f, xp, yp, xOf(xp, s, i), s.getY(i));
                if (prev < 0)
                    path.moveTo(pt[0], pt[1]);
                else {
                    path.lineTo(pt[0], pt[1]);
                    Mark seg = mark(Mark.SEGMENT, v, s, si, prev);
                    seg.p2 = i;
                    seg.x1 = prevPt[0];
                    seg.y1 = prevPt[1];
                    seg.x2 = pt[0];
                    seg.y2 = pt[1];
                    seg.width = s.getStyle().getLineWidth();
                    f.marks.add(seg);
                }
                Mark m = mark(Mark.POINT, v, s, si, i);
                m.x1 = pt[0];
                m.y1 = pt[1];
                f.marks.add(m);
                prev = i;
                prevPt = pt;
            }
        }
    }

    private void buildPie(Frame f, ChartDataView v) {
        f.pie = true;
        JCPieChartFormat pf = v.getPieFormat();
        List<ChartDataViewSeries> list = v.seriesList();
        List<Integer> slices = new ArrayList<Integer>();
        double total = 0.0;
        for (int si = 0; si < list.size(); si++) {
            ChartDataViewSeries s = list.get(si);
            if (!s.isVisible() || s.size() == 0 || v.isHole(s.getY(0)) || s.getY(0) <= 0)
                continue;
            slices.add(Integer.valueOf(si));
            total += s.getY(0);
        }
        if (total <= 0)
            return;
        boolean[] other = new boolean[list.size()];
        if (pf.getThresholdMethod() == 0 && pf.getThresholdValue() > 0) {
            List<Integer> small = new ArrayList<Integer>();
            for (Integer si : slices)
                if (list.get(si.intValue()).getY(0) * 100.0 / total < pf.getThresholdValue())
                    small.add(si);
            int kept = slices.size() - small.size();
            small.sort((a, b) -> Double.compare(list.get(b.intValue()).getY(0), list.get(a.intValue()).getY(0)));
            while (kept < pf.getMinSlices() && !small.isEmpty()) {
                small.remove(0);
                kept++;
            }
            if (small.size() >= 2)
                for (Integer si : small)
                    other[si.intValue()] = true;
        }
        Rectangle r = new Rectangle(0, 0, getWidth(), getHeight());
        double d = Math.max(10, Math.min(r.width, r.height) - 2 * PAD);
        f.cx = r.x + r.width / 2.0;
        f.cy = r.y + r.height / 2.0;
        f.radius = d / 2;
        double angle = pf.getStartAngle();
        double otherValue = 0.0;
        for (Integer si : slices) {
            ChartDataViewSeries s = list.get(si.intValue());
            if (other[si.intValue()]) {
                otherValue += s.getY(0);
                continue;
            }
            double extent = 360.0 * s.getY(0) / total;
            Mark m = mark(Mark.SLICE, v, s, si.intValue(), 0);
            m.shape = new Arc2D.Double(f.cx - f.radius, f.cy - f.radius, d, d, angle, -extent, Arc2D.PIE);
            f.marks.add(m);
            angle -= extent;
        }
        if (otherValue > 0) {
            Mark m = mark(Mark.SLICE, v, null, -1, 0);
            m.style = pf.getOtherStyle();
            m.shape = new Arc2D.Double(f.cx - f.radius, f.cy - f.radius, d, d, angle,
                                       -360.0 * otherValue / total, Arc2D.PIE);
            f.marks.add(m);
        }
    }

    // ------------------------------------------------------------------ picks

    /**
     * The data item nearest to a point of this component: distance 0 inside a bar or slice,
     * else the pixel distance (along X only for views with pick focus 1). For dwell labels only
     * items right under the point count. Null when there is nothing to pick.
     */
    JCDataIndex pick(int x, int y, boolean dwell) {
        Frame f = build();
        Mark best = null;
        int bestPoint = -1;
        double bestD = Double.POSITIVE_INFINITY;
        double bestD2 = Double.POSITIVE_INFINITY;
        for (Mark m : f.marks) {
            if (m.kind == Mark.LINE)
                continue;
            boolean focusX = !dwell && m.view.getPickFocus() == 1;
            double dx;
            double dy;
            double d2;
            int point = m.p;
            if (m.kind == Mark.BAR) {
                Rectangle2D r = (Rectangle2D) m.shape;
                dx = Math.max(Math.max(r.getMinX() - x, 0), x - r.getMaxX());
                dy = Math.max(Math.max(r.getMinY() - y, 0), y - r.getMaxY());
                d2 = Math.hypot(dx, dy);
            }
            else if (m.kind == Mark.POINT) {
                dx = Math.abs(x - m.x1);
                dy = Math.abs(y - m.y1);
                d2 = Math.hypot(dx, dy);
            }
            else if (m.kind == Mark.SEGMENT) {
                double vx = m.x2 - m.x1;
                double vy = m.y2 - m.y1;
                double len2 = vx * vx + vy * vy;
                double t = (len2 == 0) ? 0 : ((x - m.x1) * vx + (y - m.y1) * vy) / len2;
                t = Math.max(0, Math.min(1, t));
                point = (t < 0.5) ? m.p : m.p2;
                double half = m.width / 2.0;
                d2 = Math.max(0, Math.hypot(x - (m.x1 + t * vx), y - (m.y1 + t * vy)) - half);
                dx = Math.max(Math.max(Math.min(m.x1, m.x2) - half - x, 0), x - Math.max(m.x1, m.x2) - half);
                dy = Math.max(Math.max(Math.min(m.y1, m.y2) - half - y, 0), y - Math.max(m.y1, m.y2) - half);
            }
            else {
                Arc2D arc = (Arc2D) m.shape;
                double angle = Math.toDegrees(Math.atan2(f.cy - y, x - f.cx));
                if (!arc.containsAngle(angle))
                    continue;
                d2 = Math.max(0, Math.hypot(x - f.cx, y - f.cy) - f.radius);
                dx = d2;
                dy = d2;
            }
            double d = focusX ? (f.inverted ? dy : dx) : d2;
            if (d < bestD || (d == bestD && d2 < bestD2)) {
                best = m;
                bestPoint = point;
                bestD = d;
                bestD2 = d2;
            }
        }
        if (best == null)
            return null;
        if (dwell && bestD2 > ((best.kind == Mark.POINT) ? 6 : 2))
            return null;
        return new JCDataIndex(this, best.view, best.series, best.s, bestPoint, (int) Math.round(bestD));
    }

    // ------------------------------------------------------------------ painting

    @Override
    protected void paintComponent(Graphics g0) {
        Graphics2D g = (Graphics2D) g0.create();
        try {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            Font font = areaFont();
            g.setFont(font);
            Frame f = build();
            if (f.pie) {
                for (Mark m : f.marks) {
                    g.setColor(m.style.getFillColor());
                    g.fill(m.shape);
                    g.setColor(Color.white);
                    g.draw(m.shape);
                }
                return;
            }
            Rectangle p = f.plot;
            for (Place pl : f.places) {
                if (!pl.axis.isVisible() || !pl.axis.isGridVisible())
                    continue;
                g.setColor(pl.axis.getGridStyle().getLineColor());
                g.setStroke(new BasicStroke(1f));
                for (Tick t : pl.ticks) {
                    int v = (int) Math.round(pix(pl, p, t.value));
                    if (pl.horizontal)
                        g.drawLine(v, p.y, v, p.y + p.height);
                    else
                        g.drawLine(p.x, v, p.x + p.width, v);
                }
            }
            Graphics2D gd = (Graphics2D) g.create();
            gd.clipRect(p.x, p.y, p.width + 1, p.height + 1);
            for (Mark m : f.marks) {
                JCChartStyle st = m.style;
                if (m.kind == Mark.LINE) {
                    if (m.width <= 0)
                        continue;
                    gd.setColor(st.getLineColor());
                    gd.setStroke(new BasicStroke(m.width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND));
                    gd.draw(m.shape);
                }
                else if (m.kind == Mark.BAR) {
                    Rectangle2D r = (Rectangle2D) m.shape;
                    if (r.getWidth() < 0.5 || r.getHeight() < 0.5)
                        continue; // a zero value shows nothing
                    gd.setColor(st.getFillColor());
                    gd.fill(m.shape);
                    gd.setColor(st.getFillColor().darker());
                    gd.setStroke(new BasicStroke(1f));
                    gd.draw(m.shape);
                }
                else if (m.kind == Mark.POINT && st.getSymbolShape() != 0) {
                    gd.setColor(st.getSymbolColor());
                    // This stub draws every symbol shape other than 0 as the same filled 7-pixel
                    // square, ignoring which shape the style names and any symbol size, unlike
                    // JClass Chart, which draws the style's own symbol shape at its set size.
                    gd.fillRect((int) Math.round(m.x1) - 3, (int) Math.round(m.y1) - 3, 7, 7);
                }
            }
            gd.dispose();
            g.setStroke(new BasicStroke(1f));
            FontMetrics fm = g.getFontMetrics(font);
            for (Place pl : f.places)
                if (pl.axis.isVisible())
                    drawAxis(g, f, pl, fm, font);
        }
        finally {
            g.dispose();
        }
    }

    private static void drawCentered(Graphics2D g, String s, double cx, double cy, int rotation) {
        FontMetrics fm = g.getFontMetrics();
        AffineTransform old = g.getTransform();
        g.translate(cx, cy);
        if (rotation != 0)
            g.rotate(rotation * Math.PI / 2);
        g.drawString(s, -fm.stringWidth(s) / 2f, (fm.getAscent() - fm.getDescent()) / 2f);
        g.setTransform(old);
    }

    private void drawAxis(Graphics2D g, Frame f, Place pl, FontMetrics fm, Font font) {
        Rectangle p = f.plot;
        Color fg = getForeground();
        g.setColor(fg != null ? fg : Color.black);
        g.setFont(font);
        int rotation = pl.isX ? pl.axis.getAnnotationRotation() : 0;
        boolean rotated = (rotation % 2) == 1;
        int rot = rotated ? rotation : 0;
        int side = pl.side;
        int edge;
        if (side == BOTTOM)
            edge = p.y + p.height + pl.offset;
        else if (side == TOP)
            edge = p.y - pl.offset;
        else if (side == LEFT)
            edge = p.x - pl.offset;
        else
            edge = p.x + p.width + pl.offset;
        int dir = (side == BOTTOM || side == RIGHT) ? 1 : -1;
        if (pl.horizontal)
            g.drawLine(p.x, edge, p.x + p.width, edge);
        else
            g.drawLine(edge, p.y, edge, p.y + p.height);
        int labelStart = edge + dir * (TICK + GAP);
        for (Tick t : pl.ticks) {
            double v = pix(pl, p, t.value);
            int iv = (int) Math.round(v);
            if (pl.horizontal)
                g.drawLine(iv, edge, iv, edge + dir * TICK);
            else
                g.drawLine(edge, iv, edge + dir * TICK, iv);
            if (t.text.length() == 0)
                continue;
            int w = fm.stringWidth(t.text);
            int h = fm.getHeight();
            int across = (rotated == pl.horizontal) ? w : h;
            double c = labelStart + dir * across / 2.0;
            if (pl.horizontal)
                drawCentered(g, t.text, v, c, rot);
            else if (rotated)
                drawCentered(g, t.text, c, v, rot);
            else
                drawCentered(g, t.text, labelStart + dir * w / 2.0, v, 0);
        }
        JCAxisTitle title = pl.axis.getTitle();
        String text = (title == null) ? null : title.getText();
        if (text == null || text.length() == 0)
            return;
        g.setFont(pl.titleFont);
        FontMetrics tfm = g.getFontMetrics(pl.titleFont);
        int tw = tfm.stringWidth(text);
        if (pl.titleAbove) {
            double cx = Math.max(tw / 2.0, Math.min(getWidth() - tw / 2.0, edge));
            drawCentered(g, text, cx, p.y - f.topAxes - GAP - tfm.getHeight() / 2.0, 0);
            return;
        }
        int trot = ((title.getRotation() % 2) == 1) ? title.getRotation() : 0;
        int start = labelStart + dir * (pl.labelExtent + GAP);
        double c = start + dir * pl.titleExtent / 2.0;
        if (pl.horizontal)
            drawCentered(g, text, p.x + p.width / 2.0, c, trot);
        else
            drawCentered(g, text, c, p.y + p.height / 2.0, trot);
    }
}
