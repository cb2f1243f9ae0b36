/*
 * Sets up a Velocity engine whose only resource loader is named "flex", finds template paths for a
 * class or dotted name together with a Personalisation, and renders templates to a writer or
 * servlet response, optionally through Markdown. A manager is built once, which sets up the
 * engine. Callers then resolve a template, build the context map with toMap from an
 * IVelocitySupport, and pass both to writeTo. The engine and a one-entry message bundle cache are
 * shared across calls. The cache is only touched inside a synchronized method.
 */
package de.dalsano.velocity;

import de.dalsano.files.FilenameUtils;
import de.dalsano.p13n.shared.P13nSearchUtils;
import de.dalsano.p13n.shared.Personalisation;
import de.dalsano.p13n.shared.PersonalisedMessageBundle;
import de.dalsano.p13n.shared.time.TimeProvider;
import de.dalsano.resourceloader.ResourceLoaderTool;
import de.dalsano.resourceloader.p13n.PersonalisedMessageBundleIO;
import de.dalsano.texthtml.markdown.Markdown;
import de.dalsano.texthtml.text.EncTool;
import de.dalsano.texthtml.text.HumanReadableText;
import de.dalsano.texthtml.text.TextRenderer;
import de.dalsano.texthtml.text.TextTool;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.apache.velocity.runtime.log.LogChute;
import org.xydra.common.NanoClock;
import org.xydra.conf.IConfig;
import org.xydra.conf.annotations.RequireConfInstance;
import org.xydra.env.Env;
import org.xydra.index.iterator.Iterators;
import org.xydra.index.iterator.Iterators_NoGwt;
import org.xydra.log.api.LoggerFactory;
import org.xydra.log.spi.ILoggerFactorySPI;

public class VelocityManager {

	/**
	 * Used for every log message this class writes, including the key-value dumps after a failed
	 * render.
	 */
	private static org.xydra.log.api.Logger log = LoggerFactory
			.getLogger(VelocityManager.class);

	public static final Logger log4j = Logger.getLogger(VelocityManager.class
			.getName());

	/**
	 * Puts the request wrapper under "call", replacing any earlier value;
	 * toMap(HttpServletRequest, IVelocitySupport) calls this after all the other keys are built.
	 */
	public static void add_call(HttpServletRequest req, Map<String, Object> map) {
		ReflectiveHttpRequestContextEntry reflectiveHttpRequestContextEntry = new ReflectiveHttpRequestContextEntry(
				req);
		map.put("call", reflectiveHttpRequestContextEntry);
	}

	/**
	 * getPersonalisation() and its locale must be non-null, since each locale part is read without
	 * a check; "data" is only added when the debug data is non-null.
	 */
	public static Map<String, Object> getDebugData(IVelocitySupport velocitySupport) {
		Map<String, Object> debugData = new HashMap<String, Object>();
		if(velocitySupport.getDebugDataForContext() != null) {
			debugData.put("data", velocitySupport.getDebugDataForContext());			
		}
		debugData.put("p13n", velocitySupport.getPersonalisation());
		debugData.put("p13n-locale", velocitySupport.getPersonalisation().getLocale());
		debugData.put("p13n-locale-country", velocitySupport.getPersonalisation().getLocale().getCountry());
		debugData.put("p13n-locale-lang", velocitySupport.getPersonalisation().getLocale().getLanguage());
		debugData.put("p13n-locale-variant", velocitySupport.getPersonalisation().getLocale().getVariant());
		return debugData;
	}

	public static Object getNull() {
		return null;
	}

