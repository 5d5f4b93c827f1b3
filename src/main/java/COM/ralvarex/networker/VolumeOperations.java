package COM.ralvarex.networker;

/**
 * This is an interface that define the methods that other action class
 * needs to use to get information which is difficult to pass among objects.
 */

public  interface VolumeOperations {
    /**
     * Implemented by navigation nodes that show volumes. VolumeChgModeAction casts its selected
     * node to this type.
     */
    public  String        getServerName();
    public  String        getVolumeNameFromSelVolume();
    public  byte[]        getVolumeIDFromSelVolume();
    public  boolean       getVolumeRecycFromSelVolume();
    public  String        getVolumeModeFromSelVolume();
    public  boolean       getVolumeReadOnlyFromSelVolume();
    public  String        getVolumeLocFromSelVolume();
    public  void          displayObject();  
    public  void          refreshTableSelection();
}
