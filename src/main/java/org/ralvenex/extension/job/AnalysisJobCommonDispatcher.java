/*
 * Turns one table rule into wiring on a shared AnalysisJobHelper. The public createJob picks a
 * builder from the rule's check component. Each builder adds a filter on the rule's columns and a
 * fix transformer under a fresh UUID name, then connects the filter's failing outcome to that
 * transformer. It reads the transformer's input columns back from the helper and packs them into a
 * CommonWriterEntity with the table, primary key, rule identity, weighting and target index name.
 * After a builder returns, createJob adds a table log entry of the checked columns plus a check
 * label to the same helper; uniqueness checks are instead forwarded to AnalysisJobDispatcher,
 * which returns a helper rather than an entity.
 */
package org.ralvenex.extension.job;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.tuple.Pair;
import org.ralvenex.beans.filter.DictionaryFilter;
import org.ralvenex.beans.filter.NullCheckFilter;
import org.ralvenex.beans.filter.RangeFilterCategory;
import org.ralvenex.beans.filter.ValidationCategory;
import org.ralvenex.beans.script.JavaScriptFilter;
import org.ralvenex.connection.Datastore;
import org.ralvenex.data.MutableInputColumn;
import org.ralvenex.extension.Builder;
import org.ralvenex.extension.constants.SupportedComponents;
import org.ralvenex.extension.entity.CommonWriterEntity;
import org.ralvenex.extension.entity.TableRule;
import org.ralvenex.extension.entity.table.CharacterRule;
import org.ralvenex.extension.entity.table.DateRangeRule;
import org.ralvenex.extension.entity.table.DateRule;
import org.ralvenex.extension.entity.table.DateTimeRule;
import org.ralvenex.extension.entity.table.DictionaryRule;
import org.ralvenex.extension.entity.table.GroovyRule;
import org.ralvenex.extension.entity.table.JavaScriptRule;
import org.ralvenex.extension.entity.table.NormativeRule;
import org.ralvenex.extension.entity.table.NullCheckRule;
import org.ralvenex.extension.entity.table.NumberRangeRule;
import org.ralvenex.extension.entity.table.NumbericRule;
import org.ralvenex.extension.entity.table.RecordMissingRule;
import org.ralvenex.extension.entity.table.ReferenceDictionaryRule;
import org.ralvenex.extension.entity.table.ReferentialIntegrityRule;
import org.ralvenex.extension.entity.table.SpeciaCharacterRule;
import org.ralvenex.extension.entity.table.StringLengthRangeRule;
import org.ralvenex.extension.entity.table.TimeRule;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Declares only static members, so it keeps no job state of its own. Everything a job accumulates
 * lives in the AnalysisJobHelper passed into each call, and successive createJob calls on one
 * helper add filters, transformers and log lines to that same job.
 */
public class AnalysisJobCommonDispatcher {
    /**
     * Its only use is the warning written when a rule's component matches no branch of createJob.
     */
    private static final Logger logger = LoggerFactory.getLogger(AnalysisJobCommonDispatcher.class);

    /**
     * Does no wiring of its own: it passes every argument unchanged to
     * AnalysisJobDispatcher.createUniquenessJob and returns the helper built there, so any
     * IOException from that call reaches the caller. Unlike createJob, it takes the source
     * datastore and a column array, and it yields a helper instead of adding to one that already
     * exists.
     */
    public static AnalysisJobHelper createUniquenessJob(Datastore sourceDatastore, TableRule rule, String taskId, String historyId, String schemaName, String tableName,
                                                        String[] columns, List<String> pkColumn,String componentName,Datastore esDatastore, String writeToIndexName) throws IOException {
       return AnalysisJobDispatcher.createUniquenessJob(sourceDatastore, rule, taskId, historyId, schemaName, tableName, columns, pkColumn, componentName, esDatastore, writeToIndexName);
    }

