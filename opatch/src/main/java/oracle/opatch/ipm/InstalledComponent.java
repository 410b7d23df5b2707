/*
 * Holds a snapshot of one installed component, filled either from an inventory entry or from a
 * bare name and version list. The entry path fills in fallbacks for a missing external name,
 * version, description or language list; the bare path uses the name as the ID too. clone gives
 * the copy its own versions array and languages vector.
 */
package oracle.opatch.ipm;

import java.util.Vector;

import oracle.sysman.oii.oiii.OiiiCompInstallID;
import oracle.sysman.oii.oiii.OiiiInstallCompInvEntry;

/**
 * A component installed in the Oracle home: internal name (the ID), external name, version,
 * description, installed languages and whether it is a top-level product.
 */
public class InstalledComponent implements Cloneable
{
    private String id;
    private String name;
    private String[] versions;
    private String desc = "";
    private Vector languages = new Vector();
    private boolean topLevel;
    private OiiiCompInstallID compInstallID = null;

    /**
     * Built from a component entry of the home's inventory.
     */
    public InstalledComponent(OiiiInstallCompInvEntry entry) throws NullPointerException
    {
        // The check runs before any field is set, so a rejected entry leaves no partly built
        // object.
        if (entry == null || entry.getCompInstallID() == null)
        {
            throw new NullPointerException("InstalledComponent: null component entry");
        }
        this.compInstallID = entry.getCompInstallID();
        this.id = compInstallID.getName();
        String extName = entry.getExternalName();
        // A null or empty external name falls back to the internal ID; for example, external ""
        // with ID "comp" gives the name "comp".
        this.name = (extName == null || extName.length() == 0) ? id : extName;
        // The entry's own version wins, and the install ID's version is used only when the entry
        // has none; either way exactly one version is stored.
        this.versions = new String[] { entry.getVersion() == null
                                       ? compInstallID.getVersion().getVerString()
                                       : entry.getVersion().getVerString() };
        this.desc = entry.getDescription() == null ? "" : entry.getDescription();
        // Without languages from the entry, the empty Vector set at the field stays.
        if (entry.getLanguages() != null)
        {
            this.languages = entry.getLanguages();
        }
        this.topLevel = entry.isTopLevel();
    }

    /**
     * A component known only by its name and versions (next-generation homes).
     */
    public InstalledComponent(String name, String[] versions, boolean topLevel)
    {
        this.id = name;
        this.name = name;
        // A null list becomes an empty array, so getVersion returns "" instead of throwing; desc
        // stays "", languages stays empty and compInstallID stays null on this path.
        this.versions = versions == null ? new String[0] : versions;
        this.topLevel = topLevel;
    }

    public String getID()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public String getVersion()
    {
        // Only the first version is reported.
        return versions.length > 0 ? versions[0] : "";
    }

    public String getDesc()
    {
        return desc;
    }

    /**
     * Installed languages as java.util.Locale.
     */
    public Vector getLanguages()
    {
        return languages;
    }

    public OiiiCompInstallID getCompInstallID()
    {
        return compInstallID;
    }

    public boolean isTopLevel()
    {
        return topLevel;
    }

    public Object clone()
    {
        try
        {
            InstalledComponent c = (InstalledComponent) super.clone();
            // super.clone shares the array and Vector, so both are copied here; Vector.clone is
            // shallow, so the Locale elements stay shared.
            c.versions = versions.clone();
            c.languages = (Vector) languages.clone();
            return c;
        }
        catch (CloneNotSupportedException e)
        {
            // super.clone throws this only for classes that do not implement Cloneable.
            throw new RuntimeException(e.getMessage());
        }
    }

    public String toString()
    {
        // For ID "comp" and versions {"1.2"} this gives "comp 1.2".
        return id + " " + getVersion();
    }
}
