/*
 * Builds its children in code: a full-size backdrop, a vertical column of four labelled buttons
 * and a 48 dp toggle button, with the column and toggle anchored to the bottom-right corner. The
 * order of addView sets the drawing and touch order, so the toggle sits above the column and the
 * column above the backdrop. toggle flips one opened flag and shows or hides the backdrop and the
 * column together. The click listener classes each receive this view when they are created.
 */
package com.jd.im.seller.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jd.im.seller.R;

/**
 * A floating button in the corner of the screen that opens the four quick buttons
 * (work platform, chat, messages, more) over a dim backdrop. A click on a quick button goes to
 * quickButtonListener; a click on the button or the backdrop opens or closes the menu. Place it
 * over the screen's content with match_parent width and height.
 */
public class SideSlideMenuView extends FrameLayout {

    /**
     * Null until setMenuItemListener is called. It is package-visible, so classes in the same
     * package can read it directly.
     */
    QuickButtonListener quickButtonListener;

    private final View backdrop;
    private final LinearLayout itemLayout;
    private final TextView toggleButton;
    /**
     * Starts false to match the GONE visibility the constructor gives the backdrop and the column.
     */
    private boolean opened = false;

    public SideSlideMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Closed, only the toggle button takes touches; the rest of the screen stays usable.
        backdrop = new View(context);
        backdrop.setBackgroundColor(getResources().getColor(R.color.slidemenu_backdrop));
        // While visible the backdrop is clickable, so it takes taps that would otherwise reach the
        // views beneath this layout.
        backdrop.setVisibility(View.GONE);
        backdrop.setOnClickListener(new MenuBackdropClickListener(this));
        addView(backdrop, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        itemLayout = new LinearLayout(context);
        itemLayout.setOrientation(LinearLayout.VERTICAL);
        itemLayout.setVisibility(View.GONE);
        // All four buttons share this one listener instance; each has its own view id.
        QuickButtonClickListener itemListener = new QuickButtonClickListener(this);
        addItem(R.id.quickmenu_item_platform, "工作台", itemListener);
        addItem(R.id.quickmenu_item_chat, "会话", itemListener);
        addItem(R.id.quickmenu_item_msg, "消息", itemListener);
        addItem(R.id.quickmenu_item_more, "更多", itemListener);
        LayoutParams itemParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.BOTTOM);
        // The 72 dp bottom margin is the toggle's 16 dp margin plus its 48 dp height plus an 8 dp
        // gap, so the column sits just above the toggle.
        itemParams.setMargins(0, 0, dp(16), dp(72));
        addView(itemLayout, itemParams);

        toggleButton = new TextView(context);
        toggleButton.setText("快捷");
        toggleButton.setTextColor(getResources().getColor(R.color.slidemenu_title_text));
        toggleButton.setGravity(Gravity.CENTER);
        toggleButton.setBackgroundColor(getResources().getColor(R.color.slidemenu_title_background));
        toggleButton.setOnClickListener(new MenuToggleClickListener(this));
        LayoutParams toggleParams = new LayoutParams(dp(48), dp(48),
                Gravity.RIGHT | Gravity.BOTTOM);
        toggleParams.setMargins(0, 0, dp(16), dp(16));
        // Added last, so it is drawn on top and stays clickable over the backdrop while the menu
        // is open.
        addView(toggleButton, toggleParams);
    }

    private void addItem(int id, String label, View.OnClickListener listener) {
        TextView item = new TextView(getContext());
        item.setId(id);
        item.setText(label);
        item.setTextColor(getResources().getColor(R.color.slidemenu_title_text));
        item.setGravity(Gravity.CENTER);
        item.setBackgroundColor(getResources().getColor(R.color.slidemenu_title_background));
        item.setPadding(dp(16), dp(10), dp(16), dp(10));
        item.setOnClickListener(listener);
        // The items fill the column's width, and the column wraps its content, so every button
        // takes the width of the widest label.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, dp(8));
        itemLayout.addView(item, params);
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: 48 dp at density 1.33 is 63.84, plus 0.5 gives 64.34,
        // truncated to 64.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setMenuItemListener(QuickButtonListener listener) {
        this.quickButtonListener = listener;
    }

    /**
     * 打开或关闭快捷菜单
     */
    public void toggle() {
        // Only this method changes opened, and no getter exposes it, so two calls always return
        // the menu to where it started.
        opened = !opened;
        int visibility = opened ? View.VISIBLE : View.GONE;
        backdrop.setVisibility(visibility);
        itemLayout.setVisibility(visibility);
    }
}
