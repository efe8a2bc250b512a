// Stand-in for AltBeacon's Region: a named set of beacons; a null identifier matches any value.
// Regions are equal when their unique ids are.
package org.altbeacon.beacon;

import java.util.Arrays;
import java.util.List;

public class Region {
    private final String uniqueId;
    private final List<Identifier> identifiers;

    public Region(String uniqueId, Identifier id1, Identifier id2, Identifier id3) {
        // A null uniqueId passes this constructor and only fails later in equals or hashCode,
        // unlike AltBeacon, whose constructor throws NullPointerException for it.
        this.uniqueId = uniqueId;
        this.identifiers = Arrays.asList(id1, id2, id3);
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public Identifier getId1() {
        return identifiers.get(0);
    }

    public Identifier getId2() {
        return identifiers.get(1);
    }

    public Identifier getId3() {
        return identifiers.get(2);
    }

    public boolean matchesBeacon(Beacon beacon) {
        List<Identifier> ids = beacon.getIdentifiers();
        for (int i = 0; i < identifiers.size(); i++) {
            Identifier want = identifiers.get(i);
            if (want != null && (i >= ids.size() || !want.equals(ids.get(i)))) {
                return false;
            }
        }
        return true;
    }

    public boolean hasSameIdentifiers(Region region) {
        return identifiers.equals(region.identifiers);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Region && uniqueId.equals(((Region) o).uniqueId);
    }

    @Override
    public int hashCode() {
        return uniqueId.hashCode();
    }

    @Override
    public String toString() {
        return "id1: " + getId1() + " id2: " + getId2() + " id3: " + getId3();
    }
}
