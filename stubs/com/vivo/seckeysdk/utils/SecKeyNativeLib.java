/*
 * Each NativeRequest goes through execute, which picks a branch by comparing the request's operate
 * and encrypt types with the ordinals of SDKCipherNative's OperateType and EncryptType, so the
 * order of those enums must stay in step with these comparisons. Every operation uses the one Keys
 * instance that keys() builds on first use, with double-checked locking on the volatile field;
 * init only forces that build and returns false if the keys fail to parse. A null request, missing
 * data and any GeneralSecurityException or RuntimeException raised while running come back as an
 * error code set on the NativeResponse, not as an exception.
 */
package com.vivo.seckeysdk.utils;

import android.content.Context;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the native library libvivoseckey.so behind SDKCipherNative (init, notice,
 * execute), which cannot be had off the device. It does the same operations in plain Java
 * cryptography with keys of its own, fixed below so that the app and the replacement weather
 * server (which decrypts jvq_param and encrypts jvq_response) use the same keys:
 * <ul>
 * <li>AES (key versions 1, 2, 6): AES-128/CBC/PKCS5, output = random IV (16) + cipher text;</li>
 * <li>RSA: RSA-2048 PKCS#1 v1.5, at most 245 bytes in;</li>
 * <li>SIGN / VERIFY: SHA256withRSA, 256-byte signatures; VERIFY takes message + signature;</li>
 * <li>AES_FIXED: input = 16 random bytes + plain, AES-CBC with the fixed key and those 16 bytes as
 * IV, output = cipher text; decrypt takes IV + cipher text;</li>
 * <li>AES_RANDOM (version-4 packets): ephemeral EC P-256 key, ECDH with the static key, AES key =
 * first 16 bytes of SHA-256(shared secret), AES/GCM with the request's 12-byte IV and 16 random
 * bytes of additional data; decrypt uses the static private key and the packet's public key.</li>
 * </ul>
 * Error codes: 102 bad request, 130 RSA input too long, 143 signature invalid, 185 unknown key
 * version, -10 AES/RSA decrypt failure, -3 random-key decrypt failure, -1000 other.
 */
public final class SecKeyNativeLib {

    /** Key versions of EK (bits 0-7), SK (8-15) and VK (16-23), as GET_UNIQUE_ID reports them. */
    public static final int KEY_VERSIONS = 0x020202;

