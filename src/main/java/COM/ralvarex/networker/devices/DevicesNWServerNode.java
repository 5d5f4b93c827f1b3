/*
 * Forms the server level of the devices tree. Its children are a library folder and a device
 * folder, plus a storage-node folder only when `isKeystone()` is true. The same flag decides
 * whether the scan-server and configure-server actions are added. They are appended after the
 * inherited actions in the node-action list, the details-action list and the enabled-action list,
 * always with scan first and configure second. Those action classes are resolved by name once and
 * cached in static fields that all three methods share. Whichever method runs first fills the
 * cache.
 */
package COM.ralvarex.networker.devices;

import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.networker.NetWorkerServerNode;

public class DevicesNWServerNode extends NetWorkerServerNode
{
  /**
   * Shared lazy caches for the two action classes. They are null until one of the action methods
   * first resolves them.
   */
  static Class scanServerActionClass;
  static Class configureServerActionClass;

  public DevicesNWServerNode()
  {
  }

  /**
   * Hands the root and provider to the base class, which returns them later through
   * `getRootNode()` and `getServiceProvider()`.
   */
  public DevicesNWServerNode(RootNavigationNode rootNode, ServiceProvider serviceProvider) {
    super(rootNode, serviceProvider);
  }

  public boolean allowsChildren()
  {
    return true;
  }

  public NavigationNode[] buildChildren() {
    NavigationNode[] children = null;
    // The array size follows `isKeystone()`, so slot 2 exists only when the storage-node folder is
    // added below.
    children = new NavigationNode[isKeystone() ? 3 : 2];
    // The library and device folders are scoped to this server's name. The storage-node folder
    // gets only the root and the provider.
    children[0] = new DevicesNWLibraryFolder(getServer(), getRootNode(), getServiceProvider());

    children[1] = new DevicesNWDeviceFolder(getServer(), getRootNode(), getServiceProvider());

    if (isKeystone()) {
      children[2] = new DevicesCnfNWStorageNodeFolder(getRootNode(), getServiceProvider());
    }

    return children;
  }

  public Class[] getNodeActionClasses() {
    // When not keystone, the inherited array itself is returned. Otherwise it is copied into a
    // longer array with two slots added. For example, 4 inherited classes give 6, with scan at
    // index 4 and configure at index 5.
    Class[] baseClasses = super.getNodeActionClasses();
    if (!isKeystone()) {
      return baseClasses;
    }
    Class[] classes = new Class[baseClasses.length + 2];
    System.arraycopy(baseClasses, 0, classes, 0, baseClasses.length);

    classes[baseClasses.length] = (scanServerActionClass == null ? (scanServerActionClass = classForName("COM.ralvarex.networker.devices.DevicesCnfNWServerActions$ScanServerAction")) : scanServerActionClass);

    classes[(baseClasses.length + 1)] = (configureServerActionClass == null ? (configureServerActionClass = classForName("COM.ralvarex.networker.devices.DevicesCnfNWServerActions$ConfigureServerAction")) : configureServerActionClass);

    return classes;
  }

  public Class[] getDetailsActionClasses()
  {
    // Uses the same extension as the node actions, so the details pane offers the same two added
    // actions in the same order.
    Class[] baseClasses = super.getDetailsActionClasses();
    if (!isKeystone()) {
      return baseClasses;
    }
    Class[] classes = new Class[baseClasses.length + 2];
    System.arraycopy(baseClasses, 0, classes, 0, baseClasses.length);

    classes[baseClasses.length] = (scanServerActionClass == null ? (scanServerActionClass = classForName("COM.ralvarex.networker.devices.DevicesCnfNWServerActions$ScanServerAction")) : scanServerActionClass);

    classes[(baseClasses.length + 1)] = (configureServerActionClass == null ? (configureServerActionClass = classForName("COM.ralvarex.networker.devices.DevicesCnfNWServerActions$ConfigureServerAction")) : configureServerActionClass);

    return classes;
  }

  public BasicAction[] detailsActionsToEnable()
  {
    BasicAction[] actions;
    // Turns the two added action classes into live action objects. It asks the root for the action
    // registered for this node's runtime class and each action class. Their order matches
    // `getDetailsActionClasses`.
    BasicAction[] baseActions = super.detailsActionsToEnable();
    if (!isKeystone()) {
      actions = baseActions;
    } else {
      actions = new BasicAction[baseActions.length + 2];
      System.arraycopy(baseActions, 0, actions, 0, baseActions.length);
      actions[baseActions.length] = getRootNode().getDetailsActionForNode(getClass(), (scanServerActionClass == null ? (scanServerActionClass = classForName("COM.ralvarex.networker.devices.DevicesCnfNWServerActions$ScanServerAction")) : scanServerActionClass));

      actions[(baseActions.length + 1)] = getRootNode().getDetailsActionForNode(getClass(), (configureServerActionClass == null ? (configureServerActionClass = classForName("COM.ralvarex.networker.devices.DevicesCnfNWServerActions$ConfigureServerAction")) : configureServerActionClass));
    }

    return actions;
  }

  /**
   * Converts a failed lookup into `NoClassDefFoundError`, so the cached lookups above can sit
   * inside expressions.
   */
  static Class classForName(String param)
  {
    try
    {
      return Class.forName(param);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
