package COM.ralvarex.gwt.components;
public class GActionPopupMenu extends GPopupMenu {
public GActionPopupMenu(){super("");}
}
