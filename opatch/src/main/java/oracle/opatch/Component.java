package oracle.opatch;

import java.util.LinkedList;

/**
 * A component of the home that a patch touches: its name, version, language, whether the patch
 * requires it, and the patch's actions on it, one list per kind of action.
 */
public abstract class Component {

    protected String name;

    protected String version;

    protected boolean required;

    protected String compLanguage;

    /**
     * Components start as not excluded.
     */
    protected boolean excluded = false;

    /**
     * This class creates none of the action lists; they stay null until set.
     */
    protected LinkedList copyList;

    protected LinkedList jarList;

    protected LinkedList archiveList;

    protected LinkedList makeList;

    protected LinkedList pluginList;

    protected LinkedList deleteList;

    protected LinkedList externalPluginList;
}
