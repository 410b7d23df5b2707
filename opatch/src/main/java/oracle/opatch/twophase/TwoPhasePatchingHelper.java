/*
 * Builds the map of Oracle-home-relative paths that TwoPhasePatching copies into a shadow home,
 * and performs that copy for DB homes. Each map key is a Path and its value is the same relative
 * string, so adding one path from several sources keeps a single entry. getBaseCopy seeds two
 * inventory directories, getCopiedFiles adds files the patches touch plus make files used for
 * relink, and the two add methods extend the caller's map in place for patch storage and sparse
 * copies. doTheCopy then resolves every key against both homes and copies files or whole
 * directories.
 */
package oracle.opatch.twophase;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import oracle.opatch.JarAction;
import oracle.opatch.MakeAction;
import oracle.opatch.OPatchEnv;
import oracle.opatch.OPatchSessionHelper;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchObject;
import oracle.opatch.PatchingModel;
import oracle.opatch.SystemCall;
import oracle.opatch.opatchlogger.OLogger;

public class TwoPhasePatchingHelper
{

    public static Map<Path, String> getBaseCopy(String oh)
    {
        // A new mutable map is returned on each call, which casPrepare then extends in place.
        Map<Path, String> copy = new HashMap<Path, String>();

        String contents = "inventory" + File.separator + "ContentsXML";

        Path pc = Paths.get(contents);

        String oneoffs = "inventory" + File.separator + "oneoffs";
        Path po = Paths.get(oneoffs);

        copy.put(pc, contents);
        copy.put(po, oneoffs);

        return copy;
    }

    public static Map<Path, String> getCopiedFiles(String oh, PatchObject[] patches)
    {
        OLogger.justlog(oracle.opatch.opatchlogger.OLogger.INFO, "ENTERING METHOD: PhaseOneOperator::getCopiedFiles (String oh, PatchObject[] patches)");
        // Null or empty input yields an empty map, and no make actions are looked up.
        if (patches == null || patches.length == 0)
        {
            return new HashMap<Path, String>();
        }

        Map<Path, String> copy = new HashMap<Path, String>();

        // This set is declared outside the loop, so files from earlier patches stay in it and are
        // checked again on each later iteration; the map key collapses the repeats.
        Set<String> patchfiles = new HashSet<String>();

        OneOffEntry[] oneoffs = new OneOffEntry[patches.length];
        for (int i = 0; i < patches.length; i++)
        {
            oneoffs[i] = patches[i].toOneOffEntry(oh);

            String[][] filesTouched = oneoffs[i].getFilesTouched(oh);
            OLogger.justlog(oracle.opatch.opatchlogger.OLogger.INFO, "Getting list of files touched by patch " + oneoffs[i].getPatchID());

            for (int x = 0; x < filesTouched.length; x++) {
                // Only column 1 of each row is used as the file path.
                String touchfile = filesTouched[x][1];

                patchfiles.add(touchfile);
                OLogger.justlog(oracle.opatch.opatchlogger.OLogger.INFO, MessageFormat.format("file \"{0}\" touched by the patch, adding to copy list. \n", touchfile));
            }

            // if it contains multi-layer container, copy over all files
            ListIterator iter = patches[i].getAllIncludedJarActions();

            while (iter.hasNext())
            {
                JarAction jarAction = (JarAction) iter.next();
                String[] jarfiles = jarAction.filesTouched(oh);

                for (String jarfile : jarfiles)
                {
                    patchfiles.add(jarfile);
                    OLogger.justlog(oracle.opatch.opatchlogger.OLogger.INFO, MessageFormat.format("multi-layer container file \"{0}\" touched by patch, adding to copy list. \n", jarfile));
                }
            }

            for (String patchfile : patchfiles)
            {
                File file = new File(patchfile);

                // Touched paths that do not exist in the home are left out of the copy list.
                if (file.exists())
                {
                    // make the path relative to the oracle home
                    patchfile = patchfile.substring(oh.length() + 1, patchfile.length());
                    Path p1 = Paths.get(patchfile);

                    OLogger.justlog(oracle.opatch.opatchlogger.OLogger.INFO, MessageFormat.format("file \"{0}\" touched by the patch and existed in OH, adding to copy list. \n", patchfile));

                    copy.put(p1, patchfile);
                }
            }
        }

        // get MakeActions
        MakeAction[] makes = OPatchSessionHelper.getIncludedMakeActions(oh, patches);

        for (MakeAction m : makes)
        {
            String makefile = m.getMakeFile();
            String changedir = m.getChangeDirectory();

            // Make files are added without an existence check, as the change directory joined with
            // the file name: lib and x.mk give lib/x.mk.
            makefile = changedir + File.separator + makefile;

            Path p2 = Paths.get(makefile);
            copy.put(p2, makefile);
            OLogger.justlog(oracle.opatch.opatchlogger.OLogger.INFO, MessageFormat.format("make file \"{0}\" needed for relink, adding to copy list. \n", makefile));
        }

        OLogger.justlog(oracle.opatch.opatchlogger.OLogger.INFO, "EXITING METHOD: PhaseOneOperator::getCopiedFiles (String oh, PatchObject[] patches)");
        return copy;

    }


