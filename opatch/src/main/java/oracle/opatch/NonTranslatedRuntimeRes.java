/*
 * Maps message keys of the form OUI-nnnnn to English message texts through Java's
 * ListResourceBundle. The class holds a single static table of key/text pairs, and getContents
 * hands that table to the ResourceBundle framework. On the first lookup, the framework loads the
 * pairs into a map, and later lookups read from that map. Callers receive raw text. Numbered
 * placeholders such as {0} stay in place until some formatter fills them. Nothing else here holds
 * state, and the only ordering rule is that the table must be filled before the bundle is first
 * queried, which static initialization already ensures.
 */
package oracle.opatch;

import java.util.ListResourceBundle;

/**
 * A plain ListResourceBundle subclass with no constructor logic and no parent bundle set here. It
 * can be found by ResourceBundle.getBundle under its fully qualified class name. A lookup for a
 * key absent from the table falls through to any parent the framework chains in. If no parent has
 * the key, getString throws MissingResourceException rather than returning null. handleGetObject
 * and getKeys are inherited, so all behaviour beyond the raw table comes from the library class.
 */
public class NonTranslatedRuntimeRes extends ListResourceBundle
{


    /**
     * The framework calls this lazily, on the first getObject, getString or getKeys call, and
     * builds its internal lookup map from the result. Each row must be a two-element array of a
     * String key and a non-null value. A null key or value makes that load throw
     * NullPointerException. Keys are put into the map in array order. A key that appears twice
     * therefore resolves to its later row. For OUI-67708, callers get the text that ends with
     * getting the correct version rather than the one about reinstalling.
     */
    public Object[][] getContents() {
        // Returns the shared static array itself, not a copy. Every bundle instance loads from the
        // same rows, and a change made to an element before the first lookup would show up in the
        // loaded map. Once the map is built, the framework no longer consults this array for
        // lookups.
        return contents;
    }

