/*
 * Helpers that build and rewrite the in-memory fact model. They create symbols (an id plus value
 * content) and triples through a CFactory and add them to a CFactSet, derive ids by concatenating
 * id bytes, and restructure triples. factorOutArrayTriples reads through a UniformTripleIndex
 * snapshot, and replaceIdInTriples collects its changes before applying them, so neither mutates
 * what it is iterating. The class is static only and shares no state beyond the logger.
 */
package de.dalsano.cmodel.util;

import de.dalsano.cmodel.content.CBrowserRenderableContent;
import de.dalsano.cmodel.fact.CFactSet;
import de.dalsano.cmodel.fact.CFactory;
import de.dalsano.cmodel.fact.CSymbol;
import de.dalsano.cmodel.fact.CTriple;
import de.dalsano.cmodel.fact.impl.mem.MemoryFactory;
import de.dalsano.cmodel.value.impl.ByteBasedIdImpl;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.xydra.base.Base;
import org.xydra.base.IHasXId;
import org.xydra.base.XId;
import org.xydra.base.id.MemoryStringIDProvider;
import org.xydra.base.id.SimpleUTF8;
import org.xydra.base.value.XV;
import org.xydra.base.value.XValue;
import org.xydra.index.ITripleIndex;
import org.xydra.index.impl.UniformTripleIndex;
import org.xydra.index.query.EqualsConstraint;
import org.xydra.index.query.ITriple;
import org.xydra.index.query.Wildcard;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

public class CUtils {

    private static final Logger log = LoggerFactory.getLogger(CUtils.class);

    /**
     * Adds one symbol under a fresh factory id, with the string "hasInverse" as its content. The
     * id is neither returned nor stored, so each call adds another such symbol.
     */
    public static void addBuiltInVocabulary(CFactory factory, CFactSet factSet) {

        XId hasInverseRelation = factory.createId();
        factSet.addSymbol(factory.createSymbol(hasInverseRelation,
                factory.contentFactory().createValueContent(XV.toValue("hasInverse")), true));

    }

    public static void addContextModelTriple(CFactory factory, CFactSet factSet, IHasXId s,
            IHasXId p, IHasXId o) {
        // Writes into the fact set's writable context model rather than into the fact set's own
        // triples.
        addTriple(factory, factSet.getWritableContextModel(), s, p, o);
    }

    /**
     * Models a file as three triples on a fresh file id: type File, name equal to the absolute
     * path, and content equal to the whole file as a binary value. Each call creates new reference
     * symbols for hasType, File, hasName and hasContent, because createAndAddReferenceSymbol
     * always draws a unique id, so two added files share no predicate symbols.
     */
    public static void addFile(CFactory factory, CFactSet factSet, File f) {

        // create and add new symbols

        CSymbol fileName = createAndAddReferenceSymbol(factory, factSet, f.getAbsolutePath());

        byte[] fileContentBytes;
        try {
            // Reads the whole file into memory. A read failure is rethrown unchecked, after the
            // name symbol has already been added to the fact set.
            fileContentBytes = FileUtils.readFileToByteArray(f);
        } catch(IOException e) {
            throw new RuntimeException("Error", e);
        }

        XValue fileContentValue = XV.toValue(fileContentBytes);
        CSymbol fileContent = createAndAddSymbol(factory, factSet, fileContentValue);

        // create file

        XId id_file = factory.createId();

        // add triples

        CSymbol hasType = createAndAddReferenceSymbol(factory, factSet, "hasType");
        CSymbol typeFile = createAndAddReferenceSymbol(factory, factSet, "File");
        CSymbol hasName = createAndAddReferenceSymbol(factory, factSet, "hasName");
        CSymbol hasContent = createAndAddReferenceSymbol(factory, factSet, "hasContent");

        createAndAddTriple(factory, factSet, id_file, hasType, typeFile);
        createAndAddTriple(factory, factSet, id_file, hasName, fileName);
        createAndAddTriple(factory, factSet, id_file, hasContent, fileContent);
    }

