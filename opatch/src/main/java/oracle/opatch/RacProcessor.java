/*
 * Drives the operator-facing side of patching a cluster: it asks operators to shut down and
 * restart nodes around the local patch, then patches the remote nodes in rolling, all-nodes or
 * minimum-downtime order. Each remote batch goes through patchGivenNodes, which hands the node
 * list and patch settings to RacSrvm.updateRemoteNodes. shutDownLogicsForProcessLocal returns a
 * MinDowntimeNodeSelection, and patchRemoteNodes takes that type as its selects argument; in
 * minimum-downtime order only that selection carries the two node sets. Declining a shutdown
 * question throws ExitOPatchException marked as a failed sysmod. During the remote phase, refusing
 * to continue throws Error instead. Node sets are compared case-insensitively by subset and
 * setSubtraction, but case-sensitively by checkNodeSelection and getNextNode.
 */
package oracle.opatch;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.StringTokenizer;

import oracle.opatch.opatchlogger.OLogger;

/**
 * Has only static helpers and two nested value types. Apart from OPatchEnv, OLogger and the
 * state-manager error code, nothing is shared between calls.
 */
public class RacProcessor {
   
   /**
    * Holds the result of the minimum-downtime prompt: the nodes patched in the first batch and the
    * rest patched in the second batch.
    */
   public static class MinDowntimeNodeSelection {
      /**
       * Defaults to an empty array, so a null constructor argument still leaves a non-null value
       * for getSelectSet.
       */
      String[] selectSet = new String[0];
      /**
       * Same empty default as selectSet; processMinDowntimeMode reads its length without a null
       * check.
       */
      String[] leftNodes = new String[0];
      public MinDowntimeNodeSelection(String[] selectSet, 
                                      String[] leftNodes) {
         // A null argument keeps the empty default rather than overwriting it, so getters return
         // an empty array for null input.
         if (selectSet != null)
            this.selectSet = selectSet;
         if (leftNodes != null)
            this.leftNodes = leftNodes;
      }
      protected String[] getSelectSet() { return this.selectSet; }
      protected String[] getLeftNodes() { return this.leftNodes; }
   }

   /**
    * Used before local patching in rolling order to ask permission to shut down the local node.
    * The remote nodes are only named in the message. If the operator declines, error code 204 is
    * set and ExitOPatchException ends the session.
    */
   protected static void pleaseShutdownFirstRollingNode(
                                                 String localNode,
                                                 String[] remoteNodes, 
                                                 boolean shutdown,
                                                 String oracleHomePath,
                                                 String sessionName,
                                                 String shutdownMsg)
                                   throws RuntimeException {
      // With shutdown false the method only validates the array and returns without printing or
      // asking.
      boolean prompt = shutdown;
      try {
        // A NullPointerException from the check is re-raised as a RuntimeException with the same
        // message and stack trace. Callers that catch RuntimeException therefore handle it like
        // the other failures here.
        OPatchSessionHelper.checkArrayForNull("RemoteNodes", remoteNodes);
      }
      catch (NullPointerException e) {
        RuntimeException re = new RuntimeException(e.getMessage());
        // Copying the stack trace keeps the original failure location instead of this rethrow
        // site.
        re.setStackTrace(e.getStackTrace());
        throw re;
      }
      if (prompt) {
         String nodesList = getNodesString(remoteNodes);
         OLogger.printlnres("OUI-67170", 
                           new Object[]{nodesList, localNode, 
                                        oracleHomePath, shutdownMsg});
         String question = OLogger.getString("OUI-67171");
         // The "[y|n]" hint is appended to the localized question text before it is passed to the
         // prompt helper.
         boolean proceed =  OPatchEnv.proceedWithOperationDefaultYes(
                                question +" "+ "[y|n]");
         if (!proceed) {
            // Error code 204 marks a decline of the first rolling shutdown; processMinDowntimeMode
            // uses 205, and the other decline paths in this class set no code.
            OPatchStateManagerFactory.getInstance().setErrorCode(204);
            StringBuffer errMsg = 
               new StringBuffer(OLogger.getString("OUI-67091", new Object[]{sessionName}));
            OLogger.info("OUI-67091", new Object[]{sessionName});
            // The message text is the localized OUI-67091 string for the session, which is also
            // logged at info level just before.
            ExitOPatchException oe = new ExitOPatchException(errMsg.toString());
            // Flags the exception as a failed sysmod so the code that handles ExitOPatchException
            // can tell this abort apart.
            oe.setSysmodFailed();
            throw oe;
         }
      }
   }

   /**
    * Asks, for one remote node in rolling order, whether it may be shut down. processRollingMode
    * catches the resulting exception and offers the operator a second chance to continue.
    */
   protected static void pleaseShutdownRollingNode(
                                                 String node,
                                                 boolean shutdown,
                                                 String oracleHomePath,
                                                 String sessionName,
                                                 String shutdownMsg)
                                   throws RuntimeException {
      // When no shutdown is needed, nothing is printed and the method returns normally.
      boolean prompt = shutdown;
      if (prompt) {
         OLogger.printlnres("OUI-67173", 
                           new Object[]{oracleHomePath, node});
         String question = OLogger.getString("OUI-67183", 
                                            new Object[]{oracleHomePath, 
                                                         node, shutdownMsg});
         boolean proceed =  OPatchEnv.proceedWithOperationDefaultYes(
                                question +" "+ "[y|n]");
         // Unlike pleaseShutdownFirstRollingNode, this decline path leaves the state-manager error
         // code untouched.
         if (!proceed) {
            StringBuffer errMsg = 
               new StringBuffer(OLogger.getString("OUI-67091", new Object[]{sessionName}));
            OLogger.info("OUI-67091", new Object[]{sessionName});
            ExitOPatchException oe = new ExitOPatchException(errMsg.toString());
            oe.setSysmodFailed();
            throw oe;
         }
      }
   }

