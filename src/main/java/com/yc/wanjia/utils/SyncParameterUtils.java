/*
 * Keeps one shared queue of integer command indices for a BLE band and hands them to
 * WriteCommandToBLE one at a time. connectCommandIndex and syncCommandIndex refill the queue with
 * a fixed order that ends in SYNC_NONE_COMMAND (-1). addCommandIndex pushes a command to the
 * front, dropping any earlier copy first, and removeTheCommand drops a given command wherever it
 * sits. writeNextCommand writes the head and pops it, so a caller sends the queue one command per
 * call. The queue is the public commandIndex field of the single instance, so every holder of
 * getInstance, and every list reference these methods return, sees the same changing list.
 */
package com.yc.wanjia.utils;

import android.content.Context;
import android.util.Log;

import com.yc.wanjia.ble.WriteCommandToBLE;

import java.util.ArrayList;
import java.util.List;

/**
 * Also defines the integer indices passed to WriteCommandToBLE.writeCommandIndex; most run 0 to
 * 113 in order, with two more at 0xA0 and 0xA1.
 */
public class SyncParameterUtils {
    /**
     * Gates LogI; while true, every queue change and every write is logged.
     */
    private static final boolean DEBUG = true;
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static SyncParameterUtils instance;
    /**
     * Log tag used by LogI.
     */
    public static final String TAG = "SyncParameterUtils";
    /**
     * Context from the first getInstance call, passed to WriteCommandToBLE.getInstance on every
     * write.
     */
    private Context mContext;
    /****ALL COMMAND****/
    public List<Integer> commandIndex = new ArrayList<>();
    /**
     * 命令索引
     */
    public static final int SYNC_NONE_COMMAND = -1;
    //时间-初始化步骤之一
    public static final int SYNC_TIME_COMMAND = 0;
    //版本
    public static final int SYNC_VERSION_COMMAND = 1;
    //内容推送
    public static final int SYNC_CONTENT_PUSH_COMMAND = 2;
    //手环参数
    public static final int SYNC_BAND_PARAMETER_COMMAND = 3;
    //计步
    public static final int SYNC_STEPS_COMMAND = 4;
    //睡眠
    public static final int SYNC_SLEEP_COMMAND = 5;
    //心率
    public static final int SYNC_RATE_COMMAND = 6;
    //24小时心率
    public static final int SYNC_RATE24_COMMAND = 7;
    //血压
    public static final int SYNC_BP_COMMAND = 8;
    //游泳运动数据
    public static final int SYNC_SWIM_COMMAND = 9;
    //跳绳运动数据
    public static final int SYNC_SKIP_COMMAND = 10;
    //骑行运动数据
    public static final int SYNC_RIDE_COMMAND = 11;
    //GPS运动数据
    public static final int SYNC_GPS_COMMAND = 12;
    /**
     * Index 13, between the GPS and body-fat indices; neither preset sequence below uses it.
     */
    public static final int SYNC_BALL_COMMAND = 13;
    //体脂
    public static final int SYNC_BODYFAT_COMMAND = 14;
    //ECG
    public static final int SYNC_ECG_COMMAND = 15;
    //电池
    public static final int SYNC_BATTERY_COMMAND = 16;
    //久坐提醒
    public static final int SYNC_SIT_REMIND_COMMAND = 17;
    //单位
    public static final int SYNC_UNIT_COMMAND = 18;
    //闹铃1
    public static final int SYNC_ALARM_COMMAND_01 = 19;
    //闹铃2
    public static final int SYNC_ALARM_COMMAND_02 = 20;
    //闹铃3
    public static final int SYNC_ALARM_COMMAND_03 = 21;
    //动态心率
    public static final int SYNC_DYNAMIC_RATE_COMMAND = 22;
    //定时测量心率
    public static final int SYNC_TIMED_TEST_RATE_COMMAND = 23;
    //紫外线指数UVI
    public static final int SYNC_UV_COMMAND = 24;
    //勿扰
    public static final int SYNC_DONOT_DISTURB_COMMAND = 25;
    //横竖屏设置
    public static final int SYNC_HV_SCREEN_COMMAND = 26;
    /**
     * Index 27; neither preset sequence below uses it.
     */
    public static final int SYNC_FIND_PHONE_COMMAND = 27;
    //24小时心率开关状态
    public static final int SYNC_RATE24_STATUS_COMMAND = 28;
    //设置生理周期提醒
    public static final int SYNC_PHYSIOLOGICAL_PERIOD_COMMAND = 29;
    //查询当前语言
    public static final int SYNC_QUERY_BAND_LANGUAGE_COMMAND = 30;
    //设置语言
    public static final int SYNC_BAND_LANGUAGE_COMMAND = 31;
    //日期天气
    public static final int SYNC_WEATHER_COMMAND = 32;
    //查找手环
    public static final int SYNC_FIND_BAND_COMMAND = 33;
    //推送QQ
    public static final int SYNC_PUSH_QQ_COMMAND = 34;
    //推送微信
    public static final int SYNC_PUSH_WECHAT_COMMAND = 35;
    //推送其他
    public static final int SYNC_PUSH_OTHER_COMMAND = 36;
    //推送电话
    public static final int SYNC_PUSH_PHONE_COMMAND = 37;
    //挂断电话
    public static final int SYNC_OFFHOOK_PHONE_COMMAND = 38;
    //推送短信详细内容
    public static final int SYNC_PUSH_SMS_CONTENT_COMMAND = 39;
    //推送短信姓名
    public static final int SYNC_PUSH_SMS_NAME_COMMAND = 40;
    //开启摇一摇拍照
    public static final int SYNC_OPEN_SHAKE_MODE_COMMAND = 41;
    //关闭摇一摇拍照
    public static final int SYNC_CLOSE_SHAKE_MODE_COMMAND = 42;
    //开始心率校准
    public static final int SYNC_START_RATE_CALIBRATION_COMMAND = 43;
    //停止心率校准
    public static final int SYNC_STOP_RATE_CALIBRATION_COMMAND = 44;
    //恢复默认心率校准参数
    public static final int SYNC_DEFAULT_RATE_CALIBRATION_COMMAND = 45;
    //开始翻腕校准
    public static final int SYNC_START_TURNWRIST_CALIBRATION_COMMAND = 46;
    //停止翻腕校准
    public static final int SYNC_STOP_TURNWRIST_CALIBRATION_COMMAND = 47;
    //恢复默认翻转腕息屏的校准值
    public static final int SYNC_DEFAULT_TURNWRIST_CALIBRATION_COMMAND = 48;
    //查询手环界面
    public static final int SYNC_QUERY_BAND_INTERFACE_COMMAND = 49;
    //控制手环是否已经切换界面
    public static final int SYNC_CONTROL_BAND_INTERFACE_COMMAND = 50;
    //开始心率测试
    public static final int SYNC_START_TEST_RATE_COMMAND = 51;
    //停止心率测试
    public static final int SYNC_STOP_TEST_RATE_COMMAND = 52;
    //开始测量血压
    public static final int SYNC_START_TEST_BP_COMMAND = 53;
    //停止测量血压
    public static final int SYNC_STOP_TEST_BP_COMMAND = 54;
    //获取人体成分测试
    public static final int SYNC_START_TEST_BODY_COMMAND = 55;
    //发送人体成分测试
    public static final int SYNC_SET_TEST_BODY_COMMAND = 56;
    //开始ECG测试
    public static final int SYNC_START_TEST_ECG_COMMAND = 57;
    //消息震动
    public static final int SYNC_MESSAGE_VIBRATION_COMMAND = 58;
    //来电震动
    public static final int SYNC_PHONE_VIBRATION_COMMAND = 59;
    //闹铃4
    public static final int SYNC_ALARM_COMMAND_04 = 60;
    //闹铃5
    public static final int SYNC_ALARM_COMMAND_05 = 61;
    //闹铃6
    public static final int SYNC_ALARM_COMMAND_06 = 62;
    //闹铃7
    public static final int SYNC_ALARM_COMMAND_07 = 63;
    //闹铃8
    public static final int SYNC_ALARM_COMMAND_08 = 64;
    //闹铃9
    public static final int SYNC_ALARM_COMMAND_09 = 65;
    //闹铃10
    public static final int SYNC_ALARM_COMMAND_10 = 66;
    //同步事件1
    public static final int SYNC_EVENT_COMMAND_01 = 67;
    //同步事件2
    public static final int SYNC_EVENT_COMMAND_02 = 68;
    //同步事件3
    public static final int SYNC_EVENT_COMMAND_03 = 69;
    //同步事件4
    public static final int SYNC_EVENT_COMMAND_04 = 70;
    //同步事件5
    public static final int SYNC_EVENT_COMMAND_05 = 71;
    //同步事件6
    public static final int SYNC_EVENT_COMMAND_06 = 72;
    //同步事件7
    public static final int SYNC_EVENT_COMMAND_07 = 73;
    //同步事件8
    public static final int SYNC_EVENT_COMMAND_08 = 74;
    //设备配置
    public static final int SYNC_DILA_DEVICE_CONFIG = 75;
    /**
     * 准备发送
     */
    public static final int SYNC_DILA_PREPARE_SEND = 76;
    /**
     * 发送完成
     */
    public static final int SYNC_DILA_FINISH_SEND = 77;
    //同步多运动
    public static final int SYNC_MULTIPLE_SPORT_COMMAND = 78;
    //查询当前运动界面开关状态
    public static final int QUERY_CURRENT_SPORT_OPEN_COMMAND = 79;
    //多运动打开关闭命令
    public static final int SET_MULTIPLE_SPORTS_MODE_COMMAND = 80;
    //多运动打开关闭命令2
    public static final int SET_MULTIPLE_SPORTS_MODE_COMMAND2 = 81;
    //开始打开运动模式
    public static final int START_HRH_SPORT_MODE_COMMAND = 82;
    //停止运动模式
    public static final int STOP_HRH_SPORT_MODE_COMMAND = 83;
    //短信开关
    public static final int SYNC_SET_SMS_SWITCH_COMMAND = 84;
    //请求快捷开关支持情况
    public static final int SYNC_REQUEST_QUICK_SWITCH_SURPPORT_COMMAND = 85;
    //请求快捷开关状态
    public static final int SYNC_REQUEST_QUICK_SWITCH_STATUS_COMMAND = 86;
    //控制手环音乐
    public static final int CONTROL_BAND_MUSIC = 87;
    //查询当前温度
    public static final int QUERY_CURRENT_TEMPERATURE_COMMAND = 88;
    //温度检测设定时间段
    public static final int SYNC_TEMPERATURE_TIME_PERIOD_COMMAND = 89;
    //温度检测自动测量间隔
    public static final int SYNC_TEMPERATURE_AUTOMATICTEST_INTERVAL_COMMAND = 90;
    /**
     * 删除温度历史数据
     */
    public static final int DELETE_TEMPERATURE_HISTORICAL_DATA_COMMAND = 91;
    /**
     * 设置体温报警阈值
     */
    public static final int SYNC_MAX_MIN_ALARM_TEMPERATURE_COMMAND = 92;
    /**
     * 温度检测
     */
    public static final int SYNC_TEMPERATURE_COMMAND = 93;
    /**
     * ECG历史采样
     */
    public static final int SYNC_ECG_HISTORY_SAMPLING_COMMAND = 94;
    /**
     * ECG采样频率
     */
    public static final int SYNC_ECG_HZ_COMMAND = 95;
    /**
     * 开始血氧
     */
    public static final int START_OXYGEN_COMMAND = 96;
    /**
     * 关闭血氧
     */
    public static final int STOP_OXYGEN_COMMAND = 97;
    /**
     * 实时监测血氧状态
     */
    public static final int QUERY_CURRENT_OXYGEN_COMMAND = 98;
    /**
     * 血氧检测
     */
    public static final int SYNC_OXYGEN_COMMAND = 99;
    /**
     * 血氧自动检测开关
     */
    public static final int SYNC_OXYGEN_AUTOMATIC_TEST_COMMAND = 100;
    /**
     * 血氧监测时间段
     */
    public static final int SYNC_OXYGEN_TIME_PERIOD_COMMAND = 101;
    /**
     * 查询推送消息显示情况
     */
    public static final int QUERY_PUSH_MESSAGE_DISPLAY_COMMAND = 102;
    /**
     * 控制佩戴手环音乐音量
     */
    public static final int CONTROL_BAND_MUSIC_VOLUME = 103;
    /**
     * 腕检及息屏时长设置
     */
    public static final int SYNC_WRIST_DETECTION_SWITCH_COMMAND = 104;
    /**
     * 唤醒手环
     */
    public static final int BP_BLE_WAKE_COMMAND = 105;
    /**
     * 开始血压测试命令
     */
    public static final int BP_BLE_START_TEST_BP_COMMAND = 106;

