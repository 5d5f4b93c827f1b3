/*
 * Callback telling a listener whether the given source is now modified.
 */
package COM.ralvarex.gwt.gtpanel;

public interface ModifiedListener
{
    public abstract void hasBeenModified(boolean modified, Object source);
}