   /**
    * Asks for the local node to be shut down in LOCAL order or when the RAC type does not
    * propagate.
    */
   protected static void pleaseShutdownNode(String oracleHomePath, 
                                            String sessionName,
                                            String node,
                                            boolean shutdown,
                                            String shutdownMsg)
                                   throws RuntimeException {
      boolean prompt = shutdown;
      if (prompt) {
         // Outside CAS phase 2 only the yes/no question is shown, without the message naming the
         // home and the shutdown text.
         if ( OPatchEnv.isCASPhase2()) {
          OLogger.printlnres("OUI-67052", 
                            new Object[]{oracleHomePath, shutdownMsg});
         }
         String question = OLogger.getString("OUI-67178");
         boolean proceed =  OPatchEnv.proceedWithOperationDefaultYes(
                                question +" "+ "[y|n]");
         if (!proceed) {
            StringBuffer errMsg = 
               new StringBuffer(OLogger.getString("OUI-67091", new Object[]{sessionName}));
            OLogger.info("OUI-67091", new Object[]{sessionName});
            ExitOPatchException oe = new ExitOPatchException(errMsg.toString());
            oe.setSysmodFailed();
            throw oe;
         }
      }
   }
   /**
    * Records in the log only that the node may be restarted. It waits for Enter only when not
    * silent and waitForUserResponse is true; both callers in this class pass false.
    */
   protected static void pleaseStartupNode(String node,
                                           boolean shutdown,
                                           boolean waitForUserResponse) {
      boolean prompt = shutdown;
      if (prompt) {
         boolean silent = OPatchEnv.isSilent();
         OPatchEnv.isLocal();
         OLogger.justlog(OLogger.INFO, OLogger.getString("OUI-67179"));
         // Silent mode returns before any wait, so an unattended run never blocks on stdin here.
         if (silent)
           return;
         if (waitForUserResponse)
          OPatchEnv.waitForUserEnter();
      }
   }   
   
   /**
    * After local patching in rolling order, prints the startup message naming the node when
    * shutdown is true; it never waits for input.
    */
   protected static void pleaseStartupFirstNode(String node, boolean shutdown) {
      boolean prompt = shutdown;
      if (prompt) {
         boolean silent  = OPatchEnv.isSilent();
         boolean local   = OPatchEnv.isLocal();
         OLogger.printlnres("OUI-67172", new Object[]{node});
      }
   }

   /**
    * Prints the startup message for one rolling node after processRollingMode has patched it,
    * before the next node is chosen.
    */
   protected static void pleaseStartupRollingNode(String node, boolean shutdown) {
      boolean prompt = shutdown;
      if (prompt) {
         boolean silent  = OPatchEnv.isSilent();
         boolean local   = OPatchEnv.isLocal();
         OLogger.printlnres("OUI-67174", new Object[]{node});         
      }
   }


   /**
    * Used in minimum-downtime order between the two batches: the first batch is patched, and the
    * operator is asked to shut down the remaining nodes. Both lists are null-checked whether or
    * not a prompt follows.
    */
   private static void pleaseShutdownNodes(String oracleHomePath, 
                                           String[] doneNodes,
                                           String[] leftNodes,
                                           boolean shutdown,
                                           String sessionName,
                                           String shutdownMsg)
                                   throws RuntimeException {
                                      
      boolean prompt = shutdown;
      try {
        OPatchSessionHelper.checkArrayForNull("doneNodes", doneNodes);
        OPatchSessionHelper.checkArrayForNull("leftNodes", leftNodes);
      }
      catch (NullPointerException e) {
        RuntimeException re = new RuntimeException(e.getMessage());
        re.setStackTrace(e.getStackTrace());
        throw re;
      }

      if (prompt) {
         boolean silent  = OPatchEnv.isSilent();
         // getNodesString quotes each name and adds a trailing space, for example {n1,n3} gives
         // "'n1' 'n3' ".
         String left = getNodesString(leftNodes);  
         String done = getNodesString(doneNodes);
         OLogger.printlnres("OUI-67176", 
                                new Object[]{done, left, 
                                             oracleHomePath, shutdownMsg});
         String question = OLogger.getString("OUI-67177");
         boolean proceed =  OPatchEnv.proceedWithOperationDefaultYes(
                                question +" "+ "[y|n]");
         // A decline throws here. processMinDowntimeMode catches it and asks whether to go on with
         // the remaining nodes anyway.
         if (!proceed) {
            StringBuffer errMsg = 
               new StringBuffer(OLogger.getString("OUI-67091", new Object[]{sessionName}));
            OLogger.info("OUI-67091", new Object[]{sessionName});
            ExitOPatchException oe = new ExitOPatchException(errMsg.toString());
            oe.setSysmodFailed();
            throw oe;
         }
      }
   }

   /**
    * Tells the operator, through an info message only, that the second minimum-downtime batch may
    * be restarted. The array is still null-checked when shutdown is false.
    */
   private static void pleaseStartupSecondSet(String oracleHomePath, String[] nodes, boolean shutdown)
                                   throws RuntimeException {
      boolean prompt = shutdown;
      try {
        OPatchSessionHelper.checkArrayForNull("RemoteNodes", nodes);
      }
      catch (NullPointerException e) {
        RuntimeException re = new RuntimeException(e.getMessage());
        re.setStackTrace(e.getStackTrace());
        throw re;
      }
      if (prompt) {
         boolean silent  = OPatchEnv.isSilent();
         String nodeList = getNodesString(nodes);
         OLogger.info("OUI-67182", new Object[]{oracleHomePath, nodeList});      
      }
   }
   

   /**
    * Asks, in minimum-downtime order, whether the local node may be shut down. The question names
    * only the home and the shutdown text, not the node list.
    */
   private static void pleaseShutdownLocalNodeFirst(String localNode,
                                                    String oracleHomePath,
                                                    String[] nodes, 
                                                    boolean shutdown,
                                                    String sessionName,
                                                    String shutdownMsg)
                                   throws RuntimeException {
      boolean prompt = shutdown;
      try {
        // The first-set array is only validated here; the nodes it holds are not part of the
        // question text.
        OPatchSessionHelper.checkArrayForNull("RemoteNodes", nodes);
      }
      catch (NullPointerException e) {
        RuntimeException re = new RuntimeException(e.getMessage());
        re.setStackTrace(e.getStackTrace());
        throw re;
      }
      if (prompt) {
         boolean silent = OPatchEnv.isSilent();
         String nodeList = getNodesString(nodes);
         String question = OLogger.getString("OUI-67175", 
                                             new Object[]{oracleHomePath, 
                                                          shutdownMsg});
         boolean proceed =  OPatchEnv.proceedWithOperationDefaultYes(
                                question +" "+ "[y|n]");
         if (!proceed) {
            StringBuffer errMsg = 
               new StringBuffer(OLogger.getString("OUI-67091", new Object[]{sessionName}));
            OLogger.info("OUI-67091", new Object[]{sessionName});
            ExitOPatchException oe = new ExitOPatchException(errMsg.toString());
            oe.setSysmodFailed();
            throw oe;
         }
      }
   }

