/*
 * Defines message IDs as public static final String constants, plus a resource name, so the rest
 * of the program can refer to each ID by field name instead of repeating the literal. Most values
 * have one shape: a three-letter prefix, a hyphen and a five-digit number. They fall into numbered
 * bands by subject, such as inventory, RAC patching modes, SA homes, composite patches and
 * automation, while a few fields hold plain digits or other strings. The class keeps no state and
 * has no methods, so callers only read its fields statically. Each field is a compile-time
 * constant, so javac copies its value into every class that uses it, and changing a value only
 * reaches callers once they are recompiled. Values are not kept in numeric order and some repeat,
 * so a new ID has to be checked against every value in the file, not just the lines near where it
 * is added.
 */
package oracle.opatch;

/**
 * Holds the resource IDs of the OPatch messages.
 */

public class OPatchResID
{

    /**
     * Unlike the prefixed IDs, this holds a bare name. S_RESOURCE_BUNDLE on the next line holds
     * the same string, so code reading either field gets the same name only while both literals
     * are edited together.
     */
    public static final String resource = "opatch";
    public static final String S_RESOURCE_BUNDLE = "opatch";

    /**
     * Used to identify the message Action not allowed on this operating system
     */
    public static final String S_ACTION_NOT_ALLOWED_OS = "OUI-67001";

    /**
     * Used to identify the message OH.Properties.XML Missing
     */
    public static final String S_MISSING_OHPROPERTIES_XML = "OUI-67002";

    /**
     * Used to identify the message File could not be backed up
     */
    public static final String S_FILE_COULD_NOT_BE_BACKED_UP = "OUI-67003";

    /**
     * Used to identify the message File could not be restored while rolling patch back
     */
    public static final String S_FILE_COULD_NOT_BE_RESTORED = "OUI-67004";

    /**
     * Used to identify the message PATCH not present in inventory
     */
    public static final String S_PATCH_NOT_PRESENT_IN_INVENTORY = "OUI-67201";

    /**
     * Used to identify the message Jar could not be rolled back
     */
    public static final String S_JAR_COULD_NOT_BE_ROLLED_BACK = "OUI-67202";

    /**
     * Used to identify the message Jar could not be applied
     */
    public static final String S_JAR_COULD_NOT_BE_APPLIED = "OUI-67203";

    /**
     * Used to identify the message Source to Target file copy failed
     */
    public static final String S_FILE_COPY_FAILED = "OUI-67204";

    /**
     * Used to identify the message J_ARCHIVE could not be ROLLED BACK
     */
    public static final String S_ARCHIVE_COULD_NOT_BE_ROLLED_BACK = "OUI-67009";

    /**
     * Used to identify the message J_ARCHIVE could not be APPLIED
     */
    public static final String S_ARCHIVE_COULD_NOT_BE_APPLIED = "OUI-67010";

    /**
     * Used to identify the message Could not open file
     */
    public static final String S_COULD_NOT_OPEN_FILE = "OUI-67011";

    /**
     * Used to identify the message Conflict in Patch with Inventory
     */
    public static final String S_CONFLICT = "OUI-67012";

    /**
     * Bug Conflict in Patch with Inventory; not used
     */
    public static final String S_BUG_CONFLICT = "NOT_USED";

    /**
     * File Conflict in Patch with Inventory; not used
     */
    public static final String S_FILE_CONFLICT = "NOT-USED";

    /**
     * Used to identify the message Autorollback subset
     */
    public static final String S_AUTOROLLBACK_SUBSET = "OUI-67013";

    /**
     * Used to identify the message Syntax error
     */
    public static final String S_SYNTAX_ERROR = "OUI-67014";

    /**
     * Used to identify the message "Could not open log file"
     */
    public static final String S_LOG_FILE_COULD_NOT_OPEN = "OUI-67015";

    /**
     * Used to identify the message "Could not read from standard in "
     */
    public static final String S_COULD_NOT_READ_STDIN = "OUI-67016";

    /**
     * Used to identify the message "Some active executables are in use. "
     */
    public static final String S_ACTIVE_EXECUTABLES = "OUI-67017";

    /**
     * Used to identify the message Rollback not allowed
     */
    public static final String S_ROLLBACK_NOT_ALLOWED = "OUI-67018";

    /**
     * Used to identify the message unable to rollback patch
     */
    public static final String S_ROLLBACK_PATCHES = "OUI-67019";

    /**
     * Used to identify the message Platform is not compatible
     */
    public static final String S_PLATFORM_NOT_COMPATIBLE = "OUI-67020";

    /**
     * Used to identify the message Command Invocation Failed
     */
    public static final String S_COMMAND_INVOCATION_FAILED = "OUI-67021";

    /**
     * Used to identify the message Patch Metadata not parsed
     */
    public static final String S_PATCH_METADATA_NOT_PARSED = "OUI-67022";

    /**
     * These two rollback IDs carry on straight after S_PATCH_METADATA_NOT_PARSED, OUI-67022, with
     * OUI-67023 and OUI-67024, and the next number, OUI-67025, goes to S_NULL_POINTER.
     */
    public static final String S_ROLLBACK_RECHECK_FAILED = "OUI-67023";

    public static final String S_ROLLBACK_INVMOD_FAILURE = "OUI-67024";

    // Null Pointer. Eg: when a mandatory argument is missing.
    public static final String S_NULL_POINTER = "OUI-67025";

    // Illegal Argument. Eg: if an argument has an invalid value..
    public static final String S_ILLEGAL_ARG = "OUI-67026";

    // A security manager prevents a required operation
    public static final String S_SECURITY_EXCEPTION = "OUI-67027";

    // Something happened that prevents loading of the inventory..
    public static final String S_LOAD_INVENTORY_FAILURE = "OUI-67028";

    // Unable to grab lock for inventory or InvPtrLoc.
    public static final String S_LOCKER_FAILURE = "OUI-67029";

    // Illegal access.
    public static final String S_ILLEGAL_ACCESS = "OUI-67030";

    // Catch all throwable.
    public static final String S_THROWABLE = "OUI-67031";

    // Throwable exception message.
    public static final String S_THROWABLE_MESSAGE = "OUI-67032";

    // Runtime exception.
    public static final String S_RUNTIME_EXCEPTION = "OUI-67033";

    // Error exception.
    public static final String S_ERROR_EXCEPTION = "OUI-67034";

    // No restore ability.
    public static final String S_NO_RESTORE = "OUI-67035";

    // Restore status.
    public static final String S_RESTORE = "OUI-67036";

    // Able to restore.
    public static final String S_ABLE_TO_RESTORE = "OUI-67037";

    // Stack trace.
    public static final String S_STACK_TRACE = "OUI-67038";

