/*
 * Looks for a result key in any case and an exact "message" key, and skips everything else. The
 * answer always becomes a list with one SimpleXmlResult. For an empty object that result keeps its
 * default state and text.
 */
package app.enigma.parser;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a command answer of the JSON interfaces into one SimpleXmlResult: the bouquet editor's
 * {"Result": [flag, "text"]} and the /api form {"result": flag, "message": "text"}.
 */
public class JsonResultParser2 extends JsonResultParser {

    @Override
    public List<?> parse(JsonReader reader) throws IOException {
        SimpleXmlResult result = new SimpleXmlResult();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // The case-insensitive match lets both "Result" and "result" through. Only the array
            // form has the flag first and the text second.
            if ("result".equalsIgnoreCase(name) && reader.peek() == JsonToken.BEGIN_ARRAY) {
                reader.beginArray();
                if (reader.hasNext()) {
                    result.setState(PlainResultParser.isTrue(readText(reader)));
                }
                if (reader.hasNext()) {
                    result.setText(readText(reader));
                }
                // Array entries after the first two are skipped so that endArray finds the reader
                // at the array's end.
                while (reader.hasNext()) {
                    reader.skipValue();
                }
                reader.endArray();
            } else if ("result".equalsIgnoreCase(name)) {
                result.setState(PlainResultParser.isTrue(readText(reader)));
            } else if ("message".equals(name)) {
                result.setText(readText(reader));
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        List<SimpleXmlResult> list = new ArrayList<SimpleXmlResult>();
        list.add(result);
        return list;
    }
}
