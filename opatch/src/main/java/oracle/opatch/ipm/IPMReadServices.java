/*
 * Reads the inventory of one Oracle Home through a single shared object whose state lives in
 * static fields. That state is a shared-mode OHI lock, a raw inventory loaded lazily from the
 * locked home, a cooked inventory built from the raw one, and four per-patch result caches.
 * Callers must call lock() first, because getRawInventory and getCookedInventory, which nearly all
 * public queries go through, throw a RuntimeException if no lock is held and nothing is loaded
 * yet. Patch components are checked against installed components by version, platform, language
 * and directory symbol. The check runs directly against the raw inventory or, when NextGen upgrade
 * patching is supported, takes NextGen check results and re-checks only the components NextGen
 * marks for processing. Analysis results are cached per PatchObject, separately for apply and
 * rollback, until destroyObject clears them.
 */
package oracle.opatch.ipm;

import com.oracle.cie.gdr.external.DirectoryMap;
import com.oracle.cie.gdr.external.Distribution;
import com.oracle.cie.gdr.external.Mapping;
import com.oracle.cie.gdr.external.OracleHomeInventory;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import oracle.glcm.opatch.common.api.ComponentCheckResult;
import oracle.glcm.opatch.common.api.PatchCheckResults;
import oracle.glcm.opatch.common.api.PatchInventory;
import oracle.glcm.opatch.common.api.Result;
import oracle.opatch.ArchiveAction;
import oracle.opatch.Bug;
import oracle.opatch.CopyAction;
import oracle.opatch.JarAction;
import oracle.opatch.NGOUIInventoryFactory;
import oracle.opatch.OPatchEnv;
import oracle.opatch.OPatchSDK;
import oracle.opatch.OUIReplacer;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchComponent;
import oracle.opatch.PatchComponentCheckResult;
import oracle.opatch.PatchComponentCheckResultImpl;
import oracle.opatch.PatchComponentMissing;
import oracle.opatch.PatchComponentMissingLang;
import oracle.opatch.PatchComponentMissingProductDirectories;
import oracle.opatch.PatchComponentMissingSymbol;
import oracle.opatch.PatchComponentVersionMismatch;
import oracle.opatch.PatchObject;
import oracle.opatch.PatchingModel;
import oracle.opatch.Platform;
import oracle.opatch.UpdateComponent;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchutil.CommonAPIUtil;
import oracle.sysman.nextgen.NextGenPatching;
import oracle.sysman.nextgen.NextGenPatchingFactory;
import oracle.sysman.oii.oiii.OiiiCompInstallID;
import oracle.sysman.oii.oiii.OiiiFileMapFileEntry;
import oracle.sysman.oii.oiii.OiiiInstallCompInvEntry;
import oracle.sysman.oii.oiii.OiiiInstallOneoffInvEntry;
import oracle.sysman.oii.oiii.OiiiOracleHomeInfo;
import oracle.sysman.oii.oiii.OiiiReleaseLevels;
import oracle.sysman.oii.oiii.OiiiVersion;
import oracle.sysman.oii.oiix.OiixLanguage;

/**
 * This class contains the set of services needed for OPatch to read information
 * from the inventory of an Oracle Home.
 * IPMReadServices is a Reader to RawInventory
 * IPMRWServices is a Writer to RawInventory
 */

class IPMReadServices implements IIPMReadServices {

  /**
   * Singleton created lazily by getInstance; destroy and destroyObject set it back to null so the
   * next getInstance builds a new object. The inventories and caches are static, so they are
   * shared no matter which instance reads them.
   */
  private static IPMReadServices instance = null;

  /**
   * The only lock this class holds. Null means lock() has not succeeded yet or release() has run;
   * while it is null, getRawInventory refuses to load an inventory that is not already loaded. Its
   * home path and OUI session are what the raw inventory is loaded from.
   */
  protected static OHILock lock = null;

  /**
   * Loaded on first use by getRawInventory or getCookedInventory from the locked home, and
   * replaced by reloadInventory. It is null before the first load, and again after destroy,
   * destroyObject, or a loadInventory call for another home.
   */
  protected static RawInventory rawInventory = null;

  /**
   * Built from rawInventory by getCookedInventory. Whenever rawInventory is replaced or dropped,
   * this must be replaced or dropped too, as reloadInventory, loadInventory, destroy and
   * destroyObject do, or it would keep describing the old inventory.
   */
  protected static CookedInventory cookedInventory = null;
  /**
   * Caches NextGen check results for apply, keyed by PatchObject through its equals and hashCode.
   * Only results whose components were all evaluated are stored, and only destroyObject empties
   * the map, so a successful NextGen check is not repeated for the same patch and mode until then.
   */
  protected static Map<PatchObject, PatchCheckResults> applyPatchCheckResultsMap =
      new HashMap<PatchObject, PatchCheckResults>();

  /**
   * Rollback counterpart of applyPatchCheckResultsMap, filled when getPatchCheckResults is called
   * with rollback set.
   */
  protected static Map<PatchObject, PatchCheckResults> rollbackPatchCheckResultsMap =
      new HashMap<PatchObject, PatchCheckResults>();

  /**
   * Caches the per-component analysis of each patch for apply. analyzePatchComponents stores and
   * returns the same inner map object, so a caller that changes the returned map changes what
   * later calls get back.
   */
  protected static Map<PatchObject, Map<PatchComponent, PatchComponentCheckResult>> applyAnalyzedPatches =
      new HashMap<PatchObject, Map<PatchComponent, PatchComponentCheckResult>>();

  /**
   * Rollback counterpart of applyAnalyzedPatches; the same patch can be cached in both maps with
   * different results.
   */
  protected static Map<PatchObject, Map<PatchComponent, PatchComponentCheckResult>> rollbackAnalyzedPatches =
      new HashMap<PatchObject, Map<PatchComponent, PatchComponentCheckResult>>();

  /**
   * Instances are meant to come from getInstance; protected access still lets same-package code
   * and subclasses construct one.
   */
  protected IPMReadServices() {
  }

  /**
   * Get instance of this class.
   * @return IPMReadServices
   */
  protected static synchronized IPMReadServices getInstance() {
    // Synchronized so that concurrent first calls cannot create two instances; once created, the
    // same object is returned until destroy or destroyObject resets the field.
    if (instance == null) {
      instance = new IPMReadServices();
    }
    return instance;
  }

  /**
   * Acquires OHI Read lock for the specified Oracle Home to be used by 
   * the Application APIs
   * 
   * @param oracleHomePath
   * @throws RuntimeException
   */
  public void lock(String oracleHomePath) throws RuntimeException {
    // A second call only writes a debug line: the existing lock, with its home path and mode, is
    // kept even if oracleHomePath names another home. For example, locking home A and then home B
    // still reads home A until release() runs.
    if (lock != null) {
      OLogger.debug(new StringBuffer("IPMReadServices::init() "
              + "IIPMReadServices has been already " + "initialized"));
    }
    else {
      try {
        // The returned lock also supplies the home path and OUI session that getRawInventory loads
        // from, so this call must come before any inventory query.
        lock = OHILock.lock(oracleHomePath, true); // Shared lock
      }
      catch (Throwable e) {
        OLogger.debug(new StringBuffer("Unable to acquire OHI Read " + "Lock: "));
        // Any failure, Errors included, is rethrown as a RuntimeException that carries the
        // original message and stack trace but not the original exception as cause. The lock field
        // stays null, so a later call can try again.
        RuntimeException re = new RuntimeException(e.getMessage());
        re.setStackTrace(e.getStackTrace());
        throw re;
      }
    }
  }

  /**
   * Releases the IPM lock, if any.
   */
  public void release() {
    // Calling this again does nothing, because lock is null after the first release. Once it is
    // null, isLocked returns false and lock() can acquire a new lock; inventories already loaded
    // stay readable because the getters only check the lock when nothing is loaded.
    if (lock != null) {
      lock.release();
      lock = null;
    }
  }