    private static final String RSA_PRIVATE = "MIIEdROJCUUHIlcxdqgZ4x8KOACBJJBNKOJjibBxExZJYsMNVTVVQKuNvJulc5EvNFpTt4FEyfLB0XhXbE555XGSS6pkQYm6"
            + "+1TwO+FTi+OLNuXEhCm4Zobf0Iyn0X416U+RNgXVugzfsyhPAMcelH14WUBwUeDve5d74HMoPjnJdqFzDw8l2YDhlIYqKEEc"
            + "WoqLtfyi5UUwhZ7C+WGt34Aia2mbwL/HWcwoCNMzPKTTFNryUvz0iXkMJpnsOfPBrNvqhharPPn88exrpfOVT+88dcghpPJw"
            + "is3981wBPcNsMadb0m5kQlIGA+nSkLQwFxFc0a1jkpD4k/cUQvPfQxaZSVCoWz/dqcMA0MmxkceiBt6x/+4Jxt2gqNcNwuaD"
            + "Nl9eqUXWCtTOVGEGpzCGBJZsAVnK4yMu9m9JLBgqX357bkOXUxKYWNorzau95UfTpovdNHa6azKhscoQy0XexidWzC+kyl9b"
            + "NXPc4Sr5/mMYSlK9mR1pE4ZgCo5aEpm5j5B1t71Dqk6MQEpdVNBicWa7DOF2DBb5yEbFIxXz4NJs235pmQVoOUkmG8M99mnf"
            + "Vqwvg+n49wJdgHl4XOsAe0bezVCF07Jd+YrvSuK0lVyDK0R3Mb9Y33KpVo3CtOH6wrQV7w/zghauAlea1Qt7Mfq3fbyLSCdA"
            + "+zZvHjsCg33DwlnCD4kOdXsMgLOCtQEMWRDNyR6ieHBGjepIR45Ikh7bDebJmdqVvRLqjx8GLEGJnEX7QR6sFVuX3gevqINc"
            + "qdPYbpVaNp3RAykja3dMdgkdRPfPkr8KMc526b3ubp1dwXRJoCwnYDLKTOKzM8JWvn5LH4ZrgelmPlfvo/cR/KbkjjzqqP9T"
            + "8RKVdJFp29wcjva9rPFvWw50RGMpvBAS+rURRBe33cm445Mwkn03KV1y4mDSpLJBokIhLs75enQkPRleROnF7fn0Wld7GvPJ"
            + "Qf/CN4oZfiEfQUGztYAoDbSD+QTWOjvKcvwPZTPSorVEQpiVKDZ7UyZxyNi1Ozvyay2k2J90cCqJROcubMdbPAdp8B65zhUy"
            + "KzvQg0GLMlygomjfwXkg558HehjCXuqpPf8MjusBbCSLeF79gqYdkb8VGl5ux9WuW4kk3yXvT+Wth26uzcI8X7Bi7uVEFSFr"
            + "Np5cyaj1G1VRBTYvbbU/hFktmmwaTdpXKHFHc1A4088P/5NmeUMeTfjoUH6mVAnKImfqH8T1uvCskz4vTpTy0XWnaBCzNyQa"
            + "lfGBCaCRfvLE4bBB+4wybal5FoSOaCxHLKhg52dpqmgyBl/eyy4MFotnQbFpbzwFOYqzWs6GQZjkEqUZY2Zn04ZfilRJzygU"
            + "7hcy/c+2vGGVn5hhQKe3aozsAgld5uliTjKSLXD0KAvCGaUrEtR8zDSVSpPUb6ynwb/4r/vEFy//i+7KvnlUiSCz9xpwJwKP"
            + "tD5qx0BJsZA9bFC5xGpX2v8vmYguQUBv5l7i8oDSw17Pb/cwqsMEaNhGgwKRxk92XggbB0n8wi+iaz3vJBDeB9hygfaDzHco"
            + "ep8/GBmZwTsBq3OqWvc7i6ozlkoGgwD+sR6FCIlOWtuZ7LkM28bBDepHwaJ3y8rbpGxVdtH00IIaS4tgX9OB1E==";
    private static final String RSA_PUBLIC = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAk1WLWaDrY3NUpwwpTM9jQqMhhNmZk4Bd++j1ih9npBF69vtU8Cvh"
            + "loviFh21V2wsOEsp391qo90dNu2fjS5mEGqbX3XaAwyo8qRdPV1CMTYFG7e799mE5w38FI4iZDMe4tiF75E1c0F1alqKi4or"
            + "JukAKnSuFvmD5+dmJrOZJolvyFJ4pGAR6wizwhBHaDYofIxXWWJZ803CRKx4LboYnUGLvN6pYp6WVT/vO4nKGrQmZYrN/ffK"
            + "ihsD7xM87+4dohKAxQPrj5Ag4xYT7equq4Hh9If3ikZBpAJ3UxEgHkXv5Km0FOGMqa558x7uYP/uiWrO3XCcgmpoBzZfXm1V"
            + "kwIDAQAB";
    private static final String EC_PRIVATE = "MEECAQAwEwYHKoZIzj0CAQYIKoZIzj0DAQcEJzAlAgEBBCB/DGz8k+DqxNdeKMbXSZC88zylUg2PcSvihN20Rzg0rA==";
    private static final String EC_PUBLIC = "MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAE/X9S8Z+rChpDVVPO9jwAY41ggWPsTW6nzVMSpLrqsf+TOprDMsNnbucKQpoN"
            + "08Szyp1aFnCmQTZl+XlcDv8zQA==";
    /** Secret from which the AES keys of each key version and the fixed key are derived. */
    private static final String MASTER = "RT7nSy7w4vaC7J5ZCiwc6zH97RCx2vP3oO4I9HMinDk=";

    private static final SecureRandom RANDOM = new SecureRandom();
    private static volatile Keys keys;

    private SecKeyNativeLib() {
    }

