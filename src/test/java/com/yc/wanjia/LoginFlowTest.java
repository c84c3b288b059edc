package com.yc.wanjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.yc.wanjia.standin.BackendServer;
import com.yc.wanjia.utils.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    @Before
    public void setUp() throws Exception {
        TestApp.fresh();
    }

    @Test
    public void knownUserSignsInToTheMainScreen() throws Exception {
        String phone = TestApp.newPhone();
        MainActivity main = TestApp.signIn(phone).get();
        assertNotNull(main.findViewById(R.id.vp_main));
        assertEquals(BackendServer.USERS.get(phone).get("id").getAsString(), SPUtil.getInstance().getMemberId());
    }
}
