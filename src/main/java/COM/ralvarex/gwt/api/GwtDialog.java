/*
 * Builds and runs a Swing dialog whose body is a GtObjectPanel driven by a GtObject meta
 * description, with an optional message line, an optional action toolbar and a row of buttons. The
 * constructor rewrites the meta's attribute_display entry in patchDressing, builds the panel,
 * centres and packs the window, and can restore a saved width. Button clicks reach
 * gtActionPerformed, which passes them to the optional callback first; a close button records the
 * result and disposes. show() locks windows through the provider's ModalDialogHack, and the unlock
 * runs either in show's finally block for modal dialogs or in dispose for non-modal ones.
 */
package COM.ralvarex.gwt.api;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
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
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.Timer;

public class GwtDialog implements GtActionListener, WindowListener, ModifiedListener
{
    //
    // Buttons
    //
    public static final String OK_BUTTON;
    public static final String CANCEL_BUTTON;
    public static final String RESET_BUTTON;
    public static final String YES_BUTTON;
    public static final String NO_BUTTON;
    public static final String HELP_BUTTON;
    public static final String CLOSE_BUTTON;
    /**
     * Fallback result that windowClosing reports when the button set has no Cancel, Close, No or
     * OK entry.
     */
    public static final String CLOSE_DIALOG_BUTTON;

    //
    // Button sets
    //

    public static String[] okcanButtons;
    public static String[] okcanCloseButtons;
    /**
     * The *ModifiedButtons sets name buttons that start read-only and become enabled once the
     * panel reports a modification.
     */
    public static String[] okcanModifiedButtons;
    public static String[] okrstcanButtons;
    public static String[] okrstcanCloseButtons;
    public static String[] okrstcanModifiedButtons;
    public static String[] messageDialogButtons;
    public static String[] questionDialogButtons;

    //
    // Miscellaneous
    //

    public static GtObject messageDialogMeta;
    public static GtAttr messageDialogAttr;

    /**
     * Meta description given to the panel; patchDressing rewrites its attribute_display entry in
     * place.
     */
    private GtObject meta;
    private GtObject instance;
    private GtObjectPanel panel;
    private String message;
    private String [] buttons;
    /**
     * A click on any of these labels stores the label as the result and disposes the dialog.
     */
    private String [] closeButtons;
    /**
     * When non-null, this dialog listens for panel modifications; null means no buttons wait for a
     * change.
     */
    private String [] modifiedButtons;
    private String defaultButton;
    public GtActionListener callback;
    private TheDialog dialog;
    private GActionToolBar toolBar;
    /**
     * Label of the button that closed the dialog; it stays empty if no close button or window
     * close set it.
     */
    private String pressed = "";
    /**
     * A system dialog ignores the global consume-events switch in gtActionPerformed, and
     * window-close requests do nothing.
     */
    private boolean systemDialog;
    private BasicAction [] actions = null;
    private GActionPopupMenu.PopupMenuMouseListener listener;
    private GlassPane glasspane;
    private String preferencesKey;
    protected ServiceProvider provider;
    /**
     * Set once setDefaultButton finds the default button, so later activations skip the recursive
     * search.
     */
    private boolean defaultIsSet;
    /**
     * True between show() and dispose(); dispose uses it to decide whether a non-modal dialog
     * still needs unlocking.
     */
    private boolean shown;
    /**
     * When true, windowDeactivated pulls the dialog back in front of other windows.
     */
    private boolean inFront;

    protected static final String BUTTONS_ATTR = "buttons";

    /**
     * Button labels go through I18N, so the button sets and every equals() check on commands
     * compare translated text.
     */
    static
    {
        OK_BUTTON = I18N.JI18N("OK");
        CANCEL_BUTTON = I18N.JI18N("Cancel");
        RESET_BUTTON = I18N.JI18N("Reset");
        YES_BUTTON = I18N.JI18N("Yes");
        NO_BUTTON = I18N.JI18N("No");
        HELP_BUTTON = I18N.JI18N("Help");
        CLOSE_BUTTON = I18N.JI18N("Close");;
        CLOSE_DIALOG_BUTTON = I18N.JI18N("CloseDialog");

        okrstcanButtons = new String[3];
        okrstcanButtons[0] = OK_BUTTON;
        okrstcanButtons[1] = RESET_BUTTON;
        okrstcanButtons[2] = CANCEL_BUTTON;

        // The two Close variants hold OK and Cancel, so either button closes the dialog; Reset is
        // not in okrstcanCloseButtons, so it never closes.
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

        okcanModifiedButtons = new String[1];
        okcanModifiedButtons[0] = OK_BUTTON;

        questionDialogButtons = new String[2];
        questionDialogButtons[0] = YES_BUTTON;
        questionDialogButtons[1] = NO_BUTTON;

        messageDialogButtons = new String[1];
        messageDialogButtons[0] = OK_BUTTON;

        // Template meta used when no meta is given: display_desc holds attribute_display, whose
        // single value is an attribute list with an empty components entry that patchDressing
        // rebuilds.
        messageDialogMeta = new GtObject();
        GtAttrList display = new GtAttrList();
        GtAttrList components = new GtAttrList();
        components.addAttr(new GtAttr("components"));
        display.addAttr(new GtAttr("attribute_display", new GtValue(components)));
        messageDialogMeta.addAttr(new GtAttr("display_desc",
						  new GtValue(display)));
    }

    /**
     * Message-only dialog with a single OK button, which is also the default and the close button.
     */
    public GwtDialog(ServiceProvider provider, String title,
		      boolean modal, String message)
    {
        this(provider, title, modal, message, messageDialogButtons,
	     messageDialogButtons, null, OK_BUTTON, null, null, null, null, null, 
	     false, null);
    }

