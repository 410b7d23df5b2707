package oracle.opatch;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import oracle.opatch.ipm.IIPMReadServices;
import oracle.opatch.opatchactions.DeleteAction;
import oracle.opatch.opatchactions.OrderedPatchAction;
import oracle.opatch.opatchlogger.OLogger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

// Static helpers for working out higher-level patch constituents, recording history and
// checksums, and comparing copy and delete actions by version.
public class OPatchSessionHelper
{
    protected static URLClassLoader loader = null;
      
    /**
     * Returns the IDs of composite patches that overlay constituentID, directly or through other
     * composites.
     */
    public static HashSet getHigherConstituents(String constituentID,                                  
                                                String oracleHomePath)
    {
        IIPMReadServices readServices;

        try {
            readServices = PrereqSession.getReadServices(oracleHomePath);
        }
        catch(Throwable e) {
            RuntimeException rt = new RuntimeException("Problem loading inventory in getHigherConstituents() function.");
            
            rt.setStackTrace(e.getStackTrace());
  
            throw rt;
        }
        
        OneOffEntry [] installedPatches = readServices.getInstalledPatches();

        HashSet higherConstituents             = new HashSet();
        ArrayList nonUniqueHigherConstituents  = new ArrayList();

        // The first pass seeds the worklist with composite patches that list constituentID among
        // their overlay IDs. A composite listing it twice is added twice.
        for(int i = 0; i < installedPatches.length; i++)
        {
            String[] overlays = installedPatches[i].getOverLayPatchIDs();
            for(int j = 0;j < overlays.length; j++)
            {
               if(installedPatches[i].getIsComposite() && overlays[j].equals(constituentID))
               {
                   nonUniqueHigherConstituents.add(installedPatches[i]);
               }                
            }            
        }                 
        

        // The worklist grows while it is walked. Each composite overlaying an entry already taken
        // is appended, and the loop re-reads size() every pass, so composites above composites are
        // reached. The returned set holds patch IDs, not entries.
        int currentIndex = 0;

        while( currentIndex < nonUniqueHigherConstituents.size() )
        {
            if(higherConstituents.contains(nonUniqueHigherConstituents.get(currentIndex)))
            {
                   currentIndex++;
                   continue;                
            }

            higherConstituents.add(((OneOffEntry)nonUniqueHigherConstituents.get(currentIndex)).getID());

            for(int i = 0; i < installedPatches.length; i++)
            {
                String[] overlays = installedPatches[i].getOverLayPatchIDs();
                for(int j = 0;j < overlays.length; j++)
                {
                   if(installedPatches[i].getIsComposite() &&
                      overlays[j].equals(((OneOffEntry)nonUniqueHigherConstituents.get(currentIndex)).getID()))
                   {   
                      nonUniqueHigherConstituents.add(installedPatches[i]);
                   }
                }            
            }            

            currentIndex++;
        }

        return higherConstituents;
    }      
   
    /**
     * Appends one entry to the history file with the time, home, version, directory and command
     * line.
     */
    public static void updateHistoryFile(String oracleHomePath, String[] args)
    {
        String historyFilename = OPatchEnv.getHistoryFile(oracleHomePath);       

        StringBuffer buff = new StringBuffer("\n");
        buff.append("Date & Time : " + (new Date()).toString() );
        buff.append("\nOracle Home : " + oracleHomePath);
        buff.append("\nOPatch Ver. : " + OPatchSession.getVersion());
        buff.append("\nCurrent Dir : " + System.getProperty("user.dir"));
        buff.append("\nCommand     : ");

        // Once -pre, -post or -init is seen, arguments are dropped until an end marker clears
        // ignoreFlag, and the markers are never recorded. For example, apply -pre x
        // -opatch_pre_end -silent is recorded as "apply -silent ".
        boolean ignoreFlag = false;
        for(int i =0; i < args.length; i++)
        {
            if(args[i].equalsIgnoreCase("-pre") || ignoreFlag)
            {
                if(args[i].equalsIgnoreCase("-opatch_pre_end"))
                {
                    ignoreFlag = false;
                }
                else
                {
                    ignoreFlag = true;
                }
            }
            else if(args[i].equalsIgnoreCase("-post") || ignoreFlag)
            {
                if(args[i].equalsIgnoreCase("-opatch_post_end"))
                {
                    ignoreFlag = false;                        
                }
                else
                {
                    ignoreFlag = true;
                }
            }
            else if(args[i].equalsIgnoreCase("-init") || ignoreFlag)
            {
                if(args[i].equalsIgnoreCase("-opatch_init_end"))
                {
                    ignoreFlag = false;
                }
                else
                {     
                    ignoreFlag = true;
                }
            }
            else
            {
                buff.append(args[i]);
                buff.append(" ");
            }                            
        }                          

        buff.append("\n");

        // A failure here is only printed, so writing history never stops the command.
        try {             
        	
        	if( OPatchEnv.canOhWriteLog())
        	{
        		// Existence is checked before FileWriter creates the file, so mode 0640 is set
        		// only on a history file this call created. An existing file keeps its mode.
        		boolean isFileExist = (new File(historyFilename)).exists();
                // Append mode, so each call adds one entry after the earlier ones.
                FileWriter historyFile = new FileWriter(historyFilename, true);
              historyFile.write(buff.toString());                
              historyFile.close();
              if(!isFileExist) OUIReplacer.changePermission(historyFilename, 0640);
        	}
        	else {
        		System.out.println("OPatch could not create/open history file for writing.\n");

        	}

        }
        catch(Exception e)
        {
            System.out.println("OPatch could not create/open history file for writing: " + historyFilename);
        }

    }


