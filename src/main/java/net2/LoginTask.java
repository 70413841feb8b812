/*
 * Performs a login request on its own thread and parses hRet, status, userId and key out of the
 * text reply. On success it stores userId and key in Dance.deviceCodeA and deviceCodeB, then posts
 * event 5 with the code given to start(). On connection failures it clears connection flags in
 * SocketClient and DanceCanvas, posts a category 7 event and notifies one thread waiting on
 * Dance.lock. A reply without a usable userId is retried up to three times, and a fully parsed
 * reply that mentions GPRS runs the whole login again.
 */
package net2;

import app.ui.BaseScreen;

import dance.DanceCanvas;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import midlet.Dance;

public final class LoginTask
    implements Runnable
{
    
    /**
     * While true, connections go through openConnection and HttpRequest.proxy.
     */
    private static boolean useProxy = true;
    
    /**
     * Static, so it carries over between tasks. It is set once any attempt gets a response code,
     * and the SecurityException handler uses it to choose between events 10005 and 10006.
     */
    private static boolean connected;
    
    /**
     * Kept in a field so the error paths and closeQuietly can close it. After closing it is set to
     * null so it is not closed twice.
     */
    private DataInputStream inputStream;
    
    private int actionCode;
    
    private String host;
    
    private String path;
    
    private String resultCode;
    
    private String status;
    
    private String userId;
    
    private String sessionKey;
    
    /**
     * Counts userId retries across the recursive run() calls of this instance. Nothing in this
     * class resets it.
     */
    private int retries;
    
    public LoginTask()
    {
        inputStream = null;
        host = "gmp.i139.cn:80";
        path = "/bizcontrol/LoginOnlineGame?sender=202&cpId=YOUR_CP_ID&cpServiceId=YOUR_CP_SERVICE_ID&&fid=1000";
        resultCode = "";
        status = "";
        userId = "";
        sessionKey = "";
    }
    
    /**
     * requestCode is posted back with event 5 once login succeeds.
     */
    public final void start(int requestCode)
    {
        actionCode = requestCode;
        (new Thread(this)).start();
    }
    
    // Opens the request through the gateway proxy, naming the real host in X-Online-Host
    private static HttpConnection openConnection(String host, String path) throws IOException
    {
        // Opens with Connector's default mode and without the timeout flag that
        // HttpRequest.openConnection passes.
        HttpConnection connection = (HttpConnection)Connector.open((new StringBuffer()).append(HttpRequest.proxy).append(path).toString());
        connection.setRequestProperty("X-Online-Host", host);
        connection.setRequestProperty("User-Agent", System.getProperty("microedition.platform"));
        return connection;
    }
    
    public final void run()
    {
        // Stays 1 unless the reply parses completely. The GPRS check in the finally block runs
        // only when it is 0.
        int retryCode = 1;
        byte responseBytes[] = null;
        HttpConnection connection = null;
        try
        {
            if(useProxy)
                connection = openConnection(host, path);
            else
                connection = (HttpConnection)Connector.open((new StringBuffer()).append("http://").append(host).append(path).toString());
            if(connection == null)
                return;
            System.out.println("HttpCMCC\u5F00\u59CB\u8FDE\u63A5\uFF01\n");
        }
        catch(SecurityException securityexception)
        {
            // If an earlier attempt reached the server, this posts 10005 and also clears the
            // SocketClient server flags. Otherwise it posts 10006 and clears only the online and
            // canvas flags.
            if(connected)
            {
                BaseScreen.postEvent(7, 10005);
                SocketClient.online = false;
                SocketClient.defaultServer = false;
                SocketClient.connected = false;
                DanceCanvas.connected = false;
                // Wakes one thread waiting on Dance.lock after the flags have been cleared.
                synchronized(Dance.lock)
                {
                    Dance.lock.notify();
                }
                closeQuietly(connection, inputStream);
                return;
            } else
            {
                System.out.println("M\u1EA1ng");
                SocketClient.online = false;
                DanceCanvas.connected = false;
                BaseScreen.postEvent(7, 10006);
                synchronized(Dance.lock)
                {
                    Dance.lock.notify();
                }
                closeQuietly(connection, inputStream);
                return;
            }
        }
        catch(Exception exception)
        {
            System.out.println("11111111111111");
            BaseScreen.postEvent(7, 10005);
            SocketClient.online = false;
            SocketClient.defaultServer = false;
            SocketClient.connected = false;
            DanceCanvas.connected = false;
            synchronized(Dance.lock)
            {
                Dance.lock.notify();
            }
            closeQuietly(connection, inputStream);
            return;
        }
        try
        {
            int responseCode = connection.getResponseCode();
            // Set before the status check, so a later SecurityException is reported as 10005 even
            // if this reply was not 200.
            connected = true;
            // A non-200 status ends the attempt with no event and no notify. The finally block
            // still closes the connection.
            if(responseCode != 200)
                return;
            Dance.curTime = System.currentTimeMillis();
            inputStream = connection.openDataInputStream();
            StringBuffer stringbuffer = new StringBuffer();
            int c;
            while((c = inputStream.read()) != -1) 
                stringbuffer.append((char)c);
            responseBytes = new byte[stringbuffer.length()];
            for(int i = 0; i < stringbuffer.length(); i++)
                responseBytes[i] = (byte)stringbuffer.charAt(i);
    
            String responseString = new String(responseBytes, "UTF-8");
            // Each field runs from just after its "name=" to two characters before the next name.
            // In a reply such as "hRet=0&&status=1&&userId=7&&key=ab\r\n", hRet is "0", status "1"
            // and userId "7". The key drops the last two characters of the reply, giving "ab".
            int k = responseString.indexOf("hRet=") + 5;
            int l = responseString.indexOf("status=") - 2;
            // A slice is taken only when its end lies after its start; otherwise the field keeps
            // its earlier value.
            if(k > 0 && l > 0 && l > k)
                resultCode = responseString.substring(k, l);
            k = responseString.indexOf("status=") + 7;
            l = responseString.indexOf("userId=") - 2;
            if(k > 0 && l > 0 && l > k)
                status = responseString.substring(k, l);
            k = responseString.indexOf("userId=") + 7;
            l = responseString.indexOf("key=") - 2;
            if(k > 0 && l > 0 && l > k)
            {
                userId = responseString.substring(k, l);
            } else
            {
                // Without a usable userId, the whole request is repeated on this same thread, once
                // this stream is closed; after three repeats it fails like a broken response.
                if(++retries > 3)
                    throw new IOException("no userId");
                closeQuietly(connection, inputStream);
                inputStream = null;
                run();
                return;
            }
            k = responseString.indexOf("key=") + 4;
            l = responseString.length() - 2;
            // A key too short to slice ends the attempt silently, with no event posted.
            if(k > 0 && l > 0 && l > k)
                sessionKey = responseString.substring(k, l);
            else
                return;
            System.out.println((new StringBuffer()).append("hRet=").append(resultCode).toString());
            System.out.println((new StringBuffer()).append("status=").append(status).toString());
            System.out.println((new StringBuffer()).append("userId=").append(userId).toString());
            System.out.println("key=***");
            Dance.deviceCodeA = userId;
            Dance.deviceCodeB = sessionKey;
            BaseScreen.postEvent(5, actionCode);
            retryCode = 0;
        }
        catch(Exception exception)
        {
            // The condition reduces to !defaultServer && connected. Only that combination posts
            // 10005; every other combination posts 10004.
            if((!SocketClient.defaultServer || SocketClient.connected) && !SocketClient.defaultServer && SocketClient.connected)
                BaseScreen.postEvent(7, 10005);
            else
                BaseScreen.postEvent(7, 10004);
            SocketClient.online = false;
            SocketClient.defaultServer = false;
            SocketClient.connected = false;
            DanceCanvas.connected = false;
            synchronized(Dance.lock)
            {
                Dance.lock.notify();
            }
            exception.printStackTrace();
            closeQuietly(connection, inputStream);
            return;
        }
        finally
        {
            if(inputStream != null)
                try
                {
                    inputStream.close();
                    inputStream = null;
                }
                catch(IOException ignored) { }
            if(connection != null)
                try
                {
                    connection.close();
                }
                catch(IOException ignored) { }
            try
            {
                // Retry when the response mentions GPRS
                if(retryCode == 0)
                {
                    // responseBytes holds the complete reply here, because retryCode is 0 only
                    // after a full parse. The repeat runs on this same thread.
                    String response = new String(responseBytes, "UTF-8");
                    if(response.indexOf("GPRS") != -1 || response.indexOf("gprs") != -1)
                        run();
                }
            }
            catch(Exception ignored) { }
            System.gc();
        }
    }
    
    /**
     * Closes the stream and then the connection, ignoring close errors, and requests a garbage
     * collection.
     */
    private static void closeQuietly(HttpConnection connection, DataInputStream stream)
    {
        if(stream != null)
            try
            {
                stream.close();
            }
            catch(IOException ignored) { }
        if(connection != null)
            try
            {
                connection.close();
            }
            catch(IOException ignored) { }
        System.gc();
    }
}
