package com.valtevex.kgif.v1_1_0.gen;

import com.valtevex.kgif.io.KgifVersionTool;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB binding of {@code <header>}: file and tool facts as XML attributes, then optional
 * {@code <metadata>} and {@code <graphMetadata>} elements. The schema version attributes are fixed
 * for 1.1.0, so their getters return the fixed value when unset.
 */
@XmlRootElement(name = "header")
@XmlAccessorType(XmlAccessType.FIELD)
public class Header {

	protected Metadata metadata;

	/**
	 * Zero or more entries, one per graph; created on first access by its getter.
	 */
	protected List<GraphMetadata> graphMetadata;

	/**
	 * These four attributes are kept as plain strings; no date or version format is checked here.
	 */
	@XmlAttribute(name = "fileCreated")
	protected String fileCreated;

	@XmlAttribute(name = "fileLastModified")
	protected String fileLastModified;

	@XmlAttribute(name = "toolName")
	protected String toolName;

	@XmlAttribute(name = "toolVersionNumber")
	protected String toolVersionNumber;

	@XmlAttribute(name = "schemaVersionNumber")
	protected String schemaVersionNumber;

	@XmlAttribute(name = "schemaVersionDate")
	protected String schemaVersionDate;

	public Metadata getMetadata() {
		return this.metadata;
	}

	public void setMetadata(final Metadata value) {
		this.metadata = value;
	}

	/**
	 * @return the live list of graph metadata
	 */
	public List<GraphMetadata> getGraphMetadata() {
		if (this.graphMetadata == null) {
			this.graphMetadata = new ArrayList<GraphMetadata>();
		}
		return this.graphMetadata;
	}

	public String getFileCreated() {
		return this.fileCreated;
	}

	public void setFileCreated(final String value) {
		this.fileCreated = value;
	}

	public String getFileLastModified() {
		return this.fileLastModified;
	}

	public void setFileLastModified(final String value) {
		this.fileLastModified = value;
	}

	public String getToolName() {
		return this.toolName;
	}

	public void setToolName(final String value) {
		this.toolName = value;
	}

	public String getToolVersionNumber() {
		return this.toolVersionNumber;
	}

	public void setToolVersionNumber(final String value) {
		this.toolVersionNumber = value;
	}

	/**
	 * @return the value set, or the fixed "1.1.0"
	 */
	public String getSchemaVersionNumber() {
		// Falls back to the 1.1.0 constant only in the getter; the field stays null, so a header
		// read without the attribute still reports 1.1.0, while marshalling leaves the attribute
		// out unless it was set.
		return this.schemaVersionNumber == null ? KgifVersionTool.KgifMeta1_1_0.getSchemaVersionNumber()
				: this.schemaVersionNumber;
	}

	public void setSchemaVersionNumber(final String value) {
		this.schemaVersionNumber = value;
	}

	/**
	 * @return the value set, or the fixed "2015-04-16"
	 */
	public String getSchemaVersionDate() {
		// Same fallback as the number: the fixed 1.1.0 date when unset, the field itself
		// untouched.
		return this.schemaVersionDate == null ? KgifVersionTool.KgifMeta1_1_0.getSchemaVersionDate()
				: this.schemaVersionDate;
	}

	public void setSchemaVersionDate(final String value) {
		this.schemaVersionDate = value;
	}

}
