/*
 * Sends the web page's two server requests and posts each outcome to its own LiveData as a
 * Resource. Each call builds its WebApi with ServiceFactory and unwraps the NetResponse payload
 * with ResponseTransformer. It runs the request on the io scheduler, delivers on the main thread
 * and registers the subscription through addSubscription. buy reports to buyAuthLiveData and
 * wechatBind to result; only a successful bind also changes stored state.
 */
package com.orange.note.home.vm;

import androidx.lifecycle.MutableLiveData;

import com.orange.note.common.AppConfig;
import com.orange.note.common.arch.BaseVM;
import com.orange.note.common.arch.Resource;
import com.orange.note.home.http.model.BuyAuthModel;
import com.orange.note.net.response.NetResponse;
import com.orange.note.net.ServiceFactory;
import com.orange.note.net.transform.ResponseTransformer;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The web page's server calls: an order for a paid product (its payment parameters come back for
 * the payment app) and binding the teacher's WeChat with an authorization code.
 */
public class WebVM extends BaseVM {

    public interface WebApi {
        @FormUrlEncoded
        @POST("/teacher-app/api/pay/buyAuth")
        rx.Observable<NetResponse<BuyAuthModel>> buy(@Field("price") String price, @Field("product") String product,
                                                     @Field("paymethod") String payMethod);

        @FormUrlEncoded
        @POST("/teacher-app/api/wechat/bind")
        rx.Observable<NetResponse<Object>> wechatBind(@Field("code") String code);
    }

    public MutableLiveData<Resource<BuyAuthModel>> buyAuthLiveData = new MutableLiveData<>();

    /**
     * Outcome of wechatBind; a success carries the payload as received.
     */
    public MutableLiveData<Resource<Object>> result = new MutableLiveData<>();

    public void buy(String price, String product, String payMethod) {
        // observeOn(mainThread) is required because MutableLiveData.setValue may only be called on
        // the main thread; calling it from the io thread would throw.
        addSubscription(ServiceFactory.create(WebApi.class).buy(price, product, payMethod)
                .compose(new ResponseTransformer<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BuyAuthModel>() {
                    @Override
                    public void onNext(BuyAuthModel model) {
                        buyAuthLiveData.setValue(Resource.success(model));
                    }

                    @Override
                    public void onError(Throwable e) {
                        buyAuthLiveData.setValue(Resource.error(e));
                    }

                    // The request yields one response, delivered in onNext, so completion needs no
                    // action.
                    @Override
                    public void onCompleted() {
                    }
                }));
    }

    public void wechatBind(String code) {
        addSubscription(ServiceFactory.create(WebApi.class).wechatBind(code)
                .compose(new ResponseTransformer<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onNext(Object o) {
                        // The bound flag is stored before observers are told, so an observer
                        // reacting to success already reads WECHAT_BOUND as true; an error leaves
                        // the flag as it was.
                        AppConfig.putBoolean(AppConfig.WECHAT_BOUND, true);
                        result.setValue(Resource.success(o));
                    }

                    @Override
                    public void onError(Throwable e) {
                        result.setValue(Resource.error(e));
                    }

                    @Override
                    public void onCompleted() {
                    }
                }));
    }
}
