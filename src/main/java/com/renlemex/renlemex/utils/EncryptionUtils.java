/*
 * Encrypts and decrypts token strings with AES-GCM keys kept in the Android Keystore under an
 * alias the caller chooses, and keeps each encryption's IV in SharedPreferences under a key the
 * caller also chooses. encryptAuthToken creates the key on first use through generateKey, stores
 * the cipher's fresh IV and returns Base64 ciphertext. decryptAuthToken reads that IV back, so
 * both calls must use the same alias and IV key. Each encryption overwrites the stored IV, so only
 * the latest ciphertext for an IV key can be decrypted. Every failure is caught and printed, and
 * the caller gets null.
 */
package com.renlemex.renlemex.utils;

import android.content.SharedPreferences;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collections;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public class EncryptionUtils {

    /**
     * GCM needs no padding, which matches the ENCRYPTION_PADDING_NONE that generateKey gives the
     * key.
     */
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";

    /**
     * Callers pass these as keyAlias. With separate keys, deleteEncryptionKey can remove one
     * token's key and leave the other usable.
     */
    public static final String AUTH_TOKEN_KEY_ALIAS = "tokenKey";
    public static final String REFRESH_TOKEN_KEY_ALIAS = "refreshKey";

    public static String encryptAuthToken(String tokenToEncrypt, String keyAlias, String ivSPKey, SharedPreferences prefs) {
        Log.d("ENC UTILS", "Encrypting token");
        String tokenResult = null;

        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // An AndroidKeyStore instance must be loaded before use. It takes no stream or
            // password, hence null.
            keyStore.load(null);

            // getEntry returns null when nothing is stored under the alias. If the alias holds a
            // non-secret entry, the cast throws, and the catch turns that into null.
            KeyStore.SecretKeyEntry secretKeyEntry = (KeyStore.SecretKeyEntry) keyStore.getEntry(keyAlias, null);

            SecretKey secretKey;
            if (secretKeyEntry == null) {
                // encryption key does not exist, so generate a new encryption key
                secretKey = generateKey(keyAlias);
            } else {
                // encryption key exists, so we fetch the encryption key to encrypt the token details
                secretKey = secretKeyEntry.getSecretKey();
            }

            // generateKey returns null below API 23 or when it fails. In that case no IV is
            // written and the result is null.
            if (secretKey != null) {
                Cipher cipher = Cipher.getInstance(TRANSFORMATION);
                // No IV is given, so the cipher makes a random one. That IV must be saved, or the
                // ciphertext can never be decrypted.
                cipher.init(Cipher.ENCRYPT_MODE, secretKey);
                byte[] initVector = cipher.getIV();
                // The IV is stored before doFinal. If doFinal then throws, the old IV has already
                // been replaced.
                prefs.edit().putString(ivSPKey, Base64.encodeToString(initVector, Base64.DEFAULT)).apply();
                // Java's GCM appends the 128-bit authentication tag to the ciphertext, so the
                // Base64 string holds both.
                byte[] tokenDetailsCipherText = cipher.doFinal(tokenToEncrypt.getBytes(StandardCharsets.UTF_8));
                String encryptedTokenDetails = Base64.encodeToString(tokenDetailsCipherText, Base64.DEFAULT);

                tokenResult = encryptedTokenDetails;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return tokenResult;
    }

    public static String decryptAuthToken(String encryptedTokenDetails, String keyAlias, String ivSPKey, SharedPreferences prefs) {
        Log.d("ENC UTILS", "Decrypting token");
        String tokenResult = null;

        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);

            KeyStore.SecretKeyEntry secretKeyEntry = (KeyStore.SecretKeyEntry) keyStore.getEntry(keyAlias, null);
            // Unlike encryption, a missing alias is not handled here. getSecretKey on a null entry
            // throws, and the catch returns null.
            SecretKey secretKey = secretKeyEntry.getSecretKey();

            if (secretKey != null) {
                Cipher cipher = Cipher.getInstance(TRANSFORMATION);
                // If no IV is stored, the empty default decodes to an empty array, and decryption
                // then fails through the catch.
                byte[] iv = Base64.decode(prefs.getString(ivSPKey, ""), Base64.DEFAULT);
                // 128 is the tag length in bits. It must equal the tag length used at encryption
                // for doFinal to verify.
                GCMParameterSpec gcmParameterSpec = new GCMParameterSpec(128, iv);
                cipher.init(Cipher.DECRYPT_MODE, secretKey, gcmParameterSpec);
                // doFinal checks the GCM tag. A wrong key, a stale IV or altered ciphertext throws
                // instead of returning wrong plaintext.
                byte[] decryptedTokenDetailsBytes = cipher.doFinal(Base64.decode(encryptedTokenDetails, Base64.DEFAULT));
                String decryptedToken = new String(decryptedTokenDetailsBytes, StandardCharsets.UTF_8);

                tokenResult = decryptedToken;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return tokenResult;
    }

    /**
     * After deletion, the next encryptAuthToken with this alias generates a new key. Ciphertext
     * made with the old key can no longer be decrypted.
     */
    public static void deleteEncryptionKey(String keyAlias) {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            keyStore.deleteEntry(keyAlias);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects every alias in the app's AndroidKeyStore into a list.
     */
    private static ArrayList<String> getAllAliasesInTheKeystore() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        ArrayList<String> aliases = Collections.list(keyStore.aliases());
        return aliases;
    }

    /**
     * KeyGenParameterSpec exists only from API 23 (M), so older devices get null. The key is
     * limited to encrypt and decrypt in GCM mode with no padding.
     */
    private static SecretKey generateKey(String keyAlias) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                KeyGenerator keyGenerator = KeyGenerator.getInstance(
                        KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
                keyGenerator.init(new KeyGenParameterSpec.Builder(keyAlias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                        .build());

                // The keystore provider saves the key under the alias, so later getEntry calls
                // find it.
                return keyGenerator.generateKey();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
