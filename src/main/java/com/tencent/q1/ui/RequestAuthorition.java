/*
 * Shows a friend request from the senderName and senderUin extras and lets the user accept and add
 * back, accept, refuse or open the sender's profile. A five-row adapter draws a non-clickable
 * header and the four actions; each tap is checked against the offline controller before any core
 * call. Accept-and-add may open a loading toast and leave the screen open until message code 20
 * arrives on the handler bound in onResume, which passes the result to AddFriend, closes the toast
 * and finishes. The plain accept and refuse actions finish at once.
 */
package com.tencent.q1.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.gqq2010.core.im.QQ;
import com.tencent.q1.MainActivity;
import com.tencent.q1.OffLineModeController;
import com.tencent.q1.QqActivity;
import com.tencent.q1.R;
import com.tencent.q1.UICore;
import com.tencent.q1.widget.IndefiniteLoadingToastUtils;

public class RequestAuthorition extends QqActivity {

    private LayoutInflater inflater;
    private View.OnClickListener backLis;

    /**
     * Set only when accept-and-add starts a toast; cleared to null by back or by the code 20 reply
     * so it is cancelled once.
     */
    private IndefiniteLoadingToastUtils.Canceler canceler = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (checkRestart(savedInstanceState))
        	return;
        inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View requestbody = inflater.inflate(R.layout.request_authorition, null);

        ListView body = (ListView) requestbody.findViewById(R.id.request_op);
        body.setAdapter(new AuthoritionListAdapter(this));
        body.setItemsCanFocus(false);
        body.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UICore.hapticFeedback(view);             
                performSysOptItemClick(parent, view, position, id);
            }
        });

        // Selects row 1, the first action, since row 0 is the disabled header.
        body.setSelection(1);

        backLis =  new View.OnClickListener() {
                public void onClick(View v) {
                    UICore.hapticFeedback(v);
                    if (canceler != null) {
                        canceler.cancel();
                        canceler = null;
                    }
                    RequestAuthorition.this.finish();
                }
            };

        View view = generateQqAppContent(
                -1, null,
                -1, requestbody,
                -1, generateQqView_BackBar(backLis));
        setContentView(view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UICore.bindHandler(fromCore);
    }

    private void performSysOptItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 处理选项点击
        if (!OffLineModeController.instance().isOnLine()) {
            OffLineModeController.instance().offLineNotify(this);
        } else {
            Bundle  curd  = getIntent().getExtras();
            // Extras must be present; a missing senderUin reads as 0.
            long uin = curd.getLong("senderUin");

            switch (position) {
                case 1:{ //同意并添加
                    QQ core=  UICore.core();
                    core.acceptAuthRequest(uin);
                    // Accepts first, then tries to add the sender back; the toast only appears
                    // when addSelectBuddy returns true, and the screen then waits for the code 20
                    // reply instead of finishing.
                    if(AddFriend.addSelectBuddy(this, uin))
                        canceler = IndefiniteLoadingToastUtils.showIndefiniteLoadingToast(this);
                } break;
                case 2: { //同意
                    QQ core=  UICore.core();
                    core.acceptAuthRequest(uin);
                    finish() ;
                } break;
                case 3: {  //拒绝
                    QQ core=  UICore.core();
                    // Refuses with an empty reason string.
                    core.denyAuthRequest(uin, "");
                    finish() ;
                } break;
                case 4: { //查看对方资料
                     Intent i  = new Intent(this,ShowMyUserInfo.class);
                     i.putExtra("uin",uin);
                    startActivity(i);
                } break;

                // Row 0 is disabled by isEnabled, so no click reaches this switch with position 0.
                default:
            }
        }
    }

    @Override
    protected boolean onSysBackClick() {
        backLis.onClick(null);
        return true;
    }

   public class AuthoritionListAdapter extends BaseAdapter {
        /**
         * Header at 0, three action rows at 1 to 3, profile row at 4; these positions must match
         * the switch in performSysOptItemClick.
         */
        private final int ITEM_COUNT = 5;
        private Context context = null;
        private LayoutInflater inflater = null;

        public AuthoritionListAdapter(Context context) {
            super();
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.context = context;
        }

        public int getCount() {
            return ITEM_COUNT ;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        public boolean isEnabled(int position) {
            // Disabling row 0 keeps the header out of clicks and selection.
            return position == 0 ? false : super.isEnabled(position);
        }

        /**
         * convertView is ignored: each call inflates a fresh row from one of three layouts chosen
         * by position, and positions outside 0 to 4 return null.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            View v =null;
            switch(position){
                case 0: {
                    v = inflater.inflate(R.layout.qq_option_list_item_7, parent, false);
                    v.setFocusableInTouchMode(true);
                    ImageView view =(ImageView) v.findViewById(R.id.ImageView01);
                    TextView textV =(TextView) v.findViewById(R.id.TextView01);
                    
                    // Builds the header from the extras as the name, then the uin in parentheses,
                    // then the request phrase.
                    String text=  getIntent().getExtras().getString("senderName")+"("+
                            getIntent().getExtras().getLong("senderUin")+")"+"请求添加您为好友";
                    textV.setText(text);
                } break;
                case 1:
                case 2:
                case 3:{
                    // Index is position minus one, so row 1 shows the first label and row 3 the
                    // last.
                    String strs[] ={"同意并添加对方为好友","同意","拒绝" };
                    v = inflater.inflate(R.layout.qq_option_list_item_1, parent, false);
                    ((TextView) v.findViewById(android.R.id.text1)).setText(strs[position-1]);
                } break;
                case 4: {
                    v = inflater.inflate(R.layout.qq_option_list_item_2, parent, false);
                    ((TextView) v.findViewById(R.id.text_id)).setText("查看对方资料");

                } break;
                default:
                break;
            }
            return v;
        }
    }

    /**
     * Created with the activity, on its constructing thread; every message goes to the main
     * handler first, and only code 20 is handled here.
     */
    Handler fromCore = new Handler() {
        public void handleMessage(android.os.Message msg) {
            MainActivity.getMainHandler().handleMessage(msg);
            switch (msg.what) {
               
                case 20: { // 添加对方结果回调
                    AddFriend.handlerAddResult(RequestAuthorition.this, msg);
                    // Closes the toast from option 1 if one is still showing.
                    if (canceler != null) {
                        canceler.cancel();
                        canceler = null;
                    }
                    finish();
                }  break;
                default: break;
            }
        }
    };
}
