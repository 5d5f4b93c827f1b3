package COM.ralvarex.gwt.framework.laf;

import COM.ralvarex.gst.GtValue;

import com.jgoodies.plaf.plastic.PlasticLookAndFeel;
import com.jgoodies.plaf.plastic.PlasticTheme;
import com.jgoodies.plaf.plastic.PlasticXPLookAndFeel;
import com.jgoodies.plaf.plastic.theme.ExperienceBlue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Rectangle;

import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.UIResource;

   /**
   * The look and feel of the console: Plastic XP with a theme whose fonts follow the user's font
   * preferences, plus the colours the console's own painting (task bar, main window, table headers)
   * takes from the theme. It installs Plastic XP rather than extending it, so that reading a colour
   * does not start the Plastic classes, whose start-up queries the screen (none when headless).
   *
   * Value:       Used as:
   * fontFamily   font family name, or null to keep the theme's family
   * fontSize     integer font size, or null to keep the theme's size
   * fontBold     boolean, true for bold fonts, or null to keep the theme's style
   */
public class LJGoodiesCustomLookAndFeel
{
   /**
    * The theme of the look and feel set last; the static colour getters read it. Until a look and
    * feel is set it is a theme with the base fonts.
    */
   private static LCustomTheme currentTheme;

   private LCustomTheme theme;

   /**
    * Any value may be null to keep the theme's own family, size or style. A family that is not
    * installed (such as the preferences' default-font entry) also keeps the theme's family.
    */
   public LJGoodiesCustomLookAndFeel(GtValue fFamily, GtValue fSize, GtValue fBold) {
      String family = (fFamily != null) ? fFamily.getStringValue() : null;
      int size = (fSize != null) ? fSize.getIntValue() : 0;
      Boolean bold = (fBold != null) ? Boolean.valueOf(fBold.getBooleanValue()) : null;
      theme = new LCustomTheme(family, size, bold);
   }

   /**
    * Installs Plastic XP with this theme. The theme must be current before UIManager builds
    * the defaults table, since the defaults take their fonts and colours from it.
    */
   public void setLookAndFeel() throws UnsupportedLookAndFeelException {
      PlasticLookAndFeel.setMyCurrentTheme(theme);
      currentTheme = theme;
      UIManager.setLookAndFeel(new PlasticXPLookAndFeel());
   }

   /** The installed theme's primary control shadow colour. */
   public static Color getPrimaryControlShadow() {
      return getPlasticTheme().getPrimaryControlShadow();
   }

   /**
    * The theme in use, always an LCustomTheme.
    */
   public static PlasticTheme getPlasticTheme() {
      if (currentTheme == null)
         currentTheme = new LCustomTheme(null, 0, null);
      return currentTheme;
   }

   private static LCustomTheme getCustomTheme() {
      return (LCustomTheme) getPlasticTheme();
   }

   /** Background of the main window around the task bar. */
   public static Color getCustomMainWindowColor() {
      return getCustomTheme().getCustomMainWindowColor();
   }

   /** Colour at the top of the task bar's gradient. */
   public static Color getTaskBarGradientStartColor() {
      return getCustomTheme().getTaskBarGradientStartColor();
   }

   /** Colour at the lower edge of the task bar's gradient. */
   public static Color getTaskBarGradientEndColor() {
      return getCustomTheme().getTaskBarGradientEndColor();
   }

   /** Colour of line i (0 outermost, up to 2) of the task bar's light bevel. */
   public static Color getTaskBarLightBevelColor(int i) {
      return getCustomTheme().getTaskBarLightBevelColor(i);
   }

   /** Colour of line i (0 outermost, up to 2) of the task bar's dark bevel. */
   public static Color getTaskBarDarkBevelColor(int i) {
      return getCustomTheme().getTaskBarDarkBevelColor(i);
   }

   /** Background of table header cells. */
   public static Color getTableCellGridColor() {
      return getCustomTheme().getTableCellGridColor();
   }

   /** Colour the separator between table header cells fades to. */
   public static Color getTableColumnSeparatorColor() {
      return getCustomTheme().getTableColumnSeparatorColor();
   }

   /**
    * Height of a one-line input field with the fonts and borders currently installed.
    */
   public static int getComponentHeight() {
      return new JTextField().getPreferredSize().height;
   }

   /**
    * A separator line along the top and/or bottom edge, drawn in the current separator colours.
    */
   public static Border getSeparatorBorder(boolean top, boolean bottom) {
      return new SeparatorBorder(top, bottom);
   }

   /**
    * Lays a light 3D effect over r: the first half is brightened and the second half darkened,
    * from top to bottom when horizontal is true, else from left to right.
    */
   public static void addLight3DEffekt(Graphics2D g2, Rectangle r, boolean horizontal) {
      Paint oldPaint = g2.getPaint();
      if (horizontal) {
         int half = r.height / 2;
         g2.setPaint(new GradientPaint(r.x, r.y, PlasticTheme.BRIGHTEN_STOP,
                                       r.x, r.y + half, PlasticTheme.BRIGHTEN_START));
         g2.fillRect(r.x, r.y, r.width, half);
         g2.setPaint(new GradientPaint(r.x, r.y + half, PlasticTheme.DARKEN_START,
                                       r.x, r.y + r.height, PlasticTheme.LT_DARKEN_STOP));
         g2.fillRect(r.x, r.y + half, r.width, r.height - half);
      }
      else {
         int half = r.width / 2;
         g2.setPaint(new GradientPaint(r.x, r.y, PlasticTheme.BRIGHTEN_STOP,
                                       r.x + half, r.y, PlasticTheme.BRIGHTEN_START));
         g2.fillRect(r.x, r.y, half, r.height);
         g2.setPaint(new GradientPaint(r.x + half, r.y, PlasticTheme.DARKEN_START,
                                       r.x + r.width, r.y, PlasticTheme.LT_DARKEN_STOP));
         g2.fillRect(r.x + half, r.y, r.width - half, r.height);
      }
      g2.setPaint(oldPaint);
   }

