/*
 * A click on the backdrop calls toggle() on the side menu this listener was built with.
 */
package com.jd.im.seller.widget;

import android.view.View;

class MenuBackdropClickListener implements View.OnClickListener {
    
    final SideSlideMenuView menu;
    
    MenuBackdropClickListener(SideSlideMenuView menu) {
        this.menu = menu;
        
    }

    @Override
    public void onClick(View v) {
         menu.toggle();
    }

}
