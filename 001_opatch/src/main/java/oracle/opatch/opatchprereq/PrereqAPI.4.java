package oracle.opatch.opatchprereq;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;
import oracle.opatch.JarClassLoader;
import oracle.opatch.OPatchACL;
import oracle.opatch.OPatchEnv;
import oracle.opatch.OPatchSDK;
import oracle.opatch.OPatchSession;
import oracle.opatch.PatchObject;
import oracle.opatch.PatchObjectUtil;
import oracle.opatch.Platform;
import oracle.opatch.PrereqSession;
import oracle.opatch.ipm.IIPMRWServices;
import oracle.opatch.ipm.IIPMReadServices;
import oracle.opatch.ipm.IPM;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchsdk.OPatchAnalysisReport;
import oracle.opatch.opatchsdk.OPatchPatchPrereq;
import oracle.opatch.opatchutil.OUSession;
import oracle.sysman.oii.oiii.OiiiVersion;

/**
 * Static prerequisite checks, each returning a new PrereqResult. When continue-on-prereq-failure
 * is on, a failing check also records a FAILED entry per patch with OUSession. Outcomes and their
 * triggers differ from check to check.
 */
public class PrereqAPI
{
	// Stores the pathes to apply for this current session.
	static List<String> patchesToApplyList;
	// Stores the failed patches while running a particular check.
	private static List<String> failedPatches = new ArrayList<String>();

	public static PrereqResult checkOUIVersionCompatible(String oracleHomePath){
		PrereqResult resObj = new PrereqResult();
		StringBuffer buff = new StringBuffer("PrereqAPI::checkOUIVersionCompatible()");
		OLogger.debug(buff);
		boolean result = false;
		// Boolean.getBoolean is true only when the system property's value is "true", ignoring
		// case. Absent or any other value means false.
		boolean calledFromOUI = Boolean.getBoolean("oracle.opatch.opatchprereq.calledFromOUI");
		OiiiVersion reqVer = null;
		OiiiVersion curVer = null;
		String curVerString = "";

		try
		{
			// Check if it is a next-gen Oracle Home.
			isNextGenOracleHome(oracleHomePath);

			// Get the OUI version number required for this release of OPatch.
			reqVer = new OiiiVersion(OPatchSDK.getOUIVersionRequired());

			// From OUI, the version comes from the OUIVersion properties inside the first required
			// jar under the Oracle Home's OUI jlib. Otherwise it comes from the OUIVersion bundle
			// on the current class path.
			if(calledFromOUI)
			{
				buff = new StringBuffer(oracleHomePath);
				buff.append(File.separator);
				if(OPatchEnv.isNextGen()) {
					buff.append(PrereqResource.OUI_JLIB_PATH);
				} else {
					buff.append("oui").append(File.separator);
					buff.append("jlib");
				}
				buff.append(File.separator);
				// Our properties file [OUIVersion] is inside one of the reqd jars. 
				buff.append(PrereqResource.reqdLibs[0]);
				// The JarClassLoader class loads the properties file form within the jar file.
				JarClassLoader jarLoader = new JarClassLoader(buff.toString());
				String propertiesFileName = jarLoader.formatPropertiesName("OUIVersion");
				InputStream in = jarLoader.getResourceAsStream(propertiesFileName);
				Properties ouiProperties = new Properties();
				// If the resource is absent, the properties stay empty and curVerString becomes
				// null.
				if(in != null) {
					ouiProperties.load(in);
				}
				curVerString = ouiProperties.getProperty("INSTALLER_VERSION");
			}
			else
			{
				// Get the OUIVersion number and compare
				ResourceBundle oResBundle = ResourceBundle.getBundle("OUIVersion");
				curVerString = oResBundle.getString("INSTALLER_VERSION");
			}

			curVer = new OiiiVersion(curVerString);
			if (curVer != null)
			{
				// Passes when the installed version equals or is later than the version this
				// OPatch requires.
				result = curVer.laterThan(reqVer) || curVer.equals(reqVer);
			}
		} catch(Throwable t)
		{
			resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
			resObj.addDetail(t);
			buff = new StringBuffer("Exception occured : " + t.getMessage());
			OLogger.printlnOnLog(buff.toString());
			return resObj;
		}

		if (result) {
			buff = new StringBuffer("\nThe required version of OUI is present in the Oracle Home.");
			OLogger.verbose(OPatchSession.PREREQ, buff);
			resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
			buff = new StringBuffer("Prereq checkOUIVersionCompatible Passed");
			OLogger.debug(buff);
		} else {
	        buff = new StringBuffer("Required version of OUI is not present.");
			buff.append("The available version is " + curVer.getVerString());
	        OLogger.printlnOnLog(buff.toString());
	        resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
	        resObj.addDetail(buff.toString());
	        // Only a real version mismatch is reported against every patch of the session.
	        if(OPatchEnv.isContinueOnPrereqFailure()) {
	        	// Update dup map with failed prereq.
	        	for(String patchId : patchesToApplyList) {
	        		OUSession.addPrereqResultForPatchesToReport
	        		(patchId, OPatchPatchPrereq.CHECK_OUI_VERSION_COMPATIBLE, resObj,
	        				OPatchAnalysisReport.PrereqStatusForPatch.FAILED);
	        	}

	        }
		}

		return resObj;

	}

