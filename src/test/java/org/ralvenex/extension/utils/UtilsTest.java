/*
 * Covers PageUtil page splitting, and byte rendering by DecimalUtil and ByteArrayUtil.
 * ByteArrayUtil's format is chosen by system properties read at each call. The last test checks
 * how the JacksonUtil shared mapper handles Pair and date types.
 */
package org.ralvenex.extension.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.Test;

class UtilsTest {

    @Test
    void pagesCoverTheListInOrder() {
        List<Integer> items = IntStream.range(0, 10).boxed().collect(Collectors.toList());
        // Ten items in pages of three give pages of 3, 3 and 3, plus a last page holding the one
        // item left over.
        List<List<Integer>> pages = PageUtil.createPages(items, 3);
        assertEquals(List.of(List.of(0, 1, 2), List.of(3, 4, 5), List.of(6, 7, 8), List.of(9)), pages);
        // Three items fill exactly one page, with no empty page after it.
        assertEquals(List.of(List.of(0, 1, 2)), PageUtil.createPages(items.subList(0, 3), 3));
        // A page size of 0 returns the whole input list itself as the only page.
        assertSame(items, PageUtil.createPages(items, 0).get(0));
        assertEquals(List.of(), PageUtil.createPages(List.of(), 3));
        // Null input is treated like an empty list.
        assertEquals(List.of(), PageUtil.createPages(null, 3));
    }

    @Test
    void byteArraysBecomeBinaryHexOrText() {
        byte[] bytes = {0x00, 0x0A, (byte) 0xFF};
        // Each byte gives eight bits with leading zeros kept: 0x00 is 00000000, 0x0A is 00001010
        // and 0xFF is 11111111.
        assertEquals("000000000000101011111111", DecimalUtil.bytesToBinary(bytes));
        // With false, the digits 00 0a ff lose their leading zeros, leaving aff.
        assertEquals("aff", DecimalUtil.bytesToHex(bytes, false));
        try {
            // With no property set the output is binary with a 0b prefix: 5 is 00000101 and -1 is
            // 11111111.
            assertEquals("0b0000010111111111", ByteArrayUtil.toString(new byte[] {5, -1}));
            System.setProperty("org.ralvenex.extension.conversion.byte.array", "HEX");
            // HEX switches to lower-case hex with a 0x prefix, with the digits trimmed as in
            // bytesToHex.
            assertEquals("0xaff", ByteArrayUtil.toString(bytes));
            System.setProperty("org.ralvenex.extension.conversion.byte.array.hex", "upper");
            // Setting the second property to upper makes the hex digits upper case.
            assertEquals("0xAFF", ByteArrayUtil.toString(bytes));
            System.setProperty("org.ralvenex.extension.conversion.byte.array", "utf8");
            // utf8 decodes the bytes as UTF-8 text.
            assertEquals("数据", ByteArrayUtil.toString("数据".getBytes(StandardCharsets.UTF_8)));
        } finally {
            // System properties are JVM-wide, so they are cleared even when an assertion fails,
            // which keeps other tests on the default format.
            System.clearProperty("org.ralvenex.extension.conversion.byte.array");
            System.clearProperty("org.ralvenex.extension.conversion.byte.array.hex");
        }
    }

    @Test
    void theSharedMapperReadsPairsAndWritesDatesWithSeconds() throws Exception {
        ObjectMapper mapper = JacksonUtil.mapper();
        // A one-field object reads as a Pair of the field name and its value.
        assertEquals(Pair.of("key1", "id"), mapper.readValue("{\"key1\":\"id\"}", Pair.class));
        assertEquals(ImmutablePair.of("a", "b"), mapper.readValue("{\"a\":\"b\"}", ImmutablePair.class));
        LocalDateTime time = LocalDateTime.of(2024, 1, 2, 3, 4, 5);
        // LocalDateTime is written as a "yyyy-MM-dd HH:mm:ss" string and read back from it.
        assertEquals("\"2024-01-02 03:04:05\"", mapper.writeValueAsString(time));
        assertEquals(time, mapper.readValue("\"2024-01-02 03:04:05\"", LocalDateTime.class));
        // java.util.Date uses the same pattern both ways, so the parsed date writes back to the
        // same text.
        Date date = mapper.readValue("\"2024-01-02 03:04:05\"", Date.class);
        assertEquals("\"2024-01-02 03:04:05\"", mapper.writeValueAsString(date));
    }
}
