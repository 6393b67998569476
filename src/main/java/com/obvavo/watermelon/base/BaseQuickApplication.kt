/*
 * Application base that hands itself to XUtils, tracks live activities, and relays activity
 * lifecycle events to overridable hooks. onCreate stores the context first, then registers one
 * callback. That callback adds each created activity to the task list and removes each destroyed
 * one before calling the matching hook. Subclasses finish setup in init, which runs last.
 */
package com.obvavo.watermelon.base

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.obvavo.watermelon.util.XUtils
import com.obvavo.watermelon.util.addTask
import com.obvavo.watermelon.util.removeTask

abstract class BaseQuickApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Set before the callback and init so that helpers relying on XUtils already have a
        // context.
        XUtils.setContext(this)
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {

            override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
                if (activity != null) {
                    addTask(activity)
                }
                // The hook runs after addTask, so subclasses see the activity already tracked.
                this@BaseQuickApplication.onActivityCreated(activity, savedInstanceState)
            }

            override fun onActivityStarted(activity: Activity?) {
                this@BaseQuickApplication.onActivityStarted(activity)
            }

            override fun onActivityResumed(activity: Activity?) {
                this@BaseQuickApplication.onActivityResumed(activity)
            }

            override fun onActivityPaused(activity: Activity?) {
                this@BaseQuickApplication.onActivityPaused(activity)
            }

            override fun onActivityStopped(activity: Activity?) {
                this@BaseQuickApplication.onActivityStopped(activity)
            }

            override fun onActivityDestroyed(activity: Activity?) {
                if (activity != null) {
                    // Removal happens before the hook, so the destroyed activity is no longer in
                    // the task list when the subclass is told.
                    removeTask(activity)
                }
                this@BaseQuickApplication.onActivityDestroyed(activity)
            }

            override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {
                // Only the activity is passed on; outState is dropped.
                this@BaseQuickApplication.onActivitySaveInstanceState(activity)
            }
        })
        // Runs after XUtils has the context and the lifecycle callback is registered.
        init()
    }

    open fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {}
    open fun onActivityStarted(activity: Activity?) {}
    open fun onActivityResumed(activity: Activity?) {}
    open fun onActivityPaused(activity: Activity?) {}
    open fun onActivityStopped(activity: Activity?) {}
    open fun onActivityDestroyed(activity: Activity?) {}
    open fun onActivitySaveInstanceState(activity: Activity?) {}
    abstract fun init()
}
