/*
 * Holds string constants for the client framework: directory names, definition names with the
 * attribute names that go with them, and preference keys for tasks, window geometry and fonts.
 * Because it extends GtConstants, any class implementing it can use both sets of constants without
 * qualification.
 */
package COM.ralvarex.gwt.framework;

import COM.ralvarex.gst.GtConstants;

/**
 * Definitions used by the Java Client
 */

interface GwtClientDef extends GtConstants {

	// GWT information visible to the client

	static final String GTV_GWT_DIR			= "gwt";
	/**
	 * Directory names are bare path segments with no separators.
	 */
	static final String GTV_TASKBAR_DIR		= "taskbar";
	static final String GTV_ACTIONS_DIR		= "actions";
	static final String GTV_META_DIR		= "meta";
	static final String GTV_ALL_PRODUCTS_DIR= "allproducts";
	
	/**
	 * Names of the definition kinds; the attribute names that follow each one sit beside it.
	 */
	static final String GTV_TASK_DEFINITION			= "task_definition";
	static final String GTV_SUBTASK_DEFINITION		= "subtask_definition";
	static final String GTV_ROOT_NODE_DEFINITION	= "root_node_definition";

	static final String GTA_WEIGHT					= "weight";
	static final String GTA_ROOT_NODE_CLASS			= "root_node_class";

	static final String GTV_ACTION_DEFINITION		= "action_definition";

	static final String GTA_ACTION_CLASS			= "action_class";
	static final String GTA_MENU_LOCATION			= "menu_location";
	static final String GTA_GROUP					= "group";

	static final String GTV_PRODUCT_CONTEXT_DEFINITION	= "product_context_definition";

	static final String GTA_PRODUCT_CONTEXT_CLASS	= "product_context_class";
	static final String GTA_PRODUCT_ONLINE_HELP_LOCATION = "product_online_help_location";
	
	// preferences
	static final String GTA_PREF_DEFAULT_TASK = "default_task";
	/**
	 * Preference names differ in case between groups, so copy a value exactly when adding a key.
	 */
	static final String GTA_PREF_LAST_TASK = "last_task";
	static final String GTV_PREF_RETAIN_WIN_SIZE = "Retain_Window_Sizes";
	static final String GTV_PREF_RETAIN_LAST_TASK = "Retain_Last_Task";
	static final String GTV_PREF_RETAIN_TABLE_COLUMNS = "Retain_Table_Columns";
	static final String GTV_PREF_SHOW_GETTING_STARTED = "Show_Getting_Started";
	
	/**
	 * Window geometry keys, separate from the retain-window-sizes flag above.
	 */
	static final String GTV_PREF_WINDOW_SIZE = "window_size";
	static final String GTV_PREF_WINDOW_LOCATION = "window_location";
	
	/**
	 * Unlike the keys above, the font keys carry a pref_ prefix in their values.
	 */
	static final String GTV_PREF_FONT_FAMILY = "pref_font_family";
	static final String GTV_PREF_FONT_SIZE = "pref_font_size";
	static final String GTV_PREF_FONT_BOLD = "pref_font_bold";

}
