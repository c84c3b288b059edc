/*
 * Builds command frames to send to a blood-pressure band and turns its reply frames into info
 * objects. getBpProtocolKey, getBpProtocolKey2 and getBpAlarmKey return bytes to send. Most come
 * from fixed hex keys converted by GBUtils, while the timed-test and time-sync frames are built
 * byte by byte and closed with a CRCUtils checksum. The get...Info methods read a reply whose
 * bytes 2–3 hold a big-endian data length, and they read its fields only when the array is exactly
 * that length plus 5. One shared instance holds mutable keys: getBpHistoryCountInfo rewrites the
 * history-sync key, so it has to run before that key is requested if the sync is to carry the
 * reported count.
 */
package com.yc.wanjia.bpprotocol;

import android.util.Log;

import com.yc.wanjia.utils.GBUtils;
import com.yc.wanjia.utils.GlobalVariable;
import com.yc.wanjia.utils.SPUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * 血压手环相关的工具类
 */
public class BpProtocolUtils {
    private static final String TAG = "BpProtocolUtils";
    private static final boolean DEBUG = true;
    /**
     * Created lazily by the first getInstance call; the mutable key fields live in this one shared
     * object.
     */
    private static BpProtocolUtils instance = null;

    public static BpProtocolUtils getInstance() {
        if (instance == null) {
            instance = new BpProtocolUtils();
        }
        return instance;
    }

    /**
     * 血压命令唤醒指令
     */
    private final String BP_BLE_WAKE_KEY = "BEB001B0CE";
    /**
     * 开始测量血压
     */
    private final String BP_BLE_START_TEST_BP_KEY = "BEB001C036";
    /**
     * 停止测量血压
     */
    private final String BP_BLE_STOP_TEST_BP_KEY = "BEB001C168";
    /**
     * 血压测量获取血压历史数据条数指令
     */
    private final String BP_BLE_GET_BP_HISTORY_COUNT_KEY = "BEB001A10D";
    /**
     * 同步血压历史数据指令
     */
    private String BP_BLE_SYNC_BP_HISTORY_DATA_KEY = "BEB003A301053A";
    /**
     * 同步步数历史数据
     */
    private final String BP_BLE_SYNC_STEP_HISTORY_DATA_KEY = "BEB001A68E";
    /**
     * 设置定时检测时间
     */
    private String BP_BLE_SET_TIMED_TEST_BP_KEY = "BEB00DA5092B000932000A01000A080008";
    /**
     * 手环电量和状态读取
     */
    private final String BP_BLE_STATUS_BATTERY_KEY = "BEB001A7D0";
    /**
     * 手环版本号和MAC地址读取
     */
    private final String BP_BLE_VERSION_MAC_KEY = "BEB001A891";
    /**
     * 手环时间同步
     */
    private String BP_BLE_TIME_KEY = "BEB007A4150201101E1A35";
    /**
     * LIGHT_BLE测量
     */
    private String LIGHT_BLE_TEST_KEY = "BEB002C50000020105";

    /**
     * Codes passed to getBpProtocolKey, each selecting one key or built frame.
     */
    public static final int BP_BLE_WAKE_TYPE = 0;
    public static final int BP_BLE_START_TEST_BP_TYPE = 1;
    public static final int BP_BLE_STOP_TEST_BP_TYPE = 2;
    public static final int BP_BLE_GET_BP_HISTORY_COUNT_TYPE = 3;
    public static final int BP_BLE_SYNC_BP_HISTORY_DATA_TYPE = 4;
    public static final int BP_BLE_SYNC_STEP_HISTORY_DATA_TYPE = 5;
    public static final int BP_BLE_SET_TIMED_TEST_BP_TYPE = 6;
    public static final int BP_BLE_STATUS_BATTERY_TYPE = 7;
    public static final int BP_BLE_VERSION_MAC_TYPE = 8;
    public static final int BP_BLE_TIME_TYPE = 9;
    public static final int LIGHT_BLE_TEST_TYPE = 101; //LIGHT手环测量

