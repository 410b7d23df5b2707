package oracle.opatch.opatchprereq;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import oracle.opatch.FVData;
import oracle.opatch.OPatchEnv;
import oracle.opatch.OPatchOverCASUtil;
import oracle.opatch.OPatchSessionHelper;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchComponent;
import oracle.opatch.PatchObject;
import oracle.opatch.conflicttextualinterpreter.selectbetterpatch.IndexPair;
import oracle.opatch.napplyhelper.NApplyDataSerializer;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.twophase.TwoPhaseMatchType;

/**
 * This class hosts utility methods used by FV caching
 * and two phase napply.
 *
 * It is used to compute and store cached objects for checkNApplySession
 * and validate the result and cached objects when opatch detects another
 * session before creating an OracleHomeInfo.
 */
public class ProcessFileVersions
{
  /**
   * Local attributes.
   */
  private String oh;

  /**
   * Class constructor; uses the current OracleHome path.
   */
  public ProcessFileVersions()
  {
    this.oh = OPatchEnv.getOracleHome();
  }

  /**
   * Compute and generate fv cache files after checkNApplySession.
   * @param pis           Pis to be applied.
   * @param ohFileVersions Map of current oh fv.
   */
  public void computeFV(PatchObject[] pis, String ohPath,
                        Map<String, String> ohFileVersions,
                        boolean fvExist)
    {
      // Get pi merge and pi delete if there is any, computed from PI only.
      NApplyDataSerializer serializer = new NApplyDataSerializer();
      OneOffEntry[] oneoff = new OneOffEntry[pis.length];

      // Each patch is converted against ohPath, so oneoff[i] always lines up with pis[i]. The hash
      // and the copy/delete maps below all use this array.
      for (int i = 0; i < pis.length; i++) {
          oneoff[i] = pis[i].toOneOffEntry(ohPath);
      }

      Map<String, String> copiedMap = new HashMap<String, String>();
      Map<String, List<String>> deletedMap = new HashMap<String, List<String>>();

      // Compute Copy map and Delete map
      FVData fvData = OPatchSessionHelper.getCopyFileVerForPi(oneoff);
      // These two maps are changed in place further down. They are serialized right away so that
      // fv_pi_merge.txt and fv_pi_delete.txt hold the unfiltered patch data.
      copiedMap = fvData.getCopyMap();
      deletedMap = fvData.getDeleteMap();
      try {
          OLogger.printlnOnLogAndVerbose(
            "Stored cached object fv_pi_merge.txt");
          serializer.serializeFileVersion(
              OPatchEnv.getPrereqResultFileLoc(ohPath) + File.separator
              + "fv_pi_merge.txt",
              copiedMap);
          OLogger.printlnOnLogAndVerbose(
            "Stored cached object fv_pi_delete.txt");
          serializer.serializeFileVersionList(
              OPatchEnv.getPrereqResultFileLoc(ohPath) + File.separator
              + "fv_pi_delete.txt",
              deletedMap);
      }
      catch(IOException e) {
          // Failing to write the cache only gets logged. The method goes on and still writes the
          // later cache files.
          OLogger.println("OPatch failed to store fv_pi_merge.txt");
      }

      // Save current OH file versions
      if (fvExist == false) {
          try {
              OLogger.printlnOnLogAndVerbose("Stored cached object fv_oh.txt");
              serializer.serializeFileVersion(
                  OPatchEnv.getPrereqResultFileLoc(ohPath) + File.separator
                  + "fv_oh.txt",
                  ohFileVersions);
          }
          catch(IOException e) {
              OLogger.println("OPatch failed to store fv_oh.txt");

          }
      }

      IndexPair hashCodes = null;

      // Unlike the cache writes, a failure to compute the hash stops the whole method. Without
      // this hash no later session can check whether the cache is still valid.
      try {
          hashCodes = OPatchSessionHelper.getHashCodes(ohPath, oneoff);
      }
      catch (IOException e) {
          throw new RuntimeException(e.getMessage());
      }

      try {
          OLogger.printlnOnLogAndVerbose("Stored cached object fv_hash.txt");
          serializer.serializeHashValue(
              OPatchEnv.getPrereqResultFileLoc(ohPath) + File.separator
              + "fv_hash.txt",
              hashCodes);
      }
      catch (IOException e) {
          OLogger.println("OPatch failed to store fv_hash.txt");
      }

      Set keys = null;
      Iterator itr = null;
      String file = null;
      String patchVer = null;
      String matchedVer = null;
      int retVal;

      // Clean up deleted version lists
      Set<String> delKeys = deletedMap.keySet();
      Iterator<String> delItr = delKeys.iterator();

      // The rest of this loop trims each deletion list against the version the OH has now. An
      // entry that survives stays in fv_delta_delete.txt, and it also drops the file from the next
      // OH map.
      while (delItr.hasNext()) {
          String filename = delItr.next();
          List<String> verList = deletedMap.get(filename);
          if (verList == null || verList.isEmpty())
            continue;

          // A null here means the OH has no version for this file.
          String ohVer = ohFileVersions.get(filename);

          Iterator<String> verIt = verList.iterator();
          while (verIt.hasNext()) {
              String ver = verIt.next();

              // With no OH version there is nothing to compare against. Only entries starting with
              // "le" and "lemax.version" are kept. Every plain version is dropped.
              if (ohVer == null) {
                  // Only remove non le versions
                  if (!ver.startsWith("le") && !ver.equals("lemax.version"))
                    verIt.remove();

                  continue;
              }

              // An "le" entry stores its version after a two-character prefix, so "le" + "x" is
              // compared as "x". The entry is dropped when isGreaterDecimal returns 0 or 1 for the
              // OH version against it.
              if (ver.startsWith("le") && !"lemax.version".equals(ver)) {
                  String updateVer = ver.substring(2);
                  retVal =
                  OPatchSessionHelper.isGreaterDecimal(ohVer, updateVer);
                  if (retVal == 0 || retVal == 1)
                    verIt.remove();
                  continue;
              }

              // Any "lemax.version" entry that reaches this point is kept without a comparison.
              if ("lemax.version".equals(ver)) {
                  // Always keep lemax.version entries
                  continue;
              }

              // A plain version entry is kept only when isGreaterDecimal returns 0, that is, it
              // neither returns -1 nor 1.
              retVal = OPatchSessionHelper.isGreaterDecimal(ohVer, ver);
              if (retVal == -1 || retVal == 1) {
                  verIt.remove();
              }
          }
      }

      // This drops copy entries the OH already covers. It applies only to files that also have no
      // deletion entry. A file listed in deletedMap always keeps its patch version, even when that
      // list ended up empty above.
      keys = copiedMap.keySet();
      itr = keys.iterator();
      while (itr.hasNext()) {
          file = (String) itr.next();
          patchVer = copiedMap.get(file);

          // If the file exist in oh, we check verison
          // And there is no lemax.version to delete, keep version in OH
          if (ohFileVersions.containsKey(file) &&
              !deletedMap.containsKey(file)) {
              matchedVer = ohFileVersions.get(file);
              retVal =
              OPatchSessionHelper.isGreaterDecimal(matchedVer, patchVer);
              // A patch version is dropped when isGreaterDecimal(OH version, patch version) gives
              // 0 or 1. Only patch versions for which it returns -1 remain in the delta.
              if (retVal == 0 || retVal == 1) {
                  itr.remove();
              }
              continue;
          }
      }

      // Store the copy map and delete map, this is the data that PI wants
      // to put into OH
      try {
          OLogger.printlnOnLogAndVerbose("Stored cached object fv_delta.txt");
          serializer.serializeFileVersion(
              OPatchEnv.getPrereqResultFileLoc(ohPath) + File.separator
              + "fv_delta.txt",
              copiedMap);
          OLogger.printlnOnLogAndVerbose(
            "Stored cached object fv_delta_delete.txt");
          serializer.serializeFileVersionList(
              OPatchEnv.getPrereqResultFileLoc(ohPath) + File.separator
              + "fv_delta_delete.txt",
              deletedMap);
      }
      catch(IOException e) {
          OLogger.println("OPatch failed to store fv_delta.txt");
      }

      // Remaining deleted files in the oh to be removed from the resulting
      // map of the oh
      Set keys1 = ohFileVersions.keySet();
      Iterator itr1 = keys1.iterator();
      while (itr1.hasNext()) {
          String filename = (String) itr1.next();
          List<String> verList = deletedMap.get(filename);

          if (deletedMap.containsKey(filename) &&
              verList != null && !verList.isEmpty())
            itr1.remove();
      }

      // Add file versions from OH which are not already managed.
      Set keys2 = ohFileVersions.keySet();
      // Patch versions win over OH versions. An OH entry is added only for files that copiedMap
      // does not already hold.
      Iterator itr2 = keys2.iterator();

      while (itr2.hasNext()) {
          String filename = (String) itr2.next();
          String ver = ohFileVersions.get(filename);
          if (!copiedMap.containsKey(filename)) {
              copiedMap.put(filename, ver);
          }
      }

      // Components & their Versions for files in the oh + pi patches.

      try {
          OLogger.printlnOnLogAndVerbose(
            "Stored cached object fv_next_oh.txt");
          serializer.serializeFileVersion(
              OPatchEnv.getPrereqResultFileLoc(ohPath) + File.separator
              + "fv_next_oh.txt",
              copiedMap);
      }
      catch(IOException e) {
          OLogger.println("OPatch failed to store fv_next_oh.txt");
      }
  }

