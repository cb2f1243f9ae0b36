/*
 * Stores a fact set as one Xydra model: each subject is an object, each predicate is a field on
 * it, and the triple objects are the IDs held in that field's ID set value. Adding or removing a
 * triple first gets or creates the subject object, then updates that ID set. getTriples walks the
 * model lazily through nested cascading iterators and skips objects whose ID starts with an
 * underscore, such as the metadata object. Symbols live in the same model as objects carrying
 * content and a reference flag, so getTriples also visits their fields but yields triples only
 * from ID-set values.
 */
package de.dalsano.cmodel.fact.impl.xydra;

import de.dalsano.cmodel.content.CBrowserRenderableContent;
import de.dalsano.cmodel.fact.CEntity;
import de.dalsano.cmodel.fact.CFact;
import de.dalsano.cmodel.fact.CFactIndex;
import de.dalsano.cmodel.fact.CFactSet;
import de.dalsano.cmodel.fact.CSymbol;
import de.dalsano.cmodel.fact.CTriple;
import de.dalsano.cmodel.fact.IChangeData;
import de.dalsano.cmodel.fact.VocabularyCModel;
import de.dalsano.cmodel.fact.impl.ReferenceValues;
import de.dalsano.cmodel.fact.impl.mem.MemoryFactory;
import de.dalsano.cmodel.util.XydraUtils;

import java.util.Iterator;

import org.xydra.base.XId;
import org.xydra.base.rmof.XWritableField;
import org.xydra.base.rmof.XWritableModel;
import org.xydra.base.rmof.XWritableObject;
import org.xydra.base.rmof.XWritableRepository;
import org.xydra.base.util.DumpUtilsBase;
import org.xydra.base.value.XIdSetValue;
import org.xydra.base.value.XValue;
import org.xydra.core.XX;
import org.xydra.index.iterator.IFilter;
import org.xydra.index.iterator.ITransformer;
import org.xydra.index.iterator.Iterators;

public class XyFactSet implements CFactSet {


	public XyFactSet(XWritableRepository xrepo, XWritableModel xmodel) {
		this.xrepo = xrepo;
		this.xmodel = xmodel;
	}

	private final XWritableModel xmodel;
	
	/**
	 * ID of the model object reserved for model-level properties; its leading underscore keeps it
	 * out of getUserObjectIds.
	 */
	private static final XId METADATA = XX.toId("_metadata");

	private XWritableObject getMetadataObject() {
		return this.xmodel.getObject(METADATA);
	}

	// helper to hide metadata on iteration
	private static final IFilter<XId> HIDE_INTERNAL_IDS = new IFilter<XId>() {
		@Override
		public boolean matches(XId entry) {
			// Tests the ID's string form, so every ID beginning with an underscore is hidden, not
			// only METADATA.
			return !entry.toString().startsWith("_");
		}
	};

	/**
	 * Excluded from default Java serialization; in this class it is only read from, by removeFact,
	 * to drop reference content.
	 */
	transient private ReferenceValues<CBrowserRenderableContent> referenceValues = new ReferenceValues<CBrowserRenderableContent>();
	private final XWritableRepository xrepo;
	
	@Override
	public Iterator<CTriple> getTriples() {
		// Nothing is read from the model until the returned iterator advances. Example: an object
		// s whose field p holds the IDs {a, b} yields (s,p,a) and then (s,p,b).
		Iterator<XId> sIt = getUserObjectIds(); // all subjects
		return Iterators.cascade(sIt, new ITransformer<XId, Iterator<CTriple>>() {

			@Override
			public Iterator<CTriple> transform(final XId s) {
				final XWritableObject xo = xmodel.getObject(s);
				// A listed ID may no longer have an object when it is transformed, and such a
				// subject then contributes no triples.
				if (xo == null) return Iterators.none();
				Iterator<XId> pIt = xo.iterator();

				return Iterators.cascade(pIt, new ITransformer<XId, Iterator<CTriple>>() {

					@Override
					public Iterator<CTriple> transform(final XId p) {
						XWritableField xf = xo.getField(p);
						if (xf == null) return Iterators.none();
						XValue value = xf.getValue();
						// Fields without a value or with a non-ID-set value give no triples,
						// because instanceof is false for null.
						if (value instanceof XIdSetValue) {
							assert value instanceof XIdSetValue;
							
							XIdSetValue idSetValue = (XIdSetValue) value;
							Iterator<XId> oIt = idSetValue.iterator();
							return Iterators.transform(oIt, new ITransformer<XId, CTriple>() {
								@Override
								public CTriple transform(final XId o) {
									return new MemoryFactory().createTriple(s, p, o);
								}
							});
						}
						
						return Iterators.none();
					}
				});
			}
		});
	}

