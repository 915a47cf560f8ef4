/*
 * Maps each movie element's child tags onto one ProgramDetails, which starts with the handler's
 * directory already set. During SAX parsing, create() runs when the movie element opens, and
 * value() runs as each child closes. value() hands the name to the static movie(), so the XML tag
 * names and the /api key names fill the same fields through one method.
 */
package app.enigma.parser;

import org.xml.sax.Attributes;

import app.model2.ProgramDetails;

/**
 * Reads each e2movie of /web/movielist into ProgramDetails: the reference (holding ":/path") as
 * url, title, description as subtitle, extended description as description, service name as
 * channel, recording time (epoch seconds) as startTimestamp, length as durationText, tags as
 * genre, file name as image and the listed directory as network.
 */
public class MovieHandler extends PlainResultParser {
    /**
     * Copied into the network field of every created movie. It does not come from the parsed
     * answer.
     */
    public final String directory;

    public MovieHandler(String element, String directory) {
        super(element);
        this.directory = directory;
    }

    @Override
    public Object create(Attributes attributes) {
        ProgramDetails movie = new ProgramDetails();
        // Set at creation, so every movie carries the directory even though no child tag writes
        // network.
        movie.network = directory;
        return movie;
    }

    @Override
    public void value(String name, String value) {
        // Delegates to the static mapping, so the SAX path and /api callers share one table.
        movie((ProgramDetails) item, name, value);
    }

    /** Fills one field; the XML tags and the /api/movielist keys are both accepted. */
    public static void movie(ProgramDetails movie, String name, String value) {
        // Each branch pairs the XML tag with its /api key. The first match wins, and names that
        // match nothing are ignored.
        if ("e2servicereference".equals(name) || "fullname".equals(name)) {
            movie.url = value;
        } else if ("e2title".equals(name) || "eventname".equals(name)) {
            movie.title = value;
        } else if ("e2description".equals(name) || "description".equals(name)) {
            movie.subtitle = value;
        } else if ("e2descriptionextended".equals(name) || "descriptionExtended".equals(name)) {
            movie.description = value;
        } else if ("e2servicename".equals(name) || "servicename".equals(name)) {
            movie.channel = value;
        } else if ("e2time".equals(name) || "recordingtime".equals(name)) {
            movie.startTimestamp = value;
        } else if ("e2length".equals(name) || "length".equals(name)) {
            movie.durationText = value;
        } else if ("e2tags".equals(name) || "tags".equals(name)) {
            movie.genre = value;
        } else if ("e2filename".equals(name) || "filename".equals(name)) {
            movie.image = value;
        } else if ("e2filesize".equals(name) || "filesize".equals(name)) {
            // The only parsed field. For example, " 1024 " trims to 1024, while an empty or
            // non-numeric size throws NumberFormatException out of the parse.
            movie.size = Long.parseLong(value.trim());
        }
    }
}
