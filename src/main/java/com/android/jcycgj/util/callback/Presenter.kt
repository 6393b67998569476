package com.android.jcycgj.util.callback

/**
 * Base of the screen presenters; ActivityPresenter adds the click handlers and the host Activity.
 */
interface Presenter
