// Stand-in for JClass ServerReport (com.klg.jclass.page), which is not served: only the members this program calls.
package com.klg.jclass.page;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.text.AttributedCharacterIterator;
import java.util.Map;

/**
 * Base of the graphics that write a document format rather than pixels. It keeps the usual
 * Graphics2D state (font, colours, transform, clip) in an offscreen graphics, so measuring works;
 * subclasses turn the document into their format.
 */
public class Graphics2DBase extends Graphics2D
{
    /**
     * Forwards the Graphics2D calls to an offscreen measuring graphics from JCPrinter, so font,
     * colour, transform and clip state are kept and text can be measured, while drawing calls
     * reach only that offscreen graphics unless a subclass overrides them. setFrameRoot resets the
     * transform to identity and drops the clip. create returns a copy of the offscreen graphics,
     * not of this object, and dispose does nothing, so the delegate stays usable after it is
     * called.
     */
    protected Graphics2D delegate;

    protected Graphics2DBase()
    {
        delegate = JCPrinter.createMeasuringGraphics();
    }

    /** Makes the page origin current again: identity transform and no clip. */
    public void setFrameRoot()
    {
        delegate.setTransform(new AffineTransform());
        delegate.setClip(null);
    }

    public Graphics create()
    {
        return delegate.create();
    }

    public void dispose()
    {
    }

    public void translate(int a0, int a1)
    {
        delegate.translate(a0, a1);
    }

    public Color getColor()
    {
        return delegate.getColor();
    }

    public void setColor(Color a0)
    {
        delegate.setColor(a0);
    }

    public void setPaintMode()
    {
        delegate.setPaintMode();
    }

    public void setXORMode(Color a0)
    {
        delegate.setXORMode(a0);
    }

    public Font getFont()
    {
        return delegate.getFont();
    }

    public void setFont(Font a0)
    {
        delegate.setFont(a0);
    }

    public FontMetrics getFontMetrics(Font a0)
    {
        return delegate.getFontMetrics(a0);
    }

    public Rectangle getClipBounds()
    {
        return delegate.getClipBounds();
    }

    public void clipRect(int a0, int a1, int a2, int a3)
    {
        delegate.clipRect(a0, a1, a2, a3);
    }

    public void setClip(int a0, int a1, int a2, int a3)
    {
        delegate.setClip(a0, a1, a2, a3);
    }

    public Shape getClip()
    {
        return delegate.getClip();
    }

    public void setClip(Shape a0)
    {
        delegate.setClip(a0);
    }

    public void copyArea(int a0, int a1, int a2, int a3, int a4, int a5)
    {
        delegate.copyArea(a0, a1, a2, a3, a4, a5);
    }

    public void drawLine(int a0, int a1, int a2, int a3)
    {
        delegate.drawLine(a0, a1, a2, a3);
    }

    public void fillRect(int a0, int a1, int a2, int a3)
    {
        delegate.fillRect(a0, a1, a2, a3);
    }

    public void clearRect(int a0, int a1, int a2, int a3)
    {
        delegate.clearRect(a0, a1, a2, a3);
    }

    public void drawRoundRect(int a0, int a1, int a2, int a3, int a4, int a5)
    {
        delegate.drawRoundRect(a0, a1, a2, a3, a4, a5);
    }

    public void fillRoundRect(int a0, int a1, int a2, int a3, int a4, int a5)
    {
        delegate.fillRoundRect(a0, a1, a2, a3, a4, a5);
    }

    public void drawOval(int a0, int a1, int a2, int a3)
    {
        delegate.drawOval(a0, a1, a2, a3);
    }

    public void fillOval(int a0, int a1, int a2, int a3)
    {
        delegate.fillOval(a0, a1, a2, a3);
    }

    public void drawArc(int a0, int a1, int a2, int a3, int a4, int a5)
    {
        delegate.drawArc(a0, a1, a2, a3, a4, a5);
    }

    public void fillArc(int a0, int a1, int a2, int a3, int a4, int a5)
    {
        delegate.fillArc(a0, a1, a2, a3, a4, a5);
    }

    public void drawPolyline(int[] a0, int[] a1, int a2)
    {
        delegate.drawPolyline(a0, a1, a2);
    }

    public void drawPolygon(int[] a0, int[] a1, int a2)
    {
        delegate.drawPolygon(a0, a1, a2);
    }

    public void fillPolygon(int[] a0, int[] a1, int a2)
    {
        delegate.fillPolygon(a0, a1, a2);
    }

    public void drawString(String a0, int a1, int a2)
    {
        delegate.drawString(a0, a1, a2);
    }

    public void drawString(AttributedCharacterIterator a0, int a1, int a2)
    {
        delegate.drawString(a0, a1, a2);
    }

