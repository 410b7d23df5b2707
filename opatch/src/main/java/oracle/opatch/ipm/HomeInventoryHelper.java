/*
 * Copies a patch's metadata from its staging location into a per-patch folder inside the Oracle
 * home inventory, builds a one-off entry for an installed patch, removes such a folder again, and
 * adds copies of actions and inventory files without the .xml extension for patches already under
 * inventory/oneoffs. savePatchMetaFileToInventory first creates the destination root, etc/config
 * and jar directories, then copies inventory.xml and each optional file, and then writes
 * actions.xml from the patch object's in-memory actions. removePatchDirectoryStructure gets every
 * path from PatchObject helpers and deletes single files before their directories, then deletes
 * the whole folder recursively. When the save fails, error code 117 (a directory cannot be
 * created) or 116 (actions.xml or oext.jar cannot be written) is set on the state manager, and a
 * RuntimeException is thrown.
 */
package oracle.opatch.ipm;

import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.opatch.OPatchEnv;
import oracle.opatch.OPatchSessionHelper;
import oracle.opatch.OPatchStateManagerFactory;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchObject;
import oracle.opatch.SystemCall;
import oracle.opatch.opatchlogger.OLogger;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * A Helper class for helping with Oracle home inventory operations.
 */
public class HomeInventoryHelper
{

    // -- public api methods -----------------------------------------

