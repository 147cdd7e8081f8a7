package com.lanritor.gson;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The registry that hands Gson the TypeAdapter of each {@link JsonSerializable} model.
 * <p>
 * A model's adapter is the class {@code <binary name of the model>TypeAdapter} in the model's package, marked
 * {@link WbgGsonGenerated}. It is found by name the first time Gson asks for the model, so the registry names no
 * model itself, and the result (adapter class or none) is kept. Types that are not marked, or that have no such
 * adapter (e.g. the generic envelope {@code WbgResponse<T>}), are left to Gson's other factories.
 */
public final class WbgTypeAdapterFactory implements TypeAdapterFactory {

    /** Marks a model that has no adapter class in the cache (ConcurrentHashMap holds no nulls). */
    private static final Class<?> NONE = Void.class;

    private static final WbgTypeAdapterFactory INSTANCE = new WbgTypeAdapterFactory();

    private final ConcurrentHashMap<Class<?>, Class<?>> adapterClasses = new ConcurrentHashMap<>();

    private WbgTypeAdapterFactory() {
    }

    public static TypeAdapterFactory create() {
        return INSTANCE;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        Class<? super T> raw = type.getRawType();
        if (raw == null || raw.isPrimitive() || raw.isArray() || !raw.isAnnotationPresent(JsonSerializable.class)) {
            return null;
        }
        Class<?> adapterClass = adapterClasses.get(raw);
        if (adapterClass == null) {
            adapterClass = findAdapterClass(raw);
            adapterClasses.put(raw, adapterClass);
        }
        if (adapterClass == NONE) {
            return null;
        }
        return (TypeAdapter<T>) newAdapter(adapterClass, gson, type);
    }

    private static Class<?> findAdapterClass(Class<?> raw) {
        try {
            ClassLoader loader = raw.getClassLoader();
            Class<?> c = Class.forName(raw.getName() + "TypeAdapter", false,
                    loader != null ? loader : WbgTypeAdapterFactory.class.getClassLoader());
            if (TypeAdapter.class.isAssignableFrom(c) && c.isAnnotationPresent(WbgGsonGenerated.class)) {
                return c;
            }
        } catch (ClassNotFoundException | LinkageError e) {
            // no adapter of its own: Gson's reflective adapter is used
        }
        return NONE;
    }

    private static TypeAdapter<?> newAdapter(Class<?> adapterClass, Gson gson, TypeToken<?> type) {
        try {
            Constructor<?> constructor;
            Object adapter;
            try {
                constructor = adapterClass.getDeclaredConstructor(Gson.class, TypeToken.class);
                constructor.setAccessible(true);
                adapter = constructor.newInstance(gson, type);
            } catch (NoSuchMethodException e) {
                constructor = adapterClass.getDeclaredConstructor();
                constructor.setAccessible(true);
                adapter = constructor.newInstance();
            }
            return (TypeAdapter<?>) adapter;
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            throw new JsonIOException("Unable to create " + adapterClass.getName(), cause);
        } catch (ReflectiveOperationException e) {
            throw new JsonIOException("Unable to create " + adapterClass.getName(), e);
        }
    }
}
