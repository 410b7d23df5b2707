package oracle.opatch;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import oracle.opatch.ipm.IIPMReadServices;
import oracle.opatch.ipm.IPM;
import oracle.opatch.opatchlogger.OLogger;

public class OPatchSessionHelper
{

    // Compare two decimal numbers
    // returns 1 if left > right
    // return 0 if equal
    // return -1 if left < right
    public static int isGreaterDecimal(String firstDecimal,
                                       String secondDecimal)
    {
        if (firstDecimal == null)
        {
            firstDecimal = "";
        }
        if (secondDecimal == null)
        {
            secondDecimal = "";
        }

        // Null was turned into "" above, so null and blank inputs are equal to each other. Any
        // empty value is less than any non-empty one.
        if (firstDecimal.trim().equals(secondDecimal.trim()))
        {
            // equal
            return 0;
        }
        if (firstDecimal.trim().equals(""))
        {
            // special case for empty decimal
            // less than you
            return -1;
        }
        if (secondDecimal.trim().equals(""))
        {
            // special case for empty decimal
            // greater than you
            return 1;
        }

        // not equal - compare
        String firstNo = firstDecimal;
        String secondNo = secondDecimal;
        String firstIntPart = "";
        String firstDecimalPart = "";
        String secondIntPart = "";
        String secondDecimalPart = "";
        int firstIntLength;
        int secondIntLength;
        int firstDecimalLength;
        int secondDecimalLength;
        String zeroStr;
        // The dot is escaped because split takes a regex. Only the first two parts are used, so
        // "1.2.3" compares as "1.2".
        String[] firstNoParts = firstNo.split("\\.");
        String[] secondNoParts = secondNo.split("\\.");

        firstIntPart = firstNoParts[0];
        // a number without a decimal point has an empty decimal part
        firstDecimalPart = firstNoParts.length > 1 ? firstNoParts[1] : "";
        secondIntPart = secondNoParts[0];
        secondDecimalPart = secondNoParts.length > 1 ? secondNoParts[1] : "";

        firstIntLength = firstIntPart.length();
        secondIntLength = secondIntPart.length();
        // The integer parts are left-padded and the decimal parts right-padded to equal length, so
        // the digit loops below compare by place value. For "9.5" and "10.25" the parts become
        // "09"/"10" and "50"/"25", and the first digit pair gives -1.
        zeroStr = getExtraZeroes(Math.abs(firstIntLength - secondIntLength));

        if (firstIntLength > secondIntLength)
        {
            secondIntPart = zeroStr + secondIntPart;
        }
        else if (firstIntLength < secondIntLength)
        {
            firstIntPart = zeroStr + firstIntPart;
        }
        firstDecimalLength = firstDecimalPart.length();
        secondDecimalLength = secondDecimalPart.length();
        zeroStr = getExtraZeroes(Math.abs(firstDecimalLength
                                          - secondDecimalLength));
        if (firstDecimalLength > secondDecimalLength)
        {
            secondDecimalPart += zeroStr;
        }
        else if (firstDecimalLength < secondDecimalLength)
        {
            firstDecimalPart += zeroStr;
        }

        // now firstNo  is firstIntPart . firstDecimalPart
        //     secondNo is secondIntPart . secondDecimalPart
        for (int i = 0; i < firstIntPart.length(); i++)
        {
            char x = firstIntPart.charAt(i);
            char y = secondIntPart.charAt(i);
            // Subtracting 48 ('0') turns a digit character into its value. A non-digit character
            // still compares by its code.
            int xInt = x - 48;
            int yInt = y - 48;
            if (xInt > yInt)
            {
                return 1;
            }
            else if (xInt < yInt)
            {
                return -1;
            }
        }
        for (int i = 0; i < firstDecimalPart.length(); i++)
        {
            char x = firstDecimalPart.charAt(i);
            char y = secondDecimalPart.charAt(i);
            int xDecimal = x - 48;
            int yDecimal = y - 48;
            if (xDecimal > yDecimal)
            {
                return 1;
            }
            else if (xDecimal < yDecimal)
            {
                return -1;
            }
        }
        // Zeros added by padding compare equal, so "1.0" and "1" return 0 even though the strings
        // differ.
        return 0;
    }

    /**
     * Builds a string of length zeros. It is empty for zero or a negative length.
     */
    private static String getExtraZeroes(int length)
    {
        String zeroStr = "";
        for (int i = 0; i < length; i++)
        {
            zeroStr = zeroStr + "0";
        }
        return zeroStr;
    }

