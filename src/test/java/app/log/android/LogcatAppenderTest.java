/*
 * Checks that LogcatAppender hands log4j events to Android's Log with the logger name as the tag
 * and the matching priority. Robolectric's ShadowLog records each call, so the test reads the
 * entries back per tag, in the order they were logged.
 */
package app.log.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** The app's log4j output reaches Logcat with the logger name as tag and the level kept. */
@RunWith(RobolectricTestRunner.class)
public class LogcatAppenderTest {

    @Test
    public void forwardsLevelsAndDropsOff() {
        Logger logger = Logger.getLogger("DreamEPG");
        // Removing other appenders and allowing every level makes the Logcat appender the only
        // output and keeps debug from being filtered out.
        logger.removeAllAppenders();
        logger.setLevel(Level.ALL);
        // The "%m" layout yields the bare message, so msg can be compared with the logged text
        // exactly.
        logger.addAppender(new LogcatAppender(new PatternLayout("%m")));

        logger.error("update failed", new IllegalStateException("boom"));
        logger.debug("bouquets loaded");

        // Entries come back in the order they were logged: the error first, then the debug
        // message.
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("DreamEPG");
        assertEquals(2, items.size());
        assertEquals(Log.ERROR, items.get(0).type);
        assertEquals("update failed", items.get(0).msg);
        // The exception passed to logger.error must reach Log along with the message.
        assertTrue(items.get(0).throwable instanceof IllegalStateException);
        assertEquals(Log.DEBUG, items.get(1).type);
    }
}
