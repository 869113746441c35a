/*
 * Carries one result string back from a request, such as the balance.
 */
package com.allmodulelib.InterfaceLib;

public interface callback {
    void run(String result);
}
