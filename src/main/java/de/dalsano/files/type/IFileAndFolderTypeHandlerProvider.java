package de.dalsano.files.type;

/**
 * Service (found with {@link java.util.ServiceLoader}) that supplies file type handlers.
 */
public interface IFileAndFolderTypeHandlerProvider {
	
	/**
	 * @param ext file extension without the dot
	 * @return a handler for files with that extension, or null if this provider does not know it
	 */
	IFileTypeHandler getFileTypeHandlerByExtension(String ext);
}
