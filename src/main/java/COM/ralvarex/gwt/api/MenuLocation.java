/*
 * Describes where a menu item sits, by a group and a weight within it plus an optional nested
 * submenu location, and gives that position an order for Sort and a matching equality. compareTo
 * decides by group, then weight, then submenu, while equals and hashCode agree on group and
 * weight.
 */
package COM.ralvarex.gwt.api;

import COM.ralvarex.util.Sort;

public class MenuLocation implements Sort.Sortable
{
	private long menuGroup;
	private long menuWeight;
	private NamedMenuLocation subMenu;
	
	public static final long GROUP_UNDEFINED = -1;
	public static final long WEIGHT_UNDEFINED = -1;
	
	public MenuLocation(long menuGroup, long menuWeight)
	{
		this(menuGroup, menuWeight, null);
	}
	
	public MenuLocation(long menuGroup, long menuWeight, NamedMenuLocation subMenu)
	{
		this.menuGroup = menuGroup;
		this.menuWeight = menuWeight;
		this.subMenu = subMenu;
	}
	
	public long getMenuGroup()
	{
		return menuGroup;
	}
	
	public long getMenuWeight()
	{
		return menuWeight;
	}
	
	public NamedMenuLocation getSubMenu()
	{
		return subMenu;
	}
	
	/**
	 * Example: (1, 5) sorts before (2, 0) because group decides first. On equal group and weight,
	 * a location without a submenu sorts first, and two submenus are ranked by their own compareTo
	 * with parameter passed through.
	 */
	public int compareTo(Object obj, Object parameter)
	{
		MenuLocation compare = (MenuLocation)obj;
		
		if (compare == null)
		{
			return -1; // This < non-existent
		}
		
		if (menuGroup < compare.getMenuGroup())
		{
			return -1;
		}
		
		if (menuGroup > compare.getMenuGroup()) 
		{
			return 1;
		}
		
		if (menuWeight < compare.getMenuWeight())
		{
			return -1;
		}
		
		if (menuWeight > compare.getMenuWeight())
		{
			return 1;
		}
		
		if (subMenu == null && compare.getSubMenu() == null)
		{
			return 0;
		}
		
		if (subMenu == null && compare.getSubMenu() != null)
		{
			return -1;
		}
		
		if (subMenu != null && compare.getSubMenu() == null)
		{
			return 1;
		}
		
		return subMenu.compareTo(compare.getSubMenu(), parameter);
	}
	
	public boolean equals(Object obj)
	{
		if (!(obj instanceof MenuLocation))
		{
			return false;
		}
		
		MenuLocation compare = (MenuLocation)obj;
		
		if (menuGroup == compare.getMenuGroup()
				&& menuWeight == compare.getMenuWeight())
		{
			// Submenus are compared only when both are set. If either is null, both must be null.
			if (subMenu != null && compare.getSubMenu() != null)
			{
				return subMenu.equals(compare.getSubMenu());
			}
			
			return subMenu == null && compare.getSubMenu() == null;
		}
		
		return false;
	}
	
	public int hashCode()
	{
		// Folds each long's high 32 bits into its low bits; the submenu is left out, which stays
		// consistent with equals because equal locations always share group and weight.
		return 31 * (int)(menuGroup ^ (menuGroup >>> 32)) + (int)(menuWeight ^ (menuWeight >>> 32));
	}
}
