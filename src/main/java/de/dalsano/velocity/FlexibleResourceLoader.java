package de.dalsano.velocity;

import de.dalsano.resourceloader.ResourceLoader;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.collections.ExtendedProperties;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.apache.velocity.runtime.resource.Resource;

/**
 * Velocity resource loader over {@link ResourceLoader}: base directories first, then the class path,
 * then the same for the search/replace-renamed name. Configured by the 'flex.resource.loader.*'
 * properties path, search, replace and continueWithMissingResources (see {@link VelocityManager}).
 */
public class FlexibleResourceLoader extends org.apache.velocity.runtime.resource.loader.ResourceLoader {
	
	private final ResourceLoader resourceLoader = new ResourceLoader();
	
	/** if true, a missing resource is read as empty */
	private boolean continueWithMissingResources;
	
	@SuppressWarnings("unchecked")
	@Override
	public void init(final ExtendedProperties configuration) {
		// getVector reads every 'path' value, so several base directories can be given.
		this.resourceLoader.addBaseDirs((List<String>) configuration.getVector("path"));
		// search or replace is null when its key is not configured. Then no renaming is done (see
		// ConfParamsTemplate).
		this.resourceLoader.setAutoPathSearchAndReplace(configuration.getString("search"),
		        configuration.getString("replace"));
		this.continueWithMissingResources = configuration.getBoolean("continueWithMissingResources", false);
	}
	
	@Override
	public InputStream getResourceStream(final String name) throws ResourceNotFoundException {
		try {
			return this.resourceLoader.getResourceAsStream(name);
		} catch (final ResourceNotFoundException e) {
			// Only a resource that is not found can become empty content. Any other exception from
			// the loader passes through unchanged.
			if (!this.continueWithMissingResources) {
				throw e;
			}
			this.log.warn(e.getMessage() + " Continuing with empty content.");
			// Each call gets a fresh empty stream, so the template renders as nothing instead of
			// failing the merge.
			return new ByteArrayInputStream(new byte[0]);
		}
	}
	
	/** Caching is off for this loader ('flex.resource.loader.cache' is not set), so each template is read anew. */
	@Override
	public boolean isSourceModified(final Resource resource) {
		return false;
	}
	
	@Override
	public long getLastModified(final Resource resource) {
		return 0;
	}
	
}
