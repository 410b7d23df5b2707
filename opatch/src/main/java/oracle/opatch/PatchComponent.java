/*
 * Models one patch component: its name, version, required and excluded flags, an optional symbol
 * name, and seven lists of patch actions (copy, jar, archive, make, plugin, delete and external
 * plugin). Callers read the actions in four ways: as one flat array, as concatenated lists, as
 * lists sorted by each action's getOrder value, or filtered to actions whose execution is not
 * delayed. Product directories for the symbol are fetched from the inventory util for a given home
 * path. This only happens when the support services report the symbol feature, and the result is
 * then kept in dirs. Equality and hashing depend only on name, version and symbol, and clone
 * copies the action lists shallowly.
 */
package oracle.opatch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import oracle.opatch.opatchactions.DeleteAction;
import oracle.opatch.opatchactions.IOrderedAction;
import oracle.opatch.opatchactions.OrderedPatchAction;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.ops.Feature;
import oracle.opatch.ops.OPS;

public class PatchComponent extends Component implements Cloneable
{
  /**
   * Holds the raw action strings; it stays null until setRawActionEntry runs, which must happen
   * before getReversedRawActionEntry reads its length.
   */
  private String[] rawActionEntry = null;
  String symbolName;

  /**
   * Cache for getProductDirectories. Once set, the same array instance is handed to every caller.
   * setProductDirectories can also fill it directly, which skips the inventory lookup.
   */
  private String[] dirs = null;

  boolean filter = false;

  public String getSymbolName()
  {
    return symbolName;

  }

  protected void setSymbolName(String symbolName)
  {
    this.symbolName = symbolName;
  }

  public boolean isFilter()
  {
    return filter;
  }

  public void setFilter(boolean filter)
  {
    this.filter = filter;
  }

  public String[] getProductDirectories(String oracleHomePath)
  {
    // The feature check runs before the cache check, so even a cached or preset array is not
    // returned when the home lacks symbol support.
    if (!OPS.INSTANCE.getSupportServices().isSupport(Feature.SYMBOL)) {
      throw new SymbolFailureException("\nThe oracle home does not support symbol copy action.");
    }

    // result is computed once and cached
    if (dirs != null) {
      return dirs;
    }

    // Only a completed lookup is cached. A component without a symbol, or called with a null or
    // empty home path, returns an empty array without caching it.
    String[] result = new String[0];

    if (hasSymbol() && (oracleHomePath != null)
                    && (!oracleHomePath.equals(""))) {
      try {
        NGOUIInventoryUtil util = NGOUIInventoryFactory.getInventoryUtil(oracleHomePath);
        // The set is raw, so each element is turned into a string with toString, and the array
        // follows the set's iteration order.
        Set dirSet
           = util.getProductDirectories(name, version, symbolName);
        result = new String[dirSet.size()];
        Iterator iter = dirSet.iterator();
        int i = 0;
        while (iter.hasNext()) {
          result[i++] = iter.next().toString();
        }
        dirs = result;
      } catch (Exception e) {
        throw new RuntimeException(
           "Failed to get product directories for given symbol", e);
      }
    }
    return result;
  }
  protected void setProductDirectories(String[] productDirectories)
  {
    // A non-null array makes later getProductDirectories calls return it without a lookup, while
    // null clears the cache.
    dirs = productDirectories;
  }