  /**
   * Release IPM Read Locks and cleanup the class data structures.
   * 
   */
  public void destroy() {
    // Releases the lock before dropping the inventories. The four per-patch result caches are left
    // untouched here and are emptied only by destroyObject.
    release();

    // clean up data structures
    if (cookedInventory != null) {
      // Each inventory gets clearInventory before its field is set to null, so the next
      // getCookedInventory or getRawInventory call loads afresh and needs a lock again.
      cookedInventory.clearInventory();
      cookedInventory = null;
    }
    if (rawInventory != null) {
      rawInventory.clearInventory();
      rawInventory = null;
    }

    // The next getInstance call then builds a new object over the static state reset above.
    instance = null;
  }

  /**
   * True only when a lock is held and that lock is not a writer lock.
   */
  private boolean isLockedAsRO() {
    return lock != null && !lock.isWriterLock();
  }

  /**
   * Reflects only whether the lock field is set, not whether an inventory has been loaded.
   */
  public boolean isLocked() {
    return lock != null;
  }

  /**
   * Returns the cached cooked inventory or builds it from the raw inventory, loading that first if
   * needed. The not-initialized exception thrown inside the try is caught below and rethrown with
   * the same message and stack, so all failures on this path arrive as a plain RuntimeException
   * after a debug line.
   */
  protected CookedInventory getCookedInventory() throws RuntimeException {
    StringBuffer buff = new StringBuffer("IPMReadServices::getCookedInventory()");
    OLogger.debug(buff);
    if (cookedInventory == null) {
      try {
        if (rawInventory == null) {
          // Empty Inventory
          if (!isLocked()) {
            // Lock not acquired.
            throw new RuntimeException("IPMReadServices or " + "IPMRWServices has not been initialized");
          }
          // Loaded from the home and OUI session of the held lock, not from any path a caller
          // passes in.
          rawInventory = RawInventory.getInstance(lock.getOracleHomePath(), lock.getCurrentOUISession(), false);
          PatchingModel.returnModelCode(lock.getOracleHomePath());
        }
        // Building the cooked view needs the raw inventory first, which is why the raw load sits
        // inside this branch.
        cookedInventory = CookedInventory.getInstance(rawInventory);
      }
      catch (Throwable t) {
        buff = new StringBuffer("IPMReadServices::getCookedInventory() " + "gets an error: ");
        buff.append(t.getMessage());
        OLogger.debug(buff);
        RuntimeException re = new RuntimeException(t.getMessage());
        re.setStackTrace(t.getStackTrace());
        throw re;
      }
    }
    return cookedInventory;
  }

  /**
   * Get the raw inventory object for READ operations, loading it on first use.
   * 
   * @return RawInventory
   */
  protected RawInventory getRawInventory() {
    // Unlike in getCookedInventory, the missing-lock check here is outside the try, so that
    // exception reaches the caller directly without the debug line. Once rawInventory is set,
    // calls return it without looking at the lock.
    StringBuffer buff = new StringBuffer("IPMReadServices::getRawInventory()");
    OLogger.debug(buff);
    if (rawInventory == null) {
      // Empty Inventory
      if (!isLocked()) {
        // Lock not acquired.
        throw new RuntimeException("IPMReadServices or " + "IPMRWServices has not been initialized");
      }
      try {
        rawInventory = RawInventory.getInstance(lock.getOracleHomePath(), lock.getCurrentOUISession(), false);
        PatchingModel.returnModelCode(lock.getOracleHomePath());
      }
      catch (Throwable t) {
        buff = new StringBuffer("IPMReadServices::getRawInventory() " + "gets an error: ");
        buff.append(t.getMessage());
        OLogger.debug(buff);
        RuntimeException re = new RuntimeException(t.getMessage());
        re.setStackTrace(t.getStackTrace());
        throw re;
      }
    }
    return rawInventory;
  }

  /**
   * Reloads the current in-memory cache inventories.
   * 
   * @throws RuntimeException is the inventory load operation fails.
   */
  public void reloadInventory() throws RuntimeException {
    StringBuffer buff = new StringBuffer("IPMReadServices::clear()");
    OLogger.debug(buff);
    // getRawInventory loads the inventory first if it was never loaded and throws if no lock is
    // held; the object that reload returns then replaces the cached one.
    rawInventory = getRawInventory().reload();
    // The cooked inventory is rebuilt from the reloaded raw inventory,
    // therefore reload in this order.
    cookedInventory = getCookedInventory().reload(rawInventory);
  }

  /**
   * Not supported; always reports that the entry is not in the inventory.
   * 
   * @param entry one off entry for a patch
   * @return boolean
   */
  public boolean isInInventory(OneOffEntry entry) {
    return false;
  }

  /**
   * No-op, kept for compatibility.
   */
  @Deprecated
  public void haveComponents(UpdateComponent[] componentsToCheck) throws RuntimeException {
  }

