/*
 * Builds one OSS client per instance and uploads files or byte arrays asynchronously into one
 * bucket. The constructor reads the endpoint, bucket and credentials from system properties and
 * falls back to the backend host, a region-named bucket and default credentials. Each put builds a
 * fresh object key with makeObjectKey and hands a PutObjectRequest to asyncPutObject. It returns
 * the task at once, and the result arrives through the OSSCompletedCallback.
 */
package com.ixtanex.kangarooread.utils.ali;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.ixtanex.kangarooread.utils.Constants;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Uploads local files to the object store (Aliyun OSS). The object key is the caller's folder,
 * the day and a random name with the file's extension; the file is then served at
 * Constants.getImageDomain() + key. The store's address, bucket and keys are settings
 * (kangarooread.oss.*); by default the backend host selected by "HOST" (path-style).
 */
public class AliYunPutClient {

    /**
     * The region feeds only the default bucket name; the client's address comes from settings or
     * the backend host, not from the region.
     */
    public enum ENDPOINT {
        SHANGHAI("oss-cn-shanghai"),
        HANGZHOU("oss-cn-hangzhou"),
        BEIJING("oss-cn-beijing"),
        SHENZHEN("oss-cn-shenzhen");

        private final String region;

        ENDPOINT(String region) {
            this.region = region;
        }

        public String getRegion() {
            return region;
        }
    }

    /**
     * System property names read by setting(); a missing or blank property leaves the fallback in
     * place.
     */
    public static final String ENDPOINT_KEY = "kangarooread.oss.endpoint";
    public static final String BUCKET_KEY = "kangarooread.oss.bucket";
    public static final String ACCESS_KEY_ID_KEY = "kangarooread.oss.accessKeyId";
    public static final String ACCESS_KEY_SECRET_KEY = "kangarooread.oss.accessKeySecret";

    private final OSSClient client;
    private final String bucket;

    public AliYunPutClient(Context context) {
        // Defaults to SHANGHAI, so without a bucket setting the bucket is
        // kangarooread-oss-cn-shanghai.
        this(context, ENDPOINT.SHANGHAI);
    }

    public AliYunPutClient(Context context, ENDPOINT endpoint) {
        ClientConfiguration conf = new ClientConfiguration();
        // 15 s to connect, 60 s per socket read or write, and at most one retry after a failed
        // request.
        conf.setConnectionTimeout(15 * 1000);
        conf.setSocketTimeout(60 * 1000);
        conf.setMaxErrorRetry(1);
        // Path-style access puts the bucket in the URL path instead of the host name, so the
        // address can be a plain host.
        conf.setPathStyleAccessEnable(true);
        String address = setting(ENDPOINT_KEY, Constants.getRealHost());
        // A trailing slash is trimmed, so a setting ending in "/" gives the same address as one
        // without it.
        if (address.endsWith("/")) {
            address = address.substring(0, address.length() - 1);
        }
        bucket = setting(BUCKET_KEY, "kangarooread-" + endpoint.getRegion());
        // The application context is preferred, so the client does not hold on to an activity; the
        // given context is used only when it has none.
        client = new OSSClient(context.getApplicationContext() != null ? context.getApplicationContext() : context,
                address,
                new OSSPlainTextAKSKCredentialProvider(setting(ACCESS_KEY_ID_KEY, "YOUR_OSS_ACCESS_KEY_ID"),
                        setting(ACCESS_KEY_SECRET_KEY, "YOUR_OSS_ACCESS_KEY_SECRET")),
                conf);
    }

    /**
     * Reads a system property and trims it; null, empty or whitespace-only values return the
     * fallback instead.
     */
    private static String setting(String key, String fallback) {
        String v = System.getProperty(key);
        return v == null || v.trim().isEmpty() ? fallback : v.trim();
    }

    /**
     * dir + yyyyMMdd/ + random name + the file's extension, e.g. resource/post/20240105/3f2c….jpg
     */
    public static String makeObjectKey(String dir, String path, String defaultExtension) {
        // The extension comes from the path only when its last dot follows the last slash and is
        // not the final character: a/b.JPG gives jpg, while a.b/c and a/b. keep the default.
        String ext = defaultExtension;
        if (path != null) {
            int slash = path.lastIndexOf('/');
            int dot = path.lastIndexOf('.');
            if (dot > slash && dot < path.length() - 1) {
                ext = path.substring(dot + 1).toLowerCase(Locale.ROOT);
            }
        }
        // A null dir gives no folder and an empty one stays empty; otherwise a slash is added only
        // when missing, so "resource/post" and "resource/post/" give the same prefix.
        String folder = dir == null ? "" : (dir.isEmpty() || dir.endsWith("/") ? dir : dir + "/");
        // The day is formatted in the device's default time zone; the UUID with its dashes removed
        // is 32 hex characters, which makes each key unique in practice.
        return folder + new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date()) + "/"
                + UUID.randomUUID().toString().replace("-", "") + "." + ext;
    }

    private OSSAsyncTask<PutObjectResult> putFile(String path, String dir, String defaultExtension,
                                                  OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback,
                                                  OSSProgressCallback<PutObjectRequest> progress) {
        // Uploads the file found at path under the generated key; the default extension applies
        // only when the path has none of its own.
        PutObjectRequest request = new PutObjectRequest(bucket, makeObjectKey(dir, path, defaultExtension), path);
        if (progress != null) {
            request.setProgressCallback(progress);
        }
        // Returns without waiting; the callback is told when the upload succeeds or fails.
        return client.asyncPutObject(request, callback);
    }

    public OSSAsyncTask<PutObjectResult> putImage(String path, String dir,
                                                  OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        // The image, audio and video methods differ only in their default extension (jpg, mp3,
        // mp4) and in whether a progress callback is attached.
        return putFile(path, dir, "jpg", callback, null);
    }

    public OSSAsyncTask<PutObjectResult> putImage(String path, String dir,
                                                  OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback,
                                                  OSSProgressCallback<PutObjectRequest> progress) {
        return putFile(path, dir, "jpg", callback, progress);
    }

    public OSSAsyncTask<PutObjectResult> putAudio(String path, String dir,
                                                  OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        return putFile(path, dir, "mp3", callback, null);
    }

    public OSSAsyncTask<PutObjectResult> putVideo(String path, String dir,
                                                  OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        return putFile(path, dir, "mp4", callback, null);
    }

    public OSSAsyncTask<PutObjectResult> putVideo(String path, String dir,
                                                  OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback,
                                                  OSSProgressCallback<PutObjectRequest> progress) {
        return putFile(path, dir, "mp4", callback, progress);
    }

    /**
     * Uploads image bytes (e.g. a compressed bitmap) as a jpg.
     */
    public OSSAsyncTask<PutObjectResult> putBitmapImage(byte[] bytes, String dir,
                                                        OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        // Byte uploads have no path to take an extension from, so their keys always end in .jpg.
        PutObjectRequest request = new PutObjectRequest(bucket, makeObjectKey(dir, null, "jpg"), bytes);
        return client.asyncPutObject(request, callback);
    }
}
