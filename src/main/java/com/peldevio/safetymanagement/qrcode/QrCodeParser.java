/*
 * Classifies scanned text by trying three formats in turn and stops at the first that matches: an
 * http(s) URL with S, T and ID query parameters, then a JSON object with t and ID fields, then an
 * older underscore-separated string holding an 18-character identity number. The result is a
 * format type, a kind of information and the extracted string. All parsing happens in the
 * constructor, so the getters can be read straight after construction and never change afterwards.
 */
package com.peldevio.safetymanagement.qrcode;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Type;
import java.util.regex.Pattern;

/**
 * 二维码新格式
 *      S
 *      T01 人员
 *      T02 安全培训档案
 *          ID 人员档案ID或安全培训档案ID
 *          N 培训人员姓名
 */
public class QrCodeParser {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_OLD = 1;
    public static final int TYPE_JSON = 2;
    public static final int TYPE_HTTP = 3;
    @Retention(RetentionPolicy.SOURCE)
    private @interface QrCodeType {}
    public static final int INFO_NONE = 0;
    public static final int INFO_PERSON_ID = 1;
    public static final int INFO_PERSON_IDENTIFY = 2;
    public static final int INFO_RECORD_ID = 3;
    public static final int INFO_OTHER = 4;
    @Retention(RetentionPolicy.SOURCE)
    private @interface QrCodeInfo {}

    @QrCodeType
    private int mCodeType;
    @QrCodeInfo
    private int mCodeInfo;
    private String mInfo;
    private final String mCodeStr;

    /**
     * codeStr must not be null, because the first regex match in isHttpUrl would throw
     * NullPointerException.
     */
    public QrCodeParser(String codeStr) {
        mCodeType = TYPE_NONE;
        mCodeInfo = INFO_NONE;
        mCodeStr = codeStr;
        parseCode(mCodeStr);
    }

    /**
     * Because each test returns as soon as it matches, a string accepted as a URL is never tried
     * as JSON or in the old format. Whenever mCodeInfo is INFO_NONE, mInfo stays null.
     */
    private void parseCode(String codeStr) {
        UrlQrCode url = testHttp(codeStr);
        if (url != null) {
            mCodeType = TYPE_HTTP;
            if (url.isFill() && url.getS().equals("S01")) {
                if (url.getT().equals("T01")) {
                    mCodeInfo = INFO_PERSON_ID;
                    mInfo = url.getID();
                } else if (url.getT().equals("T02")) {
                    mCodeInfo = INFO_RECORD_ID;
                    mInfo = url.getID();
                } else {
                    mCodeInfo = INFO_OTHER;
                    mInfo = url.getID();
                }
            } else {
                mCodeInfo = INFO_NONE;
            }
            return;
        }
        JsonQrCode json = testJson(codeStr);
        if (json != null) {
            mCodeType = TYPE_JSON;
            // Example: {"t":"Record","ID":"7"} gives TYPE_JSON, INFO_RECORD_ID and "7". An unknown
            // t still counts as TYPE_JSON, but with INFO_NONE and no info.
            if ("Person".equals(json.getT())) {
                mCodeInfo = INFO_PERSON_ID;
                mInfo = json.getID();
            } else if ("Record".equals(json.getT())) {
                mCodeInfo = INFO_RECORD_ID;
                mInfo = json.getID();
            } else {
                mCodeInfo = INFO_NONE;
            }
            return;
        }
        String identityId = testOld(codeStr);
        if (!TextUtils.isEmpty(identityId)) {
            mCodeType = TYPE_OLD;
            mCodeInfo = INFO_PERSON_IDENTIFY;
            mInfo = identityId;
            return;
        }

        mCodeType = TYPE_NONE;
        mCodeInfo = INFO_NONE;
    }

    /**
     * Takes the second "_"-separated segment. For "A_12345678901234567X" that is
     * "12345678901234567X", which passes isIdentityId. Text without "_" yields a one-element
     * array, so [1] throws an ArrayIndexOutOfBoundsException that is caught here. id then stays
     * "", and the method returns null.
     */
    private String testOld(String codeStr) {
        String id = "";
        try {
            id = codeStr.split("_")[1];
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(id) && isIdentityId(id)) {
            return id;
        }
        return null;
    }

