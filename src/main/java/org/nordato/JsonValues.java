/*
 * Defines the one-byte type codes and the length writers of a binary JSON encoding, and reads
 * values back from it. fromBinary reads a code and dispatches, recursing through readArray and
 * readObject for containers. An object member names its key by a 15-bit index, resolved through an
 * id map. writeKeyIndex builds that numbering when writing: it counts the keys in a tree, numbers
 * the new ones and writes them as a header. readKeyIndex fills the reading map from such a header,
 * and that map must hold every index an object refers to before fromBinary reads the object.
 */
package org.nordato;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class holds constants and helpers for the binary format that are used across the classes.
 */
public class JsonValues {
    
    /**
     * Codes 0 to 9 mark scalars; each is written as a single byte and is read back unsigned.
     */
    public static final int SERIALIZED_NULL = 0;
    public static final int SERIALIZED_TRUE = 1;
    public static final int SERIALIZED_FALSE = 2;
    public static final int SERIALIZED_SHORT = 3;
    public static final int SERIALIZED_INTEGER = 4;
    public static final int SERIALIZED_DOUBLE = 5;
    public static final int SERIALIZED_STRING = 6;
    
    /**
     * These codes stand for the numbers 0, 1 and -1 and carry no payload after the code byte.
     */
    public static final int SERIALIZED_ZERO = 7;
    public static final int SERIALIZED_ONE = 8;
    public static final int SERIALIZED_MONE = 9;
    
    /**
     * The array codes set the width of the element count that follows: one, two or four bytes, as
     * read in fromBinary.
     */
    public static final int SERIALIZED_SMALL_ARRAY = 128;
    public static final int SERIALIZED_MEDIUM_ARRAY = 129;
    public static final int SERIALIZED_LARGE_ARRAY = 130;
    
    /**
     * The object codes follow the same widths, but fromBinary keeps only 7 or 15 bits of the small
     * and medium counts.
     */
    public static final int SERIALIZED_SMALL_OBJECT = 132;
    public static final int SERIALIZED_MEDIUM_OBJECT = 133;
    public static final int SERIALIZED_LARGE_OBJECT = 134;
    
    public static final int SERIALIZED_KEY = 255;
    
    /**
     * Writes the length big-endian in four bytes with the top bit cleared, so it keeps only values
     * up to 0x7FFFFFFF; for example, 300 gives 00 00 01 2C.
     */
    public static void writeLongLength(int length, DataOutputStream dos) throws IOException {
        dos.writeByte((length >> 24) & 0x7F);
        dos.writeByte((length >> 16) & 0xFF);
        dos.writeByte((length >> 8) & 0xFF);
        dos.writeByte(length & 0xFF);
    }
    
    /**
     * Writes two bytes big-endian with the top bit cleared, which holds 0 to 32767; for example,
     * 300 gives 01 2C.
     */
    public static void writeMediumLength(int length, DataOutputStream dos) throws IOException {
        dos.writeByte((length >> 8) & 0x7F);
        dos.writeByte(length & 0xFF);
        
    }
    
    /**
     * writeByte keeps only the low eight bits, so a length of 300 comes out as 0x2C.
     */
    public static void writeShortLength(int length, DataOutputStream dos) throws IOException {
        dos.writeByte(length);
    }
    
