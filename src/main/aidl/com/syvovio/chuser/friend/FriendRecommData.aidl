package com.syvovio.chuser.friend; parcelable FriendRecommData;
