/*
 * Reads a patch's metadata from a patch location and prints its properties to the console.
 * OPatchEnv flags choose which sections appear, and the query-all flag shows every section.
 * process decides whether processSingle runs once or twice, based on whether the patch is
 * online-only or a hybrid online patch. processSingle records the patch location in OPatchEnv,
 * checks the patch (engineered-system, composite and ship-home checks), then loads a OneOffEntry
 * and passes its fields to private print helpers. Each helper builds a StringBuffer and emits it
 * with one OLogger.printlnOnConsole call, usually only when its input is non-null and non-empty.
 */
package oracle.opatch;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;

import oracle.opatch.opatchactions.DeleteAction;
import oracle.opatch.opatchfafmw.OPatchFmwDS;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchprereq.PQSession;
import oracle.opatch.opatchprereq.PrereqAPI;
import oracle.opatch.opatchprereq.PrereqResult;
import oracle.opatch.patchverbs.ParserObject;

/**
 * Query command session; the name and read-only flag go straight to OPatchSession, and the Help
 * interface lets the session show its own usage text.
 */
public class QuerySession extends OPatchSession implements Help{
    protected QuerySession(String name, boolean readOnly){
        super(name,readOnly);
    }

    /**
     * Prints the message line, then one indented line per name and version, so a name with
     * versions "1" and "2" gives "   name:  1" and "   name:  2". Callers check the array for null
     * and empty first, and each list element is cast to String.
     */
    private static void printNameVersionPairList(OneOffEntry.NameVersionPair[] in, String inMessage){
        StringBuffer buff = new StringBuffer("");
        OLogger.printlnOnConsole(inMessage);
        for(int i = 0; i < in.length; i++){
            String x = in[i].getName();
            ArrayList yArray = in[i].getVersions();
            for(int j = 0; j < yArray.size(); j++) {
                buff.append("   ");
                buff.append(x);
                buff.append(":  ");
                buff.append((String)yArray.get(j));
                buff.append("\n");
            }
        }
        OLogger.printlnOnConsole(buff.toString());
    }

    /**
     * Prints nothing for a null or empty description; the same guard is used by the model,
     * language, type, family and startup-mode helpers below.
     */
    private static void printPatchDescription(String desc){
        StringBuffer buff = new StringBuffer("");
        if (desc != null && !desc.equals("")){
            buff.append(" Patch description: \"" + desc + "\"\n");
            OLogger.printlnOnConsole(buff.toString());
        }
    }

    /**
     * Quotes the model string as stored, without checking it against known models.
     */
    private static void printPatchModel(String patchModel){
        StringBuffer buff = new StringBuffer("");
        if (patchModel != null && !patchModel.equals("")){
            buff.append(" This patch supports the patching model as \"" + patchModel + "\"\n");
            OLogger.printlnOnConsole(buff.toString());
        }
    }

    /**
     * Quotes the language string as stored, with the same null-or-empty guard as the description.
     */
    private static void printPatchLanguage(String patchLanguage){
        StringBuffer buff = new StringBuffer("");
        if (patchLanguage != null && !patchLanguage.equals("")){
            buff.append(" This patch supports the language \"" + patchLanguage + "\"\n");
            OLogger.printlnOnConsole(buff.toString());
        }
    }

    /**
     * Wraps the type in quotes inside a sentence, for example "test" becomes: This patch is a
     * "test" patch.
     */
    private static void printPatchType(String patchType){
        StringBuffer buff = new StringBuffer("");
        if (patchType != null && !patchType.equals("")){
            buff.append(" This patch is a \"" + patchType + "\" patch.\n");
            OLogger.printlnOnConsole(buff.toString());
        }
    }

    /**
     * Prints the product family sentence only when a non-empty family string is present.
     */
    private static void printProductFamily(String productFamily){
        StringBuffer buff = new StringBuffer("");
        if (productFamily != null && !productFamily.equals("")){
            buff.append(" This patch belongs to the \"" + productFamily + "\" product family \n");
            OLogger.printlnOnConsole(buff.toString());
        }
    }

