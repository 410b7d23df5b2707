/*
 * Wraps one patch's metadata, a one-off entry plus the parsed patch object behind it, for SDK
 * callers. Instances come from an extracted patch directory, from a zip stream holding one patch
 * or several, or from a map of already parsed patch objects. The zip readers buffer each metadata
 * entry in memory, pair each inventory stream with its actions stream, and then attach automation
 * parsers, deploy data and checksum data before converting to a one-off entry. Most accessors
 * delegate to that entry and wrap its core types (actions, bugs, components, platforms) in SDK
 * wrapper classes. The home path is set only for installed patches; getAppliedDate and the action
 * wrappers read it.
 */
package oracle.opatch.opatchsdk;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import oracle.opatch.ArchiveAction;
import oracle.opatch.Bug;
import oracle.opatch.ChecksumEntity;
import oracle.opatch.CompositePatchObject;
import oracle.opatch.CopyAction;
import oracle.opatch.JarAction;
import oracle.opatch.MakeAction;
import oracle.opatch.OPatchEnv;
import oracle.opatch.OPatchVersionSpecific;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchAction;
import oracle.opatch.PatchComponent;
import oracle.opatch.PatchObject;
import oracle.opatch.Platform;
import oracle.opatch.TargetEntity;
import oracle.opatch.WLSPatch;
import oracle.opatch.fmwpatchverbs.DeployActionEl;
import oracle.opatch.fmwpatchverbs.LifecycleActionEl;
import oracle.opatch.opatchactions.DeleteAction;
import oracle.opatch.opatchactions.hotpatchAction;
import oracle.opatch.opatchactions.onewaycopyAction;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchprereq.PQSession;
import oracle.opatch.opatchutil.OUSession;
import oracle.opatch.patchsdk.OPatchZipStringResource;
import oracle.opatch.patchverbs.AutomationElement;
import oracle.opatch.patchverbs.CommandActionEl;
import oracle.opatch.patchverbs.InterviewEl;
import oracle.opatch.patchverbs.ParserObject;
import oracle.sysman.oii.oiii.OiiiVersion;

/**
 * This class contains all the metadata details of the applied, applicable or a
 * to be applied patch. It corresponds to the <b>patch</b> element in the
 * <i>inventory.xml</i> of the patch and <i>actions.xml</i> of the patch.
 * 
 */
public final class OPatchPatch extends OPatchAbstractPatch implements Comparable
{
    /** The OneOffEntry object instance */
    protected OneOffEntry patch;

    /**
     * Parsed patch object that the one-off entry was made from; the zip and location constructors
     * set it, and every factory in this class assigns it right after using the one-off-entry
     * constructor, but it stays null on an instance built through that constructor alone.
     */
    protected PatchObject po;

    /** The oracle home path. Relevant to get installed patches only */
    private String oracleHomePath;

    /** Private, empty constructor */
    private OPatchPatch()
    {
        // Used only by getPatches(String), which hands an empty instance to
        // OUSession.parsePatchLocs; with patch null, any accessor here that reads the entry would
        // throw NullPointerException.
        patch = null;
        po = null;
        oracleHomePath = null;
    }


    /**
     * Leaves po and the home path unset; getPatches(ZipInputStream) and getPatches(Map) fill po
     * immediately after calling this, so getPo works on their results.
     */
    protected OPatchPatch(OneOffEntry oneOff)
    {
        patch = oneOff;
    }

    /**
     * Returns the underlying one-off entry of this patch.
     * 
     * @return the one-off entry
     */
    public OneOffEntry getOneOffEntry()
    {
        return patch;
    }

    /**
     * Gets the Oracle Home associated with this patch
     * 
     * @return the Oracle Home
     */
    protected String getOracleHome()
    {
        // Null unless setOracleHome was called; getAppliedDate treats null or empty as "not an
        // installed patch", and getOPatchActions copies this value into every action wrapper.
        return oracleHomePath;
    }

    /**
     * Sets the Oracle Home for this patch
     * 
     * @param theHomePath the Oracle Home
     */
    protected void setOracleHome(String theHomePath)
    {
        oracleHomePath = theHomePath;
    }

    /**
     * This is a private method to read the contents of a zipEntry. Size of the
     * metadata will be in the order of kilobytes. So reading them in one shot
     * in a byte array should not problamatic.
     * 
     * @param ze
     *        ZipEntry instance.
     * @param zStream
     *        ZipStream the entry is read from
     * @return stream over the content of the <b>ZipEntry</b> instance
     * @throws Exception
     */
    private static ByteArrayInputStream readBytes(ZipEntry ze,
            ZipInputStream zStream) throws Exception
    {
        // Two read paths: when the entry size is unknown (ZipEntry.getSize returns -1) the bytes
        // are copied in 1 KB chunks until read signals the end of the entry; otherwise an array of
        // exactly the declared size is filled in place. Either way the zip stream ends positioned
        // after this entry's data, so the caller's next getNextEntry continues normally.
        int len = -1;
        if (ze.getSize() < 0)
        {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            while ((len = zStream.read(buf)) > 0)
            {
                bos.write(buf, 0, len);
            }
            return new ByteArrayInputStream(bos.toByteArray());
        }
        byte[] data = new byte[(int) ze.getSize()];

        // Each pass asks only for the bytes still missing; for a 2500-byte entry the reads may
        // return 1024, 1024 and 452, after which off equals the size, the requested length is 0,
        // read returns 0 and the loop stops.
        for (int off = 0; (len = zStream.read(data, off, ((int) ze.getSize())
                - off)) > 0; off += len)
        {
            // keep on reading. till the len > 0
        }

        // A ByteArrayInputStream supports mark and reset, which getInputStream relies on when it
        // hands back an inventory or actions stream that was already parsed.
        return new ByteArrayInputStream(data);
    }

    /**
     * Checks whether the given file lies inside the given directory.
     * 
     * @param baseDir
     *        the directory
     * @param target
     *        the file to check
     * @return true if target is baseDir itself or lies below it
     * @throws IOException
     */
    private static boolean isWithinDirectory(File baseDir, File target)
            throws IOException
    {
        // Canonical paths resolve ".." segments and symbolic links, so the comparison is made
        // between real locations; with base /tmp/p, an entry "../x" resolves to /tmp/x and is
        // rejected.
        String base = baseDir.getCanonicalPath();
        String path = target.getCanonicalPath();
        if (path.equals(base))
        {
            return true;
        }
        // The separator is appended so that a sibling such as /tmp/p2 does not pass as lying under
        // /tmp/p; a base that already ends with one (a filesystem root) is left as is.
        String prefix = base.endsWith(File.separator) ? base : base
                + File.separator;
        return path.startsWith(prefix);
    }

