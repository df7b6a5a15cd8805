/*
 * Robolectric test for ReportDeviceInfo. Requests are detected by polling ShadowLog for
 * ReportUploader's log lines, and the record stored under deviceInfoKey decides whether a report
 * goes out as POST or PUT.
 */
package com.oh.app.module.deviceInfo

import org.json.JSONObject
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import unnamed.KeyValueStore
import unnamed.ReportUploader

@RunWith(RobolectricTestRunner::class)
class ReportDeviceInfoTest {

    /**
     * Polls the captured logs every 5 ms for up to ten seconds and returns the first message that
     * starts with the method. It throws AssertionError when none appears in time.
     */
    private fun awaitRequest(method: String): String {
        val end = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < end) {
            ShadowLog.getLogsForTag(ReportUploader.TAG).firstOrNull { it.msg.startsWith(method) }?.let { return it.msg }
            Thread.sleep(5)
        }
        throw AssertionError("no $method request")
    }

    @Test
    fun firstReportPostsTheRegionAndAStoredRecordMakesTheNextAnUpdate() {
        val store = KeyValueStore[ReportDeviceInfo.storeName]
        ReportDeviceInfo.reportDeviceInfo("110105")
        assertTrue(awaitRequest("POST").contains("110105"))
        // The report's server is hidden: the request fails and nothing is kept.
        assertNull(store.getString(ReportDeviceInfo.deviceInfoKey, null))

        // With a record already stored, the next report is expected to be sent as PUT instead of
        // POST.
        store.putString(ReportDeviceInfo.deviceInfoKey, JSONObject().put("", "110105").toString())
        ReportDeviceInfo.reportDeviceInfo("310115")
        awaitRequest("PUT")
    }
}