    protected static String getHomePatchingModel(String oracleHomePath)
    {
        String setPatchModel = null;
        IIPMReadServices readServices = IPM.INSTANCE.getReadServices();
        // The lock state is checked first so that only a lock taken here is released. A lock held
        // by the caller is left in place.
        boolean alreadyLocked = readServices.isLocked();
        try
        {
            if (!alreadyLocked)
            {
                readServices.lock(oracleHomePath);
            }
            setPatchModel =
                    readServices.getAdditionalOracleHomeProperty("PATCHING_MODEL");
        }
        catch (Throwable t)
        {
            // Every Throwable, including checked ones, becomes a RuntimeException with the same
            // message and stack trace. The original is not attached as the cause.
            RuntimeException rt = new RuntimeException(t.getMessage());
            rt.setStackTrace(t.getStackTrace());
            throw rt;
        }
        finally
        {
            if (!alreadyLocked)
            {
                readServices.release();
            }
        }

        // Only "snowball", in any case, is passed through, and it keeps its stored casing. Null,
        // empty and any other value give "one-off".
        if (setPatchModel != null && !setPatchModel.equals(""))
        {
            if (setPatchModel.equalsIgnoreCase("snowball"))
            {
                return setPatchModel;
            }
            else
            {
                return "one-off";
            }
        }
        else
        {
            return "one-off";
        }
    }

    /**
     * Builds "<patchgen command> commit|recover -pi|-rb <patchID>". For example, restore=false,
     * apply=true and patchID "123" give "<cmd> commit -pi 123". The restore flag picks the verb
     * and the apply flag picks the switch.
     */
    public static String getPatchgenCommand(String oracleHomePath,
                                            String patchID, boolean apply,
                                            boolean restore) throws
    NoSuchMethodException
    {
        StringBuffer buff = new StringBuffer("OPatchSessionHelper::getPatchgenCommand");
        OLogger.debug(buff);

        if (OPatchEnv.isDesiredHome())
        {
            OPatchProperty opp = new OPatchProperty();
            StringBuffer cmd = new StringBuffer();
            try
            {
                cmd.append(opp.getPatchgenCommand());
                cmd.append(" ");
                if (!restore)
                {
                    cmd.append("commit");
                    cmd.append(" ");
                }
                else
                {
                    cmd.append("recover");
                    cmd.append(" ");
                }
                if (apply)
                {
                    cmd.append("-");
                    cmd.append("pi");
                }
                else
                {
                    cmd.append("-");
                    cmd.append("rb");
                }
                cmd.append(" ");
                cmd.append(patchID);
            }
            catch (NoSuchMethodException e)
            {
                buff =
                        new StringBuffer("OPatchSessionHelper::getPatchgenCommand()\n");
                buff.append("    " + e.getMessage());
                OLogger.debug(buff);
                // The NoSuchMethodException from the property lookup is logged and then passed on
                // unchanged to the caller.
                throw e;

            }
            return cmd.toString();
        }
        else
        {
            buff =
                    new StringBuffer("OPatchSessionHelper::getPatchgenCommnad() returns empty string as a result of non-desried home");
            OLogger.debug(buff);
            // Outside the desired home the command is an empty string, not null, so callers must
            // check for "" before running it.
            return "";
        }
    }

    /*
    * Clubs the archive actions of the included components that
    * share the same relative archive path.
    */
    public static void clubArchiveActions(PatchObject po)
    {
        OLogger.debug(new StringBuffer("OPatchSessionHelper::clubArchiveActions() called"));
        // The map is local and only finds the first action for each relative archive path. Later
        // actions with that path are clubbed into that first one, and the grouping itself lives in
        // club().
        HashMap archives = new HashMap();
        PatchComponent[] includedComponents = po.getIncludedPatchComponents();
        for (int i = 0; i < includedComponents.length; i++)
        {
            PatchComponent pc = includedComponents[i];
            PatchAction[] applicablePatchActions =
                po.getImmediatePatchActionsToExecuteForComponent(pc);
            for (int j = 0; j < applicablePatchActions.length; j++)
            {
                PatchAction p = applicablePatchActions[j];
                if (p instanceof ArchiveAction)
                {
                    ArchiveAction aa = (ArchiveAction)p;
                    String archive = aa.getRelativeArchivePath();
                    if (archives.containsKey(archive))
                    {
                        ((ArchiveAction)archives.get(archive)).club(aa);
                    }
                    else
                    {
                        archives.put(archive, aa);
                    }
                }
            }
        }
    }

