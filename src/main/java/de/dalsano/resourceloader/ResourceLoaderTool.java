package de.dalsano.resourceloader;

import de.dalsano.p13n.shared.P13nSearchUtils;
import de.dalsano.p13n.shared.Personalisation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * Loads resources from...
 * <ul>
 * <li>Class loader (of this class)
 * <li>Class loader of current Thread
 * <li>Selected File system directories
 * </ul>
 * 
 */
public class ResourceLoaderTool {
	
	/**
	 * Tries the base directories in order and falls back to the class loader only when none of
	 * them has the resource.
	 */
	public static class AnyResolver extends FileSystemResolver implements Resolver {
		
		public AnyResolver(File baseDir, File ...moreBaseDirs) {
			super(baseDir,moreBaseDirs);
		}
		
		@Override
		public URL resolveURL(String resourceFullName) {
			URL url = super.resolveURL(resourceFullName);
			if(url==null)
				url = ResourceLoaderTool.loadFromClassLoader(resourceFullName);
			return url;
		}
	}

	public static class ClasspathResolver implements Resolver {
		
		@Override
		public URL resolveURL(String resourceFullName) {			
			return ResourceLoaderTool.loadFromClassLoader(resourceFullName);
		}
	}
	
	/**
	 * Loads only from the filesystem, not from the class loader
	 */
	public static class FileSystemResolver implements Resolver {
		
		private final File[] baseDirs;
		
		/**
		 * baseDir must not be null. A null varargs array is tolerated. The given order becomes the
		 * search order.
		 */
		public FileSystemResolver(File baseDir, File ...moreBaseDirs) {
			assert baseDir!=null;
			List<File> l = new ArrayList<File>();
			l.add(baseDir);
			if(moreBaseDirs!=null) {
				for(File f : moreBaseDirs) {
					l.add(f);
				}
			}
			baseDirs=l.toArray(new File[l.size()]);
		}
		
		@Override
		public URL resolveURL(String resourceFullName) {
			return ResourceLoaderTool.loadFromFileSystem(resourceFullName,
			        this.baseDirs);
		}
	}
	
	/**
	 * Implementations return null rather than throwing when the name cannot be resolved.
	 */
	public static interface Resolver {
		
		/**
		 * Resolve the given full resource name/path.
		 * 
		 * @param resourceFullName
		 *            full resource name (left to package name)
		 * @return an {@link URL} pointing to the resource or null
		 */
		URL resolveURL(String resourceFullName);
		
	}
	
	private static final Logger log = LoggerFactory
	        .getLogger(ResourceLoaderTool.class);
	
	/**
	 * The resource is loaded from the class loader - think open file:close
	 * yourself quickly!
	 * 
	 * @param resourceFullName
	 *            the full resource name, starting from 'root' of classpath
	 * @return an inStream for the resource or null if not found by the class
	 *         loader
	 */
	public static InputStream inputStreamFromClassLoader(
	        String resourceFullName) {
		// ClassLoader.getResourceAsStream takes names relative to the classpath root, so a leading
		// '/' would just yield null. It is rejected loudly instead.
		if(resourceFullName.startsWith("/")) {
			throw new IllegalArgumentException(
			        "Loading resource with '/' does not work. You tried '"
			                + resourceFullName + "'");
		}
		// The class loader of this class is tried first, then the thread context class loader.
		// This covers setups where the resource is only visible to one of them.
		ClassLoader cl = ResourceLoaderTool.class.getClassLoader();
		InputStream in = cl.getResourceAsStream(resourceFullName);
		if(in == null) {
			log.trace("ClassLoader: Not found in CL that loaded this class: '"
			        + resourceFullName + "'");
			cl = Thread.currentThread().getContextClassLoader();
			in = cl.getResourceAsStream(resourceFullName);
			if(in == null) {
				log.trace("ClassLoader: Not found in current thread's CL: '"
				        + resourceFullName + "'");
				return null;
			} else {
				log.trace("ClassLoader: Found in current thread's CL: '"
				        + resourceFullName + "'");
				return in;
			}
		} else {
			log.trace("ClassLoader: Found in CL that loaded this class: '"
			        + resourceFullName + "'");
			return in;
		}
	}
	
