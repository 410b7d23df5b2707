/*
 * Keeps the writable side of an Oracle home's patch inventory as a single shared instance: it
 * takes the home's writer lock, then adds or removes one-off patch entries in the install
 * inventory and persists them. A writer lock must be taken first, because the later steps read the
 * lock and the raw inventory it opens. Applying a patch runs add, which builds the inventory entry
 * and keeps it in the shared entry field, and then savePatch, which writes the metadata and saves
 * the inventory. Rolling back runs remove, which looks that entry up, and then deletePatch, which
 * deletes the patch files and saves. Both paths hand the patch to next-gen patching when it is
 * supported, and then clear that patch's cached check results.
 */
package oracle.opatch.ipm;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import oracle.opatch.OPatchEnv;
import oracle.opatch.OPatchException;
import oracle.opatch.OPatchStateManagerFactory;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchAction;
import oracle.opatch.PatchComponent;
import oracle.opatch.PatchObject;
import oracle.opatch.PatchingModel;
import oracle.opatch.Rules;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchprereq.ConflictHandler;
import oracle.opatch.opatchutil.CommonAPIUtil;
import oracle.sysman.nextgen.NextGenPatching;
import oracle.sysman.nextgen.NextGenPatchingFactory;
import oracle.sysman.oii.oiii.OiiiCompIdOhPair;
import oracle.sysman.oii.oiii.OiiiCompInstallID;
import oracle.sysman.oii.oiii.OiiiInstallOneoffInvEntry;
import oracle.sysman.oii.oiii.OiiiOneoffException;
import oracle.sysman.oii.oiii.OiiiVersion;
import oracle.sysman.oii.oiix.OiixLanguage;

/**
 * Adds write operations to the read services it extends, and works on the inherited lock,
 * rawInventory, cookedInventory and cached patch-check maps.
 */
class IPMRWServices extends IPMReadServices implements IIPMRWServices
{
    /**
     * Created lazily by getInstance and dropped by destroyObject.
     */
    private static IPMRWServices instance = null;
    /**
     * Set by add (a new entry) or remove (an existing entry); savePatch and deletePatch throw
     * NullPointerException while it is null, so one of those must run first on this instance.
     */
    OiiiInstallOneoffInvEntry entry = null;

    // Singleton
    private IPMRWServices()
    {
    }

    /**
     * The class-level lock makes the null check and the creation one step, so two callers cannot
     * each build an instance.
     */
    protected static synchronized IPMRWServices getInstance()
    {        
         if(instance == null)
        {
             instance = new IPMRWServices();
        }
         return instance;           
    }
    
	/**
	 * Does nothing if a writer lock is already held; otherwise it drops any read lock, checks the
	 * patch storage directory, takes the writer lock and reopens the raw inventory in write mode.
	 */
	public void lock(String oracleHomePath) throws RuntimeException
    {
        if(lock != null && lock.isWriterLock()){
            OLogger.debug(new StringBuffer(
                    "IPMReadServices::init() IIPMRWServices has been already initialized"));
        }else{
            // if we have a lock, release it 
            if(lock != null){

                OLogger.debug(new StringBuffer(
                        "IPMReadServices::init() releasing RO lock to create RW lock "));
                // The read lock is released before the writer lock is requested, so the two locks
                // are never held at once.
                lock.release();
            }
            
            try{
                // The inner catch prints the localized OUI-68060 message with the home path and
                // rethrows, so the outer catch still wraps the failure.
                try{
                    // during lock => create the patch storage 
                    verifyPatchStorageDirectory(oracleHomePath);
                }catch (Throwable t){
                    String msg = OLogger.getString("OUI-68060",
                            new Object[]{oracleHomePath});
                    OLogger.println(msg);
                    throw t;
                }
                // no lock will be created if we can't create the patch storage
                lock = OHILock.lock(oracleHomePath, false);
                // Without an install inventory, the writer lock is held but rawInventory and
                // cookedInventory are left as they were.
                if (RawInventory.isInstallInventoryExist())
                {
                    // write-lock
                    rawInventory = RawInventory.getInstance(
                        lock.getOracleHomePath(), lock.getCurrentOUISession(), true);

                    // Refresh cookedInventory as well.
                    if (cookedInventory != null)
                        cookedInventory.reload(rawInventory);
                }
            }catch(Throwable e){
                OLogger.debug(new StringBuffer("Unable to acquire OHI RW Lock: "));
                // Callers see an unchecked exception that carries the original message and stack
                // trace, but not the original exception as its cause.
                RuntimeException re = new RuntimeException(e.getMessage());
                re.setStackTrace(e.getStackTrace());
                throw re;
            }
        }
    }
    
