package com.zalrato.common.models;

import java.io.Serializable;

/**
 * A received push: the screen to open (an activity class name), the channel it is about and the
 * school schema it belongs to.
 */
public class PushMessage implements Serializable {

    private final String message;
    private final String schemaName;
    private final String command;
    private final int idChannel;

    public PushMessage(String message, String schemaName, String command, int idChannel) {
        this.message = message;
        this.schemaName = schemaName;
        this.command = command;
        this.idChannel = idChannel;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public String getCommand() {
        return command;
    }

    public int getIdChannel() {
        return idChannel;
    }
}
