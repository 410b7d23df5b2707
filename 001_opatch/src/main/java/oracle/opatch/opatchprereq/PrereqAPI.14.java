package oracle.opatch.opatchprereq;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import oracle.opatch.CompositePatchObject;
import oracle.opatch.OPatchEnv;
import oracle.opatch.OPatchProperty;
import oracle.opatch.OPatchSession;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PrereqSession;
import oracle.opatch.SystemCall;
import oracle.opatch.ipm.IIPMReadServices;
import oracle.opatch.opatchlogger.OLogger;
import oracle.sysman.oii.oiip.osd.win32.OiipwWin32NativeCalls;

public class PrereqAPI {
  /**
   * This list is shared by all calls. A path is recorded before its existence check, so each path
   * is checked at most once, and later calls skip it even if it was missing or active the first
   * time.
   */
  static ArrayList executablesChecked = new ArrayList();
  static String fuserLoc ="";

  /**
   * Reconciles conflicts for the incoming patches. conflictingOneOffs[k] holds the conflicts of
   * oneOffEntry[k], so conflictingOneOffs must not be longer than oneOffEntry. The four lists are
   * copied out of cOutput, edited here, and written back before the method returns.
   */
  protected static ConflictOutput processOverLay(
                      OneOffEntry[] oneOffEntry,
                      ConflictOutput cOutput,
                      PrereqSet[] conflictingOneOffs,
                      String oracleHomePath) {
    PrereqSet mergeList = new PrereqSet(cOutput.getListOfPatchesToBeMerged());
    PrereqSet autoRollbackList =
        new PrereqSet(cOutput.getListOfPatchesThatNeedToBeRollback());
    PrereqSet notNeededList = new PrereqSet(cOutput.getListOfPatchesNotNeeded());
    PrereqSet canGoNowList =
                      new PrereqSet(cOutput.getListOfPatchesThatCanGoNow());
    PrereqSet cleanUpList = new PrereqSet();
    OneOffEntry[] originalPi = null;
    OneOffEntry[] OHOneOffs = null;

    printList(oneOffEntry);
    for (PrereqSet p : conflictingOneOffs) {
    	p.print("Before ProcessOverlay,Conflicting List is");
    }
    mergeList.print("INPUT:mergeList");
    autoRollbackList.print("INPUT:autorollbackList");
    notNeededList.print("INPUT:notneededList");
    canGoNowList.print("INPUT:cangonowList");
    PrereqSet oneOffEntrySet = new PrereqSet(oneOffEntry);
    for (int cIter = 0; cIter < conflictingOneOffs.length; cIter++) {

      PrereqSet conflictingList = conflictingOneOffs[cIter];

      // Overlaid composite patches are looked up first in the PI list. If that list is null, the
      // incoming patches are used instead. Installed patches are consulted only when no composite
      // match was found, and only composite entries are added.
      originalPi = OPatchEnv.getPi();
      try {
        OHOneOffs = getInstalledOneOff(oracleHomePath);
      }
      catch (Throwable e) {
        /*
         * Conversion of Throwable to RuntimeException.
         */
        OLogger.debug(
            new StringBuffer(
            "Converting Throwable to RuntimeException"));
        RuntimeException re = new RuntimeException(e.getMessage());
        re.setStackTrace(e.getStackTrace());
      }

      // add the composite patches that this patch overlays to its conflicts
      if (originalPi != null) {
        boolean isInPi = false;
        String[] overlayPsu = oneOffEntry[cIter].getOverLayPatchIDs();

        for (int ovIter = 0; ovIter < overlayPsu.length; ovIter++) {
          for (int cIter1= 0; cIter1 < originalPi.length; cIter1++) {
            if (overlayPsu[ovIter].equals(originalPi[cIter1].getID()))
            {
              if (originalPi[cIter1].getIsComposite())
              {
                conflictingList.add(originalPi[cIter1]);
                isInPi = true;
              }
            }
          }

          if (!isInPi) {
              for (int ohIter= 0; ohIter < OHOneOffs.length; ohIter ++) {
                if (overlayPsu[ovIter].equals(OHOneOffs[ohIter].getID()))
                {
                  if (OHOneOffs[ohIter].getIsComposite())
                  {
                    conflictingList.add(OHOneOffs[ohIter]);
                   }
               }
             }
          }
        }
      }
      else {
        boolean isInPi = false;
        String[] overlayPsu = oneOffEntry[cIter].getOverLayPatchIDs();
        for (int ovIter = 0; ovIter < overlayPsu.length; ovIter++) {
          for (int cIter1= 0; cIter1 < oneOffEntry.length; cIter1++) {
            if (overlayPsu[ovIter].equals(oneOffEntry[cIter1].getID()))
            {
              if (oneOffEntry[cIter1].getIsComposite())
              {
                  conflictingList.add(oneOffEntry[cIter1]);
                isInPi = true;
              }
            }
          }

          if (!isInPi) {
            for (int ohIter= 0; ohIter < OHOneOffs.length; ohIter ++) {
              if (overlayPsu[ovIter].equals(OHOneOffs[ohIter].getID()))
              {
                if (OHOneOffs[ohIter].getIsComposite())
                {
                  conflictingList.add(OHOneOffs[ohIter]);
                }
              }
            }
          }
        }
      }

      // drop the constituents of composite patches from the conflicts
      int size = conflictingList.size();
      for (int i = 0; i < size; i++) {

        OneOffEntry p = conflictingList.getElement(i);
        if (p.getIsComposite()) {
          String[] listOfPsu =
                CompositePatchObject.getConstituentList(
                p.getCompositeFileLocation());
          List<Integer> toDeleteList = new ArrayList<Integer>();

          for (int s = 0; s < listOfPsu.length; s++)
          {
            for (int j = 0; j < size; j++)
            {
              if (j == i) { //skip itself
                continue;
              }
              if (listOfPsu[s].equals(conflictingList.getElement(j).getID()))
              {
                toDeleteList.add(j);
              }
            }
          }

          int[] array =  new int[toDeleteList.size()];
          for (int ii = 0; ii < toDeleteList.size(); ii++) {
            array[ii] = toDeleteList.get(ii);
          }
          // Indices are deleted from highest to lowest so that each deletion leaves the positions
          // of the still-pending, lower indices unchanged. For example, with indices {5, 2}, 5 is
          // removed first and 2 still names the same entry.
          Arrays.sort(array);
          for (int l = array.length -1; l >= 0; l--) {
            conflictingList.delete(array[l]);
          }
          size -= array.length;
        }

      }

      //Remove all patches which are overlays of the conflicting patches
      //as they will be merged during conflict resolving, so they should
      //be excluded out of the conflicts.
      String[] allOverlaysOfPi =
           oneOffEntry[cIter].getTotalOverLayPatchIDs(oracleHomePath, oneOffEntry);
      // After a deletion, the next entry moves into the current slot. Decrementing both oIter and
      // size makes the loop examine that slot again and keeps the bound equal to the set's new
      // size.
      for (int oIter = 0; oIter < size; oIter++) {
         OneOffEntry p = conflictingList.getElement(oIter);
         if (p.isOverlay(oneOffEntry[cIter].getPatchID())
             && oneOffEntrySet.contains(p)) {
           conflictingList.delete(p);
           oIter --;
           size --;
         }
         else { //remove all overlays of this patch

           for (int aov = 0; aov < allOverlaysOfPi.length; aov++)
           {
                if (p.getID().equals(allOverlaysOfPi[aov]))
                {
                    conflictingList.delete(p);
                    oIter--;
                    size --;
                }
           }
        }
              
     }
      //Remove all patches from the conflictingList which
      //are released earlier
      for (int eIter = 0; eIter < size; eIter++) {
        OneOffEntry p = conflictingList.getElement(eIter);

        // When the incoming patch's ID is already in the conflict set, the copy with the later
        // creation date wins. An older existing copy is not needed if it is among the incoming
        // patches, and otherwise must be rolled back. If the dates are equal or the incoming patch
        // is older, the incoming patch is marked not needed, and size = 0 ends the scan for it.
        if (p.getPatchID().equals(oneOffEntry[cIter].getPatchID())) {

            // same patch ID: keep the newer one based on creation date
            if (compareDate(p.getCreationDate(), 
                            oneOffEntry[cIter].getCreationDate()) < 0) {
              if (oneOffEntrySet.contains(p))
                notNeededList.add(p);
              else
                 autoRollbackList.add(p);
              // Entries dropped here are collected so that the loop after this one can remove them
              // from every conflict set, not only the current one.
              cleanUpList.add(p);
              conflictingList.delete(p);

              eIter--;
              size--;
            }
            else {

              notNeededList.add(oneOffEntry[cIter]);
              size = 0;
              cleanUpList.add(oneOffEntry[cIter]);
            }
          }
      }
    }

    // Removes every cleaned-up entry from all conflict sets, so later passes see only the
    // conflicts that remain.
    for (int t = 0; t < cleanUpList.size(); t++) {
      OneOffEntry cleanElem = cleanUpList.getElement(t);
      for (int i = 0; i < conflictingOneOffs.length; i++) {
        conflictingOneOffs[i].size();
        if (conflictingOneOffs[i].contains(cleanElem)) {
          conflictingOneOffs[i].delete(cleanElem);
        }
      }

    }
    
    // Here cOutput contains wrong (at this point)
    // info about number of patches
    // This is to be corrected later by calling
    // cOutput.setXXXX methods

    for (int mIter = 0; mIter < mergeList.size(); mIter++) {
      OneOffEntry mergeElem = mergeList.getElement(mIter);

      if (oneOffEntrySet.contains(mergeElem)) {
        for (int i = 0; i < oneOffEntrySet.size(); i++) {
           if (mergeElem.getID().equals(oneOffEntry[i].getID())) {
             if (conflictingOneOffs[i].size()== 0) {
               mergeList.delete(mergeElem);
               mIter --;
              if (!notNeededList.contains(mergeElem)) {
                canGoNowList.add(mergeElem);
              }
              break;
              
            }
          }
        }
      }
      else { // PI version jar patches that merged
                 //internally that are conflicted
        boolean	isContain = false;
        for (int i = 0; i < conflictingOneOffs.length; i++) {
          if (conflictingOneOffs[i].contains(mergeElem)) {
            isContain = true;
            break;
          }
        }
        if (!isContain) {
          if (mergeElem.getIsComposite() || !cleanUpList.contains(mergeElem))
          {
        	autoRollbackList.delete(mergeElem);
            mergeList.delete(mergeElem);
            mIter --;
          }
        }
      }
    }

    // Patches that an incoming patch declares as overlays are never left on the rollback list.
    for (OneOffEntry pIn:oneOffEntry) {
      String[] overlay = pIn.getOverLayPatchIDs();
      autoRollbackList.delete(overlay);
    }

    // PASSED is set only when nothing is to be merged, rolled back or skipped. Otherwise the
    // result already in cOutput is left as it is.
    if (mergeList.size() == 0 && notNeededList.size()== 0 && autoRollbackList.size() == 0)
      cOutput.setResult(PrereqResult.ExecuteStatus.PASSED);
    // set the correct value for the conflict ouput
    cOutput.setListOfPatchesNotNeeded(notNeededList.getAllElements());
    cOutput.setListOfPatchesThatNeedToBeRollback(autoRollbackList.getAllElements());
    cOutput.setListOfPatchesToBeMerged(mergeList.getAllElements());
    cOutput.setListOfPatchesThatCanGoNow(canGoNowList.getAllElements());

    for (PrereqSet p : conflictingOneOffs) {
        p.print("After ProcessOverLay,conflicting list is");
    }
    mergeList.print("OUTPUT:mergeList");
    autoRollbackList.print("OUTPUT:autorollbackList");
    notNeededList.print("OUTPUT:notneededList");
    canGoNowList.print("OUTPUT:cangonowList");
    return cOutput;
  }
  
