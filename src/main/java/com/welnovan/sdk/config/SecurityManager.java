/*
 * Keeps the per-device 16-byte encryption key and derives from it the keys used for a
 * challenge-response handshake and for time sync with the device. createEncryptionKey makes and
 * stores the key, and getEncryptionKey loads it lazily from preferences. The master, slave and
 * time keys are each built once by encrypting a 16-byte block of key bytes, address bytes or
 * zeros. The button key depends on the random bytes of the latest master challenge, so
 * createMasterChallenge must run before button data can be decrypted or a master response
 * validated.
 */
package com.welnovan.sdk.config;

import android.bluetooth.BluetoothGattCharacteristic;

import com.welnovan.sdk.common.WelnovanController;
import com.welnovan.sdk.logging.BlkiLog;

import java.nio.ByteBuffer;
import java.util.Arrays;

class SecurityManager {
    private static final String PREF_SMARTKEY_ENCRYPTIONKEY = "PREF_SMARTKEY_ENCRYPTIONKEY";
    private static final int SMARTKEY_ENCRYPTIONKEY_LEN = 16;
    /**
     * Largest allowed gap, in seconds, between device time and phone time when a master challenge
     * response is validated.
     */
    private static final int TIMESYNC_TOLERANCE_SECONDS = 3;
    private final String mDeviceAddress;
    private final KeyChain mKeyChain;
    private byte[] mEncrytionKey = null;
    private byte[] mKMaster = null;
    private byte[] mKSlave = null;
    private byte[] mKTime = null;
    private byte[] mKButton = null;
    /**
     * -1 means unset; getEncryptedPairingKey returns null until setPairingKey stores another
     * value.
     */
    private int mPairingKey = -1;
    /**
     * Random bytes of the latest master challenge, needed both for the button key and for checking
     * the device's echo.
     */
    private byte[] mMasterRandomBytes = null;
    private String mPrefSmartKeyEncryptionKey;

    SecurityManager(String aDeviceAddress) throws Exception {
        mDeviceAddress = aDeviceAddress.replace(":", ""); // Don't use the : within the device address
        // Takes the key chain from the shared controller's config data manager; every encrypt and
        // decrypt in this class goes through it.
        mKeyChain = WelnovanController.getInstance().getConfigDataManager().getKeyChain();
        // Per-device preference name; for example, address AA:BB:CC:DD:EE:FF gives
        // PREF_SMARTKEY_ENCRYPTIONKEY.AABBCCDDEEFF.
        mPrefSmartKeyEncryptionKey = PREF_SMARTKEY_ENCRYPTIONKEY + "." + mDeviceAddress;
    }

    private byte[] decrypt(byte[] aCiphertext) {
        BlkiLog.debug("decrypt with encKey: enc=" + Util.dataToHexString(aCiphertext));
        return mKeyChain.decryptBytes(aCiphertext, getEncryptionKey());
    }

    private byte[] encrypt(final byte[] aPlaintext) {
        // the plaintext may contain key material, so it is not logged
        BlkiLog.debug("encrypt with encKey");
        return mKeyChain.encryptBytes(aPlaintext, getEncryptionKey());
    }

    private byte[] getEncryptionKey() {
        // Preferences are read only until a key is found, after which the cached value is
        // returned; the result is null while nothing is stored.
        if (mEncrytionKey == null) {
            String encKeyHex = mKeyChain.getPreferences().getString(mPrefSmartKeyEncryptionKey, null);
            if (encKeyHex != null) {
                // The stored hex is decrypted with the key chain's own key, then Arrays.copyOf
                // forces 16 bytes, cutting longer results and zero-padding shorter ones.
                mEncrytionKey = Arrays.copyOf(mKeyChain.decryptBytes(Util.stringToHexData(encKeyHex)), 16);
            }
        }

        return mEncrytionKey;
    }

    /**
     * Needs createMasterChallenge to have run first; each new challenge clears the cached value so
     * it is rebuilt from the new random bytes.
     */
    private byte[] getKButton() {
        if (mMasterRandomBytes == null) {
            BlkiLog.error("getKButton: master random bytes are not set");
            return null;
        }
        if (mKButton == null) {
            byte[] rawData = new byte[16];
            ByteBuffer buffer = ByteBuffer.wrap(rawData);
            buffer.put(mMasterRandomBytes);
            buffer.put(Util.fillByteArrayWithZeroBytes(null, 4));
            mKButton = encrypt(buffer.array());
        }
        return mKButton;
    }

    private byte[] getKMaster() {
        // Each derived key needs the stored encryption key, so the master, slave and time keys all
        // return null until one exists.
        if (getEncryptionKey() == null) {
            BlkiLog.error("getKMaster: encryptionKey is not valid");
            return null;
        }
        if (mKMaster == null) {
            byte[] rawData = new byte[16];
            ByteBuffer buffer = ByteBuffer.wrap(rawData);
            // Address bytes come first here and last in kSlave, so the two keys differ; the ten
            // key bytes leave room for six address bytes, and more would make put throw
            // BufferOverflowException.
            buffer.put(Util.stringToHexData(mDeviceAddress));
            buffer.put(Arrays.copyOfRange(getEncryptionKey(), 0, 10));
            mKMaster = encrypt(buffer.array());
        }
        return mKMaster;
    }

