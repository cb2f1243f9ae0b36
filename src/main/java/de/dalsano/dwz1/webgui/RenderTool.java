/*
 * Renders a page by merging a Velocity template with the data exposed by a DwzBaseVelocitySupport,
 * writing UTF-8 straight to the servlet response. The shared VelocityManager is created on first
 * render by runOnce. The support object is turned into a map, request data is added, and a fixed
 * set of classes is exposed by simple name. The template runs while the MyBase read lock is held.
 */
package de.dalsano.dwz1.webgui;

import com.valtevex.common.server.util.DebugMode;
import com.valtevex.kgif.io.FileFormats;

import de.dalsano.dwz1.DwzAppInfo;
import de.dalsano.dwz1.webgui.server.file.FileResource;
import de.dalsano.dwzmodel.state.ModuleManager;
import de.dalsano.itemset.Attributes;
import de.dalsano.itemset.CDS;
import de.dalsano.itemset.impl.ItemSets;
import de.dalsano.itemset.impl.Items;
import de.dalsano.kfacet.impl.wiki.VocabularyFacetWiki;
import de.dalsano.memspace.Memspace;
import de.dalsano.mybase.model.MyBases;
import de.dalsano.mybase.model.api.MyBaseComponent;
import de.dalsano.p13n.shared.time.TimeProvider;
import de.dalsano.texthtml.text.HumanReadableText;
import de.dalsano.texthtml.text.Unicodes;
import de.dalsano.velocity.VelocityManager;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Map;

import javax.servlet.ServletOutputStream;

import org.apache.velocity.Template;
import org.eclipse.jetty.io.EofException;
import org.xydra.base.id.UUID;
import org.xydra.core.XX;
import org.xydra.restless.IRestlessContext;

/**
 * {@link RenderTool} renders pages with Velocity templates.
 */
public class RenderTool {

	/**
	 * Shared by all requests; null until runOnce has run.
	 */
	private static VelocityManager vm;


	private static boolean booted = false;


	/**
	 * The synchronized method and booted flag build the manager once even under concurrent first
	 * requests. Templates load from ./src/main/resources relative to the working directory.
	 */
	public static synchronized void runOnce() {
		if (booted) {
			return;
		}
		booted = true;

		vm = new VelocityManager(new File("./src/main/resources"));
	}

	public static void renderPageWithTemplate(IRestlessContext ctx, DwzBaseVelocitySupport cd,
			String templateName) throws IOException {

		runOnce();

	    // Template name is resolved against the page's personalisation before loading.
	    String templatePath = VelocityManager.resolveTemplatePath(templateName,cd.getPersonalisation());
	    assert templatePath!=null;
	    Template template = vm.resolveTemplate(templatePath);
	    assert template!=null;
	    ServletOutputStream out = ctx.getResponse().getOutputStream();
	    OutputStreamWriter w = new OutputStreamWriter(out, Unicodes.UTF8);
	    Map<String, Object> dataMap = vm.toMap(cd);
	    VelocityManager.add_call(ctx.getRequest(), dataMap);

        // some global utils
        dataMap.put("CDS", CDS.INSTANCE);
        // Class objects let templates call static methods; CDS is passed as its instance.
        dataMap.put("Attributes", Attributes.class);
        dataMap.put("DebugMode", DebugMode.class);
        dataMap.put("DwzAppInfo", DwzAppInfo.class);
        dataMap.put("FileFormats", FileFormats.class);
        dataMap.put("FileResource", FileResource.class);
        dataMap.put("HumanReadableText", HumanReadableText.class);
        dataMap.put("Items", Items.class);
        dataMap.put("ItemSets", ItemSets.class);
        dataMap.put("Math", Math.class);
        dataMap.put("Memspace", Memspace.class);
        dataMap.put("MyBases", MyBases.class);
        dataMap.put("TimeProvider", TimeProvider.class);
        dataMap.put("UUID", UUID.class);
        dataMap.put("VocabularyFacetWiki", VocabularyFacetWiki.class);
        dataMap.put("XX", XX.class);
	    
	    try {
	    	// Writers that take the MyBase write lock wait until rendering finishes.
	    	ModuleManager.get().locks(MyBaseComponent.MyBase).readLock().lock();
			vm.writeTo(template, dataMap , w, cd.interpretMarkdown());
		} catch (final RuntimeException e) {
			/*
			 * an EofException as cause means the requester closed the
			 * connection, so the error is ignored
			 */
			if (e.getCause() == null
					|| !e.getCause().getClass()
							.equals(EofException.class)) {
				// Other runtime exceptions propagate, after the finally block has released the
				// lock and closed the streams.
				throw e;
			}
		} finally {
			// Runs on success and failure alike, so the lock is released and the response closed.
			ModuleManager.get().locks(MyBaseComponent.MyBase).readLock().unlock();
			w.close();
			out.close();
		}
	}

	/**
	 * Renders with the main template; an EofException from a disconnected client is swallowed.
	 */
	public static void renderPage(IRestlessContext ctx, DwzBaseVelocitySupport cd) throws IOException {
		try {
			renderPageWithTemplate(ctx, cd, "de.dalsano.dwz1.templates.main");
		} catch (EofException e) {
			// requester closed the connection
		}
	}

}
