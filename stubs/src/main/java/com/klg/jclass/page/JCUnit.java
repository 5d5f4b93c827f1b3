// Stand-in for JClass ServerReport (com.klg.jclass.page), which is not served: only the members this program calls.
package com.klg.jclass.page;

/**
 * A length unit. Every length is kept in points (1/72 inch) and converted on request.
 */
public class JCUnit
{
    public static final JCUnit POINTS = new JCUnit(72.0);
    public static final JCUnit INCHES = new JCUnit(1.0);
    static final JCUnit CM = new JCUnit(2.54);

    final double perInch;

    JCUnit(double perInch)
    {
        this.perInch = perInch;
    }

    double toPoints(double value)
    {
        return value * 72.0 / perInch;
    }

    /** The unit named in a template: "inches", "points" or "cm"; anything else is inches. */
    static JCUnit forName(String name)
    {
        if( name == null )
        return INCHES;
        name = name.trim().toLowerCase();
        if( name.startsWith("point") )
        return POINTS;
        if( name.startsWith("cm") || name.startsWith("centi") )
        return CM;
        return INCHES;
    }

    /** A mutable length. add, subtract and multiply change this measure. */
    public static class Measure implements Cloneable
    {
        double points;

        public Measure()
        {
        }

        public Measure(JCUnit unit, double value)
        {
            points = unit.toPoints(value);
        }

        static Measure points(double points)
        {
            Measure m = new Measure();
            m.points = points;
            return m;
        }

        public Measure add(Measure m)
        {
            points += m.points;
            return this;
        }

        public Measure subtract(Measure m)
        {
            points -= m.points;
            return this;
        }

        public Measure multiply(double factor)
        {
            points *= factor;
            return this;
        }

        public double getAs(JCUnit unit)
        {
            return points * unit.perInch / 72.0;
        }

        public boolean isNegative()
        {
            return points < 0;
        }

        public Object clone()
        {
            return points(points);
        }

        public String toString()
        {
            return points + "pt";
        }
    }

    /** A width and a height. The getters hand out copies. */
    public static class Dimension
    {
        Measure width = new Measure();
        Measure height = new Measure();

        public Dimension()
        {
        }

        public Dimension(JCUnit unit, double width, double height)
        {
            this.width = new Measure(unit, width);
            this.height = new Measure(unit, height);
        }

        public Measure getWidth()
        {
            return (Measure) width.clone();
        }

        public Measure getHeight()
        {
            return (Measure) height.clone();
        }

        public void setWidth(Measure width)
        {
            this.width = (Measure) width.clone();
        }

        public void setHeight(Measure height)
        {
            this.height = (Measure) height.clone();
        }
    }

    /** A position; y grows downwards. */
    public static class Point
    {
        Measure x;
        Measure y;

        public Point(JCUnit unit, double x, double y)
        {
            this.x = new Measure(unit, x);
            this.y = new Measure(unit, y);
        }

        public Measure getY()
        {
            return (Measure) y.clone();
        }
    }

    /** The space kept free inside a frame's edges. */
    public static class Margins
    {
        Measure bottom;

        Margins(double bottom)
        {
            this.bottom = Measure.points(bottom);
        }

        public Measure getBottom()
        {
            return (Measure) bottom.clone();
        }
    }
}