    /**
     * From here values rise by one per field, with no gap, from OUI-67039 to OUI-67072. No entry
     * has its own comment, so a field is known only by its name and value; renaming a field leaves
     * every compared value unchanged, while editing a literal changes what callers compare
     * against.
     */
    public static final String S_OPATCH_INVOCATION_FAILURE = "OUI-67039";
    public static final String S_OPATCH_ILLEGAL_ACCESS = "OUI-67040";
    public static final String S_OPATCH_ARGUMENT_EXCEPTION = "OUI-67041";
    public static final String S_OPATCH_CLASS_NOT_FOUND = "OUI-67042";
    public static final String S_OPATCH_CLASS_DEF_NOT_FOUND = "OUI-67043";
    public static final String S_OPATCH_PATCH_COMPONENT = "OUI-67044";
    public static final String S_OPATCH_PATCH_PRESCRIPT = "OUI-67045";
    public static final String S_OPATCH_PATCH_POSTSCRIPT = "OUI-67046";
    public static final String S_OPATCH_PATCH_COPY = "OUI-67047";
    public static final String S_OPATCH_PATCH_JAR = "OUI-67048";
    public static final String S_OPATCH_PATCH_ARCHIVE = "OUI-67049";
    public static final String S_OPATCH_PATCH_MAKE = "OUI-67050";
    public static final String S_OPATCH_PATCH_MISSING_OPTIONAL_COMP = "OUI-67051";
    public static final String S_OPATCH_RAC_PLEASE_SHUTDOWN = "OUI-67052";
    public static final String S_OPATCH_RAC_PLEASE_STARTUP = "OUI-67053";
    public static final String S_OPATCH_RAC_PLEASE_SHUTDOWN_NODES = "OUI-67054";
    public static final String S_OPATCH_RAC_PLEASE_STARTUP_NODES = "OUI-67055";
    public static final String S_OPATCH_PATCH_NO_RELINK = "OUI-67056";
    public static final String S_OPATCH_PROMPT_PROCEED = "OUI-67057";
    public static final String S_OPATCH_RAC_PLEASE_SELECT_NODES = "OUI-67058";
    public static final String S_OPATCH_RAC_INVALID_NODE_SELECTION = "OUI-67059";
    public static final String S_OPATCH_RAC_IS_SELECTION_OK = "OUI-67060";
    public static final String S_OPATCH_PROMPT_TRY_AGAIN = "OUI-67061";
    public static final String S_OPATCH_RAC_NODE_NOT_EXIST = "OUI-67062";
    public static final String S_OPATCH_RAC_PATCH_NOT_COMPLETE = "OUI-67063";
    /**
     * CAUSE_1 and CAUSE_2 take the adjacent numbers OUI-67064 and OUI-67065. They relate to
     * S_LOAD_INVENTORY_FAILURE, OUI-67028, far above, only by name; no value links the three.
     */
    public static final String S_OPATCH_LOAD_INVENTORY_CAUSE_1 = "OUI-67064";
    public static final String S_OPATCH_LOAD_INVENTORY_CAUSE_2 = "OUI-67065";
    public static final String S_OPATCH_CREATE_RESTORE_FAILURE = "OUI-67066";
    public static final String S_OPATCH_RAC_PROCESSING_NODE = "OUI-67067";
    public static final String S_OPATCH_RAC_PLEASE_SHUTDOWN_ALL = "OUI-67068";
    public static final String S_OPATCH_RAC_PLEASE_STARTUP_ALL = "OUI-67069";
    public static final String S_MINDT_START_UP_FIRST_SET = "OUI-67070";
    public static final String S_OPATCH_RAC_PLEASE_SHUTDOWN_PLUS_LOCAL = "OUI-67071";
    /**
     * S_BUG_SUBSET ends the unbroken run at OUI-67072. Its partner by name, S_BUG_SUPERSET, is
     * OUI-67078, because the session and info-header fields declared between them take OUI-67073
     * to OUI-67077.
     */
    public static final String S_BUG_SUBSET = "OUI-67072";

    /**
     * These three hold single digits instead of prefixed IDs, so they never equal any OUI- value,
     * but they could clash with the other digit fields: "4" and "5" for the session prep failures
     * and "6" for S_NOT_APPLICABLE_SQLPROC_ACTION. A new digit field needs a value outside 1 to 6
     * to stay distinct.
     */
    public static final String S_OPATCH_LSINV_SESSION_FAIL = "1";
    public static final String S_OPATCH_APPLY_SESSION_FAIL = "2";
    public static final String S_OPATCH_ROLLBACK_SESSION_FAIL = "3";

    /**
     * S_OPATCH_SESSION_FAIL, OUI-67073, and S_OPATCH_SESSION_PREP_FAIL, OUI-67005 further down,
     * are separate IDs. Each follows its own set of digit fields: "1" to "3" here and "4" to "5"
     * there.
     */
    public static final String S_OPATCH_SESSION_FAIL = "OUI-67073";
    public static final String S_OPATCH_SESSION_PREREQ_FAIL = "OUI-67074";
    public static final String S_OPATCH_LOAD_PATCH_FAIL = "OUI-67075";
    public static final String S_OPATCH_LSINV_LOAD_WARN = "OUI-67076";
    public static final String S_OPATCH_INFO_HEADER = "OUI-67077";
    public static final String S_BUG_SUPERSET = "OUI-67078";

    public static final String S_SYSTEM_INVENTORY_MOD_FAILURE = "OUI-67079";
    public static final String S_BUG_CONFLICT_EXCEPTION_THROWN = "OUI-67080";
    public static final String S_PATCH_REMOTE_NODE_FAIL = "OUI-67081";
    public static final String S_PATCH_STORAGE_CREATION_FAILURE = "OUI-67082";
    public static final String S_INVENTORY_BACKUP_FAILURE = "OUI-67083";
    /**
     * S_NON_RESTORABLE_ACTIONS and S_ACTION_NOT_ROLLBACKABLE on the next line both equal
     * OUI-67084, so any equality test or lookup through either field sees the same string. Giving
     * one of them a new number would make the two fields unequal.
     */
    public static final String S_NON_RESTORABLE_ACTIONS = "OUI-67084";
    public static final String S_ACTION_NOT_ROLLBACKABLE = "OUI-67084";
    public static final String S_UPDATING_INVENTORY = "OUI-67085";
    public static final String S_APPLYING_PATCH = "OUI-67086";
    public static final String S_ROLLING_BACK_PATCH = "OUI-67087";
    /**
     * S_NON_ROLLBACKABLE_ACTIONS, OUI-67088, is not the same value as the OUI-67084 pair above.
     * The later _MSG forms, OUI-67163 and OUI-67164, are separate IDs again.
     */
    public static final String S_NON_ROLLBACKABLE_ACTIONS = "OUI-67088";
    public static final String S_OPATCH_HEADER = "OUI-67089";
    public static final String S_OPATCH_SYSTEM_MOD_CONFIRM = "OUI-67090";
    public static final String S_OPATCH_EXITS_ON_REQUEST = "OUI-67091";
    public static final String S_REQUIRED_COMPS_NOT_PRESENT = "OUI-67092";
    public static final String S_ACTION_NOT_APPLICABLE = "OUI-67093";
    public static final String S_PATCH_NOT_APPLICABLE_LOCAL = "OUI-67094";
    public static final String S_NO_PATCH_IN_HOME = "OUI-67095";
    public static final String S_MATCHED_PRODUCT = "OUI-67096";
    public static final String S_INSTALLED_PRODUCT_TOP_LEVEL = "OUI-67097";
    public static final String S_INSTALLED_PRODUCT_COUNT = "OUI-67098";

    /**
     * S_YES_PATCH_IN_HOME, OUI-67099, pairs by name with S_NO_PATCH_IN_HOME, OUI-67095. The
     * inactive-patch fields follow the same NO then YES order at OUI-67635 and OUI-67636.
     */
    public static final String S_YES_PATCH_IN_HOME = "OUI-67099";

    // Error message when we try to load a given Patch and it fails.
    public static final String S_COULD_NOT_LOAD_PATCH = "OUI-67100";

    /**
     * From OUI-67100, numbers rise by one per field with no gap up to S_MAKE_FAILED, OUI-67200.
     * The blank lines in between only group fields and have no effect on values.
     */
    public static final String S_INVOKE_OPATCH_FROM_PATCH_SHIPHOME = "OUI-67101";

    public static final String S_OUTPUT_EXTERNAL_SCRIPT = "OUI-67102";

    public static final String S_OUTPUT_PRE_POST_README = "OUI-67103";
    /**
     * Two later fields also end in INST_LOC, S_NO_CENT_INV_NO_OUI_INST_LOC at OUI-67131 and
     * S_BAD_INVPTR_ORA_INST_LOC at OUI-67219. The three are separate IDs, tied only by name.
     */
    public static final String S_NO_VALID_OUI_INST_LOC = "OUI-67104";

    /**
     * Other lock messages take separate numbers elsewhere: S_LOCKER_FAILURE at OUI-67029,
     * S_PROMT_FOR_LOCK_RETRY at OUI-67126, S_QUIT_LOCK_RETRY at OUI-67127 and
     * S_SLEEP_BEFORE_RE_LOCK at OUI-67220. A lock-related change may therefore touch several of
     * these.
     */
    public static final String S_RETRY_CENTRAL_INV_LOCK = "OUI-67105";
    public static final String S_BAD_CENTRAL_INV_LOCK = "OUI-67106";

    public static final String S_USING_USER_DEFINE_PLATFORM = "OUI-67107";
    public static final String S_HELP_FILE_NOT_FOUND = "OUI-67108";
    public static final String S_NO_GIVEN_PATCH_IN_HOME = "OUI-67109";

