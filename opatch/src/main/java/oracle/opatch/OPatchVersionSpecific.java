/*
 * Turns an automation XML into a ParserObject, wraps Oracle inventory calls for one-off patch
 * entries, and holds the tables of command names. The loading path runs from loadAutomationFile
 * through loadAutomationFileStream, which gets an AutomationHelper, reads the Automation object,
 * adds one InterviewEl per declared variable, then walks the pre-patch and post-patch phases in
 * that order, adding deploy, lifecycle and command elements. Elements from the pre-patch phase are
 * flagged as pre actions, and those from the post-patch phase are not. The inventory and FMW
 * methods are thin delegations with no shared state.
 */
package oracle.opatch;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import oracle.opatch.automation.AutomationHelper;
import oracle.opatch.automation.jaxb.ActionType;
import oracle.opatch.automation.jaxb.Automation;
import oracle.opatch.automation.jaxb.AutomationVariables;
import oracle.opatch.automation.jaxb.Command;
import oracle.opatch.automation.jaxb.CommandAction;
import oracle.opatch.automation.jaxb.DeployAction;
import oracle.opatch.automation.jaxb.DeployArtifact;
import oracle.opatch.automation.jaxb.J2EELifecycleAction;
import oracle.opatch.automation.jaxb.LifecycleAction;
import oracle.opatch.automation.jaxb.PatchingPhase;
import oracle.opatch.automation.jaxb.Variable;
import oracle.opatch.fmwpatchverbs.DeployActionEl;
import oracle.opatch.fmwpatchverbs.LifecycleActionEl;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.patchverbs.CommandActionEl;
import oracle.opatch.patchverbs.InterviewEl;
import oracle.opatch.patchverbs.ParserObject;
import oracle.sysman.oii.oiii.OiiiInstallInventory;
import oracle.sysman.oii.oiii.OiiiInstallOneoffInvEntry;
import oracle.sysman.oii.oiii.OiiiOneoffException;

public class OPatchVersionSpecific {
    /**
     * Empty, so no utility name is listed here.
     */
    public static final String [] DISABLED_UTILS = {};

    /**
     * Top-level command names; both the short "lsinv" and the long "lsinventory" spelling appear,
     * as do the "n" forms of apply and rollback.
     */
    public static final String [] AVAILABLE_MAIN_CMDS = {"apply","rollback",
        "lsinv","lspatches", "lsinventory", "query", "util", "prereq","version","napply","nrollback","-fmw","compare","update","enablecas","disablecas"};

    /**
     * Command names for the ZDT command set, kept in a separate table from the main commands.
     */
    public static final String [] AVAILABLE_ZDT_CMDS = {"createview","lsviews", "synchview", "destroyview", "detach", "attach", "tagbranch", "cleanup", "iscasrepospresent"}; 
   
public static final boolean isPropertySupported = true;
    
  /**
     * Invoke Automation Code to Read and deserialize the XML
     */
    public static ParserObject  loadAutomationFile(File xmlfile) throws Exception{
        // A missing file gives null rather than an exception, so callers must check the result
        // before using it.
        if (!xmlfile.exists())
            return (ParserObject) null;
        
        ParserObject parserObject = loadAutomationFileStream(new FileInputStream(xmlfile));
        // Only the base name of the file is recorded, not its directory; the stream-only entry
        // point leaves the name unset.
        parserObject.setFileName(xmlfile.getName());
        return parserObject;
    }

