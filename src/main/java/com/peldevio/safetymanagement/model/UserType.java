package com.peldevio.safetymanagement.model;

/**
 * An account type offered at registration; code is what the register request sends as type.
 */
public class UserType {

    private String name;
    private String code;

    public ListType convertToType() {
        return new ListType(name, code);
    }
}