    /**
     * Copies the metadata (inventory.xml, actions.xml, config files, etc.) from
     * patch staging area into oracle_home inventory.
     *
     * @param oracleHomePath The Oracle Home path for the component inventory
     * @param patchObject PatchObject to work with
     */
    public static void savePatchMetaFileToInventory(String oracleHomePath,
        PatchObject patchObject)
    throws RuntimeException
    {
        String patchID          = patchObject.getPatchID();
        // patchLoc is the staging directory of the unpacked patch; every source path below is
        // built from it.
        String patchLoc         = patchObject.getPatchLocation();
        boolean cont            = true;
        StringBuffer buff       = new StringBuffer(
            "ApplySession::savePatchMetaFileToInventory()"
            );

        OLogger.debug(buff);

        // The destination folder inside the Oracle home inventory is keyed by the patch's triplet
        // ID, not the plain patch ID, and every destination path below is built under it.
        String ohPatchLocToSave =
            OPatchEnv.getPatchFilemapInfoLoc(oracleHomePath,
                                             patchObject.getTripletPatchID());

        String ohPathPatchID    = patchObject.getPatchLocation();

        // patchLoc/etc/
        StringBuffer etcConfig        = new StringBuffer(ohPatchLocToSave);
        // etcConfig holds "<dest>/etc/" with a trailing separator at this point, so the later
        // append of "config" without a separator yields "<dest>/etc/config".
        etcConfig.append(File.separator);
        etcConfig.append("etc");
        etcConfig.append(File.separator);
        File   patchLocEtc            = new File(etcConfig.toString());

        StringBuffer custom        = new StringBuffer(ohPatchLocToSave);
        custom.append(File.separator);
        custom.append("custom");
        custom.append(File.separator);
        File   patchLocCustom            = new File(custom.toString());


        // path for where the etc/config files will go
        etcConfig.append("config");

        // patch_loc/etc/config/actions.xml
        StringBuffer ohActionLoc = new StringBuffer(etcConfig.toString());
        // Each destination file buffer starts from a copy of etcConfig's text and appends a
        // separator and a file name, so etcConfig itself stays "<dest>/etc/config" for the
        // directory creation further down.
        ohActionLoc.append(File.separator);
        ohActionLoc.append("actions.xml");
        // patch_loc/etc/config/composite.xml
        StringBuffer ohCompositeLoc = new StringBuffer(etcConfig.toString());
        ohCompositeLoc.append(File.separator);
        ohCompositeLoc.append("composite.xml");
        // patch_loc/etc/config/inventory.xml
        StringBuffer ohInventoryLoc = new StringBuffer(etcConfig.toString());
        ohInventoryLoc.append(File.separator);
        ohInventoryLoc.append("inventory.xml");
        // patch_loc/etc/config/patchdeploy.xml
        StringBuffer ohPADLoc = new StringBuffer(etcConfig.toString());
        ohPADLoc.append(File.separator);
        ohPADLoc.append("patchdeploy.xml");
        // patch_loc/etc/config/deploy.xml
        StringBuffer ohDeployLoc = new StringBuffer(etcConfig.toString());
        ohDeployLoc.append(File.separator);
        ohDeployLoc.append("deploy.xml");

        // patch_loc/etc/config/automation.xml
        StringBuffer ohAutomationLoc = new StringBuffer(etcConfig.toString());
        ohAutomationLoc.append(File.separator);
        ohAutomationLoc.append("automation.xml");

        // patch_loc/etc/config/sequence.xml
        StringBuffer ohInterviewLoc = new StringBuffer(etcConfig.toString());
        ohInterviewLoc.append(File.separator);
        ohInterviewLoc.append("sequence.xml");

        // patch_loc/etc/config/em.xml
        StringBuffer ohEmLoc = new StringBuffer(etcConfig.toString());
        ohEmLoc.append(File.separator);
        ohEmLoc.append("em.xml");


        // patch_loc/jlib/
        StringBuffer jlibDir = new StringBuffer(ohPatchLocToSave);
        jlibDir.append(File.separator);
        // The jar directory is "modules" when OPatchEnv.isNextGen() is true and "jlib" otherwise;
        // the source path of oext.jar below makes the same choice, so both sides use the same
        // layout.
        jlibDir.append(OPatchEnv.isNextGen()?"modules":"jlib");

        // patch_loc/jlib/oext.jar
        StringBuffer ohOextJar = new StringBuffer(jlibDir.toString());
        ohOextJar.append(File.separator);
        ohOextJar.append("oext.jar");

        // patchLocFile starts as the destination root and is reassigned below to each directory
        // that has to exist before anything is copied.
        File patchLocFile       = new File(ohPatchLocToSave);

        StringBuffer patchCustomLoc = new StringBuffer(patchLoc);
        patchCustomLoc.append(File.separator);
        patchCustomLoc.append("custom");

        // Source config paths come from PatchObject.getEtcConfigPath on the staging location,
        // while destination paths are built by hand from the inventory folder.
        String patchEtcConfig = PatchObject.getEtcConfigPath(patchLoc);

        // patch LOC /etc/config/actions.xml
        StringBuffer patchActionLoc = new StringBuffer(patchEtcConfig);
        patchActionLoc.append(File.separator);
        patchActionLoc.append("actions.xml");

        StringBuffer patchCompositeLoc = new StringBuffer(patchEtcConfig);
        patchCompositeLoc.append(File.separator);
        patchCompositeLoc.append("composite.xml");

        // patch LOC /etc/config/inventory.xml
        StringBuffer patchInventoryLoc = new StringBuffer(patchEtcConfig);
        patchInventoryLoc.append(File.separator);
        patchInventoryLoc.append("inventory.xml");
    
        StringBuffer patchChecksumLoc = new StringBuffer(patchEtcConfig.toString());
        patchChecksumLoc.append(File.separator);
        patchChecksumLoc.append("checksum.xml");

        // patch LOC /etc/config/patchdeploy.xml
        StringBuffer patchPADLoc = new StringBuffer(patchEtcConfig);
        patchPADLoc.append(File.separator);
        patchPADLoc.append("patchdeploy.xml");

	// patch LOC /etc/config/deploy.xml
	StringBuffer patchDeployLoc = new StringBuffer(patchEtcConfig);
	patchDeployLoc.append(File.separator);
	patchDeployLoc.append("deploy.xml");

	// patch LOC /etc/config/automation.xml
	StringBuffer patchAutomationLoc = new StringBuffer(patchEtcConfig);
	patchAutomationLoc.append(File.separator);
	patchAutomationLoc.append("automation.xml");

	// patch LOC /etc/config/sequence.xml
	StringBuffer patchInterviewLoc = new StringBuffer(patchEtcConfig);
	patchInterviewLoc.append(File.separator);
	patchInterviewLoc.append("sequence.xml");

        // patch_loc/etc/config/checksum.xml
        StringBuffer checksumLoc = new StringBuffer(etcConfig.toString()); 
        // This destination checksum.xml path is handed to commitChecksumXML first; the plain copy
        // from staging happens only if that call leaves no file here.
        checksumLoc.append(File.separator);
        checksumLoc.append("checksum.xml");

        // patch LOC /jlib/oext.jar
        StringBuffer patchOextJarFileLoc = new StringBuffer(patchLoc);
        patchOextJarFileLoc.append(File.separator);
        patchOextJarFileLoc.append(OPatchEnv.isNextGen()?"modules":"jlib");
        patchOextJarFileLoc.append(File.separator);
        patchOextJarFileLoc.append("oext.jar");

        // patch LOC /etc/config/em.xml
        StringBuffer patchEmXmlLoc = new StringBuffer(patchEtcConfig);
        patchEmXmlLoc.append(File.separator);
        patchEmXmlLoc.append("em.xml");


        // ok receives the result of each mkdirs call; false from any of the three directory
        // creations aborts the save with error code 117 before any file is copied.
        boolean ok              = true;

        {
            // patch dir
            if (! patchLocFile.exists())
            {
                // mkdirs also creates missing parent directories, so one call can build the whole
                // inventory path to the patch folder.
                ok = patchLocFile.mkdirs();
                if (! ok)
                {
                    OPatchStateManagerFactory.getInstance().setErrorCode(117);
                    throw new RuntimeException(
                            "HomeInventoryHelper::savePatchMetaFileToInventory() "+
                            "cannot copy patch object to "+ohPatchLocToSave);
                }
            }
            // etc/config directory
            patchLocFile = new File(etcConfig.toString());
            // The etc/config directory is checked on its own because the root may already exist
            // from an earlier save without it.
            if (! patchLocFile.exists())
            {
                ok = patchLocFile.mkdirs();
                if (! ok)
                {
                    OPatchStateManagerFactory.getInstance().setErrorCode(117);
                    throw new RuntimeException(
                            "HomeInventoryHelper::savePatchMetaFileToInventory() "+
                            "cannot copy patch object to "+ohPatchLocToSave);
                }
            }

            // jlib dir
            patchLocFile = new File(jlibDir.toString());
            // The jar directory must exist before oext.jar is copied into it at the end of the
            // method.
            if (! patchLocFile.exists())
            {
                ok = patchLocFile.mkdirs();
                if (! ok)
                {
                    OPatchStateManagerFactory.getInstance().setErrorCode(117);
                    throw new RuntimeException(
                            "HomeInventoryHelper::savePatchMetaFileToInventory() "+
                            "cannot copy patch object to "+ohPatchLocToSave);
                }
            }
        }

        // The inventory file is the only metadata file copied with no existence check on its
        // source; every other file below is copied only when its source exists.
        String srcInv = patchInventoryLoc.toString();
        String dstInv = ohInventoryLoc.toString();

        File srcInvFile = new File(srcInv);
        File dstInvFile = new File(dstInv);

        String srcChecksum = patchChecksumLoc.toString();
        String dstChecksum = checksumLoc.toString();

        File srcChecksumFile = new File(srcChecksum);
        File dstChecksumFile = new File(dstChecksum);

        String srcPAD       = patchPADLoc.toString();
        String dstPAD       = ohPADLoc.toString();
        File   srcPADFile   = new File(srcPAD);
        File   dstPADFile   = new File(dstPAD);

	String srcDeploy        = patchDeployLoc.toString();
	String dstDeploy        = ohDeployLoc.toString();
	File   srcDeployFile    = new File(srcDeploy);
	File   dstDeployFile    = new File(dstDeploy);

        String srcInterview        = patchInterviewLoc.toString();
        String dstInterview        = ohInterviewLoc.toString();
        File   srcInterviewFile    = new File(srcInterview);
        File   dstInterviewFile    = new File(dstInterview);

        String srcAutomation        = patchAutomationLoc.toString();
        String dstAutomation        = ohAutomationLoc.toString();
        File   srcAutomationFile    = new File(srcAutomation);
        File   dstAutomationFile    = new File(dstAutomation);

        String dstAct           = ohActionLoc.toString();
        File   dstActFile       = new File(dstAct);

        String srcComposite     = patchCompositeLoc.toString();
        String dstComposite     = ohCompositeLoc.toString();
        File   srcCompositeFile = new File(srcComposite);
        File   dstCompositeFile = new File(dstComposite);

        File   ohEmLocFile      = new File(ohEmLoc.toString());
        File   patchEmLocFile   = new File(patchEmXmlLoc.toString());
        
        

        // add the oext.jar for patch modification
        String srcOext = patchOextJarFileLoc.toString();
        String dstOext = ohOextJar.toString();

        File srcOextFile = new File(srcOext);
        File dstOextFile = new File(dstOext);

        // If the staging area has no inventory.xml, the source switches to a file named
        // "inventory" in the same folder while the destination keeps the name inventory.xml; for
        // example "<patch>/etc/config/inventory" is saved as "<dest>/etc/config/inventory.xml".
        if (! srcInvFile.exists())
        {
            // have non-xml inventory file used instead
            patchInventoryLoc = new StringBuffer(patchEtcConfig);
            patchInventoryLoc.append(File.separator);
            patchInventoryLoc.append("inventory");
            srcInv            = patchInventoryLoc.toString();
            srcInvFile        = new File(srcInv);
        }


        try
        {
            // This copy runs after the choice between inventory.xml and the fallback "inventory"
            // file above.
            SystemCall.copyFile(srcInvFile, dstInvFile);

            // Optional files follow; a missing source is skipped and its destination is left as it
            // is.
            if (srcPADFile.exists())
            {   // we have PatchDeploy.xml in the patch folder
                OLogger.printlnOnLog("Saving \""+dstPAD+"\"" +" to OH.");
                SystemCall.copyFile(srcPADFile, dstPADFile);
            }

            if (srcCompositeFile.exists())
            {
                SystemCall.copyFile(srcCompositeFile, dstCompositeFile);
            }

	    if (srcDeployFile.exists())
	    {
                SystemCall.copyFile(srcDeployFile, dstDeployFile);
            }
	    
            if (srcInterviewFile.exists())
            {
                SystemCall.copyFile(srcInterviewFile, dstInterviewFile);
            }

            if (srcAutomationFile.exists())
            {
                SystemCall.copyFile(srcAutomationFile, dstAutomationFile);
            }
           
            if (patchEmLocFile.exists())
            {
               SystemCall.copyFile(patchEmLocFile, ohEmLocFile);
            }

            // commitChecksumXML is called with the destination path first, and the staging
            // checksum.xml is copied only when that call has not produced a destination file, so
            // anything it writes is kept.
            OPatchSessionHelper.commitChecksumXML(checksumLoc.toString(),
                    patchObject, oracleHomePath);
            if (! dstChecksumFile.exists() && srcChecksumFile.exists())
                SystemCall.copyFile(srcChecksumFile, dstChecksumFile);

            // actions.xml is not copied from staging: it is generated from
            // patchObject.actionsToXML(), parsed into a DOM, and written to dstActFile, so the
            // saved file reflects the actions held in memory.
            String actionsXML = patchObject.actionsToXML();
            StringReader actionsReader = new StringReader(actionsXML);
            Document actionsDoc = null;
            
            try {
                // The two SAX features turn off external general and parameter entities for the
                // parser that reads the generated actions XML.
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // do not resolve external entities
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                DocumentBuilder builder =
                        factory.newDocumentBuilder();
                actionsDoc = builder.parse
                    (new InputSource(actionsReader));

                // FileWriter replaces any existing actions.xml at the destination.
                FileWriter actionsWriter = new FileWriter(dstActFile);
                StreamResult xmlStream =
                    new StreamResult(actionsWriter);
                DOMSource source = new DOMSource(actionsDoc);

                // A Transformer created with no stylesheet copies the DOM unchanged, so this step
                // only writes the parsed document to the file.
                Transformer transformer =
                    TransformerFactory.newInstance().newTransformer();
                transformer.transform(source, xmlStream);

                actionsWriter.close();
            } catch (Exception e)
            {
                // Any failure while parsing, opening the file or transforming sets error code 116
                // and is rethrown wrapped in a RuntimeException.
                OPatchStateManagerFactory.getInstance().setErrorCode(116);
                OLogger.printlnOnLog("Not able to save actions.xml file to inventory.");
                throw new RuntimeException(e);
            }

            // save the oext.jar at the moment to inventory location
            if (srcOextFile.exists())
            {
                // oext.jar is optional; when it exists, a copy failure sets error code 116 and the
                // same exception is rethrown.
                try
                {
                    SystemCall.copyFile(srcOextFile, dstOextFile);
                } catch (RuntimeException e)
                {
                    OPatchStateManagerFactory.getInstance().setErrorCode(116);
                    OLogger.printlnOnLog("Not able to copy oext.jar to inventory.");
                    throw e;
                }
            }


        } catch (RuntimeException e)
        {
            // RuntimeExceptions from any step above reach the caller unchanged, with any error
            // code already set on the state manager.
            throw e;
        } 
        
        

    }




