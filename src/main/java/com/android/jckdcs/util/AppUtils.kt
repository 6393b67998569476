/*
 * Keeps app state in preferences through the watermelon helpers and offers small conversions for
 * the printing screens. Login fields are stored one by one and rebuilt into a new LoginBean on
 * each read. The default template and the print-config list are stored as JSON under keys ending
 * in the stored user id, so saveLoginData must run first for each user's data to stay apart. The
 * other helpers map font and price-display names to codes and back, format prices, pick typefaces,
 * deep-copy lists and set the printer black-mark height.
 */
package com.android.jckdcs.util

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import com.android.jckdcs.R
import com.android.jckdcs.bluetooth.BlueDevice
import com.android.jckdcs.bluetooth.BluetoothUtil
import com.android.jckdcs.model.DistrictIdBean
import com.android.jckdcs.model.PrintConfigBean
import com.android.jckdcs.model.Template
import com.android.jckdcs.util.print.PrintManager
import com.android.jcycgj.bean.LoginBean
import com.obvavo.watermelon.request.HttpManager
import com.obvavo.watermelon.util.any2Json
import com.obvavo.watermelon.util.json2Any
import com.obvavo.watermelon.util.json2Array
import com.obvavo.watermelon.util.getBooleanByPreferences
import com.obvavo.watermelon.util.getIntByPreferences
import com.obvavo.watermelon.util.getLongByPreferences
import com.obvavo.watermelon.util.getStringByPreferences
import com.obvavo.watermelon.util.putBooleanByPreferences
import com.obvavo.watermelon.util.putIntByPreferences
import com.obvavo.watermelon.util.putLongByPreferences
import com.obvavo.watermelon.util.putStringByPreferences
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat

object AppUtils {

    /**
     * 价格下载地址
     */
    fun savePriceDownloadUrl(url: String){
        putStringByPreferences("priceDownloadUrl", url)
    }
    fun getPriceDownloadUrl(): String?{
        return getStringByPreferences("priceDownloadUrl")
    }

    /*用户数据相关*/
    fun saveLoginData(user: LoginBean) {
        //token
        HttpManager.addHead("Authorization", user.token)
        // The token is also set as HttpManager's Authorization header, so later requests carry it.
        // The user id saved here becomes the suffix of the per-user template and print-config
        // keys.
        putLongByPreferences("userId", user.user_id)
        putStringByPreferences("account", user.account)
        putStringByPreferences("phone", user.mobile)
        putStringByPreferences("username", user.username)
        putStringByPreferences("realname", user.realname)
        putStringByPreferences("roleName", user.role_name)
        putStringByPreferences("token", user.token)
        putBooleanByPreferences("isLogin", true)
        putStringByPreferences("districtId", any2Json(user.district) )
    }

    /**
     * Every call reads all fields afresh into a new LoginBean, so each template helper below does
     * a full read just to get the user id.
     */
    fun getLoginData(): LoginBean {
        with(LoginBean()) {
            this.user_id = getLongByPreferences("userId")
            this.account = getStringByPreferences("account")
            this.mobile = getStringByPreferences("phone")
            this.username = getStringByPreferences("username")
            this.realname = getStringByPreferences("realname")
            this.role_name = getStringByPreferences("roleName")
            this.token = getStringByPreferences("token")
            this.isLogin = getBooleanByPreferences("isLogin")
            // district is parsed only when the stored text is non-empty; after clearLoginData it
            // keeps LoginBean's own default.
            if (!TextUtils.isEmpty(getStringByPreferences("districtId"))) {
                this.district = json2Array(getStringByPreferences("districtId"), DistrictIdBean::class.java)
            }
            return this
        }
    }

    /**
     * Overwrites the fields instead of removing them. The user id becomes 0 and isLogin false, so
     * later template and print-config calls use the keys for id 0.
     */
    fun clearLoginData() {
        putLongByPreferences("userId", 0)
        putStringByPreferences("account", "")
        putStringByPreferences("phone", "")
        putStringByPreferences("username", "")
        putStringByPreferences("realname", "")
        putStringByPreferences("roleName", "")
        putStringByPreferences("token", "")
        putBooleanByPreferences("isLogin", false)
        putStringByPreferences("districtId", "")
    }

    /**
     * 用户协议和隐私政策确认
     */
    fun isUserLisenceAndPrivacyPolicyConfirmed() =
        getBooleanByPreferences("isUserLisenceAndPrivacyPolicyConfirmed", false)

