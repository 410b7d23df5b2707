package oracle.opatch.opatchsdk;

import oracle.opatch.patchsdk.OPatchEngineeredSystemPatchValidatorAndGenerator;
import oracle.opatch.patchsdk.OPatchSingletonPatchValidatorAndGenerator;
import oracle.opatch.patchverbs.AutomationElement;

/**
 * This ACL helps in maintaining the strength the super
 * action acl. Only classes registered via this acl should be able to get the
 * command action instance
 * 
 *         This acl provides the only way to get command action instance and the access is available for the below verbs -
 *         
 *         OPatchSingletonPatchValidatorAndGenerator
 *         OPatchEngineeredSystemPatchValidatorAndGenerator
 */
public class OPatchAutomationActionACL
{

    public static OPatchCommandAction getCommandActionInstance(Object caller, AutomationElement auto_el)
            throws IllegalAccessException
    {
        // Only these two validator-and-generator classes may obtain a command action; all other
        // callers, including null, are refused.
        if (caller instanceof OPatchEngineeredSystemPatchValidatorAndGenerator || 
                caller instanceof OPatchSingletonPatchValidatorAndGenerator)
        {
            return new OPatchCommandAction(auto_el);
        }
        else
        {
            // Thrown as a checked exception, so every caller has to handle the refusal.
            throw new IllegalAccessException(
                    "Permission denied. Access available only for OPatchSingletonPatchValidatorAndGenerator and OPatchEngineeredSystemPatchValidatorAndGenerator.");
        }
    }
}
