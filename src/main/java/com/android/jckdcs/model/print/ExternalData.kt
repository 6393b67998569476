/*
 * Serializable holder of a file name, a title flag and a list of Sheet entries.
 */
package com.android.jckdcs.model.print

import java.io.Serializable

class ExternalData : Serializable {
    var id = ""
    var fileName = ""
    var useTitle = false
    var list = arrayListOf<Sheet>()
}
