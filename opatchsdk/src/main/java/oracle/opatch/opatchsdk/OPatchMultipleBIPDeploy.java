/*
 * Combines several BIP deploy actions that share one Oracle Home, wrapper patch and common
 * components home into a single action, run through one FMW client. The constructor checks that
 * the shared values agree and copies them, with the dry-run flag, interview list, context and log
 * files, from the actions; the setters for BI home, original patch location and dynamic properties
 * push each value down to every action. doPrereq and deploy run the same chain of checks: bind,
 * wrapper patch installed unless dry run, per-action core prereqs, patch location, BI home and
 * mandatory interview keys. They then build a client from constructMap and the merged properties,
 * and run prereq or deploy on it. Each failure is recorded as a failed prereq step, turned into
 * the method's own exception type and thrown from the finally block after unlocking the home and
 * closing the log and client. setOriginalPatchLocation and setBIHome must be called before either
 * operation, or they fail at those checks.
 */
package oracle.opatch.opatchsdk;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import oracle.opatch.FMWClientFactory;
import oracle.opatch.fmwclient.FMWClient;
import oracle.opatch.opatchlogger.OLogger;

public class OPatchMultipleBIPDeploy extends OPatchFAAutomationAction implements Cloneable
{
	/**
	 * Starts as an empty array so the setters' loops do nothing on an instance built by the
	 * private constructor; the public constructor replaces it with the caller's array itself, not
	 * a copy.
	 */
	private OPatchBIPDeployAction[] biActions = new OPatchBIPDeployAction[0];

	/**
	 * Held as given by setDynamicProperties, while each action receives its own clone, so later
	 * edits to this object affect the composite's client properties but not the actions.
	 */
	private Properties dynamicProp = new Properties();

	/**
	 * An empty or null value counts as unset and fails the BI home check in doPrereq and deploy.
	 */
	private String biHome = "";
	private String originalPatchLocation = "";
	
	/**
	 * Returns the internal array itself, so replacing an element through it changes the actions
	 * this object deploys.
	 */
	public OPatchBIPDeployAction[] getBIPDeployActions()
	{
		return biActions;	
	}

	public OPatchMultipleBIPDeploy(OPatchBIPDeployAction[] biActions) throws OPatchException
	{
		// A null or empty array is rejected up front, because every later step reads biActions[0]
		// as the template for shared values.
		if(biActions == null || biActions.length==0)
		{
			throw new OPatchException("Input array of BIP actions cannot be <null> or empty.");
		}
		// Validate if the Oracle Home is same for all artifacts
		ArrayList validate = new ArrayList();
		// The list holds at most one value: the first action's home is added, and any later home
		// not equal to it throws. For homes "A", "A", "B" the third action fails; a null home is
		// allowed only if every action's home is null.
		for(int i=0;i<biActions.length;i++)
		{
			String oh = biActions[i].getOracleHome();
			if(validate.contains(oh) || validate.size()==0)
			{
				if(!validate.contains(oh))
				{
					validate.add(oh);
				}
			}
			else
			{
				throw new OPatchException("All BIP actions must be targeted for the same Oracle Home.");
			}
		}

		// After the loop all homes are equal, so the first action's home stands for all of them.
		setOracleHomePath(biActions[0].getOracleHome());

		// Validate if the patch is same for all artifacts
		validate.clear();
		// Same scheme as the home check, but the patches are compared with equals through
		// ArrayList.contains, so equal patch objects pass even when they are different instances.
		for(int i=0;i<biActions.length;i++)
		{
			OPatchPatch patch = biActions[i].getWrapperPatch();
			if(validate.contains(patch) || validate.size()==0)
			{
				if(!validate.contains(patch))
				{
					validate.add(patch);
				}
			}
			else
			{
				throw new OPatchException("All BIP actions must come from the same patch.");
			}
		}
		
		setWrapperPatch(biActions[0].getWrapperPatch());

		validate.clear();
		// Validate if the common components home has same value for all artifacts
		for(int i=0;i<biActions.length;i++)
		{
			// Same single-value check for the common components home; a null value also passes
			// when all actions agree on null.
			String chome = biActions[i].getCommonComponentsHome();
			if(validate.contains(chome) || validate.size()==0)
			{
				if(!validate.contains(chome))
				{
					validate.add(chome);
				}
			}
			else
			{
				throw new OPatchException("All BIP actions must have the same value for common components home.");
			}
		}

		setCommonComponentsHome(biActions[0].getCommonComponentsHome());

		validate.clear();
		// Dry run only if every action is a dry run
		boolean dryRun = true;
		// The composite is a dry run only if every action is; for flags true, false, true the
		// result is false and the wrapper patch checks run.
		for(int i=0;i<biActions.length;i++)
		{
			dryRun = dryRun && biActions[i].isDryRun();
		}
		setDryRun(dryRun);
		
		// Copy Interview List from first action as template
		OPatchInterviewAction[] interviewList = biActions[0].getInterviewElements();
		// Each interview element is cloned, so filling in values on the composite's interview list
		// leaves the first action's own elements unchanged.
		OPatchInterviewAction[] clonedInterviewList = new OPatchInterviewAction[interviewList.length];
		for(int i=0;i<clonedInterviewList.length;i++)
		{
			clonedInterviewList[i] = (OPatchInterviewAction)interviewList[i].clone();
		}	
		setInterviewList(clonedInterviewList);
		
		this.biActions = biActions;
		// The operating context and, below, the log files come from the first action alone; other
		// actions' values are not compared.
		setOperatingFAContext(biActions[0].getOperatingFAContext()); 

		// Copy configLogFile and execLogFile from the first action
		setConfigLogFile(biActions[0].getConfigLogFile());
		setExecLogFile(biActions[0].getExecLogFile());
	}
	
