package com.syvovio.chuser.friend;

interface OnFriendReqStatus {
    void onStart();
    void onResult(in FriendReqData data);
}
