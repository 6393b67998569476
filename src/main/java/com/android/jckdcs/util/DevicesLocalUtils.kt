/*
 * Supplies the device brand/model list, with an optional network refresh before a local read.
 * getModule picks the path. A server response goes to setModule to replace the table, and both
 * success and error then fall through to getLocalModule. The local read takes the database rows,
 * seeds them from a locale-specific asset file when the table is empty, mirrors the result into
 * preferences and calls the listener. Name lookups query the same table synchronously on the
 * caller's thread.
 */
package com.android.jckdcs.util

import com.android.jckdcs.KdcsApplication
import com.android.jckdcs.dao.DevicesModule
import com.android.jckdcs.dao.DevicesModuleDao
import com.android.jckdcs.model.DevicesInfo
import com.android.jckdcs.model.DevicesModuleR
import com.android.jckdcs.net.JCApiManager
import com.android.jckdcs.net.JCTResponseListener
import com.obvavo.watermelon.util.any2Json
import com.obvavo.watermelon.util.json2Array
import com.obvavo.watermelon.util.putStringByPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 设备品牌/型号 说明：
 * 1：加载后的列表保存在sp里
 * 2：请求网络时 先返回本地数据，网络数据随后替换数据库中的数据
 */
object DevicesLocalUtils {

    fun getModule(isNeedRequestHttp: Boolean = true, listener: (List<DevicesModule>) -> Unit) {
        if (isNeedRequestHttp) {
            getHttpModule(listener)
        } else {
            getLocalModule(listener)
        }
    }

    private fun getHttpModule(listener: (List<DevicesModule>) -> Unit) {
        JCApiManager.getMachineList(object : JCTResponseListener<DevicesInfo> {
            // setModule waits one second before replacing rows, so the local read started next
            // normally still returns the rows stored before this response.
            override fun onSuccess(body: DevicesInfo) {
                this@DevicesLocalUtils.setModule(DevicesModuleR.convert(body.list))
                this@DevicesLocalUtils.getLocalModule(listener)
            }

            override fun onError(message: String) {
                this@DevicesLocalUtils.getLocalModule(listener)
            }
        })
    }

    /**
     * 获取缓存
     * @param listener 返回本地列表
     **/
    private fun getLocalModule(listener: (List<DevicesModule>) -> Unit) {
        // No dispatcher is given, so the listener runs on a background coroutine thread, not the
        // main thread, and UI callers must switch threads themselves.
        GlobalScope.launch { // 在后台启动一个新的协程并继续
            val list = withContext(Dispatchers.IO) {
                var list: List<DevicesModule>? =
                    DaoFactory.devicesModuleDao().queryBuilder().list()
                        ?.toList()//先从数据库取一下 如果没有 然后再从assets取一下 然后保存到数据库
                // Covers both a null result and an empty table, e.g. on first launch, so the asset
                // list seeds the database.
                if (list == null || list.isEmpty()) {
                    //数据库没有数据，就从assets里拿
                    list = json2Array(
                        getDeviceModuleJson(),
                        DevicesModule::class.java
                    )
                    DaoFactory.devicesModuleDao().insertOrReplaceInTx(list)
                }
                list
            }
            // Runs after every load, so the stored preference string mirrors the list just handed
            // to the listener.
            putStringByPreferences("devices_prop_sp", any2Json(list))
            listener(list)
        }
    }

    /**
     * 保存设备品牌列表到数据库里
     * @param _httpModuleList 从服务器拉取的列表数据
     **/
    private fun setModule(_httpModuleList: List<DevicesModule>) {
        GlobalScope.launch(Dispatchers.IO) {
            delay(1000L)
            try {
                // Delete and insert share one transaction, so a failure keeps the old rows instead
                // of an empty table, and the exception is only printed.
                DaoFactory.devicesModuleDao().session.runInTx {
                DaoFactory.devicesModuleDao().deleteAll()
                val collectionHttp = _httpModuleList

                //开始更新
                DaoFactory.devicesModuleDao().insertOrReplaceInTx(collectionHttp)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 根据[deviceName]获取对应的Code
     */
    fun getKeyModule(deviceName: String): String {
        // With several rows of the same name the first row's id wins, and no match yields an empty
        // string.
        val devicesModule = DaoFactory.devicesModuleDao().queryBuilder()
            .where(DevicesModuleDao.Properties.Name.eq(deviceName))
            .build()
            .list()
        if (devicesModule != null && devicesModule.size > 0) {
            return devicesModule[0].id.toString()
        }
        return ""
    }

    /**
     * 根据[deviceName]获取对应的设备
     */
    fun getDeviceByName(deviceName: String): DevicesModule? {
        val devicesModule = DaoFactory.devicesModuleDao().queryBuilder()
            .where(DevicesModuleDao.Properties.Name.eq(deviceName))
            .build()
            .list()
        if (devicesModule != null && devicesModule.size > 0) {
            return devicesModule[0]
        }
        return null
    }

    private fun getDeviceModuleJson(): String {
        var devicesJson: String
        // The Chinese asset is used only when isChina holds, and every other locale gets the
        // English file.
        if (TextHookUtil.getInstance().isChina()) {
            devicesJson =
                AssetsUtil.getJson("DevicesModule_zh.json", KdcsApplication.application)
        } else {
            devicesJson =
                AssetsUtil.getJson("DevicesModule_en.json", KdcsApplication.application)
        }
        return devicesJson
    }
}