  /**
   * this method is kept for backward compatibility.
   * It won't be called by Opatch or any other tool, will be removed.
   */
  @Deprecated
  public PatchComponent[] haveComponents(final PatchComponent[] componentsToCheck) throws RuntimeException {

    // Returns an array as long as componentsToCheck in which slot i answers for
    // componentsToCheck[i]. A slot holds either the component itself when it is usable, or a
    // PatchComponentMissing, MissingSymbol, MissingProductDirectories, MissingLang or
    // VersionMismatch object saying why not. Each slot is filled unless an exception ends the
    // whole call.
    StringBuffer buff = new StringBuffer("IPMReadServices::haveComponents()");
    OLogger.debug(buff);

    // A null array is an error, but an empty one is handed straight back as the result.
    if (componentsToCheck == null) {
      buff.append(" gets a null parameter componentsToCheck");
      OLogger.debug(buff);
      throw new RuntimeException(buff.toString());
    }
    if (componentsToCheck.length == 0) {
      buff.append(" gets an empty list.  Nothing to do, return empty list back.");
      OLogger.debug(buff);
      return componentsToCheck;
    }

    int size = componentsToCheck.length;
    PatchComponent[] presentComponents = new PatchComponent[size];
    buff = new StringBuffer("  there are ");
    buff.append(size);
    buff.append(" components to check.");
    OLogger.debug(buff);

    for (int i = 0; i < size; i++) {
      PatchComponent pc = componentsToCheck[i];
      // A null entry fails the whole call, and results already computed for earlier entries are
      // discarded.
      if (pc == null) {
        buff = new StringBuffer("IPMReadServices::haveComponents() gets a null " + "entry inside array componentsToCheck");
        OLogger.debug(buff);
        throw new RuntimeException(buff.toString());
      }

      String compName = pc.getID();
      String searchVersion = pc.getVersion();
      boolean required = pc.isRequired();

      buff = new StringBuffer("  Patch Component (component to check) is " + "\"");
      buff.append(compName);
      buff.append("\", \"");
      buff.append(searchVersion);
      buff.append("\", required = \"");
      buff.append(required);
      buff.append("\"");
      OLogger.debug(buff);

      // Reference identity for the requested component: the requested name and version on the
      // current platform. Installed entries are compared against its version and must be able to
      // replace it.
      OiiiCompInstallID refCid = new OiiiCompInstallID(compName, new OiiiVersion(searchVersion),
          OUIReplacer.Platform.getCurrentPlatformVector(), new OiiiVersion("0.0.0.0.0"), 1, 2,
          OiiiReleaseLevels.DefaultReleaseLevel());

      OiiiVersion oVersion = null;
      Vector oLang = new Vector();

      // getIndex also forces the raw inventory to load, so the lookup below is made against this
      // home's index.
      int oracleHomeIndex = getIndex();
      Vector compEntries = getRawInventory().getCompInvEntries(compName, oracleHomeIndex);
      // A null vector and an empty one mean different things: null is treated as a home with no
      // inventory and ends the call with an exception, while empty only means this component is
      // not installed.
      if (compEntries == null) {
        // Inventory may be corrupted; this is a fatal error.
        buff = new StringBuffer("IPMReadServices::haveComponents() : ");
        buff.append("the home has no inventory");
        OLogger.debug(buff);
        throw new RuntimeException(buff.toString());
      }
      else if (compEntries.size() == 0) {

        PatchComponentMissing missingPC = new PatchComponentMissing(compName, searchVersion, required);

        presentComponents[i] = missingPC;

      }
      else {
        buff = new StringBuffer("IPMReadServices::haveComponents() : ");
        buff.append("getRawInventory().getCompInvEntries() on \"");
        buff.append(compName);
        buff.append("\", homeIndex = \"");
        buff.append(oracleHomeIndex);
        buff.append("\" returns ");
        buff.append(compEntries.size());
        buff.append(" components.");
        OLogger.debug(buff);

        // Scans each installed entry with this name and keeps in oVersion the highest qualifying
        // version; null entries and null IDs are logged and skipped.
        for (int j = 0; j < compEntries.size(); j++) {
          OiiiVersion comVersion = null;
          OiiiVersion orgVersion = null;
          OiiiCompInstallID id = null;
          OiiiInstallCompInvEntry cie = (OiiiInstallCompInvEntry) compEntries.elementAt(j);
          if (cie != null) {
            id = cie.getCompInstallID();
            oLang = cie.getLanguages();
            if (id != null) {
              orgVersion = id.getVersion();

              buff = new StringBuffer("    \nProcess installed component \"");
              buff.append(id.getName());
              buff.append("\", version \"");

              if (checkIfMiniPatchsetFunctional()) {
                // for mini-patchset, for component that is excluded from the
                // patchset, use the highest component version.
                if (cie.getPatchInvEntry() != null) {
                  comVersion = id.getVersion();
                  buff.append(comVersion);
                }
                else {
                  comVersion = cie.getHighestCompVersion();
                  id.setVersion(comVersion);
                  buff.append(comVersion);
                }
              }
              else {
                comVersion = id.getVersion();
                buff.append(comVersion.getVerString());
              }
              buff.append("\"");
              OLogger.debug(buff);

              // OPatch only cares about component types 1 and 2
              if (id.getCompType() != 1 && id.getCompType() != 2) {
                buff = new StringBuffer("   It's not of type " + "OiiiCompType.COMPONENT " + "or OiiiCompType.COMPONENT, skip.");
                OLogger.debug(buff);
              }
              else {
                buff = new StringBuffer("    Check installed product: " + "name=\"");
                buff.append(id.getName());
                buff.append("\", ver=\"");
                buff.append(comVersion);
                buff.append("\"");
                OLogger.debug(buff);

                buff = new StringBuffer("    Installed Comp >< Patch Comp: " + "\n");
                buff.append("      Installed Comp Version later than Patch " + "Comp = ");
                buff.append(comVersion.laterThan(refCid.getVersion()));
                buff.append("\n");
                buff.append("      Installed Comp can replace Patch Comp = ");
                buff.append(id.canReplace(refCid, OUIReplacer.Platform.getCurrentPlatform()));
                OLogger.debug(buff);

                boolean installedIDEqualOrLater = (comVersion.equals(refCid.getVersion()) || comVersion.laterThan(refCid
                    .getVersion()));
                buff = new StringBuffer("      Install Comp Version equals " + "or is later than Patch Comp: ");
                buff.append(installedIDEqualOrLater);
                OLogger.debug(buff);

                // If more than one compID matches the search name and
                // version+, take the highest (versionwise) image
                if (installedIDEqualOrLater && id.canReplace(refCid, OUIReplacer.Platform.getCurrentPlatform())
                    && (oVersion == null || cie.getVersion().laterThan(oVersion))) {
                  buff = new StringBuffer("    Found a laterThan" + " (or the same) of \"");
                  buff.append(searchVersion);
                  buff.append("\" as \"");
                  buff.append(cie.getVersion());
                  buff.append("\".  Save this version \"");
                  oVersion = comVersion;
                  buff.append(oVersion);
                  buff.append("\"");
                  OLogger.debug(buff);
                }
              }
            }
            else {
              buff = new StringBuffer("IPMReadServices::haveComponents() " + "got a null OiiiCompInstallID " + "from InstalledComponent entry.");
              OLogger.debug(buff);
            }
          }
          else {
            buff = new StringBuffer("IPMReadServices::haveComponents() " + "got a null OiiiCompInvEntry cie entry.");
            OLogger.debug(buff);
          }
          // restore the version changed for the mini-patchset check
          if (id != null) {
            id.setVersion(orgVersion);
          }
        }

        // oVersion stays null when no entry passed the type, version and canReplace tests, and
        // that is reported as a missing component, just like an empty entry list.
        if (oVersion != null) {
          String foundVersion = oVersion.getVerString();
          if (searchVersion.equals(foundVersion)) {
            // version matches, also check the languages
            buff = new StringBuffer("inventoryHasThisComponent(): component/version found");
            buff.append("\nBut, let's check if it is language compatible");
            OLogger.debug(buff);

            // The patch's language string becomes a vector of locales, which may be null or empty
            // when the patch names none.
            Vector patchLangs = OiixLanguage.strToVect(pc.getLanguage());

            // Model code 2 is what this code treats as a snowball home.
            boolean isSnowBall = (PatchingModel.returnModelCode(getRawInventory().getOracleHomePath()) == 2);
            if (patchLangs == null || patchLangs.size() == 0 || !isSnowBall) {
              // Languages are only checked for snowball homes with patch
              // languages; otherwise check the symbol, if any.
              if (pc.hasSymbol()) {
                boolean symbolExists = false;
                Set<String> productDirectories = getProductDirectories(pc.getSymbolName());
                if (productDirectories != null && !productDirectories.isEmpty()) {
                  symbolExists = true;
                }
                // When the symbol maps nowhere the slot gets MissingSymbol. When it does map
                // somewhere, the component's own product directories for this home must still be
                // non-empty, or the slot gets MissingProductDirectories.
                if (!symbolExists) {
                  PatchComponentMissingSymbol missingSymbol = new PatchComponentMissingSymbol(compName, searchVersion, pc
                      .getSymbolName(), required);
                  presentComponents[i] = missingSymbol;

                }
                else {
                  // check for product directories - per XML directory mapping on this host
                  if (pc.getProductDirectories(getRawInventory().getOracleHomePath()) == null
                      || pc.getProductDirectories(getRawInventory().getOracleHomePath()).length == 0) {

                    PatchComponentMissingProductDirectories missingPD = new PatchComponentMissingProductDirectories(
                        compName, searchVersion, pc.getSymbolName(), required);
                    presentComponents[i] = missingPD;

                  }
                  else {
                    presentComponents[i] = pc;
                  }
                }

              }
              else {
                // symbol is not specified
                presentComponents[i] = pc;
              }
            }
            else {
              // Every patch language must be among the installed entry's languages. A patch for fr
              // and de against an installed set of en and fr gives PatchComponentMissingLang with
              // the patch language string and the installed set.
              if (oLang.containsAll(patchLangs)) {
                presentComponents[i] = pc;
              }
              else {
                PatchComponentMissingLang missingLangPC = new PatchComponentMissingLang(compName, foundVersion, required, pc
                    .getLanguage(), oLang);

                presentComponents[i] = missingLangPC;

              }
            }
          }
          else {
            // the component is found, but with higher version, according to
            // legacy
            // behavior, we should consider this component is not found
            buff = new StringBuffer("inventoryHasThisComponent() found the " + "component with higher version: ");
            buff.append("searchVersion = \"");
            buff.append(searchVersion);
            buff.append("\", foundVersion = \"");
            buff.append(foundVersion);
            buff.append("\" --> declare not found then.");

            PatchComponentVersionMismatch higherPC = new PatchComponentVersionMismatch(compName, searchVersion, foundVersion,
                required);
            presentComponents[i] = higherPC;
          }
        }
        else {

          PatchComponentMissing missingPC = new PatchComponentMissing(compName, searchVersion, required);

          presentComponents[i] = missingPC;

        }
      }
    }

    return presentComponents;
  }

