/*
 * Builds and runs the main console window: a panel that stacks a task bar, a menu bar, two tool
 * bars, a task display area, a hidden error label and a status bar in one grid bag column. The
 * static entry path is main, then letsgo, then a one-time login, then a JFrame whose content comes
 * from the service provider. Window, task and font settings are read and written through
 * provider.getUserPref and setUserPref. Scope 1 holds the font preferences and scope 0 holds
 * everything else. Task selection creates one LTaskPanel per task name and reuses it afterwards.
 * The help set, the help broker and the login state are static, so every window opened in the
 * process shares them.
 */
package COM.ralvarex.gwt.framework;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.ChangeSubject;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.ProductContext;
import COM.ralvarex.gwt.api.SelectedAction;
import COM.ralvarex.gwt.api.ToolBarLocation;
import COM.ralvarex.gwt.components.GActionToolBar;
import COM.ralvarex.gwt.components.GInternalFrame;
import COM.ralvarex.gwt.components.GLayeredPane;
import COM.ralvarex.gwt.components.GPanel;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.framework.laf.LJGoodiesCustomLookAndFeel;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtActionListener;
import COM.ralvarex.gwt.gtpanel.GtFocusTraversalPolicy;
import COM.ralvarex.util.Debug;
import COM.ralvarex.util.I18N;
import COM.ralvarex.util.Rebrand;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.help.DefaultHelpBroker;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.help.JHelp;
import javax.help.Popup;
import javax.help.Presentation;
import javax.help.WindowPresentation;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * Each setup method edits the single constraints object inherited from GPanel, applies it to one
 * child and adds that child. A field one step leaves unset keeps the value the previous step gave
 * it, so the order of the setup calls matters.
 */
