package COM.ralvarex.gwt.api;

/**
 * Legato GWT API: observable instance flags changes
 * The <code>ChangeSubject</code> interface notifies when selection state may have
 * been modified and allows for requests on the current selection state.
 *
 */
public interface ChangeSubject
{
    /**
     * Retrieves the current state (selection state typically) for some object
     *
     * @param key The key that references the state, which is query dependent
     * @return The new state of the key or <Code>null</code>.
     */
    public Object getCurrentState(String key);

    /**
     * Notification that the selection or state has changed.
     *
     * @param key The name of the property being modified.
     * @param property The new value of the property.
     */
    public void notifyChanged(String key, Object property);
}
