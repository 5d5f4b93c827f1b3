/*
 * Icon loading, error decoding and small data helpers for the GUI components, all as static
 * methods on one class. Icons are read as PNG resources from the "/images/" classpath folder,
 * given a drawn placeholder when the read fails, optionally grayed or composited over a button
 * background, and kept in a shared static cache keyed by name, state and size. The Gt helpers
 * flatten object lists, turn a server error object into a thrown GtException, and read or write
 * nested user preferences through a ServiceProvider. The rest are string, host and platform
 * helpers plus a process-wide event-consumption flag.
 */
package COM.ralvarex.gwt.components;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtException;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.framework.laf.LJGoodiesCustomLookAndFeel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;
import java.awt.image.RGBImageFilter;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.Icon;
import javax.swing.ImageIcon;

//--------------------------------------------------------------------------------
// UtilClass
//--------------------------------------------------------------------------------

public class Util {
  /**
   * Shared zero-width insets, a single instance handed to every caller.
   */
  public static final Insets emptyInsets =
    new Insets(0, 0, 0, 0);

  // icon types
  public static final int NOT_BUTTON_ICON_TYPE      = 0;
  /**
   * Icon types other than NOT_BUTTON_ICON_TYPE get a button-sized placeholder and pass through
   * addButtonBorder; only rollover and pressed get a background there.
   */
  public static final int DEFAULT_ICON_TYPE         = 1;
  public static final int ROLLOVER_ICON_TYPE        = 2;
  public static final int PRESSED_ICON_TYPE         = 3;
  public static final int SELECTED_ICON_TYPE        = 4;
  public static final int ROLLOVER_SELECTED_ICON_TYPE = 5;
  public static final int DISABLED_ICON_TYPE        = 6;

  // And their suffixes
  public static final String DEFAULT_ICON_SUFFIX = "I";
  /**
   * Suffixes are appended to the icon name to build cache keys, so one picture is cached
   * separately per button state.
   */
  public static final String ROLLOVER_ICON_SUFFIX = "R";
  public static final String PRESSED_ICON_SUFFIX = "P";
  public static final String SELECTED_ICON_SUFFIX = "S";
  public static final String ROLLOVER_SELECTED_ICON_SUFFIX = "RS";
  public static final String DISABLED_ICON_SUFFIX = "D";

  // button sizes
  public static final int SMALL_BUTTON_SIZE = 0;
  public static final int LARGE_BUTTON_SIZE = 1;

  /**
   * Process-wide flag read and written only through getConsumeEvents and setConsumeEvents.
   */
  private static boolean consumeEvents = false;
  /**
   * Set by the static initializer when the default colour model has 8 bits per pixel or fewer.
   */
  private static boolean limitedColorModel;

  public static final String ICON_FILE_SUFFIX = ".png";

  /**
   * Cache of finished icons for getButtonImageIcon and getSVGImageIcon; entries are never removed,
   * so every icon stays loaded for the life of the class.
   */
  private static Hashtable iconCache = new Hashtable();
  private static Hashtable disabledIconCache = new Hashtable();

  static {
    try {
      // Any Throwable from the toolkit lookup is swallowed, which leaves limitedColorModel false.
      int pixel_size = Toolkit.getDefaultToolkit().
        getColorModel().getPixelSize();
      if (pixel_size <= 8) {
        limitedColorModel = true;
      }
    }
    catch (Throwable t) {
    }
  }

  /**
   * Builds one object holding a single attribute named attrName, whose values are the attribute
   * lists of each object in the list, in order. A null or empty list gives an object with no
   * attributes at all.
   */
  public static GtObject
    convertGtObjectListToGtObject(GtObjectList objectList,
                                  String               attrName)
  {
    GtObject result = new GtObject();
    GtAttrList merged;
    GtAttr newAttrs = new GtAttr(attrName);
    GtAttrList meta;
    GtAttr id;

    if (objectList != null) {
      for(int i= 0 ;i< objectList.size(); i++) {
        merged = objectList.objectAt(i).getAttrList();
        meta = objectList.objectAt(i).getMetaAttrList();
        // An object's "id" meta attribute, when present, is added to the list returned by
        // getAttrList, so it travels with the other attributes.
        if (meta != null) {
          id = meta.getAttr("id");
          if (id != null) {
            merged.addAttr(id);
          }
        }
        newAttrs.addValue(new GtValue(merged));
      }
      // The attribute is only attached when it got at least one value.
      if (objectList.size() > 0) {
        result.addAttr(newAttrs);
      }
    }
    return result;
  }

