// Stand-in for the JClass image encoders (com.klg.jclass.util.swing.encode), which are not served: only the members this program calls.
package com.klg.jclass.util.swing.encode;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/** Writes images as JPEG through ImageIO. */
public class JPEGEncoder
{
    public JPEGEncoder()
    {
    }

    /** Encodes the (fully loaded) image on a white background; the stream is left open. */
    public void saveImage(Image image, OutputStream os) throws IOException, EncoderException
    {
        int w = image.getWidth(null);
        int h = image.getHeight(null);
        if( w <= 0 || h <= 0 )
        throw new EncoderException("Image size is not known");
        BufferedImage rgb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = rgb.createGraphics();
        g.drawImage(image, 0, 0, Color.white, null);
        g.dispose();
        if( !ImageIO.write(rgb, "jpg", os) )
        throw new EncoderException("No JPEG writer available");
        os.flush();
    }
}
