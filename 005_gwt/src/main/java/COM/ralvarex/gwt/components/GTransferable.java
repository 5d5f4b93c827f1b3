package COM.ralvarex.gwt.components;
public interface GTransferable extends java.awt.datatransfer.Transferable {
}
