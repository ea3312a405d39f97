/*
 * Describes a datastore with the fixed name "console" and a settable description. Both values feed
 * BaseObject's equality, hashing and string form through decorateIdentity.
 */
package org.ralvenex.extension.datastore;

import java.util.List;

import org.apache.metamodel.util.BaseObject;
import org.ralvenex.connection.Datastore;
import org.ralvenex.connection.DatastoreConnection;
import org.ralvenex.connection.PerformanceCharacteristics;
import org.ralvenex.connection.PerformanceCharacteristicsImpl;

public class ConsoleDatastore extends BaseObject implements Datastore {
	private static final long serialVersionUID = -4166820299301232292L;
	private String _description = "console datastore";

	@Override
	public String getName() {
		return "console";
	}

	public String getDescription() {
		return _description;
	}

	public void setDescription(String description) {
		this._description = description;
	}

	@Override
	public DatastoreConnection openConnection() {
		return null;
	}

	@Override
	public PerformanceCharacteristics getPerformanceCharacteristics() {
		return new PerformanceCharacteristicsImpl(false, true);
	}

	@Override
	protected void decorateIdentity(List<Object> identifiers) {
		identifiers.add(getName());
		identifiers.add(_description);
	}
}
