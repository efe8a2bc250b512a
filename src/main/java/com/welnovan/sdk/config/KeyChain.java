/*
 * Keeps a 32-byte AES key in private SharedPreferences, wrapped by an RSA key pair held in the
 * Android Keystore, and uses it to encrypt and decrypt byte arrays and hex strings. The
 * constructor calls getEncryptionKey, which creates the RSA pair when the alias is absent. It then
 * either unwraps the stored key with the private key, or makes random bytes, wraps them with the
 * public key and stores them as hex. The plain key builds two AES ciphers that the one-argument
 * encrypt and decrypt methods share for the object's lifetime; the overloads that take a key build
 * a cipher on each call. Every encrypt and decrypt method logs a failure and returns its input
 * unchanged instead of throwing.
 */
package com.welnovan.sdk.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import com.welnovan.sdk.logging.BlkiLog;

import java.math.BigInteger;
import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

class KeyChain {

    /**
     * Name of the SharedPreferences file that holds the wrapped key; getPreferences exposes the
     * same file.
     */
    private static final String PREF_CONTAINER = "com.welnovan.keychain";
    /**
     * The value stored here is the RSA-wrapped AES key, never the plain key.
     */
    private static final String PREF_ENCRYPTIONKEY = "PREF_ENCRYPTIONKEY";
    /**
     * The RSA pair under this alias must persist, or the stored wrapped key can no longer be
     * unwrapped.
     */
    private static final String KEYSTORE_ALIAS = "com.welnovan.keystore";
    /**
     * 32 bytes is an AES-256 key length, and encryptBytes also uses it as the zero-fill unit.
     */
    private static final int ENCRYPTIONKEY_LEN = 32;
    /**
     * The certificate runs from key creation to 20 years later.
     */
    private static final int CERTIFICATE_VALIDITY_DURATION_YEARS = 20;

    private Context mContext;
    private SharedPreferences mPreferences;
    /**
     * Both ciphers stay null when key setup fails; the catch blocks in the one-argument methods
     * then return the input unchanged.
     */
    private Cipher mEncryptCipher;
    private Cipher mDecryptCipher;
    /**
     * Set and loaded by createKeyInKeystoreIfNeeded, which getEncryptionKey must run before it
     * reads the key or certificate.
     */
    private KeyStore mKeyStore;

    KeyChain(Context context) {
        mContext = context;

        mPreferences = mContext.getSharedPreferences(PREF_CONTAINER, Context.MODE_PRIVATE);
        try {
            byte[] key = getEncryptionKey();

            // A null key means getEncryptionKey already logged a failure, and both ciphers stay
            // null.
            if (key != null) {
                Key secretKey = new SecretKeySpec(key, "AES");

                // NoPadding needs input in whole 16-byte blocks, which encryptBytes guarantees by
                // zero filling to a multiple of 32.
                mEncryptCipher = Cipher.getInstance("AES/ECB/NoPadding");
                mEncryptCipher.init(Cipher.ENCRYPT_MODE, secretKey);

                mDecryptCipher = Cipher.getInstance("AES/ECB/NoPadding");
                mDecryptCipher.init(Cipher.DECRYPT_MODE, secretKey);
            }

        } catch (Exception ex) {
            BlkiLog.error("KeyChain.init.error: " + ex.getMessage());

            // Both are reset so that neither cipher stays half set up after a partial failure.
            mEncryptCipher = null;
            mDecryptCipher = null;
        }
    }