    /**
     * The four S_RESTORING_HOME fields take OUI-67110 to OUI-67113 in a row: the base form, then
     * the make, make failure and unknown make failure forms. S_FAILED_TO_RESTORE_OH, OUI-67115, is
     * a separate ID.
     */
    public static final String S_RESTORING_HOME = "OUI-67110";
    public static final String S_RESTORING_HOME_RUN_MAKE = "OUI-67111";
    public static final String S_RESTORING_HOME_RUN_MAKE_FAIL = "OUI-67112";
    public static final String S_RESTORING_HOME_RUN_MAKE_FAIL_UNKNOWN = "OUI-67113";
    public static final String S_DO_NOT_MEET_OUI_VERSION_REQUIREMENT = "OUI-67114";
    public static final String S_FAILED_TO_RESTORE_OH = "OUI-67115";
    public static final String S_OUTPUT_BACKINGUP_OH = "OUI-67116";
    public static final String S_OUTPUT_BACKINGUP_OH_FILES_FOR_RESTORE = "OUI-67117";
    public static final String S_BAD_JDK_OPTION= "OUI-67118";
    public static final String S_OPATCH_SKIP_PATCH_COMPONENT = "OUI-67119";
    public static final String S_REMOVING_FROM_INVENTORY = "OUI-67120";
    public static final String S_NO_INVENTORY_LSINV = "OUI-67121";
    public static final String S_FUSER_ABOUT_TO_RUN = "OUI-67122";
    public static final String S_CONFLICT_ROLLBACK = "OUI-67123";
    public static final String S_DUMMY = "OUI-67124";
    public static final String S_STOP_ACTIVE_PROCESSES = "OUI-67125";
    public static final String S_PROMT_FOR_LOCK_RETRY = "OUI-67126";
    public static final String S_QUIT_LOCK_RETRY = "OUI-67127";
    public static final String S_USE_MANUAL_ROLLBACK = "OUI-67128";
    public static final String S_NOPATCH_ROLLBACK_WARNING = "OUI-67129";
    public static final String S_INSTALLED_PRODUCT = "OUI-67130";
    public static final String S_NO_CENT_INV_NO_OUI_INST_LOC = "OUI-67131";
    public static final String S_NO_BASEBUG_INFO = "OUI-67132";
    public static final String S_PRE_POST_EXEC_ERROR = "OUI-67133";
    public static final String S_CONFLICT_MESSAGE = "OUI-67134";
    /**
     * S_SUPERSET_MESSAGE holds the same string as S_BUG_CONFLICT near the top, so the two fields
     * compare equal to each other and to no prefixed ID. S_FILE_CONFLICT holds a different string
     * from both.
     */
    public static final String S_SUPERSET_MESSAGE = "NOT_USED";

    public static final String S_ARGUMENT_ERROR = "OUI-67135";
    public static final String S_SUPERSET_CONFLICT_MESSAGE = "OUI-67136";

    /**
     * S_RAC_MSG_1 to S_RAC_MSG_6 take OUI-67137 to OUI-67142 in order. Their names give no
     * subject, so only their numbers tell them apart.
     */
    public static final String S_RAC_MSG_1 = "OUI-67137";
    public static final String S_RAC_MSG_2 = "OUI-67138";
    public static final String S_RAC_MSG_3 = "OUI-67139";
    public static final String S_RAC_MSG_4 = "OUI-67140";
    public static final String S_RAC_MSG_5 = "OUI-67141";
    public static final String S_RAC_MSG_6 = "OUI-67142";
    /**
     * S_COMMAND_NOT_FOUND, OUI-67143, has a second form much later, S_COMMAND_NOT_FOUND_NO_PATH at
     * OUI-67270. The two are separate IDs and not interchangeable.
     */
    public static final String S_COMMAND_NOT_FOUND = "OUI-67143";
    /**
     * The four S_RAC_TYPE fields take one number each from OUI-67144 to OUI-67147, in the order
     * NO_RAC, UNDEFINED, SINGLE_NODE, MULTIPLE_NODE. S_NO_RAC_ERROR and S_SINGLE_RAC_ERROR further
     * down are different IDs.
     */
    public static final String S_RAC_TYPE_NO_RAC = "OUI-67144";
    public static final String S_RAC_TYPE_UNDEFINED = "OUI-67145";
    public static final String S_RAC_TYPE_SINGLE_NODE = "OUI-67146";
    public static final String S_RAC_TYPE_MULTIPLE_NODE = "OUI-67147";
    public static final String S_RAC_AUTORB_NOT_SUPPORTED = "OUI-67148";
    public static final String S_RAC_UPDATING_INVENTORY_REMOTE_NODE   = "OUI-67149";
    public static final String S_RAC_PATCHING_FILES_REMOTE_NODE = "OUI-67150";
    public static final String S_RAC_REMINDER_ON_BINARY_RELINK = "OUI-67151";
    /**
     * The S_NOT_APPLICABLE_*_ACTION fields for COPY, JAR, ARCHIVE, MAKE, PRESCRIPT and POSTSCRIPT
     * take OUI-67152 to OUI-67157 in that order. The DELETE form, OUI-67006, and the SQLPROC form,
     * the digit string "6", are declared elsewhere, so the set is not one block.
     */
    public static final String S_NOT_APPLICABLE_COPY_ACTION   = "OUI-67152";
    public static final String S_NOT_APPLICABLE_JAR_ACTION   = "OUI-67153";
    public static final String S_NOT_APPLICABLE_ARCHIVE_ACTION   = "OUI-67154";
    public static final String S_NOT_APPLICABLE_MAKE_ACTION   = "OUI-67155";
    public static final String S_NOT_APPLICABLE_PRESCRIPT_ACTION   = "OUI-67156";
    public static final String S_NOT_APPLICABLE_POSTSCRIPT_ACTION   = "OUI-67157";
    public static final String S_PATCH_HAS_ARCHIVE_BUT_NO_MAKE   = "OUI-67158";
    /**
     * The backup failures for restore and rollback, OUI-67159 and OUI-67160, pair by name with the
     * backing-up messages S_OUTPUT_BACKINGUP_OH_FILES_FOR_RESTORE at OUI-67117 and
     * S_OUTPUT_BACKINGUP_OH_FILES_FOR_ROLLBACK at OUI-67161. The plain form follows at OUI-67162.
     */
    public static final String S_BACK_UP_FOR_RESTORE_FAILED   = "OUI-67159";
    public static final String S_BACK_UP_FOR_ROLLBACK_FAILED   = "OUI-67160";
    public static final String S_OUTPUT_BACKINGUP_OH_FILES_FOR_ROLLBACK   = "OUI-67161";
    public static final String S_OUTPUT_BACKINGUP_OH_FILES= "OUI-67162";
    public static final String S_NON_RESTORABLE_ACTIONS_MSG= "OUI-67163";
    public static final String S_NON_ROLLBACKABLE_ACTIONS_MSG= "OUI-67164";
    public static final String S_OPATCH_SKIP_INVENTORY_UPDATE = "OUI-67165";
    public static final String S_BACK_TO_APPLY_AFTER_AUTOROLLBACK = "OUI-67166";