    /**
     * Tries the branches in order, and the first whose constant matches the rule's check component
     * wins. The rule is then cast to that branch's rule class, so a rule object of another class
     * throws ClassCastException before anything is added to the helper. componentName reaches each
     * builder as sourceComponentName, the name under which the filter is added and through which
     * its outcome is connected. Returns the builder's entity, or null when no branch matches.
     */
    public static CommonWriterEntity createJob(AnalysisJobHelper analysisJobHelper, TableRule rule, String taskId, String historyId, String ds, String db,
                                               String tableName, List<String> pkColumn,String componentName,Datastore esDatastore, String writeToIndexName) {
        // Stays null unless a branch assigns it, which is what the caller receives for an
        // unsupported component.
        CommonWriterEntity commonWriterEntity = null;

        // Most branches compare getComponent() values rather than whole constants, so any
        // SupportedComponents constant sharing a component value with the one named in a branch
        // lands in that branch.
        if(SupportedComponents.NULL_CHECK.getComponent().equals(rule.getCheckComponent().getComponent())) {
            // The builder runs before the log entry is added, so an exception while wiring leaves
            // no log line for this rule.
            commonWriterEntity = createNullCheckJob(analysisJobHelper, (NullCheckRule) rule, taskId, historyId, ds, db, tableName, pkColumn, componentName, esDatastore, writeToIndexName);
            // The log text is the raw input column string followed by a label; a null check on
            // "a,b" is logged as "a,b(空值)", with the column list left unsplit.
            analysisJobHelper.addTableLog(tableName, ((NullCheckRule)rule).getInputColumn() + "(空值)");
        }else if(SupportedComponents.LINK_TABLE.getTag().equals(rule.getCheckComponent().getTag())){
            // The entity built here carries the LINK_TABLE tag, since the builder copies the tag
            // from the rule's check component.
            commonWriterEntity = createReferenceDictionaryJob(analysisJobHelper, (ReferenceDictionaryRule) rule, taskId, historyId, ds, db, tableName, pkColumn, componentName, esDatastore, writeToIndexName);
            analysisJobHelper.addTableLog(tableName, ((ReferenceDictionaryRule)rule).getInputColumn() + "(关联表)");
        }else if(SupportedComponents.DICTIONARY.getComponent().equals(rule.getCheckComponent().getComponent())){
            commonWriterEntity = createDictionaryJob(analysisJobHelper, (DictionaryRule) rule, taskId, historyId, ds, db, tableName, pkColumn, componentName, esDatastore, writeToIndexName);
            // Chooses the label by comparing whole constants with equals. STRING_RANGE and
            // STANDARD_FORMAT_CODE get their own labels, and any other component reaching this
            // branch is logged as a plain dictionary check.
            if(SupportedComponents.STRING_RANGE.equals(rule.getCheckComponent())) analysisJobHelper.addTableLog(tableName, ((DictionaryRule)rule).getInputColumn() + "(字符范围)");
            else if(SupportedComponents.STANDARD_FORMAT_CODE.equals(rule.getCheckComponent())) analysisJobHelper.addTableLog(tableName, ((DictionaryRule)rule).getInputColumn() + "(标准-代码)");
            else analysisJobHelper.addTableLog(tableName, ((DictionaryRule)rule).getInputColumn() + "(字典)");
        }else if(SupportedComponents.DATE_RANGE.getComponent().equals(rule.getCheckComponent().getComponent())){
            // The date range, number range and string length range builders all connect both the
            // below-range and above-range outcomes to their fix transformer.
            commonWriterEntity = createDateRangeJob(analysisJobHelper, (DateRangeRule) rule, taskId, historyId, ds, db, tableName, pkColumn, componentName, esDatastore, writeToIndexName);
            analysisJobHelper.addTableLog(tableName, ((DateRangeRule)rule).getInputColumn() + "(日期范围)");
        }else if(SupportedComponents.NUMBER_RANGE.getComponent().equals(rule.getCheckComponent().getComponent())){
            commonWriterEntity = createNumberRangeJob(analysisJobHelper, (NumberRangeRule) rule, taskId, historyId, ds, db, tableName, pkColumn, componentName, esDatastore, writeToIndexName);
            analysisJobHelper.addTableLog(tableName, ((NumberRangeRule)rule).getInputColumn() + "(数值范围)");
        }else if(SupportedComponents.STRING_LENGTH_RANGE.getComponent().equals(rule.getCheckComponent().getComponent())){
            // The bounds here are minimum and maximum lengths from the rule, not values of the
            // column.
            commonWriterEntity = createStringLengthRangeJob(analysisJobHelper, (StringLengthRangeRule) rule, taskId, historyId, ds, db, tableName, pkColumn, componentName, esDatastore, writeToIndexName);
            analysisJobHelper.addTableLog(tableName, ((StringLengthRangeRule)rule).getInputColumn() + "(字符长度范围)");
        }else if(SupportedComponents.SPECIA_CHARACTER.getComponent().equals(rule.getCheckComponent().getComponent())){
            // The rule class is named SpeciaCharacterRule and is used as it stands.
            commonWriterEntity = createSpeciaCharacterJob(analysisJobHelper, (SpeciaCharacterRule) rule, taskId, historyId, ds, db, tableName, pkColumn, componentName, esDatastore, writeToIndexName);
            analysisJobHelper.addTableLog(tableName, ((SpeciaCharacterRule)rule).getInputColumn() + "(特殊字符)");
        }else if(SupportedComponents.GROOVY.getComponent().equals(rule.getCheckComponent().getComponent())){
            // Groovy, JavaScript, regex and null-check rules may name several comma-separated
            // columns, which their builders split; the log still shows the unsplit string.
            commonWriterEntity = createGroovyJob(analysisJobHelper, (GroovyRule) rule, taskId, historyId, ds, db, tableName, pkColumn, componentName, esDatastore, writeToIndexName);
            analysisJobHelper.addTableLog(tableName, ((GroovyRule)rule).getInputColumn() + "(Groovy)");
        }else if(SupportedComponents.JAVA_SCRIPT.getComponent().equals(rule.getCheckComponent().getComponent())){
            commonWriterEntity = createJavaScriptJob(analysisJobHelper, (JavaScriptRule) rule, taskId, historyId, ds, db, tableName, pkColumn, componentName, esDatastore, writeToIndexName);
            analysisJobHelper.addTableLog(tableName, ((JavaScriptRule)rule).getInputColumn() + "(JavaScript)");
        }else if(SupportedComponents.RECORD_MISSING.getComponent().equals(rule.getCheckComponent().getComponent())){
            // Cast once up front because the log text comes from the rule's getInputColumns pairs,
            // not from a single input column string.
            RecordMissingRule recordMissingRule = (RecordMissingRule) rule;
            commonWriterEntity = createRecordMissingJob(analysisJobHelper, recordMissingRule, taskId, historyId, ds, db, tableName, pkColumn, componentName, esDatastore, writeToIndexName);

            StringBuilder builder = new StringBuilder();
            // Appends the left element of each column pair followed by a comma; for pairs (a,x)
            // and (b,y) this builds "a,b,".
            for (final Pair<String, String> inputColumn : recordMissingRule.getInputColumns()) {
                builder.append(inputColumn.getLeft()).append(",");
            }
            // Drops the trailing comma, giving "a,b" and the log text "a,b(记录缺失)". With no pairs
            // the length is 0, setLength receives -1 and throws IndexOutOfBoundsException, so this
            // branch needs at least one pair.
            builder.setLength(builder.length() - 1);
            analysisJobHelper.addTableLog(tableName, builder.toString() + "(记录缺失)");
        }else if(SupportedComponents.REFERENTIAL_INTEGRITY.getComponent().equals(rule.getCheckComponent().getComponent())) {
            // The builder wires a single input column, checked against one reference column in
            // another table.
            commonWriterEntity = createReferentialIntegrityJob(analysisJobHelper, (ReferentialIntegrityRule) rule, taskId, historyId, ds, db, tableName, pkColumn, componentName, esDatastore, writeToIndexName);
            analysisJobHelper.addTableLog(tableName, ((ReferentialIntegrityRule)rule).getInputColumn() + "(引用完整)");
        }else if(SupportedComponents.NORMATIVE.getComponent().equals(rule.getCheckComponent().getComponent())){
            // The input column string may hold several comma-separated names, which the builder
            // splits before adding the regex filter.
            commonWriterEntity = createNormativeJob(analysisJobHelper, (NormativeRule) rule, taskId, historyId, ds, db, tableName, pkColumn, componentName, esDatastore, writeToIndexName);
            analysisJobHelper.addTableLog(tableName, ((NormativeRule)rule).getInputColumn() + "(正则表达式)");
        }else if(SupportedComponents.STANDARD_FORMAT_STRING.getComponent().equals(rule.getCheckComponent().getComponent())){
            // Each of the STANDARD_FORMAT_STRING, _NUMBERIC, _DATE, _TIME and _DATE_TIME branches
            // has its own builder and filter, and each logs the unsplit input column with its own
            // label.
            commonWriterEntity = createFormatStringJob(analysisJobHelper, (CharacterRule) rule, taskId, historyId, ds, db, tableName, pkColumn, componentName, esDatastore, writeToIndexName);
            analysisJobHelper.addTableLog(tableName, ((CharacterRule)rule).getInputColumn() + "(标准-字符)");
        }else if(SupportedComponents.STANDARD_FORMAT_NUMBERIC.getComponent().equals(rule.getCheckComponent().getComponent())){
            // The rule class NumbericRule and the constant STANDARD_FORMAT_NUMBERIC are used as
            // they stand.
            commonWriterEntity = createFormatNumbericJob(analysisJobHelper, (NumbericRule) rule, taskId, historyId, ds, db, tableName, pkColumn, componentName, esDatastore, writeToIndexName);
            analysisJobHelper.addTableLog(tableName, ((NumbericRule)rule).getInputColumn() + "(标准-数值)");
        }else if(SupportedComponents.STANDARD_FORMAT_DATE.getComponent().equals(rule.getCheckComponent().getComponent())){
            commonWriterEntity = createFormatDateJob(analysisJobHelper, (DateRule) rule, taskId, historyId, ds, db, tableName, pkColumn, componentName, esDatastore, writeToIndexName);
            analysisJobHelper.addTableLog(tableName, ((DateRule)rule).getInputColumn() + "(标准-日期)");
        }else if(SupportedComponents.STANDARD_FORMAT_TIME.getComponent().equals(rule.getCheckComponent().getComponent())){
            commonWriterEntity = createFormatTimeJob(analysisJobHelper, (TimeRule) rule, taskId, historyId, ds, db, tableName, pkColumn, componentName, esDatastore, writeToIndexName);
            analysisJobHelper.addTableLog(tableName, ((TimeRule)rule).getInputColumn() + "(标准-时间)");
        }else if(SupportedComponents.STANDARD_FORMAT_DATE_TIME.getComponent().equals(rule.getCheckComponent().getComponent())){
            commonWriterEntity = createFormatDateTimeJob(analysisJobHelper, (DateTimeRule) rule, taskId, historyId, ds, db, tableName, pkColumn, componentName, esDatastore, writeToIndexName);
            analysisJobHelper.addTableLog(tableName, ((DateTimeRule)rule).getInputColumn() + "(标准-日期时间)");
        }else{
            // The isWarnEnabled guard skips the label lookup when warnings are off. Reaching this
            // point means nothing was added to the helper and no table log entry is written.
            if (logger.isWarnEnabled()) {
                logger.warn("Component [{}] don't supported.",
                        rule.getCheckComponent().getLabel());
            }
        }

        // Null for an unsupported component, so a caller must check it before using the entity.
        return commonWriterEntity;
    }

