/*
 * Supplies a Swing look and feel built on the Windows one that loads its own fixed system colors,
 * swaps in its own borders, icons and several UI delegate classes, and can force one font family
 * and size onto every font. In the Basic look and feel, getDefaults builds its table by calling
 * initClassDefaults, initSystemColorDefaults and initComponentDefaults in that order, so the color
 * strings loaded here are already in the table when initComponentDefaults reads them to build
 * borders. initComponentDefaults ends with patchJDK14Colors, which copies the system color entries
 * onto many per-component keys. getDefaults then hands the finished table to
 * changeFontsInLookAndFeel with the two values given to the constructor. ComponentBorder is the
 * lowered bezel shared by the combo box, text field, password field and scroll pane keys.
 */
package COM.ralvarex.gwt.framework.laf;

import COM.ralvarex.gst.GtValue;

import com.sun.java.swing.plaf.windows.WindowsLookAndFeel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.LookAndFeel;
import javax.swing.UIDefaults;
import javax.swing.border.AbstractBorder;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.plaf.BorderUIResource;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicGraphicsUtils;
import javax.swing.text.JTextComponent;

   /** 
   * The MS Windows Look and Feel.
   * The font family and font size of all fonts can be overridden:
   * 
   * Value:       Used as:
   * fontFamily   font family name, or null to keep the family
   * fontSize     integer font size, or null to keep the size
   * 
   */
public class LWindowsLookAndFeel extends com.sun.java.swing.plaf.windows.WindowsLookAndFeel    
{ 
   /**
    * Font family override. A null value keeps each font's own family; only getStringValue is read
    * from it.
    */
   private GtValue fontFamily;
   /**
    * Font size override. A null value keeps each font's own size; only getIntValue is read from
    * it, and that one size is then given to every font in the table.
    */
   private GtValue fontSize;
   
   /**
    * Either argument may be null. Both are kept for later and used only when getDefaults runs, not
    * here.
    */
   public LWindowsLookAndFeel(GtValue fFamily, GtValue fSize) {
      super();
      fontFamily = fFamily;
      fontSize = fSize;
   }
   
	/**
	 * Builds the full table through the superclass and only then rewrites its fonts. The font step
	 * must come last so that fonts placed by any of the init methods are also replaced. When both
	 * overrides are null the table is returned as built.
	 */
	public UIDefaults getDefaults() {
	   UIDefaults defaults = super.getDefaults();
      LWindowsLookAndFeel.changeFontsInLookAndFeel(defaults, fontFamily, fontSize);
      return defaults;
	}

