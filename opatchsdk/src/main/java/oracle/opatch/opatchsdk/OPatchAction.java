package oracle.opatch.opatchsdk;

/**
 * This is the super class of all the action classes. It defines all the
 * abstract methods which will be defined in the corresponding action
 * classes(Copy Action, JarAction etc). The information held in this class are
 * the Oracle home and the line number( Line in the patch where this action
 * objects corresponding statement was present) The class also has the getter
 * methods for the variables and setter methods for the line number and the
 * Oracle home which will be set by the this classes child objects.
 * 
 */
public abstract class OPatchAction
{

    /**
     * Line number where if the matching line is found in patch xml.
     */
    private int    lineNumber     = -1;

    // Oracle home for action.
    private String oracleHomePath = null;

    /**
     * Constants specifying various Action types.
     */
    public static final int INVALID_OPATCH_ACTION = -1;

    /**
     * Values are fixed codes returned by getActionType; changing them changes what callers compare
     * against.
     */
    public static final int COPY_ACTION           = 1;

    public static final int JAR_ACTION            = 2;

    public static final int ARCHIVE_ACTION        = 3;

    public static final int MAKE_ACTION           = 4;

    public static final int ONLINE_ACTION         = 5;
    
    public static final int ONEWAY_COPY_ACTION    = 6;

    public static final int DELETE_ACTION         = 7;

    /**
     * Modifier to set a line number.
     * 
     * @param lineNum
     *            Line number where u found the associated line.
     */
    protected void setLineNumber(int lineNum)
    {
        this.lineNumber = lineNum;
    }
    
    /**
     * Accessor for oracle home for action.
     * 
     * @return oracle home path.
     */
    public String getOracleHome()
    {
        return oracleHomePath;
    }

    /**
     * Modifier for Oracle Home.
     * 
     * @param oracleHomePath
     */
    protected void setOracleHome(String oracleHomePath)
    {
        this.oracleHomePath = oracleHomePath;
    }

    /**
     * Accessor for relative file path for file location in a patch.
     * 
     * @return String relative file path
     */
    public abstract String getRelativeChildPath();

    /**
     * Accessor for relative file path for file location in an oracle home.
     * 
     * @return String relative file path
     */
    public abstract String getRelativeParentFilePath();

    /**
     * Get the action type for action.
     * 
     * @param pa
     * @return action type constant, or INVALID_OPATCH_ACTION if unknown
     */
    public static int getActionType(OPatchAction pa)
    {
        // Order matters only if one action class extends another; the first matching instanceof
        // wins.
        if (pa instanceof OPatchCopyAction)
        {
            return COPY_ACTION;
        }
        else if (pa instanceof OPatchJarAction)
        {
            return JAR_ACTION;
        }
        else if (pa instanceof OPatchArchiveAction)
        {
            return ARCHIVE_ACTION;
        }
        else if (pa instanceof OPatchMakeAction)
        {
            return MAKE_ACTION;
        }
        else if (pa instanceof OPatchOnlineAction)
        {
            return ONLINE_ACTION;
        }
        else if (pa instanceof OPatchOnewayCopyAction)
        {
            return ONEWAY_COPY_ACTION;
        }
        else if (pa instanceof OPatchDeleteAction)
        {
            return DELETE_ACTION;
        }
        else
        {
            // Also returned for null, since instanceof is false for null.
            return INVALID_OPATCH_ACTION;
        }
    }

    /**
     * Accessor for the line number of the action.
     * 
     * @return Line number where if the matching line is found in patch xml.
     */
    public int getLineNumber()
    {
        // Stays -1 until a subclass calls setLineNumber.
        return lineNumber;
    }

    /*
     * Each class needs to define its own action name. This can be used as tool
     * tip while executing this action in gui.
     */
    public abstract String getActionName();

    /*
     * Each class needs to define its own action description. This can be used
     * as tool tip while executing this action in gui.
     */
    public abstract String getActionDescription();
}