    /**
     * Splits the comma-separated input column string so one null check covers several columns.
     * "a,b" becomes [a, b], and because String.split drops trailing empty parts "a,b," gives the
     * same list. Spaces are kept, so "a, b" yields "a" and " b". A null input column string throws
     * NullPointerException at the split.
     */
    private static CommonWriterEntity createNullCheckJob(AnalysisJobHelper analysisJobHelper, NullCheckRule rule, String taskId,
                                                         String historyId, String ds, String db, String tableName, List<String> pkColumn,
                                                         String sourceComponentName, Datastore esDatastore, String writeToIndexName) {

        String inputColumn = rule.getInputColumn();
        List<String> inputColumnNames = Lists.newArrayList(inputColumn.split(","));
        //空值过滤
        analysisJobHelper.withNullCheckFilter(sourceComponentName, tableName,inputColumnNames, rule.getConsiderEmptyStringAsNull());
        // A fresh random name per rule keeps the transformers of different rules on one helper
        // apart. The same name is then handed to withFixTransformer, withOutcome and
        // transformerInputColumns, which is how those three calls refer to one transformer.
        String fixTransformerName = UUID.randomUUID().toString();
        // The transformer receives the table, the rule id and the same split column list the
        // filter checks.
        analysisJobHelper.withFixTransformer(fixTransformerName, tableName,rule.getRuleId(),inputColumnNames);
        // Only the filter's NULL category is connected to the transformer; no other category of
        // this filter is wired here.
        analysisJobHelper.withOutcome(sourceComponentName, NullCheckFilter.NullCheckCategory.NULL, fixTransformerName);

        // Read back after the outcome is connected, so the writer receives the columns the helper
        // reports for this transformer.
        final MutableInputColumn<?>[] outputColumns = analysisJobHelper.transformerInputColumns(fixTransformerName);
        // The target index name fills the entity's schema name field, and the source columns are
        // the split list, so each checked column is recorded separately.
        CommonWriterEntity commonWriterEntity=Builder.of(CommonWriterEntity::new)
                .with(CommonWriterEntity::setSchemaName,writeToIndexName)
                .with(CommonWriterEntity::setSourceTableName,tableName)
                .with(CommonWriterEntity::setSourceColumns,inputColumnNames)
                .with(CommonWriterEntity::setSourceTablePkColumn,pkColumn)
                .with(CommonWriterEntity::setTag,rule.getCheckComponent().getTag())
                .with(CommonWriterEntity::setRuleId,rule.getRuleId())
                .with(CommonWriterEntity::setRuleName,rule.getRuleName())
                .with(CommonWriterEntity::setWeighting,rule.getWeighting())
                .with(CommonWriterEntity::setOutputColumns,outputColumns)
                .build();

        return commonWriterEntity;
    }

