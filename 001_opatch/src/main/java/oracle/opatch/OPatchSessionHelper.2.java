package oracle.opatch;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.opatch.conflicttextualinterpreter.selectbetterpatch.IndexPair;
import oracle.opatch.ipm.IIPMReadServices;
import oracle.opatch.ipm.IPMUtil;
import oracle.opatch.opatchactions.DeleteAction;
import oracle.opatch.opatchactions.OrderedPatchAction;
import oracle.opatch.opatchlogger.OLogger;

public class OPatchSessionHelper {
    /**
     * Maps each file of a snowball copy action that carries a file version to the highest such
     * version across installed and inactive patches. Only copy actions are read, from
     * getPatchActions, in array order.
     */
    public static Map<String,String> getAllCopyFileVer(IIPMReadServices readServices)
    {
        StringBuffer buff = new StringBuffer("OPatchSessionHelper::getCopyFileVerWODelete given Inventory");
        OLogger.debug(buff);

        OneOffEntry[] arrInstalled=readServices.getInstalledPatches();
        OneOffEntry[] arrInactive=readServices.getInactivePatches();
        // Null arrays count as length zero, so with neither present the result is an empty map.
        OneOffEntry[] totalOneOffs = new OneOffEntry[(arrInstalled==null?0:arrInstalled.length)+(arrInactive==null?0:arrInactive.length)];
        
        int i=0;
        int interimLength=0;
        for(i=0; arrInstalled!=null && i<arrInstalled.length; i++)
        {
            totalOneOffs[i]=arrInstalled[i];
            interimLength++;
        }

        for(i=0; arrInactive!=null && i<arrInactive.length; i++)
        {
            // interimLength ends equal to the installed count, so inactive entries follow the
            // installed ones. With 3 installed and 2 inactive, slots 0-2 then 3-4 are filled.
            totalOneOffs[interimLength+i]=arrInactive[i];
        }
        
        HashMap<String,String> copyFileMap = new HashMap<String,String>();
        for(i=0; totalOneOffs!=null && i<totalOneOffs.length; i++)
         {
            OneOffEntry myOneOff = (OneOffEntry)totalOneOffs[i];
            PatchAction[] paList=myOneOff.getPatchActions();
            for(int j=0; paList!=null && j<paList.length; j++)
            {
                PatchAction pa = (PatchAction)paList[j];
                if(pa instanceof CopyAction)
                {
                	CopyAction act = (CopyAction)pa;
                	String file = act.getFilename();
                	String value = act.getFileVersion();

                    // If the copy action is snowball type and it contains file version then insert into
                    // the map else move on.
                	if(act.isSnowBallCopyAction() && act.isHasFileVersion())
                	{
                        if(copyFileMap.containsKey(file))
                        {
                            String  presentValue=(String)copyFileMap.get(file);
                            // This code treats 1 as the stored version being higher and 0 as
                            // equal. Both keep the stored entry, so only a strictly higher version
                            // replaces it.
                            int retVal = isGreaterDecimal(presentValue, value);
                            if((retVal == 0) || (retVal == 1))
                                // existing entry has the same version or
                                // is higher than this one
                                continue;
                        }
                        
                        // add the copyaction's filename as key and the snowball version as its value in the map
                        copyFileMap.put(file, value);
                    }
                }
            }
        }    

        return copyFileMap;
    }
    
