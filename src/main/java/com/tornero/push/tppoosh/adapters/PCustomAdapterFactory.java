/*
 * Builds PCustomAdapter implementations by reflection from a simple class name in this package,
 * through a single shared factory instance.
 */
package com.tornero.push.tppoosh.adapters;

import android.content.Context;

import java.lang.reflect.Constructor;

public class PCustomAdapterFactory {

    private static PCustomAdapterFactory instance;

    static {
        instance = new PCustomAdapterFactory();
    }

    public static PCustomAdapter create(Context context,String className) {
        return instance.intCreate(context,className);
    }

    protected PCustomAdapter intCreate(Context context,String className) {
        try {
            // The name must contain "PCustomAdapter"; "PCustomAdapterMusic", for example, resolves
            // to this package's class of that name and is built through its Context constructor. A
            // missing class, a type that is not a subclass or a missing constructor gives null.
            if(className!=null && className.contains("PCustomAdapter")){
                Class<? extends PCustomAdapter> theclass = Class.forName("com.tornero.push.tppoosh.adapters."+className).asSubclass(PCustomAdapter.class);
                Constructor<? extends PCustomAdapter> permission = theclass.getDeclaredConstructor(Context.class);
                permission.setAccessible(true);
                PCustomAdapter adapter = permission.newInstance(context);
                return adapter;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