    /**
     * Checks one column against rule.getRealDictionary(). The input column string is not split, so
     * "a,b" is passed and recorded as a single name.
     */
    private static CommonWriterEntity createDictionaryJob(AnalysisJobHelper analysisJobHelper, DictionaryRule rule, String taskId, String historyId, String ds, String db, String tableName, List<String> pkColumn, String sourceComponentName,Datastore esDatastore, String writeToIndexName) {
        String inputColumn = rule.getInputColumn();
        //字典过滤
        analysisJobHelper.withDictionaryFilter(sourceComponentName, tableName, inputColumn, rule.getRealDictionary());
        String fixTransformerName = UUID.randomUUID().toString();
        // Lists.newArrayList wraps the one column in a new mutable list; a separate list is built
        // again for the writer entity below.
        analysisJobHelper.withFixTransformer(fixTransformerName, tableName, rule.getRuleId(), Lists.newArrayList(inputColumn));
        // The dictionary filter's INVALID category is the only outcome connected to the
        // transformer.
        analysisJobHelper.withOutcome(sourceComponentName, DictionaryFilter.Category.INVALID, fixTransformerName);

        final MutableInputColumn<?>[] outputColumns = analysisJobHelper.transformerInputColumns(fixTransformerName);
        // Apart from the single-column source list, the entity is filled the same way as in every
        // other builder.
        CommonWriterEntity commonWriterEntity=Builder.of(CommonWriterEntity::new)
                .with(CommonWriterEntity::setSchemaName,writeToIndexName)
                .with(CommonWriterEntity::setSourceTableName,tableName)
                .with(CommonWriterEntity::setSourceColumns,Lists.newArrayList(inputColumn))
                .with(CommonWriterEntity::setSourceTablePkColumn,pkColumn)
                .with(CommonWriterEntity::setTag,rule.getCheckComponent().getTag())
                .with(CommonWriterEntity::setRuleId,rule.getRuleId())
                .with(CommonWriterEntity::setRuleName,rule.getRuleName())
                .with(CommonWriterEntity::setWeighting,rule.getWeighting())
                .with(CommonWriterEntity::setOutputColumns,outputColumns)
                .build();

        return commonWriterEntity;
    }

    /**
     * Wired the same way as createDictionaryJob, with the same dictionary filter and the same
     * INVALID outcome, using the dictionary from the ReferenceDictionaryRule. The entity's tag is
     * the LINK_TABLE tag that routed the rule here.
     */
    private static CommonWriterEntity createReferenceDictionaryJob(AnalysisJobHelper analysisJobHelper, ReferenceDictionaryRule rule, String taskId, String historyId, String ds, String db, String tableName, List<String> pkColumn, String sourceComponentName, Datastore esDatastore, String writeToIndexName) {
        String inputColumn = rule.getInputColumn();
        //字典过滤
        analysisJobHelper.withDictionaryFilter(sourceComponentName, tableName, inputColumn, rule.getRealDictionary());
        String fixTransformerName = UUID.randomUUID().toString();
        analysisJobHelper.withFixTransformer(fixTransformerName, tableName, rule.getRuleId(), Lists.newArrayList(inputColumn));
        analysisJobHelper.withOutcome(sourceComponentName, DictionaryFilter.Category.INVALID, fixTransformerName);

        final MutableInputColumn<?>[] outputColumns = analysisJobHelper.transformerInputColumns(fixTransformerName);
        CommonWriterEntity commonWriterEntity=Builder.of(CommonWriterEntity::new)
                .with(CommonWriterEntity::setSchemaName,writeToIndexName)
                .with(CommonWriterEntity::setSourceTableName,tableName)
                .with(CommonWriterEntity::setSourceColumns,Lists.newArrayList(inputColumn))
                .with(CommonWriterEntity::setSourceTablePkColumn,pkColumn)
                .with(CommonWriterEntity::setTag,rule.getCheckComponent().getTag())
                .with(CommonWriterEntity::setRuleId,rule.getRuleId())
                .with(CommonWriterEntity::setRuleName,rule.getRuleName())
                .with(CommonWriterEntity::setWeighting,rule.getWeighting())
                .with(CommonWriterEntity::setOutputColumns,outputColumns)
                .build();

        return commonWriterEntity;
    }

    /**
     * Bounds come from getLowestValue and getHighestValue. withOutcomes connects both the LOWER
     * and HIGHER categories to one transformer, so a value below or above the range reaches the
     * same fix transformer and writer.
     */
    private static CommonWriterEntity createDateRangeJob(AnalysisJobHelper analysisJobHelper, DateRangeRule rule, String taskId, String historyId, String ds, String db, String tableName, List<String> pkColumn, String sourceComponentName, Datastore esDatastore, String writeToIndexName) {
        String inputColumn = rule.getInputColumn();
        analysisJobHelper.withDateRangeFilter(sourceComponentName,
                tableName, inputColumn, rule.getLowestValue(),
                rule.getHighestValue());
        String fixTransformerName = UUID.randomUUID().toString();
        analysisJobHelper.withFixTransformer(fixTransformerName, tableName,rule.getRuleId(),Lists.newArrayList(inputColumn));
        // Both categories share one transformer name, so a single set of output columns serves
        // both sides of the range.
        analysisJobHelper.withOutcomes(sourceComponentName, RangeFilterCategory.LOWER, RangeFilterCategory.HIGHER, fixTransformerName);

        final MutableInputColumn<?>[] outputColumns = analysisJobHelper.transformerInputColumns(fixTransformerName);
        CommonWriterEntity commonWriterEntity=Builder.of(CommonWriterEntity::new)
                .with(CommonWriterEntity::setSchemaName,writeToIndexName)
                .with(CommonWriterEntity::setSourceTableName,tableName)
                .with(CommonWriterEntity::setSourceColumns,Lists.newArrayList(inputColumn))
                .with(CommonWriterEntity::setSourceTablePkColumn,pkColumn)
                .with(CommonWriterEntity::setTag,rule.getCheckComponent().getTag())
                .with(CommonWriterEntity::setRuleId,rule.getRuleId())
                .with(CommonWriterEntity::setRuleName,rule.getRuleName())
                .with(CommonWriterEntity::setWeighting,rule.getWeighting())
                .with(CommonWriterEntity::setOutputColumns,outputColumns)
                .build();

        return commonWriterEntity;
    }