	/**
	 * Lower-cases the full class name, then strips one trailing "velocity" and after that one
	 * trailing "resource". For example, com.foo.PageResourceVelocity becomes
	 * com.foo.pageresourcevelocity, then com.foo.pageresource, then com.foo.page. The package dots
	 * stay, which the dotted-name overload needs.
	 */
	public static String getTemplateName(Class<?> clazz) {
		if(clazz==null) {
			throw new RuntimeException("Given class was null");
		}
		String className = clazz.getName();
		String searchName = className.toLowerCase();
		int lastSlash = className.lastIndexOf('/');
		if (lastSlash > 0) {
			searchName = searchName.substring(0, lastSlash);
		}
		if (searchName.endsWith("velocity")) {
			searchName = searchName.substring(0, searchName.length()
					- "velocity".length());
		}
		if (searchName.endsWith("resource")) {
			searchName = searchName.substring(0, searchName.length()
					- "resource".length());
		}
		return searchName;
	}

	/**
	 * Loads through PersonalisedMessageBundleIO without a resolver, unlike the instance overload,
	 * which uses the manager's file-system or classpath resolver; the p13n check only runs with
	 * assertions enabled.
	 */
	public static PersonalisedMessageBundle loadMessagesMap(Personalisation p13n,
	        String[] messagePackages) {
		assert p13n != null : "p13n null";
		PersonalisedMessageBundle personalisedMessageBundle = PersonalisedMessageBundleIO
		        .instance(p13n, messagePackages);
		return personalisedMessageBundle;
	}

	public static boolean notNull(Object o) {
		return o != null;
	}

	public static boolean isNull(Object o) {
		return o == null;
	}

	/**
	 * @param clazz for which a vm template is looked for. Resource is expected
	 *            to NOT be in a different package as the clazz (otherwise use
	 *            {@link #resolveTemplatePath(String, Personalisation)}
	 * @param p13n used to find best template version
	 * @return the path to the first template name matching that class, but
	 *         filtered to better match p13n
	 */
	public static String resolveTemplatePath(Class<?> clazz, Personalisation p13n) {

		return resolveTemplatePath(getTemplateName(clazz), p13n);
	}

	/**
	 * @param templateName (can have file extension)
	 * @param p13n used to find best template version
	 * @return the path to the first template name matching that template,
	 *         filtered to better match p13n
	 * @throws RuntimeException if no resource was found
	 */
	public static String resolveTemplatePath(String templateName, Personalisation p13n) {
		// look in package and standard-p13n-variants

		if (templateName.endsWith(".vm")) {
			// Only a final ".vm" is stripped, so "a.b.page.vm" becomes "a.b.page", while
			// "a.b.page.html" would search package "a.b.page" for a name "html".
			templateName = templateName.substring(0, templateName.length() - ".vm".length());
		}

		// Checked after the extension is removed, so a bare "page.vm" fails here because it has
		// become "page".
		if (!templateName.contains(".")) {
			// Make absolutely sure we always use package-qualified names
			throw new IllegalArgumentException(
			        "Resources should be organized in packages to avoid conflicts. Use at least one level of packages.");
		}

		// try to find a matching Velocity template
		String packagePath;
		String name;
		int lastDot = templateName.lastIndexOf('.');
		// After the dot check lastDot is at least 0, and it is 0 only for a name starting with a
		// dot, which then searches the root package with the whole string as the name.
		if (lastDot > 0) {
			packagePath = templateName.substring(0, lastDot);
			name = templateName.substring(lastDot + 1);
		} else {
			packagePath = "";
			name = templateName;
		}

		// The name is split at the last dot, so "a.b.page" searches package "a.b" for "page.vm"; a
		// name given with its extension such as "a.b.page.vm" has the extension removed first.
		String resolveTemplatePath = resolveTemplatePath(packagePath, name, "vm", p13n);
		// A null from the four-argument overload means no candidate existed; this overload turns
		// that into an exception naming package, name and p13n.
		if (resolveTemplatePath == null) {
			throw new RuntimeException("No template found in package '" + packagePath
			        + "' (might be too generic) named '" + name + ".vm' with p13n=" + p13n);
		}
		return resolveTemplatePath;
	}

