/*
 * Shows the stored after-sale notices in a list and keeps it current from service messages.
 * onCreate builds the adapter on an empty list, initViews wires the title bar, empty view and row
 * clicks, and loadData marks notices, refreshes counts and fills the adapter from the database.
 * onHandlerMessageInThread then updates the network-status bar for codes 19, 4097 and 26, and
 * appends notices that arrive with code 32. The title bar's right button opens a clear-all
 * confirmation only while notices holds at least one item.
 */
package com.jd.im.seller.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.im.seller.MessageHandler;
import com.jd.im.seller.SessionManager;
import com.jd.im.seller.R;
import com.jd.im.seller.adapter.ProductNoticeAdapter;
import com.jd.im.seller.database.SellerDbHelper;
import com.jd.im.seller.entity.MessageEntity;
import com.jd.im.seller.model.BaseMessage;
import com.jd.im.seller.message.ReadNoticeMessage;
import com.jd.im.seller.message.ServerMessage;
import com.jd.im.seller.message.UnifiedNoticeMessage;
import com.jd.im.seller.utils.DialogUtils;
import com.jd.im.seller.utils.Logger;
import com.jd.im.seller.utils.NetworkStatusManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 售后消息列表
 */
public class AfterSaleNoticeActivity extends BaseActivity implements View.OnClickListener, MessageHandler {
    private View leftButton;
    private ImageView rightButton;
    private TextView titleView;
    private View networkBreakView; // 断网时显示
    private TextView networkStatusView; // 当前网络状态
    private TextView emptyView;
    private ListView listView;
    ProductNoticeAdapter adapter;
    /**
     * The list the adapter was built on in onCreate. loadData replaces it with the database
     * result, and onClick reads it to decide whether there is anything to clear.
     */
    List notices;
    private final String TAG = AfterSaleNoticeActivity.class.getSimpleName();

    private void initViews() {
        titleView = (TextView) findViewById(R.id.title_text);
        titleView.setText("售后消息");

        rightButton = (ImageView) findViewById(R.id.title_right_btn);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);

        leftButton = findViewById(R.id.title_left_btn2);
        // The left title button is hidden but keeps its space in the layout, since INVISIBLE keeps
        // layout while GONE would not.
        leftButton.setVisibility(View.INVISIBLE);

        networkBreakView = findViewById(R.id.tab_network_break_setting);
        networkStatusView = (TextView) findViewById(R.id.tv_network_statu);

        listView = (ListView) this.findViewById(R.id.lv_aftersale_notice_list);
        emptyView = (TextView) findViewById(R.id.tv_empty);
        emptyView.setTextColor(getResources().getColor(R.color.ui_style_font_color));
        emptyView.setText("暂无售后消息!");
        // 列表为空时显示提示语
        listView.setEmptyView(emptyView);

