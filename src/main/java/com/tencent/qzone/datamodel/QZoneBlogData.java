/*
 * Caches one user's blog titles, the open blog's details and per-blog comment lists, and builds
 * and parses the network requests that fill these caches. Getters return cached data at once and
 * queue a request through QZoneNetCMD when data is missing or for another user. createUrl turns
 * each request bundle into an encrypted UniPacket chosen by its QZ_requestTyPe number. Replies
 * come back through netDataRecieve or onRecieveData, which decode them, merge blog pages into
 * mBlogList through trimBlogList and addBlogList, store results through BlogListAccess and
 * BlogAccess, and notify observers. Blog list paging relies on a trailing marker entry with blogid
 * -1 and on mBlogListUpdate.
 */
package com.tencent.qzone.datamodel;

import android.os.Bundle;

import cannon.BlogComment;
import cannon.BlogInfo;
import cannon.BlogTitle;
import cannon.CommentReply;

import com.tencent.q1.jce.wup.UniAttribute;
import com.tencent.q1.jce.wup.UniPacket;
import com.tencent.q1.jutil.crypto.Cryptor;
import com.tencent.q1.taf.jce.JceInputStream;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qzone.QZoneContant;
import com.tencent.qzone.command.QZoneNetCMD;
import com.tencent.qzone.datamodel.DataFileAccess.BlogAccess;
import com.tencent.qzone.datamodel.DataFileAccess.BlogListAccess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * getInstance hands out one shared instance, so every caller that goes through it shares the
 * cached lists and paging flags below.
 */
public class QZoneBlogData extends QZoneBaseData
{
  private final String TAG = getClass().getSimpleName();
  private static final int BLOG_TITLE_DEFAULT_PAGE_SIZE = 20;
  private static final String BLOG_SERVER = "BlogServer";
  private final int PAGESIZE = 10;
  private final int BLOG_MAX_NUM = 3000;
  /**
   * Holds the shared instance; dataReset sets it back to null, so the next getInstance call builds
   * a fresh instance with empty caches.
   */
  static QZoneBlogData mThis = null;
  /**
   * Title list state for the getBlogTitleList path, tied to mCurUin; mPreBlogTitlelist holds the
   * locally stored first page that is shown while a network refresh is pending.
   */
  List<BlogTitle> mBlogTitlelist = null;
  /**
   * Merged blog list for mCurUin, handled as ordered by descending pubdate (newest first), which
   * is what trimBlogList and addBlogList assume.
   */
  List<BlogTitle> mBlogList = null;
  List<BlogTitle> mPreBlogTitlelist = null;
  /**
   * Entries read from local storage by getMoreBlogList that are held back, merged with the next
   * server page, and then cleared.
   */
  private List<BlogTitle> mRemainBlogList = null;
  /**
   * User whose lists are cached; getBlogList and getBlogTitleList drop the cached lists when asked
   * for a different uin.
   */
  long mCurUin = 0L;
  int mCurPage = 1;
  int mTotalNum = 0;
  int mPageSize = 20;
  BlogInfo mBlogInfo = null;
  /**
   * Page number of the last blog-list response. getMoreBlogList sets it to -1 after serving a page
   * from local storage, so the next server page is then computed from the list length.
   */
  private int mBlogListPage = -1;
  /**
   * True when the last merged batch ended with the blogid -1 marker, meaning more entries can
   * still be fetched.
   */
  private boolean mBlogListMore = false;
  /**
   * Set false when page 1 is requested and true when a response for page 1 or lower arrives; while
   * it is false, updateGetBlogList turns any later-page request into a page 1 request.
   */
  private boolean mBlogListUpdate = false;
  /**
   * Read when a comment list response arrives, so setFeedKey has to be called beforehand for the
   * feed comment count update to use the right key.
   */
  String mFeedKey;

  /**
   * Comment lists keyed by blog id, stored oldest first after the reversal in the comment
   * handlers; an entry is removed when a comment or reply is added, so readers see null until the
   * refetch returns.
   */
  HashMap<Integer, List<BlogComment>> mBlogCommentHashMap = new HashMap<Integer, List<BlogComment>>();

  /**
   * dataReset sets mThis to null here, but getInstance assigns mThis only after the constructor
   * returns, so the new instance still becomes the shared one.
   */
  public QZoneBlogData()
  {
    dataReset();
  }

  public void setFeedKey(String FeedKey)
  {
    this.mFeedKey = FeedKey;
  }

  /**
   * Creates the instance on the first call, and again after dataReset has cleared mThis.
   */
  public static QZoneBlogData getInstance()
  {
    if (mThis == null) {
      mThis = new QZoneBlogData();
    }
    return mThis;
  }

  @Override
  public void dataReset()
  {
    mThis = null;
  }

  /**
   * Drops the cached blog detail, title lists and comments; mBlogList, mRemainBlogList and the
   * paging flags are kept.
   */
  @Override
  public void clearDataCache()
  {
    this.mBlogInfo = null;
    this.mBlogTitlelist = null;
    this.mPreBlogTitlelist = null;
    this.mBlogCommentHashMap.clear();
  }

  /**
   * A null bundle is ignored. Otherwise the base handling runs first, and a failed title-list
   * request (type 301) also notifies observers with 3080.
   */
  @Override
  public void netError(Bundle bundle)
  {
    if (bundle == null)
      return;
    super.netError(bundle);
    int requestType = bundle.getInt("QZ_requestTyPe");
    switch (requestType)
    {
    default:
      break;
    case 301:
      notifyObserver(3080);
    }
  }

  /**
   * Restarts title paging for uin at page 1 and requests that page with the current mPageSize.
   */
  public void updateBlogTitleList(long uin)
  {
    this.mCurUin = uin;
    this.mCurPage = 1;
    updateGetBlogTitleList(uin, this.mPageSize, this.mCurPage, "", 0);
  }