	/**
	 * @param name
	 *            without extension
	 * @return null if no resource was found
	 */
	public static String resolveTemplatePath(String packagePath, String name,
	        String extension, Personalisation p13n) {
		if (log.isTraceEnabled())
			log.trace("Resolving '" + name + "' in package '" + packagePath + "'");

		// The stack pops its candidates from general to specific, so iterating it gives them from
		// specific to general; the first one found on the classpath is returned, so a more
		// specific p13n variant wins over a generic template whenever both exist.
		for (String candidate : P13nSearchUtils.getFromGeneralToSpecific(packagePath, p13n, name,
		        extension)) {
			if (log.isTraceEnabled())
				log.trace("Trying to resolve '" + name + "' as '" + candidate + "'");
			// The first candidate that resourceExistsOnClasspath accepts is returned at once and
			// later candidates are not checked.
			if (ResourceLoaderTool.resourceExistsOnClasspath(candidate)) {
				log.debug("Resolving '" + name + "' as '" + candidate + "'");
				return candidate;
			}
		}

		// Reached when no candidate matched, including when the search yields no candidates at
		// all.
		return null;
	}

	/**
	 * Last loaded bundle, keyed by the two fields below; all three are read and written only
	 * inside the synchronized getPersonalisedMessageBundle, so concurrent callers see a consistent
	 * triple.
	 */
	private PersonalisedMessageBundle personalisedMessageBundle;

	private Personalisation personalisedMessageBundleP13n;

	/**
	 * Held as a private copy so that a caller changing its array later cannot alter the cache key.
	 */
	private String[] personalisedMessageBundlePackages;

	/** resolver used to load the message bundles */
	private ResourceLoaderTool.Resolver resolver;

	/** config key */
	private static final String RESOURCE_LOADER_CONTINUE_WITH_MISSING_RESOURCES = "template-resourceLoaderContinueWithMissingResources";

	/** the velocity engine to process templates */
	private final VelocityEngine ve;

	/**
	 * With no root path, templates and message bundles load from the classpath only.
	 */
	public VelocityManager() {
		this(null);
	}

