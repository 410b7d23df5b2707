package oracle.opatch;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import oracle.opatch.ipm.IIPMReadServices;
import oracle.opatch.opatchlogger.OLogger;

/**
 * The state manager in OPatch. One state manager controls one operation. After
 * one state manager is created, it can help to execute, print information for a
 * given operation.
 *
 */

public class OPatchStateManager {
    protected String              managerName; // Manager name, it's a
                                                // description for the
                                                // manager.
    protected Map<Integer, OPatchState> stateMap; // Record all states that
                                                // defined in one manager.
    protected int          currentStatePtr; // Current state pointer.
    protected String 			  patchLoc;  // Patches location
    /**
     * Count of inserted states and the next key; keys run 0..stateNum-1 with no gaps, which the
     * index loops below rely on.
     */
    protected int                     stateNum; // Current state num.
    protected String              errorMsg = null;

    /* For those operations (eg. prereq) which cannot be
     * modify anything in OH, this flag indicate whether all
     * states of one manager are disabled. Default value is false.
     */
     protected boolean disabled = false;

    /*
     * Created a new state manager with a descriptor of
     * the manager.
     */
    public OPatchStateManager(String patchLoc, String managerName) {
        this.managerName  = managerName;
        stateMap          = new HashMap();
        currentStatePtr   = 0;
        this.patchLoc     = patchLoc;
    }
 public OPatchStateManager(String managerName) {
        this.managerName  = managerName;
        stateMap          = new HashMap();
        currentStatePtr   = 0;
    }

    /*
     * Insert an executable state into the manager.
     */
    public void insertStateEntry(OPatchState state){
        // Keys are assigned in insertion order, so that order is the order states are searched and
        // printed in.
        stateMap.put(stateNum++, state);
    }

    public void disable () {
        disabled = true;
    }

    public void enable() {
        disabled = false;
    }

    /*
     * Set the current state to given name. By
     * doing this, the corresponding messages
     * will also be printed out.
     */
    public void setCurrentState(String stateName) {
        setCurrentState(stateName, true);
    }
    public void setCurrentState(String stateName, boolean log){
        if(disabled)
            return;

        try{
            for(int i=0;i<stateNum;i++){
                // The first present state whose name matches, ignoring case, wins; a name with no
                // match leaves the pointer where it was.
                if(stateMap.get(i).getStateName().equalsIgnoreCase(stateName) && stateMap.get(i).isPresent()){
                    currentStatePtr = i;
                    // With logging off, only the pointer moves; log levels and the error message
                    // stay as they were.
                    if(!log)
                        break;
                    /*
                     * Unless the user asked for debug or verbose output (or, for the console,
                     * SDK mode) and the log level is still unset, the state's default log
                     * level is applied to the console and the log file.
                     */
                    if(OPatchEnv.getConsoleLogLevel() == 0 && !Boolean.valueOf(OPatchACL.invokeOLogger(this,"isDebug",null).toString()) && !OPatchEnv.isVerbose() && !OPatchEnv.isOPatchSDKMode() ) {
                        OPatchACL.invokeOLogger(this,"setLogLevel",new Object[]{stateMap.get(currentStatePtr).getDefaultLogLevel()});
                        OPatchACL.invokeOLogger(this,"setCurrentLogLevel",new Object[]{stateMap.get(currentStatePtr).getDefaultLogLevel()});

                    }

                    if(OPatchEnv.getFileLogLevel() == 0 && !Boolean.valueOf(OPatchACL.invokeOLogger(this,"isDebug",null).toString()) && !OPatchEnv.isVerbose()) {
                        OPatchACL.invokeOLogger(this,"setLogFileLevel",new Object[]{stateMap.get(currentStatePtr).getDefaultLogLevel()});
                    }
                    // A state with order 0 only gets a banner in the log if it is not the first
                    // state.
                    if(stateMap.get(currentStatePtr).getStateOrder() != 0 && stateMap.get(currentStatePtr).isPresent() )
                        OLogger.justlog(OLogger.INFO, "\n--------------------- " + stateMap.get(currentStatePtr).getStateName() + " ---------------------\n");
                    try {
                        ResourceBundle rb = ResourceBundle.getBundle("oracle.opatch.OPatchErrorCodeErrorMsgRes", Locale.getDefault());
                        // The bundle key is the base error code turned into a string, e.g. code 73
                        // looks up "73".
                        errorMsg = rb.getString(stateMap.get(currentStatePtr).getBaseErrorCode() + "");
                        // Breaking only after a message is found means that a matching state with
                        // no bundle entry lets the loop go on, and a later state of the same name
                        // can take the pointer.
                        break;
                    } catch(Exception e) {
                        // No message found: keep searching the remaining states
                    }
                }
            }
        }
        catch(IllegalAccessException e){
            // Turns the reflective access failure into an unchecked exception but keeps the
            // original stack trace.
            RuntimeException rt = new RuntimeException(e.getMessage());
            rt.setStackTrace(e.getStackTrace());
            throw rt;
        }
    }

    /*
     * Get the current state information.
     */
    public OPatchState getCurrentState(){
        // Returns null when no state has been inserted at the pointer, and the error-code methods
        // below would then fail.
        return stateMap.get(currentStatePtr);
    }

    /*
     * Set the current error code for current state.
     */
    public void setErrorCode(int errorCode){
        if(disabled)
            return;
    	stateMap.get(currentStatePtr).setCurrentErrorCode(errorCode);
    }

    public void setErrorCode(int errorCode, Object[] objects) {
    	if(disabled)
    		return;
    	// The objects argument is not used; this behaves like the single-argument form.
    	stateMap.get(currentStatePtr).setCurrentErrorCode(errorCode);
    }
    /*
     * Get the current error code.
     */
    public int getErrorCode(){
        return stateMap.get(currentStatePtr).getCurrentErrorCode();
    }

