/*
 * Classifies patch directories by their layout for online patching and records which locations are
 * hybrid online parts. When OPatchEnv reports an online session, handleOnlinePatch walks the given
 * locations. A directory with an etc_online entry is recorded in the static hybridPatchMap as
 * ONLINE. An older layout has its array entry rewritten to point at its online subdirectory.
 * Anything else raises OnlinePatchException. isOnlinePart later answers from the same map, which
 * is keyed by canonical path so that differently spelled paths match, and cleanHybridPatchMap
 * empties it.
 */
package oracle.opatch;

import java.io.File;
import java.util.HashMap;
import java.util.NoSuchElementException;

import oracle.opatch.opatchlogger.OLogger;

public class OnlinePatchProcessor
{
  /**
   * Static, so entries persist across calls until cleanHybridPatchMap; keys are always canonical
   * paths.
   */
  private static HashMap<String, PatchObject.HybridPatchPart> hybridPatchMap = new HashMap<String,
    PatchObject.HybridPatchPart>();

  public static boolean isOnlinePart(String patchlocation)
  {
    boolean getOnlinePart = false;

    String canonicalPatchLoc="";

    try{
        // Canonicalising resolves ., .. and symbolic links so the key matches the one stored by
        // setHybridPatchPart for the same directory; if it fails, the answer is false.
        canonicalPatchLoc = (new File(patchlocation)).getCanonicalPath();
    }catch(Exception e){
        OLogger.printStackTrace(e);
        return getOnlinePart;
    }

    // Only ONLINE counts; an absent key or any other part value gives false.
    if (hybridPatchMap.get(canonicalPatchLoc) ==
              PatchObject.HybridPatchPart.ONLINE)
      getOnlinePart = true;

   OLogger.debug("check if " + canonicalPatchLoc +
                              " saved in hybrid online patch map: " + getOnlinePart);

    return getOnlinePart;
  }

  public static void setHybridPatchPart(String patchLocation, PatchObject.HybridPatchPart hybridPatchPart)
  {
      String canonicalPatchLoc="";

      try{
          canonicalPatchLoc = (new File(patchLocation)).getCanonicalPath();

          OLogger.debug("Add patch " + canonicalPatchLoc +
                          " to new online patch.");

          hybridPatchMap.put(canonicalPatchLoc, hybridPatchPart);
      }catch(Exception e){
          // A path that cannot be canonicalised is logged and not recorded.
          OLogger.printStackTrace(e);
      }
  }


  public static void handleOnlinePatch(String[] patchLocs )
  {
    OPatchSession.getVersion();
    String ohLoc = "";
    try
    {
      // With no Oracle home, ohLoc stays empty, patchStorageLoc stays empty, and no location is
      // exempted below.
      ohLoc = OPatchEnv.getOracleHome();
    }
    catch (NoSuchElementException e)
    {
      //ignore
    }

    String patchStorageLoc = "";
    if (!"".equals(ohLoc))
    {
      patchStorageLoc = OPatchEnv.getPatchStorageDirectoryPath(ohLoc);
    }

    for (int i=0; i <patchLocs.length; i++)
    {
      String patchloc = patchLocs[i];

      // online util commands on a patch inside patch_storage are not checked
      boolean isUtilOnline = OPatchEnv.getSessionType().equals("util") &&
              (OPatchEnv.getUtilOption().
                        equalsIgnoreCase("disableonlinepatch") ||
                OPatchEnv.getUtilOption().
                        equalsIgnoreCase("enableonlinepatch"));

      // A location is checked unless all three hold: the storage path is known, the location
      // starts with it as a string prefix, and the session is util with enableonlinepatch or
      // disableonlinepatch. Nothing is checked when the session is not online.
      if (("".equals(patchStorageLoc) || !patchloc.startsWith(patchStorageLoc) || !isUtilOnline)
                && OPatchEnv.isOnline())
      {
        boolean isNewOnline =  false;
        boolean isOldOnline = false;

        // The hybrid layout is tested first, so a directory with etc_online is recorded and never
        // rewritten to its online subdirectory.
        if(isHybridOnlinePatch(patchloc)){
          try{
              setHybridPatchPart( patchloc, PatchObject.HybridPatchPart.ONLINE );
          }catch(Exception e){
              OLogger.printStackTrace(e );
          }
          isNewOnline = true;
        }else{
          File patch = new File(patchloc);

          if (patch.exists() && patch.isDirectory())
          {
            // For the patch top directory
            if (!patch.getName().equals("online"))
            {
              // For patch location/online
              String[] subDirs = patch.list();
              for (int j = 0; subDirs != null && j < subDirs.length; j++)
              {
                String entry = subDirs[j];
                if (entry.equals("online"))
                {
                  // Rewrites the caller's array entry in place, so later steps that read patchLocs
                  // use patch/online.
                  patchLocs[i] = patchLocs[i] + File.separator + "online";
                  isOldOnline = true;
                  break;
                }
              }
            }
            else
            {
              // A location already named online is accepted as is.
              isOldOnline = true;
            }
          }
        }


        // A missing path or a non-directory also ends here, since neither flag is set.
        if (!isNewOnline && !isOldOnline)
        {
          throw new OnlinePatchException(OLogger.getString("OUI-68062",
              new Object[]{patchloc}));
        }
      }
    }

  }


