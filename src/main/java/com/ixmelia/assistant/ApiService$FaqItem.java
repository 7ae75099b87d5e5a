package com.ixmelia.assistant;

public class ApiService$FaqItem {
    public String answer;
    public String question;

    public ApiService$FaqItem() {}

    /**
     * The int argument is ignored; this behaves like the no-arg constructor.
     */
    public ApiService$FaqItem(int i) {
        this();
    }
}
