package COM.ralvarex.gwt.components;

import COM.ralvarex.util.I18N;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JToolBar;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicToolBarSeparatorUI;

/**
* Class is being used to group toolbar options 
*/
public class GToolBar extends JToolBar {

    //ActionListener to changed JButton
    protected static Hashtable listenerRegistry = null;

    public GToolBar() {
        super();
        setFloatable(false);
        setOpaque(false);
        setBorderPainted(true);
        setMargin(Util.emptyInsets);
    }

/**
* @deprecated
* @see AbstractAction approach instead
*/
public JButton add(Action action) {
   // Always throws; callers must use add(AbstractAction).
   throw new RuntimeException(I18N.JI18N("This method has been deprecated"));
}

/**
 * Toolbar counterpart of GPopupMenu.add. It shares the static registry and returns the last button
 * created.
 */
public AbstractButton add(AbstractAction action) {
   AbstractButton[] buttons = createButtons(action);
   AbstractButton button = null;
   
   for (int i = 0; i < buttons.length; i++) {
     button = buttons[i];
     button.addActionListener(action);
     add(button);
     PropertyChangeListener actionPropertyChangeListener =
               createActionChangeListener(button);
     if (listenerRegistry == null) {
       listenerRegistry = new Hashtable();
     }
     // Item to listener and listener to action, so remove() can detach both.
     listenerRegistry.put(button, actionPropertyChangeListener);
     listenerRegistry.put(actionPropertyChangeListener, action);
     action.addPropertyChangeListener(actionPropertyChangeListener);
   }
   return button;
}

public AbstractButton[] createButtons(AbstractAction action) {
   return createButtons(action, (String)action.getValue(Action.NAME));
}

public AbstractButton[] createButtons(AbstractAction action, String displayName) {
   AbstractButton[] buttons = new AbstractButton[1];
   buttons[0] = new JButton();
   initButtonFromAction(action, buttons[0], displayName);
   return buttons;
}

public void initButtonFromAction(AbstractAction action,
                                 AbstractButton button,
                                 String displayName) {
   // With a small icon the button shows only the icon; otherwise it starts with the localized name
   // as text.
   Icon icon = (Icon)action.getValue(Action.SMALL_ICON);
   if (icon == null) {
     button.setText(I18N.getLocalizedString(displayName));
   }
   else
     button.setIcon(icon);
   icon = (Icon)action.getValue("DisabledIcon");
   if (icon != null)
     button.setDisabledIcon(icon);
   icon = (Icon)action.getValue("RolloverIcon");
   if (icon != null)
     button.setRolloverIcon(icon);
   icon = (Icon)action.getValue("PressedIcon");
   if (icon != null)
     button.setPressedIcon(icon);
   initButton(button, displayName, action.isEnabled());
}

public void initButton(AbstractButton button, String name, boolean enabled) {
   // Tooltip and action command are both the localized name. The "chosen" handling compares
   // against the tooltip, because the button text is cleared below.
   button.setToolTipText(I18N.getLocalizedString(name));
   //this is the key that corresponds to the first column of the disable table
   //for the GroupAction
   button.setActionCommand(I18N.getLocalizedString(name));
   button.setFocusPainted(false);
   button.setMargin(Util.emptyInsets);
   //no border because we don't want a button to look like a button
   button.setBorder(BorderFactory.createEmptyBorder());
   button.setBorderPainted(false);
   button.setContentAreaFilled(false);
   button.setEnabled(enabled);
   button.setAlignmentX(JLabel.CENTER_ALIGNMENT);
   button.setAlignmentY(JLabel.CENTER_ALIGNMENT);
   button.setHorizontalTextPosition(JButton.LEFT);
   button.setVerticalTextPosition(JButton.TOP);
   button.setVerticalAlignment(JLabel.BOTTOM);
   button.setIconTextGap(0);
   // Clears any text set in initButtonFromAction, so the button is icon-only.
   button.setText(null);
  
   // Set preferred size for the button to be the same as the Icon image 
   // No extra spaces should be added
   Icon image = button.getIcon();
   // When the button has an icon, its size matches it. Example: a 16x16 icon gives a 16x16 button
   // with no extra space.
   if (image != null)
     button.setPreferredSize(new Dimension(image.getIconWidth(), image.getIconHeight()));
}

public void remove(Component comp) {
  super.remove(comp);
  if (comp instanceof AbstractButton) {
    AbstractButton item = (AbstractButton)comp;
    if (listenerRegistry != null) {
      ActionChangedListener listener =
                (ActionChangedListener)listenerRegistry.remove(item);
      Action action = (listener == null) ? null :
                (Action)listenerRegistry.remove(listener);
      item.removeActionListener(action);
      if (listener != null)
      listener.setTarget(null);
      // instanceof is false for null, so this check also covers a null action.
      if ((action instanceof Action) &&
          (action != null))
      action.removePropertyChangeListener(listener);
    }
  }
}

protected PropertyChangeListener createActionChangeListener(final AbstractButton button) {
  return new ActionChangedListener(button);
}

//listener to notify if state changes to certain buttons
//(enabled, selected, name, icon)
protected class ActionChangedListener implements PropertyChangeListener {
  protected AbstractButton button;
  
