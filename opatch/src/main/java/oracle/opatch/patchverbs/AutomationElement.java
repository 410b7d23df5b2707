package oracle.opatch.patchverbs;

/**
 * One element read from a patch's automation xml. An element either belongs to the
 * pre section or to the post section of the file.
 */
public abstract class AutomationElement implements Cloneable {

    /**
     * An element is post unless setPreAction(true) is called.
     */
    private boolean preAction = false;

    public void setPreAction(boolean preAction) {
        this.preAction = preAction;
    }

    public Object clone() {
        try {
            // This is a shallow copy, so subclasses copy their mutable fields themselves. The
            // class implements Cloneable, so the catch is not reached.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.getMessage());
        }
    }

    protected String getPhaseString() {
        return preAction ? "pre" : "post";
    }
}
