/*
 * Two integer results for a permission request: 1 for success, 2 for failure.
 */
package com.android.jcycgj.util

object PermissionStatus {
    const val PERMISSION_SUCCESS = 1
    const val PERMISSION_FAIL = 2
}
