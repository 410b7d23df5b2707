// Stand-in for the kinds of product home the content store knows.
package oracle.glcm.opatch.content.sdk;

public enum OracleHomeProduct {
    DB
}
