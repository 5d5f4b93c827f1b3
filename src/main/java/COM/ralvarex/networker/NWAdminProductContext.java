package COM.ralvarex.networker;

import COM.ralvarex.comtsk.services.PollService;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtMessageResponse;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.ChangeObserver;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.ProductContext;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.api.ToolBarLocation;
import COM.ralvarex.util.Debug;
import COM.ralvarex.util.I18N;

import java.util.Vector;

/**
 * Product entry point.
 */

public class NWAdminProductContext
  implements ProductContext {

	/**
	 * Actions of this product, created on first request.
	 */
	private BasicAction m_actions[] = null;

	private PollService m_poller = null;

	/**
	 * Reference to the ServiceProvider of this product.
	 */
	private ServiceProvider m_provider = null;

	/**
	 * Installed CHMA action performed when user input is requested.
	 */
	private SupplyInputAction m_supplyInput = null;

	/**
	 * Installed client notification for server monitoring.
	 */
	private ChangeObserver m_monObs = null;

	private ChangeObserver m_srvExObs = null;

        /* Help ID's */
        public static int HID_TOP = 0;
        public static int HID_NWADMIN_TOP = 1;
        public static int HID_ACTIVITIES_TASK = 2;
        public static int HID_CONFIG_TASK = 3;
        public static int HID_CONFIG_TASK_SERVER_NODE = 4;
        public static int HID_DEVICE_TASK = 5;
        public static int HID_DEVICE_TASK_SERVER_NODE = 6;
        public static int HID_DEVICE_TASK_LIBRARY_OP = 7;
        public static int HID_DEVICE_TASK_DEVICE_OP = 8;
        public static int HID_MEDIA_TASK = 9;
        public static int HID_MEDIA_TASK_SERVER_NODE = 10;
        public static int HID_MEDIA_TASK_LABEL_TEMP = 11;
        public static int HID_MEDIA_TASK_MEDIA_POOL = 12;
        public static int HID_MEDIA_TASK_VOLUME = 13;
        public static int HID_MEDIA_TASK_INDEX = 14;
	public static int HID_MEDIA_TASK_SAVESET = 15;

	public static String IS_KEYSTONE = "is keystone";

	
	/**
	 * Default Constructor.
	 */
	public NWAdminProductContext() {
		I18N.registerBundle("nsm_rb");
	}

	private void
	startPollingService(
		String type,
		boolean quiet
		)
	throws Exception
	{
		// The poll service takes a list of types, but each service started here polls exactly one
		// type.
		Vector pollTypes = new Vector(1);
		pollTypes.addElement(type);
		// Only one poller runs at a time, so the old one is stopped before it is replaced. When
		// quiet is true, stopForNow is used instead of stop; activitiesChanged passes true and
		// startUp passes false.
		if (m_poller != null) {
			if (quiet) {
				m_poller.stopForNow();
			} else {
				m_poller.stop();
			}
		}
		// The new poller is bound to whatever server is current at the moment of this call.
		m_poller = new PollService(
			m_provider, pollTypes, "NetWorker", "monitoring",
			m_provider.getCurrentServer()
		);
		Debug.println(3, "Start polling: " + type);
		m_poller.start();
	}
	
	/**
	 * Implements <code>ProductContext.startUp()</code>.
	 * <p>
	 * Called by the ServiceProvider to inform the NWAdminProductContext to
	 * initialize itself.
	 * @exception Exception
	 *	Occurs on a non-runtime error.
	 */
	public void startUp() throws Exception {

		// set up the help ID map
		m_provider.setIDMap(idMapInit());


		// Install client notification for server monitoring
		final NWAdminProductContext context = this;

		// Each "server_activities_ex" notification restarts polling through activitiesChanged, and
		// the argument is cast to ServiceProvider.
		m_srvExObs = new ChangeObserver() {
			NWAdminProductContext m_context = context;
			public void updateChanged(String key, Object arg) {
			     m_context.activitiesChanged((ServiceProvider) arg);
			}
		};
		// shutDown unregisters with the same key, server and observer instance, so these observer
		// fields must stay unchanged until then.
		m_provider.registerObserver("server_activities_ex",m_provider.getCurrentServer(),m_srvExObs); 

		m_monObs = new ChangeObserver() {
			NWAdminProductContext m_context = context;
			public void	updateChanged(String key, Object arg) {
				// arg will be a GtMessageResponse here.
				m_context.monitoringChanged((GtMessageResponse) arg);
			}
		};
		m_provider.registerObserver("monitoring",m_provider.getCurrentServer(),m_monObs); 

		// interrogate the server to see if it is a keystone server -- get
		// property for it later.
		try {
			GtObject query = new GtObject();
			query.addAttr
			(
			 new GtAttr
			 (
			  "server_name",
			  new GtValue(m_provider.getCurrentServer())
			  )
			 );
			GtObjectList res;
			boolean	keystone = false;

			// Any exception in this block is swallowed, and IS_KEYSTONE is then left unset. An
			// empty reply, or a missing is_keystone_server value, still sets the property to
			// false.
			res = m_provider.sendMessage(
				"networker/is_keystone_server",
				query,
				"networker/is_keystone_server"
			);

			// Only the first object of the reply is read.
			if ((res != null) && (res.size() > 0)) {
				GtValue val =
				res.objectAt(0).getAttrList().getSingleValueForAttr(
					"is_keystone_server"
				);
				if (val != null) {
					keystone = val.getBooleanValue();
				}
			}
			m_provider.setProperty(IS_KEYSTONE, new Boolean(keystone));
		}
		catch (Exception e) {
                    // innocuous
		}

		// start the polling and make the input supply callbacks active.
		startPollingService("server_activities", false);
		
	}

	/**
	 * Stops the latest poller from startUp or activitiesChanged, then removes both observers that
	 * startUp registered.
	 */
	public void
	shutDown() throws Exception
	{
		// stop polling for activities entries on the current server
		m_poller.stop();

		// throw away client's monitoring notification for current server
		m_provider.unregisterObserver("monitoring",
					      m_provider.getCurrentServer(),
					      m_monObs); 
		m_provider.unregisterObserver("server_activities_ex",
					      m_provider.getCurrentServer(),
					      m_srvExObs); 

	}
	
	
	/**
	 * Implements <code>ProductContext.setServiceProvider()</code>.
	 * <p>
	 * Called by the ServiceProvider to initialize itself with the current
	 * ServiceProvider.
	 */
	public void setServiceProvider(ServiceProvider provider) {
		m_provider = provider;
	}

	/**
	 * Implements <code>ProductContext.getActions()</code>.
	 * <p>
	 * Returns a list of BasicActions associated with this product.  These
	 * actions will be shown in the Screen Card when this product is loaded
	 */
	public BasicAction[] getActions() {
		
		// Actions are built once and cached, so later calls return the same array.
		// monitoringChanged configures the SupplyInputAction instance created here.
		if (m_actions == null) {
			Vector actions = new Vector();
			
			m_supplyInput = new SupplyInputAction(
				new ToolBarLocation(10L, 10L)
			);
			actions.addElement(m_supplyInput);

			// Create the BasicActions[] result from the actions Vector.
			m_actions = new BasicAction[actions.size()];
			actions.copyInto(m_actions);
		}
				
		return m_actions;
	}

	/**
	 * Adds this product's extra menus by name.
	 * <p>
	 * If GWTProductContext implementations need to show menus with
	 * default actions that have not been created yet (and therefore the
	 * extra menus were not created/shown during server/server_device
	 * GWTObjectSelection changes) the name of the menu itself should be returned.
	 * However, no Vector should be created here, and the
	 * addExtraDefaultActions() method should return a Vector
	 * containing Vector elements whose firstElement() will be used
	 * as the menu item name and whose other BasicActions will be
	 * used as the default actions (zero or more) for that menu item.
	 * <br>
	 * Typically the list of extra menus which are not created yet
	 * should be stored as a static, and used by both methods.
	 * @return Extra Menus to be created on 1st call
	 */
	public String[] getExtraWindowMenuNames() {
		// Returns an empty array rather than null, because this product adds no extra window
		// menus.
		String retval[] = new String[0];
		return retval;
	}

	/**
	 * Adds this product's extra Default actions menus by name.
	 * <p>
	 * See description of getExtraWindowMenuNames() for details.
	 * This product adds none.
	 * @param recipient Vector receiving the extra default actions.
	 */
	public void addExtraDefaultActions(Vector recipient) {
		// do nothing
	}

        public static String[]
        idMapInit()
        {
            // The size 16 covers the HID_ indexes 0 to 15. Any new help ID above 15 needs a larger
            // array, or this throws ArrayIndexOutOfBoundsException.
            String [] idmap = new String [16];

            idmap[HID_TOP]                      = "01.html";
            idmap[HID_NWADMIN_TOP]		= "01.html";

            idmap[HID_ACTIVITIES_TASK]		= "Monitoring.html";

            idmap[HID_CONFIG_TASK]
            	= "Configuration.html";
            idmap[HID_CONFIG_TASK_SERVER_NODE]
            	= "Configuration.html";

            idmap[HID_DEVICE_TASK]
            	= "Devices.html";
            idmap[HID_DEVICE_TASK_SERVER_NODE]
                                        = "Devices.html";
            idmap[HID_DEVICE_TASK_LIBRARY_OP]
            	= "Devices.html";
            idmap[HID_DEVICE_TASK_DEVICE_OP]
            	= "Devices.html";

            idmap[HID_MEDIA_TASK]
            	= "Media.html";
            idmap[HID_MEDIA_TASK_SERVER_NODE]
                                        = "Media.html";
            idmap[HID_MEDIA_TASK_LABEL_TEMP]
            	= "Media.html";
            idmap[HID_MEDIA_TASK_MEDIA_POOL]
            	= "Media.html";
            idmap[HID_MEDIA_TASK_VOLUME]
            	= "Media.html";
	    idmap[HID_MEDIA_TASK_INDEX]
	    	= "Media.html";
	    idmap[HID_MEDIA_TASK_SAVESET]
	    	= "Media.html";

            return idmap;
        }		


	/**
	 * When the NetWorker server activities change call to let
	 * the product know.
	 */
	public void
	activitiesChanged(ServiceProvider provider)
	{
		// A null provider is ignored. Otherwise polling switches quietly to
		// "server_activities_ex", and a failure is shown in a dialog instead of being propagated.
		if (provider != null) {

			try {
				startPollingService("server_activities_ex", true);
			}
			catch (Exception e) {
				GwtDialog.exceptionDialog(null, e);
			}

		}
	}

	
	/**
	 * Call when server monitoring changes.
	 * <p>
	 * The only property we care about right now is nsr_opstat with
	 * user_input true.
	 * @param resp Response with new server monitoring information.
	 */
	public void
	monitoringChanged (GtMessageResponse resp)
	{
		// found stays false unless some nsr_opstat entry asks for input. So a null or empty
		// response leaves the supply-input action disabled.
		boolean found = false;

		if ((resp != null) &&
		    (resp.responseData != null) &&
		    (resp.responseData.size() > 0) ) {

			GtAttr objs = extract("nsr_opstat", resp.responseData);
			GtValueList vl = objs.getValueList();
			// A null value list counts as zero entries, so the loop is skipped.
			int size = ((vl != null) ? vl.size() : 0);
				
			// The loop stops at the first entry whose user_input is true, and later entries are
			// ignored.
			for ( int i=0 ; (i < size) && !found ; i++) {
				// Get the attr list for each value
				GtAttrList attrs = vl.valueAt(i).getAttrListValue();
				GtValue needs_input =
					attrs.getSingleValueForAttr("user_input");
				if (needs_input.getBooleanValue()) {
			
					GtValue server =
						attrs.getSingleValueForAttr(
							"server_name");
					GtValue prompt =
						attrs.getSingleValueForAttr(
							"prompt");
					GtValue op_inst =
						attrs.getSingleValueForAttr(
							"operation instance");
			
					// Construct the GtObject to be supplied
					GtObject request = new GtObject();
					request.addAttr
						(
						 new GtAttr
						 (
						  "server_name",
						  new GtValue(server.getStringValue())
						  )
						 );
					request.addAttr
						(
						 new GtAttr
						 (
						  "operation instance",
						  new GtValue(op_inst.getStringValue())
						  )
						 );
					m_supplyInput.setup(
						prompt.getStringValue(),
						request,
						m_provider
					);
					found = true;
				}
			}
		}

		// Set the enabled state of the action.
		m_supplyInput.setEnabled(found);
	}


	/**
	 * Extract the GtAttr of a specified data type from an arbitrary
	 * list of GtObjects
	 * @param type The data type to extract (e.g. ann_msg, nsr_opstat)
	 * @param data GtObjectList response from the server
	 * @return GtAttr corresponding to the type requested.
	 */
	private GtAttr
	extract(String type, GtObjectList data)
	{
		// Each matching object's whole attribute list becomes one value, in input order. For
		// example, objects typed nsr_opstat, ann_msg and nsr_opstat give two values for
		// "nsr_opstat". When nothing matches, the result has no values.
		GtAttr attr = new GtAttr();

		for (int i = 0; i < data.size(); i++) {
			GtAttrList attrs = data.objectAt(i).getAttrList();
			if (attrs != null) {
				GtValue gtval =
					attrs.getSingleValueForAttr("data_type");
				// Objects with no data_type are skipped, and the type comparison is exact.
				if ((gtval != null) &&
				    (gtval.getStringValue().equals(type))) {
					((GtAttr) attr).addValue(
						new GtValue(attrs)
					);
				}
			}
		}

		 return attr;
	}
}
