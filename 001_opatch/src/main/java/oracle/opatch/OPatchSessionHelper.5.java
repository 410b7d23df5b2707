package oracle.opatch;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;
import oracle.opatch.ipm.IIPMReadServices;
import oracle.opatch.opatchlogger.OLogger;

/*
 * Helpers for reading and writing the online and SQL patch property files, working out
 * which instances were patched by online patches, and building the post-script arguments
 * for deploy and rollback.
 */
public class OPatchSessionHelper {

    /**
     * Example: patch 12345 gives "-rollback 12345 " followed by the post options.
     */
    public static String getPostScriptActionArgumentForRollBack(String patchID) {
        StringBuffer tmpSb = new StringBuffer("-rollback");
        tmpSb.append(" ");
        tmpSb.append(patchID);
        tmpSb.append(" ");
        tmpSb.append(OPatchEnv.getPostopt());
        return tmpSb.toString();
    }

    /**
     * Example: patch 12345 gives "-deploy 12345 " followed by the post options.
     */
    public static String getPostScriptActionArgumentForDeploy(String patchID) {
        StringBuffer tmpSb = new StringBuffer("-deploy");
        tmpSb.append(" ");
        tmpSb.append(patchID);
        tmpSb.append(" ");
        tmpSb.append(OPatchEnv.getPostopt());
        return tmpSb.toString();
    }

    /**
     * Lists the database instances recorded for patchID in the online patch property file. An
     * empty nodeName means the local node, which also adds every remote node on a RAC. A non-empty
     * nodeName reads only that node's file and never recurses further, so recursion is one level
     * deep. nodeName must not be null because equals is called on it.
     */
    protected static String getInstancesPatched(String oracleHomePath, String patchID, boolean install, String nodeName) {
        StringBuffer buff = new StringBuffer();
        Properties p = null;
        boolean continueForRAC = true;
        // A remote node call turns off the RAC fan-out below, so remote calls never call this
        // method again.
        if(!nodeName.equals("")) {
            continueForRAC = false;
            //copy the corresponding online patch property file to the local node at a temporary location
            String srcOnlineFile = OPatchEnv.getOnlinePropertyFilePath(oracleHomePath);
            String destOnlineFile = "";
            // The remote file is copied into patch storage under a node-prefixed name, such as
            // "rac2_OnlinePatch.properties", so copies from different nodes do not overwrite each
            // other.
            buff = new StringBuffer(OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath));
            buff.append(File.separator);
            buff.append(nodeName);
            buff.append("_");
            buff.append("OnlinePatch.properties");
            destOnlineFile = buff.toString();
            try {
                boolean isFileExists = RacSrvm.isFileExistsOnNode(nodeName, srcOnlineFile);
                // A node without the file yields "", and the RAC loop below skips empty results,
                // so that node is left out of the listing.
                if (!isFileExists){
                    return "";
                }
                RacSrvm.transferFileFromNode(nodeName, srcOnlineFile, destOnlineFile);
                File f = new File(destOnlineFile);
                p = getOnlinePropertyFromSpecifiedFileObj(f, destOnlineFile);
                //delete the online patch property file stuck at the temporary location after reading
                boolean ok = f.delete();
                if (!ok) {
                    OLogger.printlnOnLog(OLogger.INFO, "Not able to delete file \"" + destOnlineFile + "\"");
                }
            } catch(Exception e) {
                OLogger.printStackTrace(e);
                // Any transfer or read failure becomes a message instead of an exception, so the
                // listing for other nodes still goes on.
                return "Not able to get Instances patched for this online patch";
            }
        } else {
            p = getOnlinePropertyFromFile(oracleHomePath);
        }
        // A missing or unreadable file is reported only for installed patches. Rolled back patches
        // get "", which callers treat as nothing to show.
        if(p == null){
            if(install){
                return "Not able to get Instances patched for this online patch";
            } else {
                //Currently, display of information on OPatch online patch command line
                //for uninstalled online patch is not needed. Hence returning null string
                return "";
            }
        }

        StringBuffer sidKey = new StringBuffer(patchID);
        sidKey.append("_ONLINE_SID");
        String sids = p.getProperty(sidKey.toString());
        if(sids == null || sids.equals("")) {
            if(install){
                return "There are no Instances patched for this online patch";
            } else {
                //Currently, display of information on OPatch online patch command line
                //for uninstalled online patch is not needed. Hence returning null string
                return "";
            }
        }

