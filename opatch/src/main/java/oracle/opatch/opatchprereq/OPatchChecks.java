/*
 * Connects an installer rules engine to the PrereqAPI patch prerequisite checks. Each public
 * static check method reads its inputs from the engine's "sessioncontext" variables, calls one
 * PrereqAPI method, and converts the PrereqResult or ConflictOutput it gets back into an
 * OipcrIResult with parsePrereqResult or parseConflictOutput. Patch-based checks first turn
 * OPATCH_PATCH_BASE_DIR, OPATCH_PATCH_BASE_FILE, OPATCH_PATCH_LOCATION or OPATCH_PATCH_ID into a
 * list of patch paths; filterFiles, parseBaseFile and handleCompositeCases expand directories and
 * composite patches, and several checks fold per-patch results with mergeResultObjs. The checks
 * share state through JVM system properties and static setters on OPatchACL and OPatchEnv, so a
 * later check in the same JVM sees values left by an earlier one. Caught failures become
 * not-executed results that carry the cause instead of being thrown back to the engine.
 */
package oracle.opatch.opatchprereq;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.opatch.CompositePatchObject;
import oracle.opatch.OPatchACL;
import oracle.opatch.OPatchEnv;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchObject;
import oracle.opatch.opatchlogger.OLogger;
import oracle.sysman.oii.oiip.oiipg.OiipgPropertyLoader;
import oracle.sysman.oii.oiis.OiisVariable;
import oracle.sysman.oii.oiis.OiisVariableOwner;
import oracle.sysman.oii.oiix.OiixException;
import oracle.sysman.oii.oiix.OiixPlatform;
import oracle.sysman.oii.oiix.OiixResourceBundle;
import oracle.sysman.oip.oipc.oipck.OipckKnowledgeSourceException;
import oracle.sysman.oip.oipc.oipck.OipckUnknownBuilderException;
import oracle.sysman.oip.oipc.oipck.OipckUnknownKnowledgeSourceException;
import oracle.sysman.oip.oipc.oipcr.OipcrExecuteRuleException;
import oracle.sysman.oip.oipc.oipcr.OipcrIResult;
import oracle.sysman.oip.oipc.oipcr.OipcrIRulesEngine;
import oracle.sysman.oip.oipc.oipcr.OipcrResult;
import oracle.sysman.oip.oipc.oipcr.OipcrResultDetails;

/**
 * Holds only static members. Instances exist only as the first argument passed to the OPatchACL
 * setters below, and the private constructor limits their creation to code in this class.
 */
public class OPatchChecks
{

    /**
     * Read through inDebugMode. No statement in this class assigns it, so as shown that accessor
     * reports its initial false.
     */
    private static boolean isDebug = false;

    public static boolean inDebugMode()
    {
        return isDebug;
    }

    /**
     * Private, so the methods of this class are the only places that can build the instances
     * handed to OPatchACL.setOracleHome, setInvPtrLoc and setUserSuppliedRemoteNodes.
     */
    private OPatchChecks()
    { }

    /**
     * Combines two per-patch results into one. Any status other than PASSED wins over PASSED, and
     * the non-passing side's details come first. When both sides fail, res1's status is kept.
     * Callers fold a list with this method, so the order of the arguments at each call site
     * decides the order of the details in the final report.
     */
    private static PrereqResult mergeResultObjs(PrereqResult res1, PrereqResult res2)
    {
        // The merged status is written on this fresh object, so the statuses of res1 and res2 are
        // not changed by the merge.
        PrereqResult tmp = new PrereqResult();

        // Both passed: the result is PASSED and keeps every detail, res1's before res2's. Example:
        // res1 PASSED [a] and res2 PASSED [b] give PASSED [a, b].
        if (res1.getResult() == PrereqResult.ExecuteStatus.PASSED && 
            res2.getResult() == PrereqResult.ExecuteStatus.PASSED)
          {
            tmp.setResult(PrereqResult.ExecuteStatus.PASSED);
            Vector res1Details = res1.getResultDetails();

            for (int i = 0; i < res1Details.size(); i++)
              {
                tmp.addDetail(res1Details.elementAt(i));
              }

            Vector res2Details = res2.getResultDetails();

            for (int i = 0; i < res2Details.size(); i++)
              {
                tmp.addDetail(res2Details.elementAt(i));
              }
          }
        else if (res1.getResult() != PrereqResult.ExecuteStatus.PASSED)
          {
            // res1 did not pass, so its status is kept even if res2 also failed, and res2's
            // details are added after res1's. Example: res1 FAILED [a] and res2 NOT_EXECUTED [b]
            // give FAILED [a, b].
            tmp.setResult(res1.getResult());
            tmp.setResultDetails(res1.getResultDetails());
            Vector res2Details = res2.getResultDetails();

            for (int i = 0; i < res2Details.size(); i++)
              {
                tmp.addDetail(res2Details.elementAt(i));
              }
          }
        else
          {
            // Only res2 failed: its status and details lead, and res1's passing details follow.
            // Example: res1 PASSED [a] and res2 FAILED [b] give FAILED [b, a].
            tmp.setResult(res2.getResult());
            tmp.setResultDetails(res2.getResultDetails());

            Vector res1Details = res1.getResultDetails();

            for (int i = 0; i < res1Details.size(); i++)
              {
                tmp.addDetail(res1Details.elementAt(i));
              }
          }

        return tmp;
    }

    /**
     * Maps a PrereqResult onto the rules-engine result types. PASSED maps to the shared
     * PASSED_RESULT, FAILED maps to a result with one detail entry, and any other status maps to a
     * not-executed result whose cause is taken from the details. resObj must not be null, because
     * getResult is called on it first. Callers that fold an empty patch list reach this with null,
     * and the NullPointerException that follows is caught by their catch (Exception) blocks and
     * reported as not executed.
     */
    private static OipcrIResult parsePrereqResult(PrereqResult resObj)
    {
        OipcrIResult oResult = null;
        OipcrIResult oRes = null;
        List oResDetails = new ArrayList();
        // A pass carries no details into the engine. Whatever the prereq recorded is dropped here.
        if (resObj.getResult() == PrereqResult.ExecuteStatus.PASSED)
        {
            oResult = OipcrResult.PASSED_RESULT;
        }
        else if (resObj.getResult() == PrereqResult.ExecuteStatus.FAILED)
        {
             // The whole detail vector becomes a single OipcrResultDetails entry tied to
             // FAILED_RESULT, so a merged failure from many patches still shows up as one entry
             // holding every message in merge order.
             oRes = OipcrResult.FAILED_RESULT;
             Vector details = resObj.getResultDetails();
             oResDetails.add(new OipcrResultDetails( details, null, oRes));
             oResult = new OipcrResult( oResDetails );
        }
        else
        {
            Vector details = resObj.getResultDetails();
            // A null or empty detail vector gives the bare NOT_EXECUTED_RESULT with no cause
            // attached.
            if ( (details != null) && (details.size() > 0))
            {
                boolean hasCause = false;
                OiixException oe = null;
                Object eObj = null;
                // Scans for the first Throwable among the details. If one is found it becomes the
                // cause and any later Throwables are ignored.
                for ( int i = 0; i < details.size(); i++ )
                {
                    eObj = details.elementAt(i);
                    if ( eObj instanceof Throwable )
                    {
                        Throwable cause = (Throwable)eObj;
                        oe = new OiixException( cause );
                        oResult = OipcrResult.getNotExecutedResult( oe );
                        hasCause = true;
                        // The cause's stack trace goes to standard error every time a not-executed
                        // result is built from it, in addition to being attached to the result.
                        cause.printStackTrace();
                        break;
                    }
                }
                if ( !hasCause )
                {
                    // With no Throwable present, only the last detail is used, cast to String, as
                    // the message. Example: details ["x", "y"] give the message "y". A last
                    // element that is not a String throws ClassCastException out of this method.
                    oe = new OiixException( (String)details.lastElement() );
                    oResult = OipcrResult.getNotExecutedResult( oe );
                }
            }
            else
                oResult = OipcrResult.NOT_EXECUTED_RESULT;
        }
        return oResult;
    }

    /**
     * Same mapping as parsePrereqResult, applied to the ConflictOutput that checkConflictAgainstOH
     * receives. The difference is the FAILED case, whose report text is the conflict object's own
     * string form instead of its detail vector.
     */
    private static OipcrIResult parseConflictOutput(ConflictOutput conflictObj)
    {
      OipcrIResult oResult = null;
      OipcrIResult oRes = null;

      List oResDetails = new ArrayList();
      if (conflictObj.getResult() == PrereqResult.ExecuteStatus.PASSED) {
        oResult = OipcrResult.PASSED_RESULT;
      }
      else if (conflictObj.getResult() == PrereqResult.ExecuteStatus.FAILED) {

        oRes = OipcrResult.FAILED_RESULT;
        // Builds a fresh one-element vector holding conflictObj.toString(), so the conflict report
        // printed to the user is whatever ConflictOutput renders, not the raw details.
        Vector details = new Vector();
        details.add(conflictObj.toString());

        oResDetails.add(new OipcrResultDetails(details, null, oRes));
        oResult = new OipcrResult(oResDetails);
      }
      else
      {
        // The not-executed path follows the same rules as parsePrereqResult: the first Throwable
        // wins, otherwise the last detail is used as a String message, and empty or null details
        // give the bare constant.
        Vector details = conflictObj.getResultDetails();

        if ((details != null) && (details.size() > 0)) {
          boolean hasCause = false;
          OiixException oe = null;
          Object eObj = null;
          int i = 0;
          // An open loop with explicit breaks that behaves like the indexed for loop in
          // parsePrereqResult. It stops at the first Throwable or when i reaches details.size().
          while (true)
            if (i < details.size()) {
              eObj = details.elementAt(i);
              if (eObj instanceof Throwable) {
                Throwable cause = (Throwable)eObj;
                oe = new OiixException(cause);
                oResult = OipcrResult.getNotExecutedResult(oe);
                hasCause = true;
                cause.printStackTrace();
                break;
              }
              else {
                i++;
              }
            }
            else
              break;
          if (!hasCause) {
            // Reached only when no Throwable was found. The last element must be a String, or a
            // ClassCastException leaves the method.
            oe = new OiixException((String)details.lastElement());
            oResult = OipcrResult.getNotExecutedResult(oe);
          }
        }
        else {
          oResult = OipcrResult.NOT_EXECUTED_RESULT;
        }
      }

        return oResult;
    }

    /**
     * Copies the oracle.installer.invPtrLoc system property into OPatchACL so that inventory
     * lookups made by PrereqAPI use that pointer file. Every public check calls this before
     * reading the session. As a result, the property must be set before a check runs for it to
     * take effect on that run.
     */
    private static void getAndSetInvPtrLoc()
    {
        // Set the inventory pointer location if invPtrLoc is passed as a property
        String oraInstLoc = System.getProperty("oracle.installer.invPtrLoc");
        // An unset or empty property leaves OPatchACL untouched, so any pointer location set by an
        // earlier call stays in force.
        if (oraInstLoc != null && !oraInstLoc.equals(""))
        {
            try
            {
                // The "specified" flag is set before the location itself. Any exception from
                // either call is swallowed, so if the first call fails the second one is skipped
                // without a trace.
                OPatchACL.setInvPtrLocSpecified(new OPatchChecks());
                OPatchACL.setInvPtrLoc(
                    new OPatchChecks(), oraInstLoc);
            }
            catch (Exception e)
            {
            }
        }
    }

   /**
    * Reads ORACLE_HOME from the session, registers it with OPatchACL, and runs
    * PrereqAPI.checkCentralInventoryForOH on it. refFile is accepted to match the signature the
    * rules engine invokes.
    */
   public static OipcrIResult checkCentralInventoryForOH( OipcrIRulesEngine oRulesEngine, String refFile )
    {
        // Returned unchanged when OPatchACL.setOracleHome throws IllegalAccessException, because
        // that catch leaves oResult alone. The engine then gets a not-executed result with no
        // cause.
        OipcrIResult oResult    = OipcrResult.NOT_EXECUTED_RESULT;

        // A JVM-wide flag that each public check sets before doing anything else. Nothing in this
        // class clears it, so it stays "true" for the rest of the process.
        System.setProperty("oracle.opatch.opatchprereq.calledFromOUI", "true");
        // Called before the session is read, so the inventory pointer is already in OPatchACL even
        // if the session lookup later fails.
        getAndSetInvPtrLoc();

        // Without a rules engine there is no session to read, so the check reports not-executed
        // with the message looked up by the key shown below.
        if( oRulesEngine != null )
        {
            try
            {
                // knowledge sources
                OiisVariableOwner oContext = (OiisVariableOwner) oRulesEngine.getKnowledgeSource( "sessioncontext" );

                // extract session variables
                OiisVariable      oVar     = oContext.getVariable( "ORACLE_HOME" );
                // The session variable's value is cast to String. A value of another type throws
                // ClassCastException, which none of the catch clauses below take, so it propagates
                // to the engine.
                String            oracleHomePath  = (String) oVar.getValue();

                //set ORACLE_HOME to OPatchACL
                OPatchACL.setOracleHome(new OPatchChecks(), oracleHomePath);

                //call prereq
                PrereqResult resObj = PrereqAPI.checkCentralInventoryForOH(oracleHomePath);
                // Only the PrereqResult's status and details reach the engine, through the
                // conversion rules of parsePrereqResult.
                oResult = parsePrereqResult(resObj);
            }
            catch( OipckKnowledgeSourceException e )
            {
                // Knowledge-source lookup failures are handed to the engine directly as the
                // not-executed cause, without wrapping in OiixException.
                oResult = OipcrResult.getNotExecutedResult( e );
            }
            catch( OipckUnknownKnowledgeSourceException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
            }
            catch( OipckUnknownBuilderException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
            }
            catch (IllegalAccessException e)
            {
            }
        }
        else {
          // The message is the text for key "OUI-15042" in the rules-engine runtime resource
          // bundle, and the key itself is passed as the exception's first argument.
          OipcrExecuteRuleException oe =
            new OipcrExecuteRuleException( "OUI-15042",
                                           OiixResourceBundle.getString( "oracle.sysman.oip.oipc.oipcr.resources.OipcrRuntimeRes", "OUI-15042") );
            
            oResult = OipcrResult.getNotExecutedResult( oe );
          }

        return oResult;
    }
    /**
     * Runs PrereqAPI.checkCentralInventoryForRWSession on the session's ORACLE_HOME. Unlike
     * checkCentralInventoryForOH it does not register that home with OPatchACL, so the home used
     * by OPatchACL is whatever an earlier check set, if any.
     */
    public static OipcrIResult checkCentralInventoryForRWSession( OipcrIRulesEngine oRulesEngine, String refFile )
    {
        OipcrIResult oResult    = OipcrResult.NOT_EXECUTED_RESULT;

        System.setProperty("oracle.opatch.opatchprereq.calledFromOUI", "true");
        getAndSetInvPtrLoc();

        if( oRulesEngine != null )
        {
            try
            {
                // knowledge sources
                OiisVariableOwner oContext = (OiisVariableOwner) oRulesEngine.getKnowledgeSource( "sessioncontext" );

                // extract session variables
                OiisVariable      oVar     = oContext.getVariable( "ORACLE_HOME" );
                String            oracleHomePath  = (String) oVar.getValue();

                //call prereq
                PrereqResult resObj = PrereqAPI.checkCentralInventoryForRWSession(oracleHomePath);
                // The same session-read, call and convert pattern as the other home-only checks.
                // Only the PrereqAPI method differs.
                oResult = parsePrereqResult(resObj);
            }
            catch( OipckKnowledgeSourceException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
            }
            catch( OipckUnknownKnowledgeSourceException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
            }
            catch( OipckUnknownBuilderException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
            }
        }
        else {
          OipcrExecuteRuleException oe = 
            new OipcrExecuteRuleException( "OUI-15042",
                                           OiixResourceBundle.getString("oracle.sysman.oip.oipc.oipcr.resources.OipcrRuntimeRes", "OUI-15042"));

            oResult = OipcrResult.getNotExecutedResult( oe );
          }

        return oResult;
    }

    /**
     * Runs PrereqAPI.checkIfOHLockedForPatching for the session's ORACLE_HOME, taking no patch
     * inputs. Failures in the engine lookup map to not-executed results as in the other checks.
     */
    public static OipcrIResult checkIfOHLockedForPatching( OipcrIRulesEngine oRulesEngine, String refFile )
    {
        OipcrIResult oResult    = OipcrResult.NOT_EXECUTED_RESULT;

        System.setProperty("oracle.opatch.opatchprereq.calledFromOUI", "true");
        getAndSetInvPtrLoc();

        if( oRulesEngine != null )
        {
            try
            {
                // knowledge sources
                OiisVariableOwner oContext = (OiisVariableOwner) oRulesEngine.getKnowledgeSource( "sessioncontext" );

                // extract session variables
                OiisVariable      oVar     = oContext.getVariable( "ORACLE_HOME" );
                String            oracleHomePath  = (String) oVar.getValue();

                //call prereq
                PrereqResult resObj = PrereqAPI.checkIfOHLockedForPatching(oracleHomePath);
                // The lock check's PrereqResult is converted as is. A FAILED status becomes one
                // detail entry holding every message the check produced.
                oResult = parsePrereqResult(resObj);
            }
            catch( OipckKnowledgeSourceException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
            }
            catch( OipckUnknownKnowledgeSourceException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
            }
            catch( OipckUnknownBuilderException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
            }
        }
        else {
          OipcrExecuteRuleException oe =
            new OipcrExecuteRuleException( "OUI-15042",
                                           OiixResourceBundle.getString( "oracle.sysman.oip.oipc.oipcr.resources.OipcrRuntimeRes", "OUI-15042") );

            oResult = OipcrResult.getNotExecutedResult( oe );
          }

        return oResult;
    }

    /**
     * Runs PrereqAPI.checkJDK for ORACLE_HOME. First it may point the OPatch.JDK_HOME system
     * property at a custom Java directory taken from the session.
     */
    public static OipcrIResult checkJDK( OipcrIRulesEngine oRulesEngine, String refFile )
    {
        OipcrIResult oResult    = OipcrResult.NOT_EXECUTED_RESULT;

        System.setProperty("oracle.opatch.opatchprereq.calledFromOUI", "true");
        getAndSetInvPtrLoc();

        if( oRulesEngine != null )
        {
            try
            {
                // knowledge sources
                OiisVariableOwner oContext = (OiisVariableOwner) oRulesEngine.getKnowledgeSource( "sessioncontext" );

                // extract session variables
                OiisVariable      oVar     = oContext.getVariable( "ORACLE_HOME" );
                String            oracleHomePath  = (String) oVar.getValue();
                try
                {
                    // OPATCH_CUSTOM_JAVA_DIR_LOCATION is optional. It is read inside its own try
                    // so that its absence does not abort the check.
                    OiisVariable customJDK = oContext.getVariable( "OPATCH_CUSTOM_JAVA_DIR_LOCATION" );
                    String customJDKStr = (String) customJDK.getValue();
                    // A null or empty value leaves OPatch.JDK_HOME as it was, which may be a path
                    // set by an earlier checkJDK call in the same JVM.
                    if (customJDKStr != null && ! customJDKStr.equals(""))
                    {
                        System.setProperty("OPatch.JDK_HOME", customJDKStr);
                    }
                }
                catch (Exception e)
                {
                    // Any failure while reading the optional variable clears OPatch.JDK_HOME to
                    // the empty string, so a stale custom JDK from an earlier run is not used.
                    System.setProperty("OPatch.JDK_HOME", "");

                }
                //call prereq
                PrereqResult resObj = PrereqAPI.checkJDK(oracleHomePath);
                oResult = parsePrereqResult(resObj);
            }
            catch( OipckKnowledgeSourceException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
            }
            catch( OipckUnknownKnowledgeSourceException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
            }
            catch( OipckUnknownBuilderException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
            }
        }
        else {
            OipcrExecuteRuleException oe =
              new OipcrExecuteRuleException( "OUI-15042",
                                             OiixResourceBundle.getString( "oracle.sysman.oip.oipc.oipcr.resources.OipcrRuntimeRes", "OUI-15042") );
            
            oResult = OipcrResult.getNotExecutedResult( oe );
            }

        return oResult;
    }

    /**
     * Runs PrereqAPI.checkOracleHome on the ORACLE_HOME session value, with no extra inputs or
     * system properties beyond the common ones.
     */
    public static OipcrIResult checkOracleHome( OipcrIRulesEngine oRulesEngine, String refFile )
    {
        OipcrIResult oResult    = OipcrResult.NOT_EXECUTED_RESULT;

        System.setProperty("oracle.opatch.opatchprereq.calledFromOUI", "true");
        getAndSetInvPtrLoc();

        if( oRulesEngine != null )
        {
            try
            {
                // knowledge sources
                OiisVariableOwner oContext = (OiisVariableOwner) oRulesEngine.getKnowledgeSource( "sessioncontext" );

                // extract session variables
                OiisVariable      oVar     = oContext.getVariable( "ORACLE_HOME" );
                String            oracleHomePath  = (String) oVar.getValue();

                //call prereq
                PrereqResult resObj = PrereqAPI.checkOracleHome(oracleHomePath);
                // The outcome of the home check goes straight to the engine through
                // parsePrereqResult.
                oResult = parsePrereqResult(resObj);
            }
            catch( OipckKnowledgeSourceException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
            }
            catch( OipckUnknownKnowledgeSourceException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
            }
            catch( OipckUnknownBuilderException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
            }
        }
        else {
          OipcrExecuteRuleException oe =
            new OipcrExecuteRuleException( "OUI-15042",
                                           OiixResourceBundle.getString( "oracle.sysman.oip.oipc.oipcr.resources.OipcrRuntimeRes", "OUI-15042") );

            oResult = OipcrResult.getNotExecutedResult( oe );
          }

        return oResult;
    }

