package de.dalsano.itemset;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import de.dalsano.cds.CdsId;
import de.dalsano.cds.CdsIdT;
import de.dalsano.cmodel.CVocabularies;
import de.dalsano.vocabulary.Vocabularies;
import de.dalsano.vocabulary.Vocabulary;
import de.dalsano.vocabulary.VocabularyTerm;

import org.xydra.base.XId;

/**
 * Creates itemIds for id resources declared in {@link CdsId}.
 * 
 *
 */
public class CDS {
	
	/**
	 * Guarded by the synchronized init; read only inside it.
	 */
	private static boolean initDone = false;
	
	/**
	 * Bidirectional so lookups work both ways; a BiMap rejects two CdsIds mapping to the same XId.
	 */
	private static BiMap<CdsId, XId> idMapping = HashBiMap.create(CdsId.values().length);
	
	/** the vocabulary for id resources of CDS */
	public final static Vocabulary _VOC = Vocabularies.create("cds", CDS.class);
	
	// FIXME use itemset/mem in init();

	private synchronized static void init() {
		if(initDone)
			return;
		for(CdsId cdsId : CdsId.values()) {

			VocabularyTerm vt;
			// Relation and item ids are created through different factories, so the same name can
			// give different ids depending on kind.
			if(cdsId.isRelation()) {
				vt = CVocabularies.createRelation(_VOC, cdsId.name());
			} else {
				assert cdsId.isItem();
				vt = CVocabularies.createItem(_VOC, cdsId.name());
			}
			XId id = vt.setLabel(cdsId.getLabel()).id();
			idMapping .put(cdsId, id);
		}
		
		// Set only after all entries are added, so a failure part way leaves init to be retried on
		// the next call.
		initDone = true;
	}
	
	/**
	 * @param xid the id of a resource in the vocab
	 * @return the corresponding {@link CdsId} of 'xid', or null if 'xid' is not a id
	 *         resource in the vocabulary of {@link CDS}.
	 */
	public static CdsId getCdsId(XId xid) {
		init();
		// Null for any id not in the vocabulary.
		return idMapping.inverse().get(xid);
	}
	
	/**
	 * @param cdsId
	 * @return the {@link XId} for the id resource.
	 */
	public static XId getXId(CdsId cdsId) {
		init();
		return idMapping.get(cdsId);
	}
	
	/** CdsId to XId mapping */
	public final static CdsIdT.IIdMapper<XId> ID_MAPPER = new CdsIdT.IIdMapper<XId>() {
		@Override
		public XId toId(CdsId cdsId) {
			init();
			return getXId(cdsId);
		}
	};
	
	public final static CdsIdT<XId> INSTANCE = new CdsIdT<XId>(ID_MAPPER);
	
	// TODO remove me when done documenting
	public static void main(String[] args) {
		Vocabulary _VOC = Vocabularies.create("cds", CDS.class);
		// Prints, for each listed id, the relation id and then the item id built from the same
		// name for comparison.
		CdsId[] ids = new CdsId[]{CdsId.type_relation, CdsId.type_symmetricRelation, CdsId.type_transitiveRelation};
		for(CdsId id : ids) {
			{
				VocabularyTerm vt = CVocabularies.createRelation(_VOC, id.name());
				System.out.println(vt.id());
			}
			System.out.println("==>");
			{
				VocabularyTerm vt = CVocabularies.createItem(_VOC, id.name());
				System.out.println(vt.id());
			}
			
		}
		
	}

}
