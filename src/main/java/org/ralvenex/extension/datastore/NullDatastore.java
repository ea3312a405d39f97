/*
 * Stub Datastore with no backing store: it reports a fixed name and description, discards
 * description changes, and returns null for its connection and performance characteristics.
 */
package org.ralvenex.extension.datastore;

import org.ralvenex.connection.Datastore;
import org.ralvenex.connection.DatastoreConnection;
import org.ralvenex.connection.PerformanceCharacteristics;

public class NullDatastore implements Datastore{
	private static final long serialVersionUID = 1L;

	@Override
	public String getName() {
		return "NullDatastore";
	}

	@Override
	public String getDescription() {
		return "NullDatastore";
	}

	@Override
	public void setDescription(String description) {
	}

	@Override
	public DatastoreConnection openConnection() {
		// Callers receive null rather than a connection, so dereferencing the result throws
		// NullPointerException.
		return null;
	}

	@Override
	public PerformanceCharacteristics getPerformanceCharacteristics() {
		return null;
	}

}