  /**
   * Compute and generate noOp cache file after checkNApplySession.
   * @param noOps          NoOp results
   */
  public void computeNoOp(Vector noOps) {
      NApplyDataSerializer serializer = new NApplyDataSerializer();

      try {
          OLogger.printlnOnLogAndVerbose("Stored cached object pi_noOps.txt");
          serializer.serializeNoOpCheckResult(
              OPatchEnv.getPrereqResultFileLoc(this.oh) + File.separator
              + "pi_noOps.txt",
              noOps);
      }
      catch(IOException e) {
          OLogger.println("OPatch failed to store pi_no_ops.txt");
      }
  }

  /**
   * Compute and generate component and last applied cache after
   * checkNApplySession.
   * @param pis           Pis to be applied.
   */
  public void computeComps(PatchObject[] pis) {
      NApplyDataSerializer serializer = new NApplyDataSerializer();
      // The component set and start_time.txt are written together. checkCompsUntouched later needs
      // both, and returns false if either cannot be read.
      HashSet<IndexPair> comps = getPiComponents(pis);

      try {
          OLogger.printlnOnLogAndVerbose(
            "Stored cached object pi_comps.txt and start_time.txt");
          serializer.serializePiComponents(
              OPatchEnv.getPrereqResultFileLoc(this.oh) + File.separator
              + "pi_comps.txt",
              comps);
          serializer.serializeTime(
              OPatchEnv.getPrereqResultFileLoc(this.oh) + File.separator
              + "start_time.txt");
      }
      catch(IOException e) {
          OLogger.println("OPatch failed to store pi_comps.txt");
      }
  }

