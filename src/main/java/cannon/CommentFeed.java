/*
 * Holds one comment record of thirteen fields, including an array of CommentReply, and converts it
 * to and from the JCE tagged binary form by extending JceStruct. writeTo emits each field under
 * tags 1 to 13 and readFrom reads them back under the same numbers, so changing a tag on one side
 * means changing it on the other. On read, tags 1 to 7 are required and 8 to 13 are optional. A
 * static prototype array, shared by every instance, tells the stream which element type to decode
 * for tag 8.
 */
package cannon;

import com.tencent.q1.taf.jce.JceDisplayer;
import com.tencent.q1.taf.jce.JceInputStream;
import com.tencent.q1.taf.jce.JceOutputStream;
import com.tencent.q1.taf.jce.JceStruct;
import com.tencent.q1.taf.jce.JceUtil;

public final class CommentFeed extends JceStruct
{
	public byte type=(byte)0;
	public long uin=0l;
	public int blogid=0;
	public int cmtid=0;
	public String title="";
	public String comment="";
	public int pubdate=0;
	public CommentReply replylist[];
	public long cmtuin=0l;
	public String cmtnick="";
	public int replynum=0;
	public int replistsize=0;
	public String cmtimg="";
	/**
	 * Each setter call writes back the value the field already holds, so the object keeps its
	 * declared defaults and replylist stays null until it is set or read.
	 */
	public CommentFeed()
	{
		setType(type);
		setUin(uin);
		setBlogid(blogid);
		setCmtid(cmtid);
		setTitle(title);
		setComment(comment);
		setPubdate(pubdate);
		setReplylist(replylist);
		setCmtuin(cmtuin);
		setCmtnick(cmtnick);
		setReplynum(replynum);
		setReplistsize(replistsize);
		setCmtimg(cmtimg);
	}
	/**
	 * Stores every argument through its setter; replylist keeps the caller's array reference
	 * rather than a copy made here.
	 */
	public CommentFeed(byte type,long uin,int blogid,int cmtid,String title,String comment,int pubdate,CommentReply replylist[],long cmtuin,String cmtnick,int replynum,int replistsize,String cmtimg)
	{
		setType(type);
		setUin(uin);
		setBlogid(blogid);
		setCmtid(cmtid);
		setTitle(title);
		setComment(comment);
		setPubdate(pubdate);
		setReplylist(replylist);
		setCmtuin(cmtuin);
		setCmtnick(cmtnick);
		setReplynum(replynum);
		setReplistsize(replistsize);
		setCmtimg(cmtimg);
	}
    public String className()
    {
        return "cannon.CommentFeed";
    }
    public byte getType()
    {
        return type;
    }
    public void setType(byte type)
    {
        this.type=type;
    }
    public long getUin()
    {
        return uin;
    }
    public void setUin(long uin)
    {
        this.uin=uin;
    }
    public int getBlogid()
    {
        return blogid;
    }
    public void setBlogid(int blogid)
    {
        this.blogid=blogid;
    }
    public int getCmtid()
    {
        return cmtid;
    }
    public void setCmtid(int cmtid)
    {
        this.cmtid=cmtid;
    }
    public String getTitle()
    {
        return title;
    }
    public void setTitle(String title)
    {
        this.title=title;
    }
    public String getComment()
    {
        return comment;
    }
    public void setComment(String comment)
    {
        this.comment=comment;
    }
    public int getPubdate()
    {
        return pubdate;
    }
    public void setPubdate(int pubdate)
    {
        this.pubdate=pubdate;
    }
    public CommentReply[] getReplylist()
    {
        return replylist;
    }
    public void setReplylist(CommentReply replylist[])
    {
        this.replylist=replylist;
    }
    public long getCmtuin()
    {
        return cmtuin;
    }
    public void setCmtuin(long cmtuin)
    {
        this.cmtuin=cmtuin;
    }
    public String getCmtnick()
    {
        return cmtnick;
    }
    public void setCmtnick(String cmtnick)
    {
        this.cmtnick=cmtnick;
    }
    public int getReplynum()
    {
        return replynum;
    }
    public void setReplynum(int replynum)
    {
        this.replynum=replynum;
    }
    public int getReplistsize()
    {
        return replistsize;
    }
    public void setReplistsize(int replistsize)
    {
        this.replistsize=replistsize;
    }
    public String getCmtimg()
    {
        return cmtimg;
    }
    public void setCmtimg(String cmtimg)
    {
        this.cmtimg=cmtimg;
    }
    /**
     * Compares all thirteen fields through JceUtil.equals, replylist included; the argument is
     * cast without a type check, so callers must pass a non-null CommentFeed.
     */
    public boolean equals(Object o)
    {
        CommentFeed t=(CommentFeed)o;
        return (
JceUtil.equals(this.type,t.type)
 && JceUtil.equals(this.uin,t.uin)
 && JceUtil.equals(this.blogid,t.blogid)
 && JceUtil.equals(this.cmtid,t.cmtid)
 && JceUtil.equals(this.title,t.title)
 && JceUtil.equals(this.comment,t.comment)
 && JceUtil.equals(this.pubdate,t.pubdate)
 && JceUtil.equals(this.replylist,t.replylist)
 && JceUtil.equals(this.cmtuin,t.cmtuin)
 && JceUtil.equals(this.cmtnick,t.cmtnick)
 && JceUtil.equals(this.replynum,t.replynum)
 && JceUtil.equals(this.replistsize,t.replistsize)
 && JceUtil.equals(this.cmtimg,t.cmtimg)
 );
    }
    /**
     * Delegates to the superclass clone; if that throws CloneNotSupportedException, null is
     * returned with assertions disabled, while with assertions enabled an AssertionError is raised
     * instead.
     */
    public Object clone()
    {
        Object o=null;
        try
        {
            o=super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            assert false;
        }
        return o;
    }
    /**
     * Writes fields in ascending tag order 1 to 13; these numbers are each field's identity on the
     * wire and must match the ones used in readFrom.
     */
    public void writeTo(JceOutputStream _os)
    {
        _os.write(type,1);
        _os.write(uin,2);
        _os.write(blogid,3);
        _os.write(cmtid,4);
        _os.write(title,5);
        _os.write(comment,6);
        _os.write(pubdate,7);
        _os.write(replylist,8);
        _os.write(cmtuin,9);
        _os.write(cmtnick,10);
        _os.write(replynum,11);
        _os.write(replistsize,12);
        _os.write(cmtimg,13);
    }
    /**
     * Tags 1 to 7 are read as required, so a stream lacking one makes the read fail, and any
     * fields set by earlier lines keep their new values.
     */
    public void readFrom(JceInputStream _is)
    {
        this.setType(_is.read(type,1,true));
        this.setUin(_is.read(uin,2,true));
        this.setBlogid(_is.read(blogid,3,true));
        this.setCmtid(_is.read(cmtid,4,true));
        this.setTitle(_is.readString(5,true));
        this.setComment(_is.readString(6,true));
        this.setPubdate(_is.read(pubdate,7,true));
        // prototype array whose element tells the stream which type to read
        if(null==cachedReplylist) cachedReplylist=new CommentReply[]{ new CommentReply()};
        // Optional tag; when absent the shared prototype array itself comes back and is replaced by
        // an empty array, as GuestMessage and MessageFeed do with their lists.
        CommentReply[] replies = (CommentReply[])_is.read(cachedReplylist,8,false);
        // Absence is detected by reference, not by equals: the absent case hands back
        // cachedReplylist itself, and any other array is taken as the decoded replies, so the
        // shared prototype never ends up stored in an instance.
        this.setReplylist(replies == cachedReplylist ? new CommentReply[0] : replies);
        // For optional tags 9, 11 and 12 the current field is passed as the default, so when a tag
        // is absent the value held before readFrom survives; a reused object that earlier read
        // cmtuin 42 still holds 42 after reading a stream without tag 9.
        this.setCmtuin(_is.read(cmtuin,9,false));
        this.setCmtnick(_is.readString(10,false));
        this.setReplynum(_is.read(replynum,11,false));
        this.setReplistsize(_is.read(replistsize,12,false));
        this.setCmtimg(_is.readString(13,false));
    }
    public void display(StringBuilder _os,int _level)
    {
        // Appends each field with its label to _os through a JceDisplayer at indentation _level,
        // in the same order as the tags.
        JceDisplayer _ds=new JceDisplayer(_os,_level);
        _ds.display(type,"type");
        _ds.display(uin,"uin");
        _ds.display(blogid,"blogid");
        _ds.display(cmtid,"cmtid");
        _ds.display(title,"title");
        _ds.display(comment,"comment");
        _ds.display(pubdate,"pubdate");
        _ds.display(replylist,"replylist");
        _ds.display(cmtuin,"cmtuin");
        _ds.display(cmtnick,"cmtnick");
        _ds.display(replynum,"replynum");
        _ds.display(replistsize,"replistsize");
        _ds.display(cmtimg,"cmtimg");
    }
    /**
     * Created lazily on the first readFrom and then shared by all instances; it serves only as a
     * type prototype for tag 8.
     */
    static CommentReply[] cachedReplylist;
}