    /**
     * Gets an entry from Oracle home inventory.
     *
     * @param oracleHomePath The Oracle Home path for the component inventory
     * @return OneOffEntry
     */
    public static OneOffEntry getOneOffEntry(String oracleHomePath, String patchID)
    throws RuntimeException
    {
        // getOneOffEntry loads the patch from the inventory with PatchObject.getInstance, passing
        // OPatchEnv.needSearchTripletID() to decide whether to search by triplet ID, and turns any
        // load failure into a RuntimeException that explains the likely cause.
        PatchObject patchObject = null;

        try
        {
            patchObject = PatchObject.getInstance(oracleHomePath, patchID,
                                                  OPatchEnv.needSearchTripletID());
        } 
        catch (Exception e)
        {
            StringBuffer buff = new StringBuffer("Unable to create patchObject\n");

            buff.append("Possible causes are:\n");
            // sb is a display path that uses the literal text "ORACLE_HOME" instead of
            // oracleHomePath; for patch ID 12345 on Unix it reads
            // "ORACLE_HOME/inventory/oneoffs/12345".
            StringBuffer sb = new StringBuffer();
            sb.append("ORACLE_HOME"+File.separator);
            sb.append("inventory");
            sb.append(File.separator);
            sb.append("oneoffs"+File.separator + patchID);
            buff.append("   " + sb);
            buff.append(" is corrupted. ");

            // When the cause has a message, that message is appended; when it has none, the text
            // instead suggests missing read permission or removing the entry from the comps file
            // found by IPMUtil.getCompsXMLLocation.
            if(e.getMessage() != null)
                buff.append(e.getMessage()).append("\n");
            else
            {
                buff.append("\n");
                buff.append("   No read permission to above directory\n");
                buff.append("Please remove one-off entry [ "+ patchID);
                String comps = IPMUtil.getCompsXMLLocation(oracleHomePath);
                buff.append(" ] from "+ comps + " and retry if above directory corrupted, ");
                buff.append("or Please check the contents of the directory ");
                buff.append(sb);
                buff.append(" for read permission");
            }
            // The original exception is kept as the cause, so its stack trace stays available to
            // callers.
            throw new RuntimeException(buff.toString(), e);
        }

        // The entry is built with the literal "ORACLE_HOME" as the argument to toOneOffEntry, not
        // with the actual home path.
        return patchObject.toOneOffEntry(
            "ORACLE_HOME");
    }