    /*
    * Clubs the archive actions of the included components that
    * share the same relative archive path, skipping filtered actions.
    */
    public static void clubArchiveActions(PatchObject po,
                                          HashSet filteredPatchActions)
    {
        OLogger.debug(new StringBuffer("OPatchSessionHelper::clubArchiveActions() called"));
        HashMap archives = new HashMap();
        PatchComponent[] includedComponents = po.getIncludedPatchComponents();
        for (int i = 0; i < includedComponents.length; i++)
        {
            PatchComponent pc = includedComponents[i];
            PatchAction[] applicablePatchActions =
                po.getImmediatePatchActionsToExecuteForComponent(pc);
            for (int j = 0; j < applicablePatchActions.length; j++)
            {
                PatchAction p = applicablePatchActions[j];
                if (p instanceof ArchiveAction)
                {
                    ArchiveAction aa = (ArchiveAction)p;
                    String archive = aa.getRelativeArchivePath();
                    /* Club only those Actions that have not been filtered out */
                    if (!filteredPatchActions.contains(aa))
                    {
                        if (archives.containsKey(archive))
                        {
                            ((ArchiveAction)archives.get(archive)).club(aa);
                        }
                        else
                        {
                            archives.put(archive, aa);
                        }
                    }
                }
            }
        }
    }

    /*
     * This method populates the clubbedJars Map with jar path as the
     * Key and the corresponding jar actions as the value for the key.
     */
    public static void clubAllOneLevelJarActions(PatchObject po,
            String oracleHomePath, HashSet filteredPatchActions)
    {
        StringBuffer buff = new StringBuffer("OPatchSessionHelper::clubAllOneLevelJarActions() called");
        OLogger.debug(buff);

        PatchComponent[] includedComponents = po.getIncludedPatchComponents();
        PatchAction[] applicablePatchActions = new PatchAction[0];

        int includedLen = includedComponents.length;
        for (int i = 0; i < includedLen; i++)
        {
            PatchComponent pc = includedComponents[i];
            /* Patch Actions are in component level*/
            applicablePatchActions =
                    po.getImmediatePatchActionsToExecuteForComponent(pc);
            for (int j = 0; j < applicablePatchActions.length; j++)
            {
                PatchAction p = applicablePatchActions[j];
                if (p instanceof JarAction)
                {
                    JarAction ja = (JarAction)p;
                    /* Club the jar actions if they are not filtered and in one level */
                    if (!filteredPatchActions.contains(ja))
                    {
                        // Multi-level jar actions are never put into clubbedJars.
                        if (!ja.isMultiLevel())
                        {
                            // The key is the home path, jar path and jar name joined by
                            // File.separator. For example "/u01/home", "lib" and "a.jar" give
                            // "/u01/home/lib/a.jar".
                            StringBuffer key = new StringBuffer(oracleHomePath);
                            key.append(File.separator).
                            append(ja.getJarPath()).
                            append(File.separator).
                            append(ja.getJarName());
                            String jarKey = key.toString();

                            // po.clubbedJars is not cleared here. Each call only adds to what is
                            // already there.
                            if (po.clubbedJars.containsKey(jarKey))
                            {
                                ArrayList presentValue =
                                        (ArrayList)po.clubbedJars.get(jarKey);

                                // Check for duplicates before adding
                                if (!presentValue.contains(ja))
                                {
                                    presentValue.add(ja);
                                } else {
                                    ja.setDuplicate(true);
                                }

                                // Put Action into Jar
                                po.clubbedJars.put(jarKey, presentValue);

                            }
                            else
                            {
                                ArrayList newValue = new ArrayList();
                                newValue.add(ja);
                                po.clubbedJars.put(jarKey, newValue);
                            }
                        } // End of if block -> !ja.isMultiLevel()

                    } //End of if block -> !filtered.contains(ja)
                } // End of if block -> p instanceOf JarAction
            }
        }

        // For Debugging
        /* Let us see if we can merge more actions and patch a jar */
        Set jaSet = po.clubbedJars.keySet();
        // This loop only logs the grouped child paths at FINE level. It changes nothing.
        Iterator itr = jaSet.iterator();
        OLogger.log(OLogger.FINE, "\nLet us see if we can club jar actions and patch.");
        while (itr.hasNext())
        {
            String myKey = (String)itr.next();
            ArrayList listAct = (ArrayList)po.clubbedJars.get(myKey);
            OLogger.log(OLogger.FINE, "Jar Path -> " + myKey);
            OLogger.log(OLogger.FINE, "--- Clubbed Actions for this Jar Path -> ");
            for (int i = 0; i < listAct.size(); i++)
            {
                JarAction ja = (JarAction)listAct.get(i);
                OLogger.log(OLogger.FINE, ja.getChildPath());
            }
            OLogger.log(OLogger.FINE, "\n");
        }
    } // End of the clubAllOneLevelJarActions method


