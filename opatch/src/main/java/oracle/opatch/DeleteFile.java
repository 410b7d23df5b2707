package oracle.opatch;

/**
 * A file or directory found under a directory that a delete action removes, relative to its root.
 */
public class DeleteFile
{
    private String name;
    /**
     * False until set. The name stays null until setName.
     */
    private boolean dir = false;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public boolean isDir()
    {
        return dir;
    }

    public void setDir(boolean dir)
    {
        this.dir = dir;
    }
}
