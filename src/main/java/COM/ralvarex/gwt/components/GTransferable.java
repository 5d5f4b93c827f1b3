package COM.ralvarex.gwt.components;

import java.awt.datatransfer.Transferable;

/**
 * An object that can be dragged between the trees, lists and tables of this program, or cut and
 * copied through the shared clipboard. The receiver asks the source for the data with
 * copyTransferable or cutTransferable, depending on the drop action.
 */
public interface GTransferable extends Transferable {

    /** Flavor of tree nodes (GTree.GNodeUserObject). */
    public static final GDataFlavor TREE_FLAVOR =
        new GDataFlavor(GTree.GNodeUserObject.class, "Tree Node");

    /** Flavor of lists (GList.GTransferableList). */
    public static final GDataFlavor LIST_FLAVOR =
        new GDataFlavor(GList.GTransferableList.class, "List");

    /** Flavor of table models (GTable.GTransferableTableModel). */
    public static final GDataFlavor TABLE_FLAVOR =
        new GDataFlavor(GTable.GTransferableTableModel.class, "Table");

    /**
     * Every flavor a drop target of this program accepts. Targets pick the first offered flavor
     * found here.
     */
    public static final GDataFlavor[] flavors = {
        TREE_FLAVOR, LIST_FLAVOR, TABLE_FLAVOR
    };

    /**
     * Returns the data for a copy; the source keeps its contents.
     */
    public Object copyTransferable();

    /**
     * Returns the data for a move. Whether the data also leaves the source is up to the source.
     */
    public Object cutTransferable();

    /**
     * Returns the image drawn under the cursor while this object is dragged, or null when there
     * is none. Sources that draw no such image keep this default.
     */
    public default GDragImage getDragImage() {
        return null;
    }

    /**
     * Keeps the image drawn while this object is dragged. Sources that draw no such image keep
     * this default, which drops it.
     */
    public default void setDragImage(GDragImage dragImage) {
    }
}
