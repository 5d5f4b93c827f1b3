package COM.ralvarex.gst;

import java.util.ArrayList;

/**
 * An unsynchronized list with the Vector-style accessors the GST list
 * classes use.
 */
public class GtArrayList
	extends ArrayList
{
	public GtArrayList(int initialCapacity)
	{
		super(initialCapacity);
	}

	public void addElement(Object obj)
	{
		add(obj);
	}

	public Object elementAt(int index)
	{
		return get(index);
	}
}
