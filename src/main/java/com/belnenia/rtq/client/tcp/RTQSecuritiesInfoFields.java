/*
 * Assigns each quote field a short decimal string code, so other code can name a field
 * symbolically instead of by its code. The codes fall into bands: general fields and book levels 1
 * to 5 run from 0 to 92, two further groups sit at 150 to 155 and 160 to 165, and book levels 6 to
 * 10 sit at 1001 to 1030. No two constants share a code, and a class that implements the interface
 * can use the names without qualifying them.
 */
package com.belnenia.rtq.client.tcp;

public interface RTQSecuritiesInfoFields {
    /**
     * Fields declared in an interface are implicitly public, static and final, so the repeated
     * modifiers on each constant change nothing.
     */
    public static final String CREATE_DATE = "0";
    public static final String OPEN = "1";
    public static final String P_CLOSE = "2";
    public static final String NOMINAL = "3";
    public static final String DAY_HIGH = "4";
    public static final String DAY_LOW = "5";
    public static final String VOLUME = "6";
    public static final String TURNOVER = "7";
    public static final String VWAP = "8";
    public static final String LOWER_SPREAD = "9";
    public static final String HIGHER_SPREAD = "10";
    public static final String LOT_SIZE = "11";
    public static final String CURRENCY = "12";
    public static final String PE = "13";
    public static final String YIELD = "14";
    public static final String PBR = "15";
    public static final String PE_FY1 = "16";
    public static final String PE_FY2 = "17";
    public static final String MKT_CAP = "18";
    public static final String YEAR_HIGH = "19";
    public static final String YEAR_LOW = "20";
    public static final String MA10 = "21";
    public static final String MA50 = "22";
    public static final String RSI14 = "23";
    public static final String P_CHG_1M = "24";
    public static final String P_CHG_3M = "25";
    public static final String P_CHG_1Y = "26";
    /**
     * Levels 1 to 5 form six runs of five codes in the order bid price, bid size, bid Q, ask
     * price, ask size, ask Q. For level n the bid price code is 26 + n, bid size 31 + n, bid Q 36
     * + n, ask price 41 + n, ask size 46 + n and ask Q 51 + n; for example, ask size level 3 is 46
     * + 3 = 49.
     */
    public static final String BEST_BID_PRICE1 = "27";
    public static final String BEST_BID_PRICE2 = "28";
    public static final String BEST_BID_PRICE3 = "29";
    public static final String BEST_BID_PRICE4 = "30";
    public static final String BEST_BID_PRICE5 = "31";
    public static final String BEST_BID_SIZE1 = "32";
    public static final String BEST_BID_SIZE2 = "33";
    public static final String BEST_BID_SIZE3 = "34";
    public static final String BEST_BID_SIZE4 = "35";
    public static final String BEST_BID_SIZE5 = "36";
    public static final String BEST_BID_Q1 = "37";
    public static final String BEST_BID_Q2 = "38";
    public static final String BEST_BID_Q3 = "39";
    public static final String BEST_BID_Q4 = "40";
    public static final String BEST_BID_Q5 = "41";
    public static final String BEST_ASK_PRICE1 = "42";
    public static final String BEST_ASK_PRICE2 = "43";
    public static final String BEST_ASK_PRICE3 = "44";
    public static final String BEST_ASK_PRICE4 = "45";
    public static final String BEST_ASK_PRICE5 = "46";
    public static final String BEST_ASK_SIZE1 = "47";
    public static final String BEST_ASK_SIZE2 = "48";
    public static final String BEST_ASK_SIZE3 = "49";
    public static final String BEST_ASK_SIZE4 = "50";
    public static final String BEST_ASK_SIZE5 = "51";
    public static final String BEST_ASK_Q1 = "52";
    public static final String BEST_ASK_Q2 = "53";
    public static final String BEST_ASK_Q3 = "54";
    public static final String BEST_ASK_Q4 = "55";
    public static final String BEST_ASK_Q5 = "56";
    /**
     * DATE and TIME (57 and 58) are separate fields from CREATE_DATE, which has code 0.
     */
    public static final String DATE = "57";
    public static final String TIME = "58";
    /**
     * Transactions come as four slots of three codes each, in the order time, volume, price, so
     * slot k uses 56 + 3k, 57 + 3k and 58 + 3k; slot 4 gives 68, 69 and 70.
     */
    public static final String TRAN_TIME1 = "59";
    public static final String TRAN_VOL1 = "60";
    public static final String TRAN_PRICE1 = "61";
    public static final String TRAN_TIME2 = "62";
    public static final String TRAN_VOL2 = "63";
    public static final String TRAN_PRICE2 = "64";
    public static final String TRAN_TIME3 = "65";
    public static final String TRAN_VOL3 = "66";
    public static final String TRAN_PRICE3 = "67";
    public static final String TRAN_TIME4 = "68";
    public static final String TRAN_VOL4 = "69";
    public static final String TRAN_PRICE4 = "70";
    public static final String SEC_NAME = "71";
    public static final String SEC_CNAME = "72";
    public static final String PCT_CHG = "73";
    public static final String ACT_FLAG1 = "74";
    public static final String ACT_FLAG2 = "75";
    public static final String ACT_FLAG3 = "76";
    public static final String ACT_FLAG4 = "77";
    public static final String IEP = "78";
    public static final String IEV = "79";
    public static final String NOTE1 = "80";
    public static final String NOTE2 = "81";
    public static final String SEC_SCNAME = "82";
    public static final String PREMINUM = "83";
    public static final String GEARING = "84";
    public static final String EXERC_PRICE = "85";
    public static final String CONV_RATIO = "86";
    public static final String EXPIRY_DATE = "87";
    public static final String BOND_TYPE = "88";
    public static final String SPREAD_TABLE_CODE = "89";
    public static final String TRADABILITY_FLAG = "90";
    public static final String DATA_SOURCE_MARKET = "91";
    public static final String MARKET = "92";
    /**
     * Codes 93 to 149 are unused. This group runs from 150 to 155, and a second gap follows at 156
     * to 159.
     */
    public static final String CAS_FLAG = "150";
    public static final String CAS_REF_PRICE = "151";
    public static final String CAS_LOW_PRICE = "152";
    public static final String CAS_UP_PRICE = "153";
    public static final String ORD_IMB_DIR = "154";
    public static final String ORD_IMB_QTY = "155";

