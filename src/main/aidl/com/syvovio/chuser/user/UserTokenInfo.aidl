package com.syvovio.chuser.user; parcelable UserTokenInfo;