    /**
     * This constructor creates an OPatch patch from the zip patch InputStream.
     * 
     * @param zStream
     * @throws OPatchException
     */
    public OPatchPatch(ZipInputStream zStream) throws OPatchException
    {
        // Handles a zip that holds one patch: the first entry names the top directory, which is
        // taken as the patch ID, and every later entry is compared by exact name against the
        // metadata paths built from that ID.
        patch = null;

        try
        {
            if (zStream == null)
            {
                throw new OPatchException("The input stream of OPatch "
                        + "compatible patch is <null>. Please check input.");
            }

            ZipEntry ze = null;
            // The first entry is consumed only for its name; the text before its first '/' becomes
            // patchID, so an entry "12345/" gives "12345"; a first name with no '/' makes
            // substring throw, which the catch below turns into an OPatchException.
            boolean topLevel = true;
            String patchID = "";

            ByteArrayInputStream invStream = null;
            ByteArrayInputStream actionStream = null;
            ByteArrayInputStream automationStream = null;
            ByteArrayInputStream applyAutomationStream = null;
            ByteArrayInputStream rollbackAutomationStream = null;
            ByteArrayInputStream deployStream = null;
            ByteArrayInputStream checksumStream = null;

            // Create a byte array stream for action and inventory XMLs

            while ((ze = zStream.getNextEntry()) != null)
            {
                if (topLevel == true)
                {
                    // the first directory is the Patch ID
                    patchID = ze.getName();
                    int divZeName = patchID.indexOf("/");
                    String realPatchID = patchID.substring(0, divZeName);

                    patchID = realPatchID;
                    topLevel = false;
                    continue;
                }

                // The expected entry names depend only on patchID and are rebuilt on every entry;
                // backslashes are turned into '/' because zip entry names use forward slashes
                // whatever the platform.
                String invEntry = PatchObject.getInventoryWithOutXMLFilePath(
                            patchID).replace('\\', '/');
                String invXMLEntry = PatchObject.getInventoryFilePath(patchID)
                        .replace('\\', '/');
                String actionsEntry = PatchObject.getActionWithOutXMLFilePath(
                        patchID).replace('\\', '/');
                String actionsXMLEntry = PatchObject.getActionFilePath(patchID)
                        .replace('\\', '/');
                String automationXMLEntry = PatchObject.getAutomationFilePath(
                        patchID).replace('\\', '/');
                String applyAutomationXMLEntry = PatchObject
                        .getApplyAutomationFilePath(patchID).replace('\\', '/');
                String rollbackAutomationXMLEntry = PatchObject
                        .getRollbackAutomationFilePath(patchID).replace('\\',
                                '/');
                String deployXMLEntry = PatchObject
                        .getDeployFilePath(patchID)
                        .replace('\\', '/');
                String checksumXMLEntry = PatchObject.getChecksumFilePath(
                        patchID).replace('\\', '/');

                String entryName = ze.getName();

                // Inventory and actions are accepted both with and without the .xml suffix; when
                // both forms are present the later entry in the zip replaces the earlier stream.
                if (entryName.equals(invXMLEntry) || entryName.equals(invEntry))
                {
                    invStream = readBytes(ze, zStream);
                }

                if (entryName.equals(actionsXMLEntry)
                        || entryName.equals(actionsEntry))
                {
                    actionStream = readBytes(ze, zStream);
                }

                // The automation, deploy and checksum files are optional; each stays null when the
                // zip has no matching entry, and the matching blocks further down are then
                // skipped.
                if (entryName.equals(automationXMLEntry))
                {
                    automationStream = readBytes(ze, zStream);
                }

                if (entryName.equals(applyAutomationXMLEntry))
                {
                    applyAutomationStream = readBytes(ze, zStream);
                }

                if (entryName.equals(rollbackAutomationXMLEntry))
                {
                    rollbackAutomationStream = readBytes(ze, zStream);
                }

                if (entryName.equals(deployXMLEntry))
                {
                    deployStream = readBytes(ze, zStream);
                }

                if (entryName.equals(checksumXMLEntry))
                {
                    checksumStream = readBytes(ze, zStream);
                }                                
            }

            // Only inventory and actions are required; without both no PatchObject can be built,
            // so the constructor fails before any optional data is looked at.
            if (invStream == null || actionStream == null)
            {
                throw new OPatchException(
                    "The inventory (or) actions stream of a patch cannot be "
                            + "<null>. Please check inventory / actions metadata files of the stream.");
            }

            PatchObject po = new PatchObject(invStream, actionStream, null);
            // Parsers are added in the order automation, apply, rollback, and each gets its file
            // name because getAutomationParserObject and getApplyRollbackAutomationParserObject
            // select parsers by exactly these names.
            ArrayList<ParserObject> parsers = new ArrayList<ParserObject>();

            if (automationStream != null)
            {
                ParserObject pb = OPatchVersionSpecific
                        .loadAutomationFileStream(automationStream);
                pb.setFileName("automation.xml");
                parsers.add(pb);
            }

            if (applyAutomationStream != null)
            {
                ParserObject pb = OPatchVersionSpecific
                        .loadAutomationFileStream(applyAutomationStream);

                pb.setFileName("apply_automation.xml");
                parsers.add(pb);
            }

            if (rollbackAutomationStream != null)
            {
                ParserObject pb = OPatchVersionSpecific
                        .loadAutomationFileStream(rollbackAutomationStream);

                pb.setFileName("rollback_automation.xml");
                parsers.add(pb);
            }

            // The parser list is set even when empty, and deploy and checksum data are loaded onto
            // po before it is converted to the one-off entry at the end, the same sequence
            // getPatches(ZipInputStream) follows per patch.
            po.setParserObject(parsers);

            if (deployStream != null)
            {
                po.loadDeployStream(deployStream);
            }

            if (checksumStream != null)
            {
                po.loadChecksumStream(checksumStream);
            }

            patch = po.toOneOffEntry("");
            this.po = po;
        }
        catch (Exception e)
        {
            // Every failure, including the null-stream check above, is rethrown as an
            // OPatchException that keeps the message and the original stack trace but not the
            // original exception type.
            OPatchException oe = new OPatchException(e.getMessage());
            oe.setStackTrace(e.getStackTrace());
            throw oe;
        }
    }

    /**
     * A null location is rejected up front, so the message shows the word null in quotes; the
     * patch object is loaded from the directory, and the entry and po are set only if loading and
     * conversion both succeed.
     */
    public OPatchPatch(String patchLocation) throws OPatchException
    {
        if (patchLocation == null)
        {
            throw new OPatchException(
                    "Not able to create OPatchPatch object. " +
                     "Please check if patch location \""+
                     patchLocation + "\" is valid.");
        }

        try
        {
            PatchObject applyPatch = PatchObject.getInstance(patchLocation);
            PatchObject.markPatchObjectAsStarred(patchLocation);
            patch = applyPatch.toOneOffEntry("");
            po = applyPatch;
        }
        catch (Exception e)
        {
            // The underlying message is appended after "Details:" so callers see both the location
            // and the cause.
            String msg = "Not able to create OPatch patch object with the " +
                    "given \"" + patchLocation + "\". Please check patch " +
                    "metadata. Details:" + e.getMessage();
            OPatchException oe = new OPatchException(msg);
            oe.setStackTrace(e.getStackTrace());
            throw oe;
        }
    }

    /**
     * This method gets the patch to a passed extraction folder location
     * 
     * @param zStream
     *        the zipStream for the patch
     * @param patchLoc
     *        the location to which the patch to be got
     * @throws OPatchException
     */
    public static void getPatchToLocation(ZipInputStream zStream,
            String patchLoc) throws OPatchException
    {
        try
        {
            if (zStream == null)
            {
                throw new OPatchException("The input stream of OPatch "
                        + "compatible patch is <null>. Please check input.");
            }

            // The target directory tree is created when missing; baseDir is the reference that
            // every entry's resolved path is checked against.
            File patchLocPath = new File(patchLoc);
            if (!patchLocPath.exists())
            {
                patchLocPath.mkdirs();
            }

            ZipEntry ze = null;
            File baseDir = new File(patchLoc + File.separator);

            while ((ze = zStream.getNextEntry()) != null)
            {
                // Each entry name is joined to patchLoc and resolved before anything is written;
                // the first entry that resolves outside patchLoc stops the extraction with an
                // error, and files written for earlier entries stay on disk.
                String extractPath = patchLoc + File.separator + ze.getName();
                if (!isWithinDirectory(baseDir, new File(extractPath)))
                {
                    throw new OPatchException("The zip entry \""
                            + ze.getName() + "\" is outside of the patch "
                            + "location \"" + patchLoc + "\".");
                }
                if (ze.isDirectory())
                {
                    File e = new File(extractPath);
                    if (!e.exists())
                    {
                        e.mkdirs();
                    }
                }
                else
                {
                    // An existing file is deleted and rewritten from the current entry; read
                    // returns -1 at the end of that entry, not of the whole zip, so each file gets
                    // only its own bytes.
                    File entryFile = new File(extractPath);
                    if (entryFile.exists())
                    {
                        entryFile.delete();
                    }
                    FileOutputStream fos = new FileOutputStream(extractPath);
                    byte[] data = new byte[1024];
                    int count = 0;
                    while ((count = zStream.read(data)) != -1)
                    {
                        fos.write(data, 0, count);
                    }

                    fos.flush();
                    fos.close();
                }
            }
            // The caller's stream is closed here after the last entry has been written.
            zStream.close();
        }
        catch (Exception e)
        {
            OPatchException oe = new OPatchException(e.getMessage());
            oe.setStackTrace(e.getStackTrace());
            throw oe;
        }
        return;
    }

