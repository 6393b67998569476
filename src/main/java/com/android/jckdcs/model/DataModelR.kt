package com.android.jckdcs.model

/**
 *  服务器返回数据的基类，子类带上各自的字段
 */
open class DataModelR
