/*
 * Profile screen data. generateUserInfo copies the avatar, name, login flag and id into a new
 * UserInfo on each call, and leaves out the counts, role, invites and follows.
 */
package com.student.ischool.model;

import com.student.ischool.model.login.UserInfo;

/**
 * Describe: 我的
 */
public class MineInfo {
    public String userName;
    public String headImage;
    public String id;//用户openId

    public int total;//总听课
    public int history;//历史
    public int follow;//预约
    public int role;

    public InviteInfo Invites[];//我的邀请 邀请老师

    public FollowLive FollowLive[];//我关注的人，也就是当前在直播的 老师

    public boolean isAuth;
    public boolean isLogin;

    public UserInfo generateUserInfo(){
        UserInfo user = new UserInfo();
        user.headImgUrl = this.headImage;
        user.nickname = this.userName;
        user.islogin = this.isLogin;
        user.id = this.id;
        return user;
    }
}
