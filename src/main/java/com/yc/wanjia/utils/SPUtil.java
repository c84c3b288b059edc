/*
 * Keeps the app's settings and its account, device and activity values in one MMKV store, opened
 * in multi-process mode behind a singleton that is created on first use. Most getters read one key
 * and return a fixed default when that key is absent. Setters write the same key through the
 * store's shared editor, except the privacy-agreement flag, which is put on the store itself. Key
 * strings are private constants, inline literals or GlobalVariable constants, and a getter and
 * setter pair up only by using the same string. parseTimeIntervalCommand reads the stored ignore
 * switch and its start and end times to build a day's list of measurement times for a given
 * interval.
 */
package com.yc.wanjia.utils;

import android.content.SharedPreferences;

import com.tencent.mmkv.MMKV;
import com.yc.wanjia.MyApplication;
import com.yc.wanjia.R;

import java.util.ArrayList;

public class SPUtil {

    /**
     * Name of the MMKV instance. Every value in this class lives under this one ID, so any other
     * code that opens the same ID sees the same data.
     */
    private final String SettingSP = "SettingSP";
    /**
     * Built by the first getInstance call and never reset here, so sp and editor stay fixed once
     * they are made.
     */
    private static SPUtil instance;
    private MMKV sp;
    /**
     * Taken once from sp in the constructor and shared by every setter. Callers can also reach it
     * through getEditor.
     */
    private SharedPreferences.Editor editor;
    /**
     * 蓝牙连接状态标志位
     */
    private final static String BLE_CONNECTED = "ble_connected";

    /**
     * 是否首次打开App
     */
    private final static String IS_FIRST_OPEN_APP = "is_first_open_app";
    /**
     * 当前连接的设备的地址
     */
    private final String LAST_CONNECT_DEVICE = "last_connect_device_address";

    /**
     * Public so callers can compare the result of getLastConnectDeviceAddress against it, since
     * this is returned when no address has been stored.
     */
    public final static String LAST_CONNECT_DEVICE_ADDRESS_DEFAULT = "00:00:00:00:00:00";
    /**
     * 是否同意用户协议与隐私政策
     */
    private final static String IS_AGREE = "is_agree";

    private final static String ALARM_COUNT = "alarmCount";

    private final static String USER_MOBILE = "app_user_tel";

    private final static String USER_RANKING_ID = "app_user_rnd";

    private final static String USER_MSG_ID = "app_user_msgid";

    // 登录状态

    public static final int LOGIN_STATUS_DEFAULT = -1;

    /**
     * Values stored under GlobalVariable.QQ_WX_LOGIN_STATUS. isLogin treats every one of these
     * except LOGIN_STATUS_OTHERS as logged in, and getLoginStatus returns LOGIN_STATUS_DEFAULT
     * (-1) before any status has been written.
     */
    public static final int LOGIN_STATUS_QQ = 0;
    public static final int LOGIN_STATUS_WECHAT = 1;
    public static final int LOGIN_STATUS_OTHERS = 2;
    public static final int LOGIN_STATUS_TWITTER = 3;
    public static final int LOGIN_STATUS_PHONE = 4;
    public static final int LOGIN_STATUS_FACEBOOK = 5;
    public static final int LOGIN_STATUS_EMAIL = 6;


    private SPUtil() {
        // MULTI_PROCESS_MODE lets other processes of the app open the same ID and see its writes.
        sp = MMKV.mmkvWithID(SettingSP, MMKV.MULTI_PROCESS_MODE);
        // The editor is fetched once and reused, so setters do not create a new editor for each
        // write.
        editor = sp.edit();
    }

    public static SPUtil getInstance() {
        // Builds the instance on the first call only. Later calls return the same object, so all
        // callers share one store and one editor.
        if (instance == null) {
            instance = new SPUtil();
        }
        return instance;
    }

    /**
     * Exposes the raw store so callers can read or write keys that have no method here.
     */
    public MMKV getSp() {
        return sp;
    }

    public SharedPreferences.Editor getEditor() {
        return editor;
    }

    public boolean getBleConnectStatus() {
        boolean status = sp.getBoolean(BLE_CONNECTED, false);
        return status;
    }

