/*
 * Applies, rolls back, backs up and verifies changes to entries of jar files that may sit inside
 * other jars, driven by a tree of TreeNode objects in which inner nodes stand for jars and leaves
 * carry a JarAction. Each tree method opens its node's jar as a ZipInputStream, matches each entry
 * against the node's children with foundEntry, and handles the first matching child. A matched
 * leaf is copied, replaced or compared. A matched nested jar is extracted into the scratch work
 * area and processed by a recursive call; for apply and rollback it is then rebuilt under the
 * scratch patched area and written back into the outer jar. The entryExist flag on each child is
 * set during that scan and read afterwards, so that the backup and apply passes can treat children
 * the jar lacks as new entries. Failures are recorded on the JarAction objects and collected into
 * caller-supplied lists, and output is written only when Rules.SystemWrite_continue() returns
 * true.
 */
package oracle.opatch;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import oracle.opatch.JarActionTree.TreeNode;
import oracle.opatch.opatchlogger.OLogger;

/**
 * All members are static; the only state shared between calls is the db buffer and the flags held
 * by the tree nodes that callers pass in.
 */
public class MultiJarUtil {

	/**
	 * Reassigned in the catch blocks of the stream helpers just before it is logged, so it holds
	 * only the text of the latest helper error.
	 */
	static StringBuffer db;
  /**
   * Kind of jar operation, used to decide how failed leaves are marked.
   */
  static class JarOperation {
      /**
       * The constructor is private, so these four are the only instances; getAllLeavesForNode
       * compares them with equals, which this class does not override, so the comparison is by
       * identity.
       */
      public static final JarOperation APPLY = new JarOperation(1);
      public static final JarOperation ROLLBACK = new JarOperation(2);
      public static final JarOperation BACKUPFORROLLBACK = new JarOperation(3);
      public static final JarOperation VERIFY = new JarOperation(4);
      
      /**
       * Numeric code 1 to 4 returned by getValue; the operations in this class are told apart by
       * identity, not by this value.
       */
      private int value;
      
      private JarOperation(int value) {
          this.value = value;
      }
      
      public int getValue() {
          return value;
      }
  }
  
	/**
	 * Compares two jar entry names ignoring case;
	 * on windows, entries separated by '/' and '\' are both accepted.
	 */
  protected static boolean foundEntry(String entryToSearch, String entryName) {
      // Example on Windows: entryToSearch "oracle\a\B.class" and entryName "oracle/a/b.class" fail
      // the first comparison, but they match once backslashes in both have been turned into
      // slashes. On other platforms the same pair does not match, because there only case is
      // ignored.
      if (OPatchEnv.isWindows()) {

          // If entries of target jar are separated by / for example,
          // while the patch is packed using '\', comparison should be successful
          boolean found = entryToSearch.equalsIgnoreCase(entryName);
          if (!found) {
              String converted = entryToSearch.replace('\\', '/');
              entryName = entryName.replace('\\', '/');
              return converted.equalsIgnoreCase(entryName);
          } else {
              return true;
          }
      } else {
          return entryToSearch.equalsIgnoreCase(entryName);
      }
  }

  /**
   * Write entry back. <br /> Copies an entry that is not changed from the parent stream into the
   * patched stream, so that the produced jar keeps all the original entries.
   */
  private static void writeBackEntry(String patchedFile, ZipInputStream parentStream,
      ZipOutputStream patchedStream, ZipEntry parentEntry) throws IOException {
      // parentStream must be positioned at the start of parentEntry's data, right after
      // getNextEntry, because the copy reads from the stream up to the end of the current entry.
      String pName = parentEntry.getName();
      StringBuffer buff = new StringBuffer("Not matched, updating patched file \"");
      buff.append(patchedFile).append("\" using entry \"");
      buff.append(pName).append("\" (write-back)");
      OLogger.debug(buff.toString());
      addOneZipEntryToStreamUsingStream(parentStream, patchedStream, parentEntry);
  }


  /**
   * Closing the output first lets ZipOutputStream write its central directory; each close has its
   * own catch, so a failing close is logged and the other stream is still closed.
   */
  private static void closeStreams(ZipInputStream in, ZipOutputStream out) {
      try {
          out.close();
      } catch (IOException e2) {
          OLogger.printlnOnLog(e2.getMessage());
      }
      try {
          in.close();
      } catch (IOException e2) {
          OLogger.printlnOnLog(e2.getMessage());
      }
  }

  /**
   * ZipInputStream.read returns -1 at the end of the current entry, so the loop copies exactly
   * that one entry into fileName, creating or overwriting it; the caller must have just positioned
   * zin with getNextEntry. Errors are logged and rethrown so that the tree methods can mark the
   * affected leaves.
   */
  private static void writeOneZipEntryToFile(String fileName, ZipInputStream zin) throws IOException {
      byte[] buff = new byte[1024];
      try {
          FileOutputStream fout = new FileOutputStream(fileName);
          int n = 0;
          while ((n = zin.read(buff)) > -1) {
              fout.write(buff, 0, n);
          }
          fout.flush();
          fout.close();
      } catch (IOException e) {
          db = new StringBuffer("Error in writeOneZipEntryToStream(): ").append(e.getMessage());
          OLogger.debug(db);
          throw e;
      }
  }

  /**
   * A fresh ZipEntry carrying only the name and the time is written instead of ze, so the output
   * stream computes the sizes and CRC itself and the data is compressed anew; on Windows
   * "META-INF\MANIFEST.MF" is stored as "META-INF/MANIFEST.MF".
   */
  protected static void addOneZipEntryToStreamUsingStream(ZipInputStream zin, ZipOutputStream zout,
      ZipEntry ze) throws IOException {
      byte[] buff = new byte[1024];
      try {
          String name = ze.getName();
          if (OPatchEnv.isWindows()) {
              name = name.replace('\\', '/');
          }
          ZipEntry newEntry = new ZipEntry(name);
          newEntry.setTime(ze.getTime());
          zout.putNextEntry(newEntry);
          int n = 0;
          while ((n = zin.read(buff)) > -1) {
              zout.write(buff, 0, n);
          }
          zout.flush();
          zout.closeEntry();
      } catch (IOException e) {
          db =
              new StringBuffer("Error in addOneZipEntryToStreamUsingStream(): ").append(
                  e.getMessage());
          OLogger.debug(db);
          throw e;
      }
  }

  /**
   * Writes the whole content of the file named by file as a new entry named after ze; only the
   * name of ze is used, so unlike the stream variant the original time is not carried over.
   */
  protected static void addOneZipEntryToStreamUsingFile(ZipOutputStream zout, String file, ZipEntry ze)
      throws IOException {
      byte[] buff = new byte[1024];

      try {
          File f = new File(file);
          long fl = f.length();
          // File.length() also returns 0 when the file does not exist, so a missing file is
          // skipped in the same way: the caller gets neither an exception nor an entry.
          if (fl <= 0) {

              // empty or missing file: no entry is created for it
              StringBuffer buffer = new StringBuffer("addOneZipEntryToStreamUsingFile()");
              buffer.append(", file is " + file);
              buffer.append(", file has zero-byte len, skip creating an jarentry for it.\n");
              OLogger.debug(buffer);
              return;
          }

          String name = ze.getName();
          if (OPatchEnv.isWindows()) {
              name = name.replace('\\', '/');
          }
          ZipEntry newEntry = new ZipEntry(name);
          zout.putNextEntry(newEntry);
          FileInputStream fin = new FileInputStream(file);

          int n = 0;
          while ((n = fin.read(buff)) > -1) {
              zout.write(buff, 0, n);
          }
          zout.flush();
          zout.closeEntry();
          fin.close();

      } catch (IOException e) {
          db =
              new StringBuffer("Error in addOneZipEntryToStreamUsingFile(): ").append(e.getMessage());
          OLogger.debug(db);
          throw e;
      }
  }