	/**
	 * A null argument throws NullPointerException at the clone call once there is at least one
	 * action.
	 */
	public void setDynamicProperties(Properties dynamicProp)
	{
		this.dynamicProp = dynamicProp;

		for(int i=0;i<biActions.length;i++)
		{
			// Properties.clone is a shallow copy of the table, so every action gets its own map
			// holding the same key and value objects.
			biActions[i].setDynamicProperties((Properties)dynamicProp.clone());
		}
	}

	public Properties getDynamicProperties()
	{
		return dynamicProp;
	}
	
	/**
	 * The same string reaches every action, so all of them deploy against one BI home.
	 */
	public void setBIHome(String biHome)
	{
		this.biHome = biHome;

		for(int i=0;i<biActions.length;i++)
		{
			biActions[i].setBIHome(this.biHome);
		}
	}

	public String getBIHome()
	{
		return biHome;
	}

	/**
	 * Stored here and on every action; deploy and doPrereq check that it is set and names an
	 * existing directory.
	 */
	public void setOriginalPatchLocation(String originalPatchLocation)
	{
		this.originalPatchLocation = originalPatchLocation;

		for(int i=0;i<biActions.length;i++)
		{
			biActions[i].setOriginalPatchLocation(this.originalPatchLocation);
		}
	}

	public String getOriginalPatchLocation()
	{
		return originalPatchLocation;
	}
	
	/**
	 * Later putAll calls override earlier ones, so keys from the first action's map win over keys
	 * from the parent map; the homes and patch are shared by all actions (see the constructor).
	 * The artifact names and their paths in the Oracle Home are those of all actions, comma
	 * separated.
	 */
	@Override
	protected Map constructMap()
	{
		Map env = new HashMap();

		Map superEnv = super.constructMap();
		env.putAll(superEnv);

		env.putAll(biActions[0].constructMap());

		StringBuffer names = new StringBuffer();
		StringBuffer paths = new StringBuffer();
		// The separator is "" for the first action and "," after it, so three actions give
		// "n0,n1,n2" with no leading or trailing comma; names and paths stay in matching order.
		for(int i=0;i<biActions.length;i++)
		{
			String sep = (i==0) ? "" : ",";
			names.append(sep).append(OPatchUtils.norm(biActions[i].dael.getFileName()));
			paths.append(sep).append(biActions[i].getArtifactOffset());
		}
		env.put(OPatchSDKStringConstants.OPATCH_ENTITY_NAMES, names.toString());
		env.put(OPatchSDKStringConstants.OPATCH_RELATIVE_DEPLOY_PATH, paths.toString());

		return env;
	}

	/**
	 * Builds an instance without any of the constructor's checks; biActions stays empty and the
	 * inherited homes and patch are not set.
	 */
	private OPatchMultipleBIPDeploy()
	{
	}

	@Override
	public String toString()
	{
		StringBuffer buff = new StringBuffer();
		// Joins each action's text with a newline between entries and none at the end; failure
		// messages in deploy reuse this text.
		for(int i=0;i<biActions.length;i++)
		{
			buff.append(biActions[i].toString());
			if(i!=biActions.length-1)
			{
				buff.append("\n");
			}
		}
		return buff.toString();
	}

	/**
	 * Sets the patch location on every action for the length of one doPrereq call.
	 */
	protected void doPrereq(OPatchFAOperation operation, String patchLocation) throws OPatchException
	{
		try
		{
			for(int i=0;i<biActions.length;i++)
			{
				biActions[i].inputPatchLoc = patchLocation;
			}
			doPrereq(operation);
		}
		catch(OPatchException e)
		{
			// The exception is rethrown unchanged; the catch only exists so the finally block runs
			// on the failure path too.
			throw e;
		}
		finally
		{
			// Resetting to "" on every exit keeps one call's location from leaking into a later
			// call made without a location.
			for(int i=0;i<biActions.length;i++)
			{
				biActions[i].inputPatchLoc = "";
			}
		}
	}

	/**
	 * Same set-and-reset pattern as doPrereq with a location, wrapping deploy().
	 */
	public void deploy(String patchLocation) throws OPatchDeployException
	{
		try
		{
			for(int i=0;i<biActions.length;i++)
			{
				biActions[i].inputPatchLoc = patchLocation;
			}
			this.deploy();
		}
		catch(OPatchDeployException e)
		{
			throw e;
		}
		finally
		{
			for(int i=0;i<biActions.length;i++)
			{
				biActions[i].inputPatchLoc = "";
			}
		}
	}

