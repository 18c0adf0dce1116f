/*
 * Starts the app's two servers on this machine: the stand-in web service (WebService) on
 * 127.0.0.1:80 and Apache FtpServer, the real package, on 127.0.0.1:21 over a folder on disk, with
 * the account and folder of Constants.FTP_*. stubs/hosts points the app's host names here.
 * Usage: Servers <events data file> <ftp folder>
 */
package stubs;

import java.io.File;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import com.velletra.twoxxmobile.JolieAgency.Constants;

public class Servers {

    public static void main(String[] args) throws Exception {
        new WebService(new File(args[0])).start(80);
        startFtp(new File(args[1]), 21);
        System.out.println("Web service on 127.0.0.1:80, FTP on 127.0.0.1:21 over " + args[1]);
    }

    /** The account's home is the folder; the app's image folder, Constants.FTP_DIR_IMAGES, is made in it. */
    public static FtpServer startFtp(File folder, int port) throws Exception {
        new File(folder, Constants.FTP_DIR_IMAGES).mkdirs();

        BaseUser user = new BaseUser();
        user.setName(Constants.FTP_USERNAME);
        user.setPassword(Constants.FTP_PASSWORD);
        user.setHomeDirectory(folder.getAbsolutePath());
        user.setAuthorities(Collections.singletonList(new WritePermission()));

        FtpServerFactory factory = new FtpServerFactory();
        factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
        factory.getUserManager().save(user);
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        factory.addListener("default", listener.createListener());

        FtpServer server = factory.createServer();
        server.start();
        return server;
    }
}