    public static String computeChecksum(String filePath) throws IOException
    {
     	File f = new File(filePath);
     	// The checksum is taken on the canonical file, with relative parts and symbolic links
     	// resolved.
     	f = f.getCanonicalFile();
    	String checksum = LsInventorySession.getCheckSum(f);
    	return checksum;
    }

    /**
     * Computes pending checksums and writes every entry to checksumLoc as checksum_info XML.
     */
    public static void commitChecksumXML (String checksumLoc,PatchObject pObject, String oracleHomePath)
	    throws RuntimeException
    {

    	StringBuffer buff = new  StringBuffer("OPatchSessionHelper::commitChecksumXML()");
    	OLogger.debug(buff);
    	FileOutputStream fout = null;

        File f = new File(checksumLoc);
	   try
       {
		    ChecksumEntity[] cse = pObject.getChecksumList();
		    // If checksum_info.xml is input but no checksum given
		    if ((cse == null) || (cse.length == 0)) {
			    return;
		    }
		    OLogger.printlnOnLogAndVerbose("Trying to compute checksum as specified in the patch");

		    // Checks whether the -1 are present or not
		    for(int i=0;i< cse.length; i++)
		    {
		    	// "-1" marks an entry whose checksum is still to be computed. A missing file is
		    	// reported, as a warning outside the CAS flow, and is left unchanged. It is still
		    	// written to the XML below.
		    	String comPath = cse[i].getComputeFilePath(oracleHomePath, pObject);
		    	File computeObj = new File(comPath);

		    	if (! computeObj.exists() )
		    	{
		    		if(OPatchEnv.isCASFlow())
		    		{
		    			OLogger.printlnOnLogAndVerbose("\nFile \"" + comPath + "\" does not exist. So, checksum computation for this file is skipped.");
		    		}
		    		else
		    		{
			    		OLogger.warn("OUI-67124",
			    				new Object[]{"\nFile \"" + comPath + "\" does not exist. So, checksum computation for this file is skipped."});
		    		}
		    	}
		    	else
		    	{
		    		// One existing file whose checksum is not "-1" ends the method without writing
		    		// any XML, even if later entries still hold "-1".
		    		if(!cse[i].getChecksum().equals("-1") )
		    		{
		    			// checksum is already present for these files
		    			return;
		    		}
		    		cse[i].setChecksum(oracleHomePath,pObject);

		    	}

		    	OLogger.printlnOnLogAndVerbose(cse[i].toString());
		    }


		    f.createNewFile();

		    DocumentBuilderFactory factoryObj = DocumentBuilderFactory.newInstance();
		    DocumentBuilder builderObj = null;

		    builderObj = factoryObj.newDocumentBuilder();
		    Document docObj = builderObj.newDocument();

		    Element myElement = docObj.createElement("checksum_info");
		    docObj.appendChild(myElement);

		    Node root = docObj.getDocumentElement();

		    DOMSource source = new DOMSource(root);

		    // This RuntimeException is caught by this method's own handler. It ends in warning
		    // OUI-67648 and file removal rather than reaching the caller.
		    if (root == null)
			    throw new RuntimeException("<root node> is null for checksum computation. "
					    + "Failed to compute checksum");

		    String next = "\n";
		    Node txt = null;

		    for(int i=0;i<cse.length;i++)
		    {
        	  String path = cse[i].getComputeFilePath(oracleHomePath,pObject);
        	  File computeObj = new File(path);
        	  String checkSumObj = cse[i].getChecksum();

        	  String appDir = cse[i].getAppDir();

        	  Element child = docObj.createElement("file");
        	  child.setAttribute("path",path);
        	  child.setAttribute("checksum",checkSumObj);
        	  // app_dir is written only when non-empty.
        	  if (!"".equals(appDir)) {
        		  child.setAttribute("app_dir",appDir);
        	  }
        	  // A newline text node goes before each file element and one more after the last, so
        	  // each entry sits on its own line.
        	  txt = docObj.createTextNode(next);
        	  root.appendChild(txt);
        	  root.appendChild(child);
		    }

		    // Appending new line after the last checksum entry
		    txt = docObj.createTextNode(next);
		    root.appendChild(txt);

		    TransformerFactory tFactory = TransformerFactory.newInstance();
		    Transformer transformer = null;
		    transformer = tFactory.newTransformer();
		    // Opening the stream truncates the file created above, so its content is replaced, not
		    // appended to.
		    fout = new FileOutputStream(f); // created for overwriting
		    StreamResult output = new StreamResult(fout);
		    transformer.transform(source,output);
       }
	    catch(Exception e)
       {
    		OLogger.printStackTrace(e);
    		OLogger.warn("OUI-67648");
    		// On any failure the file at checksumLoc is removed so that a partly written XML is
    		// not left behind. If removal fails, the message marks it as possibly corrupt.
    		if(f.exists()) {
    			boolean ok = f.delete();
			    if (ok) {
				    OLogger.printlnOnLogAndVerbose("Deleted the checksum file due to failure : " + checksumLoc);
			    } else {
				    OLogger.printlnOnLogAndVerbose("Not able to remove the checksum file : "+checksumLoc+". This file could be corrupted.");
			    }
    		}
       }
       finally
       {
		   try{
		       if(fout != null){
		           fout.close();
		       }
		   } catch(Exception e) {
		           OLogger.printStackTrace(e);
		   }
       }
    }


