// Stand-in for the Kontakt.io Android SDK (io.kontakt.mvn:sdk, not served): only the members that
// com/kontakt calls, written from those callers.
package com.kontakt.sdk.android.cloud.response.paginated

import com.kontakt.sdk.android.common.model.Config

/** A page of device configurations from the cloud. */
data class Configs(val content: List<Config>)