  /**
   * Check whether fv_oh.txt exists and its stored hash matches the
   * current OH hash.
   * @param ohPath         OracleHome path
   * @return               true if the cached fv_oh.txt is usable
   */
  public static boolean existFvOh(String ohPath) {
      NApplyDataSerializer serializer = new NApplyDataSerializer();
      StringBuffer buff =
        new StringBuffer(OPatchEnv.getPrereqResultFileLoc(ohPath));
      buff.append(File.separator);
      buff.append("fv_oh.txt");
      File fvOhFile = new File(buff.toString());

      // A missing fv_oh.txt counts as unusable, and the OH hash is never computed in that case.
      if (!fvOhFile.exists())
        return false;

      String curHash = "";
      String storedHash = "";

      try {
          curHash = OPatchSessionHelper.getOhHash(ohPath);
          storedHash = serializer.deserializeOhHashValue(
              OPatchEnv.getPrereqResultFileLoc(ohPath) + File.separator
              + "oh_hash.txt");
      }
      catch(IOException e) {
          OLogger.println("OPatch failed to parse oh_hash.txt");
          return false;
      }

      // The cache counts as usable only if oh_hash.txt, written by updateCachedFiles, matches the
      // OH as it is now.
      return curHash.equals(storedHash);
  }

  /**
   * Validate the Result and cached objects when opatch detects another
   * session before creating an OracleHomeInfo.
   * @param pohs           oneoffs from OracleHomeInfo.
   * @param pis            oneoffs to the be applied.
   * @return                true if the cached fvs are still valid
   */
  public boolean validateResult(String ohPath, OneOffEntry[] pohs,
    OneOffEntry[] pis) {
    OLogger.printlnOnLogAndVerbose("Verify if the cache is valid.");
    OLogger.printlnOnLogAndVerbose("Poh number = " + pohs.length + ", Pi number = "
      + pis.length + "\n");
    NApplyDataSerializer serializer = new NApplyDataSerializer();

    IndexPair currentHash =  null;
    IndexPair storedHash = null;

    // A failure to read or compute a hash is thrown and is not treated as an invalid cache.
    // checkMatchType instead returns DIFFERENT in that case.
    try {
        currentHash = OPatchSessionHelper.getHashCodes(ohPath, pis);
        storedHash = serializer.deserializeHashValue(
          OPatchEnv.getPrereqResultFileLoc(ohPath) + File.separator
          + "fv_hash.txt");
    }
    catch (IOException e) {
        throw new RuntimeException(e.getMessage());
    }

    // No stored hash available, cache invalid
    if (storedHash == null) {
        OLogger.printlnOnLogAndVerbose(
          "Stored hash value is null, fvs are not valid.");
        return false;
    }

    // The second key of the hash pair is the incoming-patch (Pi) hash and the first key is the Poh
    // hash, as the log text says. A Pi change always invalidates the cache. A Poh-only change is
    // allowed if no overlapping component was touched.
    if (currentHash.getSecondKey().equals(storedHash.getSecondKey())) {
        if (currentHash.getFirstKey().equals(storedHash.getFirstKey())) {
            OLogger.printlnOnLogAndVerbose("Both Pi and Poh are unchanged.");
            return true;
        } else {
            if (checkCompsUntouched(pohs)) {
                OLogger.printlnOnLogAndVerbose(
                  "Changed Pohs touch different components with those for " +
                  "incoming patches, fvs are still valid.");
                return true;
            } else {
                OLogger.printlnOnLogAndVerbose(
                  "Changed Pohs touch same components with those for " +
                  "incoming patches, fvs are not valid.");
                return false;
            }
        }
    } else {
        OLogger.printlnOnLogAndVerbose(
          "Incoming patches changed, fvs become invalid.");
        OLogger.printlnOnLogAndVerbose("Stored Pi hash = "
                                       + storedHash.getSecondKey());
        OLogger.printlnOnLogAndVerbose("Current Pi hash = "
                                       + currentHash.getSecondKey());
    }

    return false;
  }

