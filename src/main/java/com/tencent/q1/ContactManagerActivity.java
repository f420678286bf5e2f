/*
 * Shows a management screen for one contact or group, chosen by the "type" and "uin" extras of the
 * launching Intent, and routes taps on its rows to chat, history, web pages, renaming, deletion or
 * group settings. onCreate loads the record into rec, checks the type against the buddy list, and
 * inflates one of four layouts into body. onResume then wires listeners and graying onto whichever
 * rows that layout holds. Every row uses this activity as click and touch listener. Changes are
 * reported to ContactListActivity's handler.
 */
package com.tencent.q1;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gqq2010.core.config.Config;
import com.tencent.gqq2010.core.im.BuddyRecord;
import com.tencent.gqq2010.core.im.CommonBuddyRecord;
import com.tencent.gqq2010.core.im.QGroupInfoRecord;
import com.tencent.gqq2010.utils.SearchDBTools;
import com.tencent.log.UploadDataHandle;
import com.tencent.q1.ui.AddFriend;
import com.tencent.q1.ui.Buddylist;
import com.tencent.q1.ui.GroupInfo;
import com.tencent.q1.widget.MyCheckBox;
import com.tencent.q1.widget.QqDialog;

public class ContactManagerActivity extends QqActivity implements View.OnClickListener, View.OnTouchListener {
    /**
     * Values of the "type" extra; onCreate's switch maps 5 to the group layout, 2 to stranger and
     * 4 to blacklist, and any other value, including 1 and a missing extra read as 0, to the
     * friend layout.
     */
    static final int TYPE_GROUP = 5;

    static final int TYPE_STRANGER = 2;

    static final int TYPE_FRIEND = 1;

    static final int TYPE_BLACKLIST = 4;

    /**
     * Number identifying the contact or group; read from the "uin" extra and passed to every
     * screen and web page opened from here.
     */
    private long uin;

    /**
     * Current screen kind; onCreate may rewrite it when the buddy list disagrees with the extra,
     * and it then decides between group and contact click handling and how deletion works.
     */
    private int type;

    /**
     * Record looked up in onCreate; it is cast to QGroupInfoRecord for groups and to BuddyRecord
     * for rename and delete, so those casts rely on type matching how it was loaded.
     */
    private CommonBuddyRecord rec;

    /**
     * Rename dialog opened from changeAlterNameItem; its OK and Cancel buttons report back through
     * onClick, and dismissDialog closes it and clears this field.
     */
    private QqDialog contactMgrDialog;

    /**
     * Class name of the calling activity from the "fromActivity" extra; it is null when the extra
     * is absent, which isFromChatWindowsActivity treats as false.
     */
    private String fromActivity = "";

    EditText malterNameEditText = null;

    /**
     * Inflated layout of the chosen screen; it stays null if no record was found, and then
     * initCommUIItems does nothing on resume.
     */
    private View body = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        uin = intent.getLongExtra("uin", 0);
        type = intent.getIntExtra("type", 0);
        fromActivity = intent.getStringExtra("fromActivity");
        if (type == TYPE_GROUP) {
            rec = UICore.core().getGroupRecord(uin);
        } else {
            rec = UICore.core().getBuddyRecordUseUin(uin);
        }
        // Without a record there is nothing to show, so the activity returns before any content
        // view is set.
        if (rec == null) {
            return;
        }

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The extra may be stale: a stranger now in the buddy list gets the friend screen, and a
        // friend no longer in it gets the stranger screen. Blacklist and group types are kept as
        // given.
        if (type == TYPE_STRANGER && UICore.core().inBuddyList(uin)) {
            type = TYPE_FRIEND;
        } else if (type == TYPE_FRIEND && !UICore.core().inBuddyList(uin)) {
            type = TYPE_STRANGER;
        }