	public static PrereqResult checkOUILocation(String oracleHomePath){
		PrereqResult resObj = new PrereqResult();
		StringBuffer buff = new StringBuffer("PrereqAPI::checkOUILocation()");
		OLogger.debug(buff);
		// An invalid Oracle Home gives NOT_EXECUTED here, not FAILED, and nothing is reported per
		// patch.
		if (!checkPath(oracleHomePath)) {
			buff = new StringBuffer("Oracle Home Path is not correct/valid.");
			OLogger.printlnOnLog(buff.toString());
			resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
			resObj.addDetail(buff.toString());
			return resObj;
		}

		// check for existence of OUI location, either given by the
		// OPatch.OUI_LOCATION property or ORACLE_HOME/oui

		String cmdOuiLocation = System.getProperty("OPatch.OUI_LOCATION");
		StringBuffer ouiLocation = new StringBuffer();

		// OPatch.OUI_LOCATION overrides ORACLE_HOME/oui. An empty value counts as unset.
		if (cmdOuiLocation != null && !cmdOuiLocation.equals("")) {
			ouiLocation.append(cmdOuiLocation);
		} else {
			ouiLocation.append(oracleHomePath);
			ouiLocation.append(File.separator);
			  ouiLocation.append("oui");
		}

		File ouiPath = new File(ouiLocation.toString());

		// The location must be an existing directory; a plain file at that path fails.
		if(ouiPath.exists() && ouiPath.isDirectory()){
			buff = new StringBuffer("\nORACLE_HOME/oui exists.");
			OLogger.verbose(OPatchSession.PREREQ, buff);
			resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
			buff = new StringBuffer("Prereq checkOUILocation Passed");
			OLogger.debug(buff);
		}else{
			buff = new StringBuffer
			("OUI is not present in the given Oracle Home.");
	        OLogger.printlnOnLog(buff.toString());
			resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
	        resObj.addDetail(buff.toString());
	        if(OPatchEnv.isContinueOnPrereqFailure()) {
	        	// Update dup map with failed prereq.
	        	for(String patchId : patchesToApplyList) {
	        		OUSession.addPrereqResultForPatchesToReport
	        		(patchId, OPatchPatchPrereq.CHECK_OUI_LOCATION, resObj,
	        				OPatchAnalysisReport.PrereqStatusForPatch.FAILED);
	        	}

	        }
		}

		return resObj;

	}