    /**
     * Reads one code byte, masked to 0-255 so that codes of 128 and up match their cases, then
     * reads the payload that code calls for. An unknown code throws IllegalArgumentException, and
     * a stream that ends early surfaces as an IOException from the stream.
     */
    public static JsonValue fromBinary(DataInputStream dis, Map<Integer, String> idMap) throws IOException {
        JsonValue jv = null;
        
        int code = dis.readByte() & 0xFF;
        
        switch(code) {
        case SERIALIZED_NULL:
            jv = JsonNull.NULL();
            break;
            
        case SERIALIZED_TRUE:
            jv = JsonBoolean.TRUE();
            break;
            
        case SERIALIZED_FALSE:
            jv = JsonBoolean.FALSE();
            break;
            
        // The short payload is signed, so it covers -32768 to 32767.
        case SERIALIZED_SHORT:
            jv = new JsonNumber(dis.readShort());
            break;
            
        case SERIALIZED_INTEGER:
            jv = new JsonNumber(dis.readInt());
            break;
            
        case SERIALIZED_DOUBLE:
            jv = new JsonNumber(dis.readDouble());
            break;
            
        case SERIALIZED_ZERO:
            jv = new JsonNumber(0.0);
            break;
            
        case SERIALIZED_MONE:
            jv = new JsonNumber(-1.0);
            break;
        
        case SERIALIZED_ONE:
            jv = new JsonNumber(1.0);
            break;
            
        case SERIALIZED_STRING:
            jv = new JsonString(dis.readUTF());
            break;
            
        // The small count is an unsigned byte, from 0 to 255.
        case SERIALIZED_SMALL_ARRAY:
            jv = readArray(dis.readByte() & 0xFF, idMap, dis);
            break;
            
        // The medium count is masked to an unsigned 16 bits, from 0 to 65535.
        case SERIALIZED_MEDIUM_ARRAY:
            jv = readArray(dis.readShort() & 0xFFFF, idMap, dis);
            break;
            
        // The large count is a signed int; a negative value gives an empty array, because the read
        // loop never runs.
        case SERIALIZED_LARGE_ARRAY:
            jv = readArray(dis.readInt(), idMap, dis);
            break;
            
        // Small and medium object counts keep only 7 and 15 bits, so a count byte of 0x85 reads as
        // 5 members.
        case SERIALIZED_SMALL_OBJECT:
            jv = readObject(dis.readByte() & 0x7F, idMap, dis);
            break;
            
        case SERIALIZED_MEDIUM_OBJECT:
            jv = readObject(dis.readShort() & 0x7FFF, idMap, dis);
            break;
            
        case SERIALIZED_LARGE_OBJECT:
            jv = readObject(dis.readInt(), idMap, dis);
            break;
            
        default:
            throw new IllegalArgumentException("bad type: " + code);
        }
        
        return jv;
    }
    
    /**
     * Builds the object one member at a time, reading each value recursively with the same idMap,
     * so nested objects resolve their keys from one table.
     */
    private static JsonValue readObject(int count, Map<Integer, String> idMap, DataInputStream dis) throws IOException {
        JsonObject jo = new JsonObject();
        
        for(int i = 0; i < count; i++) {
            // Each member starts with a 15-bit key index, which is looked up in idMap; an index
            // with no entry is refused rather than read as a null key.
            int index = dis.readShort() & 0x7FFF;
            
            if(!idMap.containsKey(index)) {
                throw new IllegalArgumentException("bad key index: " + index);
            }
            
            jo.put(idMap.get(index), fromBinary(dis, idMap));
        }
        
        return jo;
    }
    
    /**
     * Appends count values in stream order, each read by fromBinary so that nested containers
     * recurse.
     */
    private static JsonValue readArray(int count, Map<Integer, String> idMap, DataInputStream dis) throws IOException {
        JsonArray ja = new JsonArray();
        
        for(int i = 0; i < count; i++) {
            ja.add(fromBinary(dis, idMap));
        }
        
        return ja;
    }
    
    /**
     * Gathers how often each key occurs in the object's tree through countKeys, then passes the
     * counts on. keyMap and indexMap are updated in place, so keys numbered by an earlier call
     * keep their index.
     */
    public static void writeKeyIndex(DataOutputStream dos, JsonObject jo, Map<String, Integer> keyMap, Map<Integer, String> indexMap) throws IOException {
        Map<String, Integer> counts = new HashMap<>();
        
        jo.countKeys(counts);
        
        writeKeyIndexWorker(dos, keyMap, indexMap, counts);
    }
    
