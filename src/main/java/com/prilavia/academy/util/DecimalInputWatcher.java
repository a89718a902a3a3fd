/*
 * Keeps decimal text input tidy by correcting the text after each change. A leading point gets a 0
 * in front, extra leading zeros are dropped, and digits past the integer or decimal limit are
 * removed. A limit of -1 means no limit.
 */
package com.prilavia.academy.util;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 输入的是浮点数
 */

public class DecimalInputWatcher implements TextWatcher{
    private int integerLimit;
    private int decimalLimit;
    public DecimalInputWatcher(int integerLimit,int decimalLimit){
        this.integerLimit = integerLimit;
        this.decimalLimit = decimalLimit;
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable text) {
        formatInput(text);
    }

    private void formatInput(Editable text){
        String origin = text.toString();
        int pointIndex = origin.indexOf(".");

        if(pointIndex == 0){ //"0.5" case
            text.insert(0,"0");
        }else if(origin.equals("00")){
            text.delete(1,2);
        }else if(origin.startsWith("0") && origin.length() > 1
                && (pointIndex == -1 ||pointIndex > 1)){
            text.delete(0,1);
        }else if(pointIndex >= 0 || integerLimit != -1){
            if(pointIndex < 0 && integerLimit!= -1){
                if(origin.length() > integerLimit){
                    // One character is removed per pass, at the limit position: with a limit of 3,
                    // typing "1234" deletes the "4". Each edit fires afterTextChanged again, so
                    // trimming repeats until the text fits.
                    text.delete(integerLimit,integerLimit + 1);
                }
            }else if(origin.length() - pointIndex - 1 > decimalLimit && decimalLimit != -1){
                text.delete(pointIndex + decimalLimit + 1,pointIndex + decimalLimit +2);
            }
        }
    }
}