    public void setBleConnectStatus(boolean isConnected) {
        editor.putBoolean(BLE_CONNECTED, isConnected);
    }

    public void setBindDeviceStatus(int status) {
        editor.putInt("bind_device_status", status);
    }

    public int getBindDeviceStatus() {
        // Returns 0 when no bind status has been stored. What each int means is up to the callers.
        int bindDeviceStatus = sp.getInt("bind_device_status", 0);
        return bindDeviceStatus;
    }

    public void removeImgLocalVersion() {
        // Once the key is removed, getImgLocalVersion falls back to its default "0".
        editor.remove("img_local_version_name");
    }

    public void setImgLocalVersion(String imgLocalVersion) {
        editor.putString("img_local_version_name", imgLocalVersion);
    }

    public String getImgLocalVersion() {
        String imgLocalVersion = sp.getString("img_local_version_name", "0");
        return imgLocalVersion;
    }

    public String getPathLocalVersion() {
        // Nothing in this class writes path_local_version_name. This returns "00000" unless other
        // code writes that key through getSp or getEditor.
        String imgLocalVersion = sp.getString("path_local_version_name", "00000");
        return imgLocalVersion;
    }

    /**
     * Set current steps
     *
     * @param steps
     */
    public void setYcPedSteps(int steps) {
        // Stored under the plain key "steps". getYcPedSteps returns 0 until a value is written.
        editor.putInt("steps", steps);
    }

    public int getYcPedSteps() {
        int steps = sp.getInt("steps", 0);
        return steps;
    }

    /**
     * Set walking distance
     *
     * @param distance
     */
    public void setYcPedDistance(float distance) {
        // Kept as a float under "distance", with 0 returned when unset. Calories below use the
        // same pattern.
        editor.putFloat("distance", distance);
    }

    public float getYcPedDistance() {
        float distance = sp.getFloat("distance", 0);
        return distance;
    }

    /**
     * Set calories consumed by walking
     *
     * @param calories
     */
    public void setYcPedCalories(float calories) {
        editor.putFloat("calories", calories);
    }

    public float getYcPedCalories() {
        float calories = sp.getFloat("calories", 0);
        return calories;
    }

    public void setTodayStepsTarget(String target) {
        // The target is kept as text. getTodayStepsTargetInt parses it, so storing anything other
        // than a whole number here makes that method throw.
        editor.putString("today_task_value", target);
    }

    public String getTodayStepsTarget() {
        String target = sp.getString("today_task_value", "8000");
        return target;
    }

    public int getTodayStepsTargetInt() {
        // Integer.valueOf throws NumberFormatException for non-numeric text. With nothing stored,
        // the default "8000" gives 8000.
        int target = Integer.valueOf(getTodayStepsTarget()).intValue();
        return target;
    }

    public void setPersonTelephone(String txt) {
        editor.putString(USER_MOBILE, txt);
    }

    public String getPersonTelephone() {
        String txt = sp.getString(USER_MOBILE, "");
        return txt;
    }

    public void setPersonRnd(String txt) {
        editor.putString(USER_RANKING_ID, txt);
    }

    public String getPersonRnd() {
        String txt = sp.getString(USER_RANKING_ID, "");
        return txt;
    }

    public void setMemberId(String txt) {
        editor.putString("app_memberid", txt);
    }

    public String getMemberId() {
        String txt = sp.getString("app_memberid", "");
        return txt;
    }

    public void setMemberHead(String txt) {
        editor.putString("app_memberhead", txt);
    }

    public String getMemberHead() {
        String txt = sp.getString("app_memberhead", "");
        return txt;
    }

    public void setMemberName(String txt) {
        editor.putString("app_membername", txt);
    }

    public String getMemberName() {
        String txt = sp.getString("app_membername", "");
        return txt;
    }


    public void setPersonMSGID(String txt) {
        editor.putString(USER_MSG_ID, txt);
    }

    public String getPersonMSGID() {
        String txt = sp.getString(USER_MSG_ID, "");
        return txt;
    }