	/**
	 * @param baseDir
	 *            the base directory
	 * @param resourceName
	 *            the full resource name starting inside baseDir (left to
	 *            baseDir)
	 * @return stream for given resource or null if not found. Caller needs to
	 *         close stream.
	 */
	public static InputStream inputStreamFromDirectory(String baseDir,
	        String resourceName) {
		File resource = loadFileResource(baseDir, resourceName);
		if(resource != null) {
			try {
				// The caller owns the returned stream and must close it.
				return new FileInputStream(resource);
			} catch(FileNotFoundException e) {
				log
				        .trace("Filesystem: Resource not found as "
				                + resource.getAbsolutePath()
				                + " - although we just checked");
				return null;
			}
		} else {
			return null;
		}
	}
	
	/**
	 * Loads a resource from the file system from possibly multiple base
	 * directories.
	 * 
	 * @param resourceName
	 *            the full resource name (including whatever is interpreted as
	 *            directories/packages/path as part of the resource name).
	 *            Please don't prepend a '/'.
	 * @param baseDirs
	 *            the base directories
	 * @return the InputStream or null if not found
	 */
	public static InputStream inputStreamFromFileSystem(String resourceName,
	        File... baseDirs) {
		assert baseDirs != null;
		
		for(File baseDir : baseDirs) {
			InputStream in = inputStreamFromDirectory(baseDir.getAbsolutePath(),
			        resourceName);
			if(in != null) {
				return in;
			}
		}
		return null;
	}
	
	/**
	 * Loads a resource from the file system and tests for existence
	 * 
	 * @param baseDir
	 *            the base directory
	 * @param resourceName
	 *            the full resource name starting inside baseDir (left to
	 *            baseDir)
	 * @return a File handle to the resource if it exists or null otherwise
	 */
	public static File loadFileResource(String baseDir, String resourceName) {
		// A leading '/' is rejected only when assertions are enabled.
		assert !resourceName.startsWith("/") : resourceName;
		File base = new File(baseDir);
		if(!base.exists() || !base.isDirectory()) {
			log.warn("Filesystem: Skipped searching '" + base.getAbsolutePath()
			        + "' - not found on disk or not a directory");
			return null;
		}
		File resource = new File(base, resourceName);
		// exists() is also true for directories, so a directory with that name is returned too.
		if(resource.exists()) {
			if(log.isTraceEnabled()) {
				log.trace("Filesystem: Found resource "
				        + resource.getAbsolutePath());
			}
			return resource;
		} else {
			if(log.isTraceEnabled()) {
				log.trace("Filesystem: Resource not found as "
				        + resource.getAbsolutePath());
			}
			return null;
		}
	}
	
	/**
	 * The resource is loaded from the class loader - the calling code can
	 * access the resource via the URL
	 * 
	 * @param resourceFullName
	 *            the full resource name, starting from 'root' of classpath
	 * @return the url for the resource or null if not found by the class loader
	 */
	public static URL loadFromClassLoader(String resourceFullName) {
		if(resourceFullName.startsWith("/")) {
			throw new IllegalArgumentException(
			        "Loading resource with '/' does not work. You tried '"
			                + resourceFullName + "'");
		}
		ClassLoader cl = ResourceLoaderTool.class.getClassLoader();
		URL url = cl.getResource(resourceFullName);
		if(url == null) {
			log.trace("ClassLoader: Not found in CL that loaded this class: '"
			        + resourceFullName + "'");
			cl = Thread.currentThread().getContextClassLoader();
			url = cl.getResource(resourceFullName);
			if(url == null) {
				log.trace("ClassLoader: Not found in current thread's CL: '"
				        + resourceFullName + "'");
				return null;
			} else {
				log.trace("ClassLoader: Found in current thread's CL: '"
				        + resourceFullName + "'");
				return url;
			}
		} else {
			log.trace("ClassLoader: Found in CL that loaded this class: '"
			        + resourceFullName + "'");
			return url;
		}
	}
	
