/*
 * Builds the Cordova activity first, which must come before loadUrl, then opens the configured
 * launch page in its web view.
 */
package it.alvenia.escobamas;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

/**
 * The app's start: Cordova reads res/xml/config.xml, registers the plugins and loads the web view.
 */
public class MainActivity extends CordovaActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadUrl(launchUrl);
    }
}