        ArrayList sidList = new ArrayList();
        ArrayList cleanList = new ArrayList();
        ArrayList finalList = new ArrayList();

        // The saved value is a comma-separated list and may repeat SIDs, for example
        // "orcl1,orcl1,orcl3".
        String[] sidStr = sids.split(",");
        for (int i = 0; i < sidStr.length; i++) {
            sidList.add(sidStr[i]);
        }

        // to eliminate redundant SIDs in a database, we shall remove any duplicates
        // read and fill the list in a cleaner way

        int tempLength = 0;
        // The count starts at the width of the "node: " prefix, which is the name plus 2
        // characters. Each kept SID adds its length plus 3. With node "rac1" and 8-character SIDs,
        // the count is 6, then 17, and so on. The sixth SID makes it 72. The seventh makes it 83,
        // which is over 74, so the seventh starts a new indented line and the count resets to 0.
        if(nodeName != null){
            tempLength = 2 + nodeName.length();
        }
        int maxScreenLength = 74;
        for(int j=0; j<sidList.size(); j++){
            String sid = (String)sidList.get(j);

            // Only the first occurrence of a SID is kept, and the original order is preserved.
            if(cleanList.contains(sid)){
                continue;
            }

            cleanList.add(sid);
            tempLength += sid.length();
            if(j != sidList.size()){
                tempLength += 3;
            }

            if(tempLength > maxScreenLength){
                sid = "\n     " + sid;
                tempLength = 0;
            }
            finalList.add(sid);
        }
        // ArrayList.toString gives "[orcl1, orcl3]". The brackets become spaces and are trimmed,
        // which leaves "orcl1, orcl3". Any wrap breaks added above stay inside the string.
        String returnList = finalList.toString();
        returnList = returnList.replace('[', ' ');
        returnList = returnList.replace(']', ' ');
        returnList = returnList.trim();

        if (!nodeName.equals("")) {
            buff = new StringBuffer(nodeName);
            buff.append(": ");
            buff.append(returnList);
            returnList = buff.toString();
        }

        // Remote node calls end here with "node: list".
        if(!continueForRAC){
            return returnList;
        }

        Rac.RacType racType = null;
        IIPMReadServices readServices = null;
        // If the RAC type cannot be found, only the local list is returned, without a node prefix.
        try{
            readServices = PrereqSession.getReadServices(oracleHomePath);
            racType = Rac.getInstance(readServices);
        } catch(RuntimeException e){
            OLogger.printStackTrace(e);
            return returnList;
        }catch(Throwable t){
            OLogger.printStackTrace(t);
            return returnList;
        }

        if(racType == Rac.RacType.NO_RAC || racType == Rac.RacType.SINGLE_NODE){
            return returnList;
        }

        String[] remoteNodes = racType.getRemoteNodes();
        // The local node is shown first. Each remote node with data follows on its own indented
        // line.
        buff = new StringBuffer(racType.getLocalNode());
        buff.append(": ");
        buff.append(returnList);
        for(int i=0; remoteNodes != null && i<remoteNodes.length; i++){
            String rNodesOnlineInfo = getInstancesPatched(oracleHomePath, patchID, install, remoteNodes[i]);
            if(rNodesOnlineInfo != null && !rNodesOnlineInfo.equals("")) {
                buff.append("\n     ");
                buff.append(rNodesOnlineInfo);
            }
        }

        returnList = buff.toString();

