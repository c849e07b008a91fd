/*
 * Uploads a local image file to OSS storage as the player's avatar and reports the result back to
 * Lua. initAliOS must run first: it builds writeclient, whose credential provider fetches a
 * temporary STS token from the game server each time the SDK asks for one. uploadimgmsg then puts
 * the file under a key built from mPlayerId and the current time. The Lua side registers two
 * function handles through the setters beforehand. The progress handle is called once when the
 * upload starts, and the result handle is called with the public URL on success or an empty string
 * on failure. Each handle is released and reset to -1 after its single call, so Lua must register
 * it again before the next upload.
 */
package com.weldator.game.ddz;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.weldator.game.common.util.Util;
import com.weldator.game.resource.Resource;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class ALiYunHead {

    /**
     * Becomes the second path segment of every uploaded object key; string concatenation turns
     * null into the literal segment "null", so set it before uploading.
     */
    public static String mPlayerId = null;
    /**
     * Lua function handle for the upload result; -1 means nothing is registered, and it returns to
     * -1 once the handle has been called and released.
     */
    private static int mGetPicCallback = -1;
    /**
     * Lua function handle signalled when an upload begins transferring; same -1 convention and
     * one-shot release as the result handle.
     */
    private static int mUpProgress = -1;
    /**
     * Static flag shared by all uploads; uploadimgmsg sets it true, and the first progress tick
     * clears it so the Lua start signal fires once per upload.
     */
    private static boolean firstUpProgress = true;
    private static SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
    String t1 = format.format(new Date(System.currentTimeMillis()));


    public static String getmPlayerId() {
        return mPlayerId;
    }

    public static void setmPlayerId(String mPlayerId) {
        ALiYunHead.mPlayerId = mPlayerId;
    }

    public static int getmGetPicCallback() {
        return mGetPicCallback;
    }

    public static void setmGetPicCallback(int mGetPicCallback) {
        ALiYunHead.mGetPicCallback = mGetPicCallback;
    }

    public static void setmUpProgress(int mUpProgress) {
        ALiYunHead.mUpProgress = mUpProgress;
    }

    /**
     * Stays null until initAliOS runs; uploadimgmsg checks it and does nothing, firing no Lua
     * callback, while it is null.
     */
    public static OSSClient writeclient;

    public static void initAliOS(Context mContext) {
        final String endpoint = "oss-cn-hangzhou.aliyuncs.com";
        //AVATAR上传
        OSSCredentialProvider credentialProviderwrite = new OSSFederationCredentialProvider() {
            // Blocking HTTP fetch from the game server; the response is expected as
            // {"Credentials":{...}}, whose inner value is parsed again as its own object to read
            // the four token fields. On a JSONException it logs and returns null.
            @Override
            public OSSFederationToken getFederationToken() {
                String url = "http://" +
                        Resource.gServerUrl +
                        ":" +
                        Resource.gServerPort + "/aliyun/avatar-sts-write-token/";
                byte[] data = Util.getDataFromServer(url, false);
                // Decodes the response with the platform default charset.
                String stsJson = new String(data);
                try {
                    JSONObject root = new JSONObject(stsJson);
                    String json = root.getString("Credentials");
                    root = new JSONObject(json);
                    String accessKeyId = root.getString("AccessKeyId");
                    String accessKeySecret = root.getString("AccessKeySecret");
                    String securityToken = root.getString("SecurityToken");
                    String expiration = root.getString("Expiration");
                    return new OSSFederationToken(accessKeyId, accessKeySecret, securityToken, expiration);
                } catch (JSONException e) {
                    Util.logd("GetSTSTokenFail", e.toString());
                    e.printStackTrace();
                }
                return null;
            }
        };

        writeclient = new OSSClient(mContext, endpoint, credentialProviderwrite);
    }

    public static void uploadimgmsg(final String filePath) {
        // With mPlayerId "42" and a clock reading of 1234 ms the key is "v1/42/1234.png"; the
        // millisecond stamp keeps one player's uploads apart unless two start within the same
        // millisecond.
        final String urlupload = "v1/" + mPlayerId + "/" + System.currentTimeMillis() + ".png";
        final ObjectMetadata meta = new ObjectMetadata();
        meta.setHeader("referer", "http://web.game.example");
        PutObjectRequest put = new PutObjectRequest("ddz-avatar", urlupload, filePath, meta);
        // Must be reset before the request is sent, or a second upload would never signal its
        // start because the previous one left the flag false.
        firstUpProgress = true;
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                if (firstUpProgress) {
                    firstUpProgress = false;
                    if (mUpProgress != -1) {
                        // The SDK reports progress off the GL thread, so the Lua call is posted to
                        // the GL thread where the Cocos2d-x Lua bridge runs.
                        Cocos2dxHelper.getCocos2dxHelperListener().runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                // The empty string is only a start signal. Releasing the handle
                                // and resetting it to -1 stops a freed handle from being called
                                // again on a later tick or upload.
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mUpProgress, "");
                                Cocos2dxLuaJavaBridge.releaseLuaFunction(mUpProgress);
                                mUpProgress = -1;
                            }
                        });
                    }
                }
                Util.logd("alios PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
            }
        });
        if (writeclient != null) {
            writeclient.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest putObjectRequest, PutObjectResult putObjectResult) {
                    // Appends the same object key to the fixed avatar host prefix, so Lua receives
                    // the address of the object just written.
                    final String avatar_url = "http://avatar.game.example/" + urlupload;
                    if (mGetPicCallback != -1) {
                        Cocos2dxHelper.getCocos2dxHelperListener().runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mGetPicCallback, avatar_url);
                                Cocos2dxLuaJavaBridge.releaseLuaFunction(mGetPicCallback);
                                mGetPicCallback = -1;
                            }
                        });
                    }
                }

                @Override
                public void onFailure(PutObjectRequest putObjectRequest, ClientException clientException, ServiceException serviceException) {
                    if (mGetPicCallback != -1) {
                        ((MainActivity) MainActivity.actInstance).runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mGetPicCallback, "");
                                Cocos2dxLuaJavaBridge.releaseLuaFunction(mGetPicCallback);
                                mGetPicCallback = -1;
                            }
                        });
                    }

                    // Diagnostics are logged after the Lua notification is queued, and either
                    // exception may be null, so each is checked separately.
                    if (clientException != null) {
                        clientException.printStackTrace();
                    }
                    if (serviceException != null) {
                        Util.logd("ErrorCode", serviceException.getErrorCode());
                        Util.logd("RequestId", serviceException.getRequestId());
                        Util.logd("HostId", serviceException.getHostId());
                        Util.logd("aRawMessage", serviceException.getRawMessage());
                    }
                }
            });
        }
    }
}
