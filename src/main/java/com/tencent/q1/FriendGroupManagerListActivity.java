/*
 * Shows the user's friend groups in a list and works in one of two modes, chosen by the "type"
 * intent extra. One mode picks the target group for a single friend (uin). The other manages
 * groups: add, rename, delete, and reorder by dragging. onCreate reads the mode, initGroupData
 * fills groupList from UICore's group IDs, names and sequences, and initUIData builds the views,
 * the adapter and, in manager mode, the drag-and-drop listeners. Add, rename and delete requests
 * go through UICore.core() behind a wait dialog; the handler bound in onResume reloads the list
 * and closes the dialog on replies. Selection is shared through mSelectPosition and
 * chooseGroupData, indexed by the row position tags the adapter sets.
 */
package com.tencent.q1;

import android.app.Dialog;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.gqq2010.core.im.BuddyRecord;
import com.tencent.q1.widget.MovableListView;
import com.tencent.q1.widget.QqDialog;

import java.util.ArrayList;

public class FriendGroupManagerListActivity extends QqActivity{
	/**
	 * Dialog IDs passed to showDialog and resolved in onCreateDialog and onPrepareDialog.
	 */
	private final static int ADD_GROUP_DIALOG = 0;
	private final static int RENAME_GROUP_DIALOG = 1;
	private final static int DIALOG_WAIT_PROGRESS = 2;
	
	/**
	 * Values of the "type" intent extra; onCreate finishes the activity for any other value.
	 */
	public final static int GROUP_TYPE_MOVE_FRIEND = 0;
	public final static int GROUP_TYPE_MANAGER     = 1;
	
	private int type;    //取值 为以上的常量
	private String title;
	/**
	 * Friend being moved; it is 0 in manager mode, and moveFriendToGroup does nothing while it is
	 * 0.
	 */
	private long uin;
	/**
	 * Rows in display order. Index i is the row's position and also the tag getView puts on its
	 * views. In move mode index 0 is the default group, with id 0.
	 */
	ArrayList<GroupData> groupList = new ArrayList<GroupData>();
	private MovableListView groupListView = null;
	private GroupListAdapter mListAdapter = null;	
	/**
	 * Position of the highlighted row, or -1 before any selection. switchListSelectItem and drop
	 * set it, getView draws the highlight from it, and beforeDrag lets only this row be dragged.
	 */
	private int mSelectPosition = -1;
	/**
	 * Group the rename, delete and move actions read their groupId from.
	 */
	public GroupData chooseGroupData;
	private Handler mMessageHandler;

	private EditText reNameGroupEditText;

	/**
	 * Handler that UICore held before this screen bound its own; messages this screen does not
	 * handle are forwarded to it.
	 */
	private Handler previousHandler = null;


	
	/**
	 * Timeout for the wait dialog. onPrepareDialog posts message 0 with a 180000 ms delay (three
	 * minutes). If it fires while the dialog is still showing, the dialog is closed and a failure
	 * toast appears.
	 */
	private Handler progressHandler = new Handler()
    {
		@Override
		public void handleMessage(Message msg)
		{
			if(progressDialog != null && progressDialog.isShowing())
			{
				progressDialog.dismiss();
				QqActivity.showToast(FriendGroupManagerListActivity.this, 1,"分组设置失败！");
			}
		}
    };

	private OffLineDialog progressDialog;
	
	/**
	 * Callbacks the list invokes on rows around a drag to switch their divider lines.
	 */
	private MovableListView.BeforeItemExpansionListener mBeforeItemExpansionListener =
		new MovableListView.BeforeItemExpansionListener() {
			// Shows both dividers so the row stands out while the list opens space for the dragged
			// item.
			public void beforeExpansionSelect(View listItem) {
				if (listItem != null) {
					View viewTop = listItem.findViewById(R.id.group_divider_top);
					View viewBottom = listItem.findViewById(R.id.group_divider_bottom);
					if (viewTop != null && viewBottom != null) {
						viewTop.setVisibility(View.VISIBLE);
						viewBottom.setVisibility(View.VISIBLE);
					}
				}
			}
			
			// Restores the look getView gives every row: top divider hidden, bottom divider shown.
			public void beforeExpansionNormal(View listItem) {
				View viewTop = listItem.findViewById(R.id.group_divider_top);
				View viewBottom = listItem.findViewById(R.id.group_divider_bottom);
				if (viewTop != null && viewBottom != null) {
					//隐藏顶部分隔符
					viewTop.setVisibility(View.INVISIBLE);
					//显示底部分隔符
					viewBottom.setVisibility(View.VISIBLE);
				}
			}			
	};
	