    public String getErrorMessage() {
        return errorMsg;
    }

    /*
     * Invoke to print out associated messages before started
     * current process.
     */
    public void printMandatoryStates(String oracleHomePath, PatchObject [] patchObject){
        printMandatoryStates(oracleHomePath, patchObject, true);
    }

    public void printMandatoryStates(String oracleHomePath, PatchObject [] patchObject, boolean logOnly) {
        if(disabled)
            return;

        StringBuffer buff = new StringBuffer("");
        int outputLength = 0;
        // A manager with an empty name prints nothing at all.
        if (!managerName.equals("")){
            buff.append("OPatch will do the following:");
            for(int i = 0;i < stateNum; i++) {
                if(stateMap.get(i).isMandatory()){
                    // Presence must be worked out for the patches before the width pass, because
                    // only present states count toward the column width.
                    stateMap.get(i).setPresent(patchObject);
                    if(stateMap.get(i).getStateName().length() > outputLength
                                    && stateMap.get(i).isPresent())
                        outputLength = stateMap.get(i).getStateName().length();
                }
            }

            if(logOnly)
                OLogger.printlnOnLog(buff.toString());
            else 
                OLogger.println(buff.toString());

            // Three extra columns leave room for the brackets and a space, e.g. names of 5 and 8
            // characters give a width of 11, so the shorter name gets 6 spaces after "]".
            outputLength = outputLength + 3;
            for(int i = 0;i < stateNum; i++) {
                buff = new StringBuffer("");
                if(stateMap.get(i).isMandatory() && stateMap.get(i).isPresent() && !stateMap.get(i).getStateName().equals("")){
                    int spaceLength = outputLength - stateMap.get(i).getStateName().length();
                    buff.append("["+ stateMap.get(i).getStateName() + "]" + OPatchEnv.getSpaceString(spaceLength) + ": ");
                    String stateAssociateMessage = stateMap.get(i).getStateAssociatedMessage(oracleHomePath, patchObject);
                    // Continuation lines are indented past "[name]" plus padding and ": " so that
                    // multi-line messages line up under the first line.
                    buff.append(stateAssociateMessage.trim().replaceAll("\n", "\n" + OPatchEnv.getSpaceString(outputLength + 4)));
                }
                
                if (buff.toString().trim().length() != 0) {
                    
                    if(logOnly)
                        OLogger.printlnOnLog(buff.toString().trim());

                    else if(stateMap.get(i).isVisible())
                        OLogger.println(buff.toString().trim());
                    else
                        OLogger.printlnOnLog(buff.toString().trim());

                }
            }
            if(logOnly)
                OLogger.printlnOnLog("");
            else 
                OLogger.println("");
        }
    }

    /*
     * Invoke to print out following states with their associated messages after
     * current process. The text will be different with last method. It will
     * not only contains associated message but also information.
     */
    public void printFollowingStates(String oracleHomePath, PatchObject [] patchObject, IIPMReadServices readServices){
        printFollowingStates(oracleHomePath,patchObject,readServices, true);
    }

    public void printFollowingStates(String oracleHomePath, PatchObject [] patchObject, IIPMReadServices readServices, boolean logOnly) {
        if(disabled)
            return;

        StringBuffer buff = new StringBuffer("");
        int outputLength = 0;
        if (!managerName.equals("")){
            buff.append("To continue, OPatch will do the following:\n");
            for(int i = 0;i < stateNum; i++) {
                // Every state, mandatory or not, is marked for presence here; the RAC and OCM
                // states also need the inventory services to decide.
                stateMap.get(i).setPresent(patchObject);
                if (stateMap.get(i) instanceof RACPropagationState) {
                    ((RACPropagationState)stateMap.get(i)).setPresentForRac(patchObject, readServices);
                }
                if (stateMap.get(i) instanceof InstallOCMState) {
                    ((InstallOCMState)stateMap.get(i)).setPresentForOCM(patchObject, readServices);
                }
                if (stateMap.get(i) instanceof ConfigureOCMState) {
                    ((ConfigureOCMState)stateMap.get(i)).setPresentForOCM(patchObject, readServices);
                }
                // Only optional states set the width here; mandatory ones were listed before the
                // operation.
                if(!stateMap.get(i).isMandatory() && stateMap.get(i).isPresent() && stateMap.get(i).getStateName().length() > outputLength)
                    outputLength = stateMap.get(i).getStateName().length();
            }
            
            outputLength = outputLength + 3;
            for(int i = 0;i < stateNum; i++) {
                if(!stateMap.get(i).isMandatory() && stateMap.get(i).isPresent() && stateMap.get(i).isVisible()
                    && !stateMap.get(i).getStateName().equals("")){
                    int spaceLength = outputLength - stateMap.get(i).getStateName().length();
                    buff.append("["+ stateMap.get(i).getStateName() + "]" + OPatchEnv.getSpaceString(spaceLength) + ": ");
                    String stateAssociateMessage = stateMap.get(i).getStateAssociatedMessage(oracleHomePath, patchObject);
                    // All lines go into one buffer and are printed together; a state that is
                    // present but hidden does not appear even in the log.
                    buff.append(stateAssociateMessage.trim().replaceAll("\n", "\n" + OPatchEnv.getSpaceString(outputLength + 4)) + "\n");
                }
            }

            if(logOnly)
                OLogger.printlnOnLog(buff.toString());
             else 
                OLogger.println(buff.toString());
        }
    }

    public void returnToNonChangeState(){
        if(disabled)
            return;
 		// Resets this manager's state pointer.
 		currentStatePtr = 0;
    }

}
