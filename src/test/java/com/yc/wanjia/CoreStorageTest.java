/*
 * JUnit tests under Robolectric that call the app's storage and protocol classes directly. They
 * cover preferences through SPUtil, blood-pressure and step rows through UTESQLOperate, command
 * frames from BpProtocolUtils checked against CRCUtils, and hex conversion through GBUtils. Each
 * test first clears the app's singletons and globals, then works against the Robolectric
 * application as context.
 */
package com.yc.wanjia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.yc.wanjia.bpprotocol.BpProtocolUtils;
import com.yc.wanjia.bpprotocol.CRCUtils;
import com.yc.wanjia.info.BPVOneDayInfo;
import com.yc.wanjia.info.StepInfo;
import com.yc.wanjia.sql.UTESQLOperate;
import com.yc.wanjia.utils.GBUtils;
import com.yc.wanjia.utils.GlobalVariable;
import com.yc.wanjia.utils.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Settings, storage and the cuff's command frames, through the app's own classes. */
@RunWith(RobolectricTestRunner.class)
public class CoreStorageTest {
    /**
     * The Robolectric application. One test casts it to MyApplication to run onCreate again.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Clears singletons and restores the globals, so each test starts with no SPUtil or
        // database instance held over.
        AppState.reset();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void settingsSurviveARestartOfTheApp() throws Exception {
        SPUtil.getInstance().setLastConnectDeviceAddress("AA:BB:CC:DD:EE:FF");
        SPUtil.getInstance().setMetriceUnit(false);
        SPUtil.getInstance().setIsAgreeAgreement(true);

        // the process ends: every singleton is gone, and the application starts again
        AppState.reset();
        ((MyApplication) context).onCreate();

        assertEquals("AA:BB:CC:DD:EE:FF", SPUtil.getInstance().getLastConnectDeviceAddress());
        assertEquals(false, SPUtil.getInstance().getMetriceUnit());
        assertTrue(SPUtil.getInstance().getIsAgreeAgreement());
    }

    @Test
    public void defaultsBeforeAnythingIsStored() {
        // Before any write, the address getter returns the default constant, and the globals match
        // what AppState.reset sets.
        assertEquals(SPUtil.LAST_CONNECT_DEVICE_ADDRESS_DEFAULT, SPUtil.getInstance().getLastConnectDeviceAddress());
        assertTrue(GlobalVariable.BP_CLICK_ENABLE);
        assertTrue(GlobalVariable.SYNC_CLICK_ENABLE);
        assertEquals(0, GlobalVariable.TIMING_TEST_TIME.size());
    }

    @Test
    public void readingsAreKeptOnlyWithinTheBoundsAndOnePerMinute() {
        UTESQLOperate db = UTESQLOperate.getInstance(context);
        // The arguments are date, minute of the day, systolic, diastolic, rate and a final 0. Only
        // the first call and the last, which reuses minute 510, pass the bounds, and the last one
        // replaces the first.
        db.saveAllBloodPressure("20250102", 510, 120, 80, 72, 0);
        db.saveAllBloodPressure("20250102", 600, 69, 80, 72, 0);   // systolic below 70
        db.saveAllBloodPressure("20250102", 610, 120, 39, 72, 0);  // diastolic below 40
        db.saveAllBloodPressure("20250102", 510, 130, 85, 75, 0);  // same minute: replaces

        List<BPVOneDayInfo> day = db.queryBloodPressureOneDayInfo("20250102");
        assertEquals(1, day.size());
        assertEquals(130, day.get(0).getBPV_H());
        assertEquals(85, day.get(0).getBPV_L());
        assertEquals(510, day.get(0).getBPV_time());
    }

    @Test
    public void stepsAreOneRowPerDay() {
        UTESQLOperate db = UTESQLOperate.getInstance(context);
        // Two saves for the same day leave one row holding the later values. Another day adds a
        // second row, so the table has 2 rows.
        db.saveStepData("20250102", 1000, 0.7f, 30f);
        db.saveStepData("20250102", 8000, 5.6f, 240f);
        db.saveStepData("20250103", 500, 0.3f, 15f);

        StepInfo day = db.queryStepData("20250102");
        assertEquals(8000, day.getTotalSteps());
        assertEquals(5.6f, day.getTotalDistance(), 0.001f);
        assertEquals(2, db.queryStepDataAll().size());
        // A day with no row still yields a StepInfo with 0 steps, since the getter is called on
        // the result without a null check.
        assertEquals(0, db.queryStepData("20250104").getTotalSteps());
    }

    @Test
    public void commandFramesCarryTheirCrc() {
        GBUtils gb = GBUtils.getInstance();
        BpProtocolUtils protocol = BpProtocolUtils.getInstance();
        // Simple commands are fixed frames, compared as upper-case hex strings.
        assertEquals("BEB001B0CE", gb.bytes2HexString(protocol.getBpProtocolKey(BpProtocolUtils.BP_BLE_WAKE_TYPE)));
        assertEquals("BEB001C036", gb.bytes2HexString(protocol.getBpProtocolKey(BpProtocolUtils.BP_BLE_START_TEST_BP_TYPE)));
        assertEquals("BEB001A68E", gb.bytes2HexString(protocol.getBpProtocolKey(BpProtocolUtils.BP_BLE_SYNC_STEP_HISTORY_DATA_TYPE)));

        byte[] time = protocol.getBpProtocolKey(BpProtocolUtils.BP_BLE_TIME_TYPE);
        assertEquals(11, time.length);
        // The time frame is 11 bytes, and its last byte equals what calcCrc8ContainsCrc computes
        // over the frame.
        assertEquals(CRCUtils.calcCrc8ContainsCrc(time), time[10]);

        // reset left TIMING_TEST_TIME as an empty list, so this entry is the only scheduled time.
        GlobalVariable.TIMING_TEST_TIME.add("08:30");
        byte[] schedule = protocol.getBpProtocolKey(BpProtocolUtils.BP_BLE_SET_TIMED_TEST_BP_TYPE);
        // The schedule frame has a fixed length of 185 bytes whatever the number of times. The
        // first entry's hour and minute sit at bytes 4 and 5, a 1 at byte 6, and the CRC in the
        // last byte.
        assertEquals(185, schedule.length);
        assertEquals(8, schedule[4]);
        assertEquals(30, schedule[5]);
        assertEquals(1, schedule[6]);
        assertEquals(CRCUtils.calcCrc8ContainsCrc(schedule), schedule[184]);
    }

    @Test
    public void hexRoundTripsAndAcceptsLowerCase() {
        GBUtils gb = GBUtils.getInstance();
        // Lower-case hex digits are accepted on input, output is always upper case, and an empty
        // string gives null.
        byte[] bytes = gb.hexStringToBytes("BEB003a3012c85");
        assertArrayEquals(new byte[]{(byte) 0xBE, (byte) 0xB0, 3, (byte) 0xA3, 1, 0x2C, (byte) 0x85}, bytes);
        assertEquals("BEB003A3012C85", gb.bytes2HexString(bytes));
        assertNull(gb.hexStringToBytes(""));
    }
}