	private MovableListView.BeforeDragListener mBeforeDragListener = new MovableListView.BeforeDragListener() {
		// Allows a drag only for the row whose position tag equals mSelectPosition, so a row must
		// be selected before it can be moved. The dragged row loses both dividers while it floats.
		public boolean beforeDrag(View listItem) {
			boolean result = false;
			Integer p = (Integer) listItem.getTag();
			if (p != mSelectPosition) {
				result = false;
			} else {
		        UICore.hapticFeedback(listItem);
		        result = true;
				if (listItem != null) {
					View viewTop = listItem.findViewById(R.id.group_divider_top);
					View viewBottom = listItem.findViewById(R.id.group_divider_bottom);
					if (viewTop != null && viewBottom != null) {
						//隐藏项顶端的分隔符
						viewTop.setVisibility(View.INVISIBLE);	
						//隐藏项底端的分隔符
						viewBottom.setVisibility(View.INVISIBLE);
					}
				}				
			}
			return result;
		}
	};
	
	private MovableListView.DropListener mDropListener =
        new MovableListView.DropListener() {
            // Moves the group from index from to index to. For example, from 3 to 1 on [A,B,C,D]
            // gives remove(3) -> [A,B,C], then add(1,D) -> [A,D,B,C]. Only the local order changes
            // here; the server gets it when modGroupSeq runs on leaving.
            public void drop(int from, int to) {
            	UICore.hapticFeedback(null);
            	
                if (groupList != null && from >= 0 &&
	                	to <= (groupList.size() - 1)) {
	            	
	            	GroupData item = groupList.remove(from);
	                groupList.add(to, item);
	                
                    // Redrawing makes getView hand out fresh position tags, so tags match the new
                    // order.
                    if (mListAdapter != null) {
	                	mListAdapter.notifyDataSetChanged();
                    }
                    
                    if (groupListView != null) {
		                groupListView.invalidateViews();
		                // The moved row stays selected: its new index becomes the selection.
		                mSelectPosition = to;
		                chooseGroupData = groupList.get(mSelectPosition);
		            }
                }
            }
    };
    