    /**
     * The trailing comments name a patching mode. The same three tags mark S_RAC_PATCHING_MODE_*
     * at OUI-67196 to OUI-67199, so searching for a tag finds both a mode's prompts and its mode
     * message. The tags are only comments and affect no value.
     */
    public static final String S_ALL_NODE_FIRST_PROMPT = "OUI-67167";   //ALL_NODE_MODE
    public static final String S_ALL_NODE_FIRST_PROMPT_QUESTION = "OUI-67168";   //ALL_NODE_MODE
    public static final String S_ALL_NODE_LAST_PROMPT = "OUI-67169";    //ALL_NODE_MODE
    public static final String S_ROLLING_NODE_FIRST_PROMPT = "OUI-67170";    //ROLLING_NODE_MODE
    public static final String S_ROLLING_NODE_FIRST_PROMPT_QUESTION = "OUI-67171";    //ROLLING_NODE_MODE
    public static final String S_ROLLING_NODE_FIRST_STARTUP_PROMPT = "OUI-67172";   //ROLLING_NODE_MODE
    public static final String S_ROLLING_NODE_NEXT_SHUTDOWN_PROMPT = "OUI-67173";   //ROLLING_NODE_MODE
    public static final String S_ROLLING_NODE_NEXT_STARTUP_PROMPT = "OUI-67174";    //ROLLING_NODE_MODE
    /**
     * The MINIMIZE_DOWN_TIME_MODE fields are not contiguous. They run from OUI-67175 to OUI-67182
     * and then OUI-67184, with OUI-67183 going to a ROLLING_NODE_MODE question.
     * S_MINDT_START_UP_FIRST_SET, OUI-67070, shares the MINDT name but carries no tag.
     */
    public static final String S_MINDT_FIRST_PROMPT_QUESTION = "OUI-67175";   //MINIMIZE_DOWN_TIME_MODE
    public static final String S_MINDT_NEXT_SET_PROMPT = "OUI-67176";   //MINIMIZE_DOWN_TIME_MODE
    public static final String S_MINDT_NEXT_SET_QUESTION = "OUI-67177";   //MINIMIZE_DOWN_TIME_MODE
    public static final String S_IS_LOCAL_SYSTEM_READY = "OUI-67178";   //MINIMIZE_DOWN_TIME_MODE
    public static final String S_OPATCH_RAC_PLEASE_STARTUP_LOCAL = "OUI-67179";  //MINIMIZE_DOWN_TIME_MODE
    public static final String S_MINDT_SECOND_PROMPT_QUESTION = "OUI-67180";   //MINIMIZE_DOWN_TIME_MODE
    public static final String S_MINDT_LOCAL_SYSTEM_DONE = "OUI-67181";  //MINIMIZE_DOWN_TIME_MODE
    public static final String S_MINDT_START_UP_SECOND_SET = "OUI-67182";   //MINIMIZE_DOWN_TIME_MODE
    public static final String S_ROLLING_NODE_NEXT_PROMPT_QUESTION = "OUI-67183";   //ROLLING_NODE_MODE
    public static final String S_OPATCH_RAC_PLEASE_STARTUP_PLUS_LOCAL = "OUI-67184"; //MINIMIZE_DOWN_TIME_MODE
    /**
     * These two make IDs sit apart from S_MAKE_INVOKED_WARNING at OUI-67212 and
     * S_MAKE_STDERR_NOT_EMPTY at OUI-67215. The S_CMD_INVOKED_ warning and failure, OUI-67252 and
     * OUI-67253, follow the same naming.
     */
    public static final String S_MAKE_NOT_INVOKED_ERROR = "OUI-67185";
    public static final String S_MAKE_INVOKED_FAILED_ERROR = "OUI-67186";
    /**
     * Each of FP, DP, FR and DR has an error ID and a prompt ID four numbers apart. For example,
     * FP is OUI-67187 and OUI-67191, and DR is OUI-67190 and OUI-67194. S_RAC_MP_ERROR, OUI-67195,
     * has no prompt partner, and S_RAC_RC_ERROR is OUI-67251.
     */
    public static final String S_RAC_FP_ERROR = "OUI-67187";
    public static final String S_RAC_DP_ERROR = "OUI-67188";
    public static final String S_RAC_FR_ERROR = "OUI-67189";
    public static final String S_RAC_DR_ERROR = "OUI-67190";
    public static final String S_RAC_FP_ERROR_PROMPT = "OUI-67191";
    public static final String S_RAC_DP_ERROR_PROMPT = "OUI-67192";
    public static final String S_RAC_FR_ERROR_PROMPT = "OUI-67193";
    public static final String S_RAC_DR_ERROR_PROMPT = "OUI-67194";
    public static final String S_RAC_MP_ERROR = "OUI-67195";
    public static final String S_RAC_PATCHING_MODE_LOCAL = "OUI-67196"; // MINIMIZE_DOWN_TIME_MODE
    public static final String S_RAC_PATCHING_MODE_MIN_DT = "OUI-67197"; // MINIMIZE_DOWN_TIME_MODE
    public static final String S_RAC_PATCHING_MODE_ROLLING = "OUI-67198"; // ROLLING_NODE_MODE
    public static final String S_RAC_PATCHING_MODE_ALL_NODE = "OUI-67199"; // ALL_NODE_MODE
    /**
     * S_MAKE_FAILED, OUI-67200, ends the run begun at OUI-67100. The next values fall back to
     * OUI-67005 and OUI-67008, and OUI-67201 to OUI-67204 are declared at the top of the class.
     */
    public static final String S_MAKE_FAILED = "OUI-67200";

    /**
     * These digits continue the set "1" to "3" declared after S_BUG_SUBSET. They have to stay
     * different from those three and from "6", or an equality test on them could not tell the
     * cases apart.
     */
    public static final String S_OPATCH_APPLY_SESSION_PREP_FAIL = "4";
    public static final String S_OPATCH_ROLLBACK_SESSION_PREP_FAIL = "5";

    /**
     * These fill OUI-67005 and OUI-67008 in the low range. OUI-67006 and OUI-67007 go to the
     * delete fields near the end of the file, and OUI-67009 onward to the archive fields at the
     * top.
     */
    public static final String S_OPATCH_SESSION_PREP_FAIL = "OUI-67005";
    public static final String S_OPATCH_COMPLETED_WITH_WARNINGS = "OUI-67008";

    /**
     * These values are out of order: OUI-67211, then OUI-67209, then OUI-67212. No field in this
     * class holds OUI-67210 or OUI-67205 to OUI-67208.
     */
    public static final String S_OPATCH_NOOP_PATCH = "OUI-67211";
    public static final String S_RESTORE_FAIL_WITHOUT_RLIB = "OUI-67209";
    public static final String S_MAKE_INVOKED_WARNING = "OUI-67212";

    /**
     * From here numbers again rise by one per field, from OUI-67213 to OUI-67300 with no gap,
     * despite the blank lines and group comments in between. The digit field "6" lies inside this
     * stretch without taking a number from it.
     */
    public static final String S_COPY_RIGHT_HEADER = "OUI-67213";
    public static final String S_RESTORE_FAIL_WITHOUT_MAKE = "OUI-67214";
    public static final String S_MAKE_STDERR_NOT_EMPTY = "OUI-67215";
    public static final String S_PATCH_BUGS_TO_FIX = "OUI-67216";

    public static final String S_RESTORE_NO_RELINK  = "OUI-67217";
    public static final String S_SYSTEM_MOD_FAILURE = "OUI-67218";
    public static final String S_BAD_INVPTR_ORA_INST_LOC = "OUI-67219";
    public static final String S_SLEEP_BEFORE_RE_LOCK = "OUI-67220";
    public static final String S_SKIP_FUSER_MSG = "OUI-67221";
    public static final String S_ILLEGAL_COUPLED_OPTION = "OUI-67222";
    public static final String S_VERIFY_PLATFORM_ID_MSG = "OUI-67223";

    public static final String S_NO_RAC_ERROR = "OUI-67224";
    public static final String S_SINGLE_RAC_ERROR = "OUI-67225";

