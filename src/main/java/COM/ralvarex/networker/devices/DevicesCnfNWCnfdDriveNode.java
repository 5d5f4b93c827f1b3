/*
 * Builds the details view for one configured NetWorker drive and controls which actions are
 * offered for it. getDetailsInstanceObject queries the configured "NSR device" resources for the
 * node's device names and adds the matching unconfigured devices. It merges both into a single
 * "table_display" object, which getEnabled and DeviceOperation later read back through the panel.
 * The action-class methods filter the inherited action lists, and the selection handlers enable
 * actions by looking them up on the root node. Action classes are resolved by name on first use
 * and cached in static fields.
 */
package COM.ralvarex.networker.devices;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.util.I18N;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.Vector;

public class DevicesCnfNWCnfdDriveNode extends DevicesNWNavigationNode implements DevicesNWUtil.EnableAction.DeviceOperations
{

    /**
     * Filled from the node data's "devices" attribute and replaced on resetNodeInformation; it
     * becomes the "name" filter for both device queries.
     */
    private GtValueList deviceNames = null;

    /**
     * Each class is loaded by name the first time it is needed and then reused from this static
     * field by every instance.
     */
    static Class rapResourceNewActionClass;
    static Class rapResourceDeleteActionClass;
    static Class rapResourceCopyActionClass;
    static Class enableActionClass;
    static Class scanServerActionClass;
    static Class configureServerActionClass;
    static Class rapResourcePropertiesActionClass;

    public DevicesCnfNWCnfdDriveNode()
    {
    }

    public DevicesCnfNWCnfdDriveNode( String nodeName, GtObject nodeData, RootNavigationNode rootNode,
                                      ServiceProvider provider, String serverName,
                                      String iconName, GtValueList deviceNames )
    {
        super( serverName, "NSR device", nodeName, iconName, null, rootNode, provider );
        // The value is read from the node data's "devices" attribute, so the deviceNames argument
        // is not stored here.
        this.deviceNames = nodeData.getAttrList().getValueListForAttr( "devices" );
    }

    @Override
    public boolean allowsChildren()
    {
        return false;
    }

    public GtValueList getDeviceNames()
    {
        return deviceNames;
    }

    @Override
    public void resetNodeInformation( NavigationNode newNode )
    {
        // The replacement node must be either this type or DevicesCnfNWUncnfdDriveNode; any other
        // NavigationNode fails the cast in the else branch with a ClassCastException.
        super.resetNodeInformation( newNode );

        if ( newNode instanceof DevicesCnfNWCnfdDriveNode )
            deviceNames = ( (DevicesCnfNWCnfdDriveNode) newNode ).getDeviceNames();
        else
            deviceNames = ( (DevicesCnfNWUncnfdDriveNode) newNode ).getDeviceNames();
    }

    @Override
    public GtObject getDetailsInstanceObject()
    {
        GtObject instanceData = null;

        try
        {
            // A "name" attribute holding every device name serves as the filter for both the
            // configured and the unconfigured query.
            GtAttr devices = new GtAttr( "name" );
            GtValueList deviceNames = getDeviceNames();
            devices.addValueList( deviceNames );

            GtObjectList res = new GtObjectList();
            GtAttrList al = new GtAttrList();
            al.addAttr( devices );

            GtObjectList resConfd =
                performRapQuery( "NSR device", al, "networker/query_resources",
                                 showList );
            if ( resConfd != null && resConfd.size() > 0 )
                res.addAll( resConfd );

            // Unconfigured devices with the same names are appended after the configured ones, so
            // configured rows come first in the table.
            GtObjectList resUnconfd =
                DevicesCnfNWStorageNode.getUncnfdDevices
                (
                    devices, showList,
                    getServiceProvider(), getServer()
                );
            if ( resUnconfd != null && resUnconfd.size() > 0 )
                res.addAll( resUnconfd );

            if ( res != null && res.size() > 0 )
            {
                // Rows are numbered before the whole list is packed into one object under
                // "table_display", which getEnabled and DeviceOperation read back from the panel.
                generateResnum( res );
                instanceData = Util.convertGtObjectListToGtObject( res, "table_display" );
            }
        }
        catch ( Exception e )
        {
            // A failed query is reported in a dialog rather than thrown, so the node data below
            // becomes null.
            Exception e1 = processException( e );
            GwtDialog.exceptionDialog( getServiceProvider(), e1 );
        }

        // The node data is set even when it is null, so an empty or failed query clears anything
        // left from a previous load.
        setNodeData( instanceData );
        return instanceData;
    }

