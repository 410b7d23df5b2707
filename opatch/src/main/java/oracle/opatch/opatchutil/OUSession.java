/*
 * Implements the commands and option handlers of the util subcommand as static methods on one
 * class. Each command takes the Oracle Home path and mostly delegates to another class, rewrapping
 * failures as RuntimeException. Each option handler takes one argument and stores it in UtilEnv or
 * in this class's static fields. checkMethod uses reflection to decide whether a command name maps
 * to a public method here. The patch-base options feed parseBaseDirListFile, which expands
 * directories, zip files and list files into patch locations, narrows them by -id and caches the
 * result until resetPHBaseDir. A second block of static state collects prerequisite outcomes and
 * SDK report entries as 0/1/2 status codes.
 */
package oracle.opatch.opatchutil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.ZipFile;

import oracle.opatch.CompositePatchObject;
import oracle.opatch.Crs;
import oracle.opatch.ExitOPatchException;
import oracle.opatch.FMWHandler;
import oracle.opatch.MergedPatchObject;
import oracle.opatch.OPatchACL;
import oracle.opatch.OPatchEncrypt;
import oracle.opatch.OPatchEnv;
import oracle.opatch.OPatchException;
import oracle.opatch.OPatchFmwEnv;
import oracle.opatch.OPatchSession;
import oracle.opatch.OPatchSessionHelper;
import oracle.opatch.OPatchVersionSpecific;
import oracle.opatch.OneOffEntry;
import oracle.opatch.OnlinePatchException;
import oracle.opatch.OnlinePatchProcessor;
import oracle.opatch.PatchAction;
import oracle.opatch.PatchObject;
import oracle.opatch.PatchObjectUtil;
import oracle.opatch.PostScriptAction;
import oracle.opatch.SCM;
import oracle.opatch.StringResource;
import oracle.opatch.SystemCall;
import oracle.opatch.ZOPErrorMessage;
import oracle.opatch.ZipUtilities;
import oracle.opatch.ipm.IIPMRWServices;
import oracle.opatch.ipm.IPM;
import oracle.opatch.ipm.IPMUtil;
import oracle.opatch.opatchactions.hotpatchAction;
import oracle.opatch.opatchext.SecurePrompter;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchprereq.PQSession;
import oracle.opatch.opatchprereq.PrereqAPI;
import oracle.opatch.opatchprereq.PrereqResult;
import oracle.opatch.opatchsdk.FailedPrereqException;
import oracle.opatch.opatchsdk.IAnalysisReport;
import oracle.opatch.opatchsdk.OPatchAnalysisReport;
import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatch.opatchsdk.OPatchPatchPrereq;
import oracle.opatch.opatchsdk.OPatchTarget;

/***************************************************************************
* This class contains the functions for all of the cmds accessible from UtilSession
***************************************************************************/
public class OUSession
{

    /**
     * Base directory or zip given with -phbasedir. parseBaseDirListFile overwrites it with the
     * extracted directory when it is a zip, so later readers see the extracted tree.
     */
    private static String patchBaseDir;
    /**
     * List file given with -phbasefile, read one patch location per line by parseBaseDirListFile.
     */
    private static String patchBaseFile;

    /* keep track of whether phBaseDir or phBaseFile was provided */
    private static boolean baseDir = false;
    /**
     * Set only by phbasefile; resetPHBaseDir leaves it and patchBaseFile unchanged.
     */
    private static boolean phBaseFile = false;

  /***************************************************************************
      Ctor
 ***************************************************************************/
    private OUSession()
    {
    }

    /**
     * Clears the base-directory choice and the cached location list, so the next
     * parseBaseDirListFile call parses again rather than returning the earlier result.
     */
    public static void resetPHBaseDir()
    {
        patchBaseDir="";
        baseDir=false;
        // parseBaseDirListFile returns this cache without checking which base produced it, so any
        // change of base must clear it.
        cachePatchLocs = null;
    }

    /**
     * True once phbasedir accepted an existing path or setPatchBaseDirProvided was called;
     * parseBaseDirListFile tests it to pick directory mode over list-file mode.
     */
    public static boolean isPatchBaseDirProvided()
    {
        return baseDir;
    }

    /**
     * Sets only the flag; the caller must also set the directory, as checkminimumopatchversion
     * does with setPatchBaseDir.
     */
    public static void setPatchBaseDirProvided()
    {
        baseDir = true;
    }

    /**
     * After a zip base has been parsed this returns the extraction directory, not the zip path the
     * user gave.
     */
    public static String getPatchBaseDir()
    {
        return patchBaseDir;
    }

    /**
     * Sets the directory without raising the flag; pair it with setPatchBaseDirProvided.
     */
    protected static void setPatchBaseDir(String patchLocation)
    {
        patchBaseDir = patchLocation;
    }

    /**
     * Reports whether phbasefile accepted a readable list file.
     */
    public static boolean isPatchBaseFileProvided()
    {
        return phBaseFile;
    }

    /**
     * Path of the list file; parseBaseDirListFile reads it whenever the base-directory flag is not
     * set.
     */
    protected static String getPatchBaseFile()
    {
        return patchBaseFile;
    }

    /**
     * Sets the path without raising phBaseFile, so isPatchBaseFileProvided stays unchanged.
     */
    public static void setPatchBaseFile(String baseFile)
    {
        patchBaseFile = baseFile;
    }

    /**
     * This method returns the patch location.
     */

    public static String getPatchLocation()
    {
        // Picks one location in order of precedence: the -ph location, then the base directory,
        // then the base file; stays null when none applies.
        String patchLoc = null;
        if (OPatchEnv.getPatchloc() != "")
        {
            patchLoc = OPatchEnv.getPatchloc();
        }
        else if(isPatchBaseDirProvided())
        {
            // For a zip base that has already been parsed, this is the extracted directory.
            patchLoc = getPatchBaseDir();
        }
        else if(isPatchBaseFileProvided())
        {
            patchLoc = getPatchBaseFile();
        }
        return patchLoc;
    }

    /**
     * Lists the patches N-Apply would apply in the util context, asks PrereqAPI which of them need
     * auto-rollback, and prints the outcome.
     */
    public static void getautorollback(String oracleHomePath)
    {
        StringBuffer dBuff = null;
        OneOffEntry[] patchesToApply = new OneOffEntry[0];
        try
        {
            dBuff = new StringBuffer("N-Apply: get a list of patches.");
            OLogger.debug(dBuff);
            // Failure to build the list is rewrapped so the caller gets an unchecked exception
            // that still shows where the failure occurred.
            patchesToApply = OPatchUtilHelper.
                                     getPatchesToApply(oracleHomePath, "util");
        }
        catch (Exception e)
        {
            // Keeps only the message and the stack trace; the original exception type and cause
            // are not chained.
            RuntimeException re = new RuntimeException(e.getMessage());
            re.setStackTrace(e.getStackTrace());
            throw re;
        }
        PrereqResult resObj = PrereqAPI.
                checkAutoRollbackPatches(oracleHomePath, patchesToApply);
        // Any status other than PASSED, including NOT_EXECUTED, prints the full result text
        // instead of the no-patches message.
        if (resObj.getResult() != PrereqResult.ExecuteStatus.PASSED)
        {
            OLogger.println(resObj.toString());
        }
        else
        {
            OLogger.println("There are no patches that need to be auto-rollback");
        }
    }

    /**
     * Decides whether a folder is itself one patch rather than a folder of patches. An extracted
     * ESys zip counts at once; an existing non-directory never does; otherwise the folder needs
     * one entry whose name contains "etc" and another containing "files".
     */
    protected static boolean isValidPatchLoc(String loc)
    {
        // Check if the input folder is an extracted ESys zip.
        if (OPatchSessionHelper.checkIsEsysPatch(loc))
            return true;

        // Names are matched as substrings, so "etc_old" counts as etc. Because of the else-if, one
        // name containing both words counts only toward etc. Entries {etc, files} give true; {etc,
        // README} give false.
        boolean hasEtc = false, hasFile = false;

        File f = new File(loc);
        if (f != null && f.exists() == true && f.isDirectory() == false)
        {
            return false;
        }

        String[] entries = f.list();
        for (int i=0; i<entries.length; i++)
        {
            String entry = entries[i];
            if ( entry.indexOf("etc") != -1)
            {
                hasEtc = true;
            }
            else if (entry.indexOf("files") != -1)
            {
                hasFile = true;
            }
        }
        // Both markers are required; one alone is not enough.
        return (hasEtc && hasFile)?true:false;
    }

    /**
     * Only an OPatchPatch instance may obtain the parsed locations; any other caller gets
     * IllegalAccessException. The result is the same cached array that parseBaseDirListFile
     * returns.
     */
    public static String[] parsePatchLocs(Object caller)
            throws IllegalAccessException, FileNotFoundException,
                        IOException, RuntimeException
    {
        if (caller instanceof OPatchPatch)
        {
            return parseBaseDirListFile();
        }
        else
        {
            throw new IllegalAccessException("Permission denied. Access is " +
                                             "available only for OPatchPatch");
        }
    }
    /**
     * Package-visible cache of the last result from parseBaseDirListFile. Commands that call
     * checkComposite and then parse again reuse it, so zip files are not extracted a second time
     * within one run.
     */
    static String[] cachePatchLocs = null;

