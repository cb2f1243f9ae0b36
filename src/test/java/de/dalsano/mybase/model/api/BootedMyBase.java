/*
 * Gives each test a fresh MyBase booted for tests with the built-ins added, plus a change data for
 * writes. Configuration defaults and the id provider are set once per class before any base is
 * made; setUp runs before each test and before subclass @Before methods, so those see a ready
 * myBase. item returns the id of the name item for a given name, using myBase and cd.
 */
package de.dalsano.mybase.model.api;

import de.dalsano.cmodel.fact.ChangeDatas;
import de.dalsano.cmodel.fact.IChangeData;
import de.dalsano.cmodel.value.impl.ByteBasedIdProvider;
import de.dalsano.itemset.ConfParamsItemSet;
import de.dalsano.mybase.ConfParamsMyBase;
import de.dalsano.mybase.model.IoProgressReporter;
import de.dalsano.mybase.model.MyBases;
import de.dalsano.p13n.shared.ConfParamsP13n;
import de.dalsano.tokenpipe.ConfParamsTokenPipe;

import org.junit.Before;
import org.junit.BeforeClass;
import org.xydra.base.BaseRuntime;
import org.xydra.base.XId;
import org.xydra.conf.IConfig;
import org.xydra.env.Env;
import org.xydra.log.api.LoggerFactory;

/**
 * The tests' boot of a {@link MyBaseImpl} as the program does it (conf defaults, createForTest,
 * built-ins), with named items.
 */
public abstract class BootedMyBase {

	/**
	 * Replaced before each test; subclasses read it directly.
	 */
	protected IMyBase myBase;
	protected IChangeData cd;

	@BeforeClass
	public static void configure() {
		// the defaults ConfParamsDwzModel applies for this layer, and its id provider
		IConfig conf = Env.get().conf();
		new ConfParamsP13n().configureDefaults(conf);
		new ConfParamsItemSet().configureDefaults(conf);
		new ConfParamsMyBase().configureDefaults(conf);
		new ConfParamsTokenPipe().configureDefaults(conf);
		// The id provider is global and is set before setUp creates any ids.
		BaseRuntime.setIdProvider(new ByteBasedIdProvider());
	}

	@Before
	public void setUp() {
		// Progress of booting goes to the log of the concrete test class.
		IoProgressReporter iop = IoProgressReporter.createOnLogInfo(LoggerFactory.getLogger(getClass()));
		this.myBase = MyBaseImpl.createForTest(iop);
		MyBases.addBuiltins(this.myBase, iop);
		// The simple name of the concrete test class marks the change data's source.
		this.cd = ChangeDatas.createWithCreationDate_Now("tester", getClass().getSimpleName());
	}

	protected XId item(final String name) {
		return MyBases.getOrCreateNameItem(this.myBase, name, this.cd).getId();
	}

}
