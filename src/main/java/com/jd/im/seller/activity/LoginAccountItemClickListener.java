/*
 * Fills the login form when the user picks a saved account from the account popup. The picked
 * entity becomes the activity's current account. When auto-login or remember-password is on, the
 * stored login for that name is read, and its password is Base64-decoded and passed through
 * decryptTea into the static LoginActivity.password. Both fields are then set.
 */
package com.jd.im.seller.activity;

import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;

import com.jd.im.seller.database.SellerDbHelper;
import com.jd.im.seller.entity.SellerEntity;
import com.jd.im.seller.utils.JDToolkit;
import com.jd.im.seller.utils.Logger;

class LoginAccountItemClickListener implements AdapterView.OnItemClickListener {
    final LoginActivity activity;

    LoginAccountItemClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {

        activity.account = (SellerEntity) parent.getItemAtPosition(position);
        // The account is recorded above even without a popup, but the fields are only filled while
        // the popup exists.
        if (activity.userPopupWindow != null) {
            SellerEntity savedLogin = SellerDbHelper.getInstance().getLoginItem(activity.account.name);
            if (activity.autoLogin || activity.rememberPassword) {
                if (savedLogin != null) {
                    activity.usernameEdit.setText(savedLogin.name);
                    //########## add the decrypted data ##################
                    try {
                        // If the stored value is not valid Base64, decode throws
                        // IllegalArgumentException and the stored string is used unchanged.
                        byte[] encValue = Base64.decode(savedLogin.password, Base64.DEFAULT);
                        byte[] decValue = JDToolkit.decryptTea(encValue);
                        LoginActivity.password = new String(decValue);
                        Logger.error(LoginActivity.TAG, "解析结果:");
                    } catch (IllegalArgumentException ex) {
                        //this means the original passwrod is a kind of plaintext:(
                        LoginActivity.password = savedLogin.password;
                    }
                    activity.passwordEdit.setText(LoginActivity.password);
                } else {
                    activity.usernameEdit.setText(activity.account.name);
                }
            } else {
                if (!activity.rememberPassword) {
                    activity.usernameEdit.setText(activity.account.name);
                    activity.passwordEdit.setText("");
                }
            }
            // The popup closes only after the fields are filled.
            activity.userPopupWindow.dismiss();
        }
    }
}
