/*
 * Builds a content-store key from a patch's ID, the PSE number of its inventory and a caller-given
 * suffix, joined by underscores. Equality, hash code and text form all come from that one string,
 * so two keys built from the same three parts act as the same key in hash-based collections.
 */
package oracle.opatch.cas;

import oracle.glcm.opatch.content.api.ICASFileServices;
import oracle.opatch.PatchObject;

/**
 * The key of a patch in the content store: "<patch id>_<unique patch id>_<operation>", e.g.
 * "12345_67890_napply".
 */
public class OPatchPatchKey
{
    private String key;

    public OPatchPatchKey(PatchObject patch, String postfix)
    {
        StringBuffer buff = new StringBuffer(patch.getPatchID());
        buff.append("_");
        // A missing inventory or a missing PSE number leaves the middle part empty; for example,
        // patch 12345 with suffix napply gives "12345__napply".
        String upi = patch.getPatchInventory() == null ? ""
                     : patch.getPatchInventory().getPSENumber();
        buff.append(upi == null ? "" : upi);
        buff.append("_");
        buff.append(postfix);
        this.key = buff.toString();
    }

    public ICASFileServices.PatchKey getCASKey()
    {
        return new ICASFileServices.PatchKey(key);
    }

    public boolean equals(Object o)
    {
        return (o instanceof OPatchPatchKey) && ((OPatchPatchKey) o).key.equals(key);
    }

    public int hashCode()
    {
        return key.hashCode();
    }

    public String toString()
    {
        return key;
    }
}