    /**
     * Every path is derived from ohPatchLocToSave by PatchObject helpers; known files are deleted
     * first, then etc/config, etc and the jar directory, and finally the whole folder is removed
     * recursively.
     */
    public static void removePatchDirectoryStructure(String ohPatchLocToSave)
    throws Exception
    {
        String actionsFile            = PatchObject.getActionFilePath(
            ohPatchLocToSave);
        String actionsFileWithoutXML  = PatchObject.getActionWithOutXMLFilePath(ohPatchLocToSave);
        String inventoryFile          = PatchObject.getInventoryFilePath(
            ohPatchLocToSave);
        String padFile                = PatchObject.getPADFilePath(
            ohPatchLocToSave);
        String inventoryFileWithoutXML = PatchObject.getInventoryWithOutXMLFilePath(
            ohPatchLocToSave);
        String etcPath                = PatchObject.getEtcPath(
            ohPatchLocToSave);
        String etcConfigPath          = PatchObject.getEtcConfigPath(
            ohPatchLocToSave);
        String jlibPath               = PatchObject.getJlibPath(
            ohPatchLocToSave);
        String oextJarFile            = PatchObject.getExternalJarFilePath(
            ohPatchLocToSave);
        String emXmlFile               = PatchObject.getEmXmlFilePath(
                ohPatchLocToSave);
     
        String interviewFile        = PatchObject.getInterviewFilePath(
                ohPatchLocToSave);

	String deployFile               = PatchObject.getDeployFilePath( 
                ohPatchLocToSave); 

        String automationFile        = PatchObject.getAutomationFilePath(
	ohPatchLocToSave);

        String checksumFile           = PatchObject.getChecksumFilePath(
            ohPatchLocToSave);
            
        String compositeFile         = PatchObject.getCompositeFilePath(
            ohPatchLocToSave);
            
        File ohCompositeLocFile       = new File(compositeFile);
        File   patchLocFile           = new File(ohPatchLocToSave);
        File   patchLocEtcFile        = new File(etcPath);
        File   patchLocEtcConfigFile  = new File(etcConfigPath);

        // patch_loc/etc/config/actions.xml
        File   ohActionLocFile        = new File(actionsFile);
        // actions file without the .xml extension
        File ohActionWoXmlLocFile = new File(actionsFileWithoutXML);
        // patch_loc/etc/config/inventory.xml
        File   ohInventoryLocFile     = new File(inventoryFile);
        File   ohInventoryWoXmlLocFile = new File(inventoryFileWithoutXML);
        // patch_loc/etc/config/patchdeploy.xml
        File   ohPADLocFile           = new File(padFile);
        // patch_loc/jlib
        File   patchLocJlibFile       = new File(jlibPath);
        File   ohOextJarFile          = new File(oextJarFile);
        File   ohEmXmlFile             = new File(emXmlFile);
        
        File   ohInterviewFile          = new File(interviewFile);

	File   ohDeployFile             = new File(deployFile);

        File   ohAutomationFile          = new File(automationFile);
        
        File   ohChecksumFile          = new File(checksumFile);

        // The results of the delete calls are not checked, so a file that cannot be deleted here
        // does not stop the steps that follow.
        try
        {
            // remove files first
            if (ohInventoryLocFile.exists())
                ohInventoryLocFile.delete();
            if (ohPADLocFile.exists())
                ohPADLocFile.delete();
            if (ohInventoryWoXmlLocFile.exists())
                ohInventoryWoXmlLocFile.delete();
            if (ohEmXmlFile.exists())
                ohEmXmlFile.delete();
            if (ohActionLocFile.exists())
                ohActionLocFile.delete();
            if (ohCompositeLocFile.exists())
                ohCompositeLocFile.delete();
            if (ohChecksumFile.exists())
                ohChecksumFile.delete();
            if (ohActionWoXmlLocFile.exists())
                ohActionWoXmlLocFile.delete();
            if (ohInterviewFile.exists())
                ohInterviewFile.delete();
            if (ohDeployFile.exists())
		ohDeployFile.delete();

            if (ohAutomationFile.exists())
		ohAutomationFile.delete();

            if (ohOextJarFile.exists())
                ohOextJarFile.delete();
            
            // etc & jlib directories
            if (patchLocEtcConfigFile.exists()) {
                // File.delete removes a directory only when it is empty, which is why the known
                // files are deleted before etc/config, and etc/config before etc.
                patchLocEtcConfigFile.delete();
            }

            if (patchLocEtcFile.exists()) {
                patchLocEtcFile.delete();
            }

            if (patchLocJlibFile.exists()) {
                patchLocJlibFile.delete();
            }

            // finally delete patch folder
            if (patchLocFile.exists())
            {
                // deleteRecurse on the root removes whatever the earlier deletes left behind,
                // including files not named above and directories that were not empty.
                OPatchSessionHelper.deleteRecurse(ohPatchLocToSave);
            }
        }catch (Exception e)
        {
            // Exceptions are rethrown unchanged, so the caller decides how a partial removal is
            // handled.
            throw e;
        }

    }