    /**
	 * This functions computes all the relationship between patch that can support
	 * translation and their translatable base patches, if any.
	 *
	 * @return  BaseTransReln[]
	 *          array of base to translation relationship objects.
	 *
	 * @param oracleHomePath : Oracle Home path.
	 * @param oneoffs : array of patches to be checked.
	 */
	public static BaseTransReln[] getBaseTransRelationship(
		String oracleHomePath,
		OneOffEntry[] oneoffs) {

    	StringBuffer buff = new  StringBuffer("OPatchSessionHelper::getBaseTransRelationship()");
    	OLogger.debug(buff);
    	// Null or empty input returns an empty array, never null.
    	BaseTransReln[] btreln = new BaseTransReln[0];
		if(oneoffs == null)
			return btreln;
		if(oneoffs.length == 0)
			return btreln;

		ArrayList relation = new ArrayList();
		BaseTransReln btr;

		for(int i=0;i<oneoffs.length;i++ ) {

			if(oneoffs[i].couldBeTranslation()) {

				OLogger.debug(new StringBuffer("Checking if the patch \"" + oneoffs[i].getPatchID() + "\" is really a translation patch?"));

				boolean anyBase = false;

				for(int j=0;j<oneoffs.length;j++ ) {

					// translation patch's base should be a different triplet.
					if(!oneoffs[j].getTripletID().equals(oneoffs[i].getTripletID())) {

						OLogger.debug(new StringBuffer("Check for the patch \""+oneoffs[j]+"\""));

						OneOffEntry baseOneOff = null;

						// A base must be in a different triplet, have the same patch ID and be
						// translatable. Each such base gives its own relation, so one translation
						// can appear several times.
						if( oneoffs[j].getPatchID().
								equals(oneoffs[i].getPatchID()))
							baseOneOff = oneoffs[j];

						if( baseOneOff != null &&
							baseOneOff.isTranslatable()){

							OLogger.debug( new StringBuffer("Patch ID \"" + baseOneOff.getPatchID()+"\" is translatable..."));

							// add this relation to the ArrayList
							  btr = new BaseTransReln(
									oneoffs[j].getPatchID(),
									oneoffs[i].getPatchID(),
									oneoffs[i].getID(),
									oneoffs[i].getPatchLanguage(),
									oneoffs[i].getAppliedDate(),
									oneoffs[i].getPSENumber());

							  OLogger.debug(
									  new StringBuffer("Added trans-base relation" +
											  " --> "+btr.toString()));
								  relation.add(btr);

							anyBase = true;

						}
					}
				}
				// A possible translation with no translatable base still gets one relation, with
				// "n/a" as its base.
				if(!anyBase) {
					// There were no translatable base for this patch.
					  btr = new BaseTransReln(
							"n/a",
							oneoffs[i].getPatchID(),
							oneoffs[i].getID(),
							oneoffs[i].getPatchLanguage(),
							oneoffs[i].getAppliedDate(),
							oneoffs[i].getPSENumber());

					relation.add(btr);
				}
			}
		}

		btreln = new BaseTransReln[relation.size()];
		relation.toArray(btreln);
		return btreln;
	}