    /**********************************
     * override active method
     **********************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

    	// 从参数得到数据
    	Intent intent = this.getIntent();
		// A missing extra defaults to 0, i.e. move mode.
		type = intent.getIntExtra("type", 0);
		long uin;
		switch(type) {
		case GROUP_TYPE_MOVE_FRIEND:
			uin = intent.getLongExtra("uin", 0);
			this.uin = uin;
			title = "移动到分组";
			break;
		case GROUP_TYPE_MANAGER:
			this.uin = 0;
			title = "分组管理";
			break;
		default:
			// An unknown type closes the screen; the return skips building data and views.
			this.finish();
			return;
		}
	
		// 得到数据并显示
		initGroupData();
        initUIData();
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		// This runs on every showDialog(DIALOG_WAIT_PROGRESS), not just the first. Removing the
		// pending message first means only the newest request's timer runs.
		if (id == DIALOG_WAIT_PROGRESS) {
			if(progressDialog != null) {
				progressDialog.beforeShow();
			}
			progressHandler.removeMessages(0);
			progressHandler.sendEmptyMessageDelayed(0, 180000);
		} 
	}
    
	@Override
	protected void onResume(){
		super.onResume();
   
		// Saved before binding, so the handler's default branch has somewhere to forward messages.
		previousHandler = UICore.getInstance().getCurrentHandler();
		UICore.bindHandler(getMessageHandler());
    }
	
	@Override
	protected void onStop() 
	{
		// In manager mode the buddy view is refreshed each time this screen stops, so group
		// changes show after leaving.
		if (type == GROUP_TYPE_MANAGER) {
			UICore.core().refreshBuddyView();
		}

		super.onStop();
	}
    
    @Override
    protected void onDestroy() {
		// Drops the list, adapter and handler. Later code that checks groupList for null (drop,
		// modGroupSeq, isGroupSeqChanged, initGroupData) then does nothing.
		if (groupListView != null) {
			groupListView.setAdapter(null);
			groupListView.removeAllViewsInLayout();
			groupListView = null;
		}
		
		if (groupList != null) {
			groupList.clear();
			groupList = null;
		}
		
		mListAdapter = null;
		mMessageHandler = null;
		
		super.onDestroy();
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
		// Each dialog is built once per id and reused on later showDialog calls. That is why
		// reNameGroup also refills the rename field.
		Dialog dialog = null;
		switch(id) {
		case ADD_GROUP_DIALOG: {
			QqDialog.QqDialogBuilder addGroupDlgBuilder = new QqDialog.QqDialogBuilder(this);
			View view = getLayoutInflater().inflate(
							R.layout.modify_friend_group, null);
			
			final EditText groupName = (EditText) view.findViewById(R.id.group_name);
			addGroupDlgBuilder.setPositiveButton(R.string.button_ok,
					new View.OnClickListener(){
						// An empty name, or one equal (case-sensitive) to an existing group's
						// name, sends nothing; a duplicate also leaves the text in place. A valid
						// name sends addGroup and shows the wait dialog; the list reloads when the
						// handler gets the reply.
						public void onClick(View v) {
							String name = groupName.getText().toString();
							for(int i = 0;i< groupList.size();i++){
								if(groupList.get(i).groupName.equals(name)){
									return;
								}
							}
							groupName.setText("");
							if(name!=null&&name.length()>0){
								UICore.core().addGroup(name);
								showDialog(DIALOG_WAIT_PROGRESS);
							}
						}
					});
			
			addGroupDlgBuilder.setNegativeButton(R.string.button_cancel, null);
			addGroupDlgBuilder.setTitle(R.string.add_friend_group,
					R.drawable.qq_dialog_default_icon);
			addGroupDlgBuilder.setBody(view);
			dialog = addGroupDlgBuilder.create();
		}	
			break;
		case RENAME_GROUP_DIALOG: {
			QqDialog.QqDialogBuilder reNameDlgBuilder = new QqDialog.QqDialogBuilder(this);
			View view = getLayoutInflater().inflate(
							R.layout.modify_friend_group, null);
			// Kept in a field so reNameGroup can refill it when the dialog already exists.
			reNameGroupEditText = (EditText) view.findViewById(R.id.group_name);
			if (chooseGroupData != null) {
				reNameGroupEditText.setText(UICore.core().getGroupName(chooseGroupData.groupId));
				reNameGroupEditText.selectAll();
			}
			
			reNameDlgBuilder.setPositiveButton(R.string.button_ok, 
					new View.OnClickListener(){
						public void onClick(View v) {
							// The field is cleared first. An empty name or an existing group name
							// sends nothing. Otherwise the selected group is renamed and the wait
							// dialog shows.
							String name = reNameGroupEditText.getText().toString(); 
							reNameGroupEditText.setText("");
							if(name!=null&&name.length()>0){
								for(int i = 0;i< groupList.size();i++){
									if(groupList.get(i).groupName.equals(name)){
										return;
									}
								}
								int gid = chooseGroupData.groupId;
								UICore.core().modGroupName(gid, name);
								showDialog(DIALOG_WAIT_PROGRESS);
							}
						}
					});
			
			reNameDlgBuilder.setNegativeButton(R.string.button_cancel, null);
			reNameDlgBuilder.setTitle(R.string.rename_friend_group,
					R.drawable.qq_dialog_alert_icon);
			reNameDlgBuilder.setBody(view);
			dialog = reNameDlgBuilder.create();
		}	
			break;
		case DIALOG_WAIT_PROGRESS: {				
			// Kept in a field so progressHandler and the message handler can dismiss it.
			progressDialog = new OffLineDialog(this, "正在同步服务器，请稍候...");	
			dialog = (Dialog) progressDialog;
		}
		break;
		}
		return dialog;
    }
     
    /**********************************
     * private helper method
     **********************************/
    private void deleteGroup(final int gid) {
		// Confirmation dialog; OK deletes the group held in chooseGroupData, which the adapter
		// sets to the same group just before calling.
		QqDialog dialog = new QqDialog(this, R.string.delete_friend_group, 
		                               0, 
		                               getResources().getString(R.string.delete_group_confirm_message),
									   getResources().getString(R.string.delete_group), 
									   getResources().getString(R.string.cancel)
									   );
		dialog.setOkListener(new View.OnClickListener(){
							public void onClick(View v) {
								UICore.hapticFeedback(v);
									if (chooseGroupData != null) {
										UICore.core().delGroup(chooseGroupData.groupId);
										showDialog(DIALOG_WAIT_PROGRESS);
									}
							}
						});
		
		// The back key acts like the cancel button.
		dialog.setBackEquivalentBtn(dialog.getCancelBtn());
		dialog.show();
    }
    
