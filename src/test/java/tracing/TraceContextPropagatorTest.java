package tracing;

import static org.junit.Assert.assertEquals;

import io.opencensus.contrib.http.util.HttpPropagationUtil;
import io.opencensus.trace.SpanContext;
import io.opencensus.trace.SpanId;
import io.opencensus.trace.TraceId;
import io.opencensus.trace.TraceOptions;
import io.opencensus.trace.Tracestate;
import io.opencensus.trace.propagation.TextFormat;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class TraceContextPropagatorTest {

    private static String header(TextFormat format, SpanContext context) {
        Map<String, String> headers = new HashMap<>();
        format.inject(context, headers, new TextFormat.Setter<Map<String, String>>() {
            @Override
            public void put(Map<String, String> carrier, String key, String value) {
                carrier.put(key, value);
            }
        });
        return headers.get("X-Cloud-Trace-Context");
    }

    @Test
    public void writesTheCloudTraceHeaderAndReadsItBack() throws Exception {
        // A span id with the top bit set must print as an unsigned decimal.
        SpanContext sampled = SpanContext.create(TraceId.fromLowerBase16("0123456789abcdef0123456789abcdef"),
                SpanId.fromLowerBase16("ff00000000000001"),
                TraceOptions.builder().setIsSampled(true).build(), Tracestate.builder().build());
        TextFormat propagator = TraceContextFactory.create();
        String written = header(propagator, sampled);
        assertEquals("0123456789abcdef0123456789abcdef/18374686479671623681;o=1", written);
        assertEquals(header(HttpPropagationUtil.getCloudTraceFormat(), sampled), written);

        SpanContext unsampled = SpanContext.create(sampled.getTraceId(), sampled.getSpanId(),
                TraceOptions.DEFAULT, Tracestate.builder().build());
        assertEquals("0123456789abcdef0123456789abcdef/18374686479671623681;o=0", header(propagator, unsampled));

        Map<String, String> carrier = new HashMap<>();
        carrier.put("X-Cloud-Trace-Context", written);
        assertEquals(sampled, propagator.extract(carrier, new TextFormat.Getter<Map<String, String>>() {
            @Override
            public String get(Map<String, String> c, String key) {
                return c.get(key);
            }
        }));
    }
}
