/*
 * Finishes a sparse-copy patch for each prepared application directory once the patch files are in
 * place. For each one it may delete the old version directory, replaces the prior and latest
 * pointer files, and reports each removed path relative to the Oracle home. It reads
 * SparseCopyContext entries whose pointer files and version directories were already resolved.
 * Entries flagged as having no first version directory are skipped. run drives the work per
 * context: listDirectory runs before deleteOldAppVerDir, then deleteAndCreatePriorAppPtrFile, then
 * deleteAndCreateLatestAppPtrFile, and the collected remove list is returned.
 */
package oracle.opatch;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.opatch.opatchlogger.OLogger;

/**
 * run customized actions after all files have been copied into <app-dir>
 * 1. Get the <new-app-ver-dir> with the <application-version> from the patch metadata. Prepare to delete old <app-ver-dir> if exists.
 * 2. Maintain the pointer files. The <latest-app-ptr-file> for the new <app-ver> is always available.
 */

public class SparseCopyPostCustomizedAction implements ICustomizedActions {

	/**
	 * Contexts to finish, one per application directory; run reads this list but never modifies
	 * it.
	 */
	private List<SparseCopyContext> sccs;
	/**
	 * Prefix stripped, together with one separator character, from absolute paths to build the
	 * relative paths in the remove list, so every handled file must lie under it.
	 */
	private String oracleHomePath;
	
	// pObject has the <application-version> we want to check
	private PatchObject pObject;
	
	public SparseCopyPostCustomizedAction(List<SparseCopyContext> sccs, String oracleHomePath, PatchObject pObject) {
		this.sccs = sccs;
		this.oracleHomePath = oracleHomePath;
		this.pObject = pObject;
	}
		
