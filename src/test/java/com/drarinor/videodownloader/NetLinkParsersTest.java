/*
 * Unit tests for the text parsers behind links and pages. getUrlInfoForMMSCA splits a "$http-"
 * pair string into plain values, request headers, player headers and ad slot numbers; NetLinkUtils
 * turns a link back into that pair string, decoding a base64 body where the scheme calls for it.
 * The page, web page, token, key and server-address parsers are each fed a short page or reply,
 * and their public fields or getters are checked. b64 builds the encoded inputs.
 */
package com.drarinor.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.drarinor.videodownloader.entity.PKLinkFromWebPage;
import com.drarinor.videodownloader.entity.SCIpInfoparser;
import com.drarinor.videodownloader.media.Util;
import com.drarinor.videodownloader.netlinkentity.DecodedUrlInfo;
import com.drarinor.videodownloader.netlinkentity.LinkfromMMSCBParser;
import com.drarinor.videodownloader.netlinkentity.LinkfromPagehandler;
import com.drarinor.videodownloader.netlinkentity.LinkfromWebPagehandler;
import com.drarinor.videodownloader.netlinkentity.NetLinkUtils;
import com.drarinor.videodownloader.netlinkentity.TokenObj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;

import static com.drarinor.videodownloader.netlinkentity.PlayerLinkUtility.getUrlInfoForMMSCA;

/**
 * The parsing rules of the link's pairs and of the pages, token replies and load balancer replies
 * the link activities read.
 */
@RunWith(RobolectricTestRunner.class)
public class NetLinkParsersTest {

    /**
     * Standard base64 of the UTF-8 bytes, with padding.
     */
    private static String b64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void linkPairsGiveValuesAndHeaders() {
        // In this link, raw keeps its query; refferer becomes the player header Referer;
        // user-agent=0 leaves User-Agent out of the request header; sphead- adds a request header
        // and plhead- a player header, taken word for word; adm-pos gives ad position 4 while the
        // ad type, never given, stays -1.
        DecodedUrlInfo info = getUrlInfoForMMSCA("httphost://raw=http://a/p?x=1$http-refferer=http://r/$http-user-agent=0"
                + "$http-sphead-Referer=http://s/$http-plhead-Referer=ref$http-plhead-X-A=url$http-adm-pos=4");
        assertEquals("http://a/p?x=1", info.getValue("raw"));
        HashMap<String, String> header = info.getHeader();
        assertEquals("http://s/", header.get("Referer"));
        assertFalse(header.containsKey("User-Agent"));
        assertEquals("http://r/", info.getPlayerHeader().getString("Referer"));
        assertEquals("url", info.getPlayerHeader().getString("X-A"));
        assertEquals(4, info.getAdmobAdPosition());
        assertEquals(-1, info.getAdmobAdType());

        // Without a user-agent pair a default containing "Firefox" is set; the word "desktop"
        // picks one containing "Windows NT 10.0"; any other value is sent as is.
        assertTrue(getUrlInfoForMMSCA("$http-raw=x").getHeader().get("User-Agent").contains("Firefox"));
        assertTrue(getUrlInfoForMMSCA("$http-User-Agent=desktop").getHeader().get("User-Agent").contains("Windows NT 10.0"));
        assertEquals("MyAgent/1", getUrlInfoForMMSCA("$http-user-agent=MyAgent/1").getHeader().get("User-Agent"));
    }

    @Test
    public void encodedLinksAndDynamicValuesAreDecoded() {
        // mmshead-k1 defines k1 as the base64 of an address that itself holds "$http-"; raw=k1 is
        // then replaced by the decoded address.
        String pairs = "$http-mmshead-k1=" + b64("http://d/$http-x") + "$http-raw=k1$http-refferer=k2$http-mmshead-k2=" + b64("y");
        String link = "mmsha://live/" + b64(pairs);
        // An mmsha link's body is base64 and decodes back to the exact pair string; an mmshh
        // link's body is already plain.
        assertEquals(pairs, NetLinkUtils.isProperVideoUrl(NetLinkUtils.clearUrl(link)));
        assertEquals("$http-raw=a", NetLinkUtils.isProperVideoUrl(NetLinkUtils.clearUrl("mmshh://live/$http-raw=a")));
        DecodedUrlInfo info = getUrlInfoForMMSCA(pairs);
        // A dynamic value may hold "$http-"; it stands in only for values after it.
        assertEquals("http://d/$http-x", info.getValue("raw"));
        assertEquals("k2", info.getValue("refferer"));
    }