  /**
   * Writes an entry that has a name and no data; the tree methods use it for the folder prefixes
   * returned by getNewDirectoryEntry.
   */
  protected static void addOneZipEntryToStreamUsingDirectory(ZipOutputStream zout, ZipEntry ze)
      throws IOException {
      try {
          String name = ze.getName();
          if (OPatchEnv.isWindows()) {
              name = name.replace('\\', '/');
          }
          ZipEntry newEntry = new ZipEntry(name);
          zout.putNextEntry(newEntry);
          zout.flush();
          zout.closeEntry();
      } catch (IOException e) {
          db =
              new StringBuffer("Error in addOneZipEntryToStreamUsingDirectory(): ").append(
                  e.getMessage());
          OLogger.debug(db);
          throw e;
      }
  }

  /**
   * Any existing destination is deleted before SystemCall.copyFile runs, and a RuntimeException
   * from the copy is turned into an IOException that keeps the message and stack trace, so callers
   * only need to handle IOException.
   */
  protected static void copyFile(String src, String dst) throws IOException {
      try {
          File srcFile = new File(src);
          File dstFile = new File(dst);

          if (dstFile.exists()) {
              dstFile.delete();
          }

          SystemCall.copyFile(srcFile, dstFile);
      } catch (RuntimeException e) {
          e.printStackTrace();
          java.io.IOException ie = new IOException(e.getMessage());
          ie.setStackTrace(e.getStackTrace());
          throw ie;
      }
  }

  /***************************************************************************************************************************************************
   * This method trys to recursively backing up the leaf entries to for rollback directory on the
   * structure of the jar entry tree of the input node.
   * 
   * @param node
   * @param jarIn : like /etc/sysconfig/dbms.jar
   * @param backForRollBackPath
   * @param scratchLocation
   * @param relWorkPath
   * @param failed
   * @throws RuntimeException
   */
  protected static void backUpForRollbackBaseOnJarTree(TreeNode node,
                                                       String jarIn,
                                                       String backForRollBackPath,
                                                       String scratchLocation, String relWorkPath,
                                                       ArrayList failed) throws RuntimeException {
      StringBuffer buff = new StringBuffer("MultiJarUtil::backUpForRollbackBaseOnJarTree() called");
      OLogger.debug(buff.toString());

      // A leaf has no jar to open; leaves are handled while the jar that contains them is scanned,
      // one level up.
      if (node == null || node.isLeaf()) {
          return;
      }

      ArrayList childs = node.getChilds();
      String parentPath = node.getJarPath();
      // relWorkPath grows by the node's jar path at each level. With '/' as File.separator, ""
      // combined with "lib/a.jar" gives "lib/a.jar", and a child "inner.jar" is then extracted to
      // scratchLocation/work/lib/a.jar/inner.jar.
      relWorkPath = combineEntry(relWorkPath, parentPath);
      ZipInputStream targetJarFile = null;

      // prepare all the streams, return if preparation failed.
      ZipEntry entry;
      try {
          File jarFile = new File(jarIn);
          if (!jarFile.exists()) {
              buff =
                  new StringBuffer(
                      "backUpForRollbackBaseOnJarTree() failed. Parent jar file for backing up not exist : \"");
              buff.append(jarIn);
              buff.append("\"");
              throw new IOException(buff.toString());
          }

          // Nothing is written in this pass, so only an input stream is opened.
          targetJarFile = new ZipInputStream(new FileInputStream(jarFile));
          entry = null;
      } catch (IOException e) {
          // None of the entries under node can be read, so every leaf below it is marked as not
          // backed up and added to failed.
          getAllLeavesForNode(node, failed, JarOperation.BACKUPFORROLLBACK, true, e.getMessage());
          OLogger.printlnOnLog(e.getMessage());

          // HERE, RETURN WITHOUT THROWING EXCEPTION, do not affect other node.
          return;
      }

      // For zip entry in jar entry tree, set the appropriate entry exist flag.
      // If so, recurse to lower, otherwise, back to next entry file
      // After loop, the status entry flag will be all set. See below for further processing
      try {
          while ((entry = targetJarFile.getNextEntry()) != null) {
              for (int i = 0; i < childs.size(); i++) {
                  TreeNode curNode = (TreeNode)childs.get(i);
                  // Only the first child whose entry name matches handles the entry; the break
                  // statements below end the child loop once the entry's data has been consumed.
                  if (foundEntry(entry.getName(), curNode.getEntryName())) {
                      curNode.setEntryExist(true);

                      if (curNode.isLeaf()) {
                          // The backup file is named by the leaf's class name under
                          // backForRollBackPath, e.g. "/b" and "/oracle/A.class" give
                          // "/b/oracle/A.class"; rollbackBaseOnJarTree reads the same path.
                          String backupLocation =
                              getBackupForRollbackPath(backForRollBackPath, curNode.getJarAction()
                                  .getClassName());

                          try {
                              File backup = new File(backupLocation);
                              if (!backup.getParentFile().exists()) {
                                  backup.getParentFile().mkdirs();
                              }

                              buff =
                                  new StringBuffer("Back up leaf entry \"" + entry.getName()
                                      + "\" in Jar File \"");
                              buff.append(jarIn).append("\" to \"" + backupLocation + "\"");
                              OLogger.debug(buff.toString());

                              // write to backup for rollback file from the outer jar file.
                              writeOneZipEntryToFile(backupLocation, targetJarFile);
                              // triedToBackUp is set on both success and failure; only the failure
                              // path adds the action to failed.
                              curNode.getJarAction().setTriedToBackUp(true);
                              break;
                          } catch (java.io.IOException e) {
                              curNode.getJarAction().setTriedToBackUp(true);
                              curNode.getJarAction().setErrorMsg(e.getMessage());
                              failed.add(curNode.getJarAction());

                              buff =
                                  new StringBuffer("File not backed up from leaf entry \""
                                      + entry.getName() + "\" in Jar File \"");
                              buff.append(jarIn).append("\" to \"" + backupLocation + "\"")
                                  .append(e.getMessage());
                              OLogger.println(buff.toString());

                              // HERE, ROLL BACK RIGHT AWAY BY THROWING AN EXCEPTION
                              throw new RuntimeException(e);
                          }
                      } else {
                          // The nested jar goes to a temporary file in the work area so that the
                          // recursive call can open it as a file of its own.
                          String lowLevelRelPath = combineEntry(relWorkPath, curNode.getEntryName());
                          String lowLevelLoc = getWorkPath(scratchLocation, lowLevelRelPath);
                          File lowLevelJarFile = new File(lowLevelLoc);

                          // extract the jar file of the next level out of the outer jar
                          // into a temporary file in the work area
                          try {
                              buff =
                                  new StringBuffer("Unzip Multi-level Jar file \"" + jarIn
                                      + "\" to low-level Jar Entry file \"");
                              buff.append(lowLevelLoc + "\"");
                              OLogger.debug(buff.toString());

                              writeOneZipEntryToFile(lowLevelLoc, targetJarFile);
                          } catch (IOException e) {

                              // A nested jar that cannot be extracted fails all leaves below it,
                              // but the scan goes on with the next entry of jarIn, so sibling
                              // nodes are still backed up.
                              getAllLeavesForNode(curNode, failed, JarOperation.BACKUPFORROLLBACK,
                                      true, e.getMessage());
                              buff =
                                  new StringBuffer(
                                      "Unzip Multi-level Jar file failed in MultiJarUtil::backUpForRollbackBaseOnJarTree()");
                              OLogger.printlnOnLog(buff.toString());

                              // HERE, keep it going and trying to resolve for other node.
                              break;
                          }

                          // The recursion reads only the extracted copy, so the position of
                          // targetJarFile is unaffected and the scan resumes with the next outer
                          // entry.
                          backUpForRollbackBaseOnJarTree(curNode, lowLevelLoc, backForRollBackPath,
                              scratchLocation, relWorkPath, failed);

                          // delete the temporary file extracted from the outer jar.
                          if (lowLevelJarFile.exists()) {
                              lowLevelJarFile.delete();
                          }
                          break;
                      }
                  }
              }
          }
          targetJarFile.close();
      } catch (IOException e1) {
          // A read error part-way through the jar marks every leaf under node, including leaves
          // already backed up in this call.
          getAllLeavesForNode(node, failed, JarOperation.BACKUPFORROLLBACK, true, e1.getMessage());
          buff = new StringBuffer("Backup for rollback failed: ");
          buff.append(e1.getMessage());
          OLogger.printlnOnLog(buff.toString());
      }

      // IMPORTANT: put this process into the end of tree iteration for Back up for rollback
      // handle the leaf entry for the previous non-exist jar entry(EntryExist == false)
      // This should be after the while loop of jar entries of targetJarFile, if you want put it in.
      // Leaf entries should be back up for further rollback operation although the file is a new.
      for (int i = 0; i < childs.size(); i++) {
          TreeNode curNode = (TreeNode)childs.get(i);
          // Only children whose name matched no entry in the scan reach recursiveBackupNewFile, so
          // for a nested jar missing from jarIn every leaf below it is handled as new.
          if (!curNode.isEntryExist()) {
              recursiveBackupNewFile(curNode, backForRollBackPath, failed);
          }
      }

  }

