/*
 * Sets up the product's console on the host's service provider: the constructor registers a
 * resource bundle, and startUp installs a help-page map, starts polling for managed events, then
 * runs first-launch wizards based on flags read from the server. setServiceProvider must be called
 * before startUp, because startUp and addExtraDefaultActions use the stored provider. shutDown
 * stops the poller that startUp created, so it depends on startUp having run.
 */
package COM.ralvarex.gems;

import COM.ralvarex.comtsk.services.PollService;
import COM.ralvarex.gems.sadmin.NMCConfigWizardAction;
import COM.ralvarex.gems.sadmin.NMCLicenseAgreementAction;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.ProductContext;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.util.I18N;

import java.util.Vector;

public class GemsProductContext implements ProductContext
{

	private ServiceProvider m_provider;

        // XXX change the poll interval: default to 5 seconds?
	private PollService	m_eventsService;


	/**
	 * Each HID_ value is an index into the 13-slot array built by idMapInit, so adding one means
	 * growing that array and filling its slot.
	 */
	public static int	HID_TOP						= 0;

	public static int	HID_CONSOLE_TOP				    	= 1;

        public static int HID_MANAGED_EVENT_TASK                        = 2;

	public static int	HID_ENTERPRISE_TASK						= 3;
	public static int	HID_ENTERPRISE_TASK_ENTERPRISE_NODE 	= 4;
	public static int	HID_ENTERPRISE_TASK_SERVER_NODE			= 5;

	public static int	HID_DEVICE_CENTRAL_TASK					= 6;
	public static int	HID_DEVICE_CENTRAL_TASK_NW_SERVERS_NODE	= 7;

	public static int	HID_DEVICE_CENTRAL_TASK_NW_SERVER_NODE	= 8;

	public static int	HID_REPORT_TASK							= 9;

	public static int	HID_SOFT_ADMIN_TASK						= 10;
	public static int	HID_SOFT_ADMIN_TASK_USERS_NODE			= 11;
	public static int   HID_SOFT_ADMIN_TASK_LICENSING_NODE      = 12;
    
    public GemsProductContext()
    {
        I18N.registerBundle("gconsole_rb");
    }

    public	void        startUp() throws Exception
    {
	// The help map is installed before any dialog below can open.
	m_provider.setIDMap(idMapInit());

	m_eventsService = new PollService(m_provider, "managed_event", "managed_event", null);
	m_eventsService.start();

	//	Startup dialogs

	try {
		GtObject 		query		= new GtObject();
		GtObject		retobj		= new GtObject();
		String			launchval	= "";
		String			lic_launchval	= "";
		boolean			commit		= false;
		// The reply may hold several objects; the loop keeps the last value seen for each flag,
		// and a flag that never appears stays "".
		GtObjectList objs	= m_provider.sendMessage("generic/get_initial_launch", query, "generic/get_initial_launch");
		if(objs != null && objs.size() > 0) {
			for(int i = 0; i < objs.size(); i++) {
				GtAttrList	alst	= objs.objectAt(i).getAttrList();
				GtAttr attr = null;
				if((attr = alst.findAttr("license_agree_initial_launch")) != null)
					lic_launchval = 
						attr.getValueList().valueAt(0).getStringValue();
				if((attr = alst.findAttr("initial_launch")) != null)
					launchval = 
						attr.getValueList().valueAt(0).getStringValue();
			}
		}
		// run license agreement wizard
		if(lic_launchval.equals("")) {
			// An empty license flag means no agreement was recorded; the wizard runs and "1" is
			// queued, so the next launch skips it.
			NMCLicenseAgreementAction dlg = new NMCLicenseAgreementAction();
			dlg.setServiceProvider(m_provider);
			dlg.performAction(null);
			retobj.addAttr(new GtAttr("license_agree_initial_launch", new GtValue("1")));
			commit = true;
		}
		
		// run config wizard.
		if(launchval.equals("") && m_provider.getCurrentUser().equalsIgnoreCase("administrator")) {
			// The config wizard runs only when initial_launch is unset and the user is
			// "administrator" in any case; for other users the flag stays unset, so the wizard
			// still appears when an administrator logs in.
			NMCConfigWizardAction wiz = new NMCConfigWizardAction(true);
			wiz.setServiceProvider(m_provider);
			wiz.performAction(null);
			retobj.addAttr(new GtAttr("initial_launch", new GtValue("1")));
			commit = true;
		}
		// The set message goes out only if a wizard ran, and retobj holds only the flags set on
		// this launch.
		if(commit) 
			m_provider.sendMessage("generic/set_initial_launch", retobj, "generic/set_initial_launch");
		}
		catch(Exception e) {
			// Failures in the first-launch steps are shown in a dialog rather than thrown, so the
			// poller started above keeps running.
			GwtDialog.exceptionDialog(m_provider,e);
		}
    }

    public	void	shutDown() throws Exception
    {
		m_eventsService.stop();
	// No local objects have been created so this is all.
    }

    public	void	setServiceProvider(ServiceProvider provider)
    {
	m_provider = provider;
    }

    public	BasicAction[]	getActions()
    {
		return null;
    }

	public static String[] idMapInit()
	{		
		// All 13 slots are filled, so any HID_ lookup finds a page name.
		String[] idmap = new String[13];

		idmap[HID_TOP]								= "01.html";

		idmap[HID_CONSOLE_TOP]						= "01.html";

		idmap[HID_MANAGED_EVENT_TASK]				= "Events.html";

		idmap[HID_ENTERPRISE_TASK]					= "Enterprise.html";
		idmap[HID_ENTERPRISE_TASK_ENTERPRISE_NODE]	= "Enterprise.html";
		idmap[HID_ENTERPRISE_TASK_SERVER_NODE]		= "Enterprise.html";

		idmap[HID_DEVICE_CENTRAL_TASK]					= "Libraries.html";
		idmap[HID_DEVICE_CENTRAL_TASK_NW_SERVERS_NODE]	= "Libraries.html";

		idmap[HID_SOFT_ADMIN_TASK]					= "Setup.html";
		idmap[HID_SOFT_ADMIN_TASK_USERS_NODE]		= "Setup.html";
		idmap[HID_SOFT_ADMIN_TASK_LICENSING_NODE]		= "Setup.html";

		idmap[HID_DEVICE_CENTRAL_TASK_NW_SERVER_NODE]		= "Libraries.html";

		idmap[HID_REPORT_TASK]		= "Reports.html";	

		return(idmap);            
	}

    public	String[]	getExtraWindowMenuNames()
    {
	String[]	retval = new String[0];
	
        return(retval);
    }



    public	void	addExtraDefaultActions(Vector recipient)
    {
	 // The action's constructor checks EBA availability here, so its enabled state is fixed when
	 // it is added.
	 recipient.addElement(new EbaLaunchAction(m_provider));
    }
}
