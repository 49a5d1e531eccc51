/*
 * Stand-in for the SDK's events module, which is not available here: the events the SDK reports to
 * the host app and the service that carries them.
 */
package com.vellazo.events

sealed interface Event {
    data class MiniGameFinished(
        val gameId: String,
        val gameMode: String,
        val amount: Double?,
        val matchupId: String?,
    ) : Event
}

interface EventService {
    fun emitEvent(event: Event)
}
