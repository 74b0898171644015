/*
 * Shows the orders of one contact, one order at a time; the contact comes from the launching
 * intent as a serialized user. onCreate reads the contact, builds the views with initViews and
 * calls requestOrders. requestOrders sends an order query to the service, shows a loading dialog
 * and posts a ten-second timeout task. The reply comes back through onHandlerMessageInThread; when
 * its sid matches the contact, the timeout is cancelled, the dialog closed, the first order drawn
 * by showOrderItem and paging enabled. onClick moves currentIndex across orderList, and the
 * handler and onResume keep the network bar in step with the shared NetworkStatusManager.
 */
package com.jd.im.seller.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.im.seller.BaseApplication;
import com.jd.im.seller.MessageHandler;
import com.jd.im.seller.R;
import com.jd.im.seller.config.ChatConfig;
import com.jd.im.seller.entity.UserEntity;
import com.jd.im.seller.model.BaseMessage;
import com.jd.im.seller.message.Order;
import com.jd.im.seller.message.OrderMessage;
import com.jd.im.seller.message.Producer;
import com.jd.im.seller.message.ReadNoticeMessage;
import com.jd.im.seller.message.ServerMessage;
import com.jd.im.seller.utils.DialogUtils;
import com.jd.im.seller.utils.ImageLoader;
import com.jd.im.seller.utils.Logger;
import com.jd.im.seller.utils.NetworkStatusManager;
import com.jd.im.seller.utils.SettingsStore;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示用户订单信息。
 *
 */
public class OrderFormActivity extends BaseActivity implements View.OnClickListener,MessageHandler {

    /**
     * Log tag taken from the class's simple name, passed to Logger calls.
     */
    final static String TAG = OrderFormActivity.class.getSimpleName();

    // constant value.
    private static final int TIME_OUT_LONG = 10 * 1000;

    // user name string.
    private String userName = null;

    /**
     * Contact's sid from the intent. It is sent as the query's sid and compared with each reply's
     * sid, so replies for other contacts are ignored. It and userName must both be non-empty for
     * requestOrders to send anything.
     */
    private String userPin = null;

    // TextView on title of the activity.
    private TextView titleText;

    // Left button.
    private View titleLeftButton;

    /**
     * Network bar and its text, redrawn by NetworkStatusManager on server and read-notice messages
     * and on resume.
     */
    private View networkBreakView;
    private TextView networkStatusText;

    // Button for previous order.
    private Button leftButton;

    // Button for next order.
    private Button rightButton;

    // TextView on bottom bar for show order number.
    private TextView bottomText;
    /**
     * Hint shown in place of the order details. It is hidden once a reply with orders arrives, or
     * set to a no-orders message when the reply's list is empty.
     */
    TextView hintText;

    // TextViews for order information.
    private TextView statusText;
    private TextView numberText;
    private TextView priceText;
    private TextView dateText;
    private TextView recipientsText;
    /**
     * showOrderItem fills this field with the order's buyerPin.
     */
    private TextView payTypeText;

    // Layout for order image.
    private LinearLayout productsLayout;

    // contact user information.
    private UserEntity userInfo;

    // the layout of bottom bar.
    private LinearLayout bottomBar;

    /**
     * Order details view, made visible only when a reply carries at least one order.
     */
    private ScrollView infoScrollView;

    /**
     * Replaced with a new ImageLoader for each product image that has a URL, so it holds the last
     * one created.
     */
    private ImageLoader imageLoader;

    // sender of the order query.
    private String sessionId;
    /**
     * While true, order replies are ignored by onHandlerMessageInThread; it starts false.
     */
    boolean loadDisabled = false;
    /**
     * Set to true once a matching order reply is handled.
     */
    boolean dataReceived = false;

    //显示订单列表，当前显示的索引
    private int currentIndex = 0;

    /**
     * A single task instance, so the same reference can be posted by requestOrders and removed by
     * the reply handler and onDestroy.
     */
    private Runnable timeoutRunnable = new OrderFormTimeoutTask(OrderFormActivity.this);
    /**
     * Current loading dialog; showLoadingDialog dismisses any earlier one before creating another.
     */
    Dialog loadingDialog = null;

    // order list.
    private List orderList;

    /**
     * Bound to the looper of the thread that constructs the activity; it only posts and cancels
     * timeoutRunnable.
     */
    private Handler handler = new Handler();