   /**
    * Runs after initSystemColorDefaults, so the table.getColor lookups below return the colors
    * loaded there. Calling super first lets every put below replace the superclass entry for the
    * same key.
    */
   protected void initComponentDefaults(UIDefaults table)  { 
	  super.initComponentDefaults(table);
     // Raised bevel shared by the popup menu and table header cell keys, built from the four
     // control colors looked up just above.
     Border commonButtonBorder = new javax.swing.plaf.BorderUIResource.BevelBorderUIResource(BevelBorder.RAISED, table.getColor("controlHighlight"),table.getColor("controlLtHighlight"), table.getColor("controlDkShadow"),
             table.getColor("controlShadow"));

     // One border instance is shared by all keys that use it, which works because it keeps no
     // per-component state; the insets it reports are computed for each component at call time.
     Border commonLoweredBorder = new ComponentBorder(
                             table.getColor("controlDkShadow"),
                             table.getColor("controlShadow"),
                             table.getColor("controlHighlight"),
                             table.getColor("controlLtHighlight"));
     // One line border object is shared by both the list and table focus-cell keys, so both
     // highlight the focused cell with the same color.
     Border focusCellBorder = new javax.swing.plaf.BorderUIResource.LineBorderUIResource(new ColorUIResource(255,125,24));
     // Created but never put into the table, so it has no effect on the defaults.
     FontUIResource dialogPlain12 = new FontUIResource("Dialog", Font.PLAIN, 12);

     table.put("ComboBox.border", commonLoweredBorder);        
     table.put("PopupMenu.border", commonButtonBorder);        
     // makeIcon returns a lazy value, so the image resource is loaded relative to the
     // WindowsLookAndFeel class only when the key is first looked up.
     table.put("InternalFrame.icon", makeIcon(WindowsLookAndFeel.class,"icons/JavaCup.gif"));
     table.put("Table.scrollPaneBorder", commonLoweredBorder);
     table.put("TableHeader.cellBorder", commonButtonBorder);     
     // Copies whatever object the control key holds at this moment; a later change to control does
     // not reach this key.
     table.put("TextField.disabledBackground", table.get("control"));
     table.put("TextField.border", commonLoweredBorder);     
     table.put("PasswordField.border", commonLoweredBorder);
     // Custom key not used by the standard Swing components; code that asks the table for this key
     // gets the shared lowered border.
     table.put("GComponentScrollPane.border", commonLoweredBorder);     
     table.put("List.focusCellHighlightBorder", focusCellBorder);
     table.put("Table.focusCellHighlightBorder", focusCellBorder);
     // Same RGB values as the focus-cell border, but stored as a separate ColorUIResource object.
     table.put("Tree.selectionBorderColor", new ColorUIResource(255,125,24));
     // getClass().getSuperclass() resolves against the runtime class, so for an
     // LWindowsLookAndFeel it is WindowsLookAndFeel, while a subclass of this class would look
     // these tree icons up relative to this class instead.
     table.put("Tree.openIcon", makeIcon(getClass().getSuperclass(), "icons/TreeOpen.gif"));
     table.put("Tree.closedIcon", makeIcon(getClass().getSuperclass(), "icons/TreeClosed.gif"));
     table.put("Tree.leafIcon", makeIcon(getClass().getSuperclass(), "icons/TreeLeaf.gif"));    
     // The file chooser, file view and option pane icons below are all loaded relative to
     // WindowsLookAndFeel, like the internal frame icon above.
     table.put("FileChooser.newFolderIcon", makeIcon(WindowsLookAndFeel.class, "icons/NewFolder.gif"));
     table.put("FileChooser.upFolderIcon", makeIcon(WindowsLookAndFeel.class, "icons/UpFolder.gif"));
     table.put("FileChooser.homeFolderIcon", makeIcon(WindowsLookAndFeel.class, "icons/HomeFolder.gif"));
     table.put("FileChooser.detailsViewIcon", makeIcon(WindowsLookAndFeel.class, "icons/DetailsView.gif"));
     table.put("FileChooser.listViewIcon", makeIcon(WindowsLookAndFeel.class, "icons/ListView.gif"));
     table.put("FileView.directoryIcon", makeIcon(WindowsLookAndFeel.class, "icons/Directory.gif"));
     table.put("FileView.fileIcon", makeIcon(WindowsLookAndFeel.class, "icons/File.gif"));
     table.put("FileView.computerIcon", makeIcon(WindowsLookAndFeel.class, "icons/Computer.gif"));
     table.put("FileView.hardDriveIcon", makeIcon(WindowsLookAndFeel.class, "icons/HardDrive.gif"));
     table.put("FileView.floppyDriveIcon", makeIcon(WindowsLookAndFeel.class, "icons/FloppyDrive.gif"));     
     table.put("OptionPane.errorIcon", makeIcon(WindowsLookAndFeel.class, "icons/Error.gif"));
     table.put("OptionPane.informationIcon", makeIcon(WindowsLookAndFeel.class, "icons/Inform.gif"));
     table.put("OptionPane.warningIcon", makeIcon(WindowsLookAndFeel.class, "icons/Warn.gif"));
     table.put("OptionPane.questionIcon", makeIcon(WindowsLookAndFeel.class, "icons/Question.gif"));     
     // Must stay the last step so its per-component color entries override any the superclass put
     // in the table.
     patchJDK14Colors(table);
  }             // end of method initComponentDefaults  
  