    /**
     * Same wiring as the date range builder, with the number range filter and the rule's lowest
     * and highest values as bounds.
     */
    private static CommonWriterEntity createNumberRangeJob(AnalysisJobHelper analysisJobHelper, NumberRangeRule rule, String taskId, String historyId, String ds, String db, String tableName, List<String> pkColumn, String sourceComponentName, Datastore esDatastore, String writeToIndexName) {
        String inputColumn = rule.getInputColumn();
        analysisJobHelper.withNumberRangeFilter(sourceComponentName,
                tableName, inputColumn, rule.getLowestValue(),
                rule.getHighestValue());
        String fixTransformerName = UUID.randomUUID().toString();
        analysisJobHelper.withFixTransformer(fixTransformerName, tableName,rule.getRuleId(),Lists.newArrayList(inputColumn));
        // LOWER and HIGHER both feed this transformer, as in the other range builders.
        analysisJobHelper.withOutcomes(sourceComponentName, RangeFilterCategory.LOWER, RangeFilterCategory.HIGHER, fixTransformerName);

        final MutableInputColumn<?>[] outputColumns = analysisJobHelper.transformerInputColumns(fixTransformerName);
        CommonWriterEntity commonWriterEntity=Builder.of(CommonWriterEntity::new)
                .with(CommonWriterEntity::setSchemaName,writeToIndexName)
                .with(CommonWriterEntity::setSourceTableName,tableName)
                .with(CommonWriterEntity::setSourceColumns,Lists.newArrayList(inputColumn))
                .with(CommonWriterEntity::setSourceTablePkColumn,pkColumn)
                .with(CommonWriterEntity::setTag,rule.getCheckComponent().getTag())
                .with(CommonWriterEntity::setRuleId,rule.getRuleId())
                .with(CommonWriterEntity::setRuleName,rule.getRuleName())
                .with(CommonWriterEntity::setWeighting,rule.getWeighting())
                .with(CommonWriterEntity::setOutputColumns,outputColumns)
                .build();

        return commonWriterEntity;
    }

    /**
     * Same wiring as the other range builders; the filter gets getMinimumLength and
     * getMaximumLength as bounds, so LOWER and HIGHER describe lengths rather than values.
     */
    private static CommonWriterEntity createStringLengthRangeJob(AnalysisJobHelper analysisJobHelper, StringLengthRangeRule rule, String taskId, String historyId, String ds, String db, String tableName, List<String> pkColumn, String sourceComponentName, Datastore esDatastore, String writeToIndexName) {
        String inputColumn = rule.getInputColumn();
        analysisJobHelper.withStringLengthRangeFilter(sourceComponentName,
                tableName, inputColumn, rule.getMinimumLength(),
                rule.getMaximumLength());
        String fixTransformerName = UUID.randomUUID().toString();
        analysisJobHelper.withFixTransformer(fixTransformerName, tableName,rule.getRuleId(),Lists.newArrayList(inputColumn));
        analysisJobHelper.withOutcomes(sourceComponentName, RangeFilterCategory.LOWER, RangeFilterCategory.HIGHER, fixTransformerName);

        final MutableInputColumn<?>[] outputColumns = analysisJobHelper.transformerInputColumns(fixTransformerName);
        CommonWriterEntity commonWriterEntity=Builder.of(CommonWriterEntity::new)
                .with(CommonWriterEntity::setSchemaName,writeToIndexName)
                .with(CommonWriterEntity::setSourceTableName,tableName)
                .with(CommonWriterEntity::setSourceColumns,Lists.newArrayList(inputColumn))
                .with(CommonWriterEntity::setSourceTablePkColumn,pkColumn)
                .with(CommonWriterEntity::setTag,rule.getCheckComponent().getTag())
                .with(CommonWriterEntity::setRuleId,rule.getRuleId())
                .with(CommonWriterEntity::setRuleName,rule.getRuleName())
                .with(CommonWriterEntity::setWeighting,rule.getWeighting())
                .with(CommonWriterEntity::setOutputColumns,outputColumns)
                .build();

        return commonWriterEntity;
    }

    /**
     * Passes the rule's full-width, half-width and garbled flags and its input charset to the
     * filter. The ValidationCategory INVALID outcome feeds the fix transformer.
     */
    private static CommonWriterEntity createSpeciaCharacterJob(AnalysisJobHelper analysisJobHelper, SpeciaCharacterRule rule, String taskId, String historyId, String ds, String db, String tableName, List<String> pkColumn, String sourceComponentName, Datastore esDatastore, String writeToIndexName) {
        String inputColumn = rule.getInputColumn();
        analysisJobHelper.withSpeciaCharacterFilter(sourceComponentName, tableName, inputColumn, rule.getValidFullWidth(), rule.getValidHalfWidth(), rule.getValidGarbled(), rule.getInputCharset());
        String fixTransformerName = UUID.randomUUID().toString();
        analysisJobHelper.withFixTransformer(fixTransformerName, tableName,rule.getRuleId(),Lists.newArrayList(inputColumn));
        analysisJobHelper.withOutcome(sourceComponentName, ValidationCategory.INVALID, fixTransformerName);

        final MutableInputColumn<?>[] outputColumns = analysisJobHelper.transformerInputColumns(fixTransformerName);
        CommonWriterEntity commonWriterEntity=Builder.of(CommonWriterEntity::new)
                .with(CommonWriterEntity::setSchemaName,writeToIndexName)
                .with(CommonWriterEntity::setSourceTableName,tableName)
                .with(CommonWriterEntity::setSourceColumns,Lists.newArrayList(inputColumn))
                .with(CommonWriterEntity::setSourceTablePkColumn,pkColumn)
                .with(CommonWriterEntity::setTag,rule.getCheckComponent().getTag())
                .with(CommonWriterEntity::setRuleId,rule.getRuleId())
                .with(CommonWriterEntity::setRuleName,rule.getRuleName())
                .with(CommonWriterEntity::setWeighting,rule.getWeighting())
                .with(CommonWriterEntity::setOutputColumns,outputColumns)
                .build();

        return commonWriterEntity;
    }

