/*
 * An immutable two-string key for hash maps and sets: either key may be null, two pairs are equal
 * only when both keys match, and the hash code combines both keys.
 */
package oracle.opatch.conflicttextualinterpreter.selectbetterpatch;

/**
 * Two string keys compared as one value. Two pairs are equal when both keys are equal.
 */
public class IndexPair
{
    private String firstKey;
    private String secondKey;

    public IndexPair(String firstKey, String secondKey)
    {
        this.firstKey = firstKey;
        this.secondKey = secondKey;
    }

    public String getFirstKey()
    {
        return firstKey;
    }

    public String getSecondKey()
    {
        return secondKey;
    }

    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (!(o instanceof IndexPair))
            return false;
        IndexPair other = (IndexPair) o;
        // same() compares null-safely, so two pairs whose first keys are both null can still be
        // equal.
        return same(firstKey, other.firstKey) && same(secondKey, other.secondKey);
    }

    public int hashCode()
    {
        int h = (firstKey == null) ? 0 : firstKey.hashCode();
        // The hash is 31 times the first key's hash plus the second key's hash, with null counting
        // as 0. Swapped pairs such as a:b and b:a therefore usually hash differently.
        return 31 * h + ((secondKey == null) ? 0 : secondKey.hashCode());
    }

    public String toString()
    {
        // A null key prints as "null", for example "null:b".
        return firstKey + ":" + secondKey;
    }

    private static boolean same(String a, String b)
    {
        return (a == null) ? (b == null) : a.equals(b);
    }
}
