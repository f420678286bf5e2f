/*
 * Pairs a long uin with an int groupid and carries them as JCE tags 1 and 2, both required on
 * read.
 */
package cannon;

import com.tencent.q1.taf.jce.JceDisplayer;
import com.tencent.q1.taf.jce.JceInputStream;
import com.tencent.q1.taf.jce.JceOutputStream;
import com.tencent.q1.taf.jce.JceStruct;
import com.tencent.q1.taf.jce.JceUtil;

public final class GroupFriend extends JceStruct
{
	public long uin=0l;
	public int groupid=0;
	public GroupFriend()
	{
	}
	public GroupFriend(long uin,int groupid)
	{
		this.uin=uin;
		this.groupid=groupid;
	}
    public String className()
    {
        return "cannon.GroupFriend";
    }
    public long getUin()
    {
        return uin;
    }
    public void setUin(long uin)
    {
        this.uin=uin;
    }
    public int getGroupid()
    {
        return groupid;
    }
    public void setGroupid(int groupid)
    {
        this.groupid=groupid;
    }
    /**
     * Compares the two fields through JceUtil.equals; the cast requires a non-null GroupFriend
     * argument.
     */
    public boolean equals(Object o)
    {
        GroupFriend t=(GroupFriend)o;
        return (
JceUtil.equals(this.uin,t.uin)
 && JceUtil.equals(this.groupid,t.groupid)
 );
    }
    /**
     * Superclass clone; null is returned if CloneNotSupportedException is caught with assertions
     * off.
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
     * Tags 1 and 2 must match readFrom.
     */
    public void writeTo(JceOutputStream _os)
    {
        _os.write(uin,1);
        _os.write(groupid,2);
    }
    /**
     * Each field is reset before its read so the declared value is the default passed in; both
     * tags are required, so a stream lacking either one fails the read.
     */
    public void readFrom(JceInputStream _is)
    {
        this.uin=0l;
        this.uin=_is.read(uin,1,true);
        this.groupid=0;
        this.groupid=_is.read(groupid,2,true);
    }
    /**
     * Appends both fields with labels at indentation _level.
     */
    public void display(StringBuilder _os,int _level)
    {
        JceDisplayer _ds=new JceDisplayer(_os,_level);
        _ds.display(uin,"uin");
        _ds.display(groupid,"groupid");
    }
}
