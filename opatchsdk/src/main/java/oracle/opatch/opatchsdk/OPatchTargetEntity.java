package oracle.opatch.opatchsdk;

import oracle.opatch.TargetEntity;

/**
 * An entity (server, application, ...) that a patch targets.
 */
public class OPatchTargetEntity
{
    private TargetEntity entity;

    protected OPatchTargetEntity(TargetEntity entity)
    {
        this.entity = entity;
    }

    @Override
    public String toString()
    {
        // The entity is used without a null check, so it must be set on construction.
        return entity.toString();
    }
}
