/*
 * Generic response wrapper holding a code, a message and a payload; isSuccess is true only for
 * code 0.
 */
package com.ixmelia.assistant;

public class ApiResponse<T> {
    private T data;
    private String message;
    private int code;

    public ApiResponse(){
    }

    public int getCode(){
        return code;
    }

    public Object getData(){
        return data;
    }

    public String getMessage(){
        return message;
    }

    public boolean isSuccess(){
        return code == 0;
    }

    public ApiResponse(int code, String message, Object data){
        this.code = code;
        this.message = message;
        // The cast is unchecked, so a payload of the wrong type fails only where a caller uses it
        // as T.
        this.data = (T) data;
    }
}