  /**
   * Returns s1 minus s2 in milliseconds, so only the sign matters to callers. For example, if s1
   * is one second earlier than s2, the result is -1000. The expected form is five date tokens
   * followed by a zone ID, as shown below. The month name is parsed in the JVM's default locale.
   */
  private static long compareDate(String s1, String s2) {
    final SimpleDateFormat df =
        new SimpleDateFormat("dd MMM yyyy, HH:mm:ss 'hrs'");

      StringTokenizer tokenizer1 = new StringTokenizer(s1, " ");
      StringTokenizer tokenizer2 = new StringTokenizer(s2, " ");

      // This first token is taken outside the try block, so a null, empty or blank date string
      // fails here and the exception reaches the caller.
      StringBuffer timebuff1 = new StringBuffer(tokenizer1.nextToken());
      StringBuffer timebuff2 = new StringBuffer(tokenizer2.nextToken());

      // extract time zone info
      //
      // for example, in case S1 is
      // "16 Apr 2008, 19:06:59 hrs PST"
      // S1buff = "16 Apr 2008, 19:06:59 hrs" zoneS1 = "PST"
      //
      String zoneS1 = "";
      String zoneS2 = "";

      try {
        timebuff1.append(" ");
        timebuff1.append(tokenizer1.nextToken());
        timebuff1.append(" ");
        timebuff1.append(tokenizer1.nextToken());
        timebuff1.append(" ");
        timebuff1.append(tokenizer1.nextToken());
        timebuff1.append(" ");
        timebuff1.append(tokenizer1.nextToken());
        zoneS1 = tokenizer1.nextToken();


        timebuff2.append(" ");
        timebuff2.append(tokenizer2.nextToken());
        timebuff2.append(" ");
        timebuff2.append(tokenizer2.nextToken());
        timebuff2.append(" ");
        timebuff2.append(tokenizer2.nextToken());
        timebuff2.append(" ");
        timebuff2.append(tokenizer2.nextToken());
        zoneS2 = tokenizer2.nextToken();

      }
      catch (Exception e) {
        OLogger.printStackTrace(e);
      }

      // If parsing fails, the value stays 0 (the epoch), so the comparison still returns a number.
      // An unknown zone ID makes TimeZone.getTimeZone fall back to GMT.
      long l1 = 0;
      try {
        df.setTimeZone(TimeZone.getTimeZone(zoneS1));
      }
      catch (Exception e) {
        OLogger.printStackTrace(e);
      }
      try {
        l1 = df.parse(timebuff1.toString()).getTime();
      }
      catch (Exception e) {
        OLogger.printStackTrace(e);
      }

      long l2 = 0;
      try {
        df.setTimeZone(TimeZone.getTimeZone(zoneS2));
      }
      catch (Exception e) {
        OLogger.printStackTrace(e);
      }
      try {
        l2 = df.parse(timebuff2.toString()).getTime();
      }
      catch (Exception e) {
        OLogger.printStackTrace(e);
      }

      return ( l1 - l2);
    }


