/*
 * Sign-in result: a success flag and a sign-in count.
 */
package com.orange.note.home.http.model;

import androidx.annotation.Keep;

@Keep
public class SignInModel {
    public boolean success;
    public int signinTimes;
}
