package oracle.opatch.opatchext;

import java.util.BitSet;

/**
 * The result of the conflict check of two patches, one bit per finding (see
 * OPatchSDK.conflictCheck).
 */
public class BitVector {

    private BitSet bits = new BitSet();

    public BitVector() {
    }

    public void setBit(int index, boolean value) {
        // The BitSet grows as needed; a negative index throws IndexOutOfBoundsException.
        bits.set(index, value);
    }

    public BitSet getBitVector() {
        // This is the live set, so changes to it change this vector.
        return bits;
    }

    public String toString() {
        return bits.toString();
    }
}
