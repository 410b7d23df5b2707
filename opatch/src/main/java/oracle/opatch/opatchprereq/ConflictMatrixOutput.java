/*
 * Stores, for each pair of a row patch and a column patch, the conflict type, detail strings, IDs
 * and patch kinds found by a prerequisite check, and turns them into report text. Callers size the
 * matrix with the constructor, fill cells through add and the ID and type setters, then read them
 * back through the report builders. Each report walks every row and every column, reads a row's
 * patch ID and kind from column 0, and groups findings under that row. A second matrix given to
 * setCompositeMatrix holds whole-composite results, and its report is placed before the per-patch
 * report.
 */
package oracle.opatch.opatchprereq;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import oracle.opatch.OPatchEnv;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchingModel;

/**
 *       <b><font style="font-family:arial;font-size:14px; color:red;FONT-WEIGHT:bold;">
 *       This class is meant for internal use only.
 *       </font></b><br>
 *       When a patch/subpatch/oneoff conflicts with inventory ,result
 *       will be stored in this object.
 *       This object provides useful information
 *       like Conflicting patch ID, conflict details etc.<br>
 *       <b>WARNING: This is an internal class used by opatch.<br>
 *       Using this class directly is not supported!</b>
 */

public class ConflictMatrixOutput extends ConflictOutput {
    /**
     * Fixed set of conflict kinds. Code here compares them by reference (==), so each constant is
     * told apart by object identity, not by its state number; WORSER_PATCH and BETTER_PATCH both
     * carry state 6 but stay distinct.
     */
    public static class ConflictType {
        int state;

        private ConflictType() {
        }

        public ConflictType(int state) {
            this.state = state;
        }


        /**
         * Kind of every cell until add or setConflictType changes it; reports print nothing for
         * it.
         */
        public static ConflictType NO_CONFLICT = new ConflictType(0);
        /**
         * Reported as "Bug Superset of" the column patch, with the cell's detail strings listed as
         * superset bugs.
         */
        public static ConflictType BUG_SUPERSET = new ConflictType(1);
        /**
         * Bug subset
         */
        public static ConflictType BUG_SUBSET = new ConflictType(2);
        /**
         * Bug conflict
         */
        public static ConflictType BUG_CONFLICT = new ConflictType(3);
        /**
         * Generic conflict
         */
        public static ConflictType GENERIC_CONFLICT = new ConflictType(4);
        /**
         * Equivalent patch found
         */
        public static ConflictType IDENTICAL_PATCH = new ConflictType(5);
        
        /**
         * Worser patch found
         */
        public static ConflictType WORSER_PATCH = new ConflictType(6);
        
        /**
         * Better patch found
         */
        public static ConflictType BETTER_PATCH = new ConflictType(6);

    }

    /**
     * Kind of a row or column patch; toString gives the label printed in reports, e.g. SUBPATCH
     * prints "Sub-Patch".
     */
    public enum PatchType {
        ONEOFF("Patch"),
        SUBPATCH("Sub-Patch"),
        COMPOSITE("Composite Patch");
        private String _name;

        PatchType(String name) {
            _name = name;
        }

        public String toString() {
            return _name;
        }
    }

    /**
     * One matrix cell. A fresh cell has an empty details array, empty IDs, ONEOFF for both kinds
     * and NO_CONFLICT, so every report skips it until it is filled.
     */
    class ConflictedPatch {
        String[] details = new String[0];
        String rowID = "";
        String colID = "";
        PatchType rowType = PatchType.ONEOFF;
        PatchType colType = PatchType.ONEOFF;
        ConflictType typeOfConflict = null;

        ConflictedPatch() {
            typeOfConflict = ConflictType.NO_CONFLICT;
        }

        /**
         * Replaces details and type together; the array reference is stored as passed, and the
         * report builders read its first entry for bug and generic conflicts.
         */
        protected void set(String[] conflictDetail, ConflictType type) {
            details = conflictDetail;
            typeOfConflict = type;
        }

