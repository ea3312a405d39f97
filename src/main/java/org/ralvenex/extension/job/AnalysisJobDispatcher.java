/*
 * Builds data-quality check jobs on an AnalysisJobHelper, one rule at a time. createUniquenessJob
 * starts a new helper with a datastore and source columns. createJob instead extends a helper the
 * caller passes in, choosing a private builder by comparing the rule's component string. Each
 * builder adds three things in order: a filter named componentName, an Elasticsearch insert that
 * gets targetIndex as its first argument, and an outcome that links the filter's failing
 * category(ies) to the insert by those two names. After the builder returns, a table-log entry is
 * recorded: the checked column followed by a parenthesised label for the check.
 */
package org.ralvenex.extension.job;

import java.io.IOException;

import org.apache.commons.lang3.tuple.Pair;
import org.ralvenex.beans.filter.DictionaryFilter;
import org.ralvenex.beans.filter.NullCheckFilter;
import org.ralvenex.beans.filter.RangeFilterCategory;
import org.ralvenex.beans.filter.ValidationCategory;
import org.ralvenex.beans.script.JavaScriptFilter;
import org.ralvenex.connection.Datastore;
import org.ralvenex.extension.constants.SupportedComponents;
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
import org.ralvenex.extension.entity.table.ReferentialIntegrityRule;
import org.ralvenex.extension.entity.table.SpeciaCharacterRule;
import org.ralvenex.extension.entity.table.StringLengthRangeRule;
import org.ralvenex.extension.entity.table.TimeRule;
import org.ralvenex.extension.entity.table.UniquenessCheckRule;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used to configure an {@code AnalysisJob}
 *  depending on what the TableRule is , as it checks the type of check component of the table,
 *  it will add that specific filter to the job. 
 *  
 *  For example:
 *  	If the check component is NullCheck, then adds:
 *  		a null check filter, an Elasticsearch insert and the outcome connecting them. 
 */
public class AnalysisJobDispatcher {

    /** 
     * ==========================
     * Class Level Attributes
     * ==========================
     */
	private static final Logger logger = LoggerFactory.getLogger(AnalysisJobDispatcher.class);
	
	
	
	/** 
	 * ==========================
	 * Dispatcher and Programme
	 * ==========================
	 */
	
