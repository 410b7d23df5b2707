/*
 * Prints the views and the tags kept in two records of the home's repository. Both records are
 * read first, and the services are closed before anything is printed. Each view string is split
 * into a name, a directory and a tag.
 */
package oracle.opatch;

import java.util.List;

import oracle.opatch.cas.CASFileServices;
import oracle.opatch.opatchlogger.OLogger;

/**
 * "obrepo lsviews": lists the views made from the repository of the Oracle home.
 */
public class ListSession extends ObrepoSession
{
    public ListSession()
    {
        super("lsviews");
    }

    protected void run(String oracleHomePath)
    {
        requireRepository(oracleHomePath);
        CASFileServices services = open(oracleHomePath);
        List views;
        List tags;
        // The finally block closes the services even when a read throws, and that exception then
        // ends run with nothing printed.
        try {
            views = readRecord(services, VIEWS_RECORD);
            tags = readRecord(services, TAGS_RECORD);
        } finally {
            close(services);
        }
        OLogger.println("Views (" + views.size() + "):");
        for (int i = 0; i < views.size(); i++) {
            String[] v = splitView((String) views.get(i));
            OLogger.println("  " + v[0] + "    directory: " + v[1] + "    tag: " + v[2]);
        }
        OLogger.println("Tags (" + tags.size() + "):");
        for (int i = 0; i < tags.size(); i++) {
            OLogger.println("  " + tags.get(i));
        }
    }
}