    // Messages for SA homes
    public static final String S_OPATCH_SAHOME_HEADER = "OUI-67226";
    /**
     * The SA group runs one per field from OUI-67227 to OUI-67249 after its header at OUI-67226;
     * S_QUIT_CREATION, OUI-67240, lacks the SA prefix. More SA fields follow later: OUI-67254,
     * OUI-67256 to OUI-67260, and S_OPATCH_SA_HEADER at OUI-67271.
     */
    public static final String S_SA_INSTALLED_PRODUCT = "OUI-67227";
    public static final String S_SA_PRODUCT_XML_WARN = "OUI-67228";
    public static final String S_SA_LSINV_MATCH_MESSAGE = "OUI-67229";
    public static final String S_SA_FIRST_TIME_CREATION = "OUI-67230";
    public static final String S_SA_IRREGULAR_INVENTORY = "OUI-67231";
    public static final String S_SA_PATCH_NOT_APPLICABLE = "OUI-67232";
    public static final String S_SA_PATCH_INV_PRODUCT_NO_MATCH = "OUI-67233";
    public static final String S_SA_APPLY_SILENT_ERROR = "OUI-67234";
    public static final String S_SA_INVALID_PRODUCT_XML_PROMPT = "OUI-67235";
    public static final String S_SA_OPATCH_RETRIEVE_PRODUCT = "OUI-67236";
    public static final String S_SA_PRODUCT_LIST_ERROR_MSG = "OUI-67237";
    public static final String S_SA_OPATCH_SEL_PROMPT1 = "OUI-67238";
    public static final String S_SA_OPATCH_SEL_PROMPT2 = "OUI-67239";
    public static final String S_QUIT_CREATION = "OUI-67240";
    public static final String S_SA_OPATCH_PRODUCT_XML_CREATION = "OUI-67241";
    public static final String S_SA_WRONG_USER_INPUT = "OUI-67242";
    public static final String S_SA_SELECTED_PRODUCT_VERSION_MSG = "OUI-67243";
    public static final String S_SA_PRODUCT_XML_CREATION_ATTEMPT = "OUI-67244";
    public static final String S_SA_PRODUCT_XML_CREATION_SUCCESS = "OUI-67245";
    public static final String S_SA_PRODUCT_XML_CR_FAILURE_MSG = "OUI-67246";
    public static final String S_SA_PRODUCT_XML_CREATION_SKIP = "OUI-67247";
    public static final String S_SA_PRODUCT_XML_NO_MATCH_WARN = "OUI-67248";
    public static final String S_SA_QUIT_CREATION_MSG = "OUI-67249";
    public static final String S_FORCE_ALLNODE_MODE = "OUI-67250";
    public static final String S_RAC_RC_ERROR  = "OUI-67251";
    public static final String S_CMD_INVOKED_WARNING  = "OUI-67252";
    public static final String S_CMD_INVOKED_FAILED_ERROR  = "OUI-67253";

    public static final String S_SA_INVENTORY_LOAD_FAILURE = "OUI-67254";
    public static final String S_OPATCH_EXIT_WITHOUT_STARTING_SESSION = "OUI-67255";
    public static final String S_SA_NAPPLY_PRODUCT_INTERSECT_EMPTY = "OUI-67256";

    public static final String S_SA_PRODUCT_XML_BACKUP_FAILURE = "OUI-67257";
    public static final String S_SA_PRODUCT_XML_RESTORE_FAILURE = "OUI-67258";
    public static final String S_SA_PRODUCT_XML_QUIT_CREATION_WARN = "OUI-67259";

    public static final String S_SA_APPLY_INVENTORY_LOAD_FAILURE = "OUI-67260";

    public static final String S_ORA_ERROR   = "OUI-67261";
    public static final String S_DB_ORA_ERROR   = "OUI-67262";


    /**
     * In each SID and runsql pair the error ID is one below the warning: S_SID_ERROR OUI-67263
     * then S_SID_WARN OUI-67264, and S_RUNSQL_OFF_ERROR OUI-67267 then S_RUNSQL_OFF_WARN
     * OUI-67268. The online SID pair keeps this order at OUI-67286 and OUI-67287.
     */
    public static final String S_SID_ERROR   = "OUI-67263";
    public static final String S_SID_WARN   = "OUI-67264";
    public static final String S_RUN_CUSTOM_SCRIPT = "OUI-67265";
    public static final String S_CUSTOM_SCRIPT_RUN_ERROR = "OUI-67266";
    public static final String S_RUNSQL_OFF_ERROR = "OUI-67267";
    public static final String S_RUNSQL_OFF_WARN = "OUI-67268";


    public static final String S_DELAYED_ACTION_EXECUTION = "OUI-67269";

    public static final String S_COMMAND_NOT_FOUND_NO_PATH = "OUI-67270";
    public static final String S_OPATCH_SA_HEADER = "OUI-67271";
    /**
     * The PATCHMD_XML message and its warning are OUI-67272 and OUI-67273. The numbered WARN1 to
     * WARN3 follow at OUI-67282 to OUI-67284, so the unnumbered warning and WARN1 are distinct IDs
     * despite their names.
     */
    public static final String S_OPATCH_PATCHMD_XML  = "OUI-67272";
    public static final String S_OPATCH_PATCHMD_XML_WARN  = "OUI-67273";

    public static final String S_OPATCH_ID_LOC_MISMATCH  = "OUI-67274";
    public static final String S_OPATCH_ID_LOC_MISMATCH_WARN  = "OUI-67275";

    /**
     * This digit field, "6", sits between OUI-67275 and OUI-67276 but takes no number from that
     * run. It joins the other S_NOT_APPLICABLE_*_ACTION fields only by name, and it has to differ
     * from the digit fields "1" to "5".
     */
    public static final String S_NOT_APPLICABLE_SQLPROC_ACTION  = "6";

    public static final String S_OPATCH_LSINV_PORTAL_SHOW = "OUI-67276";
    public static final String S_OPATCH_LSINV_PORTAL_SHOW_NO_PATCH = "OUI-67277";
    public static final String S_OPATCH_LSINV_PORTAL_SHOW_LOG = "OUI-67278";

    public static final String S_AUTOROLLBACK_ONLINE_ERROR = "OUI-67279";
    public static final String S_ONLINE_NOT_SUPERSET_REGULAR = "OUI-67280";
    public static final String S_CONFLICT_HOTPATCH = "OUI-67281";
    public static final String S_OPATCH_PATCHMD_XML_WARN1 = "OUI-67282";
    public static final String S_OPATCH_PATCHMD_XML_WARN2 = "OUI-67283";
    public static final String S_OPATCH_PATCHMD_XML_WARN3 = "OUI-67284";
    public static final String S_OPATCH_APPLY_NO_RUNSQL_ROLLBACK_RUNSQL_WARN = "OUI-67285";

    public static final String S_ONLINE_SID_ERROR = "OUI-67286";
    public static final String S_ONLINE_SID_WARN = "OUI-67287";

    public static final String S_ADD_SID_ERROR = "OUI-67288";

    /**
     * The S_OCM fields fall in two ranges. Here they run from OUI-67289 to OUI-67300, broken only
     * by S_DELETE_RESPONSE_FILE_FAILURE at OUI-67299; the second range is OUI-67600 to OUI-67603
     * further down.
     */
    public static final String S_OCM_CONFIGURE_REMIND = "OUI-67289";
    public static final String S_OCM_INSTALL = "OUI-67290";
    public static final String S_OCM_CONFIGURE = "OUI-67291";
    public static final String S_OCM_INSTALL_ERROR = "OUI-67292";
    public static final String S_OCM_CONFIGURE_ERROR = "OUI-67293";    
    public static final String S_OCM_ALREADY_INSTALLED_CONFIGURE_REMIND = "OUI-67294";
    public static final String S_OCM_ALREADY_INSTALLED = "OUI-67295";
    public static final String S_OCM_INSTALL_CONFIGURE_SUCCESS = "OUI-67296";

    public static final String S_OCM_REMOVE_INSTALL = "OUI-67297";
    public static final String S_OCM_REMOVE_INSTALL_FAILURE = "OUI-67298";
    
    public static final String S_DELETE_RESPONSE_FILE_FAILURE = "OUI-67299";   
    
    public static final String S_OCM_VALIDATION = "OUI-67300";

    /**
     * These take OUI-67006 and OUI-67007 from the low range at the top of the class, far from the
     * other S_NOT_APPLICABLE_ and S_OPATCH_PATCH_ fields. A free number has to be found by
     * searching values, not by looking at nearby lines.
     */
    public static final String S_NOT_APPLICABLE_DELETE_ACTION = "OUI-67006";
    public static final String S_OPATCH_PATCH_DELETE = "OUI-67007";
    /*
     * conditional component messages
     */
    public static final String S_OPATCH_PATCH_COMP_NOT_EVALUATED = "OUI-67401";
    /**
     * The conditional component group uses its own range, starting at OUI-67401 and ending at
     * OUI-67406. That range lies well clear of the 67600 block that follows.
     */
    public static final String S_OPATCH_PATCH_COMP_ERR_NOT_FOUND = "OUI-67402";
    public static final String S_OPATCH_PATCH_COMP_IGNORE_NOT_FOUND = "OUI-67403";
    public static final String S_OPATCH_PATCH_COMP_VERSION_MISMATCH = "OUI-67404";
    /**
     * This holds the same value, OUI-67404, as S_OPATCH_PATCH_COMP_VERSION_MISMATCH above, so the
     * two fields compare equal. The group continues at OUI-67405 without a separate number for the
     * second form.
     */
    public static final String S_OPATCH_PATCH_COMP_VERSION_MISMATCH_2 = "OUI-67404";
    public static final String S_OPATCH_PATCH_COMP_PROCESS_COMPONENT = "OUI-67405";
    public static final String S_OPATCH_PATCH_COMP_PROCESSING_NOT_COMPONENT = "OUI-67406";