  /**
   * Returns false for a null or empty path, and for a path that does not exist.
   */
  private static boolean checkPath(String path) {
    if (path == null || path.length() == 0)
      return false;

    File fp = new File(path);
    if (!fp.exists())
      return false;

    return true;
  }

  /**
   * Windows only: on any other platform this returns an empty array. Column 1 of each row is the
   * path to check. A failure in the native check is rethrown as a RuntimeException that keeps the
   * original stack trace.
   */
  private static String[] getActiveFiles(String[][] files)
    throws RuntimeException{

    String[] result = new String[0];
    ArrayList tmpAl = new ArrayList();
    if (OPatchEnv.isWindows()) {
      for (int i = 0; i < files.length; i++) {
         File fp = new File(files[i][1]);
         if (!fp.exists()){
           StringBuffer buff = new StringBuffer("\n");
           buff.append("Skipping the check on \"");
           buff.append(files[i][1]);
           buff.append("\" as the file does not exitst.");
           OLogger.debug(buff);
         }else if(fp.isDirectory()){
           StringBuffer buff = new StringBuffer("\n");
           buff.append("Skipping the check on \"");
           buff.append(files[i][1]);
           buff.append("\" as it is a directory.");
           OLogger.debug(buff);
         }else {
            try {
            boolean fileIsActive =
                OiipwWin32NativeCalls.isFileInUse(files[i][1]);
            if (fileIsActive)
              tmpAl.add(files[i][1]);

          }
          catch (Exception e) {
            RuntimeException re =
                new RuntimeException(e.getMessage());
            re.setStackTrace(e.getStackTrace());
            throw re;
          }
         }
      }
    }


    if (tmpAl.size() > 0) {
      result = new String[tmpAl.size()];
      tmpAl.toArray(result);
    }
    return result;
  }

