package oracle.opatch.ipm;

import com.oracle.cie.gdr.external.Component;
import com.oracle.cie.gdr.external.OracleHomeInventory;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import oracle.glcm.opatch.common.api.Patch;
import oracle.glcm.opatch.common.api.PatchCheckResults;
import oracle.opatch.NGOUIInventoryFactory;
import oracle.opatch.OPatchEnv;
import oracle.opatch.StringResource;
import oracle.opatch.opatchlogger.OLogger;
import oracle.sysman.nextgen.NextGenPatching;
import oracle.sysman.oii.oiii.OiiiCompInstallID;

/**
 *
 * A utility class; all methods are for static use only.
 */
public class IPMUtil
{

  /**
   * Get the location of comps.xml.
   *
   * @param baseDir   Absolute path of the destination home.
   */
  public static String getCompsXMLLocation(String baseDir)
  {
    // A null home yields an empty string rather than a path, so callers can test for "" instead of
    // catching a null pointer.
    if (baseDir == null)
      return "";

    // comps.xml sits under <home>/inventory/ContentsXML, so this builds on that folder rather than
    // on the home itself.
    String contentsXML = getContentsXMLLocation(baseDir);
    StringBuffer buff = new StringBuffer(contentsXML);
    buff.append(File.separator);
    buff.append("comps.xml");
    return buff.toString();
  }// getCompsXMLLocation(String baseDir)

  /**
   * Get the oneoffs metadata location.
   *
   * @param baseDir   Absolute path of the destination home.
   */
  public static String getOneoffsLocation(String baseDir)
  {
    if (baseDir == null)
      return "";

    StringBuffer buff = new StringBuffer(baseDir);
    buff.append(File.separator);
    buff.append("inventory");
    buff.append(File.separator);
    buff.append("oneoffs");
    return buff.toString();
  }// getOneoffsLocation(String baseDir)

  /**
   * Get the oneoffs metadata location of a patch.
   *
   * @param baseDir   Absolute path of the destination home.
   * @param patchId   Oracle patch id.
   */
  public static String getOneoffsLocation(String baseDir, String patchId)
  {
    if (baseDir == null)
      return "";

    // Reuses the one-argument form so the patch folder is always
    // <home>/inventory/oneoffs/<patchId>; a null patchId is appended as the text "null".
    StringBuffer buff = new StringBuffer(getOneoffsLocation(baseDir));
    buff.append(File.separator);
    buff.append(patchId);
    return buff.toString();
  }// getOneoffsLocation(String baseDir,String patchId)

  private static String getContentsXMLLocation(String baseDir)
  {
    if (baseDir == null)
      return "";

    StringBuffer buff = new StringBuffer(baseDir);
    buff.append(File.separator);
    buff.append("inventory");
    buff.append(File.separator);
    buff.append("ContentsXML");
    return buff.toString();
  }// getContentsXMLLocation(String baseDir)

  public static boolean canGetLangsForInvEntry()
  {
    try
    {
      // Probes the loaded inventory library by reflection so OPatch can run against library builds
      // that lack getLangs; a missing class counts as unsupported.
      Class chkClass = Class.forName("oracle.sysman.oii.oiii.OiiiOneoffInvEntry");

      boolean getLang = false;

      if (chkClass != null)
      {
        Method methods[] = chkClass.getMethods();
        for (int i = 0; i < methods.length; i++)
        {
          // Only the method name is matched, not its parameter types, so any overload of getLangs
          // counts as present.
          if (methods[i].getName().equals("getLangs"))
          {
            getLang = true;
            break;
          }
        }
      }
      return getLang;
    }
    catch (ClassNotFoundException e)
    {
      return false;
    }
  }

  public static boolean canGetDescForInvEntry()
  {
    try
    {
      // Same probe as canGetLangsForInvEntry, but looking for setDescription; the local flag keeps
      // the getLang name even though it tracks setDescription.
      Class chkClass = Class.forName("oracle.sysman.oii.oiii.OiiiOneoffInvEntry");

      boolean getLang = false;

      if (chkClass != null)
      {
        Method methods[] = chkClass.getMethods();
        for (int i = 0; i < methods.length; i++)
        {
          if (methods[i].getName().equals("setDescription"))
          {
            getLang = true;
            break;
          }
        }
      }
      return getLang;
    }
    catch (ClassNotFoundException e)
    {
      return false;
    }
  }

  public static boolean canSetSubsetPatchesForInvEntry()
  {
    try
    {
      // This probe looks at the install entry class, not the plain inventory entry class the other
      // probes use.
      Class chkClass = Class.forName("oracle.sysman.oii.oiii.OiiiInstallOneoffInvEntry");

      boolean setSupercede = false;

      if (chkClass != null)
      {
        Method methods[] = chkClass.getMethods();
        for (int i = 0; i < methods.length; i++)
        {
          if (methods[i].getName().equals("setSupersededOneOffsList"))
          {
            setSupercede = true;
            break;
          }
        }
      }
      return setSupercede;
    }
    catch (ClassNotFoundException e)
    {
      return false;
    }
  }

