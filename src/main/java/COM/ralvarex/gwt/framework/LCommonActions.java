/*
 * Defines the standard menu and toolbar actions of the main window as static nested subclasses of
 * BasicAction or SelectedAction. Each one passes its menu key, icon name and menu or toolbar
 * placement to the superclass constructor, and overrides getAccelerator and performAction. Several
 * File and Edit actions start disabled and only log when run, while the window actions delegate to
 * shared LMainWindow fields such as displayPanel, currentPanel and taskPanels. ViewParallelAction
 * switches the display panel's mode, rebuilds its task windows and enables the Window-menu actions
 * only in parallel mode. FontAction builds a font dialog from GtObject metadata, updates its
 * preview live and stores the chosen family, size and bold flag as user preferences.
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
import COM.ralvarex.gwt.api.GwtMenuConstants;
import COM.ralvarex.gwt.api.GwtMetaConstants;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.SelectedAction;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.api.ToolBarLocation;
import COM.ralvarex.gwt.framework.laf.LPlatformFontSupport;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtActionListener;
import COM.ralvarex.util.Debug;
import COM.ralvarex.util.I18N;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Locale;

import javax.swing.KeyStroke;

/**
 * Serves only as a namespace: every action is a static nested class, so each can be built without
 * an LCommonActions instance.
 */
public class LCommonActions
{
	/**
	 * Action for creating a new object.
	 */
	public static class NewAction extends BasicAction
	{
		public NewAction()
		{
			super(GwtMenuConstants.GTV_MENU_FILE_NEW, "i_tool_new_18", //$NON-NLS-1$
				new NamedMenuLocation(GwtMenuConstants.GTV_MENU_FILE, 10, 10), new ToolBarLocation(10, 10), null);

			// Starts disabled; nothing in this class enables it, so it stays unusable until some
			// caller invokes setEnabled(true).
			setEnabled(false);
		}

		/** @return the keystroke accelerator */
		public KeyStroke getAccelerator()
		{
			return KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_DOWN_MASK);
		}

