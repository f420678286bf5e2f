/*
 * Shows the result list of a buddy search or a group member lookup. onCreate reads the "type"
 * extra to choose one of four lookups and starts it through UICore.core(). It then binds the
 * shared `result` vector to a BuddyListAdapter. Replies arrive later as messages on the update
 * handler that onResume binds; they refill `result`, refresh the adapter and close the loading
 * toast. A delayed message on cancelHandle, whose what equals the type, acts as a 60-second
 * timeout and is removed when an answer arrives. Tapping a row highlights it and opens a dialog to
 * view that user or send an add request, whose outcome comes back on the same update handler.
 */
package com.tencent.q1.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.gqq2010.core.im.BuddyRecord;
import com.tencent.q1.QqActivity;
import com.tencent.q1.R;
import com.tencent.q1.UICore;
import com.tencent.q1.data.BuddyListAdapter;
import com.tencent.q1.widget.IndefiniteLoadingToastUtils;
import com.tencent.q1.widget.QqDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

public class Buddylist extends QqActivity implements AdapterView.OnItemClickListener{
	
    private BuddyListAdapter mAdapter;
    private Handler handler;
    private View.OnClickListener backLis;
    private int intentType;
    private ListView body;
    /**
     * Static, so it outlives this activity instance and keeps the record of the last tapped row
     * until the next click.
     */
    public static BuddyRecord addingRec;
    private IndefiniteLoadingToastUtils.Canceler canceler=null;//取消当前提示框  
    /**
     * Receives the timeout sent at the end of onCreate, with what equal to intentType. For the
     * three search types it empties the list and reports that no buddy was found; for group lookup
     * (-1) it reports failure. The update handler also sends what 0 here to report an empty
     * exact-search record at once.
     */
    Handler cancelHandle =new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
			//查找结果为空
			case 0:
			case 1:
			case 2:
				// The list is emptied before the refresh so rows from a partial or stale answer
				// are not left on screen.
				result.clear();
				init();
				UICore.showTipsMSG("查找好友不存在");
				canceler.cancel();
				break;
			case -1:
				UICore.showTipsMSG("群成员查看失败");
				canceler.cancel();
				break;
			}
    	}
    };
    
    /**
     * Shared with the adapter built in onCreate, so the handlers clear and refill it in place.
     * Exact search (type 0) is the one path that replaces the object, and that happens before the
     * adapter exists.
     */
    private Vector<BuddyRecord> result = new Vector<BuddyRecord>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String headName = "查找结果";
        Intent intent = getIntent();
        LayoutInflater inflater = (LayoutInflater)getSystemService( Context.LAYOUT_INFLATER_SERVICE);
        View list = inflater.inflate(R.layout.buddylist_body, null);
        intentType = intent.getIntExtra("type", 0);
        
        View listHead = inflater.inflate(R.layout.buddylist_head, null);
        
        // Runs before any lookup starts, so the reply handlers cannot copy leftover records from
        // an earlier search.
        clearBuddyTempdata();
        //0:精确查找，1:模糊查找，2:条件查找，-1群成员查找
        switch(intentType){
        	case -1:
        		headName = "群成员列表";
        		long gCode = getIntent().getLongExtra("uin", 0);
        		UICore.core().showQGroupMemberInfo(gCode);
        		break;
        	case 0:
        		long friendQQ = getIntent().getLongExtra("uin", 0);
        		// Exact search hands back its vector directly. Message 11 later refreshes the
        		// adapter and checks the first record.
        		result = UICore.core().getNewAddBuddyInfo(friendQQ);
        		break;
        	case 1:
        		String nick = getIntent().getStringExtra("nick");
        		UICore.core().fingerByNick( nick);
        		break;
        	case 2:
        		// Each int extra is masked to its low 16 bits before it is narrowed to short. For
        		// example, 70000 (0x11170) becomes 0x1170 = 4464.
        		short age = (short) (intent.getIntExtra("age",0)&0xFFFF);
        		short gender = (short) (intent.getIntExtra("gender",0)&0xFFFF);
        		short zoneId = (short) (intent.getIntExtra("area",0)&0xFFFF);
        		UICore.core().fingerByCondition(age, gender, zoneId, false);
        		break;
	        default:
	        	break;
	    } 
        
        //可点击listitem
        body = (ListView) list.findViewById(R.id.buddy_list);
        body.setOnItemClickListener(this); 
        
        TextView buddyTitle = (TextView) list.findViewById(R.id.buddy_list_title); 
        buddyTitle.setText(headName);
        
        backLis =   new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UICore.hapticFeedback(v);
				canceler.cancel();
				finish();
			}
        };
        mAdapter = new BuddyListAdapter(this, result, R.layout.buddylist_item,
                new int[] {R.id.buddylist_img_head,R.id.buddylist_img_head_status,R.id.buddylist_txt_number,R.id.buddylist_txt_name});
        
        // The header must be added before setAdapter on older Android versions. It also shifts
        // item positions by one.
        body.addHeaderView(listHead);
        body.setAdapter(mAdapter);
        
        // Gives rows selected with the trackball or D-pad the same single-row highlight that a
        // click gives.
        body.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (changedItem!=null){
		    		Iterator<View> iter = changedItem.iterator();
		    	     while (iter.hasNext()) {
		    	    	 changedColor(iter.next(),false);
		    	     }
		    	     changedItem.clear();
		    	}
		     /*改变文字颜色*/
				changedColor(view,true);
				changedItem.add(view);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				if (changedItem!=null){
		    		Iterator<View> iter = changedItem.iterator();
		    	     while (iter.hasNext()) {
		    	    	 changedColor(iter.next(),false);
		    	     }
		    	     changedItem.clear();
		    	}
				
			}
        });
        setContentView(generateQqAppContent(-1, null, -1,
				list, -1, generateQqView_BackBar(backLis)));
        // The toast handle is kept in `canceler` so every reply path and the back button can close
        // it.
        canceler= IndefiniteLoadingToastUtils.showIndefiniteLoadingToast(Buddylist.this);  
        // The what value equals intentType, so onDestroy and the handlers can remove exactly this
        // pending timeout.
        cancelHandle.sendEmptyMessageDelayed(intentType, 60*1000);//60秒后无查找结果取消gif显示
    }
    private ArrayList<View> changedItem= new ArrayList<View>();
    /**
     * Recolors one row: white text on the selection background when selected, normal text on white
     * otherwise. Views that lack either text view are left unchanged.
     */
    private void changedColor(View view,boolean selected){
    	if (view!=null){
    		View total = view.findViewById(R.id.buddy_list_item);
         	TextView num = (TextView)view.findViewById(R.id.buddylist_txt_number);
         	TextView nick = (TextView)view.findViewById(R.id.buddylist_txt_name);
  
         	//点击choose
         	if (num!=null && nick!=null) {
             	if (selected){
             		num.setTextColor(getResources().getColor(R.color.white));
     	    		nick.setTextColor(getResources().getColor(R.color.white));
     	    		total.setBackgroundColor(getResources().getColor(R.color.buddy_list_select_background));
             	}else{
             		num.setTextColor(getResources().getColor(R.color.normal_msg_color));
     	    		nick.setTextColor(getResources().getColor(R.color.normal_msg_color));
     	    		total.setBackgroundColor(getResources().getColor(R.color.white));
             	}
 
             }
    	}
    }
    
    public void onResume(){
    	// The handler is bound before super.onResume so lookup replies are routed to this screen
    	// while it is visible.
    	UICore.bindHandler(getUpdateHandler());
    	super.onResume();
    }
    
    public void onDestroy() {
    	super.onDestroy();
    	// Drops the pending timeout so it cannot fire after the activity is gone.
    	cancelHandle.removeMessages(intentType);
	}
    
    /* 清除空间数据 */
    public void clearBuddyTempdata() {
    	if (UICore.getInstance().tempData != null) {
    		UICore.getInstance().tempData.clear();
    	}
    	if(UICore.getInstance().groupTempData != null){
    		UICore.getInstance().groupTempData.clear();
    	}    	
    }

    private void init() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Created lazily and reused, so every resume binds the same handler instance.
     */
    public Handler getUpdateHandler() {
		if (handler == null) {
			handler = new Handler() {
				public void handleMessage(Message msg) {
					switch (msg.what) {
					// Group member reply: the list is rebuilt from groupTempData, which stays
					// empty if that data is null.
					case 17:
    					//群成员查看
    					result.clear();
    					if ( UICore.getInstance().groupTempData!=null){
    						result.addAll(UICore.getInstance().groupTempData);
    					}
    					init();
    					canceler.cancel();
    					cancelHandle.removeMessages(intentType);
    					break;
					// Exact-search reply. A first record with an empty nickname and face 0 counts
					// as not found, and what 0 is sent at once so cancelHandle clears the list and
					// shows the message.
					case 11:
						init();
						canceler.cancel();
						if(intentType==0 && result != null && result.size()>0){
							BuddyRecord bRec = result.elementAt(0);
							//昵称为空且无头像时按未找到好友处理
							if(bRec.getNickname().length()==0 &&bRec.getFace()==0){
								cancelHandle.sendEmptyMessage(0);
							}else{
								cancelHandle.removeMessages(intentType);
							}

						}else{
							cancelHandle.removeMessages(intentType);
						}
						break;

    				// Buddy search reply: the list is rebuilt from tempData.
    				case 19:
    					//好友查看
    					result.clear();
    					if ( UICore.getInstance().tempData!=null){
    						result.addAll(UICore.getInstance().tempData);
    					}
    					init();
    					canceler.cancel();
    					cancelHandle.removeMessages(intentType);
    					break;
    					
    				// The add-friend result is handled by AddFriend, then the loading toast and
    				// timeout are cleared.
    				case 20://添加好友结果
    					AddFriend.handlerAddResult(Buddylist.this,msg);
    					canceler.cancel();
    					cancelHandle.removeMessages(intentType);
    					break;
    				}
				}
			};
		}
		return handler;
    }
 
	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int position,
			long id) {
		UICore.hapticFeedback(view);
		// Clears the previous highlight first, so only one row is highlighted at a time.
		if (changedItem!=null){
    		Iterator<View> iter = changedItem.iterator();
    	     while (iter.hasNext()) {
    	    	 changedColor(iter.next(),false);
    	     }
    	     changedItem.clear();
    	}
     /*改变文字颜色*/
		changedColor(view,true);
		changedItem.add(view);
		/*显示选项对话框*/
		addingRec = (BuddyRecord)view.getTag();
		if(addingRec!=null){
				final QqDialog selectOption = new QqDialog.QqDialogBuilder(this).setBody(R.layout.buddylist_select).create();
				selectOption.setTitle("选择");
				final long selectUid = ((BuddyRecord)view.getTag()).getUin();
				
				// The add button is disabled when the user is already a buddy or is the logged-in
				// user.
				if (UICore.core().inBuddyList(selectUid) || UICore.core().getUin()==selectUid){
					selectOption.findViewById(R.id.Button02).setEnabled(false);
				}
				selectOption.show();
				
				//查看用户资料
				selectOption.findViewById(R.id.Button01).setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) {
		            	UICore.hapticFeedback(v);
			            Intent i = new Intent(Buddylist.this, ShowMyUserInfo.class);
			            //记录选中用户的QQ
			            i.putExtra("uin", selectUid);
			            startActivity(i);
			            selectOption.dismiss();
		            }
				});
					
				//添加为好友
				selectOption.findViewById(R.id.Button02).setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) {
		            	UICore.hapticFeedback(v);
		            	// The loading toast is shown again only when addSelectBuddy returns true.
		            	// The result then arrives as message 20.
		            	if (AddFriend.addSelectBuddy(Buddylist.this,selectUid)){
		            		canceler= IndefiniteLoadingToastUtils.showIndefiniteLoadingToast(Buddylist.this);
		            	}
			            selectOption.dismiss();
		            }
				});
				
				//关闭对话框
				 selectOption.findViewById(R.id.test).setOnClickListener(new View.OnClickListener() {
			            public void onClick(View v) {
			            	UICore.hapticFeedback(v);
			            	selectOption.dismiss();
			            }
				 	});
		}
		
	}
	/**
	 * The system back key reuses the back bar listener, which closes the toast and finishes the
	 * activity. It passes a null view to hapticFeedback.
	 */
	protected boolean onSysBackClick() {  
		backLis.onClick(null);
	    return true;  
	}  
}
