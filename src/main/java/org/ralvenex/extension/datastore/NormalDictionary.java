package org.ralvenex.extension.datastore;

import java.util.List;

import org.ralvenex.reference.SimpleDictionary;

/**
 * 普通字典
 * A dictionary of the values given, whose value list can be read and sorted in place.
 */
public class NormalDictionary extends SimpleDictionary {
	private static final long serialVersionUID = 1L;

	public NormalDictionary(String name, List<String> values, boolean caseSensitive) {
		super(name, values, caseSensitive);
	}
}
