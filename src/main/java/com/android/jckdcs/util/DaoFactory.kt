/*
 * Keeps one greenDAO session per language database and downloads files from a URL. getSession maps
 * the current language to "zh-cn" or "en", opens "local_<language>" on first use and caches the
 * session in daoList; the DAO accessors go through it. DevOpenHelper's upgrade hook sets a
 * disk-cache flag that the next getSession reads to empty the devices table in both databases.
 * SQLite and other failures drop and recreate the tables.
 */
package com.android.jckdcs.util

import android.content.Context
import android.database.sqlite.SQLiteException
import android.util.Log

import com.android.jckdcs.KdcsApplication
import com.android.jckdcs.dao.DaoMaster
import com.android.jckdcs.dao.DaoSession
import com.android.jckdcs.dao.DevicesModuleDao
import com.android.jckdcs.dao.PrintOffsetModuleDao
import com.blankj.utilcode.util.CacheDiskStaticUtils
import com.blankj.utilcode.util.FileUtils
import com.github.yuweiguocn.library.greendao.MigrationHelper
import com.obvavo.watermelon.util.logE

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

import org.greenrobot.greendao.database.Database
import org.greenrobot.greendao.identityscope.IdentityScopeType

object DaoFactory {
    /**
     * Keyed by the normalized language name, so it holds at most the "zh-cn" and "en" sessions;
     * getSession, createSession and clearAllDB all share it.
     */
    val daoList = hashMapOf<String, DaoSession>()

    fun devicesModuleDao(): DevicesModuleDao = getSession().devicesModuleDao

    fun printOffsetDao(): PrintOffsetModuleDao = getSession().printOffsetModuleDao

    fun getSession(): DaoSession {
        var languageName = TextHookUtil.getInstance().languageName
        // Any other language, for example "fr", falls back to "en" and so to the database file
        // "local_en".
        if (!"zh-cn".equals(languageName)) {
            languageName = "en"
        }
        var session: DaoSession? = null
        try {
            session = daoList[languageName]
            if (session == null) {
                createSession(KdcsApplication.application, languageName)
                // createSession always stores a session under this key, so this only throws if createSession
                // itself failed.
                session = daoList[languageName]!!
            }
            // The flag is written by DevOpenHelper.onUpgrade while createSession opens the
            // database, so an upgrade found in this same call is handled right away.
            if (CacheDiskStaticUtils.getSerializable("DevOpenHelper_onUpgrade") == true) {
                createSession(KdcsApplication.application, "en")
                createSession(KdcsApplication.application, "zh-cn")
                // Both sessions were just ensured, so the devices rows are deleted in both the
                // zh-cn and the en database before the flag is reset.
                daoList.forEach {
                    it.value.devicesModuleDao.deleteAll()
                    it.value.devicesModuleDao.deleteAll()
                }
                // Reset only after the deletes, so a failure above leaves the flag set and the
                // cleanup runs again on a later call.
                CacheDiskStaticUtils.put("DevOpenHelper_onUpgrade", false)
            }
        } catch (e: SQLiteException) {
            logE("getSession", "SQLiteException")
            e.printStackTrace()
            // Uses a separate helper on the same file; the session cached in daoList is left as it
            // is.
            clearDB(KdcsApplication.application, languageName)
        } catch (e: Throwable) {
            logE("getSession", "other Exception")
            e.printStackTrace()
            clearDB(KdcsApplication.application, languageName)
        }
        return session!!
    }

    /**
     * Returns early for a language already cached, so each database is opened once unless
     * clearAllDB has emptied the map.
     */
    private fun createSession(context: Context, language: String) {
        if (daoList[language] != null) {
            return
        }
        val devOpenHelper = DevOpenHelper(context, "local_$language")
        val daoMaster = DaoMaster(devOpenHelper.writableDatabase)
        daoList[language] = daoMaster.newSession(IdentityScopeType.None)
    }

