package oracle.opatch;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import oracle.opatch.JarActionTree.TreeNode;
import oracle.opatch.opatchlogger.OLogger;

/**
 * Verification of the jar actions of the tree built by OPatchSessionHelper.constructJarActionTree.
 */
public class JarActionHelper
{
    private JarActionHelper()
    {
    }

    /**
     * Compares every patched class entry of the home's jars with the patch. The result maps the
     * class name of each jar action to Boolean.TRUE when the entry matches.
     */
    public static HashMap verify(String oracleHomePath, String patchLocation)
    {
        HashMap result = new HashMap();
        String scratch = OPatchEnv.getPatchStorageVeirifyDirectoryPathForJar(oracleHomePath);
        // The tree is static and shared, so it must already hold this patch's jar actions before
        // verify is called.
        ArrayList jars = JarActionTree.getRoot().getChilds();
        for (int i = 0; i < jars.size(); i++)
        {
            TreeNode jarNode = (TreeNode) jars.get(i);
            String jarIn = oracleHomePath + File.separator + jarNode.getEntryName();
            StringBuffer buff = new StringBuffer("JarActionHelper::verify() jar \"");
            buff.append(jarIn).append("\"");
            OLogger.debug(buff);
            // Entry-exist flags left on this jar's nodes by an earlier walk are cleared before
            // this jar is checked.
            MultiJarUtil.clearEntryExistFlagRecursively(jarNode);
            try
            {
                MultiJarUtil.verifyBaseOnJarTree(jarNode, result, jarIn, scratch, patchLocation, "");
            }
            catch (IOException e)
            {
                // When the jar cannot be read, every class entry under it is recorded as
                // Boolean.FALSE. Each action then still has a result in the map, and the remaining
                // jars are still checked.
                ArrayList leaves = new ArrayList();
                MultiJarUtil.getAllLeavesForNode(jarNode, leaves, MultiJarUtil.JarOperation.VERIFY,
                                                 true, e.getMessage());
                for (int j = 0; j < leaves.size(); j++)
                {
                    result.put(((JarAction) leaves.get(j)).getClassName(), Boolean.FALSE);
                }
                OLogger.printlnOnLog("Verification of \"" + jarIn + "\" failed: " + e.getMessage());
            }
        }
        return result;
    }
}