    /**
     * From here the 67600 range takes every number up to OUI-67666. OUI-67659 and OUI-67661 are
     * declared among the copy-skip fields, and OUI-67660 comes after
     * S_PATCHGEN_EXECUTION_ERROR_MSG, so the file order is not the number order.
     */
    public static final String S_OCM_ALREADY_CONFIGURED = "OUI-67600";
    public static final String S_OCM_PLATFORM_ERROR = "OUI-67601";
    public static final String S_OCM_PLATFORM_ERROR1 = "OUI-67602";
    public static final String S_OCM_ZIP_PRESENT = "OUI-67603";
    public static final String S_SCRIPT_START = "OUI-67604";
    public static final String S_SCRIPT_END = "OUI-67605";
    public static final String S_BUGS_IN_HOME = "OUI-67606";
    public static final String S_OPATCH_UPGRADE = "OUI-67607";

    //messages for bsu
    public static final String S_RUN_BSU_CMD = "OUI-67608";
    /**
     * With S_RUN_BSU_CMD just above, these three fill OUI-67608 to OUI-67611 for the bsu group.
     * From S_UPDATING_PATCHSET_UPDATE on, numbers keep rising but the names move to patchset
     * updates.
     */
    public static final String S_BSU_PROCEED = "OUI-67609";
    public static final String S_ENTER_BSU_PATH = "OUI-67610";
    public static final String S_BSU_ERROR = "OUI-67611";
    public static final String S_UPDATING_PATCHSET_UPDATE = "OUI-67612"; 
    public static final String S_APPLYING_PATCHSET_UPDATE = "OUI-67613";   
    public static final String S_ONEOFF_PATCHSET_AUTOROLLBACK_ERROR = "OUI-67614"; 
    public static final String S_ROLLING_BACK_PATCHSET_UPDATE = "OUI-67615";  
    public static final String S_REMOVING_PATCHSET_UPDATE_FROM_INVENTORY = "OUI-67616"; 
    /**
     * The S_REVISED_ fields, OUI-67617 to OUI-67620, match older IDs by name: S_CONFLICT_MESSAGE
     * OUI-67134, S_SUPERSET_CONFLICT_MESSAGE OUI-67136, S_CONFLICT OUI-67012 and S_BUG_SUPERSET
     * OUI-67078. Their FAPPS forms are OUI-67627 and OUI-67628. Switching a caller to a revised
     * field changes the ID it passes.
     */
    public static final String S_REVISED_CONFLICT_MESSAGE = "OUI-67617";
    public static final String S_REVISED_SUPERSET_CONFLICT_MESSAGE = "OUI-67618";
    public static final String S_REVISED_CONFLICT = "OUI-67619";
    public static final String S_REVISED_BUG_SUPERSET = "OUI-67620";
    
    public static final String S_COPY_RETRY_NOTE = "OUI-67621";
    public static final String S_COPY_RETRY_QUESTION = "OUI-67622";
    public static final String S_COPY_RETRY_MSG = "OUI-67623";
    
    public static final String S_WINDOWS_RAC_ONLINE_ENABLE = "OUI-67624";
    public static final String S_WINDOWS_RAC_ONLINE_DISABLE = "OUI-67625";

    public static final String S_BUG_SUPERSET_NO_ROLLBACK = "OUI-67626";

    public static final String S_REVISED_CONFLICT_FAPPS = "OUI-67627";
    public static final String S_REVISED_SUPERSET_CONFLICT_FAPPS = "OUI-67628";
    
    /**
     * Copy and delete skips come in matching sets in the same order: patch, skip, intra skip, hash
     * skip. The copy set is OUI-67629, OUI-67630, OUI-67659 and OUI-67661, and the delete set is
     * OUI-67662 to OUI-67665. The copy set uses 67659 and 67661, so neither number is free.
     */
    public static final String S_SNOWBALL_PATCH_COPY = "OUI-67629";
    public static final String S_SNOWBALL_COPY_SKIP = "OUI-67630";  
    public static final String S_SNOWBALL_COPY_SKIP_INTRA = "OUI-67659";  
    public static final String S_COPY_SKIP_HASH = "OUI-67661";  
    
    /**
     * The PREREQ_CHECK_ fields drop the S_ prefix that most fields use. Their numbers are spread
     * out: OUI-67631 to OUI-67634, OUI-67638 and OUI-67639, OUI-67650 to OUI-67655, and two more
     * in the composite block.
     */
    public static final String PREREQ_CHECK_ID_MISSING_UID_FOUND = "OUI-67631";
    public static final String PREREQ_CHECK_EQUAL_UID = "OUI-67632";
    /**
     * Each UID comparison has a plain ID and a _SILENT ID. For I_GT_OH these are the adjacent
     * OUI-67633 and OUI-67634, but for I_LT_OH the plain ID is OUI-67638 and the silent one is
     * OUI-67953, in the composite block.
     */
    public static final String PREREQ_CHECK_UNEQUAL_UID_I_GT_OH  = "OUI-67633";
    public static final String PREREQ_CHECK_UNEQUAL_UID_I_GT_OH_SILENT  = "OUI-67634";
    public static final String S_NO_INACTIVE_PATCH_IN_HOME = "OUI-67635";
    public static final String S_YES_INACTIVE_PATCH_IN_HOME = "OUI-67636";
    public static final String S_SPECIFIED_PATCH_IS_INACTIVE = "OUI-67637";
    public static final String PREREQ_CHECK_UNEQUAL_UID_I_LT_OH = "OUI-67638";
    public static final String PREREQ_CHECK_EQUAL_UID_IN_INCOMING_PATCHES = "OUI-67639";
    
    public static final String S_SNOWBALL_PATCHING_MODEL = "OUI-67640";    
    public static final String S_FAPPS_ROLLBACK_ERROR = "OUI-67641";
    public static final String S_NO_TRANSLATION_PATCH_IN_HOME = "OUI-67642";
    public static final String S_TPATCHES_IN_HOME = "OUI-67643";
    public static final String S_FILE_SUPERSET_NO_BUG_SUPERSET = "OUI-67644";
    public static final String S_NO_OUI_SUPPORT_FAPPS = "OUI-67645";
    public static final String S_COMP_LOCK_ERROR = "OUI-67646";
    public static final String S_COMP_LOCK_ERROR_USER_PATCHES = "OUI-67647";
    
    public static final String S_CHECKSUM_WARN = "OUI-67648";
    public static final String S_INSTALLED_COMPONENT_COUNT = "OUI-67649";
    
    /**
     * The six fields form a grid of DUPLICATE and IDENTICAL against BETTER, WORSE and SAME,
     * numbered in that order from OUI-67650 to OUI-67655. For example, IDENTICAL_WORSE is the
     * fifth, OUI-67654.
     */
    public static final String PREREQ_CHECK_DUPLICATE_BETTER_PATCH_FOUND_IN_OH = "OUI-67650";
    public static final String PREREQ_CHECK_DUPLICATE_WORSE_PATCH_FOUND_IN_OH = "OUI-67651";
    public static final String PREREQ_CHECK_DUPLICATE_SAME_PATCH_FOUND_IN_OH = "OUI-67652";
    public static final String PREREQ_CHECK_IDENTICAL_BETTER_PATCH_FOUND_IN_OH = "OUI-67653";
    public static final String PREREQ_CHECK_IDENTICAL_WORSE_PATCH_FOUND_IN_OH = "OUI-67654";
    public static final String PREREQ_CHECK_IDENTICAL_SAME_PATCH_FOUND_IN_OH = "OUI-67655";
    
    public static final String S_NO_SUPPORT_SNOWBALL_PATCH_ROLLBACK = "OUI-67656";
    
