/*
 * Wraps BaseHttp's request proxy in blocking and callback methods for shop, order, coupon,
 * message, login and password calls. Blocking methods run the proxy call on the calling thread and
 * rethrow a caught failure as AppException with the same message; most of those that return
 * boolean are true only for a status of exactly 200. Callback methods pass the Retrofit Callback
 * straight to the proxy, except casLogin, which chains a ticket request into the login request.
 * Each instance takes its endpoint from the constructor used, but cookies are kept in the app-wide
 * cookie map, so a session set by a response to one instance is sent by all of them.
 */
package com.ralsarex.lejia.biz.http;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ralsarex.framework.exception.AppException;
import com.ralsarex.framework.log.L;
import com.ralsarex.framework.util.SysUtil;
import com.ralsarex.lejia.biz.VehicleApp;
import com.ralsarex.lejia.biz.bean.CommodityStatisticInfo;
import com.ralsarex.lejia.biz.bean.LejiaquanBean;
import com.ralsarex.lejia.biz.bean.LineitemVO;
import com.ralsarex.lejia.biz.bean.LoginTicket;
import com.ralsarex.lejia.biz.bean.LoginUserVO;
import com.ralsarex.lejia.biz.bean.MessageBean;
import com.ralsarex.lejia.biz.bean.MessageUnreadBean;
import com.ralsarex.lejia.biz.bean.PhoneisRegisted;
import com.ralsarex.lejia.biz.bean.ResponseStatusBean;
import com.ralsarex.lejia.biz.bean.ShopBean;
import com.ralsarex.lejia.biz.bean.ValidateSmsCode;
import com.ralsarex.lejia.biz.json.MessageJson;
import com.ralsarex.lejia.biz.json.OrderNumAndAmountJson;
import com.ralsarex.lejia.biz.json.ShopStatisticJson;
import com.ralsarex.lejia.biz.ui.activity.LoginActivity;
import com.ralsarex.lejia.biz.ui.util.CommonUtil;
import com.ralsarex.lejia.biz.ui.util.ExceptionUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedString;

public class DataSource extends BaseHttp {
    private Context mContext;

    /**
     * The implicit super() runs BaseHttp(), so this instance targets API_URL, or that URL with its
     * host replaced when the lejia.server property is set.
     */
    private DataSource(Context ctx) {
        mContext = ctx;
    }

    /**
     * The given URL goes through the same lejia.server host replacement in BaseHttp as the default
     * one.
     */
    private DataSource(Context ctx, String url) {
        super(url);
        mContext = ctx;
    }

    public static DataSource newInstance() {
        return new DataSource(VehicleApp.getInstance());
    }

    /**
     * An instance for another base URL (portal, user center); its calls alone go there.
     */
    public static DataSource newInstance(String url) {
        return new DataSource(VehicleApp.getInstance(), url);
    }

    /**
     * Returns a proxy for the default API URL.
     */
    public static HttpRequest getRequest() {
        // Each call builds a new DataSource and RestAdapter, so keep the returned proxy when
        // making several calls.
        return newInstance().mRequest;
    }

    public ShopBean getShopInfo() throws AppException {
        try {
            ShopBean shopBean = mRequest.getShopInfo();
            L.v(shopBean.toString());
            return shopBean;
        } catch (RuntimeException e) {
            // A server error body's message, which BaseHttp's error handler turns into the
            // exception message, reaches the caller here unchanged.
            throw new AppException(e.getMessage());
        }
    }

    public ArrayList<CommodityStatisticInfo> getCommodityStatisticInfo(String type_code) throws
            AppException {
        ArrayList<CommodityStatisticInfo> csiList;
        try {
            csiList = mRequest.getCommodityStatisticInfo(type_code);
        } catch (RuntimeException e) {
            throw new AppException(e.getMessage());
        }
        // The list is logged only when present; a null result is returned as null.
        if (csiList != null) {
            for (CommodityStatisticInfo csi : csiList) {
                L.v(csi.getName() + " " + csi.getSaleAmount());
            }
        }
        return csiList;
    }

