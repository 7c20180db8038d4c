package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * STAND-IN for Facebook's login button, whose served package does not resolve here: a plain button
 * that keeps the read permissions asked for. Facebook sign-in is not rebuilt; the app keeps its
 * Facebook card hidden.
 */
public class LoginButton extends AppCompatButton {

    private final List<String> readPermissions = new ArrayList<>();

    /**
     * Unlike Facebook's button, a tap here starts no login.
     */
    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setReadPermissions(String... permissions) {
        readPermissions.addAll(Arrays.asList(permissions));
    }

    public void setReadPermissions(List<String> permissions) {
        readPermissions.clear();
        readPermissions.addAll(permissions);
    }
}
