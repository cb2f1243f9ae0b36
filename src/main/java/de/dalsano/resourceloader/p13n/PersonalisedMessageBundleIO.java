package de.dalsano.resourceloader.p13n;

import com.google.common.cache.Cache;

import de.dalsano.p13n.shared.Personalisation;
import de.dalsano.p13n.shared.PersonalisedMessageBundle;
import de.dalsano.resourceloader.MavenResourceLoader;
import de.dalsano.resourceloader.ResourceLoaderTool;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.Map;
import java.util.Stack;

import org.xydra.base.minio.MiniReader;
import org.xydra.base.minio.MiniStreamReader;
import org.xydra.common.NanoClock;
import org.xydra.env.Env;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * Utility to read from the resource loader or other locations
 * {@link PersonalisedMessageBundle}s in a hierarchy.
 */
public class PersonalisedMessageBundleIO {

    static private Logger log = LoggerFactory.getLogger(PersonalisedMessageBundleIO.class);

    public static final String DEFAULT_PACKAGE = "com.valtevex.common.messages";

    public static Map<String, String> toMap(Reader reader, URL url) throws IOException {
        MiniReader miniReader = new MiniStreamReader(reader);
        // The URL is passed only as text; a null URL becomes the string "null".
        return PersonalisedMessageBundle.toMap(miniReader, "" + url);
    }

