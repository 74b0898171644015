/*
 * Forwards clicks to the menu's quickButtonListener, read at click time; when none is set, the
 * click is ignored.
 */
package com.jd.im.seller.widget;

import android.view.View;

class QuickButtonClickListener implements View.OnClickListener {

    final SideSlideMenuView menu;

    QuickButtonClickListener(SideSlideMenuView menu) {
        this.menu = menu;

    }

    @Override
    public void onClick(View v) {
        if (menu.quickButtonListener != null) {
            menu.quickButtonListener.QuickButtonOnClick(v);
        }
    }
}
