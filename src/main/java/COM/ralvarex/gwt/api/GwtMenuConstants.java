/*
 * Holds the title text and numeric placement keys for the application's menus. Each menu is a
 * title String, followed per entry by a group number (_GRP), a weight within that group (_WT) and
 * the entry's label. Labels that lack a group or weight carry text only. Every field is a
 * compile-time constant that code reads by name, and nothing here is computed.
 */
package COM.ralvarex.gwt.api;

/**
 * Every field is implicitly public, static and final, so an implementing class can use the names
 * unqualified. The long and String values are constant expressions that Java inlines into the
 * classes using them, so changing a value needs those classes recompiled.
 */
public interface GwtMenuConstants
{	
  /**
   * Each menu has a title string, group numbers (_GRP) and weights within a group (_WT). Values
   * step by 10 so new entries can go between existing ones.
   */
  public final static String GTV_MENU_FILE = "File";  
  /**
   * FILE_EDIT_GRP, FILE_NEW_GRP and FILE_DELETE_GRP all equal 10, so New, Properties, Delete and
   * Rename share one group, set apart by weights 10 to 40.
   */
  public final static long GTV_MENU_FILE_EDIT_GRP = 10;	
  public final static long GTV_MENU_FILE_NEW_WT = 10;	
  public final static String GTV_MENU_FILE_NEW = "New";
  public final static long GTV_MENU_FILE_PROPERTIES_WT = 20;	
  public final static String GTV_MENU_FILE_PROPERTIES = "Properties"; 
  public final static long GTV_MENU_FILE_DELETE_WT = 30;	
  public final static String GTV_MENU_FILE_DELETE = "Delete"; 
  public final static long GTV_MENU_FILE_RENAME_WT = 40;	
  public final static String GTV_MENU_FILE_RENAME = "Rename";
  /**
   * File menu groups run 10 (edit), 20 (save), 30 (print) and 40 (exit). Save and Save As take
   * weights 10 and 20 inside the save group.
   */
  public final static long GTV_MENU_FILE_SAVE_GRP = 20; 
  public final static long GTV_MENU_FILE_SAVE_WT = 10;	
  public final static String GTV_MENU_FILE_SAVE = "Save";
  public final static long GTV_MENU_FILE_SAVEAS_WT = 20;	
  public final static String GTV_MENU_FILE_SAVEAS = "Save As";
  public final static long GTV_MENU_FILE_PRINT_GRP = 30; 
  public final static long GTV_MENU_FILE_PRINT_WT = 10;	
  public final static String GTV_MENU_FILE_PRINT = "Print";
  public final static long GTV_MENU_FILE_EXIT_GRP = 40;	
  /**
   * Close and Exit share the exit group with weights 10 and 20.
   */
  public final static long GTV_MENU_FILE_CLOSE_WT = 10;	
  public final static String GTV_MENU_FILE_CLOSE = "Close";
  public final static long GTV_MENU_FILE_EXIT_WT =  20;	
  public final static String GTV_MENU_FILE_EXIT = "Exit";
  /**
   * Repeats the value of GTV_MENU_FILE_EDIT_GRP. Changing this or GTV_MENU_FILE_DELETE_GRP alone
   * would give New or Delete a group number different from the edit group's.
   */
  public final static long GTV_MENU_FILE_NEW_GRP = 10;	
  public final static long GTV_MENU_FILE_DELETE_GRP = 10;	