  /**
   * Follows the same decision tree as haveComponents, but each component gets a
   * PatchComponentCheckResult holding a Result value and a localized message, collected in a map
   * keyed by the component. A null or empty list yields an empty map. Not-found outcomes become
   * ERR_NOT_FOUND when the component is required and IGNORE_NOT_FOUND when it is optional.
   */
  private Map<PatchComponent, PatchComponentCheckResult> getPatchComponentCheckResults(final List<PatchComponent> patchComponents) {

    Map<PatchComponent, PatchComponentCheckResult> result = new HashMap<PatchComponent, PatchComponentCheckResult>();

    if (patchComponents == null || patchComponents.size() == 0) {
      return result;
    }

    for (PatchComponent pc : patchComponents) {
      String compName = pc.getID();
      String searchVersion = pc.getVersion();
      boolean required = pc.isRequired();

      PatchComponentCheckResult pcResult = new PatchComponentCheckResultImpl(pc);

      // Components with this ID skip the inventory lookup entirely and are always marked
      // PROCESS_COMPONENT.
      if (compName.equals("oracle.nextgen.metadata")) {
        pcResult.setResult(Result.PROCESS_COMPONENT);
        pcResult.setDetails(OLogger.getString("OUI-67405", new Object[] { pc.getID(), pc.getVersion() }));
        result.put(pc, pcResult);
        continue;
      }
      // Same reference identity as in haveComponents: the requested name and version on the
      // current platform.
      OiiiCompInstallID refCid = new OiiiCompInstallID(compName, new OiiiVersion(searchVersion),
          OUIReplacer.Platform.getCurrentPlatformVector(), new OiiiVersion("0.0.0.0.0"), 1, 2,
          OiiiReleaseLevels.DefaultReleaseLevel());

      OiiiVersion oVersion = null;
      Vector<Locale> oLang = new Vector<Locale>();

      int oracleHomeIndex = getIndex();
      Vector<OiiiInstallCompInvEntry> compEntries = getRawInventory().getCompInvEntries(compName, oracleHomeIndex);
      // A null entry list ends the whole analysis with no partial map, while an empty list marks
      // only this component as not found.
      if (compEntries == null) {
        throw new RuntimeException("Home has no inventory");
      }
      else if (compEntries.size() == 0) {
        if (pc.isRequired()) {
          pcResult.setResult(Result.ERR_NOT_FOUND);
          pcResult.setDetails(OLogger.getString("OUI-67402", new Object[] { pc.getID(), pc.getVersion() }));
        }
        else {
          pcResult.setResult(Result.IGNORE_NOT_FOUND);
          pcResult.setDetails(OLogger.getString("OUI-67403", new Object[] { pc.getID(), pc.getVersion() }));
        }
        result.put(pc, pcResult);
        continue;
      }
      else {
        // Picks the highest qualifying installed version the same way haveComponents does, with
        // the same temporary mini-patchset version swap and restore.
        for (int j = 0; j < compEntries.size(); j++) {
          OiiiVersion comVersion = null;
          OiiiVersion orgVersion = null;
          OiiiCompInstallID id = null;
          OiiiInstallCompInvEntry cie = compEntries.elementAt(j);
          if (cie != null) {
            id = cie.getCompInstallID();
            oLang = cie.getLanguages();
            if (id != null) {
              orgVersion = id.getVersion();

              if (checkIfMiniPatchsetFunctional()) {
                // for mini-patchset, for component that is excluded from
                // the patchset, use the highest component version.
                if (cie.getPatchInvEntry() != null) {
                  comVersion = id.getVersion();
                }
                else {
                  comVersion = cie.getHighestCompVersion();
                  id.setVersion(comVersion);
                }
              }
              else {
                comVersion = id.getVersion();
              }

              // OPatch only cares about component types 1 and 2
              if (id.getCompType() == 1 || id.getCompType() == 2) {
                boolean installedIDEqualOrLater = (comVersion.equals(refCid.getVersion()) || comVersion.laterThan(refCid
                    .getVersion()));
                // An entry must be at or above the requested version and able to replace the
                // reference ID. A later qualifying entry replaces the saved version only if its
                // own version is later than the saved one.
                if (installedIDEqualOrLater && id.canReplace(refCid, OUIReplacer.Platform.getCurrentPlatform())) {
                  // If more than one compID matches the search name and
                  // version+, take the highest (versionwise) image
                  if (oVersion != null) {
                    if (cie.getVersion().laterThan(oVersion)) {
                      oVersion = comVersion;
                    }
                  }
                  else {
                    oVersion = comVersion;
                  }
                }
              }
            }
          }
          // restore the version changed for the mini-patchset check
          if (id != null) {
            id.setVersion(orgVersion);
          }
        }

        if (oVersion != null) {
          String foundVersion = oVersion.getVerString();
          // An exact version string match leads to the language and symbol checks; any other found
          // version gives VERSION_MISMATCH.
          if (searchVersion.equals(foundVersion)) {
            // version matches, also check the languages
            Vector<Locale> patchLangs = OiixLanguage.strToVect(pc.getLanguage());

            boolean isSnowBall = (PatchingModel.returnModelCode(getRawInventory().getOracleHomePath()) == 2);
            if (patchLangs == null || patchLangs.size() == 0 || !isSnowBall) {
              // Languages are only checked for snowball homes with patch
              // languages; otherwise check the symbol, if any.
              if (pc.hasSymbol()) {
                boolean symbolExists = false;
                // The symbol must map to at least one directory in some installed distribution;
                // otherwise the outcome is not-found, required or optional as above.
                Set<String> productDirectories = getProductDirectories(pc.getSymbolName());
                if (productDirectories != null && !productDirectories.isEmpty()) {
                  symbolExists = true;
                }
                if (!symbolExists) {
                  if (required) {
                    pcResult.setResult(Result.ERR_NOT_FOUND);
                    pcResult.setDetails(OLogger.getString("OUI-67402", new Object[] { pc.getID(), pc.getVersion() }));
                  }
                  else {
                    pcResult.setResult(Result.IGNORE_NOT_FOUND);
                    pcResult.setDetails(OLogger.getString("OUI-67403", new Object[] { pc.getID(), pc.getVersion() }));
                  }
                  pcResult.setDetails("");
                  result.put(pc, pcResult);

                }
                else {
                  // check for product directories - per XML directory
                  // mapping on this host
                  if (pc.getProductDirectories(getRawInventory().getOracleHomePath()) == null
                      || pc.getProductDirectories(getRawInventory().getOracleHomePath()).length == 0) {
                    if (required) {
                      pcResult.setResult(Result.ERR_NOT_FOUND);
                      pcResult.setDetails(OLogger.getString("OUI-67402", new Object[] { pc.getID(), pc.getVersion() }));
                    }
                    else {
                      pcResult.setResult(Result.IGNORE_NOT_FOUND);
                      pcResult.setDetails(OLogger.getString("OUI-67403", new Object[] { pc.getID(), pc.getVersion() }));
                    }
                    pcResult.setDetails("");
                    result.put(pc, pcResult);

                  }
                  else {
                    // The symbol is mapped and product directories are present, so the component
                    // is processed.
                    pcResult.setResult(Result.PROCESS_COMPONENT);
                    pcResult.setDetails(OLogger.getString("OUI-67405", new Object[] { pc.getID(), pc.getVersion() }));
                    result.put(pc, pcResult);
                  }
                }

              }
              else {
                // symbol is not specified
                pcResult.setResult(Result.PROCESS_COMPONENT);
                pcResult.setDetails(OLogger.getString("OUI-67405", new Object[] { pc.getID(), pc.getVersion() }));
                result.put(pc, pcResult);
              }
            }
            else {
              if (oLang.containsAll(patchLangs)) {
                pcResult.setResult(Result.PROCESS_COMPONENT);
                pcResult.setDetails(OLogger.getString("OUI-67405", new Object[] { pc.getID(), pc.getVersion() }));
                result.put(pc, pcResult);
              }
              else {
                if (required) {
                  pcResult.setResult(Result.ERR_NOT_FOUND);
                  pcResult.setDetails(OLogger.getString("OUI-67402", new Object[] { pc.getID(), pc.getVersion() }));
                }
                else {
                  pcResult.setResult(Result.IGNORE_NOT_FOUND);
                  pcResult.setDetails(OLogger.getString("OUI-67403", new Object[] { pc.getID(), pc.getVersion() }));
                }
                pcResult.setDetails("");
                result.put(pc, pcResult);
              }
            }
          }
          else {
            // the component is found, but with higher version, according
            // to
            // legacy
            // behavior, we should consider this component is not found
            pcResult.setResult(Result.VERSION_MISMATCH);
            // The message gets the component ID, then the version found, then the version searched
            // for.
            pcResult.setDetails(OLogger.getString("OUI-67404", new Object[] { pc.getID(), foundVersion, searchVersion }));
            result.put(pc, pcResult);
          }
        }
        else {
          // No installed entry qualified, so the outcome is the same as for an empty entry list.
          if (required) {
            pcResult.setResult(Result.ERR_NOT_FOUND);
            pcResult.setDetails(OLogger.getString("OUI-67402", new Object[] { pc.getID(), pc.getVersion() }));
          }
          else {
            pcResult.setResult(Result.IGNORE_NOT_FOUND);
            pcResult.setDetails(OLogger.getString("OUI-67403", new Object[] { pc.getID(), pc.getVersion() }));
          }
          result.put(pc, pcResult);
        }
      }
    }

    return result;
  }