    public static ParserObject loadAutomationFileStream(InputStream xmlFileStream) throws Exception {
        ParserObject parserObject = new ParserObject();

        AutomationHelper helper = null;
        // If the helper cannot be obtained, an Exception is logged and rethrown unchanged, while
        // any other Throwable is logged and rewrapped as a plain Exception carrying only its
        // message, so the declared "throws Exception" contract holds.
        try {
            helper = AutomationHelper.getInstance();
        } catch (Exception e) {
            OLogger.printStackTrace(e);
            throw e;
        } catch (Throwable t) {
            OLogger.printStackTrace(t);
            throw new Exception (t.getMessage());
        }
        try { 
            Automation automation = helper.readAutomation(xmlFileStream, true);

            /*
             * We will ask consumers for input this way
             * */ 
            AutomationVariables interview = automation.getAutomationVariables();
            // With no variables section, the parser object gets no interview elements at all.
            if(interview != null){
                List<Variable> interviewList = interview.getVariable();
                Iterator pit = interviewList.iterator();
                while (pit.hasNext()) {
                    Variable promptObj  = (Variable) pit.next();
                    String key = promptObj.getName();
                    // The prompt text stays empty when the variable has no promptUser element.
                    String question = "";
                    if(promptObj.getPromptUser() != null)
                        question = promptObj.getPromptUser().getValue();
                    boolean required = Boolean.valueOf(promptObj.isRequired());
                    String defaultValue = promptObj.getDefaultValue();
                    // A null default becomes "", so each InterviewEl gets a non-null default
                    // value.
                    defaultValue = (defaultValue==null)?"":defaultValue;
                    boolean mask = Boolean.valueOf(promptObj.isSecured());

                    InterviewEl inter = new InterviewEl();
                    inter.setMaskValue(mask);
                    inter.setQuestionValue(question);
                    inter.setRequiredValue(required);
                    inter.setDefaultValue(defaultValue);
                    inter.setKeyValue(key);
                    parserObject.addInterviewElement(inter);
                }
            }
            /*
             * There are two sections in which actions can be specified: pre and post.
             * Each of these sections specify two kinds of tasks. Those which acts 
             * on the SOA Composite or B.I Objects and those which act on other entities
             * This method reads the entire automation file and injects in the parserObject
             * */

            /*
             * Variable declaration
             * */

            String actsOn = "";
            ArrayList<DeployArtifact> JAXBDeployList = null;
            String compositeName = "";
            String fileName = "";
            String path = "";
            String revision = "";
            boolean isBaseCompDeploy = false;
            // The phase array below has index 0 for the pre-patch section and index 1 for the
            // post-patch section; later "pc==0" tests rely on this order to mark pre actions.
            int numberOfPatchingPhases = 2;

            /*
             * For both pre and post sections
             * */
            PatchingPhase[] phases = new PatchingPhase[2];
            phases[0] = automation.getPrePatchApplication();
            phases[1] = automation.getPostPatchApplication();
            for(int pc = 0; pc < numberOfPatchingPhases; pc++){
                PatchingPhase phase = phases[pc];
                // A phase absent from the XML is skipped, so a file with only a post section
                // yields only non-pre elements.
                if(phase != null){
                    /*
                     * This call returns a list which is for pre and post (resp)
                     * */
                    List<ActionType> list = AutomationHelper.getActionOrContextList(phase);
                    Iterator it = list.iterator();
                    while(it.hasNext()){
                        ActionType element = (ActionType)it.next();
                        ActionType aType = element;
                        if(aType instanceof  DeployAction){
                            DeployAction JAXBDeployAction = (DeployAction)aType;
                            actsOn = JAXBDeployAction.getActsOn();
                            JAXBDeployList = (ArrayList<DeployArtifact>) JAXBDeployAction.getDeployArtifact();
                            if(JAXBDeployList != null){
                                // Each artifact becomes its own DeployActionEl; for example, a
                                // SOAComposite action with two artifacts adds two elements, each
                                // with the SOA composite flag and its own file name, path and
                                // revision.
                                for(int i = 0; i < JAXBDeployList.size(); i++){
                                    // Each deploy artifact gets its own element.
                                    DeployActionEl deployAction = new DeployActionEl();
                                    DeployArtifact JAXBArtifact = JAXBDeployList.get(i); 
                                    compositeName = JAXBArtifact.getName();
                                    fileName = JAXBArtifact.getFileName();
                                    path = JAXBArtifact.getDestinationPath();
                                    revision = JAXBArtifact.getRevision();
                                    // An absent baseCompositeDeployment attribute (null Boolean)
                                    // counts as false.
                                    isBaseCompDeploy = (JAXBArtifact.isBaseCompositeDeployment()==null)?false:JAXBArtifact.isBaseCompositeDeployment().booleanValue();
                                    // The actsOn value is matched exactly and case-sensitively; a
                                    // value other than the four listed leaves every deploy-kind
                                    // flag unset, while the file, path, name and revision are
                                    // still copied.
                                    if(actsOn.equals("SOAComposite"))
                                        deployAction.setSOACompDeployFlag(true);
                                    else if(actsOn.equals("SOAResourceBundle"))
                                        deployAction.setSOARbDeployFlag(true);
                                    else if(actsOn.equals("BI"))
                                        deployAction.setBIPDeployFlag(true);
                                    else if(actsOn.equals("IDM"))
                                        deployAction.setLDIFDeployFlag(true);
                                    deployAction.setFileName(fileName);
                                    deployAction.setFilePath(path);
                                    deployAction.setCompositeName(compositeName);
                                    deployAction.setRevision(revision);
                                    if(isBaseCompDeploy)
                                        deployAction.setBaseCompositeDeployment(true);

                                    // pc 0 is the pre-patch phase; post-phase elements keep the
                                    // element's default pre-action setting.
                                    if(pc==0) //pre
                                        deployAction.setPreAction(true);

                                    parserObject.addDeployActionElement(deployAction);
                                }
                            }
                        }
                        else if(aType instanceof J2EELifecycleAction){
                            // The action type is read through the LifecycleAction view of the
                            // object, and the entity names through the J2EELifecycleAction view.
                            LifecycleAction lifeCycleAction = (LifecycleAction)aType;
                            String action = lifeCycleAction.getType();
                            LifecycleActionEl lel = new LifecycleActionEl();
                            lel.setLifeCycleActionType(action);

                            J2EELifecycleAction j2eeLifecycleAction = (J2EELifecycleAction)aType;
                            List applNamesList = j2eeLifecycleAction.getApplicableEntityName();

                            // One LifecycleActionEl is built per action, whatever the number of
                            // names; each applicable entity name is added to its dependency list.
                            Iterator lit = applNamesList.iterator();
                            while(lit.hasNext()){
                                String applName = (String)lit.next();
                                lel.addDependencyList(applName);
                            }
                            if(pc==0) //pre
                                lel.setPreAction(true);
                            parserObject.addLifeCycleActionElement(lel);
                        }
                        else if(aType instanceof CommandAction){
                            CommandAction cAction = (CommandAction)aType;
                            List cList = cAction.getCommand(); 
                            if(cList != null){
                                // Each Command yields one CommandActionEl, and they all share the
                                // runAs value of the enclosing CommandAction.
                                for(int i = 0; i<cList.size(); i++){
                                    Command cmd = (Command)cList.get(i);
                                    String runAs = cAction.getRunAs(); 
                                    String completeScriptPath = cmd.getSource().getValue();
                                    List parameters = cmd.getParameter();
                                    CommandActionEl ca = new CommandActionEl(runAs,completeScriptPath,parameters);

                                    if(pc==0) //pre
                                        ca.setPreAction(true);
                                    parserObject.addCommandActionElement(ca);
                                }
                            }
                        }
                    }
                }
            }
        }
        catch(Exception e){
            // Same handling as when obtaining the helper: Exceptions are logged and rethrown as
            // they are, and other Throwables are logged and reduced to a message-only Exception.
            OLogger.printStackTrace(e);
            throw e;
        } 
        catch (Throwable t) {
            OLogger.printStackTrace(t);
            throw new Exception (t.getMessage());
        }
        return parserObject;
    }

