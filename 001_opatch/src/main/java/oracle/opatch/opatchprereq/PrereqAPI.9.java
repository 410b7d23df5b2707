package oracle.opatch.opatchprereq;
import oracle.opatch.CompositePatchObject;
import oracle.opatch.OPatchEnv;
import oracle.opatch.OPatchSession;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchAction;
import oracle.opatch.Rules;
import oracle.opatch.ZOPErrorMessage;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchsdk.OPatchAnalysisReport;
import oracle.opatch.opatchsdk.OPatchPatchPrereq;
import oracle.opatch.opatchutil.OUSession;

public class PrereqAPI
{

    /**
     * Checks whether a set of one-offs to be applied conflicts with the Oracle Home
     * and returns the detailed conflict matrix.
     */
    public static ConflictMatrixOutput checkConflictAgainstOHWithDetailSkipMissingComps_backup(String oracleHomePath, String sessionName, OneOffEntry[] oneOffEntry)
    {
        StringBuffer buff = new StringBuffer("PrereqAPI::checkConflictAgainstOHWithDetailSkipMissingComps()");
        OLogger.debug(buff);

        OneOffEntry[] OHOneOffs = null;

        // This 1x1 matrix is returned only on the early exits, for empty input or a failed read of
        // the Oracle Home. It is replaced before the pairwise checks.
        ConflictMatrixOutput resObj = new ConflictMatrixOutput(1,1);

        // An empty list passes with no checks and no call to the simple check.
        if(oneOffEntry.length == 0)
        {
            setConflictCheckingSuccess(resObj);
            return resObj;
        }

        try
        {
            OHOneOffs = getInstalledOneOff(oracleHomePath);
        }
        catch(Throwable t)
        {
            resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);

            buff = new StringBuffer("Throwable Occured: "+t.getMessage());
            buff.append("\nThe throwable is converted into Exception and stored in Result Object.");
            OLogger.printlnOnLog(buff.toString());

            // The throwable is stored as an Exception that keeps the message and stack trace. Its
            // original type is not kept.
            Exception e = new Exception(t.getMessage());
            e.setStackTrace(t.getStackTrace());
            resObj.addDetail(e);
            return resObj;
        }

        buff = new StringBuffer("\nNumber of Oneoffs in the Oracle Home : ");
        buff.append(OHOneOffs.length);
        OLogger.verbose(OPatchSession.PREREQ, buff);

		// Include the patches in hand, which are not installed yet, along with
		// the patches in the Oracle Home.
		OneOffEntry[] mergedOneOffList =  null;
		int mIter = 0;

	// In-hand patches come first, then installed ones. Matrix column j follows this order.
	if( Rules.shouldMergedOneOffsInHand(oracleHomePath) )
	{
	    mergedOneOffList = new OneOffEntry[oneOffEntry.length +
						  OHOneOffs.length];

	    // Copy in-hand patches to merged list
	    for( int oIter = 0; oIter < oneOffEntry.length; oIter++ )
	    {
		    mergedOneOffList[mIter++] = oneOffEntry[oIter];
	    }

	    // Copy OH patches into merged list
	    for( int oIter = 0; oIter < OHOneOffs.length; oIter++ )
	    {
		    mergedOneOffList[mIter++] = OHOneOffs[oIter];
	    }
	}
	else // add only singletons
	{
	    // dont add snowball data to merged one-offs
	    int reqdOneOffs = 0;
	    // Singletons are counted first so the array is sized exactly. The counting loop and the
	    // filling loop below must use the same test, or the array overflows or ends with null
	    // slots.
	    for( int oIter = 0; oIter < oneOffEntry.length; oIter++ )
	    {
		if( oneOffEntry[oIter].getPatchType()
					   .equalsIgnoreCase("singleton") )
		{
		    reqdOneOffs++;
		}
	    }

	    mergedOneOffList = new OneOffEntry[OHOneOffs.length +
						  reqdOneOffs];
	    for( int oIter = 0; oIter < oneOffEntry.length; oIter++ )
	    {
		if( oneOffEntry[oIter].getPatchType()
					   .equalsIgnoreCase("singleton") )
		{
		    mergedOneOffList[mIter++] = oneOffEntry[oIter];
		}
	    }
	    for( int oIter = 0; oIter < OHOneOffs.length; oIter++ )
	    {
		    mergedOneOffList[mIter++] = OHOneOffs[oIter];
	    }
	}