  /***************************************************************************************************************************************************
   * This method prepares the backup for rollback of new leaf entries: any old backup file is
   * removed, so that a missing backup marks the entry as new for the rollback.
   * 
   * @param node
   * @param backForRollBackPath
   */
  public static void recursiveBackupNewFile(TreeNode node, String backForRollBackPath,
                                            ArrayList failed) {
      StringBuffer buff =
          new StringBuffer("MultiJarUtil::recursiveBackupNewFile() called");
      OLogger.debug(buff.toString());

      if (node == null) {
          return;
      }
      // For a leaf no copy is taken; any backup left at the leaf's path is deleted instead, and
      // rollbackBaseOnJarTree treats a missing or empty backup file as an entry the patch added
      // and drops it.
      if (node.isLeaf()) {

          String backupPath = getBackupForRollbackPath(backForRollBackPath, node.getJarAction().getClassName());

          // remove an existing backup file; no backup means a new entry
          File backupFile = new File(backupPath);
          buff =
              new StringBuffer("Create zero byte file for new files in jar actions as backing up for rollback. ");
          buff.append("Back up zero byte file to \"").append(backupPath).append("\"");
          OLogger.debug(buff.toString());

          // The parent directories of the backup path are created here in the same way as for
          // leaves whose entry is copied.
          if (!backupFile.getParentFile().exists()) {
              backupFile.getParentFile().mkdirs();
          }
          try {
              if (backupFile.exists()) {
                  backupFile.delete();
              }
              node.getJarAction().setTriedToBackUp(true);
          } catch (RuntimeException e) {
              node.getJarAction().setTriedToBackUp(true);
              node.getJarAction().setErrorMsg(e.getMessage());
              failed.add(node.getJarAction());
              buff = new StringBuffer("Back up for new files from jar actions failed. ");
              OLogger.printlnOnLog(buff.toString());
          }
      } else {
          // An inner node has no entry of its own to back up; the recursion reaches every leaf
          // below it.
          ArrayList childs = node.getChilds();
          for (int i = 0; i < childs.size(); i++) {
              TreeNode child = (TreeNode)childs.get(i);
              recursiveBackupNewFile(child, backForRollBackPath, failed);
          }
      }
  }

