package COM.ralvarex.gwt.components;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.UIResource;

/**
 * A JLabel whose font can be given a fixed style and a size offset from the look-and-feel font.
 * The override is applied again whenever the look and feel changes the font. A label built with
 * two banner colours paints a left-to-right gradient behind its text.
 */
public class GLabel extends JLabel {

    /** True once setOverrideStyle has been called. */
    private boolean styleOverridden;

    /** Font style to use when styleOverridden is set. */
    private int overrideStyle;

    /** Points added to the base font size. */
    private float overridePoint;

    /**
     * The font as given by the caller or the look and feel, before the override. It keeps no
     * initializer: the JLabel constructor already sets it through setFont, and an initializer
     * would run later and discard that value.
     */
    private Font baseFont;

    /** Banner gradient colours, null for a plain label. */
    private Color bannerStartColor = null;
    private Color bannerEndColor = null;

    public GLabel() {
        super();
    }

    public GLabel(String text) {
        super(text);
    }

    public GLabel(String text, int horizontalAlignment) {
        super(text, horizontalAlignment);
    }

    public GLabel(Icon image) {
        super(image);
    }

    /**
     * A banner label: the text is drawn over a gradient from startColor at the left to endColor
     * at the right.
     */
    public GLabel(String text, Color startColor, Color endColor) {
        super(text);
        bannerStartColor = startColor;
        bannerEndColor = endColor;
        setOpaque(false);
    }

    /**
     * Sets the font style (Font.PLAIN, Font.BOLD, Font.ITALIC) used from now on.
     */
    public void setOverrideStyle(int style) {
        styleOverridden = true;
        overrideStyle = style;
        super.setFont(deriveOverrideFont(baseFont));
    }

    /**
     * Sets how many points are added to the font size. For example 2.0f turns an 11 point font
     * into a 13 point one.
     */
    public void setOverridePoint(float point) {
        overridePoint = point;
        super.setFont(deriveOverrideFont(baseFont));
    }

    /**
     * Any font given here, including the look-and-feel font set by updateUI, is kept as the
     * base font and shown with the override style and size.
     */
    public void setFont(Font font) {
        baseFont = font;
        super.setFont(deriveOverrideFont(font));
    }

    private Font deriveOverrideFont(Font font) {
        if (font == null || (!styleOverridden && overridePoint == 0.0f)) {
            return font;
        }
        int style = styleOverridden ? overrideStyle : font.getStyle();
        Font derived = font.deriveFont(style, font.getSize2D() + overridePoint);
        // A look-and-feel font stays a UIResource, so the next look-and-feel change replaces it.
        if (font instanceof UIResource) {
            derived = new FontUIResource(derived);
        }
        return derived;
    }

    protected void paintComponent(Graphics g) {
        if (bannerStartColor != null && bannerEndColor != null) {
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setPaint(new GradientPaint(0, 0, bannerStartColor, getWidth(), 0, bannerEndColor));
            g2.fillRect(0, 0, getWidth(), getHeight());
            g2.dispose();
        }
        super.paintComponent(g);
    }
}
