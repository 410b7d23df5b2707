/*
 * Combines several PatchObject instances into one merged view for an apply or rollback session,
 * and undoes that session on request. Each merge call adds the patch's executables, platforms,
 * components and per-patch rolling, shutdown and SQL-migrate flags. Actions are kept in
 * type-specific lists that skip equal duplicates, and the getters flatten those lists into arrays.
 * backupForRestore saves the inventory and restorable action files under a location keyed by the
 * cooked patch ID. restoreOH copies that backup back and undoes plugin, copy, make and patchgen
 * work, so both must use the same ID. Session and triggered patch objects sit in static lists
 * shared by every instance, and each constructor clears them, so the most recently built instance
 * owns them.
 */
package oracle.opatch;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import oracle.glcm.opatch.common.api.Result;
import oracle.opatch.ipm.IIPMReadServices;
import oracle.opatch.ipm.IPMUtil;
import oracle.opatch.opatchactions.DeleteAction;
import oracle.opatch.opatchactions.sqlprocAction;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchutil.OPatchUtilHelper;

public class MergedPatchObject extends PatchObject
{
   /**
    * Key for the backup, restore and make.txt storage locations; restore only finds what
    * backupForRestore saved when both run with the same value.
    */
   private final String cookedPatchID;

   /**
    * Static, so shared by all instances: merge adds to one of these two lists depending on its
    * session flag, restoreOH and backupForRestore read them, and any new instance empties both.
    */
   private static ArrayList sessionPatchObjects = new ArrayList();
   private static ArrayList triggeredPatchObjects = new ArrayList();

   /**
    * Overwritten on every merge, so it reflects only the most recently merged patch rather than
    * any combination of them.
    */
   private boolean isMiniPatchset=false;
   /**
    * Parallel lists holding one Boolean per successful merge, in merge order; isRolling needs all
    * entries true, while isShutdown and isSqlMigrate need just one true entry.
    */
   ArrayList isRollingList       = new ArrayList();
   ArrayList isShutdownList      = new ArrayList();
   ArrayList isSqlMigrateList    = new ArrayList();

   /**
    * One ID per merged patch, in merge order; an empty list is what merge treats as the first
    * merge.
    */
   ArrayList patchIDs            = new ArrayList();
   /**
    * Platforms are appended with no duplicate check, so two patches for the same platform give two
    * entries.
    */
   ArrayList addedPlatformList   = new ArrayList();

   /**
    * Flat, de-duplicated action lists by type; equality is decided by each action's equals, and
    * order follows first appearance across merges.
    */
   ArrayList addedCopyActions    = new ArrayList();
   ArrayList addedJarActions     = new ArrayList();
   ArrayList addedArchiveActions = new ArrayList();
   ArrayList addedMakeActions    = new ArrayList();
   ArrayList addedComponents     = new ArrayList();
   ArrayList addedDeleteActions  = new ArrayList();
   ArrayList addedPluginActions  = new ArrayList();
   ArrayList addedExternalPluginActions  = new ArrayList();

   /**
    * Sorted set, so executables come out unique and in natural string order no matter which patch
    * supplied them.
    */
   TreeSet addedExecutables      = new TreeSet();

   /**
    * Compared in restoreOH against the apply and rollback session names, and searched in
    * backupForRestore for "ollback" to choose which patch list to analyze.
    */
   public final String sessionName;

   /**
    * Builds the cooked ID as sessionName, the platform file separator and the current formatted
    * timestamp, so two sessions started at different moments get separate backup locations. Both
    * static patch lists are cleared first.
    */
   public MergedPatchObject (String sessionName)
   {
      super();
      this.sessionName = sessionName;

      sessionPatchObjects.clear();
      triggeredPatchObjects.clear();

      String invokeTime = OLogger.getFormatTimeStamp();
      cookedPatchID     = sessionName + File.separator + invokeTime;
   }

   /**
    * Takes the cooked ID as given instead of stamping a new one, so backup and restore paths
    * resolve to a location chosen by the caller; it still clears the shared static patch lists.
    */
   public MergedPatchObject (String sessionName, String cookedID)
   {
      super();
      this.sessionName = sessionName;

      sessionPatchObjects.clear();
      triggeredPatchObjects.clear();

      cookedPatchID     = cookedID;
   }

   /**
    * Array length equals the list size, duplicates included; any entry that is not a Platform
    * leaves a null slot at its index.
    */
   public Platform[] getPlatforms()
   {
      int size = addedPlatformList.size();
      Platform[] ps = new Platform[size];
      for (int i=0; i<size; i++)
      {
         Object obj = addedPlatformList.get(i);
         if (obj instanceof Platform)
         {
            Platform p = (Platform)obj;
            ps[i] = p;
         }
      }
      return ps;
   }

   /**
    * IDs come back in merge order; a non-String entry is returned as an empty string rather than
    * null.
    */
   public String[] getPatchIDs()
   {
      int size = patchIDs.size();
      String[] ret = new String[size];
      for (int i=0; i<size; i++)
      {
         Object obj = patchIDs.get(i);
         if (obj instanceof String)
         {
            ret[i] = (String)obj;
         }
         else
         {
            ret[i] = "";
         }
      }
      return ret;
   }

   public String getCookedPatchID()
   {
      return cookedPatchID;
   }

   /**
    * Returns the session-level cooked ID, not any merged patch's own ID, so callers treating this
    * object as a single patch see the session key.
    */
   public String getPatchID()
   {
      return cookedPatchID;
   }

   /**
    * This method merges the PatchObject passed in
    * to this MergedPatchObject's internal structure.
    * At each merge, all the metadata are added as-is.
    *
    * @param p PatchObject
    * @exception RuntimeException
    */
   public void merge(String oracleHomePath, PatchObject p, boolean session)
      throws RuntimeException
   {

      // If either merge step throws, the exception is rethrown before the ID, the patch-list entry
      // and the three flags are recorded, so patchIDs and the flag lists leave this patch out
      // while any partial component or action additions remain.
      try
      {
         // Must be read before patchIDs.add below; once the first ID is added, every later call
         // takes the duplicate-checking path in mergePatchComponent.
         boolean firstMerge = (patchIDs.size() == 0);

         isMiniPatchset = p.getPatchInventory().isMiniPatchSet();

         // Inventory (executables, platforms) is merged before components so both reflect the same
         // patch before its ID is recorded.
         mergePatchInventory(oracleHomePath, p);
         mergePatchComponent(p, firstMerge);

         patchIDs.add(p.getPatchID());

         // Session patches are restored in every supported session, while triggered patches get
         // their plugin and copy actions restored only when the session is an apply.
         if (session)
         {
            sessionPatchObjects.add(p);
         }
         else
         {
            triggeredPatchObjects.add(p);
         }

      }
      catch (RuntimeException e)
      {
         throw e;
      }

      // Appended outside the try block and only after it succeeds, keeping the three flag lists
      // the same length as patchIDs.
      boolean isRolling = p.isRolling();
      Boolean isR = Boolean.valueOf(isRolling);
      isRollingList.add(isR);

      boolean isShutdown = p.isShutdown();
      Boolean isS = Boolean.valueOf(isShutdown);
      isShutdownList.add(isS);

      boolean isSqlMigrate = p.isSqlMigrate();
      Boolean isM = Boolean.valueOf(isSqlMigrate);
      isSqlMigrateList.add(isM);
   }

   /**
    * Null executables and ones already present are skipped, so the set only grows with new
    * non-null names; platforms are all appended unchecked.
    */
   protected void mergePatchInventory(String oracleHomePath, PatchObject p)
      throws RuntimeException
   {
      // Executables are resolved against the home passed to merge, which is why the later
      // getExecutables(String) can ignore its own argument.
      String[] executables = p.getExecutables(oracleHomePath);
      for (int i=0; i<executables.length; i++)
      {
         String exe = executables[i];

         // if the exe is either NULL or is the same exe, skip the exe.
         if (exe == null || addedExecutables.contains(exe))
            continue;

         addedExecutables.add(exe);
      }

      Platform[] platforms = p.getPlatforms();

      for (int i=0; i<platforms.length; i++)
      {
         Platform eachPlat = platforms[i];
         addedPlatformList.add(eachPlat);
      }
   }

