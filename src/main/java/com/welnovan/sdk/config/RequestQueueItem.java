/*
 * Holds one pending GATT request for a queue: the target service and characteristic, an action
 * string, an optional payload, the request kind and a group id. The getters hand back the stored
 * values unchanged.
 */
package com.welnovan.sdk.config;

import java.util.UUID;

class RequestQueueItem {


    enum RQIType {
        READ_BPP, WRITE_BPP, NOTIFY_BPP, READ_CHARACTERISTIC,
        WRITE_CHARACTERISTIC, ENABLE_NOTIFICATION, READ_RSSI, REQUEST_MTU,
        REQUEST_CONNECTION_PRIORITY, OAD, UNKNOWN;

        /**
         * Both write variants collapse into WRITE_BPP, so an item no longer records whether a
         * response is expected; any other operation maps to UNKNOWN.
         */
        static RQIType fromBPPReadWrite(WelnovanProfileProtocol.BPPReadWrite operation) {
            switch (operation) {
                case BPPNotify:
                    return NOTIFY_BPP;
                case BPPRead:
                    return READ_BPP;
                case BPPWriteWithResponse:
                    return WRITE_BPP;
                case BPPWriteWithoutResponse:
                    return WRITE_BPP;
                default:
                    return UNKNOWN;
            }
        }
    }

    UUID service;
    UUID characteristic;
    String action;
    /**
     * Kept by reference: the constructor and getData share the caller's array, so a change to that
     * array after queuing also changes the item.
     */
    byte[] data;
    RQIType type;
    String groupId;

    RequestQueueItem(UUID service, UUID characteristic, String action, byte[] data, RQIType type, String groupId) {
        this.service = service;
        this.characteristic = characteristic;
        this.action = action;
        this.data = data;
        this.type = type;
        this.groupId = groupId;
    }

    String getAction() {
        return action;
    }

    UUID getCharacteristic() {
        return characteristic;
    }

    byte[] getData() {
        return data;
    }

    String getGroupId() {
        return groupId;
    }

    UUID getService() {
        return service;
    }

    RQIType getType() {
        return type;
    }
}
