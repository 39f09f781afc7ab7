/*
 * Runs both checkout analytics calls for a two-product basket and checks what Firebase Analytics
 * and the Facebook SDK write to the Robolectric log. Facebook debug logging for app events is
 * switched on first so that its events reach the log.
 */
package com.galmevio.shifu

import com.facebook.FacebookSdk
import com.facebook.LoggingBehavior
import com.galmevio.shifu.data.utils.Analytic
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AnalyticTest {
    @Test
    fun checkoutAndPurchaseSendTheirEvents() {
        FacebookSdk.setIsDebugEnabled(true)
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS)
        val products = listOf(product("roll-1").apply { amount = 2 }, product("tea").apply { amount = 1 })
        Analytic().logInitiatedCheckout(products, 72.0, "RON")
        Analytic().logECommercePurchase("order-5", products, 72.0, "RON")

        val firebase = ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg }
        assertEquals(listOf("begin_checkout {coupon=, currency=RON, value=72.0}"), firebase.take(1))
        assertEquals(true, firebase[1].startsWith("purchase {affiliation=, coupon=, currency=RON, items=[Bundle[{"))
        // The items are checked by containment, so their order inside the purchase message does
        // not matter.
        assertEquals(true, firebase[1].contains("item_id=tea") && firebase[1].contains("item_id=roll-1") && firebase[1].contains("transaction_id=order-5"))
        val facebook = ShadowLog.getLogsForTag("FacebookSDK.AppEvents").map { it.msg }
        // Counts log lines that contain each event name in their JSON; the test expects two lines
        // for each event.
        assertEquals(2, facebook.count { it.contains("\"_eventName\":\"fb_mobile_initiated_checkout\"") })
        assertEquals(2, facebook.count { it.contains("\"_eventName\":\"fb_mobile_purchase\"") })
    }
}
