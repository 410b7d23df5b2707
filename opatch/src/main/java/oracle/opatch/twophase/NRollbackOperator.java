/*
 * Rolls back patches as the phase-one step run by PhaseOneOperator, which calls modify between the
 * pre and post sparse actions of a CAS patch branch. modify passes the patch IDs to
 * NRollback.legacy_process and points each patch's readme and script actions at files under its
 * backup directory, copying the post ones to new files. It then returns a map from OH-relative
 * paths to the same strings, which the caller adds to the remove list it passes to cas.end.
 * buildInputPatchList and getScriptsSavePatchList decide which patches share one branch and key.
 */
package oracle.opatch.twophase;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import oracle.opatch.CopyAction;
import oracle.opatch.InitReadMeAction;
import oracle.opatch.InitScriptAction;
import oracle.opatch.OPatchEnv;
import oracle.opatch.PatchObject;
import oracle.opatch.PostReadMeAction;
import oracle.opatch.PostScriptAction;
import oracle.opatch.PreReadMeAction;
import oracle.opatch.PreScriptAction;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchutil.NRollback;

/**
 * Phase one operator for rollback
 *
 */
public class NRollbackOperator extends PhaseOneOperator {

    /**
     * Builds the ID array in the same order as rollbackPatch. The actions and remove map are
     * computed from OPatchEnv.getOracleHome(), not from soh.
     */
    public Map<Path, String> modify(String soh, PatchObject[] rollbackPatch) {
        String[] patchesToRollback = new String[rollbackPatch.length];

        for (int i = 0; i < rollbackPatch.length; i++) {
            patchesToRollback[i] = rollbackPatch[i].getPatchID();
        }

        NRollback.legacy_process(soh, patchesToRollback);

        //Point the readme and script actions of each patch to the saved copies
        setPatchActions(OPatchEnv.getOracleHome(), rollbackPatch);

        Map<Path, String> remove = new HashMap<Path, String>();
        remove = getRemovedFiles(OPatchEnv.getOracleHome(), rollbackPatch);

        return remove;
    }

    public String getPrefix() {
        return OPatchEnv.getPrereqResultFileLoc(OPatchEnv.getOracleHome()) + File.separator + "nrollback.key";
    }

    public String getKeyPostfix() {
        return "nrollback";
    }

    /**
     * A non-composite patch gets a one-element list. An active composite sub-patch gets every
     * composite patch in patchList, so [A active composite, B composite, C plain] yields [A, B]
     * for A. An inactive composite patch gets an empty array, so PhaseOneOperator.run starts no
     * CAS branch for it.
     */
    public PatchObject[] buildInputPatchList(PatchObject patch, PatchObject[] patchList) {
        if (patch.getIsComposite()) {
            if (patch.isActiveCompositeSubPatch()) {
                List<PatchObject> piPatches = new ArrayList<PatchObject>();
                for (PatchObject p : patchList) {
                    if (p.getIsComposite()) {
                        piPatches.add(p);
                    }
                }
                return piPatches.toArray(new PatchObject[piPatches.size()]);
            } else {
                return new PatchObject[0];
            }
        }
        return new PatchObject[] {patch};
    }

    /**
     * Returns a new modifiable list copying piList. run adds it to its pending list and adds that
     * list's size to its installed-patch count.
     */
    public List<PatchObject> getScriptsSavePatchList(PatchObject p, PatchObject[] piList) {
        return new ArrayList<PatchObject>(Arrays.asList(piList));
    }

