package com.yc.wanjia.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * Stands in for the blood-pressure cuff, a BLE device with service FFF0 and characteristic FFF6
 * (write, notify, CCCD 2902). It plays the device through Robolectric's Bluetooth shadows: it
 * answers the LE scan, accepts each GATT connection the app opens to its address, takes every
 * command frame the app writes ({@code BE B0 LEN CMD payload CRC}) and answers, on the main looper,
 * with the frames the cuff sends ({@code D0 C2 LEN16 KIND payload CRC}, in notifications of at
 * most 20 bytes), each encoded from the values it holds, with CRC-8/MAXIM. Long writes (the 41-
 * and 185-byte schedule frames) reach it whole, as the stack reassembles prepared writes.
 */
public class CuffStandIn {
    private static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID FFF6 = UUID.fromString("0000fff6-0000-1000-8000-00805f9b34fb");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** Time between two notifications, and between a command and its answer. */
    private static final long GAP_MS = 60;
    /** Time between two progress frames of a measurement; three of them come before the result. */
    private static final long PROGRESS_MS = 1000;
    private static final Object MEASURING = new Object();

    public final String name;
    public final String mac;
    public final int rssi;
    /** Stored readings of user 1: year, month, day, hour, minute, second, SYS, DIA, HR, flag. */
    public final List<int[]> readings = new ArrayList<>();
    /** Steps by days back from today (0 = today .. 6): steps, distance in 0.1 km, kcal; null = none. */
    public final int[][] steps = new int[7][];
    public int battery = 6;
    public int version = 1;
    /** What the next measurement yields: SYS, DIA, HR, flag. */
    public int[] measurement = {120, 80, 72, 0};
    /** The schedule the cuff holds, from the last A5 frame: hour, minute, enabled per slot. */
    public int[] schedule = new int[0];
    /** Per command byte: how many of the next such commands get lost on the way (no answer). */
    public final int[] ignore = new int[256];
    /** Per command byte: how many of the next answers to it go out with a broken CRC. */
    public final int[] garble = new int[256];
    /** Every command frame the cuff took, in order. */
    public final List<byte[]> taken = new ArrayList<>();
    public int connections;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothManager manager;
    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic fff6;
    private boolean notifying;
    private boolean measuring;
    private long due;

    public CuffStandIn(String name, String mac, int rssi) {
        this.name = name;
        this.mac = mac;
        this.rssi = rssi;
        Context context = RuntimeEnvironment.getApplication();
        manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager.getAdapter();
        device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    public void addReading(int year, int month, int day, int hour, int minute, int sys, int dia, int hr) {
        readings.add(new int[]{year - 2000, month, day, hour, minute, 0, sys, dia, hr, 0});
    }

    /** One advertisement, heard by every LE scan running: flags, complete name, service FFF0. */
    public void advertise() {
        byte[] n = name.getBytes();
        byte[] record = new byte[n.length + 9];
        System.arraycopy(new byte[]{2, 0x01, 0x06, (byte) (n.length + 1), 0x09}, 0, record, 0, 5);
        System.arraycopy(n, 0, record, 5, n.length);
        System.arraycopy(new byte[]{3, 0x03, (byte) 0xF0, (byte) 0xFF}, 0, record, n.length + 5, 4);
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            callback.onLeScan(device, rssi, record);
        }
    }

    /** The link is lost (out of range): the app hears a disconnect with status 8, link timeout. */
    public void dropLink() {
        final BluetoothGatt lost = gatt;
        final BluetoothGattCallback to = app;
        gatt = null;
        stopMeasuring();
        link(false);
        handler.post(() -> to.onConnectionStateChange(lost, 8, BluetoothProfile.STATE_DISCONNECTED));
    }

    public int taken(int command) {
        int count = 0;
        for (byte[] f : taken) {
            count += f.length > 3 && (f[3] & 0xFF) == command ? 1 : 0;
        }
        return count;
    }

    private void accept(BluetoothGatt g) {
        ShadowBluetoothGatt shadow = Shadow.extract(g);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(FFF6,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        c.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(c);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(c);
        final BluetoothGattCallback appCallback = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                link(newState == BluetoothProfile.STATE_CONNECTED);
                appCallback.onConnectionStateChange(gatt, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                appCallback.onServicesDiscovered(gatt, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor d, int status) {
                notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                appCallback.onDescriptorWrite(gatt, d, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic ch, int status) {
                appCallback.onCharacteristicWrite(gatt, ch, status);
                take(shadow.getLatestWrittenBytes().clone());
            }
        });
        link(false); // a new client: the phone closed the one before
        gatt = g;
        app = appCallback;
        fff6 = c;
        notifying = false;
        connections++;
        // The link comes up once connectGatt has returned, as the stack reports it.
        handler.post(() -> shadow.notifyConnection(mac));
    }

    /** The phone's Bluetooth lists the cuff among its GATT links while the link is up. */
    private void link(boolean up) {
        ShadowBluetoothManager.reset();
        if (up) {
            shadowOf(manager).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);
        }
    }