    /**
     * Runs PrereqAPI.checkOUILocation for ORACLE_HOME after pointing oracle.installer.oui_loc and
     * OPatch.OUI_LOCATION at either a custom location from the session or the home's own "oui"
     * directory.
     */
    public static OipcrIResult checkOUILocation( OipcrIRulesEngine oRulesEngine, String refFile )
    {
        OipcrIResult oResult    = OipcrResult.NOT_EXECUTED_RESULT;

        System.setProperty("oracle.opatch.opatchprereq.calledFromOUI", "true");
        getAndSetInvPtrLoc();

        if( oRulesEngine != null )
        {
            try
            {
                // knowledge sources
                OiisVariableOwner oContext = (OiisVariableOwner) oRulesEngine.getKnowledgeSource( "sessioncontext" );

                // extract session variables
                OiisVariable      oVar     = oContext.getVariable( "ORACLE_HOME" );
                String            oracleHomePath  = (String) oVar.getValue();
                try
                {
                    // OPATCH_CUSTOM_OUI_LOCATION is optional and read in its own try, so only this
                    // block falls back when it is missing.
                    OiisVariable customOUI = oContext.getVariable( "OPATCH_CUSTOM_OUI_LOCATION" );
                    String customOUIStr = (String) customOUI.getValue();
                    // Both properties get the same custom path. A null or empty value leaves them
                    // as an earlier call left them.
                    if (customOUIStr != null && ! customOUIStr.equals(""))
                    {
                        System.setProperty("oracle.installer.oui_loc", customOUIStr);
                        System.setProperty("OPatch.OUI_LOCATION", customOUIStr);
                    }
                }
                catch (Exception e)
                {
                    // On any failure both properties fall back to ORACLE_HOME plus separator plus
                    // "oui". Example: ORACLE_HOME "/u01/home" on a Unix-style separator gives
                    // "/u01/home/oui".
                    System.setProperty("oracle.installer.oui_loc",oracleHomePath + File.separator + "oui");
                    System.setProperty("OPatch.OUI_LOCATION",oracleHomePath + File.separator + "oui");
                }
                //call prereq
                PrereqResult resObj = PrereqAPI.checkOUILocation(oracleHomePath);
                oResult = parsePrereqResult(resObj);
            }
            catch( OipckKnowledgeSourceException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
            }
            catch( OipckUnknownKnowledgeSourceException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
            }
            catch( OipckUnknownBuilderException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
            }
        }
        else {
          OipcrExecuteRuleException oe =
            new OipcrExecuteRuleException( "OUI-15042",
                                           OiixResourceBundle.getString( "oracle.sysman.oip.oipc.oipcr.resources.OipcrRuntimeRes", "OUI-15042") );
            oResult = OipcrResult.getNotExecutedResult( oe );
          }

        return oResult;
    }

    /**
     * Runs PrereqAPI.checkOUIVersionCompatible for ORACLE_HOME. It does not read
     * OPATCH_CUSTOM_OUI_LOCATION, so it relies on whatever oui_loc properties earlier checks set.
     */
    public static OipcrIResult checkOUIVersionCompatible( OipcrIRulesEngine oRulesEngine, String refFile )
    {
        OipcrIResult oResult    = OipcrResult.NOT_EXECUTED_RESULT;

        System.setProperty("oracle.opatch.opatchprereq.calledFromOUI", "true");
        getAndSetInvPtrLoc();

        if( oRulesEngine != null )
        {
            try
            {
                // knowledge sources
                OiisVariableOwner oContext = (OiisVariableOwner) oRulesEngine.getKnowledgeSource( "sessioncontext" );

                // extract session variables
                OiisVariable      oVar     = oContext.getVariable( "ORACLE_HOME" );
                String            oracleHomePath  = (String) oVar.getValue();

                //call prereq
                PrereqResult resObj = PrereqAPI.checkOUIVersionCompatible(oracleHomePath);
                // The version-compatibility outcome is converted with the usual PASSED, FAILED and
                // not-executed mapping.
                oResult = parsePrereqResult(resObj);
            }
            catch( OipckKnowledgeSourceException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
            }
            catch( OipckUnknownKnowledgeSourceException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
            }
            catch( OipckUnknownBuilderException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
            }
        }
        else {
          OipcrExecuteRuleException oe =
            new OipcrExecuteRuleException( "OUI-15042",
                                           OiixResourceBundle.getString( "oracle.sysman.oip.oipc.oipcr.resources.OipcrRuntimeRes", "OUI-15042") );
            oResult = OipcrResult.getNotExecutedResult( oe );
          }

        return oResult;
    }

    /**
     * Runs PrereqAPI.checkUserAdminPrivilege for ORACLE_HOME, with the same engine and session
     * handling as the other home-only checks.
     */
    public static OipcrIResult checkUserAdminPrivilege( OipcrIRulesEngine oRulesEngine, String refFile )
    {
        OipcrIResult oResult    = OipcrResult.NOT_EXECUTED_RESULT;

        System.setProperty("oracle.opatch.opatchprereq.calledFromOUI", "true");
        getAndSetInvPtrLoc();

        if( oRulesEngine != null )
        {
            try
            {
                // knowledge sources
                OiisVariableOwner oContext = (OiisVariableOwner) oRulesEngine.getKnowledgeSource( "sessioncontext" );

                // extract session variables
                OiisVariable      oVar     = oContext.getVariable( "ORACLE_HOME" );
                String            oracleHomePath  = (String) oVar.getValue();

                //call prereq
                PrereqResult resObj = PrereqAPI.checkUserAdminPrivilege(oracleHomePath);
                // A privilege failure reaches the engine as a single FAILED detail entry holding
                // every message from the check.
                oResult = parsePrereqResult(resObj);
            }
            catch( OipckKnowledgeSourceException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
            }
            catch( OipckUnknownKnowledgeSourceException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
            }
            catch( OipckUnknownBuilderException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
            }
        }
        else {
          OipcrExecuteRuleException oe =
            new OipcrExecuteRuleException( "OUI-15042",
                                           OiixResourceBundle.getString( "oracle.sysman.oip.oipc.oipcr.resources.OipcrRuntimeRes", "OUI-15042") );
            oResult = OipcrResult.getNotExecutedResult( oe );
          }

        return oResult;
    }

    /**
     * Runs PrereqAPI.checkRequiredLibs with ORACLE_HOME and the fixed library list from
     * PrereqResource. It sets the installer location properties exactly as checkOUILocation does.
     */
    public static OipcrIResult checkRequiredLibs( OipcrIRulesEngine oRulesEngine, String refFile )
    {
        OipcrIResult oResult    = OipcrResult.NOT_EXECUTED_RESULT;

        System.setProperty("oracle.opatch.opatchprereq.calledFromOUI", "true");
        getAndSetInvPtrLoc();

        if( oRulesEngine != null )
        {
            try
            {
                // knowledge sources
                OiisVariableOwner oContext = (OiisVariableOwner) oRulesEngine.getKnowledgeSource( "sessioncontext" );

                // extract session variables
                OiisVariable      oVar     = oContext.getVariable( "ORACLE_HOME" );
                String            oracleHomePath  = (String) oVar.getValue();
                // The library list is the static PrereqResource.reqdLibs array, taken before the
                // installer location is resolved. The session cannot change which libraries are
                // checked.
                String[] requiredLibs = PrereqResource.reqdLibs;
                try
                {
                    OiisVariable customOUI = oContext.getVariable( "OPATCH_CUSTOM_OUI_LOCATION" );
                    String customOUIStr = (String) customOUI.getValue();
                    if (customOUIStr != null && ! customOUIStr.equals(""))
                    {
                        System.setProperty("oracle.installer.oui_loc", customOUIStr);
                        System.setProperty("OPatch.OUI_LOCATION", customOUIStr);
                    }
                }
                catch (Exception e)
                {
                    // The same fallback as in checkOUILocation: any failure reading the custom
                    // location points both properties at ORACLE_HOME's "oui" subdirectory.
                    System.setProperty("oracle.installer.oui_loc",oracleHomePath + File.separator + "oui");
                    System.setProperty("OPatch.OUI_LOCATION",oracleHomePath + File.separator + "oui");
                }
                //call prereq
                PrereqResult resObj = PrereqAPI.checkRequiredLibs(oracleHomePath, requiredLibs);
                oResult = parsePrereqResult(resObj);
            }
            catch( OipckKnowledgeSourceException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
            }
            catch( OipckUnknownKnowledgeSourceException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
            }
            catch( OipckUnknownBuilderException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
            }
        }
        else {
          OipcrExecuteRuleException oe =
            new OipcrExecuteRuleException( "OUI-15042",
                                           OiixResourceBundle.getString( "oracle.sysman.oip.oipc.oipcr.resources.OipcrRuntimeRes", "OUI-15042") );
            oResult = OipcrResult.getNotExecutedResult( oe );
          }

        return oResult;
    }

    /**
     * Checks each patch against PrereqAPI.checkOPatchMinVersionRequirement one at a time and folds
     * the results. The patch list comes from the base directory if set, else from the list file if
     * set, else from the single patch location.
     */
    public static OipcrIResult checkOPatchMinVersionRequirement( OipcrIRulesEngine oRulesEngine, String refFile )
    {
        OipcrIResult oResult    = OipcrResult.NOT_EXECUTED_RESULT;

        System.setProperty("oracle.opatch.opatchprereq.calledFromOUI", "true");
        getAndSetInvPtrLoc();

        if( oRulesEngine != null )
        {
            try
            {
                // knowledge sources
                OiisVariableOwner oContext = (OiisVariableOwner) oRulesEngine.getKnowledgeSource( "sessioncontext" );

                // extract session variables
                OiisVariable      oVarOracleHome     = oContext.getVariable( "ORACLE_HOME" );
                String            oracleHomePath  = (String) oVarOracleHome.getValue();
                // All four session variables are read before any branch runs, so every branch has
                // the same inputs even though each uses only some of them.
                OiisVariable      oVarPatchLoc     = oContext.getVariable( "OPATCH_PATCH_LOCATION" );
                String            patchLocation  = (String) oVarPatchLoc.getValue();
                OiisVariable      oVarPatchBaseDir     = oContext.getVariable( "OPATCH_PATCH_BASE_DIR" );
                String            patchBaseDir  = (String) oVarPatchBaseDir.getValue();
                OiisVariable      oVarPatchList     = oContext.getVariable( "OPATCH_PATCH_BASE_FILE" );
                String            patchList  = (String) oVarPatchList.getValue();

                //call prereq
                if (patchBaseDir != null && ! patchBaseDir.equals(""))
                {
                    // The base-directory branch has its own try, so a listing or patch-loading
                    // failure becomes a not-executed result for this check instead of reaching the
                    // outer knowledge-source catches.
                    try {
                        File patchDir = new File(patchBaseDir);
                         FilenameFilter myFilter=new filterFiles();
                         // filterFiles keeps only subdirectory names. A missing or unreadable
                         // directory makes list return null, and the NullPointerException from
                         // sorting it is caught below and reported as not executed.
                         String[] patchLocs = patchDir.list(myFilter);
                         // Sorting by name fixes the order in which patches are checked, and so
                         // the order of their details in the merged result.
                         java.util.Arrays.sort(patchLocs);
                        for (int i = 0; i < patchLocs.length; i++)
                        {
                          // Turns each bare name into a full path. Example: base "/stage" and
                          // entry "p1" give "/stage/p1".
                          String patchLoc =  patchBaseDir + File.separator + patchLocs[i];
                          patchLocs[i] = patchLoc;
                        }
                        
                        //handle composite case
                        patchLocs = handleCompositeCases(patchLocs, patchBaseDir);
                        
                        // res2 accumulates the merged result. It stays null until the first patch
                        // is checked, and an empty patch list leaves it null for
                        // parsePrereqResult.
                        PrereqResult res2 = null;
                        PrereqResult resObj;
                        for (int i = 0; i < patchLocs.length; i++)
                        {
                          String patchLoc = patchLocs[i];
                            PatchObject pObj = PatchObject.getInstance(patchLoc);
                            PatchObject pArr[] = new PatchObject[1];
                            pArr[0] = pObj;
                            // Each patch is checked alone in a one-element array, so a failure in
                            // one patch does not hide the others' details.
                            resObj = PrereqAPI.checkOPatchMinVersionRequirement(oracleHomePath, pArr);
                            if (res2 == null)
                            {
                              res2 = resObj;
                            }
                            else
                            {
                              // The accumulator is the first argument, so a failure already seen
                              // keeps its status. Example: P1 PASSED [a], P2 FAILED [b], P3 PASSED
                              // [c] fold to FAILED [b, a] and then FAILED [b, a, c].
                              res2 = mergeResultObjs(res2, resObj);
                            }
                        }
                        oResult = parsePrereqResult(res2);
                    }
                    catch (Exception e)
                    {
                        // Any exception from listing, composite handling or patch loading is
                        // wrapped in OiixException and becomes the not-executed cause.
                        OiixException oe = new OiixException( e );
                        oResult = OipcrResult.getNotExecutedResult( oe );
                    }
                }
                else if (patchList != null && ! patchList.equals(""))
                {
                  // List-file branch, taken only when no base directory was given, so the
                  // patchBaseDir handed to handleCompositeCases below is null or empty.
                  try
                  {
                      String[] patchLocs = null;
                      File patchFile = new File(patchList);

                      // Each line of the list file goes through parseBaseFile, which keeps patch
                      // and composite paths and expands plain directories into their
                      // subdirectories.
                      FileReader fr =new FileReader(patchFile);
                      BufferedReader br = new BufferedReader(fr);
                      patchLocs = parseBaseFile(br);
                      // Composite handling runs after parsing, so a composite path named in the
                      // file is swapped for its sorted sub-patch paths.
                      patchLocs = handleCompositeCases(patchLocs, patchBaseDir);

                        PrereqResult res2 = null;
                        for (int i = 0; i < patchLocs.length; i++)
                        {
                            PatchObject pObj = PatchObject.getInstance(patchLocs[i]);
                            PatchObject pArr[] = new PatchObject[1];
                            pArr[0] = pObj;
                            PrereqResult resObj = PrereqAPI.checkOPatchMinVersionRequirement(oracleHomePath, pArr);
                            if (res2 == null)
                            {
                              res2 = resObj;
                            }
                            else
                            {
                              res2 = mergeResultObjs(res2, resObj);
                            }
                        }
                        oResult = parsePrereqResult(res2);
                    }
                    catch (Exception e)
                    {
                        OiixException oe = new OiixException( e );
                        oResult = OipcrResult.getNotExecutedResult( oe );
                    }

                }
                else
                {
                    // Single-location branch. The one-element array is used as is unless the
                    // location is itself a composite patch.
                    String patchLocs[] = new String[1];
                    patchLocs[0] = patchLocation;
                    // For a composite location the check runs once per sub-patch directory instead
                    // of once on the composite as a whole.
                    if (PQSession.isComposite(patchLocation))
                    {
                    try {
                        // The composite's subdirectories are listed, sorted and prefixed with the
                        // location, the same way the base-directory branch handles entries.
                        // handleCompositeCases is not applied because the location itself is the
                        // composite.
                        File patchDir = new File(patchLocation);
                         FilenameFilter myFilter=new filterFiles();
                         patchLocs = patchDir.list(myFilter);
                         java.util.Arrays.sort(patchLocs);
                        for (int i = 0; i < patchLocs.length; i++)
                        {
                          String patchLoc =  patchLocation + File.separator + patchLocs[i];
                          patchLocs[i] = patchLoc;
                        }
                        PrereqResult res2 = null;
                        PrereqResult resObj;
                        for (int i = 0; i < patchLocs.length; i++)
                        {
                            PatchObject pObj = PatchObject.getInstance(patchLocs[i]);
                            PatchObject pArr[] = new PatchObject[1];
                            pArr[0] = pObj;
                            resObj = PrereqAPI.checkOPatchMinVersionRequirement(oracleHomePath, pArr);
                            if (res2 == null)
                            {
                              res2 = resObj;
                            }
                            else
                            {
                              res2 = mergeResultObjs(res2, resObj);
                            }
                        }
                        oResult = parsePrereqResult(res2);
                    }
                    catch (Exception e)
                    {
                        OiixException oe = new OiixException( e );
                        oResult = OipcrResult.getNotExecutedResult( oe );
                    }
                    }
                    else
                    {
                    // A plain patch location gets a single check with no merging.
                    try {
                        PatchObject pObj[] = new PatchObject[1];
                        pObj[0] = PatchObject.getInstance(patchLocs[0]);
                        PrereqResult resObj = PrereqAPI.checkOPatchMinVersionRequirement(oracleHomePath, pObj);
                        oResult = parsePrereqResult(resObj);
                    }
                    catch (Exception e)
                    {
                        OiixException oe = new OiixException( e );
                        oResult = OipcrResult.getNotExecutedResult( oe );
                    }
                    }

                }
            }
            catch( OipckKnowledgeSourceException e )
            {
                // Only the session lookups can raise these three exceptions, so patch-level
                // failures never reach these handlers.
                oResult = OipcrResult.getNotExecutedResult( e );
            }
            catch( OipckUnknownKnowledgeSourceException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
            }
            catch( OipckUnknownBuilderException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
            }
        }
        else {
          // A null engine ends with the same resource-bundle message as every other check.
          OipcrExecuteRuleException oe =
            new OipcrExecuteRuleException( "OUI-15042",
                                           OiixResourceBundle.getString( "oracle.sysman.oip.oipc.oipcr.resources.OipcrRuntimeRes", "OUI-15042") );
            oResult = OipcrResult.getNotExecutedResult( oe );
          }

        return oResult;
    }

    /**
     * Runs PrereqAPI.checkPatchsetUpdateComponents per patch. Patch selection and result folding
     * match checkOPatchMinVersionRequirement: base directory first, then list file, then single
     * location, with the composite expanded into its sub-patches.
     */
    public static OipcrIResult checkPatchsetUpdateComponents( OipcrIRulesEngine oRulesEngine, String refFile )
    {
        OipcrIResult oResult    = OipcrResult.NOT_EXECUTED_RESULT;

        System.setProperty("oracle.opatch.opatchprereq.calledFromOUI", "true");
        getAndSetInvPtrLoc();

        if( oRulesEngine != null )
        {
            try
            {
                // knowledge sources
                OiisVariableOwner oContext = (OiisVariableOwner) oRulesEngine.getKnowledgeSource( "sessioncontext" );

                // extract session variables
                OiisVariable      oVarOracleHome     = oContext.getVariable( "ORACLE_HOME" );
                String            oracleHomePath  = (String) oVarOracleHome.getValue();
                OiisVariable      oVarPatchLoc     = oContext.getVariable( "OPATCH_PATCH_LOCATION" );
                String            patchLocation  = (String) oVarPatchLoc.getValue();
                OiisVariable      oVarPatchBaseDir     = oContext.getVariable( "OPATCH_PATCH_BASE_DIR" );
                String            patchBaseDir  = (String) oVarPatchBaseDir.getValue();
                OiisVariable      oVarPatchList     = oContext.getVariable( "OPATCH_PATCH_BASE_FILE" );
                String            patchList  = (String) oVarPatchList.getValue();

                //call prereq
                if (patchBaseDir != null && ! patchBaseDir.equals(""))
                {
                  try {
                      File patchDir = new File(patchBaseDir);
                       FilenameFilter myFilter=new filterFiles();
                       // A missing base directory yields a null listing. The sort then throws, and
                       // the catch below turns it into a not-executed result.
                       String[] patchLocs = patchDir.list(myFilter);
                       java.util.Arrays.sort(patchLocs);
                      for (int i = 0; i < patchLocs.length; i++)
                      {
                        String patchLoc =  patchBaseDir + File.separator + patchLocs[i];
                        patchLocs[i] = patchLoc;
                      }

                      // Expands a composite patch found among the entries into its sub-patch paths
                      // before any check runs, so each sub-patch is checked separately.
                      patchLocs = handleCompositeCases(patchLocs, patchBaseDir);
                      PrereqResult res2 = null;
                      PrereqResult resObj;
                      
                      for (int i = 0; i < patchLocs.length; i++)
                      {
                          String patchLoc = patchLocs[i];
                          PatchObject pObj = PatchObject.getInstance(patchLoc);
                          PatchObject pArr[] = new PatchObject[1];
                          pArr[0] = pObj;
                          // Each patch gets its own call with a one-element array, and the results
                          // are merged into res2.
                          resObj = PrereqAPI.checkPatchsetUpdateComponents(oracleHomePath, pArr);
                          if (res2 == null)
                          {
                            res2 = resObj;
                          }
                          else
                          {
                            // Accumulator first: an earlier failure keeps its status and its
                            // details stay ahead of later ones.
                            res2 = mergeResultObjs(res2, resObj);
                          }
                      }
                      oResult = parsePrereqResult(res2);
                    }
                    catch (Exception e)
                    {
                        OiixException oe = new OiixException( e );
                        oResult = OipcrResult.getNotExecutedResult( oe );
                    }
                }
                else if (patchList != null && ! patchList.equals(""))
                {
                  try
                  {
                      String[] patchLocs = null;
                      File patchFile = new File(patchList);

                      FileReader fr =new FileReader(patchFile);
                      BufferedReader br = new BufferedReader(fr);
                      // parseBaseFile drops lines that are neither patch paths, composite paths
                      // nor existing directories, so they never reach the check.
                      patchLocs = parseBaseFile(br);
                      patchLocs = handleCompositeCases(patchLocs, patchBaseDir);

                      PrereqResult res2 = null;
                      PrereqResult resObj;
                      for (int i = 0; i < patchLocs.length; i++)
                      {
                          PatchObject pObj = PatchObject.getInstance(patchLocs[i]);
                          PatchObject pArr[] = new PatchObject[1];
                          pArr[0] = pObj;
                          resObj = PrereqAPI.checkPatchsetUpdateComponents(oracleHomePath, pArr);
                          if (res2 == null)
                          {
                            res2 = resObj;
                          }
                          else
                          {
                            res2 = mergeResultObjs(res2, resObj);
                          }
                      }
                      oResult = parsePrereqResult(res2);
                    }
                    catch (Exception e)
                    {
                        OiixException oe = new OiixException( e );
                        oResult = OipcrResult.getNotExecutedResult( oe );
                    }

                }
                else
                {
                  String patchLocs[] = new String[1];
                  patchLocs[0] = patchLocation;
                  // A composite single location is replaced by its sorted sub-patch directories,
                  // each checked and merged in turn.
                  if (PQSession.isComposite(patchLocation))
                  {
                  try {
                      File patchDir = new File(patchLocation);
                       FilenameFilter myFilter=new filterFiles();
                       patchLocs = patchDir.list(myFilter);
                       java.util.Arrays.sort(patchLocs);
                      for (int i = 0; i < patchLocs.length; i++)
                      {
                        String patchLoc =  patchLocation + File.separator + patchLocs[i];
                        patchLocs[i] = patchLoc;
                      }

                      PrereqResult res2 = null;
                      PrereqResult resObj;
                      for (int i = 0; i < patchLocs.length; i++)
                      {
                          PatchObject pObj = PatchObject.getInstance(patchLocs[i]);
                          PatchObject pArr[] = new PatchObject[1];
                          pArr[0] = pObj;
                          resObj = PrereqAPI.checkPatchsetUpdateComponents(oracleHomePath, pArr);
                          if (res2 == null)
                          {
                            res2 = resObj;
                          }
                          else
                          {
                            res2 = mergeResultObjs(res2, resObj);
                          }
                      }
                      oResult = parsePrereqResult(res2);
                    }
                    catch (Exception e)
                    {
                        OiixException oe = new OiixException( e );
                        oResult = OipcrResult.getNotExecutedResult( oe );
                    }
                  }
                  else
                  {
                  // A non-composite location is checked once, and its PrereqResult is converted
                  // without merging.
                  try {
                      PatchObject pObj[] = new PatchObject[1];
                      pObj[0] = PatchObject.getInstance(patchLocs[0]);
                      PrereqResult resObj = PrereqAPI.checkPatchsetUpdateComponents(oracleHomePath, pObj);
                      oResult = parsePrereqResult(resObj);
                  }
                  catch (Exception e)
                  {
                      OiixException oe = new OiixException( e );
                      oResult = OipcrResult.getNotExecutedResult( oe );
                  }
                  }

                }

            }
            catch( OipckKnowledgeSourceException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
            }
            catch( OipckUnknownKnowledgeSourceException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
            }
            catch( OipckUnknownBuilderException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
            }
        }
        else {
          OipcrExecuteRuleException oe =
            new OipcrExecuteRuleException( "OUI-15042",
                                           OiixResourceBundle.getString( "oracle.sysman.oip.oipc.oipcr.resources.OipcrRuntimeRes", "OUI-15042") );
            oResult = OipcrResult.getNotExecutedResult( oe );
          }

        return oResult;
    }