    /**
     * Re-targets all six readme and script actions of every patch. It mutates the PatchObjects in
     * place, so later saves of the patch map see these locations.
     */
    private void setPatchActions(String oracleHomePath, PatchObject[] patches) {

        OLogger.justlog(OLogger.INFO, "ENTERING METHOD: NRollbackOperator::setPatchActions (String oracleHomePath, PatchObject[] patches)");
        for (PatchObject po : patches) {

            String cookedPatchID = po.getCookedPatchID();
            String prevAppliedPatchLocation = OPatchEnv.getPatchBackupDirectoryPath(oracleHomePath, cookedPatchID);

            String preReadMeLoc = PatchObject.getPreReadMeFilePath(prevAppliedPatchLocation);
            String postReadMeLoc = PatchObject.getPostReadMeFilePath(prevAppliedPatchLocation);
            String initReadMeLoc = PatchObject.getInitReadMeFilePath(prevAppliedPatchLocation);
            String initScriptLoc = PatchObject.getInitScriptFilePath(prevAppliedPatchLocation);
            String preScriptLoc = PatchObject.getPreScriptFilePath(prevAppliedPatchLocation);
            String postScriptLoc = PatchObject.getPostScriptFilePath(prevAppliedPatchLocation);

            po.setInitReadMeAction(new InitReadMeAction(initReadMeLoc));
            po.setInitScriptAction(new InitScriptAction(initScriptLoc));
            po.setPreReadMeAction(new PreReadMeAction(preReadMeLoc));
            // Init and pre actions point straight into the backup directory. The post readme and
            // script are rewritten below under the key-file prefix.
            po.setPreScriptAction(new PreScriptAction(preScriptLoc));

            //Copy the post readme and post script to new locations
            String c1 = readScriptContent(postReadMeLoc);
            // If reading or writing fails, the post action receives an empty location instead of a
            // path.
            String newPostReadMeLoc = writeScriptContent(c1, po, ".newpost.readme.");
            String c2 = readScriptContent(postScriptLoc);
            String newPostScriptLoc = writeScriptContent(c2, po, ".newpost.");

            po.setPostReadMeAction(new PostReadMeAction(newPostReadMeLoc));
            po.setPostScriptAction(new PostScriptAction(newPostScriptLoc));
        }
        OLogger.justlog(OLogger.INFO,"EXITING METHOD: NRollbackOperator::setPatchActions (String oracleHomePath, PatchObject[] patches)");
    }

