package com.cylerex.base.trace

/**
 * Receives the module's analytics events. The implementation is loaded by name at app start.
 */
interface ITraceEvent {
  fun logEvent(eventName: String, key: String?, value: String?)
}
