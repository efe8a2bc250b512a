/*
 * Holds immutable socket options: timeout, address reuse, linger, keep-alive, no-delay, buffer
 * sizes and backlog, built through the nested a_2 builder. The public i instance holds the
 * builder's defaults, all zero or false except linger at -1 and no-delay at true. Only the send
 * and receive buffer sizes have setters on the builder; a() copies its current fields into a new
 * SocketConfig, so one builder can produce several configs.
 */
package oj;

public class SocketConfig implements Cloneable {

    /**
     * Built from a fresh builder, so it carries exactly the defaults set in a_2's constructor.
     */
    public static final SocketConfig i = new a_2().a();

    private final int a;
    private final boolean b;
    private final int c;
    private final boolean d;
    private final boolean e;
    private final int f;
    private final int g;
    private final int h;

    /**
     * Package-private, so outside code obtains instances through the builder or the shared
     * default.
     */
    SocketConfig(
            final int soTimeout,
            final boolean soReuseAddress,
            final int soLinger,
            final boolean soKeepAlive,
            final boolean tcpNoDelay,
            final int sndBufSize,
            final int rcvBufSize,
            final int backlogSize) {
        super();
        this.a = soTimeout;
        this.b = soReuseAddress;
        this.c = soLinger;
        this.d = soKeepAlive;
        this.e = tcpNoDelay;
        this.f = sndBufSize;
        this.g = rcvBufSize;
        this.h = backlogSize;
    }

    public static a_2 b() {
        return new a_2();
    }

    @Override
    protected SocketConfig clone() throws CloneNotSupportedException {
        // A shallow copy is enough because every field is a primitive.
        return (SocketConfig) super.clone();
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("[");
        builder.append("soTimeout=").append(this.a);
        builder.append(", soReuseAddress=").append(this.b);
        builder.append(", soLinger=").append(this.c);
        builder.append(", soKeepAlive=").append(this.d);
        builder.append(", tcpNoDelay=").append(this.e);
        builder.append(", sndBufSize=").append(this.f);
        builder.append(", rcvBufSize=").append(this.g);
        builder.append(", backlogSize=").append(this.h);
        builder.append("]");
        return builder.toString();
    }

    public static class a_2 {

        private int a;
        private boolean b;
        private int c;
        private boolean d;
        private boolean e;
        private int f;
        private int g;
        private int h;

        a_2() {
            // Linger starts at -1 and no-delay at true; every other field keeps Java's default of
            // 0 or false.
            this.c = -1;
            this.e = true;

        }

        /**
         * Each call builds a new config from the current values, so later setter calls do not
         * change configs already built.
         */
        public SocketConfig a() {
            return new SocketConfig(
                    this.a,
                    this.b,
                    this.c,
                    this.d,
                    this.e,
                    this.f,
                    this.g,
                    this.h);
        }

        /**
         * Setters return this so calls chain, e.g. SocketConfig.b().c(8192).b(8192).a() yields
         * both buffers at 8192.
         */
        public a_2 b(final int rcvBufSize) {
            this.g = rcvBufSize;
            return this;
        }

        public a_2 c(final int sndBufSize) {
            this.f = sndBufSize;
            return this;
        }
    }

}
