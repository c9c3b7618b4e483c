/*
 * Stand-in back end, payments: orders are stored, checksums computed from the order's fields and
 * verified, and the gateway's answer stored on the order (see Server). No payment is taken here.
 */
package com.nortazo.server;

import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

class Payments {

    private static final String MERCHANT_KEY = "stand-in-merchant-key";
    private static final String[] CHECKSUM_FIELDS = {"mid", "orderId", "custId", "channelId", "txnAmount", "website",
            "callbackUrl", "industryTypeId"};

    static void register(Server server) {
        server.on("addOrder", form -> {
            boolean isNew = server.find("orders", "orderId", form.get("orderId")) == null;
            JsonObject answer = Server.flag(isNew);
            if (isNew) {
                JsonObject order = new JsonObject();
                for (String field : new String[]{"orderId", "userId", "productId", "orderStatus", "amount", "gateway"}) {
                    order.addProperty(field, form.get(field));
                }
                server.list("orders").add(order);
            }
            answer.addProperty("orderId", form.get("orderId"));
            return answer;
        });
        server.on("getChecksum", form -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("checksumHash", checksum(form));
            answer.addProperty("orderId", form.get("orderId"));
            return answer;
        });
        server.on("verifyTxnChecksum", form -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("IS_CHECKSUM_VALID", checksum(form).equals(form.get("checksumHash")) ? "Y" : "N");
            return answer;
        });
        server.on("updateOrder", form -> {
            JsonObject order = server.find("orders", "orderId", form.get("orderId"));
            if (order != null) {
                for (Map.Entry<String, String> field : form.entrySet()) {
                    order.addProperty(field.getKey(), field.getValue());
                }
                order.addProperty("orderStatus", form.get("status"));
            }
            return Server.flag(order != null);
        });
    }

    /** SHA-256 of the order's fields and the merchant key. */
    private static String checksum(Map<String, String> form) {
        StringBuilder text = new StringBuilder();
        for (String field : CHECKSUM_FIELDS) {
            text.append(form.get(field)).append('|');
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(text.append(MERCHANT_KEY).toString().getBytes(StandardCharsets.UTF_8));
            return String.format("%064x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