    /**
     * This API will return the OPatchPatch array, without resolving the symbols.
     * Symbol resolution may happen later on when the actions resolve function is called
     * on the OPatchAction.  
     * 
     * @param zStream ZipInputStream
     * @return OPatchPatch array
     * @throws Exception
     */
    public static OPatchPatch[] getPatchesNoSymbolResolve(
                                ZipInputStream zStream) throws Exception
    {
        // The symbol-resolve flag is switched off only for this load and restored in the finally
        // block, so it returns to its earlier value whether getPatches returns or throws; the
        // error is logged and rethrown unchanged.
        boolean symbolResolveEnabled = OPatchEnv.isSymbolResolveEnabled();
        // Turn off the symbol resolution
        OPatchEnv.setSymbolResolveEnabled(false);

        try {
            return getPatches(zStream);
        } catch (Exception e) {
            OLogger.error("Error loading patch..");
            OLogger.printStackTrace(e);
            throw e;
        } finally {
            // reset the the previous setting
            OPatchEnv.setSymbolResolveEnabled(symbolResolveEnabled);
        }        
    }
    
    /**
     * This API will return the OPatchPatch objects, without resolving the symbols from environment
     * variables. Symbols may be resolved later on when the actions resolve function is called
     * on the OPatchAction.
     * 
     * For composite patches all constituent patches are returned.
     * 
     * @param patchLoc String patch location
     * @return OPatchPatch array
     */
    public static OPatchPatch[] getPatchesNoSymbolResolve(
            String patchLoc) throws OPatchException
    {
        // Same save, disable and restore sequence as the zip variant; the catch rethrows the
        // OPatchException as it is, so the only effect of the try is the finally block.
        boolean symbolResolveEnabled = OPatchEnv.isSymbolResolveEnabled();
        // Turn off the symbol resolution
        OPatchEnv.setSymbolResolveEnabled(false);
                
        try {
            return getPatches(patchLoc);
        } catch (OPatchException e) {
            throw e;
        } finally {
            // reset the the previous setting
            OPatchEnv.setSymbolResolveEnabled(symbolResolveEnabled);
        }                
    }
    
    /**
     * This method returns the {@link OPatchPatch} object array for a given patch location.
     * Patch location will be the extracted patch. For patches specified in a ZIP refer to 
     * {@link #getPatches(ZipInputStream)}
     * 
     * @param patchLoc
     *        the location where the patch is extracted
     * @return the OPatchPatch object array
     */
    public static OPatchPatch[] getPatches(String patchLoc) throws OPatchException
    {
        // The session's base directory and user-supplied patch IDs are cleared before patchLoc is
        // set, so parsePatchLocs works only from this location and not from values left by an
        // earlier call.
        OUSession.resetPHBaseDir();
        OPatchEnv.setUserSuppliedPatchIDs(new String[0]);
        OUSession.phbasedir(patchLoc);
        String[] validLocs = new String[0];
        try
        {
            validLocs = OUSession.parsePatchLocs(new OPatchPatch());
        }
        catch (Exception e)
        {
            // Any parsing failure is reported as a wrong location, with the underlying message
            // appended.
            OPatchException oe = new OPatchException("Specified patch location" 
                + " is not the unzip location of the zip patch file.  "
                + e.getMessage());
            
            oe.setStackTrace(e.getStackTrace());
            throw oe;
        }
        OPatchPatch[] patches = new OPatchPatch[0];
        ArrayList validPatches = new ArrayList();
        for (int i = 0; i < validLocs.length; i++)
        {
            OPatchPatch tmp = null;
    
            try
            {
                // A composite location yields one patch per direct child directory that PQSession
                // accepts as a patch location; any other location yields a single patch built from
                // the location itself.
                if (PQSession.isComposite(validLocs[i])){
                    File[] subFiles = (new File(validLocs[i])).listFiles();
                    for (int j = 0; j < subFiles.length; j++){
                        if (PQSession.isValidPatchLoc(subFiles[j].getAbsolutePath())){
                            tmp = new OPatchPatch(subFiles[j].getAbsolutePath());
                            validPatches.add(tmp);
                        }
                    }
                } else{
                    tmp = new OPatchPatch(validLocs[i]);
                    validPatches.add(tmp);
                }
            }
            catch (OPatchException e)
            {
                OLogger.printStackTrace(e);
                throw e;
            }
        }
        // The result keeps the order of the parsed locations and, within a composite, the order
        // listFiles returned.
        patches = new OPatchPatch[validPatches.size()];
        validPatches.toArray(patches);
        return patches;
    }