  /***************************************************************************************************************************************************
   * This method rolls back the paramInput jarFile and all its sub nodes if any
   * 
   * @param node
   * @param parentJarFile
   * @param scratchLocation
   * @param backForRollBackPath
   * @param relativeWorkName
   * @param failed
   * @return null if the node is a leaf or the streams cannot be created; else returns the patched path.
   * @throws RuntimeException
   */
  protected static String rollbackBaseOnJarTree(TreeNode node, String parentJarFile,
                                                String scratchLocation, String backForRollBackPath,
                                                String relativeWorkName, ArrayList failed) throws RuntimeException {
      StringBuffer buff = new StringBuffer("MultiJarUtil::rollbackBaseOnJarTree() called");
      OLogger.debug(buff.toString());

      String result = null;

      if (node == null || node.isLeaf()) {
          return result;
      }

      ArrayList childs = node.getChilds();
      String parentPath = node.getJarPath();
      // relWorkName is passed on to the children, while this node's own output goes to
      // scratchLocation/patched/relativeWorkName/entryName; e.g. with relativeWorkName "" and
      // entry name "a.jar", tempOutput is scratchLocation/patched/a.jar.
      String relWorkName = combineEntry(relativeWorkName, parentPath);
      String dstPatchedPath = combineEntry(relativeWorkName, node.getEntryName());
      String tempOutput = getPatchedPath(scratchLocation, dstPatchedPath);
      // When SystemWrite_continue() returns false no output jar is opened; the scan, the flags and
      // the recursion still run, but every write and the final stream close are skipped.
      boolean modify = Rules.SystemWrite_continue();
      buff = new StringBuffer("Rollback for Jar Action: Extract entry from file \"" + parentJarFile);
      buff.append("\" to produce file \"");
      buff.append(tempOutput + "\"");
      OLogger.debug(buff.toString());

      // prepare all the streams
      ZipInputStream targetJarFile = null;
      ZipOutputStream jos = null;
      try {
          File patchedJar = new File(parentJarFile);
          if (!patchedJar.exists()) {
              buff =
                  new StringBuffer(
                      "rollbackBaseOnJarTree() failed. Rollbacked Jar file not exist : \"");
              buff.append(parentJarFile);
              buff.append("\"");
              throw new IOException(buff.toString());
          }
          targetJarFile = new ZipInputStream(new FileInputStream(patchedJar));
          if (modify) {
              jos = new JarOutputStream(new FileOutputStream(tempOutput));
          }
      } catch (IOException e) {
          // The jar cannot be read or the output cannot be created, so every leaf under node is
          // marked as rollback failed and nothing in this subtree is restored.
          getAllLeavesForNode(node, failed, JarOperation.ROLLBACK, true, e.getMessage());
          buff = new StringBuffer("Rollback failed in creating inputstream/outputstream.");
          buff.append(e.getMessage());
          OLogger.printlnOnLog(buff.toString());
          try {
              if (jos != null) {
                  jos.close();
              }
              if (targetJarFile != null) {
                  targetJarFile.close();
              }
          } catch (IOException ioe) {
              OLogger.printlnOnLog("Close stream failed: " + ioe.getMessage());
          }

          // HERE, return by NOT rollbacking any node
          return null;
      }

      ZipEntry entry = null;
      try {
          // Each entry of the patched jar is restored from its backup, rebuilt from a rolled back
          // nested jar, or copied unchanged when no child matches it. Children whose entry is
          // absent are left alone, since this pass has no step for unmatched children.
          while ((entry = targetJarFile.getNextEntry()) != null) {
              boolean entryInTree = false;
              for (int i = 0; i < childs.size(); i++) {
                  TreeNode curNode = (TreeNode)childs.get(i);
                  if (foundEntry(entry.getName(), curNode.getEntryName())) {
                      entryInTree = true;
                      curNode.setEntryExist(true);

                      if (curNode.isLeaf()) {
                          String backupLocation =
                              getBackupForRollbackPath(backForRollBackPath, curNode.getJarAction()
                                  .getClassName());

                          try {
                              File backup = new File(backupLocation);
                              buff =
                                  new StringBuffer("backupForRollback File: \""
                                      + backup.getAbsolutePath() + "\" Size: " + backup.length());
                              OLogger.debug(buff.toString());

                              // A missing or zero-length backup means the entry did not exist
                              // before the patch (see recursiveBackupNewFile), so it is left out
                              // of the output jar and counted as rolled back; closeEntry skips its
                              // data.
                              if (!backup.exists() || backup.length() == 0) {

                                  // handle a new created file or empty file here...
                                  // TODO Handle directory? We should keep it.
                                  curNode.getJarAction().setAlreadyPatched(true);
                                  targetJarFile.closeEntry();
                              } else {
                                  buff =
                                      new StringBuffer("Writing entry file \"" + backupLocation
                                          + "\" to Jar File \"");
                                  buff.append(tempOutput + "\"");
                                  OLogger.debug(buff.toString());
                                  // setAlreadyPatched is called only after the backup content has
                                  // been written into jos.
                                  if (modify) {
                                      addOneZipEntryToStreamUsingFile(jos, backupLocation, entry);
                                      curNode.getJarAction().setAlreadyPatched(true);
                                  }
                              }

                          } catch (java.io.IOException e) {
                              // The failed restore of this leaf is recorded with setApplyFailed
                              // and the scan continues with the next entry.
                              curNode.getJarAction().setApplyFailed();
                              curNode.getJarAction().setErrorMsg(e.getMessage());
                              failed.add(curNode.getJarAction());
                              buff =
                                  new StringBuffer(
                                      "Fail in reading or writing backup for rollback file \"");
                              buff.append(tempOutput).append("\" back. Error Message: ").append(
                                  e.getMessage());
                              OLogger.printlnOnLog(buff.toString());
                          }

                      } else {
                          // extract the jar file of the next level out of the outer jar
                          // into a temporary file in the work area
                          String lowLevelRelLoc =
                              combineEntry(relativeWorkName, curNode.getEntryName());
                          // The work path uses relativeWorkName plus the child's entry name, while
                          // the recursive call below receives relWorkName, which also holds this
                          // node's jar path.
                          String lowLevelToLoc = getWorkPath(scratchLocation, lowLevelRelLoc);
                          File tmpLowLevelJar = new File(lowLevelToLoc);
                          buff =
                              new StringBuffer(
                                  "Rollback : Unzip multi-level jar entry \"");
                          buff.append(entry.getName()).append("\" to file \"");
                          buff.append(lowLevelToLoc).append("\"");
                          OLogger.debug(buff.toString());

                          // Write entry back to a temporal file location, for further processing.
                          try {
                              writeOneZipEntryToFile(lowLevelToLoc, targetJarFile);
                          } catch (IOException e) {
                              getAllLeavesForNode(curNode, failed, JarOperation.ROLLBACK,  true, e.getMessage());

                              buff =
                                  new StringBuffer("Unzip Multi-level jar to file \"");
                              buff.append(lowLevelToLoc).append("\" fail in MultiJarUtil::rollbackBaseOnJarTree()");
                              buff.append(e.getStackTrace().toString());
                              OLogger.printlnOnLog(buff.toString());

                              // go on to the next entry file
                              break;

                          }
                          // The child's rolled back jar comes back as its own patched path, built
                          // from relWorkName and the child's entry name, and is then stored under
                          // the original entry name in this node's output.
                          String lowLevelJarPath =
                              rollbackBaseOnJarTree(curNode, lowLevelToLoc, scratchLocation,
                                  backForRollBackPath, relWorkName, failed);
                          File lowLevelJar = new File(lowLevelJarPath);

                          // Compress the rolled back low-level jar back into the outer jar.
                          try {
                              buff =
                                  new StringBuffer("Rollback: Archive low-level Jar File: \""
                                      + lowLevelJarPath + "\" into parent file \"");
                              buff.append(tempOutput + "\"");
                              OLogger.debug(buff.toString());
                              if (modify) {
                                  addOneZipEntryToStreamUsingFile(jos, lowLevelJarPath, entry);
                                  lowLevelJar.delete();
                              }
                              // The extracted work copy is deleted whether or not modify is set;
                              // the rolled back copy is deleted only after it has been written
                              // into jos.
                              tmpLowLevelJar.delete();

                          } catch (java.io.IOException e) {
                              getAllLeavesForNode(curNode, failed, JarOperation.ROLLBACK, true, e.getMessage());
                              buff = new StringBuffer("Write Entry back failed");
                              buff.append(e.getMessage());
                              OLogger.printlnOnLog(buff.toString());

                              // HERE, keep it going and trying to resolve for other node.
                          }
                      }
                      // only the first matching child handles the entry
                      break;
                  }
              }

              // A write-back failure is rethrown as RuntimeException, which escapes every
              // recursive caller because their catch blocks handle only IOException, so the whole
              // rollback stops instead of producing a jar that lacks the entry.
              try {
                  // write-back entries without the change
                  if (!entryInTree) {
                      if (modify) {
                          writeBackEntry(parentJarFile, targetJarFile, jos, entry);
                      }
                  }
              } catch (IOException e) {
                  RuntimeException rte = new RuntimeException(e.getMessage());
                  rte.setStackTrace(e.getStackTrace());
                  throw rte;
              }
          }
      } catch (IOException e) {
          // A read error part-way through marks every leaf under node as rollback failed; the
          // finally block still closes both streams when modify is set.
          getAllLeavesForNode(node, failed, JarOperation.ROLLBACK, true, e.getMessage());
          buff = new StringBuffer("Rollback failed: ");
          buff.append(e.getMessage());
          OLogger.printlnOnLog(buff.toString());

      } finally {
          if (modify) {
              closeStreams(targetJarFile, jos);
          }
      }
      // tempOutput is returned once the streams were opened, even when entries failed; those
      // failures are reported through failed.
      return tempOutput;
  }

