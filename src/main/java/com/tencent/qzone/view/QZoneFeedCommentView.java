/*
 * Shows one detail page that lists the comments or replies under a single post, and lets the user
 * send a reply. Which kind of post the page shows is chosen by the message code that arrives. A
 * caller passes a Message to refresh. Refresh records msg.what as mViewType (except for a few
 * follow-up codes), reads the page's ids from the message Bundle through setParam, then asks the
 * matching shared data model for the cached item. With a cached item it fills the header and
 * commentList; otherwise it starts a fetch and shows a progress indicator. The reply button,
 * onMenuRefresh and onKeyDown all branch on that same mViewType and reuse the ids setParam stored,
 * so refresh must run before them.
 */
package com.tencent.qzone.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cannon.CommentReply;
import cannon.GuestMessage;
import cannon.MessageFeed;
import cannon.MessageReply;
import cannon.Mood;
import cannon.PhotoCommentFeed;
import cannon.Profile;

import com.tencent.log.UploadDataHandle;
import com.tencent.q1.MainActivity;
import com.tencent.q1.QQMessageHandler;
import com.tencent.q1.QqActivity;
import com.tencent.q1.R;
import com.tencent.q1.UICore;
import com.tencent.qzone.QZoneContant;
import com.tencent.qzone.command.QZonePrograssCMD;
import com.tencent.qzone.command.QZoneShiftViewCMD;
import com.tencent.qzone.datamodel.MoodWithComment;
import com.tencent.qzone.datamodel.QZAlbumData;
import com.tencent.qzone.datamodel.QZMoodData;
import com.tencent.qzone.datamodel.QZoneBlogData;
import com.tencent.qzone.datamodel.QZoneCheckData;
import com.tencent.qzone.datamodel.QZoneMessageData;
import com.tencent.qzone.datamodel.QZonePortraitData;
import com.tencent.qzone.datamodel.QZoneTempData;
import com.tencent.qzone.datamodel.QZoneUserInfoData;
import com.tencent.qzone.datamodel.resmodel.ResLoader;
import com.tencent.qzone.datamodel.resmodel.ResNotifier;
import com.tencent.qzone.datamodel.resmodel.ResTask;
import com.tencent.qzone.util.StringUtil;
import com.tencent.qzone.view.component.ReplyDialog;
import com.tencent.qzone.view.component.ViewGroupBarFacade;
import com.tencent.qzone.view.model.ProfileModel;
import com.tencent.qzone.view.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 说说、留言、日志、相片的评论及回复详情页面
 */
public class QZoneFeedCommentView extends QZoneBaseView implements View.OnClickListener{
    /**
     * Bundle keys shared between pages: the row tap handler and onKeyDown put values under them,
     * and setParam reads them back.
     */
    public static final String MOOD_TEXT = "MOOD_TEXT"; 
    public static final String MOOD_USERNAME = "MOOD_USERNAME";
    public static final String MOOD_TIME = "MOOD_TIME";
    public static final String MOOD_ID = "MOOD_ID";
       
	/**
	 * Header row added to the list in initUI; it holds the post text, time, comment count and
	 * commenter icon, so it scrolls together with the comments.
	 */
	private View listheader;
	LinearLayout sayHigroup;
	private TextView txtContent;
	private TextView txtTime;
	private ImageView imgCommentUserIcon;
	
	//评论回复视图的头部内容
	TextView txtCommentCntHeader;
	/**
	 * Set by setParam for the 3032 and 3034 pages, and reset to false whenever the bundle lacks
	 * the key.
	 */
	boolean isfromfeedlist;
	
	//说说评论回复传过来的参数
	String moodid;
	/**
	 * Ids of the mood comment whose replies the 3034 page shows; setParam keeps the old value when
	 * a key is missing, and the reply button, onMenuRefresh and onKeyDown reuse them.
	 */
	long buid;
	String cmtid;
	long cmtuin;
	
	//说说/消息的评论回复传过来的参数
	private long mUin;
	/**
	 * Owner of the mood on the 307 page, copied from the buid key so that refresh can put mUin
	 * back to it even after another page changed mUin.
	 */
	private long mooduin;
	protected String moodusername;
	String commenttext;
	String commentusername;
	int commenttime;
	
	//消息回复传过来的参数
	private long messageuin;
	/**
	 * Message page ids: spaceUin and msgId find the guest message in QZoneMessageData and also
	 * address a reply, while messageuin is reset to 0 whenever its key is missing.
	 */
	private int msgId;
	private String messageusername;
	private long spaceUin;
	
	//博客回复传过来的参数
	long bloguin;
	/**
	 * Blog comment shown on the 3032 page: bloguin, blogid and blogcmtid select the reply list and
	 * the reply target, and the nick, text, date and uin fill the header; each keeps its old value
	 * when its key is absent.
	 */
	int blogid;
	int blogcmtid;
	String blogcmtnick;
	String blogcmt;
	int blogcmtpubdate;
	long blogcmtuin;

	/**
	 * The message button's original drawable, kept so onClick can tell whether fromCore has put a
	 * different icon there and can restore it.
	 */
	private Drawable notificationDrawable;
	private ImageView notification;
	
	// 以下是公共数据
	private int mViewType;
	/**
	 * Page size and page number passed to QZMoodData.getMood; within this class they stay at 100
	 * and 1.
	 */
	private int ps = DEFAULT_PAGE_SIZE;
	private int pn = 1;
	
	/**
	 * Name shown in the top bar when no Profile is cached for mUin; each page branch in refresh
	 * sets it.
	 */
	String userinfo = null;
	ImageView userIcon;
	TextView userSign;
	public static final int DEFAULT_PAGE_SIZE = 100;

	private LayoutInflater inf;
	private ViewGroup root;

	private QZoneMessageData messageData;
	private QZAlbumData albumData;
	private QZoneBlogData blogData;
	private QZMoodData moodData;
	private ReplyDialog replyDialog;
	private ViewGroupBarFacade barFacade;

	private ListView list;
	/**
	 * The single list the adapter draws; refresh clears and refills it and then hands it to the
	 * adapter.
	 */
	ArrayList<CommentItem> commentList;
	private MoodFeedCommentViewAdapter commentAdapter;

	private InputMethodManager imm;

	/**
	 * Display string for the post time shown while the item is still loading; reset empties it and
	 * setParam formats it from an int timestamp.
	 */
	private String pubdate;
	/**
	 * 说说id
	 */
	private String contextId;
	private String content;