	@Override
	public ICustomizedActionResults run() {
		OLogger.justlog(OLogger.INFO, "ENTERING METHOD: SparseCopyPostCustomizedAction::run()");
		List<String> removeList = new ArrayList<String>();
		
		for (SparseCopyContext scc : sccs) {
			// Contexts marked as having no first version directory carry no pointer or version
			// data, so nothing is deleted or replaced for them.
			if (!scc.isFirstAppVerDirExist()) {
				continue;
			}
			// delete old application version directory
			File oldAppVerFile = scc.getOldAppVerDir();
			// Deletion needs a known old directory, the context's delete flag and an existing
			// directory; if any of these is missing the old directory stays and nothing from it is
			// listed for removal.
			if (oldAppVerFile != null && scc.isDeleteOldDirectory() && oldAppVerFile.exists()) {
				OLogger.printlnOnLog(MessageFormat.format("Delete old aplication version file: {0}", oldAppVerFile.getAbsolutePath()));
				// collect the directory and everything in it before deleting, so they can be added to removeList
				String oldAppVerDir = oldAppVerFile.getAbsolutePath();
				// Strips the Oracle home and the following separator, e.g. home /u01/oh and path
				// /u01/oh/app/v1 give app/v1; here it is used only for logging.
				String relativeOldAppVerDir = oldAppVerDir.substring(oracleHomePath.length() + 1);
				List<File> allFileInOldAppDir = new ArrayList<File>();
				// Listing must run before deletion, because afterwards the tree is gone; the list
				// starts with the directory itself, then its contents depth first.
				listDirectory(oldAppVerFile, allFileInOldAppDir);
				boolean removeFlag = deleteOldAppVerDir(oldAppVerFile, scc);
				// Only a real deletion adds entries; a skipped working directory or a caught
				// failure leaves the remove list unchanged.
				if (removeFlag) {
					OLogger.printlnOnLog(MessageFormat.format("Add all the files in old aplication version file to remove list: {0}", relativeOldAppVerDir));
					for (File file : allFileInOldAppDir) {
						String relativePath = file.getAbsolutePath().substring(oracleHomePath.length() + 1);
						OLogger.printlnOnLog(MessageFormat.format("Add file {0} to remove list", relativePath));
						removeList.add(relativePath);
					}
				} 
			}
			
			// if current app directory is not new app directory, the prior pointer file is replaced
			// delete old prior pointer file, create a new prior-ptr-{current-app-timestamp} based on latest pointer file
			if (scc.getCurrentAppVerDir() == null ? scc.getNewAppVerFromPatchDir() != null : !scc.getCurrentAppVerDir().equals(scc.getNewAppVerFromPatchDir())) {
				File oldPriorAppPtrFile = scc.getPriorAppPtrFile();
				// The old prior pointer is read before this call, because the call deletes it and
				// creates a replacement named after the current version directory.
				File newPriorAppPtrFile = deleteAndCreatePriorAppPtrFile(scc);
				if (oldPriorAppPtrFile != null) {
					OLogger.printlnOnLog(MessageFormat.format("The old prior pointer file is: {0}", oldPriorAppPtrFile.getAbsolutePath()));
					removeList.add(oldPriorAppPtrFile.getAbsolutePath().substring(oracleHomePath.length() + 1));
				}
				if (newPriorAppPtrFile != null) {
					OLogger.printlnOnLog(MessageFormat.format("The new prior pointer file is: {0}", newPriorAppPtrFile.getAbsolutePath()));
				}
			}
			
			// delete old latest-ptr-{old-app-timestamp} file and create a new latest-ptr-{new-app-timestamp} file
			File oldLatestAppPtrFile = scc.getLatestAppPtrFile();
			// The latest pointer is replaced for every context that has a first version directory,
			// whatever the branches above did, and the returned file is never null because the
			// method either returns a File or throws.
			File newLatestAppPtrFile = deleteAndCreateLatestAppPtrFile(scc);
			if (oldLatestAppPtrFile != null) {
				OLogger.printlnOnLog(MessageFormat.format("The old latest pointer file is: {0}", oldLatestAppPtrFile.getAbsolutePath()));
				OLogger.printlnOnLog(MessageFormat.format("The new latest pointer file is: {0}", newLatestAppPtrFile.getAbsolutePath()));
				// Only the old latest pointer goes into the remove list; the new pointer files are
				// not reported.
				removeList.add(oldLatestAppPtrFile.getAbsolutePath().substring(oracleHomePath.length() + 1));
			} else {
				OLogger.printlnOnLog(MessageFormat.format("The new latest pointer file is: {0}", newLatestAppPtrFile.getAbsolutePath()));
			}
		}
		
		// Only the remove list is filled; the first argument is null.
		return new CustomizedActionResults(null, removeList);
	}
	
	private boolean deleteOldAppVerDir(File oldAppVerDir, SparseCopyContext scc) {
		OLogger.justlog(OLogger.INFO, "deleteOldAppVerDir::delete old application version directory");
		String oldAppVerPath = oldAppVerDir.getAbsolutePath();
		String relativeOldAppVerPath = oldAppVerPath.substring(oracleHomePath.length() + 1);
		
		try {
			// Refuses to delete the directory registered as the application's working directory,
			// judged by its path relative to the Oracle home.
			if (!oldAppVerDir.exists() || isWorkingDir(relativeOldAppVerPath, scc)) {
				return false;
			} else {
				SystemCall.deleteRecurse(oldAppVerDir, true);
				return true;
			}
		} catch (Exception e) {
			OLogger.println("OPatch failed to remove old application version directory " + oldAppVerPath);
			return false;
		}
	}
	
	/**
	 * Looks up the working directory registered for this context's application directory and
	 * compares it as a string with the relative path; a missing entry yields null and so false.
	 * Spelling must match exactly, e.g. app/v1 and app/v1/ differ.
	 */
	public boolean isWorkingDir(String relativePath, SparseCopyContext scc) {
		Map<String, String> workingDirs = OPatchEnv.getApplicationWorkingDirectory();
		String relativeWorkingDir = workingDirs.get(scc.getApplicationDir());
		OLogger.printlnOnLog(MessageFormat.format(
				"isWorkingDir::compare the relative path of old application version directory {0} with working directory {1}", 
				relativePath, relativeWorkingDir));
		if (relativePath.equals(relativeWorkingDir)) {
			return true;
		}
		return false;
	}
	