  /***************************************************************************************************************************************************
   * This method verify the action list on the jar tree...
   * 
   * @param node
   * @param result
   * @param jarIn
   * @param scratchLocation
   * @param patchLocation
   * @param relativeWorkName
   */
  protected static void verifyBaseOnJarTree(TreeNode node, HashMap result, String jarIn,
                                            String scratchLocation, String patchLocation,
                                            String relativeWorkName) throws IOException {
      StringBuffer buff = new StringBuffer("MultiJarUtil::verifyBaseOnJarTree called");
      OLogger.debug(buff.toString());

      if (node == null || node.isLeaf()) {
          return;
      }

      ArrayList childs = node.getChilds();
      // parentPath is this node's location relative to the work area: extracted entries go to
      // scratchLocation/work/parentPath/entryName, and the same parentPath becomes the
      // relativeWorkName of the children.
      String parentPath = combineEntry(relativeWorkName, node.getJarPath());
      ZipInputStream patchedJar = null;

      // prepare the streams, mark all leaves as failed and return if it does not work.
      ZipEntry entry;
      try {
          File patchJarFile = new File(jarIn);
          if (!patchJarFile.exists()) {
              buff =
                  new StringBuffer("verifyBaseOnJarTree() failed. Verified file not exist : \"");
              buff.append(jarIn);
              buff.append("\"");
              OLogger.printlnOnLog(buff.toString());
              throw new IOException(buff.toString());
          }

          patchedJar = new ZipInputStream(new FileInputStream(jarIn));
          entry = null;
      } catch (IOException e) {
          // The leaves are collected into a local list, not a caller list, only so that each class
          // name can be recorded as false in result.
          ArrayList failedEntries = new ArrayList();
          getAllLeavesForNode(node, failedEntries, JarOperation.VERIFY, true, e.getMessage());
          for (int i = 0; i < failedEntries.size(); i++) {
              result.put(((JarAction)failedEntries.get(i)).getClassName(), new Boolean(false));
          }
          buff = new StringBuffer("Creating input stream for \"" + jarIn + "\"");
          buff.append(" failed.");
          buff.append(e.getMessage());
          OLogger.printlnOnLog(buff.toString());
          return;
      }

      // An IOException from getNextEntry is not caught here; it leaves through the throws clause
      // and propagates through every recursive caller.
      while ((entry = patchedJar.getNextEntry()) != null) {
          boolean entryExist = false;
          for (int i = 0; i < childs.size(); i++) {
              TreeNode curNode = (TreeNode)childs.get(i);
              if (!foundEntry(entry.getName(), curNode.getEntryName())) {
                  continue;
              } else {
                  entryExist = true;
                  curNode.setEntryExist(true);
              }
              String curEntry = curNode.getEntryName();
              // completeRelativePath places the extracted copy at the entry's position below this
              // jar's folder in the work area.
              String completeRelativePath = combineEntry(parentPath, curEntry);
              // A leaf is verified by extracting its entry to the work area and comparing the
              // bytes with the patch's source file through PatchAction.fileCompare; result maps
              // the class name to the outcome.
              if (curNode.isLeaf()) {
                  boolean ok = false;

                  String classFileLoc = curNode.getJarAction().getSourceFile(patchLocation);
                  buff =
                      new StringBuffer("\n(J+): Comparing nested file \"")
                          .append(classFileLoc).append("\" to the class entry \"")
                          .append(entry.getName()).append("\" inside the jar file \"")
                          .append(jarIn).append("\"").append(" using scratch area \"")
                          .append(scratchLocation).append("\"");
                  OLogger.log(OLogger.FINE, buff.toString());

                  FileInputStream srcStream = null;
                  FileInputStream patchStream = null;

                  try {
                      // write from outer jar file to the patch file
                      String toCompareFile = getWorkPath(scratchLocation, completeRelativePath);
                      writeOneZipEntryToFile(toCompareFile, patchedJar);

                      File classSourceFile = new File(classFileLoc);
                      srcStream = new FileInputStream(classSourceFile);
                      patchStream = new FileInputStream(new File(toCompareFile));
                      ok = PatchAction.fileCompare(srcStream, patchStream);
                      result.put(curNode.getJarAction().getClassName(), new Boolean(ok));
                  } catch (IOException ioe) {
                      // Any read, extraction or comparison error counts as a failed verification
                      // for that class.
                      result.put(curNode.getJarAction().getClassName(), new Boolean(false));
                      buff =
                          new StringBuffer("verify() file comparetion failed: ").append(ioe
                              .getMessage());
                      OLogger.printlnOnLog(buff.toString());
                  } finally {
                      try {
                          if (srcStream != null)
                              srcStream.close();
                          if (patchStream != null)
                              patchStream.close();
                      } catch (java.io.IOException ie) {
                      }
                  }
              } else {
                  // create the file and extract multi level blocking jar file into there
                  String workJarFile = getWorkPath(scratchLocation, completeRelativePath);
                  buff = new StringBuffer("Unzip multi-level jar : ");
                  buff.append("Extract low-level jar to \"" + workJarFile + "\"");
                  OLogger.debug(buff.toString());

                  try {
                      writeOneZipEntryToFile(workJarFile, patchedJar);
                  } catch (java.io.IOException e5) {
                      buff = new StringBuffer("Unzip multi-level jar failed: \n");
                      buff.append("Failed Jar Action Entries: ");

                      ArrayList failedEntries = new ArrayList();
                      // Every leaf under an unreadable nested jar is recorded as false, and the
                      // scan moves on to the next entry of jarIn.
                      getAllLeavesForNode(curNode, failedEntries, JarOperation.VERIFY, true, e5.getMessage());
                      for (int j = 0; j < failedEntries.size(); j++) {
                          buff.append(" [ \"" + failedEntries.get(j) + " ] ");
                          result.put(((JarAction)failedEntries.get(j)).getClassName(),
                              new Boolean(false));
                      }
                      buff.append(e5.getStackTrace());
                      OLogger.printlnOnLog(buff.toString());

                      // HERE, keep it going and trying to resolve for other node.
                      break;
                  }

                  verifyBaseOnJarTree(curNode, result, workJarFile, scratchLocation, patchLocation,
                      parentPath);
              }
              // only the first matching child handles the entry
              break;
          }

          // Entries that no child matches have their data skipped before getNextEntry moves on.
          if (!entryExist) {
              patchedJar.closeEntry();
          }
      }
      try {
          patchedJar.close();
      } catch (java.io.IOException e6) {
          buff = new StringBuffer("Close Jar File \"" + jarIn);
          buff.append("\" failed").append(e6.getMessage());
          OLogger.printlnOnLog(buff.toString());
      }

      // Only missing leaves are recorded here; leaves under a nested jar that jarIn lacks get no
      // result from this call.
      for (int i = 0; i < childs.size(); i++) {
          TreeNode curNode = (TreeNode)childs.get(i);
          if (!curNode.isEntryExist() && (curNode.isLeaf())) {
              buff =
                  new StringBuffer("The entry " + curNode.getEntryName()
                      + " has not been applied into target Jar File");
              OLogger.printlnOnLog(buff.toString());
              // not there -- lets be conservative
              result.put(curNode.getJarAction().getClassName(), new Boolean(false));
          }
      }
  }

  /***************************************************************************************************************************************************
   * This method clear the entry exist flag for the tree recursively.
   * 
   * @param root
   */
  protected static void clearEntryExistFlagRecursively(TreeNode root) {
      if (root == null) {
          return;
      }
      // Only leaves have their flag reset; inner nodes are walked through but keep whatever flag
      // they have.
      if (root.isLeaf()) {
          root.setEntryExist(false);
      } else {
          ArrayList childs = root.getChilds();
          for (int i = 0; i < childs.size(); i++) {
              clearEntryExistFlagRecursively((TreeNode)childs.get(i));
          }
      }
  }

  /***************************************************************************************************************************************************
   * This method find all the leaves out of this tree node
   * 
   * @param node
   * @param leaves
   */
  protected static void getAllLeavesForNode(TreeNode node, ArrayList leaves,
                                            JarOperation jarOp, boolean fail,
                                            String errorMsg) {
      // Leaves are collected depth-first in child order: for children [leaf A, jar B with leaves C
      // and D] the list receives A, C, D. A leaf passed in directly adds only itself.
      if (node == null) {
          return;
      }
      if (node.isLeaf()) {
          // With fail set, each leaf is marked by the kind of operation: APPLY and ROLLBACK set
          // the matching failed state, BACKUPFORROLLBACK records a description and the tried flag,
          // and VERIFY only receives the error message.
          if (fail) {
              if (jarOp.equals(JarOperation.APPLY)) {
                  node.getJarAction().setApplyFailed();
              } else if (jarOp.equals(JarOperation.ROLLBACK)) {
                  node.getJarAction().setRollbackFailed();
              } else if (jarOp.equals(JarOperation.BACKUPFORROLLBACK)) {
                  StringBuffer buff =
                      new StringBuffer("Didn't back up entry [");
                  JarAction ja = node.getJarAction();
                  // The description drops the first character of the child path, e.g.
                  // "/oracle/A.class" is shown as "oracle/A.class".
                  buff.append(ja.getChildPath().substring(1)).append(", ");
                  buff
                      .append("] from file ").append(ja.getJarName());
                  ja.setBackupForRollbackDesc(buff.toString());
                  ja.setTriedToBackUp(true);
              }
              node.getJarAction().setErrorMsg(errorMsg);
          }
          leaves.add(node.getJarAction());
      } else {
          ArrayList childs = node.getChilds();
          for (int i = 0; i < childs.size(); i++) {
              getAllLeavesForNode((TreeNode)childs.get(i), leaves, jarOp, fail,
                  errorMsg);
          }
      }
  }