        protected String[] getDetails() {
            return details;
        }

        protected ConflictType getConflictType() {
            return typeOfConflict;
        }

        protected void setConflictType(ConflictType type) {
            typeOfConflict = type;
        }

        protected String getRowID() {
            return rowID;
        }

        protected String getColID() {
            return colID;
        }

        protected void setRowID(String id) {
            rowID = id;
        }

        protected void setColID(String id) {
            colID = id;
        }

        protected PatchType getRowType() {
            return rowType;
        }

        protected void setRowType(PatchType patchType) {
            rowType = patchType;
        }

        protected PatchType getColType() {
            return colType;
        }

        protected void setColType(PatchType patchType) {
            colType = patchType;
        }
    }

    /**
     * Indexed [row][column]; the constructor replaces this empty default and is the only code here
     * that sizes it.
     */
    ConflictedPatch[][] oneOffMatrix = new ConflictedPatch[0][0];
    /**
     * Optional matrix of whole-composite results; when non-null, its getCombinedCompositeOutput
     * text leads getConflictDetailsString.
     */
    private ConflictMatrixOutput compositeMatrix = null;

    public void setCompositeMatrix(ConflictMatrixOutput compositeMatrix) {
        this.compositeMatrix = compositeMatrix;
    }

    /**
     * Creates every cell up front, so any in-range getter or setter finds an object rather than
     * null.
     */
    protected ConflictMatrixOutput(int row, int column) {
        oneOffMatrix = new ConflictedPatch[row][column];
        for (int i = 0; i < row; i++)
            for (int j = 0; j < column; j++)
                oneOffMatrix[i][j] = new ConflictedPatch();
    }

    /**
     *
     * @param row : row referring to input oneoff list
     * @param column : column referring to patches in inventory
     * @param details : conflict details
     * @param type : conflict type
     */
    protected void add(int row, int column, String[] details, ConflictType type) {
        oneOffMatrix[row][column].set(details, type);
        // Any recorded cell, whatever its type, marks the inherited result FAILED; setConflictType
        // changes a type without touching the result.
        setResult(PrereqResult.ExecuteStatus.FAILED);
    }

    /**
     * <b>Warning: This is an internal method used by opatch.<br>
     * Using this method directly is not supported!</b>
     * @param row row
     * @param column column
     * @return conflict type
     */
    public ConflictType getConflictType(int row, int column) {
        // Each cell accessor indexes the matrix directly, so an out-of-range row or column throws
        // ArrayIndexOutOfBoundsException.
        return oneOffMatrix[row][column].getConflictType();
    }

    protected void setConflictType(int row, int column, ConflictType type) {
        oneOffMatrix[row][column].setConflictType(type);
    }

    /**
     * <b>Warning: This is an internal method used by opatch.<br>
     * Using this method directly is not supported!</b>
     * @param row row
     * @param column column
     * @return conflict details
     */
    public String[] getDetails(int row, int column) {
        return oneOffMatrix[row][column].getDetails();
    }

    /**
     * <b>Warning: This is an internal method used by opatch.<br>
     * Using this method directly is not supported!</b>
     * @param row row
     * @param column column
     * @return row patch ID
     */
    public String getRowPatchID(int row, int column) {
        // IDs are stored per cell, but the reports read a row's ID from column 0, so it must at
        // least be set there.
        return oneOffMatrix[row][column].getRowID();
    }

    /**
     * <b>Warning: This is an internal method used by opatch.<br>
     * Using this method directly is not supported!</b>
     * @param row row
     * @param column column
     * @return column patch ID
     */
    public String getColumnPatchID(int row, int column) {
        return oneOffMatrix[row][column].getColID();
    }