    public static OiiiInstallOneoffInvEntry createOneoffInvEntry(OiiiInstallInventory oiInv, String patchID,
            Vector bugsToFix, boolean isRollBackable, Vector langs,
            String uniquePatchID, int oracleHomeIndex) throws OiiiOneoffException {

        // A new empty Vector fills the third argument of the inventory call, so callers of this
        // wrapper cannot supply that list.
        return oiInv.createOneoffInvEntry(patchID, bugsToFix, new Vector(), 
                                                                        isRollBackable, langs, uniquePatchID, oracleHomeIndex);
    }

    public static OiiiInstallOneoffInvEntry getOneoffInvEntry(OiiiInstallInventory oiInv,
                                                              String patchID, Vector langs, String uniquePatchID, int oracleHomeIndex)
        throws OiiiOneoffException {
        // Plain delegation to the inventory with the same arguments, in the same order.
        return oiInv.getOneoffInvEntry(patchID, langs, uniquePatchID, oracleHomeIndex);
    }
    public static void setDescription(String patchDescription, OiiiInstallOneoffInvEntry retEntry) {
        retEntry.setDescription(patchDescription);
    }

    public static void setSupersededOneOffsList(Vector subsetPatches, OiiiInstallOneoffInvEntry retEntry) {
        retEntry.setSupersededOneOffsList(subsetPatches);
    }

    /**
     * The two-argument call, with false as its second argument, is tried first; any Throwable from
     * it, including a linkage error when that overload is not present at run time, makes the
     * method fall back to the single-argument form.
     */
    public static Vector getAllOneoffInvEntries(OiiiInstallInventory oiInv, Integer index) {
        try {
            return oiInv.getAllOneoffInvEntries(index.intValue(), false);
        } catch (Throwable t) { // Fall back to the single-argument form.
            return oiInv.getAllOneoffInvEntries(index.intValue());
        }
    }
   
    /**
     * Package-private hooks that hand FMW apply and rollback straight to FMWHandler.
     */
    static void fmwApply() {
        FMWHandler.apply();
    }
    static void fmwRollback() {
        FMWHandler.rollback();
    }

}