    /**
     * Only called by processSingle when the patch reports itself as a sql patch.
     */
    private static void printSqlPatchDatabaseStartupMode(String startupMode){
        StringBuffer buff = new StringBuffer("");
        if (startupMode != null && !startupMode.equals("")){
            buff.append(" This patch is a sql patch, the database startup mode is \"" + startupMode + "\" \n");
            OLogger.printlnOnConsole(buff.toString());
        }
    }

    /**
     * Puts all IDs on one indented line, each followed by a space, so {"11","22"} prints "   11 22
     * " after the message line. There is no null check, so callers pass only non-null, non-empty
     * arrays.
     */
    private static void printPatchIds(String[] patchInput, String inMessage){
        StringBuffer buff = new StringBuffer("");
        OLogger.printlnOnConsole(inMessage);
        buff.append("   ");
        for(int i = 0; i < patchInput.length ; i++){
            buff.append(patchInput[i]);
            buff.append(" ");
        }
        buff.append("\n");
        OLogger.printlnOnConsole(buff.toString());
    }

    /**
     * Turns the product type code into a description: "sa" means stand-alone, "oui" OUI based,
     * "saoui" hybrid, and any other non-empty value is reported as invalid. A null or empty value
     * returns early, so even the header line is not printed.
     */
    private static void printApplicableProduct(String applicableProduct){
        StringBuffer buff = new StringBuffer("\n Applicable Product Type is : ");
        if(applicableProduct == null || applicableProduct.equals("")){
            return;
        }
        else {
            buff.append(applicableProduct);
            if (applicableProduct.equals("sa"))
                buff.append("\n    This patch is a Stand Alone based patch");
            else if (applicableProduct.equals("oui"))
                buff.append("\n    This patch is a OUI based patch");
            else if (applicableProduct.equals("saoui"))
                buff.append("\n    This patch is a hybrid patch");
            else
                buff.append("\n    This patch has an invalid applicable product type");
            buff.append("\n");
            OLogger.printlnOnConsole(buff.toString());
            return;
        }
    }


    /**
     * Prints one "   ID: description" line per bug; a null or empty array prints nothing, not even
     * the header.
     */
    private static void printBugs(Bug[] bugs){
        if (bugs != null && bugs.length > 0){
            StringBuffer buff = new StringBuffer(" List of bugs to be fixed:\n");
            for(int i = 0; i < bugs.length; i++){
                Bug bug = bugs[i];
                String ID = bug.getBugID();
                String desc = bug.getDesc();
                buff.append("   ");
                buff.append(ID); buff.append(": "); buff.append(desc);
                buff.append("\n");
            }
            OLogger.printlnOnConsole(buff.toString());
        }
    }

    private static void printExes(String[] exes){
        if (exes != null && exes.length > 0){
            StringBuffer buff = new StringBuffer(" List of executables affected:\n");
            for(int i = 0; i < exes.length; i++){
                String exe = exes[i];
                buff.append("   ");
                buff.append(exe);
                buff.append("\n");
            }
            OLogger.printlnOnConsole(buff.toString());
        }
    }

    /**
     * Each component becomes "   name:  from:  to:  required", with the boolean appended as true
     * or false, matching the column order given in the header passed by processSingle.
     */
    private static void printUpdateComponents(String header,UpdateComponent[] comps){
        if (comps != null && comps.length > 0){
            StringBuffer buff = new StringBuffer(header);
            for(int i = 0; i < comps.length; i++){
                UpdateComponent uc = comps[i];
                String name = uc.getCompName();
                String fromVer = uc.getFromVersion();
                String toVer = uc.getToVersion();
                boolean isRequired = uc.isRequired();
                buff.append("   ");
                buff.append(name);
                buff.append(":  ");
                buff.append(fromVer);
                buff.append(":  ");
                buff.append(toVer);
                buff.append(":  ");
                buff.append(isRequired);
                buff.append("\n");
            }
            OLogger.printlnOnConsole(buff.toString());
        }
    }

