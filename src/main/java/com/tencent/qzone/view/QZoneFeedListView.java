/*
 * Shows the QZone feed list for one of two tabs, whose choice is kept in the static
 * QZoneTempData.curFrame, reading cached lists, paging flags and the unread count from the
 * QZoneFeedData singleton. refresh(313) sets a default tab when none is chosen and calls loadList,
 * which registers mFeedHandler with that singleton so its reply codes reach onFeedMessage;
 * onDestroy unregisters it. Header taps switch tabs or send codes to the host handler, and the
 * footer asks for more of the current tab. A row tap goes through openFeed, which packs the feed
 * into a Bundle for QZoneShiftViewCMD or, for photo uploads, sends the host an Intent.
 */
package com.tencent.qzone.view;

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

import cannon.BlogFeed;
import cannon.CommentFeed;
import cannon.MessageFeed;
import cannon.MoodFeed;
import cannon.PhotoCommentFeed;
import cannon.PhotoUploadFeed;

import com.tencent.q1.R;
import com.tencent.qzone.QZoneBaseActivity;
import com.tencent.qzone.QZoneContant;
import com.tencent.qzone.QZoneSinglePhotoActivity;
import com.tencent.qzone.command.QZoneDialogCMD;
import com.tencent.qzone.command.QZoneShiftViewCMD;
import com.tencent.qzone.datamodel.QZoneCheckData;
import com.tencent.qzone.datamodel.QZoneFeedData;
import com.tencent.qzone.datamodel.QZonePortraitData;
import com.tencent.qzone.datamodel.QZoneTempData;
import com.tencent.qzone.datamodel.QZoneViewFeed;
import com.tencent.qzone.view.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * QZone home: friends' feeds (QZoneTempData.curFrame TAB_PERSONCENTER) or the feeds about the
 * user (TAB_PERSONHOME), with the unread count, "more" paging, publish and upload buttons, and a
 * shift to the detail view of the tapped feed.
 */
public class QZoneFeedListView extends QZoneBaseView {

  /**
   * True while a feed list request is pending.
   */
  public boolean isRefresh = false;

  /**
   * Root of the inflated feedlist layout; getView hands it to whatever hosts this view.
   */
  private ViewGroup mRootView;

  private ListView mListView;

  private TextView mTabFriend;

  private TextView mTabMine;

  private TextView mTxtRefresh;

  private View mFooter;

  private View mFootLoading;

  /**
   * Adapter over the shown tab's list only; loadList swaps its list on each tab change or reload.
   */
  private FeedAdapter mAdapter;

  /**
   * Receives 10001 (a list reply arrived) and 10002/10003 (my/friends' "more" done).
   */
  private Handler mFeedHandler = new Handler() {
    // The boolean from onFeedMessage is dropped here, so unknown codes are simply ignored.
    public void handleMessage(Message msg) {
      onFeedMessage(msg.what);
    }
  };