  /***************************************************************************
     This method parses the given base directory or base file.
 ***************************************************************************/
    protected static String[] parseBaseDirListFile()
                                        throws FileNotFoundException,
                                               IOException,
                                               RuntimeException
    {
        // In directory mode tmpPatchLocs holds the child names still to be examined; patchLocs
        // becomes the final result in both modes.
        String[] patchLocs = null, tmpPatchLocs = null;
        // Records that the base was a zip, so nested zips are extracted inside the already
        // extracted tree instead of into the shared unzip location.
        boolean isBaseDirZipFile = false;
        // The cached array is returned before any flag is read, so a different base takes effect
        // only after resetPHBaseDir.
        if (cachePatchLocs != null)
          return cachePatchLocs;

        // Directory mode runs when the base-directory flag is set; otherwise the list file is
        // read, even if phBaseFile was never set.
        if (isPatchBaseDirProvided())
        {
            String phBaseDir = getPatchBaseDir();

            /* check if the baseDir is a directory or a zip file */
            File patchDir = new File(phBaseDir);
            // A non-directory base must be a zip whose name ends with ".zip"; any other file
            // aborts the parse.
            if (!patchDir.isDirectory())
            {
                // check if zip file.
                if(phBaseDir.endsWith(".zip"))
                {
                    // The zip is extracted under the configured unzip location, and unzip returns
                    // the name of the top-level directory it created.
                    String extractLoc = OPatchEnv.getPatchUnzipLocation();
                    isBaseDirZipFile = true;
                    String topLevelDir;
                    try
                    {
                        // Rethrown unchanged; a failed extraction aborts the whole parse.
                        topLevelDir = ZipUtilities.unzip(phBaseDir, extractLoc);
                    }
                    catch(RuntimeException re)
                    {
                        throw re;
                    }
                    // For extraction root U and top-level directory "p", the working base becomes
                    // U/p.
                    String fullPath = extractLoc + File.separator + topLevelDir;
                    patchDir = new File (fullPath);
                    // The extraction must yield a real directory, otherwise nothing can be listed
                    // below it.
                    if (patchDir.exists() != true || patchDir.isDirectory() != true)
                    {
                        throw new RuntimeException ("Could not extract the given zip file");
                    }
                    // modify the patchBaseDir and phBaseDir variables.
                    patchBaseDir = fullPath;
                    // The local copy must change too, because the child paths built below are
                    // joined to it.
                    phBaseDir = fullPath;
                }
                else
                {
                    OLogger.println("The patch base location should be a directory or a zip file.");
                    throw new RuntimeException("Invalid patch zip file.");
                }
            }

            // Collects the resolved patch directories in order; it becomes the result array.
            ArrayList al = new ArrayList();
            // When the base is itself one patch, it is the only entry, and the empty name array
            // makes the loop below do nothing.
            if (isValidPatchLoc(phBaseDir))
            {
                tmpPatchLocs = new String[0];
                al.add(phBaseDir);
            }
            else
            {
                // Children are sorted as strings so the order is stable: names "10" and "9" give
                // "10" first.
                tmpPatchLocs = patchDir.list();
                Arrays.sort(tmpPatchLocs);
            }

            for (int i = 0; i < tmpPatchLocs.length; i++)
            {
                // Each child is joined to the base, so for base /b and child p1 the candidate is
                // /b/p1.
                String pLoc = phBaseDir + File.separator + tmpPatchLocs[i];
                // The loop classifies each child in turn: zip file, directory, plain file, or
                // anything else.
                File pFile = new File(pLoc);
                // The etc folder of a composite patch holds its composite.xml: it is no patch.
                if (pLoc.equals(PatchObject.getEtcPath(phBaseDir))
                    && new File(CompositePatchObject.getCompositeFilePath(phBaseDir)).exists())
                {
                    continue;
                }
                // A child zip is replaced by the directory its extraction creates; the zip path
                // itself is never returned.
                if (!pFile.isDirectory() && pLoc.endsWith(".zip"))
                {
                    String fullPath;
                    try
                    {
                        // Example: base b.zip extracts to U/top; child U/top/p1.zip then extracts
                        // into U/top, giving U/top/<its top-level directory>.
                        if (isBaseDirZipFile)
                        {
                            String topLevelDir = ZipUtilities.unzip(pLoc, phBaseDir);
                            fullPath = phBaseDir + File.separator + topLevelDir;
                        }
                        else
                        {
                            // For an ordinary base directory the child zip goes to the shared
                            // unzip location instead, so the base directory is left untouched.
                            String extPath = OPatchEnv.getPatchUnzipLocation();
                            String topLevelDir = ZipUtilities.unzip(pLoc, extPath);
                            fullPath = extPath + File.separator + topLevelDir;
                        }
                    }
                    catch(RuntimeException re)
                    {
                        throw re;
                    }
                    pFile = new File (fullPath);
                    // An extraction that creates no directory aborts the parse with a message
                    // naming the zip.
                    if (pFile.exists() != true || pFile.isDirectory() != true)
                    {
                        StringBuffer tBuff = new StringBuffer("The location \"");
                        tBuff.append(pLoc);
                        tBuff.append(
                                "\" is not a valid patch zip file. Its extraction ");
                        tBuff.append("did not create a directory.");

                        OLogger.println(tBuff.toString());
                        throw new RuntimeException(
                                                            tBuff.toString());
                    }
                    // The extracted directory is added, not the zip path.
                    al.add(fullPath);

                }
                else if (pFile.isDirectory())
                {
                    // Subdirectories are added as they are; whether they hold a valid patch is not
                    // checked here.
                    al.add(pLoc);
                }
                else if (pFile.isFile())
                {
                    // Plain non-zip files are only logged and skipped, so notes or readme files
                    // next to patches do no harm.
                    StringBuffer tBuff = new StringBuffer("Ignoring file \"");
                    tBuff.append(pLoc);
                    tBuff.append("\" in the patch directory. ");

                    OLogger.printlnOnLog(tBuff.toString());
                }
                else
                {
                    // Anything that is neither a file nor a directory, such as a path that does
                    // not exist, aborts the whole parse.
                    StringBuffer tBuff = new StringBuffer("The location \"");
                    tBuff.append(pLoc);
                    tBuff.append(
                            "\" is not a directory or a valid patch zip file. ");
                    OLogger.println(tBuff.toString());
                    throw new RuntimeException(
                            "Invalid patch location.");
                }
            }
            // Directory mode ends here; the -id filter below applies to both modes.
            patchLocs = new String[al.size()];
            al.toArray(patchLocs);

        }
        else
        {
            // first check if it is a zip file - if so, throw an exception.
            ZipFile zipFile = null;
            // Opening the base file as a zip decides whether it is an archive; an archive is
            // rejected because this mode needs a text list.
            try
            {
                // If this constructor succeeds the file is a zip; a plain text file makes it throw
                // an IOException instead.
                zipFile = new ZipFile(getPatchBaseFile());
                // Reaching this point means the file opened as a zip, so the rejection below
                // always runs in this case.
                if (null != zipFile)
                {
                    StringBuffer tBuff =
                          new StringBuffer("The location \"");
                    tBuff.append(getPatchBaseFile());
                    tBuff.append("\" is not a valid patch base file. ");
                    OLogger.println(tBuff.toString());
                    throw new RuntimeException(
                                                  "Invalid patch base location.");
                }
            }
            catch (IOException ioe)
            {
                // do nothing, just move to the next peice of code.
            }

            // The reader is kept outside the try so the finally block can close it on every path.
            BufferedReader br = null;
            try
            {
                // Each line of the list file names one location: a patch, a composite patch, an
                // ESys folder, a folder of patches, or a zip of any of these.
                File patchFile = new File(getPatchBaseFile());
                FileReader fr = new FileReader(patchFile);
                br = new BufferedReader(fr);
                String line = null;
                // Holds the expanded locations in the order the lines appear.
                ArrayList al = new ArrayList();
                line = br.readLine();
                while (line !=null)
                {
                    // Blank lines are skipped. The repeat check compares the raw line with what
                    // has been added so far, so a repeated line is skipped only when that exact
                    // text was added, not when its subfolders were.
                    if(!al.contains(line) && !line.equals(""))
                    {
                        /* check if the location is a directory or a zip
                         * file - if it is a zip file, extract it and add
                         * the extracted location rather than the zip file.
                         */
                        File pDir = new File(line);
                        // A line naming a non-directory must be a ".zip" file; anything else
                        // aborts with "Invalid patch location".
                        if (!pDir.isDirectory())
                        {
                            // check if zip file.
                            if(line.endsWith(".zip"))
                            {
                                // The zip is extracted to the shared unzip location, and the line
                                // is then treated as the extracted directory.
                                String extractLoc = OPatchEnv.getPatchUnzipLocation();
                                String topLevelDir;
                                try
                                {
                                    topLevelDir = ZipUtilities.unzip(line, extractLoc);
                                }
                                catch(RuntimeException re)
                                {
                                    throw re;
                                }
                                // For unzip root U and top-level directory "p" the new location is
                                // U/p.
                                String fullPath = extractLoc + File.separator + topLevelDir;

                                pDir = new File (fullPath);
                                // An extraction that creates no directory aborts the whole parse
                                // with a message naming the zip.
                                if (pDir.exists() != true || pDir.isDirectory() != true)
                                {
                                    StringBuffer tBuff = new StringBuffer("The location \"");
                                    tBuff.append(line);
                                    tBuff.append("\" is not a valid patch zip file. Its extraction ");
                                    tBuff.append("did not create a directory.");

                                    OLogger.println(tBuff.toString());
                                    throw new RuntimeException(tBuff.toString());
                                }
                                // modify the line variable.
                                line = fullPath;
                            }
                            else
                            {
                                // A non-directory line that does not end in ".zip" aborts the
                                // parse.
                                StringBuffer tBuff = new StringBuffer("The location \"");
                                tBuff.append(line);
                                tBuff.append("\" is not a directory or a valid patch zip file. ");
                                OLogger.println(tBuff.toString());
                                throw new RuntimeException("Invalid patch location.");
                            }
                        }

                        /* If a composite patch dir or an ESys extracted directory is provided, add the dir
                         * without processing further.
                        */
                        String[] subDirs = pDir.list();
                        // Same etc/files substring test as isValidPatchLoc, applied to the listing
                        // of this one location.
                        boolean hasEtc = false, hasFile = false;
                        // The list call gives null for a location that cannot be listed; the guard
                        // then treats it as having no entries.
                        for (int i = 0; ( subDirs != null) && (i < subDirs.length); i++)
                        {
                            String entry = subDirs[i];
                            if (entry.indexOf("etc") != -1)
                            {
                                hasEtc = true;
                            }
                            else if ( entry.indexOf("files") != -1)
                            {
                                hasFile = true;
                            }
                        }
                        // A location that is one patch, or a composite patch, is added whole
                        // without looking inside.
                        if ((hasEtc && hasFile) || PQSession.isComposite(pDir.toString()))
                        {
                            // This adds the line text, which is the extracted path when the line
                            // named a zip.
                            al.add(line);
                        }
                        // Check if its an extracted ESys zip.
                        else if (OPatchSessionHelper.checkIsEsysPatch(line))
                        {
                            // An extracted ESys folder is also kept whole.
                            al.add(line);
                        }
                        else // Individual patches
                        {
                            // Otherwise the location is a folder of patches: each immediate
                            // subdirectory is added by absolute path, and plain files inside it
                            // are ignored.
                            String absolutePath = pDir.getAbsolutePath();
                            for (int i = 0; ( subDirs != null) && (i < subDirs.length); i++)
                            {
                                String entry = subDirs[i];
                                String eachSubEntry = absolutePath + File.separator + entry;
                                File eachEntry = new File(eachSubEntry);
                                // Subdirectories are not checked for being patches; later loading
                                // of each location decides that.
                                if (eachEntry.isDirectory())
                                    al.add(eachSubEntry);
                            }
                        }
                    }
                    // Reads the next line; a null ends the loop at end of file.
                    line = br.readLine();
                }
                // List mode ends here; the combined -id filter follows.
                patchLocs = new String[al.size()];
                al.toArray(patchLocs);
            }
            catch (IOException ioe)
            {
                // Read errors pass to the caller unchanged, and the finally block still closes the
                // reader.
                throw ioe;
            }
            finally
            {
                // br stays null if the file could not be opened, so closing is skipped in that
                // case.
                if (br != null)
                {
                    br.close();
                }

            }
        }

        // Restrict the list to the patch IDs given by the -id option
        try
        {
            // In auto mode the -id list is not applied and every parsed location is kept.
            if (!OPatchEnv.getisAuto())
            {
                // Holds the IDs given by -id, or null when the option was not used.
                String[] selectedList = OPatchEnv.getUserSuppliedPatchIDs();
                boolean sListOK = false;
                boolean isPatchIDListOk = true;
                StringBuffer consolidateErrorMsg = new StringBuffer("");

                // With no IDs given, the parsed list stays as it is.
                if (selectedList != null && selectedList.length != 0)
                {
                    // Result built in -id order: the outer loop runs over IDs and the inner loop
                    // over locations. With -id 2,1 and locations [A(1), B(2)] the result is [B,
                    // A].
                    ArrayList sList = new ArrayList();
                    // Always equals the size of sList, so each add below appends at the end.
                    int count = 0;
                    // A location that matches two of the given IDs is added once for each of them.
                    for (int i = 0; i < selectedList.length; i++)
                    {
                        // Reset for each ID, so each ID is judged on its own matches.
                        sListOK = false;
                        StringBuffer fBuff = new StringBuffer(
                                "Process only patch IDs ");
                        fBuff.append("given by -id option.");
                        // Compared with each location's patch ID exactly, so case and leading
                        // zeros matter.
                        String sid = selectedList[i];
                        OLogger.printlnOnLog(fBuff.toString());

                        // Every location is loaded again for every ID, so the cost grows with the
                        // number of IDs times the number of locations.
                        for (int j = 0; j < patchLocs.length; j++)
                        {
                            String loc = patchLocs[j];
                            PatchObject po = null;
                            try
                            {
                                // A location that cannot be loaded logs its stack trace and simply
                                // matches no ID; it does not abort the filter.
                                po = PatchObject.getInstance(loc);
                            }
                            catch (Exception e)
                            {
                                // Only the stack trace is logged; po stays null so both match
                                // tests below are skipped.
                                OLogger.printStackTrace(e);
                                po = null;
                            }
                            // Matches either the exact patch ID, or a translation whose ID starts
                            // with "<originalID>_<language>". For example, original 123 with
                            // language "ja" matches ID "123_ja...". A translation matches only
                            // when the ID given is its original ID or "<originalID>_<language>".
                            if (po != null && sid.equals(po.getPatchID()))
                            {
                                // count equals sList's size, so this appends at the end.
                                sList.add(count, loc);
                                count++;
                                sListOK = true;
                            }
                            // case for translated patches
                            else if (po != null && po.getPatchInventory().mayBeTranslation())
                            {
                                // Example: original 123 with language ja gives langId "123_ja";
                                // the location is kept when the ID given is 123 or 123_ja and its
                                // own ID starts with "123_ja".
                                String id = po.getOriginalPatchID();
                                String lang = po.getPatchInventory().getPatchLanguage();
                                String langId = id + "_" + lang;
                                // The prefix test keeps a translation of another original out even
                                // when the language matches.
                                if ((sid.equals(id) || sid.equals(langId)) && po.getPatchID().startsWith(langId))
                                {
                                    sList.add(count, loc);
                                    count++;
                                    sListOK = true;
                                }
                            }
                        }
                        // Every ID is checked before failing, so one exception lists each ID that
                        // matched nothing.
                        if (!sListOK)
                        {
                            // Only marks the failure; the loop goes on to the remaining IDs so all
                            // are reported together.
                            isPatchIDListOk = false;
                            consolidateErrorMsg.append("\nPatch ");
                            consolidateErrorMsg.append("\"" + sid + "\"").
                                append(" is invalid (or) doesn't exist among" +
                                       " the given individual patches.");
                        }
                    }
                    // A single unmatched ID rejects the whole run; the partial list is not
                    // returned.
                    if (!isPatchIDListOk)
                    {
                        consolidateErrorMsg.append(
                                "\nPlease specify a list of patch IDs ");
                        consolidateErrorMsg.append(
                                "separated by commas without spaces.");
                        OLogger.printlnOnLog(consolidateErrorMsg.toString());
                        // Thrown as FileNotFoundException, so callers that handle only that
                        // checked exception still see the combined message.
                        throw new FileNotFoundException(
                                consolidateErrorMsg.toString());
                    }

                    // The filtered list replaces the parsed one and is what gets cached below.
                    patchLocs = new String[sList.size()];
                    // Logs the chosen locations in the order they were collected.
                    OLogger.printlnOnLogAndVerbose(
                            "The selected list of patches to apply by " +
                            "'id' option are: " + sList.toString());
                    sList.toArray(patchLocs);
                }
            }
        }
        catch (FileNotFoundException fe)
        {
            // Rethrown unchanged. Declared separately from IOException, though both end in the
            // same rethrow.
            throw fe ;
        }
        catch (IOException e)
        {
            // Any other I/O failure from loading patches also propagates unchanged.
            throw e ;
        }

        // Process online patches
        OnlinePatchProcessor.handleOnlinePatch(patchLocs);

        // The array cached here is the same one handed to the online-patch handler just above, so
        // any change that call makes to its entries is what later callers see.
        cachePatchLocs = patchLocs;
        // Callers share this array with the cache, so writing to it changes what later calls
        // return.
        return patchLocs;
    }

  /***************************************************************************
      Check to see if method is allow to be launched
 ***************************************************************************/
    public static boolean checkMethod(String methodName)
    {
        // Accepts a command name only if it matches, ignoring case, the name of a public method
        // visible on this class and is not listed in OPatchVersionSpecific.DISABLED_UTILS.
        // "NApply" therefore matches napply.
        boolean foundFlag = false;
        try
        {
            // get the class name OUSession, get it's public methods, and see
            // if methodName is one of them.
            // If it is, leave foundFlag as true, else false.
            Class chkClass = Class.forName(OUSession.class.getName());
            // getMethods also returns public methods inherited from Object and the helper methods
            // here, so names like "isComposite" also pass this test.
            Method[] methods = chkClass.getMethods();
            for (int i=0; i<methods.length; i++)
            {
                // The first name match ends the scan through the break below; overloads of the
                // same name change nothing.
                if (methods[i].getName().equalsIgnoreCase(methodName))
                {
                    foundFlag = true;
                }
                // The disabled list is consulted only after a match, so a disabled name that also
                // matches no method still gives false.
                if (foundFlag)
                {
                    // Disabled names are compared ignoring case, the same way as the method names.
                    for(int di =0; di<OPatchVersionSpecific.DISABLED_UTILS.length; di++)
                    {
                        if (methodName.equalsIgnoreCase(OPatchVersionSpecific.DISABLED_UTILS[di]))
                        {
                            return false;
                        }
                    }
                    // Stops at the first match; later methods are not examined.
                    break;
                }
            }
        }
        catch (Exception e)
        {
            // Any reflection failure is treated as "not a command" rather than passed to the
            // caller.
            return false;
        }
        return foundFlag;
    }

    /*
     * Check if a util command is Read Only.
     */
    public static boolean isReadOnly(String methodName)
    {
        // Read-only status comes only from StringResource.READ_ONLY_UTILS, compared ignoring case;
        // an unlisted name is treated as not read-only.
        for (int i=0; i<StringResource.READ_ONLY_UTILS.length; i++)
        {
            if (methodName.equalsIgnoreCase(StringResource.READ_ONLY_UTILS[i]))
                return true;
        }
        return false;
    }

  /***************************************************************************
      Default option handler.
 ***************************************************************************/
    public static void defaultOption(String oracleHomePath)
    {
        // Handles a command with no matching method by always throwing; the message quotes the
        // Oracle Home, not the option name.
        StringBuffer buff = new StringBuffer("Unknown option on Oracle Home ");
        buff.append("\"");
        buff.append(oracleHomePath);
        buff.append("\"");
        throw new RuntimeException(buff.toString());
    }

    /***************************************************************************
    Default argument handler.
    ***************************************************************************/
    public static void defaultArgument(String arg)
    {
        // Unknown arguments are only logged at FINE level, so they never stop a run.
        OLogger.log(OLogger.FINE, "OUSession::defaultArgument(), arg = " + arg);
    }


