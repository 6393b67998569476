/*
 * Reads facts about the app through the given Context, which defaults to XUtils.context: its
 * package name, label, version code and version name, and whether a named service is in the list
 * the ActivityManager reports as running. Each version or label lookup first gets the package
 * name, then queries the PackageManager for it.
 */
package com.obvavo.watermelon.util

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

fun getAppPackageName(context: Context = XUtils.context): String = context.packageName

fun isServiceRuning(context: Context = XUtils.context, serviceName:String): Boolean {
    val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

    // Integer.MAX_VALUE asks for every running service the system will report; the match is on the
    // service's full class name, and a null list gives false.
    val services = activityManager.getRunningServices(Integer.MAX_VALUE)

    return services?.any {
        serviceName == it.service.className
    } ?: false
}

@Throws(PackageManager.NameNotFoundException::class)
fun getAppName(context: Context = XUtils.context): String {
    val packageName = getAppPackageName(context)
    val packageManager = context.packageManager
    val applicationInfo = packageManager?.getApplicationInfo(packageName, 0)
    return applicationInfo?.loadLabel(packageManager).toString()
}
@Throws(PackageManager.NameNotFoundException::class)
fun getAppVersionCode(context: Context = XUtils.context): Long {
    val packageName = getAppPackageName(context)
    val packageManager = context.packageManager
    val packageInfo = packageManager?.getPackageInfo(packageName, 0)
    // From API 28 (P) the long version code is read; earlier versions widen the int versionCode,
    // and missing package info gives 0.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        packageInfo?.longVersionCode ?: 0L
    } else {
        (packageInfo?.versionCode ?: 0).toLong()
    }
}

fun getAppVersionName(context: Context= XUtils.context): String {
    val packageName = getAppPackageName(context)
    val packageManager: PackageManager? = context.packageManager
    val packageInfo = packageManager?.getPackageInfo(packageName, 0)
    return packageInfo?.versionName ?: ""
}