    public boolean updateOrderStatus(String order_id, String accept, String
            cancleReason) throws AppException {
        Response r;
        try {
            // Only the exact string "1" accepts the order; any other value, null included, rejects
            // it and sends cancleReason. For example, "0" calls updateOrderStatus(order_id, false,
            // cancleReason).
            if ("1".equals(accept)) {
                r = mRequest.updateOrderStatus(order_id, true);
            } else {
                r = mRequest.updateOrderStatus(order_id, false, cancleReason);
            }
        } catch (RuntimeException e) {
            throw new AppException(e.getMessage());
        }
        L.v(r.getStatus() + "");
        // Failed statuses arrive as exceptions and are wrapped above, so false here means another
        // success status such as 201 or 204.
        return r.getStatus() == 200;
    }

    public boolean useQuan(String coupon_id, String user_name) throws AppException {
        try {
            Response r = mRequest.useQuan(coupon_id, user_name);
            return r.getStatus() == 200;
        } catch (RuntimeException e) {
            throw new AppException(e.getMessage());
        }
    }

    public LejiaquanBean getLejiaquanInfo(String coupon_id) throws AppException {
        try {
            return mRequest.getLejiaquanInfo(coupon_id);
        } catch (RuntimeException e) {
            throw new AppException(e.getMessage());
        }
    }

    public OrderNumAndAmountJson getOrderNumAndAmount(int time_type) throws AppException {
        try {
            return mRequest.getOrderNumAndAmount(time_type);
        } catch (RuntimeException e) {
            throw new AppException(e.getMessage());
        }
    }

    public int getCheckCode(String oper_type, String account) throws AppException {
        try {
            // The raw HTTP status is returned so the caller decides which codes count as success.
            return mRequest.getCheckCode(oper_type, account).getStatus();
        } catch (RuntimeException e) {
            throw new AppException(e.getMessage());
        }
    }

    public int checkCheckCode(String oper_type, String account,
                              String checkCode) throws AppException {
        try {
            return mRequest.checkCheckCode(oper_type, account, checkCode).getStatus();
        } catch (RuntimeException e) {
            throw new AppException(e.getMessage());
        }
    }

    public boolean checkVersion() throws AppException {
        try {
            return mRequest.checkVersion().getStatus() == 200;
        } catch (RuntimeException e) {
            throw new AppException(e.getMessage());
        }
    }

    public void getVerifyCode(Callback<Byte[]> callback) {
        // The Callback is typed Byte[], while the blocking overload below copies the raw response
        // body into a byte[].
        mRequest.getVerifyCode(CommonUtil.getAppId(), "true", callback);
    }

