/*
 * Stand-in for lite-http's model handler: parses the reply into its type argument with Gson.
 */
package com.litesuits.http.response.handler;

import com.google.gson.Gson;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class HttpModelHandler<T> {

    protected abstract void onSuccess(T data, Response res);

    protected abstract void onFailure(HttpException e, Response res);

    public final void handle(Response res) {
        if (!res.isSuccess()) {
            onFailure(new HttpException(res.toString(), res.getError()), res);
            return;
        }
        T data;
        try {
            Class<?> c = getClass();
            while (!(c.getGenericSuperclass() instanceof ParameterizedType)) {
                c = c.getSuperclass();
            }
            Type type = ((ParameterizedType) c.getGenericSuperclass()).getActualTypeArguments()[0];
            data = new Gson().fromJson(res.getString(), type);
        } catch (RuntimeException e) {
            onFailure(new HttpException("unreadable reply", e), res);
            return;
        }
        onSuccess(data, res);
    }
}
