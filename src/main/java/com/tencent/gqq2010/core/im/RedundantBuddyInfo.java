/*
 * Builds one flat snapshot of a buddy by copying the summary fields of a BuddyRecord and the
 * profile fields of a GetInfoEchoMsg into public fields. The constructor accepts either source,
 * both or neither, and setDetails re-applies the profile part later on an existing object. Any
 * field that no source fills keeps its initial value.
 */
package com.tencent.gqq2010.core.im;

import com.tencent.gqq2010.core.comm.struct.GetInfoEchoMsg;

/**
 * 将好友详细资料合并入好友记录
 */

public class RedundantBuddyInfo {

    // Uin
    public long uin = 0;

    // Face
    public short face = 0;

    // Nick
    public String nickname = "";

    // 备注
    public String alterName = "";

    // 分组
    public byte group = 0;


    // Q等级
    public long uinLevel = 0;

    // 状态
    public short onlineStatus = 20;

    //个性签名
    public String signature = "";

    //MQQ设置等级
    public long MQQLevel;


    /*详细信息*/
    // 真实姓名
    public String realName = "";

    // 年龄
    public short age = 0;

    //省
    public String province = "";

    //邮箱地址
    public String emial;

    public int QQXXXX = 0;

    //性别
    public short gender = 0;

    //国家
    public String country = "";

    //当前居住地
    public String city = "";

    //个人说明
    public String personal = "";

    //学校
    public String college = "";

    //职业
    public String Occupation;

    //移动电话
    public String phone;

    // 邮编
    public String postcode;

    // 其他详细信息

    //星座
    public byte constellation = 0;

    //属相
    public byte shengXiao = 0;

    //血型
    public byte bloodType = 0;

    /**
     * Both arguments may be null, and each block runs only for a non-null source. Because the
     * detail block runs second, nickname and face from detailInfo replace the values from
     * simpleInfo when both are given. With only simpleInfo, the profile fields stay at their
     * defaults, and emial, Occupation, phone and postcode stay null. With neither, onlineStatus
     * stays at 20 and MQQLevel at 0.
     */
    protected RedundantBuddyInfo(BuddyRecord simpleInfo, GetInfoEchoMsg detailInfo) {
        if (simpleInfo != null) {
            uin = simpleInfo.getUin(); // Uin
            face = simpleInfo.getFace(); // Face
            nickname = simpleInfo.getNickname(); // Nick
            alterName = simpleInfo.getAlterName(); // 备注
            group = simpleInfo.getGroup(); // 分组 
            uinLevel = simpleInfo.getUinLevel(); // Q等级
            onlineStatus = simpleInfo.getOnlineStatus(); // 在线状态
            signature = simpleInfo.getSignature(); // 个性签名
            // MQQLevel has no initializer, so without a simpleInfo it keeps the Java default of 0.
            MQQLevel = simpleInfo.getMQQLevel(); // MQQ等级
        }

        // This copies exactly the same fields as setDetails, so a field added to one block must
        // also be added to the other, or the two paths will disagree.
        if (detailInfo != null) {
            nickname  = detailInfo.sNick;
            face      = detailInfo.wFace;
            realName  = detailInfo.sRealName;
            age       = detailInfo.wAge;
            gender    = detailInfo.wGender;
            province  = detailInfo.sProvince;
            country   = detailInfo.sCountry;
            city      = detailInfo.sCity;
            college   = detailInfo.sCollege;
            personal  = detailInfo.sPersonal;
            constellation = detailInfo.cConstellation;
            shengXiao = detailInfo.cShengXiao;
            bloodType = detailInfo.cBloodType;
            emial     = detailInfo.sEmail;
            Occupation = detailInfo.sOccupation;
            phone     = detailInfo.sPhone;
        }
    }

    /**
     * 加载详细资料
     * 
     * @param detailInfo
     */
    protected void setDetails(GetInfoEchoMsg detailInfo) {
        // A null detailInfo leaves every field unchanged. A non-null one also overwrites nickname
        // and face, so summary values loaded earlier are replaced.
        if (detailInfo != null) {
            nickname  = detailInfo.sNick;
            face      = detailInfo.wFace;
            realName  = detailInfo.sRealName;
            age       = detailInfo.wAge;
            gender    = detailInfo.wGender;
            province  = detailInfo.sProvince;
            country   = detailInfo.sCountry;
            city      = detailInfo.sCity;
            college   = detailInfo.sCollege;
            personal  = detailInfo.sPersonal;
            constellation = detailInfo.cConstellation;
            shengXiao = detailInfo.cShengXiao;
            bloodType = detailInfo.cBloodType;
            emial     = detailInfo.sEmail;
            Occupation = detailInfo.sOccupation;
            phone     = detailInfo.sPhone;
        }
    }

}
