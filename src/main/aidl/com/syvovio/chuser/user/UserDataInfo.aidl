package com.syvovio.chuser.user; parcelable UserDataInfo;
