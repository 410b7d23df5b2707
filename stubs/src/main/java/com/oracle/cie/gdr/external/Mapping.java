// Stand-in for one symbol-to-directory mapping of a distribution.
package com.oracle.cie.gdr.external;

public class Mapping {

    private final String symbol;
    private final String directory;

    Mapping(String symbol, String directory) {
        this.symbol = symbol;
        this.directory = directory;
    }

    String getSymbol() {
        return symbol;
    }

    public String getDirectory() {
        return directory;
    }
}
