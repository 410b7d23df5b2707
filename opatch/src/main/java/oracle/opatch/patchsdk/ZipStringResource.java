package oracle.opatch.patchsdk;

/**
 * Keys of the map built from a patch zip. BUNDLE, APPLYAUTO, ROLLBACKAUTO, COMPOSITE and
 * MESSAGE_PROPERTIES map to an Object[] holding the entry name and its bytes, or an empty
 * array when the zip has no such entry. INVENTORY, ACTION and AUTOS map to a Map from entry
 * name to bytes.
 */
public class ZipStringResource {

    /** bundle.xml at the top of the patch */
    public static final String BUNDLE = "bundle";

    /** apply_automation.xml of the top patch */
    public static final String APPLYAUTO = "applyauto";

    /** rollback_automation.xml of the top patch */
    public static final String ROLLBACKAUTO = "rollbackauto";

    /** etc/config/composite.xml of the top patch */
    public static final String COMPOSITE = "composite";

    /** every etc/config/inventory.xml in the zip */
    public static final String INVENTORY = "inventory";

    /** every etc/config/actions.xml in the zip */
    public static final String ACTION = "action";

    /** the automation xmls of the automation folder at the top of the patch */
    public static final String AUTOS = "autos";

    /** automation/messages.properties at the top of the patch */
    public static final String MESSAGE_PROPERTIES = "messageproperties";

    /** the name of the top directory of the zip */
    public static final String TOPDIR = "topdir";
}