    /**
     * Runs PrereqAPI.checkPatchsetUpdateCompatible per patch. Patch selection and merging are the
     * same as in checkPatchsetUpdateComponents, with a different PrereqAPI method at each call
     * site.
     */
    public static OipcrIResult checkPatchsetUpdateCompatible( OipcrIRulesEngine oRulesEngine, String refFile )
    {
        OipcrIResult oResult    = OipcrResult.NOT_EXECUTED_RESULT;

        System.setProperty("oracle.opatch.opatchprereq.calledFromOUI", "true");
        getAndSetInvPtrLoc();

        if( oRulesEngine != null )
        {
            try
            {
                // knowledge sources
                OiisVariableOwner oContext = (OiisVariableOwner) oRulesEngine.getKnowledgeSource( "sessioncontext" );

                // extract session variables
                OiisVariable      oVarOracleHome     = oContext.getVariable( "ORACLE_HOME" );
                String            oracleHomePath  = (String) oVarOracleHome.getValue();
                OiisVariable      oVarPatchLoc     = oContext.getVariable( "OPATCH_PATCH_LOCATION" );
                String            patchLocation  = (String) oVarPatchLoc.getValue();
                OiisVariable      oVarPatchBaseDir     = oContext.getVariable( "OPATCH_PATCH_BASE_DIR" );
                String            patchBaseDir  = (String) oVarPatchBaseDir.getValue();
                OiisVariable      oVarPatchList     = oContext.getVariable( "OPATCH_PATCH_BASE_FILE" );
                String            patchList  = (String) oVarPatchList.getValue();

                //call prereq
                if (patchBaseDir != null && ! patchBaseDir.equals(""))
                {
                    try {
                        File patchDir = new File(patchBaseDir);
                         FilenameFilter myFilter=new filterFiles();
                         // Only subdirectories of the base directory are taken as patches. Plain
                         // files there are filtered out by filterFiles.
                         String[] patchLocs = patchDir.list(myFilter);
                         java.util.Arrays.sort(patchLocs);
                        for (int i = 0; i < patchLocs.length; i++)
                        {
                          String patchLoc =  patchBaseDir + File.separator + patchLocs[i];
                          patchLocs[i] = patchLoc;
                        }
                        
                        // If the base directory is itself composite, handleCompositeCases returns
                        // the list unchanged, because its subdirectories are already the
                        // sub-patches.
                        patchLocs = handleCompositeCases(patchLocs, patchBaseDir);
                            PrereqResult res2 = null;
                            PrereqResult resObj;
                            for (int i = 0; i < patchLocs.length; i++)
                            {
                                String patchLoc = patchLocs[i];
                                PatchObject pObj = PatchObject.getInstance(patchLoc);
                                PatchObject pArr[] = new PatchObject[1];
                                pArr[0] = pObj;
                                 resObj = PrereqAPI.checkPatchsetUpdateCompatible(oracleHomePath, pArr);
                                if (res2 == null)
                                {
                                  res2 = resObj;
                                }
                                else
                                {
                                  // The running result comes first, so the first failing patch
                                  // sets the final status if later ones also fail.
                                  res2 = mergeResultObjs(res2, resObj);
                                }
                            }
                            oResult = parsePrereqResult(res2);
                    }
                    catch (Exception e)
                    {
                        OiixException oe = new OiixException( e );
                        oResult = OipcrResult.getNotExecutedResult( oe );
                    }
                }
                else if (patchList != null && ! patchList.equals(""))
                {
                  try
                  {
                      String[] patchLocs = null;
                      File patchFile = new File(patchList);

                      FileReader fr =new FileReader(patchFile);
                      BufferedReader br = new BufferedReader(fr);
                      // patchLocs holds the lines of the list file after parseBaseFile's
                      // expansion, in file order, with no sorting.
                      patchLocs = parseBaseFile(br);
                      patchLocs = handleCompositeCases(patchLocs, patchBaseDir);

                        PrereqResult res2 = null;
                        for (int i = 0; i < patchLocs.length; i++)
                        {
                            PatchObject pObj = PatchObject.getInstance(patchLocs[i]);
                            PatchObject pArr[] = new PatchObject[1];
                            pArr[0] = pObj;
                            PrereqResult resObj = PrereqAPI.checkPatchsetUpdateCompatible(oracleHomePath, pArr);
                            if (res2 == null)
                            {
                              res2 = resObj;
                            }
                            else
                            {
                              res2 = mergeResultObjs(res2, resObj);
                            }
                        }
                        oResult = parsePrereqResult(res2);
                    }
                    catch (Exception e)
                    {
                        OiixException oe = new OiixException( e );
                        oResult = OipcrResult.getNotExecutedResult( oe );
                    }

                }
                else
                {
                  String patchLocs[] = new String[1];
                  patchLocs[0] = patchLocation;
                  // The composite test decides between one call and one call per sub-patch
                  // directory.
                  if (PQSession.isComposite(patchLocation))
                  {
                  try {
                      File patchDir = new File(patchLocation);
                       FilenameFilter myFilter=new filterFiles();
                       patchLocs = patchDir.list(myFilter);
                       java.util.Arrays.sort(patchLocs);
                      for (int i = 0; i < patchLocs.length; i++)
                      {
                        String patchLoc =  patchLocation + File.separator + patchLocs[i];
                        patchLocs[i] = patchLoc;
                      }
                        PrereqResult res2 = null;
                        PrereqResult resObj;
                        for (int i = 0; i < patchLocs.length; i++)
                        {
                            PatchObject pObj = PatchObject.getInstance(patchLocs[i]);
                            PatchObject pArr[] = new PatchObject[1];
                            pArr[0] = pObj;
                             resObj = PrereqAPI.checkPatchsetUpdateCompatible(oracleHomePath, pArr);
                            if (res2 == null)
                            {
                              res2 = resObj;
                            }
                            else
                            {
                              res2 = mergeResultObjs(res2, resObj);
                            }
                        }
                        oResult = parsePrereqResult(res2);
                    }
                    catch (Exception e)
                    {
                        OiixException oe = new OiixException( e );
                        oResult = OipcrResult.getNotExecutedResult( oe );
                    }
                  }
                  else
                  {
                  // A single non-composite patch needs no folding.
                  try {
                      PatchObject pObj[] = new PatchObject[1];
                      pObj[0] = PatchObject.getInstance(patchLocs[0]);
                      PrereqResult resObj = PrereqAPI.checkPatchsetUpdateCompatible(oracleHomePath, pObj);
                      oResult = parsePrereqResult(resObj);
                  }
                  catch (Exception e)
                  {
                      OiixException oe = new OiixException( e );
                      oResult = OipcrResult.getNotExecutedResult( oe );
                  }
                  }

                }

            }
            catch( OipckKnowledgeSourceException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
            }
            catch( OipckUnknownKnowledgeSourceException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
            }
            catch( OipckUnknownBuilderException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
            }
        }
        else {
          OipcrExecuteRuleException oe =
            new OipcrExecuteRuleException( "OUI-15042",
                                           OiixResourceBundle.getString( "oracle.sysman.oip.oipc.oipcr.resources.OipcrRuntimeRes", "OUI-15042") );
            oResult = OipcrResult.getNotExecutedResult( oe );
          }

        return oResult;
    }

    /**
     * Runs PrereqAPI.checkComponents per patch and folds the results. Inputs and branch order are
     * the same as in the other per-patch checks.
     */
    public static OipcrIResult checkComponents( OipcrIRulesEngine oRulesEngine, String refFile )
    {
        OipcrIResult oResult    = OipcrResult.NOT_EXECUTED_RESULT;

        System.setProperty("oracle.opatch.opatchprereq.calledFromOUI", "true");
        getAndSetInvPtrLoc();

        if( oRulesEngine != null )
        {
            try
            {
                // knowledge sources
                OiisVariableOwner oContext = (OiisVariableOwner) oRulesEngine.getKnowledgeSource( "sessioncontext" );

                // extract session variables
                OiisVariable      oVarOracleHome     = oContext.getVariable( "ORACLE_HOME" );
                String            oracleHomePath  = (String) oVarOracleHome.getValue();
                OiisVariable      oVarPatchLoc     = oContext.getVariable( "OPATCH_PATCH_LOCATION" );
                String            patchLocation  = (String) oVarPatchLoc.getValue();
                OiisVariable      oVarPatchBaseDir     = oContext.getVariable( "OPATCH_PATCH_BASE_DIR" );
                String            patchBaseDir  = (String) oVarPatchBaseDir.getValue();
                OiisVariable      oVarPatchList     = oContext.getVariable( "OPATCH_PATCH_BASE_FILE" );
                String            patchList  = (String) oVarPatchList.getValue();

                //call prereq
                if (patchBaseDir != null && ! patchBaseDir.equals(""))
                {
                    try {
                        File patchDir = new File(patchBaseDir);
                         FilenameFilter myFilter=new filterFiles();
                         String[] patchLocs = patchDir.list(myFilter);
                         java.util.Arrays.sort(patchLocs);
                        for (int i = 0; i < patchLocs.length; i++)
                        {
                          String patchLoc = patchBaseDir + File.separator + patchLocs[i];
                          patchLocs[i] = patchLoc;
                        }

                        // The composite found in the base directory is replaced by its
                        // sub-patches, kept at the end of the list after the plain patches.
                        patchLocs = handleCompositeCases(patchLocs, patchBaseDir);
                        PrereqResult res2 = null;
                        PrereqResult resObj;
                        for (int i = 0; i < patchLocs.length; i++)
                        {
                            String patchLoc = patchLocs[i];
                            PatchObject pObj = PatchObject.getInstance(patchLoc);
                            PatchObject pArr[] = new PatchObject[1];
                            pArr[0] = pObj;
                            // Each call sees one patch, so the merged result lists each patch's
                            // component findings in check order.
                            resObj = PrereqAPI.checkComponents(oracleHomePath, pArr);
                            if (res2 == null)
                            {
                              res2 = resObj;
                            }
                            else
                            {
                              res2 = mergeResultObjs(res2, resObj);
                            }
                        }
                        oResult = parsePrereqResult(res2);
                    }
                    catch (Exception e)
                    {
                        OiixException oe = new OiixException( e );
                        oResult = OipcrResult.getNotExecutedResult( oe );
                    }
                }
                else if (patchList != null && ! patchList.equals(""))
                {
                  try
                  {
                      String[] patchLocs = null;
                      File patchFile = new File(patchList);

                      FileReader fr =new FileReader(patchFile);
                      BufferedReader br = new BufferedReader(fr);
                      // List-file entries are parsed and expanded before composite handling, the
                      // same as in the base-directory branch.
                      patchLocs = parseBaseFile(br);
                      patchLocs = handleCompositeCases(patchLocs, patchBaseDir);

                        PrereqResult res2 = null;
                        PrereqResult resObj;
                        for (int i = 0; i < patchLocs.length; i++)
                        {
                            PatchObject pObj = PatchObject.getInstance(patchLocs[i]);
                            PatchObject pArr[] = new PatchObject[1];
                            pArr[0] = pObj;
                            resObj = PrereqAPI.checkComponents(oracleHomePath, pArr);
                            if (res2 == null)
                            {
                              res2 = resObj;
                            }
                            else
                            {
                              res2 = mergeResultObjs(res2, resObj);
                            }
                        }
                        oResult = parsePrereqResult(res2);
                    }
                    catch (Exception e)
                    {
                        OiixException oe = new OiixException( e );
                        oResult = OipcrResult.getNotExecutedResult( oe );
                    }

                }
                else
                {
                    // res2 is declared outside the composite branch's try, but only that branch
                    // reads it.
                    PrereqResult res2 = null;
                    String patchLocs[] = new String[1];
                    patchLocs[0] = patchLocation;

                    // For a composite location the listing and sort below run outside the inner
                    // try, so an exception there is not handled by its catch. The outer catches
                    // take only knowledge-source exceptions, so such an exception leaves the
                    // method.
                    if (PQSession.isComposite(patchLocation))
                    {
                        File patchDir = new File(patchLocation);
                         FilenameFilter myFilter=new filterFiles();
                         patchLocs = patchDir.list(myFilter);
                         java.util.Arrays.sort(patchLocs);
                        for (int i = 0; i < patchLocs.length; i++)
                        {
                          String patchLoc =  patchLocation + File.separator + patchLocs[i];
                          patchLocs[i] = patchLoc;
                        }

                        try {
                          PatchObject pObj =  null;
                          for (int i = 0; i < patchLocs.length; i++)
                          {
                            // Patch objects are loaded inside the try, so a bad sub-patch becomes
                            // a not-executed result.
                            pObj = PatchObject.getInstance(patchLocs[i]);
                            PatchObject pArr[] = new PatchObject[1];
                            pArr[0] = pObj;
                              PrereqResult resObj = PrereqAPI.checkComponents(oracleHomePath, pArr);
                              if (res2 == null)
                              {
                                res2 = resObj;
                              }
                              else
                              {
                                res2 = mergeResultObjs(res2, resObj);
                              }
                          }
                          oResult = parsePrereqResult(res2);
                        }
                        catch (Exception e)
                        {
                            OiixException oe = new OiixException( e );
                            oResult = OipcrResult.getNotExecutedResult( oe );
                        }
                    }
                    else
                    {
                    // A plain location is checked once and converted directly.
                    try {
                        PatchObject pObj[] = new PatchObject[1];
                        pObj[0] = PatchObject.getInstance(patchLocs[0]);
                        PrereqResult resObj = PrereqAPI.checkComponents(oracleHomePath, pObj);
                        oResult = parsePrereqResult(resObj);
                    }
                    catch (Exception e)
                    {
                        OiixException oe = new OiixException( e );
                        oResult = OipcrResult.getNotExecutedResult( oe );
                    }
                    }

                }

            }
            catch( OipckKnowledgeSourceException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
            }
            catch( OipckUnknownKnowledgeSourceException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
            }
            catch( OipckUnknownBuilderException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
            }
        }
        else {
          OipcrExecuteRuleException oe =
            new OipcrExecuteRuleException( "OUI-15042",
                                           OiixResourceBundle.getString( "oracle.sysman.oip.oipc.oipcr.resources.OipcrRuntimeRes", "OUI-15042") );
            oResult = OipcrResult.getNotExecutedResult( oe );
          }

        return oResult;
    }

    /**
     * Runs PrereqAPI.checkApplicable per patch, with the same input precedence and folding as the
     * other per-patch checks.
     */
    public static OipcrIResult checkApplicable( OipcrIRulesEngine oRulesEngine, String refFile )
    {
        OipcrIResult oResult    = OipcrResult.NOT_EXECUTED_RESULT;

        System.setProperty("oracle.opatch.opatchprereq.calledFromOUI", "true");
        getAndSetInvPtrLoc();

        if( oRulesEngine != null )
        {
            try
            {
                // knowledge sources
                OiisVariableOwner oContext = (OiisVariableOwner) oRulesEngine.getKnowledgeSource( "sessioncontext" );

                // extract session variables
                OiisVariable      oVarOracleHome     = oContext.getVariable( "ORACLE_HOME" );
                String            oracleHomePath  = (String) oVarOracleHome.getValue();
                OiisVariable      oVarPatchLoc     = oContext.getVariable( "OPATCH_PATCH_LOCATION" );
                String            patchLocation  = (String) oVarPatchLoc.getValue();
                OiisVariable      oVarPatchBaseDir     = oContext.getVariable( "OPATCH_PATCH_BASE_DIR" );
                String            patchBaseDir  = (String) oVarPatchBaseDir.getValue();
                OiisVariable      oVarPatchList     = oContext.getVariable( "OPATCH_PATCH_BASE_FILE" );
                String            patchList  = (String) oVarPatchList.getValue();

                //call prereq
                if (patchBaseDir != null && ! patchBaseDir.equals(""))
                {
                    try {
                        File patchDir = new File(patchBaseDir);
                         FilenameFilter myFilter=new filterFiles();
                         String[] patchLocs = patchDir.list(myFilter);
                         java.util.Arrays.sort(patchLocs);
                        // The accumulator and per-call result are declared before the path-prefix
                        // loop, but neither is used until after composite expansion.
                        PrereqResult res2 = null;
                        PrereqResult resObj;
                        for (int i = 0; i < patchLocs.length; i++)
                        {
                          String patchLoc = patchBaseDir + File.separator + patchLocs[i];
                          patchLocs[i] = patchLoc;
                        }

                        // Expansion happens after every entry has been turned into a full path,
                        // because handleCompositeCases compares full paths with the composite
                        // location.
                        patchLocs = handleCompositeCases(patchLocs, patchBaseDir);
                        for (int i = 0; i < patchLocs.length; i++)
                        {
                            String patchLoc = patchLocs[i];
                            PatchObject pObj = PatchObject.getInstance(patchLoc);
                            PatchObject pArr[] = new PatchObject[1];
                            pArr[0] = pObj;
                              // Each patch is tested against the home alone, and the results are
                              // merged.
                              resObj = PrereqAPI.checkApplicable(oracleHomePath, pArr);
                            if (res2 == null)
                            {
                              res2 = resObj;
                            }
                            else
                            {
                              res2 = mergeResultObjs(res2, resObj);
                            }
                        }
                        oResult = parsePrereqResult(res2);
                    }
                    catch (Exception e)
                    {
                        OiixException oe = new OiixException( e );
                        oResult = OipcrResult.getNotExecutedResult( oe );
                    }
                }
                else if (patchList != null && ! patchList.equals(""))
                {
                    try
                    {
                        String[] patchLocs = null;
                        File patchFile = new File(patchList);

                        FileReader fr =new FileReader(patchFile);
                        BufferedReader br = new BufferedReader(fr);
                        // List-file entries go through parseBaseFile and then composite expansion,
                        // using the null or empty patchBaseDir of this branch.
                        patchLocs = parseBaseFile(br);
                        patchLocs = handleCompositeCases(patchLocs, patchBaseDir);

                        PrereqResult res2 = null;
                        PrereqResult resObj;
                        for (int i = 0; i < patchLocs.length; i++)
                        {
                            PatchObject pObj = PatchObject.getInstance(patchLocs[i]);
                            PatchObject pArr[] = new PatchObject[1];
                            pArr[0] = pObj;
                            resObj = PrereqAPI.checkApplicable(oracleHomePath, pArr);
                            if (res2 == null)
                            {
                              res2 = resObj;
                            }
                            else
                            {
                              res2 = mergeResultObjs(res2, resObj);
                            }
                        }
                        oResult = parsePrereqResult(res2);
                    }
                    catch (Exception e)
                    {
                        OiixException oe = new OiixException( e );
                        oResult = OipcrResult.getNotExecutedResult( oe );
                    }

                }
                else
                {
                    String patchLocs[] = new String[1];
                    patchLocs[0] = patchLocation;

                    // As in checkComponents, the composite listing below sits outside the inner
                    // try, so a failure to list the directory is not converted by its catch.
                    if(PQSession.isComposite(patchLocation))
                    {
                        File patchDir = new File(patchLocation);
                         FilenameFilter myFilter=new filterFiles();
                         patchLocs = patchDir.list(myFilter);
                         java.util.Arrays.sort(patchLocs);
                        for (int i = 0; i < patchLocs.length; i++)
                        {
                          String patchLoc =  patchLocation + File.separator + patchLocs[i];
                          patchLocs[i] = patchLoc;
                        }

                        try {
                            PrereqResult res2 = null;
                            PrereqResult resObj;
                            for (int i = 0; i < patchLocs.length; i++)
                            {
                                String patchLoc = patchLocs[i];
                                PatchObject pObj = PatchObject.getInstance(patchLoc);
                                PatchObject pArr[] = new PatchObject[1];
                                pArr[0] = pObj;
                                // One applicability check per sub-patch, merged in sorted
                                // sub-patch order.
                                resObj = PrereqAPI.checkApplicable(oracleHomePath, pArr);
                                if (res2 == null)
                                {
                                  res2 = resObj;
                                }
                                else
                                {
                                  res2 = mergeResultObjs(res2, resObj);
                                }
                            }
                            oResult = parsePrereqResult(res2);
                        }
                        catch (Exception e)
                        {
                            OiixException oe = new OiixException( e );
                            oResult = OipcrResult.getNotExecutedResult( oe );
                        }
                    }
                    else
                    {
                    // A single plain patch is checked directly without merging.
                    try {
                      PatchObject pObj[] = new PatchObject[1];
                      pObj[0] = PatchObject.getInstance(patchLocs[0]);
                      PrereqResult resObj = PrereqAPI.checkApplicable(oracleHomePath, pObj);
                      oResult = parsePrereqResult(resObj);
                    }
                    catch (Exception e)
                    {
                        OiixException oe = new OiixException( e );
                        oResult = OipcrResult.getNotExecutedResult( oe );
                    }
                    }
                }
            }
            catch( OipckKnowledgeSourceException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
            }
            catch( OipckUnknownKnowledgeSourceException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
            }
            catch( OipckUnknownBuilderException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
            }
        }
        else {
          OipcrExecuteRuleException oe =
            new OipcrExecuteRuleException( "OUI-15042",
                                           OiixResourceBundle.getString( "oracle.sysman.oip.oipc.oipcr.resources.OipcrRuntimeRes", "OUI-15042") );
            oResult = OipcrResult.getNotExecutedResult( oe );
          }

        return oResult;
    }