  /***************************************************************************
      UTIL ONLY
 ***************************************************************************/
  /***************************************************************************
      General executable cmds
 ***************************************************************************/
    public static void installocm(String oracleHomePath)
                                          throws RuntimeException
    {
        // get this lock object here so that we know that we need to
        // free it in the finally block.
        IIPMRWServices rwServices = IPM.INSTANCE.getRWServices();
        // Records whether the inventory was locked before this call, so the finally block releases
        // only a lock taken here and leaves a caller's lock in place.
        boolean alreadyLocked = rwServices.isLocked();
        try
        {
            // Locks the inventory for the given home only when no one holds it yet.
            if (!alreadyLocked)
            {
                rwServices.lock(oracleHomePath);
            }

            // The directory OPatch runs from comes from a system property and is passed to the
            // platform-specific check.
            String curWorkDir = System.getProperty("OPatch.RUNNING_DIR");
            // Missing bundled OCM bits only produce a notice; processing continues.
            if (!SCM.isPlatformSpecific(curWorkDir, oracleHomePath))
            {
                OLogger.println("\nOPatch is not bundled with OCM install bits.");
            }
            /*
             * validate the OCM keyword before setting it
             */
            OPatchSessionHelper.validateOCMOption(oracleHomePath, rwServices);
            // Validation runs first, so an invalid OCM option stops the command before any OCM
            // processing starts.
            OPatchSessionHelper.processOCM(rwServices, oracleHomePath);
        }
        catch(Exception e)
        {
            // Exceptions keep their message and stack trace in a new RuntimeException.
            RuntimeException re = new RuntimeException(e.getMessage());
            re.setStackTrace(e.getStackTrace());
            throw re;
        }
        catch (Throwable t)
        {
            // Errors and other Throwables keep only their message; their stack trace is lost.
            throw new RuntimeException(t.getMessage());
        }
        finally
        {
            // Runs on success and on failure, so a lock taken here never outlives the call.
            if (!alreadyLocked)
            {
                rwServices.release();
            }
        }
        // Printed only on success, because every failure above throws.
        OLogger.println("\nPlease refer log file for details of this util operation.");
    }

    public static void loadxml(String oracleHomePath)
                                     throws RuntimeException
    {
        // Validates the util XML input through XmlValidator for the given home and prints a
        // confirmation when no exception is thrown.
        try
        {

            XmlValidator.validateXMLFile(oracleHomePath);
            OLogger.println("UtilSession: XML file is OK.");
        }
        catch(RuntimeException e)
        {
            throw (e);
        }
    }

    public static void checkminimumopatchversion(String oracleHomePath)
    {
        // Checks whether the patch at -ph, or each constituent of a composite at -ph, accepts the
        // OPatch version the user gave, and prints true or false.
        PatchObject po = null;
        String userInputVersion = "";
        boolean isComposite = false;
        PatchObject[] pos = null;
        try
        {
            // The -ph location is used directly; the base-directory options are not consulted
            // here.
            String patchLocation = OPatchEnv.getPatchloc();
            userInputVersion = OPatchEnv.getUserInputVersion();
            // The path returned here exists only for a composite patch, so its existence decides
            // the branch below.
            String compositeXmlLoc = CompositePatchObject.validateComposite(patchLocation);
            File compositeXml = new File(compositeXmlLoc);
            if (compositeXml.exists())
            {
                isComposite = true;
                // Side effect: the composite becomes the base directory for the rest of the run,
                // so later base-directory users see it as well.
                setPatchBaseDirProvided();
                setPatchBaseDir(patchLocation);
                // Constituent locations come from the shared parser, so a cached list from an
                // earlier parse would be reused.
                String[] patchLocs = parseBaseDirListFile();
                pos = new PatchObject[patchLocs.length];
                for(int j = 0; j < pos.length; j++)
                {
                    // One PatchObject is built for each constituent location, in parse order.
                    pos[j] = PatchObject.getInstance(patchLocs[j]);
                    // A null or empty version is rejected before any check is attempted.
                    if(userInputVersion == null || userInputVersion.equals(""))
                    {
                        throw new RuntimeException("The input version is empty. " +
                                                   "Please give proper input version.");
                    }

                    // A location that yields no object aborts with advice to check it with 'opatch
                    // query'.
                    if(pos[j] == null)
                    {
                        throw new RuntimeException(
                                 "OPatch was not able to create a PatchObject " +
                                 "from the input location. Please check if it " +
                                 "is a valid patch using 'opatch query'");
                    }
                }
            }
            else
            {
                // Non-composite path: one PatchObject from the -ph location.
                po = PatchObject.getInstance(patchLocation);
                if(userInputVersion == null || userInputVersion.equals(""))
                {
                        throw new RuntimeException("The input version is empty. " +
                                                   "Please give proper input version.");
                }

                if(po == null)
                {
                    throw new RuntimeException(
                                "OPatch was not able to create a PatchObject " +
                                "from the input location. Please check if it " +
                                "is a valid patch using 'opatch query'");
                }
            }
        }
        catch (Throwable t)
        {
            // Every failure prints error message 49 and the cause's message, then rethrows with
            // the original stack trace.
            RuntimeException re = new RuntimeException(t.getMessage());
            ZOPErrorMessage.printErrorMessage(49);
            OLogger.println(t.getMessage());
            re.setStackTrace(t.getStackTrace());
            throw re;
        }

        try
        {
            PrereqResult resObj = null;
            // Both branches call the same prerequisite with an array of patches; a single patch is
            // wrapped in a one-element array.
            if(isComposite)
            {
                resObj = PrereqAPI.checkOPatchMinVersionRequirement(
                                      oracleHomePath, pos, userInputVersion);
            }
            else
            {
                resObj = PrereqAPI.checkOPatchMinVersionRequirement(
                                      oracleHomePath,
                                      new PatchObject[]{po},
                                      userInputVersion);
            }

            // PASSED prints true and FAILED prints false; any other status prints error 49 and
            // returns without throwing.
            if (resObj.getResult() == PrereqResult.ExecuteStatus.PASSED)
            {
                OLogger.println("Is patch compatible with the given user input version? : true");
            }
            else if (resObj.getResult() == PrereqResult.ExecuteStatus.FAILED)
            {
                OLogger.println("Is patch compatible with the given user input version? : false");
            }
            else
            {
                // Reached for a result that neither passed nor failed; no exception follows.
                ZOPErrorMessage.printErrorMessage(49);
            }
        }
        catch (Throwable t)
        {
            RuntimeException re = new RuntimeException(t.getMessage());
            ZOPErrorMessage.printErrorMessage(49);
            OLogger.println(t.getMessage());
            re.setStackTrace(t.getStackTrace());
            throw re;
        }
        OLogger.println("UtilSession: checkMinimumOPatchVersion done.");
    }

    public static void lsinvrac(String oracleHomePath)
    {
        // Delegates to LsSession; the "done" line appears only when no exception was thrown.
        try
        {
            LsSession.lsinvrac(oracleHomePath);
            OLogger.println("UtilSession: lsInvRac done.");
        }
        catch(RuntimeException e)
        {
            throw e;
        }
    }

    /**
     * Prompts for a value without echo through SecurePrompter, encrypts it with OPatchEncrypt
     * using the Oracle Home, and prints the result. Silent mode returns at once, because the
     * prompt needs a user.
     */
    public static void encryptvalue(String oracleHomePath) {
        if (OPatchEnv.isSilent()) {
            OLogger.println("This operation cannot be invoked in 'silent' mode.");
            return;
        }
        // The prompter returns a char array, which is then copied into a String for the encrypt
        // call.
        char[] input = SecurePrompter.readResponse("Please enter the value to be encrypted");
        String sinput = new String(input);
        try {
        // The ENCRYPT operation code selects encryption; the home path is handed to the encrypt
        // routine as well.
        String soutput = OPatchEncrypt.performOperation(OPatchEncrypt.ENCRYPT,sinput,oracleHomePath);
            OLogger.println("Encrypted value is :" + soutput);
        } catch (RuntimeException x)
        {
            throw x;
        }
    }

    public static void updateopatchversion(String oracleHomePath)
    {
        // Delegates the version update to UpdateVersion; failures pass through unchanged.
        try
        {
            UpdateVersion.upgradeCompVersion(oracleHomePath);
        }
        catch(RuntimeException e)
        {
            throw e;
        }
    }

    public static void applysql(String oracleHomePath)
                                      throws RuntimeException, Exception
    {
        // Composite patches are rejected before any SQL runs, because checkComposite throws for
        // them.
        try
        {
            checkComposite();
            // SQL is applied only after the composite check has passed.
            ApplyRollbackSql.applySql(oracleHomePath);
            OLogger.println("UtilSession: applySql done.");
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw e;
        }
    }

    public static void rollbacksql(String oracleHomePath)
                                                   throws RuntimeException, 
                                              Exception
    {
        // Same order as applysql: the composite check first, then the SQL rollback.
        try
        {
            checkComposite();
            ApplyRollbackSql.rollbackSql(oracleHomePath);
            OLogger.println("UtilSession: rollbackSql done.");
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw e;
        }
    }

    public static void lsfiles(String oracleHomePath)
    {
        // Delegates the file listing to LsSession.
        try
        {
            LsSession.lsfiles(oracleHomePath);
            OLogger.println("UtilSession: lsFiles done.");
        }
        catch(RuntimeException e)
        {
            throw e;
        }
    }

    public static void lsinvfiles(String oracleHomePath)
    {
        // Delegates the inventory file listing to LsSession.
        try
        {
            LsSession.lsinvfiles(oracleHomePath);
            OLogger.println("UtilSession: lsInvFiles done.");
        }
        catch(RuntimeException e)
        {
            throw e;
        }
    }

    public static void napply(String oracleHomePath) throws Throwable
    {
        // Any Throwable from NApply reaches the caller unwrapped; success is only logged, not
        // printed.
        NApply.process(oracleHomePath);
        OLogger.printlnOnLog("UtilSession: N-Apply done.");
    }

    public static void nrollback(String oracleHomePath)
    {
        // Runs N-Rollback; both exception types are rethrown as they are, and success is only
        // logged.
        try
        {
            NRollback.process(oracleHomePath);
            OLogger.printlnOnLog("UtilSession: N-Rollback done.");
        }
        catch(ExitOPatchException e)
        {
            throw e;
        }
        catch(RuntimeException e)
        {
            throw e;
        }
    }

    public static void runlocalmake(String oracleHomePath)
    {
        // Delegates the local make run to MakeSession.
        try
        {
            MakeSession.runLocalMake(oracleHomePath);
            OLogger.println("UtilSession: runLocalMake done.");
        }
        catch(RuntimeException e)
        {
            throw e;
        }
    }

    public static void runpostscript(String oracleHomePath)
    {
        // Runs the post script of the -ph patch in deploy mode; a missing script is logged and the
        // command returns normally.
        try
        {
            // Only -ph is read; the base-directory options are ignored here.
            String patchLoc = OPatchEnv.getPatchloc();
            if(patchLoc == null || patchLoc.equals("")) {
                throw new RuntimeException("Please use '-ph' option to point to the patch location.");
            }
            // The script path is derived from the patch location, then checked for existence
            // below.
            String postScriptLoc = PatchObject.getPostScriptFilePath(patchLoc);
            // The action object is built before the existence check, so it exists even when the
            // method then returns early.
            PostScriptAction postScript = new PostScriptAction(postScriptLoc);

            File postScriptFile = new File(postScriptLoc);
            // No script means nothing to run; message OUI-67333 is logged and the method returns
            // without error.
            if (postScriptFile.exists() == false)
            {
                OLogger.printlnOnLog(OLogger.INFO, "OUI-67333");
                return;
            }

            OLogger.println("Executing post script \"" + postScriptLoc + "\"...");
            // The patch is loaded to obtain its ID, which both the argument lookup and the script
            // call need.
            PatchObject po = PatchObjectUtil.loadPatch(patchLoc);
            String patchID = po.getPatchID();
            // The argument passed to the script is derived from the patch ID for the deploy case.
            String arg = OPatchSessionHelper.getPostScriptActionArgumentForDeploy(patchID);
            StringBuffer dBuff = new StringBuffer(
	                    " Invoke post-script of patch ");
            dBuff.append(patchID).append(" with argument \"");
            dBuff.append(arg).append("\" and ").append("deploy");
            OLogger.debug(dBuff);
            // The script's exit code decides success: 0 succeeds, anything else fails.
            int postReturnVal = postScript.process(arg, "deploy", patchID);
            // Example: exit code 3 builds message OUI-67133 with arguments "POST" and "3", logs it
            // as an error, and throws it.
            if(postReturnVal != 0)
            {
                String postMsg = OLogger.getString(
                        "OUI-67133", new Object[]{"POST",
                                                  Integer.toString(postReturnVal)});
                OLogger.error("OUI-67133", new Object[]{"POST",
                                                        Integer.toString(postReturnVal)});
                throw new RuntimeException(postMsg);
            }

        }
        catch (Exception e)
        {
            // Every failure, including the nonzero exit above, passes through here and is
            // rewrapped after this console line.
            OLogger.println("UtilSession failed to run post script on ORACLE_HOME. ");
            RuntimeException re = new RuntimeException(e.getMessage());
            re.setStackTrace(e.getStackTrace());
            throw re;
        }
    }


    public static void runremotemake(String oracleHomePath)
    {
        // Delegates the remote make run to MakeSession.
        try
        {
            MakeSession.runRemoteMake(oracleHomePath);
            OLogger.println("UtilSession: runRemoteMake done.");
        }
        catch(RuntimeException e)
        {
            throw e;
        }
    }

    public static void runanycommand(String oracleHomePath)
    {
        // Delegates running the command to MakeSession; the command text is held elsewhere and is
        // not read here.
        try
        {
            MakeSession.runAnyCommand(oracleHomePath);
            OLogger.println("UtilSession: runAnyCommand done.");
        }
        catch(RuntimeException e)
        {
            throw e;
        }
    }

    public static void copylistedfilestest(String oracleHomePath)
                                                    throws RuntimeException
    {
        // Test variant of copylistedfiles; delegates to CopyToNodes and prints a failure line
        // before rethrowing.
        try
        {
            CopyToNodes.copyListedFilesTest(oracleHomePath);
            OLogger.println("UtilSession: Files copied to remote nodes.");
        }
        catch(RuntimeException e)
        {
            OLogger.println("UtilSession failed to copy files to remote nodes. ");
            throw (e);
        }
    }

    public static void copylistedfiles(String oracleHomePath)
            throws RuntimeException
    {
        // Copies the listed files to remote nodes through CopyToNodes; the list comes from the fp
        // option handled below.
        try
        {
            CopyToNodes.copyListedFiles(oracleHomePath);
            OLogger.println("UtilSession: Files copied to remote nodes.");
        }
        catch(RuntimeException e)
        {
            OLogger.println("UtilSession failed to copy files to remote nodes. ");
            throw e;
        }
    }

    public static void copylisteddirstest(String oracleHomePath)
                                                  throws RuntimeException
    {
        // Test variant of copylisteddirs; delegates to CopyToNodes with the same messages.
        try
        {
            CopyToNodes.copyListedDirsTest(oracleHomePath);
            OLogger.println("UtilSession: Directories copied to remote nodes.");
        }
        catch(RuntimeException e)
        {
            OLogger.println("UtilSession failed to copy dirs to remote nodes. ");
            throw e;
        }
    }