	@RequireConfInstance({ LogChute.class, ILoggerFactorySPI.class })
	public VelocityManager(File rootPath) {

		// init Velocity
		NanoClock c = new NanoClock();
		// Times the whole engine setup; the duration is logged once init has finished.
		c.start();

		ve = new VelocityEngine();

		Vector<String> resourceLoaderNames = new Vector<String>();
		// "flex" is the prefix of every flex.resource.loader property set below, so a rename here
		// must be matched there.
		resourceLoaderNames.add("flex");

		IConfig conf = Env.get().conf();

		// Only an existing directory turns on file-system loading; a missing path or a plain file
		// falls back to classpath-only loading without an error.
		boolean loadResourceFromFilesystem = rootPath != null && rootPath.exists()
		        && rootPath.isDirectory();
		if (loadResourceFromFilesystem) {
			assert rootPath != null;
			ve.setProperty("flex.resource.loader.path", rootPath.getAbsolutePath());

			String search = conf.tryToGetAs("template-resourceLoaderSearch", String.class);
			String replace = conf
			        .tryToGetAs("template-resourceLoaderReplace", String.class);
			// Search and replace are only set as a pair, so giving just one of the two config
			// values has no effect.
			if (search != null && replace != null) {
				ve.setProperty("flex.resource.loader.search", search);
				ve.setProperty("flex.resource.loader.replace", replace);
			}
		}

		// Set in both modes, from the config key held in the constant above.
		ve.setProperty("flex.resource.loader.continueWithMissingResources", conf
		        .tryToGetAs(RESOURCE_LOADER_CONTINUE_WITH_MISSING_RESOURCES, boolean.class));

		ve.setProperty("flex.resource.loader.class",
		        FlexibleResourceLoader.class.getCanonicalName());

		if (loadResourceFromFilesystem) {
			log.info("Loading resources from file system and class path");
			// The resolver chosen here is the one the instance loadMessagesMap uses, so message
			// bundles follow the same file-system or classpath choice as the template loader.
			resolver = new ResourceLoaderTool.AnyResolver(rootPath);
		} else {
			log.info("Loading resources from class path only = default production setting");
			resolver = new ResourceLoaderTool.ClasspathResolver();
		}

		ve.setProperty("resource.loader", resourceLoaderNames);
		ve.setProperty("parser.pool.size", "4");
		// Allows #set to assign null; with strict references on, an undefined reference in a
		// template throws instead of being printed as text.
		ve.setProperty("directive.set.null.allowed", "true");
		ve.setProperty("input.encoding", "UTF-8");
		ve.setProperty("output.encoding", "UTF-8");
		ve.setProperty("runtime.references.strict", "true");

		// also call getters of bean methods/properties
		ve.setProperty("runtime.introspector.uberspect",
		        CustomUberSpectImpl.class.getCanonicalName());

		// Setup Velocity logging
		ILoggerFactorySPI loggerFactory = Env.get().conf().resolve(ILoggerFactorySPI.class);
		LogChute logChute = new Velocity2XydraLogger(loggerFactory);
		ve.setProperty("runtime.log.logsystem", logChute);
		ve.setProperty("resource.manager.defaultcache.size", 200);

		try {
			// All properties must be set before init; its checked exception is rethrown unchecked,
			// so a broken setup fails the constructor.
			ve.init();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		c.stop("init velocity");

		log.info("DONE init velocity, took: " + c.getDurationSinceStart() + " ms");
	}

	public synchronized PersonalisedMessageBundle getPersonalisedMessageBundle(String[] messagePackages,
	        Personalisation p13n) {
		// The bundle is cached for the last message packages and Personalisation; a call with
		// other ones loads and caches a new bundle.
		if (personalisedMessageBundle == null
		        || !Objects.equals(personalisedMessageBundleP13n, p13n)
		        || !Arrays.equals(personalisedMessageBundlePackages, messagePackages)) {
			// A null result is stored like any other, but because a null cache always reloads, the
			// next call tries again.
			personalisedMessageBundle = loadMessagesMap(p13n, resolver, messagePackages);
			personalisedMessageBundleP13n = p13n;
			// Arrays.equals treats two null arrays as equal, so null packages are kept as null
			// rather than cloned.
			personalisedMessageBundlePackages = messagePackages == null ? null : messagePackages.clone();
		}
		return personalisedMessageBundle;
	}

	/**
	 * Formats the current time from TimeProvider as a full ISO date-time string; templates reach
	 * it through the "velocity" key.
	 */
	public String getUtcDateTime() {
		return HumanReadableText.fullDateTimeIso(TimeProvider.getCurrentTimeInMillis());
	}

	public PersonalisedMessageBundle loadMessagesMap(Personalisation p13n,
	        ResourceLoaderTool.Resolver resolver, String[] messagePackages) {
		assert p13n != null : "p13n null";
		PersonalisedMessageBundle personalisedMessageBundle = PersonalisedMessageBundleIO
		        .instance(p13n, resolver, messagePackages);
		return personalisedMessageBundle;
	}

	/**
	 * @return template for srcFile
	 */
	public Template loadTemplateFromFile(File rootDir, File srcFile) {
		try {
			// The engine receives only the path relative to rootDir; every engine failure is
			// rethrown unchecked with srcFile's absolute path in the message.
			String relPath = FilenameUtils.getRelativePath(rootDir, srcFile);
			return ve.getTemplate(relPath, "UTF-8");
		} catch (ResourceNotFoundException e) {
			throw new RuntimeException("Could not find file '" + srcFile.getAbsolutePath()
			        + "'", e);
		} catch (ParseErrorException e) {
			throw new RuntimeException("Could not parse file '" + srcFile.getAbsolutePath()
			        + "'", e);
		} catch (Exception e) {
			throw new RuntimeException("Exception on file '" + srcFile.getAbsolutePath()
			        + "'", e);
		}
	}

	/**
	 * Chains getTemplateName, the search over p13n variants and the engine lookup; a missing
	 * template fails in the search step before the engine is asked.
	 */
	public Template resolveTemplate(Class<?> clazz, Personalisation p13n) {
		String templatePath = resolveTemplatePath(clazz, p13n);
		return resolveTemplate(templatePath);
	}

	/**
	 * @return velocity {@link Template} for given template path or throw a
	 *         runtime exception
	 */
	public Template resolveTemplate(String templatePath) {

		// Only checked with assertions on; otherwise a null path reaches the engine, and a
		// NullPointerException from it is reported as a missing template.
		assert templatePath != null : "Given templatepath was null";

		if (log.isTraceEnabled()) {
			log.trace("Resolving template '" + templatePath + "'");
		}

		try {
			return ve.getTemplate(templatePath, "UTF-8");
		} catch (NullPointerException e) {
			throw new RuntimeException("Could not find '" + templatePath + "'", e);
		} catch (ResourceNotFoundException e) {
			throw new RuntimeException("Could not find '" + templatePath + "'", e);
		} catch (ParseErrorException e) {
			throw new RuntimeException(e);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public Map<String, Object> toMap(HttpServletRequest req, IVelocitySupport velocitySupport) {
		Map<String, Object> map = toMap(velocitySupport);
		add_call(req, map);
		return map;
	}

	/**
	 * Besides building the map, this hands the bundle to velocitySupport, so the support object
	 * and the template share one bundle instance.
	 */
	public Map<String, Object> toMap(IVelocitySupport velocitySupport) {

		String[] messagePackages = velocitySupport.getMessagePackages();
		Personalisation p13n = velocitySupport.getPersonalisation();

		PersonalisedMessageBundle pmb = getPersonalisedMessageBundle(messagePackages, p13n);
		// A missing bundle only logs a warning, and "msg" is then null in the context.
		if (pmb == null) {
			log.warn("could not load a PMB in " + Arrays.toString(messagePackages));
		}
		velocitySupport.setPersonalisedMessageBundle(pmb);

		Map<String, Object> map = new HashMap<String, Object>();

		map.put("data", velocitySupport.getDataForContext());

		// access human-readable long+short for messages, templates, css files
		map.put("msg", pmb);

		map.put("templ", new DataFromTemplate());
		map.put("text", new TextRenderer());
		map.put("humanReadableText", new HumanReadableText());

		map.put("Iterators", Iterators.class);
		map.put("Iterators_NoGwt", Iterators_NoGwt.class);
		map.put("TextTool", TextTool.class);
		map.put("it", new IteratorTool());
		map.put("Integer", Integer.class);
		// use ${null} since instanceof does not work in Velocity:
		map.put("null", (Object)null);

		map.put("p13n", p13n);

		// runlocal is the inverse of the template-inProduction setting.
		map.put("runlocal", !Env.get().conf().getBoolean("template-inProduction"));

		// Exposes this manager to templates, giving them its public methods such as getUtcDateTime
		// and the null checks.
		map.put("velocity", this);

		map.put("enc", EncTool.getInstance());
		
		// The clock is started while the map is built, so a template reading it measures from this
		// point through the render.
		map.put("clock", new NanoClock().start());

		// debug mode
		boolean debugMode = Env.get().conf().getBoolean("template-debugModeServer");
		map.put("debugmode", debugMode);
		// conf, debug and dev exist only in debug mode; with strict references a template using
		// them outside debug mode fails unless it first checks debugmode.
		if (debugMode) {
			map.put("conf", Env.get().conf());
			map.put("debug", getDebugData(velocitySupport));

			// access any getters over .dev.*Name* or .dev.is*Name*
			ReflectiveContextEntry reflectiveContextEntry = new ReflectiveContextEntry(
			        velocitySupport);
			map.put("dev", reflectiveContextEntry);
		}

		return map;
	}

	/**
	 * Returns the map that was rendered, so the caller can see what the template saw; the writer
	 * is flushed by writeTo but not closed.
	 */
	public Map<String, Object> writeResponse(IVelocitySupport velocitySupport, Template template, Writer writer) {

		Map<String, Object> dataMap = toMap(velocitySupport);
		writeTo(template, dataMap, writer, velocitySupport.interpretMarkdown());
		return dataMap;
	}
	
	public void writeTo(Template template, Map<String, Object> dataMap,
			HttpServletResponse res, boolean interpretMarkdown) {
		try {
			OutputStream out = res.getOutputStream();
			Writer writer = new OutputStreamWriter(out, "utf-8");
			// The charset matches the UTF-8 writer; after rendering, writer and stream are both
			// closed, which ends the response body, and an IOException is rethrown unchecked.
			res.setCharacterEncoding("utf-8");
			writeTo(template, dataMap, writer, interpretMarkdown);
			writer.flush();
			writer.close();
			out.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}

	}

	public void writeTo(Template template, Map<String, Object> dataMap,
	        Writer writer, boolean interpretMarkdown) {
		assert template != null;

		if (log.isTraceEnabled())
			log.trace("START use template '" + template.getName() + "' and write ");

		NanoClock c = new NanoClock().start();

		VelocityContext context = new VelocityContext();
        // Entries are copied one by one, so anything a template adds to the context during the
        // render does not change dataMap.
        for(Map.Entry<String, Object> entry : dataMap.entrySet()) {
        	context.put(entry.getKey(), entry.getValue());        	
        }

		c.stopAndStart("copy-data-map");

		try {
			// Markdown needs the whole rendered text, so the template is first merged into a
			// buffer and only the converted result reaches the writer.
			if (interpretMarkdown) {
				StringWriter sw = new StringWriter();
				template.merge(context, sw);
				sw.close();
				/**
				 * Drop four spaces (or one tab) to trigger Markdown code (to
				 * display tree graphs, pseudo-code, but also to display other
				 * velocity template partials...)
				 */
				String in = sw.getBuffer().toString();
				String markdowned = Markdown.interpretMarkdown(in);
				writer.write(markdowned);
			} else {
				template.merge(context, writer);
			}
			// Each stopAndStart records a separate phase time that appears in the render stats
			// logged at debug level below.
			c.stopAndStart("merged");
			writer.flush();
			c.stopAndStart("flushed");
		} catch (ResourceNotFoundException | ParseErrorException | MethodInvocationException | IOException e) {
			log.warn("While processing " + template.getName(), e);
			dumpContext("Context ", context);
			dumpMap("Context.data ", dataMap);
			throw new RuntimeException("While processing " + template.getName(), e);
		}

		c.stop("render-raw " + template.getName());
		log.debug("Render stats for template '" + template.getName() + "': "
				+ c.getStats());

		log.debug("DONE processing template '" + template.getName() + "' and writing");
	}

	/**
	 * Sorting the keys gives the dump a stable order from one failure to the next.
	 */
	private static void dumpMap(String label, Map<String, Object> dataMap) {
		List<String> dataKeys = new ArrayList<>();
		dataKeys.addAll(dataMap.keySet());
		Collections.sort(dataKeys);
		for(String key : dataKeys) {
			Object value = dataMap.get(key);
			dumpKeyValue(label, key, value);
		}
    }

	private static void dumpContext(String label, VelocityContext context) {
		List<String> keys = new ArrayList<>();
		for(Object o : context.getKeys()) {
			// The cast assumes every context key is a String, which holds for keys copied in from
			// the data map.
			keys.add((String) o);
		}
		Collections.sort(keys);

		for (String key : keys) {
			Object value = context.get(key);
			dumpKeyValue(label, key, value);
        }
    }

	private static void dumpKeyValue(String label, String key, Object value) {
	    // Logs one line per entry; key "x" with value "abc" and label "Context " gives Context
	    // 'x'= (java.lang.String) 'abc', while a null value shows (NULL) 'null'.
	    log.info(label + "'" + key + "'= (" + (value == null ? "NULL" : value.getClass().getName()) + ") '" + value + "'");
    }

}