    // copy the needed entries of the original patch storage to the shadow home
	public static void addCopiedFilesForPatchStorage(Map<Path, String> copy, String oh, PatchObject[] patches)
	{
         // This is the patch storage name used as the relative prefix for every entry below.
         String patchStorage = OPatchEnv.getPatchStorageName();

		 // Entries are added only when the patching model code for oh is 1; for any other code the
		 // map is left unchanged.
		 if (PatchingModel.returnModelCode(oh) == 1)
		 {
			 for (PatchObject po : patches)
			 {
				 // One entry per patch: its directory under patch storage, named by the cooked
				 // patch ID.
				 String patchInPS = patchStorage + File.separator + po.getCookedPatchID();

				 copy.put(Paths.get(patchInPS), patchInPS);
			 }

			 // These fixed files and directories are listed whether or not they exist; doTheCopy
			 // later skips any that are missing.
			 String interimInventory = patchStorage + File.separator + "interim_inventory.txt";
			 String latestOPatchSession = patchStorage + File.separator + "LatestOPatchSession.properties";
			 String recordInventory = patchStorage + File.separator + "record_inventory.txt";
			 String napplyDirectory = patchStorage + File.separator + "NApply";
			 String nrollbackDirectory = patchStorage + File.separator + "NRollback";
			 String fileToPropogate = patchStorage + File.separator + "prereq_testing.txt";
			 String verifyDirectory = patchStorage + File.separator + "verify";

			 copy.put(Paths.get(interimInventory), interimInventory);
			 copy.put(Paths.get(latestOPatchSession), latestOPatchSession);
			 copy.put(Paths.get(recordInventory), recordInventory);
			 copy.put(Paths.get(napplyDirectory), napplyDirectory);
			 copy.put(Paths.get(nrollbackDirectory), nrollbackDirectory);
			 copy.put(Paths.get(fileToPropogate), fileToPropogate);
			 copy.put(Paths.get(verifyDirectory), verifyDirectory);
		 }

	}