    public String getDriveName()
    {
        return getText();
    }

    //-- Override the Description Panel Title.
    @Override
    public String getDetailsTitle()
    {
        Object[] arguments = { getNodeName() };
        String title = MessageFormat.format( I18N.JI18N( "Drive: {0}" ), arguments );
        return title;
    }

    @Override
    public boolean isFolder()
    {
        return false;
    }

    @Override
    public String getEnabled()
    {
        String strEnabled =  null;

        // Returns null when the panel has no "table_display" attribute or its first row has no
        // "enabled" attribute; only the first row is read.
        GtAttr attr = getPanel().getAttr( "table_display", true );

        if ( attr != null )
        {
            GtAttrList attributes = attr.getValueList().valueAt( 0 ).getAttrListValue();
            GtAttr attrEnabled = attributes.getAttr( "enabled" );
            if ( attrEnabled != null )
                strEnabled = attrEnabled.getValueList().valueAt( 0 ).getStringValue();
        }

        return strEnabled;
    }

    @Override
    public Class[] getNodeActionClasses()
    {
        Class[] cltmp = super.getNodeActionClasses();
        // The array is one shorter than the inherited list, which fits only if exactly one
        // inherited entry is RapResourceNewAction; with none, the copy loop writes past the end.
        Class[] classes = new Class[ cltmp.length - 1 ];

        int j = 0;
        for ( int i = 0; i < cltmp.length; i++ )
        {
        	if ( !cltmp[i].equals( 
        		rapResourceNewActionClass != null ?
	        	rapResourceNewActionClass :
	            ( rapResourceNewActionClass = loadClass( "COM.ralvarex.comtsk.rap.RapResourceNewAction" ) ) ) )
	        {
	        	classes[j++] = cltmp[i];
	        }
        }
		return classes;
    }

    @Override
    public Class[] getDetailsActionClasses()
    {
        Class[] cltmp = super.getDetailsActionClasses();
        // Three inherited classes are removed and one is added. For example, five inherited
        // classes that include New, Delete and Copy leave two, and EnableAction makes three, which
        // is 5 - 2.
        Class[] classes = new Class[ cltmp.length - 2 ];

        int j = 0;
        for ( int i = 0; i < cltmp.length; i++ )
        {
        	if ( !cltmp[i].equals( 
        		rapResourceNewActionClass != null ?
	        	rapResourceNewActionClass :
	            ( rapResourceNewActionClass = loadClass( "COM.ralvarex.comtsk.rap.RapResourceNewAction" ) ) ) &&
				 !cltmp[i].equals( 
				rapResourceDeleteActionClass != null ?
				rapResourceDeleteActionClass :
				( rapResourceDeleteActionClass = loadClass( "COM.ralvarex.comtsk.rap.RapResourceDeleteAction" ) ) ) &&
				 !cltmp[i].equals( 
				rapResourceCopyActionClass != null ?
				rapResourceCopyActionClass :
				( rapResourceCopyActionClass = loadClass( "COM.ralvarex.comtsk.rap.RapResourceCopyAction" ) ) ) )
	        	classes[j++] = cltmp[i];
        }
        // EnableAction always goes last, after the kept inherited classes.
        classes[j++] = enableActionClass != null ?
        	enableActionClass :
            ( enableActionClass = loadClass( "COM.ralvarex.networker.devices.DevicesNWUtil$EnableAction" ) );

		return classes;
    }