   /**
    * Entry point for ordinary action lists; external plugin actions must go through the
    * two-argument form with external set to true.
    */
   protected void mergePatchActions(LinkedList list)
      throws RuntimeException
   {
      mergePatchActions(list, false);
   }

   /**
    * Dispatches each element on its runtime type in the order Copy, Jar, Archive, Make, Delete,
    * and then treats anything else as a generic PatchAction. Each element is compared by equals
    * against the matching list, a linear search, and it is appended and logged only if no equal
    * action is found.
    */
   private void mergePatchActions(LinkedList list, boolean external)
      throws RuntimeException
   {
      boolean found;
      StringBuffer buff = new StringBuffer("MergedPatchObject::mergePatchActions()");

      for (int i=0; i<list.size(); i++)
      {
         Object pa = list.get(i);
         found = false;

         if (pa instanceof CopyAction)
         {
            CopyAction itCa = (CopyAction)pa;
            // The search stops at the first equal action because the loop condition includes
            // !found.
            for (int j=0; j<addedCopyActions.size() && !found; j++)
            {
               CopyAction myCa = (CopyAction)addedCopyActions.get(j);
               found = myCa.equals(itCa);
            }
            if (!found)
            {
               buff = new StringBuffer("  add CopyAction for ");
               buff.append(itCa.getCopyName());
               OLogger.printlnOnLog(buff.toString());
               addedCopyActions.add(itCa);
            }
         }
         else if (pa instanceof JarAction)
         {
            JarAction itJa = (JarAction)pa;
            for (int j=0; j<addedJarActions.size() && !found; j++)
            {
               JarAction myJa = (JarAction)addedJarActions.get(j);
               found = myJa.equals(itJa);
            }
            if (!found)
            {
               buff = new StringBuffer("  add JarAction for ");
               buff.append(itJa.getJarName());
               OLogger.printlnOnLog(buff.toString());
               addedJarActions.add(itJa);
            }
         }
         else if (pa instanceof ArchiveAction)
         {
            ArchiveAction itAa = (ArchiveAction)pa;
            for (int j=0; j<addedArchiveActions.size() && !found; j++)
            {
               ArchiveAction myAa = (ArchiveAction)addedArchiveActions.get(j);
               found = myAa.equals(itAa);
            }
            if (!found)
            {
               buff = new StringBuffer("  add ArchiveAction for ");
               buff.append(itAa.getArchiveName());
               OLogger.printlnOnLog(buff.toString());
               addedArchiveActions.add(itAa);
            }
         }
         else if (pa instanceof MakeAction)
         {
            MakeAction itMa = (MakeAction)pa;
            for (int j=0; j<addedMakeActions.size() && !found; j++)
            {
               MakeAction myMa = (MakeAction)addedMakeActions.get(j);
               found = myMa.equals(itMa);
            }
            if (!found)
            {
               buff = new StringBuffer("  add MakeAction for ");
               buff.append(itMa.getMakeTarget());
               OLogger.printlnOnLog(buff.toString());
               addedMakeActions.add(itMa);
            }
         }
         else if (pa instanceof DeleteAction)
         {
            DeleteAction itDa = (DeleteAction)pa;
            for (int j=0; j<addedDeleteActions.size() && !found; j++)
            {
               DeleteAction myDa = (DeleteAction)addedDeleteActions.get(j);
               found = myDa.equals(itDa);
            }
            if (!found)
            {
               buff = new StringBuffer("  add DeleteAction for ");
               buff.append(itDa.getSourceFile());
               OLogger.printlnOnLog(buff.toString());
               addedDeleteActions.add(itDa);
            }
         }
         else
         {
            // Any element that is not one of the five specific types must be a PatchAction;
            // anything else fails this cast with ClassCastException, which reaches merge's caller.
            PatchAction ppa = (PatchAction)pa;
            // The external flag picks a single list: with external false only this search and
            // append run, and with external true both are skipped and the loops below handle
            // addedExternalPluginActions instead.
            for (int j=0; j<addedPluginActions.size() && !found && !external; j++)
            {
               PatchAction myPa = (PatchAction)addedPluginActions.get(j);
               found = myPa.equals(ppa);
            }
            if (!found && !external)
            {
               buff = new StringBuffer("  add PluginAction for ");
               buff.append(ppa.getActionName());
               OLogger.printlnOnLog(buff.toString());
               addedPluginActions.add(ppa);
            }

            // Plugin actions are checked and added only in addedPluginActions, and external
            // plugin actions only in addedExternalPluginActions.
            for (int j=0; j<addedExternalPluginActions.size() && !found && external;j++)
            {
               PatchAction myExtPa = (PatchAction)addedExternalPluginActions.get(j);
               found = myExtPa.equals(ppa);
            }
            if (!found && external)
            {
               buff = new StringBuffer("  add external PluginAction for ");
               buff.append(ppa.getActionName());
               OLogger.printlnOnLog(buff.toString());
               addedExternalPluginActions.add(ppa);
            }
         }
      }

      buff = new StringBuffer("MergedPatchObject::mergePatchActions() done.");
      OLogger.debug(buff);
   }

   /**
    * Builds a new component named and versioned as myPc that is required if either input is, e.g.
    * optional plus required gives required. Every action list is myPc's entries followed by itPc's
    * with no duplicate removal, so component lists can hold repeats that the flat lists do not.
    * Both inputs must supply non-null lists, since the LinkedList copy constructor and addAll
    * throw NullPointerException on null.
    */
   private PatchComponent mergeComponents(PatchComponent myPc,
                                          PatchComponent itPc)
   {
      PatchComponent mergedPC = null;
      boolean reqd = myPc.isRequired() || itPc.isRequired();
      mergedPC = new PatchComponent(myPc.getName(), myPc.getVersion(), reqd);

      mergedPC.copyList    = new LinkedList(myPc.getCopyList());
      mergedPC.copyList.addAll(itPc.getCopyList());

      mergedPC.archiveList = new LinkedList(myPc.getArchiveList());
      mergedPC.archiveList.addAll(itPc.getArchiveList());

      mergedPC.jarList     = new LinkedList(myPc.getJarList());
      mergedPC.jarList.addAll(itPc.getJarList());

      mergedPC.makeList    = new LinkedList(myPc.getMakeList());
      mergedPC.makeList.addAll(itPc.getMakeList());

      mergedPC.deleteList  = new LinkedList(myPc.getDeleteList());
      mergedPC.deleteList.addAll(itPc.getDeleteList());

      mergedPC.pluginList  = new LinkedList(myPc.getPluginList());
      mergedPC.pluginList.addAll(itPc.getPluginList());

      mergedPC.externalPluginList  = new LinkedList(myPc.getExternalPluginList());
      mergedPC.externalPluginList.addAll(itPc.getExternalPluginList());

      return mergedPC;

   }

