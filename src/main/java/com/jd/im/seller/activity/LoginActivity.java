/*
 * Runs the login screen: it fills the form from the stored record for the remembered name, sends
 * the credentials through the application, and posts a delayed message with what == 100 as a
 * timeout. Answers come back through onHandlerMessageInThread. A failure puts the form back and
 * shows the server text in a toast. A success saves the login record with the password encrypted,
 * sets the current user in SessionManager and stores the sid, then starts shopAuthRequest. If
 * start() returns false, SlideMenuActivity opens. When the stored record allows it and this is not
 * a logout, initViews hides the form and logs in at once through autoLogin().
 */
package com.jd.im.seller.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.im.seller.BaseApplication;
import com.jd.im.seller.MessageHandler;
import com.jd.im.seller.R;
import com.jd.im.seller.SessionManager;
import com.jd.im.seller.adapter.LoginUserAdapter;
import com.jd.im.seller.config.ChatConfig;
import com.jd.im.seller.database.SellerDbHelper;
import com.jd.im.seller.entity.SellerEntity;
import com.jd.im.seller.entity.UserEntity;
import com.jd.im.seller.http.ShopAuthRequest;
import com.jd.im.seller.model.BaseMessage;
import com.jd.im.seller.message.FailureMessage;
import com.jd.im.seller.message.LoginSuccessMessage;
import com.jd.im.seller.message.ServerMessage;
import com.jd.im.seller.utils.AppUpdater;
import com.jd.im.seller.utils.AppVersionUtil;
import com.jd.im.seller.utils.DialogUtils;
import com.jd.im.seller.utils.JDToolkit;
import com.jd.im.seller.utils.KeyboardUtils;
import com.jd.im.seller.utils.Logger;
import com.jd.im.seller.utils.SettingsStore;

import java.util.List;

public class LoginActivity extends Activity implements View.OnClickListener, MessageHandler {

    static final String TAG = LoginActivity.class.getSimpleName();
    private LinearLayout userLoginBoxLayout;
    private LinearLayout bottomLayout;
    EditText usernameEdit;
    /**
     * These are static, so they are shared by every instance. initViews fills them from the stored
     * record, or sets both to "" when there is none.
     */
    public static String username = null;
    EditText passwordEdit;
    public static String password = null;
    private Button loginButton;
    private TextView versionText;

    private Toast toast;

    CheckBox rememberPassCheckBox;

    CheckBox autoLoginCheckBox;

    BaseApplication application;

    /**
     * Boxed value read from the intent in onCreate and unboxed in initViews. When it is true, the
     * manual form is shown even if the stored record asks for auto-login.
     */
    private Boolean logoutCurrentUser;

    private ImageView userExpandIcon;
    PopupWindow userPopupWindow;
    private LinearLayout autoLoginLayout;
    private LinearLayout middleAreaLayout;
    SellerEntity account;
    SettingsStore userNameStore;
    /**
     * Both flags start false. initViews sets them from the stored record, and on success they are
     * saved back as "true" or "false" strings.
     */
    boolean rememberPassword;
    boolean autoLogin;
    ShopAuthRequest shopAuthRequest = new ShopAuthRequest();
    /**
     * Delay of the timeout message, 60000 ms, which is 60 seconds after the login is sent.
     */
    private final int loginTimeoutMs = 60000;

    @SuppressLint("HandlerLeak")
    Handler handler = new LoginHandler(this);
    /**
     * Only one loading dialog is kept: showLoadingDialog dismisses and replaces any earlier one.
     */
    Dialog loadingDialog = null;

    @Override
    public void onBackPressed() {

        Logger.debug(TAG, "LoginActivity->onBackPressed()");
        // Silent mode is set before quitting, and quit(true) here pairs with the quit(false) call
        // made in onCreate.
        AppUpdater.setSilentMode(true);
        Logger.debug(TAG, "application.quit(true) ");
        application.quit(true);
        super.onBackPressed();
    }

    private void showUserPopup(View v) {
        if (null != userPopupWindow) {
            RelativeLayout layout = (RelativeLayout) this.findViewById(R.id.ll_username);
            // The popup is anchored under the login box, then pulled up by the username row height
            // plus 10 px so it covers that row. For example, a row 120 px tall gives a yOffset of
            // 130.
            int extraOffset = 10;
            int yOffset = layout.getHeight() + extraOffset;
            userPopupWindow.showAsDropDown(userLoginBoxLayout, 0, -yOffset);
        }
    }

