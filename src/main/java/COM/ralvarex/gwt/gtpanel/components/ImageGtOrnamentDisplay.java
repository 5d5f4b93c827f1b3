/*
 * Shows an icon named by the type info's "icon_name" value in a label; buildValue creates the
 * label and adds it, and updateMeta reloads the icon in place, so buildValue must run before
 * updateMeta.
 */
package COM.ralvarex.gwt.gtpanel.components;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.components.GLabel;
import COM.ralvarex.gwt.components.Util;

import javax.swing.ImageIcon;

public class ImageGtOrnamentDisplay extends GtOrnamentDisplay
{
  private GLabel image;

  public void buildValue(GtAttrList typeInfoList) throws IllegalStateException
  {
    GtValue val = typeInfoList.getSingleValueForAttr("icon_name");
    ImageIcon icon = null;
    // With no "icon_name" the icon stays null and the label shows no image.
    if (val != null)
    {
      icon = Util.getImageIcon(getClass(), val.getStringValue());
    }   
    image = new GLabel(icon);
    setConstraints(image);
    add(image);
  }

  public void updateMeta(GtAttr attr)
  {
      super.updateMeta(attr);
      // The type info is read only after super.updateMeta has run.
      GtValue val = getTypeInfo().getSingleValueForAttr("icon_name");
      ImageIcon icon = null;
      if (val != null)
      {
        icon = Util.getImageIcon(getClass(), val.getStringValue());
      }
      image.setIcon(icon);
  }
}
