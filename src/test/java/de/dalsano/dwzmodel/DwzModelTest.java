package de.dalsano.dwzmodel;

import static org.junit.Assert.assertTrue;

import de.dalsano.dwzmodel.api.ConfParamsDwzModel;
import de.dalsano.dwzmodel.state.ModuleManager;
import de.dalsano.mybase.model.api.BootedMyBase;
import de.dalsano.mybase.model.api.MyBaseComponent;

import java.io.File;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.junit.Test;
import org.xydra.conf.IConfig;
import org.xydra.env.Env;
import org.xydra.index.impl.IntegerRange;

public class DwzModelTest extends BootedMyBase {

	@Test
	public void tagCloudCountsItemsUnderTheItemSetReadLock() throws Exception {
		IConfig conf = Env.get().conf();
		conf.setAs("appName", "dwz-testing");
		// the defaults and the module manager make their directories under the user's home, here
		// one in target
		String home = System.getProperty("user.home");
		System.setProperty("user.home", new File("target").getAbsolutePath());
		try {
			new ConfParamsDwzModel().configureDefaults(conf);
			ModuleManager.get().setMyBase(this.myBase);
		} finally {
			System.setProperty("user.home", home);
		}
		item("Early");
		final String[] cloud = new String[1];
		Thread reader = new Thread(() -> cloud[0] = DwzModel.getTagCloud(this.myBase, false,
				new IntegerRange(0, Integer.MAX_VALUE), -1));
		// a writer holds the write lock while the tag cloud is requested and adds an item
		ReentrantReadWriteLock lock = ModuleManager.get().locks(MyBaseComponent.ItemSet);
		lock.writeLock().lock();
		try {
			reader.start();
			while(!lock.hasQueuedThread(reader)) {
				Thread.sleep(10);
			}
			item("Late");
		} finally {
			lock.writeLock().unlock();
		}
		reader.join();
		assertTrue(cloud[0].contains(">Early</a>"));
		assertTrue(cloud[0].contains(">Late</a>"));
	}

}
