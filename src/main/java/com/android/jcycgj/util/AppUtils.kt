/*
 * Keeps app state in shared preferences through the watermelon helper functions: login details,
 * the consent flag, district city name, print templates, price download URL, the Bluetooth printer
 * and print history. Template and print-config keys get "_" plus the stored user id appended, so
 * they follow whichever login was saved last; after clearLoginData that id is 0. getTemplatesData,
 * saveTemplatesData and updateTemplateChekedStatus form a read-merge-write cycle over one JSON
 * list.
 */
package com.android.jcycgj.util

import android.bluetooth.BluetoothDevice
import android.text.TextUtils

import com.android.jckdcs.bluetooth.BlueDevice
import com.android.jckdcs.model.DistrictIdBean
import com.android.jckdcs.model.PrintConfigBean
import com.android.jckdcs.model.Template
import com.android.jcycgj.bean.LoginBean
import com.obvavo.watermelon.request.HttpManager
import com.obvavo.watermelon.util.any2Json
import com.obvavo.watermelon.util.getBooleanByPreferences
import com.obvavo.watermelon.util.getIntByPreferences
import com.obvavo.watermelon.util.getLongByPreferences
import com.obvavo.watermelon.util.getStringByPreferences
import com.obvavo.watermelon.util.json2Any
import com.obvavo.watermelon.util.json2Array
import com.obvavo.watermelon.util.putBooleanByPreferences
import com.obvavo.watermelon.util.putIntByPreferences
import com.obvavo.watermelon.util.putLongByPreferences
import com.obvavo.watermelon.util.putStringByPreferences

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

object AppUtils {
    fun savePriceDownloadUrl(url: String) {
        putStringByPreferences(SpConstant.priceDownloadUrl, url)
    }

    fun getPriceDownloadUrl(): String {
        return getStringByPreferences(SpConstant.priceDownloadUrl)
    }

    fun saveLoginData(user: LoginBean) {
        // The token is set on HttpManager under the "Authorization" header as well as being
        // persisted below.
        HttpManager.addHead(Constant.authorization, user.token)
        putLongByPreferences(SpConstant.userId, user.user_id)
        putStringByPreferences(SpConstant.account, user.account)
        putStringByPreferences(SpConstant.phone, user.mobile)
        putStringByPreferences(SpConstant.username, user.username)
        putStringByPreferences(SpConstant.realname, user.realname)
        putStringByPreferences(SpConstant.roleName, user.role_name)
        putStringByPreferences(SpConstant.token, user.token)
        putBooleanByPreferences(SpConstant.isLogin, true)
        // The district list is stored as a JSON string; getLoginData parses it back only when that
        // string is non-empty.
        putStringByPreferences(SpConstant.district, any2Json(user.district))
    }

    fun getLoginData(): LoginBean {
        val user = LoginBean()
        user.user_id = getLongByPreferences(SpConstant.userId)
        user.account = getStringByPreferences(SpConstant.account)
        user.mobile = getStringByPreferences(SpConstant.phone)
        user.username = getStringByPreferences(SpConstant.username)
        user.realname = getStringByPreferences(SpConstant.realname)
        user.role_name = getStringByPreferences(SpConstant.roleName)
        user.token = getStringByPreferences(SpConstant.token)
        user.isLogin = getBooleanByPreferences(SpConstant.isLogin)
        // The empty string written by clearLoginData skips parsing, so user.district keeps the
        // value LoginBean starts with.
        if (!TextUtils.isEmpty(getStringByPreferences(SpConstant.district))) {
            user.district = json2Array(getStringByPreferences(SpConstant.district), DistrictIdBean::class.java)
        }
        return user
    }

    fun clearLoginData() {
        // Each key is overwritten with 0, "" or false rather than removed; getLoginData then
        // reports isLogin false, and template keys fall under the suffix "_0".
        putLongByPreferences(SpConstant.userId, 0)
        putStringByPreferences(SpConstant.account, "")
        putStringByPreferences(SpConstant.phone, "")
        putStringByPreferences(SpConstant.username, "")
        putStringByPreferences(SpConstant.realname, "")
        putStringByPreferences(SpConstant.roleName, "")
        putStringByPreferences(SpConstant.token, "")
        putBooleanByPreferences(SpConstant.isLogin, false)
        putStringByPreferences(SpConstant.district, "")
    }

    fun isUserLisenceAndPrivacyPolicyConfirmed():Boolean {
        // Defaults to false, so consent counts as given only after
        // setUserLisenceAndPrivacyPolicyConfirmed has run.
        return getBooleanByPreferences(SpConstant.isUserLisenceAndPrivacyPolicyConfirmed,false)
    }

    fun setUserLisenceAndPrivacyPolicyConfirmed(){ putBooleanByPreferences(SpConstant.isUserLisenceAndPrivacyPolicyConfirmed, true)}


    fun setDistrictCityName(cityName: String) {
        putStringByPreferences(SpConstant.districtname, cityName)
    }

    fun getDistrictCityName(): String {
        return getStringByPreferences(SpConstant.districtname)
    }
    fun clearDistrictCityName() {
        putStringByPreferences(SpConstant.districtname, "")
    }

