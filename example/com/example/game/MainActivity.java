/*
 * Game-side activity that registers itself on the PTController singleton as the login and trade
 * listener, then turns every SDK callback into one line of text. Each callback passes exactly one
 * line to report, which prints it and appends it to reports. The size of reports therefore counts
 * the results that have arrived, which is what a caller polls to wait for the next one.
 */
package com.example.game;

import android.app.Activity;
import android.os.Bundle;

import com.ralnelia.lohsy.sdk.PTController;
import com.ralnelia.lohsy.sdk.PTError;
import com.ralnelia.lohsy.sdk.PTGoods;
import com.ralnelia.lohsy.sdk.PTInitCallBack;
import com.ralnelia.lohsy.sdk.PTLoginCallBack;
import com.ralnelia.lohsy.sdk.PTTradeCallBack;
import com.ralnelia.lohsy.sdk.PTUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The game's part: its main activity. Creating it starts the SDK up; it hears the SDK's init, login
 * and trade results, prints them and keeps them in reports.
 */
public class MainActivity extends Activity implements PTInitCallBack, PTLoginCallBack, PTTradeCallBack {
    /**
     * Grows by exactly one entry per SDK callback, in arrival order. It is public and final so
     * outside code can read and poll it.
     */
    public final List<String> reports = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both listeners are set on the same controller instance, so login and trade results reach
        // this activity without it keeping a reference to the controller.
        PTController pc = PTController.instance();
        pc.setLoginListener(this);
        pc.setTradeListener(this);
    }

    /**
     * Printing and recording happen together, so the console output and the reports list always
     * hold the same lines in the same order.
     */
    private void report(String what) {
        System.out.println("game: " + what);
        reports.add(what);
    }

    @Override
    public void initSuccess() {
        report("initSuccess");
    }

    @Override
    public void initFailure(PTError error) {
        // The error is added through string concatenation, so its text is whatever PTError's
        // toString gives.
        report("initFailure " + error);
    }

    @Override
    public void loginSuccess(PTUser user) {
        // Name and id are joined with single spaces; a user named A with id 7 gives "loginSuccess
        // A 7".
        report("loginSuccess " + user.getName() + " " + user.getID());
    }

    @Override
    public void loginFailure(PTError error) {
        report("loginFailure " + error);
    }

    @Override
    public void loginCancelled() {
        report("loginCancelled");
    }

    @Override
    public void requestProductsSuccess(PTGoods[] list) {
        // Only the number of products is reported, so an empty array gives "requestProductsSuccess
        // 0".
        report("requestProductsSuccess " + list.length);
    }

    @Override
    public void requestProductsFailure(PTError error) {
        report("requestProductsFailure " + error);
    }

    @Override
    public void buyProductSuccess(Map<String, Object> info) {
        report("buyProductSuccess " + info);
    }

    @Override
    public void buyProductFailure(PTError error) {
        report("buyProductFailure " + error);
    }

    @Override
    public void consumeSuccess(Map<String, Object> info) {
        report("consumeSuccess " + info);
    }

    @Override
    public void consumeFailure(PTError error) {
        report("consumeFailure " + error);
    }
}