   /**
    * On the first merge, components and all their actions are added as-is. On later merges, a
    * component equal by name and version to an existing one is replaced by a combined copy, an
    * unmatched one is appended, and in both cases the incoming component's actions are fed through
    * the duplicate-checking mergePatchActions.
    */
   protected void mergePatchComponent(PatchObject p, boolean firstMerge)
      throws RuntimeException
   {
      StringBuffer buff = new StringBuffer("MergedPatchObject::mergePatchComponent()");
      OLogger.debug(buff);

      PatchComponent pc;
      PatchComponent[] pcs = p.getPatchComponents();

      // No duplicate check here: the flat lists start empty, so every action of the first patch is
      // appended, including repeats within that patch.
      if (firstMerge)
      {
         buff = new StringBuffer("  first merge: just add components/actions.");
         OLogger.debug(buff);
         for (int i=0; i<pcs.length; i++)
         {
            pc = pcs[i];
            buff = new StringBuffer("Add component ");
            buff.append(pc.getName());
            buff.append(", ");
            buff.append(pc.getVersion());
            OLogger.log(OLogger.FINE, buff.toString());
            addedComponents.add(pc);

            LinkedList list = pc.getCopyList();
            // Null lists are skipped, and entries of an unexpected type are ignored rather than
            // cast.
            if (list != null)
            {
               for (int j=0; j<list.size(); j++)
               {
                  Object obj = list.get(j);
                  if (obj instanceof CopyAction)
                  {
                     CopyAction ca = (CopyAction)obj;
                     buff = new StringBuffer("  add CopyAction for ");
                     buff.append(ca.getCopyName());
                     OLogger.log(OLogger.FINE, buff.toString());
                     addedCopyActions.add(ca);
                  }
               }
            }

            list = pc.getJarList();
            if (list != null)
            {
               for (int j=0; j<list.size(); j++)
               {
                  Object obj = list.get(j);
                  if (obj instanceof JarAction)
                  {
                     JarAction ja = (JarAction)obj;
                     buff = new StringBuffer("  add JarAction for ");
                     buff.append(ja.getJarName());
                     OLogger.log(OLogger.FINE, buff.toString());
                     addedJarActions.add(ja);
                  }
               }
            }

            list = pc.getArchiveList();
            if (list != null)
            {
               for (int j=0; j<list.size(); j++)
               {
                  Object obj = list.get(j);
                  if (obj instanceof ArchiveAction)
                  {
                     ArchiveAction aa = (ArchiveAction)obj;
                     buff = new StringBuffer("  add ArchiveAction for ");
                     buff.append(aa.getArchiveName());
                     OLogger.log(OLogger.FINE, buff.toString());
                     addedArchiveActions.add(aa);
                  }
               }
            }

            list = pc.getMakeList();
            if (list != null)
            {
               for (int j=0; j<list.size(); j++)
               {
                  Object obj = list.get(j);
                  if (obj instanceof MakeAction)
                  {
                     MakeAction ma = (MakeAction)obj;
                     buff = new StringBuffer("  add MakeAction for ");
                     buff.append(ma.getMakeTarget());
                     OLogger.log(OLogger.FINE, buff.toString());
                     addedMakeActions.add(ma);
                  }
               }
            }

            list = pc.getDeleteList();
            if (list != null)
            {
               for (int j=0; j<list.size(); j++)
               {
                  Object obj = list.get(j);
                  if (obj instanceof DeleteAction)
                  {
                     DeleteAction da = (DeleteAction)obj;
                     buff = new StringBuffer("  add DeleteAction for ");
                     buff.append(da.getSourceFile());
                     OLogger.log(OLogger.FINE, buff.toString());
                     addedDeleteActions.add(da);
                  }
               }
            }

            // Plugin entries go to addedPluginActions, and external plugin entries below go to
            // addedExternalPluginActions, although both are logged with the same text.
            list = pc.getPluginList();
            if (list != null)
            {
               for (int j=0; j<list.size(); j++)
               {
                  Object obj = list.get(j);
                  if (obj instanceof PatchAction)
                  {
                     PatchAction pa = (PatchAction)obj;
                     buff = new StringBuffer(" add PluginAction for ");
                     buff.append(pa.getActionName());
                     OLogger.log(OLogger.FINE, buff.toString());
                     addedPluginActions.add(pa);
                  }
               }
            }

            list = pc.getExternalPluginList();
            if (list != null)
            {
               for (int j=0; j<list.size(); j++)
               {
                  Object obj = list.get(j);
                  if (obj instanceof PatchAction)
                  {
                     PatchAction pa = (PatchAction)obj;
                     buff = new StringBuffer(" add PluginAction for ");
                     buff.append(pa.getActionName());
                     OLogger.log(OLogger.FINE, buff.toString());
                     addedExternalPluginActions.add(pa);
                  }
               }
            }
         }
         // end first merge

         return;
      }

      // myPc keeps the last matched component after the search, and the merge branch below relies
      // on that value.
      PatchComponent myPc = null;
      PatchComponent itPc = null;
      boolean found;

      for (int i=0; i<pcs.length; i++)
      {
         itPc = pcs[i];
         found = false;

         boolean upgrade = false;
         // Matching needs both name and version equal; for example "db 1.0" does not match "db
         // 2.0", which is appended as a separate component.
         for (int j=0; j<addedComponents.size() && !found; j++)
         {
            Object o = addedComponents.get(j);
            if (o instanceof PatchComponent)
            {
               myPc = (PatchComponent)o;

               String myPcName = myPc.getName();
               String myPcVersion = myPc.getVersion();
               String itPcName = itPc.getName();
               String itPcVersion = itPc.getVersion();

               if (myPcName.equals(itPcName) && myPcVersion.equals(itPcVersion))
               {
                  found = true;
                  // Only flags a transition from optional to required for logging; the merged
                  // component's required state comes from the OR inside mergeComponents.
                  if (!myPc.isRequired() && itPc.isRequired())
                  {
                     upgrade = true;
                  }
               }
            }
         }

         // Unmatched components are kept as the incoming object itself, not a copy.
         if (found == false)
         {
            buff = new StringBuffer("MergedPatchObject: component not found, just add it.");
            OLogger.debug(buff);
            buff = new StringBuffer("Add component ");
            buff.append(itPc.getName());
            buff.append(", ");
            buff.append(itPc.getVersion());
            OLogger.log(OLogger.FINE, buff.toString());
            addedComponents.add(itPc);
         }
         else if (myPc != null && found == true)
         {
            buff = new StringBuffer("MergedPatchObject: component found as Optional. ");
            buff.append("Merge all non-dup. actions.");
            OLogger.debug(buff);
            if (upgrade)
            {
               buff = new StringBuffer("Upgrade component ");
               buff.append(myPc.getName());
               buff.append(", ");
               buff.append(myPc.getVersion());
               buff.append(" from 'Optional' to 'Required'.");
               OLogger.log(OLogger.FINE, buff.toString());
            }
            addedComponents.remove(myPc);
            PatchComponent mergedPC = mergeComponents(myPc, itPc);
            addedComponents.add(mergedPC);
         }

         // Non duplicate actions will be added.

         LinkedList cList = itPc.getCopyList();
         // Runs for new and matched components alike, so every incoming action reaches the flat
         // lists unless an equal action is already there.
         LinkedList jList = itPc.getJarList();
         LinkedList aList = itPc.getArchiveList();
         LinkedList mList = itPc.getMakeList();
         LinkedList dList = itPc.getDeleteList();

         LinkedList pList = itPc.getPluginList();
         LinkedList epList = itPc.getExternalPluginList();

         mergePatchActions(cList);
         mergePatchActions(jList);
         mergePatchActions(aList);
         mergePatchActions(mList);
         mergePatchActions(dList);

         mergePatchActions(pList);
         // Only the external plugin list is merged with external true, keeping it separate from
         // ordinary plugin actions even when the two are equal.
         mergePatchActions(epList, true);
      }

      buff = new StringBuffer("MergedPatchObject::mergePatchComponent() done.");
      OLogger.debug(buff);

   }

  /**
   * True as soon as any merged patch needs shutdown, and false when nothing has been merged; e.g.
   * [false, true, false] returns true at the second entry.
   */
  public boolean isShutdown()
  {
    StringBuffer buff = new StringBuffer("MergedPatchObject::isShutdown()");
    OLogger.debug(buff);

    boolean shutdown = false;

    for (int i=0; i<isShutdownList.size(); i++)
    {
       Object obj = isShutdownList.get(i);
       if (obj instanceof Boolean)
       {
          Boolean b = (Boolean)obj;
          if (b.booleanValue() == true)
          {
             shutdown = true;
             break;
          }
       }
    }
    buff = new StringBuffer(" return ");
    buff.append(shutdown);
    OLogger.debug(buff);
    return shutdown;
  }

  /**
   * Always empty; promptForShutdown passes this to the shutdown prompt, so the merged object
   * supplies no custom message.
   */
  public String getShutdownMsg()
  {
    return "";
  }