	private Iterator<XId> getUserObjectIds() {
		return Iterators.filter(this.xmodel.iterator(), HIDE_INTERNAL_IDS);
	}

	@Override
	public CSymbol getSymbolById(XId id) {
		// Wraps any existing object, including subjects that only hold triples; returns null only
		// when the model has no object with this ID.
		XWritableObject xo = this.xmodel.getObject(id);
		if (xo == null) return null;
		return new XySymbol(xo);
	}

	/**
	 * Gets or creates the object for id, stores the reference flag on it as a model property, and
	 * writes the content through XySymbol. Returns true when no object existed before, or when
	 * createObject returned an object not equal to the earlier one.
	 */
	public boolean addSymbol(XId id, CBrowserRenderableContent content, boolean isReference) {
		XWritableObject previous = this.xmodel.getObject(id);
		// createObject is called even when the object exists, so a symbol is never created twice
		// for the same ID; the content is stored on it as in XyFactory.createSymbol.
		XWritableObject xo = this.xmodel.createObject(id);
		XydraUtils.setProperty(this.xmodel, id, VocabularyCModel.ATTRIBUTE_VALUE_IS_REFERENCE_VALUE, isReference);
		new XySymbol(xo).setContent(content.getContentValue(), content.getContentTypeUri(), -1L);
		return previous == null || !previous.equals(xo);
	}

	@Override
	public void removeFact(XId id) {
		XWritableObject xo = this.xmodel.getObject(id);
		if (xo == null) return;
		// The symbol is read before removeObject, because its reference flag and content come from
		// the object that is about to be deleted.
		XySymbol symbol = new XySymbol(xo);
		// Only reference symbols touch referenceValues; the model object is removed in any case.
		if (symbol.isReference()) {
			this.referenceValues.removeReferenceValue(symbol.getContent());
		}
		this.xmodel.removeObject(id);
	}

	// ------------------------
	// debugging methods
	// ------------------------

	@Override
	public String dump() {
		// The output goes wherever DumpUtilsBase.dump sends it, and the returned string is always
		// empty.
		DumpUtilsBase.dump("", this.xmodel);
		return "";
	}

	@Override
	public XId getId() {
		return this.xmodel.getId();
	}

	@Override
	public boolean addTriple(CTriple triple) {
		return addTriple(triple.s(), triple.p(), triple.o());
	}

	public boolean addTriple(XId s, XId p, XId o) {
		// createObject makes the subject object if it is absent, so the first triple for a subject
		// also creates that subject; the result is what XydraUtils.addIdToIdSetValue reports.
		return XydraUtils.addIdToIdSetValue(this.xmodel.createObject(s), p, o);
	}

	@Override
	public boolean removeTriple(CTriple triple) {
		return removeTriple(triple.s(), triple.p(), triple.o());
	}

	public boolean removeTriple(XId s, XId p, XId o) {
		// Uses createObject rather than getObject, so removing a triple from an unknown subject
		// still leaves an empty object for that subject.
		return XydraUtils.removeIdFromIdSetValue(this.xmodel.createObject(s), p, o);
	}

	private void setModelMetadataProperty(final XId propertyId, final XValue value) {
		// Creates the metadata object on first use; because of its underscore ID, its fields never
		// show up as triples in getTriples.
		XWritableObject xo = this.xmodel.createObject(METADATA);
		XydraUtils.setProperty(xo, propertyId, value);
	}

	@Override
	public CFactIndex getContextModel() {
		return null;
	}

	@Override
	public Iterator<CSymbol> getSymbols() {
		return null;
	}

	@Override
	public Iterator<CEntity> getEntities() {
		return null;
	}

	@Override
	public IChangeData getChangeData() {
		return null;
	}

	@Override
	public String toDebugString() {
		return null;
	}

	@Override
	public void addSymbol(CSymbol symbol) {
	}

	@Override
	public void removeSymbol(CSymbol symbol) {
	}

	@Override
	public void addFact(CFact fact) {
	}

	@Override
	public void removeFact(CFact fact) {
	}

	@Override
	public CFactSet getWritableContextModel() {
		return null;
	}

	@Override
	public void setContextModel(CFactSet context) {
	}

	@Override
	public CFact getFactById(XId factId) {
		return null;
	}

	@Override
	public void removeSymbol(XId symbolId) {
	}

	@Override
	public void addEntity(CEntity entity) {
	}
	
}
