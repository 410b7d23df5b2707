/*
 * Static helpers for the diagnostic tool: file checksums, console output, warning and error
 * reporting that raises the process exit code, help display, a per-patch comparison of recorded
 * and current file checksums, and file copying. diagWarn and diagError route through logres, which
 * shares the static level and warningList, so the exit code depends on the order in which messages
 * arrive. getChecksumsList reads the inventory, matches each recorded checksum to the patch whose
 * copy action owns that file, and uses getChecksum to measure the file on disk.
 */
package oracle.opatch.diagtool;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import oracle.opatch.ChecksumEntity;
import oracle.opatch.CopyAction;
import oracle.opatch.OPatchEnv;
import oracle.opatch.OPatchSessionHelper;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchAction;
import oracle.opatch.PrereqSession;
import oracle.opatch.StringResource;
import oracle.opatch.ipm.IIPMReadServices;
import oracle.opatch.opatchlogger.OLogger;

/**
 * <br><b>Description : OPatchDiagHelper utility functions</b><br>
 */
public class OPatchDiagHelper
{

        public enum  LEVEL 
        { FINE, WARNING, ERROR }

        /**
         * Severity of the last reported message; logres compares against it before setting an exit
         * code and then overwrites it.
         */
        public static LEVEL level = LEVEL.FINE;
        
        private static final int WARNING_CODE = 205;
        private static final int ERROR_CODE = 1;
        private static final String UNDEFINED_CHECKSUM = "-1";

        /**
         * Warnings are collected here instead of printed, each prefixed with a newline and a
         * label.
         */
        public static ArrayList<String> warningList = new ArrayList<String>();
        
		/**
         * Computes the checksum of a file, or "-1" if it is missing or a directory
         *
         * @param absoluteFileName file to check
         * @return the checksum
         */
        public static String getChecksum(String absoluteFileName) throws RuntimeException
        {
            String checksum = UNDEFINED_CHECKSUM;
            try {
                File f = new File(absoluteFileName);
                // Missing files and directories both give "-1", so a recorded checksum of "-1"
                // matches a missing file. Any other failure is rethrown with only its message
                // kept.
                boolean check = !f.exists() || (f.exists() && f.isDirectory());
                if(check){
                    return UNDEFINED_CHECKSUM;
                }
                else{
                    checksum = OPatchSessionHelper.computeChecksum(absoluteFileName);
                    return checksum;
                }
            } catch (Exception e) {
                throw new RuntimeException(e.getMessage());
            }
        }

        /**
         * Print msg to stdout
         * 
         * @param msg Message to print
         */
        public static void diagPrint(String msg)
        {
                System.out.println(msg);
        }

        /**
         * Record msg as a warning and raise the exit code
         * if the current level is below WARNING
         * 
         * @param msg Warning message
         */
        public static void diagWarn(String msg)
        {
                logres(LEVEL.WARNING, msg);
        }

        public static void diagError(String msg)
        {
                logres(LEVEL.ERROR, msg);
        }

        public static void diagError(String key, Object[] objs)
        {
                logres(LEVEL.ERROR, key, objs);
        }

        public static void diagWarn(String key, Object[] objs)
        {
                logres(LEVEL.WARNING, key, objs);
        }

        private static void logres(LEVEL level, String msg)
        {
          if (level == LEVEL.WARNING) {
            msg = "\nopatchdiag Warning : " + msg;
            warningList.add(msg);
          } else if (level == LEVEL.ERROR) {
            System.err.println(msg);
          }
          // The exit code is set only when the new severity is above the stored one. Because level
          // is then overwritten even when lower, an ERROR followed by a WARNING leaves level at
          // WARNING, and a later ERROR sets the exit code again.
          if (level.ordinal() > OPatchDiagHelper.level.ordinal()) {
            switch (level) {
            case WARNING:
              OPatchDiagEnv.setExitCode(WARNING_CODE);
              break;
            case ERROR:
              OPatchDiagEnv.setExitCode(ERROR_CODE);
              break;
            default:
                // For FINE, actually there is no exit code. Just make 
                // compiler happy
                break;
            }
          }

          OPatchDiagHelper.level = level;
        }