  /**
   * Rewrites every Font value in the table to a lazy FontUIResource with the chosen family and
   * size. Entries that are not fonts are left alone. Each call starts with an empty cache, so
   * sharing happens only within one table.
   */
  protected static void changeFontsInLookAndFeel(UIDefaults table, GtValue fFamily, GtValue fSize) {
     // With neither override set, the table is left untouched, including fonts the superclass
     // stored.
     if (fFamily == null && fSize == null)
        return;
     // Maps a family, style and size key to the lazy value made for it, so equal target fonts
     // share one instance.
     Hashtable usedFonts = new Hashtable();
     // UIDefaults.get resolves lazy entries as they are read, so fonts stored lazily by the
     // superclass are seen here as Font objects too.
     Enumeration keys = table.keys();
     while (keys.hasMoreElements()) {
        Object key = keys.nextElement();
        Object value = table.get(key);
        if (value instanceof Font) {
           Font font = (Font)value;
           int size = 0;
           // When a size is given it replaces the size of every font, whatever its style.
           if (fSize != null)
              size = fSize.getIntValue();
           else
              size = font.getSize();
           // fonts with the same family, style and size share one lazy value
           String keyStr = font.getFamily() + ":" + Integer.toString( (font.getStyle()<<16) + size);
           // A cache hit reuses the existing lazy value, so several keys end up pointing at the
           // same object.
           Object proxy = usedFonts.get(keyStr);
           if (proxy == null) {
              // The FontUIResource is built by reflection on first lookup through its (String,
              // int, int) constructor. Every key with the same family, style and size then shares that one
              // instance. The original style is always kept; only the family and size can change.
              proxy = new UIDefaults.ProxyLazyValue("javax.swing.plaf.FontUIResource", null,
                  new Object[] {(fFamily != null) ? fFamily.getStringValue() : font.getFamily(), new Integer(font.getStyle()), new Integer(size)});
              // Cached before being stored so that later keys with the same family, style and size
              // find it.
              usedFonts.put(keyStr, proxy);
           }
           // Replaces the key's value in place; putting to an existing key adds no new key to the
           // table.
           table.put(key, proxy);
        }
     }     
  }
  
