/*
 * Holds one ObjectMapper, configured once when the class loads and handed out by mapper(). Every
 * caller gets the same instance, so a setting one caller changes applies to the rest. The setup
 * adds a java.util.Date format, commons-lang3 Pair deserializers, and a LocalDateTime serializer
 * and deserializer.
 */
package org.ralvenex.extension.utils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.datatype.jsr310.deser.LocalDateTimeDeserializer;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateTimeSerializer;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.ralvenex.extension.jackson.ApacheImmutablePairDeserializer;
import org.ralvenex.extension.jackson.ApachePairDeserializer;

public class JacksonUtil {
    private final static ObjectMapper mapper = new ObjectMapper();
    static {
        // One pattern serves both java.util.Date and LocalDateTime, so both are written and read
        // as the same 24-hour text without zone or fractional seconds.
        String datatimeStr = "yyyy-MM-dd HH:mm:ss";
        mapper.setDateFormat(new SimpleDateFormat(datatimeStr));

        SimpleModule simpleModule = new SimpleModule();
        //apache commons-lang3中Pair接口、ImmutablePair实现类的序列化 和反序列化
        simpleModule.addDeserializer(Pair.class, new ApachePairDeserializer());
        simpleModule.addDeserializer(ImmutablePair.class, new ApacheImmutablePairDeserializer());

        //LocalDateTime序列化 反序列化
        simpleModule.addSerializer(LocalDateTime.class, new LocalDateTimeSerializer(DateTimeFormatter.ofPattern(datatimeStr)));
        simpleModule.addDeserializer(LocalDateTime.class, new LocalDateTimeDeserializer(DateTimeFormatter.ofPattern(datatimeStr)));

        // Registration runs in the static block, before mapper() can return, so callers never see
        // the mapper without these handlers.
        mapper.registerModule(simpleModule);
    }

    public static ObjectMapper mapper() {
        return mapper;
    }
}
