/*
 * Declares the HTTP endpoints that Retrofit turns into calls, each returning an RxJava Observable
 * of a response bean; instances come from Network.getApi, which supplies the base address and the
 * JSON converter.
 */
package com.bravetro.healthmate.network;

import com.bravetro.healthmate.bean.BloodPressueBean;
import com.bravetro.healthmate.bean.LoginResponse;
import com.bravetro.healthmate.bean.SignResponse;
import com.bravetro.healthmate.bean.TypeMsgResponse;
import com.bravetro.healthmate.bean.UnreadMsgResponse;
import com.bravetro.healthmate.bean.UnreadResponse;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface Api {
    /**
     * Only login sends its arguments as a form-encoded body; every other method here posts with an
     * empty body and puts its arguments in the query string.
     */
    @FormUrlEncoded
    @POST("login")
    Observable<LoginResponse> login(@Field("loginname") String loginname, @Field("loginpass") String loginpass);

    @POST("unread")
    Observable<UnreadResponse> unread(@Query("loginname") String loginname);

    @POST("setread")
    Observable<TypeMsgResponse> setread(@Query("loginname") String loginname, @Query("cardNo") String cardNo, @Query("id") String id);

    @POST("signing")
    Observable<SignResponse> signing(@Query("loginname") String loginname);

    /**
     * The three list calls share one shape, and the int orderby is written into the query as its
     * decimal text.
     */
    @POST("registered")
    Observable<SignResponse> registered(@Query("loginname") String loginname, @Query("lastday") String lastday, @Query("orderby") int orderby);

    @POST("unregistered")
    Observable<SignResponse> unregistered(@Query("loginname") String loginname, @Query("lastday") String lastday, @Query("orderby") int orderby);

    @POST("abnormal")
    Observable<SignResponse> abnormal(@Query("loginname") String loginname, @Query("lastday") String lastday, @Query("orderby") int orderby);

    @POST("userabnormal")
    Observable<UnreadMsgResponse> userabnormal(@Query("cardNo") String cardNo);

    @POST
    Observable<BloodPressueBean> getBloodRecord(@Url String url,@Query("UserId") String userId,@Query("Type") int type,
                                                @Query("page") int page,
                                                @Query("pagesize") int pageSize);
}
