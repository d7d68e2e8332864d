/*
 * Runs one payment or one bill query as an Android AsyncTask. onPreExecute calls onStart,
 * doInBackground makes the request, and onPostExecute passes the result to the matching onResult
 * overload on the main thread. Whether payReq is null decides the mode at every branch, and null
 * means a bill query. callServer is the only network path: it POSTs the ThreeDes.encryptCode
 * output of the JSON and returns the decrypted reply on status 200. Other statuses and I/O errors
 * become exceptions, which doInBackground turns into an error result.
 */
package com.syvovio.chuser.pay;

import android.os.AsyncTask;
import android.util.Log;

import com.syvovio.chuser.common.NetBaseData;
import com.syvovio.chuser.common.NetConstant;
import com.syvovio.chuser.common.ThreeDes;
import com.syvovio.chuser.user.UserInfo;

import java.io.IOException;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 处理支付的网络连接操作。实现方式为进行HTTP POST。
 *
 */
public class PayNetTask extends AsyncTask<String, Void, Object> {


    /**
     * Http访问到服务端的请求参数对象。
     */
    private PayReqInfo payReq;

    /** 用于支付请求。令牌。 */
    private String token;

    /** 用于查询账单。开始时间*/
    private Date startDate;
    /** 用于查询账单。结束时间。*/
    private Date endDate;

    /** 用于查询账单。起始行的index。0代表第一行*/
    private Integer startIndex;
    /** 用于查询账单。偏移量。要查询多少行的账单。*/
    private Integer offset;

    /** 用户信息。*/
    private UserInfo userInfo;

    /** 用于请求的HTTP连接对象。*/
    private HttpPost httppost;

    /**支付操作总结后要回调的接口。*/
    private OnStatus callback;

    /**
     * 构造函数。用于支付请求。
     * @param url 请求到服务端的URL。规约：http（s）://IP:PORT/路径/方法（请与服务端的URI对应一致）。
     * @param payReq Http访问到服务端的请求参数对象。
     * @param onStatus 支付操作完成后要回到的接口。由第三方实现。
     */
    public PayNetTask(String url, PayReqInfo payReq, OnStatus onStatus) {
        // Only this constructor sets payReq, token and userInfo. The query constructors leave
        // payReq null, which marks a bill query, and a null payReq passed here does the same.
        this.httppost = new HttpPost(url);
        this.payReq = payReq;
        this.token = "";
        this.userInfo = new UserInfo();
        this.callback = onStatus;
        Log.i("PayUnit_param", "to url: " + url);
    }

    /**
     * 构造函数。用于查询账单。
     * @param url 请求到服务端的URL。规约：http（s）://IP:PORT/路径/方法（请与服务端的URI对应一致）。
     * @param onStatus 支付操作完成后要回到的接口。由第三方实现。
     */
    public PayNetTask(String url, int startIndex, int offset, OnStatus onStatus) {
        this.httppost = new HttpPost(url);
        this.startIndex = startIndex;
        this.offset = offset;
        this.callback = onStatus;
        Log.i("PayUnit_param", "to url: " + url);
    }

    /**
     * 构造函数。用于查询账单。
     * @param url 请求到服务端的URL。规约：http（s）://IP:PORT/路径/方法（请与服务端的URI对应一致）。
     * @param startDate 查询的开始时间。
     * @param endDate 查询的结束时间。
     * @param onStatus 支付操作完成后要回到的接口。由第三方实现。
     */
    public PayNetTask(String url, Date startDate, Date endDate, OnStatus onStatus) {
        // Like the range constructor, this one leaves payReq null, so the task runs as a bill
        // query.
        this.httppost = new HttpPost(url);
        this.startDate = startDate;
        this.endDate = endDate;
        this.callback = onStatus;
        Log.i("PayUnit_param", "to url: " + url);
    }

