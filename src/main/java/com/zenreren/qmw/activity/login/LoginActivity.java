/*
 * Takes a user name and password, stores both in preferences and moves to MainActivity. It
 * finishes so that Back does not return to the form. initView routes the login button's clicks to
 * onClickView through BaseActivity.
 */
package com.zenreren.qmw.activity.login;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.zenreren.qmw.R;
import com.zenreren.qmw.activity.main.MainActivity;
import com.zenreren.qmw.base.BaseActivity;
import com.zenreren.qmw.util.AppUtils;
import com.zenreren.qmw.util.PrefUtil;
import com.zenreren.qmw.util.StringUtils;

/**
 * 登录: 保存用户名和密码后进入主页面
 */
public class LoginActivity extends BaseActivity {

    private EditText userNameEdit;
    private EditText passwordEdit;

    @Override
    protected int getLayoutView() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        userNameEdit = (EditText) findViewById(R.id.et_user_name);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        findViewById(R.id.btn_login).setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onClickView(View view) {
        // Only the user name is trimmed, so a password made only of spaces still counts as filled
        // in.
        String userName = userNameEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        if (StringUtils.isEmpty(userName) || StringUtils.isEmpty(password)) {
            AppUtils.showToast(getString(R.string.login_empty));
            return;
        }
        // Nothing is checked with the server here; MainActivity only tests that username is
        // non-empty, and ZQContentFragment sends it as the user id.
        PrefUtil.putString(this, "username", userName);
        PrefUtil.putString(this, "password", password);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