	public void verify(List<OneOffEntry> list) throws OPatchException
	{
	}
    
    /**
     * Validates the inputs and builds a new one-off entry from the patch's ID, bugs, rollback
     * flag, unique ID, description and languages; it then attaches the inventoried components it
     * matches and adds the entry to the in-memory inventory. Nothing is written to disk here:
     * savePatch does that.
     */
    public void add(PatchObject patchObject)
        throws NullPointerException, IllegalAccessException, Exception
    {
        StringBuffer buff  = new StringBuffer("IPMRWServices::add()");
        if (patchObject == null){
            buff = new StringBuffer("IPMRWServices::add() gets ");
            buff.append(" null PatchObject");
            OLogger.debug(buff);
                    throw new NullPointerException(buff.toString());
        }
        if (!RawInventory.isInstallInventoryExist()){
            buff = new StringBuffer("IPMRWServices::add()");
            buff.append(" gets null installInventory");
            OLogger.debug(buff);
                    throw new NullPointerException(buff.toString());
        }
        InstalledComponent[] installedComponents = getInstalledComponents();
        
        if (installedComponents == null){
            buff = new StringBuffer("IPMRWServices::add()");
            buff.append(" gets null InstallComponent[]");
            OLogger.debug(buff);
                    throw new NullPointerException(buff.toString());
        }
        
        String oracleHomeName = null;
        int    oracleHomeIndex = -1;
        // Failures are swallowed, which leaves the name null or the index at -1, so the call later
        // ends in the NullPointerException branch at the bottom.
        try{
            oracleHomeName = getOracleHomeName();
            oracleHomeIndex = getIndex();
        } catch (Throwable e) {
        /* if this OracleHome is not registered in oraInventory, we have to catch exceptions 	*/
            /* while we still create an inventory in memory*/
        }
        
        String patchID = patchObject.getOriginalPatchID();
        Vector bugsToFix = patchObject.getBugsToFixVector();
        boolean isRollBackable = patchObject.isRollBackable();
        String uniquePatchID = (patchObject.getPatchInventory()).getPSENumber();
        String patchDescription = patchObject.getPatchInventory().getPatchDescription();
        
        // Stays empty unless the patch type is snowball, in which case the language string is
        // split by OiixLanguage.
        Vector langs = new Vector();
        Vector subsetPatches = new Vector();
        String language = patchObject.getPatchInventory().getPatchLanguage();
        
        /* We Depend on OUI To Provide the language vector depending on the patch type */
        
        if (patchObject.getPatchType().equals("snowball")) {
            langs = OiixLanguage.strToVect(language);
        }
        
        Vector installedOneOffList = getRawInventory().getAllOneoffInvEntries();
        Iterator itr = installedOneOffList.iterator();
            
        // Collects the installed entries whose bugs are a proper subset of this patch's bugs. For
        // example, a patch fixing {1,2,3} picks up an entry fixing {1,2}; it skips one fixing
        // {1,2,3} because the sizes match, and one fixing no bugs.
        while(itr.hasNext()){
            Object obj = itr.next();
            
            // Elements of any other type in the inventory list are ignored.
            if (obj instanceof OiiiInstallOneoffInvEntry) {
                
                OiiiInstallOneoffInvEntry invEntry = (OiiiInstallOneoffInvEntry) obj;
                Vector bugsFixed = invEntry.getBugs();
                    
                if (bugsToFix.containsAll(bugsFixed) && (bugsToFix.size() != 0) &&                              (bugsFixed.size()!= 0)  && (bugsToFix.size() != bugsFixed.size())) {
                    subsetPatches.add(invEntry);
                }
            }
                
        }        
        
        buff = new StringBuffer("IPMRWServices::add() with patch ID ");
        buff.append(patchID);
        OLogger.debug(buff);

        // All four values must be resolved before an entry is created; otherwise the else branch
        // throws with the values in its message.
        if (oracleHomeName != null &&
          oracleHomeIndex != -1  &&
          patchID != null        &&
          bugsToFix != null)
          
          {    
            // Go to OUI to get the OiiiInstallOneoffinvEntry object,
            // which should be empty
            try {

              buff = new StringBuffer("IPMRWServices::add() calling OUI createOneoffInvEntry()");
              OLogger.debug(buff);
                
                // The result is kept in the field so that a later savePatch call can check that
                // registration happened.
                entry = getRawInventory( ).createOneoffInvEntry(
                    patchID, bugsToFix, isRollBackable, oracleHomeName, uniquePatchID, patchDescription, langs, 
                    oracleHomeIndex, subsetPatches);
            }
            catch (OiiiOneoffException ex) {
              OLogger.printStackTrace(ex);
              buff = new StringBuffer(
                  "IPMRWServices::add() fails to createOneoffEnvEntry (or) createMiniPatchsetInvEntry: \"");
              buff.append(ex.getMessage());
              buff.append("\"");
              OLogger.debug(buff);
              RuntimeException re = new RuntimeException(buff.toString());
              re.setStackTrace(ex.getStackTrace());
              throw re;
          
            }
                
            if (entry == null) { 
                buff = new StringBuffer("IPMRWServices::add(), createOneOff returns null");
                OLogger.debug(buff);
                throw new NullPointerException(buff.toString()); }
            
            //update baseComponents
            PatchComponent[] patchComponents = patchObject.getIncludedPatchComponents();
            // For each included component, the inventoried component it matches is recorded as a
            // base component of the new entry.
            for(int i=0; i<patchComponents.length && entry != null;i++){
                PatchComponent eachPatchComp = patchComponents[i];
                
                if(eachPatchComp != null){
                    // Ignore this known component
                    if (eachPatchComp.getName().equals("oracle.nextgen.metadata")) {
                        continue;
                    }

                    ConflictHandler conflictHandler = new ConflictHandler();
                    /*
                     * conflictHandler.getComponentInstallID() returns inventoried
                     * versions of components that any of patch components conflict
                     */
                    OiiiCompInstallID compInstallID =
                        conflictHandler.getComponentInstallID(installedComponents, eachPatchComp);
                    // Components with no inventoried match add nothing to the entry; each match is
                    // paired with this home's index.
                    if(compInstallID!=null){
                        OiiiCompIdOhPair oPair = new OiiiCompIdOhPair(compInstallID, oracleHomeIndex);                        if(entry!=null)
                            entry.addBaseComp(oPair);
                        // The returned actions are not used here.
                        patchObject.getPatchActionsForComponent(eachPatchComp);
                    }
                }
            }    						
            
            try {
              buff = new StringBuffer("IPMRWServices::add() calling OUI addOneoffInvEntry");
              OLogger.debug(buff);
                // Registers the entry under the home name in memory only; the inventory is saved
                // to disk in savePatch.
                getRawInventory( ).addOneoffInvEntry(
                    entry,
                    oracleHomeName);
            
            } catch (OiiiOneoffException e) {
              // Error code 103 is set on both failure paths: an OUI exception is wrapped, and any
              // other exception is rethrown unchanged.
              OPatchStateManagerFactory.getInstance().setErrorCode(103);
              OLogger.printStackTrace(e);
              buff = new StringBuffer("IPMRWServices::add(), addOneoff.. throws OiiiOneoffExp"); buff.append(e.getMessage());
              OLogger.debug(buff);
              RuntimeException re = new RuntimeException(e.getMessage());
              re.setStackTrace(e.getStackTrace());
              throw re;
          
            } catch (Exception e) {
              OPatchStateManagerFactory.getInstance().setErrorCode(103);
              OLogger.printStackTrace(e);
              buff = new StringBuffer("IPMRWServices::add(), addOneoff.. throws Exception");
              OLogger.debug(buff);
              throw e;
            }

            OLogger.debug(new StringBuffer("IPMRWServices::add() returns"));
            return;
        }else{
            buff = new StringBuffer("IPMRWServices::add() gets ");
            buff.append("a null object: oracleHomeName = ");
            buff.append(oracleHomeName);
            buff.append(", index = ");
            buff.append(oracleHomeIndex);
            buff.append(", bugsToFix = ");
            buff.append(bugsToFix);
            OLogger.debug(buff);
            throw new NullPointerException(buff.toString());
        }
    }
    
