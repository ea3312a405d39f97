/*
 * Decides whether a column's values are unique by rewriting the data query rather than testing
 * individual rows. categorize returns null for every row, and isOptimizable accepts every
 * category. optimizeQuery builds a subquery that groups the table by the column and keeps groups
 * by count, aliases it "outSubQuery", and replaces the query's FROM clause with a RIGHT join from
 * the original first FROM item to that subquery on the column.
 */
package org.ralvenex.extension.filter;

import javax.inject.Named;

import org.apache.metamodel.query.FilterItem;
import org.apache.metamodel.query.FromItem;
import org.apache.metamodel.query.JoinType;
import org.apache.metamodel.query.OperatorType;
import org.apache.metamodel.query.Query;
import org.apache.metamodel.query.SelectItem;
import org.apache.metamodel.schema.Column;
import org.ralvenex.api.Alias;
import org.ralvenex.api.Categorized;
import org.ralvenex.api.Configured;
import org.ralvenex.api.Description;
import org.ralvenex.api.Distributed;
import org.ralvenex.api.HasLabelAdvice;
import org.ralvenex.api.InputColumn;
import org.ralvenex.api.InputRow;
import org.ralvenex.api.QueryOptimizedFilter;
import org.ralvenex.beans.filter.ValidationCategory;
import org.ralvenex.components.categories.FilterCategory;

@Named("Unique filter")
@Description("Unique filter")
@Categorized(FilterCategory.class)
@Distributed(false)
public class UniqueFilter implements QueryOptimizedFilter<ValidationCategory>, HasLabelAdvice {

  /**
   * Must be backed by a physical column before optimizeQuery, which dereferences getPhysicalColumn
   * and its table.
   */
  @Configured @Alias("Column") @Description("unique key cloumn") InputColumn<?> inputColumn;

  public UniqueFilter() {}

  public UniqueFilter(InputColumn<?> inputColumn) {
    this.inputColumn = inputColumn;
  }

  @Override
  public String getSuggestedLabel() {
    if (inputColumn == null) {
      return null;
    }
    return inputColumn.getName() + " is unique";
  }

  @Override
  public ValidationCategory categorize(InputRow inputRow) {
    return null;
  }


  @Override
  public boolean isOptimizable(ValidationCategory category) {
    return true;
  }

  @Override
  public Query optimizeQuery(Query query, ValidationCategory category) {
    Column inputPhysicalColumn = inputColumn.getPhysicalColumn();
    Query subQuery = createSubQuery(category, inputPhysicalColumn);

    FromItem fromItem = new FromItem(subQuery);
    String subQueryAlias = "outSubQuery";
    fromItem.setAlias(subQueryAlias);

    // get formItem in query
    FromItem oldFrom = query.getFromClause().getItems().get(0);
    query.getFromClause().removeItems();

    // The outer query must already select this column; its select item is the left side of the
    // join condition.
    SelectItem leftOn = query.getSelectClause().getSelectItem(inputPhysicalColumn);
    SelectItem rightOn =
        new SelectItem(
            subQueryAlias + "." + inputPhysicalColumn.getName(), subQuery.getSelectClause().getItem(0).getAlias());

    // A RIGHT join keeps every subquery row, that is, each value passing HAVING; outer rows whose
    // value is not among them drop out.
    FromItem newFromItem =
        new FromItem(JoinType.RIGHT, oldFrom, fromItem, new SelectItem[] {leftOn}, new SelectItem[] {rightOn});

    query.from(newFromItem);

    return query;
  }

  private Query createSubQuery(ValidationCategory category, Column inputPhysicalColumn) {
    Query subQuery = new Query();
    String subQueryAlias = "innerSubQuery";
    String columnStr = subQueryAlias + "." + inputPhysicalColumn.getName();
    String columnAlias = "innerSubQueryField";

    SelectItem selectItem = new SelectItem(columnStr, columnAlias);
    subQuery.select(selectItem);
    subQuery.from(inputPhysicalColumn.getTable(), subQueryAlias);

    // Grouping by the alias yields one row per distinct column value.
    subQuery.groupBy(columnAlias);

    // Example: for values a, a, b, INVALID keeps a (count 2, non-null) and VALID keeps b (count
    // 1).
    if (category == ValidationCategory.INVALID) {
      subQuery.having(new FilterItem(selectItem, OperatorType.DIFFERENT_FROM, null));
      subQuery.having("count(*) > 1");
    } else {
      subQuery.having("count(*) = 1");
    }

    return subQuery;
  }
}
