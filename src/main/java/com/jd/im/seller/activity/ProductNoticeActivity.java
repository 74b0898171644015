/*
 * Lists stored price notices and adds matching new ones as they arrive. onCreate registers the
 * activity for messages, builds the list with an empty-state text and runs loadNotices.
 * loadNotices marks the stored product notices with status 1, refreshes the SessionManager counts
 * and replaces the adapter's items with the database rows. Messages with code 32 whose source is 2
 * or 3 become MessageEntity rows added to the adapter, followed by the same count refresh; codes
 * 26, 19 and 4097 keep the network bar in step with NetworkStatusManager. The title's right button
 * offers to clear the records when at least one notice is held.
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
 * 商品信息查看入口。
 *
 */
public class ProductNoticeActivity extends BaseActivity implements View.OnClickListener,MessageHandler{
    /**
     * Log tag taken from the class's simple name.
     */
    private final String TAG = ProductNoticeActivity.class.getSimpleName();
    private  TextView titleText;

    //网络异常
    private  View networkBreakView;
    private  TextView networkStatusText;

    // history product notice list.
    private ListView noticeList;
    /**
     * List handed to the adapter in onCreate, then replaced by each loadNotices; the clear button
     * checks its size.
     */
    List productNotices;

    // adapter for product notice records.
    ProductNoticeAdapter adapter;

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
        titleText.setText("价格消息");

        rightButton = (ImageView)findViewById(R.id.title_right_btn);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);

        hiddenLeftButton = findViewById(R.id.title_left_btn2);
        hiddenLeftButton.setVisibility(View.INVISIBLE);

        // network.
        networkBreakView = findViewById(R.id.tab_network_break_setting);
        networkStatusText = (TextView) findViewById(R.id.tv_network_statu);

        // product notice list.
        noticeList = (ListView)findViewById(R.id.lv_product_notice_list);

        // empty view.
        emptyText = (TextView) findViewById(R.id.tv_empty);
        emptyText.setTextColor(getResources().getColor(R.color.ui_style_font_color));
        emptyText.setText("暂无价格消息!");
        // The list shows emptyText whenever the adapter has no rows.
        noticeList.setEmptyView(emptyText);

        // set item listener.
        noticeList.setOnItemClickListener(new ProductNoticeItemClickListener(this));
    }

    /**
     * load notice records from DB.
     */
    private void loadNotices(){
        // The held list is emptied before the database reload replaces the reference.
        if (productNotices!=null){
            productNotices.clear();
        }
        // Product notice status is set to 1 before refreshProductNoticeCount and computeTotal run, so the
        // totals reflect it.
        SellerDbHelper.getInstance().updateProductNoticeStatus(1);
        SessionManager.getInstance().refreshProductNoticeCount();
        SessionManager.getInstance().computeTotal();
        productNotices = SellerDbHelper.getInstance().getProductNotices();
        if (productNotices != null){
            Logger.info(TAG, "ProductNoticeActivity notifyDataSetChanged");
            // The result, empty or not, replaces the adapter's items, so productNotices is the
            // list shown and live notices added to it count for the clear button. A null result
            // only redraws what the adapter already holds.
            adapter.replaceItems(productNotices);
        } else {
            Logger.info(TAG, "ProductNoticeActivity dataset is null!!!!");
            adapter.notifyDataSetChanged();
        }
        // The adapter is set on the list again on every load.
        noticeList.setAdapter(adapter);

    }

    @Override
    public void onHandlerMessageInThread(BaseMessage message, int what) {
        super.onHandlerMessageInThread(message, what);
        Logger.info(TAG, "onHandlerMessageInThread(BaseMessage message, "+what+")");
        switch (what) {
            case 32: {
                // Null messages and those with a null source fail the check below and are dropped.
                UnifiedNoticeMessage msgFull = (UnifiedNoticeMessage)message;
                // Only price notices (source 2 or 3, as in the stored list) belong on this screen.
                if (msgFull!=null && msgFull.source != null && (msgFull.source == 2 || msgFull.source == 3)){
                    SellerDbHelper.getInstance().updateProductNoticeStatus(1);
                    MessageEntity msgEntity = new MessageEntity();
                    // The MessageEntity fields carry the notice: msgId holds the title, receiver
                    // the time, time the source and status the notice type.
                    msgEntity.msgId = msgFull.title;
                    msgEntity.content = msgFull.content;
                    msgEntity.receiver = msgFull.time;
                    msgEntity.time = msgFull.source;
                    msgEntity.status = msgFull.noticeType;
                    // The adapter's list is productNotices, so the clear button sees it.
                    adapter.addNotice(msgEntity);
                    // Counts are refreshed after the row is added, in the same order as
                    // loadNotices.
                    SessionManager.getInstance().refreshProductNoticeCount();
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
            case R.id.title_right_btn: {
                // Clearing is offered only when at least one notice is held; otherwise a short
                // toast says there is nothing to clear.
                if (productNotices != null && productNotices.size() >= 1){
                    DialogUtils.showTwoButtonDialog(this, "清空消息",
                            "是否清空所有记录?","确认","取消",
                            new ProductNoticeClearListener(this),new ProductNoticeDismissListener(this));
                } else {
                    Toast.makeText(this, "无可清空的消息!", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initViews, because every lookup searches it.
        this.setContentView(R.layout.product_notice_activity);
        application.addActivity(this);
        application.registerMessageHandler(this);
        // The list and adapter exist before loadNotices runs, since it replaces the adapter's
        // items.
        productNotices = new ArrayList();
        adapter = new ProductNoticeAdapter(this,productNotices);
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