	/**
	 * Loads a resource from the file system from possibly multiple base
	 * directories.
	 * 
	 * @param resourceName
	 *            the full resource name (including whatever is interpreted as
	 *            directories/packages/path as part of the resource name).
	 *            Please don't prepend a '/'.
	 * @param baseDirs
	 *            the base directories
	 * @return the URL or null if not found
	 */
	public static URL loadFromFileSystem(String resourceName, File... baseDirs) {
		assert baseDirs != null;
		for(File baseDir : baseDirs) {
			URL url = loadResourceFromDirectory(baseDir.getAbsolutePath(),
			        resourceName);
			if(url != null) {
				return url;
			}
		}
		return null;
	}
	
	/**
	 * Loads a resource from the file system and returns an URL
	 * 
	 * @param baseDir
	 *            the base directory, relative or absolute.
	 * @param resourceName
	 *            the full resource name starting inside a base dir (left to
	 *            baseDir)
	 * @return a URL to the existing resource or null if not found
	 */
	public static URL loadResourceFromDirectory(String baseDir,
	        String resourceName) {
		File resource = loadFileResource(baseDir, resourceName);
		if(resource != null) {
			try {
				// toURI escapes characters that are illegal in URLs. The checked exception is
				// rethrown unchecked.
				return resource.toURI().toURL();
			} catch(MalformedURLException e) {
				throw new RuntimeException(e);
			}
		} else {
			return null;
		}
	}
	
	/**
	 * Looks for resources in broad-to-specific order e.g. messages_EN.xyz,
	 * messages_fr.xyz, messages.xyz in the package given by 'packageName'
	 * 
	 * @param resolver
	 *            to use
	 * @param packageName
	 *            e.g. / or /de/dalsano
	 * @param resourceNamePrefix
	 *            start of the resource name, e.g. messages
	 * @param resourceNameExtension
	 *            e.g. xyz.
	 * @param p13n
	 *            to use
	 * @return the full name if found or null
	 */
	public static String resolvePersonalisedResource(Resolver resolver,
	        String packageName, String resourceNamePrefix,
	        String resourceNameExtension, Personalisation p13n) {
		log
		        .debug("Resolving '" + resourceNamePrefix + "' in package '"
		                + packageName + "'");
		// Candidates are tried in the order P13nSearchUtils returns them. The first one the
		// resolver finds is returned, and later ones are never checked.
		List<String> r2s = P13nSearchUtils.getFromGeneralToSpecific(
		        packageName, p13n, resourceNamePrefix, resourceNameExtension);
		for(String fullResourcePath : r2s) {
			log.debug("Trying to resolve '" + resourceNamePrefix + "' as '"
			        + fullResourcePath + "'");
			if(resourceExists(resolver, fullResourcePath)) {
				log.debug("Resolving '" + resourceNamePrefix + "' as '"
				        + fullResourcePath + "'");
				return fullResourcePath;
			}
		}
		return null;
	}
	
	public static boolean resourceExists(Resolver resolver, String resourceFullName) {
		return resolver.resolveURL(resourceFullName) != null;
	}
	
	public static boolean resourceExistsOnClasspath(String resourceFullName) {
		return loadFromClassLoader(resourceFullName) != null;
	}
	
	/**
	 * Returns null when the resource is missing, whereas readPropertyResource throws in that case.
	 */
	public static String loadFromClassLoaderToString(String resourceFullName)
	        throws IOException {
		URL url = loadFromClassLoader(resourceFullName);
		if(url == null) {
			return null;
		}
		String s = null;
		InputStream in = url.openStream();
		// IOUtils.toString without a charset decodes with the platform default encoding.
		s = IOUtils.toString(in);
		in.close();
		return s;
	}
	
	/**
	 * Read .properties file from classpath
	 * 
	 * @param fullResourceName
	 * @return java.util.Properties for resource
	 * @throws IOException
	 */
	public static Properties readPropertyResource(String fullResourceName)
	        throws IOException {
		Properties props = new Properties();
		URL url = loadFromClassLoader(fullResourceName);
		if(url == null) {
			// Thrown as IllegalArgumentException, not IOException, so callers catching only
			// IOException will not see it.
			throw new IllegalArgumentException("Resource '" + fullResourceName
			        + "' not found on classpath");
		}
		InputStream in = url.openStream();
		// Properties.load(InputStream) reads the bytes as ISO 8859-1.
		props.load(in);
		in.close();
		return props;
	}
}
