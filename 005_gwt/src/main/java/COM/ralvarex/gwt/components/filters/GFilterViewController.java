package COM.ralvarex.gwt.components.filters;
public interface GFilterViewController {
}
