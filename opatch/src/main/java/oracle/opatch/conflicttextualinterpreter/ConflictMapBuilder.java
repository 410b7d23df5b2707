package oracle.opatch.conflicttextualinterpreter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

import oracle.opatch.OneOffEntry;
import oracle.opatch.opatchlogger.OLogger;

/**
 * Builds the conflict map: for every pair of patches it compares their bugs and file keys and
 * records the relation on both ends.
 */
public class ConflictMapBuilder implements IConflictMapBuilder
{
    private static ConflictMapBuilder instance = null;

    private ConflictMapBuilder()
    {
    }

    public static ConflictMapBuilder getInstance()
    {
        // Created on the first call; after destroyObject the next call builds a new instance.
        if (instance == null)
            instance = new ConflictMapBuilder();
        return instance;
    }

    public static void destroyObject()
    {
        instance = null;
    }

    public IConflictMap build(Collection<IPatch> pis)
    {
        return build(pis, new ArrayList<IPatch>());
    }

    public IConflictMap build(Collection<IPatch> pis, Collection<IPatch> pohs)
    {
        ConflictMap map = new ConflictMap();
        for (IPatch pi : pis)
            map.addPi(pi);
        for (IPatch poh : pohs)
            map.addPoh(poh);

        // Pis come first, then pohs, so in the pair loop below a pi and a poh pair puts the pi in
        // a.
        List<IPatch> all = new ArrayList<IPatch>(pis);
        all.addAll(pohs);

        // Prereq and overlay links are stored on the patch that is needed or overlaid.
        for (IPatch p : all) {
            for (IPatch q : all) {
                if (p == q)
                    continue;
                // These calls change the input patches, not the map, and run for every ordered
                // pair.
                if (p.getPrereqsID().contains(q.getPatchId()))
                    q.addBeingPrereqID(p.getPatchId());
                if (p.getOverlaysID().contains(q.getPatchId()))
                    q.addBeingOverlayID(p.getPatchId());
            }
        }

        // Each unordered pair is visited once, and relate records both ends; three patches give
        // three pairs.
        for (int i = 0; i < all.size(); i++) {
            for (int j = i + 1; j < all.size(); j++) {
                IPatch a = all.get(i);
                IPatch b = all.get(j);
                // Two patches of the home were both accepted before, so only their bug coverage
                // matters.
                boolean bothInOh = a.isInOh() && b.isInOh();
                relate(map, a, b, bothInOh);
            }
        }

        StringBuffer buff = new StringBuffer();
        buff.append("ConflictMapBuilder::build() built a map of ");
        buff.append(pis.size()).append(" patch(es) to apply and ");
        buff.append(pohs.size()).append(" patch(es) in the home.");
        OLogger.debug(buff);
        return map;
    }

    private static long created(IPatch p)
    {
        // A patch without a one-off entry counts as created at time 0, so any dated copy with the
        // same ID is newer.
        OneOffEntry e = p.getOneOffEntry();
        return e == null ? 0 : e.convertToUnixTime(e.getCreationDate(), e.getCreationZone());
    }

    /**
     * The same patch ID created at another time: the later one is the better. Same bugs and
     * same touched files: duplicate (the same patch ID) or, for different IDs, the
     * one touching more files is the better. More bugs: superset/subset. Shared bugs or shared
     * files otherwise: conflict, unless one patch overlays the other.
     */
    private void relate(ConflictMap map, IPatch a, IPatch b, boolean bugsOnly)
    {
        Collection<String> ba = a.getBugs();
        Collection<String> bb = b.getBugs();
        Collection<String> fa = a.getFiles();
        Collection<String> fb = b.getFiles();

        Collection<String> commonBugs = new LinkedHashSet<String>(ba);
        commonBugs.retainAll(bb);
        Collection<String> commonFiles = new LinkedHashSet<String>(fa);
        commonFiles.retainAll(fb);

        NPatchRelation.Definition def = new NPatchRelation.Definition(commonBugs, commonFiles);
        NPatchRelations ra = map.getRelations(a);
        NPatchRelations rb = map.getRelations(b);

        // Two copies of one patch: the one created later (a re-release) is the better, so the
        // older copy is rolled back from the home or not applied.
        if (a.getPatchId().equals(b.getPatchId()) && created(a) != created(b)) {
            IPatch newer = created(a) > created(b) ? a : b;
            IPatch older = newer == a ? b : a;
            map.getRelations(newer).addBetter(new NPatchRelation(newer, older, def));
            map.getRelations(older).addWorse(new NPatchRelation(older, newer, def));
            return;
        }

        // Order is ignored, so {1,2} and {2,1} match. An empty bug list never matches, so two
        // patches without bugs go on to the conflict check.
        boolean sameBugs = !ba.isEmpty() && ba.size() == bb.size() && ba.containsAll(bb);
        if (sameBugs) {
            boolean aCoversB = fa.containsAll(fb);
            boolean bCoversA = fb.containsAll(fa);
            // The same ID reaches here only with equal creation times; different IDs are
            // duplicates only when each covers the other's files.
            if (a.getPatchId().equals(b.getPatchId()) || (aCoversB && bCoversA)) {
                ra.addDuplicate(new NPatchRelation(a, b, def));
                rb.addDuplicate(new NPatchRelation(b, a, def));
                return;
            }
            if (aCoversB) {
                ra.addBetter(new NPatchRelation(a, b, def));
                rb.addWorse(new NPatchRelation(b, a, def));
                return;
            }
            if (bCoversA) {
                rb.addBetter(new NPatchRelation(b, a, def));
                ra.addWorse(new NPatchRelation(a, b, def));
                return;
            }
        }
        else if (!bb.isEmpty() && ba.containsAll(bb)) {
            ra.addSuperset(new NPatchRelation(a, b, def));
            rb.addSubset(new NPatchRelation(b, a, def));
            return;
        }
        else if (!ba.isEmpty() && bb.containsAll(ba)) {
            rb.addSuperset(new NPatchRelation(b, a, def));
            ra.addSubset(new NPatchRelation(a, b, def));
            return;
        }

        // Reached when bugs match but neither file set covers the other, or when neither bug set
        // holds the other. Two home patches stop here with no conflict.
        if (bugsOnly)
            return;
        // An overlay link in either direction suppresses the conflict.
        if (a.getOverlaysID().contains(b.getPatchId()) || b.getOverlaysID().contains(a.getPatchId()))
            return;
        // One shared bug or one shared file key is enough.
        if (!commonBugs.isEmpty() || !commonFiles.isEmpty()) {
            ra.addConflict(new NPatchRelation(a, b, def));
            rb.addConflict(new NPatchRelation(b, a, def));
        }
    }
}
