/*
 * Encrypts and decrypts token strings with AES in GCM mode, using a key created along with the
 * single instance. encryptString turns UTF-8 text into IV-prefixed ciphertext and encodes it as
 * text with ByteUtil. decryptString decodes with ByteCodec, splits off the IV and decrypts. All
 * work goes through one shared Cipher under the instance lock.
 */
package app.session;

import app.support.io.ByteCodec;
import app.support.io.ByteUtil;
import app.support.io.ValueConverter;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class TokenCipher {

    public static String toEncodedString(byte[] plainBytes) {
        return ByteUtil.encode(plainBytes);
    }

    public static byte[] decodeToBytes(String encodedString) {
        return ByteCodec.decode(encodedString);
    }

    private byte[] encrypt(byte[] inputBytes) throws InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        return process(inputBytes, Cipher.ENCRYPT_MODE);
    }

    private byte[] decrypt(byte[] inputBytes) throws InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        return process(inputBytes, Cipher.DECRYPT_MODE);
    }

    private SecretKeySpec keySpec;
    private Cipher cipher;
    private final SecureRandom random = new SecureRandom();

    private static TokenCipher instance;
    private static TokenCipher getInstance() throws NoSuchAlgorithmException, NoSuchPaddingException {
        // Builds the instance lazily on first use; createInstance repeats the check under the
        // class lock so that concurrent first callers end up with one key.
        if (instance == null)   createInstance();
        return instance;
    }

    private static synchronized TokenCipher createInstance() throws NoSuchAlgorithmException, NoSuchPaddingException {
        if (instance == null)   instance = new TokenCipher();
        return instance;
    }

    private TokenCipher() throws NoSuchAlgorithmException, NoSuchPaddingException
    {
        // a random AES key for each run: the tokens are only read by the sessions of this run
        byte[] keyBytes = new byte[16];
        random.nextBytes(keyBytes);
        initKey(keyBytes);
    }

    public static String encryptString(String message) {
        // Null or empty text is returned as is, not encrypted.
        if (ValueConverter.isEmpty(message)) return message;
        try {
            byte[] cipherBytes = getInstance().encrypt(message.getBytes(charset));
            return toEncodedString(cipherBytes);
        } catch (Throwable th) {
            // Every failure, checked or not, surfaces as an unchecked exception.
            throw new RuntimeException(th);
        }
    }

    public static String decryptString(String message) throws
            UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException
    {
        byte[] cipherBytes = decodeToBytes(message);
        // Text that decodes to null gives null without touching the cipher.
        if (cipherBytes == null) return null;
        byte[] plainBytes  = getInstance().decrypt(cipherBytes);
        return new String(plainBytes, charset);
    }

    /**
     * An encrypted token is a random IV followed by the AES/GCM output, whose tag makes a changed
     * token fail to decrypt.
     */
    private byte[] process(byte[] inputBytes, int mode) throws InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        // The single Cipher holds state between init and doFinal, so concurrent calls must not
        // interleave.
        synchronized (this) {
            if (mode == Cipher.ENCRYPT_MODE) {
                byte[] iv = new byte[IV_LENGTH];
                // Uses a fresh random IV for each message, since GCM must never reuse an IV with
                // the same key.
                random.nextBytes(iv);
                cipher.init(mode, keySpec, new GCMParameterSpec(TAG_BITS, iv));
                byte[] sealed = cipher.doFinal(inputBytes);
                // The output is the 12-byte IV followed by the ciphertext and a 16-byte tag, so a
                // 40-byte message gives 12 + 40 + 16 = 68 bytes.
                byte[] ivAndSealed = Arrays.copyOf(iv, IV_LENGTH + sealed.length);
                System.arraycopy(sealed, 0, ivAndSealed, IV_LENGTH, sealed.length);
                return ivAndSealed;
            }
            // Reads the IV back from the first 12 bytes; input shorter than that is rejected when
            // the parameter spec is built, and parseToken turns that into an unauthorized error.
            cipher.init(mode, keySpec, new GCMParameterSpec(TAG_BITS, inputBytes, 0, IV_LENGTH));
            return cipher.doFinal(inputBytes, IV_LENGTH, inputBytes.length - IV_LENGTH);
        }
    }

    private void initKey(byte[] keyBytes) throws NoSuchAlgorithmException, NoSuchPaddingException {
        // A 16-byte key gives AES-128.
        keySpec = new SecretKeySpec(keyBytes, aesAlgorithm);
        cipher  = Cipher.getInstance("AES/GCM/NoPadding");
    }

    private static final String aesAlgorithm = "AES";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;
    private static final String charset = "UTF-8";
}