  /**
   * Check whether the hash value matches by different number of pohs and pis.
   * @param ohPath         oh path
   * @param pohs           oneoffs.
   * @param pis            oneoffs to the be applied.
   * @return               type to indicate match result
   */
  public TwoPhaseMatchType checkMatchType(String ohPath, OneOffEntry[] pohs,
    OneOffEntry[] pis) {
    OLogger.printlnOnLogAndVerbose(
      "Check hash match type: same, no collision, different");
    OLogger.printlnOnLogAndVerbose("Poh number = " + pohs.length + ", Pi number = "
      + pis.length + "\n");
    new NApplyDataSerializer();

    IndexPair storedHash = null;
    IndexPair currentHash = null;

    try {
        // The stored hash here comes through OPatchOverCASUtil, not from fv_hash.txt as in
        // validateResult. Any exception, including a runtime one, maps to DIFFERENT.
        storedHash = OPatchOverCASUtil.deserializeData(ohPath);
        currentHash = OPatchSessionHelper.getHashCodes(ohPath, pis);
    }
    catch (Exception e) {
        OLogger.printlnOnLogAndVerbose("Parse hash error.");
        return TwoPhaseMatchType.DIFFERENT;
    }

    // No stored hash available, cache invalid
    if (storedHash == null) {
        OLogger.printlnOnLogAndVerbose(
          "Stored hash value is null, fvs are not valid.");
        return TwoPhaseMatchType.DIFFERENT;
    }

    // This follows the same decision order as validateResult. SAME maps to true there, NOCOLLISION
    // to the component check passing, and DIFFERENT to false.
    if (currentHash.getSecondKey().equals(storedHash.getSecondKey())) {
        if (currentHash.getFirstKey().equals(storedHash.getFirstKey())) {
            OLogger.printlnOnLogAndVerbose("Both Pi and Poh are unchanged.");
            return TwoPhaseMatchType.SAME;
        } else {
            if (checkCompsUntouched(pohs)) {
                OLogger.printlnOnLogAndVerbose(
                  "Changed Pohs touch different components with those for " +
                  "incoming patches, fvs are still valid.");
                return TwoPhaseMatchType.NOCOLLISION;
            } else {
                OLogger.printlnOnLogAndVerbose(
                  "Changed Pohs touch same components with those for " +
                  "incoming patches, fvs are not valid.");
                return TwoPhaseMatchType.DIFFERENT;
            }
        }
    } else {
        OLogger.printlnOnLogAndVerbose(
          "Incoming patches changed, fvs become invalid.");
        OLogger.printlnOnLogAndVerbose("Stored Pi hash = "
                                       + storedHash.getSecondKey());
        OLogger.printlnOnLogAndVerbose("Current Pi hash = "
                                       + currentHash.getSecondKey());
    }
    return TwoPhaseMatchType.DIFFERENT;
  }

