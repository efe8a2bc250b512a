/*
 * Hands out a new X-Cloud-Trace-Context header propagator on each call.
 */
package tracing;

public class TraceContextFactory {
  public static io.opencensus.trace.propagation.TextFormat create() {
    return new TraceContextPropagator();

  }
}