	/**
	 * This method builds a job that checks the uniqueness of a column
     * 
     * @throws IOException 
     */
	public static AnalysisJobHelper createUniquenessJob(Datastore dataStore,TableRule rule, String taskId, 
    		String silverSchemaName, String silverTableName, String[] silverTableColumns, String pkColumn,
    		String componentName, Datastore esDatastore, String targetIndex) throws IOException {
		
		/* cast for specific type */
		UniquenessCheckRule uniquenessCheckRule = (UniquenessCheckRule) rule;
		// The uniqueness rule names one column, used three times: the unique filter checks it, the
		// Elasticsearch insert records it beside pkColumn, and the table log labels it.
		String inputColumn  = uniquenessCheckRule.getInputColumn();
		
		
		/* build job helper */
		AnalysisJobHelper uniquenessAnalysisJobHelper =  AnalysisJobHelper.build()
				.withDatastore(dataStore)
				.withSourceColumns(silverSchemaName, silverTableName, silverTableColumns)
				.withUniqueFilter(componentName, silverTableName, inputColumn)                            
		  		.withInsertIntoElasticSearch(targetIndex, esDatastore,silverTableName, targetIndex, 
		  				taskId, rule.getCheckComponent().getTag(), rule.getRuleId(), rule.getWeighting(), inputColumn, pkColumn)
		  		.withOutcome(componentName,ValidationCategory.INVALID, targetIndex);
		
		// The log entry joins the column and the uniqueness label with no separator, so column
		// "id" logs as "id(唯一)" under silverTableName.
		uniquenessAnalysisJobHelper.addTableLog( silverTableName, inputColumn + "(唯一)" );

		// Returns the helper built here, which already holds the datastore, source columns,
		// filter, insert, outcome and log entry. createJob, by contrast, returns nothing and
		// changes the helper it is given.
		return uniquenessAnalysisJobHelper;
	}
	
    
    /**
     * This method prepares 
     * the {@code AnalysisJob} with all components
     */
	public static void createJob(AnalysisJobHelper analysisJobHelper,TableRule rule, String taskId, String tableName, 
			String pkColumn, String componentName ,Datastore esDatastore, String targetIndex) {
		// The branches compare rule.getCheckComponent().getComponent() with each
		// SupportedComponents constant's component string, in this order. The first match wins, so
		// one call adds at most one filter, insert and outcome. The rule must be the concrete
		// subtype for its component. Otherwise the casts in the branch throw ClassCastException
		// before anything is added.
		if (SupportedComponents.NULL_CHECK.getComponent().equals(rule.getCheckComponent().getComponent())) {
            // The private builder adds its filter, insert and outcome to the shared helper first.
            // The log entry is added after it returns.
            createNullCheckJob(analysisJobHelper, (NullCheckRule) rule,taskId, tableName, pkColumn, componentName, esDatastore, targetIndex);
            // The column is read again through the same cast, so column "name" is logged as
            // "name(空值)" under tableName.
            analysisJobHelper.addTableLog( tableName, ((NullCheckRule) rule).getInputColumn() + "(空值)" );
        } else if (SupportedComponents.DICTIONARY.getComponent().equals(rule.getCheckComponent().getComponent())) {
        	// Every check component whose component string equals the dictionary one lands here
        	// and gets the same dictionary filter. The inner tests below only choose the log
        	// label.
        	createDictionaryJob(analysisJobHelper, (DictionaryRule) rule,taskId, tableName, pkColumn, componentName, esDatastore, targetIndex);
        	// These tests compare the whole check-component object with equals, not just its
        	// component string. This lets constants that share the dictionary component string get
        	// different labels.
        	if( SupportedComponents.STRING_RANGE.equals(rule.getCheckComponent()) ){
        		// Column "code" with this component logs as "code(字符范围)".
        		analysisJobHelper.addTableLog( tableName, ((DictionaryRule) rule).getInputColumn() + "(字符范围)" );
        	} else if ( SupportedComponents.LINK_TABLE.equals(rule.getCheckComponent()) ){
        		// Same dictionary filter, logged with the link-table label.
        		analysisJobHelper.addTableLog( tableName, ((DictionaryRule) rule).getInputColumn() + "(关联表)" );
        	} else if ( SupportedComponents.STANDARD_FORMAT_CODE.equals(rule.getCheckComponent()) ){
        		// Same dictionary filter, logged with the standard-code label.
        		analysisJobHelper.addTableLog( tableName, ((DictionaryRule) rule).getInputColumn() + "(标准-代码)" );
        	} else {
        		// Any other component matching the dictionary string falls through to the plain
        		// dictionary label, including DICTIONARY itself.
        		analysisJobHelper.addTableLog( tableName, ((DictionaryRule) rule).getInputColumn() + "(字典)" );
        	}
        } else if (SupportedComponents.DATE_RANGE.getComponent().equals(rule.getCheckComponent().getComponent())) {
        	// The date-range builder routes two categories to one insert, unlike most branches.
        	// The log entry still names a single column.
        	createDateRangeJob(analysisJobHelper, (DateRangeRule) rule, taskId, tableName, pkColumn, componentName, esDatastore, targetIndex);
        	// Column "born" logs as "born(日期范围)".
        	analysisJobHelper.addTableLog( tableName, ((DateRangeRule) rule).getInputColumn() + "(日期范围)" );
        } else if (SupportedComponents.NUMBER_RANGE.getComponent().equals(rule.getCheckComponent().getComponent())) {
        	// Dispatches to the number-range builder, which uses the rule's lowest and highest
        	// values as bounds.
        	createNumberRangeJob(analysisJobHelper, (NumberRangeRule) rule, taskId, tableName, pkColumn, componentName, esDatastore, targetIndex);
        	// Logged with the numeric-range label after the builder returns.
        	analysisJobHelper.addTableLog( tableName, ((NumberRangeRule) rule).getInputColumn() + "(数值范围)" );
        } else if (SupportedComponents.STRING_LENGTH_RANGE.getComponent().equals(rule.getCheckComponent().getComponent())) {
        	// Dispatches to the string-length builder, which uses minimum and maximum length
        	// instead of value bounds.
        	createStringLengthRangeJob(analysisJobHelper, (StringLengthRangeRule) rule,taskId, tableName, pkColumn, componentName, esDatastore, targetIndex);
        	// Logged with the string-length-range label.
        	analysisJobHelper.addTableLog( tableName, ((StringLengthRangeRule) rule).getInputColumn() + "(字符长度范围)" );
        } else if (SupportedComponents.SPECIA_CHARACTER.getComponent().equals(rule.getCheckComponent().getComponent())) {
        	// Dispatches to the special-character builder. It passes four settings from the rule
        	// to the filter: three validity flags and an input charset.
        	createSpeciaCharacterJob(analysisJobHelper, (SpeciaCharacterRule) rule, taskId, tableName, pkColumn, componentName, esDatastore, targetIndex);
        	// Logged with the special-character label.
        	analysisJobHelper.addTableLog( tableName, ((SpeciaCharacterRule) rule).getInputColumn() + "(特殊字符)" );
        } else if (SupportedComponents.GROOVY.getComponent().equals(rule.getCheckComponent().getComponent())) {
        	// Dispatches to the Groovy builder, which hands the rule's source code to the filter.
        	createGroovyJob(analysisJobHelper, (GroovyRule) rule, taskId, tableName,pkColumn, componentName, esDatastore, targetIndex);
        	// The label here is plain ASCII, so column "x" logs as "x(Groovy)".
        	analysisJobHelper.addTableLog( tableName, ((GroovyRule) rule).getInputColumn() + "(Groovy)" );
        } else if (SupportedComponents.JAVA_SCRIPT.getComponent().equals(rule.getCheckComponent().getComponent())) {
        	// Dispatches to the JavaScript builder. Its outcome uses the filter's own category
        	// type rather than ValidationCategory.
        	createJavaScriptJob(analysisJobHelper, (JavaScriptRule) rule, taskId, tableName, pkColumn, componentName, esDatastore, targetIndex);
        	// Logged as column followed by "(JavaScript)".
        	analysisJobHelper.addTableLog( tableName, ((JavaScriptRule) rule).getInputColumn() + "(JavaScript)" );
        } else if (SupportedComponents.RECORD_MISSING.getComponent().equals(rule.getCheckComponent().getComponent())) {
        	// The record-missing rule carries a list of column pairs rather than one input column.
        	// The cast is kept in a local so the loop below can read that list.
        	RecordMissingRule recordMissingRule = (RecordMissingRule)rule;
        	// For this rule the insert receives pkColumn in both column positions, because the
        	// rule has no single input column to record. The filter compares tableName against the
        	// reference datastore, schema and table held by the rule.
        	createRecordMissingJob(analysisJobHelper, recordMissingRule,taskId, tableName, pkColumn, componentName, esDatastore, targetIndex);
        	// Builds a comma-joined list of the left-hand column names for the log entry.
        	StringBuilder builder = new StringBuilder();
        	// Only each pair's left value is logged. For pairs (a, x) and (b, y) the builder holds
        	// "a,b," after the loop.
        	for( Pair<String, String> inputColumn : recordMissingRule.getInputColumns() ){
        		// Every name is followed by a comma, including the last, so one trailing comma
        		// must be removed.
        		builder.append( inputColumn.getLeft() ).append(",");
        	}
        	// Drops the trailing comma, turning "a,b," into "a,b". The list must hold at least one
        	// pair: with none the length is 0, and setLength(-1) throws IndexOutOfBoundsException
        	// after the filter has already been added.
        	builder.setLength(builder.length() - 1);
        	
        	// For the pairs above the log reads "a,b(记录缺失)".
        	analysisJobHelper.addTableLog( tableName, builder.toString() + "(记录缺失)" );
        } else if (SupportedComponents.REFERENTIAL_INTEGRITY.getComponent().equals(rule.getCheckComponent().getComponent())) {
        	// Dispatches to the referential-integrity builder. It looks up the input column in the
        	// reference column of another datastore.
        	createReferentialIntegrityJob(analysisJobHelper, (ReferentialIntegrityRule) rule, taskId, tableName, pkColumn, componentName, esDatastore, targetIndex);
        	// Logged with the referential-integrity label.
        	analysisJobHelper.addTableLog( tableName, ((ReferentialIntegrityRule) rule).getInputColumn() + "(引用完整)" );
        } else if (SupportedComponents.NORMATIVE.getComponent().equals(rule.getCheckComponent().getComponent())) {
        	// Dispatches to the regex builder, which passes the rule's pattern to the filter.
        	createNormativeJob(analysisJobHelper, (NormativeRule) rule, taskId, tableName, pkColumn, componentName, esDatastore, targetIndex);
        	// Logged with the regular-expression label.
        	analysisJobHelper.addTableLog( tableName, ((NormativeRule) rule).getInputColumn() + "(正则表达式)" );
        } else if(SupportedComponents.STANDARD_FORMAT_STRING.getComponent().equals(rule.getCheckComponent().getComponent())){
        	// The standard-string format check uses CharacterRule. Its builder passes length
        	// limits and several character-class settings.
        	createFormatStringJob(analysisJobHelper, (CharacterRule)rule, taskId, tableName, pkColumn, componentName, esDatastore, targetIndex);
        	// Logged with the standard-string label.
        	analysisJobHelper.addTableLog( tableName, ((CharacterRule) rule).getInputColumn() + "(标准-字符)" );
        } else if(SupportedComponents.STANDARD_FORMAT_NUMBERIC.getComponent().equals(rule.getCheckComponent().getComponent())){
        	// The standard-numeric format check uses NumbericRule, passing minimum, maximum and
        	// decimal lengths.
        	createFormatNumbericJob(analysisJobHelper,(NumbericRule)rule,taskId,tableName,pkColumn,componentName,esDatastore,targetIndex);
        	// Logged with the standard-numeric label.
        	analysisJobHelper.addTableLog( tableName, ((NumbericRule) rule).getInputColumn() + "(标准-数值)" );
        } else if(SupportedComponents.STANDARD_FORMAT_DATE.getComponent().equals(rule.getCheckComponent().getComponent())){
        	// The standard-date format check passes only the column. No format setting from the
        	// rule reaches the filter here.
        	createFormatDateJob(analysisJobHelper,(DateRule)rule,taskId,tableName,pkColumn,componentName,esDatastore,targetIndex);
        	// Logged with the standard-date label.
        	analysisJobHelper.addTableLog( tableName, ((DateRule) rule).getInputColumn() + "(标准-日期)" );
        } else if(SupportedComponents.STANDARD_FORMAT_TIME.getComponent().equals(rule.getCheckComponent().getComponent())){
        	// The standard-time format check, built the same way as the date check.
        	createFormatTimeJob(analysisJobHelper,(TimeRule)rule,taskId,tableName,pkColumn,componentName,esDatastore,targetIndex);
        	// Logged with the standard-time label.
        	analysisJobHelper.addTableLog( tableName, ((TimeRule) rule).getInputColumn() + "(标准-时间)" );
        } else if(SupportedComponents.STANDARD_FORMAT_DATE_TIME.getComponent().equals(rule.getCheckComponent().getComponent())){
        	// The standard date-time format check, built the same way as the date check.
        	createFormatDateTimeJob(analysisJobHelper,(DateTimeRule)rule,taskId,tableName,pkColumn,componentName,esDatastore,targetIndex);
        	// Logged with the standard date-time label.
        	analysisJobHelper.addTableLog( tableName, ((DateTimeRule) rule).getInputColumn() + "(标准-日期时间)" );
        } else {
            // No component matched, so the helper is left unchanged: no filter, insert, outcome or
            // log entry. The caller only learns of this through the warning.
            if (logger.isWarnEnabled()) {
                // The isWarnEnabled guard skips the getLabel call when warnings are off.
                logger.warn("Component [{}] don't supported.", rule.getCheckComponent().getLabel());
            }
        }
    }
	
	
	/** 
	 * ==========================
	 * 创建数据规则检查 作业
	 * ==========================
	 */

