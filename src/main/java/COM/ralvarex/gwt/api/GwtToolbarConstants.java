package COM.ralvarex.gwt.api;

public interface GwtToolbarConstants
{
  /**
   * Default icons use group 10 with weights 10 to 40, all below GTV_TOOLBAR_CONTEXT_OFFSET (100),
   * so contextual icons at 100 plus their weight follow them.
   */
  public final static long GTV_TOOLBAR_DEFAULT_FILE_GRP = 10;
  public final static long GTV_TOOLBAR_DEFAULT_NEW_WT = 10;
  public final static long GTV_TOOLBAR_DEFAULT_PROPERTIES_WT = 20;
  public final static long GTV_TOOLBAR_DEFAULT_DELETE_WT  = 30;
  public final static long GTV_TOOLBAR_DEFAULT_HELP_ONSCREEN_WT = 40;

  /**
   * This Constant is used to offset the weight of the contextual toolbar
   *         icons, which will be placed to the right of the default icons.
   *         You can use as many additional toolbar icons as you like, as
   *         long as their weight is less than this constant.
   */
  public final static long GTV_TOOLBAR_CONTEXT_OFFSET = 100;

}
