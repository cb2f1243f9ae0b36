/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.store.impl.gae;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import com.google.appengine.api.datastore.DatastoreService;
import com.google.appengine.api.datastore.DatastoreServiceFactory;
import com.google.appengine.api.datastore.Entity;
import com.google.appengine.api.datastore.EntityNotFoundException;
import com.google.appengine.api.datastore.Key;
import com.google.appengine.api.datastore.KeyFactory;
import com.google.appengine.api.datastore.Text;
import com.google.appengine.api.datastore.Transaction;

import org.xydra.base.Base;
import org.xydra.base.XAddress;
import org.xydra.base.XId;
import org.xydra.base.change.XCommand;
import org.xydra.base.minio.MiniStreamReader;
import org.xydra.base.minio.MiniStreamWriter;
import org.xydra.base.rmof.XReadableModel;
import org.xydra.base.rmof.impl.memory.SimpleModel;
import org.xydra.core.model.XModel;
import org.xydra.core.model.impl.memory.MemoryModel;
import org.xydra.core.serialize.SerializedModel;
import org.xydra.core.serialize.xml.XmlOut;
import org.xydra.core.serialize.xml.XmlParser;
import org.xydra.persistence.XydraPersistence;

/**
 * A {@link XydraPersistence} in the App Engine datastore: each model of the repository is one
 * entity (kind {@value #KIND_MODEL}, named by the model id, child of a {@value #KIND_REPOSITORY}
 * key named by the repository id) holding the model as xydra XML. A command is executed in a
 * datastore transaction on that entity.
 */
public class GaePersistence implements XydraPersistence {

	public static final String KIND_REPOSITORY = "XREPO";
	public static final String KIND_MODEL = "XMODEL";
	private static final String PROP_XML = "xml";

	private final XId repoId;

	public GaePersistence(final XId repoId) {
		this.repoId = repoId;
	}

	private Key toKey(final XId modelId) {
		return KeyFactory.createKey(KeyFactory.createKey(KIND_REPOSITORY, this.repoId.toString()), KIND_MODEL,
				modelId.toString());
	}

	private static XModel load(final DatastoreService ds, final Transaction txn, final Key key, final XId actorId) {
		try {
			final Entity e = ds.get(txn, key);
			final String xml = ((Text) e.getProperty(PROP_XML)).getValue();
			return SerializedModel.toModel(actorId, null, new XmlParser().parse(new MiniStreamReader(new StringReader(xml))));
		} catch (final EntityNotFoundException e) {
			return null;
		}
	}

	@Override
	public XReadableModel getModelSnapshot(final XAddress modelAddress) {
		return load(DatastoreServiceFactory.getDatastoreService(), null, toKey(modelAddress.getModel()), null);
	}

	@Override
	public long executeCommand(final XId actorId, final XCommand command) {
		final XId modelId = command.getTarget().getModel();
		final DatastoreService ds = DatastoreServiceFactory.getDatastoreService();
		final Key key = toKey(modelId);
		final Transaction txn = ds.beginTransaction();
		try {
			XModel model = load(ds, txn, key, actorId);
			if (model == null) {
				model = new MemoryModel(actorId, null, new SimpleModel(Base.toAddress(this.repoId, modelId, null, null)));
			}
			final long result = model.executeCommand(command);
			if (result >= 0) {
				final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				final MiniStreamWriter writer = new MiniStreamWriter(bytes);
				SerializedModel.serialize(model, new XmlOut(writer));
				writer.close();
				final Entity e = new Entity(key);
				e.setUnindexedProperty(PROP_XML, new Text(new String(bytes.toByteArray(), StandardCharsets.UTF_8)));
				ds.put(txn, e);
			}
			txn.commit();
			return result;
		} finally {
			if (txn.isActive()) {
				txn.rollback();
			}
		}
	}

}