    /**
     * Like the null check, splits the input column string, so the script receives several columns
     * and the writer entity lists them all. The rule's source code goes to the filter as it
     * stands.
     */
    private static CommonWriterEntity createGroovyJob(AnalysisJobHelper analysisJobHelper, GroovyRule rule, String taskId, String historyId, String ds, String db, String tableName, List<String> pkColumn, String sourceComponentName, Datastore esDatastore, String writeToIndexName) {
        String inputColumn = rule.getInputColumn();
        // The same split rules apply as in the null check: trailing empty parts are dropped and
        // spaces are kept.
        List<String> inputColumnNames= Lists.newArrayList(inputColumn.split(","));
        analysisJobHelper.withGroovyFilter(sourceComponentName, tableName, inputColumnNames, rule.getSourceCode());
        String fixTransformerName = UUID.randomUUID().toString();
        analysisJobHelper.withFixTransformer(fixTransformerName, tableName,rule.getRuleId(),inputColumnNames);
        analysisJobHelper.withOutcome(sourceComponentName, ValidationCategory.INVALID, fixTransformerName);

        final MutableInputColumn<?>[] outputColumns = analysisJobHelper.transformerInputColumns(fixTransformerName);
        CommonWriterEntity commonWriterEntity=Builder.of(CommonWriterEntity::new)
                .with(CommonWriterEntity::setSchemaName,writeToIndexName)
                .with(CommonWriterEntity::setSourceTableName,tableName)
                .with(CommonWriterEntity::setSourceColumns,inputColumnNames)
                .with(CommonWriterEntity::setSourceTablePkColumn,pkColumn)
                .with(CommonWriterEntity::setTag,rule.getCheckComponent().getTag())
                .with(CommonWriterEntity::setRuleId,rule.getRuleId())
                .with(CommonWriterEntity::setRuleName,rule.getRuleName())
                .with(CommonWriterEntity::setWeighting,rule.getWeighting())
                .with(CommonWriterEntity::setOutputColumns,outputColumns)
                .build();

        return commonWriterEntity;
    }

    /**
     * Mirrors the Groovy builder but connects the JavaScriptFilter's own INVALID category rather
     * than ValidationCategory.INVALID.
     */
    private static CommonWriterEntity createJavaScriptJob(AnalysisJobHelper analysisJobHelper, JavaScriptRule rule, String taskId, String historyId, String ds, String db, String tableName, List<String> pkColumn, String sourceComponentName, Datastore esDatastore, String writeToIndexName) {
        String inputColumn = rule.getInputColumn();
        List<String> inputColumnNames= Lists.newArrayList(inputColumn.split(","));
        analysisJobHelper.withJavaScriptFilter(sourceComponentName, tableName, inputColumnNames, rule.getSourceCode());
        String fixTransformerName = UUID.randomUUID().toString();
        analysisJobHelper.withFixTransformer(fixTransformerName, tableName,rule.getRuleId(),inputColumnNames);
        analysisJobHelper.withOutcome(sourceComponentName, JavaScriptFilter.Category.INVALID, fixTransformerName);

        final MutableInputColumn<?>[] outputColumns = analysisJobHelper.transformerInputColumns(fixTransformerName);
        CommonWriterEntity commonWriterEntity=Builder.of(CommonWriterEntity::new)
                .with(CommonWriterEntity::setSchemaName,writeToIndexName)
                .with(CommonWriterEntity::setSourceTableName,tableName)
                .with(CommonWriterEntity::setSourceColumns,inputColumnNames)
                .with(CommonWriterEntity::setSourceTablePkColumn,pkColumn)
                .with(CommonWriterEntity::setTag,rule.getCheckComponent().getTag())
                .with(CommonWriterEntity::setRuleId,rule.getRuleId())
                .with(CommonWriterEntity::setRuleName,rule.getRuleName())
                .with(CommonWriterEntity::setWeighting,rule.getWeighting())
                .with(CommonWriterEntity::setOutputColumns,outputColumns)
                .build();

        return commonWriterEntity;
    }

    /**
     * Reads no single input column. The filter gets the reference datastore, schema and table plus
     * the column pairs, while the fix transformer and writer entity use the primary key columns,
     * so a reported row is identified by its key.
     */
    private static CommonWriterEntity createRecordMissingJob(AnalysisJobHelper analysisJobHelper, RecordMissingRule rule, String taskId, String historyId, String ds, String db, String tableName, List<String> pkColumn,String sourceComponentName, Datastore esDatastore, String writeToIndexName) {
        analysisJobHelper.withRecordMissingFilter(sourceComponentName, rule.getReferenceDatastore(), rule.getReferenceSchemaName(), rule.getReferenceTableName(), tableName, rule.getInputColumns());
        String fixTransformerName = UUID.randomUUID().toString();
        // Lists.newArrayList copies pkColumn, so the transformer and the entity each get a list of
        // their own rather than the caller's.
        analysisJobHelper.withFixTransformer(fixTransformerName, tableName,rule.getRuleId(),Lists.newArrayList(pkColumn));
        analysisJobHelper.withOutcome(sourceComponentName, ValidationCategory.INVALID, fixTransformerName);

        final MutableInputColumn<?>[] outputColumns = analysisJobHelper.transformerInputColumns(fixTransformerName);
        CommonWriterEntity commonWriterEntity=Builder.of(CommonWriterEntity::new)
                .with(CommonWriterEntity::setSchemaName,writeToIndexName)
                .with(CommonWriterEntity::setSourceTableName,tableName)
                .with(CommonWriterEntity::setSourceColumns,Lists.newArrayList(pkColumn))
                .with(CommonWriterEntity::setSourceTablePkColumn,pkColumn)
                .with(CommonWriterEntity::setTag,rule.getCheckComponent().getTag())
                .with(CommonWriterEntity::setRuleId,rule.getRuleId())
                .with(CommonWriterEntity::setRuleName,rule.getRuleName())
                .with(CommonWriterEntity::setWeighting,rule.getWeighting())
                .with(CommonWriterEntity::setOutputColumns,outputColumns)
                .build();

        return commonWriterEntity;
    }

    /**
     * The filter gets the reference datastore, schema, table and column together with the source
     * table and input column; only the input column goes to the fix transformer and the entity.
     */
    private static CommonWriterEntity createReferentialIntegrityJob(AnalysisJobHelper analysisJobHelper, ReferentialIntegrityRule rule, String taskId, String historyId, String ds, String db, String tableName, List<String> pkColumn,String sourceComponentName, Datastore esDatastore, String writeToIndexName) {
        String inputColumn = rule.getInputColumn();
        // Passes rule.getInputColumn() directly; it is the same getter whose value was saved in
        // inputColumn above.
        analysisJobHelper.withReferentialIntegrityFilter(sourceComponentName, rule.getReferenceDatastore(), rule.getReferenceSchemaName(), rule.getReferenceTableName(),rule.getReferenceColumnName(),tableName, rule.getInputColumn());
        String fixTransformerName = UUID.randomUUID().toString();
        analysisJobHelper.withFixTransformer(fixTransformerName, tableName,rule.getRuleId(),Lists.newArrayList(inputColumn));
        analysisJobHelper.withOutcome(sourceComponentName, ValidationCategory.INVALID, fixTransformerName);

        final MutableInputColumn<?>[] outputColumns = analysisJobHelper.transformerInputColumns(fixTransformerName);
        CommonWriterEntity commonWriterEntity=Builder.of(CommonWriterEntity::new)
                .with(CommonWriterEntity::setSchemaName,writeToIndexName)
                .with(CommonWriterEntity::setSourceTableName,tableName)
                .with(CommonWriterEntity::setSourceColumns,Lists.newArrayList(inputColumn))
                .with(CommonWriterEntity::setSourceTablePkColumn,pkColumn)
                .with(CommonWriterEntity::setTag,rule.getCheckComponent().getTag())
                .with(CommonWriterEntity::setRuleId,rule.getRuleId())
                .with(CommonWriterEntity::setRuleName,rule.getRuleName())
                .with(CommonWriterEntity::setWeighting,rule.getWeighting())
                .with(CommonWriterEntity::setOutputColumns,outputColumns)
                .build();

        return commonWriterEntity;
    }

