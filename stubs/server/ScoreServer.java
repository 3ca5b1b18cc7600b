/*
 * Stand-in for the game's score server (http://scores.example/...), which cannot be had here.
 * It keeps accounts, sessions and best scores in memory and answers each request from what was
 * sent to it, in the wire format of unnamed.NetworkSession. The game reaches it through the JVM's
 * proxy setting (http.proxyHost / http.proxyPort).
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class ScoreServer implements HttpHandler {
    private static final int PAGE = 20;

    private static final class Account {
        String name;
        String password;
        String mail;
        String filedAs = "";
        String achievements = "";
        int best;
        int level;
        int coins;
        int games;
    }

    private final List<Account> accounts = new ArrayList<Account>();
    private final Map<Integer, Account> sessions = new HashMap<Integer, Account>();
    private int nextSession = 1000;

    /** Starts the server on the port given as http.proxyPort, then the emulator with the arguments. */
    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(System.getProperty("http.proxyPort")));
        org.microemu.app.Main.main(args);
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", new ScoreServer());
        server.start();
        return server;
    }

    /** The reply being built: result code, expired flag, message and parameters in order. */
    private static final class Reply {
        final ByteArrayOutputStream params = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(params);
        String code;
        boolean expired;
        String message = "";
        int count;

        void add(int key, String value) throws IOException {
            out.writeByte(key);
            out.writeBoolean(true);
            out.writeUTF(value);
            count++;
        }

        void add(int key, int value) throws IOException {
            out.writeByte(key);
            out.writeBoolean(false);
            out.writeInt(value);
            count++;
        }
    }

    public void handle(HttpExchange exchange) throws IOException {
        DataInputStream in = new DataInputStream(exchange.getRequestBody());
        int type = in.readUnsignedByte();
        int session = in.readInt();
        Map<Integer, Object> params = new HashMap<Integer, Object>();
        for (int n = in.readUnsignedByte(); n > 0; n--) {
            int key = in.readUnsignedByte();
            params.put(key, in.readBoolean() ? (Object) in.readUTF() : (Object) in.readInt());
        }
        Reply reply = new Reply();
        reply.code = String.valueOf(type);
        synchronized (this) {
            answer(type, sessions.get(session), params, reply);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF(reply.code);
        out.writeBoolean(reply.expired);
        out.writeUTF(reply.message);
        out.writeByte(reply.count);
        reply.params.writeTo(out);
        exchange.sendResponseHeaders(200, bytes.size());
        OutputStream body = exchange.getResponseBody();
        bytes.writeTo(body);
        body.close();
    }

    private void answer(int type, Account caller, Map<Integer, Object> p, Reply reply) throws IOException {
        boolean needsSession = type == 2 || type == 4 || type == 5;
        if (needsSession && caller == null) {
            reply.expired = true;
            return;
        }
        switch (type) {
        case 0: {
            Account account = find((String) p.get(56));
            if (account != null && account.password.equals(p.get(57))) {
                logIn(account, reply);
            } else {
                reply.message = "Wrong name or password.";
            }
            break;
        }
        case 1:
            page((Integer) p.get(71), (Integer) p.get(72), caller, reply);
            break;
        case 2: {
            int start = (rank(caller) - 1) / PAGE * PAGE;
            if (p.containsKey(71)) {
                page((Integer) p.get(71), (Integer) p.get(72), caller, reply);
            } else {
                page(start, start + PAGE, caller, reply);
            }
            break;
        }
        case 3: {
            String name = (String) p.get(56);
            if (find(name) != null) {
                reply.message = "The name " + name + " is taken.";
                break;
            }
            Account account = new Account();
            account.name = name;
            account.password = (String) p.get(57);
            account.mail = (String) p.get(58);
            accounts.add(account);
            logIn(account, reply);
            break;
        }
        case 4: {
            int score = (Integer) p.get(51);
            caller.games++;
            caller.coins += (Integer) p.get(53);
            if (score > caller.best || caller.games == 1) {
                caller.best = score;
                caller.level = (Integer) p.get(52);
                caller.achievements = (String) p.get(54);
                caller.filedAs = (String) p.get(55);
                reply.add(5, 2);
                reply.add(55, caller.name);
            } else {
                reply.add(5, 1);
            }
            break;
        }
        case 5:
            profile(caller, reply);
            break;
        case 6: {
            Account account = find((String) p.get(75));
            if (account == null) {
                reply.message = "No player is named " + p.get(75) + ".";
            } else {
                profile(account, reply);
            }
            break;
        }
        case 7: {
            Account account = find((String) p.get(56));
            reply.message = account == null ? "No account is named " + p.get(56) + "."
                : "A reminder was sent to the e-mail of " + account.name + ".";
            break;
        }
        default:
            break;
        }
    }

    private void logIn(Account account, Reply reply) throws IOException {
        int session = nextSession++;
        sessions.put(session, account);
        reply.add(5, accounts.indexOf(account) + 1);
        reply.add(3, session);
    }

    private Account find(String name) {
        for (Account account : accounts) {
            if (account.name.equalsIgnoreCase(name)) {
                return account;
            }
        }
        return null;
    }

    // players by best score, the earlier sign-up first among equals
    private List<Account> board() {
        List<Account> board = new ArrayList<Account>(accounts);
        for (int i = 1; i < board.size(); i++) {
            for (int j = i; j > 0 && board.get(j).best > board.get(j - 1).best; j--) {
                board.set(j - 1, board.set(j, board.get(j - 1)));
            }
        }
        return board;
    }

    private int rank(Account account) {
        return board().indexOf(account) + 1;
    }

    // rows start (from 0) to end (exclusive) of the board
    private void page(int start, int end, Account caller, Reply reply) throws IOException {
        List<Account> board = board();
        List<Account> rows = board.subList(Math.min(start, board.size()), Math.min(end, board.size()));
        reply.add(71, start);
        for (Account row : rows) {
            reply.add(51, row.best);
        }
        for (Account row : rows) {
            reply.add(52, row.level);
        }
        for (Account row : rows) {
            reply.add(53, row.games);
        }
        for (Account row : rows) {
            reply.add(56, row.name);
        }
        reply.add(69, board.size());
        if (caller != null) {
            reply.add(73, rank(caller));
        }
    }

    private void profile(Account account, Reply reply) throws IOException {
        reply.add(56, account.name);
        reply.add(62, account.filedAs);
        reply.add(66, account.best);
        reply.add(60, account.level);
        reply.add(61, account.games);
        reply.add(64, account.achievements.replace("0", "").length());
        reply.add(63, account.coins);
        reply.add(67, rank(account));
        reply.add(69, accounts.size());
    }
}
