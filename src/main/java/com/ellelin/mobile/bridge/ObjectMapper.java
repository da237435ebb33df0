/*
 * Encodes bridge values into byte arrays and decodes them back, with writeString and readString as
 * the element codec that the array and map converters share. A reader keeps no markers, so each
 * decoder must follow its encoder's layout field for field: one missing or extra field shifts
 * every later read. Decoding errors, such as input that ends early, come out as a RuntimeException
 * wrapping the IOException.
 */
package com.ellelin.mobile.bridge;

import com.ellelin.mobile.utils.MemoryOutputStream;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Shared serializers of the native bridges. Every value starts with a flag that is true when the
 * value is null. A string is then its UTF-8 byte count as a big-endian int and the bytes; arrays
 * and maps are a count followed by their elements, each written as a string (an int array's as ints).
 */
public class ObjectMapper {

    public static void writeString(String value, MemoryOutputStream stream) {
        if (value == null) {
            stream.writeBoolean(true);
        } else {
            stream.writeBoolean(false);
            // The count is of UTF-8 bytes, not chars: "é" is written as false, the int 2, then its
            // two bytes.
            byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
            stream.writeInt(bytes.length);
            stream.write(bytes);
        }
    }

    public static String readString(DataInputStream stream) throws IOException {
        if (stream.readBoolean()) {
            return null;
        }
        byte[] bytes = new byte[stream.readInt()];
        // Throws EOFException when fewer bytes remain than the count says.
        stream.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public static byte[] convert_StringArray_To_ByteArray(String[] value) {
        MemoryOutputStream stream = new MemoryOutputStream();
        // A null array writes just the flag, and an empty one writes the flag and a zero count, so
        // the reader can tell them apart.
        if (value == null) {
            stream.writeBoolean(true);
        } else {
            stream.writeBoolean(false);
            stream.writeInt(value.length);
            for (String element : value) {
                // A null element is kept and gets its own true flag, so it decodes back to null.
                writeString(element, stream);
            }
        }
        return stream.getByteArray();
    }

    public static String[] convert_ByteArray_To_StringArray(byte[] byteArray) {
        try (DataInputStream stream = new DataInputStream(new ByteArrayInputStream(byteArray))) {
            if (stream.readBoolean()) {
                return null;
            }
            String[] value = new String[stream.readInt()];
            // Bytes left after the last element are not checked and are ignored.
            for (int i = 0; i < value.length; ++i) {
                value[i] = readString(stream);
            }
            return value;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static byte[] convert_IntArray_To_ByteArray(int[] value) {
        MemoryOutputStream stream = new MemoryOutputStream();
        if (value == null) {
            stream.writeBoolean(true);
        } else {
            stream.writeBoolean(false);
            // Elements have no null flag of their own, so {7, 8} is written as the flag, the count
            // 2, then the ints 7 and 8.
            stream.writeInt(value.length);
            for (int element : value) {
                stream.writeInt(element);
            }
        }
        return stream.getByteArray();
    }

    public static byte[] convert_StringToStringMap_To_ByteArray(Map<String, String> value) {
        MemoryOutputStream stream = new MemoryOutputStream();
        if (value == null) {
            stream.writeBoolean(true);
        } else {
            stream.writeBoolean(false);
            stream.writeInt(value.size());
            for (Map.Entry<String, String> entry : value.entrySet()) {
                writeString(entry.getKey(), stream);
                writeString(entry.getValue(), stream);
            }
        }
        return stream.getByteArray();
    }

    public static Map<String, String> convert_ByteArray_To_StringToStringMap(byte[] byteArray) {
        try (DataInputStream stream = new DataInputStream(new ByteArrayInputStream(byteArray))) {
            if (stream.readBoolean()) {
                return null;
            }
            int size = stream.readInt();
            // Keeps the stream's entry order; a key seen twice stays in its first position but
            // takes the later value.
            Map<String, String> value = new LinkedHashMap<>();
            for (int i = 0; i < size; ++i) {
                String key = readString(stream);
                value.put(key, readString(stream));
            }
            return value;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static byte[] convert_Boolean_To_ByteArray(Boolean value) {
        MemoryOutputStream stream = new MemoryOutputStream();
        // null gives the single flag true; a non-null value gives false and then the value, so
        // TRUE is written as false, true.
        stream.writeBoolean(value == null);
        if (value != null) {
            stream.writeBoolean(value);
        }
        return stream.getByteArray();
    }
}
