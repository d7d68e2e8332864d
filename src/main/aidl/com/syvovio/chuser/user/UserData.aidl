package com.syvovio.chuser.user; parcelable UserData;
