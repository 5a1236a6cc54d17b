/*
 * Parses a token stream from a JsonScanner into a tree of JsonValue objects by recursive descent.
 * parse primes the scanner and calls parseValue, which dispatches to parseObject, parseArray or
 * parseLiteral. Each of these pushes its new value onto a stack through addAtTop, which also
 * attaches it to the container below, and later pops it through removeTop. removeTop never pops
 * the bottom entry, so the outermost value stays for parse to return. The parser holds one current
 * token and one lookahead token, and lastKey carries a member's key from parseValueWithKey to
 * addAtTop.
 */
package org.nordato.internal;

import java.util.Optional;
import java.util.Stack;

import org.nordato.JsonArray;
import org.nordato.JsonBoolean;
import org.nordato.JsonNull;
import org.nordato.JsonNumber;
import org.nordato.JsonObject;
import org.nordato.JsonParseException;
import org.nordato.JsonParser;
import org.nordato.JsonScanner;
import org.nordato.JsonString;
import org.nordato.JsonValue;

/**
 * This is a typical recursive descent JSON parser designed to construct a valid hierarchy of json structures, if possible.
 */
public final class DefaultJsonParser implements JsonParser {
    
    private JsonScanner scanner;
    private boolean strict;
    /**
     * The top of this stack is the container that receives the next parsed value.
     */
    private Stack<JsonValue> result = new Stack<>();
    /**
     * current is the token being parsed; next is the lookahead, read only to check for a colon
     * after an object key.
     */
    private Token current;
    private Token next;
    
    /**
     * These cached types of current and next are refreshed together with them in advance.
     */
    private Token.Type tcurrent;
    private Token.Type tnext;
    
    /**
     * Holds the key for the next object member; parseValueWithKey sets it, and addAtTop clears it
     * once a value has been attached.
     */
    private String lastKey;
    
    /**
     * Returns the {@link JsonScanner} used in the parsing process.
     */
    public JsonScanner getScanner() {
        return scanner;
    }

    /**
     * Sets the scanner to use in this parser.
     */
    public void setScanner(JsonScanner scanner) {
        this.scanner = scanner;
    }
    
    /**
     * Returns true if the parser treats some things that may be considered sloppy or different from strict JSON as errors.
     */
    public boolean isStrict() {
        return strict;
    }

    /**
     * Enables or disables strict mode.
     * <p>
     * <em>Strict</em> mode disallows identifiers (unquoted names) as object keys.
     */
    public void setStrict(boolean strict) {
        this.strict = strict;
    }

    /**
     * Initializes the parser without a scanner, in strict mode.
     */
    public DefaultJsonParser() {
        // A scanner must be set through setScanner before parse, because parse calls it directly.
        this(null);
    }
    
    /**
     * Initializes the parser with a {@code scanner}, in strict mode.
     */
    public DefaultJsonParser(JsonScanner scanner) {
        this(scanner, true);
    }
    
    /**
     * Initializes the parser with a {@code scanner}.
     */
    public DefaultJsonParser(JsonScanner scanner, boolean strict) {
        this.scanner = scanner;
        this.strict = strict;
    }
    
    /**
     * Moves one token on and then reads the new lookahead, so current and next shift together.
     */
    private void advance() throws JsonParseException {
        current = scanner.advance();
        tcurrent = current.getType();
        
        next = scanner.next();
        tnext = next.getType();
    }

    /**
     * Resets the stack and the key, reads one value, and then requires end of input. Input with no
     * tokens yields an empty Optional, because parseValue returns at EOF without pushing anything.
     */
    @Override
    public Optional<JsonValue> parse() throws JsonParseException {
        scanner.prime();
        
        // Clearing the stack and the key lets the same parser be reused.
        result.clear();
        lastKey = null;
        
        advance();
        
        parseValue();
        
        // Tokens left after the first value fail here; for example, "1 2" stops on the 2.
        if(tcurrent != Token.Type.EOF) {
            throw new JsonParseException("bad structure");
        }
        
        if(result.size() > 1) {
            throw new JsonParseException("too many results: " + result);
        }
        
        return result.isEmpty() ? Optional.empty() : Optional.of(result.pop());
    }
    
    /**
     * Handles one object member. The current token must be a string, or an identifier outside
     * strict mode, and it must be followed by a colon; it is stored in lastKey before the value is
     * parsed.
     */
    private void parseValueWithKey() throws JsonParseException {
        if(current == Token.EOF) {
            return;
        }
        
        // it better be a key:value or forget it
        
        if(tnext != Token.Type.COLON) {
            throw new JsonParseException("missing key/value", current);
        }
        
        if(tcurrent != Token.Type.ID && tcurrent != Token.Type.STRING) {
            throw new JsonParseException("key wrong type", current);
        }
        
        if((tcurrent == Token.Type.ID) && strict) {
            throw new JsonParseException("strict mode prevents identifier keys", current);
        }
        
        if(lastKey != null) {
            throw new JsonParseException("multiple keys not allowed", current);
        }
        
        lastKey = (String) current.getValue();
        
        // These two calls step over the key and the colon, leaving the value's first token as
        // current.
        advance();
        advance();
        
        parseValue();
    }
    