	/**
	 * The failure is stored in de by the catch and thrown from the finally block, so the home
	 * unlock, log close and client close run before the caller sees it.
	 */
	public void deploy() throws OPatchDeployException
	{
		FMWClient client  = null;

		OPatchStepOperation failedStep = null;
		// Clearing both failed steps means the checks below, and not an earlier run, decide
		// whether this deploy failed.
		setFailedPrereqStep(null);
		setFailedClosingStep(null);
		// Becomes true once updatePrereq has run after the client deploy, so the catch does not
		// repeat it on that path.
		boolean updatePrereqFailure = false;

		String oracleHomePath = "";
		String logFile = "";

		OPatchDeployException de = null;

		try
		{
			// Read first so the finally block knows which home to unlock; if it stays "" no unlock
			// is tried.
			oracleHomePath = getOracleHome();
			
			// Initialize log files
			OPatchPatch patch = getWrapperPatch();
			try
			{
				if(patch == null)
				{
					throw new OPatchDeployException("Log file cannot be created because OPatch does not "
											   		+ "know the source patch for this artifact.");
				}
				
				// The log file is named after the wrapper patch's timestamp, so a null patch is
				// caught just above with a message instead of a NullPointerException.
				logFile = OPatchUtils.initLogFile(oracleHomePath,
										   		  patch.getLogTimeStamp(),
										   		  "Deploy_Multiple_BIP",
										   		  true);
				setLogFile(logFile);
			}
			catch(Throwable t)
			{
				String stepMsg = "Check if log file is created properly for the operation.";
				String errorMsg = t.getMessage();
				failedStep = OPatchUtils.constructFailedStep(OPatchFAStep.CHECK_INIT_LOG_FILE,
															 stepMsg,
															 errorMsg,
															 new RuntimeException(t));
				setFailedPrereqStep(failedStep);

				// Rethrown so the outer catch turns it into an OPatchDeployException; the failed
				// step set here is what later makes the finally block skip the execution context
				// update.
				throw t;
			}

			// 1. Check if every action is bound to artifact
			//
			boolean isFailed = false;
			StringBuffer failBuffer = new StringBuffer("");
			// Checks every action before failing, so the message lists all unbound artifacts, one
			// per line, not just the first.
			for(int i=0;i<biActions.length;i++)
			{
				OLogger.justlog(OLogger.INFO, "Checking bind for artifact: "+biActions[i].toString());
				if(!biActions[i].isArtifactBoundtoConfigInstance())
				{
					failBuffer.append(biActions[i].toString());
					failBuffer.append("\n");
					isFailed = true;
				}
			}
			
			if(isFailed)
			{
				String errorMsg = "Failed artifacts: "+failBuffer.toString();
				String stepMsg = "Check if artifact(s) are bound to required end point instances from Cloned Configuration instance.";
				failedStep = OPatchUtils.constructFailedStep(OPatchFAStep.CHECK_FA_BIND_TO_CLONE_ARTIFACT,
															 stepMsg,
															 errorMsg,
															 null);
				setFailedPrereqStep(failedStep);

				OLogger.justlog(OLogger.INFO, failedStep.toString());
				throw new OPatchDeployException(errorMsg);
			}
			isFailed = false;
			failBuffer = new StringBuffer("");
		
			try 
			{
				// If loading the copy-version map fails, the map is reset and the deploy goes on
				// instead of stopping.
				OPatchDeployAction.setCopyVerHashMap(getOracleHome());
			}
			catch(OPatchException e)
			{
				OPatchDeployAction.resetCopyVerHashMap();
			}

			// 2. Check if wrapper patch is installed
			//
			// Dry Run must skip this check
			if(!isDryRun())
			{
				// Parsed as (!isApplied) == true, so this branch runs when the wrapper patch is
				// not applied to the Oracle Home.
				if(!OPatchUtils.isApplied(getWrapperPatch(),oracleHomePath)==true)
				{
					String errorMsg = new StringBuilder()
							  .append("OPatch requires that Patch \"")
							  .append(patch.getPatchLanguageId())
							  .append("\" be ")
							  .append("installed in Oracle Home \"")
							  .append(oracleHomePath).append("\" for the FA operation \"")
							  .append(OPatchFAOperation.PREREQ_DEPLOY.toString())
							  .append("\"").toString();
							  
					String stepMsg = "Check if FA Patch is installed.";
					failedStep = OPatchUtils.constructFailedStep(OPatchFAStep.CHECK_FA_PATCH_INSTALLED,
																 stepMsg,
																 errorMsg,
																 null);
					setFailedPrereqStep(failedStep);

					OLogger.justlog(OLogger.INFO, failedStep.toString());
					throw new OPatchDeployException(errorMsg);
				}
			}

			// 3. Check if each of the artifact passes core prereqs,
			// collecting all failed artifacts
			for(int i=0;i<biActions.length;i++)
			{
				try
				{
					OLogger.justlog(OLogger.INFO, "Running core prerequisites for artifact: "
															    +biActions[i].toString());
					// The flag is set only around this one call and cleared in finally, so it
					// never stays set on an action after the loop, even when the call throws.
					biActions[i].switchOffPatchInstallCheck = true;
					biActions[i].invokeSuperPrereq(OPatchFAOperation.PREREQ_DEPLOY);
				}
				catch(OPatchException e)
				{
					isFailed = true;
					if(biActions[i].getFailedPrereqStep()!=null)
					{
						failBuffer.append(biActions[i].toString());
						failBuffer.append("\n");
					}	
				}
				catch(Throwable t)
				{
					isFailed = true;
					if(biActions[i].getFailedPrereqStep()!=null)
					{
						failBuffer.append(biActions[i].toString());
						failBuffer.append("\n");
					}	
				}
				
				finally
				{
					biActions[i].switchOffPatchInstallCheck = false;
				}
			}

			// The later-patch check runs only for a real deploy whose per-action prereqs all
			// passed; a dry run or an earlier failure skips it.
			if(!isDryRun() && !isFailed)
			{
				// 4. Check if artifact instances are touched by patches installed later
				boolean isTouched = false;
				try
				{
					isTouched = OPatchDeployAction.isTouchedByLaterAppliedPatch(biActions);
				}
				catch(Exception e)
				{
					String errorMsg = "OPatch could not figure out if some patches installed later "
									+ "touch this artifact \""+this.toString()+"\"";
					String stepMsg = "Check if any later installed patch touches this artifact"; 
					// The original message and stack trace are copied into a RuntimeException so
					// the failed step carries the cause's trace.
					RuntimeException re = new RuntimeException(e.getMessage());
					re.setStackTrace(e.getStackTrace());
					failedStep = OPatchUtils.constructFailedStep(OPatchFAStep.CHECK_ARTIFACT_TOUCHED_BY_LATER_INSTALLED_PATCH,
																 stepMsg,
																 errorMsg,
																 re);

					setFailedPrereqStep(failedStep);

					OLogger.justlog(OLogger.INFO, failedStep.toString());
					throw new OPatchDeployException(errorMsg);
				}

				if(isTouched)
				{
					String errorMsg = new StringBuilder()
										  .append("OPatch cannot deploy this artifact\"")
										  .append(this.toString())
										  .append("\" as some or all sub BIP artifacts")
										  .append("are touched by later installed patch(es)").toString();
					String stepMsg = "Check if any later installed patch(es) touches this artifact";  
					failedStep = OPatchUtils.constructFailedStep(OPatchFAStep.CHECK_ARTIFACT_TOUCHED_BY_LATER_INSTALLED_PATCH,
																 stepMsg,
																 errorMsg,
																 null);

					setFailedPrereqStep(failedStep);

					OLogger.justlog(OLogger.INFO, failedStep.toString());
					throw new OPatchDeployException(errorMsg);
				}
			}
			
			if(isFailed)
			{
				StringBuffer err = new StringBuffer("OPatch failed in consolidated core deployment prerequisites."
										+" Please check individual action prerequisite failure.\n");
				err.append("Failed artifacts: "+failBuffer.toString());

				String stepMsg = "Check if core pre-requisites for individual BI actions have passed.";
				failedStep = OPatchUtils.constructFailedStep(OPatchFAStep.CHECK_CONSOLIDATED_CORE_PREREQS,
															 stepMsg,
															 err.toString(),
															 null);
				setFailedPrereqStep(failedStep);

				OLogger.justlog(OLogger.INFO, failedStep.toString());

				// Thrown as OPatchException, but the outer catch rewraps it, so the caller still
				// gets an OPatchDeployException with this text.
				throw new OPatchException(err.toString());
			}
			isFailed = false;
			failBuffer = new StringBuffer("");
			
			try
			{
				// Locking happens only after all checks that need no lock have passed; the finally
				// block unlocks whenever oracleHomePath is non-empty, whichever step failed.
				OPatchUtils.lockHome(oracleHomePath);
			}
			catch(Throwable t)
			{
				String errorMsg = "OPatch failed to lock the Oracle Home \"" + oracleHomePath + "\"";
				String stepMsg = "Check if OPatch can lock the Oracle Home \"" + oracleHomePath + "\"";
				RuntimeException re = new RuntimeException(t.getMessage());
				re.setStackTrace(t.getStackTrace());
				failedStep = OPatchUtils.constructFailedStep(OPatchFAStep.CHECK_LOCK_HOME,
															 stepMsg,
															 errorMsg,
															 re);

				setFailedPrereqStep(failedStep);

				OLogger.justlog(OLogger.INFO, failedStep.toString());
				throw t;
			}

			// 4. Check for original patch location set or not
			if(originalPatchLocation == null || originalPatchLocation.equals(""))
			{
				String errorMsg = "Please set the correct patch location for the BIP artifact"
								+" using setOriginalPatchLocation() API.";
				String stepMsg = "Check if original patch location is set in the artifact.";
				failedStep = OPatchUtils.constructFailedStep(OPatchFAStep.CHECK_BIP_ORIGINAL_PATCH_LOCATION_SET,
															 stepMsg,
															 errorMsg,
															 null);

				setFailedPrereqStep(failedStep);

				OLogger.justlog(OLogger.INFO, failedStep.toString());
				throw new OPatchDeployException(errorMsg);
			}

			// 5. Check if the original patch location is an existing directory
			File f = new File(originalPatchLocation);
			if(!f.exists() || !f.isDirectory())
			{
				String errorMsg = "The original patch location set for BIP artifact does not exist (or) is not a directory. Please "
								+ "check the location \""+originalPatchLocation+"\".";
				String stepMsg = "Check if original patch location is accessible.";
				failedStep = OPatchUtils.constructFailedStep(OPatchFAStep.CHECK_BIP_ORIGINAL_PATCH_LOCATION_VALIDITY,
															 stepMsg,
															 errorMsg,
															 null);

				setFailedPrereqStep(failedStep);

				OLogger.justlog(OLogger.INFO, failedStep.toString());
				throw new OPatchDeployException(errorMsg);
			}

			// 6. Check if BI location set or not
			if(biHome == null || biHome.equals(""))
			{
				String errorMsg = "Please set the correct BI home for the BIP artifact"
								+" using setBIHome() API.";
				String stepMsg = "Check if BI Oracle Home is set.";
				failedStep = OPatchUtils.constructFailedStep(OPatchFAStep.CHECK_BI_HOME,
															 stepMsg,
															 errorMsg,
															 null);

				setFailedPrereqStep(failedStep);

				OLogger.justlog(OLogger.INFO, failedStep.toString());
				throw new OPatchDeployException(errorMsg);
			}

			// 7. Check if BI location is valid
			f = new File(biHome);
			if(!f.exists() || !f.isDirectory())
			{
				String errorMsg = "The location set for BI home does not exist (or) is not a directory. "
								+ "Please check the location \""+biHome+"\".";
				String stepMsg = "Check if BI location is valid.";
				failedStep = OPatchUtils.constructFailedStep(OPatchFAStep.CHECK_BI_HOME,
															 stepMsg,
															 errorMsg,
															 null);

				setFailedPrereqStep(failedStep);

				OLogger.justlog(OLogger.INFO, failedStep.toString());
				throw new OPatchDeployException(errorMsg);
			}
			
			// 8. Get the values for interview keys 
			// You have to validate if mandatory output keys are set from the values set
			OPatchInterviewAction[] interAction = getInterviewElements();
			// Every required key whose normalized default value is empty is collected, so one
			// failure reports all of them, printed in ArrayList form such as "[K1, K2]".
			ArrayList mandatoryKeysNotFilled = new ArrayList();
			if(interAction!=null)
			{
				for(int k=0;k<interAction.length;k++)
				{
					if(interAction[k]!=null && interAction[k].isRequired())
					{
						String value = interAction[k].getDefaultValue();
						value = OPatchUtils.norm(value);
						
						if(value.equals(""))
						{
							mandatoryKeysNotFilled.add(interAction[k].getKey());
						}
					}
				}
			}
			if(mandatoryKeysNotFilled.size()!=0)
			{
				String errorMsg = "The mandatory keys \""+mandatoryKeysNotFilled.toString()
								  +"\" in the interview are not filled for this artifact.";
				String stepMsg = "Check if mandatory keys are given for this artifact."; 

				failedStep = OPatchUtils.constructFailedStep(OPatchFAStep.CHECK_MANDATORY_INTERVIEW_VALUES_GIVEN,
															 stepMsg,
															 errorMsg,
															 null);

				setFailedPrereqStep(failedStep);

				OLogger.justlog(OLogger.INFO, failedStep.toString());
				throw new OPatchDeployException(errorMsg);
			}

			try
			{
		    	Properties p = new Properties();
    	    	// Dynamic properties are added after interview values, so on a shared key the
    	    	// dynamic value wins.
    	    	p.putAll(getInterviewProperties());
    	    	p.putAll(getDynamicProperties()); 

    	    	// The client gets this composite and the merged map from constructMap, so one
    	    	// client covers every action's artifact.
    	    	client = FMWClientFactory.getClient(this,constructMap(),p);
		    }
			catch(Throwable t)
			{
				String errorMsg = "OPatch failed to get the FMW client for artifact execution (Internal OPatch issue)";
				String stepMsg = "Check if OPatch can get the client for artifact execution";
				RuntimeException re = new RuntimeException(t.getMessage());
				re.setStackTrace(t.getStackTrace());
				failedStep = OPatchUtils.constructFailedStep(OPatchFAStep.CHECK_FA_CLIENT,
															 stepMsg,
															 errorMsg,
															 re);

				setFailedPrereqStep(failedStep);

				OLogger.justlog(OLogger.INFO, failedStep.toString());
				throw t;
			}

	    	client.deploy();

			// The client's prereq outcome is copied back here; a non-null failed prereq step after
			// it turns a finished deploy into a failure.
			OPatchUtils.updatePrereq(client, this);

			OPatchStepOperation prereqStep = getFailedPrereqStep();
			updatePrereqFailure = true;

			if(prereqStep!=null)
			{
				throw new OPatchDeployException("OPatch failed in prerequisite checks prior to deploy.");
			}
		}
		catch(Throwable t)
		{
			// Records the client's prereq state if that was not done yet; client may still be null
			// when the failure came before it was created.
			if(!updatePrereqFailure)
			{
				OPatchUtils.updatePrereq(client, this);
				updatePrereqFailure = true;
			}
			OPatchDeployException re = new OPatchDeployException(t.getMessage());
			re.setStackTrace(t.getStackTrace());
			de = re;
			// The return does not end the call quietly: the finally block runs next and throws de
			// after cleanup.
			return ;
		}
		finally
		{
			try
			{
				// A failed unlock is recorded as a closing step and logged, never thrown, so it
				// cannot hide the original failure in de.
				if(!oracleHomePath.equals(""))
				{
					OPatchUtils.unlockHome(oracleHomePath);
				}
			}
			catch(Throwable t)
			{
				String errorMsg = "OPatch failed to unlock the Oracle Home \"" + oracleHomePath + "\"";
				String stepMsg = "Check if OPatch can unlock the Oracle Home.";
				RuntimeException re = new RuntimeException(t.getMessage());
				re.setStackTrace(t.getStackTrace());
				failedStep = OPatchUtils.constructFailedStep(OPatchFAStep.CHECK_UNLOCK_HOME,
															 stepMsg,
															 errorMsg,
															 re);

				setFailedClosingStep(failedStep);

				OLogger.justlog(OLogger.INFO, failedStep.toString());
			}
			
			OPatchUtils.closeLogFile();
			OPatchStepOperation prereqStep = getFailedPrereqStep();
			// With a failed prereq step, the execution context is neither updated nor logged; only
			// the client is closed and de, if any, is thrown.
			if(prereqStep!=null)
			{
				if(client != null)
				{
					client.close();
				}
				if(de != null)
				{
					throw de;
				}
				return ;
			}
			
			// Reached on success and also when a failure left no prereq step, such as an exception
			// from client.deploy; the context is then updated before de is thrown.
			OPatchUtils.updateExecutionContext(client, this, OPatchFAOperation.DEPLOY);
			OPatchUtils.logExecutionContext(oracleHomePath,getOperatingFAContext(),"",this);
		
			if(client != null)
			{
				client.close();
			}
			if(de != null)
			{
				throw de;
			}
		}
	}