   /**
    * After the remaining nodes are shut down, says the first batch may be restarted. Outside
    * silent mode it blocks until Enter is pressed, which holds the second batch until the operator
    * acts.
    */
   private static void pleaseStartupFirstSet(String oracleHomePath,
                                             String[] nodes, boolean shutdown)
                                   throws RuntimeException {
      boolean prompt = shutdown;
      try {
        OPatchSessionHelper.checkArrayForNull("RemoteNodes", nodes);
      }
      catch (NullPointerException e) {
        RuntimeException re = new RuntimeException(e.getMessage());
        re.setStackTrace(e.getStackTrace());
        throw re;
      }
      if (prompt) {
         boolean silent = OPatchEnv.isSilent();
         String nodeList = getNodesString(nodes);
         OLogger.info("OUI-67070", new Object[]{oracleHomePath, nodeList});
         // In silent mode the message is still logged, but execution goes straight on to patching
         // the remaining nodes.
         if (!silent)
            OPatchEnv.waitForUserEnter();      
      }
   }
   
   /**
    * Asks, in all-nodes order, to shut down every remote node together with the local one before
    * local patching begins. The loop below builds the same quoted list that getNodesString
    * returns.
    */
   protected static void pleaseShutdownAllNodes(String[] remoteNodes, 
                                              boolean shutdown, 
                                              String localNode,
                                              String oracleHomePath,
                                              String sessionName,
                                              String shutdownMsg)
                                     throws RuntimeException {
      try {
        OPatchSessionHelper.checkArrayForNull("RemoteNodes", remoteNodes);
      }
      catch (NullPointerException e) {
        RuntimeException re = new RuntimeException(e.getMessage());
        re.setStackTrace(e.getStackTrace());
        throw re;
      }
      // The empty-array check comes before the shutdown check, so a cluster with no remote nodes
      // is never prompted even when shutdown is true.
      if (remoteNodes.length == 0) 
        return;
      boolean prompt = shutdown;
      if (prompt == false) return;
      int len = remoteNodes.length;
      StringBuffer nodeList = new StringBuffer();
      String node;
      // Example: {n1,n2} produces "'n1' 'n2' ", which is passed as the first message argument.
      for (int i = 0; i < len; i++) {
         node = remoteNodes[i];
         nodeList.append("'").append(node).append("' ");
      }

      OLogger.printlnres("OUI-67167", 
                               new Object[]{nodeList.toString(), 
                                            localNode, oracleHomePath,
                                            shutdownMsg});
      String question = OLogger.getString("OUI-67168");
      boolean proceed =  OPatchEnv.proceedWithOperationDefaultYes(
                                question +" "+ "[y|n]");
      if (!proceed) {
            StringBuffer errMsg = 
               new StringBuffer(OLogger.getString("OUI-67091", new Object[]{sessionName}));
            OLogger.info("OUI-67091", new Object[]{sessionName});
            ExitOPatchException oe = new ExitOPatchException(errMsg.toString());
            oe.setSysmodFailed();
            throw oe;
      }      
   }

   /**
    * Runs after all remote nodes have been patched in one batch and prints the restart message
    * only when isShutDown is true. An empty array returns before any message.
    */
   protected static void pleaseStartupAllNodes(String[] remoteNodes, boolean isShutDown) 
                                 throws RuntimeException {
      try {
        OPatchSessionHelper.checkArrayForNull("RemoteNodes", remoteNodes);
      }
      catch (NullPointerException e) {
        RuntimeException re = new RuntimeException(e.getMessage());
        re.setStackTrace(e.getStackTrace());
        throw re;
      }
      if (remoteNodes.length == 0) 
        return;
      int len = remoteNodes.length;
      String nodeList = getNodesString(remoteNodes);
      if (isShutDown)
         OLogger.printlnres("OUI-67169", 
                                    new Object[]{nodeList});      
   }


   
   /**
    * Turns the operator's input line into node names split on single spaces. Runs of spaces are
    * skipped by StringTokenizer, so "n1   n2" gives {n1,n2}. A line of only spaces gives a
    * zero-length array.
    */
   private static String[] parseUserNodeSelection(String line) {
      String[] set = new String[0];
      StringTokenizer token = new StringTokenizer(line, " ");
      int size = token.countTokens();
      // countTokens is read before any token is taken, so the array size matches the number of
      // loop passes exactly.
      set = new String[size];
      int i = 0;
      while (token.hasMoreTokens()) {
         String node = token.nextToken();
         // trim strips leftover whitespace at either end, such as a tab or carriage return that a
         // space split does not remove.
         node = node.trim();
         set[i] = node;
         i++;
      }
      // 4 debug
      StringBuffer buff = new StringBuffer("parseUserNodeSelection() returns [");
      for (int i1 = 0; i1 < set.length; i1++) {
         buff.append(set[i1]).append(" ");
      }
      buff.append("]");
      OLogger.debug(buff);
      return set;
   }   
   
   /**
    * Returns true when every member of 'subset' is also a member of 'set',
    * ignoring case. Returns false if either array is null.
    * subset( {a b c d}, {a b}) return true.
    * subset( {a b}, {a b c}) return false.
    */
   protected static boolean subset(String[] set, String[] subset) {
      // Both sides are lower-cased before lookup, so {Node1} is a subset of {node1}. An empty
      // subset gives true, and duplicates in subset are harmless. The second loop keeps going
      // after a miss, but the result stays false.
      boolean isSubset = false;
      HashSet hash = new HashSet();
      // A null on either side leaves isSubset at its false default, which is what makes
      // setSubtraction fall back to returning set.
      if ( set != null && subset != null) {
         isSubset = true;
         for (int i = 0; i < set.length; i++) {
            String node = set[i].toLowerCase();
            hash.add(node);
         }
         for (int i = 0; i < subset.length; i++) {
            String node = subset[i].toLowerCase();
            if (!hash.contains(node)) {
               isSubset = false;
            }
         }      
      }
      return isSubset;
   }