    public static final String S_ROLLING_PATCH_WITH_SUPPLIED_NODES = "OUI-67657";

	public final static String S_PATCHGEN_EXECUTION_ERROR_MSG ="OUI-67658";
    
    /**
     * S_RAC_PATCHING_MODE_ROLLING_END pairs by name with S_RAC_PATCHING_MODE_ROLLING, OUI-67198,
     * but takes OUI-67660 from this later range.
     */
    public final static String S_RAC_PATCHING_MODE_ROLLING_END = "OUI-67660";    

    public final static String S_SNOWBALL_PATCH_DELETE = "OUI-67662";    
    public final static String S_SNOWBALL_DELETE_SKIP = "OUI-67663"; 
    public final static String S_SNOWBALL_DELETE_SKIP_INTRA = "OUI-67664"; 
    public final static String S_DELETE_SKIP_HASH = "OUI-67665"; 
    /**
     * S_OPATCH_UPGRADE_NO_OP, OUI-67666, is the highest number in the 67600 range. It pairs by
     * name with S_OPATCH_UPGRADE at OUI-67607.
     */
    public final static String S_OPATCH_UPGRADE_NO_OP = "OUI-67666"; 

    // messages for OPatchAutomation

    public final static String S_REQD_OPTION_ABSENT = "OUI-67701";
    /**
     * The automation IDs start a new range at OUI-67701 and take every number up to OUI-67739.
     * This range spans the OPatchAutomation, OPatchAutomationHome and later groups; the group
     * comments mark subjects, not breaks in the numbering.
     */
    public final static String S_ONEOFF_NOT_AUTOMATABLE = "OUI-67702";

    public final static String S_MISSING_MANDATORY_INFO = "OUI-67703";  // property file
    public final static String S_PATCH_METADATA_CORRUPT = "OUI-67704";
    public final static String S_PATCH_METADATA_MISSING = "OUI-67705";
    public final static String S_NOT_FMW_PRODUCT_ERROR = "OUI-67706";
    public final static String S_MISSING_FMW_SCRIPTSDIR = "OUI-67707";  // scriptsdir

    public final static String S_MISSING_FMW_SCRIPTFILES = "OUI-67708";  // scriptfiles

    public final static String S_INCONSISTENT_MIDDLEWARE_HOME = "OUI-67709";
    public final static String S_WEBLOGIC_HOME_NOT_SET = "OUI-67710";
    public final static String S_WEBLOGIC_HOME_NOT_VALID = "OUI-67711";

    // messages for OPatchAutomationHome
    public final static String S_INVALID_MIDDLEWARE_HOME = "OUI-67712";
    public final static String S_MIDDLEWARE_HOME_NOT_SET = "OUI-67713";
    public final static String S_NO_OH_IN_MIDDLEWARE_HOME = "OUI-67714";
    public final static String S_FMW_INTERVIEW_PROPERTY_MISSING = "OUI-67715";
    public final static String S_CANNOT_AUTO_ROLLBACK = "OUI-67716";

    // message for OPatchAutomationHome
    public final static String S_EXIT_IF_PRESCRIPT_ERROR = "OUI-67717";
    public final static String S_SKIP_DEPLOYMENT = "OUI-67718";
    public final static String S_CHECK_CLASSPATH = "OUI-67719";

    /**
     * Used to identify the message Failed to retrieve the OPatch version
     */
    public static final String S_RETRIEVE_OPATCH_VERSION_FAILURE = "OUI-67720";
    
    public static final String S_OPATCH_VERSION_FOR_ALL_OH = "OUI-67721";
    
    public static final String S_BAD_OH_IN_CENTRAL_INVENTORY = "OUI-67722";
    
    public static final String S_OH_DO_NOT_EXIST = "OUI-67723";
    
    public static final String S_OPATCH_DO_NOT_EXIST = "OUI-67724";
    
    public static final String S_OPATCH_AUTO_INTERIEW_VAR_MISSING = "OUI-67725";

    public static final String S_INTERVIEW_KEYS_NEEDED_SDK = "OUI-67726";
    
    public static final String S_NO_ARTIFACTS = "OUI-67727";
    
    public static final String S_NO_CMD_LINE_BIP = "OUI-67728";
    
    public static final String S_RETAIN_PERMISSION_FAILED = "OUI-67729";
    
    /**
     * The version checks take OUI-67730 to OUI-67734 in order. NOT_SATISFY_MINIMUM_REQUIREMENT and
     * its 2 form are separate IDs with the SATISFY form between them, so the 2 suffix does not
     * mean the next number.
     */
    public static final String S_OPATCH_VERSION_LOWER_THAN_EXPECTED = "OUI-67730";
    
    public static final String S_OPATCH_VERSION_NOT_SATISFY_MINIMUM_REQUIREMENT = "OUI-67731";
    
    public static final String S_OPATCH_VERSION_SATISFY_MINIMUM_REQUIREMENT = "OUI-67732";
    
    public static final String S_OPATCH_VERSION_NOT_SATISFY_MINIMUM_REQUIREMENT2 = "OUI-67733";
    
    public static final String S_OPATCH_VERSION_REQUIREMENT_NOT_EXIST_IN_PATCH = "OUI-67734";
    
    public static final String S_SPECIFIED_PATCH_NOT_EXIST = "OUI-67735";
    
    public static final String S_SPECIFIED_PATCH_LOCATION_INVALID = "OUI-67736";
    
    public static final String S_LSPATCHES_HEADER = "OUI-67737";
    
    public static final String S_DEPRECATE_SKIP_DUPLICATE_SUBSET = "OUI-67738";
        
    public static final String S_LIST_COMPS_NGOUI = "OUI-67739";

    // Composite Patch related messages
    public static final String S_OPATCH_COMPOSITE_AUTOROLLBACK = "OUI-67901";
    /**
     * The composite block runs one per field from OUI-67901 to OUI-67932, then jumps to OUI-67950.
     * No field in this class holds OUI-67933 to OUI-67949.
     */
    public static final String S_OPATCH_COMPOSITE_EARLY_DATE_ERROR = "OUI-67902";
    public static final String S_OPATCH_COMPOSITE_CONSTITUENT_INSTALLED_ERROR = "OUI-67903";
    public static final String S_OPATCH_COMPOSITE_IDENTICAL_PATCH_ERROR = "OUI-67904";
    public static final String S_OPATCH_COMPOSITE_ALREADY_INSTALLED_ERROR = "OUI-67905";
    public static final String S_OPATCH_COMPOSITE_MIX_ERROR = "OUI-67906";
    public static final String S_OPATCH_COMPOSITE_NO_METADATA_ERROR = "OUI-67907";
    public static final String S_OPATCH_COMPOSITE_MULTIPLE_XML_ERROR = "OUI-67908";
    public static final String S_OPATCH_COMPOSITE_DOES_NOT_EXIST_ERROR = "OUI-67909";
    public static final String S_OPATCH_PERFORMING_PREREQ_CHECK = "OUI-67910";
    public static final String S_OPATCH_CHECKS_PASSED = "OUI-67911";
    public static final String S_OPATCH_BACKING_UP_FILES = "OUI-67912";
    /**
     * The S_LOG_ fields match unprefixed fields by name: S_APPLYING_PATCH OUI-67086,
     * S_ROLLING_BACK_PATCH OUI-67087 and S_APPLYING_PATCHSET_UPDATE OUI-67613.
     * S_OPATCH_INFO_HEADER_LOGGING, OUI-67918, likewise matches S_OPATCH_INFO_HEADER, OUI-67077.
     */
    public static final String S_LOG_APPLYING_PATCH = "OUI-67913";
    public static final String S_LOG_ROLLING_BACK_PATCH = "OUI-67914";
    public static final String S_LOG_APPLYING_PATCHSET_UPDATE = "OUI-67915";
    public static final String S_LOG_CONSTITUENT_APPLYING_PATCH = "OUI-67916";
    public static final String S_OPATCH_PATCH_APPLY_SUCCESS = "OUI-67917";
    public static final String S_OPATCH_INFO_HEADER_LOGGING = "OUI-67918";
    public static final String S_OPATCH_CONFLICT_DETECTED = "OUI-67919";
    public static final String S_OPATCH_NOT_ALL_CONSTITUENTS_APPLIED = "OUI-67920";
    public static final String S_OPATCH_NO_FOLLOWUP_ACTIONS = "OUI-67921";
    public static final String S_OPATCH_FOLLOWUP_ACTIONS_REQUIRED = "OUI-67922";
    public static final String S_OPATCH_COMPOSITE_INVALID_METADATA_ERROR = "OUI-67923";
    public static final String S_OPATCH_COMPOSITE_NO_XML_ERROR = "OUI-67924";
    public static final String S_OPATCH_COMPOSITE_INCONSISTENT_COMPOSITE_XML = "OUI-67925";
    public static final String S_OPATCH_COMPOSITE_NROLLBACK_ERROR = "OUI-67926";
    public static final String S_OPATCH_COMPOSITE_SNOWBALL_ERROR = "OUI-67927";
    public static final String S_OPATCH_COMPOSITE_BUGS_ROLLED_BACK = "OUI-67928";
    public static final String S_OPATCH_COMPOSITE_SOME_SUBPATCH_ROLLBACK = "OUI-67929";
    public static final String S_OPATCH_COMPOSITE_ALL_SUBPATCH_ROLLBACK = "OUI-67930";
    public static final String S_OPATCH_COMPOSITE_NAPPLY_ERROR = "OUI-67931";
    public static final String S_OPATCH_UPI_ERROR = "OUI-67932";
    public static final String S_OPATCH_COMPOSITE_SUBPATCH_MISSING_METADATA = "OUI-67950";
    public static final String S_OPATCH_MULTIPLE_COMPOSITE_APPLY_ERROR = "OUI-67951";
    public static final String S_OPATCH_MULTIPLE_COMPOSITE_ROLLBACK_ERROR = "OUI-67952";
    public static final String PREREQ_CHECK_UNEQUAL_UID_I_LT_OH_SILENT  = "OUI-67953";
    public static final String PREREQ_CHECK_UNEQUAL_UID_SAME_DATE  = "OUI-67954";
    
    
    //Messages for user information
    public static final String S_COMMAND_USER_HOST_INFO = "OUI-67964";

