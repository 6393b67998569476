/*
 * Builds an Intent through chained calls and hands it, together with a request code, to an
 * RxFragment obtained from the host activity, along with a listener that takes an Int and an
 * Intent. Each override below calls the Intent implementation and returns the same object typed as
 * RequestUtils, so a chain such as create(activity).setClass<X>().putExtra(...) still ends with
 * startForResult available. The fragment is looked up lazily, only when startForResult runs.
 * Callers go create, then configure, then startForResult.
 */
package com.obvavo.watermelon.rx

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import java.io.Serializable

/**
 * 文件描述:通过Fragment封装intent传值,并通过回调返回结果
 */
class RequestUtils private constructor(val mContext: AppCompatActivity, private val mCode: Int) : Intent() {


    companion object {
        /**
         * The constructor is private, so instances come only from here; calling create(activity)
         * without a code gives mCode 34, so two such requests from one activity carry the same
         * code.
         */
        fun create(context: AppCompatActivity, code: Int = 34) = RequestUtils(context, code)
    }

    /**
     * Resolved on first access, which only startForResult makes, so building the intent never
     * touches the fragment; the cast always holds because AppCompatActivity extends
     * FragmentActivity.
     */
    private val mFragment: RxFragment by lazy { RxFragment.getFragment(mContext as FragmentActivity) }

    /**
     * Goes through the overridden two-argument setClass below, with mContext as the package
     * context.
     */
    fun setClass(tCLass: Class<*>): RequestUtils {
        setClass(mContext, tCLass)
        return this
    }

    /**
     * Being public and inline, this body can only read public members, which is why mContext is a
     * public val; setClass<Foo>() passes Foo::class.java.
     */
    inline fun <reified T> setClass(): RequestUtils {
        setClass(mContext, T::class.java)
        return this
    }

    /**
     * Kotlin allows the narrower RequestUtils return type here, which is what keeps the chain
     * typed as this class.
     */
    override fun setClass(packageContext: Context, cls: Class<*>): RequestUtils {
        super.setClass(packageContext, cls)
        return this
    }

    /**
     * Intent.setType clears any data set earlier, so use setDataAndType when both are needed
     * instead of calling setData then setType.
     */
    override fun setType(type: String?): RequestUtils {
        super.setType(type)
        return this
    }

    /**
     * Intent.setData likewise clears any type set earlier.
     */
    override fun setData(data: Uri?): RequestUtils {
        super.setData(data)
        return this
    }

    override fun setComponent(component: ComponentName?): RequestUtils {
        super.setComponent(component)
        return this
    }

    override fun setClassName(packageContext: Context, className: String): RequestUtils {
        super.setClassName(packageContext, className)
        return this
    }

    override fun setClassName(packageName: String, className: String): RequestUtils {
        super.setClassName(packageName, className)
        return this
    }

    /**
     * Replaces the whole flag set rather than adding to it, so a later call drops flags from an
     * earlier one.
     */
    override fun setFlags(flags: Int): RequestUtils {
        super.setFlags(flags)
        return this
    }

    override fun putStringArrayListExtra(name: String?, value: java.util.ArrayList<String>?): RequestUtils {
        super.putStringArrayListExtra(name, value)
        return this
    }

    /**
     * Normalizes the Uri, such as lower-casing the scheme, before storing it as with setData.
     */
    override fun setDataAndNormalize(data: Uri): RequestUtils {
        super.setDataAndNormalize(data)
        return this
    }

    override fun setDataAndType(data: Uri?, type: String?): RequestUtils {
        super.setDataAndType(data, type)
        return this
    }

    override fun setPackage(packageName: String?): RequestUtils {
        super.setPackage(packageName)
        return this
    }

    override fun putIntegerArrayListExtra(name: String?, value: java.util.ArrayList<Int>?): RequestUtils {
        super.putIntegerArrayListExtra(name, value)
        return this
    }

    /**
     * Copies every extra of src into this intent, overwriting entries with the same key.
     */
    override fun putExtras(src: Intent): RequestUtils {
        super.putExtras(src)
        return this
    }

    override fun putExtras(extras: Bundle): RequestUtils {
        super.putExtras(extras)
        return this
    }

    override fun setAction(action: String?): RequestUtils {
        super.setAction(action)
        return this
    }

    override fun addCategory(category: String?): RequestUtils {
        super.addCategory(category)
        return this
    }