	/**
	 * create data profiling job for checkComponent of "创建空值规则"
	 */
	private static void createNullCheckJob(AnalysisJobHelper analysisJobHelper, NullCheckRule rule, 
	        String taskId, String tableName, String pkColumn, String componentName, 
	        Datastore esDatastore, String targetIndex) {
        
        // When getConsiderEmptyStringAsNull is true, the filter can also count empty strings as
        // null. Only the NULL category is routed to the insert, so non-null rows are not recorded.
        String inputColumn = rule.getInputColumn();
		// add NullCheckFilter
	    analysisJobHelper.withNullCheckFilter( componentName, tableName, 
                inputColumn, rule.getConsiderEmptyStringAsNull() );
		
        // add Elasticsearch insert
	  	analysisJobHelper.withInsertIntoElasticSearch(targetIndex, esDatastore,tableName, targetIndex, 
	  			taskId, rule.getCheckComponent().getTag(), rule.getRuleId(), rule.getWeighting(), inputColumn, pkColumn);

	  	// connect
	  	analysisJobHelper.withOutcome(componentName,NullCheckFilter.NullCheckCategory.NULL, targetIndex);
	}
	

	/**
	 * create data profiling job for checkComponent of "字典规则"
	 */
	@SuppressWarnings("deprecation")
	private static void createDictionaryJob(AnalysisJobHelper analysisJobHelper, DictionaryRule rule, 
	        String taskId, String tableName, String pkColumn, String componentName, 
	        Datastore esDatastore, String targetIndex) {
	    
        // The insert and outcome reuse componentName and targetIndex, so the filter and insert added
        // here must be named by those same values for withOutcome to connect them.
        String inputColumn = rule.getInputColumn();
	    // add DictionaryFilter
	    analysisJobHelper.withDictionaryFilter( componentName, tableName, 
	            inputColumn, rule.getDictionary() );
	    
        // add Elasticsearch insert
	  	analysisJobHelper.withInsertIntoElasticSearch(targetIndex, esDatastore,tableName, targetIndex, 
	  			taskId, rule.getCheckComponent().getTag(), rule.getRuleId(), rule.getWeighting(), inputColumn, pkColumn);
	  	
	  	// connect
	  	analysisJobHelper.withOutcome( componentName, DictionaryFilter.Category.INVALID, targetIndex);
	}
	

