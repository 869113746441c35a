package com.allmodulelib.BeansLib;

/**
 * One row of the local state list: the service's state ID and its name.
 */
public class StateData {

    private final int stateID;
    private final String stateName;

    public StateData(int stateID, String stateName) {
        this.stateID = stateID;
        this.stateName = stateName;
    }

    public int getStateID() {
        return stateID;
    }

    public String getStateName() {
        return stateName;
    }
}