    /**
     * This method returns the Opatch patches in a zip patch. The patch file has
     * to be specified in the inputStream in <code>ZipInputStream</code> format
     * 
     * @param zStream
     *        the zipStream for the patch
     * @return returns the array of {@link OPatchPatch}. The length of array
     *         would be 1 (one) if it is a one-off patch. Multiple patches in
     *         case of bundle patch.
     * @throws OPatchException
     */
    public static OPatchPatch[] getPatches(ZipInputStream zStream)
            throws OPatchException
    {
        OPatchPatch[] patches = new OPatchPatch[0];

        try
        {
            if (zStream == null)
            {
                throw new OPatchException("The input stream of OPatch "
                        + "compatible patch is <null>. Please check input.");
            }

            // Each map is keyed by the patch's directory prefix inside the zip (regex group 1
            // below), so the inventory, actions and optional files of one patch can be matched up
            // even when the zip holds several patches.
            HashMap actionStreamMap = new HashMap(); // To hold the list of
                                                     // action.xml streams (if)
                                                     // where patches are
                                                     // bundle.
            HashMap invStreamMap = new HashMap(); // To hold the list of
                                                  // inventory.xml streams (if)
                                                  // where patches are bundle.
            HashMap autoStreamMap = new HashMap();
            HashMap applyAutoStreamMap = new HashMap();
            HashMap rollbackAutoStreamMap = new HashMap();
            HashMap deployStreamMap = new HashMap();
            HashMap cksumStreamMap = new HashMap();
            HashMap patchesMap = new HashMap(); // To return the set of patches
                                                // in case of bundle.

            ByteArrayInputStream tmpStream = null;
            ZipEntry ze = null;
            boolean topLevel = true;
            String topDirName = "";

            // Get the top directory name.
            while ((ze = zStream.getNextEntry()) != null)
            {
                // build the patterns for action.xml, inventory.xml etc.
                if (topLevel == true)
                {
                    // The first entry only supplies the top directory name used in every pattern,
                    // for example "p" from "p/"; it is not itself matched against any pattern.
                    topDirName = ze.getName();
                    int divZeName = topDirName.indexOf("/");
                    String dirName = topDirName.substring(0, divZeName);
                    topDirName = dirName;
                    topLevel = false;
                    continue;
                }
                // Group 1 captures the top directory, optionally followed by "/<digits>" and then
                // optionally by "/custom/server/<digits>"; with top "p", an entry
                // "p/123/etc/config/inventory.xml" gives key "p/123" and "p/etc/config/actions"
                // gives key "p".
                String patternStr = "((" + topDirName
                                    + ")(/(\\d+)(/custom/server/(\\d+))?)?)";

                // Built with File.separator and then normalized to '/', so every pattern contains
                // "/etc/config/" on every platform and matches zip entry names.
                String etcConfig = File.separator + "etc" + File.separator
                        + "config" + File.separator;
                etcConfig = etcConfig.replace('\\', '/');

                // The optional "(\\.xml)?" group lets both "actions" and "actions.xml" match; the
                // same holds for inventory below.
                String actionPtrnStr = patternStr + etcConfig + "actions"
                        + "(\\.xml)?";

                String invPtrnStr = patternStr + etcConfig + "inventory"
                        + "(\\.xml)?";

                String autoPtrnStr = patternStr + etcConfig + "automation.xml";
                
                String applyAutoPtrnStr = patternStr + etcConfig + "apply_automation.xml";
                
                String rollbackAutoPtrnStr = patternStr + etcConfig + "rollback_automation.xml";

                String depPtrnStr = patternStr + etcConfig + "deploy.xml";                
                
                String checkPtrnStr = patternStr + etcConfig + "checksum.xml";

                // The patterns depend only on the top directory but are compiled again for each
                // entry; matches() requires the whole entry name to fit, so deeper or differently
                // named files are ignored.
                Pattern actionPattern = Pattern.compile(actionPtrnStr);
                Pattern invPattern = Pattern.compile(invPtrnStr);
                Pattern autoPattern = Pattern.compile(autoPtrnStr);
                Pattern applyAutoPattern = Pattern.compile(applyAutoPtrnStr);
                Pattern rollbackAutoPattern = Pattern.compile(rollbackAutoPtrnStr);
                Pattern depPattern       = Pattern.compile(depPtrnStr);
                Pattern checkPattern       = Pattern.compile(checkPtrnStr);

                String entryName = ze.getName();

                Matcher actionMatcher = actionPattern.matcher(entryName);
                Matcher invMatcher = invPattern.matcher(entryName);
                Matcher autoMatcher = autoPattern.matcher(entryName);
                Matcher applyAutoMatcher = applyAutoPattern.matcher(entryName);
                Matcher rollbackAutoMatcher = rollbackAutoPattern.matcher(entryName);
                Matcher depMatcher       = depPattern.matcher(entryName);
                Matcher checkMatcher       = checkPattern.matcher(entryName);

                // Inventory and actions pair up by key: whichever arrives second builds the
                // PatchObject and removes its partner from the pending map; a key whose partner
                // never arrives stays pending and produces no patch.
                if (actionMatcher.matches())
                {
                    tmpStream = readBytes(ze, zStream);

                    // Example: "p/123/etc/config/inventory.xml" stored under "p/123" earlier; now
                    // "p/123/etc/config/actions.xml" matches, finds that stream, and patchesMap
                    // gets a PatchObject under "p/123".
                    if (invStreamMap.get(actionMatcher.group(1)) != null)
                    {
                        // Inv Stream was got earlier. Create patch and add it to the patches.Map
                        ByteArrayInputStream invStream = (ByteArrayInputStream) invStreamMap
                                .get(actionMatcher.group(1));
                        PatchObject po = new PatchObject(invStream, tmpStream,
                                                         null);
                        patchesMap.put(actionMatcher.group(1), po);
                        invStreamMap.remove(actionMatcher.group(1));
                    }
                    else
                    {
                        // Inv Stream is not got yet Add it to Action
                        actionStreamMap.put(actionMatcher.group(1), tmpStream);
                    }
                }

                if (invMatcher.matches())
                {
                    tmpStream = readBytes(ze, zStream);

                    if (actionStreamMap.get(invMatcher.group(1)) != null)
                    {
                        // Action stream was got earlier. Create patch and add
                        // it to the patches.Map
                        ByteArrayInputStream actionStream = 
                                            (ByteArrayInputStream) actionStreamMap
                                                .get(invMatcher.group(1));

                        PatchObject po = new PatchObject(tmpStream, 
                                                         actionStream , null);

                        patchesMap.put(invMatcher.group(1), po);
                        actionStreamMap.remove(invMatcher.group(1));
                    }
                    else
                    {
                        // action Stream is not got yet add it to Inv
                        invStreamMap.put(invMatcher.group(1), tmpStream);
                    }
                }

                // Optional files are simply stored by key and attached after the whole zip is
                // read, since they may appear before or after their patch's inventory and actions;
                // a second file for the same key replaces the first.
                if (autoMatcher.matches())
                {
                    autoStreamMap.put(autoMatcher.group(1), 
                                      readBytes(ze, zStream));
                }
                
                if (applyAutoMatcher.matches())
                {
                    applyAutoStreamMap.put(applyAutoMatcher.group(1), 
                                      readBytes(ze, zStream));
                }
                
                if (rollbackAutoMatcher.matches())
                {
                    rollbackAutoStreamMap.put(rollbackAutoMatcher.group(1), 
                                      readBytes(ze, zStream));
                }
                
                if (depMatcher.matches())
                {
                    deployStreamMap.put(depMatcher.group(1), readBytes(ze, zStream));
                }
                
                if (checkMatcher.matches())
                {
                    cksumStreamMap.put(checkMatcher.group(1), readBytes(ze, zStream));
                }                
            }

            // Get all the values from the patches map and add them to
            // PatchObject array to return.

            Iterator keys = patchesMap.keySet().iterator();
            while (keys.hasNext())
            {
                String key = (String) keys.next();
                
                PatchObject po = (PatchObject) patchesMap.get(key);                
                // Parser order and names follow the single-patch constructor so the name-based
                // parser lookups later in this class work the same way.
                ArrayList<ParserObject> parsers = new ArrayList<ParserObject>();
                
                if (autoStreamMap.get(key) != null)
                {
                    ParserObject pb = OPatchVersionSpecific
                            .loadAutomationFileStream((ByteArrayInputStream)autoStreamMap.get(key));
                    pb.setFileName("automation.xml");
                    parsers.add(pb);
                }
                
                if (applyAutoStreamMap.get(key) != null)
                {
                    ParserObject pb = OPatchVersionSpecific
                            .loadAutomationFileStream((ByteArrayInputStream)applyAutoStreamMap.get(key));
                    pb.setFileName("apply_automation.xml");
                    parsers.add(pb);
                }
                
                if (rollbackAutoStreamMap.get(key) != null)
                {
                    ParserObject pb = OPatchVersionSpecific
                        .loadAutomationFileStream((ByteArrayInputStream)rollbackAutoStreamMap.get(key));
                    pb.setFileName("rollback_automation.xml");
                    parsers.add(pb);
                }
                
                po.setParserObject(parsers);
                
                if (deployStreamMap.get(key) != null)
                {
                    po.loadDeployStream((ByteArrayInputStream)deployStreamMap.get(key));
                }
                
                if (cksumStreamMap.get(key) != null)
                {
                    po.loadChecksumStream((ByteArrayInputStream)cksumStreamMap.get(key));
                }
            }

            // Array order follows HashMap iteration, not the order of entries in the zip; each
            // wrapper gets its PatchObject as po.
            PatchObject[] pos = new PatchObject[patchesMap.values().size()];
            patchesMap.values().toArray(pos);
            patches = new OPatchPatch[pos.length];
            for (int i = 0; i < patches.length; i++)
            {
                patches[i] = new OPatchPatch(pos[i].toOneOffEntry(""));
                patches[i].po = pos[i];
            }
        }
        catch(Exception e)
        {
            // Failures are rewrapped keeping the message and stack trace, as in the zip
            // constructor.
            OPatchException oe = new OPatchException(e.getMessage());
            oe.setStackTrace(e.getStackTrace());
            throw oe;
        }

        // Return List of OPatchPatches
        return patches;
    }

    /**
     * This method wraps the patch objects held in the given map under
     * {@link OPatchZipStringResource#PATCHESMAP} into OPatch patch objects.
     * 
     * @param map
     *        the map holding the patch objects
     * @return returns a map of {@link OPatchPatch} objects, keyed the same way
     *         as the patch objects in the given map.
     */
    public static Map getPatches(Map map)
    {
        // The map must hold a HashMap of patch objects under PATCHESMAP; the result uses the same
        // keys, with each patch object wrapped and kept as po.
        HashMap patchesMap = (HashMap) map
                .get(OPatchZipStringResource.PATCHESMAP);
        Map opatchPatchesMap = new HashMap();
        Set entrySet = patchesMap.entrySet();
        Iterator ite = entrySet.iterator();

        while (ite.hasNext())
        {
            Map.Entry entry = (Map.Entry) ite.next();

            PatchObject po = (PatchObject) entry.getValue();
            OPatchPatch opp = new OPatchPatch(po.toOneOffEntry(""));
            opp.po = po;

            opatchPatchesMap.put(entry.getKey(), opp);
        }

        return opatchPatchesMap;
    }

