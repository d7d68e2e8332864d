package com.syvovio.chuser.friend;

interface OnFriendStatus {
    void onStart();
    void onResult(in FriendData data);
}
