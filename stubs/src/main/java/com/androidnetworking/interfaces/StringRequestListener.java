// Stand-in for the Fast Android Networking library (com.androidnetworking): callbacks of getAsString,
// both called on the main thread.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

public interface StringRequestListener {

    void onResponse(String response);

    void onError(ANError anError);
}
