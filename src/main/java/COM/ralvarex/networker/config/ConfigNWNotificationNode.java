package COM.ralvarex.networker.config;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.networker.NetWorkerResourceNode;

import java.util.Enumeration;

/**
 * A node under ConfigNWServerNode that represents
 * a collection of notification resources.
 */
public class ConfigNWNotificationNode extends NetWorkerResourceNode {
    /**
     * Null means the server has not been asked yet. Once set, the flag is never cleared for this
     * node, so a later change on the server is not picked up.
     */
    private Boolean mailHomeFlag = null;

    /**
     * Compared exactly and case-sensitively against each status value.
     */
    private static final String MAIL_HOME_ON     = "mail home=true";
    /**
     * Must equal the tab label in the details meta-data exactly, or the tab is never removed.
     */
    private static final String MAIL_HOME_TAB    = "Mail Home";

    /**
     * Default constructor.
     */
    public ConfigNWNotificationNode() {
        super();
    }

    /**
     * Construct a node to represent the list of notification resources for this server.
     *
     * @param server the server name
     * @param root the root node
     * @param provider the service provider
     */
    public ConfigNWNotificationNode(String server, RootNavigationNode root, ServiceProvider provider) {
        super(
            server,
            "NSR notification",	// type of object
            "Notifications",	// node name
            "i_tree_notify_16",
            "nw_config_notifications.gstchat",
            root,
            provider
        );
    }

    /**
     * Construct a node to represent a collection of resources.
     *
     * @param server the server name
     * @param resourceType the name of the resource type that's being represented by the collection
     * @param nodeName the name of the resource collection
     * @param iconName the name of the icon to use for the node
     * @param otdName the name of the GST actions to use for the details panel.
     * @param root the root node
     * @param provider the service provider
     */
    public ConfigNWNotificationNode(
        String server,
        String resourceType, String nodeName,
        String iconName, String otdName,
        RootNavigationNode root,
        ServiceProvider provider)
    {
        super(server, resourceType, nodeName, iconName, otdName, root, provider);
    }

    /**
     * Check once whether the server's status reports mail home as enabled.
     */
    protected boolean getMailHomeEnabled() {
        //  if mailHomeFlag is null, then this hasn't been checked yet...
        if(mailHomeFlag == null) {
            // Stays false on any error or empty reply, so mail home is then treated as disabled.
            boolean found = false;		// treated as disabled if any error occurs

            try {
                // request the status attribute

                GtAttrList wantedList = new GtAttrList();
                wantedList.addAttr(new GtAttr("status", 6));

                // Only the status attribute of the NSR resource is requested.
                GtObjectList res = performRapQuery("NSR", null, "networker/query_resources", wantedList );

                // Only the first returned resource is examined.
                if((res != null) && (res.size() > 0)) {       // make sure we have 1
                    GtAttrList tmpList = res.objectAt(0).getAttrList();
                    GtValueList vl     = tmpList.getAttr("status").getValueList();

                    Enumeration enumeration = vl.values();

                    // Stops at the first matching status value.
                    while(enumeration.hasMoreElements() && !found) {
                        GtValue tmpVal = (GtValue)enumeration.nextElement();
                        if(tmpVal.getStringValue().compareTo(MAIL_HOME_ON) == 0) {
                            found = true;
                        }
                    }
                }
            }
            catch (Exception e) {
                    GwtDialog.exceptionDialog(getServiceProvider(), e);
            }

            // Cached even after an error, so a failed query is not retried and its dialog appears
            // only once.
            mailHomeFlag = new Boolean(found);
        }

        return mailHomeFlag;
    }

    /**
     * Remove the Mail Home tab when mail home is not enabled.
     */
    protected void processMeta(GtObject metaObj) throws Exception {
        // Null meta-data is left alone. With mail home enabled, the tabs are kept unchanged.
        if(metaObj != null) {
            if(!getMailHomeEnabled()) {
                GtAttrList dispDescriptor = metaObj.getAttrList().getSingleValueForAttr("display_desc").getAttrListValue();
                GtAttrList attrDisplay    = dispDescriptor.getSingleValueForAttr("attribute_display").getAttrListValue();
                GtValueList vlNames       = attrDisplay.getAttr("tab_names").getValueList();
                GtValueList vlComp        = attrDisplay.getAttr("components").getValueList();
                boolean     found         = false;

                // tab_names and components are parallel lists, so the same index is removed from
                // both. The search runs from the end and removes only the last "Mail Home" tab.
                for(int i = vlNames.size()-1; (i >= 0) && (!found); i--) {
                    GtValue val = vlNames.valueAt(i);
                    if(val.getStringValue().compareTo(MAIL_HOME_TAB) == 0) {
                        vlNames.remove(i);
                        vlComp.remove(i);
                        found = true;
                    }
                }
            }
        }
    }
}
