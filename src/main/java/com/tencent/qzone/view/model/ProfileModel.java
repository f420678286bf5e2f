/*
 * Builds display strings for profile screens. The static title builders join a nickname with a
 * fixed suffix. The nickname is either looked up in QZoneUserInfoData, falling back to the uin
 * digits, or passed in by the caller. The builders that take a name return only the suffix when
 * the name is null. The instance getters put a padded label before a field of the wrapped Profile.
 */
package com.tencent.qzone.view.model;

import cannon.Profile;

import com.tencent.qzone.QZoneContant;
import com.tencent.qzone.datamodel.QZoneUserInfoData;
import com.tencent.qzone.view.util.DateUtil;

public class ProfileModel {
    
    /**
     * Suffixes placed after a name; STRING_DE is inserted between name and suffix everywhere
     * except the mood title and the self titles.
     */
    private static String TITLE_PC = "的个人中心";
    private static String TITLE_HP = "的个人主页";
    private static String TITLE_ABLUM = "相册";
    private static String TITLE_PHOTO = "相片";
    private static String TITLE_MOOD = "说";
    private static String TITLE_BLOG = "日志";
    private static String TITLE_MESSAGE = "的留言";   
    private static String STRING_DE = "的";
    private static String TITLE_MOOD_REPLY = "评论";
    private static String TITLE_MESSAGE_REPLY = "留言评论";
    private static String TITLE_BLOG_REPLY = "日志评论";
    private static String TITLE_ALBUM_REPLY = "评论";
    
    /**
     * Labels end in four spaces so the value follows them directly.
     */
    public final static String T_NAME = "昵称    ";
    public final static String T_AGE = "年龄    ";
    public final static String T_LOCATE = "居住    ";
    public final static String T_SEX = "性别    ";
    public final static String T_BIRTH = "生日    ";
    public final static String T_CONSTELLATION = "星座    ";
    public final static String T_MATRIMONY = "婚姻    ";
    public final static String MALE = "男";
    public final static String FEMALE = "女";
    public final static String MARRIED = "已婚";
    public final static String UNMARRIED = "未婚";
    
    public ProfileModel(Profile pro){
        mProfile = pro;
    }

    /**
     * With no cached nickname, uin 12345 is shown as "12345".
     */
    public static String getSelfNickname(){
        long uin = QZoneContant.getMyUin();
        String name = QZoneUserInfoData.getInstance().getNickName(uin);
        return null == name ? String.valueOf(uin) : name;
    }
    
    public static String getNickname(long uin){
        String name = QZoneUserInfoData.getInstance().getNickName(uin);
        return null == name ? String.valueOf(uin) : name;
    }
    
    public static String getTitlePersonCenter(){
        return getSelfNickname()  + TITLE_PC;
    }

    public static String getTitleHomePage(){
        return getSelfNickname() + TITLE_HP;
    }
    
    /**
     * A name "A" gives "A" + STRING_DE + TITLE_ABLUM; a null name gives TITLE_ABLUM alone.
     */
    public static String getTitleAblum(String name){
        return null != name ? name + STRING_DE + TITLE_ABLUM : TITLE_ABLUM;
    }
    
    public static String getTitlePhoto(String name){
        return null != name ? name + STRING_DE + TITLE_PHOTO : TITLE_PHOTO;
    }
    
    /**
     * Unlike the other builders, no STRING_DE is inserted here.
     */
    public static String getTitleMood(String name){
        return null != name ? name + TITLE_MOOD : TITLE_MOOD;
    }
    
    public static String getTitleBlog(String name){
        return null != name ? name + STRING_DE + TITLE_BLOG : TITLE_BLOG;
    }
    
    public static String getTitleMessage(){
        return getSelfNickname() + TITLE_MESSAGE;
    }

    public static String getTitleMoodReply(String name){
        return null != name ? name + STRING_DE + TITLE_MOOD_REPLY : TITLE_MOOD_REPLY;
    }
    
    public static String getTitleMessageReply(String name){
        return null != name ? name + STRING_DE + TITLE_MESSAGE_REPLY : TITLE_MESSAGE_REPLY;
    }
    
    public static String getTitleBlogReply(String name){
        return null != name ? name + STRING_DE + TITLE_BLOG_REPLY : TITLE_BLOG_REPLY;
    }
    
    public static String getTitleAlbumReply(String name){
        return null != name ? name + STRING_DE + TITLE_ALBUM_REPLY : TITLE_ALBUM_REPLY;
    }

    public Profile getProfile(){
        return mProfile;
    }
    
    public String getName(){
        return T_NAME + getProfile().getNickname(); 
    }
    
    public String getAge(){
        // The cast to int makes the text show the numeric value.
        return T_AGE + (int) getProfile().getAge();
    }

    public String getLocate(){
        // Country, province and city are joined with single spaces after the label.
        return T_LOCATE + getProfile().getCountry() + " " + getProfile().getProvince() + " " +  getProfile().getCity();
    }
    
    public String getSex(){
        // Any non-zero gender code gives MALE; only zero gives FEMALE.
        return T_SEX + (0 != getProfile().getGender() ? MALE : FEMALE);
    }

    public String getBirth(){
        // The birthday is multiplied by 1000L in long arithmetic, so 86400 is passed as 86400000
        // with no int overflow.
        return T_BIRTH + DateUtil.getBirthString(getProfile().getBirthday() * 1000L);
    }

    public String getConstellation(){
        return T_CONSTELLATION + (int) getProfile().getAstro();
    }

    public String getMatrimony(){
        // Any non-zero marriage code gives MARRIED; zero gives UNMARRIED.
        return T_MATRIMONY + (0 != getProfile().getMarriage() ? MARRIED : UNMARRIED);
    }
    
    private Profile mProfile;
}