    /**
     * This group ends at 165, and no constant uses a code from 166 to 1000.
     */
    public static final String VCM_FLAG = "160";
    public static final String VCM_START_TIME = "161";
    public static final String VCM_END_TIME = "162";
    public static final String VCM_REF_PRICE = "163";
    public static final String VCM_LOW_PRICE = "164";
    public static final String VCM_UP_PRICE = "165";

    /**
     * Levels 6 to 10 repeat the level 1 to 5 layout in a separate band. For level n the bid price
     * code is 995 + n, and each following run (bid size, bid Q, ask price, ask size, ask Q) adds
     * 5, so ask Q for level 10 is 995 + 10 + 25 = 1030.
     */
    public static final String BEST_BID_PRICE6 = "1001";
    public static final String BEST_BID_PRICE7 = "1002";
    public static final String BEST_BID_PRICE8 = "1003";
    public static final String BEST_BID_PRICE9 = "1004";
    public static final String BEST_BID_PRICE10 = "1005";

    public static final String BEST_BID_SIZE6 = "1006";
    public static final String BEST_BID_SIZE7 = "1007";
    public static final String BEST_BID_SIZE8 = "1008";
    public static final String BEST_BID_SIZE9 = "1009";
    public static final String BEST_BID_SIZE10 = "1010";

    public static final String BEST_BID_Q6 = "1011";
    public static final String BEST_BID_Q7 = "1012";
    public static final String BEST_BID_Q8 = "1013";
    public static final String BEST_BID_Q9 = "1014";
    public static final String BEST_BID_Q10 = "1015";

    public static final String BEST_ASK_PRICE6 = "1016";
    public static final String BEST_ASK_PRICE7 = "1017";
    public static final String BEST_ASK_PRICE8 = "1018";
    public static final String BEST_ASK_PRICE9 = "1019";
    public static final String BEST_ASK_PRICE10 = "1020";

    public static final String BEST_ASK_SIZE6 = "1021";
    public static final String BEST_ASK_SIZE7 = "1022";
    public static final String BEST_ASK_SIZE8 = "1023";
    public static final String BEST_ASK_SIZE9 = "1024";
    public static final String BEST_ASK_SIZE10 = "1025";

    public static final String BEST_ASK_Q6 = "1026";
    public static final String BEST_ASK_Q7 = "1027";
    public static final String BEST_ASK_Q8 = "1028";
    public static final String BEST_ASK_Q9 = "1029";
    public static final String BEST_ASK_Q10 = "1030";
}
