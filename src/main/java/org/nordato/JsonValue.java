package org.nordato;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * {@code JsonValue} is the root of all object that may exist in a valid JSON structure.
 */
public interface JsonValue extends Serializable{
    
    /**
     * The order of these constants is not the binary type code; the codes live in JsonValues.
     */
    public enum Type {
        NULL,
        BOOLEAN,
        STRING,
        NUMBER,
        OBJECT,
        ARRAY
    }
    
    /**
     * Get the value represented by this object as a Java object.
     */
    Object get();
    
    /**
     * Get the type that this object is.
     */
    Type getType();
    
    /**
     * Format the value as a valid JSON string.
     * 
     * @param pretty whether or not the produced format should be pretty-printed.
     */
    default String format(boolean pretty) {
        // An empty indent means pretty-printed lines carry no extra prefix.
        return format(pretty, "");
    }
    
    /**
     * Format the value as a valid JSON string.
     * 
     * @param pretty whether or not the produced format should be pretty-printed.
     * @param indent a prefix to put in front of every line of the <em>pretty-printed</em> format.
     */
     default String format(boolean pretty, String indent) {
         // No key is passed, so the value is formatted as it stands on its own, not as a member.
         return format(null, pretty, indent);
     }
     
     /**
     * Format the value as a valid JSON string.
     * 
     * @param key the key that precedes the actual value, or {@code null} if there is none.
     * @param pretty whether or not the produced format should be pretty-printed.
     * @param indent a prefix to put in front of every line of the <em>pretty-printed</em> format.
     */
    String format(String key, boolean pretty, String indent);
     
     
     /**
     * Get the value represented by this object as a raw Java object.
     */
    Object toRawObject();
     
    /**
     * Returns a deep (complete) copy of this {@code JsonValue} and all descendants.
     */
    JsonValue deepCopy();
    
    /**
     * Determines whether the value has been modified in any way.
     */
    boolean isModified();
    
    /**
     * Clears the modified flag for this {@link JsonValue} on all descendants.
     */
    void clearModified();
    
    /**
     * Get the parent to this {@link JsonValue}.
     */
    JsonValue getParent();
    
    /**
     * Sets the parent.
     */
    void setParent(JsonValue parent);
    
    /**
     * Writes out {@code this} {@code JsonValue} to a {@link DataOutputStream} in a binary format.
     */
    void toBinary(DataOutputStream dos, Map<String, Integer> keyMap) throws IOException;
    
    /**
     * Reads in a {@link JsonValue} from a {@link DataInputStream} in a binary format.
     */
    static JsonValue fromBinary(DataInputStream dis) throws IOException {
        // A fresh, empty id map means any object in the stream that refers to a key index finds no
        // name for it, so reading one throws; objects are read with JsonValues.fromBinary and the
        // key index instead.
        return JsonValues.fromBinary(dis, new HashMap<>());
    }
    
    /**
     * Scalars hold no keys, so the default adds nothing; containers are expected to add one count
     * per key they hold.
     */
    default void countKeys(Map<String, Integer> counts) {
        // blank
    }
    
}
