/*
 * A log4j appender that calls the android.util.Log method matching each event's level: FATAL goes
 * to wtf, ERROR to e, WARN to w, INFO to i, DEBUG to d and TRACE to v. The tag comes from a fixed
 * pattern layout, and the message comes from the layout given to the constructor. When the event
 * carries throwable information, its throwable is passed to the call as a third argument.
 */
package app.log.android;

import android.util.Log;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.Priority;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Forwards log4j events to Logcat, using the logger name as tag.
 */
public class LogcatAppender extends AppenderSkeleton {
    /**
     * Fixed %c layout, which renders only the logger name and is used as the Logcat tag. It is
     * kept apart from the configurable message layout so that changing that layout never alters
     * the tag.
     */
    public Layout patternLayout;

    public LogcatAppender(Layout layout) {
        super();
        patternLayout = new PatternLayout("%c");
        // append formats every message through getLayout(), so the layout given here must not be
        // null, or the first event will fail.
        this.setLayout(layout);
    }

    @Override
    public void close() {
        // Nothing to close.
    }

    @Override
    public boolean requiresLayout() {
        // Returning true tells log4j configuration that this appender needs a layout, which
        // matches append's unconditional use of getLayout().
        return true;
    }

    @Override
    public void append(LoggingEvent event) {
        // Levels other than the six cases, such as OFF, ALL or custom levels, match no case and
        // produce no Logcat output.
        switch (event.getLevel().toInt()) {
            case Priority.FATAL_INT:
                if (event.getThrowableInformation() != null) {
                    Log.wtf(patternLayout.format(event), getLayout().format(event), event.getThrowableInformation().getThrowable());
                } else {
                    Log.wtf(patternLayout.format(event), getLayout().format(event));
                }
                break;
            case Priority.ERROR_INT:
                if (event.getThrowableInformation() != null) {
                    // For example, an ERROR event from logger a.b that carries an exception
                    // becomes Log.e("a.b", formatted message, that exception).
                    Log.e(patternLayout.format(event), getLayout().format(event), event.getThrowableInformation().getThrowable());
                } else {
                    Log.e(patternLayout.format(event), getLayout().format(event));
                }
                break;
            case Priority.WARN_INT:
                if (event.getThrowableInformation() != null) {
                    Log.w(patternLayout.format(event), getLayout().format(event), event.getThrowableInformation().getThrowable());
                } else {
                    Log.w(patternLayout.format(event), getLayout().format(event));
                }
                break;
            case Priority.INFO_INT:
                if (event.getThrowableInformation() != null) {
                    Log.i(patternLayout.format(event), getLayout().format(event), event.getThrowableInformation().getThrowable());
                } else {
                    Log.i(patternLayout.format(event), getLayout().format(event));
                }
                break;
            case Priority.DEBUG_INT:
                if (event.getThrowableInformation() != null) {
                    Log.d(patternLayout.format(event), getLayout().format(event), event.getThrowableInformation().getThrowable());
                } else {
                    Log.d(patternLayout.format(event), getLayout().format(event));
                }
                break;
            // TRACE_INT comes from Level rather than Priority because Priority defines no TRACE
            // constant.
            case Level.TRACE_INT:
                if (event.getThrowableInformation() != null) {
                    Log.v(patternLayout.format(event), getLayout().format(event), event.getThrowableInformation().getThrowable());
                } else {
                    Log.v(patternLayout.format(event), getLayout().format(event));
                }
                break;
        }
    }
}