    /**
     * @param url may be null
     */
    private static void internalize(PersonalisedMessageBundle pmb, URL url, String resourceName) {
        log.debug("Found resource: " + resourceName);

        // load
        if (url != null) {
            try {
                // Content is decoded as UTF-8 regardless of the file's actual encoding. An
                // IOException is rethrown unchecked.
                InputStream in = url.openStream();
                // FIXME breaks on properties iso 8859-1 encoded!!
                Reader reader = new InputStreamReader(in, "UTF-8");
                pmb.putAll(toMap(reader, url));
                reader.close();
                in.close();

            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Recurse over package hierarchy and load all
     * {@link PersonalisedMessageBundle}s from the resource loader.
     */
    private static void crawlPackage(PersonalisedMessageBundle msg, ClassLoader cl, Personalisation p13n,
            String packageName, boolean loadFromClasspathOnly) {
        log.debug("START searching and loading p13n '" + p13n.toClassifier(3) + "' in package '"
                + packageName + "'");

        Stack<String> fromGeneralToSpecific = PersonalisedMessageBundle.getFromGeneralToSpecific(packageName, p13n);

        // push/pop in order fill all os, lang, country etc files
        URL url = null;
        // Each name from the stack is tried on the classpath first. The Maven loader is only asked
        // when that returns nothing and loadFromClasspathOnly is false.
        while (!fromGeneralToSpecific.empty()) {
            String resourceName = fromGeneralToSpecific.pop();
            log.debug("Searching resources in " + resourceName);
            url = cl.getResource(resourceName);
            if (url == null && !loadFromClasspathOnly) {
                // retry via the Maven resource loader
                url = MavenResourceLoader.loadResource(resourceName, true, false);
            }
            if (url != null) {
                log.debug("Found:      " + resourceName);
                internalize(msg, url, resourceName);
            } else {
                log.trace("Not found: " + resourceName);
            }
        }
    }

    /**
     * Recurse over package hierarchy and load all
     * {@link PersonalisedMessageBundle}s from the supplied
     * {@link ResourceLoaderTool.Resolver}.
     */
    private static void crawlPackage(PersonalisedMessageBundle msg, ResourceLoaderTool.Resolver resolver,
            Personalisation p13n, String packageName) {
        log.debug("START searching and loading p13n '" + p13n.toClassifier(3) + "' in package '"
                + packageName + "'");

        Stack<String> fromGeneralToSpecific = PersonalisedMessageBundle.getFromGeneralToSpecific(packageName, p13n);

        // push/pop in order fill all os, lang, country etc files
        URL url = null;
        while (!fromGeneralToSpecific.empty()) {
            String resourceName = fromGeneralToSpecific.pop();
            if (log.isTraceEnabled()) {
                log.trace("Searching resources in " + resourceName);
            }
            // Unlike the class loader variant, there is no fallback; a null from the resolver just
            // skips that name.
            url = resolver.resolveURL(resourceName);
            if (url != null) {
                if (log.isDebugEnabled()) {
                    log.debug("Found:      " + resourceName);
                }
                internalize(msg, url, resourceName);
            } else {
                if (log.isTraceEnabled()) {
                    log.trace("Not found: " + resourceName);
                }
            }
        }
    }

    /**
     * A factory method with caching. The package names may be null or empty.
     *
     * @param p13n a non-null personalisation
     * @param loadFromClasspathOnly if false, resources not on the classpath
     *            are looked up via the Maven resource loader
     * @param packageNames zero or more package names, ommiting leading slash
     * @return a non-null {@link PersonalisedMessageBundle}
     */
    public static PersonalisedMessageBundle instance(Personalisation p13n, boolean loadFromClasspathOnly,
            String... packageNames) {
        if (p13n == null) {
            throw new IllegalArgumentException("Cannot load properties without personalisation. It is null");
        }

        NanoClock c = new NanoClock().start();
        log.debug("Creating PMB for " + p13n.toClassifier(3));

        // On a cache hit nothing is crawled or logged beyond the debug line.
        PersonalisedMessageBundle msg = cacheGet(p13n, packageNames);
        if (msg == null) {
            msg = new PersonalisedMessageBundle(p13n, packageNames);

            // do it
            ClassLoader cl = Thread.currentThread().getContextClassLoader();

            // load base platform p13n
            crawlPackage(msg, cl, p13n, DEFAULT_PACKAGE, loadFromClasspathOnly);

            // load app p13n for each package
            if (packageNames != null) {
                for (String packageName : packageNames) {
                    if (packageName != null) {
                        crawlPackage(msg, cl, p13n, packageName, loadFromClasspathOnly);
                    }
                }
            }
            // add hash property
            msg.put("_version", msg.getHash());
            c.stopAndStart("added-version-hash");

            cachePut(p13n, packageNames, msg);
            c.stopAndStart("computed-pmb");

            log.info("Created PMB for p13n '" + p13n.toCompactString() + "' with " + msg.size()
                    + " entries, _version=" + msg.getHash());
        }
        return msg;
    }

    /**
     * A factory method with caching. The package names may be null or empty.
     *
     * @param p13n a non-null personalisation
     * @param resolver a resolver for the supplied packages
     * @param packageNames zero or more package names, for now without a leading
     *            slash
     * @return a non-null {@link PersonalisedMessageBundle}
     */
    public static PersonalisedMessageBundle instance(Personalisation p13n, ResourceLoaderTool.Resolver resolver,
            String... packageNames) {

        if (p13n == null) {
            throw new IllegalArgumentException("Cannot load properties without personalisation. It is null");
        }

        NanoClock c = new NanoClock().start();
        log.debug("Creating PMB for " + p13n.toClassifier(3));

        PersonalisedMessageBundle msg = cacheGet(p13n, packageNames);
        if (msg == null) {
            msg = new PersonalisedMessageBundle(p13n, packageNames);

            // load base platform p13n
            crawlPackage(msg, resolver, p13n, DEFAULT_PACKAGE);

            // load p13n for each package
            if (packageNames != null) {
                for (String packageName : packageNames) {
                    if (packageName != null) {
                        crawlPackage(msg, resolver, p13n, packageName);
                    }
                }
            }
            // add the version hash property
            msg.put("_version", msg.getHash());
            c.stopAndStart("added-version-hash");

            log.debug("Created PMB for p13n '" + p13n.toCompactString() + "' with " + msg.size()
                    + " entries");
            cachePut(p13n, packageNames, msg);
            c.stopAndStart("computed-pmb");
        }

        log.info("Created PMB for p13n '" + p13n.toCompactString() + "' with " + msg.size()
                + " entries, _version=" + msg.getHash());
        return msg;
    }

    /**
     * A factory method with caching, loading from the classpath only. The
     * package names may be null or empty.
     *
     * @param p13n a non-null personalisation
     * @param packageNames zero or more package names, for now without a leading
     *            slash
     * @return a non-null {@link PersonalisedMessageBundle}
     */
    public static PersonalisedMessageBundle instance(Personalisation p13n, String... packageNames) {

        // Classpath only: the Maven resource loader is never consulted.
        return instance(p13n, true, packageNames);
    }

    private static void cachePut(Personalisation p13n, String[] packageNames, PersonalisedMessageBundle bundle) {
        String key = toCacheKey(p13n, packageNames);
        // Stores whenever a cache is configured, even when p13n-cacheBundles is false. That flag
        // only gates reads in cacheGet.
        Cache<String, Object> instanceCache = (Cache) Env.get().conf().tryToResolve("instanceCache");
        if (instanceCache != null) {
            instanceCache.put(key, bundle);
        }
    }

    private static PersonalisedMessageBundle cacheGet(Personalisation p13n, String[] packageNames) {
        String key = toCacheKey(p13n, packageNames);
        // Caching disabled means every call rebuilds the bundle from resources.
        if (!Env.get().conf().getBoolean("p13n-cacheBundles")) {
            log.debug("No PersonalisedMessageBundle caching, hepls debugging");
            return null;
        }
        Cache<String, Object> instanceCache = (Cache) Env.get().conf().tryToResolve("instanceCache");
        if (instanceCache != null) {
            return (PersonalisedMessageBundle) instanceCache.getIfPresent(key);
        }
        return null;
    }

    private static String toCacheKey(Personalisation p13n, String[] packageNames) {
        StringBuilder sb = new StringBuilder();
        // The compact p13n string is followed directly by each package name, with no separator. A
        // null entry contributes the text "null".
        sb.append(p13n.toCompactString());
        if (packageNames != null) {
            for (String packageName : packageNames) {
                sb.append(packageName);
            }
        }
        return sb.toString();
    }

}
