package COM.ralvarex.gwt.components;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceListener;

/**
 * The GDragSource class is a DragSource whose drag source contexts show custom
 * cursors for the drop actions, loaded from images next to this class.
 */
public class GDragSource extends DragSource {

  /**
   * Loaded during class initialization, with the hot spot at the image's top-left corner.
   */
  static public final Cursor CopyDropCursor        = loadCursor("CopyDrop.gif", "Custom Copy Drop");
  static public final Cursor LinkDropCursor        = loadCursor("LinkDrop.gif", "Custom Link Drop");
  static public final Cursor MoveDropCursor        = loadCursor("MoveDrop.gif", "Custom Move Drop");
  static public final Cursor NoDropCursor          = loadCursor("NoDrop.gif", "Custom No Drop");

  /**
   * This field must keep no initializer. The cursor fields above call loadCursor first, which sets
   * it, and an initializer here would run later and discard that value.
   */
  static Class dragSourceClass;

  /**
   * Makes every drag started from this source use GDragSourceContext, so the custom cursors apply.
   */
  protected DragSourceContext createDragSourceContext(
      DragGestureEvent dgl, Cursor dragCursor, Image dragImage, Point imageOffset, Transferable t,
      DragSourceListener dsl) {
    DragSourceContext context =
        new GDragSourceContext(dgl, dragCursor, dragImage, imageOffset, t, dsl);

    return (context);

  }

  // loadCursor()
  // Load an image from the classes resource base
  // and turns this into a cursor
  private static Cursor loadCursor(String imageName, String cursorName) {
    // Get the Image for the cursor
    Image image = Util.getImageIcon((dragSourceClass == null) ? (dragSourceClass = classForName(
        "COM.ralvarex.gwt.components.GDragSource")) : dragSourceClass, imageName).getImage();

    // Turn the image into a custom cursor
    return (Toolkit.getDefaultToolkit().createCustomCursor(image, new Point(0, 0), cursorName));
  }

  //////////////////
  //
  // classForName() -
  // get the Class object for the
  // given class name
  //
  //////////////////

  static Class classForName(String className) {
    try {
      return Class.forName(className);

    } catch (ClassNotFoundException e) {
      // Turns the checked exception into an error so it can be raised from a static initializer.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  public static class GDragSourceContext extends DragSourceContext {

    // True when the drag was started with a cursor of its own, which is then kept.
    private boolean explicitCursor = false;

    public GDragSourceContext(DragGestureEvent trigger,
        Cursor dragCursor, Image dragImage, Point offset, Transferable t, DragSourceListener dsl) {
      super(trigger, dragCursor, dragImage, offset, t, dsl);
      explicitCursor = (dragCursor != null);
      if (explicitCursor)
        setCursor(dragCursor);
    }

    // overide updateCurrentCursor
    protected synchronized void updateCurrentCursor(int dropOp, int targetAct, int status) {
      // A cursor given explicitly for the drag is kept. The custom cursors only replace the
      // default ones.
      if (explicitCursor)
        return;

      Cursor cursor = null;

      // Only a drag over a drop target keeps the target's actions
      switch (status) {
        // Only while over a drop target do the target's actions count. Any other status is shown
        // as no drop.
        case ENTER:
        case OVER:
        case CHANGED:
          break;
        default:
          targetAct = DnDConstants.ACTION_NONE;
          break;
      }

      // select cursor for the correct dnd action based on input
      // from the "drop target"
      int ra = dropOp & targetAct;

      // First make sure there is actions in common between
      // the potential drop context and that provided by the drop target
      if (ra == DnDConstants.ACTION_NONE)
        cursor = NoDropCursor;
      else if (((ra & DnDConstants.ACTION_LINK) == DnDConstants.ACTION_LINK))
        cursor = LinkDropCursor;
      else if (((ra & DnDConstants.ACTION_MOVE) == DnDConstants.ACTION_MOVE))
        cursor = MoveDropCursor;
      else
        // Fall back to default
        cursor = CopyDropCursor;

      // setCursor makes getCursor non-null, so the early return above tests explicitCursor
      // instead, and later updates still pick the cursor.
      setCursor(cursor);
    }
  }
}
