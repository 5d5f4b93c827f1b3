/*
 * Wraps a Swing JDialog around a GtObjectPanel built from GtObject metadata. Before the panel is
 * created, patchDressing rewrites the metadata's attribute_display into stacked rows: an optional
 * message, optional separators, the caller's own components, and a button row. Button events from
 * the panel go first to the optional callback, which may cancel them. The dialog then handles
 * Reset, field help and close buttons itself and records the pressed button as the result.
 * Showing, closing and unlocking are coordinated with a provider that must implement
 * ModalDialogHack, and the dialog width can be saved and restored under a preferences key.
 */
package COM.ralvarex.gwt.api;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtConstants;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.components.GActionPopupMenu;
import COM.ralvarex.gwt.components.GActionToolBar;
import COM.ralvarex.gwt.components.GLayeredPane;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtActionListener;
import COM.ralvarex.gwt.gtpanel.GtFocusTraversalPolicy;
import COM.ralvarex.gwt.gtpanel.GtObjectPanel;
import COM.ralvarex.gwt.gtpanel.ModifiedListener;
import COM.ralvarex.gwt.gtpanel.components.ButtonGtOrnamentDisplay;
import COM.ralvarex.util.Debug;
import COM.ralvarex.util.I18N;
import COM.ralvarex.util.Rebrand;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.IllegalComponentStateException;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

/**
 * GwtDialog is a positioning class that manages a JDialog and an
 * object panel.
 */
public class GwtDialog implements GtActionListener, WindowListener, ModifiedListener
{
	/**
	 * Margin in pixels kept free on the screen. centerDialog shrinks a dialog taller or wider than
	 * the screen minus this value; for example, a 1200 px tall dialog on a 1080 px screen becomes
	 * 1030 px.
	 */
	protected static int SIZE_BUFFER=50;			// Buffer on screen/frame

	/**
	 * Shared key linking the Escape keystroke in the root pane's InputMap to its action in the
	 * ActionMap.
	 */
	private static String ESCAPE = "escape";

	/**
	 * Held metadata; patchDressing appends to its attribute_display, and resetMeta replaces it.
	 */
	private GtObject meta;						// Metadata
	private GtObject instance;					// Instance variable
	private GtObjectPanel panel;				// object panel
	private String bgimage;
	private String message;						// optional message field
	private String[] buttons;					// buttons we put at the bottom
	private String[] closeButtons;				// List of buttons to close dialog
	private String[] modifiedButtons;			// buttons disabled until modified
	private String defaultButton;				// Button with keyboard focus
	protected TheDialog dialog;						// the dialog itself...
	private GActionToolBar toolBar;				// Toolbar if there is one
	/**
	 * Label of the button that closed the dialog, set by setResult. It stays empty if the dialog
	 * closes without any button path being taken.
	 */
	private String pressed = "";
	/**
	* This is public in order to let other classes
	*  get the dialog when the user presses a button.
	* Set the callback to null if you only need the pressed
	*  (result) input.
	*/
	public  GtActionListener callback;
	/**
	 * When set, events are not dropped while Util.getConsumeEvents() is true, and closing the
	 * window always disposes.
	 */
	private boolean systemDialog;
	private BasicAction[] actions;				// Actions to show up in the Dialog.
	private GActionPopupMenu.PopupMenuMouseListener listener;
	protected GlassPane glasspane;					// place to put hour glass
	private String preferencesKey;
	private String preferencesSubKey;
	protected ServiceProvider provider;
	/**
	 * Becomes true once setDefaultButton finds the default button, which stops windowActivated
	 * from walking the component tree again.
	 */
	private boolean defaultIsSet;					// Whether we calculate default or not...
	/**
	 * Set by show and checked by dispose, so that a non-modal dialog that was actually shown is
	 * unlocked exactly once.
	 */
	private boolean shown;

	/**
	 * If true, we are displaying field help buttons.
	 */
	private boolean hasFieldHelp;
	
	/**
	 * Plain message dialog with only an OK button, which both shows and closes; a null meta makes
	 * the main constructor use a clone of messageDialogMeta.
	 */
	public GwtDialog(ServiceProvider provider,
					 String title,
					 boolean modal,
					 String message) {
		this(provider, title, modal, message, messageDialogButtons, messageDialogButtons,
			 null, OK_BUTTON, null, null, null, null, null, false, null, null);
	}


	/**
	 * OK/Cancel dialog over the given metadata with no instance shown; the create flag passed on
	 * is true.
	 */
	public GwtDialog(ServiceProvider provider,
					 String title,
					 boolean modal,
					 String message,
					 GtObject meta) {
		this(provider, title, modal, message, okcanButtons, okcanCloseButtons,
			 null, OK_BUTTON, null, meta, null, null, null,
			 true, null, null);
	}

	/**
	 * OK/Cancel dialog that also displays an existing instance; the create flag passed on is
	 * false.
	 */
	public GwtDialog(ServiceProvider provider,
					 String title,
					 boolean modal,
					 String message,
					 GtObject meta,
					 GtObject instance) {
		this(provider, title, modal, message, okcanButtons, okcanCloseButtons,
			 null, OK_BUTTON, null, meta, instance, null, null,
			 false, null, null);
	}

	/**
	 * Full button control without an instance; the create flag passed on is true.
	 */
	public GwtDialog(ServiceProvider provider,
					 String title,
					 boolean modal,
					 String message,
					 String[] buttons,
					 String[] closeButtons,
					 String[] modifiedButtons,
					 String defaultButton,
					 GtActionListener callback,
					 GtObject meta) {
		this(provider, title, modal, message, buttons, closeButtons,
			 modifiedButtons, defaultButton, callback, meta, null, null, null, 
			 true, null, null);
	}

	/**
	 * Full button control that displays an instance; the create flag passed on is false.
	 */
	public GwtDialog(ServiceProvider provider,
			String title,
			boolean modal,
			String message,
			String[] buttons,
			String[] closeButtons,
			String[] modifiedButtons,
			String defaultButton,
			GtActionListener callback,
			GtObject meta,
			GtObject instance) {
		this(provider, title, modal, message, buttons, closeButtons,
			 modifiedButtons, defaultButton, callback, meta, instance, null, null, 
			 false, null, null);
	}

	/**
	 * Adds toolbar actions and a preferences key pair, with create false and no field help.
	 */
	public GwtDialog(ServiceProvider provider,
			String title,
			boolean modal,
			String message,
			String[] buttons,
			String[] closeButtons,
			String[] modifiedButtons,
			String defaultButton,
			GtActionListener callback,
			GtObject meta,
			GtObject instance,
			BasicAction[] actions,
			BasicAction[] disableActions,
			String preferencesKey,
			String preferencesSubKey) {
		this(provider, title, modal, message, buttons, closeButtons,
			 modifiedButtons, defaultButton, callback, meta, instance, 
			 actions, disableActions, false, preferencesKey, preferencesSubKey);
	}

	/**
	 * Same as above but with an explicit create flag; field help stays off.
	 */
	public GwtDialog(ServiceProvider provider,
			String title,
			boolean modal,
			String message,
			String[] buttons,
			String[] closeButtons,
			String[] modifiedButtons,
			String defaultButton,
			GtActionListener callback,
			GtObject meta,
			GtObject instance,
			BasicAction[] actions,
			BasicAction[] disableActions,
			boolean create,
			String preferencesKey,
			String preferencesSubKey) {
		this(provider, title, modal, message, buttons, closeButtons,
			 modifiedButtons, defaultButton, callback, meta, instance, 
			 actions, disableActions, create, false, preferencesKey, preferencesSubKey);
	}
	