    public Integer getAlarmCount() {
        // Returns 4 when no count has been stored. The boxed return is never null, because getInt
        // yields a primitive.
        return sp.getInt(ALARM_COUNT, 4);
    }

    public void setAlarmCount(Integer alarmCount) {
        // alarmCount is unboxed here, so a null argument throws NullPointerException before
        // anything is written.
        editor.putInt(ALARM_COUNT, alarmCount);
    }


    /**
     * 修改个人姓名
     */
    private final static String PERSONAGE_NAME_SP = "app_user_name";

    public void setPersonageNicks(String pernicks) {
        editor.putString(PERSONAGE_NAME_SP, pernicks);
    }

    public String getPersonageNicks() {
        // The fallback is the localised personage_name string, looked up through MyApplication's
        // context on every call, so it is only used while no name has been stored.
        String pernicks = sp.getString(PERSONAGE_NAME_SP, MyApplication.getContext().getResources().getString(R.string.personage_name));
        return pernicks;
    }

    /**
     * 修改个人性别
     */
    private final static String PERSONAGE_GENDER_SP = "personage_gender_sp";

    public void setPersonageGender(boolean isChecked) {
        editor.putBoolean(PERSONAGE_GENDER_SP, isChecked);
    }

    public boolean getPersonageGender() {
        // Returns true when nothing is stored. Which gender true stands for is decided by the
        // callers.
        boolean gender = sp.getBoolean(PERSONAGE_GENDER_SP, true);
        return gender;
    }

    /**
     * 修改个人年龄月
     */
    private final static String PERSONAGE_AGE_MONTH_SP = "personage_age_month_sp";

    public void setPersonageAgeMonth(int ageMonth) {
        editor.putInt(PERSONAGE_AGE_MONTH_SP, ageMonth);
    }

    public int getPersonageAgeMonth() {
        int ageMonth = sp.getInt(PERSONAGE_AGE_MONTH_SP, 6);
        return ageMonth;
    }

    /**
     * 修改个人年龄
     */
    private final static String PERSONAGE_AGE_SP = "personage_age_sp";

    public void setPersonageAge(int age) {
        editor.putInt(PERSONAGE_AGE_SP, age);
    }

    public int getPersonageAge() {
        // Defaults to 20 when unset. Age and the month value from getPersonageAgeMonth (default 6)
        // sit under separate keys and are not combined here.
        int age = sp.getInt(PERSONAGE_AGE_SP, 20);
        return age;
    }


    /**
     * 周期循环测量时间
     */
    private final static String LOOP_CYCLE_TIME_SP = "loop_cycle_time";

    public void setLoopTime(int time) {
        editor.putInt(LOOP_CYCLE_TIME_SP, time);
    }

    public int getLoopTime() {
        // Defaults to 30. parseTimeIntervalCommand does not read this value; it takes its interval
        // as an argument instead.
        int time = sp.getInt(LOOP_CYCLE_TIME_SP, 30);
        return time;
    }

    /**
     * 忽略时间段模式开始时间 23:00
     */
    private final static String IGNORE_START_TIME_SP = "ignore_start_time";

    public void setIgnoreStartTime(String startTime) {
        editor.putString(IGNORE_START_TIME_SP, startTime);
    }

    public String getIgnoreStartTime() {
        // Defaults to "23:00". parseTimeIntervalCommand splits this on ':' and parses both parts
        // as integers, so the value must stay in HH:mm form.
        String startTime = sp.getString(IGNORE_START_TIME_SP, "23:00");
        return startTime;
    }

    /**
     * 忽略时间段模式结束时间 06:00
     */
    private final static String IGNORE_END_TIME_SP = "ignore_end_time";

    public void setIgnoreEndTime(String endTime) {
        editor.putString(IGNORE_END_TIME_SP, endTime);
    }

    public String getIgnoreEndTime() {
        // Defaults to "06:00" and is parsed the same way as the start time.
        String endTime = sp.getString(IGNORE_END_TIME_SP, "06:00");
        return endTime;
    }

    /**
     * 忽略时间段开关状态
     */
    private final static String IGNORE_MODEL = "ignore_model";

    public void setIgnoreModel(boolean checked) {
        editor.putBoolean(IGNORE_MODEL, checked);
    }

