/*
 * Reads a single-field JSON object into an ImmutablePair of strings, using the field name as left
 * and its value as right.
 */
package org.ralvenex.extension.jackson;

import com.fasterxml.jackson.core.JacksonException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.tuple.ImmutablePair;

public class ApacheImmutablePairDeserializer extends JsonDeserializer<ImmutablePair<String, String>> {

    @Override
    public ImmutablePair<String, String> deserialize(JsonParser jsonParser, DeserializationContext ctxt)
            throws IOException, JacksonException {

        // Rather awkwardly parse out the name and value of the single entry of this pair
        Map<String, String> dataMap = jsonParser.readValueAs(HashMap.class);
        // An empty object makes get() throw NoSuchElementException; with several fields, HashMap
        // iteration order decides which one is taken.
        Map.Entry<String, String> keyValue = dataMap.entrySet().stream().findFirst().get();
        String left = keyValue.getKey();
        String right = keyValue.getValue();

        // For example, {"code":"X1"} yields the pair (code, X1).
        return ImmutablePair.of(left, right);
    }
}