  /**
   * True only when no merged patch is non-rolling, so an empty list gives true and [true, false]
   * gives false.
   */
  public boolean isRolling()
  {
    StringBuffer buff = new StringBuffer("MergedPatchObject::isRolling()");
    OLogger.debug(buff);

    boolean rolling = true;

    for (int i=0; i<isRollingList.size(); i++)
    {
       Object obj = isRollingList.get(i);
       if (obj instanceof Boolean)
       {
          Boolean b = (Boolean)obj;
          if (b.booleanValue() == false)
          {
             buff = new StringBuffer(" return false");
             OLogger.debug(buff);
             return false;
          }
       }
    }
    buff = new StringBuffer(" return ");
    buff.append(rolling);
    return rolling;
  }

  /**
   * True if any merged patch needs SQL migration; no merges gives false.
   */
  public boolean isSqlMigrate()
  {
    StringBuffer buff = new StringBuffer("MergedPatchObject::isSqlMigrate()");
    OLogger.debug(buff);

    boolean sqlMigrate = false;

    for (int i=0; i<isSqlMigrateList.size(); i++)
    {
       Object obj = isSqlMigrateList.get(i);
       if (obj instanceof Boolean)
       {
          Boolean b = (Boolean)obj;
          if (b.booleanValue() == true)
          {
             buff = new StringBuffer(" return true");
             OLogger.debug(buff);
             return true;
          }
       }
    }
    buff = new StringBuffer(" return ");
    buff.append(sqlMigrate);
    return sqlMigrate;
  }

  /**
   * This method returns the consolidated file list for fuser.
   *
   * @return String[]
   */
  public String[] getExecutables(String oracleHomePath)
  {
     // The path is ignored because each executable was already resolved against the home given to
     // merge.
     return getExecutables();
  }

  /**
   * Iterates the sorted set, so the array is in natural string order; a non-String entry would be
   * returned as an empty string.
   */
  public String[] getExecutables()
  {
     int size = addedExecutables.size();
     String[] executables = new String[size];
     int i = 0;
     Object obj;
     for (Iterator iter = addedExecutables.iterator(); iter.hasNext(); i++)
     {
        obj = iter.next();
        if (obj instanceof String)
           executables[i] = (String)obj;
        else
           executables[i] = "";
     }
     return executables;
  }

  /**
   * Returns components in list order, which reflects the remove-and-append replacement done during
   * merges.
   */
  private PatchComponent[] getAllPatchComponents()
  {
     Object obj;
     PatchComponent[] tmp = new PatchComponent[addedComponents.size()];
     for (int i=0; i<tmp.length; i++)
     {
        obj = addedComponents.get(i);
        if (obj instanceof PatchComponent)
        {
           PatchComponent pc = (PatchComponent)obj;
           tmp[i] = pc;
        }
     }
     return tmp;
  }

  /**
   * Each call builds a new array, but the elements are the same action objects held in the list.
   */
  public CopyAction[] getAllCopyActions()
  {
     Object obj;
     CopyAction[] tmp = new CopyAction[addedCopyActions.size()];
     for (int i=0; i<tmp.length; i++)
     {
        obj = addedCopyActions.get(i);
        if (obj instanceof CopyAction)
        {
           CopyAction ca = (CopyAction)obj;
           tmp[i] = ca;
        }
     }
     return tmp;
  }

  public JarAction[] getAllJarActions()
  {
     Object obj;
     JarAction[] tmp = new JarAction[addedJarActions.size()];
     for (int i=0; i<tmp.length; i++)
     {
        obj = addedJarActions.get(i);
        if (obj instanceof JarAction)
        {
           JarAction ja = (JarAction)obj;
           tmp[i] = ja;
        }
     }
     return tmp;
  }

  public ArchiveAction[] getAllArchiveActions()
  {
     Object obj;
     ArchiveAction[] tmp = new ArchiveAction[addedArchiveActions.size()];
     for (int i=0; i<tmp.length; i++)
     {
        obj = addedArchiveActions.get(i);
        if (obj instanceof ArchiveAction)
        {
           ArchiveAction aa = (ArchiveAction)obj;
           tmp[i] = aa;
        }
     }
     return tmp;
  }

  public MakeAction[] getAllMakeActions()
  {
     Object obj;
     MakeAction[] tmp = new MakeAction[addedMakeActions.size()];
     for (int i=0; i<tmp.length; i++)
     {
        obj = addedMakeActions.get(i);
        if (obj instanceof MakeAction)
        {
           MakeAction ma = (MakeAction)obj;
           tmp[i] = ma;
        }
     }
     return tmp;
  }

  public DeleteAction[] getAllDeleteActions()
  {
     Object obj;
     DeleteAction[] tmp = new DeleteAction[addedDeleteActions.size()];
     for (int i=0; i<tmp.length; i++)
     {
        obj = addedDeleteActions.get(i);
        if (obj instanceof DeleteAction)
        {
           DeleteAction da = (DeleteAction)obj;
           tmp[i] = da;
        }
     }
     return tmp;
  }

  /**
   * Holds only ordinary plugin actions; external ones are returned by
   * getAllTheExternalPluginActions.
   */
  public PatchAction[] getAllThePluginActions()
  {
     Object obj;
     PatchAction[] tmp = new PatchAction[addedPluginActions.size()];
     for (int i=0; i<tmp.length; i++)
     {
        obj = addedPluginActions.get(i);
        if (obj instanceof PatchAction)
        {
           PatchAction pa = (PatchAction)obj;
           tmp[i] = pa;
        }
     }
     return tmp;
  }

  public PatchAction[] getAllTheExternalPluginActions()
  {
     Object obj;
     PatchAction[] tmp = new PatchAction[addedExternalPluginActions.size()];
     for (int i=0; i<tmp.length; i++)
     {
        obj = addedExternalPluginActions.get(i);
        if (obj instanceof PatchAction)
        {
           PatchAction pa = (PatchAction)obj;
           tmp[i] = pa;
        }
     }
     return tmp;
  }

  /**
   * This method returns ALL available actions for this
   * MergedPatchObject.  It does not do duplicates removal as it
   * should have been taken care in the merge method.
   * @return PatchAction[]
   * @throws NullPointerException
   */
  public PatchAction[] getAllActions() throws NullPointerException
  {
     // Concatenates the flat lists in the order copy, jar, archive, make, delete, plugin, external
     // plugin. For example, two copy actions and one jar action give a length of 3, with the
     // copies at 0 and 1 and the jar at 2; non-PatchAction entries are skipped, leaving null slots
     // at the end.
     StringBuffer buff = new StringBuffer("MergedPatchObject::getAllActions()");
     OLogger.debug(buff);

     int size = addedCopyActions.size() + addedJarActions.size()
                   + addedArchiveActions.size() + addedMakeActions.size()
                   + addedExternalPluginActions.size() + addedPluginActions.size()
                   + addedDeleteActions.size();

     buff = new StringBuffer(" returns ");
     buff.append(size);
     buff.append(" actions.");
     OLogger.debug(buff);

     PatchAction[] pas = new PatchAction[size];
     size = addedCopyActions.size();

     Object obj;
     PatchAction pa;
     int index = 0;
     for (int i=0; i<size; i++)
     {
        obj = addedCopyActions.get(i);
        if (obj instanceof PatchAction)
        {
           pa = (PatchAction)obj;
           pas[index++] = pa;
        }
     }

     size = addedJarActions.size();
     for (int i=0; i<size; i++)
     {
        obj = addedJarActions.get(i);
        if (obj instanceof PatchAction)
        {
           pa = (PatchAction)obj;
           pas[index++] = pa;
        }
     }

     size = addedArchiveActions.size();
     for (int i=0; i<size; i++)
     {
        obj = addedArchiveActions.get(i);
        if (obj instanceof PatchAction)
        {
           pa = (PatchAction)obj;
           pas[index++] = pa;
        }
     }

     size = addedMakeActions.size();
     for (int i=0; i<size; i++)
     {
        obj = addedMakeActions.get(i);
        if (obj instanceof PatchAction)
        {
           pa = (PatchAction)obj;
           pas[index++] = pa;
        }
     }

     size = addedDeleteActions.size();
     for (int i=0; i<size; i++)
     {
        obj = addedDeleteActions.get(i);
        if (obj instanceof PatchAction)
        {
           pa = (PatchAction)obj;
           pas[index++] = pa;
        }
     }

     size = addedPluginActions.size();
     for (int i=0; i<size; i++)
     {
        obj = addedPluginActions.get(i);
        if (obj instanceof PatchAction)
        {
           pa = (PatchAction)obj;
           pas[index++] = pa;
        }
     }

     size = addedExternalPluginActions.size();
     for (int i=0; i<size; i++)
     {
        obj = addedExternalPluginActions.get(i);
        if (obj instanceof PatchAction)
        {
           pa = (PatchAction)obj;
           pas[index++] = pa;
        }
     }

     return pas;
  }

