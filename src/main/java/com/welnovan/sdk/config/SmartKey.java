/*
 * Drives a Bluetooth key device's command set. Public methods queue read or write requests through
 * the inherited doRequest, and the onValue* callbacks route each completed request by its group
 * name to a handler that parses the bytes or reports through onResponse. Authentication is a chain
 * of requests that share the ACTION_SMARTKEY_AUTHENTICATE queue group: read the mode, do a time
 * sync for secure mode, then read challenges and write responses, with doAuthentication starting
 * each step from the callback of the step before. Secure mode is written in two steps, encryption
 * key and then encrypted pairing key. A lazily created SecurityManager holds the keys that
 * authentication, secure-mode writes and button decoding share.
 */
package com.welnovan.sdk.config;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import com.welnovan.sdk.common.WelnovanType;
import com.welnovan.sdk.logging.BlkiLog;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

/**
 * Adds the key command set, mode handling and authentication to the base device class; isTypeValid
 * accepts only the SMART_KEY type.
 */
public final class SmartKey extends Welnovan {

	/**
	 * Internal marker that doAuthentication returns when it has queued another request, so the
	 * outcome arrives in a later callback instead of now.
	 */
	private static final byte STATUS_WAIT_FOR_RESPONSE = -2;

	// Public modes
	public static final int SETTING_MODE_OFF = 0;
	/**
	 * Mode values 0 to 4 are what getModeFromData returns for the five accepted three-byte
	 * patterns, and what getResponseMode stores in the key mode item.
	 */
	public static final int SETTING_MODE_CONVENIENCE = 1;
	public static final int SETTING_MODE_PAIRING = 2;
	public static final int SETTING_MODE_SECURE_PREPARED = 3;
	public static final int SETTING_MODE_SECURE = 4;
	public static final int SETTING_MODE_ERROR = -1; // error reading mode data

    // command set id
    private static final String ACTION_COMMANDSET_SMARTKEY = SmartKeyProfile.UUID_SMARTKEY_COMMANDS_PREFIX;

	// Action for non encrypted mode settings
	private static final String ACTION_SMARTKEY_SET_COMMON = ACTION_COMMANDSET_SMARTKEY + "-" + SmartKeyProfile.COMMAND_COMMON;
	/**
	 * Action names join the command-set prefix, a command code and an optional sub-command with
	 * dashes, e.g. convenience mode is 0000ef01-01-01 and reset is 0000ef01-01-ff; the write
	 * callbacks match only on prefix and command code.
	 */
	static final String ACTION_SMARTKEY_SET_CONVENIENCE_MODE = ACTION_SMARTKEY_SET_COMMON + "-01";
	static final String ACTION_SMARTKEY_RESET_MODE = ACTION_SMARTKEY_SET_COMMON + "-ff";
	static final String ACTION_SMARTKEY_GET_MODE = ACTION_COMMANDSET_SMARTKEY + "-" + SmartKeyProfile.COMMAND_CONFIGURATION_STATE;
	static final String ACTION_SMARTKEY_SET_PAIRING_MODE = ACTION_COMMANDSET_SMARTKEY + "-" + SmartKeyProfile.COMMAND_PAIRING_KEY;

	// Actions for secure settings
	private static final String ACTION_SMARTKEY_SET_TIME_SYNC = ACTION_COMMANDSET_SMARTKEY + "-" + SmartKeyProfile.COMMAND_TIME_SYNCHRONIZATION;
	/**
	 * Also the queue group name for every authentication request, which lets onReadMode tell that
	 * a mode read belongs to authentication.
	 */
	static final String ACTION_SMARTKEY_AUTHENTICATE = ACTION_COMMANDSET_SMARTKEY + "-" + SmartKeyProfile.COMMAND_AUTHENTICATION;
	/**
	 * Also the queue group for both secure-mode write steps.
	 */
	static final String ACTION_SMARTKEY_SET_SECURE_MODE = ACTION_COMMANDSET_SMARTKEY + "-" + SmartKeyProfile.COMMAND_ENCRYPTION_KEY;
	private static final String ACTION_SMARTKEY_SET_ENCRYPTED_PAIRING_KEY = ACTION_COMMANDSET_SMARTKEY + "-" + SmartKeyProfile.COMMAND_ENCRYPTED_PAIRING_KEY;
	
