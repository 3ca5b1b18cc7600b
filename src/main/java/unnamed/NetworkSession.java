package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

/**
 * One request at a time to the score service over HTTP, and its reply.
 * A request is its type, the session id and its parameters, each a key and an int or a UTF
 * string; a reply is its result code, the session-expired flag, a message and its parameters in
 * the order sent, split into the string and the int lists.
 */
public class NetworkSession implements Runnable {
    public static String serviceVersion = "";
    public static int sessionId;
    public static int userId;
    public static String resultCode = "";
    public static boolean sessionExpired;
    public static String message = "";
    public static String errorMessage = "";
    public static int stringCount;
    public static int[] stringKeys = new int[0];
    public static String[] stringValues = new String[0];
    public static int intCount;
    public static int[] intKeys = new int[0];
    public static int[] intValues = new int[0];
    // 0 idle, 1 ready to send, 2 reply read, -1 failed
    private static byte state;
    private static String serverUrl;
    private static int requestType;
    private static int paramCount;
    /**
     * There is room for 16 parameters per request. A 17th addParam throws
     * ArrayIndexOutOfBoundsException.
     */
    private static int[] paramKeys = new int[16];
    private static Object[] paramValues = new Object[16];
    private static String imageUrl;
    private static Image image;
    private static HttpConnection connection;

    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    /**
     * Starts without a session.
     */
    public static void openSession() {
        sessionId = 0;
        userId = 0;
        state = 0;
    }

    /**
     * Starts a fresh request: earlier parameters and any pending image fetch are dropped.
     */
    public static void beginRequest(int type) {
        requestType = type;
        paramCount = 0;
        imageUrl = null;
    }

    /**
     * Keys go out as one byte, so only the low 8 bits of key are sent.
     */
    public static void addParam(int key, String value) {
        paramKeys[paramCount] = key;
        paramValues[paramCount++] = value;
    }

    public static void addParam(int key, int value) {
        paramKeys[paramCount] = key;
        paramValues[paramCount++] = new Integer(value);
    }

    /**
     * Marks the built request ready for run().
     */
    public static void send() {
        // Nothing is sent here. The next run() call does the exchange.
        state = 1;
    }

    public static byte getStatus() {
        return state;
    }

    public static void setState(byte newState) {
        state = newState;
    }

    /**
     * Drops the request in progress.
     */
    public static void cancel() {
        // Closing the connection makes a blocked exchange throw. run() then sees state 0 and
        // records no error.
        state = 0;
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (IOException e) {
            DebugLog.logError(e, "cancel");
        }
    }

    /**
     * Returns the reply's value for the key, ints as text, or null.
     */
    public static String getParam(int key) {
        // Strings are searched before ints, and the first match wins, so a key present in both
        // lists returns the string.
        for (int i = 0; i < stringCount; ++i) {
            if (stringKeys[i] == key) {
                return stringValues[i];
            }
        }
        for (int i = 0; i < intCount; ++i) {
            if (intKeys[i] == key) {
                return String.valueOf(intValues[i]);
            }
        }
        return null;
    }

    public static boolean hasValue(int key) {
        return getParam(key) != null;
    }

    public static boolean isLoggedIn() {
        return sessionId != 0;
    }

    public static boolean hasMessage() {
        return message.length() > 0;
    }

    /**
     * Tells whether the reply names a player image (key 65).
     */
    public static boolean hasImage() {
        return hasValue(65);
    }

    /**
     * Makes the fetch of the named player image the next request.
     */
    public static void requestImage() {
        // Takes the URL from the latest reply, so call this before another reply replaces it.
        imageUrl = getParam(65);
        state = 1;
    }

    public static Image getImage() {
        return image;
    }

    /**
     * Sends the ready request and reads its reply; an image fetch ends with result "9".
     */
    public void run() {
        // Does nothing unless send() or requestImage() set state 1. One call serves one request.
        if (state != 1) {
            return;
        }
        try {
            if (imageUrl != null) {
                byte[] data = exchange(imageUrl, null);
                image = Image.createImage(data, 0, data.length);
                // The reply lists are emptied so getParam sees nothing from the previous reply.
                stringCount = 0;
                intCount = 0;
                resultCode = "9";
                sessionExpired = false;
                message = "";
            } else {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                // Wire format: type byte, session int, count byte, then for each parameter a key
                // byte, a string flag, and either a UTF string or an int.
                out.writeByte(requestType);
                out.writeInt(sessionId);
                out.writeByte(paramCount);
                for (int i = 0; i < paramCount; ++i) {
                    out.writeByte(paramKeys[i]);
                    out.writeBoolean(paramValues[i] instanceof String);
                    if (paramValues[i] instanceof String) {
                        out.writeUTF((String) paramValues[i]);
                    } else {
                        out.writeInt(((Integer) paramValues[i]).intValue());
                    }
                }
                readReply(new DataInputStream(new ByteArrayInputStream(exchange(serverUrl, bytes.toByteArray()))));
            }
            // Only state 1 becomes 2. After a cancel during the exchange the state stays 0 and the
            // reply goes unreported.
            if (state == 1) {
                state = 2;
            }
        } catch (Exception e) {
            if (state == 1) {
                errorMessage = e.toString();
                state = -1;
            }
        }
    }

    private static void readReply(DataInputStream in) throws IOException {
        resultCode = in.readUTF();
        sessionExpired = in.readBoolean();
        message = in.readUTF();
        // The count is an unsigned byte, 0..255. Both lists are sized for all entries, and only
        // stringCount and intCount of them are filled.
        int count = in.readUnsignedByte();
        stringKeys = new int[count];
        stringValues = new String[count];
        intKeys = new int[count];
        intValues = new int[count];
        stringCount = 0;
        intCount = 0;
        for (int i = 0; i < count; ++i) {
            int key = in.readUnsignedByte();
            if (in.readBoolean()) {
                stringKeys[stringCount] = key;
                stringValues[stringCount++] = in.readUTF();
            } else {
                intKeys[intCount] = key;
                intValues[intCount++] = in.readInt();
            }
        }
        // An expired session drops the id. Key 3 carries a new session id and key 5 the user id.
        // Without key 5, parseInt throws and run() marks the request failed.
        if (sessionExpired) {
            sessionId = 0;
        } else if (hasValue(3)) {
            sessionId = Integer.parseInt(getParam(3));
            userId = Integer.parseInt(getParam(5));
        }
    }

    // posts the body (or gets, without one) and returns the reply's bytes
    private static byte[] exchange(String url, byte[] body) throws IOException {
        // The connection is kept in the field so cancel() can close it from another thread.
        connection = (HttpConnection) Connector.open(url);
        try {
            if (body != null) {
                connection.setRequestMethod(HttpConnection.POST);
                connection.setRequestProperty("Content-Type", "application/octet-stream");
                DataOutputStream out = connection.openDataOutputStream();
                out.write(body);
                out.close();
            }
            // Any status other than 200 is thrown, so run() marks the request failed.
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            return ResourceLoader.readAll(connection.openInputStream());
        } finally {
            // Closed on every outcome. The reply bytes have been read by then.
            connection.close();
        }
    }
}
