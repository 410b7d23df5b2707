/*
 * Runs two-phase apply and rollback of patches on one home, and each phase refuses to start unless
 * the CAS feature is supported. Apply phase one writes the requested patch locations to a
 * worksheet, lets an analysis report choose which patches to apply and which to roll back, and
 * passes both loaded arrays to a two-phase prepare. Rollback phase one loads the given ids and
 * prepares them. Each phase two only commits. The loaded arrays are fields, so state carries from
 * one call to the next on the same instance, and every phase ends by cleaning up CAS in a finally
 * block.
 */
package oracle.opatch.opatchsdkv2impl;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import oracle.opatch.OPatchACL;
import oracle.opatch.OPatchCASOracleHome;
import oracle.opatch.OPatchEnv;
import oracle.opatch.OPatchOverCAS;
import oracle.opatch.OPatchSessionHelper;
import oracle.opatch.OUIReplacer;
import oracle.opatch.PatchObject;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchprereq.ProcessFileVersions;
import oracle.opatch.opatchsdk.FailedPrereqException;
import oracle.opatch.opatchsdk.IAnalysisReport;
import oracle.opatch.opatchsdk.OPatchContext;
import oracle.opatch.opatchsdk.OPatchException;
import oracle.opatch.opatchsdk.OPatchNApplyOptions;
import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatch.opatchsdk.OPatchTarget;
import oracle.opatch.opatchsdkv2.IPatch;
import oracle.opatch.opatchsdkv2.IReadWriteSession;
import oracle.opatch.opatchsdkv2.ce.OperationConfiguration;
import oracle.opatch.opatchutil.OPatchUtilHelper;
import oracle.opatch.ops.Feature;
import oracle.opatch.ops.OPS;
import oracle.opatch.twophase.TwoPhasePatching;

/**
 * opCfg and getWorkSheetPath come from the parent ReadSession.
 */
public class ReadWriteSession extends ReadSession implements IReadWriteSession {

	/**
	 * Fixed at construction and used for every patch load, history entry and CAS call.
	 */
	private String oracleHomePath = null;
	/**
	 * Null until analyze fills it, and reset to null after an apply commit succeeds.
	 */
	private PatchObject[] applyPatches = null;
	/**
	 * Replaced by each phase one, either by rollback loading or by analyze.
	 */
	private PatchObject[] rollbackPatches = null;
	/**
	 * Makes initialize run its body once per session, however many phases call it.
	 */
	private boolean init = false;
	private OPatchCASOracleHome coh;

	public ReadWriteSession(OperationConfiguration cfg) {
		super(cfg);
		oracleHomePath = opCfg.getOracleHomePath().toString();
	}

	/**
	 * Every phase calls this before its CAS work, and it copies PATH into the system property
	 * OPatch.PATH.
	 */
	private void initialize() {
		if (init) {
			return;
		}
		coh = new OPatchCASOracleHome(oracleHomePath, ".cas");
		System.setProperty("OPatch.PATH", OUIReplacer.getEnv("PATH"));
		init = true;
	}