    /**
     * Splits the input column string and hands all resulting columns to the regex filter together
     * with rule.getPattern(). The INVALID validation outcome feeds the transformer.
     */
    private static CommonWriterEntity createNormativeJob(AnalysisJobHelper analysisJobHelper, NormativeRule rule, String taskId, String historyId, String ds, String db, String tableName, List<String> pkColumn,String sourceComponentName, Datastore esDatastore, String writeToIndexName) {
        String inputColumn = rule.getInputColumn();
        List<String> inputColumnNames= Lists.newArrayList(inputColumn.split(","));
        // Every split column is passed with the one pattern, and the writer entity records each
        // column separately.
        analysisJobHelper.withRegexFilter(sourceComponentName, tableName, inputColumnNames, rule.getPattern());
        String fixTransformerName = UUID.randomUUID().toString();
        analysisJobHelper.withFixTransformer(fixTransformerName, tableName,rule.getRuleId(),inputColumnNames);
        analysisJobHelper.withOutcome(sourceComponentName, ValidationCategory.INVALID, fixTransformerName);

        final MutableInputColumn<?>[] outputColumns = analysisJobHelper.transformerInputColumns(fixTransformerName);
        CommonWriterEntity commonWriterEntity=Builder.of(CommonWriterEntity::new)
                .with(CommonWriterEntity::setSchemaName,writeToIndexName)
                .with(CommonWriterEntity::setSourceTableName,tableName)
                .with(CommonWriterEntity::setSourceColumns,inputColumnNames)
                .with(CommonWriterEntity::setSourceTablePkColumn,pkColumn)
                .with(CommonWriterEntity::setTag,rule.getCheckComponent().getTag())
                .with(CommonWriterEntity::setRuleId,rule.getRuleId())
                .with(CommonWriterEntity::setRuleName,rule.getRuleName())
                .with(CommonWriterEntity::setWeighting,rule.getWeighting())
                .with(CommonWriterEntity::setOutputColumns,outputColumns)
                .build();

        return commonWriterEntity;
    }

    /**
     * Passes the rule's whole, Chinese, English, special-character and number settings, the
     * special-character pattern string, and the minimum and maximum lengths to the character
     * filter in this order. Only the input column goes to the transformer.
     */
    private static CommonWriterEntity createFormatStringJob(AnalysisJobHelper analysisJobHelper, CharacterRule rule, String taskId, String historyId, String ds, String db, String tableName, List<String> pkColumn,String sourceComponentName, Datastore esDatastore, String writeToIndexName) {
        String inputColumn = rule.getInputColumn();
        // The argument order must match withCharacterFilter's parameter order, since several of
        // these values may share a type and a swap would not be caught by the compiler.
        analysisJobHelper.withCharacterFilter(sourceComponentName, tableName, inputColumn,
                rule.getWhole(), rule.getChinese(), rule.getEnglish(),
                rule.getSpeciaCharacter(), rule.getSpeciaCharacterPatternStr(),
                rule.getNumber(),rule.getMinLength(),rule.getMaxLength());
        String fixTransformerName = UUID.randomUUID().toString();
        analysisJobHelper.withFixTransformer(fixTransformerName, tableName,rule.getRuleId(),Lists.newArrayList(inputColumn));
        analysisJobHelper.withOutcome(sourceComponentName, ValidationCategory.INVALID, fixTransformerName);

        final MutableInputColumn<?>[] outputColumns = analysisJobHelper.transformerInputColumns(fixTransformerName);
        CommonWriterEntity commonWriterEntity=Builder.of(CommonWriterEntity::new)
                .with(CommonWriterEntity::setSchemaName,writeToIndexName)
                .with(CommonWriterEntity::setSourceTableName,tableName)
                .with(CommonWriterEntity::setSourceColumns,Lists.newArrayList(inputColumn))
                .with(CommonWriterEntity::setSourceTablePkColumn,pkColumn)
                .with(CommonWriterEntity::setTag,rule.getCheckComponent().getTag())
                .with(CommonWriterEntity::setRuleId,rule.getRuleId())
                .with(CommonWriterEntity::setRuleName,rule.getRuleName())
                .with(CommonWriterEntity::setWeighting,rule.getWeighting())
                .with(CommonWriterEntity::setOutputColumns,outputColumns)
                .build();

        return commonWriterEntity;
    }

    /**
     * The numeric filter gets the rule's minimum length, maximum length and decimal length. The
     * INVALID validation outcome feeds the transformer.
     */
    private static CommonWriterEntity createFormatNumbericJob(AnalysisJobHelper analysisJobHelper, NumbericRule rule, String taskId, String historyId, String ds, String db, String tableName, List<String> pkColumn,String sourceComponentName, Datastore esDatastore, String writeToIndexName) {
        String inputColumn = rule.getInputColumn();
        analysisJobHelper.withNumbericFilter(sourceComponentName, tableName, inputColumn,
                rule.getMinLength(), rule.getMaxLength(), rule.getDecimalLength());
        String fixTransformerName = UUID.randomUUID().toString();
        analysisJobHelper.withFixTransformer(fixTransformerName, tableName,rule.getRuleId(),Lists.newArrayList(inputColumn));
        analysisJobHelper.withOutcome(sourceComponentName, ValidationCategory.INVALID, fixTransformerName);

        final MutableInputColumn<?>[] outputColumns = analysisJobHelper.transformerInputColumns(fixTransformerName);
        CommonWriterEntity commonWriterEntity=Builder.of(CommonWriterEntity::new)
                .with(CommonWriterEntity::setSchemaName,writeToIndexName)
                .with(CommonWriterEntity::setSourceTableName,tableName)
                .with(CommonWriterEntity::setSourceColumns,Lists.newArrayList(inputColumn))
                .with(CommonWriterEntity::setSourceTablePkColumn,pkColumn)
                .with(CommonWriterEntity::setTag,rule.getCheckComponent().getTag())
                .with(CommonWriterEntity::setRuleId,rule.getRuleId())
                .with(CommonWriterEntity::setRuleName,rule.getRuleName())
                .with(CommonWriterEntity::setWeighting,rule.getWeighting())
                .with(CommonWriterEntity::setOutputColumns,outputColumns)
                .build();

        return commonWriterEntity;
    }

