package com.drarinor.videodownloader.netlinkentity;

import com.drarinor.videodownloader.volley.IParsable;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Class encapsulates logic to extract functions from html data and replace key values
 */

public class LinkfromWebPagehandler implements IParsable {

    private String mWebData;
    private String mReplaceKey;
    private final String mScriptText;
    private final String mSearchStart;
    private final String mSerachEnd;

    private ArrayList<String> mFunctionNameList;
    public static final String PLACEHOLDER_TO_FUNCTION = "%%funcplacehold%%";
    private int mIndex;


    /**
     * @param inSearchStartId is start text for js function
     * @param inSearchEndId is end text for js function
     * @param inReplaceKey is end text where you want to add the script
     * @param inScriptText is script text that will be added as  js function between InSearchEnd and InReplaceKey, if inScriptText is null/empty or no function is there then add call back function for this script text
     * @param inIndex is index of which js function give priority to execute
     */
    public LinkfromWebPagehandler(String inSearchStartId, String inSearchEndId, String inReplaceKey, String inScriptText, int inIndex) {
        mSearchStart = inSearchStartId;
        mSerachEnd = inSearchEndId;
        mReplaceKey = inReplaceKey != null ? inReplaceKey : "</body>";
        mIndex = inIndex;
        mScriptText = inScriptText;
    }

    @Override
    public boolean parseData(String inData) throws XmlPullParserException, IOException, JSONException {
        mWebData = inData;
        // Searching runs on a copy without newlines and spaces, but the script is inserted into
        // the unmodified mWebData.
        String webDataCopy = mWebData.replaceAll("\n", "").replaceAll(" ", "");
        // The defaults capture from after "file": up to the first ")" that follows it.
        String startSearchStr = mSearchStart != null ? mSearchStart : "\"file\":";
        String endSearchStr = mSerachEnd != null ? mSerachEnd : ")";
        int startIndex = webDataCopy.indexOf(startSearchStr);
        ArrayList<String> functionNameList = new ArrayList<>();
        int endIndex;
        int count = 0;
        while (startIndex > -1 && count < 5) {
            endIndex = webDataCopy.indexOf(endSearchStr, startIndex);
            // Stops at the first match with no end text after it. Matches found before that are
            // kept.
            if(endIndex > startIndex) {
                endIndex = endIndex + endSearchStr.length();
                // The captured expression includes the end text. For example, `"file":f(a),` with
                // the defaults captures "f(a)".
                functionNameList.add(webDataCopy.substring(startIndex + startSearchStr.length(), endIndex));
            } else {
                break;
            }
            count++;
            startIndex = webDataCopy.indexOf(startSearchStr, endIndex);
        }
        // With no matches, or mIndex past the last one, the page is left unchanged and
        // mFunctionNameList is not set.
        if(functionNameList.isEmpty()) {
        } else if(functionNameList.size() > mIndex) {
            mFunctionNameList = functionNameList;
            String fuctionToCall = functionNameList.get(mIndex);
            // The default script passes the chosen expression to processHTML on window.HTMLOUT.
            String scriptText = "<script>window.HTMLOUT.processHTML(" + fuctionToCall + ")</script>";
            if(!(mScriptText == null || mScriptText.trim().isEmpty())) {
                // A non-blank custom script receives the expression in place of every
                // PLACEHOLDER_TO_FUNCTION.
                scriptText = mScriptText.replace(PLACEHOLDER_TO_FUNCTION, fuctionToCall);
            }
            // The script goes before every occurrence of mReplaceKey (default "</body>"). If that
            // text is absent, nothing is inserted.
            mWebData = mWebData.replace(mReplaceKey, scriptText + mReplaceKey);
        }
        return false;
    }

    @Override
    public boolean shouldCache() {
        return false;
    }

    public String getmWebData() {
        return mWebData;
    }

    public void prevLogic() {
        int startIndex = mWebData.indexOf("sources:");
        if(startIndex != -1) {
            startIndex += "sources:".length();
            String sourcesStr = mWebData.substring(startIndex, mWebData.indexOf("]", startIndex)).replaceAll("\\{", "").replaceAll("\\}", "").replaceAll("\\[", "").replaceAll("]", "");
            sourcesStr = sourcesStr.replaceAll("\"", "");
            String[] sourceArray = sourcesStr.split(",");
            for (String aSourceArray : sourceArray) {
                String[] keyValuePair = aSourceArray.split(":");
                String key = keyValuePair[0].trim();
                String value = keyValuePair[1].trim();
                if (key.equalsIgnoreCase("file")) {
                }
                if (key.equalsIgnoreCase("type")) {
                    if (value.equalsIgnoreCase("hls")) {
                    }
                }
            }
        }
    }

    public ArrayList<String> getFunctionNameList() {
        return mFunctionNameList;
    }
}