    private void parseValue() throws JsonParseException {
        
        if(current == Token.EOF) {
            return;
        }
        
        switch(tcurrent) {
        case OBJECT_OPEN:
            parseObject();
            break;
            
        case ARRAY_OPEN:
            parseArray();
            break;
            
        default:
            parseLiteral();
            break;
        }
        
        // Each parse method leaves current on the value's last token, so this single advance moves
        // past it. For "[1]", the array leaves current on "]" and this call moves to EOF.
        advance();
    }
    
    /**
     * A literal is pushed and at once popped again: addAtTop attaches it to its container, and
     * removeTop keeps a top-level literal as the result.
     */
    private void parseLiteral() throws JsonParseException {
        checkEof();
        
        
        switch(tcurrent) {
        case NULL:
        case TRUE:
        case FALSE:
        case NUMBER:
        case STRING:
            addAtTop(tokenToJson(current));
            
            removeTop();
            return;
        
        default:
            throw new JsonParseException("unexpected token: " + current, current);
        }
    }
    
    /**
     * Parses comma-separated members up to the closing brace; the finally block pops the object
     * even when parsing throws.
     */
    private void parseObject() throws JsonParseException {
        checkEof();
        
        if(tcurrent != Token.Type.OBJECT_OPEN) {
            throw new JsonParseException("object expected", current);
        }
        
        addAtTop(new JsonObject());
        
        try {
        
            advance();
            
            while(true) {
                // Only an empty object closes here; after a comma a member must follow.
                if(tcurrent == Token.Type.OBJECT_CLOSE && ((JsonObject) result.peek()).isEmpty()) {
                    break;
                }
                
                checkEof();
                
                // For {"a":1,}, the closing brace is met while the object is non-empty, so it
                // arrives here and fails with missing key/value.
                parseValueWithKey();
                
                if(tcurrent != Token.Type.COMMA) {
                    break;
                }
                
                advance();
            }
            
            checkEof();
            
            // A member that is not followed by a comma ends the loop, and only a closing brace may
            // come next.
            if(tcurrent != Token.Type.OBJECT_CLOSE) {
                throw new JsonParseException("missing object close", current);
            }
            
        } finally {
            removeTop();
        }
    }
    
    /**
     * Parses comma-separated elements up to the closing bracket, popping the array in the finally
     * block even when parsing throws.
     */
    private void parseArray() throws JsonParseException {
        checkEof();
        
        if(tcurrent != Token.Type.ARRAY_OPEN) {
            throw new JsonParseException("array expected", current);
        }
        
        addAtTop(new JsonArray());
        
        try {
        
            advance();
            
            while(true) {
                // Only an empty array closes here; after a comma a member must follow.
                if(tcurrent == Token.Type.ARRAY_CLOSE && ((JsonArray) result.peek()).isEmpty()) {
                    break;
                }
                
                checkEof();
                
                // Elements go through parseValue rather than parseValueWithKey, so no key is set
                // and addAtTop appends each one.
                parseValue();
                
                if(tcurrent != Token.Type.COMMA) {
                    break;
                }
                
                advance();
            }
            
            checkEof();
            
            if(tcurrent != Token.Type.ARRAY_CLOSE) {
                throw new JsonParseException("missing array close", current);
            }
            
        } finally {
            removeTop();
        }
    }
    
    /**
     * Stops input that ends inside a container; for "[1,", the token after the comma is EOF and
     * this throws.
     */
    private void checkEof() throws JsonParseException {
        if(tcurrent == Token.Type.EOF) {
            throw new JsonParseException("unexpected end");
        }
    }
    
    /**
     * Pushes the value and, when a container is on top, adds the value to it: appended for an
     * array, or put under lastKey for an object, which throws if no key was read. lastKey is
     * cleared after every attach, so each key serves one value.
     */
    private void addAtTop(JsonValue value) throws JsonParseException {
        JsonValue tos = (!result.isEmpty()) ? result.peek() : null;
        
        result.push(value);
        
        if(tos != null) {
            if(tos instanceof JsonArray) {
                ((JsonArray)tos).add(value);
            }
            else if(tos instanceof JsonObject) {
                if(lastKey == null) {
                    throw new JsonParseException("key not defined when required");
                }
                
                ((JsonObject)tos).put(lastKey, value);
            }
            
            lastKey = null;
        }
    }
    
    /**
     * Pops the finished value unless it is the only entry; for "[1]", the number is popped but the
     * array stays as the result.
     */
    private void removeTop() throws JsonParseException {
        if(result.size() > 1) { // so the last result that is parsed ends up on the stack
            result.pop();
        }
    }
    
    /**
     * Maps a literal token to its JsonValue, casting the token's value to Number or String for
     * number and string tokens; any other type throws.
     */
    private JsonValue tokenToJson(Token token) throws JsonParseException {
        JsonValue v = null;
        
        Token.Type type = token.getType();
        
        switch(type) {
        case NULL:
            v = JsonNull.NULL();
            break;
            
        case TRUE:
            v = JsonBoolean.TRUE();
            break;
            
        case FALSE:
            v = JsonBoolean.FALSE();
            break;
            
        case NUMBER:
            v = new JsonNumber((Number) token.getValue());
            break;
            
        case STRING:
            v = new JsonString((String) token.getValue());
            break;
            
        default:
            throw new JsonParseException("bad token type: " + type);
        }
        
        return v;
    }
    
}
