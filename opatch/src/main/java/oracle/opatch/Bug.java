/*
 * Holds a bug number and its description; equality and hash depend on the number alone.
 */
package oracle.opatch;

/**
 * A bug fixed by a patch: its number and its description.
 */
public class Bug
{
    private String bugID;
    private String desc;

    public Bug(String bugID, String desc)
    {
        this.bugID = bugID;
        this.desc = desc;
    }

    public String getBugID()
    {
        return bugID;
    }

    public String getDesc()
    {
        return desc;
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof Bug))
        {
            return false;
        }
        String otherID = ((Bug) o).getBugID();
        // The description is ignored: two bugs with the same ID are equal, and so are two bugs
        // with a null ID, in line with hashCode.
        return bugID == null ? otherID == null : bugID.equals(otherID);
    }

    public int hashCode()
    {
        // A null ID hashes to 0.
        return bugID == null ? 0 : bugID.hashCode();
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer("[ ");
        sb.append(bugID);
        sb.append(" : ");
        sb.append(desc);
        sb.append(" ]");
        return sb.toString();
    }
}
