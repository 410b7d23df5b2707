/*
 * Gathers the static helpers a patch session calls on a home. They walk installed patch entries
 * from IIPMReadServices, fold copy and delete actions into file-to-version maps ranked by
 * isGreaterDecimal, write history, checksum, session and property files, and run the apply,
 * rollback and auto-rollback prerequisite chains through PrereqAPI, logging each result to
 * OUSession. Some results are shared instead of returned: version maps go to
 * DeleteAction.setCopyFileVer, jar clubbing fills po.clubbedJars, and constructJarActionTree
 * rebuilds the static JarActionTree root. clubAllOneLevelJarActions must run before
 * constructJarActionTree, which skips the actions it flags as duplicates.
 */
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
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Set;
import oracle.opatch.conflicttextualinterpreter.selectbetterpatch.IndexPair;
import oracle.opatch.ipm.IPMUtil;
import oracle.opatch.ipm.IPM;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import oracle.opatch.opatchext.SecurePrompter;
import oracle.opatch.opatchprereq.PrereqAPI;
import java.io.FileInputStream;
import java.io.FileReader;
import java.util.StringTokenizer;
import oracle.opatch.opatchprereq.PrereqResult;
import oracle.opatch.opatchprereq.PrereqSet;
import oracle.opatch.opatchsdk.OPatchPatchPrereq;
import oracle.opatch.opatchutil.OUSession;
import java.util.Vector;
import oracle.opatch.opatchprereq.PQSession;
import oracle.opatch.opatchsdk.FailedPrereqException;
import oracle.opatch.opatchsdk.OPatchTarget;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.TreeSet;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.logging.Level;
import oracle.opatch.opatchsdk.OPatchPatchFactory;
import oracle.opatch.opatchsdk.patchrepresentation.InvalidPatchPackageException;
import oracle.opatch.opatchsdk.patchrepresentation.PatchType;
import oracle.opatch.opatchsdk.patchrepresentation.PatchVariant;
import oracle.opatch.opatchutil.OPatchUtilHelper;
import oracle.opatch.patchsdk.PatchPackageException;



// Static helpers for working out higher-level patch constituents, recording history and
// checksums, and comparing copy and delete actions by version.
public class OPatchSessionHelper
{
    /**
     * Class loader created once, on runtimes whose java.version does not start with '1', and
     * spliced in by loadExternalLibFile as the parent of this class's own loader. Later calls
     * reuse it, so every jar loaded that way lands in the same loader for the rest of the process.
     */
    protected static URLClassLoader loader = null;
      
