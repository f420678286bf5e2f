/*
 * Shows the comments on one photo in a list whose header holds the photo thumbnail and a comment
 * count, and lets the user post a new comment. Owner, album, photo and thumbnail identifiers come
 * from the launching intent's extras. onResume registers the activity's observer on four data
 * singletons and reloads the cached profile and comments, and onPause clears those observers.
 * Posting or refreshing shows a progress command and asks the album data to fetch, and the answers
 * arrive as messages in handleMessageImpl, which reloads the screen. fromCore swaps the
 * notification button's drawable when message notices arrive.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cannon.PhotoCmt;
import cannon.Profile;

import com.tencent.log.UploadDataHandle;
import com.tencent.q1.MainActivity;
import com.tencent.q1.QQMessageHandler;
import com.tencent.q1.R;
import com.tencent.q1.UICore;
import com.tencent.qzone.command.QZonePrograssCMD;
import com.tencent.qzone.datamodel.QZAlbumData;
import com.tencent.qzone.datamodel.QZMoodData;
import com.tencent.qzone.datamodel.QZoneCheckData;
import com.tencent.qzone.datamodel.QZonePortraitData;
import com.tencent.qzone.datamodel.QZoneUserInfoData;
import com.tencent.qzone.datamodel.resmodel.ResLoader;
import com.tencent.qzone.datamodel.resmodel.ResNotifier;
import com.tencent.qzone.datamodel.resmodel.ResTask;
import com.tencent.qzone.util.StringUtil;
import com.tencent.qzone.view.QZoneUIUtil;
import com.tencent.qzone.view.component.ReplyDialog;
import com.tencent.qzone.view.component.ViewGroupBarFacade;
import com.tencent.qzone.view.model.ProfileModel;
import com.tencent.qzone.view.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Also the click listener for the refresh, notification and back buttons, which onClick tells
 * apart by view id.
 */
public class QZonePhotoCommentActivity extends QZoneBaseActivity implements View.OnClickListener {
	private ListView commentsList;
	private ViewGroup btnLayout;
	private ViewGroupBarFacade barFacade;
	private ViewGroup listheader;
	private ViewGroup photoDetail;
	private ImageView photoThumb;
	private TextView mUserInfoTextView;
	private ImageView mImageViewPhoto;
	private TextView mCommentNumTextView;
	private PhotoCmtAdapter commentsAdapter;
	private LinearLayout mLayout01;
	private LinearLayout mLayout02;
	private LinearLayout mLayoutBack;
	public Context mContext;
	private ImageView notification;
	private Drawable notificationDrawable;
	SpannableString span;
	/**
	 * Account number from the "QZ_uin" extra, used as the key for the profile lookup and for every
	 * album request.
	 */
	private long mUin = 0;
	private String mUsername = null;
	private String mAlbumId = null;
	private String mPhotoId = null;
	/**
	 * Thumbnail key passed to the resource loader, and compared against a finished task's URL to
	 * decide whether to redraw.
	 */
	private String mThumb = null;
	private ReplyDialog replyDialog = null;
	private QZAlbumData albumData = QZAlbumData.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = getApplicationContext();

		// The launching intent must carry an extras bundle, because getExtras returns null when
		// there is none.
		mUsername = getIntent().getExtras().getString("QZ_ALBUM_USERNAME");
		mAlbumId = getIntent().getExtras().getString("QZ_ALBUM_ID");
		// getLong yields 0 when the key is absent.
		mUin = getIntent().getExtras().getLong("QZ_uin");
		mPhotoId = getIntent().getExtras().getString("QZ_PHOTO_ID");
		mThumb = getIntent().getExtras().getString("QZ_PHOTO_THUMB");

		setContentView(R.layout.commentsview);

		commentsList = (ListView) findViewById(R.id.ListViewComments);

		listheader = (ViewGroup) LayoutInflater.from(getApplicationContext()).inflate(R.layout.photocommentlistheader, null);

		mImageViewPhoto = (ImageView) listheader.findViewById(R.id.ImageViewPhoto);
		mUserInfoTextView = (TextView) findViewById(R.id.TextViewUserInfo);
	
