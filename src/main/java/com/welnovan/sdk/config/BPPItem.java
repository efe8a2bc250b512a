/*
 * Fields shared by BPP requests and responses, filled in by the subclass constructors.
 */
package com.welnovan.sdk.config;

class BPPItem {
    BPPCommand cmd;
    BPPCommandType type;
    String timestamp;
    byte [] data;
    String description;
}
