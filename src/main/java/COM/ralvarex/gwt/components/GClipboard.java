package COM.ralvarex.gwt.components;

import java.awt.datatransfer.Clipboard;

/**
 * The GClipboard class provides a single shared clipboard used for Drag-n-Drop transfers.
 */
public class GClipboard extends Clipboard {

  /**
   * Created when the class loads. The private constructor makes this the only instance, a
   * clipboard separate from the system one.
   */
  private static GClipboard sharedInstance = new GClipboard("DnD Clipboard");

  /**
   * Creates a clipboard with the current contents set to null.  The name
   * parameter identifies the Clipboard for programmers.  It is not
   * displayed in the user interface.<P>
   *
   * @param name the name used for identication of the Clipboard
   */
  private GClipboard(String name) {
    super(name);
  }

  /**
   * Get the shared Drag-n-Drop clipboard.<P>
   *
   * @return the shared GClipboard instance
   * @see GClipboard
   */
  public static GClipboard sharedInstance() {
    return(sharedInstance);
  }
}
