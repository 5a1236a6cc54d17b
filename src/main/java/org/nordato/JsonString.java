/*
 * Wraps one non-null Java string as a JSON scalar, giving its value through get and stringValue,
 * its quoted JSON text through formatValue and its binary form through toBinary.
 */
package org.nordato;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;

import org.nordato.internal.Helpers;
import org.nordato.internal.JsonScalarBase;

/**
 * A {@code JsonString} represents a string as defined by the JSON spec.
 */
public final class JsonString extends JsonScalarBase {
    
    private static final long serialVersionUID = 3332890728912875156L;
    private String value;
    
    public JsonString(String v) {
        super();
        
        // Both constructors reject null, so value is non-null for every instance they build.
        assertNotNull(v);
        
        value = v;
    }
    
    public JsonString(JsonString v) {
        super();
        
        assertNotNull(v);
        
        value = (String) v.get();
    }
    
    @Override
    public JsonValue deepCopy() {
        return new JsonString(value);
    }
    
    @Override
    public Object get() {
        return value;
    }
    
    @Override
    public Type getType() {
        return Type.STRING;
    }
    
    public String stringValue() {
        return value;
    }
    
    @Override
    protected String formatValue(Object value) {
        // The text is escaped and then wrapped in double quotes; a null argument formats as the
        // bare literal null instead.
        return (value != null)
            ? new StringBuilder().append('"').append(Helpers.escape(value.toString())).append('"').toString()
            : "null";
    }
    
    @Override
    public void toBinary(DataOutputStream dos, Map<String, Integer> keyMap) throws IOException {
        dos.writeByte(JsonValues.SERIALIZED_STRING);
        // writeUTF writes a two-byte length followed by modified UTF-8, so a string whose encoding
        // exceeds 65535 bytes throws UTFDataFormatException; JsonValues.fromBinary reads it back
        // with readUTF.
        dos.writeUTF(value);
    }
    
}
