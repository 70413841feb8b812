/*
 * Starts both stand-ins for the game's remote side (neither is rebuilt): the game socket server
 * (GameServer) and the HTTP hosts behind the WAP proxy (HttpStandIn), both on 127.0.0.1, and
 * keeps running. Prints one line per listening port.
 *
 * java -cp CLASSES standin.StandIns [gamePort [httpPort]]      (defaults 30001 and 8080)
 * -Dstandin.verbose=true logs every request and reply.
 */
package standin;

public final class StandIns {

    private StandIns() {
    }

    public static void main(String[] args) throws Exception {
        int gamePort = args.length > 0 ? Integer.parseInt(args[0]) : 30001;
        int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        GameServer game = new GameServer(gamePort);
        game.start();
        System.out.println("game server stand-in listening on 127.0.0.1:" + game.getPort());
        HttpStandIn http = new HttpStandIn(httpPort);
        http.start();
        System.out.println("http stand-in listening on 127.0.0.1:" + http.getPort());
        Object forever = new Object();
        synchronized (forever) {
            forever.wait();
        }
    }
}