  /**
   * Filters out all the optional patch components in the merged patch
   * and returns the list of optional patch components.
   * @return PatchComponent[]  The list of optional PatchComponents.
   *
   */
  public PatchComponent[] getOptionalPatchComponents()
  {
     // Scans all components once to collect the optional ones, then copies the collected list into
     // an array of exactly that size.
     PatchComponent[] allPCs = getAllPatchComponents();
     ArrayList list = new ArrayList();

     for (int i=0; i<allPCs.length; i++)
     {
        PatchComponent pc = allPCs[i];
        if (pc.isRequired() == false)
           list.add(pc);
     }

     PatchComponent[] optList = new PatchComponent[list.size()];
     for (int i=0; i<list.size(); i++)
     {
        PatchComponent pc = (PatchComponent)list.get(i);
        optList[i] = pc;
     }

     return optList;
  }

  /**
  * This method restores the given Oracle home to the state prior to the session.
  * @return boolean - true if everything goes with the restore. false otherwise.
  */
  public boolean restoreOH(String oracleHomePath)
  {
     // Passes null for the patch list, so no oneoffs metadata is deleted before the backup is
     // copied back.
     return restoreOH(oracleHomePath, null);
  }

  /**
   * Restores the Oracle home. If patches are given, their oneoffs metadata
   * is removed from the inventory first.
   *
   * @param oracleHomePath
   * @param patchesToApply
   * @return true if the restore succeeded, false otherwise
   */
  public boolean restoreOH(String oracleHomePath, OneOffEntry[] patchesToApply)
  {
    // In report mode nothing is touched and success is returned. Otherwise the steps run in this
    // order: library restore, oneoffs removal, copy-back of the backup, patch inventory restore,
    // non-delayed plugin and new-copy undo, patchgen and make, delayed plugin actions, then
    // database shutdown. Any Throwable, including the unsupported-session exception, is logged and
    // turned into a false result.
    if (OPatchEnv.isReport())
    {
      OLogger.printlnOnLog("Reporting mode, skip restoring oh.");
      return true;
    }

    try
    {
      StringBuffer buff = new StringBuffer("\nRestoring \"");
      buff.append(oracleHomePath);
      buff.append("\" to the state prior to running ");
      buff.append(sessionName);
      buff.append("...");
      OLogger.println(buff.toString());

      ArrayList pObjs;
      ArrayList tPObjs;
      PatchObject[] ap;
      PatchObject[] rb;
      boolean apply, rollback, delayed;
      apply = rollback = false;

      // Apply covers the literal "apply" session and the napply session name; rollback covers
      // "rollback" and the nrollback name.
      if (sessionName.equals("apply") || sessionName.equals(OPatchEnv.getNApplySessionName()))
      {
        apply = true;
      }
      else if (sessionName.equals("rollback") ||sessionName.equals(OPatchEnv.getNRollbackSessionName()))
      {
         rollback = true;
      }
      else
      {
         buff = new StringBuffer("Restore is supported for apply and rollback sessions only.");
         buff.append("\nGiven session is \"" + sessionName + "\" an unsupported session.");
         OLogger.debug(buff);
         throw new RuntimeException(buff.toString());
      }

      //this is for restoreing those non library files, such as ldflags
       if (OPatchEnv.isRegenerationNeeded())
       {
        // Non-library files such as ldflags are restored from the location keyed by the cooked
        // patch ID, only when regeneration is enabled.
        RegenerateLib.restoreLibraries(oracleHomePath, cookedPatchID);
       }

      // Runs before the backup is copied back, so anything the backup holds under these patches'
      // oneoffs locations is written again after the deletion.
      if (patchesToApply != null) {
        removeAppliedPatchesMetadataFromInventory(oracleHomePath, patchesToApply);
      }

      // A failed copy-back stops the restore before any inventory or action undo, returning false
      // without reaching the catch block.
      if (restoreSystemAndInventory(oracleHomePath, cookedPatchID) == false)
         return false;

      pObjs = getSessionPatchObjects();
      tPObjs = getTriggeredPatchObjects();

      // Arrays are built from the shared static lists, so they hold whatever the most recent
      // constructor and merges put there.
      ap = new PatchObject[pObjs.size()];
      pObjs.toArray(ap);
      rb = new PatchObject[tPObjs.size()];
      tPObjs.toArray(rb);

      // The patch inventory is restored before the empty-list check below, so it still runs when
      // there are no session patch objects.
      OPatchSession.restorePatchesInventory(oracleHomePath, ap, rb, apply);

      RuntimeException re;
      delayed = false;

      // An empty session list throws, and the catch block below turns that into a false result
      // after the inventory step has already run.
      if (pObjs == null || pObjs.size()==0)
      {
         re = new RuntimeException("There are no patch objects to restore.");
         throw re;
      }

      // First pass with delayed false; in an apply session, files that the patch's copy actions
      // newly created are also removed.
      for (int i=0; i<pObjs.size(); i++)
      {
         OPatchSession.restorePluginActions(oracleHomePath, cookedPatchID,
                       (PatchObject)pObjs.get(i), apply, rollback, delayed);

         // Remove files newly created by copy actions.
         if (apply == true)
         {
            OPatchSession.restoreNewCopyActions(oracleHomePath, cookedPatchID,
                          (PatchObject)pObjs.get(i));
         }
      }
      // Triggered patches are undone only in an apply session and are always passed apply and
      // rollback as true.
      if (tPObjs != null && tPObjs.size() != 0 && apply == true)
      {
         for (int i=0; i<tPObjs.size(); i++)
         {
            OPatchSession.restorePluginActions(oracleHomePath, cookedPatchID,
                          (PatchObject)tPObjs.get(i), true, true, delayed);

            // Remove files newly created by copy actions.
            if (apply == true)
            {
               OPatchSession.restoreNewCopyActions(oracleHomePath, cookedPatchID,
                             (PatchObject)tPObjs.get(i));
            }
         }
      }

      // system calls to restore make and patchgen
      if (OPatchEnv.isWindows() == false)
      {
         // In case of windows, these request to
         // restore patchgen and make will not be created.
         OLogger.info("OUI-67111");

         // With no-link set, relinking is only reported and patchgen and make are not restored.
         if (OPatchEnv.isNolink())
         {
            OLogger.info("OUI-67217");
         }
         else
         {
            OPatchSession.restorePatchgen(oracleHomePath);
            OPatchSession.restoreMake(oracleHomePath, cookedPatchID);
         }
      }

      // E.G. startServer actions executed here.
      delayed = true;
      // Delayed plugin actions run only after make and patchgen restore, so they see the relinked
      // binaries.
      if (pObjs == null || pObjs.size()==0)
      {
         re = new RuntimeException("There are no patch objects to restore.");
         throw re;
      }

      for (int i=0; i<pObjs.size(); i++)
      {
         OPatchSession.restorePluginActions(oracleHomePath, cookedPatchID,
                       (PatchObject)pObjs.get(i),apply, rollback, delayed);
      }
      if (tPObjs != null && tPObjs.size() != 0 && apply == true)
      {
         for (int i=0; i<tPObjs.size(); i++)
         {
            OPatchSession.restorePluginActions(oracleHomePath, cookedPatchID,
                          (PatchObject)tPObjs.get(i),true, true, delayed);
         }
      }

      // to un-do startDB if sql action exists.
      SQLUtilities.shutdownAllDB(oracleHomePath);

      //Restore of " + oracleHomePath + " is done sucessfully.
      OLogger.info("OUI-67037");
      return true;
    }
    catch (Throwable t)
    {
      // Catches Throwable, so errors as well as exceptions end the restore with a logged message
      // and false.
      OLogger.error("OUI-67115", new Object[]{oracleHomePath});
      return false;
    }
  }

