package app.session;

import app.support.io.ByteCodec;
import app.support.io.ByteUtil;
import app.support.io.ValueConverter;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class TokenCipher {

    public static String toEncodedString(byte[] plainBytes) {
        return ByteUtil.encode(plainBytes);
    }

    public static byte[] decodeToBytes(String encodedString) {
        return ByteCodec.decode(encodedString);
    }

    private byte[] encrypt(byte[] inputBytes) throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        return process(inputBytes, Cipher.ENCRYPT_MODE);
    }

    private byte[] decrypt(byte[] inputBytes) throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        return process(inputBytes, Cipher.DECRYPT_MODE);
    }

    private SecretKeySpec keySpec;
    private Cipher cipher;

    private static TokenCipher instance;
    private static TokenCipher getInstance() throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException {
        if (instance == null)   createInstance();
        return instance;
    }

    private static synchronized TokenCipher createInstance() throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException {
        if (instance == null)   instance = new TokenCipher("<TOKEN_KEY_SEED>");
        return instance;
    }

    private TokenCipher(String seed) throws
            UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException
    {
        // the AES key is the MD5 digest of the seed
        byte[] digestBytes = md5Digest(seed);
        initKey(digestBytes);
    }

    public static String encryptString(String message) {
        if (ValueConverter.isEmpty(message)) return message;
        try {
            byte[] cipherBytes = getInstance().encrypt(message.getBytes(charset));
            return toEncodedString(cipherBytes);
        } catch (Throwable th) {
            throw new RuntimeException(th);
        }
    }

    public static String decryptString(String message) throws
            UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, IllegalBlockSizeException, BadPaddingException
    {
        byte[] cipherBytes = decodeToBytes(message);
        if (cipherBytes == null) return null;
        byte[] plainBytes  = getInstance().decrypt(cipherBytes);
        return new String(plainBytes, charset);
    }

    private byte[] process(byte[] inputBytes, int mode) throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        synchronized (this) {
            cipher.init(mode, keySpec);
            return cipher.doFinal(inputBytes);
        }
    }

    private void initKey(byte[] keyBytes) throws NoSuchAlgorithmException, NoSuchPaddingException {
        keySpec = new SecretKeySpec(keyBytes, aesAlgorithm);
        cipher  = Cipher.getInstance("AES/ECB/PKCS5Padding");
    }

    private byte[] md5Digest(String seed) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        byte[] seedBytes = seed.getBytes(charset);
        MessageDigest md = MessageDigest.getInstance(md5Algorithm);
        md.update(seedBytes);
        return md.digest();
    }

    private static final String aesAlgorithm = "AES";
    private static final String md5Algorithm = "MD5";
    private static final String charset = "UTF-8";
}
