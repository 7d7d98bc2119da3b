package com.tencent.liteav.trtc.debug;

import android.util.Base64;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.Deflater;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Makes a test userSig on the device from the app key. Only for tries: anyone holding the app key
 * can sign any user, so a real app gets its userSig from its own server.
 */
public class GenerateTestUserSig {
    /**
     * Seconds the signature stays valid: 7 days.
     */
    private static final long EXPIRE_TIME = 604800;

    /**
     * Returns "" when there is no key to sign with.
     */
    public static String genTestUserSig(String userId, int appId, String appKey) {
        if (appKey == null || appKey.isEmpty()) {
            return "";
        }
        // Whole seconds, the unit used by TLS.time and TLS.expire.
        long currTime = System.currentTimeMillis() / 1000;
        // The HMAC covers exactly these four lines, in this order, each ending in "\n". The JSON
        // below must carry the same values.
        String content = "TLS.identifier:" + userId + "\n"
                + "TLS.sdkappid:" + appId + "\n"
                + "TLS.time:" + currTime + "\n"
                + "TLS.expire:" + EXPIRE_TIME + "\n";
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(appKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            String sig = Base64.encodeToString(mac.doFinal(content.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);

            JSONObject json = new JSONObject();
            json.put("TLS.ver", "2.0");
            json.put("TLS.identifier", userId);
            json.put("TLS.sdkappid", appId);
            json.put("TLS.expire", EXPIRE_TIME);
            json.put("TLS.time", currTime);
            json.put("TLS.sig", sig);

            // The JSON is zlib-compressed before Base64. Example: a 2048-byte buffer may be filled
            // more than once, which is why the loop runs until finished().
            Deflater deflater = new Deflater();
            deflater.setInput(json.toJSONString().getBytes(StandardCharsets.UTF_8));
            deflater.finish();
            ByteArrayOutputStream compressed = new ByteArrayOutputStream();
            byte[] buffer = new byte[2048];
            while (!deflater.finished()) {
                compressed.write(buffer, 0, deflater.deflate(buffer));
            }
            // Frees the deflater's native memory; it cannot be used afterwards.
            deflater.end();
            String base64 = Base64.encodeToString(compressed.toByteArray(), Base64.NO_WRAP);
            // Base64 '+', '/' and '=' become '*', '-' and '_', so the signature holds none of
            // those three characters.
            return base64.replace('+', '*').replace('/', '-').replace('=', '_');
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure gives "", the same result as a missing key.
            return "";
        }
    }
}
