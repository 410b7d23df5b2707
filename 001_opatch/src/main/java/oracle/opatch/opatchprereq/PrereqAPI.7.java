package oracle.opatch.opatchprereq;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import oracle.opatch.Applicable;
import oracle.opatch.OPatchEnv;
import oracle.opatch.OPatchSession;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchAction;
import oracle.opatch.PatchComponent;
import oracle.opatch.PatchObject;
import oracle.opatch.PatchingModel;
import oracle.opatch.ZOPErrorMessage;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchsdk.OPatchAnalysisReport;
import oracle.opatch.opatchsdk.OPatchPatchPrereq;
import oracle.opatch.opatchutil.OUSession;

public class PrereqAPI {
	private static List<String> failedPatches = new ArrayList<String>();

	public static PrereqResult checkOneOffSuperset(String oracleHomePath, PatchObject [] patchObjects)
	{
		StringBuffer buff = new StringBuffer("PrereqAPI::checkOneOffSuperset()");
		OLogger.debug(buff);
		PrereqResult resObj = new PrereqResult();
		// Only homes whose model code is 2 run this check; any other home gets NOT_EXECUTED rather
		// than FAILED, so it does not block the session.
		int modelCode = PatchingModel.returnModelCode(oracleHomePath);
		if (modelCode != 2)
		{
			buff = new StringBuffer("The Oracle Home \"" + oracleHomePath + "\" does not ");
			buff.append("support \"" + PatchingModel.getModelType(2)+ "\"");
			buff.append("\nThis prereq is not applicable for this home.");
			resObj.addDetail(buff.toString());
			resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
			return resObj;
		}

		// Unlike checkApplicable, both FAILED and NOT_EXECUTED from the model check are passed
		// back unchanged here.
		PrereqResult patchModelResObj = checkPatchingModel(oracleHomePath, patchObjects);
		if (patchModelResObj.getResult() == PrereqResult.ExecuteStatus.FAILED || patchModelResObj.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED)
		{
			return patchModelResObj;
		}

		if (patchObjects == null)
		{	
			resObj.addDetail("Could not create OPatch based Patch Objects based on the input.");
			resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
			return resObj;
		}

		OneOffEntry [] inOneOffs = new OneOffEntry[patchObjects.length];
		// Any conversion error on one patch fails the whole check with that error's message; no
		// later patches are converted.
		for (int i=0; i < patchObjects.length; i++)
		{
			try 
			{
				inOneOffs[i] = patchObjects[i].toOneOffEntry(oracleHomePath);
			} 
			catch (RuntimeException e)
			{
				OLogger.printStackTrace(e);
				resObj.addDetail(e.getMessage());
				resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
				return resObj;
			}
		}
		OneOffEntry [] installedOneOffs = new OneOffEntry[0];
	    try {
			installedOneOffs = getInstalledOneOff(oracleHomePath);
		} catch (Throwable t) {
			buff = new StringBuffer("Throwable occured: "+ t.getMessage());
			OLogger.printlnOnLog(buff.toString());
			OLogger.debug(new StringBuffer("Converting Throwable to RuntimeException"));
			RuntimeException re = new RuntimeException(t.getMessage());
			re.setStackTrace(t.getStackTrace());
			resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
			resObj.addDetail(re);
			return resObj;
		}

		boolean errorFlag = false;
		StringBuffer errorBuff = new StringBuffer();
		// Each input patch fails on its own and is listed in errorBuff, separated by spaces with a
		// trailing one, for example "101 202 ". Later patches are still checked.
		for (int i=0; i < inOneOffs.length; i++)
		{
			boolean isSuperset = false;
			boolean isConflict = false;
			String patchType = inOneOffs[i].getPatchType();

			OLogger.println("Verifying if \"" + inOneOffs[i].getID() + "\" is a one-off superset...");
			// A patch that is not of type "snowball" fails at once and is never compared with
			// installed patches.
			if (!patchType.equals("snowball"))
			{
				errorFlag = true;
				OLogger.printlnOnLogAndVerbose("Patch \"" + inOneOffs[i].getID() + "\" is not " +
						"a \"" + "Fusion Applications patch" + "\". This patch is " +
						"not a one-off buster (superset).");
				errorBuff.append(inOneOffs[i].getID() + " " );
			}
			else //we need to check only the installed singleton patches to see if they are conflicting or existing supersets.
			{
				OneOffEntry curOneOff = inOneOffs[i];
				// we need to check the conflicts and superset with only singleton options
				for (int j=0; j < installedOneOffs.length; j++)
				{
					String installedPatchType = installedOneOffs[j].getPatchType();
					if (installedPatchType.equals("singleton"))
					{
						OneOffEntry consideredOneOff = installedOneOffs[j]; // singleton one-off
						String[] bugsFirstOneOff = curOneOff.getBugIDsFixed();
						// Each array has one slot and receives the handler's output for a single
						// singleton.
						String[] bugsThatSuperset = new String[1];
						String[] bugsThatConflict = new String[1];
						String []  filesThatConflict = new String [1];
						OneOffEntry[] toPatch = new OneOffEntry[] {consideredOneOff};
						// Check superset, then bug conflicts, then generic (file) conflicts
						ConflictHandler conflictHandler = new ConflictHandler(true,true,true,true);
						try 
						{
							// The checks run in this order, and once one matches for a singleton
							// the others are skipped, so a superseded singleton is never tested
							// for conflicts.
							if (conflictHandler.isBugSuperset(toPatch, bugsFirstOneOff, bugsThatSuperset))
							{
								isSuperset = true;
								OLogger.printlnOnLogAndVerbose("The Fusion Applications Patch ID \"" +
										curOneOff.getID() + "\" supercedes the " + "singleton" + 
										" patch \"" + consideredOneOff.getID() + "\".");
							}
							else if (conflictHandler.isBugConflict(toPatch, bugsFirstOneOff, bugsThatConflict))
							{
								isConflict = true;
								OLogger.printlnOnLogAndVerbose("The Fusion Applications Patch ID \"" +
										curOneOff.getID() + "\" conflicts with " + "singleton" + 
										" patch \"" + consideredOneOff.getID() + "\".");

							}
							else if (conflictHandler.isGenericConflict(oracleHomePath, toPatch, curOneOff.getPatchActions(), filesThatConflict))
							{
								isConflict = true;
								OLogger.printlnOnLogAndVerbose("The Fusion Applications Patch ID \"" +
										curOneOff.getID() + "\" conflicts with " + "singleton" + 
										" patch \"" + consideredOneOff.getID() + "\".");
							}
						} 
						catch (Exception e) 
						{
							OLogger.printStackTrace(e);
							resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);	
							resObj.addDetail(e.getMessage());
							return resObj;
						} 
					}				
				}
				if (isSuperset && !isConflict)
				{
					OLogger.printlnOnLogAndVerbose("The Fusion Applications Patch ID \"" 
							+ curOneOff.getID() +"\" is a one-off superset.");
				}
				if (isConflict) 
				{
					OLogger.printlnOnLogAndVerbose("The Fusion Applications Patch ID \"" 
							+ curOneOff.getID() +"\" is "+
							"not a one-off superset as it has conflict(s) with " +
							"singleton" +" patch(es).");
					errorFlag = true;
					errorBuff.append(inOneOffs[i].getID() + " " );
				}	
				else if (!isSuperset)
				{
					OLogger.printlnOnLogAndVerbose("The Fusion Applications Patch ID \"" 
							+ curOneOff.getID() +"\" is not "+
							"a one-off superset as it does not supercede any " +
							"singleton" + " patch(es).");
					errorFlag = true;
					errorBuff.append(inOneOffs[i].getID() + " " );
				}
			}
		}
		if (errorFlag)
		{
			buff = new StringBuffer("\nThe following patch(es) are not one-off superset(s).\n");
			buff.append(errorBuff.toString());
			resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
			resObj.addDetail(buff.toString());
			resObj.addDetail("\nPlease refer log file for more details.");
		}

