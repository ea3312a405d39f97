/*
 * Builds a dot-joined key from every setting that decides what a table rule checks, and uses it to
 * spot rules that repeat an earlier one. createPrefix adds datastore, table, sorted multi-field
 * and input-column names and the component tag. createFromRuleId then adds the weighting, and
 * createValues adds the component's own settings. A map shared across calls keeps the first rule
 * id per key, so which rule counts as the original depends on the order in which rules are passed.
 */
package org.ralvenex.extension.utils;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.StringJoiner;

import org.ralvenex.extension.constants.SupportedComponents;
import org.ralvenex.extension.datastore.NormalDictionary;
import org.ralvenex.extension.datastore.ReferenceDictionary;
import org.ralvenex.extension.entity.TableJobEntity;
import org.ralvenex.extension.entity.TableRule;
import org.ralvenex.extension.entity.table.CharacterRule;
import org.ralvenex.extension.entity.table.DateRangeRule;
import org.ralvenex.extension.entity.table.DictionaryRule;
import org.ralvenex.extension.entity.table.NormativeRule;
import org.ralvenex.extension.entity.table.NullCheckRule;
import org.ralvenex.extension.entity.table.NumberRangeRule;
import org.ralvenex.extension.entity.table.NumbericRule;
import org.ralvenex.extension.entity.table.ReferenceDictionaryRule;
import org.ralvenex.extension.entity.table.SpeciaCharacterRule;

public class TableRuleUtil {

	
	/**
	 * Returns the id of an earlier equivalent rule, or null when the rule is the first with its
	 * key or is not keyed at all. Example: datastore "ds", table "t", inputColumn "b,a", no multi
	 * fields, and a null-check rule with no weighting and considerEmptyStringAsNull true give the
	 * key "ds.t.a.b.<tag>.NA.true".
	 */
	public static String createFromRuleId(TableJobEntity tableJobEntity,String tableName,TableRule rule,Map<String, String> fromRuleId) {
		
		// Rules of these four components are never keyed, so they are neither recorded in the map
		// nor reported as duplicates.
		if(SupportedComponents.RECORD_MISSING.equals(rule.getCheckComponent()) ||
				SupportedComponents.REFERENTIAL_INTEGRITY.equals(rule.getCheckComponent()) ||
				SupportedComponents.GROOVY.equals(rule.getCheckComponent()) ||
				SupportedComponents.JAVA_SCRIPT.equals(rule.getCheckComponent())){
			return null;
		}
		
		String inputColumn = rule.getInputColumn();
		// Without an input column there is nothing to key, and such rules stay out of the map.
		if(Objects.isNull(inputColumn)) {
			return null;
		}
		
		StringJoiner joiner = new StringJoiner(".");
		createPrefix(tableJobEntity, tableName, rule, inputColumn, joiner);
		
		
		// A missing weighting is written as "NA", so two rules without weighting can match each
		// other.
		joiner.add(Objects.isNull(rule.getWeighting())? "NA" : rule.getWeighting().toString());
		// Exclusion is known only after the joiner is filled; the partial key is then dropped and
		// nothing is recorded.
		boolean excluded = createValues(rule, joiner);
		if(excluded) {
			return null;
		}

		// The first rule with a given key is recorded; later equivalent rules get its id
		String key = joiner.toString();
		String fromRuleIdStr = fromRuleId.get(key);
		if(Objects.isNull(fromRuleIdStr)) {
			fromRuleId.put(key, rule.getRuleId());
		}else {
			return fromRuleIdStr;
		}
		
		// Null here means this rule has just been recorded as the owner of its key.
		return null;
		
		
	}

