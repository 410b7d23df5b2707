package oracle.opatch;

/**
 * A platform a patch supports: its name and its ARU id ("0" or "2000" for a generic patch).
 */
public class Platform
{
    private String desc;
    private String id;

    /**
     * Both values are kept as given. toString prints them as "[ desc : id ]", and a null field
     * shows as "null".
     */
    public Platform(String desc, String id)
    {
        this.desc = desc;
        this.id = id;
    }

    public String getDesc()
    {
        return desc;
    }

    public String getID()
    {
        return id;
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer("[ ");
        sb.append(desc);
        sb.append(" : ");
        sb.append(id);
        sb.append(" ]");
        return sb.toString();
    }
}