	// Action for keys
	static final String ACTION_SMARTKEY_SET_BUTTON = ACTION_COMMANDSET_SMARTKEY + "-" + SmartKeyProfile.COMMAND_BUTTON;

	// common commands for non encrypted settings
	private static final String SETTING_SMARTKEY_COMMON_CONVENIENCE_MODE = "01";
	/**
	 * Lower-case hex forms of the written byte that onWriteCommon matches to tell convenience mode
	 * (1) from reset (255).
	 */
	private static final String SETTING_SMARTKEY_COMMON_RESET = "ff";

	/**
	 * Created on first use by getSecurityManager for the device's address; it stays null if
	 * construction throws, so each later call tries again.
	 */
	private SecurityManager mSecurityManager;

	SmartKey(Context context, BluetoothDevice bluetoothDevice) {
		super(context, bluetoothDevice);
	}

	/**
	 * Runs one step of the authentication state machine and returns either a final result code or
	 * STATUS_WAIT_FOR_RESPONSE. A null input starts the chain with a mode read. Otherwise the
	 * first byte selects the step: 0xFF carries the mode or marks a finished time sync, 0x00 a
	 * pairing-mode challenge, and 0x01, 0x03 and 0x05 the secure-mode challenge exchange. Only the
	 * initial mode read gets the listener.
	 */
	private byte doAuthentication(byte[] bppData, ResponseListener responseListener) {
		// Any path that neither queues a request nor succeeds ends with this error code.
		byte status = WelnovanProfileProtocol.BPPResultCodes.BPPAuthenticationError.getResultcode();

		if (bppData == null) {
			BlkiLog.debug("doAuthentication: bppData=null => get mode");
			// The mode read is queued under the authentication group, so onReadMode hands its
			// result back here as {0xFF, mode}.
			doRequest(ACTION_SMARTKEY_GET_MODE, null, RequestQueueItem.RQIType.READ_BPP, ACTION_SMARTKEY_AUTHENTICATE, responseListener);
			status = STATUS_WAIT_FOR_RESPONSE;
		} else {
			BlkiLog.debug("doAuthentication: bppData=" + Util.dataToHexString(bppData));
			byte command = bppData[0];
			// Masking with 0xFF lets the signed byte -1 match case 0xFF.
			switch (command & 0xFF) {
				// A two-byte {0xFF, mode} comes from onReadMode and a one-byte {0xFF} from
				// onWriteTimeSync. Secure mode (4) writes time sync data first, any other two-byte
				// mode except pairing (2) is an error, and pairing mode or the one-byte form reads
				// the challenge. E.g. {-1, 4} queues a time sync, whose write callback then passes
				// {-1} to read the challenge.
				case 0xFF: {

					// mode is known (or time sync done): continue depending on the mode
					if (bppData.length == 2 && bppData[1] == SETTING_MODE_SECURE) {

						// do time sync before the secure mode challenge
						SecurityManager securityManager = getSecurityManager();
						if (securityManager != null) {
							byte[] timeSyncData = securityManager.getTimeSyncData();
							if (timeSyncData != null) {
								BlkiLog.debug("doAuthentication: do time sync");
								// No listener is passed; the write's completion goes to
								// onWriteTimeSync, which re-enters this method with {0xFF}.
								doRequest(ACTION_SMARTKEY_SET_TIME_SYNC, timeSyncData, RequestQueueItem.RQIType.WRITE_BPP, ACTION_SMARTKEY_AUTHENTICATE);
								status = STATUS_WAIT_FOR_RESPONSE;
							} else {
								BlkiLog.error("doAuthentication: creating time sync data failed");
							}
						} else {
							BlkiLog.error("doAuthentication: security Manager not valid for secure mode");
						}
					} else if (bppData.length == 2 && bppData[1] != SETTING_MODE_PAIRING) {
						BlkiLog.error("doAuthentication: mode not supported for authentication: " + bppData[1]);
					} else {
						BlkiLog.debug("doAuthentication: bppData=0xFF => get challenge");
						doRequest(ACTION_SMARTKEY_AUTHENTICATE, null, RequestQueueItem.RQIType.READ_BPP, ACTION_SMARTKEY_AUTHENTICATE);
						status = STATUS_WAIT_FOR_RESPONSE;
					}
					break;
				}
				// Pairing mode expects 17 bytes, command 0 followed by sixteen zero bytes;
				// anything else keeps the initial error code.
				case 0x00: {

					// pairing mode: device answers with a zero challenge
					if (bppData.length == 17 && Util.isZeroByteArray(Arrays.copyOfRange(bppData, 1, 17))) {
						BlkiLog.debug("doAuthentication: Authentication for Pairing Mode successful!");
						status = WelnovanProfileProtocol.BPPResultCodes.BPPSuccess.getResultcode();
					} else {
						BlkiLog.error("doAuthentication: wrong challenge value => Authentication for Pairing Mode failed!");
					}
					break;
				}
				default: {

					// secure mode steps
					SecurityManager securityManager = getSecurityManager();
					// Keys must be ready before any secure-mode step; if they are not, the
					// authentication error is returned.
					if (!securityManager.prepareAuthenticationKeys()) {
						BlkiLog.error("doAuthentication: security Manager keys not valid for secure mode");
						break;
					}
					// Odd command bytes come from the device, and the replies use the next even
					// code, 2 after 1 and 4 after 3.
					switch (command) {
						case 0x01: {

							// answer the slave challenge
							if (bppData.length == 17) {
								// The 16 bytes after the command are the device challenge. The
								// reply is command 2 plus the key returned here in a 17-byte
								// buffer, so a key longer than 16 bytes makes put throw
								// BufferOverflowException and a shorter one leaves trailing zeros.
								byte[] authKey = securityManager.getSlaveChallengeResponse(Arrays.copyOfRange(bppData, 1, 17));
								if (authKey != null) {
									ByteBuffer writeBuffer = ByteBuffer.wrap(new byte[17]);
									writeBuffer.put((byte) 2); // command
									writeBuffer.put(authKey);

									BlkiLog.debug("doAuthentication: send slave challenge response");
									doRequest(ACTION_SMARTKEY_AUTHENTICATE, writeBuffer.array(), RequestQueueItem.RQIType.WRITE_BPP, ACTION_SMARTKEY_AUTHENTICATE);

									status = STATUS_WAIT_FOR_RESPONSE;
								} else {
									BlkiLog.error("doAuthentication: creating slave challenge response failed");
								}
							} else {
								BlkiLog.error("doAuthentication: wrong challenge length => Authentication for Pairing Mode failed!");
							}
							break;
						}
						case 0x03: {

							// send the master challenge
							byte[] chToSend = securityManager.createMasterChallenge();
							// The master challenge goes out as command 4 plus its bytes; the
							// device's answer is handled under case 0x05.
							if (chToSend != null) {
								ByteBuffer writeBuffer = ByteBuffer.wrap(new byte[17]);
								writeBuffer.put((byte) 4); // command
								writeBuffer.put(chToSend);

								BlkiLog.debug("doAuthentication: send master challenge");
								doRequest(ACTION_SMARTKEY_AUTHENTICATE, writeBuffer.array(), RequestQueueItem.RQIType.WRITE_BPP, ACTION_SMARTKEY_AUTHENTICATE);

								status = STATUS_WAIT_FOR_RESPONSE;
							} else {
								BlkiLog.error("doAuthentication: creating master challenge failed");
							}
							break;
						}
						// Success needs exactly 17 bytes and a response that the security manager
						// accepts for the challenge it created under 0x03.
						case 0x05: {

							// validate the response to the master challenge
							if (bppData.length == 17 && securityManager.validateMasterChallengeResponse(Arrays.copyOfRange(bppData, 1, 17))) {
								BlkiLog.debug("doAuthentication: Authentication for Secure Mode successful!");
								status = WelnovanProfileProtocol.BPPResultCodes.BPPSuccess.getResultcode();
							} else {
								BlkiLog.error("doAuthentication: Authentication response for master challenge not valid!");
							}
							break;
						}
						default: {
							// Any other command byte, including the even reply codes, is reported
							// as an out-of-order step.
							status = WelnovanProfileProtocol.BPPResultCodes.BPPAuthenticationOrderError.getResultcode();
						}
					}
					break;
				}
			}
		}
		return status;
	}

