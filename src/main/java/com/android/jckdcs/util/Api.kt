/*
 * Holds the network addresses the app calls, as constants on one object. Most client endpoints are
 * baseUrl plus a path, so request code such as TemplatePresenter passes only a constant name. The
 * mock, agreement-page and font-library constants are full addresses that baseUrl does not affect,
 * and MACHINE_LIST is the only endpoint built from rootUrl.
 */
package com.android.jckdcs.util

object Api {

    const val saasUrl = "http://www.jc-saas.com/"
    /**
     * 服务器地址
     */
    const val rootUrl = "https://print.ixlebex.com/api/"

    /**
     * Every constant written as baseUrl plus a path depends on this prefix. It ends with a slash,
     * so those paths carry no leading slash, and changing it moves the login, template, goods,
     * statistics and wait-print endpoints together.
     */
    const val baseUrl = " http://api.example:9980/"
    /**
     * 设备列表接口
     */
    val MACHINE_LIST = rootUrl + "hardware/list"

    /**
     * 模拟接口
     */
    const val productTest = "https://easy-mock.com/mock/MOCK_PROJECT_ID/demo/product_list"
    const val editFieldTest = "https://easy-mock.com/mock/MOCK_PROJECT_ID/demo/edit_field_test"
    const val templateTest = "http://www.mocky.io/v2/MOCK_ID"
    //首页模板+商品列表测试
    const val indexPageTest = "https://easy-mock.com/mock/MOCK_PROJECT_ID/demo/index_page_test"
    /**
     * Unlike baseUrl, this prefix has no trailing slash, so any path joined to it must start with
     * one.
     */
    const val mockBaseUrl = "https://easy-mock.com/mock/MOCK_PROJECT_ID/demo"


    /*用户相关接口*/
    /**
     * 登陆接口
     */
    const val login = baseUrl + "client/Login"

    /**
     * 设置新密码
     */
    const val settingNewPassword = baseUrl + "client/user/changePassword"
    /*首页相关*/
    const val getIndexPage = baseUrl + "client/home/lists"

    /**
     * 模板相关
     */
    const val getDefaultTemplate = baseUrl + "client/template/defaultTemplate"
    const val editTemplate = baseUrl + "client/template/edit"

    /**
     * 获取模板列表
     */
    const val getTemplateList = baseUrl + "client/template/lists"
    /**
     * 获取模板详情
     */
    const val getTemplateDetail = baseUrl + "client/template/detail"

    /**
     * 选择默认模板
     */
    const val selectDefaultTemplate = baseUrl + "client/template/setDefault"


    /**
     * 获取商品列表
     */
    const val getProductList = baseUrl + "client/goods/lists"
    /**
     * 商品详情
     */
    const val getProductDetails = baseUrl + "client/goods/detail"

    /**
     * 保存商品打印
     */
    const val saveGoodsPrint = baseUrl + "client/operateprint/add"

    /**
     * 打印统计相关
     */
    const val getPrintHistoryList = baseUrl + "client/statistics/lists"

    /**
     *隐私政策地址
     */
    const val privacyAgreementUrl = "http://policy.example/html/jcys.html"

    /**
     *用户协议地址
     */
    const val userAgreementUrl = "http://policy.example/html/jcUser.html"

    /**
     * 获取字库列表
     */
    const val getFileFontLibList = "http://print.ixlebex.com/api/content/fontlib/list"

    /**
     * 添加到待打印列表
     */
    const val addToWaitPrintList = baseUrl + "client/waitprint/add"

    /**
     * 待打印列表
     */
    const val getWaitPrintList = baseUrl + "client/waitprint/lists"

    /**
     * 删除待打印列表
     */
    const val deleteWaitPrintItem = baseUrl + "client/waitprint/del"

}
