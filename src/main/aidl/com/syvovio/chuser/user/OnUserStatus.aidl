package com.syvovio.chuser.user;

interface OnUserStatus {
    void onStart();
    void onResult(in UserData data);
}