  /**
   * Returns the executables currently held open by some process. On Windows this uses the native
   * in-use check. On other platforms it runs fuser in each file's parent directory. Missing files,
   * directories and previously checked paths are skipped.
   */
  private static String[] getActiveExecutables(String[] executables)
    throws RuntimeException{

    String[] result = new String[0];
    ArrayList tmpAl = new ArrayList();
    if (OPatchEnv.isWindows()) {
       for (int i = 0; i < executables.length; i++) {
         
         // if we've seen this one before, continue on to the
         // next one. Saves us a call to OiipwWin32NativeCalls
         if ( executablesChecked.contains(executables[i]) ){
             continue;
         }
         // add it to the list. It's harmless to put it in
         // the list if it doesn't exists.
         executablesChecked.add(executables[i]);
         
         File fp = new File(executables[i]);
         if (!fp.exists()){
           StringBuffer buff = new StringBuffer("\n");
           buff.append("Skipping the check on \"");
           buff.append(executables[i]);
           buff.append("\" as the file does not exitst.");
           OLogger.debug(buff);
         }else if(fp.isDirectory()){
           StringBuffer buff = new StringBuffer("\n");
           buff.append("Skipping the check on \"");
           buff.append(executables[i]);
           buff.append("\" as it is a directory.");
           OLogger.debug(buff);
         }else {
            try {
            boolean fileIsActive =
                OiipwWin32NativeCalls.isFileInUse(executables[i]);
            if (fileIsActive) {
              tmpAl.add(executables[i]);
              StringBuffer activeFiles = new StringBuffer(executables[i]);
              activeFiles.append(" PID(");
              activeFiles.append(getProcessExecWin(executables[i])+ ")");
              OLogger.printlnOnLog(activeFiles.toString());
            }

          }
          catch (Exception e) {
            RuntimeException re =
                new RuntimeException(e.getMessage());
            re.setStackTrace(e.getStackTrace());
            throw re;
          }
        }
      }
    // if we are not on windows use fuser to
    // determine which processes have the executables open.
    } else {
    	
        // Make sure we know where fuser is...
    	String fuserLoc = getFuserLocation();
    	// Without a fuser command, the whole input array is returned, so every executable is
    	// reported as active.
    	if(fuserLoc == null || fuserLoc.equals("")){
    		StringBuffer tmpSb = new StringBuffer("fuser could not be located:");
    		tmpSb.append(" " + fuserLoc);
    		OLogger.verbose(OPatchSession.PREREQ,tmpSb);
    		return executables;
    	}
    	
    	// build the invocation parameters
        String[] systemCommand = new String[1];
        
        // cycle through the list of executables and 
        // determine if any process is using them
        for (int i = 0; i < executables.length; i++) {
    	
		    // if we've seen this one before, continue on to the
	        // next one. Saves us a call to fuser
	        if ( executablesChecked.contains(executables[i]) ){
	            continue;
	        }
	        // add it to the list. It's harmless to put it in
	        // the list if it doesn't exists.
	        executablesChecked.add(executables[i]);
	        
    	    File fp = new File(executables[i]);
            if (!fp.exists()){
              StringBuffer buff = new StringBuffer("\n");
              buff.append("Skipping invocation of fuser on \"");
              buff.append(executables[i]);
              buff.append("\" as the file does not exitst.");
              OLogger.debug(buff);
            }else if(fp.isDirectory()){
              StringBuffer buff = new StringBuffer("\n");
              buff.append("Skipping invocation of fuser on \"");
              buff.append(executables[i]);
              buff.append("\" as it is a directory.");
              OLogger.debug(buff);
            } else {
               // construct the paramaters for the fuser call
        	   StringBuffer commSb = new StringBuffer(fuserLoc);
        	   commSb.append(" ");
        	   commSb.append(executables[i]);
               
        	   systemCommand[0] = commSb.toString();
        	   StringBuffer tmpB = new StringBuffer("PrereqAPI::getActiveExecutables() fuser command set to: ");
        		tmpB.append(systemCommand[0]);
        		OLogger.debug(tmpB);
        		
        		// start the fuser command in the parent directory of the executable
        		File tmpF = new File(executables[i]);
        		
        		if ( tmpF.exists() ){
        			String runDir = tmpF.getParent();
        	
    		        
    		        OLogger.log(OLogger.FINE, "Invoking fuser on \"" + executables[i] + "\"");

                    StringBuffer ts = new StringBuffer("Start fuser command ");
              ts.append(systemCommand[0]);
              ts.append(" at ");
          OLogger.logTime(ts);
    		        SystemCall.ExecReturn ret =
    		          SystemCall.runtimeExec(systemCommand, null, runDir);
          ts = new StringBuffer("Finish fuser command ");
            ts.append(systemCommand[0]);
            ts.append(" at ");
            OLogger.logTime(ts);
    		        tmpB = new StringBuffer(ret.toString());
    		        OLogger.debug(tmpB);
    		        if (ret.isOK()) {
    		        	// parse the error and out streams to determine the process status
    		        	String nMesg = ret.getNormalMessage();
    		        	String eMesg = ret.getErrorMessage();
    		        	
	    		        // Example output: "/x/bin/tool 4321" splits into ["/x/bin/tool", "4321"].
	    		        // The file counts as in use when the second word starts with a digit. The
	    		        // pattern is anchored at the start only, so "4321c" also matches.
	    		        if(nMesg.startsWith(executables[i]) || eMesg.startsWith(executables[i])){
	    		        	// output: /some/file/name PID1 PID2 ...
	    		        	String[] words = nMesg.split("\\s+");
	    		        	if(words.length > 1) {
		    		        	Pattern pDigit = Pattern.compile("^\\d+");
		    		        	Matcher mDigit = pDigit.matcher(words[1]);
		    		        	
		    		        	if(mDigit.find() ){
		    		        		tmpAl.add(executables[i]);
		    		        		// we'll print out the results here...
		    		        		StringBuffer filesUsedPid = new StringBuffer("Files in use by a process: " );
		    		        		filesUsedPid.append(executables[i]);
		    		        		filesUsedPid.append(" PID( ");
		    		        		
		    		        		for (int k = 0; k < words.length; k++) {
		    		        			if(words[k] != null && words[k] != ""){
		    		        			    filesUsedPid.append(words[k]);
		    		        			    filesUsedPid.append(" ");
		    		        			}
		    		        		}
		    		        		filesUsedPid.append(")");
          OLogger.printlnOnLog(filesUsedPid.toString());
		    		        	}
	    		        	}
	    		        }
    		        }        		        	
    		    }
    	    }    
           }
        }

    if (tmpAl.size() > 0) {
      result = new String[tmpAl.size()];
      tmpAl.toArray(result);
    }
    return result;
  }

