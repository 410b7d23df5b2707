// Stand-in for a distribution's map from directory symbols to directories of the home.
package com.oracle.cie.gdr.external;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DirectoryMap {

    private final List<Mapping> mappings;

    DirectoryMap(List<Mapping> mappings) {
        this.mappings = mappings;
    }

    public List<Mapping> getMappings(String[] symbols) {
        List<String> wanted = Arrays.asList(symbols);
        List<Mapping> found = new ArrayList<Mapping>();
        for (Mapping m : mappings) {
            if (wanted.contains(m.getSymbol())) {
                found.add(m);
            }
        }
        return found;
    }
}
