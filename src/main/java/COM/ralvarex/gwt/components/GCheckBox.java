package COM.ralvarex.gwt.components;

import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicButtonListener;
import javax.swing.plaf.metal.MetalCheckBoxUI;

/**
 * <P>
 * A JCheckBox whose button model is armed while the mouse is over the check box
 * or while it has the focus, so that it is drawn as active.
 * </P>
 */
public class GCheckBox extends JCheckBox {
  private static final String uiGCheckBoxClassID = "GCheckBoxUI";

   /**
   * Creates an initially unselected check box button with no text, no icon.
   */
  public GCheckBox() {
    super();
  }

  /**
   * Creates an initially unselected check box button with the given text.
   */
  public GCheckBox(String text) {
    super(text);
  }

  /**
   * updateUI builds the UI directly instead of looking this class ID up in UIManager, so a
   * look-and-feel change still installs GCheckBoxUI.
   */
  public String getUIClassID() {
    return(uiGCheckBoxClassID);
  }

  public void updateUI() {
    setUI(GCheckBoxUI.createUI(this));
  }

  public static class GCheckBoxUI extends MetalCheckBoxUI {
    /**
     * One UI instance is shared by every GCheckBox, so no per-button state may live in the UI. It
     * lives in each button's listener instead.
     */
    private static final GCheckBoxUI INSTANCE = new GCheckBoxUI();

    public static ComponentUI createUI(JComponent c) {
      return INSTANCE;
    }

    /**
     * Called once per installed button, so each button gets its own listener and its own mouseOver
     * flag.
     */
    protected BasicButtonListener createButtonListener(AbstractButton b) {
      return new MyActiveBasicButtonListener(this, b);
    }

    public static class MyActiveBasicButtonListener extends BasicButtonListener {
      private boolean mouseOver;
      private final GCheckBoxUI ui;

      MyActiveBasicButtonListener(GCheckBoxUI ui, AbstractButton b) {
        super(b);
        this.ui = ui;
        mouseOver = false;
      }

      // Handle mouse entering button. We do this to repaint the button in armed mode so that
      // it is drawn as active.
      public void mouseEntered(MouseEvent e) {
        super.mouseEntered(e);
        AbstractButton b = (AbstractButton)e.getSource();
        ButtonModel model = b.getModel();
        // Repaint the button in armed mode so it will be drawn as active
        mouseOver = true;
        model.setArmed(true);
      }

      // Handle mouse exiting the button. We do this to repaint the button in un-armed mode
      // so that it is drawn as inactive
      public void mouseExited(MouseEvent e) {
        super.mouseExited(e);
        AbstractButton b = (AbstractButton)e.getSource();
        // Repaint the button in un-armed mode so it will be drawn as inactive
        mouseOver = false;
        // Leaving with the mouse keeps the model armed while the button still has the focus and
        // is not pressed, so the focus highlight survives but a press dragged off is cancelled.
        ButtonModel model = b.getModel();
        model.setArmed(b.hasFocus() && !model.isPressed());
      }

      // When the mouse is released, keep the button armed only if the mouse is still over it.
      public void mouseReleased(MouseEvent e) {
        // The base listener disarms the model on release. Re-arming afterwards keeps the active
        // look while the pointer is still over the button.
        super.mouseReleased(e);
        AbstractButton b = (AbstractButton)e.getSource();
        ButtonModel model = b.getModel();
          model.setArmed(mouseOver);
      }

      public void focusGained(FocusEvent e) {
        super.focusGained(e);
        AbstractButton b = (AbstractButton)e.getSource();
        // Repaint the button as active
        b.getModel().setArmed(true);
      }

      /**
       * Losing the focus disarms even while the mouse is over the button. The next mouseEntered
       * arms it again.
       */
      public void focusLost(FocusEvent e) {
        super.focusLost(e);
        AbstractButton b = (AbstractButton)e.getSource();
        // Repaint the button as inactive
        b.getModel().setArmed(false);
      }

    }
  }
}