  // Returns the PID of the Windows process running the given executable
  private static String getProcessExecWin(String executable) throws IOException
  {
    String pid = null;
    BufferedReader br = null;
    InputStreamReader isr = null;
    InputStream is = null;
    String line=null;
    String res[];
    List<String> command = new ArrayList<String>();

    File fPath = new File(executable);
    command.add("cmd");
    command.add("/c");
    command.add("wmic");
    command.add("process");
    command.add("where");
    // Backslashes are doubled because WQL LIKE strings treat the backslash as an escape. The
    // surrounding '%' wildcards match any process path that contains this path.
    command.add("\"executablepath like '%" + fPath.getCanonicalPath()
      .replace("\\","\\\\") + "%'\"");
    command.add("get");
    command.add("processid");
    command.add("/FORMAT:LIST");

    try
    {
      ProcessBuilder builder = new ProcessBuilder(command);
      Process process = builder.start();

      // Closing the child's stdin means it sees end of input instead of waiting for it.
      process.getOutputStream().close();
      is = process.getInputStream();
      isr = new InputStreamReader(is);
      br = new BufferedReader(isr);

      while((line=br.readLine())!=null) {
        res = line.split("=");
        if( res.length > 1)
        { 
          pid = res[1];
          return pid;
        }
      }
    }
    catch (Exception e){
      OLogger.debug("Exception occured getting PID of executable");
      return "";
    }
    finally {
      if(br != null) br.close();
      if(isr != null) isr.close();
      if(is != null) is.close();
    }
    return pid;
  }

