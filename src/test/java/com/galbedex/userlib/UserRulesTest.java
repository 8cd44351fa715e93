/*
 * Checks two rules without screens: the CRC-16 used for SYSID_CK, and how DataRepository writes
 * LoginInfo and UserInfo to the "default" preferences, reads them back and removes them when set
 * to null.
 */
package com.galbedex.userlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.galbedex.userlib.data.bean.LoginInfo;
import com.galbedex.userlib.data.bean.UserInfo;
import com.galbedex.userlib.data.repository.DataRepository;
import com.galbedex.userlib.utils.UserUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserRulesTest {

    /** SYSID_CK is CRC-16/MODBUS over the low byte of each element. */
    @Test
    public void crc16IsModbus() {
        // The usual CRC check string; 0x4B37 is its CRC-16/MODBUS value.
        String check = "123456789";
        short[] data = new short[check.length()];
        // Each char goes into the low byte, '1' as 0x31.
        for (int i = 0; i < data.length; i++) data[i] = (short) check.charAt(i);
        assertEquals(0x4B37, UserUtils.INSTANCE.calcCrc16(data));
        // 0x31 becomes 0x131, so only the high byte changes.
        data[0] |= 0x100; // the high byte does not count
        assertEquals(0x4B37, UserUtils.INSTANCE.calcCrc16(data));
    }

    /** The session objects survive in the app's preferences as JSON behind their class name. */
    @Test
    public void loginAndUserInfoAreStoredInPreferences() {
        // The file DataRepository writes to, opened directly to inspect the raw entry.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("default", Context.MODE_PRIVATE);
        LoginInfo login = new LoginInfo("7", "Pilot", "13800000001", true, "tok");
        UserInfo user = new UserInfo("13800000001", "13800000001", "Pilot", "", "http://127.0.0.1/h.png", "1", "2000-01-01");
        DataRepository.INSTANCE.setLoginInfo(login);
        DataRepository.INSTANCE.setUserInfo(user);

        assertTrue(prefs.getString("login_info", "").startsWith(LoginInfo.class.getName() + "\n"));
        assertEquals(login, DataRepository.INSTANCE.getLoginInfo());
        assertEquals(user, DataRepository.INSTANCE.getUserInfo());

        // Null removes the entry rather than storing an empty value.
        DataRepository.INSTANCE.setUserInfo(null);
        assertNull(DataRepository.INSTANCE.getUserInfo());
        assertFalse(prefs.contains("user_info"));
    }
}
