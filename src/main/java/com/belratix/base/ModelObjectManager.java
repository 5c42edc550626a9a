package com.belratix.base;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Fills objects from server maps by reflection: each key sets the field of the same name (of any
 * visibility, declared in the class or a superclass), converting the value to the field's type.
 * Numbers and booleans are read as StormHashMap's getters read them, a map becomes an instance of
 * a ModelObject field type, and list elements or map values become the element type the field
 * declares. Keys without a field are skipped.
 */
public class ModelObjectManager
{
    // Field tables per class, built once; the server sends many objects of each class.
    private static final Map<Class<?>, Map<String, Field>> fieldTables = new ConcurrentHashMap<Class<?>, Map<String, Field>>();

    /**
     * An instance of the class registered in RootAppConfig.nameClassMap under className, filled
     * from dict. An unknown name, or a class that cannot be built, leaves dict itself.
     */
    public Object objectWithClassName(String className, StormHashMap dict)
    {
        Class<?> cls = RootAppConfig.nameClassMap.get(className);
        if (cls == null) {
            return dict;
        }
        try {
            Object object = cls.getDeclaredConstructor().newInstance();
            setTypedJSONObject(dict, object);
            return object;
        } catch (Exception e) {
            Log.e("Storm8", "unable to build " + className, e);
            return dict;
        }
    }

    public void setTypedJSONObject(StormHashMap dict, Object object)
    {
        Map<String, Field> fields = fieldTable(object.getClass());
        for (Map.Entry<String, Object> entry : dict.entrySet()) {
            Field field = fields.get(entry.getKey());
            if (field == null) {
                continue;
            }
            try {
                Object value = convert(entry.getValue(), field.getGenericType());
                // A null never overwrites a primitive, which keeps its default.
                if (value != null || !field.getType().isPrimitive()) {
                    field.set(object, value);
                }
            } catch (Exception e) {
                Log.d("Storm8", "cannot set " + entry.getKey() + " of " + object.getClass().getSimpleName() + ": " + e);
            }
        }
    }

    static Map<String, Field> fieldTable(Class<?> cls)
    {
        Map<String, Field> table = fieldTables.get(cls);
        if (table == null) {
            table = new HashMap<String, Field>();
            // Walking up from the class itself, so a field hides a superclass field of its name. The
            // JDK's own classes are left alone.
            for (Class<?> c = cls; c != null && !c.getName().startsWith("java."); c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int mod = field.getModifiers();
                    if ((mod & (Modifier.STATIC | Modifier.FINAL)) == 0 && !table.containsKey(field.getName())) {
                        field.setAccessible(true);
                        table.put(field.getName(), field);
                    }
                }
            }
            fieldTables.put(cls, table);
        }
        return table;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private Object convert(Object value, Type type) throws Exception
    {
        if (value == null || value.equals(null)) {
            return null;
        }
        Class<?> cls = rawClass(type);
        if (cls == int.class || cls == Integer.class) return (int)StormHashMap.longValue(value);
        if (cls == long.class || cls == Long.class) return StormHashMap.longValue(value);
        if (cls == short.class || cls == Short.class) return (short)StormHashMap.longValue(value);
        if (cls == byte.class || cls == Byte.class) return (byte)StormHashMap.longValue(value);
        if (cls == float.class || cls == Float.class) return (float)StormHashMap.doubleValue(value);
        if (cls == double.class || cls == Double.class) return StormHashMap.doubleValue(value);
        if (cls == boolean.class || cls == Boolean.class) return StormHashMap.booleanValue(value);
        if (cls == String.class) return value.toString();
        if (cls.isEnum()) {
            // By constant name, or by position for a number: "Home" or 0.
            if (value instanceof Number) {
                return cls.getEnumConstants()[((Number)value).intValue()];
            }
            return Enum.valueOf((Class<Enum>)cls, value.toString());
        }
        if (value instanceof StormHashMap && ModelObject.class.isAssignableFrom(cls)) {
            Object object = cls.getDeclaredConstructor().newInstance();
            setTypedJSONObject((StormHashMap)value, object);
            return object;
        }
        if (value instanceof List && cls.isAssignableFrom(ArrayList.class) && type instanceof ParameterizedType) {
            Type elementType = ((ParameterizedType)type).getActualTypeArguments()[0];
            ArrayList list = new ArrayList(((List)value).size());
            for (Object element : (List)value) {
                list.add(convert(element, elementType));
            }
            return list;
        }
        if (value instanceof StormHashMap && cls.isAssignableFrom(StormHashMap.class) && type instanceof ParameterizedType) {
            Type valueType = ((ParameterizedType)type).getActualTypeArguments()[1];
            StormHashMap map = new StormHashMap();
            for (Map.Entry<String, Object> entry : ((StormHashMap)value).entrySet()) {
                map.put(entry.getKey(), convert(entry.getValue(), valueType));
            }
            return map;
        }
        if (cls.isInstance(value)) {
            return value;
        }
        throw new IllegalArgumentException(value.getClass().getSimpleName() + " for " + cls.getSimpleName());
    }

    private static Class<?> rawClass(Type type)
    {
        if (type instanceof Class) {
            return (Class<?>)type;
        }
        if (type instanceof ParameterizedType) {
            return (Class<?>)((ParameterizedType)type).getRawType();
        }
        // A type variable or wildcard: any value fits.
        return Object.class;
    }
}
