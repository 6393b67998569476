/*
 * Describes one paper type of a consumable, with a factory that builds it from a numeric id and a
 * lookup from a code to a display key string.
 */
package com.android.jckdcs.model.print

/**
 * 耗材纸的类型
 */
class PaperProperty() {

    var id: Int = 0
    var name: String = ""
    var code: String = ""
    var blindZone: String = "" // 耗材对应的盲区
    var checked: Boolean = false // 在界面用，是否选中

    companion object {

        fun create(id: Int): PaperProperty {
            val paperProperty = PaperProperty()
            // The code is the id as text, so id 4 gives code "4".
            paperProperty.code = id.toString()
            paperProperty.id = id
            return paperProperty
        }

        fun getDisplayName(code: String): String {
            // Any code not listed below falls back to "app00280".
            return when (code) {
                "2" -> "app00283"
                "3" -> "app00282"
                "4" -> "app00281"
                "5" -> "app00818"
                "6" -> "app00989"
                else -> "app00280"
            }
        }
    }

}
