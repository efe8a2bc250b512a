// Stand-in for the Kontakt.io Android SDK (io.kontakt.mvn:sdk, not served): only the members that
// com/kontakt calls, written from those callers.
package com.kontakt.sdk.android.common.model

/** Telemetry event bodies posted by TelemetryCollectEventService (no member is called). */
class BasicTelemetryCollectEvent

class FullTelemetryCollectEvent
