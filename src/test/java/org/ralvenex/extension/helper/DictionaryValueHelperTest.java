/*
 * Fills a template of column placeholders with each row of a reference table and turns the
 * resulting values into a dictionary.
 */
package org.ralvenex.extension.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.apache.metamodel.schema.Table;
import org.junit.jupiter.api.Test;
import org.ralvenex.connection.Datastore;
import org.ralvenex.connection.DatastoreConnection;
import org.ralvenex.extension.TestSupport;
import org.ralvenex.reference.Dictionary;
import org.ralvenex.reference.DictionaryConnection;

class DictionaryValueHelperTest {

    @Test
    void aTemplateOfTwoFieldsGivesOneFilledValuePerRow() {
        Datastore reference = TestSupport.h2("names", "CREATE TABLE PEOPLE (FIRST VARCHAR(10), LAST VARCHAR(10))",
                "INSERT INTO PEOPLE VALUES ('Ann', 'Lee'), ('Bob', NULL), ('$1', 'a\\b')");
        // Placeholders match columns whatever their case, a NULL fills as empty, and the dollar
        // sign and backslash are copied literally.
        List<String> expected = List.of("Ann-Lee", "Bob-", "$1-a\\b");
        assertEquals(expected, DictionaryValueHelper.createDictionaryValues(reference, "PUBLIC", "PEOPLE", "{{first}}-{{LAST}}"));
        Table table;
        try (DatastoreConnection connection = reference.openConnection()) {
            table = connection.getSchemaNavigator().convertToTable("PUBLIC", "PEOPLE");
        }
        // The overload taking a resolved Table must agree with the lookup by schema and table
        // name.
        assertEquals(expected, DictionaryValueHelper.createDictionaryValues(reference, table, "{{first}}-{{LAST}}"));

        // With the false flag, lookups ignore case, so ann matches Ann. Lee is absent because only
        // FIRST feeds the dictionary.
        Dictionary dictionary = DictionaryValueHelper.createDictionary("people", false, reference, "PUBLIC", "PEOPLE", "{{FIRST}}");
        try (DictionaryConnection values = dictionary.openConnection(null)) {
            assertEquals(List.of(true, true, false), List.of(values.containsValue("ann"), values.containsValue("Bob"),
                    values.containsValue("Lee")));
        }
    }
}
