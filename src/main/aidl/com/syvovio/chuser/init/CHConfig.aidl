package com.syvovio.chuser.init; parcelable CHConfig;
