package COM.ralvarex.gwt.components.filters;
public class GFilterValue {
}
