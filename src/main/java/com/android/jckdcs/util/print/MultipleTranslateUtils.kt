/*
 * Holds a shared display scale factor that the image SDK derives from a template's physical width
 * and the on-screen width it should occupy. Both overloads write displayMultiple only when both
 * widths are non-zero, so an earlier value survives otherwise.
 */
package com.android.jckdcs.util.print

import com.jingchen.jcimagesdk.JcImageSdkApi
import com.obvavo.watermelon.util.XUtils
import com.obvavo.watermelon.util.dip2px
import com.obvavo.watermelon.util.getScreenSize

/**
 * 缩放工具类
 *
 */
object MultipleTranslateUtils {
    //显示缩放比例
    var displayMultiple: Float = 1F

    //打印机缩放比例
    private var printMultiple: Float = 8F

    /**
     *
     * 根据单位控件宽度获取缩放比
     * @param templatePhysicalWidth 实际宽
     * @param templatePhysicalHeight 实际高
     */
    fun initDisplayMultiple(templatePhysicalWidth: Float, templatePhysicalHeight: Float) {
        val screenWidth = getScreenSize(XUtils.context).x.minus(dip2px(56F))
        val screenHeight = dip2px(251F).toFloat()
        val screenW: Int
        // Fits the template into a box of screen width minus 56dp by 251dp. A template
        // proportionally as wide as the box or wider takes the full box width. Otherwise its width
        // is scaled from the box height. Example: a 40x30 template in a 1000x750 box matches the
        // box ratio, so it gets 1000.
        if (templatePhysicalWidth / templatePhysicalHeight >= screenWidth / screenHeight) {
            screenW = screenWidth
        } else {
            screenW = (screenHeight * templatePhysicalWidth / templatePhysicalHeight).toInt()
        }
        if (templatePhysicalWidth != 0f && screenW != 0) {
            displayMultiple = JcImageSdkApi.getDisplayMultiple(
                templatePhysicalWidth, screenW
            )
        }
    }

    /**
     * 根据单位控件宽度获取缩放比
     * @param templatePhysicalWidth 实际宽
     * @param templateDisplayWidth 控件宽
     */
    fun initDisplayMultiple(templatePhysicalWidth: Float, templateDisplayWidth: Int) {
        if (templatePhysicalWidth != 0f && templateDisplayWidth != 0) {
            displayMultiple = JcImageSdkApi.getDisplayMultiple(
                templatePhysicalWidth, templateDisplayWidth
            )
        }

    }

}