    /**
     * <b>Warning: This is an internal method used by opatch.<br>
     * Using this method directly is not supported!</b>
     * @param row row
     * @param column column
     * @param rowPID row patch ID
     */
    protected void setRowPatchID(int row, int column, String rowPID) {
        oneOffMatrix[row][column].setRowID(rowPID);
    }

    /**
     * <b>Warning: This is an internal method used by opatch.<br>
     * Using this method directly is not supported!</b>
     * @param row row
     * @param column column
     * @param colPID column patch ID
     */
    protected void setColumnPatchID(int row, int column, String colPID) {
        oneOffMatrix[row][column].setColID(colPID);
    }

    /**
     * <b>Warning: This is an internal method used by opatch.<br>
     * Using this method directly is not supported!</b>
     * @return row length
     */
    public int getRowLength() {
        // Number of rows, i.e. the first size given to the constructor.
        return oneOffMatrix.length;
    }

    /**
     * <b>Warning: This is an internal method used by opatch.<br>
     * Using this method directly is not supported!</b>
     * @return column length
     */
    public int getColumnLength() {
        // Read from row 0, so the matrix needs at least one row: with zero rows this throws
        // ArrayIndexOutOfBoundsException, and every report calls it first.
        return oneOffMatrix[0].length;
    }

    /**
     * <b>Warning: This is an internal method used by opatch.<br>
     * Using this method directly is not supported!</b>
     * @param row row
     * @param column column
     * @param type type
     */
    public void setRowPatchType(int row, int column, PatchType type) {
        // Reports read the row kind from column 0 only.
        oneOffMatrix[row][column].setRowType(type);
    }

    /**
     * <b>Warning: This is an internal method used by opatch.<br>
     * Using this method directly is not supported!</b>
     * @param row row
     * @param column column
     * @return patch type
     */
    public PatchType getRowPatchType(int row, int column) {
        return oneOffMatrix[row][column].getRowType();
    }

    /**
     * <b>Warning: This is an internal method used by opatch.<br>
     * Using this method directly is not supported!</b>
     * @param row row
     * @param column column
     * @param type type
     */
    public void setColumnPatchType(int row, int column, PatchType type) {
        oneOffMatrix[row][column].setColType(type);
    }

    /**
     * <b>Warning: This is an internal method used by opatch.<br>
     * Using this method directly is not supported!</b>
     * @param row row
     * @param column column
     * @return patch type
     */
    public PatchType getColumnPatchType(int row, int column) {
        return oneOffMatrix[row][column].getColType();
    }

    /**
     * Inherited text first, then the per-patch conflict report.
     */
    public String toString() {
        StringBuffer buff = new StringBuffer(super.toString());
        buff.append(getConflictDetailsString());
        return buff.toString();
    }

    /**
     * Collects the column-0 row ID once for every cell marked WORSER_PATCH or IDENTICAL_PATCH, so
     * a row can repeat. Example: row "A" with WORSER_PATCH in columns 1 and 3 gives [A, A].
     */
    public ArrayList<String> getListOfWorsePatches() {
        ArrayList<String> worsePatches = new ArrayList<String>();
        int rowLength = getRowLength();
        int colLength = getColumnLength();
        for (int i = 0; i < rowLength; i++) {
            for (int j = 0; j < colLength; j++) {
                if (getConflictType(i, j) == ConflictType.WORSER_PATCH ||
                        getConflictType(i, j) == ConflictType.IDENTICAL_PATCH) {
                    worsePatches.add(getRowPatchID(i, 0));
                }
            }
        }
        return worsePatches;
    }