    /**
     * Takes the same inputs as getAllCopyFileVer, but sorts them by applied date. It passes them
     * to the overload below, which also handles deletes and hands the result to DeleteAction.
     */
    public static HashMap getCopyFileVer(IIPMReadServices readServices)
    {
        StringBuffer buff = new StringBuffer("OPatchSessionHelper::getCopyFileVer given Inventory");
        OLogger.debug(buff);

        OneOffEntry[] arrInstalled=readServices.getInstalledPatches();
        OneOffEntry[] arrInactive=readServices.getInactivePatches();
        // As above, null arrays count as empty and inactive patches follow installed ones before
        // sorting.
        OneOffEntry[] totalOneOffs = new OneOffEntry[(arrInstalled==null?0:arrInstalled.length)+(arrInactive==null?0:arrInactive.length)];
        
        int i=0;        
        int interimLength=0;
        for(i=0; arrInstalled!=null && i<arrInstalled.length; i++) 
        {
            totalOneOffs[i]=arrInstalled[i];
            interimLength++;
        }
 
        for(i=0; arrInactive!=null && i<arrInactive.length; i++) 
        {
            totalOneOffs[interimLength+i]=arrInactive[i];
        }
        
       // Sort the totalOneOffs based on AppliedDate in Ascending order
       Arrays.sort(totalOneOffs, new Comparator<OneOffEntry>()
       {  
          // Every entry must have a non-null applied date, since both dates are dereferenced.
          public int compare(OneOffEntry o1, OneOffEntry o2)   
          { 
             if( o1.getAppliedDate().after(o2.getAppliedDate()))
                 return 1;
             
             if( o1.getAppliedDate().before(o2.getAppliedDate()))
                 return -1;
             
                 return 0;
           } 
        });

        buff = new StringBuffer("Constructing HashTable of all installed Snowball Copy Actions filenames with their versions...");
        OLogger.debug(buff);
        // Order matters in the overload called here. A delete only removes copy entries already
        // seen, and a later copy puts the file back. Ascending applied date therefore lets the
        // newest patch decide. Arrays.sort on objects is stable, so patches with equal dates keep
        // installed-before-inactive order.
        return getCopyFileVer(totalOneOffs);
    }

    /**
     * Walks each patch's ordered actions in array order. Snowball copies with a version keep the
     * highest version per file. Snowball deletes remove a file's entry under the version rules
     * below. Keys and values are Strings despite the raw map type.
     */
    public static HashMap getCopyFileVer(OneOffEntry[] oneoffs)
    {
        StringBuffer buff = new StringBuffer("OPatchSessionHelper::getCopyFileVer given oneoffs");
        OLogger.debug(buff);

        HashMap copyFileMap = new HashMap();

        buff = new StringBuffer("Constructing HashTable of all incoming Snowball Copy Actions Filenames with their versions...");
        OLogger.debug(buff);
        int i=0;
        for(i=0; oneoffs!=null && i<oneoffs.length; i++)
        {
            OneOffEntry myOneOff = (OneOffEntry)oneoffs[i];
            List<OrderedPatchAction> paList=myOneOff.getOrderedActions();
            for(int j=0; paList!=null && j<paList.size(); j++)
            {
                PatchAction pa = (PatchAction)paList.get(j);
                if(pa instanceof CopyAction)
                {
                	CopyAction act = (CopyAction)pa;
                	String file = act.getFilename();
                	String value = act.getFileVersion();

                    // If the copy action is snowball type and it contains file version then insert into
                    // the map else move on.
                	if(!act.isSnowBallCopyAction() || !act.isHasFileVersion())
                        continue;

                    if(copyFileMap.containsKey(file))
                    {
                        String  presentValue=(String)copyFileMap.get(file);
                        int retVal = isGreaterDecimal(presentValue, value);
                        if((retVal == 0) || (retVal == 1))
                        {
                            // existing entry has the same version or
                            // is higher than this one
                            buff = new StringBuffer("Copy Action " +act.toString() + " version is already greater --> "+presentValue+".");
                            buff.append("\n"+"We will no replace with this version "+value+".");
                            OLogger.debug(buff);
                            continue;
                        }
                        else
                        {
                            // The old entry is replaced by the new entry of higher file version
                            buff = new StringBuffer("Replace this copy action's " +act.toString()+" with this version" +value);
                            OLogger.debug(buff);
                       }
                    }
                    
                    // add the copyaction's filename as key and the snowball version as its value in the map
                    copyFileMap.put(file, value);
                    buff = new StringBuffer("Updated KEY(filename of this copyAction) "+ file +" with the version "+value+"...");
                    OLogger.debug(buff);
                }

                if (pa instanceof DeleteAction)
                {
                    DeleteAction act = (DeleteAction)pa;
                    String file = act.getFileName();
                    String value = act.getFileVersion();

                    // If the delete file action does not have snowball type then do not process this
                    if (! act.isSnowBallDeleteAction())
                        continue;

                    // Delete action does not have file version so assume the max version.
                    if (!act.isHasFileVersion())
                    {
                        // The marker starts with "le" but is excluded from the comparison below. A
                        // delete without a version therefore removes the file's entry whatever its
                        // version.
                        value = "lemax.version";
                    }

                    if(copyFileMap.containsKey(file))
                    {
                        String  presentValue=(String)copyFileMap.get(file);
                        
                        // For an "le" version the copy entry is removed only if its version
                        // is lower than the delete action's version.
                        if (value.startsWith("le"))
                        {
                            // If the version is not the max version marker then process else not.
                            if (!value.equals("lemax.version"))
                            {       
                                // The two-character prefix is dropped before comparing, e.g.
                                // "le3.1" compares as "3.1".
                                String  updateValue = value.substring(2);
                                int retVal = isGreaterDecimal(presentValue, updateValue);
                                if (retVal != -1)
                                {
                                    buff = new StringBuffer("Delete Action " +act.toString()+" version is less than --> "+presentValue+".");
                                    buff.append("\n"+"We will not delete this version "+value+".");
                                    OLogger.debug(buff);                            
                                    continue;
                                }
                            }
                        }
                        else
                        {
                            // delete action version should be exactly equal to inventory's presentvalue
                            int retVal = isGreaterDecimal(presentValue, value);
                            // A delete without the prefix removes only an exactly equal version. A
                            // higher or lower copy version is kept.
                            if(retVal != 0)
                            {
                                buff = new StringBuffer("Delete Action " +act.toString() +" version is not equal to --> "+presentValue+".");
                                buff.append("\n"+"We will skip this version "+value+".");
                                OLogger.debug(buff);
                                continue;
                            }
                        }
                    }

                    // Remove the copy entry of the deleted file from the map.
                    if(copyFileMap.containsKey(file))
                    {
                        // Also reached when the file has no copy entry, in which case nothing
                        // changes.
                        copyFileMap.remove(file);
                        buff = new StringBuffer("Remove this copy action's " +act.toString()+" with this version" +value);
                        OLogger.debug(buff);
                    }
                }
            }
        }
        
        // Set the map in the DeleteAction class
        DeleteAction.setCopyFileVer(copyFileMap);
        return copyFileMap;
    }
    