  /**
   * Returns true without sending anything when uin is not the current user or no title list is
   * cached. Otherwise mCurPage is advanced even if nothing is sent. The next page is requested
   * only while mTotalNum exceeds the cached count, and the result is true only when that request
   * was made.
   */
  public boolean updateMoreBlogTitleList(long uin)
  {
    boolean flag = false;
    if ((this.mCurUin != uin) || (this.mBlogTitlelist == null))
    {
      flag = true;
      return flag;
    }
    this.mCurPage = (1 + this.mCurPage);
    if (this.mTotalNum > this.mBlogTitlelist.size())
    {
      updateGetBlogTitleList(this.mCurUin, this.mPageSize, this.mCurPage, "", 0);
      flag = true;
    }
    return flag;
  }

  /**
   * Packs a type-301 request; createUrl takes only uin and pn from it and sends a fixed page size
   * of 10, an empty category and sort 0.
   */
  public void updateGetBlogTitleList(long uin, int ps, int pn, String cat, int sort)
  {
    Bundle bundle = new Bundle();
    bundle.putInt("QZ_requestTyPe", 301);
    bundle.putLong("uin", uin);
    bundle.putInt("ps", ps);
    bundle.putInt("pn", pn);
    bundle.putString("cat", cat);
    bundle.putInt("sort", sort);
    new QZoneNetCMD(bundle, this).excute();
  }

  /**
   * A uin change resets paging and both title lists. Until a server list exists, each call returns
   * a copy of the locally stored first page (or null if there is none) and requests a refresh.
   * Once a server list exists, a copy of it is returned with no request. Copying keeps callers
   * from resizing the cached list.
   */
  public List<BlogTitle> getBlogTitleList(long uin)
  {
    if (this.mCurUin != uin)
    {
      this.mCurPage = 1;
      this.mCurUin = uin;
      this.mBlogTitlelist = null;
      this.mPreBlogTitlelist = null;
    }
    List<BlogTitle> retList = null;
    if (this.mBlogTitlelist == null)
    {
      if (this.mPreBlogTitlelist == null)
        this.mPreBlogTitlelist = BlogListAccess.getInstance().getData(uin, 0, this.mPageSize);
      if (this.mPreBlogTitlelist != null)
      {
        retList = new ArrayList<BlogTitle>();
        for (int i = 0; i < this.mPreBlogTitlelist.size(); i++)
          retList.add(this.mPreBlogTitlelist.get(i));
      }
      updateBlogTitleList(uin);
    }
    else {
      retList = new ArrayList<BlogTitle>();
      for (int i = 0; i < this.mBlogTitlelist.size(); i++)
        retList.add(this.mBlogTitlelist.get(i));
    }
    return retList;
  }

  /**
   * Returns 0 unless uin matches the current user and a title list is cached.
   */
  public int getBlogListTotalNum(long uin)
  {
    int totalNum = 0;
    if ((this.mCurUin == uin) && (this.mBlogTitlelist != null))
      totalNum = this.mTotalNum;
    return totalNum;
  }

  /**
   * Returns null when checkRequest rejects the bundle, when the type is not one of those handled
   * below, or when any step throws, because the exception is swallowed.
   */
  @Override
  public byte[] createUrl(Bundle bundle)
  {
    byte[] bs = null;
    try
    {
      if (!checkRequest(bundle))
        return bs;

      UniPacket request = new UniPacket();
      request.setEncodeName("utf8");
      // Every request carries the session uin and sid plus a fixed version outside the encrypted
      // part, and is addressed to the BlogServer servant.
      QZoneCheckData checkData = QZoneCheckData.getInstance();
      request.put("uin", Long.valueOf(checkData.getUin()));
      request.put("sid", checkData.getSid());
      request.put("version", Integer.valueOf("1091030"));
      request.setServantName("BlogServer");
      UniAttribute uniParameter = null;
      int requestType = bundle.getInt("QZ_requestTyPe");
      switch (requestType)
      {
      case 307:
        // Reply request: it carries the blog owner, the comment being replied to, the blog and the
        // reply text.
        request.setFuncName("addCommentReply");
        uniParameter = new UniAttribute();
        uniParameter.setEncodeName("utf8");
        uniParameter.put("ownerid", Long.valueOf(bundle.getLong("ownerid")));
        uniParameter.put("commentid", Integer.valueOf(bundle.getInt("commentid")));
        uniParameter.put("blogid", Integer.valueOf(bundle.getInt("blogid")));
        uniParameter.put("content", bundle.getString("content"));
        break;
      case 305:
        request.setFuncName("getCommentList");
        uniParameter = new UniAttribute();
        uniParameter.put("uin", Long.valueOf(bundle.getLong("uin")));
        uniParameter.put("blogid", Integer.valueOf(bundle.getInt("blogid")));
        // The comment list is always requested as page 1 with up to 100 entries, whatever ps and
        // pn the bundle holds.
        uniParameter.put("ps", Integer.valueOf(100));
        uniParameter.put("pn", Integer.valueOf(1));
        break;
      case 306:
        request.setFuncName("addComment");
        uniParameter = new UniAttribute();
        uniParameter.setEncodeName("utf8");
        uniParameter.put("ownerid", Long.valueOf(bundle.getLong("ownerid")));
        uniParameter.put("blogid", Integer.valueOf(bundle.getInt("blogid")));
        uniParameter.put("content", bundle.getString("content"));
        break;
      case 3161:
        // New post; the category and the signature and verified flags are fixed here, not taken
        // from the bundle.
        request.setFuncName("addBlogInfo");
        uniParameter = new UniAttribute();
        uniParameter.setEncodeName("utf8");
        long uin = bundle.getLong("uin");
        uniParameter.put("uin", Long.valueOf(uin));
        String title = bundle.getString("title");
        uniParameter.put("title", title);
        String content = bundle.getString("content");
        uniParameter.put("content", content);
        uniParameter.put("category", "个人日记");
        uniParameter.put("isShowSignature", Boolean.valueOf(false));
        uniParameter.put("isverified", Boolean.valueOf(true));
        break;
      case 3261:
        // Quotes blog blogid of fromUin for uin, with the same fixed category and flags as a new
        // post.
        request.setFuncName("quoteBlogById");
        uniParameter = new UniAttribute();
        uniParameter.setEncodeName("utf8");
        long quoteUin = bundle.getLong("uin");
        uniParameter.put("uin", Long.valueOf(quoteUin));
        long fromUin = bundle.getLong("fromUin");
        uniParameter.put("fromUin", Long.valueOf(fromUin));
        int blogId = bundle.getInt("blogid");
        uniParameter.put("blogid", Integer.valueOf(blogId));
        uniParameter.put("category", "个人日记");
        uniParameter.put("isShowSignature", Boolean.valueOf(false));
        uniParameter.put("isverified", Boolean.valueOf(true));
        break;
      case 302:
        request.setFuncName("getBlogInfo");
        uniParameter = new UniAttribute();
        uniParameter.setEncodeName("utf8");
        uniParameter.put("uin", Long.valueOf(bundle.getLong("uin")));
        uniParameter.put("blogid", Integer.valueOf(bundle.getInt("blogid")));
        break;
      case 301:
        request.setFuncName("getBlogTitleList");
        uniParameter = new UniAttribute();
        uniParameter.setEncodeName("utf8");
        uniParameter.put("uin", Long.valueOf(bundle.getLong("uin")));
        uniParameter.put("pn", Integer.valueOf(bundle.getInt("pn")));
        // Page size is fixed at 10, the same size the response handlers use to count pages; only
        // uin and pn come from the bundle.
        uniParameter.put("ps", Integer.valueOf(10));
        uniParameter.put("cat", "");
        uniParameter.put("sort", Integer.valueOf(0));
        break;
      }
      // Types not handled above leave uniParameter null, and no bytes are produced.
      if (uniParameter == null)
        return bs;

      // The parameters are encoded, encrypted with QZ_TEAKEY and stored under "cannon";
      // netDataRecieve reverses this with the same key.
      Cryptor cryptor = new Cryptor();
      byte[] plainBytes = uniParameter.encode();
      byte[] encryptedBytes = cryptor.encrypt(plainBytes, QZoneContant.QZ_TEAKEY);
      request.put("cannon", encryptedBytes);
      bs = request.encode();
    }
    catch (Exception e)
    {
    }
    return bs;
  }

