/*
 * Shows one photo comment with its replies, lets the user post a reply and refresh, and mirrors
 * core notifications on a header button. onCreate reads ids and the comment itself from the intent
 * extras, builds the list with a header row, and binds the fromCore handler. onResume registers
 * data observers and calls setData, which fills the header and swaps in a fresher copy of the
 * comment from QZAlbumData by cmtid. Posting a reply shows a progress command that
 * handleMessageImpl hides on message 4002, and a 203 bundle message re-reads the cached comment so
 * the replies list updates.
 */
package com.tencent.qzone;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cannon.PhotoCmt;
import cannon.PhotoReply;
import cannon.Profile;

import com.tencent.q1.MainActivity;
import com.tencent.q1.QQMessageHandler;
import com.tencent.q1.R;
import com.tencent.q1.UICore;
import com.tencent.qzone.command.QZonePrograssCMD;
import com.tencent.qzone.datamodel.QZAlbumData;
import com.tencent.qzone.datamodel.QZoneCheckData;
import com.tencent.qzone.datamodel.QZonePortraitData;
import com.tencent.qzone.datamodel.QZoneUserInfoData;
import com.tencent.qzone.util.StringUtil;
import com.tencent.qzone.view.component.ReplyDialog;
import com.tencent.qzone.view.model.ProfileModel;
import com.tencent.qzone.view.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class QZonePhotoReplyActivity extends QZoneBaseActivity implements OnClickListener
{
    /**
     * Uin used for the portrait in the list header and for the profile on the user-info line;
     * album requests use mAlbumUin instead.
     */
    private long mUin = 0;
    //请求的用户空间
    private long mAlbumUin;
    /**
     * mAlbumId is only a fallback read from the intent, since later requests take the album id
     * from mPhotoCmt; mUsername is replaced by the profile nickname once a profile is cached.
     */
    private String mAlbumId, mUsername=null,mPhotoId=null,mPhotoThumbUrl;
    private ListView commentsList;
    private PhotoCmtAdapter commentsAdapter;
    private ImageView imgUserIcon;
    private TextView txtContent,TextViewCommentCnt,mTextViewTime;
    public Context mContext;
    private ViewGroup listheader,btnLayout;
    private TextView mUserInfoTextView;
    /**
     * Created once in onCreate, dismissed in onPause and reset when a 4002 message arrives.
     */
    private ReplyDialog replyDialog = null;

    private QZAlbumData albumData = QZAlbumData.getInstance();
    /**
     * Comment being replied to; starts as the intent copy and is replaced by the cached entry with
     * the same cmtid in setData and on 203 messages, and its albumid and cmtid key every reply and
     * refresh request.
     */
    private PhotoCmt mPhotoCmt ;
    
    private ImageView notification;
    /**
     * Icon captured at creation, used as the idle image so onClick can tell whether a message
     * drawable is currently shown.
     */
    private Drawable notificationDrawable;
    
    /**
     * Bound to UICore in both onCreate and onResume, so core notifications reach this screen while
     * it is in front.
     */
    public final QQMessageHandler fromCore = new QQMessageHandler(this)
    {
    	public void handleMessage(Message msg)
    	{
    		super.handleMessage(msg);
    		switch(msg.what)
    		{
    		// Puts the idle icon back on the notification button.
    		case 65:
    			{
    				notification.setImageDrawable(notificationDrawable);
    			}
    			break;
    		case 8:
    		case 18:
    			{
    				// A drawable delivered with 8 or 18 is shown on the notification button, sized
    				// to the refresh icon's measured size so both header buttons match.
    				if(msg.obj instanceof Drawable)
    				{
	    				ImageView iv = (ImageView)findViewById(R.id.refresh);
	    				int h = iv.getHeight();
	    				int w = iv.getWidth();
						if(h == 0||w == 0)
						{
							// view not laid out yet, retry later
							Message m = obtainMessage(msg.what, msg.obj);
							// The same what and obj are re-sent, so this repeats on each pass of
							// the loop until layout gives both sizes a non-zero value.
							sendMessage(m);
						}
						else
						{
							notification.setLayoutParams(new LinearLayout.LayoutParams(w,h));
							// The 4px vertical padding is removed again in onClick when the button
							// is tapped.
							notification.setPadding(0, 4, 0, 4);
							notification.setImageDrawable((Drawable)msg.obj);
						}
    				}
    			}
    			break;
    		}
    	}
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // All values come from one extras Bundle, so the starting intent must carry extras.
        mUin = this.getIntent().getExtras().getLong("QZ_uin");
        mAlbumUin = this.getIntent().getExtras().getLong("QZ_ALBUM_UIN");
        mUsername = this.getIntent().getExtras().getString("QZ_ALBUM_USERNAME");
        mAlbumId = this.getIntent().getExtras().getString("QZ_ALBUM_ID");
        mPhotoId  = this.getIntent().getExtras().getString("QZ_PHOTO_ID");
        mPhotoThumbUrl=this.getIntent().getExtras().getString("QZ_PHOTO_THUMB");
        // The comment extra must be present: it supplies the album id fallback and the ids used by
        // every later request.
        mPhotoCmt = (PhotoCmt)this.getIntent().getExtras().getSerializable("QZ_PHOTO_COMMENT");
        if(mAlbumId==null){
        	mAlbumId = mPhotoCmt.albumid;
        }
        mContext = getApplicationContext();
        setContentView(R.layout.commentsview);

        mUserInfoTextView = (TextView)findViewById(R.id.TextViewUserInfo);
        commentsList = (ListView)findViewById(R.id.ListViewComments);
        listheader = (ViewGroup)LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.commentlistheader, null);
        txtContent = (TextView)listheader.findViewById(R.id.TextViewMood);
        mTextViewTime = (TextView)listheader.findViewById(R.id.TextViewTime);
        imgUserIcon = (ImageView)listheader.findViewById(R.id.ImageViewCommentUserIcon);

        TextViewCommentCnt = (TextView)listheader.findViewById(R.id.TextViewCommentCntHeader);
        // Hidden until the adapter receives a non-empty reply list.
        TextViewCommentCnt.setVisibility(View.GONE);
        // The header is added before setAdapter, which older ListView versions require.
        commentsList.addHeaderView(listheader);
        commentsAdapter = new PhotoCmtAdapter(getApplicationContext());
        commentsList.setHeaderDividersEnabled(true);
        commentsList.setAdapter(commentsAdapter);
        
        replyDialog = new ReplyDialog(this);

        //回复操作
        final View replayButton = findViewById(R.id.replayButton);
        final EditText replyInput = (EditText)findViewById(R.id.replyInput);
        replayButton.setOnClickListener(new OnClickListener()
        {
            public void onClick(View arg0)
            {
                String s = replyInput.getText().toString();
                // Text that is empty after filtering sends nothing and leaves the input as it was.
                s = StringUtil.filterText(s);
                if (s == null || s.length() == 0)
                    return;
                //请求刷新
                QZonePrograssCMD cmd = new QZonePrograssCMD(handler, true, getString(R.string.refresh_wating));
                cmd.excute();
                // The reply is keyed by the album owner, the comment's album id and cmtid, and the
                // photo id.
                albumData.updateAddCommentReply(mAlbumUin,mPhotoCmt.albumid, mPhotoCmt.cmtid, s,mPhotoId);
                replyInput.setText(null);
                //隐藏键盘
                imm.hideSoftInputFromWindow(replyInput.getWindowToken(), 0);
            }
        });
        ImageView imgRefrash = (ImageView)findViewById(R.id.refresh);
        imgRefrash.setOnClickListener(this);
        
        notification = (ImageView)findViewById(R.id.chat_msg_button);
        notificationDrawable = notification.getDrawable();
        notification.setOnClickListener(this);
        
        ImageView goBackButton = (ImageView)findViewById(R.id.chat_back_button);
        goBackButton.setOnClickListener(this);
        
        UICore.bindHandler(fromCore);
    }
    /**
     * Builds "name\ncomment" with bold, 14px, blue styling over the name only; for "Ann" and "hi"
     * the text is "Ann\nhi" and every span covers indices 0 to 3.
     */
    SpannableString getUserNameAndComment(String username,String comment)
    {
        SpannableString n = new SpannableString(username+"\n"+comment);
        n.setSpan(new StyleSpan(Typeface.BOLD), 0, username.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        n.setSpan(new AbsoluteSizeSpan(14), 0, username.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        n.setSpan(new ForegroundColorSpan(Color.rgb(55, 116, 161)), 0, username.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    	return n;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Passes the measured height of the bottom bar to the base class before the base builds
        // the menu.
        int height = findViewById(R.id.commentboot).getHeight();
        super.SetbottomHeight(height);
        super.SetIsNeedAddDefaultMenu(true);
        return super.onCreateOptionsMenu(menu);
    }
    /**
     * Result 737373 is handed on unchanged to this screen's caller and the screen closes; any
     * other result code is ignored.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(resultCode==737373){
            setResult(737373,data);
            finish();
        }
    }
    @Override
    protected void onResume()
    {
        
        QZonePortraitData.getInstance().setDataObsver(mObserver);
        QZoneCheckData.getInstance().setDataObsver(mObserver);
        QZAlbumData.getInstance().setDataObsver(mObserver);
        // The header and reply list are rebuilt from cached data on every resume, so changes made
        // on other screens show up.
        setData();
        UICore.bindHandler(fromCore);
        super.onResume();
 
    }
    /**
     * Fills the header from the cached portrait (default icon if none), the comment's nickname,
     * content and time, then the reply list.
     */
    private void setData(){

        Bitmap usericon = QZonePortraitData.getInstance().getPortrait(mUin);
        if(usericon!= null)
            imgUserIcon.setImageBitmap(usericon);
        else
            imgUserIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.usericon));
        txtContent.setText(getUserNameAndComment(mPhotoCmt.nickname, mPhotoCmt.cmtcontent));
        mTextViewTime.setText(DateUtil.getDisplayTime(mPhotoCmt.cmttime));
        // Shows the intent copy's replies first; they are replaced below if the cache holds a
        // comment with the same cmtid.
        commentsAdapter.setData(filter(mPhotoCmt.replylist));
        List<PhotoCmt> cmlList= albumData.getPhotoCmt(mAlbumUin,mPhotoCmt.albumid, mPhotoId);
        if(cmlList!=null){
            for(PhotoCmt cmt:cmlList){
                if(cmt.cmtid==mPhotoCmt.cmtid){
                    mPhotoCmt = cmt;
                    commentsAdapter.setData(filter(mPhotoCmt.replylist));
                    break;
                }
            }
        }
        // The title is set before mUsername may be overwritten by the profile nickname, so on a
        // first resume it uses the name from the intent.
        setCustomTitle(ProfileModel.getTitleAlbumReply(mUsername));
        Profile p = QZoneUserInfoData.getInstance().getUserInfo(mUin);
        if(p!=null){
            mUsername = p.nickname;
            // Without a cached profile, the user-info line falls back to the username from the
            // intent, and stays as it was if that is null too.
            updateUserInfo(p);
        }else if(mUsername!=null){
                StringBuilder sb = new StringBuilder().append(mUsername).append("\n");
                sb.append("--岁 --- ---");
                SpannableString n = new SpannableString(sb.toString());
                n.setSpan(new StyleSpan(Typeface.ITALIC), 0, mUsername.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                n.setSpan(new ForegroundColorSpan(Color.BLACK), 0, mUsername.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                
                mUserInfoTextView.setText(mUsername);
        }
    }
    @Override
    protected void onPause()
    {
        
        // Observers are cleared so data callbacks do not reach the paused screen; any progress and
        // the reply dialog are dismissed as well.
        QZoneCheckData.getInstance().setDataObsver(null);
        QZAlbumData.getInstance().setDataObsver(null);
        dismissProgress();
        replyDialog.dismiss();
        super.onPause();
     
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = true;

        switch (item.getItemId())
        {
            // Item 11 sends the same photo request as the refresh button.
            case 11:
            {
                //请求刷新
            	albumData.updateGetPhoto(mAlbumUin,mPhotoCmt.albumid, mPhotoId, 100, 1);
            }
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    public boolean handleMessageImpl(Message msg)
    {
    	
        boolean ret = false;
        // The base class gets the message first; only messages it does not handle reach the cases
        // below.
        if (super.handleMessageImpl(msg))
        {
            ret = true;
        }
        else
        {
            // Only a non-null obj is treated as a result Bundle; messages without one fall through
            // with ret false.
            boolean isExeSuc = msg.obj != null;
            switch (msg.what)
            {
            // Ends the progress started by the reply button and resets the reply dialog.
            case 4002:
                {
                    QZonePrograssCMD cmd = new QZonePrograssCMD(handler, false, "");
                    cmd.excute();
                    replyDialog.reset();
                    ret = true;
                }
                break;
            default:
                if (isExeSuc)
                {
                    Bundle v = (Bundle)msg.obj;
                    int messageType = v.getInt("QZ_messageType");
                    switch (messageType)
                    {
                        // Re-reads the cached comments for this photo and swaps in the one with
                        // the same cmtid, as setData does.
                        case 203:
                        {
                            int refreshType = v.getInt("QZ_refreshType");
                            if(refreshType<300){
                            }
                            List<PhotoCmt> cmlList= albumData.getPhotoCmt(mAlbumUin,mPhotoCmt.albumid, mPhotoId);
                            if(cmlList!=null){
                                for(PhotoCmt cmt:cmlList){
                                    if(cmt.cmtid==mPhotoCmt.cmtid){
                                        mPhotoCmt = cmt;
                                        commentsAdapter.setData(filter(mPhotoCmt.replylist));
                                        break;
                                    }
                                }
                            }
                            ret =true;
                            break;    
                        }
                    }
                }
            }
        }
        return ret;

    }

    // 空处理
    public boolean onActivityResultImpl(int requestCode, int resultCode, Intent intent)
    {
    	return false;
    }
    /**
     * Works in place, so clearing also empties the replylist held by the PhotoCmt object; e.g. a
     * list holding one reply whose replyuserid is 0 becomes empty and the count label stays
     * hidden, while null is returned as null and setData then ignores it.
     */
    private  ArrayList<PhotoReply> filter(ArrayList<PhotoReply> array){
        // a single reply without a user is a placeholder
        if(array!=null&&array.size()==1){
            PhotoReply photoReply = array.get(0);
            if(photoReply.replyuserid==0){
                array.clear();;
            }
        }
        return array;
    }

    void updateUserInfo(Profile p)
    {
        // Profile details are shown only when at least one of age, astro or birthday is non-zero;
        // otherwise the user-info line is left unchanged.
        if(p.age!=0||p.astro!=0||p.birthday!=0){
            String name = p.nickname;
            String astro = StringUtil.getAstroString(p.astro);
            String gender = StringUtil.getGender(p.gender);
            // Age is formatted as the number followed by 岁, e.g. 20 becomes "20岁".
            String age = String.valueOf(p.age)+"岁";
            String loc = p.city;
            StringBuilder sb = new StringBuilder().append(name).append("\n");
            sb.append(gender).append("  ").append(age).append("  ").append(astro).append("  ").append(loc);
            SpannableString n = new SpannableString(sb.toString());
            n.setSpan(new StyleSpan(Typeface.BOLD), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            n.setSpan(new AbsoluteSizeSpan(QZoneContant.FONT_SIZE_USERNAME), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            n.setSpan(new ForegroundColorSpan(Color.rgb(55, 116, 161)), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            n.setSpan(new ForegroundColorSpan(Color.rgb(117, 117, 117)), name.length(), n.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            n.setSpan(new AbsoluteSizeSpan(QZoneContant.FONT_SIZE_USERINFO), name.length(), n.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mUserInfoTextView.setText(name);
        }
    }

    /**
     * Holds the four views of one reply row and is stored as the row's tag so recycled rows skip
     * findViewById.
     */
    class CmtViewHolder
    {
        public TextView vName, vTime, vContext;
        public ImageView imgUserIcon;
        public CmtViewHolder(ViewGroup viewRoot)
        {
            setView(viewRoot);
        }
        public void setView(ViewGroup vg)
        {
            vName = (TextView)(vg.findViewById(R.id.TextViewUserName));
            vContext = (TextView)(vg.findViewById(R.id.TextViewComment));
            vTime = (TextView)(vg.findViewById(R.id.TextViewTime));
            imgUserIcon = (ImageView)(vg.findViewById(R.id.ImageViewUserIcon));
        }
        public void setData(PhotoReply cmt)
        {
            vName.setText(cmt.replynickname);
            vContext.setText(cmt.replycontent);
            vTime.setText(DateUtil.getDisplayTime(cmt.replytime));
            // Looks up the replier's portrait in the cache by replyuserid and falls back to the
            // default icon, using the outer activity's mContext.
            Bitmap usericon = QZonePortraitData.getInstance().getPortrait(cmt.replyuserid);
            if(usericon!=null)
                imgUserIcon.setImageBitmap(usericon);
            else
                imgUserIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.usericon));
        }
    }

    /**
     * Keeps its own copy of the reply items, so later changes to the source list show only after
     * setData is called again.
     */
    public class PhotoCmtAdapter extends BaseAdapter
    {
        Context mContext;
        List<PhotoReply> cmtList = new ArrayList<PhotoReply>();

        public PhotoCmtAdapter(Context c)
        {
            mContext = c;
        }

        public void setData(List<PhotoReply> list)
        {
            // A null list keeps the current rows and the count label as they are.
            if (list == null)
                return;
            cmtList.clear();
            for (int i = 0; i < list.size(); i++)
            {
                PhotoReply item = list.get(i);
                cmtList.add(item);
            }
            int siz = cmtList.size();
            // An empty list does not hide the label; it keeps whatever state it had before.
            if(siz!=0){
                TextViewCommentCnt.setVisibility(View.VISIBLE);
                TextViewCommentCnt.setText("共有"+siz+"条回复");
            }
            notifyDataSetChanged();
        }

        public int getCount()
        {
            return cmtList.size();
        }

        public Object getItem(int position)
        {
            return cmtList.get(position);
        }

        public long getItemId(int position)
        {
            // Every row reports id 0, so callers cannot tell rows apart by id.
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            View item;
            // New rows are inflated with their holder attached; recycled rows reuse the holder
            // already in their tag.
            if (convertView == null)
            {
                item = LayoutInflater.from(mContext).inflate(R.layout.comment, null);
                CmtViewHolder cvHolder = new CmtViewHolder((ViewGroup)item);
                item.setTag(cvHolder);
            }
            else
            {
                item = convertView;
            }
            CmtViewHolder cvHolder = (CmtViewHolder)item.getTag();
            cvHolder.setData((PhotoReply)(getItem(position)));
            return item;
        }
    }

	@Override
	public void onClick(View v)
	{
		// The soft keyboard is hidden for every click handled here, before the switch.
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		switch(v.getId())
		{
		case R.id.chat_back_button:
		{
			finish();
		}
		break;
		case R.id.chat_msg_button:
		{
			notification.setPadding(0, 0, 0, 0);
			Drawable d = notification.getDrawable();
			// If the idle icon is still showing, the user goes to MainActivity tab 1 with
			// CLEAR_TOP and this screen closes; otherwise the message drawable is replaced by the
			// idle icon and QQMessageHandler.perform is called.
			if(d==notificationDrawable)
			{
		    	Intent chat_msg = new Intent(QZonePhotoReplyActivity.this, MainActivity.class);
	        	chat_msg.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        	chat_msg.putExtra("tab",1);
	        	startActivity(chat_msg);
	        	finish();
			}
			else
			{
				notification.setImageDrawable(notificationDrawable);
				QQMessageHandler.perform(this);
			}
		}
    	break;
		case R.id.refresh:
		{
			// Asks album data for this photo again; the reply list is re-read when a 203 message
			// arrives.
			albumData.updateGetPhoto(mAlbumUin,mPhotoCmt.albumid, mPhotoId, 100, 1);
		}
		break;
		}
	};
}
