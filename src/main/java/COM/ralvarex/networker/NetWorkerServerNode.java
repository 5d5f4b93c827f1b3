/*
 * Represents a NetWorker server at the top of the navigation tree and tracks its health from
 * monitoring updates. The constructor registers the node as a "monitoring" observer for the
 * provider's current server, and nodeDestroyed removes it, so a node built that way must be
 * destroyed to stop updates. updateChanged turns error responses into a down state and later clean
 * responses into an up state, pushing each change to the provider. Detail and editor methods fetch
 * metadata from the server and decode the nested table_display attribute, while the supported
 * resource types are fetched once and cached.
 */
package COM.ralvarex.networker;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtMessageResponse;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.BasicGtAction;
import COM.ralvarex.gwt.api.ChangeObserver;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.util.Rebrand;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Toplevel NSR Server node.
 */

public abstract class NetWorkerServerNode
  extends NetWorkerResourceNode
  implements ChangeObserver {
    private static String ALERT_ICON_NAME = "nwserveralert.gif";
    private static String DEFAULT_ICON_NAME = "i_tree_nwserver_16";
    /**
     * Changes only on a transition, so a run of error responses raises one dialog and one state
     * push.
     */
    private boolean    serverDown = false;
    private boolean    hasAlerts = false;
    /**
     * Cache for getSupportedTypes. It stays null after a failed or empty fetch, so the next call
     * queries the server again.
     */
    private GtValueList supportedTypes = null;

    public NetWorkerServerNode()
    {
    }

    public NetWorkerServerNode(RootNavigationNode rootNode,
			       ServiceProvider provider)
    {
        super(provider.getCurrentServer(),
              "NSR",
              provider.getCurrentServer(),
              DEFAULT_ICON_NAME, 
              "nw_server.gstchat",
              rootNode,
              provider);

	// The no-argument constructor skips this registration, so only nodes built here receive
	// monitoring updates.
	provider.registerObserver("monitoring",
				  provider.getCurrentServer(),
				  this);
    }

    public void nodeDestroyed()
    {
	getServiceProvider().unregisterObserver("monitoring",
						getServiceProvider().getCurrentServer(),
						this);
    }

    public BasicAction[]
    detailsActionsToEnable()
    {
	BasicAction enabledActions[] = new BasicAction[1];

	enabledActions[0] = getResourcePropertiesAction();
	return enabledActions;
    }

    public String
    getAlertIcon()
    {
	return ALERT_ICON_NAME;
    }

    public String
    getClosedIcon()
    {
	// getOpenIcon also routes here, so the alert flag drives both icons.
	if (hasAlerts) {
	    return getAlertIcon();
	}

	return getDefaultIcon();
    }

    public String
    getDefaultIcon()
    {
	return DEFAULT_ICON_NAME;
    }

    public GtObject
    getDetailsInstanceObject()
    {
	//
	// Grab default instance
	//

	GtObject instanceData = super.getDetailsInstanceObject();

	//
	// Decode table_display
	//

	if (instanceData != null) {
		GtValue val = (instanceData.getAttrList()).getSingleValueForAttr(
			"table_display"
		);

		if (val != null) {

			// When present, the nested table_display list replaces the instance attributes, and
			// its name and resource identifier attributes are kept for identifySelectedResource.
			GtAttrList	attrs = val.getAttrListValue();

			// Reset instance data
			instanceData.setAttrList(attrs);
			attrNameSelected = ((GtAttrList)attrs).getAttr("name");
			attrResidSelected = ((GtAttrList)attrs).getAttr("resource identifier");
			setNodeData(instanceData);
		}

	}

	return instanceData;
    }

    public GtObject
    getDetailsMetaInfo()
    throws Exception
    {
	GtObject metaInfo = null;
	
	//
	// Lookup OTD
	//

	GtObject query = new GtObject();
	query.addAttr(new GtAttr("object_type", new GtValue("gwtmeta")));
	query.addAttr(new GtAttr("name", new GtValue(getOtdName())));

	GtObjectList res = getServiceProvider().sendMessage(
		"psm/fetch",
		query,
		"gwtmeta"
	);

	if ((res != null) && (res.size() > 0)) {
		metaInfo = res.objectAt(0);
	}

	//
	// Let the superclass set up the show list if there is none yet
	//
	if (showList == null) {
		// The loop below appends to showList, and it relies on this superclass call to create that
		// list.
		super.getDetailsMetaInfo();
	}

	// Outside diagnostic mode, each attribute name listed in attr_desc is added to the show list
	// with type string. In that case metaInfo must carry an attr_desc attribute.
	if ( !diagnosticMode && metaInfo != null ) {
		GtAttrList attrDesc =
		( 
			(metaInfo.getAttrList()).getSingleValueForAttr(
				"attr_desc"
			)
		).getAttrListValue();


		for (int i = 0; i < attrDesc.size(); i++) {
			showList.addAttr(
				new GtAttr(
					((GtAttr) attrDesc.elementAt(i)).getName(),
					new GtValue("string")
				)
			);
		}
	}

	return metaInfo;
    }

    public GtObject
    getResourceEditorMetaAndInstance(
	String operation, 
	Vector reInstance
)
	throws Exception
    {
	// Called for its effect on the inherited meta field, which is then stripped of table_display
	// and returned. The instance data is added to reInstance only when it exists.
	super.getDetailsMetaInfo();

	// Remove the table_display only valid for GST transactions
	Util.removeTableDisplayFromMeta(meta);

	// Get the instance data
	GtObject instanceData = 
		getResourceInstanceObject(
			getResourceType(),
			getShowList()
		);
	if (instanceData != null)
		reInstance.addElement(instanceData);
	return meta;
    }

    public String
    getDetailsTitle()
    {
	return Rebrand.convert("NetWorker Server") + ": " + getText();
    }

    public String
    getPreferencesKey() {

	// For example, "COM.ralvarex.networker.Foo" gives "Foo". A class with no package gives
	// lastIndexOf -1, so the whole name is kept.
	String cName = this.getClass().getName();
	int index = cName.lastIndexOf('.');
	return cName.substring(index + 1);
    }

    public BasicGtAction[]
    getDetailsGtActions()
    {
	return null;
    }

    /**
     * Loaded once on first use and shared by all server nodes. classForName turns a missing class
     * into NoClassDefFoundError.
     */
    static private Class rapResourcePropertiesActionClass;
    public Class[]
    getNodeActionClasses()
    {
	Class c[] = new Class[1];

	if (rapResourcePropertiesActionClass == null) {
	    c[0] = rapResourcePropertiesActionClass =
		classForName("COM.ralvarex.comtsk.rap.RapResourcePropertiesAction");
	}
	else {
	    c[0] = rapResourcePropertiesActionClass;
	}

	return c;
    }

    public
    String getOpenIcon()
    {
	return getClosedIcon();
    }

    public String
    getServerName() {
	return getText();
    }

    public GtValueList
    getSupportedTypes()
    {
       // we don't register for change to NSR object, so treat supportedTypes as immutable.

		if ( supportedTypes == null ) {
			
			GtObject query = new GtObject();
			query.addAttr(new GtAttr("server_name", new GtValue(getServerName())));
			
			// On failure the error is shown and the cache stays null. The list comes from the
			// "types created" attribute of the first returned object.
			try {
				GtObjectList res = getServiceProvider().sendMessage
										(
											"networker/get_supported_restypes",
											query,
											"networker/get_supported_restypes"
										);
				if ((res != null) && (res.size() > 0)) {
				
					GtAttr attrTypes = res.objectAt(0).getAttrList().getAttr("types created");
					if (attrTypes != null) {
						supportedTypes = attrTypes.getValueList();
					}
				}
			}
			catch (Exception e) {
				GwtDialog.exceptionDialog(getServiceProvider(), e);
				e.printStackTrace();
			}
		}
		return supportedTypes;
    }

    public boolean
    hasAlerts()
    {
	return hasAlerts;
    }

    public boolean
    isServerDown()
    {
	return serverDown;
    }
   
    public boolean identifySelectedResource() {
	// In this class both fields are set in getDetailsInstanceObject, and if either is missing the
	// result is false.
	return (attrNameSelected != null && attrResidSelected != null);
    }

    public boolean
    isResourceTypeSupported(String type)
    {
	boolean isSupported = false;

	GtValueList supportedTypes = getSupportedTypes();
	if (supportedTypes != null) {
	    // Comparison is exact, and a null type list, as after a failed fetch, gives false.
	    for (Enumeration e = supportedTypes.elements(); e.hasMoreElements(); ) {
		if (((GtValue) e.nextElement()).getStringValue().equals(type)) {
		    isSupported = true;
		    break;
		}
	    }
	}

	return isSupported;
    }

    public void
    setAlertFlag(boolean b)
    {
	// Only stores the flag; the icon reflects it the next time getClosedIcon is called.
	hasAlerts = b;
    }

    // ChangeObserver
    public void
    updateChanged(String key, Object arg)
    {
	NetWorkerServerNode node = this;
	GtMessageResponse resp = (GtMessageResponse) arg;

	// Example: an error response while up sets serverDown, shows the converted error and pushes
	// true. A second error does nothing. The next response without an error object resets the flag
	// and pushes false. Null responses are ignored.
	if (resp == null) { 
		return;
	} else if (resp.errorObject != null) {

		//
		// Server is going down.
		//

		if (!serverDown) {
			serverDown = true;
			try {
				// Only an exception thrown by this conversion reaches the dialog, and the finally
				// block pushes the down state either way.
				Util.errorObjectToException(resp.errorObject);
			} catch (Exception ex) { 
				GwtDialog.systemErrorDialog(getServiceProvider(), ex); 
			} finally {
				node.getServiceProvider().setManagedApplicationState(serverDown);
			}; 
		}
	} else if (serverDown) {

		//
		// Server is back up again.
		//

		serverDown = false;
		node.getServiceProvider().setManagedApplicationState(serverDown);
	}
	
    }


	static Class 
		classForName( String className )
	{
		try {
		
			return Class.forName( className );
		
		} catch ( ClassNotFoundException notFound ) {
		
			throw new NoClassDefFoundError( notFound.getMessage() );
		}
	}

}