        String titleBarStr = "";
        // default is written first, but the explicit cases still match their own values; default
        // catches type 1 and any unexpected value.
        switch (type) {
        default:
            body = initFrendManager(inflater);
            titleBarStr = getString(R.string.friend_management);
            break;
        case TYPE_STRANGER:
            body = initStrangerManager(inflater);
            titleBarStr = getString(R.string.stranger_management);
            break;
        case TYPE_BLACKLIST:
            body = initBlackManager(inflater);
            titleBarStr = getString(R.string.black_management);
            break;
        case TYPE_GROUP:
            body = initGroupManager(inflater);
            titleBarStr = getString(R.string.group_management);
            break;
        }

        View view = generateQqAppContent(-1, null, -1, body, -1, generateQqView_BackBar());
        setContentView(view);

    }

    @Override
    protected void onResume() {
        // 每次恢复时刷新各项的灰度状态
        initCommUIItems(body);
        super.onResume();
    }

    /**
     * 初始化用到的控件
     */
    private void initCommUIItems(View body) {
        // Runs on every resume and after history is cleared, so listeners are set again and gray
        // states are re-read from OffLineModeController and rec each time. Each row is looked up
        // by id and skipped when absent, because the four layouts contain different subsets of
        // rows.
        if (body != null) {
           
            final View sendMsg = body.findViewById(R.id.sendMsgItem);
            if (sendMsg != null) {
                sendMsg.setOnClickListener(this);
                sendMsg.setOnTouchListener(this);
                OffLineModeController.instance().setGray(sendMsg, R.id.open_conversation, this);
            }

            final View detailInfo = body.findViewById(R.id.detailInfoItem);
            if (detailInfo != null) {
                detailInfo.setOnClickListener(this);
                detailInfo.setOnTouchListener(this);
                OffLineModeController.instance().setGray(detailInfo, R.id.open_detail_info, this);
            }
            final View delete = body.findViewById(R.id.delete_contactItem);
            if (delete != null) {
                delete.setOnClickListener(this);
                delete.setOnTouchListener(this);
                OffLineModeController.instance().setGray(delete, R.id.deleteItem, this);
            }
            final View addFriend = body.findViewById(R.id.addFriendItem);
            if (addFriend != null) {
                addFriend.setOnClickListener(this);
                addFriend.setOnTouchListener(this);
                OffLineModeController.instance().setGray(addFriend, R.id.add_to_friend, this);
            }
            
            // History rows are disabled when rec reports no history; on the blacklist layout they
            // are disabled regardless of rec.
            boolean hasHistoryMsg = rec.hasHistoryMsg();
            if(body.getId() == R.id.black_manager_layout){
                hasHistoryMsg = false;
            }
            final View viewHis = body.findViewById(R.id.viewChatHistoryItem);
            if (viewHis != null) {
                viewHis.setOnClickListener(this);
                viewHis.setOnTouchListener(this);
                if (!hasHistoryMsg) {
                    viewHis.setClickable(false);
                    viewHis.setEnabled(false);
                    ((TextView) viewHis.findViewById(R.id.viewChatHistory)).setTextColor(getDisableColor());
                }
            }
            final View item = body.findViewById(R.id.viewQzoneItem);
            if (item != null) {
                item.setOnClickListener(this);
                item.setOnTouchListener(this);
            }
            final View viewDelHistory = body.findViewById(R.id.viewDelHistoryItem);
            if (viewDelHistory != null) {
                viewDelHistory.setOnClickListener(this);
                viewDelHistory.setOnTouchListener(this);
                if (!hasHistoryMsg) {
                    viewDelHistory.setClickable(false);
                    viewDelHistory.setEnabled(false);
                    ((TextView) viewDelHistory.findViewById(R.id.viewDelHistory)).setTextColor(getDisableColor());
                }
            }
            final View changeGroupView = body.findViewById(R.id.change_friend_group_item);
            if(changeGroupView != null){
                changeGroupView.setOnClickListener(this);
                changeGroupView.setOnTouchListener(this);
                OffLineModeController.instance().setGray(changeGroupView, R.id.change_friend_group, this);
            }
            final View sendMailView = body.findViewById(R.id.view_send_mail);
            if(sendMailView != null){
                sendMailView.setOnClickListener(this);
                sendMailView.setOnTouchListener(this);
            }

            // 写入头像和用户名称
            final ImageView faceIcon = (ImageView) body.findViewById(R.id.title_face);
            if (faceIcon != null) {
                // For groups the header shows the group head only when the mask is 1 and the
                // masked-message image otherwise, the same rule the groupEnableItem toggle
                // applies.
                if (type == TYPE_GROUP) {
                    byte mask = ((QGroupInfoRecord) rec).getGroupMask();
                    if (mask != 1) {
                        faceIcon.setImageBitmap(ResProvider.getCommonBmp(R.drawable.group_maskmsg_big));
                    } else {
                        faceIcon.setImageBitmap(ResProvider.getGroupHead());
                    }
                } else {
                    // Head index comes from the face value by integer division, for example a face
                    // of 7 gives 7 / 3 + 1 = 3; the isOnLine result is passed along with the uin.
                    faceIcon.setImageBitmap(ResProvider.getHeadById(rec.getFace() / 3 + 1, OffLineModeController.instance().isOnLine(), uin));
                }
            }
            TextView userName = (TextView) (body.findViewById(R.id.title));
            if (userName != null) {
                userName.setText(rec.getName());
            }
        }
        
    }

    /**
     * 初始化黑名单界面
     */
    private View initBlackManager(LayoutInflater inflater) {
        // The blacklist layout needs no extra wiring here; its rows are set up in initCommUIItems.
        View body = inflater.inflate(R.layout.black_manager, null);
        return body;
    }

    /**
     * 初始化临时
     */
    private View initStrangerManager(LayoutInflater inflater) {
        View body = inflater.inflate(R.layout.stranger_manager, null);
        return body;
    }

    /**
     * 初始化群管理界面
     */
    private View initGroupManager(LayoutInflater inflater) {
        // Besides the common rows, the group layout has the mask checkbox and the member row,
        // wired only here; the checkbox is disabled and grayed while not online.
        View body = inflater.inflate(R.layout.group_manager, null);
        MyCheckBox groupEnable = (MyCheckBox) (body.findViewById(R.id.groupEnableItem));
        if (groupEnable != null) {
            groupEnable.setOnClickListener(this);
            groupEnable.setOnTouchListener(this);
            if (!OffLineModeController.instance().isOnLine()) {
                groupEnable.setEnabled(false);
                groupEnable.setTextColor(getDisableColor());
            }
        }
        byte mask = ((QGroupInfoRecord) rec).getGroupMask();
        // The checkbox starts checked when the mask is 1; later taps on it flip the mask in
        // onGroupClick.
        if (mask == 1) {
            groupEnable.setChecked(true);
        }

        final View groupMember = body.findViewById(R.id.groupMemberItem);
        if (groupMember != null) {
            groupMember.setOnClickListener(this);
            groupMember.setOnTouchListener(this);
            OffLineModeController.instance().setGray(groupMember, R.id.group_member, this);
        }

        return body;
    }

    /**
     * 初始化好友管理
     */
    private View initFrendManager(LayoutInflater inflater) {
        // The friend layout shows the current name in alterName, with an empty string when rec has
        // none, and wires the rename row.
        View body = inflater.inflate(R.layout.friend_manager, null);
        TextView alterName = (TextView) body.findViewById(R.id.alterName);
        if (alterName != null) {
            String aname = rec.getName();
            alterName.setText(aname == null ? "" : aname);
        }
        final View changeAlterName = body.findViewById(R.id.changeAlterNameItem);
        if (changeAlterName != null) {
            changeAlterName.setOnClickListener(this);
            changeAlterName.setOnTouchListener(this);
            OffLineModeController.instance().setGray(changeAlterName, R.id.changeAlterName, this);
        }

        return body;
    }

    @Override
    public void onClick(View v) {
        // Haptic feedback comes first for every click; group and contact screens share row ids
        // such as detailInfoItem but act differently, hence the split on type.
        UICore.hapticFeedback(v);

        if (type == TYPE_GROUP) {
            onGroupClick(v);
        } else {
            onContactClick(v);
        }
    }

    private void onGroupClick(View v) {
        int id = v.getId();
        switch (id) {
        // 详细信息
        case R.id.detailInfoItem:
            displayGroupInfo();
            break;

        // 需要接收并提示消息或者 屏蔽群消息
        case R.id.groupEnableItem:
            // XOR with 1 flips the low bit: mask 1 becomes 0 and mask 0 becomes 1. The new value
            // is saved through setGroupMask and the header icon is redrawn to match.
            byte mask = ((QGroupInfoRecord) rec).getGroupMask();
            mask = (byte) (mask ^ 1);
            UICore.core().setGroupMask((QGroupInfoRecord) rec, mask);
            final ImageView faceIcon = (ImageView) findViewById(R.id.title_face);
            if (mask != 1) {
                faceIcon.setImageBitmap(ResProvider.getCommonBmp(R.drawable.group_maskmsg_big));
            } else {
                faceIcon.setImageBitmap(ResProvider.getGroupHead());
            }

            // ContactListActivity's handler may be absent, so message 22 is sent only when it is
            // non-null.
            Handler handler = ContactListActivity.getHandler();
            if (handler != null) {
                handler.sendEmptyMessage(22);
            }
            break;
        // 群成员
        case R.id.groupMemberItem:
            displayGroupMember();
            break;
        default:
            break;
        }
    }

    private void onContactClick(View v) {
        int id = v.getId();
        switch (id) {
        // 详细资料
        case R.id.detailInfoItem:
            // Contact details open as a web page whose address Config.generateWapUrl builds around
            // the uin.
            String urls = Config.generateWapUrl("http://kiss.3g.qq.com/activeQQ/mq/5?g_t=2&", 4,
                    "&q=" + uin);
            UICore.getInstance().gotoWeb(urls, this);
            break;

        // 加为好友
        case R.id.addFriendItem:
            // The screen closes only when addSelectBuddy returns true; otherwise it stays open.
            if (AddFriend.addSelectBuddy(this, uin)) {
                finish();
            }
            break;

        // 查看聊天记录
        case R.id.viewChatHistoryItem:
            // Chat history gets the uin under the "uid" key while the chat window below uses "id";
            // both also receive rec's record type as an int.
            Intent i = new Intent(this, ChatHistory.class);
            i.putExtra("uid", uin);
            i.putExtra("type", (int) rec.getRecordType());
            startActivity(i);
            break;

        // 发送消息
        case R.id.sendMsgItem:
            i = new Intent(this, ChatWindowsActivity.class);
            i.putExtra("id", uin);
            i.putExtra("type", (int) rec.getRecordType());
            // NEW_TASK with CLEAR_TOP brings the chat window up over existing activities, and this
            // screen then finishes.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
           
            break;

        // 修改备注
        case R.id.changeAlterNameItem:
            // A new dialog is built on each tap and kept in contactMgrDialog so the OK branch can
            // read the edit text from it.
            contactMgrDialog = new QqDialog(this, R.layout.change_altername_dialog, R.id.change_altername_edittext);
            contactMgrDialog.setTitle(R.string.change_altername);
            malterNameEditText = (EditText) contactMgrDialog.findViewById(R.id.change_altername_edittext);
            malterNameEditText.setText(rec.getName());
            
            malterNameEditText.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {

                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                // Newlines are replaced with spaces as typed or pasted. The replacement keeps the
                // same length, so the saved caret stays valid: "ab\ncd" with the caret at 3
                // becomes "ab cd" with the caret at 3. setText fires this callback again, but the
                // second pass finds no newline and stops.
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String str = s.toString();
                    if (str.indexOf('\n') >= 0) {
                        //有回车使用空格替代
                        int p = malterNameEditText.getSelectionEnd();
                        str = str.replace('\n', ' ');
                        malterNameEditText.setText(str);
                        //设置编辑结束位置
                        malterNameEditText.setSelection(p);
                    }
                }

            });
            
            // Selecting all lets the first keystroke replace the old name.
            malterNameEditText.selectAll();

            Button ok = (Button) contactMgrDialog.findViewById(R.id.change_altername_ok_btn);
            // The dialog buttons reuse this activity as listener, so they arrive in onClick and,
            // since type is not group here, in onContactClick.
            ok.setOnClickListener(this);
            Button cancel = (Button) contactMgrDialog.findViewById(R.id.change_altername_cancel_btn);
            cancel.setOnClickListener(this);
            contactMgrDialog.show();
            break;
        case R.id.change_altername_ok_btn:
            EditText edit = (EditText) contactMgrDialog.findViewById(R.id.change_altername_edittext);
            String alterName = edit.getText().toString();
            // An unchanged name sends no request, and the dialog is dismissed either way. A 0 from
            // changeBuddyMemo takes the success path: the title and alterName views are refreshed
            // from rec.getName(), the search database gets the new name, and the contact list is
            // told to refresh.
            if (!rec.getName().equals(alterName)) {
                int reason = UICore.core().changeBuddyMemo((BuddyRecord) rec, alterName);
                if (reason == 0) {
                    showToast(this, 0, getString(R.string.change_altername_success));
                    ((TextView) findViewById(R.id.title)).setText(rec.getName());
                    ((TextView) findViewById(R.id.alterName)).setText(rec.getName());
                    
                    //昵称修改成功 . 通过捆绑更新搜素记录
                    SearchDBTools.updateSearchDB(rec.getUin(), alterName);
                    //更新UI
                    updateContactListDisplay();
                } else {
                    showToast(this, 1, getString(R.string.change_altername_fail));
                }
            }
            dismissDialog();
            break;
        case R.id.change_altername_cancel_btn:
            dismissDialog();
            break;
        case R.id.delete_contactItem:

            delContact();
            break;

        case R.id.viewQzoneItem:
            // The page address is built from the uin and passed through generateWapUrl, and a
            // trace entry is logged after opening it.
            String url = "http://z.qq.com/blog.jsp";
            url += "?B_UID=" + uin;
            url = Config.generateWapUrl(url, 4, "");
            UICore.getInstance().gotoWeb(url, this);
            UploadDataHandle.printTraceFile("view_qzone", false);
            break;
            
        case R.id.view_send_mail:
        	StringBuilder sb = new StringBuilder();
        	// The tail carries a mail address built from the uin; generateWapUrl appends it to the
        	// address selected by its first argument.
        	String tail = sb.append("&sb=1&to=").append(uin).append("@qq.com").toString();
        	String murl = Config.generateWapUrl((byte) 20, 4, tail);
            UICore.getInstance().gotoWeb(murl, this);
            UploadDataHandle.printTraceFile("send_email", false);
            break;
            
        case R.id.change_friend_group_item:
        	// Group change is handled by FriendGroupManagerListActivity with type 0 and the uin;
        	// this screen finishes so it is not returned to.
        	final Intent groupIntent = new Intent(this, FriendGroupManagerListActivity.class);
        	groupIntent.putExtra("type", 0);
        	groupIntent.putExtra("uin", uin);
            startActivity(groupIntent);
            finish();
        	break;
        	      
        case R.id.viewDelHistoryItem:
            onDelChatHistoryConfirm();
            break;
        }

    }
    /**
     * Asks for confirmation, and only the OK listener deletes. After clearing the history by uin
     * it re-runs initCommUIItems so the history rows are re-evaluated from rec.hasHistoryMsg().
     */
    private void onDelChatHistoryConfirm(){
        QqDialog exitDialog = new QqDialog(this, R.string.view_delete_history, 0,
                "确认删除该好友的聊天记录",
                getString(R.string.button_ok), getString(R.string.button_back));
        exitDialog.show();
        exitDialog.setOkListener(new View.OnClickListener() {
            public void onClick(View v) {
                UICore.hapticFeedback(v);
                
                //删除聊天记录
                UICore.core().clearUserHistoryByUin(uin);
                
                initCommUIItems(body);
                
            }
        });
    }
    /**
     * Does nothing when no dialog is open; clearing the field means the next rename tap builds a
     * new dialog.
     */
    private void dismissDialog() {
        if (contactMgrDialog != null) {
            contactMgrDialog.dismiss();
            contactMgrDialog = null;
        }
    }

    /**
     * 删除好友联系人
     */
    private void delContact() {
        // A blacklisted contact is removed at once without a confirmation dialog. A non-zero
        // reason from removeBuddy shows the failure toast and leaves the screen open, and the
        // contact list is told to refresh in both cases.
        if (type == TYPE_BLACKLIST) {
            int reason = UICore.core().removeBuddy((BuddyRecord) rec);
            if (reason == 0) {
                //关闭好友聊天窗口和离线消息窗口
                boolean fromChatWindowsActivity = isFromChatWindowsActivity();
                if(UICore.getInstance().mChatHeaderHandle != null)
                {
                    UICore.getInstance().mChatHeaderHandle.onCloseSessionByUin(rec.getUin(),fromChatWindowsActivity);
                }
                showToast(this, 0, getString(R.string.del_contact_success));
                //删除好友 . 通过捆绑更新搜素记录
                SearchDBTools.deleteSearchDB(rec.getUin());
                finish();
            } else {
                showToast(this, 1, getString(R.string.del_contact_fail));
            }
            updateContactListDisplay();
        } else {
            // Other contacts get a confirmation dialog showing name and face, with a checkbox that
            // chooses between moving to the blacklist and plain removal.
            QqDialog.QqDialogBuilder delBuddyDlg = new QqDialog.QqDialogBuilder(this);
            final View view = getLayoutInflater().inflate(R.layout.delbuddy, null);

            delBuddyDlg.setPositiveButton(R.string.del_buddy, new View.OnClickListener() {
                public void onClick(View v) {
                    UICore.hapticFeedback(v);
                    MyCheckBox box = (MyCheckBox) view.findViewById(R.id.toblacklist);
                    int reason = 0;
                    // When blacklisting, addToBlack's result is not read and reason stays 0, so
                    // the success path follows; plain removal takes reason from removeBuddy.
                    if (box.isChecked()) {
                        // 加入黑名单，不检查返回值
                        UICore.core().addToBlack((BuddyRecord) rec);
                        //关闭好友聊天窗口和离线消息
                        if(UICore.getInstance().mChatHeaderHandle != null)
                        {
                            UICore.getInstance().mChatHeaderHandle.onCloseSessionByUin(rec.getUin(),isFromChatWindowsActivity());
                        }
                    } else {
                        reason = UICore.core().removeBuddy((BuddyRecord) rec);
                    }

                    // On success the search entry is deleted, sessions for the uin are closed
                    // through the single-argument onCloseSessionByUin, the list is refreshed and
                    // the screen finishes; on failure only a toast is shown.
                    if (reason == 0) {
                        ContactManagerActivity.showToast(ContactManagerActivity.this, 0, getString(R.string.del_contact_success));
                        
                        //删除好友 . 通过捆绑更新搜素记录
                        SearchDBTools.deleteSearchDB(rec.getUin());
                        
                        //如果删除好友 . 则关闭好友聊天会话列表 更新UI先
                        if(UICore.getInstance().mChatHeaderHandle != null)
                        {
                            UICore.getInstance().mChatHeaderHandle.onCloseSessionByUin(rec.getUin());
                        }
                        
                        updateContactListDisplay();
                        
                        finish();
                    } else {
                        ContactManagerActivity.showToast(ContactManagerActivity.this, 1, getString(R.string.del_contact_fail));
                    }
                }
            });
            delBuddyDlg.setNegativeButton(R.string.cancel, null);
            delBuddyDlg.setTitle(R.string.del_buddy, R.drawable.qq_dialog_alert_icon);
            delBuddyDlg.setBody(view);

            TextView name = (TextView) view.findViewById(R.id.name);
            name.setText(rec.getName());
            ImageView face = (ImageView) view.findViewById(R.id.faceicon);
            // The face index is computed as in initCommUIItems, but true is passed in place of the
            // online state.
            Bitmap temp = ResProvider.getHeadById(rec.getFace() / 3 + 1,
                    true, rec.getUin());
            face.setImageBitmap(temp);

            QqDialog dialog = delBuddyDlg.create();
            dialog.show();
        }
    }

    /**
     * 显示群详细信息
     */
    private void displayGroupInfo() {
        // Group info receives both the record's uin and its group code.
        final Intent intent = new Intent(this, GroupInfo.class);
        intent.putExtra("uin", rec.getUin());
        intent.putExtra("groupid", ((QGroupInfoRecord) rec).getGroupCode());
        startActivity(intent);
    }

    /**
     * 显示群成员列表
     */
    private void displayGroupMember() {
        Intent intent = new Intent(this, Buddylist.class);
        // The member list is the Buddylist screen opened with type -1 plus the group's uin and
        // code.
        intent.putExtra("type", -1);
        intent.putExtra("uin", rec.getUin());
        intent.putExtra("groupid", ((QGroupInfoRecord) rec).getGroupCode());
        startActivity(intent);
    }

    private void updateContactListDisplay() {
        // Message 7 goes to ContactListActivity's handler only when that handler exists.
        Handler handler = ContactListActivity.getHandler();
        if (handler != null) {
            handler.sendEmptyMessage(7);
        }
    }

    /**
     * Returns false so the touch is not consumed and the click listener still fires. A press turns
     * the row text to the focus color, release or cancel restores the normal color, and moves
     * change nothing.
     */
    public boolean onTouch(View v, MotionEvent event) {
        int focusColor = getResources().getColor(R.color.manager_item_textColor_foucs);
        int nomalColor = getResources().getColor(R.color.manager_item_textColor);
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            setFocusNormalColor(v, focusColor);
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            setFocusNormalColor(v, nomalColor);
            break;
        case MotionEvent.ACTION_MOVE:
            break;
        }
        return false;
    }

    /**
     * 设置对应listitem的字体颜色
     * 
     * @param v 当前的listItem
     * @param color 要设置的字体颜色
     */
    private void setFocusNormalColor(View v, int color) {
        // Maps each row id to the text views inside it; the rename row colors both its label and
        // the current name, and ids not listed are ignored.
        switch (v.getId()) {
        case R.id.detailInfoItem:
            setTextViewColor(v, R.id.open_detail_info, color);
            break;
        case R.id.addFriendItem:
            setTextViewColor(v, R.id.add_to_friend, color);
            break;
        case R.id.viewChatHistoryItem:
            setTextViewColor(v, R.id.viewChatHistory, color);
            break;
        case R.id.delete_contactItem:
            setTextViewColor(v, R.id.deleteItem, color);
            break;
        case R.id.changeAlterNameItem:
            setTextViewColor(v, R.id.changeAlterName, color);
            setTextViewColor(v, R.id.alterName, color);
            break;
        case R.id.sendMsgItem:
            setTextViewColor(v, R.id.open_conversation, color);
            break;
        case R.id.viewQzoneItem:
            setTextViewColor(v, R.id.open_Qzone, color);
            break;
        case R.id.view_send_mail:
            setTextViewColor(v, R.id.send_mail_to, color);
            break;
        case R.id.change_friend_group_item:
            setTextViewColor(v, R.id.change_friend_group, color);
            break;
        case R.id.viewDelHistoryItem:
            setTextViewColor(v, R.id.viewDelHistory, color);
            break;
        case R.id.groupEnableItem:
            // Looks up the row's own id, so findViewById can return v itself.
            setTextViewColor(v, R.id.groupEnableItem, color);
            break;
        case R.id.groupMemberItem:
            setTextViewColor(v, R.id.group_member, color);
            break;
        }

    }

    /**
     * Any failure of the lookup or cast, such as a missing child making findViewById return null,
     * is caught and printed, so a touch on such a row does not end the activity.
     */
    private void setTextViewColor(View v, int id, int color) {
        try {
            ((TextView) v.findViewById(id)).setTextColor(color);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *判断是否是从ChatWindowsActivity跳转过来的
     */
    private boolean isFromChatWindowsActivity(){
        // A null or empty fromActivity gives false; otherwise it must equal ChatWindowsActivity's
        // full class name.
        return fromActivity != null && fromActivity.length() > 0 ? fromActivity
                .equals(ChatWindowsActivity.class.getName()) : false;
    }
}