    private void reNameGroup(final int gid) {
    	// The field exists only after the rename dialog has been built once. On the first call
    	// onCreateDialog fills it from chooseGroupData instead.
    	if (reNameGroupEditText != null) {
			reNameGroupEditText.setText(UICore.core().getGroupName(gid));
			reNameGroupEditText.selectAll();
    	}
    	showDialog(RENAME_GROUP_DIALOG);
    }
   
    private void moveFriendToGroup(final int gid) {
    	// Only in move mode with a real uin. Moving a friend to the group it is already in sends
    	// nothing, but the screen closes either way.
    	if (uin != 0 && type == GROUP_TYPE_MOVE_FRIEND) {
        	BuddyRecord bRecord = UICore.core().getBuddyRecordUseUin(uin);
        	if (bRecord.getGroup() != gid) {
	    		// Parallel arrays: uins[i] is moved to gids[i].
	    		long[] uins = {uin};
	    		int[] gids = {gid};
	    		UICore.core().modUinGrp(uins, gids);
        	}
        	finish();
    	}
    }
    
    private void showModSeqConfirmDialog() {
		// Offered when leaving manager mode after a reorder. Yes sends the new order and closes;
		// no just closes.
		QqDialog dialog = new QqDialog(this, R.string.friend_group_manager, 
		                               0, 
		                               getResources().getString(R.string.mod_group_seq_confirm_message),
									   getResources().getString(R.string.yes), 
									   getResources().getString(R.string.no)
									   );
		dialog.setOkListener(new View.OnClickListener(){
			public void onClick(View v) {
				UICore.hapticFeedback(v);
				modGroupSeq();
				finish();
			}
		});
		
		dialog.setCancelListener(new View.OnClickListener(){
			public void onClick(View v) {
				UICore.hapticFeedback(v);
				finish();
			}
		});

		dialog.setBackEquivalentBtn(dialog.getCancelBtn());
		dialog.show();
    }
    
    /**
     * 
     * @return true if group sequence changed, false otherwise
     */
    private boolean modGroupSeq() {
    	// Fills groupNo[i] with the id at display position i and groupSeq[i] with i. It sends them
    	// only if some group's stored groupSequence differs from its position. Example: stored
    	// A0,B1,C2 and list now C,A,B gives groupNo=[C,A,B] and groupSeq=[0,1,2]; C's stored 2 is
    	// not 0, so the request is sent.
    	boolean isChanged = false;
    	if (groupList != null) {
    		int count = groupList.size();
    		int[] groupNo = new int[count];
    		int[] groupSeq = new int[count];
    		
    		for (int i = 0; i < count; i++) {
    			GroupData temp = groupList.get(i);
    			groupNo[i] = temp.groupId;
    			groupSeq[i] = i;
    			if (i != temp.groupSequence && (!isChanged)) {
    				isChanged = true;
    			}
    		}
    		
    		if (isChanged) {
    			UICore.core().modGroupSeq(count, groupNo, groupSeq);
    		}
    	}
    	return isChanged;
    }
    
