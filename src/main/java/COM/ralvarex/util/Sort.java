package COM.ralvarex.util;

/**
 * Stable sorting of Sortable objects, of objects through a Comparator, and of
 * index arrays through a Comparator. Order 2 is descending; any other order
 * is ascending.
 */
public final class Sort
{
	public static final int ASCENDING = 1;
	public static final int DESCENDING = 2;

	public interface Sortable
	{
		/** @return negative, 0 or positive as this sorts before, with or after obj */
		int compareTo(Object obj, Object parameter);
	}

	public interface Comparator
	{
		int compare(int index1, int index2);

		int compare(Object obj1, Object obj2);
	}

	public static void sort(Object[] a, Object parameter)
	{
		sort(a, ASCENDING, parameter);
	}

	/**
	 * Sorts a in place. When parameter is a Comparator it compares the
	 * objects; otherwise the objects are Sortable and parameter is passed to
	 * their compareTo.
	 */
	public static void sort(Object[] a, int order, final Object parameter)
	{
		if (a == null)
			return;
		final int sign = order == DESCENDING ? -1 : 1;
		mergeSort(a, new java.util.Comparator() {
			public int compare(Object o1, Object o2) {
				if (parameter instanceof Comparator)
					return sign * ((Comparator) parameter).compare(o1, o2);
				return sign * ((Sortable) o1).compareTo(o2, parameter);
			}
		});
	}

	/**
	 * Sorts an array of indexes in place, comparing them with c.compare(int, int).
	 */
	public static void stableSort(int[] indexes, int order, final Comparator c)
	{
		if (indexes == null)
			return;
		final int sign = order == DESCENDING ? -1 : 1;
		Integer[] boxed = new Integer[indexes.length];
		for (int i = 0; i < indexes.length; i++)
			boxed[i] = Integer.valueOf(indexes[i]);
		mergeSort(boxed, new java.util.Comparator() {
			public int compare(Object o1, Object o2) {
				return sign * c.compare(((Integer) o1).intValue(), ((Integer) o2).intValue());
			}
		});
		for (int i = 0; i < indexes.length; i++)
			indexes[i] = boxed[i].intValue();
	}

	/**
	 * A stable merge sort that, unlike Arrays.sort, accepts comparisons that are not a total
	 * order (the locations' compareTo puts "no location" after everything, itself included).
	 */
	private static void mergeSort(Object[] a, java.util.Comparator c)
	{
		Object[] tmp = a.clone();
		for (int width = 1; width < a.length; width *= 2) {
			for (int lo = 0; lo < a.length - width; lo += 2 * width) {
				int mid = lo + width, hi = Math.min(lo + 2 * width, a.length);
				System.arraycopy(a, lo, tmp, lo, hi - lo);
				int i = lo, j = mid, k = lo;
				while (i < mid && j < hi)
					a[k++] = c.compare(tmp[j], tmp[i]) < 0 ? tmp[j++] : tmp[i++];
				while (i < mid)
					a[k++] = tmp[i++];
				while (j < hi)
					a[k++] = tmp[j++];
			}
		}
	}
}