    private byte[] getKSlave() {
        if (getEncryptionKey() == null) {
            BlkiLog.error("getKSlave: encryptionKey is not valid");
            return null;
        }
        if (mKSlave == null) {
            byte[] rawData = new byte[16];
            ByteBuffer buffer = ByteBuffer.wrap(rawData);
            buffer.put(Arrays.copyOfRange(getEncryptionKey(), 0, 10));
            buffer.put(Util.stringToHexData(mDeviceAddress));
            mKSlave = encrypt(buffer.array());
        }
        return mKSlave;
    }

    private byte[] getKTime() {
        if (getEncryptionKey() == null) {
            BlkiLog.error("getKTime: encryptionKey is not valid");
            return null;
        }
        if (mKTime == null) {
            byte[] rawData = new byte[16];
            ByteBuffer buffer = ByteBuffer.wrap(rawData);
            // Ten zero bytes followed by the address, so kTime depends only on the address and the
            // encryption key used to encrypt it.
            buffer.put(Util.fillByteArrayWithZeroBytes(null, 10));
            buffer.put(Util.stringToHexData(mDeviceAddress));
            mKTime = encrypt(buffer.array());
        }
        return mKTime;
    }

    /**
     * Replaces the cached key and stores it encrypted; cached derived keys are cleared here.
     */
    byte[] createEncryptionKey() {
        mEncrytionKey = Util.getRandomBytes(SMARTKEY_ENCRYPTIONKEY_LEN);
        // The derived keys were built from the old key, so they must be rebuilt on their next use.
        mKMaster = null;
        mKSlave = null;
        mKTime = null;
        mKButton = null;

        // Stored encrypted under the key chain's own key and hex-encoded; commit writes
        // synchronously before returning.
        byte[] encryptedEncKey = mKeyChain.encryptBytes(mEncrytionKey);

        mKeyChain.getPreferences().edit().
                putString(mPrefSmartKeyEncryptionKey, Util.dataToHexString(encryptedEncKey)).commit();

        return mEncrytionKey;
    }

    byte[] createMasterChallenge() {
        if (getKMaster() == null) {
            BlkiLog.error("createMasterChallenge: kMaster is not valid");
            return null;
        }
        mMasterRandomBytes = Util.getRandomBytes(12);
        mKButton = null;

        byte[] rawData = new byte[16];
        ByteBuffer buffer = ByteBuffer.wrap(rawData);
        // Layout is four zero bytes then the twelve random bytes, encrypted with kMaster;
        // validateMasterChallengeResponse expects those bytes back at offsets 4 to 16, with a time
        // in the first four.
        buffer.put(Util.fillByteArrayWithZeroBytes(null, 4));
        buffer.put(mMasterRandomBytes);

        BlkiLog.debug("createMasterChallenge: random bytes" + Util.dataToHexString(mMasterRandomBytes));

        return encrypt(buffer.array(), getKMaster());
    }

    byte[] getEncryptedPairingKey() {
        if (mPairingKey == -1) {
            BlkiLog.error("getEncryptedPairingKey: pairingkey is not set");
            return null;
        }
        byte[] rawData = new byte[16];
        ByteBuffer buffer = ByteBuffer.wrap(rawData);
        buffer.put(Util.fillByteArrayWithZeroBytes(null, 12));
        // Twelve zero bytes then the key as a four-byte unsigned value; since -1 is the unset
        // marker, a pairing key of -1 cannot be sent.
        buffer.put(Util.intToHexByteArray(BluetoothGattCharacteristic.FORMAT_UINT32, mPairingKey));
        return encrypt(buffer.array());
    }

    byte[] getPlainButtonData(byte[] aButtonNotificationData) {

        if (getKButton() == null) {
            BlkiLog.error("getPlainButtonData: kButton is not valid");
            return null;
        }
        // Works only after createMasterChallenge, because kButton is built from that challenge's
        // random bytes.
        return decrypt(aButtonNotificationData, getKButton());
    }

