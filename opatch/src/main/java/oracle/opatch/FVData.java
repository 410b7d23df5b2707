package oracle.opatch;

import java.util.List;
import java.util.Map;

/**
 * The file versions of a home: copied files by name, and deleted files by name with the versions
 * they had.
 */
public class FVData
{
    /**
     * Both maps are null until set, and the maps given are kept as is, not copied.
     */
    private Map<String, String> copyMap;
    /**
     * One deleted file name can carry several versions, hence a list.
     */
    private Map<String, List<String>> deleteMap;

    public Map<String, String> getCopyMap()
    {
        return copyMap;
    }

    public void setCopyMap(Map<String, String> copyMap)
    {
        this.copyMap = copyMap;
    }

    public Map<String, List<String>> getDeleteMap()
    {
        return deleteMap;
    }

    public void setDeleteMap(Map<String, List<String>> deleteMap)
    {
        this.deleteMap = deleteMap;
    }
}