  /***************************************************************************************************************************************************
   * This method do the patching process based on the tree, and output the file into the required
   * directory
   * 
   * @param node
   * @param jarIn
   * @param scratchPath
   * @param patchLocation
   * @return the patched path, or null if the node is a leaf or the streams cannot be created
   * @throws RuntimeException
   */
  protected static String patchingBaseOnJarTree(TreeNode node, String jarIn,
                                                String scratchPath, String patchLocation,
                                                String jarOut, String patchedJar, ArrayList failed) {
      if (node == null || node.isLeaf()) {
          return null;
      }

      StringBuffer buff = new StringBuffer("MultiJarUtil:: patchingBaseOnJarTree() called");
      OLogger.debug(buff.toString());

      ArrayList childs = node.getChilds();
      String parentEntry = node.getEntryName();
      // Nested jars are extracted to scratchPath/work/nodeJarPath/entry, and this node's rebuilt
      // jar goes to scratchPath/patched/jarOut/entryName, which is returned. For example jarOut
      // "", jar path "lib" and entry name "a.jar" give nodeJarPath "lib" and outAsInPath
      // scratchPath/patched/a.jar.
      String nodeJarPath = combineEntry(jarOut, node.getJarPath());
      String completeRelativePath = combineEntry(jarOut, parentEntry);
      String outAsInPath = getPatchedPath(scratchPath, completeRelativePath);
      // When false, the input is still scanned and nested jars are still extracted and recursed
      // into, but no output stream is opened and nothing is written or marked as patched.
      boolean modify = Rules.SystemWrite_continue();

      // prepare all the streams, return null if does not work.
      ZipInputStream jar = null;
      ZipOutputStream outStream = null;
      try {

          File inputJarFile = new File(jarIn);
          if (!inputJarFile.exists()) {
              buff =
                  new StringBuffer(
                      "patchingBaseOnJarTree() failed. Parent file which needs to be applied not exist : \"");
              buff.append(jarIn);
              buff.append("\"");
              OLogger.printlnOnLog(buff.toString());
              throw new IOException(buff.toString());
          }
          jar = new ZipInputStream(new FileInputStream(jarIn));
          if (modify) {
              outStream = new ZipOutputStream(new FileOutputStream(outAsInPath));
          }
          buff =
              new StringBuffer("Apply for Jar actions: Archive entry into file \"" + jarIn + "\"");
          buff.append(" to produce file  \"" + outAsInPath + "\"");
          OLogger.debug(buff.toString());
      } catch (IOException e) {
          // Without readable input or writable output no entry of this jar can be changed, so
          // every leaf below node is marked apply failed and null is returned.
          getAllLeavesForNode(node, failed, JarOperation.APPLY, true, e.getMessage());
          buff = new StringBuffer("Apply failed in creating inputstream/outputstream.");
          buff.append(e.getMessage());
          OLogger.printlnOnLog(buff.toString());
          try {
              if (jar != null) {
                  jar.close();
              }
              if (outStream != null) {
                  outStream.close();
              }
          } catch (IOException ioe) {
              OLogger.printlnOnLog("Close stream failed: " + ioe.getMessage());
          }

          // HERE, return by NOT patching any node
          return null;
      }
      ZipEntry entry = null;

      /*
       * To keep track of all the jar entries.
       */
      Set<String> jarEntryNameSet = new HashSet<String>();
      try {
          while ((entry = jar.getNextEntry()) != null) {
              boolean entryExist = false;

              for (int i = 0; i < childs.size(); i++) {
                  TreeNode curNode = (TreeNode)childs.get(i);
                  String entryName = curNode.getEntryName();
                  String jarEntryName = entry.getName();
                  // Names are recorded inside the child loop and before the match test, so every
                  // entry name of the jar ends up in the set whenever node has children;
                  // getNewDirectoryEntry uses the set to avoid duplicate folder entries.
                  jarEntryNameSet.add(jarEntryName);
                  if (!foundEntry(jarEntryName, entryName)) {
                      continue;
                  }
                  curNode.setEntryExist(true);
                  if (curNode.isLeaf()) {
                      // get the corresponding class file from the patch location
                      String classSourceFile = curNode.getJarAction().getSourceFile(patchLocation);
                      buff =
                          new StringBuffer("Update jar entry of Jar file \"");
                      buff.append(jarIn).append(" with patch file \"");
                      buff.append(classSourceFile + "\"");
                      OLogger.debug(buff.toString());

                      // put the class entry into the target jar file.
                      try {
                          if (modify) {
                              File sourceFile = new File(classSourceFile);

                              // A missing patch file is turned into an IOException so that it is
                              // recorded by the same catch as a write failure.
                              if (!sourceFile.exists()) {
                                  buff =
                                      new StringBuffer("Patching file \"");
                                  buff.append(curNode.getJarAction().getChildPath())
                                      .append("\" ").append("does not exist in patch location.");
                                  throw new IOException(buff.toString());
                              }

                              // The new content is stored under the name of the existing entry;
                              // because entryExist becomes true below, the original bytes are not
                              // written back, so the entry is replaced rather than stored twice.
                              addOneZipEntryToStreamUsingFile(outStream, classSourceFile, entry);
                              curNode.getJarAction().setAlreadyPatched(true);
                          }
                      } catch (IOException e) {
                          curNode.getJarAction().setErrorMsg(e.getMessage());
                          curNode.getJarAction().setApplyFailed();
                          failed.add(curNode.getJarAction());

                          // Don't terminate the patching, try to patch the jar as many as possible
                          buff =
                              new StringBuffer("Apply failed while adding entry \""
                                  + entry.getName() + "\"");
                          buff.append(" into file \"" + outAsInPath + "\"").append(e.getMessage());
                          OLogger.printlnOnLog(buff.toString());

                          jar.closeEntry();
                      }

                  } else {
                      // extract the jar file of the next level out of the outer jar
                      // into a temporary file in the work area.
                      String outEntryName = curNode.getEntryName();
                      // The nested jar is extracted under nodeJarPath, and nodeJarPath is also
                      // passed on as the child's jarOut, so each level adds its own jar path to
                      // both the work and the patched locations.
                      String entInPatchedPath = combineEntry(nodeJarPath, outEntryName);
                      String outEntryPath = getWorkPath(scratchPath, entInPatchedPath);
                      File outEntryFile = new File(outEntryPath);

                      buff = new StringBuffer("Unzip multi-level jar entry \"");
                      buff.append(entry.getName()).append("\" to file \"");
                      buff.append(outEntryPath).append("\"");
                      OLogger.debug(buff.toString());

                      // write the jar entry from outer jar entry to the temp curNode file
                      try {
                          writeOneZipEntryToFile(outEntryPath, jar);
                      } catch (IOException e11) {

                          // mark every leaf below this node as failed
                          getAllLeavesForNode(curNode, failed, JarOperation.APPLY, true, e11
                              .getMessage());
                          buff = new StringBuffer("Unzip multi-level jar failed: ");
                          buff.append(e11.getMessage());
                          OLogger.printlnOnLog(buff.toString());

                          // go on with the write-back of this entry
                          break;
                      }

                      // apply for this entry file : the temporal low-level jar and recurse further...
                      String outAsIn = null;
                      try {
                          // The recursive call returns the child's rebuilt jar under the patched
                          // area; its content replaces the nested jar under the original entry
                          // name, then both the rebuilt and the extracted copies are deleted.
                          outAsIn =
                              patchingBaseOnJarTree(curNode, outEntryPath, scratchPath,
                                  patchLocation, nodeJarPath, patchedJar, failed);
                          buff =
                              new StringBuffer("Archive updated low-level jar file \"");
                          buff.append(outEntryPath).append("\" into file \"");
                          buff.append(outAsInPath + "\"");
                          OLogger.debug(buff.toString());

                          // update of outer jar one file at a time
                          if (modify) {
                              addOneZipEntryToStreamUsingFile(outStream, outAsIn, entry);
                              new File(outAsIn).delete();
                          }
                          outEntryFile.delete();

                      } catch (java.io.IOException e8) {
                          getAllLeavesForNode(curNode, failed, JarOperation.APPLY, true, e8.getMessage());
                          buff = new StringBuffer("Write low-level jar entry \"" + outAsIn);
                          buff.append("\" into file \"" + outAsInPath + "\"");
                          buff.append(" failed").append(e8.getMessage());
                          OLogger.printlnOnLog(buff.toString());
                      }
                  }
                  // A nested jar that could not be extracted leaves the loop by the earlier break
                  // and skips this line, so its entry goes to the write-back below.
                  entryExist = true;
                  // only the first matching child handles the entry
                  break;
              }

              // write all unchanged entries back from the original file to the outer jar.
              try {
                  if (!entryExist) {
                      if (modify) {
                          writeBackEntry(outAsInPath, jar, outStream, entry);
                      }
                  }
              } catch (IOException ie) {

                  // Write failed in this case, may corrupt this jar file, should stop patching it
                  throw new RuntimeException(ie.getMessage());
              }
          }
          jar.close();
      } catch (IOException e) {
          getAllLeavesForNode(node, failed, JarOperation.APPLY, true, e.getMessage());
          buff = new StringBuffer("Apply failed: ");
          buff.append(e.getMessage());
          OLogger.printlnOnLog(buff.toString());

      }

      // put new entry into the target entry
      for (int i = 0; i < childs.size(); i++) {
          // Children whose entry never appeared in jarIn are added after all existing entries,
          // with any folder prefixes the jar lacks written first; e.g. a new "oracle/a/B.class" in
          // a jar that holds "oracle/" gets an "oracle/a/" entry before it.
          TreeNode curNode = (TreeNode)childs.get(i);
          if (!curNode.isEntryExist()) {
              buff = new StringBuffer("There is new entry file which will be JAR into file \"");
              buff.append(outAsInPath + "\"");
              ZipEntry newLeafEntry = new ZipEntry(curNode.getEntryName());
              List<String> newDirectoryEntrys =
                      getNewDirectoryEntry(jarEntryNameSet, curNode.getEntryName());
              try {
                      if (modify) {
                          for (String newDirectoryEntry : newDirectoryEntrys) {
                              addOneZipEntryToStreamUsingDirectory(outStream, new ZipEntry(newDirectoryEntry));
                          }
                      }
               } catch (java.io.IOException ie) {
                      buff = new StringBuffer("Add new direcoty entry \"" + curNode.getEntryName()
                              + "\" into file \"");
                      buff.append(outAsInPath + "\" failed").append(ie.getMessage());
                      OLogger.printlnOnLog(buff.toString());
                      // HERE, keep processing other entries
              }

              if (curNode.isLeaf()) {
                  // get the class file from the patch location
                  String classSourceFile = curNode.getJarAction().getSourceFile(patchLocation);

                  // put the class entry into the target jar
                  try {
                      if (modify) {
                          File sourceFile = new File(classSourceFile);

                          if (!sourceFile.exists()) {
                              buff =
                                  new StringBuffer("Patching file not exist \"");
                              buff.append(classSourceFile).append("\"");
                              throw new IOException(buff.toString());
                          }

                          // buff keeps growing through this branch and is logged once, at the end
                          // of the loop body.
                          buff.append("Add new top-level entry \"" + curNode.getEntryName() +
                           "\" into target jar");
                          addOneZipEntryToStreamUsingFile(outStream, classSourceFile, newLeafEntry);
                          curNode.getJarAction().setAlreadyPatched(true);
                      }
                  } catch (IOException e) {
                      curNode.getJarAction().setErrorMsg(e.getMessage());
                      curNode.getJarAction().setApplyFailed();
                      failed.add(curNode.getJarAction());

                      // Don't terminate the patching, try to patch the jar as many as possible
                      buff =
                          new StringBuffer("Add new leaf entry file \"" + classSourceFile
                              + "\" into file \"");
                      buff.append(outAsInPath + "\" failed").append(e.getMessage());
                      OLogger.printlnOnLog(buff.toString());
                  }
              } else {
                  try {
                      // archive all the new entry files of this subtree into a jar
                      // under the patched area of the scratch location
                      String relativeJarPath =
                          recursiveJarNewFiles(curNode, patchLocation, scratchPath, nodeJarPath);
                      String finalJarPath = getPatchedPath(scratchPath, relativeJarPath);
                      buff.append("Add new jar file \"" + finalJarPath + "\"");
                      buff.append(" to file \"" + outAsInPath + "\"");
                      File newFinalJar = new File(finalJarPath);

                      // put all new archived entry file into outer jar file.
                      if (modify) {
                          if (finalJarPath != null) {

                              // add the new low-level jar to the outer jar
                              addOneZipEntryToStreamUsingFile(outStream, finalJarPath, newLeafEntry);
                              newFinalJar.delete();
                          }
                      }
                      newFinalJar.delete();

                  } catch (java.io.IOException e7) {
                      getAllLeavesForNode(curNode, failed, JarOperation.APPLY, true, e7.getMessage());
                      buff = new StringBuffer("Archive all new jar action files failed ");
                      buff.append(e7.getMessage());
                      OLogger.printlnOnLog(buff.toString());
                  }
              }
              OLogger.debug(buff.toString());
          }
      }

      try {
          if (modify) {
              // Closing the output writes the zip central directory, so a failure here can leave
              // the rebuilt jar unusable and every leaf below node is marked apply failed.
              outStream.flush();
              outStream.close();
          }
      } catch (IOException e) {
          getAllLeavesForNode(node, failed, JarOperation.APPLY, true, e.getMessage());
          buff = new StringBuffer("Clode stream failed ");
          buff.append(e.getMessage());
          OLogger.printlnOnLog(buff.toString());
      }

      // The patched path is returned once the streams were opened, even if some leaves failed;
      // those are reported through failed.
      return outAsInPath;
  }
  