        private static void logres(LEVEL level, String key, Object[] objs)
        {
          String msg = OLogger.getString(key, objs);
          // Resource texts name the main tool, so its name is replaced in the output.
          msg = msg.replace("OPatch", "opatchdiag");

          if (level == LEVEL.WARNING) {
            msg = "\nopatchdiag Warning : " + msg;
            warningList.add(msg);
          } else if (level == LEVEL.ERROR) {
            System.err.println(msg);
          }

          String strP = key;
          int opatchExitCode = 0;
          // Only keys that start with the log tag and are long enough get an exit code. Characters
          // 4 to 8 are read as a number, and the amount above LOG_TAG_START becomes the code: for
          // example, LOG_TAG_START + 3 gives 3. If the number does not parse or is not above that
          // start, the code stays 0.
          if ((key != null) && key.startsWith(StringResource.LOG_TAG) && key.length() >= StringResource.LOG_TAG_LENGTH) {
            strP = key.substring(4, 9);
            try {
              int i = Integer.parseInt(strP);
              if (i > StringResource.LOG_TAG_START)
                opatchExitCode = i - StringResource.LOG_TAG_START;
            } catch (Throwable e) { //ignore
            }
            if (level.ordinal() > OPatchDiagHelper.level.ordinal()) {
              OPatchDiagEnv.setExitCode(opatchExitCode);
            }

          }

          OPatchDiagHelper.level = level;
        }

		public static void displayHelp()
        {

                String helpfile = "opatchdaig_help.txt";

                StringBuffer helpMsg = new StringBuffer();
                try
                {
                        // If the resource is absent, getResourceAsStream returns null and building
                        // the reader throws, so the catch prints the OUI-67108 message instead of
                        // the help.
                        InputStream is = OPatchDiagHelper.class.getResourceAsStream(helpfile);
                        BufferedReader br = new BufferedReader(new InputStreamReader(is));

                        String line;
                        while((line = br.readLine()) != null)
                        {
                                helpMsg.append(line);
                                helpMsg.append("\n");
                        }
                                diagPrint(helpMsg.toString());
                                br.close();
                                is.close();

                } catch (Exception e)
                {
                        String msg = OLogger.getString("OUI-67108", new Object[] { helpfile });
                        diagPrint(msg);
                }
        }

		public static HashMap<String, HashSet<DiagChecksumComparision>> getChecksumsList(String oracleHomePath) throws RuntimeException {

                IIPMReadServices readServices = null;
                try {
                        readServices = PrereqSession.getReadServices(oracleHomePath);
                } catch (Throwable e) {
                        throw new RuntimeException("Cannot access inventory of the Oracle Home..", e);
                }

                OneOffEntry[] actives = readServices.getInstalledPatches();
                OneOffEntry[] inactive = readServices.getInactivePatches();

                if (actives == null || inactive == null) {
                        throw new RuntimeException("Can't get valid installed patches.");
                }
                // Active and inactive patches are joined into one array and sorted by
                // OneOffEntry's natural order before copy actions are indexed.
                OneOffEntry[] oneoffs = new OneOffEntry[actives.length + inactive.length];
                System.arraycopy(actives, 0, oneoffs, 0, actives.length);
                System.arraycopy(inactive, 0, oneoffs, actives.length,
                                inactive.length);
                Arrays.sort(oneoffs);
                HashMap actionsMap = new HashMap(); 
                // Walking the array backwards means that, for copy actions that compare equal, the
                // entry earliest in sorted order is put last and its patch ID wins.
                for(int i = oneoffs.length -1; i >= 0 ; i--)
                {
                    PatchAction[] actions = oneoffs[i].getPatchActions();
                    for(int j = 0; j < actions.length; j++)
                    {
                        if(actions[j] instanceof CopyAction)
                        {
                            actionsMap.put(actions[j], oneoffs[i].getID());    
                        }
                    }
                }

                HashMap<String, HashSet <DiagChecksumComparision>> allChecksums = new HashMap();
                for (int i = 0; i < oneoffs.length; i++) {
                        String patchID = oneoffs[i].getID();
                        ChecksumEntity[] checksums = oneoffs[i].getChecksumList();
                        HashSet<DiagChecksumComparision> checksumArr = new HashSet<DiagChecksumComparision>();
                        for (int j = 0; j < checksums.length; j++) {

                                ChecksumEntity checksum = checksums[j];
                                String filePath = checksum.getComputeFilePath(
                                                oracleHomePath,
                                                oneoffs[i].getCurrentAppVerDirs().size() > 0,
                                                OPatchEnv.getApplicationVersion(),
                                                oneoffs[i].getCurrentAppVerDirs());
                                // The path is canonicalized so that it can be compared with the
                                // canonical parent path of each copy action; the absolute path is
                                // used if that fails.
                                String checksumKey = "";
                                File checksumFile = new File(filePath);
                                try{
                                    checksumKey = checksumFile.getCanonicalPath();      
                                }
                                catch(IOException e){
                                    // just treat as no symlink and continue, 
                                    // error ignored
                                    checksumKey = checksumFile.getAbsolutePath();
                                }
                                // getChecksum throws RuntimeException on a read failure, which
                                // ends the whole listing.
                                DiagChecksumComparision compare = new DiagChecksumComparision(patchID,checksumKey, getChecksum(checksumKey),checksum.getChecksum());
                                Iterator keys = actionsMap.keySet().iterator();
                                while(keys.hasNext())
                                {
                                    CopyAction action = (CopyAction)keys.next();
                                    String latestPatchID = (String)actionsMap.get(action);
                                    File f = new File(action.getParentFilePath(oracleHomePath));
                                    String path = "";
                                    try{
                                        path = f.getCanonicalPath();
                                    }
                                    catch(IOException e){
                                        // just treat as no symlink and continue, 
                                        // error ignored
                                        path = f.getAbsolutePath();
                                    }
                                    // A file is reported only under the patch that owns a copy
                                    // action writing it, so a file recorded by several patches
                                    // appears only under its owning patch.
                                    if(checksumKey.equals(path) && patchID.equals(latestPatchID)){
                                        checksumArr.add(compare);
                                    }
                                }
                        }
                        // Patches with no matched files are left out, so an empty map means
                        // nothing was matched.
                        if(checksumArr.size() > 0 )
                        {
                            allChecksums.put(patchID, checksumArr);
                        }

                }
                return allChecksums;
        }

