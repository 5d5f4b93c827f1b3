// Stand-in for JClass Field (com.klg.jclass.field), which is not served: only the members this program calls.
package com.klg.jclass.field.validate;

/**
 * Turns the text of a field into a value and back. parse throws an IllegalArgumentException for
 * text it cannot read; empty text gives null when null is allowed.
 */
public abstract class JCValidator
{
    protected boolean allowNull = false;

    /** Whether empty text is a valid (null) value. */
    public void setAllowNull(boolean allowNull)
    {
        this.allowNull = allowNull;
    }

    public boolean isAllowNull()
    {
        return allowNull;
    }

    /**
     * Reads the text as a value of the given class.
     *
     * @throws IllegalArgumentException when the text is not a valid value
     */
    public abstract Object parse(Class valueClass, String text);

    /** The text shown for the value; "" for null. */
    public abstract String format(Object value);

    /** The editor a popup field shows in its popup, or null when this validator has none. */
    public PopupFieldEditor createPopupComponent()
    {
        return null;
    }
}
