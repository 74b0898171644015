/*
 * Lists stored order notices and adds new ones as they arrive. onCreate registers the activity for
 * messages, builds the list with an empty-state text and runs loadNotices. loadNotices sets the
 * stored order notice status to 1, refreshes the SessionManager counts and replaces the adapter's
 * items with the database rows. Messages with code 33 become ContactEntity rows added to the
 * adapter, followed by the same count refresh; codes 26, 19 and 4097 keep the network bar in step
 * with NetworkStatusManager. The title's right button offers to clear the records when at least
 * one notice is held.
 */
package com.jd.im.seller.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.im.seller.MessageHandler;
import com.jd.im.seller.R;
import com.jd.im.seller.SessionManager;
import com.jd.im.seller.adapter.OrderNoticeAdapter;
import com.jd.im.seller.database.SellerDbHelper;
import com.jd.im.seller.entity.ContactEntity;
import com.jd.im.seller.model.BaseMessage;
import com.jd.im.seller.message.OrderNoticeMessage;
import com.jd.im.seller.message.ReadNoticeMessage;
import com.jd.im.seller.message.ServerMessage;
import com.jd.im.seller.utils.DialogUtils;
import com.jd.im.seller.utils.Logger;
import com.jd.im.seller.utils.NetworkStatusManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单消息记录
 */

public class OrderNoticeActivity extends BaseActivity implements View.OnClickListener,MessageHandler{
    /**
     * Log tag taken from the class's simple name.
     */
    private final String TAG = OrderNoticeActivity.class.getSimpleName();
    private  TextView titleText;
    //网络异常提示栏
    private  View networkBreakView;
    private  TextView networkStatusText;

    // history order list.
    private ListView noticeList;
    /**
     * List handed to the adapter in onCreate, then replaced by each loadNotices; the clear button
     * checks its size.
     */
    List notices;

    // adapter for order notice records.
    OrderNoticeAdapter adapter;

    /**
     * Title-bar button that asks to clear all records.
     */
    private ImageView rightButton ;
    /**
     * Hidden with INVISIBLE rather than GONE, so it still takes up its space in the title bar.
     */
    private View hiddenLeftButton;

    private TextView emptyText;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private void initViews() {

        // title.
        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText("订单消息");

        rightButton = (ImageView)findViewById(R.id.title_right_btn);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);

        hiddenLeftButton = findViewById(R.id.title_left_btn2);
        hiddenLeftButton.setVisibility(View.INVISIBLE);

        // network.
        networkBreakView = findViewById(R.id.tab_network_break_setting);
        networkStatusText = (TextView) findViewById(R.id.tv_network_statu);

        // order notice list.
        noticeList = (ListView)findViewById(R.id.lv_order_notice_list);

        // empty view.
        emptyText = (TextView) findViewById(R.id.tv_empty);
        emptyText.setTextColor(getResources().getColor(R.color.ui_style_font_color));
        emptyText.setText("暂无订单消息!");
        // The list shows emptyText whenever the adapter has no rows.
        noticeList.setEmptyView(emptyText);

        // set item listener.
        noticeList.setOnItemClickListener(new OrderNoticeItemClickListener(this));
    }

    /**
     * load notice records from DB.
     */
    private void loadNotices(){
        // The status is updated before the counts are refreshed and the total computed, so both
        // reflect it.
        SellerDbHelper.getInstance().updateOrderNoticeStatus(1);
        SessionManager.getInstance().refreshOrderNoticeCount();
        SessionManager.getInstance().computeTotal();
        // The held list is emptied before the database result replaces the reference.
        if (null != notices){
            notices.clear();
        }
        notices = SellerDbHelper.getInstance().getOrderNotices();
        if (notices != null){
            Logger.info(TAG,"OrderNoticeActivity notifyDataSetChanged");
            // The result, empty or not, replaces the adapter's items, so notices is the list
            // shown. A null result only redraws what the adapter already holds.
            adapter.replaceItems(notices);
        } else {
            Logger.info(TAG,"OrderNoticeActivity dataset is null!!!!");
            adapter.notifyDataSetChanged();
        }
        // The adapter is set on the list again on every load.
        noticeList.setAdapter(adapter);
    }

    @Override
    public void onHandlerMessageInThread(BaseMessage message, int what) {
        super.onHandlerMessageInThread(message, what);
        Logger.info(TAG,"onHandlerMessageInThread(BaseMessage message, "+what+")");
        switch (what) {
            case 33: {
                OrderNoticeMessage orderNoticeMessage = (OrderNoticeMessage)message;
                // Null messages are skipped entirely.
                if (orderNoticeMessage != null ){
                    SellerDbHelper.getInstance().updateOrderNoticeStatus(1);
                    ContactEntity entity = new ContactEntity();
                    // noticeType picks the label stored in entity.pin: 1 new order, 2 deleted
                    // order, 3 locked order, any other value unknown. Type 2, for example, gets
                    // the deleted-order label.
                    switch (orderNoticeMessage.noticeType){
                        case 1:{
                            entity.pin = "新订单通知";
                            break;
                        }
                        case 2:{
                            entity.pin = "删除订单通知";
                            break;
                        }
                        case 3:{
                            entity.pin = "锁定订单通知";
                            break;
                        }
                        default: {
                            entity.pin = "未知订单通知";
                            break;
                        }
                    }
                    // The ContactEntity fields carry the notice: phone holds the time, address the
                    // content and groupId the raw type.
                    entity.phone = orderNoticeMessage.time;
                    entity.address = orderNoticeMessage.content;
                    entity.groupId = orderNoticeMessage.noticeType;
                    // The adapter's list is notices, so the clear button sees the entity.
                    adapter.addNotice(entity);
                    // Counts are refreshed after the row is added, in the same order as
                    // loadNotices.
                    SessionManager.getInstance().refreshOrderNoticeCount();
                    SessionManager.getInstance().computeTotal();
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
                // Redraws the bar from the stored status without changing it.
                NetworkStatusManager.getInstance().setNetworkStatusWidget(NetworkStatusManager.getInstance()
                        .getNetworkStatus(),networkBreakView, networkStatusText);
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.title_right_btn:{
                // Clearing is offered only when at least one notice is held; otherwise a short
                // toast says there is nothing to clear.
                if (notices != null && notices.size() >= 1){
                    DialogUtils.showTwoButtonDialog(this, "清空消息",
                            "是否清空所有记录?","确认","取消",
                            new OrderNoticeClearListener(this),new OrderNoticeDismissListener(this));
                } else {
                    Toast.makeText(this, "无可清空的消息!", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default:{
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initViews, because every lookup searches it.
        this.setContentView(R.layout.order_notice_activity);
        application.addActivity(this);
        application.registerMessageHandler(this);
        // The list and adapter exist before loadNotices runs, since it replaces the adapter's
        // items.
        notices = new ArrayList();
        adapter = new OrderNoticeAdapter(this,notices);
        initViews();
        loadNotices();
    }


    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    protected void onDestroy() {
        Logger.info(TAG, "onDestroy()--->");
        application.unregisterMessageHandler(this);
        application.removeActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Redraws the network bar from the shared status, so changes made while this screen was
        // hidden show on return.
        NetworkStatusManager.getInstance().setNetworkStatusWidget(NetworkStatusManager.getInstance()
                .getNetworkStatus(),networkBreakView, networkStatusText);
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
