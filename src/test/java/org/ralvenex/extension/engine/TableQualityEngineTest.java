package org.ralvenex.extension.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.ralvenex.connection.Datastore;
import org.ralvenex.extension.TestSupport;
import org.ralvenex.extension.constants.SupportedComponents;
import org.ralvenex.extension.entity.ResultEntity;
import org.ralvenex.extension.entity.SummaryDetailEntity;
import org.ralvenex.extension.entity.SummaryEntity;
import org.ralvenex.extension.entity.TableJobEntity;
import org.ralvenex.extension.entity.TableModel;
import org.ralvenex.extension.entity.TableRule;
import org.ralvenex.extension.entity.table.NullCheckRule;
import org.ralvenex.extension.entity.table.NumberRangeRule;
import org.ralvenex.extension.entity.table.UniquenessCheckRule;

class TableQualityEngineTest {

    @Test
    void smoke() throws Exception {
        Datastore source = TestSupport.h2("src",
                "CREATE TABLE PERSON (ID INT PRIMARY KEY, NAME VARCHAR(20), AGE INT, EMAIL VARCHAR(40))",
                "INSERT INTO PERSON VALUES (1, 'Ann', 30, 'a@x'), (2, NULL, 150, 'b@x'), (3, '', 40, 'a@x'), (4, 'Bob', -1, 'c@x')");
        String index = TestSupport.uniqueName("dc");
        TableJobEntity job = new TableJobEntity();
        job.setTaskId("t1");
        job.setHistoryId("h1");
        job.setTaskName("task");
        job.setIndexName(index);
        job.setWriterElasticSearchDatastore(TestSupport.elasticsearch("results"));
        job.setSourceDatastore(source);
        job.setDb("PUBLIC");
        TableModel table = new TableModel();
        table.setTableName("PERSON");
        table.setColumns(List.of("ID", "NAME", "AGE", "EMAIL"));
        table.setPkColumn("ID");
        NullCheckRule nullCheck = new NullCheckRule();
        nullCheck.setInputColumn("NAME");
        nullCheck.setConsiderEmptyStringAsNull(true);
        table.addRule(rule(nullCheck, SupportedComponents.NULL_CHECK, "r1"));
        NumberRangeRule range = new NumberRangeRule();
        range.setInputColumn("AGE");
        range.setLowestValue(0d);
        range.setHighestValue(120d);
        table.addRule(rule(range, SupportedComponents.NUMBER_RANGE, "r2"));
        UniquenessCheckRule unique = new UniquenessCheckRule();
        unique.setInputColumn("EMAIL");
        table.addRule(rule(unique, SupportedComponents.UNIQUENESS, "r3"));
        job.addTalbe(table);

        SummaryEntity summary = QualityEngine.execute(job, 100, true, null, null);
        for (SummaryDetailEntity d : summary.getDetails()) {
            System.out.println(d.getRuleId() + " " + d.getErrorCount() + " " + d.getTotalCount() + " " + d.getFields());
        }
        List<ResultEntity> rows = TestSupport.queryEngine().queryByTagsForTable(index, 0, 100, "t1", "PERSON");
        rows.forEach(r -> System.out.println(r.getDataId() + " " + r.getTags()));
        assertEquals(3, summary.getDetails().size());
    }

    private static TableRule rule(TableRule rule, SupportedComponents component, String id) {
        rule.setCheckComponent(component);
        rule.setRuleId(id);
        rule.setWeighting(1f);
        return rule;
    }
}
