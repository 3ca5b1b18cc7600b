package unnamed;

/**
 * Builds requests for the online score service and parses leaderboard responses.
 */
public final class LiveService extends NetworkSession {
    /**
     * Static columns shared by every instance. The constructor allocates them and must run before
     * parseRanking.
     */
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
        // Replaces the app id used by every later request, including those built by static
        // methods.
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
     * Builds a sign-up request.
     */
    public static void register(String username, String password, String email) {
        beginRequest(3);
        addParam(56, username);
        addParam(57, password);
        addParam(58, email);
        addParam(8, appId);
    }

    /**
     * Builds a score submission request.
     */
    public static void sendScore(int score, int level, int rank, String achievements, String name) {
        beginRequest(4);
        addParam(53, 900);
        addParam(51, score);
        addParam(52, level);
        addParam(55, name);
        addParam(54, achievements);
        addParam(8, appId);
    }

    /**
     * Requests a page of leaderboard results at the given index.
     */
    public static void sendPage(int from, int to) {
        beginRequest(1);
        // from is 1-based and the request carries a 0-based start, so sendPage(1, 20) sends 0 and
        // 20.
        addParam(71, from - 1);
        addParam(72, to);
        addParam(8, appId);
    }

    /**
     * Starts a request for the logged-in player's profile.
     */
    public static void requestProfile() {
        beginRequest(5);
    }

    /**
     * Builds a request for the named player's profile.
     */
    public static void requestPlayer(String playerName) {
        beginRequest(6);
        addParam(75, playerName);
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
     * Builds a request for a reminder to the e-mail of the named account.
     */
    public static void requestAccount(String playerName) {
        beginRequest(7);
        addParam(56, playerName);
    }

    /**
     * Requests a page of leaderboard results for the logged-in player at the given index.
     */
    public static void requestMyRankingPage(int from, int to) {
        beginRequest(2);
        addParam(71, from - 1);
        addParam(72, to);
        addParam(3, sessionId);
        addParam(8, appId);
    }

    /**
     * Requests the leaderboard page around the logged-in player.
     */
    public static void requestMyRanking() {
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
    public static void parseRanking() {
        clearValues();
        String totalStr;
        if ((totalStr = getParam(69)) != null) {
            LiveMenu.totalCount = Integer.parseInt(totalStr);
        }

        String rankStr;
        if ((rankStr = getParam(73)) != null) {
            // Converts the 0-based start back to 1-based. A response with key 73 must also carry a
            // numeric key 71, otherwise parseInt throws.
            LiveMenu.pageStart = 1 + Integer.parseInt(getParam(71));
            int row;
            // The player's row is highlighted only when the rank is on the 20 shown rows;
            // pageStart 21 and rank 25 give row 4.
            if ((row = Integer.parseInt(rankStr) - LiveMenu.pageStart) >= 0 && row <= 19) {
                LiveMenu.cursor = 2;
                LiveMenu.scrollMenu.selected = row;
                LiveMenu.scrollMenu.focused = true;
            }

            LiveMenu.lastSelectedRow = Integer.parseInt(rankStr);
        }

        String[] rankLabels = new String[maxItems];

        int i;
        for (i = 1; i <= maxItems; ++i) {
            // Labels are consecutive ranks from pageStart; pageStart 21 gives "21" to "40".
            rankLabels[i - 1] = "" + (LiveMenu.pageStart - 1 + i);
        }

        int strIndex = 0;
        // Names come from the leading string entries with key 56 and stop at the first other key
        // or after 20 entries.
        for (i = 0; i < maxItems && strIndex < stringCount && stringKeys[strIndex] == 56; ++i, ++strIndex) {
            nameValues[i] = stringValues[strIndex];
        }

        // Index 1 skips the first integer entry. After it the response must list all 51 entries,
        // then 52, then 53, because each loop stops at the first other key.
        int intIndex = 1;

        for (i = 0; i < maxItems && intIndex < intCount && intKeys[intIndex] == 51; ++intIndex, ++i) {
            firstValues[i] = "" + intValues[intIndex];
        }

        for (i = 0; i < maxItems && intIndex < intCount && intKeys[intIndex] == 52; ++intIndex, ++i) {
            secondValues[i] = "" + intValues[intIndex];
        }

        for (i = 0; i < maxItems && intIndex < intCount && intKeys[intIndex] == 53; ++intIndex, ++i) {
            thirdValues[i] = "" + intValues[intIndex];
        }

        int[] colWidths = new int[] { 10, 160, 60 };
        int rowHeight = LiveMenu._awtFont.getHeight() + 4;
        LiveMenu.scrollMenu.setItems(rankLabels, nameValues, firstValues, colWidths, rowHeight);
    }

    /**
     * Every cell starts as "-", so rows missing from a response show a dash.
     */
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