    /**
     * Shared by the optional and required component listings; the caller supplies the header, and
     * each component is shown as its ID and version.
     */
    private static void printComps(String header, PatchComponent[] comps){
        if (comps != null && comps.length > 0){
            StringBuffer buff = new StringBuffer(header);
            for(int i = 0; i < comps.length; i++){
                PatchComponent c = comps[i];
                String name = c.getID();
                String ver = c.getVersion();
                buff.append("   ");buff.append(name);
                buff.append(":  ");buff.append(ver);
                buff.append("\n");
            }
            OLogger.printlnOnConsole(buff.toString());
        }
    }

    private static void printOptionalComps(PatchComponent[] comps){
        String header = " List of optional components:\n";
        printComps(header, comps);
    }

    private static void printRequiredComps(PatchComponent[] comps){
        String header = " List of required components:\n";
        printComps(header, comps);
    }

    /**
     * Only null suppresses the line; an empty string still prints the "Patch created on" label
     * with nothing after it.
     */
    private static void printCreationTime(String time){
        if (time != null){
            StringBuffer buff = new StringBuffer(" Patch created on ");
            buff.append(time);
            OLogger.printlnOnConsole(buff.toString());
        }
    }

    /**
     * Lists the file-level steps of each component's actions under the header, with script actions
     * first when printPrePost is set. The buffer is printed only when comps has entries, so script
     * lines alone never reach the console.
     */
    private static void printActions(String oracleHomePath, String header, String patchLoc, PatchComponent[] comps, boolean printPrePost){
        StringBuffer buff = new StringBuffer(header);
        // The three script checks look at the patch location and run whether or not printPrePost
        // asks for script lines.
        boolean pre = PatchObject.isTherePreScript(patchLoc);
        boolean post = PatchObject.isTherePostScript(patchLoc);
        boolean init = PatchObject.isThereInitScript(patchLoc);
        if (printPrePost){
            if (pre)
                buff.append("   Running a pre-script action\n");
            if (post)
                buff.append("   Running a post-script action\n");
            if (init)
                buff.append("   Running a init-script action\n");
        }

        if (comps != null && comps.length > 0){
            for (int i = 0; i < comps.length; i++){
                PatchComponent c = comps[i];
                PatchAction[] actions = c.getAllActions();
                for (int j = 0; j < actions.length; j++){
                    PatchAction a = actions[j];
                    // Chooses the text by action type: copy, delete, jar, archive and make each
                    // have their own format, and any other action falls back to its toString.
                    if (a instanceof CopyAction){
                        CopyAction ca = (CopyAction)a;
                        String src = ca.getSourceFile();
                        // The destination is the action's parent path resolved against the home
                        // path, which may be the literal placeholder set in processSingle.
                        String dst = ca.getParentFilePath(oracleHomePath);
                        String fileVer = ca.getFileVersion();
                        boolean updateTimeStamp = ca.isUpdateTimeStamp();
                        String diagStr = ca.getFileDiagStr();
                        buff.append("   Copy ");
                        buff.append(src);
                        buff.append(" to ");
                        buff.append(dst);
                        // Version and diagnostic lines are added only when those strings are
                        // non-empty, each on its own indented line below the copy line.
                        if (fileVer != null && !fileVer.equals(""))
                            buff.append("\n     With version \"" + fileVer + "\"");
                        if (updateTimeStamp)
                            buff.append("\n     Update timestamp of all entries recursively");
                        if (diagStr != null && !diagStr.equals(""))
                            buff.append("\n     Diagnostic message: \"" + diagStr + "\"");
                        buff.append("\n");
                    }
                    else if (a instanceof DeleteAction){
                        DeleteAction da = (DeleteAction)a;
                        String src = da.getSourceFile();
                        String dst = da.getParentFilePath(oracleHomePath);
                        String fileVer = da.getFileVersion();
                        buff.append("   Delete ");
                        buff.append(src);
                        buff.append(" to ");
                        buff.append(dst);
                        if (fileVer != null && !fileVer.equals(""))
                            buff.append("\n     With version \"" + fileVer + "\"");
                        buff.append("\n");
                    }
                    else if (a instanceof JarAction){
                        JarAction ja = (JarAction)a;
                        String src = ja.getClassName();
                        // The jar destination is jar path plus separator plus jar name, and the
                        // class name is shown as what the jar is updated with.
                        StringBuffer dstBuff = new StringBuffer(ja.getJarPath());
                        dstBuff.append(File.separator);
                        dstBuff.append(ja.getJarName());
                        String dst = dstBuff.toString();
                        buff.append("   Update ");
                        buff.append(dst);
                        buff.append(" with ");
                        buff.append(src);
                        buff.append("\n");
                    }
                    else if (a instanceof ArchiveAction) {
                        ArchiveAction aa = (ArchiveAction)a;
                        // Archive actions format their own text from the home path, so the output
                        // must already include its own line endings.
                        buff.append(aa.printAction(oracleHomePath));
                    }
                    else if(a instanceof MakeAction){
                        MakeAction ma = (MakeAction)a;
                        // Builds a shell-like line pair; with home "/h", change directory "lib",
                        // make file "a.mk" and target "t" it prints "   cd /h/lib" then "     ;
                        // make -f a.mk t ORACLE_HOME=/h" (the separator depends on the platform).
                        StringBuffer chDir = new StringBuffer(oracleHomePath);
                        chDir.append(File.separator);
                        chDir.append(ma.getChangeDirectory());
                        String makeFile = ma.getMakeFile();
                        String makeTarget = ma.getMakeTarget();
                        buff.append("   cd ");
                        buff.append(chDir.toString());
                        buff.append("\n");
                        buff.append("     ; make -f ");
                        buff.append(makeFile);
                        buff.append(" ");
                        buff.append(makeTarget);
                        buff.append(" ORACLE_HOME=");
                        buff.append(oracleHomePath);
                        buff.append("\n");
                    }
                    else{
                        buff.append(a.toString());
                        buff.append("\n");
                    }
                }
            }
            OLogger.printlnOnConsole(buff.toString());
        }
    }