  public QZoneFeedListView(Context c, Handler handler) {
    super(c, handler);
    LayoutInflater inflater = LayoutInflater.from(c);
    mRootView = (ViewGroup) inflater.inflate(R.layout.feedlist, null);
    mListView = (ListView) mRootView.findViewById(R.id.ListViewFeeds);

    // Inflated against the ListView without attaching, so it gets list layout params before
    // addHeaderView adds it.
    View header = inflater.inflate(R.layout.feedlistheader, mListView, false);
    mTabFriend = (TextView) header.findViewById(R.id.personcenter);
    mTabMine = (TextView) header.findViewById(R.id.unreadcnt);
    mTxtRefresh = (TextView) header.findViewById(R.id.TextViewRefresh);
    mTabFriend.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        selectFrame(QZoneTempData.TAB_PERSONCENTER);
      }
    });
    mTabMine.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        selectFrame(QZoneTempData.TAB_PERSONHOME);
      }
    });
    header.findViewById(R.id.TextViewTabAlbum).setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        new QZoneShiftViewCMD(QZoneContant.QZONE_ALBUM_LIST_VIEW, null,
            QZoneFeedListView.this.handler, true).excute();
      }
    });
    // 2004 opens the publish-mood screen, 2006 the gallery picker for an upload.
    header.findViewById(R.id.to_shuoshuo).setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        QZoneFeedListView.this.handler.sendEmptyMessage(2004);
      }
    });
    header.findViewById(R.id.send_pic_button).setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        QZoneFeedListView.this.handler.sendEmptyMessage(2006);
      }
    });
    // Header and footer are added before setAdapter, as ListView requires on older platforms. Both
    // are marked not selectable, so they never fire onItemClick.
    mListView.addHeaderView(header, null, false);

    mFooter = inflater.inflate(R.layout.feedlistfooter, mListView, false);
    mFootLoading = mFooter.findViewById(R.id.footLoading);
    // The spinner stays visible until mFeedHandler gets 10002 or 10003. Which page is asked for
    // follows the tab that is shown at the moment of the tap.
    mFooter.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        mFootLoading.setVisibility(View.VISIBLE);
        if (isMine()) {
          QZoneFeedData.getInstance().getMoreMyFeed();
        } else {
          QZoneFeedData.getInstance().getMoreFriendFeed();
        }
      }
    });
    mListView.addFooterView(mFooter, null, false);

    mAdapter = new FeedAdapter();
    mListView.setAdapter(mAdapter);
    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With a header present, getItemAtPosition maps the position through the wrapping adapter,
        // so position 1 is the first feed, not the header.
        openFeed((QZoneViewFeed) parent.getItemAtPosition(position));
      }
    });
  }

  private boolean isMine() {
    return QZoneTempData.curFrame == QZoneTempData.TAB_PERSONHOME;
  }

  /**
   * Writes the shared static curFrame, which isMine and the footer listener read later, then
   * redraws from whatever QZoneFeedData holds for that tab.
   */
  private void selectFrame(int frame) {
    QZoneTempData.curFrame = frame;
    loadList();
  }

  /**
   * Shows the current frame's list; the first call for a frame also requests it from the server.
   */
  private void loadList() {
    QZoneFeedData data = QZoneFeedData.getInstance();
    // Re-registering on every load makes this instance the one QZoneFeedData reports to, even if
    // another view took the slot meanwhile.
    data.feedListViewHandler = mFeedHandler;
    List<QZoneViewFeed> list = isMine() ? data.getMyFeedList() : data.getFriendFeedList();
    // Nothing to show yet while the first request is under way.
    isRefresh = list == null && QZoneCheckData.getInstance().getUin() > 0;
    // With getUin() at 0 or below, isRefresh stays false even when there is no list. A null list
    // is drawn as empty because setList swaps in an empty ArrayList.
    mAdapter.setList(list);
    boolean more = isMine() ? data.haveMoreMyFeed() : data.haveMoreFriendFeed();
    // The footer is hidden with GONE rather than removed, so it stays in the ListView for later
    // loads.
    mFooter.setVisibility(more ? View.VISIBLE : View.GONE);
    mTabFriend.setSelected(!isMine());
    mTabMine.setSelected(isMine());
    showRefreshing();
    // Rewrites the second tab's label with the cached unread count.
    refreshunreadfeed();
  }

  private void showRefreshing() {
    mTxtRefresh.setVisibility(isRefresh ? View.VISIBLE : View.GONE);
  }

  /**
   * Shared by mFeedHandler and onHanlderMessage; it returns true only for the codes it acts on.
   * Unlike refresh, here 323 and 324 reload whichever tab is shown.
   */
  private boolean onFeedMessage(int what) {
    switch (what) {
      case 10000:
        isRefresh = true;
        showRefreshing();
        return true;
      case 10001:
        isRefresh = false;
        showRefreshing();
        return true;
      case 10002:
      case 10003:
        // Ends the spinner that the footer click turned on, whichever tab's page was requested.
        mFootLoading.setVisibility(View.GONE);
        return true;
      case 323:
      case 324:
        loadList();
        return true;
      default:
        return false;
    }
  }

  /**
   * Shifts to the view that shows the feed in full, with the bundle keys that view reads.
   */
  private void openFeed(QZoneViewFeed feed) {
    // A null item opens nothing.
    if (feed == null) {
      return;
    }
    Bundle b = new Bundle();
    String viewName;
    // Every branch that reaches the shift carries feedkey; the photo-comment branch puts nothing
    // else in the bundle.
    b.putString("feedkey", feed.mKey);
    if (feed.getmMoodFeed() != null) {
      MoodFeed mood = feed.getmMoodFeed();
      viewName = QZoneContant.QZONE_MOOD_FEED_VIEW;
      b.putLong("buid", mood.uin);
      b.putString("moodid", mood.tid);
      b.putString(QZoneFeedCommentView.MOOD_TEXT, mood.content);
      b.putString(QZoneFeedCommentView.MOOD_USERNAME, mood.nickname);
      // The time comes from the feed wrapper, not from the MoodFeed.
      b.putInt(QZoneFeedCommentView.MOOD_TIME, feed.getmPubdate());
    } else if (feed.getmBlogFeed() != null) {
      BlogFeed blog = feed.getmBlogFeed();
      viewName = QZoneContant.QZONE_BLOG_FEED_VIEW;
      b.putInt("blogid", blog.blogid);
      b.putLong("authorid", blog.authorid);
      b.putString("title", blog.title);
      b.putString("summary", blog.summary);
      b.putString("username", blog.authorname);
    } else if (feed.getmMessageFeed() != null) {
      MessageFeed message = feed.getmMessageFeed();
      if (message.replylist != null && message.replylist.size() > 0) {
        // A message feed that carries its replies is shown from the feed itself.
        viewName = QZoneContant.QZONE_BLOG_MESSAGE_VIEW;
        // These statics carry the message and the name to the next view outside the Bundle. The
        // bundle keys below are filled in both branches.
        QZoneTempData.messageFeed = message;
        QZoneTempData.messageUserName = feed.getmOpname();
      } else {
        viewName = QZoneContant.QZONE_MESSAGE_FEED_VIEW;
      }
      b.putLong("messageuin", feed.getmOpuin());
      b.putInt("msgid", message.msgid);
      b.putLong("spaceUin", message.uin);
      b.putString("message", message.message);
      b.putString("messageUserName", feed.getmOpname());
      b.putInt("pubdate", message.pubdate);
    } else if (feed.getmCommentFeed() != null) {
      CommentFeed cmt = feed.getmCommentFeed();
      viewName = QZoneContant.QZONE_BLOG_COMMENTREPLY_VIEW;
      b.putLong("bloguin", cmt.uin);
      b.putInt("blogid", cmt.blogid);
      b.putInt("blogcmtid", cmt.cmtid);
      b.putString("blogcmtnick", cmt.cmtnick);
      b.putString("blogcmt", cmt.comment);
      b.putInt("blogcmtpubdate", cmt.pubdate);
      b.putLong("blogcmtuin", cmt.cmtuin);
      b.putBoolean("isfromfeedlist", true);
    } else if (feed.getmPhotoCommentFeed() != null) {
      viewName = QZoneContant.QZONE_PHOTO_COMMENTREPLY_VIEW;
      // The photo comment travels only through this static.
      QZoneTempData.photocommentFeed = feed.getmPhotoCommentFeed();
    } else if (feed.getmPhotoUpLoadFeed() != null) {
      // 100: the hosting activity starts the photo viewer on the uploaded album.
      Intent photointent = new Intent(c, QZoneSinglePhotoActivity.class);
      photointent.putExtra("QZ_uin", feed.getmOpuin());
      photointent.putExtra("QZ_ALBUM_ID", feed.getmPhotoUpLoadFeed().albumid);
      // The Intent rides as Message.obj, and the return skips QZoneShiftViewCMD because no view
      // shift happens for uploads.
      handler.sendMessage(handler.obtainMessage(100, photointent));
      return;
    } else {
      // A feed with none of the six parts opens nothing.
      return;
    }
    // Only the branches that set viewName reach this.
    new QZoneShiftViewCMD(viewName, b, handler, true).excute();
  }

  /**
   * The text a row shows for the feed.
   */
  private static String getFeedText(QZoneViewFeed feed) {
    // The checks run in the same order as openFeed, so a feed carrying several parts is shown and
    // opened as its first non-null one. For example, a blog titled A with summary B reads 发表日志《A》
    // B.
    MoodFeed mood = feed.getmMoodFeed();
    BlogFeed blog = feed.getmBlogFeed();
    MessageFeed message = feed.getmMessageFeed();
    CommentFeed cmt = feed.getmCommentFeed();
    PhotoCommentFeed photoCmt = feed.getmPhotoCommentFeed();
    PhotoUploadFeed upload = feed.getmPhotoUpLoadFeed();
    if (mood != null) {
      return mood.content;
    } else if (blog != null) {
      return "发表日志《" + blog.title + "》 " + blog.summary;
    } else if (message != null) {
      return "留言：" + message.message;
    } else if (cmt != null) {
      return "评论日志《" + cmt.title + "》：" + cmt.comment;
    } else if (photoCmt != null) {
      return "评论照片：" + photoCmt.comment;
    } else if (upload != null) {
      return "上传照片到相册《" + upload.albumname + "》";
    }
    // A feed with none of the parts gets an empty string, so the row text is blank rather than
    // null.
    return "";
  }

  /**
   * A comment feed gives its reply count. The other types give -1, which tells getView to leave
   * the count blank, while 0 still shows 评论(0).
   */
  private static int getCommentNum(QZoneViewFeed feed) {
    if (feed.getmMoodFeed() != null) {
      return feed.getmMoodFeed().cmtnum;
    } else if (feed.getmBlogFeed() != null) {
      return feed.getmBlogFeed().cmtnum;
    } else if (feed.getmCommentFeed() != null) {
      return feed.getmCommentFeed().replynum;
    }
    return -1;
  }

  private class FeedAdapter extends BaseAdapter {
    /**
     * Never null, because setList replaces a null list with an empty one; getCount is then 0
     * instead of failing.
     */
    private List<QZoneViewFeed> mList = new ArrayList<QZoneViewFeed>();

    /**
     * Keeps the caller's list object itself, so later changes to it show on the next
     * notifyDataSetChanged.
     */
    void setList(List<QZoneViewFeed> list) {
      mList = list != null ? list : new ArrayList<QZoneViewFeed>();
      notifyDataSetChanged();
    }

    public int getCount() {
      return mList.size();
    }

    public QZoneViewFeed getItem(int position) {
      return mList.get(position);
    }

    /**
     * Positions double as ids, so ids are not stable across reloads.
     */
    public long getItemId(int position) {
      return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
      View row = convertView;
      // Rows are recycled, so each bind rewrites every field and listener; nothing from the
      // previous feed remains.
      if (row == null) {
        row = LayoutInflater.from(c).inflate(R.layout.feed, parent, false);
      }
      final QZoneViewFeed feed = mList.get(position);
      ImageView portrait = (ImageView) row.findViewById(R.id.ImageViewUserIcon);
      // Looked up afresh on each bind, so a row redrawn after a portrait arrives picks it up.
      portrait.setImageBitmap(QZonePortraitData.getInstance().getPortrait(feed.getmOpuin()));
      // The author's profile card (shown once QZoneUserInfoData holds the profile).
      portrait.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          // The final feed captured here is this bind's feed, so a recycled row opens the right
          // profile.
          new QZoneDialogCMD(handler, QZoneBaseActivity.MSG_SHOW_PROFILE, feed.getmOpuin()).excute();
        }
      });
      ((TextView) row.findViewById(R.id.TextViewUserName)).setText(feed.getmOpname());
      ((TextView) row.findViewById(R.id.TextViewContent)).setText(getFeedText(feed));
      ((TextView) row.findViewById(R.id.TextViewTime)).setText(
          DateUtil.getDisplayTime(feed.getmPubdate()));
      int cmtnum = getCommentNum(feed);
      ((TextView) row.findViewById(R.id.TextViewCommentCnt)).setText(
          cmtnum >= 0 ? "评论(" + cmtnum + ")" : "");
      return row;
    }
  }

  @Override
  public ViewGroup getView() {
    return mRootView;
  }

  /**
   * 313 shows the list (and fetches the unread count); 323/324 reload when they are the shown
   * frame's list; any other code (303: a portrait arrived) redraws the rows.
   */
  @Override
  public String refresh(Message msg) {
    // Returns null for every code.
    switch (msg.what) {
      case 313:
        // A negative frame means no tab has been chosen yet; the friends tab is the default.
        if (QZoneTempData.curFrame < 0) {
          QZoneTempData.curFrame = QZoneTempData.TAB_PERSONCENTER;
        }
        loadList();
        // Something was posted since the list was loaded (the publish screen's result 1001).
        if (QZoneFeedData.getInstance().dataHaveChanged()) {
          // onMenuRefresh also requests the unread count, so the else branch covers only the case
          // where nothing changed.
          onMenuRefresh();
        } else if (QZoneCheckData.getInstance().getUin() > 0) {
          // When not logged in (uin 0 or below), no unread request is made at all.
          QZoneFeedData.getInstance().updateGetUnreadFeedCount();
        }
        break;
      case 323:
        // These reload only when the code matches the shown tab: 323 for the mine tab, 324 for
        // friends.
        if (isMine()) {
          loadList();
        }
        break;
      case 324:
        if (!isMine()) {
          loadList();
        }
        break;
      default:
        // Redraws the rows from the same list without re-reading QZoneFeedData.
        mAdapter.notifyDataSetChanged();
        break;
    }
    return null;
  }

  @Override
  public boolean onHanlderMessage(Message msg) {
    // Delegates, so messages from the host handler and from mFeedHandler are treated the same.
    return onFeedMessage(msg.what);
  }

  @Override
  public void refreshunreadfeed() {
    int count = QZoneFeedData.getInstance().getUnreadFeedCount();
    // With 3 unread the tab reads 与我相关(3); a count of 0 or below shows the plain label.
    mTabMine.setText(count > 0 ? "与我相关(" + count + ")" : "与我相关");
  }

  @Override
  public void onMenuRefresh() {
    // The refresh text stays up until 10001 arrives through mFeedHandler.
    isRefresh = true;
    showRefreshing();
    QZoneFeedData data = QZoneFeedData.getInstance();
    if (isMine()) {
      // Only the shown tab's list is requested, but the unread count is requested every time.
      data.updateGetMyFeedList(0);
    } else {
      data.updateGetFriendFeedList(0);
    }
    data.updateGetUnreadFeedCount();
  }

  @Override
  public void onDestroy() {
    // The slot is cleared only if it still holds this view's handler, so a newer list view that
    // registered since keeps getting replies.
    if (QZoneFeedData.getInstance().feedListViewHandler == mFeedHandler) {
      QZoneFeedData.getInstance().feedListViewHandler = null;
    }
  }

  @Override
  public void onOrientationChange(int w, int h) {
  }

  @Override
  public boolean onKeyDown(int keycode) {
    // Every key is left unhandled.
    return false;
  }
}
