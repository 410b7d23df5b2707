/*
 * Prepares each not-yet-handled application directory of a patch for sparse copy before the patch
 * files are copied in. For each directory it builds a SparseCopyContext from the latest-ptr- and
 * prior-ptr- pointer files found there. It also creates the directory named after the patch's
 * application version and, when that differs from the current version directory, seeds it with a
 * copy of the current one. The contexts are appended to the caller's list, the kind of list the
 * post action iterates to delete old directories and replace pointers. Version directory names are
 * recovered by stripping the pointer prefixes from file names.
 */
package oracle.opatch;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import oracle.opatch.opatchlogger.OLogger;

/**
 * run customized actions before all files copied into the extracted location
 * 1. Create an instance context of the SparseCopyContext. The context will contain the locations of the <app-dir>, <latest-app-ptr-file>, <prior-app-ptr-file>, the <old-app-ver-dir>, the <new-app-ver-dir>, and the <current-app-ver-dir>. 
 * 2. Copy the files of the <current-app-ver-dir> to the <new-app-ver-dir>. 
 */

public class SparseCopyPreCustomizedAction implements ICustomizedActions {
	/**
	 * Caller-supplied list that run appends to; entries are added here, never removed.
	 */
	private List<SparseCopyContext> sccs;
	private String oracleHomePath;
	
	// pObject has the <application-version> we want to check
	private PatchObject pObject;
	
	/**
	 * Application directories still to prepare; any directory of the patch not in this set is
	 * skipped as already prepared.
	 */
	private Set<String> leftAppDirs;
	
	public SparseCopyPreCustomizedAction(List<SparseCopyContext> sccs, String oracleHomePath, PatchObject pObject, Set<String> leftAppDirs) {
		this.sccs = sccs;
		this.oracleHomePath = oracleHomePath;
		this.pObject = pObject;
		this.leftAppDirs = leftAppDirs;
	}
		