  /**
   * This updates the static fuserLoc. If the property is absent, the previous value is kept. If
   * reading the property fails, the value becomes "", which makes callers skip the fuser check.
   */
  private static String getFuserLocation() {
    // get the location of the fuser command from the properties file
	OPatchProperty opp = new OPatchProperty();
	if(opp.hasFuserCommand()){
		try {
			fuserLoc = opp.getFuserCommand();
		} catch(Exception e){
			// if we can't find fuser disable the check
			OLogger.printStackTrace(e);
			fuserLoc = "";
		}
	}
	return fuserLoc;
  }

  /**
   * Returns null when no inactive patch has this ID. patchID must be non-null. Anything thrown by
   * the read services is passed on unchanged.
   */
  public static OneOffEntry getInactiveOneOff(String oracleHomePath,
                                       String patchID) throws Throwable {
    OneOffEntry[] OHOneOffs = null;
    IIPMReadServices readServices;
    try {
      readServices = PrereqSession.getReadServices(oracleHomePath);
      OHOneOffs = readServices.getInactivePatches();
      for (int i = 0; i < OHOneOffs.length; i++) {
        if (patchID.equals(OHOneOffs[i].getID()))
          return OHOneOffs[i];
     }
    }catch (Throwable t) {
      throw t;
    }
    return null;
  }