	/**
	 * create data profiling job for checkComponent of "日期范围规则"
	 */
	@SuppressWarnings("deprecation")
    private static void createDateRangeJob(AnalysisJobHelper analysisJobHelper, DateRangeRule rule, 
	        String taskId, String tableName, String pkColumn, String componentName, 
	        Datastore esDatastore, String targetIndex) {
	    
        // Both LOWER and HIGHER are routed to the same insert through withOutcomes. Rows falling
        // below or above the rule's date bounds therefore end up in one index with the same tag,
        // rule id and weighting.
        String inputColumn = rule.getInputColumn();
	    // add date range filter
	    analysisJobHelper.withDateRangeFilter( componentName, tableName, 
	            inputColumn, rule.getLowestValue(), rule.getHighestValue() );
	    
        // add Elasticsearch insert
	  	analysisJobHelper.withInsertIntoElasticSearch(targetIndex, esDatastore,tableName, targetIndex, 
	  			taskId, rule.getCheckComponent().getTag(), rule.getRuleId(), rule.getWeighting(), inputColumn, pkColumn);
	  	
	  	// connect
	  	analysisJobHelper.withOutcomes( componentName, RangeFilterCategory.LOWER, 
	              RangeFilterCategory.HIGHER, targetIndex );
	}
	