    @Test
    public void pageHandlersFindAddressesAndFunctions() throws Exception {
        LinkfromPagehandler page = new LinkfromPagehandler("m3u8");
        // Six quoted matches but only the first five come back, in page order, and an rtmp address
        // is kept like the http ones.
        page.parseData("\"http://c/1.m3u8\" \"http://c/2.m3u8\" \"rtmp://c/3.m3u8\" \"http://c/4.m3u8\" "
                + "\"http://c/5.m3u8\" \"http://c/6.m3u8\"");
        assertEquals(Arrays.asList("http://c/1.m3u8", "http://c/2.m3u8", "rtmp://c/3.m3u8", "http://c/4.m3u8",
                "http://c/5.m3u8"), page.getUrlsInPage());
        // Each parseData replaces the previous list; a single-quoted href is found, and the
        // double-quoted title is ignored as it is not an m3u8 address.
        page.parseData("<a href='http://c/s.m3u8' title=\"t\">");
        assertEquals(Arrays.asList("http://c/s.m3u8"), page.getUrlsInPage());
        // A relative double-quoted match with no single quote after it is skipped.
        page.parseData("<a href=\"/rel/1.m3u8\"> \"http://c/2.m3u8\"");
        assertEquals(Arrays.asList("http://c/2.m3u8"), page.getUrlsInPage());
        page.parseData("Blocked by court order");
        // A block message with no address in the page sets both flags and leaves the list empty.
        assertTrue(page.mIsNotPresentAtStart && page.mIsGovBlocked && page.getUrlsInPage().isEmpty());
        page = new LinkfromPagehandler("m3u8");
        // The same message with an address present does not count as blocked.
        page.parseData("Blocked by court order: \"http://c/1.m3u8\"");
        assertFalse(page.mIsGovBlocked);
        assertFalse(Util.isGovBloackedUrl("This video is blocked"));

        // In mode 1 the handler collects each "file" call in order and adds a script after the
        // existing one that passes the last call, b(2), to window.HTMLOUT.processHTML. In mode 2
        // the page is left unchanged and the list stays null, not empty.
        String html = "<body><script>s({\"file\": a(1)});s({\"file\": b(2)});</script></body>";
        LinkfromWebPagehandler web = new LinkfromWebPagehandler(null, null, null, null, 1);
        web.parseData(html);
        assertEquals(Arrays.asList("a(1)", "b(2)"), web.getFunctionNameList());
        assertTrue(web.getmWebData().endsWith("</script><script>window.HTMLOUT.processHTML(b(2))</script></body>"));
        web = new LinkfromWebPagehandler(null, null, null, null, 2);
        web.parseData(html);
        assertNull(web.getFunctionNameList());
        assertEquals(html, web.getmWebData());
    }

    @Test
    public void tokenAndLoadBalancerParsers() throws Exception {
        // raw gives the page address; bsstart, tknstart and tknrspstart mark where the base64
        // part, the token path and the token in the reply begin.
        DecodedUrlInfo info = getUrlInfoForMMSCA("$http-raw=http://s/dir/page.html$http-bsstart=src=\"$http-tknstart=tk=\""
                + "$http-tknrspstart=\"t\":\"");
        String page = "var src = \"" + b64("http://cdn/v.m3u8?t=") + "\";\nvar tk = \"token.php?id=1\";";
        LinkfromMMSCBParser parser = new LinkfromMMSCBParser(info);
        parser.parseData(page);
        assertEquals("http://cdn/v.m3u8?t=", parser.mUrlPart1);
        assertEquals("http://s/dir/token.php?id=1", parser.mTokenUrlpart);
        // bslink=0 keeps the src value as the raw base64 text.
        parser = new LinkfromMMSCBParser(getUrlInfoForMMSCA("$http-bsstart=src=\"$http-bslink=0"));
        parser.parseData(page);
        assertEquals(b64("http://cdn/v.m3u8?t="), parser.mUrlPart1);

        TokenObj token = new TokenObj(info);
        token.parseData("{\"t\":\"abc\"}");
        assertEquals("abc", token.mToken);
        // With no reply delimiters the whole reply is the token.
        token = new TokenObj(getUrlInfoForMMSCA("$http-raw=x"));
        token.parseData("whole");
        assertEquals("whole", token.mToken);
        // The end delimiter also ends the start one.
        token = new TokenObj(getUrlInfoForMMSCA("$http-tknrspstart=t\":\"$http-tknrspend=\""));
        token.parseData("{\"t\":\"abc\"}");
        assertEquals("abc", token.mToken);

        PKLinkFromWebPage pk = new PKLinkFromWebPage("1&3", "pk=", "key='", "lb/get", "path");
        pk.parseData("var key='k9x8y7'; var ipurl = 'http://lb/get'; var path = \"/id/5\";");
        assertEquals("pk=kxy7", pk.getPkString());
        assertEquals("http://lb/get/id/5", pk.getmIpUrl());
        // Without the address key in the page, the address stays null.
        pk = new PKLinkFromWebPage("1&3", "pk=", "key='", "lb/get", "path");
        pk.parseData("var key='k9x8y7'; var path = \"/id/5\";");
        assertEquals("pk=kxy7", pk.getPkString());
        assertNull(pk.getmIpUrl());
        // A government block message sets the flag and no key string is made.
        pk = new PKLinkFromWebPage(null, "pk=", "key='", null, null);
        pk.parseData("Blocked on order of the Government");
        assertTrue(pk.mIsGovBlocked);
        assertNull(pk.getPkString());

        SCIpInfoparser ip = new SCIpInfoparser();
        // The address is the JSON "ip" value with its port; with no "ip" field it stays null.
        ip.parseData("{\"server\":\"edge\",\"ip\":\"10.1.2.3:1935\"}");
        assertEquals("10.1.2.3:1935", ip.mIpAddress);
        ip = new SCIpInfoparser();
        ip.parseData("{\"server\":\"edge\"}");
        assertNull(ip.mIpAddress);
    }
}
