package tracing;

public class TraceContextFactory {
  /**
   * Returns a new propagator on every call; none is cached.
   */
  public static vg.a_2 create() {
    return new TraceContextPropagator();

  }
}