    /**
     * Required components are listed with the pre, post and init script lines.
     */
    private static void printRequiredActions(String oracleHomePath, String patchLoc, PatchComponent[] comps){
        String header = " List of required actions:\n";
        printActions(oracleHomePath, header, patchLoc, comps, true);
    }

    /**
     * Optional components are listed without the script lines, so scripts are reported once, under
     * the required actions.
     */
    private static void printOptionalActions(String oracleHomePath, String patchLoc, PatchComponent[] comps){
        String header = " List of optional actions:\n";
        printActions(oracleHomePath, header, patchLoc, comps, false);
    }

    /**
     * Prints each platform's ID followed by its description, one per line under the header.
     */
    private static void printPlatforms(Platform[] platforms){
        if (platforms != null && platforms.length > 0){
            StringBuffer buff = new StringBuffer(" List of platforms supported:\n");
            for (int i = 0; i < platforms.length; i++){
                Platform p = platforms[i];
                String ID = p.getID();
                String ver = p.getDesc();
                buff.append("   ");
                buff.append(ID); buff.append(": "); buff.append(ver);
                buff.append("\n");
            }
            OLogger.printlnOnConsole(buff.toString());
        }
    }

    /**
     * When -all is specified, print out all boolean fields; Otherwise, only
     * print out fields that have been specified once(or some of them have
     * been specified).
     * @param patchLocation
     * @param isAll
     */
    public static void printBooleanFields(String patchLocation, boolean isAll){
        // All OneOffEntry flags are read up front, whichever sections end up printed.
        OneOffEntry oneoff = OPatchSDK.getOneOffEntry(patchLocation);
        boolean rolling = oneoff.isRolling();
        boolean fmwRolling = oneoff.isFmwRolling();
        boolean fmwFeatureBearing = oneoff.isFmwFeatureBearing();
        boolean rollbackable = oneoff.isRollbackable();
        oneoff.isTranslatable();
        boolean shutdown = oneoff.isInstanceShutdown();
        boolean isPatchsetUpdate = oneoff.isMiniPatchSet();
        boolean isSqlPatch = oneoff.isSqlPatch();
        StringBuffer buff = new StringBuffer("");
        // Shutdown and rollback lines appear only in query-all mode; there is no single flag for
        // them.
        if(isAll){
            buff.append(" Need to shutdown Oracle instances: ");
            buff.append(shutdown);
            buff.append("\n");
            buff.append(" Patch is roll-backable: ");
            buff.append(rollbackable);
            buff.append("\n");
        }
        // The patchset update line is skipped entirely in NextGen mode, even when query-all is
        // set.
        if(!OPatchEnv.isNextGen()){
            if(OPatchEnv.isPatchsetUpdate() || isAll){
               buff.append(" Patch is a \"Patchset Update\": ");
               buff.append(isPatchsetUpdate);
               buff.append("\n");
            }
        }
        // Both rolling values share one switch, so asking for rolling patch information shows the
        // plain and the FMW flag together.
        if(OPatchEnv.isRollingPatch() || isAll){
           buff.append(" Patch is a rolling patch: ");
           buff.append(rolling);
           buff.append("\n");
           buff.append(" Patch is a FMW rolling patch: ");
           buff.append(fmwRolling);
           buff.append("\n");
        }
        if(OPatchEnv.isFMWFeatureBearingPatch() || isAll){
            buff.append(" Patch is a FMW feature bearing patch: ");
            buff.append(fmwFeatureBearing);
            buff.append("\n");
         }
        
         if(OPatchEnv.isSqlPatch() || isAll){
           buff.append(" Patch is a sql patch: ");
           buff.append(isSqlPatch);
           buff.append("\n");
        }
        // Passes the partly filled buffer on, so these lines and the patch-object lines below
        // reach the console in one print call.
        printPatchObjDepBooleanFields(patchLocation,isAll, buff);
    }
    