    /**
     * This method gets the <code>InputStream</code> for the specified file in
     * the given zip patch file's <code>ZipInputStream</code>
     * 
     * @param zStream
     *        the zipStream for the patch
     * @param relPath
     *        the relative path of the file name in the zip patch. Please note
     *        that full path of the file is not same as the relative path. The
     *        relative path is taken below the top level patch directory.
     * @return returns the <code>InputStream</code> for the given relative path
     */
    public static InputStream getInputStream(ZipInputStream zStream,
            String relPath) throws OPatchException
    {
        // Reads the whole zip once, returning an in-memory stream for the file at relPath below
        // the top directory; the patch's inventory and actions must also be present and are parsed
        // to validate the patch before the file is returned.
        try
        {
            if (zStream == null)
            {
                throw new OPatchException("The input stream of OPatch "
                        + "compatible patch is <null>. Please check input.");
            }

            ZipEntry ze = null;
            boolean topLevel = true;
            String patchID = "";
            String combineName = "";
            boolean isActionFile = false, isInvFile = false;

            ByteArrayInputStream invStream = null;
            ByteArrayInputStream actionStream = null;
            ByteArrayInputStream specifiedStream = null;

            while ((ze = zStream.getNextEntry()) != null)
            {
                if (topLevel == true)
                {
                    // the first directory is the Patch ID
                    patchID = ze.getName();
                    int divZeName = patchID.indexOf("/");
                    String realPatchID = patchID.substring(0, divZeName);

                    patchID = realPatchID;
                    topLevel = false;
                    // strip leading separators from the relative file path.
                    for (; relPath.startsWith(File.separator);)
                    {
                        relPath = relPath.substring(1);
                    }
                    combineName = patchID + File.separator + relPath;
                    combineName = combineName.replace('\\', '/');
                    continue;
                }

                String invEntry = PatchObject
                        .getInventoryWithOutXMLFilePath(patchID).replace('\\',
                                '/');
                String invXMLEntry = PatchObject.getInventoryFilePath(patchID)
                        .replace('\\', '/');
                String actionsEntry = PatchObject.getActionWithOutXMLFilePath(
                        patchID).replace('\\', '/');
                String actionsXMLEntry = PatchObject.getActionFilePath(patchID)
                        .replace('\\', '/');

                String entryName = ze.getName();

                if (entryName.equals(invXMLEntry) || entryName.equals(invEntry))
                {
                    invStream = readBytes(ze, zStream);
                }

                if (entryName.equals(actionsXMLEntry)
                        || entryName.equals(actionsEntry))
                {

                    actionStream = readBytes(ze, zStream);
                }

                // The inventory and actions checks above run before this one, so when the
                // requested file is one of them its bytes were already read from the current entry
                // and must be reused, since the zip stream cannot give them again.
                if (entryName.equals(combineName))
                {
                    if (combineName.equals(invXMLEntry)
                            || combineName.equals(invEntry))
                    {
                        specifiedStream = invStream;
                        // The stream has not been read yet, so mark records position 0 with a read
                        // limit past its length; the validating PatchObject constructor below
                        // consumes it, and the reset after that rewinds it so the caller gets the
                        // full content.
                        invStream.mark(invStream.available() + 1);
                        isInvFile = true;
                        continue;
                    }
                    if (combineName.equals(actionsXMLEntry)
                            || combineName.equals(actionsEntry))
                    {
                        specifiedStream = actionStream;
                        actionStream.mark(actionStream.available() + 1);
                        isActionFile = true;
                        continue;
                    }

                    // Any other requested file is buffered on its own; if several entries match,
                    // the last one wins.
                    specifiedStream = readBytes(ze, zStream);
                }
            }

            if (invStream == null || actionStream == null)
            {
                throw new OPatchException(
                        "The inventory (or) actions stream of a patch cannot be "
                                + "<null>. Please check inventory / actions metadata files of the stream.");
            }

            // Parse the metadata to validate the patch
            new PatchObject(invStream, actionStream, null);

            // Checked after validation, so broken metadata is reported before a missing file.
            if (specifiedStream == null)
            {
                throw new OPatchException("Specified file \"" + relPath
                        + "\" does not exist in the zip patch file.");
            }
            // Only the reused inventory or actions stream was consumed by parsing and needs
            // rewinding; a separately buffered file is still at position 0.
            if (isInvFile || isActionFile)
            {
                specifiedStream.reset();
            }

            return specifiedStream;
        }
        catch (Exception e)
        {
            OPatchException oe = new OPatchException(e.getMessage());
            oe.setStackTrace(e.getStackTrace());
            throw oe;
        }

    }

    /*
     * Returns the req'd folder name for this patch. Combination of patch ID
     * followed by '_' the init date. This will be used to create the folder in
     * the backup directory
     */
    protected String getLogTimeStamp()
    {
        // Joins the patch ID and the entry's init date string with '_', for example ID "12345" and
        // date string D give "12345_D".
        StringBuffer timeStampDir = new StringBuffer(getPatchId());
        timeStampDir.append("_");
        timeStampDir.append(patch.getInitDateStr());

        return timeStampDir.toString();
    }

    public OPatchAction[] getActions(OPatchComponent oc) throws OPatchException
    {
        try
        {
            // Wraps all actions of the given component rather than of the whole patch; the failure
            // message is replaced by a fixed text and only the stack trace of the cause is kept.
            PatchAction[] pa = oc.getCoreComponent().getAllActions();

            return getOPatchActions(pa);
        }
        catch (Exception e)
        {
            String msg = "Not able to get the actions for OPatchPatch object.";
            OPatchException oe = new OPatchException(msg);
            oe.setStackTrace(e.getStackTrace());
            throw oe;
        }
    }

    @Override
    public OPatchAction[] getActions() throws OPatchException
    {
        try
        {
            // Uses every action of the one-off entry, across optional and required components
            // alike.
            PatchAction[] pa = patch.getPatchActions();

            return getOPatchActions(pa);
        }
        catch (Exception e)
        {
            String msg = "Not able to get the actions for OPatchPatch object.";
            OPatchException oe = new OPatchException(msg);
            oe.setStackTrace(e.getStackTrace());
            throw oe;
        }
    }

    /**
     * Produces one wrapper per core action, in the same order; the first matching instanceof
     * branch picks the wrapper type, and any action type without a branch aborts the whole
     * conversion with an exception.
     */
    private OPatchAction[] getOPatchActions(PatchAction[] pa) throws Exception
    {
        OPatchAction[] oa = new OPatchAction[pa.length];

        for (int i = 0; i < pa.length; i++)
        {
            // Create a wrapper OPatchAction Class
            // instanceof is the definite check to identify the concrete
            // instance of the subclass of PatchAction
            if (pa[i] instanceof CopyAction)
            {
                CopyAction ca = (CopyAction) pa[i];
                OPatchCopyAction oca = new OPatchCopyAction(ca);
                oa[i] = oca;
            }
            else if (pa[i] instanceof JarAction)
            {
                JarAction ja = (JarAction) pa[i];
                OPatchJarAction oja = new OPatchJarAction(ja);
                oa[i] = oja;
            }
            else if (pa[i] instanceof ArchiveAction)
            {
                ArchiveAction aa = (ArchiveAction) pa[i];
                OPatchArchiveAction oaa = new OPatchArchiveAction(aa);
                oa[i] = oaa;
            }
            else if (pa[i] instanceof MakeAction)
            {
                MakeAction ma = (MakeAction) pa[i];
                OPatchMakeAction oma = new OPatchMakeAction(ma);
                oa[i] = oma;
            }
            else if (pa[i] instanceof onewaycopyAction)
            {
                onewaycopyAction oc = (onewaycopyAction) pa[i];
                OPatchOnewayCopyAction ooca = new OPatchOnewayCopyAction(oc);
                oa[i] = ooca;
            }
            else if (pa[i] instanceof hotpatchAction)
            {
                hotpatchAction hp = (hotpatchAction) pa[i];
                OPatchOnlineAction ooa = new OPatchOnlineAction(hp);
                oa[i] = ooa;
            }
            else if (pa[i] instanceof DeleteAction)
            {
                DeleteAction da = (DeleteAction) pa[i];
                OPatchDeleteAction oda = new OPatchDeleteAction(da);
                oa[i] = oda;
            }
            else
            {
                throw new Exception("The patch action is not suppported in "
                        + "OPatchSDK.");
            }
            // Each wrapper also gets the source line number of its action and this patch's home
            // path, which stays null unless setOracleHome was called.
            oa[i].setLineNumber(pa[i].getLineNumber());
            oa[i].setOracleHome(this.getOracleHome());
        }
        return oa;
    }
    