    /**
     * 更新UI显示内容
     * @param order
     */
    private void showOrderItem(Order order) {
        // Needs a non-empty orderList. The position label is one-based: with currentIndex 1 and
        // five orders it reads 2/5.
        bottomText.setText(String.format("%d/%d",currentIndex+1,orderList.size()));
        numberText.setText(order.orderid);
        statusText.setText(order.status == null ? "": order.status);
        payTypeText.setText(order.buyerPin);
        // A null price and the literal text null both give an empty field. Any other value is
        // prefixed, so 25.00 shows as $25.00.
        priceText.setText((order.orderprice == null || "null".equals(order.orderprice)) ? "":
            String.format("$%s",order.orderprice));
        String address = order.receiverAddress;
        // An empty or null receiver address falls back to the contact's name from the intent.
        recipientsText.setText(TextUtils.isEmpty(address) ? userInfo.getName() : address);
        dateText.setText(order.datetime);

        // Images of the previously shown order are removed first, so paging never stacks
        // thumbnails from several orders.
        productsLayout.removeAllViews();
        if (order.products != null && order.products.size() > 0) {
            // Show producers.
            for (Producer product : (ArrayList<Producer>) order.products) {
                // Add image view.
                ImageView imageView = new ImageView(this);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // Each thumbnail is 110 by 110 with 5 margins on every side; LayoutParams take raw
                // pixels, not dp.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(110, 110);
                params.setMargins(5, 5, 5, 5);
                imageView.setLayoutParams(params);
                productsLayout.addView(imageView);
                imageView.setBackgroundResource(R.drawable.order_product_frame);

                // Set image.
                if (TextUtils.isEmpty(product.imgurl)) {
                    // Products with no image URL get the default icon instead of a network load.
                    imageView.setImageResource(R.drawable.default_head_icon);
                } else {
                    imageLoader = new ImageLoader();
                    imageLoader.loadImage(product.imgurl, imageView);
                }

                // Only products that have a link get a click listener; the rest stay plain images.
                if (product!=null && !TextUtils.isEmpty(product.url)){
                    imageView.setOnClickListener(new ProductImageClickListener(this, product));
                }
            }
        }
    }

    //send out order query message.
    private void requestOrders() {
        // Both the contact's pin and name must be present. Otherwise a toast is shown and no
        // query, dialog or timeout is started.
        if (TextUtils.isEmpty(userPin) || TextUtils.isEmpty(userName)) {
            Toast.makeText(this, "", Toast.LENGTH_LONG).show();
            return;
        }
        // The session id is read from SettingsStore only on the first call and kept for later
        // calls.
        if (sessionId == null) {
            sessionId = new SettingsStore(this,ChatConfig.userKey).getName();
        }
        // If no session id is stored, nothing is sent, no dialog appears and no timeout is posted.
        if (!TextUtils.isEmpty(sessionId)) {
            showLoadingDialog();
            OrderMessage order = new OrderMessage();
            // orderType carries the contact's name and sid the contact's pin; the reply handler
            // matches the reply's sid against userPin.
            order.orderType = userName;
            order.sid = userPin;
            order.from = sessionId;
            order.to = "imserver.example";
            application.sendMessageToService(order);
            // The timeout is posted after sending; a matching reply removes it before it runs.
            handler.postDelayed(timeoutRunnable, TIME_OUT_LONG);
        }
    }

    /**
     * show loading progress dialog.
     */
    private void showLoadingDialog() {
        // Dismissing the old dialog first keeps at most one loading dialog open when requestOrders
        // runs again.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        loadingDialog = DialogUtils.showLoadingDialog(this, "数据正在加载...");
        loadingDialog.show();
    }

    /**
     * Initial activity view.
     */
    public void initViews() {
        // Must run after setContentView, since every lookup searches the inflated
        // order_form_layout.
        infoScrollView = (ScrollView) findViewById(R.id.sv_order_information);

        // bottom bar.
        bottomBar = (LinearLayout) findViewById(R.id.layout_bottom_bar);
        // The paging bar stays hidden until a reply with at least one order arrives.
        bottomBar.setVisibility(View.GONE);

        // title.
        titleLeftButton = findViewById(R.id.title_left_btn);
        titleLeftButton.setVisibility(View.VISIBLE);
        titleLeftButton.setEnabled(true);
        titleLeftButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText("当前订单信息");

        rightButton = (Button) findViewById(R.id.bottom_right_btn);
        rightButton.setText(R.string.right_bottom_bar);
        rightButton.setVisibility(View.VISIBLE);
        // Both paging buttons start disabled; the reply handler enables the right one only when
        // there is more than one order.
        rightButton.setEnabled(false);
        rightButton.setOnClickListener(this);
        bottomText = (TextView) findViewById(R.id.bottom_text);

        // order information.
        hintText = (TextView) findViewById(R.id.tv_order_hint);
        statusText = (TextView) findViewById(R.id.tv_order_status);
        numberText = (TextView) findViewById(R.id.tv_order_number);
        priceText = (TextView) findViewById(R.id.tv_order_price);
        payTypeText = (TextView) findViewById(R.id.tv_order_pay_type);
        recipientsText = (TextView) findViewById(R.id.tv_order_recipients);
        dateText = (TextView) findViewById(R.id.tv_order_date);
        leftButton = (Button) findViewById(R.id.bottom_left_btn);
        leftButton.setText(R.string.left_bottom_bar);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setEnabled(false);
        leftButton.setOnClickListener(this);

        // producers image.
        productsLayout = (LinearLayout) findViewById(R.id.ll_order_products_items);
        networkBreakView = findViewById(R.id.tab_network_break_setting);
        networkStatusText = (TextView) findViewById(R.id.tv_network_statu);
    }

