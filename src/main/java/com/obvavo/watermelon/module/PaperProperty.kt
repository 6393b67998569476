/*
 * Describes one paper spec: id, name, code, blind zone and checked flag. Companion helpers build a
 * spec from a number and map a code to a fixed string key.
 */
package com.obvavo.watermelon.module

class PaperProperty {
    /**
     * id
     */
    var id = 0

    /**
     * 名称
     */
    var name: String = ""

    /**
     * 编码，不同规格耗材对应不同编码
     */
    var code: String = ""

    /**
     * 盲区尺寸
     */
    var blindZone: String = ""

    /**
     * 是否选中
     */
    var checked = false

    companion object {
        /**
         * Only codes "2" to "6" get their own key. Any other code, including an empty one, falls
         * through to "app00280".
         */
        fun getDisplayName(code: String): String {
            when (code) {
                "2" -> return "app00283"
                "3" -> return "app00282"
                "4" -> return "app00281"
                "5" -> return "app00818"
                "6" -> return "app00989"
            }
            return "app00280"
        }

        /**
         * The number fills both fields, so create(3) gives code "3" and id 3.
         */
        fun create(code: Int): PaperProperty {
            val paperProperty = PaperProperty()
            paperProperty.code = code.toString()
            paperProperty.id = code
            return paperProperty
        }
    }
}