    /**
     * Returns the IDs of installed composite patches that overlay constituentID, directly or
     * through other composites. nonUniqueHigherConstituents is a work queue that grows while it is
     * scanned. Example: composite B lists A among its overlays and composite C lists B; a call for
     * A queues B, records B, queues C, records C, and returns {B, C}.
     */
    public static HashSet getHigherConstituents(String constituentID,                                  
                                                String oracleHomePath)
    {
        IIPMReadServices readServices;

        // Loading the inventory can fail with any Throwable. It is turned into an unchecked
        // exception that carries the failure's stack trace but not the failure itself as cause.
        try {
            readServices = PrereqSession.getReadServices(oracleHomePath);
        }
        catch(Throwable e) {
            RuntimeException rt = new RuntimeException("Problem loading inventory in getHigherConstituents() function.");
            
            rt.setStackTrace(e.getStackTrace());
  
            throw rt;
        }
        
        // The same installedPatches snapshot is used for both passes below, so patches installed
        // during the call are not seen.
        OneOffEntry [] installedPatches = readServices.getInstalledPatches();

        HashSet higherConstituents             = new HashSet();
        ArrayList nonUniqueHigherConstituents  = new ArrayList();

        // First pass: only entries flagged composite can qualify. A plain one-off that lists the
        // constituent as an overlay is ignored.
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
        

        int currentIndex = 0;

        // The size is read again on every pass because the loop body appends to the list it walks.
        // The loop ends when currentIndex catches up with the last queued entry.
        while( currentIndex < nonUniqueHigherConstituents.size() )
        {
            if(higherConstituents.contains(nonUniqueHigherConstituents.get(currentIndex)))
            {
                   currentIndex++;
                   continue;                
            }

            // The set stores patch IDs, not entries, so the caller gets plain ID strings.
            higherConstituents.add(((OneOffEntry)nonUniqueHigherConstituents.get(currentIndex)).getID());

            // Second pass for the entry just recorded: every composite that overlays it is queued,
            // which is how composites stacked several levels deep are reached.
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
     * Appends one block per invocation to the home's history file: time, home path, tool version,
     * working directory and the command line. Failures are printed and never thrown, so history
     * problems cannot stop a session.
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

        // ignoreFlag drops bracketed script options from the recorded command. Example: "apply
        // -pre a b -opatch_pre_end -silent" is recorded as "apply -silent ", with the markers
        // themselves left out.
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

        try {             
        	
        	// Nothing is written when OPatchEnv.canOhWriteLog refuses; a notice is printed
        	// instead.
        	if( OPatchEnv.canOhWriteLog())
        	{
        		// Existence is checked before FileWriter runs, because opening in append mode
        		// creates a missing file and would hide whether this call created it.
        		boolean isFileExist = (new File(historyFilename)).exists();
                FileWriter historyFile = new FileWriter(historyFilename, true);
              historyFile.write(buff.toString());                
              historyFile.close();
              // Permissions are set only on a file this call created (mode 0640 octal), so an
              // existing history file keeps whatever mode it already had.
              if(!isFileExist) OUIReplacer.changePermission(historyFilename, 0640);
        	}
        	else {
        		System.out.println("OPatch could not create/open history file for writing.\n");

        	}

        }
        catch(Exception e)
        {
            // Any failure to open or write the file is reported with its path and then ignored.
            System.out.println("OPatch could not create/open history file for writing: " + historyFilename);
        }

    }


    /**
     * Resolves the path to its canonical form first, so two different spellings of the same file
     * give the same checksum. getCanonicalFile can throw IOException, which is passed on to the
     * caller.
     */
    public static String computeChecksum(String filePath) throws IOException
    {
     	File f = new File(filePath);
     	f = f.getCanonicalFile();
    	return LsInventorySession.getCheckSum(f);
    }

    /**
     * Fills in the checksums still marked "-1" for the files the patch lists, then writes every
     * entry into an XML document rooted at checksum_info at checksumLoc. Despite the throws
     * clause, every Exception is caught: it is logged and warned, and any partly written file is
     * deleted.
     */
    public static void commitChecksumXML (String checksumLoc,PatchObject pObject, String oracleHomePath)
	    throws RuntimeException
    {

    	StringBuffer buff = new  StringBuffer("OPatchSessionHelper::commitChecksumXML()");
    	OLogger.debug(buff);
    	FileOutputStream fout = null;

        // The File is created before the try so the catch block can delete whatever was written.
        File f = new File(checksumLoc);
	   try
       {
		    // With no checksum entries, the method returns before any file is created.
		    ChecksumEntity[] cse = pObject.getChecksumList();
		    // If checksum_info.xml is input but no checksum given
		    if ((cse == null) || (cse.length == 0)) {
			    return;
		    }
		    OLogger.printlnOnLogAndVerbose("Trying to compute checksum as specified in the patch");

		    // Checks whether the -1 are present or not
		    for(int i=0;i< cse.length; i++)
		    {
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
		    		// The first existing file whose checksum is not the "-1" marker ends the whole
		    		// method. In that case the XML is neither computed nor written for any entry.
		    		if(!cse[i].getChecksum().equals("-1") )
		    		{
		    			// checksum is already present for these files
		    			return;
		    		}
		    		// Computes and stores the real checksum inside the entry, so the second pass
		    		// reads the new value.
		    		cse[i].setChecksum(oracleHomePath,pObject);

		    	}

		    	OLogger.printlnOnLogAndVerbose(cse[i].toString());
		    }


		    // createNewFile does nothing if the file already exists. The FileOutputStream opened
		    // later truncates it anyway.
		    f.createNewFile();

		    DocumentBuilderFactory factoryObj = DocumentBuilderFactory.newInstance();
		    DocumentBuilder builderObj = null;

		    builderObj = factoryObj.newDocumentBuilder();
		    Document docObj = builderObj.newDocument();

		    Element myElement = docObj.createElement("checksum_info");
		    docObj.appendChild(myElement);

		    Node root = docObj.getDocumentElement();

		    // The DOMSource wraps the live root node. The file elements appended below are still
		    // included when the transform runs.
		    DOMSource source = new DOMSource(root);

		    if (root == null)
			    throw new RuntimeException("<root node> is null for checksum computation. "
					    + "Failed to compute checksum");

		    String next = "\n";
		    Node txt = null;

		    // Second pass writes every entry, including those whose file was missing. Those keep
		    // the checksum they came with, which can still be "-1".
		    for(int i=0;i<cse.length;i++)
		    {
        	  String path = cse[i].getComputeFilePath(oracleHomePath,pObject);
        	  File computeObj = new File(path);
        	  String checkSumObj = cse[i].getChecksum();

        	  // An empty app_dir is left out of the element; any other value becomes an app_dir
        	  // attribute.
        	  String appDir = cse[i].getAppDir();

        	  Element child = docObj.createElement("file");
        	  child.setAttribute("path",path);
        	  child.setAttribute("checksum",checkSumObj);
        	  if (!"".equals(appDir)) {
        		  child.setAttribute("app_dir",appDir);
        	  }
        	  // A newline text node goes before each file element and one more after the last, so
        	  // each file element sits on its own line. Example: two entries give checksum_info, a
        	  // newline, file, a newline, file, a newline.
        	  txt = docObj.createTextNode(next);
        	  root.appendChild(txt);
        	  root.appendChild(child);
		    }

		    // Appending new line after the last checksum entry
		    txt = docObj.createTextNode(next);
		    root.appendChild(txt);

		    // newTransformer() with no stylesheet is the identity transform: it serialises the DOM
		    // unchanged to the stream.
		    TransformerFactory tFactory = TransformerFactory.newInstance();
		    Transformer transformer = null;
		    transformer = tFactory.newTransformer();
		    fout = new FileOutputStream(f); // created for overwriting
		    StreamResult output = new StreamResult(fout);
		    transformer.transform(source,output);
       }
	    catch(Exception e)
       {
    		// On any failure the checksum file is deleted, so a later run does not read a
    		// half-written document. If the delete fails, the leftover path is logged.
    		OLogger.printStackTrace(e);
    		OLogger.warn("OUI-67648");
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
		   // The stream is closed in finally on both the success and failure paths; a failure to
		   // close is only logged.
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

    	// Pairs each patch that could be a translation with the translatable patches it may be
    	// based on, and returns one relation per pair. A candidate with no base still yields one
    	// relation, with base "n/a".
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

			// Only entries reporting couldBeTranslation are examined as translations; all entries,
			// including other candidates, can serve as bases.
			if(oneoffs[i].couldBeTranslation()) {

				OLogger.debug(new StringBuffer("Checking if the patch \"" + oneoffs[i].getPatchID() + "\" is really a translation patch?"));

				boolean anyBase = false;

				// A base must have a different triplet ID but the same patch ID. Example: two
				// entries share patch ID 123 but have different triplets; the translatable one
				// becomes the base of the other.
				for(int j=0;j<oneoffs.length;j++ ) {

					// translation patch's base should be a different triplet.
					if(!oneoffs[j].getTripletID().equals(oneoffs[i].getTripletID())) {

						OLogger.debug(new StringBuffer("Check for the patch \""+oneoffs[j]+"\""));

						OneOffEntry baseOneOff = null;

						if( oneoffs[j].getPatchID().
								equals(oneoffs[i].getPatchID()))
							baseOneOff = oneoffs[j];

						// Matching patch IDs alone are not enough; the base must also report
						// isTranslatable.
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
								  // One relation is added per matching base, so a translation with
								  // two translatable bases yields two relations.
								  relation.add(btr);

							anyBase = true;

						}
					}
				}
				// No translatable base was found, so the translation is still reported, with "n/a"
				// in the base position.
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

		// The list is copied into an exactly sized array, keeping the order of the input entries.
		btreln = new BaseTransReln[relation.size()];
		relation.toArray(btreln);
		return btreln;
	}

	/**
	 * Prints one line for each patch whose inventory may be a translation, giving the ID from the
	 * package, its language and the ID used from then on. A null array throws. A blank line is
	 * printed after the list only when at least one line was printed.
	 */
	public static void printTranslationPatches(PatchObject[] patchObjects) {

        StringBuffer buff = new  StringBuffer("OPatchSessionHelper::printTranslationPatches()");
			OLogger.debug(buff);

		boolean entered = false;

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

		if(entered)
			OLogger.println("");
	}
	
	/**
	 * Returns the distinct file names targeted by DeleteAction entries across all installed and
	 * inactive patches. Despite the log text it does not look at versions or at the snowball flag.
	 * Names appear in the order first seen: installed patches first, then inactive ones.
	 */
	public static List<String> getDeleteFileVer(IIPMReadServices  readServices) {
		
		StringBuffer buff = new  StringBuffer("OPatchSessionHelper::getCopyFileVer given Inventory");
		OLogger.debug(buff);
		
		OneOffEntry[] installedOneOffs = readServices.getInstalledPatches();
		OneOffEntry[] inactiveOneOffs = readServices.getInactivePatches();
		// Either list may be null and then counts as zero. The merged array holds installed
		// entries first, then inactive ones.
		OneOffEntry[] totalOneOffs = new OneOffEntry[ (installedOneOffs!=null?installedOneOffs.length:0)+(inactiveOneOffs!=null?inactiveOneOffs.length:0) ];
		
		int interimLength = 0;
		for ( int i = 0; installedOneOffs != null && i < installedOneOffs.length; i++ ) {
			totalOneOffs[i] = installedOneOffs[i];
			interimLength++;
		}
		
		for (int i = 0; inactiveOneOffs != null && i < inactiveOneOffs.length; i++ ) {
			// interimLength equals the number of installed entries, so the inactive entries
			// continue right after them.
			totalOneOffs [interimLength + i ] = inactiveOneOffs [i];
		}

		buff = new StringBuffer("Constructing HashTable of all installed Snowball Copy Actions filenames with their versions...");
		OLogger.debug(buff);
		
		List<String> deleteFileList = new ArrayList<String>();
		for ( int i = 0; totalOneOffs != null && i < totalOneOffs.length; i++ ) {
			OneOffEntry myOneOff = totalOneOffs[i];
			// Uses the unordered getPatchActions array. Only names are collected here, so
			// execution order does not matter.
			PatchAction[] pa = myOneOff.getPatchActions();
			for ( int j = 0; pa != null && j < pa.length; j++ ) {
				PatchAction paIndiv = pa[j];
				if ( paIndiv instanceof DeleteAction ) {
					DeleteAction da = (DeleteAction) paIndiv;
					// List.contains is a linear scan, so this step grows with the square of the
					// number of delete actions. It keeps each name once.
					if ( !deleteFileList.contains(da.getFileName()) ) {
						 deleteFileList.add(da.getFileName()) ;
					}
				}
			}
			
		}

		return deleteFileList;
	}


    /**
     * Replays every copy and delete action of installed and inactive patches in applied-date
     * order, and keeps the surviving version for each snowball copy action with a version. Returns
     * a map keyed by CopyAction. A parallel filename-to-version map is handed to
     * DeleteAction.setCopyFileVer as a side effect.
     */
    public static HashMap getCopyActionVer(IIPMReadServices  readServices) {

        StringBuffer buff = new  StringBuffer("OPatchSessionHelper::getCopyActionVer)");
        OLogger.debug(buff);
        
        // copyActMap is keyed by the CopyAction object, so its matching relies on CopyAction's
        // equals and hashCode. copyFileMap is keyed by file name and feeds the delete checks
        // below.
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
            // Ordered actions give execution order within a patch, so a delete that follows a copy
            // in the same patch is applied after it.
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
                    	// A result of 0 or 1 means the recorded version is equal or higher, so the
                    	// newer action is skipped. Example: recorded "2.5", incoming "2.40": the
                    	// decimal parts "50" and "40" compare 5 to 4, giving 1, so "2.5" stays.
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
                        // Both maps are updated together, so the file-keyed map always holds the
                        // version last accepted for that file.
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
		                    		// Strips the two-character "le" prefix to get the numeric
		                    		// limit, e.g. "le3.2" becomes "3.2".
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
		                    	// A delete without the "le" prefix must name exactly the recorded
		                    	// version (isGreaterDecimal returns 0); otherwise the copy stays.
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
                    		String ver = (String)copyFileMap.get(key.getFileName());
                    		// The removal goes through the key-set iterator so the map can shrink
                    		// while it is walked without a ConcurrentModificationException.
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
        // Publishes the filename map through a static setter, replacing whatever an earlier call
        // to this method or to getCopyFileVer stored there.
        DeleteAction.setCopyFileVer(copyFileMap);
        return copyActMap;
    }

    /**
     * Tells whether a patch later in the array deletes cpFile at version cpVer. It is true when a
     * later delete has no version, carries an "le" limit strictly above cpVer, or names cpVer
     * exactly. Patches at or before index are not examined.
     */
    public static boolean isBeingIntraDeleted(
        PatchObject[] patches,
        int index,
        String cpFile,
        String cpVer)
    {
    	boolean res = false;
    	for(int i=index+1; i<patches.length; i++) {
    		for (PatchComponent pc: patches[i].getIncludedPatchComponents()) {
		    	// The component's delete list is cast to LinkedList of DeleteAction; it must hold
		    	// only DeleteAction elements.
		    	for(DeleteAction ai: (LinkedList<DeleteAction>)pc.getDeleteList()) {
		    		
		    		String file = ai.getFileName();
		    		String ver = ai.getFileVersion();
                    
                    if(cpFile.equals(file)) {
                        
                        // A versionless delete matches any copy of the file, and is tested first
                        // because its version string may not be set.
                        if(ai.isHasFileVersion() == false)
                        {
                        	return true;
                        }
                        
                        if(ver.startsWith("le"))
                        {
                            String deleteVer = ver.substring(2);                        
                            // Example: cpVer "3" with delete "le4" compares "4" to "3", gives 1,
                            // and returns true; "le3" gives 0 and no match.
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
                            // Exact matching here is string equality, not isGreaterDecimal, so
                            // "1.0" and "1.00" do not match even though isGreaterDecimal would
                            // call them equal.
                            if(cpVer.equals(ver)) return true;		    		
                        }
                    }                    
		    	}
    		}
    	}
    	// Reached only when no later delete matched, so the result is false.
    	return res;
    }

    /**
     * Returns the highest version seen for each file among snowball copies that carry a version,
     * across installed and inactive patches. Deletes are ignored and no sort is needed, because
     * keeping the maximum does not depend on order. Unlike getCopyFileVer, it does not touch
     * DeleteAction's shared map.
     */
    public static Map<String,String> getAllCopyFileVer(IIPMReadServices readServices)
    {
        StringBuffer buff = new StringBuffer("OPatchSessionHelper::getCopyFileVerWODelete given Inventory");
        OLogger.debug(buff);

        OneOffEntry[] arrInstalled=readServices.getInstalledPatches();
        OneOffEntry[] arrInactive=readServices.getInactivePatches();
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
        
        HashMap<String,String> copyFileMap = new HashMap<String,String>();
        for(i=0; totalOneOffs!=null && i<totalOneOffs.length; i++)
         {
            OneOffEntry myOneOff = totalOneOffs[i];
            PatchAction[] paList=myOneOff.getPatchActions();
            for(int j=0; paList!=null && j<paList.length; j++)
            {
                PatchAction pa = paList[j];
                if(pa instanceof CopyAction)
                {
                	CopyAction act = (CopyAction)pa;
                	String file = act.getFilename();
                	String value = act.getFileVersion();

                    // If the copy action is snowball type and it contains file version then insert into
                    // the map else move on.
                	if(act.isSnowBallCopyAction() && act.isHasFileVersion())
                	{
                        // Keeps the recorded value on a tie. With "1.0" then "1.00", which compare
                        // equal, the first string seen is the one returned.
                        if(copyFileMap.containsKey(file))
                        {
                            String  presentValue=copyFileMap.get(file);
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
     * Merges installed and inactive entries, sorts them by applied date and delegates, so the
     * replay sees history in the order it happened.
     */
    public static HashMap getCopyFileVer(IIPMReadServices readServices)
    {
        StringBuffer buff = new StringBuffer("OPatchSessionHelper::getCopyFileVer given Inventory");
        OLogger.debug(buff);

        OneOffEntry[] arrInstalled=readServices.getInstalledPatches();
        OneOffEntry[] arrInactive=readServices.getInactivePatches();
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
          // Ascending by applied date. The stable sort keeps equal dates in their merged order:
          // installed first, then inactive.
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
        // The delegate also replaces DeleteAction's shared filename map.
        return getCopyFileVer(totalOneOffs);
    }

    /**
     * Replays the snowball copy and delete actions of the given entries in array order, and
     * returns each file's surviving copy version. Files whose copy a later delete removed are
     * absent from the result. The caller decides the order; the inventory overload sorts by
     * applied date first.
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
            OneOffEntry myOneOff = oneoffs[i];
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
                        // A higher or equal recorded version wins. Example: recorded "10.2",
                        // incoming "9.9": the integer parts are padded to "10" and "09", 1 beats
                        // 0, so "10.2" stays.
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
                        // A delete without a version becomes the "lemax.version" marker, which
                        // skips every comparison below and always removes the entry.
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
                            // A plain delete version must equal the recorded one. Example:
                            // recorded "5" with delete "5.0" is equal after padding and is
                            // removed; delete "4" leaves it.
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
                        // Reached only when the gate above let the delete through, or when the
                        // file had no entry, in which case nothing is removed.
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
            OneOffEntry myOneOff = oneoffs[i];
            for (PatchComponent pc : myOneOff.getIncludedPatchComponents()){
                // Actions are read per component, so a patch's copy in one component and delete in
                // another both count, in component order.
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
                            // Same rule as in getCopyFileVer: a recorded equal or higher version
                            // is kept.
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

                        // Collects the copy entries this delete can affect, starting with the
                        // exact file name.
                        String  presentValueInCopy=copyFileMap.get(file);
                        Map<String, String> presentValueInCopies = new HashMap<String, String>();
                        if(presentValueInCopy != null)
                        {
                            presentValueInCopies.put(file, presentValueInCopy);
                        }
                        // A directory delete also covers every recorded copy beneath it. The
                        // separator is added to the prefix so deleting "lib" does not match
                        // "library/x".
                        if(act.getIsDir())
                        {
                            // we need to search all the file in the copy map which start with the dir name
                            String preFix = file + File.separator;
                            Set<String> allFileSet =  copyFileMap.keySet();
                            for(String f : allFileSet)
                            {
                                if(f.startsWith(preFix))
                                {
                                    presentValueInCopies.put(f, copyFileMap.get(f));
                                }
                            }
                        }
                        // Earlier delete versions recorded for the same path, compared below to
                        // decide whether this delete adds anything.
                        List<String> presentValueInDeleteList = deleteFileMap.get(file);

                            //Flag to check if the current delete action should be added: if delete action version is lower we need to ensure it is not added
                            boolean isPut = true;

                        if(act.isHasFileVersion())
                        {
                            // Compare the delete action's version with the versions already in the
                            // delete map and in the copy map, and drop the entries it supersedes.
                            
                            if (value.startsWith("le"))
                            {
                                // The numeric limit after "le"; e.g. "le7.2" gives "7.2".
                                String  updateValue = value.substring(2);                                  

                                if(presentValueInDeleteList != null)
                                {
                                    Iterator<String> iter = presentValueInDeleteList.iterator();
                                    // Walks the recorded deletes with an iterator so superseded
                                    // ones can be removed in place.
                                    while(iter.hasNext())
                                    { 
                                        String  presentValueInDelete = iter.next();

                                            //If the current value has "le" and the value in the delete map has "le",
                                            // then the bigger version needs to remain.
                                            if (presentValueInDelete.startsWith("le"))
                                            {
                                                String updatePresentValueInDelete = presentValueInDelete.substring(2);  
                                                // Between two "le" deletes the higher limit stays.
                                                // Example: recorded "le3" with new "le5" drops le3;
                                                // recorded "le7" keeps le7 and the new le5 is not
                                                // added. Equal limits also keep the recorded one.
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

                                for(Map.Entry<String, String> entry : presentValueInCopies.entrySet()) {
                                    String copyFile = entry.getKey();
                                    String copyVer = entry.getValue();
                                    // Copy entries strictly below the limit are removed.
                                    // presentValueInCopies is a separate map, so removing from
                                    // copyFileMap during this loop is allowed.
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
                                if(presentValueInDeleteList != null)
                                {
                                        for(String presentValueInDelete: presentValueInDeleteList) 
                                        {
                                            if (presentValueInDelete.startsWith("le"))
                                            {
                                                String updatePresentValueInDelete = presentValueInDelete.substring(2);  
                                                // A recorded "le" limit strictly above the new exact
                                                // version already covers it, so the new delete is
                                                // not added. Example: recorded "le4" with new "3".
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
                                                // The same exact version already recorded is not
                                                // added twice.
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

                                for(Map.Entry<String, String> entry : presentValueInCopies.entrySet()) {
                                    String copyFile = entry.getKey();
                                    String copyVer = entry.getValue();
                                    // An exact delete removes only copy entries whose version
                                    // compares equal.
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
                                // The delete list is created on the first delete for the path and
                                // appended to afterwards.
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
                            // The path's delete list becomes just the max marker, replacing other
                            // versions unless the marker is already present.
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
        // Both maps are returned through FVData; unlike getCopyFileVer, nothing is pushed into
        // DeleteAction here.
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
             MessageDigest crypt = MessageDigest.getInstance("SHA-1");
             crypt.reset();
             crypt.update(Instring.getBytes("UTF-8"));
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
    

    /**
     * Maps a 4-bit value 0..15 to its upper-case hex digit for bytesToHex.
     */
    final protected static char[] hexArray = "0123456789ABCDEF".toCharArray();
    /**
     * Turns each byte into two hex digits, high half first, so the output is twice the input
     * length.
     */
    private static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        int v;
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking with 0xFF drops Java's sign extension. Example: byte -1 becomes 255, that is
            // "FF"; byte 10 becomes "0A".
            v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
         }
         return new String(hexChars);
    }


    /**
     * Hashes the set of incoming patches by triplet ID. Sorting first makes the result independent
     * of array order. IDs are joined with no separator before hashing. A null array or entry
     * throws.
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
     * Returns a pair: first the checksum of the home's inventory components file, then the hash of
     * the incoming patch set.
     */
    public static IndexPair getHashCodes(String oracleHomePath, OneOffEntry[] oneoffs)throws IOException
    {
        String pohHash = "";
        String piHash = "";
        
        piHash = getHashCode(oneoffs);
        String compsXML = IPMUtil.getCompsXMLLocation(oracleHomePath);
        try
        {
          // An IOException from the checksum is rethrown unchecked with its message and stack
          // trace.
          pohHash = computeChecksum(compsXML);
        }
        catch (IOException e)
        {
          RuntimeException rt = new RuntimeException(e.getMessage());
          rt.setStackTrace(e.getStackTrace());
          throw rt;
        } 
        
        return new IndexPair(pohHash, piHash);
    }
    
    /**
     * Same inventory checksum as the first half of getHashCodes, without the patch hash.
     */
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
          RuntimeException rt = new RuntimeException(e.getMessage());
          rt.setStackTrace(e.getStackTrace());
          throw rt;
        } 
        
        return pohHash;
    }


    // Compare two decimal numbers
    // returns 1 if left > right
    // return 0 if equal
    // return -1 if left < right
    public static int isGreaterDecimal(String firstDecimal,
                                       String secondDecimal)
    {
        // Null inputs are treated as empty strings, so a null is lower than any non-empty version
        // and equal to another null.
        if (firstDecimal == null)
        {
            firstDecimal = "";
        }
        if (secondDecimal == null)
        {
            secondDecimal = "";
        }

        // Strings equal after trimming compare as 0 before any parsing.
        if (firstDecimal.trim().equals(secondDecimal.trim()))
        {
            // equal
            return 0;
        }
        // An empty value is lower than any non-empty one. Example: "" against "0" returns -1.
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
        String[] firstNoParts = firstNo.split("\\.");
        String[] secondNoParts = secondNo.split("\\.");

        firstIntPart = firstNoParts[0];
        // a number without a decimal point has an empty decimal part
        firstDecimalPart = firstNoParts.length > 1 ? firstNoParts[1] : "";
        secondIntPart = secondNoParts[0];
        secondDecimalPart = secondNoParts.length > 1 ? secondNoParts[1] : "";

        firstIntLength = firstIntPart.length();
        secondIntLength = secondIntPart.length();
        // The shorter integer part is left-padded with zeros. Example: "9" against "10" compares
        // "09" with "10" and returns -1.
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
        // The shorter fractional part is right-padded, so fractions compare as decimals. Example:
        // "1.5" against "1.25" compares "50" with "25" and returns 1; "1.10" against "1.9"
        // compares "10" with "90" and returns -1.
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
        // Equal after padding, e.g. "1" against "1.0", or "01" against "1".
        return 0;
    }

    /**
     * Builds a run of length zeros for the padding above; zero or a negative length gives an empty
     * string.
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

    /**
     * Reads the PATCHING_MODEL property of the home. Any case of "snowball" is returned as stored;
     * any other value, empty or missing, yields "one-off". It locks the inventory only if it was
     * not already locked, and releases only a lock it took.
     */
    protected static String getHomePatchingModel(String oracleHomePath)
    {
        String setPatchModel = null;
        IIPMReadServices readServices = IPM.INSTANCE.getReadServices();
        // The lock state is captured before locking, so a lock held by the caller is neither taken
        // again nor released in finally.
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
            // Any failure, including Errors, becomes an unchecked exception with the same message
            // and stack trace; the finally block still releases the lock.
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
     * Builds "<patchgen command> commit|recover -pi|-rb <patchID>" for a home that isDesiredHome.
     * Example: apply=true, restore=false gives "<command> commit -pi 123". For any other home the
     * empty string is returned.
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
                // A missing patchgen command surfaces as NoSuchMethodException, which is logged
                // and then passed on unchanged.
                buff =
                        new StringBuffer("OPatchSessionHelper::getPatchgenCommand()\n");
                buff.append("    " + e.getMessage());
                OLogger.debug(buff);
                throw e;

            }
            return cmd.toString();
        }
        else
        {
            buff =
                    new StringBuffer("OPatchSessionHelper::getPatchgenCommnad() returns empty string as a result of non-desried home");
            OLogger.debug(buff);
            return "";
        }
    }

    /*
    * Clubs the archive actions of the included components that
    * share the same relative archive path.
    */
    public static void clubArchiveActions(PatchObject po)
    {
        // For each relative archive path, the first archive action seen becomes the holder and
        // later ones are passed to its club method. The map is local and discarded, so the
        // grouping lives only in the holder objects.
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
        // Filtered actions neither hold nor join a group, so the first action not filtered out
        // becomes the holder for its archive path.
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
        // Groups jar actions that are not multi-level under the key homePath + separator + jar
        // path + separator + jar name. Example: home "/oh", jar path "lib", name "a.jar" gives
        // "/oh/lib/a.jar". po.clubbedJars is never cleared here, so a second call on the same
        // PatchObject finds each action already listed and marks it duplicate.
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
                        // Multi-level jar actions are left out of clubbedJars and are handled only
                        // by the tree built in constructJarActionTree.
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

                    } //End of if block -> !filtered.contains(ja)
                } // End of if block -> p instanceOf JarAction
            }
        }

        // For Debugging
        /* Let us see if we can merge more actions and patch a jar */
        Set jaSet = po.clubbedJars.keySet();
        // Lists every jar key with its clubbed child paths at FINE level; this loop only logs.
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
        // Same grouping as the filtered overload, with every jar action eligible.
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
        // Resets the shared static JarActionTree root, then adds each jar action that is neither
        // filtered nor marked duplicate. The duplicate flags come from clubAllOneLevelJarActions,
        // so that must run first for them to take effect.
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
                    if (!filteredPatchActions.contains(ja) && !ja.isDuplicate())
                    {
                        // Each accepted action is added under the root using the home path, so
                        // trees from earlier patches do not survive the reset above.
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
        // Same rebuild as the filtered overload, skipping only actions marked duplicate.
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

    /**
     * Configures OCM for the home, either through the middleware home or the home alone, as
     * Rules.shouldDoMiddlewareHomeOCM decides. The SDK-mode and model-code-2 returns happen before
     * the try, so response-file cleanup in finally runs only when configuration was attempted.
     */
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

        // returnModelCode maps the home's patching model to an int; 2 leads to the skip below.
        int homePatchingModel = PatchingModel.returnModelCode(oracleHomePath);
        // model code 2 is a snowball home
        if(homePatchingModel == 2)
        {
          OLogger.justlog(OLogger.INFO,"OCM install-config is skipped as the home is 'snowball'.");
          return;
        }

        try
        {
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
            // OCMException reaches the caller; every other Exception is only logged, so
            // configuration trouble does not stop the session.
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
                // The response file sits directly in the home's patch storage directory; a failed
                // delete is logged at INFO only.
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


    /**
     * This method gets user input and returns the same throws Runtime exception
     * user has entered wrong the value for say password. Reads the input also
     * based on defaultVals
     *
     * @param preReqChecks Interview context variables
     * @param defaultVals Hashmap for default values
     * @throws RuntimeException
     */
    public static void interviewUser(InterviewContextVar[] preReqChecks,
                                     HashMap defaultVals) throws RuntimeException {
        // Fills the value of each interview variable in turn: config/key file pairs, then
        // environment, then properties, then an interactive prompt. In silent mode the missing
        // names are gathered, and one exception names them all at the end. A required variable
        // left empty throws at once with its name.
        try {

            StringBuffer buff = new StringBuffer(
                    "OPatchSessionHelper::interviewUser()");
            OLogger.debug(buff);
            if (preReqChecks == null || preReqChecks.length == 0) {
                throw new RuntimeException(
                        "Got corrupt Interview Object as input.");
            }
            StringBuffer sb = null;


            Properties userProps = OPatchEnv.getOPatchProperties();

            String userConfigFile =
                    userProps.getProperty("userConfigFile");
            String userKeyFile = userProps.getProperty("userKeyFile");
            // With both files given, the matching variables receive them. They are also stored as
            // AdminUser and AdmP properties so the property lookup below finds them. With only one
            // given in silent mode, the other's name is recorded as missing.
            if (userConfigFile != null && userConfigFile.trim().length() > 0) {
                if (userKeyFile != null && userKeyFile.trim().length() > 0) {
                    for (int i = 0; i < preReqChecks.length; i++) {
                        InterviewContextVar curObj = preReqChecks[i];
                        String var = curObj.getContextVarName();
                        if ("userConfigFile".equals(var)) {
                            curObj.setContextVarValue(userConfigFile.trim()
                                                                    .toCharArray());
                        } else if ("userKeyFile".equals(var)) {
                            curObj.setContextVarValue(userKeyFile.trim()
                                                                 .toCharArray());
                        }
                    }
                    userProps.setProperty("AdminUser",
                                          userConfigFile.trim());
                    userProps.setProperty("AdmP", userKeyFile.trim());
                } else {
                    if (OPatchEnv.isSilent()) {
                        sb = new StringBuffer("userKeyFile");
                    }
                }
            } else {
                // Neither config file given in silent mode: the missing names go into sb, either
                // the config alone or both.
                if (OPatchEnv.isSilent()) {
                    if (userKeyFile != null && userKeyFile.trim().length() > 0) {
                        sb = new StringBuffer("userConfigFile");
                    } else {
                        sb =
                                new StringBuffer("userConfigFile").append(", ").append("userKeyFile");
                    }

                }
            }

            String nmConfigFile =
                    userProps.getProperty("NodeManagerConfigFile");
            String nmKeyFile = userProps.getProperty("NodeManagerKeyFile");
            String error = null;
            // Same pairing for the node manager files, stored as NodeManagerUsername and NMP.
            // Their missing names go into error and are merged with sb below.
            if (nmConfigFile != null && nmConfigFile.trim().length() > 0) {
                if (nmKeyFile != null && nmKeyFile.trim().length() > 0) {
                    for (int i = 0; i < preReqChecks.length; i++) {
                        InterviewContextVar curObj = preReqChecks[i];
                        String var = curObj.getContextVarName();
                        if ("NodeManagerConfigFile".equals(var)) {
                            curObj.setContextVarValue(nmConfigFile.trim()
                                                                  .toCharArray());
                        } else if ("NodeManagerKeyFile".equals(var)) {
                            curObj.setContextVarValue(nmKeyFile.trim()
                                                               .toCharArray());
                        }
                    }
                    userProps.setProperty("NodeManagerUsername",
                                          nmConfigFile.trim());
                    userProps.setProperty("NMP", nmKeyFile.trim());
                } else {
                    if (OPatchEnv.isSilent()) {
                        error = "NodeManagerKeyFile";
                    }
                }
            } else {
                if (OPatchEnv.isSilent()) {
                    if (nmKeyFile != null && nmKeyFile.trim().length() > 0) {
                        error = "NodeManagerConfigFile";
                    } else {
                        error =
                                "NodeManagerConfigFile, NodeManagerKeyFile";
                    }
                }
            }
            if (error != null) {
                if (sb == null) {
                    sb = new StringBuffer(error);
                } else {
                    sb = sb.append(",").append(error);
                }
            }

            // Each variable is resolved in the order environment, properties, silent error,
            // prompt. Once a source yields a value, the later ones are skipped.
            for (int i = 0; i < preReqChecks.length; i++) {
                InterviewContextVar curObj = preReqChecks[i];
                String val = new String(curObj.getContextVarValue());
                String var = curObj.getContextVarName();
                String desc = curObj.getContextVarDesc();
                boolean isVisible = curObj.isVisible();
                // Only variables flagged isEnv with an empty value are looked up in the
                // environment; the result replaces val for the checks below.
                if (curObj.isEnv() && val.equals("")) {
                    OLogger.println("Trying to get value for \"" + var +
                                    "\" from the environment...");
                    val = OUIReplacer.getEnv(curObj.getContextVarName());
                    curObj.setContextVarValue(val.toCharArray());
                }
                // A prompt variable still empty after the environment step is taken from the
                // properties, trimmed, when present there.
                if (curObj.isPrompt() && val.equals("")) {
                    String valueFromUserProps = userProps.getProperty(var);
                    if (valueFromUserProps != null &&
                        valueFromUserProps.trim().length() > 0) {
                        curObj.setContextVarValue(valueFromUserProps.trim()
                                                                    .toCharArray());
                    } else if (OPatchEnv.isSilent()) {
                        // In silent mode these four names are not reported one by one, because the
                        // file-pair checks above already report them.
                        if (!"AdminUser".equals(var) &&
                            !"AdmP".equals(var) &&
                            !"NodeManagerUsername".equals(var) &&
                            !"NMP".equals(var)) {
                            if (sb == null) {
                                sb = new StringBuffer(var);
                            } else {
                                sb.append(", ").append(var);
                            }
                        }
                    } else {
                        // Prompts with the variable's description and the default stored under its
                        // name in defaultVals, if any; isVisible is passed through to the
                        // prompter.
                        try {
                            char[] secureStr =
                                    SecurePrompter.readResponse(desc, defaultVals !=
                                                                      null ?
                                                                (String)defaultVals.get(var) :
                                                                null, isVisible);
                            curObj.setContextVarValue(secureStr);
                        } catch (RuntimeException e) {
                            throw e;
                        }
                    }
                }
                char[] secureVal = curObj.getContextVarValue();
                // Checked after every source has been tried, so a required variable fails here
                // only if nothing supplied it.
                if (curObj.isRequired() &&
                    (secureVal == null || secureVal.length == 0)) {
                    throw new RuntimeException("\nYou cannot have a null"
                                               + " (or) empty value for this " +
                                               "variable \"" + var + "\"");
                }
            }

            // All missing names are reported in one message, formatted by message OUI-67715.
            if (sb != null) {
                throw new RuntimeException(OLogger.getString("OUI-67715",
                                                             new Object[] {
                                                             sb.toString() }));
            }
            return;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    private static boolean compareVersion(String s1,
                                          String s2) throws Exception {
        if (s1 == null || s1.trim().length() == 0) {
            throw new Exception("Current OPatch version is invalid.");
        }
        if (s2 == null || s2.trim().length() == 0) {
            return true;
        }
        String[] va1 = s1.split("\\.");
        String[] va2 = s2.split("\\.");
        int min = va1.length < va2.length ? va1.length : va2.length;
        for (int i = 0; i < min; i++) {
            int x = Integer.parseInt(va1[i]);
            int y = Integer.parseInt(va2[i]);
            if (x > y) {
                return true;
            } else if (x < y) {
                return false;
            }
        }
        return va1.length >= va2.length;
    }

    public static void checkMinOPatchVersions(PatchObject[] patchObjects) throws RuntimeException {
        // Uses the version OPatchEnv reports for the caller as the current one.
        checkMinOPatchVersions(patchObjects, OPatchEnv.getCallerVersion());
    }

    /**
     * This method checks the OPatch version used against the minimum OPatch
     * version required by each patch. If any patch requires a higher OPatch
     * version, we bail by throwing a Runtime exception
     *
     * @param patchObjects Arrays of PatchObjects
     * @param rawCurVersion current OPatch version
     * @throws RuntimeException
     */
    public static void checkMinOPatchVersions(PatchObject[] patchObjects, String rawCurVersion) throws RuntimeException {
        // Checks every patch's minimum version against rawCurVersion. Each failing ID is appended
        // to the shared list from PrereqAPI.getFailedPatches, and one exception lists every
        // failing patch. Null input or a null element throws at once.
        StringBuffer buff =
            new StringBuffer("OPatchSessionHelper::checkMinOPatchVersions()");
        OLogger.debug(buff);
        if (patchObjects == null) {
            throw new RuntimeException("Got null array of Patch Objects" +
                                       " as input");
        }
        String[] patchIDs = new String[patchObjects.length];
        String[] minVersions = new String[patchObjects.length];
        long[] longVal = new long[patchObjects.length];
        StringBuffer sb = null;
        String minOPatchVersion;
        String[] versionList = new String[patchObjects.length];
        StringBuffer requiredVersions = new StringBuffer();
        for (int i = 0; i < patchObjects.length; i++) {
            if (patchObjects[i] == null) {
                throw new RuntimeException("\nGot a null patch object");
            }
            patchIDs[i] = patchObjects[i].getPatchID();
            minOPatchVersion = patchObjects[i].getPatchInventory().getMinOPatchVersion();
            versionList[i] = minOPatchVersion;
            if (minOPatchVersion != null && !minOPatchVersion.equals("")) {
                minVersions[i] = minOPatchVersion.replaceAll("\\.", "");
                try {
                    long x = Long.parseLong(minVersions[i]);
                    longVal[i] = x;
                } catch (NumberFormatException e) {
                    OLogger.printStackTrace(e);
                    throw new RuntimeException("\nPatch ID " + patchIDs[i] +
                                               " has an invalid minimum " +
                                               "OPatch version.");
                }
                requiredVersions.append("Patch ").append(patchIDs[i]);
                requiredVersions.append(" requires OPatch version ");
                requiredVersions.append(minOPatchVersion).append(".\n");
            } else {
                minVersions[i] = "";
            }
        }

        // The current version gets the same digits-only check before any comparison.
        String curVersion = rawCurVersion.replaceAll("\\.", "");
        try {
            Long.parseLong(curVersion);
        } catch (NumberFormatException e) {
            OLogger.printStackTrace(e);
            throw new RuntimeException("\nCurrent OPatch version is invalid.");
        }
        boolean errFlag = false;
        List<String> failedPatches = PrereqAPI.getFailedPatches();
        for (int i = 0; i < minVersions.length; i++) {
            try {
                // compareVersion works on the dotted strings, not the stripped longs, so "13.10"
                // counts as higher than "13.9".
                if (!compareVersion(rawCurVersion, versionList[i])) {
                    if (sb == null) {
                        sb = new StringBuffer("\n");
                    } else {
                        sb.append("\n");
                    }
                    sb.append("Patch ").append(patchIDs[i]);
                    sb.append(" requires OPatch version ");
                    sb.append(versionList[i]).append(".");
                    // The shared list keeps growing across calls; this method never clears it.
                    failedPatches.add(patchIDs[i]);
                    errFlag = true;
                }
            } catch (Exception e) {
                OLogger.printStackTrace(e);
                throw new RuntimeException("\nError while comparing the versions.");
            }
        }
        if (errFlag) {
            StringBuffer err = new StringBuffer("\n\n");
            err.append("The OPatch being used has version ");
            err.append(rawCurVersion).append(" while ");
            err.append("the following patch(es) require higher versions: ").append(sb.toString()).append("\n");
            err.append("Please download latest OPatch from My Oracle Support.\n");
            throw new RuntimeException(err.toString());
        }
    }

    /**
     * This method gets the WLS patch profile.
     *
     * @param patchObjects Arrays of PatchObjects
     * @throws RuntimeException
     */
    public static void getWlsPatchProfile(PatchObject[] patchObjects) throws RuntimeException {
        // For patches that list WLS prerequisites, runs the bsu command with -report and records
        // every patch and patch-set ID it prints in OPatchEnv. It returns early when no patch
        // needs it, and in report mode returns without running anything. If no usable command is
        // found, silent mode throws and interactive mode asks for another home.
        StringBuffer buff =
            new StringBuffer("OPatchSessionHelper::getWlsPatchProfile()");
        OLogger.debug(buff);

        if (patchObjects == null) {
            throw new RuntimeException("Got null array of Patch Objects as input.");
        }

        boolean errFlag = false;
        boolean isWLS = false;
        buff = new StringBuffer(" ");
        StringBuffer errBuff = new StringBuffer();


        // A null element throws before anything runs; the IDs of patches needing the report are
        // gathered into buff for the message.
        for (int i = 0; i < patchObjects.length; i++) {
            if (patchObjects[i] == null) {
                throw new RuntimeException("\nGot a null patch object");
            }
            if (patchObjects[i].hasWlsPrereqOneOffs()) {
                isWLS = true;
                buff.append(patchObjects[i].getPatchID() + " ");
            }
        }

        if (!isWLS) {
            // Patches do not have any WLS one offs, so returning
            return;
        }

        String bsuCommand = OPatchEnv.getBsuCommandPath();

        File bsuFile = new File(bsuCommand);

        // The command must exist and be a regular file; otherwise the user is told which patches
        // need it.
        if (bsuFile == null || bsuFile.exists() == false ||
            bsuFile.isDirectory()) {
            errBuff.append("\nThe following patch(es) lists WLS patch(es) as prerequisites. ");
            errBuff.append("\n");
            errBuff.append("\"" + buff.toString() + "\"");

            if (OPatchEnv.isSilent()) {
                errBuff.append(OLogger.getString("OUI-67611"));
                throw new RuntimeException(errBuff.toString());
            }

            OLogger.printlnOnLog(OLogger.INFO, errBuff.toString());
            errBuff = new StringBuffer(OLogger.getString("OUI-67610"));


            // Ask the user for the BEA_HOME until a valid one is given
            // or the user declines to retry
            BufferedReader stdin = OPatchEnv.getStdinReader();
            // Keeps asking for a home until its bsu command exists. Any answer other than y or Y
            // ends the session with message OUI-67611.
            while (true) {

                OLogger.println(errBuff.toString());

                try {
                    String input = "";
                    input = stdin.readLine();
                    input = input.trim();
                    bsuCommand = OPatchEnv.getBsuCommandPath(input);
                    bsuFile = new File(bsuCommand);
                    if (bsuFile != null && bsuFile.exists() &&
                        bsuFile.isDirectory() == false) {
                        // A valid answer is stored as the home for the rest of the session.
                        OPatchEnv.setBeaHome(true);
                        OPatchEnv.setBeaHomePath(input);
                        break;
                    } else {
                        OLogger.println(OLogger.getString("OUI-67609",
                                                          new Object[] {
                                                          input,
                                                          "(y|n)" }));
                        String yesNo = stdin.readLine();
                        yesNo = yesNo.trim();
                        if (!(yesNo.equals("y") || yesNo.equals("Y"))) {
                            throw new RuntimeException(OLogger.getString("OUI-67611")); // Halt the session
                        }
                    }
                } catch (IOException e) {
                    OLogger.printStackTrace(e);
                    throw new RuntimeException(e.getMessage());
                }
            }
        }

        StringBuffer completeCmd = new StringBuffer(bsuCommand);
        completeCmd.append(" ");
        completeCmd.append("-report");
        String profileMask = OPatchEnv.getProfileMask();
        if (profileMask != null && !profileMask.equals("")) {
            completeCmd.append(" ");
            completeCmd.append("-profile_mask=");
            completeCmd.append(profileMask);
        }

        String[] cmd = new String[1];

        // If its windows env, then invoke the command thru cmd
        String runDir = OPatchEnv.getBsuCommandDirectoryPath();

        // On Windows the whole command is passed through cmd /C inside quotes; elsewhere the
        // string is run as is.
        if (OPatchEnv.isWindows()) {
            cmd[0] = "cmd /C \"" + completeCmd.toString() + "\"";
        } else {
            cmd[0] = completeCmd.toString();
        }

        SystemCall.ExecReturn ret = null;

        // In report mode nothing is run, so the list in OPatchEnv is not updated.
        if (OPatchEnv.isReport()) {
            OLogger.println("[Report: Skip calling \"" + cmd[0] + "\" under \"" + runDir +
                            "\"]");
            return;
        } else {
            OLogger.printlnOnLogAndVerbose("Invoking \"" + cmd[0] + "\" under \"" + runDir + "\"");
            OLogger.println(OLogger.getString("OUI-67608",
                                              new Object[] {
                                              OPatchEnv.getBeaHomePath() }));
            ret = SystemCall.runtimeExec(cmd, runDir);
        }

        try {
            String bsuOutput = ret.getNormalMessage();
            String delimiter = "\n";
            // The output is split into lines on "\n"; each line is matched on its own.
            String[] tokens = bsuOutput.split(delimiter);

            String patchIDStr = "Patch ID";
            String patchsetIDStr = "Patch Set ID";
            ArrayList wlsOneoffs = new ArrayList();

            OLogger.justlog(OLogger.INFO, bsuOutput);

            if (tokens != null) {

                for (int i = 0; i < tokens.length; i++) {
                    String token = tokens[i];
                    if (token == null) {
                        continue;
                    }

                    // Matches lines such as "Patch ID........ ABC123": the label, a run of dots,
                    // optional spaces, then a single non-space token, with optional spaces around.
                    Pattern p1 =
                        Pattern.compile("\\s*" + patchIDStr + "\\.+\\s*\\S+\\s*");
                    Pattern p2 =
                        Pattern.compile("\\s*" + patchsetIDStr + "\\.+\\s*\\S+\\s*");
                    Matcher m1 = p1.matcher(token);
                    Matcher m2 = p2.matcher(token);

                    if (m1.matches() || m2.matches()) {
                        // Splitting on runs of dots separates the label from the value; pieces
                        // equal to the label are skipped, and the rest becomes entries.
                        String[] partStr = token.split("\\.+");

                        for (int j = 0;
                             partStr != null && j < partStr.length; j++) {
                            if (partStr[j] == null ||
                                partStr[j].trim().equals(patchIDStr) ||
                                partStr[j].trim().equals(patchsetIDStr)) {
                                continue;
                            }
                            if (m1.matches()) {
                                OLogger.printlnOnLogAndVerbose("Patch found in WLS home is : " +
                                                               partStr[j].trim());
                            } else if (m2.matches()) {
                                OLogger.printlnOnLogAndVerbose("Patchset found in WLS home is : " +
                                                               partStr[j].trim());
                            }
                            WLSPatch wp = new WLSPatch(partStr[j].trim(), true);
                            wlsOneoffs.add(wp);
                        }
                    }
                }
            }

            // Now set this array in OPatch Env
            OPatchEnv.setWlsPrereqOneOffsList(wlsOneoffs);
        } catch (Exception e) {
            OLogger.printStackTrace(e);
            throw new RuntimeException(e.getMessage());
        }

    }

    /**
     * Overwrites interimInvObj with a header line, then one line per installed patch:
     * "<id>:recorded:<bug>,<bug>". Example: "12345:recorded:111,222". It writes nothing when the
     * file is null or the inventory is neither loaded nor locked. Failures are logged only.
     */
    public static void writeRecordedEntries(File interimInvObj, String session,
                                            IIPMReadServices readServices) {

        if (interimInvObj == null) {
            return;
        }

        if (!readServices.isInventoryLoaded() && !readServices.isLocked()) {
            return;
        }

        FileWriter fw = null;
        BufferedWriter interimWrite = null;
        try {
            fw = new FileWriter(interimInvObj);
            interimWrite = new BufferedWriter(fw);
            String comment =
                "# " + session + ": list of patches installed in Oracle Home.\n";
            interimWrite.write(comment);

            // Now write the entries recorded in the inventory to this object
            OneOffEntry[] installedOneOffs = readServices.getInstalledPatches();


            for (int i = 0; i < installedOneOffs.length; i++) {
                StringBuffer line = new StringBuffer();
                OneOffEntry po = installedOneOffs[i];
                String id = po.getID();
                line.append(id).append(":recorded:");
                String[] bugs = po.getBugIDsFixed();
                for (int j = 0; j < bugs.length; j++) {
                    String bID = bugs[j];
                    line.append(bID);
                    if (j < bugs.length - 1) {
                        line.append(",");
                    }
                }
                line.append("\n");
                interimWrite.write(line.toString());
                interimWrite.flush();
            }
            interimWrite.close();
            fw.close();
        } catch (Exception e) {
            OLogger.printStackTrace(e);
        }
    }

    /**
     * This method validates the response file flags and provided oracle home
     * to decide if the OPatch has to invoke OCM related activities.
     *
     * @param oracleHomePath
     * @param readServices
     * @throws OCMException
     */
    public static void validateOCMOption(String oracleHomePath,
                                         IIPMReadServices readServices) throws OCMException {
        // Throws OCMException when a silent run has no OCM response file and OCM is neither
        // installed nor configured where it is needed, and only when the running copy is the
        // OCM-bundled one. SDK mode and homes with model code 2 skip the check.
        StringBuffer buff =
            new StringBuffer("OPatchSesionHelper::validateOCMOption()");
        OLogger.debug(buff);

        // SDK MODE : Skip the OCM validation.
        if (OPatchEnv.isOPatchSDKMode()) {
            OLogger.justlog(OLogger.INFO, "OCM validation is skipped for SDK mode.");
            return;
        }

        int homePatchingModel = PatchingModel.returnModelCode(oracleHomePath);
        if (homePatchingModel == 2) {
            OLogger.justlog(OLogger.INFO, "OCM validation is skipped for 'snowball' OH model.");
            return;
        }


        // First level: silent, with no response file, not a report run and no EM OCM skip flag.
        boolean shouldValidateFirstLevel = OPatchEnv.isSilent() && //all silent flags
                                           !OPatchEnv.isOCMResponseFile() &&
                                           !OPatchEnv.isReport() &&
                                           !OPatchEnv.isEmOcmSkip();

        // Homes for which SCM.isEBSHome is true are exempt. In middleware mode this applies only
        // when the home needs its own configuration.
        if (!Rules.shouldDoMiddlewareHomeOCM()) {
            shouldValidateFirstLevel = shouldValidateFirstLevel && !SCM.isEBSHome(oracleHomePath);
        } else {
            // patching middleware home
            if (SCM.needToConfigureOHInMiddleware(readServices)) {
                shouldValidateFirstLevel =
                        shouldValidateFirstLevel && !SCM.isEBSHome(oracleHomePath);
            }
        }

        // We are in silent mode but no OCM response file and not bypassing EM ocm either.
        if (shouldValidateFirstLevel) {

            // The running directory is read from a system property and used to find the bundled
            // OCM and its response utility.
            String runningDir = System.getProperty("OPatch.RUNNING_DIR");
            boolean shouldValidateSecondLevel = true;

            // Second level: validation is needed unless OCM is both installed and configured at
            // the relevant place.
            if (!Rules.shouldDoMiddlewareHomeOCM()) {
                shouldValidateSecondLevel = shouldValidateSecondLevel &&
                                            !(SCM.isInstalled(oracleHomePath) &&
                                              SCM.isConfigured(oracleHomePath));
            } else {
                // patching middleware
                // is ccr configured to it (not oracle home) ?
                String parentCCR = OPatchEnv.getMiddlewareHome() + 
                                           File.separator + "utils";
                // In middleware mode the middleware utils directory is checked first. If it is
                // configured but the home needs its own configuration, the home is checked as
                // well.
                shouldValidateSecondLevel =
                        shouldValidateSecondLevel && !(SCM.isInstalled(parentCCR) &&
                                                       SCM.isConfigured(parentCCR));
                // middleware home is configured; check the oracle home itself
                // when it needs its own configuration
                if (!shouldValidateSecondLevel &&
                    SCM.needToConfigureOHInMiddleware(readServices)) {
                    shouldValidateSecondLevel =
                            !(SCM.isInstalled(oracleHomePath) && SCM.isConfigured(oracleHomePath));
                }
            }

            if (shouldValidateSecondLevel) {
                // Check whether the OPatch in use is an OCM bundled OPatch
                if (SCM.isOCMBundledOPatch(runningDir, oracleHomePath)) {
                    String utilityPath = SCM.getRespUtilityPath(runningDir);
                    buff =
                            new StringBuffer(OLogger.getString("OUI-67300",
                new Object[] { utilityPath }));
                    // The message names the response utility path so the user can create a
                    // response file.
                    throw new OCMException(buff.toString());
                }
            }
        }
    }

    /**
     * Builds "-apply <patchID> <init options>". Example: "-apply 123 " followed by
     * OPatchEnv.getInitopt(). The sibling builders below differ only in the verb (-apply,
     * -rollback, -deploy) and in which option string from OPatchEnv they append.
     */
    public static String getInitScriptActionArgument(String patchID) {
        StringBuffer tmpSb = new StringBuffer("-apply");
        tmpSb.append(" ");
        tmpSb.append(patchID);
        tmpSb.append(" ");
        tmpSb.append(OPatchEnv.getInitopt());
        return tmpSb.toString();
    }

    /**
     * Rollback form of the init-script arguments.
     */
    public static String getInitScriptActionArgumentForRollBack(String patchID) {
        StringBuffer tmpSb = new StringBuffer("-rollback");
        tmpSb.append(" ");
        tmpSb.append(patchID);
        tmpSb.append(" ");
        tmpSb.append(OPatchEnv.getInitopt());
        return tmpSb.toString();
    }

    /**
     * Apply form with the pre-script options from OPatchEnv.
     */
    public static String getPreScriptActionArgument(String patchID) {
        StringBuffer tmpSb = new StringBuffer("-apply");
        tmpSb.append(" ");
        tmpSb.append(patchID);
        tmpSb.append(" ");
        tmpSb.append(OPatchEnv.getPreopt());
        return tmpSb.toString();
    }

    public static String getPreScriptActionArgumentForRollBack(String patchID) {
        StringBuffer tmpSb = new StringBuffer("-rollback");
        tmpSb.append(" ");
        tmpSb.append(patchID);
        tmpSb.append(" ");
        tmpSb.append(OPatchEnv.getPreopt());
        return tmpSb.toString();
    }

    /**
     * Apply form with the post-script options from OPatchEnv.
     */
    public static String getPostScriptActionArgument(String patchID) {
        StringBuffer tmpSb = new StringBuffer("-apply");
        tmpSb.append(" ");
        tmpSb.append(patchID);
        tmpSb.append(" ");
        tmpSb.append(OPatchEnv.getPostopt());
        return tmpSb.toString();
    }


/*
 * Helpers for reading and writing the online and SQL patch property files, working out
 * which instances were patched by online patches, and building the post-script arguments
 * for deploy and rollback.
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
     * Deploy form with the post-script options.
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
     * Returns a display string of the SIDs recorded under "<patchID>_ONLINE_SID". An empty
     * nodeName means the local file, and then, on a multi-node cluster, a recursive call for each
     * remote node. A non-empty nodeName copies that node's property file locally, reads it, and
     * stops without recursing. nodeName must not be null.
     */
    protected static String getInstancesPatched(String oracleHomePath, String patchID, boolean install, String nodeName) {
        StringBuffer buff = new StringBuffer();
        Properties p = null;
        boolean continueForRAC = true;
        // continueForRAC is cleared for remote calls, so the recursion goes only one level deep.
        if(!nodeName.equals("")) {
            continueForRAC = false;
            //copy the corresponding online patch property file to the local node at a temporary location
            String srcOnlineFile = OPatchEnv.getOnlinePropertyFilePath(oracleHomePath);
            String destOnlineFile = "";
            buff = new StringBuffer(OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath));
            buff.append(File.separator);
            buff.append(nodeName);
            buff.append("_");
            buff.append("OnlinePatch.properties");
            // Temporary local copy named "<node>_OnlinePatch.properties" in the home's patch
            // storage directory.
            destOnlineFile = buff.toString();
            try {
                boolean isFileExists = RacSrvm.isFileExistsOnNode(nodeName, srcOnlineFile);
                // A node without the property file contributes nothing, not an error text.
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
                return "Not able to get Instances patched for this online patch";
            }
        } else {
            p = getOnlinePropertyFromFile(oracleHomePath);
        }
        // For install reports a missing or unreadable file yields a notice; for uninstall reports
        // it yields an empty string, which callers treat as nothing to show.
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

        String[] sidStr = sids.split(",");
        for (int i = 0; i < sidStr.length; i++) {
            sidList.add(sidStr[i]);
        }

        // to eliminate redundant SIDs in a database, we shall remove any duplicates
        // read and fill the list in a cleaner way

        int tempLength = 0;
        // tempLength estimates the printed width, starting with the node-name prefix and adding
        // each SID length plus 3. Past 74 the SID moves to a new indented line and the count
        // starts again from zero.
        if(nodeName != null){
            tempLength = 2 + nodeName.length();
        }
        int maxScreenLength = 74;
        for(int j=0; j<sidList.size(); j++){
            String sid = (String)sidList.get(j);

            // Repeated SIDs in the stored list are shown once, in first-seen order.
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
        // List.toString gives "[a, b]"; the brackets become spaces and are trimmed away, leaving
        // "a, b".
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

        if(!continueForRAC){
            return returnList;
        }

        // Failure to learn the cluster type just returns the local list.
        Rac.RacType racType = null;
        IIPMReadServices readServices = null;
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

        // Builds "<local>: <list>", then one indented line per remote node that returned something
        // non-empty.
        String[] remoteNodes = racType.getRemoteNodes();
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
     * Patch IDs listed in the online property file's PATCH_ID but missing from installedIDs count
     * as rolled back. For each, the SIDs still recorded are listed. An empty result means nothing
     * to report.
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
        // removeAll changes onlineIdList in place; notInstalledOnlineIDs is the same list under
        // another name.
        onlineIdList.removeAll(installedIDs);
        notInstalledOnlineIDs = onlineIdList;

        for(int i = 0; notInstalledOnlineIDs != null && i < notInstalledOnlineIDs.size(); i++){
            String id = (String)notInstalledOnlineIDs.get(i);
            // install=false with an empty nodeName makes missing data give an empty string.
            // Cluster nodes are still included.
            String sidInfo = getInstancesPatched(oracleHomePath, id, false, "");
            if(sidInfo != null && !sidInfo.equals("")) {
                buff.append("\n   Patch ID : " + id);
                buff.append("\n   Instances:");
                buff.append("\n     " + sidInfo);
                buff.append("\n");
            }
        }

        StringBuffer tag = new StringBuffer("");
        // The heading is added only when at least one patch produced lines.
        if(!buff.toString().equals("")){
            tag.append("\nList of Instances patched for the following rolled back online patch(es):");
        }

        tag.append(buff);

        return tag.toString();
    }

    /**
     * Reads the whole file in 1024-character chunks using the platform's default character set.
     * Open and read failures become unchecked exceptions; a failure to close is only logged.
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
        // Returns the ptlpatch command from OPatchProperty; any exception is passed on unchanged.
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
     * Returns the SQL properties of the given patch, or null when the file is missing, unreadable
     * or fails to load.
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

    /**
     * Returns the home's online patch properties, or null when the file is missing, unreadable or
     * fails to load. Callers use null to mean no online patch data.
     */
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
     * Existence and readability are checked on f, but the stream is opened on filePath, so both
     * must name the same file.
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
     * Rewrites the home's online property file from p, but only if the file already exists; this
     * method never creates it. Properties.store also writes a timestamp comment line. Write
     * failures become a warning that names the node.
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
     * Records the SIDs for nodeName under "<patchID>_ONLINE_SID", in front of any SIDs already
     * there, and adds patchID to PATCH_ID when absent. A missing property file throws; an
     * unwritable one only warns.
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
        // A SID counts for this node when its node entry equals nodeName, or is blank while
        // nodeName is the local node. dbNodes must be at least as long as the SID array.
        for(int sidCount=0; sidCount<sidArray.length; sidCount++){
            String localNode = OPatchEnv.getLocalNode();
            if(dbNodes[sidCount].equals(nodeName)){
                sidValue.append(sidArray[sidCount]);
                sidValue.append(",");
            } else if(dbNodes[sidCount].equals("") && nodeName.equals(localNode)){
                sidValue.append(sidArray[sidCount]);
                sidValue.append(",");
            }
        }
        // Strips the trailing comma left by the loop; e.g. "db1,db2," becomes "db1,db2".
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
        // New SIDs come first, then the old ones. Repeats are not removed here;
        // getInstancesPatched removes them for display.
        if(!oldSids.equals("")){
            sidValue.append(",");
            sidValue.append(oldSids);
        }

        // Both names refer to the loaded Properties object, so the updates below change it in
        // place.
        newOnlineProp = oldOnlineProp;
        // A PATCH_ID of "unknown" is treated like an empty one and replaced by this ID alone.
        if(patchIDs == null || patchIDs.equals("") || patchIDs.equals("unknown")){
            newOnlineProp.setProperty("PATCH_ID", patchID);
        } else {
            String existingIDs = patchIDs;
            buff = new StringBuffer(existingIDs);

            String pattern1 = "," + patchID + ",";
            String pattern2 = "," + patchID;
            String pattern3 = patchID + ",";
            String pattern4 = patchID;

            boolean addPatchID = true;
            // Checks for the patterns ",id,", ",id" and "id," as substrings of the stored list, or
            // for the bare ID when the list has no comma. Any hit means the ID is not appended
            // again.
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

        // Writing happens only if the file exists. The in-memory object already holds the changes
        // either way.
        String onlinePropertyFilePath = OPatchEnv.getOnlinePropertyFilePath(oracleHomePath);
        // check if online property file is setup
        File f = new File(onlinePropertyFilePath);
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
     * For each online patch, removes the SIDs that belong to nodeName from its stored list and
     * writes the file again after each patch. A null property set is logged and skipped for every
     * patch.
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
                // SIDs with a null node entry are ignored; a blank node entry counts as local.
                if(dbNodes[j] == null){
                    continue;
                }
                if(dbNodes[j].equals(nodeName)){
                    rollbackSet.add(dbSids[j]);
                } else if(dbNodes[j].equals("") && localNode.equals(nodeName)){
                    rollbackSet.add(dbSids[j]);
                }
            }
            // With no SIDs known for this node, the stored list is left unchanged.
            if(rollbackSet.size() == 0){
                // no SIDs known for this node, so leave the saved list as it is
                continue;
            }
            // removeAll drops every occurrence, so a SID stored twice is removed completely.
            appliedSet.removeAll(rollbackSet);
            // now again create correct string representing the SIDs as comma separated list

            StringBuffer newSids = new StringBuffer("");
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
     * Writes p to the patch's SQL property file, but only if that file exists. A SID value already
     * stored is carried over unless the new properties set RUNSQL to true. A missing RUNSQL reads
     * as false through Boolean.valueOf, so the stored SIDs are kept.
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
     * Removes from the stored SID list every SID whose node is the local node or blank, and writes
     * the file back if it exists. A missing or unreadable file leaves everything as it is.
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

            // With no local SIDs known, nothing is removed and the file is not rewritten.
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

/**
 * Static helpers used during a patch session: merging make actions, confirming non-restorable or
 * non-rollbackable steps, prerequisite and post-apply verification, storage cleanup and running
 * sql scripts.
 */
  // generate MasterPatch final -- pieces the partial RAC files together
  public static void createMPFinal(String oracleHomePath,
		      		String cookedPatchID,
		      		PatchObject[] patchObjects)
    throws IOException
  {
    // Checks its inputs and honours the create-RAC-file flag, then delegates to
    // RacFileCreator.mergeMakeActions. patchObjects must not be null, since its length is read
    // before checkArrayForNull runs. A null element is reported as IOException, matching the
    // declared exception type.
    StringBuffer buff = new StringBuffer("createMPFinal()");
    OLogger.debug(buff);

    if (patchObjects.length ==0 ||
	cookedPatchID == null ||
	cookedPatchID.equals("")) 
    {
      buff = new StringBuffer("createMPFinal: null or blank cooked patch ID.");
      OLogger.debug(buff);
      throw new IOException(buff.toString());
    }

    try
    {
      //Check that patchObjects elements are not null.
      checkArrayForNull("PatchObject", patchObjects);
    }
    catch(NullPointerException e)
    {
      //Rethrow the failure as an IOException.
      IOException ioe = new IOException(e.getMessage());
      // The IOException reuses the message and stack trace of the null-element error.
      ioe.setStackTrace(e.getStackTrace());
      throw ioe;
    }

    // user requested don't generate RAC files.
    boolean createRacFile = OPatchEnv.isCreateRacFile();
    // When the user asked for no RAC files, the method returns without merging. The notice is
    // printed only for homes whose model code is not 2.
    if(createRacFile == false)
    {
      // only report the skipped generation when the home's patching
      // model code is not 2
      int	homePatchingModel = PatchingModel.returnModelCode(oracleHomePath);
      if (homePatchingModel != 2)
      {
        buff = new StringBuffer("Users request no RAC file generation.  Do not create MP files.");
        OLogger.println(buff.toString());
      }

      return;
    }

    try
    {
      buff = new StringBuffer(" generating merged make commands for ");
      buff.append(cookedPatchID);
      OLogger.debug(buff);
      RacFileCreator.mergeMakeActions(oracleHomePath, cookedPatchID, patchObjects);

    } catch (IOException e)
    {
      buff = new StringBuffer
	       ("createMPFinal() failed to generate final make " +
	       "file: ");
      buff.append(e.getMessage());
      OLogger.debug(buff);

      // A merge failure is logged at debug level and then passed on unchanged.
      throw e;
    }
    return;
  }

  /**
   * Lists the backup description of each action that cannot be restored, warns, and asks the user
   * with a default of No. Declining throws with message OUI-67163; agreeing returns so the caller
   * can go on. Null array entries are skipped.
   */
  static void promptUserForNonRestorableActions(String oracleHomePath,
						String patchID,
						String cookedPatchID,
						String caller,
						Restorable[] nonRestorableActions
						)
    throws RuntimeException
  {
    StringBuffer buff = new StringBuffer
	      ("OPatchSessionHelper::promptUserForNonRestorableActions.");
    OLogger.debug(buff);

    buff = new StringBuffer();
    for(int i=0; i<nonRestorableActions.length; i++)
    {
       Object obj = nonRestorableActions[i];
       if(obj == null || !(obj instanceof Restorable))
	continue;

      Restorable ra = (Restorable) obj;
      String desc = ra.getBackupForRestoreDesc(oracleHomePath,
					       cookedPatchID);
      buff.append(desc);
      buff.append("\n");
    }

    OLogger.warn("OUI-67084", new Object[]{caller, patchID, buff.toString()});
    String tmpS = OLogger.getString("OUI-67163", new Object[]{caller,
							      patchID,
							      buff.toString()
							      });

    boolean ignoreBackupError = OPatchEnv.proceedWithOperationDefaultNo
          (new StringBuffer());
    if(!ignoreBackupError)
      throw new RuntimeException(tmpS);
  }

    /**
     * Same flow for actions that cannot be rolled back. Each description includes the owning
     * component when the action is a PatchAction. Declining throws with message OUI-67164.
     */
    static void promptUserForNonRollbackableActions(String oracleHomePath,
					String patchID,
					String cookedPatchID,
					String caller,
					Rollbackable[] nonRollbackableActions
					)
    throws RuntimeException
  {

	StringBuffer buff = new StringBuffer
      ("OPatchSessionHelper::promptUserForNonRollbackableActions().");
    OLogger.debug(buff);

    buff = new StringBuffer();
    for(int i=0; i<nonRollbackableActions.length; i++)
    {
       Object obj = nonRollbackableActions[i];
       if(obj == null || !(obj instanceof Rollbackable))
        continue;

      Rollbackable ra = (Rollbackable) obj;
      String owningComp = "";
      if (obj instanceof PatchAction)
      {
          PatchAction pa = (PatchAction)obj;
          owningComp = pa.getOwningComponentDesc();
      }

      String desc = ra.getRollbackableDesc(oracleHomePath,
					       owningComp);
      buff.append(desc);
      buff.append("\n");
    }

    //Print the warning to terminal.
    OLogger.println("\n--------------------------------------------------------------------------------");
    OLogger.warn("OUI-67088", new Object[]{caller, patchID, buff.toString()});
    String tmpS = OLogger.getString("OUI-67164", new Object[]{caller,
                                                              patchID,
                                                              buff.toString()
							      });

    boolean ignoreBackupError = OPatchEnv.proceedWithOperationDefaultNo
          (new StringBuffer());
    if(!ignoreBackupError)
      throw new RuntimeException(tmpS);

  }

  /**
   * Throws a NullPointerException when the given array is null or
   * has a null element.
   */
  public static void checkArrayForNull(String arrayType,
				       Object[] array)
    throws NullPointerException
  {
    // Throws NullPointerException with "Array of <type> is null", or "Array of <type> has a null
    // element at index <i>" for the first null found. Example: "Array of PatchObject has a null
    // element at index 2".
    StringBuffer buff = new StringBuffer("Array of ");
    buff.append(arrayType);
    if(array == null)
    {
      buff.append(" is null");
      throw new NullPointerException(buff.toString());
    }

    for(int i=0; i<array.length; i++)
    {
      if(array[i] == null)
      {
        buff.append(" has a null element at index ");
        buff.append(i);
	throw new NullPointerException(buff.toString());
      }
    }

  }
  /**
   * Runs checkApplicableProduct for one patch. FAILED and NOT_EXECUTED both throw
   * PrereqFailedException with the result text; any other status passes.
   */
  public static void performPatchApplicableProductPrereq
    (String oracleHomePath, PatchObject patchObject)
    throws PrereqFailedException
  {

    // patch needs to be checked for applicable product
    // before being applied to a product
    OLogger.log(OLogger.FINE, "Running Prerequisite check \"CheckApplicableProduct\"...\n");

    PrereqResult resObj = PrereqAPI.checkApplicableProduct(oracleHomePath, patchObject);
    StringBuffer buff = new StringBuffer
      ("OPatch checks if the patch is applicable on this home product type");

    OLogger.debug(buff);

    if (resObj.getResult() == PrereqResult.ExecuteStatus.FAILED)
    {
      buff = new StringBuffer("Prerequisite check \"CheckApplicableProduct\" failed.\n");
      buff.append(resObj.toString());
      buff.append("\n");
      throw new PrereqFailedException(buff.toString());
    }

    if (resObj.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED)
    {
      buff = new StringBuffer("Prerequisite check \"CheckApplicableProduct\" could not be executed.\n");
      buff.append(resObj.toString());
      buff.append("\n");
      throw new PrereqFailedException(buff.toString());
    }
  }

  /**
   * set file encoding that machine is using to given Transformer
   *
   *  @param trans : Transformer object which requires encoding to be set
   *  @param inFilePath : a File path to which encoding has been set
   */
  public static void setFileEncodingValue ( Transformer trans,
                                            String inFilePath )
  {

    // If Transformer object is not given, simply return
    if ( trans == null )
      return;

    // The JVM's file.encoding becomes the transformer's output encoding. When the property is
    // absent or empty, the transformer keeps its own default and the gap is logged.
    String defaultEncodingName = System.getProperty ("file.encoding");

    // If defaultEncodingName is null or empty, no encoding will be set to Transformer
    if ( defaultEncodingName == null || defaultEncodingName.equals ("") )
    {
      OLogger.printlnOnLog ( OLogger.INFO, "Failed to get Encoding Value from machine before writing " + inFilePath );
      return;
    }

    OLogger.printlnOnLog ( OLogger.INFO, "Registered Encoding value is : " + defaultEncodingName + " for the " + "file " + inFilePath );

    // Registers encoding name to Transformer object
    trans.setOutputProperty ("encoding", defaultEncodingName );

    return;

  }  // setFileEncodingValue

  /**
   * remove the scratch and backup directories related to a specified patch ID
   *
   * @param cookedPatchID - the patch ID in question
   */
  public static void cleanupPatchStorage(String oracleHomePath,
					 String cookedPatchID)
  {
    // Deletes the scratch and backup directories under the patch's storage directory, each only if
    // it exists.
    StringBuffer backup = new StringBuffer
        (OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath, cookedPatchID));
    backup.append (File.separator);
    StringBuffer scratch = new StringBuffer (backup.toString());
    scratch.append ("scratch");
    backup.append ("backup");
    File f = new File (scratch.toString());
    boolean debug = true;
    if (f.exists())
      SystemCall.deleteRecurse(oracleHomePath, cookedPatchID, f, debug);

    f = new File (backup.toString());
    if (f.exists())
      SystemCall.deleteRecurse(oracleHomePath, cookedPatchID, f, debug);

    return;
  }


	// returns the unique applicable "re-link" actions in the "patchObjects"
  public static MakeAction[] getIncludedMakeActions(String oracleHomePath,
    PatchObject[] patchObjects)
  {
    // Collects the make actions that applied successfully and are applicable to this home, across
    // every component of every patch. Duplicates by equals are kept once, in first-seen order, and
    // their make targets are logged. Null or empty input returns an empty array.
    StringBuffer buff = new StringBuffer
	      ("OPatchSessionHelper::getIncludedMakeAction()");
    OLogger.debug(buff);
    ArrayList orderedList = new ArrayList();
    int size = (patchObjects != null ? patchObjects.length : 0);
    MakeAction[] includedMakeActions = new MakeAction[0];

    if(size == 0)
    {
      buff = new StringBuffer("PatchObject array is null or of size 0");
      OLogger.debug(buff);
      return includedMakeActions;
    }

    // the skipped duplicate re-links
    ArrayList skipList = new ArrayList();

    for(int i=0; i<size; i++)
    {
      PatchObject patchObject = patchObjects[i];
      String patchLoc = patchObject.getPatchLocation();
      PatchComponent[] pcs = patchObject.getIncludedPatchComponents();

      for(int j=0; j<pcs.length; j++)
      {
	PatchComponent pc = pcs[j];
	PatchAction[] pas = patchObject.getPatchActionsForComponent(pc);
	for(int k=0; k<pas.length; k++)
	{
	  PatchAction pa = pas[k];
	  // Only actions that are both MakeAction and Applicable, and that report isAppliedOK, are
	  // considered.
	  if(pa instanceof MakeAction && pa instanceof Applicable &&
	     pa.isAppliedOK())
	  {

	    MakeAction ma = (MakeAction) pa;
	    Applicable app = (Applicable) pa;
	    if (app.applicable(oracleHomePath,
	      patchLoc))
	    {
		// add only unique actions
		if (!orderedList.contains (ma))
		  orderedList.add (ma);
		else		// put in skipList instead
		  skipList.add (ma);
	    }
	  }
	}
      }
    }

    size = orderedList.size();
    includedMakeActions = new MakeAction[size];

    // The elements are rechecked while copying into the typed array; a non-MakeAction throws.
    for (int i = 0; i < size; i++)
    {
      Object obj = orderedList.get(i);

      if(!(obj instanceof MakeAction))
      {
	buff = new StringBuffer
                ("MergedPatchObject::getIncludedMakeActions() :");
	buff.append("failed to retrieve MakeAction.");
	throw new RuntimeException(buff.toString());
      }

      includedMakeActions[i] = (MakeAction)obj;
    }

    if (skipList.size() > 0)
    {
      StringBuffer msg = new StringBuffer ("The following re-links will ");
      msg.append ("eventually be skipped because they are duplicates: ");

      for (int i = 0; i < skipList.size(); i++)
      {
	Object obj = skipList.get (i);
	if (obj instanceof MakeAction)
	{
	  MakeAction ma = (MakeAction) obj;
	  msg.append (ma.getMakeTarget()).append (", ");
	}
      }
      OLogger.printlnOnLog (msg.toString());
    }

    return includedMakeActions;
  }


  // returns false if any of the given actions failed verification
  public static boolean verifyPatchAction(String oracleHomePath,
    String patchLoc,
    ArrayList copyActionToVerify,
    ArrayList jarActionToVerify,
    ArrayList arActionToVerify,
    ArrayList pluginActionToVerify,
    ArrayList makeActionToVerify,
    IIPMReadServices readServices
    ) throws IOException
  {
    // Verifies copy, jar, archive and plugin actions for one patch. It counts failures by kind,
    // removes each kind's verify directory when that kind had no failures, and logs a SEVERE count
    // per failing kind. Returns false if anything failed.
    ArrayList failAction = new ArrayList();
    int size = copyActionToVerify.size();;
    boolean ok = true;

    if(size > 0)
    {
      OLogger.log(OLogger.FINE, "\n   verifying copy files.");
      OLogger.printlnOnLog("   verifying " + size + " copy files.");
      for(int i=0; i<size; i++)
      {
        CopyAction ca = (CopyAction)copyActionToVerify.get(i);
        ok = ca.verify(oracleHomePath, patchLoc);
        if(!ok)
        {
          failAction.add(ca);
        }
      }
    }

    size = jarActionToVerify.size();
    // JarActionHelper.verify runs even when no jar action is listed, and returns results keyed by
    // class name. An action with no entry in the map counts as passed.
    HashMap result = JarActionHelper.verify(oracleHomePath, patchLoc);


    if(size > 0)
    {
      for(int i=0; i<jarActionToVerify.size(); i++)
      {
        JarAction ja = (JarAction) jarActionToVerify.get(i);
        StringBuffer buff = new StringBuffer("Verifying Jar Action: ");
        buff.append(ja.toString());
        OLogger.log(OLogger.FINEST, buff.toString());
        Boolean rs = (Boolean) result.get(ja.getClassName());
        if (rs != null && !rs.booleanValue())
          failAction.add(ja);
      }
    }

    size = arActionToVerify.size();
    if(size > 0)
    {
      OLogger.log(OLogger.FINE, "\n   verifying archive files.");
      OLogger.printlnOnLog("   verifying " + size + " archive files.");
      // Archive actions are first grouped by archive path through club, which changes the holder
      // objects; each action is then verified on its own.
      HashMap archives = new HashMap();
      for(int i=0; i<arActionToVerify.size(); i++)
      {
        ArchiveAction aa = (ArchiveAction) arActionToVerify.get(i);
        String archive = aa.getRelativeArchivePath();
        if(archives.containsKey(archive))
        {
          ArchiveAction tmp = (ArchiveAction)archives.get(archive);
          tmp.club(aa);
        }
        else
        {
          archives.put(archive, aa);
        }
      }
      for(int i=0; i<arActionToVerify.size(); i++)
      {
        ArchiveAction aa = (ArchiveAction) arActionToVerify.get(i);
        ok = aa.verify(oracleHomePath, patchLoc);
        if(!ok)
        {
          // a size difference of 4 on these platforms is a known issue:
          // warn instead of recording a failure
          boolean needToRecord = true;

          // A size difference of exactly 4 on three listed platform IDs is reported as a known
          // issue, not as a failure.
          long arSizeDiff = aa.getSizeDiff();
          if(arSizeDiff == 4)
          {
            int currentPlatformValue =  PatchObjectUtil.getARU_ID(oracleHomePath, readServices);
            if (currentPlatformValue == 23 || currentPlatformValue == 173 || currentPlatformValue == 267 )
            {
              String msg = "Verification of 'ar' actions failed. This is a known issue for this platform."
                + " Please check the note 353150.1 on \"https://support-portal.example\" for further information.";
              OLogger.printlnOnLogAndVerbose(msg);
              needToRecord = false;
            }
          }

          // Reseting the Sizediff value back to 0
          aa.setSizeDiff(0);

          if(needToRecord)
            failAction.add(aa);
        }
      }
    }

    size = pluginActionToVerify.size();
    if(size > 0)
    {
      OLogger.log(OLogger.FINE, "\n   verifying plugin actions.");
      OLogger.printlnOnLog("   verifying " + size + " plugin actions.");
      for(int i=0; i<pluginActionToVerify.size(); i++)
      {
        Verifiable va = (Verifiable)pluginActionToVerify.get(i);
        ok = va.verify(oracleHomePath, patchLoc);
        if(!ok)
          failAction.add(va);

      }
    }

    size = failAction.size();

    int nCopyFail = 0;
    int nJarFail = 0;
    int nArchiveFail = 0;
    int nPluginFail = 0;
    if(size > 0)
    {
      // The instanceof order decides the bucket. A CopyAction that also implements Verifiable
      // counts as a copy failure, not a plugin failure.
      for(int i=0; i<size; i++)
      {
        Object obj = failAction.get(i);
        if(obj instanceof CopyAction)
          nCopyFail++;
        else if(obj instanceof JarAction)
          nJarFail++;
        else if(obj instanceof ArchiveAction)
          nArchiveFail++;
        else if(obj instanceof Verifiable)
          nPluginFail++;
      }
    }

    // Cleanup runs before the failure report and depends only on the jar and archive counts.
    cleanupPatchStorageVerify(oracleHomePath, nJarFail, nArchiveFail);

    if(size > 0)
    {
      if(nCopyFail > 0)
      {
        StringBuffer buff = new StringBuffer("There are ");
        buff.append(nCopyFail);
        buff.append(" copy files under ORACLE_HOME that are not patched.");
        OLogger.log(OLogger.SEVERE, buff.toString());
      }
      if(nJarFail > 0)
      {
        StringBuffer buff = new StringBuffer("There are ");
        buff.append(nJarFail);
        buff.append(" jar files under ORACLE_HOME that are not patched.");
        OLogger.log(OLogger.SEVERE, buff.toString());
      }
      if(nArchiveFail > 0)
      {
        StringBuffer buff = new StringBuffer("There are ");
        buff.append(nArchiveFail);
        buff.append(" archive files under ORACLE_HOME that are not patched.");
        OLogger.log(OLogger.SEVERE, buff.toString());
      }
      if(nPluginFail > 0)
      {
        StringBuffer buff = new StringBuffer("There are ");
        buff.append(nPluginFail);
        buff.append(" plugin actions that are not performed properly.");
        OLogger.log(OLogger.SEVERE, buff.toString());
      }

      return false;
    }
    else
      return true;

  }

  /**
   * remove the jar and archive verify directories when their
   * verification had no failures
   */
  private static void cleanupPatchStorageVerify(String oracleHomePath,
          int nJarFail,
          int nArchiveFail)
  {
    // we can remove jar creation dir
    // whose basepath is coded in variable called cleanDir
    try
    {
      // The two verify directories are removed independently, and any Throwable is ignored, so
      // cleanup never changes the verification result.
      if (nJarFail == 0)
      {
        String cleanDir =
          OPatchEnv.getPatchStorageVeirifyDirectoryPathForJar(oracleHomePath);
        String verifyDir = "verify";
        File dirToDelete = new File(cleanDir);

        StringBuffer buff = new StringBuffer("Cleaning up \"");
        buff.append(dirToDelete);
        buff.append("\" under \"");
        buff.append(oracleHomePath);
        buff.append("\", \"");
        buff.append(verifyDir);
        buff.append("\".");

        OLogger.log(OLogger.FINE, buff.toString());
        SystemCall.deleteRecurse(oracleHomePath, verifyDir, dirToDelete, true);
      }
    }
    catch (Throwable t)
    { }

    // we can remove archive creation dir
    // whose basepath is coded in variable called cleanDir
    try
    {
      if (nArchiveFail == 0)
      {
        String cleanDir =
          OPatchEnv.getPatchStorageVeirifyDirectoryPathForArchive(
              oracleHomePath);
        String verifyDir = "verify";
        File dirToDelete = new File(cleanDir);

        StringBuffer buff = new StringBuffer("Cleaning up \"");
        buff.append(dirToDelete);
        buff.append("\" under \"");
        buff.append(oracleHomePath);
        buff.append("\", \"");
        buff.append(verifyDir);
        buff.append("\".");

        OLogger.log(OLogger.FINE, buff.toString());
        SystemCall.deleteRecurse(oracleHomePath, verifyDir, dirToDelete, true);
      }
    }
    catch (Throwable t)
    { }

    return;
  }

	/**
	 * remove patch unzip area
	 *
	 */
	public static void cleanupPatchUnzipArea()
	{
		try
		{
			// Nothing is done when no unzip location is set; any failure while deleting is
			// swallowed.
			String path = OPatchEnv.getPatchUnzipLocation();
			if(path == null || path.equals(""))
			{
				// nothing to do
				return;
			}

			StringBuffer buff = new StringBuffer("Cleaning up the directory : \"");
			buff.append(path).append("\"...");
			OLogger.debug(buff);

			deleteRecurse(path);
		}
		catch(Exception e)
		{
			// do not propagate this exception as
			// it has no effect on success/failure
			// of op operation.
			// just ignore it.
		}
	}

	/**
	 * remove archive unzip area
	 *
	 */
	public static void cleanupUnzipActionArea()
	{
		try
		{
			// The area is "unzip_action" under the patch storage directory of the current home.
			String path = OPatchEnv.getPatchStorageDirectoryPath(OPatchEnv.getOracleHome()) +
			File.separator +"unzip_action";
			if(path == null || path.equals(""))
			{
				// nothing to do
				return;
			}

			StringBuffer buff = new StringBuffer("Cleaning up the directory : \"");
			buff.append(path).append("\"...");
			OLogger.debug(buff);

			deleteRecurse(path);
		}
		catch(Exception e)
		{
			// do not propagate this exception as
			// it has no effect on success/failure
			// of op operation.
			// just ignore it.
		}
	}

  /**
	 * executes a sql script on each local db instance
	 *
	 * @param sqlFilePath : the location of sql script in question
	 *
	 * @throws RuntimeException if fails any task
	 */
	public static void runSqlScript(String sqlFilePath, boolean sqlMigrate)
		throws RuntimeException
	{
		// Runs the script on each database SID that belongs to the local node or has no node, but
		// only when -sql was given and system writes are allowed. Each database is started first.
		// The first failure throws with the SID and script in the message, so later SIDs are not
		// run.
		StringBuffer buff = new StringBuffer
			("OPatchSessionHelper::runSqlScript()");
		OLogger.debug(buff);


		if (OPatchEnv.isRunSql() == false) 		// no -sql
		{
			return;
		}

		// proceed to run sql script
		// as system rule allows
		// check if need to proceed further
		if (Rules.SystemWrite_continue())
		{
			String[] dbSids = OPatchEnv.getDBSIDs();
			String[] dbUsers = OPatchEnv.getDBUsers();
			String[] dbPasswds = OPatchEnv.getDBPasswds();
			String[] dbNodes = OPatchEnv.getDBNodes();

			// With SQL execution on, at least one SID is required.
			if(dbSids == null || dbSids.length < 1)
			{
				throw new RuntimeException
					("Custom sql script execution : Database SIDs are not provided.");
			}

			String localNode = OPatchEnv.getLocalNode();

			// execute each sql script on each db instance
			for(int sidIter=0; sidIter<dbSids.length; sidIter++)
			{
				// A null or empty node entry counts as local; any other node name is skipped here.
				if(dbNodes[sidIter] != null && !dbNodes[sidIter].equals("") &&
				   !dbNodes[sidIter].equals(localNode))
					// skip non-local node
					continue;

				SystemCall.ExecReturn ret = null;
				String oracleHomePath = OPatchEnv.getOracleHome();
				try
				{
					// bring the db instance up
					boolean startupStatus = SQLUtilities.startupDB(oracleHomePath,
																												OPatchEnv.isSqlMigrate(),
																												dbUsers[sidIter],
																												dbPasswds[sidIter],
																												dbSids[sidIter]);
					if(!startupStatus)
					{
						throw new RuntimeException("Unable to startup the DB \"" +
							dbSids[sidIter] + "\"");
					}

					ret = SQLUtilities.runSqlScript(oracleHomePath,
																					sqlFilePath,
																					dbUsers[sidIter],
																					dbPasswds[sidIter],
																					dbSids[sidIter]);
				}
				catch(Exception e)
				{
					buff = new StringBuffer(e.getMessage());
					OLogger.debug(buff);
					buff.append("\n");
					buff.append("Failed to execute the sql script \"").
					append(sqlFilePath).append("\"").append(" on db instance \"").
					append(dbSids[sidIter]).append("\"");
					throw new RuntimeException(buff.toString(), e);
				}
			}
		}
	}


    /**
     *      To delete the directory
     */
    public static void deleteRecurse(String pathToBeDeleted)
    {
        // Deletes a file, or a directory tree depth-first, logging each path. In report mode
        // nothing is deleted, but since ok stays true every path is still logged as deleted. A
        // path that does not exist returns quietly.
        boolean ok = true;

        StringBuffer tmpSb = new StringBuffer();
        File fpToBeDeleted = new File(pathToBeDeleted);

        if (!fpToBeDeleted.exists())
        {                                              /*no such file */
             return;
        }
        if (!fpToBeDeleted.isDirectory())
        {                                              /* if its a file */
            if (!OPatchEnv.isReport())
            {
                ok = fpToBeDeleted.delete();
            }
            if (!ok)
            {
               OLogger.printlnOnLogAndVerbose("File \"" + pathToBeDeleted + "\" could not be deleted");
            }
            else
            {
               OLogger.printlnOnLogAndVerbose(
                          "Deleted the file \"" + pathToBeDeleted + "\"");
            }
            return;
        }
        if (fpToBeDeleted.isDirectory())
        {               /* if directory */

            File[] lfiles = fpToBeDeleted.listFiles();
            File tmpF = null;

            for (int i = 0; i < lfiles.length; i++)
            {
                // Children are visited by path string, so each level is checked again for
                // existence and type.
                tmpSb = new StringBuffer(fpToBeDeleted.toString());
                tmpSb.append(File.separator);
                tmpSb.append(lfiles[i].getName());
                deleteRecurse(tmpSb.toString());
            }
            if (!OPatchEnv.isReport())
            {
                ok = fpToBeDeleted.delete();
            }
            if (!ok)
            {
                OLogger.printlnOnLogAndVerbose(
                          "Directory \"" + pathToBeDeleted + "\" could not be deleted (FAILURE)");
            }
            else
            {
                OLogger.printlnOnLogAndVerbose(
                          "Deleted the directory \"" + pathToBeDeleted + "\"");
            }
            return;
        }
    }

    /**
     *      To delete contents of a directory except a few
     */
    public static void emptyDirectory(String pathToBeDeleted, boolean isRoot, List filter)
    {
        // Deletes what lies under pathToBeDeleted except directories whose own name is in filter,
        // which are kept with their contents. The root itself is kept when isRoot is true. Files
        // are deleted even if their names are in filter, since only directories are tested.
        // Example: filter ["logs"] keeps root/logs and removes everything else.
        boolean ok = true;

        StringBuffer tmpSb = new StringBuffer();
        File fpToBeDeleted = new File(pathToBeDeleted);

        if (!fpToBeDeleted.exists())
        {   /* no such file */
             return;
        }

        if (!fpToBeDeleted.isDirectory())
        {         /* if its a file */
            ok = fpToBeDeleted.delete();
            if (!ok)
            {
               OLogger.printlnOnLogAndVerbose("File \"" + pathToBeDeleted + "\" could not be deleted");
            }
            else
            {
               OLogger.printlnOnLogAndVerbose("Deleted the file \"" + pathToBeDeleted + "\"");
            }
           return;
        }

        if (fpToBeDeleted.isDirectory())
        {  /* if directory */
           if(!filter.contains(fpToBeDeleted.getName()))
           {
              File[] lfiles = fpToBeDeleted.listFiles();
              File tmpF = null;

              for (int i = 0; i < lfiles.length; i++)
              {
                  tmpSb = new StringBuffer(fpToBeDeleted.toString());
                  tmpSb.append(File.separator);
                  tmpSb.append(lfiles[i].getName());
                  // Recursion passes isRoot=false, so everything beneath the root can be removed.
                  // A parent of a kept directory stays non-empty, its delete fails, and that is
                  // logged as a failure.
                  emptyDirectory(tmpSb.toString(), false, filter);
              }
              if(!isRoot)
                 ok = fpToBeDeleted.delete();
              if (!ok)
              {
                 OLogger.printlnOnLogAndVerbose(
                           "Directory \"" + pathToBeDeleted + "\" could not be deleted (FAILURE)");
              }
              else
              {
                 OLogger.printlnOnLogAndVerbose("Deleted the directory \"" + pathToBeDeleted + "\"");
              }
           }
           return;
        }
    }

    /**
     *   Run prereqs for rollbackPatch
     */
    public static void runRollbackPrereqs(
          String oracleHomePath,
          PatchObject[] rbPatchObjects) throws PrereqFailedException
    {
        // Runs the rollback checks in a fixed order. Each check records its result in the report,
        // and on FAILED or NOT_EXECUTED sets the session error code and throws
        // PrereqFailedException. The first failing check stops the chain.
        StringBuffer buff = new StringBuffer();

        // The patch objects are converted to inventory entries once, for the checks that take
        // OneOffEntry arrays.
        OneOffEntry[] rbOneOffs = new OneOffEntry[rbPatchObjects.length];

        for(int i=0; i< rbPatchObjects.length; i++){
            rbOneOffs[i] = rbPatchObjects[i].toOneOffEntry(oracleHomePath);
        }

        OLogger.printlnOnLog("\nRunning prerequisite checks...");

        if (Rules.SystemWrite_continue())
        {
            OLogger.log(OLogger.FINE,"\nRunning prerequisite check \"CheckForInputValues\" ..." );
            PrereqResult chkRes = PrereqAPI.checkForInputValues(oracleHomePath,
                                                  rbOneOffs);
            OUSession.addPrereqResultToReport(OPatchPatchPrereq.CHECK_FOR_INPUT_VALUES, chkRes);
            if(chkRes.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED || chkRes.getResult() == PrereqResult.ExecuteStatus.FAILED)
            {
                OPatchStateManagerFactory.getInstance().setErrorCode(35);
                buff = new StringBuffer("Prerequisite check \"CheckForInputValues\" failed.");
                buff.append(chkRes.toString());
                OLogger.println(buff.toString());
                throw new PrereqFailedException("Prerequisite check \"CheckForInputValues\" failed.");
            } else
            {
                OLogger.log(OLogger.FINE,"Input values is present for the all the actions of the given patches." );
            }
        }

        // The database-instance check runs only when at least one patch being rolled back is an
        // online patch.
        if (Rules.SystemWrite_continue() && hasHotPatch(new PrereqSet(rbOneOffs)))
        {
            OLogger.log(OLogger.FINE,"\nRunning prerequisite check \"CheckDBInstanceUp\" ...");
            PrereqResult chkRes =
                    PrereqAPI.checkDBInstanceUp(oracleHomePath, false);
            OUSession.addPrereqResultToReport(OPatchPatchPrereq.CHECK_DB_INSTANCE_UP, chkRes);
            if(chkRes.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED || chkRes.getResult() == PrereqResult.ExecuteStatus.FAILED)
            {
                OPatchStateManagerFactory.getInstance().setErrorCode(36);
                buff = new StringBuffer("Prerequisite check \"CheckDBInstanceUp\" failed.");
                buff.append(chkRes.toString());
                OLogger.println(buff.toString());
                throw new PrereqFailedException("Prerequisite check \"CheckDBInstanceUp\" failed.");
            } else
            {
                OLogger.log(OLogger.FINE,"The specified DB Instances are up and running." );
            }
        }

        if (Rules.SystemWrite_continue())
        {
            OLogger.log(OLogger.FINE,"\nRunning prerequisite check \"CheckSystemCommandAvailable\" ...");
            // Commands are checked per patch, and the first patch that fails stops the loop.
            for (int i = 0; i < rbPatchObjects.length; i++)
            {
                PrereqResult sysCmdRes =
                    PrereqAPI.checkSystemCommandAvailable(oracleHomePath,
                                                          rbPatchObjects[i].toOneOffEntry(oracleHomePath),
                                                          rbPatchObjects[i].getExecutables(oracleHomePath));
                OUSession.addPrereqResultToReport(OPatchPatchPrereq.CHECK_SYSTEM_COMMANDS_AVAILABLE, sysCmdRes);
                if(sysCmdRes.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED || sysCmdRes.getResult() == PrereqResult.ExecuteStatus.FAILED)
                {
                    OPatchStateManagerFactory.getInstance().setErrorCode(37);
                    buff = new StringBuffer("Prerequisite check \"CheckSystemCommandAvailable\" failed.");
                    buff.append(sysCmdRes.toString());
                    OLogger.println(buff.toString());
                    throw new PrereqFailedException("Prerequisite check \"CheckSystemCommandAvailable\" failed.");
                } else
                {
                    OLogger.log(OLogger.FINE,"All the required system commands are present." );
                }
            }
        }

        // Skipped when OPATCH_NO_FUSER is set, when the home's instance is up, or for a DB home in
        // CAS phase 1. Patches flagged isSkipActiveFilesCheck are skipped one by one.
        if (Rules.SystemWrite_continue() && !OPatchEnv.isOPATCH_NO_FUSER()) // not enforced when OPATCH_NO_FUSER is set
        {
                // only when the home's instance is down, and not for a DB home in phase 1 of the CAS flow
                if(!OPatchEnv.isOhInstanceUp() &&
                        (!OPatchEnv.isDBHome(oracleHomePath) || !OPatchEnv.isCASFlow() || !OPatchEnv.isCASPhase1()))
                {
                    OLogger.log(OLogger.FINE,"\nRunning prerequisite check \"CheckActiveFilesAndExecutables\" ...");
                    for (int i = 0; i < rbPatchObjects.length; i++)
                    {
                        if (rbPatchObjects[i].isSkipActiveFilesCheck())
                        {
                            buff = new StringBuffer(rbPatchObjects[i].getPatchID());
                            buff.append(" : Prerequisite 'checkActiveFilesAndExecutables' is skipped for this patch.");
                            OLogger.debug(buff);
                        } else
                        {
                            PrereqResult activeFilesRes = PrereqAPI.checkActiveFilesAndExecutables(oracleHomePath, rbPatchObjects[i]);
                            OUSession.addPrereqResultToReport(
                                    OPatchPatchPrereq.CHECK_ACTIVE_FILES_AND_EXECUTABLES, activeFilesRes);
                            if (activeFilesRes.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED
                                    || activeFilesRes.getResult() == PrereqResult.ExecuteStatus.FAILED)
                            {
                                OPatchStateManagerFactory.getInstance().setErrorCode(41);
                                buff = new StringBuffer("Prerequisite check \"CheckActiveFilesAndExecutables\" failed.");
                                buff.append(activeFilesRes.toString());
                                OLogger.println(buff.toString());
                                throw new PrereqFailedException("Prerequisite check \"CheckActiveFilesAndExecutables\" failed.");
                            } else
                            {
                                OLogger.log(OLogger.FINE,"None of the executables are active." );
                            }

                        }
                    }
                }
        }

        if (Rules.OUIRead_continue() && Rules.SystemWrite_continue())
        {
            OLogger.log(OLogger.FINE,"\nRunning prerequisite check \"CheckRollbackSid\"...");
                                // set the localnode info if not set.
            if (!OPatchEnv.isLocal())
            {
                                IIPMReadServices readServices = IPM.INSTANCE.getReadServices();
                                Rac.RacType tempRacType = Rac.getInstance(readServices);
                OPatchEnv.setLocalNode(tempRacType.getLocalNode());
            }
            String[] dbSids = OPatchEnv.getDBSIDs();
            String[] dbNodes = OPatchEnv.getDBNodes();
            String localNode = OPatchEnv.getLocalNode();

            // Local SIDs are those whose node is the local node or blank; both arrays must have
            // matching lengths.
            HashSet sidInfo = new HashSet();
            for (int i=0; dbSids != null && dbNodes != null && i < dbSids.length; i++)
            {
               if((dbNodes[i].equals(localNode)) || (dbNodes[i].equals("")))
                   sidInfo.add(dbSids[i]);
            }

            boolean isWarn = false;

            for (int i = 0; i < rbPatchObjects.length; i++)
            {

              // SID checks apply only to online patches, or to all patches when -sql is given.
              if(!OPatchEnv.isRunSql() && !rbPatchObjects[i].isOnlinePatch())
              {
                 continue;
              }
              // The subset value is cleared before each check and read afterwards. A non-empty
              // value means the check reported SIDs that will not all be rolled back, so a warning
              // is shown.
              OPatchEnv.setSIDSubsetValue("");

                  PrereqResult sidCheck =  PrereqAPI.checkRollbackSid(oracleHomePath, rbPatchObjects[i], sidInfo, false);
                  OUSession.addPrereqResultToReport(
                          OPatchPatchPrereq.CHECK_ROLLBACK_SID, sidCheck);
                  if (sidCheck.getResult() == PrereqResult.ExecuteStatus.FAILED
                          || sidCheck.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED)
                  {
                      buff = new StringBuffer("Prerequisite check \"CheckRollbackSid\" failed.\n");
                      buff.append("\nPatch ID: " + rbPatchObjects[i].getPatchID() + "\n");
                      buff.append(sidCheck.toString());
                      OLogger.println(buff.toString());
                      PrereqFailedException pe = new PrereqFailedException(
                              "Prerequisite check \"CheckRollbackSid\" failed.");
                      throw (pe);
                  }

               String getSid = OPatchEnv.getSIDSubsetValue();

               if(!getSid.equals(""))
               {
                 OLogger.println("");
                 OLogger.println("PatchID: " + rbPatchObjects[i].getPatchID());

                 // Here we  display the warnings
                 if(rbPatchObjects[i].isOnlinePatch())
                 {
                         OLogger.warn("OUI-67287", new Object[] {getSid});
                         isWarn = true;
                 }
                 else
                 {
                         OLogger.warn("OUI-67264", new Object[] {getSid});
                         isWarn = true;
                 }
               }
           }

           // After any warning the user must confirm. With -force the default answer is Yes,
           // otherwise No; declining throws.
           if (isWarn)
           {
                 boolean yesNo = false;
                 if(OPatchEnv.isForce())
                 {
                    yesNo = OPatchEnv.proceedWithOperationDefaultYes(new StringBuffer(""));
                 }
                 else
                 {
                    yesNo = OPatchEnv.proceedWithOperationDefaultNo(new StringBuffer(""));
                 }
                 if(!yesNo)
                 {
                        PrereqFailedException pe = new PrereqFailedException(
                                "Prerequisite check \"CheckRollbackSid\" failed as per user request");
                    throw (pe);
                 }
                 OPatchEnv.setSIDSubsetValue("");
           }
        }

        if (Rules.OUIRead_continue() && Rules.SystemWrite_continue())
        {
            OLogger.log(OLogger.FINE,"\nRunning prerequisite check \"CheckRollbackable\" ...");
            PrereqResult fAppsResObj = null;
            // Patches are first checked as a group by the Fusion Apps rule; that result is printed
            // but not added to the report.
            fAppsResObj = PrereqAPI.checkRollbackableForFusionApps(oracleHomePath, rbPatchObjects);

            if(fAppsResObj.getResult() == PrereqResult.ExecuteStatus.FAILED ||
               fAppsResObj.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED)
            {
                OPatchStateManagerFactory.getInstance().setErrorCode(43);
                buff = new StringBuffer("Prerequisite check \"CheckRollbackable\" failed on input rollback patch list.");
                buff.append(fAppsResObj.toString());
                OLogger.println(buff.toString());
                throw new PrereqFailedException("\nPrerequisite check \"CheckRollbackable\" failed on input rollback patch list.");
            } else
            {
                OLogger.log(OLogger.FINE,"All the input rollback patches can be rolled back together." );
            }

            PrereqResult applicableRes =
                PrereqAPI.checkRollbackable(oracleHomePath,
                                            rbPatchObjects);
            OUSession.addPrereqResultToReport(OPatchPatchPrereq.CHECK_ROLLBACKABLE, applicableRes);
            if(applicableRes.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED || applicableRes.getResult() == PrereqResult.ExecuteStatus.FAILED)
            {
                OPatchStateManagerFactory.getInstance().setErrorCode(43);
                buff = new StringBuffer("Prerequisite check \"CheckRollbackable\" failed.\n");
                buff.append("Possible causes are:\n");
                buff.append(" No read or write permission to ORACLE_HOME/.patch _storage \n");
                buff.append(" The ORACLE_HOME/.patch_storage file may have been removed.");
                buff.append(applicableRes.toString());
                OLogger.println(buff.toString());
                throw new PrereqFailedException("Prerequisite check \"CheckRollbackable\" failed.");
            } else
            {
                OLogger.log(OLogger.FINE,"All the actions of the given patches are rollbackable." );
            }
        }

        if (Rules.OUIRead_continue())
        {
            OLogger.log(OLogger.FINE,"\nRunning prerequisite check \"CheckPatchRollbackDependents\" ...");
            String [] oneOffIDs = new String[rbPatchObjects.length];
            for (int i = 0; i < rbPatchObjects.length; i++)
            {
                oneOffIDs[i] = rbPatchObjects[i].getPatchID();
            }

            // Fails if other installed patches still depend on any patch being rolled back.
            PrereqResult result = PrereqAPI.checkPatchRollbackDependents(oracleHomePath, oneOffIDs);
            OUSession.addPrereqResultToReport(OPatchPatchPrereq.CHECK_PATCH_ROLLBACK_DEPENDENTS, result);
            if(result.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED || result.getResult() == PrereqResult.ExecuteStatus.FAILED)
            {
                OPatchStateManagerFactory.getInstance().setErrorCode(43);
                buff = new StringBuffer("Prerequisite check \"CheckPatchRollbackDependents\" failed.");
                buff.append(result.toString());
                OLogger.println(buff.toString());
                throw new PrereqFailedException("Prerequisite check \"CheckPatchRollbackDependents\" failed.");
            } else
            {
                OLogger.log(OLogger.FINE,"All the required patch(es) are present in the Oracle Home." );
            }

            // For model code 2 the superset-rollback check also runs.
            int patchingModel = PatchingModel.returnModelCode(oracleHomePath);
            if(patchingModel == 2)
            {
                result = PrereqAPI.checkSupersetRollbacks(oracleHomePath, rbOneOffs);
                if(result.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED || result.getResult() == PrereqResult.ExecuteStatus.FAILED)
                {
                    OPatchStateManagerFactory.getInstance().setErrorCode(43);
                    buff = new StringBuffer("Prerequisite check \"CheckPatchSupersetRollbacks\" failed.");
                    buff.append(result.toString());
                    OLogger.println(buff.toString());
                    throw new PrereqFailedException("Prerequisite check \"CheckPatchSupersetRollbacks\" failed.");
                } else
                {
                    OLogger.log(OLogger.FINE,"There are no superset - subset combinations to be rolled back." );
                }
            }
        }

        OLogger.log(OLogger.FINE, "\nRunning prerequisite check \"CheckMinimumOPatchVersion\" ...");
        // Runs regardless of the Rules flags. Only FAILED stops the rollback; NOT_EXECUTED passes.
        PrereqResult pr = PrereqAPI.checkOPatchMinVersionRequirement(oracleHomePath, rbPatchObjects);
        OUSession.addPrereqResultToReport(OPatchPatchPrereq.CHECK_MINIMUM_OPATCH_VERSION, pr);
        if(pr.getResult() == PrereqResult.ExecuteStatus.FAILED)
        {
            OPatchStateManagerFactory.getInstance().setErrorCode(31);
            buff = new StringBuffer("Prerequisite check \"CheckMinimumOPatchVersion\" failed.");
            buff.append(pr.toString());
            OLogger.println(buff.toString());
            throw new PrereqFailedException("Prerequisite check \"CheckMinimumOPatchVersion\" failed.");
        } else
        {
           OLogger.log(OLogger.FINE, "Prerequisite check \"CheckMinimumOPatchVersion\" passed." );
        }

    }



    /*
     * Util function to populate the console message to the user, if the sid info from the input file
     * does't match with the one at the time of patching.
     */
    private static String checkIfSidAdditionForOnlinePatches( PatchObject[] apPatchObjects, HashSet sidInfo, OneOffEntry [] oneoffs, String oracleHomePath)
    {
         // For each online patch that is installed (same cooked ID), compares the SIDs recorded
         // for it with the local SIDs. A warning line is built when both sets are non-empty and
         // differ. A missing property file gives an empty message.
         StringBuffer consMessage = new StringBuffer("");
                 //Constant String which notifies the user for warning....
                 StringBuffer buff = new StringBuffer();
                         String invokeUtil;
                         invokeUtil = "enableOnlinePatch";
                 // Read the property from the ORACLE_HOME -- p_ONLINE_SID
                 Properties onlineProp = getOnlinePropertyFromFile(oracleHomePath);
                 if(onlineProp == null)
                 {
                   // there is no property file...nothing to worry
                   return consMessage.toString();
                 }

                 // Check for the  online Patches in the patchObjectArray.
                 for(int i=0; i<apPatchObjects.length; i++)
                 {
                   if(!apPatchObjects[i].isOnlinePatch())
                   {
                         //rollback is for offline patch...nothing to worry
                         continue;
                   }
                   // Check if the patch fo interest is present in OneoffList... and get its applied SID info
                   for(int j=0; oneoffs != null && j<oneoffs.length; j++)
                   {
                      if(oneoffs[j].getCookedPatchID().equals(apPatchObjects[i].getCookedPatchID()))
                      {
                           // Yes the patch def is installed in the system. Get the patch ID and its applied SID
                           String patchID = apPatchObjects[i].getPatchID();
                         StringBuffer sidKey = new StringBuffer(patchID);
                         sidKey.append("_ONLINE_SID");

                         String appliedSid = onlineProp.getProperty(sidKey.toString());
                         if(appliedSid == null)
                           appliedSid = "";

                         // Check if the appliedSID is matching with input SID.
                             HashSet applySet = new HashSet();
                         if(appliedSid != null)
                         {
                           StringTokenizer strTok = new StringTokenizer(appliedSid, ",");
                           while(strTok.hasMoreTokens())
                           {
                             String temp = strTok.nextToken();
                                         applySet.add(temp);
                           }
                         }

                         // Set equality ignores order. Example: recorded "a,b" with local {b,a}
                         // gives no warning; local {a} does.
                         if(sidInfo.size()!=0 && !sidInfo.equals(applySet) && applySet.size()!=0 )
                         {
                           // Warn the User that these SIDs will not be rolled back.
                           buff = new StringBuffer(OLogger.getString(
                                           "OUI-67288", new Object[]
                                                   {
                                           apPatchObjects[i].getPatchID(), appliedSid, invokeUtil
                                                   }));

                           // fill the buffer in here
                           consMessage.append(buff);
                           consMessage.append("\n");
                         }
                      }
                   }
                 }
                 return consMessage.toString();
    }


    /**
     * SQL counterpart of the online check. It runs only with -sql, and only for installed patches
     * with SQL actions whose property file says RUNSQL is true. Unlike the online check, an empty
     * recorded list still counts as different when local SIDs exist.
     */
    private static String checkIfSidAddtionForSqlPatches(PatchObject[] apPatchObjects, HashSet sidInfo, OneOffEntry[] oneoffs, String oracleHomePath)
    {
        StringBuffer consMessage = new StringBuffer("");
        StringBuffer buff = new StringBuffer();
        String invokeUtil = "applySql";

        if(!OPatchEnv.isRunSql())
        {
            return consMessage.toString();
        }
        for(int i=0; i<apPatchObjects.length; i++)
        {
            if(apPatchObjects[i].isSqlRelatedActions())
            {
                for(int j=0; oneoffs!=null && j<oneoffs.length; j++)
                {
                    if(oneoffs[j].getCookedPatchID().equals(apPatchObjects[i].getCookedPatchID()))
                    {
                        String sqlPropertyFile = OPatchEnv.getSqlPropertyFilePath(oracleHomePath,apPatchObjects[i].getCookedPatchID());
                        File f = new File(sqlPropertyFile);
                        if(!f.exists() || !f.canRead())
                            continue;
                        Properties p = getSqlPropertyFromFile(oracleHomePath, apPatchObjects[i].getCookedPatchID());
                        // A property file that exists but fails to load ends the search for this
                        // patch; the loop moves to the next patch.
                        if(p==null)
                            break;
                        boolean sqlpropValue =  Boolean.valueOf(p.getProperty("RUNSQL")).booleanValue();
                        if(sqlpropValue)
                        {
                            String appliedSid = p.getProperty("SID");
                            if(appliedSid==null)
                                appliedSid = "";
                            HashSet applySet = new HashSet();
                            StringTokenizer strTok = new StringTokenizer(appliedSid, ",");
                            while(strTok.hasMoreTokens())
                            {
                                String temp = null;
                                if((temp=strTok.nextToken()) != null)
                                    applySet.add(temp);
                            }

                            if((sidInfo.size() != 0) && (!sidInfo.equals(applySet)))
                            {
                                buff = new StringBuffer(OLogger.getString("OUI-67288", new Object[] {apPatchObjects[i].getPatchID(), appliedSid, invokeUtil}));
                                consMessage.append(buff);
	
                                consMessage.append("\n");
                            }
                        }
                    }
                }
            }
        }
        return consMessage.toString();


    }

    /**
     * Checks whether the SIDs of the local node differ from the SIDs recorded for
     * installed SQL and online patches.
     */
    static public void checkIfSidAddition(String oracleHomePath, PatchObject[] apPatchObjects)
    throws RuntimeException
    {
        // Combines the SQL and online SID messages and throws one exception when either is
        // non-empty. Failure to read the installed patches is rethrown with its message.
        StringBuffer buff = new StringBuffer("checkIfSidAddition()");
        OLogger.debug(buff);

        String[] dbSids = OPatchEnv.getDBSIDs();
        String[] dbNodes = OPatchEnv.getDBNodes();
        String localNode = OPatchEnv.getLocalNode();

        HashSet sidInfo = new HashSet();

        for(int i=0; dbSids!=null && dbNodes!=null && i<dbSids.length; i++)
        {
            if(dbNodes[i].equals(localNode) || dbNodes[i].equals(""))
                sidInfo.add(dbSids[i]);
        }

        OneOffEntry[] oneoffs = null;
        try
        {
            oneoffs = PrereqAPI.getInstalledOneOff(oracleHomePath);
        }
        catch (Throwable t)
        {
            OLogger.printStackTrace(t);
            throw new RuntimeException(t.getMessage());
        }
        StringBuffer consMessage = new StringBuffer("");

        String sqlError = checkIfSidAddtionForSqlPatches(apPatchObjects, sidInfo, oneoffs,oracleHomePath);
        consMessage.append(sqlError);

        String onlineError = checkIfSidAdditionForOnlinePatches(apPatchObjects, sidInfo,oneoffs,oracleHomePath);
        consMessage.append(onlineError);

        if(!consMessage.toString().equals(""))
            throw new RuntimeException(consMessage.toString());
    }



    /**
     * Handles the Prereqs for auto rollback of patches.
     *
     * @param autorbOneOffs OneOffEntry[] of auto rollback patches
     * @param rbPatchObjects PatchObject[] of auto rollback patches
     * @param apOneOffs OneOffEntry[] of patches to apply
     */
    static public void runAutoRollbackPrereqs(String oracleHomePath, OneOffEntry[] autorbOneOffs, PatchObject[] rbPatchObjects, OneOffEntry[] apOneOffs)
    throws PrereqFailedException
    {
        // Checks patches that apply will roll back automatically, then checks the dependents of
        // the patches to apply. Each failing check throws PrereqFailedException. Declining a
        // prompt about optional WLS patches throws a RuntimeException with an empty message.
        StringBuffer buff = new StringBuffer();

        // run checkAutoRollbackablePatch check
        PrereqResult autoRollbackCheck = PrereqAPI.checkAutoRollbackablePatch(oracleHomePath, rbPatchObjects);
        OUSession.addPrereqResultToReport(OPatchPatchPrereq.CHECK_AUTO_ROLLBACK_PREREQS, autoRollbackCheck);
        if(autoRollbackCheck.getResult() == PrereqResult.ExecuteStatus.FAILED)
        {
            buff = new StringBuffer("Prerequisite check \"CheckAutoRollbackablePatch\" for auto-rollback patches failed.");
            buff.append(autoRollbackCheck.toString());
            OLogger.println(buff.toString());
            throw new PrereqFailedException("Prerequisite check \"CheckAutoRollbackablePatch\" for auto-rollback patches failed.");
        }
        OLogger.log(OLogger.FINE, "All the patch(es) can be auto rolled back.");

        if( Rules.OUIRead_continue() && Rules.SystemWrite_continue() )
        {
            //Check for the corresponding SID's and nodes for the patches which have SQL actions or are online patches.
            OLogger.log( OLogger.FINE, "\nRunning prerequisite check \"CheckRollbackSid\" on auto-rollback patches...");

            String[] dbSids = OPatchEnv.getDBSIDs();
            String[] dbNodes = OPatchEnv.getDBNodes();
            String localNode = OPatchEnv.getLocalNode();
            //for RAC Env the SIDs should be scoped to currentNode only

            HashSet sidInfo = new HashSet();

            for(int i=0; dbSids!=null && dbNodes!=null && i<dbSids.length; i++)
            {
                if(dbNodes[i].equals(localNode) || dbNodes[i].equals(""))
                    sidInfo.add(dbSids[i]);
            }

            boolean isWarn = false;
            for(int i=0; i<rbPatchObjects.length; i++)
            {
    			// As in manual rollback, only online patches, or all patches with -sql, get the
    			// SID check.
    			if(!OPatchEnv.isRunSql() && !(rbPatchObjects[i]).isOnlinePatch())
    				continue; //skip for non sql patches and non online patches
                OPatchEnv.setSIDSubsetValue("");
                PrereqResult sidCheck = PrereqAPI.checkRollbackSid(oracleHomePath,rbPatchObjects[i],sidInfo,false);
                OUSession.addPrereqResultToReport(OPatchPatchPrereq.CHECK_AUTO_ROLLBACK_PREREQS, sidCheck);
                if(sidCheck.getResult() == PrereqResult.ExecuteStatus.FAILED ||
                        sidCheck.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED)
                {
                    buff = new StringBuffer("Prerequisite check \"CheckRollbackSid\" failed.");
                    buff.append(sidCheck.toString());
                    OLogger.println(buff.toString());
                    throw new PrereqFailedException("Prerequisite check \"CheckRollbackSid\" failed.");
                }
                String getSid = OPatchEnv.getSIDSubsetValue();
                if(!getSid.equals(""))
                {
                    OLogger.println("");
                    OLogger.println("PatchID: "+rbPatchObjects[i].getPatchID());
                    if(rbPatchObjects[i].isOnlinePatch())
                    {
                        OLogger.warn("OUI-67287", new Object [] {getSid});
                        isWarn = true;
                    }
                    else
                    {
                        OLogger.warn("OUI-67264", new Object [] {getSid});
                        isWarn = true;
                    }
                }
            }
            // With warnings the user must confirm (default Yes under -force); on Yes the subset
            // value is cleared for later checks.
            if(isWarn == true)
            {
                boolean yesNo = false;
                if(OPatchEnv.isForce())
                    yesNo = OPatchEnv.proceedWithOperationDefaultYes(new StringBuffer(""));
                else
                    yesNo = OPatchEnv.proceedWithOperationDefaultNo(new StringBuffer(""));
                if(!yesNo)
                {
                    throw new PrereqFailedException("Prerequisite check "+"\"CheckRollbackSid\" on auto-rollback failed as per user request");
                }
                else
                    OPatchEnv.setSIDSubsetValue("");
            }
        }

        if( Rules.OUIRead_continue() && Rules.SystemWrite_continue() )
        {
            OLogger.log(OLogger.FINE, "\nRunning prerequisite check \"CheckRollbackable\" on auto-rollback patches ...");

            PrereqResult applicableRes = PrereqAPI.checkRollbackable(oracleHomePath, rbPatchObjects);
            OUSession.addPrereqResultToReport(OPatchPatchPrereq.CHECK_AUTO_ROLLBACK_PREREQS, applicableRes);                                                                                              

            if(applicableRes.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED ||
                    applicableRes.getResult() == PrereqResult.ExecuteStatus.FAILED)
            {
                buff = new StringBuffer("Prerequisite check \"CheckRollbackable\" on auto-rollback patches failed.");
                buff.append(applicableRes.toString());
                OLogger.println(buff.toString());
                throw new PrereqFailedException("Prerequisite check \"CheckRollbackable\" on auto-rollback patches failed.");
            }
            OLogger.log(OLogger.FINE, "All the actions of the given patches are rollbackable.");
        }


        //RB dependencies
        //check whether dependents for patch to rollback and rollback dependencies are present in the Oracle home
        if( Rules.OUIRead_continue() && autorbOneOffs != null && autorbOneOffs.length > 0 )
        {
            // Runs only when there are auto-rollback entries, using their inventory IDs.
            OLogger.log(OLogger.FINE, "\nRunning prerequisite check \"CheckPatchRollbackDependents\" for auto-rollback patches ...");
            String[] oneOffIDs = new String[autorbOneOffs.length];

            for(int i=0; i<autorbOneOffs.length; i++)
                oneOffIDs[i] = autorbOneOffs[i].getID();

            PrereqResult result = PrereqAPI.checkPatchRollbackDependents(oracleHomePath, oneOffIDs);
            OUSession.addPrereqResultToReport(OPatchPatchPrereq.CHECK_AUTO_ROLLBACK_PREREQS, result);

            if(result.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED ||
                    result.getResult() == PrereqResult.ExecuteStatus.FAILED)
            {
                buff = new StringBuffer("Prerequisite check \"CheckPatchRollbackDependents\" for auto-rollback patches failed.");
                buff.append(result.toString());
                OLogger.println(buff.toString());
                throw new PrereqFailedException("Prerequisite check \"CheckPatchRollbackDependents\" for auto-rollback patches failed.");
            }
            OLogger.log(OLogger.FINE, "All the required patch(es) are present in the Oracle Home.");
        }

        //To find if the required OPatch version for the patch application is there
        OLogger.log(OLogger.FINE, "\nRunning prerequisite check \"CheckMinimumOPatchVersion\" ...");
        PrereqResult pr2 = PrereqAPI.checkOPatchMinVersionRequirement(oracleHomePath, rbPatchObjects);
        OUSession.addPrereqResultToReport(OPatchPatchPrereq.CHECK_PATCH_ROLLBACK_DEPENDENTS, pr2);

        // Only FAILED stops the run; NOT_EXECUTED passes.
        if(pr2.getResult() == PrereqResult.ExecuteStatus.FAILED)
        {
            buff = new StringBuffer("Prerequisite check \"CheckMinimumOPatchVersion\" failed.");
            buff.append(pr2.toString());
            OLogger.println(buff.toString());
            throw new PrereqFailedException("Prerequisite check \"CheckMinimumOPatchVersion\" failed.");
        }

        OLogger.log(OLogger.FINE, "Prerequisite check \"CheckMinimumOPatchVersion\" passed.");

        //checking whether the prereq patches of the patches to apply are present
        if( Rules.OUIRead_continue() )
        {
            OLogger.log(OLogger.FINE, "\nRunning prerequisite check \"CheckPatchApplyDependents\" ...");

            PrereqResult result = PrereqAPI.checkPatchApplyDependents(oracleHomePath, apOneOffs);

            if(result.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED ||
                    result.getResult() == PrereqResult.ExecuteStatus.FAILED)
            {

                buff = new StringBuffer("Prerequisite check \"CheckPatchApplyDependents\" failed.");
                buff.append(result.toString());
                OLogger.println(buff.toString());
                throw new PrereqFailedException("Prerequisite check \"CheckPatchApplyDependents\" failed.");
            }


            //If WLS Patch is not present, we are going to proceed unless the user say's otherwise
            StringBuffer wlsMsg = new StringBuffer("\n");
            StringBuffer wlsOneOff = new StringBuffer(" ");
            boolean hasMissingWlsPrereqs = false;
            // Only optional WLS prerequisites that are missing are listed, one line per patch.
            for(int i = 0; i < apOneOffs.length; i++)
            {
                WLSPatch [] wp = apOneOffs[i].getWlsPrereqPatchIDs();
                boolean curRndMissing = false;
                wlsOneOff = new StringBuffer(" ");
                for(int j = 0; wp != null && j < wp.length; j++)
                {
                    if (!wp[j].isRequired() && wp[j].isMissing())
                    {
                        hasMissingWlsPrereqs = true;
                        curRndMissing = true;
                        wlsOneOff.append(wp[j].getPatchID() + " ");
                    }
                }
                if (curRndMissing)
                {
                    wlsMsg.append("The patch [ " + apOneOffs[i].getID() + " ] " //NoI18N
                            + "needs optional WLS patch(es) [" + wlsOneOff.toString() + "] "  //NoI18N
                            + "that are not installed."); //NoI18N
                    wlsMsg.append("\n");
                }
            }
            if (hasMissingWlsPrereqs)
            {
                StringBuffer informMsg = new StringBuffer();

                informMsg.append(wlsMsg);
                boolean YesNo = OPatchEnv.proceedWithOperationDefaultYes(informMsg);
                if (!YesNo)
                    throw new RuntimeException("");
            }

            // Collects the prerequisite IDs of every patch to apply, repeats included.
            ArrayList prereqIds = new ArrayList();
            StringBuffer commonIDs;
            for(int i = 0; i < apOneOffs.length; i++)
            {
                String[] pOneOffs = apOneOffs[i].getPrereqPatchIDs();
                for(int c = 0; c < pOneOffs.length; c++)
                    prereqIds.add(pOneOffs[c]);
            }

            String[] prereqOneOffs = new String[prereqIds.size()];
            prereqIds.toArray(prereqOneOffs);
            boolean foundCommon = false;
            //getting common patches which are to be applied&rolled back
            commonIDs = new StringBuffer();
            foundCommon = false;
            // A prerequisite that is also being rolled back automatically would be removed under
            // the patch that needs it. The first such ID found fails the check. autorbOneOffs must
            // be non-null once any prerequisite exists.
            for(int j = 0; j < prereqOneOffs.length; j++)
            {
                for(int k = 0; k < autorbOneOffs.length; k++)
                {
                    if(prereqOneOffs[j].equals(autorbOneOffs[k].getID()))
                    {
                        foundCommon = true;
                        commonIDs.append(prereqOneOffs[j]);
                        commonIDs.append(" ");
                    }
                }
                if(foundCommon)
                {
                    OLogger.println("The following prerequisite patch(es) are having conflicts or are subsets of the given patch(es). Please contact Oracle Support Services.");
                    OLogger.println(commonIDs.toString());
                    throw new PrereqFailedException("Prerequisite check \"CheckPatchApplyDependents\" failed.");
                }
                else
                    OLogger.log(OLogger.FINE, "All the required patch(es) are present in the Oracle Home.");

            }
        }
    }


/**
 * Helper methods for OPatchSession
 */
    /**
     * Runs the prerequisite checks of an apply session, collecting the results
     * into the report and failing with PrereqFailedException when a check fails.
     */
    public static void runApplyPrereqs(String oracleHomePath, OneOffEntry[] apOneOffs,
            PatchObject[] apPatchObjects, String[] apPatchLocs)
        throws PrereqFailedException, FailedPrereqException {
            // Runs the apply checks in groups. The first group fails at once. Input values, DB
            // instance, space and command checks accumulate into errBuff and throw together.
            // Platform and applicability failures throw with error code 39. The conflict check
            // fails at once. Active-file and dependent failures throw at the end. In CAS phase-one
            // SDK report mode several checks use PQSession instead.
            StringBuffer buff;
            StringBuffer errBuff;
            PrereqResult chkRes;
            int i;
            buff = new StringBuffer();

            OLogger.printlnOnLog("\nRunning prerequisite checks...");
            if (Rules.OUIRead_continue()) {
                // Check Minimum Opatch version
                OLogger.log(OLogger.FINE,
                        "\nRunning prerequisite check \"CheckMinimumOPatchVersion\" ...");
                PrereqResult minVersionResult;
                // In CAS phase-one SDK report mode the check runs through PQSession, and its
                // result is also stored as an apply prerequisite result.
                if (isCASReportSDK()) {
                    minVersionResult = PQSession.checkMinimumOpatchVersionAndPrint(oracleHomePath);
                    OUSession.addApplyPrereqResult(OPatchPatchPrereq.CHECK_MINIMUM_OPATCH_VERSION, minVersionResult);
                } else {
                    minVersionResult = PrereqAPI.checkOPatchMinVersionRequirement(oracleHomePath, apPatchObjects);
                }
                OUSession.addPrereqResultToReport(
                        OPatchPatchPrereq.CHECK_MINIMUM_OPATCH_VERSION,
                        minVersionResult);
                if (minVersionResult.getResult() == PrereqResult.ExecuteStatus.FAILED) {
                    buff = new StringBuffer(
                            "Prerequisite check \"CheckMinimumOPatchVersion\" failed.");
                    buff.append(minVersionResult.toString());
                    OLogger.println(buff.toString());
                    OPatchStateManagerFactory.getInstance().setErrorCode(31);
                    throw new PrereqFailedException(
                            "Prerequisite check \"CheckMinimumOPatchVersion\" failed.");
                }
                OLogger.log(OLogger.FINE,
                        "Prerequisite check \"CheckMinimumOPatchVersion\" passed.");

                // Check Patching Model
                OLogger.log(OLogger.FINE,
                        "\nRunning prerequisite check \"CheckPatchingModel\" ...");
                PrereqResult patchingModelResult;
                if (isCASReportSDK()) {
                    patchingModelResult = PQSession.checkPatchingModelAndPrint(oracleHomePath);
                    OUSession.addApplyPrereqResult(OPatchPatchPrereq.CHECK_PATCHING_MODEL, patchingModelResult);
                } else {
                    patchingModelResult = PrereqAPI.checkPatchingModel(oracleHomePath, apPatchObjects);
                }
                OUSession.addPrereqResultToReport(
                        OPatchPatchPrereq.CHECK_PATCHING_MODEL,
                        patchingModelResult);
                if (patchingModelResult.getResult() == PrereqResult.ExecuteStatus.FAILED) {
                    buff = new StringBuffer(
                            "Prerequisite check \"CheckPatchingModel\" failed.");
                    buff.append(patchingModelResult.toString());
                    OLogger.println(buff.toString());
                    OPatchStateManagerFactory.getInstance().setErrorCode(32);
                    throw new PrereqFailedException(
                            "Prerequisite check \"CheckPatchingModel\" failed.");
                }
                OLogger.log(OLogger.FINE,
                        "Prerequisite check \"CheckPatchingModel\" passed.");

                // checkPatchsetUpdateCompatible
                OLogger.log(OLogger.FINE,
                        "\nRunning prerequisite check \"CheckPatchsetUpdateCompatible\" ...");
                PrereqResult patchsetCompat = PrereqAPI.checkPatchsetUpdateCompatible(oracleHomePath, apPatchObjects);
                OUSession.addPrereqResultToReport( OPatchPatchPrereq.CHECK_PATCHSET_UPDATE_COMPATIBLE, patchsetCompat);

                if (patchsetCompat.getResult() == PrereqResult.ExecuteStatus.FAILED) {
                    OPatchStateManagerFactory.getInstance().setErrorCode(33);
                    buff = new StringBuffer("Prerequisite check \"CheckPatchsetUpdateCompatible\" failed.");
                    buff.append(patchsetCompat.toString());
                    OLogger.println(buff.toString());
                    throw new PrereqFailedException(
                            "Prerequisite check \"CheckPatchsetUpdateCompatible\" failed.");
                }
                OLogger.log(OLogger.FINE,"All the Patch Set Updates are compatible.");

                // checkPatchsetUpdateComponents
                OLogger.log(OLogger.FINE,
                        "\nRunning prerequisite check \"CheckPatchsetUpdateComponents\" ...");
                PrereqResult updateCompResult = PrereqAPI.checkPatchsetUpdateComponents(oracleHomePath, apPatchObjects);
                OUSession.addPrereqResultToReport(OPatchPatchPrereq.CHECK_PATCHSET_UPDATE_COMPONENTS, updateCompResult);
                if (updateCompResult.getResult() == PrereqResult.ExecuteStatus.FAILED) {
                    OPatchStateManagerFactory.getInstance().setErrorCode(33);
                    buff = new StringBuffer("Prerequisite check \"CheckPatchsetUpdateComponents\" failed.");
                    buff.append(updateCompResult.toString());
                    OLogger.println(buff.toString());
                    throw new PrereqFailedException(
                            "Prerequisite check \"CheckPatchsetUpdateComponents\" failed.");
                }
                OLogger.log(OLogger.FINE,"All the Patchset Updates have proper components to be upgraded..");

                // checkFusionAppsCompatible
                OLogger.log(OLogger.FINE,
                        "\nRunning prerequisite check \"CheckFusionAppsCompatible\" ...");
                PrereqResult fAppsCompat;
                if (isCASReportSDK()) {
                    fAppsCompat = PQSession.checkFusionAppsCompatibleAndPrint(oracleHomePath);
                    OUSession.addApplyPrereqResult(
                            OPatchPatchPrereq.CHECK_IF_OUI_FUSION_APPLICATIONS_COMPATIBLE,
                            fAppsCompat);
                } else {
                    fAppsCompat = PrereqAPI.checkFusionAppsCompatible(oracleHomePath);
                }
                OUSession.addPrereqResultToReport (
                        OPatchPatchPrereq.CHECK_IF_OUI_FUSION_APPLICATIONS_COMPATIBLE,
                        fAppsCompat);

                if (fAppsCompat.getResult() == PrereqResult.ExecuteStatus.FAILED) {
                    OPatchStateManagerFactory.getInstance().setErrorCode(34);
                    buff = new StringBuffer(
                            "Prerequisite check \"CheckFusionAppsCompatible\" failed.");
                    buff.append(fAppsCompat.toString());
                    OLogger.println(buff.toString());
                    throw new PrereqFailedException(
                            "Prerequisite check \"CheckFusionAppsCompatible\" failed.");
                }
                OLogger.log(OLogger.FINE,
                        "OPatch is compatible with OUI for Fusion Apps patching." );
            }

            // From here failures set errFlag and add to errBuff instead of throwing, so one run
            // reports every failing check in this group.
            boolean errFlag = false;
            errBuff = new StringBuffer();
            if (Rules.SystemWrite_continue()) {
                OLogger.log(OLogger.FINE,
                        "\nRunning prerequisite check \"CheckForInputValues\" ...");
                chkRes = PrereqAPI.checkForInputValues(oracleHomePath, apOneOffs);
                OUSession.addPrereqResultToReport(OPatchPatchPrereq.CHECK_FOR_INPUT_VALUES, chkRes);
                if ((chkRes.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED)
                        || (chkRes.getResult() == PrereqResult.ExecuteStatus.FAILED)) {
                    OPatchStateManagerFactory.getInstance().setErrorCode(35);
                    buff = new StringBuffer(
                            "Prerequisite check \"CheckForInputValues\" failed.");
                    buff.append(chkRes.toString());
                    OLogger.println(buff.toString());
                    errFlag = true;
                    errBuff.append("Prerequisite check \"CheckForInputValues\" failed.");
                } else {
                    OLogger.log(OLogger.FINE,
                            "Input values is present for the all the actions of the given patches.");
                }
            }

            // The database check runs only when an incoming patch is online, and passes true,
            // unlike the rollback call.
            if (Rules.SystemWrite_continue() && hasHotPatch(new PrereqSet(apOneOffs))) {
                OLogger.log(OLogger.FINE,
                        "\nRunning prerequisite check \"CheckDBInstanceUp\" ...");
                chkRes = PrereqAPI.checkDBInstanceUp(oracleHomePath, true);
                OUSession.addPrereqResultToReport(OPatchPatchPrereq.CHECK_DB_INSTANCE_UP, chkRes);
                if ((chkRes.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED)
                        || (chkRes.getResult() == PrereqResult.ExecuteStatus.FAILED)) {
                    OPatchStateManagerFactory.getInstance().setErrorCode(36);
                    buff = new StringBuffer(
                            "Prerequisite check \"CheckDBInstanceUp\" failed.");
                    buff.append(chkRes.toString());
                    OLogger.println(buff.toString());
                    errFlag = true;
                    errBuff
                            .append("\nPrerequisite check \"CheckDBInstanceUp\" failed.");
                } else {
                    OLogger.log(OLogger.FINE,
                            "The specified DB Instances are up and running.");
                }
            }

            if (Rules.OUIRead_continue()) {
                OLogger.log(OLogger.FINE,
                        "\nRunning prerequisite check \"CheckSystemSpace\" ...");
                if (OPatchEnv.isOPATCH_SKIP_VERIFY_SPACE()) {
                    OLogger.log(OLogger.FINE,
                            "Skip checking for system space.");
                } else {
                    // A Throwable from the CAS space check becomes a NOT_EXECUTED result, which
                    // the test below treats as a failure.
                    if (isCASReportSDK()) {
                        try {
                            chkRes = PQSession
                                    .checkSystemSpaceAndPrint(oracleHomePath);
                        } catch (Throwable e) {
                            chkRes = PrereqResult.getPrereqResult(PrereqResult.ExecuteStatus.NOT_EXECUTED, e.getMessage());
                        }
                        OUSession.addApplyPrereqResult(
                                OPatchPatchPrereq.CHECK_SYSTEM_SPACE,
                                chkRes);
                    } else {
                        chkRes = PrereqAPI.checkSystemSpace(oracleHomePath,
                                apOneOffs, apPatchLocs);
                    }
                    OUSession.addPrereqResultToReport(
                            OPatchPatchPrereq.CHECK_SYSTEM_SPACE, chkRes);
                    if ((chkRes.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED)
                            || (chkRes.getResult() == PrereqResult.ExecuteStatus.FAILED)) {
                        buff = new StringBuffer(
                                "Prerequisite check \"CheckSystemSpace\" failed.");
                        buff.append(chkRes.toString());
                        OLogger.println(buff.toString());
                        errFlag = true;
                        errBuff
                                .append("\nPrerequisite check \"CheckSystemSpace\" failed.");
                    } else {
                        OLogger.log(OLogger.FINE,
                                "Enough system space is available.");
                    }
                }
            }

            if (Rules.OUIRead_continue()) {
                OLogger.log(OLogger.FINE,
                        "\nRunning prerequisite check \"CheckSystemCommandAvailable\" ...");
                // In CAS mode the command results are only recorded; a Throwable is recorded as
                // status 2 and does not set errFlag.
                if (isCASReportSDK()) {
                    try {
                        ArrayList resultArray = PQSession.checkSystemCommandAvailableAndPrint(oracleHomePath);
                        // add combined results.
                        OUSession.addPrereqResultArray(
                                OPatchPatchPrereq.CHECK_SYSTEM_COMMANDS_AVAILABLE,
                                resultArray);
                    } catch (Throwable t) {
                        OPatchTarget.StatusCheck checkResult = new OPatchTarget.StatusCheck(2, t.getMessage());
                        OUSession.addApplyPrereqResultStatus(OPatchPatchPrereq.CHECK_SYSTEM_COMMANDS_AVAILABLE, checkResult);
                    }
                } else {
                    // apOneOffs and apPatchObjects are parallel arrays: index i must refer to the
                    // same patch in both.
                    for (i = 0; i < apOneOffs.length; i++) {
                        chkRes = PrereqAPI.checkSystemCommandAvailable(
                                oracleHomePath, apOneOffs[i],
                                apPatchObjects[i].getExecutables(oracleHomePath));
                        // add results no matter what
                        OUSession.addPrereqResultToReport(
                                OPatchPatchPrereq.CHECK_SYSTEM_COMMANDS_AVAILABLE,
                                chkRes);
                        if ((chkRes.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED)
                                || (chkRes.getResult() == PrereqResult.ExecuteStatus.FAILED)) {
                            OPatchStateManagerFactory.getInstance().setErrorCode(37);
                            buff = new StringBuffer(
                                    "Prerequisite check \"CheckSystemCommandAvailable\" failed.");
                            buff.append(chkRes.toString());
                            OLogger.println(buff.toString());
                            errFlag = true;
                            errBuff
                                    .append("\nPrerequisite check \"CheckSystemCommandAvailable\" failed.");
                        } else {
                            OLogger
                                    .log(OLogger.FINE,
                                            "All the required system commands are present.");
                        }
                    }
                }
            }
            // Throws with every message collected in this group before any applicability check
            // runs.
            if (errFlag) {
                throw new PrereqFailedException(errBuff.toString());
            }

            // checkPatchApplicableOnCurrentPlatform
            // skipped if the Oracle Home instance is up, or for a DB home in CAS phase 1
            if (Rules.OUIRead_continue() && !OPatchEnv.isOhInstanceUp() &&
                    !(OPatchEnv.isDBHome(oracleHomePath) && OPatchEnv.isCASFlow() &&
                            OPatchEnv.isCASPhase1())) {
                // Skipped under the same instance-up and CAS phase-1 DB-home conditions as
                // checkApplicable below.
                OLogger
                        .log(OLogger.FINE,
                                "\nRunning prerequisite check \"CheckPatchApplicableOnCurrentPlatform\" ...");
                if (isCASReportSDK()) {
                    try {
                        ArrayList resultArray = PQSession.checkPatchApplicableOnCurrentPlatformAndPrint(oracleHomePath);
                        // add combined results.
                        OUSession.addPrereqResultArray(
                                OPatchPatchPrereq.CHECK_PATCH_APPLICABLE_ON_CURRENT_PLATFORM,
                                resultArray);
                    } catch (Throwable t) {
                        OPatchTarget.StatusCheck checkResult = new OPatchTarget.StatusCheck(2, t.getMessage());
                        OUSession.addApplyPrereqResultStatus(
                                OPatchPatchPrereq.CHECK_PATCH_APPLICABLE_ON_CURRENT_PLATFORM,
                                checkResult);
                    }
                } else {
                    chkRes = PrereqAPI.checkPatchApplicableOnCurrentPlatform(
                            oracleHomePath, apPatchObjects);
                    OUSession.addPrereqResultToReport(
                            OPatchPatchPrereq.CHECK_PATCH_APPLICABLE_ON_CURRENT_PLATFORM,
                            chkRes);
                    if ((chkRes.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED)
                            || (chkRes.getResult() == PrereqResult.ExecuteStatus.FAILED)) {
                        OPatchStateManagerFactory.getInstance().setErrorCode(38);
                        buff = new StringBuffer(
                                "Prerequisite check \"CheckPatchApplicableOnCurrentPlatform\" failed.");
                        buff.append(chkRes.toString());
                        OLogger.println(buff.toString());
                        errFlag = true;
                        errBuff
                                .append("Prerequisite check \"CheckPatchApplicableOnCurrentPlatform\" failed.");
                    } else {
                        OLogger
                                .log(OLogger.FINE,
                                        "All the given patches are applicable on the current platform.");
                    }
                }
            } // end checkPatchApplicableOnCurrentPlatform
            
            // checkApplicable
            // skipped if the Oracle Home instance is up, or for a DB home in CAS phase 1
            if (Rules.OUIRead_continue() && !OPatchEnv.isOhInstanceUp() &&
                !(OPatchEnv.isDBHome(oracleHomePath) && OPatchEnv.isCASFlow() &&
                  OPatchEnv.isCASPhase1())) {
                // With system writes allowed, each patch goes through checkApplicable; otherwise
                // each goes through checkComponents. Any exception from the latter throws at once.
                if (Rules.SystemWrite_continue()) {
                    OLogger.log(OLogger.FINE, "\nRunning prerequisite check \"CheckApplicable\" ...");
                    boolean applicableFlag = true;
                    buff = new StringBuffer("");
                    for (i = 0; i < apPatchObjects.length; i++) {
                        chkRes = PrereqAPI.checkApplicable(oracleHomePath, new PatchObject[] {apPatchObjects[i]});
                        OUSession.addPrereqResultToReport(OPatchPatchPrereq.CHECK_PATCH_APPLICABLE, chkRes);
                        if ((chkRes.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED)
                                || (chkRes.getResult() == PrereqResult.ExecuteStatus.FAILED)) {
                            applicableFlag = false;
                            buff.append(chkRes.toString());
                        }
                    }
                    if (applicableFlag == false) {
                        StringBuffer finalErrorBuff = new StringBuffer(
                                "Prerequisite check \"CheckApplicable\" failed.");
                        finalErrorBuff.append(buff.toString());
                        OLogger.println(finalErrorBuff.toString());
                        errFlag = true;
                        errBuff.append("\nPrerequisite check \"CheckApplicable\" failed.");
                    } else {
                        OLogger.log(OLogger.FINE,
                                "All the components & actions of the given patches are applicable.");
                    }
                } else {
                    for (i = 0; i < apPatchObjects.length; i++) {
                        Vector alreadyInstalled = new Vector();
                        try {
                            chkRes = PrereqAPI.checkComponents(oracleHomePath,
                                    apPatchObjects[i], alreadyInstalled);
                            OUSession.addPrereqResultToReport(OPatchPatchPrereq.CHECK_COMPONENTS, chkRes);
                            if ((chkRes.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED)
                                    || (chkRes.getResult() == PrereqResult.ExecuteStatus.FAILED)) {
                                buff = new StringBuffer("\nPrerequisite check \"CheckComponents\" failed for the patch ID \""
                                        + apPatchObjects[i].getPatchID() + "\"");
                                buff.append(chkRes.toString());
                                errFlag = true;
                                errBuff.append("\n" + buff.toString());
                            }
                        } catch (Exception e) {
                            buff = new StringBuffer(e.getMessage());
                            PrereqFailedException pe = new PrereqFailedException(buff.toString());
                            pe.setStackTrace(e.getStackTrace());
                            throw pe;
                        }
                    }
                }
            } // end checkApplicable
            // Error code 39 is set here, replacing code 38 if the platform check set it above.
            if (errFlag) {
                OPatchStateManagerFactory.getInstance().setErrorCode(39);
                throw new PrereqFailedException(errBuff.toString());
            }

            // checkConflictWithPatchsetUpdate
            if (Rules.OUIRead_continue()) {
                // Fails at once, with code 40, when an incoming patch conflicts with an installed
                // patch set update.
                PrereqResult autoRollbackResult = PrereqAPI.checkConflictWithPatchsetUpdate(oracleHomePath, apPatchObjects, OPatchEnv.getSessionType());
                if (autoRollbackResult.getResult() == PrereqResult.ExecuteStatus.FAILED) {
                    OPatchStateManagerFactory.getInstance().setErrorCode(40);
                    buff = new StringBuffer("Prerequisite check \"checkConflictWithPatchsetUpdate\" failed.");
                    buff.append(autoRollbackResult.toString());
                    OLogger.println(buff.toString());
                    throw new PrereqFailedException("Prerequisite check \"checkConflictWithPatchsetUpdate\" failed.");
                }
                OLogger.log(OLogger.FINE,"No auto-rollback of Patchset Updates due to oneoffs has been checked." );
            }

            if ( Rules.SystemWrite_continue()) {
                // Same skip conditions as in rollback: OPATCH_NO_FUSER, instance up, or a DB home
                // in CAS phase 1.
                if (!OPatchEnv.isOPATCH_NO_FUSER() && !OPatchEnv.isOhInstanceUp() &&
                    !(OPatchEnv.isDBHome(oracleHomePath) && OPatchEnv.isCASFlow() &&
                      OPatchEnv.isCASPhase1())) {  
                    OLogger.log(OLogger.FINE,
                            "\nRunning prerequisite check \"CheckActiveFilesAndExecutables\" ...");
                    for (i = 0; i < apPatchObjects.length; i++) {
                        if (apPatchObjects[i].isSkipActiveFilesCheck()) {
                            buff = new StringBuffer(apPatchObjects[i].getPatchID());
                            buff.append(" : Prerequisite 'checkActiveFilesAndExecutables' is skipped for this patch.");
                            OLogger.debug(buff);
                        }
                        else {
                            chkRes = PrereqAPI.checkActiveFilesAndExecutables(oracleHomePath,
                                    apPatchObjects[i]);
                            OUSession.addPrereqResultToReport(
                                    OPatchPatchPrereq.CHECK_ACTIVE_FILES_AND_EXECUTABLES,
                                    chkRes);
                            if ((chkRes.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED)
                                    || (chkRes.getResult() == PrereqResult.ExecuteStatus.FAILED)) {
                                OPatchStateManagerFactory.getInstance().setErrorCode(41);
                                buff = new StringBuffer(
                                        "Prerequisite check \"CheckActiveFilesAndExecutables\" failed.");
                                buff.append(chkRes.toString());
                                OLogger.println(buff.toString());
                                errFlag = true;
                                errBuff
                                        .append("Prerequisite check \"CheckActiveFilesAndExecutables\" failed.");
                            } else {
                                OLogger
                                        .log(OLogger.FINE,
                                                "None of the executables are active.");
                            }
                        }
                    }
                }
            } // end checkActiveFilesAndExecutables

            // checkPatchApplyDependents
            if (Rules.OUIRead_continue()) {
                OLogger
                        .log(OLogger.FINE,
                                "\nRunning prerequisite check \"CheckPatchApplyDependents\" ...");
                if (isCASReportSDK()) {
                    // In CAS mode a configured BEA home path must be absolute, a directory and
                    // readable before the dependents are checked through PQSession.
                    String beaHomePath = OPatchEnv.getBeaHomePath();
                    // BEA HOME Path
                    if ((beaHomePath != null) && (!beaHomePath.equals(""))) {
                        // first validate beaHomePath, whether it is an absolute path,
                        //  whether it is a path to a directory, and whether it is readable.
                        File f = null;
                        try {
                            f = new File(beaHomePath);
                        } catch (NullPointerException e) {
                            RuntimeException oe = new RuntimeException("Argument for BEA Home is null");
                            oe.setStackTrace(e.getStackTrace());
                            throw oe;
                        }
                        if (f.isAbsolute() && f.isDirectory() && f.canRead()) {
                            OPatchEnv.setBeaHomePath(beaHomePath);
                            OPatchEnv.setBeaHome(true);
                        } else {
                            throw new RuntimeException("Invalid argument beaHomePath. Possible causes are: "+
                                "beaHomePath is not an absolute path, beaHomePath is not a path to a directory, "+
                                "beaHomePath is not readable. ");
                        }
                    }
                    ArrayList resultArray = PQSession.checkPatchApplyDependentsAndPrint(oracleHomePath);
                    // add combined results.
                    OUSession.addPrereqResultArray(
                            OPatchPatchPrereq.CHECK_PATCH_APPLY_DEPENDENTS,
                            resultArray);
                } else {
                    PrereqResult result = PrereqAPI.checkPatchApplyDependents(
                            oracleHomePath, apOneOffs);
                    OUSession.addPrereqResultToReport(
                            OPatchPatchPrereq.CHECK_PATCH_APPLY_DEPENDENTS,
                            result);
                    if ((result.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED)
                            || (result.getResult() == PrereqResult.ExecuteStatus.FAILED)) {
                        OPatchStateManagerFactory.getInstance().setErrorCode(42);
                        buff = new StringBuffer(
                                "Prerequisite check \"CheckPatchApplyDependents\" failed.");
                        buff.append(result.toString());
                        OLogger.println(buff.toString());
                        errFlag = true;
                        errBuff
                                .append("Prerequisite check \"CheckPatchApplyDependents\" failed.");
                    } else {
                        // all required wls patches are present. Now check the optional ones.
                        // Ask the user whether to proceed; if the user says no, throw an exception.
                        StringBuffer wlsMsg = new StringBuffer("\n");
                        StringBuffer wlsOneOff = new StringBuffer(" ");
                        boolean hasMissingWlsPrereqs = false;
                        for (i = 0; i < apOneOffs.length; i++) {
                            WLSPatch[] wp = apOneOffs[i].getWlsPrereqPatchIDs();
                            boolean curRndMissing = false;
                            wlsOneOff = new StringBuffer(" ");
                            for (int j = 0; (wp != null) && (j < wp.length); j++) {
                                // Check only for the optional patches
                                if (!wp[j].isRequired()) {
                                    if (wp[j].isMissing()) {
                                        hasMissingWlsPrereqs = true;
                                        curRndMissing = true;
                                        wlsOneOff.append(wp[j].getPatchID() + " ");
                                    }
                                }
                            }
    
                            if (curRndMissing) {
                                wlsMsg.append("The patch [ " + apOneOffs[i].getID()
                                        + " ] "
                                        + "needs optional WLS patch(es) ["
                                        + wlsOneOff.toString()
                                        + "]"
                                        + " that are not installed.");
                                wlsMsg.append("\n");
                            }
                        }
                        if (hasMissingWlsPrereqs) {
                            StringBuffer informMsg = new StringBuffer();
                            informMsg.append(wlsMsg);
                            // Missing optional WLS patches only ask for confirmation, defaulting
                            // to Yes; declining throws a RuntimeException with an empty message.
                            boolean YesNo = OPatchEnv.proceedWithOperationDefaultYes(informMsg);
                            if (!YesNo) {
                                throw new RuntimeException("");
                            }
                        } else {
                            OLogger
                                    .log(OLogger.FINE,
                                            "All the required patch(es) are present in the Oracle Home.");
                        }
                    } // end of else of if part (PrereqResult.FAILED)
                }
            } // end checkPatchApplyDependents

            OLogger
                    .log(OLogger.FINE,
                            "\nRunning prerequisite check \"CheckMultipleTranslationPatches\" ...");
                        // Throws with all messages gathered since the conflict check.
                        if (errFlag) {
                            throw new PrereqFailedException(errBuff.toString());
                        }
        }



    /**
     * Method to find minipatchsets in the given OneOffEntries.
     */
    public static boolean hasMiniPatchset(PrereqSet patches) {
        // True if any entry is a mini patch set; an empty set gives false.
        for (int i = 0; i < patches.size(); i++) {
            OneOffEntry oneoff = patches.getElement(i);
            if (oneoff.isMiniPatchSet()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Method to find one off patches in the given OneOffEntries.
     */
    public static boolean hasNormalOneoffs(PrereqSet patches) {
        // True if any entry is not a mini patch set.
        for (int i = 0; i < patches.size(); i++) {
            OneOffEntry oneoff = patches.getElement(i);
            if (!oneoff.isMiniPatchSet()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Method to find hot patches in the given OneOffEntries.
     */
    public static boolean hasHotPatch(PrereqSet patches) {
        // True if any entry is online; this decides whether database instance checks run.
        for (int i = 0; i < patches.size(); i++) {
            OneOffEntry oneoff = patches.getElement(i);
            if (oneoff.isOnlinePatch()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Method to find non hot patches in the given OneOffEntries.
     */
    public static boolean hasNonHotPatch(PrereqSet patches) {
        // True if any entry is not online.
        for (int i = 0; i < patches.size(); i++) {
            OneOffEntry oneoff = patches.getElement(i);
            if (!oneoff.isOnlinePatch()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Method to extract mini patchset ids in the given OneOffEntries.
     */
    public static String getMiniPatchSetIDs(PrereqSet patches) {
        // Each matching ID is prefixed with a space, e.g. " 101 102"; no match gives an empty
        // string.
        StringBuffer str = new StringBuffer();
        for (int i = 0; i < patches.size(); i++) {
            OneOffEntry oneoff = patches.getElement(i);
            if (oneoff.isMiniPatchSet()) {
                str.append(" ");
                str.append(patches.getElement(i).getID());
            }
        }
        return str.toString();
    }

    /**
     * Method to extract non minipatchset ids in the given OneOffEntries.
     */
    public static String getNonMiniPatchSetIDs(PrereqSet patches) {
        StringBuffer str = new StringBuffer();
        for (int i = 0; i < patches.size(); i++) {
            OneOffEntry oneoff = patches.getElement(i);
            if (!oneoff.isMiniPatchSet()) {
                str.append(" ");
                str.append(patches.getElement(i).getID());
            }
        }
        return str.toString();
    }

    /**
     * Method to extract hot patch ids in the given OneOffEntries.
     */
    public static String getHotPatchIDs(PrereqSet patches) {
        StringBuffer str = new StringBuffer();
        for (int i = 0; i < patches.size(); i++) {
            OneOffEntry oneoff = patches.getElement(i);
            if (oneoff.isOnlinePatch()) {
                str.append(" ");
                str.append(patches.getElement(i).getID());
            }
        }
        return str.toString();
    }

    /**
     * Method to extract ids in the given OneOffEntries.
     */
    public static String getPatchIDs(PrereqSet patches) {
        // Lists every ID, each prefixed with a space.
        StringBuffer str = new StringBuffer();
        for (int i = 0; i < patches.size(); i++) {
            str.append(" ");
            str.append(patches.getElement(i).getID());
        }
        return str.toString();
    }

    /**
     * Method to extract non hotpatch ids in the given OneOffEntries.
     */
    public static String getNonHotPatchIDs(PrereqSet patches) {
        StringBuffer str = new StringBuffer();
        for (int i = 0; i < patches.size(); i++) {
            OneOffEntry oneoff = patches.getElement(i);
            if (!oneoff.isOnlinePatch()) {
                str.append(" ");
                str.append(patches.getElement(i).getID());
            }
        }
        return str.toString();
    }

    public static OneOffEntry[] getCompleteDependentRollbackList(
                                                         OneOffEntry[] oneOffs, 
                                                         OneOffEntry[] installedOneOffs) {
        StringBuffer buff = null;
        // Expands oneOffs into the list to roll back by adding every installed patch that depends
        // on one of them, then their dependents, and so on. Each entry is placed in finalList
        // ahead of the dependents it pulls in; a dependent already collected is not queued again.
        // An empty result throws.
        buff = new StringBuffer(
                "OPatchSessionHelper::getCompleteDependentRollbackList()");
        OLogger.debug(buff);
        ArrayList finalList = new ArrayList();
        ArrayList intermediateList = new ArrayList();
        for (int i = 0; i < oneOffs.length; i++) {
            intermediateList.add(oneOffs[i]);
        }

        for (int ilIter = 0; ilIter < intermediateList.size(); ilIter++) {
            OneOffEntry entry = (OneOffEntry) intermediateList.get(ilIter);
            OneOffEntry[] dependents =
                getDependentOneOffs(entry, installedOneOffs);
            // A patch whose only dependent is itself is final as is and stays in the work list.
            if (dependents.length == 1 &&
                entry.getID().equals(dependents[0].getID())) {
                finalList.add(entry);
                continue;
            } else {
                for (int dIter = 0; dIter < dependents.length; dIter++) {
                    if (!intermediateList.contains(dependents[dIter]) &&
                        !finalList.contains(dependents[dIter]))
                        intermediateList.add(dependents[dIter]);
                }

                int size = intermediateList.size();

                //remove the current 'entry' which still has first  priority.
                intermediateList.remove(ilIter);

                if (size != 1 && size - 1 == ilIter)
                    ilIter--;
                ilIter--;

                //add the entry to the final list before getting into the rest of the dependents because if there is a dependent in the finalList, then getDependentOneOffs() will return that.
                finalList.add(entry);

                // as because we have removed the current 'entry' from the intermediateList we need to reset count to that of next element assuming that intermediateList.add(resolveOneOff[]) added them in the last.
                if ((ilIter + 1) == intermediateList.size())
                    ilIter = -1;
            }
        }

        if (finalList.size() == 0) {
            throw new RuntimeException("Unable to determine the patch dependents." );
        }

        OneOffEntry[] returnOneOffs =
            new OneOffEntry[finalList.size()];
        finalList.toArray(returnOneOffs);
        return returnOneOffs;
    }

    /**
     * Loads installed patches, including inactive ones, and keeps those whose IDs were requested,
     * in inventory order; unknown IDs are ignored. Then expands dependents against the same
     * inventory.
     */
    public static OneOffEntry[] getCompleteDependentRollbackList(String oracleHomePath,
                                                         String[] rbPatchObjects) throws RuntimeException {
        IIPMReadServices readServices;
        OneOffEntry[] installedOneOffs = null;
        try {
            readServices =
                    PrereqSession.getReadServices(oracleHomePath); 
            installedOneOffs = readServices.getInstalledPatchesIncludeInactive();
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }

        ArrayList arrListOfOneOffs = new ArrayList();

        for (OneOffEntry installedOneOff: installedOneOffs) {
            for (String rbPatchObject: rbPatchObjects) {
                if (rbPatchObject.equals(installedOneOff.getID())) {
                    arrListOfOneOffs.add(installedOneOff);
                    break;
                }
            }
        }
 
        OneOffEntry[] listOfOneOffs = (OneOffEntry[]) arrListOfOneOffs.toArray(new OneOffEntry[arrListOfOneOffs.size()]);
        return getCompleteDependentRollbackList(listOfOneOffs, installedOneOffs);
    }

    /**
     * Returns each installed patch that lists oneOff among its prerequisites or overlays, or
     * requires a bug that oneOff fixes. Each patch appears once. Example: if B lists A as a
     * prerequisite and C requires a bug A fixes, a call for A returns [B, C] in inventory order.
     */
    private static OneOffEntry[] getDependentOneOffs(
                                             OneOffEntry oneOff, 
                                             OneOffEntry[] installedOneOffs) {

        ArrayList dependents = new ArrayList();

        for (int i = 0; i < installedOneOffs.length; i++) {
            String[] prereqOneOffIDs =
                installedOneOffs[i].getPrereqPatchIDs();
            String[] overLayOneOffIDs =
                installedOneOffs[i].getOverLayPatchIDs();
            String[] installedBugs =
                installedOneOffs[i].getPrereqBugIDs();

            for (int j = 0; j < prereqOneOffIDs.length; j++) {
                if (prereqOneOffIDs[j].equals(oneOff.getID())) {
                    if (!dependents.contains(installedOneOffs[i]))
                        dependents.add(installedOneOffs[i]);
                }
            }

            for (int k = 0; k < overLayOneOffIDs.length; k++) {
                if (overLayOneOffIDs[k].equals(oneOff.getID())) {
                    if (!dependents.contains(installedOneOffs[i]))
                        dependents.add(installedOneOffs[i]);
                }
            }

            String[] rollbackBugList = oneOff.getBugIDsFixed();
            for (int l = 0; l < rollbackBugList.length; l++) {
                for (int m = 0; m < installedBugs.length; m++) {
                    if (rollbackBugList[l].equals(installedBugs[m])) {
                        if (!dependents.contains(installedOneOffs[i]))
                            dependents.add(installedOneOffs[i]);
                    }
                }
            }
        }
        OneOffEntry[] returnOneOffs =
            new OneOffEntry[dependents.size()];
        dependents.toArray(returnOneOffs);
        return returnOneOffs;
    }

    /**
     * Delegates to OneOffEntry.equals.
     */
    protected static boolean isIdentical(OneOffEntry o1, OneOffEntry o2) {
        if (o1.equals(o2)) {
            return true;
        }
        return false;
    }

    public static OneOffEntry[] sortForRollbackSnowballs(
                                                         OneOffEntry[] oneoffs) {
        StringBuffer buff = null;
        // Sorts in place by OneOffEntry's own compareTo, so entries must be Comparable. Null,
        // empty or single-entry arrays are returned untouched.
        buff = new StringBuffer(
                "OPatchSessionHelper::sortForRollbackSnowballs()");
        OLogger.debug(buff);
        if (oneoffs == null || oneoffs.length == 0 ||
            oneoffs.length == 1) {
            buff.append(" oneoffs is null or 0 or 1, so no sorting.");
            OLogger.debug(buff);
            return oneoffs;
        }
        Arrays.sort(oneoffs);
        return oneoffs;
    }

    public static PatchObject[] sortForApplySnowballs(PatchObject[] pObjs) {
        StringBuffer buff = null;
        // Reorders into six buckets: snowball translatable, other snowball, snowball language
        // patches, then the same three for non-snowball patches. Order within a bucket is kept. A
        // patch that is both translatable and possibly a translation goes to the translatable
        // bucket, which is tested first.
        buff =
                new StringBuffer("OPatchSessionHelper::sortForApplySnowballs()");

        if (pObjs == null || pObjs.length == 0 ||
            pObjs.length == 1) {
            buff.append(" pObjs is null or 0 or 1, so no sorting.");
            OLogger.debug(buff);
            return pObjs;
        }

        //Enlisting the patches according to their snowball, patch and its type
        ArrayList pList = new ArrayList();
        buff.append(" Given list - ");
        for (int pIter = 0; pIter < pObjs.length; pIter++) {
            pList.add(pObjs[pIter]);
            buff.append("  ").append(pObjs[pIter].getPatchID());
        }
        OLogger.debug(buff);
        ArrayList newList = new ArrayList();
        ArrayList transList = new ArrayList();
        ArrayList langList = new ArrayList();
        ArrayList otherList = new ArrayList();

        ArrayList singletonTransList = new ArrayList();
        ArrayList singletonOtherList = new ArrayList();
        ArrayList singletonLangList = new ArrayList();

        for (int i = 0; i < pList.size(); i++) {
            PatchObject po = ((PatchObject)pList.get(i));
            if (po.isSnowballPatch() && 
                po.getPatchInventory().isTranslatable()) {
                transList.add(po);
            } else if (po.isSnowballPatch() &&
                       !(po.getPatchInventory().mayBeTranslation())) {
                otherList.add(po);
            } else if (po.isSnowballPatch() &&
                       po.getPatchInventory().mayBeTranslation()) {
                langList.add(po);
            } else if (!(po.isSnowballPatch()) && 
                       po.getPatchInventory().isTranslatable()) {
                singletonTransList.add(po);
            } else if (!(po.isSnowballPatch()) && 
                       !(po.getPatchInventory().mayBeTranslation())) {
                singletonOtherList.add(po);
            } else {
                singletonLangList.add(po);
            }
        }
        newList.addAll(transList);
        newList.addAll(otherList);
        newList.addAll(langList);

        newList.addAll(singletonTransList);
        newList.addAll(singletonOtherList);
        newList.addAll(singletonLangList);

        PatchObject[] sortList = new PatchObject[newList.size()];
        buff = new StringBuffer("Sorted list (after snowball order) is : ");
        for (int i = 0; i < newList.size(); i++) {
            sortList[i] = (PatchObject)newList.get(i);
            buff.append(" ").append(sortList[i].getPatchID());
        }
        OLogger.debug(buff);
        return sortList;
    }

    public static void groupCompositeByNeighbor(PatchObject[] sortedPatches){
        // Moves non-composite patches in front of composites, in place, with two indexes.
        // Composites keep their order; non-composites may not. Example: [C1, N1, C2, N2] becomes
        // [N2, N1, C1, C2].
        int i=0;
        int j = sortedPatches.length-1;
        while(i<j){
            if(sortedPatches[i].getIsComposite() && !sortedPatches[j].getIsComposite()){
                PatchObject temp = sortedPatches[j];
                // Takes the non-composite at j and shifts the block i..j-1 one place right, so
                // everything between keeps its order.
                for(int k=j; k>i; k--){
                    sortedPatches[k] = sortedPatches[k-1];
                }
                sortedPatches[i]=temp;
                i++;

            }
            else if(!sortedPatches[j].getIsComposite()){
                i++;
            }
            else{
                j--;
            }
        }
    }

    public static PatchObject[] sortOnOverlay(PatchObject[] pObjs, boolean forApply) {
        // Moves each patch just after the patch it overlays or supersets, found last in the scan,
        // when that patch lies after it. Position i is then examined again. For rollback the final
        // list is reversed. Example: A overlays B in [A, B]: apply order is [B, A], rollback order
        // [A, B]. Without any overlay the input array itself is returned.
        boolean isOverlay = false;
        StringBuffer buff = null;
        ArrayList pList = new ArrayList();

        buff = new StringBuffer("OPatchSessionHelper::sortOnOverlay()");
        if (pObjs == null || pObjs.length == 0 || pObjs.length == 1) {
            buff.append(" pObjs is null or 0 or 1, so no sorting.");
            OLogger.debug(buff);
            return pObjs;
        }

        buff.append(" Given list - ");
        for (int pIter = 0; pIter < pObjs.length; pIter++) {
            pList.add(pObjs[pIter]);
            buff.append("  ").append(pObjs[pIter].getPatchID());
        }
        OLogger.debug(buff);

        for (int i = 0; i < pList.size();) {
            int moveTo = -1;
            for (int j = 0; j < pList.size(); j++) {
                PatchObject p = (PatchObject)pList.get(i);
                PatchObject q = (PatchObject)pList.get(j);
                if (!p.equals(q) && 
                    (p.isOverlay(q.getPatchID()) || p.isSuperset(q))) {
                    isOverlay = true;
                    if (i > j)
                        moveTo = -1;
                    else
                        moveTo = j;
                    // Two patches that overlay or supersede each other cannot be ordered, so this
                    // throws.
                    if (q.isOverlay(p.getPatchID()) ||
                        (q.isSuperset(p))) {
                        buff =
                                new StringBuffer("Circular overlay between patch ");
                        buff.append(p.getPatchID());
                        buff.append(" and patch ");
                        buff.append(q.getPatchID());
                        throw new RuntimeException(buff.toString());
                    }
                }
            }
            if (moveTo != -1) {
                // Removing at i shifts later elements left, so inserting at moveTo puts p just
                // after the overlaid patch.
                PatchObject p = (PatchObject)pList.remove(i);
                pList.add(moveTo, p);
            } else
                i++;
        }
        if (isOverlay) {
            PatchObject[] sortList = new PatchObject[pList.size()];
            buff = new StringBuffer("Final sorted list is : ");
            if (forApply) {
                for (int i = 0; i < pList.size(); i++) {
                    sortList[i] = (PatchObject)pList.get(i);
                    buff.append(" ").append(sortList[i].getPatchID());
                }
            } else {
                for (int i = pList.size() - 1, j = 0; i >= 0; i--, j++) {
                    sortList[j] = (PatchObject)pList.get(i);
                    buff.append(" ").append(sortList[j].getPatchID());
                }
            }
            OLogger.debug(buff);
            return sortList;
        }
        return pObjs;
    }

    //A patch is moved behind the patches it overlays.
    public static OneOffEntry[] sortOnOverlay(OneOffEntry[] pObjs) {

        // Entry version of the overlay sort: it tests overlays only, not supersets, and never
        // reverses. The input array is returned when nothing overlays.
        boolean isOverlay = false;
        StringBuffer buff = null;
        ArrayList pList = new ArrayList();

        buff = new StringBuffer("OPatchSessionHelper::sortOnOverlay()");
        if (pObjs == null || pObjs.length == 0 || pObjs.length == 1) {
            buff.append(" pObjs is null or 0 or 1, so no sorting.");
            OLogger.debug(buff);
            return pObjs;
        }

        buff.append(" Given list - ");
        for (int pIter = 0; pIter < pObjs.length; pIter++) {
            pList.add(pObjs[pIter]);
            buff.append("  ").append(pObjs[pIter].getID());
        }
        OLogger.debug(buff);

        for (int i = 0; i < pList.size();) {
            int moveTo = -1;
            for (int j = 0; j < pList.size(); j++) {
                OneOffEntry p = (OneOffEntry)pList.get(i);
                OneOffEntry q = (OneOffEntry)pList.get(j);
                if (!p.equals(q) && p.isOverlay(q.getID())) {
                    isOverlay = true;
                    if (i > j)
                        moveTo = -1;
                    else
                        moveTo = j;
                    if (q.isOverlay(p.getID())) {
                        buff =
                                new StringBuffer("Circular overlay between patch ");
                        buff.append(p.getID());
                        buff.append(" and patch ");
                        buff.append(q.getID());
                        throw new RuntimeException(buff.toString());
                    }
                }
            }
            if (moveTo != -1) {
                OneOffEntry p = (OneOffEntry)pList.remove(i);
                pList.add(moveTo, p);
            } else
                i++;
        }
        if (isOverlay) {
            OneOffEntry[] sortList = new OneOffEntry[pList.size()];
            buff = new StringBuffer("Final sorted list is : ");
            for (int i = 0; i < pList.size(); i++) {
                sortList[i] = (OneOffEntry)pList.get(i);
                buff.append(" ").append(sortList[i].getID());
            }


            OLogger.debug(buff);
            return sortList;
        }
        return pObjs;
    }

    public static String[] getDBHomes(String crsHome) {
        StringBuffer buff = null;
        buff =
                new StringBuffer("OPatchSessionHelper::getDBHomes() call");
        // Runs "<crsHome>/bin/srvctl config" to list databases, then asks srvctl for each
        // database's home. Fallbacks handle other output formats. A missing srvctl throws; a
        // failed first command yields an empty array.
        OLogger.debug(buff);

        ArrayList dbHomes = new ArrayList();
        String srvctlCmd = crsHome + File.separator + "bin" + File.separator + "srvctl";
        File srvctl = new File(srvctlCmd);
        if(!srvctl.exists()){
            buff =
                    new StringBuffer("Command 'srvctl' does not exist in CRS home. Please provide valid CRS home.");
            OLogger.debug(buff);
            throw new RuntimeException(buff.toString());
        }
        String getinstancesCmd = srvctlCmd + " config";
        
        SystemCall.ExecReturn rs = SystemCall.runtimeExec(getinstancesCmd);
        //run it.
        if (rs.isOK()) {
            String[] instances = rs.getNormalMessage().split("\n");
            for (int i=0; i < instances.length; i++) {
                if (instances[i] != null && !instances[i].equals("")) {
                    String getdbhomesCmd = getinstancesCmd + " database -d " + instances[i];
                    SystemCall.ExecReturn dbhomesRs = SystemCall.runtimeExec(getdbhomesCmd);
                    //run it.
                    if (dbhomesRs.isOK()) {
                        String[] sentences = dbhomesRs.getNormalMessage().split("\n");
                        for (int j=0; j < sentences.length; j++) {
                             // substring(13) skips the 12-character label "Oracle home:" plus the
                             // space after it.
                             if (sentences[j].startsWith("Oracle home:"))
                                 dbHomes.add(sentences[j].substring(13));
                        }
                        // dbHomes counts every database so far, so this fallback runs only while
                        // no home has been found. It takes the third field of any three-field
                        // line.
                        if (dbHomes.size() == 0) {
                            for (int j=0; j < sentences.length; j++) {
                                TreeSet set = new TreeSet();
                                String[] parts = sentences[j].split("\\s+");
                                if (parts.length == 3 && parts[2] != null && !parts[2].trim().equals("")) {
                                    set.add(parts[2]);
                                }
                                if(set.size()!=0)
                                    dbHomes.addAll(set);
                            }
                        }
                    } else {
                        // When the per-database query fails, the verbose listing of all databases
                        // is run and the second whitespace field of each line is used.
                        getdbhomesCmd = getinstancesCmd + " database -v";
                        dbhomesRs = SystemCall.runtimeExec(getdbhomesCmd);
                        if (dbhomesRs.isOK()) {
                            String[] outputs = dbhomesRs.getNormalMessage().split("\n");
                            for (int j=0; j < outputs.length; j++) {
                                dbHomes.add(outputs[j].split("\\s+")[1]);
                             }
                        }
                    }
                }
            }
        }
        String[] allDBHomes = new String[dbHomes.size()];
        dbHomes.toArray(allDBHomes);
        return allDBHomes;
    }

    public static void createSessionProperties(String oracleHomePath, String session, String sessionID, String[] patchID, String[] triggeredPatchID) throws RuntimeException {
        // Replaces the session properties file with four lines: SessionName, SessionID, PatchID
        // and TriggeredPatchID. IDs are joined with commas, e.g. "PatchID=101,102". An empty patch
        // list throws, and so does an old file that cannot be deleted.
        StringBuffer buff = new StringBuffer("OPatchSessionHelper::createSessionProperties()");
        OLogger.debug(buff);

        String propertiesPath = OPatchEnv.getSessionProperties(oracleHomePath);
        StringBuffer combinedpatchID = new StringBuffer();
        StringBuffer combinedTriggeredPatchID = new StringBuffer();
        if(patchID == null || patchID.length == 0)
            throw new RuntimeException("PatchID not specified");

        combinedpatchID.append(patchID[0]);
        for(int i=1; i<patchID.length; i++){
            combinedpatchID.append(",");
            combinedpatchID.append(patchID[i]);
        }

        if(triggeredPatchID != null && triggeredPatchID.length > 0){
                combinedTriggeredPatchID.append(triggeredPatchID[0]);
                for(int i=1; i<triggeredPatchID.length; i++){
                    combinedTriggeredPatchID.append(",");
                    combinedTriggeredPatchID.append(triggeredPatchID[i]);
                }
        }

        StringBuffer fileContents = new StringBuffer("SessionName=");
        fileContents.append(session);
        fileContents.append("\n");
        fileContents.append("SessionID=");
        fileContents.append(sessionID);
        fileContents.append("\n");
        fileContents.append("PatchID=");
        fileContents.append(combinedpatchID);
        fileContents.append("\n");
        fileContents.append("TriggeredPatchID=");
        fileContents.append(combinedTriggeredPatchID);

        buff = new StringBuffer("Writing the session properties file with the following :\n");
        buff.append(fileContents);
        OLogger.debug(buff);

        File f = new File(propertiesPath);
        // The old file is deleted first and checked again, so a failed delete throws instead of
        // writing over stale content.
        if(f.exists())
            f.delete();
        if(f.exists()){
            buff = new StringBuffer("Unable to delete the existing file \"");
            buff.append(propertiesPath);
            buff.append("\"");
            OLogger.debug(buff);
            throw new RuntimeException(buff.toString());
        }
        try{
            SystemCall.createNewFile(propertiesPath);
            FileOutputStream fop = new FileOutputStream(f);
            PrintStream ps = new PrintStream(fop);
            ps.println(fileContents);
	    ps.close();
	    fop.close();
        }catch(FileNotFoundException e){
            throw new RuntimeException(e);
        }catch(IOException ioe){
            throw new RuntimeException(ioe);
        }
    }


    /**
     * Adds an existing jar to a class loader through the reflective addURL. When java.version
     * starts with '1', the system loader is cast to URLClassLoader and used directly. Otherwise a
     * shared empty loader is created once and set as the parent of this class's loader. A file
     * that does not exist is only logged.
     */
    public static void loadExternalLibFile(String libFilePath) {
        Method addURL = OPatchSessionHelper.initAddMethod();
        File externalLibFile = new File(libFilePath);
        OLogger.debug("Dynamically loading the lib file: " + libFilePath);

        if (externalLibFile.exists()) {
            // Any existing library file switches the GI patching flag on before loading is
            // attempted.
            PrereqAPI.setIsApplicableForGIPatching(true);
            try {
                URLClassLoader usedLoader = null;
                String javaVer = System.getProperty("java.version");
                char javafirstChar = javaVer.charAt(0);
                if (javafirstChar == '1') {
                    URLClassLoader loader = (URLClassLoader) ClassLoader.getSystemClassLoader();
                    usedLoader = loader;
                } else {
                    if (null == OPatchSessionHelper.loader) {
                        // The new loader has no parent. Installing it as the parent of this
                        // class's loader means classes not found locally are looked up in jars
                        // added to it.
                        OPatchSessionHelper.loader = new URLClassLoader(new URL[0], null);
                        Field field = ClassLoader.class.getDeclaredField("parent");
                        field.setAccessible(true);
                        field.set(OPatchSessionHelper.class.getClassLoader(), OPatchSessionHelper.loader);
                    }
                    usedLoader = OPatchSessionHelper.loader;
                }
                addURL.invoke(usedLoader, new Object[] { externalLibFile.toURI().toURL() });

            } catch (Exception e) {
                StringBuffer exceptionBuff = new StringBuffer(
                        "OPatch failed to load the jar file \"" + externalLibFile + "\". Please refer log file for more details");
                OLogger.printStackTrace(e);
                OLogger.log(OLogger.INFO, exceptionBuff.toString());
                RuntimeException re = new RuntimeException(exceptionBuff.toString());
                re.setStackTrace(e.getStackTrace());
                throw re;
            }
        } else {
            OLogger.debug("The lib file does not exist.");
        }
    }

    public static void cleanupWithoutLog(String oracleHomePath) {
        try {
            // Turns file logging off for the cleanup, then sets it back to INFO, not to the level
            // it had before.
            OPatchACL.invokeOLogger(new OPatchSessionHelper(), "setLogFileLevel", new Object[] { Level.OFF.intValue() } );
            OPatchSessionHelper.cleanup(oracleHomePath);
            OPatchACL.invokeOLogger(new OPatchSessionHelper(), "setLogFileLevel", new Object[] { Level.INFO.intValue() } );
        } catch (IllegalAccessException e) {
            OLogger.printStackTrace(e);
        }
    }

    public static void cleanup(String oracleHomePath) {
        // Nothing is cleaned when neither system writes nor inventory reads are allowed.
        if (!Rules.SystemWrite_continue() && !Rules.OUIRead_continue()) {
            return;
        } else {
            try {
                // Forces silent mode and disables console output so cleanup cannot prompt or
                // print. Console output is re-enabled in finally on every path.
                boolean isSilent = OPatchEnv.isSilent();
                OPatchEnv.setSilent(true);
                OPatchACL.invokeOLogger(new OPatchSessionHelper(), "disableConsoleOutput", null);

                OUSession.cleanup(oracleHomePath);

                OPatchEnv.setSilent(isSilent);
            } catch (ExitOPatchException e) {
                OLogger.printStackTrace(e);
            } catch (RuntimeException e) {
                OLogger.printStackTrace(e);
            } catch (IllegalAccessException e) {
                OLogger.printStackTrace(e);
            } finally {
                try {
                    OPatchACL.invokeOLogger(new OPatchSessionHelper(), "enableConsoleOutput", null);
                } catch (IllegalAccessException e) {
                    OLogger.printStackTrace(e);
                }
            }
        }
    }

    private static Method initAddMethod() {
        try {
            // Looks up URLClassLoader's protected addURL and makes it accessible for
            // loadExternalLibFile; failure is unchecked.
            Method add = URLClassLoader.class.getDeclaredMethod("addURL", new Class[] { URL.class });
            add.setAccessible(true);
            return add;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void loadFMWRelatedLibFile() {
        // Extends java.class.path and loads a fixed set of jars, plus any listed in the weblogic
        // and opatch classpath properties. Entries use ';' on Windows and ':' elsewhere. A missing
        // home property produces a path starting with "null", which does not exist and is only
        // logged when loading is attempted.
        Properties prop = System.getProperties();
        boolean isWindows = OPatchEnv.isWindows();
        if (prop == null) {
            return;
        }

        String oh = prop.getProperty("OPatch.ORACLE_HOME");
        String fmwComponentHome = prop.getProperty("OPatch.FMW_COMPONENT_HOME");
        String commonComponentsHome = prop.getProperty("OPatch.COMMON_COMPONENTS_HOME");
        String weblogicClasspath = prop.getProperty("OPatch.WEBLOGIC_CLASSPATH");
        String opatchClasspath = prop.getProperty("OPatch.OPATCH_CLASSPATH");
        String classpath = prop.getProperty("java.class.path");

        StringTokenizer st1 = null;

        if (null != weblogicClasspath) {
            if (isWindows) {
                classpath = classpath + ";" + weblogicClasspath;
                st1 = new StringTokenizer(weblogicClasspath, ";");
            } else {
                classpath = classpath + ":" + weblogicClasspath;
                st1 = new StringTokenizer(weblogicClasspath, ":");
            }
            // The weblogic entries are written to java.class.path at once; the opatch entries join
            // only the local string set at the end.
            prop.setProperty("java.class.path", classpath);
        }

        StringTokenizer st2 = null;

        if (null != opatchClasspath) {
            if (isWindows) {
                classpath = classpath + ";" + opatchClasspath;
                st2 = new StringTokenizer(opatchClasspath, ";");
            } else {
                classpath = classpath + ":" + opatchClasspath;
                st2 = new StringTokenizer(opatchClasspath, ":");
            }
        }

        ArrayList fmwRelatedLibFileList = new ArrayList();
        StringBuffer libFile = new StringBuffer("");
        // fmw_component_homes/soa/modules/oracle.soa.fabric_11.1.1/oracle.soa.wlstman.jar
        libFile.append(fmwComponentHome);
        libFile.append(File.separator);
        libFile.append("soa");
        libFile.append(File.separator);
        libFile.append("modules");
        libFile.append(File.separator);
        libFile.append("oracle.soa.fabric_11.1.1");
        libFile.append(File.separator);
        libFile.append("oracle.soa.wlstman.jar");
        fmwRelatedLibFileList.add(libFile.toString());

        if (isWindows) {
            classpath = classpath + ";" + libFile.toString();
        } else {
            classpath = classpath + ":" + libFile.toString();
        }

        libFile = new StringBuffer("");
        // common_component_homes/modules/oracle.ldap_11.1.1/ldifloadtool.jar
        libFile.append(commonComponentsHome);
        libFile.append(File.separator);
        libFile.append("modules");
        libFile.append(File.separator);
        libFile.append("oracle.ldap_11.1.1");
        libFile.append(File.separator);
        libFile.append("ldifloadtool.jar");
        fmwRelatedLibFileList.add(libFile.toString());

        if (isWindows) {
            classpath = classpath + ";" + libFile.toString();
        } else {
            classpath = classpath + ":" + libFile.toString();
        }

        libFile = new StringBuffer("");
        // oh/biapps/patch/biappspatch.jar
        libFile.append(oh);
        libFile.append(File.separator);
        libFile.append("biapps");
        libFile.append(File.separator);
        libFile.append("patch");
        libFile.append(File.separator);
        libFile.append("biappspatch.jar");
        fmwRelatedLibFileList.add(libFile.toString());

        if (isWindows) {
            classpath = classpath + ";" + libFile.toString();
        } else {
            classpath = classpath + ":" + libFile.toString();
        }

        // All three fixed jars, plus the earlier entries, are in the final classpath value.
        prop.setProperty("java.class.path", classpath);

        // Jars are loaded in order: the three fixed paths, then each weblogic token, then each
        // opatch token.
        if (null != st1) {
            while (st1.hasMoreTokens()) {
                fmwRelatedLibFileList.add(st1.nextToken());
            }
        }
        if (null != st2) {
            while (st2.hasMoreTokens()) {
                fmwRelatedLibFileList.add(st2.nextToken());
            }
        }
        for (int i = 0; i < fmwRelatedLibFileList.size(); i++) {
            loadExternalLibFile((String) fmwRelatedLibFileList.get(i));
        }
    }

    public static void loadRACRelatedLibFile() {
        Properties prop = System.getProperties();
        boolean isWindows = OPatchEnv.isWindows();
        if (prop == null) {
            return;
        }

        // Locates srvm.jar under the OUI location when one is set, otherwise under <home>/oui. The
        // subdirectory is "modules" or "jlib" depending on isNextGen. The jar is appended to
        // java.class.path and loaded.
        String oui = prop.getProperty("OPatch.OUI_LOCATION");
        String oh = prop.getProperty("OPatch.ORACLE_HOME");
        String classpath = prop.getProperty("java.class.path");

        StringBuffer srvm_lib_location = new StringBuffer("");

        if (null != oui && !oui.equals("")) {
            // $oui_location/jlib/srvm.jar
            srvm_lib_location.append(oui);
        } else {
            // $oh/oui/jlib/srvm.jar
            srvm_lib_location.append(oh);
            srvm_lib_location.append(File.separator);
            srvm_lib_location.append("oui");
        }

        srvm_lib_location.append(File.separator);
        srvm_lib_location.append( OPatchEnv.isNextGen() ? "modules" : "jlib" ) ;
        srvm_lib_location.append(File.separator);
        srvm_lib_location.append("srvm.jar");

        if (isWindows) {
            classpath = classpath + ";" + srvm_lib_location.toString();
        } else {
            classpath = classpath + ":" + srvm_lib_location.toString();
        }

        prop.setProperty("java.class.path", classpath);
        loadExternalLibFile(srvm_lib_location.toString());
    }

    public static void loadRACRelatedLibFile(String oh) {
        Properties prop = System.getProperties();
        boolean isWindows = OPatchEnv.isWindows();
        if (prop == null) {
            return;
        }

        // oui is always empty here, so the jar is always looked for under <oh>/oui.
        String oui = "";
        String classpath = prop.getProperty("java.class.path");

        StringBuffer srvm_lib_location = new StringBuffer("");

        if (null != oui && !oui.equals("")) {
            // $oui_location/jlib/srvm.jar
            srvm_lib_location.append(oui);
        } else {
            // $oh/oui/jlib/srvm.jar
            srvm_lib_location.append(oh);
            srvm_lib_location.append(File.separator);
            srvm_lib_location.append("oui");
        }

        srvm_lib_location.append(File.separator);
        srvm_lib_location.append( OPatchEnv.isNextGen() ? "modules" : "jlib" ) ;
        srvm_lib_location.append(File.separator);
        srvm_lib_location.append("srvm.jar");

        if (isWindows) {
            classpath = classpath + ";" + srvm_lib_location.toString();
        } else {
            classpath = classpath + ":" + srvm_lib_location.toString();
        }

        prop.setProperty("java.class.path", classpath);
        loadExternalLibFile(srvm_lib_location.toString());
    }
    
    public static void loadCRSRelatedLibFiles(String oracleHomePath) {
        // Loads three jars from the home's jlib, or modules, directory, then appends them to
        // java.class.path. The classpath is changed only after all three loads succeed; any
        // failure is rethrown unchecked.
        String jlibLoc = oracleHomePath + File.separator + (OPatchEnv.isNextGen() ? "modules" : "jlib");

        String srvmasm = jlibLoc + File.separator + "srvmasm.jar";
        String srvmhas = jlibLoc + File.separator + "srvmhas.jar";
        String netcfg = jlibLoc + File.separator + "netcfg.jar";

        try {
            OPatchSessionHelper.loadExternalLibFile(srvmasm);
            OPatchSessionHelper.loadExternalLibFile(srvmhas);
            OPatchSessionHelper.loadExternalLibFile(netcfg);

            String classpath = System.getProperty("java.class.path");
            if (OPatchEnv.isWindows()) {
                classpath = classpath + ";" + srvmasm;
                classpath = classpath + ";" + srvmhas;
                classpath = classpath + ";" + netcfg;
            } else {
                classpath = classpath + ":" + srvmasm;
                classpath = classpath + ":" + srvmhas;
                classpath = classpath + ":" + netcfg;
            }
            System.setProperty("java.class.path", classpath);
        } catch (Exception e) {
            OLogger.printStackTrace(e);
            throw new RuntimeException(e);
        }
    }

    public static void runLibraryRegeneration(PatchObject patchObject,
                                              String oracleHomePath, boolean isAutoRollback) {
        // Regeneration runs only for next-gen homes where upgrade patching is not supported;
        // otherwise it returns at once.
        if (!(OPatchEnv.isNextGen() && !IPMUtil.isNextGenUpgradePatchingSupported())) {
            return;
        }

        String sessionName = "";
        // Unless the patch asks for immediate regeneration or this is an auto rollback, the work
        // is deferred to the batch overload at session end.
        if (!patchObject.shouldInvokeRegenerateLibrary() && !isAutoRollback) {
            sessionName = OPatchEnv.getSessionName();
            StringBuffer ts = new StringBuffer("In ");
            ts.append("session " + sessionName  + ": ");
            ts.append("library regeneration for patch " + patchObject.getPatchID() +
                " is delayed. It will be done in the end.");
            OLogger.logTime(ts);

            return;
        } else {

            StringBuffer ts = new StringBuffer("Start ");
            ts.append("regenerating library files at ");
            OLogger.logTime(ts);
            sessionName = OPatchEnv.getSessionName();
            RegenerateLib rLib;

            // In an apply session, the patches set for auto rollback are regenerated together with
            // the current patch, which goes last.
            if (null != sessionName && sessionName.equals("apply")) {
                PatchObject[] arbPatches = OPatchEnv.getArbPatchObjectsForRLib();
                PatchObject[] mergedPatches = new PatchObject[arbPatches.length + 1];
                ts = new StringBuffer("Patches proceed for library regeneration checking ");
                ts.append("from ");
                ts.append("apply");
                ts.append(" session are");
                ts.append("\n[");
                for (int i = 0; i < arbPatches.length; i++) {
                    mergedPatches[i] = arbPatches[i];
                    ts.append(mergedPatches[i].getPatchID() + ", ");
                }
                mergedPatches[arbPatches.length] = patchObject;
                ts.append(mergedPatches[arbPatches.length].getPatchID() + ", ");
                ts.append("]");
                OLogger.logTime(ts);

                rLib = new RegenerateLib(mergedPatches, oracleHomePath);
            } else {

                ts = new StringBuffer("Patches proceed for library regeneration checking ");
                ts.append("from ");
                ts.append("rollback");
                ts.append(" session are");
                ts.append("\n[");

                rLib = new RegenerateLib(patchObject, oracleHomePath);
                ts.append(patchObject.getPatchID() + ", ");
                ts.append("]");
                OLogger.logTime(ts);
            }

            // Any Throwable is logged and rethrown as a RuntimeException carrying it as cause.
            try {
                rLib.regenerate();
            } catch (Throwable t) {
                ts = new StringBuffer(t.getMessage());
                OLogger.logTime(ts);
                OLogger.printStackTrace(t);
                RuntimeException re = new RuntimeException(t.getMessage(), t);
                re.setStackTrace(t.getStackTrace());
                throw re;
            }

            ts = new StringBuffer("Finish ");
            ts.append("regenerating library files at ");
            OLogger.logTime(ts);
        }
    }

    public static void runLibraryRegeneration(PatchObject[] patchObjects,
                                              String oracleHomePath) {
        // Runs the deferred regeneration once for all patches of a multi-patch session, under the
        // same next-gen condition.
        if (!(OPatchEnv.isNextGen() && !IPMUtil.isNextGenUpgradePatchingSupported())) {
            return;
        }

        StringBuffer ts = new StringBuffer("Start ");
        ts.append("the delayed library regeneration at ");
        OLogger.logTime(ts);

        ts = new StringBuffer("Patches proceed for library regeneration checking ");
        ts.append("from ");
        ts.append("napply/nrollback");
        ts.append(" session are");

        ts.append("\n[");
        for (int i = 0; i < patchObjects.length; i++) {
            ts.append(patchObjects[i].getPatchID() + ", ");
        }
        ts.append("]");
        OLogger.logTime(ts);

        RegenerateLib rLib = new RegenerateLib(patchObjects, oracleHomePath);

        try {
            rLib.regenerate();
        } catch (Throwable t) {
            ts = new StringBuffer(t.getMessage());
            OLogger.logTime(ts);
            OLogger.printStackTrace(t);
            RuntimeException re = new RuntimeException(t.getMessage(), t);
            re.setStackTrace(t.getStackTrace());
            throw re;
        }

        ts = new StringBuffer("Finish ");
        ts.append("the delayed library regeneration at ");
        OLogger.logTime(ts);
    }

    public static void setupRLibBackupDir(String oracleHomePath, String cookedPatchID) {
        // Stores <patch storage>/library_backup in OPatchEnv as the backup directory for
        // regenerated libraries.
        String patchStorageDir = OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath,
                                                                        cookedPatchID);
        StringBuilder sb = new StringBuilder(patchStorageDir);
        sb.append(File.separator);
        sb.append("library_backup");

        OPatchEnv.setRLibBackupDir(sb.toString());
    }

    public static boolean CanWrite(String oracleHomePath, File dst) {
        // Tells whether dst is writable. For four listed platform IDs,
        // OUIReplacer.canWriteForHpPlatform is tried first and File.canWrite used as the fallback;
        // other platforms use File.canWrite alone. Inventory load failure throws; a platform ID
        // lookup failure counts as 0.
        IIPMReadServices readServices = null;
        try {
            readServices = PrereqSession.getReadServices(oracleHomePath);
        } catch (Throwable t) {
            OLogger.printlnOnLog("Throwable occured: " + t.getMessage());
            RuntimeException rt = new RuntimeException("Error in Load IIPMReadServices.");
            rt.setStackTrace(t.getStackTrace());
            throw rt;
        }
        int platformID;
        try {
            platformID = PatchObjectUtil.getARU_ID(oracleHomePath, readServices);
        } catch (Throwable t) {
            // unable to get the ARU id, default to 0
            platformID = 0;
        }

        // only the HP platforms need the special write check
        if (platformID != 59) {
            if (platformID != 2) {
                if (platformID != 278) {
                    if (platformID != 197) {
                        return dst.canWrite();
                    }
                }
            }
        }

        boolean canWrite = false;

        if (OUIReplacer.canWriteForHpPlatform(dst.getAbsolutePath())) {
            canWrite = true;
        }

        if (canWrite == false) {
            canWrite = dst.canWrite();
        }

        return canWrite;
    }

    /**
     * Immutable holder for the read services, patch, rollback flag, cluster type and node
     * selection passed around together. The private no-argument constructor means instances only
     * come from the full constructor, so the boxed rollback flag is never null.
     */
    public static class LocalInfo {
        private IIPMReadServices readServices;
        private PatchObject patchObject;
        private Boolean needRollback;
        private Rac.RacType racType;
        private RacProcessor.MinDowntimeNodeSelection selects;

        private LocalInfo() {}

        public LocalInfo(IIPMReadServices rs, PatchObject po, boolean nRb, Rac.RacType rt,
                         RacProcessor.MinDowntimeNodeSelection sel) {
            this.readServices = rs;
            this.patchObject = po;
            this.needRollback = nRb;
            this.racType = rt;
            this.selects = sel;
        }

        protected IIPMReadServices getReadServices() {
            return this.readServices;
        }

        protected PatchObject getPatchObject() {
            return this.patchObject;
        }

        protected Boolean getNeedRollbac() {
            return this.needRollback;
        }

        protected Rac.RacType getRacType() {
            return this.racType;
        }

        protected RacProcessor.MinDowntimeNodeSelection getSelection() {
            return this.selects;
        }
    }

    private static boolean isCASReportSDK() {
        // True only in report mode, in the CAS flow, in SDK mode and during phase-one reporting,
        // all four at once; it selects the PQSession variants of the checks.
        return OPatchEnv.isReport() && OPatchEnv.isCASFlow() &&
                OPatchEnv.isOPatchSDKMode() && OUSession.isPhaseOneReport();
    }
    /**
     * Determine if the patches for rollbackPatch are applied in correct order.
     * @param pObjs the patches in rollback order
     * @return false if a later patch overlays or is a superset of an earlier one
     */
    public static boolean validateRollbackOrder(PatchObject[] pObjs) {
        // Returns false when any patch overlays or supersedes one that comes before it in the
        // array. Example: [A, B] where B overlays A gives false; [B, A] gives true.
        boolean isCorrect = true;
        for (int i = pObjs.length - 1; i > 0; i--) {
            for (int j = i - 1; j >= 0; j--) {
                if (pObjs[i].isOverlay(pObjs[j].getPatchID()) ||
                        pObjs[i].isSuperset(pObjs[j])) {
                    isCorrect = false;
                    break;
                }
            }
        }
        return isCorrect;
    }

    public static boolean checkIsEsysPatch(String patchLoc) {

       // Returns true only for a directory holding an entry whose name contains "bundle.xml", and
       // whose package the factory reads as ENGSYSTEM type. Console output is muted during the
       // factory call and switched back on only if it was on before.
       boolean isConsoleOutputDisabled = OLogger.isConsoleOutputDisabled();

       boolean hasBundle = false;
        File f = new File(patchLoc);
        // An existing regular file is not a patch directory; a path that does not exist reaches
        // list(), which returns null.
        if ((f != null && f.exists() && !f.isDirectory())) {
            return false;
        }

        String[] entries = f.list();
        if (entries == null) {
            return false;
        }

        for (int i = 0; i < entries.length; i++) {
            String entry = entries[i];
            if (entry.indexOf("bundle.xml") != -1) {
                hasBundle = true;
            }
        }

        if (hasBundle) {
            try {
                if(!isConsoleOutputDisabled)
                   OLogger.disableConsoleOutput(true);
                PatchVariant pv = OPatchPatchFactory.getPatchInstance(patchLoc);
                if (pv.getPatchType() != PatchType.ENGSYSTEM) {
                    return false;
                }
                return true;
            } catch (PatchPackageException e) {
                // ignored; treated as not an engineered system patch
            } catch (InvalidPatchPackageException e) {
                return false;
            } finally {
                if(!isConsoleOutputDisabled)
                   OLogger.enableConsoleOutput(true);
            }
        }
        return false;
    }

    public static boolean checkApplyHasCompositePatch(String oracleHomePath) {

        // True as soon as one patch queued for the current napply session is composite; any
        // failure is rethrown unchecked.
        try {
            OneOffEntry[] patchesToApply = OPatchUtilHelper.getPatchesToApply(oracleHomePath,
                                                                              OPatchEnv.getNApplySessionName());
            for (OneOffEntry patchToApply: patchesToApply) {
                if (patchToApply.getIsComposite()) {
                    return true;
                }
            }
        } catch (Exception e) {
            RuntimeException re = new RuntimeException(e.getMessage());
            re.setStackTrace(e.getStackTrace());
            throw re;
        }
        return false;
    }
}