    fun setUserLisenceAndPrivacyPolicyConfirmed() {
        putBooleanByPreferences("isUserLisenceAndPrivacyPolicyConfirmed", true)
    }

    /**
     * 保存和获取选择的地区名
     */
    fun setDistrictCityName(cityName: String) {
        putStringByPreferences("districtName", cityName)
    }
    fun getDistrictCityName() = getStringByPreferences("districtName")
    fun clearDistrictCityName() {
        putStringByPreferences("districtName", "")
    }

    /**
     * 保存/获取当前默认模板
     */
    fun saveDefaultTemplate(template: Template) {
        val templateJson = any2Json(template)
        // The key is template_ plus the current user id, for example template_42 for user 42, so
        // switching accounts switches the stored template.
        putStringByPreferences("template_${getLoginData().user_id}", templateJson)
    }

    fun getDefaultTemplate(): Template? {
        val templateJson = getStringByPreferences("template_${getLoginData().user_id}", "")
        // Returns null when nothing is stored, when parsing yields null, or when the parsed
        // template has no element list.
        if (!TextUtils.isEmpty(templateJson)) {
            val template = json2Any(templateJson, Template::class.java)
            if (null != template) {
                //数据完整性验证
                template.width
                template.height
                if (null != template.element) {
                    return template
                }
            }
        }
        return null
    }

    fun saveTemplatesData(printConfigBeanList: List<PrintConfigBean>, isFromNet: Boolean) {
        // Only network data is merged with the stored copy. Calls passing false, such as
        // updateTemplateChekedStatus, save the list exactly as given.
        if (isFromNet) {//如果是从网络获取的
            val templatesData = getTemplatesData()
            if (null != templatesData) {
                //本地保存的标记 与 下载的配置匹配
                for (printConfig in printConfigBeanList) {
                    for (template in printConfig.template) {
                        for (printConfig1 in templatesData) {
                            for (template1 in printConfig1.template) {
                                // Every downloaded template is compared with every stored template
                                // across all configs. On equal ids, setConfigDataLocalBase passes
                                // the stored one's local data to the new one. For example, a
                                // stored id 7 feeds the downloaded id 7, while ids found only in
                                // the stored list disappear when the list is saved below.
                                if (template.id == template1.id) {
                                    //在新拉取下来的数据中更新本地保存的标记
                                    template.setConfigDataLocalBase(template1)
                                }
                            }
                        }
                    }
                }
            }
        }
        val printConfigJson = any2Json(printConfigBeanList)
        putStringByPreferences("printConfig_${getLoginData().user_id}", printConfigJson)
    }

    fun getTemplatesData(): MutableList<PrintConfigBean>? {
        val printConfigJson = getStringByPreferences("printConfig_${getLoginData().user_id}", "")
        return if (TextUtils.isEmpty(printConfigJson)) {
            null
        } else {
            json2Array(printConfigJson, PrintConfigBean::class.java).toMutableList()
        }
    }

    /**
     * 更新模板选中状态
     */
    fun updateTemplateChekedStatus(template: Template){
        getTemplatesData()?.let { printConfigs ->
            //选中状态 单选
            for (printConfigBean in printConfigs) {
                for (configData in printConfigBean.template) {
                    // Single selection: the matching id takes the passed isChecked value and every
                    // other template in every config is set false, so passing an unchecked
                    // template clears all selections. Nothing happens when no list is stored.
                    if (configData.id == template.id) {
                        configData.isChecked = template.isChecked
                    } else {
                        configData.isChecked = false
                    }
                }
            }
            saveTemplatesData(printConfigs, false)
        }
    }

    /**
     * 蓝牙设备
     */
    fun saveBluetoothDevice(blueDevice: BluetoothDevice) {
        putStringByPreferences("device_name", blueDevice.name)
        putStringByPreferences("device_address", blueDevice.address)
        // device_status is written from whatever BlueDevice.transferBlueStatus passes to this
        // lambda; if it never calls back, the previous status stays.
        BlueDevice.transferBlueStatus(blueDevice) {
            putIntByPreferences("device_status", it)
        }
    }

    fun getBluetoothDevice(): BlueDevice {
        with(BlueDevice()) {
            this.name = getStringByPreferences("device_name")
            this.address = getStringByPreferences("device_address")
            this.status = getIntByPreferences("device_status")
            return this
        }
    }

