/*
 * Serves as the root of the devices navigation tree. It gives the framework the full set of node
 * classes the tree can hold and creates the server node for each service provider. Each node class
 * is looked up by name the first time `getAllNodeClasses` needs it and is then kept in a static
 * field. Later calls reuse that stored class, so each name is normally looked up once per class
 * loader. `classForName` turns a failed lookup into an unchecked error, so lookups can sit inside
 * expressions without `try` blocks.
 */
package COM.ralvarex.networker.devices;

import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.networker.NetWorkerRootNode;
import COM.ralvarex.networker.NetWorkerServerNode;

public class DevicesNWRootNode
  extends NetWorkerRootNode
{
  /**
   * These caches are null until `getAllNodeClasses` first fills them, and all instances share
   * them. There is no locking, so two threads racing here only repeat the same lookup.
   */
  static Class devicesNWLibraryFolderClass;
  static Class devicesNWDeviceFolderClass;
  static Class devicesNWServerNodeClass;
  static Class devicesNWLibraryNodeClass;
  static Class devicesCnfNWStorageNodeFolderClass;
  static Class devicesCnfNWStorageNodeClass;
  static Class devicesCnfNWLibraryNodeClass;
  static Class devicesCnfNWCnfdLibraryNodeClass;
  static Class devicesCnfNWUncnfdLibraryNodeClass;
  static Class devicesCnfNWCnfdLibDriveNodeClass;
  static Class devicesCnfNWUncnfdLibDriveNodeClass;
  static Class devicesCnfNWCnfdDriveNodeClass;
  static Class devicesCnfNWUncnfdDriveNodeClass;

  /**
   * Returns thirteen classes in a fixed order. Each entry checks its cache field, resolves the
   * class by name only when the field is null, stores it, then uses it. A new array is built on
   * every call, so a caller that changes the array leaves the cached fields as they were. Any
   * missing class surfaces as `NoClassDefFoundError` from `classForName`.
   */
  public Class[] getAllNodeClasses()
  {
    return new Class[] { devicesNWLibraryFolderClass == null ? (devicesNWLibraryFolderClass = classForName("COM.ralvarex.networker.devices.DevicesNWLibraryFolder")) : devicesNWLibraryFolderClass, devicesNWDeviceFolderClass == null ? (devicesNWDeviceFolderClass = classForName("COM.ralvarex.networker.devices.DevicesNWDeviceFolder")) : devicesNWDeviceFolderClass, devicesNWServerNodeClass == null ? (devicesNWServerNodeClass = classForName("COM.ralvarex.networker.devices.DevicesNWServerNode")) : devicesNWServerNodeClass, devicesNWLibraryNodeClass == null ? (devicesNWLibraryNodeClass = classForName("COM.ralvarex.networker.devices.DevicesNWLibraryNode")) : devicesNWLibraryNodeClass, devicesCnfNWStorageNodeFolderClass == null ? (devicesCnfNWStorageNodeFolderClass = classForName("COM.ralvarex.networker.devices.DevicesCnfNWStorageNodeFolder")) : devicesCnfNWStorageNodeFolderClass, devicesCnfNWStorageNodeClass == null ? (devicesCnfNWStorageNodeClass = classForName("COM.ralvarex.networker.devices.DevicesCnfNWStorageNode")) : devicesCnfNWStorageNodeClass, devicesCnfNWLibraryNodeClass == null ? (devicesCnfNWLibraryNodeClass = classForName("COM.ralvarex.networker.devices.DevicesCnfNWLibraryNode")) : devicesCnfNWLibraryNodeClass, devicesCnfNWCnfdLibraryNodeClass == null ? (devicesCnfNWCnfdLibraryNodeClass = classForName("COM.ralvarex.networker.devices.DevicesCnfNWCnfdLibraryNode")) : devicesCnfNWCnfdLibraryNodeClass, devicesCnfNWUncnfdLibraryNodeClass == null ? (devicesCnfNWUncnfdLibraryNodeClass = classForName("COM.ralvarex.networker.devices.DevicesCnfNWUncnfdLibraryNode")) : devicesCnfNWUncnfdLibraryNodeClass, devicesCnfNWCnfdLibDriveNodeClass == null ? (devicesCnfNWCnfdLibDriveNodeClass = classForName("COM.ralvarex.networker.devices.DevicesCnfNWCnfdLibDriveNode")) : devicesCnfNWCnfdLibDriveNodeClass, devicesCnfNWUncnfdLibDriveNodeClass == null ? (devicesCnfNWUncnfdLibDriveNodeClass = classForName("COM.ralvarex.networker.devices.DevicesCnfNWUncnfdLibDriveNode")) : devicesCnfNWUncnfdLibDriveNodeClass, devicesCnfNWCnfdDriveNodeClass == null ? (devicesCnfNWCnfdDriveNodeClass = classForName("COM.ralvarex.networker.devices.DevicesCnfNWCnfdDriveNode")) : devicesCnfNWCnfdDriveNodeClass, devicesCnfNWUncnfdDriveNodeClass == null ? (devicesCnfNWUncnfdDriveNodeClass = classForName("COM.ralvarex.networker.devices.DevicesCnfNWUncnfdDriveNode")) : devicesCnfNWUncnfdDriveNodeClass };
  }
  
  /**
   * Passes this root to the server node, which later reads it back through `getRootNode()` when it
   * builds its children and looks up its actions.
   */
  public NetWorkerServerNode makeServerNode(ServiceProvider serviceProvider) {
    return new DevicesNWServerNode(this, serviceProvider);
  }

  /**
   * Rethrows `ClassNotFoundException` as the unchecked `NoClassDefFoundError`, carrying its
   * message. This lets the lazy lookups sit inside ternary expressions with no `throws` clause on
   * the calling methods.
   */
  static Class classForName(String param)
  {
    try {
      return Class.forName(param);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
