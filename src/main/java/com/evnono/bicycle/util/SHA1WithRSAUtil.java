/*
 * Checks a Base64 signature over UTF-8 text with SHA1withRSA, using an RSA public key supplied as
 * Base64 of its X.509 encoding. Any failure along the way is logged and reported as false rather
 * than thrown.
 */
package com.evnono.bicycle.util;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public class SHA1WithRSAUtil {
    public static boolean verify(String pubKeyText,String plainText, String signText){
        boolean result = false;
        try {
            Log.i("SHA1withRSA","start verifying");
            // 使用getPublicKey方法转换公钥
            PublicKey pubKey = SHA1WithRSAUtil.getPublicKey(Base64.decode(pubKeyText,Base64.DEFAULT));
            byte[] bSign = Base64.decode(signText,Base64.DEFAULT);
            // 取得签名对象，指定签名（SHA1withRSA）
            Signature signetcheck = Signature.getInstance("SHA1WithRSA");
            signetcheck.initVerify(pubKey);
            // The signer must have signed the same UTF-8 bytes, or the check returns false.
            signetcheck.update(plainText.getBytes(Charset.forName("UTF-8")));
            // 验证签名？
            result = signetcheck.verify(bSign);
            Log.i("SHA1withRSA","got result:"+result);

        } catch (Exception e) {
            // Bad Base64, null arguments or a key that getPublicKey could not parse all end here
            // with false.
            e.printStackTrace();
            result = false;
        }
        // 返回结果
        return result;
    }


    /**
     *
     * @return public key
     */
    private static PublicKey getPublicKey(byte[] bPubKeyInput) {
        // Null is returned when the bytes are not a valid X.509 RSA public key; the error is only
        // printed.
        PublicKey pbkPublicKey = null;
        try {
            // 指定公钥的原始编码格式
            X509EncodedKeySpec bPubKey = new X509EncodedKeySpec(bPubKeyInput);
            // 指定密钥生成工具的算法（DSA、RSA）
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            // 获得公钥实例
            pbkPublicKey = keyFactory.generatePublic(bPubKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pbkPublicKey;
    }

}
