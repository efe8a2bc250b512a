package tracing;

import bc.h_2;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

import sg.p_2;
import sg.q_2;
import sg.u_2;
import sg.w_2;

import xb.o_2;

final class TraceContextPropagator extends vg.a_2 {

    /**
     * The only header this propagator writes; it is also its declared field list.
     */
    static final List<String> headerNames = Collections.singletonList("X-Cloud-Trace-Context");

    static final u_2 samplingOptions = u_2.a().b(true).a();
    static final u_2 defaultOptions = u_2.b;
    static final int version = 3;
    private static final w_2 emptyTraceState = w_2.b().b();

    /**
     * Reads the first eight bytes put into the buffer as one big-endian long.
     */
    private static long traceIdToLong(q_2 id) {
        ByteBuffer bb = ByteBuffer.allocate(8);
        bb.put(id.e());
        return bb.getLong(0);
    }

    @Override
    public <C> void a(p_2 spanContext, C carrier, vg.a_2.c_2<C> setter) {
        o_2.o(spanContext, "spanContext");
        o_2.o(setter, "setter");
        o_2.o(carrier, "carrier");
        // Header value is span id, a slash, the encoded trace-id long, then ";o=1" when the
        // options flag is set, otherwise ";o=0".
        setter.a(carrier, "X-Cloud-Trace-Context", spanContext.b().e() + '/' + h_2.d(traceIdToLong(spanContext.a())) + ";o=" + (spanContext.c().d() ? "1" : "0"));
    }
}