	/**
	 * Loads each id as an installed patch under the rollback session name, orders the set on
	 * overlay and prepares it. Every failure after the input checks is rethrown as a
	 * RuntimeException, checked ones included.
	 */
	public void nRollbackPhaseOne(List<IPatch> poh) throws OPatchException {
		OLogger.justlog(OLogger.INFO, "ENTERING METHOD: nRollbackPhaseOne");

		/* Only CAS HOME could use this feature */
		if (!OPS.INSTANCE.getSupportServices().isSupport(Feature.CAS)) {
			StringBuffer tBuff = new StringBuffer("OPatch cannot run 2-phase patching");
			tBuff.append(" in the environment that is not CAS-enabled. ");
			OLogger.println(tBuff.toString());
			throw new RuntimeException(tBuff.toString());
		}
		// The history entry is written before the null or empty check, so a rejected call still
		// leaves a history line.
		String workSheetLoc = getWorkSheetPath();
		updateHistoryFile("OPatchSDKV2::nRollbackPhaseOne -phBaseFile" + workSheetLoc);
		if (null == poh || poh.isEmpty()) {
			throw new RuntimeException("OPatchSDKV2:: Input IPatch list cannot be null. ");
		}
		try {

			OLogger.printlnOnLogAndVerbose(
					"OPatchSDKV2::nRollbackPhaseOne:: Get worksheetloc for incoming patches from " + workSheetLoc);
			initialize();

			TwoPhasePatching tp = new TwoPhasePatching();
			// Slot i holds the patch for poh.get(i) until the overlay sort reorders the array.
			rollbackPatches = new PatchObject[poh.size()];
			for (int i = 0; i < poh.size(); i++) {
				rollbackPatches[i] = OPatchUtilHelper.loadAndInitPatchObject(OPatchEnv.getNRollbackSessionName(),
						oracleHomePath, poh.get(i).getPatchId());
			}

			// sort patches based on overlay
			rollbackPatches = OPatchSessionHelper.sortOnOverlay(rollbackPatches, false);

			OPatchOverCAS.INSTANCE.initializeCAS(oracleHomePath);
			// applyPatches is what an earlier nApplyPhaseOne left on this session and its phase two
			// did not commit, or null. Rollback is therefore prepared together with any pending
			// apply set.
			tp.prepare(rollbackPatches, applyPatches);
			OLogger.justlog(OLogger.INFO, "Finished OPatch/CAS NRollback phase1.");
		} catch (Throwable t) {
			// Only the message is kept, with no cause, but the original stack trace is copied so
			// logs point at the real throw site.
			RuntimeException re = new RuntimeException(t.getMessage());
			re.setStackTrace(t.getStackTrace());
			throw re;
		} finally {
			// Runs even when the failure came before initializeCAS was reached.
			OPatchOverCAS.INSTANCE.cleanupCAS();
		}
		OLogger.justlog(OLogger.INFO, "EXITING METHOD: nRollbackPhaseOne");
	}

	/**
	 * commit takes no arguments on a fresh instance, so what it commits is held outside this
	 * object, and this method reads neither patch array.
	 */
	public void nRollbackPhaseTwo() throws OPatchException {
		OLogger.justlog(OLogger.INFO, "ENTERING METHOD: nRollbackPhaseTwo");

		/* Only CAS HOME could use this feature */
		if (!OPS.INSTANCE.getSupportServices().isSupport(Feature.CAS)) {
			StringBuffer tBuff = new StringBuffer("OPatch cannot run 2-phase patching");
			tBuff.append(" in the environment that is not CAS-enabled. ");
			OLogger.println(tBuff.toString());
			throw new RuntimeException(tBuff.toString());
		}

		updateHistoryFile("OPatchSDKV2::nRollbackPhaseTwo");
		try {
			initialize();

			OLogger.printlnOnLogAndVerbose("OPatchSDKV2::nRollbackPhaseTwo");

			TwoPhasePatching tp = new TwoPhasePatching();
			OPatchOverCAS.INSTANCE.initializeCAS(oracleHomePath);
			tp.commit();
		} catch (Throwable t) {
			RuntimeException re = new RuntimeException(t.getMessage());
			re.setStackTrace(t.getStackTrace());
			throw re;
		} finally {
			OPatchOverCAS.INSTANCE.cleanupCAS();
		}

		OLogger.justlog(OLogger.INFO, "EXITING METHOD: nRollbackPhaseTwo");
	}