  /**
   * Returns null without contacting NextGen when NextGen upgrade patching is not supported;
   * otherwise a cached result for this patch and mode is returned if there is one. A new result is
   * stored only when every component check was evaluated. A result with any unevaluated component
   * raises an exception and is not cached, so the next call asks NextGen again.
   */
  @Override
  public PatchCheckResults getPatchCheckResults(final PatchObject patchObject, final boolean rollback) throws RuntimeException {
    if (IPMUtil.isNextGenUpgradePatchingSupported()) {
      PatchCheckResults result = null;
      if (rollback) {
        result = rollbackPatchCheckResultsMap.get(patchObject);
      }
      else {
        result = applyPatchCheckResultsMap.get(patchObject);
      }
      if (result != null) {
        return result;
      }
      try {
        // getOracleHomePath loads the raw inventory if needed, so this also needs the lock or an
        // already loaded inventory.
        NextGenPatching ngp = NextGenPatchingFactory.getNextGenPatching(new File(this.getOracleHomePath()));
        // The PatchObject is converted to the common API patch form before NextGen checks it for
        // apply or rollback.
        result = ngp.getPatchCheckResults(CommonAPIUtil.getInstance().getCommonAPIPatch(patchObject), rollback);
        for (ComponentCheckResult comp : result.getComponentCheckResults().values()) {
          if (comp.getResult().isNotEvaluated()) {
            throw new RuntimeException("NextGen couldn't evaluate patch component check");
          }
        }
        if (rollback) {
          rollbackPatchCheckResultsMap.put(patchObject, result);
        }
        else {
          applyPatchCheckResultsMap.put(patchObject, result);
        }

        return result;
      }
      catch (Exception e) {
        // Any failure, including the unevaluated-component exception above, is wrapped once more
        // in a RuntimeException whose cause is the original.
        throw new RuntimeException(e);
      }
    }
    return null;
  }

  /**
   * The result for a patch in one mode is computed once and then served from applyAnalyzedPatches
   * or rollbackAnalyzedPatches. Under NextGen, components that NextGen decided keep its verdict,
   * and only those it marks for processing are re-checked against the local inventory. Without
   * NextGen, every patch component is checked locally.
   */
  public Map<PatchComponent, PatchComponentCheckResult> analyzePatchComponents(final PatchObject patchObject, final boolean rollback) {
    Map<PatchComponent, PatchComponentCheckResult> result = null;
    if (rollback) {
      result = rollbackAnalyzedPatches.get(patchObject);
    }
    else {
      result = applyAnalyzedPatches.get(patchObject);
    }
    if (result != null) {
      return result;
    }

    result = new HashMap<PatchComponent, PatchComponentCheckResult>();
    if (IPMUtil.isNextGenUpgradePatchingSupported()) {
      // NextGen patching
      PatchCheckResults pcr = this.getPatchCheckResults(patchObject, rollback);
      Map<PatchInventory.Component, ComponentCheckResult> ccr = pcr.getComponentCheckResults();
      final List<PatchComponent> ngProcessComps = new ArrayList<PatchComponent>();
      // Groups the patch's components by name, then '_', then version, because NextGen results
      // come back keyed by PatchInventory.Component. For example, two components named
      // oracle.rdbms at 19.0.0.0.0 both land under oracle.rdbms_19.0.0.0.0 and share one NextGen
      // verdict.
      Map<String, List<PatchComponent>> lookupMap = new HashMap<String, List<PatchComponent>>();
      for (PatchComponent pc : patchObject.getPatchComponents()) {
        List<PatchComponent> pcs = lookupMap.get(pc.getName() + "_" + pc.getVersion());
        if (pcs == null) {
          pcs = new ArrayList<PatchComponent>();
          pcs.add(pc);
          lookupMap.put(pc.getName() + "_" + pc.getVersion(), pcs);
        }
        else {
          pcs.add(pc);
        }
      }
      for (Map.Entry<PatchInventory.Component, ComponentCheckResult> entry : ccr.entrySet()) {
        final PatchInventory.Component comp = entry.getKey();
        final List<PatchComponent> pcs = lookupMap.get(comp.getName() + "_" + comp.getVersion());
        ComponentCheckResult cResult = entry.getValue();
        // NextGen results whose name and version match no patch component are skipped.
        if (pcs != null) {
          // Components that NextGen marks for processing are collected for the local check instead
          // of taking its verdict directly.
          if (cResult.getResult().isProcessComponent()) {
            ngProcessComps.addAll(pcs);
          }
          else {
            for (PatchComponent pc : pcs) {
              result.put(pc, this.toPatchComponentCheckResult(cResult, pc));
            }
          }
        }
      }
      // The local check sets the final result for those components, which are then merged into the
      // map.
      Map<PatchComponent, PatchComponentCheckResult> furtherProcessedComps = this.getPatchComponentCheckResults(ngProcessComps);
      result.putAll(furtherProcessedComps);
    }
    else {
      // the patch may have no components
      PatchComponent[] pcs = patchObject.getPatchComponents();
      // When there are none, result stays the empty map created above, and that empty map is what
      // gets cached.
      if (pcs != null) {
        List<PatchComponent> pcsAsList = Arrays.asList(pcs);
        result = getPatchComponentCheckResults(pcsAsList);
      }
    }
    // Stored even when empty, so later calls for the same patch and mode do not repeat the
    // analysis until destroyObject.
    if (rollback) {
      rollbackAnalyzedPatches.put(patchObject, result);
    }
    else {
      applyAnalyzedPatches.put(patchObject, result);
    }
    return result;
  }