  /* check if the patch is a new online patch
   *
   */
  protected static boolean isHybridOnlinePatch(String patchloc)
  {

    // Uses a substring match: any entry whose name contains etc_online marks the patch hybrid, and
    // a files_online entry is not required.
    File patch = new File(patchloc);

    if (patch.exists() && patch.isDirectory() )
    {
      String[] subDirs = patch.list();
      boolean has_etc_online = false;
      boolean has_files_online = false;

      for (int j = 0; subDirs != null && j < subDirs.length; j++)
      {
        String entry = subDirs[j];
        if (entry.indexOf("etc_online") != -1)
        {
          has_etc_online = true;
        }
        else if (entry.indexOf("files_online") != -1){
          has_files_online = true;
        }
      }

      // a patch with an etc_online directory is a hybrid online patch
      if (has_etc_online)
      {
        return true;
      }
    }

    return false;
  }

  protected static boolean isOnlineOnlyPatch(String patchloc)
  {

    // True only for an existing directory that has both etc_online and files_online entries and no
    // other entry containing etc or files.
    boolean isOnlineOnly =  false;
    File patch = new File(patchloc);

    if (patch.exists() && patch.isDirectory() )
    {
      String[] subDirs = patch.list();
      boolean has_etc_online = false;
      boolean has_files_online = false;
      boolean has_etc = false;
      boolean has_files = false;

      for (int j = 0; subDirs != null && j < subDirs.length; j++)
      {
        String entry = subDirs[j];
        // etc_online and files_online are tested before etc and files because their names contain
        // those substrings; in the other order, an etc_online entry would set has_etc and the
        // patch would never count as online-only.
        if (entry.indexOf("etc_online") != -1 )
        {
          has_etc_online = true;
        }
        else if (entry.indexOf("files_online") != -1)
        {
          has_files_online = true;
        }
        else if (entry.indexOf("etc") != -1)
        {
          has_etc = true;
        }
        else if (entry.indexOf("files") != -1)
        {
          has_files = true;
        }
      }

      // only online parts, no offline etc/files directories
      if (has_etc_online && has_files_online &&
         !has_etc && !has_files)
      {
        isOnlineOnly = true;
      }
    }

    return isOnlineOnly;
  }

  protected static boolean isOldOnlinePatch(String patchloc)
  {

    // Names are matched exactly here. A directory itself named online counts as having the online
    // part, but etc and files must still be its own children; a missing path yields false.
    boolean isOldOnline =  false;
    boolean has_online = false;
    boolean has_etc = false;
    boolean has_files = false;

    File patch = new File(patchloc);

    if (patch.exists() && patch.isDirectory() )
    {
      if (patch.getName().equals("online"))
      {
        // For patch location/online
        has_online = true;
      }

      String[] subDirs = patch.list();

      for (int j = 0; subDirs != null && j < subDirs.length; j++)
      {
        String entry = subDirs[j];
        if (entry.equals("online") )
        {
          has_online = true;
        }
        else if (entry.equals("etc"))
        {
          has_etc = true;
        }
        else if (entry.equals("files"))
        {
          has_files = true;
        }
      }
    }

    // old style online patch has online, etc and files directories
    if (has_online && has_etc && has_files)
    {
      isOldOnline = true;
    }

    return isOldOnline;
  }


  public static void cleanHybridPatchMap()
  {
      // After clearing, isOnlinePart returns false for every location.
      hybridPatchMap.clear();
  }


  private static boolean isHybridOnlineSupported(String opatchVersion)
   {
     String[] version = opatchVersion.split("\\.");
     String[] versionRef={"12","2"};
     boolean bigger = false;
     int i;
     for ( i = 0 ;i < 1;i++)
     {
           if( !version[i].equals(versionRef[i]) )     break;
     }
     int result = Integer.valueOf(version[i]).compareTo(Integer.valueOf(versionRef[i]));
     if(result >= 0) {
         bigger = true;
     }
     return bigger;
   }
}
