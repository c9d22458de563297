/*
 * Builds and sends asynchronous OkHttp requests from a chained RequestParams builder and reports
 * each outcome through a Handler. Building an HttpRequester picks a sender from the method string:
 * plain GET, form POST, JSON POST, file download or multipart upload. Each sender creates its own
 * OkHttpClient and enqueues one call. Every success or failure on OkHttp's callback thread goes
 * through deliverResult, which packs it into a CallbackBean message. resultHandler unpacks the
 * message on the thread whose Looper it was bound to and calls ResultCallback.onResult.
 */
package com.demo.mytooldemo.allbase.tool;

import android.os.Handler;
import android.os.Message;

import com.demo.mytooldemo.allbase.base_bean.CallbackBean;
import com.demo.mytooldemo.allbase.callback.ProgressCallback;
import com.demo.mytooldemo.allbase.listener.ResultCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class HttpRequester {

    /**
     * Holds everything one request needs; each setter returns this so calls chain, and build()
     * creates and sends the request at once. Only method, url, callback, body, targetFile and
     * params have setters here, so tag, mediaType, timeouts, expectedCode, progressListener,
     * fileName and headers keep these defaults.
     */
    public static class RequestParams {

        /**
         * Handed back unchanged as the first argument of onResult so one callback can tell
         * requests apart; it stays empty because nothing here sets it.
         */
        private String tag = "";
        private ResultCallback callback;
        /**
         * Content type of the JSON POST body and also of the uploaded file part.
         */
        private MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        //连接超时时间
        private long connectTimeout = 10;
        //超时时间的单位
        private TimeUnit timeUnit = TimeUnit.SECONDS;

        /**
         * Chooses the sender in the HttpRequester constructor: "get", "post", "jsonPost",
         * "getDownLoad" or "postFile". Any other string matches no case, so nothing is sent and
         * the callback never fires.
         */
        private String method = "jsonPost";

        private String url = "";
        private String body = "";

        //设置返回成功的规则
        private int expectedCode = 200;

        /**
         * Used only by downloadFile: onRange once with the total length, onProgress with the
         * running byte count, and onStart as the end signal. It defaults to null, so every call to
         * it is guarded.
         */
        private ProgressCallback progressListener;

        //需要上传文件是需要的一些信息
        private String fileName = "";
        /**
         * Destination of a download and source of an upload.
         */
        private File targetFile;

        /**
         * A TreeMap, so headers are added in sorted key order. The constructor seeds a JSON
         * Content-type, and only doJsonPost and uploadFile send these headers.
         */
        private TreeMap<String, String> headers = new TreeMap<>();
        /**
         * Form fields for doPost and extra multipart fields for uploadFile; a repeated key
         * overwrites the earlier value, and iteration follows key order.
         */
        private TreeMap<String, String> params ;

        public RequestParams(){
            headers.put("Content-type", "application/json");
            params = new TreeMap<>();
        }

        public RequestParams setMethod(String method) {
            this.method = method;
            return this;
        }

        public RequestParams setUrl(String url) {
            this.url = url;
            return this;
        }

        public RequestParams setCallback(ResultCallback callback) {
            this.callback = callback;
            return this;
        }

        public RequestParams setBody(String body) {
            this.body = body;
            return this;
        }

        public RequestParams setTargetFile(File targetFile) {
            this.targetFile = targetFile;
            return this;
        }

        public RequestParams addParam(String key , String value){
            params.put(key,value);
            return this;
        }


        /**
         * The constructor has already enqueued the call when this returns, so nothing more needs
         * to be invoked. It must run on a thread with a Looper, because the resultHandler field is
         * created during construction with the no-argument Handler constructor.
         */
        public HttpRequester build() {
            return new HttpRequester(this);
        }

    }


    /**
     * Instance field initializers run before this body, so resultHandler exists before any sender
     * can deliver a result.
     */
    public HttpRequester(RequestParams requestParams) {

        switch (requestParams.method){
            case "get":
                doGet(requestParams);
                break;
            case "post":
                doPost(requestParams);
                break;
            case "jsonPost":
                doJsonPost(requestParams);
                break;
            case "getDownLoad":
                downloadFile(requestParams);
                break;
            case "postFile":
                uploadFile(requestParams);
                break;
        }
    }

    /**
     * 下载文件
     */
    private void downloadFile(final RequestParams requestParams) {
        // The download client uses fixed 10 second connect and read timeouts and ignores
        // connectTimeout and timeUnit.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder().url(requestParams.url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogTool.log("" + e.getCause() + ""  + e.getMessage());
                deliverResult(requestParams.callback, requestParams.tag, false, "" + e.getCause() + ""  + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                // Creates missing parent folders first; without them the FileOutputStream below
                // fails and the download is reported as failed.
                if (requestParams.targetFile!=null && !requestParams.targetFile.getParentFile().exists())
                    requestParams.targetFile.getParentFile().mkdirs();

                try {
                    // A non-2xx status becomes an IOException, so it reaches the catch block and
                    // is reported as failure with the status code in the message.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    is = response.body().byteStream();
                    // contentLength is -1 when the server sends no length, so onRange can receive
                    // (0, -1).
                    long total = response.body().contentLength();
                    if (requestParams.progressListener!=null){
                        requestParams.progressListener.onRange(0, total);
                    }
                    // Opening the stream replaces any existing file at the target path.
                    fos = new FileOutputStream(requestParams.targetFile);
                    long sum = 0;
                    // Copies in reads of at most 2048 bytes, passing the running total to
                    // onProgress. For a 5000-byte body read in full chunks, the totals are 2048,
                    // 4096, then 5000.
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        LogTool.log(sum + "");
                        if (requestParams.progressListener!=null){
                            requestParams.progressListener.onProgress(sum);
                        }
                    }
                    fos.flush();
                    // 下载完成
                    if (requestParams.progressListener!=null){
                        // onStart is called on completion and also in the catch block, so
                        // listeners treat it as "finished either way".
                        requestParams.progressListener.onStart();
                    }
                    LogTool.log("");
                    // A finished download is reported as success with empty result text.
                    deliverResult(requestParams.callback, requestParams.tag, true, "");
                } catch (Exception e) {
                    if (requestParams.progressListener!=null){
                        requestParams.progressListener.onStart();
                    }
                    LogTool.log("" + e.getCause() + ""  + e.getMessage());
                    deliverResult(requestParams.callback, requestParams.tag, false, "下载发生错误" + e.getMessage() + "下载发生错误" + e.getCause())
                    ;
                } finally {
                    // Each stream is closed in its own try, so a failed close of one still lets
                    // the other close; close errors are ignored.
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                    }
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        });
    }

    /**
     * 文件上传
     */
    private void uploadFile(final RequestParams requestParams) {
        // builder collects only log text and is never sent; all uploads use a default
        // OkHttpClient.
        StringBuilder builder = new StringBuilder();

        OkHttpClient okHttpClient = new OkHttpClient();
        MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();
        //创建multipartBody
        multipartBodyBuilder.addFormDataPart("file", requestParams.fileName, RequestBody.create(requestParams.mediaType, requestParams.targetFile));
        //追加参数
        Set<String> paramKeys = requestParams.params.keySet();
        if (paramKeys.size()>0){
            for (String key : paramKeys) {
                multipartBodyBuilder.addFormDataPart(key, requestParams.params.get(key));
                builder.append(key + "" + requestParams.params.get(key)+"\r\n");
            }
        }
        RequestBody requestBody = multipartBodyBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(requestParams.url);
        requestBuilder.post(requestBody);

        builder.append("url:"+requestParams.url+"\r\n");
        builder.append("requestJson:"+requestParams.body+"\r\n");

        //追加头部参数
        Set<String> headerKeys = requestParams.headers.keySet();
        // addHeader appends rather than replaces, and it runs after the multipart body is set on
        // the request.
        if (headerKeys!=null && headerKeys.size()>0){
            for (String key : headerKeys) {
                requestBuilder.addHeader(key, requestParams.headers.get(key));
                builder.append(key+""+requestParams.headers.get(key)+"\r\n");
            }
        }

        Request request = requestBuilder.build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogTool.log(builder +  "" + e.getCause() + ""  + e.getMessage());
                deliverResult(requestParams.callback, requestParams.tag, false, "" + e.getCause() + ""  + e.getMessage());
            }
            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // string() reads the whole body into memory and closes it, so the body cannot
                    // be read a second time.
                    String responseStr = response.body().string();
                    LogTool.log(builder +  "" +responseStr);
                    // Upload success needs HTTP 200 and a JSON boolean "success" of true. A
                    // non-JSON body or a missing key throws, and the catch block reports it as
                    // failure.
                    if (response.code() == 200){
                        JSONObject jsonObject = new JSONObject(responseStr);
                        boolean success = jsonObject.getBoolean("success");
                        if (success){
                            deliverResult(requestParams.callback, requestParams.tag, true, responseStr);
                        } else {
                            LogTool.log(builder +  "" +responseStr);
                            deliverResult(requestParams.callback, requestParams.tag, false, responseStr);
                        }
                    } else {
                        LogTool.log(builder +  "" +responseStr);
                        deliverResult(requestParams.callback, requestParams.tag, false, responseStr);
                    }

                } catch (Exception e) {
                    LogTool.log(builder +  "" +e.getMessage()+ ""  + e.getCause());
                    deliverResult(requestParams.callback, requestParams.tag, false, "" + e.getCause() + ""  + e.getMessage());
                }
            }
        });
    }


    /**
     * Sends neither headers nor params; the URL is used as given, and the raw response text is the
     * result.
     */
    private void doGet(final RequestParams requestParams) {
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(requestParams.url)
                .build();
        LogTool.log("" + requestParams.tag + "" + requestParams.url);
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverResult(requestParams.callback, requestParams.tag, false, "" + e.getCause() + ""  + e.getMessage());
            }
            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String responseStr = response.body().string();
                    // Only exactly 200 counts, so a 201 or 204 response is reported as failure
                    // with its body.
                    if (response.code() == 200){
                        deliverResult(requestParams.callback, requestParams.tag, true, responseStr);
                    } else {
                        deliverResult(requestParams.callback, requestParams.tag, false, responseStr);
                    }
                } catch (Exception e) {
                    deliverResult(requestParams.callback, requestParams.tag, false, "" + e.getCause() + ""  + e.getMessage());
                }
            }
        });
    }


    /**
     * Sends params as a form-encoded POST; if params is empty the form body is empty.
     */
    private void doPost(final RequestParams requestParams) {
        StringBuilder builder = new StringBuilder();
        OkHttpClient okHttpClient = new OkHttpClient();
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        Set<String> paramKeys = requestParams.params.keySet();
        if (paramKeys.size()>0){
            for (String key : paramKeys) {
                formBodyBuilder.add(key, requestParams.params.get(key));
                builder.append(key + "" + requestParams.params.get(key)+"\r\n");
            }
        }
        FormBody formBody = formBodyBuilder.build();

        Request request = new Request.Builder()
                .url(requestParams.url)
                .post(formBody)
                .build();
        builder.append("url:"+requestParams.url+"\r\n");
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogTool.log(builder +  "" + e.getCause() + ""  + e.getMessage());
                deliverResult(requestParams.callback, requestParams.tag, false, "" + e.getCause() + ""  + e.getMessage());
            }
            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String responseStr = response.body().string();
                    LogTool.log(builder +  "" +responseStr);
                    // Success is checked on two levels: HTTP 200, then a JSON "code" equal to
                    // expectedCode (200 by default). For example, HTTP 200 with {"code":500} is
                    // reported as failure with the body text.
                    if (response.code() == 200){
                        JSONObject jsonObject = new JSONObject(responseStr);
                        int code = jsonObject.getInt("code");
                        if (code == requestParams.expectedCode){
                            deliverResult(requestParams.callback, requestParams.tag, true, responseStr);
                        } else {
                            LogTool.log(builder +  "" +requestParams.expectedCode+responseStr);
                            deliverResult(requestParams.callback, requestParams.tag, false, responseStr);
                        }
                    } else {
                        // Here the Response object is logged instead of the body; the caller still
                        // receives the body text.
                        LogTool.log(builder +  "" +response);
                        deliverResult(requestParams.callback, requestParams.tag, false, responseStr);
                    }

                } catch (Exception e) {
                    LogTool.log(builder +  "" +e.getMessage()+ ""  + e.getCause());
                    deliverResult(requestParams.callback, requestParams.tag, false, "" + e.getCause() + ""  + e.getMessage());
                }
            }
        });
    }


    /**
     * 会使用到post格式化的数据
     */
    private void doJsonPost(final RequestParams requestParams) {
        // Posts body as a raw JSON string with the stored headers; the reply is judged by the same
        // two-level code check as doPost.
        StringBuilder builder = new StringBuilder();
        // The only sender that applies connectTimeout and timeUnit; other timeouts are the client
        // defaults.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(requestParams.connectTimeout, requestParams.timeUnit)
                .build();
        // Sends body verbatim, so an unset body goes out as an empty string.
        RequestBody body = RequestBody.create(requestParams.mediaType, requestParams.body);
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(requestParams.url);
        requestBuilder.post(body);

        builder.append("url:"+requestParams.url+"\r\n");
        builder.append("requestJson:"+requestParams.body+"\r\n");

        //追加头部参数
        Set<String> headerKeys = requestParams.headers.keySet();
        if (headerKeys.size()>0){
            for (String key : headerKeys) {
                requestBuilder.addHeader(key, requestParams.headers.get(key));
                builder.append(key+""+requestParams.headers.get(key)+"\r\n");
            }
        }

        Request request = requestBuilder.build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogTool.log(builder +  "" + e.getCause() + ""  + e.getMessage());
                deliverResult(requestParams.callback, requestParams.tag, false, "" + e.getCause() + ""  + e.getMessage());
            }
            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String responseStr = response.body().string();
                    LogTool.log(builder +  "" +responseStr);
                    if (response.code() == 200){
                        JSONObject jsonObject = new JSONObject(responseStr);
                        int code = jsonObject.getInt("code");
                        if (code == requestParams.expectedCode){
                            deliverResult(requestParams.callback, requestParams.tag, true, responseStr);
                        } else {
                            LogTool.log(builder +  "" +requestParams.expectedCode+responseStr);
                            deliverResult(requestParams.callback, requestParams.tag, false, responseStr);
                        }
                    } else {
                        LogTool.log(builder +  "" +response);
                        deliverResult(requestParams.callback, requestParams.tag, false, responseStr);
                    }

                } catch (Exception e) {
                    LogTool.log(builder +  "" +e.getMessage()+ ""  + e.getCause());
                    deliverResult(requestParams.callback, requestParams.tag, false, "" + e.getCause() + ""  + e.getMessage());
                }
            }
        });
    }




    //region------------------------------------- 数据回调 -------------------------------------
    /**
     * 把结果丢到mainHandler
     * ResultCallback callback,
     * String tag,
     * boolean success,
     * String result
     *
     */
    private void deliverResult(ResultCallback callback, String tag, boolean success, String result){
        // Runs on OkHttp's callback thread and packs the outcome into CallbackBean: label holds
        // the tag, hint the result text, and enabled the success flag. handleResult reads them
        // back under the same mapping.
        CallbackBean callbackBean = new CallbackBean();
        callbackBean.setLabel(tag);
        callbackBean.setHint(result);
        callbackBean.setEnabled(success);
        callbackBean.setCallback(callback);
        Message message = new Message();
        message.obj = callbackBean;
        // Queues the message, so onResult runs later on the handler's thread, not inside the
        // network callback.
        resultHandler.sendMessage(message);
    }
    /**
     * 真正的处理结果
     */
    private void handleResult( CallbackBean bean) {
        // Unpacks the fields deliverResult stored and passes them to onResult in the same order.
        ResultCallback callback = bean.getCallback();
        String tag = bean.getLabel();
        String result = bean.getHint();
        boolean success = bean.isEnabled();

        // Any exception from onResult is logged and swallowed so it cannot break the handler's
        // thread; a null callback ends up here as a NullPointerException.
        try {
            callback.onResult(tag, success, result);
        } catch (Exception e) {
            LogTool.log("" + e.getMessage() + ""  + e.getCause());
            e.printStackTrace();
        }
    }
    //endregion


    //region------------------------------------- mainHandler -------------------------------------
    private Handler resultHandler = new Handler()
    {
        // Only deliverResult sends to this handler, so msg.obj always holds a CallbackBean.
        public void handleMessage(android.os.Message msg)
        {
            super.handleMessage(msg);
            CallbackBean callbackBean = (CallbackBean) msg.obj;
            handleResult(callbackBean);
        }
    };
    //endregion

}
