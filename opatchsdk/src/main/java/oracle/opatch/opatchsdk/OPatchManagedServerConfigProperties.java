/*
 * Enumerates managed-server configuration attributes, each pairing an attribute name with the
 * fully qualified class name of its value type. AUTO_RESTART is the only constant.
 */
package oracle.opatch.opatchsdk;

/**
 * OPatchManagedServerConfigProperties
 *     Lists all the managedServer configuration attributes.
 *
 */
public enum OPatchManagedServerConfigProperties {
    AUTO_RESTART("AutoRestart",Boolean.class.getName());

    private String attributeName;
    private String objectType;

    OPatchManagedServerConfigProperties(String attributeName, String objectType) {
        this.attributeName = attributeName;
        this.objectType = objectType;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public String getObjectType() {
        return objectType;
    }

    public Class getClassName() {
        Class X = null;
        try {
            // Loads the class by name, so AUTO_RESTART gives java.lang.Boolean. Any failure leaves
            // the result null.
            X = Class.forName(objectType);
        } catch (Throwable e) {
        }
        return X;
    }

    @Override
    public String toString() {
        // Returns the attribute name, so AUTO_RESTART prints as "AutoRestart".
        return attributeName;
    }
}
