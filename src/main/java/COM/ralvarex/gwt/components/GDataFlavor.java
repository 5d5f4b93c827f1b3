package COM.ralvarex.gwt.components;

import java.awt.datatransfer.DataFlavor;

/**
 * A data flavor for objects handed over by reference inside this program. The representation
 * class is the interface the dropped object implements, so flavors for different interfaces
 * never compare equal.
 */
public class GDataFlavor extends DataFlavor {

    /**
     * @param representationClass the interface of the transferred object
     * @param humanPresentableName the name shown for the flavor
     */
    public GDataFlavor(Class representationClass, String humanPresentableName) {
        super(javaJVMLocalObjectMimeType + ";class=" + representationClass.getName(),
              humanPresentableName);
    }
}