	@Override
	public ICustomizedActionResults run() {
		OLogger.justlog(OLogger.INFO, "ENTERING METHOD: SparseCopyPreCustomizedAction::run()");
		ArrayList<String> appDirs = pObject.getApplicationDirs();
		for (String appDir : appDirs) {
			if (!leftAppDirs.contains(appDir)) {
				OLogger.printlnOnLog(MessageFormat.format("The application directory {0} has been prepared", appDir));
				continue;
			}
			OLogger.printlnOnLog(MessageFormat.format("prepare for the application directory {0}", appDir));
			SparseCopyContext scc = new SparseCopyContext();
			scc.setApplicationDir(appDir);
			// A context without a first version directory is stored with only the directory and
			// this flag set, so the post action skips it.
			boolean isFirstAppVerDirExist = checkFirstAppVerDirExist(appDir);
			scc.setFirstAppVerDirExist(isFirstAppVerDirExist);
			if (!isFirstAppVerDirExist) {
				sccs.add(scc);
				continue;
			}
			// Copies the patch's delete-old-directory choice into the context for the post action.
			scc.setDeleteOldDirectory(pObject.isDeleteOldDirectory());
			OLogger.printlnOnLog(MessageFormat.format("The flag DELETE_OLD_DIRECTORY is set to {0}", scc.isDeleteOldDirectory()));
						
			File latestAppPtrFile = getLatestAppPtrFile(oracleHomePath, appDir);		
			if (latestAppPtrFile != null) {
				OLogger.printlnOnLog(MessageFormat.format("The Latest pointer file is: {0}", latestAppPtrFile.getAbsolutePath()));
				scc.setLatestAppPtrFile(latestAppPtrFile);
			}
			
			File priorAppPtrFile = getPriorAppPtrFile(oracleHomePath, appDir); 
			if (priorAppPtrFile != null) {
				OLogger.printlnOnLog(MessageFormat.format("The prior pointer file is: {0}", priorAppPtrFile.getAbsolutePath()));
				scc.setPriorAppPtrFile(priorAppPtrFile);
			}
			
			// The old directory is derived from the prior pointer, so it stays null when no prior
			// pointer exists.
			File oldAppVerDir = getOldAppVerDir(appDir);
			if (oldAppVerDir != null) {
				OLogger.printlnOnLog(MessageFormat.format("The old application version directory is: {0}", oldAppVerDir.getAbsolutePath()));
				scc.setOldAppVerDir(oldAppVerDir);
			}
			
			// The new version directory is named by the patch's application version, e.g. version
			// v2 for application directory app gives <home>/app/v2.
			File newAppVerFromPatchDir = getNewAppVerFromPatchDir(appDir);
			OLogger.printlnOnLog(MessageFormat.format("The new application version directory is: {0}", newAppVerFromPatchDir.getAbsolutePath()));
			try {
				if (!newAppVerFromPatchDir.exists()) {
					// mkdir creates only the last path level, so the application directory must
					// already exist.
					newAppVerFromPatchDir.mkdir();
				}
			} catch (Exception e) {
				throw new RuntimeException("OPatch failed to create new application version directory " + newAppVerFromPatchDir.getAbsolutePath());
			}
			scc.setNewAppVerFromPatchDir(newAppVerFromPatchDir);
			
			// The current directory comes from the latest pointer's name; if there is no pointer
			// or no such directory, the new directory stands in as current, which makes the copy
			// below skip.
			File currentAppVerDir = getCurrentAppVerDir(appDir);
			if (currentAppVerDir != null && currentAppVerDir.exists()) {
				OLogger.printlnOnLog(MessageFormat.format("The current application version directory is: {0}", currentAppVerDir.getAbsolutePath()));
				scc.setCurrentAppVerDir(currentAppVerDir);
			} else {
				// the current directory doesn't exist, so set the current directory as the new directory 
				scc.setCurrentAppVerDir(newAppVerFromPatchDir);
			}
			
			// File.equals compares pathnames, so when the latest pointer already names the patch's
			// version, e.g. latest-ptr-v2 with version v2, nothing is copied and the post action
			// leaves the prior pointer alone.
			if (!scc.getCurrentAppVerDir().equals(scc.getNewAppVerFromPatchDir())) {
				// copy files from the current application version directory to the version directory extracted from the patch
				copyFilesCurrentAppToNewAppVer(currentAppVerDir, newAppVerFromPatchDir, scc);		
				OLogger.printlnOnLog(MessageFormat.format("copied {0} to {1}", currentAppVerDir.getAbsolutePath(), newAppVerFromPatchDir.getAbsolutePath()));
			}
			sccs.add(scc);
		}
		// Returns no results; the output is the contexts added to sccs.
		return null;
	}
	
	private File getOldAppVerDir(String appDir) {
		OLogger.justlog(OLogger.INFO, "getOldAppVerDir::get the old application version directory");
		File priorAppPtrFile = getPriorAppPtrFile(oracleHomePath, appDir);
		if (priorAppPtrFile != null) {
			String priorAppPtrFileName = getPriorAppPtrFile(oracleHomePath, appDir).getName();
			// Strips the ten-character prefix, e.g. prior-ptr-v1 gives v1, which is then resolved
			// under the application directory.
			String oldAppVerDirName = priorAppPtrFileName.substring("prior-ptr-".length());
			String oldAppVerDir = oracleHomePath + File.separator + appDir + File.separator + oldAppVerDirName;
			return new File(oldAppVerDir);
		}
		return null;
	}
	
	private File getCurrentAppVerDir(String appDir) {
		OLogger.justlog(OLogger.INFO, "getCurrentAppVerDir::get the current application version directory");
		File latestAppPtrFile = getLatestAppPtrFile(oracleHomePath, appDir);
		if (latestAppPtrFile != null) {
			String latestAppPtrFileName = latestAppPtrFile.getName();
			// Strips latest-ptr-, e.g. latest-ptr-v1 gives <home>/<appDir>/v1.
			String currentAppVerDirName = latestAppPtrFileName.substring("latest-ptr-".length());
			String currentAppVerDir = oracleHomePath + File.separator + appDir + File.separator + currentAppVerDirName;
			return new File(currentAppVerDir);
		}
		return null;
	}
	