  /**
   * Copies a NextGen Result onto a new PatchComponentCheckResult and picks the message key by
   * result kind, always formatting it with the component ID and version. Any kind not listed falls
   * to the key that the local check uses for VERSION_MISMATCH.
   */
  private PatchComponentCheckResult toPatchComponentCheckResult(final ComponentCheckResult cResult,
                                                                final PatchComponent pc) {
    PatchComponentCheckResult pcResult = new PatchComponentCheckResultImpl(pc);
    pcResult.setResult(cResult.getResult());
    if (pcResult.getResult().isNotEvaluated()) {
      pcResult.setDetails(OLogger.getString("OUI-67401", new Object[] { pc.getID(), pc.getVersion() }));
    }
    else if (pcResult.getResult().isErrNotFound()) {
      pcResult.setDetails(OLogger.getString("OUI-67402", new Object[] { pc.getID(), pc.getVersion() }));
    }
    else if (pcResult.getResult().isIgnoreNotFound()) {
      pcResult.setDetails(OLogger.getString("OUI-67403", new Object[] { pc.getID(), pc.getVersion() }));
    }
    else if (pcResult.getResult().isProcessComponent()) {
      pcResult.setDetails(OLogger.getString("OUI-67405", new Object[] { pc.getID(), pc.getVersion() }));
    }
    else if (pcResult.getResult().isProcessingNotRequired()) {
      pcResult.setDetails(OLogger.getString("OUI-67406", new Object[] { pc.getID(), pc.getVersion() }));
    }
    else {
      pcResult.setDetails(OLogger.getString("OUI-67404", new Object[] { pc.getID(), pc.getVersion() }));
    }
    return pcResult;
  }

  /**
   * Builds on the cached full analysis and keeps only entries whose component is required. The
   * returned map is new, so adding or removing its entries does not touch the cache.
   */
  @Override
  public Map<PatchComponent, PatchComponentCheckResult> analyzeRequiredPatchComponents(final PatchObject patchObject,
                                                                                      final boolean rollback) {
    Map<PatchComponent, PatchComponentCheckResult> analyzed = this.analyzePatchComponents(patchObject, rollback);
    Map<PatchComponent, PatchComponentCheckResult> result = new HashMap<PatchComponent, PatchComponentCheckResult>();
    for (Map.Entry<PatchComponent, PatchComponentCheckResult> entry : analyzed.entrySet()) {
      if (entry.getKey().isRequired()) {
        result.put(entry.getKey(), entry.getValue());
      }
    }
    return result;
  }

  /**
   * Keeps the entries whose component is not required; together with the required ones they make
   * up the full analysis.
   */
  @Override
  public Map<PatchComponent, PatchComponentCheckResult> analyzeOptionalPatchComponents(final PatchObject patchObject,
                                                                                      final boolean rollback) {
    Map<PatchComponent, PatchComponentCheckResult> analyzed = this.analyzePatchComponents(patchObject, rollback);
    Map<PatchComponent, PatchComponentCheckResult> result = new HashMap<PatchComponent, PatchComponentCheckResult>();
    for (Map.Entry<PatchComponent, PatchComponentCheckResult> entry : analyzed.entrySet()) {
      if (!entry.getKey().isRequired()) {
        result.put(entry.getKey(), entry.getValue());
      }
    }
    return result;
  }

  /**
   * Runs the single-patch analysis for each patch, so each one is served from or added to the
   * cache for the given mode, and equal PatchObjects collapse into one key. Null or empty input
   * gives an empty map.
   */
  @Override
  public Map<PatchObject, Map<PatchComponent, PatchComponentCheckResult>> analyzePatchComponents(final List<PatchObject> patchObjs,
                                                                                                 final boolean rollback) {
    Map<PatchObject, Map<PatchComponent, PatchComponentCheckResult>> result =
        new HashMap<PatchObject, Map<PatchComponent, PatchComponentCheckResult>>();
    if (patchObjs == null || patchObjs.size() == 0) {
      return result;
    }
    for (PatchObject patchObj : patchObjs) {
      result.put(patchObj, this.analyzePatchComponents(patchObj, rollback));
    }
    return result;
  }

  /**
   * Collects the directories that the directory map of each installed distribution of the home
   * gives for symbol. A HashSet drops duplicates when several distributions map the symbol to the
   * same directory. A failure in getting the inventory, the distributions or the mappings is
   * rethrown with the original as cause.
   */
  private Set<String> getProductDirectories(final String symbol) throws RuntimeException {
    StringBuffer buff = new StringBuffer("IPMReadServices::getProductDirectories()");
    Set<String> productDirectories = new HashSet<String>();
    // get inventory
    OracleHomeInventory gdrInv = null;
    try {
      gdrInv = NGOUIInventoryFactory.getOracleHomeInventory(getRawInventory().getOracleHomePath());
    }
    catch (Exception e) {
      buff = new StringBuffer("IPMReadServices::getProductDirectories() can't get " + "the GDR inventory.");
      OLogger.debug(buff);
      throw new RuntimeException(buff.toString(), e);
    }

    // loop through all the installed distributions
    Collection<Distribution> distributions;
    try {
      distributions = gdrInv.getInstalledDistributions();
    }
    catch (Exception e) {
      buff = new StringBuffer("IPMReadServices::getProductDirectories() failed " + "to get installed distributions.");
      OLogger.debug(buff);
      throw new RuntimeException(buff.toString(), e);
    }
    for (Distribution distribution : distributions) {
      DirectoryMap directoryMap = distribution.getDirectoryMap();

      // lookup the location
      List<Mapping> mappings;
      try {
        mappings = directoryMap.getMappings(new String[] { symbol });
      }
      catch (Exception e) {
        buff = new StringBuffer("IPMReadServices::getProductDirectories() failed " + "to get symbol mappings.");
        OLogger.debug(buff);
        throw new RuntimeException(buff.toString(), e);
      }

      // Distributions that do not map the symbol add nothing, and the set stays empty if none do.
      if (mappings != null && !mappings.isEmpty()) {

        for (Mapping mapping : mappings) {
          // allow for multiple entries per distribution
          productDirectories.add(mapping.getDirectory());
        }
      }
    }
    return productDirectories;
  }

  /**
   * This method returns all of the patches that belong to the active PSU
   * train that are currently applied in the Oracle Home.
   * 
   * @return OneOffEntry[] - installed patches that belong to the active PSU
   *         train
   */
  public OneOffEntry[] getInstalledPatches() throws RuntimeException {
    // Like the other cooked-inventory queries below, this loads the raw and cooked inventories on
    // first use and so needs lock() to have run.
    return getCookedInventory().getInstalledPatches();
  }

  /**
   * This method returns all of the patches that are currently applied in the 
   * Oracle Home.
   * 
   * @return OneOffEntry[] - All installed patches
   */
  public OneOffEntry[] getAllInstalledPatches() throws RuntimeException {
    return getCookedInventory().getAllInstalledPatches();
  }

  /**
   * This method returns all of the patches that DO NOT belong to the active 
   * PSU train but are currently applied in the 
   * Oracle Home.
   * 
   * @return OneOffEntry[] - 
   *         inactive PSU patches that are currently applied in the 
   *         Oracle Home
   */
  public OneOffEntry[] getInactivePatches() throws RuntimeException {
    return getCookedInventory().getInactivePatches();
  }

  /**
   * This method returns the installed components in the Oracle Home.
   * 
   * @return InstalledComponent[] - installed components in the Oracle Home
   */
  public InstalledComponent[] getInstalledComponents() throws RuntimeException {
    return getCookedInventory().getInstalledComponents();
  }

  /**
   * This method returns all of the top level components W/O queryClass attribute
   * in the Oracle Home.
   * 
   * @return InstalledComponent[] - top level components W/O querClass
   */
  public InstalledComponent[] getTopLevelInstalledComponents() throws RuntimeException {
    return getCookedInventory().getTopLevelInstalledComponents();
  }

  /**
   * This method returns if opatch is running against the desired Oracle Home.
   * 
   * @return boolean - True, if we are running as with the given inventory.
   */
  public boolean isDesiredHome() throws RuntimeException {
    return getCookedInventory().isDesiredHome();
  }

  public InstalledComponent[] getNextGenInstalledDistributions() {
    return getCookedInventory().getNextGenInstalledDistributions();
  }