    public boolean getIgnoreModel() {
        // When this is false, parseTimeIntervalCommand keeps every slot and ignores the start and
        // end times.
        boolean checked = sp.getBoolean(IGNORE_MODEL, false);
        return checked;
    }

    /**
     * 定时测量时间 08:00,12:00,16:00,20:00
     */
    private final static String TIMING_TIME_SP = "timing_time";

    public void setTimingTime(String time) {
        editor.putString(TIMING_TIME_SP, time);
    }

    public String getTimingTime() {
        // Several times are held as one comma-separated string. StringUtil.list2Str produces this
        // same comma-joined form from a list.
        String time = sp.getString(TIMING_TIME_SP, "08:00,12:00,16:00,20:00");
        return time;
    }

    /**
     * 循环测量时间 08:00,12:00,16:00,20:00
     */
    private final static String LOOP_ALARM_TIME_SP = "loop_alarm_time";

    public void setLoopAlarmTime(String time) {
        editor.putString(LOOP_ALARM_TIME_SP, time);
    }

    public String getLoopAlarmTime() {
        String time = sp.getString(LOOP_ALARM_TIME_SP, "08:00,12:00,16:00,20:00");
        return time;
    }

    /**
     * 记录血压测量模式
     */
    private final static String BP_TEST_MODEL_SP = "bp_test_model";

    public void setBpTestModel(int model) {
        editor.putInt(BP_TEST_MODEL_SP, model);
    }

    public int getBpTestModel() {
        // -1 marks that no mode has been stored yet.
        int model = sp.getInt(BP_TEST_MODEL_SP, -1);
        return model;
    }

    /**
     * 修改个人身高
     */
    private final static String PERSONAGE_HEIGHT_SP = "personage_height";

    public void setPersonageHeight(int height) {
        editor.putInt(PERSONAGE_HEIGHT_SP, height);
    }

    /**
     * This token is separate from the one under GlobalVariable.TOKEN and from WEB_TOKEN. Each
     * getter reads only its own key.
     */
    private final static String USER_TOKEN = "userToken";

    public String getMemberToken() {
        String token = sp.getString(USER_TOKEN, "");
        return token;
    }

    public void setMemberToken(String txt) {
        editor.putString(USER_TOKEN, txt);
    }

    public int getPersonageHeight() {
        // Defaults to 170 when unset. Height is stored as an int, while weight below is a float
        // defaulting to 60.0.
        int height = sp.getInt(PERSONAGE_HEIGHT_SP, 170);
        return height;
    }

    /**
     * 修改个人体重
     */
    private final static String PERSONAGE_WEIGHT_SP = "body_weight";

    public void setPersonageWeight(float weight) {
        editor.putFloat(PERSONAGE_WEIGHT_SP, weight);
    }

    public float getPersonageWeight() {
        float weight = sp.getFloat(PERSONAGE_WEIGHT_SP, (float) 60.0);
        return weight;
    }

    /**
     * 记录登录状态
     */

    public void setLoginStatus(int statusIndex) {
        // The key comes from GlobalVariable, so renaming that constant would leave values already
        // stored under the old key unread.
        editor.putInt(GlobalVariable.QQ_WX_LOGIN_STATUS, statusIndex);
    }

    public int getLoginStatus() {
        int statusIndex = sp.getInt(GlobalVariable.QQ_WX_LOGIN_STATUS, LOGIN_STATUS_DEFAULT);
        return statusIndex;
    }

    /**
     * 是否登陆了账号
     */

    public boolean isLogin() {
        int loginStatus = getLoginStatus();
        // Only the six listed account types count as logged in. With nothing stored,
        // getLoginStatus gives -1 and this returns false; LOGIN_STATUS_OTHERS (2) and any unlisted
        // number also return false.
        if (loginStatus == LOGIN_STATUS_QQ
                || loginStatus == LOGIN_STATUS_WECHAT
                || loginStatus == LOGIN_STATUS_TWITTER
                || loginStatus == LOGIN_STATUS_PHONE
                || loginStatus == LOGIN_STATUS_FACEBOOK
                || loginStatus == LOGIN_STATUS_EMAIL) {
            return true;
        }
        return false;
    }