    // Builds the copy and delete file version maps of the incoming patches
    public static FVData getCopyFileVerForPi(OneOffEntry[] oneoffs)
    {
        // oneoffs must be non-null. It is sorted in place before the null check in the loop, so
        // the caller's array is reordered by relative patch location.
        StringBuffer buff = new StringBuffer("OPatchSessionHelper::getCopyFileVer given incoming oneoffs");
        OLogger.debug(buff);
        
        // Sort the oneoffs based on their relative patch location
        Arrays.sort(oneoffs, new Comparator<OneOffEntry>()
        {  
           public int compare(OneOffEntry o1, OneOffEntry o2)   
           { 
              return o1.getRelativePatchLocation().compareTo(o2.getRelativePatchLocation());
            } 
         });
        
        FVData data = new FVData();
        Map<String, String> copyFileMap = new HashMap<String,String>();
        Map<String, List<String>> deleteFileMap = new HashMap<String,List<String>>();

        buff = new StringBuffer("Constructing HashTable of all incoming Snowball Copy and Delete Actions Filenames with their versions...");
        OLogger.debug(buff);
        int i=0;
        for(i=0; oneoffs!=null && i<oneoffs.length; i++)
        {
            OneOffEntry myOneOff = (OneOffEntry)oneoffs[i];
            // Only the snowball ordered actions of each included component are read, with patches
            // visited in relative-location order.
            for (PatchComponent pc : myOneOff.getIncludedPatchComponents()){
                List<OrderedPatchAction> paList=pc.getSnowballOrderedActions();            
                for(int j=0; paList!=null && j<paList.size(); j++)
                {
                    PatchAction pa = (PatchAction)paList.get(j);
                    if(pa instanceof CopyAction)
                    {
                        CopyAction act = (CopyAction)pa;
                        String file = act.getFilename();
                        String value = act.getFileVersion();

                        // If the copy action is snowball type and it contains file version then insert into
                        // the map else move on.
                        if(!act.isSnowBallCopyAction() || !act.isHasFileVersion())
                            continue;

                        if(copyFileMap.containsKey(file))
                        {
                            String  presentValue=copyFileMap.get(file);
                            int retVal = isGreaterDecimal(presentValue, value);
                            if((retVal == 0) || (retVal == 1))
                            {
                                // existing entry has the same version or
                                // is higher than this one
                                buff = new StringBuffer("Copy Action " +act.toString() + " version is already greater --> "+presentValue+".");
                                buff.append("\n"+"We will no replace with this version "+value+".");
                                OLogger.debug(buff);
                                continue;
                            }
                            else
                            {
                                // The old entry is replaced by the new entry of higher file version
                                buff = new StringBuffer("Replace this copy action's " +act.toString()+" with this version" +value);
                                OLogger.debug(buff);
                            }
                        }                   
                        // add the copyaction's filename as key and the snowball version as its value in the map
                        copyFileMap.put(file, value);
                        buff = new StringBuffer("Updated KEY(filename of this copyAction) "+ file +" with the version "+value+"...");
                        OLogger.debug(buff);
                    }
                    if(pa instanceof DeleteAction)
                    {
                        DeleteAction act = (DeleteAction)pa;
                        String file = act.getFileName();
                        String value = act.getFileVersion();

                        // If the delete file action does not have snowball type then do not process this
                        if (! act.isSnowBallDeleteAction())
                            continue;

                        // presentValueInCopies starts with the exact file's copy entry, if any. A
                        // directory delete adds more below.
                        String  presentValueInCopy=copyFileMap.get(file);
                        Map<String, String> presentValueInCopies = new HashMap<String, String>();
                        if(presentValueInCopy != null)
                        {
                            presentValueInCopies.put(file, presentValueInCopy);
                        }
                        // For a directory delete, every copy entry under the name plus
                        // File.separator is collected too. The separator keeps "lib" from matching
                        // "libx.so", while "lib/a.so" (with "/" as separator) matches.
                        if(act.getIsDir())
                        {
                            // we need to search all the file in the copy map which start with the dir name
                            String preFix = file + File.separator;
                            // Matches go into presentValueInCopies, a separate map. The removals
                            // from copyFileMap further down therefore never change the key set
                            // while it is being walked here.
                            Set<String> allFileSet =  copyFileMap.keySet();
                            for(String f : allFileSet)
                            {
                                if(f.startsWith(preFix))
                                {
                                    presentValueInCopies.put(f, copyFileMap.get(f));
                                }
                            }
                        }
                        // The delete map is keyed by the delete's own name. Files inside a
                        // directory get no entries of their own.
                        List<String> presentValueInDeleteList = deleteFileMap.get(file);

                            //Flag to check if the current delete action should be added: if delete action version is lower we need to ensure it is not added
                            boolean isPut = true;

                        if(act.isHasFileVersion())
                        {
                            // Compare the delete action's version with the versions already in the
                            // delete map and in the copy map, and drop the entries it supersedes.
                            
                            if (value.startsWith("le"))
                            {
                                String  updateValue = value.substring(2);                                  

                                if(presentValueInDeleteList != null)
                                {
                                    // Earlier deletes of the same file with a strictly lower
                                    // version are dropped through the iterator. An equal or higher
                                    // "le" entry stops this one from being added, but the loop
                                    // goes on, so lower entries later in the list are still
                                    // removed.
                                    Iterator<String> iter = presentValueInDeleteList.iterator();
                                    while(iter.hasNext())
                                    { 
                                        String  presentValueInDelete = iter.next();

                                            //If the current value has "le" and the value in the delete map has "le",
                                            // then the bigger version needs to remain.
                                            if (presentValueInDelete.startsWith("le"))
                                            {
                                                String updatePresentValueInDelete = presentValueInDelete.substring(2);  
                                                int retVal = isGreaterDecimal(updatePresentValueInDelete, updateValue);
                                                if (retVal == -1)
                                                {
                                                    buff = new StringBuffer("Delete Action " +act.toString()+" version is higher than --> "+presentValueInDelete+".");
                                                    buff.append("\n"+"We will remove the version "+presentValueInDelete+" in the delete map.");
                                                    OLogger.debug(buff);                            
                                                    iter.remove();
                                                }
                                                else
                                                {
                                                    isPut = false;
                                                    buff = new StringBuffer("Delete Action " +act.toString()+" version is lower than --> "+presentValueInDelete+".");
                                                    buff.append("\n"+"We will ignore this version "+value+".");
                                                    OLogger.debug(buff);
                                                }
                                            }
                                            else
                                            {
                                                // If presentValueInDelete has no "le.version".
                                                int retVal = isGreaterDecimal(presentValueInDelete, updateValue);
                                                if (retVal == -1)
                                                {
                                                    buff = new StringBuffer("Delete Action " +act.toString()+" version is higher version than --> "+presentValueInDelete+".");
                                                    buff.append("\n"+"We will remove the version "+presentValueInDelete+" in delete file map.");
                                                    OLogger.debug(buff);                            
                                                    iter.remove();
                                                }
                                            }
                                    }
                                }

                                // Copies strictly lower than the stripped version are removed,
                                // while an equal copy version stays. For example, "le5" removes 4
                                // but not 5.
                                for(Map.Entry<String, String> entry : presentValueInCopies.entrySet()) {
                                    String copyFile = entry.getKey();
                                    String copyVer = entry.getValue();
                                    int retVal = isGreaterDecimal(copyVer, updateValue);
                                    if(retVal == -1)
                                    {
                                        buff = new StringBuffer("Delete Action " +act.toString()+" version is higher than --> "+copyVer+" in the copy file map.");
                                        buff.append("\n"+"We will remove the version "+copyVer+" from copy file map.");
                                        OLogger.debug(buff);                            
                                        copyFileMap.remove(copyFile);
                                    }
                                }
                            }
                            else
                            {
                                // For an exact version, this one is not added if an earlier "le"
                                // entry is strictly higher or an earlier exact entry is equal to
                                // it. No earlier entry is removed on this path.
                                if(presentValueInDeleteList != null)
                                {
                                        for(String presentValueInDelete: presentValueInDeleteList) 
                                        {
                                            if (presentValueInDelete.startsWith("le"))
                                            {
                                                String updatePresentValueInDelete = presentValueInDelete.substring(2);  
                                                int retVal = isGreaterDecimal(updatePresentValueInDelete, value);
                                                if(retVal == 1)
                                                {
                                                    buff = new StringBuffer("Delete Action " +act.toString()+" version is lower than --> "+presentValueInDelete+" in the delete file map.");
                                                    buff.append("\n"+"We will ignore this version "+presentValueInDelete+" in the delete file map.");
                                                    OLogger.debug(buff);
                                                    isPut = false;
                                                }
                                            }
                                            else
                                            {
                                                // delete action version should be exactly equal to inventory's presentvalue
                                                int retVal = isGreaterDecimal(presentValueInDelete, value);
                                                if(retVal == 0)
                                                {
                                                    buff = new StringBuffer("Delete Action " +act.toString()+" version is equal to --> "+presentValueInDelete+" in the delete file map.");
                                                    buff.append("\n"+"We will ignore this version "+value+".");
                                                    OLogger.debug(buff);
                                                    isPut = false;
                                                }
                                            }
                                        }
                                }

                                // An exact-version delete removes only copy entries with exactly
                                // that version, including those collected under a directory.
                                for(Map.Entry<String, String> entry : presentValueInCopies.entrySet()) {
                                    String copyFile = entry.getKey();
                                    String copyVer = entry.getValue();
                                    int retVal = isGreaterDecimal(copyVer, value);
                                    if(retVal == 0)
                                    {
                                        buff = new StringBuffer("Delete Action " +act.toString() +" version is equal to --> "+copyVer+".");
                                        buff.append("\n"+"We will remove this version "+copyVer+" from copy file map.");
                                        OLogger.debug(buff);                            
                                        copyFileMap.remove(copyFile);
                                    }
                                }
                            }

                            //If the version in current delete file need to remain in delete map, we add this into the delete map. 
                            if(isPut)
                            {
                                // Versions accumulate in arrival order. Duplicates are held back
                                // only by the isPut checks above.
                                List<String>  deleteVerList = deleteFileMap.get(file);
                                if(deleteVerList == null)
                                {
                                    deleteVerList = new ArrayList<String>();
                                    deleteVerList.add(value);
                                    deleteFileMap.put(file, deleteVerList);
                                }
                                else
                                {
                                    deleteVerList.add(value);
                                }

                                buff = new StringBuffer("Updated KEY(filename of this deleteAction) "+ act.toString() +" with this version" +value);
                                OLogger.debug(buff);
                            }
                            
                        }
                        else
                        {

                            // The delete action has no file version, so remove every matching entry from the copy map
                            for(Map.Entry<String, String> entry : presentValueInCopies.entrySet()) {
                                String copyFile = entry.getKey();
                                String copyVer = entry.getValue();
                                buff = new StringBuffer("Delete Action " +act.toString()+" version is higher than(or has no file version) --> "+copyVer+" in the copy file map.");
                                buff.append("\n"+"We will remove the version "+copyVer+" from copy file map.");
                                OLogger.debug(buff);                            
                                copyFileMap.remove(copyFile);
                            }
                            // Keep only the max version marker for this file in the delete map
                            List<String>  deleteVerList = deleteFileMap.get(file);
                            // If "lemax.version" is already in the list, the list is left as is,
                            // other versions included. Otherwise the list is reduced to the marker
                            // alone.
                            if(deleteVerList == null)
                            {
                                deleteVerList = new ArrayList<String>();
                                deleteVerList.add("lemax.version");
                                deleteFileMap.put(file, deleteVerList);
                            }
                            else
                            {
                                if(!deleteVerList.contains("lemax.version"))
                                {
                                    deleteVerList.clear();
                                    deleteVerList.add("lemax.version");
                                }
                            }

                            buff = new StringBuffer("Updated KEY(filename of this deleteAction) "+ act.toString() +" with this version" +value);
                            OLogger.debug(buff);
                        }

                    }
                }
            }
        }    
        // copyFileMap now holds the copies no delete superseded. deleteFileMap holds, per delete
        // name, the versions kept.
        data.setCopyMap(copyFileMap);
        data.setDeleteMap(deleteFileMap);
        return data;
    }
    /*
     *   encryptString
     *   returns the SHA-1 digest of the string as upper case hex
     */
    public static String encryptString(String Instring)
    {
        String sha1 = "";
        try
        {
             // SHA-1 and UTF-8 are required on every Java platform, so the catch blocks are not
             // reached in practice. If they were, the empty string would be returned. A null
             // Instring throws.
             MessageDigest crypt = MessageDigest.getInstance("SHA-1");
             crypt.reset();
             crypt.update(Instring.getBytes("UTF-8"));
             // A SHA-1 digest is 20 bytes, giving 40 uppercase hex characters.
             sha1 = bytesToHex(crypt.digest());
        }
        catch(NoSuchAlgorithmException e)
        {
             e.printStackTrace();
        }
        catch(UnsupportedEncodingException e)
        {
             e.printStackTrace();
        }
        return  sha1;
     }
    

