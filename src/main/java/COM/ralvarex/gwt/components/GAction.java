/*
 * A Swing action base class that, given a display name, an icon root name and a button size, loads
 * up to four icons through Util.getButtonImageIcon and stores each one found under its own value
 * key. An icon that cannot be loaded is left unset rather than stored as null.
 */
package COM.ralvarex.gwt.components;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * Convenient base class which all abstract actions should extend.
 */
public abstract class GAction extends AbstractAction {
   //
   // Instance Variables
   //
   private String iconRootName;
   private int    buttonSize;

   //
   // Constants
   //
   public static final String DEFAULT_ICON         = "SmallIcon";
   public static final String PRESSED_ICON         = "PressedIcon";
   public static final String SELECTED_ICON        = "SelectedIcon";
   public static final String ROLLOVER_ICON        = "RolloverIcon";
   public static final String ROLLOVER_SELECTED_ICON = "RolloverSelectedIcon";
   public static final String DISABLED_ICON        = "DisabledIcon";

   public GAction() {
   }

   /**
    * iconRootName and buttonSize must be assigned before the getIcon calls below, because getIcon
    * reads both fields.
    */
   public GAction(String name, String iconRootName, int buttonSize) {
      super(name);
      this.iconRootName = iconRootName;
      this.buttonSize = buttonSize;

      //
      // Get the icons: default, disabled, rollover and pressed
      //
      Icon icon = getIcon(1);
      // Each lookup stores its icon only when one was found, so a missing image leaves that key
      // unset.
      if (icon != null) {
         putValue(DEFAULT_ICON, icon);
      }
      icon = getIcon(6);
      if (icon != null) {
         putValue(DISABLED_ICON, icon);
      }
      icon = getIcon(2);
      if (icon != null) {
         putValue(ROLLOVER_ICON, icon);
      }
      icon = getIcon(3);
      if (icon != null) {
         putValue(PRESSED_ICON, icon);
      }
   }

   public String getName() {
      return (String) getValue(NAME);
   }

   public String getIconRootName() {
      return iconRootName;
   }

   /**
    * The numeric iconType is passed through unchanged to the two-argument lookup, together with
    * this action's root name.
    */
   public Icon getIcon(int iconType) {
      return getIcon(iconRootName, iconType);
   }

   /**
    * A null root name returns null without attempting a load. Any exception from the loader is
    * swallowed and also yields null. getClass() passes the runtime subclass, not GAction.
    */
   protected Icon getIcon(String iconRootName, int iconType) {
      Icon icon = null;
      if (iconRootName != null) {
         try {
            icon = Util.getButtonImageIcon(getClass(), iconRootName, iconType, buttonSize);
         } catch (Exception ex) {
         }
      }
      return icon;
   }

}