   /**
    * The blue XP theme with the user's font family, size and boldness, and the extra colours of
    * the console.
    */
   public static class LCustomTheme extends ExperienceBlue {

      private String fontFamily;
      private int fontSize;
      private Boolean fontBold;

      /**
       * A null or not installed family, a size of 0 or less and a null bold flag each keep the
       * base theme's value.
       */
      public LCustomTheme(String family, int size, Boolean bold) {
         super();
         fontFamily = isInstalledFamily(family) ? family : null;
         fontSize = size;
         fontBold = bold;
      }

      private static boolean isInstalledFamily(String family) {
         if (family == null || family.length() == 0)
            return false;
         String[] names = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
         for (int i = 0; i < names.length; i++) {
            if (names[i].equalsIgnoreCase(family))
               return true;
         }
         return false;
      }

      /**
       * The base font with the user's family and size. The bold flag is applied unless keepStyle
       * is set (titles stay as the base theme draws them). sizeDelta shrinks or grows the user's
       * size for smaller texts, never below 6 points.
       */
      private FontUIResource customize(FontUIResource base, boolean keepStyle, int sizeDelta) {
         if (fontFamily == null && fontSize <= 0 && (fontBold == null || keepStyle))
            return base;
         int size = (fontSize > 0) ? Math.max(6, fontSize + sizeDelta) : base.getSize();
         int style = base.getStyle();
         if (!keepStyle && fontBold != null)
            style = fontBold.booleanValue() ? (style | Font.BOLD) : (style & ~Font.BOLD);
         // Without a family of its own the base font is kept as it is, face and all.
         if (fontFamily == null)
            return new FontUIResource(base.deriveFont(style, (float) size));
         return new FontUIResource(fontFamily, style, size);
      }

      public FontUIResource getControlTextFont() {
         return customize(super.getControlTextFont(), false, 0);
      }

      public FontUIResource getMenuTextFont() {
         return customize(super.getMenuTextFont(), false, 0);
      }

      public FontUIResource getSystemTextFont() {
         return customize(super.getSystemTextFont(), false, 0);
      }

      public FontUIResource getUserTextFont() {
         return customize(super.getUserTextFont(), false, 0);
      }

      public FontUIResource getSubTextFont() {
         return customize(super.getSubTextFont(), false, -2);
      }

      public FontUIResource getWindowTitleFont() {
         return customize(super.getWindowTitleFont(), true, 0);
      }

      public FontUIResource getTitleTextFont() {
         return customize(super.getTitleTextFont(), true, 0);
      }

      /** The control colour, so the window background matches panels and dialogs. */
      public ColorUIResource getCustomMainWindowColor() {
         return getControl();
      }

      public ColorUIResource getTaskBarGradientStartColor() {
         return getPrimary2();
      }

      public ColorUIResource getTaskBarGradientEndColor() {
         return getPrimary1();
      }

      /** From nearly white (i = 0) toward the gradient start colour. */
      public Color getTaskBarLightBevelColor(int i) {
         return mix(getWhite(), getTaskBarGradientStartColor(), (i + 1) / 4.0f);
      }

      /** From the darkest shadow (i = 0) toward the gradient end colour. */
      public Color getTaskBarDarkBevelColor(int i) {
         return mix(getPrimary1().darker(), getTaskBarGradientEndColor(), i / 3.0f);
      }

      public ColorUIResource getTableCellGridColor() {
         return getControl();
      }

      public ColorUIResource getTableColumnSeparatorColor() {
         return getControlShadow();
      }

      /** a weighted by (1 - w) and b by w, 0 <= w <= 1. */
      private static Color mix(Color a, Color b, float w) {
         w = Math.max(0.0f, Math.min(1.0f, w));
         return new Color(Math.round(a.getRed() * (1 - w) + b.getRed() * w),
                          Math.round(a.getGreen() * (1 - w) + b.getGreen() * w),
                          Math.round(a.getBlue() * (1 - w) + b.getBlue() * w));
      }
   }

   /**
    * One dark and one light line along the chosen edges, in the separator colours of the look and
    * feel installed when painted.
    */
   private static class SeparatorBorder extends AbstractBorder implements UIResource {
      private boolean top;
      private boolean bottom;

      SeparatorBorder(boolean top, boolean bottom) {
         this.top = top;
         this.bottom = bottom;
      }

      public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
         Color shadow = UIManager.getColor("Separator.foreground");
         Color highlight = UIManager.getColor("Separator.background");
         if (shadow == null)
            shadow = Color.gray;
         if (highlight == null)
            highlight = Color.white;
         Color oldColor = g.getColor();
         if (top) {
            g.setColor(shadow);
            g.drawLine(x, y, x + width - 1, y);
            g.setColor(highlight);
            g.drawLine(x, y + 1, x + width - 1, y + 1);
         }
         if (bottom) {
            g.setColor(shadow);
            g.drawLine(x, y + height - 2, x + width - 1, y + height - 2);
            g.setColor(highlight);
            g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
         }
         g.setColor(oldColor);
      }

      public Insets getBorderInsets(Component c) {
         return new Insets(top ? 2 : 0, 0, bottom ? 2 : 0, 0);
      }

      public Insets getBorderInsets(Component c, Insets insets) {
         insets.top = top ? 2 : 0;
         insets.left = 0;
         insets.bottom = bottom ? 2 : 0;
         insets.right = 0;
         return insets;
      }
   }
}
