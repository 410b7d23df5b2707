/*
 * Checks the tag name against the tags record, builds the content store, and rescans its build
 * memento under a key made from the tag id. Only then is the tag appended to the record and the
 * record written back. The services are closed on every path, and the success line is printed only
 * after that.
 */
package oracle.opatch;

import java.util.List;

import oracle.glcm.opatch.content.api.ICASFileServices;
import oracle.opatch.cas.CASFileServices;
import oracle.opatch.opatchlogger.OLogger;

/**
 * "obrepo tagbranch -tag_id t": records the current content of the Oracle home in its
 * repository and names it t, so that views can be made from it.
 */
public class TagbranchSession extends ObrepoSession
{
    public TagbranchSession()
    {
        super("tagbranch");
    }

    protected void run(String oracleHomePath)
    {
        requireRepository(oracleHomePath);
        String tagId = OPatchEnv.getCasTagId();

        CASFileServices services = open(oracleHomePath);
        try {
            List tags = readRecord(services, TAGS_RECORD);
            // A duplicate tag fails before any build work is done.
            if (tags.contains(tagId)) {
                throw new RuntimeException("Tag \"" + tagId + "\" already exists.");
            }
            build(services);
            try {
                store().rescanBuildMemento(new ICASFileServices.PatchKey(tagId));
            } catch (Throwable t) {
                RuntimeException re = new RuntimeException("Failed to tag the content of Oracle Home \""
                                                           + oracleHomePath + "\": " + t.getMessage());
                re.setStackTrace(t.getStackTrace());
                throw re;
            }
            tags.add(tagId);
            writeRecord(services, TAGS_RECORD, tags);
        } finally {
            close(services);
        }
        OLogger.println("The current content of Oracle Home \"" + oracleHomePath + "\" is tagged \"" + tagId + "\".");
    }
}