    /**
     * Requires the entry from add. It always writes the patch metadata file into the home
     * inventory. Only when Rules.OUIWrite_continue allows does it save the install inventory and
     * run next-gen processing; otherwise it just logs the skip.
     */
    public void savePatch(PatchObject patchObject)
		throws Throwable
    {
        boolean cont = true;
        StringBuffer buff = new StringBuffer("IPMRWServices::savePatch()");
            
            OLogger.debug(buff);
        if (entry == null) {
          // Error code 116 is recorded before the exception is thrown.
          OPatchStateManagerFactory.getInstance().setErrorCode(116);
          OLogger.debug(
              new StringBuffer(
                  "IPMRWServices::savePatch() gets a null " +
                  "OiiiInstallOneoffInvEntry (or) entry object"));
          throw new NullPointerException(
              "IPMRWServices::savePatch() gets a null OiiiInstallOneoffInvEntry " +
              "entry, probably because caller has not called to register the patch yet");
        }
        patchObject.getPatchLocation();
        String patchID = patchObject.getTripletPatchID();
        
        try{
            // Reads the lock, so a writer lock must be taken first; the computed location is only
            // logged here, and the metadata file location is chosen by HomeInventoryHelper.
            String ohPatchLocToSave = OPatchEnv.getPatchFilemapInfoLoc(lock.getOracleHomePath(), patchID);
            buff = new StringBuffer("IPMRWServices::savePatch() will save patch actions & inventory to ");
            buff.append(ohPatchLocToSave);
            OLogger.debug(buff);
            HomeInventoryHelper.savePatchMetaFileToInventory(getOracleHomePath(), patchObject);
            OLogger.debug(new StringBuffer(
                    "IPMRWServices::savePatch() calling OUI saveInstallInventory()"));
            
            // The inventory is saved before next-gen processing, so a next-gen failure is thrown
            // after the inventory is already on disk.
            cont = Rules.OUIWrite_continue();
            if(cont)
            {
                getRawInventory().saveInstallInventory();
                ngProcessPatch(patchObject, false);
            }
            else
            {
                    buff = new StringBuffer(
                        "REPORT: IPMRWServices::savePatch(): skip calling");
                    buff.append(" OUI saveInstallInventory()");
                    OLogger.log(OLogger.FINEST, buff.toString());                
            }            
        }catch(RuntimeException e){
            throw e;    
        }

        OLogger.debug(new StringBuffer("IPMRWServices::savePatch() returns"));
    }			