		// Reached only when no patch failed; an empty input array also ends as PASSED.
		if (resObj.getResult() != PrereqResult.ExecuteStatus.FAILED)
		{
			OLogger.println("All the given patch(es) are one-off superset(s).");
			resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
		}

		return resObj;
	}


	public static PrereqResult checkSuppliedNodesApplicable(String oracleHomePath)
	{
		StringBuffer buff = new StringBuffer("PrereqAPI::checkSuppliedNodesApplicable()"
				+ " -> checking the internal option -supplied_nodes...");
		OLogger.debug(buff);
		PrereqResult resObj = new PrereqResult();
		// Without the option the check is NOT_EXECUTED, not FAILED.
		OPatchEnv.getUserSuppliedNodes();
		if(!OPatchEnv.isUserSuppliedNodes())
		{
			resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
			resObj.addDetail("The option '-supplied_nodes' is not specified.");
			return resObj;
		}
		String sessionName = OPatchEnv.getSessionName();
		buff = new StringBuffer()
		.append(" Current session name is ")
		.append(sessionName);
		OLogger.debug(buff);

		// Session names are compared ignoring case; an "napply" utility option passes too,
		// whatever the session name.
		if( "apply".equalsIgnoreCase(sessionName) 
				|| "napply".equalsIgnoreCase(sessionName) 
				|| "napply".equalsIgnoreCase(OPatchEnv.getUtilOption()))
		{
			resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
			return resObj;
		}
		else
		{
			resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
			resObj.addDetail("The option '-supplied_nodes' is only for apply session.");
			return resObj;
		}
	}
	
	public static PrereqResult checkApplicable(String oracleHomePath, PatchObject[] patchObjects) 
	{
		StringBuffer buff = new StringBuffer("PrereqAPI::checkApplicable()"
				+ " -> checking patching model...");
		OLogger.debug(buff);

		PrereqResult patchModelResObj = checkPatchingModel(oracleHomePath, patchObjects);
		// Only FAILED stops here; a NOT_EXECUTED model check still lets the component and action
		// checks run.
		if (patchModelResObj.getResult() == PrereqResult.ExecuteStatus.FAILED)
		{
			return patchModelResObj;
		}

		PrereqResult resObj = new PrereqResult();
		buff = new StringBuffer("PrereqAPI::checkApplicable()"
				+ " checking if each Component/Action is applicable or not");
		OLogger.debug(buff);
		
		List<String> failedPatches = new ArrayList<String>();		
		for (int pIter=0; pIter < patchObjects.length; pIter++)
		{
			Vector includedPatchComponents = new Vector();

			try 
			{
				// A NOT_EXECUTED or FAILED component or symbol check ends the whole prereq at the
				// first such patch. Only the FAILED case is written to the report for that patch.
				PrereqResult compResObj = checkComponents(oracleHomePath, patchObjects[pIter], includedPatchComponents);
				if (compResObj.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED)
				{
					buff = new StringBuffer("Prereq checkComponents returned without execution. ");
					buff.append("So, checkApplicable returning without execution.");
					OLogger.printlnOnLog(buff.toString());
					return compResObj;
				}
				if (compResObj.getResult() == PrereqResult.ExecuteStatus.FAILED)
				{
					if(OPatchEnv.getSessionType().equalsIgnoreCase("prereq"))
					{
						// Message 45 is printed only in a "prereq" session.
						ZOPErrorMessage.printErrorMessage(45);
					}
					buff = new StringBuffer("Prereq checkComponents failed. ");
					buff.append("So, checkApplicable returning without execution.");
					OLogger.printlnOnLog(buff.toString());					
					OUSession.addPrereqResultForPatchesToReport(patchObjects[pIter].getPatchID(), OPatchPatchPrereq.CHECK_PATCH_APPLICABLE, compResObj, OPatchAnalysisReport.PrereqStatusForPatch.FAILED);
					return compResObj;
				}
				compResObj = checkPatchActionsForSymbolComponent(oracleHomePath, new PatchObject [] {patchObjects[pIter]});
				if (compResObj.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED)
				{
					buff = new StringBuffer("Prereq checkPatchActionsForSymbolComponent returned without execution. ");
					buff.append("So, checkApplicable returning without execution.");
					OLogger.printlnOnLog(buff.toString());
					return compResObj;
				}
				if (compResObj.getResult() == PrereqResult.ExecuteStatus.FAILED)
				{
					OUSession.addPrereqResultForPatchesToReport(patchObjects[pIter].getPatchID(), OPatchPatchPrereq.CHECK_PATCH_APPLICABLE, compResObj, OPatchAnalysisReport.PrereqStatusForPatch.FAILED);
					return compResObj;
				}
			} 
			catch (NoOpPatchException e) 
			{
				resObj.setResult(PrereqResult.ExecuteStatus.FAILED);	
				resObj.addDetail("Patch \"" + patchObjects[pIter].getPatchID() + 
						"\" is a no-op patch.");
				OUSession.addPrereqResultForPatchesToReport(patchObjects[pIter].getPatchID(), OPatchPatchPrereq.CHECK_PATCH_APPLICABLE, resObj, OPatchAnalysisReport.PrereqStatusForPatch.FAILED);
				return resObj;
			}
			//if we reach here, all the patch components are applicable
			buff = new StringBuffer("\nThe patch components are applicable.");
			buff.append("\nProceeding for the patch actions checks.");
			OLogger.verbose(OPatchSession.PREREQ,buff);
			//now check patch actions applicable of this Patch
			String patchLocation = patchObjects[pIter].getPatchLocation();
			PatchAction[] includedPatchActions = new PatchAction[0]; 
			ArrayList nonApplicableActions = new ArrayList(); //it would contain the list of non applicable actions for this patch.

			// collect the actions of the included components that are not applicable
			for (int i=0; i < includedPatchComponents.size(); i++)
			{
				PatchComponent pc = (PatchComponent)includedPatchComponents.elementAt(i);
				// Actions are fetched per included component; actions that do not implement
				// Applicable are treated as applicable.
				includedPatchActions = patchObjects[pIter].getPatchActionsForComponent(pc);
				for (int j=0; j < includedPatchActions.length; j++)
				{
					PatchAction pa = includedPatchActions[j];
					if (pa instanceof Applicable)
					{
						Applicable ap = (Applicable)pa;
						boolean actionApplicable = ap.applicable(oracleHomePath, patchLocation);
						if (!actionApplicable)
						{
							nonApplicableActions.add(ap);
						}
					}
				}
			}

			//if all the actions are applicable, the ArrayList would be empty
			if (nonApplicableActions.size() > 0)
			{
				buff = new StringBuffer("\nPatch " + patchObjects[pIter].getPatchID() + ":\n");
				for (int i=0; i < nonApplicableActions.size(); i++)
				{
					Object obj = nonApplicableActions.get(i); 
					if (obj instanceof Applicable)
					{
						Applicable ap = (Applicable) obj;
						String owningComp = "";
						if (obj instanceof PatchAction)
						{
							PatchAction pa = (PatchAction)obj;
							owningComp = pa.getOwningComponentDesc();
						}
						String desc = ap.getApplicableDesc(oracleHomePath,owningComp);
						buff.append(desc);
						buff.append("\n");
					}
				}

				resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
				resObj.addDetail(buff.toString());
				// The same patch ID can be added again below, once for each version failure, so
				// failedPatches may hold duplicates.
				failedPatches.add(patchObjects[pIter].getPatchID());
                if (OPatchEnv.getSessionType().equalsIgnoreCase("prereq")) {
                    ZOPErrorMessage.printErrorMessage(46);
                }
				OLogger.printlnOnLog(buff.toString());
			}
			// online patches support only some component versions
			if( patchObjects[pIter].isOnlinePatch() == true ){
				for(int i=0; i < includedPatchComponents.size(); i++){
					PatchComponent pc = (PatchComponent)includedPatchComponents.elementAt(i);
					String pCompVersion = pc.getVersion();
					if (pCompVersion.startsWith("11")){
						if(pCompVersion.startsWith("11.1")&& OPatchEnv.isWindows() ){
							resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
							resObj.addDetail("Online Patches for Windows cannot support the component version specified in patch metadata.\n"); //Not an NLS message
							failedPatches.add(patchObjects[pIter].getPatchID());
						}
					} else if (pCompVersion.startsWith("10")){
						resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
						resObj.addDetail("Online Patches cannot support the component version specified in patch metadata.\n"); //Not an NLS message
						failedPatches.add(patchObjects[pIter].getPatchID());
					}
				}
			}
		}

		// PASSED only when no patch failed the action or version checks.
		if (resObj.getResult() != PrereqResult.ExecuteStatus.FAILED)
		{
			buff = new StringBuffer("\nAll the patches components, actions are applicable.");
			OLogger.verbose(OPatchSession.PREREQ,buff);
			resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
			OLogger.debug(new StringBuffer("Prereq checkApplicable Passed"));
		}
		else if(OPatchEnv.isContinueOnPrereqFailure())
		{
			for(String patchId : failedPatches)
			{
				OUSession.addPrereqResultForPatchesToReport(patchId, OPatchPatchPrereq.CHECK_PATCH_APPLICABLE, resObj, OPatchAnalysisReport.PrereqStatusForPatch.FAILED);
			}
		}
		return resObj;
	}

	public static PrereqResult checkAutoRollbackablePatch(String oracleHomePath, PatchObject[] patchObjects)
	{
		PrereqResult resObj = new PrereqResult();
		StringBuffer buff = new StringBuffer("PrereqAPI::checkAutoRollbackablePatch()");
		OLogger.debug(buff);

		ArrayList arrCannotAutoRollbackOneOffs = new ArrayList();
		for (int rbIter=0; rbIter < patchObjects.length; rbIter++)
		{
			if (patchObjects[rbIter].isCannotAutoRollback())
			{
				arrCannotAutoRollbackOneOffs.add(patchObjects[rbIter].getPatchID());
			}
		}
		if (arrCannotAutoRollbackOneOffs.size() > 0)
		{
			// IDs are joined with commas and no trailing comma, for example ["101","202"] gives
			// "101,202".
			String r_patchIDs = "";
			for (int cannotRbIter=0; cannotRbIter < arrCannotAutoRollbackOneOffs.size(); cannotRbIter++)
			{
				r_patchIDs += arrCannotAutoRollbackOneOffs.get(cannotRbIter);
				if (cannotRbIter != arrCannotAutoRollbackOneOffs.size()-1)
				{
					r_patchIDs+=",";
				}
			}
			resObj.addDetail(OLogger.getString("OUI-67716", new Object[]{r_patchIDs}));
			resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
		}
		// An empty patch array, or one where every patch can be auto-rolled back, gives PASSED.
		if (resObj.getResult() !=  PrereqResult.ExecuteStatus.FAILED)	
		{
			buff = new StringBuffer("\nAll the specified patches can be auto rolled back.");
			OLogger.verbose(OPatchSession.PREREQ,buff);
			resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
			OLogger.debug(new StringBuffer("Prereq checkAutoRollbackablePatch Passed"));
		}
		return resObj;
	}

}
