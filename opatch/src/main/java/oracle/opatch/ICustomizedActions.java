package oracle.opatch;

/**
 * Extra steps run around the file changes of a patch.
 */
public interface ICustomizedActions
{
    /**
     * The result tells the caller which files the actions removed.
     */
    public ICustomizedActionResults run();
}
