package wearable.capability;

import java.util.Set;

import wearapi.CapabilityDetails;
import wearapi.WearNode;

/**
 * Holds a capability name and its node set, copied out of another CapabilityDetails.
 */
public final class CapabilityInfoImpl implements CapabilityDetails {
    private final String name;
    private final Set<WearNode> nodes;

    private CapabilityInfoImpl(String str, Set<WearNode> set) {
        this.name = str;
        this.nodes = set;
    }

    public CapabilityInfoImpl(CapabilityDetails info) {
        // The set reference is shared, not copied, so changes to the source set show through here.
        this(info.getName(), info.getNodes());
    }

    @Override // wearapi.CapabilityDetails
    public final String getName() {
        return this.name;
    }

    @Override // wearapi.CapabilityDetails
    public final Set<WearNode> getNodes() {
        return this.nodes;
    }
}
