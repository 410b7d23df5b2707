// Stand-in for a distribution recorded in a middleware home's inventory.
package com.oracle.cie.gdr.external;

import java.util.List;

public class Distribution {

    private final String name;
    private final String version;
    private final boolean installed;
    private final DirectoryMap directoryMap;
    private final List<Component> components;

    Distribution(String name, String version, boolean installed, DirectoryMap directoryMap,
                 List<Component> components) {
        this.name = name;
        this.version = version;
        this.installed = installed;
        this.directoryMap = directoryMap;
        this.components = components;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public DirectoryMap getDirectoryMap() {
        return directoryMap;
    }

    boolean isInstalled() {
        return installed;
    }

    List<Component> getComponents() {
        return components;
    }
}
