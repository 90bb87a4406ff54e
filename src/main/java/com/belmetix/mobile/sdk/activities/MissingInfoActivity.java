/*
 * A registration screen that fills in missing details before offers are accepted; it reuses the
 * parent's layout with its own title, body and button strings and hides the header.
 */
package com.belmetix.mobile.sdk.activities;

import android.app.Activity;
import android.os.Bundle;

public class MissingInfoActivity extends RegistrationActivity {
    @Override
    protected void actionConfirmed() {
        // The OK result, set before finish, makes the offer screen retry its confirmation rather
        // than treat it as a decline.
        setResult(Activity.RESULT_OK);
        saveRegistrationData();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(stringHelper.getString("missing_info_title"));
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        hideHeader();
        setBodyText(stringHelper.getString("missing_info_header"));
    }

    @Override
    protected String getDeclineString() {
        return stringHelper.getString("missing_info_decline");
    }

    @Override
    protected String getConfirmString() {
        return stringHelper.getString("missing_info_confirm");
    }
}