  /**
   * This method will remove metadata for patches that need to be removed from oneoffs. i.e, when applying
   * only specified oneoffs, on successful operation, metadata for uncommitted oneoffs
   * should be removed from inventory.
   */
  public void removeAppliedPatchesMetadataFromInventory(String oracleHomePath, OneOffEntry[] patchesApplied) {
    // Deletes each entry's oneoffs directory, located by its triplet ID, when it exists. A
    // RuntimeException during deletion is logged with the patch ID and the loop continues with the
    // next entry; a null array throws NullPointerException from the for-each loop.
    String oneoffsToBeRemoved;
    File oneoffsToBeRemovedFile;
    for (OneOffEntry patchToRemove : patchesApplied) {
      oneoffsToBeRemoved = IPMUtil.getOneoffsLocation(oracleHomePath, patchToRemove.getTripletID());
      oneoffsToBeRemovedFile = new File(oneoffsToBeRemoved);
      if (oneoffsToBeRemovedFile.exists()) {
        try {
          SystemCall.deleteRecurse(oneoffsToBeRemovedFile, true);
        } catch (RuntimeException e) {
          OLogger.println("OPatch failed to remove metadata of oneoffs for patch " + patchToRemove.getPatchID());
        }
      }
    }
  }

  /**
   * We need to restore for "SystemWrite" and "OUIWrite".
   */
  public boolean restoreSystemAndInventory(String oracleHomePath,
                                             String cookedPatchID)
  {
      // The cookedPatchID parameter shadows the field, so the backup location comes from the
      // caller's value. Nothing is copied when neither the OUI-write nor the system-write rule
      // allows continuing, and the method still returns true.
      String backupLoc = OPatchUtilHelper.getBackupLoc(oracleHomePath, cookedPatchID);

      OLogger.log(OLogger.FINE, "\nRestoring files...");

      if (Rules.OUIWrite_continue() || Rules.SystemWrite_continue())
      {
         OLogger.printlnOnLog("Restoring files: copy recurse from "
                           + backupLoc + " to " + oracleHomePath);

         // copyRecurse returns true on failure, which is why a true value here means the restore
         // has failed.
         boolean errorCode = SystemCall.copyRecurse(new File(backupLoc), new File(oracleHomePath),
                  true, false);

         if (errorCode == true)
         {
            OLogger.info("OUI-67214");
            return false;
         }

         // Restore the preRecordInventoryState - inventory without the new
         // binaries if the new binaries were not yet generated at the time of
         // backing up inventory.
         String rInterim = OPatchEnv.getRecordInventoryFileLoc(oracleHomePath);
         File interimInv = new File(rInterim);

         String sInterim = OPatchEnv.getInterimInventoryFileLoc(oracleHomePath);
         File restoreInv = new File(sInterim);

         // The recorded inventory overwrites the interim inventory only if it exists; a missing
         // file is logged and does not count as a failure.
         if (interimInv.exists())
         {
            try
            {
               SystemCall.copyFile(interimInv, restoreInv);
            }
            catch (RuntimeException e)
            {
               OLogger.info("OUI-67214");
               OLogger.printStackTrace(e);
               return false;
            }
         }
         else
         {
            //not an error
            OLogger.log(OLogger.INFO, "Unable to get \""
                              + rInterim + "\" for restore.");
         }
      }
      return true;
  }

  /**
   * Returns the shared static list itself, so callers who add or remove entries change what every
   * instance sees.
   */
  public ArrayList getSessionPatchObjects()
  {
     return sessionPatchObjects;
  }

  public static ArrayList getTriggeredPatchObjects()
  {
     return triggeredPatchObjects;
  }

  /**
   * Stores a new ArrayList built from the argument, so later changes to the caller's list do not
   * affect it; a null argument throws NullPointerException.
   */
  public static void setTriggeredPatchObjects(List pObjs)
  {
     triggeredPatchObjects = new ArrayList(pObjs);
  }

  /**
   * Filters out all the required patch components in the merged patch
   * and returns the list of required patch components.
   * @return PatchComponent[]  The list of required PatchComponents.
   *
   */
  public PatchComponent[] getRequiredPatchComponents()
  {
     // Same two-pass filter as getOptionalPatchComponents, keeping only components whose required
     // flag is true.
     PatchComponent[] allPCs = getAllPatchComponents();
     ArrayList list = new ArrayList();

     for (int i=0; i<allPCs.length; i++)
     {
        PatchComponent pc = allPCs[i];
        if (pc.isRequired() == true)
           list.add(pc);
     }

     PatchComponent[] reqList = new PatchComponent[list.size()];
     for (int i=0; i<list.size(); i++)
     {
        PatchComponent pc = (PatchComponent)list.get(i);
        reqList[i] = pc;
     }

     return reqList;
  }

  /**
   * Passing null for both arrays means the whole oneoffs directory is backed up and the restore
   * file records no specific patches.
   */
  public void backupForRestore(String oracleHomePath,
                               IIPMReadServices readServices)
     throws RuntimeException
  {
    backupForRestore(oracleHomePath, readServices, null, null);

  }