    /**
     * Runs PrereqAPI.checkActiveFilesAndExecutables per patch. Unlike most checks, it can also
     * work from installed patch IDs: when no base directory, list file or location is given, it
     * loads the named patches from the home's inventory. Results are merged with the newest result
     * first.
     */
    public static OipcrIResult checkActiveFilesAndExecutables( OipcrIRulesEngine oRulesEngine, String refFile )
    {
        OipcrIResult oResult    = OipcrResult.NOT_EXECUTED_RESULT;

        System.setProperty("oracle.opatch.opatchprereq.calledFromOUI", "true");
        getAndSetInvPtrLoc();

        if( oRulesEngine != null )
        {
            try
            {
                // Holds the installed patch IDs in ID mode. Index i lines up with patchLocs[i] and
                // selects the inventory entry loaded in the loop below.
                Vector inPatchIDs = new Vector();
                // True only in ID mode. It makes the loop load each PatchObject from the home by
                // ID instead of from a patch directory.
                boolean inSystem = false;
                // knowledge sources
                OiisVariableOwner oContext = (OiisVariableOwner) oRulesEngine.getKnowledgeSource( "sessioncontext" );

                // extract session variables
                OiisVariable      oVarOracleHome     = oContext.getVariable( "ORACLE_HOME" );
                String            oracleHomePath  = (String) oVarOracleHome.getValue();
                OiisVariable      oVarPatchLoc     = oContext.getVariable( "OPATCH_PATCH_LOCATION" );
                String            patchLocation  = (String) oVarPatchLoc.getValue();
                OiisVariable      oVarBaseDir     = oContext.getVariable( "OPATCH_PATCH_BASE_DIR" );
                String            patchBaseDir  = (String) oVarBaseDir.getValue();
                OiisVariable      oVarList     = oContext.getVariable( "OPATCH_PATCH_BASE_FILE" );
                String            patchList  = (String) oVarList.getValue();
                OiisVariable      oVarPatchID    = oContext.getVariable( "OPATCH_PATCH_ID" );
                // OPATCH_PATCH_ID is read up front, but only the last branch uses it.
                String            patchID  = (String) oVarPatchID.getValue();

                //call prereq
                String[] patchLocs = null;
                // pRes is set only in ID mode, where it holds the installed-patch lookup result.
                PrereqResult pRes = null;
                PrereqResult res1 = null;
                PrereqResult res2 = null;
                PatchObject pObj = null;

                // Precedence of the sources: a base directory, then a list file, then a composite
                // location, then a plain location, and only when all are absent the
                // comma-separated patch IDs.
                if (patchBaseDir != null && ! patchBaseDir.equals(""))
                {
                    try {
                        File patchDir = new File(patchBaseDir);
                         FilenameFilter myFilter=new filterFiles();
                         patchLocs = patchDir.list(myFilter);
                         java.util.Arrays.sort(patchLocs);
                        for (int i = 0; i < patchLocs.length; i++)
                        {
                          String patchLoc = patchBaseDir + File.separator + patchLocs[i];
                          patchLocs[i] = patchLoc;
                        }

                        patchLocs = handleCompositeCases(patchLocs, patchBaseDir);
                    }
                    catch (Exception e)
                    {
                        OiixException oe = new OiixException( e );
                        oResult = OipcrResult.getNotExecutedResult( oe );
                        // Listing failures end the check at once, because without a patch list
                        // there is nothing to run.
                        return oResult;
                    }
                }
                else if (patchList != null && ! patchList.equals(""))
                {
                    try
                    {
                        File patchFile = new File(patchList);

                        FileReader fr =new FileReader(patchFile);
                        BufferedReader br = new BufferedReader(fr);
                        patchLocs = parseBaseFile(br);
                        patchLocs = handleCompositeCases(patchLocs, patchBaseDir);

                    }
                    catch (Exception e)
                    {
                        OiixException oe = new OiixException( e );
                        oResult = OipcrResult.getNotExecutedResult( oe );
                        // The same early exit when the list file cannot be read or parsed.
                        return oResult;
                    }
                }
                else if (patchLocation != null && ! patchLocation.equals("") && PQSession.isComposite(patchLocation))
                {
                  // A composite location is expanded here without a try. A null listing throws
                  // NullPointerException, which the outer catches do not take.
                  File patchDir = new File(patchLocation);
                  FilenameFilter myFilter=new filterFiles();
                  patchLocs = patchDir.list(myFilter);
                  java.util.Arrays.sort(patchLocs);

                  for (int i = 0; i < patchLocs.length; i++)
                  {
                      String patchLoc =  patchLocation + File.separator + patchLocs[i];
                      patchLocs[i] = patchLoc;
                  }
                }
                else if (patchLocation != null && ! patchLocation.equals("") && ! PQSession.isComposite(patchLocation))
                {
                    // A plain patch location becomes a one-element list, and inSystem stays false.
                    patchLocs = new String[1];
                    patchLocs[0] = patchLocation;
                }
                else
                {
                    // Splits the IDs on commas and trims each one. Example: "101, 202,,303" gives
                    // ["101", "202", "303"], because StringTokenizer skips empty tokens and
                    // countTokens already counts only non-empty ones.
                    StringTokenizer st = new StringTokenizer(patchID, ",");
                    String [] patchIDs = new String[st.countTokens()];

                    int i = 0;
                    while (st.hasMoreTokens())
                    {
                        String str = st.nextToken();
                        patchIDs[i++] = str.trim();
                    }

                    Vector notInstalledPatchIDs = new Vector();
                    Vector installedPatchIDs = new Vector();


                    // Fills installedPatchIDs and notInstalledPatchIDs with the given IDs that are
                    // present and absent in the home.
                    pRes = PrereqAPI.checkInstalledOneOffs(oracleHomePath, patchIDs, installedPatchIDs, notInstalledPatchIDs);

                    if (pRes.getResult() == PrereqResult.ExecuteStatus.FAILED)
                    {
                      if (installedPatchIDs.size() == 0)
                      {
                          // When none of the IDs is installed the check cannot run, so a
                          // not-executed result with this fixed message is returned.
                          OiixException oe = new OiixException( "None of the given patches are present in the Oracle Home.");
                          oResult = OipcrResult.getNotExecutedResult( oe );
                          return oResult;
                      }
                      // At this point at least one ID is installed, so the seed result is PASSED.
                      // It carries one detail that names the skipped IDs and starts the fold
                      // below.
                      res2 = new PrereqResult();
                      if (installedPatchIDs.size() == 0)
                      {
                        res2.setResult(PrereqResult.ExecuteStatus.FAILED);
                      }
                      else
                      {
                        res2.setResult(PrereqResult.ExecuteStatus.PASSED);
                      }
                      // The skipped list uses Vector.toString formatting. Example: not-installed
                      // IDs 123 and 456 give "Following patches are not installed and are
                      // skipped:" followed by a new line and "[123, 456]".
                      StringBuffer tbuf = new StringBuffer("Following patches are not installed and are skipped:\n");
                      tbuf.append(notInstalledPatchIDs.toString());
                      res2.addDetail(tbuf.toString());
                    }
                    else if (pRes.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED)
                    {
                        // A lookup that could not run is returned as is, converted by the usual
                        // rules.
                        oResult = parsePrereqResult(pRes);
                        return oResult;
                    }
                    // On PASSED the seed stays null and every ID is installed. On FAILED only the
                    // installed IDs remain. Each ID is mapped to its filemap info location in the
                    // home.
                    patchLocs = new String[installedPatchIDs.size()];
                    for (int idIter = 0; idIter < installedPatchIDs.size(); idIter++)
                    {
                        patchLocs[idIter] = OPatchEnv.getPatchFilemapInfoLoc(oracleHomePath, (String) installedPatchIDs.elementAt(idIter));
                    }
                    inPatchIDs = installedPatchIDs;
                    inSystem = true;
                }

                try {
                    // The home is registered with OPatchACL before any patch is loaded. An
                    // IllegalAccessException here is caught by the general catch below and
                    // reported as not executed.
                    OPatchACL.setOracleHome(new OPatchChecks(), oracleHomePath);
                    for (int i = 0; i < patchLocs.length; i++)
                    {
                        if (! inSystem)
                        {
                            // Directory-based modes load the patch from its path.
                            pObj = PatchObject.getInstance(patchLocs[i]);
                        }
                        else
                        {
                            // ID mode loads the installed patch from the home's inventory by ID,
                            // so patchLocs only sets the loop count here.
                            pObj = PatchObject.getInstance(oracleHomePath, (String)inPatchIDs.elementAt(i));
                        }
                        
                        res1 = PrereqAPI.checkActiveFilesAndExecutables(oracleHomePath, pObj);
                        if (res2 == null) {
                          res2 = res1;
                        }
                        else {
                          // New result first: merge(res1, res2). Example: seed PASSED [skip], then
                          // A PASSED [x] gives PASSED [x, skip], then B FAILED [y] gives FAILED
                          // [y, x, skip].
                          res2 = mergeResultObjs(res1, res2);
                        }
                    }

                    // With an empty patch list and no seed, res2 is null, and the exception raised
                    // during conversion is caught just below as not executed.
                    oResult = parsePrereqResult(res2);
                }
                catch (Exception e)
                {
                    OiixException oe = new OiixException( e );
                    oResult = OipcrResult.getNotExecutedResult( oe );
                    return oResult;
                }
            }
            catch( OipckKnowledgeSourceException e )
            {
                // Every exit path of this method returns explicitly, so the final return is
                // reached only after the merged result has been converted.
                oResult = OipcrResult.getNotExecutedResult( e );
                return oResult;
            }
            catch( OipckUnknownKnowledgeSourceException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
                return oResult;
            }
            catch( OipckUnknownBuilderException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
                return oResult;
            }
        }
        else
        {
          OipcrExecuteRuleException oe =
            new OipcrExecuteRuleException( "OUI-15042",
                                           OiixResourceBundle.getString( "oracle.sysman.oip.oipc.oipcr.resources.OipcrRuntimeRes", "OUI-15042") );

            oResult = OipcrResult.getNotExecutedResult( oe );
            return oResult;
        }

        return oResult;
    }

    /**
     * Runs PrereqAPI.checkPatchApplicableOnCurrentPlatform once on all selected patches together,
     * so there is no per-patch merging. Inputs follow the usual precedence of base directory, list
     * file and location.
     */
    public static OipcrIResult checkPatchApplicableOnCurrentPlatform( OipcrIRulesEngine oRulesEngine, String refFile )
    {
        OipcrIResult oResult    = OipcrResult.NOT_EXECUTED_RESULT;

        System.setProperty("oracle.opatch.opatchprereq.calledFromOUI", "true");
        getAndSetInvPtrLoc();

        if( oRulesEngine != null )
        {
            try
            {
                // knowledge sources
                OiisVariableOwner oContext = (OiisVariableOwner) oRulesEngine.getKnowledgeSource( "sessioncontext" );

                // extract session variables
                OiisVariable      oVarOracleHome     = oContext.getVariable( "ORACLE_HOME" );
                String            oracleHomePath  = (String) oVarOracleHome.getValue();
                OiisVariable      oVarPatchLoc     = oContext.getVariable( "OPATCH_PATCH_LOCATION" );
                String            patchLocation  = (String) oVarPatchLoc.getValue();
                OiisVariable      oVarPatchBaseDir     = oContext.getVariable( "OPATCH_PATCH_BASE_DIR" );
                String            patchBaseDir  = (String) oVarPatchBaseDir.getValue();
                OiisVariable      oVarPatchList     = oContext.getVariable( "OPATCH_PATCH_BASE_FILE" );
                String            patchList  = (String) oVarPatchList.getValue();

                //call prereq
                if (patchBaseDir != null && ! patchBaseDir.equals(""))
                {
                    try {
                        File patchDir = new File(patchBaseDir);
                         FilenameFilter myFilter=new filterFiles();
                         String[] patchLocs = patchDir.list(myFilter);
                         java.util.Arrays.sort(patchLocs);
                        for (int i = 0; i < patchLocs.length; i++)
                        {
                          String patchLoc =  patchBaseDir + File.separator + patchLocs[i];
                          patchLocs[i] = patchLoc;
                        }

                        // After composite expansion every path is loaded, so the platform check
                        // sees the sub-patches of a composite and not the composite itself.
                        patchLocs = handleCompositeCases(patchLocs, patchBaseDir);
                        // The array is sized after expansion, so it has exactly one slot per path.
                        PatchObject pObjs[] = new PatchObject[patchLocs.length];
                        for (int i = 0; i < patchLocs.length; i++)
                        {
                            String patchLoc = patchLocs[i];
                            PatchObject pObj = PatchObject.getInstance(patchLoc);
                            pObjs[i] = pObj;
                        }
                        // A single call covers all patches, and its details come only from
                        // PrereqAPI, with no merge ordering from this class.
                        PrereqResult resObj = PrereqAPI.checkPatchApplicableOnCurrentPlatform(oracleHomePath, pObjs);
                        oResult = parsePrereqResult(resObj);
                    }
                    catch (Exception e)
                    {
                        OiixException oe = new OiixException( e );
                        oResult = OipcrResult.getNotExecutedResult( oe );
                    }
                }
                else if (patchList != null && ! patchList.equals(""))
                {
                  try
                  {
                      String[] patchLocs = null;
                      File patchFile = new File(patchList);

                      FileReader fr =new FileReader(patchFile);
                      BufferedReader br = new BufferedReader(fr);
                      patchLocs = parseBaseFile(br);
                      // List-file paths are parsed and expanded, then loaded into a parallel array
                      // in file order.
                      patchLocs = handleCompositeCases(patchLocs, patchBaseDir);

                    PatchObject pObjs[] = new PatchObject[patchLocs.length];
                    for (int i = 0; i < patchLocs.length; i++)
                    {
                        PatchObject pObj = PatchObject.getInstance(patchLocs[i]);
                        pObjs[i] = pObj;
                    }
                    PrereqResult resObj = PrereqAPI.checkPatchApplicableOnCurrentPlatform(oracleHomePath, pObjs);
                    oResult = parsePrereqResult(resObj);
                    }
                    catch (Exception e)
                    {
                        OiixException oe = new OiixException( e );
                        oResult = OipcrResult.getNotExecutedResult( oe );
                    }

                }
                else
                {
                    String patchLocs[] = new String[1];
                    patchLocs[0] = patchLocation;
                    // A composite location contributes its sorted sub-patch directories. Paths are
                    // built and loaded in one loop.
                    if (PQSession.isComposite(patchLocation))
                    {
                        try {
                            File patchDir = new File(patchLocation);
                             FilenameFilter myFilter=new filterFiles();
                             patchLocs = patchDir.list(myFilter);
                             java.util.Arrays.sort(patchLocs);
                            PatchObject pObjs[] = new PatchObject[patchLocs.length];
                            for (int i = 0; i < patchLocs.length; i++)
                            {
                              String patchLoc =  patchLocation + File.separator + patchLocs[i];
                              patchLocs[i] = patchLoc;
                              PatchObject pObj = PatchObject.getInstance(patchLoc);
                              pObjs[i] = pObj;
                            }
                            PrereqResult resObj = PrereqAPI.checkPatchApplicableOnCurrentPlatform(oracleHomePath, pObjs);
                            oResult = parsePrereqResult(resObj);
                        }
                        catch (Exception e)
                        {
                            OiixException oe = new OiixException( e );
                            oResult = OipcrResult.getNotExecutedResult( oe );
                        }
                    }
                    else
                    {
                    // A plain location gives a one-element array.
                    try {
                        PatchObject pObj[] = new PatchObject[1];
                        pObj[0] = PatchObject.getInstance(patchLocs[0]);
                        PrereqResult resObj = PrereqAPI.checkPatchApplicableOnCurrentPlatform(oracleHomePath, pObj);
                        oResult = parsePrereqResult(resObj);
                    }
                    catch (Exception e)
                    {
                        OiixException oe = new OiixException( e );
                        oResult = OipcrResult.getNotExecutedResult( oe );
                    }
                    }

                }
            }
            catch( OipckKnowledgeSourceException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
            }
            catch( OipckUnknownKnowledgeSourceException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
            }
            catch( OipckUnknownBuilderException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
            }
        }
        else {
          OipcrExecuteRuleException oe =
            new OipcrExecuteRuleException( "OUI-15042",
                                           OiixResourceBundle.getString( "oracle.sysman.oip.oipc.oipcr.resources.OipcrRuntimeRes", "OUI-15042") );
            oResult = OipcrResult.getNotExecutedResult( oe );
          }

        return oResult;
    }

    /**
     * Runs PrereqAPI.checkPatchShipHome on the patch paths themselves, without loading patch
     * objects or reading ORACLE_HOME. All selected paths go to one call.
     */
    public static OipcrIResult checkPatchShipHome( OipcrIRulesEngine oRulesEngine, String refFile )
    {
        OipcrIResult oResult    = OipcrResult.NOT_EXECUTED_RESULT;

        System.setProperty("oracle.opatch.opatchprereq.calledFromOUI", "true");
        getAndSetInvPtrLoc();

        if( oRulesEngine != null )
        {
            try
            {
                // knowledge sources
                OiisVariableOwner oContext = (OiisVariableOwner) oRulesEngine.getKnowledgeSource( "sessioncontext" );

                // extract session variables
                OiisVariable      oVarPatchLoc     = oContext.getVariable( "OPATCH_PATCH_LOCATION" );
                String            patchLocation  = (String) oVarPatchLoc.getValue();
                OiisVariable      oVarPatchBaseDir     = oContext.getVariable( "OPATCH_PATCH_BASE_DIR" );
                String            patchBaseDir  = (String) oVarPatchBaseDir.getValue();
                OiisVariable      oVarPatchList     = oContext.getVariable( "OPATCH_PATCH_BASE_FILE" );
                String            patchList  = (String) oVarPatchList.getValue();

                //call prereq
                String[] patchLocs = null;

                // Path selection matches the other checks. The base directory's subdirectories are
                // sorted, prefixed and composite-expanded, and any failure returns a not-executed
                // result at once.
                if (patchBaseDir != null && ! patchBaseDir.equals(""))
                {
                    try {
                        File patchDir = new File(patchBaseDir);
                         FilenameFilter myFilter=new filterFiles();
                         patchLocs = patchDir.list(myFilter);
                         java.util.Arrays.sort(patchLocs);
                        for (int i = 0; i < patchLocs.length; i++)
                        {
                          String patchLoc =  patchBaseDir + File.separator + patchLocs[i];
                          patchLocs[i] = patchLoc;
                        }
                        patchLocs = handleCompositeCases(patchLocs, patchBaseDir);
                    }
                    catch (Exception e)
                    {
                        OiixException oe = new OiixException( e );
                        oResult = OipcrResult.getNotExecutedResult( oe );
                        return oResult;
                    }
                }
                else if (patchList != null && ! patchList.equals(""))
                {
                    try
                    {
                        File patchFile = new File(patchList);

                        FileReader fr =new FileReader(patchFile);
                        BufferedReader br = new BufferedReader(fr);
                        // The list file is parsed and its composite entry expanded. Read or parse
                        // errors end the check early.
                        patchLocs = parseBaseFile(br);
                        patchLocs = handleCompositeCases(patchLocs, patchBaseDir);

                    }
                    catch (Exception e)
                    {
                        OiixException oe = new OiixException( e );
                        oResult = OipcrResult.getNotExecutedResult( oe );
                        return oResult;
                    }
                }
                else
                {
                    // Without a base directory or list file the single location is used. If it is
                    // composite it is replaced by its sorted subdirectories.
                    patchLocs = new String[1];
                    patchLocs[0] = patchLocation;
                    if (PQSession.isComposite(patchLocation))
                    {
                      // This listing is outside any inner try, so a null result from list throws
                      // out of the method instead of becoming a not-executed result.
                      File patchDir = new File(patchLocation);
                      FilenameFilter myFilter=new filterFiles();
                      patchLocs = patchDir.list(myFilter);
                      java.util.Arrays.sort(patchLocs);
                     for (int i = 0; i < patchLocs.length; i++)
                     {
                       String patchLoc =  patchLocation + File.separator + patchLocs[i];
                       patchLocs[i] = patchLoc;
                     }
                    }

                }
                // patchLocs holds at least the one location set in the last branch. The earlier
                // branches either fill it or return before this line.
                PrereqResult resObj = PrereqAPI.checkPatchShipHome(patchLocs);
                oResult = parsePrereqResult(resObj);
            }
            catch( OipckKnowledgeSourceException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
                return oResult;
            }
            catch( OipckUnknownKnowledgeSourceException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
                return oResult;
            }
            catch( OipckUnknownBuilderException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
                return oResult;
            }
        }
        else {
          OipcrExecuteRuleException oe =
            new OipcrExecuteRuleException( "OUI-15042",
                                           OiixResourceBundle.getString( "oracle.sysman.oip.oipc.oipcr.resources.OipcrRuntimeRes", "OUI-15042") );
            oResult = OipcrResult.getNotExecutedResult( oe );
            return oResult;
          }

        return oResult;
    }

