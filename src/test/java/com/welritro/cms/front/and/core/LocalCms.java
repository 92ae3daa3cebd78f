package com.welritro.cms.front.and.core;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** A CMS on 127.0.0.1 for the tests: it opens each AES envelope itself, keeps the plain request and seals its reply. */
class LocalCms {
    static final String PATH = "/mod_cms/api/appr/v.music.php";
    final HttpServer server;
    final List<String> requests = new CopyOnWriteArrayList<>();
    volatile String reply = "{}";

    LocalCms() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(PATH, ex -> {
            try {
                String p = new String(ex.getRequestBody().readAllBytes(), "UTF-8").substring(2);
                String[] parts = URLDecoder.decode(p, "UTF-8").split(":");
                requests.add(new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(parts[0])), "UTF-8"));
                String sealed = Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(reply.getBytes("UTF-8")))
                        + ":" + Base64.getEncoder().encodeToString("fedcba9876543210".getBytes("UTF-8"));
                byte[] out = (URLEncoder.encode(sealed, "UTF-8") + "\nsecond line").getBytes("UTF-8");
                ex.sendResponseHeaders(200, out.length);
                ex.getResponseBody().write(out);
            } catch (Exception e) {
                ex.sendResponseHeaders(500, -1);
            }
            ex.close();
        });
        server.start();
        AppStrings.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
        AppStrings.apiPath = "/mod_cms/api";
    }

    /** The ApiManager of this test's application (the singleton outlives a test). */
    static ApiManager freshApiManager(android.content.Context context) throws Exception {
        java.lang.reflect.Field instance = ApiManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return ApiManager.getInstance(context);
    }

    /** AES-CBC with the app's key cut to 16 characters and its fixed IV. */
    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec("YOUR_AES_KEY_HER".getBytes("UTF-8"), "AES"),
                new IvParameterSpec("fedcba9876543210".getBytes("UTF-8")));
        return cipher;
    }
}