    /**
     * 记录最后一次连接设备的地址
     */

    public void setLastConnectDeviceAddress(String address) {
        editor.putString(LAST_CONNECT_DEVICE, address);
    }

    public String getLastConnectDeviceAddress() {
        // Returns LAST_CONNECT_DEVICE_ADDRESS_DEFAULT until an address has been written.
        String address = sp.getString(LAST_CONNECT_DEVICE, LAST_CONNECT_DEVICE_ADDRESS_DEFAULT);
        return address;
    }

    /**
     * 记录是否切换了用户
     */

    public void setUserIsChange(boolean isChange) {
        // There is only a setter here. Reading the flag back requires getSp with
        // GlobalVariable.USER_IS_CHANGE.
        editor.putBoolean(GlobalVariable.USER_IS_CHANGE, isChange);
    }

    /**
     * 记录是否第一次打开
     */
    public void setFirstOpenApp(boolean isFirstOpen) {
        editor.putBoolean(IS_FIRST_OPEN_APP, isFirstOpen);
    }

    public boolean getFirstOpenApp() {
        // Defaults to true, so reads report a first launch until setFirstOpenApp(false) is
        // written.
        boolean isFirst = sp.getBoolean(IS_FIRST_OPEN_APP, true);
        return isFirst;
    }

    /**
     * 记录openid
     */

    public void setOpenID(String openID) {
        editor.putString(GlobalVariable.OPEN_ID, openID);
    }

    public String getOpenID() {
        // When unset, this returns the literal text "openid" rather than an empty string.
        String openID = sp.getString(GlobalVariable.OPEN_ID, "openid");
        return openID;
    }

    /**
     * 记录token
     */

    public void setToken(String token) {
        editor.putString(GlobalVariable.TOKEN, token);
    }

    public String getToken() {
        // When unset, this returns the literal text "token" rather than an empty string.
        String token = sp.getString(GlobalVariable.TOKEN, "token");
        return token;
    }


    /**
     * 邮箱登录
     */
    // 登录邮箱 + 验证码

    private final static String EMAIL_LOGIN_EMAIL_SP = "email_login_email_sp";

    public void setLoginEmailAddress(String emailAddress) {
        editor.putString(EMAIL_LOGIN_EMAIL_SP, emailAddress);
    }

    public String getLoginEmailAddress() {
        String emailAddress = sp.getString(EMAIL_LOGIN_EMAIL_SP, "user@mail.example");
        return emailAddress;
    }


    private final static String EMAIL_LOGIN_CAPTCHA_SP = "email_login_captcha_sp";

    public void setLoginEmailCaptcha(String captcha) {
        editor.putString(EMAIL_LOGIN_CAPTCHA_SP, captcha);
    }

    public String getLoginEmailCaptcha() {
        String captcha = sp.getString(EMAIL_LOGIN_CAPTCHA_SP, "12345");
        return captcha;
    }


    /**
     * 设备制定名称
     */
    private final static String CONNECT_DEVICE_NAME = "connect_device_name";

    public void setConnectDeviceName(String deviceName) {
        editor.putString(CONNECT_DEVICE_NAME, deviceName);
    }

    public String getConnectDeviceName(String defaultName) {
        // The caller supplies the fallback, so each call site decides which name to show before
        // one has been stored.
        String deviceName = sp.getString(CONNECT_DEVICE_NAME, defaultName);
        return deviceName;
    }

    /**
     * 设备是否是定制的
     */
    private final static String IS_CUSTOM = "iscustom_";

    public void setCustomDeviceNameStatus(boolean status, String address) {
        // The key is IS_CUSTOM followed by the device address, so each address keeps its own flag.
        // An address that was never written reads false.
        editor.putBoolean(IS_CUSTOM + address, status);
    }

    public boolean getCustomDeviceNameStatus(String address) {
        boolean status = sp.getBoolean(IS_CUSTOM + address, false);
        return status;
    }


    /**
     * userkey
     */

    private final static String USERKEY = "userkey";