	public static void printTranslationPatches(PatchObject[] patchObjects) {

        StringBuffer buff = new  StringBuffer("OPatchSessionHelper::printTranslationPatches()");
			OLogger.debug(buff);

		boolean entered = false;

		// A null array throws instead of printing nothing.
		if(patchObjects == null)
			throw new RuntimeException("Input Patch Object array is null");

		for(int i=0; i<patchObjects.length; i++) {
			if( patchObjects[i].getPatchInventory().mayBeTranslation()) {
				entered = true;
			  OLogger.print(
					new StringBuilder()
						.append("Patch \"")
						.append(patchObjects[i].getOriginalPatchID())
						.append("\" supports ")
						.append("language \"")
						.append(patchObjects[i].getPatchInventory().getPatchLanguage())
						.append("\" and will ")
						.append("be referred as \"")
						.append(patchObjects [i].getPatchID())
						.append("\".\n").toString());
			}
		}

		// The blank line follows only if at least one patch was printed.
		if(entered)
			OLogger.println("");
	}
	
	/**
	 * Returns the names of files deleted by any installed or inactive patch.
	 */
	public static List<String> getDeleteFileVer(IIPMReadServices  readServices) {
		
		StringBuffer buff = new  StringBuffer("OPatchSessionHelper::getCopyFileVer given Inventory");
		OLogger.debug(buff);
		
		OneOffEntry[] installedOneOffs = readServices.getInstalledPatches();
		OneOffEntry[] inactiveOneOffs = readServices.getInactivePatches();
		// Null arrays from the inventory count as empty. Installed patches fill the first slots
		// and inactive ones follow.
		OneOffEntry[] totalOneOffs = new OneOffEntry[ (installedOneOffs!=null?installedOneOffs.length:0)+(inactiveOneOffs!=null?inactiveOneOffs.length:0) ];
		
		int interimLength = 0;
		for ( int i = 0; installedOneOffs != null && i < installedOneOffs.length; i++ ) {
			totalOneOffs[i] = installedOneOffs[i];
			interimLength++;
		}
		
		for (int i = 0; inactiveOneOffs != null && i < inactiveOneOffs.length; i++ ) {
			totalOneOffs [interimLength + i ] = inactiveOneOffs [i];
		}

		buff = new StringBuffer("Constructing HashTable of all installed Snowball Copy Actions filenames with their versions...");
		OLogger.debug(buff);
		
		List<String> deleteFileList = new ArrayList<String>();
		for ( int i = 0; totalOneOffs != null && i < totalOneOffs.length; i++ ) {
			OneOffEntry myOneOff = totalOneOffs[i];
			PatchAction[] pa = myOneOff.getPatchActions();
			for ( int j = 0; pa != null && j < pa.length; j++ ) {
				PatchAction paIndiv = pa[j];
				if ( paIndiv instanceof DeleteAction ) {
					DeleteAction da = (DeleteAction) paIndiv;
					// Each filename is kept once, in order of first appearance. contains scans the
					// list, so the cost grows with the square of the number of distinct names.
					if ( !deleteFileList.contains(da.getFileName()) ) {
						 deleteFileList.add(da.getFileName()) ;
					}
				}
			}
			
		}

		return deleteFileList;
	}


