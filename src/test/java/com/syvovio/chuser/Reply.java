/*
 * Each onResult overload writes its data into one field, and await polls that field while idling
 * the Robolectric main looper. This lets a test call the service and block until the callback
 * fires.
 */
package com.syvovio.chuser;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.IBinder;
import android.os.Looper;

import com.syvovio.chuser.friend.AppInfoData;
import com.syvovio.chuser.friend.FriendData;
import com.syvovio.chuser.friend.FriendListData;
import com.syvovio.chuser.friend.FriendRecommData;
import com.syvovio.chuser.friend.FriendReqData;
import com.syvovio.chuser.friend.OnAppInfoStatus;
import com.syvovio.chuser.friend.OnFriendListStatus;
import com.syvovio.chuser.friend.OnFriendReqStatus;
import com.syvovio.chuser.friend.OnFriendStatus;
import com.syvovio.chuser.friend.OnRecommFriendStatus;
import com.syvovio.chuser.user.OnUserInfoStatus;
import com.syvovio.chuser.user.OnUserStatus;
import com.syvovio.chuser.user.OnUserTokenStatus;
import com.syvovio.chuser.user.UserData;
import com.syvovio.chuser.user.UserDataInfo;
import com.syvovio.chuser.user.UserTokenInfo;

/** A client app's callback of any kind: keeps the result that the service hands back. */
public class Reply implements OnUserStatus, OnUserInfoStatus, OnUserTokenStatus, OnFriendStatus, OnFriendListStatus,
        OnRecommFriendStatus, OnAppInfoStatus, OnFriendReqStatus {

    /**
     * volatile, so a write from a callback on another thread is seen by the polling loop. Once set
     * it stays set, so a Reply serves one call and tests make a new one for each.
     */
    private volatile Object result;

    /** Runs the main looper until the result arrives. */
    @SuppressWarnings("unchecked")
    public <T> T await() throws InterruptedException {
        // Gives up after 20000 ms, and fail throws to end the loop. A callback that passes null
        // leaves result null, so await waits the full time and then fails.
        long deadline = System.currentTimeMillis() + 20000;
        while (result == null) {
            if (System.currentTimeMillis() > deadline) {
                fail("no result from the service");
            }
            // Runs tasks posted to the main looper, so callbacks delivered there can fire, before
            // sleeping 5 ms.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // Because the cast is unchecked, a wrong T shows up as a ClassCastException where the
        // caller assigns the value.
        return (T) result;
    }

    @Override public void onStart() { }
    @Override public void onResult(UserData data) { result = data; }
    @Override public void onResult(UserDataInfo data) { result = data; }
    @Override public void onResult(UserTokenInfo data) { result = data; }
    @Override public void onResult(FriendData data) { result = data; }
    @Override public void onResult(FriendListData data) { result = data; }
    @Override public void onResult(FriendRecommData data) { result = data; }
    @Override public void onResult(AppInfoData data) { result = data; }
    @Override public void onResult(FriendReqData data) { result = data; }
    @Override public IBinder asBinder() { return null; }
}
