/*
 * Supplies the activities server-node class to the NetWorker root node, loading it by name once
 * into a static cache. makeServerNode builds ActivitiesNWServerNode instances for a given service
 * provider.
 */
package COM.ralvarex.networker.activities;

import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.networker.NetWorkerRootNode;
import COM.ralvarex.networker.NetWorkerServerNode;

public class ActivitiesNWRootNode extends NetWorkerRootNode {
    public Class [] getAllNodeClasses(){
	Class [] nodeClass = new Class[1];
	if (serverNodeClass == null)
	    serverNodeClass = loadClass("COM.ralvarex.networker.activities.ActivitiesNWServerNode");
 	nodeClass[0] = serverNodeClass;
	return nodeClass;
    }
    
    public NetWorkerServerNode makeServerNode(ServiceProvider application){
	return new ActivitiesNWServerNode(this, application);
    } 

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError.
     */
    static Class loadClass(String cName) {
	try {
            return Class.forName(cName);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }

    static Class serverNodeClass;
}
