package COM.ralvarex.gwt.components;
public class GActionToolBar extends GToolBar {
}
