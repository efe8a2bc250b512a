package okio;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Static entry points. Each method only forwards to Okio__JvmOkioKt, Okio__OkioKt or j and adds no
 * logic of its own.
 */
public final class i_2 {

  /** Returns a sink that writes to the given stream. */
  public static final Sink h(OutputStream $this$sink) {
    return Okio__JvmOkioKt.sink($this$sink);
  }

  /** Returns a sink that writes to `socket`. */
  public static final Sink i(Socket $this$sink) throws IOException {
    return Okio__JvmOkioKt.sink($this$sink);
  }

  /** Returns a sink that writes to `file`. */
  public static final Sink f(File $this$sink) throws FileNotFoundException {
    // Passes mask 1 with a null marker. Under the default-argument convention, bit 1 tells the
    // callee that append was not supplied, so the callee's default applies.
    return j($this$sink, false, 1, null);
  }

  /** Returns a sink that writes to `file`. */
  public static final Sink a(File file) throws FileNotFoundException {
    return Okio__JvmOkioKt.appendingSink(file);
  }

  /** Returns a sink that writes to `file`. */
  public static final Sink g(File $this$sink, boolean append) throws FileNotFoundException {
    return Okio__JvmOkioKt.sink($this$sink, append);
  }

  /** Returns a sink that takes no target. */
  public static final Sink b() {
    return Okio__OkioKt.blackhole();
  }

  /** Returns a source that reads from the given stream. */
  public static final Source l(InputStream $this$source) {
    return Okio__JvmOkioKt.source($this$source);
  }

  /** Returns a source that reads from `socket`. */
  public static final Source m(Socket $this$source) throws IOException {
    return Okio__JvmOkioKt.source($this$source);
  }

  /** Returns a source that reads from `file`. */
  public static final Source k(File $this$source) throws FileNotFoundException {
    return Okio__JvmOkioKt.source($this$source);
  }

  /** Returns a buffered sink that writes to `this`. */
  public static final BufferedSink c(Sink $this$buffer) {
    return Okio__OkioKt.buffer($this$buffer);
  }

  /** Returns a buffered source that reads from `this`. */
  public static final BufferedSource d(Source $this$buffer) {
    return Okio__OkioKt.buffer($this$buffer);
  }

  /** Checks the given error with Okio__JvmOkioKt.isAndroidGetsocknameError. */
  public static final boolean e(AssertionError error) {
    return Okio__JvmOkioKt.isAndroidGetsocknameError(error);
  }

  /** Applies the default-argument mask as sink$default does (Java cannot call that synthetic method). */
  public static Sink j(File file, boolean append, int mask, Object marker) throws FileNotFoundException {
    return (mask & 1) != 0 ? Okio__JvmOkioKt.sink(file) : Okio__JvmOkioKt.sink(file, append);
  }

}
