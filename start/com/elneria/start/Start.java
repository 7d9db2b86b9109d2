package com.elneria.start;

import com.elneria.server.AppServer;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start: runs the app here as Android would, with its servers and its page played.
 * Usage (through ./start): Start [config.json] [elneria://URL]; the URL also comes from -Durl=.
 * It starts the stand-in server (stubs/ AppServer) on 127.0.0.1 with the config file and the web
 * root stubs/www, then the Robolectric-hosted Session, which reads commands from standard input.
 */
public class Start {
    public static void main(String[] args) throws Exception {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
        File root = new File(System.getProperty("start.root", "."));
        File config = new File(root, "stubs/config.json");
        String url = System.getProperty("url", "");
        for (String arg : args) {
            if (arg.contains("://")) {
                url = arg;
            } else {
                config = new File(arg);
            }
        }
        AppServer server = new AppServer(Integer.getInteger("port", 0), config, new File(root, "stubs/www"), new File(root, "target/uploads"));
        server.log = out;
        out.println("server: http://127.0.0.1:" + server.getPort() + " (config " + config + ", uploads in target/uploads)");
        System.setProperty("start.port", "" + server.getPort());
        System.setProperty("start.url", url);
        Result result = JUnitCore.runClasses(Session.class);
        for (Failure failure : result.getFailures()) {
            out.println("start: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
