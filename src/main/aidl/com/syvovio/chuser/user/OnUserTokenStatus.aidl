package com.syvovio.chuser.user;

interface OnUserTokenStatus {
    void onStart();
    void onResult(in UserTokenInfo data);
}
