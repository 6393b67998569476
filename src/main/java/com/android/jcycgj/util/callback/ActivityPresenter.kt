/*
 * Extends Presenter with return and forward click handlers and a getter for the host Activity.
 */
package com.android.jcycgj.util.callback

import android.app.Activity
import android.view.View

interface ActivityPresenter : Presenter {

    fun onReturnClick(v: View)
    fun onForwardClick(v: View)
    fun getActivity(): Activity
}
