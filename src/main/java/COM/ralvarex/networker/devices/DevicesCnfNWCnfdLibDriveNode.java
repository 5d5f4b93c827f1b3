/*
 * Specialises the configured-drive node for a drive inside a library, using the library drive
 * icon. It adds LibraryOperation to the details actions and enables it for any non-empty
 * selection, after the superclass has enabled its own actions. It also maps the two row types of
 * the drive table to their icons.
 */
package COM.ralvarex.networker.devices;

import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;

public class DevicesCnfNWCnfdLibDriveNode extends DevicesCnfNWCnfdDriveNode
{

    /**
     * Cached separately from the parent's static fields, so the LibraryOperation class is loaded
     * only once for this type.
     */
    static Class libraryOperationClass;

    public DevicesCnfNWCnfdLibDriveNode()
    {
    }

    public DevicesCnfNWCnfdLibDriveNode( String nodeName, GtObject nodeData,
                                         RootNavigationNode rootNode, ServiceProvider provider,
                                         String serverName, GtValueList deviceNames )
    {
        super( nodeName, nodeData, rootNode, provider, serverName,
               "i_table_libdriveidle_16", deviceNames );
    }

    @Override
    public Class[] getDetailsActionClasses()
    {
        Class[] cltmp = super.getDetailsActionClasses();
        // The parent's filtered list is copied unchanged, and one extra slot at the end holds
        // LibraryOperation.
        Class[] classes = new Class[ cltmp.length + 1 ];

        System.arraycopy( cltmp, 0, classes, 0, cltmp.length );

        classes[cltmp.length] = libraryOperationClass != null ?
        	libraryOperationClass :
            ( libraryOperationClass = loadClass( "COM.ralvarex.networker.devices.DevicesNWLibraryFolder$LibraryOperation" ) );
		return classes;
    }

    //-- For now allow Lib Operation...
    @Override
    public void handleSelection( GtValueList selection )
    {
        super.handleSelection( selection );

        // Unlike the parent, this method does not check the row type, so LibraryOperation is
        // enabled for unconfigured rows as well.
        if ( ( selection == null ) ||
             ( selection.size() == 0 ) )
            return;

        //-- XXX Model this such that we can have any #actions in the future
        BasicAction[] actions = new BasicAction[1];

        //-- This is always a LHS Node -- so use root node.
        actions[0] = getRootNode().getDetailsActionForNode
        (
            getClass(), libraryOperationClass != null ?
            	libraryOperationClass :
                (libraryOperationClass = loadClass( "COM.ralvarex.networker.devices.DevicesNWLibraryFolder$LibraryOperation" ) )
        );

        enableDisableActionList( true, actions );
    }

    //------------------------------------------------------------------------
    @Override
    public GtObject getDetailsMetaInfo()
        throws Exception
    {
        GtObject metaObj = super.getDetailsMetaInfo();
        // The two lists are parallel: position 0 pairs "NSR device" with the library device icon,
        // and position 1 pairs "unconfigured drive" with the unconfigured icon, so their order
        // must match.
        GtValueList domain = new GtValueList();
        domain.addValue( new GtValue( "NSR device" ) );
        domain.addValue( new GtValue( "unconfigured drive" ) );

        GtValueList iconDomain = new GtValueList();
        iconDomain.addValue( new GtValue( "i_table_libdeviceidle_16" ) );
        iconDomain.addValue( new GtValue( "i_tree_unconfig_16" ) );
        DevicesNWDeviceFolder.patchIconColumn( meta, domain, iconDomain );
        return metaObj;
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
            // A missing action class becomes an unchecked NoClassDefFoundError, so it surfaces as
            // an error when the action list is built.
            throw new NoClassDefFoundError( e.getMessage() );
        }
    }
}