	/**
	 * Runs the same checks as deploy but asks the client for a prereq instead of a deploy. It
	 * loads no copy-version map, runs no later-patch check and takes no lock; any failure becomes
	 * an OPatchException thrown from the finally block.
	 */
	protected void doPrereq(OPatchFAOperation operation) throws OPatchException
	{
		OPatchStepOperation failedStep = null;
		setFailedPrereqStep(null);
		FMWClient client = null;
		OPatchException oe = null; 
		String oracleHomePath = getOracleHome();

		String logFile = "";
		
		OPatchPatch patch = getWrapperPatch();
		
		// Clears the log file name first, so a failure before a new log is created leaves it empty
		// instead of pointing at an older log.
		setLogFile("");

		try
		{	
			try
			{
				if(patch == null)
				{
					throw new OPatchException("Log file cannot be created because OPatch does not "
										   + "know the source patch for this artifact.");
				}
				logFile = OPatchUtils.initLogFile(oracleHomePath,
												  patch.getLogTimeStamp(),
												  "Prereq_Multiple_BIP",
												  true);
				setLogFile(logFile);
			}
			catch(Throwable t)
			{
				String stepMsg = "Check if log file is created properly for the operation.";
				String errorMsg = t.getMessage();
				failedStep = OPatchUtils.constructFailedStep(OPatchFAStep.CHECK_INIT_LOG_FILE,
															 stepMsg,
															 errorMsg,
															 new RuntimeException(t));
				setFailedPrereqStep(failedStep);

				throw t;
			}

			// 1. Check if every action is bound to artifact
			//
			boolean isFailed = false;
			StringBuffer failBuffer = new StringBuffer("");
			for(int i=0;i<biActions.length;i++)
			{
				OLogger.justlog(OLogger.INFO, "Checking bind for artifact: "
												+biActions[i].toString());
				if(!biActions[i].isArtifactBoundtoConfigInstance())
				{
					failBuffer.append(biActions[i].toString());
					failBuffer.append("\n");
					isFailed = true;
				}
			}
			
			if(isFailed)
			{
				String errorMsg = "Failed artifacts: "+failBuffer.toString();
				String stepMsg = "Check if artifact(s) are bound to required end point instances from Cloned Configuration instance.";
				failedStep = OPatchUtils.constructFailedStep(OPatchFAStep.CHECK_FA_BIND_TO_CLONE_ARTIFACT,
															 stepMsg,
															 errorMsg,
															 null);

				setFailedPrereqStep(failedStep);

				OLogger.justlog(OLogger.INFO, failedStep.toString());
				throw new OPatchException(errorMsg);
			}
			isFailed = false;
			failBuffer = new StringBuffer("");

			// 2. Check if wrapper patch is installed
			//
			// Dry Run must skip this check
			if(!isDryRun())
			{
				// Unlike deploy, the check here compares isApplied to false directly; both forms
				// fail when the wrapper patch is not applied.
				if(OPatchUtils.isApplied(getWrapperPatch(),oracleHomePath)==false)
				{
					String errorMsg = new StringBuilder()
						  .append("OPatch requires that Patch \"")
						  .append(patch.getPatchLanguageId())
						  .append("\" be ")
						  .append("installed in Oracle Home \"")
						  .append(oracleHomePath).append("\" for the FA operation \"")
						  .append(OPatchFAOperation.PREREQ_DEPLOY.toString())
						  .append("\"").toString();

					String stepMsg = "Check if FA Patch is installed.";
					failedStep = OPatchUtils.constructFailedStep(OPatchFAStep.CHECK_FA_PATCH_INSTALLED,
																 stepMsg,
																 errorMsg,
																 null);

					setFailedPrereqStep(failedStep);

					OLogger.justlog(OLogger.INFO, failedStep.toString());
					throw new OPatchException(errorMsg);
				}
			}
			
			// 3. Check if each of the artifact passes core prereqs,
			// collecting all failed artifacts
			for(int i=0;i<biActions.length;i++)
			{
				try
				{
					OLogger.justlog(OLogger.INFO, "Running core prerequisites for artifact: "
																+biActions[i].toString());
					// As in deploy, the flag is set only for this call and cleared in finally, and
					// every action is checked before the combined failure is raised.
					biActions[i].switchOffPatchInstallCheck = true;
					biActions[i].invokeSuperPrereq(OPatchFAOperation.PREREQ_DEPLOY);
				}
				catch(OPatchException e)
				{
					isFailed = true;
					if(biActions[i].getFailedPrereqStep()!=null)
					{
						failBuffer.append(biActions[i].toString());
						failBuffer.append("\n");
					}	
				}
				catch(Throwable t)
				{
					isFailed = true;
					if(biActions[i].getFailedPrereqStep()!=null)
					{
						failBuffer.append(biActions[i].toString());
						failBuffer.append("\n");
					}	
				}
				finally
				{
					biActions[i].switchOffPatchInstallCheck = false;
				}
			}
			
			if(isFailed)
			{
				StringBuffer err = new StringBuffer("OPatch failed in consolidated core deployment prerequisites.\n");
				err.append("Failed artifacts:" + failBuffer.toString());

				String stepMsg = "Check if core pre-requisites for individual BI actions have passed.";
				failedStep = OPatchUtils.constructFailedStep(OPatchFAStep.CHECK_CONSOLIDATED_CORE_PREREQS,
															 stepMsg,
															 err.toString(),
															 null);

				setFailedPrereqStep(failedStep);

				OLogger.justlog(OLogger.INFO, failedStep.toString());

				throw new OPatchException(err.toString());
			}
			
			// 4. Check for original patch location set or not
			if(originalPatchLocation == null || originalPatchLocation.equals(""))
			{
				String errorMsg = "Please set the correct patch location for the BIP artifact"
								+" using setOriginalPatchLocation() API.";
				String stepMsg = "Check if original patch location is set in the artifact.";
				failedStep = OPatchUtils.constructFailedStep(OPatchFAStep.CHECK_BIP_ORIGINAL_PATCH_LOCATION_SET,
															 stepMsg,
															 errorMsg,
															 null);

				setFailedPrereqStep(failedStep);

				OLogger.justlog(OLogger.INFO, failedStep.toString());
				throw new OPatchException(errorMsg);
			}

			// 5. Check if the original patch location is an existing directory
			File f = new File(originalPatchLocation);
			if(!f.exists() || !f.isDirectory())
			{
				String errorMsg = "The original patch location set for BIP artifact does not exist (or) is not a directory. Please "
								+ "check the location \""+originalPatchLocation+"\".";
				String stepMsg = "Check if original patch location is accessible.";
				failedStep = OPatchUtils.constructFailedStep(OPatchFAStep.CHECK_BIP_ORIGINAL_PATCH_LOCATION_VALIDITY,
															 stepMsg,
															 errorMsg,
															 null);

				setFailedPrereqStep(failedStep);

				OLogger.justlog(OLogger.INFO, failedStep.toString());
				throw new OPatchException(errorMsg);
			}

			// 6. Check if BI location set or not
			if(biHome == null || biHome.equals(""))
			{
				String errorMsg = "Please set the correct BI home for the BIP artifact"
								+" using setBIHome() API.";
				String stepMsg = "Check if BI Oracle Home is set.";
				failedStep = OPatchUtils.constructFailedStep(OPatchFAStep.CHECK_BI_HOME,
															stepMsg,
															errorMsg,
															null);

				setFailedPrereqStep(failedStep);

				OLogger.justlog(OLogger.INFO, failedStep.toString());
				throw new OPatchException(errorMsg);
			}

			// 7. Check if BI location is valid
			f = new File(biHome);
			if(!f.exists() || !f.isDirectory())
			{
				String errorMsg = "The location set for BI home does not exist (or) is not a directory. "
								+ "Please check the location \""+biHome+"\".";

				String stepMsg = "Check if BI location is valid.";
				failedStep = OPatchUtils.constructFailedStep(OPatchFAStep.CHECK_BI_HOME,
															stepMsg,
															errorMsg,
															null);
				setFailedPrereqStep(failedStep);

				OLogger.justlog(OLogger.INFO, failedStep.toString());
				throw new OPatchException(errorMsg);
			}
			
			// 8. Get the values for interview keys 
			// You have to validate if mandatory output keys are set from the values set
			OPatchInterviewAction[] interAction = getInterviewElements();
			ArrayList mandatoryKeysNotFilled = new ArrayList();
			if(interAction!=null)
			{
				for(int k=0;k<interAction.length;k++)
				{
					if(interAction[k]!=null && interAction[k].isRequired())
					{
						String value = interAction[k].getDefaultValue();
						value = OPatchUtils.norm(value);
						
						if(value.equals(""))
						{
							mandatoryKeysNotFilled.add(interAction[k].getKey());
						}
					}
				}
			}
			
			if(mandatoryKeysNotFilled.size()!=0)
			{
				String errorMsg = "The mandatory keys \""+mandatoryKeysNotFilled.toString()
							      +"\" in the interview are not filled for this artifact.";
				String stepMsg = "Check if mandatory keys are given for this artifact."; 
				failedStep = OPatchUtils.constructFailedStep(OPatchFAStep.CHECK_MANDATORY_INTERVIEW_VALUES_GIVEN,
															 stepMsg,
															 errorMsg,
															 null);

				setFailedPrereqStep(failedStep);

				OLogger.justlog(OLogger.INFO, failedStep.toString());
				throw new OPatchException(errorMsg);
			}

			try
			{
		    	Properties p = new Properties();
    	    	p.putAll(getInterviewProperties());
    	    	p.putAll(getDynamicProperties()); 

    	    	client = FMWClientFactory.getClient(this,constructMap(),p);
			}
			catch(Throwable t)
			{
				String errorMsg = "OPatch failed to get the FMW client for artifact execution (Internal OPatch issue)";
				String stepMsg = "Check if OPatch can get the client for artifact execution";
				RuntimeException re = new RuntimeException(t.getMessage());
				re.setStackTrace(t.getStackTrace());
				failedStep = OPatchUtils.constructFailedStep(OPatchFAStep.CHECK_FA_CLIENT,
															 stepMsg,
															 errorMsg,
															 re);

				setFailedPrereqStep(failedStep);

				OLogger.justlog(OLogger.INFO, failedStep.toString());
				throw t;
			}

	    	try
	    	{
    			// PREREQ_DEPLOY is the only operation accepted; anything else records
    			// CHECK_OPERATION_SUPPORTED as the failed step and throws.
    			if((operation == OPatchFAOperation.PREREQ_DEPLOY))
				{
					client.prereq(true);
				}
				else
				{
					String errorMsg = "OPatch does not support the operation \""
								+operation.toString()+"\" for this artifact.";
					String stepMsg = "Check if operation \""+operation.toString()+"\" is supported."; 
					failedStep = OPatchUtils.constructFailedStep(OPatchFAStep.CHECK_OPERATION_SUPPORTED,
																 stepMsg,
																 errorMsg,
																 null);

					setFailedPrereqStep(failedStep);

					OLogger.justlog(OLogger.INFO, failedStep.toString());
					throw new OPatchException(errorMsg);
				}
			}
			catch(Throwable t)
			{
				// Every failure in this block, including the unsupported-operation case, gets the
				// prefix "OPatch fails in prereq on the artifact. " before its message.
				OPatchException re = new OPatchException("OPatch fails in prereq on the artifact. "
														 + t.getMessage() );
				re.setStackTrace(t.getStackTrace());
				throw re;
			}
		}
		catch(Throwable t)
		{
			OPatchException re = new OPatchException(t.getMessage());
			re.setStackTrace(t.getStackTrace());
			oe = re;
			return;
		}
		finally
		{
			// Runs on every exit, passing null as the client when the failure came before the
			// client was created.
			OPatchUtils.updatePrereq(client, this);
			
			try
			{
				// As in deploy, the unlock runs whenever the Oracle Home path is non-empty, and a
				// failure is recorded as a closing step instead of being thrown.
				if(!oracleHomePath.equals(""))
				{
					OPatchUtils.unlockHome(oracleHomePath);
				}
			}
			catch(Throwable t)
			{
				String errorMsg = "OPatch failed to unlock the Oracle Home \"" + oracleHomePath + "\"";
				String stepMsg = "Check if OPatch can unlock the Oracle Home.";
				RuntimeException re = new RuntimeException(t.getMessage());
				re.setStackTrace(t.getStackTrace());
				failedStep = OPatchUtils.constructFailedStep(OPatchFAStep.CHECK_UNLOCK_HOME,
															 stepMsg,
															 errorMsg,
															 re);

				setFailedClosingStep(failedStep);

				OLogger.justlog(OLogger.INFO, failedStep.toString());
			}
			
			OPatchUtils.closeLogFile();

			if(client != null)
			{
				client.close();
			}
			if(oe != null)
			{
				// Thrown only after the log and client are closed, so the caller sees the failure
				// after all cleanup is done.
				throw oe;
			}
		}
	}

	@Override
	public Object clone()
	{
		// Copies BI home, a clone of the dynamic properties and the patch location into the copy.
		// It then gives the copy a new array of cloned actions, so setting inputPatchLoc or flags
		// on one object's actions leaves the other's alone.
		OPatchMultipleBIPDeploy bip = (OPatchMultipleBIPDeploy)super.clone();
		bip.setBIHome(getBIHome());
		Properties prop = getDynamicProperties();
		bip.setDynamicProperties((Properties)prop.clone());
		bip.setOriginalPatchLocation(getOriginalPatchLocation());
		bip.biActions = new OPatchBIPDeployAction[biActions.length];
		for(int i=0;i<biActions.length;i++)
		{
			bip.biActions[i] = (OPatchBIPDeployAction)biActions[i].clone();
		}
		return bip;
	}
}
