/*
 * Drives a material-submission flow against a remote API. Videos are compressed on a background
 * thread, upload credentials are requested from the server, and files go to object storage through
 * the OSS SDK. Record create, view and update calls then post form data carrying the returned
 * URLs. Every server call goes through sendRequest, which adds a SHA-1 "sign" built by signParams
 * over the key-sorted parameters, posts with OkHttp and parses the JSON reply into
 * FDAResponseApiObject. Uploads use an FDAUploadCredential fetched earlier, write each bo's URL on
 * success, and skip items whose URL is already set, so a repeated call only sends what is still
 * missing.
 */
package com.eltaria.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;
import com.bean.FDAMeterialImageBo;
import com.bean.FDAMeterialVideoBo;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.mabeijianxi.smallvideorecord2.DeviceUtils;
import com.mabeijianxi.smallvideorecord2.JianXiCamera;
import com.mabeijianxi.smallvideorecord2.LocalMediaCompress;
import com.mabeijianxi.smallvideorecord2.model.AutoVBRMode;
import com.mabeijianxi.smallvideorecord2.model.LocalMediaConfig;
import com.mabeijianxi.smallvideorecord2.model.OnlyCompressOverBean;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FDASubmitMeterialsUtils {

    /**
     * Request type that selects a form-encoded POST in sendRequest; every caller in this class
     * passes it.
     */
    private static int POST_METHOD_CODE = 0x0B;

    /**
     * Builds and enqueues one asynchronous HTTP call and returns the client at once, before any
     * response arrives. A non-null params map is changed in place: a "sign" entry is added,
     * computed over the entries present at that moment, so the sign never covers itself. A signing
     * failure is only printed, and the request still goes out without a sign.
     */
    private static OkHttpClient sendRequest(String urlStr,
                                            int requestType,
                                            Map<String, String> params,
                                            final FDARequestCallBack callBack,
                                            final Activity activity)
    {

        // A new client is made for each call; the callers shown discard the returned instance.
        OkHttpClient client = new OkHttpClient();
        if (params != null) {
            try {
                String sign = signParams(params);
                params.put("sign", sign);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Request request;
        // Only POST_METHOD_CODE yields a POST; any other value builds a body-less request whose
        // URL is assembled from urlStr and the params, with no URL-encoding of values.
        if (requestType == POST_METHOD_CODE) {
            FormBody.Builder builder = new FormBody.Builder();
            if (params != null) {
                for (String key : params.keySet()) {
                    // HashMap iteration order is unspecified, which does not matter for the sign
                    // because signParamsWithSalt sorts the keys itself before hashing.
                    builder.add(key, params.get(key));
                }
            }
            FormBody body = builder.build();
            request = new Request.Builder().url(urlStr).post(body).build();
        } else {
            StringBuilder paramsBuilder = new StringBuilder(urlStr);
            String append = "?";
            if (urlStr.contains("?")) {
                append = "&";
            }
            if (params != null) {
                for (String key : params.keySet()) {
                    paramsBuilder
                            .append(key)
                            .append("=")
                            .append(params.get(key))
                            .append("&");
                }
            }
            String finalStr = urlStr + append + paramsBuilder.toString();
            request = new Request.Builder().url(finalStr).build();
        }

        client
                .newCall(request)
                .enqueue(
                        new Callback() {
                            @Override
                            public void onFailure(Call call, final IOException e) {
                                // Transport failures report success=false with an empty message
                                // and the IOException; nothing is called when the callback is
                                // null.
                                if (callBack != null) {
                                    // With an Activity the callback is posted to the UI thread;
                                    // without one it runs on OkHttp's callback thread.
                                    if (activity != null) {
                                        activity.runOnUiThread(
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        callBack.onRequestFinished(false, "", e, null);
                                                    }
                                                });
                                    } else {
                                        callBack.onRequestFinished(false, "", e, null);
                                    }
                                }
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // 读取服务器返回的结果
                                if (callBack != null) {
                                    String message = "";
                                    FDAResponseApiObject result = null;
                                    IOException ioException = null;
                                    boolean success = false;
                                    // Success is decided only by the parsed JSON code being 200;
                                    // the HTTP status line is never checked, so an error status
                                    // with a parseable body is judged the same way.
                                    try {
                                        String resp =
                                                response.body().string();
                                        // Gson returns null for an empty body, which leaves
                                        // success false and the message empty.
                                        result = new Gson().fromJson(resp, FDAResponseApiObject.class);
                                        if (result != null) {
                                            // A reply without a code field keeps Gson's int
                                            // default of 0, which counts as failure.
                                            success = result.getCode() == 200;
                                            message = result.getMessage();
                                        }
                                    } catch (IOException e) {
                                        // A read failure is passed on as the callback's exception,
                                        // but a JSON parse failure is only printed, so the caller
                                        // then sees success=false with a null exception and a null
                                        // result.
                                        ioException = e;
                                        e.printStackTrace();
                                    } catch (JsonParseException e) {
                                        e.printStackTrace();
                                    }
                                    // Final copies are needed because the Runnable below captures
                                    // them.
                                    final String finalMessage = message;
                                    final FDAResponseApiObject finalResult = result;
                                    final IOException finalIOException = ioException;
                                    final boolean finalSuccess = success;
                                    if (activity != null) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                callBack.onRequestFinished(finalSuccess, finalMessage, finalIOException, finalResult);
                                            }
                                        });
                                    } else {
                                        callBack.onRequestFinished(finalSuccess, finalMessage, finalIOException, finalResult);
                                    }
                                }

                            }
                        });

        return client;
    }

    /**
     * Starts a new thread that H.264-compresses the video at url, using the library's automatic
     * variable-bitrate mode at 15 fps and scale 1.0. It returns the started thread so the caller
     * can join or interrupt it. The callback runs on that worker thread, not the UI thread. Any
     * exception from the compressor is printed and reported as success=false with a null path.
     */
    public static Thread compressVideoAsync(final String url, final FDACompressVideoCallBack callBack) {
        Runnable compressRunnable = new Runnable() {
            @Override
            public void run() {
                LocalMediaConfig config = new LocalMediaConfig.Buidler()
                        .setVideoPath(url)
                        .captureThumbnailsTime(1)
                        .doH264Compress(new AutoVBRMode())
                        .setFramerate(15)
                        .setScale(1.0f)
                        .build();
                OnlyCompressOverBean onlyCompressOverBean = null;

                try {
                    LocalMediaCompress localMediaCompress = new LocalMediaCompress(config);
                    onlyCompressOverBean = localMediaCompress.startCompress();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                boolean success = false;
                String path = null;
                String message = "";
                if (onlyCompressOverBean != null) {
                    success = onlyCompressOverBean.isSucceed();
                    path = onlyCompressOverBean.getVideoPath();
                    message = success ? "" : "";
                }

                if (callBack != null) {
                    callBack.onCompressFinished(success, message, path);
                }
            }
        };
        // startCompress runs synchronously on this thread, so the callback fires only after
        // compression has ended.
        Thread thread = new Thread(compressRunnable);
        thread.start();
        return thread;
    }

    /**
     * Posts with null params, so sendRequest adds no sign and sends an empty form body.
     */
    public static void requestYunCredential(final FDARequestCallBack callBack, final Activity activity) {
        String urlStr = PropertiesUtil.getFdaUrl() + "/food/index.php?r=collect/api/getyun";
        sendRequest(urlStr, POST_METHOD_CODE, null, callBack, activity);
    }

    /**
     * Default endpoint, used when the credential carries none.
     */
    private static String OSS_ENDPOINT = "https://oss-cn-shenzhen.aliyuncs.com";
    /**
     * Bucket used when the credential's bucket is empty.
     */
    private static String OSS_BUCKET = "";

    /**
     * Uploads the local video in resumable 1 MiB parts and, on success, stores a presigned public
     * URL in video. A null video, or one that already has a URL, counts as done: the callback gets
     * success at once and null is returned, so callers must accept a null task. Otherwise the
     * returned task can be used to cancel the upload or wait for it.
     */
    public static OSSAsyncTask uploadVideo(FDAUploadCredential credential, final FDAMeterialVideoBo video, final FDAUploadOssCallBack callback, final Context context) {
        if (video == null) {
            if (callback != null) {
                callback.onUploadFinished(true, "", null);
            }
            return null;
        } else if (!TextUtils.isEmpty(video.getUrl())) {
            if (callback != null) {
                callback.onUploadFinished(true, "", null);
            }
            return null;
        }

        // A credential value overrides the class default only when it is non-empty.
        String ossEndpoint = TextUtils.isEmpty(credential.getEndpoint()) ? OSS_ENDPOINT : credential.getEndpoint();
        final String bucket = TextUtils.isEmpty(credential.getBucket()) ? OSS_BUCKET : credential.getBucket();
        // The STS provider is given the temporary key id, secret and session token taken from the
        // credential.
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(credential.getAccessKeyId(), credential.getAccessKeySecret(), credential.getSecurityToken());

        ClientConfiguration configuration = new ClientConfiguration();
        configuration.setIpWithHeader(Uri.parse(ossEndpoint).getAuthority()); // Host for an IP endpoint
        final OSS oss = new OSSClient(context, ossEndpoint, credentialProvider, configuration);
        // The object key is just the local file's name, so local files that share a name map to
        // the same key.
        String fileName = new File(video.getLocalPath()).getName();
        String localPath = video.getLocalPath().replace("file://", "");
        final String finalFileName = fileName;
        ResumableUploadRequest resumableRequest = new ResumableUploadRequest(bucket, fileName, Uri.parse(video.getLocalPath()));
        // 1024 × 1024 = 1,048,576 bytes per part, so a 10 MiB video goes up in 10 parts.
        long partSize = 1024L * 1024L;
        resumableRequest.setPartSize(partSize);
        resumableRequest.setProgressCallback(new OSSProgressCallback() {
            @Override
            public void onProgress(Object o, long l, long l1) {
                // The request arrives as a raw Object and is cast back; the two longs are the
                // bytes sent so far and the total bytes.
                this.updateProgress((ResumableUploadRequest) o, l, l1);
            }

            public void updateProgress(ResumableUploadRequest request,
                                       long currentSize, long totalSize) {
                if (callback != null) {
                    // A single video is always reported as item 1 of 1, and progress is the
                    // fraction sent; for example, 524288 of 1048576 bytes gives 0.5.
                    callback.onUploadProgress(1, 1, currentSize * 1.0f / (1.0f * totalSize));
                }
            }
        });

        // asyncResumableUpload returns immediately; the outcome arrives later through this
        // callback.
        OSSAsyncTask resumableTask = oss.asyncResumableUpload(resumableRequest, new OSSCompletedCallback() {
            @Override
            public void onSuccess(OSSRequest request, OSSResult result) {
                this.handleUploadSuccess((ResumableUploadRequest) request, (ResumableUploadResult) result);
            }

            @Override
            public void onFailure(OSSRequest request, ClientException clientException, ServiceException serviceException) {
                this.handleUploadFailure((ResumableUploadRequest) request, clientException, serviceException);
            }

            // The public URL is built from bucket and key without a network call; it is written to
            // video only when a callback exists.
            public void handleUploadSuccess(final ResumableUploadRequest request, ResumableUploadResult result) {
                String url = oss.presignPublicObjectURL(bucket, finalFileName);
                if (callback != null) {
                    video.setUrl(url);
                    callback.onUploadFinished(true, "", null);
                }
            }

            // Service errors are not inspected; either kind of failure reports success=false with
            // a null exception.
            public void handleUploadFailure(final ResumableUploadRequest request, ClientException clientExcepion, ServiceException serviceException) {
                if (clientExcepion != null) {
                    // 本地异常，如网络异常等
                    clientExcepion.printStackTrace();
                }
                if (callback != null) {
                    callback.onUploadFinished(false, "", null);
                }
            }
        });

        return resumableTask;
    }

    /**
     * Uploads images one at a time from fromIndex, starting each next upload from the previous
     * success callback. It returns the task for the first image actually started, or null when
     * none remain. Images that already have a URL are skipped by direct recursion. After the last
     * image the callback gets success, posted to the UI thread when context is non-null, so a
     * non-null context must be an Activity. The first failure ends the chain.
     */
    public static OSSAsyncTask uploadImagesFrom(final FDAUploadCredential credential, final List<FDAMeterialImageBo> images, final int fromIndex, final FDAUploadOssCallBack callback, final Context context) {
        if (fromIndex < images.size()) {
            // The total used for progress; for example, 3 images starting at fromIndex 1 report
            // their first upload as image 2 of 3.
            final int lastIndex = images.size();
            final int currentIndex = fromIndex;
            final FDAMeterialImageBo image = images.get(fromIndex);
            if (!TextUtils.isEmpty(image.getUrl())) {
                // Recursion depth grows with the number of consecutive images that already have a
                // URL.
                return uploadImagesFrom(credential, images, fromIndex + 1, callback, context);
            }
            String fileName = new File(image.getLocalPath()).getName();
            String localPath = image.getLocalPath().replace("file://", "");
            String ossEndpoint = TextUtils.isEmpty(credential.getEndpoint()) ? OSS_ENDPOINT : credential.getEndpoint();
            final String bucket = TextUtils.isEmpty(credential.getBucket()) ? OSS_BUCKET : credential.getBucket();


            OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(credential.getAccessKeyId(), credential.getAccessKeySecret(), credential.getSecurityToken());

            ClientConfiguration configuration = new ClientConfiguration();
            configuration.setIpWithHeader(Uri.parse(ossEndpoint).getAuthority()); // Host for an IP endpoint
            // A fresh OSS client is built for each image in the chain.
            final OSS oss = new OSSClient(context, ossEndpoint, credentialProvider, configuration);
            final String finalFileName = fileName;
            // Same key rule as the video upload: the key is the bare file name, and the source is
            // the raw path parsed as a Uri.
            PutObjectRequest put = new PutObjectRequest(bucket, fileName, Uri.parse(image.getLocalPath()));
            put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                @Override
                public void onProgress(PutObjectRequest o, long l, long l1) {
                    this.updateProgress((PutObjectRequest) o, l, l1);
                }

                public void updateProgress(PutObjectRequest request,
                                           long currentSize, long totalSize) {
                    if (callback != null) {
                        // current is 1-based, so currentIndex 0 is reported as image 1.
                        callback.onUploadProgress(lastIndex, currentIndex + 1, currentSize * 1.0f / (1.0f * totalSize));
                    }
                }
            });
            return oss.asyncPutObject(put, new OSSCompletedCallback() {
                @Override
                public void onSuccess(OSSRequest request, OSSResult result) {
                    this.handlePutSuccess((PutObjectRequest) request, (PutObjectResult) result);
                }

                @Override
                public void onFailure(OSSRequest request, ClientException clientException, ServiceException serviceException) {
                    this.handlePutFailure((PutObjectRequest) request, clientException, serviceException);
                }

                // The next image starts only when a callback exists. Later tasks in the chain are
                // never returned, so the task the caller holds covers only the first image
                // started.
                public void handlePutSuccess(final PutObjectRequest request, PutObjectResult result) {
                    String url = oss.presignPublicObjectURL(bucket, finalFileName);
                    if (callback != null) {
                        image.setUrl(url);
                        uploadImagesFrom(credential, images, currentIndex + 1, callback, context);
                    }
                }

                public void handlePutFailure(final PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                    if (clientExcepion != null) {
                        // 本地异常，如网络异常等
                        clientExcepion.printStackTrace();
                    }
                    if (callback != null) {
                        // Unlike the video path, the client exception is passed on; a failure that
                        // carries only a service exception passes null.
                        callback.onUploadFinished(false, "", clientExcepion);
                    }
                }
            });
        } else {
            // Reached once fromIndex passes the end, including for an empty list, which therefore
            // reports success at once.
            if (callback != null) {
                if (context != null) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onUploadFinished(true, "", null);
                        }
                    });
                } else {
                    callback.onUploadFinished(true, "", null);
                }
            }

            return null;
        }
    }

    /**
     * Starts the chain at index 0 and needs a credential already obtained, such as the one fetched
     * by requestYunCredential.
     */
    public static OSSAsyncTask uploadImages(FDAUploadCredential credential, List<FDAMeterialImageBo> images, FDAUploadOssCallBack callback, Context context) {
        return uploadImagesFrom(credential, images, 0, callback, context);
    }

    /**
     * Posts a signed view request; context is cast to Activity, so it must be an Activity or null.
     */
    public static void viewRecord(String id, String encode, final FDARequestCallBack callBack, final Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("", encode);
        params.put("", id);
        // Each record call uses its own route on the base URL taken from PropertiesUtil.
        String urlStr = PropertiesUtil.getFdaUrl() + "/food/index.php?r=collect/api/view";
        sendRequest(urlStr, POST_METHOD_CODE, params, callBack, (Activity) context);
    }

    /**
     * studyDate and studyTime are sent as decimal text; a null studyDate becomes the text "null".
     */
    public static void createRecord(String merchantId,
                                    String name,
                                    Long studyDate,
                                    int studyTime,
                                    String content,
                                    String videoUrl,
                                    String localImgUrl,
                                    String signImgUrl,
                                    String formImgUrl,
                                    final FDARequestCallBack callBack,
                                    final Context context) {
        // sendRequest signs every value put into this map before posting it.
        Map<String, String> params = new HashMap<>();
        params.put("", merchantId);
        params.put("name", name);
        params.put("studyDate", "" + studyDate);
        params.put("studyTime", "" + studyTime);
        params.put("content", content);
        params.put("video", videoUrl);
        params.put("localImg", localImgUrl);
        params.put("signImg", signImgUrl);
        params.put("formImg", formImgUrl);
        String urlStr = PropertiesUtil.getFdaUrl() + "/food/index.php?r=collect/api/create";
        sendRequest(urlStr, POST_METHOD_CODE, params, callBack, (Activity) context);
    }

    /**
     * Takes the same fields as createRecord, plus the record id and the ids of the attached media.
     */
    public static void updateRecord(String recordId,
                                    String merchantId,
                                    String name,
                                    Long studyDate,
                                    int studyTime,
                                    String content,
                                    String videoUrl,
                                    String localImgUrl,
                                    String signImgUrl,
                                    String formImgUrl,
                                    String videoId,
                                    String localImgId,
                                    String signImgId,
                                    String formImgId,
                                    final FDARequestCallBack callBack,
                                    final Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("", recordId);
        params.put("", merchantId);
        params.put("name", name);
        params.put("studyDate", "" + studyDate);
        params.put("studyTime", "" + studyTime);
        params.put("content", content);
        params.put("video", videoUrl);
        params.put("localImg", localImgUrl);
        params.put("signImg", signImgUrl);
        params.put("formImg", formImgUrl);
        // Removes ".0" so an id rendered from a double, such as "12.0", becomes "12"; a null id
        // throws NullPointerException before any request is made.
        params.put("videoId", videoId.replace(".0", ""));
        params.put("localImgId", localImgId.replace(".0", ""));
        params.put("signImgId", signImgId.replace(".0", ""));
        params.put("formImgId", formImgId.replace(".0", ""));
        String urlStr = PropertiesUtil.getFdaUrl() + "/food/index.php?r=collect/api/update";
        sendRequest(urlStr, POST_METHOD_CODE, params, callBack, (Activity) context);
    }

    /**
     * Deletes the compression cache directory and its contents, then registers the directory with
     * the library again; a failed delete is ignored and initialisation still runs.
     */
    public static void clearCompressedCache() {
        String path = getCompressDir();
        File file = new File(path);
        if (file.exists()) {
            try {
                FileUtil.deleteRecursively(file);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        initCompressDir();
    }

    /**
     * Points the video library's cache at newscompress/ under DCIM and initialises the library;
     * the path chosen here must match getCompressDir.
     */
    public static void initCompressDir() {
        File sdcard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (DeviceUtils.isZte()) {
            if (sdcard.exists()) {
                // Concatenating a File with a string uses its path text.
                JianXiCamera.setVideoCachePath(sdcard + "/newscompress/");
            } else {
                // When DCIM does not exist and DeviceUtils.isZte() is true, /sdcard/ in the path
                // is swapped for /sdcard-ext/.
                JianXiCamera
                        .setVideoCachePath(
                                sdcard.getPath().replace("/sdcard/", "/sdcard-ext/") + "/newscompress/");
            }

        } else {
            JianXiCamera.setVideoCachePath(sdcard + "/newscompress/");
        }
        JianXiCamera.initialize(false, null);
    }

    /**
     * Returns the same directory that initCompressDir registers, always ending with a slash.
     */
    public static String getCompressDir() {
        String dir = "";
        File sdcard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (DeviceUtils.isZte()) {
            if (sdcard.exists()) {
                dir = sdcard + "/newscompress/";
            } else {
                dir =
                        sdcard.getPath().replace("/sdcard/", "/sdcard-ext/") + "/newscompress/";
            }
        } else {
            dir = sdcard + "/newscompress/";
        }
        return dir;
    }

    /**
     * Maps an app-scheme URL to 1 for upload, 2 for edit and 0 otherwise. Matching is by prefix,
     * so query parameters after the marker still match. A null url throws.
     */
    public static int parseActionType(String url) {
        if (url.startsWith("newsapp://action?yjMaterialUpload=1")) {
            return 1;
        } else if (url.startsWith("newsapp://action?yjMaterialEdit=1")) {
            return 2;
        }
        return 0;
    }


    /**
     * Returns the frame chosen by getFrameAtTime() with no time argument, or null when the source
     * cannot be read.
     */
    public static Bitmap extractVideoFrame(String videoPath, int width, int kind) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // From API 14 on, the overload that takes a header map is used.
            if (Build.VERSION.SDK_INT >= 14)
                retriever.setDataSource(videoPath, new HashMap<String, String>());
            else
                retriever.setDataSource(videoPath);
            bitmap = retriever.getFrameAtTime();
        } catch (RuntimeException ex) {
            // Assume this is a corrupt video file.
        } finally {
            try {
                // Release runs in finally so the retriever is freed even after a failure.
                retriever.release();
            } catch (RuntimeException | IOException ex) {
                // Ignore failures while cleaning up.
            }
        }
        return bitmap;
    }

    private static final String EMPTY_VALUE = "";

    /**
     * Signs without extra salt, through signParamsWithSalt.
     */
    public static String signParams(Map<String, String> params) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        return signParamsWithSalt(params, EMPTY_VALUE);
    }

    /**
     * Builds the hash input from a fixed literal, then each key and its Uri-encoded value in
     * ascending key order, then the salt. It returns the SHA-1 computed by EncryptUtil. For {b=2,
     * a=x y}, the literal is followed by "a", "x%20y", "b", "2" and then the salt.
     */
    public static String signParamsWithSalt(
            Map<String, String> params, String salt)
            throws NoSuchAlgorithmException, UnsupportedEncodingException {
        List<Pair<String, String>> paramsList = toPairList(params);
        // String.compareTo orders by UTF-16 code unit, so "Z" sorts before "a".
        Collections.sort(paramsList, new PairComparator());

        StringBuilder builder = new StringBuilder("SIGN_SECRET_PLACEHOLDER");
        for (Pair<String, String> pair : paramsList) {
            // Keys are appended as they are and values Uri-encoded, with no separator between
            // them. Uri.encode turns a space into %20 and leaves letters, digits and _-!.~'()*
            // untouched.
            builder.append(pair.first).append(Uri.encode(pair.second));
        }
        builder.append(salt);

        // The exceptions declared by this method come from here; sendRequest catches them.
        return EncryptUtil.SHA1(builder.toString());
    }

    /**
     * Null values are dropped, so they are left out of the sign; toString on a String returns the
     * String itself.
     */
    private static List<Pair<String, String>> toPairList(Map<String, String> params) {
        List<Pair<String, String>> paramsList = new ArrayList<>();

        for (String key : params.keySet()) {
            Object value = params.get(key);

            if (value != null) {
                paramsList.add(new Pair<>(key, value.toString()));
            }
        }

        return paramsList;
    }

    /**
     * Orders pairs by key alone; keys cannot repeat because they come from a map.
     */
    private static class PairComparator implements Comparator<Object> {
        @Override
        public int compare(Object o1, Object o2) {
            return comparePairKeys((Pair<String, String>) o1, (Pair<String, String>) o2);
        }

        public int comparePairKeys(Pair<String, String> pair0, Pair<String, String> pair1) {
            return pair0.first.compareTo(pair1.first);
        }
    }

    /**
     * Receives compression results on the worker thread started by compressVideoAsync.
     */
    public interface FDACompressVideoCallBack {
        public void onCompressFinished(boolean success, String message, String savePath);
    }

    /**
     * success is true only for a parsed reply with code 200; result is null after a transport or
     * parse failure.
     */
    public interface FDARequestCallBack {
        public void onRequestFinished(boolean success, String message, Exception e, FDAResponseApiObject result);
    }

    /**
     * Gson target for every API reply; data is an untyped Object, so Gson fills it with maps,
     * lists, strings, doubles or booleans.
     */
    public class FDAResponseApiObject {
        private String message;
        private int code;
        private Object data;

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public Object getData() {
            return data;
        }

        public void setData(Object data) {
            this.data = data;
        }
    }

    /**
     * For a video, total and current are both 1. Every upload call ends with onUploadFinished,
     * including calls that had nothing to send.
     */
    public interface FDAUploadOssCallBack {
        public void onUploadProgress(int total, int current, float progress);

        public void onUploadFinished(boolean success, String message, Exception e);
    }

    /**
     * Holds a credential parsed from a JSON field named "credential".
     */
    public class FDAUploadResponseObject {
        private FDAUploadCredential credential;

        public FDAUploadCredential getCredential() {
            return credential;
        }

        public void setCredential(FDAUploadCredential credential) {
            this.credential = credential;
        }
    }

    /**
     * Temporary STS access fields passed to OSSStsTokenCredentialProvider, plus an optional
     * endpoint and bucket that override the class defaults when non-empty.
     */
    public class FDAUploadCredential {
        private String accessKeyId;
        private String accessKeySecret;
        private String endpoint;
        private String bucket;
        private String securityToken;
        private long expiration;

        public String getAccessKeyId() {
            return accessKeyId;
        }

        public void setAccessKeyId(String accessKeyId) {
            this.accessKeyId = accessKeyId;
        }

        public String getAccessKeySecret() {
            return accessKeySecret;
        }

        public void setAccessKeySecret(String accessKeySecret) {
            this.accessKeySecret = accessKeySecret;
        }

        public String getEndpoint() {
            return endpoint;
        }

        public void setEndpoint(String endpoint) {
            this.endpoint = endpoint;
        }

        public String getBucket() {
            return bucket;
        }

        public String getSecurityToken() {
            return securityToken;
        }

        public void setSecurityToken(String securityToken) {
            this.securityToken = securityToken;
        }

        public long getExpiration() {
            return expiration;
        }

    }
}