    /**
     * Runs PrereqAPI.checkSystemCommandAvailable per patch with that patch's executables, and
     * merges the results. Like checkActiveFilesAndExecutables, it can fall back to installed patch
     * IDs when no directory, list or location is given.
     */
    public static OipcrIResult checkSystemCommandAvailable( OipcrIRulesEngine oRulesEngine, String refFile )
    {
        OipcrIResult oResult    = OipcrResult.NOT_EXECUTED_RESULT;

        System.setProperty("oracle.opatch.opatchprereq.calledFromOUI", "true");
        getAndSetInvPtrLoc();

        if( oRulesEngine != null )
        {
            try
            {
                // Selects loading by ID from the home inventory instead of by path. It is set only
                // in the ID branch.
                boolean inSystem = false;
                // Installed IDs in ID mode. Element i is the patch loaded in iteration i.
                Vector inPatchIDs = new Vector();
                // knowledge sources
                OiisVariableOwner oContext = (OiisVariableOwner) oRulesEngine.getKnowledgeSource( "sessioncontext" );

                // extract session variables
                OiisVariable      oVarOracleHome     = oContext.getVariable( "ORACLE_HOME" );
                String            oracleHomePath  = (String) oVarOracleHome.getValue();
                OiisVariable      oVarPatchLoc     = oContext.getVariable( "OPATCH_PATCH_LOCATION" );
                String            patchLocation  = (String) oVarPatchLoc.getValue();
                OiisVariable      oVarBaseDir     = oContext.getVariable( "OPATCH_PATCH_BASE_DIR" );
                String            patchBaseDir  = (String) oVarBaseDir.getValue();
                OiisVariable      oVarList     = oContext.getVariable( "OPATCH_PATCH_BASE_FILE" );
                String            patchList  = (String) oVarList.getValue();
                OiisVariable      oVarPatchID    = oContext.getVariable( "OPATCH_PATCH_ID" );
                String            patchID  = (String) oVarPatchID.getValue();

                //call prereq
                String[] patchLocs = null;
                PrereqResult pRes = null;
                PrereqResult res1 = null;
                PrereqResult res2 = null;

                // The home is registered before the patch list is built. An IllegalAccessException
                // is ignored and the check goes on.
                try {
                    OPatchACL.setOracleHome(new OPatchChecks(), oracleHomePath);
                } catch (IllegalAccessException e){}

                if (patchBaseDir != null && ! patchBaseDir.equals(""))
                {
                    try {
                        File patchDir = new File(patchBaseDir);
                         FilenameFilter myFilter=new filterFiles();
                         patchLocs = patchDir.list(myFilter);
                         java.util.Arrays.sort(patchLocs);
                        for (int i = 0; i < patchLocs.length; i++)
                        {
                          String patchLoc = patchBaseDir + File.separator + patchLocs[i];
                          patchLocs[i] = patchLoc;
                        }
                        patchLocs = handleCompositeCases(patchLocs, patchBaseDir);
                    }
                    catch (Exception e)
                    {
                        OiixException oe = new OiixException( e );
                        oResult = OipcrResult.getNotExecutedResult( oe );
                        return oResult;
                    }
                }
                else if (patchList != null && ! patchList.equals(""))
                {
                    try
                    {
                        File patchFile = new File(patchList);

                        FileReader fr =new FileReader(patchFile);
                        BufferedReader br = new BufferedReader(fr);
                        patchLocs = parseBaseFile(br);
                        patchLocs = handleCompositeCases(patchLocs, patchBaseDir);

                    }
                    catch (Exception e)
                    {
                        OiixException oe = new OiixException( e );
                        oResult = OipcrResult.getNotExecutedResult( oe );
                        return oResult;
                    }
                }
                else if (patchLocation != null && ! patchLocation.equals(""))
                {
                    // A non-empty location is required for this branch. An empty one falls through
                    // to ID mode.
                    patchLocs = new String[1];
                    patchLocs[0] = patchLocation;
                    // A composite location is replaced by its sorted subdirectories. This listing
                    // is not inside a try.
                    if (PQSession.isComposite(patchLocation))
                    {
                       File patchDir = new File(patchLocation);
                       FilenameFilter myFilter=new filterFiles();
                       patchLocs = patchDir.list(myFilter);
                       java.util.Arrays.sort(patchLocs);
                      for (int i = 0; i < patchLocs.length; i++)
                      {
                        String patchLoc =  patchLocation + File.separator + patchLocs[i];
                        patchLocs[i] = patchLoc;
                      }
                    }
                }
                else
                {
                    // The same comma tokenizing and trimming as in checkActiveFilesAndExecutables.
                    StringTokenizer st = new StringTokenizer(patchID, ",");
                    String [] patchIDs = new String[st.countTokens()];

                    int i = 0;
                    while (st.hasMoreTokens())
                    {
                        String str = st.nextToken();
                        patchIDs[i++] = str.trim();
                    }

                    Vector notInstalledPatchIDs = new Vector();
                    Vector installedPatchIDs = new Vector();


                    // The installed/not-installed split drives both the early exits and the list
                    // of patches checked.
                    pRes = PrereqAPI.checkInstalledOneOffs(oracleHomePath, patchIDs, installedPatchIDs, notInstalledPatchIDs);

                    if (pRes.getResult() == PrereqResult.ExecuteStatus.FAILED)
                    {
                      if (installedPatchIDs.size() == 0)
                      {
                          // No installed patch means nothing to check, so a not-executed result is
                          // returned.
                          OiixException oe = new OiixException( "None of the given patches are present in the Oracle Home.");
                          oResult = OipcrResult.getNotExecutedResult( oe );
                          return oResult;
                      }
                      // At least one ID is installed here, so the seed is PASSED, with a detail
                      // naming the skipped IDs.
                      res2 = new PrereqResult();
                      if (installedPatchIDs.size() == 0)
                      {
                        res2.setResult(PrereqResult.ExecuteStatus.FAILED);
                      }
                      else
                      {
                        res2.setResult(PrereqResult.ExecuteStatus.PASSED);
                      }
                      StringBuffer tbuf = new StringBuffer("Following patches are not installed and are skipped:\n");
                      tbuf.append(notInstalledPatchIDs.toString());
                      res2.addDetail(tbuf.toString());
                    }
                    else if (pRes.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED)
                    {
                        // A lookup that did not run becomes this check's result directly.
                        oResult = parsePrereqResult(pRes);
                        return oResult;
                    }
                    // Each installed ID is mapped to its filemap info location, which only sets
                    // the loop length because the patches are loaded by ID.
                    patchLocs = new String[installedPatchIDs.size()];
                    for (int idIter = 0; idIter < installedPatchIDs.size(); idIter++)
                    {
                        patchLocs[idIter] = OPatchEnv.getPatchFilemapInfoLoc(oracleHomePath, (String) installedPatchIDs.elementAt(idIter));
                    }
                    inPatchIDs = installedPatchIDs;
                    inSystem = true;
                }

                try {
                    PatchObject pObj = null;
                    for ( int i = 0; i < patchLocs.length; i++ )
                    {
                        if (! inSystem)
                        {
                            pObj = PatchObject.getInstance(patchLocs[i]);
                        }
                        else
                        {
                            pObj = PatchObject.getInstance(oracleHomePath, (String)inPatchIDs.elementAt(i));
                        }
                        // The one-off entry and the executables list are both computed against
                        // ORACLE_HOME for the same patch object before the call.
                        OneOffEntry oneOff = pObj.toOneOffEntry(oracleHomePath);

                        String[] executables = pObj.getExecutables(oracleHomePath);
                        res1 = PrereqAPI.checkSystemCommandAvailable(oracleHomePath, oneOff, executables);
                        if (res2 == null) {
                          res2 = res1;
                        }
                        else {
                          // The new result comes first, as in checkActiveFilesAndExecutables, so
                          // the last failing patch's details lead the merged report.
                          res2 = mergeResultObjs(res1, res2);
                        }
                    }
                    // An empty list with no seed leaves res2 null, and the exception that follows
                    // is caught below as not executed.
                    oResult = parsePrereqResult(res2);
                }
                catch (Exception e)
                {
                    OiixException oe = new OiixException( e );
                    oResult = OipcrResult.getNotExecutedResult( oe );
                    return oResult;
                }
            }
            catch( OipckKnowledgeSourceException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
                return oResult;
            }
            catch( OipckUnknownKnowledgeSourceException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
                return oResult;
            }
            catch( OipckUnknownBuilderException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
                return oResult;
            }
        }
        else {
          OipcrExecuteRuleException oe =
            new OipcrExecuteRuleException( "OUI-15042",
                                           OiixResourceBundle.getString( "oracle.sysman.oip.oipc.oipcr.resources.OipcrRuntimeRes", "OUI-15042") );
            oResult = OipcrResult.getNotExecutedResult( oe );
            return oResult;
          }

        return oResult;
    }

    /**
     * Runs PrereqAPI.checkSystemSpace once, with one OneOffEntry per patch and the matching patch
     * paths. Index i of both arrays refers to the same patch.
     */
    public static OipcrIResult checkSystemSpace( OipcrIRulesEngine oRulesEngine, String refFile )
    {
        OipcrIResult oResult    = OipcrResult.NOT_EXECUTED_RESULT;

        System.setProperty("oracle.opatch.opatchprereq.calledFromOUI", "true");
        getAndSetInvPtrLoc();

        if( oRulesEngine != null )
        {
            try
            {
                // knowledge sources
                OiisVariableOwner oContext = (OiisVariableOwner) oRulesEngine.getKnowledgeSource( "sessioncontext" );

                // extract session variables
                OiisVariable      oVarOracleHome     = oContext.getVariable( "ORACLE_HOME" );
                String            oracleHomePath  = (String) oVarOracleHome.getValue();
                OiisVariable      oVarPatchLoc     = oContext.getVariable( "OPATCH_PATCH_LOCATION" );
                String            patchLocation  = (String) oVarPatchLoc.getValue();
                OiisVariable      oVarPatchBaseDir     = oContext.getVariable( "OPATCH_PATCH_BASE_DIR" );
                String            patchBaseDir  = (String) oVarPatchBaseDir.getValue();
                OiisVariable      oVarPatchList     = oContext.getVariable( "OPATCH_PATCH_BASE_FILE" );
                String            patchList  = (String) oVarPatchList.getValue();

                //call prereq
                if (patchBaseDir != null && ! patchBaseDir.equals(""))
                {
                  try {
                      File patchDir = new File(patchBaseDir);
                       FilenameFilter myFilter=new filterFiles();
                       String[] patchLocs = patchDir.list(myFilter);
                       java.util.Arrays.sort(patchLocs);
                      for (int i = 0; i < patchLocs.length; i++)
                      {
                        String patchLoc =  patchBaseDir + File.separator + patchLocs[i];
                        patchLocs[i] = patchLoc;
                      }
                      // Expansion happens before the entries are built, so the space check counts
                      // each sub-patch of a composite separately.
                      patchLocs = handleCompositeCases(patchLocs, patchBaseDir);
                      // One entry per expanded path, built in path order so it lines up with
                      // patchLocs.
                      OneOffEntry oneOffEntries[] = new OneOffEntry[patchLocs.length];
                      for (int i = 0; i < patchLocs.length; i++)
                      {
                        PatchObject pObj = PatchObject.getInstance(patchLocs[i]);
                        OneOffEntry oneOff = pObj.toOneOffEntry(oracleHomePath);
                        oneOffEntries[i] = oneOff;
                      }

                      // A single call sees every patch, so no merging is needed.
                      PrereqResult resObj = PrereqAPI.checkSystemSpace(oracleHomePath, oneOffEntries, patchLocs);
                      oResult = parsePrereqResult(resObj);
                  }
                    catch (Exception e)
                    {
                        OiixException oe = new OiixException( e );
                        oResult = OipcrResult.getNotExecutedResult( oe );
                    }
                }
                else if (patchList != null && ! patchList.equals(""))
                {
                  try
                  {
                      String[] patchLocs = null;
                      File patchFile = new File(patchList);

                      FileReader fr =new FileReader(patchFile);
                      BufferedReader br = new BufferedReader(fr);
                      patchLocs = parseBaseFile(br);
                      // patchLocs from the list file after parsing and composite expansion is the
                      // array passed to checkSystemSpace alongside the entries.
                      patchLocs = handleCompositeCases(patchLocs, patchBaseDir);

                        OneOffEntry[] oneOffEntries = new OneOffEntry[patchLocs.length];
                        for (int i = 0; i < patchLocs.length; i++)
                        {

                            PatchObject pObj = PatchObject.getInstance(patchLocs[i]);
                            OneOffEntry oneOff = pObj.toOneOffEntry(oracleHomePath);
                            oneOffEntries[i] = oneOff;
                        }

                        PrereqResult resObj = PrereqAPI.checkSystemSpace(oracleHomePath, oneOffEntries, patchLocs);
                        oResult = parsePrereqResult(resObj);
                    }
                    catch (Exception e)
                    {
                        OiixException oe = new OiixException( e );
                        oResult = OipcrResult.getNotExecutedResult( oe );
                    }

                }
                else
                {
                  String patchLocs[] = new String[1];
                  patchLocs[0] = patchLocation;
                  // A composite location is replaced by its sorted sub-patch paths, and one entry
                  // is built per sub-patch.
                  if (PQSession.isComposite(patchLocation))
                  {
                  try {
                      File patchDir = new File(patchLocation);
                  FilenameFilter myFilter=new filterFiles();
                  patchLocs = patchDir.list(myFilter);
                  java.util.Arrays.sort(patchLocs);
                  for (int i = 0; i < patchLocs.length; i++)
                  {
                    String patchLoc =  patchLocation + File.separator + patchLocs[i];
                    patchLocs[i] = patchLoc;
                  }
                  OneOffEntry[] oneOffEntries = new OneOffEntry[patchLocs.length];
                  for (int i = 0; i < patchLocs.length; i++)
                  {

                      PatchObject pObj = PatchObject.getInstance(patchLocs[i]);
                      OneOffEntry oneOff = pObj.toOneOffEntry(oracleHomePath);
                      oneOffEntries[i] = oneOff;
                  }

                  PrereqResult resObj = PrereqAPI.checkSystemSpace(oracleHomePath, oneOffEntries, patchLocs);
                  oResult = parsePrereqResult(resObj);
                  }
                  catch (Exception e)
                  {
                      OiixException oe = new OiixException( e );
                      oResult = OipcrResult.getNotExecutedResult( oe );
                  }
                  }
                  else
                  {
                  try {
                    // A single plain patch: a one-element entry array and the one-element path
                    // array are passed together.
                    PatchObject pObj = PatchObject.getInstance(patchLocs[0]);
                      OneOffEntry[] oneOff = new OneOffEntry[1];
                      oneOff[0] = pObj.toOneOffEntry(oracleHomePath);

                      PrereqResult resObj = PrereqAPI.checkSystemSpace(oracleHomePath, oneOff, patchLocs);
                      oResult = parsePrereqResult(resObj);
                  }
                  catch (Exception e)
                  {
                      OiixException oe = new OiixException( e );
                      oResult = OipcrResult.getNotExecutedResult( oe );
                  }
                  }

                }
            }
            catch( OipckKnowledgeSourceException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
            }
            catch( OipckUnknownKnowledgeSourceException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
            }
            catch( OipckUnknownBuilderException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
            }
        }
        else {
          OipcrExecuteRuleException oe =
            new OipcrExecuteRuleException( "OUI-15042",
                                           OiixResourceBundle.getString( "oracle.sysman.oip.oipc.oipcr.resources.OipcrRuntimeRes", "OUI-15042") );
            oResult = OipcrResult.getNotExecutedResult( oe );
          }

        return oResult;
    }

    /**
     * Runs PrereqAPI.checkIdenticalPatch on a combined list of one-off entries: plain patches
     * loaded from their paths plus a composite's sub-patches filtered through
     * CompositePatchObject.GetNonIdenticalPatch. In the directory and list modes, a partly
     * identical set is turned into a pass.
     */
    public static OipcrIResult checkIdenticalPatch( OipcrIRulesEngine oRulesEngine, String refFile )
    {
        OipcrIResult oResult    = OipcrResult.NOT_EXECUTED_RESULT;

        System.setProperty("oracle.opatch.opatchprereq.calledFromOUI", "true");
        getAndSetInvPtrLoc();

        if( oRulesEngine != null )
        {
            try
            {
                // knowledge sources
                OiisVariableOwner oContext = (OiisVariableOwner) oRulesEngine.getKnowledgeSource( "sessioncontext" );

                // extract session variables
                OiisVariable      oVarOracleHome     = oContext.getVariable( "ORACLE_HOME" );
                String            oracleHomePath  = (String) oVarOracleHome.getValue();
                OiisVariable      oVarPatchLoc     = oContext.getVariable( "OPATCH_PATCH_LOCATION" );
                String            patchLocation  = (String) oVarPatchLoc.getValue();
                OiisVariable      oVarPatchBaseDir     = oContext.getVariable( "OPATCH_PATCH_BASE_DIR" );
                String            patchBaseDir  = (String) oVarPatchBaseDir.getValue();
                OiisVariable      oVarPatchList     = oContext.getVariable( "OPATCH_PATCH_BASE_FILE" );
                String            patchList  = (String) oVarPatchList.getValue();

                //call prereq
                if (patchBaseDir != null && ! patchBaseDir.equals(""))
                {
                    try {
                        File patchDir = new File(patchBaseDir);
                         FilenameFilter myFilter=new filterFiles();
                         String[] patchLocs = patchDir.list(myFilter);
                         java.util.Arrays.sort(patchLocs);
                        // Paths are made absolute before the composite search, because
                        // getCompositeLocation and handleCompositeCases compare full paths.
                        for (int i = 0; patchLocs != null && i < patchLocs.length; i++)
                        {
                          String patchLoc =  patchBaseDir + File.separator + patchLocs[i];
                          patchLocs[i] = patchLoc;
                        }

                        // Must run before handleCompositeCases, which removes the composite's own
                        // path from the list. It returns "" when there is no composite or when the
                        // base directory is itself composite.
                        String compositeLocation = getCompositeLocation(patchLocs, patchBaseDir);

                        patchLocs = handleCompositeCases(patchLocs, patchBaseDir);
                        // Starts empty, so without a composite only plain patches are checked.
                        OneOffEntry[] subPatchEntries = new OneOffEntry[0];
                        if (! compositeLocation.equals(""))
                        {
                            subPatchEntries = PQSession.getSubPatches(compositeLocation, oracleHomePath);
                            // The composite's sub-patches are read from the composite directory
                            // and then filtered with GetNonIdenticalPatch against the home.
                            subPatchEntries = CompositePatchObject.GetNonIdenticalPatch (subPatchEntries, oracleHomePath);
                        }
                        ArrayList oneOffs = new ArrayList();
                        for (int i = 0; patchLocs != null && i < patchLocs.length; i++)
                        {
                            // Sub-patch paths produced by composite expansion are skipped here,
                            // because the filtered subPatchEntries already represent them.
                            if (! PQSession.isCompositeSubPatch(patchLocs[i]))
                            {
                                String patchLoc = patchLocs[i];
                                PatchObject pObj = PatchObject.getInstance(patchLoc);
                                OneOffEntry oneOff = pObj.toOneOffEntry(oracleHomePath);
                                oneOffs.add(oneOff);
                            }
                        }
                        // Composite sub-patch entries are appended after the plain patches.
                        for (int i = 0; subPatchEntries != null && i < subPatchEntries.length; i++)
                        {
                            oneOffs.add(subPatchEntries[i]);
                        }

                        // Copies the combined list into the array form that PrereqAPI takes,
                        // keeping the order plain patches first, then sub-patches.
                        OneOffEntry[] oneOffEntries = new OneOffEntry[oneOffs.size()];
                        for (int i = 0; i < oneOffEntries.length; i++)
                        {
                            oneOffEntries[i] = (OneOffEntry) oneOffs.get(i);
                        }
                        // Passed in empty and read after the call to count the entries reported as
                        // identical.
                        ArrayList identicalPatches = new ArrayList();
                        PrereqResult resObj = PrereqAPI.checkIdenticalPatch(oracleHomePath, identicalPatches, oneOffEntries);
                        // The result is left as returned when none, or at least as many as there
                        // are entries, are identical. Otherwise it is forced to PASSED. Example: 3
                        // entries with 1 identical become PASSED, 3 of 3 stay as returned.
                        if (identicalPatches == null || identicalPatches.size() == 0 || identicalPatches.size() >= oneOffEntries.length)
                        {
                        }
                        else
                        {
                            // Only the status changes. The details from the identical-patch check
                            // are kept and, once passed, are not forwarded by parsePrereqResult.
                            resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
                        }
                        
                        oResult = parsePrereqResult(resObj);
                    }
                    catch (Exception e)
                    {
                        OiixException oe = new OiixException( e );
                        oResult = OipcrResult.getNotExecutedResult( oe );
                    }
                }
                else if (patchList != null && ! patchList.equals(""))
                {
                  try
                  {
                      String[] patchLocs = null;
                      File patchFile = new File(patchList);

                      FileReader fr =new FileReader(patchFile);
                      BufferedReader br = new BufferedReader(fr);
                      patchLocs = parseBaseFile(br);
                     // The composite location is found on the parsed list before expansion, the
                     // same as in the base-directory branch.
                     String compositeLocation = getCompositeLocation(patchLocs, patchBaseDir);
                     patchLocs = handleCompositeCases(patchLocs, patchBaseDir);

                        OneOffEntry[] subPatchEntries = new OneOffEntry[0];
                        // With no composite in the list the sub-patch array stays empty.
                        if (! compositeLocation.equals(""))
                        {
                            subPatchEntries = PQSession.getSubPatches(compositeLocation, oracleHomePath);
                            subPatchEntries = CompositePatchObject.GetNonIdenticalPatch (subPatchEntries, oracleHomePath);
                        }
                        ArrayList oneOffs = new ArrayList();
                        for (int i = 0; patchLocs != null && i < patchLocs.length; i++)
                        {
                            if (! PQSession.isCompositeSubPatch(patchLocs[i]))
                            {
                                String patchLoc = patchLocs[i];
                                PatchObject pObj = PatchObject.getInstance(patchLoc);
                                OneOffEntry oneOff = pObj.toOneOffEntry(oracleHomePath);
                                oneOffs.add(oneOff);
                            }
                        }
                        for (int i = 0; subPatchEntries != null && i < subPatchEntries.length; i++)
                        {
                            oneOffs.add(subPatchEntries[i]);
                        }

                        OneOffEntry[] oneOffEntries = new OneOffEntry[oneOffs.size()];
                        for (int i = 0; i < oneOffEntries.length; i++)
                        {
                            oneOffEntries[i] = (OneOffEntry) oneOffs.get(i);
                        }
                        ArrayList identicalPatches = new ArrayList();
                        PrereqResult resObj = PrereqAPI.checkIdenticalPatch(oracleHomePath, identicalPatches, oneOffEntries);
                        // The same partial-identity rule as the base-directory branch turns a
                        // check in which only some patches are identical into a pass.
                        if (identicalPatches == null || identicalPatches.size() == 0 || identicalPatches.size() >= oneOffEntries.length)
                        {
                        }
                        else
                        {
                            resObj.setResult(PrereqResult.ExecuteStatus.PASSED);
                        } 
                        oResult = parsePrereqResult(resObj);
                    }
                    catch (Exception e)
                    {
                        OiixException oe = new OiixException( e );
                        oResult = OipcrResult.getNotExecutedResult( oe );
                    }

                }
                else
                {
                  String patchLocs[] = new String[1];
                  patchLocs[0] = patchLocation;
                  if (PQSession.isComposite(patchLocation))
                  {
                  try {
                        OneOffEntry[] subPatchEntries = new OneOffEntry[0];
                        // A composite location is checked only through its filtered sub-patch
                        // entries, and the identical count is not examined, so the returned status
                        // stands.
                        subPatchEntries = PQSession.getSubPatches(patchLocation, oracleHomePath);
                        subPatchEntries = CompositePatchObject.GetNonIdenticalPatch (subPatchEntries, oracleHomePath);
                        
                        PrereqResult resObj = PrereqAPI.checkIdenticalPatch(oracleHomePath, new ArrayList(), subPatchEntries);
                        oResult = parsePrereqResult(resObj);
                  }
                  catch (Exception e)
                  {
                      OiixException oe = new OiixException( e );
                      oResult = OipcrResult.getNotExecutedResult( oe );
                  }
                  }
                  else
                  {
                  try {
                    PatchObject pObj = PatchObject.getInstance(patchLocs[0]);
                      OneOffEntry[] oneOff = new OneOffEntry[1];
                      oneOff[0] = pObj.toOneOffEntry(oracleHomePath);
                      // A plain patch is checked as one entry, and its returned status is not
                      // adjusted.
                      PrereqResult resObj = PrereqAPI.checkIdenticalPatch(oracleHomePath, new ArrayList(), oneOff );
                      oResult = parsePrereqResult(resObj);
                  }
                  catch (Exception e)
                  {
                      OiixException oe = new OiixException( e );
                      oResult = OipcrResult.getNotExecutedResult( oe );
                  }
                  }

                }
            }
            catch( OipckKnowledgeSourceException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
            }
            catch( OipckUnknownKnowledgeSourceException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
            }
            catch( OipckUnknownBuilderException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
            }
        }
        else {
          OipcrExecuteRuleException oe =
            new OipcrExecuteRuleException( "OUI-15042",
                                           OiixResourceBundle.getString( "oracle.sysman.oip.oipc.oipcr.resources.OipcrRuntimeRes", "OUI-15042") );
            oResult = OipcrResult.getNotExecutedResult( oe );
          }

        return oResult;
    }