   /**
    * Return: set - subset
    * if set and subset do not have relation "subset", 
    * then return 'set'
    */
   protected static String[] setSubtraction(String[] set, String[] subset) {
      // Sorts both argument arrays in place, so callers see their own arrays reordered. Example:
      // set {n3,n1,n2} with subset {N2} passes the case-insensitive subset test, is sorted to
      // {n1,n2,n3}, and yields {n1,n3}.
      String[] result = new String[0];
      ArrayList array = new ArrayList();
      if (subset(set, subset)) {
         // The in-place sort is what makes the returned array ascending.
         Arrays.sort(set);
         Arrays.sort(subset);
         for (int i = 0; i < set.length; i++) {
            String item = set[i];
            boolean isThere = false;
            for (int j = 0; j < subset.length; j++) {
               String subsetItem = subset[j];
               // equalsIgnoreCase matches the lower-casing in subset, so any name accepted by that
               // test is also removed here.
               if (subsetItem.equalsIgnoreCase(item))
                  isThere = true;
            }
            // after search
            if (!isThere) 
               array.add(item);
         }
         result = new String[array.size()];
         for(int i = 0; i < array.size(); i++)
            result[i] = (String)array.get(i);
         return result;
      }
      else {
         // When the subset test fails, set itself is returned unsorted, not a copy; a null set
         // therefore comes back as null.
         return set;
      }
   }

   
   /**
    * Rates a typed node selection against the remote nodes: 0 means accepted, 2 means it does not
    * match, 3 means the local node was chosen, and 4 means an array was null.
    * promptForNodeSelection sorts both arrays before calling, and the equal-length branch depends
    * on that.
    */
   protected static int checkNodeSelection(String[] remoteNodes,
                                           String   localNode,
                                           String[] selectionNodes) {

      boolean ok = false;
      StringBuffer buff = new StringBuffer("checkNodeSelection(): ");
      buff.append("remoteNodes are: ");
      for (int i = 0; i < remoteNodes.length; i++)
         buff.append(remoteNodes[i]).append(" ");
      buff.append(", selectionNodes are: ");
      for (int i = 0; i < selectionNodes.length; i++)
         buff.append(selectionNodes[i]).append(" ");
      buff.append(", local node is: ").append(localNode);
      OLogger.debug(buff);
      if (remoteNodes == null || selectionNodes == null)
         return 4;
      else {
         // Example with remote {n1,n2,n3}: the selection {n1,n2,n3} takes the equal-length branch
         // and returns 0, {n2} takes the last branch and returns 0, and {n4} returns 2.
         int rLen = remoteNodes.length, sLen = selectionNodes.length;
         // With equal lengths, positions are compared case-sensitively. Only the sorting done by
         // the caller turns this into a comparison of contents, so "n2 n1" matches {n1,n2}, while
         // "N1 n2" does not.
         if (rLen == sLen) {
            for (int i = 0; i < rLen; i++) {
               String remote = remoteNodes[i];
               String select = selectionNodes[i];
               if (!remote.equals(select)) 
                  return 2;
            }         
           return 0;//ok
         }
         else if (rLen == (sLen - 1)) {
           if (Arrays.asList(selectionNodes).contains(localNode))
              return 3;
           return subset(remoteNodes, selectionNodes) ? 0 : 2;
         }
         else {
            // Local node could be selected twice.
            boolean localNodeIncluded = false;
            for (int i = 0; i < selectionNodes.length; i++) {
               String node = selectionNodes[i];
               if (node.equals(localNode)) {
                 localNodeIncluded = true;
                 break;
               }
            }
            if (localNodeIncluded) {
               return 3;
            }
            // Local node was not selected twice
            else {
               // Unlike the equal-length branch, this test ignores case, so "N1" against remote
               // {n1,n2,n3} returns 0.
               if (subset(remoteNodes, selectionNodes)) {
                  return 0;
               } 
               // remote nodes and selection are completely independent now
               else {
                  return 2;
               }               
            }
         }
      }
   }

   /**
    * Loops on stdin until the operator types a selection rated 0 by checkNodeSelection and then
    * confirms it. Empty lines, rejected selections and a "no" answer all lead back to the prompt.
    * The loop does not check silent mode. It sorts the caller's remoteNodes array in place.
    */
   private static String[] promptForNodeSelection(String localNode, 
                                                  String[] remoteNodes) {
      String[] selectionNodes = new String[0];
      boolean done = false;
      while (!done) {
         // The prompt is rebuilt on every pass with one remote node per line, so the full list is
         // shown again after each rejection.
         StringBuffer nodeList = new StringBuffer();
         String node;
         for (int i = 0; i < remoteNodes.length; i++) {
            node = remoteNodes[i];
            nodeList.append(node).append("\n");
         }
         OLogger.printlnres("OUI-67058", new Object[]{nodeList.toString()});
         BufferedReader  stdin = OPatchEnv.getStdinReader();
         String line = null;
         try {
            line = stdin.readLine();
            // An empty line prints a hint and repeats the prompt without touching the previous
            // selection.
            if (line.equals("")) {
               OLogger.info("OUI-67059");
            }
            else {
               selectionNodes = parseUserNodeSelection(line);
               // Sorting both arrays lets checkNodeSelection compare equal-length arrays position
               // by position, whatever order the names were typed in.
               Arrays.sort(remoteNodes);
               Arrays.sort(selectionNodes);
               int selectionCheck = 
                  checkNodeSelection(remoteNodes, localNode, selectionNodes);
               if (selectionCheck == 0) {
                  StringBuffer list = new StringBuffer();
                  for (int i=0; i < selectionNodes.length; i++) {
                     node = selectionNodes[i];
                     list.append(node).append("\n");
                  }
                  OLogger.info("OUI-67060", 
                                      new Object[]{list, "[y|n]"});
                  // Only a yes ends the loop; a no prints a notice and asks for the whole
                  // selection again.
                  boolean yes = OPatchEnv.waitForUserYesNo();
                  if (yes)
                     done = true;
                  else {
                     OLogger.info("OUI-67061");
                  }
               }
               else if (selectionCheck == 2) {
                  OLogger.info("OUI-67062");                  
               }
               else if (selectionCheck == 3) {
                  OLogger.info("OUI-67062");
               }
            }
         } catch (IOException e) {
            String msg = OLogger.warn("OUI-67063");
            RuntimeException rte = new RuntimeException(msg);
            rte.setStackTrace(e.getStackTrace());
            throw rte;
         }
      } 
      // The returned array is sorted and is the one the operator last confirmed.
      return selectionNodes;
   }

   
   
   /**
    * Wraps each name in single quotes followed by a space, so {a,b} gives "'a' 'b' " with a
    * trailing space, and an empty array gives "". A null array throws NullPointerException on its
    * length.
    */
   public static String getNodesString(String[] nodes) {
      StringBuffer buff = new StringBuffer();   
      for (int i = 0; i < nodes.length; i++) {
         String node = nodes[i];
         buff.append("'").append(node).append("' ");
      }
      return buff.toString();
   }
   
