/*
 * Shows one blog post with its comments and a reply box, filling the views from the QZoneBlogData,
 * QZoneUserInfoData and QZonePortraitData singletons. refresh reads the incoming Bundle through
 * setParam, loads the post HTML into a WebView inside the header view, and rebuilds the comment
 * rows as BlogCommentView children of one LinearLayout. It also fills the author header and
 * returns a title string. The blogId and authorId fields, set by setParam, key every lookup,
 * reload and reply. Progress is shown and hidden by running QZonePrograssCMD on the base handler;
 * fromCore and onHanlderMessage react to messages by swapping the notification icon or scrolling.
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
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cannon.BlogComment;
import cannon.BlogInfo;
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
import com.tencent.qzone.datamodel.QZoneBlogData;
import com.tencent.qzone.datamodel.QZonePortraitData;
import com.tencent.qzone.datamodel.QZoneUserInfoData;
import com.tencent.qzone.util.StringUtil;
import com.tencent.qzone.view.component.ReplyDialog;
import com.tencent.qzone.view.component.ViewGroupBarFacade;
import com.tencent.qzone.view.model.ProfileModel;
import com.tencent.qzone.view.util.DateUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One post screen; initUI must run before any other method, since every view field is assigned
 * there.
 */
public class QZoneBlogFeedView extends QZoneBaseView implements View.OnClickListener {
	  ViewGroup blogRoot;
	  
	  QZoneBlogData blogData;
	  
	  TextView txtCommentCntHeader;
	  TextView  txtUserInfo;
	  ScrollView scrollList;
	  LinearLayout listView;
	  private LinearLayout commentboot; 
	  LayoutInflater inf;
	  
	  TextView txtTitle;
	  TextView txtTime;
	  TextView txtCharCnt;
	  ImageView userIcon;
	  TextView userSign;
	  View headerView;
	  View emptyView;
	  Bundle data;
	  private int blogId;
	  private long authorId;
	  private boolean isScrollTop;
	  private ReplyDialog replyDialog;
	  private EditText replyInput;
	  private ViewGroup replayGroup;
	  private InputMethodManager imm;
	  
	  WebView webview = null;
	  private boolean mIsInputEnalbe = false;
	  private ImageView notification;
	  private Drawable notificationDrawable;	  
	  private ViewGroupBarFacade barFacade;
	  
	  static final int MAX_BRIEF_LINE = 160;
	  
	  /**
	   * One full-width, wrap-height params object shared by the header, each comment row and the
	   * inner layout of BlogCommentView.
	   */
	  private ViewGroup.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

	/**
	 * username, title and summary come from the Bundle in setParam, while html holds the content
	 * of the cached BlogInfo.
	 */
	String username;
	String summary;
	String title;
	String html;
	
	/**
	 * Bound to UICore in BeforeChangeView and again in refresh, so core messages reach whichever
	 * view bound last.
	 */
	public final QQMessageHandler fromCore = new QQMessageHandler(c) {
		@Override
		public void handleMessage(Message msg) {
			
			super.handleMessage(msg);
			
			switch (msg.what) {
			// Puts back the default icon captured in initUI, which onClick treats as the state
			// with no pending notification.
			case 65:{
				notification.setImageDrawable(notificationDrawable);
				break;
			}
			case 8:
			// The Drawable is sized to the refresh button so both icons line up, with 4 px of top
			// and bottom padding; onClick clears that padding.
			case 18: {

				if (msg.obj instanceof Drawable) {
					ImageView iv= (ImageView) blogRoot.findViewById(R.id.refresh);
					int h = iv.getHeight();
				  	int w = iv.getWidth();
				  	if ( h != 0 && w != 0 ){
						notification.setLayoutParams(new LinearLayout.LayoutParams(w, h));
					    notification.setPadding(0, 4, 0, 4);
					    notification.setImageDrawable((Drawable) msg.obj);
				  	} else {
				  		// not laid out yet, try again later
				  		Message m = obtainMessage(msg.what, msg.obj);
						sendMessage(m);
					}
				}
				break;
			}
			default:
				break;
			}
		};		
	};
    
    private void checkText(){
    }    

    /**
     * Inflates a fresh set of views, so listeners and state on the old views are dropped and
     * getView returns the new root.
     */
    public void resetView(Activity act){
    	initUI(act);
    }
    