    public GwtDialog(ServiceProvider provider, String title,
		      boolean modal, String message, GtObject meta)
    {
        this(provider, title, modal, message, okcanButtons, okcanCloseButtons,
	     null, OK_BUTTON, null, meta, null, null, null, true, null);
    }

    public GwtDialog(ServiceProvider provider, String title,
		      boolean modal, String message, GtObject meta,
		      GtObject instance)
    {
        this(provider, title, modal, message, okcanButtons, okcanCloseButtons,
	     null, OK_BUTTON, null, meta, instance, null, null, false, null);
    }

    public GwtDialog(ServiceProvider provider, String title,
		      boolean modal, String message,
		      String [] buttons, String [] closeButtons,
		      String [] modifiedButtons, String defaultButton,
		      GtActionListener callback, GtObject meta)
    {
        this(provider, title, modal, message, buttons, closeButtons,
	     modifiedButtons, defaultButton, callback, meta, null, null,
	     null, true, null);
    }

    public GwtDialog(ServiceProvider provider, String title,
		      boolean modal, String message,
		      String [] buttons, String [] closeButtons,
		      String [] modifiedButtons, String defaultButton,
		      GtActionListener callback, GtObject meta,
		      GtObject instance)
    {
        this(provider, title, modal, message, buttons, closeButtons,
	     modifiedButtons, defaultButton, callback, meta, instance, null,
	     null, false, null);
    }

    public GwtDialog(ServiceProvider provider, String title,
		      boolean modal, String message,
		      String [] buttons, String [] closeButtons,
		      String [] modifiedButtons, String defaultButton,
		      GtActionListener callback, GtObject meta,
		      GtObject instance, BasicAction [] actions,
		      BasicAction [] disableActions, String preferencesKey)
    {
        this(provider, title, modal, message, buttons, closeButtons,
	     modifiedButtons, defaultButton, callback, meta, instance,
	     actions, disableActions, false, preferencesKey);
    }