    /** The library's keys, built once on first use. */
    public static final class Keys {
        public final PrivateKey rsaPrivate;
        public final PublicKey rsaPublic;
        public final PrivateKey ecPrivate;
        public final PublicKey ecPublic;
        private final byte[] master;

        Keys() throws GeneralSecurityException {
            Base64.Decoder decoder = Base64.getDecoder();
            KeyFactory rsa = KeyFactory.getInstance("RSA");
            rsaPrivate = rsa.generatePrivate(new PKCS8EncodedKeySpec(decoder.decode(RSA_PRIVATE)));
            rsaPublic = rsa.generatePublic(new X509EncodedKeySpec(decoder.decode(RSA_PUBLIC)));
            KeyFactory ec = KeyFactory.getInstance("EC");
            ecPrivate = ec.generatePrivate(new PKCS8EncodedKeySpec(decoder.decode(EC_PRIVATE)));
            ecPublic = ec.generatePublic(new X509EncodedKeySpec(decoder.decode(EC_PUBLIC)));
            master = decoder.decode(MASTER);
        }

        /** The AES key of an EK key version (1, 2 or 6), or null for any other version. */
        public SecretKeySpec aesKey(int keyVersion) throws GeneralSecurityException {
            if (keyVersion != 1 && keyVersion != 2 && keyVersion != 6) {
                return null;
            }
            return derive("EK" + keyVersion);
        }

        public SecretKeySpec fixedKey() throws GeneralSecurityException {
            return derive("fixedKey");
        }

        private SecretKeySpec derive(String label) throws GeneralSecurityException {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(master);
            digest.update(label.getBytes());
            return new SecretKeySpec(Arrays.copyOf(digest.digest(), 16), "AES");
        }
    }

    public static Keys keys() throws GeneralSecurityException {
        if (keys == null) {
            synchronized (SecKeyNativeLib.class) {
                if (keys == null) {
                    keys = new Keys();
                }
            }
        }
        return keys;
    }

    public static boolean init(Context context) {
        try {
            keys();
            return true;
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    public static boolean notice() {
        return true;
    }

    public static NativeResponse execute(NativeRequest request) {
        NativeResponse response = new NativeResponse();
        if (request == null) {
            response.setErr(102);
            return response;
        }
        int operate = request.getOperateType();
        int encrypt = request.getEncryptType();
        try {
            Keys k = keys();
            response.setKeyVersion(request.getKeyVersion());
            if (operate == SDKCipherNative.OperateType.GET_UNIQUE_ID.ordinal()) {
                response.setKeyVersion(KEY_VERSIONS);
                response.setPubicKeyHash(MessageDigest.getInstance("SHA-256").digest(k.rsaPublic.getEncoded()));
                return response;
            }
            byte[] data = request.getData();
            if (data == null) {
                response.setErr(102);
                return response;
            }
            if (operate == SDKCipherNative.OperateType.SIGN.ordinal()) {
                Signature signer = Signature.getInstance("SHA256withRSA");
                signer.initSign(k.rsaPrivate);
                signer.update(data);
                response.setOutput(signer.sign());
            } else if (operate == SDKCipherNative.OperateType.VERIFY.ordinal()) {
                if (data.length < 256) {
                    response.setErr(143);
                    return response;
                }
                Signature verifier = Signature.getInstance("SHA256withRSA");
                verifier.initVerify(k.rsaPublic);
                verifier.update(data, 0, data.length - 256);
                if (!verifier.verify(Arrays.copyOfRange(data, data.length - 256, data.length))) {
                    response.setErr(143);
                }
            } else if (operate == SDKCipherNative.OperateType.ENCRYPT.ordinal()) {
                encrypt(k, encrypt, request, response);
            } else if (operate == SDKCipherNative.OperateType.DECRYPT.ordinal()) {
                decrypt(k, encrypt, request, response);
            } else {
                response.setErr(-1000);
            }
        } catch (GeneralSecurityException | RuntimeException e) {
            response.setErr(-1000);
        }
        return response;
    }

    private static void encrypt(Keys k, int type, NativeRequest request, NativeResponse response) throws GeneralSecurityException {
        byte[] data = request.getData();
        if (type == SDKCipherNative.EncryptType.AES.ordinal()) {
            SecretKeySpec key = k.aesKey(request.getKeyVersion());
            if (key == null) {
                response.setErr(185);
                return;
            }
            byte[] iv = new byte[16];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            response.setOutput(concat(iv, cipher.doFinal(data)));
        } else if (type == SDKCipherNative.EncryptType.RSA.ordinal()) {
            if (data.length > 245) {
                response.setErr(130);
                return;
            }
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, k.rsaPublic);
            response.setOutput(cipher.doFinal(data));
        } else if (type == SDKCipherNative.EncryptType.AES_FIXED.ordinal()) {
            if (data.length < 16) {
                response.setErr(102);
                return;
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, k.fixedKey(), new IvParameterSpec(data, 0, 16));
            response.setOutput(cipher.doFinal(data, 16, data.length - 16));
        } else if (type == SDKCipherNative.EncryptType.AES_RANDOM.ordinal()) {
            byte[] iv = request.getIV();
            if (iv == null || iv.length == 0) {
                response.setErr(102);
                return;
            }
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(new ECGenParameterSpec("secp256r1"), RANDOM);
            KeyPair ephemeral = generator.generateKeyPair();
            byte[] aad = new byte[16];
            RANDOM.nextBytes(aad);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, agree(ephemeral.getPrivate(), k.ecPublic), new GCMParameterSpec(128, iv));
            cipher.updateAAD(aad);
            byte[] sealed = cipher.doFinal(data);
            response.setOutput(Arrays.copyOf(sealed, sealed.length - 16));
            response.setGaloisMAC(Arrays.copyOfRange(sealed, sealed.length - 16, sealed.length));
            response.setAdditionalData(aad);
            response.setIV(iv);
            response.setEccPublicKey(ephemeral.getPublic().getEncoded());
        } else {
            response.setErr(-1000);
        }
    }

