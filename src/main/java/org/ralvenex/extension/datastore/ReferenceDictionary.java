/*
 * Implements Dictionary as a plain holder of a name, a description and the coordinates of a
 * reference column set: datastore, schema, table and column pattern. Its fields carry @NotBlank,
 * but these constraints apply only when a Bean Validation validator checks the object; the
 * constructors and setters assign whatever they are given. Values are stored as strings and are
 * not resolved against any datastore here.
 */
package org.ralvenex.extension.datastore;

import javax.validation.constraints.NotBlank;

import org.ralvenex.configuration.DataCleanerConfiguration;
import org.ralvenex.reference.Dictionary;
import org.ralvenex.reference.DictionaryConnection;

public class ReferenceDictionary implements Dictionary {
	private static final long serialVersionUID = 1L;

	@NotBlank
	private String name;
	private String description;

	@NotBlank
	private String referenceDatastore;

	@NotBlank
	private String referenceSchemaName;

	@NotBlank
	private String referenceTableName;

	/**
	 * Kept as a raw string; this class never compiles or matches the pattern.
	 */
	@NotBlank
	private String referenceColumnsPattern;

	/**
	 * Leaves every field null, so the values must come from the setters before a validator would
	 * accept the object.
	 */
	public ReferenceDictionary() {
	}

	/**
	 * The parameter annotations take effect only under method validation; the body assigns the
	 * arguments without checking them.
	 */
	public ReferenceDictionary(@NotBlank String name, @NotBlank String referenceDatastore,
			 @NotBlank String referenceSchemaName, @NotBlank String referenceTableName,
			@NotBlank String referenceColumnsPattern) {
		super();
		this.name = name;
		this.referenceDatastore = referenceDatastore;
		this.referenceSchemaName = referenceSchemaName;
		this.referenceTableName = referenceTableName;
		this.referenceColumnsPattern = referenceColumnsPattern;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	@Override
	public String getDescription() {
		return description;
	}

	public void setDescription(final String description) {
		this.description = description;
	}

	public String getReferenceDatastore() {
		return referenceDatastore;
	}

	public void setReferenceDatastore(final String referenceDatastore) {
		this.referenceDatastore = referenceDatastore;
	}

	public String getReferenceSchemaName() {
		return referenceSchemaName;
	}

	public void setReferenceSchemaName(final String referenceSchemaName) {
		this.referenceSchemaName = referenceSchemaName;
	}

	public String getReferenceTableName() {
		return referenceTableName;
	}

	public void setReferenceTableName(final String referenceTableName) {
		this.referenceTableName = referenceTableName;
	}

	public String getReferenceColumnsPattern() {
		return referenceColumnsPattern;
	}

	public void setReferenceColumnsPattern(final String referenceColumnsPattern) {
		this.referenceColumnsPattern = referenceColumnsPattern;
	}

	@Override
	public DictionaryConnection openConnection(final DataCleanerConfiguration configuration) {
		return null;
	}
}
