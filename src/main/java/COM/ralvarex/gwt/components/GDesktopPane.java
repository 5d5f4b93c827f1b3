package COM.ralvarex.gwt.components;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.beans.PropertyVetoException;
import java.util.Objects;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;

/**
 * Every method here casts the frames from getAllFrames to GInternalFrame, so adding any other
 * JInternalFrame leads to a ClassCastException.
 */
public class GDesktopPane extends JDesktopPane {
  public static final int TILE_HORIZONTALLY = 1;
  public static final int TILE_VERTICALLY   = 2;

  /**
   * The initial frame offset for created frames.
   */
  static final Point initLocation = new Point(3, 3);

  /**
   * The frame offset used to separate frames.
   */
  static final int frameOffset = 20;

  /**
   * Location of new frames
   */
  Point frameLocation = new Point();

  /**
   * Create a new desktop pane with the inherited defaults + a gray background.
   * This DesktopPane holds GInternalFrames.
   */
  public GDesktopPane() {
    super();
    setBackground(Color.gray);
  }

  /**
   * Add a new frame to the DesktopPane<p>
   *
   * @see GDesktopPane
   * @param frame GInternalFrame to add
   */
  public void addFrame(GInternalFrame frame) {
    // Add frame to desktop pane in default layer
    super.add(frame, JLayeredPane.DEFAULT_LAYER);

    // Get the size of the desktop pane and position the new frame in it.
    Rectangle rcDesktop = getBounds();
    // Uses the shared frameLocation, so successive adds cascade 20 pixels apart. Before any
    // initializeDesktop call, the first frame goes to (0,0).
    positionFrame(rcDesktop, frame);
  }

  /**
   * Align the frames in a Cascade fashion; starting at the upper left hand corner
   */
  public void cascadeFrames() {
    // Initialize desktop frame location
    initializeDesktop();

    // Get the size of the desktop pane
    Rectangle rcDesktop = getBounds();

    // The overridden getSelectedFrame falls back to the last frame, so this is null only on an
    // empty desktop.
    GInternalFrame frameSelected = (GInternalFrame)getSelectedFrame();
    JInternalFrame[] allFrames = getAllFrames();

    // Cascade the frames starting from the upper left hand corner
    for (int index = 0; index < allFrames.length; index++) {
      GInternalFrame frameNext = (GInternalFrame)allFrames[index];

      // Unmaximize and Unminimize frame
      //--------------------------------

      try {
        // Vetoes are ignored, so a vetoed frame is still repositioned in whatever state it is in.
        frameNext.setIcon(false);
        frameNext.setMaximum(false);
      }
      catch(PropertyVetoException exp) {
      }

      //------------------------------------------------
      // If the frame is not the selected frame, cascade
      // it, the layout of the selected frame is handled
      // at the end after all the frames are cascaded
      //------------------------------------------------

      if (frameNext != frameSelected) {
        positionFrame(rcDesktop, frameNext);
      }
    }

    // Position the selected frame last to guarantee that it is viewable if
    // the windows cascade to the lower right hand corner
    //-----------------------------------------------------------------------

    if (frameSelected != null) {
      // positionFrame selects every frame it places, so placing the selected frame last leaves it
      // selected and at the end of the cascade.
      positionFrame(rcDesktop, frameSelected);
    }
  }

  /**
   * Close the frame selected
   *
   * @param frame GInternalFrame to close
   */
  public void closeFrame(GInternalFrame frame) {
    try {
      frame.setClosed(true);
    }
    catch (PropertyVetoException exp) {
    }
  }

  /**
   * Close all the frames within the desktop pane
   */
  public void closeAllFrames() {
    JInternalFrame[] allFrames = getAllFrames();

    // Close all the frames
    for (int index = 0; index < allFrames.length; index++) {
      try {
        allFrames[index].setClosed(true);
      }
      catch(PropertyVetoException exp) {
        // Do nothing (JInternalFrame is vetoable)
      }
    }

    // Initialize desktop frame location
    //----------------------------------

    initializeDesktop();
  }

  /**
   * Find the frame with the given name within the desktop pane.
   *
   * @return GInternalFrame with that name, or null if there is none
   */
  public GInternalFrame findFrame(String frameName) {
    // Initialize the frame to the null frame
    GInternalFrame frameFound = null;

    JInternalFrame[] allFrames = getAllFrames();

    // Check to see if the frame passed in was found
    for (int index = 0; index < allFrames.length; index++) {
      GInternalFrame frameNext = (GInternalFrame)allFrames[index];

      // Objects.equals lets a null name match a frame whose name is null. The first match in
      // getAllFrames order wins.
      if (Objects.equals(frameNext.getFrameName(), frameName)) {
        frameFound = frameNext;
        break;
      }
    }

    return(frameFound);
  }