    /**
     * Builds the per-patch report. Worse or identical duplicates that may not go now are gathered
     * into a filter set, each remaining row lists its findings, and any whole-composite text comes
     * first.
     */
    public String getConflictDetailsString() {
        int rowLength = getRowLength();
        int colLength = getColumnLength();
        int patchingModel =
            PatchingModel.returnModelCode(OPatchEnv.getOracleHome());
        // Under patching model code 2, the report is dropped once the matrix has more than 64
        // cells. Example: 8 rows by 9 columns (72) returns "", but 8 by 8 (64) goes on.
        if (patchingModel == 2 && rowLength * colLength > 64) {
            return "";
        }
        // IDs that the inherited getListOfPatchesThatCanGoNow lets through; these are kept out of
        // the duplicate filter.
        HashSet<String> canGo = new HashSet<String>();
        for (OneOffEntry canGoPatch : getListOfPatchesThatCanGoNow()) {
            canGo.add(canGoPatch.getID());
        }
        // Row IDs that are a worse or identical duplicate in some column and are not in canGo; the
        // set drops repeats across columns.
        HashSet<String> duplicateCanNotGo = new HashSet<String>();
        for (int i = 0; i < rowLength; i++) {
            for (int j = 0; j < colLength; j++) {
                if ((getConflictType(i, j) == ConflictType.WORSER_PATCH ||
                    getConflictType(i, j) ==
                    ConflictType.IDENTICAL_PATCH) && !canGo.contains(getRowPatchID(i,
                                                                                  0))) {
                    duplicateCanNotGo.add(getRowPatchID(i, 0));
                }
            }
        }
        StringBuffer buff = new StringBuffer();
        StringBuffer header = new StringBuffer();
        StringBuffer compositeOutput = new StringBuffer();
        if (compositeMatrix != null) {
            // The composite matrix gets the same filter set, and its own session check decides
            // whether to apply it.
            compositeOutput.append(compositeMatrix.getCombinedCompositeOutput(duplicateCanNotGo));
            header.append("\n\nDetail Conflicts/Supersets for each patch are:");
        } else
            header.append("\nConflicts/Supersets for each patch are:");
        // Set by any cell that is a superset, subset, bug or generic conflict, better duplicate or
        // identical duplicate; an identical duplicate sets it even in an apply session, where that
        // cell prints nothing.
        boolean needHeader = false;
        for (int i = 0; i < rowLength; i++) {
            // Row heading of kind and ID, e.g. "Patch : 123". It is built before the filter check
            // and appended only when the row has printable findings.
            StringBuffer tBuf =
                new StringBuffer("\n\n" + getRowPatchType(i, 0)+" : " +
                                 getRowPatchID(i, 0));
            // In a util session, filtered duplicate rows are left out of the report entirely.
            if (OPatchEnv.getSessionType().equals("util") &&
                duplicateCanNotGo.contains(getRowPatchID(i, 0)))
                continue;
            boolean hasSomething = false;
            // In each branch, the column ID is prefixed with "Sub-Patch" when the column is a
            // sub-patch.
            for (int j = 0; j < colLength; j++) {
                if (getConflictType(i, j) == ConflictType.BUG_SUPERSET) {
                    needHeader = true;
                    if (getColumnPatchType(i, j).equals(PatchType.SUBPATCH)) {
                        tBuf.append("\n\n\tBug Superset of " +
                                    PatchType.SUBPATCH+" " +
                                    getColumnPatchID(i, j));
                    } else {
                        tBuf.append("\n\n\tBug Superset of " +
                                    getColumnPatchID(i, j));
                    }
                    tBuf.append("\n\tSuper set bugs are:\n\t");
                    // detail[0] is read without a length check, so cells of the four bug and
                    // generic types need at least one detail string; the remaining strings are
                    // joined with ", ".
                    String[] detail = getDetails(i, j);
                    tBuf.append(detail[0]);
                    for (int k = 1; k < detail.length; k++)
                        tBuf.append(", " + detail[k]);
                    hasSomething = true;
                } else if (getConflictType(i, j) == ConflictType.BUG_SUBSET) {
                    needHeader = true;
                    if (getColumnPatchType(i, j).equals(PatchType.SUBPATCH)) {
                        tBuf.append("\n\n\tBug SubSet of " +
                                    PatchType.SUBPATCH+" " +
                                    getColumnPatchID(i, j));
                    } else {
                        tBuf.append("\n\n\tBug SubSet of " +
                                    getColumnPatchID(i, j));
                    }
                    tBuf.append("\n\tSubset bugs are:\n\t");
                    String[] detail = getDetails(i, j);
                    tBuf.append(detail[0]);
                    for (int k = 1; k < detail.length; k++)
                        tBuf.append(", " + detail[k]);
                    hasSomething = true;
                } else if (getConflictType(i, j) == ConflictType.BUG_CONFLICT) {
                    needHeader = true;
                    if (getColumnPatchType(i, j).equals(PatchType.SUBPATCH)) {
                        tBuf.append("\n\n\tBug Conflict with " +
                                    PatchType.SUBPATCH+" " +
                                    getColumnPatchID(i, j));
                    } else {
                        tBuf.append("\n\n\tBug Conflict with " +
                                    getColumnPatchID(i, j));
                    }
                    tBuf.append("\n\tConflicting bugs are:\n\t");
                    String[] detail = getDetails(i, j);
                    tBuf.append(detail[0]);
                    for (int k = 1; k < detail.length; k++)
                        tBuf.append(", " + detail[k]);
                    hasSomething = true;
                } else if (getConflictType(i, j) ==
                           ConflictType.GENERIC_CONFLICT) {
                    needHeader = true;
                    if (getColumnPatchType(i, j).equals(PatchType.SUBPATCH)) {
                        tBuf.append("\n\n\tConflict with " +
                                    PatchType.SUBPATCH+" " +
                                    getColumnPatchID(i, j));
                    } else {
                        tBuf.append("\n\n\tConflict with " +
                                    getColumnPatchID(i, j));
                    }
                    tBuf.append("\n\tConflict details:\n\t");
                    String[] detail = getDetails(i, j);
                    tBuf.append(detail[0]);
                    // Generic conflict details go one per line, each indented by a tab, instead of
                    // being joined with commas.
                    for (int k = 1; k < detail.length; k++)
                        tBuf.append("\n\t" + detail[k]);
                    hasSomething = true;
                } else if(getConflictType(i, j) == ConflictType.WORSER_PATCH) {
                        if (getColumnPatchType(i,j).equals(PatchType.SUBPATCH)) {
                            
                        }
                } else if(getConflictType(i, j) == ConflictType.BETTER_PATCH) {
                    needHeader = true;
                    hasSomething = true;
                    // Better duplicates are listed by column ID only, without details.
                    if (getColumnPatchType(i, j).equals(PatchType.SUBPATCH)) {
                        tBuf.append("\n\n\tBetter duplicate of " +
                                    PatchType.SUBPATCH+" " +
                                    getColumnPatchID(i, j));
                    } else {
                        tBuf.append("\n\n\tBetter duplicate of " +
                                    getColumnPatchID(i, j));
                    }
                }
                else if(getConflictType(i, j) == ConflictType.IDENTICAL_PATCH) {
                    needHeader = true;
                    // Identical duplicates are printed in every session except apply.
                    if(!OPatchEnv.getSessionType().equals("apply")) {
                        hasSomething = true;                            
                        tBuf.append("\n\n\tIdentical duplicate of "+ getColumnPatchID(i, j));
                    }
                }
            }
            // A row with no printable finding adds nothing, not even its heading.
            if (hasSomething) {
                buff.append(tBuf.toString());

            }
        }
        // Final order: composite text, then the header, then the row blocks.
        if (needHeader)
            compositeOutput.append(header);
        compositeOutput.append(buff);
        return compositeOutput.toString();
    }

