package com.ralsarex.lejia.biz.http;

import com.ralsarex.lejia.biz.bean.CommodityStatisticInfo;
import com.ralsarex.lejia.biz.bean.DrawMoneyResponseVO;
import com.ralsarex.lejia.biz.bean.IncomeRecordBeanList;
import com.ralsarex.lejia.biz.bean.LejiaquanBean;
import com.ralsarex.lejia.biz.bean.LineitemVO;
import com.ralsarex.lejia.biz.bean.LoginTicket;
import com.ralsarex.lejia.biz.bean.LoginUserVO;
import com.ralsarex.lejia.biz.bean.MessageUnreadBean;
import com.ralsarex.lejia.biz.bean.PhoneisRegisted;
import com.ralsarex.lejia.biz.bean.RecordJson;
import com.ralsarex.lejia.biz.bean.ResponseStatusBean;
import com.ralsarex.lejia.biz.bean.ShopBean;
import com.ralsarex.lejia.biz.bean.ValidateSmsCode;
import com.ralsarex.lejia.biz.json.LejiaquanJson;
import com.ralsarex.lejia.biz.json.MessageJson;
import com.ralsarex.lejia.biz.json.OrderJson;
import com.ralsarex.lejia.biz.json.OrderNumAndAmountJson;
import com.ralsarex.lejia.biz.json.OrderNumOfTypeJson;
import com.ralsarex.lejia.biz.json.ShopStatisticJson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.PartMap;
import retrofit.http.Query;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

/**
 * Retrofit interface of the shop app. Methods returning a value block; methods taking a Callback
 * run asynchronously. Calls returning Response only look at the HTTP status (200 = done).
 * <p>
 * Portal calls (section "portal") are relative to the portal base (BaseHttp.CAS_URL);
 * password-reset calls (section "user center") to BaseHttp.UC_URL; all others to
 * BaseHttp.API_URL.
 */
public interface HttpRequest {

    // ------------------------------ portal ------------------------------

    /** Step one of login: a ticket (val) to send with the credentials. */
    @GET("/cas/ticket")
    void getTicket(@Query("appId") String appId, @Query("ajax") String ajax,
                   Callback<LoginTicket> callback);

    /** Step two of login: code "0000" ok, "010012" captcha needed, "010013" wrong captcha. */
    @FormUrlEncoded
    @POST("/cas/login")
    void casLogin(@Field("appId") String appId, @Field("ajax") String ajax,
                  @Field("loginType") String loginType, @Field("lt") String ticket,
                  @Field("username") String username, @Field("password") String password,
                  @Field("verifyCode") String verifyCode, @Field("service") String service,
                  Callback<ResponseStatusBean> callback);

    /** Captcha picture, parsed by the converter (expects a JSON array of bytes). */
    @GET("/cas/captcha")
    void getVerifyCode(@Query("appId") String appId, @Query("ajax") String ajax,
                       Callback<Byte[]> callback);

    /** Captcha picture as raw image bytes in the body. */
    @GET("/cas/captcha")
    Response getVerifyCode(@Query("appId") String appId, @Query("ajax") String ajax);

    /**
     * This is the portal logout. The session logout below is a separate call on API_URL.
     */
    @GET("/cas/logout")
    void casLogout(@Query("appId") String appId, @Query("ajax") String ajax,
                   Callback<String> callback);

    // ------------------------------ user center (password reset) ------------------------------

    @GET("/user/registered")
    void phoneisRegistered(@Query("phone") String phone, @Query("ajax") boolean ajax,
                           Callback<PhoneisRegisted> callback);

    /** Picture code that must be typed before an SMS code is sent. */
    @GET("/user/graphcode")
    void getGraphCode(Callback<Response> callback);

    /**
     * graphCode is the typed text of the picture from getGraphCode. The raw Response is handed to
     * the callback without conversion.
     */
    @FormUrlEncoded
    @POST("/user/sms/send")
    void sendSmsCode(@Field("loginName") String loginName, @Field("operType") String operType,
                     @Field("ajax") boolean ajax, @Field("graphCode") String graphCode,
                     Callback<Response> callback);

    /**
     * The same loginName, operType and smsValid go with this check. resetPassword then sends
     * smsValid again.
     */
    @FormUrlEncoded
    @POST("/user/sms/validate")
    void validateSmsCode(@Field("loginName") String loginName, @Field("operType") String operType,
                         @Field("smsValid") String smsValid, Callback<ValidateSmsCode> callback);

