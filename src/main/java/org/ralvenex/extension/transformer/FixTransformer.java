/*
 * Adds one string column to each row and fills it with the configured rule id. The column is named
 * from the first source column's table, every source column name and the rule id.
 */
package org.ralvenex.extension.transformer;

import java.util.StringJoiner;

import javax.inject.Inject;
import javax.inject.Named;

import org.ralvenex.api.Categorized;
import org.ralvenex.api.Configured;
import org.ralvenex.api.Description;
import org.ralvenex.api.Initialize;
import org.ralvenex.api.InputColumn;
import org.ralvenex.api.InputRow;
import org.ralvenex.api.OutputColumns;
import org.ralvenex.api.OutputRowCollector;
import org.ralvenex.api.Provided;
import org.ralvenex.api.Transformer;
import org.ralvenex.components.categories.ScriptingCategory;

@Named("Fix transformer")
@Categorized(ScriptingCategory.class)
public class FixTransformer implements Transformer {

	@Inject
	@Configured
	@Description("Id of rule")
	String ruleId;

	@Inject
	@Configured
	@Description("Columns of source table")
	InputColumn<?>[] sourceColumns;

	@Inject
	@Provided
	OutputRowCollector _outputRowCollector;
	
	@Initialize
	public void init() {
	}

	@Override
	public OutputColumns getOutputColumns() {
		// Column name: <table>_<source columns...>_<rule id>, lower-cased
		StringJoiner stringJoiner = new StringJoiner("_");
		// Needs at least one source column, since an empty array fails here. Only the first
		// column's table supplies the table part of the name.
		InputColumn<?> first = sourceColumns[0];
		stringJoiner.add(first.getPhysicalColumn().getTable().getName());
		for (InputColumn<?> sourceColumn : sourceColumns) {
			stringJoiner.add(sourceColumn.getName());
		}
		stringJoiner.add(ruleId);
		
		// Example: table "Orders", columns "Id" and "Name", rule "R7" give the column
		// "orders_id_name_r7".
		return new OutputColumns(String.class, stringJoiner.toString().toLowerCase());
	}
	

	
	@Override
	public String[] transform(final InputRow inputRow) {
		
		// The value is the same for every row, and the input row is not read.
		return new String[]{ruleId};
	}

}