	/**
	 * Appends the component's settings and returns true only for a normative rule of spec type
	 * "regex". Date, time, date-time and uniqueness rules, like any component not listed, add
	 * nothing, so they match on prefix and weighting alone.
	 */
	private static boolean createValues(TableRule rule, StringJoiner joiner) {
		if(SupportedComponents.SPECIA_CHARACTER.equals(rule.getCheckComponent())) {
			createSpeciaCharacterRule(rule, joiner);
		}else if(SupportedComponents.STANDARD_FORMAT_STRING.equals(rule.getCheckComponent())) {
			createCharacterRule(rule, joiner);
		}else if(SupportedComponents.STANDARD_FORMAT_CODE.equals(rule.getCheckComponent())) {
			createCodeRule(rule, joiner);
		}else if(SupportedComponents.STANDARD_FORMAT_NUMBERIC.equals(rule.getCheckComponent())) {
			createNumbericRule(rule, joiner);
		}else if(SupportedComponents.STANDARD_FORMAT_DATE.equals(rule.getCheckComponent()) ||
				SupportedComponents.STANDARD_FORMAT_TIME.equals(rule.getCheckComponent()) || 
				SupportedComponents.STANDARD_FORMAT_DATE_TIME.equals(rule.getCheckComponent())) {
		}else if(SupportedComponents.NORMATIVE.equals(rule.getCheckComponent())) {
			NormativeRule trule = (NormativeRule)rule;
			if("regex".equals(trule.getSpecType())) {
				return true;
			}
			joiner.add(trule.getSpecType());
		}else if(SupportedComponents.DATE_RANGE.equals(rule.getCheckComponent())) {
			createDateRangeRule(rule, joiner);
		}else if(SupportedComponents.NUMBER_RANGE.equals(rule.getCheckComponent())) {
			createNumberRangeRule(rule, joiner);
		}else if(SupportedComponents.DICTIONARY.equals(rule.getCheckComponent())) {
			// Dictionary rules are keyed by dictionary name, just as code rules are.
			createCodeRule(rule, joiner);
		}else if(SupportedComponents.STRING_RANGE.equals(rule.getCheckComponent())) {
			createStringRange(rule, joiner);
		}else if(SupportedComponents.LINK_TABLE.equals(rule.getCheckComponent())) {
			createReferenceDictionaryRule(rule, joiner);
		}else if(SupportedComponents.NULL_CHECK.equals(rule.getCheckComponent())) {
			createNullCheckRule(rule, joiner);
		}else if(SupportedComponents.UNIQUENESS.equals(rule.getCheckComponent())) {
		}
		return false;
	}

	private static void createNullCheckRule(TableRule rule, StringJoiner joiner) {
		NullCheckRule trule = (NullCheckRule)rule;
		// A single flag, "NA" when unset, so unset and false give different keys.
		joiner.add(Objects.isNull(trule.getConsiderEmptyStringAsNull())? "NA" : trule.getConsiderEmptyStringAsNull().toString());
	}

	private static void createReferenceDictionaryRule(TableRule rule, StringJoiner joiner) {
		ReferenceDictionaryRule trule = (ReferenceDictionaryRule)rule;
		// Four reference settings in fixed order, each "NA" when null.
		ReferenceDictionary referenceDictionary = (ReferenceDictionary) trule.getDictionary();
		joiner.add(Objects.isNull(referenceDictionary.getReferenceDatastore())? "NA" : referenceDictionary.getReferenceDatastore());
		joiner.add(Objects.isNull(referenceDictionary.getReferenceSchemaName())? "NA" : referenceDictionary.getReferenceSchemaName());
		joiner.add(Objects.isNull(referenceDictionary.getReferenceTableName())? "NA" : referenceDictionary.getReferenceTableName());
		joiner.add(Objects.isNull(referenceDictionary.getReferenceColumnsPattern())? "NA" : referenceDictionary.getReferenceColumnsPattern());
	}

	private static void createStringRange(TableRule rule, StringJoiner joiner) {
		DictionaryRule trule = (DictionaryRule)rule;
		NormalDictionary normalDictionary = (NormalDictionary)trule.getDictionary();
		List<String> values = normalDictionary.getValues();
		// Sorting makes the key independent of value order, so values ["c", "a.b"] append
		// "3:a.b.1:c".
		values.sort(String::compareTo);
		for (String value : values) {
			// Each value carries its length, so a value holding a dot is not taken for two values.
			joiner.add(Objects.isNull(value)? "NA" : value.length() + ":" + value);
		}
	}

	private static void createNumberRangeRule(TableRule rule, StringJoiner joiner) {
		NumberRangeRule trule = (NumberRangeRule)rule;
		// Bounds go in lowest first, then highest, each by its toString.
		joiner.add(trule.getLowestValue().toString());
		joiner.add(trule.getHighestValue().toString());
	}