	TextView txtUserInfo;
	private TextView txtCharCnt;
	/**
	 * 评论输入框
	 */
	private EditText replyInput;
	/**
	 * 内容图片地址
	 */
	private String imgContentUrl;
	/**
	 * Poster name carried across refreshes; the 307 branch builds the title from it, and the 309
	 * branch overwrites it with the message author once the message is loaded.
	 */
	private String username;
	
	/**
	 * Photo comment copied from QZoneTempData by the 3035 branch; the reply button reads the
	 * album, photo and comment ids from it, so a 3035 reply needs a 3035 refresh first.
	 */
	PhotoCommentFeed photoCommentFeed;
	private boolean mIsInputEnalbe = false;
	/**
	 * Bottom reply area, shown by BeforeChangeView and hidden by AfterChangeView.
	 */
	private LinearLayout commentboot;

	/**
	 * Takes the shared singleton data models and builds the view tree in initUI; the touch
	 * listener is attached only after that because list is created inside initUI.
	 */
	public QZoneFeedCommentView(Activity act, Handler handler) {
		super(act, handler);

		imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
		moodData = QZMoodData.getInstance();
		messageData = QZoneMessageData.getInstance();
		albumData = QZAlbumData.getInstance();
		blogData = QZoneBlogData.getInstance();

		commentList = new ArrayList<CommentItem>();
		initUI(act);
		
		// Touching the list hides the soft keyboard; returning false lets the list still scroll
		// and handle row clicks.
		list.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				return false;
			}
		});
	}
	
	/**
	 * Low-resolution photo supplied by setBitmap and shown, scaled to fit, while the full image at
	 * imgContentUrl is not available yet.
	 */
	private Bitmap msmallphoto = null;

	public void setBitmap(Bitmap smallphoto) {
		msmallphoto = smallphoto;
	}

	/**
	 * Asks ResLoader for the image at url. A bitmap returned at once is shown directly; otherwise
	 * the small preview is shown, and the notifier swaps in the full image when the load
	 * completes. Exceptions are only printed.
	 */
	private void setImageView(String url) {
		try{
			Bitmap bm = ResLoader.getInSingleton().getImageRes(url, new ResNotifier() {
				@Override
				public void onError(ResTask task, Exception e) {
				}
				@Override
				public boolean onComplete(ResTask task) {
				    // 图片获取成功，反馈回UI线程
					Activity act = (Activity) c;
					// The completion callback hands the view update to the UI thread with
					// runOnUiThread, and fetches the bitmap again by url there.
					act.runOnUiThread(new Runnable() {
                        public void run() {
                            Bitmap photo = ResLoader.getInSingleton().getImageRes(url);
                            ((ImageView) root.findViewById(R.id.ImageViewPhoto)).setVisibility(View.VISIBLE);
                            ((ImageView) root.findViewById(R.id.ImageViewPhoto)).setAdjustViewBounds(true);
                            ((ImageView) root.findViewById(R.id.ImageViewPhoto)).setImageBitmap(photo);
                        }
                    });
					
					// Unregisters this notifier from ResLoader once the image has been applied.
					ResLoader.getInSingleton().removeResNotifier(this);
					return true;
				}
			}, false);
			
			// A non-null result means the image was already available; null falls back to the
			// preview while the load goes on.
			if (bm != null) {
				((ImageView) root.findViewById(R.id.ImageViewPhoto)).setVisibility(View.VISIBLE);
				((ImageView) root.findViewById(R.id.ImageViewPhoto)).setAdjustViewBounds(true);
				((ImageView) root.findViewById(R.id.ImageViewPhoto)).setImageBitmap(bm);
			} else {
				setSmallImage();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Scales the preview to fit inside photo_max_width by photo_max_height while keeping its
	 * aspect ratio, using the smaller of the two scale factors. For example, a 100x50 preview in a
	 * 300x300 box gives widthScale 3 and heightScale 6, so the else branch makes it 300x150.
	 * Nothing is shown when no preview was set.
	 */
	private void setSmallImage() {
		// 显示小图
		if (msmallphoto != null) {
			int width = msmallphoto.getWidth();
			int height = msmallphoto.getHeight();

			int maxWidth = c.getResources().getDimensionPixelSize(R.dimen.photo_max_width);
			int maxHeight = c.getResources().getDimensionPixelSize(R.dimen.photo_max_height);
			float widthScale = (float) maxWidth / width;
			float heightScale = (float) maxHeight / height;

			// The field is overwritten with the scaled copy, so a later call rescales an already
			// fitting bitmap to the same box.
			if (widthScale >= heightScale) {
				msmallphoto = Bitmap.createScaledBitmap(msmallphoto, (int) (width * heightScale), maxHeight, false);
			} else {
				msmallphoto = Bitmap.createScaledBitmap(msmallphoto, maxWidth, (int) (height * widthScale), false);
			}
			
			((ImageView) root.findViewById(R.id.ImageViewPhoto)).setVisibility(View.VISIBLE);
			((ImageView) root.findViewById(R.id.ImageViewPhoto)).setImageBitmap(msmallphoto);
		}
	}

	/**
	 * Only the 307 page reacts to row taps: a tapped comment opens its reply page, passing the
	 * mood and comment ids under the keys that the 3034 branch of setParam reads.
	 */
	private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// list.getAdapter() returns the header-wrapping adapter, so position 0 is the header
			// row; its item is the header's null data, which the null check skips.
			if (position >= 0 && position <= list.getCount()) {
				CommentItem data = (CommentItem) list.getAdapter().getItem(position);

				if (data != null) {
					switch (mViewType) {
						case 307: {
							Bundle bundle = new Bundle();
							bundle.putLong("buid", data.buid);
							bundle.putString("moodid", data.moodid);
							bundle.putLong("cmtuin", data.cmtuin);
							bundle.putString("cmtid", data.cmtid);
							bundle.putString(MOOD_TEXT, data.title);
							bundle.putString(MOOD_USERNAME, data.userName);
							bundle.putInt(MOOD_TIME, data.moodtime);
							bundle.putBoolean("isfromfeedlist", false);
							// Switches to the reply page, then shows the waiting progress until
							// that page's data arrives.
							QZoneShiftViewCMD vc = new QZoneShiftViewCMD("moodcommentreplyview", bundle, handler, false);
							vc.excute();
							QZonePrograssCMD cmd = new QZonePrograssCMD(handler, true, getString(R.string.refresh_wating));
							cmd.excute();
							break;
						}
					}
				}
			}
		}
	};

	/**
	 * Inflates commentsview and looks up every widget the page uses. addHeaderView is called
	 * before setAdapter, which is the order that older ListView versions require.
	 */
	protected void initUI(Activity act) {
		inf = LayoutInflater.from(c);
		root = (ViewGroup) inf.inflate(R.layout.commentsview, null);

		//配置顶部（按用户）
		txtUserInfo = (TextView) root.findViewById(R.id.TextViewUserInfo);

		userIcon = (ImageView) root.findViewById(R.id.user_icon);
		userSign = (TextView) root.findViewById(R.id.user_sign);
		
		commentboot = (LinearLayout) root.findViewById(R.id.commentboot);
		
		list = (ListView) root.findViewById(R.id.ListViewComments);
		list.setOnItemClickListener(itemListener);
		
		listheader = inf.inflate(R.layout.commentlistheader, null);

		txtCommentCntHeader = (TextView) listheader.findViewById(R.id.TextViewCommentCntHeader);
		sayHigroup = (LinearLayout) listheader.findViewById(R.id.saygroup);
		txtContent = (TextView) listheader.findViewById(R.id.TextViewMood);
		txtTime = (TextView) listheader.findViewById(R.id.TextViewTime);
		imgCommentUserIcon = (ImageView) listheader.findViewById(R.id.ImageViewCommentUserIcon);
		list.addHeaderView(listheader);

		commentAdapter = new MoodFeedCommentViewAdapter();
		list.setAdapter(commentAdapter);

		//评论区域
		replyDialog = new ReplyDialog(act);
		// Bottom reply bar built around the dialog; refresh enables its entry with setEnable(1,
		// ...) for each page.
		barFacade = QZoneUIUtil.createReplyBottom(c, handler, replyDialog);

		ImageView replayButton = (ImageView) root.findViewById(R.id.replayButton);
		replyInput = (EditText) root.findViewById(R.id.replyInput);

		replayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UploadDataHandle.printTraceFile("reply_feed", false);

				// The input is passed through StringUtil.filterText first, and nothing is sent
				// when the result is null or empty.
				String reply = StringUtil.filterText(replyInput.getText().toString());
				if (reply != null && reply.length() != 0) {
					// The 307 page shows the sending-comment text in the progress indicator; every
					// other page shows the generic waiting text.
					if (mViewType == 307) {
						new QZonePrograssCMD(handler, true, getString(R.string.sSendingComment)).excute();
					} else {
						new QZonePrograssCMD(handler, true, getString(R.string.refresh_wating)).excute();
					}
					// Each page type posts the reply through its own data model, using the ids
					// that setParam (or, for a photo comment, refresh) saved for that page.
					switch (mViewType) {
						case 307: {
							moodData.updateAddComment(contextId, mUin, reply);
							break;
						}
						case 3034: {
							moodData.updateAddCommentReply(moodid, buid, cmtid, cmtuin, reply);
							break;
						}
						case 3032: {
							blogData.updateAddCommentReply(bloguin, blogcmtid, blogid, reply);
							break;
						}
						case 3033:
						case 309: {
							messageData.addMessageReply(spaceUin, msgId, reply);
							break;
						}
						case 3035: {
							albumData.updateAddCommentReply(photoCommentFeed.albumuin, photoCommentFeed.albumid, photoCommentFeed.cmtid, reply, photoCommentFeed.photoid);
							break;
						}
					}
					// Clearing the field and hiding the keyboard happen only after a non-empty
					// reply, so an empty attempt leaves the text as it is.
					replyInput.setText(null);
					imm.hideSoftInputFromWindow(replyInput.getWindowToken(), 0);
				}
			}
		});
		
		((ImageView) root.findViewById(R.id.refresh)).setOnClickListener(this);
		notification = (ImageView) root.findViewById(R.id.chat_msg_button);
		notificationDrawable = notification.getDrawable();
		notification.setOnClickListener(this);
		((ImageView) root.findViewById(R.id.chat_back_button)).setOnClickListener(this);
	}
	
	@Override
	public void onDestroy() {
	}

	public void onOrientationChange(int nWidth,int nHeight) 
	{
	
	}
	
	/**
	 * Clears per-item state so a newly opened item does not show the previous item's count,
	 * comments or photo.
	 */
	public void reset() {
		pubdate = "";
		txtCommentCntHeader.setVisibility(View.GONE);
		commentList.clear();
		imgContentUrl = null;
		((ImageView) root.findViewById(R.id.ImageViewPhoto)).setImageBitmap(null);
		((ImageView) root.findViewById(R.id.ImageViewPhoto)).setVisibility(View.GONE);
	}

	
	/**
	 * Builds the count label; for example, cnt "5" gives 共5条评论.
	 */
	public String getCommentCntString(String cnt) {
		return "共" + cnt + "条评论";
	}

	/**
	 * Rebinds fromCore, clears old state, records the page type, loads the bundle and redraws the
	 * page for mViewType. It returns the title text for the caller, which stays null when the
	 * branch sets none.
	 */
	public String refresh(Message msg) {
		UICore.bindHandler(fromCore);
		// 313, 3082 and 303 keep the current list and photo; every other message clears them
		// through reset before reloading.
		if(msg.what != 313
		 &&msg.what != 3082
		 &&msg.what != 303){
		    reset();
		}
		
		// Messages 900, 901, 303 and 403 (a photo's comments fetched again after a reply) must not
		// change mViewType, so the later switch still redraws the page that is already open.
		if(msg.what != 900
            && msg.what != 901
            && msg.what != 303
            && msg.what != 403)
		{
			mViewType = msg.what;
		}
		
		int what = msg.what; 
		// setParam runs after mViewType is set because it chooses the bundle keys by that type;
		// for 900, 901, 303 and 403 it reads the bundle using the keys of the page already open.
		setParam(msg.getData());
		
		String titledis = null;
	
		switch (mViewType) {
		// Mood page: a cached mood with its comments fills the header and list at once and hides
		// the progress. Otherwise a fetch is started, and the text and time passed in the bundle
		// are shown meanwhile.
		case 307: {
			barFacade.setEnable(1, true);
			imgCommentUserIcon.setVisibility(View.GONE);
			// mUin is put back to the mood owner, since it may have been changed on another page
			// while mooduin keeps the owner.
			mUin = mooduin;

			MoodWithComment moodWithComment = moodData.getMood(mooduin, contextId, ps, pn);

			commentList.clear();
			if (moodWithComment != null) {
				List<Mood> comments = moodWithComment.commentlist;
				Mood mood = moodWithComment.mood;

				// Only a null or blank imgContentUrl is replaced by the mood's richval2.
				if (imgContentUrl == null || imgContentUrl.trim().length() == 0) {
					imgContentUrl = mood.richval2;
				}
				txtContent.setText(mood.content);
				txtTime.setText(DateUtil.getDisplayTime(mood.pubdate));
				// pubdate is in seconds, so it is multiplied by 1000L before building the Date;
				// the long literal keeps a value such as 2,000,000,000 seconds from overflowing
				// int.
				txtTime.setText(DateUtil.getDisplayTime(new Date(mood.pubdate * 1000L)));
				if (comments != null && comments.size() > 0) {
					txtCommentCntHeader.setText(getCommentCntString(String.valueOf(comments.size())));	
					txtCommentCntHeader.setVisibility(View.VISIBLE);
				}else{
					txtCommentCntHeader.setVisibility(View.GONE);
				}
				// Each comment row keeps the mood's tid and uin, so a tap can open that comment's
				// reply page.
				for (Mood m : comments) {
					commentList.add(getComment(m, mood.tid, mood.uin));
				}
				QZonePrograssCMD cmd = new QZonePrograssCMD(handler, false, "");
				cmd.excute();
			} else {
				txtCommentCntHeader.setVisibility(View.GONE);
				moodData.updateGetMood(mooduin, contextId);
				txtContent.setText(content);
				txtTime.setText(pubdate);
				showProgress();
			}
			if (username != null) {
				titledis = ProfileModel.getTitleMood(username);
				userinfo = username;
			} 
			if (imgContentUrl != null && imgContentUrl.length() > 0) {
				((ImageView) root.findViewById(R.id.ImageViewPhoto)).setVisibility(View.VISIBLE);
				setImageView(imgContentUrl);
			} else {
				setSmallImage();
			}

			break;
		}
		// Guest message page: replies are allowed when the viewer owns the space, when the viewer
		// wrote the message, or when the message is not cached yet.
		case 309: {
			imgCommentUserIcon.setVisibility(View.GONE);
			GuestMessage gm = messageData.getMessage(spaceUin, msgId);
			if (spaceUin == QZoneCheckData.getInstance().getUin() || gm == null
					|| gm.userid == QZoneCheckData.getInstance().getUin()) {
				barFacade.setEnable(1, true);
			} else {
				barFacade.setEnable(1, false);
			}
			// Until the message loads, mUin is messageuin unless that is the viewer; in that case
			// -1 skips the top-bar profile lookup.
			if (messageuin != QZoneCheckData.getInstance().getUin()) {
				mUin = messageuin;
			} else {
				mUin = -1;
			}

			if (gm != null) {
				// The displayed text has each [图片] marker replaced with [表情].
				String content = gm.getContent().replace("[图片]", "[表情]");
				mUin = gm.userid;
				txtContent.setText(content);
				txtTime.setText(DateUtil.getDisplayTime(gm.pubdate));
				commentList.clear();
				// The count label shows only when the first reply has a uin above zero, and it
				// then counts every reply in the list.
				if (gm.getReplylist() != null && gm.getReplylist().size() > 0) {
					if (gm.getReplylist().get(0).uin > 0) {
						txtCommentCntHeader.setText(getCommentCntString(String.valueOf(gm.getReplylist().size())));	
						txtCommentCntHeader.setVisibility(View.VISIBLE);
					}else{
						txtCommentCntHeader.setVisibility(View.GONE);
					}
				}else{
					txtCommentCntHeader.setVisibility(View.GONE);
				}

				// Replies whose uin is 0 come back null from getComment and are left out of the
				// rows.
				for (MessageReply r : gm.getReplylist()) {
					if (getComment(r) != null)
						commentList.add(getComment(r));
				}
				username = gm.username;

				userinfo = username;
				titledis = username + "的留言";
				QZonePrograssCMD cmd = new QZonePrograssCMD(handler, false, "");
				cmd.excute();
			} else {
				txtCommentCntHeader.setVisibility(View.GONE);
				txtContent.setText(content);
				txtTime.setText(pubdate);
				showProgress();
				titledis = "";
				userinfo = titledis;
			}
			break;
		}
		// Blog comment reply page: the header always shows the comment from the bundle. A cached
		// reply list fills the rows; otherwise the blog's comment list is requested and the
		// progress stays up.
		case 3032: {
			barFacade.setEnable(1, true);
			((ImageView) root.findViewById(R.id.ImageViewPhoto)).setImageBitmap(null);
			((ImageView) root.findViewById(R.id.ImageViewPhoto)).setVisibility(View.GONE);
			imgCommentUserIcon.setVisibility(View.VISIBLE);
			List<CommentReply> replylist = QZoneBlogData.getInstance().getCommentReply(bloguin, blogid, blogcmtid);
			commentList.clear();
			titledis = ProfileModel.getTitleBlogReply(blogcmtnick);
			userinfo = blogcmtnick;
			txtContent.setText(getUserNameAndComment(blogcmtnick, blogcmt));
			txtTime.setText(DateUtil.getDisplayTime(blogcmtpubdate));
			mUin = blogcmtuin;
			
			if (replylist == null) {
				QZoneBlogData.getInstance().updateGetCommentList(bloguin, blogid);
				QZonePrograssCMD cmd = new QZonePrograssCMD(handler, true, getString(R.string.refresh_wating));
				cmd.excute();
				commentList.clear();
			} else {
				QZonePrograssCMD cmd = new QZonePrograssCMD(handler, false, "");
				cmd.excute();
			}
			commentList.clear();
			if (replylist != null) {
				if (replylist != null && replylist.size() > 0) {
					txtCommentCntHeader.setText(getCommentCntString(String.valueOf(replylist.size())));	
					txtCommentCntHeader.setVisibility(View.VISIBLE);
				}else{
					txtCommentCntHeader.setVisibility(View.GONE);
				}
				for (CommentReply reply : replylist) {
					CommentItem item = new CommentItem();
					item.qqid = reply.uin;
					item.comment = reply.content;
					item.userName = reply.nickname;
					item.qqid = reply.uin;
					// A pubdate of 0 or less shows no time rather than a formatted zero date.
					if (reply.pubdate > 0) {
						item.time = DateUtil.getDisplayTime(reply.pubdate);
					} else {
						item.time = "";
					}
					commentList.add(item);
				}
			}
			
			// The header icon is the commenter's cached portrait, or the default usericon when
			// none is cached.
			Bitmap bm = QZonePortraitData.getInstance().getPortrait(mUin);
            if (bm != null) {
                imgCommentUserIcon.setImageBitmap(bm);
            } else {
                imgCommentUserIcon.setImageDrawable(c.getResources().getDrawable(R.drawable.usericon));
            }
			break;
		}
		// Photo comment page: the text, time and replies are all read from
		// QZoneTempData.photocommentFeed, which must be set before a 3035 refresh; no fetch is
		// started here.
		case 3035: {
			barFacade.setEnable(1, true);
			titledis = ProfileModel.getTitleAlbumReply(titledis);
			photoCommentFeed = QZoneTempData.photocommentFeed;
			txtContent.setText(photoCommentFeed.comment);
			txtTime.setText(DateUtil.getDisplayTime(photoCommentFeed.pubdate));
			mUin = photoCommentFeed.cmtuin;
			commentList.clear();
			ArrayList<CommentReply> replyList = photoCommentFeed.replylist;
			if (replyList != null && replyList.size() > 0) {
				txtCommentCntHeader.setText(getCommentCntString(String.valueOf(replyList.size())));	
				txtCommentCntHeader.setVisibility(View.VISIBLE);
			}else{
				txtCommentCntHeader.setVisibility(View.GONE);
			}
			for (CommentReply reply : replyList) {
				CommentItem item = new CommentItem();
				item.qqid = reply.uin;
				item.comment = reply.content;
				item.userName = reply.nickname;
				item.time = DateUtil.getDisplayTime(reply.pubdate);
				commentList.add(item);
			}
			QZonePrograssCMD cmd = new QZonePrograssCMD(handler, false, "");
			cmd.excute();
			break;
		}
		// Message feed page: the text and replies come from QZoneTempData.messageFeed. Rows show
		// no time, and, as in 309, the count label depends on the first reply's uin.
		case 3033: {
			barFacade.setEnable(1, true);
			imgCommentUserIcon.setVisibility(View.GONE);
			MessageFeed feed = QZoneTempData.messageFeed;
			titledis = QZoneTempData.messageUserName;

			userinfo = QZoneTempData.messageUserName;
			commentList.clear();
			
			txtContent.setText(feed.message);
			
			ArrayList<MessageReply> replyList = feed.replylist;
			if (replyList != null && replyList.size() > 0) {
				MessageReply reply = replyList.get(0);
				if (reply.uin > 0) {
					txtCommentCntHeader.setText(getCommentCntString(String.valueOf(replyList.size())));	
					txtCommentCntHeader.setVisibility(View.VISIBLE);
				}else{
					txtCommentCntHeader.setVisibility(View.GONE);
				}
			}else{
				txtCommentCntHeader.setVisibility(View.GONE);
			}
			for (MessageReply reply : replyList) {
				CommentItem item = new CommentItem();
				item.qqid = reply.uin;
				item.comment = reply.content;
				item.userName = reply.nickname;
				item.time = "";
				commentList.add(item);
			}
			QZonePrograssCMD cmd = new QZonePrograssCMD(handler, false, "");
			cmd.excute();
			break;
		}
		// Mood comment reply page: the header is built from bundle fields and the rows from
		// moodData's cached replies. A null cache starts updateGetCommentReply.
		case 3034: {
			barFacade.setEnable(1, true);
			imgCommentUserIcon.setVisibility(View.VISIBLE);

			titledis = commentusername;
			userinfo = commentusername;
			txtContent.setText(getUserNameAndComment(commentusername, commenttext));
			mUin = cmtuin;
			txtTime.setText(DateUtil.getDisplayTime(commenttime));

			{
				ArrayList<Mood> replylist = (ArrayList<Mood>) moodData.getCommentReply(buid, moodid, cmtuin, cmtid);

				if (replylist == null) {
					moodData.updateGetCommentReply(buid, moodid, cmtuin, cmtid);
				}

				commentList.clear();
				if (replylist != null) {
					if (replylist != null && replylist.size() > 0) {
						txtCommentCntHeader.setText(getCommentCntString(String.valueOf(replylist.size())));	
						txtCommentCntHeader.setVisibility(View.VISIBLE);
					}else{
						txtCommentCntHeader.setVisibility(View.GONE);
					}
					
					QZonePrograssCMD cmd = new QZonePrograssCMD(handler, false, "");
					cmd.excute();

					// Replies are shown oldest first: when the first entry is newer than the last,
					// the list is walked backwards. For example, pubdates 300, 200, 100 set
					// needBackOrder and give rows 100, 200, 300; a single reply is never reversed.
					int size = replylist.size();
					boolean needBackOrder = false;
					if (size >= 2) {
						Mood m1 = replylist.get(0);
						Mood m2 = replylist.get(size - 1);
						if (m1.pubdate > m2.pubdate) {
							needBackOrder = true;
						}
					}

					if (!needBackOrder) {
						for (Mood m : replylist) {
							CommentItem item = new CommentItem();
							item.qqid = m.uin;
							item.comment = m.content;
							item.userName = m.nickname;
							item.time = DateUtil.getDisplayTime(m.pubdate);
							commentList.add(item);
						}
					} else {
						for (int i = size - 1; i >= 0; i--) {
							Mood m = replylist.get(i);
							CommentItem item = new CommentItem();
							item.qqid = m.uin;
							item.comment = m.content;
							item.userName = m.nickname;
							item.time = DateUtil.getDisplayTime(m.pubdate);
							commentList.add(item);
						}
					}
				}
			}

			Bitmap bm = QZonePortraitData.getInstance().getPortrait(mUin);
            if (bm != null) {
            	imgCommentUserIcon.setImageBitmap(bm);
            } else {
            	imgCommentUserIcon.setImageDrawable(c.getResources().getDrawable(R.drawable.usericon));
            }
			// The title is built from the commenter name only after the branch, wrapping the plain
			// name set at its start.
			titledis = ProfileModel.getTitleMoodReply(titledis);
			break;
		}
		}

		// For 900, 901 and 303, setData is skipped, and with it the notifyDataSetChanged call that
		// goes with it.
		if(msg.what != 900 
		  && msg.what != 901 
		  && msg.what != 303){
		  commentAdapter.setData(commentList);
		}

		// The top bar is filled only for a positive mUin: a cached Profile goes through
		// updateUserInfo; otherwise userinfo is shown with the cached portrait and the buddy
		// signature.
		if (mUin > 0) {
			Profile profile = QZoneUserInfoData.getInstance().getUserInfo(mUin);
			if (profile != null) {
				updateUserInfo(profile);
			} else {
				if (userinfo != null){
					SpannableString account = new SpannableString(userinfo + "\n" +"-- --- ---");
					account.setSpan(new StyleSpan(Typeface.BOLD), 0, userinfo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					account.setSpan(new AbsoluteSizeSpan(c.getResources().getDimensionPixelSize(R.dimen.font_size_username)), 0, userinfo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					account.setSpan(new ForegroundColorSpan(Color.rgb(0xff, 0xff, 0xff)), 0, userinfo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					account.setSpan(new ForegroundColorSpan(Color.rgb(0x75, 0x75, 0x75)), userinfo.length(), account.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					txtUserInfo.setText(userinfo);
					
					Bitmap iconBmp = QZonePortraitData.getInstance().getPortrait(mUin);
                    if (iconBmp != null) {
                        userIcon.setImageBitmap(iconBmp);
                    }
                    
                    String sign = UICore.getCore().getBuddyRecordUseUin(mUin).getSignature();
                    if (sign != null) {
                        userSign.setText(sign);
                    }
				}
			}
		}
		return titledis;
	}

	/**
	 * Fills the top bar only for profiles with a non-zero age, astro or birthday; any other
	 * profile leaves the bar as it was. It sets the name, the cached portrait if present, and a
	 * non-null signature.
	 */
	void updateUserInfo(Profile profile) {
		if (profile.age != 0 || profile.astro != 0 || profile.birthday != 0) {
			String name = profile.nickname;
			String astro = StringUtil.getAstroString(profile.astro);
			String gender = StringUtil.getGender(profile.gender);
			// The age gets the 岁 suffix; for example, 25 becomes 25岁.
			String age = String.valueOf(profile.age) + "岁";
			String loc = profile.city;

			SpannableString account = new SpannableString(name + "\n" + gender + "  " + age + "  " + astro + "  " +loc);
			account.setSpan(new StyleSpan(Typeface.BOLD), 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			account.setSpan(new AbsoluteSizeSpan(QZoneContant.FONT_SIZE_USERNAME), 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			account.setSpan(new ForegroundColorSpan(Color.rgb(55, 116, 161)), 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			account.setSpan(new ForegroundColorSpan(Color.rgb(0x75, 0x75, 0x75)), name.length(), account.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			account.setSpan(new AbsoluteSizeSpan(QZoneContant.FONT_SIZE_USERINFO), name.length(), account.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			txtUserInfo.setText(name);
			
			Bitmap iconBmp = QZonePortraitData.getInstance().getPortrait(profile.uin);
			if (iconBmp != null) {
				userIcon.setImageBitmap(iconBmp);
			}
		   String sign = UICore.getCore().getBuddyRecordUseUin(profile.uin).getSignature();
           if (sign != null) {
               userSign.setText(sign);
           }
		}
	}

	/**
	 * Puts the name on the first line in bold blue at 14 px and the comment unstyled on the
	 * second. The spans cover exactly username.length() characters, so username must not be null.
	 */
	SpannableString getUserNameAndComment(String username, String comment) {
		SpannableString account = new SpannableString(username + "\n" +comment);
		account.setSpan(new StyleSpan(Typeface.BOLD), 0, username.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		account.setSpan(new AbsoluteSizeSpan(14), 0, username.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		account.setSpan(new ForegroundColorSpan(Color.rgb(55, 116, 161)), 0, username.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return account;
	}

	/**
	 * Turns a mood comment into a row and appends the reply count to the time; for example, 3
	 * replies give the time followed by 3条回复. It also keeps the ids needed to open that comment's
	 * reply page.
	 */
	private CommentItem getComment(Mood m, String moodid, long mooduin) {
		CommentItem comment = new CommentItem();
		comment.qqid = m.uin;
		comment.comment = m.content;
		comment.userName = m.nickname;
		if (m.replycount > 0) {
			comment.time = DateUtil.getDisplayTime(new Date(m.pubdate * 1000L)) + " " + m.replycount + "条回复";
		} else {
			comment.time = DateUtil.getDisplayTime(new Date(m.pubdate * 1000L));
		}

		comment.buid = mooduin;
		comment.moodid = moodid;
		comment.title = m.content;
		comment.moodtime = m.pubdate;
		comment.cmtuin = m.uin;
		comment.cmtid = m.tid;
		return comment;
	}

	/**
	 * Returns null for a reply whose uin is 0, and the 309 branch skips such replies.
	 */
	private CommentItem getComment(MessageReply m) {
		CommentItem comment = null;
		if (m.uin == 0) {
			return comment;
		}
		comment = new CommentItem();
		comment.qqid = m.uin;
		comment.comment = m.getContent();
		comment.userName = m.getNickname();
		comment.time = DateUtil.getDisplayTime(m.pubdate);
		return comment;
	}

	/**
	 * Copies the bundle fields for the current mViewType into this view's fields, and a null
	 * bundle changes nothing. Most keys keep the previous value when absent. A few reset instead:
	 * messageuin to 0, the 3033 username to an empty string, isfromfeedlist to false and the 307
	 * pubdate to an empty string.
	 */
	void setParam(Bundle data) {
		if (data != null) {
			switch (mViewType) {
			case 307: {
			
				if (data.containsKey("feedkey")) {
					moodData.setFeedKey(data.getString("feedkey"));
				}
				if (data.containsKey("buid")) {
					mUin = data.getLong("buid");
					mooduin = mUin;
				}
				contextId = data.containsKey("moodid") ? data.getString("moodid") : contextId;
				content = data.containsKey(MOOD_TEXT) ? data.getString(MOOD_TEXT) : content;
				// A moodusername key overrides MOOD_USERNAME because it is applied afterwards.
				username = data.containsKey(MOOD_USERNAME) ? data.getString(MOOD_USERNAME) : username;
				if (data.containsKey("moodusername")) {
					moodusername = data.getString("moodusername");
					username = moodusername;
				}
				if (data.containsKey(MOOD_TIME)) {
					pubdate = DateUtil.getDisplayTime(data.getInt(MOOD_TIME));
				} else {
					pubdate = "";
				}
				break;
			}
			case 309: {
			
				messageuin = data.containsKey("messageuin") ? data.getLong("messageuin") : 0;
				msgId = data.containsKey("msgid") ? data.getInt("msgid") : msgId;
				spaceUin = data.containsKey("spaceUin") ? data.getLong("spaceUin") : spaceUin;
				content = data.containsKey("message") ? data.getString("message") : content;
				if (data.containsKey("messageUserName")) {
					username = data.getString("messageUserName");
					messageusername = data.getString("messageUserName");
				}

				pubdate = data.containsKey("pubdate") ? DateUtil.getDisplayTime(data.getInt("pubdate")) : pubdate;
				break;
			}
			case 3032: {
			
				bloguin = data.containsKey("bloguin") ? data.getLong("bloguin") : bloguin;
				blogid = data.containsKey("blogid") ? data.getInt("blogid") : blogid;
				blogcmtid = data.containsKey("blogcmtid") ? data.getInt("blogcmtid") : blogcmtid;
				blogcmtnick = data.containsKey("blogcmtnick") ? data.getString("blogcmtnick") : blogcmtnick;
				blogcmt = data.containsKey("blogcmt") ? data.getString("blogcmt") : blogcmt;
				blogcmtpubdate = data.containsKey("blogcmtpubdate") ? data.getInt("blogcmtpubdate") : blogcmtpubdate;
				blogcmtuin = data.containsKey("blogcmtuin") ? data.getLong("blogcmtuin") : blogcmtuin;

				isfromfeedlist = data.containsKey("isfromfeedlist") ? data.getBoolean("isfromfeedlist") : false;
				break;
			}
			case 3033: {
				mUin = data.containsKey("messageuin") ? data.getLong("messageuin") : mUin;
				msgId = data.containsKey("msgid") ? data.getInt("msgid") : msgId;
				spaceUin = data.containsKey("spaceUin") ? data.getLong("spaceUin") : spaceUin;
				username = data.containsKey("messageUserName") ? data.getString("messageUserName") : "";
				content = data.containsKey("message") ? data.getString("message") : content;

				pubdate = data.containsKey("pubdate") ? DateUtil.getDisplayTime(data.getInt("pubdate")) : pubdate;

				break;
			}
			case 3034: {
				if (data.containsKey("buid")) {
					buid = data.getLong("buid");
				}
				if (data.containsKey("moodid")) {
					moodid = data.getString("moodid");
				}
				if (data.containsKey("cmtuin")) {
					cmtuin = data.getLong("cmtuin");
				}
				if (data.containsKey("cmtid")) {
					cmtid = data.getString("cmtid");
				}
				if (data.containsKey("moodusername")) {
					moodusername = data.getString("moodusername");
				}
				if (data.containsKey(MOOD_TEXT)) {
					commenttext = data.getString(MOOD_TEXT);
				}
				if (data.containsKey("moodtext")) {
					content = data.getString("moodtext");
				}
				if (data.containsKey(MOOD_USERNAME)) {
					commentusername = data.getString(MOOD_USERNAME);
				}
				if (data.containsKey(MOOD_TIME)) {
					commenttime = data.getInt(MOOD_TIME);
				}

				isfromfeedlist = data.containsKey("isfromfeedlist") ? data.getBoolean("isfromfeedlist") : false;
				break;
			}
			}
		}
	}

	/**
	 * Stores the new input flag and returns the previous one.
	 */
	public boolean setInput(boolean enable) {
		boolean oldenable = mIsInputEnalbe;
		mIsInputEnalbe = enable;
		return oldenable;
	}

	protected void showProgress() {
		QZonePrograssCMD cmd = new QZonePrograssCMD(handler, true, getString(R.string.refresh_wating));
		cmd.excute();
	}

	/**
	 * Handles results for this page. It returns true only for the send-success codes and 2003;
	 * every other code returns false, including 900 and 901 after they are handled.
	 */
	public boolean onHanlderMessage(Message msg) {
		switch (msg.what) {
		case 900: {
			// 900 redraws the top bar from the cached Profile of mUin.
			Profile profile = QZoneUserInfoData.getInstance().getUserInfo(mUin);
			updateUserInfo(profile);
			break;
		}
		case 901: {
			Toast.makeText(c, "没有权限", Toast.LENGTH_SHORT).show();
			QZonePrograssCMD cmd = new QZonePrograssCMD(handler, false, "");
			cmd.excute();
			break;
		}
		// After a successful send, a toast is shown and 2003 is posted two seconds later. The
		// Timer runs on its own thread, so the scroll is sent through handler instead of touching
		// list directly.
		case 2002:
		case 2004:
		case 5001: {
			QqActivity.showToast((Activity)c, 0, getString(R.string.commentsucceed));
			Timer timer = new Timer();  
            timer.schedule(new TimerTask() {
                public void run() {  
                    handler.sendEmptyMessage(2003);
                }  
            }, 2000);   
			replyDialog.reset();
			return true;
		}
		case 2003: {
			// Posted by the Timer after a send; moves the list selection to position
			// commentList.size()-1.
			list.setSelection(commentList.size()-1);
			return true;
		}
		}
		return false;
	}

	/**
	 * Back clears the input and returns to the parent page. That is the blog page for 3032 and the
	 * mood page for 3034, both rebuilt from the stored fields; every other page sends message 102.
	 * Other keys return false.
	 */
	public boolean onKeyDown(int keyCode) {
		boolean handle = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			replyInput.setText(null);
			switch (mViewType) {
			case 3032: {
				Bundle bundle = new Bundle();
				bundle.putInt("blogid", blogid);
				bundle.putLong("authorid", bloguin);
				bundle.putBoolean("isBrief", true);
				bundle.putString("title", blogcmt);
				new QZoneShiftViewCMD(QZoneContant.QZONE_BLOG_FEED_VIEW, bundle, handler, false).excute();
				new QZonePrograssCMD(handler, true, getString(R.string.refresh_wating)).excute();
				break;
			}
			case 3034: {
				Bundle bundle = new Bundle();
				bundle.putLong("buid", buid);
				bundle.putString("moodid", moodid);
				if (moodusername != null) {
					bundle.putString("moodusername", moodusername);
				}
				bundle.putString(MOOD_TEXT, content);

				new QZoneShiftViewCMD(QZoneContant.QZONE_MOOD_FEED_VIEW, bundle, handler, false).excute();
				new QZonePrograssCMD(handler, true, getString(R.string.refresh_wating)).excute();
				break;
			}
			default:
			    handler.sendEmptyMessage(102);
			    break;
			}
			handle = true;
		}
		return handle;
	}

	/**
	 * Gives txtUserInfo to the parent activity as its header before returning root, so the hosting
	 * activity's parent must be a MainActivity.
	 */
	public ViewGroup getView() {
		Activity act = (Activity) c;		
		((MainActivity)act.getParent()).setHeader(txtUserInfo);
		return root;
	}

	/**
	 * Fetches the current page's data again and shows the progress; 3033 and 3035 start no fetch
	 * here. The 307 fetch uses mUin, which refresh set to the mood owner.
	 */
	public void onMenuRefresh() {
		switch (mViewType) {
		case 309: {
			messageData.updateGetMessage(spaceUin, msgId);
			showProgress();
			break;
		}
		case 307: {
			moodData.updateGetMood(mUin, contextId);
			showProgress();
			break;
		}
		case 3034: {
			showProgress();
			moodData.updateGetCommentReply(buid, moodid, cmtuin, cmtid);
			break;
		}
		case 3032: {
			showProgress();
			QZoneBlogData.getInstance().updateGetCommentList(bloguin, blogid);
			break;
		}
		}
	}

	/**
	 * Rebinds fromCore to the core and shows the bottom reply area.
	 */
	public void BeforeChangeView() {
		UICore.bindHandler(fromCore);
		commentboot.setVisibility(View.VISIBLE);
	}

	public void AfterChangeView() {
        commentboot.setVisibility(View.GONE);     
	}
	
	@Override
    public void onClick(View v) 
    {
	    // Each of the three buttons first hides the keyboard.
	    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        switch (v.getId()) 
        {
            case R.id.refresh:
            	onMenuRefresh();
            break;
            case R.id.chat_msg_button: {
                notification.setPadding(0, 0, 0, 0);
                // The original drawable opens MainActivity on tab 1 and sends 102. Any other
                // drawable is replaced by the original, and QQMessageHandler.perform is called
                // with the context.
                if (notification.getDrawable() == notificationDrawable) {
	                Intent intent = new Intent(c, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("tab", 1);
					c.startActivity(intent);
					handler.sendEmptyMessage(102);
                } else {
                	notification.setImageDrawable(notificationDrawable);
                	QQMessageHandler.perform(c);
                }
                break;
            }
            case R.id.chat_back_button: {
            	onKeyDown(KeyEvent.KEYCODE_BACK);
            	break;
            }
        }
    }
	
	/**
     * 来自主框架的消息处理器
     */
    public final QQMessageHandler fromCore = new QQMessageHandler(c) {
        // 65 restores the plain message icon; 8 and 18 carry a new icon Drawable, which is sized
        // to match the refresh button.
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);

            switch (message.what) {
                case 65: {
                    notification.setImageDrawable(notificationDrawable);
                	break;
                }
                
                case 8:
                case 18: {
                	// 按钮尚未完成布局时重新投递消息
                    if (message.obj instanceof Drawable) {
                        ImageView iv = (ImageView) root.findViewById(R.id.refresh);
                        int h = iv.getHeight();
                        int w = iv.getWidth();

                        // Until the refresh button is laid out, its size is 0, so the same message
                        // is posted to this handler again and retried until layout gives a
                        // non-zero size.
                        if (h == 0 || w == 0) {
                            Message m = this.obtainMessage(message.what, message.obj);
                            sendMessage(m);
                        } else {
                            notification.setLayoutParams(new LinearLayout.LayoutParams(w, h));
                            notification.setPadding(0, 4, 0, 4);
                            notification.setImageDrawable((Drawable) message.obj);
                        }
                    }
                    break;
                }
            }

        }
    };
	    
	/**
	 * One list row: the adapter draws comment, userName, time and qqid, while the 307 row tap
	 * reads buid, moodid, title, moodtime, cmtuin and cmtid to open the reply page.
	 */
	class CommentItem {
		String comment;
		String userName;
		String time;
		long qqid;

		long buid;
		String moodid;
		String title;
		int moodtime;
		long cmtuin;
		protected String cmtid;
		String commentnickname;
	}

	/**
	 * Draws CommentItem rows from the list given to setData. It keeps that list by reference, so
	 * the list must not be changed without a later notifyDataSetChanged.
	 */
	class MoodFeedCommentViewAdapter extends BaseAdapter {
		ArrayList<CommentItem> data;

		@Override
		public int getCount() {
			return data == null ? 0 : data.size();
		}

		public void setData(ArrayList<CommentItem> list) {
			data = list;
			notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			return data == null ? 0 : data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the item click handler uses position, not id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Rows are recycled: a new MoodFeedCommentView holder is created only when convertView
			// is null, and it is stored in the view's tag.
			if (convertView == null) {
				MoodFeedCommentView commentView = new MoodFeedCommentView(c);
				convertView = commentView.view;
				convertView.setTag(commentView);
			}

			CommentItem comment = data.get(position);
			MoodFeedCommentView commentView = (MoodFeedCommentView) convertView.getTag();
			commentView.txtComment.setText(comment.comment);
			commentView.txtTime.setText(comment.time);
			commentView.txtUsername.setText(comment.userName);

			// The portrait comes from the portrait cache by qqid; otherwise the default icon is
			// set, so a recycled row does not keep the previous user's picture.
			Bitmap usericon = QZonePortraitData.getInstance().getPortrait(comment.qqid);
			if (usericon != null) {
				commentView.imgUserIcon.setImageBitmap(usericon);
			} else {
				commentView.imgUserIcon.setImageDrawable(c.getResources().getDrawable(R.drawable.usericon));
			}
			return commentView.view;
		}

	}
	

	   /**
	    * Holder for one inflated comment row and its four widgets, looked up once when the row is
	    * created.
	    */
	   static class MoodFeedCommentView{
	       public ImageView imgUserIcon;
	       public TextView txtTime;
	       public TextView txtUsername;
	       public TextView txtComment;
	       Context c;
	       LayoutInflater inf;
	       View view;
	       
	       public MoodFeedCommentView(Context context) {  
	            inf = LayoutInflater.from(context);
	            view = inf.inflate(R.layout.comment, null);

	            txtComment = (TextView) view.findViewById(R.id.TextViewComment);
	            txtUsername = (TextView) view.findViewById(R.id.TextViewUserName);
	            txtTime = (TextView) view.findViewById(R.id.TextViewTime);
	            imgUserIcon = (ImageView) view.findViewById(R.id.ImageViewUserIcon); 
	       }  
	   } 
}
