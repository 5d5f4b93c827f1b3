/*
 * Keeps three parallel lists of drag images, offsets and bounds; addImage appends to all three
 * together, so one index names one entry in each.
 */
package COM.ralvarex.gwt.components;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Vector;

public class GDragImage {
  private Vector images = new Vector(1, 2);
  private Vector offsets = new Vector(1, 2);
  private Vector bounds = new Vector(1, 2);

  public void addImage(BufferedImage image, Point offset) {
    images.addElement(image);
    offsets.addElement(offset);
    bounds.addElement(new Rectangle());
  }

  public BufferedImage getImage(int index) {
    return ((BufferedImage) images.elementAt(index));
  }

  public int getImageCount() {
    return(images.size());
  }

  public Point getImageOffset(int index) {
    return ((Point) offsets.elementAt(index));
  }

  /**
   * Returns the stored Rectangle itself, which starts empty; nothing here ever sets it.
   */
  public Rectangle getImageRectangle(int index) {
    return ((Rectangle) bounds.elementAt(index));
  }

}