    public static void addTriple(CFactory factory, CFactSet factSet, IHasXId s, IHasXId p, IHasXId o) {
        CTriple triple = createTriple(factory, s, p, o);
        factSet.addTriple(triple);
    }

    /**
     * Returns the raw concatenation of both ids' bytes; unlike the three-argument overload it does
     * not turn them into an XId.
     */
    public static byte[] combine(XId a, XId b) {
        assert a != null;
        assert b != null;
        byte[] combined = combineToBytes(a, b);
        return combined;
    }

    public static XId combine(XId a, XId b, XId c) {
        assert a != null;
        assert b != null;
        assert c != null;
        byte[] combinedIdBytes = combineToBytes(a, b, c);
        // The concatenated bytes become the id directly when usable; otherwise a random id is
        // returned, so the result is reproducible from a, b and c only in the first case.
        return validIdWhichIsRandomIfItMust(combinedIdBytes);
    }

    public static byte[] combineToBytes(XId a, XId b) {
        byte[] a_ = a.toBytes();
        byte[] b_ = b.toBytes();

        // The layout is a's bytes followed by b's with no separator. For example, a of 3 bytes and
        // b of 2 bytes give a 5-byte array, with b starting at offset 3.
        byte[] x_ = new byte[a_.length + b_.length];
        System.arraycopy(a_, 0, x_, 0, a_.length);
        System.arraycopy(b_, 0, x_, a_.length, b_.length);

        return x_;
    }

    public static byte[] combineToBytes(XId a, XId b, XId c) {
        byte[] a_ = a.toBytes();
        byte[] b_ = b.toBytes();
        byte[] c_ = c.toBytes();

        byte[] x_ = new byte[a_.length + b_.length + c_.length];
        System.arraycopy(a_, 0, x_, 0, a_.length);
        System.arraycopy(b_, 0, x_, a_.length, b_.length);
        // c starts after a and b. With lengths 3, 2 and 4, it occupies offsets 5 to 8 of a 9-byte
        // array.
        System.arraycopy(c_, 0, x_, a_.length + b_.length, c_.length);

        return x_;
    }

    public static CSymbol createAndAddReferenceSymbol(CFactory factory, CFactSet factSet, String stringContent) {

        // Every call uses a new unique id, so two calls with the same string yield two distinct
        // symbols. The flag passed here is true, unlike in createAndAddSymbol and
        // createAndAddStringSymbolWithId.
        CSymbol symbol = factory.createSymbol(Base.createUniqueId(),
                factory.contentFactory().createValueContent(XV.toValue(stringContent)), true);
        factSet.addSymbol(symbol);
        return symbol;
    }

    /**
     * Uses the caller's id instead of a generated one, so the symbol can line up with an id
     * already used in triples elsewhere.
     */
    public static CSymbol createAndAddStringSymbolWithId(MemoryFactory factory, CFactSet factSet, XId id,
            String contentString) {

        CBrowserRenderableContent content = factory.contentFactory().createValueContent(XV.toValue(contentString));
        CSymbol symbol = factory.createSymbol(id, content, false);
        factSet.addSymbol(symbol);
        return symbol;
    }

    public static CSymbol createAndAddSymbol(CFactory factory, CFactSet factSet, XValue value) {

        XId id = factory.createId();
        CBrowserRenderableContent content = factory.contentFactory().createValueContent(value);
        CSymbol symbol = factory.createSymbol(id, content, false);
        factSet.addSymbol(symbol);
        return symbol;
    }

    public static void createAndAddTriple(CFactory factory, CFactSet factSet, IHasXId s, IHasXId p, IHasXId o) {
        factSet.addTriple(createTriple(factory, s, p, o));
    }

    /**
     * Takes raw XIds and adds the triple to the fact set, whereas the IHasXId overload below only
     * builds the triple and returns it.
     */
    public static void createTriple(CFactory factory, CFactSet dataSet, XId s, XId p, XId o) {
        CTriple t1 = factory.createTriple(s, p, o);
        dataSet.addTriple(t1);
    }

    public static CTriple createTriple(CFactory factory, IHasXId s, IHasXId p, IHasXId o) {
        return factory.createTriple(s.getId(), p.getId(), o.getId());
    }