    /**
     * This is blocking and relative to UC_URL like the other password-reset calls. Status 200
     * means the password was changed.
     */
    @FormUrlEncoded
    @POST("/user/password/reset")
    Response resetPassword(@Field("loginName") String loginName,
                           @Field("newPassword") String newPassword,
                           @Field("smsValid") String smsValid);

    // ------------------------------ session ------------------------------

    /** Binds the device to the portal login and returns the shop that logged in. */
    @FormUrlEncoded
    @POST("/login/after")
    void loginAfter(@Field("tokenId") String tokenId, @Field("clientId") String clientId,
                    Callback<LoginUserVO> callback);

    /**
     * This is blocking. Only the HTTP status tells whether the session logout worked.
     */
    @POST("/logout")
    Response logout();

    /**
     * This is blocking. Callers read the version data from the raw body of the Response.
     */
    @GET("/version")
    Response checkVersion();

    /**
     * This is blocking. The code is sent for this operType and account.
     */
    @GET("/checkcode")
    Response getCheckCode(@Query("operType") String operType, @Query("account") String account);

    /**
     * This must carry the same operType and account as the getCheckCode call that sent the code.
     */
    @FormUrlEncoded
    @POST("/checkcode/verify")
    Response checkCheckCode(@Field("operType") String operType, @Field("account") String account,
                            @Field("checkCode") String checkCode);

    // ------------------------------ shop ------------------------------

    @GET("/shop/info")
    ShopBean getShopInfo();

    /**
     * Like every method without a Callback, this blocks. Call it off the main thread, where
     * Android forbids network access.
     */
    @GET("/shop/statistics")
    ShopStatisticJson getShopStatistics();

    /** Sales per coupon product of one type, e.g. "groupon". */
    @GET("/commodity/statistics")
    ArrayList<CommodityStatisticInfo> getCommodityStatisticInfo(
            @Query("typeCode") String typeCode);

    // ------------------------------ coupons ------------------------------

    @GET("/coupon/info")
    LejiaquanBean getLejiaquanInfo(@Query("couponId") String couponId);

    /**
     * This is blocking. Status 200 means the coupon was used for this userName.
     */
    @FormUrlEncoded
    @POST("/coupon/use")
    Response useQuan(@Field("couponId") String couponId, @Field("userName") String userName);

    /** Used coupons of a period (timeType 1 today, 2 month, 3 three months, 4 year), paged. */
    @GET("/coupon/used")
    void getUsedLejiaquanList(@Query("timeType") int timeType, @Query("page") int page,
                              @Query("size") int size, Callback<LejiaquanJson> callback);

    // ------------------------------ orders ------------------------------

    /** Counts of orders awaiting feedback, in service and to settle. */
    @GET("/order/num")
    void getOrderNumOfType(Callback<OrderNumOfTypeJson> callback);

    /** type 1 awaiting feedback, 2 in service, 3 to settle, 4 all, 5 finished; page from 0. */
    @GET("/order/list")
    void getOrderListByType(@Query("type") int type, @Query("page") int page,
                            @Query("size") int size, Callback<OrderJson> callback);

    /** Free text search (order number, phone, car number...). */
    @GET("/order/search")
    void getOrderListByCondition(@Query("condition") String condition,
                                 Callback<OrderJson> callback);

    /** Bill: orders of a period (timeType 1 today, 2 week, 3 month). */
    @GET("/order/bill")
    void getOrderListByTime(@Query("timeType") int timeType, @Query("page") int page,
                            @Query("size") int size, Callback<OrderJson> callback);

    /** Bill totals of a period, same timeType as getOrderListByTime. */
    @GET("/order/bill/total")
    OrderNumAndAmountJson getOrderNumAndAmount(@Query("timeType") int timeType);

    /**
     * lineitemId is the same id that the status, pay amount, appointment and upload calls take.
     */
    @GET("/order/detail")
    LineitemVO getOrderById(@Query("lineitemId") String lineitemId);

    /** Accepts the order (accept true). */
    @FormUrlEncoded
    @POST("/order/status")
    Response updateOrderStatus(@Field("lineitemId") String lineitemId,
                               @Field("accept") boolean accept);

