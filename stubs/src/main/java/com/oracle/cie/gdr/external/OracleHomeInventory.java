// Stand-in for a middleware home's inventory: its distributions and their components.
package com.oracle.cie.gdr.external;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class OracleHomeInventory {

    private final List<Distribution> distributions;

    OracleHomeInventory(List<Distribution> distributions) {
        this.distributions = distributions;
    }

    public Collection<Distribution> getInstalledDistributions() {
        List<Distribution> installed = new ArrayList<Distribution>();
        for (Distribution d : distributions) {
            if (d.isInstalled()) {
                installed.add(d);
            }
        }
        return installed;
    }

    public Collection<Component> getInstalledComponents() {
        List<Component> installed = new ArrayList<Component>();
        for (Distribution d : distributions) {
            if (d.isInstalled()) {
                installed.addAll(d.getComponents());
            }
        }
        return installed;
    }

    // Every component the inventory names, installed or not.
    public Collection<Component> getComponents() {
        List<Component> all = new ArrayList<Component>();
        for (Distribution d : distributions) {
            all.addAll(d.getComponents());
        }
        return all;
    }
}
