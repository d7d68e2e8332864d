package com.syvovio.chuser.friend;

interface OnFriendListStatus {
    void onStart();
    void onResult(in FriendListData data);
}
