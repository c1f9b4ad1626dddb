// Stand-in for the Gemius event base (not served): the event type.
package com.gemius.sdk.audience

abstract class BaseEvent {
    var eventType: EventType? = null
        private set

    fun setEventType(type: EventType) {
        eventType = type
    }

    enum class EventType { FULL_PAGEVIEW }
}
