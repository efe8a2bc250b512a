// Stand-in for the Kontakt.io Android SDK (io.kontakt.mvn:sdk, not served): only the members that
// com/kontakt calls, written from those callers.
package com.kontakt.sdk.android.cloud.util

object StringUtils {
    @JvmStatic
    fun join(items: Collection<*>, separator: String): String = items.joinToString(separator)
}
