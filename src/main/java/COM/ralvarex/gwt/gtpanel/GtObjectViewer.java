package COM.ralvarex.gwt.gtpanel;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gwt.api.ServiceProvider;

/**
 * A viewer shows one GtObject from a type descriptor and reports edits to its owner.
 */
public interface GtObjectViewer 
{
    /**
     * Initialize the viewer.
     * @param attr The type attribute.
     * @param owner The owner
     * @param provider The service provider
     * @param preferencesKey The preferences key
     */
	public void initialize(GtAttr attr, ModifiedListener owner, ServiceProvider provider,
		String preferencesKey);

    /**
     * Display the object.
     * @param instance The object
     */
	public void displayObject(GtObject instance);

    /**
     * Reset this viewer.
     */
	public void reset();

    /**
     * Get the object.
     * @param initialValues The initial values
     * @return The object
     */
	public GtObject getObject(GtObject initialValues);

    /**
     * Get the attribute.
     * @param attrName The attribute name
     * @param selectedOnly Flag for selected only
     * @return The attribute
     */
	public GtAttr getAttr(String attrName, boolean selectedOnly);

    /**
     * Set a given attribute
     * @param name The name
     * @param attr The attribute to set
     */
	public void setAttr(String name, GtAttr attr);

    /**
     * Clear the selection.
     */
	public void clearSelection();

    /**
     * Set the selection.
     * @param name The name of the selection
     * @param attr The selected attribute
     */
	public void setSelection(String name, GtAttr attr);

    /**
     * Add an action listener.
     * @param name The name of the action
     * @param l The action listener
     */
	public void addGtActionListener(String name, GtActionListener l);

    /**
     * Remove a given listener.
     * @param name The name of the action
     * @param l The action listener to remove
     */
	public void removeGtActionListener(String name, GtActionListener l);

    /**
     * Remove all listeners.
     */
	public void removeAllGtActionListeners();

    /**
     * Update the meta data.
     * @param meta The new meta data
     */
	public void updateMeta(GtAttr meta);
}