		mCommentNumTextView = (TextView) listheader.findViewById(R.id.TextViewCommentCntHeader);
		// Stays hidden until the adapter's setDate receives at least one comment.
		mCommentNumTextView.setVisibility(View.GONE);

		// The header is added before setAdapter, so the list wraps the adapter and every comment
		// row sits one position below its index.
		commentsList.addHeaderView(listheader);

		commentsAdapter = new PhotoCmtAdapter(this);
		commentsList.setAdapter(commentsAdapter);

		commentsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position 0 is the list header
				if (position >= 1) {
					// getAdapter returns the header-wrapping adapter, so position 1 resolves to
					// the first comment without manual offsetting.
					PhotoCmt vphotoCmt = (PhotoCmt) commentsList.getAdapter().getItem(position);
					
					Intent intent = new Intent(QZonePhotoCommentActivity.this, QZonePhotoReplyActivity.class);
					intent.putExtra("QZ_PHOTO_COMMENT", vphotoCmt);
					intent.putExtra("QZ_PHOTO_THUMB", mThumb);
					intent.putExtra("QZ_ALBUM_USERNAME", vphotoCmt.nickname);
					intent.putExtra("QZ_uin", vphotoCmt.cmtuserid);
					intent.putExtra("QZ_ALBUM_UIN", mUin);
					intent.putExtra("QZ_PHOTO_ID", mPhotoId);
					
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					QZonePhotoCommentActivity.this.startActivity(intent);
				}
			}

		});

		replyDialog = new ReplyDialog(this);

		View replayButton = findViewById(R.id.replayButton);
		final EditText replyInput = (EditText) findViewById(R.id.replyInput);

		replayButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UploadDataHandle.printTraceFile("reply_feed", false);

				// Filtered text that is null or empty ends the click without a request or a
				// progress indicator.
				String comment = StringUtil.filterText(replyInput.getText().toString());

				if (comment == null || comment.length() == 0)
					return;

				// The progress command shown here is dismissed when a 300 or 403 refresh message
				// reaches handleMessageImpl.
				new QZonePrograssCMD(handler, true, getString(R.string.refresh_wating)).excute();
				albumData.addPhotoComment(mUin, mAlbumId, comment, mPhotoId);

				// Cleared right after queuing the request, because the comment is sent
				// asynchronously and the result comes back only as a message.
				replyInput.setText(null);

				imm.hideSoftInputFromWindow(replyInput.getWindowToken(), 0);

			}

		});

		btnLayout = (ViewGroup) findViewById(R.id.bottomButtons);
		barFacade = QZoneUIUtil.createReplyBottom(getApplicationContext(), getHandler(), replyDialog);

		ImageView refreshBtn = (ImageView) findViewById(R.id.refresh);
		refreshBtn.setOnClickListener(this);

		notification = (ImageView) findViewById(R.id.chat_msg_button);
		notificationDrawable = notification.getDrawable();
		notification.setOnClickListener(this);

		ImageView backButton = (ImageView) findViewById(R.id.chat_back_button);
		backButton.setOnClickListener(this);

		// Bound again in onResume, so this handler is the current binding each time the activity
		// returns to the foreground.
		UICore.bindHandler(fromCore);

	}

	void updateUserInfo(Profile profile) {

		// A profile whose age, astro and birthday are all zero is treated as not yet loaded, and
		// the header is left unchanged.
		if (profile.age == 0 && profile.astro == 0 && profile.birthday == 0) {
			return;
		}

		String name = profile.nickname;
		String astro = StringUtil.getAstroString(profile.astro);
		String gender = StringUtil.getGender(profile.gender);
		String age = String.valueOf(profile.age) + "岁";

		String loc = "";

		loc = profile.city;
		SpannableString span = new SpannableString(name + "\n" + gender + "  " + age + "  " + astro + "  " + loc);

		// The first name.length() characters get bold, size and blue spans, and the rest gets grey
		// and a smaller size; for the name "Ann", indices 0 to 3 form the name run and 3 to the
		// end form the details.
		span.setSpan(new StyleSpan(Typeface.BOLD), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new AbsoluteSizeSpan(QZoneContant.FONT_SIZE_USERNAME), 0, name.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new ForegroundColorSpan(Color.rgb(55, 116, 161)), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new ForegroundColorSpan(Color.rgb(117, 117, 117)), name.length(), span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new AbsoluteSizeSpan(QZoneContant.FONT_SIZE_USERINFO), name.length(), span.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		mUserInfoTextView.setText(name);
	}

	protected void getPhotoInfo() {
		try {
			List<PhotoCmt> listCmts;

			// A null result leaves the rows already shown in place.
			listCmts = albumData.getPhotoCmt(mUin, mAlbumId, mPhotoId);
			if (listCmts != null)
				commentsAdapter.setDate(listCmts);
			// Any exception is swallowed, so the header and list keep their previous state.
			setImageView(mThumb);
		} catch (Exception e) {
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Passes the comment bar's current height to the base class before it builds its default
		// menu.
		super.SetbottomHeight(findViewById(R.id.commentboot).getHeight());
		super.SetIsNeedAddDefaultMenu(true);
		return super.onCreateOptionsMenu(menu);
	}

	protected void onResume() {
		// Observers are set before setData, so data changes from here on reach this activity.
		QZoneCheckData.getInstance().setDataObsver(this.mObserver);
		QZoneUserInfoData.getInstance().setDataObsver(this.mObserver);
		QZMoodData.getInstance().setDataObsver(this.mObserver);
		QZAlbumData.getInstance().setDataObsver(this.mObserver);
		setData();
		UICore.bindHandler(fromCore);
		super.onResume();
	}

	private void setData() {
		// When the cache has no profile, the nickname from the intent is used for the header
		// instead.
		Profile profile = QZoneUserInfoData.getInstance().getUserInfo(mUin);
		if (profile != null) {
			mUsername = profile.nickname;
			updateUserInfo(profile);
		}else if(mUsername != null){
			SpannableString span = new SpannableString(mUsername + "\n--岁 --- ---");
			span.setSpan(new StyleSpan(Typeface.ITALIC), 0, mUsername.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			span.setSpan(new ForegroundColorSpan(Color.BLACK), 0, mUsername.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			mUserInfoTextView.setText(mUsername);
		}

		getPhotoInfo();
		setCustomTitle(ProfileModel.getTitlePhoto(mUsername));
	}

	protected void onPause() {
		// Mirrors onResume, so the singletons stop notifying this activity while it is paused.
		QZoneCheckData.getInstance().setDataObsver(null);
		QZoneUserInfoData.getInstance().setDataObsver(null);
		QZMoodData.getInstance().setDataObsver(null);
		QZAlbumData.getInstance().setDataObsver(null);
		this.dismissProgress();
		this.replyDialog.dismiss();
		super.onPause();
	}

	protected void onDestroy() {
		super.onDestroy();
		// Clears both the bitmap and the drawable to drop the header image when the activity goes
		// away.
		mImageViewPhoto.setImageBitmap(null);
		mImageViewPhoto.setImageDrawable(null);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		// Same request as the refresh button, but no progress indicator is shown.
		case 11: // refresh
			albumData.updateGetPhoto(mUin, mAlbumId, mPhotoId, 100, 1);
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	public boolean handleMessageImpl(Message msg) {
		boolean handled = true;
		// The base class handles the message first, and anything it claims returns at once.
		if (super.handleMessageImpl(msg)) {
			return true;
		}

		switch (msg.what) {
		// 4001 resets the reply dialog after a reply is sent.
		case 4001: {
			// reply sent
			replyDialog.reset();
			break;
		}
		default: {
			// Any other what is expected to carry a Bundle in obj, and only message type 203 is
			// acted on.
			Bundle bundle = (Bundle) msg.obj;
			int msgType = bundle.getInt("QZ_messageType");
			switch (msgType) {
			case 203: {
				switch (bundle.getInt("QZ_refreshType")) {
				// Refresh types 300 and 403 both dismiss the progress command (the false argument)
				// and reload the profile, comments and title.
				case 300: {
					new QZonePrograssCMD(handler, false, "").excute();
					setData();
				}
					break;
				case 403: {
					new QZonePrograssCMD(handler, false, "").excute();
					setData();
					break;
				}
				// 901 shows a long toast saying the user lacks access permission.
				case 901:
					Toast.makeText(getApplicationContext(), "很抱歉，您没有访问权限", Toast.LENGTH_LONG).show();
					break;
				// 900 re-reads the cached profile and redraws the header and rows; the header is
				// left unchanged when the profile is null.
				case 900: {
					Profile friendProfile = QZoneUserInfoData.getInstance().getUserInfo(mUin);

					if (friendProfile != null) {
						mUsername = friendProfile.nickname;
						updateUserInfo(friendProfile);

						commentsAdapter.notifyDataSetChanged();
					}
					break;
				}
				default:
					break;
				}

				break;
			}
			default:
				// Unhandled types return false so callers know the message was not consumed.
				handled = false;
				break;
			}
			break;
		}
		}
		return handled;
	}

	public boolean onActivityResultImpl(final int requestCode, final int resultCode, final Intent data) {
		return false;
	}

	private void setImageView(String picture) {
		try {
			// The placeholder is set first, so a stale image is never shown while the real
			// thumbnail loads.
			Drawable defaultPhoto = this.getResources().getDrawable(R.drawable.defaultphoto);
			if(defaultPhoto != null)
				mImageViewPhoto.setImageDrawable(defaultPhoto);
			else{
				mImageViewPhoto.setImageBitmap(null);
				mImageViewPhoto.setImageDrawable(null);
			}
			
			Bitmap bm = null;
			// A null result leaves the placeholder; when a load task completes, onComplete
			// re-enters setImageView on the UI thread to fetch the bitmap again.
			bm = ResLoader.getInSingleton().getImageResExt(picture, new ResNotifier() {
				public void onError(ResTask task, Exception ex) {
				}

				public boolean onComplete(final ResTask task) {
					boolean retAsync = false;
					// Tasks for other URLs are ignored, so only the thumbnail's own load triggers
					// a redraw.
					if (task.getMUrl().equals(mThumb)) {
						runOnUiThread(new Runnable() {
							public void run() {
								setImageView(mThumb);
							}
						});
					}
					return retAsync;
				}
			});
			if (bm != null) {
				mImageViewPhoto.setAdjustViewBounds(true);
				mImageViewPhoto.setImageBitmap(bm);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		// Any handled click first hides the soft keyboard.
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

		switch (v.getId()) {
		case R.id.refresh: {
			// The progress indicator depends on the handler existing, but the refresh request is
			// sent either way.
			if (handler != null)
				new QZonePrograssCMD(handler, true, getString(R.string.refresh_wating)).excute();
			albumData.updateGetPhoto(mUin, mAlbumId, mPhotoId, 100, 1);
		}
			break;
		case R.id.chat_msg_button: {
			// Undoes the 4-pixel vertical padding fromCore applies when it shows a notice
			// drawable.
			notification.setPadding(0, 0, 0, 0);
			// The default drawable means no pending notice, so tab 1 of MainActivity is opened and
			// this screen closes; otherwise the default is restored and QQMessageHandler.perform
			// handles the notice.
			if (notification.getDrawable() == notificationDrawable) {
				Intent intent = new Intent(this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("tab", 1);
				startActivity(intent);
				finish();
			} else {
				notification.setImageDrawable(notificationDrawable);
				QQMessageHandler.perform(this);
			}
		}
			break;
		case R.id.chat_back_button: {
			finish();
		}
			break;

		default:
			break;
		}
	}

	/**
	 * Caches one comment row's child views so recycled rows skip the lookups.
	 */
	class CmtViewHolder{
		TextView vName;
		ImageView imgUserIcon;
		TextView vContext;
		TextView vTime;

		public CmtViewHolder(ViewGroup viewRoot) {
			setView(viewRoot);
		}

		public void setView(ViewGroup vg) {
			vName = (TextView) vg.findViewById(R.id.TextViewUserName);
			vContext = (TextView) vg.findViewById(R.id.TextViewComment);
			vTime = (TextView) vg.findViewById(R.id.TextViewTime);
			imgUserIcon = (ImageView)vg.findViewById(R.id.ImageViewUserIcon);
		}

		public void setDate(PhotoCmt cmt) {
			vName.setText(cmt.nickname);

			vContext.setText(cmt.cmtcontent);
			// A positive reply count is appended to the time; for example, 3 replies show the
			// display time followed by " 3条回复".
			if (cmt.replynum > 0) {
				vTime.setText(DateUtil.getDisplayTime(cmt.cmttime) + " " + cmt.replynum + "条回复");
			}else {
				vTime.setText(DateUtil.getDisplayTime(cmt.cmttime));
			}

			// Uses the cached portrait for the commenter when present, else the default user icon.
			Bitmap usericon = QZonePortraitData.getInstance().getPortrait(cmt.cmtuserid);
			if (usericon != null)
				imgUserIcon.setImageBitmap(usericon);
			else
				imgUserIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.usericon));
		}
	}
	
	public class PhotoCmtAdapter extends BaseAdapter {
		Context mContext;
		List<PhotoCmt> cmtList = new ArrayList<PhotoCmt>();

		public PhotoCmtAdapter(Context c) {
			mContext = c;
		}

		/**
		 * Copies the entries into the adapter's own list, replacing the old rows; for 5 comments
		 * the header reads 共有5条评论.
		 */
		public void setDate(List<PhotoCmt> list) {
			if (list != null) {
				cmtList.clear();
				for (PhotoCmt cmt : list) {
					cmtList.add(cmt);
				}
				int size = cmtList.size();
				if (size != 0) {
					mCommentNumTextView.setVisibility(View.VISIBLE);
					mCommentNumTextView.setText("共有" + size + "条评论");
				}
				this.notifyDataSetChanged();
			}
		}

		public int getCount() {
			return cmtList.size();
		}

		public Object getItem(int position) {
			return cmtList.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewGroup viewRoot;
			// A new row is inflated and tagged with its holder only when nothing can be recycled,
			// and a recycled row reuses the holder in its tag.
			if (convertView == null) {
				LayoutInflater lif = LayoutInflater.from(mContext);
				viewRoot = (ViewGroup) lif.inflate(R.layout.comment, null);
				CmtViewHolder holder = new CmtViewHolder(viewRoot);
				viewRoot.setTag(holder);
			} else {
				viewRoot = (ViewGroup) convertView;
			}

			CmtViewHolder holder = (CmtViewHolder) viewRoot.getTag() ;
			holder.setDate((PhotoCmt) getItem(position));

			return viewRoot;
		}

	}
	
	/**
	 * Handler bound to the core in onCreate and onResume; messages 8 and 18 show a notice drawable
	 * on the notification button and 65 restores the default.
	 */
	public final QQMessageHandler fromCore = new QQMessageHandler(this) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 8:
			case 18: {
				// Messages whose obj is not a Drawable are ignored.
				if (!(msg.obj instanceof Drawable)) {
					break;
				}
				ImageView btnrefershview = (ImageView) findViewById(R.id.refresh);

				int height = btnrefershview.getHeight();
				int width = btnrefershview.getWidth();

				// not laid out yet: retry later
				if (height == 0 || width == 0) {
					// Reposts the same message until the refresh button has a size, then gives the
					// notification button that exact size so the two match.
					Message dmsg = obtainMessage(msg.what, msg.obj);
					sendMessage(dmsg);
				} else {
					notification.setLayoutParams(new LinearLayout.LayoutParams(width, height));
					notification.setPadding(0, 4, 0, 4);
					notification.setImageDrawable((Drawable) msg.obj);
				}
				break;
			}
			case 65: {
				notification.setImageDrawable(notificationDrawable);
				break;
			}

			}
		}
	};
}