    @Override
    public BasicAction[] detailsActionsToEnable()
    {
        //-- Enable 'Scan For Devices...' and 'Configure'
        BasicAction[] actions = new BasicAction[2];

        // Both actions are fetched from the root node for this node's own class, so a subclass
        // gets the instances registered for its own class.
        actions[0] = getRootNode().getDetailsActionForNode
        (
            getClass(), scanServerActionClass != null ?
            	scanServerActionClass :
                ( scanServerActionClass = loadClass( "COM.ralvarex.networker.devices.DevicesCnfNWServerActions$ScanServerAction" ) )
        );

        actions[1] = getRootNode().getDetailsActionForNode
        (
            getClass(), configureServerActionClass != null ?
            	configureServerActionClass :
                (configureServerActionClass = loadClass( "COM.ralvarex.networker.devices.DevicesCnfNWServerActions$ConfigureServerAction" ) )
        );

        return actions;
    }

    //-- Enable 'Properties' and the enable/disable action for a selected device.
    @Override
    public void handleSelection( GtValueList selection )
    {
        super.handleSelection( selection );

        // An empty or null selection keeps only what the superclass enabled.
        if ( selection == null || selection.size() == 0 )
            return;

        GtValue firstValue = selection.getFirstValue();
        GtValue attrType = firstValue.getAttrListValue().getSingleValueForAttr( "type" );
        String vType = attrType.getStringValue();

        // Only rows of type "NSR device" get Properties and enable/disable; unconfigured rows in
        // the same table do not.
        if ( !vType.equals( "NSR device" ) )
            return;

        //-- XXX Model this such that we can have any #actions in the future
        BasicAction[] actions = new BasicAction[2];

        //-- This is always a LHS Node -- so use root node.
        actions[0] = getRootNode().getDetailsActionForNode
        (
            getClass(), rapResourcePropertiesActionClass != null ?
            	rapResourcePropertiesActionClass :
                ( rapResourcePropertiesActionClass = loadClass( "COM.ralvarex.comtsk.rap.RapResourcePropertiesAction" ) ) );

        actions[1] = getRootNode().getDetailsActionForNode
        (
            getClass(), enableActionClass != null ?
            	enableActionClass :
                ( enableActionClass = loadClass( "COM.ralvarex.networker.devices.DevicesNWUtil$EnableAction" ) ) );

        enableDisableActionList( true, actions );
    }

    //-- Resolves an action class by its name.
    static Class loadClass( String className )
    {
        try
        {
            return Class.forName( className );
        }
        catch ( ClassNotFoundException e )
        {
            // The checked ClassNotFoundException becomes an unchecked error, so callers inside the
            // ternary caching expressions need no try block.
            throw new NoClassDefFoundError( e.getMessage() );
        }
    }

    //------------------------------------------------------------------------
    public static class DeviceOperation extends DevicesNWUtil.ChangeSelection
    {
        public DeviceOperation()
        {
            // Registers the menu entry "Device Operations" at menu location 30, 20.
            super( I18N.JI18N( "Device Operations" ), null, null, null, new MenuLocation( 30L, 20L ) );
        }

        public Vector buildPath( DevicesNWNavigationNode node )
        {
            // The path is the server name followed by "Devices", which leads the navigation to the
            // server's devices folder.
            Vector path = new Vector();
            path.addElement( node.getServer() );
            path.addElement( "Devices" );
            return path;
        }

        public void performAction( ActionEvent e )
        {
            //-- Passed a DeviceNode
            DevicesNWNavigationNode node = (DevicesNWNavigationNode) getSelection();

            //-- Get the name of the cnfd/uncnfd drive.
            GtAttr attr = node.getPanel().getAttr( "table_display", true );
            // Nothing happens when the selected node's panel has no table data.
            if ( attr == null || attr.getValueList() == null )
                return;
            GtAttrList nodeData = attr.getValueList().valueAt( 0 ).getAttrListValue();
            // The name must be captured before super.performAction, because that call replaces the
            // selection with the destination node.
            String deviceName = nodeData.getSingleValueForAttr( "name" ).getStringValue();

            //-- Launch the details pane.
            super.performAction( e );

            //-- Set the device name.
            node = (DevicesNWNavigationNode) getSelection();
            // The drive row is reselected by name in the new node's "table_display", so the same
            // drive stays highlighted after navigation.
            attr = new GtAttr( "name", new GtValue( deviceName ) );
            node.getPanel().setSelection( "table_display", attr );
        }

    }
}
