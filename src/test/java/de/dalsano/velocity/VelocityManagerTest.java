/*
 * JUnit tests that drive VelocityManager the way page and mail rendering do, against the global
 * Env configuration. The configuration is filled once before any test runs. Each test then builds
 * a German-personalised support object whose context data is a Page. The first test renders a
 * classpath template, and the second reads back values the template stored. The third checks that
 * a missing template throws unless a configuration flag is set, and it resets that flag afterwards
 * because the configuration is shared by all tests.
 */
package de.dalsano.velocity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import de.dalsano.p13n.shared.ConfParamsP13n;
import de.dalsano.p13n.shared.Personalisation;

import java.io.StringWriter;
import java.util.Map;

import org.apache.velocity.Template;
import org.junit.BeforeClass;
import org.junit.Test;
import org.xydra.conf.IConfig;
import org.xydra.env.Env;
import org.xydra.log.api.LoggerFactory;
import org.xydra.log.spi.ILoggerFactorySPI;

public class VelocityManagerTest {
	
	/** page data with a public field, as FileVelocitySupport has one */
	public static class Page {
		/**
		 * This value must appear in the rendered output, so changing it breaks the first test's
		 * assertion.
		 */
		public final String who = "Welt";
	}
	
	/** like the pages' support objects: data, and the package of its Msg bundle */
	private static IVelocitySupport support() {
		return new AbstractVelocitySupport(Personalisation.GERMANY) {
			
			@Override
			public Object getDataForContext() {
				return new Page();
			}
			
			@Override
			public String[] getMessagePackages() {
				return new String[] { "de.dalsano.velocity" };
			}
		};
	}
	
	/**
	 * Runs once before all tests, so every VelocityManager they create reads these defaults.
	 */
	@BeforeClass
	public static void configure() {
		IConfig conf = Env.get().conf();
		new ConfParamsP13n().configureDefaults(conf);
		new ConfParamsTemplate().configureDefaults(conf);
		conf.setInstance(ILoggerFactorySPI.class, LoggerFactory.getLoggerFactorySPI());
	}
	
	@Test
	public void rendersPageFromClasspathTemplateWithBundleMessage() {
		// as RenderTool.renderPageWithTemplate does
		VelocityManager vm = new VelocityManager();
		IVelocitySupport support = support();
		// The path is derived from a dotted name plus the personalisation, while the second test
		// passes a slash path directly.
		String templatePath = VelocityManager.resolveTemplatePath("de.dalsano.velocity.page",
		        support.getPersonalisation());
		Template template = vm.resolveTemplate(templatePath);
		Map<String, Object> dataMap = vm.toMap(support);
		StringWriter w = new StringWriter();
		vm.writeTo(template, dataMap, w, support.interpretMarkdown());
		// The trim drops any whitespace around the template's markup.
		assertEquals("<h1>Hallo, Welt!</h1>", w.toString().trim());
	}
	
	@Test
	public void templateHandsValuesBackAsTempl() {
		// as TemplateMailService.computeMail does
		VelocityManager vm = new VelocityManager();
		Template template = vm.resolveTemplate("de/dalsano/velocity/page.vm");
		// The written text is discarded here, and only the returned map, where the template left
		// its values under "templ", is checked.
		Map<String, Object> map = vm.writeResponse(support(), template, new StringWriter());
		assertEquals("Hallo", ((DataFromTemplate) map.get("templ")).get("subject"));
	}
	
	@Test
	public void missingTemplateIsEmptyOnlyIfConfigured() {
		try {
			new VelocityManager().resolveTemplate("de/dalsano/velocity/missing.vm");
			// fail() throws an AssertionError, which the RuntimeException catch does not swallow,
			// so the test fails if no exception was thrown.
			fail();
		} catch(RuntimeException e) {
			// not found
		}
		IConfig conf = Env.get().conf();
		// This is set on the shared configuration before a new VelocityManager is created, so that
		// manager sees it.
		conf.setBoolean(ConfParamsTemplate.RESOURCE_LOADER_CONTINUE_WITH_MISSING_RESOURCES, true);
		try {
			Template template = new VelocityManager().resolveTemplate("de/dalsano/velocity/missing.vm");
			StringWriter w = new StringWriter();
			template.merge(new org.apache.velocity.VelocityContext(), w);
			assertEquals("", w.toString());
		} finally {
			// Resetting the flag to null in finally restores the default for later tests even when
			// the assertion fails.
			conf.set(ConfParamsTemplate.RESOURCE_LOADER_CONTINUE_WITH_MISSING_RESOURCES, null);
		}
	}
	
}
