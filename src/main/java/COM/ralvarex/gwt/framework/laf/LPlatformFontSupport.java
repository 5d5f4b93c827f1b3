package COM.ralvarex.gwt.framework.laf;

import COM.ralvarex.util.Debug;

import com.klg.jclass.page.FontFileLookup;
import com.klg.jclass.page.FontLibrary;
import com.klg.jclass.page.TrueTypeFontProperties;
import com.klg.jclass.page.adobe.postscript.TTFParser;
import com.klg.jclass.page.ttf.TTFFontNames;

import java.awt.Font;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class is used to load JDK font mappings and handles
 * font lookup.
 * It can be used by application to load additional fonts
 * ({@link LPlatformFontSupport#loadFontByFile(String)})
 * which will then be used during rendering.
 * To find out which font will be used, you can use
 * {@link LPlatformFontSupport#getFontPath}.
 * When using fonts that support only English and want to
 * display English or quasi-English (mother tongue names)
 * you can use one of the following methods to get
 * the English name of the TrueType font:
 * <ul>
 * <li>{@link LPlatformFontSupport#getEnglishFontFamilyName(String)}- 
 * receives a font name
 * <li>If you have a font file name, you can use {@link LPlatformFontSupport#getTrueTypeFontName(String)}
 * </ul>
 */
public abstract class LPlatformFontSupport
{
	private static LPlatformFontSupport fontSup = null;
	
	/** trueTypeFontMap maintains the information about installed font files and their ttf font names */
	protected HashMap<String, String> trueTypeFontMap; // (key: fontName, value: filename with full path)
	protected HashMap<String, String> trueTypeFontFileMap; // (key: filename, value: fontName)
	protected HashMap<String, String> trueTypeFontFilePathMap; // (key: filename, value: filename with full path)
	protected Properties fontProperties;
	
	/** Flag which says whether the JDK's fontconfig file was loaded successfully. */
	protected boolean hasFontProperties;
	
	/** Flag to reveal whether the font map was already loaded */
	protected boolean isFontMapInitialized;

	/**
	 * Unicode block ranges (first and last character) and a sample character of each block.
	 * The sample characters are used to test whether a font can display a language, e.g.
	 * <code>new Font("Arial", 0, 11).canDisplay(GREEK_CHARACTER)</code>
	 */
	public static final char [] ASCII_CHARACTER_RANGE = {'\u0000', '\u00FF'};
	public static final char [] KOREAN_CHARACTER_RANGE = {'\uAC00','\uD7A3'};
	public static final char [] JAPANESE_CHARACTER_RANGE = {'\u3040','\u309F'};
	public static final char [] CHINESE_CHARACTER_RANGE = {'\u4E00','\u9FFF'};
	public static final char [] GREEK_CHARACTER_RANGE = {'\u0370','\u03FF'};
	public static final char [] CYRILLIC_CHARACTER_RANGE = {'\u0400','\u04FF'};
	public static final char [] ARMENIAN_CHARACTER_RANGE = {'\u0530','\u058F'};
	public static final char [] HEBREW_CHARACTER_RANGE = {'\u0590','\u05FF'};
	public static final char [] ARABIC_CHARACTER_RANGE = {'\u0600','\u06FF'};

	public static final char ASCII_CHARACTER = '\u00A0';
	public static final char KOREAN_CHARACTER = '\uACC0';
	public static final char JAPANESE_CHARACTER = '\u3050';
	public static final char CHINESE_CHARACTER = '\u5E00';
	public static final char GREEK_CHARACTER = '\u0390';
	public static final char CYRILLIC_CHARACTER = '\u04A0';
	public static final char ARMENIAN_CHARACTER = '\u0550';
	public static final char HEBREW_CHARACTER = '\u05A0';
	public static final char ARABIC_CHARACTER = '\u06C0';


    public static final String LANG_CODE_GREEK = "el";    // Greek
    public static final String LANG_CODE_RUSSIAN = "ru";    // Russian
    public static final String LANG_CODE_ARMENIAN = "hy"; // Armenian
    public static final String LANG_CODE_HEBREW = "he";		// Hebrew
    public static final String LANG_CODE_ARABIC = "ar";		// Arabic

	/** How long to keep in cache the font mappings (in milisec). Currently 24 hours */
	protected static final long CACHE_TIME_LIMIT = 24 * 60 * 60 * 1000;
	/** The beginning of the cache file name, which contains a map of Font Name and Physical Location */
	protected static final String TRUETYE_FONT_FILENAME = "GST_TTF";
	/** The beginning of the cache file name, which contains a map of File Name and Font Name */
	protected static final String TRUETYE_FONTFILE_FILENAME = "GST_TTFF";
	/** The beginning of the cache file name, which contains a map of File Name and Physical Location */
	protected static final String TRUETYE_FONTFILEPATH_FILENAME = "GST_TTFFP";
	/** The file name extension for all caching files */
	protected static final String CACHE_FILE_EXT = ".gtf";
	/** The directory where the cache is saved */
	protected String cacheDirectory;

	private static int defaultFontSize = 11;

	public static final String DEFAULT_FONT_FAMILY = "Dialog";
	public static final int DEFAULT_FONT_SIZE;
	public static final int DEFAULT_FONT_STYLE = 0;
	public static final boolean DEFAULT_FONT_BOLD = false;

	static {
		// Chinese, Korean and Japanese locales use a slightly larger default size
		String language = Locale.getDefault().getLanguage();
		if(language.equals(Locale.CHINESE.getLanguage()) || language.equals(Locale.KOREAN.getLanguage())
		|| language.equals(Locale.JAPANESE.getLanguage())) {
			defaultFontSize = 12;
		}
		DEFAULT_FONT_SIZE = defaultFontSize;
	}
	
	private LPlatformFontSupport()
	{
		cacheDirectory = System.getProperty("java.io.tmpdir");
		hasFontProperties = loadFontProperties();
	}
	
	/**
	 * Get the platform aware object handling font names.
	 * @return LPlatformFontSupport object
	 */
	public static synchronized LPlatformFontSupport getLPlatformFontSupport()
	{
		if(fontSup == null) {
			String os = System.getProperty("os.name");
			System.getProperty("os.version");
			System.getProperty("java.version");
			
			if(os != null && os.toLowerCase().startsWith("window")) {
				fontSup = new WindowJre15FontSupport();
			}
			else if(os != null && os.toLowerCase().startsWith("solaris")) {
				fontSup = new SolarisJre15FontSupport();
			}
			else if(os != null && os.toLowerCase().startsWith("linux")) {
				fontSup = new LinuxJre15FontSupport();
			}
			else if(os != null && os.toLowerCase().startsWith("hp-ux")) {
				fontSup = new HPUXJre15FontSupport();
			}
			else if(os != null && os.toLowerCase().startsWith("aix")) {
				fontSup = new AIXJre15FontSupport();
			}
			else {
				fontSup = new SolarisJre15FontSupport();
			}
		}
		return fontSup;
	}

	public boolean canDisplayLanguage(String fontName, String language)
	{
		if(fontName == null)
		return false;
		if(language == null)
		language = Locale.getDefault().getLanguage();

		Font p;
		boolean displayable;
		p = new Font(fontName, 0, DEFAULT_FONT_SIZE);
		if(language.equals(Locale.KOREAN.getLanguage())) {
			displayable = p.canDisplay(KOREAN_CHARACTER);
		}
		else if(language.equals(Locale.JAPANESE.getLanguage())) {
			displayable = p.canDisplay(JAPANESE_CHARACTER);
		}
		else if(language.equals(Locale.CHINESE.getLanguage())) {
			displayable = p.canDisplay(CHINESE_CHARACTER);
		}
		else if(language.equals(LANG_CODE_ARABIC)) {
			displayable = p.canDisplay(ARABIC_CHARACTER);
		}
		else if(language.equals(LANG_CODE_ARMENIAN)) {
			displayable = p.canDisplay(ARMENIAN_CHARACTER);
		}
		else if(language.equals(LANG_CODE_GREEK)) {
			displayable = p.canDisplay(GREEK_CHARACTER);
		}
		else if(language.equals(LANG_CODE_HEBREW)) {
			displayable = p.canDisplay(HEBREW_CHARACTER);
		}
		else if(language.equals(LANG_CODE_RUSSIAN)) {
			displayable = p.canDisplay(CYRILLIC_CHARACTER);
		}
		else {
			displayable = p.canDisplay(ASCII_CHARACTER);
		}
		return displayable;
	}

	/**
	 * Display of some languages require special fonts. This method returns a localized font that will display 
	 * localized text. If a Dialog font can display the default locale's language, a Dialog font is returned.
	 * Else if a Chinese, Korean or Japanese font can be found for that language, a Chinese, Korean, Japanese font is
	 * returned accordingly; otherwise the Dialog font is returned.
	 * @return Font
	 */
	public Font getDefaultFont()
	{
		Font p = new Font("Dialog", 0, DEFAULT_FONT_SIZE);
		String language = Locale.getDefault().getLanguage();
		if(canDisplayLanguage(p.getName(), language)) {
			return p;
		}
		if(language.equals(Locale.CHINESE.getLanguage())) {
			if(canDisplayLanguage("SimSun", language)) {
				return new Font("SimSun", 0, DEFAULT_FONT_SIZE);
			}
			if(canDisplayLanguage("MingLiU", language)) {
				return new Font("MingLiU", 0, DEFAULT_FONT_SIZE);
			}
		}

		if(language.equals(Locale.KOREAN.getLanguage())) {
			if(canDisplayLanguage("Gulim", language)) {
				return new Font("Gulim", 0, DEFAULT_FONT_SIZE);
			}
			if(canDisplayLanguage("Batang", language)) {
				return new Font("Batang", 0, DEFAULT_FONT_SIZE);
			}
			if(canDisplayLanguage("Dotum", language)) {
				return new Font("Dotum", 0, DEFAULT_FONT_SIZE);
			}
		}

		if(language.equals(Locale.JAPANESE.getLanguage())) {
			if(canDisplayLanguage("MS Gothic", language)) {
				return new Font("MS Gothic", 0, DEFAULT_FONT_SIZE);
			}
			if(canDisplayLanguage("MS Mincho", language)) {
				return new Font("MS Mincho", 0, DEFAULT_FONT_SIZE);
			}
		}

		return p;
	}

	/**
	 * Method to tell you if the specified TrueType font can display localized text.
	 * @param fontPath the TrueType font file name, with or without full path
	 * @return boolean - true if it can display the specified language
	 */
	public boolean canDisplayLanguageByFontPath(String fontPath, String language)
	{
		if(fontPath == null)
		return false;

		String fontFileName = fontPath.substring(fontPath.lastIndexOf(File.separator) + 1);
		String fontName = getTrueTypeFontName(fontFileName);

		return canDisplayLanguage(fontName, language);
	}

	/**
	 * Method to tell you if the specified font can display localized text,
	 * checked through the TrueType font file the font resolves to.
	 * <p>Note that the Physical Font may not always resolve as a TrueType Font.
	 * @param fontName the font name, like "SimSun, not "宋体".
	 * @return boolean - true if it can display the specified language
	 */
	public boolean canDisplayLanguageByPhysicalFont(String fontName, String language)
	{

		if(fontName == null)
		return false;

		Font f = new Font(fontName, 0, DEFAULT_FONT_SIZE);
		String fontPath = getFontPath(f.getFamily(Locale.ENGLISH).toLowerCase(), Font.PLAIN);

		return canDisplayLanguageByFontPath(fontPath, language);
	}

	public String getEnglishFontFamilyName(String fontFamilyName)
	{
		if(fontFamilyName == null)
		return fontFamilyName;

		Font f = new Font(fontFamilyName, 0, DEFAULT_FONT_SIZE);
		String lname = f.getFamily(Locale.ENGLISH);

		if(isLogicalFont(lname)) {
			lname = getPhysicalFontName(lname, Font.PLAIN);
			if(lname != null) {
				Font pf = new Font(lname, 0, DEFAULT_FONT_SIZE);
				lname = pf.getFamily(Locale.ENGLISH);
			}
		}

		return lname;
	}

	public static boolean isLocaleNonAlphabetic(Locale locale)
	{
		boolean isLocaleNonAlphabetic = false;

		if(locale == null) {
			locale = Locale.getDefault();
		}

		if(locale.getLanguage().equals(Locale.KOREAN.getLanguage())
		|| locale.getLanguage().equals(Locale.JAPANESE.getLanguage())
		|| locale.getLanguage().equals(Locale.CHINESE.getLanguage())) {
			isLocaleNonAlphabetic = true;
		}

		return isLocaleNonAlphabetic;
	}

	/**
	 * Loads a font based on the family name and style.
	 * <li>Use English as Locale for family
	 * <li>This can also be used to load additional logical fonts.
	 * Generally, only bold, italic and plain can be passed as style.
	 * @param pFont - font object
	 * @return boolean - true if loaded successfully
	 */
	public boolean loadFont(Font pFont)
	{
		if(pFont == null) {
			return false;
		}

		String fileName = getFontPath(pFont.getFamily(Locale.ENGLISH), pFont.getStyle());

		if(fileName == null) {
			return false;
		}

		return loadFontByFile(fileName);
	}

	/**
	 * Load the specified font family name and its style.
	 * <li>Use English as Locale for family
	 * <li>This can also be used to load additional logical fonts
	 * @param pFontName the name of the font
	 * @return boolean - true if loaded successfully
	 */
	public boolean loadFont(String pFontName)
	{
		return loadFont(new Font(pFontName, 0, DEFAULT_FONT_SIZE));
	}

	/**
	 * Checks if specified font name is a TrueType Font physical location
	 * (full or semi-full path name, based on presence of '/' or '\')
	 * @param pFontName a TrueType Font physical name or physical location
	 */
	public boolean isFullPathFontFile(String pFontName)
	{
		if((pFontName != null) && ((pFontName.indexOf('/') > -1) || (pFontName.indexOf('\\') > -1))) {
			return true;
		}
		return false;
	}

	/**
	 * Can be used to directly load font into memory
	 * This font will be used during rendering (if it covers the current locale).
	 * You can use "getFontPath" to find out which font will be used.
	 * @param fontName the full path to font file
	 * @return boolean - true if loaded successfully
	 */
	public synchronized boolean loadFontByFile(String fontName)
	{
		if(fontName == null)
		return false;

		try {
			loadTrueTypeFontMap();
			File f = new File(fontName);
			if(!f.exists()) {
				return false;
			}
			
			// load font into JVM
			FontLibrary.addFont(f.toURI().toURL(), 1);

			// get Font family name
			List fontnames = getTTFAllFontNames(fontName);
			Iterator iterator = fontnames.iterator();
			while(iterator.hasNext()) {
				TTFFontNames fontNames = (TTFFontNames)iterator.next();

				if(fontNames.fullName == null) {
				continue;
				}
				
				Font familyFont = new Font(fontNames.fullName.toLowerCase(), Font.PLAIN, DEFAULT_FONT_SIZE);

				if(trueTypeFontMap.get(familyFont.getFamily(Locale.ENGLISH).toLowerCase()) == null) {
					trueTypeFontMap.put(familyFont.getFamily(Locale.ENGLISH).toLowerCase(), fontName);
				}

				if(trueTypeFontFileMap.get(f.getName().toLowerCase()) == null) {
					trueTypeFontFileMap.put(f.getName().toLowerCase(), familyFont.getFamily(Locale.ENGLISH).toLowerCase());
				}
				
				TrueTypeFontProperties fp = FontLibrary.getTrueTypeFontProperties(familyFont.getFamily(Locale.ENGLISH), Font.PLAIN);
				fp.setCharacterRange(2);
				fp.setEmbeddingRules(1);
				fp.setIncludeUnicodeMap(true);
			}

			cacheFontMaps();
			return true;
		}
		catch(IOException ioe) {
			Debug.println(ioe);
			return false;
		}
	}

	/**
	 * Method to get the platform specific suffix of the cache file names.
	 */
	protected abstract String getCacheFileSuffix();

	/**
	 * Method to load font properties in a platform aware way
	 */
	protected abstract boolean loadFontProperties();

	/**
	 * Method to get the system font file paths. 
	 * @return a path-separator-separated string of full paths of directories where font files are stored.
	 */
	protected abstract String getSystemFontPath();

	/**
	 * Method to get the JRE font file paths. 
	 * @return full path of the directory where JRE font files are stored.
	 */
	protected String getJavaFontPath()
	{
		 return System.getProperty("java.home", "") + File.separator + "lib" + File.separator + "fonts";
	}

	/**
	 * Method to get the font file paths named in the font properties. 
	 * @return a path-separator-separated string of full paths of directories where font files are stored.
	 */
	protected String getFPAppendedFontPath()
	{
		StringBuffer sb = new StringBuffer(512);
		if(fontProperties == null) {
			return sb.toString();
		}
		Enumeration e = fontProperties.keys();
		String key;
		while(e.hasMoreElements()) {
			key = (String)e.nextElement();
			if(key.indexOf("awtfontpath") > -1) {
				sb.append(fontProperties.getProperty(key, "")).append(File.pathSeparatorChar);
			}
		}
		sb.append(fontProperties.getProperty("appendedfontpath", ""));
		return sb.toString();
	}

	/**
	 * Method to get the Java2D font file paths. 
	 * @return a path-separator-separated string of full paths of directories where font files are stored.
	 */
	protected String getJava2DFontPath()
	{
		return System.getProperty("sun.java2d.fontpath", "");
	}

	/**
	 * Method to get the AWT font file paths. 
	 * @return a path-separator-separated string of full paths of directories where font files are stored.
	 */
	protected String getAWTFontPath()
	{
		return System.getProperty("sun.java2d.fontpath", "");
	}

	/**
	 * Method to get the full path name of the TrueTypeFont under the given fontName
	 * @param pFontName the TrueType Font object name
	 */
	protected String getTrueTypeFontPath(String pFontName)
	{
		if(pFontName == null)
		return null;
		
		loadTrueTypeFontMap();
		return trueTypeFontMap.get(pFontName.toLowerCase());
	}

	protected String getTrueTypeFontFilePath(String pFileName)
	{
		if(pFileName == null)
		return null;
				
		loadTrueTypeFontMap();
		return trueTypeFontFilePathMap.get(pFileName.toLowerCase());
	}

	protected void printTrueTypeFontPaths()
	{
		loadTrueTypeFontMap();
		String key, value;
		for(Iterator iter = trueTypeFontFilePathMap.keySet().iterator(); iter.hasNext();) {
			key = (String) iter.next();
			value = (String)trueTypeFontFilePathMap.get(key);
		}
	}

	/**
	 * Gets the TrueType font name, specified by file name
	 * @param pFileName the name of the file to be looked for
	 */
	public String getTrueTypeFontName(String pFileName)
	{
		if(pFileName == null)
		return null;
				
		loadTrueTypeFontMap();
		return trueTypeFontFileMap.get(pFileName.toLowerCase());
	}

	/**
	 * Method to initalize the map from the cache, if exists. If the cache file does not exist, create a new, empty one.
	 */
	protected synchronized void initFontMaps()
	{
		if(trueTypeFontMap == null) {
			trueTypeFontMap = getTrueTypeFontMapFromCache(TRUETYE_FONT_FILENAME);
			if(trueTypeFontMap == null) {
				trueTypeFontMap = (HashMap<String, String>)new HashMap();
				trueTypeFontMap.put(TRUETYE_FONT_FILENAME, TRUETYE_FONT_FILENAME);
			}
		}
		if(trueTypeFontFileMap == null) {
			trueTypeFontFileMap = getTrueTypeFontMapFromCache(TRUETYE_FONTFILE_FILENAME);
			if(trueTypeFontFileMap == null) {
				trueTypeFontFileMap = (HashMap<String, String>)new HashMap();
				trueTypeFontFileMap.put(TRUETYE_FONTFILE_FILENAME, TRUETYE_FONTFILE_FILENAME);
			}
		}
		if(trueTypeFontFilePathMap == null) {
			trueTypeFontFilePathMap = getTrueTypeFontMapFromCache(TRUETYE_FONTFILEPATH_FILENAME);
			if(trueTypeFontFilePathMap == null) {
				trueTypeFontFilePathMap = (HashMap<String, String>)new HashMap();
				trueTypeFontFilePathMap.put(TRUETYE_FONTFILEPATH_FILENAME, TRUETYE_FONTFILEPATH_FILENAME);
			}
		}
	}

	/**
	 * Method to cache font mappings in .gtf files
	 */
	protected synchronized void cacheFontMaps()
	{
		if(trueTypeFontMap != null) {
			writeMapToFile(TRUETYE_FONT_FILENAME, trueTypeFontMap);
		}
		if(trueTypeFontFileMap != null) {
			writeMapToFile(TRUETYE_FONTFILE_FILENAME, trueTypeFontFileMap);
		}
		if(trueTypeFontFilePathMap != null) {
			writeMapToFile(TRUETYE_FONTFILEPATH_FILENAME, trueTypeFontFilePathMap);
		}
	}

	/**
	 * Method to store a map in a file
	 * @param pFileName the base name of the file where the map will be written
	 * @param pMap the map to write
	 */
	protected void writeMapToFile(String pFileName, Map pMap)
	{
		if(cacheDirectory == null)
		return;

		FileOutputStream fos = null;
		ObjectOutputStream oos = null;

		try {
			String fullPath = cacheDirectory + File.separator + pFileName + getCacheFileSuffix() + CACHE_FILE_EXT;
			File file = new File(fullPath);
			if(file.exists()) {
				boolean deleted = file.delete();
				if(!deleted) {
					return;
				}
			}
			fos = new FileOutputStream(fullPath);
			oos = new ObjectOutputStream(fos);

			oos.writeObject(pMap);
			return;
		}
		catch(Exception ioe) {
			Debug.println(ioe);
		}
		finally {
			try {
				if(oos != null) {
					oos.flush();
					oos.close();
				}
			}
			catch(IOException ioe) {}

			try {
				if(fos != null) {
					fos.flush();
					fos.close();
				}
			}
			catch(IOException ioe) {}
		}
	}

	/**
	 * Method to get the map from the cache, if exists in the corresponding file and if the file is not expired.
	 * @param fileName where the map is serialized
	 */
	protected HashMap<String, String> getTrueTypeFontMapFromCache(String fileName)
	{
		if(cacheDirectory == null)
		return null;

		HashMap<String, String> map = null;
		FileInputStream fin = null;
		ObjectInputStream oin = null;

		try {
			String fullPath = cacheDirectory + File.separator + fileName + getCacheFileSuffix() + CACHE_FILE_EXT;
			File file = new File(fullPath);
			if(!file.exists()) {
				return null;
			}

			long lastModified = file.lastModified();
			long currTime = System.currentTimeMillis();
			// cache file expired
			if(currTime - lastModified > CACHE_TIME_LIMIT) {
				return null;
			}

			fin = new FileInputStream(fullPath);
			oin = createMapInputStream(fin);
			Object obj = oin.readObject();

			// if the cache file does not contain a HashMap obj
			if(!(obj instanceof HashMap)) {
				return null;
			}

			map = new HashMap();

			// copy the entries, making sure they are all strings
			Iterator iter;
			for(iter = ((HashMap)obj).keySet().iterator(); iter.hasNext();) {
				String key = (String)iter.next();
				String value = (String)((HashMap)obj).get(key);
				map.put(key, value);
			}

			// the marker entry is missing
			if(map.get(fileName) == null) {
				return null;
			}
		}
		catch(Exception cnfe) {
			Debug.println(cnfe);
			return null;
		}
		finally {
			try {
				if(oin != null) {
					oin.close();
				}
			}
			catch(IOException ioe) {}

			try {
				if(fin != null) {
					fin.close();
				}
			}
			catch(IOException ioe) {}
		}

		return map;
	}

	/**
	 * Creates an object stream that only resolves the classes a cached font map consists of.
	 */
	private static ObjectInputStream createMapInputStream(InputStream in)
		throws IOException
	{
		return new ObjectInputStream(in) {
			protected Class<?> resolveClass(ObjectStreamClass desc)
				throws IOException, ClassNotFoundException
			{
				String name = desc.getName();
				if(!HashMap.class.getName().equals(name) && !String.class.getName().equals(name)) {
					throw new InvalidClassException(name, "Unexpected class in font cache");
				}
				return super.resolveClass(desc);
			}
		};
	}

	/**Method to check if font maps were loaded
	*/
	protected boolean isFontMapPopulated()
	{
		if((trueTypeFontMap != null && trueTypeFontMap.size() > 1) ||
		(trueTypeFontFileMap != null && trueTypeFontFileMap.size() > 1) ||
		(trueTypeFontFilePathMap != null && trueTypeFontFilePathMap.size() > 1))
		return true;
		else
		return false;
	}

	/**Method to load font maps: trueTypeFontMap (key: fontName, value: filename with full path)
	* trueTypeFontFileMap (key: filename, value: fontName)
	* If the cached data is loaded, the font directories are not scanned.
	*/
	protected synchronized void loadTrueTypeFontMap()
	{
		if(isFontMapInitialized) {
			return;
		}

		initFontMaps();

		// maps already filled from the cache
		if(isFontMapPopulated()) {
			return;
		}

		String[] fontPaths = getFontPaths();

		for(int i = 0; i < fontPaths.length; i++) {
			File file = new File(fontPaths[i]);
			String[] filenames = file.list();
			for(int j = 0; j < filenames.length; j++) {
				if(FontLibrary.isTrueTypeFile(filenames[j])) {
					String fullPathFontName = fontPaths[i] + File.separator + filenames[j];
					trueTypeFontFilePathMap.put(filenames[j].toLowerCase(), fullPathFontName);
					try {
						List fontnames = getTTFAllFontNames(fullPathFontName);
						Iterator iterator = fontnames.iterator();

						while(iterator.hasNext()) {
							TTFFontNames fontNames = (TTFFontNames)iterator.next();

							if(fontNames.fullName == null) {
							continue;
							}
							if(trueTypeFontMap.get(fontNames.fullName.toLowerCase()) == null) {
								trueTypeFontMap.put(fontNames.fullName.toLowerCase(), fullPathFontName);
							}

							if(trueTypeFontFileMap.get(filenames[j].toLowerCase()) == null) {
								trueTypeFontFileMap.put(filenames[j].toLowerCase(), fontNames.fullName);
							}
							continue;
						}
					}
					catch(IOException ioe) {
						Debug.println(0, "Cannot load font file:" + fullPathFontName);
						Debug.println(0, ioe.getMessage());
					}
				}
			}
		}

		cacheFontMaps();

		isFontMapInitialized = true;
	}

	/**
	 * Get the TrueType font names from the provided TrueType font
	 * @param pFileName pFileName with or without full path
	 * @return List object containing all names of the font file
	 */
	protected List getTTFAllFontNames(String pFileName)
		throws IOException
	{
		if(pFileName == null) {
			return new Vector();
		}
		
		File fullFile = new File(pFileName);
		FontFileLookup flook = new FontFileLookup(Font.PLAIN, fullFile.getPath(), 1);
		TTFParser ttfParser = new TTFParser();
		List fontNames = ttfParser.parseAllFontNames(flook);

		return fontNames;
	}

	/**
	 * Method to get the path to the file specified by the family name and style
	 * @param pFamily the TrueType Font Family Name for which TrueType file will be returned
	 * @param pStyle the style of the Font
	 */
	public String getFontPath(String pFamily, int pStyle)
	{
		if(pFamily == null) {
			return pFamily;
		}
		if(isLogicalFont(pFamily)) {
			String fileName = getLogicalFontFileName(pFamily, pStyle);
			return getTrueTypeFontFilePath(fileName);
		}
		return getTrueTypeFontPath(pFamily);
	}

	/**
	 * Method to get the system, font properties, java, Java2D and AWT font file paths. Does not load the map.
	 * @return a String array of unique valid full paths of directories where font files are stored.
	 */
	public String[] getFontPaths()
	{
		ArrayList paths = new ArrayList();
		addValidPath(paths, getSystemFontPath());
		addValidPath(paths, getFPAppendedFontPath());
		addValidPath(paths, getJavaFontPath());
		addValidPath(paths, getJava2DFontPath());
		addValidPath(paths, getAWTFontPath());

		return (String[])paths.toArray(new String[0]);
	}


	/**
	 * Method that adds a valid path to the array
	 * @param list the container
	 * @param path a String representing a pathSeparatorChar(':' or ';')-separated set of full paths, check their existence prior to inserting them into the list.
	 */
	protected void addValidPath(ArrayList<String> list, String path)
	{
		if(list == null || path == null || (path != null && path.equals("")))
		return;

		StringTokenizer st = new StringTokenizer(path, File.pathSeparator);

		String s;
		File file;
		while(st.hasMoreTokens()) {
			s = st.nextToken();
			file = new File(s);
			if(file.exists() && file.isDirectory() && !list.contains(s))
			list.add(s);
		}
	}

	/**Method to tell if the specified font resolves to a known TrueType font file
	*@param pFontFamily the family name to reveal
	*@param pFontStyle the style of the font
	*@return boolean - true if the specified family name is available as TrueType font
	*/
	public boolean isTrueTypeFont(String pFontFamily, int pFontStyle)
	{
		if(pFontFamily == null)
		return false;
			
		if(isLogicalFont(pFontFamily)) {
			pFontFamily = getPhysicalFontName(pFontFamily, pFontStyle);
		}

		return (getTrueTypeFontPath(pFontFamily)!=null);
	}

	/**
	 * Method to get the true TrueType font object name that will correspond to the logical font passed.
	 */
	public abstract String getPhysicalFontName(String pFontFamilyName, int pFontStyle);
	/**
	 * Method to get the localized True Type name name based on the passed style configuration.
	 */
	protected abstract String getPhysicalNameFromFontProperties(String pLogicalFontName, int pFontStyle);

	/**
	 * Method to reveal if the passed string is a Logical Font.
	 */
	public abstract boolean isLogicalFont(String pFontFamilyName);
	/**
	 * Method to get the localized font file name based on the passed style configuration.
	 */
	protected abstract String getLogicalFontFileName(String pFontFamilyName, int pFontStyle);
	
	
	
	/**
	 * Method to get the font file name of the alias provided, looked up in the fonts.dir files of the font paths.
	 *	@param alias the XLFD of the font
	 *  returns the font file name, or null if not found
	 */
	protected String getFontFileNameFromAlias(String alias)
	{
		String[] paths = getFontPaths();
		if(paths == null || alias == null) {
			return null;
		}
		String fontStyle = alias;
		if(alias.indexOf("--") > -1) {
			fontStyle = alias.substring(0, alias.indexOf("--"));
		}
		String line = null;

		BufferedReader reader = null;
		for(int i = 0; i < paths.length; i++) {
			String path = paths[i];
			File file = new File(path + File.separator + "fonts.dir");
			if(file.exists()) {
				try {
					reader = new BufferedReader(new FileReader(file));

					while((line = reader.readLine()) != null) {
						line = line.toLowerCase();
						fontStyle = fontStyle.toLowerCase();
						if(line.indexOf(fontStyle) > -1) {
							String fontName = line.substring(0, line.indexOf(fontStyle)).trim();
							return fontName;
						}
					}
				}
				catch(IOException ioe) {
					Debug.println(ioe);
				}
				finally {
					try {
						if(reader != null) {
							reader.close();
						}
					}
					catch(IOException ioe) {}
				}
			}
		}
		return null;
	}


	/**
	 * Uses Java 1.5 Logical to Physical Font mapping - retrieved via fontconfig.properties.
	 */
	private static abstract class Jre15FontSupport extends LPlatformFontSupport
	{
		private static final String[] FONT_PROPERTIES = {
			"fontconfig.OS.Version.properties",
			"fontconfig.OS.properties",
			"fontconfig.Version.properties",
			"fontconfig.properties",
			"fontconfig.properties.src"
		};
		
		public String getCacheFileSuffix()
		{
			return "_15";
		}
		/**
		 * Method to get the system font file paths. 
		 * @return a path-separator-separated string of full paths of directories where font files are stored.
		 */
		public String getSystemFontPath()
		{
			try {
				Class c = Class.forName("sun.font.FontManager");
				Class[] parameters = new Class[] { boolean.class };
				Method method = c.getMethod("getFontPath", parameters);
				Object[] args = new Object[] { Boolean.TRUE };
				Object o = method.invoke(null, args);

				if(o == null) {
					return null;
				}

				return o.toString();
			}
			catch(ClassNotFoundException e) {
				Debug.println(e);
				return null;
			}
			catch(NoSuchMethodException e) {
				Debug.println(e);
				return null;
			}
			catch(IllegalAccessException e) {
				Debug.println(e);
				return null;
			}
			catch(InvocationTargetException e) {
				Debug.println(e);
				return null;
			}
		}

		public boolean isLogicalFont(String fontName)
		{
			if(fontName == null) {
				return false;
			}

			try {
				Class c = Class.forName("sun.awt.FontConfiguration");
				Class[] parameters = new Class[] { String.class };
				Method method = c.getMethod("isLogicalFontFamilyName", parameters);
				Object[] args = new Object[1];
				args[0] = fontName;
				Object o = method.invoke(null, args);

				if(o == null) {
					return false;
				}
				return (new Boolean(o.toString())).booleanValue();
			}
			catch(ClassNotFoundException e) {
				Debug.println(e);
				return false;
			}
			catch(NoSuchMethodException e) {
				Debug.println(e);
				return false;
			}
			catch(IllegalAccessException e) {
				Debug.println(e);
				return false;
			}
			catch(InvocationTargetException e) {
				Debug.println(e);
				return false;
			}
		}
		
		/**Methods to get the physical font name from the platform's predefined charsets for the language.
		*/
		protected abstract String getFPPredefinedAllFontsValue(String pLocale);
		protected abstract String getFPPredefinedLogicalFontsValue(int pStyle, String pLocale);

		protected String getFPSequenceValue(String pFont)
		{
			if(pFont == null) {
				return null;
			}

			String fileEncoding = System.getProperty("file.encoding");
			String sequenceName = "sequence." + pFont.toLowerCase() + "." + fileEncoding;
			String sequence = fontProperties.getProperty(sequenceName);

			String sequenceValue = null;
			if(sequence != null) {
				StringTokenizer tk = new StringTokenizer(sequence, ",");
				while(tk.hasMoreElements()) {
					sequenceValue = tk.nextToken();
					if(!("alphabetic".equals(sequenceValue))) {
						return sequenceValue;
					}
				}
			}
			return sequenceValue;
		}
		protected String getFPAllFontsValue(String pCharset)
		{
			String fontStr = "allfonts." + pCharset;
			fontStr = fontStr.toLowerCase();
			return fontProperties.getProperty(fontStr);
		}

		
		protected String getFPLogicalNameValue(String pFont, int pStyle, String pCharset)
		{
			String logicalName = null;
			String styleStr = null;
			switch(pStyle) {
				case Font.PLAIN:
					styleStr = "plain";
					break;
				case Font.BOLD:
					styleStr = "bold";
					break;
				case Font.ITALIC:
					styleStr = "italic";

					;
					break;
				default:
					styleStr = "plain";
					break;
			}

			String fontStr = pFont + "." + styleStr + "." + pCharset;
			fontStr = fontStr.toLowerCase();

			logicalName = fontProperties.getProperty(fontStr);

			return logicalName;
		}
		
		/**
		 * Method to get the localized True Type font object name based on the passed style configuration.
		 */
		public abstract String getPhysicalFontName(String fontStyle, int pFontStyle);
		protected String getPhysicalNameFromFontProperties(String fontStyle, int pFontStyle)
		{
			
			
			if(fontStyle == null) {
				return fontStyle;
			}
			if(!isLogicalFont(fontStyle)) {
				return fontStyle;
			}
			
			try {
			
				String language = Locale.getDefault().getLanguage();
				if(language.equalsIgnoreCase(Locale.KOREAN.getLanguage())) {
					language = "korean";
				}
				else if(language.equalsIgnoreCase(Locale.CHINESE.getLanguage())) {
					language = "chinese";
				}
				else if(language.equalsIgnoreCase(Locale.JAPANESE.getLanguage())) {
					language = "japanese";
				}
				else {
					language = "alphabetic";
				}

				String physFontName = null;

				String sequenceValue = getFPSequenceValue(fontStyle);
				if(sequenceValue == null) {
					sequenceValue = language;
				}

				physFontName = getFPAllFontsValue(sequenceValue);
				if(physFontName == null) {
					physFontName = getFPLogicalNameValue(fontStyle, pFontStyle, sequenceValue);
				}
				if(physFontName == null) {
					physFontName = getFPPredefinedAllFontsValue(language);
				}
				if(physFontName == null) {
					physFontName = getFPPredefinedLogicalFontsValue(pFontStyle, language);
				}
				return physFontName;
			}
			catch(Exception e) {
				Debug.println(e);
				return fontStyle;
			}
		}
		
		/**
		 * Method to load font properties with its corresponding values
		 */
		protected synchronized boolean loadFontProperties()
		{
			if(fontProperties != null) {
				return true;
			}

			String fontConfigSrc = null;
			File file = null;
			try {
				String javaHome = System.getProperty("java.home");
				String os = System.getProperty("os.name");
				String osVersion = System.getProperty("os.version");
				String javaLib = javaHome + File.separator + "lib";
				for(int i = 0; i < FONT_PROPERTIES.length; i++) {
					String name = FONT_PROPERTIES[i];
					name = name.replaceAll("OS", os);
					name = name.replaceAll("Version", osVersion);
					fontConfigSrc = javaLib + File.separator + name;

					file = new File(fontConfigSrc);

					if(file.exists()) {
						fontProperties = new Properties();
						FileInputStream fis = new FileInputStream(file);
						try {
							fontProperties.load(fis);
						}
						finally {
							fis.close();
						}
						return true;
					}
				}
				return false;
			}
			catch(IOException ioe) {
				Debug.println(ioe);
				return false;
			}
		}

	}
	

	/**
	 * Windows font support, based on the information in fontconfig.properties:
	 * logical fonts are mapped to physical font names, and those through the 'filename.*' entries to font files.
	 */
	private static class WindowJre15FontSupport extends Jre15FontSupport
	{
		/** Microsoft char sets as specified in fontconfig.properties */
		private static final String[] CHINESE_CHARSET_NAMES = {
			"chinese-ms950",
			"chinese-hkscs",
			"chinese-ms936",
			"chinese-gb18030"
		};
	
		/**
		 * Method to get the physical font object name based on the passed style configuration.
		 */
		public String getPhysicalFontName(String fontStyle, int pFontStyle)
		{
			if(fontStyle == null) {
				return fontStyle;
			}
			if(!isLogicalFont(fontStyle)) {
				return fontStyle;
			}
			
			try {
				String fname = getPhysicalNameFromFontProperties(fontStyle, pFontStyle);
				
				if(fname == null) {
					return fontStyle;
				}
				
				String fileName = fontProperties.getProperty("filename." + fname.replaceAll(" ", "_"));
				
				String fnameFromMap = getTrueTypeFontName(fileName);
				if(fnameFromMap == null) {
					return null;
				}
				return fname;
			}
			catch(Exception e) {
				Debug.println(e);
				return null;
			}
		}


		/**
		 * Method to match the style passed with its physical family file name
		 */
		protected String getLogicalFontFileName(String fontStyle, int pFontStyle)
		{
			if(fontStyle == null) {
				return null;
			}
				
			if(isLogicalFont(fontStyle) && hasFontProperties) {
				String fname = null;
				try {
					fname = getPhysicalNameFromFontProperties(fontStyle, pFontStyle);

					if(fname == null) {
						return fontStyle;
					}

					fname = fname.replaceAll(" ", "_");

					String fileName = fontProperties.getProperty("filename." + fname);

					return fileName;
				}
				catch(Exception e) {
					Debug.println(e);
					return null;
				}
			}
			else {
				return null;
			}
		}

		/**
		 * Method to return the font properties value for the locale, trying the predefined Chinese charsets.
		 * @param pLocale The established characterset for locale precedence.
		 */
		protected String getFPPredefinedAllFontsValue(String pLocale)
		{
			String physFontName = null;
			if(pLocale.equals("chinese")) {
				for(int i = 0; i < CHINESE_CHARSET_NAMES.length; i++) {
					physFontName = getFPAllFontsValue(CHINESE_CHARSET_NAMES[i]);
					if(physFontName != null && getTrueTypeFontPath(physFontName) != null)
					return physFontName;
				}
			}
			return null;
		}

		/**
		 * Method to return the font properties value for the locale and style (BOLD, ITALIC, PLAIN),
		 * trying the predefined Chinese charsets.
		 * @param pLocale The established characterset for locale precedence.
		 */
		protected String getFPPredefinedLogicalFontsValue(int pStyle, String pLocale)
		{
			String physFontName = null;
			if(pLocale.equals("chinese")) {
				for(int i = 0; i < CHINESE_CHARSET_NAMES.length; i++) {
					physFontName = getFPLogicalNameValue(CHINESE_CHARSET_NAMES[i], pStyle, pLocale);
					if(physFontName != null && getTrueTypeFontPath(physFontName) != null)
					return physFontName;
				}
			}
			
			return null;
		}
	
	}

	/**
	 * Contains Solaris specific methods.
	 */
	private static class SolarisJre15FontSupport extends Jre15FontSupport
	{
		/** Solaris char sets as specified in fontconfig.properties */
		private static final String[] CHINESE_CHARSET_NAMES = {
			"chinese-gb2312",
			"chinese-gbk",
			"chinese-gb1830-0",
			"chinese-gb1830-1",
			"chinese-cns11643-1",
			"chinese-cns11643-2",
			"chinese-cns11643-3",
			"chinese-big5",
			"chinese-hkscs"
		};
		
		private static final String[] KOREAN_CHARSET_NAMES = {
			"korean",
			"korean-johab"
		};
		
		private static final String[] JAPANESE_CHARSET_NAMES = {
			"japanese-x0201",
			"japanese-x0208",
			"japanese-x0212"
		};
		
		/**
		 * Method to get the font file paths named in the font properties,
		 * plus the Japanese TrueType font path for a Japanese locale.
		 * @return a path-separator-separated string of full paths of directories where font files are stored.
		 */
		protected String getFPAppendedFontPath()
		{
			String path = super.getFPAppendedFontPath();

			if(Locale.JAPANESE.getLanguage().equals(Locale.getDefault().getLanguage())) {
				path = path + File.pathSeparator + "/usr/openwin/lib/locale/ja/X11/fonts/TT";
			}
			
			return path;
		}
		
		/**
		 * Method to get the physical font object name based on the passed style configuration.
		 * Note: Solaris JRE 1.5
		 */
		public String getPhysicalFontName(String fontStyle, int pFontStyle)
		{
			if(fontStyle == null) {
				return fontStyle;
			}
			if(!isLogicalFont(fontStyle)) {
				return fontStyle;
			}
			
			String alias = getPhysicalNameFromFontProperties(fontStyle, pFontStyle);

			// the lower-case stuff is taken care of in getFontFileNameFromAlias()
			String fileName = getFontFileNameFromAlias(alias);

			String fnameFromMap = getTrueTypeFontName(fileName);

			if(fnameFromMap != null) {
				return fnameFromMap;
			}
			else {
				return null;
			}
		}
		
		/**
		 * Retrieve from the properties file
		 * Note: Solaris JRE 1.5
		 */
		protected String getLogicalFontFileName(String fontStyle, int pFontStyle)
		{
			if(fontStyle == null) {
				return null;
			}
			if(isLogicalFont(fontStyle) && hasFontProperties) {
				String alias = getPhysicalNameFromFontProperties(fontStyle, pFontStyle);
				String fileName = getFontFileNameFromAlias(alias);

				return fileName;
			}
			else {
				return null;
			}
		}
		
		protected String getFPPredefinedLogicalFontsValue(int pStyle, String pLocale)
		{
			if(pLocale == null) {
				return null;
			}

			String physFontName = null;
			if("chinese".equals(pLocale)) {
				for(int i = 0; i < CHINESE_CHARSET_NAMES.length; i++) {
					physFontName = getFPLogicalNameValue(CHINESE_CHARSET_NAMES[i], pStyle, pLocale);
					if(physFontName != null && getFontFileNameFromAlias(physFontName) != null)
					return physFontName;
				}
			}
			if("korean".equals(pLocale)) {
				for(int i = 0; i < KOREAN_CHARSET_NAMES.length; i++) {
					physFontName = getFPLogicalNameValue(KOREAN_CHARSET_NAMES[i], pStyle, pLocale);
					if(physFontName != null && getFontFileNameFromAlias(physFontName) != null)
					return physFontName;
				}
			}

			if("japanese".equals(pLocale)) {
				for(int i = 0; i < JAPANESE_CHARSET_NAMES.length; i++) {
					physFontName = getFPLogicalNameValue(JAPANESE_CHARSET_NAMES[i], pStyle, pLocale);
					if(physFontName != null && getFontFileNameFromAlias(physFontName) != null)
					return physFontName;
				}
			}
			return null;
		}
		
		protected String getFPPredefinedAllFontsValue(String pLocale)
		{
			if(pLocale == null) {
				return null;
			}
			String physFontName = null;
			if("chinese".equals(pLocale)) {
				for(int i = 0; i < CHINESE_CHARSET_NAMES.length; i++) {
					physFontName = getFPAllFontsValue(CHINESE_CHARSET_NAMES[i]);
					if(physFontName != null)
					return physFontName;
				}
			}
			if("korean".equals(pLocale)) {
				for(int i = 0; i < KOREAN_CHARSET_NAMES.length; i++) {
					physFontName = getFPAllFontsValue(KOREAN_CHARSET_NAMES[i]);
					if(physFontName != null)
					return physFontName;
				}
			}
			if("japanese".equals(pLocale)) {
				for(int i = 0; i < JAPANESE_CHARSET_NAMES.length; i++) {
					physFontName = getFPAllFontsValue(JAPANESE_CHARSET_NAMES[i]);
					if(physFontName != null)
					return physFontName;
				}
			}
			return null;
		}
		
	}

	/**
	 * Linux font support; same as Solaris.
	 */
	private static class LinuxJre15FontSupport extends SolarisJre15FontSupport {}

	/**
	 * Contains HP-UX specific methods.
	 */
	private static class HPUXJre15FontSupport extends SolarisJre15FontSupport
	{
		private static final String[] CHINESE_CHARSET_NAMES = {
			"chinese-gb2312",
			"chinese-gbk",
			"chinese-gb1830-0",
			"chinese-gb1830-1",
			"chinese-cns11643-1",
			"chinese-cns11643-2",
			"chinese-cns11643-3",
			"chinese-big5",
			"chinese-hkscs"
		};
		
		private static final String[] KOREAN_CHARSET_NAMES = {
			"korean",
			"korean-1",
			"korean-2"
		};

		private static final String[] JAPANESE_CHARSET_NAMES = {
			"japanese-x0201",
			"japanese-x0208",
			"japanese-x0212"
		};
		
		/**
		 * Looks the font up under each of the HP-UX charsets of the given language.
		 */
		protected String getFPLogicalNameValue(String pFont, int pStyle, String pCharset)
		{
			String logicalName = null;
			String styleStr = null;
			switch(pStyle) {
				case Font.PLAIN:
					styleStr = "plain";
					break;
				case Font.BOLD:
					styleStr = "bold";
					break;
				case Font.ITALIC:
					styleStr = "italic";

					;
					break;
				default:
					styleStr = "plain";
					break;
			}
			
			if("chinese".equals(pCharset)) {
				for(int i = 0; i < CHINESE_CHARSET_NAMES.length; i++) {
					String fontStr = pFont + "." + styleStr + "." + CHINESE_CHARSET_NAMES[i];
					fontStr = fontStr.toLowerCase();
					logicalName = fontProperties.getProperty(fontStr);
					if(logicalName != null)
					break;
				}
			}
			if("korean".equals(pCharset)) {
				for(int i = 0; i < KOREAN_CHARSET_NAMES.length; i++) {
					String fontStr = pFont + "." + styleStr + "." + KOREAN_CHARSET_NAMES[i];
					fontStr = fontStr.toLowerCase();
					logicalName = fontProperties.getProperty(fontStr);
					if(logicalName != null)
					break;
				}
			}
			
			if("japanese".equals(pCharset)) {
				for(int i = 0; i < JAPANESE_CHARSET_NAMES.length; i++) {
					String fontStr = pFont + "." + styleStr + "." + JAPANESE_CHARSET_NAMES[i];
					fontStr = fontStr.toLowerCase();
					logicalName = fontProperties.getProperty(fontStr);
					if(logicalName != null)
					return logicalName;
				}
			}
			return logicalName;
		}
	}

	/**
	 * AIX font support; same as Solaris.
	 */
	private static class AIXJre15FontSupport extends SolarisJre15FontSupport {}
}