    /**
     *  Get local patch level information
     *
     */
    public static void getpatchlevel(String oracleHomePath)
                                               throws RuntimeException
    {
        // Reports the local node's CRS patching level. It runs only for a Grid home, and returns
        // quietly when the libraries report IllegalAccessException.
        StringBuilder buff = new StringBuilder("");
        // A non-Grid home prints a message and returns without error.
        if (!IPMUtil.isGridHome(oracleHomePath))
        {
            buff.append("UtilSession failed to get patch level information " +
                "because current Oracle Home \"" + oracleHomePath +
                    "\" is not Grid Home.");
            OLogger.println(buff.toString());
            return;
        }

        try
        {
        /*
         * following method will throw IllegalAccessException if
         * OPatch is called from RAC_NODE
         */
            OPatchSessionHelper.loadCRSRelatedLibFiles(oracleHomePath);
            // The CRS type decides which of the four messages below is printed.
            Crs crs = Crs.getInstance(oracleHomePath);
            // Only a configured cluster (type CRS) yields a level; SIHA, software-only and other
            // types produce explanations instead.
            if (crs.getCrsType().equals(Crs.CrsType.CRS))
            {
                // The local node name is the key used to pick this node's level from the map
                // below.
                String localNode = crs.getLocalNode();
                String localPatchLevel = "";

                // A running stack is queried for the levels of all nodes, and this node's entry is
                // taken.
                if (crs.isStackRunning())
                {
                    HashMap<String, String> patchingLevels = Crs.getPatchingLevel(oracleHomePath);
                    localPatchLevel = patchingLevels.get(localNode);
                }
                else
                {
                    // With the stack down, the level is read from "<grid home>/bin/crsctl query
                    // crs softwarepatch".
                    StringBuilder getLevelCmd = new StringBuilder(crs.getGridHome());
                    getLevelCmd.append(File.separator).append("bin");
                    getLevelCmd.append(File.separator).append("crsctl");
                    getLevelCmd.append(" query crs softwarepatch");

                    // A failed command logs the message and throws, so no level is printed.
                    SystemCall.ExecReturn rt = SystemCall.runtimeExec(getLevelCmd.toString());
                    if (!rt.isOK()) {
                        buff.append("UtilSession failed to get patch level " +
                                          "information.");
                        OLogger.printlnOnLog(buff.toString());
                        throw new RuntimeException(
                                  buff.toString());
                    }
                    // The level is the text between the first "[" and the first "]" of the output:
                    // output "... is [12345]." gives "12345".
                    String msg = rt.getNormalMessage();
                    OLogger.debug("Output of geting crs patching level: " + msg);

                    int iindex = msg.indexOf("[");
                    int eindex = msg.indexOf("]");
                    localPatchLevel = msg.substring(iindex + 1, eindex);
                }

                // Output format: a tab, "Local Node: <name>", a tab, "Patching Level: <level>",
                // then a newline.
                buff.append("\tLocal Node: " + localNode);
                buff.append("\tPatching Level: " + localPatchLevel);
                buff.append("\n");
            }
            else if (crs.getCrsType().equals(Crs.CrsType.SIHA))
            {
                // SIHA homes are reported as failures, and the message is still printed below.
                buff.append("UtilSession failed to get patch level " +
                                  "information because current Oracle Home \"" +
                                  oracleHomePath + "\" is SIHA Home.");
            }
            else if (crs.getCrsType().equals(
                        Crs.CrsType.SOFTWARE_INSTALLATION_ONLY))
            {
                buff.append("UtilSession failed to get patch level " +
                                  "information because current Oracle Home \"" +
                                  oracleHomePath + "\" is a non-configured Grid Home.");
            }
            else
            {
                buff.append("UtilSession failed to get patch level " +
                                  "information because current Oracle Home \"" +
                                  oracleHomePath + "\" is not Grid Home.");
            }
            // Prints whichever message was built above, for every CRS type.
            OLogger.println(buff.toString());

            OLogger.println("UtilSession: getPatchLevel command completed.");
        }
        catch (IllegalAccessException e)
        {
        /*
         * this Oracle Home is executes from RAC_NODE.
         * can not get patch level information, just return
        */
            return;
        }
        catch (NullPointerException e)
        {
        /* rather than crashing with NPE we would like to
         * throw some meaningful exception and message */
            buff = new StringBuilder("UtilSession cannot load inventory from the given Oracle Home.\n");
            // Replaces the NullPointerException with a message listing likely inventory causes and
            // keeps the original as the cause.
            buff.append("Possible causes are:\n");
            buff.append("    Oracle Home dir. path does not exist in Central Inventory\n");
            buff.append("    Oracle Home is a symbolic link\n");
            buff.append("    Oracle Home inventory is corrupted");
            throw new RuntimeException(buff.toString(), e);
        }
    }


    public static void isshared(String oracleHomePath)
                                      throws RuntimeException
    {
        // Delegates to IsShared; both outcomes go only to the log.
        try
        {
            IsShared.isShared(oracleHomePath);
            OLogger.printlnOnLog("UtilSession: IsShared command completed.");
        }
        catch(RuntimeException e)
        {
            OLogger.printlnOnLog("UtilSession could not finish executing IsShared command. ");
            throw e;
        }
    }

    public static void isspaceavailable(String oracleHomePath)
                                      throws RuntimeException
    {
        // Delegates the space check to SrvmUtil; both outcomes go only to the log.
        try
        {
            SrvmUtil.isSpaceAvailable(oracleHomePath);
            OLogger.printlnOnLog(
                    "UtilSession: IsSpaceAvailable command completed.");
        }
        catch(RuntimeException e)
        {
            OLogger.printlnOnLog("UtilSession could not finish " +
                           "executing " + "IsSpaceAvailable command. ");
            throw e;
        }
    }


    public static void lsnodes(String oracleHomePath)
                                      throws RuntimeException
    {
        // Loads the CRS libraries before listing nodes through SrvmUtil.
        try
        {
            /*
             * following method will throw IllegalAccessException if
             * OPatch is called from RAC_NODE
             */
            OPatchSessionHelper.loadCRSRelatedLibFiles(oracleHomePath);
            SrvmUtil.lsNodes(oracleHomePath);
            OLogger.printlnOnLog("UtilSession: lsnodes command completed.");
        }
        catch(RuntimeException e)
        {
            OLogger.printlnOnLog("UtilSession could not finish executing lsnodes command. ");
            throw e;
        }
    }

    public static void copylisteddirs(String oracleHomePath)
            throws RuntimeException
    {
        // Copies the listed directories to remote nodes through CopyToNodes; the list comes from
        // the dp option.
        try
        {
            CopyToNodes.copyListedDirs(oracleHomePath);
            OLogger.println("UtilSession: Directories copied to remote nodes.");
        }
        catch(RuntimeException e)
        {
            OLogger.println("UtilSession failed to copy dirs to remote nodes. ");
            throw e;
        }
    }

    public static void removelistedfilestest(String oracleHomePath)
            throws RuntimeException
    {
        // Test variant of removelistedfiles, delegated to RemoveOnNodes.
        try
        {
            RemoveOnNodes.removeListedFilesTest(oracleHomePath);
            OLogger.println("UtilSession: Files removed on remote nodes.");
        }
        catch(RuntimeException e)
        {
            OLogger.println("UtilSession failed to remove files on remote nodes. ");
            throw e;
        }
    }

    public static void removelistedfiles(String oracleHomePath)
            throws RuntimeException
    {
        // Removes the files named by the fr option on remote nodes through RemoveOnNodes.
        try
        {
            RemoveOnNodes.removeListedFiles(oracleHomePath);
            OLogger.println("UtilSession: Files removed on remote nodes.");
        }
        catch(RuntimeException e)
        {
            OLogger.println("UtilSession failed to remove files on remote nodes. ");
            throw e;
        }
    }


    public static void removelisteddirstest(String oracleHomePath)
                                                  throws RuntimeException
    {
        // Test variant of removelisteddirs, delegated to RemoveOnNodes.
        try
        {
            RemoveOnNodes.removeListedDirsTest(oracleHomePath);
            OLogger.println("UtilSession: Directories removed on remote nodes.");
        }
        catch(RuntimeException e)
        {
            OLogger.println("UtilSession failed to remove dirs on remote nodes. ");
            throw e;
        }
    }

    public static void removelisteddirs(String oracleHomePath)
            throws RuntimeException
    {
        // Removes the directories named by the dr option on remote nodes through RemoveOnNodes.
        try
        {
            RemoveOnNodes.removeListedDirs(oracleHomePath);
            OLogger.println("UtilSession: Directories removed on remote nodes.");
        }
        catch(RuntimeException e)
        {
            OLogger.println("UtilSession failed to remove dirs on remote nodes. ");
            throw e;
        }
    }

    public static void cleanup(String oracleHomePath)
                                     throws ExitOPatchException,
                                            RuntimeException
    {
        // Cleans backup data after the user confirms. With a -ps ID only that patch's storage
        // directory is cleaned; otherwise the whole backup area is cleaned.
        String msg = "";
        try
        {
            // composite patches are rejected when cleanup is run from the command line
            if(OPatchEnv.isCleanupCmdLine())
            {
                // The composite check can itself parse the base options, which fills the cache
                // that later commands reuse.
                checkComposite();
            }

            /*
             * add report header
             */
            if (OPatchEnv.isReport())
            {
                // The report header OUI-67325 is printed only in report mode.
                String reportMsg = OLogger.getString("OUI-67325");
                OLogger.println(reportMsg);
            }
            // Logs a timing marker that pairs with the one written after the cleanup completes.
            OLogger.justlog(OLogger.INFO, "[OPSR-TIME] Cleaning up backup");

            // The prompt names the files "restore.sh,make.txt" and the areas "scratch,backup" that
            // the cleanup affects.
            msg = OLogger.getString("OUI-67323",
                                    new Object[]{"restore.sh,make.txt",
                                                 "scratch,backup"});

            String promptMsg = OLogger.getString("OUI-67057",
                                               new Object[]{msg, "[y|n]"});

            boolean proceed = false;
            // The default answer is yes, so an unanswered or automatic prompt goes ahead.
            proceed = OPatchEnv.proceedWithOperationDefaultYes(promptMsg);
            if (!proceed)
            {
                // A refusal throws ExitOPatchException, which the catch below passes through
                // unwrapped.
                throw new ExitOPatchException("UtilSession stopped cleaning up on request.");
            }

            // The timestamped patch ID comes from the ps option through UtilEnv.
            String cookedPatchID = UtilEnv.getTimeStampedPatchID();

            // With no timestamped ID, the whole backup area of the home is cleaned.
            if ( cookedPatchID == null || cookedPatchID.equals(""))
            {
                OPatchUtilHelper.cleanupBackupArea(oracleHomePath);
            }
            else
            {
                // The target is "<patch storage dir>" + separator + "<timestamped ID>".
                StringBuffer pStorage = new StringBuffer("");
                pStorage.append(OPatchEnv.
                                    getPatchStorageDirectoryPath(oracleHomePath));
                pStorage.append(File.separator);
                pStorage.append(cookedPatchID);

                String patchStorage = pStorage.toString();
                File psDir = new File(patchStorage);
                // A missing storage directory aborts before anything is deleted.
                if (!psDir.exists())
                {
                    throw new RuntimeException(
                            "No patch storage directory \"" + patchStorage + "\"" + " for given Oracle Home.");
                }

                // Only the named patch's storage directory is cleaned.
                OPatchUtilHelper.
                           cleanupBackupArea(oracleHomePath, patchStorage);
            }

            // The completion message goes to the console and to the log together with a timing
            // marker.
            OLogger.printlnOnConsole("\n" + OLogger.getString("OUI-67324"));
            OLogger.justlog(OLogger.INFO, "[OPSR-TIME] " + OLogger.getString("OUI-67324"));
        }
        catch(ExitOPatchException e)
        {
            throw e;
        }
        catch(Throwable t)
        {
            // Other failures are wrapped with the original as cause, so the full chain is kept.
            RuntimeException re = new RuntimeException(t);
            throw (re);
        }
    }


    /**
     * <p>
     * Clear the cached files for the given Oracle Home
     * </p>
     *
     */
    public static void clearcache(String oracleHomePath)
    {
        // Clears the cached files for this home through CacheProcessor; no confirmation is asked.
        CacheProcessor.clearcachedfiles(oracleHomePath);
        return;
    }


    /**
     *   Get phase one applied files information
     *   opatch util checkPhaseOneStatus
     *
     *   @param oracleHomePath The Oracle Home to check phaseone status.
     *   @throws RuntimeException
     *
     */
    public static void checkphaseonestatus(String oracleHomePath)
                                                    throws RuntimeException
    {
        // Collects patch locations and passes them with the home to checkPhaseOneStatus. Sources
        // are tried in order: -id, then the base options, then -ph.
        String[] patchLocs = null;
        String patchLoc = "";
        try
        {
            // -id wins here even if base options were also given, unlike the online commands,
            // which try the base options first.
            if (OPatchEnv.isUserSuppliedPatchIDs())
            {
                Vector notInstalledPatchIDs = new Vector();
                Vector installedPatchIDs = new Vector();
                PrereqResult pRes =
                             PrereqAPI.checkInstalledOneOffs(oracleHomePath,
                                                             OPatchEnv.getUserSuppliedPatchIDs(), installedPatchIDs,
                                                             notInstalledPatchIDs);
                // FAILED means at least one ID is not installed, and the whole check is rejected.
                if(pRes.getResult() == PrereqResult.ExecuteStatus.FAILED)
                {
                    throw new RuntimeException("Some or all of the patch(es) " +
                                            "are not installed in the Oracle " +
                                            "Home. Please specify valid patch IDs. ");
                }
                patchLocs = new String[installedPatchIDs.size()];
                for(int i=0; i<installedPatchIDs.size();i++)
                {
                  // For installed patches the location is the patch's filemap info location inside
                  // the home, found by ID.
                  patchLocs[i] = OPatchEnv.getPatchFilemapInfoLoc(oracleHomePath,(String)installedPatchIDs.elementAt(i));
                }
            }
            else if (isPatchBaseDirProvided() || isPatchBaseFileProvided())
            {
                try
                {
                    // Any parse failure is rewrapped with a prefix naming the base options.
                    patchLocs = parseBaseDirListFile() ;
                }
                catch (Exception pe)
                {
                    StringBuffer buff = new StringBuffer(
                            "Failed to phbaseDir/phBaseFile options: ");
                    buff.append(pe.getMessage());
                    RuntimeException re = new RuntimeException(buff.toString());
                    re.setStackTrace(pe.getStackTrace());
                    throw re;
                }
            }
            else
            {
                // -ph is the last resort; an empty value ends with advice about all three options.
                patchLoc = OPatchEnv.getPatchloc();
                if(patchLoc == null || patchLoc.equals("")) {
                    throw new RuntimeException("Please use -ph (or) -phbasefile (or) -phbasedir to point to the patch location(s).");
                }
                patchLocs = new String[]{patchLoc};
            }
            // The status check receives the locations in the order collected above.
            checkPhaseOneStatus.checkPhaseOneStatus(oracleHomePath, patchLocs);
            OLogger.println("OPatch util 'checkphaseonestatus' done.");
        }
        catch (Exception e)
        {
            OLogger.println("\nUtil \"checkphaseonestatus\" failed.");
            RuntimeException re = new RuntimeException(e.getMessage());
            re.setStackTrace(e.getStackTrace());
            throw re;
        }
    }