  /**
   * Collects the single value of attrName from each object, in list order; objects without that
   * attribute are skipped, and a null list gives an empty result.
   */
  public static GtValueList
    convertGtObjectListToGtValueList(GtObjectList objectList,
                                     String               attrName)
  {
    GtValueList resultList = new GtValueList();
    GtValue val;
    GtAttrList attrlist;

    if (objectList != null) {
      for(int i= 0 ; i < objectList.size(); i++) {
        attrlist = objectList.objectAt(i).getAttrList();
        // Every entry must have a non-null attribute list.
        val = attrlist.getSingleValueForAttr(attrName);
        if (val != null) {
          resultList.addValue(val);
        }
      }
    }
    return resultList;
  }

  // This method converts an error object to a GtException and throws it
  public static void errorObjectToException(GtObject errorObject) 
    throws GtException
  {
    // get the important values out of the object
    if (errorObject != null && errorObject.getAttrList() != null) {
      
      // The message may sit at the top level or inside one of the "trace" entries; the top level
      // is tried first.
      GtValue vlMessage = 
        errorObject.getAttrList().getSingleValueForAttr("msg");

      GtAttrList al = errorObject.getAttrList();

      // al stays the top-level list unless the trace search runs, and after the search it points
      // at the last trace entry looked at.
      if (vlMessage == null) {
        GtValueList vl = errorObject.getAttrList().
          getValueListForAttr("trace");

        // The loop stops at the first trace entry that has a "msg", so filename and line below are
        // read from that same entry.
        for (int j= 0 ; vlMessage == null && vl != null && j< vl.size(); j++) {
          al = vl.valueAt(j).getAttrListValue();
          vlMessage = al.getSingleValueForAttr("msg");
        }
      }
      // "msg" holds an attribute list whose "text" value is the message; a found "msg" without
      // "text" throws a NullPointerException here.
      String message = 
        vlMessage == null ? 
        (String) null : 
        vlMessage.getAttrListValue().getSingleValueForAttr("text").getStringValue();

      GtValue val = 
        errorObject.getAttrList().getSingleValueForAttr("severity");

      // Severity, reason and errnum always come from the top-level list, defaulting to the
      // GtException unknown or none codes when missing.
      int severity = val == null ? GtException.GT_UNKNOWN : val.getIntValue();

      val = errorObject.getAttrList().getSingleValueForAttr("reason");

      int reason = val == null ? GtException.GT_RC_NONE : val.getIntValue();
      
      val = errorObject.getAttrList().getSingleValueForAttr("errnum");

      int number = 
        val == null ? GtException.GT_ERRNUM_UNKNOWN : val.getIntValue();
      
      // Filename and line come from al, which is the trace entry that held the message; a missing
      // line becomes 0.
      val = al.getSingleValueForAttr("filename");

      String filename = val == null ? (String) null : val.getStringValue();

      val = al.getSingleValueForAttr("line");

      int line = val == null ? 0 : val.getIntValue();
      
      throw new GtException(message, severity, reason, number, filename, line);
    }
    else {
      // A null object, or one without an attribute list, still throws, only with a fixed message.
      throw new GtException("Got Error result, but no information");
    }  
  } // errorObjectToException

  public static boolean getConsumeEvents() {
    return consumeEvents;
  }

  public static void setConsumeEvents(boolean consume) {
    consumeEvents = consume;
  }

  /**
   * Null until the first isWindows call, then holds the answer for the rest of the run.
   */
  private static Boolean isWindows;