    /**
     * 保存打印记录
     */
    fun savePrintHistory(history: String) {
        putStringByPreferences("print_history", history)
    }


    /**
     * 实现对象的深拷贝
     */
    fun <E> deepCopy(src: List<E>): ArrayList<E> {
        if (src.isEmpty()) {
            return ArrayList<E>()
        }
        // Copies by writing the list to an in-memory object stream and reading it back, so the
        // list and every element must be Serializable. On any exception, such as
        // NotSerializableException, the trace is printed and an empty list is returned, which
        // looks the same as copying an empty list.
        try {
            val byteOut = ByteArrayOutputStream()
            val out = ObjectOutputStream(byteOut)
            out.writeObject(src)
            val byteIn = ByteArrayInputStream(byteOut.toByteArray())
            val inSt = ObjectInputStream(byteIn)
            return ArrayList(inSt.readObject() as List<E>)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ArrayList<E>()
    }


    fun getTypeFaceByFont(context: Context, font: String): Typeface{
        var typeFace: Typeface = Typeface.DEFAULT
        // Compares against two font names from string resources; a match loads the bundled ttf
        // asset, creating a new Typeface on each call, and any other name gets Typeface.DEFAULT.
        if (font == context.resources.getString(R.string.font_ht)){
            typeFace = Typeface.createFromAsset(context.assets, "ht.ttf")
        }else if (font == context.resources.getString(R.string.font_alph)){
            typeFace = Typeface.createFromAsset(context.assets, "alpht.ttf")
        }
        return typeFace
    }

    fun getFontValueByName(fontName: String): Int{
        // Maps the four font names to codes 0 to 3 and anything else to -1; getFontName below maps
        // the codes back to the names.
        return when(fontName){
            "系统字体"->0
            "黑体"->1
            "华文中宋"->2
            "阿里普惠"->3
            else-> -1
        }
    }

    fun getPriceDisplayValueByName(priceDisplayName: String): Int{
        return when(priceDisplayName){
            "不显示小数点后两位"-> 0
            "一位小数"-> 1
            "两位小数"-> 2
            else -> -1
        }
    }

    fun priceDisplaySetting(priceDisplay: Int, priceText:String): String{
        // Empty text gives an empty string; non-numeric text makes the BigDecimal constructor
        // throw NumberFormatException, which is not caught here.
        if (TextUtils.isEmpty(priceText)){
            return ""
        }
        val bigDecimal = BigDecimal(priceText)
        // Rounds half up to 0, 1 or 2 decimals: 12.345 gives 12, 12.3 and 12.35, and 12.5 with
        // mode 0 gives 13. Any other mode returns the text unchanged, and the decimal separator
        // follows the default locale.
        return when(priceDisplay){
            0->DecimalFormat("0").also { decimal->
                decimal.roundingMode = RoundingMode.HALF_UP
            }.format(bigDecimal).toString()
            1->DecimalFormat("0.0").also { decimal->
                decimal.roundingMode = RoundingMode.HALF_UP
            }.format(bigDecimal).toString()
            2->DecimalFormat("0.00").also { decimal->
                decimal.roundingMode = RoundingMode.HALF_UP
            }.format(bigDecimal).toString()
            else->priceText
        }
    }

    /**
     * 黑标高度
     */
    fun setBlackMarkHeight(deviceName: String){
        val deviceType = BluetoothUtil.getDeviceType(deviceName)
        // Only the B3S and B21 types set PrintManager.BLACK_HEIGHT, to 5 and 1; any other type
        // leaves the previous value in place.
        if (deviceType == "B3S"){
            PrintManager.BLACK_HEIGHT = 5
        }else if (deviceType == "B21"){
            PrintManager.BLACK_HEIGHT = 1
        }
    }

    fun getFontName(fontType: Int): String{
        return when(fontType){
            // The system-font code comes from Constant.FONT_SYSTEM while the others are literals;
            // unknown codes give an empty string.
            Constant.FONT_SYSTEM->"系统字体"
            1->"黑体"
            2->"华文中宋"
            3->"阿里普惠"
            else ->""
        }
    }
    fun getPriceDisplayName(priceDisplayType: Int): String{
        return when(priceDisplayType){
            0->"不显示小数点后两位"
            1->"一位小数"
            2->"两位小数"
            else ->""
        }
    }
}