	private void initUI(Activity act) {
		inf = LayoutInflater.from(act);
		// The header is not placed in the layout here; refresh adds it as the first child of
		// listView on each call.
		headerView = inf.inflate(R.layout.blogfeedviewheader, null);
		emptyView = inf.inflate(R.layout.blogcommentemptyview, null);
		txtTitle = (TextView) headerView.findViewById(R.id.TextViewTitle);
		txtTime = (TextView) headerView.findViewById(R.id.TextViewTime);
		txtCommentCntHeader = (TextView) headerView.findViewById(R.id.TextViewCommentCntHeader);
		blogRoot = (ViewGroup) inf.inflate(R.layout.blogfeedview,null);
		txtUserInfo = (TextView) blogRoot.findViewById(R.id.TextViewUserInfo);
		userIcon = (ImageView) blogRoot.findViewById(R.id.user_icon);
		userSign = (TextView) blogRoot.findViewById(R.id.user_sign);
		commentboot = (LinearLayout) blogRoot.findViewById(R.id.commentboot);
		listView = (LinearLayout) blogRoot.findViewById(R.id.LinearLayoutListView);
		scrollList = (ScrollView) blogRoot.findViewById(R.id.ScrollViewList);
		webview = (WebView) headerView.findViewById(R.id.webViewBlogFeed);
    	WebSettings setting = webview.getSettings();
    	// SINGLE_COLUMN makes the page reflow to the WebView width instead of scrolling sideways.
    	setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); 
    	webview.setClickable(false);
    	WebView.enablePlatformNotifications();
		replyDialog = new ReplyDialog(act);
		View replayButton = blogRoot.findViewById(R.id.replayButton);
		replyInput = (EditText) blogRoot.findViewById(R.id.replyInput);
		// The text is filtered first, and null or empty results send nothing. Otherwise progress
		// is shown, the comment is posted for the current authorId and blogId, and the input is
		// cleared and the keyboard hidden.
		replayButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UploadDataHandle.printTraceFile("reply_feed", false);
				String comment = StringUtil.filterText(replyInput.getText().toString());
				if( null != comment && comment.length()!=0 ){
					new QZonePrograssCMD(handler, true, getString(R.string.refresh_wating)).excute();
				    blogData.updateAddComment(authorId, blogId, comment);
				    replyInput.setText(null);
					imm.hideSoftInputFromWindow(replyInput.getWindowToken(), 0);	
				}
			}
		});
		ImageView refreshButton = (ImageView)blogRoot.findViewById(R.id.refresh);
		refreshButton.setOnClickListener(this);
		notification = (ImageView) blogRoot.findViewById(R.id.chat_msg_button);
		// Kept by reference, because onClick compares the current drawable to it by identity.
		notificationDrawable = notification.getDrawable();
		notification.setOnClickListener(this);
		ImageView mChatBackButton = (ImageView) blogRoot.findViewById(R.id.chat_back_button);
		mChatBackButton.setOnClickListener(this);
	}
	
	public QZoneBlogFeedView(Activity act, Handler handler) {
		super(act, handler);
		// imm is assigned before initUI, so the reply button listener built there can hide the
		// keyboard.
		imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
		blogData = QZoneBlogData.getInstance();
		initUI(act);
	}
	
	@Override
	public void BeforeChangeView() {
		// commentboot is visible only while this view is active, and AfterChangeView hides it
		// again.
		UICore.bindHandler(fromCore);
		commentboot.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void AfterChangeView() {
		commentboot.setVisibility(View.GONE);
	}
	
	@Override
    public void onDestroy() {
    }

    /**
     * Wraps the count in fixed text, for example "5" becomes 共5条评论; the span is turned back into a
     * plain String, so no styling is kept.
     */
    public String getCommentCntString(String cnt) {
 	   	SpannableString span = new SpannableString("共"+cnt+"条评论");
    	return span.toString();
    }
    
	@Override
	public String refresh(Message msg) {
		// Progress is shown first and hidden later, once comments are drawn or after the timeout
		// below.
		new QZonePrograssCMD(handler, true, getString(R.string.refresh_wating)).excute();
		
		UICore.bindHandler(fromCore);

		// Must come before the lookups, since it sets the authorId and blogId they use.
		setParam(msg.getData());
		String nick = "";
		// If the post is cached, its title, date, read count, comment count and full HTML are
		// shown. Otherwise the title and summary from the Bundle stand in.
		BlogInfo item = blogData.getBlogInfo(authorId, blogId);
		
		if (null != item) {
			String author = username;
			// This local title shadows the field, which the else branch uses through this.title.
			String title = item.title;
			String content = item.content;
			html = content;
			txtTitle.setText(title);
			txtTime.setText(
					new StringBuilder(String.valueOf(DateUtil.getDisplayTime(item.pubdate)))
					.append(" 阅读:").append(String.valueOf(item.read))
					.append(" 评论:").append(String.valueOf(item.comment))
					.toString()
			 );
			loadBlogFull();
		} else {
			txtTitle.setText(this.title);
			webview.loadDataWithBaseURL(null, summary, "text/html", "utf-8", null);
		}
		
		// Clearing then re-adding the header keeps the post on top and drops the rows from the
		// last refresh.
		listView.removeAllViews();
		listView.addView(headerView, layoutParam);
		nick = username;
		// A null list means comments are not loaded, so a 5 second timer hides the progress. A
		// list of any size hides it at once.
		List<BlogComment> list = blogData.getCommentList(authorId, blogId);
		if( null !=list ){
			if(list.size() > 0){
				txtCommentCntHeader.setVisibility(View.VISIBLE);
				txtCommentCntHeader.setText(getCommentCntString(String.valueOf(list.size())));
				for(int j=0;j<list.size();j++){
					BlogComment cmt = list.get(j);
					BlogCommentView feedView = new BlogCommentView(c);
					feedView.bloguin = authorId;
					feedView.blogid = cmt.blogid;
					feedView.cmtid = cmt.cmtid;
					feedView.cmtnick = cmt.username;
					feedView.comment = cmt.content;
					feedView.pubdate = cmt.pubdate;
					feedView.cmtuin = cmt.userid;
					feedView.txtComment.setText(cmt.content);
					updateUserIcon(feedView.imgUserIcon, feedView.cmtuin);  
					// With replies, the time line gets a space, the reply count and a suffix
					// appended, such as the display time followed by " 2条回复".
					if(cmt.replylist != null && cmt.replylist.size() > 0 ){
						feedView.txtTime.setText(new StringBuilder(String.valueOf(DateUtil.getDisplayTime(cmt.pubdate)))
						.append(" ")
						.append(cmt.replylist.size())
						.append("条回复").toString());
					} else {
						feedView.txtTime.setText(DateUtil.getDisplayTime(cmt.pubdate));
					}
					feedView.txtUsername.setText(cmt.username);
					listView.addView(feedView, layoutParam);
				}
			}else{
				txtCommentCntHeader.setVisibility(View.GONE);
			}
			new QZonePrograssCMD(handler, false, "").excute();
		}else{
			txtCommentCntHeader.setVisibility(View.GONE);
					// comments not loaded yet: hide the progress after a timeout
					Timer timer = new Timer();
					timer.schedule(new TimerTask(){
						@Override
						public void run() {
							new QZonePrograssCMD(handler, false, "").excute();	
						}
					}, 5000);
		}
		// The plain nick is shown first. A cached profile may restyle it through updateUserInfo;
		// otherwise a styled placeholder replaces it below.
		txtUserInfo.setText(nick);
		Profile p = QZoneUserInfoData.getInstance().getUserInfo(authorId);
		if( null != p ){
			updateUserInfo(p);
			// The profile nickname replaces the Bundle username, so the returned title uses the
			// profile name.
			nick = p.nickname;
		}else{
			if( null != nick ){
				// For nick "Ann", characters 0 to 3 get bold, the username size and blue, and the
				// rest from 3 to the end (newline and dashes) turns grey.
				SpannableString span = new SpannableString(nick+"\n-- --- ---");
				span.setSpan(new StyleSpan(Typeface.BOLD), 0, nick.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				span.setSpan(new AbsoluteSizeSpan(QZoneContant.FONT_SIZE_USERNAME), 0, nick.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				span.setSpan(new ForegroundColorSpan(Color.rgb(55, 116, 161)), 0, nick.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				span.setSpan(new ForegroundColorSpan(Color.rgb(117, 117, 117)), nick.length(), span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				txtUserInfo.setText(span);
			}
		}
		// The local title shadows the field; this value is what refresh returns to its caller.
		String title = ProfileModel.getTitleBlog(nick);
		Bitmap bitmap = QZonePortraitData.getInstance().getPortrait(authorId);
		if( null != bitmap ){
			userIcon.setImageBitmap(bitmap);
		}
		String sign = UICore.getCore().getBuddyRecordUseUin(authorId).getSignature();
		// With no signature, the text from an earlier refresh stays.
		if ( null != sign ) {
			userSign.setText(sign);
		}
		return title;
	}
	
	/**
	 * Sets the cached portrait for uin, or the default user icon when none is cached, so every row
	 * shows some image.
	 */
	private void updateUserIcon(ImageView icon,long uin){
		Bitmap ic = QZonePortraitData.getInstance().getPortrait(uin);
		if( null != ic ){
			icon.setImageBitmap(ic);
		}else{
			icon.setImageDrawable(c.getResources().getDrawable(R.drawable.usericon));
		}
	}
	
	private void loadBlogBrief() {
		if (null != summary && summary.length() > 0) {
			webview.loadDataWithBaseURL(null, summary, "text/html", "utf-8", null);
		} else {
			String cleanhtml = html.replace("<br/>", "").replace("<br>", "").replace("<br />", "");
			if (null != cleanhtml && cleanhtml.length() > MAX_BRIEF_LINE) {
				webview.loadDataWithBaseURL(null, cleanhtml.substring(0, MAX_BRIEF_LINE), "text/html", "utf-8", null);
			}
			else {
				webview.loadDataWithBaseURL(null, cleanhtml, "text/html", "utf-8", null);
			}
		}
	}
	
	private void loadBlogFull() {
		// With null html the WebView keeps the blank page loaded by setParam.
		if (null != html) {
			webview.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		}
	}
    
	@Override
	public void onOrientationChange(int newWidth, int newHeight){
	}

	/**
	 * A null Bundle leaves every field and the WebView as they were.
	 */
	void setParam(Bundle data) {
		this.data = data;
		if (null != this.data) {
			isScrollTop = true;
			// Loading an empty page clears the previous post before the new one is drawn.
			webview.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
			if (data.containsKey("feedkey")) {
				blogData.setFeedKey(data.getString("feedkey"));
			}
			// missing keys keep the previous values, except the summary which is cleared
			blogId = this.data.containsKey("blogid") ? this.data.getInt("blogid") : blogId;
			authorId = this.data.containsKey("authorid") ? this.data.getLong("authorid") : authorId;
			title = this.data.containsKey("title") ? this.data.getString("title") : title;
			summary = this.data.containsKey("summary") ? this.data.getString("summary") : "";
			username = this.data.containsKey("username") ? this.data.getString("username") : username;
		}
	}
	
	/**
	 * One comment row. refresh copies its fields from a BlogComment, and a click passes them on to
	 * the comment view.
	 */
	class BlogCommentView extends RelativeLayout {
		Context c;
		public long bloguin;
		public int blogid;
		public int cmtid;
		public String cmtnick;
		public String comment;
		public int pubdate;
		public long cmtuin;
		
		LayoutInflater inf;
		public TextView  txtComment;
		public TextView  txtUsername;
		public ImageView imgUserIcon;
		public TextView  txtTime;
		View view;

		public BlogCommentView(Context context) {
			super(context);
			c = context;
			inf = LayoutInflater.from(context);
			view = inf.inflate(R.layout.commentwithdivider, null);
			txtComment = (TextView) view.findViewById(R.id.TextViewComment);
			txtUsername = (TextView) view.findViewById(R.id.TextViewUserName);
			txtTime = (TextView) view.findViewById(R.id.TextViewTime);
			imgUserIcon =(ImageView) view.findViewById(R.id.ImageViewUserIcon);
			addView(view, layoutParam);
			
			setOnClickListener(commentClickListener);
			// Focus gives the row the list selector background, and losing focus resets it, so
			// keyboard navigation shows which row is chosen.
			this.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if ( hasFocus ) {
						view.setBackgroundDrawable(c.getResources().getDrawable(android.R.drawable.list_selector_background));
					} else {
						view.setBackgroundColor(android.R.color.transparent);
					}
				}
			});
		}
		/**
		 * Packs the row fields under the keys the "blogcommentview" screen reads, switches to it,
		 * then shows progress for its load.
		 */
		View.OnClickListener commentClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putLong("bloguin", bloguin);
				bundle.putInt("blogid",  blogid);
				bundle.putInt("blogcmtid", cmtid);
				bundle.putString("blogcmtnick", cmtnick);
				bundle.putString("blogcmt", comment);
				bundle.putInt("blogcmtpubdate", pubdate);
				bundle.putLong("blogcmtuin", cmtuin);
				bundle.putBoolean("isfromfeedlist", false);
				new QZoneShiftViewCMD("blogcommentview", bundle, handler, false).excute();
				new QZonePrograssCMD(handler, true, getString(R.string.refresh_wating)).excute();
			}
		};
	}

	/**
	 * Returns true only for messages 3001 and 3002. Message 900 updates the header but still
	 * returns false.
	 */
	@Override
	public boolean onHanlderMessage(Message msg) {
		boolean ret = false;
		switch (msg.what) {
			case 3001:{
				// c is cast to Activity here and in getView, so the view must be built with an
				// Activity context.
				QqActivity.showToast((Activity)c, Toast.LENGTH_SHORT, getString(R.string.commentsucceed));
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					
					@Override
					public void run() {
						// TimerTask runs on the timer thread, so the scroll is posted back through
						// the handler as message 3002 instead of touching views here.
						Handler handler = QZoneBlogFeedView.this.handler; 
						handler.sendEmptyMessage(3002);
					}
				}, 2000);
				ret = true;
				break;
			}
			case 3002:{
				// FOCUS_DOWN scrolls to the end of the list, where the new comment shows up.
				scrollList.fullScroll(ScrollView.FOCUS_DOWN);
				ret = true;
				break;
			}
			case 900:{
				Profile p = QZoneUserInfoData.getInstance().getUserInfo(authorId);
				updateUserInfo(p);
			}
		}
		return ret;
	}

	@Override
	public boolean onKeyDown(int keycode) {
		boolean ret = false;
		if( KeyEvent.KEYCODE_BACK == keycode ){
			handler.sendEmptyMessage(102);
			replyInput.setText(null);
			if(replyDialog.isShowing()){
				replyDialog.hide();
			}
			ret = true;
		}
		return ret;
	}

	@Override
	public ViewGroup getView() {
		Activity act = (Activity)c;
		// Assumes this Activity is hosted in a MainActivity; the cast fails under any other
		// parent.
		MainActivity mainActivity = (MainActivity)act.getParent();
		mainActivity.setHeader(txtUserInfo);
		return blogRoot;
	}

	@Override
	public void onMenuRefresh() {
		// Asks for both the post and its comments again for the current ids, with progress shown
		// meanwhile.
		new QZonePrograssCMD(handler, true, getString(R.string.refresh_wating)).excute();
		blogData.updateGetBlogInfo(authorId, blogId);
		blogData.updateGetCommentList(authorId, blogId);
	}

	/**
	 * Styles the header only when at least one of age, astro or birthday is nonzero; otherwise the
	 * earlier text stays. The second line reads gender, age with a suffix, constellation and city,
	 * each two spaces apart, in grey at the info size.
	 */
	void updateUserInfo(Profile p){
		if ( p.age != 0 || p.astro != 0 || p.birthday != 0 ) {
			String nickname = p.nickname;
			String constellation = StringUtil.getAstroString(p.astro);
			String gender = StringUtil.getGender(p.gender);
			String age = new StringBuilder(String.valueOf(p.age)).append("岁").toString();
			String place = p.city;
			SpannableString span = new SpannableString(
					new StringBuilder(String.valueOf(nickname)).append("\n")
				    .append(gender).append("  ")
				    .append(age).append("  ")
					.append(constellation).append("  ")
				    .append(place).toString()
				    );
			// Offsets use nickname.length(), so span 0 to N is the name and N to the end is the
			// second line, including the newline.
			span.setSpan(new StyleSpan(Typeface.BOLD), 0, nickname.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			span.setSpan(new AbsoluteSizeSpan(QZoneContant.FONT_SIZE_USERNAME), 0, nickname.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			span.setSpan(new ForegroundColorSpan(Color.rgb(55, 116, 161)), 0, nickname.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			span.setSpan(new ForegroundColorSpan(Color.rgb(117, 117, 117)), nickname.length(), span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			span.setSpan(new AbsoluteSizeSpan(QZoneContant.FONT_SIZE_USERINFO), nickname.length(), span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			txtUserInfo.setText(span);
		}
	}	
	
	@Override
	public void onClick(View v) {
		// The keyboard is hidden for any click, before the button is chosen.
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		switch (v.getId()){
			case R.id.refresh:
			{
				onMenuRefresh();
				break;
			}
			case R.id.chat_msg_button:
			{
				// Clears the padding that messages 8 and 18 set with the new icon.
				notification.setPadding(0, 0, 0, 0);
				// Still showing the default icon means nothing is pending, so MainActivity opens
				// on tab 1 with CLEAR_TOP. Otherwise the default icon is put back and
				// QQMessageHandler.perform handles the notification.
				if ( notification.getDrawable() == notificationDrawable ) {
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
			case R.id.chat_back_button:
			{
				// The on-screen back button takes the same path as the hardware back key.
				onKeyDown(KeyEvent.KEYCODE_BACK);
				break;
			}
		}
	}
}
