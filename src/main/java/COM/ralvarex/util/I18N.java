package COM.ralvarex.util;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;

import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

// This class implements the internationalization functions.

public class I18N {

	private static Vector resourceBundles = new Vector();

	// Registers a set of resource bundles for the specified name space.
	public static void registerBundle(String bundle) {
		// getBundle throws MissingResourceException when res/<bundle> is not found, so
		// registration fails instead of adding nothing.
		ResourceBundle rb =
			ResourceBundle.getBundle("res/" + bundle, Locale.getDefault());
		resourceBundles.add(rb);
	}

	// Maps the input message into locale specific message 
	public static String getLocalizedString(String key) {
		if (key == null) 
			return key;
		RuntimeException ex = null;
		// get rid of embedded blanks which is replaced by '_' when
		// registering
		String newKey = key.replace(' ', '_');
		// Search the registered bundles in registration order.
		for (int i = 0; i < resourceBundles.size(); i++) {
			// The first registered bundle holding the key wins. A missing key throws
			// MissingResourceException, a RuntimeException, so the search moves on. With no match,
			// the caller gets its key back with its spaces.
			try {
				return ((ResourceBundle)
					resourceBundles.elementAt(i)).getString(newKey);
			}
			catch (RuntimeException e) {
				ex = e;
				continue;
			}
		}
		// Return the original key if not found.
		return key;
	}

	public static String JI18N(String key) {
		return getLocalizedString(key);
	}

	// True when the default locale is not English, so texts may be translated.
	public static boolean isLocalized() {
		return !Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage());
	}

	// Maps an English text into its locale specific text.
	public static String getLocalizedStringByEn(String en) {
		return getLocalizedString(en);
	}

	// Maps a locale specific text back to its English text: the key whose
	// localized text it is, or the text itself when no bundle translates it.
	public static String getEnByLocalizedStr(String localized) {
		if (localized == null)
			return null;
		for (int i = 0; i < resourceBundles.size(); i++) {
			ResourceBundle rb = (ResourceBundle) resourceBundles.elementAt(i);
			for (java.util.Enumeration keys = rb.getKeys(); keys.hasMoreElements(); ) {
				String key = (String) keys.nextElement();
				if (localized.equals(rb.getString(key)))
					return key.replace('_', ' ');
			}
		}
		return localized;
	}

	// The message number is the catalogue id; the text is the key.
	public static String JI18N(int id, String key) {
		return getLocalizedString(key);
	}

	// Localize the specified attributes found in the input GtObject.
	public static void translateObject(GtObject input, String[] translateAttrNames) {
		// Index 0 is the attribute list and 1 the meta attribute list; both are handled the same
		// way.
		for ( int i = 0 ; i < 2 ; i++ ) {
			GtAttrList al = null;
			if ( i == 0 )
				al = input.getAttrList();
			else
				al = input.getMetaAttrList();

			translateAttrList(al, translateAttrNames);
		}
	}

	public static void translateAttrList(GtAttrList input, String[] translateAttrNames) {
		if (input == null)
			return;
		//Recursively traverse attribute lists to localize the values
		for (int i=0; i<input.size(); i++) {
			GtAttr attr = (GtAttr) input.elementAt(i);
			if (attr.getValueList() == null)
				continue;

			// type 9: nested attribute list, type 6: string
			if (attr.getType() == 9) {
				// Nested lists are translated recursively before this attribute's own name is
				// checked.
				GtValueList vl = attr.getValueList();
				for (int j=0; j<vl.size(); j++) {

					translateAttrList(vl.valueAt(j).getAttrListValue(), 
						translateAttrNames);
				}

			} else if (attr.getType() != 6) {
				continue;
			}


			for (int j=0; j<translateAttrNames.length; j++) {
				if (attr.getName().equals(translateAttrNames[j])) {
					GtValueList vl = attr.getValueList();
					for (int k=0; k<vl.size(); k++) {
						// Values are replaced with new GtValue objects rather than changed in
						// place.
						vl.setElementAt(new GtValue(
							getLocalizedString(vl.valueAt(k).getStringValue())), k);
					}
				}
			}
		}
	}
}
