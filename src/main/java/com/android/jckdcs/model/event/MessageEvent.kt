/*
 * Holds a single text message, empty by default, as a mutable event object.
 */
package com.android.jckdcs.model.event

class MessageEvent {

    var message: String = ""

}
