/*
 * Checks that I18nErrorCodeManager maps SDK account error codes to gsdk codes, and that an error
 * result written by toJson reads back through parseOriginErrorCodes with the same four fields, all
 * run under Robolectric.
 */
package gsdk.impl.account.toutiao;

import static org.junit.Assert.assertEquals;

import com.bytedance.sdk.account.api.call.h;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class I18nErrorCodeManagerTest {

    @Test
    public void sdkCodesMapToGsdkCodes() {
        assertEquals(-103001, I18nErrorCodeManager.convertAuthLoginErrorCode(-1005));
        assertEquals(-100002, I18nErrorCodeManager.convertAuthLoginErrorCode(-1004));
        assertEquals(-100999, I18nErrorCodeManager.convertAuthLoginErrorCode(null));
        assertEquals(-103001, I18nErrorCodeManager.convertSwitchLoginErrorCode(-12));
        // 1902 on the switch-login path expects -100999, the same value the auth-login mapping
        // gives for a null code.
        assertEquals(-100999, I18nErrorCodeManager.convertSwitchLoginErrorCode(1902));
        assertEquals(-100014, I18nErrorCodeManager.INSTANCE.mapAccountErrorCode(1009));
        assertEquals(-100016, I18nErrorCodeManager.INSTANCE.mapAccountErrorCodeExt(1320));
    }

    @Test
    public void toJsonCarriesTheErrorFieldsBack() {
        h result = new h();
        result.error = 1011;
        result.errorMsg = "expired";
        result.mDetailErrorCode = 7;
        result.mDetailErrorMsg = "session";
        I18nErrorCodeManager.OriginErrorCodes codes =
                I18nErrorCodeManager.parseOriginErrorCodes(I18nErrorCodeManager.toJson(result));
        // assertEquals goes through OriginErrorCodes.equals, and codes is a different object from
        // the one built here, so this only passes if equals compares the four fields by value.
        assertEquals(new I18nErrorCodeManager.OriginErrorCodes(1011, "expired", 7, "session"), codes);
        // A null result turns into the empty string, and parsing the empty string gives INT_MIN as
        // the error, so an absent result reads back with INT_MIN.
        assertEquals("", I18nErrorCodeManager.toJson(null));
        assertEquals(I18nErrorCodeManager.INT_MIN, I18nErrorCodeManager.parseOriginErrorCodes("").getError());
    }
}
