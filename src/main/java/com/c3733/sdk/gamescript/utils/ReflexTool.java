/*
 * Static reflection helpers that read an object's fields into JSON, follow chains of field names
 * or no-argument getters, call methods and set fields by name, read a class's generic superclass
 * arguments, and log members or the current stack. Most helpers catch any exception, print it and
 * return null or leave the target as it was, so a null result can mean a failed lookup as well as
 * a null value. Field lookups use getDeclaredField and only see fields declared on the class
 * searched; method lookups use getMethod and only see public methods, inherited ones included.
 */
package com.c3733.sdk.gamescript.utils;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 反射工具
 */
public class ReflexTool {
    /**
     * 读取对象中属性的属性值
     */
    public static JSONObject readAttributeValue(Object obj, int depth) {
        // depth is a budget: 0 returns an empty object, and each nested object or list element
        // costs one level. With depth 1, nested objects come out as {}.
        JSONObject object = new JSONObject();
        if (obj == null || depth == 0) {
            return object;
        }

        try {
            // Only fields declared on the runtime class are read, static ones included; superclass
            // fields are skipped.
            Field field[] = obj.getClass().getDeclaredFields();
            for (int j = 0; j < field.length; j++) {
                try {
                    Field mField = field[j];
                    mField.setAccessible(true);
                    String name = mField.getName();
                    Object value = mField.get(obj);
                    // Null fields are left out of the JSON rather than stored as null.
                    if (value == null) {
                        continue;
                    }

                    if (value instanceof String) {
                        object.put(name, value);
                    } else if (value instanceof Integer) {
                        object.put(name, ((Integer) value).intValue());
                    } else if (value instanceof Boolean) {
                        object.put(name, ((Boolean) value).booleanValue());
                    } else if (value instanceof Long) {
                        object.put(name, ((Long) value).longValue());
                    } else if (value instanceof Double) {
                        object.put(name, ((Double) value).doubleValue());
                    } else if (value instanceof List<?>) {
                        JSONArray array = new JSONArray();
                        List<?> mArray = (List<?>) value;
                        for (Object mObj : mArray) {
                            JSONObject mItem = readAttributeValue(mObj, depth - 1);
                            array.put(mItem);
                        }

                        object.put(name, array);
                    } else {
                        // Any other type, such as Float, arrays or maps, is walked field by field
                        // one level deeper. depth must be positive to bound the walk: a negative
                        // value never reaches 0, so the walk stops only when it runs out of
                        // non-null fields.
                        JSONObject mItem = readAttributeValue(value, depth - 1);
                        object.put(name, mItem);
                    }

                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    continue;
                }
            }
        } catch (Exception e) {
            // An exception other than IllegalAccessException ends the loop, leaving the fields
            // read so far in the result.
            e.printStackTrace();
        }

        return object;
    }

    /**
     * 通过class的属性名获取属性值 （className: A.B.C）
     */
    public static <T> T getClassAttribute(Object obj, String... fieldNames) throws Exception {
        T t = null;
        try {
            // Each name is looked up on the runtime class of the value reached so far, so
            // getClassAttribute(a, "b", "c") returns a.b.c; a null on the way stops the walk and
            // returns null.
            for (String fieldName : fieldNames) {
                Field field = obj.getClass().getDeclaredField(fieldName);
                field.setAccessible(true);
                obj = field.get(obj);
                if (obj == null) {
                    break;
                }

            }
            // The cast is unchecked, so a wrong T shows up as a ClassCastException at the caller's
            // assignment, not here.
            t = (T) obj;

        } catch (Exception e) {
            e.printStackTrace();

        }

        return t;
    }

    /**
     * 通过class获取Class Field
     */
    public static <T> T getClassAttributeClass(Class cla, String fieldName) throws Exception {
        T t = null;
        try {
            Field field = cla.getDeclaredField(fieldName);
            field.setAccessible(true);
            // A null target only works for static fields; an instance field throws, which is
            // printed and gives null.
            t = (T) field.get(null);

        } catch (Exception e) {
            e.printStackTrace();

        }

        return t;
    }

    public static void getClassMethods(Class clz) {
        Log.e("HookMain", clz.toString());

        Method[] publicMethods = clz.getMethods();//获取类中的所有public方法  包含继承父类的方法
        for (Method method : publicMethods) {
            // Logs no-argument methods whose names start with "get", getClass excepted; requiring
            // Method.toString to end in "()" also drops methods that declare a throws clause.
            if (method.toString().endsWith("()") && !method.getName().equals("toString") && !method.getName().equals("hashCode") && !method.getName().equals("getClass")
                    && !method.getName().equals("notify") && !method.getName().equals("notifyAll")) {
                if (!method.getName().startsWith("get")) {
                    continue;
                }

                Log.e("HookMain", method.getName());
            }
        }

        // The same filter runs again over declared methods, which adds non-public getters; a
        // public getter declared on clz is logged twice.
        Method[] declaredMethods = clz.getDeclaredMethods();//只能获取到当前类的方法  不能获取到继承的父类的方法
        for (Method method : declaredMethods) {

            if (method.toString().endsWith("()") && !method.getName().equals("toString") && !method.getName().equals("hashCode") && !method.getName().equals("getClass")
                    && !method.getName().equals("notify") && !method.getName().equals("notifyAll")) {
                if (!method.getName().startsWith("get")) {
                    continue;
                }

                Log.e("HookMain", method.getName());
            }
        }
    }

