/*
 * Menu actions that start native client programs for the current server. Each action runs a
 * command name followed by "-s" and the provider's current server. The first action sits at "Task"
 * position 3,0. The other four go in a submenu named with the same rebranded label, so their
 * labels must be built the same way to match.
 */
package COM.ralvarex.networker.activities;

import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.util.I18N;
import COM.ralvarex.util.Rebrand;

import java.awt.event.ActionEvent;

/**
 * Launch actions for the Activities composite.
 */

public class ActivitiesNWLaunchActions 
{

	/**
	 * Starts the winworkr program for the selected node's current server.
	 */
	public static class ActivitiesNWLaunchWinWorker extends BasicAction 
	{
		public ActivitiesNWLaunchWinWorker() 
		{
			// The label is run through Rebrand.convert. The submenu locations below rebuild the
			// same string so they nest under this entry.
			super(Rebrand.convert(I18N.JI18N("Launch NetWorker User Application")), // value of Action.NAME
				null, // value of Action.SMALL_ICON
				new NamedMenuLocation("Task", 3, 0), // top level menu
				null,
				null);
		}

		public boolean hasEllipsis() 
		{
			return true;
		}
	
		public void performAction(ActionEvent e) 
		{
			// With the current server "bk01", the command is "winworkr -s bk01". The server name
			// is appended without quoting.
			getSelection().getServiceProvider().spawnNativeApplicationWindow("winworkr -s " + getSelection().getServiceProvider().getCurrentServer());
		}
	}

	public static class ActivitiesNWLaunchNWBackup extends BasicAction 
	{
		public ActivitiesNWLaunchNWBackup() 
		{
			// The nested location places this action at position 0,0 inside the submenu named with
			// the launch label.
			super(I18N.JI18N("Launch Backup"), // value of Action.NAME
				null, // value of Action.SMALL_ICON
				new NamedMenuLocation("Task", 3, 0, new NamedMenuLocation(Rebrand.convert(I18N.JI18N("Launch NetWorker User Application")), 0, 0)), 
				null,
				null);
		}

		public boolean hasEllipsis() 
		{
			return true;
		}
	
		public void performAction(ActionEvent e) 
		{
			getSelection().getServiceProvider().spawnNativeApplicationWindow("nwbackup -s " + getSelection().getServiceProvider().getCurrentServer());
		}
	}


	public static class ActivitiesNWLaunchNWRecover extends BasicAction 
	{
		public ActivitiesNWLaunchNWRecover() 
		{
			// Submenu position 0,1.
			super(I18N.JI18N("Launch Recover"), // value of Action.NAME
				null, // value of Action.SMALL_ICON
				new NamedMenuLocation("Task", 3, 0, new NamedMenuLocation(Rebrand.convert(I18N.JI18N("Launch NetWorker User Application")), 0, 1)), 
				null,
				null);
		}

		public boolean hasEllipsis() 
		{
			return true;
		}
	
		public void performAction(ActionEvent e) 
		{
			getSelection().getServiceProvider().spawnNativeApplicationWindow("nwrecover -s " + getSelection().getServiceProvider().getCurrentServer());
		}
	}


	public static class ActivitiesNWLaunchNWArchive extends BasicAction 
	{
		public ActivitiesNWLaunchNWArchive() 
		{
			// Submenu position 0,2.
			super(I18N.JI18N("Launch Archive"), // value of Action.NAME
				null, // value of Action.SMALL_ICON
				new NamedMenuLocation("Task", 3, 0, new NamedMenuLocation(Rebrand.convert(I18N.JI18N("Launch NetWorker User Application")), 0, 2)), 
				null,
				null);
		}

		public boolean hasEllipsis() 
		{
			return true;
		}
	
		public void performAction(ActionEvent e) 
		{
	
			getSelection().getServiceProvider().spawnNativeApplicationWindow("nwarchive -s " + getSelection().getServiceProvider().getCurrentServer());
		}
	}

	public static class ActivitiesNWLaunchNWRetrieve extends BasicAction 
	{
		public ActivitiesNWLaunchNWRetrieve() 
		{
			// Submenu position 0,3, the last of the four submenu entries.
			super(I18N.JI18N("Launch Retrieve"), // value of Action.NAME
				null, // value of Action.SMALL_ICON
				new NamedMenuLocation("Task", 3, 0, new NamedMenuLocation(Rebrand.convert(I18N.JI18N("Launch NetWorker User Application")), 0, 3)), 
				null,
				null);
		}

		public boolean hasEllipsis() 
		{
			return true;
		}
	
		public void performAction(ActionEvent e) 
		{
			getSelection().getServiceProvider().spawnNativeApplicationWindow("nwretrieve -s " + getSelection().getServiceProvider().getCurrentServer());
		}
	}
}