    // to handle the sparce copy. Here we only deal with the patch.
    // find the latest-ptr, and put the working directory relative path to hashtable. Also put the application directory
    public static void addCopiedFilesForSparceCopy(Map<Path, String> copy, String oh, PatchObject[] patches)
    {

        // Maps each application directory to its relative working directory, or to an empty string
        // when there is none.
        Map<String, String> workingAppDirs = new HashMap<String, String>();

        // A patch's application directories are handled only when both the session-wide flag and
        // that patch's own flag are set.
        if (OPatchEnv.isSparseCopy())
        {
            for (PatchObject pObject : patches)
            {
                if (pObject.isSparseCopy())
                {
                    // get application directory
                    List appDirs = pObject.getApplicationDirs();

                    // find the latest-ptr for each application directory
                    for (int i = 0; i < appDirs.size(); i++)
                    {
                        String appDir = (String) appDirs.get(i);

                        File latestFile = OPatchEnv.getLatestFileWtihStartString(oh, appDir, "latest-ptr-");

                        if (latestFile != null)
                        {
                            // The working directory name is the file name after the prefix:
                            // latest-ptr-w2 gives w2, so the relative working directory is
                            // appDir/w2.
                            String workingDirName = latestFile.getName().substring("latest-ptr-".length());
                            String relativeWorkingDir = appDir + File.separator + workingDirName;

                            workingAppDirs.put(appDir, relativeWorkingDir);
                        }
                        else
                        {
                            // An application directory with no pointer file is still recorded,
                            // mapped to an empty string rather than left out.
                            workingAppDirs.put(appDir, "");
                        }

                        // The whole application directory is copied, not only its working
                        // directory.
                        copy.put(Paths.get(appDir), appDir);
                    }

                }
            }

            // The map is published to OPatchEnv whenever sparse copy is enabled, even if no patch
            // added a directory.
            OPatchEnv.setApplicationWorkingDirectory(workingAppDirs);
            OLogger.justlog(oracle.opatch.opatchlogger.OLogger.INFO, "casPrepare::the working application directories for each application are " + workingAppDirs);
        }
    }

    public static void doTheCopy(Map<Path, String> copy, String oh, String soh)
    {
        Path ohPath = Paths.get(oh);
        Path sohPath = Paths.get(soh);

        // The order is that of the hash map. Missing sources are skipped silently; a copy failure
        // stops the copy and reaches the caller as a RuntimeException.
        for (Path path : copy.keySet())
        {
            // Keys are relative, so resolving them against each home gives matching source and
            // destination paths.
            File src = ohPath.resolve(path).toFile();
            File dest = sohPath.resolve(path).toFile();

            if (src.exists())
            {
                if (src.isDirectory())
                {
                    try
                    {
                        // An IOException from the recursive copy becomes a RuntimeException with
                        // the same message and stack trace, ending the loop.
                        doCopyDirectory(src, dest);
                    }
                    catch (IOException e)
                    {
                        RuntimeException re = new RuntimeException(e.getMessage());
                        re.setStackTrace(e.getStackTrace());
                        throw re;
                    }
                }
                else
                {
                    // Plain files go straight through SystemCall.copyFile to the same relative
                    // location in the shadow home.
                    SystemCall.copyFile(src, dest);
                }
            }
        }
    }


    // copy the whole directory recursively
    private static void doCopyDirectory(File srcDir, File destDir)  throws IOException
    {
        // The source is listed before the destination is checked or created.
        File[] srcFiles = srcDir.listFiles();

        if (destDir.exists())
        {
            if (destDir.isDirectory() == false)
            {
        throw new IOException("Destination '" + destDir + "' exists but is not a directory");
            }
        }
        else
        {
            // A false return from mkdirs is accepted when the directory exists by the time of the
            // check.
            if (destDir.mkdirs() == false && !destDir.isDirectory())
            {
                throw new IOException("Destination '" + destDir + "' directory cannot be created");
            }
        }
        // Write access is checked once, before any child is copied.
        if (destDir.canWrite() == false)
        {
            throw new IOException("Destination '" + destDir + "' cannot be written to");
        }

        for (File srcFile : srcFiles)
        {
            // Each child keeps its name under destDir; subdirectories are copied depth first by
            // recursion, and files go through SystemCall.copyFile.
            File dstFile = new File(destDir, srcFile.getName());

            if (srcFile.isDirectory())
            {
                doCopyDirectory(srcFile, dstFile);
            }
            else
            {
                SystemCall.copyFile(srcFile, dstFile);
            }
        }
    }
}