    public static void enableonlinepatch(String oracleHomePath)
                                          throws RuntimeException
    {

        // Sets online mode first, then enables online patches from one source chosen in this
        // order: base options, -id, the rollback patch ID, -ph. The database instance must be up
        // before any patch is enabled.
        OPatchEnv.setOnline(true);
        // Get a list of the patches provided by -ph option
        String [] patchLocs = null;
        // A one-element array because checkInstalledOneOffs takes an array of IDs.
        String [] patchID = new String[1];

        StringBuffer buff = null;
        // The rollback patch ID, if given, is used when neither base options nor -id apply.
        patchID[0]     = OPatchEnv.getRollbackPatchid();
        // When filled, it runs in step with patchLocs: entry i is the ID whose location is
        // patchLocs[i].
        Vector inPatchIDs = new Vector(); /* this vector is used to store installed patch ids */
        // True when the patches come from the inventory; PatchObjects are then built by ID rather
        // than from locations.
        boolean inSystem = false; /* this is used to store if the patch location should be retrieved from inventory */

        buff = new StringBuffer("enableonlinepatch() ");
        buff.append("on Oracle Home ").append(oracleHomePath);
        OLogger.debug(buff);

        // Base options take precedence over -id and -ph here.
        if (isPatchBaseDirProvided() || isPatchBaseFileProvided())
        {
            buff = new StringBuffer(" baseDir or baseFile provided");
            OLogger.debug(buff);

            try
            {
                patchLocs = parseBaseDirListFile() ;
                // The online-patch handler runs on the parsed list here, in addition to the call
                // inside the parser.
                OnlinePatchProcessor.handleOnlinePatch(patchLocs);
            }
            catch (Exception pe)
            {
                buff = new StringBuffer("Failed to parseBaseDir(): ");
                buff.append(pe.getMessage());
                RuntimeException re = new RuntimeException(buff.toString());
                re.setStackTrace(pe.getStackTrace());
                throw re;
            }
        }
        else if(OPatchEnv.isUserSuppliedPatchIDs())
        {
           buff = new StringBuffer(" use supplied patch IDs");
           OLogger.debug(buff);

           // Both vectors are filled by the prerequisite call: installed IDs in one, missing IDs
           // in the other.
           Vector notInstalledPatchIDs = new Vector();
           Vector installedPatchIDs = new Vector();
           PrereqResult pRes =
                          PrereqAPI.checkInstalledOneOffs(oracleHomePath,
                                                         OPatchEnv.getUserSuppliedPatchIDs(), installedPatchIDs,
                                                         notInstalledPatchIDs);
           if(pRes.getResult() == PrereqResult.ExecuteStatus.FAILED)
           {
              // If none is installed the command prints a notice and returns without error.
              if(installedPatchIDs.size() == 0)
              {
                 OLogger.println("None of the given patches are present in the Oracle Home.");
                 return;
              }
              // If some are missing they are listed and skipped; the installed ones go on.
              StringBuffer tbuf = new StringBuffer("Following patches are not installed and are skipped:\n");
              tbuf.append(notInstalledPatchIDs.toString());
              OLogger.println(tbuf.toString());
            }
            // One filemap info location for each installed ID, in the same order as
            // installedPatchIDs.
            patchLocs = new String[installedPatchIDs.size()];
            for(int i=0; i<installedPatchIDs.size();i++)
            {
               patchLocs[i] = OPatchEnv.getPatchFilemapInfoLoc(oracleHomePath,(String)installedPatchIDs.elementAt(i));
            }
            // From here on, PatchObjects are loaded from the inventory by these IDs.
            inPatchIDs = installedPatchIDs;
            inSystem = true;
        }
        else if (patchID[0] != null && !patchID[0].equals(""))
        {
            Vector notInstalledPatchIDs = new Vector();
            Vector installedPatchIDs = new Vector();
            // A single rollback ID is checked the same way; if it is missing, a notice is printed
            // and the method returns.
            PrereqResult pRes =
                         PrereqAPI.checkInstalledOneOffs(oracleHomePath, patchID, installedPatchIDs,
                                                         notInstalledPatchIDs);
            if(pRes.getResult() == PrereqResult.ExecuteStatus.FAILED)
            {
                OLogger.println("Patch " + notInstalledPatchIDs.elementAt(0) + " is not present in the Oracle Home.");
                return;
            }
            // The one location is the installed patch's filemap info location.
            patchLocs = new String[1];
            patchLocs[0] = OPatchEnv.getPatchFilemapInfoLoc(oracleHomePath,(String)installedPatchIDs.elementAt(0));
            inPatchIDs = installedPatchIDs;
            inSystem = true;
        }
        else
        {
            buff = new StringBuffer("  get patchLoc from OPatchEnv.getPatchLoc()");
            OLogger.debug(buff);
            patchLocs = new String[1];
            // Last source: the -ph location, passed through the online handler before use.
            patchLocs[0] = OPatchEnv.getPatchloc();
            // The element is read again below after this call, so the location checked is whatever
            // the array holds afterwards.
            OnlinePatchProcessor.handleOnlinePatch(patchLocs);
            // An empty -ph skips validation and ends in the failure branch below.
            if (patchLocs[0] != null && !patchLocs[0].equals(""))
            {
                PatchObject po1 = null;

                try
                {
                    // A location that cannot be loaded stops the command with a generic failure,
                    // and the detail goes to the debug log.
                    po1 = PatchObject.getInstance(patchLocs[0]);
                }
                catch(Exception e)
                {

                    OLogger
                        .println("Unable to create Patch Object. Check if the given patch location is correct.");
                    OLogger.debug(e.getMessage());
                    throw new RuntimeException("Util \"enableOnlinePatch\" failed.");
                }
                // Only patches marked online are accepted from -ph.
                if (!po1.isOnlinePatch())
                {
                    OLogger
                        .println("Given patch location is invalid. Please provide a valid online patch location.");
                    throw new RuntimeException("Util \"enableOnlinePatch\" failed.");
                }
            }
        }
        // Only the first entry is tested for a usable location before the database check.
        if(patchLocs[0] != null && !patchLocs[0].equals(""))
        {
            // The database instance must be up; the flag passed is true here and false in
            // disableonlinepatch.
            PrereqResult resObj = PrereqAPI.checkDBInstanceUp(oracleHomePath,true);

            if (resObj.getResult() != PrereqResult.ExecuteStatus.PASSED)
            {
                buff = new StringBuffer(resObj.toString());
                throw new RuntimeException(buff.toString());
            }
            ArrayList filteredSet = null;
            // Each patch is loaded and enabled in turn; the first failure aborts the rest.
            for(int i = 0;i<patchLocs.length;i++)
            {
                 filteredSet = new ArrayList();
                 try
                 {
                     PatchObject pObj = null;
                     // Location-based sources load from the path; inventory sources load by home
                     // and ID.
                     if(!inSystem)
                     {
                         pObj = PatchObject.getInstance(patchLocs[i]);
                     }
                     else
                     {
                         // Index i of inPatchIDs corresponds to patchLocs[i] because both were
                         // filled in the same order.
                         pObj = PatchObject.getInstance(oracleHomePath,(String) inPatchIDs.elementAt(i));
                     }
                     String pID = pObj.getPatchID();
                     if(!filteredSet.contains(pID))
                     {
                         buff = new StringBuffer("Calling UpdateRemoteNodes.enableOnlinePatch() on patch " + pID);
                         OLogger.debug(buff);
                         filteredSet.add(pObj.getPatchID());
                         // Enabling is delegated per patch to UpdateRemoteNodes.
                         UpdateRemoteNodes.enableOnlinePatch(oracleHomePath, pObj);
                     }
                 }
                 catch (Exception e)
                 {
                    // Patches already enabled before a failure stay enabled; nothing is undone.
                    OLogger.println("\nUtil \"enableOnlinePatch\" failed.");
                    OLogger.println("Unable to create Patch Object. Check if the given patch location is correct.");
                    RuntimeException re = new RuntimeException(e.getMessage());
                    re.setStackTrace(e.getStackTrace());
                    throw re;
                 }
             }
        }
        else
        {
            buff = new StringBuffer("  patchLocs[0] is null or empty");
            OLogger.debug(buff);
            OLogger
            .println(" No online patches are provided. Please provide valid online patches.");
            // Reached when no usable location was found, for example an empty -ph.
            throw new RuntimeException("Util \"enableOnlinePatch\" failed.");
        }
    }

    public static void disableonlinepatch(String oracleHomePath)
                                          throws RuntimeException
    {
        // Mirrors enableonlinepatch in choosing its sources, then checks every patch's SID
        // rollback prerequisite before disabling any of them.
        OPatchEnv.setOnline(true);
        // Get a list of the patches provided
        String[] patchLocs = null;
        String[] patchID = new String[1];
        StringBuffer buff = null;
        patchID[0] = OPatchEnv.getRollbackPatchid();
        Vector inPatchIDs = new Vector(); /* this vector is used to store installed patch ids */
        boolean inSystem = false; /* this is used to store if the patch location should be retrieved from inventory */
        buff = new StringBuffer("disableonlinepatch on Oracle Home ");
        buff.append(oracleHomePath);
        OLogger.debug(buff);
        // user specified -baseDir | -baseFile or -id option
        if(isPatchBaseDirProvided()
           || isPatchBaseFileProvided())
        {
            buff = new StringBuffer(" baseDir or baseFile provided.");
            OLogger.debug(buff);
            try
            {
                patchLocs = parseBaseDirListFile();
                OnlinePatchProcessor.handleOnlinePatch(patchLocs);
            }
            catch (Exception e)
            {
                buff = new StringBuffer("Fail to parseBaseDir(): ");
                buff.append(e.getMessage());
                RuntimeException re = new RuntimeException(buff.toString());
                re.setStackTrace(e.getStackTrace());
                throw re;
            }
        }
        else if(OPatchEnv.isUserSuppliedPatchIDs())
        {
            Vector notInstalledPatchIDs = new Vector();
            Vector installedPatchIDs = new Vector();
            PrereqResult pRes =
                         PrereqAPI.checkInstalledOneOffs(oracleHomePath,
                                                         OPatchEnv.getUserSuppliedPatchIDs(), installedPatchIDs,
                                                         notInstalledPatchIDs);
            if(pRes.getResult() == PrereqResult.ExecuteStatus.FAILED)
            {
                if(installedPatchIDs.size() == 0)
                {
                    OLogger.println("None of the given patches are present in the Oracle Home.");
                    return;
                }
                StringBuffer tbuf = new StringBuffer("Following patches are not installed and are skipped:\n");
                tbuf.append(notInstalledPatchIDs.toString());
                OLogger.println(tbuf.toString());
            }
            patchLocs = new String[installedPatchIDs.size()];
            for(int i = 0;i<installedPatchIDs.size();i++)
            {
                patchLocs[i] = OPatchEnv.getPatchFilemapInfoLoc(oracleHomePath,(String)installedPatchIDs.elementAt(i));
            }
            inPatchIDs = installedPatchIDs;
            inSystem = true;
        }
        else if (patchID[0] != null && !patchID[0].equals(""))
        {
            Vector notInstalledPatchIDs = new Vector();
            Vector installedPatchIDs = new Vector();
            PrereqResult pRes =
                         PrereqAPI.
                             checkInstalledOneOffs(oracleHomePath, patchID,
                                                   installedPatchIDs, notInstalledPatchIDs);

            if(pRes.getResult() == PrereqResult.ExecuteStatus.FAILED)
            {
                OLogger.println("Patch " + notInstalledPatchIDs.elementAt(0) +
                                    " is not present in the Oracle Home.");
                return;
            }
            patchLocs = new String[1];
            patchLocs[0] = OPatchEnv.getPatchFilemapInfoLoc(oracleHomePath,(String)installedPatchIDs.elementAt(0));
            inPatchIDs = installedPatchIDs;
            inSystem = true;
        }
        else
        {
            patchLocs = new String[1];
            patchLocs[0] = OPatchEnv.getPatchloc();
            OnlinePatchProcessor.handleOnlinePatch(patchLocs);
            if(patchLocs[0] != null && !patchLocs[0].equals(""))
            {
                PatchObject po1 = null;

                try
                {
                    po1 = PatchObject.getInstance(patchLocs[0]);
                }
                catch(Exception e)
                {
                    OLogger.println("Unable to create Patch object. " +
                                    "Check if the given patch location " +
                                    "is correct.");
                    OLogger.debug(e.getMessage());
                    throw new RuntimeException("Util " +
                                    "\"disableOnlinePatch\" failed.");
                }
                if (!po1.isOnlinePatch())
                {
                    OLogger.println("Given patch location is invalid. " +
                                    "Please provide a valid online patch location.");
                    throw new RuntimeException("Util \"disableOnlinePatch\" failed.");
                }
            }
        }
        if(patchLocs[0] != null && !patchLocs[0].equals(""))
        {
            PrereqResult resObj =
                PrereqAPI.checkDBInstanceUp(oracleHomePath,false);

            if(resObj.getResult() != PrereqResult.ExecuteStatus.PASSED)
            {
                buff = new StringBuffer(resObj.toString());
                throw new RuntimeException(buff.toString());
            }
            // SIDs of databases running on this node; the prerequisite check below is limited to
            // them.
            HashSet sidInfo = new HashSet();
            String[] dbSids = OPatchEnv.getDBSIDs();
            String[] dbNodes = OPatchEnv.getDBNodes();
            String localNode = OPatchEnv.getLocalNode();

            // dbSids and dbNodes are parallel by index. With SIDs [a, b], nodes [n1, n2] and local
            // node n1, the set is {a}; a blank node name also counts as local.
            for(int i = 0; i<dbSids.length;i++)
            {
                if(dbNodes[i].equals(localNode) || dbNodes[i].equals(""))
                    sidInfo.add(dbSids[i]);
            }
            // The online property file supplies recorded online-patch state to the prerequisite
            // check.
            Properties onlineProp =
                OPatchSessionHelper.getOnlinePropertyFromFile(oracleHomePath);
            String onlineFilePath =
                OPatchEnv.getOnlinePropertyFilePath(oracleHomePath);

            // With no local SIDs, the check gets empty properties and a blank file path instead of
            // the real file.
            if(sidInfo == null || sidInfo.size() == 0)
            {
                onlineProp = new Properties();
                onlineFilePath = "";
            }

            // Collects every failing patch's report, so one exception lists them all.
            StringBuffer prereqBuff = new StringBuffer("");
            resObj = null;

            // First pass: check only, nothing is disabled yet.
            for(int i = 0;i<patchLocs.length;i++)
            {
                 PatchObject pObj = null;
                 try
                 {
                      if(!inSystem)
                      {
                           pObj = PatchObject.getInstance(patchLocs[i]);
                      }
                      else
                      {
                           pObj = PatchObject.getInstance(oracleHomePath,(String) inPatchIDs.elementAt(i));
                      }
                 }
                 catch(Exception e)
                 {
                     buff =
                         new StringBuffer("Unable to create Patch Object. " +
                                          "Check if the given patch location is correct.");
                     RuntimeException re =
                         new RuntimeException(buff.toString());

                     re.setStackTrace(e.getStackTrace());
                     throw re;
                 }
                 // Runs the SID rollback prerequisite for one patch against the local SIDs and the
                 // online properties.
                 resObj =
                     PrereqAPI.checkOnlinePatchRollbackSid(pObj, sidInfo,
                                                           onlineProp,
                                                           onlineFilePath,
                                                           oracleHomePath, true,
                                                           localNode);
                 if(resObj.getResult() != PrereqResult.ExecuteStatus.PASSED)
                 {
                     // Each failure is prefixed with its patch ID so the combined report shows
                     // which patch failed.
                     prereqBuff.append("\nPatch ID: "+pObj.getPatchID()+"\n");
                     prereqBuff.append(resObj.toString());
                 }
            }
            // Any failure stops the command before the second pass, so no patch is disabled when
            // one fails its check.
            if(!prereqBuff.toString().equals(""))
            {
                throw new RuntimeException(prereqBuff.toString());
            }
            // Second pass: the PatchObjects are built again, and each patch is disabled through
            // UpdateRemoteNodes.
            for(int i =0;i < patchLocs.length;i++)
            {
                 ArrayList filteredSet = new ArrayList();

                 try
                 {
                     PatchObject pObj = null;
                     if(!inSystem)
                     {
                          pObj = PatchObject.getInstance(patchLocs[i]);
                     }
                     else
                     {
                          pObj = PatchObject.getInstance(oracleHomePath,(String) inPatchIDs.elementAt(i));
                     }
                     if(!filteredSet.contains(pObj.getPatchID()))
                     {
                         filteredSet.add(pObj.getPatchID());
                         UpdateRemoteNodes.disableOnlinePatch(oracleHomePath, pObj);
                     }
                 }
                 catch(Exception e)
                 {
                     buff = new StringBuffer("\n Util \"disableOnlinePatch\" failed.");
                     buff.append("Unable to create Patch Object. Check if the given patch location is correct.");
                     RuntimeException re = new RuntimeException(buff.toString());
                     re.setStackTrace(e.getStackTrace());
                     throw re;
                 }
            }
        }
        else
        {
            buff = new StringBuffer("Util \"disableOnlinePatch\" failed: ");
            buff.append("patchLoc is either null or empty");
            throw new RuntimeException(buff.toString());
        }
    }