  /**
   * True when the "os.name" system property contains "Windows", case-sensitive; the property is
   * read once and the result cached.
   */
  public static boolean isWindows() {
    if (isWindows == null) {
      String name = System.getProperty("os.name");
      if(name.indexOf("Windows") >= 0) {
        isWindows = new Boolean(true);
      } else {
        isWindows = new Boolean(false);
      }
    }
    return isWindows.booleanValue();
  }

  /**
   * Any exception from the lookup, or an empty name, falls back to "localhost", so the result is
   * never null or empty.
   */
  public static String getLocalHostname() {
    String hostname = null;
    try {
      InetAddress addr = 
        InetAddress.getLocalHost();
      hostname = addr.getCanonicalHostName();
    }
    catch (Exception e) {
    }
    if (hostname == null || hostname.length() == 0) {
      hostname = "localhost";
    }
    return hostname;
  }

  /**
   * Non-button icon with the ".png" extension; a missing file gives a 16-pixel placeholder.
   */
  public static ImageIcon getImageIcon(Class    aClass,
                                       String iconName) {
    return getButtonImageIcon(aClass, iconName, Util.ICON_FILE_SUFFIX,
                              NOT_BUTTON_ICON_TYPE, SMALL_BUTTON_SIZE);
  }

  public static ImageIcon getButtonImageIcon(Class aClass,
                                             String iconName,
                                             int buttonIconType,
                                             int buttonSize) {
    return getButtonImageIcon(aClass,
                              iconName,
                              Util.ICON_FILE_SUFFIX,
                              buttonIconType,
                              buttonSize);
  }

  /**
   * Looks in the cache first, else reads the file, grays it for the disabled type, adds the button
   * background, and caches the result. For example "save" with ROLLOVER_ICON_TYPE reads "save.png"
   * and caches under "saveR".
   */
  public static ImageIcon getButtonImageIcon(Class aClass,
                                             String iconName,
                                             String iconExt,
                                             int    buttonIconType,
                                             int    buttonSize) {
    ImageIcon im = null;
    String iconFileName = iconName + iconExt;
    String iconKey      = iconFileName;

    // check if we've got it already cached
    switch (buttonIconType) {
    // Rollover, pressed and disabled keys get their own suffix; every other type falls to the
    // default suffix "I".
    case Util.ROLLOVER_ICON_TYPE:
      iconKey = iconName + ROLLOVER_ICON_SUFFIX;
      break;
    case Util.PRESSED_ICON_TYPE:
      iconKey = iconName + PRESSED_ICON_SUFFIX;
      break;
    case Util.DISABLED_ICON_TYPE:
      iconKey = iconName + DISABLED_ICON_SUFFIX;
      break;
    default:
      iconKey = iconName + DEFAULT_ICON_SUFFIX;
      break;
    }

    im = (ImageIcon) iconCache.get(iconKey);
    if (im != null) {
      return im;
    }

    // fetch from fs
    int defaultPixelSize = (buttonIconType == NOT_BUTTON_ICON_TYPE) ? 16 :
      (buttonSize == LARGE_BUTTON_SIZE) ? 32 : 18;
    // Placeholder size when the file can't be read: 16 for non-button icons, 32 for large buttons,
    // 18 for small ones.
    im = fetchImage(aClass, iconFileName, defaultPixelSize);

    // fetchImage only gives null if even the placeholder can't be drawn.
    if (im == null) {
      return null;
    }
    // Graying runs before addButtonBorder, which leaves disabled icons unchanged since it has no
    // background for that type.
    if (buttonIconType == DISABLED_ICON_TYPE) {
      im = createDisabledIcon(im);
    }

    if (buttonIconType != NOT_BUTTON_ICON_TYPE) {
      // add the rollover or pressed border
      im = addButtonBorder(aClass,
                           im,
                           buttonIconType,
                           buttonSize);
    }

    // The finished icon, with graying and background applied, is what gets cached, so later calls
    // skip all the drawing.
    iconCache.put(iconKey, im);
    return im;
  } // end getButtonImageIcon

