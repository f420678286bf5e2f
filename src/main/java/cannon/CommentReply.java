/*
 * Holds one reply of four fields, encoded as JCE tags 1 to 4; CommentFeed decodes arrays of it
 * using a default instance as the element prototype.
 */
package cannon;

import com.tencent.q1.taf.jce.JceDisplayer;
import com.tencent.q1.taf.jce.JceInputStream;
import com.tencent.q1.taf.jce.JceOutputStream;
import com.tencent.q1.taf.jce.JceStruct;
import com.tencent.q1.taf.jce.JceUtil;

public final class CommentReply extends JceStruct
{
	public long uin=0l;
	public String nickname="";
	public String content="";
	public int pubdate=0;
	public CommentReply()
	{
	}
	public CommentReply(long uin,String nickname,String content,int pubdate)
	{
		this.uin=uin;
		this.nickname=nickname;
		this.content=content;
		this.pubdate=pubdate;
	}
    public String className()
    {
        return "cannon.CommentReply";
    }
    public long getUin()
    {
        return uin;
    }
    public void setUin(long uin)
    {
        this.uin=uin;
    }
    public String getNickname()
    {
        return nickname;
    }
    public void setNickname(String nickname)
    {
        this.nickname=nickname;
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
    /**
     * Compares all four fields through JceUtil.equals; the cast means the argument must be a
     * non-null CommentReply.
     */
    public boolean equals(Object o)
    {
        CommentReply t=(CommentReply)o;
        return (
JceUtil.equals(this.uin,t.uin)
 && JceUtil.equals(this.nickname,t.nickname)
 && JceUtil.equals(this.content,t.content)
 && JceUtil.equals(this.pubdate,t.pubdate)
 );
    }
    /**
     * Relies on the superclass clone; when CloneNotSupportedException is caught, null comes back
     * unless assertions are enabled, which turns it into an AssertionError.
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
     * Tag numbers 1 to 4 must stay aligned with readFrom.
     */
    public void writeTo(JceOutputStream _os)
    {
        _os.write(uin,1);
        _os.write(nickname,2);
        _os.write(content,3);
        _os.write(pubdate,4);
    }
    /**
     * Each field is reset before its read so the default passed to the stream is the declared
     * value; tags 1 to 3 are required, while tag 4 is optional, so an absent pubdate comes out as
     * 0 and never as a value left from earlier use of the object.
     */
    public void readFrom(JceInputStream _is)
    {
        this.uin=0l;
        this.uin=_is.read(uin,1,true);
        this.nickname="";
        this.nickname=_is.read(nickname,2,true);
        this.content="";
        this.content=_is.read(content,3,true);
        this.pubdate=0;
        this.pubdate=_is.read(pubdate,4,false);
    }
    /**
     * Appends the four fields with their labels to _os at indentation _level.
     */
    public void display(StringBuilder _os,int _level)
    {
        JceDisplayer _ds=new JceDisplayer(_os,_level);
        _ds.display(uin,"uin");
        _ds.display(nickname,"nickname");
        _ds.display(content,"content");
        _ds.display(pubdate,"pubdate");
    }
}
