/*
 * Serializable pairing of an external data id with a two-level string map.
 */
package com.android.jckdcs.model.print

import java.io.Serializable

class Task : Serializable {
    var externalDataID: String = ""
    var modifyData: Map<String, Map<String, String>> = mutableMapOf()
}