    /**
     * Does the same as the object overload, starting from an array.
     */
    public static void writeKeyIndex(DataOutputStream dos, JsonArray ja, Map<String, Integer> keyMap, Map<Integer, String> indexMap) throws IOException {
        Map<String, Integer> counts = new HashMap<>();
        
        ja.countKeys(counts);
        
        writeKeyIndexWorker(dos, keyMap, indexMap, counts);
    }
    
    /**
     * Gives each newly seen key an index in keyMap and the reverse entry in indexMap. It then
     * writes a version short of 0, the number of new keys, and each new key in modified UTF-8.
     */
    protected static void writeKeyIndexWorker(DataOutputStream dos, Map<String, Integer> keyMap, Map<Integer, String> indexMap,
            Map<String, Integer> counts) throws IOException {
        
        // Rejects 32768 or more distinct keys because object members carry their index in 15 bits;
        // the size counted includes keys already in keyMap.
        if(counts.size() >= 32768) {
            throw new IllegalStateException("too many keys: " + counts.size());
        }
        
        List<String> keys = new ArrayList<>();
        
        // New indexes continue from keyMap's size, which fits only when keyMap holds indexes 0 to
        // size-1; with three keys already known, the next new key gets 3.
        int index = keyMap.size();
        
        // Keys already in keyMap keep their index and are not written again. Only new keys with a
        // positive count get indexes, numbered on from the keys already in keyMap in map iteration
        // order, so two runs can number the keys differently.
        for(String k : counts.keySet()) {
            if(counts.get(k) > 0 && !keyMap.containsKey(k)) {
                keyMap.put(k, index);
                indexMap.put(index, k);
                index++;
                
                keys.add(k);
            }
        }
        
        // Version 0 is the only value readKeyIndex accepts.
        dos.writeShort(0);
        dos.writeInt(keys.size());
        
        for(String k : keys) {
            dos.writeUTF(k);
        }
    }
    
    /**
     * Reads a header written by writeKeyIndexWorker into keyMap and returns the number of keys it
     * added; any version other than 0 throws IllegalStateException.
     */
    public static int readKeyIndex(DataInputStream dis, Map<Integer, String> keyMap) throws IOException {
        
        int version = dis.readShort();
        
        if(version != 0) {
            throw new IllegalStateException("bad version: " + version);
        }
        
        int count = dis.readInt();
        // With two keys already in keyMap, the first key read becomes index 2.
        int base = keyMap.size();
        
        for(int i = 0; i < count; i++) {
            // Keys are numbered on from those already in keyMap, in the order they were read,
            // matching the order writeKeyIndexWorker gave them.
            keyMap.put(base + i, dis.readUTF());
        }
        
        return count;
    }
    
    /**
     * Inverts a key-to-index map for use when reading; two keys sharing one index throw
     * IllegalStateException, so {a=0, b=0} is rejected.
     */
    public static Map<Integer, String> flipIdMap(Map<String, Integer> idMap) {
        Map<Integer, String> flipped = new HashMap<>();
        
        for(String k : idMap.keySet()) {
            Integer v = idMap.get(k);
            
            if(flipped.containsKey(v)) {
                throw new IllegalStateException("key already exists: " + v);
            }
            
            flipped.put(v, k);
        }
        
        return flipped;
    }
    
    /**
     * Renders each byte as two hex digits, then as a char if it is above space or as '~'
     * otherwise, then a space; the byte 0x41 gives "41A ". Bytes of 0x80 and up are negative as
     * Java bytes and so also show '~'.
     */
    public static String toHex(byte[] ba) {
        StringBuilder sb = new StringBuilder();
        
        for(byte b : ba) {
            // b >> 4 sign-extends a negative byte, but toHex keeps only the low four bits, so 0xF3
            // still gives F and then 3.
            sb.append(toHex(b >> 4));
            
            sb.append(toHex(b));
            
            sb.append((b > ' ') ? (char)b : '~');
            
            sb.append(' ');
        }
        
        return sb.toString();
    }
    
    private static char toHex(int i) {
        return "0123456789ABCDEF".charAt(i & 15);
    }
    
}