    final protected static char[] hexArray = "0123456789ABCDEF".toCharArray();
    private static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        int v;
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking turns the signed byte into 0-255. For example, (byte)0xAB is -85 and becomes
            // 171, written as "A" then "B".
            v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
         }
         return new String(hexChars);
    }


    /**
     * oneoffs must be non-null. Ids are sorted first so the hash does not depend on array order,
     * and they are joined with no separator.
     */
    public static String getHashCode(OneOffEntry[] oneoffs)
    {
            String idList = "";
            String[] ids = new String[oneoffs.length];
           
            for(int i=0; i< oneoffs.length; i++)
            {
                OneOffEntry oneoff = oneoffs[i];
                ids[i] = oneoff.getTripletID();
            }
            
            java.util.Arrays.sort(ids);

            StringBuffer str = new StringBuffer();
            for(int i=0; i< ids.length; i++)
            {
                str.append(ids[i]);
            }
            idList = str.toString();
            return encryptString(idList);
    }
    
    /**
     * Returns the home checksum first and the patch-set hash second.
     */
    public static IndexPair getHashCodes(String oracleHomePath, OneOffEntry[] oneoffs)throws IOException
    {
        String pohHash = "";
        String piHash = "";
        
        piHash = getHashCode(oneoffs);
        String compsXML = IPMUtil.getCompsXMLLocation(oracleHomePath);
        try
        {
          pohHash = computeChecksum(compsXML);
        }
        catch (IOException e)
        {
          // Checksum failures leave as an unchecked exception carrying the original message and
          // stack trace but no cause.
          RuntimeException rt = new RuntimeException(e.getMessage());
          rt.setStackTrace(e.getStackTrace());
          throw rt;
        } 
        
        IndexPair hash = new IndexPair(pohHash, piHash);
        return hash;
    }
    
    public static String getOhHash(String oracleHomePath)throws IOException
    {
        String pohHash = "";
        String compsXML = IPMUtil.getCompsXMLLocation(oracleHomePath);
        try
        {
          pohHash = computeChecksum(compsXML);
        }
        catch (IOException e)
        {
          // As in getHashCodes, the IOException is rethrown unchecked with only its message and
          // stack trace.
          RuntimeException rt = new RuntimeException(e.getMessage());
          rt.setStackTrace(e.getStackTrace());
          throw rt;
        } 
        
        return pohHash;
    }
}