    /**
     * For every patch folder under the inventory oneoffs directory, copies
     * etc/config/actions.xml and etc/config/inventory.xml to their names
     * without the .xml extension when those are missing.
     */
    protected static void createMissingInventoryActionsFiles(String oracleHomePath)
    {
        // The outer try also covers the case where oneoffs does not exist or is not a directory:
        // listFiles then returns null, the length check throws, and the exception is only logged.
        try
        {
            StringBuffer ohOneoffs        = new StringBuffer(oracleHomePath);
            ohOneoffs.append(File.separator);
            ohOneoffs.append("inventory");
            ohOneoffs.append(File.separator);
            ohOneoffs.append("oneoffs");

            // "etc/config/" is a relative path with a trailing separator, so file names can be
            // joined with plain string concatenation and the result resolved against each patch
            // folder through File(parent, child).
            StringBuffer etcConfig        = new StringBuffer("etc");
            etcConfig.append(File.separator);
            etcConfig.append("config");
            etcConfig.append(File.separator);

            String actions = etcConfig.toString()+"actions";
            String actionsXML = etcConfig.toString()+"actions.xml";
            
            String inventory = etcConfig.toString()+"inventory";
            String inventoryXML = etcConfig.toString()+"inventory.xml";
            
            File oneoffsFolder = new File(ohOneoffs.toString());

            File[] patchSubfolders = oneoffsFolder.listFiles();
            for (int i=0;i<patchSubfolders.length;i++)
            {
                // Only subdirectories are treated as patch folders; plain files in oneoffs are
                // skipped.
                if (patchSubfolders[i].isDirectory())
                {
                    // The actions copy and the inventory copy each have their own try, so a
                    // failure on one is logged and neither the other copy nor later patch folders
                    // are skipped.
                    try 
                    {

                        File fileActions = new File(patchSubfolders[i], actions);
                        File fileActionsXML = new File(patchSubfolders[i], actionsXML);
                        
                        // The copy runs only when the .xml file exists and the file without the
                        // extension does not, so existing files are never overwritten and running
                        // this again changes nothing that is already in place.
                        if (fileActionsXML.exists() && !fileActions.exists()) 
                        {
                            SystemCall.copyFile(fileActionsXML, fileActions);
                        }
                    }
                    catch(Exception e)
                    {
                        //lets not worry too much if this can't be done for now.
                        OLogger.printStackTrace(e);
                    }
                    try 
                    {

                        File fileInventory = new File(patchSubfolders[i], inventory);
                        File fileInventoryXML = new File(patchSubfolders[i], inventoryXML);
                        
                        // The same rule applies to inventory: for example
                        // "<oneoffs>/12345/etc/config/inventory.xml" is copied to
                        // "<oneoffs>/12345/etc/config/inventory" only if the latter is missing.
                        if (fileInventoryXML.exists() && !fileInventory.exists()) 
                        {
                            SystemCall.copyFile(fileInventoryXML, fileInventory);
                        }
                    }
                    catch(Exception e)
                    {
                        //lets not worry too much if this can't be done for now.
                        OLogger.printStackTrace(e);
                    }
                    
                }
            }
        }
        catch(Exception e)
        {
            OLogger.printStackTrace(e);
        }

    }
}