		/** Performs this action. */
		public void performAction(ActionEvent e)
		{
			// Only writes the menu path to the debug log at level 0; no object is created here.
			Debug.println(0, "File->New"); //$NON-NLS-1$
		}
	}

	/**
	 * Action for opening the properties page for the selected object.
	 */
	public static class PropertiesAction extends BasicAction
	{
		public PropertiesAction()
		{
			super(GwtMenuConstants.GTV_MENU_FILE_PROPERTIES, "i_tool_properties_18", //$NON-NLS-1$
				new NamedMenuLocation(GwtMenuConstants.GTV_MENU_FILE, 10, 20), new ToolBarLocation(10, 20), null);

			// Starts disabled like NewAction.
			setEnabled(false);
		}

		/** @return whether this menu item has an ellipsis. */
		public boolean hasEllipsis()
		{
			// Returning true asks for the trailing ellipsis on this menu label.
			return true;
		}

		/** @return the keystroke accelerator */
		public KeyStroke getAccelerator()
		{
			// Bound to Ctrl+O, not Ctrl+P.
			return KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_DOWN_MASK);
		}

		/** Performs this action. */
		public void performAction(ActionEvent e)
		{
			Debug.println(0, "File->Properties"); //$NON-NLS-1$
		}
	}

	/** The action to close the currently opened window. */
	public static class CloseAction extends BasicAction
	{
		/**
		 * Hands the service provider to the superclass so performAction can fetch it through
		 * getServiceProvider; it has no icon or toolbar slot and, unlike the actions above, starts
		 * enabled.
		 */
		public CloseAction(LServiceProvider sp)
		{
			super(GwtMenuConstants.GTV_MENU_FILE_CLOSE, null,
				new NamedMenuLocation(GwtMenuConstants.GTV_MENU_FILE, 40, 10), null, null, sp);
		}

		/** @return the keystroke accelerator */
		public KeyStroke getAccelerator()
		{
			// The char 'Q' widens to int, so this resolves to getKeyStroke(int keyCode, int
			// modifiers) with key code 0x51, which equals VK_Q, giving Ctrl+Q.
			return KeyStroke.getKeyStroke('Q', InputEvent.CTRL_DOWN_MASK);
		}

		/** Performs this action. */
		public void performAction(ActionEvent e)
		{
			((LServiceProvider)getServiceProvider()).windowClosing(null);
		}
	}

	/**
	 * Action for copying the selected text to a clipboard.
	 */
	public static class CopyAction extends BasicAction
	{
		public CopyAction()
		{
			super(GwtMenuConstants.GTV_MENU_EDIT_COPY, null,
				new NamedMenuLocation(GwtMenuConstants.GTV_MENU_EDIT, 10, 10), null, null);

			// Starts disabled.
			setEnabled(false);
		}

		/** @return the keystroke accelerator */
		public KeyStroke getAccelerator()
		{
			return KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK);
		}

		/** Performs this action. */
		public void performAction(ActionEvent e)
		{
			// Logs only; no clipboard access happens here.
			Debug.println(0, "Edit->Copy"); //$NON-NLS-1$
		}
	}

	/**
	 * Action for pasting text from a clipboard.
	 */
	public static class PasteAction extends BasicAction
	{
		public PasteAction()
		{
			super(GwtMenuConstants.GTV_MENU_EDIT_PASTE, null,
				new NamedMenuLocation(GwtMenuConstants.GTV_MENU_EDIT, 10, 40), null, null);

			setEnabled(false);
		}

		/** @return the keystroke accelerator */
		public KeyStroke getAccelerator()
		{
			// Ctrl+V; TileVertAction uses Ctrl+Alt+V, so the two do not collide.
			return KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
		}

		/** Performs this action. */
		public void performAction(ActionEvent e)
		{
			Debug.println(0, "Edit->Paste"); //$NON-NLS-1$
		}
	}

	/**
	 * Action for deleting the object selected from the tree.
	 */
	public static class DeleteAction extends BasicAction
	{
		public DeleteAction()
		{
			super(GwtMenuConstants.GTV_MENU_FILE_DELETE, "i_tool_delete_18", //$NON-NLS-1$
				new NamedMenuLocation(GwtMenuConstants.GTV_MENU_FILE, 10, 30), new ToolBarLocation(10, 30), null);

			setEnabled(false);
		}

		/** @return the keystroke accelerator */
		public KeyStroke getAccelerator()
		{
			// Bound to Ctrl+Delete, not plain Delete.
			return KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, InputEvent.CTRL_DOWN_MASK);
		}

		/** Performs this action. */
		public void performAction(ActionEvent e)
		{
			Debug.println(0, "Edit->Delete"); //$NON-NLS-1$
		}
	}

	/**
	 * Action for finding text; shows the search pane.
	 */
	public static class FindAction extends BasicAction
	{
		/**
		 * Window whose searchPane performAction reveals; it must be non-null before the action
		 * fires.
		 */
		private LMainWindow mainWindow=null;

		public FindAction(LMainWindow mainWindow)
		{
			super(GwtMenuConstants.GTV_MENU_EDIT_FIND, "i_find_18", //$NON-NLS-1$
				new NamedMenuLocation(GwtMenuConstants.GTV_MENU_EDIT, 30, 10), new ToolBarLocation(10, 50), null);

			this.mainWindow = mainWindow;
		}

		/** @return the keystroke accelerator */
		public KeyStroke getAccelerator()
		{
			return KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK);
		}

		/** Performs this action. */
		public void performAction(ActionEvent e)
		{
			// Only makes the pane visible and never hides it again, so searchPane must already
			// exist on the window.
			mainWindow.searchPane.setVisible(true);
		}
	}

	/**
	 * Action for viewing all tasks available.
	 */
	public static class ViewParallelAction extends SelectedAction
	{
		private LMainWindow mainWindow = null;

		public ViewParallelAction(LMainWindow mainWindow)
		{
			super(GwtMenuConstants.GTV_MENU_VIEW_PARALLEL, null,
				new NamedMenuLocation(GwtMenuConstants.GTV_MENU_VIEW, 10, 10), null, null, false);

			this.mainWindow = mainWindow;
			// Seeds the check state from the window's viewParallel flag so the menu item matches
			// the display when the action is built.
			super.setSelected(mainWindow.viewParallel);
		}

		/** Returns the keystroke accelerator */
		public KeyStroke getAccelerator()
		{
			// Ctrl+Alt+P.
			return KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.ALT_DOWN_MASK|InputEvent.CTRL_DOWN_MASK);
		}

		/** Performs this action. */
		public void performAction(ActionEvent e)
		{
			// Every later getSelected call comes after this superclass call, so each sees the
			// state it leaves behind.
			super.performAction(e);
			// When leaving parallel mode, the window's parallel-view preferences are written while
			// the task windows still have their parallel layout, before setDisplayMode below
			// changes it.
			if(!getSelected())
				mainWindow.setViewParallelPreferences();
			mainWindow.displayPanel.setDisplayMode(getSelected());
			String lastTaskName=null;

			// Remembers the task to reselect at the end: the current panel's task, or the window's
			// default task when no panel is current.
			if(mainWindow.currentPanel!=null)
			{
				lastTaskName=mainWindow.currentPanel.getTaskName();
			}
			else
			{
				lastTaskName=mainWindow.getDefaultTask();
			}

			//Takes care of tasks which were in parallel viewing mode when user closed
			//Networker, unless they were closed afterwards.
			ArrayList foundList = new ArrayList();
			// Walks every existing task panel and re-adds it to the display panel in the new mode,
			// so switching modes rebuilds all windows from taskPanels.
			Enumeration ePanels=mainWindow.taskPanels.elements();

			while(ePanels.hasMoreElements())
			{
				LTaskPanel nextPanel=(LTaskPanel)ePanels.nextElement();
				GtAttrList attrList=null;
				if(getSelected())
				{
					// Outside parallel mode attrList stays null, so getParallelViewBounds receives
					// null for every panel.
					attrList=mainWindow.getViewParallelPreference(nextPanel.getTaskName());
					if(attrList!=null) {
						foundList.add(nextPanel.getTaskName());
					}
				}
				// Each panel is added and shown first; in parallel mode the close below then
				// removes the windows that have no saved preference.
				mainWindow.displayPanel.addTask(nextPanel,mainWindow.getParallelViewBounds(attrList));
				mainWindow.displayPanel.showTask(nextPanel.getTaskName());
				// Example: with three panels of which one has a stored preference, all three are
				// added and shown, two are closed again, and foundList ends holding one task name.
				if(getSelected()&&attrList==null)
				{
					mainWindow.displayPanel.closeCurrentWindow();
				}
			}

			// In parallel mode, opens each task from tasklist that the loop above did not already
			// cover, using bounds taken from that task's own attribute list.
			if(getSelected() && mainWindow.tasklist != null) {
				for(int i=0; i<mainWindow.tasklist.size(); i++) {
					GtAttrList attrList = mainWindow.tasklist.valueAt(i).getAttrListValue();
					String title = attrList.findSingleValueForAttr("title").getStringValue(); //$NON-NLS-1$
					// The title is localized when I18N is active so that it can be compared with
					// the panel task names stored in foundList.
					if(I18N.isLocalized()) {
						title = I18N.getLocalizedStringByEn(title);
					}
					if(!foundList.contains(title)) {
						mainWindow.newTaskSelected(title, false, mainWindow.getParallelViewBounds(attrList));
					}
				}
			}

			// Clears currentPanel and reselects the remembered task with null bounds after all
			// parallel windows are open, so that task ends up as the selected one.
			mainWindow.currentPanel=null;
			mainWindow.newTaskSelected(lastTaskName,false,null);
			// The five Window-menu actions work on multiple task windows through displayPanel, so
			// they are enabled only while parallel mode is selected.
			mainWindow.closeWinAction.setEnabled(getSelected());
			mainWindow.closeAllWinAction.setEnabled(getSelected());
			mainWindow.cascadeAction.setEnabled(getSelected());
			mainWindow.tileHorizAction.setEnabled(getSelected());
			mainWindow.tileVertAction.setEnabled(getSelected());
		}
	}

	/**
	 * Action for displaying/hiding the toolbar.
	 */
	public static class ShowToolbarAction extends SelectedAction
	{
		private LMainWindow mainWindow = null;

		public ShowToolbarAction(LMainWindow mainWindow)
		{
			super(GwtMenuConstants.GTV_MENU_VIEW_TOOLBAR, null,
				new NamedMenuLocation(GwtMenuConstants.GTV_MENU_VIEW, 10, 20), null, null, false);

			this.mainWindow = mainWindow;
			// Seeds the check state from the window's showToolbar flag.
			super.setSelected(mainWindow.showToolbar);
		}

		/** Returns the keystroke accelerator */
		public KeyStroke getAccelerator()
		{
			// Ctrl+Alt+T.
			return KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.ALT_DOWN_MASK|InputEvent.CTRL_DOWN_MASK);
		}

		/** Performs this action. */
		public void performAction(ActionEvent e)
		{
			super.performAction(e);
			// Passes the state left by the superclass call straight to the window.
			mainWindow.setShowToolbar(getSelected());
		}
	}

	/**
	 * Closes the active task window of the display panel; ViewParallelAction toggles
	 * mainWindow.closeWinAction together with parallel mode.
	 */
	public static class CloseWinAction extends BasicAction
	{
		private LMainWindow mainWindow = null;

		public CloseWinAction(LMainWindow mainWindow)
		{
			super(GwtMenuConstants.GTV_MENU_WINDOW_CLOSE, null,
				new NamedMenuLocation(GwtMenuConstants.GTV_MENU_WINDOW, 10, 10), null, null);

			this.mainWindow = mainWindow;
		}

		/** Returns the keystroke accelerator */
		public KeyStroke getAccelerator()
		{
			// Ctrl+Alt+X.
			return KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.ALT_DOWN_MASK|InputEvent.CTRL_DOWN_MASK);
		}

		/** Performs this action. */
		public void performAction(ActionEvent e)
		{
			mainWindow.displayPanel.closeCurrentWindow();
		}
	}

	/**
	 * Closes every task window of the display panel; enabled along with parallel mode by
	 * ViewParallelAction.
	 */
	public static class CloseAllWinAction extends BasicAction
	{
		private LMainWindow mainWindow = null;

		public CloseAllWinAction(LMainWindow mainWindow)
		{
			super(GwtMenuConstants.GTV_MENU_WINDOW_CLOSE_ALL, null,
				new NamedMenuLocation(GwtMenuConstants.GTV_MENU_WINDOW, 10, 20), null, null);

			this.mainWindow = mainWindow;
		}

		/** Returns the keystroke accelerator */
		public KeyStroke getAccelerator()
		{
			// Ctrl+Alt+A.
			return KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.ALT_DOWN_MASK|InputEvent.CTRL_DOWN_MASK);
		}

		/** Performs this action. */
		public void performAction(ActionEvent e)
		{
			mainWindow.displayPanel.closeAllWindows();
		}
	}

	/**
	 * Action for cascading the task windows.
	 */
	public static class CascadeAction extends BasicAction
	{
		private LMainWindow mainWindow = null;

		public CascadeAction(LMainWindow mainWindow)
		{
			super(GwtMenuConstants.GTV_MENU_WINDOW_CASCADE, null,
				new NamedMenuLocation(GwtMenuConstants.GTV_MENU_WINDOW, 20, 10), null, null);

			this.mainWindow = mainWindow;
		}

		/** Returns the keystroke accelerator */
		public KeyStroke getAccelerator()
		{
			// Ctrl+Alt+C, distinct from Copy's plain Ctrl+C.
			return KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.ALT_DOWN_MASK|InputEvent.CTRL_DOWN_MASK);
		}

		/** Performs this action. */
		public void performAction(ActionEvent e)
		{
			mainWindow.displayPanel.cascadeWindows();
		}
	}

	/**
	 * Tiles the task windows horizontally through displayPanel; enabled only in parallel mode by
	 * ViewParallelAction.
	 */
	public static class TileHorizAction extends BasicAction
	{
		private LMainWindow mainWindow = null;

		public TileHorizAction(LMainWindow mainWindow)
		{
			super(GwtMenuConstants.GTV_MENU_WINDOW_TILE_HORIZ, null,
				new NamedMenuLocation(GwtMenuConstants.GTV_MENU_WINDOW, 20, 20), null, null);

			this.mainWindow = mainWindow;
		}

		/** Returns the keystroke accelerator */
		public KeyStroke getAccelerator()
		{
			// Ctrl+Alt+H.
			return KeyStroke.getKeyStroke(KeyEvent.VK_H, InputEvent.ALT_DOWN_MASK|InputEvent.CTRL_DOWN_MASK);
		}

		/** Performs this action. */
		public void performAction(ActionEvent e)
		{
			mainWindow.displayPanel.tileWindowsHorizontally();
		}
	}

	/**
	 * Tiles the task windows vertically through displayPanel; enabled only in parallel mode by
	 * ViewParallelAction.
	 */
	public static class TileVertAction extends BasicAction
	{
		private LMainWindow mainWindow = null;

		public TileVertAction(LMainWindow mainWindow)
		{
			super(GwtMenuConstants.GTV_MENU_WINDOW_TILE_VERT, null,
				new NamedMenuLocation(GwtMenuConstants.GTV_MENU_WINDOW, 20, 30), null, null);

			this.mainWindow = mainWindow;
		}

		/** Returns the keystroke accelerator */
		public KeyStroke getAccelerator()
		{
			// Ctrl+Alt+V.
			return KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.ALT_DOWN_MASK|InputEvent.CTRL_DOWN_MASK);
		}

		/** Performs this action. */
		public void performAction(ActionEvent e)
		{
			mainWindow.displayPanel.tileWindowsVertically();
		}
	}

	/**
	 * Action for opening help contents panel.
	 */
	public static class ContentsAction extends BasicAction
	{
		private LMainWindow mainWindow = null;

		/**
		 * Takes the provider, kept by the superclass for showHelpID, and the window whose idmap
		 * supplies the topic name.
		 */
		public ContentsAction(LServiceProvider provider, LMainWindow mainWindow)
		{
			super(GwtMenuConstants.GTV_MENU_HELP_CONTENTS, null,
				new NamedMenuLocation(GwtMenuConstants.GTV_MENU_HELP, 10, 10), null, null, provider);

			this.mainWindow = mainWindow;
		}

		/** Performs this action. */
		public void performAction(ActionEvent e)
		{
			// Always opens the topic at idmap[0], whatever is selected.
			getServiceProvider().showHelpID(mainWindow.idmap[0]);
		}
	}

	/**
	 * Action for opening "Context Sensitive Help".
	 */
	public static class ContextSensitiveHelpAction extends BasicAction
	{
		private LMainWindow mainWindow = null;

		public ContextSensitiveHelpAction(LServiceProvider provider, LMainWindow mainWindow)
		{
			super(GwtMenuConstants.GTV_MENU_HELP_ONSCREEN, "i_tool_help_18", //$NON-NLS-1$
				new NamedMenuLocation(GwtMenuConstants.GTV_MENU_HELP,10,20), new ToolBarLocation(10,40), null, provider);

			this.mainWindow = mainWindow;
		}

		/** @return the keystroke accelerator */
		public KeyStroke getAccelerator()
		{
			// F1 with a modifier mask of 0, so no modifier key is needed.
			return KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0);
		}

		/** Performs this action. */
		public void performAction(ActionEvent e)
		{
			// The default topic comes from the current task panel; with no panel it stays null.
			String helpTopic=null;
			if(mainWindow.currentPanel != null)
			{
				helpTopic=mainWindow.currentPanel.getTaskHelpIDName();
			}
			int helpID = -1;
			NavigationNode node = null;
			// Reads the first selected navigation node and takes its help ID only when that ID is
			// not -1; when there is no panel or no selection, helpID stays -1.
			if(mainWindow.currentPanel != null && mainWindow.currentPanel.getSelection() != null &&
				(node=mainWindow.currentPanel.getSelection()[0]) != null && node != null && node.getHelpID() != -1)
			{
				helpID = node.getHelpID();
			}

			// IDs 0 and -1 both keep the panel's topic; any other ID, for example 7, replaces it
			// with idmap[7], so every node ID must be a valid index into idmap.
			if(helpID != 0 && helpID!=-1)
			{
				helpTopic=mainWindow.idmap[helpID];
			}
			// When no task panel is open, showHelpID receives null.
			getServiceProvider().showHelpID(helpTopic);
		}
	}

	/**
	 * Opens an external support web page in a new application window through the service provider.
	 */
	public static class NetWorkerSupportAction extends BasicAction
	{
		private LMainWindow mainWindow = null;

		public NetWorkerSupportAction(LServiceProvider provider, LMainWindow mainWindow)
		{
			super(GwtMenuConstants.GTV_MENU_HELP_SUPPORT_NW, "i_tool_help_18", //$NON-NLS-1$
				new NamedMenuLocation(GwtMenuConstants.GTV_MENU_HELP,20,10), null, null, provider);

			this.mainWindow = mainWindow;
		}

		/** Performs this action. */
		public void performAction(ActionEvent e)
		{
			// Only the page address is supplied; the first two arguments of spawnApplicationWindow
			// are null.
			getServiceProvider().spawnApplicationWindow(null, null, "https://support.vendor.example/products/1095_NetWorker"); //$NON-NLS-1$
		}
	}

	/**
	 * Opens an external community web page in a new application window through the service
	 * provider.
	 */
	public static class NetWorkerOnlineComAction extends BasicAction
	{
		private LMainWindow mainWindow = null;

		public NetWorkerOnlineComAction(LServiceProvider provider, LMainWindow mainWindow)
		{
			super(GwtMenuConstants.GTV_MENU_HELP_ONLINE_COM, "i_tool_help_18", //$NON-NLS-1$
				new NamedMenuLocation(GwtMenuConstants.GTV_MENU_HELP,20,20), null, null, provider);

			this.mainWindow = mainWindow;
		}

		/** Performs this action. */
		public void performAction(ActionEvent e)
		{
			getServiceProvider().spawnApplicationWindow(null, null, "https://community.vendor.example/community/connect/networkeronline"); //$NON-NLS-1$
		}
	}

	/**
	 * English Font Action for Font Support.
	 */
	public static class EnFontAction extends FontAction
	{
		/**
		 * FontAction's field initializers and its registerSubject call have already run inside
		 * super(provider); the assignments below then replace every label with a fixed English
		 * string.
		 */
		public EnFontAction(LServiceProvider provider)
		{
			super(provider);

			fontNameStr = "Font Name"; //$NON-NLS-1$
			fontSizeStr = "Font Size"; //$NON-NLS-1$
			fontBoldStr = "Font Bold"; //$NON-NLS-1$
			fontPreviewStr = "Font Preview"; //$NON-NLS-1$
			fontPreviewTextStr = "Font Preview Text - "; //$NON-NLS-1$
			okButtonStr = "OK"; //$NON-NLS-1$
			cancelButtonStr = "Cancel"; //$NON-NLS-1$
			resetToDefaultStr = "Reset to Defaults"; //$NON-NLS-1$
			fontTitleStr = "Font"; //$NON-NLS-1$
			// Makes getAvailableFonts ask for font family names in English.
			displayLocale = Locale.ENGLISH;
		}

    	/**
    	 * Returning non-null text makes getDialogMeta add a description row at the top and move
    	 * the controls down two rows.
    	 */
    	protected String getDescText()
    	{
    		return "A font needs to be selected to display the current language correctly.\n Please choose a font using the Font Preview Text pane below."; //$NON-NLS-1$
    	}
	}

	/**
	 * Action for toggling the visual number columns.
	 */
	public static class VisualNumberColumnsAction extends SelectedAction
	{
		/**
		 * User-preference key under which the toggle is stored as a single boolean value.
		 */
		public static final String GTA_PREF_VISUAL_NUMBER_COLUMNS = "visual_number_columns"; //$NON-NLS-1$

		/**
		 * Unlike the other toggles, it stores no window; the provider is used only here to read or
		 * seed the preference.
		 */
		public VisualNumberColumnsAction (ServiceProvider provider)
		{
			super(GwtMenuConstants.GTV_MENU_VIEW_VIS_NUM_COL, null, new NamedMenuLocation(GwtMenuConstants.GTV_MENU_VIEW, 20, 15), null, null, false);

			// The initial check state comes from the stored preference, defaulting to on.
			super.setSelected(getVisualNumberColumnsOn(provider));
		}

		/**
		 * Returns true when no preference exists or when its first value is true. It returns false
		 * for an empty list or a stored false.
		 */
		public boolean getVisualNumberColumnsOn(ServiceProvider provider) {
			boolean returnVal = true;
			GtValueList value = provider.getUserPref(1, GTA_PREF_VISUAL_NUMBER_COLUMNS);
			if (value == null) {
				// With no stored value, the action selects itself and writes true back, so the
				// default is stored on first use.
				setSelected(true);
				setPreference(provider);
			} else if(value.size() == 0 || value.valueAt(0).getBooleanValue() == false) {
				returnVal = false;
			}

			return returnVal;
		}

		/** Performs this action. */
		public void performAction(ActionEvent e)
		{
			// For each LMainWindow in the shared productWindows table, writes the new state
			// through that window's provider and refreshes its current panel's selection; other
			// entries are skipped.
			super.performAction(e);
			Enumeration keys = LServiceProvider.productWindows.keys();
			boolean setPref = false;
			while(keys.hasMoreElements()) {
				String key = (String)keys.nextElement();
				Object obj = LServiceProvider.productWindows.get(key);
				if(obj instanceof LMainWindow) {
					LMainWindow window = (LMainWindow)obj;
					if(!setPref) {
						setPreference(window.provider);
					}
					// Refreshing the selection lets a visible panel redraw with or without the
					// number columns.
					if(window.currentPanel != null) {
						window.currentPanel.refreshSelection();
					}
				}
			}
		}

		/**
		 * Stores the current selection as a one-element boolean list under
		 * GTA_PREF_VISUAL_NUMBER_COLUMNS.
		 */
		public void setPreference(ServiceProvider provider) {
			GtValueList valueList = new GtValueList();
			valueList.add(new GtValue(getSelected()));
			provider.setUserPref(1, GTA_PREF_VISUAL_NUMBER_COLUMNS, valueList);
		}
	}

	/**
	 * Opens the font dialog, reacts to its control and button events, and publishes the chosen
	 * family to observers of the "font family override" subject.
	 */
	public static class FontAction extends BasicAction implements GtActionListener,ChangeSubject
	{
		/**
		 * These labels also serve as the dialog's attribute names and as the event names compared
		 * in gtActionPerformed, so each key must come from these same fields everywhere.
		 */
		protected String fontNameStr = I18N.JI18N( 17215,"Font Name");//$NON-NLS-1$
		protected String fontSizeStr = I18N.JI18N( 17216,"Font Size");//$NON-NLS-1$
		protected String fontBoldStr = I18N.JI18N( 17217,"Font Bold");//$NON-NLS-1$
		protected String fontPreviewStr = I18N.JI18N( 17218,"Font Preview");//$NON-NLS-1$
		protected String fontPreviewTextStr = I18N.JI18N( 17219,"Font Preview Text - ");//$NON-NLS-1$
		protected String okButtonStr = I18N.JI18N( 7952,"OK");//$NON-NLS-1$
		protected String cancelButtonStr = I18N.JI18N(  7953,"Cancel");//$NON-NLS-1$
		protected String resetToDefaultStr = I18N.JI18N( 16602,"Reset to Defaults");//$NON-NLS-1$
		protected String fontTitleStr = I18N.JI18N( 16629,"Font");//$NON-NLS-1$
		/**
		 * Locale used to list font family names; the default locale unless a subclass replaces it.
		 */
		protected Locale displayLocale = Locale.getDefault();

	    /**
	     * Attribute name of the error row that the font check fills or clears.
	     */
	    protected String fontError = "font error";//$NON-NLS-1$

	    /**
	     * Sentinel that heads the font list; getCurrentState treats it as "no override".
	     */
	    private static final String DEFAULT_FONT_NAME = "NMC Default";//$NON-NLS-1$

		/**
		 * Static, so all FontAction instances share one dialog object; it is created once and
		 * refilled from the preferences on each opening.
		 */
		private static GtObject fontDialogInstance = null;
		/**
		 * Static: it holds the most recently opened dialog, and every event handler acts on it.
		 */
		private static GwtDialog dialog;
		/**
		 * The last loaded or default font settings; getDialogMeta styles the preview with them,
		 * and the OK handler compares against them to detect a change.
		 */
		String currentFontFamily = "Dialog"; //$NON-NLS-1$
		int currentFontSize = LPlatformFontSupport.DEFAULT_FONT_SIZE;
		boolean currentFontBold = false;

		public FontAction(LServiceProvider provider)
		{
			super(GwtMenuConstants.GTV_MENU_VIEW_FONT, null, new NamedMenuLocation(GwtMenuConstants.GTV_MENU_VIEW, 20, 10), null, null, provider);
			// Registers under the same key that the OK handler passes to notifyChanged;
			// getCurrentState answers queries for it.
			provider.registerSubject("font family override",null,this); //$NON-NLS-1$
		}

		/** @return whether this menu item has an ellipsis. */
		public boolean hasEllipsis()
		{
			return true;
		}

		/** Performs this action. */
		public void performAction(ActionEvent e)
		{
			// Order matters: getDialogInstance refreshes the current* fields from the preferences,
			// and getDialogMeta then reads them for its preview and description fonts.
			GtObject instance = getDialogInstance();
			GtObject meta = getDialogMeta();

			// The button labels double as the commands that gtActionPerformed matches for OK and
			// Cancel.
			String[] buttons = {okButtonStr, cancelButtonStr, resetToDefaultStr};
			String[] okcanButtons = {okButtonStr, cancelButtonStr};
			String[] okcanModifiedButtons = {okButtonStr};
			// A new modal dialog is built on every invocation with this action as its listener,
			// replacing the static reference.
			dialog = new GwtDialog(getServiceProvider(), fontTitleStr, true, null, buttons, okcanButtons, okcanModifiedButtons, okButtonStr, this, meta, instance);
			dialog.setSize(new Dimension(600,220));
			dialog.show();
		}

		/**
		 * Action performed.
		 */
		public void gtActionPerformed(GtActionEvent e)
		{
			// Dispatch order: the reset command, then selectionChanged events keyed by control
			// name, then the OK and Cancel commands.
			if (e.getCommand().equals(GwtMetaConstants.GTV_RESET_TO_DEFAULTS))
			{
				// Reset only puts the controls and preview back to Dialog, the default size and
				// regular; nothing is stored until OK is pressed.
				dialog.getPanel().setAttr(fontNameStr, new GtAttr(fontNameStr, new GtValue("Dialog"))); //$NON-NLS-1$
				dialog.getPanel().setAttr(fontSizeStr, new GtAttr(fontSizeStr, new GtValue(LPlatformFontSupport.DEFAULT_FONT_SIZE)));
				dialog.getPanel().setAttr(fontBoldStr, new GtAttr(fontBoldStr, new GtValue(false)));

				GtAttrList attrList = new GtAttrList();
				attrList.addAttr(new GtAttr("font name", new GtValue("Dialog")));  //$NON-NLS-1$//$NON-NLS-2$
				attrList.addAttr(new GtAttr("text", new GtValue(fontPreviewTextStr + "Dialog")));  //$NON-NLS-1$//$NON-NLS-2$
				attrList.addAttr(new GtAttr("font size", new GtValue(LPlatformFontSupport.DEFAULT_FONT_SIZE)));  //$NON-NLS-1$
				attrList.addAttr(new GtAttr("font style", new GtValue("regular")));  //$NON-NLS-1$//$NON-NLS-2$
				dialog.getPanel().updateMeta(new GtAttr(fontPreviewStr, new GtValue(attrList)));
			}
			else if (e.getName().equals(fontNameStr) && e.getCommand().equals("selectionChanged"))//$NON-NLS-1$
			{
				String fontFamily = (String) e.getData();

				// The size-11 font is used only to resolve the family and test its glyph coverage;
				// the preview's size is not changed here.
				Font font = new Font(fontFamily, Font.PLAIN, 11);
				GtAttrList attrList = new GtAttrList();
				attrList.addAttr(new GtAttr("font name", new GtValue(fontFamily)));//$NON-NLS-1$
				// font.getFamily gives the family Java actually resolved, which can differ from
				// the requested name when the platform substitutes a font.
				attrList.addAttr(new GtAttr("text", new GtValue(fontPreviewTextStr + font.getFamily())));  //$NON-NLS-1$
				dialog.getPanel().updateMeta(new GtAttr(fontPreviewStr, new GtValue(attrList)));


				// canDisplayUpTo returns -1 when every character of the localized string can be
				// drawn, otherwise the index of the first one that cannot; any index marks the
				// font unusable for the current language.
				if (font.canDisplayUpTo(I18N.JI18N( 16506,"Password")) != -1 )//$NON-NLS-1$
				{
					// Font did not display the string so show error
					attrList = new GtAttrList();
					attrList.addAttr(new GtAttr("text", new GtValue(I18N.JI18N( 55805,"The selected font does not display correctly. Please choose another font.")))); //$NON-NLS-1$
					dialog.getPanel().updateMeta(new GtAttr(fontError, new GtValue(attrList)));

					GtAttrList changes = new GtAttrList();
					// A "ro" flag makes the OK button read-only, blocking confirmation until a
					// usable font is picked.
					changes.addAttr(new GtAttr("flags", new GtValue("ro"))); //$NON-NLS-1$ //$NON-NLS-2$
					dialog.getPanel().updateMeta(new GtAttr(GwtDialog.OK_BUTTON, new GtValue(changes)));
				}
				else
				{
					// Font was OK so clear error
					attrList = new GtAttrList();
					attrList.addAttr(new GtAttr("text", new GtValue("")));//$NON-NLS-1$//$NON-NLS-2$
					dialog.getPanel().updateMeta(new GtAttr(fontError, new GtValue(attrList)));

					GtAttrList changes = new GtAttrList();
					// A flags attribute with no value clears the read-only state set above.
					changes.addAttr(new GtAttr("flags"));//$NON-NLS-1$
					dialog.getPanel().updateMeta(new GtAttr(GwtDialog.OK_BUTTON, new GtValue(changes)));
				}

			}
			else if (e.getName().equals(fontSizeStr) && e.getCommand().equals("selectionChanged"))//$NON-NLS-1$
			{
				String fontSizeString = (String) e.getData();
				// Font size data arrives as a string and is parsed to int; the size combo box
				// offers only integer values.
				int fontSize = Integer.parseInt(fontSizeString);

				GtAttrList attrList = new GtAttrList();
				attrList.addAttr(new GtAttr("font size", new GtValue(fontSize)));//$NON-NLS-1$
				dialog.getPanel().updateMeta(new GtAttr(fontPreviewStr, new GtValue(attrList)));
			}
			else if (e.getName().equals(fontBoldStr) && e.getCommand().equals("selectionChanged"))//$NON-NLS-1$
			{
				// The bold checkbox delivers a Boolean, mapped to the preview's "bold" or
				// "regular" style.
				Boolean isBold = (Boolean) e.getData();
				GtAttrList attrList = new GtAttrList();
				attrList.addAttr(new GtAttr("font style", new GtValue(isBold.booleanValue()?"bold":"regular")));//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
				dialog.getPanel().updateMeta(new GtAttr(fontPreviewStr, new GtValue(attrList)));
			}
			else if (e.getCommand().equals(okButtonStr))
			{
				// When the dialog yields no object, nothing is saved.
				GtObject obj = dialog.getObject(null);

				if (obj != null)
				{
					GtValue newFontFamily = obj.getAttrList().getSingleValueForAttr(fontNameStr);
					String fontFamily = newFontFamily.getStringValue();
					GtValue newFontSize = obj.getAttrList().getSingleValueForAttr(fontSizeStr);
					int fontSize = newFontSize.getIntValue();
					GtValue newFontBold = obj.getAttrList().getSingleValueForAttr(fontBoldStr);
					boolean fontBold = newFontBold.getBooleanValue();
					// If family, size and bold all equal the loaded values, the method returns
					// without writing preferences or notifying.
					if(fontFamily.equals(currentFontFamily) && fontSize == currentFontSize && fontBold == currentFontBold) {
						return;
					}
					else {
						// Each preference is saved as its own one-element list, so a fresh list is
						// built for each key.
						GtValueList valueList = new GtValueList();
						valueList.add(newFontFamily);
						getServiceProvider().setUserPref(1, "pref_font_family", valueList); //$NON-NLS-1$
						valueList = new GtValueList();
						valueList.add(newFontSize);
						getServiceProvider().setUserPref(1, "pref_font_size", valueList); //$NON-NLS-1$
						valueList = new GtValueList();
						valueList.add(newFontBold);
						getServiceProvider().setUserPref(1, "pref_font_bold", valueList); //$NON-NLS-1$

						// The font is applied through LServiceProvider before observers of "font
						// family override" are told the new family name.
						LServiceProvider.updateFontFamily(newFontFamily,newFontSize,newFontBold);
						getServiceProvider().notifyChanged("font family override",null,newFontFamily == null ? null : newFontFamily.getStringValue()); //$NON-NLS-1$
					}
				}
			}
			else if (e.getCommand().equals(cancelButtonStr))
			{
				// Cancel disposes the dialog.
				dialog.dispose();
			}
		}

		/**
		 * Returns the shared dialog object, creating it on first use and refreshing its three
		 * attributes from the stored preferences.
		 */
		private GtObject getDialogInstance()
		{
			GtValueList valueList = null;

			if (fontDialogInstance == null)
			{
				fontDialogInstance = new GtObject();
			}

			// Load the stored font preferences, keeping the current values when none are stored.
			valueList = getServiceProvider().getUserPref(1, "pref_font_family"); //$NON-NLS-1$
			if (valueList != null && valueList.size() > 0)
				currentFontFamily = valueList.getFirstValue().getStringValue();
			// Each attribute is added under the label field's name so the dialog control with the
			// same name shows it.
			fontDialogInstance.addAttr(new GtAttr(fontNameStr,  new GtValue(currentFontFamily)));

			valueList = getServiceProvider().getUserPref(1, "pref_font_size"); //$NON-NLS-1$
			if (valueList != null && valueList.size() > 0)
				currentFontSize = valueList.getFirstValue().getIntValue();
			fontDialogInstance.addAttr(new GtAttr(fontSizeStr,  new GtValue(currentFontSize)));

			valueList = getServiceProvider().getUserPref(1, "pref_font_bold"); //$NON-NLS-1$
			if (valueList != null && valueList.size() > 0)
				currentFontBold = valueList.getFirstValue().getBooleanValue();
			fontDialogInstance.addAttr(new GtAttr(fontBoldStr,  new GtValue(currentFontBold)));

			return fontDialogInstance;
		}

    	/**
    	 * The base version returns null, so the dialog has no description row.
    	 */
    	protected String getDescText()
    	{
    		return null;
    	}

        /**
         * Builds the dialog's layout as nested attribute lists on a grid. Example without
         * description: font name, size and bold sit at columns 0, 1 and 2 of row 0, the preview is
         * on row 1 and the error on row 2, the last two spanning three columns.
         */
        public GtObject getDialogMeta()
        {
			GtObject meta = new GtObject();
			GtAttrList display = new GtAttrList();
			GtAttrList components = new GtAttrList();
			GtAttrList clist = new GtAttrList();

			int ypos = 0;
			if (getDescText() != null)
			{
				GtAttrList text = new GtAttrList();
				text.addAttr(new GtAttr("ornament", new GtValue("Comment"))); //$NON-NLS-1$ //$NON-NLS-2$
				text.addAttr(new GtAttr("fill", new GtValue("both")));				//$NON-NLS-1$ //$NON-NLS-2$
				text.addAttr(new GtAttr("weightx", new GtValue(1.0f)));			//$NON-NLS-1$
				text.addAttr(new GtAttr("xPos", new GtValue(0))); //$NON-NLS-1$
				text.addAttr(new GtAttr("yPos", new GtValue(0))); //$NON-NLS-1$
				text.addAttr(new GtAttr("width", new GtValue(3))); //$NON-NLS-1$
				text.addAttr(new GtAttr("label_type", new GtValue("label_skip_extend")));  //$NON-NLS-1$//$NON-NLS-2$
				text.addAttr(new GtAttr("font name", new GtValue(currentFontFamily)));  //$NON-NLS-1$
				text.addAttr(new GtAttr("font size", new GtValue(currentFontSize)));  //$NON-NLS-1$
				text.addAttr(new GtAttr("font style", new GtValue(currentFontBold?"bold":"regular")));  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
				text.addAttr(new GtAttr("text", new GtValue(getDescText()))); //$NON-NLS-1$
				clist.addAttr(new GtAttr("text", new GtValue(text))); //$NON-NLS-1$

				// With a description at row 0, the controls, preview and error move to rows 2, 3
				// and 4.
				ypos = 2;
			}

			GtAttrList fontFamily = new GtAttrList();
			fontFamily.addAttr(new GtAttr("xPos", new GtValue(0))); //$NON-NLS-1$
			fontFamily.addAttr(new GtAttr("yPos", new GtValue(0 + ypos))); //$NON-NLS-1$
			fontFamily.addAttr(new GtAttr("control", new GtValue("ComboBox"))); //$NON-NLS-1$ //$NON-NLS-2$
			GtAttr domain = new GtAttr("domain"); //$NON-NLS-1$

			// The font-name combo box offers the sorted installed families, with the sentinel
			// entry first.
			domain.addValueList(getAvailableFonts());
			fontFamily.addAttr(domain);

			clist.addAttr(new GtAttr(fontNameStr, new GtValue(fontFamily)));

			GtAttrList fontSize = new GtAttrList();
			fontSize.addAttr(new GtAttr("xPos", new GtValue(1))); //$NON-NLS-1$
			fontSize.addAttr(new GtAttr("yPos", new GtValue(0 + ypos))); //$NON-NLS-1$
			fontSize.addAttr(new GtAttr("control", new GtValue("ComboBox"))); //$NON-NLS-1$ //$NON-NLS-2$

			// Fixed size choices from 8 to 20, skipping 13, 15, 17 and 19.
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

			domain = new GtAttr("domain"); //$NON-NLS-1$
			domain.addValueList(sizeVl);
			fontSize.addAttr(domain);
			// Typed int so the OK handler can read the value with getIntValue.
			fontSize.addAttr(new GtAttr("type", new GtValue("int")));  //$NON-NLS-1$//$NON-NLS-2$

			clist.addAttr(new GtAttr(fontSizeStr, new GtValue(fontSize)));

			GtAttrList fontBold = new GtAttrList();
			fontBold.addAttr(new GtAttr("xPos", new GtValue(2))); //$NON-NLS-1$
			fontBold.addAttr(new GtAttr("yPos", new GtValue(0 + ypos))); //$NON-NLS-1$
			// Typed boolean so the OK handler can read the value with getBooleanValue.
			fontBold.addAttr(new GtAttr("type", new GtValue("boolean")));  //$NON-NLS-1$//$NON-NLS-2$
			fontBold.addAttr(new GtAttr("control", new GtValue("CheckBox"))); //$NON-NLS-1$ //$NON-NLS-2$

			clist.addAttr(new GtAttr(fontBoldStr, new GtValue(fontBold)));

			GtAttrList preview = new GtAttrList();
			preview.addAttr(new GtAttr("ornament", new GtValue("Comment"))); //$NON-NLS-1$ //$NON-NLS-2$
			preview.addAttr(new GtAttr("fill", new GtValue("both")));				//$NON-NLS-1$ //$NON-NLS-2$
			preview.addAttr(new GtAttr("weightx", new GtValue(1.0f)));			//$NON-NLS-1$
			preview.addAttr(new GtAttr("xPos", new GtValue(0))); //$NON-NLS-1$
			preview.addAttr(new GtAttr("yPos", new GtValue(1 + ypos))); //$NON-NLS-1$
			preview.addAttr(new GtAttr("width", new GtValue(3))); //$NON-NLS-1$
			preview.addAttr(new GtAttr("label_type", new GtValue("label_skip_extend"))); //$NON-NLS-1$ //$NON-NLS-2$
			preview.addAttr(new GtAttr("font name", new GtValue(currentFontFamily)));  //$NON-NLS-1$
			preview.addAttr(new GtAttr("font size", new GtValue(currentFontSize)));  //$NON-NLS-1$
			preview.addAttr(new GtAttr("font style", new GtValue(currentFontBold?"bold":"regular")));  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
			preview.addAttr(new GtAttr("text", new GtValue(fontPreviewTextStr + currentFontFamily))); //$NON-NLS-1$
			clist.addAttr(new GtAttr(fontPreviewStr, new GtValue(preview)));

			// The error row starts with empty text in bold 14-point type; only the font-name check
			// fills it.
			GtAttrList error = new GtAttrList();
			error.addAttr(new GtAttr("ornament", new GtValue("Comment"))); //$NON-NLS-1$ //$NON-NLS-2$
			error.addAttr(new GtAttr("fill", new GtValue("both")));				//$NON-NLS-1$ //$NON-NLS-2$
			error.addAttr(new GtAttr("weightx", new GtValue(1.0f)));			//$NON-NLS-1$
			error.addAttr(new GtAttr("xPos", new GtValue(0))); //$NON-NLS-1$
			error.addAttr(new GtAttr("yPos", new GtValue(2 + ypos))); //$NON-NLS-1$
			error.addAttr(new GtAttr("width", new GtValue(3))); //$NON-NLS-1$
			error.addAttr(new GtAttr("label_type", new GtValue("label_skip_extend"))); //$NON-NLS-1$ //$NON-NLS-2$
			error.addAttr(new GtAttr("font size", new GtValue(14))); //$NON-NLS-1$
			error.addAttr(new GtAttr("font style", new GtValue("bold")));  //$NON-NLS-1$//$NON-NLS-2$
			error.addAttr(new GtAttr("text", new GtValue("")));  //$NON-NLS-1$//$NON-NLS-2$
			clist.addAttr(new GtAttr(fontError, new GtValue(error)));

			// Nests the components under attribute_display inside display_desc, the structure
			// handed to GwtDialog as its meta object.
			components.addAttr(new GtAttr("components", new GtValue(clist))); //$NON-NLS-1$
			display.addAttr(new GtAttr("attribute_display", new GtValue(components))); //$NON-NLS-1$
			meta.addAttr(new GtAttr("display_desc", new GtValue(display))); //$NON-NLS-1$

			return meta;
        }

		/**
		 * Lists the installed font families for displayLocale, sorted, after the sentinel entry.
		 */
		private GtValueList getAvailableFonts()
		{
			GtValueList fontList = null;

			// Get a list of the available font family names from the GraphicsEnvironment
			GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
			String [] fonts = ge.getAvailableFontFamilyNames(displayLocale);
			// Sorting happens before the sentinel is added, so the sentinel always stays first.
			Arrays.sort(fonts);

			// Add the default entry, then every non-empty name from the 'fonts' array
			fontList = new GtValueList();
			fontList.addValue(new GtValue(DEFAULT_FONT_NAME));
			for (int i = 0; i < fonts.length; i++)
			{
				// Null or empty family names are left out of the list.
				if (fonts[i] != null && fonts[i].compareTo("") != 0)
					fontList.addValue(new GtValue(fonts[i]));
			}

			return fontList;
		}

		/**
		 * Ignores the key and returns the stored family preference, or null when none is stored or
		 * it equals the sentinel name.
		 */
		public Object getCurrentState(String key)
		{
			String fontFamilyString = null;

			GtValueList fontPref = getServiceProvider().getUserPref(1, "pref_font_family"); //$NON-NLS-1$
			if(fontPref != null)
			{
				GtValue fontFamily = fontPref.getFirstValue();
				if (!fontFamily.getStringValue().equals(DEFAULT_FONT_NAME))
				{
					fontFamilyString=fontFamily.getStringValue();
				}
			}
			return fontFamilyString;
		}

		/**
		 * Empty: FontAction ignores change notifications sent to it as a subject.
		 */
		public void notifyChanged(String key,Object arg)
		{
		}
	}
}
