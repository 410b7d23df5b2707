/*
 * Recognises a bundle patch, either in a directory or in a zip already read into a map, and builds
 * an OPatchBundlePatch from it. Both paths parse bundle.xml through BundleXmlHelper, copy its
 * patch id and bundle type, keep its text, and collect the automation xmls. In a directory, each
 * sub-patch location listed in bundle.xml is tested by the composite validator and then by the
 * singleton validator. From a zip, the sub-patches come instead from the zip's map of patches, as
 * entries holding only an id and tool. isPatchValid parses bundle.xml, so a malformed file throws
 * PatchPackageException instead of returning false.
 */
package oracle.opatch.patchsdk;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.opatch.patchsdk.bundle_xml.Subpatch;
import oracle.opatch.patchsdk.bundle_xml.SystemPatchBundleXML;
import oracle.opatch.patchsdk.patchmodel.GenericPatch;
import oracle.opatch.patchsdk.patchmodel.PatchPackage;
import oracle.opatch.patchsdk.util.BundleXmlException;
import oracle.opatch.patchsdk.util.BundleXmlHelper;

/**
 * Recognises a bundle of patches: a bundle.xml at the top whose sub-patches are singleton or
 * composite patches. The automation xmls are the files of the automation folder named in
 * bundle.xml (default: automation).
 */
public class OPatchBundlePatchValidatorAndGenerator implements PatchValidatorAndGenerator {

    public OPatchBundlePatchValidatorAndGenerator() {
    }

    public boolean isPatchValid(String patchLocation) throws PatchPackageException {
        File patchDir = OPatchSingletonPatchValidatorAndGenerator.checkDirectory(patchLocation);
        File bxml = new File(patchDir, "bundle.xml");
        if (!bxml.isFile()) {
            return false;
        }
        // Parsed only to reject a malformed bundle.xml; the result is dropped, and generate parses
        // the file again.
        readBundle(bxml);
        return true;
    }

    public boolean isPatchValid(Map map) throws PatchPackageException {
        // The entry is an Object array holding the entry name at index 0 and the file bytes at
        // index 1.
        Object entry = map.get(ZipStringResource.BUNDLE);
        if (OPatchSingletonPatchValidatorAndGenerator.isEmpty(entry)) {
            return false;
        }
        parse(new ByteArrayInputStream((byte[]) ((Object[]) entry)[1]));
        return true;
    }

    public PatchPackage generate(String patchLocation) throws PatchPackageException {
        // isPatchValid also throws when the location is missing or not a directory, so patchDir
        // below is known to be a directory.
        if (!isPatchValid(patchLocation)) {
            throw new PatchPackageException("The patch at " + patchLocation + " has no bundle.xml");
        }
        File patchDir = new File(patchLocation);
        File bxml = new File(patchDir, "bundle.xml");
        SystemPatchBundleXML bundle = readBundle(bxml);

        OPatchBundlePatch patch = new OPatchBundlePatch();
        patch.setPatchLocation(patchDir.getAbsolutePath());
        patch.setPatchID(bundle.getPatchID());
        patch.setPatchTool(getPatchTool());
        patch.setBundlePatchType(bundle.getBundleTypeName());
        try {
            // content closes the stream it is given, so the FileInputStream opened here is closed
            // even when reading fails.
            patch.setBundleXml(content(new FileInputStream(bxml)));
        } catch (IOException e) {
            throw new PatchPackageException("Couldn't get the string content of the bundle.xml", e);
        }

        // The folder defaults to "automation" and is joined to the patch directory, e.g. a
        // bundle.xml location "auto" reads the xml files of <patch>/auto.
        String autoDir = "automation";
        if (bundle.getAutomation() != null && bundle.getAutomation().getLocation() != null) {
            autoDir = bundle.getAutomation().getLocation();
        }
        List<String> autoXmls = new ArrayList<String>();
        // listFiles gives null when the folder is missing, leaving the list empty; sorting fixes
        // the order of the xmls, and sub-directories and files not ending in .xml are skipped.
        File[] autoFiles = new File(patchDir, autoDir).listFiles();
        if (autoFiles != null) {
            Arrays.sort(autoFiles);
            for (File f : autoFiles) {
                if (f.isFile() && f.getName().endsWith(".xml")) {
                    try {
                        autoXmls.add(content(new FileInputStream(f)));
                    } catch (IOException e) {
                        throw new PatchPackageException("Couldn't read the file from automation folder", e);
                    }
                }
            }
        }
        patch.setAutoXmls(autoXmls);

        OPatchSingletonPatchValidatorAndGenerator singleton = new OPatchSingletonPatchValidatorAndGenerator();
        OPatchCompositePatchValidatorAndGenerator composite = new OPatchCompositePatchValidatorAndGenerator();
        List<GenericPatch> subPatches = new ArrayList<GenericPatch>();
        // Entries without a location are skipped, but a location that is not a directory aborts
        // the whole generate.
        for (Subpatch sp : bundle.getSubpatches()) {
            if (sp.getLocation() == null) {
                continue;
            }
            File subDir = new File(patchDir, sp.getLocation());
            if (!subDir.isDirectory()) {
                throw new PatchPackageException("The sub-patch location " + subDir.getAbsolutePath()
                                                + " named in bundle.xml is not a directory");
            }
            String subLoc = subDir.getAbsolutePath();
            // The singleton validator rejects a directory holding composite.xml, so the two never
            // both match; a directory that is neither is skipped without error.
            if (composite.isPatchValid(subLoc)) {
                subPatches.add((GenericPatch) composite.generate(subLoc));
            } else if (singleton.isPatchValid(subLoc)) {
                subPatches.add((GenericPatch) singleton.generate(subLoc));
            }
        }
        patch.setSubPatches(subPatches);
        return patch;
    }

