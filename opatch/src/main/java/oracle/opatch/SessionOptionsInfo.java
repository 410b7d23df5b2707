package oracle.opatch;

import java.util.ArrayList;
import java.util.HashSet;

import oracle.opatch.opatchlogger.OLogger;

/**
 * The option rules of one session from CmdLineOptions.xml: the options it takes, the pairs of
 * options that may not be given together, and the pairs in which the first option needs the
 * second one.
 */
public class SessionOptionsInfo
{
    private HashSet validOptions = new HashSet();
    private ArrayList mutuallyExclusiveOptions = new ArrayList();
    private ArrayList combinationOptions = new ArrayList();

    /**
     * Index 0 holds the option names. Index 1 holds the mutually exclusive pairs and index 2 the
     * combination pairs, each pair a two-element String[]. A null array, or a missing or null
     * entry, leaves that rule set empty.
     */
    public SessionOptionsInfo(ArrayList[] optionsList)
    {
        if (optionsList == null) {
            return;
        }
        if (optionsList.length > 0 && optionsList[0] != null) {
            for (int i = 0; i < optionsList[0].size(); i++) {
                // Names are stored lowercased, so isValidOption ignores case.
                validOptions.add(((String) optionsList[0].get(i)).toLowerCase());
            }
        }
        if (optionsList.length > 1 && optionsList[1] != null) {
            mutuallyExclusiveOptions.addAll(optionsList[1]);
        }
        if (optionsList.length > 2 && optionsList[2] != null) {
            combinationOptions.addAll(optionsList[2]);
        }
    }

    public boolean isValidOption(String opt)
    {
        if (opt == null) {
            // A null option is never valid.
            return false;
        }
        return validOptions.contains(opt.toLowerCase());
    }

    private static boolean contains(String[] opts, String opt)
    {
        // A null array contains nothing, and null elements are skipped. Matching ignores case.
        for (int i = 0; opts != null && i < opts.length; i++) {
            if (opts[i] != null && opts[i].equalsIgnoreCase(opt)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when both options of a mutually exclusive pair are given.
     */
    public boolean containsMutuallyExclusiveOptions(String[] opts)
    {
        for (int i = 0; i < mutuallyExclusiveOptions.size(); i++) {
            String[] pair = (String[]) mutuallyExclusiveOptions.get(i);
            // Only the first violated pair is logged. For example, the pair {"a", "b"} with the
            // options {"A", "b"} gives true.
            if (contains(opts, pair[0]) && contains(opts, pair[1])) {
                StringBuffer buff = new StringBuffer("SessionOptionsInfo: options \"");
                buff.append(pair[0]).append("\" and \"").append(pair[1]);
                buff.append("\" cannot be given together.");
                OLogger.debug(buff);
                return true;
            }
        }
        return false;
    }

    /**
     * True when every given option that needs a companion option has it.
     */
    public boolean containsCombinationOptions(String[] opts)
    {
        // With no rules this returns true. For example, with the pair {"a", "b"}: {"a"} gives
        // false, {"b"} gives true, and {"a", "b"} gives true.
        for (int i = 0; i < combinationOptions.size(); i++) {
            String[] pair = (String[]) combinationOptions.get(i);
            if (contains(opts, pair[0]) && !contains(opts, pair[1])) {
                StringBuffer buff = new StringBuffer("SessionOptionsInfo: option \"");
                buff.append(pair[0]).append("\" needs option \"").append(pair[1]);
                buff.append("\".");
                OLogger.debug(buff);
                return false;
            }
        }
        return true;
    }
}
