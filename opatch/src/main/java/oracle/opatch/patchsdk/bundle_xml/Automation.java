package oracle.opatch.patchsdk.bundle_xml;

import java.util.ArrayList;
import java.util.List;

/**
 * The automation element of bundle.xml: the folder of the automation xmls, relative to the
 * bundle's directory, and their file names.
 */
public class Automation {

    private String location;

    /**
     * The list is created empty and returned as is, so callers fill it through the getter and
     * never see null.
     */
    private List<String> automationXmls = new ArrayList<String>();

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public List<String> getAutomationXmls() {
        return automationXmls;
    }
}
