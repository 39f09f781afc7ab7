/*
 * Declares the Retrofit endpoints for a payment provider: create an order and check transaction
 * status, both with a Basic authorization header, plus two webhook result calls. The companion
 * builds the two Retrofit clients, the checkout page URLs and the header. Order and status calls
 * need the client from createApi, and the webhook calls need the one from createApiCheckStatus,
 * because the two use different base URLs.
 */
package com.galmevio.shifu.epayments.vivawallet.api

import android.util.Base64

import com.galmevio.shifu.data.utils.RetrofitUtil
import com.galmevio.shifu.epayments.vivawallet.entities.OrderRequest
import com.galmevio.shifu.epayments.vivawallet.entities.OrderResponse
import com.galmevio.shifu.epayments.vivawallet.entities.StatusResponse

import io.reactivex.Single

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface IVivaWalletApi {
    @POST("api/orders")
    fun createOrder(@Header("Authorization") authorizationHeader: String, @Body orderRequest: OrderRequest): Single<OrderResponse>

    /**
     * The order code is sent as the ordercode query parameter.
     */
    @GET("api/transactions/?")
    fun checkStatus(@Header("Authorization") authorizationHeader: String, @Query("ordercode") orderCode: Long): Single<StatusResponse>

    @GET("api/webhooks/vivawallet/success")
    fun checkSuccessStatus(): Single<StatusResponses>

    @GET("api/webhooks/vivawallet/failure")
    fun checkFailureStatus(): Single<StatusResponses>


    companion object {

        private const val BASE_URL = "https://webhooks.example/"

        const val RESULT_URL = "https://www.vivapayments.com/web/checkout/result?"

        private const val URL = "https://www.vivapayments.com/"

        fun createApi(): IVivaWalletApi {
            return RetrofitUtil.getBaseJsonRetrofit(URL).create(IVivaWalletApi::class.java)
        }
        fun createApiCheckStatus(): IVivaWalletApi {
            return RetrofitUtil.getBaseJsonRetrofit(BASE_URL).create(IVivaWalletApi::class.java)
        }

        fun createCheckoutUrl(orderCode: Long): String {
            // Order code 42 gives URL followed by "web/checkout?ref=42".
            return "${URL}web/checkout?ref=$orderCode"
        }
        fun createCheckout2Url(orderCode: Long): String {
            return "${URL}web2?ref=$orderCode"
        }
        // Example: merchant "m" and secret "s" encode "m:s" to "bTpz", giving "Basic bTpz".
        fun createAuthorizationHeader(merchantId: String, secretKey: String): String {
            val clientAndSecret = "$merchantId:$secretKey"
            val encoded = Base64.encodeToString(clientAndSecret.toByteArray(Charsets.UTF_8), Base64.DEFAULT)
            // Base64.DEFAULT can insert line breaks in long output; they are removed so the header
            // value stays on one line.
            return "Basic ${encoded.replace("\n", "")}"
        }
    }


}
