/*
 * Generic page wrapper that fastjson fills from list responses. alternateNames let one class
 * accept differing server keys, for example items under "list" or "data" and the page size under
 * "limit", "per_page" or "pageSize". Paging fields keep -1 when the response omits them.
 */
package com.android.jckdcs.model

import com.alibaba.fastjson.annotation.JSONField

/**
 *  列表包装类
 */
class BasePageList<T> {
    /**
     * 分页
     **/
    @JSONField(name = "page", alternateNames = ["current_page"])
    var pageIndex = -1
    @JSONField(name = "pageCount")
    var pageCount = -1

    @JSONField(name = "more")
    var more = false

    @JSONField(name = "last_page")
    var lastPage = -1

    @JSONField(name = "total", alternateNames = ["recordCount"])
    var total = -1

    @JSONField(name = "limit", alternateNames = ["per_page", "pageSize"])
    var limit = -1

    @JSONField(name = "waitPrintCount")
    var waitPrintCount = 0

    /**
     * 列表
     **/
    @JSONField(name = "list", alternateNames = ["data"])
    var list: List<T> = mutableListOf()

}
