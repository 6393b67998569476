/*
 * Response model carrying a list of remote device entries on top of DataModelR.
 */
package com.android.jckdcs.model

import java.util.ArrayList

/**
 *  智能设备列表
 */
class DevicesInfo : DataModelR() {
    var list= ArrayList<DevicesModuleR>()
}
