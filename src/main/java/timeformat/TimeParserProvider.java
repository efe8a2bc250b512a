/*
 * Builds one Joda formatter from three alternative parsers and wraps it in a TimeParser lambda
 * that turns Joda's IllegalArgumentException into a ParseException. getInstance returns that same
 * stateless instance each time.
 */
package timeformat;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;
import org.joda.time.format.DateTimeParser;
import org.joda.time.format.ISODateTimeFormat;

import java.text.ParseException;

/**
 * Hands out the shared TimeParser: it reads "HH:mm", "HH:mm:ss" or an ISO date-time, in the
 * default time zone.
 */
public final class TimeParserProvider {

    /**
     * Of the three parsers, the one that reads furthest into the text is used, so "08:30:15" goes
     * to HH:mm:ss rather than failing after HH:mm stops at the fifth character.
     */
    private static final DateTimeFormatter FORMATTER = new DateTimeFormatterBuilder()
            .append(null, new DateTimeParser[]{
                    DateTimeFormat.forPattern("HH:mm").getParser(),
                    DateTimeFormat.forPattern("HH:mm:ss").getParser(),
                    ISODateTimeFormat.dateTimeParser().getParser()})
            .toFormatter();

    private static final TimeParser INSTANCE = text -> {
        try {
            return FORMATTER.parseDateTime(text);
        } catch (IllegalArgumentException e) {
            // The error offset is always 0, not the position where parsing failed.
            throw new ParseException(text + ": " + e.getMessage(), 0);
        }
    };

    private TimeParserProvider() {
    }

    public static TimeParser getInstance() {
        return INSTANCE;
    }
}