   /**
    * One step of rolling order: the node patched next and the nodes still waiting after it.
    */
   public static class RollingNodeSelection {
      String[] remainingNodes;
      String selectNode;
      public RollingNodeSelection(String[] remainingNodes, String selectNode) {
         this.remainingNodes = remainingNodes;
         this.selectNode = selectNode;
      }
      String[] getRemainingNode() { return this.remainingNodes; }
      String getSelectNode() { return this.selectNode; }
   }

   /**
    * Picks the next node for rolling order and returns it with the remaining nodes. It needs at
    * least two nodes, and anything smaller ends in IOException. The prompt text goes directly to
    * System.out, not to OLogger.
    */
   static RollingNodeSelection getNextNode(String[] nodes, boolean shutdown)
                               throws IOException{
      int size = nodes.length;
      if (size > 1) {
         System.out.println("Remaining nodes to be patched: ");
         String nodeList = getNodesString(nodes);
         System.out.println(nodeList);
         System.out.println("What is the next node to be patched?");
         boolean silent = OPatchEnv.isSilent();
         // Silent mode takes the first node without reading stdin. Because patchRemoteNodes sorts
         // the array first, {n1,n2,n3} gives n1, with {n2,n3} left in order.
         if (silent) {         
            String nextNode = nodes[0];
            System.out.println(nextNode);
            String[] remainingNodes = new String[size - 1];
            for (int i = 1; i < size; i++)
               remainingNodes[i - 1] = nodes[i];
            return new RollingNodeSelection(remainingNodes, nextNode);
         }
         else {
            
         BufferedReader  stdin = OPatchEnv.getStdinReader();
         boolean done = false;
         while (!done) {
            try {
               // Interactive selection requires an exact, case-sensitive match with one of the
               // listed names; anything else is reported and read again.
               String node = stdin.readLine();
               System.out.println("You have selected '" + node + "' from " +
                  nodeList); 
               boolean goodSelection = false;
               for (int i = 0; i < size; i++) {
                  if (node.equals(nodes[i])) {
                     goodSelection = true;
                  }                  
               }
               if (!goodSelection) {
                  StringBuffer badSel = new StringBuffer("Bad node selection: \"");
                  badSel.append(node).append("\".  ");
                  badSel.append("Select the next node to be patched again.");
                  System.out.println(badSel.toString());
                  continue;
               }
               // The remaining array has one slot fewer than nodes and holds every node whose name
               // differs from the chosen one, in the original order.
               String[] remainingNodes = new String[size - 1];
               int index = 0;
               for (int i = 0; i < size; i++) {
                  String eachRemainingNode = nodes[i];
                  if (!node.equals(eachRemainingNode)) {
                     remainingNodes[index++] =  eachRemainingNode;
                  }
               }
               return new RollingNodeSelection(remainingNodes, node);
            } catch (IOException e) {
              // Read failures reach processRollingMode, which wraps them in RuntimeException.
              throw e;
            }           
         } // while (!done)
         } // selection prompt
      }
      // Reached only for fewer than two nodes, because both branches above return inside, and the
      // interactive loop ends only by returning or throwing.
      throw new IOException("Calling getNextNode() with less than 2 remote nodes");
   }   

   /**
    * Patches remote nodes one at a time. Each pass chooses a node, asks to shut it down, patches
    * it alone through patchGivenNodes and prints its restart message. The else branch reads
    * remainingNodes[0], so at least one node is needed.
    */
   private static void processRollingMode(String oracleHomePath,
                                                 String[] remoteNodes, 
                                                 String FP, 
                                                 String DP,
                                                 String FR,
                                                 String DR,
                                                 String MP,
                                                 String RC,
                                                 boolean isShutDown,
                                                 String sessionName,
                                                 boolean apply,
                                                 boolean rollback,
                                                 boolean autoRollback,
                                                 String patchStorageRac,
                                                 String shutdownMsg,
                                                 PatchObject[] patchObjects,
                                                 PatchObject[] autoRolledBackPatchObjects,
                                                 String localNode, 
                                                 boolean propagateToRemote,
                                                 boolean runOnRemote
                                                 ) throws RuntimeException, Error {
      boolean done = false;
      String[] remainingNodes = remoteNodes;
      while (!done) {
         RollingNodeSelection selection = null;
         String nextNode = "";
         // While two or more nodes remain, getNextNode chooses one; the last node is taken
         // directly and ends the loop after this pass.
         if (remainingNodes.length > 1) {
            try {
               selection = getNextNode(remainingNodes, isShutDown);
            } catch (IOException e) {
               // The IOException from getNextNode, including the fewer-than-two-nodes case, is
               // wrapped so this method throws only unchecked failures.
               throw new RuntimeException(e);
            }
            nextNode = selection.getSelectNode();
            remainingNodes = selection.getRemainingNode();
         }
         else {
            nextNode = remainingNodes[0];
            remainingNodes = new String[0];
            done = true;
         }
         boolean cont = true;
         // A declined or failed shutdown question does not end the session by itself. The operator
         // gets a second question, and a yes still patches the node.
         try {
            pleaseShutdownRollingNode(nextNode, isShutDown, oracleHomePath, 
                                      sessionName, shutdownMsg);
         } catch (RuntimeException e) { 
            cont = false; 
         }
         if (!cont) {
            StringBuffer exitQuestion =
               new StringBuffer("You may exit the patching session and patch remaining nodes later from an un-patched node.  Do you want to continue?");
            boolean proceed =
               OPatchEnv.proceedWithOperationDefaultYes(exitQuestion);
            if (!proceed) {
               StringBuffer errMsg = 
                  new StringBuffer("Patching aborted on node \"");
               errMsg.append(nextNode).append("\"");
               if ( remainingNodes.length > 0) {
                  String nodesStr = getNodesString(remainingNodes);
                  errMsg.append(", remaining nodes are " + nodesStr);
               }
               else
                  errMsg.append(", no remaining nodes.");
               OLogger.println(errMsg.toString());
               // Thrown as Error, not RuntimeException, so the abort passes through the catch
               // blocks for RuntimeException that the callers use.
               throw new Error(errMsg.toString());
            }
         }
         // patchGivenNodes takes a list, so the single chosen node is wrapped in a one-element
         // array.
         String[] patchingNodes = new String[1];
         patchingNodes[0] = nextNode;
         try {
            patchGivenNodes(oracleHomePath, patchingNodes, FP, DP, FR, DR, MP, RC, apply, rollback, 
                            autoRollback, patchStorageRac, patchObjects, autoRolledBackPatchObjects,
                            localNode, propagateToRemote, runOnRemote);
         } catch (RuntimeException e) { 
            throw e; 
          } catch (Error e) {
               throw e;
          }
         // The restart message for this node comes before the next node is chosen, so the rolling
         // steps never overlap.
         pleaseStartupRollingNode(nextNode, isShutDown);
      }      
   }

