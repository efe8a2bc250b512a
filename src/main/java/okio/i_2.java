package okio;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Static entry points. Each method only forwards to j_2, k_2 or j and adds no logic of its own.
 */
public final class i_2 {

  /** Returns a sink that writes to the given stream. */
  public static final Sink h(OutputStream $this$sink) {
    return j_2.e($this$sink);
  }

  /** Returns a sink that writes to `socket`. */
  public static final Sink i(Socket $this$sink) throws IOException {
    return j_2.f($this$sink);
  }

  /** Returns a sink that writes to `file`. */
  public static final Sink f(File $this$sink) throws FileNotFoundException {
    // Passes mask 1 with a null marker. Under the default-argument convention, bit 1 tells the
    // callee that append was not supplied, so the callee's default applies.
    return j($this$sink, false, 1, null);
  }

  /** Returns a sink that writes to `file`. */
  public static final Sink a(File file) throws FileNotFoundException {
    return j_2.b(file);
  }

  /** Returns a sink that writes to `file`. */
  public static final Sink g(File $this$sink, boolean append) throws FileNotFoundException {
    return j_2.d($this$sink, append);
  }

  /** Returns a sink that takes no target. */
  public static final Sink b() {
    return k_2.a();
  }

  /** Returns a source that reads from the given stream. */
  public static final Source l(InputStream $this$source) {
    return j_2.i($this$source);
  }

  /** Returns a source that reads from `socket`. */
  public static final Source m(Socket $this$source) throws IOException {
    return j_2.j($this$source);
  }

  /** Returns a source that reads from `file`. */
  public static final Source k(File $this$source) throws FileNotFoundException {
    return j_2.h($this$source);
  }

  /** Returns a buffered sink that writes to `this`. */
  public static final BufferedSink c(Sink $this$buffer) {
    return k_2.b($this$buffer);
  }

  /** Returns a buffered source that reads from `this`. */
  public static final BufferedSource d(Source $this$buffer) {
    return k_2.c($this$buffer);
  }

  /** Checks the given error with j_2.c. */
  public static final boolean e(AssertionError error) {
    return j_2.c(error);
  }

  /** Passes the default-argument mask and marker on to j_2.g. */
  public static Sink j(File file, boolean append, int mask, Object marker) throws FileNotFoundException {
    return j_2.g(file, append, mask, marker);
  }

}
