/*
 * Validates an engineered-system patch and turns it into a PatchPackage model. The patch can come
 * from an unpacked directory or from a map of entries read out of a patch zip. Both sources start
 * the same way: find bundle.xml and parse it with BundleXmlHelper into a SystemPatchBundleXML.
 * Validation then recomputes a hash over the patch's metadata files and compares it with the
 * bundle's fvalue; generation instead copies the bundle's ID, text and automation XML content into
 * an EngineeredSystemPatch. The hash routine is picked from the shared static hashFunctions table
 * by the fvalue's numeric function attribute.
 */
package oracle.opatch.patchsdk.engineeredsystem;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.opatch.patchsdk.PatchPackageException;
import oracle.opatch.patchsdk.PatchValidatorAndGenerator;
import oracle.opatch.patchsdk.ZipStringResource;
import oracle.opatch.patchsdk.bundle_xml.SystemPatchBundleXML;
import oracle.opatch.patchsdk.bundle_xml.fvalue;
import oracle.opatch.patchsdk.patchmodel.EngineeredSystemPatch;
import oracle.opatch.patchsdk.patchmodel.PatchPackage;
import oracle.opatch.patchsdk.util.BundleValidationException;
import oracle.opatch.patchsdk.util.BundleXmlException;
import oracle.opatch.patchsdk.util.BundleXmlHelper;

/**
 * Stateless apart from the static logger and the static hashFunctions table, so one instance can
 * serve any number of patches; each call parses bundle.xml afresh.
 */