	public static PrereqResult checkOraInstLocation(String oraInstLocation){
		PrereqResult resObj = new PrereqResult();
		StringBuffer buff = new StringBuffer("PrereqAPI::checkOraInstLocation()");
		OLogger.debug(buff);
		// Windows has no oraInst.loc, so this check always passes there.
		if(OPatchEnv.isWindows()) {
			buff = new StringBuffer("There is no oraInst.loc file for Windows. So skipping this prereq check.");
			OLogger.printlnOnLog(buff.toString());
			resObj.setResult(oracle.opatch.opatchprereq.PrereqResult.ExecuteStatus.PASSED);
			return resObj;
		}

		// Unlike checkOUILocation, an invalid path here is FAILED and is reported per patch.
		if (!checkPath(oraInstLocation)) {
			buff = new StringBuffer(oraInstLocation + " is not valid.");
			OLogger.printlnOnLog(buff.toString());
			resObj.setResult(oracle.opatch.opatchprereq.PrereqResult.ExecuteStatus.FAILED);
			resObj.addDetail(buff.toString());
			if(OPatchEnv.isContinueOnPrereqFailure()) {
	        	// Update dup map with failed prereq.
	        	for(String patchId : patchesToApplyList) {
	        		OUSession.addPrereqResultForPatchesToReport
	        		(patchId, OPatchPatchPrereq.CHECK_CENTRAL_INVENTORY_POINTER_FILE, resObj,
	        				OPatchAnalysisReport.PrereqStatusForPatch.FAILED);
	        	}

	        }
			return resObj;
		}

		File oraInstFile = new File(oraInstLocation);
		// canRead is false for a missing file as well, so absence and unreadability share this
		// branch. A directory at the path also fails.
		if((oraInstFile.isDirectory()) || !(oraInstFile.canRead())){
			buff = new StringBuffer(oraInstLocation  + " is not readable.");
			OLogger.printlnOnLog(buff.toString());
			resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
	        resObj.addDetail(buff.toString());
	        if(OPatchEnv.isContinueOnPrereqFailure()) {
	        	// Update dup map with failed prereq.
	        	for(String patchId : patchesToApplyList) {
	        		OUSession.addPrereqResultForPatchesToReport
	        		(patchId, OPatchPatchPrereq.CHECK_CENTRAL_INVENTORY_POINTER_FILE, resObj,
	        				OPatchAnalysisReport.PrereqStatusForPatch.FAILED);
	        	}

	        }
		} else {
			buff = new StringBuffer("\nThe file \"");
			buff.append(oraInstLocation);
			buff.append("\" exists and is readable.");
			OLogger.verbose(OPatchSession.PREREQ, buff);
			resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
			buff = new StringBuffer("Prereq checkOraInstLocation Passed");
			OLogger.debug(buff);
		}
		return resObj;

	}

	/**
	 * The result is never set on success paths, and only failures set FAILED. The final block
	 * turns any other state into PASSED.
	 */
	public static PrereqResult checkCentralInventoryLocation(String centralInventoryLoc){
		PrereqResult resObj = new PrereqResult();
		StringBuffer buff = new StringBuffer("PrereqAPI::checkCentralInventoryLocation()");
		OLogger.debug(buff);
		File fp = null;
		buff = new StringBuffer("\nChecking if the central inventory location exists...");
		OLogger.verbose(OPatchSession.PREREQ, buff);
		fp = new File(centralInventoryLoc);
		if (fp.exists())
		{
			buff = new StringBuffer(centralInventoryLoc);
			buff.append(File.separator);
			buff.append("ContentsXML");
			buff.append(File.separator);
			buff.append("inventory.xml");
			File f = new File(buff.toString());

			buff = new StringBuffer("\nChecking for ");
			buff.append(f.getAbsolutePath());
			buff.append("...");
			OLogger.verbose(OPatchSession.PREREQ, buff);

			if (f.exists())
			{
				if (!f.canRead())
				{
					buff = new StringBuffer(f.getAbsolutePath());
					buff.append(" is not readable.");
					OLogger.printlnOnLog(buff.toString());
					resObj.addDetail(buff.toString());
					resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
				}
			} else {
				buff = new StringBuffer(f.getAbsolutePath());
				buff.append(" does not exists.");
				OLogger.debug(buff);
				resObj.addDetail(buff.toString());
				resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
			}
		} else {
			buff = new StringBuffer("Directory does not exist : ");
			buff.append(centralInventoryLoc);
			OLogger.printlnOnLog(buff.toString());
			resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
			resObj.addDetail(buff.toString());
		}

		// Single exit for reporting, so every FAILED branch above is recorded per patch exactly
		// once.
		if(resObj.getResult() != PrereqResult.ExecuteStatus.FAILED) {
			OLogger.debug(new StringBuffer
					("Prereq checkCentralInventoryLocation Passed"));
			resObj.setResult(oracle.opatch.opatchprereq.PrereqResult.ExecuteStatus.PASSED);
		} else if(OPatchEnv.isContinueOnPrereqFailure()) {
        	// Update dup map with failed prereq.
        	for(String patchId : patchesToApplyList) {
        		OUSession.addPrereqResultForPatchesToReport
        		(patchId, OPatchPatchPrereq.CHECK_CENTRAL_INVENTORY_LOCATION, resObj,
        				OPatchAnalysisReport.PrereqStatusForPatch.FAILED);
        	}
        }
		return resObj;
	}


