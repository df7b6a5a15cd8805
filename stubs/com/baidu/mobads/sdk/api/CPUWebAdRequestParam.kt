// Stand-in for Baidu's content feed request (Baidu mobads SDK), which no registry serves: nothing is sent.
package com.baidu.mobads.sdk.api

class CPUWebAdRequestParam {

    class Builder {
        fun setCustomUserId(id: String?): Builder = this

        fun build() = CPUWebAdRequestParam()
    }
}
