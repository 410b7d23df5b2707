package oracle.opatch;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Date;

import oracle.opatch.ipm.IIPMReadServices;
import oracle.opatch.ipm.InstalledComponent;
import oracle.opatch.opatchlogger.OLogger;

/**
 * Writes the inventory of an Oracle home as XML ("opatch lsinventory -xml"): the home, its
 * installed products and its interim patches with the bugs they fix. CompareInventorySession
 * reads this format back.
 */
public class LsInventoryToXML
{
    static final String ROOT = "InventoryInstance";
    static final String ORACLE_HOME = "oracleHome";
    static final String PRODUCTS = "products";
    static final String PRODUCT = "product";
    static final String PATCHES = "patches";
    static final String PATCH = "patch";
    static final String BUG = "bug";

    private LsInventoryToXML()
    {
    }

    public static void createXML(String oracleHomePath, OutputStream outputStream)
    {
        OLogger.debug(new StringBuffer("LsInventoryToXML::createXML() on ").append(oracleHomePath));

        IIPMReadServices readServices = LsInventorySession.getLoadedReadServices(oracleHomePath);

        PrintWriter out;
        try {
            out = new PrintWriter(new OutputStreamWriter(outputStream, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }

        out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        out.println("<" + ROOT + " created=\"" + escape(new Date().toString()) + "\">");

        String name = "";
        try {
            name = readServices.getOracleHomeName();
        } catch (RuntimeException e) {
            name = "";
        }
        out.println("  <" + ORACLE_HOME + " path=\"" + escape(oracleHomePath) + "\" name=\""
                    + escape(name) + "\"/>");

        InstalledComponent[] comps = readServices.getInstalledComponents();
        out.println("  <" + PRODUCTS + ">");
        for (int i = 0; comps != null && i < comps.length; i++) {
            out.println("    <" + PRODUCT + " id=\"" + escape(comps[i].getID())
                        + "\" name=\"" + escape(comps[i].getName())
                        + "\" version=\"" + escape(comps[i].getVersion())
                        + "\" topLevel=\"" + comps[i].isTopLevel() + "\"/>");
        }
        out.println("  </" + PRODUCTS + ">");

        OneOffEntry[] patches = readServices.getInstalledPatches();
        out.println("  <" + PATCHES + ">");
        for (int i = 0; patches != null && i < patches.length; i++) {
            OneOffEntry p = patches[i];
            Date applied = p.getAppliedDate();
            out.println("    <" + PATCH + " id=\"" + escape(p.getID())
                        + "\" uniquePatchId=\"" + escape(p.getPSENumber())
                        + "\" appliedDate=\"" + escape(applied == null ? "" : applied.toString())
                        + "\" description=\"" + escape(p.getPatchDesc()) + "\">");
            Bug[] bugs = p.getBugsFixed();
            for (int j = 0; bugs != null && j < bugs.length; j++) {
                out.println("      <" + BUG + " id=\"" + escape(bugs[j].getBugID())
                            + "\" description=\"" + escape(bugs[j].getDesc()) + "\"/>");
            }
            out.println("    </" + PATCH + ">");
        }
        out.println("  </" + PATCHES + ">");
        out.println("</" + ROOT + ">");
        out.flush();
    }

    private static String escape(String s)
    {
        return s == null ? "" : XMLConverter.getXMLString(s);
    }
}