  /**
   * Copies the system color entries onto per-component keys so that each component color follows
   * the values the table holds for control, menu, text, window and the rest.
   */
  protected void patchJDK14Colors(UIDefaults table) { 
   // Only patch where com.sun.java.swing.plaf.windows.DesktopProperty exists
   try { 
      // Only used to test for the class's presence; the loaded class is never touched.
      Class.forName("com.sun.java.swing.plaf.windows.DesktopProperty"); 
   } catch( Throwable t) { 
      // Any failure, including linkage errors and not just a missing class, skips the whole patch
      // and leaves the component colors as the superclass set them.
      return;
   }

   // Patch default colors and properties
   Object ControlBackgroundColor = table.get("control");
   // Note the naming: ControlLightColor comes from controlHighlight and ControlHighlightColor from
   // controlLtHighlight; the keys below pair with these names, not with the key strings.
   Object ControlLightColor = table.get("controlHighlight");
   Object ControlHighlightColor = table.get("controlLtHighlight");
   Object ControlShadowColor = table.get("controlShadow");
   Object ControlDarkShadowColor = table.get("controlDkShadow");
   Object ControlTextColor = table.get("controlText");   
   
   Object MenuBackgroundColor = table.get("menu");
   Object MenuTextColor = table.get("menuText");
   
   // The same selection colors feed the selection keys of menus, lists, tables, trees and text
   // components, so they always match one another.
   Object SelectionBackgroundColor = table.get("textHighlight");
   Object SelectionTextColor = table.get("textHighlightText");
   
   Object WindowBackgroundColor = table.get("window");   
   Object WindowTextColor = table.get("windowText");
   Object InactiveTextColor = table.get("textInactiveText");
   
   Object ScrollbarBackgroundColor = table.get("scrollbar");
   Object DesktopBackgroundColor = table.get("desktop");

   // Caption and border values below go only to internal frame keys; the active and inactive title
   // gradients use the same value as their backgrounds.
   Object ActiveBorder = table.get("activeCaptionBorder");
   Object InactiveBorder = table.get("inactiveCaptionBorder");
   Object ActiveCaption = table.get("activeCaption");
   Object ActiveCaptionText = table.get("activeCaptionText");
   Object InactiveCaption = table.get("inactiveCaption");
   Object InactiveCaptionText = table.get("inactiveCaptionText");
   // The info and infoText entries go to the tooltip background and foreground keys.
   Object ToolTipBackground = table.get("info");
   Object ToolTipForeground = table.get("infoText");
   // Alternating key and value pairs for putDefaults; the array length must stay even or keys and
   // values shift out of step. MenuBar.classicBackground alone is stored wrapped in a one-element
   // array rather than as the bare value.
   Object[] defaults = {
      "Button.background", ControlBackgroundColor,
      "CheckBox.background", ControlBackgroundColor,
      "ComboBox.buttonBackground", ControlBackgroundColor,
      "ComboBox.disabledBackground", ControlBackgroundColor,
      "InternalFrame.borderColor", ControlBackgroundColor,
      "InternalFrame.minimizeIconBackground", ControlBackgroundColor,
      "Label.background", ControlBackgroundColor,
      "RadioButton.background", ControlBackgroundColor,             
      "OptionPane.background", ControlBackgroundColor,
      "Panel.background", ControlBackgroundColor,
      "PasswordField.inactiveBackground", ControlBackgroundColor,
      "ProgressBar.background", ControlBackgroundColor,
      "ProgressBar.selectionForeground", ControlBackgroundColor,
      "ScrollBar.foreground", ControlBackgroundColor,
      "ScrollBar.thumb", ControlBackgroundColor,
      "ScrollPane.background", ControlBackgroundColor,
      "Slider.foreground", ControlBackgroundColor,
      "Slider.background", ControlBackgroundColor,
      "SplitPane.background", ControlBackgroundColor,
      "TabbedPane.background", ControlBackgroundColor,
      "TableHeader.background", ControlBackgroundColor,
      "TextField.inactiveBackground", ControlBackgroundColor,
      "ToggleButton.background", ControlBackgroundColor,
      "ToolBar.background", ControlBackgroundColor,
      "ToolBar.dockingBackground", ControlBackgroundColor,
      "ToolBar.floatingBackground", ControlBackgroundColor,
      "Viewport.background", ControlBackgroundColor,
      "Button.light", ControlLightColor,
      "CheckBox.light", ControlLightColor,
      "InternalFrame.borderLight", ControlLightColor,
      "InternalFrame.resizeIconHighlight", ControlLightColor,
      "RadioButton.light", ControlLightColor,
      "SplitPane.highlight", ControlLightColor,
      "TabbedPane.light", ControlLightColor,
      "Table.light", ControlLightColor,
      "TextField.light", ControlLightColor,
      "ToggleButton.light", ControlLightColor,
      "ToolBar.light", ControlLightColor,
      "Button.highlight", ControlHighlightColor,
      "Button.disabledShadow", ControlHighlightColor,
      "CheckBox.highlight", ControlHighlightColor,
      "ComboBox.buttonHighlight", ControlHighlightColor,
      "InternalFrame.borderHighlight", ControlHighlightColor,
      "Label.disabledShadow", ControlHighlightColor,
      "List.focusCellBorderColor", ControlHighlightColor,
      "MenuBar.highlight", ControlHighlightColor,
      "RadioButton.highlight", ControlHighlightColor,
      "ProgressBar.highlight", ControlHighlightColor,
      "ScrollBar.thumbHighlight", ControlHighlightColor,
      "Separator.background", ControlHighlightColor,
      "Slider.highlight", ControlHighlightColor,
      "TabbedPane.highlight", ControlHighlightColor,
      "Table.highlight", ControlHighlightColor,
      "TextField.highlight", ControlHighlightColor,
      "ToggleButton.highlight", ControlHighlightColor,
      "ToolBar.highlight", ControlHighlightColor,
      "Button.shadow", ControlShadowColor,
      "CheckBox.shadow", ControlShadowColor,
      "ComboBox.buttonShadow", ControlShadowColor,
      "InternalFrame.borderShadow", ControlShadowColor,
      "InternalFrame.resizeIconShadow", ControlShadowColor,
      "MenuBar.shadow", ControlShadowColor,
      "RadioButton.shadow", ControlShadowColor,
      "ProgressBar.shadow", ControlShadowColor,
      "ScrollBar.thumbShadow", ControlShadowColor,
      "Separator.foreground", ControlShadowColor,
      "Slider.shadow", ControlShadowColor,
      "SplitPane.shadow", ControlShadowColor,
      "TabbedPane.shadow", ControlShadowColor,
      "Table.shadow", ControlShadowColor,      
      "TextField.shadow", ControlShadowColor,
      "ToggleButton.shadow", ControlShadowColor,
      "ToolBar.shadow", ControlShadowColor,      
      "Button.darkShadow", ControlDarkShadowColor,
      "CheckBox.darkShadow", ControlDarkShadowColor,
      "ComboBox.buttonDarkShadow", ControlDarkShadowColor,
      "InternalFrame.borderDarkShadow", ControlDarkShadowColor,
      "RadioButton.darkShadow", ControlDarkShadowColor,
      "ScrollBar.thumbDarkShadow", ControlDarkShadowColor,
      "Slider.focus", ControlDarkShadowColor,
      "SplitPane.darkShadow", ControlDarkShadowColor,
      "TabbedPane.darkShadow", ControlDarkShadowColor,
      "Table.darkShadow", ControlDarkShadowColor,      
      "TextField.darkShadow", ControlDarkShadowColor,
      "ToggleButton.darkShadow", ControlDarkShadowColor,
      "ToolBar.darkShadow", ControlDarkShadowColor,
      
      "Button.foreground", ControlTextColor,
      "CheckBox.foreground", ControlTextColor,
      "Label.foreground", ControlTextColor,
      "RadioButton.foreground", ControlTextColor,
      "OptionPane.foreground", ControlTextColor,
      "OptionPane.messageForeground", ControlTextColor,
      "ScrollPane.foreground", ControlTextColor,
      "TabbedPane.foreground", ControlTextColor,
      "TabbedPane.focus", ControlTextColor,
      "Table.foreground", ControlTextColor,
      "Table.focusCellForeground", ControlTextColor,
      "TableHeader.foreground", ControlTextColor,
      "TitledBorder.titleColor", ControlTextColor,
      "ToggleButton.foreground", ControlTextColor,
      "ToggleButton.focus", ControlTextColor,
      "ToolBar.foreground", ControlTextColor,
      
      "CheckBoxMenuItem.background", MenuBackgroundColor,
      "PopupMenu.background", MenuBackgroundColor,
      "Menu.background", MenuBackgroundColor,
      "MenuBar.background", MenuBackgroundColor,
      "MenuBar.classicBackground", new Object[] {MenuBackgroundColor},
      "MenuItem.background", MenuBackgroundColor,
      "RadioButtonMenuItem.background", MenuBackgroundColor,
      "CheckBoxMenuItem.foreground", MenuTextColor,
      "CheckBoxMenuItem.acceleratorForeground", MenuTextColor,
      "PopupMenu.foreground", MenuTextColor,
      "Menu.foreground", MenuTextColor,
      "Menu.acceleratorForeground", MenuTextColor, 
      "MenuBar.foreground", MenuTextColor,
      "MenuItem.foreground", MenuTextColor,
      "MenuItem.acceleratorForeground", MenuTextColor,
      "RadioButtonMenuItem.foreground", MenuTextColor,
      "RadioButtonMenuItem.acceleratorForeground", MenuTextColor,

      "CheckBoxMenuItem.selectionBackground", SelectionBackgroundColor,
      "ComboBox.selectionBackground", SelectionBackgroundColor,
      "EditorPane.selectionBackground", SelectionBackgroundColor,
      "List.selectionBackground", SelectionBackgroundColor,
      "Menu.selectionBackground", SelectionBackgroundColor,
      "MenuItem.selectionBackground", SelectionBackgroundColor,
      "RadioButtonMenuItem.selectionBackground", SelectionBackgroundColor,
      "PasswordField.selectionBackground", SelectionBackgroundColor,
      "ProgressBar.foreground", SelectionBackgroundColor,
      "ProgressBar.selectionBackground", SelectionBackgroundColor,
      "Table.selectionBackground", SelectionBackgroundColor,
      "TextArea.selectionBackground", SelectionBackgroundColor,
      "TextField.selectionBackground", SelectionBackgroundColor,
      "TextPane.selectionBackground", SelectionBackgroundColor,
      "Tree.selectionBackground", SelectionBackgroundColor,
      "CheckBoxMenuItem.selectionForeground", SelectionTextColor,
      "CheckBoxMenuItem.acceleratorSelectionForeground", SelectionTextColor,
      "ComboBox.selectionForeground", SelectionTextColor,
      "EditorPane.selectionForeground", SelectionTextColor,
      "List.selectionForeground", SelectionTextColor,
      "Menu.selectionForeground", SelectionTextColor,
      "Menu.acceleratorSelectionForeground", SelectionTextColor,
      "MenuItem.selectionForeground", SelectionTextColor,
      "MenuItem.acceleratorSelectionForeground", SelectionTextColor,
      "RadioButtonMenuItem.selectionForeground", SelectionTextColor,
      "RadioButtonMenuItem.acceleratorSelectionForeground", SelectionTextColor,
      "PasswordField.selectionForeground", SelectionTextColor,      
      "Table.selectionForeground", SelectionTextColor,
      "TextArea.selectionForeground", SelectionTextColor,
      "TextField.selectionForeground", SelectionTextColor,
      "TextPane.selectionForeground", SelectionTextColor,
      "Tree.selectionForeground", SelectionTextColor,
      
      "CheckBox.interiorBackground", WindowBackgroundColor, 
      "ComboBox.background", WindowBackgroundColor,
      "EditorPane.background", WindowBackgroundColor,
      "List.background", WindowBackgroundColor, 
      "RadioButton.interiorBackground", WindowBackgroundColor,
      "PasswordField.background", WindowBackgroundColor, 
      "Table.background", WindowBackgroundColor,
      "Table.focusCellBackground", WindowBackgroundColor,
      "TextArea.background", WindowBackgroundColor,
      "TextField.background", WindowBackgroundColor,
      "TextPane.background", WindowBackgroundColor,
      "Tree.background", WindowBackgroundColor,
      "Tree.textBackground", WindowBackgroundColor,
      
      "ComboBox.foreground", WindowTextColor,
      "EditorPane.foreground", WindowTextColor,
      "EditorPane.caretForeground", WindowTextColor,
      "List.foreground", WindowTextColor,   
      "Panel.foreground", WindowTextColor,
      "PasswordField.foreground", WindowTextColor, 
      "PasswordField.caretForeground", WindowTextColor,
      "TextArea.foreground", WindowTextColor, 
      "TextArea.caretForeground", WindowTextColor,
      "TextField.foreground", WindowTextColor, 
      "TextField.caretForeground", WindowTextColor,
      "TextPane.foreground", WindowTextColor,
      "TextPane.caretForeground", WindowTextColor,
      "Tree.foreground", WindowTextColor,
      "Tree.textForeground", WindowTextColor,
      "Viewport.foreground", WindowTextColor,      
      
      "Button.disabledForeground", InactiveTextColor,
      "ComboBox.disabledForeground", InactiveTextColor,
      "EditorPane.inactiveForeground", InactiveTextColor,
      "Label.disabledForeground", InactiveTextColor,
      "MenuItem.disabledForeground", InactiveTextColor,
      "RadioButtonMenuItem.disabledForeground", InactiveTextColor,
      "PasswordField.inactiveForeground", InactiveTextColor, 
      "TextArea.inactiveForeground", InactiveTextColor, 
      "TextField.inactiveForeground", InactiveTextColor,      
      
      "ScrollBar.background", ScrollbarBackgroundColor, 
      "ScrollBar.trackForeground", ScrollbarBackgroundColor,

      "Desktop.background", DesktopBackgroundColor,
      "InternalFrame.activeBorderColor", ActiveBorder,
      "InternalFrame.inactiveBorderColor", InactiveBorder,
      "InternalFrame.activeTitleBackground", ActiveCaption,
      "InternalFrame.activeTitleGradient", ActiveCaption,
      "InternalFrame.activeTitleForeground", ActiveCaptionText,
      "InternalFrame.inactiveTitleBackground", InactiveCaption,
      "InternalFrame.inactiveTitleGradient", InactiveCaption,
      "InternalFrame.inactiveTitleForeground", InactiveCaptionText,
      "ToolTip.background", ToolTipBackground, 
      "ToolTip.foreground", ToolTipForeground };

   // Stores every pair in one batch, replacing any value the superclass set for the same key.
   table.putDefaults(defaults);
  }         
  
