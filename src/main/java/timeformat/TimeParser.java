package timeformat;

import org.joda.time.DateTime;

import java.text.ParseException;

/**
 * Reads a time (of day) written as text into a DateTime.
 */
public interface TimeParser {

    DateTime parse(String text) throws ParseException;
}
