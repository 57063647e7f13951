/*
 * Generates every picture on request and never looks the path up, so any picture path gets 200 and
 * the same grey 64 by 64 PNG, and only the promotion path reads the store, giving 404 when no
 * member has that id.
 */
package standin.server;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the store's picture hosts (img.shop.example, images.example, www.shop.example and the
 * others the seed and the code name), which can't be had here. The app reaches them through the JVM's
 * HTTP proxy, which StartApp and the tests point at the stand-in server (ApiServer.proxyPictureHosts):
 * every picture is a plain placeholder PNG, except the member's promotion QR code
 * (/promotion/{member_id}.png), a QR image of the member's invite link made with zxing core.
 */
class PictureHost {
    private static final Pattern PROMOTION = Pattern.compile("/promotion/(\\d+)\\.png");

    static void serve(HttpExchange ex, Store store) {
        try {
            Matcher promotion = PROMOTION.matcher(ex.getRequestURI().getPath());
            byte[] body;
            if (promotion.matches()) {
                JsonObject member;
                synchronized (store) {
                    member = store.find("members", "member_id", promotion.group(1));
                }
                if (member == null) {
                    ex.sendResponseHeaders(404, -1);
                    ex.close();
                    return;
                }
                BitMatrix qr = new QRCodeWriter().encode(WorkbenchApi.inviteUrl(member.get("member_id").getAsString()),
                        BarcodeFormat.QR_CODE, 300, 300);
                body = png(300, (x, y) -> qr.get(x, y) ? 0x000000 : 0xFFFFFF);
            } else {
                body = png(64, (x, y) -> 0xD8DEE4);
            }
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(200, body.length);
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            ex.close();
        }
    }

    interface Colour {
        int at(int x, int y);
    }

    static byte[] png(int size, Colour colour) throws Exception {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                image.setRGB(x, y, colour.at(x, y));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
