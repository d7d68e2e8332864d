/*
 * Holds a user profile as twenty-three strings, each with a getter and setter, and copies them all
 * across a Parcel in declaration order. UserDataInfo embeds it by calling writeToParcel and
 * UserInfo.CREATOR itself, so this layout is also part of UserDataInfo's parcel.
 * ServiceTestBase.named and FriendTest build instances with only a few fields set and pass them to
 * OtherRegister.
 */
package com.syvovio.chuser.user;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户信息结构。未设置的字段为空串，UserUtils.putJson只提交设置过的字段。
 */
public class UserInfo implements Parcelable {
    /**
     * The empty-string start holds only for new objects: a setter accepts null, and a null written
     * to a Parcel reads back as null, so callers cannot assume non-null values.
     */
    private String userName = "";
    /**
     * FriendTest sets the nickname to the upper-cased user name and expects it back from
     * findFriend and in friend lists.
     */
    private String nickName = "";
    private String fingerPrint = "";
    private String fingerURL = "";
    private String realName = "";
    private String birthday = "";
    private String location = "";
    private String sex = "";
    private String bloodType = "";
    private String email = "";
    private String qq = "";
    private String msn = "";
    private String wechat = "";
    private String weiBo = "";
    private String university = "";
    private String major = "";
    private String sign = "";
    private String chineseZodiac = "";
    /**
     * FriendTest registers users with phone numbers and expects getRecommFriendList to match other
     * users by them.
     */
    private String phoneNum = "";
    private String personalInfo = "";
    private String iconURL = "";
    private String userId = "";
    private String thirdID = "";

    public String getUserName() {
        return userName;
    }

    /**
     * ServiceTestBase.named fills only this field and leaves every other field as an empty string
     * for registration.
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getFingerPrint() {
        return fingerPrint;
    }

    public void setFingerPrint(String fingerPrint) {
        this.fingerPrint = fingerPrint;
    }

    public String getFingerURL() {
        return fingerURL;
    }

    public void setFingerURL(String fingerURL) {
        this.fingerURL = fingerURL;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBloodType() {
        return bloodType;
    }

    public void setBloodType(String bloodType) {
        this.bloodType = bloodType;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * The accessors for qq and msn are spelled getQQ/setQQ and getMSN/setMSN, unlike the field
     * names.
     */
    public String getQQ() {
        return qq;
    }

    public void setQQ(String qq) {
        this.qq = qq;
    }

    public String getMSN() {
        return msn;
    }

    public void setMSN(String msn) {
        this.msn = msn;
    }

    public String getWechat() {
        return wechat;
    }

    public void setWechat(String wechat) {
        this.wechat = wechat;
    }

    public String getWeiBo() {
        return weiBo;
    }

    public void setWeiBo(String weiBo) {
        this.weiBo = weiBo;
    }

    public String getUniversity() {
        return university;
    }

    public void setUniversity(String university) {
        this.university = university;
    }

    public String getMajor() {
        return major;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getChineseZodiac() {
        return chineseZodiac;
    }

    public void setChineseZodiac(String chineseZodiac) {
        this.chineseZodiac = chineseZodiac;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getPersonalInfo() {
        return personalInfo;
    }

    public void setPersonalInfo(String personalInfo) {
        this.personalInfo = personalInfo;
    }

    public String getIconURL() {
        return iconURL;
    }

    public void setIconURL(String iconURL) {
        this.iconURL = iconURL;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getThirdID() {
        return thirdID;
    }

    public void setThirdID(String thirdID) {
        this.thirdID = thirdID;
    }

    /**
     * Returns 0 because the parcel carries only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Twenty-three writeString calls in field order. Adding, removing or moving one changes
        // the layout for UserInfo and UserDataInfo alike, and createFromParcel must change with
        // it.
        dest.writeString(userName);
        dest.writeString(nickName);
        dest.writeString(fingerPrint);
        dest.writeString(fingerURL);
        dest.writeString(realName);
        dest.writeString(birthday);
        dest.writeString(location);
        dest.writeString(sex);
        dest.writeString(bloodType);
        dest.writeString(email);
        dest.writeString(qq);
        dest.writeString(msn);
        dest.writeString(wechat);
        dest.writeString(weiBo);
        dest.writeString(university);
        dest.writeString(major);
        dest.writeString(sign);
        dest.writeString(chineseZodiac);
        dest.writeString(phoneNum);
        dest.writeString(personalInfo);
        dest.writeString(iconURL);
        dest.writeString(userId);
        dest.writeString(thirdID);
    }

    /**
     * UserDataInfo calls this CREATOR directly to read the nested profile; it reads exactly
     * twenty-three strings and leaves the parcel position right after them.
     */
    public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {

        @Override
        public UserInfo createFromParcel(Parcel source) {
            // Every field is overwritten in turn, so the empty-string defaults do not survive. The
            // reads must mirror writeToParcel exactly: all values are strings, so reading userId
            // and thirdID in swapped order would raise no error and would just exchange the two
            // values.
            UserInfo info = new UserInfo();
            info.userName = source.readString();
            info.nickName = source.readString();
            info.fingerPrint = source.readString();
            info.fingerURL = source.readString();
            info.realName = source.readString();
            info.birthday = source.readString();
            info.location = source.readString();
            info.sex = source.readString();
            info.bloodType = source.readString();
            info.email = source.readString();
            info.qq = source.readString();
            info.msn = source.readString();
            info.wechat = source.readString();
            info.weiBo = source.readString();
            info.university = source.readString();
            info.major = source.readString();
            info.sign = source.readString();
            info.chineseZodiac = source.readString();
            info.phoneNum = source.readString();
            info.personalInfo = source.readString();
            info.iconURL = source.readString();
            info.userId = source.readString();
            info.thirdID = source.readString();
            return info;
        }

        @Override
        public UserInfo[] newArray(int size) {
            // Returns an array of nulls of the requested size, which Parcel uses when reading
            // typed arrays.
            return new UserInfo[size];
        }
    };
}