    /**
     * Slot IDs 1–12 for timed tests; BpTimedTestInfo starts with the first.
     */
    public static final int BP_TIMED_TEST_TIME_ID_1 = 1;
    public static final int BP_TIMED_TEST_TIME_ID_2 = 2;
    public static final int BP_TIMED_TEST_TIME_ID_3 = 3;
    public static final int BP_TIMED_TEST_TIME_ID_4 = 4;
    public static final int BP_TIMED_TEST_TIME_ID_5 = 5;
    public static final int BP_TIMED_TEST_TIME_ID_6 = 6;
    public static final int BP_TIMED_TEST_TIME_ID_7 = 7;
    public static final int BP_TIMED_TEST_TIME_ID_8 = 8;
    public static final int BP_TIMED_TEST_TIME_ID_9 = 9;
    public static final int BP_TIMED_TEST_TIME_ID_10 = 10;
    public static final int BP_TIMED_TEST_TIME_ID_11 = 11;
    public static final int BP_TIMED_TEST_TIME_ID_12 = 12;

    /**
     * 根据不同的类型获取不同的指令
     */
    public byte[] getBpProtocolKey(int protocolType) {
        // Starts as the wake key and the switch has no default, so an unknown protocolType sends
        // the wake command.
        String bpKey = BP_BLE_WAKE_KEY;
        switch (protocolType) {
            case BP_BLE_WAKE_TYPE://唤醒指令
                bpKey = BP_BLE_WAKE_KEY;
                break;
            case BP_BLE_START_TEST_BP_TYPE://开始测量血压
                bpKey = BP_BLE_START_TEST_BP_KEY;
                break;
            case BP_BLE_STOP_TEST_BP_TYPE://停止测量血压
                bpKey = BP_BLE_STOP_TEST_BP_KEY;
                break;
            case BP_BLE_GET_BP_HISTORY_COUNT_TYPE://血压测量获取血压历史数据条数指令
                bpKey = BP_BLE_GET_BP_HISTORY_COUNT_KEY;
                break;
            case BP_BLE_SYNC_BP_HISTORY_DATA_TYPE://同步血压历史数据指令
                bpKey = BP_BLE_SYNC_BP_HISTORY_DATA_KEY;
                break;
            case BP_BLE_SYNC_STEP_HISTORY_DATA_TYPE: //同步步数历史数据
                bpKey = BP_BLE_SYNC_STEP_HISTORY_DATA_KEY;
                break;
            case BP_BLE_SET_TIMED_TEST_BP_TYPE://设置定时检测时间
                Log.e("TAG", "设置测量血压闹钟222");
                // 185 bytes: 4 header bytes, 60 three-byte slots, 1 checksum byte.
                byte[] keybyte = new byte[60 * 3 + 4 + 1];
                keybyte[0] = (byte) 0xBE;
                keybyte[1] = (byte) 0xB0;
                // Byte 2 is 0xB5 = 181, the count of bytes from index 3 up to the checksum (1 + 60
                // × 3).
                keybyte[2] = (byte) 0xB5;
                keybyte[3] = (byte) 0xA5;
                // Each entry is split on ":" and slot i gets hour, minute and a flag of 1, e.g.
                // "07:30" at index 0 fills bytes 4–6 with 7, 30, 1; an entry without a colon
                // leaves its slot at zero.
                ArrayList<String> list = GlobalVariable.TIMING_TEST_TIME;
                for (int i = 0; i < list.size(); i++) {
                    String timestr = list.get(i);
                    String[] times = timestr.split(":");
                    if (times != null && times.length > 1) {
                        keybyte[4 + i * 3] = (byte) Integer.parseInt(times[0]);
                        keybyte[4 + i * 3 + 1] = (byte) Integer.parseInt(times[1]);
                        keybyte[4 + i * 3 + 2] = (byte) 0x01;
                    }
                }
                // Zeroes the slots after the list; a new array already holds zeros, so this only
                // restates the empty tail.
                for (int i = 0; i < 60 - list.size(); i++) {
                    keybyte[4 + (i + list.size()) * 3] = (byte) 0x00;
                    keybyte[4 + (i + list.size()) * 3 + 1] = (byte) 0x00;
                    keybyte[4 + (i + list.size()) * 3 + 2] = (byte) 0x00;
                }
                // The checksum is computed over the whole frame while index 184 is still 0, then
                // stored there.
                keybyte[184] = CRCUtils.calcCrc8ContainsCrc(keybyte);
                // Saves the hex form in the shared field and returns the raw bytes directly,
                // bypassing the hex conversion at the end.
                BP_BLE_SET_TIMED_TEST_BP_KEY = GBUtils.getInstance().bytes2HexString(keybyte);
                return keybyte;
            case BP_BLE_STATUS_BATTERY_TYPE://手环电量和状态读取
                bpKey = BP_BLE_STATUS_BATTERY_KEY;
                break;
            case BP_BLE_VERSION_MAC_TYPE://手环版本号和MAC地址读取
                bpKey = BP_BLE_VERSION_MAC_KEY;
                break;
            case BP_BLE_TIME_TYPE://手环时间同步
                Calendar cal = Calendar.getInstance();
                int year = cal.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, so 1 is added to send 1–12.
                int month = cal.get(Calendar.MONTH) + 1;
                int day = cal.get(Calendar.DATE);
                int hour = cal.get(Calendar.HOUR_OF_DAY);
                int minute = cal.get(Calendar.MINUTE);
                int second = cal.get(Calendar.SECOND);
                String yearStr = String.valueOf(year);
                // Byte 2 is 7 = 1 + six time fields; the frame is 3 + 8 = 11 bytes with the
                // checksum at index 10.
                int lenInfoLen = 3 + 5;
                byte[] cmdTime = new byte[3 + lenInfoLen];
                cmdTime[0] = (byte) 0xBE;
                cmdTime[1] = (byte) 0xB0;
                cmdTime[2] = (byte) 0x07;
                cmdTime[3] = (byte) 0xA4;
                // Keeps the last two digits of the year: characters 2–3 of its four-digit string.
                cmdTime[4] = (byte) (Integer.parseInt(yearStr.substring(2, 4)) & 0xFF);
                cmdTime[5] = (byte) (month & 0xFF);
                cmdTime[6] = (byte) (day & 0xFF);
                cmdTime[7] = (byte) (hour & 0xFF);
                cmdTime[8] = (byte) (minute & 0xFF);
                cmdTime[9] = (byte) (second & 0xFF);
                cmdTime[10] = CRCUtils.calcCrc8ContainsCrc(cmdTime);
                // Stored in the shared field, then converted back by the common return path, which
                // yields the same 11 bytes.
                BP_BLE_TIME_KEY = GBUtils.getInstance().bytes2HexString(cmdTime);
                bpKey = BP_BLE_TIME_KEY;
                break;
            case LIGHT_BLE_TEST_TYPE://LIGHT手环血压测量
                // The same nine bytes as LIGHT_BLE_TEST_KEY, returned directly.
                return new byte[]{(byte) 0xBE, (byte) 0xB0, (byte) 0x02, (byte) 0xC5, (byte) 0x00, (byte) 0x00, (byte) 0x02, (byte) 0x01, (byte) 0x05};

        }
        Log.e("TAG", "getBpProtocolKey: " + bpKey);
        return GBUtils.getInstance().hexStringToBytes(bpKey);
    }

