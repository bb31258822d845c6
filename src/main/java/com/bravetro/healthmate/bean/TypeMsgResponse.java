/*
 * Holds a reply that carries only a Type string, stored and returned unchanged.
 */
package com.bravetro.healthmate.bean;

public class TypeMsgResponse {

    /**
     * Type : String
     */

    private String Type;

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }
}
