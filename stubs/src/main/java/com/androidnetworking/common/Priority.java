// Stand-in for the Fast Android Networking library (com.androidnetworking): request priority. OkHttp
// has no priorities, so the value is accepted and not used.
package com.androidnetworking.common;

public enum Priority {
    HIGH
}