    public String getUserkey() {
        String userkey = sp.getString(USERKEY, "");
        return userkey;
    }

    public void setUserkey(String txt) {
        editor.putString(USERKEY, txt);
    }

    /**
     * web token
     */

    private final static String WEB_TOKEN = "web_token";

    public String getWebToken() {
        String token = sp.getString(WEB_TOKEN, "");
        return token;
    }

    public void setWebToken(String txt) {
        editor.putString(WEB_TOKEN, txt);
    }


    /**
     * 是否使用公制单位
     */
    private final static String IS_METRIC_UNIT = "is_metric_unit_sp";

    /**
     * Defaults to true, meaning metric units are used until the flag is set to false.
     */
    public boolean getMetriceUnit() {
        boolean isMetric = sp.getBoolean(IS_METRIC_UNIT, true);
        return isMetric;
    }

    public void setMetriceUnit(boolean state) {
        editor.putBoolean(IS_METRIC_UNIT, state);
    }

    /**
     * 是否同意了隐私协议
     */

    public boolean getIsAgreeAgreement() {
        boolean isAgree = sp.getBoolean(IS_AGREE, false);
        return isAgree;
    }

    public void setIsAgreeAgreement(boolean isAgree) {
        // Unlike the other setters, this puts the value on the MMKV store itself rather than on
        // the shared editor. Both routes target the same instance and key space.
        sp.putBoolean(IS_AGREE, isAgree);
    }

    /**
     * 记录当前血压命令标签
     */
    private final static String CURRENT_COMMAND_TYPE = "bp_current_command_type";

    public int getBpCurrentCommandType() {
        // Returns 0 when no command type has been stored.
        return sp.getInt(CURRENT_COMMAND_TYPE, 0);
    }

    public void setBpCurrentCommandType(int type) {
        editor.putInt(CURRENT_COMMAND_TYPE, type);
    }

    /**
     * 血氧自定义警报电量
     */
    private final static String CUSTOM_BLOOD_BATTERY = "custom_blood_battery";

    public void setBleCustomBloodBbattery(int battery) {
        editor.putInt(CUSTOM_BLOOD_BATTERY, battery);
    }

    public int getBleCustomBloodBbattery() {
        // Returns 3 when no level has been stored.
        return sp.getInt(CUSTOM_BLOOD_BATTERY, 3);
    }

    /**
     * 当前使用的设备类型
     */
    private final static String DEVICE_TYPE_SP = "device_type_sp";

    public int getDeviceType() {
        // Returns 0 when no device type has been stored.
        return sp.getInt(DEVICE_TYPE_SP, 0);
    }

    public void setDeviceType(int deviceType) {
        editor.putInt(DEVICE_TYPE_SP, deviceType);
    }

    /**
     * 间隔时间，分钟,循环测量
     * default format : 08:00,12:00,16:00,20:00
     *
     * @param intervalMinute
     * @return
     */