    private boolean isGroupSeqChanged() {
    	boolean isChanged = false;
    	if (groupList != null) {
    		int count = groupList.size();
    		for (int i = 0; i < count; i++) {
    			GroupData temp = groupList.get(i);
    			// Compares with startSeq, the position at load time. A row dragged away and back
    			// to its old place counts as unchanged.
    			if (i != temp.startSeq) {
    				isChanged = true;
    				break;
    			}
    		}
    	}
    	return isChanged;
    }
    
    
    /**
     * Rebuilds groupList from the core; called from onCreate and whenever the handler gets a group
     * reply.
     */
    private void initGroupData()
    {
    	if(groupList != null){
    		if(!groupList.isEmpty()){
    			groupList.clear();
    		}
    		
    		int[] groupID = UICore.core().getGroupID();
    		// Advances only when a row is added, so each row's startSeq equals its index even when
    		// groups are skipped.
    		int count = 0;
    		String gName = getResources().getString(R.string.QTJ_QQ_DEFAULT_GROUP_NAME);
    		
            if (type == GROUP_TYPE_MOVE_FRIEND) {
            	// Move mode puts the default group first, with id 0 and sequence 0.
            	groupList.add(new GroupData(gName, 0, 0, count++));	
	        }
    		
    		int[] groupSeqs = UICore.core().getGroupSeq();
    		if (groupID != null) {
				for (int i = 0; i < groupID.length; i++) {
					String groupName = UICore.core().getGroupName(groupID[i]);
					int groupNo = groupID[i];
					// Groups with a null or empty name are left out. groupSeqs is read at the same
					// index as groupID.
					if(groupName!=null &&!groupName.equals("")) {
		    			groupList.add(new GroupData(groupName, groupNo, groupSeqs[i], count++));	
					}
				}
    		}
		}
    }
 
