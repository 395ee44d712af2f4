/*
 * Checks that EncryptionUtils turns a token into a different string stored with the given
 * preferences and gets the same token back with the same key alias and IV name. Once the key is
 * deleted, it gives null instead.
 */
package com.renlemex.renlemex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import keystore.AndroidKeyStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EncryptionUtilsTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        AndroidKeyStoreProvider.install();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("test", Context.MODE_PRIVATE);
    }

    @Test
    public void tokenRoundTripsThroughPreferencesAndIsLostWithItsKey() {
        String encrypted = EncryptionUtils.encryptAuthToken("token-123", "tokenKey", "_encryptionIv", prefs);
        assertNotEquals("token-123", encrypted);
        assertEquals("token-123", EncryptionUtils.decryptAuthToken(encrypted, "tokenKey", "_encryptionIv", prefs));

        EncryptionUtils.deleteEncryptionKey("tokenKey");
        // After deleteEncryptionKey the same ciphertext no longer decrypts, and null is returned
        // rather than an exception.
        assertNull(EncryptionUtils.decryptAuthToken(encrypted, "tokenKey", "_encryptionIv", prefs));
    }
}