    public byte[] getVerifyCode() {
        // No try surrounds this call, so a request failure propagates as an unwrapped
        // RuntimeException rather than an AppException.
        Response res = mRequest.getVerifyCode(CommonUtil.getAppId(), "true");
        TypedInput body = res.getBody();
        BufferedInputStream bis = null;
        try {
            InputStream in = body.in();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bis = new BufferedInputStream(in);
            // The body is copied in chunks of up to 1024 bytes until read returns -1; a 2500-byte
            // image takes three reads of 1024, 1024 and 452 bytes.
            byte[] temp = new byte[1024];
            int len;
            while (-1 != (len = bis.read(temp))) {
                bos.write(temp, 0, len);
            }
            return bos.toByteArray();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closed whether reading succeeds or fails, so the connection is released.
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after an IOException while reading, so callers get null instead of a
        // partial image.
        return null;
    }

    public void casLogin(final Activity activity, final String username,
                         final String password, final String verifyCode,
                         final OnResponseListener<ResponseStatusBean> callback,
                         final LoginActivity.DealVerifyResult dealVerifyResult) {
        // The same app id goes to both the ticket request and the login request that uses its
        // ticket.
        final String appId = CommonUtil.getAppId();
        mRequest.getTicket(appId, "true", new Callback<LoginTicket>() {
            @Override
            public void success(LoginTicket ticket, Response response) {
                // Login proceeds only when the ticket's code is "0000"; its value is then sent as
                // the ticket in the login request.
                if (ticket != null && "0000".equals(ticket.getCode())) {
                    mRequest.casLogin(appId, "true", "1", ticket.getVal(),
                            username, password, verifyCode, "none",
                            new OnResponseListener<ResponseStatusBean>(activity, false) {

                                @Override
                                public void onSuccess(ResponseStatusBean t, Response response) {
                                    // Login results are routed by code: "0000" goes to
                                    // callback.onSuccess, "010012" and "010013" go to
                                    // dealVerifyResult when one is given, and any other code with
                                    // a non-empty message goes to callback.onFailure.
                                    if (t != null && "0000".equals(t.getCode())) {
                                        callback.onSuccess(t, response);
                                    } else if (dealVerifyResult != null
                                            && t != null && "010012".equals(t.getCode())) {
                                        // 需要显示验证码
                                        dealVerifyResult.needVerifyCode(t.getMessage());
                                    } else if (dealVerifyResult != null
                                            && t != null && "010013".equals(t.getCode())) {
                                        // 验证码错误
                                        dealVerifyResult.verifyCodeError(t.getMessage());
                                    } else if (t != null && !TextUtils.isEmpty(t.getMessage())) {
                                        // A result that is null, or has an empty message and no
                                        // matching branch, reaches none of the callbacks.
                                        callback.onFailure(t.getCode(), t.getMessage());
                                    }
                                }

                            });
                } else {
                    // A ticket message is shown on the activity before the failure is reported, so
                    // callers also receive it through onFailure.
                    if (ticket != null && !TextUtils.isEmpty(ticket.getMessage())) {
                        ExceptionUtil.showMessage(activity,
                                new AppException(1, ticket.getMessage()));
                    }
                    // A null ticket reports a null code and null message.
                    callback.onFailure(ticket != null ? ticket.getCode() : null,
                            ticket != null ? ticket.getMessage() : null);
                }

            }

            @Override
            public void failure(RetrofitError error) {
                // A transport failure of the ticket request goes to the caller's failure method,
                // skipping the login request.
                callback.failure(error);
            }
        });
    }

    public void loginAfter(Callback<LoginUserVO> callback) {
        // The device's Android id is sent as tokenId with the app's client id.
        String tokenId = SysUtil.getAndroidId(VehicleApp.getInstance());
        String clientId = VehicleApp.getInstance().getClientId();
        mRequest.loginAfter(tokenId, clientId, callback);
    }

    public boolean logout() throws AppException {
        try {
            // This blocking logout uses the logout endpoint, while the callback overload below
            // uses casLogout with the app id.
            return mRequest.logout().getStatus() == 200;
        } catch (Exception e) {
            throw new AppException(e.getMessage());
        }
    }

    public void logout(Callback<String> callback) {
        mRequest.casLogout(CommonUtil.getAppId(), "true", callback);
    }

    public LineitemVO getOrderById(String lineitemId) throws AppException {

        try {
            return mRequest.getOrderById(lineitemId);
        } catch (Exception e) {
            throw new AppException(e.getMessage());
        }
    }

    public boolean uploadOrderInfo(String lineitemId, String com_cause, String ordersState) throws
            AppException {
        try {
            // Besides the three order fields, a fixed text part "123" is sent as the fourth
            // argument.
            return mRequest.uploadOrderInfo(lineitemId, com_cause, ordersState, new TypedString("123"))
                    .getStatus() == 200;
        } catch (Exception e) {
            throw new AppException(e.getMessage());
        }
    }

    public boolean uploadOrderInfo1(String lineitemId, String com_cause, String ordersState,
                                    HashMap<String, TypedFile> p_imgs) throws AppException {
        try {
            // The 1, 2 and 3 variants send one, two or three maps of image files with the same
            // order fields, chosen by how many image groups the caller has.
            return mRequest.uploadOrderInfo1(lineitemId, com_cause, ordersState, p_imgs)
                    .getStatus() == 200;
        } catch (Exception e) {
            throw new AppException(e.getMessage());
        }
    }

    public boolean uploadOrderInfo2(String lineitemId, String com_cause, String ordersState,
                                    HashMap<String, TypedFile> p1_imgs,
                                    HashMap<String, TypedFile> p2_imgs) throws AppException {
        try {
            return mRequest.uploadOrderInfo2(lineitemId, com_cause, ordersState, p1_imgs, p2_imgs)
                    .getStatus() == 200;
        } catch (Exception e) {
            throw new AppException(e.getMessage());
        }
    }

    public boolean uploadOrderInfo3(String lineitemId, String com_cause, String ordersState,
                                    HashMap<String, TypedFile> p1_imgs,
                                    HashMap<String, TypedFile> p2_imgs,
                                    HashMap<String, TypedFile> p3_imgs) throws AppException {
        try {
            return mRequest.uploadOrderInfo3(lineitemId, com_cause, ordersState, p1_imgs, p2_imgs,
                    p3_imgs).getStatus() == 200;
        } catch (Exception e) {
            throw new AppException(e.getMessage());
        }
    }


    /**
     * A failure of the statistics request becomes an AppException with its message.
     */
    public ShopStatisticJson getShopStatistics() throws AppException {
        try {
            return mRequest.getShopStatistics();
        } catch (RuntimeException e) {
            throw new AppException(e.getMessage());
        }
    }

    public boolean changeOrderStatusAsService(String lineitemId) throws AppException {
        try {
            return mRequest.changeOrderStatusAsService(lineitemId).getStatus() == 200;
        } catch (Exception e) {
            throw new AppException(e.getMessage());
        }
    }

    public boolean changePayAmount(String lineitemId, int pay_amount) throws AppException {
        try {
            // pay_amount is sent as an int, exactly as the caller passes it, with no conversion
            // here.
            return mRequest.changePayAmount(lineitemId, pay_amount).getStatus() == 200;
        } catch (Exception e) {
            throw new AppException(e.getMessage());
        }
    }

    public boolean appointmentServiceTime(String lineitemId, int time) throws AppException {
        try {
            // time is passed through as an int; its unit is whatever the endpoint expects.
            return mRequest.appointmentServiceTime(lineitemId, time).getStatus() == 200;
        } catch (Exception e) {
            throw new AppException(e.getMessage());
        }
    }

    public MessageUnreadBean getMessageUnread() throws AppException {
        try {
            return mRequest.getMessageUnread();
        } catch (Exception e) {
            throw new AppException(e.getMessage());
        }
    }

    /**
     * pageNo and pageSize pass straight to the request with no range check.
     */
    public MessageJson getMessageListByType(String messageType, int pageNo,
                                            int pageSize) throws AppException {
        MessageJson messageJson;
        try {
            messageJson = mRequest.getMessageListByType(messageType, pageNo, pageSize);
        } catch (RuntimeException e) {
            throw new AppException(e.getMessage());
        }
        // Paging fields and each message's id and title are logged; a null page or null content
        // skips the logging and the page is still returned.
        if (messageJson != null) {
            L.v(messageJson.getFirstPage() + " " + messageJson.getNumberOfElements());
            if (messageJson.getContent() != null) {
                for (MessageBean mb : messageJson.getContent()) {
                    L.v(mb.getMsgId() + " " + mb.getMessageTitle());
                }
            }
        }
        return messageJson;
    }

    public boolean changeMessageUnreadStatus(ArrayList<Integer> ids, String status) throws
            AppException {
        try {
            // All ids in the list get the same status in one request.
            return mRequest.changeMessageUnreadStatus(ids, status).getStatus() == 200;
        } catch (Exception e) {
            throw new AppException(e.getMessage());
        }
    }

    public boolean deleteMessageById(int messageId) throws AppException {
        try {
            return mRequest.deleteMessageById(messageId).getStatus() == 200;
        } catch (Exception e) {
            throw new AppException(e.getMessage());
        }
    }

    /**
     * Unlike deleteMessageById, no id is sent with this request.
     */
    public boolean deleteMessage() throws AppException {
        try {
            return mRequest.deleteMessage().getStatus() == 200;
        } catch (Exception e) {
            throw new AppException(e.getMessage());
        }
    }

    public void phoneisRegistered(String phone, Callback<PhoneisRegisted> callback) {
        // The extra true is passed unchanged with the phone number.
        mRequest.phoneisRegistered(phone, true, callback);
    }

    public void sendSmsCode(String loginName, String graphCode, Callback<Response> callback) {
        // Both this and validateSmsCode send "2" as the second argument, so a code sent here is
        // checked with the same value.
        mRequest.sendSmsCode(loginName, "2", true, graphCode, callback);
    }

    public void getGraphCode(Callback<Response> callback) {
        mRequest.getGraphCode(callback);
    }

    public void validateSmsCode(String loginName, String smsValid,
                                Callback<ValidateSmsCode> callback) {
        mRequest.validateSmsCode(loginName, "2", smsValid, callback);
    }

    public boolean resetPassword(String loginName, String newPassword, String smsValid) throws
            AppException {
        try {
            // smsValid is the code confirmed through validateSmsCode and is sent with the new
            // password.
            return mRequest.resetPassword(loginName, newPassword, smsValid).getStatus() == 200;
        } catch (RuntimeException e) {
            throw new AppException(e.getMessage());
        }
    }

}
