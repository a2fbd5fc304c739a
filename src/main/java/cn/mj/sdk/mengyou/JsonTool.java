/*
 * Maps between JSON and plain objects through reflection, matching JSON keys to the class's
 * declared field names. Parsing creates an instance with the no-arg constructor and fills String,
 * Map and other fields by type. Serializing walks the same declared fields, and toJsonArrayString
 * round-trips each object through objToJsonStr. Errors are printed and whatever was built so far
 * is returned.
 */
package cn.mj.sdk.mengyou;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonTool {

    public static String toJson(HashMap<String, String> params) {
        return new JSONObject(params).toString();
    }

    /**
     * Each array element is read as text and parsed on its own. A failure at element i returns
     * only the elements before it.
     */
    public static <T> List<T> jsonToObjs(String json, Class<T> clazz) {
        List<T> datas = new ArrayList<>();
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                String jsonObj = jsonArray.getString(i);
                T obj = jsonTOObj(jsonObj, clazz);
                datas.add(obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return datas;
        }
        return datas;
    }

    public static <T> T jsonTOObj(String json, Class<T> clazz) {
        T bean = null;
        try {
            // The class needs an accessible no-arg constructor. If it has none, the method returns
            // null.
            bean = clazz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return bean;
        }

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
            Field[] fields = clazz.getDeclaredFields();
            for (Field field : fields) {
                // Final fields are skipped because setting them through reflection fails for
                // static finals.
                if (Modifier.isFinal(field.getModifiers())) {
                    continue;
                }
                if (!Modifier.isPublic(field.getModifiers())) {
                    field.setAccessible(true);
                }
                // String fields are always assigned; a missing key gives "" rather than leaving
                // the field null.
                if (field.getType() == String.class) {
                    field.set(bean, jsonObject.optString(field.getName(), ""));
                } else if (field.getType() == Map.class) {
                    Map<String, String> map = new HashMap<>();
                    JSONObject mapObject = jsonObject.getJSONObject(field.getName());
                    Iterator it = mapObject.keys();
                    while (it.hasNext()) {
                        String key = (String) it.next();
                        String value = mapObject.getString(key);
                        map.put(key, value);
                    }
                    field.set(bean, map);
                } else {
                    // The raw parsed value is set as is. A type mismatch, such as an Integer into
                    // a long field, throws and stops filling the fields that follow.
                    if (jsonObject.has(field.getName())) {
                        field.set(bean, jsonObject.opt(field.getName()));
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            return bean;
        }
        return bean;

    }

    /**
     * Each object is serialized and then reparsed into a JSONObject. Objects whose text fails to
     * parse are skipped rather than aborting the array.
     */
    public static <T> String toJsonArrayString(List<T> data) {
        JSONArray jsonArray = new JSONArray();
        for (T t : data) {
            try {
                JSONObject obj = new JSONObject(objToJsonStr(t));
                jsonArray.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArray.toString();
    }

    public static <T> String objToJsonStr(T obj) {
        JSONObject jsonObject = new JSONObject();
        // getDeclaredFields also returns static fields, so those are written too. Fields inherited
        // from superclasses are not.
        Field[] fields = obj.getClass().getDeclaredFields();
        try {
            for (Field f : fields) {
                if (!Modifier.isPublic(f.getModifiers()))
                    f.setAccessible(true);
                if (f.getType() == Map.class) {
                    jsonObject.put(f.getName(), new JSONObject((Map)f.get(obj)));
                } else if (f.getType() == String.class) {
                    Object o = f.get(obj);
                    // A null String becomes "". A null value of another type passed to put removes
                    // the key, so that field is absent from the output.
                    jsonObject.put(f.getName(), o == null ? "" : o);
                } else {
                    jsonObject.put(f.getName(), f.get(obj));
                }
            }
        } catch (Exception e) {
            // An exception stops the loop, leaving out the fields after the failing one.
            e.printStackTrace();
        }
        return jsonObject.toString();
    }


}
