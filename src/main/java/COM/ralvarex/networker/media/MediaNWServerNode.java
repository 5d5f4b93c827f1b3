/*
 * Models a server entry in the media navigation tree; it always reports that it has children and
 * builds five of them on request.
 */
package COM.ralvarex.networker.media;

import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.networker.NetWorkerResourceNode;
import COM.ralvarex.networker.NetWorkerServerNode;

public class MediaNWServerNode extends NetWorkerServerNode {
    public MediaNWServerNode() {
    }

    public MediaNWServerNode(RootNavigationNode rootNavigationNode, ServiceProvider serviceProvider) {
        super(rootNavigationNode, serviceProvider);
    }

    public boolean allowsChildren() {
        return true;
    }

    /**
     * Each call makes a new array of five new nodes: two generic resource nodes built from this
     * node's server object, then volume, index and save-set nodes that get only the server name.
     * All of them share this node's root and service provider.
     */
    public NavigationNode[] buildChildren() {
        NavigationNode[] nodes = null;
        nodes = new NavigationNode[5];
        nodes[0] = new NetWorkerResourceNode(this.getServer(), "NSR label", "Label Templates", "i_tree_label_16", "nw_media_labels.gstchat", this.getRootNode(), this.getServiceProvider());
        nodes[1] = new NetWorkerResourceNode(this.getServer(), "NSR pool", "Media Pools", "i_tree_pool_16", "nw_media_pools.gstchat", this.getRootNode(), this.getServiceProvider());
        nodes[2] = new MediaNWVolumeNode("Volumes", this.getRootNode(), this.getServiceProvider(), this.getServerName());
        nodes[3] = new MediaNWIndexNode("Indexes", this.getRootNode(), this.getServiceProvider(), this.getServerName());
        nodes[4] = new MediaNWSaveSetNode("Save Sets", this.getRootNode(), this.getServiceProvider(), this.getServerName());
        return nodes;
    }
}
