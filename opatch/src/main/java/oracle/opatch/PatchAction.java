package oracle.opatch;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import oracle.opatch.opatchlogger.OLogger;

/**
 * Base of every action of a patch: one entry of actions.xml, or one of the readme and script
 * steps. It keeps the owning component, the place of the entry in actions.xml, the raw entry text
 * that is saved for rollback, and whether the action is still to be applied. The natural order of
 * actions is the order of their entries in actions.xml.
 */
public abstract class PatchAction implements Comparable
{
    /**
     * Position of the entry in actions.xml, counted by the parser.
     */
    protected int lineNumber = 0;

    /**
     * "name, version" of the component the action belongs to, used in messages.
     */
    protected String owningComp = "";

    protected PatchComponent patchComponent = null;

    private PatchObject patchObject = null;

    private String rawActionEntry = "";

    private String hashValue = null;

    /**
     * Starts true. Only setApplyFailed clears it, and nothing here sets it back.
     */
    private boolean appliedOK = true;

    private boolean rollbackFailed = false;

    private boolean executionDelayed = false;

    protected PatchAction()
    {
    }

    public PatchAction(PatchComponent pc, int lineNumber)
    {
        this.patchComponent = pc;
        this.lineNumber = lineNumber;
        // Without a component, owningComp stays empty and messages show no owner.
        if (pc != null)
        {
            // String.valueOf turns a null component name into "null" rather than throwing.
            StringBuffer desc = new StringBuffer(String.valueOf(pc.getName()));
            desc.append(", ");
            desc.append(pc.getVersion());
            this.owningComp = desc.toString();
        }
    }

    public int getLineNumber()
    {
        return lineNumber;
    }

    public String getOwningComponentDesc()
    {
        return owningComp;
    }

    protected PatchComponent getPatchComponent()
    {
        return patchComponent;
    }

    public PatchObject getPatchObject()
    {
        return patchObject;
    }

    public void setPatchObject(PatchObject patchObject)
    {
        this.patchObject = patchObject;
    }

    /**
     * The actions.xml entry of this action, as written back under the patch storage and the
     * inventory so that rollback can rebuild the action.
     */
    public String getRawActionEntry()
    {
        return rawActionEntry;
    }

    public void setRawActionEntry(String rawActionEntry)
    {
        this.rawActionEntry = rawActionEntry;
    }

    public void setHashValue(String hashValue)
    {
        this.hashValue = hashValue;
    }

    /**
     * False once the action was found not applicable or failed to apply.
     */
    public boolean isAppliedOK()
    {
        return appliedOK;
    }

    public void setApplyFailed()
    {
        appliedOK = false;
    }

    public void setRollbackFailed()
    {
        rollbackFailed = true;
    }

    /**
     * Delayed actions are left out of the normal apply and rollback loops and run at the end.
     */
    public boolean isExecutionDelayed()
    {
        return executionDelayed;
    }

    public String getActionName()
    {
        return getClass().getName();
    }

    public String getActionDesc()
    {
        return toString();
    }

    /**
     * The path of the action's target relative to the home.
     */
    public String getChildPath()
    {
        return "";
    }

    /**
     * The full path of the action's target in the home, or null when it has none.
     */
    public String getParentFilePath(String oracleHomePath)
    {
        return null;
    }

    /**
     * Pairs {file in the patch, file in the home} the action writes.
     */
    public ArrayList getFilesTouched(String oracleHomePath)
    {
        ArrayList list = new ArrayList();
        // Actions with no target in the home give an empty list.
        String target = getParentFilePath(oracleHomePath);
        if (target != null)
        {
            list.add(new String[] { getChildPath(), target });
        }
        return list;
    }

    /**
     * Bytes the action adds to the home.
     */
    public long getSpaceNeeded(String patchLocation)
    {
        return 0L;
    }

    /**
     * True when the action creates a file that is not in the home before the apply.
     */
    public boolean isNewFile(String oracleHomePath, String cookedPatchID, boolean beforeApply)
    {
        String target = getParentFilePath(oracleHomePath);
        if (target == null)
        {
            return false;
        }
        // Only before the apply can the home show whether the target is new. With beforeApply
        // false this always answers false.
        return beforeApply && !new File(target).exists();
    }

    /**
     * Number of files the backup for rollback of this action writes.
     */
    public int getBackupForRollbackFileNumber(String oracleHomePath, String cookedPatchID)
        throws RuntimeException
    {
        return 0;
    }

    /**
     * True when the patch storage directory of the patch is a readable directory.
     */
    protected boolean checkPatchStorageExist(String psCookedPatchIDPath)
    {
        if (psCookedPatchIDPath == null)
        {
            return false;
        }
        File dir = new File(psCookedPatchIDPath);
        return dir.exists() && dir.isDirectory() && dir.canRead();
    }

    /**
     * Compares two streams byte by byte. The streams are read to the end of the shorter one and
     * are not closed.
     */
    public static boolean fileCompare(InputStream src, InputStream dst) throws IOException
    {
        // The buffers may pull more bytes from src and dst than were compared, so the callers'
        // streams are not left at a known position.
        InputStream in1 = new BufferedInputStream(src);
        InputStream in2 = new BufferedInputStream(dst);
        int b1;
        int b2;
        do
        {
            b1 = in1.read();
            b2 = in2.read();
            if (b1 != b2)
            {
                return false;
            }
        } while (b1 != -1);
        return true;
    }

    /**
     * Logs the pair of files that differ after an apply.
     */
    protected void printVerificationFailure(PatchAction action, String src, String dst)
    {
        StringBuffer buff = new StringBuffer("Verification failed for ");
        buff.append(action.getActionName());
        buff.append(" at line ");
        buff.append(action.getLineNumber());
        buff.append(": patch file \"");
        buff.append(src);
        buff.append("\" and home file \"");
        buff.append(dst);
        buff.append("\" are not the same.");
        OLogger.printlnOnLog(buff.toString());
    }

    /**
     * Actions sort by their place in actions.xml; make actions, which run after all the others,
     * sort last (among themselves by make target, see MakeAction).
     */
    public int compareTo(Object o)
    {
        // Comparing with anything that is not a PatchAction throws ClassCastException.
        PatchAction other = (PatchAction) o;
        boolean thisMake = this instanceof MakeAction;
        boolean otherMake = other instanceof MakeAction;
        // Kind decides before position, so a make action sorts after every other action whatever
        // its line number.
        if (thisMake != otherMake)
        {
            return thisMake ? 1 : -1;
        }
        if (lineNumber < other.lineNumber)
        {
            return -1;
        }
        if (lineNumber > other.lineNumber)
        {
            return 1;
        }
        return 0;
    }
}
