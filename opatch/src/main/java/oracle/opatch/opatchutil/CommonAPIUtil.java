/*
 * Adapts a loaded PatchObject to the glcm Patch interface. The singleton hands out a new
 * CommonAPIPatch on each call. That wrapper keeps the PatchObject and reads from it on every
 * getter call. Identity, description, location, sub-type and components are answered, and
 * sub-patch lists come back empty. The remaining metadata getters throw
 * UnsupportedOperationException, so callers must keep to the answered ones.
 */
package oracle.opatch.opatchutil;

import java.util.ArrayList;
import java.util.List;

import oracle.glcm.opatch.common.api.Patch;
import oracle.glcm.opatch.common.api.PatchActions;
import oracle.glcm.opatch.common.api.PatchAutomation;
import oracle.glcm.opatch.common.api.PatchChecksum;
import oracle.glcm.opatch.common.api.PatchDeployArtifact;
import oracle.glcm.opatch.common.api.PatchInventory;
import oracle.glcm.opatch.common.api.PatchMetadataWritingException;
import oracle.glcm.opatch.common.api.PatchSubType;
import oracle.glcm.opatch.common.api.PatchType;
import oracle.glcm.opatch.common.api.SystemPatchBundle;
import oracle.opatch.PatchComponent;
import oracle.opatch.PatchObject;

/**
 * Gives the patches of the tool in the form of the next-generation patch model (glcm Patch), for
 * the next-generation patching services: the patch's ID, unique ID, description, location,
 * components and sub-type (an upgrade when the patch upgrades components, else an update).
 */
public class CommonAPIUtil
{
    /**
     * Built eagerly when the class loads; the private constructor keeps it the only instance.
     */
    private static final CommonAPIUtil INSTANCE = new CommonAPIUtil();

    private CommonAPIUtil()
    {
    }

    public static CommonAPIUtil getInstance()
    {
        return INSTANCE;
    }

    public Patch getCommonAPIPatch(String patchLocation) throws Exception
    {
        // Lets the exception of PatchObject.getInstance through when the location cannot be
        // loaded.
        return getCommonAPIPatch(PatchObject.getInstance(patchLocation));
    }

    public Patch getCommonAPIPatch(PatchObject patchObject)
    {
        // Each call wraps anew; two wrappers of one PatchObject are distinct objects, since
        // CommonAPIPatch does not override equals.
        return new CommonAPIPatch(patchObject);
    }

    /**
     * A component the patch names, by name and version (it serves as a map key).
     */
    private static class CommonAPIComponent implements PatchInventory.Component
    {
        private final String name;
        private final String version;

        CommonAPIComponent(String name, String version)
        {
            this.name = name;
            this.version = version;
        }

        public String getName()
        {
            return name;
        }

        public String getVersion()
        {
            return version;
        }

        public boolean equals(Object o)
        {
            // Also rejects null, for which instanceof is false.
            if (!(o instanceof CommonAPIComponent))
            {
                return false;
            }
            CommonAPIComponent c = (CommonAPIComponent) o;
            // String.valueOf turns a null field into the text "null", so components with null
            // fields compare without throwing.
            return String.valueOf(name).equals(String.valueOf(c.name))
                && String.valueOf(version).equals(String.valueOf(c.version));
        }

        public int hashCode()
        {
            // Built from the same two String.valueOf values as equals, so equal components hash
            // alike; for example, name "A" and version "1" give 65*31+49 = 2064.
            return String.valueOf(name).hashCode() * 31 + String.valueOf(version).hashCode();
        }
    }

    /**
     * The glcm view of one PatchObject: its components by name and version. Metadata the tool
     * keeps in its own form (actions, automations, checksums) is not offered through this view.
     */
    private static class CommonAPIPatch implements Patch
    {
        private final PatchObject po;

        CommonAPIPatch(PatchObject po)
        {
            this.po = po;
        }

        public String getPatchId()
        {
            return po.getPatchID();
        }

        public String getPatchUpi()
        {
            return po.getPatchUniqID();
        }

        public String getPatchDescription()
        {
            oracle.opatch.PatchInventory inv = po.getPatchInventory();
            // A patch without an inventory gives an empty description rather than null.
            return inv == null ? "" : inv.getPatchDescription();
        }

        public String getPatchLocation()
        {
            return po.getPatchLocation();
        }

        public PatchSubType getPatchSubType()
        {
            oracle.opatch.PatchInventory inv = po.getPatchInventory();
            ArrayList updates = inv == null ? null : inv.getUpdateCompsList();
            // Any update component makes the patch an upgrade: an inventory listing one update
            // component gives UPGRADE, while a null inventory, a null list or an empty list give
            // UPDATE.
            return (updates != null && updates.size() > 0) ? PatchSubType.UPGRADE : PatchSubType.UPDATE;
        }

        public List<Patch> getSubPatches()
        {
            // A new empty list on each call, so a caller that adds to it changes nothing here.
            return new ArrayList<Patch>();
        }

        public List<String> getOrderedSubPatchId()
        {
            return new ArrayList<String>();
        }

        public void cloneMetadata(String location) throws PatchMetadataWritingException
        {
            // Throws instead of writing metadata; the declared checked exception is never thrown
            // from here.
            throw new UnsupportedOperationException("cloneMetadata");
        }

        public String createHash()
        {
            throw new UnsupportedOperationException("createHash");
        }

        public boolean verifyHash()
        {
            throw new UnsupportedOperationException("verifyHash");
        }

        public List<PatchInventory.Component> getComponents()
        {
            List<PatchInventory.Component> comps = new ArrayList<PatchInventory.Component>();
            PatchComponent[] pcs = po.getPatchComponents();
            // A null component array yields an empty list; order follows getPatchComponents, and
            // duplicates are kept since a List is used.
            for (int i = 0; pcs != null && i < pcs.length; i++)
            {
                comps.add(new CommonAPIComponent(pcs[i].getName(), pcs[i].getVersion()));
            }
            return comps;
        }

        public List<PatchDeployArtifact> getPatchDeployArtifacts()
        {
            // This getter and those below it have no glcm form here and throw on every call.
            throw new UnsupportedOperationException("getPatchDeployArtifacts");
        }

        public List<PatchInventory> getPatchInventories()
        {
            throw new UnsupportedOperationException("getPatchInventories");
        }

        public List<PatchAutomation> getAutomations()
        {
            throw new UnsupportedOperationException("getAutomations");
        }

        public List<PatchChecksum> getChecksums()
        {
            throw new UnsupportedOperationException("getChecksums");
        }

        public List<PatchActions> getActions()
        {
            throw new UnsupportedOperationException("getActions");
        }

        public PatchType getPatchType()
        {
            throw new UnsupportedOperationException("getPatchType");
        }

        public SystemPatchBundle getSystemPatchBundle()
        {
            throw new UnsupportedOperationException("getSystemPatchBundle");
        }
    }
}