    /**
     * Mirrors add for rollback: it looks up the existing entry by patch ID, languages, unique ID,
     * home index and home path, removes it from the in-memory inventory and runs next-gen
     * processing in rollback mode. The entry stays in the field for deletePatch.
     */
    public void remove(PatchObject patchObject)
    throws NullPointerException, IllegalAccessException, Exception{
        OLogger.debug(new StringBuffer("IPMRWServices::remove()"));
        if(patchObject == null){
            throw new NullPointerException("IPMRWServices::remove() gets null patchObject");
        }
    
        if (!RawInventory.isInstallInventoryExist()){
            throw new NullPointerException("IPMRWServices::remove() gets null installInventory");
        }
    
        InstalledComponent[] installedComponents = getInstalledComponents();
    
        if (installedComponents == null) {
            throw new NullPointerException("IPMRWServices::remove() gets null InstallComponents[]");
        }
        String oracleHomeName = null;
        int    oracleHomeIndex = -1;
        // Stays empty if the home lookups below fail; the null name or -1 index then leads to the
        // final else branch.
        String oracleHomePath = "";

        try
        {
            
            oracleHomeName = getOracleHomeName();
            oracleHomeIndex = getIndex();
            oracleHomePath = getOracleHomePath();
        } catch (Throwable e)
        {
                /* if this OracleHome is not registered in oraInventory, we have to catch exceptions 	*/
            /* while we still create an inventory in memory*/
        }
    
        String patchID = patchObject.getOriginalPatchID();
        String uid = (patchObject.getPatchInventory()).getPSENumber();
        Vector bugsToFix = patchObject.getBugsToFixVector();
        // The returned value is not used.
        patchObject.isRollBackable();
        Vector langs = new Vector();
        String language = patchObject.getPatchInventory().getPatchLanguage();
    
    
        if (patchObject.getPatchType().equals("snowball"))
        {
            
            langs = OiixLanguage.strToVect(language);
        }
            
        StringBuffer buff = new StringBuffer("IPMRWServices::remove() with patch ID ");
        buff.append(patchID);
        OLogger.debug(buff);
        if (oracleHomeName != null && oracleHomeIndex != -1  && patchID != null  && bugsToFix != null)
        {
            try
            {
                buff = new StringBuffer("IPMRWServices::remove() calling OUI createOneoffInvEntry()");
                OLogger.debug(buff);
            
                // Fetches the entry already in the inventory rather than creating one, despite the
                // log text above.
                entry = getRawInventory( ).getOneoffInvEntry(patchID, langs, uid, oracleHomeIndex, oracleHomePath);
                    
            }
            catch (OiiiOneoffException ex)
            {
                  buff = new StringBuffer(
                    "IPMRWServices::remove() fails to getOneoffEnvEntry: \"");
                buff.append(ex.getMessage());
                buff.append("\"");
                OLogger.debug(buff);
              RuntimeException re = new RuntimeException(buff.toString());
              re.setStackTrace(ex.getStackTrace());
              throw re;
              
            }
                  
        
            if (entry == null) {
                buff = new StringBuffer("IPMRWServices::remove(), getOneOff returns null"); OLogger.debug(buff); throw new NullPointerException("IPMRWServices::remove(): new entry was created as null by OUI"); }
            try
            {
                buff = new StringBuffer("IPMRWServices::remove() calling OUI removeOneoffInvEntry");
                OLogger.debug(buff);
                // The entry is removed first and next-gen rollback runs second; a RuntimeException
                // from next-gen processing goes to the generic catch and is rethrown unchanged.
                getRawInventory( ).removeOneoffInvEntry(entry);
                ngProcessPatch(patchObject, true);
                           
            }
            catch (OiiiOneoffException e)
            {
                buff = new StringBuffer("IPMRWServices::remove(), removeOneoff.. throws OiiiOneoffExp"); buff.append(e.getMessage());
                OLogger.debug(buff);
                RuntimeException re = new RuntimeException(e.getMessage());
                re.setStackTrace(e.getStackTrace());
                throw re;
      
            }
            catch (Exception e)
            {
                buff = new StringBuffer("IPMRWServices::remove(), removeOneoff.. throws Exception");
                OLogger.debug(buff);
                throw e;
            }
            buff = new StringBuffer("IPMRWServices::remove() returns");
            OLogger.debug(buff);
            return;
        }
        else
        {
                buff = new StringBuffer("IPMRWServices::remove() gets ");
            buff.append("a null object: oracleHomeName = ");
            buff.append(oracleHomeName);
            buff.append(", index = ");
            buff.append(oracleHomeIndex);
            buff.append(", bugsToFix = ");
            buff.append(bugsToFix);
            OLogger.debug(buff);
            throw new NullPointerException("IPMRWServices::remove() gets null Oracle Home path, null patchID, or null bugsToFix vector");                    
         }
    }

