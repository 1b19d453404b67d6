/*
 * Holds one user's profile, account and real-name data as plain fields, each with a getter and
 * setter that store or return it unchanged. No setter validates or converts, so null and any text
 * are kept as given. Almost every value is a String, including numeric-looking ones such as
 * balance, invite count, points and sign-in days, so readers must parse them. Implementing
 * Serializable lets instances go through standard Java object serialization.
 */
package com.game.sdk.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding, removing or
 * retyping a field changes it and can make previously serialized instances unreadable.
 */
public class UserInfoBean implements Serializable
{
    private String avatar;
    private String email;
    private String gender;
    private String id;
    private String nickname;
    private String mobile;
    private String qq;
    private String slogan;
    private String username;

    private String sex_desc;
    /**
     * Kept as text, so arithmetic on the balance needs parsing by the caller, and a null or
     * non-numeric value has to be handled there.
     */
    private String remain;// 余额

    private String inviter_code;// 邀请人邀请码
    private String my_code;// 我的邀请码
    private String invite_num;// 邀请好友数量
    private String integral;// 帐户拥有的积分
    private String keepsigninday;// 保持签到天数

    private String duobao_mysnatch;
    /**
     * The only primitive field, so an instance that never had it set reports 0, whereas every
     * String field reports null.
     */
    private int identity_switch;

    /**
     * Read and written through getRealName and setRealName; those accessor names differ from this
     * field name.
     */
    private String realname;
    /**
     * Read and written only through getRealID and setRealID, so searching for an idcard accessor
     * finds nothing.
     */
    private String idcard;

    public String getAvatar()
    {
        return avatar;
    }

    public String getDuobao_mysnatch()
    {
        return duobao_mysnatch;
    }

    public String getEmail()
    {
        return email;
    }

    public String getGender()
    {
        return gender;
    }

    public String getId()
    {
        return id;
    }

    public int getIdentity_switch()
    {
        return identity_switch;
    }

    public String getIntegral()
    {
        return integral;
    }

    public String getInvite_num()
    {
        return invite_num;
    }

    public String getInviter_code()
    {
        return inviter_code;
    }

    public String getKeepsigninday()
    {
        return keepsigninday;
    }

    public String getMobile()
    {
        return mobile;
    }

    public String getMy_code()
    {
        return my_code;
    }

    public String getNickname()
    {
        return nickname;
    }

    public String getQq()
    {
        return qq;
    }

    /**
     * Returns the idcard field, which is set by setRealID.
     */
    public String getRealID()
    {
        return idcard;
    }

    public String getRealName()
    {
        return realname;
    }

    public String getRemain()
    {
        return remain;
    }

    public String getSex_desc()
    {
        return sex_desc;
    }

    public String getSlogan()
    {
        return slogan;
    }

    public String getUsername()
    {
        return username;
    }

    public void setAvatar(String avatar)
    {
        this.avatar = avatar;
    }

    public void setDuobao_mysnatch(String duobao_mysnatch)
    {
        this.duobao_mysnatch = duobao_mysnatch;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public void setGender(String gender)
    {
        this.gender = gender;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setIdentity_switch(int identity_switch)
    {
        this.identity_switch = identity_switch;
    }

    public void setIntegral(String integral)
    {
        this.integral = integral;
    }

    public void setInvite_num(String invite_num)
    {
        this.invite_num = invite_num;
    }

    public void setInviter_code(String inviter_code)
    {
        this.inviter_code = inviter_code;
    }

    public void setKeepsigninday(String keepsigninday)
    {
        this.keepsigninday = keepsigninday;
    }

    public void setMobile(String mobile)
    {
        this.mobile = mobile;
    }

    public void setMy_code(String my_code)
    {
        this.my_code = my_code;
    }

    public void setNickname(String nickname)
    {
        this.nickname = nickname;
    }

    public void setQq(String qq)
    {
        this.qq = qq;
    }

    /**
     * Stores into idcard; this is the only way that field gets written.
     */
    public void setRealID(String idcard)
    {
        this.idcard = idcard;
    }

    public void setRealName(String realname)
    {
        this.realname = realname;
    }

    public void setRemain(String remain)
    {
        this.remain = remain;
    }

    public void setSex_desc(String sex_desc)
    {
        this.sex_desc = sex_desc;
    }

    public void setSlogan(String slogan)
    {
        this.slogan = slogan;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }
}