    /**
     * Builds the timed-test frame from GlobalVariable.TIMING_TEST_TIME in two layouts: isW8 gives
     * 60 slots (185 bytes), otherwise 12 slots (41 bytes). isClose writes flag 0 instead of 1 in
     * every filled slot, which keeps the times but switches them off. The hex form is saved into
     * the shared timed-test key.
     */
    public byte[] getBpAlarmKey(boolean isW8, boolean isClose) {
        byte[] keybyte;
        if (isW8) {
            keybyte = new byte[60 * 3 + 4 + 1];
            keybyte[0] = (byte) 0xBE;
            keybyte[1] = (byte) 0xB0;
            keybyte[2] = (byte) 0xB5;
            keybyte[3] = (byte) 0xA5;
            ArrayList<String> list = GlobalVariable.TIMING_TEST_TIME;
            // Reads at most 60 entries; any beyond that are ignored.
            int max = list.size() > 60 ? 60 : list.size();
            for (int i = 0; i < max; i++) {
                String timestr = list.get(i);
                String[] times = timestr.split(":");
                if (times != null && times.length > 1) {
                    keybyte[4 + i * 3] = (byte) Integer.parseInt(times[0]);
                    keybyte[4 + i * 3 + 1] = (byte) Integer.parseInt(times[1]);
                    keybyte[4 + i * 3 + 2] = (byte) (isClose ? 0x00 : 0x01);
                }
            }
            // With more than 60 entries the bound is negative and this loop does nothing.
            for (int i = 0; i < 60 - list.size(); i++) {
                keybyte[4 + (i + list.size()) * 3] = (byte) 0x00;
                keybyte[4 + (i + list.size()) * 3 + 1] = (byte) 0x00;
                keybyte[4 + (i + list.size()) * 3 + 2] = (byte) 0x00;
            }
            keybyte[184] = CRCUtils.calcCrc8ContainsCrc(keybyte);
        } else {
            // 41 bytes; byte 2 is 0x25 = 37 = 1 + 12 × 3.
            keybyte = new byte[12 * 3 + 4 + 1];
            keybyte[0] = (byte) 0xBE;
            keybyte[1] = (byte) 0xB0;
            keybyte[2] = (byte) 0x25;
            keybyte[3] = (byte) 0xA5;
            ArrayList<String> list = GlobalVariable.TIMING_TEST_TIME;
            int max = list.size() > 12 ? 12 : list.size();
            for (int i = 0; i < max; i++) {
                String timestr = list.get(i);
                String[] times = timestr.split(":");
                if (times != null && times.length > 1) {
                    keybyte[4 + i * 3] = (byte) Integer.parseInt(times[0]);
                    keybyte[4 + i * 3 + 1] = (byte) Integer.parseInt(times[1]);
                    keybyte[4 + i * 3 + 2] = (byte) (isClose ? 0x00 : 0x01);
                }
            }
            for (int i = 0; i < 12 - list.size(); i++) {
                keybyte[4 + (i + list.size()) * 3] = (byte) 0x00;
                keybyte[4 + (i + list.size()) * 3 + 1] = (byte) 0x00;
                keybyte[4 + (i + list.size()) * 3 + 2] = (byte) 0x00;
            }
            // The checksum goes into the last byte, index 40 = 4 + 12 × 3.
            keybyte[40] = CRCUtils.calcCrc8ContainsCrc(keybyte);
        }
        BP_BLE_SET_TIMED_TEST_BP_KEY = GBUtils.getInstance().bytes2HexString(keybyte);
        return keybyte;
    }