	/**
	 * Maps UI class IDs to delegate class names in this package. Swing creates the delegate for a
	 * component by looking up its UI class ID here, so a class named below must exist at run time
	 * for components reporting that ID.
	 */
	protected void initClassDefaults(UIDefaults table)  {
     // Superclass entries come first so only the IDs listed below are redirected; all other IDs
     // keep their Windows delegates.
     super.initClassDefaults(table);
	  // Package prefix with its trailing dot, joined to each simple class name below to form the
	  // full name.
	  String LWindowsuiPackage = "COM.ralvarex.gwt.framework.laf.";
     Object[] uiDefaults = {
        "CheckBoxMenuItemUI", LWindowsuiPackage + "LWindowsCheckBoxMenuItemUI",
        "GDesktopIconUI", LWindowsuiPackage + "LWindowsDesktopIconUI",
        "GListUI", LWindowsuiPackage + "LWindowsListUI",
        "InternalFrameUI", LWindowsuiPackage + "LWindowsInternalFrameUI",
        "LabelUI", LWindowsuiPackage + "LWindowsLabelUI",
        "RadioButtonMenuItemUI", LWindowsuiPackage + "LWindowsRadioButtonMenuItemUI",
        "TextAreaUI", LWindowsuiPackage + "LWindowsTextAreaUI",
        "TextFieldUI", LWindowsuiPackage + "LWindowsTextFieldUI"
     };
     // Overwrites the superclass mappings for the same IDs.
     table.putDefaults(uiDefaults);
	 }            // end of method initClassDefaults    
    
