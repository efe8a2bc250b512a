package com.welnovan.sdk.config;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Robolectric's GATT shadow playing a beacon: plain characteristics answer reads from {@link #values},
 * the settings characteristics answer each BPP request (command | read/write bits, data) with a
 * notification (command | bits, result, data), keep written settings and run the secure connect
 * handshake against {@link #accessKey}. Callbacks arrive on the main looper, as from the stack.
 */
@Implements(BluetoothGatt.class)
public class BeaconGatt extends ShadowBluetoothGatt {
    static final Map<UUID, byte[]> values = new HashMap<>();
    static final Map<String, byte[]> settings = new HashMap<>();
    static String accessKey;
    static final byte[] CHALLENGE = {1, 2, 3, 4, 5, 6, 7, 8, (byte) 0xAA, (byte) 0xBB, (byte) 0xCC, (byte) 0xDD, (byte) 0xEE, (byte) 0xFF};
    private static byte[] hashPart1;

    @RealObject private BluetoothGatt gatt;

    static UUID uuid(String prefix) {
        return AbstractProfile.newUUIDByPrefix(prefix);
    }

    /** The beacon's services: settings, device info, battery, SmartKey commands, OAD. */
    void addServices() {
        service("0000b000", "0000b001", "0000b002", "0000b003");
        service("0000180a", "00002a26", "00002a27");
        service("0000180f", "00002a19");
        service("0000ef00", "0000ef01");
        service(OadProfile.UUID_SERVICE, OadProfile.UUID_OAD_IMAGE_IDENTIFY_UUID, OadProfile.UUID_OAD_IMAGE_BLOCK_UUID,
                OadProfile.UUID_OAD_CONTROL_UUID);
        byte[] allCommands = {0, 0, -1, -1, -1, -1};
        for (String set : new String[]{"0000b001", "0000b002", "0000b003", "0000ef01"}) {
            values.putIfAbsent(uuid(set), allCommands);
        }
    }

    private void service(String uuid, String... characteristics) {
        UUID[] uuids = new UUID[characteristics.length];
        for (int i = 0; i < uuids.length; i++) uuids[i] = uuid(characteristics[i]);
        service(uuid(uuid), uuids);
    }

    private void service(UUID uuid, UUID... characteristics) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID c : characteristics) {
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(c,
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            characteristic.addDescriptor(new BluetoothGattDescriptor(uuid("00002902"), BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(characteristic);
            allowCharacteristicNotification(characteristic);
        }
        addDiscoverableService(service);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    @Implementation
    protected boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        characteristic.setValue(values.get(characteristic.getUuid()));
        post(() -> getGattCallback().onCharacteristicRead(gatt, characteristic, BluetoothGatt.GATT_SUCCESS));
        return true;
    }

    @Implementation
    protected boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
        post(() -> getGattCallback().onDescriptorWrite(gatt, descriptor, BluetoothGatt.GATT_SUCCESS));
        return true;
    }

    @Implementation
    protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        byte[] request = characteristic.getValue();
        byte[] reply = answer(characteristic.getUuid(), request);
        // OAD blocks are answered on the control characteristic
        BluetoothGattCharacteristic replyOn = characteristic.getUuid().equals(OadProfile.UUID_OAD_IMAGE_BLOCK_UUID)
                ? characteristic.getService().getCharacteristic(OadProfile.UUID_OAD_CONTROL_UUID) : characteristic;
        post(() -> {
            getGattCallback().onCharacteristicWrite(gatt, characteristic, BluetoothGatt.GATT_SUCCESS);
            if (reply != null) {
                replyOn.setValue(reply);
                getGattCallback().onCharacteristicChanged(gatt, replyOn);
            }
        });
        return true;
    }

    /** OAD: image length from the identify header, blocks received, then activation. */
    static final ByteArrayOutputStream image = new ByteArrayOutputStream();
    static boolean activated;
    private static long imageLength;

    private static byte[] oad(String prefix, byte[] request) {
        switch (prefix) {
            case "f000ffc1":
                imageLength = ByteBuffer.wrap(request, 14, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
                image.reset();
                return new byte[]{0};
            case "f000ffc2":
                image.write(request, 4, request.length - 4);
                int next = ByteBuffer.wrap(request, 0, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() + 1;
                return image.size() >= imageLength ? new byte[]{0x12, 14, 0, 0, 0, 0}
                        : new byte[]{0x12, 0, (byte) next, (byte) (next >> 8), 0, 0};
            default:
                switch (request[0]) {
                    case 1: return new byte[]{1, 20, 0}; // block size 20: 4 bytes index, 16 bytes data
                    case 3: return new byte[]{0x12, 0, 0, 0, 0, 0};
                    case 4: activated = true; return new byte[]{4, 0};
                    default: return null;
                }
        }
    }

    /** A BPP or OAD reply, or null for a characteristic that answers none. */
    byte[] answer(UUID characteristic, byte[] request) {
        String prefix = characteristic.toString().substring(0, 8);
        if (prefix.startsWith("f000ffc")) {
            return oad(prefix, request);
        }
        if (!prefix.startsWith("0000b00") && !prefix.equals("0000ef01")) {
            values.put(characteristic, request);
            return null;
        }
        int command = request[0] & 0x3F;
        boolean read = (request[0] & 0xC0) == 0;
        String key = prefix + "-" + String.format("%02x", command);
        byte[] data = Arrays.copyOfRange(request, 1, request.length);
        byte status = 0;
        if (key.equals("0000b002-09")) {
            if (read) {
                // without an access key the beacon has no secure connect: flags "no bypass needed" + MAC
                data = accessKey != null ? CHALLENGE : new byte[]{2, (byte) 0xAA, (byte) 0xBB, (byte) 0xCC, (byte) 0xDD, (byte) 0xEE, (byte) 0xFF};
            } else if (data[0] == 1) {
                hashPart1 = Arrays.copyOfRange(data, 1, 11);
            } else if (data[0] == 2) {
                byte[] expected = sha1(hex(CHALLENGE) + accessKey);
                boolean ok = Arrays.equals(hashPart1, Arrays.copyOfRange(expected, 0, 10))
                        && Arrays.equals(Arrays.copyOfRange(data, 1, 11), Arrays.copyOfRange(expected, 10, 20));
                status = ok ? 0 : (byte) 0x65; // BPPAuthenticationError
            }
        } else if (read) {
            data = settings.getOrDefault(key, new byte[]{0});
        } else {
            settings.put(key, data.length > 1 && data[0] == 1 ? Arrays.copyOfRange(data, 1, data.length) : data);
        }
        byte[] reply = new byte[data.length + 2];
        reply[0] = request[0];
        reply[1] = status;
        System.arraycopy(data, 0, reply, 2, data.length);
        return reply;
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02X", b));
        return sb.toString();
    }

    private static byte[] sha1(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        try {
            return MessageDigest.getInstance("SHA-1").digest(bytes);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