    private static void decrypt(Keys k, int type, NativeRequest request, NativeResponse response) throws GeneralSecurityException {
        byte[] data = request.getData();
        try {
            if (type == SDKCipherNative.EncryptType.AES.ordinal()) {
                SecretKeySpec key = k.aesKey(request.getKeyVersion());
                if (key == null) {
                    response.setErr(185);
                    return;
                }
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(data, 0, 16));
                response.setOutput(cipher.doFinal(data, 16, data.length - 16));
            } else if (type == SDKCipherNative.EncryptType.RSA.ordinal()) {
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.DECRYPT_MODE, k.rsaPrivate);
                response.setOutput(cipher.doFinal(data));
            } else if (type == SDKCipherNative.EncryptType.AES_FIXED.ordinal()) {
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, k.fixedKey(), new IvParameterSpec(data, 0, 16));
                response.setOutput(cipher.doFinal(data, 16, data.length - 16));
            } else if (type == SDKCipherNative.EncryptType.AES_RANDOM.ordinal()) {
                byte[] eccPublicKey = request.getEccPublicKey();
                PublicKey peer = KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(eccPublicKey));
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, agree(k.ecPrivate, peer), new GCMParameterSpec(128, request.getIV()));
                cipher.updateAAD(request.getAdditionalData());
                response.setOutput(cipher.doFinal(concat(data, request.getGaloisMAC())));
            } else {
                response.setErr(-1000);
            }
        } catch (GeneralSecurityException | RuntimeException e) {
            response.setErr(type == SDKCipherNative.EncryptType.AES_RANDOM.ordinal() ? -3 : -10);
        }
    }

    private static SecretKeySpec agree(PrivateKey own, PublicKey peer) throws GeneralSecurityException {
        KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
        agreement.init(own);
        agreement.doPhase(peer, true);
        byte[] shared = MessageDigest.getInstance("SHA-256").digest(agreement.generateSecret());
        return new SecretKeySpec(Arrays.copyOf(shared, 16), "AES");
    }

    private static byte[] concat(byte[] first, byte[] second) {
        byte[] out = new byte[first.length + second.length];
        System.arraycopy(first, 0, out, 0, first.length);
        System.arraycopy(second, 0, out, first.length, second.length);
        return out;
    }
}
