package unnamed;

/**
 * Builds requests for the online score service and parses leaderboard responses.
 */
public final class LiveService extends NetworkSession {
    private static String[] nameValues;
    private static String[] firstValues;
    private static String[] secondValues;
    private static String[] thirdValues;
    private static int maxItems = 20;
    private static int appId = 130;


    /**
     * Allocates the leaderboard column buffers.
     */
    public LiveService(int appId) {
        LiveService.appId = appId;
        firstValues = new String[maxItems];
        secondValues = new String[maxItems];
        thirdValues = new String[maxItems];
        nameValues = new String[maxItems];
        clearValues();
    }

    /**
     * Starts a logout request.
     */
    public static void sendLogout() {
        beginRequest(10);
    }

    /**
     * Builds a login request with username and password.
     */
    public static void sendLogin(String username, String password) {
        beginRequest(0);
        addParam(56, username);
        addParam(57, password);
        addParam(70, "APP_KEY_PLACEHOLDER");
        addParam(8, appId);
    }

    /**
     * Builds an authentication request.
     */
    public static void sendAuth(String emulatorToken, String password, String value1) {
        beginRequest(3);
        addParam(56, emulatorToken);
        addParam(57, password);
        addParam(58, value1);
        addParam(8, appId);
    }

    /**
     * Builds a score submission request.
     */
    public static void sendScore(int score, int level, int rank, String levelHash, String name) {
        beginRequest(4);
        addParam(53, 900);
        addParam(51, score);
        addParam(52, level);
        addParam(55, name);
        addParam(54, levelHash);
        addParam(8, appId);
    }

    /**
     * Requests a page of leaderboard results at the given index.
     */
    public static void sendPage(int index, int rowCount) {
        beginRequest(1);
        addParam(71, index - 1);
        addParam(72, rowCount);
        addParam(8, appId);
    }

    /**
     * Starts a refresh request.
     */
    public static void sendRefresh() {
        beginRequest(5);
    }

    /**
     * Builds a request carrying a query string.
     */
    public static void sendSearch(String query) {
        beginRequest(6);
        addParam(75, query);
    }

    /**
     * Sets the default service address and opens the session.
     */
    public static void connectDefaultServer() {
        setServerUrl("http://scores.example");
        serviceVersion = "9";
        openSession();
    }

    /**
     * Builds a request carrying a player name.
     */
    public static void sendName(String playerName) {
        beginRequest(7);
        addParam(56, playerName);
    }

    /**
     * Builds a leaderboard request around the current session.
     */
    public static void sendItem(int item, int category) {
        beginRequest(2);
        addParam(71, item - 1);
        addParam(72, category);
        addParam(3, sessionId);
        addParam(8, appId);
    }

    /**
     * Builds a leaderboard request without range parameters.
     */
    public static void sendSync() {
        beginRequest(2);
        addParam(8, appId);
    }

    /**
     * Builds a reset request.
     */
    public static void sendReset() {
        beginRequest(8);
        addParam(4, 0);
    }

    /**
     * Parses the incoming response and updates the leaderboard menu.
     */
    public static void receiveResponse() {
        clearValues();
        String totalStr;
        if ((totalStr = getParam(69)) != null) {
            LiveMenu.totalCount = Integer.parseInt(totalStr);
        }

        String rankStr;
        if ((rankStr = getParam(73)) != null) {
            LiveMenu.pageStart = 1 + Integer.parseInt(getParam(71));
            int col;
            if ((col = Integer.parseInt(rankStr) - LiveMenu.pageStart) >= 0 && col <= 19) {
                LiveMenu.cursor = 2;
                LiveMenu.scrollMenu.selected = col;
                LiveMenu.scrollMenu.focused = true;
            }

            LiveMenu.lastSelectedRow = Integer.parseInt(rankStr);
        }

        String[] rankLabels = new String[maxItems];

        int i;
        for (i = 1; i <= maxItems; ++i) {
            rankLabels[i - 1] = new StringBuffer().append("").append(LiveMenu.pageStart - 1 + i).toString();
        }

        int strIndex = 0;
        for (i = 0; i < maxItems && strIndex < stringCount && stringKeys[strIndex] == 56; ++i, ++strIndex) {
            nameValues[i] = stringValues[strIndex];
        }

        int intIndex = 1;

        for (i = 0; i < maxItems && intIndex < intCount && intKeys[intIndex] == 51; ++intIndex, ++i) {
            firstValues[i] = new StringBuffer().append("").append(intValues[intIndex]).toString();
        }

        for (i = 0; i < maxItems && intIndex < intCount && intKeys[intIndex] == 52; ++intIndex, ++i) {
            secondValues[i] = new StringBuffer().append("").append(intValues[intIndex]).toString();
        }

        for (i = 0; i < maxItems && intIndex < intCount && intKeys[intIndex] == 53; ++intIndex, ++i) {
            thirdValues[i] = new StringBuffer().append("").append(intValues[intIndex]).toString();
        }

        int[] colWidths = new int[] { 10, 160, 60 };
        int marginedH = LiveMenu._awtFont.getHeight() + 4;
        LiveMenu.scrollMenu.setItems(rankLabels, nameValues, firstValues, colWidths, marginedH);
    }

    private static void clearValues() {
        for (int i = 0; i < maxItems; ++i) {
            nameValues[i] = "-";
        }

        for (int i = 0; i < maxItems; ++i) {
            thirdValues[i] = "-";
        }

        for (int i = 0; i < maxItems; ++i) {
            firstValues[i] = "-";
        }

        for (int i = 0; i < maxItems; ++i) {
            secondValues[i] = "-";
        }
    }
}