  /**
   * Replaces the superclass version entirely, since super is not called, so these fixed colors are
   * used instead of ones read from the desktop.
   */
  protected void initSystemColorDefaults (UIDefaults table)  { 
		// Alternating key and hex color string pairs; loadSystemColors decodes each string into a
		// ColorUIResource.
		String[] uiDefaults = { 
                    "desktop", "#005C5C",               // Color of the desktop.                                    
                    "activeCaption", "#000080",         // Color for captions (title bars) when they are active.    
                    "activeCaptionText", "#FFFFFF",     // Text color for text in captions (title bars).            
                    "activeCaptionBorder", "#D2D5CB",   // Border color for caption (title bar) window borders.    
                    "inactiveCaption", "#848284",       // Color for captions (title bars) when not active.         
                    "inactiveCaptionText","#D2D5CB",    // Text color for text in inactive captions (title bars).   
                    "inactiveCaptionBorder", "#D2D5CB", // Border color for inactive caption (title bar) window borders.
                    "window", "#FFFFFF",                // Default color for the interior of windows                
                    "windowBorder", "#000000",
                    "windowText", "#000000",
                    "menu", "#D2D5CB",                  // Background color for menus                               
                    "menuPressedItemB", "#000080",
                    "menuPressedItemF", "#FFFFFF",
                    "menuText", "#000000",              // Text color for menus                                     
                    "text", "#D2D5CB",                  // Text background color                                    
                    "textText", "#000000",              // Text foreground color                                    
                    "textHighlight", "#511295",         // Text background color when selected                      
                    "textHighlightText", "#FFFFFF",     // Text color when selected                                 
                    "textInactiveText", "#848284",      // Text color when disabled                                 
                    "control", "#D2D5CB",               // Default color for controls (buttons, sliders, etc)      
                    "controlText", "#000000",           // Default color for text in controls                       
                    "controlHighlight", "#D2D5CB",      // Specular highlight (opposite of the shadow)              
                    "controlLtHighlight", "#FFFFFF",    // Highlight color for controls                             
                    "controlShadow", "#848284",         // Shadow color for controls                                
                    "controlDkShadow", "#4E5148",       // Dark shadow color for controls                           
                    "scrollbar", "#E8E8E3",             // Scrollbar background (usually the "track")               
                    "info", "#FFFFE1",                  // ToolTip Background                                       
                    "infoText", "#000000",              // ToolTip Text                                             
                };
		// With the last argument false, the hex strings are used as given and no native system
		// colors are looked up.
		loadSystemColors(table, uiDefaults, false);
	}                    
   