	private static void createDateRangeRule(TableRule rule, StringJoiner joiner) {
		DateRangeRule trule = (DateRangeRule)rule;
		// Dates enter as epoch milliseconds from getTime, so equal instants give equal keys.
		joiner.add(trule.getLowestValue().getTime()+"");
		joiner.add(trule.getHighestValue().getTime()+"");
	}

	private static void createNumbericRule(TableRule rule, StringJoiner joiner) {
		NumbericRule trule = (NumbericRule)rule;
		// Order is max length, min length, decimal length; only position tells them apart.
		joiner.add(Objects.isNull(trule.getMaxLength())? "NA" : trule.getMaxLength().toString());
		joiner.add(Objects.isNull(trule.getMinLength())? "NA" : trule.getMinLength().toString());
		joiner.add(Objects.isNull(trule.getDecimalLength())? "NA" : trule.getDecimalLength().toString());
	}

	private static void createCodeRule(TableRule rule, StringJoiner joiner) {
		DictionaryRule trule = (DictionaryRule)rule;
		// Only the dictionary name counts, so two dictionaries with the same name but different
		// content match.
		joiner.add(Objects.isNull(trule.getDictionary())? "NA":trule.getDictionary().getName());
	}

	private static void createCharacterRule(TableRule rule, StringJoiner joiner) {
		CharacterRule trule = (CharacterRule)rule;
		// Seven settings in fixed order, each "NA" when null.
		joiner.add(Objects.isNull(trule.getWhole()) ? "NA" :trule.getWhole().toString());
		joiner.add(Objects.isNull(trule.getChinese())? "NA" : trule.getChinese().toString());
		joiner.add(Objects.isNull(trule.getEnglish())? "NA" : trule.getEnglish().toString());
		joiner.add(Objects.isNull(trule.getSpeciaCharacter())? "NA" : trule.getSpeciaCharacter().toString());
		joiner.add(Objects.isNull(trule.getNumber())? "NA" : trule.getNumber().toString());
		joiner.add(Objects.isNull(trule.getMaxLength())? "NA" : trule.getMaxLength().toString());
		joiner.add(Objects.isNull(trule.getMinLength())? "NA" : trule.getMinLength().toString());
	}

	private static void createSpeciaCharacterRule(TableRule rule, StringJoiner joiner) {
		SpeciaCharacterRule trule = (SpeciaCharacterRule)rule;
		// Full-width, half-width and garbled flags, in that order, each "NA" when null.
		joiner.add(Objects.isNull(trule.getValidFullWidth())? "NA" : trule.getValidFullWidth().toString());
		joiner.add(Objects.isNull(trule.getValidHalfWidth())? "NA" : trule.getValidHalfWidth().toString());
		joiner.add(Objects.isNull(trule.getValidGarbled())? "NA" : trule.getValidGarbled().toString());
	}

	private static void createPrefix(TableJobEntity tableJobEntity, String tableName, TableRule rule,
			String inputColumn, StringJoiner joiner) {
		// Datastore and table name lead the key, so the same columns in another table give another
		// key.
		joiner.add(tableJobEntity.getSourceDatastore().getName());
		joiner.add(tableName);
		
		// Column names are sorted so that the key does not depend on their order
		List<String> multiFieldNames= Lists.newArrayList();
		if(Objects.nonNull(rule.getMultiFields())) {
			multiFieldNames= Lists.newArrayList(rule.getMultiFields().split(","));
			multiFieldNames.sort(String::compareTo);
			for (String multiFieldName : multiFieldNames) {
				joiner.add(multiFieldName);
			}
		}
		
		// inputColumn "b,a" and "a,b" both append "a.b".
		List<String> inputColumnNames = Lists.newArrayList(inputColumn.split(","));
		inputColumnNames.sort(String::compareTo);
		for (String inputColumnName : inputColumnNames) {
			joiner.add(inputColumnName);
		}
		
		// The component tag closes the prefix, ahead of the weighting and component settings that
		// follow.
		joiner.add(rule.getCheckComponent().getTag());
	}
	
	
	
	
	
}
