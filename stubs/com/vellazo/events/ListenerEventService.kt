/*
 * Plain stand-in for the host app's event handling, which is not available here: hands each event
 * to the listener the host gives it.
 */
package com.vellazo.events

class ListenerEventService(private val listener: (Event) -> Unit) : EventService {
    override fun emitEvent(event: Event) = listener(event)
}
