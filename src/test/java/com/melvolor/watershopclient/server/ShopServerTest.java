/*
 * Starts one ShopServer for the whole class and stops it afterwards, then posts raw requests to it
 * and parses each answer as a JSON object. The checks are that an unknown token gets Code -100,
 * and that a cart edit sets a line's quantity rather than adding to it, with zero removing the
 * line.
 */
package com.melvolor.watershopclient.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;

/** The backend rules that every screen rests on: tokens and the cart's quantity rule. */
public class ShopServerTest {
    /**
     * Both tests share this server, so any cart state one leaves behind is seen by the other.
     */
    private static ShopServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = ShopServer.start(0);
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void unknownTokenIsRefused() throws Exception {
        assertEquals(-100, post("/Member/Get?token=nobody").get("Code").getAsInt());
        assertEquals(-100, post("/ShopPingCart/GetMemberCart?token=nobody").get("Code").getAsInt());
    }

    @Test
    public void cartLineHoldsTheLastCountAndZeroRemovesIt() throws Exception {
        String token = post("/Member/Login?username=13800000000&password=123456")
                .getAsJsonObject("MemberInfo").get("Token").getAsString();
        String edit = "/ShopPingCart/EditShoppingCarts?token=" + token + "&skuId=101&skuCode=NF-19L&count=";
        // An empty cart also answers -100, so this asserts the cart starts empty.
        assertEquals(-100, post("/ShopPingCart/GetMemberCart?token=" + token).get("Code").getAsInt());
        post(edit + 2);
        // Count 2 then count 3 leaves a single line of 3, because each count replaces the
        // quantity.
        post(edit + 3);
        JsonObject cart = post("/ShopPingCart/GetMemberCart?token=" + token);
        assertEquals(1, cart.getAsJsonArray("ShopPingCartInfo").size());
        assertEquals(3, cart.getAsJsonArray("ShopPingCartInfo").get(0).getAsJsonObject().get("Quantity").getAsInt());
        // A negative count is refused with -100.
        assertEquals(-100, post(edit + -1).get("Code").getAsInt());
        post(edit + 0);
        assertEquals(-100, post("/ShopPingCart/GetMemberCart?token=" + token).get("Code").getAsInt());
    }

    private static JsonObject post(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write("{}".getBytes("UTF-8"));
        }
        // A status of 400 or above is read from the error stream, where getInputStream would
        // throw, so error bodies still parse.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        // The \A delimiter makes next() return the whole body as one token.
        try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JsonParser().parse(s.next()).getAsJsonObject();
        }
    }
}
