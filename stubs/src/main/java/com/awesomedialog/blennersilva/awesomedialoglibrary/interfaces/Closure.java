// Stand-in for the AwesomeDialog library: the action a dialog button runs before the dialog closes.
package com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces;

public interface Closure {

    void exec();
}
