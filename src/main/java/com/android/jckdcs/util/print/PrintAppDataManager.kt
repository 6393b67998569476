/*
 * Works out the printable size and the blank margins for the current template on the connected
 * printer. handleMargin reads the device's blind zone for the template's consumable and paper type
 * into marginInfo. handlePrintMargin calls it and copies the result into printMarginInfo. It then
 * widens the side margins by however much the paper exceeds the device's print width, and adds the
 * cable length to the margin the cable faces. The print-margin getters return what the last
 * handlePrintMargin call left, so it must run after templateModuleLocal is set.
 */
package com.android.jckdcs.util.print

import com.android.jckdcs.model.print.TemplateModuleLocal
import com.android.jckdcs.util.TypeData
import com.blankj.utilcode.util.LogUtils

class PrintAppDataManager() {

    var templateModuleLocal: TemplateModuleLocal = TemplateModuleLocal()

    /**
     * Blind-zone margins in the order top, bottom, left, right, matching the device string layout
     * and the getters below.
     */
    private val marginInfo: ArrayList<Float> = arrayListOf(0F, 0F, 0F, 0F)

    private val printMarginInfo: ArrayList<Float> = arrayListOf(0F, 0F, 0F, 0F)

    /**
     * The cable lengthens the width only for directions 1 and 3. Directions 0 and 2 add to the
     * height in getPrintHeight instead.
     */
    fun getPrintWidth(): Float {
        if (templateModuleLocal.cableLength > 0 &&
            (templateModuleLocal.cableDirection == 1 || templateModuleLocal.cableDirection == 3)) {
            return templateModuleLocal.width + templateModuleLocal.cableLength
        }
        return templateModuleLocal.width

    }

    fun getPrintHeight(): Float {
        if (templateModuleLocal.cableLength > 0 &&
            (templateModuleLocal.cableDirection == 0 || templateModuleLocal.cableDirection == 2)
        ) {
            return templateModuleLocal.height + templateModuleLocal.cableLength
        }
        return templateModuleLocal.height
    }

    fun handlePrintMargin(){
        handleMargin()
        printMarginInfo[0] = marginInfo[0]
        printMarginInfo[1] = marginInfo[1]
        printMarginInfo[2] = marginInfo[2]
        printMarginInfo[3] = marginInfo[3]
        //耗材宽度
        val paperWidth = if (templateModuleLocal.rotate == 90 || templateModuleLocal.rotate == 270) {
            templateModuleLocal.height
        } else {
            templateModuleLocal.width
        }
        //机器打印宽度
        val printWidth = ConnectionProxyManager.connectedDevice?.width_set_end?.toInt() ?: 0
        // With no connected device or no print width, the alignment step is skipped. Paper
        // narrower than the print width adds nothing. Example: paper 50 and print width 48,
        // centred, adds 1 to both left and right.
        if (printWidth > 0) {
            when (ConnectionProxyManager.connectedDevice?.print_align) {
                TypeData.PRINTER_ALIGN_TYPE_LEFT -> {
                    val diff = paperWidth - printWidth
                    if (diff >= 0) {
                        //右侧留白区域增加
                        printMarginInfo[3] += diff
                    }
                }
                TypeData.PRINTER_ALIGN_TYPE_RIGHT -> {
                    val diff = paperWidth - printWidth

                    if (diff >= 0) {
                        //左侧留白区域增加
                        printMarginInfo[2] += diff
                    }
                }
                else -> {
                    //居中
                    val diff = paperWidth - printWidth
                    if (diff >= 0) {
                        //左侧留白区域增加一半
                        printMarginInfo[2] += diff * 0.5f
                        //右侧留白区域增加一半
                        printMarginInfo[3] += diff * 0.5f
                    }
                }

            }
        }
        val cableDirection = templateModuleLocal.cableDirection
        val cableLength = templateModuleLocal.cableLength
        if (cableDirection in 0..3 && cableLength > 0) {
            // Combines the cable direction with the template rotation, each direction step adding
            // 90 degrees. Example: direction 1 on a 270 rotation gives 0, so the cable length goes
            // to the top margin. Any result other than 90, 180 or 270 also lands on top.
            val rotate: Int = when (cableDirection) {
                    1 -> (templateModuleLocal.rotate + 90) % 360
                    2 -> (templateModuleLocal.rotate + 180) % 360
                    3 -> (templateModuleLocal.rotate + 270) % 360
                    else -> (templateModuleLocal.rotate) % 360
                }
                when (rotate) {
                    90 -> {
                        //右侧留白区域增加
                        printMarginInfo[3] += cableLength

                    }
                    180 -> {
                        //底部留白区域增加
                        printMarginInfo[1] += cableLength
                    }
                    270 -> {
                        //左侧留白区域增加
                        printMarginInfo[2] += cableLength
                    }
                    else -> {
                        //顶部留白区域增加
                        printMarginInfo[0] += cableLength


                    }
                }
        }

    }

    fun getPrintLeftMargin(): Float {
        return printMarginInfo[2]
    }

    fun getPrintRightMargin(): Float {
        return printMarginInfo[3]
    }

    fun getPrintTopMargin(): Float {
        return printMarginInfo[0]
    }

    fun getPrintBottomMargin(): Float {
        return printMarginInfo[1]
    }

    fun handleMargin() {
        marginInfo[0] = 0F
        marginInfo[1] = 0F
        marginInfo[2] = 0F
        marginInfo[3] = 0F
        val marginStr = ConnectionProxyManager.connectedDevice?.getBlindZoneByChoice(
            templateModuleLocal.consumableType, templateModuleLocal.paperType.toString()
        )
        LogUtils.e("========", "当前耗材盲区： ${marginStr}")
        // A malformed field stops parsing at that point: fields already set keep their numbers and
        // the rest stay zero, because the catch ignores the error. Missing fields also read as
        // zero.
        if (!marginStr.isNullOrEmpty() && marginStr.isNotEmpty()) {
            try {
                // 格式：上|下|左|右
                val marginList = marginStr.split("|")
                marginInfo[0] = marginList.getOrNull(0)?.toFloat() ?: 0F
                marginInfo[1] = marginList.getOrNull(1)?.toFloat() ?: 0F
                marginInfo[2] = marginList.getOrNull(2)?.toFloat() ?: 0F
                marginInfo[3] = marginList.getOrNull(3)?.toFloat() ?: 0F
            }catch (e:Exception){}

        }
    }

    fun getLeftMargin(): Float {
        return marginInfo[2]
    }

    fun getRightMargin(): Float {
        return marginInfo[3]
    }

    fun getTopMargin(): Float {
        return marginInfo[0]
    }

    fun getBottomMargin(): Float {
        return marginInfo[1]
    }
}