	/**
	 * create data profiling job for checkComponent of "数值范围规则"
	 */
	@SuppressWarnings("deprecation")
    private static void createNumberRangeJob(AnalysisJobHelper analysisJobHelper, NumberRangeRule rule, 
	        String taskId, String tableName, String pkColumn, String componentName, 
	        Datastore esDatastore, String targetIndex) {

        // Same pattern as the date range, with numeric bounds: the LOWER and HIGHER categories go
        // to one insert, and in-range rows are not recorded.
        String inputColumn = rule.getInputColumn();
	    // add number range filter
        analysisJobHelper.withNumberRangeFilter( componentName, tableName, 
	            inputColumn, rule.getLowestValue(), rule.getHighestValue());
	    
        // add Elasticsearch insert
	  	analysisJobHelper.withInsertIntoElasticSearch(targetIndex, esDatastore,tableName, targetIndex, 
	  			taskId, rule.getCheckComponent().getTag(), rule.getRuleId(), rule.getWeighting(), inputColumn, pkColumn);
	  	
	  	// connect
	  	analysisJobHelper.withOutcomes( componentName, RangeFilterCategory.LOWER, 
	              RangeFilterCategory.HIGHER, targetIndex );
	}

	
	/**
	 * create data profiling job for checkComponent of "字符长度范围规则"
	 */
	@SuppressWarnings("deprecation")
    private static void createStringLengthRangeJob(AnalysisJobHelper analysisJobHelper, StringLengthRangeRule rule, 
	        String taskId, String tableName, String pkColumn, String componentName, 
	        Datastore esDatastore, String targetIndex) {

        // The minimum and maximum length become the range. Too-short and too-long values both
        // reach the same insert through the LOWER and HIGHER outcomes.
        String inputColumn = rule.getInputColumn();
	    // add string length range filter
        analysisJobHelper.withStringLengthRangeFilter( componentName, tableName, 
	            inputColumn, rule.getMinimumLength(), rule.getMaximumLength());
        
        // add Elasticsearch insert
	  	analysisJobHelper.withInsertIntoElasticSearch(targetIndex, esDatastore,tableName, targetIndex, 
	  			taskId, rule.getCheckComponent().getTag(), rule.getRuleId(), rule.getWeighting(), inputColumn, pkColumn);
	  	
	  	// connect
	  	analysisJobHelper.withOutcomes( componentName, RangeFilterCategory.LOWER, 
	              RangeFilterCategory.HIGHER, targetIndex );
	}
	