    public static void restoreoh(String oracleHomePath)
                                       throws RuntimeException
    {
        // Restores an Oracle Home from the session recorded in its session properties file,
        // handling apply, N-Apply, rollback and N-Rollback sessions.
        StringBuffer buff = new StringBuffer("OUSession::restoreOH()");
        OLogger.debug(buff);
        // The properties file gives the session name, the session ID, the comma-separated patch
        // IDs and the triggered patch IDs.
        String propertiesPath = OPatchEnv.getSessionProperties(oracleHomePath);
        Properties prop = new Properties();
        try
        {
            // Composite patches are rejected before the properties are read.
            checkComposite();
            FileInputStream fs = new FileInputStream(propertiesPath);
            prop.load(fs);
        }
        catch(Exception e)
        {
            throw new RuntimeException(e);
        }
        // The session name picks the branch below; any other name throws at the end.
        String sessionName = prop.getProperty("SessionName");
        String sessionID = prop.getProperty("SessionID");
        String patchID = prop.getProperty("PatchID");
        String triggeredPatchID = prop.getProperty("TriggeredPatchID");

        // Apply-type sessions need the patch locations, because the PatchObjects are built from
        // them.
        if(sessionName.equals(OPatchSession.APPLY.getSessionName())
            || sessionName.equals(OPatchEnv.getNApplySessionName()))
        {
            String[] patchLocs = null;
            PatchObject[] pObj = null;
            // Without base options -ph must give the one location; with them the parser supplies
            // the list.
            if(!(isPatchBaseDirProvided()
                 || isPatchBaseFileProvided()))
            {
                patchLocs = new String[1];
                patchLocs[0] = OPatchEnv.getPatchloc();
                if(patchLocs[0] == null || patchLocs[0].equals(""))
                {
                    throw new RuntimeException("No patch location specified. " +
                            "Restore cannot proceed.");
                }
            }
            else
            {
                try
                {
                    patchLocs = parseBaseDirListFile();
                }
                catch(Exception e)
                {
                    throw new RuntimeException(e);
                }
            }

            // pObjsList keeps one PatchObject for each distinct patch ID, in location order.
            ArrayList pObjsList = new ArrayList();
            ArrayList filteredSet = new ArrayList();
            for(int i = 0;i<patchLocs.length;i++)
            {
                try
                {
                     PatchObject tmpPObj = PatchObject.getInstance(patchLocs[i]);
                     // A location whose ID was already seen is dropped, so two copies of patch 123
                     // give one object.
                     if(!filteredSet.contains(tmpPObj.getPatchID()))
                     {
                         filteredSet.add(tmpPObj.getPatchID());
                         pObjsList.add(tmpPObj);
                     }
                }
                catch(Exception e)
                {
                    throw new RuntimeException(e);
                }
            }

            pObj = new PatchObject[pObjsList.size()];
            pObjsList.toArray(pObj);
            // A single apply session must match the given patch exactly before anything is
            // restored.
            if(sessionName.equals(OPatchSession.APPLY.getSessionName()))
            {
                // More than one distinct patch cannot belong to a single apply session.
                if(pObj.length > 1)
                {
                    throw new RuntimeException("Session is apply," +
                            " but there are more than one session patches.");
                }
                // The session ID must equal the patch's timestamped ID.
                if(!sessionID.equals(pObj[0].getCookedPatchID()))
                {
                    throw new RuntimeException("SessionID does not match patchID with timestamp.");
                }
                // The PatchID property must equal the patch's own ID.
                if(!patchID.equals(pObj[0].getPatchID()))
                {
                    throw new RuntimeException("PatchID does not match patch in the given location.");
                }
                // Restores the system files and inventory from the session backup for this session
                // ID.
                OPatchSession.restoreSystemAndInventory(oracleHomePath,sessionID,true);
            }
            else
            {
                // For N-Apply every recorded ID must have a location. Recorded "1,2" with only
                // patch 1 given lists "2 " and throws; extra locations are allowed.
                String[] patchIDs = patchID.split(",");
                MergedPatchObject mPo =
                    new MergedPatchObject(sessionName,sessionID);
                StringBuffer pBuff = new StringBuffer();

                // collect the session patches that have no given location
                for(int i = 0;i < patchIDs.length;i++)
                {
                    // found becomes true if any given patch has this recorded ID.
                    boolean found = false;
                    for(int j = 0;j < pObj.length;j++)
                    {
                        if(patchIDs[i].equals(pObj[j].getPatchID()))
                        {
                            found = true;
                        }
                    }
                    if(!found)
                    {
                        pBuff.append(patchIDs[i]);
                        pBuff.append(" ");
                    }
                }

                // Any ID without a location stops the restore before anything changes.
                if(pBuff.length() != 0)
                {
                    buff = new StringBuffer("Patch location is not specified for the following patches : ");
                    buff.append(pBuff);
                    OLogger.println(buff.toString());
                    throw new RuntimeException("Patch location specified is not complete.");
                }
                // the backup puts comps.xml back; the session's patches leave their metadata in oneoffs
                if(mPo.restoreSystemAndInventory(oracleHomePath,sessionID))
                {
                    // Only when the merged restore succeeds is each session patch's oneoffs
                    // directory removed recursively.
                    for(int i = 0;i < patchIDs.length;i++)
                        SystemCall.deleteRecurse(new File(IPMUtil.getOneoffsLocation(oracleHomePath, patchIDs[i])), true);
                }
            }

            // Restore the Apply Plugin Actions - call for for each patch for checking and restoring the backup components
            for(int i = 0;i<pObj.length;i++)
            {
                 // Per patch, in apply mode, the first restore pass for the main patches; the
                 // triggered patches follow, then make, then the action passes.
                 OPatchSession.restorePluginActions(oracleHomePath,sessionID, pObj[i],true,false,false);
            }
            // Set once a triggered PatchObject has been built, and gates both triggered passes.
            boolean triggered = false;
            String[] tPatchIDs=null;
            PatchObject[] tPobjs = null;
            // Triggered IDs are comma-separated and loaded from the home's inventory by ID.
            if(triggeredPatchID != null && !triggeredPatchID.equals(""))
            {
                tPatchIDs=triggeredPatchID.split(",");
                tPobjs=new PatchObject[tPatchIDs.length];
                for(int i=0;i<tPatchIDs.length;i++)
                {
                    try
                    {
                        // A triggered patch that cannot be loaded aborts the restore with its ID
                        // named.
                        tPobjs[i] = PatchObject.getInstance(oracleHomePath, tPatchIDs[i]);
                        triggered=true;
                    }
                    catch(Exception e)
                    {
                        RuntimeException re = new RuntimeException("Unable to create the patchobject for patch "+tPatchIDs[i]);
                        re.setStackTrace(e.getStackTrace());
                        throw re;
                    }
                }
            }
            // Restore the Triggered Apply Plugin Actions
            if(triggered)
            {
                // First pass for the triggered patches, marked by the triggered flag.
                for(int i = 0;i<tPobjs.length;i++)
                {
                     OPatchSession.restorePluginActions(oracleHomePath,sessionID, tPobjs[i],true,true,false);
                }
            }
            // The make restore runs only off Windows, after message OUI-67111.
            if (!OPatchEnv.isWindows() )
            {
                OLogger.info("OUI-67111");
                // With nolink, make is skipped and OUI-67217 is logged instead.
                if (OPatchEnv.isNolink())
                {
                    OLogger.info("OUI-67217");
                }
                else
                {
                    OPatchSession.restoreMake(oracleHomePath,sessionID);
                }
            }
            // Restore the Apply Session Actions - Call for each individual patch
            // call for for each patch for executing the actions
            for(int i = 0;i<pObj.length;i++)
            {
                 // Second pass for the main patches; its last flag is the only one that differs
                 // from the first pass.
                 OPatchSession.restorePluginActions(oracleHomePath,sessionID, pObj[i],true,false,true);
            }
            // Restore the Triggered Apply Plugin Actions
            if(triggered)
            {
                for(int i = 0;i<tPobjs.length;i++)
                {
                     OPatchSession.restorePluginActions(oracleHomePath,sessionID, tPobjs[i],true,true,true);
                }
            }
        }
        else if(sessionName.equals(OPatchSession.ROLLBACK.getSessionName())
                 || sessionName.equals(OPatchEnv.getNRollbackSessionName()))
        {
            // A single rollback uses OPatchSession's restore; an N-Rollback uses a
            // MergedPatchObject, whose return value is not checked here.
            if(sessionName.equals(OPatchSession.ROLLBACK.getSessionName()))
            {
                OPatchSession.restoreSystemAndInventory(oracleHomePath,sessionID, true);
            }
            else
            {
                MergedPatchObject mPo = new MergedPatchObject(sessionName,sessionID);
                mPo.restoreSystemAndInventory(oracleHomePath,sessionID);

            }
            // Rolled-back patches are loaded from the home's inventory by recorded ID, so no patch
            // location is needed.
            String[] patchIDs = patchID.split(",");
            PatchObject[] pObjs = new PatchObject[patchIDs.length];
            for(int i = 0;i<patchIDs.length;i++)
            {
                try
                {
                     // A failure keeps only the patch ID in its message; the original stack trace
                     // is not kept.
                     pObjs[i] = PatchObject.getInstance(oracleHomePath, patchIDs[i]);
                }
                catch(Exception e)
                {
                    throw new RuntimeException("Unable to create the patchobject for patch "+patchIDs[i]);
                }
            }
            // Restore the Rollback Plugin Actions - call for for each patch for checking and restoring the backup components
            for(int i = 0;i<pObjs.length;i++)
            {
                 // Same order as the apply branch: first restore pass, then make, then action
                 // pass, with the apply flag false.
                 OPatchSession.restorePluginActions(oracleHomePath,sessionID, pObjs[i],false,false,false);
            }
            if (!OPatchEnv.isWindows() )
            {
                OLogger.info("OUI-67111");
                if (OPatchEnv.isNolink())
                {
                    OLogger.info("OUI-67217");
                }
                else
                {
                    OPatchSession.restoreMake(oracleHomePath,sessionID);
                }
            }
            // Restore the Rollback Session Actions - call for each individual patch
            // call for for each patch for executing the actions
            for(int i = 0;i<pObjs.length;i++)
            {
                 // Second pass for the rolled-back patches, after make has been handled.
                 OPatchSession.restorePluginActions(oracleHomePath,sessionID, pObjs[i],false,false,true);
            }
        }
        else
        {
            // Any other session name in the file stops the restore without changing anything.
            buff = new StringBuffer("Unknown session name in the properties file.");
            OLogger.debug(buff);
            throw new RuntimeException(buff.toString());
        }

    }

    public static void updateremotenodes(String oracleHomePath)
                                         throws RuntimeException
    {
        // Delegates propagation of RAC files to UpdateRemoteNodes and prints a failure line before
        // rethrowing.
        try
        {
            UpdateRemoteNodes.process(oracleHomePath);
            OLogger.println("UtilSession: updateRemoteNodes done.");
        }
        catch(RuntimeException e)
        {
            OLogger.println("UtilSession failed to propagate all RAC files to remote nodes. ");
            throw (e);
        }
    }

    public static void verify(String oracleHomePath)
                                    throws RuntimeException
    {
        // Rejects composites, requires -ph, and asks VerifyPatch whether that patch is applied to
        // the home.
        try
        {
            OLogger.println(
                    "Verifying that patch has been applied to Oracle Home.");
            checkComposite();
            String patchLoc = OPatchEnv.getPatchloc();
            if(patchLoc == null || patchLoc.equals("")) {
                throw new RuntimeException("Please use -ph to point to the patch location.");
            }
            // A false result prints nothing further and throws nothing; only true prints the
            // success line.
            boolean ok = VerifyPatch.verify(oracleHomePath, patchLoc);
            if (ok)
            {
                OLogger.println("Patch has been verified successfully.");
            }
        }
        catch(Exception e)
        {
            OLogger.println("UtilSession failed to verify patch on ORACLE_HOME. ");
            // Every failure is rewrapped with its message and original stack trace.
            RuntimeException re = new RuntimeException(e.getMessage());
            re.setStackTrace(e.getStackTrace());
            throw re;
        }
    }

    /***************************************************************************
      General filler cmds
 ***************************************************************************/
    public static void xmlinput(String arg)
    {
        // Option handler: stores the XML input argument in UtilEnv for later commands.
        UtilEnv.setXML(arg);
    }

    public static void cmd(String arg)
    {
        // Stores the command text in UtilEnv, where the run-command utilities can read it.
        String command = arg;
        UtilEnv.setCommand(command);
    }