    fun saveDefaultTemplate(template: Template) {
        // Key example: user id 42 gives "template_42", so each user keeps a separate default
        // template.
        putStringByPreferences(SpConstant.template + "_" + getLoginData().user_id.toString(), any2Json(template))
    }

    fun getDefaultTemplate(): Template? {
        val jsonTemplate = getStringByPreferences(SpConstant.template + "_" + getLoginData().user_id.toString(), "")
        if (TextUtils.isEmpty(jsonTemplate)) {
            return null
        }
        val default = json2Any(jsonTemplate, Template::class.java)
        // A parsed template that lacks width, height or element is treated the same as no saved
        // template.
        return if (default == null || default.getWidth() == null || default.getHeight() == null || default.getElement() == null) {
            null
        }else default
    }

    /**
     * When isFromNet is true, each incoming template whose id matches a stored one gets that
     * stored template attached as configDataLocalBase. The whole list then overwrites what is
     * stored. With no stored list, or with isFromNet false, the list is saved exactly as given.
     */
    fun saveTemplatesData(printConfigBeanList: List<PrintConfigBean>, isFromNet: Boolean) {
        //用本地保存的模板配置补全网络数据
        if (isFromNet) {
            val tempPrintConfigBeans = getTemplatesData()
            if (tempPrintConfigBeans != null) {
                for (netPrintConfigBean in printConfigBeanList) {
                    for (netTemplate in netPrintConfigBean.getTemplate()) {
                        for (localPrintConfigBean in tempPrintConfigBeans) {
                            for (localTemplate in localPrintConfigBean.getTemplate()) {
                                // Every net template is compared with every local one; if several
                                // local templates share an id, the last match wins.
                                if (netTemplate.id == localTemplate.id) {
                                    netTemplate.configDataLocalBase = localTemplate
                                }
                            }
                        }
                    }
                }
            }
        }

        //存储
        putStringByPreferences(
            SpConstant.printConfig + "_" + getLoginData().user_id.toString(),
            any2Json(printConfigBeanList)
        )
    }

    fun getTemplatesData(): List<PrintConfigBean>? {
        val jsonData = getStringByPreferences(SpConstant.printConfig + "_" + getLoginData().user_id.toString(), "")
        // Null means nothing is stored under the current user id's key.
        return if (TextUtils.isEmpty(jsonData)) {
            null
        } else json2Array(jsonData, PrintConfigBean::class.java)
    }

    /**
     * Leaves at most the given template checked: every other template across all configs is set
     * false, and the template with the matching id copies template.isChecked.
     */
    fun updateTemplateChekedStatus(template: Template) {
        val printConfigBeans = getTemplatesData()
        if (printConfigBeans != null) {
            for (netPrintConfigBean in printConfigBeans) {
                for (netTemplate in netPrintConfigBean.getTemplate()) {
                    if (netTemplate.id == template.id) {
                        netTemplate.isChecked = template.isChecked
                    } else {
                        netTemplate.isChecked = false
                    }
                }
            }
            // Saved with isFromNet false, so the list is written back without repeating the local
            // merge.
            saveTemplatesData(printConfigBeans, false)
        }
    }

    fun saveBluetoothDevice(blueDevice: BluetoothDevice) {
        // Uses fixed key strings instead of SpConstant entries; getBluetoothDevice reads back the
        // same three keys.
        putStringByPreferences("device_name", blueDevice.name)
        putStringByPreferences("device_address", blueDevice.address)
        // device_status is written only when BlueDevice.transferBlueStatus invokes this callback
        // with a status.
        BlueDevice.transferBlueStatus(
            blueDevice
        ) { status -> putIntByPreferences("device_status", status) }
    }

    fun getBluetoothDevice(): BlueDevice {
        val blueDevice = BlueDevice()
        blueDevice.name = getStringByPreferences("device_name")
        blueDevice.address = getStringByPreferences("device_address")
        blueDevice.status = getIntByPreferences("device_status")
        return blueDevice
    }

    /**
     * 保存打印历史
     */
    fun savePrintHistory(history:String){
        putStringByPreferences("print_history",history)
    }


    /**
     * 返回一个新的列表，是对傳入列表的拷贝
     */
    fun <E> deepCopy(src: List<E>): ArrayList<E> {
        // Empty input returns a new empty list without serializing anything.
        if (src.isEmpty()) return arrayListOf()
        // Copies by Java serialization: the list is written to a byte buffer and read back, so
        // every element must be Serializable.
        return try {
            val byteOut = ByteArrayOutputStream()
            val out = ObjectOutputStream(byteOut)
            out.writeObject(src)
            val byteIn = ByteArrayInputStream(byteOut.toByteArray())
            val inStream = ObjectInputStream(byteIn)
            // The cast is unchecked; the deserialized list is wrapped in a new ArrayList.
            ArrayList(inStream.readObject() as List<E>)
        } catch (e: Exception) {
            // Any failure, such as a non-serializable element, is printed and yields an empty
            // list, which looks the same as empty input.
            e.printStackTrace()
            arrayListOf()
        }
    }
}
