package oracle.opatch;

import java.util.ArrayList;
import java.util.List;

/**
 * Neither list is ever null after construction.
 */
public class CustomizedActionResults implements ICustomizedActionResults
{
    private List<String> addFiles;
    private List<String> removeFiles;

    /**
     * @param addFiles files (relative to the home) the actions added, or null
     * @param removeFiles files (relative to the home) the actions removed, or null
     */
    public CustomizedActionResults(List<String> addFiles, List<String> removeFiles)
    {
        // Null becomes an empty list. A given list is kept as is and not copied, so later changes
        // by the caller show here.
        this.addFiles = addFiles == null ? new ArrayList<String>() : addFiles;
        this.removeFiles = removeFiles == null ? new ArrayList<String>() : removeFiles;
    }

    public List<String> getRemoveFiles()
    {
        return removeFiles;
    }

    public String toString()
    {
        return "added " + addFiles + ", removed " + removeFiles;
    }
}
