package com.syvovio.chuser.friend;

interface OnRecommFriendStatus {
    void onStart();
    void onResult(in FriendRecommData data);
}