  public static OneOffEntry[] getInactiveOneOff(String oracleHomePath) throws
      Throwable {
    OneOffEntry[] OHOneOffs = null;
    IIPMReadServices readServices;
    try {
      readServices = PrereqSession.getReadServices(oracleHomePath);
      OHOneOffs = readServices.getInactivePatches();
    }catch (Throwable t) {
      throw t;
    }
    return OHOneOffs;
  }

  /**
   * Returns null when no installed patch has this ID. patchID must be non-null.
   */
  public static OneOffEntry getInstalledOneOff(String oracleHomePath,
                                               String patchID)
      throws  Throwable {
    OneOffEntry[] OHOneOffs = null;
    IIPMReadServices readServices;
    try {
      readServices = PrereqSession.getReadServices(oracleHomePath);
      OHOneOffs = readServices.getInstalledPatches();

      for (int i = 0; i < OHOneOffs.length; i++) {
        if (patchID.equals(OHOneOffs[i].getID()))
          return OHOneOffs[i];
      }
    }catch (Throwable t) {
      throw t;
    }
    return null;
  }

  public static OneOffEntry[] getInstalledOneOff(String oracleHomePath)
      throws Throwable{
    OneOffEntry[] OHOneOffs = null;
    IIPMReadServices readServices;
    try {
        readServices = PrereqSession.getReadServices(oracleHomePath);
        OHOneOffs = readServices.getInstalledPatches();
    }catch (Throwable t) {
      throw t;
    }
    return OHOneOffs;
  }

}
