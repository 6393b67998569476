/*
 * Period selectors: 1 for the current period, 2 for past periods.
 */
package com.android.jcycgj.util

object Status {
    const val PERIOD_NOW = 1 //本期
    const val PERIOD_AGO = 2 //往期
}
