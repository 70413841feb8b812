package net2;

import app.ui.BaseScreen;

import dance.SongMenuScreen;
import dance.DanceCanvas;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import midlet.Dance;

public final class HttpRequest
    implements Runnable
{
    
    private static boolean useProxy = true;
    /** the WAP proxy; -Ddance.proxy points it elsewhere */
    static final String proxy = System.getProperty("dance.proxy", "http://10.0.0.172:80");
    
    /**
     * Set only by the four-argument constructor. When it is non-null, run() sends a POST;
     * otherwise it sends a GET.
     */
    private String postBody;
    
    /**
     * Values 0 to 6 select a text request and its reply event, and 100 selects a binary download.
     * Any other value makes run() do nothing.
     */
    private int requestType;
    
    private String host;
    
    private String path;
    
    /**
     * Builds a request with no body, so run() sends it as a GET.
     */
    public HttpRequest(int requestType, String host, String path)
    {
        this.host = "";
        this.path = "";
        this.requestType = requestType;
        this.host = host;
        this.path = path;
    }
    
    public HttpRequest(int requestType, String host, String path, String postBody)
    {
        this.host = "";
        this.path = "";
        this.requestType = requestType;
        this.host = host;
        this.path = path;
        // Two fixed parameters are appended to the caller's body, so "a=1" becomes
        // "a=1&&fid=1000&&produceid=20801".
        this.postBody = (new StringBuffer()).append(postBody).append("&&fid=").append(1000).append("&&produceid=").append(20801).toString();
    }
    
    /**
     * Splits a full URL into host and path. Whatever requestType is passed, the request runs as
     * type 4, which adds no suffix to the path.
     */
    public HttpRequest(int requestType, String url)
    {
        host = "";
        path = "";
        this.requestType = 4;
        int http_index;
        if((http_index = url.indexOf("http:")) != -1)
        {
            int slash_index;
            if((slash_index = url.indexOf("/", http_index + 7)) != -1)
            {
                host = url.substring(http_index + 7, slash_index);
                path = url.substring(slash_index);
            }
        } else
        {
            int slash_index;
            if((slash_index = url.indexOf("/", http_index + 7)) != -1)
            {
                host = url.substring(0, slash_index);
                path = url.substring(slash_index);
            }
        }
    }
    
    /**
     * Each call runs run() on a new thread. downloadFile also calls it to restart a download from
     * the beginning.
     */
    public final void start()
    {
        (new Thread(this)).start();
    }
    
    public final void run()
    {
        switch(requestType)
        {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        {
            // Stays true unless a 200 reply is read to the end. Only in that case is the reply
            // decoded and posted.
            boolean failed = true;
            HttpConnection connection = null;
            DataInputStream stream = null;
            byte response[] = null;
            String suffix = "";
            // Types 0 to 3 append a fixed page name to the path. Type 6 appends "p=" followed by
            // Dance.queryParam URL-encoded as UTF-8. Types 4 and 5 use the path unchanged.
            switch(requestType)
            {
            case 0:
                suffix = "dpjavabbs.jsp";
                break;
            case 1:
                suffix = "dpjavatop.jsp";
                break;
            case 2:
                suffix = "topiclist.jsp";
                break;
            case 3:
                suffix = "newtopic.jsp";
                break;
            case 6:
                suffix = (new StringBuffer()).append("p=").append(UrlEncoder.encode(Dance.queryParam, "UTF-8")).toString();
                break;
            default:
                break;
            }
            try
            {
                if(useProxy)
                    connection = openConnection(host, (new StringBuffer()).append(path).append(suffix).toString());
                else
                    connection = (HttpConnection)Connector.open((new StringBuffer()).append("http://").append(host).append(path).append(suffix).toString());
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // The method and any body must be set before getResponseCode, because that call
                // moves the connection into its connected state.
                if(postBody != null)
                {
                    byte body[] = postBody.getBytes("UTF-8");
                    connection.setRequestMethod("POST");
                    DataOutputStream output = new DataOutputStream(connection.openOutputStream());
                    output.write(body);
                    output.close();
                } else
                {
                    connection.setRequestMethod("GET");
                }
                int responseCode = connection.getResponseCode();
                if(responseCode == 200)
                {
                    // Each read returns a value from 0 to 255, so storing it as a char and casting
                    // it back to byte keeps the raw bytes. UTF-8 decoding happens later, on the
                    // whole reply.
                    stream = new DataInputStream(connection.openInputStream());
                    StringBuffer stringbuffer = new StringBuffer();
                    int c;
                    while((c = stream.read()) != -1)
                        stringbuffer.append((char)c);
                    response = new byte[stringbuffer.length()];
                    for(int i = 0; i < stringbuffer.length(); i++)
                        response[i] = (byte)stringbuffer.charAt(i);
                    failed = false;
                } else
                {
                    // A non-200 status posts 200006 and leaves failed set, so no reply event
                    // follows.
                    BaseScreen.postEvent(6, 200006);
                }
            }
            catch(Exception exception)
            {
                // Any exception while opening, sending or reading posts 200005. The finally block
                // below still closes the stream and the connection.
                BaseScreen.postEvent(6, 200005);
            }
            finally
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
            }
            if(!failed)
            {
                try
                {
                    String text = new String(response, "UTF-8");
                    // Retry when the response mentions GPRS
                    if(text.indexOf("GPRS") == -1 && text.indexOf("gprs") == -1)
                    {
                        // Each type has its own event code, from 200008 for type 0 up to 200014
                        // for type 6, and the reply text is attached.
                        switch(requestType)
                        {
                        case 0:
                            BaseScreen.postEvent(6, 200008, text);
                            break;
                        case 1:
                            BaseScreen.postEvent(6, 200009, text);
                            break;
                        case 2:
                            BaseScreen.postEvent(6, 200010, text);
                            break;
                        case 3:
                            BaseScreen.postEvent(6, 200011, text);
                            break;
                        case 4:
                            BaseScreen.postEvent(6, 200012, text);
                            break;
                        case 5:
                            BaseScreen.postEvent(6, 200013, text);
                            break;
                        case 6:
                            BaseScreen.postEvent(6, 200014, text);
                            break;
                        default:
                            break;
                        }
                    } else
                    {
                        // Repeats the whole request recursively on this same thread, opening a
                        // fresh connection.
                        run();
                    }
                }
                catch(Exception exception)
                {
                    // Posted if decoding the reply or posting it throws.
                    BaseScreen.postEvent(6, 200007);
                }
            }
            return;
        }
    
        case 100:
            downloadFile();
            break;
    
        default:
            break;
        }
    }
    
    /**
     * Downloads the body at host+path as bytes and posts them under 200003. When the server gives
     * a length, the buffer grows as needed; when it does not, the file is capped at 153600 bytes.
     * Failures map to separate codes: a non-200 status gives 200001, SecurityException 200004,
     * IOException 200002, and ConnectionNotFoundException or any other failure 200000.
     */
    private void downloadFile()
    {
        HttpConnection httpconnection = null;
        DataInputStream datainputstream = null;
        try
        {
            if(useProxy)
                httpconnection = openConnection(host, path);
            else
                httpconnection = (HttpConnection)Connector.open((new StringBuffer()).append("http://").append(host).append(path).toString());
            httpconnection.setRequestMethod("GET");
            httpconnection.setRequestProperty("Accept", "application/octet-stream");
            int responseCode = httpconnection.getResponseCode();
            // getLength returns -1 when the server sends no length, which selects the second
            // branch below.
            int contentLength = (int)httpconnection.getLength();
            int downloaded = 0;
            if(responseCode == 200)
            {
                datainputstream = new DataInputStream(httpconnection.openInputStream());
                // A file not starting with "MThd" is not a MIDI file; the download is restarted
                if(contentLength > 0)
                {
                    // The buffer starts at the smaller of the announced length and 153600. For
                    // example, a 400000-byte file starts at 153600, doubles to 307200 at byte
                    // 153600, and is then capped at 400000.
                    byte response[] = new byte[Math.min(contentLength, 150 * 1024)];
                    int received = 0;
                    for(int i = 0; i < contentLength; i++)
                    {
                        int b = datainputstream.read();
                        // An early end of stream stops the loop, and the array is trimmed below to
                        // the bytes actually received.
                        if(b == -1)
                            break;
                        if(i == response.length)
                        {
                            byte grown[] = new byte[(int)Math.min((long)contentLength, (long)response.length * 2L)];
                            System.arraycopy(response, 0, grown, 0, i);
                            response = grown;
                        }
                        response[i] = (byte)b;
                        received++;
                        // With M4A enabled, the MThd check applies only when
                        // SongMenuScreen.m4aSupported is false. Otherwise a download whose first
                        // four bytes are not MThd is restarted on a new thread, and what was read
                        // so far is discarded.
                        if(DanceCanvas.useM4a)
                        {
                            if(i == 3 && !SongMenuScreen.m4aSupported)
                                if(response[0] != 77 || response[1] != 84 || response[2] != 104 || response[3] != 100)
                                {
                                    start();
                                    return;
                                }
                        } else
                        if(i == 3 && (response[0] != 77 || response[1] != 84 || response[2] != 104 || response[3] != 100))
                        {
                            start();
                            return;
                        }
                        // downloaded counts from 0, so with a contentLength of 200 the bar reads
                        // 49 after the hundredth byte.
                        if(SongMenuScreen.progressDialog != null)
                            SongMenuScreen.progressDialog.setPercent((downloaded++ * 100) / contentLength);
                    }
    
                    if(received < response.length)
                    {
                        byte trimmed[] = new byte[received];
                        System.arraycopy(response, 0, trimmed, 0, received);
                        response = trimmed;
                    }
                    BaseScreen.postEvent(6, 200003, response);
                } else
                {
                    // Without a length, the file must fit in 153600 bytes. One more byte posts
                    // 200000 and drops the download.
                    byte buffer[] = new byte[150 * 1024];
                    int byteRead = 0;
                    int c;
                    while((c = datainputstream.read()) != -1) 
                    {
                        if(byteRead >= buffer.length)
                        {
                            BaseScreen.postEvent(6, 200000);
                            return;
                        }
                        buffer[byteRead] = (byte)c;
                        if(DanceCanvas.useM4a)
                        {
                            if(byteRead == 3 && !SongMenuScreen.m4aSupported)
                                if(buffer[0] != 77 || buffer[1] != 84 || buffer[2] != 104 || buffer[3] != 100)
                                {
                                    start();
                                    return;
                                }
                        } else
                        if(byteRead == 3 && (buffer[0] != 77 || buffer[1] != 84 || buffer[2] != 104 || buffer[3] != 100))
                        {
                            start();
                            return;
                        }
                        if(SongMenuScreen.progressDialog != null)
                            SongMenuScreen.progressDialog.setPercent((downloaded++ * 100) / (150 * 1024));
                        byteRead++;
                    }
                    byte filebuffer[] = new byte[byteRead];
                    System.arraycopy(buffer, 0, filebuffer, 0, byteRead);
                    BaseScreen.postEvent(6, 200003, filebuffer);
                }
            } else
            {
                BaseScreen.postEvent(6, 200001);
            }
        }
        catch(SecurityException securityexception)
        {
            BaseScreen.postEvent(6, 200004);
        }
        catch(ConnectionNotFoundException connectionnotfoundexception)
        {
            // ConnectionNotFoundException is caught before IOException, its superclass, so it
            // posts 200000 rather than 200002.
            BaseScreen.postEvent(6, 200000);
        }
        catch(IOException ioexception)
        {
            BaseScreen.postEvent(6, 200002);
        }
        catch(Exception exception)
        {
            BaseScreen.postEvent(6, 200000);
        }
        finally
        {
            if(datainputstream != null)
                try
                {
                    datainputstream.close();
                }
                catch(IOException ignored) { }
            if(httpconnection != null)
                try
                {
                    httpconnection.close();
                }
                catch(IOException ignored) { }
        }
        System.gc();
    }
    
    // Opens the request through the gateway proxy, naming the real host in X-Online-Host
    private static HttpConnection openConnection(String host, String path) throws IOException
    {
        // Mode 3 is Connector.READ_WRITE, and true asks for timeout exceptions. The URL is the
        // proxy address followed by the path.
        HttpConnection connection = (HttpConnection)Connector.open((new StringBuffer()).append(proxy).append(path).toString(), 3, true);
        System.out.println((new StringBuffer()).append(proxy).append(path).toString());
        connection.setRequestProperty("X-Online-Host", host);
        connection.setRequestProperty("User-Agent", System.getProperty("microedition.platform"));
        return connection;
    }
}