public class LMainWindow extends GPanel
	implements GwtClientDef, ComponentListener
{
    
    
	// Tool Bars
	GActionToolBar mainToolBar;
	/**
	 * Tool bar for product actions; setupContexts hands it each context's getActions() in turn.
	 */
	GActionToolBar prodToolBar;

	/**
	 * Built lazily and cached by getDefaultActions; cleanupWindow sets it back to null.
	 */
	BasicAction[] defaultActions;
	/**
	 * Name of the task initWindow starts with, and the task ViewParallelAction selects when no
	 * panel is current.
	 */
	String defaultTask = null;

	/**
	 * Maps a task name to its LTaskPanel. newTaskSelected fills it on a task's first selection and
	 * removeTask empties it again.
	 */
	Hashtable taskPanels;
	LMenuBar menuBar;
	LTaskBar taskBar;
	LTaskPanel currentPanel;
	LDisplayPanel displayPanel;
	JLabel errorPanel;
	JPanel statusBar;
	/**
	 * True only for the first window of the process, the one created at login. Closing it closes
	 * every window and exits.
	 */
	boolean primaryWindow;
	/**
	 * Starts false and is handed to LDisplayPanel and ViewParallelAction as their initial mode;
	 * setViewParallelPreferences updates it from the display panel.
	 */
	boolean viewParallel = false;
	LServiceProvider provider;
	/**
	 * Window descriptor whose "name", "task_definition", "product_context_definition" and
	 * "action_definition" attributes drive the product name, the tasks, the contexts and the extra
	 * actions.
	 */
	GtObject windowTaskBar;
	/**
	 * One ProductContext per "product_context_class" value. An entry stays null when its class
	 * cannot be loaded or instantiated.
	 */
	ProductContext[] contextDefs = null;
	/**
	 * Concatenated extra window menu names of all contexts, passed to LMenuBar.
	 */
	String[] extraWindowMenuNames = null;
	String productName = null;

	int windowLockCount;

	/**
	 * Glass pane of this frame. lockWindow and setBusyCursor apply to it and to every dialog pane
	 * in dialogs.
	 */
	GwtDialog.GlassPane glasspane;
	/**
	 * Glass panes of the open dialogs in the order they were registered; the last one belongs to
	 * the dialog getActiveDialog returns.
	 */
	Vector dialogs;

	// Parallel view frames saved by setViewParallelPreferences, and the
	// search pane and tool bar switch used by LCommonActions. This window
	// builds no search pane, so searchPane stays null.
	GtValueList tasklist = null;
	LTaskSearchPane searchPane;
	boolean showToolbar = true;

	/**
	 * Preference names for the view mode, the parallel frame list and tool bar visibility. TITLE,
	 * X, Y, WIDTH and HEIGHT name the attributes of each stored parallel frame entry.
	 */
	public static final String GTA_PREF_WINDOW_VIEW_PARALLEL = "window_view_parallel";
	public static final String GTA_PREF_WINDOW_VIEW_PARALLEL_MODE = "window_view_parallel_mode";
	public static final String GTA_PREF_WINDOW_SHOW_TOOLBAR = "window_show_toolbar";
	public static final String GTA_PREF_TITLE = "title";
	public static final String GTA_PREF_X = "x";
	public static final String GTA_PREF_Y = "y";
	public static final String GTA_PREF_WIDTH = "width";
	public static final String GTA_PREF_HEIGHT = "height";

	/**
	 * Window-menu actions kept as fields so ViewParallelAction can enable them. getDefaultActions
	 * assigns them, so it must run before that action is performed.
	 */
	BasicAction closeWinAction;
	BasicAction closeAllWinAction;
	BasicAction cascadeAction;
	BasicAction tileHorizAction;
	BasicAction tileVertAction;

	/**
	 * Static, so it is shared by all windows. loadProductNameAndContext sets it only while it is
	 * still null, and initWindow overwrites it from the current descriptor.
	 */
	static String onlineHelpLocation = null;
	/**
	 * Help topic names indexed by node help ID. ContentsAction uses entry 0 as the contents page.
	 */
	String[] idmap = null;

	// Help Related Stuff
	private static HelpSet helpSet = null;
	/**
	 * Created once by setHelpBroker from helpSet. It stays null when the help set cannot be found,
	 * which the help actions check before showing anything.
	 */
	protected static  HelpBroker helpBroker = null;
	protected static String helpsetName = null;
	/**
	 * Class name of the JavaHelp presentation that buildHelpWindow loads by reflection for the
	 * Getting Started page.
	 */
	protected static String pres = "javax.help.SecondaryWindow"; //Identifier for getting the presentation.

	// Font preference attribute names and values
	private static String FONT_NAME = I18N.JI18N("Font Name");
	private static String FONT_SIZE = I18N.JI18N("Font Size");
	private static String FONT_BOLD = I18N.JI18N("Font Bold");
	/**
	 * First entry of the font family list. getCurrentState treats it as "no override".
	 */
	private static String DEFAULT_FONT= I18N.JI18N("NMC Default");

	private static String DEFAULT_FONT_FAMILY = I18N.JI18N("Dialog");

	private static int DEFAULT_FONT_SIZE= 10;
	/**
	 * Frame extended state read from the "window_size" preference. letsgo maximizes the frame when
	 * it equals Frame.MAXIMIZED_BOTH.
	 */
	private int windowState = 0;
	/**
	 * Last normal-state bounds of the frame. It is seeded from preferences or this 1000x750
	 * default, then tracked by the component listener methods and saved by saveWindowValues.
	 */
	private Rectangle currentWinRect = new Rectangle(0,0,1000,750);

	/**
	 * Set by any font change in the preference dialog. It is only ever set to true, so after the
	 * first font edit every OK writes all three font preferences.
	 */
	private static boolean fontChanged = false;
	/**
	 * Instance object of the preference dialog, created on first use and refilled by each
	 * performAction.
	 */
	private static GtObject prefDialogInstance = null;
	private static String FONT_PREVIEW_TAREA = I18N.JI18N("Font Preview");
	private static String USER_PREFS_OPIONS_CBOXLIST = I18N.JI18N("Preference Options");
        /**
         * Default locale captured before initLocale forces Locale.US.
         */
        public static Locale originalLocale;

	/**
	 * Opens and handles the User Preferences dialog. performAction loads the current values and
	 * builds the form through getDialogMeta; dialog events come back to gtActionPerformed, which
	 * previews font changes and writes the preferences on OK. It is also registered as the
	 * ChangeSubject for "font family override", reporting the stored family.
	 */
	public static class UserPrefAction extends BasicAction
		implements GtActionListener, ChangeSubject
	{
		private GwtDialog dialog;
		String currentFontFamily;
		int currentFontSize;
		boolean isFontBold;
		/**
		 * One attribute per checkbox label, holding the value at dialog open. On OK the code walks
		 * this list to decide which preference to write for each label.
		 */
		GtAttrList currentPrefs;

		private final String GTA_PREF_WIN_SIZE_LABEL =
			I18N.JI18N("Save my console and administration window sizes and locations.");
		private final String GTA_PREF_LAST_TASK_LABEL =
			I18N.JI18N("Save my last task.");
		private final String GTA_PREF_TAB_COL_LABEL =
			I18N.JI18N("Save my table column selection, order and size.");
		private final String GTA_PREF_SHOW_GETTING_STARTED_LABEL =
			I18N.JI18N("Show Getting Started page on startup.") ;
		private final String GTA_FONT_PREVIEW_TEXT =
			I18N.JI18N("Font Preview Text - ");
		private final String GTA_FONT_GROUP_LABEL =
			I18N.JI18N("Font Preferences");

		private boolean DEFAULT_PREF_VALUE = true;

		private final LMainWindow mainWindow;

		/**
		 * Placed in the View menu with group 20 and weight 30. It registers itself with the
		 * provider so others can query and be notified of font family overrides.
		 */
		public UserPrefAction(LMainWindow mainWindow, LServiceProvider provider)
		{
			super("User Preferences", null,
			      new NamedMenuLocation("View", 20, 30), null, null, provider);
			this.mainWindow = mainWindow;
			currentFontFamily = DEFAULT_FONT_FAMILY;
			currentFontSize = DEFAULT_FONT_SIZE;
			isFontBold = false;
			currentPrefs = new GtAttrList();
			provider.registerSubject("font family override", null, this);
		}

		public boolean hasEllipsis()
		{
			return true;
		}
		/**
		 * Maps a translated checkbox label to its preference name, returning null for any other
		 * string. The labels are compared exactly, so each returned name is written as a scope-0
		 * preference on OK.
		 */
		private String getPrefTag(String pref)
		{
			String retVal = null;
			if( pref.compareTo(GTA_PREF_WIN_SIZE_LABEL) == 0 )
			{
				retVal = "Retain_Window_Sizes";
			}
			if( pref.compareTo(GTA_PREF_LAST_TASK_LABEL) == 0 )
			{
				retVal = "Retain_Last_Task";
			}
			if( pref.compareTo(GTA_PREF_TAB_COL_LABEL) == 0 )
			{
				retVal = "Retain_Table_Columns";
			}
			if( pref.compareTo(GTA_PREF_SHOW_GETTING_STARTED_LABEL) == 0 )
			{
				retVal = "Show_Getting_Started";
			}
			return retVal;

		}
		/**
		 * The family list starts with the default entry, followed by the system families sorted
		 * alphabetically; null and empty names are skipped. A stored preference replaces a field
		 * value only when it is present and non-empty, so the fields otherwise keep their last
		 * value or the class defaults.
		 */
		public void performAction(ActionEvent e)
		{

			String fontPreviewString = GTA_FONT_PREVIEW_TEXT;
			LServiceProvider sp = (LServiceProvider)getServiceProvider();
			GraphicsEnvironment ge = GraphicsEnvironment.
				getLocalGraphicsEnvironment();
			String[] fonts = ge.getAvailableFontFamilyNames();
			Arrays.sort(fonts);
			GtValueList fontDomain = new GtValueList();
			fontDomain.addValue(new GtValue(DEFAULT_FONT));

			for( int i = 0; i < fonts.length; i++)
			{
				if( fonts[i] != null &&
				    fonts[i].compareTo("") != 0)
					fontDomain.addValue(new GtValue(fonts[i]));
			}

			// Reused across openings, so attributes added below are written into the same object
			// each time.
			if( prefDialogInstance == null)
				prefDialogInstance = new GtObject();

			// Font preferences use scope 1. The window options below use scope 0.
			GtValueList vl = mainWindow.provider.getUserPref(1, "pref_font_family");
			if( vl != null && vl.size() >0)
				currentFontFamily = vl.getFirstValue().getStringValue();
			prefDialogInstance.addAttr(new GtAttr(FONT_NAME,
							new GtValue(currentFontFamily)));

			vl = mainWindow.provider.getUserPref(1, "pref_font_size");
			if( vl != null && vl.size() >0)
				currentFontSize = vl.getFirstValue().getIntValue();
			prefDialogInstance.addAttr(new GtAttr(FONT_SIZE,
							new GtValue(currentFontSize)));

			vl = mainWindow.provider.getUserPref(1, "pref_font_bold");
			if( vl != null && vl.size() >0)
				isFontBold = vl.getFirstValue().getBooleanValue();
			prefDialogInstance.addAttr(new GtAttr(FONT_BOLD,
							new GtValue(isFontBold)));

			GtValueList cboxDomain = new GtValueList();
			cboxDomain.addValue(new GtValue(GTA_PREF_WIN_SIZE_LABEL));
			cboxDomain.addValue(new GtValue(GTA_PREF_LAST_TASK_LABEL));
			cboxDomain.addValue(new GtValue(GTA_PREF_TAB_COL_LABEL));
			cboxDomain.addValue(new GtValue(GTA_PREF_SHOW_GETTING_STARTED_LABEL));

			// Holds only the labels currently checked; the checkbox list uses this value list as
			// its selection.
			GtAttr cboxAttr = new GtAttr(USER_PREFS_OPIONS_CBOXLIST,
						     6);
			// The helper getters return false when the preference is missing, so an unset option
			// shows unchecked.
			boolean tmpBool = mainWindow.getWinPreferenceValue();
				if( tmpBool)		cboxAttr.addValue(new GtValue(GTA_PREF_WIN_SIZE_LABEL));
				currentPrefs.add(new GtAttr(GTA_PREF_WIN_SIZE_LABEL, new GtValue(tmpBool)));

				tmpBool = mainWindow.getLastTaskPreferenceValue();
				if( tmpBool) cboxAttr.addValue(new GtValue(GTA_PREF_LAST_TASK_LABEL));
				currentPrefs.add(new GtAttr(GTA_PREF_LAST_TASK_LABEL, new GtValue(tmpBool)));

				tmpBool = mainWindow.getSaveTableColumnPreferenceValue();
				if( tmpBool) cboxAttr.addValue(new GtValue(GTA_PREF_TAB_COL_LABEL));
				currentPrefs.add(new GtAttr(GTA_PREF_TAB_COL_LABEL, new GtValue(tmpBool)));

				// Read directly here, so a missing Show_Getting_Started value leaves the box
				// unchecked.
				vl = mainWindow.provider.getUserPref(0, "Show_Getting_Started");
				boolean isOn = false;
				if( vl != null && vl.size() >0)
				{
					isOn = vl.getFirstValue().getBooleanValue();
					if( isOn) cboxAttr.addValue(new GtValue(GTA_PREF_SHOW_GETTING_STARTED_LABEL));
				}
				currentPrefs.add(new GtAttr(GTA_PREF_SHOW_GETTING_STARTED_LABEL, new GtValue(isOn)));
				prefDialogInstance.addAttr(cboxAttr);
				GtObject meta = getDialogMeta(fontDomain, cboxDomain);
				// The third button's text must match the "Reset to Defaults" command tested in
				// gtActionPerformed.
				String[] buttons = new String[3];
				buttons[0] = GwtDialog.OK_BUTTON;
				buttons[1] = GwtDialog.CANCEL_BUTTON;
				buttons[2] = "Reset to Defaults";
				dialog = new GwtDialog(sp, I18N.JI18N("User Preferences"),
					true,
					null, buttons, GwtDialog.okcanButtons,
					GwtDialog.okcanModifiedButtons,
					GwtDialog.OK_BUTTON, this, meta,
					prefDialogInstance);
				dialog.setSize(new Dimension(600, 440));
				dialog.show();

		}

		/**
		 * Sets the family combo value and sends the preview its new font name and text through
		 * updateMeta. A null family does nothing. currentFontFamily is not changed, so later
		 * selections are still compared with the value loaded when the dialog opened.
		 */
		private void initFontFamilyWidgets(String family)
		{
			if( family != null )
			{
				GtAttrList al = new GtAttrList();
				al.addAttr(new GtAttr("font name", new GtValue(family)));
				al.addAttr(new GtAttr("text", new GtValue(GTA_FONT_PREVIEW_TEXT + family)));
				dialog.getPanel().setAttr(FONT_NAME, new GtAttr(FONT_NAME, new GtValue(family)));
				dialog.getPanel().updateMeta(new GtAttr(FONT_PREVIEW_TAREA, new GtValue(al)));
			}
		}

		/**
		 * Sets the size combo and changes only the preview's "font size"; the other preview
		 * settings stay as they were.
		 */
		private void initFontSizeWidgets(int size)
		{
			GtAttrList al = new GtAttrList();
			al.addAttr(new GtAttr("font size", new GtValue(size)));
			dialog.getPanel().setAttr(FONT_SIZE, (new GtAttr(FONT_SIZE, new GtValue(size))));
			dialog.getPanel().updateMeta(new GtAttr(FONT_PREVIEW_TAREA, new GtValue(al)));
		}

		/**
		 * Maps the flag to the preview's "bold" or "regular" style and sets the checkbox value.
		 */
		private void initFontBoldWidgets(boolean state)
		{
			GtAttrList al = new GtAttrList();
			if( state)
				al.addAttr(new GtAttr("font style", new GtValue("bold")));
			else
				al.addAttr(new GtAttr("font style", new GtValue("regular")));
			dialog.getPanel().setAttr(FONT_BOLD, (new GtAttr(FONT_BOLD, new GtValue(state))));
			dialog.getPanel().updateMeta(new GtAttr(FONT_PREVIEW_TAREA, new GtValue(al)));
		}


		/**
		 * Puts the form back to the default font and checks the first three options, leaving
		 * Getting Started unchecked. Nothing is written to preferences until OK.
		 */
		private void resetToDefaults()
		{
			initFontFamilyWidgets(DEFAULT_FONT_FAMILY);
			initFontSizeWidgets(DEFAULT_FONT_SIZE);
			initFontBoldWidgets(false);
			GtValueList vl = new GtValueList();
			vl.add(new GtValue(GTA_PREF_WIN_SIZE_LABEL));
			vl.add(new GtValue(GTA_PREF_LAST_TASK_LABEL));
			vl.add(new GtValue(GTA_PREF_TAB_COL_LABEL));
			GtAttr cboxAttr = new GtAttr(LMainWindow.USER_PREFS_OPIONS_CBOXLIST);
			cboxAttr.addValueList(vl);
			dialog.getPanel().setAttr( LMainWindow.USER_PREFS_OPIONS_CBOXLIST, cboxAttr);
		}

		/**
		 * Handles dialog events in order: Cancel, Reset, the three font selections, then OK. A
		 * font selection updates the preview only when it differs from the loaded value. For
		 * example, picking size "12" while currentFontSize is 10 parses to 12, refreshes the
		 * preview and sets fontChanged. Size data arrives as a String and bold as a Boolean.
		 */
		public void gtActionPerformed(GtActionEvent e)
		{

			if (e.getCommand().equals(GwtDialog.CANCEL_BUTTON))
			{
				dialog.dispose();
			}
			else if (e.getCommand().equals("Reset to Defaults"))
			{
				resetToDefaults();
			}
			else if (e.getName().equals(FONT_NAME) &&
				 e.getCommand().equals("selectionChanged"))
			{
			  String ff = (String)e.getData();
			  if( ff.compareTo(currentFontFamily) != 0 )
			    {
			      initFontFamilyWidgets(ff);
			      fontChanged= true;
			    }
			}
			else if (e.getName().equals(FONT_SIZE) &&
				 e.getCommand().equals("selectionChanged"))
			{
			  String sizeString = (String)e.getData();
			  if( currentFontSize != Integer.parseInt(sizeString) )
			    {
			      initFontSizeWidgets(Integer.parseInt(sizeString));
			      fontChanged = true;
			    }
			}
			else if (e.getName().equals(FONT_BOLD) &&
				 e.getCommand().equals("selectionChanged"))
			{
			  Boolean isBold = (Boolean) e.getData();
			  if( isFontBold != isBold.booleanValue() )
			    {
			      initFontBoldWidgets(isBold);
			      fontChanged = true;
			    }
			}
			else if (e.getCommand().equals(GwtDialog.OK_BUTTON))
			{
				// handle the font related stuff first
				GtObject result = dialog.getObject(null);
				// No result object means there is nothing to store, so no preference is written.
				if( result == null) return;

				// All three font preferences are written together. The look and feel is then
				// rebuilt and listeners of "font family override" receive the family name, or null
				// when none was returned.
				if( fontChanged )
				{
					GtValue newFontFamily = result.
						getAttrList().
						getSingleValueForAttr(FONT_NAME);
					GtValueList vl = new GtValueList();
					vl.add(newFontFamily);
					mainWindow.provider.
						setUserPref(1,"pref_font_family",vl);

					GtValue newFontSize = result.
						getAttrList().
						getSingleValueForAttr(FONT_SIZE);
					GtValueList vl2 = new GtValueList();
					vl2.add(newFontSize);
					mainWindow.provider.
						setUserPref(1,"pref_font_size",vl2);

					GtValue newFontBold = result.
						getAttrList().
						getSingleValueForAttr(FONT_BOLD);
					GtValueList vl3 = new GtValueList();
					vl3.add(newFontBold);
					mainWindow.provider.
						setUserPref(1,"pref_font_bold",vl3);

					// pass the new font settings on to the look and feel
					if (newFontFamily != null ||
					    newFontSize != null ||
					    newFontBold != null )
					{
						LServiceProvider sp = (LServiceProvider)getServiceProvider();
						sp.updateFontFamily(newFontFamily, newFontSize, newFontBold);
						sp.notifyChanged("font family override", null,
								 newFontFamily == null ?  null : newFontFamily.getStringValue());
					}
				}
				// now I will handle the checkbox stuff
				// by iterating through all the checkboxes and checking their state
				GtValueList prefSaveList = result.getAttrList().getAttr(LMainWindow.USER_PREFS_OPIONS_CBOXLIST).getValueList();
				Enumeration ePrefs = currentPrefs.attributes();
				while( ePrefs.hasMoreElements())
				    {
					boolean found = false;
					GtAttr tmpAttr = (GtAttr)ePrefs.nextElement();
					GtValueList valList = new GtValueList();
					String prefString = tmpAttr.getName();

					if( prefString != null )
					{
						if( prefSaveList != null )
						{
							for( int i = 0; i < prefSaveList.size() && !found; i++)
							{
								GtValue prefValue = prefSaveList.valueAt(i);
								String prefLabel = prefValue.getStringValue();
								if( prefLabel.compareTo(prefString) == 0 )
								{
									found = true;
								}
							}
						}
						valList.add(new GtValue(found));
						// now set the preference
						mainWindow.provider.setUserPref(0, getPrefTag(prefString), valList);
 					}

				}
			}
		}

		/**
		 * Ignores the key and returns the stored family. It returns null when no family preference
		 * exists or when the stored value is the default entry, meaning no override.
		 */
		public Object getCurrentState(String key)
		{
			GtValueList fontPref = mainWindow.provider.
				getUserPref(1, "pref_font_family");
			String fontFamilyString = null;
			if( fontPref != null )
			{
				GtValue fontFamily = fontPref.getFirstValue();
				if( !fontFamily.getStringValue().equals(DEFAULT_FONT))
					fontFamilyString = fontFamily.getStringValue();

			}
			return fontFamilyString;
		}

		public void notifyChanged(String key, Object arg)
		{
		}

		/**
		 * Builds the form descriptor nested as display_desc, attribute_display, components, Panel,
		 * components. The top row holds a group box with the family combo, size combo and bold
		 * checkbox at xPos 0 to 2, and the preview three columns wide below them. The checkbox
		 * list sits at yPos 2, also three columns wide. Component names equal the instance
		 * attribute names, which is how values bind to controls.
		 */
		public GtObject getDialogMeta(GtValueList fontDomain, GtValueList cboxDomain)
		{
			GtObject meta = new GtObject();
			GtAttrList display = new GtAttrList();
			GtAttrList components = new GtAttrList();
			GtAttrList panel = new GtAttrList();

			GtAttrList clist = new GtAttrList();
			GtAttrList fontComp = new GtAttrList();
			GtAttrList fontGroup = new GtAttrList();
			GtAttrList fontFamilyDropDown = new GtAttrList();
			GtAttrList prefOptions = new GtAttrList();

			GtAttr insets = new GtAttr("insets");
			GtValueList vlInsets = new GtValueList();

			GtAttrList innerComponents = new GtAttrList();

			// adding the font group container
			fontGroup.addAttr(new GtAttr("xPos", new GtValue(0)));
			fontGroup.addAttr(new GtAttr("yPos", new GtValue(0)));
			fontGroup.addAttr(new GtAttr("label_type", new GtValue("group_box_extend")));
			fontGroup.addAttr(new GtAttr("display_name", new GtValue(GTA_FONT_GROUP_LABEL)));


			fontFamilyDropDown.addAttr(new GtAttr("xPos", new GtValue(0)));
			fontFamilyDropDown.addAttr(new GtAttr("yPos", new GtValue(0)));
			fontFamilyDropDown.addAttr(new GtAttr("control", new GtValue("ComboBox")));
			GtAttr domain = new GtAttr("domain");
			domain.addValueList(fontDomain);
			fontFamilyDropDown.addAttr(domain);
			fontComp.addAttr(new GtAttr(FONT_NAME,new GtValue(fontFamilyDropDown)));

			GtAttrList fontSize = new GtAttrList();
			fontSize.addAttr(new GtAttr("xPos", new GtValue(1)));
			fontSize.addAttr(new GtAttr("yPos", new GtValue(0)));
			fontSize.addAttr(new GtAttr("control", new GtValue("ComboBox")));
			// Fixed list of offered sizes. Typed int so the combo returns whole numbers that
			// gtActionPerformed can parse.
			GtValueList sizeVl = new GtValueList();
			sizeVl.addValue(new GtValue(8));
			sizeVl.addValue(new GtValue(9));
			sizeVl.addValue(new GtValue(10));
			sizeVl.addValue(new GtValue(11));
			sizeVl.addValue(new GtValue(12));
			sizeVl.addValue(new GtValue(14));
			sizeVl.addValue(new GtValue(16));
			sizeVl.addValue(new GtValue(18));
			sizeVl.addValue(new GtValue(20));
			domain = new GtAttr("domain");
			domain.addValueList(sizeVl);
			fontSize.addAttr(domain);
			fontSize.addAttr(new GtAttr("type", new GtValue("int")));
			fontComp.addAttr(new GtAttr(FONT_SIZE,new GtValue(fontSize)));

			GtAttrList fontBold = new GtAttrList();
			fontBold.addAttr(new GtAttr("xPos", new GtValue(2)));
			fontBold.addAttr(new GtAttr("yPos", new GtValue(0)));
			fontBold.addAttr(new GtAttr("type", new GtValue("boolean")));
			fontBold.addAttr(new GtAttr("control", new GtValue("CheckBox")));
			fontComp.addAttr(new GtAttr(FONT_BOLD, new GtValue(fontBold)));


			GtAttrList previewTArea = new GtAttrList();
			previewTArea.addAttr(new GtAttr("ornament", new GtValue("Comment")));
			previewTArea.addAttr(new GtAttr("fill", new GtValue("both")));
			previewTArea.addAttr(new GtAttr("weightx", new GtValue(1.0f)));
			previewTArea.addAttr(new GtAttr("xPos", new GtValue(0)));
			previewTArea.addAttr(new GtAttr("yPos", new GtValue(1)));
			previewTArea.addAttr(new GtAttr("width", new GtValue(3)));
			previewTArea.addAttr(new GtAttr("label_type", new GtValue("label_skip_extend")));
			// The preview starts from the fields loaded in performAction, so it shows the stored
			// font before any change.
			previewTArea.addAttr(new GtAttr("font name", new GtValue(currentFontFamily)));
			previewTArea.addAttr(new GtAttr("font size", new GtValue(currentFontSize)));

			if( isFontBold)
				previewTArea.addAttr(new GtAttr("font style", new GtValue("bold")));
			else
				previewTArea.addAttr(new GtAttr("font style", new GtValue("regular")));
			previewTArea.addAttr(new GtAttr("text", new GtValue(GTA_FONT_PREVIEW_TEXT+ currentFontFamily)));
			fontComp.addAttr(new GtAttr(FONT_PREVIEW_TAREA, new GtValue(previewTArea)));

			fontGroup.addAttr(new GtAttr("components", new GtValue(fontComp)));
			clist.addAttr(new GtAttr("components", new GtValue(fontGroup)));

			// done with font attributes, now start with the check box list attributes

			prefOptions.addAttr(new GtAttr("xPos", new GtValue(0)));
			prefOptions.addAttr(new GtAttr("yPos", new GtValue(2)));
			prefOptions.addAttr(new GtAttr("width", new GtValue(3)));

			insets = new GtAttr("insets");
			vlInsets = new GtValueList();
			vlInsets.addValue(new GtValue(10));
			vlInsets.addValue(new GtValue(10));
			vlInsets.addValue(new GtValue(10));
			vlInsets.addValue(new GtValue(10));
			insets.addValueList(vlInsets);
			prefOptions.addAttr(insets);

			prefOptions.addAttr(new GtAttr("control", new GtValue("CheckBoxList")));
			prefOptions.addAttr(new GtAttr("rows", new GtValue(5)));
			prefOptions.addAttr(new GtAttr("label_type", new GtValue("label_top")));

			domain = new GtAttr("domain", 6);
			domain.addValueList(cboxDomain);
			prefOptions.addAttr(domain);

			clist.addAttr( new GtAttr(USER_PREFS_OPIONS_CBOXLIST, new GtValue(prefOptions)));
			// panel stuff

			innerComponents.addAttr(new GtAttr("components", new GtValue(clist)));



			// panel insets

			GtAttr panelInsets = new GtAttr("insets");
			vlInsets = new GtValueList();
			vlInsets.addValue(new GtValue(20));
			vlInsets.addValue(new GtValue(10));
			vlInsets.addValue(new GtValue(15));
			vlInsets.addValue(new GtValue(10));
			panelInsets.addValueList(vlInsets);
			innerComponents.addAttr(panelInsets); 
			
			panel.addAttr(new GtAttr("Panel", new GtValue(innerComponents)));
			components.addAttr(new GtAttr("components", new GtValue(panel)));

			display.addAttr(new GtAttr("attribute_display", new GtValue(components)));

			meta.addAttr(new GtAttr("display_desc", new GtValue(display)));

			return meta;
		}

	}

	/**
	 * Shows help for what is on screen, from the Help menu or the tool bar. The topic starts as
	 * the current task's help ID name. It is replaced by idmap[helpID] when the first selected
	 * navigation node has a help ID other than -1 or 0. For example, a node with help ID 5 shows
	 * idmap[5], while ID 0 keeps the task's topic.
	 */
	public static class ContextSensitiveHelpAction extends BasicAction
	{
		private final LMainWindow mainWindow;

		public ContextSensitiveHelpAction(LMainWindow mainWindow, LServiceProvider provider)
		{
			super("Help On Screen",
			      "i_tool_help_18",
			      new NamedMenuLocation("Help", 10, 20),
			      new ToolBarLocation(10,40), null, provider );
			this.mainWindow = mainWindow;
		}

		public void performAction(ActionEvent e)
		{
			// Loads the help set on first use from the shared online help location.
			if( mainWindow.helpSet == null )
			{
				helpsetName = mainWindow.onlineHelpLocation;
				setHelpBroker();
			}
			String helpString = null;
			if(mainWindow.currentPanel != null)
				helpString  = mainWindow.currentPanel.getTaskHelpIDName();

			int helpID = -1;
			NavigationNode node = null;

			if( mainWindow.currentPanel!= null &&
			    mainWindow.currentPanel.getSelection() != null &&
			    (node = mainWindow.currentPanel.getSelection()[0]) != null&&
			    node != null && node.getHelpID() != -1 )
			{
				helpID = node.getHelpID();
			}
			if( helpID != 0 && helpID != -1)
				helpString = mainWindow.idmap[helpID];

			LServiceProvider sp = (LServiceProvider)getServiceProvider();
			sp.showHelpID(helpString);
		}
	}
	/**
	 * Loads the help set if needed. It returns without showing anything when no broker could be
	 * created; otherwise it shows the topic in idmap[0].
	 */
	public static class ContentsAction extends BasicAction
	{
		private final LMainWindow mainWindow;

		public ContentsAction(LMainWindow mainWindow, LServiceProvider provider)
		{
			super("Contents and Index",
			      null, new NamedMenuLocation("Help", 10, 10), null, null, provider );
			this.mainWindow = mainWindow;
		}
		public void performAction(ActionEvent e)
		{
			if ( mainWindow.helpSet == null ) {
			   helpsetName = mainWindow.onlineHelpLocation;
			   setHelpBroker();
			}
			Debug.println(3, "Help broker: " + mainWindow.helpBroker);
			if( mainWindow.helpBroker == null )
			    return;

			LServiceProvider sp = (LServiceProvider)getServiceProvider();
			sp.showHelpID(mainWindow.idmap[0]); // show the contents page
		}
	}

	/**
	 * The checkbox reads "Do not show", so the stored Show_Getting_Started value is the opposite
	 * of its selection.
	 */
	static class CheckBoxListener implements ActionListener
	  {
	    LServiceProvider provider;

	    CheckBoxListener(LServiceProvider provider)
	      {
		this.provider = provider;
	      }

	    public void actionPerformed(ActionEvent e)
	      {
		GtValueList vl = new GtValueList();
		JCheckBox cb = (JCheckBox) e.getSource();
		vl.addValue(new GtValue(! cb.isSelected()));
		provider.setUserPref(0, "Show_Getting_Started", vl);
	      }
	  }

	/**
	 * Like the other four Window-menu actions, it forwards to the display panel. It is created
	 * disabled and enabled by ViewParallelAction only while parallel view is on.
	 */
	public static class TileVertAction extends BasicAction
	{
		private final LMainWindow mainWindow;

		public TileVertAction(LMainWindow mainWindow)
		{
			super("Tile Vertically", null,
			      new NamedMenuLocation("Window", 20, 30), null, null);
			this.mainWindow = mainWindow;
		}

		public void performAction(ActionEvent e)
		{
			mainWindow.displayPanel.tileWindowsVertically();
		}
	}

	/**
	 * Window menu group 20, placed after Cascade and before Tile Vertically by weight.
	 */
	public static class TileHorizAction extends BasicAction
	{
		private final LMainWindow mainWindow;

		public TileHorizAction(LMainWindow mainWindow)
		{
			super("Tile Horizontally", null,
			      new NamedMenuLocation("Window", 20, 20), null, null);
			this.mainWindow = mainWindow;
		}

		public void performAction(ActionEvent e)
		{
			mainWindow.displayPanel.tileWindowsHorizontally();
		}
	}

	/**
	 * Window menu group 20 with the lowest weight, so it is listed first in its group.
	 */
	public static class CascadeAction extends BasicAction
	{
		private final LMainWindow mainWindow;

		public CascadeAction(LMainWindow mainWindow)
		{
			super("Cascade", null,
			      new NamedMenuLocation("Window", 20, 10), null, null);
			this.mainWindow = mainWindow;
		}

		public void performAction(ActionEvent e)
		{
			mainWindow.displayPanel.cascadeWindows();
		}
	}

	/**
	 * Closes every internal frame of the display panel through closeAllWindows.
	 */
	public static class CloseAllWinAction extends BasicAction
	{
		private final LMainWindow mainWindow;

		public CloseAllWinAction(LMainWindow mainWindow)
		{
			super("Close All", null,
			      new NamedMenuLocation("Window", 10, 20), null, null);
			this.mainWindow = mainWindow;
		}

		public void performAction(ActionEvent e)
		{
			mainWindow.displayPanel.closeAllWindows();
		}
	}

	/**
	 * Closes only the current internal frame, in group 10 ahead of Close All.
	 */
	public static class CloseWinAction extends BasicAction
	{
		private final LMainWindow mainWindow;

		public CloseWinAction(LMainWindow mainWindow)
		{
			super("Close", null,
			      new NamedMenuLocation("Window", 10, 10), null, null);
			this.mainWindow = mainWindow;
		}

		public void performAction(ActionEvent e)
		{
			mainWindow.displayPanel.closeCurrentWindow();
		}
	}

	/**
	 * Toggles between tabbed and parallel display of the task panels. After switching, it re-adds
	 * each cached panel so it exists in the new mode. If no task is current, it selects the
	 * default task instead. Finally it enables the five Window-menu actions only when parallel
	 * view is on.
	 */
	public static class ViewParallelAction extends SelectedAction
	{
		private final LMainWindow mainWindow;

		public ViewParallelAction(LMainWindow mainWindow)
		{
			super("View Parallel", null,
			      new NamedMenuLocation("View", 10, 10), null, null, false);
			this.mainWindow = mainWindow;
			super.setSelected(mainWindow.viewParallel);
		}

		public void performAction(ActionEvent e)
		{
			// From here on, getSelected() is read as the mode to switch to.
			super.performAction(e);
			mainWindow.displayPanel.setDisplayMode(getSelected());

			if (mainWindow.currentPanel != null)
			{
				// re-add all task panels, the current one last so it stays on top
				LTaskPanel lastPanel = mainWindow.currentPanel;
				Enumeration ePanels = mainWindow.taskPanels.elements();
				while (ePanels.hasMoreElements())
				{
					LTaskPanel nextPanel = (LTaskPanel)ePanels.nextElement();
					if (nextPanel != lastPanel)
					{
						mainWindow.displayPanel.addTask(nextPanel);
						mainWindow.displayPanel.showTask(nextPanel.getTaskName());
					}
				}
				mainWindow.displayPanel.addTask(lastPanel);
				mainWindow.displayPanel.showTask(lastPanel.getTaskName());
			}
			else
				mainWindow.newTaskSelected(mainWindow.defaultTask, false);

			mainWindow.closeWinAction.setEnabled(getSelected());
			mainWindow.closeAllWinAction.setEnabled(getSelected());
			mainWindow.cascadeAction.setEnabled(getSelected());
			mainWindow.tileHorizAction.setEnabled(getSelected());
			mainWindow.tileVertAction.setEnabled(getSelected());
		}
	}

	/**
	 * Edit-menu action created disabled, at weight 40 after Copy and Cut.
	 */
	public static class PasteAction extends BasicAction
	{
		private final LMainWindow mainWindow;

		public PasteAction(LMainWindow mainWindow)
		{
			super("Paste", null,
			      new NamedMenuLocation("Edit", 10, 40), null, null);
			this.mainWindow = mainWindow;
			setEnabled(false);
		}

		public void performAction(ActionEvent e)
		{
			System.out.println("EDIT-Paste");
		}
	}

	public static class CutAction extends BasicAction
	{
		private final LMainWindow mainWindow;

		public CutAction(LMainWindow mainWindow)
		{
			super("Cut", null,
			      new NamedMenuLocation("Edit", 10, 20), null, null);
			this.mainWindow = mainWindow;
			setEnabled(false);
		}

		public void performAction(ActionEvent e)
		{
			System.out.println("EDIT-Cut");
		}
	}

	public static class CopyAction extends BasicAction
	{
		private final LMainWindow mainWindow;

		public CopyAction(LMainWindow mainWindow)
		{
			super("Copy", null,
			      new NamedMenuLocation("Edit", 10, 10), null, null);
			this.mainWindow = mainWindow;
			setEnabled(false);
		}

		public void performAction(ActionEvent e)
		{
			System.out.println("EDIT-Copy");
		}
	}

	/**
	 * Delete, Properties and New each sit in the File menu and also on the main tool bar, at tool
	 * bar weights 30, 20 and 10.
	 */
	public static class DeleteAction extends BasicAction
	{
		private final LMainWindow mainWindow;

		public DeleteAction(LMainWindow mainWindow)
		{
			super("Delete", "i_tool_delete_18",
			      new NamedMenuLocation("File", 10, 30),
			      new ToolBarLocation(10, 30), null);
			this.mainWindow = mainWindow;
			setEnabled(false);
		}

		public void performAction(ActionEvent e)
		{
			System.out.println("EDIT-Delete");
		}
	}

	public static class EditAction extends BasicAction
	{
		private final LMainWindow mainWindow;

		public EditAction(LMainWindow mainWindow)
		{
			super("Properties", "i_tool_properties_18",
			      new NamedMenuLocation("File", 10, 20),
			      new ToolBarLocation(10, 20), null);
			this.mainWindow = mainWindow;
			setEnabled(false);
		}

		public boolean hasEllipsis()
		{
			return true;
		}

		public void performAction(ActionEvent e)
		{
			System.out.println("EDIT-Edit");
		}
	}

	public static class CreateAction extends BasicAction
	{
		private final LMainWindow mainWindow;

		public CreateAction(LMainWindow mainWindow)
		{
			super("New", "i_tool_new_18",
			      new NamedMenuLocation("File", 10, 10),
			      new ToolBarLocation(10, 10), null);
			this.mainWindow = mainWindow;
			setEnabled(false);
		}

		public void performAction(ActionEvent e)
		{
			System.out.println("EDIT-Create");
		}
	}

	/**
	 * Closes this window. The primary window asks the provider to close all application windows;
	 * any other window disposes only its own frame.
	 */
	public static class CloseAction extends BasicAction
	{
		private final LMainWindow mainWindow;

		public CloseAction(LMainWindow mainWindow, LServiceProvider provider)
		{
			super("Close", null,
			      new NamedMenuLocation("File", 40, 10), null, null, provider);
			this.mainWindow = mainWindow;
		}

		public void performAction(ActionEvent e)
		{
			// The window's closing step, as the close box takes it: the geometry is saved while
			// the frame still exists, and the services are cleaned up.
			mainWindow.windowClosing();

			LServiceProvider sp = (LServiceProvider)getServiceProvider();
			if (mainWindow.isPrimaryWindow())
				sp.closeAllApplicationWindows();
			else
				mainWindow.frame.dispose();
		}
	}

    /**
     * Saves the current default locale, forces Locale.US as the default, then registers the
     * "gwt_rb" resource bundle. letsgo calls it only before the first login.
     */
    static void initLocale ()
        {
        	originalLocale = Locale.getDefault();
        	Locale.setDefault(Locale.US);
        	I18N.registerBundle("gwt_rb");
        }


  /**
   * Order matters here. The product name and contexts are loaded before the extra menu names that
   * depend on contextDefs. Preferences, including the font look and feel, are applied before any
   * child component is built. Non-primary windows drop the "Start" menu, and the frame gets no
   * JMenuBar because menuBar is placed inside this panel. taskPanels exists only after the
   * constructor ends.
   */
  public LMainWindow(JFrame frame, LServiceProvider provider,
		       GtObject windowTaskBar, boolean primaryWindow)
  {
  
  	this.frame = frame;
  	this.provider = provider;
  	this.primaryWindow = primaryWindow;

  	// Registered first so the provider can reach this window while the rest of the window is
  	// built.
  	provider.setMainWindow(this);

  	this.windowTaskBar = windowTaskBar;
  	loadProductNameAndContext(windowTaskBar);
  	loadExtraWindowMenuNames(contextDefs);
  	loadUserPreferences();
  	menuBar = new LMenuBar(extraWindowMenuNames);

  	if( !primaryWindow )
  	  {
  	    int index_start = 0;
	
    
  	    index_start = LMenuBar.findStringIndex( LMenuBar.DEFAULT_MENU_NAMES,"Start");
	
  	    menuBar.remove(index_start);

  	  }
  	frame.getRootPane().setJMenuBar(null);

  	if (primaryWindow)
  	  JOptionPane.setRootFrame(frame);
	
  	// glass panes of the open dialogs
  	glasspane = new GwtDialog.GlassPane(frame);
  	dialogs = new Vector();

  	frame.getRootPane().setGlassPane(glasspane);

  	setBorder(null);
	
  	getConstraints().fill = GridBagConstraints.BOTH;
  	getConstraints().gridy = 1;
  	getConstraints().weighty = 1.0;
    
	setupTaskBar();
  	setupMenuBar();
  	setupToolBars();
  	setupDisplayPanel();
  	setupErrorPanel();
  	setupStatusBar();

  	taskPanels = new Hashtable();
  }

	/**
	 * Records the size only while the frame is not maximized. The position is updated only when
	 * both coordinates are positive, so a frame at (-4, -4) keeps its previous x and y while the
	 * new size is still taken.
	 */
	public void componentResized(ComponentEvent e)
	{
		Rectangle rect = frame.getBounds();

		if( frame.getExtendedState() != Frame.MAXIMIZED_BOTH )
		{ 
			currentWinRect.width = rect.width;
			currentWinRect.height = rect.height;

			if( rect.x > 0 && rect.y > 0 ) {
				currentWinRect.x = rect.x;
				currentWinRect.y = rect.y;
			}
		}
	}

	/**
	 * Replaces the whole rectangle, size included, with the frame bounds when the frame is not
	 * maximized and both coordinates are positive.
	 */
	public void componentMoved(ComponentEvent e)
	{
		Rectangle rect = frame.getBounds();

		if( frame.getExtendedState() != Frame.MAXIMIZED_BOTH ) {	
			if( rect.x > 0 && rect.y > 0 )
				currentWinRect = rect;
		}
	}

	public void componentHidden(ComponentEvent e) {}
	public void componentShown (ComponentEvent e) {}

	/**
	 * Returns false when the preference is missing; loadUserPreferences stores true for it at
	 * startup when it is unset.
	 */
	private boolean getLastTaskPreferenceValue()
	{
		boolean retVal = false;
		GtValueList valList = new GtValueList();
		valList = provider.getUserPref(0, "Retain_Last_Task");
		if( valList != null && valList.size() >0)
		{
			retVal = valList.getFirstValue().
				getBooleanValue();
		}
		return retVal;
	}
	private void setLastTaskPreferenceValue(boolean state)
	{
		GtValueList valList = new GtValueList();
		valList.add(new GtValue(state));
		provider.setUserPref(0,"Retain_Last_Task", valList);
	}

	/**
	 * Returns false when Retain_Window_Sizes is missing. windowClosing uses it to decide whether
	 * to save geometry.
	 */
	private boolean getWinPreferenceValue()
	{
		boolean retVal = false;
		GtValueList vl = provider.getUserPref(0, "Retain_Window_Sizes");
		if( vl != null && vl.size() >0)
			retVal = vl.getFirstValue().
				getBooleanValue();
		return retVal;
	}

	private void setWinPreferenceValue(boolean prefValue)
	{
		GtValueList valList = new GtValueList();
		valList.add(new GtValue(prefValue));
		provider.setUserPref(0, "Retain_Window_Sizes", valList);
	}

	private boolean getSaveTableColumnPreferenceValue()
	{
		boolean retVal = false;
		GtValueList vl = provider.getUserPref(0, "Retain_Table_Columns");
		if( vl != null && vl.size() > 0)
			retVal = vl.getFirstValue().getBooleanValue();
		return retVal;
	}

	private void setSaveTableColumnPreferenceValue(boolean state)
	{
		GtValueList valList = new GtValueList();
		valList.add(new GtValue(state));
		provider.setUserPref(0,"Retain_Table_Columns", valList);
	}

	/**
	 * Read by letsgo to size and place the frame.
	 */
	private Rectangle getWindowRect()
	{
		return currentWinRect;
	}

	private int getWindowState()
	{
		return windowState;
	}

	/**
	 * The look and feel is rebuilt only when all three font preferences exist. Retain_Last_Task
	 * and Retain_Table_Columns default to true when unset. With window retention on, "window_size"
	 * is read in one of two layouts. Three or more values are read as state, width and height, as
	 * saveWindowValues writes them, so [6, 1200, 800] gives a maximized state at 1200x800. Two
	 * values are read as width and height only. "window_location" supplies x then y.
	 */
	private void loadUserPreferences()
	{
		GtValueList fontFamily = provider.getUserPref(1, "pref_font_family");
		GtValueList fontSize = provider.getUserPref(1, "pref_font_size");
		GtValueList fontBold = provider.getUserPref(1, "pref_font_bold");
		if( fontFamily != null && fontSize != null && fontBold != null )
			setLookAndFeel(fontFamily.getFirstValue(), fontSize.getFirstValue(),
				fontBold.getFirstValue());

		GtValueList vl = provider.getUserPref(0, "Retain_Last_Task");
		if( vl == null || vl.size() <= 0 )
			setLastTaskPreferenceValue(true);

		vl = provider.getUserPref(0, "Retain_Table_Columns");
		if( vl == null || vl.size() <= 0)
			setSaveTableColumnPreferenceValue(true);

		vl = provider.getUserPref(0, "Retain_Window_Sizes");


		if( vl != null && vl.size() > 0 )
		{
			if( vl.getFirstValue().getBooleanValue() )
			{
				GtValueList winValueList = null;
				winValueList = provider.getUserPref(0, "window_size");

				if( winValueList != null && winValueList.size() > 0)
				{
					if( winValueList.size() > 2 )
					{
						windowState = winValueList.getFirstValue().getIntValue();
						currentWinRect.width = winValueList.valueAt(1).getIntValue();
						currentWinRect.height = winValueList.valueAt(2).getIntValue();
					}
					else
					{
						currentWinRect.width = winValueList.valueAt(0).getIntValue();
						currentWinRect.height = winValueList.valueAt(1).getIntValue();
					}
				}

				GtValueList tmpLoc = null;
				tmpLoc = provider.getUserPref(0, "window_location");

				if( tmpLoc != null && tmpLoc.size() > 0)
				{
					currentWinRect.x = tmpLoc.getFirstValue().getIntValue();
					currentWinRect.y = tmpLoc.valueAt(1).getIntValue();
				}
			}
		}
		else
		{
			setWinPreferenceValue(true);
			saveWindowValues(0); // normal state
		}

	}

	/**
	 * Row 0, full width, no vertical growth. The task list comes from the descriptor's
	 * "task_definition" values.
	 */
	private void setupTaskBar()
	{
	    taskBar = new LTaskBar(this,
				windowTaskBar.getAttrList().getValueListForAttr("task_definition"));
	    
	    
	    
			getConstraints().gridy = 0;
		getConstraints().weighty = 0.0;
		getConstraints().fill = GridBagConstraints.HORIZONTAL;
		getConstraints().anchor = GridBagConstraints.NORTHWEST;
		getConstraints().insets = Util.emptyInsets;
		setConstraints(taskBar);
		add(taskBar);

	}

	/**
	 * Row 1, so the menu bar appears under the task bar and inside the panel rather than as the
	 * frame's JMenuBar.
	 */
	private void setupMenuBar()
	{
		getConstraints().gridx = 0;
		getConstraints().gridy = 1;
		getConstraints().weighty = 0.0;
		getConstraints().fill = GridBagConstraints.BOTH;
		getConstraints().anchor = GridBagConstraints.NORTHWEST;
		setConstraints(menuBar);
		add(menuBar);
	}

	/**
	 * Row 2 is a nested panel. The main tool bar sits in column 0 and takes the spare width, and
	 * the product tool bar sits in column 1 at its natural width. setShowToolbar hides this shared
	 * parent, so both bars hide together.
	 */
	private void setupToolBars()
	{
		GPanel panel = new GPanel();
		getConstraints().gridx = 0;
		getConstraints().gridy = 2;
		getConstraints().weightx = 1.0;
		getConstraints().weighty = 0.0;
		getConstraints().fill = GridBagConstraints.BOTH;
		getConstraints().insets = Util.emptyInsets;
		setConstraints(panel);
		add(panel);

		panel.getConstraints().fill = GridBagConstraints.BOTH;
		panel.getConstraints().insets = Util.emptyInsets;
		mainToolBar = new GActionToolBar(true);
		mainToolBar.setRollover(true);
		panel.getConstraints().gridx = 0;
		panel.getConstraints().weightx = 1.0;
		panel.setConstraints(mainToolBar);
		panel.add(mainToolBar);

		prodToolBar = new GActionToolBar(true);
		prodToolBar.setRollover(true);
		panel.getConstraints().gridx = 1;
		panel.getConstraints().weightx = 0.0;
		panel.setConstraints(prodToolBar);
		panel.add(prodToolBar);
	}

	/**
	 * Row 3, with weighty 1.0, takes the vertical space. It starts in the mode held by
	 * viewParallel.
	 */
	private void setupDisplayPanel()
	{
		displayPanel = new LDisplayPanel(this, viewParallel);
		getConstraints().gridx = 0;
		getConstraints().gridy = 3;
		getConstraints().weighty = 1.0;
		getConstraints().fill = GridBagConstraints.BOTH;
		getConstraints().anchor = GridBagConstraints.NORTHWEST;
		setConstraints(displayPanel);
		add(displayPanel);
	}

	/**
	 * Row 4 also has weighty 1.0 but starts hidden.
	 */
	private void setupErrorPanel()
	{
		errorPanel = new JLabel("error panel");
		errorPanel.setHorizontalAlignment(SwingConstants.CENTER);
		getConstraints().gridx = 0;
		getConstraints().gridy = 4;
		getConstraints().weighty = 1.0;
		getConstraints().fill = GridBagConstraints.BOTH;
		getConstraints().anchor = GridBagConstraints.NORTHWEST;
		setConstraints(errorPanel);
		add(errorPanel);
		errorPanel.setVisible(false);
	}

	/**
	 * Row 5, anchored bottom-left. The override adds 3 pixels on every side of the border insets,
	 * and the 14x14 rigid area keeps the bar's height when it has no other content.
	 */
	private void setupStatusBar()
	{
		statusBar = new JPanel()
			{
				public Insets getInsets()
				{
					Insets normal = super.getInsets();
					return new Insets(normal.top + 3, normal.left + 3,
							  normal.bottom + 3, normal.right + 3);
				}
			};
		statusBar.setLayout(new BoxLayout(statusBar, BoxLayout.X_AXIS));
		statusBar.setBorder(LJGoodiesCustomLookAndFeel.getSeparatorBorder(true,false));

		statusBar.add(Box.createRigidArea(new Dimension(14, 14)));

		getConstraints().gridx = 0;
		getConstraints().gridy = 5;
		getConstraints().weighty = 0.0;
		getConstraints().fill = GridBagConstraints.HORIZONTAL;
		getConstraints().anchor = GridBagConstraints.SOUTHWEST;
		setConstraints(statusBar);
		add(statusBar);
	}

	/**
	 * Works in two passes: it sums the lengths to size the array, then copies the names in context
	 * order, skipping null contexts. Two contexts with 2 and 1 names give an array of 3. A null or
	 * empty contextDefs gives an empty array.
	 */
	private String[] loadExtraWindowMenuNames(ProductContext[] contextDefs)
	{
		extraWindowMenuNames = null;
		int i = 0;
		int len = 0;

		for(i=0; contextDefs != null && i < contextDefs.length; i++)
		{
			if (contextDefs[i] != null)
				len += contextDefs[i].getExtraWindowMenuNames().length;
		}

		String[] retval = new String[len];
		len = 0;
		for(i=0; contextDefs != null && i < contextDefs.length; i++) {
			if (contextDefs[i] == null)
				continue;
			int j = 0;
			String[] extra_menus = contextDefs[i].getExtraWindowMenuNames();
			for (j=0; j < extra_menus.length; j++)
			{
				retval[len] = extra_menus[j];
				len++;
			}
		}

		extraWindowMenuNames = retval;
		return retval;
	}

	/**
	 * Reads the product name, shuts down and detaches any contexts loaded earlier, then
	 * instantiates each listed class through its no-argument constructor. A class that fails to
	 * load leaves its slot null after the stack trace is printed. The help location is taken only
	 * if no window has set it yet.
	 */
	public void loadProductNameAndContext(GtObject windowTaskBar)
	{
		productName = windowTaskBar.getAttrList().
			getValueListForAttr("name").
			getFirstValue().
			getStringValue();
		if( contextDefs != null) 
		{
			for( int i=0; i < contextDefs.length; i++)
			{
				try
				{
					contextDefs[i].shutDown();
					contextDefs[i].setServiceProvider(null);
				}
				catch( Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		GtValue contextValue = windowTaskBar.getAttrList().
			getSingleValueForAttr("product_context_definition");

		ProductContext context;
		if (contextValue != null) {
			GtValueList classList = contextValue.
				getAttrListValue().
				getValueListForAttr("product_context_class");
			int classCount = classList.size();

			contextDefs = new ProductContext[classCount];
			for (int i=0; i < classCount; i++)
			{
				String className = classList.valueAt(i).getStringValue();
				try {
					Class contextClass = Class.forName(className);
					context = (ProductContext)contextClass.newInstance();
					contextDefs[i] = context;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (onlineHelpLocation == null)
				 onlineHelpLocation = contextValue.getAttrListValue().
					getSingleValueForAttr("product_online_help_location").
					getStringValue();
		}
	}

	/**
	 * For each context it fills the product tool bar, attaches the provider and starts it. Each
	 * context sits in its own try, so one failure does not stop the rest.
	 */
	public void setupContexts()
	{
		for (int i=0; i < contextDefs.length; i++) {
			try {
				setupProductToolBar(contextDefs[i].getActions());
				contextDefs[i].setServiceProvider(provider);
				contextDefs[i].startUp();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Refreshes the help location, then starts the contexts before any task is shown. The start
	 * task is the stored last_task when retention is on, or else default_task. It is kept only if
	 * it names an existing task definition, and otherwise falls back to the first definition.
	 * Panels left from an earlier call are removed before the requested or default task is
	 * selected.
	 */
	public void initWindow(String initialTask, String initialSubtask,
			       String[] initialPath)
	{
		GtValue contextValue = windowTaskBar.getAttrList().getSingleValueForAttr("product_context_definition");
		if (contextValue != null) {
			onlineHelpLocation = contextValue.getAttrListValue().
				getSingleValueForAttr("product_online_help_location").getStringValue();
		}

		setupContexts();
		
		// start with the last used task or the default task
		GtValueList vl = null;
		if( getLastTaskPreferenceValue() )
		{
			vl = provider.getUserPref(0, "last_task");
		}
		else
		{
			vl = provider.getUserPref(0, "default_task");
		}

		if( vl != null && vl.size() >0 )
		{
			// Make sure the task exists
			defaultTask = vl.getFirstValue().getStringValue();
			boolean found = false;
			GtValueList tasks = windowTaskBar.getAttrList().getValueListForAttr("task_definition");

			for(int i=0; i < tasks.size(); i++)
			{
				GtAttrList al = tasks.valueAt(i).getAttrListValue();
				if( al.getSingleValueForAttr("name").getStringValue().equals(defaultTask))
				{
					found = true;
					break;
				}
			}
			if( !found )
			{
				defaultTask = null;
			}
		}
		if( defaultTask == null)
		{
			GtAttrList al = windowTaskBar.getAttrList().
				getValueListForAttr("task_definition").valueAt(0).getAttrListValue();
			defaultTask = al.getSingleValueForAttr("name").getStringValue();
		}
		// remove the task panels already in the window
		if( !taskPanels.isEmpty())
		{
			Enumeration keys = taskPanels.keys();
			while(keys.hasMoreElements())
			{
				removeTask((String)keys.nextElement(), false);
			}
		}
		// An explicit initial task is used as given and then has its subtask and path selected in
		// the new current panel.
		if (initialTask != null)
		{
			newTaskSelected(initialTask, false);
			currentPanel.setSelection(initialTask, initialSubtask, initialPath);
		}
		else
			newTaskSelected(defaultTask, false);
	}

	public void setupMainToolBar(BasicAction[] actions)
	{
		mainToolBar.setActions(actions);
	}

	public void setupProductToolBar(BasicAction[] actions)
	{
		prodToolBar.setActions(actions);
	}

	public boolean isPrimaryWindow()
	{
		return primaryWindow;
	}


	String getOnlineHelpLocation()
	{
		return onlineHelpLocation;
	}

	String getProductName()
	{
		return productName;
	}


	/**
	 * Locks or unlocks input on this frame's glass pane and on every registered dialog pane.
	 */
	public void lockWindow(boolean lock)
	{
		glasspane.lockGlassPane(lock);

		for(int i=0; i < dialogs.size(); i++)
		{
			((GwtDialog.GlassPane)dialogs.elementAt(i)).lockGlassPane(lock);
		}
	}

	/**
	 * Removal searches from the newest entry and drops only the first pane equal to the argument;
	 * a pane that is not registered is ignored. Adding appends, which keeps the newest dialog
	 * last.
	 */
	public void dialogAddRemove(GwtDialog.GlassPane dialogGlassPane, boolean add)
	{
		if (!add) {
			for(int i=dialogs. size() -1; i >=0 ; i--) {
			  if(dialogs.elementAt(i).
			     equals(dialogGlassPane))
					{
						dialogs.removeElementAt(i);
						return;
					}

			}

		} else {
			dialogs.addElement(dialogGlassPane);
		}
		return;
	}

	/**
	 * Walks up from the newest dialog's glass pane to its enclosing Window. It returns null when
	 * no dialog is registered or no Window ancestor exists.
	 */
	Window getActiveDialog()
	{
		Component comp = null;
		if( dialogs.size() > 0 )
		{
			comp = (Component)dialogs.elementAt(dialogs.size()-1);

			while( comp != null && !(comp instanceof Window) )
			{
				comp = comp.getParent();
			}
		}

		return ((Window)comp);
	}


	/**
	 * Applies the cursor to the frame, its glass pane and every dialog pane, so the busy state
	 * shows whichever window the pointer is over.
	 */
	public void setBusyCursor(boolean busy)
	{
		Cursor cursor;

		if (busy)
			cursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
		else
			cursor = Cursor.getDefaultCursor();

		frame.setCursor(cursor);
		glasspane.setCursor(cursor);

		for (int i=0; i < dialogs.size(); i++)
		{
			((GwtDialog.GlassPane)dialogs.elementAt(i)).setCursor(cursor);
		}
	}


	/**
	 * Returns at once when the task is already current. A call that does not come from the task
	 * bar first moves the task bar selection. In tabbed mode the outgoing panel's subtask is
	 * deselected, which parallel view skips. A task seen for the first time gets a new panel built
	 * from its "hid_name" and "subtask_definition", and the menu is reset to the default actions.
	 * A cached panel only refreshes its subtask. The last task is stored when retention is on.
	 */
	public void newTaskSelected(String taskName, boolean fromTaskBar)
	{
		if (isCurrentTask(taskName))
			return;

		if (!fromTaskBar)
		{
			taskBar.selectNewTask(taskName);
		}

		if (currentPanel != null && (!displayPanel.isViewParallel()))
			currentPanel.currentSubtaskDeselected();

		menuBar.newTaskMenu(taskName);

		LTaskPanel newPanel = (LTaskPanel)taskPanels.get(taskName);
		if (newPanel == null)
		{
			newSubtaskSelection(null);
			GtValueList vl = windowTaskBar.getAttrList().
				getValueListForAttr("task_definition");
			GtValueList subtasks = null;
			String hidName = null;

			// A name with no matching definition leaves hidName and subtasks null for the new
			// panel.
			for (int i=0; i < vl.size(); i++)
			{
				GtAttrList al = vl.valueAt(i).getAttrListValue();
				if (al.getSingleValueForAttr("name").
				    getStringValue().equals(taskName))
				{
					hidName = al.getSingleValueForAttr("hid_name").
						getStringValue();
					subtasks = al.getValueListForAttr("subtask_definition");
					break;
				}
			}

			newPanel = new LTaskPanel(this, taskName, hidName, subtasks);
			taskPanels.put(taskName, newPanel);
			displayPanel.addTask(newPanel);
		}
		else
		{
			newPanel.refreshSubtask();
		}
		displayPanel.showTask(taskName);
		currentPanel = newPanel;
		if( getLastTaskPreferenceValue())
		{
			GtValueList vl = new GtValueList();
			vl.addValue(new GtValue(taskName));
			provider.setUserPref(0,"last_task", vl);
		}
	}

	/**
	 * Selects the task as newTaskSelected(String, boolean) does. In parallel
	 * view a non-null bounds places the task's frame.
	 */
	public void newTaskSelected(String taskName, boolean fromTaskBar, Rectangle bounds)
	{
		// Bounds are applied even when the task was already current, because the delegate only
		// skips its own work in that case.
		newTaskSelected(taskName, fromTaskBar);
		if (bounds != null && displayPanel.isViewParallel() && currentPanel != null)
			displayPanel.addTask(currentPanel, bounds);
	}

	String getDefaultTask()
	{
		return defaultTask;
	}

	/**
	 * Shows or hides the tool bars and stores the choice.
	 */
	protected void setShowToolbar(boolean show)
	{
		// The choice is stored before the bars are touched, so it is saved even if the tool bars
		// have not been built yet.
		showToolbar = show;
		GtValueList vl = new GtValueList();
		vl.addValue(new GtValue(showToolbar));
		provider.setUserPref(0, GTA_PREF_WINDOW_SHOW_TOOLBAR, vl);
		if (mainToolBar != null && mainToolBar.getParent() != null)
			mainToolBar.getParent().setVisible(showToolbar);
	}

	/**
	 * @return the bounds stored in a parallel view entry, or null if it
	 * has none.
	 */
	public Rectangle getParallelViewBounds(GtAttrList al)
	{
		// All four coordinates must be present; any missing one yields null rather than a partial
		// rectangle.
		if (al == null)
			return null;
		GtValue x = al.findSingleValueForAttr(GTA_PREF_X);
		GtValue y = al.findSingleValueForAttr(GTA_PREF_Y);
		GtValue w = al.findSingleValueForAttr(GTA_PREF_WIDTH);
		GtValue h = al.findSingleValueForAttr(GTA_PREF_HEIGHT);
		if (x == null || y == null || w == null || h == null)
			return null;
		return new Rectangle(x.getIntValue(), y.getIntValue(), w.getIntValue(), h.getIntValue());
	}

	/**
	 * @return the stored parallel view entry of the task, or null.
	 */
	public GtAttrList getViewParallelPreference(String taskName)
	{
		// Linear search by stored title, where the first match wins. The list is null until
		// setViewParallelPreferences runs in this window.
		if (tasklist == null)
			return null;
		for (int i = 0; i < tasklist.size(); i++)
		{
			GtAttrList al = tasklist.valueAt(i).getAttrListValue();
			GtValue title = al.findSingleValueForAttr(GTA_PREF_TITLE);
			if (title != null && title.getStringValue().equals(taskName))
				return al;
		}
		return null;
	}

	/**
	 * Stores the view mode and, in parallel view, the title and bounds of
	 * every task frame.
	 */
	public void setViewParallelPreferences()
	{
		// The mode is always stored. Frame entries are written only in parallel view, one per
		// internal frame, with its frame name and bounds; each frame is assumed to be a
		// GInternalFrame.
		GtValueList vl = new GtValueList();
		viewParallel = displayPanel.isViewParallel();
		vl.addValue(new GtValue(viewParallel));
		provider.setUserPref(0, GTA_PREF_WINDOW_VIEW_PARALLEL_MODE, vl);

		if (!viewParallel)
			return;

		vl = new GtValueList();
		JInternalFrame[] allFrames = displayPanel.getAllInternalFrames();
		for (int i = 0; allFrames != null && i < allFrames.length; i++)
		{
			GInternalFrame frameNext = (GInternalFrame)allFrames[i];
			Rectangle r = frameNext.getBounds();
			GtAttrList iframe = new GtAttrList();
			iframe.addAttr(new GtAttr(GTA_PREF_TITLE, new GtValue(frameNext.getFrameName())));
			iframe.addAttr(new GtAttr(GTA_PREF_X, new GtValue(r.x)));
			iframe.addAttr(new GtAttr(GTA_PREF_Y, new GtValue(r.y)));
			iframe.addAttr(new GtAttr(GTA_PREF_WIDTH, new GtValue(r.width)));
			iframe.addAttr(new GtAttr(GTA_PREF_HEIGHT, new GtValue(r.height)));
			vl.addValue(new GtValue(iframe));
		}
		provider.setUserPref(0, GTA_PREF_WINDOW_VIEW_PARALLEL, vl);
		tasklist = vl;
	}

	/**
	 * An empty array is treated like null, so the menu shows only the default actions.
	 */
	public void newSubtaskSelection(BasicAction[] actions)
	{
		BasicAction[] defaults = getDefaultActions();

		if (actions == null || actions.length == 0)
			menuBar.newActions(defaults, null);
		else
			menuBar.newActions(defaults, actions);
	}

	private boolean isCurrentTask(String taskName)
	{
		return ((currentPanel != null) && currentPanel.getTaskName().
			equals(taskName));
	}

	/**
	 * The name must be a key of taskPanels. The panel is told to deselect its subtask and that it
	 * was removed before it leaves the map. When the map becomes empty, the task bar selection and
	 * task menu are cleared. Outside cleanup, losing the current task resets the main tool bar to
	 * the default actions.
	 */
	public void removeTask(String taskName, boolean cleanup)
	{
		if (isCurrentTask(taskName))
			currentPanel = null;

		((LTaskPanel)taskPanels.get(taskName)).currentSubtaskDeselected();
		((LTaskPanel)taskPanels.get(taskName)).taskPanelRemoved();

		taskPanels.remove(taskName);

		if (taskPanels.size() == 0)
		{
			taskBar.unselectTasks();
			menuBar.removeTaskMenu();
		}

		if(!cleanup && currentPanel == null
			   )
		{
			BasicAction[] defaults = getDefaultActions();
			setupMainToolBar(defaults);
		}
	}

  /**
   * The first call, made before login, forces the locale and default look and feel, applies the
   * database port when non-zero, and runs the login dialog; cancelling exits the process. Later
   * calls reuse the static connection and open secondary windows. The server defaults to the gst
   * server. The frame's size, position and maximized state come from the preferences of the window
   * the provider loads.
   */
  public static void letsgo(String gstserver, String product, String server,
			    String task, String subtask, String[] path,
			    int portnum, int dbportnum,
			    String title, String appIcon, int width, int height)
  {

  	JFrame frame;

  	if (!loggedIn) {
          initLocale ();
          setLookAndFeel (null, null, null);
  	  if (dbportnum != 0)
  	    LServiceProvider.setDBPortNumber(dbportnum);
  	}

  	String url = null;

  	if (gstserver == null)
  	  throw new RuntimeException (I18N.JI18N ("Undefined gst server"));
	
  	if (server == null)
  	  server = gstserver;

  	boolean primaryWindow = !loggedIn;

  	if (!loggedIn)
  	  {
  	    GwtClientConnection clientConnection = null;
        	
  	    if ((clientConnection = popupLoginDialog(gstserver, portnum, null)) == null)
  	      System.exit(0); //did not log in
        	
  	    LServiceProvider.setClientConnection(clientConnection);
  	    loggedIn = true;
	    
  	  }
	
  	LServiceProvider provider = new LServiceProvider(server);

     

  	frame = new JFrame(title);
  	// Drag images are drawn on a GLayeredPane (see LServiceProvider.getLayeredPane).
  	Container cp = frame.getContentPane();
  	frame.setLayeredPane(new GLayeredPane());
  	frame.setContentPane(cp);
  	ImageIcon image = Util.getImageIcon(LMainWindow.class, appIcon);
  	frame.setIconImage(image.getImage());

  	Component comp = provider.loadApplicationWindow(frame, gstserver, product,
							server, task, subtask, path,
							primaryWindow);
	
  	frame.setFocusTraversalPolicy(new GtFocusTraversalPolicy());

  	GridBagLayout gridbag = new GridBagLayout();
  	GridBagConstraints c = new GridBagConstraints();
	
  	frame.getContentPane().setLayout(gridbag);
  	c.fill = GridBagConstraints.BOTH;
 
  	c.weightx = 1.0;
  	c.weighty = 1.0;



  	gridbag.setConstraints(comp, c);
 
  	frame.getContentPane().add(comp);

	
  	// Gives either the stored geometry or the 1000x750 default at (0, 0).
  	Rectangle winRect = provider.getWindow().getWindowRect();
  	frame.setSize( new Dimension(winRect.width, winRect.height));
	
  	frame.setLocation(winRect.x, winRect.y);

  	// The window listens to its own resize and move events but reads the frame bounds inside them.
  	provider.getWindow().addComponentListener(provider.getWindow());

  	if( provider.getWindow().getWindowState() == Frame.MAXIMIZED_BOTH )
  	  frame.setExtendedState(Frame.MAXIMIZED_BOTH);
  	frame.show();

  	// Code to help pop up the getting Started page
  	if( primaryWindow)	  showGettingStartedPage(provider); 
  }	


  /**
   * Shuts down and detaches every context; each failure is printed and the loop goes on.
   */
  public void cleanupService()
  {
    if( contextDefs != null) {
      for( int i=0; i < contextDefs.length; i++) {
	try{
	  contextDefs[i].shutDown();
	  contextDefs[i].setServiceProvider(null);
	} catch( Exception e) {
	  e.printStackTrace();
	}
      }
    }
  }

	/**
	 * Tears the window down in order. The tool bars are cleared and every task is removed in
	 * cleanup mode, so no default actions are pushed back. The default actions lose their
	 * selection manager, the provider cleans up, all components are removed depth-first, and the
	 * references are dropped. The window cannot be used after this.
	 */
	public void cleanupWindow()
	{
		
		Enumeration keys;
		
		mainToolBar.removeAllActions();
		prodToolBar.removeAllActions();

		keys = taskPanels.keys();
		while(keys.hasMoreElements())
		{
			removeTask((String)keys.nextElement(), true);
		}

		BasicAction[] defaults = getDefaultActions();

		for(int i=0;i < defaults.length; i++)
		    defaults[i].setSelectionManager(null);

		provider.cleanupWindow();

		frame.getContentPane().setLayout(null);

		removeComponents(frame.getContentPane());
		removeComponents(frame.getRootPane());
		frame.getContentPane().removeAll();
		frame.getRootPane().removeAll();
		frame.getLayeredPane().removeAll();
		frame.removeAll();
		menuBar.removeAllMenus();
		this.removeAll();
		displayPanel = null;
		defaultActions = null;
		taskPanels = null;
		menuBar = null;
		taskBar = null;
		provider = null;
		frame = null;
	}

	/**
	 * Writes "window_size" as [state, width, height], where any state other than maximized is
	 * stored as NORMAL. A maximized window at 1000x750 gives [6, 1000, 750]. "window_location"
	 * comes from the frame's current bounds and is written only when both coordinates are
	 * positive.
	 */
	private void saveWindowValues(int state)
	{
		GtValueList sizeList = new GtValueList();

		if(  state == Frame.MAXIMIZED_BOTH )
			sizeList.addValue(new GtValue(Frame.MAXIMIZED_BOTH));
		else
			sizeList.addValue(new GtValue(Frame.NORMAL));

		if( currentWinRect != null ) {
			sizeList.addValue(new GtValue(currentWinRect.width));
			sizeList.addValue(new GtValue(currentWinRect.height));
		}
		provider.setUserPref(0,"window_size",sizeList);

		GtValueList locList = new GtValueList();
		Rectangle rect = frame.getBounds();

		if( rect.x > 0 && rect.y > 0 ) {
			locList.addValue(new GtValue(rect.x));
			locList.addValue(new GtValue(rect.y));
			provider.setUserPref(0,"window_location", locList);
		}
	}

  /**
   * Removes the first child repeatedly and recurses into containers before removing them, so
   * nested children are emptied before their parents.
   */
  void removeComponents(Container cont)
  {
    Container container = cont;
    Component comp;

    while ( container.getComponentCount() > 0) {
      comp = container.getComponent(0);
      if ( comp instanceof Container)
	removeComponents((Container) comp);
      container.remove(0);
    }
  }

	/**
	 * Geometry is saved only when window retention is on, and it runs while the frame still
	 * exists. The contexts are shut down afterwards.
	 */
	public void windowClosing()
	{
		if(getWinPreferenceValue())
			saveWindowValues(frame.getExtendedState());

		cleanupService();
	}

	/**
	 * Releases the window's components, then ends the process when this was the primary window.
	 */
	public void windowClosed()
	{
		LServiceProvider p = provider;
		cleanupWindow();
		if( isPrimaryWindow() )
		{
			System.out.println( "SYSTEM EXITED");
			System.out.flush();
			System.exit(0);
		} 
	}

	/**
	 * Builds the custom look and feel from the given font values, which are all null on the first
	 * launch. A failure is printed and leaves the current look and feel in place.
	 */
	public static void setLookAndFeel(GtValue fontFamily, GtValue fontSize, GtValue fontBold)
	{
		try {
			LJGoodiesCustomLookAndFeel laf = new LJGoodiesCustomLookAndFeel(fontFamily, fontSize, fontBold);
			laf.setLookAndFeel();
		}
		catch (UnsupportedLookAndFeelException exc)
		{
			System.err.println ("Warning: UnsupportedLookAndFeel");
			exc.printStackTrace();
		}
		catch (Exception exc)
		{
			System.err.println ("Error loading Look and Feel"+exc);
		}

	}

	/**
	 * Application entry point
	 */
  public static void main(String[] args)
  {
    // Options are -g server host (resolved to a host name when possible), -p product, -s server,
    // -h HTTP port used only in the title, -n port (default 1970), -b database port, -d debug
    // level and -q brand. A flag given as the last argument and any unknown argument are ignored.
    // A non-numeric port or level throws NumberFormatException.
    String gstserver = null;
    String product = null;
    String server = null;
    String task = null;
    String subtask = null;
    String[] path = null;
    String port;
    int portnum = 1970;
    int dbportnum = 0;
    String httpport = "";
    
  	for (int i=0; i < args.length; i++)
  	  {
  	    if (args[i].equals("-g"))
  	      {
  		if (i < args.length-1)
  		  {
  		    gstserver = args[++i];
  		    try {
  		      InetAddress ia = InetAddress.getByName(gstserver);
  		      gstserver = ia.getHostName();
  		    } catch (UnknownHostException uhe) {
  		    }
                }
  	      }
  	    else if (args[i].equals("-p"))
  	      {
  		if (i < args.length-1)
  		  {
  		    product = args[++i];
  		  }

  	      }
  	    else if (args[i].equals("-s"))
  	      {
  		if (i < args.length-1)
  		  {
  		    server = args[++i];
  		  }

  	      }
  	    else if (args[i].equals("-h"))
  	      {
  		if (i < args.length-1)
  		  {
  		    httpport = args[++i];
  		  }

  	      }
  	    else if (args[i].equals("-n"))
  	      {
  		if (i < args.length-1)
  		  {
  		    port = args[++i];
  		    portnum = Integer.valueOf(port).intValue();
  		  }

  	      }
  	    else if (args[i].equals("-b"))
  	      {
  		if (i < args.length-1)
  		  {
  		    port = args[++i];
  		    dbportnum = Integer.valueOf(port).intValue();
  		  }

  	      }
  	    else if (args[i].equals("-d"))
  	      {
  		if (i < args.length-1)
  		  {
  		    Debug.level = Integer.valueOf(args[++i]).intValue();
  		  }

  	      }
  	    else if (args[i].equals("-q"))
  	      {
  		if (i < args.length-1)
  		  {
  		    Rebrand.setBrand (args[++i]);
  		  }

  	      }
	    
		  
  	  }
	
  	// The title is the brand-converted console name followed by the server and HTTP port.
  	letsgo(gstserver, product, server, task, subtask, path,
	       portnum, dbportnum,
	       Rebrand.convert ("NetWorker Management Console - http://")+gstserver+":"+httpport,
	       "i_logo_console_20", 1012, 737);
  }



	/**
	 * Builds a login form with an image in column 0 and a prompt, user name field and password
	 * field in column 1. Cancel returns null. On a failed logon it calls itself with the returned
	 * values, so the user name is shown again while the password, removed below, must be typed
	 * again. Each failed attempt adds one level of recursion.
	 */
	public static GwtClientConnection popupLoginDialog(
		String gstserver, int portnum, GtObject instance)
	{
	GwtDialog dialog;
	GwtClientConnection clientConnection;

	GtObject meta = new GtObject();
	GtAttrList display = new GtAttrList();
	GtAttrList components = new GtAttrList();

	GtAttrList clist = new GtAttrList();

	String userNameDN = I18N.JI18N("User Name");
	String passwordDN = I18N.JI18N("Password");

	//adding product image for all windows
        GtAttrList image = new GtAttrList();
        image.addAttr(new GtAttr("xPos", new GtValue(0)));
        image.addAttr(new GtAttr("yPos", new GtValue(0)));
        image.addAttr(new GtAttr("ornament", new GtValue("Image")));
    	image.addAttr(new GtAttr("icon_name", new GtValue("i_logo_console_32")));
    	image.addAttr(new GtAttr("label_type", new GtValue("label_skip_extend")));
        GtAttr imageInsets = new GtAttr("insets");
        GtValueList vlInsets = new GtValueList();
        vlInsets.addValue(new GtValue(10));
        vlInsets.addValue(new GtValue(10));
        vlInsets.addValue(new GtValue(5));
        vlInsets.addValue(new GtValue(5));
        imageInsets.addValueList(vlInsets);
        image.addAttr(imageInsets);
        clist.addAttr(new GtAttr("Product Image", new GtValue(image)));

	// inserted comment
	GtAttrList comment = new GtAttrList();
        comment.addAttr(new GtAttr("xPos", new GtValue(1)));
        comment.addAttr(new GtAttr("yPos", new GtValue(0)));
        comment.addAttr(new GtAttr("ornament", new GtValue("Comment")));
        comment.addAttr(new GtAttr("label_type", new GtValue("label_skip_extend")));
        comment.addAttr(new GtAttr("text",
                new GtValue(I18N.JI18N("Please enter user name and password."))));
        GtAttr comInsets = new GtAttr("insets");
        vlInsets = new GtValueList();
        vlInsets.addValue(new GtValue(10));
        vlInsets.addValue(new GtValue(5));
        vlInsets.addValue(new GtValue(5));
        vlInsets.addValue(new GtValue(5));
        comInsets.addValueList(vlInsets);
        comment.addAttr(comInsets);
        clist.addAttr(new GtAttr("Comment", new GtValue(comment)));

	// inserting the user name attribbutes
	GtAttrList user = new GtAttrList();
        user.addAttr(new GtAttr("xPos", new GtValue(1)));
        user.addAttr(new GtAttr("yPos", new GtValue(1)));
        user.addAttr(new GtAttr("control", new GtValue("SingleText")));

        GtAttr userInsets = new GtAttr("insets");
        vlInsets = new GtValueList();
        vlInsets.addValue(new GtValue(5));
        vlInsets.addValue(new GtValue(5));
        vlInsets.addValue(new GtValue(0));
        vlInsets.addValue(new GtValue(15));
        userInsets.addValueList(vlInsets);
        user.addAttr(userInsets);
        clist.addAttr(new GtAttr(userNameDN, new GtValue(user)));

	// inserting password attribbutes
	GtAttrList passwd = new GtAttrList();
        passwd.addAttr(new GtAttr("xPos", new GtValue(1)));
        passwd.addAttr(new GtAttr("yPos", new GtValue(2)));
        passwd.addAttr(new GtAttr("control", new GtValue("PasswordText")));

        GtAttr passwdInsets = new GtAttr("insets");
        vlInsets = new GtValueList();
        vlInsets.addValue(new GtValue(5));
        vlInsets.addValue(new GtValue(5));
        vlInsets.addValue(new GtValue(15));
        vlInsets.addValue(new GtValue(15));
        passwdInsets.addValueList(vlInsets);
        passwd.addAttr(passwdInsets);
        clist.addAttr(new GtAttr(passwordDN, new GtValue(passwd)));

	components.addAttr(new GtAttr("components", new GtValue(clist)));
	display.addAttr(new GtAttr("attribute_display",new GtValue(components)));
	meta.addAttr(new GtAttr("display_desc", new GtValue(display)));


	if (Debug.level > 0)
	  {
	    instance = new GtObject();
	    instance.addAttr(new GtAttr(userNameDN, new GtValue("administrator")));
	    instance.addAttr(new GtAttr(passwordDN, new GtValue("administrator")));
	  }

	dialog = new GwtDialog(null,
			       Rebrand.convert(I18N.JI18N("NetWorker Management Console Login")),
			       true, null, meta, instance);
	dialog.keepFront(true);
	dialog.show();

	if (dialog.getResult().equals(GwtDialog.CANCEL_BUTTON))
		return (GwtClientConnection)null;

	GtObject result = dialog.getObject(null);

	String userName = null, password = null;
	GtValue val = result.getAttrList().getSingleValueForAttr(userNameDN);
	if (val != null)
	  userName = val.getStringValue();

	clientConnection = null;
	
	// The password is taken out of the result so the retry dialog does not pre-fill it.
	GtAttr pattr = result.getAttrList().getAttr(passwordDN);
	if (pattr != null && pattr.getValueList() != null)
	  {
	    password = pattr.getValueList().valueAt(0).getStringValue();
	    result.getAttrList().removeElement(pattr);
	  }
	
	if ((clientConnection = logon(gstserver, portnum, userName, password)) == null)
	  return popupLoginDialog(gstserver, portnum, result);

	return (clientConnection);
	}
    
    
	/**
	 * A missing server, user name or password raises an IOException that is shown in a system
	 * error dialog. A refused login shows a message. Both cases return null, which makes the
	 * caller prompt again.
	 */
	private static GwtClientConnection logon (String gstserver, int portnum,
						  String userName,
						  String password)
	{
	GwtClientConnection clientConnection = null;
    
 	try
	{
	  if (gstserver == null)
	    throw new IOException(I18N.JI18N("Must supply server name"));
	  
	  if (userName == null)
	    throw new IOException(I18N.JI18N("User Name is empty"));
	  
	  if (password == null)
	    throw new IOException(I18N.JI18N("Password is empty"));
	  
	  if (!(clientConnection = new GwtClientConnection(gstserver, portnum)).
	      connect(userName, password, null))
	    {
	      GwtDialog.messageDialog(null,
				      I18N.JI18N("Could not authenticate this user name and password, try again!"));
	      clientConnection = null;
	    }
	}
	catch (Exception e)
	  {
	  GwtDialog.systemErrorDialog(null, e);
	  clientConnection = null;
	  }
	
	return(clientConnection);
	}

    /**
     * Built once, in a fixed order: Close, the disabled edit actions, View Parallel, the five
     * Window actions, help, About and User Preferences. Actions added by each non-null context and
     * one action per "action_definition" value follow. contextDefs must be non-null when this
     * first runs.
     */
    public BasicAction[] getDefaultActions()
	{
		if (defaultActions == null)
		{
			Vector defaults = new Vector();

			defaults.addElement(new CloseAction(this, provider));

			defaults.addElement( new CreateAction(this) );
			defaults.addElement( new EditAction(this) );
			defaults.addElement( new DeleteAction(this) );
			defaults.addElement( new CopyAction(this) );
			defaults.addElement( new CutAction(this) );
			defaults.addElement( new PasteAction(this) );

			defaults.addElement(new ViewParallelAction(this));

			closeWinAction = new CloseWinAction(this);
			closeWinAction.setEnabled(false);
			defaults.addElement(closeWinAction);

			closeAllWinAction = new CloseAllWinAction(this);
			closeAllWinAction.setEnabled(false);
			defaults.addElement(closeAllWinAction);

			cascadeAction = new CascadeAction(this);
			cascadeAction.setEnabled(false);
			defaults.addElement(cascadeAction);

			tileHorizAction = new TileHorizAction(this);
			tileHorizAction.setEnabled(false);
			defaults.addElement(tileHorizAction);

			tileVertAction = new TileVertAction(this);
			tileVertAction.setEnabled(false);
			defaults.addElement(tileVertAction);

			defaults.addElement(new ContentsAction(this, provider));

			defaults.addElement(new ContextSensitiveHelpAction(this, provider));

			defaults.addElement(new LAboutAction(provider));
			defaults.addElement(new UserPrefAction(this, provider));

			for( int i=0; i < contextDefs.length; i++)
			{
				if (contextDefs[i] != null)
					contextDefs[i].addExtraDefaultActions(defaults);
			}

			GtValueList actionDef = windowTaskBar.getAttrList().
				getValueListForAttr("action_definition");
			if (actionDef != null)
			{
				for (int i=0; i < actionDef.size(); i++)
				{
					BasicAction action = createAction(actionDef.valueAt(i));
					defaults.addElement(action);
				}
			}

			defaultActions = new BasicAction[defaults.size()];
			defaults.copyInto(defaultActions);
		}

		return defaultActions;
	}

	/**
	 * Instantiates the named class and sets its name and an optional ".gif" icon, skipping an
	 * empty icon name. The menu chain is linked back to front, so locations [File, New] give File
	 * holding New as its next level. Any exception is printed and the action returns as far as it
	 * was built, or null if instantiation failed.
	 */
	private BasicAction createAction(GtValue actionDefValue)
	{
		BasicAction action = null;

		try
		{
			GtAttrList al = actionDefValue.getAttrListValue();

			String className = al.getSingleValueForAttr("action_class").getStringValue();
			Class actionClass = Class.forName(className);
			action = (BasicAction)actionClass.newInstance();

			String actionName = al.getSingleValueForAttr("name").getStringValue();
			action.putValue(action.NAME, actionName);

			GtValue value = al.getSingleValueForAttr("icon_name");
			if (value != null)
			{
				String iconName = value.getStringValue();
				if (! iconName.equals(""))
				{
					ImageIcon icon = Util.getImageIcon(LMainWindow.class, iconName+".gif");
					if (icon != null)
						action.putValue(action.SMALL_ICON, icon);
				}
			}

			GtValueList locations = al.getValueListForAttr("menu_location");
			NamedMenuLocation menuLocation = null;
			// build the chain from the last location back to the first
			for (int i= locations.size()-1; i >= 0; i--)
			{
				GtAttrList alLocation = locations.valueAt(i).getAttrListValue();

				String menuName = alLocation.getSingleValueForAttr("name").getStringValue();
				long menuGroup = alLocation.getSingleValueForAttr("group").getLongValue().longValue();
				long menuWeight = alLocation.getSingleValueForAttr("weight").getLongValue().longValue();

				menuLocation = new NamedMenuLocation(menuName, menuGroup, menuWeight, menuLocation);
			}

			action.setMenuLocation(menuLocation);

			action.setServiceProvider(provider);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return action;
	}

  /**
   * Runs only while no broker exists. The help set is looked up through the thread's context class
   * loader. When it is missing, a message is shown and the broker stays null, so the next call
   * tries again.
   */
  public static void setHelpBroker()
	{
		if( helpBroker == null )
		{
		  try
			{
			  ClassLoader cl = Thread.currentThread().getContextClassLoader();
			  helpsetName = onlineHelpLocation;
			  URL url = HelpSet.findHelpSet(cl, helpsetName);

			  if(url == null)
				{
				  
				  Object arguments[] = { helpsetName };
				  GwtDialog.messageDialog(
							  null, 
							  MessageFormat.format(
				    	      I18N.JI18N("Help Set: {0} was not found!"), 
				       	      arguments)
				  );					  
				  return;
				}
			 

			  helpSet = new HelpSet(cl, url);         
			}
		  catch (Exception ee)
			{
			  Debug.println(3, "Help Set: " + helpsetName + " was not found!");
			  return;
			}
		  catch( ExceptionInInitializerError ex) {
			  ex.getException().printStackTrace();
			  return;
		  }
		  
			helpBroker = helpSet.createHelpBroker("main window");
		}
	}  
  
  /**
   * Shows the window, then sets NORMAL so an iconified help window is restored.
   */
  public static void showID(String id, String presentation, String presentationName)
	{	   
	  JFrame win=LMainWindow.buildHelpWindow(id, presentation, presentationName);
	  win.show();
	  win.setExtendedState(Frame.NORMAL);
	}
  	
  /**
   * Needs helpBroker and helpSet to be set. It loads the presentation class through the help set's
   * loader, or Class.forName when it has none, and calls its static getPresentation(HelpSet,
   * String). A popup presentation gives null. Otherwise it creates the help window, finds its
   * JHelp, and strips margins and icon gaps from the buttons on JHelp's second child, the tool
   * bar. The window is sized to 800x500 before it is opened on the topic.
   */
  private static JFrame buildHelpWindow(String id, String presentation, String presentationName)
  {
	  JFrame win;
	  Presentation pres;
	  Class klass;
		  
	  ((DefaultHelpBroker) helpBroker).getWindowPresentation();
		  
	  Class types[] = { HelpSet.class, String.class };
	  Object args[] = {helpSet, presentationName};
		  
	  try {
	    ClassLoader loader = helpSet.getLoader();
	    if (loader == null) {
	      klass = Class.forName(presentation);
	    } else {
	      klass = loader.loadClass(presentation);
	    }		
	      
	    Method m = klass.getMethod("getPresentation", types);
	    pres = (Presentation) m.invoke(null,args);

	  } catch (ClassNotFoundException cnfex) {
	    throw new IllegalArgumentException (presentation + "presentation  invalid");
	  } catch (Exception ex) {
	    throw new RuntimeException ("error invoking presentation");
	  }
	  if (pres == null) {
	    return null;
	  }
	      
	  if (!(pres instanceof Popup)) {
	    WindowPresentation wpNew = (WindowPresentation) pres;
	    // create the help window and tighten the buttons of its tool bar
	    wpNew.createHelpWindow();
	    win = (JFrame) wpNew.getHelpWindow();

	    JHelp jh = null;
	    for (int i = 0; i < win.getContentPane().getComponentCount(); i++) {
	      Component c = win.getContentPane().getComponent(i);
	      if (c instanceof JHelp) { jh = (JHelp)c; break; }
	    }

	    JToolBar tb = (JToolBar)jh.getComponent(1);
	    for (int i=0; i<tb.getComponentCount(); i++) {
		Component c = tb.getComponentAtIndex(i);
		if (c instanceof JButton) {
		    JButton button = (JButton)tb.getComponentAtIndex(i);
		    button.setMargin(Util.emptyInsets);
		    button.setIconTextGap(0);
		}
	    }

	    win.setSize(800,500);
	    wpNew.setCurrentID(id);
		
	  } 
	  else {
	    win = null;
	  }
	  return win;
  } 

  /**
   * Shown unless Show_Getting_Started is stored false; a missing value counts as true here. It
   * opens the "01.html" topic and adds a bottom panel with a bold "do not show" checkbox. The
   * checkbox starts unchecked, and CheckBoxListener stores the inverse of its state.
   */
  private static void showGettingStartedPage(LServiceProvider provider)
  { 
	// defaulting show getting started page to show always unless it is changed
    boolean showPage = true;	
    GtValueList pref = provider.getUserPref(0, "Show_Getting_Started");
    if( pref != null && pref.size() > 0)
      showPage = pref.getFirstValue().getBooleanValue();

    if( !showPage ) return;

    JFrame win;
    helpsetName = onlineHelpLocation;
    setHelpBroker();
    if(helpBroker == null) 
      return;		
    
    win = buildHelpWindow("01.html", pres, helpsetName);
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
    panel.setBackground(LJGoodiesCustomLookAndFeel.getPrimaryControlShadow());
    panel.add(Box.createRigidArea(new Dimension(215,20)));
    JCheckBox cb = new JCheckBox(I18N.JI18N("Do not show at startup. This may be restored in View | User Preferences."));
    cb.setBackground(LJGoodiesCustomLookAndFeel.getPrimaryControlShadow());
    cb.setIconTextGap(10);
    cb.setSelected(!showPage);
    cb.addActionListener(new CheckBoxListener(provider));
    Font f = cb.getFont();
    f = f.deriveFont(Font.BOLD);
    cb.setFont(f);
    panel.add(cb);
    win.getContentPane().add(panel, "South");
    win.show();
    win.setExtendedState(Frame.NORMAL);
  }

    
    /**
     * Owning frame. cleanupWindow sets it to null, after which the window methods that use it can
     * no longer run.
     */
    protected JFrame frame;
    /**
     * Process-wide: the first letsgo call logs in and marks its window as primary, and later calls
     * open secondary windows.
     */
    private static boolean loggedIn = false;
}