    /**
     * Requires the entry from remove. It deletes the patch's directory under the filemap location
     * and then saves the install inventory; the node argument is only logged.
     */
    public void deletePatch(String node, PatchObject patchObject)
		throws Throwable
    {
        StringBuffer buff = new StringBuffer("IPMRWServices::deletePatch()");
        OLogger.debug(buff);
        // Appends to the buffer that was already logged, so the second debug line repeats the
        // method name and adds the node.
        buff.append(" is called with node "); buff.append(node); OLogger.debug(buff);
        if (entry == null) {
            OLogger.debug(
                new StringBuffer(
                    "IPMRWServices::deletePatch() gets a null OiiiInstallOneoffInvEntry object"));
            throw new NullPointerException(
            "IPMRWServices::deletePatch() gets a null OiiiInstallOneoffInvEntry " +
                      "entry (or) OiiiInstallMiniPatchsetInvEntry, probably because caller " +
                      "has not called to remove the patch yet");
        }

        patchObject.getPatchLocation();
        String patchID = patchObject.getTripletPatchID();
    
        try
        {
            // Takes the home path from the raw inventory, whereas savePatch takes it from the
            // lock.
            String ohPatchLocToSave = OPatchEnv.getPatchFilemapInfoLoc(getRawInventory().getOracleHomePath(), patchID);
            buff = new StringBuffer("IPMRWServices::deletePatch() will delete patch actions & inventory under ");
            buff.append(ohPatchLocToSave);
            OLogger.debug(buff);
            try
            {
                // A failure to delete is only logged, so the inventory below is saved even when
                // the files stay on disk.
                HomeInventoryHelper.removePatchDirectoryStructure(ohPatchLocToSave);
            }
            catch(Exception e)
            {
                buff = new StringBuffer("IPMRWServices::deletePatch() failed to delete files from ");
                buff.append(ohPatchLocToSave);
                OLogger.debug(buff);
            }
            OLogger.debug(new StringBuffer(
                    "IPMRWServices::deletePatch() calling OUI saveInstallInventory()"));
            getRawInventory().saveInstallInventory();
            
        }catch(Throwable t){
            throw t;    
        }
        
        OLogger.debug(new StringBuffer("IPMRWServices::deletePatch() returns"));
    }			
    /**
     * True only while the held lock is a writer lock.
     */
    public boolean isLockedAsRW() {
        return lock != null && lock.isWriterLock();
    }    

