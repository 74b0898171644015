/*
 * List adapter for order rows that also runs a login-token request before an order page is opened.
 * The constructor wires one LoginTokenRequest to an OrderVerifyCallback, which closes the loading
 * dialog and opens the page on success. showLoading and dismissLoading manage one lazily created
 * dialog, and cancelling that dialog stops the request through cancelVerify.
 */
package com.jd.im.seller.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.jd.im.seller.R;
import com.jd.im.seller.SessionManager;
import com.jd.im.seller.config.ChatConfig;
import com.jd.im.seller.entity.UserEntity;
import com.jd.im.seller.http.LoginTokenRequest;
import com.jd.im.seller.utils.DialogUtils;
import com.jd.im.seller.utils.SettingsStore;

/**
 * 订单列表适配器。
 */
public class OrderListAdapter extends ListItemAdapter {

	/**订单id。 */
	String orderId;
	/**订单查看地址。 */
	final String orderUrl = "http://order.shop.example/order/order_orderInfoPage.action?orderId=";
	
	/**用户身份验证。 */
	LoginTokenRequest request = new LoginTokenRequest();

	/**用户信息。 */
	UserEntity sessionUser;
	private Dialog loadingDialog = null;
	
	public OrderListAdapter(Activity activity) {
		super(activity);

		// 业务处理。
		request.setListener(new OrderVerifyCallback(this));

		// When the session user has an empty sid, it is filled from SettingsStore by pin. The
		// object returned by getCurrentUser() is updated in place.
		sessionUser = SessionManager.getInstance().getCurrentUser();
		if(sessionUser != null && TextUtils.isEmpty(sessionUser.sid)){
			SettingsStore settings = new SettingsStore(activity, ChatConfig.userKey);
			sessionUser.sid = settings.getSid(sessionUser.pin);
		}
	}

	@Override
	protected View createItemView(int index) {
		
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Inflated with a null parent, so the layout parameters on the layout's root are not
		// applied.
		return inflater.inflate(R.layout.list_item_orders_group, null);
	}
	
	/**
	 * 异步取消回调。
	 * 结束身份验证。
	 */
	protected void cancelVerify() {
		
		request.cancel();
		
	}

	@Override
	protected ItemHolder createHolder(int index) {
		// Each item gets its own OrderItemBinder, tied to this adapter.
		return new OrderItemBinder(this);
	}
	
	
	protected void showLoading() {

		// The first call creates the dialog and attaches the cancel listener once. Later calls
		// dismiss that same dialog and show it again.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		} else {
			loadingDialog = DialogUtils.showLoadingDialog(activity, "正在进行用户验证...");

			loadingDialog.setOnCancelListener(new OrderDialogCancelListener(this));
		}

		loadingDialog.show();
	}

	protected void dismissLoading() {

		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}

	}
}