	/**
	 * Passes a null background image to the main constructor.
	 */
	public GwtDialog(ServiceProvider provider,
			String title,
			boolean modal,
			String message,
			String[] buttons,
			String[] closeButtons,
			String[] modifiedButtons,
			String defaultButton,
			GtActionListener callback,
			GtObject meta,
			GtObject instance,
			BasicAction[] actions,
			BasicAction[] disableActions,
			boolean create,
			boolean hasFieldHelp,
			String preferencesKey,
			String preferencesSubKey) {
		this(provider, title, null, modal, message, buttons, closeButtons,
			 modifiedButtons, defaultButton, callback, meta, instance, 
			 actions, disableActions, create, hasFieldHelp, preferencesKey, preferencesSubKey);
	}

	/**
	* The constructor all the others delegate to; builds the dialog and its panel.
	*/
	public GwtDialog(ServiceProvider provider,
			String title,
			String bgimage,
			boolean modal,
			String message,
			String[] buttons,
			String[] closeButtons,
			String[] modifiedButtons,
			String defaultButton,
			GtActionListener callback,
			GtObject meta,
			GtObject instance,
			BasicAction[] actions,
			BasicAction[] disableActions,
			boolean create,
			boolean hasFieldHelp,
			String preferencesKey,
			String preferencesSubKey) {
		// patchDressing rewrites the held meta's attribute_display, so a null meta is replaced by
		// a clone of the shared template rather than the template itself.
		if (meta == null)
			meta = (GtObject)messageDialogMeta.clone();
		this.meta = meta;
		// With no explicit title, getTitleFromMeta reads the object_display's display_name and may
		// still return null.
		if (title == null)
			title = getTitleFromMeta();

		this.provider = provider;
		this.bgimage = bgimage;
		
		Window parentWindow = null;
		if (provider != null) {
			// A non-null provider must implement ModalDialogHack, or this cast throws
			// ClassCastException.
			parentWindow = ((ModalDialogHack) provider).getParentWindow();	
		}
		this.instance = instance;

		this.message = message;
		this.buttons = buttons;
		this.closeButtons = closeButtons;
		this.modifiedButtons = modifiedButtons;
		this.defaultButton = defaultButton;
		this.callback = callback;
		this.hasFieldHelp = hasFieldHelp;
		this.preferencesKey = preferencesKey;
		this.preferencesSubKey = preferencesSubKey;

		if (parentWindow == null) {
			// With a null argument, JOptionPane.getFrameForComponent returns Swing's shared root
			// frame, which is then given the console logo icon.
			parentWindow = JOptionPane.getFrameForComponent(parentWindow);
			ImageIcon image = Util.getImageIcon(GwtDialog.class, "i_logo_console");
			((Frame)parentWindow).setIconImage(image.getImage());
		}

		// A parent that is not a Frame is cast to Dialog, so the provider's parent window must be
		// one of the two.
		if (parentWindow instanceof Frame) {
			dialog = new TheDialog((Frame) parentWindow, title, modal);
		} else {
			dialog = new TheDialog((Dialog) parentWindow, title, modal);
		}

		JRootPane rootPane = dialog.getRootPane();
		InputMap iMap = rootPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes Escape work from whichever child has focus.
		iMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), ESCAPE);
		ActionMap aMap = rootPane.getActionMap();

		aMap.put(ESCAPE, new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					// Escape goes through the same close logic as the window close box. Because
					// the event is null, the consume-events check in closeWindow never suppresses
					// the callback here.
					boolean close = closeWindow(null);
					if (close) {
						dispose();
					}
				}
			});

		//Create and set up the glass pane.
		glasspane = new GlassPane(dialog);
		// The glass pane covers the whole dialog; lockGlassPane shows it to block input during
		// long operations.
		dialog.getRootPane().setGlassPane(glasspane);

		Container cp = dialog.getContentPane();
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		cp.setLayout(gridbag);

		// Set the layered pane...
		dialog.setLayeredPane(new GLayeredPane());
		dialog.setContentPane(cp);

		// Actions that also appear in disableActions start disabled, and the toolbar takes grid
		// row 0 so that the panel goes below it.
		if (actions != null && actions.length > 0) {
			this.actions = actions;
			if (disableActions != null) {
				for (int i = 0; i < disableActions.length; i++)
					disableActions[i].setEnabled(false);
			}
			toolBar = new GActionToolBar(false);
			toolBar.setBorderPainted(false);
	        toolBar.setRollover(true);
			toolBar.setActions(actions);
			c.gridx = 0;
			c.gridy = 0;
			c.anchor = GridBagConstraints.NORTHWEST;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.insets = new Insets(5, 5, 5, 5);
			gridbag.setConstraints(toolBar, c);
			c.gridy++;
			dialog.getContentPane().add(toolBar);
		}

		// The object panel takes all spare space. When no toolbar was added, gridx and gridy keep
		// their default RELATIVE values.
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = c.BOTH;
		c.insets = new Insets(0, 0, 0, 0);
		// Must run before the GtObjectPanel is constructed, because the panel is built from the
		// meta this call rewrites.
		patchDressing(message, buttons, modifiedButtons, defaultButton);
		panel = new GtObjectPanel(meta, provider, preferencesKey, create);
		JScrollPane scrollPane = panel.getScrollPane(false);
		// Panel insets and the scroll pane border are cleared so the panel sits flush against the
		// dialog edges.
		panel.getConstraints().insets = new Insets(0, 0, 0, 0);
		panel.setConstraints(scrollPane);
		scrollPane.setBorder(null);
		gridbag.setConstraints(panel, c);
		dialog.getContentPane().add(panel);
		if (instance != null)
			panel.displayObject(instance);

		addListeners();
	    // pack must come first so that centerDialog works from the real preferred size.
	    dialog.pack();

		// force is true, so the location and (possibly clamped) size are always applied here.
		Dimension dialogSize = centerDialog(parentWindow, true);

		if (preferencesKey != null && preferencesSubKey != null) {
			GtAttrList al = Util.getNestedUserPreference(provider, preferencesKey, preferencesSubKey);
			if (al != null) {
				GtValueList tmp = al.getValueListForAttr("size");
				// The saved "size" value list is width then height, as written by dispose; only
				// the saved width is applied, and the height stays the one centerDialog computed.
				if (tmp != null && tmp.size() == 2) {
					dialog.setSize(tmp.valueAt(0).getIntValue(), (int)dialogSize.getHeight());
				}
			}
		}
		// The close box does nothing by itself; windowClosing decides whether to dispose.
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
	}

	/**
	 * This is where all the listeners are added to the components.
	 */
	protected void addListeners() {
		// Registers this dialog for window events, for all panel action events (null name), for
		// modification events only when some buttons start disabled, and for the popup menu when
		// actions exist. removeListeners undoes each of these.
		dialog.addWindowListener(this);

		// If callback is a BasicGtAction then we are going to give it the panel so that
		//  when it gets a callback it knows what panel the request came from.
		if (callback instanceof BasicGtAction) {
			BasicGtAction action = (BasicGtAction) callback;
			// A BasicGtAction callback is told which panel it serves so that it can read the panel
			// when invoked.
			action.setPanel(getPanel());
		}
		panel.addGtActionListener(null, this);
		if (modifiedButtons != null)
			panel.addModifiedListener(this);

		if (actions != null) {
			listener = new GActionPopupMenu.PopupMenuMouseListener(panel, actions);
		}
	}

	public void dispose() {
		// A dialog already cleared by unlockDialog makes later calls return at once, so calling
		// dispose again is harmless.
		if (dialog == null)
			return;

		if (preferencesKey != null && preferencesSubKey != null) {
			// Stores width and height as two values of one "size" attribute under the key pair;
			// the constructor later reads the first value as the width.
			Dimension size = dialog.getSize();
			GtAttr attr = new GtAttr("size", 1);
			attr.addValue(new GtValue((int)size.getWidth()));
			attr.addValue(new GtValue((int)size.getHeight()));

			GtAttrList al = new GtAttrList();
			al.addAttr(attr);
			Util.saveNestedUserPreference(provider, preferencesKey, preferencesSubKey, al);	
		}
		removeListeners();
		dialog.setVisible(false);
		if (dialog != null) {
			dialog.dispose();
		}

		// A modal dialog is unlocked by show's finally block once setVisible returns. A non-modal
		// one is unlocked here, only if show actually ran.
		if (dialog != null && shown && !dialog.isModal()) {
			unlockDialog();
		}
		shown = false;
	}

	public static void warningDialog(ServiceProvider provider,
									 Throwable e) {
		Debug.println(e);
		// Modal OK-only dialog whose text is the exception message passed through Rebrand.convert;
		// show blocks until it closes.
		GwtDialog dialog = new GwtDialog(provider, I18N.JI18N(1893, "Warning"), true,
										Rebrand.convert(e.getMessage()));
		dialog.show();
	}

	public static void exceptionDialog(ServiceProvider provider,
									   Throwable e) {
		Debug.println(e);
		GwtDialog dialog = new GwtDialog(provider, I18N.JI18N(2902, "Error"), true,
										Rebrand.convert(e.getMessage()));
		dialog.show();
	}

	public static void exceptionDialog(ServiceProvider provider, 
									   String err) {
		GwtDialog dialog = new GwtDialog(provider, I18N.JI18N(2902, "Error"), true, err);
		dialog.show();
	}

	/**
	 * Unlike exceptionDialog, the raw message is shown, and the dialog is marked as a system
	 * dialog so that its buttons work even while application events are being consumed.
	 */
	public static void systemErrorDialog(ServiceProvider provider,
										 Throwable e) {
		Debug.println(e);
		GwtDialog dialog = new GwtDialog(provider, I18N.JI18N(2902, "Error"), true,
										e.getMessage());
		dialog.setSystemDialog();
		dialog.show();
	}

	public Window getWindow() {
		return dialog;
	}

	/**
	 * Create an insets attribute.
	 */
	protected GtAttr getInsetsAttr(int top, int left, int bottom, int right) {
		// The four inset values are stored in one value list in the order top, left, bottom,
		// right.
		GtAttr attrInsets = new GtAttr("insets");
		GtValueList vlInsets = new GtValueList();
		vlInsets.addValue(new GtValue(top));
		vlInsets.addValue(new GtValue(left));
		vlInsets.addValue(new GtValue(bottom));
		vlInsets.addValue(new GtValue(right));
		attrInsets.addValueList(vlInsets);

		return attrInsets;
	}

	/**
	 * Please override this if you have something to put in the user
	 *  components attribute here.
	 */
	protected GtAttrList getMessageComponents(GtAttr attrDisplay) {
		// Takes the first value of the display attribute as an attribute list, then empties the
		// attribute's values so a new value can be appended. It returns null when there are no
		// values.
		GtAttrList userComponents = null;
		GtValueList values = attrDisplay.getValueList();
		if (values != null && values.size() > 0) {
			// These are the user components.
			GtValue val = values.valueAt(0);
			if (val != null) {
				userComponents = val.getAttrListValue();
			}
			// clear out the values so that we can put in our "new" value
			values.removeAllElements();
		}

		return userComponents;
	}

	protected GtObject getMeta() {
		return meta;
	}

	public GtObject getInstance() {
		return instance;
	}

	public GtObject getObject(GtObject initialValues) {
		return panel.getObject(initialValues);
	}

	public GtObject getObject(GtObject initialValues, boolean deltaOnly) {
		return panel.getObject(initialValues, deltaOnly);
	}

	public GtObjectPanel getPanel() {
		return panel;
	}

	public String getResult() {
		return pressed;
	}

	public void setButtonEnabled(String buttonName, boolean enable) {
		// Disabling sets the "ro" flag; enabling sends an empty flags attribute, the same form
		// hasBeenModified uses to enable buttons.
		GtAttrList al = new GtAttrList();
		GtAttr attr = new GtAttr("flags", 6);
		if (!enable) {
			attr.addValue(new GtValue("ro"));
		}
		al.addAttr(attr);
		updateMeta(new GtAttr(buttonName, new GtValue(al)));
	}

	protected String getTitleFromMeta() {

		String title = null;

		// Display attributes live under display_desc when present; otherwise they are read from
		// the meta's own attribute list.
		GtValue valDisplayDesc = meta.getAttrList().getSingleValueForAttr("display_desc");
		GtAttrList attributes = valDisplayDesc != null ? valDisplayDesc.getAttrListValue() : meta.getAttrList();

		GtValue valObjDisplay = attributes.getSingleValueForAttr("object_display");
		if (valObjDisplay != null) {
			GtValue valDisplayName = valObjDisplay.getAttrListValue().getSingleValueForAttr("display_name");
			if (valDisplayName != null) {
				title = valDisplayName.getStringValue();
			}
		}

		return title;
	}

	/**
	 * Normally we'd like to separate the buttons from whatever this dialog contains.
	 *  However, tabbed dialogs look better without it, and so does anything else where
	 *  the layout entered is already on one level (i.e. no nesting of panels). 
	 */
	protected boolean hasButtonSeparator() {
		// Overridable hook; patchDressing still drops the button separator when the user
		// components declare panel_type "tabbed".
		return true;
	}
	
	/**
	 * Normally there's no separator between the message and the buttons.
	 */
	protected boolean hasMessageSeparator() {
		return false;
	}
	
	/**
	 * Returns whether the associated dialog is visible. If no dialog exists,
	 * returns false
	 */
	public boolean isVisible() {
		return (dialog == null ? false : dialog.isVisible());
	}

	/**
	 * Popup a GtObjectDialog with some text that has the correct attribute
	 *  already populated.
	 */
	public static void messageDialog(ServiceProvider provider,
									String message) {
		GwtDialog dialog = new GwtDialog(provider, I18N.JI18N(16518, "Message"), true,
										message);
		dialog.show();
	}

	/**
	 * Patch the dressing for the dialog. For the simple case, this just adds our buttons
	 *  and sets up the placement of the real dialog.
	 */
	private void patchDressing(String message,
							   String[] buttons,
							   String[] modifiedButtons,
							   String defaultButton) {
		// Builds a new component list whose rows are numbered by ypos in order. With a message,
		// user components and buttons, and the default separator hooks, the rows are: msg at row
		// 0, main page at row 1, Button Separator at row 2, and the button panel at row 3.
		int ypos = 0;

		boolean addButtonSeparator = hasButtonSeparator();

		GtAttrList newList = new GtAttrList();
		GtValue val = meta.getAttrList().getSingleValueForAttr("display_desc");
		GtAttrList tmp = val != null ? val.getAttrListValue() : meta.getAttrList();
		// attribute_display must exist in the meta; the result of this method is appended to it as
		// a new value.
		GtAttr attrDisplay = tmp.getAttr("attribute_display");

		// Message Components
		GtAttrList mlist = prepareMessageComponents(attrDisplay);
		if (mlist != null) {
			mlist.addAttr(new GtAttr("yPos", new GtValue(ypos++)));
			newList.addAttr(new GtAttr("msg", new GtValue(mlist)));
		}
		
		// Message Separator Components
		if (hasMessageSeparator()) {
			GtAttrList slist = prepareSeparatorComponent();
			slist.addAttr(new GtAttr("yPos", new GtValue(ypos++)));
			newList.addAttr(new GtAttr("Message Separator", new GtValue(slist)));
		}
		
		// User Components
		GtAttrList userComponents = prepareUserComponents(attrDisplay);

		if (userComponents != null) {
			userComponents.addAttr(new GtAttr("xPos", new GtValue(0)));
			userComponents.addAttr(new GtAttr("yPos", new GtValue(ypos++)));

			GtAttr insetsAttr = new GtAttr("insets", 1);
			insetsAttr.addValue(new GtValue(0));
			insetsAttr.addValue(new GtValue(0));
			insetsAttr.addValue(new GtValue(0));
			insetsAttr.addValue(new GtValue(0));
			userComponents.addAttr(insetsAttr);
			userComponents.addAttr(new GtAttr("label_type",
											  new GtValue("label_skip_extend")));

			// The background image applies only to the user components, not to the message or the
			// button row.
			if (bgimage != null) {
				userComponents.addAttr(new GtAttr("background_image", new GtValue(bgimage)));
			}

			newList.addAttr(new GtAttr("main page", new GtValue(userComponents)));
			GtValue panelType = userComponents.getSingleValueForAttr("panel_type");
			if (panelType != null && panelType.getStringValue().equals("tabbed")) {
				addButtonSeparator = false;
			}
		}

		// Button Separator Components
		if (buttons != null && addButtonSeparator) {
			GtAttrList slist = prepareSeparatorComponent();
			slist.addAttr(new GtAttr("yPos", new GtValue(ypos++)));
			newList.addAttr(new GtAttr("Button Separator", new GtValue(slist)));
		}

		// Button Components
		if (buttons != null) {
			GtAttrList blist = prepareButtonComponents(buttons);
			// ypos is not incremented because the button row is the last row; the field help
			// buttons share this row.
			blist.addAttr(new GtAttr("yPos", new GtValue(ypos)));
			newList.addAttr(new GtAttr(BUTTON_PANEL_ATTR, new GtValue(blist)));
			
			if (hasFieldHelp) {
				// The help icon row takes column 0, anchored west, with zero weightx, so it sits
				// at the left of the centred button row.
				GtAttrList helpIconButtons = prepareButtonComponents(fieldHelpButtons, fieldHelpIcons);
				helpIconButtons.addAttr(new GtAttr("anchor", new GtValue("west")));
				helpIconButtons.addAttr(new GtAttr("xPos", new GtValue(0)));
				helpIconButtons.addAttr(new GtAttr("yPos", new GtValue(ypos)));
				helpIconButtons.addAttr(getInsetsAttr(0, 4, 0, 0));
				helpIconButtons.addAttr(new GtAttr("weightx", new GtValue(0.0f)));
				newList.addAttr(new GtAttr("help_icon_buttons", new GtValue(helpIconButtons)));
				
			}
		}

		GtAttrList newComponents = new GtAttrList();
		newComponents.addAttr(new GtAttr("components", new GtValue(newList)));
		// The wrapper list holds a single "components" attribute containing every row built above.
		attrDisplay.addValue(new GtValue(newComponents));
	}

	/**
	 * Prepares all of the button components including whatever is
	 *  need for flags, etc.
	 */
	protected GtAttrList prepareButtonComponents(String[] buttons) {
		return prepareButtonComponents(buttons, null);
	}

	/**
	 * Prepares all of the button components including whatever is
	 *  need for flags, etc.
	 */
	protected GtAttrList prepareButtonComponents(String[] buttons, String[] icons) {
		// A grid layout whose width equals the button count keeps all buttons in one row. For
		// example, with buttons OK and Cancel, modifiedButtons containing OK and defaultButton set
		// to OK, the OK button gets the flags "ro" and "default" and Cancel gets no flags.
		GtAttrList blist = new GtAttrList();
		blist.addAttr(new GtAttr("xPos", new GtValue(0)));
		blist.addAttr(new GtAttr("anchor", new GtValue("center")));
		blist.addAttr(new GtAttr("fill", new GtValue("none")));
		// Insets 4, 5, 8, 5 give a little more room below the buttons than above them.
		blist.addAttr(getInsetsAttr(4, 5, 8, 5));

		GtAttrList layout = new GtAttrList();
		layout.addAttr(new GtAttr("type", new GtValue("grid")));
		layout.addAttr(new GtAttr("width", new GtValue(buttons.length)));
		blist.addAttr(new GtAttr("layout", new GtValue(layout)));

		GtAttrList bcomp = new GtAttrList();

		for (int i = 0; i < buttons.length; i++) {
			GtAttrList bal = new GtAttrList();
			bal.addAttr(new GtAttr("display_name", new GtValue(buttons[i])));
			if (icons != null) {
				// The icons array is indexed in parallel with buttons, so it must be at least as
				// long.
				bal.addAttr(new GtAttr("icon_name", new GtValue(icons[i])));
			}
			bal.addAttr(new GtAttr("ornament", new GtValue("Button")));
			bal.addAttr(new GtAttr("label_type", new GtValue("label_skip_extend")));

			GtValueList vl = new GtValueList();
			// This reads the modifiedButtons field, not a parameter, so buttons listed there start
			// read-only until the panel reports a modification.
			if (modifiedButtons != null) {
				for (int j = 0; j < modifiedButtons.length; j++) {
					if (buttons[i].equals(modifiedButtons[j])) {
						vl.addValue(new GtValue("ro"));
						break;
					}
				}
			}
			if (defaultButton != null && defaultButton.equals(buttons[i])) {
				vl.addValue(new GtValue("default"));
			}

			if (vl.size() > 0) {
				GtAttr a = new GtAttr("flags"); 
				a.addValueList(vl);
				bal.addAttr(a);
			}
			bcomp.addAttr(new GtAttr(buttons[i], new GtValue(bal)));
		}
		blist.addAttr(new GtAttr("components", new GtValue(bcomp)));

		return blist;
	}

	/**
	 * Prepares the message components attribute list that is going at the top of the panel.
	 */
	protected GtAttrList prepareMessageComponents(GtAttr attrDisplay) {
		// No message means no message row; patchDressing then skips it and its yPos.
		if (message == null)
			return null;

		GtAttrList mcomp = new GtAttrList();

		// First, the message
		GtAttrList messageText = new GtAttrList();
		messageText.addAttr(new GtAttr("xPos", new GtValue(0)));
		messageText.addAttr(new GtAttr("yPos", new GtValue(0)));
		messageText.addAttr(new GtAttr("fill", new GtValue("both")));
		messageText.addAttr(new GtAttr("weightx", new GtValue(1.0f)));
		messageText.addAttr(new GtAttr("anchor", new GtValue("center")));
		messageText.addAttr(new GtAttr("text", new GtValue(message)));
		messageText.addAttr(new GtAttr("ornament",
									   new GtValue("Comment")));
		messageText.addAttr(new GtAttr("label_type",
									   new GtValue("label_skip_extend")));
		// A long single-line message is given extra rows, one per 160 characters plus one. A
		// 400-character message, for example, gets 400/160 + 1 = 3 rows; text that contains a
		// newline is left to size itself.
		if ((message.length() > 160) && !message.contains("\n")) {
			messageText.addAttr(new GtAttr("rows", new GtValue(message.length()/160 + 1)));
		}
		mcomp.addAttr(new GtAttr("msg", new GtValue(messageText)));
		GtAttrList mlist = new GtAttrList();
		mlist.addAttr(new GtAttr("xPos", new GtValue(0)));
		mlist.addAttr(new GtAttr("anchor", new GtValue("northwest")));
		mlist.addAttr(new GtAttr("fill", new GtValue("horizontal")));
		mlist.addAttr(new GtAttr("components", new GtValue(mcomp)));
		
		return mlist;
	}

	protected GtAttrList prepareSeparatorComponent() {
		// A full-width separator row with no label; the caller adds its yPos.
		GtAttrList scomp = new GtAttrList();
		scomp.addAttr(new GtAttr("xPos", new GtValue(0)));
		scomp.addAttr(new GtAttr("ornament",
				   new GtValue("Separator")));
		scomp.addAttr(new GtAttr("label_type",
				   new GtValue("label_skip_extend")));
		return scomp;
	}
	public static final String OK_BUTTON		= I18N.JI18N(7952, "OK");
	public static final String CANCEL_BUTTON	= I18N.JI18N(7953, "Cancel");
	public static final String RESET_BUTTON		= I18N.JI18N(3678, "Reset");
	public static final String YES_BUTTON		= I18N.JI18N(2392, "Yes");
	public static final String NO_BUTTON		= I18N.JI18N(2393, "No");
	public static final String HELP_BUTTON		= I18N.JI18N(2601, "Help");
	public static final String CLOSE_BUTTON		= I18N.JI18N(16616, "Close");
	public static final String REFRESH_BUTTON	= I18N.JI18N(16632, "Refresh");
	public static final String PRINT_BUTTON		= I18N.JI18N(16615, "Print");
	public static final String SAVE_BUTTON		= I18N.JI18N(16613, "Save");
	public static final String MIGRATE_BUTTON	= I18N.JI18N(134199, "Migrate");
	/**
	 * Name of the synthetic close button used when a dialog's buttons contain no Cancel, Close, No
	 * or OK.
	 */
	public static final String CLOSE_DIALOG_BUTTON = "CloseDialog";	

    /**
     * Name of the button-row component inside the patched meta.
     */
    public static final String BUTTON_PANEL_ATTR = "@DialogButtonPanel@";

	public static String[] okcanButtons;
	public static String[] okcanCloseButtons;
	public static String[] okcanModifiedButtons;

	public static String[] okrstcanButtons;
	public static String[] okrstcanCloseButtons;
	public static String[] okrstcanModifiedButtons;

	public static String[] messageDialogButtons;

	public static String[] questionDialogButtons;

	static {
		okrstcanButtons = new String[3];
		okrstcanButtons[0] = OK_BUTTON;
		okrstcanButtons[1] = RESET_BUTTON;
		okrstcanButtons[2] = CANCEL_BUTTON;

		// Reset is left out of the close list, so pressing it clears the form but keeps the dialog
		// open.
		okrstcanCloseButtons = new String[2];
		okrstcanCloseButtons[0] = OK_BUTTON;
		okrstcanCloseButtons[1] = CANCEL_BUTTON;

		okrstcanModifiedButtons = new String[2];
		okrstcanModifiedButtons[0] = OK_BUTTON;
		okrstcanModifiedButtons[1] = RESET_BUTTON;

		okcanButtons = new String[2];
		okcanButtons[0] = OK_BUTTON;
		okcanButtons[1] = CANCEL_BUTTON;

		okcanCloseButtons = new String[2];
		okcanCloseButtons[0] = OK_BUTTON;
		okcanCloseButtons[1] = CANCEL_BUTTON;

		// Only OK stays disabled until the panel reports a modification.
		okcanModifiedButtons = new String[1];
		okcanModifiedButtons[0] = OK_BUTTON;

		questionDialogButtons = new String[2];
		questionDialogButtons[0] = YES_BUTTON;
		questionDialogButtons[1] = NO_BUTTON;

		messageDialogButtons = new String[1];
		messageDialogButtons[0] = OK_BUTTON;
	}

	public static GtObject messageDialogMeta;
	public static GtAttr messageDialogAttr;

	static {
		// Minimal template with an empty components list under display_desc/attribute_display.
		// prepareUserComponents then treats that list as the user components.
		messageDialogMeta = new GtObject();
		GtAttrList display = new GtAttrList();
		GtAttrList components = new GtAttrList();
		components.addAttr(new GtAttr("components"));
		display.addAttr(new GtAttr("attribute_display", new GtValue(components)));
		messageDialogMeta.addAttr(new GtAttr("display_desc", new GtValue(display)));
	}
	
	public static String[] fieldHelpButtons;
	public static String[] fieldHelpIcons;
	static {
		// Parallel arrays: the field help button and its icon are matched by index in
		// prepareButtonComponents.
		fieldHelpButtons = new String[1];
		fieldHelpButtons[0] = GtConstants.GTV_FIELD_HELP_BUTTON;
		fieldHelpIcons = new String[1];
		fieldHelpIcons[0] = "i_tool_help_18";
	}

	/**
	 * Prepares the user components attribute list that is going in the middle of the panel.
	 */
	protected GtAttrList prepareUserComponents(GtAttr attrDisplay) {
		// Returns the first value of attribute_display as the user components, or null if there
		// are none. In both cases where values exist it empties them, so patchDressing can append
		// its own structure.
		GtAttrList userComponents = null;
		GtValueList values = attrDisplay.getValueList();
		if (values != null && values.size() > 0) {
			// These are the user components.
			GtValue val = values.valueAt(0);
			if (val != null) {
				userComponents = val.getAttrListValue();
			}
			// clear out the values so that we can put in our "new" value
			values.removeAllElements();
		}

		return userComponents;
	}

	protected Dimension centerDialog(Window parentWindow, boolean force) {
		// The dialog is clamped to the screen minus SIZE_BUFFER and centred over the parent's
		// on-screen location, or over the screen when there is no parent or the parent is not
		// showing. For example, a parent at (100, 50) sized 800x600 and a 400x300 dialog give x =
		// 100 + 200 = 300 and y = 50 + 150 = 200.
		Dimension dialogSize = dialog.getSize();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

		boolean sizeDialog = false;
		if (dialogSize.height > (screenSize.height - SIZE_BUFFER)) {
			dialogSize.height = screenSize.height - SIZE_BUFFER;
			sizeDialog = true;
		}
		if (dialogSize.width > (screenSize.width  - SIZE_BUFFER)) {
			dialogSize.width  = screenSize.width  - SIZE_BUFFER;
			sizeDialog = true;
		}

		Point location = null;
		int frameSizeWidth  = 0;
		int frameSizeHeight = 0;
		if (parentWindow != null) {
			Dimension frameSize = parentWindow.getSize();

			// A parent larger than the screen is treated as screen size minus the buffer, so the
			// centre stays on the screen.
			frameSizeWidth  = frameSize.width  > screenSize.width
				? screenSize.width  - SIZE_BUFFER : frameSize.width;
			frameSizeHeight = frameSize.height > screenSize.height
				? screenSize.height - SIZE_BUFFER : frameSize.height;
			try {
				// getLocationOnScreen throws when the parent is not showing; location then stays
				// null.
				location = parentWindow.getLocationOnScreen();
			} catch (IllegalComponentStateException excp) {
				// Parent is not on screen; center on the screen instead.
			}
		}

		int x, y;
		if (location != null) {
			x = location.x + (frameSizeWidth  - dialogSize.width) / 2;
			y = location.y + (frameSizeHeight - dialogSize.height) / 2;
		} else {
			x = (screenSize.width  - dialogSize.width) / 2;
			y = (screenSize.height - dialogSize.height) / 2;
		}
		// Negative coordinates, which occur when the dialog is larger than the parent, are clamped
		// to the top-left corner.
		if (x < 0) x = 0;
		if (y < 0) y = 0;
	
		// Without force, the dialog is moved only when it had to be shrunk; the possibly clamped
		// size is returned either way.
		if (force || sizeDialog) {
			dialog.setLocation(x, y);
			dialog.setSize(dialogSize);
		}

		return dialogSize;
	}

	/** 
	 * This method takes a page of components with help and builds the help
	 *  needed for a panel.
	 */
	public static String buildHelpForPage(Font font, GtAttrList components) {
		// Builds an HTML table with one row per component that has both help and display_name: the
		// bold name, then " - ", then the first help value, followed by a spacer row. The font
		// family and size become the table cell style.
		StringBuffer buffer = new StringBuffer();
		String header =	"<html><head>" +
				"<style type=\"text/css\">" +
				"\u003C!--" +
				"BODY{background-color:#FFFFFF}" +
				"TD{font-family:" + font.getFamily() + 
				";font-size:" + font.getSize() + "pt" +
				";}" + 
  				"-->" +
				"</style>" +
				"</head>" +					
				"<body>" +
				"<table cellpadding=0 cellspacing=0 width=100%>";
		buffer.append(header);

		for (int i=0; i < components.size(); i++) {
			GtAttr component = (GtAttr) components.elementAt(i);
			// Each entry is an attribute whose first value is the component's attribute list.
			GtAttrList attributes = component.getValueList().valueAt(0).getAttrListValue();
			GtAttr helpAttr = attributes.getAttr("help");
			GtAttr displayNameAttr = attributes.getAttr("display_name");
			if (helpAttr != null && displayNameAttr != null) {
				String displayName = 
				    displayNameAttr.getValueList().valueAt(0).getStringValue() + " - ";
				buffer.append("<tr id=\"").append(displayName).append("\"><td><b>");
				buffer.append(displayName);
				buffer.append("</b>");
				buffer.append(helpAttr.getValueList().valueAt(0).getStringValue());
				buffer.append("</td></tr>");
				buffer.append("<tr><td><br></td></tr>");
			}
			// If we have nested components
			GtAttrList nestedComponents = ((GtAttr) components.elementAt(i)).getValueList().getFirstValue().
                getAttrListValue(); 
			// Components nested under a "components" attribute are appended recursively in
			// document order.
			if (nestedComponents.findAttr("components") != null) {
				buildHelpForPageComponents(nestedComponents.findAttr("components"), buffer);
			}
		}
	
		buffer.append("</table></body></html>");
		return buffer.toString();
	}
	
	/**
	 * Appends help rows for the nested components, recursing into their own components.
	 */
	public static void buildHelpForPageComponents(GtAttr components, StringBuffer buffer) {
		// Each value of the components attribute is an attribute list of components. Every
		// component's first value holds its own attributes, and the recursion goes as deep as the
		// nesting. Null lists simply end the loops.
		for (int i=0; components != null && components.getValueList() != null && i < components.getValueList().size(); i++ ) {
			// Each component is between a { } and has help and a display_name
			GtAttrList nestedComponents = ((GtValue)components.getValueList().elementAt(i)).getAttrListValue();
			// If there were multiple buttons on a page, we would want to include the display name before
			// each button.
			for (int j=0; nestedComponents != null && j < nestedComponents.size(); j++) {
				// Extract out the help and display name for last components
				GtAttrList al = ((GtAttr)nestedComponents.elementAt(j)).getValueList().getFirstValue().
                    getAttrListValue();
				GtAttr helpAttr = al.getAttr("help");
				GtAttr displayNameAttr = al.getAttr("display_name");
				if (helpAttr != null && displayNameAttr != null) {
					String displayName = displayNameAttr.getValueList().valueAt(0).getStringValue();
					// Here the row id is the bare display name, and the " - " separator is written
					// after the bold tag.
					buffer.append("<tr id=\"").append(displayName).append("\"><td><b>");
					buffer.append(displayName);
					buffer.append("</b> - ");
					buffer.append(helpAttr.getValueList().valueAt(0).getStringValue());
					buffer.append("</td></tr>");
					buffer.append("<tr><td><br></td></tr>");
				}
				// If we have nested components
				if (al.findAttr("components") != null) {
					buildHelpForPageComponents(al.findAttr("components"), buffer);
				}
			}
		}
	}

	/**
	 * Build a help dialog based on the panel that this dialog is popping up in
	 *  front of.
	 */
	protected void popupHelpDialog() {
		// The help content comes from page_help_text, with all of its values concatenated. Without
		// that, it comes from the help attribute of the first attribute_display value. If neither
		// exists, or there is no display_desc, no dialog appears.
		GtObject metaHelp = Util.getGuiMetaObject(GwtDialog.class, "/oily/gwt/meta", "rap_resource_help_dlg");
		GtObject instanceHelp = new GtObject();

		GtValue value = null;
		GtAttrList displayDesc = null;

		value = meta.getAttrList().getSingleValueForAttr("display_desc");
		/* Currently we do not know what to do if there is no display_desc. */
		if (value == null)
			return;

		String help = "";
		GtValueList vl = value.getAttrListValue().getValueListForAttr("page_help_text");
		if (vl == null) {
			GtAttr attr = value.getAttrListValue().findAttr("attribute_display");
			GtAttr helpAttr = attr.getValueList().getFirstValue().getAttrListValue().findAttr("help");
			if (helpAttr == null) {
				return;
			}
			vl = helpAttr.getValueList();
		}
		for (int i=0; i < vl.size(); i++ ) {
			help += vl.valueAt(i).getStringValue();		
		}

		instanceHelp.addAttr(new GtAttr("help", new GtValue(help)));

		String[] okButton = new String[1];
		okButton[0] = OK_BUTTON;
		// The help dialog is non-modal with a single OK button, so the dialog that opened it stays
		// usable.
		GwtDialog helpDialog = new GwtDialog(provider, null, false, null, okButton, okButton, 
				null, OK_BUTTON, null, metaHelp, instanceHelp);
		helpDialog.show();
	}

	public static String questionDialog(ServiceProvider provider, String question) {
		// Modal, so show blocks and the label of the pressed button is returned. Closing with the
		// window box or Escape returns NO_BUTTON, because getPhonyCloseButton picks No before OK.
		GwtDialog dialog = new GwtDialog(provider, I18N.JI18N(17170, "Question"), true,
				question, questionDialogButtons, questionDialogButtons,
				null, YES_BUTTON, null, (GtObject)messageDialogMeta.clone(),
				null);

		dialog.show();
		return dialog.getResult();
	}

	public static String questionDialogWithTitle(ServiceProvider provider,
												 String questionTitle,
												 String question) {
		// Same as questionDialog but with a caller-supplied title.
		GwtDialog dialog = new GwtDialog(provider, questionTitle, true,
				question, questionDialogButtons, questionDialogButtons,
				null, YES_BUTTON, null, (GtObject)messageDialogMeta.clone(),
				null);

		dialog.show();
		return dialog.getResult();
	}

	protected void removeListeners() {
		dialog.removeWindowListener(this);
		panel.removeAllGtActionListeners();
		if (modifiedButtons != null)
			panel.removeModifiedListener(this);
		if (actions != null) {
			// listener is created only when actions is non-null, which keeps this call matched
			// with addListeners.
			listener.removeListener();
		}
	}

	/**
	 * Feed the getPanel() the new meta and diaplyDesc after
	 * stripping out the old dress.
	 */
	public void resetMeta(GtObject meta) {
		// The new meta replaces the one held by this dialog and is patched, and its button listeners
		// are attached again afterwards.
		this.meta = meta;
		// patchDressing runs before panel.resetMeta, so the panel receives the already dressed
		// metadata.
		patchDressing(message, buttons, modifiedButtons, defaultButton);
		panel.resetMeta(meta, null);

		// The listeners for the buttons got replaced but its just a click away to add them.
		removeListeners();
		addListeners();
	}

	public void setDefaultCloseOperation(int operation) {
		dialog.setDefaultCloseOperation(operation);
	}

	/**
	 * Depth-first search for a JButton inside a ButtonGtOrnamentDisplay whose action command
	 * equals defaultButton. It makes that button the root pane's default and stops once found.
	 * defaultButton must be non-null.
	 */
	protected boolean setDefaultButton(JComponent comp, boolean buttonFound) {
		Component[] ca = comp.getComponents();

		for (int i=0; !buttonFound && i < ca.length; i++ ) {
			if (ca[i] instanceof JButton && comp instanceof ButtonGtOrnamentDisplay) {
				JButton button = (JButton) ca[i];
				if (defaultButton.equals(button.getActionCommand())) {
					dialog.getRootPane().setDefaultButton((JButton)button);
					buttonFound = true;
				}
			}
			if (ca[i] instanceof JComponent) {
				// The found flag is carried through the recursion so that remaining siblings are
				// skipped after a match.
				buttonFound = setDefaultButton((JComponent)ca[i], buttonFound);
			}
		}

		return buttonFound;
	}

	public void setCloseButtons(String[] closeButtons) {
		this.closeButtons = closeButtons;
	}

	protected boolean setFocusToFirstComponent() {
		// Uses the dialog's GtFocusTraversalPolicy to find the first focusable component. It
		// returns false when there is none or the focus request is refused.
		Component comp = dialog.getFocusTraversalPolicy().getFirstComponent(dialog);
		if (comp != null) {
			return comp.requestFocusInWindow();
		}
		return false;
	}

	public boolean setFocusInWindow(String attrname) {
		return panel.setFocusInWindow(attrname);
	}

	protected void setResult(String button) {
		pressed = button;
	}
	public Dimension getSize() {
		return dialog.getSize();
	}

	public void setSize(Dimension size) {
		dialog.setSize(size);
	}

	/**
	 * Use this if this dialog is a critical problem and ALL APPLICATION
	 *  REQUEST SHOULD BE IGNORED...
	 */
	public void setSystemDialog() {
		systemDialog = true;
	}

	protected void setTitle(String title) {
		dialog.setTitle(title);
	}

	public void keepFront(boolean inFront) {
		dialog.setAlwaysOnTop(inFront);
	}

	/**
	* Shows the dialog; a modal dialog is unlocked again once it returns.
	*/
	public void show() {
		// A modal dialog locks all of the provider's windows; a non-modal one locks only the
		// provider's window. The dialog is also registered so that getChildDialogs can report it.
		try {
			if (provider != null && dialog.isModal()) {
				((ModalDialogHack) provider).lockAllWindows(true);
			} else if (provider != null) {
				((ModalDialogHack) provider).lockWindow(true);
			}
			if (provider != null) {
				((ModalDialogHack) provider).dialogAddRemove(this, true);
			}
			shown = true;
			// For a modal dialog this call blocks until the dialog is hidden, and the finally
			// block then unlocks and releases it. A non-modal dialog returns at once and is
			// released later by dispose.
			dialog.setVisible(true);
		} finally {
			if (provider != null && dialog.isModal()) {
				unlockDialog();
			}
		}
	}

	/**
	* Locks the glass pane while performing an operation that
	*  could block.
	*/
	public void lockGlassPane(boolean lock) {
		// Nested calls are counted by the glass pane, so each lock needs a matching unlock.
		glasspane.lockGlassPane(lock);
	}

	/**
	* Set the busy cursor for this dialog, while it is in "interactive" mode.
	* This has nothing to do with blocking, so no need to unlock. 
	*/
	public void setBusyCursor(Cursor cursor) {
		// The cursor is set on the glass pane.
		glasspane.setCursor(cursor);
	}

	public void unlockDialog() {
		// Reverses show: unregisters the dialog, releases the same lock that show took, and brings
		// a JDialog parent back to the front.
		if (provider != null) {
			((ModalDialogHack) provider).dialogAddRemove(this, false);
			if (dialog.isModal()) {
				((ModalDialogHack) provider).lockAllWindows(false);
			} else {
				((ModalDialogHack) provider).lockWindow(false);
			}
			Window win = ((ModalDialogHack) provider).getParentWindow();
			if (win instanceof JDialog) {
				win.toFront();
			}
		}
		glasspane.dispose();
		// Clears dialog, provider and the other references. After this, only isVisible and dispose
		// tolerate the null dialog; the other methods that use dialog must not be called.
		dialog.removeAll();
		dialog = null;
		callback = null;
		glasspane = null;
		toolBar = null;
		actions = null;
		listener = null;
		provider = null;
	}

	/**
	 * Use me to make an up to date metadata change that needs to be refreshed on screen.
	 */
	public void updateMeta(GtAttr attr) {
		panel.updateMeta(attr);
	}

	/**
	 * Chooses the button that a window close or Escape pretends was pressed: the first Cancel,
	 * Close or No in button order, else OK, else CLOSE_DIALOG_BUTTON. For example, Yes/No gives No
	 * and a lone Save gives "CloseDialog". It returns null when there are no buttons.
	 */
	protected String getPhonyCloseButton() {
		String phony = null;
		if (buttons != null) {
			for (int i = 0; i < buttons.length; i++) {
				if (buttons[i].equals(CANCEL_BUTTON) || buttons[i].equals(CLOSE_BUTTON) || buttons[i].equals(NO_BUTTON)) {
					phony = buttons[i];
					break;
				}
			}
			if (phony == null) {
				for (int i = 0; i < buttons.length; i++) {
					if (buttons[i].equals(OK_BUTTON)) {
						phony = buttons[i];
						break;
					}
				}
			}
			if (phony == null) {
				phony = GwtDialog.CLOSE_DIALOG_BUTTON;
			}
			return phony;
		}
		return phony;
	}

	// --------------------- Interface GtActionListener ---------------------

	public void gtActionPerformed(GtActionEvent e) {

		// If there is a modal dialog up, ignore the event.
		if (Util.getConsumeEvents() && !systemDialog) {
			// While Util.getConsumeEvents() is true, for example under another modal dialog, every
			// event is dropped unless this is a system dialog.
			Debug.println(3, "CONSUMING " + e);
			return;
		}

		// Sign-on status buttons are ignored before the callback is asked. The callback runs
		// before the dialog's own handling, so by cancelling the event it can veto a reset, help
		// popup or close.
		if (e.getSource() instanceof ButtonGtOrnamentDisplay) {
			String button = e.getCommand();
			if (button.equals("info_signed_on") ||
				button.equals("info_signed_off")) {
				return;
			}
		}

		if (callback != null) {
			callback.gtActionPerformed(e);
			// Stop here if the callback canceled the event.
			if (e.isCanceled()) {
				return;
			}
		}

		if (e.getSource() instanceof ButtonGtOrnamentDisplay) {
			String button = e.getCommand();

			if (button.equals(RESET_BUTTON)) {
				// After a reset, every button in modifiedButtons goes back to read-only until the
				// next modification.
				panel.reset();
				if (modifiedButtons != null) {
					for (int j=0; j < modifiedButtons.length; j++) {
						GtAttrList al = new GtAttrList();
						al.addAttr(new GtAttr("flags", new GtValue("ro")));
						panel.updateMeta(new GtAttr(modifiedButtons[j], new GtValue(al)));
					}
				}
			} else if (button.equals(GtConstants.GTV_FIELD_HELP_BUTTON)) {
				// The field help button opens the help dialog and never closes this one.
				popupHelpDialog();
			} else if (closeButtons != null) {
				for (int i=0; i < closeButtons.length; i++) {
					if (button.equals(closeButtons[i])) {
						// The result is recorded before dispose, so getResult is valid after a
						// modal show returns.
						setResult(e.getCommand());
						dispose();
						break;
					}
				}
			}
		}
	}

	// --------------------- Interface ModifiedListener ---------------------

	/**
	 * If the dialog has been modified, enable all of the buttons that are listed as modifiable.
	 */
	public void hasBeenModified(boolean modified, Object data) {
		// Registered only when modifiedButtons is non-null, so the loop below always has an array.
		// An empty flags attribute clears "ro" and enables each button.
		if (!modified) return;

		// Enable the buttons that can be hit once the dialog has been modified.
		GtAttrList al = new GtAttrList();
		al.addAttr(new GtAttr("flags"));
		for (int i = 0; i < modifiedButtons.length; i++) {
			GtAttr attr = new GtAttr(modifiedButtons[i], new GtValue(al));
			panel.updateMeta(attr);
		}
	}

	// --------------------- Interface WindowListener ---------------------

	public void windowActivated(WindowEvent e) {
		// The default button is looked up on activation rather than in the constructor, and this
		// repeats on later activations until it is found.
		if (defaultButton != null && !defaultIsSet) {
			if (setDefaultButton(panel, false)) {
				defaultIsSet = true;
			}
		}
	}

	public void windowClosed(WindowEvent e) { }
	/**
	 * System dialogs always close. A dialog whose provider reports open child dialogs ignores the
	 * close request. A dialog with buttons closes only if closeWindow's synthetic event is not
	 * cancelled; one without buttons closes directly.
	 */
	public void windowClosing(WindowEvent e) {
		boolean disposeWnd = true;
		if (systemDialog) {
			dispose();
			return;
		}
		if (provider != null) {
			Vector children = ((ModalDialogHack) provider).getChildDialogs(this);
			if (children != null && children.size() > 0) {
				// Don't allow close until all children are closed.
				return;
			}
		}
		if (buttons != null) {
			disposeWnd = closeWindow(e);
		}
		if (disposeWnd) {
			dispose();
		}
	}
	public void windowDeactivated(WindowEvent e) { }
	public void windowDeiconified(WindowEvent e) { }
	public void windowIconified(WindowEvent e) { }
	public void windowOpened(WindowEvent e) { }

	/**
	 * Sends a synthetic button event for the chosen close button to the callback, so that closing
	 * behaves like pressing Cancel, No or OK. The result is recorded even when the callback
	 * cancels, and the return value tells the caller whether to dispose.
	 */
	private boolean closeWindow(WindowEvent e) {
		String phony = getPhonyCloseButton();	// get the button we fake to allow close

		ButtonGtOrnamentDisplay od = new ButtonGtOrnamentDisplay();
		GtAttr attr = new GtAttr(phony, new GtValue(new GtAttrList()));
		od.initialize(attr);

		GtActionEvent ae = new GtActionEvent(
				od, phony, 
				phony, GwtDialog.CLOSE_DIALOG_BUTTON);

		// A real window event arriving while events are being consumed is not sent to the
		// callback, so the close goes ahead without a veto.
		if (Util.getConsumeEvents() && !systemDialog && e != null) {
			Debug.println(3, "CONSUMING " + e);
		} else if (callback != null) {
			callback.gtActionPerformed(ae);
		}
		setResult(phony);
		return !ae.isCanceled();
	}

	// ----------------------------------------------------

	protected static class TheDialog extends JDialog {
		/**
		 * Bold 14-point Dialog font metrics used to measure the title text.
		 */
		FontMetrics metrics;
		long lastTimeFront;

		protected TheDialog(Frame owner, String title, boolean modal) {
			super(owner, title, modal);
			initDialog();
		}

		protected TheDialog(Dialog owner, String title, boolean modal) {
			super(owner, title, modal);
			initDialog();
		}

		private void initDialog() {
			if (metrics == null) {
				Font f = new Font("Dialog", Font.BOLD, 14);
				metrics = getFontMetrics(f);
			}
			setFocusTraversalPolicy(new GtFocusTraversalPolicy());
		}

		public Dimension getPreferredSize() {
			Dimension d = super.getPreferredSize();
			// Widens the size so the title fits, adding 20 px. A 180 px title, for example, forces
			// a width of at least 200.
			int width = metrics.stringWidth(getTitle() == null ? "" : getTitle()) + 20;
			if (d.width < width) d.width = width;
			return d;
		}

		public Dimension getMinimumSize() {
			// The minimum size is the same widened preferred size, so pack never makes the dialog
			// narrower than its content.
			Dimension d = super.getPreferredSize();
			int width = metrics.stringWidth(getTitle() == null ? "" : getTitle()) + 20;
			if (d.width < width) d.width = width;
			return d;
		}

		public void dispose() {
			super.dispose();
			/**
			* This is done to free up memory when the dialog is disposed.
			*/
			JRootPane rp = getRootPane();
			if (rp != null) {
				// Clearing the root pane after super.dispose releases the dialog's component tree.
				rp.removeAll();
				setRootPane(null);
			}
		}
	} // end of inner class TheDialog

	/**
	 * Transparent overlay that blocks input while it is visible. Its no-op mouse listeners catch
	 * clicks, and key presses that reach it are consumed.
	 */
	public static class GlassPane extends JPanel implements MouseListener, MouseMotionListener, KeyListener {
		private int windowLockCount;
		private Window window;
		private Component focus;

		public GlassPane(Window window) {
			this.window = window;
			addMouseListener(this);
			addMouseMotionListener(this);
			addKeyListener(this);
			setOpaque(false);
		}

		public void dispose() {
			removeMouseListener(this);
			removeMouseMotionListener(this);
			removeKeyListener(this);
			focus = null;
			window = null;
		}

		public void lockGlassPane(boolean lock) {
			if (lock) {
				// The count lets nested operations share one lock. It is shown on the first lock
				// and hidden only when the count returns to 0; for example, lock, lock, unlock
				// keeps it visible, and a second unlock hides it.
				windowLockCount++;
			} else {
				windowLockCount--;
			}

			if ((!lock && windowLockCount == 0) || (lock && windowLockCount <= 1)) {
				setVisible(lock);
				// Taking focus makes key presses land on the pane, where keyPressed consumes them.
				if (lock && !window.isFocused()) {
					requestFocusInWindow();
				}

				Debug.println(3, (lock ? "LOCK       " : "UN-LOCK ") + window.getName());
			} else {
				if (Debug.level >= 3) {
					// Debug output only: the indentation shows the nesting depth for locks and
					// unlocks that do not change visibility.
					int count = windowLockCount;
					if (!lock) count++;
					for (int i = 0; i < count; i++) {
						Debug.print(3, "\t");
					}

					Debug.println(3, "COUNT " + windowLockCount +
								  (lock ? " LOCK" : " UN-LOCK") + window.getName());
				}
			}
		}

		public void mouseMoved(MouseEvent e) {}
		public void mouseDragged(MouseEvent e) {}
		public void mouseClicked(MouseEvent e) {}
		public void mouseEntered(MouseEvent e) {}
		public void mouseExited(MouseEvent e) {}
		public void mousePressed(MouseEvent e) {}
		public void mouseReleased(MouseEvent e) {}
		public void keyTyped(KeyEvent e) {}
		public void keyPressed(KeyEvent e) {
			e.consume();
		}
		public void keyReleased(KeyEvent e) {}
	} // end of inner class GlassPane

	/**
	 * Contract that every provider passed to GwtDialog must meet. It supplies the parent window,
	 * locks and unlocks that window or all windows, tracks open dialogs, and reports a dialog's
	 * children so windowClosing can refuse to close a parent.
	 */
	public interface ModalDialogHack {
		public void lockWindow(boolean lock);
		public void lockAllWindows(boolean lock);
		public void setBusyCursor(boolean lock);
		public Window getParentWindow();
		public Vector<GwtDialog> getChildDialogs(GwtDialog caller);
		public void dialogAddRemove(GwtDialog add, boolean add2);
	}
}