    /**
     * Sets an installed component's version in the inventory and saves it. It returns quietly when
     * OUI writes are turned off, when the component is not installed, or when the inventory class
     * has no updateCompVersion method. It throws for a blank version string or a false update
     * result.
     */
    public void upgradeVersion(String intComponent, String version)
    {
      StringBuffer buff = new StringBuffer("IPMRWServices::upgradeVersion() called");
      OLogger.debug(buff);

      if (!Rules.OUIWrite_continue()) return;

      OiiiVersion oVer = new OiiiVersion(version);
      // A constructor never returns null, so this check cannot fire; what actually rejects a bad
      // version is the blank-string check on getVerString.
      if(oVer == null) {
        throw new RuntimeException("\nIllegal version given for update. Please provide a valid version.");
      }

      String chkVersion = oVer.getVerString();
      if((chkVersion == null) || (chkVersion.equals(""))) {
        throw new RuntimeException("\nIllegal version given for update. Please provide a valid version.");
      }

      int homeIndex = getIndex();
      OLogger.log(OLogger.FINE, "Home Index is : "+ homeIndex);

      OLogger.log(OLogger.FINE, "Version is : "+version);
      OLogger.log(OLogger.FINE, "Component is : "+intComponent);
      boolean isUpdateCompPresent = checkIfUpdateComponentPresent(intComponent);

      // An unknown component gets the OUI-67666 message and leaves the inventory unchanged.
      if(!isUpdateCompPresent){
        OLogger.println(OLogger.getString("OUI-67666",new Object[]{intComponent, "updateopatchversion"}));
        return;
      }

      boolean success = true;

      OLogger.println(OLogger.getString("OUI-67607",new Object[]{version,intComponent,getRawInventory().getOracleHomePath()}));
      try {
        // Uses reflection to look for a public method named updateCompVersion, ignoring case,
        // before calling it directly; if there is none, it warns with OUI-67124 and returns.
        Class chkClass = Class.forName("oracle.sysman.oii.oiii.OiiiInstallInventory");
        Method[] methods = chkClass.getMethods();
        boolean foundFlag = false;
        //The following code checks whether the ONLY the symbol
        //updateCompVersion has been defined. In case the updateCompVerions is not defined
        //(which will happen in case the user does not have OUI support) then the 
        //opatch code throws an exception saying that and does not execute updatever fn.
        for(int i=0; i< methods.length; i++){
          if(methods[i].getName().equalsIgnoreCase("updateCompVersion")){
            foundFlag = true;
            break;
          }
        }

        if(foundFlag == false) {
          OLogger.warn("OUI-67124",new Object[] {"OPatch cannot execute this utility because of no OUI support."});
          return;
        }
        success = getRawInventory().updateCompVersion(intComponent, oVer, homeIndex);
        // The inventory is saved even when the update reports false; the exception for that case
        // is thrown afterwards.
        getRawInventory().saveInstallInventory();
      }
      catch (Exception e) {
        RuntimeException re = new RuntimeException(e.getMessage());
        re.setStackTrace(e.getStackTrace());
        throw re;        
      }

      if(!success)
        throw new RuntimeException("\nUpgrade of OPatch version was not successful."); 

    }


