/*
 * Defines the parse step for JSON answers and a helper that reads any scalar value as text.
 */
package app.enigma.parser;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.util.List;

import app.model2.Selectable;

/**
 * Reads one JSON answer of the receiver's /api interface into a list of results.
 */
public abstract class JsonResultParser implements Selectable {

    /**
     * Reads the whole answer from reader and returns the parsed items.
     */
    public abstract List<?> parse(JsonReader reader) throws IOException;

    /** Reads a string, number or boolean as text; null stays null. */
    public static String readText(JsonReader reader) throws IOException {
        JsonToken token = reader.peek();
        if (token == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        if (token == JsonToken.BOOLEAN) {
            return String.valueOf(reader.nextBoolean());
        }
        // A nested array or object is skipped as a whole so the reader stays on the next key, and
        // the caller gets null.
        if (token == JsonToken.BEGIN_ARRAY || token == JsonToken.BEGIN_OBJECT) {
            reader.skipValue();
            return null;
        }
        // Numbers also come back here as their text, since nextString accepts number tokens.
        return reader.nextString();
    }
}