    private fun clearDB(context: Context, language: String?) {
        val devOpenHelper = DevOpenHelper(context, "local_$language")
        try {
            val daoMaster = DaoMaster(devOpenHelper.writableDatabase)
            // Drops and then recreates every greenDAO table, leaving them empty; the helper is
            // closed in finally even if this throws.
            DaoMaster.dropAllTables(daoMaster.database, true)
            DaoMaster.createAllTables(daoMaster.database, true)
        } finally {
            devOpenHelper.close()
        }
    }

    /**
     * 结果为true并不代表下载成功，需要确认
     *
     * @param httpUrl 网络地址
     * @param file  文件路径
     * @return isSuccess
     */
    fun writeFile2Disk(httpUrl: String?, file: File): Boolean {
        var outputStream: FileOutputStream? = null
        var inputStream: InputStream? = null
        try {
            // Parent directories and an empty target file are created before any network access; a
            // null or empty URL then returns false and leaves that empty file.
            if (!file.parentFile.exists()) {
                file.parentFile.mkdirs()
            }
            if (!file.exists()) {
                file.createNewFile()
            }
            if (!file.parentFile.exists()) {
                return false
            }
            if (httpUrl.isNullOrEmpty()) return false
            val url = URL(httpUrl)
            val urlConnection = url.openConnection() as HttpURLConnection
            urlConnection.doInput = true
            val b = ByteArray(1024)
            inputStream = urlConnection.inputStream
            outputStream = FileOutputStream(file)
            // Copies in 1024-byte chunks until read returns -1 at end of stream, overwriting any
            // earlier content of the file.
            var bytes = inputStream.read(b)
            while (bytes != -1) {
                outputStream.write(b, 0, bytes)
                bytes = inputStream.read(b)
            }
            return true
        } catch (e: Exception) {
            Log.e("1234", "文件下载出错,${e.message}")
        } finally {
            inputStream?.close()
            outputStream?.flush()
            outputStream?.close()
        }
        return false
    }

    fun clearAllDB() {
        var dataBase = KdcsApplication.application.getDatabasePath("local_zh-cn")
        val dataBase1 = KdcsApplication.application.getDatabasePath("local_en")
        // Existence is tested on the zh-cn path only; the en path is used only if the first lookup
        // is null.
        if (dataBase == null) dataBase = dataBase1
        if (dataBase.exists()) {
            // Closes and drops the sessions cached in daoList, then deletes every file in the
            // databases directory.
            daoList.values.forEach { it.database.close() }
            daoList.clear()
            FileUtils.deleteAllInDir(dataBase.parentFile)
        }
    }

    class DevOpenHelper(context: Context?, name: String?) :
        DaoMaster.OpenHelper(context, name) {
        // 更新数据库
        override fun onUpgrade(db: Database?, oldVersion: Int, newVersion: Int) {
            Log.w("database123", "oldVersion=$oldVersion newVersion=$newVersion")
            super.onUpgrade(db, oldVersion, newVersion)
            // 数据库版本号更新回调
            // 操作数据库之类
            // model 为当前使用的实体类
            MigrationHelper.migrate(db,
                object : MigrationHelper.ReCreateAllTableListener {
                    // Callbacks that MigrationHelper uses to recreate and drop the whole greenDAO
                    // schema while it migrates the DevicesModule and PrintOffsetModule tables.
                    override fun onCreateAllTables(db: Database, ifNotExists: Boolean) {
                        DaoMaster.createAllTables(db, ifNotExists)
                    }

                    override fun onDropAllTables(db: Database, ifExists: Boolean) {
                        DaoMaster.dropAllTables(db, ifExists)
                    }
                },
                DevicesModuleDao::class.java, PrintOffsetModuleDao::class.java)
            // Only a real version increase sets the flag; getSession then clears the devices
            // tables on its next call.
            if (oldVersion < newVersion) {
                //数据更新
                CacheDiskStaticUtils.put("DevOpenHelper_onUpgrade", true)
            }
        }
    }
}