  public final static String GTV_MENU_EDIT = "Edit";
  /**
   * Copy, Cut, Move and Paste share this group with weights 10, 20, 30 and 40, in that order.
   */
  public final static long GTV_MENU_EDIT_CCP_GRP  = 10;
  public final static long GTV_MENU_EDIT_COPY_WT = 10;
  public final static String GTV_MENU_EDIT_COPY = "Copy";
  public final static long GTV_MENU_EDIT_CUT_WT = 20;
  public final static String GTV_MENU_EDIT_CUT = "Cut";
  public final static long GTV_MENU_EDIT_MOVE_WT = 30;
  public final static String GTV_MENU_EDIT_MOVE = "Move";
  public final static long GTV_MENU_EDIT_PASTE_WT = 40;
  public final static String GTV_MENU_EDIT_PASTE = "Paste";
  /**
   * Permissions is the only entry given a weight in this group.
   */
  public final static long GTV_MENU_EDIT_AC_GRP  = 20;
  public final static long GTV_MENU_EDIT_PERMISSIONS_WT  = 10;
  public final static String GTV_MENU_EDIT_PERMISSIONS = "Permissions";
  public final static long GTV_MENU_EDIT_FIND_GRP  = 30;
  public final static long GTV_MENU_EDIT_FIND_WT = 10;
  public final static String GTV_MENU_EDIT_FIND = "Find";
  /**
   * Select All, Invert Selection and Clear follow in weight order 10, 20 and 30.
   */
  public final static long GTV_MENU_EDIT_SELECT_GRP = 40;
  public final static long GTV_MENU_EDIT_SELECT_ALL_WT = 10;
  public final static String GTV_MENU_EDIT_SELECT_ALL = "Select All";
  public final static long GTV_MENU_EDIT_INVERT_WT = 20;
  public final static String GTV_MENU_EDIT_INVERT = "Invert Selection";
  public final static long GTV_MENU_EDIT_CLEAR_WT = 30;
  public final static String GTV_MENU_EDIT_CLEAR = "Clear";

  public final static String GTV_MENU_VIEW  = "View";
  public final static long GTV_MENU_VIEW_DISPLAY_GRP = 10;
  public final static long GTV_MENU_VIEW_PARALLEL_WT = 10;
  public final static String GTV_MENU_VIEW_PARALLEL = "View Parallel";
  /**
   * Font (weight 10) and Choose Table Columns (weight 20) share this group.
   */
  public final static long GTV_MENU_VIEW_FONT_GRP = 20;
  public final static long GTV_MENU_VIEW_FONT_WT = 10;
  public final static String GTV_MENU_VIEW_FONT = "Font";
  public final static long GTV_MENU_VIEW_COLUMNS_WT = 20;
  public final static String GTV_MENU_VIEW_COLUMNS = "Choose Table Columns";
  /**
   * Remove This Column has weight 10, the same as Font, but no group constant of its own.
   */
  public final static long GTV_MENU_VIEW_RM_COL_WT = 10;
  public final static String GTV_MENU_VIEW_RM_COL = "Remove This Column";
  /**
   * Add Column, Visual Number Columns and Toolbar have labels only, with no group or weight.
   */
  public final static String GTV_MENU_VIEW_ADD_COL = "Add Column";
  public final static String GTV_MENU_VIEW_VIS_NUM_COL = "Visual Number Columns";
  public final static String GTV_MENU_VIEW_TOOLBAR = "Toolbar";
  public final static long GTV_MENU_VIEW_REFRESH_GRP = 30;
  public final static long GTV_MENU_VIEW_REFRESH_WT = 10;
  public final static String GTV_MENU_VIEW_REFRESH = "Refresh";
  /**
   * Diagnostic Mode sits alone in group 40, after Refresh in group 30.
   */
  public final static long GTV_MENU_VIEW_DIAGNOSTIC_MD_GRP = 40;
  public final static long GTV_MENU_VIEW_DIAGNOSTIC_MD_WT = 10;
  public final static String GTV_MENU_VIEW_DIAGNOSTIC_MD = "Diagnostic Mode";

  /**
   * Task and Tools define only titles, with no group or weight constants.
   */
  public final static String GTV_MENU_TASK = "Task";  
  public final static String GTV_MENU_TOOLS = "Tools";  

