package COM.ralvarex.networker;

import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;

/**
 * Root of a task tree of the server administration product. Its only child is
 * the node of the window's server, made by the task's makeServerNode.
 */
public abstract class NetWorkerRootNode extends RootNavigationNode {

    public NavigationNode[] buildChildren() {
        NavigationNode children[] = new NavigationNode[1];
        children[0] = makeServerNode(getServiceProvider());
        return children;
    }

    public abstract NetWorkerServerNode makeServerNode(ServiceProvider provider);
}