    private void initUIData() {
        View body = getLayoutInflater().inflate(R.layout.friend_group_list1, null);
        View bottom = LayoutInflater.from(this).inflate(R.layout.friend_group_manager_bottom, null);
        
        View back = bottom.findViewById(R.id.back_btn_id);
        back.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
            	UICore.hapticFeedback(v);
            	// Manager mode with a changed order asks whether to save before closing; otherwise
            	// the screen just closes.
            	if (type != GROUP_TYPE_MOVE_FRIEND && isGroupSeqChanged()) {
            		showModSeqConfirmDialog();
            	} else {
            		finish();
            	}
            }
        });

        View addView = body.findViewById(R.id.friend_group_list_add_group);
		if (type != GROUP_TYPE_MOVE_FRIEND) {
	    	addView.setVisibility(View.VISIBLE);
	        View view = body.findViewById(R.id.friend_group_list_add_group);
	        view.setOnClickListener(new View.OnClickListener(){
	            public void onClick(View v) {
	            	UICore.hapticFeedback(v);
	            	showDialog(ADD_GROUP_DIALOG);
	            }
	        });
		} else {
	        // 高度设为1并设为INVISIBLE，而不是GONE
	        ViewGroup.LayoutParams params = addView.getLayoutParams();
	        // Height 1 and INVISIBLE keep the add row in the layout while hiding it.
	        params.height = 1;
        	addView.setLayoutParams(params);
        	addView.setVisibility(View.INVISIBLE);
		}
        
        View view = generateQqAppContent(
                -1, null,
                -1, body,
                -1, bottom);
        
        TextView titleView = (TextView) body.findViewById(R.id.title);
        if (titleView != null) {
        	titleView.setText(title);
        }
        
    	groupListView = (MovableListView) body.findViewById(R.id.frind_group_list);
        
        initGroupListViewListener(groupListView);
        mListAdapter = new GroupListAdapter(this);
        groupListView.setSelector(getResources().getDrawable(R.drawable.trans));
        
        //set DragList interfaces
        if (type != GROUP_TYPE_MOVE_FRIEND) {
            // Drag support is attached only in manager mode, so move-mode rows cannot be
            // reordered.
            groupListView.setDropListener(mDropListener);
            groupListView.setBeforeDragListener(mBeforeDragListener);
            groupListView.setMoveItemRid(R.id.name);
            groupListView.setBeforeItemExpansion(mBeforeItemExpansionListener);
		}
        
        groupListView.setAdapter(mListAdapter);
        
        setContentView(view);
    }
    
    private void initGroupListViewListener(ListView listView){
    	if(listView != null){
    		// Key or trackball selection moves the highlight the same way a tap does.
    		listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                public void onItemSelected(AdapterView<?> parent, View v,
                            int position, long id) {
                	UICore.hapticFeedback(null);
                	
            		switchListSelectItem(v);
                }
                public void onNothingSelected(AdapterView<?> parent) {
                	// do nothing
            	}
            });
    		
    		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
    			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    				UICore.hapticFeedback(null);
    				// Moves the friend to the group in chooseGroupData.
    				if (type == GROUP_TYPE_MOVE_FRIEND) {
    					moveFriendToGroup(chooseGroupData.groupId);
    				}
    			}
    		});
    	}
    }
    
    /**
     * Created once and reused. what 50 with arg1 12, 27 or 29 rebuilds and redraws the list; any
     * other arg1 under 50 is ignored. 51 and 52 only close the wait dialog, and 52 also shows a
     * limit-reached toast. Any other what goes to previousHandler.
     */
    public Handler getMessageHandler() {
		if (mMessageHandler == null) {
			mMessageHandler = new Handler() {
				public void handleMessage(Message msg) {
					boolean beDismiss = false;
					switch (msg.what) {
					case 50:
						switch (msg.arg1) {
						case 12:
						case 27:
						case 29:
							initGroupData();
							mListAdapter.notifyDataSetChanged();
							beDismiss = true;
							break;
						default:
							break;
						}
						break;
					case 51:
						beDismiss = true;
						break;
					case 52:
						beDismiss = true;
						showToast(FriendGroupManagerListActivity.this, 1,"分组数已达到上限!");
						break;
					default:	
						if (previousHandler != null) {
							// A fresh Message from previousHandler carries what, both args, obj
							// and the data bundle.
							Message pMsg = previousHandler.obtainMessage(msg.what, msg.arg1, msg.arg2);							
							pMsg.obj = msg.obj;
							pMsg.setData(msg.getData());
							previousHandler.sendMessage(pMsg);
						}
						break;
					}
					if (beDismiss) {
						progressDialog.dismiss();
					}
				}
			};
		}
		return mMessageHandler;
	}

    /**********************************
     * private inner class
     **********************************/
	class GroupData{
		int groupId;
		int groupSequence;
		String groupName;
		int startSeq;/*start sequence*/
		public GroupData (String name, int id, int seq, int startSeq) {
			groupId = id;
			groupSequence = seq;
			groupName = name;
			this.startSeq = startSeq;
		}
	}
	
	/**
	 * Finds the old highlighted row by its position tag. In manager mode the highlight and the
	 * rename/delete buttons move to v. Both modes record v's position as the selection. If the old
	 * row is off screen, findViewWithTag gives null and only v changes.
	 */
	private void switchListSelectItem(View v) {
		if (v != null) {
    		View oldSelectView = null;
    		if (mSelectPosition >= 0) {
    			oldSelectView = groupListView.findViewWithTag(mSelectPosition);
    		}
    		// Selecting the already-highlighted row changes nothing.
    		if (oldSelectView != v) {
    			if (type != GROUP_TYPE_MOVE_FRIEND) {
	    			if (oldSelectView != null) {
	    				oldSelectView.setBackgroundDrawable(getResources().getDrawable(R.drawable.trans));
	    				View btnR = oldSelectView.findViewById(R.id.group_manager_rename);
	    				View btnD = oldSelectView.findViewById(R.id.group_manager_delete);
	    				if (btnR != null && btnD != null) {
		    				btnR.setVisibility(View.INVISIBLE);
		    				btnD.setVisibility(View.INVISIBLE);
	    				}
	    			}
	    			View cbtnR = v.findViewById(R.id.group_manager_rename);
					View cbtnD = v.findViewById(R.id.group_manager_delete);
					if (cbtnD != null && cbtnR != null) {
						cbtnD.setVisibility(View.VISIBLE);
						cbtnR.setVisibility(View.VISIBLE);
					}
		            v.setBackgroundDrawable(getResources().getDrawable(R.drawable.opt_selectitem_bg));
    			}
                mSelectPosition = (Integer) v.getTag();
                chooseGroupData = groupList.get(mSelectPosition);
    		}
    	}
	}
	
	/**
	 * Builds rows from groupList and handles taps on rows and their rename/delete buttons.
	 */
	private class GroupListAdapter extends BaseAdapter implements View.OnClickListener {
		private LayoutInflater mInflater;
		
		public GroupListAdapter(Context context) {
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public boolean hasStableIds() {
			// Stable ids are the group ids returned by getItemId.
			return true;
		}
		@Override
		public int getCount() {
			return groupList.size();
		}
		
		@Override
		public Object getItem(int position) {
			return groupList.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return groupList.get(position).groupId;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view may carry another row's state, so buttons, dividers and background
			// are all reset below.
			View item = convertView;
			if (item == null) {
				item = mInflater.inflate(R.layout.friend_group_manager_item, null);
			}
			
			TextView name = (TextView)item.findViewById(R.id.name);
			name.setText(groupList.get(position).groupName);
			ImageView imageRename = (ImageView)item.findViewById(R.id.group_manager_rename);
			ImageView imageDelete = (ImageView)item.findViewById(R.id.group_manager_delete);
			imageRename.setVisibility(View.INVISIBLE);
			imageDelete.setVisibility(View.INVISIBLE);
			
			View viewTop = item.findViewById(R.id.group_divider_top);
			View viewBottom = item.findViewById(R.id.group_divider_bottom);
			//隐藏顶部分隔符
			viewTop.setVisibility(View.INVISIBLE);
			//显示底部分隔符
			viewBottom.setVisibility(View.VISIBLE);
			
			// Only manager mode shows the highlight and the rename/delete buttons, and only on the
			// selected row.
			if (type != GROUP_TYPE_MOVE_FRIEND) {
				if (mSelectPosition == position) {
			        imageRename.setVisibility(View.VISIBLE);
			        imageDelete.setVisibility(View.VISIBLE);
			        
					item.setBackgroundDrawable(getResources().getDrawable(R.drawable.opt_selectitem_bg));
				} else {
					item.setBackgroundDrawable(getResources().getDrawable(R.drawable.trans));
				}
			}
			
			item.setVisibility(View.VISIBLE);
			name.setVisibility(View.VISIBLE);
			item.setPadding(0, 0, 0, 0);			
			
			imageRename.setTag(Integer.valueOf(position));
			imageRename.setOnClickListener(this);
			imageDelete.setTag(Integer.valueOf(position));
			imageDelete.setOnClickListener(this);
			
			// The position tag is what beforeDrag, switchListSelectItem and onClick use to find
			// the group.
			item.setTag(Integer.valueOf(position));
			item.setOnClickListener(this);
			
			return item;
		}
		
		@Override
		public void onClick(View v) {
			if (v != null) {
				// In move mode the tapped view's tag picks the group and the friend is moved at
				// once.
				if (type == GROUP_TYPE_MOVE_FRIEND) {
					chooseGroupData = groupList.get((Integer) v.getTag());
					UICore.hapticFeedback(v);
					moveFriendToGroup(chooseGroupData.groupId);
                } else if (v.getId() == R.id.group_manager_rename) {
					// Rename and delete act on the selected row. Their buttons are visible only on
					// that row, so it is the row that was tapped.
					chooseGroupData = groupList.get(mSelectPosition);
					reNameGroup(chooseGroupData.groupId);
		        } else if (v.getId() == R.id.group_manager_delete) {
					chooseGroupData = groupList.get(mSelectPosition);
		            deleteGroup(chooseGroupData.groupId);
		        } else {
		        	// A tap anywhere else on a manager row selects it.
		        	switchListSelectItem(v);
		        }
			}
			
		}
		
	}

}