	/**
	 * Unlike rollback phase one, this lets the analysis report choose both arrays, so the set
	 * applied can differ from piList.
	 */
	public void nApplyPhaseOne(List<IPatch> piList) throws OPatchException {
		OLogger.justlog(OLogger.INFO, "ENTERING METHOD: nApplyPhaseOne(List<IPatch> piList)");

		/* Only CAS HOME could use this feature */
		if (!OPS.INSTANCE.getSupportServices().isSupport(Feature.CAS)) {
			StringBuffer tBuff = new StringBuffer("OPatch cannot run 2-phase patching");
			tBuff.append(" in the environment that is not CAS-enabled. ");
			OLogger.println(tBuff.toString());
			throw new RuntimeException(tBuff.toString());
		}
		String workSheetLoc = getWorkSheetPath();
		updateHistoryFile("OPatchSDKV2::nApplyPhaseOne -phBaseFile" + workSheetLoc);
		if (null == piList || piList.isEmpty()) {
			throw new RuntimeException("OPatchSDKV2:: Input IPatch list cannot be null. ");
		}
		try {

			OLogger.printlnOnLogAndVerbose(
					"OPatchSDKV2::nApplyPhaseOne:: Get worksheetloc for incoming patches from " + workSheetLoc);
			// The worksheet is overwritten before analysis, so it lists the requested locations
			// even when analysis or prepare then fails.
			writeToWorkSheet(piList, workSheetLoc);

			initialize();

			// analyze fills applyPatches and rollbackPatches for prepare. A prereq or context
			// failure there is thrown, so prepare does not run.
			analyze(piList);
			// Reporting is switched off after the analysis report is built and before prepare
			// runs.
			OPatchEnv.setReport(false);
			TwoPhasePatching tp = new TwoPhasePatching();
			try {
				OLogger.printlnOnLogAndVerbose(
						"OPatchSDKV2::nApplyPhaseOne, start to run TwoPhasePatching.prepare.");
				OPatchOverCAS.INSTANCE.initializeCAS(oracleHomePath);
				tp.prepare(rollbackPatches, applyPatches);
			} catch (Throwable e) {
				// A prepare failure is logged and printed here, then wrapped by the outer catch
				// like any other failure.
				OLogger.printlnOnLog("OPatchSDKV2::nApplyPhaseOne fails");
				e.printStackTrace();
				throw e;
			}
		} catch (Throwable t) {
			RuntimeException re = new RuntimeException(t.getMessage());
			re.setStackTrace(t.getStackTrace());
			throw re;
		} finally {
			OPatchOverCAS.INSTANCE.cleanupCAS();
		}
		OLogger.justlog(OLogger.INFO, "EXITING METHOD: nApplyPhaseOne(List<IPatch> piList)");
	}

	public void nApplyPhaseTwo() throws OPatchException {
		OLogger.justlog(OLogger.INFO, "ENTERING METHOD: nApplyPhaseTwo");

		/* Only CAS HOME could use this feature */
		if (!OPS.INSTANCE.getSupportServices().isSupport(Feature.CAS)) {
			StringBuffer tBuff = new StringBuffer("OPatch cannot run 2-phase patching");
			tBuff.append(" in the environment that is not CAS-enabled. ");
			OLogger.println(tBuff.toString());
			throw new RuntimeException(tBuff.toString());
		}

		updateHistoryFile("OPatchSDKV2::nApplyPhaseTwo");
		try {
			initialize();

			OLogger.printlnOnLogAndVerbose(
					"OPatchSDKV2::nApplyPhaseOne:: invoke prepareTwoPhasePatching(TwoPhaseOperations.NAPPLY)");

			TwoPhasePatching tp = new TwoPhasePatching();
			OPatchOverCAS.INSTANCE.initializeCAS(oracleHomePath);
			tp.commit();
			// the committed set is no longer pending for a later rollback phase one.
			applyPatches = null;
		} catch (Throwable t) {
			RuntimeException re = new RuntimeException(t.getMessage());
			re.setStackTrace(t.getStackTrace());
			throw re;
		} finally {
			// FA two-phase: drop cached file versions and reset the related flags
			if (OPS.INSTANCE.getSupportServices().isSupport(Feature.FA_TWO_PHASE)) {
				OLogger.printlnOnLog(
						"OPatchSDKV2::clean and update cached files after nApplyPhaseTwo completes.");
				ProcessFileVersions proc = new ProcessFileVersions();
				proc.cleanCachedFiles(oracleHomePath);
				OPatchEnv.unsetHashMatch();
				OPatchEnv.unsetFATwoPhase();
			}
			OPatchOverCAS.INSTANCE.cleanupCAS();
		}
		OLogger.justlog(OLogger.INFO, "EXITING METHOD: nApplyPhaseTwo");
	}

