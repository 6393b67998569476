/*
 * Fills a label template with one product's data and turns it into JSON for the image SDK. The
 * JSON comes back through a callback instead of a return value. Both public entry points run the
 * same chain on the object returned by copy(): font table, text placeholders, barcodes, QR codes,
 * then background. The background step must come last because it is the one that invokes the
 * callback, possibly later from a Glide load. The three preview modes set rotation to 0, while
 * PRINT_MODE keeps it and skips the background download.
 */
package com.android.jckdcs.util.print

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.android.jckdcs.model.Product
import com.android.jckdcs.model.print.ItemType
import com.android.jckdcs.model.print.TemplateModuleLocal
import com.android.jckdcs.model.print.TextItemModule
import com.android.jckdcs.model.print.qrcode.QrCodeItemModule
import com.android.jckdcs.util.AppUtils
import com.android.jckdcs.util.BitmapUtils
import com.android.jckdcs.util.FontUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.ixlebex.appframework_library.common.module.template.item.barcode.BarcodeItemModule
import com.obvavo.watermelon.util.any2Json

/** 根据模板和商品生成图像 SDK 所需的 json */
object ImageSdkJsonUtils {

    /** 缩略图模式 */
    const val THUMBNAIL_MODE = 1

    /** 通用预览模式 */
    const val COMMON_REVIEW_MODE = 2

    /** 打印预览模式 */
    const val PRINT_REVIEW_MODE = 3

    /** 打印模式 */
    const val PRINT_MODE = 4

    /**
     * Builds preview JSON and always passes PRINT_REVIEW_MODE, so the result has rotate 0 and
     * tries to embed the background image. The callback may run before this returns, or later once
     * the image load finishes.
     */
    fun getPrintReviewJson(
        context: Context, templateModuleLocal: TemplateModuleLocal, product: Product, priceDisplay: Int,
        excelPage: Int = 0, onPrintReviewJson: (String) -> Unit
    ) {
        getImageSdkJson(context, templateModuleLocal, product, priceDisplay, excelPage, PRINT_REVIEW_MODE) {
            onPrintReviewJson(it)
        }
    }

    private fun getImageSdkJson(
        context: Context, templateModuleLocal: TemplateModuleLocal, product: Product, priceDisplay: Int,
        excelPage: Int, mode: Int, onPrintReviewJson: (String) -> Unit
    ) {
        // Every later step changes this returned object, and it is the object that gets
        // serialized.
        val module = templateModuleLocal.copy()

        // 获取字体相关信息
        handleFontInfo(module)

        // THUMBNAIL_MODE, COMMON_REVIEW_MODE and PRINT_REVIEW_MODE reset rotation; PRINT_MODE
        // skips this and keeps the template's rotate value.
        if (mode == THUMBNAIL_MODE || mode == COMMON_REVIEW_MODE || mode == PRINT_REVIEW_MODE) {
            module!!.rotate = 0
        }
        // 文本组件数据处理模块
        handleTextItemModule(module!!, product, priceDisplay)
        // 条形码处理
        handleBarcodeItemModule(module, product)
        // 二维码处理
        handleQrCodeItemModule(module, product)
        // 背景处理
        handleBackground(context, module, mode) {
            // Serialization happens only inside the background callback, after backgroundImage is
            // settled, so the JSON holds either the Base64 image or an empty string.
            val json = any2Json(module)
            onPrintReviewJson(json)
        }
    }

    /**
     * 获取打印数据JSON
     *
     * @param context                           上下文
     * @param templateModuleLocal               模板数据
     * @param product                           商品数据
     * @param priceDisplay                      价格显示设置
     * @param onPrintDataJson                   回调
     */
    fun getPrintJson(
        context: Context,
        templateModuleLocal: TemplateModuleLocal,
        product: Product,
        priceDisplay: Int,
        onPrintDataJson: (String) -> Unit
    ) {
        // Runs the same chain as getImageSdkJson with PRINT_MODE fixed, so rotation is kept and
        // handleBackground calls back at once without downloading.
        val module = templateModuleLocal.copy()!!

        // 获取字体相关信息
        handleFontInfo(module)

        // 文本组件数据处理模块
        handleTextItemModule(module, product, priceDisplay)
        // 条形码处理
        handleBarcodeItemModule(module, product)
        // 二维码处理
        handleQrCodeItemModule(module, product)

        // 背景处理
        handleBackground(context, module, PRINT_MODE) {
            val json = any2Json(module)
            onPrintDataJson(json)
        }
    }

    /** 获取字体相关信息 */
    private fun handleFontInfo(templateModuleLocal: TemplateModuleLocal?) {
        // The map is keyed by font code, so text items that share a code produce one entry.
        val usedFonts = mutableMapOf<String?, String?>()
        templateModuleLocal!!.elements.forEach {
            if (it is TextItemModule) {
                // The font family is overwritten with the item's font code before serialization.
                it.fontFamily = it.fontCode
                usedFonts[it.fontCode] = FontUtils.getFontFileName(it.fontCode)
            }
        }
        // This entry is added after the loop, so three items using fonts A, A and B give a map of
        // three entries: A, B and fontDefault.
        usedFonts["fontDefault"] = "ZT001.ttf"
        templateModuleLocal.updateUsedFonts(usedFonts)
    }

