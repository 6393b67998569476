/*
 * Puts a subclass's layout inside a shared base fragment layout and runs a fixed setup order.
 * setArgument and the menu setting run in onCreate, and init, initData and initEvent run once the
 * view exists.
 */
package com.obvavo.watermelon.base.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.project.watermelon.kotlin.R
import com.obvavo.watermelon.expand.getViewById

abstract class BaseQuickFragment : Fragment() {
    private val mSimpleName = javaClass.simpleName
    lateinit var mActivity: AppCompatActivity
    var mIsShowMenu: Boolean = false
    /**
     * This view is built once per fragment instance and reused if the view is recreated, so
     * onCreateView first removes it from any earlier parent before adding it again.
     */
    private val mContentView: View by lazy {
        getViewById(getLayoutId())
    }

    abstract fun getLayoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setArgument()
        // mIsShowMenu is read here, so a subclass must set it before this point or inside
        // setArgument.
        setHasOptionsMenu(mIsShowMenu)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_quick_base, container, false)
        (mContentView.parent as? ViewGroup)?.removeView(mContentView)
        root.findViewById<FrameLayout>(R.id.fl_quick_content).addView(mContentView)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // mActivity is set only here, so reading it before onViewCreated throws
        // UninitializedPropertyAccessException.
        mActivity = activity as AppCompatActivity
        init(mContentView)
        initData()
        initEvent()
    }

    open fun setArgument() {}

    abstract fun init(view: View)

    open fun initData() {}

    open fun initEvent() {}
}
