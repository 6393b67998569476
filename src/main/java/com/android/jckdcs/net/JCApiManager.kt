/*
 * Requests the whole machine list in one call and hands the parsed DevicesInfo, or only the error
 * message without its code, to the listener.
 */
package com.android.jckdcs.net

import com.android.jckdcs.model.DevicesInfo
import com.android.jckdcs.util.Api
import com.obvavo.watermelon.request.PostRequest

object JCApiManager {
    fun getMachineList(jcResponseListener: JCTResponseListener<DevicesInfo>){
        // A pageSize of Int.MAX_VALUE with pageNum 1 asks for every machine on a single page.
        PostRequest()
            .setUrl(Api.MACHINE_LIST)
            .addParameter("pageSize","2147483647")
            .addParameter("pageNum","1")
            .request(object :JCMachineListCallBack<DevicesInfo>(){
                override fun onNext(t: DevicesInfo) {
                    jcResponseListener.onSuccess(t)
                }

                override fun onError(code: String, msg: String) {
                    jcResponseListener.onError(msg)
                }

            })
    }


}