    /**
     * Transform an RDF graph in which array elements are represented by intermediary
     * nodes into an equivalent graph in which array elements are directly set on their
     * containing node.
     *
     * <pre>
     * Input:
     *   x y z
     *   z #0 :pirate
     *   z #1 :monkey
     *
     * Output
     *   x y :pirate
     *   x y :monkey
     * </pre>
     *
     * @param dataSet to transform
     */
    public static void factorOutArrayTriples(CFactory factory, CFactSet dataSet) {
        // The index is a snapshot of the fact set taken once, so the loops below read from it
        // while triples are removed from and added to the fact set itself, without disturbing
        // their iterators.
        ITripleIndex<XId, XId, XId> index = index(dataSet);
        XId zero = factory.getTheIdForIndex(0);
        // A node counts as an array when it is the subject of some triple whose predicate is the
        // factory's index-0 id. Collecting these subjects into a set handles each such node once,
        // however many elements it has.
        Iterator<ITriple<XId, XId, XId>> it = index.getTriples(new Wildcard(), new EqualsConstraint(zero),
                new Wildcard());
        Set<XId> arrayIds = new HashSet<>();
        while (it.hasNext()) {
            ITriple<XId, XId, XId> t = it.next();
            XId s = t.s();
            arrayIds.add(s);
        }
        for (XId z : arrayIds) {
            // Each triple x y z that points at the array node is a parent link, and every element
            // of z is moved onto it.
            Iterator<ITriple<XId, XId, XId>> xyz_it = index.getTriples(new Wildcard(), new Wildcard(),
                    new EqualsConstraint(z));
            while (xyz_it.hasNext()) {
                ITriple<XId, XId, XId> xyz = xyz_it.next();
                XId x = xyz.s();
                XId y = xyz.p();
                assert xyz.o() == z;

                // now find all array elements
                Iterator<ITriple<XId, XId, XId>> zia_it = index.getTriples(new EqualsConstraint(z), new Wildcard(),
                        new Wildcard());
                // Every triple with subject z is treated as an element, e.g. z #0 :pirate and z #1
                // :monkey. For each one, z i a is removed and x y a is added, so the example ends
                // as x y :pirate and x y :monkey.
                while (zia_it.hasNext()) {
                    ITriple<XId, XId, XId> zia = zia_it.next();
                    assert z == zia.s();
                    XId i = zia.p();
                    assert factory.isIndexId(i);
                    XId a = zia.o();

                    CTriple rem = factory.createTriple(z, i, a);
                    boolean success = dataSet.removeTriple(rem);
                    assert success : "Failed to remove " + rem;

                    CTriple add = factory.createTriple(x, y, a);
                    success = dataSet.addTriple(add);
                    assert success;

                    log.info("Remove " + rem + " add " + add);
                }

                // now remove the link to z, z #0/1 were already removed above
                // (using zia in-iterator)
                dataSet.removeTriple(factory.createTriple(x, y, z));
            }
        }
    }

    /**
     * Identifies a triple by concatenating the bytes of its subject, predicate and object ids, in
     * that order.
     */
    public static byte[] getTripleIdBytes(ITriple<XId, XId, XId> t) {
        return combineToBytes(t.s(), t.p(), t.o());
    }

    /**
     * Returns the same bytes as getTripleIdBytes.
     */
    public static byte[] getTripleId(ITriple<XId, XId, XId> t) {
        return combineToBytes(t.s(), t.p(), t.o());
    }

    public static ITripleIndex<XId, XId, XId> index(CFactSet dataSet) {
        // Copies every triple of the fact set into a fresh index; later changes to the fact set
        // are not reflected in it.
        ITripleIndex<XId, XId, XId> tripleIndex = new UniformTripleIndex<XId, XId, XId>();
        Iterator<CTriple> it = dataSet.getTriples();
        while (it.hasNext()) {
            CTriple triple = it.next();
            tripleIndex.index(triple.s(), triple.p(), triple.o());
        }
        return tripleIndex;
    }