  /**
   * Handles replies that arrive as service messages, dispatched on serviceCmd, with bundle holding
   * the request parameters (uin, pn, blogid, ownerid). It follows netDataRecieve but decodes each
   * item from raw Jce bytes in extraData.
   */
  @Override
  public void onRecieveData(Bundle bundle, FromServiceMsg msg)
  {
    if (bundle == null)
      return;
    String cmd = msg.serviceCmd;
    msg.isSuccess();
    Bundle data = msg.extraData;
    if ("QzoneService.FSgetBlogTitleList".equals(cmd))
    {
      int resultCode = msg.resultCode;
      // Only resultCode 1000 is processed; any other result for the title list is dropped without
      // notifying.
      if (resultCode == 1000)
      {
        int total = data.getInt("total");
        List<BlogTitle> blogList1 = new ArrayList<BlogTitle>();
        ArrayList<byte[]> blogBytesList = (ArrayList)data.getSerializable("blogBytesList");
        if (blogBytesList != null)
        {
          for (int i = 0; i < blogBytesList.size(); i++)
          {
            // Each list item is a separately Jce-encoded BlogTitle.
            JceInputStream jis = new JceInputStream(blogBytesList.get(i));
            BlogTitle blogTitle = new BlogTitle();
            blogTitle.readFrom(jis);
            blogList1.add(blogTitle);
          }
        }
        // trimBlogList drops entries the cache already covers and returns null when the page adds
        // nothing new.
        List<BlogTitle> blogList = trimBlogList(blogList1, this.mBlogList, bundle.getLong("uin"));
        this.mBlogListPage = bundle.getInt("pn");
        if (bundle.getInt("pn") <= 1)
          this.mBlogListUpdate = true;
        if ((blogList != null) && (blogList.size() > 0))
        {
          int totalpageNum;
          // Pages hold 10 entries. A total of 25 gives 25/10 + 1 = 3 pages, so the responses for
          // pages 1 and 2 get a marker.
          if ((total % 10) == 0)
            totalpageNum = total / 10;
          else
            totalpageNum = (total / 10 + 1);
          if (bundle.getInt("pn") < totalpageNum)
          {
            // marker entry: more pages are available on the server
            BlogTitle blogTitle = new BlogTitle();
            blogTitle.blogid = -1;
            blogTitle.pubdate = blogList.get(blogList.size() - 1).pubdate - 1;
            blogList.add(blogTitle);
          }
          // Entries held back by getMoreBlogList are merged with this page first. The result is
          // then merged into mBlogList and saved under uin.
          blogList = addBlogList(this.mRemainBlogList, blogList);
          this.mRemainBlogList = null;
          this.mBlogList = addBlogList(blogList, this.mBlogList);
          BlogListAccess.getInstance().saveData(blogList, bundle.getLong("uin"));
        }
        else if ((blogList1 != null) && (blogList1.size() > 0) && (this.mBlogList != null) && (this.mBlogList.size() > 0)
            && (blogList1.get(0).pubdate != this.mBlogList.get(0).pubdate))
        {
          // The page was fully covered by the cache but starts at a different pubdate than the
          // cache, so the page after mBlogListPage is requested.
          updateGetBlogList(bundle.getLong("uin"), 1 + this.mBlogListPage);
        }
        // Observers are notified for every response with resultCode 1000, including ones that
        // added nothing.
        notifyObserver(3062);
      }
    }
    else if ("QzoneService.FSgetBlogInfo".equals(cmd))
    {
      int resultCode = msg.resultCode;
      if (resultCode == 1000)
      {
        // Unlike netDataRecieve, this branch notifies observers with 302 right away, even when a
        // comment fetch was started.
        byte[] blogBytes = data.getByteArray("blogBytes");
        JceInputStream jceBlog = new JceInputStream(blogBytes);
        this.mBlogInfo = new BlogInfo();
        this.mBlogInfo.readFrom(jceBlog);
        if (this.mBlogInfo != null)
        {
          if (this.mBlogInfo.comment > 0)
          {
            updateGetCommentList(this.mBlogInfo.uin, this.mBlogInfo.blogid);
          }
          else {
            BlogAccess.getInstance().saveData(this.mBlogInfo);
          }
          if (this.mBlogInfo.read < 1)
            this.mBlogInfo.read = 1;
          notifyObserver(302);
        }
        else
        {
          notifyTostaError(-10006, "该条内容不存在");
        }
      }
      else
      {
        // Fail codes -4 and -100 show the fixed not-found message; all other codes go to
        // showResponseMsg.
        int ret = msg.getBusinessFailCode();
        if ((ret != -4) && (ret != -100))
        {
          showResponseMsg(ret);
        }
        else {
          notifyTostaError(-10006, "该条内容不存在");
        }
      }
    }
    else if ("QzoneService.FSgetCommentList".equals(cmd))
    {
      int resultCode = msg.resultCode;
      // A negative total means the list is ignored.
      if ((resultCode == 1000) && (data.getInt("total") >= 0))
      {
        List<BlogComment> commentlist = new ArrayList<BlogComment>();
        ArrayList<byte[]> commentBytesList = (ArrayList)data.getSerializable("commentBytesList");
        if (commentBytesList != null)
        {
          for (int i = 0; i < commentBytesList.size(); i++)
          {
            JceInputStream jis = new JceInputStream(commentBytesList.get(i));
            BlogComment blogComment = new BlogComment();
            blogComment.readFrom(jis);
            commentlist.add(blogComment);
          }
        }
        if (commentlist != null)
        {
          if (this.mBlogInfo != null)
          {
            // The blog's comment count is reset to the number of comments actually received.
            this.mBlogInfo.comment = commentlist.size();
            if (this.mBlogInfo.read < 1)
              this.mBlogInfo.read = 1;
          }
          int size = commentlist.size();
          List<BlogComment> tmpList;
          // keep comments ordered oldest first
          if ((size > 1) && (commentlist.get(size - 1).pubdate < commentlist.get(0).pubdate))
          {
            tmpList = new ArrayList<BlogComment>();
            while (size > 0)
            {
              tmpList.add(commentlist.get(size - 1));
              size--;
            }
          } else {
            tmpList = commentlist;
          }
          // The blog is saved only after its comment count is updated, so the stored copy matches
          // the list.
          BlogAccess.getInstance().saveData(this.mBlogInfo);
          // Cached under the blogid from the request, not under any value taken from the comments
          // themselves.
          this.mBlogCommentHashMap.put(Integer.valueOf(bundle.getInt("blogid")), tmpList);
          notifyObserver(302);
          notifyObserver(3032);
        }
      }
    }
    // This chain is separate from the one above; the command strings differ, so at most one branch
    // across both chains runs.
    if ("QzoneService.FSaddComment".equals(cmd))
    {
      int resultCode = msg.resultCode;
      if (resultCode == 1000)
      {
        notifyUI(3001);
        // Marks feed data invalid, then refetches the comment list using ownerid as the uin.
        QZoneFeedData.getInstance().setFeedDataInvalidDate(true);
        this.mBlogCommentHashMap.remove(Integer.valueOf(bundle.getInt("blogid")));
        updateGetCommentList(bundle.getLong("ownerid"), bundle.getInt("blogid"));
      }
      else {
        int ret = msg.getBusinessFailCode();
        showResponseMsg(ret);
      }
    }
    else if ("QzoneService.FSaddCommentReply".equals(cmd))
    {
      int resultCode = msg.resultCode;
      if (resultCode == 1000)
      {
        // Same flow as an added comment, with 3003 as the UI code.
        notifyUI(3003);
        QZoneFeedData.getInstance().setFeedDataInvalidDate(true);
        this.mBlogCommentHashMap.remove(Integer.valueOf(bundle.getInt("blogid")));
        updateGetCommentList(bundle.getLong("ownerid"), bundle.getInt("blogid"));
      }
      else {
        int ret = msg.getBusinessFailCode();
        showResponseMsg(ret);
      }
    }
  }

