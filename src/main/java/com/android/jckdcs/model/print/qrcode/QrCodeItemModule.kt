/*
 * Holds a code item's text, correction level and code type; isEdit reports a change when a base
 * field, the text or the code type differs, but ignores correction level.
 */
package com.android.jckdcs.model.print.qrcode

import com.android.jckdcs.model.print.BaseItemModule
import com.android.jckdcs.util.print.JCQrCodeFormat

class QrCodeItemModule : BaseItemModule() {
    var value = ""//字符值
    var correctLevel = 0 //纠错误级别
    var codeType = JCQrCodeFormat.QR_CODE.codeValue //二维码类型

    override fun isEdit(compareItemModuleEx: BaseItemModule):Boolean{
       if(super.isEdit(compareItemModuleEx)){
           return true
       }
        // Throws if the other item is not a QrCodeItemModule.
        val compareItemModule = compareItemModuleEx as QrCodeItemModule
        if(compareItemModule.value != value){
            return true
        }
        if(compareItemModule.codeType != codeType){
            return true
        }
        return false
    }
}
