package com.belvonia.madanbazar.modules.panel.model;

/**
 * The server's answer with a status and its data, as the upgrade API answers it.
 */
public class Login {

    private int status;
    private Data data;

    public int getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    public static class Data {

        private String action;

        public String getAction() {
            return action;
        }
    }
}