	/**
	 * create data profiling job for checkComponent of "特殊字符规则"
	 */
	@SuppressWarnings("deprecation")
    private static void createSpeciaCharacterJob(AnalysisJobHelper analysisJobHelper, SpeciaCharacterRule rule, 
	    	String taskId, String tableName, String pkColumn, String componentName, 
	        Datastore esDatastore, String targetIndex) {
		// The validity flags and charset are passed through unchanged. The filter decides which
		// characters fail, and only its INVALID category is recorded.
		String inputColumn = rule.getInputColumn();
        // add special character filter
	    analysisJobHelper.withSpeciaCharacterFilter( componentName, tableName, inputColumn, rule.getValidFullWidth(),
	    		rule.getValidHalfWidth(),rule.getValidGarbled(),rule.getInputCharset() );
	    
	    // add Elasticsearch insert
	  	analysisJobHelper.withInsertIntoElasticSearch(targetIndex, esDatastore,tableName, targetIndex, 
	  			taskId, rule.getCheckComponent().getTag(), rule.getRuleId(), rule.getWeighting(), inputColumn, pkColumn);
	  	
	  	// connect
	  	analysisJobHelper.withOutcome( componentName, ValidationCategory.INVALID, targetIndex);
	}
	
	
	/**
	 * create data profiling job for checkComponent of "groovy表达式规则"
	 */
	@SuppressWarnings("deprecation")
	private static void createGroovyJob(AnalysisJobHelper analysisJobHelper, GroovyRule rule, String taskId, 
			String tableName, String pkColumn, String componentName ,Datastore esDatastore, String targetIndex) {
		
		
		// The rule's source code runs inside the filter against the input column. Rows it reports
		// INVALID are inserted with the column and pkColumn.
		String inputColumn = rule.getInputColumn();
        // add GroovyFilter
	    analysisJobHelper.withGroovyFilter( componentName, tableName, inputColumn, rule.getSourceCode());
	    
	    // add Elasticsearch insert
	  	analysisJobHelper.withInsertIntoElasticSearch(targetIndex, esDatastore,tableName, targetIndex, 
	  			taskId, rule.getCheckComponent().getTag(), rule.getRuleId(), rule.getWeighting(), inputColumn, pkColumn);
	  	
	  	// connect
	  	analysisJobHelper.withOutcome( componentName, ValidationCategory.INVALID, targetIndex);
	}
	

	/**
	 * create data profiling job for checkComponent of "JavaScript表达式规则"
	 */
    @SuppressWarnings("deprecation")
	private static void createJavaScriptJob(AnalysisJobHelper analysisJobHelper, JavaScriptRule rule,
			String taskId, String tableName, String pkColumn, String componentName ,Datastore esDatastore, String targetIndex) {
		
		// The outcome category must belong to the filter just added. That is why this builder uses
		// JavaScriptFilter.Category.INVALID where other builders use ValidationCategory.INVALID.
		String inputColumn = rule.getInputColumn();
        // add JavaScriptFilter
	    analysisJobHelper.withJavaScriptFilter( componentName, tableName, inputColumn, rule.getSourceCode());
	    
	    // add Elasticsearch insert
	  	analysisJobHelper.withInsertIntoElasticSearch(targetIndex, esDatastore,tableName, targetIndex, 
	  			taskId, rule.getCheckComponent().getTag(), rule.getRuleId(), rule.getWeighting(), inputColumn, pkColumn);
	  	
	  	// connect
	  	analysisJobHelper.withOutcome( componentName, JavaScriptFilter.Category.INVALID, targetIndex);
	  	
	}