  /**
   * Returns the folder prefixes of entryName that the set lacks and adds them to the set, so later
   * siblings do not repeat them. With '/' as File.separator, a set holding "oracle/" and a name
   * "oracle/a/B.class" give the prefixes "oracle/" (present) and "oracle/a/" (added), so the
   * result is ["oracle/a/"]. A name without a slash gives an empty list.
   */
  private static List<String> getNewDirectoryEntry(Set<String> jarEntryNameSet, String entryName) {

      if (OPatchEnv.isWindows()) {
          entryName = entryName.replace('\\', '/');
      }
     List<String> newEntryList = new ArrayList<String>();
     String[] directories = entryName.split("/");
     StringBuffer newEntry = new StringBuffer("");
     // The loop stops before the last part, which is the file name itself.
     for (int i=0; i<directories.length-1; i++) {
         newEntry.append(directories[i]).append(File.separator);
         String temp = newEntry.toString();
         if (!jarEntryNameSet.contains(temp)) {
             newEntryList.add(temp);
             jarEntryNameSet.add(temp);
         }
     }

    return newEntryList;
  }

  /**
   * This method brings all the leaf node under its sub nodes recursively they are in directory
   * structure where all the leaves are...
   * 
   * @param node
   * @param patchLocation
   * @param scratchPath
   * @param tempJarInPatched
   * @return relative jar path recursively till top level
   * @throws FileNotFoundException
   * @throws IOException
   */
  // The method is recursive if we consider each node as jar.
  protected static String recursiveJarNewFiles(TreeNode node, String patchLocation, String scratchPath, String tempJarInPatched) throws FileNotFoundException, IOException {

      // Returns null for a leaf; otherwise writes a new jar at
      // scratchPath/patched/tempJarInPatched/entryName that holds every child, and the caller
      // finds it by applying getPatchedPath to the returned relative path.
      if (node == null || node.isLeaf()) {
          return null;
      }

      StringBuffer buff = new StringBuffer("MultiJarUtil:: recursiveJarNewFiles() called");
      OLogger.debug(buff.toString());
      ArrayList childs = node.getChilds();
      String parentEntry = node.getEntryName();
      // relativeJarPath, the parent path plus this node's jar path, becomes tempJarInPatched for
      // the children, so nested new jars are built in subfolders below this one's location.
      String relativeJarPath = combineEntry(tempJarInPatched, node.getJarPath());
      String dstJarRelativePath = combineEntry(tempJarInPatched, parentEntry);
      String dstJarPath = getPatchedPath(scratchPath, dstJarRelativePath);
      ZipOutputStream jarOut = new ZipOutputStream(new FileOutputStream(new File(dstJarPath)));

      byte[] data = new byte[1024];

      /**
       * To keep track of all directory entries in this jar action tree.
       */
      Set<String> newDirectoryEntrySet = new HashSet<String>();
      for (int i = 0; i < childs.size(); i++) {
          TreeNode curNode = (TreeNode)childs.get(i);
          String entryName = curNode.getEntryName();
          ZipEntry newEntry = new ZipEntry(entryName);

          /**
           * creating directory entry if required.
           */
          List<String> newDirectoryEntrys = getNewDirectoryEntry(newDirectoryEntrySet, entryName);
          for (String newDirectoryEntry : newDirectoryEntrys) {
              jarOut.putNextEntry(new ZipEntry(newDirectoryEntry));
          }

          // putNextEntry closes the previous entry, so the directory entries and the child's entry
          // follow one another; the child's data is copied after any nested jar has been fully
          // built and closed by the recursive call.
          jarOut.putNextEntry(newEntry);
          String sourceFile = null;
          if (curNode.isLeaf()) {
              sourceFile = curNode.getJarAction().getSourceFile(patchLocation);
          } else {
              // A nested jar is built first by the recursive call into its own file; its bytes are
              // then copied into this entry.
              String generatedJarFilePath =
                      recursiveJarNewFiles(curNode, patchLocation, scratchPath,
                              relativeJarPath);
              sourceFile = getPatchedPath(scratchPath, generatedJarFilePath);
          }

          buff = new StringBuffer("Archive low-level file \"" + sourceFile + "\" into file \"");
          buff.append(dstJarPath + "\"");
          OLogger.debug(buff.toString());

          FileInputStream fis = new FileInputStream(new File(sourceFile));

          int count;
          while ((count = fis.read(data)) != -1) {
              jarOut.write(data, 0, count);
          }

          jarOut.flush();
          fis.close();
      }

      jarOut.flush();
      jarOut.close();

      // The relative path is returned, and callers turn it into the full path with getPatchedPath.
      return dstJarRelativePath;
  }