    /**
     * Runs PrereqAPI.checkRollbackable on the installed patches named by OPATCH_PATCH_ID.
     * Not-installed IDs are skipped, and the result of the installed-patch lookup is merged with
     * the rollback result.
     */
    public static OipcrIResult checkRollbackable( OipcrIRulesEngine oRulesEngine, String refFile )
    {
        OipcrIResult oResult    = OipcrResult.NOT_EXECUTED_RESULT;

        System.setProperty("oracle.opatch.opatchprereq.calledFromOUI", "true");
        getAndSetInvPtrLoc();

        if( oRulesEngine != null )
        {
            try
            {
                // knowledge sources
                OiisVariableOwner oContext = (OiisVariableOwner) oRulesEngine.getKnowledgeSource( "sessioncontext" );

                // extract session variables
                OiisVariable      oVarOracleHome     = oContext.getVariable( "ORACLE_HOME" );
                String            oracleHomePath  = (String) oVarOracleHome.getValue();
                OiisVariable      oVarPatchID    = oContext.getVariable( "OPATCH_PATCH_ID" );
                String            patchID  = (String) oVarPatchID.getValue();

                //call prereq
                PrereqResult pRes = null;
                // Comma tokenizing with trimming. Example: "11, 22" gives ["11", "22"].
                StringTokenizer st = new StringTokenizer(patchID, ",");
                String [] patchIDs = new String[st.countTokens()];

                int i = 0;
                while (st.hasMoreTokens())
                {
                    String str = st.nextToken();
                    patchIDs[i++] = str.trim();
                }

                Vector notInstalledPatchIDs = new Vector();
                Vector installedPatchIDs = new Vector();


                // Splits the requested IDs into installed and not-installed vectors for the home.
                pRes = PrereqAPI.checkInstalledOneOffs(oracleHomePath, patchIDs, installedPatchIDs, notInstalledPatchIDs);

                if (pRes.getResult() == PrereqResult.ExecuteStatus.FAILED)
                {
                  if (installedPatchIDs.size() == 0)
                  {
                      // No requested patch is installed, so nothing can be rolled back and the
                      // check reports not-executed.
                      OiixException oe = new OiixException( "None of the given patches are present in the Oracle Home.");
                      oResult = OipcrResult.getNotExecutedResult( oe );
                      return oResult;
                  }
                  // Some IDs are installed here, so the lookup's FAILED status is changed to
                  // PASSED. Its details survive the merge, but the missing IDs no longer fail the
                  // check.
                  if (installedPatchIDs.size() == 0)
                  {
                    pRes.setResult(PrereqResult.ExecuteStatus.FAILED);
                  }
                  else
                  {
                    pRes.setResult(PrereqResult.ExecuteStatus.PASSED);
                  }
                }
                else if (pRes.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED)
                {
                    // A lookup that could not run is reported directly.
                    oResult = parsePrereqResult(pRes);
                    return oResult;
                }

                try {
                    OPatchACL.setOracleHome(new OPatchChecks(), oracleHomePath);
                    // Patch objects are loaded from the home by ID for every installed patch, and
                    // all of them are checked in one call.
                    PatchObject[] pObjs = new PatchObject[installedPatchIDs.size()];
                    for (int idIter = 0; idIter < installedPatchIDs.size(); idIter++)
                    {
                        pObjs[idIter] = PatchObject.getInstance(oracleHomePath, (String) installedPatchIDs.elementAt(idIter));
                    }
                    PrereqResult resObj = PrereqAPI.checkRollbackable(oracleHomePath, pObjs);
                    // The lookup comes first in the merge. Example: lookup PASSED [m] and rollback
                    // FAILED [r] give FAILED [r, m].
                    resObj = mergeResultObjs(pRes, resObj);
                    oResult = parsePrereqResult(resObj);

                }
                catch (Exception e)
                {
                    OiixException oe = new OiixException( e );
                    oResult = OipcrResult.getNotExecutedResult( oe );
                    return oResult;
                }
            }
            catch( OipckKnowledgeSourceException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
                return oResult;
            }
            catch( OipckUnknownKnowledgeSourceException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
                return oResult;
            }
            catch( OipckUnknownBuilderException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
                return oResult;
            }
        }
        else {
          OipcrExecuteRuleException oe =
            new OipcrExecuteRuleException( "OUI-15042",
                                           OiixResourceBundle.getString( "oracle.sysman.oip.oipc.oipcr.resources.OipcrRuntimeRes", "OUI-15042") );
            oResult = OipcrResult.getNotExecutedResult( oe );
            return oResult;
          }

        return oResult;
    }

    /**
     * Runs PrereqAPI.checkConflictAgainstOH on the selected patches, first copying the skip and
     * force flags from the session into OPatchEnv. A composite's sub-patches are added as one-off
     * entries after the plain patches, and the ConflictOutput is converted by parseConflictOutput.
     */
    public static OipcrIResult checkConflictAgainstOH( OipcrIRulesEngine oRulesEngine, String refFile )
    {
        OipcrIResult oResult    = OipcrResult.NOT_EXECUTED_RESULT;

        System.setProperty("oracle.opatch.opatchprereq.calledFromOUI", "true");
        getAndSetInvPtrLoc();

        if( oRulesEngine != null )
        {
            try
            {
                // knowledge sources
                OiisVariableOwner oContext = (OiisVariableOwner) oRulesEngine.getKnowledgeSource( "sessioncontext" );

                // extract session variables
                OiisVariable      oVarOracleHome     = oContext.getVariable( "ORACLE_HOME" );
                String            oracleHomePath  = (String) oVarOracleHome.getValue();
                OiisVariable      oVarPatchBaseDir     = oContext.getVariable( "OPATCH_PATCH_BASE_DIR" );
                String            patchBaseDir  = (String) oVarPatchBaseDir.getValue();
                OiisVariable      oVarPatchList     = oContext.getVariable( "OPATCH_PATCH_BASE_FILE" );
                String            patchList  = (String) oVarPatchList.getValue();

                // Each flag is optional: it is read in its own try, and any failure leaves it
                // false.
                boolean skipConflict = false;
                try {
                    OiisVariable oConflict = oContext.getVariable("OPATCH_SKIP_CONFLICT");
                    // Boolean.valueOf gives true only for "true" in any letter case. Example:
                    // "TRUE" gives true, while "yes" or a null value give false.
                    skipConflict = (Boolean.valueOf((String)oConflict.getValue())).booleanValue();
                } catch (Exception e ) {
                    skipConflict = false;
                }

                boolean skipDuplicate = false;
                try {
                    OiisVariable oDuplicate = oContext.getVariable("OPATCH_SKIP_DUPLICATE");
                    skipDuplicate = (Boolean.valueOf((String)oDuplicate.getValue())).booleanValue();
                } catch (Exception e ) {
                    skipDuplicate = false;
                }

                boolean skipSubset = false;
                try {
                    OiisVariable oSubset = oContext.getVariable("OPATCH_SKIP_SUBSET");
                    skipSubset = (Boolean.valueOf((String)oSubset.getValue())).booleanValue();
                } catch (Exception e ) {
                    skipSubset = false;
                }

                boolean forceConflict = false;
                try {
                    OiisVariable oForceConflict = oContext.getVariable("OPATCH_FORCE_CONFLICT");
                    forceConflict = (Boolean.valueOf((String)oForceConflict.getValue())).booleanValue();
                } catch (Exception e ) {
                    forceConflict = false;
                }

                // These are static settings in OPatchEnv. They stay set after this check returns
                // and affect later OPatchEnv users in the same JVM.
                OPatchEnv.setSkipSubset(skipSubset);
                OPatchEnv.setIgnoreConflict(skipConflict);
                OPatchEnv.setForceConflict(forceConflict);
                OPatchEnv.setSkipDuplicate(skipDuplicate);

                try
                {
                    // force_conflict and skip_conflict together are rejected. The throw is caught
                    // right below, so the rejection becomes a not-executed result with this
                    // message.
                    if (forceConflict)
                    {
                      if (skipConflict)
                      {
                        throw new Exception ("'force_conflict' and 'skip_conflict' are mutually exclusive options. Please do not provide both options together.");
                      }
                    }
                }
                catch (Exception e)
                {
                    OiixException oe = new OiixException( e );
                    oResult = OipcrResult.getNotExecutedResult( oe );
                    return oResult;
                }

                //call prereq

                if (patchBaseDir != null && ! patchBaseDir.equals(""))
                {
                    try {
                        // The home is registered inside the branch's try, so an
                        // IllegalAccessException is reported as not executed.
                        OPatchACL.setOracleHome(new OPatchChecks(), oracleHomePath);
                        File patchDir = new File(patchBaseDir);
                         FilenameFilter myFilter=new filterFiles();
                         String[] patchLocs = patchDir.list(myFilter);
                         java.util.Arrays.sort(patchLocs);
                        for (int i = 0; patchLocs != null && i < patchLocs.length; i++)
                        {
                          String patchLoc =  patchBaseDir + File.separator + patchLocs[i];
                          patchLocs[i] = patchLoc;
                        }
                        // Finds the composite among the entries. With several composites the last
                        // one in sorted order is kept, and compositeIndex only records that one
                        // was found.
                        int compositeIndex = -1;
                        String compositeLoc = "";
                        for (int i = 0; patchLocs != null && i < patchLocs.length; i++)
                        {
                            if (PQSession.isComposite(patchLocs[i]))
                            {
                                compositeIndex = i;
                                compositeLoc = patchLocs[i];
                            }
                        }
                        // A base directory that is itself composite overrides the search, and its
                        // own sub-patches are used.
                        if (PQSession.isComposite(patchBaseDir))
                        {
                            compositeIndex = 0;
                            compositeLoc = patchBaseDir;
                        }

                        // Expansion happens after the composite location is recorded, so the
                        // composite's sub-patch paths appear in patchLocs but are skipped below in
                        // favour of compositeOneOffEntries.
                        patchLocs = handleCompositeCases(patchLocs, patchBaseDir);
                        OneOffEntry[] oneOffEntries = new OneOffEntry[0];
                        OneOffEntry[] compositeOneOffEntries = new OneOffEntry[0];
                        if (compositeIndex != -1)
                        {
                            
                            try 
                            {
                                // Failure to read the composite's sub-patches is logged, and the
                                // check goes on with only the plain patches.
                                compositeOneOffEntries = PQSession.getSubPatches(compositeLoc, oracleHomePath);
                            }
                            catch (Exception e)
                            {
                                OLogger.println("Error in combining composite. Check to make sure patch is valid.");
                                OLogger.println(e.getMessage());
                            }
                        }
                        
                        ArrayList pObjsList = new ArrayList();
                        for (int i = 0; patchLocs != null && i < patchLocs.length; i++)
                        {
                            // Paths that belong to a composite are left out here. Their entries
                            // come from compositeOneOffEntries.
                            if (! PQSession.isCompositeSubPatch(patchLocs[i]))
                            {
                                PatchObject pObj = PatchObject.getInstance(patchLocs[i]);
                                pObjsList.add(pObj);
                            }
                        }
                        
                        // Layout: slots 0 to pObjsList.size()-1 hold plain patches, and the
                        // sub-patches follow. Example: 2 plain patches and 3 sub-patches give 5
                        // slots, with the sub-patches in 2 to 4.
                        if (compositeOneOffEntries.length > 0)
                        {
                          oneOffEntries = new OneOffEntry[pObjsList.size() + compositeOneOffEntries.length];
                          for (int i = 0; i < compositeOneOffEntries.length; i++)
                          {
                            oneOffEntries[(pObjsList.size() + i)] = compositeOneOffEntries[i];
                          }
                        }
                        else
                        {
                          oneOffEntries = new OneOffEntry[pObjsList.size()];
                        }
                        
                        // Fills the leading slots with the plain patches' entries in list order.
                        for (int i = 0; pObjsList != null && i < pObjsList.size(); i++)
                        {
                            PatchObject pObj = (PatchObject) pObjsList.get(i);

                            OneOffEntry oneOff = pObj.toOneOffEntry(oracleHomePath);
                            oneOffEntries[i] = oneOff;
                        }
                        
                        ConflictOutput resObj = null;
                        resObj = PrereqAPI.checkConflictAgainstOH(oracleHomePath, oneOffEntries);
                        oResult = parseConflictOutput(resObj);
                    }
                    catch (Exception e)
                    {
                        OiixException oe = new OiixException( e );
                        oResult = OipcrResult.getNotExecutedResult( oe );
                        return oResult;
                    }
                }
                else if (patchList != null && ! patchList.equals(""))
                {
                    try {
                        OPatchACL.setOracleHome(new OPatchChecks(), oracleHomePath);
                        String[] patchLocs = null;
                        File patchFile = new File(patchList);

                        FileReader fr =new FileReader(patchFile);
                        BufferedReader br = new BufferedReader(fr);
                        patchLocs = parseBaseFile(br);
                        // The list-file branch searches the parsed entries for a composite but,
                        // unlike the base-directory branch, has no base directory to test.
                        int compositeIndex = -1;
                        String compositeLoc = "";
                        for (int i = 0; patchLocs != null && i < patchLocs.length; i++)
                        {
                            if (PQSession.isComposite(patchLocs[i]))
                            {
                                compositeIndex = i;
                                compositeLoc = patchLocs[i];
                            }
                        }

                        patchLocs = handleCompositeCases(patchLocs, patchBaseDir);
                        OneOffEntry[] oneOffEntries = new OneOffEntry[0];
                        OneOffEntry[] compositeOneOffEntries = new OneOffEntry[0];
                        // Sub-patch loading failures are logged in the same way and do not stop
                        // the check.
                        if (compositeIndex != -1)
                        {
                            try
                            {
                                compositeOneOffEntries = PQSession.getSubPatches(compositeLoc, oracleHomePath);
                            }
                            catch (Exception e)
                            {
                                OLogger.println("Error in combining composite. Check to make sure patch is valid.");
                                OLogger.println(e.getMessage());
                            }
                        }
                        
                        ArrayList pObjsList = new ArrayList();
                        for (int i = 0; patchLocs != null && i < patchLocs.length; i++)
                        {
                            if (! PQSession.isCompositeSubPatch(patchLocs[i]))
                            {
                                PatchObject pObj = PatchObject.getInstance(patchLocs[i]);
                                pObjsList.add(pObj);
                            }
                        }

                        // The same array layout: plain patches first, then composite sub-patches.
                        if (compositeOneOffEntries.length > 0)
                        {
                          oneOffEntries = new OneOffEntry[pObjsList.size() + compositeOneOffEntries.length];
                          for (int i = 0; i < compositeOneOffEntries.length; i++)
                          {
                            oneOffEntries[(pObjsList.size() + i)] = compositeOneOffEntries[i];
                          }
                        }
                        else
                        {
                          oneOffEntries = new OneOffEntry[pObjsList.size()];
                        }
                        
                        for (int i = 0; pObjsList != null && i < pObjsList.size(); i++)
                        {
                            PatchObject pObj = (PatchObject) pObjsList.get(i);
                            OneOffEntry oneOff = pObj.toOneOffEntry(oracleHomePath);
                            oneOffEntries[i] = oneOff;
                        }
                        
                        ConflictOutput resObj = null;
                        resObj = PrereqAPI.checkConflictAgainstOH(oracleHomePath, oneOffEntries);
                        oResult = parseConflictOutput(resObj);
                    }
                    catch (Exception e)
                    {
                        OiixException oe = new OiixException( e );
                        oResult = OipcrResult.getNotExecutedResult( oe );
                        return oResult;
                    }

                }
                else
                {
                  // OPATCH_PATCH_LOCATION is read only in this branch, after the directory and
                  // list inputs were found empty.
                  OiisVariable      oVarPatchLoc     = oContext.getVariable( "OPATCH_PATCH_LOCATION" );
                  String patchLoc[] = new String[1];
                  patchLoc[0]  = (String) oVarPatchLoc.getValue();
                  OneOffEntry[] oneOffs = new OneOffEntry[1];
                  try {
                      OPatchACL.setOracleHome(new OPatchChecks(), oracleHomePath);
                      ConflictOutput resObj = null;
                      // A composite location goes through three steps before the conflict check:
                      // read its sub-patches, drop those GetNonIdenticalPatch filters out against
                      // the home, and combine the rest with PQSession.createCombinedComposite.
                      if (PQSession.isComposite(patchLoc[0]))
                      {
                        OneOffEntry[] oneOffEntries = new OneOffEntry[0];
                        oneOffEntries = PQSession.getSubPatches(patchLoc[0], oracleHomePath);
                        oneOffEntries =   CompositePatchObject.GetNonIdenticalPatch(oneOffEntries, oracleHomePath);
                        oneOffEntries = PQSession.createCombinedComposite(oneOffEntries);
                        resObj = PrereqAPI.checkConflictAgainstOH(oracleHomePath, oneOffEntries);
                      }
                      else
                      {
                        // A plain location is loaded and checked as a single one-off entry.
                        PatchObject pObj = PatchObject.getInstance(patchLoc[0]);
                        oneOffs[0] = pObj.toOneOffEntry(oracleHomePath);
                        resObj = PrereqAPI.checkConflictAgainstOH(oracleHomePath, oneOffs);
                      }
                      oResult = parseConflictOutput(resObj);
                  }
                  catch (Exception e)
                  {
                      OiixException oe = new OiixException( e );
                      oResult = OipcrResult.getNotExecutedResult( oe );
                      return oResult;
                  }
                }
            }
            catch( OipckKnowledgeSourceException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
                return oResult;
            }
            catch( OipckUnknownKnowledgeSourceException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
                return oResult;
            }
            catch( OipckUnknownBuilderException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
                return oResult;
            }
        }
        else {
          OipcrExecuteRuleException oe =
            new OipcrExecuteRuleException( "OUI-15042",
                                           OiixResourceBundle.getString( "oracle.sysman.oip.oipc.oipcr.resources.OipcrRuntimeRes", "OUI-15042") );
            oResult = OipcrResult.getNotExecutedResult( oe );
            return oResult;
          }

        return oResult;
    }

    /**
     * Runs PrereqAPI.checkCentralInventoryLocation on the location string returned by
     * OiipgPropertyLoader.getLocationFileLoc for the Unix pointer-file location.
     */
    public static OipcrIResult checkCentralInventoryLocation( OipcrIRulesEngine oRulesEngine, String refFile )
    {
        OipcrIResult oResult    = OipcrResult.NOT_EXECUTED_RESULT;

        System.setProperty("oracle.opatch.opatchprereq.calledFromOUI", "true");
        getAndSetInvPtrLoc();

        if( oRulesEngine != null )
        {
            try
            {
                // knowledge sources
                OiisVariableOwner oContext = (OiisVariableOwner) oRulesEngine.getKnowledgeSource( "sessioncontext" );

                // extract session variables
                OiisVariable      oVarOracleHome     = oContext.getVariable( "ORACLE_HOME" );
                String            oracleHomePath  = (String) oVarOracleHome.getValue();

                Class oiipgPropertyLoader = null;
                Method getLocationFileLocMethod = null;
                String centralInvLoc = null;
                // resolve the central inventory location through the property loader, looked up reflectively
                try
                {
                    // The class and its getLocationFileLoc(String) method are found by name, and
                    // the method is called on a new instance made with the no-argument
                    // constructor.
                    oiipgPropertyLoader = Class.forName("oracle.sysman.oii.oiip.oiipg.OiipgPropertyLoader");
                    getLocationFileLocMethod = oiipgPropertyLoader.getMethod("getLocationFileLoc", new Class[]{String.class});
                    // The argument comes from the static getUnixPtrFileLoc, and the invoked
                    // method's return value is turned into a String with toString before the
                    // prereq call.
                    centralInvLoc = getLocationFileLocMethod.invoke(oiipgPropertyLoader.newInstance(), new Object[]{OiipgPropertyLoader.getUnixPtrFileLoc()}).toString();
                    PrereqResult resObj = PrereqAPI.checkCentralInventoryLocation(centralInvLoc);
                    oResult = parsePrereqResult(resObj);
                }
                catch ( ClassNotFoundException e)
                {
                  // Each reflective failure is wrapped in OiixException and reported as not
                  // executed, so a missing class or method does not abort the engine run.
                  oResult = OipcrResult.getNotExecutedResult(new OiixException(e));
                }
                catch ( NoSuchMethodException e)
                {
                  oResult = OipcrResult.getNotExecutedResult(new OiixException(e));
                }
                catch ( InstantiationException e)
                {
                  oResult = OipcrResult.getNotExecutedResult(new OiixException(e));
                }
                catch ( IllegalAccessException e)
                {
                  oResult = OipcrResult.getNotExecutedResult(new OiixException(e));
                }
                catch ( InvocationTargetException e)
                {
                  oResult = OipcrResult.getNotExecutedResult(new OiixException(e));
              }

            }
            catch( OipckKnowledgeSourceException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
            }
            catch( OipckUnknownKnowledgeSourceException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
            }
            catch( OipckUnknownBuilderException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
            }
        }
        else {
          OipcrExecuteRuleException oe =
            new OipcrExecuteRuleException( "OUI-15042",
                                           OiixResourceBundle.getString( "oracle.sysman.oip.oipc.oipcr.resources.OipcrRuntimeRes", "OUI-15042") );
            oResult = OipcrResult.getNotExecutedResult( oe );
          }

        return oResult;
    }

    /**
     * Runs PrereqAPI.checkOraInstLocation on the Unix pointer-file location from
     * OiipgPropertyLoader, except on the platform id tested below, where it returns at once.
     */
    public static OipcrIResult checkOraInstLocation( OipcrIRulesEngine oRulesEngine, String refFile )
    {
        OipcrIResult oResult    = OipcrResult.NOT_EXECUTED_RESULT;

        System.setProperty("oracle.opatch.opatchprereq.calledFromOUI", "true");
        getAndSetInvPtrLoc();

        // the check is skipped on platform id -3
            int curPlatId = OiixPlatform.getCurrentPlatform();
        if  ( curPlatId  == -3 )
        {
            // This test comes before the rules-engine test, so on that platform the bare
            // NOT_EXECUTED_RESULT is returned even when the engine is null.
            return oResult;
        }

        if( oRulesEngine != null )
        {
            try
            {
                // knowledge sources
                OiisVariableOwner oContext = (OiisVariableOwner) oRulesEngine.getKnowledgeSource( "sessioncontext" );

                // extract session variables
                OiisVariable      oVarOracleHome     = oContext.getVariable( "ORACLE_HOME" );
                String            oracleHomePath  = (String) oVarOracleHome.getValue();

                // The pointer-file location comes from OiipgPropertyLoader, not from the session,
                // and it is the only input given to PrereqAPI here.
                String oraInstLocation = OiipgPropertyLoader.getUnixPtrFileLoc();
                PrereqResult resObj = PrereqAPI.checkOraInstLocation(oraInstLocation);
                oResult = parsePrereqResult(resObj);

            }
            catch( OipckKnowledgeSourceException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
            }
            catch( OipckUnknownKnowledgeSourceException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
            }
            catch( OipckUnknownBuilderException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
            }
        }
        else {
          OipcrExecuteRuleException oe =
            new OipcrExecuteRuleException( "OUI-15042",
                                           OiixResourceBundle.getString( "oracle.sysman.oip.oipc.oipcr.resources.OipcrRuntimeRes", "OUI-15042") );
            oResult = OipcrResult.getNotExecutedResult( oe );
          }

        return oResult;
    }

