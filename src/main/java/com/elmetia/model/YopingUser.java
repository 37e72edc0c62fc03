/*
 * ApiClient.toUser builds these, and UserManager keeps the signed-in one.
 */
package com.elmetia.model;

/**
 * The signed-in user: a UserInfo with its access token and the SNS it logged in with.
 */
public class YopingUser extends UserInfo {
    public String token;
    public String snsType;
}
