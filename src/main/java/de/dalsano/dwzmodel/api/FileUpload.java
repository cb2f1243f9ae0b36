/*
 * Holds an upload's name, content type and header map together with its content stream; the
 * getters return the stored references, so reading the stream through one caller consumes it for
 * all.
 */
package de.dalsano.dwzmodel.api;

import java.io.InputStream;
import java.util.Map;

/**
 * An uploaded file with its name, content type, request headers and content stream.
 */
public class FileUpload {

	private final String contentName;
	private final String contentType;
	private final InputStream inputStream;
	private final Map<String, String> uploadItemRequestHeaderMap;

	/**
	 * Argument order differs from field order: the header map comes second and the content type
	 * third.
	 */
	public FileUpload(String contentName, Map<String, String> fileItemHeaders,
	        String contentType, InputStream inputStream) {
		this.contentName = contentName;
		this.uploadItemRequestHeaderMap = fileItemHeaders;
		this.contentType = contentType;
		this.inputStream = inputStream;
	}

	public String getContentName() {
		return contentName;
	}

	public String getContentType() {
		return contentType;
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public Map<String, String> getUploadItemRequestHeaderMap() {
		return uploadItemRequestHeaderMap;
	}
}
