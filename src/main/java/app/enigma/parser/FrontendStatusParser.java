/*
 * Fills a ProgressInfo from the signal values, storing each one as text.
 */
package app.enigma.parser;

import org.xml.sax.Attributes;

import app.model2.ProgressInfo;

/**
 * Reads /web/signal: SNR into total, AGC into percent and BER into done.
 */
public class FrontendStatusParser extends PlainResultParser {

    public FrontendStatusParser(String element) {
        super(element);
    }

    @Override
    public Object create(Attributes attributes) {
        return new ProgressInfo();
    }

    @Override
    public void value(String name, String value) {
        ProgressInfo info = (ProgressInfo) item;
        if ("e2snr".equals(name)) {
            info.setTotal(value);
        } else if ("e2acg".equals(name) || "e2agc".equals(name)) {
            info.setPercent(value);
        } else if ("e2ber".equals(name)) {
            info.setDone(value);
        }
    }
}