   /**
    * Patches every remote node in one patchGivenNodes call, then prints the restart message for
    * all of them. An empty list never reaches that message, because patchGivenNodes throws first
    * with error code 206.
    */
   private static void processAllNodeMode(String oracleHomePath,
                                                  String[] remoteNodes, 
                                                  String FP, 
                                                  String DP,
                                                  String FR,
                                                  String DR,
                                                  String MP,
                                                  String RC,
                                                  boolean isShutDown,
                                                  String sessionName,
                                                  boolean apply,
                                                  boolean rollback,
                                                  boolean autoRollback,
                                                  String patchStorageRac,
                                                  String shutdownMsg,
                                                  PatchObject[] patchObjects,
                                                  PatchObject[] autoRolledBackPatchObjects,
                                                  String localNode, 
                                                  boolean propagateToRemote,
                                                  boolean runOnRemote
                                                  ) throws RuntimeException, Error {
      try {
         patchGivenNodes(oracleHomePath, remoteNodes, FP, DP, FR, DR, MP, RC, apply, rollback, 
                         autoRollback, patchStorageRac, patchObjects, autoRolledBackPatchObjects,
                         localNode, propagateToRemote, runOnRemote);
      } catch (RuntimeException e) { 
        throw e; 
      } catch (Error e) {
           throw e;
      }
      pleaseStartupAllNodes(remoteNodes, isShutDown);
   }

   /**
    * Runs the interactive selection and splits the remote nodes into the chosen first batch and
    * the rest. A confirmed selection always passed checkNodeSelection, so setSubtraction normally
    * returns the sorted difference. Example: remote {n1,n2,n3} with selection "n2" gives {n2} and
    * {n1,n3}.
    */
   protected static MinDowntimeNodeSelection 
                                  getUserNodeSelection(String localNode,
                                                       String[] remoteNodes) {
      String[] selectedNodes = promptForNodeSelection(localNode, remoteNodes);
      int nNodesSelected = (selectedNodes != null) ? selectedNodes.length : 0;
      // setSubtraction re-sorts remoteNodes and selectedNodes in place, and both were already
      // sorted by the prompt.
      String[]  leftNodes = setSubtraction(remoteNodes, selectedNodes);
      int nLeftNodes = leftNodes.length;
      return new MinDowntimeNodeSelection(selectedNodes, leftNodes);
   }

   
   /**
    * Minimum-downtime order, step by step. It announces the first batch and asks to proceed (error
    * code 205 on decline). It patches that batch, asks to shut down the remaining nodes, then
    * signals that the first batch may be restarted. Only after that are the remaining nodes
    * patched and their restart announced.
    */
   private static void processMinDowntimeMode(String oracleHomePath,
                                                         String[] remoteNodes, 
                                                         String FP, 
                                                         String DP,
                                                         String FR,
                                                         String DR,
                                                         String MP,
                                                         String RC,
                                                         boolean shutdown, 
                                                         String sessionName,
                                                         MinDowntimeNodeSelection selects,
                                                         boolean apply,
                                                         boolean rollback,
                                                         boolean autoRollback,
                                                         String patchStorageRac,
                                                         String shutdownMsg,
                                                         PatchObject[] patchObjects,
                                                         PatchObject[] autoRolledBackPatchObjects,
                                                         String localNode, 
                                                         boolean propagateToRemote,
                                                         boolean runOnRemote
                                                         ) throws RuntimeException, Error {
      String[] selectedNodes = selects.getSelectSet();
      int nNodesSelected = (selectedNodes != null ? selectedNodes.length: 0); 
      String nodeList = getNodesString(selectedNodes);
      boolean prompt = shutdown;
      // The first-batch list is printed even when shutdown is false; only the question depends on
      // shutdown.
      OLogger.printlnres("OUI-67181", new Object[]{nodeList});
      if (prompt) {
         boolean silent = OPatchEnv.isSilent();
         String question = OLogger.getString("OUI-67180", 
                                                 new Object[]{oracleHomePath, nodeList,
                                                              shutdownMsg});
         boolean proceed =  OPatchEnv.proceedWithOperationDefaultYes(
                                question +" "+ "[y|n]");
         if (!proceed) {
            OPatchStateManagerFactory.getInstance().setErrorCode(205);
            StringBuffer errMsg = 
               new StringBuffer(OLogger.getString("OUI-67091", new Object[]{sessionName}));
            OLogger.info("OUI-67091", new Object[]{sessionName});
            ExitOPatchException oe = new ExitOPatchException(errMsg.toString());
            oe.setSysmodFailed();
            throw oe;
         }
      } 
      // With an empty first batch, nothing is patched here, and the flow goes straight to the
      // remaining nodes.
      if (nNodesSelected > 0) {
         try {
            patchGivenNodes(oracleHomePath, selectedNodes, FP, DP, FR, DR, MP, RC, apply, rollback, 
                            autoRollback, patchStorageRac, patchObjects, autoRolledBackPatchObjects,
                            localNode, propagateToRemote, runOnRemote);
         } catch (RuntimeException e) { 
          throw e; 
          } catch (Error e) {
               throw e;
          }
      }
      String[] leftNodes = selects.getLeftNodes();      
      String left = getNodesString(leftNodes);
      int nLeftNodes = leftNodes.length;      
      if (nLeftNodes > 0) {
         boolean cont = true;
         boolean done = false;
         // Every path through the body either sets done or throws, so this loop runs exactly once.
         while (!done) {
            try {
               pleaseShutdownNodes(oracleHomePath, selectedNodes, leftNodes, shutdown, 
                               sessionName, shutdownMsg); 
               done = true; 
            } catch (RuntimeException e) { 
                cont = false;
            }
            if (!cont) {
               // Answering yes continues with patching the remaining nodes even though their
               // shutdown question was declined.
               StringBuffer exitQuestion = new StringBuffer("You may exit the patching session and patch remaining nodes later from an un-patched node.  Do you want to continue?");
               boolean proceed = OPatchEnv.proceedWithOperationDefaultYes(exitQuestion);
               if (!proceed) {
                  StringBuffer errMsg = 
                     new StringBuffer("Patching aborted.  ");
                  errMsg.append("Remaining nodes are ");
                  errMsg.append(left);
                  OLogger.println(errMsg.toString());
                  // Error carries the list of unpatched nodes so the abort message tells the
                  // operator where to resume.
                  throw new Error(errMsg.toString());
               }
               else
                  done = true;
            } // if
         } // while
      }
      
      OLogger.println("");
      // The first batch is released before the second batch is patched. Outside silent mode this
      // waits for Enter.
      pleaseStartupFirstSet(oracleHomePath, selectedNodes, shutdown);
      if (nLeftNodes > 0) {
         try {
            patchGivenNodes(oracleHomePath, leftNodes, FP, DP, FR, DR, MP, RC, apply, rollback, 
                            autoRollback, patchStorageRac, patchObjects, autoRolledBackPatchObjects,
                            localNode, propagateToRemote, runOnRemote);
         } catch (RuntimeException e) { throw e; }
         // Printed only when a second batch existed and was patched without an exception.
         pleaseStartupSecondSet(oracleHomePath, leftNodes, shutdown);
      }      
   }   

