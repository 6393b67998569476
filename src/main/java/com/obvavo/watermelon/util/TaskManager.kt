/*
 * Keeps a global list of activities in the order they were added, with lookup by identity and by
 * position.
 */
package com.obvavo.watermelon.util

import android.app.Activity

val activityList = ArrayList<Activity>()

fun addTask(item: Activity) {
    activityList.add(item)
}

fun removeTask(item: Activity) {
    activityList.remove(item)
}

/**
 * Returns -1 when the activity is not in the list.
 */
fun getIndexByActivity(item: Activity) = activityList.withIndex().find { item == it.value }?.index ?: -1

/**
 * Throws for an index out of range, including the -1 from getIndexByActivity.
 */
fun getActivityByIndex(index: Int) = activityList[index]
