/*
 * Adds a menu name to a MenuLocation. With a non-null parameter, compareTo ranks names by
 * MENU_ORDER before group, weight and submenu; equals also requires equal names.
 */
package COM.ralvarex.gwt.api;

public class NamedMenuLocation extends MenuLocation
{
	private String menuName;
	
	private static final String MENU_ORDER[] = { "File", "Edit", "View", "Task",
		"Window", "Help" };
	
	public NamedMenuLocation(String menuName, long menuGroup, long menuWeight)
	{
		this(menuName, menuGroup, menuWeight, null);
	}
	
	public NamedMenuLocation(String menuName, long menuGroup, long menuWeight,
			NamedMenuLocation subMenu)
	{
		super(menuGroup, menuWeight, subMenu);
		
		this.menuName = menuName;
	}
	
	public String getMenuName()
	{
		return menuName;
	}
	
	public int compareTo(Object obj, Object parameter)
	{
		NamedMenuLocation compare = (NamedMenuLocation)obj;
		
		if (compare == null)
		{
			return -1; // This < non-existent
		}
		
		if (parameter != null) // sort by menu name order first
		{
			// A name missing from MENU_ORDER gets index MENU_ORDER.length, so "Tools" (6) sorts
			// after "Help" (5), and two unlisted names tie.
			int cmp = compareMenuNames(menuName, compare.getMenuName());
			
			if (cmp != 0)
			{
				return cmp;
			}
		}
		
		// Passing null here means nested submenus are compared without the menu-name ranking.
		return super.compareTo(obj, null);
	}
	
	private int compareMenuNames(String menuName1, String menuName2)
	{
		int menu1 = 0;
		for (menu1 = 0; menu1 < MENU_ORDER.length; menu1++)
		{
			if (menuName1.equals(MENU_ORDER[menu1]))
			{
				break;
			}
		}
		
		int menu2 = 0;
		for (menu2 = 0; menu2 < MENU_ORDER.length; menu2++)
		{
			if (menuName2.equals(MENU_ORDER[menu2]))
			{
				break;
			}
		}
		
		if (menu1 < menu2)
		{
			return -1;
		}
		
		if (menu1 > menu2)
		{
			return 1;
		}
		
		return 0;
	}
	
	public boolean equals(Object obj)
	{
		if (!(obj instanceof NamedMenuLocation))
		{
			return false;
		}
		
		NamedMenuLocation compare = (NamedMenuLocation)obj;
		
		if (menuName.equals(compare.getMenuName()))
		{
			return super.equals(obj);
		}
		
		return false;
	}
}