    /**
     * 基于HTTP I/O方式调用服务端功能。
     * @param reqJson 要传递给服务端的json格式参数。
     * @return 服务端返回的result string。
     * @throws ClientProtocolException
     * @throws IOException
     */
    private String callServer(String reqJson) throws ClientProtocolException, IOException, NoContentException, OtherConnException {
        // The plain JSON never goes on the wire. Only the encryptCode output is sent, and a 200
        // reply is passed through decryptCode.
        String encryptParams = ThreeDes.encryptCode(reqJson);
        // The body bytes are UTF-8. setContentType then replaces the entity's default text/plain
        // type with application/json.
        StringEntity se = new StringEntity(encryptParams, "UTF-8");
        se.setContentType("application/json");
        this.httppost.setEntity(se);
        Header[] heads = {new BasicHeader("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; .NET CLR 2.0.50727; CIBA)")};
        // setHeaders replaces any headers already on the request. The content type travels on the
        // entity, not in this array.
        this.httppost.setHeaders(heads);

        // A new client is made for each call. A connect or read timeout ends in an IOException,
        // which doInBackground maps to a failure code.
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpParams params = httpClient.getParams();
        params.setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, NetConstant.HTTP_RUNTIME);
        params.setParameter(HttpConnectionParams.SO_TIMEOUT, NetConstant.HTTP_RUNTIME);
        HttpResponse response = httpClient.execute(this.httppost);
        int statuscode = response.getStatusLine().getStatusCode();
        if (statuscode == HttpStatus.SC_OK) {
            String pageContent = EntityUtils.toString(response.getEntity(), "UTF-8");
            return ThreeDes.decryptCode(pageContent);
        }
        else if (statuscode == HttpStatus.SC_NO_CONTENT) {
            throw new NoContentException("error returned from server.");
        } else {
            throw new OtherConnException(response.getStatusLine().toString());
        }
    }

    /**
     * 发起网络请求，连接远程服务端，并查询账单。
     * @return 请求服务端并从服务端返回的结果。
     * @throws ClientProtocolException
     * @throws IOException
     * @throws NoContentException
     * @throws OtherConnException
     */
    private BillData queryBillData() throws ClientProtocolException, IOException, NoContentException, OtherConnException {
        // 构建Json
        JSONObject jsonObj = new JSONObject();
        String reqJson = jsonObj.toString();
        Log.i("PayUnit_param", "reqJson: " + reqJson);
        // Failures propagate as checked exceptions, and doInBackground turns them into an error
        // BillData.
        callServer(reqJson);
        BillData bd = null;
        return bd;
    }

    /**
     * 发起网络请求，连接远程服务端，并支付。
     * @return 请求服务端后返回的结果。
     * @throws ClientProtocolException
     * @throws IOException
     * @throws NoContentException
     * @throws OtherConnException
     */
    private PayData doPay() throws ClientProtocolException, IOException, NoContentException, OtherConnException {
        String reqJson = this.payReq.toJsonStr();
        Log.i("PayUnit_param", "reqJson: " + reqJson);
        // Failures propagate, and doInBackground turns them into a PayData with an error code.
        callServer(reqJson);
        PayData pd = null;
        return pd;
    }
    /**
     * 初始化任务前的操作。
     */
    @Override
    protected void onPreExecute() {
        // Runs on the main thread before doInBackground, so onStart fires before any network work.
        // A null callback is skipped.
        super.onPreExecute();
        if (this.callback != null) {
            this.callback.onStart();
        }
    }

    /**
     * 连接服务端，调用服务端功能。
     */
    @Override
    protected Object doInBackground(String... args) {
        NetBaseData nbd = null;
        String connResultCode = null;
        String connResultStr = null;
        try {

            // On success the returned object goes straight to onPostExecute. The code after the
            // try runs only after a caught exception.
            return (this.payReq == null ? queryBillData() : doPay());

        } catch (NoContentException nce) {
            connResultCode = "9003";
            connResultStr = nce.getMessage();
            nce.printStackTrace();
        } catch (OtherConnException oce) {
            connResultCode = "9005";
            connResultStr = oce.getMessage();
            oce.printStackTrace();
        } catch (ClientProtocolException cpe) {
            connResultCode = "9005";
            connResultStr = cpe.getMessage();
            cpe.printStackTrace();
        } catch (IOException ioe) {
            connResultCode = "9005";
            connResultStr = ioe.getMessage();
            ioe.printStackTrace();
        }
        // Both result types get the same code and message, and only the one matching the mode is
        // returned. For example, a refused connection in a pay task ends as a PayData with code
        // 9005 and the exception message.
        nbd = new PayData();
        BillData bd = new BillData();
        bd.code = connResultCode;
        nbd.code = connResultCode;
        bd.msg = connResultStr;
        nbd.msg = connResultStr;
        return (this.payReq == null ? bd : nbd);
    }

    /**
     * 请求后处理结果
     */
    @Override
    protected void onPostExecute(Object dataObj) {
        super.onPostExecute(dataObj);

        // The cast matches the branch taken in doInBackground, so the object is of the cast type
        // or null. Without a callback the result is dropped.
        if (this.callback != null) {
            if (this.payReq != null) {
                this.callback.onResult((PayData) dataObj);
            }
            else {
                this.callback.onResult((BillData) dataObj);
            }
        }
    }

    /**
     * 在请求服务端时，如果返回码为NO_CONTENT（返回码为：204 ），抛此异常。
     *
     */
    private class NoContentException extends Exception
    {
        private static final long serialVersionUID = -1815146380742931733L;

        public NoContentException(String str) {
            super(str);
        }

    }

    /**
     * 在请求服务端时，如果返回码为204 以外其他非OK的值（返回码为：非200 ），抛此异常。返回正常则为：200 。
     *
     */
    private class OtherConnException extends Exception
    {
        private static final long serialVersionUID = 3568226760534369198L;

        public OtherConnException(String str) {
            super(str);
        }

    }
}
