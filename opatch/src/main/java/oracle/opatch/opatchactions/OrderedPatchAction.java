package oracle.opatch.opatchactions;

import oracle.opatch.Applicable;
import oracle.opatch.PatchAction;
import oracle.opatch.PatchComponent;
import oracle.opatch.Rollbackable;

/**
 * A patch action that is applied and rolled back in actions.xml order, together with the other
 * ordered actions of its component.
 */
public abstract class OrderedPatchAction extends PatchAction
    implements IOrderedAction, Applicable, Rollbackable
{
    /**
     * Defaults to 0, so an action whose order is never set reports 0 from getOrder().
     */
    private double order = 0;

    public OrderedPatchAction(PatchComponent pc, int lineNumber)
    {
        super(pc, lineNumber);
    }

    public double getOrder()
    {
        return order;
    }

    public void setOrder(double order)
    {
        this.order = order;
    }
}