    private void showLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        loadingDialog = DialogUtils.showLoadingDialog(this, "正在验证帐号...");
        // Cancelling the dialog is handed to LoginCancelListener, which is given this activity.
        loadingDialog.setOnCancelListener(new LoginCancelListener(this));
        loadingDialog.show();
    }

    final void dismissLoadingDialog() {
        // The field is not cleared here. showLoadingDialog handles a dialog that is left over.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 自动登入调用的方法
     */
    private void autoLogin() {
        Logger.debug(TAG, "onclick");

        // The handler is registered before the credentials are sent, so the reply can be delivered
        // to onHandlerMessageInThread.
        application.registerMessageHandler(this);

        // The fields were filled by initViews from the stored record, so this sends the remembered
        // name and password.
        application.sendLogin(usernameEdit.getText().toString(), passwordEdit.getText().toString());

        // 登录超时消息
        Message msg = new Message();
        // The what value 100 must match the removeMessages(100) calls in onHandlerMessageInThread
        // and onDestroy.
        msg.what = 100;
        handler.sendMessageDelayed(msg, loginTimeoutMs);
    }

    private void initUserPopup() {

        View contentView = getLayoutInflater().inflate(R.layout.login_activity_user_popmenu, null);

        // A separate item view is inflated and measured unconstrained, only to learn the height of
        // one row for sizing the popup.
        LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(
                R.layout.login_activity_user_popmenu_item, null)
                .findViewById(R.id.ll_login_user_item);
        layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int itemHeight = layout.getMeasuredHeight();

        ListView listView = (ListView) contentView.findViewById(R.id.lv_login_user_popmenu_list);
        List<SellerEntity> list = SellerDbHelper.getInstance().getAllLogins();

        // With no stored logins, no popup is built and userPopupWindow keeps its earlier value, so
        // showUserPopup shows nothing the first time.
        if (null != list && list.size() != 0) {

            LoginUserAdapter accountAdapter = new LoginUserAdapter(getApplicationContext(), list);
            listView.setAdapter(accountAdapter);
            listView.setOnItemClickListener(new LoginAccountItemClickListener(this));

            // The popup width matches the login box. This is read when the icon is clicked, after
            // layout has given the box its width.
            int width = userLoginBoxLayout.getWidth();

            // Room is made for one row more than the list holds, capped at six rows. With an 80 px
            // row, 3 logins give 320 px, while 8 logins give 720 px, which is capped to 480 px.
            int totalHeight = itemHeight * (list.size() + 1);
            int maxHeight = itemHeight * 6;
            if (totalHeight > maxHeight) {
                totalHeight = maxHeight;
            }

            userPopupWindow = new PopupWindow(contentView, width, totalHeight);

            // Focusable and outside-touchable, with a background drawable set, so a tap outside
            // closes the popup.
            userPopupWindow.setFocusable(true);
            userPopupWindow.setOutsideTouchable(true);

            userPopupWindow.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.more_activity_item_selector_no_corners));

        }

    }

    public void initViews() {
        autoLoginLayout = (LinearLayout) findViewById(R.id.ll_auto_login_area);
        middleAreaLayout = (LinearLayout) findViewById(R.id.ll_middle_area_layout);
        userLoginBoxLayout = (LinearLayout) findViewById(R.id.user_login_box_layout);
        bottomLayout = (LinearLayout) findViewById(R.id.rl_bottom_layout);
        usernameEdit = (EditText) findViewById(R.id.username);
        passwordEdit = (EditText) findViewById(R.id.password);
        loginButton = (Button) findViewById(R.id.loginBotton);
        userExpandIcon = (ImageView) findViewById(R.id.iv_login_activity_user_expand);

        userExpandIcon.setOnClickListener(this);

        Logger.debug(TAG, "initView(), util.getName():" + userNameStore.getName());

        // The record is looked up by the name kept in userNameStore, which onClick and a
        // successful login both write.
        SellerEntity savedLogin = SellerDbHelper.getInstance().getLoginItem(userNameStore.getName());

        if (savedLogin != null) {
            username = savedLogin.name;
            if (savedLogin.password != null) {
                // The decrypted text is used unless decryption throws IllegalArgumentException or
                // yields 20 or more characters; in those cases the stored string is used as it is.
                // For example, a decrypted "abc123" of 6 characters is kept.
                try {
                    password = JDToolkit.decryptString(savedLogin.password);
                    Logger.debug(TAG, "initView(), password decrypted");
                    if (password.length() >= 20) {
                        password = savedLogin.password;
                    }
                } catch (IllegalArgumentException e) {
                    password = savedLogin.password;
                }
            }

            // The password is put in the field only if remember or auto-login is "true".
            // Auto-login being "true" also turns rememberPassword on.
            if ("true".equals(savedLogin.rembPwd) || "true".equals(savedLogin.autoLogin)) {
                rememberPassword = true;
                if (password != null && password.length() > 0) {
                    passwordEdit.setText(password);
                }
                if ("true".equals(savedLogin.autoLogin)) {
                    autoLogin = true;
                }
            }
        } else {
            // With no stored record, both static fields become empty strings, so the username
            // field is left blank.
            username = "";
            password = "";
        }

        if (username != null && username.length() > 0) {
            usernameEdit.setText(username);
        }
        loginButton.setOnClickListener(this);
        versionText = (TextView) findViewById(R.id.tv_login_version);

        String version = AppVersionUtil.getVersionName(this);
        String versioName = "版本信息:V" + version;
        versionText.setText(versioName);

        rememberPassCheckBox = (CheckBox) findViewById(R.id.account_remember_pass);
        rememberPassCheckBox.setChecked(rememberPassword);
        rememberPassCheckBox.setOnCheckedChangeListener(new LoginRememberCheckListener(this));

        autoLoginCheckBox = (CheckBox) findViewById(R.id.account_auto_login);
        autoLoginCheckBox.setChecked(autoLogin);
        autoLoginCheckBox.setOnCheckedChangeListener(new LoginAutoLoginCheckListener(this));

        // The manual form is shown unless every condition holds: not a logout, a record exists,
        // its autoLogin is "true", and it has a non-empty stored password. Only then is the form
        // hidden and autoLogin() called, which happens before onCreate has built the toast.
        if (logoutCurrentUser || savedLogin == null || !"true".equals(savedLogin.autoLogin) || (savedLogin.password == null) || savedLogin.password.length() <= 0) {
            autoLoginLayout.setVisibility(View.GONE);
            middleAreaLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            autoLoginLayout.setVisibility(View.VISIBLE);
            middleAreaLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            autoLogin();
        }
    }

    /**
     * 登录返回消息处理
     */
    @SuppressLint("UseValueOf")
    @Override
    public void onHandlerMessageInThread(BaseMessage message, int code) {
        String resultMsg = "";
        Logger.debug(TAG, "onHandlerMessageInThread=>" + code);

        // Only an answer that ends the login (35, 34, 19 other than the progress codes) cancels the
        // pending timeout posted with what == 100.
        switch (code) {
            case 35:
                handler.removeMessages(100);

                // Code 35 carries a FailureMessage, and its bodyMsg is shown to the user.
                FailureMessage failureMsg = (FailureMessage) message;
                if (failureMsg == null) {
                    return;
                }

                Logger.info(TAG, "登录失败的消息: " + failureMsg);

                dismissLoadingDialog();

                // The form hidden for auto-login is brought back, so the user can retry by hand.
                autoLoginLayout.setVisibility(View.GONE);
                middleAreaLayout.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);

                resultMsg = failureMsg.bodyMsg;

                // The single toast made in onCreate is reused; setText replaces whatever text it
                // showed before.
                toast.setText(resultMsg);
                toast.show();

                break;

            case 19:

                ServerMessage serverMsg = (ServerMessage) message;
                switch (serverMsg.code) {
                    // For these three server codes nothing is done, so the loading dialog and the
                    // pending timeout both stay in place.
                    case 1026:
                    case 1035:
                    case 1036:
                        break;

                    default:
                        // Any other server code ends the attempt the same way as a failure, but it
                        // shows msgText.
                        handler.removeMessages(100);

                        dismissLoadingDialog();

                        autoLoginLayout.setVisibility(View.GONE);
                        middleAreaLayout.setVisibility(View.VISIBLE);
                        bottomLayout.setVisibility(View.VISIBLE);

                        resultMsg = serverMsg.msgText;

                        toast.setText(resultMsg);
                        toast.show();



                        break;
                }

                break;

            case 34:
                handler.removeMessages(100);
                LoginSuccessMessage loginSuccessMessage = (LoginSuccessMessage) message;
                if (loginSuccessMessage == null) {
                    return;
                }
                Logger.info(TAG, "登录成功的消息: " + loginSuccessMessage);
                Logger.error(TAG, "AUTH_RESULT_MESSAGE_ACTION:" + message);

                // The entered name is used unless the reply's toUser is non-empty and differs. In
                // that case toUser is used and remembered, so the next initViews loads that
                // record.
                String name = usernameEdit.getText().toString();
                if (!TextUtils.isEmpty(loginSuccessMessage.toUser) && !name.equals(loginSuccessMessage.toUser)) {
                    name = loginSuccessMessage.toUser;
                    userNameStore.setName(name);
                }

                SellerEntity loginRecord = new SellerEntity();
                loginRecord.name = name;
                // pin is set to the same value as name.
                loginRecord.pin = name;
                // The password is stored encrypted. Both flags are saved as the strings "true" or
                // "false", which initViews later compares with "true".equals.
                loginRecord.password = JDToolkit.encryptString(passwordEdit.getText().toString());
                loginRecord.autoLogin = new Boolean(autoLogin).toString();
                loginRecord.rembPwd = new Boolean(rememberPassword).toString();
                // A new seller is added with quickReplyState 0, while an existing one is updated
                // with the new password and flags.
                if (!SellerDbHelper.getInstance().isSellerExists(name)) {
                    loginRecord.quickReplyState = 0;
                    SellerDbHelper.getInstance().addLogin(loginRecord);
                } else {
                    SellerDbHelper.getInstance().updateLogin(loginRecord);
                }

                // The current user is read back from the database right after the record was
                // written.
                SessionManager.getInstance().setCurrentUser(SellerDbHelper.getInstance().getCurrentUser());

                UserEntity user = SessionManager.getInstance().getCurrentUser();
                // If the database gave no user, one is built from the entered name and the
                // plain-text password. Either way the reply's sid is set on it.
                if (user != null) {
                    shopAuthRequest.pin = user.getPin();
                    SessionManager.getInstance().currentUser.sid = loginSuccessMessage.sid;
                } else {
                    shopAuthRequest.pin = loginRecord.name;
                    SessionManager.getInstance().currentUser = new UserEntity();
                    SessionManager.getInstance().currentUser.pin = name;
                    SessionManager.getInstance().currentUser.name = name;
                    SessionManager.getInstance().currentUser.password = passwordEdit.getText().toString();
                    SessionManager.getInstance().currentUser.group = null;
                    SessionManager.getInstance().currentUser.sid = loginSuccessMessage.sid;
                }
                // 保存每个用户的SID,KEY为用户ID
                SettingsStore settings = new SettingsStore(this, ChatConfig.userKey);
                settings.setSid(name, loginSuccessMessage.sid);

                toast.cancel();
                // When start() returns true, the activity and the loading dialog stay, and the
                // outcome is left to the LoginResultCallback set in onCreate.
                if (!shopAuthRequest.start()) {
                    Intent intent = new Intent(this, SlideMenuActivity.class);
                    startActivity(intent);
                    finish();
                    dismissLoadingDialog();
                }

                break;

            default:
                break;
        }

        return;
    }

    public void showToast(String message) {

        // Without a network, a dialog offering network settings is shown instead, and the message
        // passed in is dropped.
        if (!BaseApplication.isNetworkAvailable(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("网络连接不可用，请检查网络设置。");
            builder.setTitle("提示");
            builder.setPositiveButton("确认", new LoginNetworkSettingsListener(this));
            builder.setNegativeButton("取消", new LoginDismissListener(this));
            builder.create().show();
            return;
        }
        if (message != null) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_login_activity_user_expand:
                initUserPopup();
                showUserPopup(v);
                break;

            case R.id.loginBotton:

                AppUpdater.setSilentMode(true);

                // The handler is registered before sending, so the answer reaches
                // onHandlerMessageInThread.
                application.registerMessageHandler(this);

                String name = usernameEdit.getText().toString();
                // This local value hides the static password field for the rest of this case.
                String password = passwordEdit.getText().toString();

                // The name is remembered before it is checked, so even an empty name is written to
                // the store.
                userNameStore.setName(name);
                Logger.debug(TAG, "setName(accounts): " + name);
                Logger.debug(TAG, "util.getName(): " + userNameStore.getName());
                // An empty name or password leaves the switch through break, before the dialog,
                // the send and the timeout.
                if (name.length() == 0) {
                    DialogUtils.showMessageDialog(this, getString(R.string.app_name), "请输入登录帐号");
                    break;
                } else if (password.length() == 0) {
                    DialogUtils.showMessageDialog(this, getString(R.string.app_name), "请输入密码");
                    break;
                }

                KeyboardUtils.hideKeyboard(this, v);

                showLoadingDialog();

                // The credentials are read from the fields again here, and they match the values
                // just checked.
                application.sendLogin(usernameEdit.getText().toString(), passwordEdit.getText().toString());
                // 登录超时消息
                Message msg = new Message();
                msg.what = 100;
                handler.sendMessageDelayed(msg, loginTimeoutMs);

                Logger.debug(TAG, "isRemPwd: " + rememberPassword);
                Logger.debug(TAG, "isAutoLogin: " + autoLogin);
                break;

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

    	super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);

        application = BaseApplication.getInstance();

        Logger.debug(TAG, "application.quit(false) ");
        application.quit(false);

        // initViews reads the remembered name, so the store must exist before it runs.
        userNameStore = new SettingsStore(this, ChatConfig.userKey);
        // This must be set before initViews, which unboxes it. The default false keeps it
        // non-null.
        logoutCurrentUser = getIntent().getBooleanExtra("logoutCurrentUser", false);

        initViews();

        // check_net defaults to true when the extra is absent, and dlg_msg may be null.
        boolean check_net = getIntent().getBooleanExtra("check_net", true);

        String dlg_msg = getIntent().getStringExtra("dlg_msg");

        // LoginIdleHandler runs once the main message queue goes idle, and it receives the two
        // extras.
        Looper.myQueue().addIdleHandler(new LoginIdleHandler(this, check_net, dlg_msg));

        // The upgrade check runs only when network checking is on and no dialog message was passed
        // in.
        if (check_net && TextUtils.isEmpty(dlg_msg)) {
            AppUpdater.checkUpgrade(this, new LoginUpdateListener(this));
        }

        // The toast is created here, after initViews, and onHandlerMessageInThread and onDestroy
        // both use it.
        toast = Toast.makeText(this, "", Toast.LENGTH_LONG);

        // This runs after initViews has already read the stored login record.
        SellerDbHelper.getInstance().clearAutoLoginEntity();
        // The "col_type" key is taken out of the same store that holds the remembered name.
        userNameStore.remove("col_type");

        // shopAuthRequest reports its result to LoginResultCallback, which is given this activity.
        shopAuthRequest.setListener(new LoginResultCallback(this));
    }

    @Override
    protected void onDestroy() {
        Logger.info(TAG, "onDestroy()");
        // The pending timeout is dropped so it cannot fire after the activity is destroyed, and
        // a loading dialog still showing is closed with it.
        handler.removeMessages(100);
        dismissLoadingDialog();

        // Unregistering stops later login answers from being delivered to a destroyed activity.
        application.unregisterMessageHandler(this);
        toast.cancel();
        super.onDestroy();

    }

    @Override
    protected void onPause() {

        Logger.info(TAG, "onPause()");
        super.onPause();
    }

    @Override
    protected void onResume() {

        Logger.info(TAG, "onResume()");
        // Coming back to this screen clears the quitting flag held by SessionManager.
        SessionManager.getInstance().setQuitting( false);
        super.onResume();

        Logger.debug(TAG, "isRemPwd: " + rememberPassword);
        Logger.debug(TAG, "isAutoLogin: " + autoLogin);
    }

    @Override
    public void onStart() {

        Logger.info(TAG, "onStart()");
        // The handler is registered on every start, and when the seller service runs, a state
        // request is sent whose answer arrives through onHandlerMessageInThread.
        application.registerMessageHandler(this);
        if ((BaseApplication.isSellerServiceRunning())) {
            application.requestServiceState();
        }
        super.onStart();
    }

}
