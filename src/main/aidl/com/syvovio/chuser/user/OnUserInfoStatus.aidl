package com.syvovio.chuser.user;

interface OnUserInfoStatus {
    void onStart();
    void onResult(in UserDataInfo data);
}