    /**
     * Each row is {key, text}, and row order only matters where a key repeats. Several keys
     * repeat, including OUI-67912, OUI-67917, OUI-67919, OUI-67921, OUI-67922 and OUI-67708. Only
     * the last copy of each is reachable by lookup. When a text is passed through
     * java.text.MessageFormat, {n} becomes argument n, and a doubled quote prints as one quote.
     * For example, OUI-67916 with arguments p1 and h1 gives: Applying sub-patch 'p1' to OH 'h1'.
     * Texts with embedded \n print across several lines. Keeping the final modifier stops the
     * field from being reassigned, but the row arrays inside it can still be changed.
     */
    static final Object[][] contents =
    {
    	{ "OUI-67952",
    	"OPatch currently does not support rollback of multiple composite patches in one shot." +
    	" The following patch id's are composite: '{0}' \n\n" +
    	" Please roll back the composite patches separately. " },
    	
    	{ "OUI-67951",
    	"OPatch currently does not support applying multiple composite patches in one shot."+ 
    	" The following patch locations are composite: {0} \n\n" +
    	" Please apply the composite patches separately. "
    	},
    	
        { "OUI-67950", 
          "The composite patch being supplied has subpatches that are missing either inventory.xml or actions.xml metadata." +
  	      " Please check to see if the patch that you are applying is valid."},
  	      
        { "OUI-67929", 
          "Sub-patches of a composite series are being rolled back." + 
          " The system will be returned to a state where {0} and all its fixes will still remain," + 
          " because the patch(es) were installed before patch(es) {1} were applied." }, 

        { "OUI-67930", 
          "Sub-patches of a composite series are being rolled back." + 
          " The system will be returned to a state where all subpatches are rolled back."}, 

        { "OUI-67928", 
          "The following bug fixes will be removed: {0}" }, 

        { "OUI-67932", 
          "The following patches have no unique patch identifier: {0}" },
          
        { "OUI-67931", 
          "Incorrect use of 'opatch napply' with composite patch." +
          " Only 'opatch napply <composite_patch_loc>' is supported," +
          " any other option is invalid." },
          
        { "OUI-67916", 
          "Applying sub-patch ''{0}'' to OH ''{1}''" },
          
        { "OUI-67927", 
          "OPatch cannot apply composite patch(es) for this Oracle Home because of incompatible patching model." },
          
        { "OUI-67926",
          "Error: Attempting to rollback composite patch(es) {0} using nrollback." + 
          " Please use 'opatch rollback' to rollback composite patches." +
          " NRollback failed in prereq phase." },
          
        { "OUI-67925",
          "For the composite patch you have specified, the number of entries in the composite.xml does not equal the number of inventory.xml's."+
          " This could mean you are trying to apply the active constituent alone." +
          " Please supply the top-level directory" +
          " of the composite patch, not one of its subdirectories, for opatch apply." +
          " If you still get this error after applying the top-level directory" +
          " the composite patch may be improperly packaged."  },

        { "OUI-67924",
          "Illegal file format for composite patch. There is no composite.xml file. Either this composite patch is not packaged properly, or you are applying a constituent individually."},

        { "OUI-67923",
          "Invalid composite patch: not all constituents have the constituent tag."  },

        { "OUI-67921", 
           "Followup Actions: None" }, 
          
        { "OUI-67922", 
           "Followup Actions: Review output for recommended action." }, 

        { "OUI-67920",
          "If it failed here, this means that not all of the constituents of the composite patch could be applied." +
          " This means there was a conflict with existing patches in OH, either there is a patch(es) that is a superset of the composite or that has a bug/file conflict with it." },
  
        { "OUI-67919",
          "Conflict detected." },

        { "OUI-67917",
          "Patch {0} successfully applied" }, 

        { "OUI-67912",
          "Backing up files..."}, 

        { "OUI-67910", 
           "Verifying environment and performing prerequisite checks..." }, 
          
        { "OUI-67921", 
           "Followup Actions: None" }, 
          
        { "OUI-67922", 
           "Followup Actions: Review output for recommended action." }, 
                 
        { "OUI-67919",
          "Conflict detected." }, 

        { "OUI-67917", 
          "Patch {0} successfully applied" }, 
          
        { "OUI-67912", 
           "Backing up files..." },      

        { "OUI-67911", 
           "All checks passed." },      
          
        {"OUI-67909", 
         "composite.xml does not exist for the composite patch: {0}" }, 
        {"OUI-67908",
         "Illegal file format for composite patch. There are multiple composite.xml files." },
        {"OUI-67907",
         "The constituent has no constituent metadata. OPatch will now exit." },
        {"OUI-67906",
         "There are a mixture of composite and noncomposite patches." +
         "Invalid usage, either specify a composite patch or multiple noncomposite patches for NApply."  },
        {"OUI-67905",
         "All of the sub-patch(es) of the composite patch are already installed in the Oracle Home. No need to apply this patch." },
        {"OUI-67904",
         "Error in checking for identical patches for composite patch. This means a constituent to be applied has an earlier creation date than a constituent installed in the Oracle Home. This patch is improperly packaged and will not be applied." },
        {"OUI-67902",
         "The patch to be applied has an earlier creation date than its OracleHome oneoff counterpart. The patch''s ID is: {0} The patch''s date is: {1}. Check the patch to be applied for validity." },
        {"OUI-67903"
         ,
"Your Oracle Home has a constituent installed without having its prereq" +
"also installed. This is an error condition and we exit. The installed patch that is out of order is: {0}" },       
        {"OUI-67901",
         "Patch {0} conflicts with the composite patch {1} (specifically, sub-patch(es) {2}). " + 
         "Please refer to the following to resolve the conflict(s): Patch conflict resolution " +
         "(Doc ID 1299688.1)" },
         { "OUI-67274", 
          "The patch id(s) specified in 'id' option does not match with that of the patch(es)\n" +
         "provided in 'ph'/'phBaseFile'/'phBaseDir' options. Please provide patch location(s)\n" +
         "of the same patch(es) specified in 'id' option.\n" },
         { "OUI-67275", 
          "The patch id(s) specified in 'id' option matches with that of the\n" +
         "patches provided in 'ph'/'phBaseFile'/'phBaseDir' options. However, more patches\n" +
         
         "are found when compared with 'id' option's information. All the extra\n" +
          "patches will not be taken into consideration while applying sql related actions.\n" },
         
        {"OUI-67318",
          "OPatch finds that there are patch(es), which have applied database instanc(es)\n" + 
           "in conflict with the input database instanc(es). Please give database instanc(es) that\n" + 
           "are not patched (or) are use '-force' option to ignore this error.\n"  
           },

        { "OUI-67272", 
              "\nRunning the \"{0}\" sql script \"{1}\" with reference to ''patchmd.xml'' file for the patch \"{2}\"..." },
        
        { "OUI-67273", 
              "\nThe \"{0}\" sql script \"{1}\" with reference to ''patchmd.xml'' file could not be executed successfully for the\n" +
              "patch \"{2}\". Please refer to log file for more details.\n" },        	  

        { "OUI-67319", 
                    "\nThe patch(es) do not have \"sql\" related patching actions." },
		
        { "OUI-67276", 
                    "\nList of Portal Repository patch(es) installed:\n" },  
        
        { "OUI-67277", 
                    "\nThere are no Portal Repository patch(es) installed in the Oracle Home." }, 
  
        { "OUI-67278", 
                    "\nPortal Repository Inventory Detail(s):\n\n" }, 
          
        { "OUI-67279", 
        		"\nOPatch cannot roll back an online patch while applying a regular patch.\n" +
                "Please rollback the online patch(es) \"{0}\" manually, and then apply the regular patch(es) \"{1}\".\n" },

        { "OUI-67280", 
        		"\nOPatch cannot roll back a regular patch while applying an online patch.\n" +
                "Please rollback the regular patch(es) \"{0}\" manually, and then apply the online patch(es) \"{1}\".\n" },

        { "OUI-67281",
        		"Online patch(es) {0} have conflict among themselves or with other patch(es)\n"
        		+ "See above for more details. OPatch cannot continue. Contact Oracle Support.\n"  },
        
        { "OUI-67320", 
        		"Online patch(es) \"{0} \" and Interim patch(es) \"{1} \" both cannot be applied in a single session.\n" +
                "Run \"{2}\" on each set separately.\n" },

        { "OUI-67321", 
        		"Online patch(es) \"{0} \" and Interim patch(es) \"{1} \" both cannot be rolled back in a single session.\n" +
                "Run \"{2}\" on each set separately.\n" },

        { "OUI-67322",
		  "\nPatches will be rolled back in the following order: \n{0}"},
                    
        { "OUI-67282", 
                    "\nThe \"{1}\" sql file referred by ''patchmd.xml'' of patch \"{0}\" could not be found.\n" },
   
        { "OUI-67283", 
                    "\nException occured while reading ''patchmd.xml'' of patch \"{0}\". Refer log file for details.\n" },

        { "OUI-67284", 
                    "\nOPatch could not find the sql file attribute in ''patchmd.xml'' of patch \"{0}\".\n" },
        
        { "OUI-67285",
                    "\nThe rollback of patch(es) \"{0}\" is being run with ''-runSql'' but their apply was performed without\n" +
                     "''-runSql'' option. OPatch will skip the sql changes to database instances for these patch(es)."},

        { "OUI-67524",
                    "\nThe \"{0}\" of portal repository patch has failed. Please refer log file for details.\n" },

        { "OUI-67286",
                    "\nThe specified online patch(es) are installed on the following Database Instances (SIDs)\n \"{0}\".\n" +
                    "The SIDs given for rollback are not the same. OPatch cannot continue.\n" },

        { "OUI-67287",
                    "\nThe specified online patch(es) are installed on the following Database Instances (SIDs)\n \"{0}\".\n" +
                    "The SIDs given for rollback are some of the above SIDs. If you wish to continue, the given\n" +
                    "SIDs will be patched. For the remaining SIDs, Please use \"OPatch util disableOnlinePatch\" later." },
        
        { "OUI-67288" ,
        	    "\n\nOPatch finds that the patch \"{0}\" is already installed in the Oracle Home. The SID(s) already\n" +
        	    "patched is \"{1}\". If you wish to add new SID(s) to the existing patch, Please use\n" +
        	    "\"OPatch util {2}\" to add the SID(s).\n" },
        
        { "OUI-67290" ,
                "\nOPatch will now install the Oracle Configuration Manager in \"{0}\" .\n" },
        
        { "OUI-67291" ,
                "\nOPatch will now configure the Oracle Configuration Manager in \"{0}\" .\n" },
        { "OUI-67292" ,
                "\nOPatch failed to install Oracle Configuration Manager in \"{0}\". Please refer log file\n" +
                "for details.\n" },
        { "OUI-67293" ,
                "\nOPatch failed to configure Oracle Configuration Manager in \"{0}\". Please refer log file\n" +
                "for details.\n" },
        { "OUI-67296" ,
                "\nOPatch has successfully {0} Oracle Configuration Manager in \"{1}\".\nPlease refer log file for details." },
        { "OUI-67295" ,
                "\nThe Oracle Configuration Manager is installed previously in \"{0}\"." },
        
        { "OUI-67600" ,
                "\nThe Oracle Configuration Manager is already configured in \"{0}\". OPatch does nothing.\n" },
        
        { "OUI-67297" ,
                "\nRemoving previously installed Oracle Configuration Manager from \"{0}\"... " },
        
        {"OUI-67298"  ,
                "\nOPatch failed to remove already installed Oracle Configuration Manager. Please refer\n" +
                "log file for details.\n" },
        
        { "OUI-67603" ,
                "\n***************************************************************************\n" +
                "Oracle Configuration Manager (OCM) is included with this release of OPatch.\n" +
                "***************************************************************************\n" },
        
        { "OUI-67294" ,
                "\n*******************************************************************************************\n" +
                "Oracle Configuration Manager is installed but not configured.  OCM enables Oracle to\n" +
                "provide superior, proactive support for our customers. Oracle strongly recommends customers\n" +
                "configure OCM. To complete the configuration of OCM, refer to the OCM Installation and\n" +
                "Administration Guide (http://www.oracle.com/technology/documentation/ocm.html).\n" +
                "*******************************************************************************************\n" },
        
        {"OUI-67299" ,
                "\nOPatch failed to delete the Oracle Configuration Manager response file \"{0}\".\n" +
                "Please delete the file manually."  } ,  
        
        
        { "OUI-67300" ,
                "\nTo run in silent mode, OPatch requires a response file for Oracle Configuration Manager (OCM).\n" +
                "Please run \"{0}\" to generate an OCM response file. The generated response file\n" +
                "can be reused on different platforms and in multiple OPatch silent installs.\n\n" +
                "To regenerate an OCM response file, Please rerun \"{0}\".\n" },
                
        { "OUI-67601" ,
                "\nThis version of OPatch does not support this platform. OPatch detects this platform as \"{0}\"." },
		
		{"OUI-67602" ,
				"\nERROR: OPatch failed. This version of OPatch doesn't support this platform.", },
		
		{ "OUI-67604",
    		    "Execution of ''{0}'':\n"  } ,
    	{ "OUI-67605",
    		"\nReturn Code = {0}"  } ,
    	{ "OUI-67606",
    			"List of Bugs fixed by Installed Patches:\n"  } ,
		
    	{"OUI-67607",
    		"\nOPatch will update component \"{1}\" with the version \"{0}\" in the inventory of Oracle Home \"{2}\".\n"}, 
    		
    	{"OUI-67666",
    		"\nOracle Home doesn''t have component \"{0}\" installed. OPatch utility \"{1}\" is no-op.\n"}, 
    		
    		
    	{"OUI-67608", 
			"\nGiven patch(es) specify WLS patch(es) as prerequisites. Looking for Patch Profile under \"{0}\"...\n" },
   			
	{"OUI-67609", 
			"\nThe given Middleware Home path \"{0}\" is not valid. Do you want to re-enter the path {1}?" },
		    		 
	{"OUI-67611", 
			"\nOPatch was not able to locate the bsu command to read WLS patch profile." },
	{"OUI-67610", 
			"\nOPatch is not able to find out a valid Middleware Home path.\nPlease enter a valid Middleware Home path:\n" },
					
			
	{"OUI-67612", 
			"{0} adding Patch Set Update ''{1}'' to inventory" },
			
	{"OUI-67613", 
			"{0} applying Patch Set Update ''{1}'' to the Oracle Home ''{2}''" },
					
	{"OUI-67326", 
			"Patch Set Update(s) \"{1} \" and Interim patch(es) \"{0} \" cannot be applied together.\n"
			+"Please apply Patch Set Update and Interim patch(es) separately.\n"  } ,
	{"OUI-67614", 
			"Interim Patch \"{0}\" cannot roll back the conflicting Patch Set Update \"{1}\".\n"  },
			
	{"OUI-67327", 
			"Patch Set Update(s) \"{1} \" and Interim patch(es) \"{0} \"  cannot be rolled back together.\n"
			+"Please roll back Patch Set Update and Interim patch(es) separately.\n" } ,		  								
			
	{"OUI-67615", 
			"{0} rolling back Patch Set Update ''{1}'' from the Oracle Home ''{2}''" },
			
	{"OUI-67616", 
			"{0} removing Patch Set Update ''{1}'' from inventory" },					
			
	{"OUI-67617", 
			"\n{2} [ {0} ] conflict with patch(es) [ {1} ] in the Oracle Home.\n\n"
			+"To resolve patch conflicts please contact Oracle Support Services.\n"
			+"If you continue, patch(es) [ {1} ] will be rolled back and the new {2}  [ {0} ] will be installed.\n\n" } ,
			
	{"OUI-67618", 
			"\nPatch(es) [ {1} ] are subset patch(es) of the {3} currently being installed [ {0} ].\n"
			+"Patch(es) [ {2} ] conflict with the {3} currently being installed [ {0} ].\n\n"
			+"To resolve patch conflicts, please contact Oracle Support Services.\n"
			+"If you continue, all conflicting patch(es) will be rolled back and the new {3} [ {0} ] will be installed.\n" } ,
			
	{"OUI-67619", 
			"{3} {0} conflict with patch(es) [ {1} ] in the Oracle Home" },
			
	{"OUI-67620", 
			"{3} {0} is a superset of the patch(es) [ {1} ] in the Oracle Home" },
			
	{"OUI-67626", 
			"{3} {0} is a superset of the patch(es) [ {1} ] in the Oracle Home." },
			
	{"OUI-67621", 
			"\nPlease verify all applications associated with the Oracle Home ''{0}'' are shut down."
			+ " If this is AIX, please perform solution documented in Note 739963.1 on https://myoraclesupport.oracle.com." } ,
			
	{"OUI-67622", 
			"\nDo you want to retry copying the file? [y|n]" } ,
			
	{"OUI-67623", 
			"\nRetry copying the file to ''{0}''." } ,
			
	{"OUI-67624", 
"\nOPatch cannot support enable of online patches across RAC in Windows due to no SRVM support.\n"
+"If 'connectString' option is specified with remote nodes, " 
+"please go to each of those nodes and execute the\n"
+"command 'opatch util enableOnlinePatch'. "
+"Please refer 'opatch util enableOnlinePatch -help' for more details." } ,

			{"OUI-67625", 
"\nOPatch cannot support disable of online patches across RAC in Windows due to no SRVM support.\n"
+"If 'connectString' option is specified with remote nodes, "
+"please go to each of those nodes and execute the\n"
+"command 'opatch util disableOnlinePatch'. "
+"Please refer 'opatch util disableOnlinePatch -help' for more details." }, 

// For patching in rolling mode
			{ "OUI-67657", 
"\nPatch metadata asks to be patched in rolling-mode while OPatch does not support it for '-supplied_nodes' option."} ,
			
			{ "OUI-67660", "\nFinished patching in rolling mode.\n" }  ,

			{ "OUI-67658", "\nError occured while trying to run command {0} on nodes {1}. [{2}]" }  ,			
			{ "OUI-68011", "This command doesn't support System Patch." }  ,

			{ "OUI-68022", "This command doesn't support composite patches." }  ,
			{ "OUI-67656", "OPatch doesn't support rollback/nrollback snowball patch." }  ,
			
			{ "OUI-68060",		
    		    "OPatch failed to lock and get an Inventory Session for the given Oracle Home {0}\n" +
    		    "Possible causes are:\n" +
       		    "   No read or write permission to $ORACLE_HOME, cannot create $ORACLE_HOME/.patch_storage\n" +
       		    "   No read or write permission to $ORACLE_HOME/.patch_storage\n" +
    	        "   OPatch cannot proceed further because system will not be able to backup files, or read the backup area for rollback/restore."  } , 
			
    	// FMW session options
    	{"OUI-67701",
    		"\nWrong combination of options used. Please use both \"-{0}\" and \"-{1}\", or none."},
    	
    	{"OUI-67702",
    		"\nInterim patch is not certified for automation (including deploy) with OPatch. " +
    		"Please consult the Patch Readme." },
    	
    	{"OUI-67703",
    		"\nMandatory information \"{0}\" has not been provided."  +
    		" Please consult the Patch Readme."  },
    	
    	{"OUI-67704",
    		"\nPatch metadata appears to be corrupt."  +
    		" Please check the OPatch logfile for details and contact Oracle Support Services to get a revised patch."  },
        	
    	{"OUI-67705",
    		"\nPatch missing mandatory metadata \"{0}\" for 'auto' operations."  +
    		" Please contact Oracle Support Services to get a revised patch."  },

    	{ "OUI-67706", "\nNot a Fusion Middleware product. Please set proper Middleware Home " +
    	      "using MW_HOME environment variable (or) by 'mw_home' option.\n"},
    	      
    	{ "OUI-67707",
      		"\nOPatch installation is missing required Fusion Middleware directory ''{0}''. " +
      		"\nPlease contact Oracle Support Services or download and install OPatch again.\n"},

    	{ "OUI-67708",
      		"\nOPatch installation is missing required Fusion Middleware scripts ''{0}''. " +
      		"\nPlease contact Oracle Support Services or download and install OPatch again.\n"},
      		
    	{ "OUI-67708",
      		"\nOPatch installation is missing required Fusion Middleware scripts ''{0}''. " +
      		"\nPlease contact Oracle Support Services to get the correct version of OPatch.\n"},

      	{"OUI-67331",
          		"\nOPatch \"{0}\" session does not support 'auto' option."
        },
        
        { "OUI-67332",
        	"\nThis command is supported for Fusion Middleware products only.\n" },
        	
		{	"OUI-67801", 
			"\nThis connection to the domain's Admin Server could not be established.\n" +
			"This could be because of several reasons such as invalid URL, incorrect credentials etc.\n" +
			"Please refer to the log file for more details.\n" },
			
		{	"OUI-67802", 
			"\nOPatch was able to establish connection a Weblogic server instance in the domain, but it is not the " +
			"Admin Server of the domain.\n" +
			"Please provide the correct URL for the Admin Server of the domain to which you wish to deploy the patch.\n" },
		
		{	"OUI-67803", 
			"\nThe Domain name of the Admin Server being connected to is not the same one as requested in the OPatch command.\n" +
			"Please provide the correct URL for the domain to which you wish to deploy the patch.\n" },	
			
		{	"OUI-67804", 
			"\nNone of the artifacts touched by the patch are deployed in the domain.\n" +
			"Please provide the correct URL for the domain to which you wish to deploy the patch.\n" },
			
		{	"OUI-67805", 
			"\nThe Admin Server could not connect to the Node Manager of the machine on which the Managed Server containing the application is running.\n" +
			"This could be because the Node Manager is not configured or running on the target machine. Please check the status of the Node Manager and restart if required." +
			"\nPlease refer to the log file for more details.\n"  }, 
		
		{	"OUI-67806", 
			"\nOPatch was not able to stop the requested Weblogic Servers.\n" +
			"Please refer to the log file for more details.\n" },
			
		{	"OUI-67807", 
			"\nOPatch was not able to start the requested Weblogic Servers.\n" +
			"Please refer to the log file for more details.\n" },
			
		{	"OUI-67808", 
			"\nOPatch was not able to stop the requested containers for the Fusion Middleware applications.\n" +
			"Please refer to the log file for more details.\n" }, 
			
		{	"OUI-67809", 
			"\nOPatch was not able to start the requested containers for the Fusion Middleware applications.\n" +
			"Please refer to the log file for more details.\n" }, 
			
		{	"OUI-67810", 
			"\nOPatch was not able to stop the requested Fusion Middleware Applications.\n" +
			"Please refer to the log file for more details.\n" }, 
			
		{	"OUI-67811", 
			"\nOPatch was not able to start the requested Fusion Middleware Applications.\n" +
			"Please refer to the log file for more details.\n" }, 
			
		{	"OUI-67812", 
			"\nOPatch was not able to stop the requested Weblogic Clusters.\n" +
			"Please refer to the log file for more details.\n" },
			
		{	"OUI-67813", 
			"\nOPatch was not able to start the requested Weblogic Clusters.\n" +
			"Please refer to the log file for more details.\n" }, 
			
		{	"OUI-67814", 
			"\nOPatch was not able to bounce the Fusion Middleware applications for the artifacts modified by the patch.\n" +
			"Please refer to the log file for more details.\n" },
			
		{	"OUI-67815", 
			"\nOPatch was not able to bounce the containers for the artifacts modified by the patch.\n" +
			"Please refer to the log file for more details.\n" },
			
		{ "OUI-67816",   		
    		  "\nThe Managed Servers of the 'Staged' mode applications being affected by this patch operation are not running.\n" +
    		  "Redeployment operations require the target Managed Servers to be running.\n" +
    		  "Please start the Managed Servers to which the applications are deployed and retry the patch (or deploy) operations.\n" +
    		  "Please refer to the log file for more details.\n"},	
		
		{	"OUI-67817", 
			"\nRedeploy of the modified artifacts for the 'Staged' mode applications failed.\n" +
			"Please refer to the log file for more details.\n" }, 
			
		{	"OUI-67818", 
	  			"\nThe Domain directory location of the Admin Server being connected to is not the same one as requested in the OPatch session.\n" +
	  			"Please provide the correct URL and domain directory for the domain for which you wish to perform the patching operation.\n" +
	  			"Please refer to the log file for more details.\n" },
	  			
			{	"OUI-67819", 
      		"\nSome WebLogic Servers in the domain do not have any machines configured. " +
      		"Please ensure that you have configured machines (the WebLogic Server host computer) " +
      		"for your Weblogic domain and assigned your Servers to those machines.\n" +
      		"OPatch uses the Node Manager to perform Server lifecycle operations, therefore you must assign the server to a machine " +
      		"and Node Manager must be configured and running on the machine where the Managed Servers are installed.\n" +
      		"In addition, the Listen Address and Port for the Node Manager must be configured properly and not left blank or set to 'localhost'.\n" +
      		"Please refer to the log file for more details.\n" },
      		
			{	"OUI-67820", 
     		"\nNode Managers on some WebLogic server machines do not have the Listen Address and/or Listen Port configured correctly.\n" +
     		"OPatch uses the Node Manager to perform Server lifecycle operations, therefore the Node Manager must be configured and running on the machine where the Managed Servers are installed.\n" +
     		"In addition, the Listen Address and Port for the Node Manager must be configured properly and not left blank or set to 'localhost'.\n" +
     		"Please refer to the log file for more details.\n" },
     		
			{	"OUI-67821", 
		     "\nSome WebLogic Servers do not have the Listen Address configured correctly. OPatch uses the WebLogic Server's Listen Address to determine locality of the server.\n" +
		     "Therefore it is recommended that the Managed Servers have valid settings for Listen Address and not left blank or set to 'localhost'.\n" +
		     "Please refer to the log file for more details.\n" }, 
		     	
		{	"OUI-67829", 
				"\nThere was a problem in executing the OPatch Fusion Middleware WLST scripts.\n" +
				"Please refer to the log file for more details.\n" },			
				
		{	"OUI-67830", 
			"\nThere was a problem in starting the Admin Server for the domain '{0}'.\n" +
			"Please refer to the log file for more details.\n" },
			
		// Warning messages to aid the user in understanding the restart operations	
		{	"OUI-67851", 
			"\nAll the applications affected by this patch are deployed in 'No Stage' mode.\n" +
			"Redeploy operation will not be performed for the affected applications.\n" +
			"Please refer to the log file for more details.\n" },
			
		{	"OUI-67852", 
			"\nAll the applications affected by this patch are deployed in 'Stage' mode.\n" +
			"Redeploy operation will be performed for all the affected applications.\n" },
			
		{	"OUI-67859", 
			"\nAll the applications affected by this patch are on the System Classpath.\n" +
			"Redeploy operation will not be performed for the affected applications.\n" +
			"Please refer to the log file for more details.\n" }, 
			
		{	"OUI-67853", 
			"\nOnly some of the applications affected by this patch are deployed in this domain.\n" +
			"Redeploy and other operations will only be performed for the affected applications.\n" +
			"Please refer to the log file for more details.\n" },
				
		// Warning messages for general 'partial' errors.										
		{	"OUI-67854", 
				"\nOPatch was only able to stop some of the targets requested in this 'stop' operation.\n" +
				"This could be because some the requested targets are not configured in this domain.\n" +
				"Please refer to the log file for more details.\n" }, 
				
		{	"OUI-67855", 
				"\nOPatch did not stop any of the targets requested in this 'stop' operation.\n" +
				"This could be either because the requested targets are not configured in this domain or they were not running.\n" +
				"Please refer to the log file for more details.\n" }, 
				
		{	"OUI-67856", 
				"\nOPatch was only able to start some of the targets requested in this 'start' operation.\n" +
				"This could be because some the requested targets are not configured in this domain.\n" +
				"Please refer to the log file for more details.\n" },	
					
		{	"OUI-67857", 
				"\nOPatch did not start any of the targets requested in this 'start' operation.\n" +
				"This could be either because the requested targets are not configured in this domain or they were already running.\n" +
				"Please refer to the log file for more details.\n" }, 
		
		{	"OUI-67858", 
				"\nRedeploy of some of the 'Staged' mode applications affected by this patch failed.\n" +
				"Please refer to the log file for more details.\n" }, 
		
      	{"OUI-67709",
          		"\nInconsistent setting for Middleware ''{1}'' and Oracle Home ''{0}''. OPatch cannot proceed further." +
          		"\nPlease specify a valid Oracle Home within the Middleware Home or run OPatch from a Fusion Middleware Product Home." 
        },
        
        { "OUI-67710", 
        	"\nInternal Error: WebLogic Home is not set. OPatch cannot proceed further to execute the given command." +
        	"\nPlease contact Oracle Support Services with the relevant OPatch log files." },
        	
        { "OUI-67711",       		
        	 "\nInternal Error: WebLogic Home ''{0}'' does not exist or is not a valid directory. OPatch cannot proceed further to execute the given command." +
        	 "\nPlease contact Oracle Support Services with the relevant OPatch log files." },
        
        { "OUI-67712",      		
   	     	"\nFusion Middleware Home ''{0}'' does not exist or is not valid. OPatch cannot proceed further to execute the given command." +
   	     	"\nPlease contact Oracle Support Services with the relevant OPatch log files."},
   	     	
   	     	{ "OUI-67713", 
   	     		"\nFusion Middleware Home is not set. OPatch cannot proceed further to execute the given command."},
   	     		
   	    { "OUI-67714", "\nThe given Middleware Home ''{0}'' does not contain any Oracle Homes." },
        	
        {"OUI-67831",
        		"\nOPatch was not able to find any domains configured for this Oracle Home ''{0}''.\n" +
        		"Please use the '-domain' option to specify the domain for which to perform the 'auto' operations."
        },
        
        {"OUI-67832",
        		"\nThe given Oracle Home ''{0}'' has been sourced to configure multiple WebLogic domains.\n" +
        		"Please use the '-domain' option to specify the domain for which to perform the 'auto' operations."
        },
        
        {"OUI-67833",
     		"\n''{0}'' operation is using the default domain ''{1}''\n"
		},
		
        {"OUI-67715",
        		   		"\nOPatch requires the following properties ''{0}'' in the custom properties file when invoked in ''silent'' mode." +  
            			" \nPlease specify these properties in the custom properties file. Please check ''property_file'' option" +
            			"\nin the help of the corresponding session using ''fmw'' option switch."  
    			},
				
		
	{ "OUI-67631", 
		"\nUnique Patch Identifier(s) for the following patch(es) are found in Oracle Home but the patch(es)"
		+"\nare not present in Oracle Home. \nThe following patch(es) are packaged wrongly and their unique patch identifer(s) need to be corrected."
		+"\n [{0}]\n" } ,

	{ "OUI-67954", 
		"\nThe following patch(es) are already installed in the Oracle Home.\n [{0}]\n"
		+"OPatch will rollback and re-apply the patch(es).\n" } ,
	
	{ "OUI-67632", 
		"\nThe following patch(es) are already installed in the Oracle Home.\n [{0}]\n"
		+"Please roll back the existing identical patch(es) first.\n" } ,

	{ "OUI-67633", 
		"\nThe following patch(es) are already installed in the Oracle Home.\n [{0}]\n"
		+"You have already installed earlier versions of the above patch(es).\n"
		+"Please roll back if you wish to re-install.\n" } ,

	{ "OUI-67634", 
			"\nThe following patch(es) are already installed in the Oracle Home.\n [{0}]\n"
			+"You have already installed earlier versions of the above patch(es).\n"
			+"OPatch would rollback the patches and re-apply the later ones.\n" } ,

	{ "OUI-67638", 
		"\nThe following patch(es) are already installed in the Oracle Home.\n [{0}]\n"
		+"You have already installed later versions of the above patch(es).\n" } ,

	{ "OUI-67953", 
		"\nThe following patch(es) are already installed in the Oracle Home.\n [{0}]\n"
		+"You have installed later versions of the above patch(es).\n"
		+"OPatch would rollback the later created patches and re-apply the earlier ones.\n" } ,

	{ "OUI-67650", 
		"\nThe following patch(es) are duplicate patches with patches installed in the Oracle Home.\n [{0}]\n"
		+"Incoming patch(es) are better patch(es) with higher UPI(s) or later version(s).\n"
		+"OPatch would rollback installed patches and apply the better ones.\n" } ,

	{ "OUI-67651", 
		"\nThe following patch(es) are duplicate patches with patches installed in the Oracle Home.\n [{0}]\n"
		+"You have already installed better patch(es) with higher UPI(s) or later version(s).\n"
		+"These patch(es) will be skipped.\n" } ,

	{ "OUI-67652", 
		"\nThe following patch(es) are duplicate patches with patches installed in the Oracle Home.\n [{0}]\n"
		+"You have already installed same patch(es) with same UPI(s) or same version(s).\n"
		+"These patch(es) will be skipped.\n" } ,

	{ "OUI-67653", 
		"\nThe following patch(es) are identical patches with patches installed in the Oracle Home.\n [{0}]\n"
		+"Incoming patch(es) are better patch(es) with higher UPI(s) or later version(s).\n" } ,

	{ "OUI-67654", 
		"\nThe following patch(es) are identical patches with patches installed in the Oracle Home.\n [{0}]\n"
		+"You have already installed better patch(es) with higher UPI(s) or later version(s).\n" } ,	

	{ "OUI-67655", 
		"\nThe following patch(es) are identical patches with patches installed in the Oracle Home.\n [{0}]\n"
		+"You have already installed same patch(es) with same UPI(s) or same version(s).\n" } ,

	{ "OUI-67328",
		"\nThe following patches would not be rolled back because they are non-identical\n"
		+"subset patches of the incoming list.\n[{0} ]" } ,
		
		// Messages for 'Fusion Applications' patches  	
	{ "OUI-67627", 
		"\n'Fusion Applications' Patch [ {0} ] cannot be applied on top of 'singleton' patch(es) [ {1} ] in the Oracle Home.\n"
		+"The 'Fusion Applications' patch [ {0} ] is not a superset of the 'singleton' patch(es) [ {1} ] in the Oracle Home.\n" },
	
	{ "OUI-67628", 
		"\nPatch(es) [ {1} ] are subset patch(es) of the 'Fusion Applications' patch currently being installed [ {0} ].\n"
		+"'Fusion Applications' patch [ {0} ] cannot be applied top of 'singleton' patch(es) [ {2} ] in the Oracle Home.\n"
		+"The 'snowball' patch [ {0} ] is not a superset of the 'singleton' patch(es) [ {2} ] in the Oracle Home.\n\n" } ,
		
		// FMW rich error handling messages
		
	{ "OUI-67629", 
		"Copying file to \"{0}\" and updating file version to \"{1}\"" } ,
		
	{ "OUI-67630", 
		"Skip copying to \"{0}\" as file version \"{1}\" is less than or\nequal to file version in Oracle Home \"{2}\"" } ,

	{ "OUI-67659", 
		"Skip copying to \"{0}\" as file version \"{1}\" is less than or\nequal to file version in another incoming patch \"{2}\"" } ,
		
	{ "OUI-67661", 
		"Skip copying to \"{0}\" because it is the same as \nthe file in incoming patch \"{1}\"" } ,
		
	{ "OUI-67662", 
		"Deleting file \"{0}\"" } ,
		
	{ "OUI-67663", 
		"Skip deleting \"{0}\" as file version \"{1}\" is not match\nwith file version in Oracle Home \"{2}\"" } ,
		
	{ "OUI-67664", 
		"Skip deleting \"{0}\" as file version \"{1}\" is not match\nwith file version in another incoming patch \"{2}\"" } ,
		
	{ "OUI-67665", 
		"Skip deleting \"{0}\" because it is the same as \nthe file in incoming patch \"{1}\"" } ,
		
	//patch modeling related
	{ "OUI-67640",
		"\nThe following patch(es) are not compatible with the patching model of the Oracle Home:\n{2}.\n\n" } ,
		
	{ "OUI-67641",
		"\nThe selected patches cannot be rolled back because following installed patches are newer\nthan those selected.\n {0}\n" } ,
		
	{"OUI-67834", "\nOPatch was not able to find a running SOA Server in the domain.\n" },
	{"OUI-67836", "\nSome of the SOA Composites are not configured. Check log file for more details.\n" },
	{"OUI-67835", "\nInvalid temp location was provided.\nPlease refer to the log file for more details.\n" },
	
	//user experience API messages
    { "OUI-67642", "There are no translation patch(es) installed in this Oracle Home." } ,	
    { "OUI-67643", "List of translation patch(es) installed in the home:\n" } ,	
    { "OUI-67635", "There are no inactive patches installed in this Oracle Home." } ,	
    { "OUI-67636", "Inactive patches ({0}) :\n" } ,
    { "OUI-67644", "\nGiven patch \"{0}\" is a bug superset of patch \"{1}\" but is not a file superset.\n" } ,
    { "OUI-67637", "\nFollowing patch(es) are inactive and cannot be rolled back.\n{0}" } ,
    { "OUI-67639", "\nFollowing combination of different input patch(es) have same unique patch identifiers.\nThey may be incorrectly packaged.\n{0}\nPlease contact Oracle Support Services to get proper patches.\n" } ,
    
    { "OUI-67645", "\nOPatch cannot support 'Fusion Apps' patching as it does not have OUI support.\nPlease contact Oracle Support services and upgrade to OUI that supports 'Fusion Apps' patching.\n" } ,	
    { "OUI-67646", "\nThe incoming patch(es) {0} target components that are locked by \nsingleton patch(es) {1} .\nOPatch cannot proceed. Please refer log file for more details.\n" } ,
    { "OUI-67647", "\nThe incoming patch(es) {0} target components that would be locked by \nincoming singleton patch(es) {1} .\nOPatch cannot proceed. Please refer log file for more details.\n" } ,
          
    { "OUI-67648", "\nOPatch was not able to compute and create the checksum file. Please refer \nlog file for more details." } ,
          
    { "OUI-67717", "\nOPatch cannot continue patching because of error from executing a pre-script \nfrom patch(es) {0}.\n" } ,			
    { "OUI-67716", "\nIn order to apply new patch(es),  OPatch must first roll back patch(es) [ {0} ] automatically.\n" +
              "However patch(es) [ {0} ] cannot be rolled back automatically.\n" +
		  "One reason is they have manual steps.\n" +
		  "Please exit from this session, consult patch(es) [ {0} ] README, invoke 'opatch rollback' to roll them back before applying new patch(es).\n"}, 
	{ "OUI-67718", "\nSkip deploy of \"{0}\" file \"{1}\" as it is not touched by this patch.\n" } ,
	{ "OUI-67719", "\nOPatch failed to load required classes for 'auto' operations. Please check if the specified class \"{0}\" is in the classpath.\n" } ,
	{ "OUI-67720", "\nRetrieve opatch version from Oracle Home: {0} failed........{1}" } ,
	{ "OUI-67721", "\nOPatch version for all Oracle Homes registered in Central Inventory:\n" } ,
	{ "OUI-67737", "Oracle Home            : {0}\nOPatch version         : {1}\nLog file location      : {2}\n" },
	{ "OUI-67722", "\nCannot retrieve OPatch versions for following Oracle Home(s):\n" },
	{ "OUI-67723", "\nThe following Oracle Home(s) do not exist in the host:\n"},
	{ "OUI-67724", "\nThe follwing Oracle Home(s) do not have valid OPatch though they are exist:\n"},
	{ "OUI-67725", "\nThe following keys have be populated with values by \"property_file\" option. Please use \"opatch encryptValue\"\n command to encrypt 'masked' values.\n {0} " } ,
	{ "OUI-67726", "\nThe following keys from interview are mandatory and have to be populated with values. Please fill up\nvalues for the following keys in the Properties object. {0}" },
    { "OUI-67727", "\nOPatch was not able to find any supported fmw artifacts for 'auto' operation." },
    { "OUI-67728", "\nOPatch skips BIP artifact as it is not supported by command line." },
	{ "OUI-67729", "\nOPatch failed to retain permission of file \"{0}\" after doing the copy. Please change it manually." } ,
	{ "OUI-67730", "\nThe following Oracle Home(s) have opatch version lower than the expected version {0}:\n" },
    { "OUI-67731", "\nSome of the Oracle Home(s) do not pass the Minimum OPatch Version requirement mentioned by the patch.\n" },
    { "OUI-67732", "\nAll of the Oracle Home(s) pass the Minimum OPatch Version requirement.\n" },
    { "OUI-67733", "\nSome of the Oracle Home(s) do not pass the expected version requirement mentioned by the -v2c option.\n" },
    { "OUI-67734", "\nYour OPatch version may not be the latest, please download latest OPatch from My Oracle Support.\n" },
    { "OUI-67735", "\nInventory check failed: Patch ID {0} is NOT registered in Oracle Home \"{1}\" inventory."},
    { "OUI-67736", "\nThe specified patch location \"{0}\" is invalid."},
    { "OUI-67964", "As the \"{0}\" user on the host \"{1}\", please run the following commands:"} ,
    { "OUI-68001", "\nError unmarshaling the provided xml files. Check to make sure they are valid xml files that were generated by the 'lsinv -xml'" +
            "command" },
    { "OUI-68002", "\nError in calculating the difference between the xml files." },
    { "OUI-68009", 
    	"\nCollected system infomation\n\n"+
    	"Grid    Home    location : {0}\n"+ 
    	"Grid infrastructure type : {1}\n" + 
    	"Clusterware  stack is up : {2}\n"+
    	"Cluster            nodes : {3}\n" + 
    	"Oracle  Home  is  shared : {4}"} ,
    
     //oracle home validation
    { "OUI-68012", "Oracle Home existence validation failed: \n{0}" },           
    { "OUI-68013", "File propagation failed: \n{0}" }, 
    { "OUI-68010" , "\nClusterware stack is down, OPatch will skip patch files propagation to remote nodes." +
                                                          " You can try any one of following options if you want to finish the propagation : \n" +			 
                                                          " 1) Please invoke '''opatch util updateremotenodes''' command to {0} patch on the remote nodes with" +
                                                          " -remote_nodes <node list> option. For more details, please check '''opatch util updateRemoteNodes -help'''\n" +
                                                          " 2) Please {1} this patch and retry {0} with stack up. " +
														  "You can start the stack by command \"{2}\"\n"},

    { "OUI-68014", "\nOPatch was not able to restore the patches inventory to the state prior to patching operation.\n" +
    		"Please check log file for more details. Please contact Oracle Support." },          

    { "OUI-68015", 
                "\nThere is an error with library regeneration, please refer to the log file for details. OPatch will continue applying the patch." },
                  
    { "OUI-68016", 
               "\nThere is an error with library regeneration, please refer to the log file for details. OPatch will continue rolling back the patch." },

    { "OUI-68017", 
               " Library regeneration is not needed." },

    { "OUI-68018", 
               " Getting list of libraries to regenerate." },   
               
    { "OUI-68019", 
                " {0} needs to be regenerated." },     

    { "OUI-67209", 
                "Library regeneration restore failed. \n" +
                "OPatch was not able to restore Oracle Home to the state prior to patching operation.\n" +
                "Please check log file for more details. Please contact Oracle Support." },
               
    { "OUI-68020", "OPatch Automation Tool\n{0}.\n"},  
      
   {"OUI-68027"  ,
   		"\nOPatch cannot continue because it would not be able to load OUI platform dependent library from the directory \"{0}\". " +
   		"The directory does not exist in the Oracle home.\n" +
   		"This could be due to the following reasons.\n" +
   		"(1) Incompatible usage of 'java' with OUI (32/64 bit).\n" +
   		"(2) Wrong 32-bit Oracle Home installation in 64-bit environment (or) vice-versa.\n" +
   		"Please contact Oracle support for more details."  },
   		
    { "OUI-68021", "OPatchauto version : {0}\nOUI version        : {1}\nRunning from       : {2}\n"},    
    { "OUI-68061" , "This OPatch version < {0} > doesn''t work with the online patch format given under {1} "}, 
                       			
    { "OUI-68062", "It is not a valid online patch:\n{0}" },
    { "OUI-67739", "Please Use command \"$ORACLE_HOME/oui/bin/viewInventory.sh|cmd\"\nto list products in this home. "} ,
    { "OUI-67738" ,
           "\nYou are calling OPatch with -skip_duplicate and/or -skip_subset. These 2 CLI options are deprecated because the features are built-in"
                  + ", so there is no need to call OPatch with those options."
                  + " Please remove those options."},
    { "OUI-68200" ,
    	"\nOPatch cannot run 2-phase patching in the environment that is not CAS-enabled."},
    		
    { "OUI-68201"  ,
        "\nOPatch has not executed phase-one or phase_one result becomes invalid, please run phase-one first. "},
    		
    { "OUI-68202" ,
    	"\nOPatch has executed phase-one for different set of patches, please rerun phase-one with specified patches. "},
    		
    { "OUI-68203",
    	"\nOPatch has executed phase-one for user-specified patches, please proceed to phase-two. "},
    		
    { "OUI-68204",
    	"\nOPatch will not proceed with phase-two. This could be due to the following reasons:\n" +
    	"   (1) OPatch does not run phase-one, or phase-one result becomes invalid.\n" +
    	"   (2) OPatch phase-one failed with no patches to continue. \n" +
    	"   (3) OPatch phase-one completed with warnings because all incoming patches are no-op. " },
    		
    { "OUI-68205",
    	"\nOPatch/CAS does not support custom scripts, skip running the init/pre/post scripts. "},
    		
    { "OUI-68206",
    	"\nOPatch/CAS does not support custom scripts, please run the command with -allow.patch.script.execution option. " }
    		
    		
    };
}
