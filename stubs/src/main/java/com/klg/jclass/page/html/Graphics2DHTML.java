// Stand-in for JClass ServerReport (com.klg.jclass.page), which is not served: only the members this program calls.
package com.klg.jclass.page.html;

import com.klg.jclass.page.Graphics2DBase;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

/**
 * Graphics that write HTML (UTF-8) to a stream; images go as files into a directory next to it.
 * Write errors are kept and reported by the printer when the document is finished.
 */
public class Graphics2DHTML extends Graphics2DBase
{
    protected String directoryName;
    private final Writer out;
    private IOException error;
    private int imageCount;

    public Graphics2DHTML(OutputStream os, String directoryName)
    {
        this.directoryName = directoryName;
        out = new OutputStreamWriter(os, StandardCharsets.UTF_8);
    }

    public String getDirectory()
    {
        return directoryName;
    }

    /** Writes the text followed by a line break. */
    public void output(String text)
    {
        try
        {
            out.write(text);
            out.write('\n');
        }
        catch( IOException e )
        {
            if( error == null )
            error = e;
        }
    }

    void finish() throws IOException
    {
        out.flush();
        if( error != null )
        throw error;
    }

    /**
     * Writes the image as a PNG file into the directory and an img tag referring to it; a zero
     * width or height means the image's own. hAlign puts the tag in an aligned paragraph,
     * otherwise vAlign becomes the tag's align.
     */
    public boolean outputImage(Image img, int width, int height, Color bgcolor, ImageObserver obs,
        String hAlign, String vAlign)
    {
        if( directoryName == null )
        return false;
        int w = (width > 0) ? width : img.getWidth(obs);
        int h = (height > 0) ? height : img.getHeight(obs);
        if( w <= 0 || h <= 0 )
        return false;
        BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = bi.createGraphics();
        g.drawImage(img, 0, 0, w, h, bgcolor, obs);
        g.dispose();
        File dir = new File(directoryName);
        String name = "img" + (++imageCount) + "_" + System.currentTimeMillis() + ".png";
        try
        {
            if( !ImageIO.write(bi, "png", new File(dir, name)) )
            return false;
        }
        catch( IOException e )
        {
            return false;
        }
        if( hAlign != null )
        output("<p align=" + hAlign + ">");
        output("<img src=\"" + dir.getName() + "/" + name + "\"" +
            ((hAlign == null && vAlign != null) ? " align=" + vAlign : "") + " width=" + w +
            " height=" + h + ">");
        if( hAlign != null )
        output("</p>");
        return true;
    }
}
