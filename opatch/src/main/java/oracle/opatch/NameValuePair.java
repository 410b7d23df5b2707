/*
 * Holds an attribute name and value exactly as given, with no checks; both are fixed at
 * construction and read through getters.
 */
package oracle.opatch;

/**
 * One attribute of an actions.xml element.
 */
public class NameValuePair
{
    private String attributeName;
    private String attributeValue;

    public NameValuePair(String attributeName, String attributeValue)
    {
        this.attributeName = attributeName;
        this.attributeValue = attributeValue;
    }

    public String getAttributeName()
    {
        return attributeName;
    }

    public String getAttributeValue()
    {
        return attributeValue;
    }
}