    protected ChecksumEntity[] getChecksumList() 
    {
        // Passed through from the entry; toString lists these entries when the array is non-empty.
        return patch.getChecksumList();
    }

    @Override
    public OPatchBug[] getBugs()
    {
        /****
         * Here we need to return all the Bugs that this patch fixes. However,
         * the output of this method should be wrapper classes and NOT the
         * concrete patch API classes.
         */

        Bug[] b = patch.getBugsFixed();
        // One OPatchBug per fixed bug, in the entry's order, so SDK callers receive wrapper
        // objects instead of the core Bug type.
        OPatchBug[] ob = new OPatchBug[b.length];
        for (int i = 0; i < b.length; i++)
        {
            ob[i] = new OPatchBug(b[i]);
        }

        return ob;
    }

    @Override
    public String[] getAllInterviewKeys() throws OPatchException
    {
        // Returns an empty array when the patch has no automation.xml parser; runtime errors from
        // the parser are converted to OPatchException with the same message and stack trace.
        String[] allKeys = new String[0];

        try
        {
            ParserObject p = getAutomationParserObject();

            if (p != null)
            {
                allKeys = p.getAllInterviewKeys();
            }

            return allKeys;
        }
        catch (RuntimeException e)
        {
            OPatchException oe = new OPatchException(e.getMessage());
            oe.setStackTrace(e.getStackTrace());
            throw oe;
        }
    }

    @Override
    public String[] getMandatoryInterviewKeys() throws OPatchException
    {
        String[] mandatoryKeys = new String[0];
        try
        {
            // Unlike getAllInterviewKeys, this checks that the parser list exists before searching
            // it, so a patch without one yields an empty array.
            ArrayList<ParserObject> parserObjects = patch.getParserObject();
            ParserObject p = null;
            if (parserObjects != null) 
            {
                p = getAutomationParserObject();
            }
            
            if (p != null)
            {
                mandatoryKeys = p.getRequiredInterviewKeys();
            }

            return mandatoryKeys;
        }
        catch (RuntimeException e)
        {
            OPatchException oe = new OPatchException(e.getMessage());
            oe.setStackTrace(e.getStackTrace());
            throw oe;
        }
    }

    @Override
    public Properties getPatchInterviewList() throws OPatchException
    {
        // Returns null, not an empty Properties object, when the patch has no automation.xml
        // parser.
        Properties prop = null;
        try
        {
            ParserObject p = getAutomationParserObject();

            if (p != null)
            {
                prop = p.getInterviewList();
            }

            return prop;
        }
        catch (RuntimeException e)
        {
            OPatchException oe = new OPatchException(e.getMessage());
            oe.setStackTrace(e.getStackTrace());
            throw oe;
        }
    }

    public ParserObject getAutomationParserObject()
    {
        // Returns the first parser whose file name is exactly "automation.xml", or null when none
        // matches; the list itself is iterated without a null check, so callers reach this only
        // when the entry's parser list exists.
        ArrayList<ParserObject> parsers = patch.getParserObject();

        Iterator itr = parsers.iterator();
        while (itr.hasNext())
        {
            ParserObject p = (ParserObject) itr.next();
            if (p
                    .getFileName()
                    .equals("automation.xml"))
            {
                return p;
            }
        }

        return null;
    }
    
    public ArrayList<ParserObject> getApplyRollbackAutomationParserObject()
    {
        ArrayList<ParserObject> parsers = patch.getParserObject();
        // Collects the apply and rollback parsers in list order; returns null, not an empty list,
        // when neither is present.
        ArrayList<ParserObject> results = null;

        Iterator itr = parsers.iterator();
        while (itr.hasNext())
        {
            ParserObject p = (ParserObject) itr.next();
            if (p.getFileName().equals("rollback_automation.xml") 
                  ||
                 p.getFileName().equals("apply_automation.xml"))
            {
                if (results == null)
                {
                    results = new ArrayList<ParserObject>();
                }
                results.add(p);
            }
        }

        return results;
    }

    @Override
    public OPatchComponent[] getComponentsAffected()
    {
        // Optional components come first, then required ones; with 2 optional and 3 required,
        // wrapper indexes 0 to 1 hold optional components and 2 to 4 required ones.
        PatchComponent[] oc = patch.getOptionalComponents();
        PatchComponent[] rc = patch.getRequiredComponents();

        PatchComponent[] pc = new PatchComponent[oc.length + rc.length];
        int pcIndex = 0;
        for (int ocIndex = 0; ocIndex < oc.length; ocIndex++, pcIndex++)
        {
            pc[pcIndex] = oc[ocIndex];
        }
        for (int rcIndex = 0; rcIndex < rc.length; rcIndex++, pcIndex++)
        {
            pc[pcIndex] = rc[rcIndex];
        }

        OPatchComponent[] ocWrapper = new OPatchComponent[pc.length];
        for (int i = 0; i < ocWrapper.length; i++)
        {
            ocWrapper[i] = new OPatchComponent(pc[i]);
        }

        return ocWrapper;
    }