	/**
	 * Decodes the three configuration-state bytes as flags, e.g. {0,1,1} gives SECURE (4) and
	 * {0,0,1} gives SECURE_PREPARED (3); null, a length other than 3, or any other pattern gives
	 * SETTING_MODE_ERROR.
	 */
	private int getModeFromData(byte[] data) {
		if (data != null) {
			BlkiLog.debug("getModeFromData: data=" + Util.dataToHexString(data));
			if (data.length == 3) {
				if ((data[0] == 0) && (data[1] == 0) && (data[2] == 0)) {
					return SETTING_MODE_OFF;
				} else if ((data[0] == 1) && (data[1] == 0) && (data[2] == 0)) {
					return SETTING_MODE_CONVENIENCE;
				} else if ((data[0] == 0) && (data[1] == 1) && (data[2] == 0)) {
					return SETTING_MODE_PAIRING;
				} else if ((data[0] == 0) && (data[1] == 0) && (data[2] == 1)) {
					return SETTING_MODE_SECURE_PREPARED;
				} else if ((data[0] == 0) && (data[1] == 1) && (data[2] == 1)) {
					return SETTING_MODE_SECURE;
				} else {
					BlkiLog.error("getModeFromData: invalid config state data");
				}
			} else {
				BlkiLog.error("getModeFromData: data has invalid length: must be 3 but is " + data.length);
			}
		}
		return SETTING_MODE_ERROR;
	}