        public static void copy(File src, File dst) throws RuntimeException
        {
            try{
                InputStream in = new FileInputStream(src);
                OutputStream out = new FileOutputStream(dst);

                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of stream, which ends the loop; the buffer holds 1024
                // bytes per read.
                while((len = in.read(buf)) > 0)
                {
                        out.write(buf, 0, len);
                }
                in.close();
                out.close();
            }catch(Throwable e)
            {
                // Keeps the original stack trace but not the original exception as cause.
                RuntimeException re =  new RuntimeException(e.getMessage());
                re.setStackTrace(e.getStackTrace());
                throw re;
            }
        }

        /**
         * One file of one patch, holding its checksum on disk and its checksum recorded at install
         * time.
         */
        static class DiagChecksumComparision implements Comparable<DiagChecksumComparision>
        {
                private String filePath;
                private String patchID;
                private String currentChecksum;
                private String installedChecksum;

                public DiagChecksumComparision(String patchID, String filePath,
                                String currentChecksum, String installedChecksum) {
                        super();
                        this.filePath = filePath;
                        this.currentChecksum = currentChecksum;
                        this.installedChecksum = installedChecksum;
                        this.patchID = patchID;
                }

                public String getPatchID() {
                    return patchID;
                }

                public void setPatchID(String patchID) {
                    this.patchID = patchID;
                }

                public String getFilePath() {
                        return filePath;
                }

                public String getCurrentChecksum() {
                        return currentChecksum;
                }

                public String getInstalledChecksum() {
                        return installedChecksum;
                }

                /**
                 * A missing file has current checksum "-1", so it counts as different unless the
                 * recorded value is also "-1".
                 */
                public boolean isDiff() {
                        return !currentChecksum.equals(installedChecksum);
                }

                @Override
                public boolean equals(Object compare) {
                        if (compare instanceof DiagChecksumComparision) {

                                String myFilePath = getFilePath();
                                DiagChecksumComparision other = (DiagChecksumComparision) compare;
                                String otherFilePath = other.getFilePath();

                                return myFilePath.equals(otherFilePath);
                        } else {
                                return false;
                        }
                }

                @Override
                public int hashCode() {
                // 37 * 17 = 629, so the hash is 629 plus the path's hash, in line with equals.
                int result = 17;
                result = 37 * result + filePath.hashCode();
                return result;
                }

                public int compareTo(DiagChecksumComparision compare) {

                        boolean different = isDiff();
                        boolean isDiffForOther = compare.isDiff();
                        
                        // Differing entries sort before matching ones. Two entries with the same
                        // isDiff result compare as 0, whatever their paths.
                        if (!(different ^ isDiffForOther)) {
                            return 0;
                        } else if (different && !isDiffForOther) {
                            return -1;
                        } else {
                            return 1;
                        }
                }
        }


}
