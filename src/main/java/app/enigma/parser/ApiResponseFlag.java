/*
 * Parses a JSON object and reads the entries of its "movies" array into ProgramDetails, one per
 * object. Each field is passed as text to MovieHandler. Any other key, or a "movies" value that is
 * not an array, is skipped, so such answers give an empty list.
 */
package app.enigma.parser;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.model2.ProgramDetails;

/**
 * Reads /api/movielist ({"movies": [...]}) into ProgramDetails, and answers any other /api call
 * (such as /api/movietags) with an empty list. apiAvailable tells that the receiver answered in
 * JSON at all.
 */
public class ApiResponseFlag extends JsonResultParser {
    /**
     * Set only once beginObject has succeeded. An answer that is not a JSON object throws before
     * this point and leaves the flag as it was.
     */
    public boolean apiAvailable;

    @Override
    public List<?> parse(JsonReader reader) throws IOException {
        List<ProgramDetails> movies = new ArrayList<ProgramDetails>();
        reader.beginObject();
        apiAvailable = true;
        while (reader.hasNext()) {
            if ("movies".equals(reader.nextName()) && reader.peek() == JsonToken.BEGIN_ARRAY) {
                reader.beginArray();
                while (reader.hasNext()) {
                    ProgramDetails movie = new ProgramDetails();
                    reader.beginObject();
                    while (reader.hasNext()) {
                        String name = reader.nextName();
                        // readText turns numbers and booleans into text and nested arrays or
                        // objects into null, so MovieHandler always gets a string or null.
                        MovieHandler.movie(movie, name, readText(reader));
                    }
                    reader.endObject();
                    movies.add(movie);
                }
                reader.endArray();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return movies;
    }
}
