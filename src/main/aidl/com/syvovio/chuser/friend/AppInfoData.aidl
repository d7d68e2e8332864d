package com.syvovio.chuser.friend; parcelable AppInfoData;
