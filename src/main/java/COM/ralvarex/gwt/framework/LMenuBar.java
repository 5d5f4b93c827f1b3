package COM.ralvarex.gwt.framework;

import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.components.GActionMenu;
import COM.ralvarex.util.Sort;

import com.jgoodies.plaf.BorderStyle;
import com.jgoodies.plaf.HeaderStyle;

import java.awt.Container;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JMenuBar;

/**
  * The LMenuBar organizes and displays the application
  * menu structure.
  *
  * @see LMainWindow
  */
public class LMenuBar extends JMenuBar
{
    /** The 'standard' menu names used by all applications.
      */
    public static final String[] DEFAULT_MENU_NAMES = 
	{
	     "File",
	     "Edit",
	     "View",
	     "Task",
	     "Start",
	     "Window",
	     "Help"
	};
    
    /** The menu before which the extra menus are inserted.
      */
    private static final String INSERT_EXTRA_MENUS_BEFORE_NAME = "Window";
    
    /**
     * Pixel height of the minimum size; its width follows the parent's width.
     */
    private static final int MINIMUM_LENGTH = 26;
    /**
     * Index 3 is "Task" in DEFAULT_MENU_NAMES. Extra menus go in before "Window" at index 5, so
     * this index stays valid only while "Task" precedes "Window".
     */
    private static final int MENU_TASK_INDEX = 3;
    
    private String[] menuNames;
    private GActionMenu[] menus;
    private boolean taskMenuShown = true;
    
    /**
      * Create an LMenuBar with the given set of menu names.
      * The standard menu names are merged with the given extra menu names.
      *
      * @param extra_menu_names a list of the titles for the menus to display, 
      * beyond the standard menus supplied by the framework.
      */
    public LMenuBar(String[] extra_menu_names)
    {
	super();
	
	putClientProperty("jgoodies.headerStyle", HeaderStyle.BOTH);
	putClientProperty("Plastic.borderStyle", BorderStyle.SEPARATOR);
	putClientProperty("jgoodies.noIcons", Boolean.TRUE);
	
	// Which menu is  the extra_menu_names inserted before?
	int insert_before = findStringIndex(DEFAULT_MENU_NAMES, INSERT_EXTRA_MENUS_BEFORE_NAME);
	
	// Merge extra menu names for the menus.
	if (extra_menu_names != null)
	    menuNames = spliceStringListsAtIndex(DEFAULT_MENU_NAMES, extra_menu_names, insert_before);
	else
	    menuNames = DEFAULT_MENU_NAMES;
	
	// Create JMenu objects
	menus = new GActionMenu[menuNames.length];
	for (int i = 0; i < menuNames.length; i++)
	{
	    menus[i] = new GActionMenu(menuNames[i]);
	    add(menus[i]);
	}
    }

    public void newTaskMenu(String taskName)
    {
	GActionMenu taskMenu = menus[MENU_TASK_INDEX];
	if(taskMenuShown == false)
	{
	    add(taskMenu, MENU_TASK_INDEX);
	    taskMenuShown = true;
	}
	// Only the displayed title changes. menuNames still holds "Task", so buildMenus keeps routing
	// "Task" actions to this menu.
	taskMenu.setText(taskName);
    }

    public void removeTaskMenu()
    {
	// This removes by position, so call it only while the task menu is shown.
	remove(MENU_TASK_INDEX);
	taskMenuShown = false;
    }

    public Dimension getMinimumSize()
    {
	Dimension menuSize = new Dimension(0, MINIMUM_LENGTH);
	Container menuParent = getParent();
	if (menuParent != null)
	{
	    Dimension parentSize = menuParent.getSize();
	    menuSize.width = parentSize.width;
	}
	return menuSize;
    }
    
    /**
      * Merges the given actions with the application's default set of actions, 
      * and performs proxy replacement on the merged actions.  The merged
      * action set is then used to populate the framework's menu system.
      *
      * @param defaultActions a set of default actions to install as the baseline
      * default menu set used by the framework.
      *
      * @param newActions the set of actions supplied by the application to install
      * as the new menu set; if null, only the default actions are used.
      */
    public void newActions(BasicAction[] defaultActions,
	BasicAction[] newActions)
    {   
	BasicAction[] actions = mergeActions(defaultActions,newActions);
	
	removeAllMenus();
	
	// buildMenus needs actions of the same menu to sit next to each other, and it passes each
	// action's successor; sorting must come before it.
	Sort.sort(actions, BasicAction.SORT_MENU);
	
	GActionMenu.doProxyReplacement(actions,false);
	
	buildMenus(actions);
    }
    
