/*
 * Plain holder of the user's profile fields, which can be stored whole because it is Serializable.
 * Most values, counts included, are kept as the server's strings, while isexp, expirytime and
 * readingTime are typed.
 */
package com.seldelin.read.model;

import java.io.Serializable;

/**
 * The signed-in user as the server reports it; kept in the preferences store as an object.
 */
public class MissUser implements Serializable {
    public String userName;
    public String userId;
    public String nickName;
    public String forbidden;
    public String like;
    public String phoneNumber;
    public String userType;
    public String coins;
    public String isVip;
    public String experience;
    public String channel;
    public String photo;
    public String tickets;
    public String city;
    public String sex;
    public String birthday;
    public String paytimes;
    public boolean isexp;
    public long expirytime;
    public long readingTime;

    public MissUser() {
    }
}