    /**
     * Returns each snowball copy action still in effect, mapped to its file version. A
     * filename-to-version table goes to DeleteAction.
     */
    public static HashMap getCopyActionVer(IIPMReadServices  readServices) {

        StringBuffer buff = new  StringBuffer("OPatchSessionHelper::getCopyActionVer)");
        OLogger.debug(buff);
        
        HashMap copyActMap = new HashMap();
		HashMap copyFileMap = new HashMap();

        OneOffEntry[] installedOneOffs = readServices.getInstalledPatches();
		OneOffEntry[] inactiveOneOffs = readServices.getInactivePatches();
		OneOffEntry[] totalOneOffs = new OneOffEntry[ (installedOneOffs!=null?installedOneOffs.length:0)+(inactiveOneOffs!=null?inactiveOneOffs.length:0) ];

		int interimLength = 0;
		for ( int i = 0; installedOneOffs != null && i < installedOneOffs.length; i++ ) {
			totalOneOffs[i] = installedOneOffs[i];
			interimLength++;
		}

		for (int i = 0; inactiveOneOffs != null && i < inactiveOneOffs.length; i++ ) {
			totalOneOffs [interimLength + i ] = inactiveOneOffs [i];
		}
		
		// sorting the oneOffs based on the applied date
		Arrays.sort(totalOneOffs, new Comparator<OneOffEntry>() {
			public int compare(OneOffEntry o1, OneOffEntry o2) {
				if (o1.getAppliedDate().after(o2.getAppliedDate())) return 1;
				else if (o1.getAppliedDate().before(o2.getAppliedDate())) return -1;
				else return 0;
			}
		});
		


		buff = new StringBuffer("Constructing HashTable of all installed Snowball Copy Actions with their versions...");
        OLogger.debug(buff);

        for ( int i = 0; totalOneOffs != null && i < totalOneOffs.length; i++ ) {
            OneOffEntry myOneOff = totalOneOffs[i];
            List<OrderedPatchAction> paList = myOneOff.getOrderedActions();
            for (int j=0; paList != null && j<paList.size(); j++) {
                PatchAction paIndiv = paList.get(j);
                if (paIndiv instanceof CopyAction ) {
                    CopyAction key = (CopyAction) paIndiv;
                    String value = key.getFileVersion();
                    
                    // For non-Snowball Copy actions the versions are not retrieved
                    // as these copy files do not have versions
                    if( key.isSnowBallCopyAction() && key.isHasFileVersion() )
                    {
                    	// copyActMap is keyed by action and copyFileMap by filename. Both are
                    	// written together, so a filename maps to the version of its most recently
                    	// accepted copy. When isGreaterDecimal(recorded, new) gives 0 or 1, the
                    	// recorded version stays.
                    	if(copyActMap.containsKey(key))
                    	{
                    		String presentValue = (String)copyActMap.get(key);
                    		int retVal = isGreaterDecimal(presentValue, value);
                    		if(retVal == 0 || retVal == 1)
                    		{
                    			buff = new StringBuffer("Copy Action " + key.toString() +
                    					                 " version is already greater --> "+ presentValue + ".");
        		                buff.append("\nWe will no replace with this version " + value + ".");
        		                OLogger.debug(buff);
        		                continue;
                    		}
                    		else
                    		{
	            		        buff = new StringBuffer("Replace this copy action's " +
	            		        		                key.toString() + " with this version" + value);
	      		                OLogger.debug(buff);
                    		}
                    	}
                        copyActMap.put(key,value);
                        copyFileMap.put(key.getFilename(), value);
     	                buff = new StringBuffer("Updated KEY "+
     	                		                key.toString() + " with the version " + value + "...");
     	                OLogger.debug(buff);
                    }
                }
                
                // Snowball delete actions with "le" and "lemax" versions remove the
                // matching copy files from the tables
                if (paIndiv instanceof DeleteAction ) {
                    DeleteAction key = (DeleteAction) paIndiv;
                    String value = key.getFileVersion();
                    //value is null, set it to lemax
                    if( key.isHasFileVersion() == false){
                        value = "lemax.version";
                    }
                    if( key.isSnowBallDeleteAction() )
                    {
                        // Skip the delete when its version does not match the recorded copy version
                    	if(copyFileMap.containsKey(key.getFileName()))
                    	{
                    		String presentValue = (String)copyFileMap.get(key.getFileName());
                    		
                    		if( value.startsWith("le") ) // delete file has "le" verison
                    		{
                    			if(value.equals("lemax.version")==false)
                    			{
		                    		String updateValue = value.substring(2);  
		                    		int retVal = isGreaterDecimal(presentValue, updateValue);
		                    		if(retVal != -1)
		                    		{
		                    			buff = new StringBuffer("Copy Action " + key.toString() +
		                    					                 " version is lower than --> "+ presentValue +
		                    					                 " in the copy file map.");
		        		                buff.append("\nWe will no replace with this version " + value + ".");
		        		                OLogger.debug(buff);
		        		                continue;
		                    		}
                    			}
                    			buff = new StringBuffer("Replace this copy action's " +
	            		        		                key.toString() + " with this version" + value);
	      		                OLogger.debug(buff);
                    		}
                    		else // if delete file does not have a "le" version
                    		{
		                    	// A plain version deletes only when isGreaterDecimal reports it
		                    	// equal to the recorded copy version.
		                    	int retVal = isGreaterDecimal(presentValue, value);
		                    	if(retVal == 0)
		                    	{
		                    		buff = new StringBuffer("Replace this copy action's " +
	            		        		                    key.toString() + " with this version" + value);
		      		                OLogger.debug(buff);
		                    	}
		                    	else
		                    	{
			                    	buff = new StringBuffer("Copy Action " + key.toString() +
			                    					        " version is not equal to --> "+ presentValue +
			                    					                 " in the copy file map.");
			        	            buff.append("\nWe will no replace with this version " + value + ".");
			        	            OLogger.debug(buff);
			        	            continue;
		                    	}
                    		}
                    	}
                        // removes the snowball copy actions that have the same filename and
                        // the recorded version, so they are deleted together
                        if(copyFileMap.containsKey(key.getFileName()))
                    	{
                    		// A delete for a filename with no recorded snowball copy changes
                    		// nothing. Otherwise every copy action for that file at the recorded
                    		// version is dropped, along with the filename entry, keeping both maps
                    		// in step.
                    		String ver = (String)copyFileMap.get(key.getFileName());
                    		// Removal goes through the iterator, because removing from the key set
                    		// directly while looping throws ConcurrentModificationException.
                    		for(Iterator it = copyActMap.keySet().iterator(); it.hasNext();) 
                    		{
								CopyAction ca = (CopyAction)it.next();
								if(ca.getFilename().equals(key.getFileName()) && ca.getFileVersion().equals(ver))
								{
									it.remove();
								}
							}
                    		copyFileMap.remove(key.getFileName());
                    		buff = new StringBuffer("Updated KEY "+
	            		        		                key.toString() + " with the version " + value + "...");
	      		                OLogger.debug(buff);
                    	}
                    }
                }
            }
        }
        // The filename map replaces DeleteAction's shared state on every call, even for callers
        // that use only the returned map.
        DeleteAction.setCopyFileVer(copyFileMap);
        return copyActMap;
    }

