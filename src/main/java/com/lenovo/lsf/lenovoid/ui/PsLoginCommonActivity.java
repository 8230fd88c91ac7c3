/*
 * Shows a retry login form and passes the next attempt to StartLoginingGameActivity. onCreate
 * fills the fields and the error text from the intent extras, calls ErrorManager's clean, and
 * wires two click targets. The login button checks the typed name and password before going on.
 * The onekey target goes on with no credentials. In both cases startLogining forwards the static
 * callback and the realm id, starts the next screen and then closes this one.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.lsf.lenovoid.utility.Constants;
import com.lenovo.lsf.lenovoid.utility.ErrorManager;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;

/**
 * The login form that every failed login opens: the error message of the last attempt, name and
 * password filled from the extras, a login button that starts StartLoginingGameActivity as a
 * normal login (startgametype 1) with what was typed, and a onekey entry that starts it as onekey
 * (startgametype 0).
 */
public class PsLoginCommonActivity extends Activity {
    /**
     * Static, so it must be set before this screen is started; a null leaves
     * StartLoginingGameActivity's own callback as it was.
     */
    private static OnAuthenListener callback;

    /**
     * The realm id from the "rid" extra, passed unchanged to the next screen.
     */
    private String mRid;
    private EditText mAccountEt;
    private EditText mPasswordEt;
    private TextView mErrorTv;

    public static void setCallback(OnAuthenListener callback) {
        PsLoginCommonActivity.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceProxy.getIdentifier(this, "layout", "activity_ps_login_common"));
        Intent intent = getIntent();
        mRid = intent.getStringExtra("rid");
        // View ids are looked up by name through ResourceProxy instead of through generated R
        // constants.
        mAccountEt = (EditText) findViewById(ResourceProxy.getIdentifier(this, "id", "at_account"));
        mPasswordEt = (EditText) findViewById(ResourceProxy.getIdentifier(this, "id", "et_password"));
        mErrorTv = (TextView) findViewById(ResourceProxy.getIdentifier(this, "id", "tv_commonError"));
        mAccountEt.setText(intent.getStringExtra("username"));
        mPasswordEt.setText(intent.getStringExtra("password"));
        String errmsg = intent.getStringExtra("errmsg");
        // Shown once: the next failure's form shows only its own error.
        ErrorManager.getInstance().clean(this);
        // A null or empty errmsg leaves the error view as the layout defines it.
        if (!TextUtils.isEmpty(errmsg)) {
            showError(errmsg);
        }
        findViewById(ResourceProxy.getIdentifier(this, "id", "b_login")).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        login();
                    }
                });
        findViewById(ResourceProxy.getIdentifier(this, "id", "layout_quicklogin")).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startLogining(Constants.START_GAME_ONE_KEY, null, null);
                    }
                });
    }

    private void login() {
        // Only the name is trimmed; spaces in a password are kept, so a password of "  " passes
        // the empty check below.
        String username = mAccountEt.getText().toString().trim();
        String password = mPasswordEt.getText().toString();
        // The name is checked first: when both fields are empty, only the account-empty message
        // shows.
        if (TextUtils.isEmpty(username)) {
            showError(getString(ResourceProxy.getIdentifier(this, "string", "string_account_is_empty")));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showError(getString(ResourceProxy.getIdentifier(this, "string", "string_password_is_empty")));
            return;
        }
        // The credentials are sent only after both checks pass.
        startLogining(Constants.START_GAME_COMMON, username, password);
    }

    private void startLogining(int startGameType, String username, String password) {
        if (callback != null) {
            StartLoginingGameActivity.setCallback(callback);
        }
        Intent intent = new Intent(this, StartLoginingGameActivity.class);
        intent.putExtra("rid", mRid);
        intent.putExtra("username", username);
        intent.putExtra("password", password);
        intent.putExtra("startgametype", startGameType);
        // finish after startActivity removes this form from the back stack, so pressing back does
        // not return to a stale form.
        startActivity(intent);
        finish();
    }

    private void showError(String message) {
        // Each call replaces the previous text, so only the latest error shows.
        mErrorTv.setText(message);
        mErrorTv.setVisibility(View.VISIBLE);
    }
}
