/*
 * Root navigation node whose only child is a LicenseResourceNode given this root and its service
 * provider; the child's class is loaded by name once and cached statically.
 */
package COM.ralvarex.gems.sadmin;

import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.RootNavigationNode;

public class LicenseRootNode extends RootNavigationNode {

    public NavigationNode[] buildChildren() {
        NavigationNode[] children = new NavigationNode[1];
        LicenseResourceNode folder = new LicenseResourceNode(this, getServiceProvider());
        children[0] = folder;
        return children;
    }

    public Class[] getAllNodeClasses() {
        Class[] classes = new Class[1];
        classes[0] = licenseResourceNodeClass == null ? (licenseResourceNodeClass = loadClass("COM.ralvarex.gems.sadmin.LicenseResourceNode")) : licenseResourceNodeClass;
        return classes;
    }
    static Class licenseResourceNodeClass;

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// A missing class surfaces as NoClassDefFoundError on first use.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