  /**
   * Get the selected frame
   * @return JInternalFrame that is selected
   */
  public JInternalFrame getSelectedFrame() {
    // If no frame is selected, the loop ends on the last frame and returns it. The result is null
    // only when there are no frames.
    GInternalFrame frameSelected = null;

    JInternalFrame[] allFrames = getAllFrames();

    // Get the frame that is selected
    for (int index = 0; index < allFrames.length; index++) {
      frameSelected = (GInternalFrame) allFrames[index];

      if (frameSelected.isSelected()) {
        break;
      }
    }

    return(frameSelected);
  }

  //------------<Helper Functions>----------------//

  /**
   * Initialize the frame location
   */
  public void initializeDesktop() {
    // Initialize the frame location
    frameLocation.setLocation(initLocation);
  }

  /**
   * Position the internal frame within the rectangle (desktop pane) passed in
   *
   * @param rcDesktop Rectangle to align the frame in
   * @param frame     GInternalFrame to position properly
   */
  protected void positionFrame(Rectangle rcDesktop, GInternalFrame frame) {
    // Compute frame size and get frame location
    //------------------------------------------

    int frameWidth = (5 * rcDesktop.width/6) - initLocation.x;
    // Example: a 600x400 desktop at location (3,3) gives width 5*600/6-3 = 497 and height 400-3-3
    // = 394. The multiply comes before the divide to keep precision. Each step down the cascade
    // makes the height 20 smaller.
    int frameHeight = rcDesktop.height - frameLocation.y - initLocation.y;

    // Adjust frame location and size
    //-------------------------------

    if (rcDesktop.width < (frameLocation.x + frameWidth)) {
      // Adjust frame location to initial location (top left corner)
      frameLocation.setLocation(initLocation);
      // The height is recomputed because the reset changed frameLocation.y.
      frameHeight = rcDesktop.height - frameLocation.y - initLocation.y;
    }

    // Create the frame size
    Dimension frameSize = new Dimension(frameWidth, frameHeight);

    // Set the frame location and size
    //--------------------------------

    frame.setLocation(frameLocation);
    frame.setSize(frameSize);

    // Set the next frame location
    frameLocation.translate(frameOffset, frameOffset);

    // Select the frame
    //----------------------------------------------------------------

    try {
      frame.setSelected(true);
    }
    catch(PropertyVetoException exp) {
      // Do nothing (have been vetoed)
    }
  }

  /**
   * Tile the frames in both directions (vertically or horizontally).
   *
   * @param tileMethod TILE_HORIZONTALLY or TILE_VERTICALLY
   */
  public void tileFrames(int tileMethod) {
    // Initialize the local variables
    JInternalFrame[] allFrames = getAllFrames();
    int frameCount             = allFrames.length;
    int rows                   = 0;
    int columns                = 0;

    // Make the selected frame the first frame
    for (int index = 0; index < frameCount; index++) {
      JInternalFrame frame = allFrames[index];

      // Swap the selected internal frame into position 0
      if (frame.isSelected()) {
        allFrames[index] = allFrames[0];
        allFrames[0]     = frame;
      }
    }

    /* The number of rows and columns are originally set to the square
     * root of the frame count. Then, depending on the placement method,
     * the rows or the columns are increased until the tiles can hold
     * the frames; the last column takes the remaining frames.
     */

    // Set the number of row and column tiles
    //---------------------------------------

    if (frameCount == 0) {
      return;
    }

    rows    = (int)Math.sqrt(frameCount);
    columns = rows;

    if (tileMethod == TILE_HORIZONTALLY) {
      while ((columns == 1 && rows * columns < frameCount) ||
             (rows * columns < frameCount - 1)) {
        rows++;
      }
    }
    else {
      while ((rows == 1 && rows * columns < frameCount) ||
             (rows * columns < frameCount - 1)) {
        columns++;
      }
    }

    // Create the tile using the desktop manager
    //------------------------------------------

    int rowsCurrent    = rows;
    Rectangle rcDesktop = getBounds();
    // Integer division leaves up to columns-1 pixels unused at the right, and likewise at the
    // bottom.
    int frameWidth     = rcDesktop.width / columns;
    int frameHeight    = rcDesktop.height / rows;
    int frameX         = 0;
    int frameY         = 0;

    for (int col = 0; col < columns; col++) {

      if (col == columns - 1) {
        // The last column takes every remaining frame, which may be more than rows (for example 4
        // of 7). Its height is split among them.
        rowsCurrent  = frameCount - col * rows;
        frameHeight = rcDesktop.height / rowsCurrent;
      }

      for (int row = 0; row < rowsCurrent; row++) {
        // Frames are filled column by column: index = col*rows + row.
        JInternalFrame frame = allFrames[col * rows + row];

        // Unmaximize and Unminimize frame
        //--------------------------------

        try {
          frame.setIcon(false);
          frame.setMaximum(false);
        }
        catch (PropertyVetoException exp) {
        }

        // Position frame in tile and increment y positioning value
        //---------------------------------------------------------

        getDesktopManager().resizeFrame(frame, frameX, frameY,
                                        frameWidth, frameHeight);
        frameY += frameHeight;
      }

      // Increment x positioning value and reset y positioning value
      //-----------------------------------------------------------

      frameX += frameWidth;
      frameY  = 0;
    }
  }
}
