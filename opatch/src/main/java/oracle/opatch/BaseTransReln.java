/*
 * Holds one translation patch together with the base patch it translates, the translation's
 * triplet ID, language, apply date and UPI; the fields are set only in the constructor and read
 * only by toString.
 */
package oracle.opatch;

import java.util.Date;

/**
 * The relation between a translation patch and the translatable base patch it translates ("n/a"
 * when the home has no such base).
 */
public class BaseTransReln
{
    private String basePatchID;
    private String transPatchID;
    private String transTripletID;
    private String transLanguage;
    private Date transAppliedDate;
    private String transUPI;

    public BaseTransReln(String basePatchID, String transPatchID, String transTripletID,
                         String transLanguage, Date transAppliedDate, String transUPI)
    {
        this.basePatchID = basePatchID;
        this.transPatchID = transPatchID;
        this.transTripletID = transTripletID;
        this.transLanguage = transLanguage;
        this.transAppliedDate = transAppliedDate;
        this.transUPI = transUPI;
    }

    /**
     * A null field is printed as "null", since StringBuffer.append writes that for a null
     * reference; the date is printed in the default form of Date.toString.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer("[ base patch = ");
        sb.append(basePatchID);
        sb.append(", translation patch = ");
        sb.append(transPatchID);
        sb.append(" (");
        sb.append(transTripletID);
        sb.append("), language = ");
        sb.append(transLanguage);
        sb.append(", applied = ");
        sb.append(transAppliedDate);
        sb.append(", UPI = ");
        sb.append(transUPI);
        sb.append(" ]");
        return sb.toString();
    }
}
