/*
 * Holds one chat row's display data: kind of row, its place in a run of rows, title, shown text,
 * timestamp text and raw time, sender, subtype, an arbitrary tag and any attached file models. The
 * constructors differ only in which fields they fill; fields they skip keep their defaults, which
 * are empty strings, Position.Common, subtype 0 and time 0. Only the five-argument constructor,
 * and the file-model one that chains to it, rewrites the message text.
 */
package com.tencent.q1.ui;

public class MessageItem {
    public static enum Type {
        Chat_Date(0),
        His_Date(1),
        Self(2),
        Buddy(3),
        Reserved(255);
        Type(int i) {
            typeInt = i;
        }
        /**
         * Numeric code of each constant, readable from the same package; Position carries its
         * codes the same way.
         */
        final int typeInt;
    }

    public static enum Position {
        Common(0),
        First(1),
        Last(2),
        Single(3),
        Reserved(255);
        Position(int i) {
            typeInt = i;
        }
        final int typeInt;
    }

    private SendRevFileDataModel sendRevFileDataModel[];

        public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    private Object tag;

    public MessageItem(Type aType, String aTitle, String aMsgbody,
                String aTimestamp, long timestamp) {
        mType = aType;
        mTitle = aTitle;
        // Replaces every occurrence of one fixed phrase with a notice phrase; replaceAll treats
        // the first argument as a regex, which here has no special characters. A null body throws
        // here, unlike in the other constructors.
        mMsgbody = aMsgbody.replaceAll("离线图片", "此版本暂不支持显示图片");
        mTimestamp = aTimestamp;
        time = timestamp;
    }

    public MessageItem(Type aType, String aTitle, String aMsgbody,
                String aTimestamp, Position aPosition, long timestamp) {
        mPosition = aPosition;
        mType = aType;
        mTitle = aTitle;
        mMsgbody = aMsgbody;
        mTimestamp = aTimestamp;
        time = timestamp;
    }

    public MessageItem(Type aType, String aTitle, String aMsgbody,
                String aTimestamp, Position aPosition, short type, long timestamp) {
        mPosition = aPosition;
        mType = aType;
        mTitle = aTitle;
        mMsgbody = aMsgbody;
        mTimestamp = aTimestamp;
        subType = type;
        time = timestamp;
    }

    public MessageItem(Type aType, String aTitle, String aMsgbody, String aMsgwhole,
                String aTimestamp, Position aPosition, short type, long timestamp) {
        mPosition = aPosition;
        mType = aType;
        mTitle = aTitle;
        mMsgbody = aMsgbody;
        mMsgwhole = aMsgwhole;
        mTimestamp = aTimestamp;
        subType = type;
        time = timestamp;
    }

    public MessageItem(Type aType, String aTitle, String aMsgbody,
                       String aTimestamp, SendRevFileDataModel sendRevFileDataModel[], long timestamp) {
        // Chains to the five-argument constructor, so the text replacement applies and the
        // position stays Common.
        this(aType, aTitle, aMsgbody, aTimestamp, timestamp);
        this.sendRevFileDataModel = sendRevFileDataModel;
    }

    public String getTitle() {
        return mTitle;
    }
    public String getMsgWhole() {
        return mMsgwhole;
    }

    public String getShowMsg() {
        return mMsgbody;
    }

    public String getTimestamp() {
        return mTimestamp;
    }

    public Type getType() {
        return mType;
    }

    public void setSubType(short subType) {
        this.subType = subType;
    }

    /**
     * Writes the same field as setSenderUin; setSendName likewise matches setSenderName.
     */
    public void setSendUin(long uin) {
        senderUin = uin;
    }

    public void setSendName(String name) {
        senderName = name;
    }

    public Position getPosition() {
        return mPosition;
    }
    public void setPosition(Position aPosition) {
        mPosition = aPosition;
    }

    private String mTitle = "";

    private String mMsgbody = "";
    private String mMsgwhole = "";
    private String mTimestamp = "";

    public boolean isSelf() {
        return mIsSelf;
    }
    /**
     * Not assigned in this class, so isSelf returns false unless code in the package sets it.
     */
    boolean mIsSelf;
    public short getSubType() {
        return subType;
    }
    private short subType;
    private long senderUin;
    private String senderName;
    /**
     * Raw time passed to the constructor and returned by getLongtime; mTimestamp holds the display
     * text separately.
     */
    long time = 0;

    Type mType;
    Position mPosition = Position.Common;

    public long getSenderUin() {
        return senderUin;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderUin(long uin) {
        senderUin = uin;
    }

    public void setSenderName(String name) {
        senderName = name;
    }

    public long getLongtime() {
        return time;
    }

    public boolean hasPic() {
        boolean hasPic = false;
        // Only the first slot is checked: an array whose first element is null counts as having no
        // picture even if later slots are filled.
        if (sendRevFileDataModel != null && sendRevFileDataModel[0] != null)
            hasPic = true;
        return hasPic;
    }

    public SendRevFileDataModel[] getSendRevFileDataModel() {
        return sendRevFileDataModel;
    }

    public void setSendRevFileDataModel(
            SendRevFileDataModel sendRevFileDataModel[]) {
        this.sendRevFileDataModel = sendRevFileDataModel;
    }
}
