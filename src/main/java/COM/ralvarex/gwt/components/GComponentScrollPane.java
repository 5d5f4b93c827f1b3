/*
 * A JScrollPane whose four constructors each call initialize() after the superclass has built the
 * scroll bars, making the pane and both bars unfocusable.
 */
package COM.ralvarex.gwt.components;

import java.awt.Component;

import javax.swing.JScrollPane;

public class GComponentScrollPane extends JScrollPane {
  public GComponentScrollPane() {
    super();

    initialize();
  }

  public GComponentScrollPane(Component view) {
    super(view);

    initialize();
  }

  public GComponentScrollPane(int vsbPolicy, int hsbPolicy) {
    super(vsbPolicy, hsbPolicy);

    initialize();
  }

  public GComponentScrollPane(Component view, int vsbPolicy, int hsbPolicy) {
    super(view, vsbPolicy, hsbPolicy);

    initialize();
  }

  /**
   * Called from the constructors, so an override runs before a subclass's own field initializers.
   */
  protected void initialize() {
    setFocusable(false);
    getHorizontalScrollBar().setFocusable(false);
    getVerticalScrollBar().setFocusable(false);
  }

}