    /**
     * Safe to repeat, because an existing alias is reused; the rethrow lets getEncryptionKey's
     * catch return null.
     */
    private void createKeyInKeystoreIfNeeded() throws Exception {

        try {
            mKeyStore = KeyStore.getInstance("AndroidKeyStore");
            // The AndroidKeyStore must be loaded with null before any alias lookup.
            mKeyStore.load(null);

            if (mKeyStore.containsAlias(KEYSTORE_ALIAS)) {

                BlkiLog.debug("createKeyInKeystoreIfNeeded: keystore contains already alias: " + KEYSTORE_ALIAS);

            } else {

                BlkiLog.debug("createKeyInKeystoreIfNeeded: create new alias: " + KEYSTORE_ALIAS);

                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                end.add(Calendar.YEAR, CERTIFICATE_VALIDITY_DURATION_YEARS);

                // The pair allows encrypt and decrypt with PKCS#1 padding only, which matches the
                // RSA/ECB/PKCS1Padding ciphers in getEncryptionKey.
                KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder
                        (KEYSTORE_ALIAS, KeyProperties.PURPOSE_DECRYPT | KeyProperties.PURPOSE_ENCRYPT)
                        .setCertificateSubject(new X500Principal("CN=vendor.example, O=Android Authority"))
                        .setCertificateSerialNumber(BigInteger.ONE)
                        .setCertificateNotBefore(start.getTime())
                        .setCertificateNotAfter(end.getTime())
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                        .build();

                // Generating with the AndroidKeyStore provider stores the pair under the alias, so
                // the returned pair is not kept.
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                generator.initialize(spec);
                generator.generateKeyPair();
            }

        } catch (Exception ex) {
            BlkiLog.error("createKeyInKeystoreIfNeeded.error: " + ex.getMessage());

            throw ex;
        }
    }

    private byte[] getEncryptionKey() {
        try {
            createKeyInKeystoreIfNeeded();

            // No stored value means first use, and the else branch creates and saves a new key.
            String encryptionKeyHexString = mPreferences.getString(PREF_ENCRYPTIONKEY, null);

            if (encryptionKeyHexString != null) {
                byte[] encryptedKey = Util.stringToHexData(encryptionKeyHexString);

                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                // With no password, getKey returns the private half of the pair.
                Key privateKey = mKeyStore.getKey(KEYSTORE_ALIAS, null);
                cipher.init(Cipher.DECRYPT_MODE, privateKey);

                // Unwrapping returns the 32 bytes that the else branch wrapped on first use.
                return cipher.doFinal(encryptedKey);

            } else {
                // The fresh key leaves this method in plain form only as the return value.
                byte[] decrypted = Util.getRandomBytes(ENCRYPTIONKEY_LEN);

                Certificate certificate = mKeyStore.getCertificate(KEYSTORE_ALIAS);
                PublicKey publicKey = certificate.getPublicKey();

                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidOpenSSL");
                cipher.init(Cipher.ENCRYPT_MODE, (RSAPublicKey) publicKey);

                byte[] encrypted = cipher.doFinal(decrypted);
                // apply writes in the background, so the key is already usable before the write
                // finishes.
                mPreferences.edit().putString(PREF_ENCRYPTIONKEY, Util.dataToHexString(encrypted)).apply();

                return decrypted;
            }

        } catch (Exception e) {
            BlkiLog.error("getEncryptionKey.error: " + e);
        }

        // Reached only after an exception, which leaves the constructor without ciphers.
        return null;
    }

    byte[] decryptBytes(byte[] encrypted) {
        byte[] result = null;

        if ((encrypted != null) && (encrypted.length != 0)) {
            try {

                // Passing the result through Util.removeZeroBytes takes away the zero fill that
                // encryptBytes added.
                result = Util.removeZeroBytes(mDecryptCipher.doFinal(encrypted));

            } catch (Exception e) {
                BlkiLog.error("decryptBytes.error: " + e.getMessage());

                // Failure returns the ciphertext itself, so callers cannot tell failure from
                // success by the result's type.
                result = encrypted;
            }
        } else {
            BlkiLog.debug("decryptBytes: encrypted is empty");

            result = encrypted;
        }

        return result;
    }

    /**
     * The key must be 16, 24 or 32 bytes, or init throws and the input is returned. Unlike the
     * one-argument form, the zero fill is not removed here.
     */
    byte[] decryptBytes(byte[] encrypted, byte[] keyBytes) {
        byte[] result = null;

        if ((encrypted != null) && (encrypted.length != 0)) {
            if ((keyBytes != null) && (keyBytes.length != 0)) {
                try {

                    Key secretKey = new SecretKeySpec(keyBytes, "AES");
                    Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
                    cipher.init(Cipher.DECRYPT_MODE, secretKey);

                    result = cipher.doFinal(encrypted);

                } catch (Exception e) {
                    BlkiLog.error("decryptBytes.error: " + e.getMessage());

                    result = encrypted;
                }
            } else {
                BlkiLog.error("decryptBytes: key is empty");

                result = encrypted;
            }
        } else {
            BlkiLog.debug("decryptBytes: encrypted is empty");

            result = encrypted;
        }

        return result;
    }

