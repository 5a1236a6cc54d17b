/*
 * Parses a small JSON object strictly, adds a number, appends to its tags array, drops a key and
 * prints the pretty form. It then writes a key index and the tree's binary form to one stream,
 * reads them back in the same order and prints whether the decoded tree equals the edited one.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.nordato.JsonArray;
import org.nordato.JsonNumber;
import org.nordato.JsonObject;
import org.nordato.JsonParser;
import org.nordato.JsonValue;
import org.nordato.JsonValues;

public class Example {
  public static void main(String[] args) throws Exception {
    String text = "{\"name\": \"nordato\", \"tags\": [\"json\"], \"draft\": true}";
    JsonObject doc = (JsonObject) JsonParser.newDefaultJsonParser(new StringReader(text), true).parse().get();
    doc.put("version", new JsonNumber(1));
    ((JsonArray) doc.get("tags")).add("java");
    doc.remove("draft");
    System.out.println(doc.format(true));

    Map<String, Integer> keyMap = new HashMap<>();
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    // The key index goes ahead of the tree, and the same keyMap then goes to toBinary, so the
    // reader must call readKeyIndex before fromBinary.
    JsonValues.writeKeyIndex(out, doc, keyMap, new HashMap<>());
    doc.toBinary(out, keyMap);

    DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    Map<Integer, String> indexMap = new HashMap<>();
    JsonValues.readKeyIndex(in, indexMap);
    JsonValue back = JsonValues.fromBinary(in, indexMap);
    System.out.println("binary round trip equal: " + doc.equals(back));
  }
}
