/*
 * Defines 43 shared prerequisite-check constants with integer values 0 to 42. It maps each value
 * to its shared constant and to a display name. getInstance turns a value back into its shared
 * constant through a switch, and toString looks the value up in the valueStr table. The constants,
 * the switch cases and the table entries must therefore stay aligned by value. The class defines
 * no equals, so instances compare by identity: an object built with the public constructor is
 * never == to a constant, even with the same value, and getValue is the reliable comparison.
 */
package oracle.opatch.opatchsdk;

/****************************************************************
 * {@code OPatchPatchPrereq} is an enum-like immutable class that signifies all prerequisite checks
 * that are performed before apply / rollback
 *
 *****************************************************************/
public class OPatchPatchPrereq
{
    /**
     * Serves as both the index into valueStr and the switch key in getInstance; only the int
     * constructor assigns it.
     */
    private int value;

    /**
     * This prereq will check if OUI attached to the ORACLE_HOME is
     * compatible with the patches being applied to it.
     */
    public static final OPatchPatchPrereq CHECK_IF_OUI_FUSION_APPLICATIONS_COMPATIBLE =
            new OPatchPatchPrereq(0);
    /**
     * This prereq will check for running processes on the system that are using binaries as well
     * as checks for patches that update binaries.
     */
    public static final OPatchPatchPrereq CHECK_ACTIVE_FILES_AND_EXECUTABLES =
            new OPatchPatchPrereq(1);
    /**
     * Value 2; toString prints "CheckActiveServicesForWindows", not a form of the field name.
     */
    public static final OPatchPatchPrereq CHECK_WINDOWS_ACTIVE_SERVICES_FROM_ORACLE_HOME =
            new OPatchPatchPrereq(2);
    public static final OPatchPatchPrereq CHECK_PATCH_APPLICABLE =
            new OPatchPatchPrereq(3);
    public static final OPatchPatchPrereq CHECK_CENTRAL_INVENTORY_FOR_ORACLE_HOME =
            new OPatchPatchPrereq(4);
    /**
     * This prereq will check if CentralInventory attached to ORACLE HOME is writable
     */
    public static final OPatchPatchPrereq CHECK_CENTRAL_INVENTORY_FOR_READ_WRITE_SESSION =
            new OPatchPatchPrereq(5);
    /**
     * This prereq checks the location of the Central Inventory.
     */
    public static final OPatchPatchPrereq CHECK_CENTRAL_INVENTORY_LOCATION =
            new OPatchPatchPrereq(6);
    /**
     * This prereq checks for conflicts among the set of patches provided to apply and against the
     * objects available in ORACLE_HOME
     */
    public static final OPatchPatchPrereq CHECK_CONFLICT_AMONG_PATCHES_AND_AGAINST_ORACLE_HOME =
            new OPatchPatchPrereq(7);
    /**
     * This prereq checks for conflicts among the set of patches provided to apply or rollback.
     */
    public static final OPatchPatchPrereq CHECK_CONFLICT_AMONG_PATCHES =
            new OPatchPatchPrereq(8);
    /**
     * This prereq checks if Central Inventory is locked
     */
    public static final OPatchPatchPrereq CHECK_IF_ORACLE_HOME_ALREADY_LOCKED_FOR_PATCHING =
            new OPatchPatchPrereq(9);
    /**
     * This prereq will check for the sanity of the ORACLE HOME for the patch operation.
     */
    public static final OPatchPatchPrereq CHECK_ORACLE_HOME_SANITY =
            new OPatchPatchPrereq(10);
    /**
     * Value 11; it prints as "CheckCentralInventoryPointerLocation", so log text says Location
     * where the field name says FILE.
     */
    public static final OPatchPatchPrereq CHECK_CENTRAL_INVENTORY_POINTER_FILE =
            new OPatchPatchPrereq(11);
    public static final OPatchPatchPrereq CHECK_OUI_LOCATION =
            new OPatchPatchPrereq(12);
    public static final OPatchPatchPrereq CHECK_OUI_VERSION_COMPATIBLE =
            new OPatchPatchPrereq(13);
    public static final OPatchPatchPrereq CHECK_PATCH_APPLICABLE_ON_CURRENT_PLATFORM =
            new OPatchPatchPrereq(14);
    public static final OPatchPatchPrereq CHECK_PATCH_APPLY_DEPENDENTS =
            new OPatchPatchPrereq(15);
    /**
     * This prereq will check sanity of the patches(staged) in PATCH_TOP to apply to ORACLE_HOME
     */
    public static final OPatchPatchPrereq CHECK_PATCH_SHIPHOME =
            new OPatchPatchPrereq(16);
    public static final OPatchPatchPrereq CHECK_REQUIRED_LIBRARIES =
            new OPatchPatchPrereq(17);
    public static final OPatchPatchPrereq CHECK_IF_PROPER_OUI_HOME =
            new OPatchPatchPrereq(18);
    public static final OPatchPatchPrereq CHECK_SYSTEM_COMMANDS_AVAILABLE =
            new OPatchPatchPrereq(19);
    public static final OPatchPatchPrereq CHECK_SYSTEM_SPACE =
            new OPatchPatchPrereq(20);
    public static final OPatchPatchPrereq CHECK_MINIMUM_OPATCH_VERSION =
            new OPatchPatchPrereq(21);
    public static final OPatchPatchPrereq CHECK_COMPONENTS =
            new OPatchPatchPrereq(22);
    public static final OPatchPatchPrereq CHECK_PATCHING_MODEL =
            new OPatchPatchPrereq(23);
    /**
     * Value 24, printed as "CheckForNoOpPatches". The all and some variants at 40 and 41 are
     * separate constants with their own names.
     */
    public static final OPatchPatchPrereq CHECK_NO_OPERATION_PATCHES =
            new OPatchPatchPrereq(24);
    public static final OPatchPatchPrereq CHECK_FOR_IDENTICAL_PATCHES_IN_ORACLE_HOME =
            new OPatchPatchPrereq(25);
    public static final OPatchPatchPrereq CHECK_FOR_INPUT_VALUES =
            new OPatchPatchPrereq(26);
    public static final OPatchPatchPrereq CHECK_USER_ADMIN_PRIVILEGE =
            new OPatchPatchPrereq(27);
    public static final OPatchPatchPrereq CHECK_INSTALLED_ONE_OFFS =
            new OPatchPatchPrereq(28);
    public static final OPatchPatchPrereq CHECK_ROLLBACKABLE =
            new OPatchPatchPrereq(29);
    public static final OPatchPatchPrereq CHECK_PATCH_ROLLBACK_DEPENDENTS =
            new OPatchPatchPrereq(30);
    public static final OPatchPatchPrereq CHECK_DB_INSTANCE_UP =
            new OPatchPatchPrereq(31);
    public static final OPatchPatchPrereq CHECK_ROLLBACK_SID =
            new OPatchPatchPrereq(32);
    public static final OPatchPatchPrereq CHECK_PATCHSET_UPDATE_COMPATIBLE =
            new OPatchPatchPrereq(33);
    public static final OPatchPatchPrereq CHECK_PATCHSET_UPDATE_COMPONENTS =
            new OPatchPatchPrereq(34);
    /**
     * This prereq checks if the patch is compatible with the fusion applications.
     */
    public static final OPatchPatchPrereq CHECK_FUSION_APPS_COMPATIBLE =
            new OPatchPatchPrereq(35);
    public static final OPatchPatchPrereq CHECK_CONFLICT_WITH_PATCHSET_UPDATE =
            new OPatchPatchPrereq(36);
    public static final OPatchPatchPrereq CHECK_MULTIPLE_TRANSLATION_PATCHES =
            new OPatchPatchPrereq(37);
    public static final OPatchPatchPrereq CHECK_AUTO_ROLLBACK_PREREQS =
            new OPatchPatchPrereq(38);
    /**
     * Value 39 prints as "CheckNApplyReport", without the PREREQS part of the field name.
     */
    public static final OPatchPatchPrereq CHECK_NAPPLY_REPORT_PREREQS =
            new OPatchPatchPrereq(39);
    /**
     * Values 40 and 41 print as "CheckForAllNoOpPatches" and "CheckForSomeNoOpPatches".
     */
    public static final OPatchPatchPrereq CHECK_IF_ALL_NO_OPERATION_PATCHES=
            new OPatchPatchPrereq(40);