    override fun putCharSequenceArrayListExtra(name: String?, value: java.util.ArrayList<CharSequence>?): RequestUtils {
        super.putCharSequenceArrayListExtra(name, value)
        return this
    }

    override fun setTypeAndNormalize(type: String?): RequestUtils {
        super.setTypeAndNormalize(type)
        return this
    }

    override fun setDataAndTypeAndNormalize(data: Uri, type: String?): RequestUtils {
        super.setDataAndTypeAndNormalize(data, type)
        return this
    }

    override fun putParcelableArrayListExtra(name: String?, value: java.util.ArrayList<out Parcelable>?): RequestUtils {
        super.putParcelableArrayListExtra(name, value)
        return this
    }

    /**
     * Each putExtra overload stores the value under name in the intent's extras, and a second call
     * with the same name replaces the first value.
     */
    override fun putExtra(name: String?, value: Boolean): RequestUtils {
        super.putExtra(name, value)
        return this
    }

    override fun putExtra(name: String?, value: Byte): RequestUtils {
        super.putExtra(name, value)
        return this
    }

    override fun putExtra(name: String?, value: Char): RequestUtils {
        super.putExtra(name, value)
        return this
    }

    override fun putExtra(name: String?, value: Short): RequestUtils {
        super.putExtra(name, value)
        return this
    }

    override fun putExtra(name: String?, value: Int): RequestUtils {
        super.putExtra(name, value)
        return this
    }

    override fun putExtra(name: String?, value: Long): RequestUtils {
        super.putExtra(name, value)
        return this
    }

    override fun putExtra(name: String?, value: Float): RequestUtils {
        super.putExtra(name, value)
        return this
    }

    override fun putExtra(name: String?, value: Double): RequestUtils {
        super.putExtra(name, value)
        return this
    }

    override fun putExtra(name: String?, value: String?): RequestUtils {
        super.putExtra(name, value)
        return this
    }

    override fun putExtra(name: String?, value: CharSequence?): RequestUtils {
        super.putExtra(name, value)
        return this
    }

    override fun putExtra(name: String?, value: Parcelable?): RequestUtils {
        super.putExtra(name, value)
        return this
    }

    override fun putExtra(name: String?, value: Array<out Parcelable>?): RequestUtils {
        super.putExtra(name, value)
        return this
    }

    /**
     * Kotlin picks the most specific overload, so a String argument reaches the String version
     * rather than this one.
     */
    override fun putExtra(name: String?, value: Serializable?): RequestUtils {
        super.putExtra(name, value)
        return this
    }

    override fun putExtra(name: String?, value: BooleanArray?): RequestUtils {
        super.putExtra(name, value)
        return this
    }

    override fun putExtra(name: String?, value: ByteArray?): RequestUtils {
        super.putExtra(name, value)
        return this
    }

    override fun putExtra(name: String?, value: ShortArray?): RequestUtils {
        super.putExtra(name, value)
        return this

    }

    override fun putExtra(name: String?, value: CharArray?): RequestUtils {
        super.putExtra(name, value)
        return this

    }

    override fun putExtra(name: String?, value: IntArray?): RequestUtils {
        super.putExtra(name, value)
        return this

    }

    override fun putExtra(name: String?, value: LongArray?): RequestUtils {
        super.putExtra(name, value)
        return this

    }

    override fun putExtra(name: String?, value: FloatArray?): RequestUtils {
        super.putExtra(name, value)
        return this

    }

    override fun putExtra(name: String?, value: DoubleArray?): RequestUtils {
        super.putExtra(name, value)
        return this

    }

    override fun putExtra(name: String?, value: Array<out String>?): RequestUtils {
        super.putExtra(name, value)
        return this

    }

    override fun putExtra(name: String?, value: Array<out CharSequence>?): RequestUtils {
        super.putExtra(name, value)
        return this

    }

    override fun putExtra(name: String?, value: Bundle?): RequestUtils {
        super.putExtra(name, value)
        return this

    }

    override fun cloneFilter(): RequestUtils {
        super.cloneFilter()
        return this
    }

    override fun getSelector(): RequestUtils {
        super.getSelector()
        return this
    }

    /**
     * 返回Fragment启动回调
     */
    fun startForResult(listener: (Int, Intent) -> Unit) {
        // Passes this object itself as the intent, so every setting and extra applied through the
        // chain travels with mCode to the fragment, which also receives the listener.
        mFragment.requestIntent(mCode, this, listener)
    }
}
