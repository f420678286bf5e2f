/*
 * Holds one feed entry of five scalar fields plus a MessageReply list, encoded as JCE tags 1 to 6.
 * readFrom requires tags 1 to 5 and treats tag 6 as optional, yielding an empty list when it is
 * absent. The prototype list is built on each call and briefly stored in replylist itself, so the
 * field has its final value only once readFrom returns.
 */
package cannon;

import com.tencent.q1.taf.jce.JceDisplayer;
import com.tencent.q1.taf.jce.JceInputStream;
import com.tencent.q1.taf.jce.JceOutputStream;
import com.tencent.q1.taf.jce.JceStruct;
import com.tencent.q1.taf.jce.JceUtil;

import java.util.ArrayList;

public final class MessageFeed extends JceStruct
{
	public byte type=(byte)0;
	public long uin=0l;
	public int msgid=0;
	public String message="";
	public int pubdate=0;
	public ArrayList<MessageReply> replylist;
	/**
	 * Starts with an empty list, so replylist is non-null by default.
	 */
	public MessageFeed()
	{
		this.replylist = new ArrayList<MessageReply>();
	}
	/**
	 * Stores each argument as given; the list is not copied, and null stays null.
	 */
	public MessageFeed(byte type,long uin,int msgid,String message,int pubdate,ArrayList<MessageReply> replylist)
	{
		this.type=type;
		this.uin=uin;
		this.msgid=msgid;
		this.message=message;
		this.pubdate=pubdate;
		this.replylist=replylist;
	}
    public String className()
    {
        return "cannon.MessageFeed";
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
    public int getMsgid()
    {
        return msgid;
    }
    public void setMsgid(int msgid)
    {
        this.msgid=msgid;
    }
    public String getMessage()
    {
        return message;
    }
    public void setMessage(String message)
    {
        this.message=message;
    }
    public int getPubdate()
    {
        return pubdate;
    }
    public void setPubdate(int pubdate)
    {
        this.pubdate=pubdate;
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
     * Compares all six fields through JceUtil.equals; the cast requires a non-null MessageFeed
     * argument.
     */
    @Override
    public boolean equals(Object o)
    {
        MessageFeed t=(MessageFeed)o;
        return (
JceUtil.equals(this.type,t.type)
 && JceUtil.equals(this.uin,t.uin)
 && JceUtil.equals(this.msgid,t.msgid)
 && JceUtil.equals(this.message,t.message)
 && JceUtil.equals(this.pubdate,t.pubdate)
 && JceUtil.equals(this.replylist,t.replylist)
 );
    }
    /**
     * Superclass clone; when CloneNotSupportedException is caught, null is returned with
     * assertions off.
     */
    public Object clone()
    {
        Object o=null;
        try
        {
            o=super.clone();
        } catch (CloneNotSupportedException e)
        {
            assert false;
        }
        return o;
    }
    /**
     * Tags 1 to 6 must match those used in readFrom.
     */
    public void writeTo(JceOutputStream _os)
    {
        _os.write(type,1);
        _os.write(uin,2);
        _os.write(msgid,3);
        _os.write(message,4);
        _os.write(pubdate,5);
        _os.write(replylist,6);
    }
    /**
     * Each field is reset before its read so the declared value is the default passed in; tags 1
     * to 5 are required, so a stream missing one fails the read with earlier fields already
     * overwritten.
     */
    public void readFrom(JceInputStream _is)
    {
        this.type=0;
        this.type=_is.read(type,1,true);
        this.uin=0l;
        this.uin=_is.read(uin,2,true);
        this.msgid=0;
        this.msgid=_is.read(msgid,3,true);
        this.message="";
        this.message=_is.read(message,4,true);
        this.pubdate=0;
        this.pubdate=_is.read(pubdate,5,true);
        // prototype element tells the stream which element type to read
        this.replylist = new ArrayList<MessageReply>();
        MessageReply _MessageReply_ = new MessageReply();
        this.replylist.add(_MessageReply_);
        // Saves the prototype reference because the next read overwrites replylist, and the
        // identity test needs the original object; if that read fails, replylist is left holding
        // the prototype with one default MessageReply.
        ArrayList<MessageReply> _proto_ = this.replylist;
        // When tag 6 is absent the prototype list comes back, so it is replaced by an
        // empty list.
        this.replylist=(ArrayList<MessageReply>)_is.read(replylist,6,false);
        if (this.replylist == _proto_) this.replylist = new ArrayList<MessageReply>();
    }
    /**
     * Appends the six fields with their labels to _os at indentation _level.
     */
    public void display(StringBuilder _os,int _level)
    {
        JceDisplayer _ds=new JceDisplayer(_os,_level);
        _ds.display(type,"type");
        _ds.display(uin,"uin");
        _ds.display(msgid,"msgid");
        _ds.display(message,"message");
        _ds.display(pubdate,"pubdate");
        _ds.display(replylist,"replylist");
    }
}
