/*
 * Serializable pairing of a name with its table contents.
 */
package com.android.jckdcs.model.print

import java.io.Serializable

class Sheet : Serializable {
    var name: String = ""
    var data: SheetData = SheetData()
}