  public static boolean canGetUniqueIDForInvEntry()
  {
    try
    {
      // A false result means getUniqID may not be called on inventory entries in this runtime.
      Class chkClass = Class.forName("oracle.sysman.oii.oiii.OiiiOneoffInvEntry");

      boolean getUniq = false;

      if (chkClass != null)
      {
        Method methods[] = chkClass.getMethods();
        for (int i = 0; i < methods.length; i++)
        {
          if (methods[i].getName().equals("getUniqID"))
          {
            getUniq = true;
            break;
          }
        }
      }
      return getUniq;
    }
    catch (ClassNotFoundException e)
    {
      return false;
    }
  }


  /**
   * Check if an oracle home is Grid home or not.
   *
   * @param oracleHomePath The absolute path of the oracle home.
   * @return true if the oracle home is the Grid home, otherwise, false.
   */
  public static boolean isGridHome(String oracleHomePath)
  {
    // Checking to See if CRSCTL Exists
    String crsctlCmd = oracleHomePath + File.separator +
      StringResource.CRSCTL_COMMAND;
    // The launcher name on disk gets a platform suffix: ".exe" on Windows, ".bin" elsewhere.
    // Presence of that file alone decides the result.
    if (OPatchEnv.isWindows())
      crsctlCmd += ".exe";
    else
      crsctlCmd += ".bin";
    File crsctl = new File(crsctlCmd);
    if (crsctl.exists())
    {
      return true;
    }
    return false;
  }

  /**
   * Check if an oracle home is Database home or not.
   *
   * @param oracleHomePath The absolute path of the oracle home.
   * @return true if the oracle home is the Database home, otherwise, false.
   */
  public static boolean isDBHome(String oracleHomePath)
  {
    IPMReadServices readServices = new IPMReadServices();
    // The read lock is released in the finally block, so every return path gives it up.
    readServices.lock(oracleHomePath);
    try
    {
    if (OPatchEnv.isNextGen())
    {
      try
      {
        OracleHomeInventory gdrInv = NGOUIInventoryFactory.getOracleHomeInventory(
          readServices.getRawInventory().getOracleHomePath());

        Iterator iterator = gdrInv.getComponents().iterator();
        while (iterator.hasNext())
        {
          Component comp = (Component) iterator.next();
          String name = comp.getName();
          // A home counts as a DB home if any component is oracle.server, oracle.client or
          // oracle.crs, so client and Grid homes also return true.
          if (name != null &&
              (
              name.equals("oracle.server") ||
              name.equals("oracle.client") ||
              name.equals("oracle.crs")))
          {
            return true;
          }
        }
        return false;
      }
      catch(Throwable e)
      {
        // A NextGen failure is only logged; control falls through to release and return false
        // without retrying the legacy path.
        OLogger.debug("Could not get oracle home component to check if Home is DB Home using NextGen APIs. Continuing with legacy OUI APIs." + e.getMessage());
        // We do not throw an exception; the home is reported as not a DB home.
      }
    }
    else
    {
      // The legacy path checks top-level components only, while the NextGen path checks every
      // component.
      Vector<OiiiCompInstallID> topLevelComps = readServices.getRawInventory().getTopLevelComps();
    
      for (OiiiCompInstallID topLevelComp: topLevelComps) {
        String name = topLevelComp.getName();
        if (name != null &&
            (
             name.equals("oracle.server") ||
             name.equals("oracle.client") ||
             name.equals("oracle.crs")))
          {
            return true;
          }
      }
    }
    return false;
    }
    finally
    {
      readServices.release();
    }
  }

  // return the full qualified host name if true
  public static String getLocalHostName(boolean isFullyQualified) {
    String hostName = null;
    try {
      InetAddress ia = InetAddress.getLocalHost();
      if (ia == null) {
        return hostName;
      } else {
        if (isFullyQualified) {
          // get the full qualified hostname
          ia = InetAddress.getByName(ia.getHostAddress());
          if (ia != null)
            return ia.getHostName();
          else {
            return hostName;
          }
        } else {
          return ia.getHostName();
        }
      }
    } catch (UnknownHostException e) {
      // On lookup failure the method returns null, never an empty string, so callers must handle
      // null.
      OLogger.debug("Could not get local host name.");
    }
    return hostName;
  }

  public static boolean isNextGenUpgradePatchingSupported()
  {
    if (OPatchEnv.isNextGen())
    {
      // See if the required methods are present.
      try
      {
        // Both processPatch(Patch, boolean, List, PatchCheckResults) and
        // getPatchCheckResults(Patch, boolean) must be declared for upgrade patching to be used;
        // any failure, including linkage errors, means unsupported.
        Class[] parTypes={Patch.class,
                          boolean.class,
                          List.class,
                          PatchCheckResults.class};
        NextGenPatching.class.getDeclaredMethod("processPatch",parTypes);
    
        parTypes  = new Class[]{Patch.class,
                              boolean.class};
        NextGenPatching.class.getDeclaredMethod("getPatchCheckResults",parTypes);
        return true;
      }
      catch(Throwable e)
      {
        return false;
      }
    }//NG
    return false;
  }

}// IPMUtil