  public InstalledComponent[] getNextGenInstalledComponents() {
    return getCookedInventory().getNextGenInstalledComponents();
  }

  /**
   * The raw-inventory queries from here on load the raw inventory on first use but never build the
   * cooked one.
   */
  public Vector getHomes() throws RuntimeException {
    return getRawInventory().getHomes();
  }

  public String getGUID(String oracleHomePath) throws RuntimeException {
    return getRawInventory().getGUID(oracleHomePath);
  }

  public OPatchSDK.OracleHome[] getOracleHomes() throws RuntimeException {
    return getRawInventory().getOracleHomes();
  }

  public boolean isOracleHomeInfoExist() throws RuntimeException {
    return getRawInventory().isOracleHomeInfoExist();
  }

  public boolean isCRSHome() throws RuntimeException {
    return getRawInventory().isCRSHome();
  }

  public String getOracleHomeName() throws RuntimeException {
    return getRawInventory().getOracleHomeName();
  }

  public String getLocalNode() throws RuntimeException {
    return getRawInventory().getLocalNode();
  }

  public Integer getARUID() throws RuntimeException {
    return getRawInventory().getARUID();
  }

  public String getARUIDDescription() throws RuntimeException {
    return getRawInventory().getARUIDDescription();
  }

  public String getLocation() throws RuntimeException {
    return getRawInventory().getLocation();
  }

  public Vector getNodeList() throws RuntimeException {
    return getRawInventory().getNodeList();
  }

  protected Integer getIndex() throws RuntimeException {
    // force an init of the raw inventory.
    getRawInventory();
    // The index is read from RawInventory statically, which is why the load above has to happen
    // first.
    return RawInventory.getIndex();
  }

  public String getAdditionalOracleHomeProperty(String propertyName) throws RuntimeException {
    return getRawInventory().getAdditionalOracleHomeProperty(propertyName);
  }