	/**
	 * An inventory already locked gives NOT_EXECUTED with no detail and no per-patch report.
	 */
	public static PrereqResult checkCentralInventoryForOH(String oracleHomePath){
		PrereqResult resObj = new PrereqResult();
		StringBuffer buff = new StringBuffer("PrereqAPI::checkCentralInventoryForOH()");
		OLogger.debug(buff);
		IIPMReadServices readServices = IPM.INSTANCE.getReadServices();
		if(readServices.isLocked()) {
			resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
			buff = new StringBuffer("Unable to create a RO session with the given Central Inventory.");
			buff.append("\nIt is already locked by some other instance");
			OLogger.printlnOnLog(buff.toString());
		}
		else {
			try
			{
				// The lock is taken before loading. The inventory is loaded only if no earlier
				// session loaded it.
				readServices.lock(oracleHomePath);

				if(!readServices.isInventoryLoaded()) {
					readServices.loadInventory(oracleHomePath);
				}

				if(!readServices.isOracleHomeInfoExist()) {
					buff = new StringBuffer(oracleHomePath);
					buff.append(" is not registered with the given Central Inventory");
					OLogger.printlnOnLog(buff.toString());
					resObj.addDetail(buff.toString());
					resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
					if(OPatchEnv.isContinueOnPrereqFailure()) {
			        	// Update dup map with failed prereq.
			        	for(String patchId : patchesToApplyList) {
			        		OUSession.addPrereqResultForPatchesToReport
			        		(patchId, OPatchPatchPrereq.CHECK_CENTRAL_INVENTORY_FOR_ORACLE_HOME, resObj,
			        				OPatchAnalysisReport.PrereqStatusForPatch.FAILED);
			        	}

			        }
				} else {
					buff = new StringBuffer("\nOracle Home is registered with the given Central Inventory.");
					OLogger.verbose(OPatchSession.PREREQ, buff);
					resObj.setResult(oracle.opatch.opatchprereq.PrereqResult.ExecuteStatus.PASSED);
					OLogger.printlnOnLog("Prereq checkCentralInventoryForOH Passed");
				}
			}
			catch (RuntimeException e) {
				resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
				resObj.addDetail(e);
				buff = new StringBuffer("Exception occured");
				buff.append(e.getMessage());
				OLogger.printStackTrace(e);
				OLogger.printlnOnLog(buff.toString());
			} finally {
				readServices.release();
			}
		}
		return resObj;

	}

