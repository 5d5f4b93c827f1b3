/*
 * Represents a configured library (jukebox) under a server's devices tree. It builds drive
 * children from the library data, choosing a configured or an unconfigured drive node for each
 * drive by its "drive_configured" flag. getEnabled and getDriveData query the library again by
 * name through the parent storage node's show list, and both overwrite the shared libraryData
 * field. The node action list swaps the inherited New action for library-specific actions.
 * Re-Configure is dropped from the enabled actions while the library's data says it is disabled.
 */
package COM.ralvarex.networker.devices;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.networker.NetWorkerResourceNode;

/**
* Server --> Devices --> Jukeboxes --> SomeConfjukebox
*                |                            |
*                |                             ---> Drives       Folder
*                                                   Device1       can be either
*                                                   Device2       DevicesCnfNWCnfdLibDriveNode
*                                                                 or
*                                                                 DevicesCnfNWUncnfdLibDriveNode
**/

public class DevicesCnfNWCnfdLibraryNode extends DevicesCnfNWLibraryNode
						implements DevicesNWUtil.EnableAction.DeviceOperations
{

    /**
     * Lazily resolved action classes, shared by all instances of this class.
     */
    static Class rapResourceNewActionClass;
    static Class rapResourcePropertiesActionFromParentClass;
    static Class rapResourceDeleteActionFromParentClass;
    static Class enableActionClass;
    static Class libraryOperationClass;
    static Class reConfigureLibraryActionClass;

    public DevicesCnfNWCnfdLibraryNode()
    {
    }

    public DevicesCnfNWCnfdLibraryNode( String nodeName, String nodeType,
          					GtObject nodeData, RootNavigationNode rootNode,
					  		ServiceProvider provider, String serverName )
    {
        super( nodeName, nodeType, nodeData, rootNode, provider, serverName,
           "i_table_library_16", "nw_devices_all_folders.gstchat" );
    }

    @Override
    public NavigationNode[] buildChildren()
    {
        // Children are rebuilt on every call and stored in childrenCache; the true argument is
        // passed with the current library data, so those data should be fresh.
        childrenCache = getLibraryChildren
        (
            getLibraryData(),
            true, getRootNode(),
            getServiceProvider(),
            getServer()
        );
        return childrenCache;
    }

    @Override
    public String getEnabled()
    {
        String strEnabled =  null;

        // The parent must be a DevicesCnfNWStorageNode, because its show list scopes the lookup by
        // name.
        DevicesCnfNWStorageNode parent = (DevicesCnfNWStorageNode) this.getParent();
        GtObjectList res = DevicesCnfNWStorageNode.getCnfdLibraryByName
        (
            getNodeName(), parent.getShowList(),
            getServiceProvider(), getServer()
        );

        if ( res != null && res.size() > 0 )
        {
            // Besides returning the flag, this refreshes libraryData with the first matching
            // library, and later calls read that value.
            libraryData = res.objectAt( 0 );
            GtAttr attrEnabled = libraryData.getAttrList().getAttr( "enabled" );
            if ( attrEnabled != null )
                strEnabled = attrEnabled.getValueList().valueAt( 0 ).getStringValue();
        }

        return strEnabled;
    }

    @Override
    public Class[] getNodeActionClasses()
    {
        Class[] cltmp = super.getNodeActionClasses();
        // One class is removed and five are added. For example, three inherited classes that
        // include New leave two, and the five added classes make seven, which is 3 + 4.
        Class[] classes = new Class[cltmp.length + 4];

        int j = 0;
        for ( int i = 0; i < cltmp.length; i++ )
        {
        	if ( !cltmp[i].equals( 
        		rapResourceNewActionClass != null ?
	        	rapResourceNewActionClass :
	            ( rapResourceNewActionClass = loadClass( "COM.ralvarex.comtsk.rap.RapResourceNewAction" ) ) ) )
	        	classes[j++] = cltmp[i];
        }
		
		classes[j++] = rapResourcePropertiesActionFromParentClass != null ?
			rapResourcePropertiesActionFromParentClass :
			( rapResourcePropertiesActionFromParentClass = loadClass( "COM.ralvarex.comtsk.rap.RapResourcePropertiesAction$RapResourcePropertiesActionFromParent" ) );
		classes[j++] = rapResourceDeleteActionFromParentClass != null ?
			rapResourceDeleteActionFromParentClass :
			( rapResourceDeleteActionFromParentClass = loadClass( "COM.ralvarex.comtsk.rap.RapResourceDeleteAction$RapResourceDeleteActionFromParent" ) );
		classes[j++] = enableActionClass != null ?
			enableActionClass :
             ( enableActionClass = loadClass( "COM.ralvarex.networker.devices.DevicesNWUtil$EnableAction" ) );
        classes[j++] = libraryOperationClass != null ?
        	libraryOperationClass :
            ( libraryOperationClass = loadClass( "COM.ralvarex.networker.devices.DevicesNWLibraryFolder$LibraryOperation" ) );
		classes[j++] = reConfigureLibraryActionClass != null ?
			reConfigureLibraryActionClass :
			( reConfigureLibraryActionClass =  loadClass( "COM.ralvarex.networker.devices.DevicesCnfNWLibraryActions$ReConfigureLibraryAction" ) );
        return classes;
    }

    //-- Drop 'Re-Configure Library' if the jukebox is disabled.
    @Override
    public BasicAction[] nodeActionsToEnable()
    {
        //-- Get Base Actions.
        BasicAction[] batmp = super.nodeActionsToEnable();

        // The enabled state is read from the cached libraryData, which getEnabled or getDriveData
        // may have refreshed.
        boolean enabled =
            DevicesNWNavigationNode.isEnabled( getLibraryData().getAttrList() );

        BasicAction[] actions;
        // When the library is disabled, the array is one shorter, which fits only if the base list
        // holds exactly one ReConfigureLibraryAction.
        if ( enabled )
            actions = new BasicAction[batmp.length];
        else
            actions = new BasicAction[batmp.length - 1];

        int j = 0;
        for ( int i = 0; i < batmp.length; i++ )
        {
            if ( !enabled && ( batmp[i] instanceof DevicesCnfNWLibraryActions.ReConfigureLibraryAction ) )
                continue;

            actions[j++] = batmp[i];
        }

        //-- Return modified list.
        return actions;
    }

    /**
    * Refreshes the library data by name and returns its drive data.
    **/
    @Override
    public GtObject getDriveData()
    {
        //-- Get Library Data.
        DevicesCnfNWStorageNode parent = (DevicesCnfNWStorageNode) this.getParent();
        GtObjectList tmp = DevicesCnfNWStorageNode.getCnfdLibraryByName
        (
            this.getNodeName(), parent.getShowList(),
            getServiceProvider(), getServer()
        );
        // Returns null when the library can no longer be found by name, so callers must handle a
        // missing drive set.
        if ( (tmp == null) || (tmp.size() == 0) )
            return null;

        // libraryData must be replaced before super.getDriveData so that the drive data come from
        // the fresh query.
        libraryData = tmp.objectAt( 0 );
        return super.getDriveData();
    }

    @Override
    public NetWorkerResourceNode makeLibraryDriveNode
    (
        String nodeName,
        GtObject nodeData,
        RootNavigationNode rootNode,
        ServiceProvider provider,
        String serverName,
        GtValueList deviceNames
    )
    {
        // The "drive_configured" boolean on each drive's data decides the node type; a drive
        // without that attribute has no value to read here.
        boolean driveConfigd = nodeData.getAttrList().getSingleValueForAttr
            ( "drive_configured" ).getBooleanValue();
        if ( driveConfigd )
            return new DevicesCnfNWCnfdLibDriveNode
            (
                nodeName, nodeData, rootNode, provider, serverName, deviceNames
            );
        else
            return new DevicesCnfNWUncnfdLibDriveNode
            (
                nodeName, nodeData, rootNode, provider, serverName, deviceNames
            );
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
            // Class lookup failures become an unchecked NoClassDefFoundError, so the caching
            // expressions need no exception handling.
            throw new NoClassDefFoundError( e.getMessage() );
        }
    }
}