  /**
   * returns true if CRS home is present
   * @return
   * @throws RuntimeException
   */
  public boolean isCRSHomePresent() throws RuntimeException {
    // True when getCRSHome finds a home flagged as CRS among the homes in the inventory.
    OiiiOracleHomeInfo home = getCRSHome();
    if (home != null) {
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * find CRS home location, if one is present . 
   * @return
   * @throws RuntimeException
   */
  public String findCRSHomeLocation() throws RuntimeException {
    // Location of the first home flagged as CRS, or null when there is none.
    OiiiOracleHomeInfo home = getCRSHome();
    if (home != null) {
      return home.getLocation();
    }
    else {
      return null;
    }
  }

  /**
   * find CRS home name, if one is present . 
   * @return
   * @throws RuntimeException
   */
  public String findCRSHomeName() throws RuntimeException {
    OiiiOracleHomeInfo home = getCRSHome();
    if (home != null) {
      return home.getName();
    }
    else {
      return null;
    }
  }

  /**
   * return CRS home OiiiOracleHomeInfo object
   * @return
   */
  private OiiiOracleHomeInfo getCRSHome() {
    // Walks the homes in inventory order and returns the first one flagged as CRS; each element is
    // cast to OiiiOracleHomeInfo.
    Vector homes = getHomes();
    for (int i = 0; i < homes.size(); i++) {
      OiiiOracleHomeInfo home = (OiiiOracleHomeInfo) homes.get(i);
      if (home.isCRSHome()) {
        return home;
      }
    }
    return null;
  }

  /**
   * Returns the location of the first home, in inventory order, that IPMUtil judges to be a grid
   * home, or null.
   */
  public String findGridHomeLocation() throws RuntimeException {
    Vector homes = getHomes();

    for (int i = 0; i < homes.size(); i++) {
      OiiiOracleHomeInfo home = (OiiiOracleHomeInfo) homes.get(i);
      if (IPMUtil.isGridHome(home.getLocation())) {
        return home.getLocation();
      }
    }
    return null;
  }

  /**
   * True only when oracleHomePath equals a registered home location exactly as a string and
   * IPMUtil judges it a grid home. A path that differs only by a trailing separator does not
   * match.
   */
  public boolean isGridHome(String oracleHomePath) throws RuntimeException {
    Vector homes = getHomes();

    for (Object home : homes) {
      OiiiOracleHomeInfo oh = (OiiiOracleHomeInfo) home;
      if (oh.getLocation().equals(oracleHomePath)) {
        //if I find a home matching what you were looking for, and it is a grid home
        if (IPMUtil.isGridHome(oracleHomePath)) {
          return true;
        }
      }
    }

    //if I don't find an OiiiOracleHomeInfo object that matches, then return false
    return false;
  }

  public String getOracleHomePath() throws RuntimeException {
    return getRawInventory().getOracleHomePath();
  }

  public String getXMLInvLocation(String patchID) throws RuntimeException {
    return getRawInventory().getXMLInvLocation(patchID);
  }

  /**
   * Scans only the patches getInstalledPatches returns and gives back the first
   * translation-capable entry with the same patch ID and language, or null, so which entry comes
   * back depends on the order of that array.
   */
  public OneOffEntry getLatestTranslationPatch(String patchID, String language) throws RuntimeException {
    OneOffEntry[] oneoffList = getInstalledPatches();
    for (int i = 0; i < oneoffList.length; i++) {
      String origPatchID = oneoffList[i].getPatchID();
      String oneOffLanguage = oneoffList[i].getPatchLanguage();
      if (oneoffList[i].couldBeTranslation() && oneOffLanguage.equals(language) && origPatchID.equals(patchID)) {
        return oneoffList[i];
      }
    }
    return (OneOffEntry) null;
  }

  /**
   * Uses the java reflection API to check if the current runtime supports
   * functional mini-patchset.
   */
  private static boolean checkIfMiniPatchsetFunctional() {
    // Returns false under NextGen. Otherwise support needs the mini-patchset entry class on the
    // classpath and a public method named isComponentInPatchSetUpdate on the OUI inventory class,
    // and a missing class gives false. The check runs afresh on each call, once per installed
    // entry with an ID in the component checks.
    if (OPatchEnv.isNextGen()) {
      return false;
    }
    try {
      Class chkClass = Class.forName("oracle.sysman.oii.oiii.OiiiInstallMiniPatchsetInvEntry");
      if (chkClass != null) {
        chkClass = Class.forName("oracle.sysman.oii.oiii.OiiiInstallInventory");
        Method[] methods = chkClass.getMethods();
        boolean foundFlag = false;
        for (int i = 0; i < methods.length; i++) {
          if (methods[i].getName().equals("isComponentInPatchSetUpdate")) {
            foundFlag = true;
            return foundFlag;
          }
        }
        return foundFlag;
      }
      else {
        return false;
      }
    }
    catch (ClassNotFoundException e) {
      return false;
    }
  }

  /**
   * Finds the installed patch whose PSE number equals upi and whose ID equals patchID, searching
   * only what getInstalledPatches returns; null when none matches.
   */
  public OneOffEntry getPatchFromInv(String patchID, String upi) throws RuntimeException {
    OneOffEntry[] oneoffList = getInstalledPatches();
    for (int i = 0; i < oneoffList.length; i++) {
      if (oneoffList[i].getPSENumber().equals(upi) && oneoffList[i].getID().equals(patchID)) {
        return oneoffList[i];
      }
    }
    return (OneOffEntry) null;
  }

  /**
   * Fills patchInventory from the raw inventory's one-off entry for patchID. Each bug becomes a
   * Bug with a fixed description, creation dates are set to empty strings, the platform is
   * Generic, and one PatchComponent named Unknown, version 0.0, receives an action per patched
   * file. compsList gets that component only after all files are turned into actions, so a failure
   * leaves compsList unchanged, though patchInventory may already be partly filled.
   */
  public void populatePatchInventoryAndComps(String oracleHome, String patchID, oracle.opatch.PatchInventory patchInventory,
                                             LinkedList compsList) throws RuntimeException {
    OiiiInstallOneoffInvEntry oEntry = null;
    try {
      // The lookup uses this home's name from the raw inventory, and a failure is rethrown with
      // the same message and stack trace.
      oEntry = getRawInventory().getOneoffInvEntry(patchID, new Vector(), "", getRawInventory().getOracleHomeName());
    }
    catch (Exception e) {
      RuntimeException re = new RuntimeException(e.getMessage());
      re.setStackTrace(e.getStackTrace());
      throw re;
    }
    // Fill in the patchInventory
    Vector bugsFixedVector = oEntry.getBugs();
    // Each bug ID listed on the one-off entry becomes a Bug with the same fixed description text.
    for (int bIter = 0; bIter < bugsFixedVector.size(); bIter++) {
      Bug bug = new Bug((String) bugsFixedVector.get(bIter), "No description available.");
      patchInventory.bugsToFix.add(bug);
    }
    patchInventory.patchID = patchID;
    patchInventory.setCreationTime("", "", "", "", "");
    patchInventory.setRawCreationDate("");
    patchInventory.setFormatCreationDate("");
    // getPlatforms
    Platform platform = new Platform("Generic", "0");
    patchInventory.supportedPlatforms.add(platform);

    Vector files = oEntry.getFilesPatched();

    // dummy patch comp
    PatchComponent patchComp = new PatchComponent("Unknown", "0.0", true);

    // for each patched file create an archive, jar or copy action
    for (int j = 0; j < files.size(); j++) {
      OiiiFileMapFileEntry entry = (OiiiFileMapFileEntry) files.get(j);
      String child = entry.getFilePath();
      String parent = entry.getOwnerFilePath();
      String parentDirPath = entry.getParentDirPath();
      StringBuffer buff = null;
      // A file with an owner path lies inside an archive or jar. Worked example with / as
      // separator and oracleHome /u01/oh: owner /u01/oh/lib/libx.a and child obj.o give name
      // libx.a, path /lib and childName /lib/libx.a/obj.o. The owner path must start with
      // oracleHome, since path is cut from oracleHome's length up to the last separator.
      if (parent != null) {
        buff = new StringBuffer("Processing entry - Parent :");
        buff.append(parent);
        buff.append("   child :\n");
        buff.append(child);
        OLogger.debug(buff);

        // Strips one trailing separator so that lastIndexOf finds the separator before the last
        // name rather than the trailing one.
        if (parent.endsWith(File.separator)) {
          parent = parent.substring(0, parent.length() - 1);
        }
        int index = parent.lastIndexOf(File.separator);
        String name = "";
        String path = "";
        if (index != -1) {
          name = parent.substring(index + 1);
          path = parent.substring(oracleHome.length(), index);
        }
        // The child gets a leading separator so the concatenation below puts a separator between
        // name and child.
        if (!child.startsWith(File.separator)) {
          child = File.separator + child;
        }
        String childName = path + File.separator + name + child;
        try {
          buff = new StringBuffer("Adding entry; ");
          buff.append("name: \"");
          buff.append(name);
          buff.append("\" path: \"");
          buff.append(path);
          buff.append("\" child: \"");
          buff.append(childName);
          buff.append("\"\n");
          OLogger.printlnOnLog(buff.toString());

          // Only last characters are tested: a childName ending in o with a name ending in a gives
          // an ArchiveAction, as in the libx.a example, and anything else, such as a member of
          // classes.jar, gives a JarAction.
          if (childName.endsWith("o") && name.endsWith("a")) {
            ArchiveAction aa = new ArchiveAction(null, name, path, childName, j);
            // the index is used as id so the ids are not all zero
            aa.setBuiltFrom101Home(true);
            patchComp.archiveList.add(aa);
          }
          else {
            JarAction ja = new JarAction(null, name, path, childName, j);
            // the index is used as id so the ids are not all zero
            ja.setBuiltFrom101Home(true);
            patchComp.jarList.add(ja);
          }
        }
        catch (Exception e) {
          RuntimeException re = new RuntimeException(e.getMessage());
          re.setStackTrace(e.getStackTrace());
          throw re;
        }
      }
      else if (parentDirPath != null) {
        // A file with only a parent directory becomes a copy action. For example, parentDirPath
        // /bin and child bin/tool/ lose the trailing separator and give name tool and fileName
        // /bin/tool, while path stays exactly parentDirPath.
        buff = new StringBuffer("Processing entry - ParentDirPath : ");
        buff.append(parentDirPath);
        buff.append("   child : ");
        buff.append(child);
        OLogger.debug(buff);

        String name = "";
        String path = parentDirPath;
        if (child.endsWith(File.separator)) {
          child = child.substring(0, child.length() - 1);
        }
        int index = child.lastIndexOf(File.separator);
        if (index != -1) {
          name = child.substring(index + 1);
        }
        String fileName = path + File.separator + name;
        try {
          buff = new StringBuffer("Adding entry; ");
          buff.append("name: \"");
          buff.append(name);
          buff.append("\" path: \"");
          buff.append(path);
          buff.append("\" fileName: \"");
          buff.append(fileName);
          buff.append("\"\n");
          OLogger.printlnOnLog(buff.toString());

          CopyAction ca = new CopyAction(null, name, path, fileName, j);
          // the index is used as id so the ids are not all zero
          ca.setBuiltFrom101Home(true);
          patchComp.copyList.add(ca);
        }
        catch (Exception e) {
          RuntimeException re = new RuntimeException(e.getMessage());
          re.setStackTrace(e.getStackTrace());
          throw re;
        }
      }
      else {
        // An entry with neither an owner path nor a parent directory ends the whole method before
        // compsList is updated.
        throw new RuntimeException("Unable to get the files touched " + "entry properly.");
      }
    }
    // Added once, after all files, so compsList grows by one component per successful call.
    compsList.add(patchComp);
  }

  /**
   * check if inventory is loaded
   * @return
   */
  public boolean isInventoryLoaded() {
    // Reports only whether the raw inventory is loaded; the cooked inventory may still be unbuilt.
    if (rawInventory != null) {
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * load inventory from disk
   * @param oracleHomePath
   * @throws RuntimeException
   */
  public void loadInventory(final String oracleHomePath) throws RuntimeException {
    // When an inventory is already loaded for another home, both cached inventories are dropped
    // without clearInventory so that getRawInventory reloads. The reload reads the home recorded
    // in the lock, so oracleHomePath only decides whether the cache is dropped; with no lock held,
    // the reload throws.
    if ((IPMReadServices.rawInventory != null) && !getOracleHomePath().equals(oracleHomePath)) {
      StringBuffer buff = new StringBuffer("IPMReadServices::loadInventory() is called for " + "different OH");
      OLogger.debug(buff);
      // clear the inventories, getRawInventory below loads
      // the inventory again
      IPMReadServices.rawInventory = null;
      cookedInventory = null;
    }

    // now get the raw inventory
    getRawInventory();
  }

  /**
   * return only inactive PSU patches that are applied.
   */
  public OneOffEntry[] getInactivePSUTrain() throws RuntimeException {
    return this.getCookedInventory().getInactivePSUTrain();
  }

  /**
   * return only installed ( active or previous ) PSU patches that are applied.
   */
  public OneOffEntry[] getInstalledPatchesIncludeInactive() throws RuntimeException {
    return this.getCookedInventory().getInstalledPatchesIncludeInactive();
  }

  /**
   * Static reset that empties all four result caches and drops both inventories and the instance.
   * Unlike destroy, it neither calls clearInventory nor releases or clears the lock, so the next
   * inventory query reloads from the lock that is still held.
   */
  public static void destroyObject() {
    applyAnalyzedPatches.clear();
    applyPatchCheckResultsMap.clear();
    rollbackAnalyzedPatches.clear();
    rollbackPatchCheckResultsMap.clear();
    cookedInventory = null;
    rawInventory = null;
    instance = null;
  }
}