   /**
    * Lowered bezel border for components.
    */
	public static class ComponentBorder extends AbstractBorder implements UIResource { 
	  
		/**
		 * The four colors are passed to drawLoweredBezel in the order shadow, darkShadow,
		 * highlight, lightHighlight on every paint.
		 */
		protected Color darkShadow;
		protected Color shadow;
		protected Color highlight;
		protected Color lightHighlight;

      /**
       * Creates a lowered bezel border for a component.
       *
       * @param shadow base color to use for shadow
       * @param darkShadow a darker color for the shadow
       * @param highlight a bright color for the highlight
       * @param lightHighlight a light color for the external highlight
       */
      public ComponentBorder(Color shadow, Color darkShadow, Color highlight, Color lightHighlight) {
         // Colors are stored as given, with no null check; a null color only matters once the
         // border is painted.
         super();
         this.shadow = shadow;
         this.highlight = highlight;
         this.darkShadow = darkShadow;
         this.lightHighlight = lightHighlight;
      }
      
      /**
       * Draws the bezel across the full rectangle handed in; nothing is painted in the inset area
       * beyond what drawLoweredBezel draws.
       */
      public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		   BasicGraphicsUtils.drawLoweredBezel(g, x, y, width, height, shadow, darkShadow, highlight,	lightHighlight);
      }

      /** Returns the insets of this border, including the margin of text components.
       * @param c the component for which this border insets value applies
       */
      public Insets getBorderInsets(Component c) {
         // Stays null for components that are not text components, and also when a text component
         // reports no margin.
         Insets margin = null;
         if (c instanceof JTextComponent) 
            margin = ( (JTextComponent)c).getMargin();
         // Two pixels per side for the bezel, plus any text margin. Example: a margin of 1, 3, 1,
         // 3 gives insets of 3, 5, 3, 5; a null margin gives 2 on each side.
         if (margin != null) 
            return new Insets(2 + margin.top, 2 + margin.left, 2 + margin.bottom, 2 + margin.right);
         else
            return new Insets(2,2,2,2);
      }

      /**
       * Fills the caller's Insets object instead of making a new one and returns that same object;
       * a null insets argument throws a NullPointerException.
       */
      public Insets getBorderInsets(Component c, Insets insets) {
         // Reuses the single-argument version so both overloads always report the same values.
         Insets i = getBorderInsets(c);
         insets.set(i.top, i.left, i.bottom, i.right);
         return insets;
      }
	}
}