    /**
     * Builds a log message for each row, naming the column IDs the row is a bug superset or subset
     * of. A superset finding takes precedence, so the subset message, with its note that the patch
     * was not applied, is written only when no superset ID has been gathered.
     */
    public String getCombinedCompositeLogOutput() {
        StringBuffer buff = new StringBuffer("");
        int rowLength = getRowLength();
        int colLength = getColumnLength();
        ArrayList supersetIDs = new ArrayList();
        ArrayList subsetIDs = new ArrayList();
        for (int i = 0; i < rowLength; i++) {
            // Each message starts "Composite Patch <id>"; rows with no superset or subset cell
            // produce nothing.
            StringBuffer tBuf =
                new StringBuffer("Composite Patch" + " " +
                        getRowPatchID(i, 0));
            boolean hasSomething = false;
            for (int j = 0; j < colLength; j++) {
                if (getConflictType(i, j) == ConflictType.BUG_SUPERSET) {
                    supersetIDs.add(getColumnPatchID(i, j));
                    hasSomething = true;
                } else if (getConflictType(i, j) == ConflictType.BUG_SUBSET) {
                    subsetIDs.add(getColumnPatchID(i, j));
                    hasSomething = true;
                }
            }
            if (hasSomething) {
                String patchList = "";
                if (supersetIDs.size() >0) {
                    for (int z = 0; z < supersetIDs.size(); z++) {
                        patchList = patchList + "," + supersetIDs.get(z);
                    }
                    // IDs are joined with a leading comma that substring(1) removes. Example: 111
                    // and 222 give ",111,222", then "111,222".
                    patchList = patchList.substring(1);
                    tBuf.append(" is a bug superset of " + patchList +
                                " in OH.");
                }
                else if (subsetIDs.size() >0) {
                    for (int z = 0; z < subsetIDs.size(); z++) {
                        patchList = patchList + "," + subsetIDs.get(z);
                    }
                    patchList = patchList.substring(1);
                    tBuf.append(" is a bug subset of " + patchList +
                                " in OH.");
                    tBuf.append("\n All of the fixes contained in patch " +
                                getRowPatchID(i, 0) +
                                " are already present in" +
                                " the Oracle Home.");
                    tBuf.append("\n Patch " + getRowPatchID(i, 0) +
                                " not applied.");
                }
                buff.append(tBuf.toString());
            }
        }
        return buff.toString();
    }

