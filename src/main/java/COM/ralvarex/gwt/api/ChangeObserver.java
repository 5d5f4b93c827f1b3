package COM.ralvarex.gwt.api;

/**
 * Legato GWT API: observer flags changes 
 *
 * The <code>ChangeObserver</code> interface notifies 
 * when a selection state may have been modified.
 *
 */
public interface ChangeObserver
{
    /**
     * Update a property given a key and a property.
     *
     * @param key The name of the property being modified.
     * @param property The new value of the property.
     */
    public void updateChanged(String key, Object property);
}
