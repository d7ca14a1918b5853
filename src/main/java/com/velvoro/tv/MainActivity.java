package com.velvoro.tv;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

/**
 * The app's launcher: Cordova reads res/xml/config.xml and loads the plugins it names, among them
 * VelvoroPlayer, before the start page is loaded.
 */
public class MainActivity extends CordovaActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadUrl(launchUrl);
    }
}
