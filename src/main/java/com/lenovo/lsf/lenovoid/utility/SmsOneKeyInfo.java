/*
 * Holds the values for an SMS send: a query message, an invalid time, lists of source and send
 * numbers, a password, the body to send and an error message. SMSUtility reads the body and the
 * first send number to send a text. Fields start as empty strings, "0" and empty lists, except
 * errorMessage, which starts null.
 */
package com.lenovo.lsf.lenovoid.utility;

import java.util.ArrayList;

public class SmsOneKeyInfo {

    private String queryMessage="";
    private String invalidTime= "0";
    private ArrayList<String> numberFromList = new ArrayList<String>();
    private ArrayList<String> numberSendList = new ArrayList<String>();
    private String password= "";
    private String sendBody= "";
    private String errorMessage;
    
    @Override
    public String toString(){
       StringBuilder sb = new StringBuilder();
       String oneKeyInfo = "{one key info}";
       String queryMessageInfo = "{query Message|" + this.queryMessage;
       String invalidTimeInfo = "||invalidTime|" + this.invalidTime;
       String numberFromListInfo = "||numberFromList|" + this.numberFromList;
       String numberSendListInfo = "||numberSendList|" + this.numberSendList;
       String sendBodyInfo = "||sendBody|" + this.sendBody;
       String passwordInfo = "||Password|" + this.password;
       String errorMessageInfo = "||errorMessage|" + this.errorMessage;
       sb.append(oneKeyInfo).append(queryMessageInfo).append(invalidTimeInfo).
          append(numberFromListInfo).append(numberSendListInfo).append(sendBodyInfo)
          .append(passwordInfo).append(errorMessageInfo).append("}");
       
       return sb.toString();
    }
    public String getQueryMessage() {
        return queryMessage;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
    
    public void setQueryMessage(String queryMessage) {
        this.queryMessage = queryMessage;
    }

    public String getInvalidTime() {
        return invalidTime;
    }

    public void setInvalidTime(String invalidTime) {
        this.invalidTime = invalidTime;
    }

    public ArrayList<String> getNumberFromList() {
        return numberFromList;
    }

    /**
     * The list setters store the caller's list itself and the getters return the live list, so
     * later changes on either side show up here.
     */
    public void setNumberFromList(ArrayList<String> numberFromList) {
        this.numberFromList = numberFromList;
    }

    public ArrayList<String> getNumberSendList() {
        return numberSendList;
    }

    public void setNumberSendList(ArrayList<String> numberSendList) {
        this.numberSendList = numberSendList;
    }

    public String getSendBody() {
        return sendBody;
    }

    public void setSendBody(String sendBody) {
        this.sendBody = sendBody;
    }


    public String getErrorMessage() {
        return errorMessage;
    }
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Requires a non-null, non-empty body and at least one send number, which are the values the
     * SMSUtility send methods read; the other fields are not checked.
     */
    public boolean isValid() {

        if (sendBody != null && numberSendList != null
                && !sendBody.equals("") && numberSendList.size() > 0) {
            return true;
        }

        return false;
    }

}