    public static void replaceIdInTriples(CFactory factory, CFactSet dataSet, XId searchId, XId replaceId) {

        // Replacements are gathered first and applied after the loop, so the getTriples iterator
        // is not read while the fact set is being changed.
        Set<CTriple> add = new HashSet<>();
        Set<CTriple> remove = new HashSet<>();

        // TODO optimize using index
        Iterator<CTriple> it = dataSet.getTriples();
        while (it.hasNext()) {
            CTriple t = it.next();
            boolean found = false;

            XId s = t.s();
            XId p = t.p();
            XId o = t.o();

            // Each position is checked separately, so a triple that uses the id twice is rewritten
            // in one go. For example, a p a with searchId a and replaceId b becomes b p b.
            if (s == searchId) {
                found = true;
                s = replaceId;
            }
            if (p == searchId) {
                found = true;
                p = replaceId;
            }
            if (o == searchId) {
                found = true;
                o = replaceId;
            }
            if (found) {
                add.add(factory.createTriple(s, p, o));
                remove.add(t);
            }
        }

        // All removals run before any addition, so a rewritten triple that happens to equal one of
        // the removed originals is still present at the end.
        for (CTriple t : remove) {
            dataSet.removeTriple(t);
        }
        for (CTriple t : add) {
            dataSet.addTriple(t);
        }
        log.info("Replace in " + add.size() + " triples");
    }

    /**
     * Prints to standard output the number of distinct subject, predicate and object ids, every
     * symbol with its content, and the size of each pairwise overlap of those id sets.
     */
    public static void summarize(CFactSet factSet) {

        Set<XId> sset = new HashSet<XId>();
        Set<XId> pset = new HashSet<XId>();
        Set<XId> oset = new HashSet<XId>();
        Set<XId> symbolIdSet = new HashSet<XId>();

        // analyze triples

        Iterator<CTriple> tit = factSet.getTriples();
        while (tit.hasNext()) {
            CTriple t = tit.next();
            sset.add(t.s());
            pset.add(t.p());
            oset.add(t.o());
        }
        System.out.println(sset.size() + " distinct s ids");
        System.out.println(pset.size() + " distinct p ids");

        // print symbols

        Iterator<CSymbol> sit = factSet.getSymbols();
        while (sit.hasNext()) {
            CSymbol symbol = sit.next();
            symbolIdSet.add(symbol.getId());
            System.out.println(symbol.getId() + " = " + symbol.getContent());
        }

        System.out.println(oset.size() + " distinct o ids");

        // set/set overlaps

        Set<XId> spset = new HashSet<XId>();
        // Each intersection is built on a copy so that sset, pset and oset stay intact for the
        // later overlaps. For example, triples a p b and b q a give S = {a, b} and O = {b, a}, so
        // S/\O prints 2.
        spset.addAll(sset);
        spset.retainAll(pset);
        System.out.println(spset.size() + " S/\\P");

        Set<XId> poset = new HashSet<XId>();
        poset.addAll(pset);
        poset.retainAll(oset);
        System.out.println(poset.size() + " P/\\O");

        Set<XId> soset = new HashSet<XId>();
        soset.addAll(sset);
        soset.retainAll(oset);
        System.out.println(soset.size() + " S/\\O");

    }

    /**
     * Decides whether the combined bytes can serve as an id. Below 100 code points by SimpleUTF8's
     * bound, they are used as is. Otherwise they are decoded as UTF-8 and kept only if
     * MemoryStringIDProvider accepts the string; if not, a random unique id is used instead.
     */
    private static XId validIdWhichIsRandomIfItMust(byte[] combinedIdBytes) {
        XId id;
        int maxStrLen = SimpleUTF8.getMaxCodepoints(combinedIdBytes);
        if (maxStrLen < 100) {
            id = new ByteBasedIdImpl(combinedIdBytes);
        } else {
            String s = SimpleUTF8.toUtf8String(combinedIdBytes);
            if (MemoryStringIDProvider.isValidId(s)) {
                id = new ByteBasedIdImpl(combinedIdBytes);
            } else {
                id = Base.createUniqueId();
            }
        }
        return id;
    }

}
