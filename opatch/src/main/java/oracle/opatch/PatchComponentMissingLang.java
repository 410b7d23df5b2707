package oracle.opatch;

import java.util.Vector;

/**
 * A component of a patch that the home has, but not in all the languages of the patch.
 */
public class PatchComponentMissingLang extends PatchComponent
{
    private Vector installedLanguages;

    public PatchComponentMissingLang(String name, String version, boolean required,
                                     String patchLanguages, Vector installedLanguages)
    {
        super(name, version, required);
        // The patch's language list is stored as this component's language, so toString can name
        // the languages the patch needs.
        setLanguage(patchLanguages);
        // The vector is held by reference, so later changes to it also show in toString.
        this.installedLanguages = installedLanguages;
    }

    public String toString()
    {
        return "Component " + getName() + " " + getVersion() + " is not installed in languages "
               + getLanguage() + " (installed: " + installedLanguages + ")";
    }
}
