package oracle.opatch;

import java.util.HashMap;

/**
 * Keeps one instance of each equal string, so that the many actions of large patches share
 * their paths and names.
 */
public class StringPool
{
    /**
     * Each key maps to itself. Only the synchronized methods below touch the map.
     */
    private HashMap pool = new HashMap();

    /**
     * The pooled instance equal to s (s itself the first time).
     */
    public synchronized String getValue(String s)
    {
        // Null comes back as null and is never stored.
        if (s == null)
            return null;
        String pooled = (String) pool.get(s);
        if (pooled == null)
        {
            pool.put(s, s);
            pooled = s;
        }
        return pooled;
    }

    public synchronized void clear()
    {
        pool.clear();
    }
}
