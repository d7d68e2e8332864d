package com.syvovio.chuser.friend; parcelable FriendListData;
