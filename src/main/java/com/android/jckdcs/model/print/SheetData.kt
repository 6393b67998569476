/*
 * Serializable table body: header strings plus a nested list of cell strings.
 */
package com.android.jckdcs.model.print

import java.io.Serializable

class SheetData : Serializable {
    var columnHeaders = arrayListOf<String>()
    var columns = arrayListOf<ArrayList<String>>()
}