	/**
	 * Returns /scratch_loc/patched/jar_out
	 */
	protected static String getPatchedPath(String scratchPath, String subPath) {
		// Example with '/' as File.separator: scratchPath "/s" and subPath "lib/a.jar" give
		// "/s/patched/lib/a.jar", and a subPath "/lib/a.jar" gives the same result. As a side
		// effect the parent folder /s/patched/lib is created if missing, so callers can open the
		// file for writing at once.
		StringBuffer path = new StringBuffer(scratchPath);
		if (!scratchPath.endsWith(File.separator)) {
			path.append(File.separator);
		}
		path.append("patched");
		if (!subPath.startsWith(File.separator)) {
			path.append(File.separator);
		}
		path.append(subPath);
		File patchedFile = new File(path.toString());
		if (!patchedFile.getParentFile().exists()) {
			patchedFile.getParentFile().mkdirs();
		}
		return path.toString();
	}


	/**
	 * Returns /scratch_loc/work/jar_in
	 */
	protected static String getWorkPath(String scratchPath, String subPath) {
	  // Works like getPatchedPath with "work" in place of "patched": "/s" and "lib/a.jar" give
	  // "/s/work/lib/a.jar", and the parent folder is created if missing so that
	  // writeOneZipEntryToFile can open the file.
	  StringBuffer path = new StringBuffer(scratchPath);
	  if (!scratchPath.endsWith(File.separator)) {
	      path.append(File.separator);
	  }
	  path.append("work");
	  if (!subPath.startsWith(File.separator)) {
	      path.append(File.separator);
	  }
	  path.append(subPath);
	  File workFile = new File(path.toString());
	  if (!workFile.getParentFile().exists()) {
	      workFile.getParentFile().mkdirs();
	  }
	  return path.toString();
	}

	/**
	 * Returns backForRollBackPath/childPath
	 */
	protected static String getBackupForRollbackPath(
      String backForRollBackPath,
      String childPath) {
	  // Unlike the scratch paths, no folder is created here; the backup methods create the parents
	  // themselves. Example: "/b" and "/oracle/A.class" give "/b/oracle/A.class".
	  StringBuffer backupForRollbackPath =
          new StringBuffer(backForRollBackPath);
      if (!backForRollBackPath.endsWith(File.separator)) {
          backupForRollbackPath.append(File.separator);
      }
      if (childPath.startsWith(File.separator)) {
          childPath = childPath.substring(1);
      }
      backupForRollbackPath.append(childPath);
      return backupForRollbackPath.toString();
	}

	/**
	 * Add File.Separator between two relative path
	 */
	protected static String combineEntry(String jarPath, String jarName) {
	  // Examples with '/' as File.separator: ("/lib/", "a.jar") gives "lib/a.jar"; ("", "a.jar")
	  // gives "a.jar"; ("lib", "") gives "lib"; ("lib", "/a.jar") gives "lib/a.jar". The leading
	  // separator of jarPath is dropped, so the result is relative unless jarPath is empty and
	  // jarName starts with a separator.
	  StringBuffer entry = new StringBuffer();
	  if (jarPath.startsWith(File.separator)) {
	    jarPath = jarPath.substring(1);
	  }
	  // Only one trailing separator is removed, because lastIndexOf finds the final character:
	  // "lib//" becomes "lib/".
	  if (jarPath.endsWith(File.separator)) {
	    int sepIndex = jarPath.lastIndexOf(File.separator);
	    jarPath = jarPath.substring(0, sepIndex);
	  }
	  entry.append(jarPath);
	  if (!jarPath.equals("") && !jarName.equals("") &&
	      !jarName.startsWith(File.separator)) {
	    entry.append(File.separator);
	  }
	  entry.append(jarName);
	  return entry.toString();
	}

	public static void main(String[] args) {

    }
}