    /** Refuses the order (accept false) with a reason. */
    @FormUrlEncoded
    @POST("/order/status")
    Response updateOrderStatus(@Field("lineitemId") String lineitemId,
                               @Field("accept") boolean accept,
                               @Field("cancelReason") String cancelReason);

    /** Starts the service (status 42). */
    @FormUrlEncoded
    @POST("/order/service/start")
    Response changeOrderStatusAsService(@Field("lineitemId") String lineitemId);

    /** Settles the order with the amount in fen (status 45). */
    @FormUrlEncoded
    @POST("/order/payamount")
    Response changePayAmount(@Field("lineitemId") String lineitemId,
                             @Field("payAmount") int payAmount);

    /** Appoints the service time, in hours from now. */
    @FormUrlEncoded
    @POST("/order/appointment")
    Response appointmentServiceTime(@Field("lineitemId") String lineitemId,
                                    @Field("serviceHours") int serviceHours);

    /**
     * Uploads order progress (stage 1 service form, 2 repair, 4 settlement) without pictures;
     * placeholder is a fixed text part.
     */
    @Multipart
    @POST("/order/upload")
    Response uploadOrderInfo(@Part("lineitemId") String lineitemId,
                             @Part("comCause") String comCause,
                             @Part("ordersState") String ordersState,
                             @Part("placeholder") TypedString placeholder);

    /** As uploadOrderInfo with one picture (each map holds the part "files"). */
    @Multipart
    @POST("/order/upload")
    Response uploadOrderInfo1(@Part("lineitemId") String lineitemId,
                              @Part("comCause") String comCause,
                              @Part("ordersState") String ordersState,
                              @PartMap Map<String, TypedFile> files1);

    /**
     * Each map holds one "files" part, so two maps send two parts both named "files".
     */
    @Multipart
    @POST("/order/upload")
    Response uploadOrderInfo2(@Part("lineitemId") String lineitemId,
                              @Part("comCause") String comCause,
                              @Part("ordersState") String ordersState,
                              @PartMap Map<String, TypedFile> files1,
                              @PartMap Map<String, TypedFile> files2);

    /**
     * Three maps give three "files" parts in one multipart request.
     */
    @Multipart
    @POST("/order/upload")
    Response uploadOrderInfo3(@Part("lineitemId") String lineitemId,
                              @Part("comCause") String comCause,
                              @Part("ordersState") String ordersState,
                              @PartMap Map<String, TypedFile> files1,
                              @PartMap Map<String, TypedFile> files2,
                              @PartMap Map<String, TypedFile> files3);

    // ------------------------------ messages ------------------------------

    @GET("/message/unread")
    MessageUnreadBean getMessageUnread();

    /**
     * This is blocking and paged with page and size, like the other list calls.
     */
    @GET("/message/list")
    MessageJson getMessageListByType(@Query("messageType") String messageType,
                                     @Query("page") int page, @Query("size") int size);

    /** Sets the status (e.g. "2001" read) of the messages; ids is sent as repeated "ids". */
    @FormUrlEncoded
    @POST("/message/status")
    Response changeMessageUnreadStatus(@Field("ids") List<Integer> ids,
                                       @Field("status") String status);

    /**
     * This removes one message by id. deleteMessage removes all of them.
     */
    @FormUrlEncoded
    @POST("/message/delete")
    Response deleteMessageById(@Field("messageId") int messageId);

    /**
     * There is no id and no body. Status 200 means every message was deleted.
     */
    @POST("/message/delete/all")
    Response deleteMessage();

    // ------------------------------ money ------------------------------

    /** Withdrawal: the request is sent as JSON; the reply carries the order number. */
    @POST("/account/drawmoney")
    void drawMoney(@Body DrawMoneyResponseVO request, Callback<DrawMoneyResponseVO> callback);

    /**
     * page and size are sent as text here. "1" gives the same query string as the int 1 used
     * elsewhere.
     */
    @GET("/account/drawmoney/records")
    void getDrawMoneyRecord(@Query("page") String page, @Query("size") String size,
                            Callback<RecordJson> callback);

    /**
     * This is paged the same way as getDrawMoneyRecord, with page and size sent as text.
     */
    @GET("/account/income/records")
    void getIncomeRecord(@Query("page") String page, @Query("size") String size,
                         Callback<IncomeRecordBeanList> callback);
}