        // Rows are all in-hand patches, including snowball ones that were left out of the columns.
        // Columns are the merged list, e.g. 2 in-hand and 3 installed patches in merge mode give a
        // 2x5 matrix.
        resObj = new ConflictMatrixOutput(oneOffEntry.length, mergedOneOffList.length);

        // The simple check supplies the lists of patches to merge, apply, skip and roll back.
        ConflictOutput simpleResult = checkConflictAgainstOHSkipMissingComps_backup(oracleHomePath, sessionName, oneOffEntry);

        // These lists come from the simple check and are not rebuilt from the matrix cells below.
        resObj.setListOfPatchesToBeMerged(simpleResult.getListOfPatchesToBeMerged());
        resObj.setListOfPatchesThatCanGoNow(simpleResult.getListOfPatchesThatCanGoNow());
        resObj.setListOfPatchesNotNeeded(simpleResult.getListOfPatchesNotNeeded());
        resObj.setListOfPatchesThatNeedToBeRollback(simpleResult.getListOfPatchesThatNeedToBeRollback());

        String[] filesThatConflict  = null;
        String[] bugsThatSuperset   = null;
        String[] bugsThatConflict   = null;
        String[] bugsThatSubset     = null;
        OneOffEntry[] ckList        = null;
        OneOffEntry newElement      = null;

        PrereqSet patchesInOH       = new PrereqSet(OHOneOffs);

        ConflictHandler conflictHandler = new ConflictHandler(true, true, true, true);
        boolean superset = false;
        boolean conflict = false;