	/**
	 * Unlike checkCentralInventoryForOH, a locked inventory or an exception here counts as FAILED,
	 * not NOT_EXECUTED.
	 */
	public static PrereqResult checkCentralInventoryForRWSession(String oracleHomePath){
		PrereqResult resObj =new PrereqResult();
		StringBuffer buff = new StringBuffer("PrereqAPI::checkCentralInventoryForRWSession()");
		OLogger.debug(buff);
		buff = new StringBuffer("\nCreating a Read-Write session ...");
		OLogger.verbose(OPatchSession.PREREQ, buff);

		PrereqAPI prereqAPIIns = new PrereqAPI();
		try {
			// An IllegalAccessException is ignored, so the check goes on with whatever retry
			// setting is in effect.
			OPatchACL.setRetry(prereqAPIIns, 0);
		} catch (IllegalAccessException iae) {
		}

		IIPMRWServices rwServices = IPM.INSTANCE.getRWServices();

		if(rwServices.isLocked()) {
			resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
			buff = new StringBuffer("Unable to create a RW session with the given Central Inventory.");
			buff.append("\nVerify if there are proper permissions or is it locked by some other instance?");
			OLogger.printlnOnLog(buff.toString());
			resObj.addDetail(buff.toString());
		}
		else {
			try
			{
				rwServices.lockWithoutCreatingPS(oracleHomePath);

				if(!rwServices.isInventoryLoaded()) {
					rwServices.loadInventory(oracleHomePath);
				}

				if(!rwServices.isOracleHomeInfoExist()) {
					buff = new StringBuffer("Unable to create a RW session with the given Central Inventory.");
					buff.append("\nVerify if there are proper permissions or is it locked by some other instance?");
					buff.append("\nAlso, verify if the given Central Inventory is correct.");
					OLogger.printlnOnLog(buff.toString());
					resObj.addDetail(buff.toString());
					resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
				} else {
					buff = new StringBuffer("\nSession was created and got the information about the given Oracle Home.");
					OLogger.verbose(OPatchSession.PREREQ, buff);
					resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
					OLogger.debug(new StringBuffer
							("Prereq checkCentralInventoryForRWSession Passed"));
				}
			}
			catch (RuntimeException e) {
				// The exception itself is not added to the details; only the generic message is.
				resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
				buff = new StringBuffer("Unable to create a RW session with the given Central Inventory.");
				buff.append("\nVerify if there are proper permissions or is it locked by some other instance?");
				OLogger.printlnOnLog(buff.toString());
				resObj.addDetail(buff.toString());
			} finally {
				rwServices.release();
			}
		}

		// One reporting point covers all three FAILED paths above.
		if(OPatchEnv.isContinueOnPrereqFailure() && resObj.getResult() == PrereqResult.ExecuteStatus.FAILED) {
        	// Update dup map with failed prereq.
        	for(String patchId : patchesToApplyList) {
        		OUSession.addPrereqResultForPatchesToReport
        		(patchId, OPatchPatchPrereq.CHECK_CENTRAL_INVENTORY_FOR_READ_WRITE_SESSION, resObj,
        				OPatchAnalysisReport.PrereqStatusForPatch.FAILED);
        	}

        }

		return resObj;
	}