    public static void getClassFields(Class clz) {
        Log.e("HookMain", clz.toString());
        Field[] publicFields = clz.getFields();//只能获取到public的字段，包括父类的
        for (Field field : publicFields) {
            Log.e("HookMain", field.getName());
        }

        // Declared fields add the non-public ones; public fields declared on clz appear in both
        // lists and are logged twice.
        Field[] declaredFields = clz.getDeclaredFields();
        for (Field field : declaredFields) {
            Log.e("HookMain", field.getName());
        }
    }


    /**
     * 反射执行方法序列
     */
    public static <T> T getClassMethods(Object obj, String... methodNames) {
        T t = null;
        try {
            for (String methodName : methodNames) {
                // Each step needs a public no-argument method, inherited ones included; e.g.
                // getClassMethods(view, "getContext", "getResources") returns
                // view.getContext().getResources(), stopping with null if a step returns null.
                Method method = obj.getClass().getMethod(methodName);
                method.setAccessible(true);
                obj = method.invoke(obj);
                if (obj == null) {
                    break;
                }

            }
            t = (T) obj;

        } catch (Exception e) {
            e.printStackTrace();

        }

        return t;
    }

    /**
     * 反射执行方法
     */
    public static <T> T runClassMethod(Object obj, String functionName, Class[] parameter, Object[] arg) {
        T t = null;
        if (obj != null) {
            Object mObj = null;

            try {
                Class cls;
                // A Class argument means a static call, so the invoke target stays null; any other
                // object is both the lookup class and the receiver.
                if (obj instanceof Class) {
                    cls = (Class<?>) obj;
                } else {
                    cls = obj.getClass();
                    mObj = obj;
                }

                Method method = cls.getMethod(functionName, parameter);
                method.setAccessible(true);
                // Primitive results come back boxed; an exception thrown by the invoked method
                // arrives wrapped in InvocationTargetException and is printed, giving null.
                t = (T) method.invoke(mObj, arg);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return t;
    }

    /**
     * 反射执行方法
     */
    public static <T> T runClassMethod(Object obj, Class cls, String functionName, Class[] parameter, Object[] arg) {
        T t = null;
        if (obj != null) {
            try {
                // Looking up on cls rather than on obj's runtime class lets a caller pick the
                // declaring class or interface, as long as obj is an instance of it.
                Method method = cls.getMethod(functionName, parameter);
                method.setAccessible(true);
                t = (T) method.invoke(obj, arg);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return t;
    }

    /**
     * 反射执行方法
     */
    public static <T> T runClassMethod(Object obj, String functionName, Class parameter, Object arg) {

        // A null arg is passed as a one-element array holding null, so the method is still called
        // with one argument.
        return runClassMethod(obj, functionName, new Class[]{parameter}, new Object[]{arg});
    }

    public static <T> T runClassMethod(Object obj, String functionName) {

        return runClassMethod(obj, functionName, new Class[]{}, new Object[]{});
    }

    /**
     * 获取泛型类型
     */
    public static Class getType(Class clazz, int index) {
        Class cls = null;
        if (clazz == null) {
            return cls;
        }

        try {
            // Reads the type arguments of the direct superclass: for Foo extends Base<String,
            // Integer>, index 1 gives Integer.class. A non-generic superclass, or an argument that
            // is itself parameterized, fails the cast and gives null.
            ParameterizedType type = (ParameterizedType) clazz.getGenericSuperclass();

            // A negative or out-of-range index gives null; with two type arguments, index 2 is out
            // of range.
            if (index < 0 || type == null || type.getActualTypeArguments() == null || type.getActualTypeArguments().length <= index) {
                return cls;
            }

            cls = (Class<?>) (type.getActualTypeArguments()[index]);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return cls;
    }

    /**
     * 获取泛型类型
     */
    public static Class getType(Class clazz) {
        return getType(clazz, 0);
    }

    /**
     * 反射设置对象属性
     */
    public static void setClassAttribute(Object obj, String fieldName, Object objVal) throws Exception {
        try {
            Field field;
            // A Class target resolves the field on that class itself; any other target resolves it
            // on the object's runtime class.
            if (obj instanceof Class) {
                field = ((Class<?>) obj).getDeclaredField(fieldName);
            } else {
                field = obj.getClass().getDeclaredField(fieldName);
            }

            if (field != null) {
                field.setAccessible(true);
                // 静态字段会忽略目标对象
                field.set(obj, objVal);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 反射设置对象属性
     */
    public static void setClassAttribute2(Object obj, String fieldName, Object objVal) throws Exception {
        try {
            // The field is resolved on obj when obj is a Class, and otherwise on obj's runtime
            // class; lookup or access failures are printed and nothing is set.
            if (obj instanceof Class) {
                Field field = ((Class<?>) obj).getDeclaredField(fieldName);
                if (field != null) {
                    field.setAccessible(true);
                    field.set(fieldName, objVal);
                }

            } else {
                Field field = obj.getClass().getDeclaredField(fieldName);
                if (field != null) {
                    field.setAccessible(true);
                    field.set(obj, objVal);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 反射设置对象属性
     */
    public static void setClassAttribute2(Object obj, Class cls, String fieldName, Object objVal) throws Exception {
        try {
            // Taking cls separately lets a caller set a private field declared on a superclass of
            // obj, which a lookup on obj's runtime class would not find.
            Field field = cls.getDeclaredField(fieldName);
            if (field != null) {
                field.setAccessible(true);
                field.set(obj, objVal);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void appErrStackTrace() {
        // The first entries belong to the stack capture and this method; the real callers follow
        // them.
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        for (StackTraceElement element : stackTrace) {
            Log.e("appErrStackTrace", "" + element);
        }
    }

}
