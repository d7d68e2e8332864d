package com.syvovio.chuser.user; parcelable UserInfo;