   /**
    * Handles the shutdown questions before the local node is patched and returns the
    * minimum-downtime selection for later use by patchRemoteNodes. Only the MIN_DOWN_TIME branch
    * replaces the empty default selection; all other paths return two empty arrays.
    */
   public static MinDowntimeNodeSelection 
                                   shutDownLogicsForProcessLocal(
                                             String sessionName,
                                             String oracleHomePath,
                                             Rac.RacType racType,
                                             Rules.RacPatchOrder order, 
                                             String localNode, 
                                             String[] remoteNodes,
                                             boolean shutdown,
                                             String shutdownMsg) 
                                   throws RuntimeException {
      String[] firstSet = new String[0];
      String[] leftNodes = new String[0];
      MinDowntimeNodeSelection selects = 
            new MinDowntimeNodeSelection(firstSet, leftNodes);  
      // The RAC diagnostic message goes to the log only, not to the console.
      String racRemindingMsg = racType.getRacDiagMessage();
      OLogger.printlnOnLog(racRemindingMsg);
      // When the RAC type does not propagate, only the local node is asked about, whatever order
      // was chosen.
      if (Rac.shouldPropagate(racType)) {
         if (order == Rules.RacPatchOrder.ALL_NODES) {
            try {
               pleaseShutdownAllNodes(remoteNodes, shutdown, 
                                        localNode, oracleHomePath, 
                                        sessionName, shutdownMsg);
            } catch (RuntimeException e) { throw e; }
         }
         else if (order == Rules.RacPatchOrder.MIN_DOWN_TIME) {
            String nodeList = getNodesString(remoteNodes);
            OLogger.printlnres("OUI-67071",
                              new Object[]{nodeList, localNode, oracleHomePath, shutdownMsg});
            // In minimum-downtime order, the first batch is chosen interactively before the local
            // shutdown question, and that batch is only null-checked by the question.
            selects = getUserNodeSelection(localNode, remoteNodes);
            firstSet = selects.getSelectSet();
            leftNodes = selects.getLeftNodes();
            pleaseShutdownLocalNodeFirst(localNode, oracleHomePath, firstSet, shutdown, 
                                         sessionName, shutdownMsg);
         }
         else if (order == Rules.RacPatchOrder.ROLLING) {
            try {
               pleaseShutdownFirstRollingNode(localNode, remoteNodes, shutdown,
                             oracleHomePath, sessionName, shutdownMsg);
            } catch (RuntimeException e) { throw e; }
         }
         else if (order == Rules.RacPatchOrder.LOCAL) {
            try {            
               pleaseShutdownNode(oracleHomePath, sessionName, 
                                            localNode, shutdown, shutdownMsg);
            } catch (RuntimeException e) { throw e; }            
         }         
      }
      else {
         try {         
            pleaseShutdownNode(oracleHomePath, sessionName, localNode, 
                                         shutdown, shutdownMsg); 
         } catch (RuntimeException e) { throw e; }            
      }
      return selects;
   }
   

   /**
    * Handles restart messages after local patching. ALL_NODES and MIN_DOWN_TIME deliberately do
    * nothing here, because their restart messages come from the remote phase
    * (pleaseStartupAllNodes and pleaseStartupFirstSet).
    */
   public static void startupLogicsForProcessLocal(Rac.RacType racType,
                                 Rules.RacPatchOrder order, 
                                 String localNode, 
                                 String[] remoteNodes, 
                                 boolean isShutdown) {
      if (Rac.shouldPropagate(racType)) {
         if (order == Rules.RacPatchOrder.ALL_NODES) {
         }
         else if (order == Rules.RacPatchOrder.MIN_DOWN_TIME) {
         }
         else if (order == Rules.RacPatchOrder.ROLLING) {
            pleaseStartupFirstNode(localNode, isShutdown);
         }
         else if (order == Rules.RacPatchOrder.LOCAL) {
            // Passing false means LOCAL order only records the restart note in the log and never
            // waits for Enter.
            boolean waitForUserResponse = false;
            pleaseStartupNode(localNode, isShutdown, waitForUserResponse);
         }
      }
      else {
         boolean waitForUserResponse = false;
         pleaseStartupNode(localNode, isShutdown, waitForUserResponse);
      }
   }   