    /**
     * Adds the lines whose values come from the PatchObject and its patch inventory rather than
     * from the OneOffEntry. A null buffer is replaced by a new empty one, so the method can also
     * be called on its own.
     */
    public static void printPatchObjDepBooleanFields(String patchLocation,boolean isAll, StringBuffer buff){
    	if(buff == null){
    		buff = new StringBuffer("");
    	}
    	PatchObject po = null;
    	try {
    		po = PatchObject.getInstance(patchLocation);
    	} catch(java.lang.Exception e) {
    		//continue 
    	}
    	// Each section appears when its own OPatchEnv flag or isAll is set, in the fixed order sql
    	// actions, online, portal, auto-enabled, translatable.
    	if(OPatchEnv.isSqlAction() || isAll){
    		buff.append(" Patch has sql related actions: ");
    		buff.append(po.isSqlRelatedActions());
    		buff.append("\n");
    	}
    	if(OPatchEnv.isOnlinePatch() || isAll){
    		buff.append(" Patch is an online patch: ");
    		buff.append(po.isOnlinePatch());
    		buff.append("\n");
    	}
    	if(OPatchEnv.isPortalPatch() || isAll) {
    		buff.append(" Patch is a portal patch: ");
    		buff.append(po.isPortalPatch());
    		buff.append("\n");
    	}
    	if(OPatchEnv.isAutoPatch() || isAll){
    		buff.append(" Patch is an \"auto-enabled\" patch: ");
    		buff.append(po.getPatchInventory().isAuto());
    		buff.append("\n");
    	}
    	if(OPatchEnv.isTranslatablePatch() || isAll){
    		buff.append(" Patch is translatable: ");
    		buff.append(po.getPatchInventory().isTranslatable());
    		buff.append("\n");
    	}
    	
    	// Prints the buffer even when no section was chosen, which gives an empty console line.
    	OLogger.printlnOnConsole(buff.toString());
    }

    /**
     * The deployment header is added only before the first entry, so a null or empty list prints
     * just an empty line. The null test sits in the loop condition and stops the loop before any
     * element is read.
     */
    public static void printDeploymentDetails(OPatchFmwDS.DeployDS[] deployObj){
        StringBuffer buff = new StringBuffer("");
        for(int i=0; deployObj != null && i<deployObj.length; i++) {
           if (i==0) {
               buff.append(" List of J2EE Deployment:\n");
           }
           buff.append(deployObj[i].toString());
           buff.append("\n");
        }
        OLogger.printlnOnConsole(buff.toString());
    }

