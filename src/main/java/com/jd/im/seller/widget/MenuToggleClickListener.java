/*
 * Every click on the toggle control calls toggle() on the given side menu.
 */
package com.jd.im.seller.widget;

import android.view.View;

class MenuToggleClickListener implements View.OnClickListener {

    final SideSlideMenuView menu;

    MenuToggleClickListener(SideSlideMenuView menu) {
        this.menu = menu;

    }

    @Override
    public void onClick(View v) {
        menu.toggle();
    }

}
