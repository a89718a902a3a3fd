/*
 * Collects an account and password, sends them with SjkAgent.postLogin, and on success broadcasts
 * an intent limited to this app's package, then closes. The broadcast's action depends on the
 * LoginType this screen was started with. Callers start it through launch, which stores the type
 * under the login_type_tag extra that onCreate reads back. The success handler forwards that type
 * in the login_type extra so the receiver knows which pending action the login was for. A shared
 * TextWatcher updates the login button's enabled state as either field changes.
 */
package com.bratador.analysis;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class LoginActivity extends Activity {

    private EditText accountInput;
    private EditText passwordInput;
    private Button loginButton;

    private String accountText;
    private String passwordText;
    /**
     * Read from the launching intent in onCreate and used again on success, both to choose the
     * broadcast action and as the login_type extra.
     */
    private LoginType loginType;

    /**
     * BarChartLogin and UploadLogin send the success broadcast to login_mark_receiver; the three
     * A/B-test values send it to login_float_receiver.
     */
    public enum LoginType {
        BarChartLogin,
        UploadLogin,
        AddABTestVersionLogin,
        DeleteABTestVersionLogin,
        SaveABTestVersionsLogin;
    }

    /**
     * The enum travels as a Serializable extra, and onCreate reads it back with
     * getSerializableExtra under the same key.
     */
    public static void launch(Context context, LoginType loginType) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("login_type_tag", loginType);
        context.startActivity(intent);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);

        loginType = (LoginType)getIntent().getSerializableExtra("login_type_tag");
        loginButton = (Button)findViewById(R.id.login_button);
        accountInput = (EditText)findViewById(R.id.login_account);
        passwordInput = (EditText)findViewById(R.id.login_password);

        // One watcher instance serves both fields because it rereads both inputs on every change
        // instead of using its Editable argument.
        accountInput.addTextChangedListener(textWatcher);
        passwordInput.addTextChangedListener(textWatcher);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                final String account = accountInput.getText().toString();
                String password = passwordInput.getText().toString();
                // The account is checked first, so with both fields empty only the account toast
                // appears and no request is sent.
                if (TextUtils.isEmpty(account)) {
                    ToastUtils.getInstance().showShortToast("手机号码不能为空!");
                } else if (TextUtils.isEmpty(password)) {
                    ToastUtils.getInstance().showShortToast("密码不能为空!");
                } else {
                    // On failure the screen stays open with the entered text kept and shows the
                    // server message; it closes only on success.
                    SjkAgent.postLogin(account, password, new AsyncResultHandler() {
                        @Override public void onSuccess(RequestResult resultData) {
                            ToastUtils.getInstance().showShortToast("登陆成功!" + loginType);
                            Intent intent = new Intent();
                            switch (loginType) {
                                case BarChartLogin:
                                    intent.setAction("login_mark_receiver");
                                    break;
                                case UploadLogin:
                                    intent.setAction("login_mark_receiver");
                                    break;
                                case AddABTestVersionLogin:
                                    intent.setAction("login_float_receiver");
                                    break;
                                case DeleteABTestVersionLogin:
                                    intent.setAction("login_float_receiver");
                                    break;
                                case SaveABTestVersionsLogin:
                                    intent.setAction("login_float_receiver");
                                    break;
                            }
                            intent.putExtra("login_type", loginType);
                            // Restricting the broadcast to this package keeps it inside the app;
                            // MarkActivity registers for login_mark_receiver.
                            intent.setPackage(getPackageName());
                            sendBroadcast(intent);
                            finish();
                        }

                        @Override public void onFailure(RequestResult resultData) {
                            ToastUtils.getInstance().showShortToast(resultData.getMessage());
                        }
                    });
                }
            }
        });
    }

    /**
     * Returning true without calling super consumes the back key, so back does not close the login
     * screen; all other keys go to the default handling.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override protected void onResume() {
        super.onResume();
        // Each resume refocuses the account field and repeats the reminder toast, including when
        // returning from another app.
        accountInput.requestFocus();
        ToastUtils.getInstance().showShortToast("为了您产品的安全，请登录后进行圈选!");
    }

    @Override protected void onPause() {
        super.onPause();
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            accountText = accountInput.getText().toString();
            passwordText = passwordInput.getText().toString();
            // The button is enabled when at least one field has text. For example, account 138
            // with an empty password enables it, and the click handler then rejects the empty
            // password.
            loginButton.setEnabled(accountText.length() > 0 || passwordText.length() > 0);
        }
    };
}