        return returnList;
    }

    /**
     * Lists the instances for patches named in PATCH_ID that are absent from installedIDs, which
     * are treated as rolled back. IDs are matched by String.equals against the split values. The
     * lookup passes install=false, so patches with no recorded SIDs produce nothing.
     */
    protected static String getInstancesPatchedForRolledBackPatches(String oracleHomePath, ArrayList installedIDs){
        StringBuffer buff = new StringBuffer("");
        Properties p = getOnlinePropertyFromFile(oracleHomePath);

        if(p == null){
            return "";
        }

        String onlineIDs = p.getProperty("PATCH_ID");
        if(onlineIDs == null || onlineIDs.equals("")) {
            return "";
        }

        ArrayList onlineIdList = new ArrayList();
        String[] onlinePatches = onlineIDs.split(",");
        for(int i = 0; i < onlinePatches.length; i++){
            onlineIdList.add(onlinePatches[i]);
        }

        ArrayList notInstalledOnlineIDs = new ArrayList();
        // removeAll changes onlineIdList in place. notInstalledOnlineIDs is the same list, not a
        // copy.
        onlineIdList.removeAll(installedIDs);
        notInstalledOnlineIDs = onlineIdList;

        for(int i = 0; notInstalledOnlineIDs != null && i < notInstalledOnlineIDs.size(); i++){
            String id = (String)notInstalledOnlineIDs.get(i);
            String sidInfo = getInstancesPatched(oracleHomePath, id, false, "");
            if(sidInfo != null && !sidInfo.equals("")) {
                buff.append("\n   Patch ID : " + id);
                buff.append("\n   Instances:");
                buff.append("\n     " + sidInfo);
                buff.append("\n");
            }
        }

        StringBuffer tag = new StringBuffer("");
        // The header is added only when at least one patch produced instance data. Otherwise the
        // result is "".
        if(!buff.toString().equals("")){
            tag.append("\nList of Instances patched for the following rolled back online patch(es):");
        }

        tag.append(buff);

        return tag.toString();
    }

    /**
     * Reads the whole file with the platform default charset. Open and read failures are rethrown
     * as RuntimeException. A failure to close is only logged.
     */
    public static String readTextFile(String fileName) throws RuntimeException {
        StringBuffer buff = new StringBuffer();
        BufferedReader readFile = null;

        try{
            readFile = new BufferedReader(new FileReader(fileName));
        } catch(Exception e){
            throw new RuntimeException(e);
        }

        char[] charArray = new char[1024];
        int numChars = 0;

        try{
            // read returns -1 at end of stream. Each pass appends only the numChars actually
            // filled.
            while( (numChars=readFile.read(charArray)) > -1){
                buff.append(String.valueOf(charArray,0,numChars));
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally{
            try{
                readFile.close();
            } catch(IOException e) {
                OLogger.printStackTrace(e);
            }
        }

        return buff.toString();
    }

    public static String getPtlToolLocation() throws Exception {
        OPatchProperty prop = new OPatchProperty();
        String ptlToolLoc = "";
        try{
            ptlToolLoc = prop.getPtlpatchCommand();
        } catch(Exception e){
            throw e;
        }
        return ptlToolLoc;
    }

    /**
     * Returns null when the SQL property file is missing, unreadable or fails to load, so callers
     * must check for null.
     */
    public static Properties getSqlPropertyFromFile(String oracleHomePath, String cookedPatchID){
        String sqlPropertyFilePath = OPatchEnv.getSqlPropertyFilePath(oracleHomePath, cookedPatchID);
        File f = new File(sqlPropertyFilePath);
        if ( ! f.exists() || ! f.canRead() ){
            return (Properties)null;
        }
        Properties p = new Properties();
        try {
            FileInputStream fin = new FileInputStream(sqlPropertyFilePath);
            p.load(fin);
        } catch (Exception e){
            OLogger.printStackTrace(e);
            return (Properties)null;
        } 
        return p;
    }

    public static Properties getOnlinePropertyFromFile(String oracleHomePath) {
        String onlinePropertyFilePath = OPatchEnv.getOnlinePropertyFilePath(oracleHomePath);
        File f = new File(onlinePropertyFilePath);
        if ( ! f.exists() || ! f.canRead() ){
            return (Properties)null;
        }
        Properties p = new Properties();
        try {
            FileInputStream fin = new FileInputStream(onlinePropertyFilePath);
            p.load(fin);
            fin.close();
        } catch (Exception e){
            OLogger.printStackTrace(e);
            return (Properties)null;
        }
        return p;
    }

    /**
     * The existence check uses f but the read uses filePath, so both must name the same file.
     */
    public static Properties getOnlinePropertyFromSpecifiedFileObj(File f, String filePath){
        if ( ! f.exists() || ! f.canRead() ){
            return (Properties)null;
        }
        Properties p = new Properties();
        try {
            FileInputStream fin = new FileInputStream(filePath);
            p.load(fin);
            fin.close();
        } catch (Exception e){
            OLogger.printStackTrace(e);
            return (Properties)null;
        }
        return p;
    }

    /**
     * Overwrites the whole online property file with p. It writes only if the file already exists
     * and never creates it. Write failures are logged and warned, not thrown.
     */
    public static void setOnlinePropertyToFile(String oracleHomePath, Properties p, String nodeName){
        StringBuffer buff = new StringBuffer("OPatchSessionHelper::setOnlinePropertyToFile()");
        OLogger.debug(buff);

        String onlinePropertyFilePath = OPatchEnv.getOnlinePropertyFilePath(oracleHomePath);

        // check if online property file is setup
        File f = new File(onlinePropertyFilePath);
        if(!f.exists()){
            return;
        }
        try{
            FileOutputStream fout = new FileOutputStream(onlinePropertyFilePath);
            p.store(fout, null);
            fout.close();
        } catch(Exception e){
            OLogger.printStackTrace(e);
            buff = new StringBuffer("Unable to commit changes to the online patch properties file ");
            buff.append("for the node \"" + nodeName + "\"");
            buff.append("\nThe online patch properties file is located at \"" + onlinePropertyFilePath + "\"");
            buff.append("\nPlease see log file for details.");
            OLogger.warn("OUI-67124", new Object[] { buff.toString() });
        }
    }

    /**
     * Records that patchID was applied to the SIDs of nodeName. Those SIDs are merged into
     * "<patchID>_ONLINE_SID" and patchID is added to PATCH_ID. It throws if the current file
     * cannot be read. getDBSIDs and getDBNodes are read as parallel arrays, where an empty node
     * entry means the local node.
     */
    public static void setOnlinePropertyToFile(String oracleHomePath, String nodeName, String patchID) throws RuntimeException {
        Properties newOnlineProp = new Properties();
        StringBuffer buff = new StringBuffer();

        Properties oldOnlineProp = getOnlinePropertyFromFile(oracleHomePath);
        if(oldOnlineProp == null){
            throw new RuntimeException("Unable to setup the online properties file for the node \"" + nodeName + "\"");
        }
        String patchIDs = oldOnlineProp.getProperty("PATCH_ID");

        String[] sidArray = OPatchEnv.getDBSIDs();
        String[] dbNodes = OPatchEnv.getDBNodes();

        StringBuffer sidValue = new StringBuffer();
        for(int sidCount=0; sidCount<sidArray.length; sidCount++){
            String localNode = OPatchEnv.getLocalNode();
            // Example: SIDs {orcl1, orcl2} on nodes {"rac1", "rac2"} with nodeName "rac1" give
            // "orcl1".
            if(dbNodes[sidCount].equals(nodeName)){
                sidValue.append(sidArray[sidCount]);
                sidValue.append(",");
            } else if(dbNodes[sidCount].equals("") && nodeName.equals(localNode)){
                sidValue.append(sidArray[sidCount]);
                sidValue.append(",");
            }
        }
        if(sidValue.toString().endsWith(",")){
            String temp = sidValue.toString().substring(0,sidValue.toString().length()-1);
            sidValue = new StringBuffer(temp);
        }

        String sidKey = "";
        buff = new StringBuffer(patchID);
        buff.append("_ONLINE_SID");
        sidKey = buff.toString();
        String oldSids = oldOnlineProp.getProperty(sidKey.toString());
        if(oldSids == null){
            oldSids = "";
        }
        // The new SIDs go before the saved ones, and duplicates are kept. New "orcl1" with saved
        // "orcl1,orcl3" gives "orcl1,orcl1,orcl3". Duplicates are dropped only when the list is
        // displayed.
        if(!oldSids.equals("")){
            sidValue.append(",");
            sidValue.append(oldSids);
        }

        // This is the same object as oldOnlineProp, so the loaded properties are changed in place.
        newOnlineProp = oldOnlineProp;
        // "unknown" is treated like an empty PATCH_ID and is replaced by patchID.
        if(patchIDs == null || patchIDs.equals("") || patchIDs.equals("unknown")){
            newOnlineProp.setProperty("PATCH_ID", patchID);
        } else {
            String existingIDs = patchIDs;
            buff = new StringBuffer(existingIDs);

            // patchID is searched for as a middle, last or first entry, or anywhere in a
            // single-entry value. It is appended only when none of these match.
            String pattern1 = "," + patchID + ",";
            String pattern2 = "," + patchID;
            String pattern3 = patchID + ",";
            String pattern4 = patchID;

            boolean addPatchID = true;
            if(existingIDs.indexOf(",") != -1){
                addPatchID = (existingIDs.indexOf(pattern1) == -1 && existingIDs.indexOf(pattern2) == -1 && existingIDs.indexOf(pattern3) == -1);
            } else {
                addPatchID = (existingIDs.indexOf(pattern4) == -1);
            }

            if(addPatchID){
                buff.append(",");
                buff.append(patchID);
            }
            newOnlineProp.setProperty("PATCH_ID", buff.toString());
        }
        newOnlineProp.setProperty(sidKey, sidValue.toString());

        String onlinePropertyFilePath = OPatchEnv.getOnlinePropertyFilePath(oracleHomePath);
        // check if online property file is setup
        File f = new File(onlinePropertyFilePath);
        // If the file has gone missing, the merged values are dropped and nothing is created.
        if(!f.exists()){
            return;
        }
        try{
            FileOutputStream fout = new FileOutputStream(onlinePropertyFilePath);
            newOnlineProp.store(fout, null);
            fout.close();
        } catch(Exception e){
            OLogger.printStackTrace(e);
            buff = new StringBuffer("Unable to commit changes to the online patch properties file ");
            buff.append("for the node \"" + nodeName + "\"");
            buff.append("\nThe online patch properties file is located at \"" + onlinePropertyFilePath + "\"");
            buff.append("\nPlease see log file for details.");
            OLogger.warn("OUI-67124", new Object[] { buff.toString() });
        }
    }

    /**
     * For each online patch, removes the SIDs mapped to nodeName from its saved SID list.
     * Non-online patches are skipped. A null property set is logged once per patch. The whole file
     * is rewritten after each patch that changes.
     */
    public static void removeOnlineRollbackSids(Properties oldOnlineProp, PatchObject[] po, String nodeName, String oracleHomePath){

        StringBuffer buff = new StringBuffer();
        for(int i = 0; po != null && i < po.length; i++){
            if(!po[i].isOnlinePatch() || oldOnlineProp == null){
                if(oldOnlineProp == null){
                    buff = new StringBuffer("Got online patch property as NULL for the node " + nodeName);
                    OLogger.printlnOnLog(OLogger.INFO, buff.toString());
                }
                continue;
            }

            StringBuffer sidKey = new StringBuffer(po[i].getPatchID());
            sidKey.append("_ONLINE_SID");
            String sidValues = oldOnlineProp.getProperty(sidKey.toString());
            if(sidValues == null || sidValues.equals("")) {
                buff = new StringBuffer("Not able to remove SIDs from online patch properties file ");
                buff.append("for node " + nodeName);
                OLogger.printlnOnLog(OLogger.INFO, buff.toString());
                continue;
            }

            ArrayList appliedSet = new ArrayList();
            StringTokenizer strTok = new StringTokenizer(sidValues, ",");

            while(strTok.hasMoreTokens()){
                String temp = strTok.nextToken();
                appliedSet.add(temp);
            }

            ArrayList rollbackSet = new ArrayList();
            String[] dbSids = OPatchEnv.getDBSIDs();
            String[] dbNodes = OPatchEnv.getDBNodes();
            String localNode = OPatchEnv.getLocalNode();
            for(int j = 0; dbSids != null && j < dbSids.length; j++){
                // Node entries that are null are ignored.
                if(dbNodes[j] == null){
                    continue;
                }
                if(dbNodes[j].equals(nodeName)){
                    rollbackSet.add(dbSids[j]);
                } else if(dbNodes[j].equals("") && localNode.equals(nodeName)){
                    rollbackSet.add(dbSids[j]);
                }
            }
            // No SIDs are known for this node, so the saved list stays as it is.
            if(rollbackSet.size() == 0){
                // no SIDs known for this node, so leave the saved list as it is
                continue;
            }
            // removeAll drops every occurrence, duplicates included.
            appliedSet.removeAll(rollbackSet);
            // now again create correct string representing the SIDs as comma separated list

            StringBuffer newSids = new StringBuffer("");
            // The list is joined back with commas, for example [orcl2, orcl3] gives "orcl2,orcl3".
            // If it is empty, the key stays with "", which the listing reports as no instances
            // patched.
            for(int j = 0; j < appliedSet.size(); j++){
                newSids.append((String)appliedSet.get(j));
                if(j != appliedSet.size() - 1) {
                    newSids.append(",");
                }
            }

            oldOnlineProp.setProperty(sidKey.toString(), newSids.toString());
            setOnlinePropertyToFile(oracleHomePath, oldOnlineProp, nodeName);
        }
    }

    /**
     * Writes p to the patch's SQL property file and keeps the already saved SID list unless p has
     * RUNSQL set to true. Boolean.valueOf is false for null or any value other than a
     * case-insensitive "true", so a missing RUNSQL keeps the old SIDs. The file must already
     * exist.
     */
    public static void setSqlPropertyToFile(Properties p, String oracleHomePath, String cookedPatchID){
        String sqlPropertyFilePath = OPatchEnv.getSqlPropertyFilePath(oracleHomePath, cookedPatchID);
        Properties presentProp = getSqlPropertyFromFile(oracleHomePath, cookedPatchID);

        String sid = "";

        if(presentProp != null){
            sid = presentProp.getProperty("SID");
        }

        if(sid != null && !sid.equals("")){
            // keep the saved SIDs unless SQL is to be run again
            String futureRunSql = p.getProperty("RUNSQL");
            boolean isFutureRunSql = Boolean.valueOf(futureRunSql).booleanValue();
            if(!isFutureRunSql) {
                p.setProperty("SID", sid);
            }
        }

        File f = new File(sqlPropertyFilePath);
        if(!f.exists()){
            return;
        }
        try{
            FileOutputStream fout = new FileOutputStream(sqlPropertyFilePath);
            p.store(fout, null);
            fout.close();
        } catch(Exception e){
            OLogger.printStackTrace(e);
        }
    }

    /**
     * Removes the local node's SIDs from the SQL property file. A SID counts as local when its
     * node entry is the local node or "". With no saved SIDs and at least one local SID, SID is
     * written as "".
     */
    public static void removeSidFromSqlPropertyFile(String oracleHomePath, String cookedPatchID){
        Properties presentProp = getSqlPropertyFromFile(oracleHomePath, cookedPatchID);
        String sid = "";

        if(presentProp != null){
            sid = presentProp.getProperty("SID");

            String[] dbSids = OPatchEnv.getDBSIDs();
            String[] dbNodes = OPatchEnv.getDBNodes();
            String localNode = OPatchEnv.getLocalNode();

            ArrayList rollbackSet = new ArrayList();
            for(int j = 0; dbSids != null && j < dbSids.length; j++){
                if(dbNodes[j].equals(localNode) || dbNodes[j].equals("")){
                    rollbackSet.add(dbSids[j]);
                }
            }

            // now rollbackSet contains all the sids on this node

            ArrayList appliedSet = new ArrayList();
            if(sid != null && !sid.equals("")){
                StringTokenizer strTok = new StringTokenizer(sid, ",");

                while(strTok.hasMoreTokens()){
                    String temp = strTok.nextToken();
                    appliedSet.add(temp);
                }
            }

            if(rollbackSet.size() == 0){
                // no SIDs known for this node, so leave the saved list as it is
                return;
            }

            appliedSet.removeAll(rollbackSet);
            // now again create correct string representing the SIDs as comma separated list

            StringBuffer newSids = new StringBuffer("");
            for(int j = 0; j < appliedSet.size(); j++){
                newSids.append((String)appliedSet.get(j));
                if(j != appliedSet.size() - 1) {
                    newSids.append(",");
                }
            }

            presentProp.setProperty("SID", newSids.toString());

            String sqlPropertyFilePath = OPatchEnv.getSqlPropertyFilePath(oracleHomePath, cookedPatchID);
            // check if SQL property file is setup
            File f = new File(sqlPropertyFilePath);
            if(!f.exists()){
                return;
            }
            try{
                FileOutputStream fout = new FileOutputStream(sqlPropertyFilePath);
                presentProp.store(fout, null);
                fout.close();
            } catch(Exception e){
                OLogger.printStackTrace(e);
            }
        }
    }
}
