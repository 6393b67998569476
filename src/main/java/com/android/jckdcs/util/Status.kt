/*
 * Integer period codes, kept as constants so callers share one numbering.
 */
package com.android.jckdcs.util

object Status {
    const val PERIOD_NOW = 1  // 当期
    const val PERIOD_AGO = 2    //往期
}
