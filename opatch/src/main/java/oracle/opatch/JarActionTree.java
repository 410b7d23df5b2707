package oracle.opatch;

import java.io.File;
import java.util.ArrayList;

/**
 * The jar actions of a patch as a tree: under the root, one node per jar of the home, then one
 * node per jar nested in it ("a.ear!WEB-INF/lib/b.jar"), and the class entries to patch as the
 * leaves, each holding its jar action. MultiJarUtil patches, backs up, rolls back and verifies a
 * jar of the home by walking its node.
 */
public class JarActionTree
{
    /**
     * One root for the whole process. The code here only adds nodes under it and never resets it.
     */
    private static TreeNode root = new TreeNode("", "", null);

    private JarActionTree()
    {
    }

    public static TreeNode getRoot()
    {
        return root;
    }

    /**
     * Adds the nodes of the jar action under the given node: the jar, its nested jars and the
     * class entry.
     */
    public static void addJarActionNodes(String oracleHomePath, JarAction ja, TreeNode parent)
    {
        String jarPath = ja.getJarPath();
        String[] levels = ja.getJarName().split("!");
        // For example, jar path "lib" and jar name "a.ear!WEB-INF/lib/b.jar" split into "a.ear"
        // and "WEB-INF/lib/b.jar". The top node is then "lib" + File.separator + "a.ear", with
        // work folder "lib/a.ear!" (written with the same separator). An empty jar path gives just
        // "a.ear".
        String top = jarPath.length() > 0 ? jarPath + File.separator + levels[0] : levels[0];
        TreeNode node = parent.getOrAddChild(top, top + "!");
        for (int i = 1; i < levels.length; i++)
        {
            // Entry names inside a jar always use '/', so backslashes in a nested level are turned
            // into '/'.
            String entry = levels[i].replace('\\', '/');
            node = node.getOrAddChild(entry, entry + "!");
        }
        String classEntry = ja.getEntryName();
        // A second action for the same class entry under the same jar is not added. The first one
        // stays in the tree, and getJarNode returns null for the later one.
        for (int i = 0; i < node.getChilds().size(); i++)
        {
            TreeNode leaf = (TreeNode) node.getChilds().get(i);
            if (leaf.isLeaf() && leaf.getEntryName().equals(classEntry))
            {
                return;
            }
        }
        // A leaf takes its parent jar's work folder as its own jar path.
        node.getChilds().add(new TreeNode(classEntry, node.getJarPath(), ja));
    }

    /**
     * The node of the home's jar that holds the given jar action, or null when the action is not
     * in the tree (a duplicate, or filtered out).
     */
    static TreeNode getJarNode(JarAction ja)
    {
        for (int i = 0; i < root.getChilds().size(); i++)
        {
            TreeNode jarNode = (TreeNode) root.getChilds().get(i);
            if (jarNode.holds(ja))
            {
                return jarNode;
            }
        }
        return null;
    }

    public static class TreeNode
    {
        private String entryName;
        private String jarPath;
        private JarAction jarAction;
        private ArrayList childs = new ArrayList();
        private boolean entryExist = false;

        public TreeNode(String entryName, String jarPath, JarAction jarAction)
        {
            this.entryName = entryName;
            this.jarPath = jarPath;
            this.jarAction = jarAction;
        }

        /**
         * The name of the entry in its parent jar (for a jar of the home, its path in the home).
         */
        public String getEntryName()
        {
            return entryName;
        }

        /**
         * For a jar, the folder of the work files of its nested jars, relative to the folder of
         * the jar's own work file: the entry name followed by "!" (as in a jar URL), so that it
         * never clashes with the jar's work file.
         */
        public String getJarPath()
        {
            return jarPath;
        }

        public JarAction getJarAction()
        {
            return jarAction;
        }

        public ArrayList getChilds()
        {
            return childs;
        }

        public void setChilds(ArrayList childs)
        {
            // Null becomes an empty list, so loops over getChilds never meet null.
            this.childs = childs == null ? new ArrayList() : childs;
        }

        /**
         * A class entry to patch.
         */
        public boolean isLeaf()
        {
            return jarAction != null;
        }

        public boolean isEntryExist()
        {
            return entryExist;
        }

        public void setEntryExist(boolean entryExist)
        {
            this.entryExist = entryExist;
        }

        boolean holds(JarAction ja)
        {
            if (isLeaf())
            {
                // This is an identity test. Only the very JarAction object that was added is
                // found, not an equal one.
                return jarAction == ja;
            }
            for (int i = 0; i < childs.size(); i++)
            {
                if (((TreeNode) childs.get(i)).holds(ja))
                {
                    return true;
                }
            }
            return false;
        }

        TreeNode getOrAddChild(String entryName, String jarPath)
        {
            for (int i = 0; i < childs.size(); i++)
            {
                TreeNode child = (TreeNode) childs.get(i);
                // Leaves are skipped, so a class entry whose name equals a nested jar's name never
                // becomes that jar's node.
                if (!child.isLeaf() && child.entryName.equals(entryName))
                {
                    return child;
                }
            }
            TreeNode child = new TreeNode(entryName, jarPath, null);
            childs.add(child);
            return child;
        }
    }
}
