/*
 * Carries a printer connection flag, false until set, as an event object.
 */
package com.android.jckdcs.model.event

class PrinterConnectedEvent {

    var isConnected :Boolean = false
}