public class EngineeredSystemPatchValidatorAndGenerator implements
        PatchValidatorAndGenerator {
    /**
     * Shared by every instance and by the static IsSubPatchCompositePatch.
     */
    static Logger logger = Logger
            .getLogger(EngineeredSystemPatchValidatorAndGenerator.class
                    .getName());

    /**
     * Directory form of validation. A missing bundle.xml or one that fails bundle validation means
     * "not this kind of patch" and returns false. A bundle.xml that is not a file, cannot be
     * parsed, names an unregistered hash function or carries a hash that does not match all throw
     * instead, so true is returned only when the recomputed hash equals the stored one.
     */
    @Override
    public boolean isPatchValid(String patchLocation)
            throws PatchPackageException {
        assert (patchLocation != null);

        File patchDir = new File(patchLocation);
        if (!patchDir.exists()) {
            throw new PatchPackageException("The given patchLocation "
                    + patchLocation + " does not exist");
        }
        if (!patchDir.isDirectory()) {
            throw new PatchPackageException(
                    "The patch specified by the given location " + patchLocation
                            + " is not a directory");
        }

        // The path is built with the literal name rather than the BUNDLE_XML constant; both hold
        // the same value.
        StringBuffer bundleXMLLoc = new StringBuffer(patchLocation);
        bundleXMLLoc.append(File.separator);
        bundleXMLLoc.append("bundle.xml");
        File bxml = new File(bundleXMLLoc.toString());

        if (!bxml.exists()) {
            logger.log(
                    Level.INFO,
                    "Bundle.xml was not found at the given patch location "
                            + patchLocation);
            return false;
        }
        if (!bxml.isFile()) {
            logger.log(Level.INFO,
                "Bundle.xml was found but it is not a file.");
            throw new PatchPackageException(
                "Bundle.xml was found at location " + bxml.getAbsolutePath() + " but it is not a file");
        }

        SystemPatchBundleXML esysbundle = null;

        try {
            BundleXmlHelper bhxml = new BundleXmlHelper();
            esysbundle = bhxml.readBundle(bxml);
        } catch (BundleXmlException e) {

            throw new PatchPackageException("Exception was thrown while creating the bundleXml object from the bundleXml. ", e);
        } catch (BundleValidationException e) {
            logger.log(Level.INFO, "The given patch has bundle.xml but it could not be"
                    + "validated to be a Engineered System Patch bundleXml. ");
            return false;
        }
        fvalue fv = esysbundle.getFvalue();
        String hv = fv.getValue();
        // A bundle with no stored hash is compared against the empty string, so it can pass only
        // if the computed hash is also empty.
        if(hv == null){
            hv = new String();
        }

        String function =fv.getFunction();
        // The function attribute is parsed as an Integer, so "1", "2" or "3" selects an entry,
        // while a non-numeric string fails here with NumberFormatException before the null check.
        HashComputeFunction trueFunc = hashFunctions.get(new Integer(function));
        if(trueFunc == null){
            throw new PatchPackageException ("Hash function of fvalue in \""
                    + bxml.getAbsolutePath() + "\" is not supported in current version.");
        } else {
            // The registered function decides which files under the patch directory are hashed,
            // using the parsed bundle; this class only compares the result.
            List<String> metaList = trueFunc.fileList(patchLocation,esysbundle);
            String valueComp = trueFunc.computeHash(metaList);

            if (valueComp.equals(hv)) {
                return true;
            } else {
                throw new PatchPackageException("Engineered System Patch may be modified. Please try the same patch from MOS");
            }
        }
    }

    /**
     * Zip-map form of validation. Each array value in the map holds the entry name at index 0 and
     * the entry bytes at index 1, while INVENTORY and ACTION map entry names to bytes. An empty
     * BUNDLE array means no bundle.xml was found and returns false.
     */
    @Override
    public boolean isPatchValid(Map map) throws PatchPackageException {
        assert (!map.isEmpty());
        Object bundleXMLArray[] = (Object[]) map.get(ZipStringResource.BUNDLE);
        if (bundleXMLArray.length == 0) {
            logger.log(Level.FINE,
                    "Bundle.xml was not found in the given patch zip file ");
            return false;
        }
        Object applyAutoArray[] = (Object[]) map.get(ZipStringResource.APPLYAUTO);
        Object rollbackAutoArray[] = (Object[]) map
                .get(ZipStringResource.ROLLBACKAUTO);

        InputStream bundleXML = new ByteArrayInputStream(
                (byte[]) bundleXMLArray[1]);
        byte[] applyAutomation = null;
        byte[] rollbackAutomation = null;
        String applyAutoEntry = null;
        String rollbackAutoEntry = null;

        // Automation entries are optional; when their arrays are absent or empty, the names stay
        // null and are never added to the hashed set.
        if (applyAutoArray != null && applyAutoArray.length != 0) {
            applyAutomation = (byte[]) applyAutoArray[1];
            applyAutoEntry = (String) applyAutoArray[0];
        }
        if (rollbackAutoArray != null && rollbackAutoArray.length != 0) {
            rollbackAutomation = (byte[]) rollbackAutoArray[1];
            rollbackAutoEntry = (String) rollbackAutoArray[0];
        }
        // The entries to hash, keyed by zip entry name; the hash function receives this map where
        // the directory form passes a file list.
        HashMap<String, byte[]> metaMap = new HashMap<String, byte[]>();


        if (map.containsKey(ZipStringResource.INVENTORY)) {
            Map inventoryAutoMap = (Map) map.get(ZipStringResource.INVENTORY);
            Iterator invIterator = inventoryAutoMap.entrySet().iterator();
            while (invIterator.hasNext()) {
                Map.Entry invEntry = (Map.Entry) invIterator.next();
                metaMap.put((String)invEntry.getKey(), (byte[])invEntry.getValue());
            }
        }
        // ACTION entries are put after INVENTORY ones, so if both maps share an entry name, the
        // action bytes win.
        if (map.containsKey(ZipStringResource.ACTION)) {
            Map actionAutoMap = (Map) map.get(ZipStringResource.ACTION);
            Iterator actionIterator = actionAutoMap.entrySet().iterator();
            while (actionIterator.hasNext()) {
                Map.Entry actionEntry = (Map.Entry) actionIterator.next();
                metaMap.put((String)actionEntry.getKey(), (byte[])actionEntry.getValue());
            }
        }

        SystemPatchBundleXML esysbundle;
        try {
            BundleXmlHelper bhxml = new BundleXmlHelper();
            esysbundle = bhxml.readBundle(bundleXML);
        } catch (BundleXmlException e) {

            throw new PatchPackageException("Exception was thrown while creating the bundleXml object from the bundleXml. ", e);
        } catch (BundleValidationException e) {
            logger.log(Level.INFO, "The given patch has bundle.xml but it could not be validated "
                    + "to be a Engineered System Patch bundleXml. ");
            return false;
        }

        fvalue fv = esysbundle.getFvalue();
        String hv = fv.getValue();
        if(hv == null){
            hv = new String();
        }
        String function = fv.getFunction();
        // hash function 2 also covers the automation files
        if(function.equals("2")){
            if (applyAutoEntry != null) {
                metaMap.put(applyAutoEntry, applyAutomation);
            }
            if (rollbackAutoEntry != null) {
                metaMap.put(rollbackAutoEntry, rollbackAutomation);
            }
        }

        HashComputeFunction trueFunc = hashFunctions.get(new Integer(function));
        if( trueFunc == null){
            throw new PatchPackageException ("Hash function of fvalue in the given patch zip file"
                    + " is not supported in current version.");
        } else {
            String valueComp = trueFunc.computeHash(metaMap);
            if (valueComp.equals(hv)) {
                return true;
            } else {
                throw new PatchPackageException("Engineered System Patch may be modified. Please try the same patch from MOS" );
            }
        }
    }

    public static final String BUNDLE_XML = "bundle.xml";
    public static final String AUTOMATION_XML = "automation";
    public static final String BUNDLE_XML_NAME="bundle.xml";
    public  static final String RESOURCE_BUNDLE = "messages.properties";

    public static final String ETC_CONFIG = "etc" + File.separator + "config";
    public static final String ACTIONS_XML = ETC_CONFIG + File.separator + "actions.xml";
    public static final String INVENTORY_XML = ETC_CONFIG + File.separator + "inventory.xml";
    public static final String COMPOSITE_XML = ETC_CONFIG + File.separator + "composite.xml";

    /**
     * Copies the stream's text split on '\n', dropping every line that contains filterWord. Each
     * kept line is written with its '\n' only when the next line is read, and the last kept line
     * gets a trailing '\n' only if newLine is true. Tracing "a\nXb\nc" with filter "X": "a" is
     * written as "a\n" when "Xb" is read, "Xb" is dropped, and "c" is written at the end, giving
     * "a\nc", or "a\nc\n" with newLine. If the final line is filtered out, the output still ends
     * with the '\n' of the previous kept line.
     */
    public StringBuffer getContentWithFilter( InputStream is,String filterWord, boolean newLine)throws IOException{
        Scanner sc = new Scanner(is);
        sc.useDelimiter("\n");
        StringWriter sw = new StringWriter();
        String line = null;
        String tempLine = null;
        while(sc.hasNext()){
            if(tempLine != null){
                // When tempLine is non-null, line still holds the same kept text from the previous
                // pass, so writing line here emits that earlier line.
                sw.write(line);
                sw.write('\n');
            }
            line = sc.next();
            if(!line.contains(filterWord)){
                tempLine = line;
            } else {
                tempLine = null;
            }
        }
        if(tempLine != null){
            sw.write(tempLine);
            if(newLine){
                sw.write('\n');
            }
        }
        sw.close();
        return sw.getBuffer();
    }


    /**
     * Directory form of generation. Unlike validation, a missing or invalid bundle.xml is an error
     * here, because a PatchPackage cannot be built without it.
     */
    @Override
    public PatchPackage generate(String patchLocation)
            throws PatchPackageException {
        assert(patchLocation!=null);

        File patchDir = new File(patchLocation);
        if (!patchDir.exists()) {
            throw new PatchPackageException("The given patchLocation "
                    + patchLocation + " does not exist");
        }
        if (!patchDir.isDirectory()) {
            throw new PatchPackageException(
                    "The patch specified by the given location " + patchLocation
                            + " is not a directory");
        }

        StringBuffer bundleXMLLoc = new StringBuffer(patchLocation);
        bundleXMLLoc.append(File.separator);
        bundleXMLLoc.append("bundle.xml");
        File bxml = new File(bundleXMLLoc.toString());

        if (!bxml.exists()) {
            logger.log(
                    Level.SEVERE,
                    "Bundle.xml was not found at the given patch location "
                            + patchLocation);
            throw new PatchPackageException(
                    "Bundle.xml was not found at the given patch location");
        }
        if (!bxml.isFile()) {
            logger.log(Level.SEVERE,
                    "Bundle.xml was found but it is not a file.");
            throw new PatchPackageException(
                    "Bundle.xml was found at location " + bxml.getAbsolutePath() + " but it is not a file");
        }
        SystemPatchBundleXML esysbundle;
        try {
            BundleXmlHelper bhxml = new BundleXmlHelper();
            esysbundle = bhxml.readBundle(bxml);
        } catch (BundleXmlException e) {

            throw new PatchPackageException("Exception was thrown while creating the bundleXml object from the bundleXml. ", e);
        } catch (BundleValidationException e) {
            logger.log(Level.INFO, "The given patch has bundle.xml but it could not bevalidated "
                    + "to be a Engineered System Patch bundleXml. ");

            throw new PatchPackageException("The given patch has bundle.xml but it could not bevalidated "
                    + "to be a Engineered System Patch bundleXml. ", e);
        }

        EngineeredSystemPatch patch = new EngineeredSystemPatch();
        patch.setPatchLocation(patchLocation);
        patch.setPatchID(esysbundle.getPatchID());
        // Stored as an absolute path, whereas the zip form stores the zip entry name.
        patch.setBundleXmlLoc(bxml.getAbsolutePath());
        // getScripts() may be missing from the bundle classes at runtime
        try {
        patch.setScripts(esysbundle.getScripts());
        } catch (NoSuchMethodError e) {
        }
        try {
            // getContent closes the FileInputStream in its finally block, so no separate close is
            // needed here.
            patch.setBundleXml(
                    getContent(
                    new FileInputStream(bxml)
                    ).toString());
        } catch (IOException e) {
            throw new PatchPackageException("Couldn't get the string content of the bundle.xml", e);
        }

        patch.setPatchTool(getPatchTool());
        // An absent folder is allowed and leaves the location null. A folder that is not a
        // directory, or that has no entries, is rejected.
        File automationXmlFolderLocation = new File(patchDir, "automation");
        if(!automationXmlFolderLocation.exists()){
            patch.setAutomationXmlLocation(null);
        } else if(!automationXmlFolderLocation.isDirectory()){
            throw new PatchPackageException
                    (automationXmlFolderLocation.getAbsolutePath() + " exists but is not a folder");
        } else if(automationXmlFolderLocation.listFiles() == null
                || automationXmlFolderLocation.listFiles().length == 0){
            throw new PatchPackageException
                    (automationXmlFolderLocation.getAbsolutePath() + " exists but does not contain any automationXmls.");
        } else {
            patch.setAutomationXmlLocation(automationXmlFolderLocation.getAbsolutePath());
            List<String> automationXmls = new ArrayList<String>();
            // Only regular files are read, so subdirectories are skipped. The order follows
            // File.listFiles, which the platform does not guarantee.
            for(File file : automationXmlFolderLocation.listFiles()){
                if(file.isFile())
                    try {
                        // Exactly one file name, messages.properties, is treated as the resource
                        // bundle and kept out of the automation XML list; every other file is
                        // taken as automation XML.
                        if(RESOURCE_BUNDLE.equals(file.getName())){
                            patch.setResourceBundle(getContent(new FileInputStream(file)).toString());
                        } else {
                            automationXmls.add(getContent(new FileInputStream(file)).toString());
                        }
                    } catch (IOException e) {
                        throw new PatchPackageException
                            ("Couldn't read the file from automation folder", e);
                    }
            }
            patch.setAutoXmls(automationXmls);

        }
        // Starts with an empty sub-patch list; nothing in this class fills it.
        patch.setSubPatches(new ArrayList<>());

        return patch;

    }

    /**
     * Zip-map form of generation. The patch location stays null because there is no directory on
     * disk, and the bundle.xml location is the zip entry name at index 0. Automation XML comes
     * from the AUTOS map's values in that map's iteration order, and a resource bundle is taken
     * only when the MESSAGE_PROPERTIES array has both name and bytes.
     */
    @Override
    public PatchPackage generate(Map map) throws PatchPackageException {
        assert(!map.isEmpty());
       Object bundleXMLArray[] = (Object[]) map.get(ZipStringResource.BUNDLE);
       if (bundleXMLArray.length == 0) {
           logger.log(Level.FINE, "Bundle.xml was not found in the given patch zip file");
           throw new PatchPackageException("Bundle.xml was not found in the given patch zip file");
       }
       // The same byte array is read twice, once for parsing and once for the text copy, each
       // through its own ByteArrayInputStream.
       byte bundleXML[] = (byte[]) bundleXMLArray[1];
       List<byte[]> automationList = new ArrayList<byte[]>();
       Map autoStreamMap = (Map)map.get(ZipStringResource.AUTOS);
       if(autoStreamMap != null){
           Iterator autoStreamIterator =
               autoStreamMap.values().iterator();
           while(autoStreamIterator.hasNext()){
               automationList.add((byte[])autoStreamIterator.next());
           }
       }
       SystemPatchBundleXML esysbundle;
       try {
           BundleXmlHelper bhxml = new BundleXmlHelper();
           esysbundle = bhxml.readBundle(new ByteArrayInputStream(bundleXML));
       } catch (BundleXmlException e) {
           throw new PatchPackageException("Exception was thrown while creating the bundleXml object from the bundleXml. ", e);
       } catch (BundleValidationException e) {
           logger.log(Level.INFO, "The given patch has bundle.xml but it could not be"
                   + "validated to be a Engineered System Patch bundleXml. ");
           throw new PatchPackageException("The given patch has bundle.xml but it could not be"
                   + "validated to be a Engineered System Patch bundleXml. ", e);
       }
       EngineeredSystemPatch patch = new EngineeredSystemPatch();
       patch.setPatchLocation(null);


       patch.setPatchID(esysbundle.getPatchID());

       patch.setBundleXmlLoc((String)bundleXMLArray[0]);
       try {
           patch.setBundleXml(
                   getContent(
                   new ByteArrayInputStream(bundleXML)
                   ).toString());
       } catch (IOException e) {
           throw new PatchPackageException("Couldn't get the string content of the bundle.xml");
       }
       patch.setPatchTool(getPatchTool());
       // getScripts() may be missing from the bundle classes at runtime
       try{
           patch.setScripts(esysbundle.getScripts());
       }catch(NoSuchMethodError e){

       }


       // With no automation entries setAutoXmls is not called, leaving the patch's default,
       // whereas the directory form always sets a list when the folder exists.
       if(!automationList.isEmpty()){
           List<String> automationXmls = new ArrayList<String>();
           for(byte[] automationXml : automationList){
               try {
                   automationXmls.add(getContent(new ByteArrayInputStream(automationXml)).toString());
               } catch (IOException e) {
                   throw new PatchPackageException("Couldn't read the automationXmls", e);
               }
           }
           patch.setAutoXmls(automationXmls);
       }


       patch.setAutomationXmlLocation(null);
       Object messageXMLArray[] = (Object[]) map.get(ZipStringResource.MESSAGE_PROPERTIES);
       // An empty array (length 0) means no messages.properties entry, so the resource bundle is
       // left unset.
       if(messageXMLArray.length == 2){
           byte message[] = (byte[]) messageXMLArray[1];
           try {
               patch.setResourceBundle(getContent(new ByteArrayInputStream(message)).toString());
               logger.fine("resource bundle in osys s:\t" + patch.getResourceBundle());
           } catch (IOException e) {
               throw new PatchPackageException("Couldn't read the message.properties", e);
           }
       }
       patch.setSubPatches(new ArrayList<>());
       return patch;
    }
    /**
     * Tool name stamped on every patch produced by both generate methods.
     */
    @Override
    public String getPatchTool() {
        return "EsysPatch";
    }

    /**
     * Reads the whole stream as text with the platform default charset in 1024-character chunks.
     * The reader, and with it the underlying stream, is closed even if a read fails, so callers
     * hand over ownership of the stream. The StringWriter's backing buffer is returned directly
     * rather than copied.
     */
    public StringBuffer getContent(InputStream is) throws IOException{

        InputStreamReader isr = new InputStreamReader(is);
        StringWriter sw = new StringWriter();
        char buff[] = new char[1024];
        int len = 0;
        try {
            while ((len = isr.read(buff,0,buff.length)) != -1) {
                sw.write(buff,0,len);
            }
        } finally {
            sw.close();
            isr.close();
        }
        return sw.getBuffer();
    }

    /**
     * Registry of hash routines keyed by the fvalue function number, with 1, 2 and 3 registered at
     * class load. It is public and mutable, so any entry added later is picked up by both
     * isPatchValid methods.
     */
    public static HashMap<Integer, HashComputeFunction> hashFunctions = new HashMap<Integer, HashComputeFunction>();
    static{
        hashFunctions.put(new Integer(1),new InventoryAndActionOnly() );
        hashFunctions.put(new Integer(2), new IncludeAutomationXml());
        hashFunctions.put(new Integer(3), new InventoryAndActionOnlyV2());
    }






    /**
     * Returns true as soon as any immediate subdirectory of subLocation holds both
     * etc/config/inventory.xml and etc/config/composite.xml as regular files. Plain files directly
     * under subLocation are skipped, and a path that does not exist returns false.
     */
    public static boolean IsSubPatchCompositePatch(String subLocation) {
        File compositePatchDir = new File(subLocation);
        if (compositePatchDir.exists()) {
            for (File subPatch: compositePatchDir.listFiles()) {
                if (!subPatch.isDirectory()) {
                    continue;
                }

                // INVENTORY_XML and COMPOSITE_XML are relative paths built with File.separator, so
                // resolving them against subPatch gives, for example,
                // subPatch/etc/config/composite.xml.
                File subPatchinvxml = new File(subPatch, INVENTORY_XML);
                File compositeXml = new File(subPatch, COMPOSITE_XML);
                if (subPatchinvxml.isFile() && compositeXml.isFile()) {
                    logger.info("There is a composite patch in " + subLocation);
                    return true;
                }
            }
        }
        return false;
    }
}
