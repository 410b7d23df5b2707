package oracle.opatch;

import java.util.List;

/**
 * What customized actions leave for the caller: the files (relative to the home) they removed.
 */
public interface ICustomizedActionResults
{
    /**
     * Paths are relative to the home. CustomizedActionResults never returns null here.
     */
    public List<String> getRemoveFiles();
}
