package com.caltanix.sdk.social;

import com.caltanix.example.UnityHost;
import com.naver.glink.android.sdk.Glink;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class NaverForumTest extends SocialJobTest {

    private static String messages() {
        StringBuilder out = new StringBuilder();
        for (String[] message : UnityPlayer.messages) {
            if (message[1].startsWith("OnNaverForum")) {
                out.append(message[1]).append(' ').append(message[2]).append('\n');
            }
        }
        return out.toString();
    }

    @Test
    public void theForumHomeSendsEachEventOfTheUserToUnity() throws Exception {
        assertEquals(29000001, Glink.getCafeId());
        Glink.setUserActions("join", "banner:acme://gift", "comment:11", "vote:12", "screenshot", "record:/sdcard/play.mp4");
        UnityHost.call("CGNaverWrapper.startNaverForumHome");
        UnityHost.settle();
        assertEquals("OnNaverForumShow \n"
                + "OnNaverForumJoined \n"
                + "OnNaverForumAppSchemeBanner acme://gift\n"
                + "OnNaverForumPostedComment {\"articleId\":11}\n"
                + "OnNaverForumVoted {\"articleId\":12}\n"
                + "OnNaverForumScreenShot \n"
                + "OnNaverForumVideo /sdcard/play.mp4\n"
                + "OnNaverForumDismiss \n", messages());
    }

    @Test
    public void publishForumPostsAnArticle() throws Exception {
        Glink.setUserActions("post:3");
        assertEquals("{\"menuId\":3,\"imageCount\":0,\"videoCount\":0}", run("CGNaverWrapper.publishForum", "OnNaverForumPostedArticle"));
    }

    @Test
    public void publishForumWithImagePostsTheImage() throws Exception {
        Glink.setUserActions("post:3");
        assertEquals("{\"menuId\":3,\"imageCount\":1,\"videoCount\":0}",
                run("CGNaverWrapper.publishForumWithImage /sdcard/shot.png", "OnNaverForumPostedArticle"));
    }

    @Test
    public void publishForumWithVideoPostsTheVideo() throws Exception {
        Glink.setUserActions("post:4");
        assertEquals("{\"menuId\":4,\"imageCount\":0,\"videoCount\":1}",
                run("CGNaverWrapper.publishForumWithVideo /sdcard/play.mp4", "OnNaverForumPostedArticle"));
    }

    @Test
    public void aForumTheUserJustClosesAndAnEmptyPathWritesWithoutAttachment() throws Exception {
        UnityHost.call("CGNaverWrapper.publishForumWithImage ''");
        Glink.setUserActions("post:5");
        UnityHost.call("CGNaverWrapper.publishForumWithVideo ''");
        UnityHost.settle();
        assertEquals("OnNaverForumShow \nOnNaverForumDismiss \n"
                + "OnNaverForumShow \nOnNaverForumPostedArticle {\"menuId\":5,\"imageCount\":0,\"videoCount\":0}\nOnNaverForumDismiss \n", messages());
    }
}
