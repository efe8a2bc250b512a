/*
 * Implements a Joda-Time DateTimeZone pinned to UTC. Every offset query returns zero and local
 * conversion returns its input unchanged, so instants are never shifted. One shared INSTANCE is
 * kept, though the constructor is also public.
 */
package app.datetime;

import org.joda.time.DateTimeZone;

/**
 * Time zone fixed at UTC with no offset.
 */
final class UTCDateTimeZone extends DateTimeZone {
    static final DateTimeZone INSTANCE = new UTCDateTimeZone();

    public UTCDateTimeZone() {
        super("UTC");
    }

    @Override
    public long convertUTCToLocal(long utcMillis) {
        return utcMillis;
    }

    @Override
    public boolean equals(Object obj) {
        // Any UTCDateTimeZone equals any other, which agrees with hashCode hashing the fixed "UTC"
        // ID passed to the superclass.
        return (obj instanceof UTCDateTimeZone);
    }

    @Override
    public int hashCode() {
        return getID().hashCode();
    }

    @Override
    public String getNameKey(long instant) {
        return "UTC";
    }

    @Override
    public int getOffset(long instant) {
        return 0;
    }

    @Override
    public int getStandardOffset(long instant) {
        return 0;
    }

    @Override
    public int getOffsetFromLocal(long instantLocal) {
        return 0;
    }

    @Override
    public boolean isFixed() {
        return true;
    }

    @Override
    public long nextTransition(long instant) {
        // A fixed zone has no transitions, so the given instant comes back unchanged, which
        // Joda-Time reads as meaning there is no further transition.
        return instant;
    }

    @Override
    public long previousTransition(long instant) {
        return instant;
    }
}