    /*
     * Receive order query response and network status messages.
     */
    @Override
    public void onHandlerMessageInThread(BaseMessage message, int what) {
        super.onHandlerMessageInThread(message, what);
        switch (what) {
            case 20: {
                OrderMessage order = (OrderMessage) message;
                // A reply is taken only when it is for this contact's pin and loading is not
                // disabled.
                if ( userPin.equals(order.sid) && !loadDisabled) {
                    Logger.debug(TAG, "准备数据显示");
                    // Cancelling the timeout first stops it from running after the data is already
                    // shown.
                    handler.removeCallbacks(timeoutRunnable);
                    dataReceived = true;
                    // Every accepted reply restarts paging at the first order.
                    currentIndex = 0;
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }

                    //以订单列表的方式显示服务器端返回的订单
                    orderList = order.orders;
                    if (orderList != null && orderList.size() > 0){
                        bottomBar.setVisibility(View.VISIBLE);
                        infoScrollView.setVisibility(View.VISIBLE);
                        hintText.setVisibility(View.GONE);
                        showOrderItem((Order)orderList.get(currentIndex));
                        // With a single order both paging buttons stay disabled.
                        if (orderList.size() > 1){
                            rightButton.setEnabled(true);
                        }
                    } else {
                        // Empty or missing list: the bar and details stay hidden and only the hint
                        // text changes.
                        hintText.setText("暂无用户订单信息");
                    }
                }
                break;
            }
            case 26:{
                ReadNoticeMessage noticeMessage = (ReadNoticeMessage)message;
                // Only a read notice marked as sent hides the network bar and resets the shared
                // status.
                if (noticeMessage.isSent) {
                    networkBreakView.setVisibility(View.GONE);
                    // reset the network status and change to normal status.
                    NetworkStatusManager.getInstance().reset();
                }
                break;
            }
            case 19:{
                ServerMessage serverMsg = (ServerMessage) message;
                if (serverMsg != null) {
                    // The server's code is stored in the shared manager and drawn on this screen's
                    // bar.
                    NetworkStatusManager.getInstance().setNetworkStatus(serverMsg.code);
                    NetworkStatusManager.getInstance().setNetworkStatusWidget(serverMsg.code, networkBreakView, networkStatusText);
                }
                break;
            }
            case 4097: {
                // Redraws the bar from the status already stored, without changing it.
                NetworkStatusManager.getInstance().setNetworkStatusWidget(NetworkStatusManager.getInstance()
                        .getNetworkStatus(),networkBreakView, networkStatusText);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.bottom_left_btn:
                if (orderList!=null && orderList.size()>0){
                    // Going back from index 1 gives 0, which disables the left button; the right
                    // one is re-enabled because a later order now exists. Any index below zero is
                    // clamped to 0.
                    currentIndex--;
                    if (currentIndex <= 0){
                        leftButton.setEnabled(false);
                        currentIndex = 0;
                    }
                    showOrderItem((Order)orderList.get(currentIndex));
                    rightButton.setEnabled(true);
                }
                break;
            case R.id.bottom_right_btn:
                if (orderList!=null && orderList.size()>0) {
                    currentIndex++;
                    // Going forward with three orders from index 1 gives 2, the last index, so it
                    // is clamped there and the right button disabled.
                    if (currentIndex >= (orderList.size()-1)){
                        currentIndex = (orderList.size()-1);
                        rightButton.setEnabled(false);
                    }
                    showOrderItem((Order)orderList.get(currentIndex));
                    leftButton.setEnabled(true);
                }
                break;
            case R.id.title_left_btn:
                // The title's left button closes the screen.
                finish();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = BaseApplication.getInstance();
        application.addActivity(this);
        // The handler is registered before the query is sent, so the reply can reach this
        // activity.
        application.registerMessageHandler(this);
        userInfo = (UserEntity) this.getIntent().getSerializableExtra("user");
        // Without a user extra, userPin and userName stay null and requestOrders only shows the
        // toast.
        if (userInfo != null) {
            userPin = userInfo.sid;
            userName = userInfo.getName();
        }
        // setContentView and initViews come before requestOrders, because the reply handler writes
        // to the views that initViews looks up.
        this.setContentView(R.layout.order_form_layout);
        initViews();
        requestOrders();
    }


    @Override
    protected void onDestroy() {
        // Stop message delivery before the activity is torn down; a query still pending loses
        // its timeout and its loading dialog.
        application.unregisterMessageHandler(this);
        handler.removeCallbacks(timeoutRunnable);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        application.removeActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Redraws the network bar from the shared status, so changes made while another screen was
        // in front show here.
        NetworkStatusManager.getInstance().setNetworkStatusWidget(NetworkStatusManager.getInstance()
                .getNetworkStatus(),networkBreakView, networkStatusText);
        super.onResume();
    }

}
