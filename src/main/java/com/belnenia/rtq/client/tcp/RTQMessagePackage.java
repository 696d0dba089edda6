/*
 * Defines the wire vocabulary shared by RTQMsgPackageInputStream and RTQMsgPackageOutputStream:
 * the five-byte markers that frame every package, the int command codes that select a package
 * layout, and the byte and int codes for source, state, action, table and key fields. The same
 * value recurs across groups, so the field being read decides which group a number belongs to.
 */
package com.belnenia.rtq.client.tcp;

/**
 * A class represents a message package
 */
public interface RTQMessagePackage {

    public static final String WRAPPERHEAD = "[$MH]";
    /**
     * Byte forms of the head and tail markers. The input stream scans for these byte by byte to
     * find package boundaries, and they match the String forms character for character.
     */
    public static final byte[] WRAPPERHEAD_IN_BYTE = {'[', '$', 'M', 'H', ']'};
    public static final String WRAPPERTAIL = "[$MT]";
    public static final byte[] WRAPPERTAIL_IN_BYTE = {'[', '$', 'M', 'T', ']'};
    public static final String NEWS_LANG_ENG = "EN";
    public static final String NEWS_LANG_CHT = "ZH";
    public static final String HKEX_NEWS_CHT = "HKS";
    public static final String HKEX_NEWS_ENG = "SHK";
    public static final String RTRS_NEWS = "RTRS";
    public static final String MSG_KEYS_SEPERATOR = "|";
    public static final String NEWS_DEL = "7";

    // message definition
    public static final int DATA = 0;
    public static final int MSG_NACK = 1;
    /**
     * Each request and its reply use consecutive codes: 10 and 11 for logon, 12 and 13 for
     * subscription, 20 and 21 for logout. The output stream writes the request codes and the input
     * stream parses the reply codes.
     */
    public static final int LOGON_REQUEST = 10;
    public static final int LOGON_REPLY = 11;
    public static final int SUBSCRIPTION_REQUEST = 12;
    public static final int SUBSCRIPTION_REPLY = 13;
    public static final int DOWNLOAD_SUCCESS = 14;
    public static final int LAST_SEQ_REQUEST = 15;
    public static final int LAST_SEQ_REPLY = 16;
    public static final int SNAPSHOT_REQUEST = 17;
    public static final int SNAPSHOT_REPLY = 18;
    public static final int LOGOUT_REQUEST = 20;
    public static final int LOGOUT_REPLY = 21;
	/**
	 * Read as a single SOURCE_TYPE byte after the command code.
	 */
	public static final int EOSnap = 22;
    // alive check definition

    public static final int ALIVE_CHECK = 1751478885;

    /**
     * Written by writeMsgPackage with one long TIME field; readMsgPackage has no case for it.
     */
    public static final int MSG_TIME_CHECK = 1111111;

    // source type definition
    public static final byte DATA_FEEDER = 1;
    /**
     * Byte values for the SOURCE_TYPE field written in requests and read from replies.
     */
    public static final byte CACHE_SERVER = 2;
    public static final byte CLIENT = 3;
    public static final byte SEC_CACHE_SERVER = 4;

    // state type definition
    public static final byte NOT_READY = 100;
    /**
     * Values for the STATE byte of a reply. The logon codes reuse 0 and 1, which also appear among
     * the source, action and timing codes.
     */
    public static final byte READY = 101;
    public static final byte LOGON_CS_NOT_READY = 1;
    public static final byte LOGON_CS_READY = 0;

    // action type definition
    public static final byte ADD = 0;
    /**
     * Values for the ACTION byte that writeMsgPackage sends in a subscription request.
     */
    public static final byte REMOVE = 1;
    public static final byte SNAPSHOT = 2;
    public static final byte REMOVEPHANTOM = 3;

    // when to send
    public static final byte IMMEDIATE = 0;
    public static final byte DEFERED = 1;

    // Table Number definition
    public static final int SECURITY = 100;
    /**
     * Table numbers for the TABLE int of a DATA package.
     */
    public static final int INDEX = 200;
    public static final int NEWS = 300;
    public static final int MARKET = 400;
    public static final int FINDEX = 500;
    public static final int MISC = 600;
    public static final int WORLD_INDEX = 700;
    public static final int WORLD_FINDEX = 701;
    public static final int DERIVATIVE = 800;
    public static final int OPTION = 900;
    public static final int BULLION = 1000;
    public static final int SECURITY_CP = 1100;
    public static final int US_SECURITY = 1200;
    public static final int INDEXES_CP = 2100;
    public static final int FINDEXES_CP = 3100;
    public static final int WORLD_INDEXES_CP = 4100;
    public static final int WORLD_FINDEXES_CP = 5100;

    // key definition
    public static final int R_SEC_HK = 110;
    /**
     * Key codes share the int range with table numbers; for example, 1100 is both BULLION_WORLD
     * and SECURITY_CP.
     */
    public static final int R_TXN_HK = 120;
    public static final int R_BKQ_HK = 130;
    public static final int R_LNKW_HK = 140;
    public static final int INDEX_HK = 210;
    public static final int NEWS_HL = 301;
    public static final int NEWS_SEG = 302;
    public static final int HKEX_NEWS_EN_HL = 311;
    public static final int HKEX_NEWS_B5_HL = 321;
    public static final int RTRS_NEWS_EN_HL = 312;
    public static final int RTRS_NEWS_B5_HL = 322;
    public static final int OTHERS_NEWS_HL = 391;
    public static final int MARKET_HK = 410;
    public static final int TOP_HK = 420;
    public static final int FINDEX_HK = 510;
    public static final int FINDEX_MKTD_HK = 520;
    public static final int HK_BROKER_INFO = 610;
    public static final int SERVER_CLOCK = 620;
    public static final int INDEX_WORLD = 710;
    public static final int INDEX_US = 720;
    public static final int INDEX_UK = 730;
    public static final int INDEX_CN = 740;
    public static final int FINDEX_WORLD = 711;
    public static final int FINDEX_MKTD_WORLD = 721;
    public static final int FINDEX_WORLD_LINK = 731;
    public static final int DERIVATIVE_PAGES = 810;
    public static final int OPTION_HK = 910;
    public static final int BULLION_WORLD = 1100;
    public static final int R_SEC_CP_HK = 1110;
    public static final int R_SEC_US = 1210;
    public static final int INDEX_HK_CP = 2110;
    public static final int INDEX_WORLD_CP = 4110;


    public static final String SEPARATOR = " ";

    public static final int webUserType = 0;
    public static final int localUserType = 1;
    public static final int unknownUserType = -1;

    // parse mode definition
    public static final byte parseMode0 = 0;
    public static final byte parseMode1 = 1;
}
