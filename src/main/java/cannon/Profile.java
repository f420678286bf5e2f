/*
 * Holds a user's profile as a JCE struct: uin and nickname, then age, gender, astro, birthday,
 * marriage and the three place names, under tags 1 to 10. writeTo and readFrom use the same tag
 * for each field, display lists the fields in tag order, and equals compares all ten. The getters
 * give read access to every field except uin.
 */
package cannon;

import com.tencent.q1.taf.jce.JceDisplayer;
import com.tencent.q1.taf.jce.JceInputStream;
import com.tencent.q1.taf.jce.JceOutputStream;
import com.tencent.q1.taf.jce.JceStruct;
import com.tencent.q1.taf.jce.JceUtil;

/**
 * 用户资料
 */
public final class Profile extends JceStruct {
    
    public long uin = 0;
    
    public String nickname = "";
    
    /**
     * A signed byte, so it holds values from -128 to 127 only.
     */
    public byte age = (byte) 0;
    
    /**
     * 1 是男
     */
    public byte gender = (byte) 0;
    
    /**
     * 星座，0 到 11
     */
    public byte astro = (byte) 0;
    
    /**
     * 生日，单位秒
     */
    public int birthday = 0;
    
    public byte marriage = (byte) 0;
    
    public String country = "";
    
    public String province = "";
    
    public String city = "";
    
    /**
     * Returns the class name as a fixed string, which goes stale if the class is moved or renamed.
     */
    public String className() {
        return "cannon.Profile";
    }
    
    public Profile() {
    }
    
    /**
     * uin has no getter and can be reached only as the public field.
     */
    public String getNickname() {
        return nickname;
    }
    
    public byte getAge() {
        return age;
    }
    
    public byte getGender() {
        return gender;
    }
    
    public byte getAstro() {
        return astro;
    }
    
    public int getBirthday() {
        return birthday;
    }
    
    public byte getMarriage() {
        return marriage;
    }
    
    public String getCountry() {
        return country;
    }
    
    public String getProvince() {
        return province;
    }
    
    public String getCity() {
        return city;
    }
    
    
    @Override
    public boolean equals(Object o) {
        Profile t = (Profile) o;
        // Compares all ten values one by one, strings included, through JceUtil.equals.
        return JceUtil.equals(this.uin, t.uin) && JceUtil.equals(this.nickname, t.nickname) && JceUtil.equals(this.age, t.age) && JceUtil.equals(this.gender, t.gender) && JceUtil.equals(this.astro, t.astro) && JceUtil.equals(this.birthday, t.birthday) && JceUtil.equals(this.marriage, t.marriage) && JceUtil.equals(this.country, t.country) && JceUtil.equals(this.province, t.province) && JceUtil.equals(this.city, t.city);
    }
    
    @Override
    public Object clone() {
        Object o = null;
        try {
            // Shallow copy; the strings are shared with the original.
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            assert (false);
        }
        return o;
    }
    
    @Override
    public void writeTo(JceOutputStream _os) {
        // Tags 1 to 10 follow field order, and readFrom must use the same numbers.
        _os.write(this.uin, 1);
        _os.write(this.nickname, 2);
        _os.write(this.age, 3);
        _os.write(this.gender, 4);
        _os.write(this.astro, 5);
        _os.write(this.birthday, 6);
        _os.write(this.marriage, 7);
        _os.write(this.country, 8);
        _os.write(this.province, 9);
        _os.write(this.city, 10);
    }
    
    @Override
    public void readFrom(JceInputStream _is) {
        // Only uin and nickname are required; every other tag is optional and falls back to the 0
        // or "" assigned just before its read. Example: a reply carrying only tags 1, 2 and 10
        // yields age 0, gender 0 and astro 0, an empty country and province, and a filled city.
        this.uin = 0;
        this.uin = _is.read(this.uin, 1, true);
        this.nickname = "";
        this.nickname = _is.read(this.nickname, 2, true);
        this.age = (byte) 0;
        this.age = _is.read(this.age, 3, false);
        this.gender = (byte) 0;
        this.gender = _is.read(this.gender, 4, false);
        this.astro = (byte) 0;
        this.astro = _is.read(this.astro, 5, false);
        this.birthday = 0;
        this.birthday = _is.read(this.birthday, 6, false);
        this.marriage = (byte) 0;
        this.marriage = _is.read(this.marriage, 7, false);
        this.country = "";
        this.country = _is.read(this.country, 8, false);
        this.province = "";
        this.province = _is.read(this.province, 9, false);
        this.city = "";
        this.city = _is.read(this.city, 10, false);
    }
    
    @Override
    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.uin, "uin");
        _ds.display(this.nickname, "nickname");
        _ds.display(this.age, "age");
        _ds.display(this.gender, "gender");
        _ds.display(this.astro, "astro");
        _ds.display(this.birthday, "birthday");
        _ds.display(this.marriage, "marriage");
        _ds.display(this.country, "country");
        _ds.display(this.province, "province");
        _ds.display(this.city, "city");
    }
    
}
