package COM.ralvarex.networker.devices;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.util.I18N;

import java.text.MessageFormat;

/**
 * This is the Unconfigured Device leaf node class.
 * 
 */
public class DevicesCnfNWUncnfdDriveNode extends DevicesNWNavigationNode
{
    /**
     * The names of the devices  this tree node represents
     */
    private GtValueList deviceNames = null;

    /** 
     * Default Constructor
     */
    public DevicesCnfNWUncnfdDriveNode() { } 

    /** 
     * Constructs a <code>DevicesCnfNWUncnfdDriveNode</code> with the given 
     * node name and data.
     * @param nodeName   the name of the node to be displayed in the tree
     * @param nodeData   the attribute list with the data of this node
     * @param rootNode   the root node of this tree
     * @param provider   the service provider (please see a detailed description of this
     *                   in the class documetation for <code>RootNavigationNode</code>)
     */
    public DevicesCnfNWUncnfdDriveNode(String nodeName, GtObject nodeData, 
                                        RootNavigationNode rootNode, 
                                        ServiceProvider provider, String serverName, GtValueList devices)
    {
        super(serverName, "NSR device", nodeName, "i_tree_unconfig_16", null,  rootNode, provider);
        // The devices this node covers come from the "devices" attribute of nodeData.
        deviceNames = nodeData.getAttrList().getValueListForAttr("devices");
    }

    public String getMessage(int messageID)
    {
        // Message ID 1 maps to the unconfigured-device request; every other ID goes to the
        // superclass.
        String retstr = messageID==1?"networker/get_unconfig_device":super.getMessage(messageID);
        return retstr;
    }
    
    public String getDriveName()
    {
        return getText();
    }

    /**
     * Returns the selected devices for this node
     */
    public GtValueList getDeviceNames()
    {
        return deviceNames;
    }
    
    /**
     * newNode must be a DevicesCnfNWUncnfdDriveNode or a DevicesCnfNWCnfdDriveNode; any other type
     * fails the cast.
     */
    public void resetNodeInformation(NavigationNode newNode)
    {
        super.resetNodeInformation(newNode);
        if(newNode instanceof DevicesCnfNWUncnfdDriveNode) {
            deviceNames = ((DevicesCnfNWUncnfdDriveNode)newNode).getDeviceNames();
        } else {
            deviceNames = ((DevicesCnfNWCnfdDriveNode)newNode).getDeviceNames();
        }
    }

    /**
     * Returns the GtObject instance data for this tree node
     */
    public GtObject getDetailsInstanceObject()
    {
        // Builds the details table from two queries, configured devices first and then
        // unconfigured ones. The rows are numbered by generateResnum and folded into one
        // "table_display" object.
        GtObject instanceData = null;
        try {
            
            // Every device name becomes a value of one "name" attribute, so a single query covers
            // all of them.
            GtAttr  devices = new GtAttr("name");
            GtValueList deviceNames = getDeviceNames();
            devices.addValueList(deviceNames);

            GtObjectList res = new GtObjectList();

            // configd query
            GtAttrList al = new GtAttrList();
            al.addAttr(devices);
            
            GtObjectList resConfd = performRapQuery("NSR device", al, "networker/query_resources", showList);
            if(resConfd != null && resConfd.size() > 0)
            {
                res.addAll(resConfd);
            }

            // unconfd query
            GtObjectList resUnconfd = DevicesCnfNWStorageNode.getUncnfdDevices(devices, showList, getServiceProvider(), getServer());
            if(resUnconfd != null && resUnconfd.size() > 0)
            {
                res.addAll(resUnconfd);
            }

            // If both queries return nothing, or any step throws, instanceData stays null. That
            // null is still stored as node data and replaces any earlier data.
            if(res != null && res.size() > 0) {
                generateResnum(res);
                instanceData = Util.convertGtObjectListToGtObject(res, "table_display");
            }
        }
        catch (Exception e) {
            Exception e1 = processException(e);
            GwtDialog.exceptionDialog(getServiceProvider(), e1);
        }
        setNodeData(instanceData);
        return instanceData;
    }

    /**
     * @return a GtObject containing metainformation about a specific node on the
     * navigation tree.  This information is sufficient to generate the details panel.
     */
    public GtObject getDetailsMetaInfo() throws Exception
    {
        GtObject metaObj =  super.getDetailsMetaInfo();
        // The path attribute_display, General, components, name must exist in the inherited
        // metadata. Its icon is swapped for the unconfigured icon.
        GtAttrList components = metaObj.getAttrList().findAttr("attribute_display").getValueList().valueAt(0).getAttrListValue();
        GtAttrList general = components.findAttr("General").getValueList().valueAt(0).getAttrListValue().getSingleValueForAttr("components").getAttrListValue();
        GtAttrList al = general.getSingleValueForAttr("name").getAttrListValue();

        GtValueList vl = al.getAttr("icon_name").getValueList();
        vl.removeAllElements();
        vl.addValue(new GtValue("i_tree_unconfig_16"));

        return metaObj;
    }

    /**
     * Returns the first "enabled" value of the node data. It returns null if there is no node data
     * or no such attribute.
     */
    public String getEnabled(){
        String strEnabled = null;
        GtObject device = getNodeData();
        if(device != null) {
            GtAttr attrEnabled = device.getAttrList().getAttr("enabled");
            if(attrEnabled != null) {
                strEnabled = attrEnabled.getValueList().valueAt(0).getStringValue();
            }
        }
        return strEnabled;
    }

    public String getDetailsTitle()
    {
        Object[] arguments = {getNodeName()};
        String title = MessageFormat.format(I18N.JI18N("Device: {0}"), arguments);
        return title;
    }

    public boolean isFolder()
    {
        return false;
    }

    public Class getDefaultDetailsActionClass()
    {
        return null;
    }
        
}