        for (int i = 0; i < oneOffEntry.length; i++)
        {
	    newElement = oneOffEntry[i];

            buff = new StringBuffer("Checking conflicts for patch: ");
            buff.append(newElement.getID());
            OLogger.printlnOnLog(buff.toString());

            // The patch actions are computed once per in-hand patch and reused for every column.
            // Only the generic conflict check uses them.
            PatchAction[] patchActions = getPatchActionsForPresentComponents(oracleHomePath, sessionName, newElement);

            for (int j = 0; j < mergedOneOffList.length; j++)
            {
                // Fresh one-element holders for every pair keep one pair's detail from leaking
                // into the next.
                ckList = new OneOffEntry[1];
                filesThatConflict = new String[1];
                bugsThatSuperset = new String[1];
                bugsThatConflict = new String[1];
                bugsThatSubset = new String[1];
                ckList[0] = mergedOneOffList[j];

                String[] bugsToFix = newElement.getBugIDsFixed();

                buff = new StringBuffer("Checking conflicts/supersets for patch: ");
                buff.append(newElement.getID());
                buff.append(" with patch:");
                buff.append(mergedOneOffList[j].getID());
                OLogger.printlnOnLog(buff.toString());

                // Always set the row and column patch IDs regardless
                resObj.setColumnPatchID(i, j, mergedOneOffList[j].getID());
                resObj.setRowPatchID(i, j, newElement.getID());

                // Reference identity, not equals: only true when an in-hand patch meets its own
                // slot in the merged list. In singleton-only mode a snowball in-hand patch is
                // never in the merged list, so its row has no IDENTICAL_PATCH cell.
                if(newElement == mergedOneOffList[j])
                {
                    resObj.setConflictType(i, j, ConflictMatrixOutput.ConflictType.IDENTICAL_PATCH);
                }
                else if((patchesInOH.contains(mergedOneOffList[j])) ? 
                        /* j is from Oracle Home */
                        !(isOverLayOneOffs(oracleHomePath, newElement, mergedOneOffList[j])) : 
                        /* j is from in-hand */
                        (!(isOverLayOneOffs(oracleHomePath, newElement, mergedOneOffList[j])) && 
                         (!(isOverLayOneOffs(oracleHomePath, mergedOneOffList[j], newElement)))))
                {
		    try
		    {
                        // Superset, subset, bug conflict and generic conflict are tried in that
                        // order, and only the first relation that holds is recorded for the pair.
                        if (conflictHandler.isBugSuperset(ckList,  bugsToFix, bugsThatSuperset))
                        {
                            // When the rules do not call for an error, the relation is only logged
                            // and the cell gets no conflict type.
                            if(Rules.shouldErrorOnConflict(newElement, mergedOneOffList[j],  oracleHomePath))
							{
								// Drops the trailing ", " before splitting. Later entries keep
								// their leading space, e.g. "101, 102" splits into "101" and "
								// 102".
								if(bugsThatSuperset[0].endsWith(", "))
								{
									bugsThatSuperset[0] = bugsThatSuperset[0].substring(0, bugsThatSuperset[0].length()-2);
								}
								String[] bugsThatSupersetList = bugsThatSuperset[0].split(",");
								resObj.add(i, j, bugsThatSupersetList, ConflictMatrixOutput.ConflictType.BUG_SUPERSET);
								buff = new StringBuffer("Patch ");
								buff.append(newElement.getID());
								buff.append(" is Superset of ");
								buff.append(mergedOneOffList[j].getID());
								OLogger.printlnOnLog(buff.toString());
                                superset = true;
							}
                            else
                            {
                                OLogger.printlnOnLogAndVerbose("Ignore the relation that patch " +
                                           newElement.getID() + " is Superset of " +
                                           mergedOneOffList[j].getID() + "" +
                                           " because patching model is " +
                                           "snowball");
                            }
                        }
                        else if (conflictHandler.isBugSubset(ckList,  bugsToFix, bugsThatSubset))
                        {
							if(bugsThatSubset[0].endsWith(", "))
							{
								bugsThatSubset[0] = bugsThatSubset[0].substring(0, bugsThatSubset[0].length()-2);
							}
							String[] bugsThatSubsetList = bugsThatSubset[0].split(",");
							resObj.add(i, j, bugsThatSubsetList, ConflictMatrixOutput.ConflictType.BUG_SUBSET);
							buff = new StringBuffer("Patch ");
							buff.append(newElement.getID());
							buff.append(" is Subset of ");
							buff.append(mergedOneOffList[j].getID());
							OLogger.printlnOnLog(buff.toString());
                        }
                        else if (conflictHandler.isBugConflict(ckList,  bugsToFix, bugsThatConflict))
                        {
                            if(Rules.shouldErrorOnConflict(newElement, mergedOneOffList[j],  oracleHomePath)
                                && !shouldIgnoreConflictSBOneOff(oneOffEntry, newElement, mergedOneOffList[j],OHOneOffs) 
                                && !CompositePatchObject.canIgnoreConflictWithOneOff(oracleHomePath, newElement, oneOffEntry, mergedOneOffList[j]))
                            {
                                 // Split the detail by comma so that each
                                 // conflicting bug is reported on its own.
								if(bugsThatConflict[0].endsWith(", "))
								{
									bugsThatConflict[0] = bugsThatConflict[0].substring(0, bugsThatConflict[0].length()-2);
								}
                                String[] bugsThatConflictList = bugsThatConflict[0].split(",");

                                resObj.add(i, j, bugsThatConflictList, ConflictMatrixOutput.ConflictType.BUG_CONFLICT);
                                buff = new StringBuffer("Patch ");
                                buff.append(newElement.getID());
                                buff.append(" has Bug Conflict with ");
                                buff.append(mergedOneOffList[j].getID());
                                buff.append(". Conflicting bugs are :\n");
                                for(int k = 0; k < bugsThatConflictList.length; k++)
                                {
                                    buff.append(bugsThatConflictList[k]);
                                    buff.append(" ");
                                }
                                OLogger.printlnOnLog(buff.toString());

                                conflict = true;
                            }
                            else
                            {
                                OLogger.printlnOnLogAndVerbose("Bug Conflict ignored between " +
                                           newElement.getID() + " and " +
                                           mergedOneOffList[j].getID() + "" +
                                           " because patching model is " +
                                           "snowball");
                            }
                        }
                        else if (conflictHandler.isGenericConflict(oracleHomePath, ckList,  patchActions, filesThatConflict))
                        {
                            if(Rules.shouldErrorOnConflict(newElement, mergedOneOffList[j],  oracleHomePath) &&
                               !shouldIgnoreConflictSBOneOff(oneOffEntry, newElement, mergedOneOffList[j],OHOneOffs) 
                               && !CompositePatchObject.canIgnoreConflictWithOneOff(oracleHomePath, newElement, oneOffEntry, mergedOneOffList[j]))
                            {
                                // The generic conflict detail is split without stripping a
                                // trailing ", ".
                                String[] filesThatConflictList = filesThatConflict[0].split(",");

                                resObj.add(i, j, filesThatConflictList, ConflictMatrixOutput.ConflictType.GENERIC_CONFLICT);
                                buff = new StringBuffer("Patch ");
                                buff.append(newElement.getID());
                                buff.append(" has Generic Conflict with ");
                                buff.append(mergedOneOffList[j].getID());
                                buff.append(". Conflicting files are :\n");
                                for(int k = 0; k < filesThatConflictList.length; k++)
                                {
                                    buff.append(filesThatConflictList[k]);
                                    buff.append("\n");
                                }
                                OLogger.printlnOnLog(buff.toString());

                                conflict = true;
                            }
                            else
                            {
                                OLogger.printlnOnLogAndVerbose("Generic Conflict ignored between " +
                                           newElement.getID() + " and " +
                                           mergedOneOffList[j].getID() + "" +
                                           " because patching model is " +
                                           "snowball");
                            }
                        }
		    }
		    catch( BugSupersetException exp )
		    {
				resObj.addDetail(exp);
				resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
				OLogger.printlnOnLog("BugSupersetException occured : "+exp.getMessage());
				return resObj;
			}
		    catch(BugSubsetException exp)
		    {
				resObj.addDetail(exp);
				resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
				OLogger.printlnOnLog("BugSubsetException occured : "+exp.getMessage());
				return resObj;
		    }
		    catch(BugConflictException exp)
		    {
				resObj.addDetail(exp);
				resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
				OLogger.printlnOnLog("BugConflictException occured : "+exp.getMessage());
				return resObj;
			}
			catch(GenericConflictException exp)
			{
				resObj.addDetail(exp);
				resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
				OLogger.printlnOnLog("GenericConflictException occured : "+exp.getMessage());
				return resObj;
			}
			catch(RuntimeException exp)
			{
				resObj.addDetail(exp);
				resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
				OLogger.printlnOnLog("FileConflictException occured : "+exp.getMessage());
				return resObj;
			}
                }// if check- ends
            } // loop over merged patches
        } // loop for new patches