    public static final OPatchPatchPrereq CHECK_IF_SOME_NO_OPERATION_PATCHES=
            new OPatchPatchPrereq(41);
    /**
     * This is the highest value, 42. A new constant would take 43 and needs both a matching
     * valueStr entry and a getInstance case.
     */
    public static final OPatchPatchPrereq CHECK_IF_REQUIRED_DELETE_ACTION_EXIST =
            new OPatchPatchPrereq(42);

    /**
     * Being private, this constructor cannot be used from outside, so outside code must go through
     * the int constructor. An object made here keeps the default value 0.
     */
    private OPatchPatchPrereq() {
    }

    /**
     * Index i holds the name for value i, with 43 entries for values 0 to 42. For example,
     * CHECK_CONFLICT_AMONG_PATCHES_AND_AGAINST_ORACLE_HOME has value 7 and prints
     * "CheckConflictAgainstOracleHome". Static fields initialize in source order, so this array is
     * set after the constants; that works because the constructor never reads it. The trailing
     * comma is legal in a Java array initializer.
     */
    private static String[] valueStr = { "CheckOUIFusionApplicationsCompatible", "CheckActiveFilesAndExecutables",
            "CheckActiveServicesForWindows", "CheckPatchApplicable",
            "CheckCentralInventoryForOracleHome",
            "CheckCentralInventoryForReadWriteSession",
            "CheckCentralInventoryLocation",
            "CheckConflictAgainstOracleHome", "CheckConflictAmongPatches",
            "CheckIfOracleHomeAlreadyLockedForPatching",
            "CheckOracleHomeSanity", "CheckCentralInventoryPointerLocation",
            "CheckOUILocation", "CheckOUIVersionCompatible",
            "CheckPatchApplicableOnCurrentPlatform",
            "CheckPatchApplyDependents", "CheckPatchShiphomeSanity",
            "CheckRequiredLibraries", "CheckIfProperOUIHome",
            "CheckSystemCommandsAvailable", "CheckSystemSpace",
            "CheckMinimumOPatchVersion", "CheckComponents",
            "CheckPatchingModel", "CheckForNoOpPatches",
            "CheckForIdenticalPatchesInOracleHome", "CheckForInputValues",
            "CheckUserAdminPrivilege", "CheckInstalledOneOffs",
            "CheckRollbackable", "CheckPatchRollbackDependents",
            "CheckDBInstanceUP", "CheckRollbackSid",
            "CheckPatchsetUpdateCompatible", "CheckPatchsetUpdateComponents",
            "CheckFusionAppsCompatible","CheckConflictWithPatchsetUpdate",
            "CheckMultipleTranslationPatches", "CheckAutoRollbackPrereqs",
            "CheckNApplyReport", "CheckForAllNoOpPatches", "CheckForSomeNoOpPatches","CheckIfRequiredDeleteActionExist",
    };