        listView.setOnItemClickListener(new AfterSaleNoticeItemClickListener(this));
    }

    /**
     * Marks after-sale notices with status 1 before reading them. Counts are refreshed after that
     * update so the recount sees it, and computeTotal runs after refreshAfterSaleNoticeCount.
     */
    private void loadData() {
        // On the first call this clears the same list the adapter was created with in onCreate.
        // The variable is then reassigned to the database result below.
        if (notices != null) {
            notices.clear();
        }
        // 更新消息状态
        SellerDbHelper.getInstance().updateAfterSaleNoticeStatus(1);
        // 刷新通知计数
        SessionManager.getInstance().refreshAfterSaleNoticeCount();
        SessionManager.getInstance().computeTotal();
        notices = SellerDbHelper.getInstance().getAfterSaleNotices();
        // The result, empty or not, replaces the adapter's items, so notices is the list shown;
        // an empty list shows the empty view's hint. A null result only refreshes the adapter.
        if (notices != null) {
            Logger.info(TAG, "AftersaleNoticeActivity notifyDataSetChanged");
            adapter.replaceItems(notices);
        } else {
            Logger.info(TAG, "ProductNoticeActivity dataset is null!!!!");
            adapter.notifyDataSetChanged();
        }
        // The adapter is set again on every load, which also attaches it to the list the first
        // time.
        listView.setAdapter(adapter);
    }

    @Override
    public void onHandlerMessageInThread(BaseMessage message, int what) {
        // The base class runs first, so code 4097 also cancels its pending service-state check
        // before the status bar is redrawn here.
        super.onHandlerMessageInThread(message, what);
        Logger.info(TAG, "onHandlerMessageInThread(BaseMessage message, " + what + ")");
        switch (what) {
            case 19:
                // Code 19 carries a server code. That code becomes the stored network status and
                // then drives the break banner and the status text.
                ServerMessage serverMessage = (ServerMessage) message;
                if (serverMessage != null) {
                    int msgCode = serverMessage.code;
                    NetworkStatusManager.getInstance().setNetworkStatus(msgCode);
                    NetworkStatusManager.getInstance().setNetworkStatusWidget(msgCode, networkBreakView, networkStatusView);
                }
                break;
            case 4097:
                // Code 4097 carries no status of its own, so the bar is redrawn from the status
                // stored last.
                NetworkStatusManager.getInstance().setNetworkStatusWidget(
                        NetworkStatusManager.getInstance().getNetworkStatus(),
                        networkBreakView, networkStatusView);
                break;

            case 32:
                UnifiedNoticeMessage noticeMessage = (UnifiedNoticeMessage)message;
                if (noticeMessage != null) {
                    // Only notices whose source is 4 are handled. Other sources reach break
                    // without changing the list or the counts.
                    if (4 == noticeMessage.source) {
                        // Notices already stored are marked with status 1 before the new one is
                        // added, as loadData also does on entry.
                        SellerDbHelper.getInstance().updateAfterSaleNoticeStatus(1);
                        // 处理类型是通知的消息
                        MessageEntity noticeEntity = new MessageEntity();
                        // The entity is filled from the message's fields as mapped here. It is
                        // handed straight to the adapter, with no database reload.
                        noticeEntity.msgId = noticeMessage.title;
                        noticeEntity.content = noticeMessage.content;
                        noticeEntity.receiver = noticeMessage.time;
                        noticeEntity.time = noticeMessage.source;
                        noticeEntity.status = noticeMessage.noticeType;
                        adapter.addNotice(noticeEntity);
                        // 更新已读未读计数
                        SessionManager.getInstance().refreshAfterSaleNoticeCount();
                        // computeTotal follows refreshAfterSaleNoticeCount here in the same order
                        // as in loadData.
                        SessionManager.getInstance().computeTotal();
                    }
                }
                break;
            case 26:
                ReadNoticeMessage noticeMsg = (ReadNoticeMessage) message;
                // When the read notice was sent, the break banner is hidden and the network
                // manager is reset.
                if (noticeMsg.isSent) {
                    networkBreakView.setVisibility(View.GONE);
                    NetworkStatusManager.getInstance().reset();

                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish runs after the default back handling. onDestroy then unregisters this handler and
        // removes the activity from the application.
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_right_btn:
                // A null or empty list shows a toast instead of the confirmation dialog, and the
                // method returns early.
                if (notices == null || notices.size() < 1) {
                    Toast.makeText(this, "无可清空的消息!", Toast.LENGTH_SHORT).show();
                    return;
                }
                DialogUtils.showTwoButtonDialog(this, "清空消息",
                        "是否清空所有记录?", "确认", "取消",
                        new AfterSaleNoticeClearListener(this), new AfterSaleNoticeDismissListener(this));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aftersale_notice_activity);
        // onDestroy undoes both of these registrations in reverse order.
        application.addActivity(this);
        application.registerMessageHandler(this);
        notices = new ArrayList();
        adapter = new ProductNoticeAdapter(this, notices);

        // initViews must run before loadData, because loadData uses listView and the adapter.
        initViews();
        loadData();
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
        // The bar is redrawn on each resume from the status stored in the shared manager, so
        // changes recorded while another screen was in front show here.
        NetworkStatusManager.getInstance().setNetworkStatusWidget(
                NetworkStatusManager.getInstance().getNetworkStatus(),
                networkBreakView, networkStatusView);
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