        // In a prereq session the verdict comes from the simple check's merge list, not from the
        // superset and conflict flags set above. An empty or null merge list passes unless the
        // result is already NOT_EXECUTED.
        if(OPatchEnv.getSessionType().equals("prereq"))
        {
            OneOffEntry[] CL = resObj.getListOfPatchesToBeMerged();
            if(CL == null || (CL.length == 0))
            {
            	if(resObj.getResult() != PrereqResult.ExecuteStatus.NOT_EXECUTED){
            		resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
            	}
            }
            else
            {
                // we don't know if its due to superset or generic conflict
                resObj.setResult(PrereqResult.ExecuteStatus.FAILED);
            }
        }

        // Any result other than FAILED is turned into PASSED here. The shown code sets FAILED only
        // in a prereq session.
        if (resObj.getResult() != PrereqResult.ExecuteStatus.FAILED)
        {
            setConflictCheckingSuccess(resObj);
        } else
        {
            if (OPatchEnv.getSessionType().equalsIgnoreCase("prereq"))
            {
                // Both messages can be printed when a superset and a conflict were both seen.
                if (superset)
                {
                    ZOPErrorMessage.printErrorMessage(47);
                }
                if (conflict)
                {
                    ZOPErrorMessage.printErrorMessage(40);
                }
            }
        }

