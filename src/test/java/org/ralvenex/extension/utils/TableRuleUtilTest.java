/*
 * Checks TableRuleUtil.createFromRuleId, which returns the id of an earlier equal rule on the same
 * table, or null when the rule is new. All calls share one fromRuleId map, so each result depends
 * on the calls before it and the order of calls matters. The cases show that column order and
 * dictionary value order do not count, while a different option or table does.
 */
package org.ralvenex.extension.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.ralvenex.extension.constants.SupportedComponents;
import org.ralvenex.extension.datastore.NormalDictionary;
import org.ralvenex.extension.datastore.NullDatastore;
import org.ralvenex.extension.datastore.ReferenceDictionary;
import org.ralvenex.extension.entity.TableJobEntity;
import org.ralvenex.extension.entity.TableRule;
import org.ralvenex.extension.entity.table.DictionaryRule;
import org.ralvenex.extension.entity.table.NormativeRule;
import org.ralvenex.extension.entity.table.NullCheckRule;
import org.ralvenex.extension.entity.table.ReferenceDictionaryRule;

class TableRuleUtilTest {

    /**
     * Sets the component, the id and a weighting of 1 shared by every rule here, so only the
     * fields set afterwards tell rules apart.
     */
    static <R extends TableRule> R rule(R rule, SupportedComponents component, String id) {
        rule.setCheckComponent(component);
        rule.setRuleId(id);
        rule.setWeighting(1f);
        return rule;
    }

    /**
     * Columns are given as one comma-separated string, for example "X,Y".
     */
    static NullCheckRule nullCheck(String id, String columns, boolean emptyAsNull) {
        NullCheckRule rule = rule(new NullCheckRule(), SupportedComponents.NULL_CHECK, id);
        rule.setInputColumn(columns);
        rule.setConsiderEmptyStringAsNull(emptyAsNull);
        return rule;
    }

    /**
     * The values are copied into an ArrayList, which gives the dictionary a modifiable list.
     */
    static DictionaryRule stringRange(String id, String... values) {
        DictionaryRule rule = rule(new DictionaryRule(), SupportedComponents.STRING_RANGE, id);
        rule.setInputColumn("CODE");
        rule.setDictionary(new NormalDictionary("values", new ArrayList<>(List.of(values)), true));
        return rule;
    }

    @Test
    void equalRulesShareTheFirstRulesIdAndOthersDoNot() {
        TableJobEntity job = new TableJobEntity();
        job.setSourceDatastore(new NullDatastore());
        Map<String, String> fromRuleId = new HashMap<>();

        // The first null check on T is new, so null comes back.
        assertNull(TableRuleUtil.createFromRuleId(job, "T", nullCheck("a", "X,Y", true), fromRuleId));
        // The same columns in another order count as equal, so rule b maps to a.
        assertEquals("a", TableRuleUtil.createFromRuleId(job, "T", nullCheck("b", "Y,X", true), fromRuleId));
        // Only the empty-string option differs, and that makes a new rule.
        assertNull(TableRuleUtil.createFromRuleId(job, "T", nullCheck("c", "X,Y", false), fromRuleId));
        // The same rule on table U is not equal to the one on T.
        assertNull(TableRuleUtil.createFromRuleId(job, "U", nullCheck("d", "X,Y", true), fromRuleId));

        assertNull(TableRuleUtil.createFromRuleId(job, "T", stringRange("e", "B", "A"), fromRuleId));
        // Dictionary values B, A and A, B count as the same range.
        assertEquals("e", TableRuleUtil.createFromRuleId(job, "T", stringRange("f", "A", "B"), fromRuleId));

        ReferenceDictionaryRule link = rule(new ReferenceDictionaryRule(), SupportedComponents.LINK_TABLE, "g");
        link.setInputColumn("CODE");
        link.setDictionary(new ReferenceDictionary("d", "ds", "PUBLIC", "CODES", "{{code}}"));
        assertNull(TableRuleUtil.createFromRuleId(job, "T", link, fromRuleId));
        // Passing the same link rule again finds it recorded under g.
        assertEquals("g", TableRuleUtil.createFromRuleId(job, "T", link, fromRuleId));

        NormativeRule regex = rule(new NormativeRule(), SupportedComponents.NORMATIVE, "h");
        regex.setInputColumn("CODE");
        regex.setSpecType("regex");
        TableRuleUtil.createFromRuleId(job, "T", regex, fromRuleId);
        // The regex rule has no pattern set, and a second call with the very same object still
        // returns null, so it does not match its own first call.
        assertNull(TableRuleUtil.createFromRuleId(job, "T", regex, fromRuleId));
        // The shared map ends with five entries after all the calls above.
        assertEquals(5, fromRuleId.size());
    }
}
