/*
 * Captures a CapabilityInfo's name and node set in fixed fields that the two getters read back.
 */
package wearable.capability;

import java.util.Set;

import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.Node;

/**
 * Holds a capability name and its node set, copied out of another CapabilityInfo.
 */
public final class CapabilityInfoImpl implements CapabilityInfo {
    private final String name;
    private final Set<Node> nodes;

    private CapabilityInfoImpl(String str, Set<Node> set) {
        this.name = str;
        this.nodes = set;
    }

    /**
     * Calls getName and getNodes on info once, here, so later results from info are not seen; the
     * set object is stored as returned.
     */
    public CapabilityInfoImpl(CapabilityInfo info) {
        this(info.getName(), info.getNodes());
    }

    @Override // com.google.android.gms.wearable.CapabilityInfo
    public final String getName() {
        return this.name;
    }

    /**
     * Returns the stored set object itself, not a copy.
     */
    @Override // com.google.android.gms.wearable.CapabilityInfo
    public final Set<Node> getNodes() {
        return this.nodes;
    }
}
