/*
 * Represents a subject-predicate-object statement stored in a Xydra object, with each part held as
 * an id in its own field. Instances come from create, which also marks the object with the
 * Statement type, or from wrap, which only binds to the object. The three fields back s(), p() and
 * o() and the key/entry view used by index tuples, and equality and hashing depend on those three
 * ids only.
 */
package de.dalsano.itemset.impl.xydra;

import de.dalsano.cmodel.fact.CTriple;
import de.dalsano.cmodel.fact.VocabularyCModel;
import de.dalsano.cmodel.util.XydraUtils;
import de.dalsano.itemset.IStatement;
import de.dalsano.itemset.VocabularyItemSet;

import java.io.Serializable;

import org.xydra.base.XAddress;
import org.xydra.base.XId;
import org.xydra.base.rmof.XWritableObject;
import org.xydra.base.util.DumpUtilsBase;
import org.xydra.index.query.ITriple;
import org.xydra.index.query.KeyKeyEntryTuple;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

public class StatementXy extends EntityXy implements IStatement, CTriple, ITriple<XId, XId, XId>, Serializable {

    protected StatementXy(ItemSetXy model, XWritableObject object) {
        super(model, object);
    }

    /**
     * Unlike wrap, this writes the Statement type into the object.
     */
    public static StatementXy create(ItemSetXy itemModelXy, XWritableObject o) {
        StatementXy statement = wrap(itemModelXy, o);
        statement.setType(VocabularyCModel.Type.Statement);
        return statement;
    }

    public static StatementXy wrap(ItemSetXy itemModelXy, XWritableObject o) {
        StatementXy statement = new StatementXy(itemModelXy, o);
        return statement;
    }

    @Override
    public XId getId() {
        return xobject.getId();
    }

    @Override
    public XAddress getAddress() {
        return xobject.getAddress();
    }

    @Override
    public String toDebugString() {
        return "id= " + getId() + " xobject=" + xobject.toString();
    }

    @Override
    public String toString() {
        return "[" + getId() + "]: (" + s() + "," + p() + "," + o() + ")";
    }

    /**
     * The output goes through DumpUtilsBase, and the returned string is always empty.
     */
    @Override
    public String dump() {
        DumpUtilsBase.dump("", xobject);
        return "";
    }

    public boolean setStatementSubject(XId subject) {
        return XydraUtils.setFieldValue(xobject, VocabularyItemSet.PROP_STMT_SUBJECT, subject);
    }

    public boolean setStatementPredicate(XId predicate) {
        return XydraUtils.setFieldValue(xobject, VocabularyItemSet.PROP_STMT_PREDICATE, predicate);
    }

    public boolean setStatementObject(XId object) {
        return XydraUtils.setFieldValue(xobject, VocabularyItemSet.PROP_STMT_OBJECT, object);
    }

    /**
     * Writes the three fields one after another and drops the setters' boolean results.
     */
    public void setSPO(XId s, XId p, XId o) {
        setStatementSubject(s);
        setStatementPredicate(p);
        setStatementObject(o);
    }

    @Override
    public XId s() {
        return getFieldValueAsId(VocabularyItemSet.PROP_STMT_SUBJECT);
    }

    @Override
    public XId p() {
        return getFieldValueAsId(VocabularyItemSet.PROP_STMT_PREDICATE);
    }

    @Override
    public XId o() {
        return getFieldValueAsId(VocabularyItemSet.PROP_STMT_OBJECT);
    }

    /**
     * Key/entry view: the subject is key1, the predicate key2 and the object the entry.
     */
    @Override
    public XId getEntry() {
        return o();
    }

    @Override
    public XId getKey1() {
        return s();
    }

    @Override
    public XId getKey2() {
        return p();
    }

    private static final Logger log = LoggerFactory.getLogger(StatementXy.class);

    /*
     * equals & hashCode
     */

    transient int hash = 0;

    /**
     * The hash is computed from s, p and o on the first call and cached, with 0 meaning not yet
     * computed. The setters do not clear it, so it reflects the ids at that first call. Being
     * transient, it is recomputed after deserialization.
     */
    @Override
    public int hashCode() {
        if(hash == 0) {
            hash = KeyKeyEntryTuple.hashCode(s(), p(), o());
        }
        return hash;
    }

    /**
     * Any ITriple with the same three ids compares equal, whatever its class.
     */
    @Override
    public boolean equals(Object other) {
        if(other instanceof ITriple<?, ?, ?>) {
            ITriple<?, ?, ?> oTriple = (ITriple<?, ?, ?>)other;
            return KeyKeyEntryTuple.equals(s(), oTriple.s(), p(), oTriple.p(), o(), oTriple.o());
        } else {
            return super.equals(other); // not a triple: fall back to the inherited equality
        }
    }

    @Override
    public CTriple getTriple() {
        return this;
    }

}
