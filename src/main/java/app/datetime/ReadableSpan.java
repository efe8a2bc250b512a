package app.datetime;

/**
 * A span of time that can be compared with other spans.
 */
public interface ReadableSpan extends Comparable<ReadableSpan> {

}