    private void take(byte[] f) {
        taken.add(f);
        int cmd = f.length > 3 ? f[3] & 0xFF : 0;
        if (ignore[cmd] > 0) {
            ignore[cmd]--;
            return;
        }
        boolean whole = f.length >= 5 && (f[0] & 0xFF) == 0xBE && (f[1] & 0xFF) == 0xB0
                && (f[2] & 0xFF) == f.length - 4 && f[f.length - 1] == crc(f);
        List<byte[]> out = new ArrayList<>();
        if (!whole) {
            cmd = -1;
        }
        switch (cmd) {
            case 0xB0: // wake: refused while measuring
                out.add(measuring ? null : ack());
                break;
            case 0xA4: // time
                out.add(ack());
                break;
            case 0xA8: {
                int[] p = new int[7];
                p[0] = version;
                String[] parts = mac.split(":");
                for (int i = 0; i < 6; i++) {
                    p[i + 1] = Integer.parseInt(parts[i], 16);
                }
                out.add(frame(0xAF, p));
                break;
            }
            case 0xA7:
                out.add(frame(0xAE, measuring ? 1 : 0, battery));
                break;
            case 0xA1:
                out.add(frame(0xAA, Math.min(readings.size(), 255), 0));
                break;
            case 0xA3: {
                int n = Math.min(f[5] & 0xFF, readings.size());
                int[] p = new int[10 * n];
                for (int i = 0; i < n; i++) {
                    System.arraycopy(readings.get(i), 0, p, 10 * i, 10);
                }
                out.add(frame(0xAC, p));
                break;
            }
            case 0xA6:
                for (int seq = 0; seq < 7; seq++) {
                    int back = 6 - seq;
                    Calendar day = Calendar.getInstance();
                    day.add(Calendar.DATE, -back);
                    int[] s = steps[back] == null ? new int[3] : steps[back];
                    out.add(frame(0xAD, seq, day.get(Calendar.YEAR) - 2000, day.get(Calendar.MONTH) + 1,
                            day.get(Calendar.DATE), s[0] >> 8, s[0], s[1] >>> 24, s[1] >> 16, s[1] >> 8, s[1],
                            s[2] >>> 24, s[2] >> 16, s[2] >> 8, s[2]));
                }
                break;
            case 0xA5:
                schedule = new int[f.length - 5];
                for (int i = 0; i < schedule.length; i++) {
                    schedule[i] = f[4 + i] & 0xFF;
                }
                out.add(ack());
                break;
            case 0xC0: // start: refused while measuring
                out.add(measuring ? null : ack());
                if (!measuring) {
                    measure();
                }
                break;
            case 0xC1: // stop: refused when nothing is measured
                out.add(measuring ? ack() : null);
                stopMeasuring();
                break;
            default: // unknown command or a broken frame
                out.add(null);
        }
        for (byte[] frame : out) {
            if (frame != null && garble[cmd] > 0) {
                garble[cmd]--;
                frame[frame.length - 1] ^= 0x5A;
            }
            send(frame == null ? new byte[]{(byte) 0xFF} : frame);
        }
    }

    private void measure() {
        measuring = true;
        final int[] m = measurement.clone();
        for (int i = 1; i <= 3; i++) {
            int pressure = (m[0] + 30) * i / 3;
            handler.postAtTime(() -> send(frame(0xCB, pressure >> 8, pressure, 0)), MEASURING,
                    SystemClock.uptimeMillis() + i * PROGRESS_MS);
        }
        handler.postAtTime(() -> {
            measuring = false;
            send(frame(0xCC, m[0], m[1], m[2], m[3]));
        }, MEASURING, SystemClock.uptimeMillis() + 4 * PROGRESS_MS);
    }

    private void stopMeasuring() {
        measuring = false;
        handler.removeCallbacksAndMessages(MEASURING);
    }

    /** Queues a frame as notifications of at most 20 bytes, GAP_MS apart, after any queued before. */
    private void send(byte[] frame) {
        final BluetoothGatt to = gatt;
        due = Math.max(due, SystemClock.uptimeMillis());
        for (int at = 0; at < frame.length; at += 20) {
            final byte[] chunk = Arrays.copyOfRange(frame, at, Math.min(frame.length, at + 20));
            due += GAP_MS;
            handler.postAtTime(() -> {
                ShadowBluetoothGatt shadow = to == null ? null : Shadow.extract(to);
                if (to == gatt && notifying && !shadow.isClosed()) {
                    fff6.setValue(chunk);
                    app.onCharacteristicChanged(to, fff6, chunk);
                }
            }, due);
        }
    }

    private static byte[] ack() {
        return frame(0x00, 0x00);
    }

    private static byte[] frame(int kind, int... payload) {
        byte[] f = new byte[payload.length + 6];
        f[0] = (byte) 0xD0;
        f[1] = (byte) 0xC2;
        f[2] = (byte) ((payload.length + 1) >> 8);
        f[3] = (byte) (payload.length + 1);
        f[4] = (byte) kind;
        for (int i = 0; i < payload.length; i++) {
            f[5 + i] = (byte) payload[i];
        }
        f[f.length - 1] = crc(f);
        return f;
    }

    /** CRC-8/MAXIM over every byte but the last. */
    private static byte crc(byte[] f) {
        int c = 0;
        for (int i = 0; i < f.length - 1; i++) {
            c ^= f[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                c = (c & 1) != 0 ? (c >>> 1) ^ 0x8C : c >>> 1;
            }
        }
        return (byte) c;
    }
}