    /**
     * Prints the comps.xml form of the patch's one-off entry. Any Throwable, including one from
     * loading the patch object, is ignored, so a query-all run still reaches its closing
     * separator.
     */
    public static void printPatchOneOffEntry(String patchLocation){
        PatchObject po = null;
        try {
            po = PatchObject.getInstance(patchLocation);
            String compsEntry = po.getOneOffEntryInCompsXML();
            OLogger.printlnOnConsole("  Possible XML representation of the patch:");
            OLogger.printlnOnConsole(compsEntry);
        }
        catch(Throwable e) {
            //continue.
        }
    }
    /**
     * Always true, so callers can rely on displayHelp for this session.
     */
    @Override
    public boolean helpPresent() {
       return true;
    }

    /**
     * Reads the query_help.txt resource next to this class, one line at a time, and logs it as one
     * block starting with a newline. If any exception occurs, such as the resource not being
     * found, the localized OUI-67108 message naming the file is logged instead.
     */
    @Override
    public void displayHelp() {
       StringBuffer helpM = new StringBuffer("\n");
       try {
           final InputStream is = getClass().getResourceAsStream("query_help.txt");
           final BufferedReader br = new BufferedReader(new InputStreamReader(is));
           String thisLine;
           while((thisLine = br.readLine()) != null) {
               helpM.append(thisLine);
               helpM.append("\n");
           }
           OLogger.println(helpM.toString());
           br.close();
           is.close();
       } catch(Exception e) {
           final String msg = OLogger.getString("OUI-67108", new Object[]{"query_help.txt"});
           OLogger.println(msg);
       }
    }

    /**
     * A plain patch gets one normal pass, and an online-only patch gets only the online pass. A
     * hybrid patch gets both passes when the online flag was not given, and one normal pass when
     * it was. Before the second pass the hybrid part is set to ONLINE on the processor.
     */
    @Override
    public void process(String patchLocation) throws RuntimeException{
        if(!OnlinePatchProcessor.isOnlineOnlyPatch(patchLocation)) {
            processSingle(patchLocation);
        }

        if(OnlinePatchProcessor.isOnlineOnlyPatch(patchLocation) ||
                (OnlinePatchProcessor.isHybridOnlinePatch(patchLocation) &&
                 !OPatchEnv.isOnlinePatch())) {
            OnlinePatchProcessor.setHybridPatchPart(patchLocation, PatchObject.HybridPatchPart.ONLINE);
            processSingle(patchLocation);
        }
    }

