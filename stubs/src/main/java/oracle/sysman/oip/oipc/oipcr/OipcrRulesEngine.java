// Stand-in for the installer's prerequisite rules engine: a session context of named variables, and rules run by class and method name.
package oracle.sysman.oip.oipc.oipcr;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import oracle.sysman.oii.oiis.OiisVariable;
import oracle.sysman.oii.oiis.OiisVariableOwner;
import oracle.sysman.oip.oipc.oipck.OipckUnknownKnowledgeSourceException;

/**
 * Runs a rule the way the installer does: a public static method
 * {@code OipcrIResult name(OipcrIRulesEngine engine, String refFile)} of a named class, which
 * reads its inputs from the "sessioncontext" knowledge source. From the command line:
 * {@code OipcrRulesEngine <class> <method> [NAME=value ...]}, e.g.
 * {@code oracle.opatch.opatchprereq.OPatchChecks checkOracleHome ORACLE_HOME=/u01/db}.
 * The exit code is 0 when the rule passed, 1 when it failed and 2 when it was not executed.
 */
public class OipcrRulesEngine implements OipcrIRulesEngine {

    private SessionContext sessionContext = new SessionContext();

    public void setVariable(String name, String value) {
        sessionContext.variables.put(name, new OiisVariable(name, value));
    }

    public Object getKnowledgeSource(String name) throws OipckUnknownKnowledgeSourceException {
        if ("sessioncontext".equals(name)) {
            return sessionContext;
        }
        throw new OipckUnknownKnowledgeSourceException("Unknown knowledge source \"" + name + "\"");
    }

    public OipcrIResult executeRule(String className, String methodName, String refFile)
        throws OipcrExecuteRuleException {
        Method m;
        try {
            m = Class.forName(className).getMethod(methodName, OipcrIRulesEngine.class, String.class);
        } catch (ClassNotFoundException e) {
            throw new OipcrExecuteRuleException(null, "No rule class " + className);
        } catch (NoSuchMethodException e) {
            throw new OipcrExecuteRuleException(null, "No rule " + methodName + " in " + className);
        }
        if (!Modifier.isStatic(m.getModifiers()) || !OipcrIResult.class.isAssignableFrom(m.getReturnType())) {
            throw new OipcrExecuteRuleException(null, className + "." + methodName + " is not a static rule");
        }
        try {
            return (OipcrIResult) m.invoke(null, new Object[] {this, refFile});
        } catch (IllegalAccessException e) {
            throw new OipcrExecuteRuleException(null, e.getMessage());
        } catch (InvocationTargetException e) {
            Throwable t = e.getTargetException();
            OipcrExecuteRuleException re = new OipcrExecuteRuleException(null,
                className + "." + methodName + " failed: " + t);
            re.initCause(t);
            throw re;
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: OipcrRulesEngine <class> <method> [NAME=value ...]");
            System.exit(2);
        }
        OipcrRulesEngine engine = new OipcrRulesEngine();
        for (int i = 2; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            if (eq <= 0) {
                System.err.println("not NAME=value: " + args[i]);
                System.exit(2);
            }
            engine.setVariable(args[i].substring(0, eq), args[i].substring(eq + 1));
        }
        OipcrIResult result = engine.executeRule(args[0], args[1], null);
        System.out.println(result);
        String status = (result instanceof OipcrResult) ? ((OipcrResult) result).getStatus() : "NOT_EXECUTED";
        System.exit(status.equals("PASSED") ? 0 : status.equals("FAILED") ? 1 : 2);
    }

    static class SessionContext implements OiisVariableOwner {

        private Map<String, OiisVariable> variables = new HashMap<String, OiisVariable>();

        // a variable that was not set has no value (null), as in an installer session
        public OiisVariable getVariable(String name) {
            OiisVariable v = variables.get(name);
            return (v == null) ? new OiisVariable(name, null) : v;
        }
    }
}