    public PatchPackage generate(Map map) throws PatchPackageException {
        if (!isPatchValid(map)) {
            throw new PatchPackageException("The patch zip has no bundle.xml");
        }
        // The same entry that isPatchValid checked; its bytes are parsed once for the model and
        // read again for the kept text.
        byte[] bytes = (byte[]) ((Object[]) map.get(ZipStringResource.BUNDLE))[1];
        SystemPatchBundleXML bundle = parse(new ByteArrayInputStream(bytes));

        OPatchBundlePatch patch = new OPatchBundlePatch();
        patch.setPatchLocation(null);
        patch.setPatchID(bundle.getPatchID());
        patch.setPatchTool(getPatchTool());
        patch.setBundlePatchType(bundle.getBundleTypeName());
        try {
            // content decodes with the platform default charset, as does new String for each
            // automation xml below.
            patch.setBundleXml(content(new ByteArrayInputStream(bytes)));
        } catch (IOException e) {
            throw new PatchPackageException("Couldn't get the string content of the bundle.xml", e);
        }

        List<String> autoXmls = new ArrayList<String>();
        Map autos = (Map) map.get(ZipStringResource.AUTOS);
        if (autos != null) {
            // Each value of the AUTOS map is the bytes of one automation xml; their order follows
            // the map's iteration, not a sort as in the directory case.
            Iterator it = autos.values().iterator();
            while (it.hasNext()) {
                autoXmls.add(new String((byte[]) it.next()));
            }
        }
        patch.setAutoXmls(autoXmls);

        // Sub-patches come from the zip's map of patches, not from the sub-patch list of
        // bundle.xml.
        patch.setSubPatches(OPatchSingletonPatchValidatorAndGenerator.subPatches(map));
        return patch;
    }

    public String getPatchTool() {
        return "OPatch";
    }

    /**
     * Opens, parses and closes bundle.xml; an I/O failure becomes PatchPackageException, and a
     * failure while closing is ignored.
     */
    private static SystemPatchBundleXML readBundle(File bxml) throws PatchPackageException {
        InputStream in = null;
        try {
            in = new FileInputStream(bxml);
            return parse(in);
        } catch (IOException e) {
            throw new PatchPackageException("Cannot read " + bxml.getAbsolutePath(), e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private static SystemPatchBundleXML parse(InputStream in) throws PatchPackageException {
        try {
            return new BundleXmlHelper().parseBundle(in);
        } catch (BundleXmlException e) {
            throw new PatchPackageException("Exception was thrown while creating the bundleXml object from the bundleXml. ", e);
        }
    }

    /**
     * Reads the whole stream as text in chunks of 1024 chars using the platform default charset,
     * and closes it even when a read fails.
     */
    static String content(InputStream is) throws IOException {
        InputStreamReader isr = new InputStreamReader(is);
        StringWriter sw = new StringWriter();
        char[] buff = new char[1024];
        int len;
        try {
            while ((len = isr.read(buff, 0, buff.length)) != -1) {
                sw.write(buff, 0, len);
            }
        } finally {
            isr.close();
        }
        return sw.toString();
    }
}