    /**
     * Malformed JSON makes Gson throw, which is caught and leaves result null. A parsed object is
     * accepted only if both t and ID are non-empty and ID is a signed integer string.
     */
    private JsonQrCode testJson(String codeStr) {
        Type type = new TypeToken<JsonQrCode>() {
        }.getType();
        JsonQrCode result = null;
        try {
            result = new Gson().fromJson(codeStr, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result != null && !TextUtils.isEmpty(result.getT()) && !TextUtils.isEmpty(result.getID())
                && isId(result.getID())) {
            return result;
        }
        return null;
    }

    /**
     * Only the text between the first and any second '?' is split on '&'. Unknown parameters are
     * ignored, a repeated name overwrites the earlier value, and values are not URL-decoded. The
     * object is returned even when fields are missing, and isFill decides later whether it is
     * complete.
     */
    private UrlQrCode testHttp(String codeStr) {
        if (isHttpUrl(codeStr)) {
            UrlQrCode code = new UrlQrCode();
            String[] params;
            try {
                params = codeStr.split("\\?")[1].split("&");
            } catch (IndexOutOfBoundsException e) {
                return null;
            }
            for (String param : params) {
                if (param.startsWith("S=")) {
                    code.setS(param.substring(2));
                } else if (param.startsWith("T=")) {
                    code.setT(param.substring(2));
                } else if (param.startsWith("ID=")) {
                    code.setID(param.substring(3));
                } else if (param.startsWith("N=")) {
                    code.setN(param.substring(2));
                }
            }
            return code;
        }
        return null;
    }

    private static boolean isIdentityId(String id) {
        // Exactly 18 characters: 17 digits followed by a digit or an X in either case.
        String regexId18 = "^\\d{17}(X|x|[0-9])$";
        Pattern pattern = Pattern.compile(regexId18);
        return pattern.matcher(id).matches();
    }

    private static boolean isId(String id) {
        // An optional minus sign followed by one or more digits. "" and "1.5" fail.
        String regexId = "^(-?[0-9]+)$";
        Pattern pattern = Pattern.compile(regexId);
        return pattern.matcher(id).matches();
    }

    private static boolean isHttpUrl(String url) {
        String regexUrl = "^(http(s)?):\\/\\/[^\\s]+\\?\\w+[^\\s]+";
        Pattern pattern = Pattern.compile(regexUrl);
        return pattern.matcher(url).matches();
    }

    public String getCodeStr() {
        return mCodeStr;
    }

    public int getCodeType() {
        return mCodeType;
    }

    public int getCodeInfo() {
        return mCodeInfo;
    }

    public String getInfo() {
        return mInfo;
    }

    private class UrlQrCode {
        private String S;
        private String T;
        private String ID;
        private String N;

        public String getS() {
            return S;
        }

        public void setS(String s) {
            S = s;
        }

        public String getT() {
            return T;
        }

        public void setT(String t) {
            T = t;
        }

        public String getID() {
            return ID;
        }

        public void setID(String ID) {
            this.ID = ID;
        }

        public String getN() {
            return N;
        }

        public void setN(String n) {
            N = n;
        }

        /**
         * N is not required. Only S, T and ID must be non-empty.
         */
        public boolean isFill() {
            return !TextUtils.isEmpty(S) && !TextUtils.isEmpty(T) && !TextUtils.isEmpty(ID);
        }
    }

    /**
     * Gson fills these fields by reflection, so the field names are the JSON keys: "t", "n", "ID"
     * and "DemandID".
     */
    private class JsonQrCode {
        private String t;
        private String n;
        private String ID;
        private String DemandID;

        public String getT() {
            return t;
        }

        public void setT(String t) {
            this.t = t;
        }

        public String getN() {
            return n;
        }

        public void setN(String n) {
            this.n = n;
        }

        public String getID() {
            return ID;
        }

        public void setID(String ID) {
            this.ID = ID;
        }

        public String getDemandID() {
            return DemandID;
        }

        public void setDemandID(String demandID) {
            DemandID = demandID;
        }
    }
}
