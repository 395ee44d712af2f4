/*
 * Adds one payload of caller-chosen type T to the success/error envelope; because of type erasure,
 * the concrete T comes only from the declared type where it is used.
 */
package com.renlemex.renlemex.data.network.json;

public class GenericResponse<T> extends BaseResponse {

    private T data;

    public T getData() {
        return data;
    }

}