    //BLE
    /**
     * 停止血压检测命令
     */
    public static final int BP_BLE_STOP_TEST_BP_COMMAND = 107;
    /**
     * 获取历史血压组数命令
     */
    public static final int BP_BLE_GET_BP_HISTORY_COUNT_COMMAND = 108;
    /**
     * 同步历史血压命令
     */
    public static final int BP_BLE_SYNC_BP_HISTORY_DATA_COMMAND = 109;
    /**
     * 同步历史步数命令
     */
    public static final int BP_BLE_SYNC_STEP_HISTORY_DATA_COMMAND = 110;
    /**
     * 定时测血压
     */
    public static final int BP_BLE_SET_TIMED_TEST_BP_COMMAND = 111;
    /**
     * BLE同步手环电量命令
     */
    public static final int BP_BLE_STATUS_BATTERY_COMMAND = 112;
    /**
     * 获取手环MAC地址/获取版本号
     */
    public static final int BP_BLE_VERSION_MAC_COMMAND = 113;
    /**
     * 定时删除
     */
    public static final int BP_BLE_SET_TIMED_DEL_COMMAND = 0xA0;
    /**
     * light setting
     */
    public static final int BLE_LIGHT_COMMAND = 0xA1;

    /**
     * Lazily creates the single instance; a Context passed on any later call is ignored, because
     * the first one is already stored.
     */
    public static SyncParameterUtils getInstance(Context mContext) {
        if (instance == null) {
            instance = new SyncParameterUtils(mContext);
        }
        return instance;
    }