	/**
	 * For a write response (isNewValue) the bytes are the key number as UINT8, stored in the
	 * shared key button item. For reads and notifications the pressed state comes from one byte,
	 * or from 16 bytes that count as plain when bytes 0 to 14 are all zero and are otherwise
	 * decrypted by the security manager, whose output must have zeros in bytes 12 to 14. A last
	 * byte of 1 means pressed.
	 */
	private WelnovanDataItem<?> getResponseButton(boolean isNewValue, byte[] value) throws ResponseException {
		try {
			BlkiLog.debug("getResponseButton: data=" + Util.dataToHexString(value));
			Boolean buttonPressed = null;
			if (isNewValue) {
				int keyNo = Util.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, value);
				WelnovanDataItem<Integer> keyButton = getWelnovanData().getKeyButton();
				keyButton.setDeviceValue(keyNo, false);
				return keyButton;
			} else {
				if (value.length == 1) {
					buttonPressed = (value[0] == 1);
				} else if (value.length == 16) {
					boolean plainTextMessage = Util.isZeroByteArray(Arrays.copyOfRange(value, 0, 15));
					if (plainTextMessage) {
						buttonPressed = (value[15] == 1);
					} else {
						if (getSecurityManager() != null) {
							byte[] plainData = getSecurityManager().getPlainButtonData(value);
							BlkiLog.debug("onReadButton: plainData=" + Util.dataToHexString(plainData));
							if (plainData != null && Util.isZeroByteArray(Arrays.copyOfRange(plainData, 12, 15))) {
								buttonPressed = (plainData[15] == 1);
							} else {
								BlkiLog.error("onReadButton: data has invalid format");
							}
						} else {
							BlkiLog.error("onReadButton: security manager is not valid");
						}
					}
				}  else {
					BlkiLog.error("onReadButton: data has invalid length: must be 1 or 16 but is " + value.length);
				}

				if (buttonPressed != null) {
					// The pressed state goes into a new item, not into the shared device data, and
					// is marked as a new value.
					WelnovanDataItem<Boolean> keyButtonPressed = new WelnovanDataItem<>(null, Boolean.class);
					keyButtonPressed.setDeviceValue(buttonPressed, true);
					return keyButtonPressed;
				}
			}
		} catch (Exception ex) {
			// Any exception thrown while parsing is only logged; the method then throws
			// InvalidDataFormatOrRange, as it does for every case that yields no item.
			BlkiLog.error( ex.toString());
		}
		throw new ResponseException(ResponseStatus.InvalidDataFormatOrRange);
	}

	/**
	 * Stores a decoded mode in the shared key mode item, or throws InvalidDataFormatOrRange when
	 * the bytes do not decode.
	 */
	private WelnovanDataItem<?> getResponseMode(boolean isNewValue, byte[] value) throws ResponseException {
		BlkiLog.debug("getResponseMode: data=" + Util.dataToHexString(value));
		int mode = getModeFromData(value);
		if (mode != SETTING_MODE_ERROR) {
			WelnovanDataItem<Integer> keyMode = getWelnovanData().getKeyMode();
			keyMode.setDeviceValue(mode, isNewValue);
			return keyMode;
		}
		throw new ResponseException(ResponseStatus.InvalidDataFormatOrRange);
	}

	/**
	 * Returns null for as long as construction keeps failing.
	 */
	private SecurityManager getSecurityManager() {
		if (mSecurityManager == null) {
			try {
				mSecurityManager = new SecurityManager(mBluetoothDeviceAddress);
			} catch (Exception e) {
				BlkiLog.error("getSecurityManager.error: " + e.getMessage());
			}
		}
		return mSecurityManager;
	}

	/**
	 * Continues authentication with data read or notified from the device. A failed status or null
	 * data ends the chain with that status; otherwise doAuthentication runs the next step, and
	 * only a final code is reported as SmartKeyInitiateAuthentication.
	 */
	private void onReadAuthentication(byte[] data, byte status) {
		BlkiLog.debug("onReadAuthentication: status=" + status);
		if (data != null && status == WelnovanProfileProtocol.BPPResultCodes.BPPSuccess.getResultcode()) {
			BlkiLog.debug("onReadAuthentication: data=" + Util.dataToHexString(data));
			status = doAuthentication(data, null);
			// Clearing the low bit maps both -2 and -1 to -2, so either value counts as still
			// waiting: (-1 & ~1) == -2.
			if ((status & ~1) == STATUS_WAIT_FOR_RESPONSE) {
				return;
			}
		}
		BlkiLog.debug("onReadAuthentication: authentication finished with status: " + status);
		onResponse(WelnovanAction.SmartKeyInitiateAuthentication, null, status);
	}

	private void onReadMode(byte[] data, byte status) {
		BlkiLog.debug("onReadSmartKeyMode: status=" + status);

		// While the authentication group is active, the mode read is a step of that chain, so it
		// is wrapped as {0xFF, mode} instead of being reported; bytes that do not decode pass -1
		// as the mode, which doAuthentication rejects.
		if (mActiveQueueGroup != null && mActiveQueueGroup.equals(ACTION_SMARTKEY_AUTHENTICATE)) {
			// pass through the mode info for authentication
			onReadAuthentication(new byte[]{-1, (byte)getModeFromData(data)}, status);
		} else {
			onResponse(WelnovanAction.SmartKeyReadMode, data, status);
		}
	}

	/**
	 * A successful authentication write reports nothing, and the chain goes on when the device's
	 * next authentication data is read or notified. A failed write ends it with that status.
	 */
	private void onWriteAuthentication(byte status) {
		if (status == WelnovanProfileProtocol.BPPResultCodes.BPPSuccess.getResultcode()) {
			return;
		}
		BlkiLog.debug("onWriteAuthentication: authentication finished with error status: " + status);
		onResponse(WelnovanAction.SmartKeyInitiateAuthentication, null, status);
	}

	/**
	 * Writes to the common command share one group, so the written byte as lower-case hex decides
	 * which action to report; e.g. resetMode writes 255, seen here as "ff". Null data and other
	 * values are only logged and nothing is reported.
	 */
	private void onWriteCommon(byte[] data, byte status) {
		BlkiLog.debug("onWriteCommon: status=" + status);
		if (data != null) {
            String command = Util.dataToHexString(data).toLowerCase();
            BlkiLog.debug("onWriteCommon: command=" + command);
			String action = null;
			switch (command) {
				case SETTING_SMARTKEY_COMMON_CONVENIENCE_MODE: {
					action = ACTION_SMARTKEY_SET_CONVENIENCE_MODE;
					break;
				}
				case SETTING_SMARTKEY_COMMON_RESET: {
					action = ACTION_SMARTKEY_RESET_MODE;
					break;
				}
				default: {
					BlkiLog.error("onWriteCommon: invalid command");
				}
			}
			if (action != null) {
				onWriteNonEncryptedMode(action, status);
			}
		} else {
			BlkiLog.error("onWriteCommon: data=null => invalid common command");
		}
	}

	/**
	 * Second and last secure-mode step; its status is the final result for
	 * SmartKeyWriteModeSecure.
	 */
	private void onWriteEncryptedPairingKey(byte status) {
		BlkiLog.debug("onWriteEncryptedPairingKey: status=" + status);
		onResponse(WelnovanAction.SmartKeyWriteModeSecure, null, status);
	}

	/**
	 * Once the encryption key is written with status 0, queues the encrypted pairing key under the
	 * same secure-mode group, and that write completes in onWriteEncryptedPairingKey. A failed
	 * write, or no security manager (reported as WriteNotAvailable), ends the secure-mode write
	 * with an error.
	 */
	private void onWriteEncryptionKey(byte status) {
		if (status == 0) {
			if (getSecurityManager() != null) {
				byte[] encryptedPairingKey = getSecurityManager().getEncryptedPairingKey();
				BlkiLog.debug("onWriteEncryptionKey: encryptedPairingKey=" + (encryptedPairingKey == null ? "null" : Util.dataToHexString(encryptedPairingKey)));
				doRequest(ACTION_SMARTKEY_SET_ENCRYPTED_PAIRING_KEY, encryptedPairingKey, RequestQueueItem.RQIType.WRITE_BPP, ACTION_SMARTKEY_SET_SECURE_MODE);
				return;
			} else {
				status = ResponseStatus.WriteNotAvailable.getStatus();
			}
		}
		onResponseError(WelnovanAction.SmartKeyWriteModeSecure, status);
	}

	/**
	 * A successful non-encrypted mode write clears stored keys, but only on a security manager
	 * that already exists; the action name is mapped back to a WelnovanAction for the report.
	 */
	private void onWriteNonEncryptedMode(String action, byte status) {
		if (status == 0 && mSecurityManager != null) {
			mSecurityManager.resetKeys();
		}
		onResponse(WelnovanAction.from(true, action), null, status);
	}

	/**
	 * Time sync is a step of secure-mode authentication; the one-byte {0xFF} makes
	 * doAuthentication read the challenge next.
	 */
	private void onWriteTimeSync(byte status) {
		onReadAuthentication(new byte[] { -1 }, status);
	}

	/**
	 * Button notifications are parsed like reads, so they take the pressed-state path, decryption
	 * included.
	 */
	@Override
	protected WelnovanDataItem<?> getNotification(WelnovanAction welnovanAction, byte[] data) throws ResponseException {
		switch (welnovanAction) {
			case SmartKeyReadButton: {
				return getResponseButton(false, data);
			}
			default: {
				return super.getNotification(welnovanAction, data);
			}
		}
	}

	/**
	 * Write actions count as new values, so a button write parses the key number while a button
	 * read parses the pressed state.
	 */
	@Override
	protected WelnovanDataItem<?> getResponse(WelnovanAction welnovanAction, byte[] data) throws ResponseException {
		BlkiLog.debug("getResponse: " + welnovanAction.toString());
		boolean isNewValue = welnovanAction.isWriteAction();

		switch (welnovanAction) {
			case SmartKeyReadButton:
			case SmartKeyWriteButton: {
				return getResponseButton(isNewValue, data);
			}
			case SmartKeyReadMode: {
				return getResponseMode(isNewValue, data);
			}
			default: {
				return super.getResponse(welnovanAction, data);
			}
		}
	}

	/**
	 * Extends the base profile list with the key profile.
	 */
	@Override
	protected List<AbstractProfile> getSupportedProfiles() {
		List<AbstractProfile> profiles = super.getSupportedProfiles();
		profiles.add(new SmartKeyProfile());
		return profiles;
	}

	/**
	 * Starts with a mode read; the result reaches the listener once the callback chain ends.
	 */
	public void initiateAuthentication(ResponseListener responseListener) {
		BlkiLog.debug("initiateAuthentication");
		doAuthentication(null, responseListener);
	}

	@Override
	protected boolean isTypeValid() {
		return getType().equals(WelnovanType.SMART_KEY);
	}

	/**
	 * The KEY command set is added before the base handling runs.
	 */
	@Override
	void onConnectionEstablished() {
		BlkiLog.debug("onConnectionEstablished");
		mCommandSetsToRegister.add(CommandSet.CommandSetType.KEY);
		super.onConnectionEstablished();
	}

	/**
	 * Authentication data can arrive by notification as well as by read, and both go to
	 * onReadAuthentication.
	 */
	@Override
	protected void onValueNotify(String queueGroupName, byte[] data, byte status) {
		BlkiLog.debug("SmartKey.onValueNotify: " + queueGroupName);
		switch (queueGroupName) {
			case SmartKeyProfile.UUID_SMARTKEY_COMMANDS_PREFIX + "-" + SmartKeyProfile.COMMAND_AUTHENTICATION: {
				onReadAuthentication(data, status);
				break;
			}
			case SmartKeyProfile.UUID_SMARTKEY_COMMANDS_PREFIX + "-" + SmartKeyProfile.COMMAND_BUTTON: {
				onResponse(WelnovanAction.SmartKeyReadButton, data, status, true, false);
				break;
			}
			default: {
				super.onValueNotify(queueGroupName, data, status);
			}
		}
	}

	/**
	 * A read of the bare command-set prefix is the command-set read started by readCommandSet.
	 */
	@Override
	protected void onValueRead(String queueGroupName, byte[] data, byte status) {
		BlkiLog.debug("SmartKey.onValueRead: " + queueGroupName);
		switch (queueGroupName) {
			case SmartKeyProfile.UUID_SMARTKEY_COMMANDS_PREFIX + "-" + SmartKeyProfile.COMMAND_AUTHENTICATION: {
				onReadAuthentication(data, status);
				break;
			}
			case SmartKeyProfile.UUID_SMARTKEY_COMMANDS_PREFIX + "-" + SmartKeyProfile.COMMAND_CONFIGURATION_STATE: {
				onReadMode(data, status);
				break;
			}
			case SmartKeyProfile.UUID_SMARTKEY_COMMANDS_PREFIX: {
				onReadCommandSet(CommandSet.CommandSetType.KEY, data, status);
				break;
			}
			default: {
				super.onValueRead(queueGroupName, data, status);
			}
		}
	}

	/**
	 * Matching uses prefix and command code only, so the convenience-mode and reset writes both
	 * arrive as the common command and are told apart in onWriteCommon.
	 */
	@Override
	protected void onValueWrite(String intentName, byte[] data, byte status) {
		BlkiLog.debug("SmartKey.onValueWrite: " + intentName);
		switch (intentName) {
			case SmartKeyProfile.UUID_SMARTKEY_COMMANDS_PREFIX + "-" + SmartKeyProfile.COMMAND_AUTHENTICATION: {
				onWriteAuthentication(status);
				break;
			}
			case SmartKeyProfile.UUID_SMARTKEY_COMMANDS_PREFIX + "-" + SmartKeyProfile.COMMAND_COMMON: {
				onWriteCommon(data, status);
				break;
			}
			case SmartKeyProfile.UUID_SMARTKEY_COMMANDS_PREFIX + "-" + SmartKeyProfile.COMMAND_ENCRYPTED_PAIRING_KEY: {
				onWriteEncryptedPairingKey(status);
				break;
			}
			case SmartKeyProfile.UUID_SMARTKEY_COMMANDS_PREFIX + "-" + SmartKeyProfile.COMMAND_ENCRYPTION_KEY: {
				onWriteEncryptionKey(status);
				break;
			}
			case SmartKeyProfile.UUID_SMARTKEY_COMMANDS_PREFIX + "-" + SmartKeyProfile.COMMAND_PAIRING_KEY: {
				onWriteNonEncryptedMode(ACTION_SMARTKEY_SET_PAIRING_MODE, status);
				break;
			}
			case SmartKeyProfile.UUID_SMARTKEY_COMMANDS_PREFIX + "-" + SmartKeyProfile.COMMAND_TIME_SYNCHRONIZATION: {
				onWriteTimeSync(status);
				break;
			}
			default: {
				super.onValueWrite(intentName, data, status);
			}
		}
	}

	/**
	 * Reads the button characteristic, and getResponseButton parses the result as a pressed state.
	 */
	public void readButton(ResponseListener responseListener) {
		BlkiLog.debug("readButton");
		doRequest(ACTION_SMARTKEY_SET_BUTTON, null, RequestQueueItem.RQIType.READ_BPP, responseListener);
	}

	/**
	 * KEY reads use the key command-set prefix; other types go to the base.
	 */
	@Override
	void readCommandSet(CommandSet.CommandSetType commandSetType) {
		switch (commandSetType) {
			case KEY: {
				readCommandSet(ACTION_COMMANDSET_SMARTKEY);
				break;
			}
			default: {
				super.readCommandSet(commandSetType);
			}
		}
	}

	/**
	 * Read the mode of a SmartKey device.
	 * @param responseListener listener to handle the result, can be null
	 */
	public void readMode(ResponseListener responseListener) {
		BlkiLog.debug("readMode");
		doRequest(ACTION_SMARTKEY_GET_MODE, null, RequestQueueItem.RQIType.READ_BPP, responseListener);
	}

	/**
	 * Reset the mode of a SmartKey device.
	 * @param responseListener listener to handle the result, can be null
	 */
	public void resetMode(ResponseListener responseListener) {
		BlkiLog.debug("resetMode");
		// Writes 255 as one byte, which onWriteCommon recognises as "ff".
		doRequest(ACTION_SMARTKEY_RESET_MODE, Util.intToHexByteArray(BluetoothGattCharacteristic.FORMAT_UINT8, 255), RequestQueueItem.RQIType.WRITE_BPP, responseListener);
	}

	/**
	 * The key number is sent as one unsigned byte.
	 */
	public void writeButton(int keyNo, ResponseListener responseListener) {
		BlkiLog.debug("writeButton");
		doRequest(ACTION_SMARTKEY_SET_BUTTON, Util.intToHexByteArray(BluetoothGattCharacteristic.FORMAT_UINT8, keyNo), RequestQueueItem.RQIType.WRITE_BPP, responseListener);
	}

	/**
	 * Write convenience mode for Smart Key
	 * @param responseListener listener to handle the result, can be null
	 */
	public void writeModeConvenience(ResponseListener responseListener) {
		BlkiLog.debug("writeModeConvenience");
		// Writes one byte 1, which onWriteCommon recognises as "01".
		doRequest(ACTION_SMARTKEY_SET_CONVENIENCE_MODE, Util.intToHexByteArray(BluetoothGattCharacteristic.FORMAT_UINT8, 1), RequestQueueItem.RQIType.WRITE_BPP, responseListener);
	}

	/**
	 * Write pairing mode for Smart Key
	 * @param pairingKey Integer value of the setting mode pairing key
	 * @param responseListener listener to handle the result, can be null
	 */
	public void writeModePairing (int pairingKey, ResponseListener responseListener) {
		BlkiLog.debug("writeModePairing");
		// The pairing key goes out as a four-byte UINT32.
		doRequest(ACTION_SMARTKEY_SET_PAIRING_MODE, Util.intToHexByteArray(BluetoothGattCharacteristic.FORMAT_UINT32, pairingKey), RequestQueueItem.RQIType.WRITE_BPP, responseListener);
	}

	/**
	 * Write secure mode for Smart Key in two steps:
	 *  1. write the encryption key
	 *  2. write the encrypted pairing key
	 * @param pairingKey Integer value of the setting mode pairing key
	 * @param responseListener listener to handle the result, can be null
	 */
	public void writeModeSecure (int pairingKey, ResponseListener responseListener) {
		// The pairing key is stored in the security manager before the first write, and the second
		// step in onWriteEncryptionKey takes the encrypted pairing key from the same manager. With
		// no manager the request fails at once with BPPWriteNotAvailable.
		if (getSecurityManager() != null) {
			byte[] encryptionKey = getSecurityManager().createEncryptionKey();
			getSecurityManager().setPairingKey(pairingKey);
			doRequest(ACTION_SMARTKEY_SET_SECURE_MODE, encryptionKey, RequestQueueItem.RQIType.WRITE_BPP, ACTION_SMARTKEY_SET_SECURE_MODE, responseListener);
		} else {
			broadcastResponseError(ACTION_SMARTKEY_SET_SECURE_MODE, WelnovanProfileProtocol.BPPResultCodes.BPPWriteNotAvailable, RequestQueueItem.RQIType.WRITE_BPP, responseListener);
		}
	}
}
