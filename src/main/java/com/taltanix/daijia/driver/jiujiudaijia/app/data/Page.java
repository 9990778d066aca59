/*
 * Holds one page of server results as raw json plus first and last flags; getContent turns the
 * content into a typed list on request.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.data;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.taltanix.daijia.driver.jiujiudaijia.app.common.provider.GsonProvider;

import java.util.List;

/**
 * 一页数据，内容按调用者给出的类型解析
 */
public class Page {
    public JsonElement content;
    public boolean first;
    public boolean last;

    @SuppressWarnings("unchecked")
    public <T> List<T> getContent(Class<T> clazz) {
        // getParameterized builds the type List<clazz>, so the elements become clazz objects.
        return (List<T>) GsonProvider.getInstance().fromJson(content, TypeToken.getParameterized(List.class, clazz).getType());
    }
}