        return resObj;
    }

    // A conflict between a snowball patch (first) and a singleton patch (second)
    // can be ignored when:
    // 1. first is snowball and second is singleton,
    // 2. first does not come after second in the given list of one-offs, and
    // 3. second is not already installed in the Oracle Home.
    private static boolean shouldIgnoreConflictSBOneOff(OneOffEntry[] oneoffs,
		      OneOffEntry first, OneOffEntry second,
		      OneOffEntry[] ohOneOffs)
    {
	// Only a snowball first patch paired with a singleton second patch can be ignored.
	if( !first.getPatchType()
			  .equalsIgnoreCase("snowball") ||
	    !second.getPatchType()
		   .equalsIgnoreCase("singleton") )
	{
	    return false;
	}

	// A patch not found in the list keeps position 0. If the same patch appears twice, the last
	// match wins.
	int firstPosition = 0, secondPosition = 0;

	// check the conflict position
	for( int i = 0; i < oneoffs.length; i++ )
	{
	    if( oneoffs[i].equals(first) )
	    {
		firstPosition = i;
	    }
	    if( oneoffs[i].equals(second) )
	    {
		secondPosition = i;
	    }
	}

	// Equal positions, including both defaulting to 0, do not block the ignore.
	if( firstPosition > secondPosition )
	{
	    return false;
	}

	// check if second already installed.
	for( int i = 0; i < ohOneOffs.length; i++ )
	{
	    if( ohOneOffs[i].equals(second) )
	    {
		return false;
	    }
	}
	return true;
    }

    // Logs that there are no conflicts/supersets and marks the result as passed.
    private static void setConflictCheckingSuccess(ConflictMatrixOutput resObj)
    {
        StringBuffer buff = new StringBuffer("\nThere are no conflicts/supersets.");
        OLogger.verbose(OPatchSession.PREREQ,buff);
        resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
        OLogger.debug(new StringBuffer("Prereq checkConflictAgainstOHWithDetailSkipMissingComps() Passed"));
    }

    public static ConflictMatrixOutput checkConflictAgainstOHWithDetail(String oracleHomePath, OneOffEntry[] piOneOffs)
    {
        CheckConflictAdapter adapter = new CheckConflictAdapter();
        // Sized in-hand by in-hand, but it is kept only when reading the Oracle Home fails.
        // Otherwise the adapter's result replaces it.
        ConflictMatrixOutput resObj = new ConflictMatrixOutput(piOneOffs.length, piOneOffs.length);
        OneOffEntry[] pohOneOffs = null;
        try
        {
            pohOneOffs = getInstalledOneOff(oracleHomePath);
            if (pohOneOffs.length != 0)
            {
                StringBuffer oBuf = new StringBuffer("\nList of patches in the OH :\n");
                int ohLen = pohOneOffs.length;
                for (int i = 0; i < ohLen; i++)
                {
                    oBuf.append(pohOneOffs[i].getID());
                    if (i != ohLen - 1)
                    {
                        oBuf.append(", ");
                    }
                }
                OLogger.debug(oBuf);
            }
        }
        catch (Throwable t)
        {
            resObj.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);

            StringBuffer buff = new StringBuffer("Throwable Occured: "+t.getMessage());
            buff.append("\nThe throwable is converted into Exception and stored in Result Object.");
            OLogger.printlnOnLog(buff.toString());

            Exception e = new Exception(t.getMessage());
            e.setStackTrace(t.getStackTrace());
            resObj.addDetail(e);
            return resObj;
        }
        resObj = adapter.checkConflictAgainstOHWithDetail(oracleHomePath, piOneOffs, pohOneOffs);

        /*
         * When continuing on prereq failure, record the outcome of each patch in the report.
         */
        if (OPatchEnv.isContinueOnPrereqFailure())
        {
            // The four lists are iterated directly, so the adapter result must supply them
            // non-null.
            for (OneOffEntry ooe : resObj.getListOfPatchesNotNeeded())
            {
                PrereqResult pr = new PrereqResult();
                StringBuilder buff = new StringBuilder();
                buff.append("\nFollowing patches are not required, ");
                buff.append("as they are subset of the patches in Oracle Home or subset of the patches in the given list : \n");
                buff.append(ooe.getID()).append("\n");
                pr.addDetail(buff.toString());
                pr.setResult(PrereqResult.ExecuteStatus.PASSED);

                OUSession.addPrereqResultForPatchesToReport(ooe.getID(),
                                                            OPatchPatchPrereq.CHECK_CONFLICT_AMONG_PATCHES_AND_AGAINST_ORACLE_HOME,
                                                            pr, OPatchAnalysisReport.PrereqStatusForPatch.SKIP);
            }
            for (OneOffEntry ooe : resObj.getListOfPatchesToBeMerged())
            {
                // Patches left to merge are reported as failed for this check unless conflicts are
                // ignored. In that case they get no entry here.
                if (!OPatchEnv.isIgnoreConflict())
                {
                    OUSession.addPrereqResultForPatchesToReport(ooe.getID(),
                                                                OPatchPatchPrereq.CHECK_CONFLICT_AMONG_PATCHES_AND_AGAINST_ORACLE_HOME,
                                                                resObj,
                                                                OPatchAnalysisReport.PrereqStatusForPatch.FAILED);
                }
            }
            for (OneOffEntry ooe : resObj.getListOfPatchesThatCanGoNow())
            {
                OUSession.addNApplyPatchesToReport(ooe.getID());
            }
            for (OneOffEntry ooe : resObj.getListOfPatchesThatNeedToBeRollback())
            {
                OUSession.addNRollbackPatchesToReport(ooe.getID(), true);
            }
        }

        // Runs after the per-patch report entries, whether or not continue-on-failure is set.
        checkConflictZOPMessage(resObj, adapter);

        return resObj;
    }

    public static ConflictMatrixOutput checkConflictAgainstOHWithDetail_backup(String oracleHomePath, OneOffEntry[] oneOffEntry)
    {
        return checkConflictAgainstOHWithDetail(oracleHomePath, oneOffEntry, true);
    }
}
