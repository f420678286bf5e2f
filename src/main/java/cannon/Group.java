/*
 * Pairs an int groupid with a name and carries both as JCE tags 1 and 2, each required on read.
 */
package cannon;

import com.tencent.q1.taf.jce.JceDisplayer;
import com.tencent.q1.taf.jce.JceInputStream;
import com.tencent.q1.taf.jce.JceOutputStream;
import com.tencent.q1.taf.jce.JceStruct;
import com.tencent.q1.taf.jce.JceUtil;

public final class Group extends JceStruct
{
	public int groupid=0;
	public String groupname="";
	public Group()
	{
	}
	public Group(int groupid,String groupname)
	{
		this.groupid=groupid;
		this.groupname=groupname;
	}
    public String className()
    {
        return "cannon.Group";
    }
    public int getGroupid()
    {
        return groupid;
    }
    public void setGroupid(int groupid)
    {
        this.groupid=groupid;
    }
    public String getGroupname()
    {
        return groupname;
    }
    public void setGroupname(String groupname)
    {
        this.groupname=groupname;
    }
    /**
     * Compares both fields through JceUtil.equals; the cast requires a non-null Group argument.
     */
    public boolean equals(Object o)
    {
        Group t=(Group)o;
        return (
JceUtil.equals(this.groupid,t.groupid)
 && JceUtil.equals(this.groupname,t.groupname)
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
     * Tags 1 and 2 here must match those in readFrom.
     */
    public void writeTo(JceOutputStream _os)
    {
        _os.write(groupid,1);
        _os.write(groupname,2);
    }
    /**
     * Resets each field before reading it, so the default handed to the stream is the declared
     * value; both tags are required, so a stream missing either one fails the read.
     */
    public void readFrom(JceInputStream _is)
    {
        this.groupid=0;
        this.groupid=_is.read(groupid,1,true);
        this.groupname="";
        this.groupname=_is.read(groupname,2,true);
    }
    /**
     * Appends both fields with their labels at indentation _level.
     */
    public void display(StringBuilder _os,int _level)
    {
        JceDisplayer _ds=new JceDisplayer(_os,_level);
        _ds.display(groupid,"groupid");
        _ds.display(groupname,"groupname");
    }
}
