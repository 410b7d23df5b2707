/*
 * Maps the numeric codes of the tool's checks to one-line "ZOP-nn: text" messages and prints them
 * through OLogger. Lookup is a linear scan of two parallel arrays.
 */
package oracle.opatch;

import oracle.opatch.opatchlogger.OLogger;

/**
 * The short "ZOP-nn" error lines printed for the failures that callers of the tool check for.
 */
public class ZOPErrorMessage
{
    /**
     * Parallel to TEXTS: the text for CODES[i] is TEXTS[i], so both arrays must keep the same
     * length and order.
     */
    private static final int[] CODES = {30, 40, 41, 42, 43, 45, 46, 47, 49, 50, 51};

    private static final String[] TEXTS = {
        "The patch(es) are not installed in the Oracle Home.",
        "The patch(es) have conflicts with other patches installed in the Oracle Home (or) among themselves.",
        "The Oracle Home is locked for patching by another session.",
        "The patch(es) cannot be rolled back.",
        "The patch location does not hold a patch that can be installed.",
        "The patch(es) need components that are not installed in the Oracle Home.",
        "The patch(es) need actions that do not apply to the Oracle Home.",
        "The patch(es) are supersets of other patches installed in the Oracle Home (or) among themselves.",
        "The check could not be run, please see the log file.",
        "The patch location is not valid.",
        "The patch location does not hold a valid patch."
    };

    public static String getErrorMessage(int code)
    {
        // For example, code 40 matches index 1 and gives "ZOP-40: The patch(es) have conflicts
        // ...". An unlisted code such as 44 finds no match and falls through.
        for (int i = 0; i < CODES.length; i++)
        {
            if (CODES[i] == code)
                return "ZOP-" + code + ": " + TEXTS[i];
        }
        // An unknown code still yields the bare prefix, e.g. "ZOP-44", with no text.
        return "ZOP-" + code;
    }

    public static void printErrorMessage(int code)
    {
        OLogger.println(getErrorMessage(code));
    }
}
