/*
 * Turns a recognition JSON reply into a status, a message and up to maxAmount result lists of at
 * most five strings each. parse fills results (and, for object content, resultCounts and
 * confidences) and returns this. The getters then read them. Content is accepted either as an
 * array of objects with num, res and con, or as a flat array of strings.
 */
package com.evrovan.speech.utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecognitionResponse {
    private int status;
    private String message;
    private int amount;
    private List<List<String>> results = new ArrayList<>();
    /**
     * Row i holds the confidences of result set i. Rows are overwritten by later parses, not
     * cleared.
     */
    private double[][] confidences;
    private int[] resultCounts;
    int maxAmount;

    public RecognitionResponse(int maxAmount) {
        this.resultCounts = new int[maxAmount];
        this.confidences = new double[maxAmount][5];
        this.maxAmount = maxAmount;
        reset();
    }

    public RecognitionResponse parse(String json) throws JSONException {
        this.results.clear();
        JSONObject response = new JSONObject(json);
        // getInt and getString throw JSONException when a key is missing, so every reply needs
        // status, message and amount.
        this.status = response.getInt("status");
        this.message = response.getString("message");
        this.amount = response.getInt("amount");
        // Content is read only when status is above 1 and amount is positive. Otherwise the
        // results stay empty.
        if (this.status > 1 && this.amount > 0) {
            JSONArray content = response.getJSONArray("content");
            if (this.amount > this.maxAmount) {
                this.amount = this.maxAmount;
            }
            try {
                // Throws when the first element is not an object, which sends flat string arrays
                // and empty arrays to the catch.
                content.getJSONObject(0);
                for (int i = 0; i < this.amount; i++) {
                    List<String> resultSet = new ArrayList<>();
                    // num is capped at 5 to fit a confidence row, and res and con need that many
                    // entries.
                    this.resultCounts[i] = content.getJSONObject(i).getInt("num");
                    if (this.resultCounts[i] > 5) {
                        this.resultCounts[i] = 5;
                    }
                    for (int j = 0; j < this.resultCounts[i]; j++) {
                        resultSet.add(content.getJSONObject(i).getJSONArray("res").getString(j));
                        this.confidences[i][j] = content.getJSONObject(i).getJSONArray("con").getDouble(j);
                    }
                    this.results.add(resultSet);
                }
                return this;
            } catch (JSONException e) {
                // "content" is a plain array of strings rather than an array of objects
                if (content.opt(0) instanceof JSONObject) {
                    // Object content that fails later is rethrown, and results may already hold
                    // the sets parsed before the failure.
                    throw e;
                }
                List<String> resultSet = new ArrayList<>();
                int length = content.length();
                if (length > 5) {
                    length = 5;
                }
                for (int i = 0; i < length; i++) {
                    resultSet.add(content.getString(i));
                }
                this.results.add(resultSet);
                // For example, seven strings give amount 1 with five of them, and an empty array
                // gives one empty set.
                this.amount = 1;
                this.resultCounts[0] = length;
            }
        }
        return this;
    }

    public void reset() {
        // A status of at most 1, so the object reports no content until parse succeeds.
        this.status = -65;
        this.message = "";
        this.amount = 0;
    }

    public int getStatus() {
        return this.status;
    }

    public int getAmount() {
        return this.amount;
    }

    public List<List<String>> getResults() {
        return this.results;
    }
}
