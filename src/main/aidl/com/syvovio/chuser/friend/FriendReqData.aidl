package com.syvovio.chuser.friend; parcelable FriendReqData;
