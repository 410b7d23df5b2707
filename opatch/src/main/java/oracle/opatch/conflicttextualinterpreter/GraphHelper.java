package oracle.opatch.conflicttextualinterpreter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Orders patches so that a patch comes after the patches it needs (prereqs) and the patches it
 * overlays.
 */
public class GraphHelper
{
    public GraphHelper()
    {
    }

    /**
     * Kahn's sort over the prereq and overlay links among the given patches; links to patches
     * outside the collection are ignored. Ties keep the input order.
     *
     * @throws IllegalStateException when the links form a cycle
     */
    public Collection<IPatch> topologicalSort(Collection patches)
    {
        List<IPatch> nodes = new ArrayList<IPatch>();
        // Any element that is not an IPatch throws ClassCastException here.
        for (Object o : patches)
            nodes.add((IPatch) o);

        Map<IPatch, Integer> inDegree = new HashMap<IPatch, Integer>();
        Map<IPatch, List<IPatch>> next = new HashMap<IPatch, List<IPatch>>();
        for (IPatch p : nodes) {
            inDegree.put(p, 0);
            next.put(p, new ArrayList<IPatch>());
        }
        for (IPatch p : nodes) {
            for (IPatch q : nodes) {
                if (p == q)
                    continue;
                String id = q.getPatchId();
                // Links match by ID, so if two patches share an ID, a patch naming it gets an edge
                // from each. Needing and overlaying the same q still gives one edge.
                if (p.getPrereqsID().contains(id) || p.getOverlaysID().contains(id)) {
                    // q must come before p
                    next.get(q).add(p);
                    inDegree.put(p, inDegree.get(p) + 1);
                }
            }
        }

        List<IPatch> sorted = new ArrayList<IPatch>();
        List<IPatch> ready = new ArrayList<IPatch>();
        for (IPatch p : nodes) {
            if (inDegree.get(p) == 0)
                ready.add(p);
        }
        while (!ready.isEmpty()) {
            // Taking from the front keeps ties in input order: A and B with no links come out A,
            // B.
            IPatch p = ready.remove(0);
            sorted.add(p);
            for (IPatch q : next.get(p)) {
                int d = inDegree.get(q) - 1;
                inDegree.put(q, d);
                if (d == 0)
                    ready.add(q);
            }
        }
        // Patches on a cycle never reach in-degree zero, so fewer come out than went in.
        if (sorted.size() != nodes.size())
            throw new IllegalStateException("There is a prereq/overlay cycle among the patches.");
        return sorted;
    }
}