    /**
     * Every public constructor ends here. It stores the arguments, builds the window and content,
     * lays it out, centres it, and then applies any saved width.
     */
    protected GwtDialog(ServiceProvider provider, String title,
		      boolean modal, String message,
		      String [] buttons, String [] closeButtons,
		      String [] modifiedButtons, String defaultButton,
		      GtActionListener callback, GtObject meta,
		      GtObject instance, BasicAction [] actions,
		      BasicAction[] disableActions, boolean create, String preferencesKey)
    {
	// When meta is null, a clone of the shared template is used rather than the template itself,
	// because patchDressing edits the meta it is given.
	if (meta == null ) meta = (GtObject)messageDialogMeta.clone();

        this.meta = meta;

	// A null title is read from the meta's object_display display_name and may still stay null.
	if (title == null) title = getTitleFromMeta();

        this.provider = provider;

	Window parentWindow = null;
	// The provider must implement ModalDialogHack; with a null provider there is no parent window
	// and the dialog is centred on the screen.
	if (provider != null) 
	    parentWindow = ((ModalDialogHack)provider).getParentWindow();

	this.instance = instance;
        this.message = message;
        this.buttons = buttons;
        this.closeButtons = closeButtons;
        this.modifiedButtons = modifiedButtons;
        this.defaultButton = defaultButton;
        this.callback = callback;
        this.preferencesKey = preferencesKey;

	// For a null parent window, JOptionPane returns its shared root frame, which then owns the
	// dialog and receives the logo icon.
	Frame frame = JOptionPane.getFrameForComponent(parentWindow);

	if (parentWindow == null) {
	    // No parent window: put the icon on the shared top level frame
	    ImageIcon image = Util.getImageIcon(((gwtDialogClass == null) ? (gwtDialogClass = classForName("COM.ralvarex.gwt.api.GwtDialog")) : gwtDialogClass), "i_logo_console_32");
	    frame.setIconImage(image.getImage());
	}

        dialog = new TheDialog(this, frame, title, modal);
	// Drag images are drawn on a GLayeredPane (see ServiceProvider.getLayeredPane).
	Container cp = dialog.getContentPane();
	// The content pane sits inside the layered pane, so after a GLayeredPane is swapped in, the
	// old content pane is set again to place it in the new layered pane.
	dialog.setLayeredPane(new GLayeredPane());
	dialog.setContentPane(cp);
	
	// This glass pane is the one show() registers with the provider and unlockDialog disposes.
	glasspane = new GlassPane(dialog);
      	dialog.getRootPane().setGlassPane(glasspane);

        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        dialog.getContentPane().setLayout(gridbag);

        // When actions exist, the toolbar takes grid row 0, and gridy is raised so the panel lands
        // in row 1; without actions gridx and gridy stay RELATIVE.
        if (actions != null && actions.length > 0) {
            this.actions = actions;
	    if (disableActions != null) {
		for (int i = 0; i < disableActions.length; i++) {
		    // Actions listed in disableActions start disabled, even if they also appear in the
		    // toolbar.
		    disableActions[i].setEnabled(false);
		}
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

        // The panel takes all spare space in both directions, so resizing the dialog resizes the
        // panel.
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(0,0,0,0);

        // The meta must be rewritten before the GtObjectPanel is built from it.
        patchDressing(message, buttons, modifiedButtons, defaultButton);

        panel = new GtObjectPanel(meta, provider, preferencesKey, create);
	JScrollPane scrollPane = panel.getScrollPane(false);
	panel.getConstraints().insets = new Insets(0,0,0,0);
	panel.setConstraints(scrollPane);
	scrollPane.setBorder(null);
        gridbag.setConstraints(panel, c);
	dialog.getContentPane().add(panel);

	// The instance is shown after the panel is built; without one the panel keeps whatever the
	// meta alone gives it.
	if (instance != null) {
	    panel.displayObject(instance);
	}

	addListeners();
	
	// pack() fixes the size that the centring below and the saved-width step use.
	dialog.pack();
	Dimension dialogSize = dialog.getSize();
	
	Dimension frameSize = null;
	Point location = null;
	
	if (parentWindow != null) {
	    frameSize = parentWindow.getSize();
	    try{
		location = parentWindow.getLocationOnScreen();
	    } catch(IllegalComponentStateException icse) {
		// getLocationOnScreen will throw this Exception
		// if the parent component window isn't showing.
	    }
	}

	int x;
	int y;

	// Centred on the parent when its screen location is known, otherwise on the screen. For
	// example, a parent at (100, 50) of size 800x600 and a dialog of 300x200 give x = 100 + 250 =
	// 350 and y = 50 + 200 = 250.
	if (location != null) {
	    x = location.x + (frameSize.width - dialogSize.width) / 2;
	    y = location.y + (frameSize.height - dialogSize.height) / 2;
	} else {
	    Dimension screenSize =
		Toolkit.getDefaultToolkit().getScreenSize();
	    x = (screenSize.width - dialogSize.width) / 2;
	    y = (screenSize.height - dialogSize.height) / 2;
	}

	// Clamping keeps the top-left corner on screen when the dialog is larger than the area it is
	// centred on.
	if (x < 0) {
	    x = 0;
	}

	if (y < 0) {
	    y = 0;
	}

	dialog.setLocation(x, y);
	
	// Saved preferences are keyed by dialog title inside the preferencesKey value. This step needs
	// a non-null provider whenever preferencesKey is set.
	if (preferencesKey != null) {
	    GtValueList vl = provider.getUserPref(0, preferencesKey);
	    if (vl != null) {
		GtAttrList preferences = vl.valueAt(0).getAttrListValue();
		GtValue val = preferences.getSingleValueForAttr(title);
		if (val != null) {
		    GtAttrList al = val.getAttrListValue();
		    GtValueList tmp = al.getValueListForAttr("size");
		    // Only the saved width is applied; the height from pack() is kept. For example, a
		    // saved size of [640, 480] with a packed height of 300 gives 640x300.
		    if (tmp != null && tmp.size() == 2) {
			dialog.setSize(tmp.valueAt(0).getIntValue(), (int)dialogSize.getHeight());
		    }
		}
	    }
	}
    }

    /**
     * Registers this object with the dialog and the panel. It is paired with removeListeners, and
     * every meta change runs the pair so that new panel components get wired up.
     */
    protected void addListeners()
    {
	dialog.addWindowListener(this);
	if (callback instanceof BasicGtAction) {
	    BasicGtAction action = (BasicGtAction)callback;
	    // A BasicGtAction callback is given the panel so it can read the panel's values when it
	    // runs.
	    action.setPanel(getPanel());
	}
	panel.addGtActionListener(null, this);
	if (modifiedButtons != null) {
	    panel.addModifiedListener(this);
	}
	if (actions != null) {
	    // The popup menu listener exposes the toolbar actions as a context menu on the panel;
	    // removeListeners detaches it.
	    listener = new GActionPopupMenu.PopupMenuMouseListener(
		panel, actions);
	}
    }

    /**
     * Saves the current size when asked, removes listeners, hides and disposes the window, and
     * unlocks a non-modal shown dialog. After unlockDialog clears the dialog field, further calls
     * return at once.
     */
    public void dispose()
    {
        if (dialog == null) {
	    return;
	}

	if (preferencesKey != null) {
	    GtValueList vl = provider.getUserPref(0, "Retain_Table_Columns");
	    // Sizes are only stored when the user's Retain_Table_Columns preference exists and its
	    // first value is true.
	    if (vl != null && vl.size() > 0 && vl.getFirstValue().getBooleanValue()) {
		vl = provider.getUserPref(0, preferencesKey);
		GtAttrList prefsAl = null;
		if (vl != null) {
		    GtAttrList preferences = vl.valueAt(0).getAttrListValue();
		    GtValue val = preferences.getSingleValueForAttr(dialog.getTitle());
		    if (val != null) {
			prefsAl = val.getAttrListValue();
		    } else {
			prefsAl = new GtAttrList();
			// This dialog's title has no entry yet, so a new one is added under it, and the list
			// stored in that entry becomes the target for the size.
			GtAttr attr = new GtAttr(dialog.getTitle(), new GtValue(prefsAl));
			preferences.addAttr(attr);
			prefsAl = attr.getValueList().valueAt(0).getAttrListValue();
		    }
		} else {
		    // No preference exists under preferencesKey, so a new one is built around a single
		    // attribute list, with one entry keyed by the title.
		    GtAttrList preferences = new GtAttrList();
		    prefsAl = new GtAttrList();
		    GtAttr at = new GtAttr(dialog.getTitle(), new GtValue(prefsAl));
		    preferences.addAttr(at);
		    vl = new GtValueList();
		    vl.addValue(new GtValue(preferences));
		    prefsAl = vl.valueAt(0).getAttrListValue().getSingleValueForAttr(dialog.getTitle()).getAttrListValue();
		}
		Dimension size = dialog.getSize();
		// Width then height are stored under "size"; the constructor later reads back only the
		// first value, the width.
		GtAttr attr = new GtAttr("size", 1);
		attr.addValue(new GtValue((int)size.getWidth()));
		attr.addValue(new GtValue((int)size.getHeight()));
		prefsAl.addAttr(attr);
		provider.setUserPref(0, preferencesKey, vl);
	    }
	}

	// Listeners are removed before hiding, so the window events that hiding and disposing cause do
	// not reach this object.
	removeListeners();
	
        dialog.setVisible(false);
        dialog.dispose();
	// A modal dialog is unlocked in show's finally block, so here only non-modal dialogs that were
	// shown are unlocked.
	if (shown && !dialog.isModal() && provider != null) {
	    unlockDialog();
	}
	shown = false;
    }

    /**
     * Prints the stack trace, then shows a blocking error dialog with the exception message passed
     * through Rebrand.convert.
     */
    public static void exceptionDialog(ServiceProvider provider, Throwable e)
    {
        e.printStackTrace();
        GwtDialog dialog = new GwtDialog(provider, I18N.JI18N("Error"), true,
					  Rebrand.convert(e.getMessage()));
        dialog.show();
    }

    /**
     * Same as exceptionDialog, except the raw message is shown and the dialog is marked as a
     * system dialog, so it answers clicks even while events are being consumed.
     */
    public static void systemErrorDialog(ServiceProvider provider,
					  Throwable e)
    {
        e.printStackTrace();
        GwtDialog dialog = new GwtDialog(provider, I18N.JI18N("Error"), true,
					  e.getMessage());
	dialog.setSystemDialog();
        dialog.show();
    }

    /**
     * Builds an insets attribute with four integer values in the order top, left, bottom, right.
     */
    protected GtAttr getInsetsAttr(int top, int left, int bottom, int right)
    {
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
     * Returns the attribute list held in the first value of attrDisplay and clears all of
     * attrDisplay's values, so the caller must add a value back. It returns null when there are no
     * values.
     */
    protected GtAttrList getMessageComponents(GtAttr attrDisplay)
    {
        GtAttrList userComponents = null;
        GtValueList values = attrDisplay.getValueList();
        if (values != null && values.size() > 0) {
            GtValue val = values.valueAt(0);
            if (val != null) {
                userComponents = val.getAttrListValue();
            }
            values.removeAllElements(); // Remove before readding
        }
        return userComponents;
    }

    protected GtObject getMeta()
    {
        return meta;
    }

    public GtObject getObject(GtObject initialValues)
    {
        return panel.getObject(initialValues);
    }

    /**
     * With deltaOnly set, the panel is asked for only the changes against initialValues.
     */
    public GtObject getObject(GtObject initialValues, boolean deltaOnly)
    {
        return panel.getObject(initialValues, deltaOnly);
    }

    public GtObjectPanel getPanel()
    {
        return panel;
    }

    /**
     * Gives the close-button label, the window-close label from windowClosing, or an empty string
     * if the dialog closed neither way.
     */
    public String getResult()
    {
        return pressed;
    }

    /**
     * Enabling sends an empty flags attribute for the button and disabling sends flags with "ro".
     * Through updateMeta the listeners are re-attached afterwards.
     */
    public void setButtonEnabled(String buttonName, boolean enable)
    {
	GtAttrList al = new GtAttrList();
	GtAttr attr = new GtAttr("flags", 6);

	if (!enable) {
	    attr.addValue(new GtValue("ro"));
	}

	al.addAttr(attr);
	updateMeta(new GtAttr(buttonName, new GtValue(al)));
    }

    protected String getTitleFromMeta()
    {
	String title = null;
	GtValue valDisplayDesc = meta.getAttrList().getSingleValueForAttr("display_desc"); 
	// Meta without display_desc is searched at its top level instead.
	GtAttrList attributes = (valDisplayDesc != null) ? valDisplayDesc.getAttrListValue() : meta.getAttrList();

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
     * Subclasses override this and hasMessageSeparator to add or remove separator rows in
     * patchDressing.
     */
    protected boolean hasButtonSeparator()
    {
	return true;
    }

    protected boolean hasMessageSeparator() 
    { 
	return false; 
    }

    /**
     * Calling this after unlockDialog has cleared the dialog field throws a NullPointerException.
     */
    public boolean isVisible()
    {
        return dialog.isVisible();
    }

    public static void messageDialog(ServiceProvider provider,
				      String message)
    {
        GwtDialog dialog = new GwtDialog(provider, I18N.JI18N("Message"), true, message);
        dialog.show();
    }

    /**
     * Rebuilds attribute_display as one components list of stacked rows with increasing yPos:
     * message, message separator, user components ("main page"), button separator, then buttons.
     * Rows that are missing take no number. For example, a message, user components and buttons
     * with the button separator get yPos 0, 1, 2 and 3.
     */
    private void patchDressing(String message, String[] buttons,
			       String[] modifiedButtons, String defaultButton)
    {
	int ypos = 0;
	boolean addButtonSeparator = hasButtonSeparator(); 

        GtAttrList newList = new GtAttrList();

        // Remove old components.
        GtValue val = meta.getAttrList().getSingleValueForAttr("display_desc");
	GtAttrList tmp = (val != null) ? val.getAttrListValue() : meta.getAttrList();
        // The attribute_display entry must exist in the meta, because it is both read from and
        // written back to.
        GtAttr attrDisplay = tmp.getAttr("attribute_display");

	// The message row is built first, but it is produced before the user components are pulled out
	// of attrDisplay.
	GtAttrList mlist = prepareMessageComponents(attrDisplay);
	if (mlist != null) {
	    mlist.addAttr(new GtAttr("yPos", new GtValue(ypos++)));
	    newList.addAttr(new GtAttr("msg", new GtValue(mlist)));
	}

	if (hasMessageSeparator()) {
	    GtAttrList slist = prepareSeparatorComponent();
	    slist.addAttr(new GtAttr("yPos", new GtValue(ypos++)));
	    newList.addAttr(new GtAttr("Message Separator", new GtValue(slist)));
	}

        GtAttrList userComponents = prepareUserComponents(attrDisplay);
        if (userComponents != null) {
	    userComponents.addAttr(new GtAttr("xPos", new GtValue(0)));
	    userComponents.addAttr(new GtAttr("yPos", new GtValue(ypos++)));
	    userComponents.addAttr(new GtAttr("label_type", new GtValue("label_skip_extend")));
	    newList.addAttr(new GtAttr("main page", new GtValue(userComponents)));

	    // A tabbed user panel drops the button separator, even when hasButtonSeparator allows one.
	    GtValue panelType = userComponents.getSingleValueForAttr("panel_type");
	    if (panelType != null && panelType.getStringValue().equals("tabbed")) {
		addButtonSeparator = false;
	    }
	}

	if (buttons != null && addButtonSeparator) {
	    GtAttrList slist = prepareSeparatorComponent();
	    slist.addAttr(new GtAttr("yPos", new GtValue(ypos++)));
	    newList.addAttr(new GtAttr("Button Separator", new GtValue(slist)));
	}

	if (buttons != null) {
	    GtAttrList blist = prepareButtonComponents(buttons); 
	    blist.addAttr(new GtAttr("yPos", new GtValue(ypos++)));
	    newList.addAttr(new GtAttr("buttons", new GtValue(blist)));
	}

        // Add components back in
        GtAttrList newComponents = new GtAttrList();
        newComponents.addAttr(new GtAttr("components", new GtValue(newList)));
        // prepareUserComponents already cleared attrDisplay's values, so this wrapper becomes its
        // only value.
        attrDisplay.addValue(new GtValue(newComponents));
    }

    /**
     * Lays the buttons out in a single grid row, one column per button and centred. Each button's
     * component name and display name is its label, so click commands carry that label.
     */
    protected GtAttrList prepareButtonComponents(String[] buttons)
    {
	GtAttrList blist = new GtAttrList();
	blist.addAttr(new GtAttr("xPos", new GtValue(0)));
	blist.addAttr(new GtAttr("anchor", new GtValue("center")));
	blist.addAttr(new GtAttr("fill", new GtValue("none")));
	blist.addAttr(getInsetsAttr(4, 5, 8, 5));

	GtAttrList layout = new GtAttrList();
	layout.addAttr(new GtAttr("type", new GtValue("grid")));
	// The grid width equals the number of buttons, which keeps them all in one row.
	layout.addAttr(new GtAttr("width", new GtValue(buttons.length)));

	blist.addAttr(new GtAttr("layout", new GtValue(layout)));

	GtAttrList bcomp = new GtAttrList();

	for (int i = 0; i < buttons.length; i++) {
	    GtAttrList bal = new GtAttrList();
	    bal.addAttr(new GtAttr("display_name", new GtValue(buttons[i])));
	    bal.addAttr(new GtAttr("ornament", new GtValue("Button")));
	    bal.addAttr(new GtAttr("label_type", new GtValue("label_skip_extend")));

	    GtValueList vl = new GtValueList();
	    if (modifiedButtons != null) {
		for (int j = 0; j < modifiedButtons.length; j++) {
		    // A button listed in modifiedButtons starts read-only until hasBeenModified re-enables
		    // it.
		    if (buttons[i].equals(modifiedButtons[j])) {
			vl.addValue(new GtValue("ro"));
			break;
		    }
		}
	    }

	    if (defaultButton != null && defaultButton.equals(buttons[i])) {
		vl.addValue(new GtValue("default"));
	    }

	    // A flags attribute is added only when there is at least one flag. For example, with
	    // buttons {OK, Reset, Cancel}, modified {OK, Reset} and default OK, OK gets [ro, default],
	    // Reset gets [ro], and Cancel gets no flags.
	    if (vl.size() > 0) {
		GtAttr flagsAttr = new GtAttr("flags");
		flagsAttr.addValueList(vl);
		bal.addAttr(flagsAttr);
	    }

	    bcomp.addAttr(new GtAttr(buttons[i],
					  new GtValue(bal)));
	}
	blist.addAttr(new GtAttr("components", new GtValue(bcomp)));
	return blist;
    }

    /**
     * Wraps the message text as a Comment ornament anchored northwest and stretched horizontally;
     * it returns null when the dialog has no message.
     */
    protected GtAttrList prepareMessageComponents(GtAttr attrDisplay)
    {
	if (message == null) {
	    return null; // No message
	}

	GtAttrList mcomp = new GtAttrList();
	GtAttrList text = new GtAttrList();
	text.addAttr(new GtAttr ("xPos", new GtValue(0)));
	text.addAttr(new GtAttr ("yPos", new GtValue(0)));
	text.addAttr(new GtAttr ("weightx", new GtValue(1.0f)));
	text.addAttr(new GtAttr ("text", new GtValue(message)));
	text.addAttr(new GtAttr ("ornament", new GtValue("Comment")));
	text.addAttr(new GtAttr ("label_type", new GtValue("label_skip_extend")));
	mcomp.addAttr(new GtAttr ("msg", new GtValue(text)));

	GtAttrList mlist = new GtAttrList();
	mlist.addAttr(new GtAttr ("xPos", new GtValue(0)));
	mlist.addAttr(new GtAttr ("anchor", new GtValue("northwest")));
	mlist.addAttr(new GtAttr ("fill", new GtValue("horizontal")));
	mlist.addAttr(new GtAttr("components", new GtValue(mcomp)));
	return mlist;
    }

    protected GtAttrList prepareSeparatorComponent()
    {
        GtAttrList scomp = new GtAttrList();
	scomp.addAttr(new GtAttr ("xPos", new GtValue(0)));
        scomp.addAttr(new GtAttr("ornament", new GtValue("Separator")));
	scomp.addAttr(new GtAttr ("label_type", new GtValue("label_skip_extend")));
	return scomp;
    }

    /**
     * Same contract as getMessageComponents: the first value's attribute list is returned, and
     * attrDisplay is left with no values.
     */
    protected GtAttrList prepareUserComponents(GtAttr attrDisplay)
    {
        GtAttrList userComponents = null;
        GtValueList values = attrDisplay.getValueList();
        if (values != null && values.size() > 0) {
            GtValue val = values.valueAt(0);
            if (val != null) {
                userComponents = val.getAttrListValue();
            }
            values.removeAllElements(); // Remove before readding
        }
        return userComponents;
    }

    /**
     * The modal show() blocks until the dialog closes, and the result is then read. Closing the
     * window returns No, because windowClosing picks No from the Yes/No set.
     */
    public static String questionDialog(ServiceProvider provider, String question)
    {
        GwtDialog dialog = new GwtDialog(provider, I18N.JI18N("Question"), true, question, questionDialogButtons,
		 			   questionDialogButtons, null, YES_BUTTON, 
					   null, (GtObject)messageDialogMeta.clone(), null);
        dialog.show();
	return dialog.getResult();
    }

    /**
     * Undoes addListeners. The popup listener is removed whenever actions are set, and
     * addListeners creates that listener in the same case.
     */
    private void removeListeners()
    {
	dialog.removeWindowListener(this);
	panel.removeAllGtActionListeners();
	if (modifiedButtons != null) {
	    panel.removeModifiedListener(this);
	}
	if (actions != null) {
	    listener.removeListener();
	}
    }

    /**
     * Replaces the meta, reruns patchDressing on it, rebuilds the panel from it, and then re-wires
     * the listeners to the new components.
     */
    public void resetMeta(GtObject meta)
    {
	this.meta = meta;
	patchDressing(message, buttons, modifiedButtons, defaultButton);

	panel.resetMeta(meta, null);

	removeListeners();
	addListeners();
    }

    public void setDefaultCloseOperation(int operation)
    {
	dialog.setDefaultCloseOperation(operation);
    }

    /**
     * Searches the component tree depth-first for a JButton whose action command equals
     * defaultButton and makes it the root pane's default. If several match, the last one found
     * wins. It returns whether any was found.
     */
    protected boolean setDefaultButton(JComponent comp, boolean buttonFound)
    {
	Component[] ca = comp.getComponents();
	for (int i = 0; i < ca.length; i++) {
	    if (ca[i] instanceof JButton) {
		JButton button = (JButton)ca[i];
		if (defaultButton.equals(button.getActionCommand())) {
		    dialog.getRootPane().setDefaultButton(button);
		    buttonFound = true;
		}
	    }
	    if (ca[i] instanceof JComponent) {
		buttonFound = setDefaultButton((JComponent)ca[i], buttonFound);
	    }
	}
	return buttonFound;
    }

    /**
     * Takes the first component under the dialog's GtFocusTraversalPolicy and returns false when
     * there is none or the focus request fails.
     */
    protected boolean setFocusToFirstComponent()
    {
	Component comp = dialog.getFocusTraversalPolicy().getFirstComponent(dialog);
	if (comp != null) {
	    return comp.requestFocusInWindow();
	}
	return false;
    }


    protected void setResult(String button)
    {
        pressed = button;
    }

    public Dimension getSize()
    {
	return dialog.getSize();
    }

    public void setSize(Dimension size)
    {
	dialog.setSize(size);
    }

    public void setSystemDialog()
    {
	systemDialog = true;
    }	

    protected void setTitle(String title)
    {
	dialog.setTitle(title);
    }

    /**
     * Records the flag only; windowDeactivated acts on it.
     */
    public void keepFront(boolean inFront)
    {
	this.inFront = inFront;
    }

    /**
     * Locks every window for a modal dialog, or only the parent for a non-modal one, and registers
     * the glass pane. For a modal dialog, dialog.show() blocks until the dialog is hidden.
     */
    public void show()
    {
	try {
	    if (provider != null) {
		if (dialog.isModal()) {
		    ((ModalDialogHack)provider).lockAllWindows(true);
		} else {
		    ((ModalDialogHack)provider).lockWindow(true);
		}
		((ModalDialogHack)provider).dialogAddRemove(glasspane, true);
	    }

	    shown = true;
	    dialog.show();
	} finally {
	    // The finally block unlocks a modal dialog even if showing throws; non-modal dialogs stay
	    // locked until dispose.
	    if (provider != null && dialog.isModal()) {
		unlockDialog();
	    }
	}
    }

    /**
     * Reverses show's locking, brings a JDialog parent to the front, and then clears the dialog,
     * callback, glass pane, toolbar, actions, listener and provider. It needs a non-null provider,
     * and afterwards this GwtDialog cannot be shown again.
     */
    public void unlockDialog()
    {
	((ModalDialogHack)provider).dialogAddRemove(glasspane, false);
	if (dialog.isModal()) {
	    ((ModalDialogHack)provider).lockAllWindows(false);
	} else {
	    ((ModalDialogHack)provider).lockWindow(false);
	}
	Window win = ((ModalDialogHack)provider).getParentWindow();
	if (win instanceof JDialog) {
	    win.toFront();
	}
	glasspane.dispose();
	dialog = null;
	callback = null;
	glasspane = null;
	toolBar = null;
	actions = null;
	listener = null;
	provider = null;
    }

    public void updateMeta(GtAttr attr)
    {
	updateMeta(attr, true);
    }

    /**
     * Passing false skips re-attaching listeners, which is only enough when the change adds no new
     * components that need them.
     */
    protected void updateMeta(GtAttr attr, boolean updateListeners)
    {
	panel.updateMeta(attr);

	if (updateListeners) {
	    removeListeners();
	    addListeners();
	}
    }

    /**
     * Handles clicks from the panel. The global consume switch drops them unless this is a system
     * dialog, and info_signed_on/off commands are ignored. The callback runs before any built-in
     * handling and can cancel it.
     */
    public void gtActionPerformed(GtActionEvent e)
    {
        if (Util.getConsumeEvents() && !systemDialog) {
            Debug.println(3, "CONSUMING " + e);
            return;
        }
	if (e.getSource() instanceof ButtonGtOrnamentDisplay) {
	    String button = e.getCommand();

	    if (button.equals("info_signed_on") || button.equals("info_signed_off")) {
		return;
	    }
        }

        // A callback that cancels the event stops the Reset and close handling below, which keeps
        // the dialog open.
        if (callback != null) {
	    callback.gtActionPerformed(e);
	    if (e.isCanceled()) {
		return;
	    }
	}

	if (e.getSource() instanceof ButtonGtOrnamentDisplay) {
	    String button = e.getCommand();
	    // Reset restores the panel and sets every modified button back to read-only, so they wait
	    // for the next modification.
	    if (button.equals(RESET_BUTTON)) {
		panel.reset();
		if (modifiedButtons != null) {
		    String[] mButtons = modifiedButtons;
		    for (int j = 0; j < mButtons.length; j++) {
			GtAttrList al = new GtAttrList();
			al.addAttr(new GtAttr("flags", new GtValue("ro")));
			panel.updateMeta(new GtAttr(mButtons[j], new GtValue(al)));
		    }
		}
	    } else {
		// Only labels in closeButtons close the dialog; any other button leaves it open after the
		// callback.
		if (closeButtons != null) {
		    String [] bestChoice = closeButtons;
		    boolean found = false;
		    for (int i = 0; i < bestChoice.length; i++) {
			if (button.equals(bestChoice[i])) {
			    setResult(e.getCommand());
			    found = true;
			    break;
			}
		    }
		    if (found) {
			dispose();
		    }
		}
	    }
	}
    }

    /**
     * On a modification, each modifiedButtons entry gets an empty flags attribute, which removes
     * "ro" and enables it. This is registered only when modifiedButtons is non-null, so the loop
     * never meets a null array.
     */
    public void hasBeenModified(boolean modified, Object data)
    {
	if (!modified) {
	    return;
	}

	GtAttrList al = new GtAttrList();
	al.addAttr(new GtAttr("flags"));

	for (int i = 0; i < modifiedButtons.length; i++) {
	    GtAttr attr = new GtAttr(modifiedButtons[i], new GtValue(al));
	    panel.updateMeta(attr);
	}
    }

    /**
     * The default button is looked up on activation, when the panel's buttons exist, and the
     * lookup repeats on each activation until one is found.
     */
    public void windowActivated(WindowEvent e)
    {
	if (defaultButton != null && !defaultIsSet) {
	    if (setDefaultButton(panel, false)) {
		defaultIsSet = true;
	    }
	}
    }

    public void windowClosing(WindowEvent e)
    {
	boolean disposeWnd = true;

	// System dialogs ignore the close box entirely; they can only be closed through their buttons.
	if (systemDialog) {
		return;
	}

	if (buttons != null) {
	    String phony = null;
	    // Cancel, Close and No are preferred over OK. For example, {OK, Cancel} gives Cancel and
	    // {OK} gives OK.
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
		phony = CLOSE_DIALOG_BUTTON;
	    }

        GtActionEvent ae = new GtActionEvent(new ButtonGtOrnamentDisplay(), phony, phony, null);
        // When events are being consumed, the callback is skipped, but the result is still set and
        // the dialog disposed.
        if (Util.getConsumeEvents() && !systemDialog) {
            Debug.println(3, "CONSUMING " + e);
        } else if (callback != null) {
	        callback.gtActionPerformed(ae);
        }
	    setResult(phony);
	    disposeWnd = !ae.isCanceled();
	}

	if (disposeWnd) { 
	    dispose();
	}
    }

    public void windowClosed(WindowEvent e) { }

    /**
     * With keepFront set, losing activation pulls the dialog back, except when the newly active
     * window is a Dialog whose accessible name ends in "Integration" or starts with "Create
     * Shortcut".
     */
    public void windowDeactivated(WindowEvent e)
    {
	if (inFront) {
	    Debug.println(3, "WINDOW DEACTIVATED " + e);
	    Window w = e.getOppositeWindow();
	    if (w instanceof Dialog) {
		String name = ((Dialog)w).getAccessibleContext().getAccessibleName();
		if (name != null && (name.endsWith("Integration") ||
			name.startsWith("Create Shortcut"))) {
		    return;
		}
	    }
	    dialog.bringWindowFront();
	}
    }

    public void windowDeiconified(WindowEvent e) { }
    public void windowIconified(WindowEvent e) { }
    public void windowOpened(WindowEvent e) { }

    /**
     * JDialog that sets its preferred width from its title and limits how often it can be brought
     * to the front. It is its own Timer listener, so a deferred request comes back through
     * actionPerformed.
     */
    static class TheDialog extends JDialog implements ActionListener
    {
        FontMetrics metrics;
	Timer pendingFront;
	long lastTimeFront;
	private final GwtDialog gwtDialog;

        TheDialog(GwtDialog gwtDialog, Frame owner, String title, boolean modal)
        {
            super(owner, title, modal);
	    this.gwtDialog = gwtDialog;

            // The title is measured with a bold 14-point Dialog font to estimate its width in the
            // title bar.
            if (metrics == null) {
                Font f = new Font("Dialog", Font.BOLD, 14);
                metrics = Toolkit.getDefaultToolkit().getFontMetrics(f);
            }
	    // Zero-delay timer; bringWindowFront sets its real initial delay each time it starts it.
	    pendingFront = new Timer(0, this);
	    setFocusTraversalPolicy(new GtFocusTraversalPolicy());
        }

        /**
         * Widens the preferred size to at least the title width plus 20 pixels. For example, a
         * 180-pixel title gives a preferred width of at least 200.
         */
        public Dimension getPreferredSize()
        {
            Dimension d = super.getPreferredSize();
            int width = (getTitle() != null ? metrics.stringWidth(getTitle()) : 0)+20;
            if (d.width < width) {
                d.width = width;
            }
	    return d;
        }

	/**
	 * Takes the same widened preferred size as getPreferredSize.
	 */
	public Dimension getMinimumSize()
        {
            Dimension d = super.getPreferredSize();
            int width = (getTitle() != null ? metrics.stringWidth(getTitle()) : 0)+20;
            if (d.width < width) {
                d.width = width;
            }
	    return d;
        }

	/**
	 * After the native window is released, the root pane's children are removed and the root pane
	 * is dropped.
	 */
	public void dispose()
	{
            super.dispose();
	    JRootPane rp = getRootPane();
	    if (rp != null) {
		rp.removeAll();
		setRootPane(null);
	    }
	}

	public void bringWindowFront()
	{
	    // Brings the window to the front at most once per TIMER_DELAY;
	    // a request that comes too soon is deferred with a Swing Timer.
	    long now = System.currentTimeMillis();
	    // If a request comes 1000 ms after the last raise, with TIMER_DELAY at 3000, the delay is
	    // 3000 - 1000 + 300 = 2300 ms. The retry then runs 3300 ms after the last raise and passes
	    // this check.
	    if (now > (lastTimeFront + GwtDialog.TIMER_DELAY)) {
		super.toFront();
		lastTimeFront = now;
	    } else {
		// A timer that is already running is left alone, so a burst of requests causes at most one
		// deferred raise.
		if (!pendingFront.isRunning()) {
		    pendingFront.setInitialDelay(
		        (int)(GwtDialog.TIMER_DELAY -(now - lastTimeFront) + 300));
		    pendingFront.start();
		}
	    }
	}	    

	/**
	 * The timer is stopped before retrying, so it does not repeat and the retry either raises the
	 * window or schedules one new deferral.
	 */
	public void actionPerformed(ActionEvent e)
	{
	    pendingFront.stop();
	    bringWindowFront();
	}
    }

    /**
     * Transparent pane placed over the dialog while it is locked. Its mouse listeners keep mouse
     * events from reaching the components beneath, and it consumes key presses.
     */
    public static class GlassPane extends JPanel implements 
	MouseListener, MouseMotionListener, KeyListener
    {
	/**
	 * Counts nested locks, so the pane shows on the first lock and hides only when every lock is
	 * released.
	 */
	private int windowLockCount;
	private Window window;
	private Component focus;

	public GlassPane(Window window)
	{
	    this.window = window;

	    addMouseListener(this);
	    addMouseMotionListener(this);
	    addKeyListener(this);

	    setOpaque(false);
	}

	public void dispose()
	{
	    removeMouseListener(this);
	    removeMouseMotionListener(this);
	    removeKeyListener(this);
	    focus = null;
	    window = null;
	}

	public void lockGlassPane(boolean lock)
	{
	    if (lock) {
		windowLockCount++;
	    } else {
		windowLockCount--;
	    }

	    // Visibility changes only on the first lock and the last unlock. For example, lock, lock,
	    // unlock, unlock gives counts 1, 2, 1, 0, and the pane is shown at count 1 and hidden at
	    // count 0.
	    if ((!lock && windowLockCount == 0) || 
		(lock && windowLockCount <= 1)) {
	    	setVisible(lock);
		Debug.println(3, (lock ? "LOCK       " : "UN-LOCK ") + window.getName());
	    }
	}

	// Claims to manage focus so the transparent pane does not take
	// focus away from the components of the locked window.
	public boolean isManagingFocus()
	{
	    return true;
	}
	
	public void mouseMoved(MouseEvent e) { }
	public void mouseDragged(MouseEvent e) { }
	public void mouseClicked(MouseEvent e) { }
	public void mouseEntered(MouseEvent e) { }
	public void mouseExited(MouseEvent e) { }
	public void mousePressed(MouseEvent e) { }
	public void mouseReleased(MouseEvent e) { }
	public void keyTyped(KeyEvent e) { }
	/**
	 * Consuming key presses keeps keystrokes from acting on the locked window.
	 */
	public void keyPressed(KeyEvent e) { e.consume(); }
	public void keyReleased(KeyEvent e) { }
    }

    /**
     * Loads a class by name and rethrows a missing class as NoClassDefFoundError. The constructor
     * uses it once to fill the cached gwtDialogClass for icon lookup.
     */
    static Class classForName(String className) {
	try{
	    return Class.forName(className);
	}catch(ClassNotFoundException e){
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
	/**
	 * Window-locking contract that the ServiceProvider passed to GwtDialog must implement, because
	 * the constructor, show and unlockDialog cast the provider to it.
	 */
	public interface ModalDialogHack
	{
	    public void lockWindow(boolean locked);
	    public void lockAllWindows(boolean locked);
	    public void setBusyCursor(boolean busy);
	    public Window getParentWindow();
	    public void dialogAddRemove(GlassPane glassPane, boolean add);
	}
	private static Class gwtDialogClass;
	/**
	 * Minimum time in milliseconds between two raises by bringWindowFront; it is public and shared
	 * by every dialog.
	 */
	public static int TIMER_DELAY = 3000;	
}
