package com.alvenia.noorunited.ced_magenative_network;

import org.json.JSONException;

/**
 * Called from onPostExecute, so on the UI thread, with the response text.
 */
public interface Ced_AsyncResponse {
    //this is for callbacks
    void processFinish(Object output) throws JSONException;
}