    private SyncParameterUtils(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Static so any class can log under this tag; nothing is logged when DEBUG is false.
     */
    public static void LogI(String message) {
        if (DEBUG) {
            Log.i(TAG, message);
        }
    }

    /**
     * 连接后同步手环的命令索引
     */
    public List<Integer> connectCommandIndex() {
        // The field is public and could be set to null elsewhere; clearing it otherwise keeps the
        // same list object, so list references handed out earlier now see the new sequence.
        if (commandIndex == null) {
            commandIndex = new ArrayList<>();
        } else {
            commandIndex.clear();
        }
        // Connect order is wake, time, version/MAC, battery, BP history count, BP history, step
        // history, then the -1 terminator: 8 entries, and nothing is written here.
        commandIndex.add(SyncParameterUtils.BP_BLE_WAKE_COMMAND);
        commandIndex.add(SyncParameterUtils.SYNC_TIME_COMMAND);
        commandIndex.add(SyncParameterUtils.BP_BLE_VERSION_MAC_COMMAND);
        commandIndex.add(SyncParameterUtils.BP_BLE_STATUS_BATTERY_COMMAND);
        commandIndex.add(SyncParameterUtils.BP_BLE_GET_BP_HISTORY_COUNT_COMMAND);
        commandIndex.add(SyncParameterUtils.BP_BLE_SYNC_BP_HISTORY_DATA_COMMAND);
        commandIndex.add(SyncParameterUtils.BP_BLE_SYNC_STEP_HISTORY_DATA_COMMAND);
        // The -1 sentinel stays at the tail; writeNextCommand writes it like any other index when
        // it reaches the head.
        commandIndex.add(SyncParameterUtils.SYNC_NONE_COMMAND);

        for (int i = 0; i < commandIndex.size(); i++) {
            LogI("需要执行的命令 = " + commandIndex.get(i));
        }
        // Returns the live field, not a copy.
        return commandIndex;
    }

    /**
     * 同步时待执行的命令索引，并写第一条命令
     */
    public List<Integer> syncCommandIndex() {
        // Same reset as connectCommandIndex, so any commands still queued are discarded.
        if (commandIndex == null) {
            commandIndex = new ArrayList<>();
        } else {
            commandIndex.clear();
        }
        // Unlike the connect order, this has no version/MAC step and reads battery last, just
        // before the -1 terminator: 7 entries before the first write.
        commandIndex.add(SyncParameterUtils.BP_BLE_WAKE_COMMAND);
        commandIndex.add(SyncParameterUtils.SYNC_TIME_COMMAND);
        commandIndex.add(SyncParameterUtils.BP_BLE_GET_BP_HISTORY_COUNT_COMMAND);
        commandIndex.add(SyncParameterUtils.BP_BLE_SYNC_BP_HISTORY_DATA_COMMAND);
        commandIndex.add(SyncParameterUtils.BP_BLE_SYNC_STEP_HISTORY_DATA_COMMAND);
        commandIndex.add(SyncParameterUtils.BP_BLE_STATUS_BATTERY_COMMAND);
        commandIndex.add(SyncParameterUtils.SYNC_NONE_COMMAND);
        // Writes the head (wake) immediately and pops it. The returned list therefore starts at
        // SYNC_TIME_COMMAND and holds 6 entries.
        writeFirstCommand();
        return commandIndex;
    }


    /**
     * Returns the live queue; changes made through it change what writeNextCommand sends.
     */
    public List<Integer> getCommandIndex() {
        return commandIndex;
    }

    /**
     * 起始位插入特定的命令
     */
    public List<Integer> addCommandIndex(int commandIndex, boolean isA9) {
        // The boolean overload behaves exactly like the one-argument form below.
        LogI("添加命令 = " + commandIndex);
        if (this.commandIndex == null) {
            this.commandIndex = new ArrayList<>();
        }
        // Removing an earlier copy keeps each command at most once; with queue [0, 113, -1],
        // adding 113 gives [113, 0, -1].
        if (this.commandIndex.contains(commandIndex)) {
            LogI("命令已存在，移除再添加 = " + commandIndex);
            // The Object cast selects List.remove(Object); remove(113) on an int would instead try
            // to drop position 113 and throw when the list is shorter.
            this.commandIndex.remove((Object) commandIndex);
        }
        // Inserting at position 0 makes this the next command that writeNextCommand sends.
        this.commandIndex.add(0, commandIndex);
        return this.commandIndex;
    }

    /**
     * 起始位插入特定的命令
     */
    public List<Integer> addCommandIndex(int commandIndex) {
        LogI("添加命令 = " + commandIndex);
        if (this.commandIndex == null) {
            this.commandIndex = new ArrayList<>();
        }
        // Same de-duplication and front insertion as the two-argument overload.
        if (this.commandIndex.contains(commandIndex)) {
            LogI("命令已存在，移除再添加 = " + commandIndex);
            this.commandIndex.remove((Object) commandIndex);
        }
        this.commandIndex.add(0, commandIndex);
        return this.commandIndex;
    }
    /**
     * 删除命令列表中存在的命令
     */
    public boolean removeTheCommand(int commandIndex) {
        // True only when the command was present and removed; a null or empty queue gives false
        // without logging.
        boolean isRemove = false;
        if (this.commandIndex != null && this.commandIndex.size() > 0) {
            if (this.commandIndex.contains(commandIndex)) {
                LogI("存在不再需要执行的命令，移除 = " + commandIndex);
                // Object cast again, so the value is removed rather than the element at that
                // position.
                isRemove = this.commandIndex.remove((Object) commandIndex);
            }
            // Logs the remaining count even when the command was not found.
            LogI("移除的命令 = " + commandIndex + ",还剩 =" + this.commandIndex.size() + "个命令");
        }
        return isRemove;
    }

    /**
     * 删除第一条命令
     */
    public int removeCommand() {
        // Pops the head and returns it; -1 means either an empty queue or the popped
        // SYNC_NONE_COMMAND sentinel, since both share that value.
        if (commandIndex != null && commandIndex.size() > 0) {
            // The local shadows the field, so the field is reached through this; the removed
            // Integer is unboxed to int.
            int commandIndex = this.commandIndex.remove(0);
            LogI("移除的命令 = " + commandIndex + ",还剩 =" + this.commandIndex.size() + "个命令");
            return commandIndex;
        } else {
            LogI("没有命令可以移除");
        }
        return -1;
    }

    /**
     * 删除所有命令
     */
    public boolean removeCommandAll() {
        // Returns true whenever the list exists, even if it was already empty; only a null field
        // gives false.
        if (commandIndex != null) {
            commandIndex.clear();
            LogI("移除所有命令");
            return true;
        } else {
            LogI("没有命令可以移除All");
        }
        return false;
    }

    /**
     * 写第一条指令
     */
    private void writeFirstCommand() {
        // Used by syncCommandIndex: logs the whole pending queue, then sends and pops the head.
        List<Integer> commandIndex = getCommandIndex();
        if (commandIndex != null && commandIndex.size() > 0) {
            for (int i = 0; i < commandIndex.size(); i++) {
                LogI("需要执行的命令 = " + commandIndex.get(i));
            }
            LogI("正在执行的命令 = " + commandIndex.get(0));
            // Writes before popping, so after this the queue holds only commands not yet sent.
            WriteCommandToBLE.getInstance(mContext).writeCommandIndex(commandIndex.get(0));
            removeCommand();
        }
    }

    /**
     * 写其他指令
     */
    public void writeNextCommand() {
        // With queue [0, 108, 109, 110, 112, -1] left by syncCommandIndex, six calls send 0, 108,
        // 109, 110, 112 and finally -1; a seventh only logs that nothing is pending.
        List<Integer> commandIndex = getCommandIndex();
        if (commandIndex != null && commandIndex.size() > 0) {
            LogI("正在执行的命令 = " + commandIndex.get(0));
            WriteCommandToBLE.getInstance(mContext).writeCommandIndex(commandIndex.get(0));
            removeCommand();
        } else {
            LogI("没有待执行的指令");
        }
    }
}
