package com.kontakt.sdk.android.ble.diagnostics.networks

/**
 * Status of Networks scanner flow.
 */
internal sealed class NetworksFlowStatus