    //Messages for Symmetric binary Diff
    public static final String S_OPATCH_UNMARSHAL_ERROR = "OUI-68001";
    /**
     * The 68000 range opens with OUI-68001 and OUI-68002 and resumes at OUI-68009 for the RAC PSU
     * group. No field here holds OUI-68003 to OUI-68008.
     */
    public static final String S_OPATCH_DIFF_CALCULATION_ERROR = "OUI-68002";
    
    //Messages for RAC PSU support
    public static final String S_OPATCH_UTIL_LSNODES_OUTPUT = "OUI-68009";  
    
    /**
     * From OUI-68009, numbers rise by one per field up to OUI-68024.
     */
    public static final String S_OPATCH_CRS_STACK_DOWN_PROMPT = "OUI-68010";
    public static final String S_NO_SUPPORT_SYSTEM_PATCH = "OUI-68011";    
    

    public static final String S_NODE_VALIDATION_ERROR  = "OUI-68012";
    public static final String S_FILE_PROPAGATION_ERROR  = "OUI-68013";
    
    public static final String S_PATCHES_RESTORE = "OUI-68014";

    /**
     * The RLIB apply and rollback errors are OUI-68015 and OUI-68016. They are separate from
     * S_RESTORE_FAIL_WITHOUT_RLIB, OUI-67209, in the 67200 range.
     */
    public static final String S_RLIB_APPLY_ERROR = "OUI-68015";
    public static final String S_RLIB_ROLLBACK_ERROR = "OUI-68016";

    public static final String S_RLIB_NOT_NEEDED = "OUI-68017";
    public static final String S_RLIB_LIST = "OUI-68018";
    public static final String S_RLIB_LIBPATH = "OUI-68019";
    /**
     * Header IDs are spread across the file rather than kept together: S_OPATCH_INFO_HEADER
     * OUI-67077, S_OPATCH_HEADER OUI-67089, S_OPATCH_SAHOME_HEADER OUI-67226, S_OPATCH_SA_HEADER
     * OUI-67271 and S_LSPATCHES_HEADER OUI-67737, plus these two.
     */
    public static final String S_OPATCH_AUTO_HEADER = "OUI-68020";
    public static final String S_OPATCH_AUTO_INFO_HEADER = "OUI-68021";
    public static final String S_NO_SUPPORT_COMPOSITE_PATCH = "OUI-68022";
    public static final String S_OPATCH_AUTO_CALL_WARN = "OUI-68023";
    public static final String S_OPATCH_NOT_SUPPORT_UNDEPLOY_SOARB = "OUI-68024";

    /**
     * OUI-68025 is held by no field here. This field takes OUI-68026 and is tied by name to
     * S_NO_ARTIFACTS, OUI-67727, in the automation range.
     */
    public final static String S_NO_ARTIFACTS_NO_POST_SCRIPT = "OUI-68026";

    /**
     * S_OUI_PLATFORM_INCOMPATIBLE, OUI-68027, is a different ID from S_PLATFORM_NOT_COMPATIBLE,
     * OUI-67020, despite the similar name.
     */
    public static final String S_OUI_PLATFORM_INCOMPATIBLE = "OUI-68027";

    /*
     * WebLogic related messages.
     */
    public static final String S_RUN_PREREQ_TO_VERIFY_ACTIVE_FILE_AND_SERVICES = "OUI-68041";
    /**
     * This group starts at OUI-68041 on the line above, so no field here holds OUI-68028 to
     * OUI-68040. It runs one per field to OUI-68049.
     */
    public static final String S_STOP_ADMIN_SERVER_FOR_WINDOWS = "OUI-68042";

    public static final String S_CROSS_PATCH_ID_ROLLBACK_NOT_SUPPORTED = "OUI-68043";
    public static final String S_NO_VALID_PATCH_CAN_GO = "OUI-68044";
    public static final String S_ANNOUNCE_STEPS_EXECUTION = "OUI-68045";
    public static final String S_ANNOUNCE_STEPS_REPORT = "OUI-68046";
    public static final String S_WINDOWS_LOCK_MENTION = "OUI-68047";
    public static final String S_PROPERTY_FILE_MISSING = "OUI-68048";
    public static final String S_ROLLBACK_EXPLICITLY = "OUI-68049";
    public static final String S_ROLLBACK_PATCHES_NOT_INSTALLED = "OUI_68050";
    public static final String S_STOP_OMS_PROCESSES_SUCCESSFUL = "OUI_68051";

    /**
     * Numbering goes on at OUI-68057 and rises by one per field to OUI-68062. No field in this
     * class holds OUI-68052 to OUI-68056.
     */
    public static final String S_OPATCH_INCOMPATIBLE_OUI_VERSION  = "OUI-68057";
    public static final String S_OPATCH_FILTERING_DUPLICATE_PI  = "OUI-68058";
    public static final String S_OPATCH_PREREQ_CHECK_DUPLICATE_AGAINST_OH  = "OUI-68059";
    public static final String S_OH_NO_WRITE_PERMISSION  = "OUI-68060";

    public static final String S_ONLINE_PATCH_ERROR  = "OUI-68061";
    public static final String S_NOT_VALID_ONLINE_PATCH  = "OUI-68062";
    //Messages for CAS (cluster aware support)
    public final static String S_NOT_CAS_ENABLED = "OUI-68200";
    /**
     * The CAS group runs one per field from OUI-68200 to OUI-68206, the highest number in the
     * class. The next number after this block, OUI-68207, is held by no field.
     */
    public final static String S_HAS_NOT_RUN_PHASE_ONE = "OUI-68201";
    public final static String S_RUN_PHASE_ONE_WITH_DIFF_PATCHES = "OUI-68202";
    public final static String S_RUN_PHASE_ONE_WITH_SPECIFIED_PATCHES = "OUI-68203";
    public final static String S_SKIP_PHASE_TWO = "OUI-68204";
    public final static String S_SKIP_CUSTOM_SCRIPTS = "OUI-68205";
    public final static String S_NOT_SCRIPTS_ENABLED_FOR_CAS = "OUI-68206";

}
