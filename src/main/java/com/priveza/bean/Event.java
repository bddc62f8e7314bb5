package com.priveza.bean;

/**
 * Envelope of a bridge event, {"type": ..., "data": {...}}; the data is read into T.
 */
public class Event<T> {

    private T data;

    public T getData() {
        return data;
    }
}