    /**
     * 根据不同的类型获取不同的指令
     */
    public byte[] getBpProtocolKey2(int protocolType) {
        // A second table keyed by bare numbers 0–3 that do not follow the *_TYPE constants (1 here
        // is not the start-test key). Unknown numbers fall back to the wake key.
        String bpKey = BP_BLE_WAKE_KEY;
        switch (protocolType) {
            case 0://唤醒指令
                bpKey = BP_BLE_WAKE_KEY;
                break;
            case 1:
                bpKey = "BEB001050D";
                break;
            case 2:
                bpKey = "BEB003A2053A";
                break;
            case 3://同步血压历史数据指令
                bpKey = "BEB003A3012c85";
                break;
        }
        return GBUtils.getInstance().hexStringToBytes(bpKey);
    }


    /**
     * 分析血压历史数据条数
     */
    public BpHistoryCountInfo getBpHistoryCountInfo(byte[] dataBytes, StringBuilder builder) {
        // Big-endian length from bytes 2–3; e.g. 0x00,0x03 gives 3, so the reply must be 8 bytes
        // long before flag and counts are read, otherwise they stay 0.
        int dataLength = (((dataBytes[2] & 0xFF) << 8) & 0xFF00) | (dataBytes[3] & 0xFF);//数据长度
        int instructionFlag = 0;
        int user1DataCount = 0;
        int user2DataCount = 0;
        if (dataBytes.length == dataLength + 4 + 1) {
            instructionFlag = dataBytes[4] & 0xFF;
            user1DataCount = dataBytes[5] & 0xFF;
            user2DataCount = dataBytes[6] & 0xFF;
        }

        // Copies the user-1 count byte dataBytes[5] into byte 5 of the history-sync key and
        // recomputes its last byte, so a later BP_BLE_SYNC_BP_HISTORY_DATA_TYPE request sends this
        // count. This runs whether or not the length check passed.
        byte[] bytes = GBUtils.getInstance().hexStringToBytes(BP_BLE_SYNC_BP_HISTORY_DATA_KEY);
        bytes[5] = dataBytes[5];
        bytes[6] = CRCUtils.calcCrc8ContainsCrc(bytes);
        BP_BLE_SYNC_BP_HISTORY_DATA_KEY = GBUtils.getInstance().bytes2HexString(bytes);
        i("BP_BLE_SYNC_BP_HISTORY_DATA_KEY =" + BP_BLE_SYNC_BP_HISTORY_DATA_KEY);

        String result = "";
        if (DEBUG) {
            result = "血压历史数据条数dataLength =" + dataLength + ",instructionFlag =" + instructionFlag + ",user1DataCount =" + user1DataCount + ",user2DataCount =" + user2DataCount;
            i(result);
        }
        return new BpHistoryCountInfo(dataLength, instructionFlag, user1DataCount, user2DataCount);
    }

