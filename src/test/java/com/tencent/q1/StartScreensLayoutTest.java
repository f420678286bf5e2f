/*
 * Inflates a fixed table of layouts and, for each one, finds every listed id and checks its class.
 * Each entry of LAYOUTS holds a layout id followed by alternating view ids and expected classes,
 * and the single test walks that table. It then checks four things outside the table: the tab
 * content's layout params, the login animation's background, the last head drawable found from
 * h001's id, and the title view of MyDialogStyle. Failure messages name the layout and the view by
 * their resource entry names.
 */
package com.tencent.q1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Inflates the layouts of the start, login and main screens, of the contact list rows and of the dialogs, and checks that
 * every view the code looks up is there with the type the code casts it to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StartScreensLayoutTest {

    /**
     * Index 0 of each row is the layout; the rest are pairs of a view id and its class. A row must
     * therefore have odd length, since an id with no class after it makes layout[i + 1] throw
     * ArrayIndexOutOfBoundsException. A class may be a supertype such as View or ViewGroup when a
     * looser type is enough.
     */
    private static final Object[][] LAYOUTS = {
        { R.layout.splash_layout, R.id.splashview, android.widget.ImageView.class },
        { R.layout.login_page, R.id.login_edit_account, android.widget.EditText.class,
            R.id.login_edit_pwd, android.widget.EditText.class, R.id.ImageButton02, View.class,
            R.id.login_btn_login, android.widget.Button.class, R.id.login_option, View.class,
            R.id.login_cb_savepwd, com.tencent.q1.widget.MyCheckBox.class,
            R.id.login_cb_auto, com.tencent.q1.widget.MyCheckBox.class,
            R.id.login_cb_visible, com.tencent.q1.widget.MyCheckBox.class,
            R.id.login_cb_quite, com.tencent.q1.widget.MyCheckBox.class,
            R.id.login_cb_receivegroupmsg, com.tencent.q1.widget.MyCheckBox.class },
        { R.layout.logining_layout, R.id.logining_anim_imgview, android.widget.ImageView.class,
            R.id.logining_tip_textview, android.widget.TextView.class },
        { R.layout.qq_main, android.R.id.tabhost, android.widget.TabHost.class,
            android.R.id.tabs, android.widget.TabWidget.class, R.id.header, View.class,
            R.id.header_browser, View.class, R.id.title_face, android.widget.ImageView.class,
            R.id.status_and_title, View.class, R.id.title, android.widget.TextView.class,
            R.id.signature, android.widget.TextView.class, R.id.statuicons1, android.widget.ImageView.class,
            R.id.statuicons2, android.widget.ImageView.class, R.id.title_browser, android.widget.TextView.class,
            R.id.statuicons1_browser, android.widget.ImageView.class, R.id.to_option_area, View.class,
            R.id.to_change_status, View.class, R.id.to_sys_option_area, View.class },
        { R.layout.qq_dialog_frame, R.id.qq_dialog_bottom_viewgroup, android.view.ViewGroup.class,
            R.id.qq_dialog_frame_title, android.widget.TextView.class,
            R.id.qq_dialog_frame_icon, android.widget.ImageView.class,
            R.id.qqdialog_top_pane, android.view.ViewGroup.class },
        { R.layout.qq_dialog_simple_content, R.id.qq_dialog_msg_id, android.widget.TextView.class,
            R.id.qq_dialog_ok_btn_id, android.widget.Button.class,
            R.id.qq_dialog_cancel_btn_id, android.widget.Button.class },
        { R.layout.qq_dialog_simple_content1, R.id.content, android.view.ViewGroup.class,
            R.id.btn_pane, View.class, R.id.qq_dialog_ok_btn_id, android.widget.Button.class,
            R.id.qq_dialog_cancel_btn_id, android.widget.Button.class },
        { R.layout.qq_dialog_progress_content, R.id.qq_dialog_msg_id, android.widget.TextView.class,
            R.id.qq_dialog_progressBar, android.widget.ProgressBar.class,
            R.id.qq_dialog_msg_progress, android.widget.TextView.class,
            R.id.qq_dialog_ok_btn_id, android.widget.Button.class,
            R.id.qq_dialog_cancel_btn_id, android.widget.Button.class },
        { R.layout.qq_dialog_list_item_1, R.id.ImageView01, android.widget.ImageView.class,
            R.id.radio_btn, com.tencent.q1.widget.MyCheckBox.class },
        { R.layout.offline_progress_dialog, R.id.TextView01, android.widget.TextView.class,
            R.id.progress_icon, View.class },
        { R.layout.gridview_menu, R.id.grid, android.widget.GridView.class },
        { R.layout.item_menu, R.id.item_image, android.widget.ImageView.class,
            R.id.item_text, android.widget.TextView.class },
        { R.layout.login_verify_code_view, R.id.login_verify_edittext, android.widget.EditText.class,
            R.id.login_verify_ok_btn, View.class, R.id.login_verify_cancel_btn, android.widget.Button.class,
            R.id.ChangeImageView, android.widget.TextView.class,
            R.id.login_verify_img, android.widget.ImageView.class,
            R.id.progress_icon, android.widget.ImageView.class },
        { R.layout.login_verify_code_err_view, R.id.login_verify_err_retrybtn, View.class,
            R.id.login_verify_err_quitbtn, android.widget.Button.class },
        { R.layout.notification_app_running, R.id.status_icon, android.widget.ImageView.class,
            R.id.face, android.widget.ImageView.class, R.id.message, android.widget.TextView.class,
            R.id.status_info, android.widget.TextView.class, R.id.time, android.widget.TextView.class },
        { R.layout.richtoast, R.id.message, android.widget.TextView.class,
            R.id.icon, android.widget.ImageView.class },
        { R.layout.qq_transient_notification, R.id.message, android.widget.TextView.class,
            R.id.icon, android.widget.ImageView.class },
        { R.layout.qq_transient_notification_err, R.id.message, android.widget.TextView.class,
            R.id.icon, android.widget.ImageView.class },
        { R.layout.del_confirm_view, R.id.del_confirm_view_uin, android.widget.TextView.class,
            R.id.clear_account_confirm_btn, android.widget.Button.class,
            R.id.clear_account_quit_btn, android.widget.Button.class,
            R.id.clear_account_andrecord_chbox, com.tencent.q1.widget.MyCheckBox.class },
        { R.layout.del_confirm_input_password_view, R.id.del_input_pwd_ed_id, android.widget.EditText.class,
            R.id.del_acct_require_input_accttext, android.widget.TextView.class,
            R.id.del_confirm_input_pwd_ok_btn, android.widget.Button.class },
        { R.layout.qq_app_frame_layout, R.id.qq_top, android.view.ViewGroup.class,
            R.id.qq_body, android.view.ViewGroup.class, R.id.qq_bottoom, android.view.ViewGroup.class },
        { R.layout.qq_bottom_back, R.id.back_btn_id, android.widget.Button.class },
        { R.layout.qq_bottom_cancel, R.id.cancel_btn_id, android.widget.Button.class },
        { R.layout.simeple_top_texttitle, R.id.TextView01, android.widget.TextView.class },
        { R.layout.contact_group_item, R.id.name, android.widget.TextView.class,
            R.id.count, android.widget.TextView.class, R.id.browser_indicator, android.widget.ImageView.class,
            R.id.group_item, View.class },
        { R.layout.child_list_item, R.id.headIcon, android.widget.ImageView.class,
            R.id.buddyStatue, android.widget.ImageView.class, R.id.name, android.widget.TextView.class,
            R.id.info, android.widget.TextView.class, R.id.contextbtn, View.class },
        { R.layout.recent_list_item, R.id.headIcon, android.widget.ImageView.class,
            R.id.buddyStatue, android.widget.ImageView.class, R.id.name, android.widget.TextView.class,
            R.id.info, android.widget.TextView.class, R.id.unreadcnt, com.tencent.q1.widget.BubbleView.class },
    };

    @Test
    public void eachLayoutHoldsTheViewsTheCodeLooksUp() {
        // The @Config on the class makes this a plain android.app.Application, which supplies both
        // the inflater and the resources used for names.
        Application app = RuntimeEnvironment.getApplication();
        LayoutInflater inflater = LayoutInflater.from(app);
        for (Object[] layout : LAYOUTS) {
            // The layout's name is resolved before inflating, so that each failure message can
            // name it.
            String name = app.getResources().getResourceEntryName((Integer) layout[0]);
            // With a null parent, the root's own layout_ attributes are not applied. Only lookups
            // and classes are checked here.
            View root = inflater.inflate((Integer) layout[0], null);
            // i starts at 1 and steps by 2, so it always lands on a view id, with that view's
            // class at i + 1.
            for (int i = 1; i < layout.length; i += 2) {
                int id = (Integer) layout[i];
                // findViewById also returns the root when its own id matches; the comparison makes
                // that case explicit.
                View v = root.getId() == id ? root : root.findViewById(id);
                // Messages read like login_page/login_edit_pwd: the layout and view entry names
                // joined by a slash.
                String what = name + "/" + app.getResources().getResourceEntryName(id);
                // The null check comes first because the next message calls v.getClass(), which
                // would throw a NullPointerException on a missing view.
                assertNotNull(what, v);
                // isInstance accepts subclasses, so View.class passes any view, and an app widget
                // class passes that widget or its subclasses.
                assertTrue(what + " is " + v.getClass(), ((Class<?>) layout[i + 1]).isInstance(v));
            }
        }
        // MainActivity moves the tab content through RelativeLayout.LayoutParams.
        View main = inflater.inflate(R.layout.qq_main, null);
        // A child's params are created by its parent during inflation. This passes only while
        // tabcontent sits directly inside a RelativeLayout.
        assertTrue(main.findViewById(android.R.id.tabcontent).getLayoutParams()
                instanceof android.widget.RelativeLayout.LayoutParams);
        // LoginProcessActivity casts the login animation to an AnimationDrawable.
        assertTrue(inflater.inflate(R.layout.logining_layout, null).findViewById(R.id.logining_anim_imgview)
                .getBackground() instanceof android.graphics.drawable.AnimationDrawable);
        // ResProvider decodes the heads h001..h138 by the numeric id of h001 plus the index.
        assertNotNull(android.graphics.BitmapFactory.decodeResource(app.getResources(), 2130837888 + 138 - 1));
        // h138 is 137 steps past h001, so its id is 2130837888 + 137. The name check confirms the
        // ids run without gaps up to h138, which the decode just before relies on.
        assertEquals("h138", app.getResources().getResourceEntryName(2130837888 + 138 - 1));
        // QqDialog hides the window title of MyDialogStyle, so the style must keep one.
        android.app.Dialog dialog = new android.app.Dialog(app, R.style.MyDialogStyle);
        // setContentView installs the window decor, where the title view lives.
        dialog.setContentView(new View(app));
        // The title view is present only while the style leaves the window title feature on.
        assertNotNull(dialog.findViewById(android.R.id.title));
    }
}
