/*
 * Settings screen with vibration and sound switches, links to quick reply, feedback and version
 * screens, cache clearing and logout. Views wired in initViews send their clicks to onClick, which
 * flips a switch flag and pushes the new 0/1 value to SettingsStore, the application and
 * SessionManager, or opens a dialog. Cache clearing goes through the confirm listener, the
 * single-thread executor and CacheDeleter, then a UI-thread task that dismisses the shared
 * progressDialog. Action 31 messages, received through the handler registration made in
 * onCreateView and removed in onDestroy, quit and reopen LoginActivity.
 */
package com.jd.im.seller.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.jd.im.seller.BaseApplication;
import com.jd.im.seller.MessageHandler;
import com.jd.im.seller.R;
import com.jd.im.seller.SessionManager;
import com.jd.im.seller.activity.BaseFragmentActivity;
import com.jd.im.seller.activity.FeedbackActivity;
import com.jd.im.seller.activity.LoginActivity;
import com.jd.im.seller.activity.QuickReplyActivity;
import com.jd.im.seller.activity.VersionActivity;
import com.jd.im.seller.config.ChatConfig;
import com.jd.im.seller.database.SellerDbHelper;
import com.jd.im.seller.entity.SellerEntity;
import com.jd.im.seller.model.BaseMessage;
import com.jd.im.seller.utils.DialogUtils;
import com.jd.im.seller.utils.Logger;
import com.jd.im.seller.utils.SettingsStore;
import com.jd.im.seller.utils.VibratorUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SettingsFragment extends Fragment implements View.OnClickListener, MessageHandler {

	/**
	 * Shared with CacheDeleter and LogoutTimeoutTask for their log lines.
	 */
	static final String TAG = SettingsFragment.class.getSimpleName();
	
	/**快捷回复*/
	private View quickReplyButton;
	/**帮助与反馈*/
	private View feedbackButton;
	/**版本信息*/
	private View versionButton;
	/**清空缓存*/
	private View clearCacheButton;
	/**注销按钮*/
	private Button logoutButton;

	/**振动开关*/
	private ImageView vibrationIcon;
	/**声音开关*/
	private ImageView soundIcon;
	/**配置信息的布局对象*/
	private View settingsLayout;
	
	/**
	 * 振动是否开启
	 */
	private Boolean vibrationOn = false;
	
	/**
	 * 声音是否开启
	 */
	private Boolean soundOn = false;
	
	/**
	 * Holds at most one loading dialog; showProgressDialog replaces it and dismissProgressDialog
	 * sets it back to null.
	 */
	private Dialog progressDialog = null;

    /**
     * One worker thread, so cache deletions queued by repeated confirms run one after another, off
     * the UI thread.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();
    Runnable logoutTimeoutTask;
    /**
     * Started by the logout confirm button; it sends the logout message.
     */
    Thread logoutSendTask;
    /**
     * Created during construction, so it posts to the Looper of the thread that builds the
     * fragment; removeCallbacks on it cancels a pending logoutTimeoutTask.
     */
    Handler handler = new Handler();

    {
        // Each task keeps a reference to this fragment, so both are built per instance, before any
        // constructor body runs.
        logoutTimeoutTask = new LogoutTimeoutTask(this);
        logoutSendTask = new LogoutSendTask(this);
    }

    /**
     * Set in onCreateView; stays null if no view was ever created, which is why onDestroy checks
     * it.
     */
    BaseApplication application;
	
	final void dismissProgressDialog() {
		// Nulling the field after dismiss makes a second call a no-op, as when showProgressDialog
		// calls this first.
		if(progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	private void showLogoutDialog(){
        AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
        build.setMessage("注销当登录后，您不能再接收到任何消息...");
        build.setTitle("注销当前帐户");
        build.setPositiveButton("注销", new LogoutConfirmListener(this));
        build.setNegativeButton("取消", new CancelDialogListener(this));
        Dialog dialog = build.create();
        dialog.show();
	}

	final void showProgressDialog() {
		// Dismissing first keeps an earlier dialog from staying on screen with no reference left
		// to close it.
		dismissProgressDialog();
        progressDialog = DialogUtils.showLoadingDialog(getActivity(), "处理中...");
        // Not cancelable, so the back key cannot close it; only dismissProgressDialog does, for
        // example from CacheClearDoneTask when deletion ends.
        progressDialog.setCancelable(false);
		progressDialog.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info(TAG, "SettingActivity2: onCreate(Bundle savedInstanceState) --->");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	     application = BaseApplication.getInstance();
	     application.registerMessageHandler(this);
		 // This local is the whole inflated view; the field of the same name is set in initViews
		 // to the inner ll_setting_activity_2 layout.
		 View settingsLayout = inflater.inflate(R.layout.setting_activity, container, false);
	     initViews(settingsLayout);
	     return settingsLayout;
	}

    @Override
    public void onHandlerMessageInThread(BaseMessage message, int action) {
        Logger.info(TAG, "onHandlerMessageInThread(BaseMessage message, " + action + ")");

        // Only action 31 is handled; every other action is just logged above.
        switch(action){
            case 31://退出应用
                Logger.info(TAG, "BaseMessage.LOGIN_OUT_MESSAGE_ACTION:");
                // The flag swallows a single action-31 message: it is reset and nothing else
                // happens, so the next one logs out normally.
                if (BaseFragmentActivity.skipLogoutMessage == true) {
                    BaseFragmentActivity.skipLogoutMessage = false;
                    break;
                }
                // If logoutTimeoutTask is still pending on handler, removing it keeps it from
                // running the same quit and LoginActivity steps again.
                handler.removeCallbacks(logoutTimeoutTask);
                Logger.debug(TAG, "application.quit(true) ");
                // Order: quit, then turn off auto-login in the stored login record, then open
                // LoginActivity with the logoutCurrentUser extra.
                application.quit(true);
                // 更新登录状态
                SellerEntity loginEntity = SellerDbHelper.getInstance().getLoginItem(SessionManager.getInstance().getSid());
                if (loginEntity != null) {
                    loginEntity.autoLogin = "false";
                    SellerDbHelper.getInstance().updateLogin(loginEntity);
                }
                Intent intent = new Intent(application.getApplicationContext(), LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("logoutCurrentUser", true);
                // Unlike LogoutTimeoutTask, this path does not finish the hosting activity.
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onResume() {
    	Logger.info(TAG, "onResume()--->");
        super.onResume();
    }
    
    @Override
    public void onPause(){
    	Logger.info(TAG, "onPause()--->");
    	super.onPause();
    }
    
    @Override
    public void onStop(){
    	Logger.info(TAG, "onStop()---->");
    	super.onStop();
    }

    @Override
    public void onDestroy() {
    	Logger.info(TAG, "onDestroy()--->");
        // A deletion already queued still runs; then the thread ends.
        executor.shutdown();
        // application is still null when onCreateView never ran, so there is no registration to
        // undo.
        if(application!=null){
            application.unregisterMessageHandler(this);
        }
        super.onDestroy();
    }
    
    @Override
    public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_switch_vibration_icon:
			// A fresh SettingsStore keyed by ChatConfig.userKey is made on each click, and the new
			// value goes to it, the application and SessionManager so the three agree.
			SettingsStore vibrationSettings = new SettingsStore(getActivity(), ChatConfig.userKey);
			vibrationSettings.setStarted(false);
			// Flips the flag; for example, with vibrationOn false a click makes it true, stores 1,
			// sends 1, sets status 1, calls VibratorUtils.vibrate with 500 as a sample and shows
			// switch_btn_on.
			if(vibrationOn)
				vibrationOn = false;
			else
				vibrationOn = true;
			if(vibrationOn){
				vibrationSettings.setVibrator(1);
				// 通知聊天页面，当前的振动状态，接收方振动
				application.sendVibrateSetting(1);
				// 当前用户振动生效
                SessionManager.getInstance().setVibrateStatus(1);
				VibratorUtils.vibrate(getActivity(), 500);
				vibrationIcon.setImageResource(R.drawable.switch_btn_on);
			}else{
				// 通知聊天页面，当前的振动状态，接收方不振动
				application.sendVibrateSetting(0);
				// 那么当前用户的振动也关闭
                SessionManager.getInstance().setVibrateStatus(0);
				vibrationSettings.setVibrator(0);
				vibrationIcon.setImageResource(R.drawable.switch_btn_off);
			}
			Logger.debug("vbritorTT", "onClick, The vibrator: " + vibrationSettings.getVibrator());
			// 重绘振动设置按钮
			vibrationIcon.invalidate();
			break;
		case R.id.iv_switch_sound_icon:
			SettingsStore soundSettings = new SettingsStore(getActivity(), ChatConfig.userKey);
			soundSettings.setStarted(false);
			// Same flow as vibration; switching on also plays the sound once through
			// SessionManager as a sample.
			if(soundOn)
				soundOn = false;
			else
				soundOn = true;
			if(soundOn){
				soundSettings.setSound(1);
				// 通知聊天页面，当前的回应声音状态,用户发出声音
				application.sendSoundSetting(1);
				// 当前用户回应声音生效
                SessionManager.getInstance().setSoundStatus(1);
                SessionManager.getInstance().playSound();
				soundIcon.setImageResource(R.drawable.switch_btn_on);
			}else{
				// 通知聊天页面，当前的回应声音状态,用户不发出声音
				application.sendSoundSetting(0);
				// 那么当前用户的回应声音也关闭
                SessionManager.getInstance().setSoundStatus(0);
				soundSettings.setSound(0);
				soundIcon.setImageResource(R.drawable.switch_btn_off);
			}
			Logger.debug("vbritorTT", "onClick, The sound: " + soundSettings.getSound());
			// 重绘声音设置按钮
			soundIcon.invalidate();
			break;
		case R.id.btn_setting_quick_reply:
			startActivity(new Intent(getActivity(), QuickReplyActivity.class));
			break;
		case R.id.btn_setting_feedback:
			startActivity(new Intent(getActivity(), FeedbackActivity.class));
			break;
		case R.id.btn_setting_version_infor:
			startActivity(new Intent(getActivity(), VersionActivity.class));
			break;
		case R.id.btn_delete_cache:
			showClearCacheDialog();
			break;
		case R.id.btn_setting_logout:
			showLogoutDialog();
			break;
		}
	}
	
	/**
	 * Only the positive button leads to CacheDeleter; the fragment is passed so the listener can
	 * reach executor and the progress dialog.
	 */
	void showClearCacheDialog(){
        AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
        build.setMessage("是否清空缓存数据？");
        build.setTitle("清空缓存");
        build.setPositiveButton("确认", new ClearCacheConfirmListener(this));
        build.setNegativeButton("取消", new DismissDialogListener(this));
        Dialog dialog = build.create();
        dialog.show();
	}

	/**
	 * Each lookup expects the id to exist in setting_activity; a missing id makes the following
	 * call throw NullPointerException.
	 */
	public void initViews(View settingsLayout) {

        // 注册监听器
		quickReplyButton = settingsLayout.findViewById(R.id.btn_setting_quick_reply);
		quickReplyButton.setOnClickListener(this);
		
		versionButton = settingsLayout.findViewById(R.id.btn_setting_version_infor);
		versionButton.setOnClickListener(this);
		
		clearCacheButton = settingsLayout.findViewById(R.id.btn_delete_cache);
		clearCacheButton.setOnClickListener(this);
		
		feedbackButton = settingsLayout.findViewById(R.id.btn_setting_feedback);
		feedbackButton.setOnClickListener(this);

		// this. picks the field; the parameter of the same name is the whole inflated layout.
		this.settingsLayout = settingsLayout.findViewById(R.id.ll_setting_activity_2);
		this.settingsLayout.setVisibility(View.VISIBLE);
		
		vibrationIcon = (ImageView) settingsLayout.findViewById(R.id.iv_switch_vibration_icon);
		vibrationIcon.setEnabled(true);
		vibrationIcon.setVisibility(View.VISIBLE);
		vibrationIcon.setOnClickListener(this);

		soundIcon = (ImageView) settingsLayout.findViewById(R.id.iv_switch_sound_icon);
		soundIcon.setEnabled(true);
		soundIcon.setVisibility(View.VISIBLE);
		soundIcon.setOnClickListener(this);
		
		// 根据保存的状态设置振动和声音开关
		int send = SessionManager.getInstance().getVibrateStatus();
		int receive = SessionManager.getInstance().getSoundStatus();
		// send holds the stored vibrate status and receive the sound status. The four branches
		// amount to vibrationOn = (send == 1) and soundOn = (receive == 1); for example, send 0
		// and receive 1 give vibration off and sound on. Any other value matches no branch, so the
		// flags keep their current values and the icons keep the layout's images.
		if(send == 1 && receive == 1){//发送和接收都是打开状态
			vibrationOn = true;
			vibrationIcon.setImageResource(R.drawable.switch_btn_on);
			soundOn = true;
			soundIcon.setImageResource(R.drawable.switch_btn_on);
		}else if(send == 0 && receive == 1){//接收打开，发送关闭
			vibrationOn = false;
			vibrationIcon.setImageResource(R.drawable.switch_btn_off);
			
			soundOn = true;
			soundIcon.setImageResource(R.drawable.switch_btn_on);
		}else if(send == 1 && receive == 0){//发送打开，接受关闭
			vibrationOn = true;
			vibrationIcon.setImageResource(R.drawable.switch_btn_on);
			
			soundOn = false;
			soundIcon.setImageResource(R.drawable.switch_btn_off);
		}else if(send == 0 && receive == 0){//发送和接收都是关闭状态
			
			soundOn = false;
			soundIcon.setImageResource(R.drawable.switch_btn_off);
			
			vibrationOn = false;
			vibrationIcon.setImageResource(R.drawable.switch_btn_off);
		}
		
		// Wired last; its clicks reach showLogoutDialog through onClick.
		logoutButton = (Button) settingsLayout.findViewById(R.id.btn_setting_logout);
		logoutButton.setOnClickListener(this);
	}
}