  public final static String GTV_MENU_OPTIONS = "Options";
  /**
   * Both preference groups are 10, so ordering within that group comes from the weights alone:
   * System Preferences at 20, then User Preferences at 30.
   */
  public final static long GTV_MENU_OPTIONS_PREFS_GRP = 10;
  /**
   * User Preferences weighs 30 and System Preferences 20, so their order by weight is the reverse
   * of their declaration order.
   */
  public final static long GTV_MENU_OPTIONS_USER_PREFS_WT = 30;
  public final static String GTV_MENU_OPTIONS_USER_PREFS = "User Preferences";
  public final static long GTV_MENU_OPTIONS_SYSTEM_PREFS_WT = 20;
  public final static String GTV_MENU_OPTIONS_SYSTEM_PREFS= "System Preferences";
  /**
   * Same value as GTV_MENU_OPTIONS_PREFS_GRP, so both preference entries fall in one group.
   */
  public final static long GTV_MENU_OPTIONS_SYSTEM_PREFS_GRP = 10;

  public final static String GTV_MENU_WINDOW = "Window";
  /**
   * Close and Close All take weights 10 and 20 in group 10. Cascade, Tile Horizontally and Tile
   * Vertically take weights 10, 20 and 30 in group 20.
   */
  public final static long GTV_MENU_WINDOW_CLOSE_GRP = 10;
  public final static long GTV_MENU_WINDOW_CLOSE_WT = 10;
  /**
   * Same text as GTV_MENU_FILE_CLOSE; the two stay separate constants for different menus.
   */
  public final static String GTV_MENU_WINDOW_CLOSE = "Close";
  public final static long GTV_MENU_WINDOW_CLOSE_ALL_WT = 20;
  public final static String GTV_MENU_WINDOW_CLOSE_ALL = "Close All";
  public final static long GTV_MENU_WINDOW_DISPLAY_GRP = 20;
  public final static long GTV_MENU_WINDOW_CASCADE_WT = 10;
  public final static String GTV_MENU_WINDOW_CASCADE = "Cascade";
  public final static long GTV_MENU_WINDOW_TILE_HORIZ_WT = 20;
  public final static String GTV_MENU_WINDOW_TILE_HORIZ = "Tile Horizontally";
  public final static long GTV_MENU_WINDOW_TILE_VERT_WT = 30;
  public final static String GTV_MENU_WINDOW_TILE_VERT = "Tile Vertically";

  public final static String GTV_MENU_START = "Start";
  /**
   * The Start menu's only group constant is 10. Its name does not repeat the word START used by
   * the entry constants.
   */
  public final static long GTV_MENU_WYSDM_APPS_GRP = 10;
  public final static long GTV_MENU_START_EBA_WT = 10;
  public final static String GTV_MENU_START_EBA = "EMC Backup Advisor";

  public final static String GTV_MENU_HELP  = "Help";
  /**
   * Contents and Index (10) and Help On Screen (20) take their weights in this group.
   */
  public final static long GTV_MENU_HELP_TYPE_GRP = 10;
  /**
   * About and Contents both weigh 10 but sit in different groups, 20 and 10.
   */
  public final static long GTV_MENU_HELP_ABOUT_GRP = 20;
  public final static long GTV_MENU_HELP_CONTENTS_WT = 10;
  public final static String GTV_MENU_HELP_CONTENTS = "Contents and Index";
  public final static long GTV_MENU_HELP_ONSCREEN_WT = 20;
  public final static String GTV_MENU_HELP_ONSCREEN = "Help On Screen";
  /**
   * Support and Online Community have labels only, with no group or weight.
   */
  public final static String GTV_MENU_HELP_SUPPORT_NW = "Support";
  public final static String GTV_MENU_HELP_ONLINE_COM = "Online Community";
  /**
   * The last entry of the Help menu, alone at weight 10 in group 20.
   */
  public final static long GTV_MENU_HELP_ABOUT_WT = 10;
  public final static String GTV_MENU_HELP_ABOUT = "About NetWorker Management Console";

}