    /**
     * Reverses encryptString: hex to bytes, decrypt, then decode as UTF-8; null or empty input is
     * returned as is.
     */
    String decryptString(String encryptedHexString) {
        String result = null;

        if ((encryptedHexString != null) && !encryptedHexString.isEmpty()) {
            try {

                byte[] encrypted = Util.stringToHexData(encryptedHexString);
                byte[] decrypted = decryptBytes(encrypted);
                result = new String(decrypted, 0, decrypted.length, "UTF-8");

            } catch (Exception e) {
                BlkiLog.error("decryptString.error: " + e.getMessage());

                result = encryptedHexString;
            }
        } else {
            BlkiLog.debug("decryptString: plain is empty");

            result = encryptedHexString;
        }

        return result;
    }

    /**
     * Zero fill to a multiple of 32 bytes makes the input whole AES blocks. For example, 5 bytes
     * become 32 and 33 bytes become 64.
     */
    byte[] encryptBytes(byte[] decrypted) {
        // Null or empty input, a missing cipher or any cipher error all return the input
        // unchanged.
        byte[] result = null;

        if ((decrypted != null) && (decrypted.length != 0)) {
            try {

                result = mEncryptCipher.doFinal(Util.fillByteArrayWithZeroBytes(decrypted, ENCRYPTIONKEY_LEN));

            } catch (Exception e) {
                BlkiLog.error("encryptBytes.error: " + e.getMessage());

                result = decrypted;
            }
        } else {
            BlkiLog.debug("encryptBytes: plain is empty");

            result = decrypted;
        }

        return result;
    }

    /**
     * The zero fill unit is the key length here, so with a 16-byte key, 20 bytes become 32.
     */
    byte[] encryptBytes(byte[] decrypted, byte[] keyBytes) {
        byte[] result = null;

        if ((decrypted != null) && (decrypted.length != 0)) {
            if ((keyBytes != null) && (keyBytes.length != 0)) {
                try {

                    Key secretKey = new SecretKeySpec(keyBytes, "AES");
                    Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
                    cipher.init(Cipher.ENCRYPT_MODE, secretKey);

                    result = cipher.doFinal(Util.fillByteArrayWithZeroBytes(decrypted, keyBytes.length));

                } catch (Exception e) {
                    BlkiLog.error("encryptBytes.error: " + e.getMessage());

                    result = decrypted;
                }
            } else {
                BlkiLog.error("encryptBytes: key is empty");

                result = decrypted;
            }
        } else {
            BlkiLog.debug("encryptBytes: plain is empty");

            result = decrypted;
        }

        return result;
    }

    /**
     * UTF-8 bytes are encrypted and hex encoded; for example, "abc" is 3 bytes, which are filled
     * to 32 and give 32 bytes of ciphertext.
     */
    String encryptString(String decrypted) {
        String result = null;

        if ((decrypted != null) && (!decrypted.isEmpty())) {
            try {

                byte[] plainBytes = decrypted.getBytes("UTF-8");
                byte[] encrypted = encryptBytes(plainBytes);
                result = Util.dataToHexString(encrypted);

            } catch (Exception e) {
                BlkiLog.error("encryptString.error: " + e.getMessage());

                result = decrypted;
            }
        } else {
            BlkiLog.debug("encryptString: plain is empty");

            result = decrypted;
        }

        return result;
    }

    /**
     * Callers writing to this file must leave PREF_ENCRYPTIONKEY alone, or the next
     * getEncryptionKey unwraps foreign data and fails.
     */
    SharedPreferences getPreferences() {
        return mPreferences;
    }
}