    /**
     * Runs PrereqAPI.checkRACNodeList for ORACLE_HOME after optionally registering a node list
     * from OPATCH_REMOTE_NODES with OPatchACL.
     */
    public static OipcrIResult checkRACNodeList( OipcrIRulesEngine oRulesEngine, String refFile )
    {
        OipcrIResult oResult    = OipcrResult.NOT_EXECUTED_RESULT;

        System.setProperty("oracle.opatch.opatchprereq.calledFromOUI", "true");
        getAndSetInvPtrLoc();

        if( oRulesEngine != null )
        {
            try
            {
                // knowledge sources
                OiisVariableOwner oContext = (OiisVariableOwner) oRulesEngine.getKnowledgeSource( "sessioncontext" );

                // extract session variables
                OiisVariable      oVarOracleHome     = oContext.getVariable( "ORACLE_HOME" );
                String            oracleHomePath  = (String) oVarOracleHome.getValue();

                OiisVariable oVarRemoteNodes = oContext.getVariable("OPATCH_REMOTE_NODES");
                String remoteNodes = (String) oVarRemoteNodes.getValue();
                // A null or empty node variable leaves OPatchACL's node list as earlier calls set
                // it.
                if (remoteNodes != null && ! remoteNodes.equals(""))
                {
                    // Nodes are split on commas without trimming. Example: "n1, n2" gives ["n1", "
                    // n2"]. Trailing empty strings are dropped, so "n1,n2," gives ["n1", "n2"].
                    String[] nodes = remoteNodes.split(",");
                    try
                    {
                              OPatchACL.setUserSuppliedRemoteNodes(new OPatchChecks(), nodes);
                    }
                    catch (IllegalAccessException e)
                    {
                        // If the node list cannot be registered, the check is not run and the
                        // exception is the reported cause.
                        OiixException oe = new OiixException( e );
                        oResult = OipcrResult.getNotExecutedResult( oe );
                        return oResult;

                    }
                }

                //call prereq
                PrereqResult resObj = PrereqAPI.checkRACNodeList(oracleHomePath);
                oResult = parsePrereqResult(resObj);
            }
            catch( OipckKnowledgeSourceException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
                return oResult;
            }
            catch( OipckUnknownKnowledgeSourceException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
                return oResult;
            }
            catch( OipckUnknownBuilderException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
                return oResult;
            }
        }
        else {
          OipcrExecuteRuleException oe =
            new OipcrExecuteRuleException( "OUI-15042",
                                           OiixResourceBundle.getString( "oracle.sysman.oip.oipc.oipcr.resources.OipcrRuntimeRes", "OUI-15042") );
            oResult = OipcrResult.getNotExecutedResult( oe );
            return oResult;
          }

        return oResult;
    }

    /**
     * Runs PrereqAPI.checkForCRSHomeIfRAC for ORACLE_HOME, registering the user-supplied node list
     * first in the same way as checkRACNodeList.
     */
    public static OipcrIResult checkForCRSHomeIfRAC( OipcrIRulesEngine oRulesEngine, String refFile )
    {
        OipcrIResult oResult    = OipcrResult.NOT_EXECUTED_RESULT;

        System.setProperty("oracle.opatch.opatchprereq.calledFromOUI", "true");
        getAndSetInvPtrLoc();

        if( oRulesEngine != null )
        {
            try
            {
                // knowledge sources
                OiisVariableOwner oContext = (OiisVariableOwner) oRulesEngine.getKnowledgeSource( "sessioncontext" );

                // extract session variables
                OiisVariable      oVarOracleHome     = oContext.getVariable( "ORACLE_HOME" );
                String            oracleHomePath  = (String) oVarOracleHome.getValue();

                OiisVariable oVarRemoteNodes = oContext.getVariable("OPATCH_REMOTE_NODES");
                String remoteNodes = (String) oVarRemoteNodes.getValue();
                if (remoteNodes != null && ! remoteNodes.equals(""))
                {
                    // Comma split with no trimming, so spaces after commas stay part of the node
                    // names passed to OPatchACL.
                    String[] nodes = remoteNodes.split(",");
                    try
                    {
                              OPatchACL.setUserSuppliedRemoteNodes(new OPatchChecks(), nodes);
                    }
                    catch (IllegalAccessException e)
                    {
                        OiixException oe = new OiixException( e );
                        oResult = OipcrResult.getNotExecutedResult( oe );
                        return oResult;

                    }
                }

                //call prereq
                PrereqResult resObj = PrereqAPI.checkForCRSHomeIfRAC(oracleHomePath);
                // The result depends on the node list registered above, or on a list left by an
                // earlier check when this session gave none.
                oResult = parsePrereqResult(resObj);
            }
            catch( OipckKnowledgeSourceException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
                return oResult;
            }
            catch( OipckUnknownKnowledgeSourceException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
                return oResult;
            }
            catch( OipckUnknownBuilderException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
                return oResult;
            }
        }
        else {
          OipcrExecuteRuleException oe =
            new OipcrExecuteRuleException( "OUI-15042",
                                           OiixResourceBundle.getString( "oracle.sysman.oip.oipc.oipcr.resources.OipcrRuntimeRes", "OUI-15042") );
            oResult = OipcrResult.getNotExecutedResult( oe );
            return oResult;
          }

        return oResult;
    }

    /**
     * Runs PrereqAPI.checkRemoteCommandInvocable for ORACLE_HOME after registering any
     * OPATCH_REMOTE_NODES list with OPatchACL.
     */
    public static OipcrIResult checkRemoteCommandInvocable( OipcrIRulesEngine oRulesEngine, String refFile )
    {
        OipcrIResult oResult    = OipcrResult.NOT_EXECUTED_RESULT;

        System.setProperty("oracle.opatch.opatchprereq.calledFromOUI", "true");
        getAndSetInvPtrLoc();

        if( oRulesEngine != null )
        {
            try
            {
                // knowledge sources
                OiisVariableOwner oContext = (OiisVariableOwner) oRulesEngine.getKnowledgeSource( "sessioncontext" );

                // extract session variables
                OiisVariable      oVarOracleHome     = oContext.getVariable( "ORACLE_HOME" );
                String            oracleHomePath  = (String) oVarOracleHome.getValue();

                OiisVariable oVarRemoteNodes = oContext.getVariable("OPATCH_REMOTE_NODES");
                String remoteNodes = (String) oVarRemoteNodes.getValue();
                if (remoteNodes != null && ! remoteNodes.equals(""))
                {
                    // Each comma-separated piece becomes one node name as written, so empty pieces
                    // between commas are kept as empty names.
                    String[] nodes = remoteNodes.split(",");
                    try
                    {
                              OPatchACL.setUserSuppliedRemoteNodes(new OPatchChecks(), nodes);
                    }
                    catch (IllegalAccessException e)
                    {
                        OiixException oe = new OiixException( e );
                        oResult = OipcrResult.getNotExecutedResult( oe );
                        return oResult;

                    }
                }

                //call prereq
                PrereqResult resObj = PrereqAPI.checkRemoteCommandInvocable(oracleHomePath);
                // The remote-command result is converted with the usual status mapping.
                oResult = parsePrereqResult(resObj);
            }
            catch( OipckKnowledgeSourceException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
                return oResult;
            }
            catch( OipckUnknownKnowledgeSourceException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
                return oResult;
            }
            catch( OipckUnknownBuilderException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
                return oResult;
            }
        }
        else {
          OipcrExecuteRuleException oe =
            new OipcrExecuteRuleException( "OUI-15042",
                                           OiixResourceBundle.getString( "oracle.sysman.oip.oipc.oipcr.resources.OipcrRuntimeRes", "OUI-15042") );
            oResult = OipcrResult.getNotExecutedResult( oe );
            return oResult;
          }

        return oResult;
    }

    /**
     * Runs PrereqAPI.checkRemoteCopyAndRemove for ORACLE_HOME after registering any
     * OPATCH_REMOTE_NODES list with OPatchACL.
     */
    public static OipcrIResult checkRemoteCopyAndRemove( OipcrIRulesEngine oRulesEngine, String refFile )
    {
        OipcrIResult oResult    = OipcrResult.NOT_EXECUTED_RESULT;

        System.setProperty("oracle.opatch.opatchprereq.calledFromOUI", "true");
        getAndSetInvPtrLoc();

        if( oRulesEngine != null )
        {
            try
            {
                // knowledge sources
                OiisVariableOwner oContext = (OiisVariableOwner) oRulesEngine.getKnowledgeSource( "sessioncontext" );

                // extract session variables
                OiisVariable      oVarOracleHome     = oContext.getVariable( "ORACLE_HOME" );
                String            oracleHomePath  = (String) oVarOracleHome.getValue();

                OiisVariable oVarRemoteNodes = oContext.getVariable("OPATCH_REMOTE_NODES");
                String remoteNodes = (String) oVarRemoteNodes.getValue();
                if (remoteNodes != null && ! remoteNodes.equals(""))
                {
                    // The same untrimmed comma split as the other node-based checks.
                    String[] nodes = remoteNodes.split(",");
                    try
                    {
                              OPatchACL.setUserSuppliedRemoteNodes(new OPatchChecks(), nodes);
                    }
                    catch (IllegalAccessException e)
                    {
                        OiixException oe = new OiixException( e );
                        oResult = OipcrResult.getNotExecutedResult( oe );
                        return oResult;

                    }
                }

                //call prereq
                PrereqResult resObj = PrereqAPI.checkRemoteCopyAndRemove(oracleHomePath);
                // The copy-and-remove outcome is converted with the usual status mapping.
                oResult = parsePrereqResult(resObj);
            }
            catch( OipckKnowledgeSourceException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
                return oResult;
            }
            catch( OipckUnknownKnowledgeSourceException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
                return oResult;
            }
            catch( OipckUnknownBuilderException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
                return oResult;
            }
        }
        else {
          OipcrExecuteRuleException oe =
            new OipcrExecuteRuleException( "OUI-15042",
                                           OiixResourceBundle.getString( "oracle.sysman.oip.oipc.oipcr.resources.OipcrRuntimeRes", "OUI-15042") );
            oResult = OipcrResult.getNotExecutedResult( oe );
            return oResult;
          }

        return oResult;
    }

    /**
     * Reports whether the patch IDs in OPATCH_PATCH_ID are installed in the home, using
     * PrereqAPI.checkInstalledOneOffs.
     */
    public static OipcrIResult checkInstalledOneOffs( OipcrIRulesEngine oRulesEngine, String refFile )
    {
        OipcrIResult oResult    = OipcrResult.NOT_EXECUTED_RESULT;

        System.setProperty("oracle.opatch.opatchprereq.calledFromOUI", "true");
        getAndSetInvPtrLoc();

        if( oRulesEngine != null )
        {
            try
            {
                // knowledge sources
                OiisVariableOwner oContext = (OiisVariableOwner) oRulesEngine.getKnowledgeSource( "sessioncontext" );

                // extract session variables
                OiisVariable      oVarOracleHome     = oContext.getVariable( "ORACLE_HOME" );
                String            oracleHomePath  = (String) oVarOracleHome.getValue();

                OiisVariable      oVarPatchIDs    = oContext.getVariable( "OPATCH_PATCH_ID" );
                String            patchID  = (String) oVarPatchIDs.getValue();

                // Comma tokenizing skips empty pieces and trims each ID, so "5 , 6" gives ["5",
                // "6"].
                StringTokenizer st = new StringTokenizer(patchID, ",");
                String [] patchIDs = new String[st.countTokens()];

                int i = 0;
                while (st.hasMoreTokens())
                {
                    String str = st.nextToken();
                    patchIDs[i++] = str.trim();
                }

                // Passed in for the API to fill. Only the returned PrereqResult is turned into the
                // engine result.
                Vector installedPatchIDs = new Vector();
                Vector notInstalledPatchIDs = new Vector();

                PrereqResult resObj = PrereqAPI.checkInstalledOneOffs(oracleHomePath, patchIDs, installedPatchIDs, notInstalledPatchIDs);
                oResult = parsePrereqResult(resObj);

            }
            catch( OipckKnowledgeSourceException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
            }
            catch( OipckUnknownKnowledgeSourceException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
            }
            catch( OipckUnknownBuilderException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
            }
        }
        else {
          OipcrExecuteRuleException oe =
            new OipcrExecuteRuleException( "OUI-15042",
                                           OiixResourceBundle.getString( "oracle.sysman.oip.oipc.oipcr.resources.OipcrRuntimeRes", "OUI-15042") );
            oResult = OipcrResult.getNotExecutedResult( oe );
          }

        return oResult;
    }

    /**
     * Runs PrereqAPI.checkActiveServices for the session's ORACLE_HOME. It takes no patch inputs.
     */
    public static OipcrIResult checkActiveServices( OipcrIRulesEngine oRulesEngine, String refFile )
    {
        OipcrIResult oResult    = OipcrResult.NOT_EXECUTED_RESULT;

        System.setProperty("oracle.opatch.opatchprereq.calledFromOUI", "true");
        getAndSetInvPtrLoc();

        if( oRulesEngine != null )
        {
            try
            {
                // knowledge sources
                OiisVariableOwner oContext = (OiisVariableOwner) oRulesEngine.getKnowledgeSource( "sessioncontext" );

                // extract session variables
                OiisVariable      oVarOracleHome     = oContext.getVariable( "ORACLE_HOME" );
                String            oracleHomePath  = (String) oVarOracleHome.getValue();

                PrereqResult res = PrereqAPI.checkActiveServices(oracleHomePath);
                // The active-services outcome is converted with the usual status mapping.
                oResult = parsePrereqResult(res);
            }
            catch( OipckKnowledgeSourceException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
            }
            catch( OipckUnknownKnowledgeSourceException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
            }
            catch( OipckUnknownBuilderException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
            }
        }
        else {
          OipcrExecuteRuleException oe =
            new OipcrExecuteRuleException( "OUI-15042",
                                           OiixResourceBundle.getString( "oracle.sysman.oip.oipc.oipcr.resources.OipcrRuntimeRes", "OUI-15042") );
            oResult = OipcrResult.getNotExecutedResult( oe );
          }

        return oResult;
    }

    /**
     * Runs PrereqAPI.checkApplicableProduct on each selected patch and merges the results. It does
     * not expand composites; it only requires that at most one composite be present, and it loads
     * each listed directory as a patch.
     */
    public static OipcrIResult checkApplicableProduct(OipcrIRulesEngine oRulesEngine, String refFile)
    {
        OipcrIResult oResult = OipcrResult.NOT_EXECUTED_RESULT;

        System.setProperty("oracle.opatch.opatchprereq.calledFromOUI", "true");

        getAndSetInvPtrLoc();

        if ( oRulesEngine != null )
        {
            try
            {
                // knowledge sources
                OiisVariableOwner oContext = (OiisVariableOwner)oRulesEngine.getKnowledgeSource( "sessioncontext" );

                // extract session variables
                OiisVariable oVarOracleHome = oContext.getVariable( "ORACLE_HOME" );
                String oracleHomePath = (String) oVarOracleHome.getValue();
                OiisVariable oVarPatchLoc = oContext.getVariable( "OPATCH_PATCH_LOCATION" );
                String patchLocation = (String) oVarPatchLoc.getValue();
                OiisVariable oVarPatchBaseDir = oContext.getVariable( "OPATCH_PATCH_BASE_DIR" );
                String patchBaseDir = (String) oVarPatchBaseDir.getValue();
                OiisVariable oVarPatchList = oContext.getVariable( "OPATCH_PATCH_BASE_FILE" );
                String patchList = (String) oVarPatchList.getValue();

                // call prereq
                PatchObject[] pObjs = null;

                if ( patchBaseDir != null && ! patchBaseDir.equals("") )
                {
                  try
                  {
                    File patchDir = new File(patchBaseDir);
                    FilenameFilter myFilter = new filterFiles();
                    String[] patchLocs = patchDir.list(myFilter);
                    java.util.Arrays.sort(patchLocs);
                    // Sized from the raw listing, which is also the final count, because this
                    // method does not expand composites.
                    pObjs = new PatchObject[patchLocs.length];

                    for (int i = 0; i < patchLocs.length; i++)
                    {
                      String patchLoc =  patchBaseDir + File.separator + patchLocs[i];
                      patchLocs[i] = patchLoc;
                    }

                    // check if more than one comp dirs
                    PQSession.allowOnlyOneComposite(patchLocs);

                    // Every sorted entry is loaded as a patch, including a composite directory
                    // itself.
                    for (int i = 0; i < patchLocs.length; i++)
                    {
                      String patchLoc = patchLocs[i];
                      PatchObject pObj = PatchObject.getInstance(patchLoc);
                      pObjs[i] = pObj;
                    }

                  }
                  catch (Exception e)
                  {
                    // A loading failure sets a not-executed result here, but pObjs may still be
                    // null when the execute step below runs, and that step's catch then replaces
                    // this result.
                    OiixException oe = new OiixException( e );
                    oResult = OipcrResult.getNotExecutedResult( oe );
                  }
                }
                else if ( patchList != null && ! patchList.equals("") )
                {
                  try
                  {
                    String[] patchLocs = null;
                    File patchFile = new File(patchList);

                    FileReader fr =new FileReader(patchFile);
                    BufferedReader br = new BufferedReader(fr);

                    // Reads the list file line by line as written, without parseBaseFile, so plain
                    // directories are not expanded and blank lines are kept as entries.
                    ArrayList al = new ArrayList();
                      
                    String line = br.readLine();
                    while (line != null)
                    {
                      al.add(line);
                      line = br.readLine();
                    }

                    // Copies the lines into an array so the composite rule can be applied before
                    // loading.
                    patchLocs = new String[al.size()];
                    al.toArray(patchLocs);

                    // check if more than one comp dirs
                    PQSession.allowOnlyOneComposite(patchLocs);
                        
                    // One patch object per line, in file order.
                    pObjs = new PatchObject[patchLocs.length];

                    for (int i = 0; i < patchLocs.length; i++)
                    {
                      PatchObject pObj = PatchObject.getInstance(patchLocs[i]);
                      pObjs[i] = pObj;
                    }
                  }
                  catch (Exception e)
                  {
                    OiixException oe = new OiixException( e );
                    oResult = OipcrResult.getNotExecutedResult( oe );
                  }
                }
                else // just one patch location
                {
                  String patchLocs[] = new String[1];
                  patchLocs[0] = patchLocation;
                  // A composite location is listed and sorted, and each sub-patch directory is
                  // loaded in turn.
                  if ( PQSession.isComposite(patchLocation) ) // patch location is a comp dir
                  {
                    File patchDir = new File(patchLocation);
                    FilenameFilter myFilter = new filterFiles();
                    patchLocs = patchDir.list(myFilter);
                    java.util.Arrays.sort(patchLocs);
                    for ( int i = 0; i < patchLocs.length; i++ )
                    {
                      String patchLoc =  patchLocation + File.separator + patchLocs[i];
                      patchLocs[i] = patchLoc;
                    }

                    try
                    {
                      pObjs = new PatchObject[patchLocs.length];

                      for ( int i = 0; i < pObjs.length; i++ )
                      {
                        pObjs[i] = PatchObject.getInstance(patchLocs[i]);
                      }
                    }
                    catch (Exception e)
                    {
                        OiixException oe = new OiixException( e );
                        oResult = OipcrResult.getNotExecutedResult( oe );
                    }
                  }
                  else // not a comp dir
                  {
                    try
                    {
                        // A plain location is loaded as a single patch.
                        pObjs = new PatchObject[1];
                        pObjs[0] = PatchObject.getInstance(patchLocs[0]);
                    }
                    catch (Exception e)
                    {
                        OiixException oe = new OiixException( e );
                        oResult = OipcrResult.getNotExecutedResult( oe );
                    }
                  }
                }

                // execute prereq
                try
                {
                    PrereqResult res1 = null;
                    PrereqResult res2 = null;
                    // The home is registered before any applicability check. A failure here is
                    // reported through the catch below.
                    OPatchACL.setOracleHome(new OPatchChecks(), oracleHomePath);
                    // One applicability check per patch, merged with the new result first, as in
                    // checkActiveFilesAndExecutables.
                    for ( int idIter = 0; idIter < pObjs.length; idIter++ )
                    {
                      res1 = PrereqAPI.checkApplicableProduct(oracleHomePath, pObjs[idIter]);

                      // The first result seeds the accumulator. Later ones are merged in front of
                      // it, so the last failing patch's details lead.
                      if ( res2 == null )
                        res2 = res1;
                      else
                        res2 = mergeResultObjs(res1, res2);
                    }

                    // Converts the merged result. With no patches res2 is null and the catch below
                    // reports not-executed.
                    oResult = parsePrereqResult(res2);
                }
                catch (Exception e)
                {
                    OiixException oe = new OiixException( e );
                    oResult = OipcrResult.getNotExecutedResult( oe );
                }
            }
            catch ( OipckKnowledgeSourceException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
            }
            catch ( OipckUnknownKnowledgeSourceException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
            }
            catch ( OipckUnknownBuilderException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
            }
        }
        else
        {
          OipcrExecuteRuleException oe =
            new OipcrExecuteRuleException( "OUI-15042",
                                           OiixResourceBundle.getString( "oracle.sysman.oip.oipc.oipcr.resources.OipcrRuntimeRes", "OUI-15042") );
          oResult = OipcrResult.getNotExecutedResult( oe );
        }

        return oResult;
    }

