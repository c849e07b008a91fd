/*
 * Creates one shared OSS client for a fixed endpoint with plain access-key credentials; init reads
 * MainActivity.mContext, so that context must exist first, and each call replaces client.
 */
package com.weldator.game.ddz;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;

public class Aliyunos {
    public static OSSClient client;

    public void init(){
        final String endpoint = "msg.game.example";
        OSSCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider("<accessKeyId>", "<accessKeySecret>");

        client = new OSSClient(MainActivity.mContext, endpoint, credentialProvider);
    }
}