    byte[] getSlaveChallengeResponse(byte[] aSlaveChallenge) {

        if (getKMaster() == null) {
            BlkiLog.error("getSlaveChallengeResponse: kMaster is not valid");
            return null;
        }
        if (getKSlave() == null) {
            BlkiLog.error("validateSlaveChallenge: kSlave is not valid");
            return null;
        }
        // The device's challenge arrives encrypted under kSlave; the reply goes out under kMaster.
        byte[] plainSlaveChallenge = decrypt(aSlaveChallenge, getKSlave());

        if (plainSlaveChallenge == null) {
            BlkiLog.error("getSlaveChallengeResponse: slave challenge cannot be decrypted");
            return null;
        }
        BlkiLog.debug("getSlaveChallengeResponse: decrypt challenge: " + Util.dataToHexString(aSlaveChallenge)
                + " => " + Util.dataToHexString(plainSlaveChallenge));

        // A valid plain challenge starts with four zero bytes and carries twelve bytes that are
        // not all zero; anything else is rejected with null.
        if (!Util.isZeroByteArray(Arrays.copyOfRange(plainSlaveChallenge, 0, 4))) {
            BlkiLog.error("getSlaveChallengeResponse: invalid challenge format");
            return null;
        }
        if (Util.isZeroByteArray(Arrays.copyOfRange(plainSlaveChallenge, 4, 16))) {
            BlkiLog.error("getSlaveChallengeResponse: invalid challenge format");
            return null;
        }

        byte[] rawData = new byte[16];
        ByteBuffer buffer = ByteBuffer.wrap(rawData);
        // The reply block holds the current UTC seconds as four bytes, then the device's twelve
        // bytes echoed back.
        buffer.put(Util.intToHexByteArray(BluetoothGattCharacteristic.FORMAT_UINT32, (int) Util.getUTCSeconds()));
        buffer.put(Arrays.copyOfRange(plainSlaveChallenge, 4, 16));

        return encrypt(buffer.array(), getKMaster());
    }

    byte[] getTimeSyncData() {

        if (getKTime() == null) {
            BlkiLog.error("getTimeSyncData: kTime is not valid");
            return null;
        }

        byte[] rawData = new byte[16];
        ByteBuffer buffer = ByteBuffer.wrap(rawData);
        // Current UTC seconds go in the first four bytes and twelve zero bytes after them,
        // encrypted with kTime.
        buffer.put(Util.intToHexByteArray(BluetoothGattCharacteristic.FORMAT_UINT32, (int) Util.getUTCSeconds()));
        buffer.put(Util.fillByteArrayWithZeroBytes(null, 12));

        return encrypt(buffer.array(), getKTime());
    }

    boolean prepareAuthenticationKeys() {
        // Short-circuits in order, so a true result also means the master, slave and time keys are
        // built and cached; the button key is left out because it needs a challenge first.
        return getEncryptionKey() != null && getKMaster() != null &&
                getKSlave() != null && getKTime() != null;
    }

    void resetKeys() {
        // Removes only the stored preference; the in-memory key and derived keys of this instance
        // are not cleared.
        mKeyChain.getPreferences().edit().remove(mPrefSmartKeyEncryptionKey).commit();
    }

    void setPairingKey(int aPairingKey) {
        mPairingKey = aPairingKey;
    }

    boolean validateMasterChallengeResponse(byte[] aMasterChallengeResponse) {
        if (mMasterRandomBytes == null) {
            BlkiLog.error("validateMasterChallengeResponse: master random bytes are not set");
            return false;
        }
        if (getKSlave() == null) {
            BlkiLog.error("validateMasterChallengeResponse: kSlave is not valid");
            return false;
        }
        byte[] plainMasterChallengeResponse = decrypt(aMasterChallengeResponse, getKSlave());

        if (plainMasterChallengeResponse == null) {
            BlkiLog.error("validateMasterChallengeResponse: slave response cannot be decrypted");
            return false;
        }
        BlkiLog.debug("validateMasterChallengeResponse: encrypted response: " + Util.dataToHexString(aMasterChallengeResponse));

        // Bytes 4 to 16 of the decrypted reply must echo the random bytes of the latest challenge
        // exactly.
        if (!Arrays.equals(mMasterRandomBytes,
                Arrays.copyOfRange(plainMasterChallengeResponse, 4, 16))) {
            BlkiLog.error("validateMasterChallengeResponse: invalid random bytes");
            return false;
        }
        int slaveTime = Util.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, Arrays.copyOfRange(plainMasterChallengeResponse, 0, 4));
        // For example, device time 1000 and phone time 1004 give a diff of 4, above the tolerance
        // of 3, so validation fails; 1003 would pass.
        int diff = Math.abs(slaveTime - (int) Util.getUTCSeconds());

        if (diff > TIMESYNC_TOLERANCE_SECONDS) {
            BlkiLog.error("validateMasterChallengeResponse: time sync is not valid");
            return false;
        }

        return true;
    }

    /**
     * These overloads take an explicit key and serve the derived keys; the one-argument forms use
     * the encryption key.
     */
    private byte[] decrypt(byte[] aCiphertext, byte[] aKey) {
        BlkiLog.debug("decrypt with defined Key: enc=" + Util.dataToHexString(aCiphertext));
        return mKeyChain.decryptBytes(aCiphertext, aKey);
    }

    private byte[] encrypt(byte[] aPlaintext, byte[] aKey) {
        BlkiLog.debug("encrypt with defined key: plain=" + Util.dataToHexString(aPlaintext));
        return mKeyChain.encryptBytes(aPlaintext, aKey);
    }
}