  /**
   *
   * @param oracleHomePath String
   * @param readServices IIPMReadServices
   * @param patchesToApply String[]
   * @param patchesToRollback String[]
   * @throws RuntimeException
   */
  public void backupForRestore(String oracleHomePath,
                               IIPMReadServices readServices,
                               String[] patchesToApply,
                               String[] patchesToRollback)
     throws RuntimeException
  {
     // Runs three independent phases: inventory backup when OUI writes are allowed, creation of
     // the restore file when either write rule allows it, and backup of restorable actions when
     // system writes are allowed.
     StringBuffer buff =
        new StringBuffer("MergedPatchObject::backupForRestore() on ");
     buff.append(oracleHomePath);
     buff.append(" for ");
     buff.append(sessionName);
     OLogger.debug(buff);

    if (Rules.OUIWrite_continue())
    {
      //backupInventory
      String backupLoc = OPatchUtilHelper.getBackupLoc(oracleHomePath, cookedPatchID);
      String contentsXMLSrc = IPMUtil.getCompsXMLLocation(oracleHomePath);
      String contentsXMLDst = IPMUtil.getCompsXMLLocation(backupLoc);


      //  make the root
      //  make the contentsXML/inventory.xml
      //  copy files.
      if (patchesToApply == null) {
        String oneOffsSrc = IPMUtil.getOneoffsLocation(oracleHomePath);
        String oneOffsDst = IPMUtil.getOneoffsLocation(backupLoc);

        buff = new StringBuffer("Back up patch inventory from \"");
        buff.append(oneOffsSrc);
        buff.append("\" to \"");
        buff.append(oneOffsDst);
        buff.append("\".");
        OLogger.log(OLogger.FINE, buff.toString());

        File srcFile = new File(oneOffsSrc);
        File dstFile = new File(oneOffsDst);

        if (srcFile.exists()) {
          try
          {
            // The destination directory is created before backupRecurse is called to copy into it.
            if(!dstFile.exists())
            {
              buff = new StringBuffer("Creating directory \"");
              buff.append(dstFile.toString());
              buff.append("\"");
              OLogger.log(OLogger.FINE, buff.toString());
              dstFile.mkdirs();
            }

            boolean debug = true;
            SystemCall.backupRecurse(srcFile, dstFile, debug);
          }
          catch (RuntimeException e)
          {
            OLogger.error("OUI-67083", new Object[]{sessionName, oneOffsSrc});
            buff = new StringBuffer(OLogger.getString("OUI-67083",
               new Object[]{sessionName, oneOffsSrc}));

            // A backup failure asks the user whether to continue, with No as the default;
            // declining rethrows the original exception and accepting carries on without that
            // backup.
            boolean ignoreBackupError =
              OPatchEnv.proceedWithOperationDefaultNo(buff);

            if (!ignoreBackupError)
            {
              throw e;
            }
          }
        }
      } else if (patchesToRollback != null) {// for rollback operation
        String oneOffsSrc;
        String oneOffsDst;
        // Each patch is backed up into its own oneoffs location under the backup root, mirroring
        // its location in the home.
        for (String patchToBackup : patchesToRollback) {
          oneOffsSrc = IPMUtil.getOneoffsLocation(oracleHomePath, patchToBackup);
          oneOffsDst = IPMUtil.getOneoffsLocation(backupLoc, patchToBackup);

          buff = new StringBuffer("Back up patch inventory from \"");
          buff.append(oneOffsSrc);
          buff.append("\" to \"");
          buff.append(oneOffsDst);
          buff.append("\".");
          OLogger.log(OLogger.FINE, buff.toString());

          File srcFile = new File(oneOffsSrc);
          File dstFile = new File(oneOffsDst);

          if (srcFile.exists()) {
            try
            {
              if(!dstFile.exists())
              {
                buff = new StringBuffer("Creating directory \"");
                buff.append(dstFile.toString());
                buff.append("\"");
                OLogger.log(OLogger.FINE, buff.toString());
                dstFile.mkdirs();
              }

              boolean debug = true;
              SystemCall.backupRecurse(srcFile, dstFile, debug);
            }
            catch (RuntimeException e)
            {
              OLogger.error("OUI-67083", new Object[]{sessionName, oneOffsSrc});
              buff = new StringBuffer(OLogger.getString("OUI-67083",
                 new Object[]{sessionName, oneOffsSrc}));

              boolean ignoreBackupError =
                OPatchEnv.proceedWithOperationDefaultNo(buff);

              if (!ignoreBackupError)
              {
                throw e;
              }
            }
          } // end if
        }// end of for
      }

      // The home's components inventory file is backed up in every OUI-write case, whichever
      // oneoffs branch ran above.
      File srcFile = new File(contentsXMLSrc);
      File dstFile = new File(contentsXMLDst);

      buff = new StringBuffer("Back up Oracle Home Inventory from \"");
      buff.append(contentsXMLSrc);
      buff.append("\" to \"");
      buff.append(contentsXMLDst);
      buff.append("\".");
      OLogger.log(OLogger.FINE, buff.toString());

      if (srcFile.exists())
      {
         try
         {
            SystemCall.backupFile(srcFile, dstFile);
         }
         catch (RuntimeException e)
         {
            OLogger.error("OUI-67083", new Object[]{sessionName, contentsXMLSrc});
            buff = new StringBuffer(OLogger.getString("OUI-67083",
               new Object[]{sessionName, contentsXMLSrc}));

            boolean ignoreBackupError =
              OPatchEnv.proceedWithOperationDefaultNo(buff);

            if (!ignoreBackupError)
            {
              throw e;
            }
         }
      }
    } // end of backup inventory

    if (Rules.OUIWrite_continue() || Rules.SystemWrite_continue())
    {
      String restoreLoc =
        OPatchUtilHelper.getRestoreLoc(oracleHomePath, cookedPatchID);

       buff = new StringBuffer("Create restore file \"");
       buff.append(restoreLoc);
       buff.append("\".");
       OLogger.log(OLogger.FINE, buff.toString());

      File fRestore = new File(restoreLoc);

      // The restore location must already exist; otherwise the backup stops with a
      // RuntimeException naming the missing path.
      if (fRestore.exists()==false)
      {
         // ER failure. This should be unexpected
         buff = new StringBuffer("Not able to create restore file for ");
         buff.append(sessionName);
         buff.append(".  File not exist: \"");
         buff.append(restoreLoc);
         buff.append("\".");

         throw new RuntimeException(buff.toString());
      }

      try
      {
        // An IOException from writing the restore file is rethrown as a RuntimeException that
        // keeps the original message and stack trace.
        OPatchEnv.createRestoreFile(oracleHomePath, cookedPatchID, patchesToApply);
      }
      catch(IOException e)
      {
         RuntimeException re = new RuntimeException(e.getMessage());
         re.setStackTrace(e.getStackTrace());
         throw re;
      }
    }

    // The action count only decides whether the logged warning about a slow backup is written.
    PatchAction[] pas = getPatchActions();
    int nActions = pas.length;
    if (Rules.shouldWarnAboutBackupForRestoreDelay(nActions))
    {
       OLogger.onlyLogInfo("OUI-67117", new Object[]{sessionName});
    }

    /*
     * Retrieve all Components needs to be restored.
     * Check if a component is already synced.
     * Only restore unsynchronized components.
     */
    if (Rules.SystemWrite_continue())
    {

      // removing dupes
      Set<PatchComponent> compsToBackup = new HashSet<PatchComponent>();

      // Matching "ollback" rather than "rollback" also catches names with a capital R, such as
      // "Rollback", as well as names that contain "rollback".
      boolean rollback = sessionName.contains("ollback");

      // The hash set drops actions that equal another action from a different component or patch,
      // and its iteration order is unspecified.
      Set<PatchAction> actionsToBackUp = new HashSet<PatchAction>();

      Map<PatchObject, Map<PatchComponent, PatchComponentCheckResult>> analyzed;

      // Rollback sessions analyze the triggered patch objects and all other sessions analyze the
      // session patch objects; the flag is passed through to the analysis.
      analyzed = readServices.analyzePatchComponents(
          rollback ? triggeredPatchObjects : sessionPatchObjects, rollback);

      for (Map.Entry<PatchObject, Map<PatchComponent, PatchComponentCheckResult>> entry : analyzed.entrySet())
      {
        for (Map.Entry<PatchComponent, PatchComponentCheckResult> pcEntry : entry.getValue().entrySet())
        {
          PatchComponent pc = pcEntry.getKey();

          Result pcCheckResult = pcEntry.getValue().getResult();
          // Only components whose check result asks for processing are backed up, together with
          // their actions.
          if (pcCheckResult.isProcessComponent())
          {
            compsToBackup.add(pc);
            for (PatchAction pa : pc.getAllActions())
            {
              // Make and sqlproc actions are never added to the backup set.
              if (pa instanceof MakeAction || pa instanceof sqlprocAction)
              {
                // make and sqlproc actions are not backed up
              }
              else
              {
                actionsToBackUp.add(pa);
              }
            }
          }
        }
      }

      buff = new StringBuffer("Back-up Patch Actions");
      OLogger.debug(buff);

      for (PatchAction pa : actionsToBackUp)
      {
        // Only actions implementing Restorable and reporting themselves restorable for this home
        // and ID are backed up; a failure propagates and ends the backup.
        if (pa instanceof Restorable)
        {
          Restorable ra = (Restorable) pa;

          buff = new StringBuffer(ra.getBackupForRestoreDesc(oracleHomePath,
              cookedPatchID));
          OLogger.debug(buff);
          if (ra.restorable(oracleHomePath, cookedPatchID))
          {
            try
            {
              ra.backupForRestore(oracleHomePath, cookedPatchID);
            }
            catch (RuntimeException e)
            {
              throw e;
            }
          }
        }
      }
    }
  }