  protected ActionChangedListener(AbstractButton target) {
    setTarget(target);
  }

  public void propertyChange(PropertyChangeEvent e) {
    String propertyName = e.getPropertyName();

    // A rename puts visible text on the button, even though initButton leaves buttons icon-only.
    if (propertyName.equals("Name")) {
      String text = (String)e.getNewValue();
      button.setText(I18N.getLocalizedString(text));
      button.repaint();
    }
    else if (propertyName.equals("enabled")) {
      Boolean enabledState = (Boolean)e.getNewValue();
      button.setEnabled(enabledState.booleanValue());
        button.repaint();
    }
    else if (propertyName.equals("SmallIcon")) {
      Icon icon = (Icon)e.getNewValue();
      button.setIcon(icon);
      // Marks the layout stale after the icon changes.
      button.invalidate();
      button.repaint();
    }
    else if (propertyName.equals("selected")) {
      Boolean selectedState = (Boolean)e.getNewValue();
      button.setSelected(selectedState.booleanValue());
    }
    else if (propertyName.equals("chosen")) { 
      if (button.getToolTipText().equals(I18N.getLocalizedString((String)e.getNewValue())))
        button.setSelected(true);
      else if (button.getToolTipText().equals(I18N.getLocalizedString((String)e.getOldValue())))
          button.setSelected(false);
    }
    
  }

  public void setTarget(AbstractButton target) {
    button = target;
  }
}

   
   /**
    * A UI delegate for tool bar separators.
    * Same as the <code>BasicToolBarSeparatorUI</code>,
    * but the preferred size is the separator size of the
    * <code>JToolBar.Separator</code>.
    */
  public static class GToolBarSeparatorUI extends BasicToolBarSeparatorUI {
    
  /**
   * Creates a UI-delegate for a tool bar seperator.
   *
   * @param c the component.
   * @return a ToolBarSeparatorUI implementation.
   */
  public static ComponentUI createUI(JComponent c) {
    return new GToolBarSeparatorUI();
  }
  
  /**
   * @see javax.swing.plaf.ComponentUI#getPreferredSize
   */
  public Dimension getPreferredSize(JComponent c) {
    Dimension size = ((JToolBar.Separator)c).getSeparatorSize();
    return size;
  }
  
  /**
   * @see javax.swing.plaf.ComponentUI#getMaximumSize
   */
  public Dimension getMaximumSize(JComponent c) {
    Dimension pref = getPreferredSize(c);
    // Height is unbounded so the separator can stretch to the toolbar's height.
    return new Dimension(pref.width, Short.MAX_VALUE);
  }

  public void paint(Graphics g, JComponent c) {
      Dimension size = c.getSize();
      Color temp = g.getColor();
      UIDefaults table = UIManager.getLookAndFeelDefaults();
      Color shadow = table.getColor("ToolBar.shadow");
      Color highlight = table.getColor("ToolBar.highlight");
      // Draw the line
      final int x = size.width / 2 - 1;
      g.setColor(shadow);
      g.drawLine(x, 2, x, size.height - 2);
      g.setColor(highlight);
      g.drawLine(x + 1, 2, x + 1, size.height - 2);
      g.setColor(temp);
   }
  }
  
}