    public static void cmd_end(String arg)
    {
    }

    public static void ps(String arg)
    {
        // patchID with time Stamp
        UtilEnv.setTimeStampedPatchID(arg);
    }

    public static void fp(String arg)
    {
        // Accepts the fp list file only if it exists and is readable; otherwise it reports an
        // argument error through OPatchACL.
        OLogger.debug(new StringBuffer("OUSession::fp()"));
        File fpFile = new File(arg);
        // exists and canRead are checked only here; the file's contents are read later by whoever
        // uses the setting.
        if ( fpFile.exists() && fpFile.canRead())
        {
          UtilEnv.setFilesToPropagate(arg);
        }
        else
        {
            OLogger.println("The file \"" + arg + "\" does not exists or is not readable.\n");
            try
            {
                // A fresh instance of this class is passed to OPatchACL as the caller; an
                // IllegalAccessException is only logged.
                OPatchACL.setArgumentError(new OUSession(), "fp file is not valid.");
            }
            catch (IllegalAccessException e)
            {
                OLogger.debug(new StringBuffer(
                        "OUSession::fp()-  \"IllegalAccessException\" was ")
                        .append("thrown when calling ")
                        .append("OPatchACL.setArgumentError()."));
            }
        }
    }

    public static void dp(String arg)
    {
        // Same rules as fp, applied to the dp list of directories to propagate.
        OLogger.debug(new StringBuffer("OUSession::dp()"));
        File dpFile = new File(arg);
        if ( dpFile.exists() && dpFile.canRead())
        {
          UtilEnv.setDirectoriesToPropagate(arg);
        }
        else
        {
            OLogger.println("The file \"" + arg + "\" does not exists or is not readable.\n");
            try
            {
                OPatchACL.setArgumentError(new OUSession(), "dp file is not valid.");
            }
            catch (IllegalAccessException e)
            {
                OLogger.debug(new StringBuffer(
                        "OUSession::dp()-  \"IllegalAccessException\" was ")
                        .append("thrown when calling ")
                        .append("OPatchACL.setArgumentError()."));
            }
        }
    }

    public static void fr(String arg)
    {
        // Only a non-empty argument is stored as the files to remove; no file check is made.
        OLogger.debug(new StringBuffer("OUSession::fr()"));
        if ( arg == null || arg.equals(""))
        {
            OLogger.println("The argument for -fr \"" + arg + "\" is invalid.\n");
            try
            {
                OPatchACL.setArgumentError(new OUSession(), "fr argument is not valid.");
            }
            catch (IllegalAccessException e)
            {
                OLogger.debug(new StringBuffer(
                        "OUSession::fr()-  \"IllegalAccessException\" was ")
                        .append("thrown when calling ")
                        .append("OPatchACL.setArgumentError()."));
            }
        }
        else
        {
            UtilEnv.setFilesToRemove(arg);
        }
    }

    public static void dr(String arg)
    {
        // Same rules as fr, applied to the directories to remove.
        OLogger.debug(new StringBuffer("OUSession::dr()"));
        if ( arg == null || arg.equals(""))
        {
            OLogger.println("The argument for -dr \"" + arg + "\" is invalid.\n");
            try
            {
                OPatchACL.setArgumentError(new OUSession(), "-dr argument is not valid.");
            }
            catch (IllegalAccessException e)
            {
                OLogger.debug(new StringBuffer(
                        "OUSession::dr()-  \"IllegalAccessException\" was ")
                        .append("thrown when calling ")
                        .append("OPatchACL.setArgumentError()."));
            }
        }
        else
        {
            UtilEnv.setDirectoriesToRemove(arg);
        }
    }

    public static void mp(String arg)
    {
        // Prints its argument and stores nothing.
        OLogger.println("OUSession::mp(): " + arg);
    }

    public static void phbasedir(String arg)
    {
        // Accepts any existing path, file or directory; parseBaseDirListFile later decides whether
        // it is a usable directory or zip.
        OLogger.debug(new StringBuffer("OUSession::phBaseDir()"));
        File fDir = new File(arg);
        // Setting a new base here does not clear cachePatchLocs.
        if (fDir.exists())
        {
            patchBaseDir = arg;
            baseDir = true;
        }
        else
        {
            OLogger.println("The argument \"" + arg + "\" does not exists.\n");
            try
            {
                // On a bad path the error is reported through OPatchACL, and an
                // IllegalAccessException is ignored silently.
                OPatchACL.setArgumentError(new OUSession(), "Patch base location is not valid.");
            }
            catch (IllegalAccessException e)
            {
            }
        }
    }

    public static void phbasefile(String arg)
    {
        // Requires the list file to exist and be readable; its format is checked only when it is
        // parsed.
        OLogger.debug(new StringBuffer("OUSession::phBaseFile()"));
        File fFile = new File(arg);
        if (fFile.exists() && fFile.canRead())
        {
            patchBaseFile = arg;
            phBaseFile = true;
        }
        else
        {
            OLogger.println("The argument \"" + arg + "\" does not exists or is not readable.\n");
            try
            {
                // On a bad file the argument error is set, and an IllegalAccessException is
                // ignored silently.
                OPatchACL.setArgumentError(new OUSession(), "Patch base file is not valid.");
            }
            catch (IllegalAccessException e)
            {
            }
        }
    }

    public static void deploy(String oracleHomePath) throws RuntimeException
    {
        // FMW commands first require a BEA home; otherwise message OUI-67332 is logged and
        // UnsupportedOperationException is thrown.
        if (!OPatchEnv.isBeaHome())
        {
           String msg = OLogger.getString("OUI-67332");
           OLogger.printlnOnLog(msg);
           throw new UnsupportedOperationException(msg);
        }
        try
        {
            // The FMW clients are set up before each FMWHandler call that needs them.
            OPatchFmwEnv.setUpFMWClients();
            FMWHandler.deploy();
            OLogger.println("OPatch command 'deploy' done.");
        }
        catch (RuntimeException e)
        {
            throw e;
        }
    }

    public static void undeploy(String oracleHomePath) throws RuntimeException
    {
        // Same guard and client setup as deploy, then undeploy.
        if (!OPatchEnv.isBeaHome())
        {
           String msg = OLogger.getString("OUI-67332");
           OLogger.printlnOnLog(msg);
           throw new UnsupportedOperationException(msg);
        }
        try
        {
            OPatchFmwEnv.setUpFMWClients();
            FMWHandler.undeploy();
            OLogger.println("OPatch command 'undeploy' done.");
        }
        catch (RuntimeException e)
        {
            throw e;
        }
    }

    public static void lsdomains(String oracleHomePath) throws RuntimeException
    {
        // After the BEA home guard, lists domains through OPatchFmwPointer without setting up FMW
        // clients.
        if (!OPatchEnv.isBeaHome())
        {
           String msg = OLogger.getString("OUI-67332");
           OLogger.printlnOnLog(msg);
           throw new UnsupportedOperationException(msg);
        }
        try
        {
            OPatchFmwPointer.lsdomains();
            OLogger.println("OPatch command 'lsdomains' done.");
        }
        catch (RuntimeException e)
        {
            throw e;
        }
    }

    public static void lshomes(String oracleHomePath) throws RuntimeException
    {
        // After the BEA home guard, lists homes through OPatchFmwPointer.
        if (!OPatchEnv.isBeaHome())
        {
           String msg = OLogger.getString("OUI-67332");
           OLogger.printlnOnLog(msg);
           throw new UnsupportedOperationException(msg);
        }
        try
        {
            OPatchFmwPointer.lshomes();
            OLogger.println("OPatch command 'lshomes' done.");
        }
        catch (RuntimeException e)
        {
            throw e;
        }
    }

    public static void checkapplicable(String oracleHomePath)
                                               throws RuntimeException
    {
        // Checked composite-check exceptions become RuntimeException with only the message kept.
        try
        {
            checkComposite();
        }
        catch (FileNotFoundException e1)
        {
            throw new RuntimeException(e1.getMessage());
        }
        catch (IOException e1)
        {
            throw new RuntimeException(e1.getMessage());
        }

        // -ph must be set, although only the home path is passed to OPatchFmwPointer.
        String patchLoc = OPatchEnv.getPatchloc();

        if(patchLoc == null || patchLoc.equals("")) {
            throw new RuntimeException("Please use -ph to point to the patch location.");
        }
        try
        {
            OPatchFmwPointer.checkApplicable( oracleHomePath);
            OLogger.println("OPatch command 'checkApplicable' done.");
        }
        catch (RuntimeException e)
        {
            throw e;
        }
    }

    public static void checkcomponents(String oracleHomePath)
            throws RuntimeException
    {
        // Gathers locations from -ph or the base options, then lets checkComponents examine them
        // against the home.
        String [] patchLocs = null;
        StringBuffer buff = null;
        if (!(isPatchBaseDirProvided() || isPatchBaseFileProvided()))
        {
            String patchLoc = OPatchEnv.getPatchloc();
            if(patchLoc == null || patchLoc.equals("")) {
                // Without base options an empty -ph stops the command.
                throw new RuntimeException("Please use -ph (or) -phbasefile (or) -phbasedir to point to the patch location(s).");
            }
            patchLocs = new String[] {patchLoc};
        }
        else
        {
            buff = new StringBuffer(
                    " -phBaseDir or -phBaseFile provided");
            OLogger.debug(buff);

            try
            {
                // Parse failures are rewrapped with a prefix naming the base options and the
                // original stack trace.
                patchLocs = parseBaseDirListFile() ;
            }
            catch (Exception pe)
            {
                buff = new StringBuffer("Failed to phbaseDir/phBaseFile options: ");
                buff.append(pe.getMessage());
                RuntimeException re = new RuntimeException(buff.toString());
                re.setStackTrace(pe.getStackTrace());
                throw re;
            }
        }
        try
        {
            checkComponents.checkComponents(oracleHomePath, patchLocs);
            OLogger.println("OPatch command 'checkComponents' done.");
        }
        catch (RuntimeException e)
        {
            throw e;
        }
    }

    public static void checkinstalledoneoffs(String oracleHomePath)
    {
        // Unlike the other FMW commands, no BEA home guard runs before this delegation.
        try
        {
            OPatchFmwPointer.checkInstalledOneOffs(oracleHomePath);
            OLogger.println("OPatch command 'checkInstalledOneOffs' done.");
        }
        catch (RuntimeException e)
        {
            throw e;
        }
    }

    public static void start(String oracleHomePath) throws RuntimeException
    {
        // Besides the BEA home guard, start needs a target list and a target type in OPatchFmwEnv.
        // Only null is rejected, so an empty target set passes.
        if (!OPatchEnv.isBeaHome())
        {
           String msg = OLogger.getString("OUI-67332");
           OLogger.printlnOnLog(msg);
           throw new UnsupportedOperationException(msg);
        }
        HashSet targetList = OPatchFmwEnv.getFmwTargetList();
        String cmdTargetType = OPatchFmwEnv.getCmdTargetType();
        if(targetList == null) {
            throw new RuntimeException("Please use -targets to provide the list " +
                                       "of targets of the domain for the 'start' operation.");
        }
        if(cmdTargetType == null) {
            throw new RuntimeException("Please use -target_type to provide the " +
                                       "target type for the 'start' operation.");
        }

        try
        {
            OPatchFmwEnv.setUpFMWClients();
            FMWHandler.start();
            OLogger.println("OPatch command 'start' done.");
        }
        catch (RuntimeException e)
        {
            throw e;
        }
    }

    public static void stop(String oracleHomePath) throws RuntimeException
    {
        // Same checks as start, applied to the stop operation.
        if (!OPatchEnv.isBeaHome())
        {
           String msg = OLogger.getString("OUI-67332");
           OLogger.printlnOnLog(msg);
           throw new UnsupportedOperationException(msg);
        }
        HashSet targetList = OPatchFmwEnv.getFmwTargetList();
        String cmdTargetType = OPatchFmwEnv.getCmdTargetType();
        if(targetList == null) {
            throw new RuntimeException("Please use -targets to provide the list " +
                                       "of targets of the domain for the 'stop' operation.");
        }
        if(cmdTargetType == null) {
            throw new RuntimeException("Please use -target_type to provide the " +
                                       "target type for the 'stop' operation.");
        }
        try
        {
            OPatchFmwEnv.setUpFMWClients();
            FMWHandler.stop();
            OLogger.println("OPatch command 'stop' done.");
        }
        catch (RuntimeException e)
        {
            throw e;
        }
    }

    public static void startcomposite(String oracleHomePath)
                                              throws RuntimeException
    {
        // Starting a composite needs both a composite name and a revision, and only null is
        // rejected.
        if (!OPatchEnv.isBeaHome())
        {
           String msg = OLogger.getString("OUI-67332");
           OLogger.printlnOnLog(msg);
           throw new UnsupportedOperationException(msg);
        }
        String cmdCompName = OPatchFmwEnv.getCmdCompositeName();
        String cmdCompRev = OPatchFmwEnv.getCmdCompositeRevision();
        if(cmdCompName == null) {
            throw new RuntimeException("Please use 'name' option to provide the " +
                                       "composite name for the 'startComposite' operation.");
        }
        if(cmdCompRev == null) {
            throw new RuntimeException("Please use 'revision' option to provide the " +
                                       "composite revision for the 'startComposite' operation.");
        }
        try
        {
            OPatchFmwEnv.setUpFMWClients();
            FMWHandler.startComposite();
            OLogger.println("OPatch command 'startComposite' done.");
        }
        catch (RuntimeException e)
        {
            throw e;
        }
    }

    public static void stopcomposite(String oracleHomePath)
                                             throws RuntimeException
    {
        // Same checks as startcomposite, applied to stopping.
        if (!OPatchEnv.isBeaHome())
        {
           String msg = OLogger.getString("OUI-67332");
           OLogger.printlnOnLog(msg);
           throw new UnsupportedOperationException(msg);
        }
        String cmdCompName = OPatchFmwEnv.getCmdCompositeName();
        String cmdCompRev = OPatchFmwEnv.getCmdCompositeRevision();
        if(cmdCompName == null) {
            throw new RuntimeException("Please use -name to provide the " +
                                       "composite name for the 'stopComposite' operation.");
        }
        if(cmdCompRev == null) {
            throw new RuntimeException("Please use -revision to provide the " +
                                       "composite revision for the 'stopComposite' operation.");
        }

        try
        {
            OPatchFmwEnv.setUpFMWClients();
            FMWHandler.stopComposite();
            OLogger.println("OPatch command 'stopComposite' done.");
        }
        catch (RuntimeException e)
        {
            throw e;
        }
    }

    public static void listcomposites(String oracleHomePath)
                                              throws RuntimeException
    {
        // After the BEA home guard, lists composites through FMWHandler.
        if (!OPatchEnv.isBeaHome())
        {
           String msg = OLogger.getString("OUI-67332");
           OLogger.printlnOnLog(msg);
           throw new UnsupportedOperationException(msg);
        }
        try
        {
            OPatchFmwEnv.setUpFMWClients();
            FMWHandler.listComposites();
            OLogger.println("OPatch command 'listComposites' done.");
        }
        catch (RuntimeException e)
        {
            throw e;
        }
    }