    /** 文本组件设置(根据配置动态设置数据) */
    private fun handleTextItemModule(templateModuleLocal: TemplateModuleLocal, product: Product, priceDisplay: Int) {
        // Only text items whose type equals ItemType.TEXT.type are filled; other text items keep
        // their value as is.
        templateModuleLocal.elements.filterIsInstance<TextItemModule>().filter { it.type == ItemType.TEXT.type }
            .forEach {
                if (it.value.isNotEmpty()) {
                    // The trimmed value is matched against fixed labels, so " 品牌 " becomes
                    // product.brand. A non-empty value that matches no label stays as literal
                    // text.
                    when (it.value.trim()) {
                        // 促销结束时间
                        "促销结束时间" -> {
                            it.value = product.promote_end_date
                        }

                        // 商品产地
                        "产地" -> {
                            it.value = product.origin
                        }

                        // 商品单位
                        "单位" -> {
                            it.value = product.goods_unit
                        }

                        // 品牌
                        "品牌" -> {
                            it.value = product.brand
                        }

                        // 商品等级
                        "等级" -> {
                            it.value = product.grade
                        }

                        // 商品规格
                        "规格" -> {
                            // Every matching attribute overwrites the value, so the last match
                            // wins. With no match, the label text itself stays in the output.
                            product.attr.forEach { attr ->
                                if (attr.attr_name == "包装规格") {
                                    it.value = attr.attr_value
                                }
                            }
                        }

                        // 商品促销价格
                        "促销价" -> {
                            // The three price labels are all formatted by
                            // AppUtils.priceDisplaySetting using the caller's priceDisplay
                            // setting.
                            it.value = AppUtils.priceDisplaySetting(priceDisplay, product.promote_price)
                        }

                        // 商品零售价格
                        "零售价" -> {
                            it.value = AppUtils.priceDisplaySetting(priceDisplay, product.shop_price)
                        }

                        "会员价格" -> {
                            it.value = AppUtils.priceDisplaySetting(priceDisplay, product.member_price)
                        }

                        "商品名称" -> {
                            it.value = product.goods_name
                        }

                        "商品编码" -> {
                            it.value = product.goods_code
                        }

                        "文本条码" -> {
                            it.value = product.goods_bar_code
                        }
                        // 商品分类名称
                        "类别名称" -> {
                            it.value = product.category_name
                        }

                        // 商品规格包含的数量
                        "规格数量" -> {
                            product.attr.forEach { attr ->
                                if (attr.attr_name == "规格数量") {
                                    it.value = attr.attr_value
                                }
                            }
                        }

                        // 商品规格说明
                        "规格说明" -> {
                            product.attr.forEach { attr ->
                                if (attr.attr_name == "规格说明") {
                                    it.value = attr.attr_value
                                }
                            }
                        }

                        // 商品所在门店code
                        "门店代码" -> {
                            it.value = product.store_code
                        }

                        // 商品促销开始时间
                        "促销开始时间" -> {
                            it.value = product.promote_start_date
                        }
                    }
                } else {
                    // 值为空时使用提示文字
                    it.value = it.hint
                }
            }
    }

    /** 二维码组件设置 */
    private fun handleQrCodeItemModule(templateModuleLocal: TemplateModuleLocal, product: Product) {
        // "0001" is replaced with goods_code and "0002" with goods_bar_code; any other non-empty
        // value is kept literally.
        templateModuleLocal.elements.filterIsInstance<QrCodeItemModule>().forEach {
            if (it.value.isNotEmpty()) {
                if (it.value == "0001") {
                    it.value = product.goods_code
                }
                if (it.value == "0002") {
                    it.value = product.goods_bar_code
                }
            } else {
                // An empty QR value becomes "0", whereas an empty barcode value stays "".
                it.value = "0"
            }
        }
    }

    /** 条形码组件设置 */
    private fun handleBarcodeItemModule(templateModuleLocal: TemplateModuleLocal, product: Product) {
        templateModuleLocal.elements.filterIsInstance<BarcodeItemModule>().forEach {
            if (it.value.isNotEmpty()) {
                if (it.value == "0001") {
                    it.value = product.goods_code
                }
                if (it.value == "0002") {
                    it.value = product.goods_bar_code
                }
            } else {
                it.value = ""
            }
        }
    }

    /** 设置背景参数信息  */
    private fun handleBackground(
        context: Context,
        templateModuleLocal: TemplateModuleLocal,
        mode: Int,
        onPrintReviewJson: (TemplateModuleLocal) -> Unit
    ) {
        // Cleared first so that every path starts empty; only a successful, non-empty encoding
        // fills it again.
        templateModuleLocal.backgroundImage = ""

        //打印模式 不加载背景图
        if (mode == PRINT_MODE) {
            // In print mode the callback runs immediately and this method returns without touching
            // Glide.
            onPrintReviewJson(templateModuleLocal)
            return
        }
        //背景为空时 跳过下载
        if (templateModuleLocal.background.isEmpty()) {
            onPrintReviewJson(templateModuleLocal)
            return
        }
        //下载背景图并转为 base64
        Glide.with(context).asBitmap().load(templateModuleLocal.background)
            .apply(RequestOptions.skipMemoryCacheOf(true)).into(object : CustomTarget<Bitmap>() {
                // An empty Base64 result leaves backgroundImage at "", but the callback still runs
                // exactly once.
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    val encodeToString = BitmapUtils.bitmap2Base64(resource)
                    if (encodeToString.isNotEmpty()) {
                        templateModuleLocal.backgroundImage = encodeToString
                    }
                    onPrintReviewJson(templateModuleLocal)
                }

                // A failed download leaves backgroundImage as "", and the callback still runs.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    onPrintReviewJson(templateModuleLocal)
                }

                // Nothing is held here to release, and the callback is not invoked from this path.
                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
    }
}
