/*
 * Holds one message of seven scalar fields plus a list of MessageReply, encoded as JCE tags 1 to
 * 8. readFrom requires tags 1 to 5 and treats 6 to 8 as optional, resetting each field first, so
 * an absent optional tag yields "", 0 or an empty list. Unlike CommentFeed, it builds a new
 * one-element prototype list on every read instead of sharing a static one.
 */
package cannon;

import com.tencent.q1.taf.jce.JceDisplayer;
import com.tencent.q1.taf.jce.JceInputStream;
import com.tencent.q1.taf.jce.JceOutputStream;
import com.tencent.q1.taf.jce.JceStruct;
import com.tencent.q1.taf.jce.JceUtil;

import java.util.ArrayList;

public final class GuestMessage extends JceStruct
{
	public int msgid=0;
	public long userid=0l;
	public String username="";
	public String content="";
	public int pubdate=0;
	public String sign="";
	public int archive=0;
	public ArrayList<MessageReply> replylist;
	/**
	 * Starts with an empty list, so replylist is non-null by default.
	 */
	public GuestMessage()
	{
		this.replylist = new ArrayList<MessageReply>();
	}
	/**
	 * Keeps the given list reference as is; passing null leaves replylist null.
	 */
	public GuestMessage(int msgid,long userid,String username,String content,int pubdate,String sign,int archive,ArrayList<MessageReply> replylist)
	{
		this.msgid=msgid;
		this.userid=userid;
		this.username=username;
		this.content=content;
		this.pubdate=pubdate;
		this.sign=sign;
		this.archive=archive;
		this.replylist=replylist;
	}
    public String className()
    {
        return "cannon.GuestMessage";
    }
    public int getMsgid()
    {
        return msgid;
    }
    public void setMsgid(int msgid)
    {
        this.msgid=msgid;
    }
    public long getUserid()
    {
        return userid;
    }
    public void setUserid(long userid)
    {
        this.userid=userid;
    }
    public String getUsername()
    {
        return username;
    }
    public void setUsername(String username)
    {
        this.username=username;
    }
    public String getContent()
    {
        return content;
    }
    public void setContent(String content)
    {
        this.content=content;
    }
    public int getPubdate()
    {
        return pubdate;
    }
    public void setPubdate(int pubdate)
    {
        this.pubdate=pubdate;
    }
    public String getSign()
    {
        return sign;
    }
    public void setSign(String sign)
    {
        this.sign=sign;
    }
    public int getArchive()
    {
        return archive;
    }
    public void setArchive(int archive)
    {
        this.archive=archive;
    }
    public ArrayList<MessageReply> getReplylist()
    {
        return replylist;
    }
    public void setReplylist(ArrayList<MessageReply> replylist)
    {
        this.replylist=replylist;
    }
    /**
     * Compares all eight fields through JceUtil.equals, replylist included; the cast requires a
     * non-null GuestMessage argument.
     */
    public boolean equals(Object o)
    {
        GuestMessage t=(GuestMessage)o;
        return (
JceUtil.equals(this.msgid,t.msgid)
 && JceUtil.equals(this.userid,t.userid)
 && JceUtil.equals(this.username,t.username)
 && JceUtil.equals(this.content,t.content)
 && JceUtil.equals(this.pubdate,t.pubdate)
 && JceUtil.equals(this.sign,t.sign)
 && JceUtil.equals(this.archive,t.archive)
 && JceUtil.equals(this.replylist,t.replylist)
 );
    }
    /**
     * Uses the superclass clone; if CloneNotSupportedException is caught, null comes back with
     * assertions off, or an AssertionError is thrown with them on.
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
     * Writes tags 1 to 8 in ascending order; each number must match the one readFrom uses for the
     * same field.
     */
    public void writeTo(JceOutputStream _os)
    {
        _os.write(msgid,1);
        _os.write(userid,2);
        _os.write(username,3);
        _os.write(content,4);
        _os.write(pubdate,5);
        _os.write(sign,6);
        _os.write(archive,7);
        _os.write(replylist,8);
    }
    /**
     * Tags 1 to 5 are required; resetting each field before its read makes the default passed in
     * the declared value rather than whatever a reused object held.
     */
    public void readFrom(JceInputStream _is)
    {
        this.msgid=0;
        this.msgid=_is.read(msgid,1,true);
        this.userid=0l;
        this.userid=_is.read(userid,2,true);
        this.username="";
        this.username=_is.read(username,3,true);
        this.content="";
        this.content=_is.read(content,4,true);
        this.pubdate=0;
        this.pubdate=_is.read(pubdate,5,true);
        // sign and archive are optional, so when tag 6 or 7 is absent they end up as "" and 0.
        this.sign="";
        this.sign=_is.read(sign,6,false);
        this.archive=0;
        this.archive=_is.read(archive,7,false);
        // prototype element tells the stream which element type to read
        ArrayList<MessageReply> _replylist_ = new ArrayList<MessageReply>();
        // The list is local, so each call gets its own prototype, and the identity test below
        // depends on this exact instance.
        MessageReply _MessageReply_ = new MessageReply();
        _replylist_.add(_MessageReply_);
        // When tag 8 is absent the prototype list comes back, so replylist is reset to an
        // empty list.
        this.replylist=(ArrayList<MessageReply>)_is.read(_replylist_,8,false);
        // Without this reset, a message lacking tag 8 would carry a list holding one default
        // MessageReply instead of an empty list.
        if (this.replylist == _replylist_)
        {
            this.replylist = new ArrayList<MessageReply>();
        }
    }
    /**
     * Appends the eight fields with their labels to _os at indentation _level, in tag order.
     */
    public void display(StringBuilder _os,int _level)
    {
        JceDisplayer _ds=new JceDisplayer(_os,_level);
        _ds.display(msgid,"msgid");
        _ds.display(userid,"userid");
        _ds.display(username,"username");
        _ds.display(content,"content");
        _ds.display(pubdate,"pubdate");
        _ds.display(sign,"sign");
        _ds.display(archive,"archive");
        _ds.display(replylist,"replylist");
    }
}