    /**
     * create data profiling job for checkComponent of "记录缺失规则"
     */
    private static void createRecordMissingJob(AnalysisJobHelper analysisJobHelper, RecordMissingRule rule, String taskId, 
			String tableName, String pkColumn, String componentName ,Datastore esDatastore, String targetIndex) {
		
        // add RecordMissingFilter
	    analysisJobHelper.withRecordMissingFilter(componentName, rule.getReferenceDatastore(), 
	            rule.getReferenceSchemaName(), rule.getReferenceTableName(), 
	            tableName, rule.getInputColumns());
	    
        // add Elasticsearch insert
	  	analysisJobHelper.withInsertIntoElasticSearch(targetIndex, esDatastore,tableName, targetIndex, 
	  			taskId, rule.getCheckComponent().getTag(), rule.getRuleId(), rule.getWeighting(), pkColumn, pkColumn);

	  	// connect
        analysisJobHelper.withOutcome(componentName,ValidationCategory.INVALID, targetIndex);
	}
    
    
	/**
	 * create data profiling job for checkComponent of "引用一致完整规则"
	 */
	@SuppressWarnings("deprecation")
	private static void createReferentialIntegrityJob(AnalysisJobHelper analysisJobHelper, 
	        ReferentialIntegrityRule rule, String taskId, String tableName, 
	        String pkColumn, String componentName, Datastore esDatastore, String targetIndex) {
		
		// The filter reads rule.getInputColumn() again rather than this local. Both hold the same
		// value, which the insert also records next to pkColumn.
		String inputColumn = rule.getInputColumn();	
    	// add ReferentialIntegrityFilter
	    analysisJobHelper.withReferentialIntegrityFilter( componentName, rule.getReferenceDatastore(), 
	            rule.getReferenceSchemaName(), rule.getReferenceTableName(), rule.getReferenceColumnName(), 
	            tableName, rule.getInputColumn() );
	  	// add Elasticsearch insert
	  	analysisJobHelper.withInsertIntoElasticSearch(targetIndex, esDatastore,tableName, targetIndex, 
	  			taskId, rule.getCheckComponent().getTag(), rule.getRuleId(), rule.getWeighting(), inputColumn, pkColumn);
	  						
	  	// connect
	  	analysisJobHelper.withOutcome( componentName, ValidationCategory.INVALID, targetIndex);
	}
	

	/**
	 * create data profiling job for checkComponent of "正则表达式规则"
	 */
	@SuppressWarnings("deprecation")
	private static void createNormativeJob(AnalysisJobHelper analysisJobHelper, NormativeRule rule, String taskId, 
			String tableName, String pkColumn, String componentName ,Datastore esDatastore, String targetIndex) {

		
		// The rule's pattern goes to the regex filter unchanged. Values the filter marks INVALID
		// are recorded under the regular-expression tag.
		String inputColumn = rule.getInputColumn();
        // add regex filter
	    analysisJobHelper.withRegexFilter( componentName, tableName, 
	            inputColumn, rule.getPattern() );
	    
	    // add Elasticsearch insert
	  	analysisJobHelper.withInsertIntoElasticSearch(targetIndex, esDatastore,tableName, targetIndex, 
	  			taskId, rule.getCheckComponent().getTag(), rule.getRuleId(), rule.getWeighting(), inputColumn, pkColumn);
	  	
	  	// connect
	  	analysisJobHelper.withOutcome( componentName, ValidationCategory.INVALID, targetIndex);
		
	}
	
    /**
     * 字符格式检查
     */
    @SuppressWarnings("deprecation")
    private static void createFormatStringJob(AnalysisJobHelper analysisJobHelper, CharacterRule rule, String taskId, 
            String tableName, String pkColumn, String componentName ,Datastore esDatastore, String targetIndex) {

        // The character filter gets a whole-value flag, Chinese, English, special-character and
        // number settings, a special-character pattern string, and minimum and maximum length, in
        // that order. Swapping positions would change what the filter checks.
        String inputColumn = rule.getInputColumn();
        // add character filter
        analysisJobHelper.withCharacterFilter( componentName, tableName, 
                inputColumn, rule.getWhole(), rule.getChinese(), 
                rule.getEnglish(), rule.getSpeciaCharacter(),rule.getSpeciaCharacterPatternStr(), 
                rule.getNumber(), rule.getMinLength(), rule.getMaxLength());
        
        // add Elasticsearch insert
        analysisJobHelper.withInsertIntoElasticSearch(targetIndex, esDatastore,tableName, targetIndex, 
                taskId, rule.getCheckComponent().getTag(), rule.getRuleId(), rule.getWeighting(), inputColumn, pkColumn);
        
        // connect
        analysisJobHelper.withOutcome( componentName, ValidationCategory.INVALID, targetIndex);
    }
    