	private File deleteAndCreatePriorAppPtrFile(SparseCopyContext scc) {
		OLogger.justlog(OLogger.INFO, "deleteAndCreatePriorAppPtrFile::Delete <prior-app-ptr-file> pointer file, and create a new one using the unique patchid and date-timestamp extracted from the <latest-app-ptr-file>");
		File priorAppPtrFile = scc.getPriorAppPtrFile();
		// Removes the existing prior pointer, if any, before creating its replacement.
		if (priorAppPtrFile != null && priorAppPtrFile.exists()) {
			try {
				priorAppPtrFile.delete();
			} catch (Exception e) {
				throw new RuntimeException("OPatch failed to delete prior application pointer file " + priorAppPtrFile.getAbsolutePath());
			}
		}
		// Names the new prior pointer after the current version directory, e.g. current
		// /u01/oh/app/v1 gives prior-ptr-v1; the pre action strips this prefix to find the old
		// directory. Requires a non-null current directory.
		String fileName = "prior-ptr-" + scc.getCurrentAppVerDir().getName();
		// The pointer sits directly in the application directory, beside the version directories.
		priorAppPtrFile = new File(oracleHomePath + File.separator + scc.getApplicationDir() + File.separator + fileName);
		try {
			if (!priorAppPtrFile.exists()) {
				priorAppPtrFile.createNewFile();
			}
		} catch (Exception e) {
			throw new RuntimeException("OPatch failed to create prior application pointer file " + priorAppPtrFile.getAbsolutePath());
		}
		return priorAppPtrFile;
	}
	
	private File deleteAndCreateLatestAppPtrFile(SparseCopyContext scc) {
		OLogger.justlog(OLogger.INFO, "deleteAndCreateLatestAppPtrFile::Delete the <latest-app-ptr-file> pointer file, create a new <latest-app-ptr-file> pointer file with the newly generated unique patchid and date-timestamp corresponding to the new-app-ver-from-patch-dir> directory");
		File latestAppPtrFile = scc.getLatestAppPtrFile();
		if (latestAppPtrFile != null && latestAppPtrFile.exists()) {
			try {
				latestAppPtrFile.delete();
			} catch (Exception e) {
				throw new RuntimeException("OPatch failed to delete latest application pointer file " + latestAppPtrFile.getAbsolutePath());
			}
		}
		// Names the new latest pointer after the patch's application version, the same name the
		// pre action gives the new version directory, e.g. version v2 gives latest-ptr-v2, which
		// points at app/v2.
		String fileName = "latest-ptr-" + this.pObject.getApplicationVersion();
		latestAppPtrFile = new File(oracleHomePath + File.separator + scc.getApplicationDir() + File.separator + fileName);
		try {
			if (!latestAppPtrFile.exists()) {
				latestAppPtrFile.createNewFile();
			}
		} catch (Exception e) {
			throw new RuntimeException("OPatch failed to create latest application pointer file " + latestAppPtrFile.getAbsolutePath());
		}
		return latestAppPtrFile;
	}
	
    /**
     * Appends dir and, for directories, every entry beneath it recursively, parents before
     * children; a path that does not exist is only logged and adds nothing.
     */
    public void listDirectory(File dir, List<File> list) {
        if (!dir.exists()) {
        	OLogger.printlnOnLog("File " + dir.getAbsolutePath() + " doesn't exist.");
        } else if (dir.isFile()) {
            dir.getAbsolutePath();
            list.add(dir);
        } else {
            list.add(dir);
            File[] files = dir.listFiles();
            for (int i = 0; i < files.length; i++) {
                listDirectory(files[i], list);
            }
        }
    }
}