    /**
     * Distinct column IDs that some row bug-conflicts or generically conflicts with; the set keeps
     * each ID once, however many rows hit it.
     */
    public HashSet getCombinedCompositeConflictPatches() {
        HashSet conflictPatches = new HashSet();
        int rowLength = getRowLength();
        int colLength = getColumnLength();
        for (int i = 0; i < rowLength; i++) {
            for (int j = 0; j < colLength; j++) {
                if (getConflictType(i, j) == ConflictType.GENERIC_CONFLICT ||
                    getConflictType(i, j) == ConflictType.BUG_CONFLICT) {
                    conflictPatches.add(getColumnPatchID(i, j));
                }
            }
        }
        return conflictPatches;
    }

    /**
     * displays the list of sub-patches that conflict with a patch in the Oracle Home
     * @param conflictingPatches - Installed patches in OH that conflict with the composite patch
     * @param compositePatchID - the id of composite patch
     * @return the conflict description
     */
    public String getSubPatchConflictDetailsString(HashSet conflictingPatches,
                                             String compositePatchID) {
        // Joins the installed IDs in HashSet iteration order, which is unspecified. ", a, b" loses
        // its first comma to substring(1) but keeps the leading space, giving " a, b". The != test
        // compares references and is true exactly when something was appended, because an
        // untouched variable still holds the same literal.
        String installedPatchesString = "";
        for (Iterator it = conflictingPatches.iterator();
                                                    it.hasNext(); ) {
              installedPatchesString += ", " + it.next();
          }
          if(installedPatchesString != "" ){
          installedPatchesString = installedPatchesString.substring(1);
          }
        // Example: patch 9 and set {A} give "Composite Patch 9 conflicts with installed patch(es)
        // A", where the two spaces come from the kept leading space.
        StringBuffer buff = new StringBuffer("\nComposite Patch " +
                                             compositePatchID +
                                             " conflicts " +
                                             "with installed patch(es) " +
                                             installedPatchesString);

        buff.append("\n\nConflict Description:");
        buff.append("\nHere are the specific sub-patches of composite patch " +
                   compositePatchID + " that conflict with " +
                  installedPatchesString);
        int rowLength = getRowLength();
        int colLength = getColumnLength();
        // Sized to the column count, which bounds how many matches one row can have; count is
        // reset after each row, so the array is reused.
        String conflictingOhs[] = new String[colLength];
        int count = 0;
        for (int i = 0; i < rowLength; i++) {
            StringBuffer tBuf =
                new StringBuffer("\n\nSub-Patch " + getRowPatchID(i, 0));

            tBuf.append(" conflicts with ");
            boolean hasSomething = false;
            for (int j = 0; j < colLength; j++) {
                String patchInOH = getColumnPatchID(i, j);
                // A column counts only if its ID is in the given set and the cell is a bug or
                // generic conflict; supersets, subsets and duplicates are ignored.
                if (conflictingPatches.contains(patchInOH)) {
                    if (getConflictType(i, j) == ConflictType.BUG_CONFLICT ||
                        getConflictType(i, j) == ConflictType.GENERIC_CONFLICT) {
                        conflictingOhs[count] = patchInOH;
                        count++;
                        hasSomething = true;
                    }
                }
            }
            // Matches are joined with ", ", giving e.g. "Sub-Patch 7 conflicts with A, B", where
            // the row ID is read from column 0.
            for (int k = 0; k < count; k++) {
                if (k != count - 1)
                    tBuf.append(conflictingOhs[k] + ", ");
                else
                    tBuf.append(conflictingOhs[k]);
            }
            if (hasSomething) {
                buff.append(tBuf.toString());
            }
            count = 0;
        }

        return buff.toString();
    }