    /*
     * 数值格式检查
     */
    @SuppressWarnings("deprecation")
    private static void createFormatNumbericJob(AnalysisJobHelper analysisJobHelper, NumbericRule rule, String taskId, 
            String tableName, String pkColumn, String componentName ,Datastore esDatastore, String targetIndex) {
        
        // The numeric format filter takes minimum length, maximum length and decimal length in
        // that order. Only the INVALID category is routed to the insert.
        String inputColumn = rule.getInputColumn();
        // add numeric filter
        analysisJobHelper.withNumbericFilter( componentName, tableName, 
                inputColumn, rule.getMinLength(),
                rule.getMaxLength(), rule.getDecimalLength());
        
        // add Elasticsearch insert
        analysisJobHelper.withInsertIntoElasticSearch(targetIndex, esDatastore,tableName, targetIndex, 
                taskId, rule.getCheckComponent().getTag(), rule.getRuleId(), rule.getWeighting(), inputColumn, pkColumn);
        
        // connect
        analysisJobHelper.withOutcome( componentName, ValidationCategory.INVALID, targetIndex);
            
    }
    
    /*
     * 日期格式检查
     */
    @SuppressWarnings("deprecation")
    private static void createFormatDateJob(AnalysisJobHelper analysisJobHelper, DateRule rule, String taskId, 
            String tableName, String pkColumn, String componentName ,Datastore esDatastore, String targetIndex) {
        
        // The date filter is given only the column, so any format it applies comes from the filter
        // itself, not from DateRule.
        String inputColumn = rule.getInputColumn();
        // add date filter
        analysisJobHelper.withDateFilter(componentName, tableName, 
                inputColumn);
        
        // add Elasticsearch insert
        analysisJobHelper.withInsertIntoElasticSearch(targetIndex, esDatastore,tableName, targetIndex, 
                taskId, rule.getCheckComponent().getTag(), rule.getRuleId(), rule.getWeighting(), inputColumn, pkColumn);
        
        // connect
        analysisJobHelper.withOutcome( componentName, ValidationCategory.INVALID, targetIndex);
            
    }
    
    /*
     * 时间格式检查
     */
    @SuppressWarnings("deprecation")
    private static void createFormatTimeJob(AnalysisJobHelper analysisJobHelper, TimeRule rule, String taskId, 
            String tableName, String pkColumn, String componentName ,Datastore esDatastore, String targetIndex) {
        
        // Like the date check, the time filter takes only the column name, and only its INVALID
        // rows are recorded.
        String inputColumn = rule.getInputColumn();
        // add time filter
        analysisJobHelper.withTimeFilter(componentName, tableName, 
                inputColumn);
        
        // add Elasticsearch insert
        analysisJobHelper.withInsertIntoElasticSearch(targetIndex, esDatastore,tableName, targetIndex, 
                taskId, rule.getCheckComponent().getTag(), rule.getRuleId(), rule.getWeighting(), inputColumn, pkColumn);
        
        // connect
        analysisJobHelper.withOutcome( componentName, ValidationCategory.INVALID, targetIndex);
            
    }
    
    /*
     * 日期时间格式检查
     */
    @SuppressWarnings("deprecation")
    private static void createFormatDateTimeJob(AnalysisJobHelper analysisJobHelper, DateTimeRule rule, String taskId, 
            String tableName, String pkColumn, String componentName ,Datastore esDatastore, String targetIndex) {
        
        // The date-time filter also takes only the column. It follows the same filter, insert,
        // outcome order, so the outcome can reach both names it links.
        String inputColumn = rule.getInputColumn();
        // add date time filter
        analysisJobHelper.withDateTimeFilter(componentName, tableName, 
                inputColumn);
        
        // add Elasticsearch insert
        analysisJobHelper.withInsertIntoElasticSearch(targetIndex, esDatastore,tableName, targetIndex, 
                taskId, rule.getCheckComponent().getTag(), rule.getRuleId(), rule.getWeighting(), inputColumn, pkColumn);
        
        // connect
        analysisJobHelper.withOutcome( componentName, ValidationCategory.INVALID, targetIndex);
            
    }
    
    
    
}