    /**
     * Next-gen homes check the next-gen component list and fall back to the regular list when it
     * is null. The loop reports true if any component ID equals the argument exactly, with case
     * counted.
     */
    private boolean checkIfUpdateComponentPresent(String intComponent) {
      InstalledComponent comps[];

      if(OPatchEnv.isNextGen()) {
        comps = getNextGenInstalledComponents();
        if(comps == null){
          comps = getInstalledComponents();
        }
      } else {
        comps = getInstalledComponents();
      }

      boolean isUpdateCompPresent = false;
      for(InstalledComponent comp : comps) {
        if(intComponent.equals(comp.getID())) {
          isUpdateCompPresent = true;
        }
      }      
      
      return isUpdateCompPresent;
    } 
    
    /**
     * Saves the install inventory, turning any Throwable into a RuntimeException that keeps the
     * message and stack trace.
     */
    public void saveInstallInventory() throws RuntimeException
    {
        try
        {
            getRawInventory().saveInstallInventory();
        } catch (Throwable e)
        {
            RuntimeException re = new RuntimeException(e.getMessage());
            re.setStackTrace(e.getStackTrace());
            throw re;
        }
    }

    /**
     * A non-empty custom log directory replaces the Oracle home as the base of the storage path.
     * If the directory is missing, it is created with File.mkdir, which makes only the last path
     * element, so a missing parent makes this fail.
     */
    private void verifyPatchStorageDirectory(String oracleHomePath) throws Throwable
    {
        StringBuffer buff = new StringBuffer("IPMRWServices::verifyPatchStorageDirectory()");
        OLogger.debug(buff);
        String patchStorageDirPath = "";
        String customLogDir = OPatchEnv.getCustomLogDir();

        if(customLogDir != null && !customLogDir.equals("")) {
            patchStorageDirPath = OPatchEnv.getPatchStorageDirectoryPath(customLogDir);
        } else {
            patchStorageDirPath = OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath);
        }

        File patchStorage = new File(patchStorageDirPath);

        boolean dirExist = patchStorage.exists();
        if(!dirExist)
        {
            buff = new StringBuffer("IPMRWServices::verifyPatchStorageDirectory() mkdir ");
            buff.append(patchStorageDirPath);
            OLogger.debug(buff);
            dirExist = patchStorage.mkdir();
        }