    /*
     * This method populates the clubbedJars Map with jar path as the
     * Key and the corresponding jar actions as the value for the key.
     * ------
     * Same as the overload above, but no action is filtered out.
     */
    public static void clubAllOneLevelJarActions(PatchObject po,
            String oracleHomePath)
    {
        StringBuffer buff = new StringBuffer("OPatchSessionHelper::clubAllOneLevelJarActions() called");
        OLogger.debug(buff);

        PatchComponent[] includedComponents = po.getIncludedPatchComponents();
        PatchAction[] applicablePatchActions = new PatchAction[0];

        int includedLen = includedComponents.length;
        for (int i = 0; i < includedLen; i++)
        {
            PatchComponent pc = includedComponents[i];
            /* Patch Actions are in component level*/
            applicablePatchActions =
                    po.getImmediatePatchActionsToExecuteForComponent(pc);
            for (int j = 0; j < applicablePatchActions.length; j++)
            {
                PatchAction p = applicablePatchActions[j];
                if (p instanceof JarAction)
                {
                    JarAction ja = (JarAction)p;
                    /* Club the jar actions if they are in one level */
                    {
                        if (!ja.isMultiLevel())
                        {
                            StringBuffer key = new StringBuffer(oracleHomePath);
                            key.append(File.separator).
                            append(ja.getJarPath()).
                            append(File.separator).
                            append(ja.getJarName());
                            String jarKey = key.toString();

                            if (po.clubbedJars.containsKey(jarKey))
                            {
                                ArrayList presentValue =
                                        (ArrayList)po.clubbedJars.get(jarKey);

                                // Check for duplicates before adding
                                if (!presentValue.contains(ja))
                                {
                                    presentValue.add(ja);
                                } else {
                                    ja.setDuplicate(true);
                                }

                                // Put Action into Jar
                                po.clubbedJars.put(jarKey, presentValue);

                            }
                            else
                            {
                                ArrayList newValue = new ArrayList();
                                newValue.add(ja);
                                po.clubbedJars.put(jarKey, newValue);
                            }
                        } // End of if block -> !ja.isMultiLevel()

                    }
                } // End of if block -> p instanceOf JarAction
            }
        }

        // For Debugging purposes
        /* Let us see if we can merge more actions and patch a jar */
        Set jaSet = po.clubbedJars.keySet();
        Iterator itr = jaSet.iterator();
        OLogger.log(OLogger.FINE, "\nLet us see if we can club jar actions and patch.");
        while (itr.hasNext())
        {
            String myKey = (String)itr.next();
            ArrayList listAct = (ArrayList)po.clubbedJars.get(myKey);
            OLogger.log(OLogger.FINE, "Jar Path -> " + myKey);
            OLogger.log(OLogger.FINE, "--- Clubbed Actions for this Jar Path -> ");
            for (int i = 0; i < listAct.size(); i++)
            {
                JarAction ja = (JarAction)listAct.get(i);
                OLogger.log(OLogger.FINE, ja.getChildPath());
            }
            OLogger.log(OLogger.FINE, "\n");
        }
    } // End of the clubAllOneLevelJarActions method


    /*
     * This method traverses through all the included components and their
     * respective patch actions and builds the JarActionTree, skipping
     * filtered and duplicate jar actions.
     */
    public static void constructJarActionTree(PatchObject po,
                                              String oracleHomePath,
                                              HashSet filteredPatchActions)
    {
        StringBuffer buff = new StringBuffer("OPatchSessionHelper::constructJarActionTree() called");
        OLogger.debug(buff);

        // Make the JarAction tree empty before building it.
        JarActionTree.getRoot().setChilds(null);

        PatchComponent[] includedComponents = po.getIncludedPatchComponents();
        PatchAction[] applicablePatchActions = new PatchAction[0];

        int includedLen = includedComponents.length;
        for (int i = 0; i < includedLen; i++)
        {
            PatchComponent pc = includedComponents[i];
            applicablePatchActions =
                    po.getImmediatePatchActionsToExecuteForComponent(pc);
            for (int j = 0; j < applicablePatchActions.length; j++)
            {
                PatchAction p = applicablePatchActions[j];
                if (p instanceof JarAction)
                {
                    JarAction ja = (JarAction)p;
                    // isDuplicate is set by clubAllOneLevelJarActions. That method must run first,
                    // or duplicates are added to the tree again.
                    if (!filteredPatchActions.contains(ja) && !ja.isDuplicate())
                    {
                        buff = new StringBuffer("Adding Jar Action: " + ja.toString());
                        OLogger.debug(buff.toString());
                        // Add the jar actions by building the JarActionTree
                        JarActionTree.addJarActionNodes(oracleHomePath, ja,
                                                        JarActionTree.getRoot());
                    }

                }
            }
        }
    }

