package COM.ralvarex.networker.config;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.util.I18N;

/**
 * A host child node that represents
 * the port ranges for the underlying host.
 */
public class ConfigNWHostPortRangesNode extends ConfigNWHostChildBase {

    /**
     * Default constructor.
     */
    public ConfigNWHostPortRangesNode() {
        super();
    }

    /**
     * Construct a node representing a restricted port ranges resource.
     *
     * @param server   the server name
     * @param host     the host
     * @param root     the root node
     * @param provider the service provider
     */
    public ConfigNWHostPortRangesNode(
        String server, String host,
        RootNavigationNode root,
        ServiceProvider provider)
    {
        // No icon or details file names are given, only empty strings.
        super(server, "NSR system port ranges", host, "", "", root, provider);
    }


    /**
     * Return the reason that this object can't be used.
     *
     * @return the message reporting missing port range support
     */
    public String getSupportError() {
        return "System does not support restricted port ranges.";
    }

    /**
     * Return the display name.
     *
     * @return the display name for this node ("Port Ranges").
     */
    public String getDisplayName() {
        return I18N.JI18N("Port Ranges");
    }

    /**
     * Implements to fill the instance members<BR>
     * {@link ConfigNWHostChildBase#attrResidSelected} and<BR>
     * {@link ConfigNWHostChildBase#attrNameSelected}.<BR>
     *
     * @return <B>true</B> if the resource identifier was found,
     *         <B>false</B> otherwise
     */
    public boolean identifySelectedResource() {
        // Both fields are cleared first, so a lookup that finds nothing leaves them null and the
        // method returns false.
        attrNameSelected = null;
        attrResidSelected = null;
        GtObject data = getDetailsInstanceObject();

        GtAttr attr = data.getAttrList().getAttr("table_display");
        if(attr != null) {
            // Only the first value of table_display is read. Its attribute list is kept in
            // resAttributes for later use.
            resAttributes = attr.getValueList().valueAt(0).getAttrListValue();
            attrNameSelected = resAttributes.getAttr("name");
            attrResidSelected = resAttributes.getAttr("resource identifier");
        }

        // A row with a name but no resource identifier still counts as not found.
        return attrResidSelected != null;
    }

}