    /**
     * displays the list of sub-patches that conflict with a patch in the Oracle Home
     * @param conflictingPatches - Installed patches in OH that conflict with the composite patch
     * @param compositePatchID - the id of composite patch
     * @return the conflict description
     */
    public String getSubPatchConflictDetailsSubString(HashSet conflictingPatches,
                                             String compositePatchID) {
        // Same listing as getSubPatchConflictDetailsString, without the opening "conflicts with
        // installed patch(es)" line and the "Conflict Description:" heading.
        String installedPatchesString = "";
        for (Iterator it = conflictingPatches.iterator();
                                                    it.hasNext(); ) {
              installedPatchesString += ", " + it.next();
          }
          if(installedPatchesString != "" ){
          installedPatchesString = installedPatchesString.substring(1);
          }
        StringBuffer buff = new StringBuffer(
                   "\nHere are the specific sub-patches of composite patch " +
                   compositePatchID + " that conflict with " +
                  installedPatchesString);
        int rowLength = getRowLength();
        int colLength = getColumnLength();
        String conflictingOhs[] = new String[colLength];
        int count = 0;
        for (int i = 0; i < rowLength; i++) {
            StringBuffer tBuf =
                new StringBuffer("\n\nSub-Patch " + getRowPatchID(i, 0));

            tBuf.append(" conflicts with ");
            boolean hasSomething = false;
            for (int j = 0; j < colLength; j++) {
                String patchInOH = getColumnPatchID(i, j);
                if (conflictingPatches.contains(patchInOH)) {
                    if (getConflictType(i, j) == ConflictType.BUG_CONFLICT ||
                        getConflictType(i, j) == ConflictType.GENERIC_CONFLICT) {
                        conflictingOhs[count] = patchInOH;
                        count++;
                        hasSomething = true;
                    }
                }
            }
            for (int k = 0; k < count; k++) {
                if (k != count - 1)
                    tBuf.append(conflictingOhs[k] + ", ");
                else
                    tBuf.append(conflictingOhs[k]);
            }
            if (hasSomething) {
                buff.append(tBuf.toString());
            }
            count = 0;
        }

        return buff.toString();
    }