  /**
   * Lists the IDs, the raw entries of the copy, jar, archive and make actions, then the
   * executables, each followed by ", ". For example, IDs 1 and 2 produce "[MergedPatchObject: IDs:
   * 1, 2, , CopyAction: ...". Delete and plugin actions are not included.
   */
  public String toString()
  {
     String[] patchIDs = getPatchIDs();
     CopyAction[] cas  = getAllCopyActions();
     JarAction[] jas   = getAllJarActions();
     ArchiveAction[] aas = getAllArchiveActions();
     MakeAction[] mas  = getAllMakeActions();
     // The literal home string has no effect on the result, since getExecutables ignores its
     // argument.
     String oracleHomePath = StringResource.getLiteralOracleHome();

     String[] exes     = getExecutables(oracleHomePath);
     StringBuffer buff = new StringBuffer("[MergedPatchObject: IDs: ");

     String id = "";
     CopyAction ca;
     String entry = "";
     JarAction ja;
     MakeAction ma;
     String exe;

     for (int i=0; i<patchIDs.length; i++)
     {
        id = patchIDs[i];
        buff.append(id);
        buff.append(", ");
     }

     buff.append(", CopyAction: ");
     for (int i=0; i<cas.length; i++)
     {
        ca = cas[i];
        entry = ca.getRawActionEntry();
        buff.append(entry);
        buff.append(", ");
     }

     buff.append(", JarAction: ");
     for (int i=0; i<jas.length; i++)
     {
        ja = jas[i];
        entry = ja.getRawActionEntry();
        buff.append(entry);
        buff.append(", ");
     }

     buff.append(", ArchiveAction: ");
     ArchiveAction aa;
     for (int i=0; i<aas.length; i++)
     {
        aa = aas[i];
        entry = aa.getRawActionEntry();
        buff.append(entry);
        buff.append(", ");
     }

     buff.append(", MakeAction: ");
     for (int i=0; i<mas.length; i++)
     {
        ma = mas[i];
        entry = ma.getRawActionEntry();
        buff.append(entry);
        buff.append(", ");
     }

     buff.append(", Fuser list: ");
     for (int i=0; i<exes.length; i++)
     {
        exe = exes[i];
        buff.append(exe);
        buff.append(", ");
     }

     return buff.toString();
  }

  // For Merged PatchObjects, forceAllNodeMode() returns true
  // if at least one PatchObject's forceAllNodeMode is true.
  public boolean forceAllNodeMode()
  {
     StringBuffer buff = new StringBuffer("MergedPatchObject::forceAllNodeMode()");
     OLogger.debug(buff);

     // Checks every session and triggered patch without stopping early; with both static lists
     // empty the result is false.
     boolean allNodeMode = false;

     PatchObject pObj;

     for (int i=0; i<sessionPatchObjects.size(); i++)
     {
        pObj = (PatchObject)sessionPatchObjects.get(i);
        if (pObj.forceAllNodeMode())
           allNodeMode = true;
     }
     for (int i=0; i<triggeredPatchObjects.size(); i++)
     {
        pObj = (PatchObject)triggeredPatchObjects.get(i);
        if (pObj.forceAllNodeMode())
           allNodeMode = true;
     }

     buff = new StringBuffer(" return ");
     buff.append(allNodeMode);
     return allNodeMode;
  }

  /**
   * This method Invoke Consolidated Make on the specified Oracle Home
   * Parameter:
   * patchObjects - The triggered patches array in the session.
   *
   * exception - Error - Raised if any error during make.
   */
  public void invokeConsolidatedMake(String oracleHomePath, PatchObject[] patchObjects)
    throws Error
  {
     // make.txt is written into the session storage location for the cooked ID. An IOException
     // there only logs a warning before runMake still runs, but a RuntimeException from
     // writeMakeEntry, such as a missing make.txt, propagates and skips runMake.
     StringBuffer buff = new StringBuffer(sessionName);
     buff.append(": re-link Oracle binaries.");
     OLogger.debug(buff);
     String fileName = "make.txt";

     String locToPlaceFile = OPatchUtilHelper.getUtilSessionPatchStorageLocation(oracleHomePath, cookedPatchID);
     MakeAction[] makes = OPatchSessionHelper.getIncludedMakeActions(oracleHomePath, patchObjects);

     try
     {
        buff = new StringBuffer("Write the consolidated make actions in make.txt\n");
        OLogger.debug(buff);
        writeMakeEntry(oracleHomePath, locToPlaceFile, fileName, makes);
     }
     catch (IOException e)
     {
        buff = new StringBuffer("MergedPatchObject cannot create and write make.txt.  ");
        buff.append("The list of make actions for manual step cannot be created.");
        OLogger.warn("OUI-67124", new Object[]{buff.toString()});
     } //continue here even if make.txt filling fails

     OPatchSession.runMake(sessionName, oracleHomePath, patchObjects);
  }

  /**
   * Library regeneration is left entirely to the helper, which receives the given patch objects.
   */
  public void invokeConsolidatedRLib(String oracleHomePath, PatchObject[] patchObjects)
  {
    OPatchSessionHelper.runLibraryRegeneration(patchObjects, oracleHomePath);
  }

  public void promptForStartup(String oracleHomePath,
                               IIPMReadServices readServices)
  {
     OPatchUtilHelper.promptForStartup(oracleHomePath, readServices);
  }

  /**
   * The merged rolling and shutdown results drive the prompt: one non-rolling patch makes the
   * whole session non-rolling, and one shutdown patch requires shutdown.
   */
  public RacProcessor.MinDowntimeNodeSelection promptForShutdown(String oracleHomePath,
                                             IIPMReadServices readServices)
     throws ExitOPatchException, RuntimeException
  {
    try
    {
       boolean rolling  = isRolling();
       boolean shutdown = isShutdown();

       return OPatchUtilHelper.promptForShutdown(oracleHomePath, readServices,
                     sessionName, rolling, shutdown, getShutdownMsg());
    }
    catch (ExitOPatchException e)
    {
       throw e;
    }
    catch (RuntimeException e)
    {
       throw e;
    }
  }

  /**
   * Appends one line per non-null make action to an existing make.txt and flushes after each line.
   * On Windows, or when the array is null, nothing is written; a missing file throws
   * RuntimeException rather than creating it.
   */
  private void writeMakeEntry(String oracleHomePath,
                              String locToPlaceFile,
                              String fileName,
                              MakeAction[] makes) throws IOException
  {

     //currently this is only done in unix systems.
     if (OPatchEnv.isWindows())
        return;

     if (makes == null)
     {
        OLogger.debug(new StringBuffer("MergedPatchObject::writeMakeEntry() - makes array is null"));
        return;
     }

     StringBuffer buff = new StringBuffer("writeMakeEntry() to \"");
     buff.append(locToPlaceFile);
     buff.append("\" as \"");
     buff.append(fileName);
     OLogger.debug(buff);

     StringBuffer fileLoc = new StringBuffer(locToPlaceFile);
     fileLoc.append(File.separator);
     fileLoc.append(fileName);

     File fMake = new File(fileLoc.toString());

     FileWriter fMakeWriter = null;

     try
     {
        if (fMake.exists() == false)
        {
           buff = new StringBuffer("The file  \"");
           buff.append(fileLoc.toString());
           buff.append("\" didn't exist.  It should have been created prior ");
           buff.append("to this patching phrase.");
           throw new RuntimeException(buff.toString());
        }

        // Opened in append mode, so entries are added after whatever the file already contains.
        fMakeWriter = new FileWriter(fMake, true);
     }
     catch (IOException e)
     {
        throw e;
     }

     MakeAction ma;
     for (int i=0; i<makes.length; i++)
     {
        ma = makes[i];
        if (ma == null)
           continue;

        buff = new StringBuffer("MergedPatchObject::generateMakeFile() in \"");
        buff.append(fileLoc.toString());
        buff.append("\"");
        OLogger.debug(buff);

        // Index 0 holds the make command and index 1 the directory it must run in.
        String[] makeCmdAndDir   = ma.getLocalMakeCommandEntryForMakeTxt(oracleHomePath);
        String makeCmd           = makeCmdAndDir[0];
        String chDir             = makeCmdAndDir[1];

        // Each line has the form "cd <dir>;<command>"; for a directory d and a command c it is "cd
        // d;c" followed by a newline.
        StringBuffer makeEntry = new StringBuffer("cd");
        makeEntry.append(" ");
        makeEntry.append(chDir);
        makeEntry.append(";");
        makeEntry.append(makeCmd);
        makeEntry.append("\n");   //note that FileWriter.write(String) does
                                  //not have "\n".

        try
        {
           buff = new StringBuffer(" writing the following entry to make.txt: \"");
           buff.append(makeEntry.toString());
           buff.append("\"");
           OLogger.debug(buff);
           fMakeWriter.write(makeEntry.toString());
           fMakeWriter.flush();
        }
        catch(IOException e)
        {
           throw e;
        }
     }

     try
     {
        fMakeWriter.close();
     }
     catch (IOException e)
     {
        throw e;
     }
  }
}
