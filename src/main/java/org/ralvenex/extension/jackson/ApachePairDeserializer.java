/*
 * Reads a single-field JSON object into a Pair of strings, using the field name as left and its
 * value as right.
 */
package org.ralvenex.extension.jackson;

import com.fasterxml.jackson.core.JacksonException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;

public class ApachePairDeserializer extends JsonDeserializer<Pair<String, String>> {

    @Override
    public Pair<String, String> deserialize(JsonParser jsonParser, DeserializationContext ctxt)
            throws IOException, JacksonException {

        // Rather awkwardly parse out the name and value of the single entry of this pair
        Map<String, String> dataMap = jsonParser.readValueAs(HashMap.class);
        // An empty object makes get() throw NoSuchElementException; with several fields, HashMap
        // iteration order decides which one is taken.
        Map.Entry<String, String> keyValue = dataMap.entrySet().stream().findFirst().get();
        String left = keyValue.getKey();
        String right = keyValue.getValue();

        // Pair.of returns an ImmutablePair, so {"code":"X1"} becomes the unmodifiable pair (code,
        // X1).
        return Pair.of(left, right);
    }
}
