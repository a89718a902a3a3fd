/*
 * Holds one mutable WriteStatus chosen from five states: Unknown, Writing, Completed, Failed and
 * Cancelled. status stays null until set.
 */
package com.bratador.analysis;

public class WriteStatusHolder
{
    WriteStatus status;

    public WriteStatus getStatus()
    {
        return this.status;
    }

    public void setStatus(WriteStatus status)
    {
        this.status = status;
    }

    static enum WriteStatus
    {
        Unknown, Writing, Completed, Failed, Cancelled
    }
}