  /**
   * Check whether the components previously changed are disjoint from the
   * components for incoming patches
   * @param pohs           oneoffs.
   * @return               true if two sets are disjoint
   */
  private boolean checkCompsUntouched(OneOffEntry[] pohs) {
      OLogger.printlnOnLogAndVerbose("Veirfy if Poh changed (sandwich case)");
      NApplyDataSerializer serializer = new NApplyDataSerializer();
      HashSet<IndexPair> oldComps = new HashSet<IndexPair>();
      Date startDate = null;

      // Both files are read from this.oh, which is the OracleHome from the environment, not a path
      // passed in by the caller.
      try {
          startDate = serializer.deserializeTime(
                OPatchEnv.getPrereqResultFileLoc(this.oh) + File.separator
              + "start_time.txt");
          oldComps = serializer.deserializePiComponents(
              OPatchEnv.getPrereqResultFileLoc(this.oh) + File.separator
              + "pi_comps.txt");
      }
      catch (IOException e) {
          OLogger.println("OPatch failed to parse cached time or " +
                          "component files");
          return false;
      }

      // Without a recorded start time the Pohs applied later cannot be told apart, so the check
      // fails.
      if (startDate == null)
        return false;

      HashSet<IndexPair> newComps = new HashSet<IndexPair>();

      for (int i = 0; i < pohs.length; i++) {
          OneOffEntry poh = pohs[i];
          // Only Pohs applied after the cached start time count as changes. Earlier ones were
          // already there when the cache was built.
          if (poh.getAppliedDate().after(startDate)) {
            for(PatchComponent comp: poh.getAllComponents()) {
                IndexPair nameVer = new IndexPair(comp.getName(),
                                                  comp.getVersion());
                newComps.add(nameVer);
            }
          }
      }

      // This keeps the name/version pairs found in both sets. Components are equal only when both
      // name and version match.
      newComps.retainAll(oldComps);

      // An empty intersection, including the case where no Poh is newer than the start time, means
      // the cache is still valid.
      if (newComps.size() == 0)
        return true;
      else
        return false;
  }

  /**
   * Return a set of component/versions for PIs.
   * @param pis            oneoffs.
   * @return               a set of components and versions
   */
  private HashSet<IndexPair> getPiComponents(PatchObject[] pis) {
    HashSet<IndexPair> comps = new HashSet<IndexPair>();
    for(PatchObject pi: pis) {
        for(PatchComponent comp: pi.getPatchComponents()) {
          IndexPair nameVer = new IndexPair(comp.getName(), comp.getVersion());
          comps.add(nameVer);
        }
      }
    return comps;
  }

