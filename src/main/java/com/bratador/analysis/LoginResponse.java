/*
 * Plain holder for a parsed login reply. LoginTask treats a flag of "true" as success, forwards
 * message to the callback, and parses data as JSON holding session_id.
 */
package com.bratador.analysis;

public class LoginResponse
{
    private String flag;

    private String message;

    private String data;

    public String getFlag()
    {
        return this.flag;
    }

    public void setFlag(String flag)
    {
        this.flag = flag;
    }

    public String getMessage()
    {
        return this.message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public String getData()
    {
        return this.data;
    }

    public void setData(String data)
    {
        this.data = data;
    }

}