   /**
    * Entry point for patching the remote nodes: it picks the mode handler from order, and LOCAL
    * order patches no remote nodes. selects is used only by minimum-downtime order. Failures
    * propagate unchanged as RuntimeException or Error.
    */
   public static void patchRemoteNodes(String oracleHomePath,
                                         String[] remoteNodes, 
                                         Rules.RacPatchOrder order,
                                         String FP,
                                         String DP,
                                         String FR,
                                         String DR,
                                         String MP,
                                         String RC,
                                         boolean isShutDown,
                                         String sessionName,
                                         MinDowntimeNodeSelection selects,
                                         boolean apply,
                                         boolean rollback,
                                         boolean autoRollback,
                                         String patchStorageRac,
                                         String shutdownMsg,
                                         PatchObject[] patchObjects,
                                         PatchObject[] autoRolledBackPatchObjects,
                                         String localNode, 
                                         boolean propagateToRemote,
                                         boolean runOnRemote) throws RuntimeException, Error {
      StringBuffer buff = new StringBuffer(order.toString());
      OLogger.debug(buff);
      // Sorts the caller's array in place in case-sensitive natural order, so "Node2" comes before
      // "node1". Silent rolling mode relies on this order when it takes the first node.
      Arrays.sort(remoteNodes);
      buff = new StringBuffer("patchRemoteNodes() for the following nodes:\n");
      for (int i = 0; i < remoteNodes.length; i++)
         buff.append(remoteNodes[i]).append(" ");
      OLogger.debug(buff);
      if (order == Rules.RacPatchOrder.LOCAL)
         return;
      else if (order == Rules.RacPatchOrder.ROLLING) {
         try {
           OLogger.printlnres("OUI-67198");
           processRollingMode(oracleHomePath, remoteNodes, FP, DP, FR, DR, MP, RC, isShutDown, sessionName,
                              apply, rollback, autoRollback, patchStorageRac, 
                              shutdownMsg, patchObjects, autoRolledBackPatchObjects,
                              localNode, propagateToRemote, runOnRemote);
         } catch (RuntimeException e) { throw e; } 
         catch (Error e) { throw e;}
         finally {
            // The rolling-mode closing message is printed in finally, so it appears even when a
            // node fails or the operator aborts.
            OLogger.printlnres("OUI-67660");
         }
      }
      else if (order == Rules.RacPatchOrder.ALL_NODES) {
         try {
            OLogger.printlnres("OUI-67199");
            processAllNodeMode(oracleHomePath, remoteNodes, FP, DP, FR, DR, MP, RC, isShutDown, sessionName,
                               apply, rollback, autoRollback, patchStorageRac,
                               shutdownMsg, patchObjects, autoRolledBackPatchObjects,
                               localNode, propagateToRemote, runOnRemote);
         } catch (RuntimeException e) { throw e; } 
         catch (Error e) { throw e; }
      }
      else if (order == Rules.RacPatchOrder.MIN_DOWN_TIME) {
         try {
            OLogger.printlnres("OUI-67197");
            processMinDowntimeMode(oracleHomePath, remoteNodes, FP, DP, FR, DR, MP, RC, 
                                   isShutDown, sessionName, selects, apply, rollback, autoRollback, 
                                   patchStorageRac, shutdownMsg, patchObjects, autoRolledBackPatchObjects,
                                   localNode, propagateToRemote, runOnRemote);
         } catch (RuntimeException e) { throw e; } 
         catch (Error e) { throw e; }
      }
   }

   

   /**
    * Runs one batch of remote nodes. It calls the two Rules continue hooks, rejects a null or
    * empty list with error code 206, logs the list at verbose level and delegates to
    * RacSrvm.updateRemoteNodes. The flags come before FP through RC in that call, unlike in this
    * method's own parameter order.
    */
   private static void patchGivenNodes( String oracleHomePath,
                                        String[] nodes, 
                                        String FP,
                                        String DP,
                                        String FR,
                                        String DR,
                                        String MP,
                                        String RC,
                                        boolean apply,
                                        boolean rollback,
                                        boolean auto_rollback,
                                        String patchStorageRac,
                                        PatchObject[] patchObjects,
                                        PatchObject[] autoRolledBackPatchObjects,
                                        String localNode, 
                                        boolean propagateToRemote,
                                        boolean runOnRemote) 
                       throws RuntimeException, Error {
         // Both Rules calls run before the node list is validated, so they happen even for a batch
         // that is then rejected.
         Rules.OUIWrite_continue();
         Rules.SystemWrite_continue(); 
         StringBuffer buff = new StringBuffer("patchGivenNodes()");
         OLogger.debug(buff);
         // Null and empty lists get the same error code and differ only in the exception message.
         if (nodes == null) {
            OPatchStateManagerFactory.getInstance().setErrorCode(206);
            buff = new StringBuffer(" Null list of nodes");
            OLogger.debug(buff);
            throw new RuntimeException(buff.toString());
         }
         else if (nodes.length == 0) {
            OPatchStateManagerFactory.getInstance().setErrorCode(206);
            buff = new StringBuffer(" Empty list of nodes");
            OLogger.debug(buff);
            throw new RuntimeException(buff.toString());
         }
         int nNodes = nodes.length;
         String nodesBuff = getNodesString(nodes);          
         StringBuffer report = 
            new StringBuffer("\nBegin patching the following nodes:\n");
         report.append(nodesBuff.toString()).append("\n");
         OLogger.verbose(null, report);
         try {
            RacSrvm.updateRemoteNodes(oracleHomePath, nodes, 
                                         apply, rollback, auto_rollback,
                                         FP, DP, FR, DR, MP, RC, patchStorageRac,
                                         patchObjects, autoRolledBackPatchObjects,
                                         localNode, propagateToRemote, runOnRemote);
         } catch (RuntimeException e) { throw e; } 
         catch (Error e) { throw e; }
   }
   
      /* Main test method */
     public static void main(String[] args)  {
        // Test harness: it turns on debug logging and silent mode, works out the patch order for a
        // non-RAC setup and runs the node-selection prompt. promptForNodeSelection ignores silent
        // mode, so this still waits for input on stdin.
        String remoteNodes[] = new String[]{"node1", "node2","node3"};
        String localNode = "node0";
        PatchObject patchObject = null;
        boolean local = false, minDT =true, rolling=false, allNode = true;
        boolean shutdown = true, propagateBackupPatchToNode = true;
        String oracleHomePath = "C:\\oracle\\10g";
        try {
          // The debug switch is called reflectively through OPatchACL; an IllegalAccessException
          // is ignored and the run continues without debug output.
          OPatchACL.invokeOLogger(new RacProcessor(), "setDebug", new Object[]{Boolean.valueOf(true)} );
        } catch (IllegalAccessException e) { }
        
        boolean silent = true;
        OPatchEnv.setSilent(silent);
        Rac.RacType racType = Rac.RacType.NO_RAC;
        // The flag combination asks for both minimum-downtime and all-nodes order; the result for
        // NO_RAC is printed so it can be checked.
        Rules.RacPatchOrder order =  
           Rules.getRacPatchOrder(racType, local,
                                        rolling, minDT,
                                        allNode, silent);
        System.out.println("patch order is: " + order.toString());       

        try {
          PatchObject[] autoRolledBackPatchObjects = new PatchObject[0];
          boolean rolledBack = false;
         // Only the selection prompt is exercised; no patching or shutdown question follows it.
         MinDowntimeNodeSelection select =
            getUserNodeSelection(localNode, remoteNodes);
          
        }
        catch (RuntimeException e) { 
             System.out.println("Exception in RacProcessor::main(): "+
                                e.getMessage());
             OLogger.printStackTrace(e);
        }
        catch (Error e) {          
             System.out.println("Error in RacProcessor::main(): "+
                                e.getMessage());
             OLogger.printStackTrace(e);
        }             
     } /* main() */

} /* class RacProcessor */
