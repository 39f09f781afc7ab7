/*
 * Implements APIIikoInterface by handing almost every call to one Retrofit-backed proxy, created
 * when the class is constructed. Those methods return the proxy's Single or Observable unchanged,
 * with arguments in the same order and without checks. No request runs until the caller
 * subscribes, and the caller owns that subscription and its disposal. Two methods, order history
 * and postOrder, instead build a new client per call through RetrofitUtil.getBaseJsonRetrofit with
 * a fixed base URL. They also set their own schedulers before returning.
 */
package com.galmevio.shifu.data.api.iiko

import com.galmevio.shifu.data.net.api.iikoAPI.entities.CalculateCheckInResponse
import com.galmevio.shifu.data.net.api.iikoAPI.entities.DeliveryRestriction
import com.galmevio.shifu.data.net.api.iikoAPI.entities.IikoOrder
import com.galmevio.shifu.data.net.api.iikoAPI.entities.Program
import com.galmevio.shifu.data.net.api.iikoAPI.entities.RefillBalanceRequest
import com.galmevio.shifu.data.net.api.iikoAPI.entities.ResponseCheckOrderToIiko
import com.galmevio.shifu.data.net.api.iikoAPI.entities.StopList
import com.galmevio.shifu.data.net.api.iikoAPI.iikoInterface.APIIikoInterface
import com.galmevio.shifu.data.utils.RetrofitUtil
import com.galmevio.shifu.domain.model.iiko.pojo.CreateOrUpdateUserIiko.CreateOrUpdateUserIiko
import com.galmevio.shifu.domain.model.iiko.pojo.PostOrderToIiko.AddOrderToIiko
import com.galmevio.shifu.domain.model.iiko.pojo.PostOrderToIiko.DeliveryId
import com.galmevio.shifu.domain.model.iiko.pojo.ProductsIiko.ProductsIiko
import com.galmevio.shifu.domain.model.iiko.pojo.ResponceIikoHistoryOrdersUser.IikoHistoryOrdersUser
import com.galmevio.shifu.domain.model.iiko.pojo.ResponcePostOrderToIiko.ResponceAddOrderToIiko
import com.galmevio.shifu.domain.model.iiko.pojo.ResponceUser.ResponseUserIiko
import com.galmevio.shifu.domain.model.iiko.pojo.StreetsIiko.StreetsIiko
import com.galmevio.shifu.domain.model.shifu.Product

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class IikoApi : APIIikoInterface {
    /**
     * This one proxy serves every delegating method, so a change to createApi affects all of them
     * except the two methods that build their own client.
     */
    val api: APIIikoInterface = APIIikoInterface.createApi()

    override fun getStreetsListIikoObservable(access_token: String, organization: String, city: String): Single<List<StreetsIiko>> =
        api.getStreetsListIikoObservable(access_token, organization, city)

    /**
     * A new Retrofit client is built on every call here rather than using api.
     * subscribeOn(Schedulers.io()) runs the request off the main thread, and
     * observeOn(AndroidSchedulers.mainThread()) delivers results on the main thread, so
     * subscribers may touch UI directly.
     */
    override fun getIikoHistoryOrdersUserObservable(access_token: String, organization: String, phone: String):
            Observable<IikoHistoryOrdersUser> = RetrofitUtil.getBaseJsonRetrofit("https://203.0.113.10:9901/api/0/").create(APIIikoInterface::class.java)
        .getIikoHistoryOrdersUserObservable(access_token, organization, phone)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())

    /**
     * Returns an Observable, while getToken below asks for a token with the same kind of
     * credentials but returns a Single.
     */
    override fun getIikoGetUserTokenObservable(user_id: String, user_secret: String): Observable<String> =
            api.getIikoGetUserTokenObservable(user_id, user_secret)

    override fun getToken(userId: String, userSecret: String): Single<String> =
            api.getToken(userId, userSecret)

    override fun getProductListIikoObservable(org_id: String, access_token: String): Observable<ProductsIiko> =
            api.getProductListIikoObservable(org_id, access_token)

    override fun getUserIikoObservable(access_token: String, organization: String, phone: String): Observable<ResponseUserIiko> =
            api.getUserIikoObservable(access_token, organization, phone)

    override fun createOrUpdateUserObservable(rp: CreateOrUpdateUserIiko, access_token: String, organization: String): Single<String> =
            api.createOrUpdateUserObservable(rp, access_token, organization)

    /**
     * The timeout is passed through as a String, so its format is left to the caller and the
     * endpoint.
     */
    override fun postOrderToIikoObservable(addOrderToIiko: AddOrderToIiko, access_token: String, request_timeout: String): Observable<ResponceAddOrderToIiko> =
            api.postOrderToIikoObservable(addOrderToIiko, access_token, request_timeout)

    /**
     * checkOrder, postOrder and calculateCheckIn all take the same token and IikoOrder pair; only
     * postOrder builds its own client and sets schedulers.
     */
    override fun checkOrder(token: String, order: IikoOrder): Single<ResponseCheckOrderToIiko> =
            api.checkOrder(token, order)

    /**
     * Like the history call, this builds a separate client per call and delivers results on the
     * main thread, unlike checkOrder above.
     */
    override fun postOrder(token: String, order: IikoOrder): Observable<ResponceAddOrderToIiko> =
            RetrofitUtil.getBaseJsonRetrofit("https://203.0.113.10:9901/api/0/").create(APIIikoInterface::class.java).postOrder(token, order)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    override fun calculateCheckIn(token: String, order: IikoOrder): Single<CalculateCheckInResponse> =
            api.calculateCheckIn(token, order)

    override fun getDeliveryRestriction(token: String, organization: String): Single<DeliveryRestriction> =
            api.getDeliveryRestriction(token, organization)

    override fun getPrograms(token: String, organization: String): Single<List<Program>> =
            api.getPrograms(token, organization)

    /**
     * Typed as a stream of Product rather than a single list, so subscribers handle the products
     * as separate emissions.
     */
    override fun getProductListIiko(access_token: String, cityPoints: ArrayList<DeliveryId>, org_id: String): Observable<Product> =
            api.getProductListIiko(access_token, cityPoints, org_id)

    override fun getDeliveryStopList(token: String, organization: String): Single<StopList.Response> =
            api.getDeliveryStopList(token, organization)

    /**
     * The response body is typed as Any, so callers cannot rely on its shape without casting.
     */
    override fun refillBalance(token: String, request: RefillBalanceRequest): Single<Any> =
            api.refillBalance(token, request)

}
