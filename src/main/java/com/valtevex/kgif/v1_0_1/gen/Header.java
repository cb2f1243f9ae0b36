/*
 * Binds the header element of a KGIF 1.0.1 file with full getters and setters for the file, tool
 * and schema attributes plus optional metadata. Fields are filled directly by unmarshalling under
 * FIELD access. The schema version getters substitute the KgifMeta1_0_1 constants when the stored
 * value is null.
 */
package com.valtevex.kgif.v1_0_1.gen;

import com.valtevex.kgif.io.KgifVersionTool;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Element {@code <header>}: file and tool data as XML attributes, optional {@code <metadata>}. The
 * schema version attributes are fixed in the DTD, so their getters return the 1.0.1 values when
 * unset.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "metadata" })
@XmlRootElement(name = "header")
public class Header {

	// Unannotated, so FIELD access maps it to a child metadata element; null when absent.
	protected Metadata metadata;
	// The four file and tool attributes are plain pass-through strings, null when the file omits
	// them.
	@XmlAttribute(name = "fileCreated")
	protected String fileCreated;
	@XmlAttribute(name = "fileLastModified")
	protected String fileLastModified;
	@XmlAttribute(name = "toolName")
	protected String toolName;
	@XmlAttribute(name = "toolVersionNumber")
	protected String toolVersionNumber;
	// Stores only what the file or a setter supplied; null means fall back to the default in the
	// getter.
	@XmlAttribute(name = "schemaVersionNumber")
	protected String schemaVersionNumber;
	@XmlAttribute(name = "schemaVersionDate")
	protected String schemaVersionDate;

	public Metadata getMetadata() {
		return this.metadata;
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

	// Marshalling reads the field, not this getter, so a header with a null field is written
	// without the attribute while this getter still reports the KgifMeta1_0_1 number.
	public String getSchemaVersionNumber() {
		return this.schemaVersionNumber == null ? KgifVersionTool.KgifMeta1_0_1.getSchemaVersionNumber()
				: this.schemaVersionNumber;
	}

	// A non-null value overrides the default; setting null makes the getter fall back to the
	// default again.
	public void setSchemaVersionNumber(final String value) {
		this.schemaVersionNumber = value;
	}

	// Same rule as the number: a null field yields the KgifMeta1_0_1 date, and a set value is
	// returned as is.
	public String getSchemaVersionDate() {
		return this.schemaVersionDate == null ? KgifVersionTool.KgifMeta1_0_1.getSchemaVersionDate()
				: this.schemaVersionDate;
	}

	// Passing null restores the fallback date in the getter and drops the attribute from
	// marshalled output.
	public void setSchemaVersionDate(final String value) {
		this.schemaVersionDate = value;
	}

}