  // returns a modified icon name for large buttons
  public static String getLargeIconName(String iconName,
                                        String secondField,
                                        int    size)
  {
    // Rebuilds an underscore-separated name, swapping token 2 for secondField and token 4 for
    // size. For example "i_tool_save_18" with "main" and 32 gives "i_main_save_32".
    StringTokenizer st  = new StringTokenizer(iconName, "_", false);
    StringBuffer largeIconName = new StringBuffer(20);
    String token;
    int count = 1;

    while(st.hasMoreTokens()) {
      token = st.nextToken();

      if (count == 2) {
        largeIconName.append(secondField);
      }
      else if (count == 4) {
        largeIconName.append(Integer.toString(size));
      }
      else {
        largeIconName.append(token);
      }
      // No underscore follows the fourth token, and every other token is followed by one, so a
      // three-token name ends in "_" and a fifth token is joined straight onto the size.
      if (count++ != 4) {
        largeIconName.append("_");
      }
    }
    return largeIconName.toString();
  } // getLargeIconName

  // Draws the icon over a rollover or pressed button background
  private static ImageIcon addButtonBorder(Class aClass,
                                           ImageIcon   im,
                                           int          buttonIconType,
                                           int          buttonSize)
  {
    String backgroundFilename = null;

    // Default buttons have no background; only rollover and pressed get one, chosen by button
    // size.
    if (buttonIconType == DEFAULT_ICON_TYPE) {
      return im;
    }
    if (buttonSize == SMALL_BUTTON_SIZE) {
      switch (buttonIconType) {
      case Util.ROLLOVER_ICON_TYPE:
        backgroundFilename = "i_tool_rollover_bkgnd_18.png";
        break;
      case Util.PRESSED_ICON_TYPE:
        backgroundFilename = "i_tool_pressed_bkgnd_18.png";
        break;
      case Util.DEFAULT_ICON_TYPE:
      default:
        break;
      }
    }
    else { // large button size
      switch (buttonIconType) {
      case Util.ROLLOVER_ICON_TYPE:
        backgroundFilename = "i_main_rollover_bkgnd_32.png";
        break;
      case Util.PRESSED_ICON_TYPE:
        backgroundFilename = "i_main_pressed_bkgnd_32.png";
        break;
      case Util.DEFAULT_ICON_TYPE:
      default:
        break;
      }
    }

    if (backgroundFilename == null) {
      return im;
    }

    ImageIcon ret = null;

    // The 16 only sizes the placeholder drawn if the background file can't be read.
    ImageIcon buttonBackground = fetchImage(aClass, backgroundFilename, 16);

    // The canvas takes the icon's own size, so a larger background is clipped and a smaller one
    // leaves the icon's edges uncovered.
    BufferedImage bufferedImage = new BufferedImage(im.getIconWidth(),
                                                    im.getIconHeight(),
                                                    BufferedImage.
                                                    TYPE_4BYTE_ABGR);
    Graphics2D g2D = (Graphics2D) bufferedImage.getGraphics();
    g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                         RenderingHints.VALUE_ANTIALIAS_ON);
    g2D.setRenderingHint(RenderingHints.KEY_RENDERING,
                         RenderingHints.VALUE_RENDER_QUALITY);
    g2D.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING,
                         RenderingHints.VALUE_COLOR_RENDER_QUALITY);
    // The background is drawn first so the icon's opaque pixels cover it; the icon's transparent
    // pixels let it show through.
    g2D.drawImage(buttonBackground.getImage(), 0, 0, null);
    g2D.drawImage(im.getImage(), 0, 0, null);
    g2D.dispose();
    ret = new ImageIcon(bufferedImage);

    return ret;
  } // addButtonBorder

  /**
   * Reads "/images/" plus iconName relative to aClass and decodes it into an icon. A missing
   * resource makes getResourceAsStream return null, and the NullPointerException that follows is
   * caught and turned into a placeholder of pixelWidth.
   */
  private static ImageIcon fetchImage(Class aClass,
                                      String iconName,
                                      int    pixelWidth)
  {
    ImageIcon im = null;
    InputStream in = null;

    try {
      in = 
        aClass.getResourceAsStream("/images/" + iconName);
      // The buffer is sized from available(), and the loop below fills it until it is full or the
      // stream ends.
      byte[] buffer = new byte[in.available()];
      int    bytes_recieved = 0;
      int    bytes_left = buffer.length;
      int    n = -1;

        while (bytes_left > 0 &&
               (n = in.read(buffer, bytes_recieved, bytes_left)) >= 0)
        {
          bytes_recieved += n;
          bytes_left -= n;
        }
        // Built from the raw bytes.
        im = new ImageIcon(buffer);
      }
      catch(Exception eee)
      {
        // missing or unreadable resource: use a placeholder image
        im = getBlankImage(pixelWidth);
      }
      finally {
        if (in != null) {
          try { in.close(); } catch (Exception e) { }
        }
      }
    return im;
  } // fetchImage

  /**
   * Draws a square of pixelWidth filled with the look-and-feel main window colour and crossed
   * corner to corner in black; null if drawing throws.
   */
  private static ImageIcon getBlankImage(int pixelWidth) {
    ImageIcon im = null;

    try {
      BufferedImage bufferedImage = new BufferedImage(pixelWidth,
                                                      pixelWidth,
                                                      BufferedImage.
                                                      TYPE_4BYTE_ABGR);
      Graphics2D g2D = bufferedImage.createGraphics();
      g2D.setColor(LJGoodiesCustomLookAndFeel.getCustomMainWindowColor());
      g2D.fillRect(0, 0, pixelWidth, pixelWidth);
      g2D.setColor(java.awt.Color.black);
      // draw a cross over the image
      g2D.setStroke(new BasicStroke(2.0f,
                                    BasicStroke.CAP_ROUND,
                                    BasicStroke.JOIN_ROUND));
      // One diagonal runs top-left to bottom-right and the other top-right to bottom-left,
      // together forming the cross.
      g2D.draw(new Line2D.Double(0.0, 0.0, pixelWidth, pixelWidth));
      g2D.draw(new Line2D.Double(pixelWidth, 0.0, 0.0, pixelWidth));
      im = new ImageIcon(bufferedImage);
    }
    catch(Exception eee) {
    }
    return im;
  } // getBlankImage

  /**
   * Uses the runtime class of c as the resource base, so c must not be null.
   */
  public static ImageIcon getImageIcon(Component c, String iconName) {
    return getImageIcon(c.getClass(), iconName);
  }

  /**
   * The icon must be an ImageIcon, since it is cast directly; the returned icon is built from a
   * filtered image source over the original image.
   */
  public static ImageIcon  createDisabledIcon(Icon defaultIcon)
  {
    ImageIcon retVal = null;

    OurGrayFilter filter = new OurGrayFilter();

    ImageProducer prod = 
      new FilteredImageSource(((ImageIcon)defaultIcon).getImage().
                              getSource(), filter);

    retVal = new ImageIcon(Toolkit.getDefaultToolkit().createImage(prod));

    return retVal;
  } // createDisabledIcon

  /**
   * Turns each pixel into a light gray, keeping its alpha, so disabled icons look washed out.
   */
  private static class OurGrayFilter extends RGBImageFilter {
    OurGrayFilter () {
      canFilterIndexColorModel = true;
    }

    public int filterRGB (int x, int y, int rgb) {
      // Weighted luminance conversion.
      int red = (rgb >> 16) & 0xff;
      int green = (rgb >> 8) & 0xff;
      int blue = rgb & 0xff;
      // Weights out of 1000 favour green, then red, then blue; white gives 255 and black gives 0.
      int gray = (222 * red + 707 * green + 71 * blue) / 1000;

      // decrease ranges of grays
      gray = 255 - (((255 - gray) * 42) / 100);

      if (gray < 0.0) gray = 0;
      if (gray > 255.0) gray = 255;
      // Outputs span only 148 to 255, since black maps to 255 - (255 * 42 / 100) = 148 and white
      // stays 255.
      return (rgb & 0xff000000) | (gray << 16) | (gray << 8) | (gray << 0);
    } // filterRGB
  } // class OurGrayFilter

  /**
   * Pixels whose red is 222 to 226, green 224 to 228 and blue 233 to 237 become 0x00CCCCCC, a gray
   * with alpha 0 and so fully transparent; every other pixel passes through unchanged.
   */
  private static class LimitedColorFilter extends RGBImageFilter {
    LimitedColorFilter () {
      canFilterIndexColorModel = true;
    }

    public int filterRGB (int x, int y, int rgb) {
      int red = (rgb >> 16) & 0xff;
      int green = (rgb >> 8) & 0xff;
      int blue = rgb & 0xff;

      if (((red > 221) && (red < 227)) &&
          ((green > 223) && (green < 229)) &&
          ((blue > 232) && (blue < 238))) {
        return 0x00CCCCCC;
      }
      else {
        return rgb;
      }
    } // filterRGB
  } // class LimitedColorFilter

  /**
   * Walks display_desc, then attribute_display, then table_display, and removes table_display if
   * present; a missing step returns quietly. meta and its attribute list must not be null.
   */
  public static void removeTableDisplayFromMeta(GtObject meta) {
    GtValue val = meta.getAttrList().getSingleValueForAttr("display_desc");

    if (val == null) return;

    val = val.getAttrListValue().getSingleValueForAttr("attribute_display");

    if (val == null) return;

    GtAttrList al = val.getAttrListValue();

    GtAttr td = al.getAttr("table_display");

    if (td != null) {
      al.removeElement(td);
    }
  } // removeTableDisplayFromMeta


  /**
   * Compares character by character after upper-casing, so "abc" against "ABD" gives 'C' - 'D' =
   * -1. Neither string may be null.
   */
  public static int compareStringsIgnoreCase(String str1, String str2) {
    int len1 = str1.length();
    int len2 = str2.length();
    int n = Math.min(len1, len2);
    int i = -1;
    char c1, c2;
 
    while (++i < n) {
      c1 = Character.toUpperCase(str1.charAt(i));
      c2 = Character.toUpperCase(str2.charAt(i));
      if (c1 != c2) {
        return c1 - c2;
      }
    }
    
    // Equal up to the shorter length, so the shorter string sorts first: "ab" against "abc" gives
    // -1.
    return len1 - len2;
  } // compareStringsIgnoreCase


  /**
   * Returns the named icon drawn at width x height pixels. The icon's picture is read like
   * getImageIcon reads it and scaled to the size; a missing picture gives the placeholder at that
   * size. The result is cached by name and size.
   */
  public static ImageIcon getSVGImageIcon(Class aClass,
                                          String iconName,
                                          int width,
                                          int height) {
    // The key holds the size, so one name at two sizes gives two entries, as in "save_24x20".
    String iconKey = iconName + "_" + width + "x" + height;
    ImageIcon im = (ImageIcon) iconCache.get(iconKey);
    if (im != null) {
      return im;
    }
    // A missing file gives a square placeholder on the longer side, which the step below then
    // scales to width by height.
    im = fetchImage(aClass, iconName + ICON_FILE_SUFFIX, Math.max(width, height));
    if (im == null) {
      return null;
    }
    // An icon already at the requested size is cached as read; any other size is drawn scaled with
    // bilinear interpolation.
    if (im.getIconWidth() != width || im.getIconHeight() != height) {
      BufferedImage bufferedImage = new BufferedImage(width, height,
                                                      BufferedImage.TYPE_4BYTE_ABGR);
      Graphics2D g2D = bufferedImage.createGraphics();
      g2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                           RenderingHints.VALUE_INTERPOLATION_BILINEAR);
      g2D.setRenderingHint(RenderingHints.KEY_RENDERING,
                           RenderingHints.VALUE_RENDER_QUALITY);
      g2D.drawImage(im.getImage(), 0, 0, width, height, null);
      g2D.dispose();
      im = new ImageIcon(bufferedImage);
    }
    iconCache.put(iconKey, im);
    return im;
  } // getSVGImageIcon

  /**
   * Escapes the characters that have a meaning in HTML, so the text shows as it is inside an HTML
   * label or tool tip. For example "a<b & c" becomes "a&lt;b &amp; c". Null gives null.
   */
  public static String encodeStringForHTML(String text) {
    if (text == null) {
      return null;
    }
    // Sixteen extra characters leave room for a few entities before the buffer grows.
    StringBuffer buf = new StringBuffer(text.length() + 16);
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
      case '&':
        buf.append("&amp;");
        break;
      case '<':
        buf.append("&lt;");
        break;
      case '>':
        buf.append("&gt;");
        break;
      case '"':
        buf.append("&quot;");
        break;
      case '\'':
        buf.append("&#39;");
        break;
      default:
        buf.append(c);
        break;
      }
    }
    return buf.toString();
  } // encodeStringForHTML

  /**
   * Reads the preferences stored under subKey inside the user preference preferencesKey. The
   * preference holds one attribute list with an attribute per sub key, each holding an attribute
   * list. Returns null when any part is missing.
   */
  public static GtAttrList getNestedUserPreference(ServiceProvider provider,
                                                   String preferencesKey,
                                                   String subKey) {
    // Null arguments, no stored preference, or no entry for subKey all give null.
    if (provider == null || preferencesKey == null || subKey == null) {
      return null;
    }
    GtValueList vl = provider.getUserPref(ServiceProvider.PRODUCT_PREFERENCE, preferencesKey);
    if (vl == null || vl.size() == 0) {
      return null;
    }
    // Only the first value of the stored preference is read.
    GtAttrList preferences = vl.valueAt(0).getAttrListValue();
    if (preferences == null) {
      return null;
    }
    GtValue val = preferences.getSingleValueForAttr(subKey);
    return (val == null) ? null : val.getAttrListValue();
  } // getNestedUserPreference

  /**
   * Stores the attributes of al under subKey inside the user preference preferencesKey. Each
   * attribute replaces the one of the same name already stored there; other attributes stored
   * under subKey, and other sub keys, are kept.
   */
  public static void saveNestedUserPreference(ServiceProvider provider,
                                              String preferencesKey,
                                              String subKey,
                                              GtAttrList al) {
    if (provider == null || preferencesKey == null || subKey == null || al == null) {
      return;
    }
    // The whole preference is read back and rewritten below, which is how other sub keys survive
    // the save.
    GtValueList vl = provider.getUserPref(ServiceProvider.PRODUCT_PREFERENCE, preferencesKey);
    GtAttrList preferences = null;
    if (vl != null && vl.size() > 0) {
      preferences = vl.valueAt(0).getAttrListValue();
    }
    // With nothing stored yet, a new list is wrapped in a new value list so there is something to
    // write.
    if (preferences == null) {
      preferences = new GtAttrList();
      vl = new GtValueList();
      vl.addValue(new GtValue(preferences));
    }
    // Missing sub-key lists are created and attached before the attributes are added.
    GtValue val = preferences.getSingleValueForAttr(subKey);
    GtAttrList subPreferences = (val == null) ? null : val.getAttrListValue();
    if (subPreferences == null) {
      subPreferences = new GtAttrList();
      preferences.addAttr(new GtAttr(subKey, new GtValue(subPreferences)));
      // The stored attribute holds its own value, so the list is taken back out of it.
      subPreferences = preferences.getSingleValueForAttr(subKey).getAttrListValue();
    }
    // Every element of al must be a GtAttr, as each is cast.
    for (int i = 0; i < al.size(); i++) {
      subPreferences.addAttr((GtAttr) al.elementAt(i));
    }
    // The full value list, holding the updated preferences, is written back under preferencesKey.
    provider.setUserPref(ServiceProvider.PRODUCT_PREFERENCE, preferencesKey, vl);
  } // saveNestedUserPreference

}
