/*
 * Holds the process-wide singleton that ties together a state manager, a lazily created file
 * manager, the current IMyBase and a lazily created wiki facet. boot runs the static initializers
 * and then the state manager's boot; any failure is reported to the progress reporter and rethrown
 * as a RuntimeException. setMyBase must be called before getWikiFacet, whose assertion expects a
 * base. reset closes any active file, drops the file manager, base and facet, and probes the
 * shared lock.
 */
package de.dalsano.dwzmodel.state;

import de.dalsano.dwzmodel.io.import_from_x.ImportManager;
import de.dalsano.kfacet.impl.wiki.WikiFacet;
import de.dalsano.mybase.model.IoProgressReporter;
import de.dalsano.mybase.model.api.IMyBase;
import de.dalsano.mybase.model.api.MyBaseComponent;
import de.dalsano.p13n.shared.Personalisation;

import java.io.IOException;

import org.xydra.base.Base;
import org.xydra.base.XAddress;
import org.xydra.base.XId;
import org.xydra.conf.IConfig;
import org.xydra.env.Env;
import org.xydra.index.impl.DebugReentrantReadWriteLock;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * System manager. Manages modules.
 *
 */
public class ModuleManager {

	private static ModuleManager INSTANCE;

	private static final Logger log = LoggerFactory.getLogger(ModuleManager.class);

	/**
	 * Lazy creation is guarded by the class monitor, so concurrent first calls share one instance.
	 */
	public synchronized static ModuleManager get() {
		if (ModuleManager.INSTANCE == null) {
			ModuleManager.INSTANCE = new ModuleManager();
		}
		return ModuleManager.INSTANCE;
	}
	/**
	 * Builds a model address from the configured repository and model ids; the two nulls leave the
	 * object and field parts empty.
	 */
	public static XAddress getMainModelAddress() {
		IConfig conf = Env.get().conf();
		XId repoId = conf.getAs("mybase-repoId", XId.class);
		XId modelId = conf.getAs("mainModelId", XId.class);
		return Base.toAddress(repoId, modelId, null, null);
	}

	private IMyBase myBase = null;

	private final DebugReentrantReadWriteLock singleLock = new DebugReentrantReadWriteLock();

	private final StateManager stateManager = new StateManager();
	private WikiFacet wikiFacet;

	private FileManager fileManager;
	private ModuleManager() {
	}
	public void boot(IoProgressReporter iop) {
		assert iop != null;
		iop.reportProgress("Preparing system");
		runStaticInitializers();

		try {
			this.stateManager.doBoot(iop);
		} catch (Throwable e) {
			iop.reportException(e);
			throw new RuntimeException("Error", e);
		}
	}
	private static void runStaticInitializers() {
		ImportManager.init();
	}
	public synchronized FileManager getFiles() {
		if (this.fileManager == null) {
			this.fileManager = new FileManager(this.stateManager);
		}
		return this.fileManager;
	}

	public synchronized IMyBase getMyBase() {
		return this.myBase;
	}

	/**
	 * @return a property facet for the DWZ wiki stuff,
	 */
	public WikiFacet getWikiFacet() {
		assert myBase != null;
		if (this.wikiFacet == null) {
			this.wikiFacet = new WikiFacet();
		}
		return this.wikiFacet;
	}

	/**
	 * @param components
	 * @return the single lock shared by all components
	 */
	public DebugReentrantReadWriteLock locks(MyBaseComponent... components) {
		// Every caller receives the same lock, whatever components it names; the names are used
		// only for the trace message.
		if (log.isTraceEnabled())
			log.trace("Locking " + MyBaseComponent.aggregate(components));
		return this.singleLock;
	}

	public void setMyBase(IMyBase myBase) {
		assert myBase != null;
		this.myBase = myBase;
	}

	public void onBeforeUnload() {
		// This does nothing before a base has been set. An IOException while closing is logged,
		// not rethrown.
		if (this.myBase == null) {
			return;
		}

		// save files changes to properties/model files
		try {
			if (getFiles().hasActiveFile()) {
				getFiles().doClose();
			}
		} catch (IOException e) {
			log.warn("Error when closing on servlet unload event", e);
		}
	}

	public void reset() {
		onBeforeUnload();

		this.fileManager = null;

		this.myBase = null;

		// When a tryLock succeeds it is released at once, so this probe only reports a held lock
		// and never keeps one.
		if (this.singleLock.writeLock().tryLock())
			this.singleLock.writeLock().unlock();
		else
			log.warn("Lock issues. Write lock still held.");

		if (this.singleLock.readLock().tryLock())
			this.singleLock.readLock().unlock();
		else
			log.warn("Lock issues. Read lock still held.");

		this.wikiFacet = null;
	}

	public Personalisation getPersonalisation() {
		return Personalisation.EN_US__SAN_FRANCISCO;
	}

}
