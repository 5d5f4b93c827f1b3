package COM.ralvarex.gwt.components;
public class GDataFlavor extends java.awt.datatransfer.DataFlavor {
}
