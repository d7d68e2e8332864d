package com.syvovio.chuser.friend; parcelable FriendData;