  /**
   * Decodes the UniPacket reply, checks iRet, decrypts the "cannon" payload with QZ_TEAKEY and
   * dispatches on the request type stored in bundle. With a null bundle the reply is decoded and
   * then ignored. Any exception during decoding or handling is caught and dropped, so no observer
   * hears of that failure.
   */
  @Override
  public void netDataRecieve(Bundle bundle, byte[] data, int length)
  {
    try {
      UniPacket response = new UniPacket();
      response.setEncodeName("utf8");
      response.decode(data);

      if (bundle != null)
      {
        int iRet = ((Integer)response.get("iRet")).intValue();
        // When checkIRet returns false, nothing more happens here.
        if (super.checkIRet(iRet))
        {
          UniAttribute uniParameter = new UniAttribute();
          uniParameter.setEncodeName("utf8");

          Cryptor cryptor = new Cryptor();
          byte[] encryptedBytes = (byte[])response.get("cannon");
          byte[] plainBytes = cryptor.decrypt(encryptedBytes, QZoneContant.QZ_TEAKEY);

          uniParameter.decode(plainBytes);
          int requestType = bundle.getInt("QZ_requestTyPe");
          // A ret of zero or more is success; negative values go to the error cases after the
          // switch.
          int ret = ((Integer)uniParameter.get("ret")).intValue();
          if (ret >= 0) {

            switch (requestType) {
            default:
              break;
            case 301:
            {
              int total = ((Integer)uniParameter.get("total")).intValue();
              List<BlogTitle> blogList1 = (List)uniParameter.get("titlelist");
              // The page merge is the same as in the FSgetBlogTitleList branch of onRecieveData. A
              // null result from trimBlogList leads to the else-if below, which may request the
              // following page.
              List<BlogTitle> blogList = trimBlogList(blogList1, this.mBlogList, bundle.getLong("uin"));

              this.mBlogListPage = bundle.getInt("pn");
              if (bundle.getInt("pn") <= 1) {
                this.mBlogListUpdate = true;
              }
              if ((blogList != null) && (blogList.size() > 0))
              {
                int totalpageNum = 0;
                if (total % 10 == 0)
                  totalpageNum = total / 10;
                else {
                  totalpageNum = (total / 10 + 1);
                }
                int pageNum = bundle.getInt("pn");
                // Example: a total of 20 gives exactly 2 pages, so page 2 gets no marker and
                // addBlogList then sets mBlogListMore to false.
                if (pageNum < totalpageNum)
                {
                  // marker entry: more pages are available on the server
                  BlogTitle blogTitle = new BlogTitle();
                  blogTitle.blogid = -1;
                  // The marker's pubdate is 1 below the last real entry, so it stays last in the
                  // descending order the merges rely on.
                  int lastPubdate = blogList.get(blogList.size() - 1).pubdate;
                  blogTitle.pubdate = lastPubdate - 1;
                  blogList.add(blogTitle);
                }

                blogList = addBlogList(this.mRemainBlogList, blogList);
                this.mRemainBlogList = null;

                this.mBlogList = addBlogList(blogList, this.mBlogList);

                long uin = bundle.getLong("uin");
                BlogListAccess.getInstance().saveData(blogList, uin);
              }
              else if ((blogList1 != null) && (blogList1.size() > 0) && (this.mBlogList != null) && (this.mBlogList.size() > 0)
                  && (blogList1.get(0).pubdate != this.mBlogList.get(0).pubdate))
              {
                long uin = bundle.getLong("uin");
                updateGetBlogList(uin, 1 + this.mBlogListPage);
              }

              notifyObserver(3062);
              break;
            }
            case 302:
              // For a blog with comments, saving and the 302 notification wait for the comment
              // list reply, which saves the blog and notifies 302 itself.
              this.mBlogInfo = ((BlogInfo)uniParameter.get("blog"));
              if (this.mBlogInfo != null)
              {
                if (this.mBlogInfo.comment > 0)
                {
                  updateGetCommentList(this.mBlogInfo.uin, this.mBlogInfo.blogid);
                }
                else {
                  BlogAccess.getInstance().saveData(this.mBlogInfo);
                  notifyObserver(302);
                }

                // Read count is floored at 1; when there are no comments this happens after the
                // blog was saved and observers were notified.
                if (this.mBlogInfo.read < 1)
                  this.mBlogInfo.read = 1;
              }
              else
              {
                notifyTostaError(-10006, "该条内容不存在");
              }
              break;
            case 305:
            {
              int commentTotal = ((Integer)uniParameter.get("total")).intValue();
              if (commentTotal >= 0)
              {
                // Pushes the server total to the feed entry named by mFeedKey before the list
                // itself is processed.
                QZoneFeedData.getInstance().modifyFeedCommentNum(this.mFeedKey, commentTotal);
                List<BlogComment> commentList = (List)uniParameter.get("commentlist");
                if (commentList != null)
                {
                  if (this.mBlogInfo != null)
                  {
                    this.mBlogInfo.comment = commentList.size();
                    if (this.mBlogInfo.read < 1) {
                      this.mBlogInfo.read = 1;
                    }
                  }
                  int size = commentList.size();
                  List<BlogComment> tmpList;
                  // keep comments ordered oldest first
                  if ((size > 1) && (commentList.get(size - 1).pubdate < commentList.get(0).pubdate))
                  {
                    tmpList = new ArrayList<BlogComment>();
                    while (size > 0) {
                      tmpList.add(commentList.get(size - 1));
                      size--;
                    }
                  }
                  else
                  {
                    tmpList = commentList;
                  }

                  BlogAccess.getInstance().saveData(this.mBlogInfo);

                  this.mBlogCommentHashMap.put(Integer.valueOf(bundle.getInt("blogid")), tmpList);
                }
                // Observers are notified even when the list is null, as long as the total is not
                // negative.
                notifyObserver(302);

                notifyObserver(3032);
              }
              break;
            }
            case 307:
              notifyUI(3003);
              QZoneFeedData.getInstance().setFeedDataInvalidDate(true);
              // Removing the cached list before the refetch means getCommentList returns null
              // until the new list arrives.
              this.mBlogCommentHashMap.remove(Integer.valueOf(bundle.getInt("blogid")));
              updateGetCommentList(bundle.getLong("ownerid"), bundle.getInt("blogid"));
              break;
            case 306:
              notifyUI(3001);
              QZoneFeedData.getInstance().setFeedDataInvalidDate(true);
              this.mBlogCommentHashMap.remove(Integer.valueOf(bundle.getInt("blogid")));
              updateGetCommentList(bundle.getLong("ownerid"), bundle.getInt("blogid"));
              break;
            case 3161:
              // A new post or a quote only reports success to the UI; no cached list is updated.
              notifyUI(3011);
              break;
            case 3261:
              notifyUI(3021);
              break;
            }
          }
          else if ((requestType == 302) && (ret == -4)) {
            // A missing blog (-4 or -100) on a detail request gets the fixed not-found message
            // instead of the generic one.
            notifyTostaError(-10006, "该条内容不存在");
          } else if ((requestType == 302) && (ret == -100)) {
            notifyTostaError(-10006, "该条内容不存在");
          }
          else if ((requestType != 306) && (requestType != 307))
          {
            // Other failures go to showResponseMsg, while failed comments and replies (306, 307)
            // get code 201 with a fixed message.
            showResponseMsg(ret);
          }
          else
          {
            notifyTostaError(201, "评论发表不成功,有可能该日志已经被删除!");
          }
        }
      }
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Clears mBlogInfo first, so getBlogInfo keeps requesting and falling back to BlogAccess until
   * the reply sets it.
   */
  public void updateGetBlogInfo(long uin, int blogId)
  {
    this.mBlogInfo = null;
    Bundle bundle = new Bundle();
    bundle.putInt("QZ_requestTyPe", 302);
    bundle.putLong("uin", uin);
    bundle.putInt("blogid", blogId);
    new QZoneNetCMD(bundle, this).excute();
  }

  /**
   * Queues type 303 with the same uin and blogid keys as a detail request; updateGetBlogUbbSrcInfo
   * does the same with type 304.
   */
  public void updateGetBlogSrcInfo(long uin, int blogId)
  {
    Bundle bundle = new Bundle();
    bundle.putInt("QZ_requestTyPe", 303);
    bundle.putLong("uin", uin);
    bundle.putInt("blogid", blogId);
    new QZoneNetCMD(bundle, this).excute();
  }

  public void updateGetBlogUbbSrcInfo(long uin, int blogId)
  {
    Bundle bundle = new Bundle();
    bundle.putInt("QZ_requestTyPe", 304);
    bundle.putLong("uin", uin);
    bundle.putInt("blogid", blogId);
    new QZoneNetCMD(bundle, this).excute();
  }

  /**
   * Defaults to page 1 with 10 per page; these values stay in the bundle, because createUrl sends
   * its own fixed paging for this type.
   */
  public void updateGetCommentList(long uin, int blogId)
  {
    updateGetCommentList(uin, blogId, 10, 1);
  }

  public void updateGetCommentList(long uin, int blogId, int ps, int pn)
  {
    Bundle bundle = new Bundle();
    bundle.putInt("QZ_requestTyPe", 305);
    bundle.putLong("uin", uin);
    bundle.putInt("blogid", blogId);
    bundle.putInt("ps", ps);
    bundle.putInt("pn", pn);
    new QZoneNetCMD(bundle, this).excute();
  }

  /**
   * The reply handlers read ownerid and blogid back from this bundle to refetch the comment list.
   */
  public void updateAddComment(long ownerid, int blogid, String content)
  {
    Bundle bundle = new Bundle();
    bundle.putInt("QZ_requestTyPe", 306);
    bundle.putLong("ownerid", ownerid);
    bundle.putInt("blogid", blogid);
    bundle.putString("content", content);
    new QZoneNetCMD(bundle, this).excute();
  }

  public void updateAddCommentReply(long ownerid, int commentId, int blogId, String content)
  {
    Bundle bundle = new Bundle();
    bundle.putInt("QZ_requestTyPe", 307);
    bundle.putLong("ownerid", ownerid);
    bundle.putInt("commentid", commentId);
    bundle.putInt("blogid", blogId);
    bundle.putString("content", content);
    new QZoneNetCMD(bundle, this).excute();
  }

  public void updateAddBlogInfo(String category, String title, String content, boolean isShowSignature)
  {
    Bundle bundle = new Bundle();
    bundle.putInt("QZ_requestTyPe", 308);
    bundle.putString("category", category);
    bundle.putString("title", title);
    bundle.putString("content", content);
    bundle.putBoolean("isShowSignature", isShowSignature);
    new QZoneNetCMD(bundle, this).excute();
  }

  /**
   * Clears mBlogInfo before queuing, so the next getBlogInfo call requests fresh details.
   */
  public void updateDelBlogInfo(int blogId)
  {
    this.mBlogInfo = null;
    Bundle bundle = new Bundle();
    bundle.putInt("QZ_requestTyPe", 309);
    bundle.putInt("blogid", blogId);
    new QZoneNetCMD(bundle, this).excute();
  }

  public void updateModifyBlogInfo(String category, String title, String content, int blogid)
  {
    Bundle bundle = new Bundle();
    bundle.putInt("QZ_requestTyPe", 310);
    bundle.putString("category", category);
    bundle.putString("title", title);
    bundle.putString("content", content);
    bundle.putInt("blogid", blogid);
    new QZoneNetCMD(bundle, this).excute();
  }

  public void updateGetCategoryList(long uin)
  {
    Bundle bundle = new Bundle();
    bundle.putInt("QZ_requestTyPe", 311);
    bundle.putLong("uin", uin);
    new QZoneNetCMD(bundle, this).excute();
  }

  public void updateQuoteBlogById(long fromUin, int blogId, String category)
  {
    Bundle bundle = new Bundle();
    bundle.putInt("QZ_requestTyPe", 312);
    bundle.putLong("fromUin", fromUin);
    bundle.putInt("blogid", blogId);
    bundle.putString("category", category);
    new QZoneNetCMD(bundle, this).excute();
  }

  /**
   * The overload raises page 0 to 1, so this always starts a fresh list load.
   */
  public void updateGetBlogList(long uin)
  {
    updateGetBlogList(uin, 0);
  }

  /**
   * Raises pageNum to at least 1. A page 1 request clears mBlogListUpdate and mRemainBlogList. A
   * later page is downgraded to 1 while mBlogListUpdate is false, so no later page is requested
   * before page 1 has answered since the last reset. Page size is fixed at 10.
   */
  public void updateGetBlogList(long uin, int pageNum)
  {
    int firstPage = 1;
    if (pageNum <= firstPage)
      pageNum = firstPage;

    if (pageNum == firstPage)
    {
      this.mBlogListUpdate = false;
      this.mRemainBlogList = null;
    }
    else if (!this.mBlogListUpdate)
    {
      pageNum = firstPage;
    }

    Bundle bundle = new Bundle();
    bundle.putLong("uin", uin);
    bundle.putInt("ps", 10);
    bundle.putInt("pn", pageNum);
    bundle.putInt("QZ_requestTyPe", 301);
    new QZoneNetCMD(bundle, this).excute();
  }

  /**
   * Returns null for a uin of 0 or below. A uin change drops mBlogList. With no list, the locally
   * stored entries are merged in and page 1 is requested. The returned copy holds at most 3000
   * entries, and reaching that cap clears mBlogListMore so no more pages are offered.
   */
  public List<BlogTitle> getBlogList(long uin)
  {
    List<BlogTitle> blogList = null;
    if (uin <= 0)
      return null;
    if (this.mCurUin != uin) {
      this.mCurUin = uin;
      this.mBlogList = null;
    }
    if (this.mBlogList == null) {
      // Passes Integer.MAX_VALUE in the position where getMoreBlogList passes a pubdate bound, and
      // asks for up to 10 entries.
      List<BlogTitle> bloglist = BlogListAccess.getInstance().getData(uin, 2147483647, 10);
      if ((bloglist != null) && (bloglist.size() > 0)) {
        this.mBlogList = addBlogList(bloglist, this.mBlogList);
      }
      updateGetBlogList(uin, 0);
    }

    if (this.mBlogList != null) {
      blogList = new ArrayList<BlogTitle>();
      for (int i = 0; (i < this.mBlogList.size()) && (i < 3000); i++) {
        blogList.add(this.mBlogList.get(i));
      }
    }
    if ((blogList != null) && (blogList.size() >= 3000)) { this.mBlogListMore = false; }

    return blogList;
  }

  /**
   * Reports whether the last batch merged by addBlogList ended with the marker, unless getBlogList
   * has since hit its 3000-entry cap.
   */
  public boolean haveMoreBlog()
  {
    return this.mBlogListMore;
  }

  /**
   * Extends mBlogList by one batch of older entries, using local storage first. Returns false with
   * no action when nothing is cached or haveMoreBlog is false. Otherwise it returns true when a
   * full local batch was merged or a server request was sent, and false when a short local batch
   * without a marker was merged.
   */
  public boolean getMoreBlogList(long uin)
  {
    boolean flag = false;
    if ((this.mBlogList != null) && (this.mBlogList.size() != 0)) {
      if (!haveMoreBlog())
        return flag;

      // Reads up to 10 stored entries older than the oldest cached one, by passing that entry's
      // pubdate minus 1.
      List<BlogTitle> bloglist = BlogListAccess.getInstance().getData(uin, this.mBlogList.get(-1 + this.mBlogList.size()).pubdate - 1, 10);

      // A full local batch of 10 is merged straight in, and mBlogListPage becomes -1 so a later
      // server request computes its page from the list length.
      if (bloglist.size() >= 10) {
        this.mBlogList = addBlogList(bloglist, this.mBlogList);
        this.mBlogListPage = -1;
        notifyUI(3062);
        flag = true;
        return flag;
      }

      // No stored entries, or a batch ending with the marker, means the server has to supply the
      // rest.
      if ((bloglist.size() <= 0) || (bloglist.get(-1 + bloglist.size()).blogid == -1)) {
        int curNum = this.mBlogList.size();
        // Leading markers are removed; what is left is parked in mRemainBlogList and counted
        // toward the page number.
        while ((bloglist.size() > 0) && (bloglist.get(0).blogid == -1)) {
          bloglist.remove(0);
        }
        if (bloglist.size() > 0) {
          this.mRemainBlogList = bloglist;
          curNum = this.mBlogList.size() + this.mRemainBlogList.size();
        }

        if (this.mBlogListPage > 0)
          updateGetBlogList(uin, 1 + this.mBlogListPage);
        else {
          // Example with no known page: 23 cached plus 4 parked entries gives 27/10 + 1 = page 3.
          updateGetBlogList(uin, curNum / 10 + 1);
        }
        flag = true;
      }
      else
      {
        // 1 to 9 stored entries without a trailing marker are merged locally, and no request is
        // sent.
        this.mBlogList = addBlogList(bloglist, this.mBlogList);
        this.mBlogListPage = -1;
        notifyUI(3062);
        flag = false;
      }
      return flag;
    }
    return flag;
  }

  /**
   * Compares a new page (list1) with the cache (list2) by pubdate, both newest first, and returns
   * the part of list1 worth merging. Example with a cache spanning 100 to 50: a page spanning 90
   * to 60 lies inside it, so it gives null and also requests page 1 again because 90 is below 100.
   * A page spanning 120 to 70 is returned whole, and one spanning 60 to 40 keeps only entries
   * below 50. An empty cache returns list1 as it is.
   */
  private List<BlogTitle> trimBlogList(List<BlogTitle> list1, List<BlogTitle> list2, long uin)
  {
    if ((list1 == null) || (list1.size() == 0))
      return null;
    if ((list2 == null) || (list2.size() == 0)) {
      return list1;
    }
    List<BlogTitle> retList = new ArrayList<BlogTitle>();
    int firstTime1 = list1.get(0).pubdate;
    int lastTime1 = list1.get(list1.size() - 1).pubdate;
    int firstTime2 = list2.get(0).pubdate;
    int lastTime2 = list2.get(list2.size() - 1).pubdate;
    if ((firstTime1 <= firstTime2) && (lastTime1 >= lastTime2)) {
      if (firstTime1 < firstTime2) {
        updateGetBlogList(uin, 0);
      }
      return null;
    }

    if (lastTime1 >= lastTime2) {
      return list1;
    }

    for (int i = 0; i < list1.size(); i++) {
      if (list1.get(i).pubdate < lastTime2) {
        retList.add(list1.get(i));
      }
    }

    return retList;
  }

  /**
   * Merges a batch (list1) into a list (list2), both newest first, and sets mBlogListMore from
   * whether list1 ends with the blogid -1 marker; the marker itself is never copied. An empty
   * list1 returns list2 untouched and leaves the flag unchanged, and an empty list2 yields a copy
   * of list1.
   */
  private List<BlogTitle> addBlogList(List<BlogTitle> list1, List<BlogTitle> list2)
  {
    if ((list1 == null) || (list1.size() == 0))
      return list2;
    if (list1.get(-1 + list1.size()).blogid == -1)
      this.mBlogListMore = true;
    else
      this.mBlogListMore = false;
    if ((list1 == null) || (list1.size() == 0))
      return list2;
    if ((list2 == null) || (list2.size() == 0))
    {
      List<BlogTitle> retList = new ArrayList<BlogTitle>();
      int size = list1.size();
      if (this.mBlogListMore) {
        size--;
      }
      for (int i = 0; i < size; i++) {
        retList.add(list1.get(i));
      }
      return retList;
    }

    int fristTime = list1.get(0).pubdate;
    int lastTime = list1.get(-1 + list1.size()).pubdate;

    // list1 is entirely newer than list2's newest entry, so the result is list1 alone and list2's
    // entries are not carried over.
    if (lastTime > list2.get(0).pubdate) {
      List<BlogTitle> retList = new ArrayList<BlogTitle>();
      for (int i = 0; (i < list1.size()) && (list1.get(i).blogid != -1); i++) {
        retList.add(list1.get(i));
      }
      return retList;
    }
    // list1 is entirely older than list2's oldest entry, so it is appended to list2 in place and
    // list2 itself is returned.
    if (fristTime < list2.get(-1 + list2.size()).pubdate)
    {
      for (int i = 0; (i < list1.size()) && (list1.get(i).blogid != -1); i++) {
        list2.add(list1.get(i));
      }
      return list2;
    }

    // For overlapping lists, list2 entries newer than list1's newest or older than its oldest are
    // kept. Example: list2 100, 90, 80 with list1 85, 75 gives 100, 90, 85, 75.
    List<BlogTitle> retList = new ArrayList<BlogTitle>();
    for (int i = 0; i < list2.size(); i++) {
      if (list2.get(i).pubdate > fristTime) {
        retList.add(list2.get(i));
      }
      else if (list2.get(i).pubdate < lastTime) {
        retList.add(list2.get(i));
      }
      else {
        // skip the overlapping entries of list2 and insert list1 in their place
        for (; (i < list2.size()) && (list2.get(i).pubdate <= fristTime) && (list2.get(i).pubdate >= lastTime); i++) {
        }
        for (int j = 0; (j < list1.size()) && (list1.get(j).blogid != -1); j++) {
          retList.add(list1.get(j));
        }
      }
    }
    return retList;
  }

  /**
   * Looks up by blogId alone, with uin playing no part; the cached list itself is returned, not a
   * copy.
   */
  public List<BlogComment> getCommentList(long uin, int blogId)
  {
    return this.mBlogCommentHashMap.get(Integer.valueOf(blogId));
  }

  /**
   * Returns mBlogInfo only when it belongs to blogId. Otherwise it requests fresh details, which
   * clears mBlogInfo, and returns whatever BlogAccess has stored in the meantime.
   */
  public BlogInfo getBlogInfo(long uin, int blogId)
  {
    BlogInfo tmpBlogInfo = null;
    if ((this.mBlogInfo == null) || (this.mBlogInfo.blogid != blogId)) {
      updateGetBlogInfo(uin, blogId);

      tmpBlogInfo = BlogAccess.getInstance().getData(blogId, uin);
    }
    else
    {
      tmpBlogInfo = this.mBlogInfo;
    }
    return tmpBlogInfo;
  }

  /**
   * Returns the reply list of the comment whose id is cmtId from the cached comments, or null when
   * the blog's comments are not cached or no comment matches.
   */
  public List<CommentReply> getCommentReply(long uin, int blogId, int cmtId)
  {
    List<BlogComment> blogCmt = getCommentList(uin, blogId);
    List<CommentReply> comReply = null;
    if (blogCmt != null) {
      for (int i = 0; i < blogCmt.size(); i++) {
        if (blogCmt.get(i).cmtid == cmtId) {
          comReply = blogCmt.get(i).replylist;
          break;
        }
      }
      return comReply;
    }

    return null;
  }

  /**
   * Two bundles match when they share the request type and the fields that type depends on: uin
   * and blogid for 302 and 305; owner, blog and text for 306; the same plus commentid for 307; uin
   * and pn for 301. Other types match on type alone. For example, two 301 bundles with the same
   * uin and pn but different ps count as equal.
   */
  @Override
  public boolean compareRquestBundle(Bundle b1, Bundle b2)
  {
    if ((b1 == null) || (b2 == null))
      return false;
    int requestType = b1.getInt("QZ_requestTyPe");
    if (requestType != b2.getInt("QZ_requestTyPe"))
      return false;
    switch (requestType) {
    case 302:
      if (b1.getLong("uin") != b2.getLong("uin"))
        return false;
      if (b1.getInt("blogid") != b2.getInt("blogid"))
        return false;
      break;

    case 305:
      if (b1.getLong("uin") != b2.getLong("uin"))
        return false;
      if (b1.getInt("blogid") != b2.getInt("blogid"))
        return false;
      break;

    case 306:
      if (b1.getLong("ownerid") != b2.getLong("ownerid"))
        return false;
      if (b1.getInt("blogid") != b2.getInt("blogid"))
        return false;
      if (!compareStr(b1.getString("content"), b2.getString("content")))
        return false;
      break;

    case 307:
      if (b1.getLong("ownerid") != b2.getLong("ownerid"))
        return false;
      if (b1.getInt("commentid") != b2.getInt("commentid"))
        return false;
      if (b1.getInt("blogid") != b2.getInt("blogid"))
        return false;
      if (!compareStr(b1.getString("content"), b2.getString("content")))
        return false;
      break;

    case 301:
      if (b1.getLong("uin") != b2.getLong("uin"))
        return false;
      if (b1.getInt("pn") != b2.getInt("pn"))
        return false;
      break;

    default:
      break;
    }
    return true;
  }

  /**
   * Queues request type 3161; its reply only triggers notifyUI(3011).
   */
  public void addBlogInfo(long uin, String title, String content)
  {
    Bundle bundle = new Bundle();
    bundle.putInt("QZ_requestTyPe", 3161);
    bundle.putLong("uin", uin);
    bundle.putString("title", title);
    bundle.putString("content", content);
    new QZoneNetCMD(bundle, this).excute();
  }

  /**
   * Queues request type 3261 to quote blogid of fromUin for uin; its reply only triggers
   * notifyUI(3021).
   */
  public void quoteBlog(long uin, long fromUin, int blogId)
  {
    Bundle bundle = new Bundle();
    bundle.putInt("QZ_requestTyPe", 3261);
    bundle.putLong("uin", uin);
    bundle.putLong("fromUin", fromUin);
    bundle.putInt("blogid", blogId);
    new QZoneNetCMD(bundle, this).excute();
  }
}