    public boolean drawImage(Image a0, int a1, int a2, ImageObserver a3)
    {
        return delegate.drawImage(a0, a1, a2, a3);
    }

    public boolean drawImage(Image a0, int a1, int a2, int a3, int a4, ImageObserver a5)
    {
        return delegate.drawImage(a0, a1, a2, a3, a4, a5);
    }

    public boolean drawImage(Image a0, int a1, int a2, Color a3, ImageObserver a4)
    {
        return delegate.drawImage(a0, a1, a2, a3, a4);
    }

    public boolean drawImage(Image a0, int a1, int a2, int a3, int a4, Color a5, ImageObserver a6)
    {
        return delegate.drawImage(a0, a1, a2, a3, a4, a5, a6);
    }

    public boolean drawImage(Image a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7, int a8, ImageObserver a9)
    {
        return delegate.drawImage(a0, a1, a2, a3, a4, a5, a6, a7, a8, a9);
    }

    public boolean drawImage(Image a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7, int a8, Color a9, ImageObserver a10)
    {
        return delegate.drawImage(a0, a1, a2, a3, a4, a5, a6, a7, a8, a9, a10);
    }

    public void draw(Shape a0)
    {
        delegate.draw(a0);
    }

    public boolean drawImage(Image a0, AffineTransform a1, ImageObserver a2)
    {
        return delegate.drawImage(a0, a1, a2);
    }

    public void drawImage(BufferedImage a0, BufferedImageOp a1, int a2, int a3)
    {
        delegate.drawImage(a0, a1, a2, a3);
    }

    public void drawRenderedImage(RenderedImage a0, AffineTransform a1)
    {
        delegate.drawRenderedImage(a0, a1);
    }

    public void drawRenderableImage(RenderableImage a0, AffineTransform a1)
    {
        delegate.drawRenderableImage(a0, a1);
    }

    public void drawString(String a0, float a1, float a2)
    {
        delegate.drawString(a0, a1, a2);
    }

    public void drawString(AttributedCharacterIterator a0, float a1, float a2)
    {
        delegate.drawString(a0, a1, a2);
    }

    public void drawGlyphVector(GlyphVector a0, float a1, float a2)
    {
        delegate.drawGlyphVector(a0, a1, a2);
    }

    public void fill(Shape a0)
    {
        delegate.fill(a0);
    }

    public boolean hit(Rectangle a0, Shape a1, boolean a2)
    {
        return delegate.hit(a0, a1, a2);
    }

    public GraphicsConfiguration getDeviceConfiguration()
    {
        return delegate.getDeviceConfiguration();
    }

    public void setComposite(Composite a0)
    {
        delegate.setComposite(a0);
    }

    public void setPaint(Paint a0)
    {
        delegate.setPaint(a0);
    }

    public void setStroke(Stroke a0)
    {
        delegate.setStroke(a0);
    }

    public void setRenderingHint(RenderingHints.Key a0, Object a1)
    {
        delegate.setRenderingHint(a0, a1);
    }

    public Object getRenderingHint(RenderingHints.Key a0)
    {
        return delegate.getRenderingHint(a0);
    }

    public void setRenderingHints(Map<?, ?> a0)
    {
        delegate.setRenderingHints(a0);
    }

    public void addRenderingHints(Map<?, ?> a0)
    {
        delegate.addRenderingHints(a0);
    }

    public RenderingHints getRenderingHints()
    {
        return delegate.getRenderingHints();
    }

    public void translate(double a0, double a1)
    {
        delegate.translate(a0, a1);
    }

    public void rotate(double a0)
    {
        delegate.rotate(a0);
    }

    public void rotate(double a0, double a1, double a2)
    {
        delegate.rotate(a0, a1, a2);
    }

    public void scale(double a0, double a1)
    {
        delegate.scale(a0, a1);
    }

    public void shear(double a0, double a1)
    {
        delegate.shear(a0, a1);
    }

    public void transform(AffineTransform a0)
    {
        delegate.transform(a0);
    }

    public void setTransform(AffineTransform a0)
    {
        delegate.setTransform(a0);
    }

    public AffineTransform getTransform()
    {
        return delegate.getTransform();
    }

    public Paint getPaint()
    {
        return delegate.getPaint();
    }

    public Composite getComposite()
    {
        return delegate.getComposite();
    }

    public void setBackground(Color a0)
    {
        delegate.setBackground(a0);
    }

    public Color getBackground()
    {
        return delegate.getBackground();
    }

    public Stroke getStroke()
    {
        return delegate.getStroke();
    }

    public void clip(Shape a0)
    {
        delegate.clip(a0);
    }

    public FontRenderContext getFontRenderContext()
    {
        return delegate.getFontRenderContext();
    }
}