    public ArrayList<String> parseTimeIntervalCommand(int intervalMinute) {

        // The switch and both ignore times are read once before the loop, so the whole list is
        // built from a single set of values.
        boolean isIgnoreModel_check = getIgnoreModel();
        // -1 marks an unparsed time. If a string has no ':' part, its hour and minute stay -1 and
        // the ignore filter below is skipped, which keeps every slot.
        int startTimeIgnore_Hour = -1;
        int startTimeIgnore_mins = -1;

        String startTime = getIgnoreStartTime();
        if (startTime != null) {
            String times[] = startTime.split(":");
            if (times.length > 1) {
                // Integer.parseInt throws NumberFormatException if either part is not a number.
                startTimeIgnore_Hour = Integer.parseInt(times[0]);
                startTimeIgnore_mins = Integer.parseInt(times[1]);
            }
        }
        int endTimeIgnore_Hour = -1;
        int endTimeIgnore_mins = -1;

        String endTime = getIgnoreEndTime();
        if (endTime != null) {
            String times[] = endTime.split(":");
            if (times.length > 1) {
                endTimeIgnore_Hour = Integer.parseInt(times[0]);
                endTimeIgnore_mins = Integer.parseInt(times[1]);
            }
        }

        ArrayList<String> timesBox = new ArrayList<>();
        // hour is the running hour, and min holds minutes not yet carried into it. intervalMinute
        // must be positive, otherwise hour never grows and the loop never reaches 24.
        int hour = 0; //小时
        int min = 0;//分钟

        while (hour < 24) {
            int new_hour;
            int new_min;
            // Carries whole hours out of the minute count. With an interval of 90, min 90 gives
            // hour +1 and minute 30, so the slots run 00:00, 01:30, 03:00 and so on.
            new_hour = min / 60;
            new_min = min % 60;
            hour += new_hour;
            // Stops as soon as the carry reaches 24, so every slot falls before midnight. With
            // interval 30 and no ignore window, the list is the 48 times from 00:00 to 23:30.
            if (hour >= 24) {
                break;
            }
            String hour_string = String.valueOf(hour);
            String min_string = String.valueOf(new_min);

            // Zero-pads each part to two digits, so hour 7 and minute 5 become "07:05".
            if (hour_string.length() < 2) {
                hour_string = "0" + hour_string;
            }

            if (min_string.length() < 2) {
                min_string = "0" + min_string;
            }

            // The window is applied only when the switch is on and all four parts were parsed.
            if (isIgnoreModel_check
                    && startTimeIgnore_Hour > -1
                    && startTimeIgnore_mins > -1
                    && endTimeIgnore_Hour > -1
                    && endTimeIgnore_mins > -1) {
                // Handles a same-day window such as 08:00~20:00. Hours strictly inside are
                // dropped, at the start hour only minutes before the start minute are kept, and at
                // the end hour only minutes after the end minute. With a 30-minute interval this
                // keeps 07:30, drops 08:00 through 20:00 and keeps 20:30. When both hours are
                // equal, only the start-hour branch is reached.
                if (startTimeIgnore_Hour <= endTimeIgnore_Hour) {
                    // 比如 8:00 ~ 20:00
                    if (hour > startTimeIgnore_Hour && hour < endTimeIgnore_Hour) {

                    } else if (hour == startTimeIgnore_Hour) {
                        if (new_min < startTimeIgnore_mins) {
                            timesBox.add(hour_string + ":" + min_string);
                        }
                    } else if (hour == endTimeIgnore_Hour) {
                        if (new_min > endTimeIgnore_mins) {
                            timesBox.add(hour_string + ":" + min_string);
                        }
                    } else {
                        timesBox.add(hour_string + ":" + min_string);
                    }
                } else {
                    // 比如：23:00 ~ 06:00
                    if (hour <= startTimeIgnore_Hour && hour >= endTimeIgnore_Hour) {
                        // Handles an overnight window such as 23:00~06:00. Only hours from the end
                        // hour up to the start hour are kept, with the same boundary-minute
                        // checks. With the defaults and a 30-minute interval, 00:00 to 06:00 are
                        // dropped, 06:30 to 22:30 are kept, and 23:00 and 23:30 are dropped.
                        if (hour == startTimeIgnore_Hour) {
                            if (new_min < startTimeIgnore_mins) {
                                timesBox.add(hour_string + ":" + min_string);
                            }
                        } else if (hour == endTimeIgnore_Hour) {
                            if (new_min > endTimeIgnore_mins) {
                                timesBox.add(hour_string + ":" + min_string);
                            }
                        } else {
                            timesBox.add(hour_string + ":" + min_string);
                        }
                    }
                }
            } else {
                // With the switch off or a time left unparsed, every slot is kept.
                timesBox.add(hour_string + ":" + min_string);
            }

            // The next count adds the interval to the minutes left after the carry, because the
            // carried hours are already in hour.
            min = new_min + intervalMinute;
        }
        return timesBox;
    }

    /**
     * 是否已设置登录密码
     */
    private final static String HAS_PASSWORD = "has_password";

    public boolean hasPassword() {
        // Returns false until setHasPassword(true) has been written.
        return sp.getBoolean(HAS_PASSWORD, false);
    }

    public void setHasPassword(boolean hasPassword) {
        editor.putBoolean(HAS_PASSWORD, hasPassword);
    }
}
