/*
 * Monitor contract with nullable enabled flag, state and distance; refresh defaults to no-op.
 */
package monitor

import state.State

interface Monitor {

    fun isEnabled(): Boolean?

    fun getState(): State?

    suspend fun refresh() {

    }

    fun getDistance(): Double?
}
