/*
 * Exercises the friend operations of the bound service end to end against the UserCenterStandIn
 * server. Users register and switch by logging in again through LoginUs, and each step checks the
 * returned code. The tests expect 9000 for success, 9002 for rejected arguments, 9001 for a reply
 * outside the protocol, 1003 without a stored token and 1012 for an unknown user. The helpers wrap
 * each call in its own Reply, and request leaves the receiving user logged in so the test can
 * answer at once.
 */
package com.syvovio.chuser.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.sun.net.httpserver.HttpServer;
import com.syvovio.chuser.Reply;
import com.syvovio.chuser.ServiceTestBase;
import com.syvovio.chuser.common.NetBaseData;
import com.syvovio.chuser.user.UserDataInfo;
import com.syvovio.chuser.user.UserInfo;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class FriendTest extends ServiceTestBase {

    /**
     * The package list passed to getFriendList, holding only the test's own package.
     */
    private static final List<String> APPS = Collections.singletonList(PKG);

    private interface Call {
        void run(Reply reply) throws Exception;
    }

    /**
     * Runs one service call with a fresh Reply and blocks until its callback fires; T is inferred
     * from the assignment.
     */
    private <T extends NetBaseData> T call(Call call) throws Exception {
        Reply reply = new Reply();
        call.run(reply);
        return reply.await();
    }

    private void register(String name, String phone) throws Exception {
        UserInfo info = named(name);
        // All users share the password secret1 and get their user name in upper case as nickname,
        // which later tests read back.
        info.setNickName(name.toUpperCase());
        info.setPhoneNum(phone);
        assertCode("9000", call(r -> service.OtherRegister(PKG, info, "secret1", r)));
    }

    private void loginAs(String name) throws Exception {
        assertCode("9000", call(r -> service.LoginUs(PKG, name, "secret1", r)));
    }

    /** from asks to for friendship; leaves to logged in, to answer it. */
    private void request(String from, String to) throws Exception {
        loginAs(from);
        assertCode("9000", call(r -> service.addFriend(PKG, to, "hi " + to, r)));
        loginAs(to);
    }

    private List<FriendReq> requests() throws Exception {
        FriendReqData data = call(r -> service.getFriendReq(PKG, r));
        assertCode("9000", data);
        return data.getFriendReqList();
    }

    private FriendListData friends(int start, int offset, int isAll, String ordertype) throws Exception {
        // Always sorts by userName. start is a zero-based index, offset the page size, and isAll 1
        // ignores paging, as getFriendListPagesAndOrders shows.
        FriendListData data = call(r -> service.getFriendList(PKG, APPS, start, offset, isAll, "userName", ordertype, r));
        assertCode("9000", data);
        return data;
    }

    @Test
    public void addFriendIsListedForBothSides() throws Exception {
        register("alice", "13800000001");
        register("bobby", "13800000002");
        request("alice", "bobby");
        // Both the sender and the receiver see the same single pending request, with result 0 and
        // a handling time already set.
        for (String side : Arrays.asList("bobby", "alice")) {
            loginAs(side);
            List<FriendReq> list = requests();
            assertEquals(1, list.size());
            assertEquals("alice", list.get(0).getFromUserName());
            assertEquals("bobby", list.get(0).getToUserName());
            assertEquals("BOBBY", list.get(0).getToNickName());
            assertEquals("hi bobby", list.get(0).getReqContent());
            assertEquals(0, list.get(0).getDealResult());
            assertFalse(list.get(0).getDealTime().isEmpty());
        }
    }

    @Test
    public void agreeFriendMakesBothFriendsWithRemark() throws Exception {
        register("alice", "13800000001");
        register("bobby", "13800000002");
        request("alice", "bobby");
        // bobby, still logged in from request, agrees to alice's request and files her under a
        // remark.
        assertCode("9000", call(r -> service.agreeFriend(PKG, "alice", "Ali from work", r)));
        assertEquals(1, requests().get(0).getDealResult());

        Chuser alice = friends(0, 10, 1, "asc").getUserFriendList().get(0);
        assertEquals("alice", alice.getFriendName());
        assertEquals("Ali from work", alice.getFriendRemark());
        assertEquals("ALICE", alice.getFriendNickName());
        loginAs("alice");
        assertEquals("bobby", friends(0, 10, 1, "asc").getUserFriendList().get(0).getFriendName());
    }

    @Test
    public void refuseFriendLeavesNoFriendship() throws Exception {
        register("alice", "13800000001");
        register("bobby", "13800000002");
        request("alice", "bobby");
        assertCode("9000", call(r -> service.refuseFriend(PKG, "alice", r)));
        // 2 marks a refused request: the request stays in the list, but no friendship is made.
        assertEquals(2, requests().get(0).getDealResult());
        assertEquals(0, friends(0, 10, 1, "asc").getTotalRecords());
        // nothing is left to answer
        assertCode("9002", call(r -> service.agreeFriend(PKG, "alice", "late", r)));
    }

    @Test
    public void ignoreFriendLeavesNoFriendship() throws Exception {
        register("alice", "13800000001");
        register("bobby", "13800000002");
        request("alice", "bobby");
        assertCode("9000", call(r -> service.ignoreFriend(PKG, "alice", r)));
        // 3 marks an ignored request.
        assertEquals(3, requests().get(0).getDealResult());
        assertEquals(0, friends(0, 10, 1, "asc").getTotalRecords());
    }

    @Test
    public void getFriendListPagesAndOrders() throws Exception {
        register("alice", "13800000001");
        // These three register without a phone number; each gets a request from alice and agrees
        // to it.
        for (String name : Arrays.asList("bobby", "carol", "david")) {
            register(name, null);
            request("alice", name);
            assertCode("9000", call(r -> service.agreeFriend(PKG, "alice", "", r)));
        }
        loginAs("alice");
        // Worked example: descending by name gives david, carol, bobby; start 1 with page size 1
        // picks the second, carol, while the total still counts all three.
        FriendListData page = friends(1, 1, 0, "desc");
        assertEquals(3, page.getTotalRecords());
        assertEquals("desc", page.getOrderType());
        assertEquals(1, page.getUserFriendList().size());
        assertEquals("carol", page.getUserFriendList().get(0).getFriendName());
        // isAll 1 returns all three despite a page size of 1, in ascending order starting from
        // bobby.
        FriendListData all = friends(0, 1, 1, "asc");
        assertEquals(3, all.getUserFriendList().size());
        assertEquals("bobby", all.getUserFriendList().get(0).getFriendName());

        // as a client in another process gets it
        Parcel parcel = Parcel.obtain();
        all.writeToParcel(parcel, 0);
        // Rewinds the parcel to the start; without this, the reader would begin after the written
        // data.
        parcel.setDataPosition(0);
        assertTrue(FriendListData.CREATOR.createFromParcel(parcel).getIsAll());
    }

    @Test
    public void deleteFriendEndsFriendshipForBoth() throws Exception {
        register("alice", "13800000001");
        register("bobby", "13800000002");
        request("alice", "bobby");
        assertCode("9000", call(r -> service.agreeFriend(PKG, "alice", "", r)));
        // bobby, who accepted, deletes alice; the friendship must then be gone from both lists.
        assertCode("9000", call(r -> service.deleteFriend(PKG, Collections.singletonList("alice"), r)));
        assertEquals(0, friends(0, 10, 1, "asc").getTotalRecords());
        loginAs("alice");
        assertEquals(0, friends(0, 10, 1, "asc").getTotalRecords());
    }

    @Test
    public void getRecommFriendListAnswersOthersByPhone() throws Exception {
        register("alice", "13800000001");
        register("bobby", "13800000002");
        register("carol", "13800000003");
        loginAs("alice");
        // alice's own number and a number no user has are left out, so only bobby matches; his
        // friendRemark carries his nickname.
        FriendRecommData data = call(r -> service.getRecommFriendList(PKG,
                Arrays.asList("13800000001", "13800000002", "13900000009"), r));
        assertCode("9000", data);
        assertEquals(1, data.getUserList().size());
        assertEquals("bobby", data.getUserList().get(0).getFriendName());
        assertEquals("BOBBY", data.getUserList().get(0).getFriendRemark());
    }

    @Test
    public void getAppListAnswersCallingPackages() throws Exception {
        register("alice", "13800000001");
        // Logging in from a second package adds it to the app list; the expected order puts the
        // registering package first.
        assertCode("9000", call(r -> service.LoginUs("com.example.other", "alice", "secret1", r)));
        AppInfoData data = call(r -> service.getAppList(PKG, 0, 10, 1, r));
        assertCode("9000", data);
        assertEquals(Arrays.asList(PKG, "com.example.other"), data.getAppList());
    }

    @Test
    public void findFriendAnswersProfileOrUnknownUser() throws Exception {
        register("alice", "13800000001");
        register("bobby", "13800000002");
        loginAs("alice");
        UserDataInfo bobby = call(r -> service.findFriend(PKG, r, "bobby"));
        assertCode("9000", bobby);
        assertEquals("BOBBY", bobby.getUserInfo().getNickName());
        // 1012 answers a name no user has.
        assertCode("1012", call(r -> service.findFriend(PKG, r, "nobody")));
    }

    @Test
    public void argumentErrors() throws Exception {
        register("alice", "13800000001");
        loginAs("alice");
        assertCode("9002", call(r -> service.getFriendList(PKG, Collections.emptyList(), 0, 10, 1, "userName", "asc", r)));
        assertCode("9002", call(r -> service.getRecommFriendList(PKG, Collections.emptyList(), r)));
        assertCode("9002", call(r -> service.deleteFriend(PKG, Collections.emptyList(), r)));
        // Adding oneself, and agreeing with a null remark to a request that does not exist, are
        // both rejected with 9002.
        assertCode("9002", call(r -> service.addFriend(PKG, "alice", "me", r)));
        assertCode("9002", call(r -> service.agreeFriend(PKG, "bobby", null, r)));
    }

    @Test
    public void replyThatIsNotTheProtocolIsAnsweredAsFailure() throws Exception {
        register("alice", "13800000001");
        loginAs("alice");
        server.stop();
        HttpServer busy = HttpServer.create(new InetSocketAddress("127.0.0.1", 8009), 0);
        busy.createContext("/", ex -> {
            byte[] body = "busy".getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        busy.start();
        try {
            assertCode("9001", call(r -> service.getFriendList(PKG, APPS, 0, 10, 1, "userName", "asc", r)));
        } finally {
            // Stopped in finally so the port is free for the next test even when the assertion
            // fails.
            busy.stop(0);
        }
    }

    @Test
    public void noStoredToken() throws Exception {
        // No user has logged in, so each call finds no stored token and answers 1003.
        assertCode("1003", call(r -> service.addFriend(PKG, "bobby", "hi", r)));
        assertCode("1003", call(r -> service.getFriendList(PKG, APPS, 0, 10, 1, "userName", "asc", r)));
        assertCode("1003", call(r -> service.getFriendReq(PKG, r)));
        assertCode("1003", call(r -> service.findFriend(PKG, r, "bobby")));
    }
}