    /**
     * 分析设备电量和状态
     */
    public DeviceStatusBatteryInfo getDeviceStatusBatteryInfo(byte[] dataBytes) {
        // Same length rule as the history count: on a mismatch, status and battery come back as 0
        // next to the reported length.
        int dataLength = (((dataBytes[2] & 0xFF) << 8) & 0xFF00) | (dataBytes[3] & 0xFF);//数据长度
        int instructionFlag = 0;
        int deviceStatus = 0;
        int batteryThroughput = 0;
        if (dataBytes.length == dataLength + 4 + 1) {
            instructionFlag = dataBytes[4] & 0xFF;
            deviceStatus = dataBytes[5] & 0xFF;
            batteryThroughput = dataBytes[6] & 0xFF;
        }

        String result = "";
        if (DEBUG) {
            result = "设备状态和电量 dataLength =" + dataLength + ",instructionFlag =" + instructionFlag + ",deviceStatus =" + deviceStatus + ",deviceBattery =" + batteryThroughput;
            i(result);
        }
        return new DeviceStatusBatteryInfo(dataLength, instructionFlag, deviceStatus, batteryThroughput);
    }

    /**
     * 分析设备版本号和蓝牙地址
     */
    public DeviceVersionMacInfo getDeviceVersionMacInfo(byte[] dataBytes) {
        int dataLength = (((dataBytes[2] & 0xFF) << 8) & 0xFF00) | (dataBytes[3] & 0xFF);//数据长度
        int instructionFlag = 0;
        int deviceVersion = 0;
        // Returned as-is when the length check fails.
        String deviceMac = "00:00:00:00:00:00";
        if (dataBytes.length == dataLength + 4 + 1) {
            instructionFlag = dataBytes[4] & 0xFF;
            deviceVersion = dataBytes[5] & 0xFF;
            byte[] macBytes = new byte[6];
            // The MAC is the six bytes at indices 6–11, joined by bytes2HexMacString.
            System.arraycopy(dataBytes, 6, macBytes, 0, 6);
            deviceMac = bytes2HexMacString(macBytes);
        }

        // Pads the one-byte version to six digits, e.g. 12 gives "W8V000012". It is saved through
        // SPUtil even when the check failed, then as "W8V000000".
        String deviceVersionStr = "W8V" + String.format(Locale.US, "%06d", deviceVersion);
        SPUtil.getInstance().setImgLocalVersion(deviceVersionStr);
        String result = "";
        if (DEBUG) {
            result = "设备蓝牙地址和版本号 dataLength =" + dataLength + ",instructionFlag =" + instructionFlag + ",deviceVersion =" + deviceVersionStr + ",deviceMac =" + deviceMac;
            i(result);
        }
        return new DeviceVersionMacInfo(dataLength, instructionFlag, deviceVersion, deviceMac);
    }