    /**
     * Resolves and loads the selected patches in the same way as the other patch checks, including
     * composite expansion, but calls no PrereqAPI method. The engine therefore gets the initial
     * NOT_EXECUTED_RESULT, or a not-executed result carrying the exception when loading fails.
     */
    public static OipcrIResult checkPatchInventoryProductMatch(OipcrIRulesEngine oRulesEngine, String refFile)
    {
        OipcrIResult oResult = OipcrResult.NOT_EXECUTED_RESULT;

        System.setProperty("oracle.opatch.opatchprereq.calledFromOUI", "true");

        getAndSetInvPtrLoc();

        if ( oRulesEngine != null )
        {
            try
            {
                // knowledge sources
                OiisVariableOwner oContext = (OiisVariableOwner)oRulesEngine.getKnowledgeSource( "sessioncontext" );

                // extract session variables
                OiisVariable oVarOracleHome = oContext.getVariable( "ORACLE_HOME" );
                String oracleHomePath = (String) oVarOracleHome.getValue();
                OiisVariable oVarPatchLoc = oContext.getVariable( "OPATCH_PATCH_LOCATION" );
                String patchLocation = (String) oVarPatchLoc.getValue();
                OiisVariable oVarPatchBaseDir = oContext.getVariable( "OPATCH_PATCH_BASE_DIR" );
                String patchBaseDir = (String) oVarPatchBaseDir.getValue();
                OiisVariable oVarPatchList = oContext.getVariable( "OPATCH_PATCH_BASE_FILE" );
                String patchList = (String) oVarPatchList.getValue();

                // load the patch objects; no prereq is executed on them
                PatchObject[] pObjs = null;

                if ( patchBaseDir != null && ! patchBaseDir.equals("") )
                {
                  try
                  {
                    File patchDir = new File(patchBaseDir);
                    FilenameFilter myFilter = new filterFiles();
                    String[] patchLocs = patchDir.list(myFilter);
                    java.util.Arrays.sort(patchLocs);
                    for (int i = 0; i < patchLocs.length; i++)
                    {
                      String patchLoc =  patchBaseDir  + File.separator + patchLocs[i];
                      patchLocs[i] = patchLoc;
                    }
                    // Composite expansion runs the same way as in the other base-directory
                    // branches, so loading problems in sub-patches are detected too.
                    patchLocs = handleCompositeCases(patchLocs, patchBaseDir);
                    pObjs = new PatchObject[patchLocs.length];
                    for (int i = 0; i < patchLocs.length; i++)
                    {
                      String patchLoc = patchLocs[i];
                      PatchObject pObj = PatchObject.getInstance(patchLoc);
                      pObjs[i] = pObj;
                    }
                  }
                  catch (Exception e)
                  {
                    OiixException oe = new OiixException( e );
                    // A failure to load any patch is the only way this method's result gains a
                    // cause.
                    oResult = OipcrResult.getNotExecutedResult( oe );
                  }
                }
                else if ( patchList != null && ! patchList.equals("") )
                {
                  try
                  {
                    String[] patchLocs = null;
                    File patchFile = new File(patchList);

                    FileReader fr =new FileReader(patchFile);
                    BufferedReader br = new BufferedReader(fr);
                    patchLocs = parseBaseFile(br);
                    patchLocs = handleCompositeCases(patchLocs, patchBaseDir);

                    pObjs = new PatchObject[patchLocs.length];

                    for (int i = 0; i < patchLocs.length; i++)
                    {
                      PatchObject pObj = PatchObject.getInstance(patchLocs[i]);
                      pObjs[i] = pObj;
                    }
                  }
                  catch (Exception e)
                  {
                    OiixException oe = new OiixException( e );
                    oResult = OipcrResult.getNotExecutedResult( oe );
                  }
                }
                else // just one patch location
                {
                  String patchLocs[] = new String[1];
                  patchLocs[0] = patchLocation;
                  if ( PQSession.isComposite(patchLocation) ) // patch location is a comp dir
                  {
                    try
                    {
                      File patchDir = new File(patchLocation);
                      FilenameFilter myFilter = new filterFiles();
                      patchLocs = patchDir.list(myFilter);
                      java.util.Arrays.sort(patchLocs);

                      // The composite location's sub-patches are listed, prefixed and loaded one
                      // by one.
                      pObjs = new PatchObject[patchLocs.length];
                      for (int i = 0; i < patchLocs.length; i++)
                      {
                        String patchLoc =  patchLocation + File.separator + patchLocs[i];
                        patchLocs[i] = patchLoc;
                        pObjs[i] = PatchObject.getInstance(patchLocs[i]);
                      }
                    }
                    catch (Exception e)
                    {
                      OiixException oe = new OiixException( e );
                      oResult = OipcrResult.getNotExecutedResult( oe );
                    }
                  }
                  else // not a comp dir
                  {
                    try
                    {
                      pObjs = new PatchObject[1];
                      pObjs[0] = PatchObject.getInstance(patchLocs[0]);
                    }
                    catch (Exception e)
                    {
                      OiixException oe = new OiixException( e );
                      oResult = OipcrResult.getNotExecutedResult( oe );
                    }
                  }
                }
            }
            catch ( OipckKnowledgeSourceException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
            }
            catch ( OipckUnknownKnowledgeSourceException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
            }
            catch ( OipckUnknownBuilderException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
            }
        }
        else
        {
          OipcrExecuteRuleException oe =
            new OipcrExecuteRuleException( "OUI-15042",
                                           OiixResourceBundle.getString( "oracle.sysman.oip.oipc.oipcr.resources.OipcrRuntimeRes", "OUI-15042") );
          oResult = OipcrResult.getNotExecutedResult( oe );
        }

        // Unless loading failed, this is still the NOT_EXECUTED_RESULT set at the start.
        return oResult;
    }

    /**
     * Runs PrereqAPI.checkPatchApplyDependents on the selected patches as one-off entries. When
     * OPATCH_PATCH_ID is given it also passes those IDs, which selects a different PrereqAPI
     * overload.
     */
    public static OipcrIResult checkPatchApplyDependents( OipcrIRulesEngine oRulesEngine, String refFile )
    {
        OipcrIResult oResult    = OipcrResult.NOT_EXECUTED_RESULT;

        System.setProperty("oracle.opatch.opatchprereq.calledFromOUI", "true");
        getAndSetInvPtrLoc();

        if( oRulesEngine != null )
        {
            try
            {
                // knowledge sources
                OiisVariableOwner oContext = (OiisVariableOwner) oRulesEngine.getKnowledgeSource( "sessioncontext" );


                // extract session variables
                OiisVariable      oVarOracleHome     = oContext.getVariable( "ORACLE_HOME" );
                String            oracleHomePath  = (String) oVarOracleHome.getValue();
                OiisVariable      oVarPatchLoc     = oContext.getVariable( "OPATCH_PATCH_LOCATION" );
                String            patchLocation  = (String) oVarPatchLoc.getValue();
                OiisVariable      oVarPatchBaseDir     = oContext.getVariable( "OPATCH_PATCH_BASE_DIR" );
                String            patchBaseDir  = (String) oVarPatchBaseDir.getValue();
                OiisVariable      oVarPatchList     = oContext.getVariable( "OPATCH_PATCH_BASE_FILE" );
                String            patchList  = (String) oVarPatchList.getValue();

                // The patch IDs are optional: a missing variable or a null value both leave
                // patchIDs as the empty string.
                String patchIDs = "";
                OiisVariable      oPatchIDs = null;
                try 
                {
                  oPatchIDs = oContext.getVariable( "OPATCH_PATCH_ID" );
                }
                catch (Exception e)
                {
                  oPatchIDs = null;
                }
                
                // A variable that exists but holds null is also turned into the empty string, so
                // the split below only runs on real text.
                if (oPatchIDs != null)
                {
                  patchIDs = (String) oPatchIDs.getValue();
                  if (patchIDs == null)
                    patchIDs = "";
                }
                else
                {
                  patchIDs = "";
                }

                PatchObject[] pObjs = null;

                if (patchBaseDir != null && ! patchBaseDir.equals(""))
                {
                    try {
                        File patchDir = new File(patchBaseDir);
                        FilenameFilter myFilter=new filterFiles();
                        String[] patchLocs = patchDir.list(myFilter);
                        java.util.Arrays.sort(patchLocs);
                        for (int i = 0; i < patchLocs.length; i++)
                        {
                          String patchLoc =  patchBaseDir + File.separator + patchLocs[i];
                          patchLocs[i] = patchLoc;
                        }                        
                        // Composite expansion before loading means that dependents are checked for
                        // each sub-patch.
                        patchLocs = handleCompositeCases(patchLocs, patchBaseDir);
                        pObjs = new PatchObject[patchLocs.length];
                        for (int i = 0; i < patchLocs.length; i++)
                        {
                            String patchLoc = patchLocs[i];
                            PatchObject pObj = PatchObject.getInstance(patchLoc);
                            pObjs[i] = pObj;
                        }
                    }
                    catch (Exception e)
                    {
                        OiixException oe = new OiixException( e );
                        oResult = OipcrResult.getNotExecutedResult( oe );
                    }
                }
                else if (patchList != null && ! patchList.equals(""))
                {
                  try
                  {
                      String[] patchLocs = null;
                      File patchFile = new File(patchList);

                      FileReader fr =new FileReader(patchFile);
                      BufferedReader br = new BufferedReader(fr);
                      // The list file is parsed and expanded like the other list-file branches,
                      // then loaded into pObjs in order.
                      patchLocs = parseBaseFile(br);
                      patchLocs = handleCompositeCases(patchLocs, patchBaseDir);
                      pObjs = new PatchObject[patchLocs.length];
                        for (int i = 0; i < patchLocs.length; i++)
                        {
                            PatchObject pObj = PatchObject.getInstance(patchLocs[i]);
                            pObjs[i] = pObj;
                        }
                    }
                    catch (Exception e)
                    {
                        OiixException oe = new OiixException( e );
                        oResult = OipcrResult.getNotExecutedResult( oe );
                    }
                }
                else
                {
                  String patchLocs[] = new String[1];
                  patchLocs[0] = patchLocation;
                  // A composite location contributes its sorted sub-patches as separate patch
                  // objects.
                  if (PQSession.isComposite(patchLocation))
                  {
                  try {
                      File patchDir = new File(patchLocation);

                      FilenameFilter myFilter=new filterFiles();
                      patchLocs = patchDir.list(myFilter);
                      java.util.Arrays.sort(patchLocs);
                        pObjs = new PatchObject[patchLocs.length];
                        for (int i = 0; i < patchLocs.length; i++)
                        {
                          String patchLoc =  patchLocation + File.separator + patchLocs[i];
                          patchLocs[i] = patchLoc;
                          pObjs[i] = PatchObject.getInstance(patchLocs[i]);
                        }
                    }
                    catch (Exception e)
                    {
                        OiixException oe = new OiixException( e );
                        oResult = OipcrResult.getNotExecutedResult( oe );
                    }
                  }
                  else
                  {
                  // A plain location becomes a one-element patch array.
                  try {
                        pObjs = new PatchObject[1];
                        pObjs[0] = PatchObject.getInstance(patchLocs[0]);
                    }
                    catch (Exception e)
                    {
                        OiixException oe = new OiixException( e );
                        oResult = OipcrResult.getNotExecutedResult( oe );
                    }
                  }
                }
                // Stays empty when no IDs were given, which picks the two-argument call below.
                String[] patchIDList = new String[0];

                if (! patchIDs.equals(""))
                {
                  // Splits on any single whitespace, '|' or ',' character, and the split keeps
                  // empty pieces between separators. Example: "101, 202" gives ["101", "", "202"],
                  // while "," alone gives an empty array, because trailing empty strings are
                  // dropped.
                  patchIDList = patchIDs.split("[\\s|,]");
                }

                try
                {
                    OPatchACL.setOracleHome(new OPatchChecks(), oracleHomePath);
                    // One one-off entry per loaded patch, built against ORACLE_HOME. If pObjs was
                    // never set, the exception here is reported as not executed by the catch
                    // below.
                    OneOffEntry[] oneOffs = new OneOffEntry[pObjs.length];
                    for ( int idIter = 0; idIter <  pObjs.length; idIter++ )
                    {
                        oneOffs[idIter] = pObjs[idIter].toOneOffEntry(oracleHomePath);
                    }

                    PrereqResult resObj = null;
                    // An empty ID list uses the overload without IDs. Otherwise the IDs, empty
                    // pieces included, go to the three-argument overload.
                    if (patchIDList == null || patchIDList.length == 0)
                    {
                      resObj = PrereqAPI.checkPatchApplyDependents(oracleHomePath, oneOffs);
                    }
                    else
                    {
                      resObj = PrereqAPI.checkPatchApplyDependents(oracleHomePath, oneOffs, patchIDList);
                    }
                    oResult = parsePrereqResult(resObj);
                }
                catch (Exception e)
                {
                    OiixException oe = new OiixException( e );
                    oResult = OipcrResult.getNotExecutedResult( oe );
                }
            }
            catch( OipckKnowledgeSourceException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
            }
            catch( OipckUnknownKnowledgeSourceException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
            }
            catch( OipckUnknownBuilderException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
            }
        }
        else {
          OipcrExecuteRuleException oe =
            new OipcrExecuteRuleException( "OUI-15042",
                                           OiixResourceBundle.getString( "oracle.sysman.oip.oipc.oipcr.resources.OipcrRuntimeRes", "OUI-15042") );
            oResult = OipcrResult.getNotExecutedResult( oe );
          }

        return oResult;
    }

    /**
     * Runs PrereqAPI.checkPatchRollbackDependents on the installed patches named by
     * OPATCH_PATCH_ID. Unlike checkRollbackable, it returns only the dependents result and does
     * not merge the installed-patch lookup.
     */
    public static OipcrIResult checkPatchRollbackDependents( OipcrIRulesEngine oRulesEngine, String refFile )
    {
        OipcrIResult oResult    = OipcrResult.NOT_EXECUTED_RESULT;

        System.setProperty("oracle.opatch.opatchprereq.calledFromOUI", "true");
        getAndSetInvPtrLoc();

        if( oRulesEngine != null )
        {
            try
            {
                PrereqResult pRes = null;

                // knowledge sources
                OiisVariableOwner oContext = (OiisVariableOwner) oRulesEngine.getKnowledgeSource( "sessioncontext" );

                // extract session variables
                OiisVariable      oVarOracleHome    = oContext.getVariable( "ORACLE_HOME" );
                String            oracleHomePath = (String) oVarOracleHome.getValue();
                OiisVariable      oVarPatchID    = oContext.getVariable( "OPATCH_PATCH_ID" );
                String            patchID        = (String) oVarPatchID.getValue();

                // call prereq
                StringTokenizer st = new StringTokenizer(patchID, ",");
                String [] patchIDs = new String[st.countTokens()];

                int i = 0;
                while (st.hasMoreTokens())
                {
                    String str = st.nextToken();
                    patchIDs[i++] = str.trim();
                }

                Vector notInstalledPatchIDs = new Vector();
                Vector installedPatchIDs = new Vector();

                // Splits the requested IDs into installed and not-installed vectors before the
                // dependent check.
                pRes = PrereqAPI.checkInstalledOneOffs(oracleHomePath, patchIDs, installedPatchIDs, notInstalledPatchIDs);

                if (pRes.getResult() == PrereqResult.ExecuteStatus.FAILED)
                {
                  if (installedPatchIDs.size() == 0)
                  {
                      // With no requested patch installed there is nothing to roll back, so the
                      // check is not executed.
                      OiixException oe = new OiixException( "None of the given patches are present in the Oracle Home.");
                      oResult = OipcrResult.getNotExecutedResult( oe );
                      return oResult;
                  }
                  // At least one ID is installed here, so pRes is changed to PASSED. pRes is not
                  // used after this point except in the NOT_EXECUTED branch.
                  if (installedPatchIDs.size() == 0)
                  {
                    pRes.setResult(PrereqResult.ExecuteStatus.FAILED);
                  }
                  else
                  {
                    pRes.setResult(PrereqResult.ExecuteStatus.PASSED);
                  }
                }
                else if (pRes.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED)
                {
                    // A lookup that could not run ends the check with that result.
                    oResult = parsePrereqResult(pRes);
                    return oResult;
                }

                try {
                    OPatchACL.setOracleHome(new OPatchChecks(), oracleHomePath);
                    // Only the installed IDs are passed on, in the order the lookup returned them.
                    String[] oneOffIDs = new String[installedPatchIDs.size()];
                    for (int idIter = 0; idIter < installedPatchIDs.size(); idIter++)
                    {
                        oneOffIDs[idIter] = (String) installedPatchIDs.get(idIter);
                    }
                    // The dependents check takes plain IDs, not patch objects, so nothing is
                    // loaded from the inventory here.
                    PrereqResult resObj = PrereqAPI.checkPatchRollbackDependents(oracleHomePath, oneOffIDs);
                    oResult = parsePrereqResult(resObj);

                }
                catch (Exception e)
                {
                    OiixException oe = new OiixException( e );
                    oResult = OipcrResult.getNotExecutedResult( oe );
                    return oResult;
                }
            }
            catch( OipckKnowledgeSourceException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
                return oResult;
            }
            catch( OipckUnknownKnowledgeSourceException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
                return oResult;
            }
            catch( OipckUnknownBuilderException e )
            {
                oResult = OipcrResult.getNotExecutedResult( e );
                return oResult;
            }
        }
        else {
          OipcrExecuteRuleException oe =
            new OipcrExecuteRuleException( "OUI-15042",
                                           OiixResourceBundle.getString( "oracle.sysman.oip.oipc.oipcr.resources.OipcrRuntimeRes", "OUI-15042") );
            oResult = OipcrResult.getNotExecutedResult( oe );
            return oResult;
          }

        return oResult;
    }


  /**
   * Returns the path of the single composite patch among patchLocs, or "" when there is none or
   * phBaseDir is itself composite. PQSession.allowOnlyOneComposite does the search, so its rules
   * on several composites apply here too.
   */
  public static String getCompositeLocation(String[] patchLocs, String phBaseDir) throws FileNotFoundException, IOException
  {
    String output = "";
    // A composite base directory means that its subdirectories are already sub-patches, so there
    // is no separate composite entry to report.
    if (! PQSession.isComposite(phBaseDir))
    {
        // A null return means that no composite was found, and the method then returns "".
        String compositeLoc = PQSession.allowOnlyOneComposite(patchLocs);
        if (compositeLoc != null)
        {
          output = compositeLoc;
        }
    }
    return output;
  }

    /**
     * Replaces the one composite patch path in patchLocs with the paths of its sub-patch
     * directories. Example: ["/b/p1", "/b/c", "/b/p2"], with c holding s2 and s1, gives ["/b/p1",
     * "/b/p2", "/b/c/s1", "/b/c/s2"]. When phBaseDir is composite or no composite is found, the
     * same array is returned unchanged.
     */
    public static String[] handleCompositeCases(String[] patchLocs, String phBaseDir) throws FileNotFoundException, IOException
    {
      // only when the base dir itself is not a composite patch
      String compositeLoc = null;
        if (! PQSession.isComposite(phBaseDir))
        {
            // The search works on the full paths in patchLocs, so callers must prefix entries with
            // their directory before calling.
            compositeLoc = PQSession.allowOnlyOneComposite(patchLocs);

            if (compositeLoc != null)
            {
                File patchDir;
                String[] compPatchLocs = new String[0];
                ArrayList newPatchLocs = new ArrayList();

                patchDir = new File(compositeLoc);
                FilenameFilter myFilter = new filterFiles();
                // Only subdirectories of the composite are kept, through filterFiles, and sorting
                // puts the sub-patches in name order.
                compPatchLocs = patchDir.list(myFilter);
                java.util.Arrays.sort(compPatchLocs);
                for (int i = 0; compPatchLocs != null && i < compPatchLocs.length; i++)
                {
                    String subPatchLoc = compositeLoc + File.separator + compPatchLocs[i];
                    compPatchLocs[i] = subPatchLoc;
                }

                // remove composite patch from the array
                for (int i = 0; patchLocs != null && i < patchLocs.length; i++)
                {
                    // Removal uses exact string equality, so the composite entry must match the
                    // path returned by allowOnlyOneComposite character for character.
                    if (! patchLocs[i].equals(compositeLoc))
                    {
                       newPatchLocs.add(patchLocs[i]);
                    }
                }
                //add the composite subpatches
                for (int i = 0; compPatchLocs != null && i < compPatchLocs.length; i++)
                {
                  // Sub-patches are appended after every remaining plain patch, which is why
                  // callers see plain patches first.
                  newPatchLocs.add(compPatchLocs[i]);
                }
                patchLocs = new String[newPatchLocs.size()];
                newPatchLocs.toArray(patchLocs);
            }
        }
        // A new array is returned only when a composite was expanded. Otherwise it is the caller's
        // own array.
        return patchLocs;

    }


    /**
     * Reads a patch list, one path per line, and returns the paths to check. Lines naming a patch
     * or a composite are kept as written. A line naming some other existing directory is replaced
     * by its immediate subdirectories, and any other line is dropped.
     */
    public static String[] parseBaseFile(BufferedReader br) throws IOException
    {
        String [] patchLocs = new String[0];
        ArrayList al = new ArrayList();
        String line = br.readLine();
        while (line != null)
        {
            String loc = line;
            // Both tests come from PQSession. A line passing either one is kept without checking
            // that it exists.
            boolean isValidPatchLoc = PQSession.isValidPatchLoc(loc);
            boolean isComposite = PQSession.isComposite(loc);
            if (!isValidPatchLoc && !isComposite)
            {
                File pDir = new File(line);
                if  (pDir != null &&
                        pDir.exists() &&
                        pDir.isDirectory())
                {
                    // Example: the line "/stage", holding directory p1 and file notes.txt, adds
                    // only "/stage/p1". Entries come in File.list order, which is not sorted here.
                    String [] subDirs = pDir.list();
                    for (int i = 0; subDirs != null && i < subDirs.length; i++)
                    {
                        String entry = subDirs[i];
                        String eachSubEntry = loc + File.separator +  entry;
                        File eachEntry = new File(eachSubEntry);
                        // Plain files inside an expanded directory are skipped, so only candidate
                        // patch directories are added.
                        if ( eachEntry.isDirectory() )
                        {
                            al.add(eachSubEntry);
                        }
                    }
                }
            }
            else
            {
                // The line is kept exactly, with no trimming, so spaces around a path become part
                // of it.
                al.add(line);
            }
            line = br.readLine();
        }
        patchLocs = new String[al.size()];
        al.toArray(patchLocs);
        return patchLocs;
    }

  /**
   * Accepts a directory entry only if it is itself a directory. Every listing in this class uses
   * it to treat subdirectories as patch or sub-patch candidates.
   */
  static class filterFiles implements FilenameFilter
  {
    /**
     * Rebuilds the entry's path from the canonical path of its parent and tests that path, so
     * links in the parent are resolved before the check.
     */
    @Override
    public boolean accept(File dir, String name)
    {

      String path = "";
      try
      {
        // If the canonical path cannot be found, path stays "", and the test runs on
        // File.separator plus name. Example: name "p1" is then tested as "/p1" with a Unix-style
        // separator.
        path = dir.getCanonicalPath();

      }
      catch(Exception e)
      {

      }
      StringBuffer fullPath = new StringBuffer(path);
      fullPath.append(File.separator);
      fullPath.append(name);
      File f = new File(fullPath.toString());
      // Plain files, and names that do not exist at the rebuilt path, are rejected.
      if (f.isDirectory())
      {
        return true;
      }
      return false;
    }
  }


}
