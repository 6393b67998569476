/*
 * Headless Fragment that starts activities and permission requests for a FragmentActivity and
 * routes each result back to the lambda registered under its request code. The listeners live in
 * two SparseArrays keyed by code, and each is removed before it is called, so it fires at most
 * once per registration.
 */
package com.obvavo.watermelon.rx

import android.content.Intent
import android.content.pm.PackageManager
import android.util.SparseArray
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * 无界面Fragment:代替Activity发起startActivityForResult和权限请求,并把结果回调给调用者
 */
class RxFragment : Fragment() {

    private val mIntentListeners = SparseArray<(Int, Intent) -> Unit>()
    private val mPermissionListeners = SparseArray<(Boolean) -> Unit>()

    companion object {
        private const val TAG = "com.obvavo.watermelon.rx.RxFragment"

        /**
         * 取已添加到Activity的RxFragment,没有则添加一个
         */
        fun getFragment(activity: FragmentActivity): RxFragment {
            val manager = activity.supportFragmentManager
            // commitNow attaches the fragment synchronously, so requestIntent or requestPermission
            // can be called on it right away, and later lookups by TAG find the same instance.
            return manager.findFragmentByTag(TAG) as? RxFragment
                ?: RxFragment().also { manager.beginTransaction().add(it, TAG).commitNow() }
        }
    }

    fun requestIntent(code: Int, intent: Intent, listener: (Int, Intent) -> Unit) {
        mIntentListeners.put(code, listener)
        startActivityForResult(intent, code)
    }

    fun requestPermission(code: Int, permissions: Array<String>, listener: (Boolean) -> Unit) {
        mPermissionListeners.put(code, listener)
        requestPermissions(permissions, code)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results whose code has no listener here, such as ones requested by other callers, are
        // ignored.
        val listener = mIntentListeners.get(requestCode) ?: return
        mIntentListeners.remove(requestCode)
        // A null data Intent is replaced by an empty one, so the listener always gets a non-null
        // Intent.
        listener(resultCode, data ?: Intent())
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val listener = mPermissionListeners.get(requestCode) ?: return
        mPermissionListeners.remove(requestCode)
        // An empty grantResults, which the platform reports when the request is interrupted,
        // counts as denied; otherwise every single permission must be granted.
        listener(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
    }
}