	/**
	 * Checks each patch's platform list against the Oracle Home's ARU id, or accepts a generic
	 * platform ID. The result starts as PASSED and drops to FAILED per unmatched patch.
	 */
	public static PrereqResult checkPatchApplicableOnCurrentPlatform(String oracleHomePath, PatchObject[] patchObjects) {
		PrereqResult resObj = new PrereqResult();
		StringBuffer buff = new StringBuffer("PrereqAPI::checkPatchApplicableOnCurrentPlatform()");
		OLogger.debug(buff);
		IIPMReadServices readServices = null;
		try {
		// Without read services no patch can be checked, so the whole check is NOT_EXECUTED.
		readServices = PrereqSession.getReadServices(oracleHomePath);
		} catch(Throwable t) {
			resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
			OLogger.printlnOnLog("Throwable occured: "+t.getMessage());
			resObj.addDetail(t);
			return resObj;
		}
		resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
		// Failed patches.
		List<String> failedPatches = new ArrayList<String>();
		Platform[] platforms;
		// patchObjects must be non-null.
		for(int pIter=0; pIter<patchObjects.length; pIter++) {
			buff = new StringBuffer("Reading the platforms for patch");
			buff.append(patchObjects[pIter].getPatchID());
			OLogger.debug(buff);
			platforms = patchObjects[pIter].getPlatforms();

			// flag that indicates if the check is successful or not
			boolean success = false;

			int aru_id = 0;

			// An empty platform list ends the whole check at once as NOT_EXECUTED. Later patches
			// go unchecked, and patches already failed are not reported per patch.
			if (platforms.length == 0){
				resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
				buff = new StringBuffer("List of platforms the patch (");
				buff.append(patchObjects[pIter].getPatchID());
				buff.append(" ) applicable is Empty");
				OLogger.printlnOnLog(buff.toString());
				resObj.addDetail(buff.toString());
				return resObj;
			}

			for (int i = 0; i < platforms.length; i++) {
				// Either generic ID makes the patch applicable without looking up the ARU id.
				if(platforms[i].getID().equals(PrereqResource.GENERIC_PLATFORM_ID[0]) || platforms[i].getID().equals(PrereqResource.GENERIC_PLATFORM_ID[1]))
				{
					success = true;
					buff = new StringBuffer("\nGenereic Platform ID "+ platforms[i].getID());
					buff.append("is specified for patch : ");
					buff.append(patchObjects[pIter].getPatchID());
					OLogger.verbose(OPatchSession.PREREQ, buff);
					buff = new StringBuffer("Prereq checkPatchApplicableOnCurrentPlatform Passed on patch :");
					buff.append(patchObjects[pIter].getPatchID());
					OLogger.printlnOnLog(buff.toString());
					break;
				}
			}//end of for


			if(!success) {
				try {
					// Any failure to read the ARU id counts as 0, which the next step treats as
					// unknown and fails.
					aru_id = PatchObjectUtil.getARU_ID(oracleHomePath, readServices);
				} catch (Throwable t) {
					aru_id = 0;
				}

				if (aru_id <= 0) {
					if(resObj.getResult() != PrereqResult.ExecuteStatus.NOT_EXECUTED) {
						resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
						failedPatches.add(patchObjects[pIter].getPatchID());
					}

					buff = new StringBuffer("ARU_ID got for patch ( ");
					buff.append(patchObjects[pIter].getPatchID());
					buff.append(" ) is negative");
					OLogger.printlnOnLog(buff.toString());
					resObj.addDetail(buff.toString());
				} else {

					StringBuffer sbAru = new StringBuffer();
					String sAru = "";
					boolean noFurtherCheck = true;
					// This loop always runs exactly once. The ARU id is compared as its decimal
					// string, so 226 matches the platform ID "226" but not "0226".
					while (noFurtherCheck) {
						sbAru = new StringBuffer();
						sbAru.append(aru_id);
						sAru = sbAru.toString();

						// There is no break, so all platforms are scanned. A platform ID listed
						// twice logs the match twice.
						for (int i = 0; i < platforms.length; i++) {
							if (platforms[i].getID().equals(sAru)) {
								success = true;
								buff = new StringBuffer("\nPatch ");
								buff.append(patchObjects[pIter]);
								buff.append(" : Platform ID matched is ");
								buff.append(sAru);
								OLogger.verbose(OPatchSession.PREREQ, buff);
								buff = new StringBuffer("Prereq checkPatchApplicableOnCurrentPlatform Passed for patch : ");
								buff.append(patchObjects[pIter].getPatchID());
								OLogger.printlnOnLog(buff.toString());
							}
						}//end of for

						noFurtherCheck = false;
					}//end of while

					if (!success && aru_id > 0 && resObj.getResult() != PrereqResult.ExecuteStatus.NOT_EXECUTED) {
						resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
						failedPatches.add(patchObjects[pIter].getPatchID());

						buff = new StringBuffer("Patch ( ");
						buff.append(patchObjects[pIter].getPatchID());
						buff.append(" ) is not applicable on current platform.\n");
						buff.append("Platform ID needed is : ");
						buff.append(sAru);

						buff.append("\nPlatform IDs supported by patch are: ");
						for (int i = 0; i < platforms.length; i++) {
							buff.append(platforms[i].getID() + " ");
						}
						OLogger.debug(buff);

						resObj.addDetail(buff.toString());
					}
				}//end of else

			}

		}// end of for loop.
		// Only patches that failed are reported; a NOT_EXECUTED run returns before reaching here.
		if(OPatchEnv.isContinueOnPrereqFailure()) {
			for(String patchId : failedPatches) {
				OUSession.addPrereqResultForPatchesToReport(patchId, OPatchPatchPrereq.CHECK_PATCH_APPLICABLE_ON_CURRENT_PLATFORM
						, resObj, OPatchAnalysisReport.PrereqStatusForPatch.FAILED);
			}
		}
		return resObj;
	}
}