    // Builds the JarActionTree from all non-duplicate jar actions
    public static void constructJarActionTree(PatchObject po,
                                              String oracleHomePath)
    {
        StringBuffer buff = new StringBuffer("OPatchSessionHelper::constructJarActionTree() called");
        OLogger.debug(buff);

        // Make the JarAction tree empty before building it.
        JarActionTree.getRoot().setChilds(null);

        PatchComponent[] includedComponents = po.getIncludedPatchComponents();
        PatchAction[] applicablePatchActions = new PatchAction[0];

        int includedLen = includedComponents.length;
        for (int i = 0; i < includedLen; i++)
        {
            PatchComponent pc = includedComponents[i];
            applicablePatchActions =
                    po.getImmediatePatchActionsToExecuteForComponent(pc);
            for (int j = 0; j < applicablePatchActions.length; j++)
            {
                PatchAction p = applicablePatchActions[j];
                if (p instanceof JarAction)
                {
                    JarAction ja = (JarAction)p;
                    // Only duplicates are skipped here. Filtered actions are still added.
                    if (!ja.isDuplicate())
                    {
                        buff = new StringBuffer("Adding Jar Action: " + ja.toString());
                        OLogger.debug(buff.toString());
                        // Add the jar actions by building the JarActionTree
                        JarActionTree.addJarActionNodes(oracleHomePath, ja,
                                                        JarActionTree.getRoot());
                    }

                }
            }
        }
    }

    public static void processOCM(IIPMReadServices readServices, String oracleHomePath) throws OCMException , Exception
    {
        StringBuffer buff = new StringBuffer("OPatchSessionHelper::processOCM()");
        OLogger.debug(buff);

        // No configuration needed in SDK mode
        if( OPatchEnv.isOPatchSDKMode()  ) {
            OLogger.justlog(OLogger.INFO, "OCM install-config is skipped for SDK mode.");
            // Just return back
            return;
        }

        int homePatchingModel = PatchingModel.returnModelCode(oracleHomePath);
        // model code 2 is a snowball home
        if(homePatchingModel == 2)
        {
          OLogger.justlog(OLogger.INFO,"OCM install-config is skipped as the home is 'snowball'.");
          return;
        }

        try
        {
            // Rules decides whether the middleware home or only the Oracle home is used to
            // configure OCM.
            if(Rules.shouldDoMiddlewareHomeOCM())
            {
                OLogger.justlog(OLogger.INFO, "Need to look into Middleware Home to configure OCM");
                String mwHome = OPatchFmwEnv.getMwHome();
                SCM.processMiddlewareOCM(mwHome, oracleHomePath, readServices);
            } else {
                OLogger.justlog(OLogger.INFO, "Need to look only in the OUI based Oracle Home to configure OCM");
                SCM.processOCM(oracleHomePath);
            }


        }
        catch(OCMException excep)
        {
            // OCMException reaches the caller. Any other exception is only logged, and the method
            // then returns normally.
            throw excep;
        }
        catch (Exception e)
        {
            OLogger.printStackTrace(e);
        }
        finally {
            // Delete the ocmRespFile from .patch_storage location
            if (OPatchEnv.isOcmRespFileDelete())
            {
                StringBuffer ocmRespFile = new StringBuffer();
                ocmRespFile.append(OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath)).
                append(File.separator).append("ocmRespFile");
                boolean ocmDelSuccess =
                        SCM.deleteResponseFile(ocmRespFile.toString());
                if (!ocmDelSuccess)
                {
                    // Log saying could not delete response file
                    OLogger.printlnOnLog(OLogger.INFO,
                                         OLogger.getString("OUI-67299",
                                                new Object[] { ocmRespFile.toString() }));
                }
            }
        }
    }

}