    /**
     * The date filter takes only the source component name, table and column, with no format or
     * bounds from the rule.
     */
    private static CommonWriterEntity createFormatDateJob(AnalysisJobHelper analysisJobHelper, DateRule rule, String taskId, String historyId, String ds, String db, String tableName, List<String> pkColumn,String sourceComponentName, Datastore esDatastore, String writeToIndexName) {
        String inputColumn = rule.getInputColumn();
        analysisJobHelper.withDateFilter(sourceComponentName, tableName, inputColumn);
        String fixTransformerName = UUID.randomUUID().toString();
        analysisJobHelper.withFixTransformer(fixTransformerName, tableName,rule.getRuleId(),Lists.newArrayList(inputColumn));
        analysisJobHelper.withOutcome(sourceComponentName, ValidationCategory.INVALID, fixTransformerName);

        final MutableInputColumn<?>[] outputColumns = analysisJobHelper.transformerInputColumns(fixTransformerName);
        CommonWriterEntity commonWriterEntity=Builder.of(CommonWriterEntity::new)
                .with(CommonWriterEntity::setSchemaName,writeToIndexName)
                .with(CommonWriterEntity::setSourceTableName,tableName)
                .with(CommonWriterEntity::setSourceColumns,Lists.newArrayList(inputColumn))
                .with(CommonWriterEntity::setSourceTablePkColumn,pkColumn)
                .with(CommonWriterEntity::setTag,rule.getCheckComponent().getTag())
                .with(CommonWriterEntity::setRuleId,rule.getRuleId())
                .with(CommonWriterEntity::setRuleName,rule.getRuleName())
                .with(CommonWriterEntity::setWeighting,rule.getWeighting())
                .with(CommonWriterEntity::setOutputColumns,outputColumns)
                .build();

        return commonWriterEntity;
    }

    /**
     * Same shape as the date builder, using the time filter on one column.
     */
    private static CommonWriterEntity createFormatTimeJob(AnalysisJobHelper analysisJobHelper, TimeRule rule, String taskId, String historyId, String ds, String db, String tableName, List<String> pkColumn,String sourceComponentName, Datastore esDatastore, String writeToIndexName) {
        String inputColumn = rule.getInputColumn();
        analysisJobHelper.withTimeFilter(sourceComponentName, tableName, inputColumn);
        String fixTransformerName = UUID.randomUUID().toString();
        analysisJobHelper.withFixTransformer(fixTransformerName, tableName,rule.getRuleId(),Lists.newArrayList(inputColumn));
        analysisJobHelper.withOutcome(sourceComponentName, ValidationCategory.INVALID, fixTransformerName);

        final MutableInputColumn<?>[] outputColumns = analysisJobHelper.transformerInputColumns(fixTransformerName);
        CommonWriterEntity commonWriterEntity=Builder.of(CommonWriterEntity::new)
                .with(CommonWriterEntity::setSchemaName,writeToIndexName)
                .with(CommonWriterEntity::setSourceTableName,tableName)
                .with(CommonWriterEntity::setSourceColumns,Lists.newArrayList(inputColumn))
                .with(CommonWriterEntity::setSourceTablePkColumn,pkColumn)
                .with(CommonWriterEntity::setTag,rule.getCheckComponent().getTag())
                .with(CommonWriterEntity::setRuleId,rule.getRuleId())
                .with(CommonWriterEntity::setRuleName,rule.getRuleName())
                .with(CommonWriterEntity::setWeighting,rule.getWeighting())
                .with(CommonWriterEntity::setOutputColumns,outputColumns)
                .build();

        return commonWriterEntity;
    }

    /**
     * Same shape as the date and time builders, using the date-time filter on one column.
     */
    private static CommonWriterEntity createFormatDateTimeJob(AnalysisJobHelper analysisJobHelper, DateTimeRule rule, String taskId, String historyId, String ds, String db, String tableName, List<String> pkColumn,String sourceComponentName, Datastore esDatastore, String writeToIndexName) {
        String inputColumn = rule.getInputColumn();
        analysisJobHelper.withDateTimeFilter(sourceComponentName, tableName, inputColumn);
        String fixTransformerName = UUID.randomUUID().toString();
        analysisJobHelper.withFixTransformer(fixTransformerName, tableName,rule.getRuleId(),Lists.newArrayList(inputColumn));
        // As in every builder, withOutcome is called after withFixTransformer, with the same UUID
        // name, and before transformerInputColumns reads the output columns back.
        analysisJobHelper.withOutcome(sourceComponentName, ValidationCategory.INVALID, fixTransformerName);

        final MutableInputColumn<?>[] outputColumns = analysisJobHelper.transformerInputColumns(fixTransformerName);
        CommonWriterEntity commonWriterEntity=Builder.of(CommonWriterEntity::new)
                .with(CommonWriterEntity::setSchemaName,writeToIndexName)
                .with(CommonWriterEntity::setSourceTableName,tableName)
                .with(CommonWriterEntity::setSourceColumns,Lists.newArrayList(inputColumn))
                .with(CommonWriterEntity::setSourceTablePkColumn,pkColumn)
                .with(CommonWriterEntity::setTag,rule.getCheckComponent().getTag())
                .with(CommonWriterEntity::setRuleId,rule.getRuleId())
                .with(CommonWriterEntity::setRuleName,rule.getRuleName())
                .with(CommonWriterEntity::setWeighting,rule.getWeighting())
                .with(CommonWriterEntity::setOutputColumns,outputColumns)
                .build();

        return commonWriterEntity;
    }
}
