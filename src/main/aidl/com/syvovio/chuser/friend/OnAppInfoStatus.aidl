package com.syvovio.chuser.friend;

interface OnAppInfoStatus {
    void onStart();
    void onResult(in AppInfoData data);
}