    public static boolean isBeingIntraDeleted(
        PatchObject[] patches,
        int index,
        String cpFile,
        String cpVer)
    {
    	boolean res = false;
    	// Only patches after index are searched, and the first matching delete returns true.
    	for(int i=index+1; i<patches.length; i++) {
    		for (PatchComponent pc: patches[i].getIncludedPatchComponents()) {
		    	for(DeleteAction ai: (LinkedList<DeleteAction>)pc.getDeleteList()) {
		    		
		    		String file = ai.getFileName();
		    		String ver = ai.getFileVersion();
                    
                    if(cpFile.equals(file)) {
                        
                        // A delete with no file version matches any copy of the file. This return
                        // comes before ver is read.
                        if(ai.isHasFileVersion() == false)
                        {
                        	return true;
                        }
                        
                        // A "le" delete counts only when isGreaterDecimal(delete version, copy
                        // version) returns 1. Any other version must equal cpVer exactly.
                        if(ver.startsWith("le"))
                        {
                            String deleteVer = ver.substring(2);                        
                            int retVal = isGreaterDecimal(deleteVer, cpVer);
                            if(retVal == 1)
                            {
                                return true;
                            }
                            // If delete file is less than copy file version
                            // then we cannot say, whether the copy action is being 
                            // intra-deleted or not.                            
                            
                        }
                        else
                        {
                            if(cpVer.equals(ver)) return true;		    		
                        }
                    }                    
		    	}
    		}
    	}
    	return res;
    }
}