    @Override
    public Date getCreationTime() throws OPatchException
    {
        // Create the date using the creation date and creation zone!
        // "12 Sep 2008, 14:57:20 hrs" & time zone as "UTC"
        String strDate = (patch.getCreationDate() == null) ? ""
                                                : patch.getCreationDate();

        String strZone = (patch.getCreationZone() == null) ? ""
                                                : patch.getCreationZone();

        if (strDate.equals(""))
        {
            throw new OPatchException(
                    "Unable to get the created date for the patch.");
        }

        try
        {
            // Locale.ENGLISH makes month names such as "Sep" parse under any default locale.
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "dd MMM yyyy, HH:mm:ss", Locale.ENGLISH);
            // Replace "hrs" with empty string
            strDate = strDate.replaceAll("hrs", "");

            // TimeZone.getTimeZone falls back to GMT for an ID it does not recognize, so an
            // unknown zone changes the result instead of causing an error.
            sdf.setTimeZone(TimeZone.getTimeZone(strZone));
            return sdf.parse(strDate);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            String msg = "Not able to parse the created date to get Date "
                    + "object.";
            OPatchException oe = new OPatchException(msg);
            oe.setStackTrace(e.getStackTrace());
            throw oe;
        }
    }

    /*
     * Returns the cooked patch ID of the underlying one-off entry.
     */

    public String getCookedPatchID()
    {
        return patch.getCookedPatchID();
    }

    @Override
    public Date getAppliedDate() throws OPatchException
    {
        // Only an instance with a non-empty home path counts as an installed patch; for such a
        // patch with no recorded applied date the current time is returned.
        if (oracleHomePath != null && !oracleHomePath.equals(""))
        {
            return (patch.getAppliedDate() == null) ? new Date()
                                                    : patch.getAppliedDate();
        }
        else
        {
            throw new OPatchException(
                    "This patch is not a representation of an installed patch in the " +
                    "Oracle Home.");
        }
    }

    @Override
    public String[] getExecutablesAffected()
    {
        return patch.getExecutables();
    }

    @Override
    public OPatchAction[] getOptionalActions() throws OPatchException
    {
        try
        {
            // Flattens the actions of all optional components in component order into one array
            // before wrapping them.
            ArrayList<PatchAction> actionsList = new ArrayList<PatchAction>();
            PatchComponent[] comps = patch.getOptionalComponents();
            for (int i = 0; i < comps.length; i++)
            {
                actionsList.addAll(Arrays.asList(comps[i].getAllActions()));
            }

            PatchAction[] pa = actionsList
                    .toArray(new PatchAction[actionsList.size()]);

            return getOPatchActions(pa);
        }
        catch (Exception e)
        {
            String msg = "Not able to get the optional actions for OPatchPatch object.";
            OPatchException oe = new OPatchException(msg);
            oe.setStackTrace(e.getStackTrace());
            throw oe;
        }

    }

    public int compareTo(Object p)
    {
        // Casts the argument without a type check, so a non-OPatchPatch throws ClassCastException;
        // ordering is whatever the one-off entries define.
        OPatchPatch op = (OPatchPatch) p;
        OneOffEntry oe = op.patch;

        return patch.compareTo(oe);
    }

    @Override
    public int hashCode()
    {
        // Hashes the entry only; equals additionally compares the unique identifier, so equal
        // objects still share a hash code as long as equal entries do.
        return patch.hashCode();
    }

    @Override
    public boolean equals(Object o)
    {
        // Casts without checking, so a null argument throws NullPointerException and another type
        // throws ClassCastException; two patches are equal when their entries are equal and their
        // unique identifiers match.
        OPatchPatch op = (OPatchPatch) o;
        OneOffEntry oe = op.patch;

        return (patch.equals(oe) &&
            getUniquePatchIdentifier().equals(op.getUniquePatchIdentifier()));
    }

    @Override
    public OPatchComponent[] getOptionalComponents()
    {
        PatchComponent[] pc = patch.getOptionalComponents();

        OPatchComponent[] ocWrapper = new OPatchComponent[pc.length];
        for (int i = 0; i < ocWrapper.length; i++)
        {
            ocWrapper[i] = new OPatchComponent(pc[i]);
        }

        return ocWrapper;
    }

    @Override
    public String getPatchId()
    {
        // This and the neighbouring string getters turn a null field of the entry into an empty
        // string, so callers can compare results without null checks.
        return (patch.getPatchID() == null) ? "" : patch.getPatchID();
    }

    @Override
    public String getPatchLanguageId()
    {
        return (patch.getID() == null) ? "" : patch.getID();
    }
    
    public String getPatchTripletId()
    {
        return (patch.getTripletID() == null) ? "" : patch.getTripletID();
    }

    @Override
    public String getPatchDescription()
    {
        return (patch.getPatchDesc() == null) ? "" : patch.getPatchDesc();
    }

    @Override
    public String getPatchLocation()
    {
        return (patch.getRelativePatchLocation() == null) ? "" 
                    : patch.getRelativePatchLocation();
    }

    @Override
    public Locale getPatchLanguage()
    {
        String lang = patch.getPatchLanguage();

        // English, whether given as "en" or left empty or null, is reported as a null locale; any
        // other code is mapped through OPatchPatchLanguage.
        if (lang == null || lang.equals("") || lang.equals("en"))
        {
            return null;
        }

        return OPatchPatchLanguage.getLangLocale(lang);
    }

    @Override
    public OPatchPatchModel getPatchModel()
    {
        return OPatchPatchModel.getObjectRepresentation(patch.getPatchModel());
    }

    @Override
    public OPatchPatchType getPatchType()
    {
        return OPatchPatchType.getObjectRepresentation(patch.getPatchType());
    }

    @Override
    public OPatchPlatform[] getPlatforms()
    {
        // One OPatchPlatform per supported platform, in the entry's order.
        Platform[] p = patch.getSupportedPlatforms();

        OPatchPlatform[] op = new OPatchPlatform[p.length];

        for (int i = 0; i < op.length; i++)
        {
            op[i] = new OPatchPlatform(p[i]);
        }

        return op;
    }

    @Override
    public String getProductFamily()
    {
        return patch.getProductFamily();
    }

    @Override
    public OPatchAction[] getRequiredActions() throws OPatchException
    {
        try
        {
            // Same flattening as getOptionalActions, using the required components instead.
            ArrayList<PatchAction> actionsList = new ArrayList<PatchAction>();
            PatchComponent[] comps = patch.getRequiredComponents();
            for (int i = 0; i < comps.length; i++)
            {
                actionsList.addAll(Arrays.asList(comps[i].getAllActions()));
            }

            PatchAction[] pa = actionsList
                    .toArray(new PatchAction[actionsList.size()]);

            return getOPatchActions(pa);
        }
        catch (Exception e)
        {
            String msg = "Not able to get the required actions for OPatchPatch object.";
            OPatchException oe = new OPatchException(msg);
            oe.setStackTrace(e.getStackTrace());
            throw oe;
        }
    }

    @Override
    public OPatchComponent[] getRequiredComponents()
    {
        PatchComponent[] pc = patch.getRequiredComponents();

        OPatchComponent[] ocWrapper = new OPatchComponent[pc.length];
        for (int i = 0; i < ocWrapper.length; i++)
        {
            ocWrapper[i] = new OPatchComponent(pc[i]);
        }

        return ocWrapper;
    }

    public OPatchInterviewAction[] getInterviewElements()
        throws OPatchException
    {
        // Only InterviewEl elements are kept, in the parser's element order; a patch without an
        // automation.xml parser yields an empty array rather than an error.
        ArrayList automationMetadata = new ArrayList();

        ParserObject parser = getAutomationParserObject();
        OPatchInterviewAction[] autoAction = new OPatchInterviewAction[0];
        if (parser == null)
        {
            // automation metadata is not present for this patch
            return new OPatchInterviewAction[0];
        }
        try
        {
            AutomationElement[] elements = parser.getListOfElements();

            OPatchAutomationAction[] interviewAction = new OPatchAutomationAction[0];
            for (int i = 0; i < elements.length; i++)
            {
                if (elements[i] instanceof InterviewEl)
                {
                    OPatchAutomationAction interview = new OPatchInterviewAction(
                            elements[i]);
                    automationMetadata.add(interview);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            String msg = "Not able to get interview  automation elements " + "of the patch.";
            OPatchException oe = new OPatchException(msg);
            oe.setStackTrace(e.getStackTrace());
            throw oe;
        }
        autoAction = new OPatchInterviewAction[automationMetadata.size()];
        automationMetadata.toArray(autoAction);

        return autoAction;
    }

    public OPatchCommandAction[] getCommandActions() throws OPatchException
    {
        // Only CommandActionEl elements are wrapped, keeping parser order; no automation.xml
        // parser means an empty array.
        ArrayList automationMetadata = new ArrayList();

        ParserObject parser = getAutomationParserObject();
        OPatchCommandAction[] cAction = new OPatchCommandAction[0];
        if (parser == null)
        {
            // automation metadata is not present for this patch
            return new OPatchCommandAction[0];
        }

        try
        {
            AutomationElement[] elements = parser.getListOfElements();

            for (int i = 0; i < elements.length; i++)
            {
                if (elements[i] instanceof CommandActionEl)
                {
                    CommandActionEl cael = (CommandActionEl) elements[i];
                    OPatchCommandAction oca = new OPatchCommandAction(cael);
                    automationMetadata.add(oca);
                }
            }
        }
        catch (Exception e)
        {
            String msg = "OPatch was not able to get Command Action automation elements" +
              " of the patch.";
            OPatchException oe = new OPatchException(msg);
            oe.setStackTrace(e.getStackTrace());
            throw oe;
        }
        cAction = new OPatchCommandAction[automationMetadata.size()];
        automationMetadata.toArray(cAction);
        return cAction;

    }
    public OPatchFAAutomationAction[] getFAAutomationMetadata()
        throws OPatchException
    {
        // Deploy elements are classified by the first flag that is true, checked in the order SOA
        // component deploy, SOA rollback deploy, BIP deploy; deploy elements with none of these
        // flags set are dropped, while lifecycle elements are always kept.
        ArrayList automationMetadata = new ArrayList();

        ParserObject parser = getAutomationParserObject();
        OPatchFAAutomationAction[] autoAction = new OPatchFAAutomationAction[0];
        if (parser == null)
        {
            // automation metadata is not present for this patch
            return new OPatchFAAutomationAction[0];
        }

        try
        {
            AutomationElement[] elements = parser.getListOfElements();

            for (int i = 0; i < elements.length; i++)
            {
                if (elements[i] instanceof DeployActionEl)
                {
                    DeployActionEl dael = (DeployActionEl) elements[i];
                    if (dael.isSOACompDeploy())
                    {
                        OPatchFAAutomationAction soa = new OPatchSOADeployAction(
                                elements[i]);
                        automationMetadata.add(soa);
                    }
                    else if (dael.isSOARbDeploy())
                    {
                        OPatchFAAutomationAction soa = new OPatchSOARbDeployAction(
                                elements[i]);
                        automationMetadata.add(soa);
                    }
                    else if (dael.isBIPDeploy())
                    {
                        OPatchFAAutomationAction bip = new OPatchBIPDeployAction(
                                elements[i]);
                        automationMetadata.add(bip);
                    }
                }
                else if (elements[i] instanceof LifecycleActionEl)
                {
                    OPatchFAAutomationAction lifeCycle = new OPatchLifeCycleAction(
                            elements[i]);
                    automationMetadata.add(lifeCycle);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            String msg = "Not able to get FA/FMW automation elements of the patch.";
            OPatchException oe = new OPatchException(msg);
            oe.setStackTrace(e.getStackTrace());
            throw oe;
        }
        autoAction = new OPatchFAAutomationAction[automationMetadata.size()];
        automationMetadata.toArray(autoAction);
        // Each wrapper is tied to this patch and given the normalized home path only after all
        // elements have been collected, so an error during collection leaves nothing half set up.
        for (int i = 0; i < autoAction.length; i++)
        {
            autoAction[i].setWrapperPatch(this);
            autoAction[i].setOracleHomePath(OPatchUtils.norm(getOracleHome()));
        }
        return autoAction;
    }

    @Override
    public String[] getPrereqBugIDs()
    {
        // Passed through as the entry holds it, with no null-to-empty conversion as the string
        // getters above have.
        return patch.getPrereqBugIDs();
    }

    @Override
    public boolean isAutoPatch()
    {
        /**
         * Note: The meaning of this method is misleading. An auto patch is also
         * applied manually!!
         */
        return patch.isAuto();
    }

    @Override
    public boolean isInstanceShutdownPatch()
    {
        return patch.isInstanceShutdown();
    }

    @Override
    public boolean isOnlinePatch()
    {
        return patch.isOnlinePatch();
    }

    @Override
    public boolean isPatchSetUpdate()
    {
        return patch.isMiniPatchSet();
    }

    @Override
    public boolean isRollbackable()
    {
        return patch.isRollbackable();
    }

    @Override
    public boolean isRollingPatch()
    {
        return patch.isRolling();
    }

    @Override
    public boolean isTranslatable()
    {
        return patch.isTranslatable();
    }
    
    public boolean isSqlPatch()
    {
        return patch.isSqlPatch();        
    }
    
    public SQLPatchStartupMode getSqlPatchDatabaseStartupMode() 
        throws OPatchException
    {
        // Only SQL patches have a startup mode; the stored text must equal the toString of UPGRADE
        // or NORMAL exactly, and any other value raises an OPatchException.
        if (isSqlPatch())
        {
          String modeStr = patch.getSqlPatchDatabaseStartupMode();
          if (modeStr.equals(SQLPatchStartupMode.UPGRADE.toString()))
          {
              return SQLPatchStartupMode.UPGRADE;
          }
          if (modeStr.equals(SQLPatchStartupMode.NORMAL.toString()))
          {
              return SQLPatchStartupMode.NORMAL;
          }
          
          throw new OPatchException("The Database Startup Mode of SQL Patch must be" + 
              " \"upgrade\" or \"normal\"");
        }

        throw new OPatchException("The input patch is not a sql patch.So can't get" +
        " the database startup mode.");
    }
    
    @Override
    public String getUniquePatchIdentifier()
    {
        // The PSE number, or an empty string when the entry has none; equals compares this value
        // alongside the entry.
        return (patch.getPSENumber() == null) 
                        ? ""
                        : patch.getPSENumber();
    }

    public OiiiVersion getMinimumOPatchVersion()
    {
        // Null when the entry records no minimum version, so toString skips that line.
        String minOPatchVersion = patch.getMinOPatchVersion();
        if (minOPatchVersion == null || minOPatchVersion.equals(""))
        {
            return null;
        }
        
        return new OiiiVersion(minOPatchVersion);
    }

    @Override
    public OPatchWLSPrereqPatch[] getWlsPrereqPatchIDs()
    {
        // One OPatchWLSPrereqPatch per prerequisite, in the entry's order.
        WLSPatch[] wp = patch.getWlsPrereqPatchIDs();
        OPatchWLSPrereqPatch[] owpp = new OPatchWLSPrereqPatch[wp.length];

        for (int i = 0; i < owpp.length; i++)
        {
            owpp[i] = new OPatchWLSPrereqPatch(wp[i]);
        }

        return owpp;
    }

    public OPatchTargetEntity[] getTargetEntities()
    {
        // One OPatchTargetEntity per target entity, in the entry's order.
        TargetEntity[] te = patch.getTargetEntities();
        OPatchTargetEntity[] ote = new OPatchTargetEntity[te.length];

        for (int i = 0; i < ote.length; i++)
        {
            ote[i] = new OPatchTargetEntity(te[i]);
        }

        return ote;
    }

    @Override
    public String[] getPrereqPatchIDs()
    {
        return patch.getPrereqPatchIDs();
    }

    public String getESysPatchID()
    {
        return patch.getESysPatchID();
    }

    @Override
    public String[] getOverLayPatchIDs()
    {
        return patch.getOverLayPatchIDs();
    }

    @Override
    public String getInstanceShutdownMessage()
    {
        return (patch.getInstanceShutdownMessage() == null) ? 
                    "" : patch.getInstanceShutdownMessage();
    }

    @Override
    public String toString()
    {
        // Appends the minimum version, the automation parser's text and the checksum entries to
        // the base text; any Throwable while appending the parser or checksum parts is swallowed,
        // so the result holds whatever had been appended before it.
        StringBuffer sb = new StringBuffer(super.toString());

        OiiiVersion ov = getMinimumOPatchVersion();
        if (ov != null)
        {
            sb.append("\n getMinimumOPatchVersion      = "
                + getMinimumOPatchVersion());
        }

        try
        {
        	ParserObject parser = null;
        	parser = getAutomationParserObject();

            if (parser != null)
            { 
                sb.append(parser.toString());
            }
        	
        	ChecksumEntity[] cke = getChecksumList();
        	if( cke != null && cke.length != 0 )
        	{
        		sb.append(" Checksum contents:");
            
        		for(int i=0; i < cke.length; i++)
        			sb.append( cke[i].toString() );
        	}
        } catch(Throwable t) {
            
        }

        return sb.toString();
    }

    public boolean isComposite()
    {
        // A composite entry counts as composite here only when its own ID equals its active
        // constituent.
        boolean isComposite = patch.getIsComposite();

        // The cooked patch will always have the active constituent .. 
        // so compare it with the normal patch id
        return isComposite && patch.getID().equals(patch.getActiveConstituent());
    }

    protected String getActiveConstituent()
    {
        // Empty string for a patch that is not composite.
        return (patch.getIsComposite() ? patch.getActiveConstituent() : "");
    }

    public List<String> getSubPatchIds()
    {
        // For a composite patch, lists the constituent IDs read from the composite file except
        // this patch's own ID; for any other patch the list is empty.
        String patchId = getPatchId();
        getPatchLocation();

        List<String> arr = new ArrayList<String>();
        
        if (isComposite())
        {
            String compositeXMLLoc = patch.getCompositeFileLocation();
            String[] subPatchIds = 
                CompositePatchObject.getConstituentList(compositeXMLLoc);
            
            for (String subPatchId : subPatchIds)
            {
                if (!subPatchId.equals(patchId))
                {
                    arr.add(subPatchId);
                }
            }
        }

        return arr;
    }

    /**
     * Checks whether the given patch is listed among the prerequisite
     * patches of this patch.
     * 
     * @param patch OPatchPatch
     */
    public boolean isPrereqAndOverlayOn(OPatchPatch patch)
    {
        // Matches the given patch's ID against this patch's prerequisite IDs by exact string
        // comparison; the first match returns true.
        String patchId = patch.getPatchId();
        String[] prereqs = this.getPrereqPatchIDs();
        for (String prereqId : prereqs) {
            if (prereqId.equals(patchId))
                return true;
        }

        return false;
    }
    
    public PatchObject getPo() {
        // Null on instances that were built without a patch object, such as the private empty
        // instance.
        return po;
    }
}
