/*
 * Integer codes for a permission outcome: 1 means success, 2 means failure.
 */
package com.android.jckdcs.util

object PermissionStatus {
    const val PERMISSION_SUCCESS = 1
    const val PERMISSION_FAIL = 2
}