    /**
     * Whole-composite report that getConflictDetailsString places first. For every row that passes
     * the filter, it lists superset, subset, bug conflict and generic conflict findings by column
     * ID only, without detail strings.
     */
    public String getCombinedCompositeOutput(HashSet<String> filteredPatches) {
        StringBuffer buff = new StringBuffer();
        StringBuffer header = new StringBuffer();
        header.append("\nWhole composite patch Conflicts/Supersets are:");
        int rowLength = getRowLength();
        int colLength = getColumnLength();
        boolean needHeader = false;
        for (int i = 0; i < rowLength; i++) {
            StringBuffer tBuf =
                new StringBuffer("\n\n" + getRowPatchType(i, 0)+" : " +
                                 getRowPatchID(i, 0));
        // Outside a prereq session, a row is skipped when getColumnPatchID(i, 0) is in
        // filteredPatches.
        if (!OPatchEnv.getSessionType().equals("prereq") && filteredPatches.contains(getColumnPatchID(i, 0)))
                continue;
            // Any row that passes the filter turns on the header, even one with no findings.
            needHeader = true;
            boolean hasSomething = false;
            for (int j = 0; j < colLength; j++) {
                if (getConflictType(i, j) == ConflictType.BUG_SUPERSET) {
                    // Here the label is added for COMPOSITE columns, while the per-patch report
                    // adds it for sub-patch columns.
                    if (getColumnPatchType(i, j).equals(PatchType.COMPOSITE)) {
                        tBuf.append("\n\n\tBug Superset of " +
                                    PatchType.COMPOSITE+" " +
                                    getColumnPatchID(i, j));
                    } else {
                        tBuf.append("\n\n\tBug Superset of " +
                                    getColumnPatchID(i, j));
                    }
                    hasSomething = true;
                } else if (getConflictType(i, j) == ConflictType.BUG_SUBSET) {
                    if (getColumnPatchType(i, j).equals(PatchType.COMPOSITE)) {
                        tBuf.append("\n\n\tBug SubSet of " +
                                    PatchType.COMPOSITE+" " +
                                    getColumnPatchID(i, j));
                    } else {
                        tBuf.append("\n\n\tBug SubSet of " +
                                    getColumnPatchID(i, j));
                    }
                    hasSomething = true;
                } else if (getConflictType(i, j) == ConflictType.BUG_CONFLICT) {
                    if (getColumnPatchType(i, j).equals(PatchType.COMPOSITE)) {
                        tBuf.append("\n\n\tBug Conflict with " +
                                    PatchType.COMPOSITE+" " +
                                    getColumnPatchID(i, j));
                    } else {
                        tBuf.append("\n\n\tBug Conflict with " +
                                    getColumnPatchID(i, j));
                    }
                    hasSomething = true;
                } else if (getConflictType(i, j) ==
                           ConflictType.GENERIC_CONFLICT) {
                    if (getColumnPatchType(i, j).equals(PatchType.COMPOSITE)) {
                        tBuf.append("\n\n\tConflict with " +
                                    PatchType.COMPOSITE+" " +
                                    getColumnPatchID(i, j));
                    } else {
                        tBuf.append("\n\n\tConflict with " +
                                    getColumnPatchID(i, j));
                    }
                    hasSomething = true;
                }
            }
            if (hasSomething) {
                buff.append(tBuf.toString());

            }
        }
        // The header goes before the row blocks only when some row passed the filter; otherwise
        // the plain row text, possibly empty, is returned.
        if (needHeader) {
            header.append(buff);
            buff = new StringBuffer(header);
        }
        return buff.toString();
    }

}
