// Stand-in for the installer's prerequisite rules engine as seen by a rule.
package oracle.sysman.oip.oipc.oipcr;

import oracle.sysman.oip.oipc.oipck.OipckKnowledgeSourceException;
import oracle.sysman.oip.oipc.oipck.OipckUnknownBuilderException;
import oracle.sysman.oip.oipc.oipck.OipckUnknownKnowledgeSourceException;

public interface OipcrIRulesEngine {

    Object getKnowledgeSource(String name)
        throws OipckKnowledgeSourceException, OipckUnknownKnowledgeSourceException, OipckUnknownBuilderException;
}
