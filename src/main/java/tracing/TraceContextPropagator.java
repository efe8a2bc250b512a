/*
 * Writes and reads an OpenCensus span context as a single X-Cloud-Trace-Context text header.
 * extract parses exactly the layout inject writes, so the two must change together. Only the
 * sampled flag survives the round trip, and the tracestate always comes back empty.
 */
package tracing;

import com.google.common.primitives.UnsignedLongs;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

import io.opencensus.trace.SpanContext;
import io.opencensus.trace.SpanId;
import io.opencensus.trace.TraceId;
import io.opencensus.trace.TraceOptions;
import io.opencensus.trace.Tracestate;
import io.opencensus.trace.propagation.SpanContextParseException;
import io.opencensus.trace.propagation.TextFormat;

import static com.google.common.base.Preconditions.checkNotNull;

final class TraceContextPropagator extends TextFormat {

    static final List<String> headerNames = Collections.singletonList("X-Cloud-Trace-Context");

    static final TraceOptions samplingOptions = TraceOptions.builder().setIsSampled(true).build();
    static final TraceOptions defaultOptions = TraceOptions.DEFAULT;
    /**
     * Length of ";o=", used to find the character after it when parsing.
     */
    static final int traceOptionDelimiterSize = 3;
    private static final Tracestate emptyTraceState = Tracestate.builder().build();

    /**
     * Reads the 8 span id bytes as a big-endian signed long; inject prints it unsigned, so bytes
     * all 0xff become 18446744073709551615 rather than -1.
     */
    private static long spanIdToLong(SpanId spanId) {
        ByteBuffer bb = ByteBuffer.allocate(8);
        bb.put(spanId.getBytes());
        return bb.getLong(0);
    }

    @Override
    public <C> void inject(SpanContext spanContext, C carrier, TextFormat.Setter<C> setter) {
        checkNotNull(spanContext, "spanContext");
        checkNotNull(setter, "setter");
        checkNotNull(carrier, "carrier");
        // Header value is the trace id in hex, a slash, the span id as an unsigned long, then ";o=1"
        // when the options flag is set, otherwise ";o=0".
        setter.put(carrier, "X-Cloud-Trace-Context", spanContext.getTraceId().toLowerBase16() + '/' + UnsignedLongs.toString(spanIdToLong(spanContext.getSpanId())) + ";o=" + (spanContext.getTraceOptions().isSampled() ? "1" : "0"));
    }

    @Override
    public List<String> fields() {
        return headerNames;
    }

    /** Reads back what inject writes: trace id in hex, '/', span id as an unsigned decimal long, ";o=1" when sampled. */
    @Override
    public <C> SpanContext extract(C carrier, TextFormat.Getter<C> getter) throws SpanContextParseException {
        // A missing header is reported as a parse error.
        String header = getter.get(checkNotNull(carrier, "carrier"), "X-Cloud-Trace-Context");
        if (header == null) {
            throw new SpanContextParseException("Missing X-Cloud-Trace-Context");
        }
        try {
            int slash = header.indexOf('/');
            int options = header.indexOf(";o=");
            // Without ";o=" the span id runs to the end of the header; for ".../12345;o=1" the
            // span text is "12345".
            long spanId = UnsignedLongs.parseUnsignedLong(header.substring(slash + 1, options < 0 ? header.length() : options));
            // Only a "1" right after ";o=" means sampled; "0", any other value or no options at
            // all give the default options.
            boolean sampled = options >= 0 && header.startsWith("1", options + traceOptionDelimiterSize);
            return SpanContext.create(TraceId.fromLowerBase16(header.substring(0, slash)),
                    SpanId.fromBytes(ByteBuffer.allocate(8).putLong(spanId).array()),
                    sampled ? samplingOptions : defaultOptions, emptyTraceState);
        } catch (RuntimeException e) {
            // Malformed pieces, such as no slash, a non-numeric span id or a trace id that is not
            // valid hex, surface as runtime exceptions and are wrapped here.
            throw new SpanContextParseException("Invalid X-Cloud-Trace-Context: " + header, e);
        }
    }
}
