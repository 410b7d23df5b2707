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
 * reads its inputs from the "sessioncontext" knowledge source.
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

    static class SessionContext implements OiisVariableOwner {

        private Map<String, OiisVariable> variables = new HashMap<String, OiisVariable>();

        // a variable that was not set has no value (null), as in an installer session
        public OiisVariable getVariable(String name) {
            OiisVariable v = variables.get(name);
            return (v == null) ? new OiisVariable(name, null) : v;
        }
    }
}