    /**
     * Constructor of OPatchPatchPrereq
     *
     * @param value the integer value for the OPatchPatchPrereq object.
     */
    public OPatchPatchPrereq(int value) {
        // There is no range check, so any int is accepted. For example, new OPatchPatchPrereq(50)
        // builds an object that getInstance(50) would never return and that has no name in
        // valueStr.
        this.value = value;
    }

    /**
     * Returns the shared constant for 0 to 42 and null for any other value. For example,
     * getInstance(8) gives CHECK_CONFLICT_AMONG_PATCHES, while getInstance(43) or getInstance(-1)
     * gives null. getInstance(p.getValue()) turns a constructor-built object into the matching
     * shared constant.
     */
    public static OPatchPatchPrereq getInstance(int value) {
        // Each case label must equal the constructor argument of the constant it returns.
        switch(value) {
            case 0:
                return CHECK_IF_OUI_FUSION_APPLICATIONS_COMPATIBLE;
            case 1:
                return CHECK_ACTIVE_FILES_AND_EXECUTABLES;
            case 2:
                return CHECK_WINDOWS_ACTIVE_SERVICES_FROM_ORACLE_HOME;
            case 3:
                return CHECK_PATCH_APPLICABLE;
            case 4:
                return CHECK_CENTRAL_INVENTORY_FOR_ORACLE_HOME;
            case 5:
                return CHECK_CENTRAL_INVENTORY_FOR_READ_WRITE_SESSION;
            case 6:
                return CHECK_CENTRAL_INVENTORY_LOCATION;
            case 7:
                return CHECK_CONFLICT_AMONG_PATCHES_AND_AGAINST_ORACLE_HOME;
            case 8:
                return CHECK_CONFLICT_AMONG_PATCHES;
            case 9:
                return CHECK_IF_ORACLE_HOME_ALREADY_LOCKED_FOR_PATCHING;
            case 10:
                return CHECK_ORACLE_HOME_SANITY;
            case 11:
                return CHECK_CENTRAL_INVENTORY_POINTER_FILE;
            case 12:
                return CHECK_OUI_LOCATION;
            case 13:
                return CHECK_OUI_VERSION_COMPATIBLE;
            case 14:
                return CHECK_PATCH_APPLICABLE_ON_CURRENT_PLATFORM;
            case 15:
                return CHECK_PATCH_APPLY_DEPENDENTS;
            case 16:
                return CHECK_PATCH_SHIPHOME;
            case 17:
                return CHECK_REQUIRED_LIBRARIES;
            case 18:
                return CHECK_IF_PROPER_OUI_HOME;
            case 19:
                return CHECK_SYSTEM_COMMANDS_AVAILABLE;
            case 20:
                return CHECK_SYSTEM_SPACE;
            case 21:
                return CHECK_MINIMUM_OPATCH_VERSION;
            case 22:
                return CHECK_COMPONENTS;
            case 23:
                return CHECK_PATCHING_MODEL;
            case 24:
                return CHECK_NO_OPERATION_PATCHES;
            case 25:
                return CHECK_FOR_IDENTICAL_PATCHES_IN_ORACLE_HOME;
            case 26:
                return CHECK_FOR_INPUT_VALUES;
            case 27:
                return CHECK_USER_ADMIN_PRIVILEGE;
            case 28:
                return CHECK_INSTALLED_ONE_OFFS;
            case 29:
                return CHECK_ROLLBACKABLE;
            case 30:
                return CHECK_PATCH_ROLLBACK_DEPENDENTS;
            case 31:
                return CHECK_DB_INSTANCE_UP;
            case 32:
                return CHECK_ROLLBACK_SID;
            case 33:
                return CHECK_PATCHSET_UPDATE_COMPATIBLE;
            case 34:
                return CHECK_PATCHSET_UPDATE_COMPONENTS;
            case 35:
                return CHECK_FUSION_APPS_COMPATIBLE;
            case 36:
                return CHECK_CONFLICT_WITH_PATCHSET_UPDATE;
            case 37:
                return CHECK_MULTIPLE_TRANSLATION_PATCHES;
            case 38:
                return CHECK_AUTO_ROLLBACK_PREREQS;
            case 39:
                return CHECK_NAPPLY_REPORT_PREREQS;
            case 40:
                return CHECK_IF_ALL_NO_OPERATION_PATCHES;
            case 41:
                return CHECK_IF_SOME_NO_OPERATION_PATCHES;
            case 42:
                return CHECK_IF_REQUIRED_DELETE_ACTION_EXIST;
        }
        // Reached for any value without a case, including negatives, so callers must check for
        // null.
        return null;
    }

    /**
     * Returns the integer value for an OPatchPatchPrereq object.
     *
     * @return an integer value for an OPatchPatchPrereq object
     */
    public int getValue() {
        // This value is the stable key to match on, since objects from the public constructor are
        // not the shared constants.
        return value;
    }

    /**
     * Returns a string representation of an OPatchPatchPrereq object.
     *
     * @return a string representation of an OPatchPatchPrereq object
     */

    public String toString() {
        // Valid only for values 0 to 42. For an object built with any other value, this line
        // throws ArrayIndexOutOfBoundsException instead of returning a name.
        return valueStr[this.value];
    }
}