    /**
     *  Take the list of patch locations and check to see if any of them
     *  are composite.  Returns those locations, each on its own line,
     *  or null if none of them is composite.
     *  @param patchLocs
     */
    public static String findCompositePatchLocations(String[] patchLocs)
    {
        // Builds a newline-prefixed list of the composite locations: composites /a and /b give
        // "\n/a\n/b". Returns null when none is composite, including for an empty array.
        ArrayList compositeLocs = new ArrayList();
        for (int i = 0; i < patchLocs.length; i++)
        {
            // A location counts as composite when the path returned for it exists.
            String compositeXmlLoc = CompositePatchObject.validateComposite(patchLocs[i]);
            File compositeXml = new File(compositeXmlLoc);
            if (compositeXml.exists())
            {
                compositeLocs.add(patchLocs[i]);
            }
        }
        if (compositeLocs.size() == 0)
        {
            return null;
        }
        else
        {
            String patchList = "";
            for (int i = 0; i < compositeLocs.size(); i++)
            {
                // Each entry is prefixed with a newline, so the text starts with a line break.
                patchList = patchList + "\n" + (String)compositeLocs.get(i);
            }
            return patchList;
        }


    }

    public static boolean isComposite(String patchLocation)
    {
        // Same existence test as findCompositePatchLocations, for one location.
        String compositeXmlLoc = CompositePatchObject.validateComposite(patchLocation);
        File compositeXml = new File(compositeXmlLoc);
        return compositeXml.exists();

    }

    /**
     *  Throws an OPatchException if any of the patch locations given on the
     *  command line (-ph, -phBaseDir or -phBaseFile) is a composite patch.
     */
    public static void checkComposite() throws FileNotFoundException, 
                                               IOException, RuntimeException
    {
        // Without base options only -ph is checked; with them the parser's list is checked, which
        // extracts zips and fills the cache.
        if (!(isPatchBaseDirProvided() || isPatchBaseFileProvided()))
        {   // single patch case
            String[] patchLocs = new String[1];
            patchLocs[0] = OPatchEnv.getPatchloc();
            findCompositeAndErrorOut(patchLocs);
        }
        else
        {
            String[] patchLocs = parseBaseDirListFile();
            findCompositeAndErrorOut(patchLocs);
        }
    }

    public static void findCompositeAndErrorOut(String[] patchLocs)
    {
        // Throws OPatchException with every composite location in the message; otherwise returns
        // quietly.
        String compositeLocs = findCompositePatchLocations(patchLocs);
        if (compositeLocs != null)
        {
            throw new OPatchException(
                            OLogger.getString("S_OPATCH_UTIL_COMPOSITE_ERROR",
                                              new Object[]{compositeLocs}));
        }
    }

    /* following section are added for OPatch SDK call */
    private static OPatchAnalysisReport report = null ;
    /**
     * Built lazily by getDeltaFileProcessor, or replaced each time setIAnalysisReport is called.
     */
    private static DeltaFileProcessor deltaProcessor = null;

    /**
     * One status per prerequisite; a later result for the same prerequisite replaces the earlier
     * one.
     */
    private static HashMap<OPatchPatchPrereq, OPatchTarget.StatusCheck> applyPrereqResults =
        new HashMap<oracle.opatch.opatchsdk.OPatchPatchPrereq, OPatchTarget.StatusCheck>();

    /**
     * When true, the first failed prerequisite throws FailedPrereqException instead of being
     * recorded.
     */
    private static boolean needThrowThrowableOnFirstFail = false;

    /* used to indicate invocation after opatch check phase 1 */
    private static boolean phaseOneReport = false;

    /**
     * The report must be an OPatchAnalysisReport, or the cast throws ClassCastException. A new
     * delta processor bound to it replaces the old one.
     */
    public static void setIAnalysisReport(IAnalysisReport report)
    {
        OUSession.report = (OPatchAnalysisReport)report;
        setDeltaFileProcessor(new DeltaFileProcessor(report));
    }

    /**
     * Each report method below does nothing unless SDK mode is on and a report has been set.
     */
    public static void addPrereqResultToReport(OPatchPatchPrereq prereq, PrereqResult result)
    {
        if (OPatchEnv.isOPatchSDKMode() && report != null) {
            report.addOPatchPatchPrereqResult(prereq, result);
        }
    }

    /**
     * Records a prerequisite result for one patch ID along with its per-patch status.
     */
    public static void addPrereqResultForPatchesToReport(String patchId,
                               OPatchPatchPrereq prereq, PrereqResult result,
                                 OPatchAnalysisReport.PrereqStatusForPatch psp)
    {
        if (OPatchEnv.isOPatchSDKMode() && report != null) {
            report.addOPatchPatchPrereqResultForPatches(patchId, prereq, result, psp);
        }
    }
    /**
     * Sets a prerequisite's status and message directly, without a PrereqResult.
     */
    public static void setPrereqResult(OPatchPatchPrereq prereq, PrereqResult.ExecuteStatus status, String message){
        if (OPatchEnv.isOPatchSDKMode() && report != null) {
            report.setOPatchPatchPrereqResult(prereq, status,message);
        }
    }
    /**
     * Same as above without a message.
     */
    public static void setPrereqResult(OPatchPatchPrereq prereq, PrereqResult.ExecuteStatus status){
        if (OPatchEnv.isOPatchSDKMode() && report != null) {
            report.setOPatchPatchPrereqResult(prereq, status);
        }
    }
    /**
     * Adds each patch's ID to the report's N-Apply list, in array order.
     */
    public static void addNApplyPatchesToReport(PatchObject [] patches)
    {
        if (OPatchEnv.isOPatchSDKMode() && report != null) {
            for (PatchObject patch : patches)
            {
                report.addNApplyPatch(patch.getPatchID());
            }
        }
    }
    /**
     * Single-ID form of the method above.
     */
    public static void addNApplyPatchesToReport(String patchId)
    {
        if (OPatchEnv.isOPatchSDKMode() && report != null)
        {
            report.addNApplyPatch(patchId);
        }
    }
    /**
     * Adds each patch's ID to the N-Rollback list, with the same autoRollback flag for all.
     */
    public static void addNRollbackPatchesToReport(PatchObject [] patches, boolean autoRollback) {
        if (OPatchEnv.isOPatchSDKMode() && report != null) { 
            for (PatchObject patch : patches)
            {
                report.addNRollbackPatch(patch.getPatchID(), autoRollback);
            }
        }
    }

    /**
     * Single-ID form of the method above.
     */
    public static void addNRollbackPatchesToReport(String patchId, boolean autoRollback)
    {
        if (OPatchEnv.isOPatchSDKMode() && report != null) 
        { 
            report.addNRollbackPatch(patchId,autoRollback);
        }
    }

    /**
     * Loads the single online patch given by -ph and runs the memory check of each hotpatch action
     * it contains.
     */
    public static void checkmemory(String oracleHomePath) throws RuntimeException
    {
        // Online mode is set before anything is read.
        OPatchEnv.setOnline(true);
        String patchLoc = null;

        StringBuffer buff = new StringBuffer("checkMemory() ");
        buff.append("on Oracle Home ").append(oracleHomePath);
        OLogger.debug(buff);

        buff = new StringBuffer("  get patchLoc from OPatchEnv.getPatchLoc()");
        OLogger.debug(buff);
        patchLoc = OPatchEnv.getPatchloc();
        String[] patchlocArray = new String[1];
        patchlocArray[0] = patchLoc;
        // Only -ph is accepted, and only one patch at a time.
        if (patchLoc == null || patchLoc.equals(""))
        {
            buff = new StringBuffer("  patchLoc is null or empty");
            OLogger.debug(buff);
            OLogger.println(" No online patches are provided. Please use \" opatch util " +
                            "checkMemory -ph \" to specify the patch location and provide one single patch at one time.");
            throw new OnlinePatchException("Util \"checkMemory\" failed.");
        }
        // The array form lets the handler change the entry; the location is read back from it
        // right after.
        OnlinePatchProcessor.handleOnlinePatch(patchlocArray);
        patchLoc = patchlocArray[0];
        PatchObject po1 = null;

        if (patchLoc != null && !patchLoc.equals(""))
        {
            try
            {
                // A location that cannot be loaded ends with a generic failure; the detail goes to
                // the debug log.
                po1 = PatchObject.getInstance(patchLoc);
            }
            catch (Exception e)
            {
                OLogger.println(
                        "Unable to create Patch Object. Check if the given patch location is correct.");
                OLogger.debug(e.getMessage());
                throw new RuntimeException("Util \"checkMemory\" failed.");

            }
            // Only patches marked online are checked.
            if (!po1.isOnlinePatch())
            {
                OLogger.println(
                        "Given patch location is invalid. Please provide a valid online patch location.");
                throw new RuntimeException("Util \"checkMemory\" failed.");

            }
        }

        try
        {
            // Actions other than hotpatchAction are skipped; each hotpatch action receives the
            // home and the patch location.
            PatchAction[] actions = po1.getAllActions();
            for (int i = 0; i < actions.length; i++)
            {
                if (actions[i] instanceof hotpatchAction)
                {
                    ((hotpatchAction)actions[i]).checkMemory(oracleHomePath, patchLoc);
                }
            }
        }
        catch (Exception e)
        {
            // Any failure during the checks is rewrapped with its message and stack trace.
            OLogger.println("\nUtil \"checkMemory\" failed.");
            RuntimeException re = new RuntimeException(e.getMessage());
            re.setStackTrace(e.getStackTrace());
            throw re;
        }

    }

    /**
     * Creates a processor with no report on first use when none was set; later calls return the
     * same object.
     */
    public static DeltaFileProcessor getDeltaFileProcessor()
    {
        if (deltaProcessor == null) {
            deltaProcessor = new DeltaFileProcessor(null);
        }
        return deltaProcessor;
    }

    /**
     * Replaces the shared processor; setIAnalysisReport calls this with a processor bound to the
     * new report.
     */
    public static void setDeltaFileProcessor(DeltaFileProcessor processor)
    {
        OUSession.deltaProcessor = processor;
    }

    /**
     * Returns the live map, not a copy, so callers see later additions.
     */
    public static HashMap getApplyPrereqResults()
    {
        return applyPrereqResults;
    }

    /**
     * Records one prerequisite result as a status code: 0 passed, 1 failed, 2 not executed.
     * Synchronized with the other recording methods, so concurrent puts do not interleave.
     */
    public static synchronized void addApplyPrereqResult(OPatchPatchPrereq prereq,
                                            PrereqResult pRes)
                                     throws FailedPrereqException
    {
        int i = 0;
        // A missing result or missing status counts as not executed (2), a warning rather than a
        // failure.
        if (pRes == null || pRes.getResult() == null)
        {
            // no failedprereqexception, because not executed is just warning
            i=2;
        }
        else
        {
            if (pRes.getResult() == PrereqResult.ExecuteStatus.FAILED)
            {
                // In throw-on-first-fail mode a failure throws at once, and nothing is recorded
                // for it.
                if (isNeedThrowThrowableOnFirstFail()){
                    throw new FailedPrereqException("Prerequisite " +
                                pRes.toString() +
                                " failed.");

                }
                else
                {
                  // Otherwise the failure is recorded as status 1 and processing continues.
                  i = 1;
                }
             }
             else if (pRes.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED) {
                 // not executed is treated as a warning, not as a failure
                 i = 2;
             }
        }

        // The stored message is the result's text form; statuses other than FAILED and
        // NOT_EXECUTED keep code 0.
        OPatchTarget.StatusCheck checkResult = new OPatchTarget.StatusCheck(i, pRes.toString());
        addApplyPrereqResultStatus(prereq, checkResult);

    }

    public static synchronized void addApplyPrereqResultStatus(OPatchPatchPrereq prereq,
                                                  OPatchTarget.StatusCheck checkResult)
    {
        // put overwrites, so only the last status for a prerequisite remains.
        applyPrereqResults.put(prereq, checkResult);
    }

    /**
     * Merges several results for one prerequisite into one status. Any failure wins over not
     * executed, which wins over passed. [PASSED, NOT_EXECUTED] gives 2; [NOT_EXECUTED, FAILED]
     * gives 1; an empty list gives 2 with an empty message.
     */
    public static synchronized void addPrereqResultArray(OPatchPatchPrereq prereqObject, List resultsArray)
                                                throws FailedPrereqException
    {
        boolean isNotExecuted = false;
        Iterator itr = resultsArray.iterator();
        int neCount = 0;
        int fCount = 0;
        int combinedStatus = 0;
        StringBuffer buff = new StringBuffer("");
        boolean failStatus = false;
        boolean notExecutedStatus = false;

        // an empty result list counts as not executed
        if (resultsArray.size() == 0)
        {
            // With no results at all, the prerequisite is reported as not executed.
            notExecutedStatus = true;
        }

        while (itr.hasNext())
        {
            PrereqResult pRes = (PrereqResult) itr.next();

            // Unlike the single-result method, a null result or a missing status counts here as
            // failure, not as not executed.
            if ((pRes == null) || (pRes.getResult() == null))
            {
                failStatus = true;
            }
            else if (pRes.getResult() == PrereqResult.ExecuteStatus.FAILED)
            {
                failStatus = true;
            }
            else if(pRes.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED)
            {
                 notExecutedStatus = true;
            }
            // Messages of all results are joined without separators in list order.
            buff.append(pRes.toString());
        }

        // 1 = failed, 2 = not executed, 0 = passed
        if (failStatus)
        {
            // Throwing happens only after all results have been scanned, and nothing is recorded
            // when it throws.
            if (isNeedThrowThrowableOnFirstFail())
            {
                throw new FailedPrereqException("Prerequisite " +
                                        prereqObject.toString() +
                                        " failed.");
            }
            combinedStatus = 1;
        }
        else if (notExecutedStatus)
        {
            // Not executed counts only when no result failed.
            combinedStatus = 2;
        }
        OPatchTarget.StatusCheck sc =
            new OPatchTarget.StatusCheck(combinedStatus, buff.toString());
        addApplyPrereqResultStatus(prereqObject, sc);
    }

    /**
     * Read by both recording methods to choose between throwing and recording a failure.
     */
    public static boolean isNeedThrowThrowableOnFirstFail()
    {
        return OUSession.needThrowThrowableOnFirstFail;
    }

    /**
     * Applies to every later recording call until it is changed again.
     */
    public static void setNeedThrowThrowableOnFirstFail(boolean needThrowThrowableOnFirstFail)
    {
        OUSession.needThrowThrowableOnFirstFail = needThrowThrowableOnFirstFail;
    }


    // used to indicate invocation after opatch check phase 1
    public static boolean isPhaseOneReport()
    {
        // Reports whether the flag marking invocation after check phase 1 is set.
        return OUSession.phaseOneReport;
    }

    /**
     * Only stores the flag; no method here reads it apart from the getter above.
     */
    public static void setPhaseOneReport(boolean phaseOneReport)
    {
        OUSession.phaseOneReport = phaseOneReport;
    }

}