    /**
     * Reads the file in the platform default charset and joins lines with "\n". Every line, the
     * last included, ends with "\n", and an empty file gives "". Returns null if the file is
     * missing or cannot be read. A failure while closing is only printed and does not change the
     * result.
     */
    private String readScriptContent(String scriptLoc) {
        OLogger.justlog(OLogger.INFO, "ENTERING METHOD: NRollbackOperator::readScriptContent (String scriptLoc)");

        StringBuffer sb = new StringBuffer();
        File scriptFile = new File(scriptLoc);
        BufferedReader br = null;

        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(scriptFile)));
            String line = "";
            while ((line = br.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
        } catch(FileNotFoundException e) {
            OLogger.printlnOnLog(MessageFormat.format("OPatch cannot find scripts content under {0}:", scriptLoc));
            return null;
        } catch(Exception e) {
            OLogger.printlnOnLog(MessageFormat.format("OPatch fails to read scripts content from {0}:", scriptLoc));
            return null;
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
        OLogger.justlog(OLogger.INFO, "EXITING METHOD: NRollbackOperator::readScriptContent (String scriptLoc)");

        return sb.toString();
    }

    /**
     * A null content writes nothing and returns "". Otherwise the file is created if absent and
     * its content replaced, because FileWriter truncates. Any IOException is logged and also
     * yields "".
     */
    private String writeScriptContent(String content, PatchObject po, String postfix) {
        OLogger.justlog(OLogger.INFO, "ENTERING METHOD: NRollbackOperator::writeScriptContent (String content, PatchObject po, String postfix)");

        String newLoc = "";

        if (content == null) {
            //If reading scripts failed, just return an empty string to bypass writing scripts process
            return "";
        }

        try {
            newLoc = getNewScriptLoc(po, postfix);

            OLogger.justlog(OLogger.INFO, MessageFormat.format("OPatch is re-writing scripts to {0}:", newLoc));

            File file = new File(newLoc);

            if (!file.exists()) {
                file.createNewFile();
            }

            FileWriter fw = new FileWriter(file.getAbsoluteFile());
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write(content);
            bw.close();
        } catch (IOException e) {
            OLogger.printlnOnLog(MessageFormat.format("OPatch fails to write scripts content under {0}:", newLoc));
            return "";
        }
        OLogger.justlog(OLogger.INFO, "EXITING METHOD: NRollbackOperator::writeScriptContent (String content, PatchObject po, String postfix)");

        return newLoc;
    }

    /**
     * Appends the patch ID, the given infix and the SDK/CLI postfix to the key-file prefix. For
     * patch 123 with ".newpost." in CLI mode, this gives <prereq
     * dir>/nrollback.key.123.newpost.CLI.
     */
    public String getNewScriptLoc(PatchObject po, String script) {
        StringBuffer buff = new StringBuffer(getPrefix());
        buff.append(".");
        buff.append(po.getPatchID());
        buff.append(script);
        buff.append(getPostfix());
        return buff.toString();
    }

    /**
     * The map is keyed by Path, so an entry reached twice, for example across patches, is stored
     * once.
     */
    private Map<Path, String> getRemovedFiles(String oh, PatchObject[] patches) {
        OLogger.justlog(OLogger.INFO, "ENTERING METHOD: NRollbackOperator::getRemovedFiles(String oh, PatchObject[] patches)");
        if (patches == null || patches.length == 0) {
            return new HashMap<Path, String>();
        }

        Map<Path, String> remove = new HashMap<Path, String>();
        Map<String, Boolean> sameFileMap = new HashMap<String, Boolean>();
        for (PatchObject po : patches) {
            //1. Remove oneoff's entry from filemap
            String loc = OPatchEnv.getPatchFilemapInfoLoc(oh, po.getPatchID());
            // Assumes loc begins with oh plus one separator character. For oh "/u01/oh",
            // "/u01/oh/x/y" becomes "x/y".
            loc = loc.substring(oh.length()+1, loc.length());
            Path pLoc = Paths.get(loc);
            remove.put(pLoc, loc);
            OLogger.justlog(OLogger.INFO, MessageFormat.format("Removing installed oneoff entry: adding \"{0}\" to remove list. \n", loc));

            //2. Remove the patch's backup area in the patch storage
            String cookedPatchID = po.getCookedPatchID();
            String ps = OPatchEnv.getPatchStorageName() + File.separator + cookedPatchID;
            Path pPs = Paths.get(ps);
            remove.put(pPs, ps);
            OLogger.justlog(OLogger.INFO, MessageFormat.format("Removing backup area, adding \"{0}\" to remove list. \n", ps));

            //3. Remove the newly created files
            ListIterator cIter = po.getAllIncludedCopyActions();
            // Loads the names listed for this patch from the unchanged-files list. Only the keys
            // are used, in the containsKey test below.
            sameFileMap = CopyAction.getSrcFileInUnchangedFileList(oh, cookedPatchID);
            while (cIter.hasNext()) {
                CopyAction copyAction = (CopyAction) cIter.next();
                String fileName = copyAction.getFilename();
                Boolean isInUnchangedFile = false;
                String src = getRollbackFile(oh, fileName, cookedPatchID);
                String dst = copyAction.getParentFilePath(oh);
                File srcFile = new File(src);
                if (sameFileMap.containsKey(fileName)) {
                    isInUnchangedFile = true;
                }
                // The decision per copied file is as follows. If a readable backup copy exists,
                // the file is left alone. If a backup exists but is unreadable, the whole rollback
                // fails with a RuntimeException. If there is no backup but the name is in the
                // unchanged list, the file is kept. Otherwise its destination is added for
                // removal.
                if (srcFile.exists() && srcFile.canRead()) {
                    OLogger.justlog(OLogger.INFO, MessageFormat.format("The copy file \"{0}\" exists in .patch_storage, do not remove. \n", src));
                    continue;
                } else if (srcFile.exists() && !srcFile.canRead()) {
                    String notReadableMsg = MessageFormat.format("The copy file \"{0}\" exists in .patch_storage, but it's not readable. \n", src);
                    OLogger.justlog(OLogger.INFO, notReadableMsg);
                    throw new RuntimeException(notReadableMsg);
                } else {
                    if (!srcFile.exists() && isInUnchangedFile) {
                        OLogger.justlog(OLogger.INFO, MessageFormat.format("The copy file \"{0}\" doesn't exist in .patch_storage, but it exists in unchanged_files.txt, do not remove. \n", src));
                        continue;
                    }
                }
                OLogger.justlog(OLogger.INFO, MessageFormat.format("The copy file \"{0}\" doesn't exist in .patch_storage, to be removed. \n", src));
                StringBuffer buff = new StringBuffer(src);
                // Uses the same OH-prefix stripping as the filemap entry, so dst must also lie
                // under oh.
                dst = dst.substring(oh.length()+1, dst.length());
                Path pd = Paths.get(dst);
                remove.put(pd, dst);
                OLogger.justlog(OLogger.INFO, MessageFormat.format("Removing newly created file, adding \"{0}\" to remove list. \n", dst));
            }
        }
        OLogger.justlog(OLogger.INFO, "EXITING METHOD: NRollbackOperator::getRemovedFiles(String oh, PatchObject[] patches)");
        return remove;
    }

    /**
     * Locates the backed-up copy of a file inside the patch's rollback directory. Its existence
     * decides whether the file is restored or removed.
     */
    private String getRollbackFile(final String oh, final String copyFile, final String cookedPatchID) {
        StringBuffer buff = new StringBuffer(OPatchEnv.getRollbackDirectoryPath(oh, cookedPatchID));
        buff.append(File.separator);
        buff.append(copyFile);
        return buff.toString();
    }
}