  public boolean hasSymbol()
  {
    // A null symbol and an empty symbol both count as having no symbol.
    if ((symbolName != null) && (!symbolName.equals(""))) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Uses only the string lengths, which keeps it consistent with equals, since equal components
   * have equal names, versions and symbols. Example: name "db", version "1.0" and no symbol give
   * 17*37+2=631, then 631*37+3=23350.
   */
  public int hashCode()
  {
    int result = 17;
    result = 37 * result + name.length();
    result = 37 * result + version.length();
    if (hasSymbol()) {
      result = 37 * result + symbolName.length();
    }
    return result;
  }

  /**
   * Name and version must match. Then the symbols must either both be present and equal, or both
   * be absent; a component with a symbol never equals one without, and a null symbol equals an
   * empty one.
   */
  public boolean equals(Object pc)
  {
    if (!(pc instanceof PatchComponent)) {
      return false;
    }
    PatchComponent pComp = (PatchComponent) pc;
    if (this.getName().equals(pComp.getName())
        && this.getVersion().equals(pComp.getVersion())) {
      if (this.hasSymbol() && pComp.hasSymbol()) {
        return this.getSymbolName().equals(pComp.getSymbolName());
      } else if ((!this.hasSymbol()) && (!pComp.hasSymbol())) {
        return true;
      }
    }
    return false;
  }

  protected String[] getRawActionEntry()
  {
    return rawActionEntry;
  }

  protected void setRawActionEntry(String[] entry)
  {
    rawActionEntry = entry;
  }

  /**
   * Get the xml form of each rawActionEntry string
   */
  protected String[] getReversedRawActionEntry()
  {
    // The output has the same length and order as rawActionEntry, with each entry converted on its
    // own.
    int len = rawActionEntry.length;
    String[] convertedStr = new String[len];

    for (int i = 0; i < len; i++) {
      String s = rawActionEntry[i];
      s = XMLConverter.getXMLString(s);
      convertedStr[i] = s;
    }
    return convertedStr;
  }

  /**
   * Components are required unless a constructor says otherwise, and stay not excluded until
   * setExcluded is called.
   */
  boolean required = true;
  boolean excluded = false;
  public LinkedList copyList;
  public LinkedList jarList;
  public LinkedList archiveList;
  LinkedList makeList;
  LinkedList pluginList;
  LinkedList deleteList;
  LinkedList externalPluginList;


  public void setExcluded()
  {
    this.excluded = true;
  }
  static final LinkedList emptyList = new LinkedList();
  /**
   * Starts empty rather than null, so getLanguage and toString always have a string to append.
   */
  String compLanguage = "";

  /**
   * Leaves all seven action lists null, so callers must assign them before actionsSize,
   * getAllActions, the ordered getters or clone are used.
   */
  public PatchComponent()
  {
  }

  public PatchComponent(String name, String version, boolean required)
  {
    this.name = name;
    this.version = version;
    this.required = required;
    this.copyList = new LinkedList();
    this.jarList = new LinkedList();
    this.archiveList = new LinkedList();
    this.makeList = new LinkedList();
    this.pluginList = new LinkedList();
    this.deleteList = new LinkedList();
    this.externalPluginList = new LinkedList();
  }

  /**
   * Chains to the three-argument constructor first so the lists are created before the symbol is
   * recorded.
   */
  public PatchComponent(String name, String version, String symbolName, boolean required)
  {
    this(name, version, required);
    this.symbolName = symbolName;
  }

  /**
   * Stores the given lists by reference without copying them; clone relies on this after copying
   * each list itself.
   */
  public PatchComponent(String name, String version, boolean required,
                        LinkedList cpList, LinkedList jarList, LinkedList arList,
                        LinkedList mkList, LinkedList pluginList, LinkedList deList, LinkedList externalPluginList)
  {
    this.name = name;
    this.version = version;
    this.required = required;
    this.copyList = cpList;
    this.jarList = jarList;
    this.archiveList = arList;
    this.makeList = mkList;
    this.pluginList = pluginList;
    this.deleteList = deList;
    this.externalPluginList = externalPluginList;
  }

  // pubic getters
  public String getID()
  {
    return name;
  }
  public String getName()
  {
    return name;
  }
  public String getVersion()
  {
    return version;
  }

  public void setLanguage(String compLanguage)
  {
    this.compLanguage = compLanguage;
  }

  public String getLanguage()
  {
    return compLanguage;
  }

  /**
   * Returns the number of Actions of the Component
   */
  protected int actionsSize()
  {
    // Counts every action across all seven lists, including the make and external plugin actions
    // that getOrderedActions leaves out.
    return this.copyList.size()
               + this.jarList.size()
               + this.archiveList.size()
               + this.makeList.size()
               + this.pluginList.size()
               + this.deleteList.size()
               + this.externalPluginList.size();
  }

  /**
   * Returns the copy-action list
   */
  public LinkedList getCopyList()
  {
    return copyList;
  }

  /**
   * Returns the delete-action list
   */
  public LinkedList getDeleteList()
  {
    return deleteList;
  }

  /**
   * Returns the jar-action list
   */
  public LinkedList getJarList()
  {
    return jarList;
  }

  /**
   * Returns the plugin-Action List;
   * @return LinkedList
   */
  public LinkedList getPluginList()
  {
    return pluginList;
  }

  public LinkedList getExternalPluginList()
  {
    return externalPluginList;
  }
  /**
   * Returns the archive-action list
   */
  public LinkedList getArchiveList() throws NullPointerException
  {
    return this.archiveList;
  }

  /**
   * Returns the make-action list
   */
  public LinkedList getMakeList() throws NullPointerException
  {
    return this.makeList;
  }

  /**
   * Concatenates the lists in a fixed order: copy, jar, archive, make, plugin, delete, then
   * external plugin. The result is not sorted.
   */
  public PatchAction[] getAllActions()
  {
    ArrayList actions = new ArrayList();
    actions.addAll(copyList);
    actions.addAll(jarList);
    actions.addAll(archiveList);
    actions.addAll(makeList);
    actions.addAll(pluginList);
    actions.addAll(deleteList);
    actions.addAll(externalPluginList);
    PatchAction[] pActions = new PatchAction[actions.size()];
    actions.toArray(pActions);
    return pActions;
  }

  /**
   * Leaves out the make list as well as the external plugin list, and keeps the concatenation
   * order with no sorting.
   */
  public List<OrderedPatchAction> getOrderedActions()
  {
    List<OrderedPatchAction> list = new ArrayList();

    list.addAll(copyList);
    list.addAll(jarList);
    list.addAll(archiveList);
    list.addAll(pluginList);
    list.addAll(deleteList);
    // do not add external plugin actions.
    return list;
  }

  /**
   * Combines only the copy and delete lists and sorts them in ascending getOrder.
   */
  public List<OrderedPatchAction> getSnowballOrderedActions()
  {
    List<OrderedPatchAction> list = new ArrayList();
    list.addAll(copyList);
    // do not add external plugin actions.
    list.addAll(deleteList);
    Collections.sort(list, new Comparator<IOrderedAction>()
                     {

      public int compare(IOrderedAction o1, IOrderedAction o2)
      {
        // A positive difference puts o1 after o2; for example, orders 5 and 2 give 3.
        // Collections.sort is stable, so actions with equal orders keep copy-before-delete order.
        return (int) (o1.getOrder() - o2.getOrder());
      }

    });

    return list;
  }

  /**
   * Keeps only actions whose execution is not delayed, drawn from getOrderedActions, and sorts
   * them in ascending getOrder.
   */
  public List<IOrderedAction> getImmediateOrderedActions()
  {
    List<IOrderedAction> actions = new ArrayList();
    List<OrderedPatchAction> list = getOrderedActions();
    for (OrderedPatchAction ai : list) {
      if (!ai.isExecutionDelayed()) {
        actions.add(ai);
      }
    }
    Collections.sort(actions, new Comparator<IOrderedAction>()
                     {

      public int compare(IOrderedAction o1, IOrderedAction o2)
      {
        return (int) (o1.getOrder() - o2.getOrder());
      }

    });

    return actions;
  }

  /**
   * Same filtering as getImmediateOrderedActions but sorted in descending getOrder, which gives
   * the reverse sequence.
   */
  public List<IOrderedAction> getImmediateReverseOrderedActions()
  {
    List<IOrderedAction> actions = new ArrayList();
    List<OrderedPatchAction> list = getOrderedActions();
    for (OrderedPatchAction ai : list) {
      if (!ai.isExecutionDelayed()) {
        actions.add(ai);
      }
    }
    Collections.sort(actions, new Comparator<IOrderedAction>()
        {

      public int compare(IOrderedAction o1, IOrderedAction o2)
      {
        // Negating the difference flips the order; for example, orders 2 and 5 give -(2-5)=3, so
        // the action with order 5 comes first. Ties keep the concatenation order.
        return (int) -(o1.getOrder() - o2.getOrder());
      }

    });

    return actions;
  }

  /**
   * Filters the make list down to actions that are not delayed, keeping list order; make actions
   * are never part of the ordered lists.
   */
  public List<MakeAction> getImmediateMakeActions()
  {
    List<MakeAction> list = new ArrayList();
    for (MakeAction mk : (LinkedList<MakeAction>) getMakeList()) {
      if (!mk.isExecutionDelayed()) {
        list.add(mk);
      }
    }
    return list;
  }
  /**
   * Does the same filtering for the external plugin list, which the ordered lists also leave out.
   */
  public List<PatchAction> getImmediateExternalPluginActions()
  {
    List<PatchAction> list = new ArrayList();
    for (PatchAction ai : (LinkedList<PatchAction>) getExternalPluginList()) {
      if (!ai.isExecutionDelayed()) {
        list.add(ai);
      }
    }
    return list;
  }

  public boolean isRequired()
  {
    return required;
  }

  /**
   * Gives "R" for a required component and "O" for an optional one.
   */
  protected String getReqOptString()
  {
    if (this.required) {
      return "R";
    } else {
      return "O";
    }
  }

  /**
   * Returns the same flag letter as getReqOptString.
   */
  String getRequiredOrOptionalDesc()
  {
    if (this.required) {
      return "R";
    } else {
      return "O";
    }
  }

  boolean isExcluded()
  {
    return excluded;
  }

  // for debugging print the string representation of all the actions
  public String toString()
  {
    // Builds one section per action list. Each section catches the NullPointerException raised by
    // a null list, logs it and writes the "No ... Actions" text instead. Entries of an unexpected
    // class are printed as "wrong type".
    StringBuffer buff = new StringBuffer();

    buff.append("[PatchComponent: name= ");
    buff.append(name);
    buff.append(", version=");
    buff.append(version);
    buff.append(", required=");
    buff.append(this.required);
    buff.append(", language=");
    buff.append(this.getLanguage());

    buff.append(", CopyActions=");
    try {
      ListIterator iter = getCopyList().listIterator();
      if (!iter.hasNext()) {
        buff.append("No Copy Actions,");
      }

      while (iter.hasNext()) {
        Object obj = iter.next();
        if (obj instanceof CopyAction) {
          CopyAction action = (CopyAction) obj;
          buff.append(action.toString());
          buff.append(",");
        } else {
          buff.append("wrong type,");
        }
      }
    } catch (NullPointerException e) {
      OLogger.printStackTrace(e);
      buff.append("No Copy Actions,");
    }

    buff.append(" JarActions=");
    try {
      ListIterator iter = getJarList().listIterator();
      if (!iter.hasNext()) {
        buff.append("No Jar Actions,");
      }

      while (iter.hasNext()) {
        Object obj = iter.next();
        if (obj instanceof JarAction) {
          JarAction action = (JarAction) obj;
          buff.append(action.toString());
          buff.append(",");
        } else {
          buff.append("wrong type,");
        }
      }
    } catch (NullPointerException e) {
      OLogger.printStackTrace(e);
      buff.append("No Jar Actions,");
    }

    buff.append(" ArchiveActions=");
    try {
      ListIterator iter = getArchiveList().listIterator();
      if (!iter.hasNext()) {
        buff.append("No Archive Actions,");
      }

      while (iter.hasNext()) {
        Object obj = iter.next();
        if (obj instanceof ArchiveAction) {
          ArchiveAction action = (ArchiveAction) obj;
          buff.append(action.toString());
          buff.append(",");
        } else {
          buff.append("wrong type,");
        }
      }
    } catch (NullPointerException e) {
      OLogger.printStackTrace(e);
      buff.append("No Archive Actions,");
    }

    buff.append(" DeleteActions=");
    try {
      ListIterator iter = getDeleteList().listIterator();
      if (!iter.hasNext()) {
        buff.append("No Delete Actions,");
      }

      while (iter.hasNext()) {
        Object obj = iter.next();
        if (obj instanceof DeleteAction) {
          DeleteAction action = (DeleteAction) obj;
          buff.append(action.toString());
          buff.append(",");
        } else {
          buff.append("wrong type,");
        }
      }
    } catch (NullPointerException e) {
      OLogger.printStackTrace(e);
      buff.append("No Delete Actions,");
    }

    // plugin actions
    buff.append(" PluginActions =");
    try {
      // Unlike the other sections, plugin entries are cast straight to PatchAction with no type
      // check.
      ListIterator iter = getPluginList().listIterator();
      if (!iter.hasNext()) {
        buff.append("No Plugin Actions,");
      }
      while (iter.hasNext()) {
        Object obj = iter.next();
        buff.append(((PatchAction)obj).toString());
        buff.append(",");
      }

      // The external plugin list shares the plugin try block, so if this list is null, "No Plugin
      // Actions," is appended after any plugin entries already written.
      iter =  getExternalPluginList().listIterator();
      if(! iter.hasNext())
          buff.append(" No External Plugin Actions,");
      while (iter.hasNext())
      {
          Object obj = iter.next();
          buff.append(((PatchAction)obj).toString());
          buff.append(",");
      }

    } catch (NullPointerException e) {
      OLogger.printStackTrace(e);
      buff.append("No Plugin Actions,");
    }


    // end plugin actions

    buff.append(" MakeActions=");
    try {
      ListIterator iter = getMakeList().listIterator();
      if (!iter.hasNext()) {
        buff.append("No Make Actions,");
      }

      while (iter.hasNext()) {
        Object obj = iter.next();
        if (obj instanceof MakeAction) {
          MakeAction action = (MakeAction) obj;
          buff.append(action.toString());
          buff.append(",");
        } else {
          buff.append("wrong type,");
        }
      }
    } catch (NullPointerException e) {
      OLogger.printStackTrace(e);
      buff.append("No Make Actions,");
    }

    buff.append("\"]");

    return buff.toString();
  }

  /**
   * Copies name, version, required flag and shallow copies of the action lists
   */
  public Object clone()
  {

    // Only name, version, required and the seven lists carry over. The clone starts with no
    // symbol, an empty language, excluded and filter false, and no raw entries or cached
    // directories. The lists are new, but they hold the same action objects.
    String name = this.name;
    String version = this.version;
    boolean required = this.required;
    LinkedList copyList = (LinkedList) this.copyList.clone();
    LinkedList jarList = (LinkedList) this.jarList.clone();
    LinkedList archiveList = (LinkedList) this.archiveList.clone();
    LinkedList makeList = (LinkedList) this.makeList.clone();
    LinkedList pluginList = (LinkedList) this.pluginList.clone();
    LinkedList deleteList = (LinkedList) this.deleteList.clone();
    LinkedList externalPluginList = (LinkedList) this.externalPluginList.clone();
    return new PatchComponent(name, version, required,
                                           copyList, jarList, archiveList,
                                           makeList, pluginList, deleteList, externalPluginList);

  }
}