	/**
	 * Each IPatch must be this package's Patch, because the cast supplies the raw patch. Anything
	 * else fails with a ClassCastException. For example, if the report lists 2 patches to apply
	 * and 1 to roll back, the arrays get lengths 2 and 1. Apply entries are loaded from their
	 * patch locations, and rollback entries are loaded by id from the home, both under the apply
	 * session name.
	 */
	private void analyze(List<IPatch> pi) {
		OLogger.justlog(OLogger.INFO, "ENTERING METHOD: analyze(List<IPatch> pi");

		try {
			OPatchContext context = OPatchContext.getInstance(opCfg.getOracleHomePath().toString(),
					opCfg.getInvPtr().toString());
			OPatchPatch[] patches = new OPatchPatch[pi.size()];
			OPatchTarget target = new OPatchTarget(context);
			OPatchNApplyOptions options = new OPatchNApplyOptions();
			try {
				try {
					for (int i = 0; i < pi.size(); i++) {
						patches[i] = ((Patch)pi.get(i)).getRaw();
					}
					IAnalysisReport report = target.NApplyReport(patches, options);
					List<OPatchPatch> nAPatches = report.getNApplyPatches();
					List<OPatchPatch> nRPatches = report.getNRollbackPatches();
					applyPatches = new PatchObject[nAPatches.size()];
					rollbackPatches = new PatchObject[nRPatches.size()];
					for (int i = 0; i < nAPatches.size(); i++) {
						applyPatches[i] = OPatchUtilHelper.loadAndInitPatchObject(
								OPatchEnv.getNApplySessionName(),
								nAPatches.get(i).getPatchLocation());
					}
					for (int i = 0; i < nRPatches.size(); i++) {
						rollbackPatches[i] = OPatchUtilHelper.loadAndInitPatchObject(
								OPatchEnv.getNApplySessionName(), oracleHomePath,
								nRPatches.get(i).getPatchId());
					}

					OLogger.printlnOnLog("analyze: there are " + applyPatches.length
							+ " apply patches and " + rollbackPatches.length
							+ " rollback patches");

				} catch (FailedPrereqException e) {
					e.printStackTrace();
					throw new RuntimeException(e.getMessage(), e);
				}
			} catch (Throwable e) {
				throw e;
			}
		} catch (OPatchException e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage(), e);
		}
		OLogger.justlog(OLogger.INFO, "EXITING METHOD: analyze(List<IPatch> pi");
	}

	/**
	 * Builds the entry, a newline, then a log-file line. For entry "OPatchSDKV2::nApplyPhaseTwo"
	 * this gives "OPatchSDKV2::nApplyPhaseTwo", then "Log File    : " with the path, then two
	 * newlines. If the lookup throws IllegalAccessException, the label is written with no path and
	 * no blank lines.
	 */
	private void updateHistoryFile(String entry) {

		StringBuffer buff = new StringBuffer("Log File    : ");
		try {
			String logfile = OPatchACL.getLogFileNameAndLocation(this, oracleHomePath);
			buff.append(logfile);
			buff.append("\n\n");
		} catch (IllegalAccessException e) {
		}

		OPatchSessionHelper.updateHistoryFile(oracleHomePath, new String[] { entry + "\n" + buff.toString() });
	}

	/**
	 * Truncates the file and writes one patch location per line, in list order.
	 */
	private void writeToWorkSheet(List<IPatch> patchList, String workSheetLoc) throws IOException {
		File wsObj = new File(workSheetLoc);
		FileWriter fw = new FileWriter(wsObj);
		PrintWriter pw = new PrintWriter(fw);
		for (IPatch pi : patchList) {
			pw.println(pi.getLocation().toString());
		}
		pw.flush();
		fw.close();
		pw.close();
	}
}