    /**
      * Remove all of the existing menu items and submenus.  This causes
      * the entire menu hierarchy to be removed from the screen.
      */
    public void removeAllMenus()
    {
	for(int i = 0; i < menus.length; i++)
	{
	  GActionMenu currentMenu = menus[i];
	  if (currentMenu.getMenuComponentCount() > 0)
	  {
	      currentMenu.removeAll();
	  }
	}
    }
    
    private BasicAction[] mergeActions(BasicAction[] defaults, BasicAction[] newActions)
    {
	if (newActions == null)
	{
    	    // A copy is returned so that sorting never reorders the caller's defaults array.
    	    BasicAction[] actionArray = new BasicAction[defaults.length];
	    System.arraycopy(defaults, 0, actionArray, 0, defaults.length);
	    return actionArray;
	}    
	
	Vector totalActions = new Vector(newActions.length);
	
	for (int i = 0; i < newActions.length; i++)  
	{       
	    totalActions.addElement(newActions[i]); 
	}
	
	// A default is dropped when a new action in the same top-level menu has the same name, or has
	// a submenu with that name. For example, a new "File" action with submenu "Open" replaces the
	// default "File"/"Open".
	for (int i = 0; i < defaults.length; i++)  
	{       
	    BasicAction defaultAction = defaults[i];
	    
	    boolean found = false;
	    for (int j = 0; j < newActions.length; j++)  
	    {    
		BasicAction taskAction = newActions[j];
		// Actions without a menu location never replace a default.
		if (taskAction.getMenuLocation() == null)
		{
		    continue;
		}    
		
		if (taskAction.getMenuLocation().getMenuName().equals(
		    defaultAction.getMenuLocation().getMenuName()))         
		{
		    String menuItem = taskAction.getName();
		    NamedMenuLocation subMenu = taskAction.getMenuLocation().getSubMenu();
		    
		    if (subMenu !=  null)
			menuItem = subMenu.getMenuName();
			
		    if (menuItem.equals(defaultAction.getName()))  
		    {
			found = true;
			break;
		    }	
		}
	    }

    	    if (!found)
	    {
		totalActions.addElement(defaultAction);
	    }   
	}      
	
        BasicAction[] actionArray = new BasicAction[totalActions.size()];
	totalActions.copyInto(actionArray);
	
	return actionArray;   
    }	    

    private void buildMenus(BasicAction[] actions)
    {
	// menuIndex carries over between actions, so the name search runs only when the menu changes.
	int menuIndex = 0; 

	for (int i = 0; i < actions.length; i++)
	{   
	    BasicAction action = actions[i];
	    
	    if (action == null)
	    {
		continue;
	    }
	    
	    NamedMenuLocation location = action.getMenuLocation(); 
	    BasicAction nextAction = null;
	    
	    if (location != null)
	    {
		    int j = i+1;
		  // nextAction becomes the next non-null action, or stays null for the last one.
		  while (nextAction == null && j < actions.length)
		    {
			nextAction = actions[j];
			j++;
		    }    
		    
		    if (!menuNames[menuIndex].equals( (location.getMenuName()) ) )
		    {
	    		// If no name matches, menuIndex ends at menuNames.length. Every location's menu
	    		// name must therefore be one of menuNames.
	    		for (menuIndex = 0;
			    menuIndex < menuNames.length &&
			    !(menuNames[menuIndex].equals(location.getMenuName()));
			    menuIndex++);
		    }    
		    GActionMenu.addActionToMenu(menus[menuIndex], action, nextAction);
	    }
	}		
	    
	// Menus left without items are disabled.
	for (menuIndex = 0; menuIndex < menuNames.length; menuIndex++)  
	{
	    GActionMenu menu = menus[menuIndex];
	    
	    if (menu.getMenuComponentCount() > 0)
		menu.setEnabled(true);
	    else
		menu.setEnabled(false);	
	}
    }

    public static int findStringIndex(String[] name_array, String sought)
    {
	int i=(-1);

	for (i=0; i<name_array.length; i++)
	    if (name_array[i].equals(sought))
		return(i);

	// Returns -1 when the name is absent or the array is empty.
	return(-1);
    }
    
    public static String[] spliceStringListsAtIndex(String[] array1,
	String[] array2, int where)
    {
	String[] retval=new String[array1.length + array2.length];
	int i=0, j=0;

	// Out-of-range positions are clamped; -1 prepends. {A,B,C} with {X} at 1 gives {A,X,B,C}.
	if (where > array1.length)
	    where = array1.length;
	else
	    if (where < 0) 
		where = 0;

	for (i=0; i<where; i++)
	    retval[i] = array1[i];
	for (j=0; j<array2.length; j++)
	    retval[i+j] = array2[j];
	for ( ; i<array1.length; i++)
	    retval[i+j] = array1[i];
	return (retval);
    }
}