        // An existing directory still has to be both readable and writable; otherwise
        // SecurityException stops lock before any lock is taken.
        if(!dirExist || !patchStorage.canRead() || !patchStorage.canWrite())
        {
            throw new SecurityException(
                    "IPMRWServices::verifyPatchStorageDirectory() " + 
                    "cannot read or write to " + patchStorageDirPath);
        }
    }

    /**
     * Same as lock but without the patch storage check; after reopening the raw inventory it
     * resyncs the in-memory patching model through PatchingModel.returnModelCode instead of
     * reloading cookedInventory.
     */
    public void lockWithoutCreatingPS(String oracleHomePath) throws RuntimeException
    {
        if(lock != null && lock.isWriterLock()){
            OLogger.debug(new StringBuffer(
                    "IPMReadServices::init() IIPMRWServices has been already initialized"));
        }else{
            // if we have a lock, release it 
            if(lock != null){

                OLogger.debug(new StringBuffer(
                        "IPMReadServices::init() releasing RO lock to create RW lock "));
                lock.release();
            }
            try{
                lock = OHILock.lock(oracleHomePath, false);
                if (RawInventory.isInstallInventoryExist())
                {
                    // write-lock
                    rawInventory = RawInventory.getInstance(
                        lock.getOracleHomePath(), lock.getCurrentOUISession(), true);
                    
                    // Sync in-memory patch model with the inventory
                    PatchingModel.returnModelCode(lock.getOracleHomePath());
                   
                }
           }catch(Throwable e){
                OLogger.debug(new StringBuffer("Unable to acquire OHI RW Lock: "));
                RuntimeException re = new RuntimeException(e.getMessage());
                re.setStackTrace(e.getStackTrace());
                throw re;
            }
        }
    }
    
    /**
     * Runs only when IPMUtil reports next-gen upgrade patching as supported. It passes the patch,
     * the rollback flag, the affected files and the check results to next-gen patching for this
     * home. Any failure is logged as severe and rethrown with the cause attached.
     */
    private void ngProcessPatch(PatchObject patchObject, boolean rollback)
    {
        if(IPMUtil.isNextGenUpgradePatchingSupported())
        {
            try {
                NextGenPatching ngp = NextGenPatchingFactory.getNextGenPatching(
                    new File(getOracleHomePath()));
                // The check results are read inside the try, so they are fetched before the
                // finally block drops them from the caches.
                IIPMReadServices readServices = IPMReadServices.getInstance();

                ngp.processPatch
                        (
                            CommonAPIUtil.getInstance().getCommonAPIPatch(patchObject)
                        ,   rollback
                        ,   getAffectedFiles(patchObject)
                        ,   readServices.getPatchCheckResults
                                (
                                    patchObject
                                ,   rollback
                                )
                        );
            }
            catch (Throwable ie) {
                OLogger.justlog(
                    OLogger.SEVERE
                ,   "Nextget could not process patch " + patchObject.getPatchID()
                );
                throw new RuntimeException(ie);

            }
            finally {
                // The cache entries for this patch are cleared whether or not processing
                // succeeded: the rollback maps on rollback and the apply maps otherwise.
                if (rollback) {
                    rollbackPatchCheckResultsMap.remove(patchObject);
                    rollbackAnalyzedPatches.remove(patchObject);
                }
                else {
                    applyPatchCheckResultsMap.remove(patchObject);
                    applyAnalyzedPatches.remove(patchObject);
                }
            }
        }
    }

    /**
     * For every immediate action of every included component, only the first files-touched entry
     * is used, and its second element is taken as the path. For example, an entry {a,
     * "/oh/lib/x.so"} adds /oh/lib/x.so, while a one-element entry or an empty second element adds
     * nothing.
     */
    private List<File> getAffectedFiles(PatchObject patchObject) 
    {
        List<File> affectedFiles = new ArrayList<File>();
        for (PatchComponent pc : patchObject.getIncludedPatchComponents()) {
            for (PatchAction pa : patchObject.getImmediatePatchActionsToExecuteForComponent(pc)) {
                List<String[]> filesTouched = pa.getFilesTouched(getOracleHomePath());

                if (filesTouched != null && !filesTouched.isEmpty()) {
                    String[] touched = filesTouched.get(0);
                    if (touched != null && touched.length > 1 
                        && !touched[1].equals("")) {
                        File file = new File(touched[1]);
                        affectedFiles.add(file);
                    }
                }
            }
        }

        return affectedFiles;
    }

    /**
     * Clears the stored entry and then the instance, so the next getInstance call builds a fresh
     * object whose entry is null.
     */
    public static void destroyObject()
    {
		if (instance != null) {
			instance.entry = null;
            instance = null;
		}
    }

}
