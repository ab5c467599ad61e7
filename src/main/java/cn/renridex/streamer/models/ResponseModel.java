/*
 * Holds an address-list answer as Gson reads it from JSON: a success flag and message, the
 * organisation's name and codes, and the list of addresses.
 */
package cn.renridex.streamer.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** The address-list answer: success or a message, the organisation and the addresses. */
public class ResponseModel {
    private boolean success;
    private String message;
    @SerializedName("org_name")
    private String orgName;
    @SerializedName("org_code")
    private String orgCode;
    @SerializedName("auth_code")
    private String authCode;
    /**
     * Starts empty, so getData returns a list rather than null when the JSON has no "data" key.
     */
    private ArrayList<UrlModel> data = new ArrayList<>();

    public boolean isSuccess() { return success; }
    public String getMessage() { return message; }
    public String getOrgName() { return orgName; }
    public String getOrgCode() { return orgCode; }
    public String getAuthCode() { return authCode; }
    public ArrayList<UrlModel> getData() { return data; }
}