	private File getNewAppVerFromPatchDir(String appDir) {
		OLogger.justlog(OLogger.INFO, "getNewAppVerFromPatchDir::get the new application version directory");
		String newAppDir = oracleHomePath + File.separator + appDir + File.separator + pObject.getApplicationVersion(); 
		return new File(newAppDir);		
	}
	
	/**
	 * Which file is chosen among several prior-ptr- files is decided by
	 * OPatchEnv.getLatestFileWtihStartString; callers here treat null as none found.
	 */
	private File getPriorAppPtrFile(String oracleHomePath, String appDir) { 
		OLogger.justlog(OLogger.INFO, "getPriorAppPtrFile::get the prior application pointer file");
		String priorAppPtrFileStartString = "prior-ptr-";
		return OPatchEnv.getLatestFileWtihStartString(oracleHomePath, 
				appDir, priorAppPtrFileStartString);
	}
	
	private File getLatestAppPtrFile(String oracleHomePath, String appDir) {
		OLogger.justlog(OLogger.INFO, "getLatestAppPtrFile::get the latest application pointer file");
		String latestAppPtrFileStartString = "latest-ptr-";
		return OPatchEnv.getLatestFileWtihStartString(oracleHomePath, 
				appDir, latestAppPtrFileStartString);
	}
		
	/**
	 * Any copy failure is rethrown unchecked, with both paths taken from the context, which at
	 * this point holds the same directories as the arguments.
	 */
	private void copyFilesCurrentAppToNewAppVer(File currentAppVerDir, File newAppVerDir, SparseCopyContext scc) {
		OLogger.justlog(OLogger.INFO, "copyFilesCurrentAppToNewAppVer::copy files from the current application version directory to the new application version directory");
		try {
			SystemCall.copyRecurse(currentAppVerDir, newAppVerDir, true);
		} catch (Exception e) {
			throw new RuntimeException(
					MessageFormat.format("OPatch failed to copy files from {0} to {1}", 
							scc.getCurrentAppVerDir().getAbsolutePath(), scc.getNewAppVerFromPatchDir().getAbsolutePath()));
		}
	}
	
	// check whether it's the first patching
	private boolean checkFirstAppVerDirExist(String appDir) {
		// A patch with no application directories is not treated as sparse copy, and the method
		// returns false.
		boolean isSparseCopyType = pObject.getApplicationDirs().size() > 0;
		if (isSparseCopyType) {
			OLogger.justlog(OLogger.INFO, "ENTERING METHOD: PatchObject::checkFirstAppVerDirExist()");
			// if application directory doesn't exist, it's the first patching.
			File appFile = new File(OPatchEnv.getOracleHome() + File.separator + appDir);
			OLogger.printlnOnLog("The application location is " + appFile.getAbsolutePath());
			// A missing application directory returns true, so the caller goes on to build a full
			// context for it. An existing directory returns true only when its latest pointer
			// names an existing version directory, e.g. latest-ptr-v1 requires <home>/app/v1.
			if (appFile.exists()) {
				File latestPointerFile = OPatchEnv.getLatestFileWtihStartString(OPatchEnv.getOracleHome(), appDir, 
						"latest-ptr-");
				if (latestPointerFile != null && latestPointerFile.exists()) {
					OLogger.printlnOnLog("The latest pointer file is in " + latestPointerFile.getAbsolutePath());
					String fileName = latestPointerFile.getName();
					String firstAppVerDirName = fileName.substring("latest-ptr-".length());
					File firstAppVerFile = new File(appFile.getAbsolutePath() + File.separator + firstAppVerDirName);
					OLogger.printlnOnLog("The location of the first version directory is " + firstAppVerFile.getAbsolutePath());
					if (firstAppVerFile.exists()) {
						OLogger.printlnOnLog("The first application version directory exists.");
						return true;
					} else {			
						OLogger.printlnOnLog("The first application version directory doesn't exist.");
						return false;
					}
				} else {
					OLogger.printlnOnLog("The latest pointer file doesn't exists.");
					return false;
				}
			} else {
				OLogger.printlnOnLog("The application directory doesn't exist.");
				return true;
			}
		}
		return false;
	}
}
