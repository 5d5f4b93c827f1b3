/*
 * Supplies the media navigation tree's root, which reports the five node classes it uses and
 * builds the server node that sits under it. getAllNodeClasses fills a fixed-order array from
 * static fields that are filled lazily through the shared class$ helper. makeServerNode hands this
 * root and the given service provider to a new MediaNWServerNode, which then builds the child
 * nodes.
 */
package COM.ralvarex.networker.media;

import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.networker.NetWorkerRootNode;
import COM.ralvarex.networker.NetWorkerServerNode;

public class MediaNWRootNode extends NetWorkerRootNode {
    static Class class$COM$legato$networker$NetWorkerResourceNode;
    static Class class$COM$legato$networker$media$MediaNWVolumeNode;
    static Class class$COM$legato$networker$media$MediaNWServerNode;
    static Class class$COM$legato$networker$media$MediaNWIndexNode;
    static Class class$COM$legato$networker$media$MediaNWSaveSetNode;

    // Each class is looked up by name once and cached in its static field.
    public Class[] getAllNodeClasses() {
        // The order is fixed: index 0 holds the resource node class, followed by the volume,
        // server, index and save-set classes, and each call returns a new array.
        Class[] classes = new Class[5];
        // A null field triggers the lookup, and the assignment inside the conditional stores the
        // result so later calls skip Class.forName.
        classes[0] = class$COM$legato$networker$NetWorkerResourceNode == null ? (class$COM$legato$networker$NetWorkerResourceNode = class$("COM.ralvarex.networker.NetWorkerResourceNode")) : class$COM$legato$networker$NetWorkerResourceNode;
        classes[1] = class$COM$legato$networker$media$MediaNWVolumeNode == null ? (class$COM$legato$networker$media$MediaNWVolumeNode = class$("COM.ralvarex.networker.media.MediaNWVolumeNode")) : class$COM$legato$networker$media$MediaNWVolumeNode;
        classes[2] = class$COM$legato$networker$media$MediaNWServerNode == null ? (class$COM$legato$networker$media$MediaNWServerNode = class$("COM.ralvarex.networker.media.MediaNWServerNode")) : class$COM$legato$networker$media$MediaNWServerNode;
        classes[3] = class$COM$legato$networker$media$MediaNWIndexNode == null ? (class$COM$legato$networker$media$MediaNWIndexNode = class$("COM.ralvarex.networker.media.MediaNWIndexNode")) : class$COM$legato$networker$media$MediaNWIndexNode;
        classes[4] = class$COM$legato$networker$media$MediaNWSaveSetNode == null ? (class$COM$legato$networker$media$MediaNWSaveSetNode = class$("COM.ralvarex.networker.media.MediaNWSaveSetNode")) : class$COM$legato$networker$media$MediaNWSaveSetNode;
        return classes;
    }

    public NetWorkerServerNode makeServerNode(ServiceProvider serviceProvider) {
        return new MediaNWServerNode(this, serviceProvider);
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError with the
     * same message, so getAllNodeClasses needs no throws clause and a missing class fails at its
     * first lookup.
     */
    static Class class$(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException exception) {
            throw new NoClassDefFoundError(exception.getMessage());
        }
    }
}
