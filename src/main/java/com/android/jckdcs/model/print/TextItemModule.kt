package com.android.jckdcs.model.print

import com.alibaba.fastjson.annotation.JSONField

open class TextItemModule : BaseItemModule(){
    var textAlignHorizonral = 1//横向对齐方式
    var textAlignVertical = 1//竖向对齐方式
    var wordSpacing = 0f//字间距
    var lineSpacing = 0f//行间距
    var letterSpacing = 0f//字距
    var value = ""//字符值
    var fontCode = "ZT001"//字体编码
    var fontFamily =""//字体家族名称
    var fieldName =""
    var hint=""
    /**
     * Read and written under the JSON key "title".
     */
    @JSONField(name = "title")
    var isTitle = false

    var fontStyle = ArrayList<String>()//字体样式
    var fontSize = 0f//字体大小
    var lineMode=2

    /**
     * Reports a change when a base field, alignment, word or line spacing, font code, style set or
     * size or the bound field name differs. The cast throws if the other item is not a
     * TextItemModule.
     */
    override fun isEdit(compareItemModule:BaseItemModule ): Boolean {
        if(super.isEdit(compareItemModule)){
            return true
        }
        val textItemModule =compareItemModule as TextItemModule
        if(textItemModule.textAlignHorizonral != textAlignHorizonral){
            return true
        }
        if(textItemModule.textAlignVertical != textAlignVertical){
            return true
        }
        if(textItemModule.wordSpacing!=wordSpacing){
            return true
        }
        if(textItemModule.lineSpacing!=lineSpacing){
            return true
        }
        if(textItemModule.fontCode!=fontCode){
            return true
        }
        // The style comparison ignores order: equal size plus each of the other's styles present
        // here, so ["b","a"] matches ["a","b"].
        if(textItemModule.fontStyle.size!= fontStyle.size){
            return true
        }
        textItemModule.fontStyle.forEach {
            if(!fontStyle.contains(it)){
                return true
            }
        }
        if(textItemModule.fontSize!=fontSize){
            return true
        }
        if(textItemModule.fieldName!=fieldName){
            return true
        }
        return false
    }
}
