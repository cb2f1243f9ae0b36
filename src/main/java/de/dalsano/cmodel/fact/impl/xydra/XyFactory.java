/*
 * Creates fact sets, symbols, triples and content for one in-memory Xydra repository, which it
 * builds from its repository ID, actor ID and password hash. Each fact set wraps a model created
 * in that repository. clearRepository swaps in a fresh, empty repository, and fact sets made
 * earlier keep their models in the old one. Symbols are built on standalone objects outside any
 * repository. Each content creation is handed to a new ContentFactory.
 */
package de.dalsano.cmodel.fact.impl.xydra;

import de.dalsano.cmodel.content.CBrowserRenderableContent;
import de.dalsano.cmodel.content.CContentFactory;
import de.dalsano.cmodel.content.impl.ContentFactory;
import de.dalsano.cmodel.fact.CFactSet;
import de.dalsano.cmodel.fact.CFactory;
import de.dalsano.cmodel.fact.CSymbol;
import de.dalsano.cmodel.fact.CTriple;
import de.dalsano.cmodel.fact.impl.AbstractFactory;
import de.dalsano.cmodel.fact.impl.mem.MemoryCTriple;

import org.xydra.base.Base;
import org.xydra.base.XId;
import org.xydra.base.rmof.XWritableModel;
import org.xydra.base.rmof.XWritableObject;
import org.xydra.base.rmof.impl.memory.SimpleObject;
import org.xydra.base.value.XValue;
import org.xydra.core.model.impl.memory.MemoryRepository;

/**
 * Instances should be local to one repository
 */
public class XyFactory extends AbstractFactory implements CFactory, CContentFactory {

	private final XId repositoryId;
	private final XId actorId;
	private final String passwordHash;

	@SuppressWarnings("deprecation")
	private MemoryRepository xrepo;

	public XyFactory(XId repositoryId, XId actorId, String passwordHash) {
		this.repositoryId = repositoryId;
		this.actorId = actorId;
		this.passwordHash = passwordHash;
		// The repository exists from construction on, so createFactSet can be called at once.
		xrepo = createRepository();
	}
	
	@SuppressWarnings("deprecation")
	private MemoryRepository createRepository(){
		return new MemoryRepository(actorId, passwordHash, repositoryId);
	}
	
	@SuppressWarnings("deprecation")
	public void clearRepository(){
		// Replaces the repository rather than emptying it, so getRepository returns a different
		// instance after this call.
		this.xrepo = createRepository();
	}

	@SuppressWarnings("deprecation")
	public MemoryRepository getRepository(){
		return xrepo;
	}
	
	@Override
	public CFactSet createFactSet(XId id) {
		// createModel returns the existing model when the ID is already in use, so two fact sets
		// made with the same ID share one model.
		XWritableModel xmodel = this.xrepo.createModel(id);
		return new XyFactSet(this.xrepo, xmodel);
	}

	@Override
	public CTriple createTriple(XId s, XId p, XId o) {
		return new MemoryCTriple(s, p, o);
	}

	@Override
	public CSymbol createSymbol(XId id, CBrowserRenderableContent content, boolean isReference) {
		// The address carries only the object ID, with no repository or model, so this symbol's
		// object is not part of any fact set's model.
		XWritableObject xo = new SimpleObject(Base.toAddress(null, null, id, null));
		XySymbol symbol = new XySymbol(xo);
		// The flag is stored as a boolean field, so isReference on the new symbol returns exactly
		// isReference.
		symbol.setIsReference(isReference);
		symbol.setContent(content.getContentValue(), content.getContentTypeUri(), -1L);
		return symbol;
	}

	@Override
	public CContentFactory contentFactory() {
		// This factory serves as its own content factory; the three create methods below each
		// delegate to a new ContentFactory.
		return this;
	}

	@Override
	public CBrowserRenderableContent createStringContent(String content, String contentTypeUri) {
		return new ContentFactory().createStringContent(content, contentTypeUri);
	}

	@Override
	public CBrowserRenderableContent createBinaryContent(byte[] content, String contentTypeUri) {
		return new ContentFactory().createBinaryContent(content, contentTypeUri);
	}

	@Override
	public CBrowserRenderableContent createValueContent(XValue value) {
		return new ContentFactory().createValueContent(value);
	}

	
}