    /**
     * Shows one pass of the query for a patch location, after checks that can throw a
     * RuntimeException and, for the engineered-system and composite cases, set exit code 21.
     */
    protected void processSingle(String patchLocation) throws RuntimeException{
        // This path is needed in printRequiredActions() and printOptionalActions().
        try{
            OPatchEnv.setPatchloc(patchLocation);
            // The literal "ORACLE_HOME" is the fallback when looking up the home throws a
            // NullPointerException, so action listings then show the placeholder name instead of a
            // real path.
            String oracleHomePath = "ORACLE_HOME";
            try {
                oracleHomePath = OPatchEnv.getOracleHome();
            }
            catch (NullPointerException e) {
                oracleHomePath = "ORACLE_HOME";
            }
            String[] patchLocs = new String[1];
            boolean isEsysPatch = false;

            // For an engineered-system patch the query stops here: if engineered-system
            // information was asked for, it prints a separator and "true". Otherwise it logs
            // OUI-68011, sets exit code 21 and throws.
            isEsysPatch = OPatchSessionHelper.checkIsEsysPatch(patchLocation);
            if(isEsysPatch)
            {
                if(OPatchEnv.isEngSystemPatch())
                {
                    OLogger.printlnOnConsole("--------------------------------------------------------------------------------");
                    OLogger.println("true");
                    return;
                }
                else
                {
                    OLogger.println(OLogger.getString("OUI-68011"));
                    OPatchEnv.setOpatchExitCode(21);
                    throw new RuntimeException(OLogger.getString("OUI-68011"));
                }
            }
            // Composite patches are not queried here; the message is logged, exit code 21 is set,
            // and the same message is thrown.
            if(PQSession.isComposite(patchLocation))
            {
                OLogger.println(OLogger.getString("OUI-68022"));
                OPatchEnv.setOpatchExitCode(21);
                throw new RuntimeException(OLogger.getString("OUI-68022"));
            }
            boolean validPatch = true;
            patchLocs[0] = patchLocation;
            // Any ship-home check result other than PASSED marks the location as not a valid
            // patch; the error is logged and printed, then thrown.
            PrereqResult resObj = PrereqAPI.checkPatchShipHome(patchLocs);
            if(resObj.getResult() == PrereqResult.ExecuteStatus.PASSED)
            {
               validPatch = true;
            }
            else
            {
                validPatch = false;
            }
            if(! validPatch){
                OLogger.error("OUI-67075", new Object[]{patchLocation, "Input metadata files are missing."});
                StringBuffer buff = new StringBuffer("Patch Location \"");
                buff.append(patchLocation); buff.append("\" doesn't point to a valid patch area.");
                OLogger.printlnOnConsole(buff.toString());
                throw new RuntimeException(buff.toString());
            }
            boolean isAll = OPatchEnv.isQueryAll();

            // Every field is read from the one-off entry before any output, and the print order
            // below is fixed no matter which flags are set.
            OneOffEntry oneoff = OPatchSDK.getOneOffEntry(patchLocation);
            Bug[] bugs = oneoff.getBugsFixed();
            String[] exes = oneoff.getExecutables();
            PatchComponent[] optComps = oneoff.getOptionalComponents();
            PatchComponent[] reqComps = oneoff.getRequiredComponents();
            UpdateComponent[] updateComps = oneoff.getUpdateCompsList();
            String opackTime = oneoff.getCreationDate();
            Platform[] platforms = oneoff.getSupportedPlatforms();
            String header = "--------------------------------------------------------------------------------";
            String applicableProduct = oneoff.getProductType();
            String patchType = oneoff.getPatchType();
            String productFamily = oneoff.getProductFamily();
            String patchModel = oneoff.getPatchModel();
            String patchDesc = oneoff.getPatchDesc();
            String patchLanguage = oneoff.getPatchLanguage();
            String startupMode = oneoff.getSqlPatchDatabaseStartupMode();
            String[] prereqPatchIds = oneoff.getPrereqPatchIDs();
            String[] coreqPatchIds = oneoff.getCoreqPatchIDs();
            String[] overlayPatchIds = oneoff.getOverLayPatchIDs();
            String[] prereqBugIds = oneoff.getPrereqBugIDs();
            OPatchFmwDS.DeployDS[] deployList = oneoff.getDeployList();
            OneOffEntry.NameVersionPair[] pv = oneoff.getProducts();
            OneOffEntry.NameVersionPair[] sc = oneoff.getSystemComponentList();
            OneOffEntry.NameVersionPair[] as = oneoff.getApplicationShutdownList();
            ArrayList<ParserObject> parserObjects = oneoff.getParserObject();
            String msgShutDown = oneoff.getInstanceShutdownMessage();
            // The opening separator is always printed; the closing one is printed only at the end
            // of query-all mode.
            OLogger.printlnOnConsole(header);

            if (OPatchEnv.isDate() || isAll)
                printCreationTime(opackTime);
            if (isAll){
                printPatchDescription(patchDesc);
                printApplicableProduct(applicableProduct);
            }
            // Always called; it decides for each line whether its flag or isAll applies.
            printBooleanFields(patchLocation,isAll);

            if(OPatchEnv.isOS() || isAll){
                printPlatforms(platforms);
            }
            // Prerequisite, corequisite, overlay and prereq bug lists have no flags of their own
            // and appear only in query-all mode, and only when non-empty.
            if(prereqPatchIds != null && prereqPatchIds.length != 0){
                if (isAll)
                    printPatchIds(prereqPatchIds, " List of prereq patches: ");
            }
            if(coreqPatchIds != null && coreqPatchIds.length != 0){
                if (isAll)
                    printPatchIds(coreqPatchIds, " List of corequisite patches: ");
            }
            if(overlayPatchIds != null && overlayPatchIds.length != 0){
                if (isAll)
                    printPatchIds(overlayPatchIds, " List of overlay patches: ");
            }
            if(prereqBugIds != null && prereqBugIds.length != 0){
                if (isAll)
                    printPatchIds(prereqBugIds, " List of prereq bugs: ");
            }
            // Called without a flag check; the helper itself prints only an empty line when there
            // are no deployments.
            printDeploymentDetails(deployList);
            if(OPatchEnv.isBaseBug() || isAll){
                printBugs(bugs);
            }
            // An engineered-system query on a patch that is not one ends here with "false", after
            // the date, boolean, platform, deployment and bug sections for any flags that were
            // also set.
            if(OPatchEnv.isEngSystemPatch()){
                OLogger.println("false");
                return;
            }
            if(OPatchEnv.isPatchType() || isAll){
                printPatchType(patchType);
            }
            if(OPatchEnv.isProductFamily() || isAll){
                printProductFamily(productFamily);
            }
            if(OPatchEnv.isPatchModel() || isAll){
                printPatchModel(patchModel);
            }
            if(OPatchEnv.isPatchLanguage() || isAll){
                printPatchLanguage(patchLanguage);
            }
            if (isAll)
                printExes(exes);
            if(sc != null && sc.length != 0){
                if (isAll)
                    printNameVersionPairList(sc, " List of system components: ");
            }
            if(as != null && as.length != 0){
                if (isAll)
                    printNameVersionPairList(as, " Application components shut down list: ");
            }
            if(pv != null && pv.length != 0){
                if (isAll)
                    printNameVersionPairList(pv, " List of (product,version) pairs: ");
            }
            if(msgShutDown != null && !msgShutDown.equals("")){
                if (isAll){
                    StringBuffer buff = new StringBuffer(" Shut down Message: ");
                    buff.append("\n");
                    buff.append("   ");
                    buff.append(msgShutDown);
                    buff.append("\n");
                    OLogger.printlnOnConsole(buff.toString());
                }
            }
            // A patchset update lists its upgradable components. Otherwise the explanation appears
            // only when the update-component flag was given explicitly, so query-all alone prints
            // nothing for non-patchset patches.
            if(OPatchEnv.isUpdateComponent() || isAll){
                if(oneoff.isMiniPatchSet() ){
                    printUpdateComponents(" List of Components to be upgraded (name,fromVersion,toVersion,required): \n", updateComps);
                }
                else if(OPatchEnv.isUpdateComponent()){
                    OLogger.printlnOnConsole(" This is not a Patchset Update. So, there are no components to be upgraded.\n");
                }
            }
            // The startup mode is shown only when the patch itself is a sql patch and either the
            // sql flag or query-all is set.
            if((OPatchEnv.isSqlPatch() || isAll) && oneoff.isSqlPatch()) {
                printSqlPatchDatabaseStartupMode(startupMode);
            }
            // Optional components are listed before required ones, each under its own header.
            if(OPatchEnv.isComponent() || isAll){
                printOptionalComps(optComps);
                printRequiredComps(reqComps);
            }
            // Sections shown only in query-all mode: required and optional actions, automation
            // elements, the XML form of the entry, and the closing separator.
            if (isAll){
                printRequiredActions(oracleHomePath, patchLocation, reqComps);
                printOptionalActions(oracleHomePath, patchLocation, optComps);
                if(parserObjects != null){
                	try {
                	   printAutomationElements(parserObjects);
                	}
                	catch (Exception e){
                		//to make sure we don't stop query -all.
                	}	
                }
                printPatchOneOffEntry(patchLocation);
                OLogger.printlnOnConsole(header);
            }
        }catch (RuntimeException e) {
            throw e ;
        }
    }

	/**
	 * Prints each parser object's toString on its own console line, in list order.
	 */
	private static void printAutomationElements(ArrayList<ParserObject> parsers) {
		Iterator itr = parsers.iterator();
		while (itr.hasNext()){
			ParserObject parser = (ParserObject)itr.next();
			OLogger.printlnOnConsole(parser.toString());
		}
	}

}
