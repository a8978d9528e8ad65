/*
 * Hex and digest helpers: an MD5 of a file as uppercase hex, conversion between byte arrays and
 * hex strings in both directions, and the serial number of the app's signing certificate.
 * getFileMD5 passes its digest through bytesToHexString; the other methods stand alone.
 */
package com.vivo.security.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class SecurityUtil {

    /**
     * Returns null when the path is not a regular file, and an empty string if opening, reading or
     * hashing fails. Otherwise the file is hashed in 1024-byte reads, and the 16-byte digest
     * becomes 32 uppercase hex characters.
     */
    public static String getFileMD5(File file) {
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream fis = null;
        byte[] buffer = new byte[1024];
        int len;
        try {
            // 实例化MD5对象
            digest = MessageDigest.getInstance("MD5");
            fis = new FileInputStream(file);
            // 读取文件字节
            while ((len = fis.read(buffer, 0, 1024)) != -1) {
                // 更新数据
                digest.update(buffer, 0, len);
            }
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        // 更新的摘要中获取16字节的数字摘要
        byte[] bytes = digest.digest();
        return bytesToHexString(bytes);
    }


    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // Masking with 0xFF turns a negative byte into 0-255, so -1 becomes "FF". A
            // single-digit result such as 0x0A ("A") is padded to "0A". Null or empty input
            // returns null.
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v).toUpperCase();
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    public static String getApkSign(Context context) throws PackageManager.NameNotFoundException, CertificateException {
        if (context == null) {
            return null;
        }
        String pkgName = context.getPackageName();
        PackageInfo packageInfo = null;
        packageInfo = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
        // Only the first signature is read. Its bytes are parsed as an X.509 certificate, and the
        // serial number is returned in decimal.
        Signature sign = packageInfo.signatures[0];
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        X509Certificate cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(sign.toByteArray()));
        String certSN = cert.getSerialNumber().toString();
        return certSN;
    }


    /**
     * Same conversion as bytesToHexString but with lowercase digits, so 0x0F gives "0f".
     */
    public static String bytes2HexStr(byte[] b) {
        if (b == null || b.length == 0) {
            return null;
        }
        StringBuffer buf = new StringBuffer();

        for (int i = 0; i < b.length; i++) {
            if ((b[i] & 0xff) < 16) {
                buf.append("0");
            }
            buf.append(Long.toHexString(b[i] & 0xff));
        }
        return buf.toString();
    }

    /**
     * 十六进制转byte
     */
    public static byte[] hexStr2Bytes(String hexString) {
        byte[] result = null;
        if (hexString.length() < 1) {
            return null;
        }
        // Each pair of characters becomes one byte, high digit first, and a trailing odd character
        // is ignored, so "ABC" yields one byte. "7F" gives 7*16+15 = 127, and "FF" gives 255,
        // which the cast stores as -1. A non-hex character makes Integer.parseInt throw
        // NumberFormatException, and an empty string returns null.
        result = new byte[hexString.length() / 2];
        for (int i = 0; i < hexString.length() / 2; i++) {
            int high = Integer.parseInt(hexString.substring(i * 2, i * 2 + 1), 16);
            int low = Integer.parseInt(hexString.substring(i * 2 + 1, i * 2 + 2), 16);
            result[i] = (byte) (high * 16 + low);
        }
        return result;
    }
}
