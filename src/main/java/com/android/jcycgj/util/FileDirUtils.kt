/*
 * Builds the app's storage paths and creates folders for them. Each path getter calls hasSDCard,
 * so the base is the external storage root or the data directory, depending on the mount state at
 * call time. getSaveFilePath adds the app folder, getDownloadPath adds the download folder, and
 * getDownloadTempFilePath appends a file name. The getters only build strings, so callers pass a
 * folder path to createDirIfNotExists before writing.
 */
package com.android.jcycgj.util

import android.os.Environment
import java.io.File

class FileDirUtils {

    companion object {

        /**
         * 本地需要创建的文件夹
         */
        var ROOT = "file:///android_asset/"

        var IMAGE = "image"//存照片的地方
        var WORK = "work"
        var DOWNLOAD = "download"//下载文件的存放目录
        val CRASH = "crash/" //存放异常stackTrace的目录

        fun getSaveFilePath(): String {
            val path: String
            if (hasSDCard()) {
                path = getRootFilePath() + "jcycgj/"// filePath:/sdcard/jcycgj/
            } else {
                // Without mounted storage, the base from getRootFilePath already ends in data/, so
                // the result sits under the app's package folder there.
                path = getRootFilePath() + "com.android.jcycgj/files/"// filePath:/data/data/com.android.jcycgj/files/
            }
            return path
        }

        /**
         * 下载的文件路径
         */
        fun getDownloadPath(): String {
            val downloadPath = getSaveFilePath() + DOWNLOAD + "/"
            return downloadPath
        }

        /**
         * 获取下载后的文件存在的地址
         */
        fun getDownloadTempFilePath(fileName: String): String {
            // If external storage is at /sdcard, "a.apk" gives /sdcard/jcycgj/download/a.apk; the
            // name is appended without any check.
            return getDownloadPath() + fileName
        }

        /**
         * 判断是否挂载了SD卡
         */
        fun hasSDCard(): Boolean {
            val status = Environment.getExternalStorageState()
            return status == Environment.MEDIA_MOUNTED
        }

        /**
         * 获取Android设备根目录
         */
        fun getRootFilePath(): String {
            return if (hasSDCard()) {
                Environment.getExternalStorageDirectory().absolutePath + "/"// filePath: /sdcard/
            } else {
                Environment.getDataDirectory().absolutePath + "/data/"// filePath: /data/data/
            }
        }

        /** ------------- 文件夹操作 --------------  */

        /**
         * 判断该路径文件夹是否存在
         */
        fun isDirExists(path: String): Boolean {
            val file = File(path)
            if (file.isDirectory) {
                return file.exists()
            }
            return false
        }

        /** 如果文件夹不存在,就创建一个文件夹  */
        fun createDirIfNotExists(path: String): Boolean {
            if (!isDirExists(path)) {
                // mkdirs also creates missing parent folders, and returns false if the folder
                // cannot be created.
                return File(path).mkdirs()
            }
            return true
        }
    }
}