    /**
     * 将byte数组转换为以冒号分隔的16进制字符串
     */
    public String bytes2HexMacString(byte[] b) {
        // Each byte becomes two lowercase hex digits, with a colon between bytes only, e.g. {0x0A,
        // 0xFF} gives "0a:ff"; an empty array gives "".
        String ret = "";
        for (int i = 0; i < b.length; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            if (i < b.length - 1) {
                hex += ":";
            }
            ret += hex;
        }
        return ret;
    }

    /**
     * 分析设备步数历史数据
     */
    public DeviceStepCountInfo getDeviceStepCountInfo(byte[] dataBytes) {
        // A full record needs dataLength 15: flag at index 4 plus payload bytes 5–18, then index
        // 19, making 20 bytes in all.
        int dataLength = (((dataBytes[2] & 0xFF) << 8) & 0xFF00) | (dataBytes[3] & 0xFF);//数据长度
        int instructionFlag = 0;

        int serialNumber = 0;
        int yearInt = 0;
        int monthInt = 0;
        int dayInt = 0;
        String calendar = "";
        int totalStepCount = 0;
        float totalDistance = 0;
        float totalCalories = 0;
        if (dataBytes.length == dataLength + 4 + 1) {
            instructionFlag = dataBytes[4] & 0xFF;

            serialNumber = dataBytes[5] & 0xFF;
            // The year byte is an offset from 2000.
            yearInt = (dataBytes[6] & 0xFF) + 2000;
            monthInt = dataBytes[7] & 0xFF;
            dayInt = dataBytes[8] & 0xFF;
            String month = String.valueOf(monthInt);
            String day = String.valueOf(dayInt);
            String year = String.valueOf(yearInt);
            // Pads day and month so calendar is always yyyyMMdd, e.g. month 3 and day 7 end in
            // "0307".
            if (dayInt < 10) {
                day = "0" + dayInt;
            }
            if (monthInt < 10) {
                month = "0" + monthInt;
            }
            calendar = year + month + day;

            // Steps are a 16-bit big-endian value, at most 65535.
            totalStepCount = (((dataBytes[9] & 0xFF) << 8) & 0xFF00) | (dataBytes[10] & 0xFF);

            // 32-bit big-endian distance in tenths, e.g. 1234 gives 123.4.
            int distanceTenths = (((dataBytes[11] << 24) & 0xFF000000) | ((dataBytes[12] << 16) & 0x00FF0000) |
                    ((dataBytes[13] << 8) & 0x0000FF00) | (dataBytes[14] & 0xFF));
            totalDistance = distanceTenths / 10.0f;

            // 32-bit big-endian calories, stored in a float without scaling.
            totalCalories = ((dataBytes[15] << 24) & 0xFF000000) | ((dataBytes[16] << 16) & 0x00FF0000) |
                    ((dataBytes[17] << 8) & 0x0000FF00) | (dataBytes[18] & 0xFF);
        }

        String result = "";
        if (DEBUG) {
            result = "步数历史数据同步 dataLength =" + dataLength + ",instructionFlag =" + instructionFlag + ",serialNumber =" + serialNumber;
            i(result);
            result = "步数历史数据同步 calendar =" + calendar + ",totalStepCount =" + totalStepCount + ",totalDistance =" + totalDistance + ",totalCalories =" + totalCalories;
            i(result);
        }
        return new DeviceStepCountInfo(dataLength, instructionFlag, serialNumber, yearInt, monthInt, dayInt, calendar, totalStepCount, totalDistance, totalCalories);
    }

    /**
     * 时间 例如：01:01
     */
    public String timeStringFormat(int hours, int min) {
        String timeStr;
        try {
            // Zero-pads both parts, so 1 and 1 give "01:01"; if formatting throws, the fallback
            // below gives the unpadded "1:1".
            timeStr = String.format(Locale.CHINA, "%1$02d:%2$02d", hours, min);
        } catch (Exception e) {
            timeStr = hours + ":" + min;
        }
        return timeStr;
    }

    /**
     * Logs under TAG only while DEBUG is true.
     */
    public static void i(String result) {
        if (DEBUG) {
            Log.i(TAG, result);
        }
    }

}