  /**
   * Generate fv_oh<timestamp>.txt, and replace fv_oh.txt with fv_next_oh
   * @param ohPath         OracleHome path
   */
  public void updateCachedFiles(String ohPath) {
      StringBuffer buff = new StringBuffer("fv_oh");
      NApplyDataSerializer serializer = new NApplyDataSerializer();

      try {
          // The 'a' adds the locale's AM/PM marker after the 12-hour field. Without it, morning
          // and afternoon backups taken at the same clock time would get the same name.
          String DATE_FORMAT_NOW = "yyyy-MM-dd'_'HH-mm-ssa";
          SimpleDateFormat dateFormatter = new SimpleDateFormat(DATE_FORMAT_NOW);

          buff.append(dateFormatter.format(new Date()));
      } catch (Throwable t) {
          // If any error, go ahead with an empty buffer.
          buff.append("");
          // If formatting fails the backup is named fv_oh.txt, the same name as the file being
          // moved aside.
          OLogger.println("Failed to get timestamp");
      }

      buff.append(".txt");

      String cacheLoc = OPatchEnv.getPrereqResultFileLoc(ohPath);
      String oldOhPath = cacheLoc + File.separator + "fv_oh.txt";
      String newOhPath = cacheLoc + File.separator + buff.toString();
      String nextOhPath = cacheLoc + File.separator + "fv_next_oh.txt";

      // The order matters. The current fv_oh.txt is moved to the timestamped name first, and only
      // then can fv_next_oh.txt take the name fv_oh.txt.
      serializer.renameCachedFiles(oldOhPath, newOhPath);
      serializer.renameCachedFiles(nextOhPath, oldOhPath);

      // Generate oh hash for fv_oh
      try {
          // The hash is taken after the rename, so existFvOh later compares the new fv_oh.txt
          // against the OH as patched.
          String hash = OPatchSessionHelper.getOhHash(ohPath);
          serializer.serializeOhHashValue(cacheLoc + File.separator
                                          + "oh_hash.txt", hash);
          OLogger.printlnOnLogAndVerbose("Generated oh_hash.txt " +
                                         "for current OH.");
      }
      catch(IOException e) {
          OLogger.println("OPatch failed to store oh_hash.txt");
      }

      OLogger.printlnOnLogAndVerbose(
        "Updated fv_oh.txt and fv_oh<timestamp>.txt after NApply completes.");
  }

  /**
   * Remove cached .txt files under the cache directory except the fv_oh
   * files and oh_hash.txt.
   */
  public void cleanCachedFiles(String ohPath) {
      String cacheLoc = OPatchEnv.getPrereqResultFileLoc(ohPath);
      File cacheLocFile = new File(cacheLoc);
      // listFiles returns null if the directory is missing or cannot be read. In that case nothing
      // is deleted, but the removal message is still logged.
      File[] listOfFiles = cacheLocFile.listFiles();

      if (listOfFiles != null) {
          for (int i = 0; i < listOfFiles.length; i++) {
              File fv = listOfFiles[i];
              if (shouldBeRemoved(fv)) {
                // A failed delete is ignored. The file simply stays in the cache directory.
                fv.delete();
              }
          }
      }

      StringBuffer buff = new StringBuffer("Removed cached files under ");
      buff.append(cacheLoc);
      buff.append(" after napply completes.");
      OLogger.printlnOnLogAndVerbose(buff.toString());
  }

  /**
   * Return true if should be deleted.
   * @param f        file
   * @return         true if f should be deleted
   */
  private boolean shouldBeRemoved(File f) {

      if (!f.isFile()) {
          return false;
      }

      if (!f.getName().endsWith(".txt")) {
          return false;
      }

      // The "fv_oh" prefix keeps fv_oh.txt and every timestamped fv_oh backup. It does not keep
      // fv_next_oh.txt, because that name does not start with "fv_oh".
      if (f.getName().startsWith("fv_oh")) {
          return false;
      }

      // oh_hash.txt is kept because existFvOh compares it against the current OH in a later
      // session.
      if (f.getName().equals("oh_hash.txt")) {
          return false;
      }

      return true;
  }
}
